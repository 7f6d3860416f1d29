/*
 * Draws a grid of tool cells and reports taps on usable tools. setToolCount supplies the tool map,
 * whose key order fixes the cell order. onMeasure derives the column count, cell size and row
 * count from the width, and builds the cells. onDraw paints each cell's background, the tool image
 * (faded when unavailable) and a remaining-use count. dispatchTouchEvent tracks the pressed cell,
 * draws a highlight around it and notifies the listener on release. setToolStateMap decides
 * availability and must be set before drawing or touching.
 */
package com.melvomex.game.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.melvomex.util.LifecycleHelper;
import com.melvomex.game.bean.GameInformation;
import com.melvomex.game.image.GameContext;
import com.melvomex.game.image.SpriteSheet;
import com.melvomex.magictower.R;

import java.util.Iterator;
import java.util.Map;

/**
 * 背包，以格子+文字，图片绘制，图片+描边，高亮进行事件管理
 */
public class ToolBag extends View {

	public interface OnToolItemClickListener {
		void onToolItemClick(GameInformation.ToolProperty toolInfo);
	}

	/**
	 * Tool definitions; this map must be set before measuring, because createCells iterates its
	 * keys.
	 */
	private Map<String, GameInformation.ToolProperty> toolMap;

	private ToolItem[] cells;
	/**
	 * Default count, replaced by the map size in setToolCount.
	 */
	private int toolCount = 15;
	private int columns;
	private int rows = 3;

	private ToolItem pressedItem;
	private Paint borderPaint = new Paint();
	private Paint dimPaint = new Paint();
	private Paint textPaint = new Paint();
	private Drawable background;
	private RectF highlightArea = new RectF();

	private SpriteSheet imageManager;
	/**
	 * Current per-tool state by name; a tool with no entry counts as unavailable.
	 */
	private Map<String, GameInformation.ToolProperty> toolStateMap;
	private OnToolItemClickListener clickListener;
	private float cornerRadius;
	private float cellSize;

	public ToolBag(Context context) {
		super(context);
		init();
	}

