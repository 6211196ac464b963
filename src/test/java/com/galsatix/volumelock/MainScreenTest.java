/*
 * Tests the main screen's donation buttons, purchase results, video link, toggle styling and
 * teardown. Billing is reached through activity.billing, and its log lines under "iabv3" are
 * collected from ShadowLog and matched by exact text. No store is bound, so buying only logs, and
 * the purchase list billing.e.a stays empty unless a test fills it through i(). A toast is the
 * sign that a purchase was thanked for, so the main looper is idled before a test checks that
 * there is none.
 */
package com.galsatix.volumelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import b.b.a.a.a.h;

import com.galsatix.volumelock.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowGradientDrawable;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import me.valnolio.customtogglebutton.CustomToggleButton;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * This is purchase data with nothing but a productId; e's constructor reads that field and
     * throws JSONException if it is missing.
     */
    private static final String PURCHASE = "{\"productId\":\"purchase_one\"}";

    /**
     * Messages are returned in logging order and without their level, so a test can ask whether an
     * exact line was written.
     */
    private static List<String> billingLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("iabv3")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void donationsBuyNothingWithoutAStore() throws Exception {
        MainActivity activity = Start.launch().get();

        activity.findViewById(R.id.buy1).performClick();
        activity.findViewById(R.id.buy10).performClick();
        // Each click must end in the "no store to buy" line checked below. Idling lets any queued
        // toast appear before the null check.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(billingLog().contains("no store to buy purchase_one from"));
        assertTrue(billingLog().contains("no store to buy purchase_ten from"));
        assertTrue(activity.billing.e.a.isEmpty());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void purchaseResultsWithoutAValidPurchaseGiveNoThanks() throws Exception {
        MainActivity activity = Start.launch().get();
        Intent cancelled = new Intent().putExtra("RESPONSE_CODE", 1);

        // Neither call may reach the billing error log. Request code 32459 with null data only
        // logs that the data is null, and a cancelled result under request code 1 logs no error.
        activity.onActivityResult(32459, -1, null);
        activity.onActivityResult(1, 0, cancelled);
        assertTrue(billingLog().contains("handleActivityResult: data is null!"));
        assertFalse(billingLog().contains("billing error 1"));

        // The same cancelled data under request code 32459 does log its response code as billing
        // error 1.
        activity.onActivityResult(32459, 0, cancelled);
        assertTrue(billingLog().contains("billing error 1"));

        // o() saves this payload in the default preferences under the package name plus
        // ".purchase.last.v2_6". The result below is expected to clear it again.
        activity.billing.o("inapp:purchase_one");
        // This result is well formed and has response code 0, but its signature is not accepted.
        // It must end as billing error 102, keep nothing and thank nobody.
        activity.onActivityResult(32459, -1, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", PURCHASE).putExtra("INAPP_DATA_SIGNATURE", "signature"));
        assertTrue(billingLog().contains("billing error 102"));
        assertNull(activity.billing.c(activity.billing.b() + ".purchase.last.v2_6", null));
        assertTrue(activity.billing.e.a.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void purchasedProductIsConsumedWithThanks() throws Exception {
        MainActivity activity = Start.launch().get();
        // i() parses the purchase and puts it under its product id, so the list holds one entry
        // before the handler runs.
        activity.billing.e.i("purchase_one", PURCHASE, "signature");

        // s() is called the way the purchase handler is called, with an empty details object.
        // Afterwards the entry must be consumed and the thank-you toast shown.
        activity.s("purchase_one", new h());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.billing.e.a.isEmpty());
        assertEquals("Thank you for your support! You can do it again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoIconOpensTheAppOrElseTheBrowser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Start.launch().get();

        activity.findViewById(R.id.icon_youtube).performClick();
        // Activity checks are off by default, so the first click starts the video app's URI even
        // though nothing resolves it.
        assertEquals(Uri.parse("vnd.youtube:hVXFMaRKhfI"), shadowOf(app).getNextStartedActivity().getData());

        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=hVXFMaRKhfI"));
        ResolveInfo browserApp = new ResolveInfo();
        browserApp.activityInfo = new ActivityInfo();
        browserApp.activityInfo.packageName = "browser";
        browserApp.activityInfo.name = "Browser";
        // Only the browser intent gets a resolver, and checkActivities(true) makes starting an
        // unresolved intent fail. The screen must therefore fall back to the web address.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(browser, browserApp);
        shadowOf(app).checkActivities(true);

        activity.findViewById(R.id.icon_youtube).performClick();
        assertEquals(browser.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void toggleTakesItsStyleFromTheLayout() throws Exception {
        CustomToggleButton toggle = Start.launch().get().findViewById(R.id.checkbox_media);

        assertEquals(0xFF1B5E20, toggle.getTextColors().getColorForState(new int[] {android.R.attr.state_checked}, 0));
        assertEquals(0xFFFFFDE7, toggle.getTextColors().getColorForState(new int[0], 0));
        // State 0 is read as the checked drawable and state 1 as the default one, so the order of
        // items in the background selector matters.
        StateListDrawable background = (StateListDrawable) toggle.getBackground();
        GradientDrawable active = (GradientDrawable) background.getStateDrawable(0);
        GradientDrawable inactive = (GradientDrawable) background.getStateDrawable(1);
        ShadowGradientDrawable activeShadow = shadowOf(active);
        ShadowGradientDrawable inactiveShadow = shadowOf(inactive);
        assertEquals(9, activeShadow.getStrokeWidth());
        assertEquals(0xFF2E7D32, activeShadow.getStrokeColor());
        assertEquals(36f, active.getCornerRadius(), 0f);
        assertEquals(9, inactiveShadow.getStrokeWidth());
        assertEquals(0xFF616161, inactiveShadow.getStrokeColor());
        assertEquals(0xFF616161, inactiveShadow.getLastSetColor());
        assertEquals(36f, inactive.getCornerRadius(), 0f);
    }

    @Test
    public void closingTheScreenReleasesBilling() throws Exception {
        ActivityController<? extends MainActivity> controller = Start.launch();
        MainActivity activity = controller.get();
        ServiceConnection store = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // A non-null service and a connection are planted so that destroy has something to
        // release. The test then expects b_4 cleared and this exact connection unbound.
        activity.billing.b_4 = () -> null;
        activity.billing.h = store;

        controller.pause().stop().destroy();

        assertNull(activity.billing.b_4);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(store));
    }
}
