/*
 * Stand-in for the store's billing client. No store is here: e() binds none, m() starts no
 * purchase, and so nothing is ever paid for.
 */
package b.b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IInterface;
import android.preference.PreferenceManager;
import android.util.Log;

public class c_2 {

    /** Told of a purchase the store made. */
    public interface c_3 {
        void s(String productId, h details);
    }

    private static final String TAG = "iabv3";

    public final Context a;
    /** The store's billing service, once bound. */
    public IInterface b_4;
    public final String d;
    public final b e = new b();
    public final b f = new b();
    public final c_3 g;
    /** The connection to the store's billing service, once bound. */
    public ServiceConnection h;

    public c_2(Context context, String key, c_3 handler) {
        this.a = context;
        this.d = key;
        this.g = handler;
    }

    public void e() {
        Log.d(TAG, "no store to bind");
    }

    public boolean j() {
        return b_4 != null;
    }

    public boolean m(Activity activity, String productId) {
        Log.d(TAG, "no store to buy " + productId + " from");
        n(3, null);
        return false;
    }

    public boolean g(String productId) {
        return e.a.remove(productId) != null;
    }

    public String b() {
        return a.getPackageName();
    }

    public String c(String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(a).getString(key, defaultValue);
    }

    public void n(int code, Throwable error) {
        Log.e(TAG, "billing error " + code, error);
    }

    public void o(String payload) {
        PreferenceManager.getDefaultSharedPreferences(a).edit()
                .putString(b() + ".purchase.last.v2_6", payload).apply();
    }
}
