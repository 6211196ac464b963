/* Part of the billing stand-in: a purchase as the store reports it, read from its data. */
package b.b.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public class e {

    public final a_3 d;

    public e(String purchaseData, String signature) throws JSONException {
        this.d = new a_3(new JSONObject(purchaseData));
    }

    /** The purchase data's fields. */
    public static class a_3 {
        public final String d;

        a_3(JSONObject purchaseData) throws JSONException {
            this.d = purchaseData.getString("productId");
        }
    }
}
