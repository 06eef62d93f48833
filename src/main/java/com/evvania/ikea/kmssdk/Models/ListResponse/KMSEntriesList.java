/*
 * Parses and holds a page of media entries. It can also be filled from an existing list, and then
 * the count becomes the list size. Elements of the objects array become KMSEntry instances.
 */
package com.evvania.ikea.kmssdk.Models.ListResponse;

import com.evvania.ikea.kmssdk.Models.KMSEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KMSEntriesList extends KMSListResponse {
    public KMSEntriesList() {
        objects = new ArrayList<>();
    }


    /**
     * Set the KMSEntriesList with a json response.
     * @param jsonObject JSONObject containing the result.
     */
    @Override
    public void initWithJson(JSONObject jsonObject) {
        JSONArray array = jsonObject.optJSONArray(JSON_OBJECTS);
        List<KMSEntry> entryListObject = new ArrayList<>();
        // When the array is absent, the list becomes empty and mTotalCount keeps its previous
        // value, because the count is read only inside this branch.
        if(array!=null) {
            JSONObject current;
            KMSEntry newEntry;
            for (int i = 0; i < array.length(); i++) {
                current = array.optJSONObject(i);

                newEntry = new KMSEntry();
                newEntry.initWithJson(current);
                entryListObject.add(newEntry);
            }
            mTotalCount = jsonObject.optInt(JSON_TOTAL_COUNT);
        }
        this.objects = entryListObject;
    }


    /**
     * Appends to the current list instead of replacing it. The count then becomes the full list
     * size, for example 2 existing plus 3 added gives 5.
     */
    public void createFromArrayList(ArrayList entries){
        objects.addAll(entries);
        mTotalCount=objects.size();
    }


}
