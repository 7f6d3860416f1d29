/*
 * Lays out hero info across five equal columns. The first column stacks the head image, three item
 * icons and the floor text at the bottom. Columns two and three hold the main info, and columns
 * four and five the extra info. When the view is taller than minWidth, the content uses only a
 * centred band of that height.
 */
package com.melvomex.game.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.melvomex.util.LifecycleHelper;

/**
 * 显示英雄水平信息
 */
public class HeroInfoHorizontalView extends BaseHeroInfoView {

    /**
     * Caps the height actually used; despite the name, it is compared against the view height.
     */
    private static final int minWidth = LifecycleHelper.dp(200);

    private float columnWidth;
    private float bottomY;

    public HeroInfoHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void layoutItems() {
        columnWidth = viewWidth / 5;
        bottomY = viewHeight;

        float offsetTop = 0;
        // Centres the used band vertically; for example, a height of 300 units against a minWidth
        // of 200 gives offsetTop 50 and bottomY 250.
        if (viewHeight > minWidth) {
            offsetTop = (viewHeight - minWidth) / 2f;
            bottomY = viewHeight - offsetTop;
        }

        float iconSize;
        // The head keeps its natural size when the column is wider; otherwise it shrinks to a
        // square of the column's width.
        if (columnWidth > headSize) {
            float offsetX = (columnWidth - headSize) / 2;
            iconSize = headSize;
            headRect.set(offsetX, offsetTop,
                    columnWidth - offsetX, offsetTop + headSize);
        } else {
            iconSize = columnWidth;
            headRect.set(0, offsetTop, columnWidth, offsetTop + columnWidth);
        }

        String floorStr = getFloorString();
        floorPaint.getTextBounds(floorStr, 0, floorStr.length(), textBounds);

        // Height left in the column below the head, down to the bottom of the used band.
        float allHeight = bottomY - offsetTop - iconSize;

        float textHeight = textBounds.height();

        // 图标大小为itemIconSize，间隔为itemSpacing
        float realHeight = allHeight - textHeight;
        // Three icons need three icon heights plus three gaps; with less room they become squares
        // of a third of the space each, stacked directly under the head.
        if (realHeight < itemIconSize * 3 + itemSpacing * 3) {
            // 空间不足，三项平分剩余高度
            float spaceHeight = realHeight / 3;
            float startTop = offsetTop + iconSize;
            float startLeft = (columnWidth - spaceHeight) / 2;
            firstItemRect.set(startLeft, startTop, startLeft + spaceHeight, startTop + spaceHeight);
            secondItemRect.set(startLeft, startTop + spaceHeight, startLeft + spaceHeight,
                    startTop + spaceHeight * 2);
            thirdItemRect.set(startLeft, startTop + spaceHeight * 2, startLeft + spaceHeight,
                    startTop + spaceHeight * 3);
        } else {
            float startLeft = (columnWidth - itemIconSize) / 2;
            // With enough room, the icons are stacked upward from just above the floor text, each
            // separated by itemSpacing.
            float startTop = bottomY - textHeight - itemSpacing - itemIconSize;
            firstItemRect.set(startLeft, startTop - itemIconSize * 2 - itemSpacing * 2,
                    startLeft + itemIconSize, startTop - itemSpacing * 2 - itemIconSize);
            secondItemRect.set(startLeft, startTop - itemIconSize - itemSpacing,
                    startLeft + itemIconSize, startTop - itemSpacing);
            thirdItemRect.set(startLeft, startTop, startLeft + itemIconSize, startTop + itemIconSize);

        }

        mainInfoRect.set(columnWidth, offsetTop, columnWidth * 3, bottomY);
        extraInfoRect.set(columnWidth * 3, offsetTop, viewWidth, bottomY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        String floorStr = getFloorString();
        floorPaint.getTextBounds(floorStr, 0, floorStr.length(), textBounds);
        int textWidth = textBounds.width();
        // Centres the floor text in the first column and puts its glyph bottom on bottomY.
        canvas.drawText(floorStr, (columnWidth - textWidth) / 2 - textBounds.left, bottomY - textBounds.bottom, floorPaint);
    }
}
