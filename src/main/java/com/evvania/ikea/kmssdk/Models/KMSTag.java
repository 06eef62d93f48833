/*
 * Holds the name of one tag, read from its JSON with optString so that a missing key raises no
 * exception; toString prints it for logs.
 */
package com.evvania.ikea.kmssdk.Models;

import org.json.JSONObject;

public class KMSTag extends KMSBaseModel {

    private static final String JSON_NAME = "name";

    private String mName;

    @Override
    public void initWithJson(JSONObject jsonObject) {
        mName = jsonObject.optString(JSON_NAME);
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "KMSTag{name=" + mName + "}";
    }
}
