package com.evvania.ikea.kmssdk.Models.ListResponse;

import com.evvania.ikea.kmssdk.Models.KMSTag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a tag list from a JSON list response by turning each element of the objects array into a
 * KMSTag. The total count comes from its own key, so it can exceed the number of parsed tags.
 * getObjects casts the inherited list back.
 */
public class KMSTagList extends KMSListResponse {

    public KMSTagList() {
        objects = new ArrayList<>();
    }

    @Override
    public void initWithJson(JSONObject jsonObject) {
        List<KMSTag> tags = new ArrayList<>();
        JSONArray objects = jsonObject.optJSONArray(JSON_OBJECTS);
        // Without an objects array the list stays empty, and a missing total count reads as 0.
        if (objects != null) {
            for (int i = 0; i < objects.length(); i++) {
                KMSTag tag = new KMSTag();
                tag.initWithJson(objects.optJSONObject(i));
                tags.add(tag);
            }
        }

        this.objects = tags;
        mTotalCount = jsonObject.optInt(JSON_TOTAL_COUNT);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<KMSTag> getObjects() {
        return (List<KMSTag>) objects;
    }
}
