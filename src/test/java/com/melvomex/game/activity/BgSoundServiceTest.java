/*
 * Robolectric tests of BgSoundService's sound pool, reached through the service's private
 * soundPlayer field and inspected through ShadowSoundPool. A service is built and created for each
 * test. send starts the service with an action and the background music file. Playback is checked
 * by the music's cache path and by raw resource id.
 */
package com.melvomex.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;

import com.melvomex.game.config.ScreenConfig;
import com.melvomex.game.data.AssetPaths;
import com.melvomex.magictower.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BgSoundServiceTest {

    /**
     * JUnit makes a new test instance for each test, so each test starts with a freshly created
     * service.
     */
    private ServiceController<BgSoundService> controller = Robolectric.buildService(BgSoundService.class).create();

    private ShadowSoundPool pool() {
        // Reads the private field by reflection on each call.
        return shadowOf((SoundPool) ReflectionHelpers.getField(controller.get(), "soundPlayer"));
    }

    private void send(BgSoundService.Action action) {
        Intent intent = new Intent().putExtra("action", action).putExtra("music_file", AssetPaths.getBgMusicFile());
        controller.withIntent(intent).startCommand(0, 0);
    }

    private String musicPath() {
        // The music's path in the service's cache directory; the tests report loads and check
        // playback by this path.
        return new File(controller.get().getCacheDir(), "mt50_bg_music.wav").getPath();
    }

    @Test
    public void startLoopsTheMusicOnceLoadedAndStopEndsIt() {
        send(BgSoundService.Action.start);
        // The pool plays only after a load is reported complete, so the test reports it by hand; a
        // loop value of -1 means play on repeat.
        pool().notifyPathLoaded(musicPath(), true);
        assertEquals(-1, pool().getPathPlaybacks(musicPath()).get(0).loop);

        send(BgSoundService.Action.stop);
        // Past plays are cleared before the second load report, so the assert sees only what
        // happens after stop.
        pool().clearPlayed();
        pool().notifyPathLoaded(musicPath(), true);
        assertFalse(pool().wasPathPlayed(musicPath()));
    }

    @Test
    public void musicOffInTheSettingsPlaysNothing() {
        ScreenConfig.setBgMusicOn(false);
        send(BgSoundService.Action.start);
        // With music off, start neither writes the cache file nor plays anything.
        assertFalse(new File(musicPath()).exists());
        assertFalse(pool().wasPathPlayed(musicPath()));
    }

    @Test
    public void effectsPlayWhileTheServiceRunsAndTheSoundIsOn() {
        SoundPlayer.playEffect(SoundPlayer.SoundEffect.openDoor);
        assertTrue(pool().wasResourcePlayed(R.raw.sound_door));

        pool().clearPlayed();
        ScreenConfig.setSoundOn(false);
        SoundPlayer.playEffect(SoundPlayer.SoundEffect.openDoor);
        assertFalse(pool().wasResourcePlayed(R.raw.sound_door));

        ScreenConfig.setSoundOn(true);
        ShadowSoundPool shadow = pool();
        // The shadow is taken before destroy, so the last check looks at the pool the service used
        // while it ran.
        controller.destroy();
        SoundPlayer.playEffect(SoundPlayer.SoundEffect.openDoor);
        assertFalse(shadow.wasResourcePlayed(R.raw.sound_door));
    }
}
