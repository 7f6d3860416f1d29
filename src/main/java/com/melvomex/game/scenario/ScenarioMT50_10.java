/*
 * Plays an ambush scene in three steps. Step 1 clears walls, prepares the monsters' routes and
 * shows the captain's dialogue. Step 2 opens doors and walks the monsters in one at a time, and
 * step 3 ends the scene one second later. A single repeating animator drives the walk, and
 * stepIndex picks which route receives its progress. When the last route is done, the monsters,
 * iron doors and a later thief encounter are written into the map, the game autosaves, and
 * cancelling the animator leads to step 3.
 */
package com.melvomex.game.scenario;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.melvomex.game.bean.DialogueBean;
import com.melvomex.game.image.GameContext;
import com.melvomex.game.widget.MapLayer;

import java.util.ArrayList;
import java.util.List;

public class ScenarioMT50_10 extends MapLayer {

    private List<MovePath> stepList;
    /**
     * Index into stepList of the route that is currently moving; only that route receives progress
     * in setStepPosition.
     */
    private int stepIndex = 0;

    public ScenarioMT50_10(Context context) {
        super(context);
    }

    @Override
    protected void onStep() {
        switch (step) {
            case 1:
                startAmbush();
                break;
            case 2:
                startStepAnimation();
                break;
            case 3:
                exitScenario();
                break;
        }
    }

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            animator.removeAllListeners();
            advanceStep();
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // Ends the animation the same way as onAnimationEnd, so the scene always moves to step 3.
            onAnimationEnd(animator);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            // Moves the monsters one after another; after the last one the map is updated
            MovePath currentPath = stepList.get(stepIndex);
            if (!currentPath.advance()) {
                // A finished route hands over to the next one in list order. After the last route,
                // the map is updated once, and cancel reaches step 3 through onAnimationCancel.
                if (stepIndex + 1 < stepList.size()) {
                    stepIndex++;
                } else {
                    placeIronDoors();
                    spawnSkeletons();

                    animator.cancel();
                }
            }
            // Redraws on every cycle, including the cycle that switches routes.
            invalidate();
        }
    };

    private void startAmbush() {
        stepList = createSkeletonSteps();
        stepIndex = 0;

        clearWalls();

        DialogueBean bean = new DialogueBean("skeleton_captain",
                "哈哈哈，你是如此的幸運能安全到達這裏，但現在好運離你而去了，你中埋伏了，弟兄們給我上。");
        scenarioCallback.showDialogue(bean);
    }

    /**
     * Routes are flat x, y pairs; the captain goes from (5, 3) straight up to (5, 0).
     */
    private int[] captainPath = new int[]{5, 3, 5, 2, 5, 1, 5, 0};

    private int[] soldierPath1 = new int[]{1, 3, 2, 3, 3, 3, 4, 3, 4, 4, 4, 5, 5, 5};
    private int[] skeletonPath1 = new int[]{0, 2, 0, 3, 1, 3, 2, 3, 3, 3, 4, 3, 4, 4, 4, 5};
    private int[] skeletonPath2 = new int[]{1, 2, 1, 3, 2, 3, 3, 3, 4, 3, 4, 4};
    private int[] skeletonPath3 = new int[]{2, 2, 2, 3, 3, 3, 4, 3};

    private int[] soldierPath2 = new int[]{9, 3, 8, 3, 7, 3, 6, 3, 5, 3};
    private int[] skeletonPath4 = new int[]{10, 2, 10, 3, 9, 3, 8, 3, 7, 3, 6, 3, 6, 4, 6, 5};
    private int[] skeletonPath5 = new int[]{9, 2, 9, 3, 8, 3, 7, 3, 6, 3, 6, 4};
    private int[] skeletonPath6 = new int[]{8, 2, 8, 3, 7, 3, 6, 3};

    /**
     * List order is walking order. The captain must stay first, because spawnSkeletons removes
     * index 0 and places him separately.
     */
    private List<MovePath> createSkeletonSteps() {
        List<MovePath> stepList = new ArrayList<MovePath>();

        stepList.add(new MovePath("skeleton_captain", captainPath));

        stepList.add(new MovePath("skeleton_soldier", soldierPath1));
        stepList.add(new MovePath("skeleton", skeletonPath1));
        stepList.add(new MovePath("skeleton", skeletonPath2));
        stepList.add(new MovePath("skeleton", skeletonPath3));

        stepList.add(new MovePath("skeleton_soldier", soldierPath2));
        stepList.add(new MovePath("skeleton", skeletonPath4));
        stepList.add(new MovePath("skeleton", skeletonPath5));
        stepList.add(new MovePath("skeleton", skeletonPath6));

        return stepList;
    }

    private void startStepAnimation() {
        // Cells are addressed as row * 12 + column, so 3 * 12 + 4 is column 4 of row 3.
        // placeIronDoors later closes the first two of these cells again.
        clearDoors();

        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "stepPosition", 0, 1);
        animator.setDuration(200L);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(animatorListener);
        animator.setRepeatCount(-1);
        animator.start();
    }

    private void exitScenario() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                scenarioCallback.finish();
            }
        }, 1000);
    }

    /**
     * Found by name through the animator's "stepPosition" property; it writes progress only into
     * the route at stepIndex.
     */
    public void setStepPosition(float progress) {
        stepList.get(stepIndex).progress = progress;
        invalidate();
    }


    private void clearDoors() {
        map.mapData[3 * 12].element = "";
        map.mapData[3 * 12 + 4].element = "";

        map.mapData[4 * 12 + 11].element = "";
        map.mapData[5 * 12 + 1].element = "";
    }

    private void clearWalls() {
        int[] positions = new int[]{22, 23, 24, 30, 31, 32, 34, 38, 42};

        for (int position : positions) {
            map.mapData[position].element = "";
        }
    }

    private void placeIronDoors() {
        map.mapData[3 * 12].element = "iron_door";
        map.mapData[3 * 12 + 4].element = "iron_door";

        // Besides closing the two cells opened earlier, this also shuts row 2 column 3 and row 5
        // column 11.
        map.mapData[2 * 12 + 3].element = "iron_door";
        map.mapData[5 * 12 + 11].element = "iron_door";
    }

    private void spawnSkeletons() {
        map.mapData[4 * 12 + 1].scenario = null;
        // The captain's route ends at (5, 0), so he is written to index 0 * 12 + 5 = 5 and removed
        // from the list before the others are placed.
        map.mapData[0 * 12 + 5].element = "skeleton_captain";

        stepList.remove(0);
        for (MovePath path : stepList) {
            // segment + 1 is the end point of the last segment walked, so each monster is placed
            // where its route stopped.
            Point point = path.points.get(path.segment + 1);
            int position = point.x + point.y * map.mapWidth;
            map.mapData[position].element = path.imageName;

            // Opens the door at 27 once none of the ambushing monsters is left
            String script = "currentMap.mapData[37].element!=\"skeleton\"&&currentMap.mapData[38].element!=\"skeleton_soldier\"&&currentMap.mapData[39].element!=\"skeleton\"" +
                    "&&currentMap.mapData[48].element!=\"skeleton\"&&currentMap.mapData[50].element!=\"skeleton\"" +
                    "&&currentMap.mapData[59].element!=\"skeleton\"&&currentMap.mapData[60].element!=\"skeleton_soldier\"&&currentMap.mapData[61].element!=\"skeleton\"" +
                    "?currentMap.mapData[27].element=\"\":null";

            // The appended clause follows the conditional, so it clears this cell's own
            // actionAfter whatever the condition gives.
            script += ";currentMap.mapData[" + position + "].actionAfter=\"\"";
            map.mapData[position].actionAfter = script;
        }

        // Cell 93's action puts the thief on cell 104 and then clears itself. The dialogue
        // attached to the same cell below removes the thief again and clears that dialogue.
        map.mapData[93].action =
                "currentMap.mapData[104].element=\"thief\";currentMap.mapData[93].action=\"\"";

        DialogueBean thiefBean = new DialogueBean("thief",
                "嘿！我們又見面了！非常感謝你打敗了此區域的頭目。我正苦惱於如何到更高的樓層，現在我終於可以上去了。我聽說銀盾在11樓，銀劍在17樓，這消息不知道對你是否有用。");
        thiefBean.action = "currentMap.mapData[104].element=\"\";currentMap.mapData[93].dialog=null";
        map.mapData[93].dialog = new DialogueBean[]{thiefBean};

        // Runs after every map edit above.
        GameContext.getInstance().autoSave();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Null until step 1 builds the routes; after spawnSkeletons the captain is no longer in
        // the list, so he is not drawn here.
        if (stepList != null) {
            for (MovePath path : stepList) {
                drawMovingSprite(canvas, path);
            }
        }
    }

}
