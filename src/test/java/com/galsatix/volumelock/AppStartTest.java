/*
 * Checks a cold start with the lock already saved. A true "key_volume_lock" in the "pref_key_file"
 * preferences must show a checked, locked toggle, and the activity must end up bound to the
 * service.
 */
package com.galsatix.volumelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galsatix.volumelock.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsTheSavedLockState() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_key_file", Context.MODE_PRIVATE)
                .edit().putBoolean("key_volume_lock", true).commit();

        MainActivity activity = Start.launch().get();

        assertEquals("[x] Media volume locked\n[Donate 1] [Donate 10]", Start.screen(activity));
        assertTrue(activity.serviceBound);
    }
}
