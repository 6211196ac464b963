/*
 * Tests how the lock behaves across the app: the main screen's toggle, the volume broadcast, the
 * quick settings tile, and leaving the screen with the lock on or off. State is read straight from
 * the "pref_key_file" preferences, where "key_volume_lock" is the lock, "key_volume_level" the
 * kept volume and "key_volume_level_" a mark. Volume itself is read from AudioManager's music
 * stream.
 */
package com.galsatix.volumelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.service.quicksettings.Tile;

import a.l.a.a_2;

import com.galsatix.volumelock.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import me.valnolio.customtogglebutton.CustomToggleButton;

@RunWith(RobolectricTestRunner.class)
public class VolumeLockTest {

    private static final Intent VOLUME_CHANGED = new Intent("android.media.VOLUME_CHANGED_ACTION");

    private Application app;
    private SharedPreferences prefs;
    private AudioManager audio;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("pref_key_file", Context.MODE_PRIVATE);
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Sets the music volume with no flags, announces it the way the system does, and idles the
     * main looper so that the registered receiver handles it before the caller asserts.
     */
    private void broadcastVolume(int volume) {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        app.sendBroadcast(VOLUME_CHANGED);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toggleSavesTheLockAndTheVolume() throws Exception {
        // Volume 7 is set before launch so that the toggle click saves it as the locked level.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        ActivityController<? extends MainActivity> controller = Start.launch();
        CustomToggleButton toggle = controller.get().findViewById(R.id.checkbox_media);

        toggle.performClick();
        assertTrue(prefs.getBoolean("key_volume_lock", false));
        assertEquals(7, prefs.getInt("key_volume_level", 0));
        assertEquals("Media volume locked", toggle.getText().toString());

        // recreate() destroys and rebuilds the activity, so the checked state must come back from
        // the preferences.
        controller.recreate();
        CustomToggleButton reopened = controller.get().findViewById(R.id.checkbox_media);
        assertTrue(reopened.isChecked());

        reopened.performClick();
        assertFalse(prefs.getBoolean("key_volume_lock", true));
        assertEquals("Media volume unlocked", reopened.getText().toString());
    }

    @Test
    public void lockedVolumeIsSetBackAndItsOwnChangeOnlyClearsTheMark() throws Exception {
        prefs.edit().putBoolean("key_volume_lock", true).commit();
        // This is set before launch, so the locked start records 4 as the level to keep.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        Start.launch();
        assertEquals(4, prefs.getInt("key_volume_level", 0));

        // Tracing it: 11 differs from the kept 4, so the stream goes back to 4 and the mark is
        // set. The next broadcast, with 9, is taken as that reset's own change, so it only clears
        // the mark and 9 stays.
        broadcastVolume(11);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(prefs.getBoolean("key_volume_level_", false));

        broadcastVolume(9);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(prefs.getBoolean("key_volume_level_", true));
    }

    @Test
    public void unlockedVolumeIsRecorded() throws Exception {
        Start.launch();

        // Without the lock, a new volume is stored as the level instead of being undone.
        broadcastVolume(6);

        assertEquals(6, prefs.getInt("key_volume_level", 0));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void tileLocksAndUnlocksAndStopsListeningWhenRemoved() {
        MyQSTileService service = Robolectric.buildService(MyQSTileService.class).create().get();
        ShadowApplication shadowApp = shadowOf(app);

        // The tile callbacks are called directly. onTileAdded must show the saved state, unlocked
        // here, and register the service's own volume receiver.
        service.onTileAdded();
        assertEquals(Tile.STATE_INACTIVE, service.getQsTile().getState());
        assertTrue(shadowApp.getReceiversForIntent(VOLUME_CHANGED).contains(service.receiver));

        // Each click flips the saved lock and the tile state together.
        service.onClick();
        assertEquals(Tile.STATE_ACTIVE, service.getQsTile().getState());
        assertTrue(prefs.getBoolean("key_volume_lock", false));

        service.onClick();
        assertEquals(Tile.STATE_INACTIVE, service.getQsTile().getState());
        assertFalse(prefs.getBoolean("key_volume_lock", true));

        service.onTileRemoved();
        assertTrue(shadowApp.getReceiversForIntent(VOLUME_CHANGED).isEmpty());
    }

    @Test
    public void leavingTheScreenUnlockedStopsTheServiceAndFinishes() throws Exception {
        ActivityController<? extends MainActivity> controller = Start.launch();

        controller.pause();

        // With the lock off nothing needs the service, so pausing makes it stop itself and the
        // activity finish.
        assertTrue(shadowOf(Start.service.get()).isStoppedBySelf());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void leavingTheScreenUnlockedAfterTheServiceDisconnectedFinishes() throws Exception {
        ActivityController<? extends MainActivity> controller = Start.launch();
        // The connection is dropped by hand; the pause must still finish the activity even with no
        // service to stop.
        controller.get().serviceConnection.onServiceDisconnected(null);

        controller.pause();

        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void leavingTheScreenLockedKeepsItAndTakesOutItsReceiver() throws Exception {
        prefs.edit().putBoolean("key_volume_lock", true).commit();
        ActivityController<? extends MainActivity> controller = Start.launch();
        MainActivity activity = controller.get();
        // a_2.a keeps one registry per application, so this is the one the activity filled. The
        // first record under "broadcast_to_activity" must hold activityReceiver.
        a_2 registry = a_2.a(activity);
        a_2.c_2 record = registry.c.get("broadcast_to_activity").get(0);
        assertSame(activity.activityReceiver, record.b);
        assertNotNull(registry.b.get(activity.activityReceiver));

        // With the lock on, the service keeps running and the activity does not finish. Its
        // receiver record is still marked as taken out and removed from both maps.
        controller.pause();

        assertFalse(activity.isFinishing());
        assertFalse(shadowOf(Start.service.get()).isStoppedBySelf());
        assertTrue(record.c);
        assertNull(registry.c.get("broadcast_to_activity"));
        assertNull(registry.b.get(activity.activityReceiver));
    }
}
