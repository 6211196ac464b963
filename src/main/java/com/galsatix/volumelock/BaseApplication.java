/*
 * Attaches the shared preferences file to PreferenceStore when the process starts, before other
 * components read the lock flag.
 */
package com.galsatix.volumelock;

import android.app.Application;

import app.volume.prefs.PreferenceStore;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceStore.INSTANCE.prefs = getApplicationContext().getSharedPreferences("pref_key_file", MODE_PRIVATE);
    }
}
