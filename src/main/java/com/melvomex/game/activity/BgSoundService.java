package com.melvomex.game.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.melvomex.game.config.ScreenConfig;

/**
 * Plays the background music ("music_file", an asset) through its SoundPlayer, which also plays
 * the game's effects while the service runs. "action" says what to do.
 */
public class BgSoundService extends Service {

    public enum Action {
        start, stop, exit
    }

    private SoundPlayer soundPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        soundPlayer = new SoundPlayer(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Action action = intent != null ? (Action) intent.getSerializableExtra("action") : null;
        if (action == Action.start && ScreenConfig.isBgMusicOn()) {
            soundPlayer.playSound(intent.getStringExtra("music_file"));
        } else if (action == Action.stop) {
            soundPlayer.stopSound();
        } else if (action == Action.exit) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        SoundPlayer.releaseInstance();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
