/*
 * Stores the application context in a static field at process start and creates the two toast
 * helpers once, before any activity runs.
 */
package com.melvomex.magictower;

import android.app.Application;
import android.content.Context;

import com.melvomex.game.widget.FightResultToast;
import com.melvomex.game.widget.MessageToast;

public class AppApplication extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        MessageToast.create();
        FightResultToast.create();
    }
}
