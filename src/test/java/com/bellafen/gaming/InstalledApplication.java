package com.bellafen.gaming;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/** Grants the install-time permissions, as a device's installer does, before the app starts. */
public class InstalledApplication extends pbkklevnApplication {
    @Override
    public void onCreate() {
        // Granted before super.onCreate, so the inits there already hold INTERNET.
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        super.onCreate();
    }
}
