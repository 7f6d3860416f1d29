/*
 * Checks GameContext's rules on the shipped tower without an activity. Before each test the tower
 * is loaded again with GameContext.load(), the singleton and its GameMain are taken, and every
 * listener callback is appended to events in the order it fires, so tests can assert on events by
 * position. Moves go through move(Direction), whose result names the monster fought, or is null
 * when a fight is refused; cells are read as x + y * 11 from the current map. Sounds and toasts
 * are checked through Robolectric shadows.
 */
package com.melvomex.game.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.melvomex.game.activity.SoundPlayer;
import com.melvomex.game.bean.DialogueBean;
import com.melvomex.game.bean.Direction;
import com.melvomex.game.bean.GameMain;
import com.melvomex.game.bean.HeroPositionBean;
import com.melvomex.game.bean.ImageInfoBean;
import com.melvomex.game.bean.ShopBean;
import com.melvomex.game.data.AssetPaths;
import com.melvomex.game.expression.ExpressionEvaluator;
import com.melvomex.magictower.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's rules, on the tower that the app ships.
 */
@RunWith(RobolectricTestRunner.class)
public class GameContextTest {

    /**
     * Floor changes, script events, start and end are stored as strings; dialogue, image and shop
     * callbacks store their beans.
     */
    private final List<Object> events = new ArrayList<>();
    private GameContext game;
    private GameMain hero;
    private ShadowSoundPool sounds;

    @Before
    public void loadTheTower() {
        // Every test starts from the state load() gives, which the first test checks: floor 1, the
        // hero at (5, 10) with 1000 HP and the introduction not yet shown.
        GameContext.load();
        game = GameContext.getInstance();
        hero = game.getGameMain();
        // The shadow of a SoundPlayer records which sound resources were played.
        sounds = shadowOf(new SoundPlayer(RuntimeEnvironment.getApplication()));
        game.setGameEventListener(new GameEventListener() {
            public void onStart() { events.add("start"); }
            public void onFloorChange(int floor) { events.add("floor " + floor); }
            public void onDialogue(DialogueBean bean) { events.add(bean); }
            public void onImageShow(ImageInfoBean bean) { events.add(bean); }
            public void onShop(ShopBean bean) { events.add(bean); }
            public void onEvent(String eventName) { events.add("event " + eventName); }
            public void onEnd() { events.add("end"); }
        });
    }

    private void at(int x, int y) {
        HeroPositionBean position = new HeroPositionBean();
        position.x = x;
        position.y = y;
        position.direction = Direction.down;
        // Moves the hero without stepping; move() then sets the facing itself.
        game.setHeroPosition(position);
    }

    private String cell(int x, int y) {
        // Each row holds 11 cells, so (x, y) is index x + y * 11.
        return game.getCurrentMap().mapData[x + y * 11].element;
    }

    private void assertHeroAt(int x, int y) {
        assertEquals(x, game.getHeroPosition().x);
        assertEquals(y, game.getHeroPosition().y);
    }

    private String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling shows the latest toast; it is null if none was shown, and this throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void aNewGameStartsAtTheTowersStart() {
        assertEquals(1, hero.floor);
        assertHeroAt(5, 10);
        assertEquals(1000, hero.hp);
        assertTrue(hero.mapOpen.contains(1));
        assertFalse(hero.isIntroduce);
    }

    @Test
    public void emptyCellsWalkAndWallsBlock() {
        game.move(Direction.up);
        assertHeroAt(5, 9);
        assertEquals(Direction.up, game.getHeroPosition().direction);

        // The wall at (1, 1) blocks the step, but the hero still turns to face it.
        at(0, 1);
        game.move(Direction.right);
        assertHeroAt(0, 1);
        assertEquals(Direction.right, game.getHeroPosition().direction);

        // A step left from x 0 would leave the map, so the position does not change.
        at(0, 10);
        game.move(Direction.left);
        assertHeroAt(0, 10);
    }

