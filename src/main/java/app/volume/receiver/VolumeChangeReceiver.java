/*
 * Enforces the media volume lock on each volume-change broadcast. When unlocked, it records the
 * current music volume under key_volume_level. When locked, it resets the stream to that saved
 * level and sets a flag, so the next broadcast counts as its own change; that broadcast is skipped
 * and the flag cleared. Ringer and interruption-filter broadcasts are accepted but ignored.
 */
package app.volume.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;

import app.volume.prefs.PreferenceStore;

public class VolumeChangeReceiver extends BroadcastReceiver {

    public static final String tag = VolumeChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
            String msg;
            PreferenceStore store = PreferenceStore.INSTANCE;
            if (store.isVolumeLocked()) {
                SharedPreferences prefs = store.prefs;
                // The flag marks a volume change made by this receiver itself
                boolean changedByMe = prefs != null && prefs.getBoolean("key_volume_level_", false);
                if (changedByMe) {
                    if (prefs != null) prefs.edit().putBoolean("key_volume_level_", false).apply();
                    msg = "Volume is changed by me";
                } else {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    // With prefs unset or no level saved, this falls back to 0, which silences the
                    // music stream.
                    int volumeLevel = prefs == null ? 0 : prefs.getInt("key_volume_level", 0);
                    // Flags 0 means no volume UI and no sound. Any broadcast this reset triggers
                    // is then treated as the receiver's own because of the flag set below.
                    audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC, volumeLevel, 0
                    );
                    if (prefs != null) prefs.edit().putBoolean("key_volume_level_", true).apply();
                    msg = "Volume locked to: " + volumeLevel;
                }
            } else {
                // Unlocked: track the level, so a later lock restores this one.
                int volume = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(
                    AudioManager.STREAM_MUSIC
                );
                SharedPreferences prefs = store.prefs;
                if (prefs != null) prefs.edit().putInt("key_volume_level", volume).apply();
                msg = "Volume set to: " + volume;
            }
            Log.d(tag, msg);
        } else if ("android.media.RINGER_MODE_CHANGED".equals(action)) {
        } else if ("android.app.action.INTERRUPTION_FILTER_CHANGED".equals(action)) {
        }
    }
}
