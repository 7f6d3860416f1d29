/*
 * Drives the game screen under Robolectric the way a player does. open() starts MainActivity,
 * clicks a menu button and builds GameActivity from the intent that click recorded. It keeps the
 * activity's controller in a static field, which ScenesTest also uses to pause and resume the
 * screen. A walk runs off the main thread, so step() calls onDirection on its own thread while
 * await() advances the main looper's clock until that thread ends. Other helpers move the hero
 * through the GameContext singleton, or read private view fields through ReflectionHelpers to find
 * where to touch, and each test but the first starts from newGame().
 */
package com.melvomex.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvomex.game.bean.Direction;
import com.melvomex.game.bean.GameMain;
import com.melvomex.game.bean.HeroPositionBean;
import android.support.v4.view.ViewPager;

import com.melvomex.game.config.ScreenConfig;
import com.melvomex.game.fragment.DialogueFragment;
import com.melvomex.game.fragment.FlyFragment;
import com.melvomex.game.fragment.ShopShortcutFragment;
import com.melvomex.game.fragment.ToolBagFragment;
import com.melvomex.game.fragment.RecordFragment;
import com.melvomex.game.fragment.ShopFragment;
import com.melvomex.game.fragment.TipFragment;
import com.melvomex.game.image.GameContext;
import com.melvomex.game.widget.BattleInfoView;
import com.melvomex.game.widget.HeroInfoHorizontalView;
import com.melvomex.game.widget.HeroInfoVerticalView;
import com.melvomex.game.widget.MapView;
import com.melvomex.magictower.MainActivity;
import com.melvomex.magictower.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The game screen, opened from the main menu as a player opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * Overwritten by every open(), so it always refers to the most recently built game screen, the
     * one ScenesTest pauses and resumes.
     */
    static ActivityController<GameActivity> controller;

    static GameActivity open(int menuButton) {
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        menu.findViewById(menuButton).performClick();
        // The click only records the intent on the shadow; idling first lets any work the click
        // posted run before getNextStartedActivity reads it, so the game screen gets the same
        // extras the menu sends.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, so its views exist and have
        // been laid out when the helpers search them.
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        return controller.get();
    }

    static GameActivity newGame() {
        GameActivity activity = open(R.id.new_game);
        // A new game first shows the introduction TipFragment over the map, as the first test
        // checks; tapping it away leaves the screen ready for steps.
        tap(fragment(activity, TipFragment.class));
        return activity;
    }

    static Fragment fragment(GameActivity activity, Class<?> type) {
        // Fragments are found by a tag equal to their class name, so this returns null once the
        // fragment has been removed, which the tests use to tell that a screen closed.
        return activity.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    static void tap(View view) {
        view.performClick();
        // Idling after the click runs what it posted to the main looper, such as fragment
        // transactions and toasts, before the caller asserts on them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A tap on the fragment's own view, inside the frame that the support library wraps it in.
     */
    static void tap(Fragment fragment) {
        // Assumes the fragment's root view is a ViewGroup; its first child is the view whose click
        // handler dismisses or advances the fragment.
        tap(((android.view.ViewGroup) fragment.getView()).getChildAt(0));
    }

    /**
     * Runs the main looper's clock until the thread ends and the walk is drawn to its end.
     */
    static void await(Thread thread) throws InterruptedException {
        // Gives up after 1000 rounds, that is at most 40 s of looper time and about 5 s of real
        // waiting; the short join hands time to the walk thread while the clock moves on.
        for (int i = 0; i < 1000 && thread.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            thread.join(5);
        }
        // Fails the test if the walk never finished, so a stuck walk surfaces here and not as a
        // wrong position later.
        assertFalse(thread.isAlive());
        // Work the walk posted before its thread ended may still be pending; another 400 ms of
        // clock lets it run so drawn and stored positions can be compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * One step as the controller's thread takes it.
     */
    static void step(final GameActivity activity, final Direction direction) throws InterruptedException {
        // The walk runs on its own thread so the test thread stays free to advance the main looper
        // while onDirection is working.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                activity.onDirection(direction);
            }
        });
        thread.start();
        await(thread);
    }

    static void place(int x, int y) {
        // Without a direction the hero faces down, which matters wherever the next action depends
        // on facing, such as using a tool.
        place(x, y, Direction.down);
    }

    static void place(int x, int y, Direction direction) {
        HeroPositionBean position = new HeroPositionBean();
        position.x = x;
        position.y = y;
        position.direction = direction;
        // Moves the hero on the current floor only; no step, fight or trigger runs, so tests can
        // stand the hero beside a cell and then step onto it.
        GameContext.getInstance().setHeroPosition(position);
    }

    /**
     * Puts the hero on that floor at (x, y), as a scene does.
     */
    static void jump(int floor, int x, int y, Direction direction) {
        HeroPositionBean position = new HeroPositionBean();
        position.x = x;
        position.y = y;
        position.direction = direction;
        // Unlike place(), this also switches the current floor to the one given.
        GameContext.getInstance().jumpFloorWidthPositionChange(floor, position);
    }

    static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap; the coordinates are local to the
        // view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        // Idling first shows a toast posted from the walk thread; only the latest toast is read,
        // and if none was shown getLatestToast returns null and this throws.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    /**
     * Opens the tool bag and taps the tool's cell.
     */
    static void useTool(GameActivity activity, String tool) {
        tap(activity.findViewById(R.id.tool_bag));
        View bag = fragment(activity, ToolBagFragment.class).getView().findViewById(R.id.tool_bag);
        // Reads the bag view's private cells array and touches the centre of every cell whose
        // toolName matches; if no cell matches, nothing is touched and the bag stays open.
        for (Object cell : (Object[]) ReflectionHelpers.getField(bag, "cells")) {
            if (tool.equals(ReflectionHelpers.getField(cell, "toolName"))) {
                android.graphics.Rect bounds = ReflectionHelpers.getField(cell, "bounds");
                touch(bag, bounds.exactCenterX(), bounds.exactCenterY());
            }
        }
    }

    static GameMain hero() {
        // Read afresh on each call, so it follows whatever instance GameContext holds, for example
        // after a record has been loaded.
        return GameContext.getInstance().getGameMain();
    }

    private static HeroPositionBean drawnHero(GameActivity activity) {
        // The map view keeps its own hero position for drawing; comparing it with hero().position
        // shows the drawing caught up with the model.
        return ReflectionHelpers.getField(activity.findViewById(R.id.map_view), "heroPosition");
    }

    @Test
    public void aNewGameShowsTheIntroduceOnceThenTheControllerWalksTheHero() throws Exception {
        GameActivity activity = open(R.id.new_game);
        TipFragment tip = (TipFragment) fragment(activity, TipFragment.class);
        // The tip shows the game information's introduce text in its tool_name view.
        assertEquals(GameContext.getGameInformation().introduce,
                ((TextView) tip.getView().findViewById(R.id.tool_name)).getText().toString());
        tap(tip);
        assertNull(fragment(activity, TipFragment.class));
        // The flag is set when the tip is dismissed; the save test checks that a resumed record
        // keeps it, so the introduction shows once.
        assertTrue(hero().isIntroduce);
        assertTrue(activity.findViewById(R.id.hero_info_view) instanceof HeroInfoHorizontalView);

        View controller = activity.findViewById(R.id.gameController);
        long now = SystemClock.uptimeMillis();
        // Pressing at the controller's horizontal centre and 20% of its height counts as up, as
        // the assertions below show; the press stays down while the loop runs.
        controller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, controller.getWidth() / 2f, controller.getHeight() * 0.2f, 0));
        // The hero starts at y 10; the loop idles until the stored y changes, which shows the held
        // press has started a walk, or until 1000 rounds pass.
        for (int i = 0; i < 1000 && hero().position.y == 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        // Releasing stops the walk; the sleep and the 400 ms of clock that follow let the walk
        // thread finish its step and the view draw it.
        controller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, controller.getWidth() / 2f, controller.getHeight() * 0.2f, 0));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        // One step up from the start at (5, 10) gives y 9, in both the model and the drawn copy.
        assertEquals(9, hero().position.y);
        assertEquals(9, drawnHero(activity).y);
        assertEquals(Direction.up, drawnHero(activity).direction);

        // A floor reloaded as soon as the walk restarts, then the map released with it running.
        MapView map = (MapView) activity.findViewById(R.id.map_view);
        map.stopHeroMove();
        map.startHeroMove();
        map.reloadMap();
        map.release();
        // Even after a walk restarted, a reload and a release, the map's executor must terminate
        // within 2 s.
        assertTrue(((ExecutorService) ReflectionHelpers.getField(map, "executor")).awaitTermination(2, TimeUnit.SECONDS));
    }

    @Test
    public void inLandscapeTheVerticalPanelShows() {
        // The qualifier is added before the activity is built, so the landscape layout, with the
        // vertical panel, is inflated.
        RuntimeEnvironment.setQualifiers("+land");
        GameActivity activity = newGame();
        assertTrue(activity.findViewById(R.id.hero_info_view) instanceof HeroInfoVerticalView);
    }

    @Test
    public void aFightShowsTheBattleAndItsResult() throws Exception {
        GameActivity activity = newGame();
        // Green slime stands at (0, 5), the cell below; the hero fights it without leaving (0, 4).
        place(0, 4);
        step(activity, Direction.down);

        // The battle view is the second child of the map area.
        BattleInfoView battle = (BattleInfoView) ((android.view.ViewGroup) activity.findViewById(R.id.map_view_area)).getChildAt(1);
        assertEquals(View.VISIBLE, battle.getVisibility());
        assertEquals("green_slime", ((com.melvomex.game.bean.ResourcePropertyBean) ReflectionHelpers.getField(battle, "monster")).name);
        // The fight toast is fight_get formatted with the 5 gold and 2 experience the slime pays,
        // as GameContextTest also shows.
        assertEquals(activity.getString(R.string.fight_get, 5, 2), toast());
        assertEquals(5, hero().money);
    }

    @Test
    public void aDialogueShowsEachPageThenRunsItsAction() throws Exception {
        GameActivity activity = newGame();
        // The old man stands at (7, 5), the cell below.
        place(7, 4);
        step(activity, Direction.down);

        DialogueFragment dialogue = (DialogueFragment) fragment(activity, DialogueFragment.class);
        TextView text = (TextView) dialogue.getView().findViewById(R.id.animate_text);
        assertEquals("Take my sword, young hero.", text.getText().toString());
        tap(dialogue);
        assertEquals("Thank you.", text.getText().toString());
        // Back does not close a dialogue, and the action has not run yet, so damage is still 100.
        activity.onBackPressed();
        assertNotNull(fragment(activity, DialogueFragment.class));
        assertEquals(100, hero().damage);
        tap(dialogue);
        assertNull(fragment(activity, DialogueFragment.class));
        // The action runs after the last page: damage goes from 100 to 110.
        assertEquals(110, hero().damage);
        // Cell 62 is (7, 5) with 11 cells per row, the old man's cell, which the action empties.
        assertTrue(GameContext.getInstance().getCurrentMap().mapData[62].element.isEmpty());
    }

    @Test
    public void aShopSellsWhatTheHeroCanPayAndRefusesTheRest() throws Exception {
        GameActivity activity = newGame();
        // The shadow of a SoundPlayer records which sound resources are played, so the test can
        // tell a failed purchase from a successful one.
        ShadowSoundPool sounds = shadowOf(new SoundPlayer(activity));
        place(10, 1);
        // The key shop is the cell above (10, 1).
        step(activity, Direction.up);
        View shop = fragment(activity, ShopFragment.class).getView();
        assertEquals("Keys for sale", ((TextView) shop.findViewById(R.id.title)).getText().toString());

        // A new hero has no gold, so the purchase fails with the error sound and the yellow key
        // count stays at 1.
        tap(shop.findViewById(R.id.option_0));
        assertTrue(sounds.wasResourcePlayed(R.raw.sound_buy_error));
        assertEquals(Integer.valueOf(1), hero().keys.get("yellow"));

        // Ten gold is exactly the price: one purchase takes money to 0 and yellow keys from 1 to
        // 2.
        hero().money = 10;
        tap(shop.findViewById(R.id.option_0));
        assertTrue(sounds.wasResourcePlayed(R.raw.sound_buy_success));
        assertEquals(Integer.valueOf(2), hero().keys.get("yellow"));
        assertEquals(0, hero().money);

        tap(shop.findViewById(R.id.back_game));
        assertNull(fragment(activity, ShopFragment.class));
    }

    @Test
    public void theAltarRaisesItsPriceAfterEachPurchase() throws Exception {
        GameActivity activity = newGame();
        hero().money = 100;
        place(10, 1);
        // The altar is the cell below the same spot where the key shop is the cell above.
        step(activity, Direction.down);
        View shop = fragment(activity, ShopFragment.class).getView();
        assertEquals("Offer 20 gold for a blessing", ((TextView) shop.findViewById(R.id.title)).getText().toString());

        // The first blessing costs 20 and gives 100 HP: money goes from 100 to 80 and hp from 1000
        // to 1100.
        tap(shop.findViewById(R.id.option_0));
        assertEquals(80, hero().money);
        assertEquals(1100, hero().hp);
        // The same views are re-read, so the open shop refreshes in place: the next offer costs 40
        // for 200 HP, and the purchase count is kept in gameArgs under shop_buy_times.
        assertEquals("Offer 40 gold for a blessing", ((TextView) shop.findViewById(R.id.title)).getText().toString());
        assertEquals("HP +200", ((TextView) shop.findViewById(R.id.option_0)).getText().toString());
        assertEquals(Integer.valueOf(1), hero().gameArgs.get("shop_buy_times"));
    }

    @Test
    public void aGameSavedUnderANameResumesFromTheMenu() throws Exception {
        GameActivity activity = newGame();
        // 777 marks the saved value; setting hp to 1 after saving shows the resumed value comes
        // from the record and not from memory.
        hero().hp = 777;
        tap(activity.findViewById(R.id.save_record));
        View records = fragment(activity, RecordFragment.class).getView();
        ((EditText) records.findViewById(R.id.edit_text)).setText("mine");
        // Saving under the typed name closes the record screen.
        tap(records.findViewById(R.id.new_record));
        assertNull(fragment(activity, RecordFragment.class));

        hero().hp = 1;
        // The main menu button starts MainActivity and finishes the game screen.
        tap(activity.findViewById(R.id.main_menu));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        tap(menu.findViewById(R.id.read_record));
        ListView list = (ListView) menu.getSupportFragmentManager()
                .findFragmentByTag(RecordFragment.class.getName()).getView().findViewById(R.id.list);
        // Records are listed in an order the test does not rely on, so it searches for the one
        // named mine and clicks it.
        for (int i = 0; i < list.getCount(); i++) {
            if ("mine".equals(((com.melvomex.game.data.MapPool.Record) list.getItemAtPosition(i)).name)) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The game screen is built from the intent the record click started; hero() then reads the
        // loaded record's values.
        Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        assertEquals(777, hero().hp);
        assertTrue(hero().isIntroduce);
    }

    @Test
    public void theEndingCellShowsTheFinishThenTheMenu() throws Exception {
        GameActivity activity = newGame();
        // On floor 6, the cell above (5, 1) is the ending cell.
        jump(6, 5, 1, Direction.up);
        step(activity, Direction.up);

        TipFragment finish = (TipFragment) fragment(activity, TipFragment.class);
        assertEquals(GameContext.getGameInformation().finish,
                ((TextView) finish.getView().findViewById(R.id.tool_name)).getText().toString());
        assertTrue(hero().isFinish);
        // Dismissing the finish tip returns to the menu and finishes the game screen.
        tap(finish);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesAFragmentElseSavesAndLeavesForTheMenu() throws Exception {
        GameActivity activity = newGame();
        tap(activity.findViewById(R.id.save_record));
        // The first back only closes the open record screen; the activity keeps running.
        activity.onBackPressed();
        assertNull(fragment(activity, RecordFragment.class));
        assertFalse(activity.isFinishing());

        step(activity, Direction.up);
        // With no fragment open, back finishes the activity after saving to the auto record, which
        // holds y 9 after the one step up from y 10.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(9, com.melvomex.game.data.MapPool.readRecord("auto").gameMain.position.y);
    }

    @Test
    public void aToolFoundIsShownAndUsedFromTheBagUntilSpent() throws Exception {
        GameActivity activity = newGame();
        // A hoe lies at (0, 7); the hero moves onto it and the tip names it.
        place(0, 6);
        step(activity, Direction.down);
        TipFragment tip = (TipFragment) fragment(activity, TipFragment.class);
        assertEquals("Hoe", ((TextView) tip.getView().findViewById(R.id.tool_name)).getText().toString());
        tap(tip);

        // Facing right from (0, 1), the hoe clears the wall at (1, 1), cell 12 with 11 cells per
        // row.
        place(0, 1, Direction.right);
        useTool(activity, "hoe");
        assertEquals("", GameContext.getInstance().getCurrentMap().mapData[12].element);
        // The hero's hoe drops to 0 uses while the one in the game information still shows 1, so
        // spending changes only the hero's entry; the bag closes after use.
        assertEquals(0, hero().tools.get("hoe").timeLimit);
        assertEquals(1, GameContext.getGameInformation().tools.get("hoe").timeLimit);
        assertNull(fragment(activity, ToolBagFragment.class));

        // Cell 14 is (3, 1), the wall right of (2, 1); the spent hoe leaves it standing and the
        // bag stays open.
        place(2, 1, Direction.right);
        useTool(activity, "hoe");
        assertEquals("wall", GameContext.getInstance().getCurrentMap().mapData[14].element);
        assertNotNull(fragment(activity, ToolBagFragment.class));
    }

    @Test
    public void theFlyToolJumpsToAnOpenedFloorFromBesideAStair() throws Exception {
        GameActivity activity = newGame();
        hero().tools.put("fly", GameContext.getGameInformation().flyTool);
        // The hero still stands at the start, away from any stair, so flying is refused with the
        // fly_by_stair toast; back then closes the bag.
        useTool(activity, "fly");
        assertEquals(activity.getString(R.string.fly_by_stair), toast());
        activity.onBackPressed();

        // From (0, 1) a step up reaches the stair, so the hero stands beside one and the floor
        // selector opens.
        place(0, 1);
        useTool(activity, "fly");
        assertNull(fragment(activity, ToolBagFragment.class));
        View selector = fragment(activity, FlyFragment.class).getView().findViewById(R.id.map_floor_selector);
        int columns = ReflectionHelpers.getField(selector, "columnCount");
        float startX = ReflectionHelpers.getField(selector, "startX");
        float width = ReflectionHelpers.getField(selector, "cellWidth");
        float spacing = ReflectionHelpers.getField(selector, "cellSpacing");
        float rowSpacing = ReflectionHelpers.getField(selector, "rowSpacing");
        float height = ReflectionHelpers.getField(selector, "cellHeight");
        // Floor 3 is index 2; its column is index % columns and its row index / columns, so with 4
        // columns it is column 2 of row 0, centred at startX + 2 * (width + spacing) + width / 2.
        int index = 3 - 1;
        float x = startX + (index % columns) * (width + spacing) + width / 2;
        float y = rowSpacing + (index / columns) * (height + rowSpacing) + height / 2;

        touch(selector, x, y);
        // Floor 3 has not been opened, so the touch is refused with the map_not_reach toast and
        // the hero stays on floor 1.
        assertEquals(activity.getString(R.string.map_not_reach), toast());
        assertEquals(1, hero().floor);

        hero().mapOpen.add(3);
        touch(selector, x, y);
        assertEquals(3, hero().floor);
        assertNull(fragment(activity, FlyFragment.class));
        // After the floor is opened, the jump lands at (4, 9) on floor 3 and closes the selector.
        assertEquals(4, drawnHero(activity).x);
        assertEquals(9, drawnHero(activity).y);

        // Measured with no width, or narrower than one cell, the grid still lays out.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        selector.measure(unspecified, unspecified);
        selector.measure(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY), unspecified);
        // An exact width of 10 px is narrower than a cell, and the grid falls back to one column.
        assertEquals(1, (int) ReflectionHelpers.getField(selector, "columnCount"));
    }

    @Test
    public void theShopShortcutPagesEveryShopAndKeepsThePage() throws Exception {
        GameActivity activity = newGame();
        tap(activity.findViewById(R.id.shop_shortcut));
        ViewPager pager = (ViewPager) fragment(activity, ShopShortcutFragment.class).getView().findViewById(R.id.view_pager);
        // The shortcut pages the two shops in one pager.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // A second of clock lets the pager settle so the chosen page is stored in ScreenConfig.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ScreenConfig.getShopPage());

        hero().money = 10;
        // Only the pager's children are searched, matched by title, since child order need not
        // follow page order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View shop = pager.getChildAt(i);
            if ("Keys for sale".equals(((TextView) shop.findViewById(R.id.title)).getText().toString())) {
                tap(shop.findViewById(R.id.option_0));
            }
        }
        // Buying from the shortcut's key shop works like the one on the map: yellow keys go from 1
        // to 2.
        assertEquals(Integer.valueOf(2), hero().keys.get("yellow"));

        activity.onBackPressed();
        tap(activity.findViewById(R.id.shop_shortcut));
        pager = (ViewPager) fragment(activity, ShopShortcutFragment.class).getView().findViewById(R.id.view_pager);
        // Reopening the shortcut restores the page stored in ScreenConfig.
        assertEquals(1, pager.getCurrentItem());
    }
}
