/*
 * Stand-in for the billing library's purchase signature check. No store and no key are here, so
 * no signature can be verified: every purchase is refused.
 */
package a.f;

public final class a_2 {

    public static boolean M(String productId, String key, String purchaseData, String signature) {
        return false;
    }
}
