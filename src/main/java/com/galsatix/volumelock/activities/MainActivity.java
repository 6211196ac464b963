/*
 * Main screen with three parts: a toggle that stores the lock flag (and, when locking, the current
 * music volume), two buttons that start purchases through billing, and a link that opens a video.
 * onStart binds ForegroundVolumeService, and the connection callback also starts it, so it
 * outlives the binding. Purchase results arrive through onActivityResult and s, and both end by
 * posting ThankYouRunnable on the main-thread handler. onResume and onPause add and remove
 * activityReceiver in a_2's tables. Pausing while unlocked stops the service and finishes the
 * activity.
 */
package com.galsatix.volumelock.activities;

import a.l.a.a_2;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import app.volume.prefs.PreferenceStore;

import b.b.a.a.a.c_2;
import b.b.a.a.a.e;

import com.galsatix.volumelock.R;
import com.galsatix.volumelock.services.ForegroundVolumeService;

import java.util.ArrayList;

import me.valnolio.customtogglebutton.CustomToggleButton;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements c_2.c_3 {

    public static final int DEFAULT_CODE = 0;

    /**
     * Created in onCreate with this activity passed as both context and listener.
     * onActivityResult, the buy buttons and onDestroy all go through it.
     */
    public c_2 billing;
    public Button buyOneButton;
    public Button buyTenButton;
    public ActivityBroadcastReceiver activityReceiver;
    public CustomToggleButton volumeToggle;

    /**
     * Bound to the main looper, so posted toasts run on the UI thread.
     */
    public Handler handler;

    /**
     * Set from bindService's return in onStart and again on connect. onStop unbinds only when it
     * is true.
     */
    public boolean serviceBound = false;
    /**
     * Null until the connection callback runs and again after a disconnect. onPause checks it
     * before stopping the service.
     */
    public ForegroundVolumeService boundService = null;

    // Defines callbacks for service binding, passed to bindService()
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ForegroundVolumeService.LocalBinder binder = (ForegroundVolumeService.LocalBinder) service;
            MainActivity.this.boundService = binder.getService();
            serviceBound = true;
            Log.d(ForegroundVolumeService.TAG, "startMyService");
            // startService makes the bound service a started one, so it keeps running after onStop
            // unbinds, until stopMyService is called.
            boundService.startService(new Intent(boundService.getApplicationContext(), ForegroundVolumeService.class));
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // The system calls this only when the connection is lost unexpectedly, not on
            // unbindService, so onStop clears serviceBound itself.
            boundService = null;
            serviceBound = false;
        }
    };

    /**
     * Acts only on request code 32459 with non-null data; such a result counts as handled and
     * super is skipped. With null data, the method logs an error and handled stays 0, so
     * super.onActivityResult still receives the result, as it does for any other code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        c_2 billing = this.billing;
        int handled = 0;
        if (requestCode == 32459) {
            if (data == null) {
                Log.e("iabv3", "handleActivityResult: data is null!");
            } else {
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                Log.d("iabv3",
                        String.format("resultCode = %d, responseCode = %d", Integer.valueOf(resultCode),
                        Integer.valueOf(responseCode)));
                // -1 is Activity.RESULT_OK. Any other result code, or a nonzero RESPONSE_CODE,
                // goes to billing.n with the response code.
                if (resultCode == -1 && responseCode == 0) {
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    // The labeled blocks stand in for gotos. break done skips the error report and
                    // break failed reaches it. Either way, billing.o(null) runs afterwards.
                    done: {
                        Exception error;
                        failed: {
                            String productId;
                            c_2.c_3 listener;
                            try {
                                JSONObject purchase = new JSONObject(purchaseData);
                                productId = purchase.getString("productId");
                                // An empty key skips the signature check
                                try {
                                    // handled holds the signature result here. It becomes 1 only
                                    // if the key is empty or the call on the right returns true;
                                    // an exception from that call leaves it 0.
                                    if (TextUtils.isEmpty(billing.d)
                                            || a.f.a_2.M(productId, billing.d, purchaseData, dataSignature)) {
                                        handled = 1;
                                    }
                                } catch (Exception ignored) {}
                                if (handled == 0) {
                                    Log.e("iabv3", "Public key signature doesn't match!");
                                    billing.n(102, null);
                                    break done;
                                }
                                // A stored last-purchase value starting with "subs", or an
                                // autoRenewing field, sends the record to billing.f; otherwise it
                                // goes to billing.e. Example: with no stored value and no
                                // autoRenewing field the choice is "inapp", so billing.e receives
                                // it.
                                String lastPurchase = billing.c(billing.b() + ".purchase.last.v2_6", null);
                                ((!TextUtils.isEmpty(lastPurchase) && lastPurchase.startsWith("subs")
                                        || purchase.has("autoRenewing") ? "subs" : "inapp").equals("subs")
                                        ? billing.f : billing.e).i(productId, purchaseData, dataSignature);
                                listener = billing.g;
                                if (listener == null) {
                                    break done;
                                }
                                String detailsId = new e(purchaseData, dataSignature).d.d;
                            } catch (Exception ex) {
                                error = ex;
                                break failed;
                            }
                            // Same steps as s: call billing.g for a known product id, then post
                            // the thank-you toast.
                            MainActivity activity = (MainActivity) listener;
                            try {
                                if ("purchase_one".equals(productId)) {
                                    activity.billing.g("purchase_one");
                                } else if ("purchase_ten".equals(productId)) {
                                    activity.billing.g("purchase_ten");
                                }
                                activity.handler.post(new ThankYouRunnable(activity));
                                break done;
                            } catch (Exception ex) {
                                error = ex;
                            }
                        }
                        Log.e("iabv3", "Error in handleActivityResult", error);
                        billing.n(110, error);
                    }
                    billing.o(null);
                } else {
                    billing.n(responseCode, null);
                }
                // Set for every result that carries data, so super is skipped whether the purchase
                // succeeded or failed.
                handled = 1;
            }
        }
        if (handled == 0) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityReceiver = new ActivityBroadcastReceiver();
        setContentView(R.layout.activity_main);
        handler = new Handler(Looper.getMainLooper());
        billing = new c_2(this, "YOUR_PLAY_LICENSE_KEY", this);

        billing.e();

        volumeToggle = findViewById(R.id.checkbox_media);

        // Writes key_volume_lock directly, the same key PreferenceStore reads. On locking, it
        // saves the current music volume as the level VolumeChangeReceiver restores. store.prefs
        // must already be set here; BaseApplication sets it at startup.
        volumeToggle.setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton toggle, boolean isChecked) {
                    PreferenceStore store = PreferenceStore.INSTANCE;
                    SharedPreferences.Editor editor = store.prefs.edit();
                    editor.putBoolean("key_volume_lock", isChecked);
                    editor.apply();
                    if (isChecked) {
                        MainActivity.this.volumeToggle.setText(R.string.media_volume_locked);
                        int volume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(
                            AudioManager.STREAM_MUSIC
                        );

                        SharedPreferences prefs = store.prefs;
                        if (prefs != null) prefs.edit().putInt("key_volume_level", volume).apply();
                    } else {
                        MainActivity.this.volumeToggle.setText(R.string.media_volume_unlocked);
                    }
                }
            }
        );

        PreferenceStore store = PreferenceStore.INSTANCE;
        // The toggle starts from the stored flag, which reads false when nothing is stored.
        volumeToggle.setChecked(store.isVolumeLocked());

        buyOneButton = findViewById(R.id.buy1);
        buyTenButton = findViewById(R.id.buy10);
        // The ids purchase_one and purchase_ten match the ones checked in onActivityResult and s.
        buyOneButton.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    MainActivity.this.billing.m(MainActivity.this, "purchase_one");
                }
            }
        );
        buyTenButton.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    MainActivity.this.billing.m(MainActivity.this, "purchase_ten");
                }
            }
        );

        findViewById(R.id.icon_youtube).setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    MainActivity.this.watch_youtube_video();
                }
            }
        );
    }

    /**
     * When billing.j() is true and billing.h is set, unbinds billing.h from billing.a, logs any
     * error, and then clears b_4.
     */
    @Override
    public void onDestroy() {
        if (billing != null) {
            if (billing.j()) {
                if (billing.h != null) {
                    try {
                        billing.a.unbindService(billing.h);
                    } catch (Exception e) {
                        Log.e("iabv3", "Error in release", e);
                    }
                    billing.b_4 = null;
                }
            }
        }
        super.onDestroy();
    }

    /**
     * Undoes onResume while holding the lock on manager.b, which onResume also takes. It takes the
     * receiver's records out of manager.b, sets each record's c, and removes the receiver's
     * entries from each per-action list in manager.c. Lists left empty are dropped.
     */
    public void onPause() {
        super.onPause();
        // Unregister the local broadcast receiver
        a_2 manager = a_2.a(this);
        ActivityBroadcastReceiver receiver = this.activityReceiver;
        synchronized (manager.b) {
            ArrayList<a_2.c_2> records = manager.b.remove(receiver);
            if (records != null) {
                // Lists are walked backward so that removing by index skips no element.
                for (int i = records.size() - 1; i >= 0; i--) {
                    a_2.c_2 record = records.get(i);
                    record.c = true;
                    for (int j = 0; j < record.a.countActions(); j++) {
                        String action = record.a.getAction(j);
                        ArrayList<a_2.c_2> actionRecords = manager.c.get(action);
                        if (actionRecords != null) {
                            for (int k = actionRecords.size() - 1; k >= 0; k--) {
                                a_2.c_2 actionRecord = actionRecords.get(k);
                                if (actionRecord.b == receiver) {
                                    actionRecord.c = true;
                                    actionRecords.remove(k);
                                }
                            }
                            if (actionRecords.size() <= 0) {
                                manager.c.remove(action);
                            }
                        }
                    }
                }
            }
        }
        // boundService is null before the connection callback runs; in that case only finish
        // happens. When locked, the service and activity are left running.
        if (!PreferenceStore.INSTANCE.isVolumeLocked()) {
            if (boundService != null) boundService.stopMyService();
            MainActivity.this.finish();
        }
    }

    /**
     * Registers activityReceiver for "broadcast_to_activity". It appends one record to the
     * receiver's list in manager.b and to each action's list in manager.c, creating lists as
     * needed; these are the entries onPause removes.
     */
    public void onResume() {
        super.onResume();
        // Register the local broadcast receiver
        a_2 manager = a_2.a(this);
        ActivityBroadcastReceiver receiver = this.activityReceiver;
        IntentFilter filter = new IntentFilter("broadcast_to_activity");
        synchronized (manager.b) {
            a_2.c_2 record = new a_2.c_2(filter, receiver);
            ArrayList<a_2.c_2> records = manager.b.get(receiver);
            if (records == null) {
                records = new ArrayList<>(1);
                manager.b.put(receiver, records);
            }
            records.add(record);
            for (int i = 0; i < filter.countActions(); i++) {
                String action = filter.getAction(i);
                ArrayList<a_2.c_2> actionRecords = manager.c.get(action);
                if (actionRecords == null) {
                    actionRecords = new ArrayList<>(1);
                    manager.c.put(action, actionRecords);
                }
                actionRecords.add(record);
            }
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. serviceBound records whether bindService
     * accepted the request.
     */
    @Override
    public void onStart() {
        super.onStart();

        Intent intent = new Intent(this, ForegroundVolumeService.class);
        serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Pairs with the bind in onStart. Once the connection callback has started the service, it
     * keeps running after this.
     */
    @Override
    public void onStop() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onStop();
    }

    /**
     * c_2.c_3 method given a product id. It calls billing.g for the two known ids and posts the
     * thank-you toast for every id.
     */
    @Override
    public void s(String productId, b.b.a.a.a.h details) {
        if ("purchase_one".equals(productId)) {
            this.billing.g("purchase_one");
        } else if ("purchase_ten".equals(productId)) {
            this.billing.g("purchase_ten");
        }
        this.handler.post(new ThankYouRunnable(this));
    }

    /**
     * Tries the YouTube app URI first and opens the web URL only when no activity handles it.
     */
    private void watch_youtube_video() {
        Intent youtubeIntent = new Intent("android.intent.action.VIEW", Uri.parse("vnd.youtube:hVXFMaRKhfI"));
        Intent youtubeBrowserIntent = new Intent(
            "android.intent.action.VIEW", Uri.parse("http://www.youtube.com/watch?v=hVXFMaRKhfI")
        );
        try {
            startActivity(youtubeIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(youtubeBrowserIntent);
        }
    }

    /**
     * Registered only between onResume and onPause. It reads the extras and takes no other action.
     */
    public class ActivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras();
        }
    }
}
