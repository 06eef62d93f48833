/*
 * Parses a page of channels from a JSON response. Each element of the objects array becomes a
 * KMSChannel through its own initWithJson, and the total count comes from a separate field.
 * getObjects narrows the base list type to channels.
 */
package com.evvania.ikea.kmssdk.Models.ListResponse;

import com.evvania.ikea.kmssdk.Models.KMSChannel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KMSChannelsList extends KMSListResponse {

    /**
     * Starts with an empty list so that toString and getObjects work before any parse.
     */
    public KMSChannelsList() {
        objects = new ArrayList<>();
    }


    @Override
    public void initWithJson(JSONObject jsonObject) {
        List<KMSChannel> channels = new ArrayList<>();
        JSONArray objects = jsonObject.optJSONArray(JSON_OBJECTS);
        // An exception thrown while parsing is printed, and the channels built before it are still
        // kept.
        try {
            for (int i = 0; i < objects.length(); i++) {
                JSONObject channelJson = objects.optJSONObject(i);
                KMSChannel channel = new KMSChannel();
                channel.initWithJson(channelJson);
                channels.add(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Assigned after the loop, so a failed parse still replaces the old list with the partial
        // new one.
        this.objects = channels;
        mTotalCount = jsonObject.optInt(JSON_TOTAL_COUNT);
    }

    /**
     * The cast is unchecked; it holds because every path that sets objects here stores only
     * KMSChannel instances.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<KMSChannel> getObjects() {
        return (List<KMSChannel>) objects;
    }

    @Override
    public String toString() {
        // Unlike the base toString, it adds no newline between entries.
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (int i = 0; i < objects.size(); i++) {
            KMSChannel channel = (KMSChannel) objects.get(i);
            builder.append(channel.toString());
        }
        return builder.append("]").toString();
    }
}
