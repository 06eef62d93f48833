/*
 * Builds three lists of KMSPublishCategory from a JSON object, one for each of the keys named by
 * the constants. The constructor creates the lists empty, initWithJson reads each key's object
 * through parseCategoriesArray, and the getters return the lists themselves.
 */
package com.evvania.ikea.kmssdk.Models.Publish;

import com.evvania.ikea.kmssdk.Models.KMSBaseModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class KMSPublishLists extends KMSBaseModel {

    public static final String CATEGORIES="categories";
    public static final String MY_CHANNELS="my_channels";
    public static final String OTHER_CHANNELS="other_channels";

    private List<KMSPublishCategory> categories;
    private List<KMSPublishCategory> myChannels;
    private List<KMSPublishCategory> otherChannels;

    public KMSPublishLists() {
        categories= new ArrayList<>();
        myChannels= new ArrayList<>();
        otherChannels= new ArrayList<>();
    }

    @Override
    public void initWithJson(JSONObject jsonObject) {

        JSONObject jsonList;

        // optJSONObject gives null when the key is absent or not an object, and that list then
        // stays as it was.
        jsonList= jsonObject.optJSONObject(CATEGORIES);
        parseCategoriesArray(jsonList, categories);

        jsonList= jsonObject.optJSONObject(MY_CHANNELS);
        parseCategoriesArray(jsonList, myChannels);

        jsonList= jsonObject.optJSONObject(OTHER_CHANNELS);
        parseCategoriesArray(jsonList, otherChannels);
    }

    private void parseCategoriesArray(JSONObject jsonObject, List<KMSPublishCategory> categoryList){
        JSONObject category;
        if(jsonObject!=null){
            // Only the values are used. The keys are dropped, and the entry order follows the
            // JSONObject's key iteration, which org.json does not define.
            Iterator<String> keys= jsonObject.keys();
            while(keys.hasNext()){
                category= jsonObject.optJSONObject(keys.next());
                KMSPublishCategory publishCategory= new KMSPublishCategory();
                publishCategory.initWithJson(category);
                // Entries are appended, so a second initWithJson call adds to the earlier entries
                // instead of replacing them.
                categoryList.add(publishCategory);
            }
        }
    }

    @Override
    public String toString() {
        return "KMSPublishLists{" +
                "categories=" + categories +
                ", myChannels=" + myChannels +
                ", otherChannels=" + otherChannels +
                '}';
    }

    /**
     * The getters return the live list, so changes made by callers alter this object's state.
     */
    public List<KMSPublishCategory> getCategories() {
        return categories;
    }

    public List<KMSPublishCategory> getMyChannels() {
        return myChannels;
    }

    public List<KMSPublishCategory> getOtherChannels() {
        return otherChannels;
    }
}
