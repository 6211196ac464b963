/*
 * Handles notification button presses for ForegroundVolumeService by reading a string extra stored
 * under the service's TAG. ACTIVATE brings MainActivity forward, EXIT stops the service, and any
 * other value does nothing.
 */
package app.volume.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galsatix.volumelock.activities.MainActivity;
import com.galsatix.volumelock.services.ForegroundVolumeService;

public class NotificationActionReceiver extends BroadcastReceiver {

    public final ForegroundVolumeService service;

    public NotificationActionReceiver(ForegroundVolumeService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action comes from an extra, not from Intent.getAction, so the sending intent must
        // put it under this key.
        String action = intent.getStringExtra(ForegroundVolumeService.TAG);
        if ("ACTIVATE".equals(action)) {
            Intent activityIntent = new Intent(service.getBaseContext(), MainActivity.class);
            // NEW_TASK is required to start an activity from a service context; the other flags
            // bring an existing MainActivity to the front instead of stacking a copy.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            service.startActivity(activityIntent);
        } else if ("BUY".equals(action)) {
            // Nothing is done for this action
        } else if ("EXIT".equals(action)) {
            service.stopMyService();
        }
    }
}
