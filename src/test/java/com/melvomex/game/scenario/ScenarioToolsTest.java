/*
 * Checks what ScenarioTools.runAction and ScenarioTools.isNextToStair do on the first floor that
 * GameContext.load provides, for each tool. Every test places the hero with a new
 * HeroPositionBean, runs an action string and then reads cells of the current map back. The
 * @Before method calls GameContext.load and fetches the instance again before each test. Tests
 * that edit the map or the floor count on that reload.
 */
package com.melvomex.game.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvomex.game.bean.Direction;
import com.melvomex.game.bean.HeroPositionBean;
import com.melvomex.game.image.GameContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each tool's action on the shipped tower's first floor, with and without an effect.
 */
@RunWith(RobolectricTestRunner.class)
public class ScenarioToolsTest {

    /**
     * Set again in loadTheTower before every test, so no test reuses another's instance reference.
     */
    private GameContext game;

    @Before
    public void loadTheTower() {
        GameContext.load();
        game = GameContext.getInstance();
    }

    /**
     * x is the column and y the row, counted from zero; direction is the way the hero faces, which
     * the tools use to pick their target cell.
     */
    private void at(int x, int y, Direction direction) {
        HeroPositionBean position = new HeroPositionBean();
        position.x = x;
        position.y = y;
        position.direction = direction;
        game.setHeroPosition(position);
    }

    private String cell(int x, int y) {
        // Cells are stored row by row with 11 per row, so (3, 2) reads index 3 + 2 * 11 = 25.
        return game.getCurrentMap().mapData[x + y * 11].element;
    }

    private boolean use(String action) {
        return ScenarioTools.runAction(game, action);
    }

    @Test
    public void theHoeDigsOnlyTheWallFaced() {
        // Facing down from (0, 1) gives no dig, and facing left from (4, 2) reaches the yellow
        // door at (3, 2), which the hoe leaves in place; facing right from (0, 1) digs (1, 1) out
        // to an empty element.
        at(0, 1, Direction.down);
        assertFalse(use("tool:hoe"));
        at(4, 2, Direction.left);
        assertFalse(use("tool:hoe"));
        assertEquals("yellow_door", cell(3, 2));
        at(0, 1, Direction.right);
        assertTrue(use("tool:hoe"));
        assertEquals("", cell(1, 1));
    }

    @Test
    public void theExplosiveClearsWallsDoorsAndMonstersButNoBoss() {
        at(4, 2, Direction.up);
        assertTrue(use("tool:explosive"));
        assertEquals("", cell(3, 2));
        assertEquals("", cell(5, 2));

        // Gives the monster cell (3, 5) an after-script, so the exp check shows the explosive runs
        // that script when it clears the cell.
        game.getCurrentMap().mapData[3 + 5 * 11].actionAfter = "gameMain.exp+=1";
        at(4, 5, Direction.up);
        assertTrue(use("tool:explosive"));
        assertEquals("", cell(3, 5));
        assertEquals(1, game.getGameMain().exp);

        // The stone_guard at (10, 9) survives and the call reports false.
        at(10, 8, Direction.down);
        assertFalse(use("tool:explosive"));
        assertEquals("stone_guard", cell(10, 9));
    }

    @Test
    public void theSwingMirrorsTheHeroOntoAnEmptyCell() {
        // Two placements give false; from (0, 4) facing down the hero lands at (10, 6) facing up,
        // which matches 10 - 0 = 10 and 10 - 4 = 6 on the 11-wide floor.
        at(0, 10, Direction.left);
        assertFalse(use("tool:swing"));
        at(5, 5, Direction.left);
        assertFalse(use("tool:swing"));

        at(0, 4, Direction.down);
        assertTrue(use("tool:swing"));
        assertEquals(10, game.getHeroPosition().x);
        assertEquals(6, game.getHeroPosition().y);
        assertEquals(Direction.up, game.getHeroPosition().direction);
    }

    @Test
    public void theSwingsUpAndDownReachOnlyOpenedFloors() {
        // The game starts on floor 1 and floor 2 is not open, so swing_up fails until 2 is added
        // to mapOpen; swing_down then fails once back on floor 1.
        assertFalse(use("tool:swing_up"));
        assertEquals(1, game.getGameMain().floor);
        game.getGameMain().mapOpen.add(2);
        assertTrue(use("tool:swing_up"));
        assertEquals(2, game.getGameMain().floor);
        assertTrue(use("tool:swing_down"));
        assertEquals(1, game.getGameMain().floor);
        assertFalse(use("tool:swing_down"));
    }

    @Test
    public void theBigKeyAndTheKraftClearTheWholeFloorOnce() {
        // The first use clears the yellow doors, such as (3, 2); a second use finds none left and
        // returns false.
        assertTrue(use("tool:yellow_big_key"));
        assertEquals("", cell(3, 2));
        assertFalse(use("tool:yellow_big_key"));

        // kraft clears walls such as (1, 1) but leaves the red door at (5, 2).
        assertTrue(use("tool:kraft"));
        assertEquals("", cell(1, 1));
        assertEquals("red_door", cell(5, 2));
        assertFalse(use("tool:kraft"));
    }

    @Test
    public void aScriptToolAlwaysActsAndAnUnknownToolNever() {
        // An action that is not a tool: name is run as a script; 500 added gives 1500, so hp is
        // 1000 after load.
        assertTrue(use("gameMain.hp+=500"));
        assertEquals(1500, game.getGameMain().hp);
        assertFalse(use("tool:nothing"));
    }

    @Test
    public void onlyTheFourNeighboursCountAsBesideAStair() {
        // (0, 1) counts as next to a stair, while (1, 1) and (5, 10) do not.
        at(0, 1, Direction.down);
        assertTrue(ScenarioTools.isNextToStair(game));
        at(1, 1, Direction.down);
        assertFalse(ScenarioTools.isNextToStair(game));
        at(5, 10, Direction.down);
        assertFalse(ScenarioTools.isNextToStair(game));
    }
}
