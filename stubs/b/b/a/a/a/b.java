/* Part of the billing stand-in: the purchases kept for one kind of product, by product id. */
package b.b.a.a.a;

import org.json.JSONException;

import java.util.HashMap;

public class b {

    public final HashMap<String, e> a = new HashMap<>();

    public void i(String productId, String purchaseData, String signature) throws JSONException {
        a.put(productId, new e(purchaseData, signature));
    }
}
