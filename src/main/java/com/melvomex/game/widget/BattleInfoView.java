/*
 * Shows a battle's stats: the monster's icon and its hp, damage and defense on the left, and the
 * player's avatar and values on the right. setBattleData stores the three data objects and
 * redraws. onMeasure keeps the view at a width-to-height ratio of about 2.3, and when the size
 * changes layoutElements scales every position from a 345-unit design width. onDraw then draws the
 * icons and numbers at those positions. setImageManager and setBattleData must both have run
 * before anything is drawn.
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
import com.melvomex.game.bean.ResourcePropertyBean;
import com.melvomex.game.image.SpriteSheet;
import com.melvomex.magictower.R;

/**
 * 战斗详情页面
 */
public class BattleInfoView extends View
{
	/**
	 * Battle data from setBattleData; the right-hand icon comes from gameInfo.avatar.
	 */
	private GameInformation gameInfo;
	private GameMain player;
	private ResourcePropertyBean monster;

	/**
	 * Supplies bitmaps by resource name for both icons.
	 */
	private SpriteSheet imageManager;

	/**
	 * Icon target rectangles, refilled by layoutElements on each size change.
	 */
	private RectF monsterIconRect = new RectF();
	private RectF avatarRect = new RectF();

	/**
	 * Column anchors: monster numbers end at monsterValueX and player numbers start at
	 * playerValueX; the three y values are the top edges of the stat rows.
	 */
	private float monsterValueX;
	private float playerValueX;
	private float hpY;
	private float damageY;
	private float defenseY;

	private Paint textPaint;
	/**
	 * Reused by every getTextBounds call so drawing a value allocates no new Rect.
	 */
	private Rect textBounds = new Rect();

	/**
	 * Last measured size; layout is recomputed only when this changes.
	 */
	private int width;
	private int height;

	public BattleInfoView(Context context)
	{
		this(context, null);
	}

	public BattleInfoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.setBackgroundResource(R.drawable.battle_bg);

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
	}

	public void setImageManager(SpriteSheet imageManager)
	{
		this.imageManager = imageManager;
	}

	public void setBattleData(GameInformation info, GameMain main,
			ResourcePropertyBean monster)
	{
		gameInfo = info;
		player = main;
		this.monster = monster;

		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Example: at 690x400 the ratio 1.725 is below 2.29, so the height becomes
		// (int)(690/2.3)=300. A space that is too wide shrinks the width instead. Within ±0.01 of
		// 2.3 both specs pass through unchanged.
		float ratio = (float) measureWidth / measureHeight;
		float expectedRatio = 2.3f;
		double error = 0.01;
		if (ratio < expectedRatio - error)
		{
			measureHeight = (int) (measureWidth / expectedRatio);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					measureHeight, MeasureSpec.EXACTLY);
		} else if (ratio > expectedRatio + error)
		{
			measureWidth = (int) (measureHeight * expectedRatio);
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(
					measureWidth, MeasureSpec.EXACTLY);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// A zero size is skipped so that layoutElements never runs with a zero scale.
		if (measureWidth != 0 && measureHeight != 0
				&& (width != measureWidth || height != measureHeight))
		{
			width = measureWidth;
			height = measureHeight;
			layoutElements();
		}
	}

	private void layoutElements()
	{
		// Example: a width of 690 gives scale 2, so icons are 116 px with their top at y 40, and
		// the stat rows are at 72, 142 and 214.
		float scale = width / 345f;

		float iconSize = 58 * scale;

		float iconY = 20 * scale;
		float monsterIconLeft = 8 * scale;
		float avatarRight = 337 * scale;

		monsterValueX = 120 * scale;
		playerValueX = 225 * scale;

		float baseY = 5 * scale;
		hpY = baseY + 31 * scale;
		damageY = baseY + 66 * scale;
		defenseY = baseY + 102 * scale;

		// A quarter of the icon size is trimmed from each side. At scale 2 this draws a 58 px icon
		// centered in its 116 px slot.
		float paddingLeft = iconSize * 0.25f;
		float paddingRight = iconSize * 0.25f;
		float paddingTop = iconSize * 0.25f;
		float paddingBottom = iconSize * 0.25f;

		monsterIconRect.set(monsterIconLeft + paddingLeft, iconY + paddingTop, monsterIconLeft
				+ iconSize - paddingRight, iconY + iconSize - paddingBottom);

		// The avatar slot is anchored by its right edge at 337 units, mirroring the monster slot
		// at 8 units from the left.
		avatarRect.set(avatarRight - iconSize + paddingLeft,
				iconY + paddingTop, avatarRight - paddingRight, iconY + iconSize
						- paddingBottom);

		textPaint.setTextSize(12F * scale);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Nothing is drawn until setBattleData and setImageManager have supplied data.
		if (player == null || monster == null || imageManager == null)
		{
			return;
		}
		canvas.drawBitmap(
				imageManager.getBitmap(monster.getResourceName()), null,
				monsterIconRect, null);
		canvas.drawBitmap(imageManager.getBitmap(gameInfo.avatar), null,
				avatarRect, null);

		String valueText;

		// Monster values are right-aligned: subtracting textBounds.right makes the glyphs end at
		// monsterValueX. Subtracting the negative textBounds.top lowers the baseline so the glyph
		// tops sit on the row's y.
		valueText = String.valueOf(monster.hp);
		textPaint.getTextBounds(valueText, 0, valueText.length(), textBounds);
		canvas.drawText(valueText, monsterValueX - textBounds.right, hpY - textBounds.top, textPaint);

		valueText = String.valueOf(monster.damage);
		textPaint.getTextBounds(valueText, 0, valueText.length(), textBounds);
		canvas.drawText(valueText, monsterValueX - textBounds.right, damageY - textBounds.top, textPaint);

		valueText = String.valueOf(monster.defense);
		textPaint.getTextBounds(valueText, 0, valueText.length(), textBounds);
		canvas.drawText(valueText, monsterValueX - textBounds.right, defenseY - textBounds.top, textPaint);

		// Player values are left-aligned: subtracting textBounds.left makes the visible glyphs
		// start exactly at playerValueX.
		valueText = String.valueOf(player.hp);
		textPaint.getTextBounds(valueText, 0, valueText.length(), textBounds);
		canvas.drawText(valueText, playerValueX - textBounds.left, hpY - textBounds.top, textPaint);

		valueText = String.valueOf(player.damage);
		textPaint.getTextBounds(valueText, 0, valueText.length(), textBounds);
		canvas.drawText(valueText, playerValueX - textBounds.left, damageY - textBounds.top, textPaint);

		valueText = String.valueOf(player.defense);
		textPaint.getTextBounds(valueText, 0, valueText.length(), textBounds);
		canvas.drawText(valueText, playerValueX - textBounds.left, defenseY - textBounds.top, textPaint);
	}
}
