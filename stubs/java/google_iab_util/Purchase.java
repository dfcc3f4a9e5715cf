/*
 * Stand-in for the in-app billing helper's Purchase (Play Store billing is out of reach): b() is
 * the item type, f() the purchase as {"type", "original_json", "signature"}.
 */
package google_iab_util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final JSONObject info;

    public Purchase(String itemType, String originalJson, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = originalJson;
        this.signature = signature;
        this.info = new JSONObject(originalJson);
    }

    public String getSku() {
        return info.optString("productId");
    }

    public String getDeveloperPayload() {
        return info.optString("developerPayload");
    }

    String getToken() {
        return info.optString("purchaseToken");
    }

    public String b() {
        return itemType;
    }

    public JSONObject f() throws JSONException {
        return new JSONObject().put("type", itemType).put("original_json", originalJson).put("signature", signature);
    }
}
