// Stand-in for the Kaltura client library: the common base of the API object classes, written from this app's
// callers. An object holds the fields set on it or read from an answer; on the wire it is a JSON object of those
// fields plus "objectType", the simple name of its class in this package (see APIOkRequestsExecutor).
package com.kaltura.client.types;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ApiObject {

    private static final String OBJECT_TYPE = "objectType";
    private static final String TYPES_PACKAGE = "com.kaltura.client.types.";

    private final Map<String, Object> mFields = new LinkedHashMap<>();

    protected void set(String name, Object value) {
        mFields.put(name, value);
    }

    protected String getString(String name) {
        Object value = mFields.get(name);
        return value == null ? null : value.toString();
    }

    protected Integer getInteger(String name) {
        Object value = mFields.get(name);
        return value instanceof Number ? ((Number) value).intValue() : null;
    }

    protected Double getDouble(String name) {
        Object value = mFields.get(name);
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }

    protected Boolean getBoolean(String name) {
        Object value = mFields.get(name);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    @SuppressWarnings("unchecked")
    protected <E> List<E> getList(String name) {
        Object value = mFields.get(name);
        return value instanceof List ? (List<E>) value : null;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(OBJECT_TYPE, getClass().getSimpleName());
        for (Map.Entry<String, Object> field : mFields.entrySet()) {
            json.put(field.getKey(), toJsonValue(field.getValue()));
        }
        return json;
    }

    /** A parameter or field value as it goes on the wire: objects with objectType, enums by name, lists as arrays. */
    public static Object toJsonValue(Object value) throws JSONException {
        if (value instanceof ApiObject) {
            return ((ApiObject) value).toJson();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        return value;
    }

    /**
     * A value read from an answer: an object becomes the class its objectType names (or, if it has none, the
     * expected class), an array a List, null stays null, strings, numbers and booleans stay as they are.
     */
    public static Object fromJsonValue(Object value, Class<?> expected) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJsonValue(array.get(i), null));
            }
            return list;
        }
        if (!(value instanceof JSONObject)) {
            return value;
        }
        JSONObject json = (JSONObject) value;
        String objectType = json.has(OBJECT_TYPE) ? json.getString(OBJECT_TYPE) : null;
        ApiObject object = newInstance(objectType, expected);
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!key.equals(OBJECT_TYPE)) {
                object.mFields.put(key, fromJsonValue(json.get(key), null));
            }
        }
        return object;
    }

    private static ApiObject newInstance(String objectType, Class<?> expected) throws JSONException {
        try {
            Class<?> type = objectType != null ? Class.forName(TYPES_PACKAGE + objectType) : expected;
            if (type == null || !ApiObject.class.isAssignableFrom(type)) {
                throw new JSONException("an object of unknown type " + objectType);
            }
            return (ApiObject) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new JSONException("an object of unknown type " + objectType);
        }
    }
}
