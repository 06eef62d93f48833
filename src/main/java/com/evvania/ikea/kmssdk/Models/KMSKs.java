/*
 * Holds a session token string and its expiry number read from a JSON response; a missing key
 * gives "" or 0, through optString and optInt.
 */
package com.evvania.ikea.kmssdk.Models;

import org.json.JSONObject;

public class KMSKs extends KMSBaseModel {

    private int expiry;
    private String ks;

    @Override
    public void initWithJson(JSONObject jsonObject) {
        expiry = jsonObject.optInt("expiry");
        ks = jsonObject.optString("ks");
    }

    public String getKs() {
        return ks;
    }

    public int getExpiry() {
        return expiry;
    }
}
