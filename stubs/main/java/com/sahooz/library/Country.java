// Stand-in for the sahooz country picker (not served by any registry): a country with its
// telephone dialing code, passed between PickActivity and its caller as JSON
// {"name":..,"code":..}.
package com.sahooz.library;

import org.json.JSONException;
import org.json.JSONObject;

public class Country {

    public String name;
    public int code;

    public Country(String name, int code) {
        this.name = name;
        this.code = code;
    }

    /** Returns null when {@code json} is null or not a country object. */
    public static Country fromJson(String json) {
        if (json == null) return null;
        try {
            JSONObject o = new JSONObject(json);
            return new Country(o.getString("name"), o.getInt("code"));
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJson() {
        try {
            return new JSONObject().put("name", name).put("code", code).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return name + " +" + code;
    }
}
