/*
 * Drives MainActivity under Robolectric through its four menu buttons and the back key. Each test
 * checks the activities and services it starts, the fragments and dialog it shows, its toasts and
 * the saves kept by MapPool. Saves are written straight with MapPool.save before or during a test,
 * so the menu sees them the way it would see real ones. The helpers click a view and then idle the
 * main looper, look fragments up by tag, and take the next started intent off the shadow.
 */
package com.melvomex.magictower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melvomex.game.activity.BgSoundService;
import com.melvomex.game.activity.GameActivity;
import com.melvomex.game.bean.GameMain;
import com.melvomex.game.config.ScreenConfig;
import com.melvomex.game.data.MapPool;
import com.melvomex.game.dialog.NewGameDialog;
import com.melvomex.game.fragment.RecordFragment;
import com.melvomex.game.fragment.SettingFragment;
import com.melvomex.game.widget.MessageToast;
import com.melvomex.game.widget.SettingCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setupActivity runs create, start and resume, so the menu is laid out and its startup
     * services are already requested.
     */
    private MainActivity start() {
        return Robolectric.setupActivity(MainActivity.class);
    }

    private void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted, such as fragment transactions, before the test looks for
        // fragments or started intents.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment fragment(MainActivity activity, Class<?> type) {
        // Fragments are added under their class's full name as tag; null means that screen is not
        // showing.
        return activity.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    private Intent startedActivity(MainActivity activity) {
        // Each call takes one intent off the queue, so a second call returns the next one or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void saveGame(String name, int floor) {
        // Only floor is set, which is all the record list and the resume check read.
        GameMain gameMain = new GameMain();
        gameMain.floor = floor;
        MapPool.save(name, gameMain);
    }

    @Test
    public void startShowsTheMenuInTheSetOrientationWithMusicWhileResumed() {
        // Set before the activity is built, so onCreate already requests landscape.
        ScreenConfig.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("New game", ((Button) activity.findViewById(R.id.new_game)).getText().toString());
        assertEquals("Read record", ((Button) activity.findViewById(R.id.read_record)).getText().toString());
        assertEquals("Settings", ((Button) activity.findViewById(R.id.setting)).getText().toString());
        assertEquals("Exit", ((Button) activity.findViewById(R.id.exit)).getText().toString());

        // The first service started on launch carries the start action and the music file; pausing
        // sends a stop.
        Intent music = shadowOf(activity).getNextStartedService();
        assertEquals(BgSoundService.Action.start, music.getSerializableExtra("action"));
        assertEquals("mt50/bg_music.wav", music.getStringExtra("music_file"));
        controller.pause();
        assertEquals(BgSoundService.Action.stop, shadowOf(activity).getNextStartedService().getSerializableExtra("action"));

        MessageToast.show("hello");
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void newGameWithoutSaveOpensTheGame() {
        // With no save the menu starts GameActivity at once and finishes itself.
        MainActivity activity = start();
        click(activity, R.id.new_game);
        assertEquals(GameActivity.class.getName(), startedActivity(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newGameOverASaveAsksFirst() {
        // A floor-3 auto save makes New game ask before overwriting.
        saveGame(MapPool.AUTO, 3);
        MainActivity activity = start();

        click(activity, R.id.new_game);
        NewGameDialog dialog = (NewGameDialog) fragment(activity, NewGameDialog.class);
        assertEquals(activity.getString(R.string.new_game_tip),
                ((TextView) dialog.getView().findViewById(R.id.content)).getText().toString());
        // Cancel dismisses the dialog and keeps the save, and nothing is started.
        dialog.getView().findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment(activity, NewGameDialog.class));
        assertTrue(MapPool.hasSavedGame());
        assertNull(startedActivity(activity));

        click(activity, R.id.new_game);
        // OK deletes the auto save and then opens the game.
        fragment(activity, NewGameDialog.class).getView().findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MapPool.hasSavedGame());
        assertEquals(GameActivity.class.getName(), startedActivity(activity).getComponent().getClassName());
    }

    @Test
    public void aFailedDeleteKeepsTheMenu() {
        // A save that cannot be deleted: a folder with a file in it.
        File save = new File(RuntimeEnvironment.getApplication().getFilesDir(), "records/auto.json");
        // Makes records/auto.json a directory holding a file, so the path exists but deleting it
        // fails; the menu then shows delete_fail, starts nothing and stays open.
        assertTrue(new File(save, "inside").mkdirs());
        MainActivity activity = start();

        click(activity, R.id.new_game);
        fragment(activity, NewGameDialog.class).getView().findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.delete_fail), ShadowToast.getTextOfLatestToast());
        assertNull(startedActivity(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void readRecordListsTheSavesAndResumesThePickedOne() {
        MainActivity activity = start();
        click(activity, R.id.read_record);
        ListView list = (ListView) fragment(activity, RecordFragment.class).getView().findViewById(R.id.list);
        // With no saves the list is empty and the empty view is shown.
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, fragment(activity, RecordFragment.class).getView().findViewById(R.id.empty_view).getVisibility());
        // Closed so the next click opens a fresh RecordFragment that reads the new saves.
        activity.closeFragment();

        saveGame(MapPool.AUTO, 1);
        saveGame("mine", 3);
        click(activity, R.id.read_record);
        list = (ListView) fragment(activity, RecordFragment.class).getView().findViewById(R.id.list);
        assertEquals(2, list.getCount());
        // The test does not fix the order of the two records, so it finds which row holds "mine".
        int mine = ((MapPool.Record) list.getItemAtPosition(0)).name.equals("mine") ? 0 : 1;
        View item = list.getAdapter().getView(mine, null, list);
        assertEquals("mine", ((TextView) item.findViewById(R.id.record_name)).getText().toString());
        assertEquals("Floor 3", ((TextView) item.findViewById(R.id.floor)).getText().toString());

        // Picking "mine" copies it into the auto slot (floor 3 read back from AUTO), removes
        // "mine" and starts the game.
        list.performItemClick(item, mine, mine);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, MapPool.readRecord(MapPool.AUTO).gameMain.floor);
        assertNull(MapPool.readRecord("mine"));
        assertEquals(GameActivity.class.getName(), startedActivity(activity).getComponent().getClassName());
    }

    @Test
    public void settingsAreStoredAndTheMusicFollowsAtOnce() {
        MainActivity activity = start();
        // Takes the launch's music start off the queue, so the next started service is the one the
        // toggle causes.
        shadowOf(activity).getNextStartedService();
        click(activity, R.id.setting);
        View view = fragment(activity, SettingFragment.class).getView();

        ((SettingCheckBox) view.findViewById(R.id.background_music)).findViewById(R.id.checkbox_icon).performClick();
        assertFalse(ScreenConfig.isBgMusicOn());
        assertEquals(BgSoundService.Action.stop, shadowOf(activity).getNextStartedService().getSerializableExtra("action"));
        // Clicking the label toggles the setting too, turning music back on and sending start.
        view.findViewById(R.id.background_music).findViewById(R.id.checkbox_text).performClick();
        assertTrue(ScreenConfig.isBgMusicOn());
        assertEquals(BgSoundService.Action.start, shadowOf(activity).getNextStartedService().getSerializableExtra("action"));

        view.findViewById(R.id.game_sound).findViewById(R.id.checkbox_icon).performClick();
        assertFalse(ScreenConfig.isSoundOn());

        // The choice is stored at once, and a newly started menu requests landscape.
        view.findViewById(R.id.orientation_land).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ScreenConfig.getOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, start().getRequestedOrientation());
    }

    @Test
    public void exitStopsTheMusicAndFinishes() {
        MainActivity activity = start();
        click(activity, R.id.exit);
        // Exit stops BgSoundService directly rather than sending a stop action.
        assertEquals(BgSoundService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesAFragmentThenExitsOnASecondPress() {
        MainActivity activity = start();
        click(activity, R.id.setting);
        // The first press only closes the open fragment.
        activity.onBackPressed();
        assertNull(fragment(activity, SettingFragment.class));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // With no fragment open, one press shows press_again_exit and a second press finishes.
        assertEquals(activity.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
