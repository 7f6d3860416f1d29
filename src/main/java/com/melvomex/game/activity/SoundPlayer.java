/*
 * Plays the game's sounds through one SoundPool of up to five music-stream voices. Building a
 * SoundPlayer makes it the shared static instance and queues every SoundEffect for loading, so the
 * static playEffect works until releaseInstance clears it. Named asset sounds are copied into the
 * cache directory, loaded from there and looped. The load listener starts a loop whose sample was
 * still loading when it was requested, and currentSoundName, shared with stopSound, decides which
 * one that is.
 */
package com.melvomex.game.activity;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.melvomex.game.config.ScreenConfig;
import com.melvomex.magictower.R;
import com.melvomex.util.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class SoundPlayer extends SoundPool {

    public enum SoundEffect {
        openDoor(R.raw.sound_door),
        fight(R.raw.sound_fight),
        getGood(R.raw.sound_good),
        buySuccess(R.raw.sound_buy_success),
        buyError(R.raw.sound_buy_error),
        fail(R.raw.sound_fail),
        scenario_1_start(R.raw.sound_scenario_1_begin),
        scenario_1_beat(R.raw.sound_scenario_1_beat),
        ;
        private int soundResId;

        SoundEffect(int soundResId) {
            this.soundResId = soundResId;
        }
    }

    /**
     * Each constructor call sets this, so the most recently built SoundPlayer is the one used.
     */
    private static SoundPlayer instance;

    /**
     * Does nothing before a SoundPlayer is built or after releaseInstance.
     */
    public static void playEffect(SoundEffect effect) {
        if (instance != null) {
            instance.playSoundEffect(effect);
        }
    }

    public static void releaseInstance() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    private Context context;
    private Map<String, Integer> soundIds;
    /**
     * Only the last looping stream is kept, and that is the one stopSound stops.
     */
    private int streamId;
    /**
     * The constructor fills this for every SoundEffect, so lookups in playSoundEffect find an
     * entry.
     */
    private EnumMap<SoundEffect, Integer> effectIds;

    public SoundPlayer(Context context) {
        super(5, AudioManager.STREAM_MUSIC, 0);
        this.context = context;
        instance = this;

        soundIds = new HashMap<>();
        effectIds = new EnumMap<>(SoundEffect.class);

        setOnLoadCompleteListener(loadListener);
        loadEffects();
    }

    private void loadEffects() {
        for (SoundEffect effect : SoundEffect.values()) {
            int resId = effect.soundResId;
            int id = load(context, resId, 0);
            effectIds.put(effect, id);
        }
    }

    public void playSoundEffect(SoundEffect effect) {
        if (ScreenConfig.isSoundOn()) {
            // Plays once (loop 0) at full volume and normal rate, and only while ScreenConfig
            // reports sound on.
            play(effectIds.get(effect), 1, 1, 0, 0, 1);
        }
    }

    /**
     * Loops the named asset sound: at once when it was loaded before, else once its load
     * completes.
     */
    public void playSound(String assetName) {
        // Set before the lookup so the load listener can match this sample when its load finishes.
        currentSoundName = assetName;
        Integer soundId = soundIds.get(assetName);
        if (soundId != null) {
            // Loop -1 repeats until stopSound.
            streamId = play(soundId, 1, 1, 0, -1, 1);
            return;
        }
        // SoundPool loads a file, so the asset is copied into the cache once.
        File file = new File(context.getCacheDir(), assetName.replace('/', '_'));
        InputStream in = null;
        OutputStream out = null;
        try {
            // An existing cache file is reused without copying again.
            if (!file.exists()) {
                in = context.getAssets().open(assetName);
                out = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                for (int count; (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                }
            }
            // An id is stored only when no IOException was thrown first, so a failed copy is
            // retried on the next call.
            soundIds.put(assetName, load(file.getPath(), 1));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.close(in);
            StreamUtils.close(out);
        }
    }

    public void stopSound() {
        // Clearing the name stops a load still in progress from starting playback after the stop.
        currentSoundName = null;
        stop(streamId);
    }

    // Starts looping the current named sound once its sample has finished loading.
    private OnLoadCompleteListener loadListener = new OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            // Effect samples load into the same pool, so the id check keeps their completions from
            // starting a loop.
            Integer playId = soundIds.get(currentSoundName);
            if (playId != null && playId == sampleId) {
                streamId = play(sampleId, 1, 1, 0, -1, 1);
            }
        }
    };

    private String currentSoundName;
}
