/*
 * Draws an 11 by 11 tile map with square cells: floor tiles first, then each cell's element, then
 * short fade or frame animations for cells whose npc or door element changed, then the hero. Hero
 * walking is split across threads: syncHeroPosition hands a position through an Exchanger to
 * HeroMoveTask, which sets the per-step offset and posts MSG_WALK_MOVE to the main-thread
 * MapHandler. The handler advances stepIndex every 40 ms, commits the target position, and then
 * signals moveCondition so the task can take the next position. Hero state is shared under
 * stateLock, while moveLock guards the end-of-step wait. setGameContext must come before drawing,
 * and startHeroMove must come before syncHeroPosition has any effect.
 */
package com.melvomex.game.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.melvomex.game.bean.Direction;
import com.melvomex.game.bean.HeroPositionBean;
import com.melvomex.game.bean.ImageInfoBean;
import com.melvomex.game.bean.MapBean;
import com.melvomex.game.image.GameContext;
import com.melvomex.game.image.SpriteSheet;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Exchanger;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MapView extends View {
	/**
	 * Walk animation advances heroFrame every 500 ms, walk move advances stepIndex every 40 ms,
	 * and door animation advances doorTick every 50 ms.
	 */
	private static final int MSG_WALK_ANIMATION = 1;
	private static final int MSG_WALK_MOVE = 2;
	private static final int MSG_DOOR_ANIMATION = 3;

	/**
	 * The handler runs on the main looper, and the cached pool runs HeroMoveTask off the UI
	 * thread.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		rect = new RectF();
		handler = new MapHandler(this);
		stateLock = new ReentrantLock();
		moveLock = new ReentrantLock();
		moveCondition = moveLock.newCondition();
		executor = Executors.newCachedThreadPool();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Cell size is the smaller of the two per-cell sizes so cells stay square. For example,
		// 1100 by 1320 over 11 by 11 gives 100 and 120, so pieceSize is 100 and the view measures
		// 1100 by 1100.
		float width = (float) measuredWidth / columns;
		float height = (float) measuredHeight / rows;
		pieceSize = Math.min(width, height);

		int actualWidth = (int) (pieceSize * columns);
		int actualHeight = (int) (pieceSize * rows);

		super.onMeasure(
				MeasureSpec.makeMeasureSpec(actualWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(actualHeight, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until setGameContext has supplied the sprite sheet, or once that sheet
		// is released.
		if (gameContext == null || imageResources == null ||
				imageResources.isReleased()) {
			return;
		}

		MapBean mapBean = gameContext.getCurrentMap();

		Bitmap floorTile = imageResources.getBitmap(mapBean.floorImage);

		// This runs before the grid loop so cellMap already lists the animating cells, whose
		// static element is skipped here and painted by drawCells instead.
		refreshCells(mapBean);

		int index = 0;
		// Index walks row-major, the same order that cellRect decodes, so mapData needs at least
		// rows times columns entries.
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				rect = rowColRect(r, c);
				canvas.drawBitmap(floorTile, null, rect, null);

				if(!cellMap.containsKey(index)) {
					String cellItem = mapBean.mapData[index].element;
					if (!TextUtils.isEmpty(cellItem)) {
						Bitmap itemBitmap = elementBitmap(cellItem);
						canvas.drawBitmap(itemBitmap, null, rect, null);
					}
				}

				index++;
			}
		}

		drawCells(canvas);
		drawHero(canvas);
		// Observers are notified after every completed frame; MapObservable exposes setChanged,
		// which Observable keeps protected.
		if (observable != null) {
			observable.setChanged();
			observable.notifyObservers();
		}
	}

	public static enum AnimationMode {show, dismiss}

	/**
	 * One animating cell. The head plays the new element appearing, and nextCell plays the old one
	 * disappearing; a head with no image carries only a removal.
	 */
	private class MapCell {
		ImageInfoBean image;
		AnimationMode mode;
		int startTick;

		MapCell() {
		}

		MapCell(ImageInfoBean image, AnimationMode mode) {
			this.image = image;
			this.mode = mode;
			// Capturing doorTick at creation makes doorTick minus startTick count door ticks since
			// the change.
			this.startTick = doorTick;
		}

		MapCell nextCell;

		/**
		 * A head without an image defers to nextCell, while a head with an image ignores nextCell.
		 * An npc lasts 4 ticks, a door lasts one tick per frame id, and any other type counts as
		 * expired at once.
		 */
		boolean isExpired() {
			boolean expired = true;

			if (image == null) {
				if (nextCell != null) {
					expired = nextCell.isExpired();
				}
			} else {
				int delta = doorTick - startTick;

				if (image.type == ImageInfoBean.ImageType.npc) {
					if (delta < 4) {
						expired = false;
					}
				} else if (image.type == ImageInfoBean.ImageType.door) {
					if (delta < image.getIdLength()) {
						expired = false;
					}
				}
			}
			return expired;
		}

		/**
		 * A door being dismissed plays its frames forward and one being shown plays them backward;
		 * for example, with 4 ids and delta 1, show uses frame 2. An npc fades through alpha 63,
		 * 127, 191, 255 when shown and 191, 127, 63, 0 when dismissed. A door resets the paint
		 * alpha to opaque first.
		 */
		Bitmap frameBitmap(Paint p) {
			Bitmap bitmap = null;
			if (image == null) {
				return null;
			}

			int idLength = image.getIdLength();
			int delta = doorTick - startTick;

			if (image.type == ImageInfoBean.ImageType.door) {
				paint.setAlpha(255);
				if (mode == AnimationMode.dismiss) {
					if (delta < idLength) {
						bitmap = imageResources.getPiece(image.getId(delta));
					}
				} else if (mode == AnimationMode.show) {
					int frame = idLength - delta - 1;
					if (frame >= 0) {
						bitmap = imageResources.getPiece(image.getId(frame));
					}
				}
			} else if (image.type == ImageInfoBean.ImageType.npc) {
				if (delta < 4) {
					bitmap = elementBitmap(image.name);
					if (mode == AnimationMode.show) {
						p.setAlpha((int) (255.0 * 0.25 * (delta + 1)));
					} else {
						p.setAlpha((int) (255.0 * 0.25 * (3 - delta)));
					}
				}
			}
			return bitmap;
		}
	}

	/**
	 * Snapshots every cell's element so refreshCells can diff later; clearing cellMap drops
	 * running animations, so a new map appears without transitions.
	 */
	private void resetCache(MapBean mapBean) {
		cellMap.clear();

		int cellCount = mapBean.mapWidth * mapBean.mapHeight;

		if (lastElements == null || lastElements.length != cellCount) {
			lastElements = new String[cellCount];
		}

		for (int i = 0; i < cellCount; i++) {
			lastElements[i] = mapBean.mapData[i].element;
		}
	}

	/**
	 * Prunes expired cells, diffs the map against the snapshot, and then starts or cancels the
	 * door tick depending on whether anything still animates. Without a matching snapshot, only
	 * pruning happens.
	 */
	private void refreshCells(MapBean mapBean) {
		Iterator<Map.Entry<Integer, MapCell>> iterator = cellMap.entrySet().iterator();
		Map.Entry<Integer, MapCell> entry;
		while (iterator.hasNext()) {
			entry = iterator.next();
			if (entry.getValue().isExpired()) {
				iterator.remove();
			}
		}

		int cellCount = mapBean.mapWidth * mapBean.mapHeight;

		if (lastElements == null || lastElements.length != cellCount) {
			return;
		}

		for (int i = 0; i < cellCount; i++) {
			if (!TextUtils.equals(mapBean.mapData[i].element, lastElements[i])) {
				updateCell(lastElements[i], mapBean.mapData[i].element, i);
				lastElements[i] = mapBean.mapData[i].element;
			}
		}

		// hasMessages keeps a single door tick in flight; the handler re-posts it every 50 ms.
		if (cellMap.size() != 0 && !handler.hasMessages(MSG_DOOR_ANIMATION)) {
			handler.sendEmptyMessageDelayed(MSG_DOOR_ANIMATION, 50);
		}

		if (cellMap.size() == 0 && handler.hasMessages(MSG_DOOR_ANIMATION)) {
			handler.removeMessages(MSG_DOOR_ANIMATION);
		}

	}

	/**
	 * Replaces any existing entry for the index. A new element that is neither npc nor door gets
	 * an empty head, so only the old element's dismissal shows. If neither element animates, the
	 * entry expires at the next refresh.
	 */
	private void updateCell(String oldElement, String element, int index) {
		MapCell mapCell = null;
		if (!TextUtils.isEmpty(element)) {
			ImageInfoBean imageInfoBean = imageResources.getImageInfo(element);
			if (imageInfoBean.type == ImageInfoBean.ImageType.npc ||
					imageInfoBean.type == ImageInfoBean.ImageType.door) {
				mapCell = new MapCell(imageInfoBean, AnimationMode.show);
			}
		}

		if (mapCell == null) {
			mapCell = new MapCell();
		}

		if (!TextUtils.isEmpty(oldElement)) {
			ImageInfoBean imageInfoBean = imageResources.getImageInfo(oldElement);
			if (imageInfoBean.type == ImageInfoBean.ImageType.npc ||
					imageInfoBean.type == ImageInfoBean.ImageType.door) {
				mapCell.nextCell = new MapCell(imageInfoBean, AnimationMode.dismiss);
			}
		}

		cellMap.put(index, mapCell);
	}

	/**
	 * The head is drawn before nextCell in the same rect, so a dismissing old element is painted
	 * over the appearing new one.
	 */
	private void drawCells(Canvas canvas) {
		if (cellMap == null || cellMap.size() == 0) {
			return;
		}

		Set<Map.Entry<Integer, MapCell>> entrySet = cellMap.entrySet();
		Iterator<Map.Entry<Integer, MapCell>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, MapCell> entry = iterator.next();
			MapCell cell = entry.getValue();

			rect = cellRect(entry.getKey());
			Bitmap bitmap = cell.frameBitmap(paint);

			if (bitmap != null) {
				canvas.drawBitmap(bitmap, null, rect, paint);
			}

			if (cell.nextCell != null) {
				bitmap = cell.nextCell.frameBitmap(paint);
				if (bitmap != null) {
					canvas.drawBitmap(bitmap, null, rect, paint);
				}
			}
		}
	}

	/**
	 * Copies hero state under stateLock because HeroMoveTask writes it from its own thread. The
	 * offset is the step offset times the step, so with pieceSize 100, 4 minimum ids, moving right
	 * and step 2, the hero sits 50 px right of its cell.
	 */
	private void drawHero(Canvas canvas) {
		HeroPositionBean position;
		int stepIdx;
		float offsetX;
		float offsetY;
		stateLock.lock();
		try {
			position = heroPosition.copy();
			stepIdx = this.stepIndex;
			offsetX = this.stepOffsetX;
			offsetY = this.stepOffsetY;
		} finally {
			stateLock.unlock();
		}

		// This covers stepIndex -1 after a finished walk and stepIndex equal to the minimum id
		// count once the target is committed; both draw the hero unshifted.
		if (stepIdx < 0 || stepIdx >= imageResources.getMinIdLength()) {
			stepIdx = 0;
		}

		rect = cellRectOf(position.x, position.y);

		rect.offset(offsetX * stepIdx, offsetY * stepIdx);

		Bitmap heroBitmap = heroBitmap(position.direction, stepIdx);

		canvas.drawBitmap(heroBitmap, null, rect, null);
	}

	/**
	 * Must run before drawing or any hero method, since it loads the sprite sheet and takes the
	 * first map snapshot.
	 */
	public void setGameContext(GameContext gameContext) {
		this.gameContext = gameContext;

		imageResources = GameContext.getImageResourceManager();
		heroPosition.set(gameContext.getHeroPosition());

		resetCache(gameContext.getCurrentMap());
	}

	/**
	 * Cancels the pending walk step and interrupts the task. A blocked exchange then restarts with
	 * the new position, and a wait for a walk to end returns only if the map floor changed.
	 */
	public void reloadMap() {
		if (handler.hasMessages(MSG_WALK_MOVE)) {
			handler.removeMessages(MSG_WALK_MOVE);
		}

		heroPosition.set(gameContext.getHeroPosition());
		stepIndex = 0;

		if (heroMoveTask != null) {
			heroMoveTask.setPosition(heroPosition);
			heroMoveTask.wakeThread();
		}

		resetCache(gameContext.getCurrentMap());

		postInvalidate();
	}

	/**
	 * Unlike reloadMap, this keeps pending walk steps, does not interrupt the task and keeps the
	 * cell cache.
	 */
	public void refreshHero() {
		heroPosition.set(gameContext.getHeroPosition());
		stepIndex = 0;

		if (heroMoveTask != null) {
			heroMoveTask.setPosition(heroPosition);
		}

		postInvalidate();
	}

	public float getPieceSize() {
		return pieceSize;
	}

	/**
	 * For example, index 25 with 11 columns gives row 2, column 3.
	 */
	private RectF cellRect(int index) {
		int r = index / columns;
		int c = index % columns;

		return rowColRect(r, c);
	}

	/**
	 * x is the column and y is the row.
	 */
	public RectF cellRectOf(int x, int y) {
		return rowColRect(y, x);
	}

	public RectF rowColRect(int row, int column) {
		float x = column * pieceSize;
		float y = row * pieceSize;

		// The extra pixel makes adjacent tiles overlap by one pixel. The shared rect is returned,
		// so each caller must use it before the next call.
		rect.set(x, y, x + pieceSize + 1, y + pieceSize + 1);
		return rect;
	}

	/**
	 * Non-door elements cycle their frames on heroFrame, so 2 frames at heroFrame 5 show frame 1,
	 * while doors always show frame 0.
	 */
	public Bitmap elementBitmap(String element) {
		ImageInfoBean infoBean = imageResources.getImageInfo(element);
		int idx = 0;
		if (infoBean.getIdLength() > 0 && infoBean.type != ImageInfoBean.ImageType.door) {
			idx = heroFrame % infoBean.getIdLength();
		}

		return imageResources.getPiece(infoBean.getId(idx));
	}

	/**
	 * The hero sprite set is looked up by the direction's enum name.
	 */
	private Bitmap heroBitmap(Direction direction, int stepIndex) {
		String directionName = direction.name();
		ImageInfoBean infoBean = imageResources.getImageInfo(directionName);
		int idx = stepIndex % infoBean.getIdLength();

		return imageResources.getPiece(infoBean.getId(idx));
	}

	/**
	 * Exchanger.exchange blocks until the task reaches its own exchange, so the caller waits while
	 * a walk step is still playing. Before startHeroMove, the exchanger is null and nothing is
	 * sent.
	 */
	public void syncHeroPosition() {
		HeroPositionBean heroPos = gameContext.getHeroPosition();

		try {
			if (exchanger != null) {
				exchanger.exchange(heroPos.copy());
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public int getHeroMoveStepTime() {
		// Each walk takes the minimum id count plus one handler ticks of 40 ms; for example, 4 ids
		// give 200 ms.
		int imageFrame = imageResources.getMinIdLength() + 1;

		int step = 40;

		return imageFrame * step;
	}

	/**
	 * A fresh Exchanger pairs with the new task, and the first walk-animation message starts the
	 * 500 ms frame cycle.
	 */
	public void startHeroMove() {
		exchanger = new Exchanger<>();

		heroMoveTask = new HeroMoveTask(heroPosition);
		executor.execute(heroMoveTask);

		handler.sendEmptyMessage(MSG_WALK_ANIMATION);
	}

	public void stopHeroMove() {
		if (heroMoveTask != null) {
			heroMoveTask.stop();
			heroMoveTask = null;
		}
		handler.removeMessages(MSG_WALK_ANIMATION);
	}

	/**
	 * After shutdownNow, the executor rejects new tasks, so startHeroMove cannot be used on this
	 * view again.
	 */
	public void release() {
		stopHeroMove();
		executor.shutdownNow();
		handler.removeMessages(MSG_WALK_ANIMATION);
		handler.removeMessages(MSG_DOOR_ANIMATION);
		if (handler.hasMessages(MSG_WALK_MOVE)) {
			handler.removeMessages(MSG_WALK_MOVE);
		}
	}

	/**
	 * The soft reference lets the view be collected while messages are still queued; a cleared
	 * reference makes messages no-ops.
	 */
	private static class MapHandler extends Handler {

		private Reference<MapView> viewRef;

		MapHandler(MapView view) {
			super(Looper.getMainLooper());
			viewRef = new SoftReference<>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			MapView mapView = viewRef.get();
			if (mapView == null) {
				return;
			}

			switch (msg.what) {
				case MSG_WALK_ANIMATION:
					mapView.heroFrame++;
					sendEmptyMessageDelayed(MSG_WALK_ANIMATION, 500);
					break;

				// arg1 and arg2 carry the target x and y. With 4 minimum ids, steps 1 to 3
				// re-post, step 4 commits the target, and step 5 sets stepIndex to -1 and wakes
				// the waiting task.
				case MSG_WALK_MOVE:
					mapView.stepIndex++;

					int imageFrame = mapView.imageResources.getMinIdLength();
					if (mapView.stepIndex < imageFrame) {
						sendMessageDelayed(obtainMessage(MSG_WALK_MOVE, msg.arg1, msg.arg2), 40);
					} else if (mapView.stepIndex == imageFrame) {
						mapView.stateLock.lock();
						try {
							mapView.heroPosition.x = msg.arg1;
							mapView.heroPosition.y = msg.arg2;
						} finally {
							mapView.stateLock.unlock();
						}
						// This follow-up message has no arguments, so it only triggers the end
						// branch on the next tick.
						sendEmptyMessageDelayed(MSG_WALK_MOVE, 40);
					} else {
						mapView.moveLock.lock();
						try {
							mapView.stepIndex = -1;
							mapView.moveCondition.signalAll();
						} finally {
							mapView.moveLock.unlock();
						}
					}

					break;

				case MSG_DOOR_ANIMATION:
					mapView.doorTick++;
					sendEmptyMessageDelayed(MSG_DOOR_ANIMATION, 50);
					break;
			}

			// Every message redraws the view, which also advances door frames and walk offsets.
			mapView.invalidate();
		}
	}

	/**
	 * Loops on the exchanger. A position equal to the last target only turns the hero, and any
	 * other position starts a walk from the last target and blocks until the handler ends it, the
	 * task stops or the floor changes.
	 */
	private class HeroMoveTask implements Runnable {
		private HeroPositionBean position;
		private volatile boolean stopped;

		private volatile Thread thread;

		HeroMoveTask(HeroPositionBean position) {
			// The task keeps its own copy so it can track the last target independently of the
			// view's drawn position.
			this.position = position.copy();
			this.stopped = false;
		}

		void setPosition(HeroPositionBean position) {
			this.position.set(position);
		}

		void stop() {
			stopped = true;
			if (thread != null) {
				thread.interrupt();
			}
		}

		void wakeThread() {
			if (thread != null) {
				thread.interrupt();
			}
		}

		public void run() {
			// The thread is recorded so stop and wakeThread can interrupt the exchange or the
			// wait.
			thread = Thread.currentThread();
			while (true) {
				HeroPositionBean heroPosition;
				try {
					heroPosition = exchanger.exchange(null);
				} catch (InterruptedException e) {
					// An interrupt without stop comes from wakeThread, so the loop returns to the
					// exchange.
					if (stopped) {
						return;
					} else {
						// 状态的改变引起的
						continue;
					}
				}

				// HeroPositionBean.equals decides whether this is a move or only a turn.
				if (heroPosition.equals(this.position)) {
					if (heroPosition.direction != MapView.this.heroPosition.direction) {
						stateLock.lock();
						try {
							MapView.this.heroPosition.direction = heroPosition.direction;
						} finally {
							stateLock.unlock();
						}
						postInvalidate();
					}
				} else {
					stateLock.lock();
					try {
						stepIndex = 0;
						// The walk starts from the previous target facing the new direction, and
						// drawHero shifts it toward the new cell.
						MapView.this.heroPosition.set(this.position);
						MapView.this.heroPosition.direction = heroPosition.direction;

						// After the minimum id count of steps, the offsets add up to one full
						// cell.
						float dx = pieceSize / imageResources.getMinIdLength();
						switch (heroPosition.direction) {
							case up:
								stepOffsetX = 0.0f;
								stepOffsetY = -dx;
								break;
							case right:
								stepOffsetX = dx;
								stepOffsetY = 0.0f;
								break;
							case down:
								stepOffsetX = 0.0f;
								stepOffsetY = dx;
								break;
							case left:
								stepOffsetX = -dx;
								stepOffsetY = 0.0f;
								break;
						}
					} finally {
						stateLock.unlock();
					}

					postInvalidate();

					Message message = handler.obtainMessage(MSG_WALK_MOVE, heroPosition.x, heroPosition.y);

					handler.sendMessageDelayed(message, 40);

					// Records the target before waiting so the next exchange compares against it.
					position.set(heroPosition);

					moveLock.lock();
					try {
						MapBean map = gameContext.getCurrentMap();
						// The floor is snapshotted so a floor change during the wait releases the
						// task even though the walk never ended.
						int mapFloor = map.mapFloor;

						for (; ; ) {
							// Checked under moveLock before awaiting; the handler writes -1 under
							// the same lock, so a finish that happened earlier is not missed.
							if (MapView.this.stepIndex == -1) {
								break;
							}
							try {
								moveCondition.await();
							} catch (InterruptedException e) {
								// 状态的改变引起的
							}
							if (stopped) {
								return;
							}

							if (mapFloor != gameContext.getCurrentMap().mapFloor) {
								break;
							}
						}
					} finally {
						moveLock.unlock();
					}
				}
			}
		}
	}

	/**
	 * The observable is created lazily, and observers hear about every completed onDraw.
	 */
	public void addMapObserver(MapObserver observer) {
		if (observable == null) {
			observable = new MapObservable();
		}
		observable.addObserver(observer);
	}

	public void removeMapObserver(MapObserver observer) {
		if (observable != null) {
			observable.deleteObserver(observer);
		}
	}

	private class MapObservable extends Observable {
		@Override
		public void setChanged() {
			super.setChanged();
		}
	}

	public static interface MapObserver extends Observer {
	}

	private int columns = 11;
	private int rows = 11;
	private float pieceSize;

	private GameContext gameContext;
	private SpriteSheet imageResources;

	/**
	 * A scratch rect reused by every cell-rect method on the UI thread.
	 */
	private RectF rect;

	private Handler handler;

	/**
	 * Incremented every 500 ms while walking; it selects element animation frames.
	 */
	private int heroFrame;

	private Lock stateLock;
	private Lock moveLock;
	private Condition moveCondition;
	/**
	 * The drawn hero position, written by HeroMoveTask and the handler under stateLock.
	 */
	private HeroPositionBean heroPosition = new HeroPositionBean();
	private float stepOffsetX;
	private float stepOffsetY;
	/**
	 * Runs from 0 to the minimum id count during a walk, and is -1 once a walk has finished.
	 */
	private int stepIndex;

	private ExecutorService executor;
	private Exchanger<HeroPositionBean> exchanger;
	private HeroMoveTask heroMoveTask;

	private int doorTick = 0;

	@SuppressLint("UseSparseArrays")
	private Map<Integer, MapCell> cellMap = new ConcurrentHashMap<>();
	private String[] lastElements;
	private Paint paint = new Paint();

	private MapObservable observable;
}
