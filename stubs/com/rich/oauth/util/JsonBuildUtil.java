// Stand-in for the carrier one-key login SDK com.rich.oauth (not served): the JSON text its
// failures carry, {"resultCode": code, "resultDesc": desc}.
package com.rich.oauth.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuildUtil {

    public static String getJsonString(int code, String desc) {
        try {
            return new JSONObject().put("resultCode", code).put("resultDesc", desc).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
