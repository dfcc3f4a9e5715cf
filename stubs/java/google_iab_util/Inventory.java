/* Stand-in for the in-app billing helper's Inventory (Play Store billing is out of reach); a() is it as JSON. */
package google_iab_util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inventory {
    private final List<String> skus;
    private final List<Purchase> purchases;

    Inventory(List<String> skus, List<Purchase> purchases) {
        this.skus = skus;
        this.purchases = purchases;
    }

    public JSONObject a() throws JSONException {
        JSONArray details = new JSONArray();
        for (String sku : skus) {
            details.put(new JSONObject().put("productId", sku).put("type", "inapp"));
        }
        JSONArray owned = new JSONArray();
        for (Purchase p : purchases) {
            owned.put(p.f());
        }
        return new JSONObject().put("skus", details).put("purchases", owned);
    }
}
