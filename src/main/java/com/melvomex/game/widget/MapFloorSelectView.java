/*
 * Shows a grid of floor buttons from minFloor to maxFloor and reports which one is tapped.
 * onMeasure takes the width it is given, and computeLayout derives the column count, the height
 * and the horizontal centring from it. onDraw and floorAt walk the same grid geometry, the first
 * to paint it and the second to hit-test it. dispatchTouchEvent tracks a pressed floor and calls
 * the listener on release. Cell colour depends on whether gameMain lists the floor as open.
 */
package com.melvomex.game.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvomex.util.LifecycleHelper;
import com.melvomex.game.bean.GameMain;
import com.melvomex.game.image.GameContext;
import com.melvomex.magictower.R;

/**
 * 地图选择层数的控件
 */
public class MapFloorSelectView extends View {

    // 游戏主数据
    private GameMain gameMain;

    /**
     * Inclusive floor range; equal values mean nothing is measured specially or drawn.
     */
    private int minFloor, maxFloor;
    private int currentFloor;

    private RectF highlightRect = new RectF();
    private Rect textBounds = new Rect();

    // 一行最多放几列
    private int columnCount;

    // 起始横坐标
    private float startX;

    // 正在点击层数，如果没有正在点击为-1
    private int pressedFloor = -1;

    // ui常量
    private int viewWidth, viewHeight;
    /**
     * Grid sizes in pixels, converted from dp when the view is built.
     */
    private float cellWidth = LifecycleHelper.dp(80);
    private float cellHeight = LifecycleHelper.dp(40);
    private float cellSpacing = LifecycleHelper.dp(20);
    private float rowSpacing = LifecycleHelper.dp(15);

    private float cornerRadius = LifecycleHelper.dp(5);
    private int openColor = 0xffefce7b;
    private int selectedColor = 0xffffe7b5;
    private int closedColor = 0xffb39a5c;
    private Paint textPaint, fillPaint, strokePaint;

    private OnMapSelectListener listener;

    public interface OnMapSelectListener {
        void onFloorSelected(int floor);
    }

