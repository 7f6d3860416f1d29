/*
 * Scripts a ten-step cutscene. The gold guard flees two cells up, and the red devil king fades in
 * and scolds him. Four white warriors fade in around the guard, a beat plays with an attack icon,
 * then the guard and warriors fade out. The king taunts the player and fades out. onStep starts
 * each stage, and drawContent picks the sprites and paint from the same step counter. One Paint
 * and one listener are shared by all the animations.
 */
package com.melvomex.game.scenario;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.melvomex.game.activity.SoundPlayer;
import com.melvomex.game.bean.DialogueBean;
import com.melvomex.game.bean.MapBean;
import com.melvomex.game.image.GameContext;
import com.melvomex.game.widget.MapLayer;
import com.melvomex.magictower.R;

public class ScenarioMT50_42 extends MapLayer {
    /**
     * Shared by whichever sprites are fading in the current step; setAlpha changes its alpha
     * during each fade.
     */
    private Paint paint = new Paint();
    private MapLayer.MovePath stepSprite;

    public ScenarioMT50_42(Context context) {
        super(context);
    }

    @Override
    protected void onStep() {
        switch (step) {
            case 1:
                startGuardEscape();
                break;
            case 2:
                startStepAnimation();
                break;
            case 3:
                fadeIn();
                break;
            case 4:
                showEscapeDialogue();
                break;
            case 5:
                fadeInAgain();
                break;
            case 6:
                markBeatAndContinue();
                break;
            case 7:
                fadeOut();
                break;
            case 8:
                showDevilKingTaunt();
                break;
            case 9:
                fadeOutAgain();
                break;
            case 10:
                scenarioCallback.finish();
                break;
            default:
                break;
        }
    }

    private void startGuardEscape() {
        clearMapAfterEscape();
        DialogueBean dialogueBean = new DialogueBean("gold_guard",
                "啊！又是你！！(轉身逃跑)");
        scenarioCallback.showDialogue(dialogueBean);
    }

    /**
     * Cell indices 103 and 104 are fixed to this map layout; the autosave runs after both edits so
     * the save holds both of them.
     */
    private void clearMapAfterEscape() {
        GameContext gameContext = GameContext.getInstance();
        MapBean currentMap = gameContext.getCurrentMap();
        currentMap.mapData[103].scenario = null;
        currentMap.mapData[104].element = null;
        gameContext.autoSave();
    }

    private void startStepAnimation() {
        // Waypoints (5,9), (5,8), (5,7) make two one-cell segments up the column, ending where
        // drawGoldGuard later draws the guard standing still.
        stepSprite = new MapLayer.MovePath("gold_guard", 5, 9, 5, 8, 5, 7);
        ObjectAnimator animStep = ObjectAnimator.ofFloat(this, "stepPosition", 0, 1);
        animStep.setDuration(200);
        animStep.setInterpolator(new LinearInterpolator());
        animStep.addListener(animListener);
        // -1 is ValueAnimator.INFINITE: progress loops from 0 to 1 every 200 ms, one segment per
        // loop, until onAnimationRepeat cancels the animator.
        animStep.setRepeatCount(-1);
        animStep.start();
    }

    /**
     * This one listener serves the walk and every fade. Branches keyed on step == 2 only affect
     * the walk. Fades reach advanceStep only through onAnimationEnd.
     */
    private Animator.AnimatorListener animListener = new Animator.AnimatorListener() {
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
            // Cancelling is how the walk ends, so at step 2 it is routed to onAnimationEnd to
            // advance to step 3. A cancelled fade only detaches the listener and does not advance.
            if (step == 2) {
                onAnimationEnd(animation);
            } else {
                animation.removeAllListeners();
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            if (step == 2) {
                // Each onAnimationRepeat callback during the walk moves the sprite one segment.
                // Once advance() returns false, cancel() is called on the animator.
                if (!stepSprite.advance()) {
                    animation.cancel();
                }
            }
        }
    };

    /**
     * Called by the animator for the stepPosition property; sets how far the sprite has moved
     * along its current segment.
     */
    public void setStepPosition(float stepPosition) {
        stepSprite.progress = stepPosition;
        invalidate();
    }

    /**
     * Step 3: alpha starts at 0, so the king, who is drawn with paint only in steps 3 and 9,
     * appears from nothing.
     */
    private void fadeIn() {
        paint.setAlpha(0);
        animateValues("alpha", 0, 255);
    }

