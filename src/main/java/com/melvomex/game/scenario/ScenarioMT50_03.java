/*
 * Plays a scripted scene as a numbered sequence of steps: onStep starts the work of the current
 * step, and drawContent draws that step's frame. The scene shows the red devil king and his
 * guards, applies a lost fight to the hero's stats and maps, and fades to black. It then moves to
 * floor 2, where the thief speaks, animates the thief walking away and fades him out before
 * calling finish. Fade and walk steps advance themselves when their animator ends, step 3 advances
 * after a 300 ms delay, and dialogue steps only show the dialogue. A single Paint's alpha, set
 * through the animated "alpha" property, drives every fade.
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
import com.melvomex.game.bean.Direction;
import com.melvomex.game.bean.GameMain;
import com.melvomex.game.bean.HeroPositionBean;
import com.melvomex.game.bean.MapBean;
import com.melvomex.game.image.GameContext;
import com.melvomex.game.data.AssetPaths;
import com.melvomex.game.data.MapPool;
import com.melvomex.game.widget.MapLayer;
import com.melvomex.magictower.R;

public class ScenarioMT50_03 extends MapLayer {

    private MovePath thiefPath;

    /**
     * Black fill paint shared by the fades: its alpha sets both the opacity of the black overlay
     * and the opacity of the fading sprites.
     */
    private Paint paint;

    public ScenarioMT50_03(Context context) {
        super(context);
        this.paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff000000);
    }

    @Override
    public boolean isBlocking() {
        return true;
    }

    @Override
    protected void onStep() {
        switch (step) {
            case 1:
                showDevilKing();
                break;
            case 2:
                showDialogue();
                break;
            case 3:
                finishBattle(); // 恶魔王，然后4
                break;
            case 4:
                fadeInThief();
                break;
            case 5:
                introduceThief();
                break;
            case 6:
                fadeOutThief(); // 然后7
                break;
            case 7:
                showThiefDialogue();
                break;
            case 8:
                startEscape();
                break;
            case 9:
                fadeOutFinal();
                break;
            case 10:
                scenarioCallback.finish();
                break;
        }
    }

    /**
     * Shared by every animator this scene starts; it can tell which step it serves only from the
     * current step value.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Detaching first means this animator can no longer call back here, so one animation
            // moves the step at most once.
            animator.removeAllListeners();
            advanceStep();
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // Step 8's animator repeats forever and stops only through cancel, so at that step a
            // cancel counts as a normal finish and moves on to step 9. At other steps a cancel
            // only detaches the listener.
            if (step == 8) {
                onAnimationEnd(animator);
            } else {
                animator.removeAllListeners();
            }
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            // Step 8 repeats until the thief has walked the whole path
            if (step == 8) {
                // Each 200 ms cycle covers one segment; when advance reports that no segment is
                // left, cancel ends the walk.
                if (!thiefPath.advance()) {
                    animator.cancel();
                }
            }
        }
    };

    private void showDevilKing() {
        SoundPlayer.playEffect(SoundPlayer.SoundEffect.scenario_1_start);

        // Animates the paint's alpha from 0 to 255 over 1000 ms while step 1 draws the devil king
        // area with that paint, so the group fades in.
        animateAlpha("alpha", 0, 255);
    }

    private void showDialogue() {
        DialogueBean bean = new DialogueBean("red_devil_king",
                "歡迎來到魔塔，你是第一百位挑戰者。你若能打敗我所有的手下，我就與你一對一的決鬥。現在你必須接受我的安排。",
                "hero", "什麼?");
        scenarioCallback.showDialogue(bean);
    }

    private void finishBattle() {
        applyBattleResults();

        SoundPlayer.playEffect(SoundPlayer.SoundEffect.scenario_1_beat);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                advanceStep();
            }
        }, 300);
    }

    private void applyBattleResults() {
        GameContext gameContext = GameContext.getInstance();
        GameMain gameMain = gameContext.getGameMain();

        // Fixed losses from the lost fight: 600 health, 90 attack and 90 defense, with no lower
        // bound applied here.
        gameMain.hp -= 600;

        gameMain.damage -= 90;
        gameMain.defense -= 90;

        MapBean currentMap = gameContext.getCurrentMap();
        // Cells are addressed as x + y * mapWidth; this removes the scenario from the cell at
        // column 4, row 8 of the current map.
        currentMap.mapData[4 + 8 * currentMap.mapWidth].scenario = null;

        // Floor 2 is read from its asset file, two cells in row 6 lose their elements, and the
        // edited map is stored with MapPool.saveMap after the autosave.
        MapBean targetMap = AssetPaths.readMap(AssetPaths.getMapPath(2));
        targetMap.mapData[1 + 6 * currentMap.mapWidth].element = null;
        targetMap.mapData[2 + 6 * currentMap.mapWidth].element = null;

        gameContext.autoSave();

        MapPool.saveMap(targetMap);
    }

    private void fadeInThief() {
        animateAlpha("alpha", 0, 255);
    }

    private void introduceThief() {
        HeroPositionBean bean = new HeroPositionBean();
        bean.x = 2;
        bean.y = 7;
        bean.direction = Direction.up;
        // Moves the hero to floor 2 at (2, 7), facing up, while the screen is fully black from
        // step 4, then starts the thief's dialogue.
        GameContext.getInstance().jumpFloorWidthPositionChange(2, bean);

        DialogueBean dialogueBean = new DialogueBean("thief",
                "。。。。。", "thief", "。。。。喂", "thief", "。。。。喂，醒醒");
        scenarioCallback.showDialogue(dialogueBean);
    }

    private void fadeOutThief() {
        // Step 6 draws the wall and the thief under the black fill, so lowering the alpha from 255
        // to 0 uncovers them.
        animateAlpha("alpha", 255, 0);
    }

    private void showThiefDialogue() {
        DialogueBean bean = new DialogueBean("thief",
                "你清醒了嗎？ 你到監獄時還處於昏迷中，魔法警衛把你扔到我這個房間，但你很幸運，我剛完成逃跑的暗道，我們一起越獄吧。", "thief",
                "你的劍和盾被警衛拿走了，你必須先找到武器，我知道鐵劍在5樓，鐵盾在9樓，你最好先取到它們。我現在有事要做沒法幫你，再見。");
        scenarioCallback.showDialogue(bean);
    }

    private void startEscape() {
        // The alpha is 0 after step 6; restoring it to 255 makes the thief opaque when step 9
        // begins fading him with this paint.
        paint.setAlpha(255);
        // Coordinates are x, y pairs: the thief walks from (2, 6) through (1, 6) and then down
        // column 0 to (0, 9), where step 9 draws him.
        thiefPath = new MovePath("thief", 2, 6, 1, 6, 0, 6, 0, 7, 0, 8, 0, 9);

        // One 200 ms linear pass per segment, repeated without limit (-1); each pass's progress
        // from 0 to 1 reaches the path through setStepPosition.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "stepPosition", 0, 1);
        animator.setDuration(200L);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(animatorListener);
        animator.setRepeatCount(-1);
        animator.start();
    }

    /**
     * ObjectAnimator finds this setter through the "stepPosition" property name, so renaming it
     * breaks the walk.
     */
    public void setStepPosition(float progress) {
        thiefPath.progress = progress;
        invalidate();
    }

    private void fadeOutFinal() {
        animateAlpha("alpha", 255, 0);
    }

    private void animateAlpha(String property, int beginValue, int endValue) {
        animateProperty(property, beginValue, endValue, 1000);
    }

    private void animateProperty(String property, int beginValue, int endValue, int duration) {
        Animator animator = ObjectAnimator.ofInt(this, property, beginValue, endValue);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(animatorListener);
        animator.start();
    }

    /**
     * Target of the "alpha" property animations; each value is applied to the shared paint and
     * triggers a redraw.
     */
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidate();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        switch (step) {
            case 1:
                drawRedDevilKingArea(canvas, paint);
                break;
            case 2:
                drawRedDevilKingArea(canvas, null);
                break;
            case 3:
                drawRedDevilKingArea(canvas, null);
                drawAttackIcon(canvas);
                break;
            case 4:
                drawRedDevilKingArea(canvas, null);
                drawAttackIcon(canvas);
                // Drawn after the scene, so the black fill, with its alpha rising from 0, covers
                // the scene.
                fillBackground(canvas, paint);
                break;
            case 5:
                fillBackground(canvas, paint);
                break;
            case 6:
                drawWall(canvas);
                drawThief(canvas, 2, 6, null);
                fillBackground(canvas, paint);
                break;
            case 7:
                drawWall(canvas);
                drawThief(canvas, 2, 6, null);
                break;
            case 8:
                // thiefPath is null until startEscape runs.
                if (thiefPath != null) drawMovingSprite(canvas, thiefPath);
                break;
            case 9:
                // Final point of the walk, drawn with the paint whose alpha step 9 lowers to 0.
                drawThief(canvas, 0, 9, paint);
                break;
        }
    }

    private void drawRedDevilKingArea(Canvas canvas, Paint paint) {
        drawBitmap(canvas, 4, 6, "red_devil_king", paint);
        drawBitmap(canvas, 4, 7, "white_warrior", paint);
        drawBitmap(canvas, 3, 8, "white_warrior", paint);
        drawBitmap(canvas, 5, 8, "white_warrior", paint);
        drawBitmap(canvas, 4, 9, "white_warrior", paint);
    }

    private void drawWall(Canvas canvas) {
        drawBitmap(canvas, 1, 6, "wall", null);
    }

    private void drawThief(Canvas canvas, int x, int y, Paint paint) {
        drawBitmap(canvas, x, y, "thief", paint);
    }

    private void drawAttackIcon(Canvas canvas) {
        drawDrawable(canvas, 4, 8,
                getResources().getDrawable(R.drawable.attack));
    }
}
