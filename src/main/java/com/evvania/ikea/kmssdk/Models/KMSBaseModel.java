package com.evvania.ikea.kmssdk.Models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This abstract class represents a model that is initialized by a JSON object. The initWithJson method needs to be
 * implemented by each class extending KMSBaseModel
 */
public abstract class KMSBaseModel {

    /**
     * This method turns the JSONObject into the class object fields.
     */
    public abstract void initWithJson(JSONObject jsonObject);

    /**
     * This method represents the JSONObject as a map between String values
     */
    protected Map<String, String> stringJsonToMap(JSONObject jsonObject) {
        // A null object gives null, not an empty map, so callers must check for null.
        if (jsonObject == null) {
            return null;
        }
        Iterator<String> iter = jsonObject.keys();
        // LinkedHashMap keeps keys in the order JSONObject.keys() returns them.
        Map<String, String> userCategoryPrivileges = new LinkedHashMap<String, String>();
        while (iter.hasNext()) {
            String key = iter.next();
            userCategoryPrivileges.put(key, jsonObject.optString(key));
        }
        return userCategoryPrivileges;
    }

    /**
     * This method represents the JSONObject as a map between Integer values
     */
    protected Map<String, Integer> integerJsonToMap(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Iterator<String> iter = jsonObject.keys();
        Map<String, Integer> userCategoryPrivileges = new LinkedHashMap<String, Integer>();
        while (iter.hasNext()) {
            String key = iter.next();
            // Values that cannot be read as an int are stored as 0.
            userCategoryPrivileges.put(key, jsonObject.optInt(key));
        }
        return userCategoryPrivileges;
    }

    /**
     * This method represents the JSONObject as a map between Boolean values
     */
    protected Map<String, Boolean> booleanJsonToMap(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Iterator<String> iter = jsonObject.keys();
        Map<String, Boolean> userCategoryPrivileges = new LinkedHashMap<String, Boolean>();
        while (iter.hasNext()) {
            String key = iter.next();
            // Values that cannot be read as a boolean are stored as false.
            userCategoryPrivileges.put(key, jsonObject.optBoolean(key));
        }
        return userCategoryPrivileges;
    }

    /**
     * This method splits a CSV string to a String list
     */
    protected List<String> parseCSV2List(String csvString) {
        // Whitespace around commas is trimmed and trailing empties are dropped: "a , b,c," gives
        // [a, b, c]. The list from Arrays.asList is fixed-size, so callers cannot add to it.
        List<String> tags = Arrays.asList(csvString.split("\\s*,\\s*"));
        // Happens when a tag value is empty (and not null)
        if (tags.size() == 1 && tags.get(0).equals("")) {
            tags = new ArrayList<String>();
        }
        return tags;
    }

    /**
     * A helper method to parse a JSONArray into a list
     */
    protected ArrayList<String> parseJsonArray(JSONArray jsonArray) {
        // Returns null both for a null array and for an empty one. Only a non-empty array gives a
        // list.
        if (jsonArray == null) {
            return null;
        }
        int length = jsonArray.length();
        ArrayList<String> list = null;
        if (length > 0) {
            list = new ArrayList<String>();
        }
        for (int i = 0; i < length; i++) {
            list.add(jsonArray.optString(i));
        }
        return list;
    }
}
