/*
 * Draws the hero panel straight from the running game on every onDraw: the avatar from the tower's
 * information, up to three key icons with their counts, and two blocks of labelled stats.
 * Subclasses only fill the rects, in layoutItems, which runs on each size change after viewWidth
 * and viewHeight are set.
 */
package com.melvomex.game.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melvomex.game.bean.GameInformation;
import com.melvomex.game.bean.GameMain;
import com.melvomex.game.image.GameContext;
import com.melvomex.game.image.SpriteSheet;
import com.melvomex.magictower.R;
import com.melvomex.util.LifecycleHelper;

/**
 * The hero panel. A subclass places the avatar (headRect), the three keys (first, second and
 * third item rects), level, hp, damage and defense (mainInfoRect) and money and exp
 * (extraInfoRect) in layoutItems; this draws them from the running game.
 */
public abstract class BaseHeroInfoView extends View {

    /**
     * Set in onSizeChanged before layoutItems runs, so a subclass can lay out from them.
     */
    protected float viewWidth, viewHeight;
    /**
     * The dp sizes are converted through the system display metrics when the view is constructed.
     */
    protected float headSize = LifecycleHelper.dp(64f);
    protected float itemIconSize = LifecycleHelper.dp(28f);
    protected int itemSpacing = LifecycleHelper.dp(4);

    protected RectF headRect = new RectF();
    protected RectF firstItemRect = new RectF();
    protected RectF secondItemRect = new RectF();
    protected RectF thirdItemRect = new RectF();
    protected RectF mainInfoRect = new RectF();
    protected RectF extraInfoRect = new RectF();

    /**
     * floorPaint is set up here for subclasses; onDraw draws only with textPaint.
     */
    protected Paint floorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Rect textBounds = new Rect();

    public BaseHeroInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        floorPaint.setColor(Color.WHITE);
        floorPaint.setTextSize(LifecycleHelper.sp(16));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(LifecycleHelper.sp(14));
    }

    protected abstract void layoutItems();

    /**
     * Formats the floor of the running game; this class does not draw it itself.
     */
    protected String getFloorString() {
        return getContext().getString(R.string.floor, GameContext.getInstance().getGameMain().floor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // layoutItems runs after the size fields are updated, so a subclass sees the new size.
        layoutItems();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        GameMain gameMain = GameContext.getInstance().getGameMain();
        GameInformation information = GameContext.getGameInformation();
        SpriteSheet sheet = GameContext.getImageResourceManager();

        // A null source rect draws the whole bitmap, scaled into the destination rect.
        canvas.drawBitmap(sheet.getBitmap(information.avatar), null, headRect, null);

        RectF[] itemRects = {firstItemRect, secondItemRect, thirdItemRect};
        // Draws at most three keys, or fewer when the tower declares fewer; any further keys are
        // not shown.
        for (int i = 0; i < itemRects.length && i < information.keys.length; i++) {
            GameInformation.KeyProperty key = information.keys[i];
            canvas.drawBitmap(sheet.getBitmap(key.image), null, itemRects[i], null);
            Integer count = gameMain.keys.get(key.name);
            // A key never picked up has no map entry and shows 0.
            String text = String.valueOf(count == null ? 0 : count);
            // The count is right-aligned to the icon's right edge, with its baseline on the icon's
            // bottom.
            canvas.drawText(text, itemRects[i].right - textPaint.measureText(text), itemRects[i].bottom, textPaint);
        }

        drawLines(canvas, mainInfoRect,
                getContext().getString(R.string.level) + " " + gameMain.level,
                getContext().getString(R.string.hp) + " " + gameMain.hp,
                getContext().getString(R.string.damage) + " " + gameMain.damage,
                getContext().getString(R.string.defense) + " " + gameMain.defense);
        drawLines(canvas, extraInfoRect,
                getContext().getString(R.string.money) + " " + gameMain.money,
                getContext().getString(R.string.exp) + " " + gameMain.exp);
    }

    /**
     * One line in each equal band of the rect, from the top down.
     */
    private void drawLines(Canvas canvas, RectF rect, String... lines) {
        float band = rect.height() / lines.length;
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], rect.left + itemSpacing, rect.top + band * i + (band + textPaint.getTextSize()) / 2, textPaint);
        }
    }
}
