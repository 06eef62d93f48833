/*
 * Reads a custom-metadata record: its id string, plus an "occurrences" object that the inherited
 * stringJsonToMap helper turns into a string-to-string map.
 */
package com.evvania.ikea.kmssdk.Models;

import java.util.Map;

import org.json.JSONObject;

public class KMSEntryRelated_CustomMetadata extends KMSEntryRelated {

    private static final String JSON_ID = "id";
    private static final String JSON_OCCURRENCES = "occurrences";

    private String customMetadataId;
    private Map<String, String> occurrences;

    public String getCustomMetadataId() {
        return customMetadataId;
    }

    public Map<String, String>getOccurrences() {
        return occurrences;
    }

    @Override
    public void initWithJson(JSONObject jsonObject) {
        customMetadataId = jsonObject.optString(JSON_ID);
        // optJSONObject returns null when "occurrences" is missing or is not a JSON object, so
        // stringJsonToMap receives null in that case.
        occurrences = stringJsonToMap(jsonObject.optJSONObject(JSON_OCCURRENCES));
    }
}
