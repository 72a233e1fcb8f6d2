package com.fr.json;

/**
 * JSON object over org.json, whose put chains on this type.
 */
public class JSONObject extends org.json.JSONObject {

    public static JSONObject create() {
        return new JSONObject();
    }

    @Override
    public JSONObject put(String key, Object value) throws JSONException {
        try {
            super.put(key, value);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
        return this;
    }
}