    private void showEscapeDialogue() {
        DialogueBean dialogueBean = new DialogueBean("red_devil_king",
                "你敢臨陣脫逃！", "gold_guard", "大王，饒了我吧，再給我一次機會啊...");
        scenarioCallback.showDialogue(dialogueBean);
    }

    /**
     * Step 5: the reset to 0 is needed because step 3 left alpha at 255; this time the paint fades
     * in the white warriors.
     */
    private void fadeInAgain() {
        paint.setAlpha(0);
        animateValues("alpha", 0, 255);
    }

    /**
     * Step 6 has no animator, so the step advances from a delayed post. Meanwhile the attack icon
     * and the opaque warriors are drawn.
     */
    private void markBeatAndContinue() {
        SoundPlayer.playEffect(SoundPlayer.SoundEffect.scenario_1_beat);
        // after 300ms advance step
        postDelayed(new Runnable() {
            @Override
            public void run() {
                advanceStep();
            }
        }, 300);
    }

    /**
     * Step 7: fades out the guard and the warriors together, since both are drawn with paint in
     * this step.
     */
    private void fadeOut() {
        paint.setAlpha(255);
        animateValues("alpha", 255, 0);
    }

    private void showDevilKingTaunt() {
        DialogueBean dialogueBean = new DialogueBean("red_devil_king",
                "雖然我剛纔態度異常，但別擔心在決鬥時，我會像剛纔這個無用的傢伙一樣讓手下一擁而上。我期待着與你決鬥。");
        scenarioCallback.showDialogue(dialogueBean);
    }

    /**
     * Step 9: starts from full opacity and fades the king, who uses paint again at this step.
     */
    private void fadeOutAgain() {
        paint.setAlpha(255);
        animateValues("alpha", 255, 0);
    }

    /**
     * ObjectAnimator.ofInt with the property alpha calls this int setter on each frame.
     */
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidate();
    }

    private void animateValues(String property, int... values) {
        animateValuesWithDuration(property, 1000, values);
    }

    private void animateValuesWithDuration(String property, int duration, int... values) {
        Animator animator = ObjectAnimator.ofInt(this, property, values);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(animListener);
        animator.start();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // draw gold guard
        drawGoldGuard(canvas);

        // draw devil king
        drawDevilKing(canvas);

        // draw white warriors
        drawWhiteWarriors(canvas);

        // draw attack icon
        if (step == 6) {
            drawAttackIcon(canvas);
        }
    }

    private void drawDevilKing(Canvas canvas) {
        if (step >= 3) {
            // Paint is used only at step 3 (fade in) and step 9 (fade out); in steps 4–8 the king
            // is drawn opaque.
            Paint devilKingPaint = (step == 3) || (step == 9) ? paint : null;
            drawBitmap(canvas, 5, 5, "red_devil_king", devilKingPaint);
        }
    }

    private void drawGoldGuard(Canvas canvas) {
        // Before the walk the guard stands at (5,9); from step 8 on he is not drawn.
        if (step < 2) {
            drawBitmap(canvas, 5, 9, "gold_guard", null);
        } else if (step == 2) {
            // Draw moving guard using the animation
            drawMovingSprite(canvas, stepSprite);
        } else if (step < 7) {
            // After moving to final position
            drawBitmap(canvas, 5, 7, "gold_guard", null);
        } else if (step == 7) {
            // Fade out
            drawBitmap(canvas, 5, 7, "gold_guard", paint);
        }
    }

    private void drawWhiteWarriors(Canvas canvas) {
        if (step >= 5 && step <= 7) {
            // Opaque in step 6; in step 5 the paint fades them in, and in step 7 it fades them
            // out.
            Paint whiteWarriorPaint = step == 6 ? null : paint;
            // draw four white warriors in cardinal directions
            drawBitmap(canvas, 5, 6, "white_warrior", whiteWarriorPaint);
            drawBitmap(canvas, 4, 7, "white_warrior", whiteWarriorPaint);
            drawBitmap(canvas, 6, 7, "white_warrior", whiteWarriorPaint);
            drawBitmap(canvas, 5, 8, "white_warrior", whiteWarriorPaint);
        }
    }

    private void drawAttackIcon(Canvas canvas) {
        // Attack icon at the gold guard's position
        drawDrawable(canvas, 5, 7, getResources().getDrawable(R.drawable.attack));
    }
}
