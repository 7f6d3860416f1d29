/*
 * Binds each control to its stored value in ScreenConfig. The two check boxes and the orientation
 * radio group are first set from ScreenConfig, and listeners attached afterwards write each change
 * back. Only the music box also calls the host, so the music can start or stop right away. Sound
 * and orientation changes are only stored.
 */
package com.melvomex.game.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.melvomex.game.config.ScreenConfig;
import com.melvomex.game.widget.SettingCheckBox;
import com.melvomex.magictower.R;

/**
 * Background music, game sound and screen orientation, stored by ScreenConfig. The music row
 * also starts or stops the music at once through SettingListener.
 */
public class SettingFragment extends BaseFragment {

    public interface SettingListener extends FragmentCallback2 {
        void onBgMusicEnabled();

        void onBgMusicDisabled();
    }

    private SettingListener listener;

    @Override
    public void setCallback(FragmentCallback2 callback) {
        // Throws ClassCastException when the host does not implement SettingListener.
        listener = (SettingListener) callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        SettingCheckBox music = (SettingCheckBox) view.findViewById(R.id.background_music);
        // The box is set before its listener is attached, so filling in the stored value does not
        // store it again or start the music.
        music.setChecked(ScreenConfig.isBgMusicOn());
        music.setOnCheckedChangeListener(new SettingCheckBox.CheckChangeListener() {
            @Override
            public void onCheckChanged(SettingCheckBox checkBox, boolean checked) {
                // Stored first, so the choice is kept even when no host listener is set.
                ScreenConfig.setBgMusicOn(checked);
                if (listener == null) return;
                if (checked) {
                    listener.onBgMusicEnabled();
                } else {
                    listener.onBgMusicDisabled();
                }
            }
        });

        SettingCheckBox sound = (SettingCheckBox) view.findViewById(R.id.game_sound);
        sound.setChecked(ScreenConfig.isSoundOn());
        sound.setOnCheckedChangeListener(new SettingCheckBox.CheckChangeListener() {
            @Override
            public void onCheckChanged(SettingCheckBox checkBox, boolean checked) {
                ScreenConfig.setSoundOn(checked);
            }
        });

        RadioGroup orientation = (RadioGroup) view.findViewById(R.id.orientation_group);
        int current = ScreenConfig.getOrientation();
        // A stored portrait or landscape value checks the matching button. Any other stored value
        // checks the group's third child, whose selection the listener below stores as
        // SCREEN_ORIENTATION_UNSPECIFIED. Checking here happens before the listener is attached,
        // so it writes nothing.
        orientation.check(current == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? R.id.orientation_port
                : current == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? R.id.orientation_land
                : orientation.getChildAt(2).getId());
        orientation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the two named buttons stores SCREEN_ORIENTATION_UNSPECIFIED.
                // The value is only stored here.
                ScreenConfig.setOrientation(checkedId == R.id.orientation_port ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : checkedId == R.id.orientation_land ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        });

        view.findViewById(R.id.back).setOnClickListener(closeListener);
        return view;
    }
}