    public MapFloorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        textPaint = new Paint();
        textPaint.setTextSize(LifecycleHelper.sp(18));
        textPaint.setAntiAlias(true);
        textPaint.setColor(context.getResources().getColor(R.color.comm_text));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(LifecycleHelper.dp(2.5f));
        strokePaint.setColor(0xffc23020);
    }

    public void setOnMapSelectListener(OnMapSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentFloor(int currentFloor) {
        this.currentFloor = currentFloor;
    }

    /**
     * Fetches the game data and asks for a new layout, so the height is recomputed for the new
     * range.
     */
    public void setFloorRange(int min, int max) {
        minFloor = min;
        maxFloor = max;
        gameMain = GameContext.getInstance().getGameMain();

        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a single floor, the default measurement is used and no grid is laid out.
        if (minFloor == maxFloor) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A zero width gives no column count to work with, so default measuring is used.
        if (width == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        viewWidth = width;

        // Height comes only from the width and floor count; the height spec is not consulted.
        computeLayout();
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * 根据当前宽度计算控件需要的高度
     */
    private void computeLayout() {
        // Every cell is counted with a trailing spacing; for example, 400dp wide with 80+20dp
        // cells gives 4 columns. A narrower view still gets one column.
        columnCount = Math.max(1, (int) (viewWidth / (cellWidth + cellSpacing)));

        // Ceiling of floorCount / columnCount; for example, floors 1 to 10 with 4 columns give (9
        // + 4) / 4 = 3 rows.
        int totalRow = (maxFloor - minFloor + columnCount) / columnCount;

        // 末尾多加一个rowSpacing
        viewHeight = (int) (totalRow * (cellHeight + rowSpacing) + rowSpacing);

        float rowWidth = columnCount * (cellWidth + cellSpacing) - cellSpacing;
        // Centres the row, whose width counts one less spacing than the cells.
        startX = (viewWidth - rowWidth) / 2;
    }

    public int getCurrentFloorY() {
        if (columnCount == 0) {
            return 0;
        }
        // Row of currentFloor, one-based by floor number, minus 2, in pixels. For example, 4
        // columns and floor 10 give (10 + 3) / 4 - 2 = 1, one row height. Floors in the first row
        // give a negative value.
        int currentFloorRow = (currentFloor + columnCount - 1) / columnCount - 2;
        return (int) (currentFloorRow * (cellHeight + rowSpacing));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (maxFloor == minFloor || gameMain == null) {
            return;
        }

        float startY = rowSpacing;
        // Each pass draws one row, starting at its first floor.
        for (int floor = minFloor; floor <= maxFloor; floor += columnCount) {
            float startX = this.startX;
            for (int i = 0; i < columnCount; i++) {
                int index = floor + i;
                if (index > maxFloor) {
                    break;
                }
                // The pressed colour takes precedence over the open and closed colours.
                if (pressedFloor == index) {
                    fillPaint.setColor(selectedColor);
                } else {
                    if (gameMain.mapOpen.contains(index)) {
                        fillPaint.setColor(openColor);
                    } else {
                        fillPaint.setColor(closedColor);
                    }
                }

                highlightRect.set(startX, startY, startX + cellWidth, startY + cellHeight);
                canvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius, fillPaint);
                // The current floor gets an outline drawn over its fill.
                if (currentFloor == index) {
                    canvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius, strokePaint);
                }
                String s = String.valueOf(index);
                textPaint.getTextBounds(s, 0, s.length(), textBounds);
                // Centres the number horizontally, and vertically by its glyph height.
                canvas.drawText(s,
                        startX + (cellWidth - textBounds.width()) / 2 - textBounds.left,
                        startY + (cellHeight + textBounds.height()) / 2,
                        textPaint);

                startX += cellWidth + cellSpacing;
            }
            startY += cellHeight + rowSpacing;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Remembers the cell under the finger, or -1 between cells.
                pressedFloor = floorAt(x, y);
                if (pressedFloor >= 0) {
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                // A floor is chosen only if the finger lifts while its press is still held.
                if (pressedFloor >= 0) {
                    if (listener != null) {
                        listener.onFloorSelected(pressedFloor);
                    }
                    pressedFloor = -1;
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                int floor = floorAt(x, y);
                // Leaving the pressed cell cancels the press; moving back onto it does not restore
                // it.
                if (pressedFloor != floor) {
                    pressedFloor = -1;
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                pressedFloor = -1;
                invalidate();
                break;

            default:
                break;
        }
        // Every event is consumed, including those outside any cell.
        return true;
    }

    // 返回x,y坐标是第几层，否则返回-1
    private int floorAt(float x, float y) {
        float cellLeft = startX;
        int column = -1;
        for (int i = 0; i < columnCount; i++) {
            // Strict bounds mean the gaps and exact edges match no column.
            if (x > cellLeft && x < cellLeft + cellWidth) {
                column = i;
                break;
            }
            cellLeft += cellWidth + cellSpacing;
        }
        if (column < 0) {
            return -1;
        }
        float cellTop = rowSpacing;
        // The same row count as computeLayout, so rows below the grid are never hit.
        int rowCount = (maxFloor - minFloor + columnCount) / columnCount;
        int row = -1;
        for (int i = 0; i < rowCount; i++) {
            if (y > cellTop && y < cellTop + cellHeight) {
                row = i;
                break;
            }
            cellTop += cellHeight + rowSpacing;
        }
        if (row < 0) {
            return -1;
        }

        // Cells past maxFloor in the last row are empty and return -1; for example, row 2, column
        // 1 with 4 columns from floor 1 gives 10.
        int index = row * columnCount + column + minFloor;
        if (index > maxFloor) {
            return -1;
        } else {
            return index;
        }
    }

}
