/*
 * Reads and writes the player's settings in the private SharedPreferences file "screen_config".
 * Each getter has a default that holds until its setter has run: portrait orientation, sound on,
 * music on and shop page 0. Every call fetches the preferences again from
 * AppApplication.appContext, so that context must be set before any access. Setters use apply,
 * which writes to disk in the background, but a getter called afterwards already sees the new
 * value.
 */
package com.melvomex.game.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

import com.melvomex.magictower.AppApplication;

/**
 * The player's settings, kept in SharedPreferences: background music, game sound, screen
 * orientation (an ActivityInfo.SCREEN_ORIENTATION_* value) and the shop shortcut's page.
 */
public class ScreenConfig {

    private static SharedPreferences preferences() {
        return AppApplication.appContext.getSharedPreferences("screen_config", Context.MODE_PRIVATE);
    }

    public static int getOrientation() {
        return preferences().getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void setOrientation(int orientation) {
        preferences().edit().putInt("orientation", orientation).apply();
    }

    public static boolean isSoundOn() {
        return preferences().getBoolean("sound", true);
    }

    public static void setSoundOn(boolean on) {
        preferences().edit().putBoolean("sound", on).apply();
    }

    public static boolean isBgMusicOn() {
        return preferences().getBoolean("bg_music", true);
    }

    public static void setBgMusicOn(boolean on) {
        preferences().edit().putBoolean("bg_music", on).apply();
    }

    public static int getShopPage() {
        return preferences().getInt("shop_page", 0);
    }

    public static void setShopPage(int page) {
        preferences().edit().putInt("shop_page", page).apply();
    }
}
