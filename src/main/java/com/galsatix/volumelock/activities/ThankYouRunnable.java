/*
 * Shows a short thank-you toast. MainActivity posts it through its main-looper handler, so it runs
 * on the UI thread.
 */
package com.galsatix.volumelock.activities;

import android.widget.Toast;

public class ThankYouRunnable implements Runnable {

    public final MainActivity activity;

    public ThankYouRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(this.activity, "Thank you for your support! You can do it again.", Toast.LENGTH_SHORT).show();
    }
}
