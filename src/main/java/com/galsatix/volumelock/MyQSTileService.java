/*
 * Quick Settings tile that toggles the volume lock. Adding the tile loads prefs, registers a
 * VolumeChangeReceiver and shows the tile inactive. A click flips both the tile state and the
 * stored flag, registering the receiver again when locking. Removing the tile unregisters the
 * receiver. The tile's current state, not the stored flag, decides which way a click goes.
 */
package com.galsatix.volumelock;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Log;

import app.volume.prefs.PreferenceStore;
import app.volume.receiver.VolumeChangeReceiver;

public class MyQSTileService extends TileService {

    public VolumeChangeReceiver receiver;

    public final void startVolumeListening() {
        // The null check keeps the receiver registered at most once per service instance.
        if (this.receiver != null) return;
        Log.d(VolumeChangeReceiver.tag, "start volume listening");
        this.receiver = new VolumeChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        filter.addAction("android.media.RINGER_MODE_CHANGED");
        // The interruption-filter broadcast exists only from API 23 (M).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            filter.addAction("android.app.action.INTERRUPTION_FILTER_CHANGED");
        registerReceiver(this.receiver, filter);
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
        PreferenceStore store = PreferenceStore.INSTANCE;
        store.prefs = getApplicationContext().getSharedPreferences("pref_key_file", MODE_PRIVATE);
        startVolumeListening();
        Tile tile = getQsTile();
        tile.setState(Tile.STATE_INACTIVE);
        tile.updateTile();
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
        Log.d(VolumeChangeReceiver.tag, "stop volume listening");
        try {
            // Any failure here, such as a receiver that is null or was never registered, is
            // ignored. The field is then cleared, so a later add can register again.
            unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
        receiver = null;
    }

    @Override
    public void onClick() {
        PreferenceStore store = PreferenceStore.INSTANCE;
        super.onClick();
        Tile tile = getQsTile();

        if (tile.getState() == Tile.STATE_INACTIVE) {
            tile.setState(Tile.STATE_ACTIVE);
            store.setVolumeLocked(true);
            startVolumeListening();
        } else {
            tile.setState(Tile.STATE_INACTIVE);
            // Unlocking leaves the receiver registered, so it keeps recording the current level.
            store.setVolumeLocked(false);
        }
        tile.updateTile();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.d(VolumeChangeReceiver.tag, "onstart");
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
    }
}