    @Test
    public void itemsRunTheirScriptShowTheirMessageAndSound() {
        // The potion at (0, 9) adds 200 HP, is removed from its cell, and the hero moves onto it.
        at(0, 8);
        game.move(Direction.down);
        assertEquals(1200, hero.hp);
        assertTrue(cell(0, 9).isEmpty());
        assertHeroAt(0, 9);
        assertEquals("HP +200", toast());
        assertTrue(sounds.wasResourcePlayed(R.raw.sound_good));

        at(2, 1);
        game.move(Direction.right);
        assertEquals(Integer.valueOf(1), hero.keys.get("yellow"));
        game.move(Direction.down);
        assertEquals(Integer.valueOf(2), hero.keys.get("yellow"));
    }

    @Test
    public void aToolPickedUpIsHeldAndShown() {
        at(0, 6);
        game.move(Direction.down);
        // The hoe is held with one use, and its picture is the first event; the hero moves onto
        // (0, 7).
        assertEquals(1, hero.tools.get("hoe").timeLimit);
        assertEquals("hoe", ((ImageInfoBean) events.get(0)).name);
        assertHeroAt(0, 7);
    }

    @Test
    public void aCellsActionRunsWhenSteppedOn() {
        // Gives the cell above the start, (5, 9), a script that runs when stepped on: money goes
        // from 0 to 7.
        game.getCurrentMap().mapData[5 + 9 * 11].action = "gameMain.money+=7";
        game.move(Direction.up);
        assertEquals(7, hero.money);
    }

