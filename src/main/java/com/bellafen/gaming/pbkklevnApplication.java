/*
 * Keeps the application context in a static field for code without a Context, then initialises the
 * Adjust helper and the device-id singleton once per process, before any activity is created.
 */
package com.bellafen.gaming;

import android.app.Application;
import android.content.Context;

import com.bellafen.tools.GuiAdjustHelp;
import com.bellafen.tools.GuiDeviceUtils;

public class pbkklevnApplication extends Application {

    private static Context appContext;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        GuiAdjustHelp.init(this);
        GuiDeviceUtils.getInstance().init(this);
    }
}
