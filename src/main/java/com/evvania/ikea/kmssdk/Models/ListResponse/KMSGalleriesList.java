/*
 * Builds a gallery list from a JSON list response by turning each element of the objects array
 * into a KMSGallery. The count is read separately from the total-count key. getObjects casts the
 * inherited untyped list back to galleries.
 */
package com.evvania.ikea.kmssdk.Models.ListResponse;

import com.evvania.ikea.kmssdk.Models.KMSGallery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KMSGalleriesList extends KMSListResponse {

    public KMSGalleriesList() {
        // An empty list before parsing, so getObjects on an unparsed instance gives no null.
        objects = new ArrayList<>();
    }

    @Override
    public void initWithJson(JSONObject jsonObject) {
        List<KMSGallery> galleries = new ArrayList<>();
        JSONArray objects = jsonObject.optJSONArray(JSON_OBJECTS);
        // A missing or non-array objects key leaves the list empty; optInt then gives 0 for a
        // missing count.
        if (objects != null) {
            for (int i = 0; i < objects.length(); i++) {
                KMSGallery gallery = new KMSGallery();
                gallery.initWithJson(objects.optJSONObject(i));
                galleries.add(gallery);
            }
        }

        this.objects = galleries;
        mTotalCount = jsonObject.optInt(JSON_TOTAL_COUNT);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<KMSGallery> getObjects() {
        return (List<KMSGallery>) objects;
    }
}
