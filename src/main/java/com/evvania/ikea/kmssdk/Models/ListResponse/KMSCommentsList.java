/*
 * Parses and holds a page of comments plus the server's total count. Elements of the objects array
 * become KMSComment instances. A copy constructor makes a new list over the same comment objects,
 * and incTotalCount lets callers raise the count by hand.
 */
package com.evvania.ikea.kmssdk.Models.ListResponse;

import com.evvania.ikea.kmssdk.Models.KMSComment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KMSCommentsList extends KMSListResponse {
    public KMSCommentsList() {
        objects = new ArrayList<>();
    }

    /**
     * Copies the list container but not the comments, which stay shared with the original. A null
     * argument leaves objects null and the count 0, and size() still returns 0 in that case.
     */
    public KMSCommentsList(KMSCommentsList originalList){
        if(originalList==null)
            return;
        objects=new ArrayList<>(originalList.getObjects());
        mTotalCount=originalList.getTotalCount();
    }

    @Override
    public void initWithJson(JSONObject jsonObject) {
        // A null input leaves the current list and count as they are.
        if(jsonObject==null)
            return;
        JSONArray jsonArray=jsonObject.optJSONArray(JSON_OBJECTS);
        List<KMSComment> commentList = new ArrayList<>();
        if (jsonArray != null) {
            JSONObject commentJson;
            for (int i = 0; i < jsonArray.length(); i++) {
                commentJson = jsonArray.optJSONObject(i);
                KMSComment comment = new KMSComment();
                comment.initWithJson(commentJson);
                commentList.add(comment);
            }

        }
        this.objects = commentList;
        // The total comes from the server field and may be larger than the number of comments on
        // this page.
        mTotalCount = jsonObject.optInt(JSON_TOTAL_COUNT);
    }

    /**
     * Changes only the counter, not objects, so getTotalCount and size() can differ afterwards.
     */
    public void incTotalCount(){
        mTotalCount++;
    }
}
