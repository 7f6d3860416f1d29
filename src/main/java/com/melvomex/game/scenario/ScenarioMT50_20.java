/*
 * Plays a short scene in three steps. Eight bats on the cells around the centre converge inward,
 * the dark ghost devil king takes the centre cell and speaks, and the scenario then finishes.
 * onStep dispatches on the inherited step counter, and drawContent reads that counter plus the
 * animated scale.
 */
package com.melvomex.game.scenario;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.melvomex.game.bean.DialogueBean;
import com.melvomex.game.image.GameContext;
import com.melvomex.game.widget.MapLayer;

public class ScenarioMT50_20 extends MapLayer {

    /**
     * Spread factor for the bats: 1 puts each bat on its neighbouring cell, and 0 stacks all of
     * them on the centre.
     */
    private float scale = 1;
    private RectF bounds = new RectF();

    public ScenarioMT50_20(Context context) {
        super(context);
    }

    @Override
    protected void onStep() {
        switch (step) {
            case 1:
                gatherBats();
                break;
            case 2:
                showVictoryDialogue();
                break;
            case 3:
                finishAfterDelay();
                break;
            default:
                break;
        }
    }

    /**
     * Step 1: empties cells 48–50, 59, 61 and 70–72, which with a row stride of 11 form the ring
     * around index 60, then animates the bats. Only onAnimationEnd moves the scene on to step 2.
     */
    private void gatherBats() {
        //初始化场景
        map.mapData[48].element = "";
        map.mapData[49].element = "";
        map.mapData[50].element = "";
        map.mapData[59].element = "";
        map.mapData[61].element = "";
        map.mapData[70].element = "";
        map.mapData[71].element = "";
        map.mapData[72].element = "";

        // ObjectAnimator drives the batPosition property through setBatPosition, taking scale from
        // 1 to 0 over one second at constant speed.
        Animator animator = ObjectAnimator.ofFloat(this, "batPosition", 1, 0);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                advanceStep();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });
        animator.start();
    }

    public void setBatPosition(float scale) {
        this.scale = scale;
        invalidate();
    }

    /**
     * Step 2: puts the king into cell 60 and clears the scenario on cell 82 before autosaving, so
     * the save already holds the scene's outcome.
     */
    private void showVictoryDialogue() {
        map.mapData[60].element = "dark_ghost_devil_king";
        map.mapData[82].scenario = null;
        GameContext.getInstance().autoSave();

        DialogueBean dialogueBean = new DialogueBean("dark_ghost_devil_king",
                "很好，你打敗了骷髏族，但別想像藐視骷髏人那樣藐視我。我對於你就像是神一樣，是不可戰勝的。呵呵，來吧！");

        scenarioCallback.showDialogue(dialogueBean);
    }

    private void finishAfterDelay() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                scenarioCallback.finish();
            }
        }, 10);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (step == 1) {
            float viewPiece = getMapViewPiece();
            float diagonal = (float) (viewPiece * Math.sqrt(2));

            final float centerX = viewPiece * 5.5f;
            final float centerY = viewPiece * 5.5f;
            float halfPiece = viewPiece / 2;
            Bitmap bitmap = loadBitmap("big_bat");
            for (int i = 0; i < 8; i++) {
                // Bat i sits at i × 45°, so even i are the orthogonal neighbours at a radius of
                // one cell and odd i are the diagonals at √2 cells.
                double radian = Math.PI / 4 * i;
                float radius;
                if (i % 2 == 0) {
                    radius = viewPiece;
                } else {
                    radius = diagonal;
                }

                // For i = 1 at scale 1, cos 45° × √2 × p = p, so left = 5.5p + p − 0.5p = 6p, the
                // left edge of column 6. At scale 0 every bat's box is cell (5,5).
                float left = (float) (centerX + Math.cos(radian) * radius * scale - halfPiece);
                float top = (float) (centerY + Math.sin(radian) * radius * scale - halfPiece);
                bounds.set(left, top, left + viewPiece, top + viewPiece);
                canvas.drawBitmap(bitmap, null, bounds, null);
            }
        } else if (step == 2) {
            //绘制魔神王
            drawBitmap(canvas, 5, 5, "dark_ghost_devil_king", null);
        }
    }
}
