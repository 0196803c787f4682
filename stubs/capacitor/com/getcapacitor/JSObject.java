// Stand-in for Capacitor's bridge (see README): a JSONObject whose puts chain and throw nothing checked.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {

    public JSObject put(String key, String value) {
        return putChecked(key, value);
    }

    @Override
    public JSObject put(String key, boolean value) {
        return putChecked(key, value);
    }

    private JSObject putChecked(String key, Object value) {
        try {
            super.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }
}
