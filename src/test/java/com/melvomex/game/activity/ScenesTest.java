/*
 * Plays each scripted scene on a real game screen built with GameActivityTest's helpers. trigger()
 * stands the hero next to a trigger on a given floor, steps onto it and checks that the activity
 * now holds a MapLayer in its mapLayer field. playToTheEnd() advances the main looper in 50 ms
 * slices, recording and tapping away each dialogue page, until that field is cleared. Results are
 * read both from the live map and from the auto record through MapPool, since a scene may change
 * floors that only the saved maps show.
 */
package com.melvomex.game.activity;

import static com.melvomex.game.activity.GameActivityTest.fragment;
import static com.melvomex.game.activity.GameActivityTest.hero;
import static com.melvomex.game.activity.GameActivityTest.step;
import static com.melvomex.game.activity.GameActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvomex.game.bean.Direction;
import com.melvomex.game.bean.MapBean;
import com.melvomex.game.data.AssetPaths;
import com.melvomex.game.data.MapPool;
import com.melvomex.game.fragment.DialogueFragment;
import com.melvomex.game.image.GameContext;
import com.melvomex.game.widget.MapLayer;
import com.melvomex.magictower.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Each scene, from a step onto its trigger on the real game screen to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {

    /**
     * The text of each dialogue page, in the order shown; tests check how many pages a scene has.
     */
    private final List<String> pages = new ArrayList<>();

    private GameActivity activity;

    /**
     * Opens a new game, unless the test has, on the floor with the hero at (x, y), then steps that
     * way onto the trigger.
     */
    private void trigger(int floor, int x, int y, Direction direction) throws Exception {
        if (activity == null) {
            // A test may open the game itself to set up a floor first; otherwise the first trigger
            // opens it.
            activity = GameActivityTest.newGame();
        }
        GameActivityTest.jump(floor, x, y, direction);
        step(activity, direction);
        // A running scene is held as a MapLayer in the activity's mapLayer field.
        assertTrue(ReflectionHelpers.getField(activity, "mapLayer") instanceof MapLayer);
    }

    /**
     * Lets the scene's clock run, reading each dialogue to its end, until the layer is gone.
     */
    private void playToTheEnd() {
        ViewGroup area = (ViewGroup) activity.findViewById(R.id.map_view_area);
        // Up to 2000 rounds, at most 100 s of looper time; the scene ends when mapLayer becomes
        // null.
        for (int i = 0; i < 2000 && ReflectionHelpers.getField(activity, "mapLayer") != null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            DialogueFragment dialogue = (DialogueFragment) fragment(activity, DialogueFragment.class);
            if (dialogue != null) {
                // One page is recorded and tapped per round, so a dialogue with several pages is
                // read over several rounds.
                pages.add(((TextView) dialogue.getView().findViewById(R.id.animate_text)).getText().toString());
                tap(dialogue);
            }
        }
        assertNull(ReflectionHelpers.getField(activity, "mapLayer"));
        // Once the scene ends, no MapLayer may remain among the map area's children.
        for (int i = 0; i < area.getChildCount(); i++) {
            assertTrue(!(area.getChildAt(i) instanceof MapLayer));
        }
    }

    private MapBean saved(int floor) {
        // The auto record keys saved maps by each floor's asset path.
        return MapPool.readRecord(MapPool.AUTO).maps.get(AssetPaths.getMapPath(floor));
    }

    private String cell(int index) {
        // Cells are indexed as x + y * 11, as GameContextTest's cell() shows.
        return GameContext.getInstance().getCurrentMap().mapData[index].element;
    }

    @Test
    public void theDevilKingSendsTheHeroToThePrison() throws Exception {
        activity = GameActivityTest.newGame();
        GameActivityTest.jump(2, 9, 9, Direction.up);
        // Clears (9, 8) on floor 2 before the scene, so the test can check that the edit survives
        // being sent back to that floor.
        GameContext.getInstance().getCurrentMap().mapData[9 + 8 * 11].element = "";
        // Stepping up from (4, 9) on floor 3 enters the trigger at (4, 8), whose scenario is
        // cleared afterwards so it does not run again.
        trigger(3, 4, 9, Direction.up);
        playToTheEnd();

        assertEquals(7, pages.size());
        assertEquals(2, hero().floor);
        assertEquals(400, hero().hp);
        assertEquals(10, hero().damage);
        assertNull(saved(3).mapData[4 + 8 * 11].scenario);
        assertNull(saved(2).mapData[1 + 6 * 11].element);
        assertNull(cell(2 + 6 * 11));
        assertEquals("", cell(9 + 8 * 11));
        assertEquals("", saved(2).mapData[9 + 8 * 11].element);

        // After the scene, one step up ends at y 6, so walking works again.
        step(activity, Direction.up);
        assertEquals(6, hero().position.y);
    }

    @Test
    public void theSkeletonAmbushShutsTheDoorsUntilItIsBeaten() throws Exception {
        trigger(4, 5, 5, Direction.up);
        playToTheEnd();

        assertEquals(1, pages.size());
        // The door at (5, 2) is shut and the captain stands at (5, 0); the trigger at (5, 4) is
        // cleared in the saved floor.
        assertEquals("iron_door", cell(27));
        assertEquals("skeleton_captain", cell(5));
        assertEquals("skeleton_soldier", saved(4).mapData[38].element);
        assertNull(saved(4).mapData[49].scenario);

        // The listed cells are emptied directly rather than fought; after that, one step clears
        // (5, 3) and reopens the door at (5, 2).
        for (int index : new int[]{37, 39, 48, 50, 59, 60, 61}) {
            GameContext.getInstance().getCurrentMap().mapData[index].element = "";
        }
        step(activity, Direction.up);
        assertEquals("", cell(38));
        assertEquals("", cell(27));
    }

    @Test
    public void theBatsGatherIntoTheGhostKingAndWaitWhileTheGameIsPaused() throws Exception {
        trigger(5, 5, 8, Direction.up);
        // Pausing right after the trigger and running 3 s of clock shows no dialogue, so the
        // scene's clock waits while the activity is paused.
        GameActivityTest.controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(fragment(activity, DialogueFragment.class));
        GameActivityTest.controller.resume();
        playToTheEnd();

        assertEquals(1, pages.size());
        assertEquals("dark_ghost_devil_king", saved(5).mapData[60].element);
        assertEquals("", cell(48));
        // The trigger at (5, 7), entered by stepping up from (5, 8), is cleared in the saved
        // floor.
        assertNull(saved(5).mapData[82].scenario);

        step(activity, Direction.down);
        assertEquals(8, hero().position.y);
    }

    @Test
    public void theGoldGuardFleesToTheDevilKing() throws Exception {
        trigger(6, 3, 9, Direction.right);
        playToTheEnd();

        assertEquals(4, pages.size());
        // The trigger at (4, 9) is cleared and the guard's cell at (5, 9) is left with no element,
        // so the next step right reaches x 5.
        assertNull(saved(6).mapData[103].scenario);
        assertNull(saved(6).mapData[104].element);

        step(activity, Direction.right);
        assertEquals(5, hero().position.x);
    }
}
