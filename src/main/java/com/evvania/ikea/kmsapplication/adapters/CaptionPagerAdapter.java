package com.evvania.ikea.kmsapplication.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmsapplication.views.CaptionSearchLayout;
import com.evvania.ikea.kmssdk.Models.KMSEntryRelated_Caption;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * One page per map entry, in the LinkedHashMap's insertion order. The key is the page title and
 * the value is the captions listed on that page.
 */
public class CaptionPagerAdapter extends PagerAdapter {

    /**
     * the context for the application
     */
    private KMSActivity mActivity;
    /**
     * A map of captions to load into the list of view pager
     */
    private LinkedHashMap<String, ArrayList<KMSEntryRelated_Caption>> mCaptionMap;
    /**
     * The search term that was searched to populate captions
     */
    private String mSearchTerm;



    public CaptionPagerAdapter(KMSActivity activity, LinkedHashMap<String, ArrayList<KMSEntryRelated_Caption>> captionMap, String term) {
        mActivity = activity;
        mCaptionMap = captionMap;
        mSearchTerm = term;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.caption_pager_item, container, false);

        CaptionSearchLayout view = (CaptionSearchLayout) layout.findViewById(R.id.caption_search_layout);
        view.initView(mActivity, getCaptionList(position), mSearchTerm);

        container.addView(layout);
        return layout;
    }

    /**
     * Get the caption list for the page in the pager adapter
     * @param position the page index
     * @return the captions shown on that page
     */
    private ArrayList<KMSEntryRelated_Caption> getCaptionList(int position) {
        // Values are copied into a list on each call so a page index can address them. The order
        // matches the keys used by getPageTitle.
        ArrayList<ArrayList<KMSEntryRelated_Caption>> captionLists = new ArrayList<>(mCaptionMap.values());
        return captionLists.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object container_view) {
        container.removeView((View) container_view);
    }

    @Override
    public int getCount() {
        return mCaptionMap.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Same iteration order as getCaptionList, so each title sits over its own captions.
        ArrayList<String> keyList =  new ArrayList<>(mCaptionMap.keySet());
        return keyList.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated root that it also added to the container, so
        // identity is the right test.
        return view == object;
    }


}
