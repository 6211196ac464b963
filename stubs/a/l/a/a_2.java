/*
 * Stand-in for the local broadcast manager's registry that MainActivity fills and empties by hand:
 * receivers with their records (b) and actions with their records (c), one registry per
 * application.
 */
package a.l.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;

public final class a_2 {

    private static a_2 instance;

    private final Context application;
    public final HashMap<BroadcastReceiver, ArrayList<c_2>> b = new HashMap<>();
    public final HashMap<String, ArrayList<c_2>> c = new HashMap<>();

    private a_2(Context application) {
        this.application = application;
    }

    public static synchronized a_2 a(Context context) {
        Context application = context.getApplicationContext();
        // Replaced for each new application; the real manager keeps its first instance.
        if (instance == null || instance.application != application) {
            instance = new a_2(application);
        }
        return instance;
    }

    /** One registration: its filter, its receiver, and whether it was taken out. */
    public static final class c_2 {
        public final IntentFilter a;
        public final BroadcastReceiver b;
        public boolean c;

        public c_2(IntentFilter a, BroadcastReceiver b) {
            this.a = a;
            this.b = b;
        }
    }
}
