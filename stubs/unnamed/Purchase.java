// Stand-in for Google Play billing's purchase record (the in-app billing helper's Purchase): the
// fields are read from the order JSON Play signs.
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private int purchaseState;
    private boolean autoRenewing;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        try {
            JSONObject o = new JSONObject(jsonPurchaseInfo);
            purchaseState = o.optInt("purchaseState", 1);
            autoRenewing = o.optBoolean("autoRenewing");
        } catch (JSONException e) {
            // An unreadable order counts as not purchased
            purchaseState = 1;
        }
    }

    public String getItemType() {
        return itemType;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    /** 0 purchased, 1 canceled, 2 refunded. */
    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }
}
