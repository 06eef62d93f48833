/*
 * Horizontal strip of caption search results. Each constructor inflates the same captions page
 * layout into this view; initView then stores the activity, caption list and search term and
 * builds the RecyclerView, whose adapter receives all three. Nothing is listed until initView is
 * called.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmsapplication.adapters.CaptionSearchAdapter;
import com.evvania.ikea.kmssdk.Models.KMSEntryRelated_Caption;

import java.util.ArrayList;

public class CaptionSearchLayout extends LinearLayout {

    private KMSActivity mActivity;
    private CaptionSearchAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ArrayList<KMSEntryRelated_Caption> mCaptionList;
    private String mSearchTerm;

    public CaptionSearchLayout(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.captions_page_layout, this, true);
    }

    public CaptionSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.captions_page_layout, this, true);
    }

    public CaptionSearchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.captions_page_layout, this, true);

    }

    /**
     * Works only after inflation, which the constructors already do, because populateView looks up
     * the recycler view by id in the inflated layout; calling it again builds a fresh layout
     * manager and adapter.
     */
    public void initView(KMSActivity activity ,ArrayList<KMSEntryRelated_Caption> captionList, String searchTerm){
        mActivity = activity;
        mCaptionList = captionList;
        mSearchTerm = searchTerm;
        populateView();
    }

    private void populateView(){
        mRecyclerView = findViewById(R.id.recycler_view);

        // Tells RecyclerView that adapter changes don't alter its own size, so it can skip a full
        // relayout on updates.
        mRecyclerView.setHasFixedSize(true);

        // Horizontal and not reversed, so captions scroll left to right.
        mLayoutManager = new LinearLayoutManager(mActivity,
                LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new CaptionSearchAdapter(mActivity, mCaptionList, mSearchTerm);

        mRecyclerView.setAdapter(mAdapter);
    }
}
