/* Stand-in for the in-app billing helper's IabResult (Play Store billing is out of reach); c() is the result as JSON. */
package google_iab_util;

import org.json.JSONException;
import org.json.JSONObject;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public JSONObject c() {
        JSONObject json = new JSONObject();
        try {
            json.put("result", response).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
