/*
 * Abstract overlay view that runs a sequence one step at a time over the current map and draws in
 * the map view's coordinate space. Subclasses supply onStep and drawContent. start and tick call
 * advanceStep, which counts steps and calls onStep, and the sign of the step counter doubles as
 * the pause flag. Geometry and bitmaps come from the MapView given by setMapView, which must be
 * set before start, stop or any drawing. MovePath holds grid points, and drawMovingSprite moves a
 * sprite along them.
 */
package com.melvomex.game.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.melvomex.game.bean.DialogueBean;
import com.melvomex.game.bean.MapBean;
import com.melvomex.game.image.GameContext;
import com.melvomex.game.scenario.ScenarioListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public abstract class MapLayer extends View {

    protected MapBean map;
    protected ScenarioListener scenarioCallback;
    /**
     * Steps run so far. A negative value means paused and keeps the count as its magnitude, so
     * negating it restores the count.
     */
    protected int step = 0;
    /**
     * Set when a step runs or when a dialogue is shown through the wrapped callback. It is cleared
     * only when advanceStep runs while paused.
     */
    protected boolean active = false;

    private MapView mapView;
    private int offsetX;
    private int offsetY;
    private RectF pieceRect = new RectF();

    private MapView.MapObserver mapObserver = new MapView.MapObserver() {
        @Override
        public void update(Observable observable, Object o) {
            invalidate();
        }
    };

    public MapLayer(Context context) {
        super(context);

        this.setFocusable(true);
        this.setClickable(true);

        map = GameContext.getInstance().getCurrentMap();
    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    public void setScenarioCallBack(ScenarioListener callback) {
        // Wraps the listener so that showing a dialogue marks the layer active first, while finish
        // passes straight through.
        this.scenarioCallback = new ScenarioListener() {
            @Override
            public void showDialogue(DialogueBean beans) {
                active = true;
                callback.showDialogue(beans);
            }

            @Override
            public void finish() {
                callback.finish();
            }
        };
    }

    public void tick() {
        //让游戏继续执行下去
        advanceStep();
    }

    public void start() {

        mapView.addMapObserver(mapObserver);

        // 使地图起效
        if (step < 0) {
            step = -step;
        }

        // 执行地图
        if (!active) {
            // Steps only when active is clear. For example, after a paused advanceStep cleared it,
            // step -3 becomes 3 above and this call runs step 4.
            advanceStep();
        }
    }

    public void stop() {
        mapView.removeMapObserver(mapObserver);
    }

    protected void advanceStep() {

        // 执行的同时将地图暂停
        if (step >= 0) {
            active = true;
            //先让step自加
            ++step;

            //进行这一步
            onStep();

        } else {
            active = false;
        }
    }

    // 负的step表示暂停
    public void togglePause() {
        // Has no effect while step is 0, so a layer cannot be paused before its first step.
        step = -step;
    }

    protected abstract void onStep();

    //使子类实现用于判断，是否阻挡屏幕的点击。
    //有些层在显示完毕前不需要阻止屏幕点击
    //比如部分效果。
    public boolean isBlocking() {
        return false;
    }

    protected void drawContent(Canvas canvas) {
        // 子类重写更改内容
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The offset is the map view's screen position minus this layer's. For example, a map at
        // (0,120) and a layer at (0,0) give (0,120), so content drawn in map coordinates lands on
        // the map.
        updateOffset();

        canvas.save();
        canvas.translate(offsetX, offsetY);

        //绘制内容
        drawContent(canvas);

        canvas.restore();
    }

    private void updateOffset() {
        int[] mapLocation = new int[2];
        mapView.getLocationOnScreen(mapLocation);
        int[] layerLocation = new int[2];
        getLocationOnScreen(layerLocation);

        offsetX = mapLocation[0] - layerLocation[0];
        offsetY = mapLocation[1] - layerLocation[1];
    }

    public float getMapViewPiece() {
        return mapView.getPieceSize();
    }

    public Bitmap loadBitmap(String image) {
        return mapView.elementBitmap(image);
    }

    protected void drawBitmap(Canvas canvas, int gridX, int gridY, String image,  Paint paint) {
        canvas.drawBitmap(mapView.elementBitmap(image), null, mapView.cellRectOf(gridX,gridY), paint);
    }

    protected void drawDrawable(Canvas canvas, int gridX, int gridY, Drawable image) {
        RectF r = mapView.cellRectOf(gridX,gridY);
        image.setBounds((int)r.left,(int)r.top,(int)r.right,(int)r.bottom);
        image.draw(canvas);
    }

    protected void fillBackground(Canvas canvas, Paint paint) {
        canvas.drawRect(0, 0, mapView.getWidth(), mapView.getHeight(), paint);
    }

    protected void drawMovingSprite(Canvas canvas, MovePath path) {
        Point p1 = path.points.get(path.segment);
        Point p2 = path.points.get(path.segment + 1);

        float percent = path.progress;

        //当前位置
        float pieceSize = getMapViewPiece();

        // Interpolates in grid units, then scales to pixels: from (2,3) to (4,3) at progress 0.5
        // gives (3,3) times pieceSize.
        float x = (p1.x + (p2.x - p1.x) * percent) * pieceSize;
        float y = (p1.y + (p2.y - p1.y) * percent) * pieceSize;
        pieceRect.set(x,y, x + pieceSize, y + pieceSize);
        canvas.drawBitmap(loadBitmap(path.imageName), null, pieceRect, null);
    }

    protected static class MovePath {

        public String imageName;
        public List<Point> points;

        public int segment = 0;
        public float progress;

        /**
         * Takes flat x,y pairs, so 1,1, 1,4 gives the points (1,1) and (1,4). The count must be
         * even.
         */
        public MovePath(String image, int... p) {
            this.imageName = image;
            this.points = new ArrayList<>();
            for (int i = 0; i < p.length; i += 2) {
                Point point = new Point(p[i], p[i + 1]);
                points.add(point);
            }
        }

        /**
         * Moves to the next segment and resets progress only if a point exists after segment+1.
         * With three points it advances once, from 0 to 1, then returns false.
         */
        public boolean advance() {
            if (segment + 2 < points.size()) {
                segment++;
                progress = 0;
                return true;
            }
            return false;
        }
    }
}
