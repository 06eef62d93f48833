/*
 * Extends the category model with nested sub-gallery and sub-channel lists parsed from the same
 * JSON object. initWithJson first lets the parent class fill the shared category fields. It then
 * fills each list only when that list's JSON object is present, so both getters return the list
 * objects created at construction and never null.
 */
package com.evvania.ikea.kmssdk.Models;

import com.evvania.ikea.kmssdk.Models.ListResponse.KMSChannelsList;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSGalleriesList;

import org.json.JSONObject;

public class KMSGallery extends KMSCategory {


    private static final String JSON_SUB_GALLERIES = "subGalleries";
    private static final String JSON_SUB_CHANNELS = "subChannels";



    private KMSGalleriesList subGalleries = new KMSGalleriesList();
    private KMSChannelsList subChannels = new KMSChannelsList();


    @Override
    public void initWithJson(JSONObject jsonObject) {
        // The parent class parses the category fields from the same jsonObject before the nested
        // lists are read.
        super.initWithJson(jsonObject);
        JSONObject jsonSubGalleries = jsonObject.optJSONObject(JSON_SUB_GALLERIES);
        JSONObject jsonSubChannels = jsonObject.optJSONObject(JSON_SUB_CHANNELS);

        // A missing or non-object "subGalleries" value leaves the list exactly as it was.
        if(jsonSubGalleries!=null){
            subGalleries.initWithJson(jsonSubGalleries);
        }


        if(jsonSubChannels!=null){
            subChannels.initWithJson(jsonSubChannels);
        }
    }

    public KMSGalleriesList getSubGalleries() {
        return subGalleries;
    }

    public KMSChannelsList getSubChannels() {
        return subChannels;
    }

    @Override
    public String toString() {
        // The parent's toString is appended right after subChannels, with no separator between
        // them.
        return "KMSGallery{" +
                "subGalleries=" + subGalleries +
                ", subChannels=" + subChannels +
                super.toString()+
                "}";
    }
}