	public ToolBag(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ToolBag(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ToolBag(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		background = getContext().getResources().getDrawable(R.drawable.tool_bg);
		imageManager =  GameContext.getImageResourceManager();
		// The red stroke outlines the pressed cell; dimPaint's alpha of 96/255 fades the images of
		// unavailable tools.
		borderPaint.setColor(0xffc23020);
		borderPaint.setStrokeWidth(LifecycleHelper.dpToPx(2F));
		borderPaint.setStyle(Paint.Style.STROKE);

		dimPaint.setAlpha(96);

		textPaint.setColor(0xff000000);
	}

	public void setToolCount(Map<String, GameInformation.ToolProperty> toolMap) {
		this.toolMap = toolMap;
		toolCount = toolMap.size();
	}

	public void setToolStateMap(Map<String, GameInformation.ToolProperty> toolStateMap) {
		this.toolStateMap = toolStateMap;
	}

	public void setOnToolItemClickListener(OnToolItemClickListener listener) {
		clickListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is derived from the width alone. computeCellSize also fixes the columns, rows
		// and cells as a side effect.
		int height = computeCellSize(MeasureSpec.getSize(widthMeasureSpec));

		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private int computeCellSize(int size) {
		if (size == 0) {
			return 0;
		}
		// The base cell size is one eighth of the screen's shorter side.
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

		int minLength = Math.min(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());

		cellSize = minLength / 8;

		// Example: short side 1080, width 1000. The base cell is 135, giving 7 columns. The
		// leftover 55 is not above 101.25, so no column is added. The cell becomes 1000/7=142, and
		// 15 tools need 3 rows, so the height is 426.
		if (size != minLength) {
			columns = (int) (size / cellSize);
			if (size - columns * cellSize > cellSize * 0.75f) {
				columns = columns + 1;
			}
			cellSize = size / columns;
		} else {
			columns = 8;
		}

		// Ceiling division, so a partial last row still gets a full row of cells.
		rows = (toolCount + columns - 1) / columns;

		cornerRadius = cellSize * 0.15f;
		textPaint.setTextSize(cellSize * 0.3f);

		createCells();

		return (int) (rows * cellSize);
	}

	private void createCells() {
		// Cells are filled row by row in map order. Cells past the last tool keep only their
		// bounds, so the filled cells always form a prefix.
		cells = new ToolItem[rows * columns];
		float padding = cellSize * 0.1f;

		int i = 0;
		int top = 0;

		Iterator<String> iterator = toolMap.keySet().iterator();

		for (int r = 0; r < rows; ++r) {
			int left = 0;
			for (int c = 0; c < columns; ++c) {
				ToolItem cell = new ToolItem();
				cells[i++] = cell;

				cell.bounds = new Rect(left, top, left + (int) cellSize, top
						+ (int) cellSize);

				if (iterator.hasNext()) {
					cell.toolName = iterator.next();
					cell.property = toolMap.get(cell.toolName);

					cell.drawArea = new RectF(left + padding, top + padding, left
							+ cellSize - padding, top + cellSize - padding);
				}

				left += cellSize;
			}
			top += cellSize;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0 || cells == null) {
			return;
		}
		for (ToolItem cell : cells) {
			background.setBounds(cell.bounds);
			background.draw(canvas);

			// An empty cell shows only its background.
			if (TextUtils.isEmpty(cell.toolName)) {
				continue;
			}

			Bitmap image = imageManager.getBitmap(cell.property.image);
			// An unavailable tool is drawn from a faded copy, and its count is skipped.
			boolean dim = isUnavailable(cell.toolName);

			if (dim) {
				image = dimBitmap(image);
			}

			canvas.drawBitmap(image, null, cell.drawArea, null);

			//数量绘制
			if (dim) {
				continue;
			}

			// The count appears only when the tool's defined timeLimit exceeds 1. The drawn number
			// is the remaining timeLimit from toolStateMap, right-aligned at 0.75 of a cell from
			// the image's left edge.
			if (cell.property.timeLimit > 1) {
				String text = String.valueOf(toolStateMap.get(cell.toolName).timeLimit);
				float len = textPaint.measureText(text);
				canvas.drawText(text, cell.drawArea.left + cellSize * 0.75f - len, cell.drawArea.top + cellSize * 0.7f, textPaint);
			}
		}

		if (pressedItem != null) {
			canvas.drawRoundRect(highlightArea, cornerRadius, cornerRadius,
					borderPaint);
		}
	}

	/**
	 * A tool is unavailable when it has no state entry, or when it is active with timeLimit 0.
	 */
	private boolean isUnavailable(String toolName) {
		GameInformation.ToolProperty property = toolStateMap.get(toolName);
		return property == null ||
				(property.state == GameInformation.UseState.active && property.timeLimit == 0);
	}

	/**
	 * Each call creates a new ARGB bitmap of the same size and draws the source onto it at
	 * dimPaint's alpha.
	 */
	private Bitmap dimBitmap(Bitmap src) {
		Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(src, 0, 0, dimPaint);
		return bitmap;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Because filled cells form a prefix, the first nameless cell ends the search.
			// Unavailable cells can never become pressed.
			for (ToolItem item : cells) {
				if (item.toolName == null) {
					break;
				}

				if (isUnavailable(item.toolName)) {
					continue;
				}

				if (!item.bounds.contains(x, y)) {
					continue;
				}

				pressedItem = item;
				Rect bounds = pressedItem.bounds;
				// The highlight is inset by 2.5% of a cell on each side.
				float padding = cellSize * 0.025f;
				highlightArea.set(bounds.left + padding, bounds.top + padding,
						bounds.right - padding, bounds.bottom - padding);
				break;
			}
			break;
		// Dragging out of the pressed cell drops the press, so releasing then fires nothing.
		case MotionEvent.ACTION_MOVE:
			if (pressedItem != null) {
				Rect bounds = pressedItem.bounds;
				if (!bounds.contains(x, y)) {
					pressedItem = null;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			pressedItem = null;
			break;
		// A click is reported only on release, and only while the press is still held.
		case MotionEvent.ACTION_UP:
			if (pressedItem != null) {
				if (clickListener != null) {
					clickListener.onToolItemClick(pressedItem.property);
				}
				pressedItem = null;
			}
			break;
		}
		// Every event is consumed and triggers a redraw, which shows or clears the highlight.
		invalidate();
		return true;
	}

	/**
	 * One grid slot: bounds covers the whole cell, while drawArea, toolName and property are set
	 * only for cells holding a tool.
	 */
	private static class ToolItem {
		String toolName;
		GameInformation.ToolProperty property;
		Rect bounds;
		RectF drawArea;
	}
}
