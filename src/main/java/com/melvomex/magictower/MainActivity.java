/*
 * Runs the title menu: new game, load record, settings and exit. A FragmentNavigator binds the
 * fragments and the new-game dialog to listeners. Those listeners prepare the save slot through
 * MapPool before enterGame starts GameActivity and finishes this screen. Background music is
 * started in onResume and stopped in onPause by sending actions to BgSoundService. A back press
 * first pops the fragment stack, and exiting needs a second press within one second.
 */
package com.melvomex.magictower;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.melvomex.base.BaseActivity;
import com.melvomex.util.LifecycleHelper;
import com.melvomex.game.activity.BgSoundService;
import com.melvomex.game.activity.FragmentNavigator;
import com.melvomex.game.activity.GameActivity;
import com.melvomex.game.data.AssetPaths;
import com.melvomex.game.data.MapPool;
import com.melvomex.game.config.ScreenConfig;
import com.melvomex.game.dialog.NewGameDialog;
import com.melvomex.game.fragment.BaseFragment;
import com.melvomex.game.fragment.RecordFragment;
import com.melvomex.game.fragment.SettingFragment;

public class MainActivity extends BaseActivity implements View.OnClickListener, BaseFragment.FragmentCallback{

    private long lastBackPressTime;

    private FragmentNavigator navigator;

    private NewGameDialog.NewGameListener newGameListener = new NewGameDialog.NewGameListener() {
        @Override
        public void onConfirm() {
            // The dialog is popped before the save is deleted. If deletion fails, the menu stays
            // and a toast is shown.
            closeFragment();
            if(MapPool.deleteSave()) {
                enterGame();
            } else {
                Toast.makeText(MainActivity.this, R.string.delete_fail, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private RecordFragment.RecordListener recordListener = new RecordFragment.RecordListener() {
        @Override
        public void onRecordSelected(int index, String recordName) {
            closeFragment();

            // A record other than "auto" is renamed to "auto" after the existing auto save is
            // deleted, then the game is entered. Choosing "auto" enters directly.
            if (!TextUtils.equals(recordName, "auto")) {
                MapPool.deleteSave();
                MapPool.renameSave(recordName, "auto");
            }

            enterGame();
        }
    };

    private SettingFragment.SettingListener settingListener = new SettingFragment.SettingListener() {

        @Override
        public void onBgMusicEnabled() {
            startBgMusic();
        }

        @Override
        public void onBgMusicDisabled() {
            stopBgMusic();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ScreenConfig.getOrientation());

        setContentView(R.layout.activity_main);

        findViewById(R.id.new_game).setOnClickListener(this);
        findViewById(R.id.read_record).setOnClickListener(this);
        findViewById(R.id.setting).setOnClickListener(this);
        findViewById(R.id.exit).setOnClickListener(this);

        // Each binding ties a fragment or dialog class to the listener it reports to. The two
        // fragments share the full-screen container.
        navigator = new FragmentNavigator(getSupportFragmentManager());
        navigator.bindFragment(RecordFragment.class,R.id.full_fragment_content, recordListener);
        navigator.bindFragment(SettingFragment.class,R.id.full_fragment_content, settingListener);
        navigator.bindDialog(NewGameDialog.class, newGameListener);
        navigator.start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        startBgMusic();
    }

    @Override
    protected void onPause() {
        super.onPause();

        stopBgMusic();
    }

    @Override
    public void onBackPressed() {
        // popBackStackImmediate returns true when a fragment was on the stack, so the press only
        // closes that fragment.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            // fragment处理了
        } else {
            // 这个没处理
            long now = System.currentTimeMillis();
            // Two presses under 1000 ms apart exit, for example at 5000 and 5600 ms. A press at
            // 6500 after one at 5000 only shows the hint and restarts the window.
            if (now - lastBackPressTime < 1000) {
                exitBgService();
                super.onBackPressed();
            } else {
                lastBackPressTime = now;
                Toast.makeText(this, R.string.press_again_exit, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.release(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_game:
                startNewGame();
                break;

            case R.id.read_record:
                navigator.showFragment(RecordFragment.class, "start_mode", 0);
                break;

            case R.id.setting:

                navigator.showFragment(SettingFragment.class);
                break;
            case R.id.exit:
                exitBgService();
                finish();
                break;
        }
    }

    private void startNewGame() {
        // With a saved game, the player must confirm through NewGameDialog, whose confirm deletes
        // the save. Otherwise the game starts at once.
        if (MapPool.hasSavedGame()) {
            navigator.showFragment(NewGameDialog.class, "content_string", getString(R.string.new_game_tip));
        } else {
            enterGame();
        }
    }

    private void enterGame() {
        Intent intent = new Intent(MainActivity.this, GameActivity.class);
        startActivity(intent);
        // Finishing removes the menu, so leaving the game does not come back to it.
        finish();
    }

    /**
     * Each resume sends a start command with the music file path; BgSoundService acts on the
     * action extra.
     */
    private void startBgMusic() {
        Intent intent = new Intent(this, BgSoundService.class);
        intent.putExtra("action", BgSoundService.Action.start);
        intent.putExtra("music_file", AssetPaths.getBgMusicFile());
        startService(intent);
    }

    private void stopBgMusic() {
        Intent intent = new Intent(this, BgSoundService.class);
        intent.putExtra("action", BgSoundService.Action.stop);
        startService(intent);
    }

    private void exitBgService() {
        Intent intent = new Intent(this, BgSoundService.class);
        intent.putExtra("action", BgSoundService.Action.exit);

        intent = new Intent(this, BgSoundService.class);
        stopService(intent);
    }

    @Override
    public void closeFragment() {
        getSupportFragmentManager().popBackStackImmediate();
    }
}
