/*
 * Draws a horizontal row of page dots plus one selected dot whose position slides between pages by
 * a fractional offset. Dots are either circles painted from a color state list or a drawable
 * switched between empty and selected states. setIndicatorCount triggers a relayout, and setPage
 * only redraws.
 */
package com.melvomex.game.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.melvomex.magictower.R;

public class PageIndicatorView extends View {
	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PageIndicatorView);
		// Size and spacing default to 10 px.
		dotSize = typedArray.getDimensionPixelSize(R.styleable.PageIndicatorView_indicator_size, 10);
		dotSpacing = typedArray.getDimensionPixelSize(R.styleable.PageIndicatorView_indicator_margin, 10);
		// With the default count of 0, onDraw draws nothing.
		pageCount = typedArray.getInt(R.styleable.PageIndicatorView_indicator_count, 0);
		ColorStateList dotColor = typedArray.getColorStateList(R.styleable.PageIndicatorView_indicator_color);
		dotDrawable = typedArray.getDrawable(R.styleable.PageIndicatorView_indicator_drawable);
		typedArray.recycle();

		// Paints exist only when no drawable is set; every draw call tests the same field, so a
		// missing paint is never used.
		if (dotDrawable == null) {
			dotPaint = new Paint();
			dotPaint.setStyle(Paint.Style.FILL);
			dotPaint.setAntiAlias(true);

			selectedPaint = new Paint(dotPaint);
			if (dotColor != null) {
				dotPaint.setColor(dotColor.getDefaultColor());
				// The selected color comes from the selected state of the color list, falling back
				// to gray.
				selectedPaint.setColor(dotColor.getColorForState(
						SELECTED_STATE_SET, Color.GRAY));
			} else {
				dotPaint.setColor(Color.WHITE);
				selectedPaint.setColor(Color.GRAY);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Size ignores the measure specs; for example, 5 pages with 10 px size and spacing measure
		// 100 by 20.
		int w = (int) (pageCount * (dotSize + dotSpacing));
		viewHeight = (int) (dotSize + dotSpacing);
		setMeasuredDimension(w, viewHeight);
	}

	public void setIndicatorCount(int pageCount) {
		this.pageCount = pageCount;
		requestLayout();
	}

	public void setPage(int page, float offset) {
		this.selectedIndex = page;
		this.pageOffset = offset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pageCount <= 0) {
			return;
		}

		// Half of the spacing pads each edge, so neighboring dots are exactly one spacing apart.
		float top = dotSpacing / 2.0f;
		float bottom = viewHeight - dotSpacing / 2.0f;

		float left = dotSpacing / 2.0f;
		for (int i = 0; i < pageCount; i++) {

			dotRect.set(left, top,
					left + dotSize, bottom);
			left += dotSpacing + dotSize;

			if (dotDrawable == null) {
				drawDot(canvas, dotRect);
			} else {
				drawDrawableDot(canvas, dotRect);
			}
		}

		// The selected dot slides between dots; with size and spacing 10, page 1 at offset 0.5
		// gives left 35, halfway between dot 1 at 25 and dot 2 at 45.
		left = dotSpacing / 2.0f + (selectedIndex + pageOffset) * (dotSpacing + dotSize);
		dotRect.set(left, top,
				left + dotSize, bottom);
		if (dotDrawable == null) {
			drawSelectedDot(canvas, dotRect);
		} else {
			drawSelectedDrawable(canvas, dotRect);
		}
	}

	private void drawDot(Canvas canvas, RectF dotRect) {
		// The circle's radius is half the dot size, centered in the dot's rect.
		canvas.drawCircle((dotRect.left + dotRect.right) / 2.0f,
				(dotRect.top + dotRect.bottom) / 2.0f,
				dotSize / 2.0f,
				dotPaint);
	}

	private void drawSelectedDot(Canvas canvas, RectF dotRect) {
		canvas.drawCircle((dotRect.left + dotRect.right) / 2.0f,
				(dotRect.top + dotRect.bottom) / 2.0f,
				dotSize / 2.0f,
				selectedPaint);
	}

	private void drawDrawableDot(Canvas canvas, RectF dotRect) {
		// One drawable serves every dot, so its state is reset before each draw.
		dotDrawable.setState(EMPTY_STATE_SET);
		dotDrawable.setBounds((int) dotRect.left, (int) dotRect.top, (int) dotRect.right, (int) dotRect.bottom);
		dotDrawable.draw(canvas);
	}

	private void drawSelectedDrawable(Canvas canvas, RectF dotRect) {
		dotDrawable.setState(SELECTED_STATE_SET);
		dotDrawable.setBounds((int) dotRect.left, (int) dotRect.top, (int) dotRect.right, (int) dotRect.bottom);
		dotDrawable.draw(canvas);
	}

	private int viewHeight;

	private float dotSize;
	private float dotSpacing;

	private int pageCount;
	private int selectedIndex;
	private float pageOffset;

	private Drawable dotDrawable;

	private RectF dotRect = new RectF();
	private Paint dotPaint;
	private Paint selectedPaint;
}
