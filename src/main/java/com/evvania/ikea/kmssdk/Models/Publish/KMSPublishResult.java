/*
 * Parses the result of a publish request into one object per entry. The response has parallel
 * arrays of entry ids, errors, warnings and messages. Each entry id at position j is paired with
 * the item at position j in each of the other arrays, with the HTML link tail cut off the text. An
 * overall success flag is stored next to the list.
 */
package com.evvania.ikea.kmssdk.Models.Publish;

import com.evvania.ikea.kmssdk.Models.KMSBaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KMSPublishResult extends KMSBaseModel {


    private static final String SUCCESS = "success";
    private static final String ENTRY_IDS = "entryIds";
    private static final String ERRORS = "errors";
    private static final String WARNINGS = "warnings";
    private static final String MESSAGES = "messages";

    private List<KMSPublishResultObject> resultObjects;

    private boolean mSuccess;

    public KMSPublishResult() {
        resultObjects=new ArrayList<>();
        mSuccess=false;
    }

    @Override
    public void initWithJson(JSONObject jsonObject) {
        boolean success= jsonObject.optBoolean("success");
        JSONArray entryIds= jsonObject.optJSONArray("entryIds");
        JSONArray errors= jsonObject.optJSONArray("errors");
        JSONArray warnings= jsonObject.optJSONArray("warnings");
        JSONArray messages= jsonObject.optJSONArray("messages");
        mSuccess=success;

        if(entryIds!=null) {
            // The loop runs over entryIds only, and optString returns an empty string when another
            // array is shorter than it.
            for (int j = 0; j < entryIds.length(); j++) {

                KMSPublishResultObject pubObj = new KMSPublishResultObject();
                pubObj.setEntryId(entryIds.optString(j));

                if (errors != null) {
                    pubObj.setError(removeHTML(errors.optString(j)));
                }

                if (warnings != null) {
                    pubObj.setWarning(removeHTML(warnings.optString(j)));
                }

                if (messages != null) {
                    pubObj.setMessage(removeHTML(messages.optString(j)));
                }

                resultObjects.add(pubObj);
            }
        }
    }

    public List<KMSPublishResultObject> getResultObjects() {
        return resultObjects;
    }

    @Override
    public String toString() {
        return "KMSPublishResult{" +
                "resultObjects=" + resultObjects +
                '}';
    }

    /**
     * Cuts the text at the last " <a". For example, "Saved <a href=x>view</a>" becomes "Saved". A
     * match at index 0 is not cut, because the check is index > 0.
     */
    public String removeHTML(String htmlString){
        int index=htmlString.lastIndexOf(" <a");
        if(index>0){
            return htmlString.substring(0,index);
        }
        return htmlString;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
