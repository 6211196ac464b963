/*
 * Single shared holder for the lock flag. prefs stays null until BaseApplication or the tile
 * service assigns it.
 */
package app.volume.prefs;

import android.content.SharedPreferences;

public class PreferenceStore {

    public static final PreferenceStore INSTANCE = new PreferenceStore();

    public SharedPreferences prefs;

    public boolean isVolumeLocked() {
        // Reads as unlocked while prefs is unset.
        return prefs == null ? false : prefs.getBoolean("key_volume_lock", false);
    }

    public void setVolumeLocked(boolean lock) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("key_volume_lock", lock);
        editor.apply();
    }
}
