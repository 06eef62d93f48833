package com.evvania.ikea.kmssdk;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Loads a JSON file from the assets folder.
     *
     * @param fileName Name of the JSON file to load.
     * @return A String containing the content of the JSON file, formatted in JSON.
     */
    public static String loadJSONFromAsset(Context context, String fileName) {
        // The asset bytes are decoded as UTF-8. Returns null if opening or reading the asset
        // fails.
        String json = null;
        try {

            InputStream is = context.getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Turns a JSONObject to a map.
     *
     * @param jsonObj JSONObject to convert into a map.
     * @return Map containing the key-value pairs corresponding to the keys and values in the given JSONObject.
     */
    public static Map<String, Object> jsonToMap(JSONObject jsonObj) {
        Map<String, Object> retMap = new LinkedHashMap<>();

        // JSONObject.NULL is the JSON null value, not an object with keys, and for it an empty map
        // is returned. A Java null goes on to toMap, which returns null.
        if (jsonObj != JSONObject.NULL) {
            retMap = toMap(jsonObj);
        }

        return retMap;
    }

    /**
     * Nested objects and arrays are converted recursively into LinkedHashMap and ArrayList,
     * keeping iteration order. JSONObject.NULL values are kept as is, not turned into Java null.
     */
    public static Map<String, Object> toMap(JSONObject object) {
        if (object == null) {
            return null;
        }

        Map<String, Object> map = new LinkedHashMap<String, Object>();
        final Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            Object value = null;

            try {
                value = object.get(key);
            } catch (JSONException e) {
                // A value that cannot be read is stored under its key as null rather than dropped.
                e.printStackTrace();
            }

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }

        return map;
    }

    /**
     * array must not be null. Unreadable elements are added as null, so the list length always
     * matches the array length.
     */
    public static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<Object>();

        for (int i = 0; i < array.length(); i++) {
            Object value = null;

            try {
                value = array.get(i);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    public static String sha256(String base) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(base.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < hash.length; i++) {
                // The mask maps each byte to 0..255 so negative bytes do not sign-extend. Single
                // digits are zero-padded (byte 0x0a becomes "0a"), which gives 64 hex characters
                // for a SHA-256 digest.
                String hex = Integer.toHexString(0xff & hash[i]);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }

            return hexString.toString();

        } catch (Exception ex) {
            // Every Java platform must provide SHA-256 and UTF-8. A null base also lands here, as
            // a NullPointerException wrapped in the RuntimeException.
            throw new RuntimeException(ex);
        }
    }

    /**
     * @param strInt      String to convert.
     * @param fallbackInt Fallback return value in case the String is not a number.
     * @return Returns the String as integer, or the fallback value if the String could not be interpreted as int.
     */
    public static int parseInteger(String strInt, int fallbackInt) {
        // Null, empty, decimal or out-of-range strings give the fallback. For example,
        // "2147483648" exceeds int and returns fallbackInt.
        try {
            return Integer.parseInt(strInt);
        } catch (NumberFormatException nfe) {
            return fallbackInt;
        }
    }
}
