/*
 * Channel results section: shows a titled horizontal list of channels with endless paging, or an
 * empty placeholder when there are none. initView stores the list, search parameters and load-more
 * callback, then populateView builds the UI once. While more channels exist than are shown,
 * scrolling calls the callback with a page number and this layout, and the caller feeds results
 * back through addEntries, which stops paging once the total is reached. The More link hands the
 * list to the application object and opens the full channels list with the same search keyword,
 * sort and filter.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.ChannelsListActivity;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmsapplication.adapters.SubChannelsAdapter;
import com.evvania.ikea.kmsapplication.listeners.EndlessRecyclerOnScrollListener;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSChannelsList;

import java.util.ArrayList;

public class ChannelsLayout extends LinearLayout {
    private KMSActivity mActivity;
    private SubChannelsAdapter mAdapter;
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;
    private RecyclerView mRecyclerView;
    private View mEmptyChannelsLayout;
    private LinearLayoutManager mLayoutManager;
    private KMSChannelsList mChannelsList;
    /**
     * Optional; when null, scrolling to the end requests nothing.
     */
    private OnLoadMore mLoadMoreCallback = null;
    private String mSearchKeyword;
    private String mSearchSort;
    private String mSearchFilter;
    private TextView mLoading;

    public ChannelsLayout(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.subchannels_layout, this, true);

    }

    public ChannelsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.subchannels_layout, this, true);

    }

    public ChannelsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.subchannels_layout, this, true);

    }

    /**
     * Call once after construction; populateView relies on the views the constructor inflated and
     * on mActivity for colours and strings.
     */
    public void initView(KMSActivity activity, KMSChannelsList channelsList, String searchKeyword, String searchSort, String searchFilter, OnLoadMore loadMoreCallback){
        mActivity = activity;
        mChannelsList = channelsList;
        mLoadMoreCallback = loadMoreCallback;
        mSearchKeyword = searchKeyword;
        mSearchSort = searchSort;
        mSearchFilter = searchFilter;
        populateView();
    }

    private void populateView(){
        TextView channelTitle = findViewById(R.id.channels_title);
        mRecyclerView = findViewById(R.id.channels_recycler_view);
        mEmptyChannelsLayout = findViewById(R.id.empty_channels);
        TextView more = findViewById(R.id.channels_more);
        more.setTextColor(Utils.getAppColor(mActivity));
        more.setText(getContext().getString(R.string.more));


        mRecyclerView.setHasFixedSize(true);
        mLoading = findViewById(R.id.subchannels_loading);
        mLoading.setText(getContext().getString(R.string.subchannels_loading));

        // A null or empty list takes the else branch, which shows the placeholder and hides the
        // recycler view and More link, leaving mAdapter unset.
        if(mChannelsList != null && mChannelsList.size() > 0) {
            // Title uses the server total rather than the number loaded, so with 10 channels
            // loaded out of 42 the title ends in (42).
            channelTitle.setText(mActivity.getString(R.string.channels).toUpperCase() + " (" + String.valueOf(mChannelsList.getTotalCount()) + ")");
            mEmptyChannelsLayout.setVisibility(GONE);
            mRecyclerView.setVisibility(View.VISIBLE);

            mLayoutManager = new LinearLayoutManager(mActivity,
                    LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(mLayoutManager);

            // Forwards each page request from the scroll listener to the caller with an empty
            // query string and this layout as the target for addEntries.
            mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
                @Override
                public void onLoadMore(int current_page) {
                    if (mLoadMoreCallback != null)
                        mLoadMoreCallback.onLoadMore("", current_page, ChannelsLayout.this);
                }
            };

            mAdapter = new SubChannelsAdapter(mActivity, (ArrayList) mChannelsList.getObjects());

            mRecyclerView.setAdapter(mAdapter);
            // Paging is attached only while fewer items are loaded than the total: with 10 of 25
            // it is added, with 25 of 25 it is not.
            if(mAdapter.getItemCount() < mChannelsList.getTotalCount())
                mRecyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);

            more.setVisibility(View.VISIBLE);
            more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mActivity, ChannelsListActivity.class);
                    i.putExtra("search_keyword", mSearchKeyword);
                    i.putExtra("search_sort", mSearchSort);
                    i.putExtra("search_filter", mSearchFilter);

                    ((KMSApplication)mActivity.getApplicationContext()).setCurrentChannelList(mChannelsList);

                    mActivity.startActivity(i);
                }
            });
        }
        else{
            mEmptyChannelsLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(GONE);
            more.setVisibility(GONE);
        }
    }

    /**
     * Requires the non-empty branch of populateView, since mAdapter is only created there. Appends
     * the page, then removes the scroll listener once the loaded count equals the total: 10 of 25
     * plus 10 gives 20 and paging continues; 5 more gives 25 and paging stops.
     */
    public void addEntries(KMSChannelsList entries){
        mAdapter.addEntries((ArrayList) entries.getObjects());
        if(mAdapter.getItemCount() == mChannelsList.getTotalCount())
            mRecyclerView.removeOnScrollListener(mEndlessRecyclerOnScrollListener);
    }

    /**
     * Implemented by the owner to load page current_page and pass the results back through
     * layout.addEntries.
     */
    public interface OnLoadMore{
        void onLoadMore(String query, int current_page, ChannelsLayout layout);
    }
}
