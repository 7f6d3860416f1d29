/*
 * Draws a circular direction pad and turns touches inside it into repeated movement commands.
 * onSizeChanged sizes a square drawing area, and onTouch maps each touch to one of four
 * directions. Each new direction goes into the queue of a background MoveThread that lives from
 * attach to detach. That thread sends a queued direction to the listener, or repeats the held one,
 * once every stepTime milliseconds. onDraw reads the thread's current direction to pick which
 * drawable to show, so the UI thread and the worker share that direction through a volatile field.
 */
package com.melvomex.game.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvomex.game.bean.Direction;
import com.melvomex.magictower.R;

import java.util.EnumMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class GameControllerView extends View implements View.OnTouchListener {

    /**
     * Called from MoveThread.run on the worker thread, not on the thread that delivers touches.
     */
    private OnDirectionListener listener;

    private EnumMap<Direction, Drawable> directionDrawables;

    private Drawable normalDrawable;
    /**
     * Square area used both to draw the pad and as the centre for hit testing and direction
     * choice.
     */
    private Rect bounds = new Rect();

    /**
     * Half the pad side; touches at this distance from the centre or farther count as outside.
     */
    private int radius;

    public interface OnDirectionListener {
        void onDirection(Direction direction);
    }

    /**
     * 每隔此时间，发送一次不停止命令
     */
    private int stepTime = 280;

    /**
     * Replaced on every attach and set to null on detach, so calls made outside that window see
     * null.
     */
    private MoveThread moveThread;

    public GameControllerView(Context context) {
        this(context, null);
    }

    public GameControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);
        loadDrawables(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GameControllerView(Context context, AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOnTouchListener(this);
        loadDrawables(context);
    }

    public void setListener(OnDirectionListener listener) {
        this.listener = listener;
    }

    public void setStepTime(int stepTime) {
        this.stepTime = stepTime;
    }

    /**
     * 重置移动状态
     */
    public void stopMoving() {
        // Before attach, or after detach, there is no thread and this does nothing.
        if (moveThread != null) {
            moveThread.resetState();
        }
    }

    private void loadDrawables(Context context) {
        Resources resources = context.getResources();

        // Drawn whenever no direction is held.
        normalDrawable = resources.getDrawable(R.drawable.direction_normal);

        directionDrawables = new EnumMap<>(Direction.class);
        directionDrawables.put(Direction.down, resources.getDrawable(R.drawable.direction_down));
        directionDrawables.put(Direction.left, resources.getDrawable(R.drawable.direction_left));
        directionDrawables.put(Direction.right, resources.getDrawable(R.drawable.direction_right));
        directionDrawables.put(Direction.up, resources.getDrawable(R.drawable.direction_up));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero dimension returns early and keeps the previous bounds and radius.
        if (w == 0 || h == 0) {
            return;
        }

        // Uses 80% of the shorter side, centred; for example w=500, h=300 gives usefulSize 240,
        // radius 120, left 130 and top 30.
        int usefulSize = (int) (Math.min(w, h) * 0.8);
        radius = usefulSize / 2;

        int left = (w - usefulSize) / 2;
        int top = (h - usefulSize) / 2;

        bounds.set(left, top, left + usefulSize, top + usefulSize);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result;
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Distance from the pad centre, truncated to an int before the radius comparison.
        int distance = (int) (Math.hypot(x - bounds.centerX(), y - bounds.centerY()));

        // Touches inside the circle are consumed and trigger a redraw.
        if (distance < radius) {
            result = true;
            Direction direction;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // currentDirection only changes if the queue accepts the command (see
                    // enqueue).
                    direction = directionAt(x, y);
                    moveThread.enqueue(direction);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Only the held direction is cleared; commands already queued are still sent
                    // on later steps.
                    moveThread.clearDirection();
                    break;

                // A move changes direction only while one is held, so moves after ACTION_UP or a
                // clear do nothing. A new command is queued only when the finger crosses into
                // another sector.
                case MotionEvent.ACTION_MOVE:
                    direction = moveThread.getDirection();
                    if (direction != null) {
                        Direction newDirection = directionAt(x, y);
                        if (newDirection != direction) {
                            moveThread.enqueue(newDirection);
                        }
                    }

                default:
                    break;
            }
            invalidate();
        } else {
            result = false;
            // Sliding out of the circle releases the held direction and returns false so the event
            // is not consumed.
            if (moveThread.getDirection() != null) {
                moveThread.clearDirection();
                invalidate();
            }
        }

        return result;
    }

    /**
     * Whichever axis has the larger offset wins. Ties go vertical, and screen y grows downward.
     * For example, dx=10 and dy=-10 give up, dx=-20 and dy=5 give left, and the exact centre gives
     * down.
     */
    private Direction directionAt(int x, int y) {
        int dx = x - bounds.centerX();
        int dy = y - bounds.centerY();

        int ax = Math.abs(dx);
        int ay = Math.abs(dy);

        if (dx >= 0) {
            if (ax > ay) {
                return Direction.right;
            }
        } else {
            if (ax > ay) {
                return Direction.left;
            }
        }
        return dy < 0 ? Direction.up : Direction.down;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = normalDrawable;
        // Shows the arrow drawable for the held direction; with no thread or no direction the
        // normal one is used.
        if (moveThread != null && moveThread.getDirection() != null) {
            drawable = directionDrawables.get(moveThread.getDirection());
        }

        if (drawable != null) {
            drawable.setBounds(bounds);
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // A fresh thread and queue are made on every attach.
        moveThread = new MoveThread();
        moveThread.start();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The thread is stopped and dropped so a later attach starts a new one.
        if (moveThread != null && moveThread.isAlive()) {
            moveThread.terminate();
            moveThread = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * 走步的线程
     */
    private class MoveThread extends Thread {
        /**
         * 程序结束控制信号
         */
        private volatile boolean stopped = false;

        /**
         * 当前方向，因为可以终止当前方向移动，所以需要备份
         */
        private volatile Direction currentDirection;

        /**
         * 短时间内，可能会发生多次移动命令（取决于发送移动命令的时间间隔）
         * 例如移动从UP切换到RIGHT，那么UP，RIGHT两个命令没有机会处理而被抛弃，这是不合理的
         */
        private BlockingQueue<Direction> queue = new ArrayBlockingQueue<>(3);

        MoveThread() {
            super("Move Thread");
        }

        /**
         * 如果队列已满，那么interrupt
         */
        private void enqueue(Direction d) {
            // offer never blocks. With 3 commands already pending, the new one is dropped and not
            // recorded; the interrupt cuts the worker's sleep short so it drains the queue sooner.
            if (queue.offer(d)) {
                currentDirection = d;
            } else {
                interrupt();
            }
        }

        private void clearDirection() {
            this.currentDirection = null;
        }

        private Direction getDirection() {
            return currentDirection;
        }

        @Override
        public void run() {
            while (true) {
                Direction direction = null;
                try {
                    // A zero timeout returns at once with the head of the queue or null, so at
                    // most one queued command is handled per step.
                    direction = queue.poll(0L, TimeUnit.MICROSECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Checked after the poll so that terminate, whose interrupt ends the sleep, stops
                // the loop on the next pass.
                if (stopped) {
                    break;
                }

                // With nothing queued, the held direction is repeated each step, which keeps the
                // hero walking while the finger stays down.
                if (direction == null) {
                    direction = currentDirection;
                }
                if (direction != null) {
                    // setListener must have been called before any direction is produced, because
                    // there is no null check here.
                    listener.onDirection(direction);
                }

                try {
                    // An interrupt ends the sleep early and the loop carries on at once.
                    sleep(stepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        void resetState() {
            // Clears both the held direction and any pending commands, so nothing more is sent
            // until a new touch.
            clearDirection();
            queue.clear();
        }

        void terminate() {
            resetState();
            // stopped is set before the interrupt so the woken thread sees it when it checks the
            // flag.
            stopped = true;
            interrupt();
        }
    }

}
