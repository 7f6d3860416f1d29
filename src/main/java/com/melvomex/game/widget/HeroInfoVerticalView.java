/*
 * Lays out hero info vertically, with the height split into 7.5 parts. The top 1.5 parts hold the
 * head image, with the floor text and three item icons in a row to its right. Parts 1.5 to 4.5
 * hold the main info and the rest holds the extra info. Widths above minHeight are narrowed to a
 * centred band of that width.
 */
package com.melvomex.game.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.melvomex.util.LifecycleHelper;

/**
 * 显示英雄竖直信息
 */
public class HeroInfoVerticalView extends BaseHeroInfoView {

    /**
     * Caps the width actually used; despite the name, it is compared against the view width.
     */
    private static final int minHeight = LifecycleHelper.dp(150);

    // 图像横坐标文本偏移
    private int textOffset;

    public HeroInfoVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void layoutItems() {
        // 高度等分为7.5份
        float partSize = viewHeight / 7.5f;

        float offsetX = 0;
        float useWidth = viewWidth;
        // For example, a width of 200 against a cap of 150 gives offsetX 25 and a right edge of
        // 175, a centred band 150 wide.
        if (viewWidth > minHeight) {
            offsetX = (viewWidth - minHeight) / 2f;
            useWidth = viewWidth - offsetX;
        }

        float startX = offsetX;
        float startY = 0;

        float floorLen;
        // The head keeps its size and is centred in the top 1.5 parts when it fits; otherwise it
        // fills them from 0.5 to 1.5 parts.
        if (partSize * 1.5f > headSize) {
            // 显示空间大于图像大小
            floorLen = headSize;
            startY = (partSize * 1.5f - headSize) / 2;
            headRect.set(startX, startY, startX + floorLen, startY + floorLen);
        } else {
            floorLen = partSize * 1.5f;
            headRect.set(startX, partSize * 0.5f, startX + partSize, floorLen);
        }

        String floorStr = getFloorString();
        floorPaint.getTextBounds(floorStr, 0, floorStr.length(), textBounds);
        float floorTextHeight = textBounds.height();

        // Icons are no taller than the head minus the floor text's height, and no larger than
        // itemIconSize.
        int iconTextWidth = (int) Math.min(floorLen - floorTextHeight, itemIconSize);
        textOffset = itemSpacing;

        // When three icons plus their spacing do not fit beside the head, the space is split into
        // thirds, used as spacing first and as a smaller icon size if a third is narrower than the
        // icon.
        if (useWidth - headRect.right < (iconTextWidth + itemSpacing) * 3) {
            // 空间不足，按三等分重新分配
            int itemWidth = (int) ((useWidth - headRect.right) / 3f);
            if (itemWidth > iconTextWidth) {
                textOffset = itemWidth - iconTextWidth;
            } else {
                textOffset = 0;
                iconTextWidth = itemWidth;
            }
        }

        int itemLeft = (int) (headRect.right + textOffset);
        int totalItemLen = iconTextWidth + textOffset;
        // The three icons sit side by side, each preceded by textOffset, with their tops aligned
        // to startY.
        firstItemRect.set(itemLeft, startY, itemLeft + iconTextWidth, startY + iconTextWidth);

        itemLeft += totalItemLen;
        secondItemRect.set(itemLeft, startY, itemLeft + iconTextWidth, startY + iconTextWidth);

        itemLeft += totalItemLen;
        thirdItemRect.set(itemLeft, startY, itemLeft + iconTextWidth, startY + iconTextWidth);

        // Main info covers parts 1.5 to 4.5 and extra info the rest, both within the centred band.
        mainInfoRect.set(offsetX, partSize * 1.5f, useWidth, partSize * 4.5f);
        extraInfoRect.set(offsetX, partSize * 4.5f, useWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        String floorStr = getFloorString();
        floorPaint.getTextBounds(floorStr, 0, floorStr.length(), textBounds);

        // The floor text starts textOffset past the head and has its glyph bottom on the head's
        // bottom edge.
        canvas.drawText(floorStr, headRect.right + textBounds.left + textOffset, headRect.bottom - textBounds.bottom, floorPaint);
    }
}
