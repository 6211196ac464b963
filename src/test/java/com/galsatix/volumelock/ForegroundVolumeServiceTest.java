/*
 * Drives ForegroundVolumeService through what happens when the main screen leaves: Start launches
 * it, then the screen is paused and stopped and the last client unbinds, as Android does. The
 * tests read the foreground notification that Robolectric records on that unbind. They then fire
 * its pending intents and its close view and check that each one reopens MainActivity or makes the
 * service stop itself. Each Start.launch replaces the static Start.service, so every test reads
 * the controller of its own launch.
 */
package com.galsatix.volumelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.galsatix.volumelock.activities.MainActivity;
import com.galsatix.volumelock.services.ForegroundVolumeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class ForegroundVolumeServiceTest {

    /** The app is started locked, then its screen leaves and Android unbinds the last client. */
    private Notification leave() throws Exception {
        // The lock is saved before launch because pausing an unlocked screen stops the service and
        // finishes the activity, as VolumeLockTest shows, and then no notification would follow.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_key_file", Context.MODE_PRIVATE)
                .edit().putBoolean("key_volume_lock", true).commit();
        Start.launch().pause().stop();
        Start.service.unbind();
        // This is null if the unbind posted nothing, which is what the configuration-change test
        // expects.
        return shadowOf(Start.service.get()).getLastForegroundNotification();
    }

    @Test
    public void lastUnbindGoesToTheForegroundWithTheNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Notification notification = leave();
        ShadowService service = shadowOf(Start.service.get());

        assertEquals(1223344, service.getLastForegroundNotificationId());
        assertEquals("volume_channel", notification.getChannelId());
        // The channel is looked up only after posting, so the service must have created it by the
        // time it posts the notification.
        NotificationChannel channel = app.getSystemService(NotificationManager.class)
                .getNotificationChannel("volume_channel");
        assertEquals("Volume lock", channel.getName().toString());
        assertEquals(app.getString(R.string.channel_description), channel.getDescription());
        assertEquals(R.layout.notification_small, notification.contentView.getLayoutId());
        assertEquals(R.drawable.ic_not, notification.getSmallIcon().getResId());
        assertEquals(app.getColor(R.color.white), notification.color);

        // A client binding again must take the service out of the foreground.
        Start.service.rebind();
        assertTrue(service.isForegroundStopped());
    }

    @Test
    public void nightModeColoursTheNotificationBlack() throws Exception {
        // The "+night" qualifier takes effect before leave() launches anything, so the service
        // already reads the night colour when it builds the notification.
        RuntimeEnvironment.setQualifiers("+night");

        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.black), leave().color);
    }

    @Test
    public void unbindAfterAConfigurationChangePostsNothing() throws Exception {
        Start.launch().pause().stop();
        // No lock is saved here, and the service sees a configuration change before the last
        // unbind; with both, the unbind must leave no foreground notification.
        Start.service.get().onConfigurationChanged(new Configuration());

        Start.service.unbind();

        assertNull(shadowOf(Start.service.get()).getLastForegroundNotification());
    }

    @Test
    public void contentIntentOpensTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Notification notification = leave();
        // The launch itself started an activity, so that one is cleared and the next one read is
        // the one the content intent starts.
        shadowOf(app).clearNextStartedActivities();

        notification.contentIntent.send();
        // Pending intents are delivered through the main looper, so it is idled before anything is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // getFlags is compared whole, so exactly these four flags must be set and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started.getFlags());
    }

    @Test
    public void closeViewStopsTheServiceWhoseEndUnregistersItsReceivers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Notification notification = leave();
        // The remote views are inflated into a throwaway parent so that the close view can be
        // clicked like a real one.
        View close = notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.close);
        assertFalse(shadowOf(Start.service.get()).isStoppedBySelf());

        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(Start.service.get()).isStoppedBySelf());
        // isStoppedBySelf only records the stop request. destroy() runs onDestroy, and after that
        // neither the service's own action nor the volume broadcast may still find a receiver.
        Start.service.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(ForegroundVolumeService.TAG)));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("android.media.VOLUME_CHANGED_ACTION")));
    }

    @Test
    public void deleteIntentStopsTheService() throws Exception {
        Notification notification = leave();
        assertFalse(shadowOf(Start.service.get()).isStoppedBySelf());

        notification.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(Start.service.get()).isStoppedBySelf());
    }

    @Test
    public void startFromTheNotificationStopsTheService() throws Exception {
        Start.launch();
        ServiceController<ForegroundVolumeService> service = Start.service;
        // A start intent without the extra leaves the service running. The start ids 1 and 2 are
        // distinct, as Android would give them.
        service.withIntent(new Intent()).startCommand(0, 1);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        service.withIntent(new Intent().putExtra("started_from_notification", true)).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