    @Test
    public void doorsOpenWithTheirKeyOnly() {
        // The yellow door at (3, 2) opens and uses the one yellow key, but the hero stays at (4,
        // 2).
        at(4, 2);
        game.move(Direction.left);
        assertEquals("", cell(3, 2));
        assertEquals(Integer.valueOf(0), hero.keys.get("yellow"));
        assertTrue(sounds.wasResourcePlayed(R.raw.sound_door));
        assertHeroAt(4, 2);

        // Without a red key, the red door at (5, 2) stays shut and the no_key toast is shown.
        game.move(Direction.right);
        assertEquals("red_door", cell(5, 2));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_key), toast());

        at(7, 5);
        hero.keys.put("iron", 1);
        // Holding an iron key does not open the iron door at (8, 5) by walking; the key is kept.
        game.move(Direction.right);
        assertEquals("iron_door", cell(8, 5));
        assertEquals(Integer.valueOf(1), hero.keys.get("iron"));
    }

    @Test
    public void aWonFightCostsHpAndPaysGoldAndExp() {
        at(0, 4);
        // The fight's result is the slime's bean; it costs this hero no HP, pays 5 gold and 2
        // experience, and empties (0, 5) while the hero stays at (0, 4).
        assertEquals("green_slime", game.move(Direction.down).name);
        assertEquals(1000, hero.hp);
        assertEquals(5, hero.money);
        assertEquals(2, hero.exp);
        assertTrue(cell(0, 5).isEmpty());
        assertHeroAt(0, 4);
        assertTrue(sounds.wasResourcePlayed(R.raw.sound_fight));
    }

    @Test
    public void theFightRulesCountBlowsFirstStrikesDrainAndDamageAddition() {
        // bat: 2 blows of 80, and it strikes first, so 2 strikes of 50.
        at(1, 4);
        game.move(Direction.down);
        assertEquals(900, hero.hp);

        // priest: drains hp/10 = 90 first, then 2 strikes of 30.
        at(2, 4);
        game.move(Direction.down);
        assertEquals(900 - 90 - 60, hero.hp);

        // vampire: the hero's damage becomes damage/2 = 50, so 7 blows of 30 and 6 strikes of 100.
        hero.hp = 1000;
        at(3, 4);
        game.move(Direction.down);
        assertEquals(400, hero.hp);
    }

    @Test
    public void aFightTheHeroCannotWinIsRefused() {
        // A fight the hero cannot win returns null, leaves the monster in place and shows the
        // fight_fail toast.
        at(10, 8);
        assertNull(game.move(Direction.down));
        assertEquals("stone_guard", cell(10, 9));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fight_fail), toast());

        // The vampire's six strikes of 100 would take exactly 600 HP, leaving 0, and that fight is
        // refused as well: no HP lost, no gold paid.
        hero.hp = 600;
        at(3, 4);
        assertNull(game.move(Direction.down));
        assertEquals(600, hero.hp);
        assertEquals("vampire", cell(3, 5));
        assertEquals(0, hero.money);
    }

    @Test
    public void theLuckyGoldDoublesTheGold() {
        // With the lucky gold the slime's 5 gold becomes 10.
        hero.tools.put("gold", GameContext.getGameInformation().tools.get("gold"));
        at(0, 4);
        game.move(Direction.down);
        assertEquals(10, hero.money);
    }

    @Test
    public void npcsTalkAndShopsOpen() {
        at(7, 4);
        game.move(Direction.down);
        DialogueBean talk = (DialogueBean) events.get(0);
        // The dialogue's first entry is old_man.
        assertEquals("old_man", talk.dialogue[0]);
        // With no activity here, the test runs the dialogue's action by hand: damage goes from 100
        // to 110 and the old man's cell is emptied.
        ExpressionEvaluator.execute(game, talk.action);
        assertEquals(110, hero.damage);
        assertTrue(cell(7, 5).isEmpty());

        at(10, 1);
        // The shop above (10, 1) opens as the second event, and the hero stays where he was.
        game.move(Direction.up);
        assertEquals("Keys for sale", ((ShopBean) events.get(1)).title);
        assertHeroAt(10, 1);
    }

    @Test
    public void stairsChangeFloorAndLandBesideTheStairBack() {
        at(0, 1);
        // The stair above (0, 1) goes to floor 2, opens it in mapOpen, lands the hero at (10, 9)
        // and tells the listener.
        game.move(Direction.up);
        assertEquals(2, hero.floor);
        assertEquals(2, game.getCurrentMap().mapFloor);
        assertTrue(hero.mapOpen.contains(2));
        assertHeroAt(10, 9);
        assertEquals("floor 2", events.get(0));

        // Going back down lands beside floor 1's stair up, at (0, 1).
        game.move(Direction.down);
        assertEquals(1, hero.floor);
        assertHeroAt(0, 1);
    }

    @Test
    public void scenarioAndEndingCellsTellTheListener() {
        HeroPositionBean position = new HeroPositionBean();
        position.x = 4;
        position.y = 9;
        position.direction = Direction.up;
        game.jumpFloorWidthPositionChange(3, position);
        game.move(Direction.up);
        // The scenario event is at index 1 because one event comes before it; the ending cell
        // above (5, 1) on floor 6 calls onEnd.
        assertEquals("event mt50_03", events.get(1));

        position.x = 5;
        position.y = 1;
        game.jumpFloorWidthPositionChange(6, position);
        game.move(Direction.up);
        assertEquals("end", events.get(3));
    }

    @Test
    public void flyingReachesOnlyOpenedFloors() {
        // Floor 3 is not in mapOpen, so the jump returns false and the hero stays on floor 1.
        assertFalse(game.tryJumpFloor(3));
        assertEquals(1, hero.floor);

        hero.mapOpen.add(3);
        assertTrue(game.tryJumpFloor(3));
        assertEquals(3, hero.floor);
        // Flying to floor 3 lands at (4, 9).
        assertHeroAt(4, 9);
    }

    @Test
    public void aScriptsMapEditLastsThroughTheAutoSaveAndAReload() {
        // The script edits floor 2's map while the hero is on floor 1; autoSave stores it together
        // with the hero.
        ExpressionEvaluator.execute(game, "map[2].mapData[1].element=\"red_gem\"");
        hero.hp = 1234;
        game.autoSave();

        GameContext.load();
        game = GameContext.getInstance();
        assertEquals(1234, game.getGameMain().hp);
        // After a reload, both the hero and loadMap for floor 2 return the saved values, and so
        // does the live map once the hero flies there.
        assertEquals("red_gem", AssetPaths.loadMap(AssetPaths.getMapPath(2)).mapData[1].element);
        game.getGameMain().mapOpen.add(2);
        game.tryJumpFloor(2);
        assertEquals("red_gem", game.getCurrentMap().mapData[1].element);
    }
}
