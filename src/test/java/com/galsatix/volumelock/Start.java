/*
 * Launches the app in the way the other tests rely on and prints the main screen as text. launch()
 * first rebuilds the service controller in the static service field and then builds the activity
 * from the launcher intent, so callers read Start.service only after their own launch. screen()
 * renders the toggle as one checkbox line and the two donation buttons as a second line.
 */
package com.galsatix.volumelock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.galsatix.volumelock.activities.MainActivity;
import com.galsatix.volumelock.services.ForegroundVolumeService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import me.valnolio.customtogglebutton.CustomToggleButton;

/**
 * The app's start on Robolectric, which stands in for the phone here: the application from the
 * manifest, ForegroundVolumeService created and bound as Android binds it, and the activity of the
 * manifest's launcher intent. main() prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * This holds only the latest launch's controller; a test that launches twice loses the earlier
     * one.
     */
    public static ServiceController<ForegroundVolumeService> service;

    public static ActivityController<? extends MainActivity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(ForegroundVolumeService.class).create().bind();
        // Robolectric's bindService alone connects no binder: hand it the one that onBind returned.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ForegroundVolumeService.class), service.get().binder);
        // The activity class comes from the manifest's launcher intent rather than being named
        // here, and asSubclass fails if it is not a MainActivity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends MainActivity> activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(MainActivity.class),
                launcher).setup();
        // Idling runs posted work, such as the service connection, before the caller inspects the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static String screen(MainActivity activity) {
        CustomToggleButton toggle = activity.findViewById(R.id.checkbox_media);
        return "[" + (toggle.isChecked() ? "x" : " ") + "] " + toggle.getText() + "\n"
                + "[" + ((Button) activity.findViewById(R.id.buy1)).getText() + "] "
                + "[" + ((Button) activity.findViewById(R.id.buy10)).getText() + "]";
    }

    @Test
    public void mainScreen() throws ClassNotFoundException {
        System.out.println(screen(launch().get()));
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when every test in Start passed; the trace of each failure has
        // already gone to stderr.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
