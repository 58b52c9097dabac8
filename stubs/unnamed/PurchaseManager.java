// Stand-in for Google Play billing behind the app's PurchaseManager. No Play store is reachable
// here, so it always answers unpaid: the inventory is empty and every purchase flow ends with
// -2011 (billing unavailable), never with a purchase.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class PurchaseManager {
    /** The billing service can't be reached. */
    public static final int RESPONSE_UNAVAILABLE = -2011;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed;

    public interface InventoryListener {
        void onInventoryChanged(int response, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /** Connects to billing and queries the owned purchases; the answer is an empty inventory. */
    public void initialize(Context context, final InventoryListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    listener.onInventoryChanged(0, new Inventory());
                }
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String productId, final PurchaseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    listener.onPurchaseFinished(new BillingResult(RESPONSE_UNAVAILABLE, "Billing unavailable"), null);
                }
            }
        });
    }

    /** No purchase activity is started, so no result belongs to billing. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void reportPurchaseSuccess(Purchase purchase, String entrance, String tab) {
        Logger2.debug("PurchaseManager", "purchase reported " + entrance + "/" + tab);
    }

    /** Without Play's public key no signed data can be verified. */
    public static boolean isValidSignature(String signedData) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }
}
