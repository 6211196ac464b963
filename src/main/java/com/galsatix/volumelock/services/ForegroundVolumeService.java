/*
 * Keeps volume and ringer broadcasts flowing to a receiver while the service lives, and switches
 * between running as a bound service and as a foreground one. While a client is bound, the service
 * has no notification. When the last client unbinds, it posts a custom notification and calls
 * startForeground, and the next bind or rebind removes it. The configurationChanging flag lets a
 * client unbind and rebind across a configuration change without the notification appearing.
 */
package com.galsatix.volumelock.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.volume.receiver.VolumeChangeReceiver;
import app.volume.notification.NotificationActionReceiver;

import com.galsatix.volumelock.R;

public class ForegroundVolumeService extends Service{
    public static final String TAG = ForegroundVolumeService.class.getSimpleName();
    public VolumeChangeReceiver volumeReceiver;
    /**
     * True from a configuration change until the next bind or rebind, and read by onUnbind. For
     * example, a rotation sets it, the client unbinds with no notification posted, then rebinds
     * and the flag returns to false.
     */
    public boolean configurationChanging = false;
    public final IBinder binder = new LocalBinder();

    public BroadcastReceiver notificationReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");

        // A client has bound to this service, so it stops being a foreground service.
        stopForeground(true);
        configurationChanging = false;
        return binder;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigChanged");
        super.onConfigurationChanged(newConfig);
        configurationChanging = true;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        try {
            unregisterReceiver(volumeReceiver);
            unregisterReceiver(notificationReceiver);
        } catch (Exception e) {
        } finally {
            // Runs in finally so the superclass teardown happens even when unregistering throws.
            super.onDestroy();
        }
    }



    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        // The action is the class's simple name, the same string the notification's pending
        // intents set, so their broadcasts reach notificationReceiver.
        intentFilter.addAction(TAG);
        Log.i(TAG, "registerNotificationReceiver()");
        notificationReceiver = new NotificationActionReceiver(this);
        registerReceiver(notificationReceiver, intentFilter);

        volumeReceiver = new VolumeChangeReceiver();
        IntentFilter intentFilterVolume = new IntentFilter();
        intentFilterVolume.addAction("android.media.VOLUME_CHANGED_ACTION");
        intentFilterVolume.addAction("android.media.RINGER_MODE_CHANGED");
        // The interruption filter broadcast exists only from API 23, so it is added just there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            intentFilterVolume.addAction("android.app.action.INTERRUPTION_FILTER_CHANGED");
        }
        registerReceiver(volumeReceiver, intentFilterVolume);

    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(TAG, "onRebind");
        stopForeground(true);
        configurationChanging = false;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        // Called when the last client unbinds from this service. Unless a configuration
        // change is in progress, the service becomes a foreground service.
        if (!configurationChanging) {
            Log.i(TAG, "Start foreground (onUnbind)");
            String channelId = "volume_channel";

            int notificationId = 1223344;

            // Channels are required from API 26, and creating an existing channel again on a later
            // unbind only updates its name and description.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = getString(R.string.channel_name);
                String description = getString(R.string.channel_description);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(channelId, name, importance);
                channel.setDescription(description);
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }

             Intent activeIntent = new Intent();
            activeIntent.setAction(TAG);
            activeIntent.putExtra(TAG, "ACTIVATE");
            // Each pending intent needs its own request code because all three share one action
            // and differ only in extras, which PendingIntent matching ignores; with a single code,
            // FLAG_UPDATE_CURRENT would merge them into one intent carrying the last extra.
            int activeReq = 12347;
            PendingIntent activePendingIntent = PendingIntent.getBroadcast(this, activeReq, activeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent closeIntent = new Intent();
            closeIntent.setAction(TAG);
            closeIntent.putExtra(TAG, "EXIT");
            int closeReq = 12348;
            PendingIntent exitPendingIntent = PendingIntent.getBroadcast(this, closeReq, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent donateIntent = new Intent();
            donateIntent.setAction(TAG);
            donateIntent.putExtra(TAG, "DONATE");
            int donateReq = 12349;
            PendingIntent donatePendingIntent = PendingIntent.getBroadcast(this, donateReq, donateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.notification_small);

             // The close button is the only click target in the collapsed layout, and swiping the
             // notification away sends the same EXIT broadcast through the delete intent.
             collapsedView.setOnClickPendingIntent(R.id.close, exitPendingIntent);

            // Notification color follows the system night mode.
            boolean nightMode;
            try {
                nightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                        == Configuration.UI_MODE_NIGHT_YES;
            } catch (Exception e) {
                // Falls back to the light color if the configuration can't be read.
                nightMode = false;
            }

            NotificationCompat.Builder notification = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_not)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(collapsedView)
                    .setDeleteIntent(exitPendingIntent)
                     .setContentIntent(activePendingIntent)
                    .setColorized(true)
                    .setColor(getResources().getColor(nightMode ? R.color.black : R.color.white))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);


             // Every unbind uses the same id, so posting again replaces the notification instead
             // of adding a second one.
             startForeground(notificationId, notification.build());
        }
        // Ensures onRebind() is called when a client re-binds.
        return true;
    }


    public void stopMyService() {
        Log.d(TAG, "stopMyService");
        stopSelf();
    }


    public class LocalBinder extends Binder {
        /**
         * Returns the running instance so a client in the same process can call its methods, such
         * as stopMyService, directly.
         */
        public ForegroundVolumeService getService() {
            return ForegroundVolumeService.this;
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // A true extra turns this start request into a stop, and START_NOT_STICKY keeps the system
        // from recreating the service after it is killed.
        boolean startedFromNotification = intent.getBooleanExtra("started_from_notification", false);
        if (startedFromNotification)
            stopMyService();
        return START_NOT_STICKY;
    }
}
