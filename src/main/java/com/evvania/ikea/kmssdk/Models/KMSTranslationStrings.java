/*
 * Holds a JSON object of translated strings keyed by string id. The object is loaded either from a
 * raw JSON string through the constructor or from the "translations" member of a response through
 * initWithJson. getString looks up a key and falls back to "" when no translation is found. Parse
 * errors are printed, and the object keeps its previous value or stays null.
 */
package com.evvania.ikea.kmssdk.Models;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class KMSTranslationStrings extends KMSBaseModel implements Serializable {
    private static final String TRANSLATION_RESPONSE = "translations";
    private JSONObject mStringsTranslations;

    public final static String TRANSLATION_STRINGS_FILE_NAME = "translatedStringsFile";

    public KMSTranslationStrings() {
    }

    public KMSTranslationStrings(String jsonString) {
        super();
        // A null or empty string skips parsing, which leaves the object null, so getString returns
        // "" for every key.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                mStringsTranslations = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initWithJson(JSONObject jsonObject) {
        if(jsonObject!=null) {
            try {
                // getJSONObject throws when "translations" is missing or is not an object. The
                // catch then leaves the previous value unchanged.
                mStringsTranslations = jsonObject.getJSONObject(TRANSLATION_RESPONSE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    public String getString(String key){
        // Returns "" when there is no object, the key is missing or the translation is empty, so
        // callers never receive null.
        if(mStringsTranslations != null && mStringsTranslations.has(key)) {
            try {
                String translation = mStringsTranslations.getString(key);
                if(!TextUtils.isEmpty(translation)){
                    return translation;
                }
            } catch (JSONException e) {
               e.printStackTrace();
            }
        }
        return "";
    }

    public JSONObject getTranslationJson(){
         return mStringsTranslations;
    }
}
