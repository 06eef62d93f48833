/*
 * Describes one field of a custom-data schema: its key, display name, type code, required and
 * private flags, and a map of values. KMSConfig.parseFieldSchema creates one instance per schema
 * entry and fills it through init from an already converted map. clone gives a shallow copy.
 */
package com.evvania.ikea.kmssdk.Models;

import java.util.Map;

public class KMSCustomData implements Cloneable {
    /**
     * Type codes to compare with getType; init stores the raw type value without checking that it
     * lies between 1 and 5.
     */
    public static final int TYPE_TEXT_MULTI = 1;
    public static final int TYPE_TEXT_SINGLE = 2;
    public static final int TYPE_DATE = 3;
    public static final int TYPE_LIST_SINGLE = 4;
    public static final int TYPE_LIST_MULTI = 5;
    private final String FIELD_NAME = "name";
    private final String FIELD_TYPE = "type";
    private final String FIELD_VALUES = "values";
    private final String FIELD_REQUIRED = "required";
    private final String FIELD_PRIVATE = "private";
    int mType;
    Map<String, String> mListValue;
    boolean mRequired;
    boolean mPrivate;
    private String mFieldKey;
    private String mName;

    /**
     * The map must hold type as an Integer, because unboxing a missing value throws
     * NullPointerException. required and private count as false when absent. values is stored as
     * given, possibly null.
     */
    public void init(String key, Map<String, Object> json) {
        mFieldKey = key;
        mName = (String) json.get(FIELD_NAME);
        mType = (Integer) json.get(FIELD_TYPE);
        mRequired = (json.get(FIELD_REQUIRED) != null) ? (Boolean) json.get(FIELD_REQUIRED) : false;
        mPrivate = (json.get(FIELD_PRIVATE) != null) ? (Boolean) json.get(FIELD_PRIVATE) : false;
        mListValue = (Map) json.get(FIELD_VALUES);
    }

    public int getType() {
        return mType;
    }

    public Map<String, String> getListValue() {
        return mListValue;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public boolean isPrivate() {
        return mPrivate;
    }

    public String getName() {
        return mName;
    }

    /**
     * Object.clone copies fields shallowly, so the clone and the original share the same
     * mListValue map.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return null;
    }

    public String getFieldKey() {
        return mFieldKey;
    }
}
