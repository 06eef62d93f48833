/*
 * Shows a horizontal strip of sub-channels under a title that carries their count, with a "more"
 * link that opens the full channel list. initView stores the activity and list, then populateView
 * looks up the child views and picks either the list branch or the empty branch. There is no
 * paging here, so the count and the adapter reflect only the list passed in.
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
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSChannelsList;

import java.util.ArrayList;

public class SubChannelsLayout extends LinearLayout {

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private SubChannelsAdapter mAdapter;

    private KMSChannelsList mChannelsList;
    private KMSActivity mActivity;
    private View mEmptyChannelsLayout;
    private TextView mLoading;

    public SubChannelsLayout(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.subchannels_layout, this, true);
    }

    public SubChannelsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.subchannels_layout, this, true);
    }

    public SubChannelsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.subchannels_layout, this, true);
    }

    public void initView(KMSActivity activity, KMSChannelsList channelsList) {
        mActivity = activity;
        mChannelsList = channelsList;

        populateView();
    }

    private void populateView() {
        TextView titleTextView = findViewById(R.id.channels_title);
        mRecyclerView = findViewById(R.id.channels_recycler_view);
        mEmptyChannelsLayout = findViewById(R.id.empty_channels);

        TextView loadMore = findViewById(R.id.channels_more);
        loadMore.setTextColor(Utils.getAppColor(mActivity));
        loadMore.setText(getContext().getString(R.string.more));
        mRecyclerView.setHasFixedSize(true);

        // The loading label text is set in both branches, but its visibility is never changed
        // here.
        mLoading = findViewById(R.id.subchannels_loading);
        mLoading.setText(getContext().getString(R.string.subchannels_loading));

        if (mChannelsList != null && mChannelsList.size() > 0) {

            // The count is the size of the given list, not a server total; for example, four
            // channels produce the suffix "(4)".
            titleTextView.setText(getContext().getString(R.string.channels_upper) + " (" + String.valueOf(mChannelsList.size()) + ")");

            mEmptyChannelsLayout.setVisibility(GONE);
            mRecyclerView.setVisibility(VISIBLE);

            mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(mLayoutManager);

            mAdapter = new SubChannelsAdapter(mActivity, (ArrayList) mChannelsList.getObjects());
            mRecyclerView.setAdapter(mAdapter);

            loadMore.setVisibility(View.VISIBLE);

            loadMore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the playlist strip, no list type is exempt from the connection check.
                    if (!mActivity.hasConnection())
                        mActivity.showNoConnectionSnackbar();
                    else {
                        Intent intent;

                        intent = new Intent(mActivity, ChannelsListActivity.class);
                        // The channel list travels through the application object, and the extra
                        // marks that the screen was opened from a sub-channel strip.
                        intent.putExtra("from_subchannel", true);
                        ((KMSApplication) mActivity.getApplicationContext()).setCurrentChannelList(mChannelsList);

                        // The result returns to the hosting activity under request code 1.
                        mActivity.startActivityForResult(intent, 1);
                    }
                }
            });

        } else {
            // A null list and an empty list both show a count of zero.
            titleTextView.setText(getContext().getString(R.string.channels_upper) + " (0)");

            mEmptyChannelsLayout.setVisibility(VISIBLE);
            mRecyclerView.setVisibility(GONE);
            loadMore.setVisibility(GONE);
        }
    }
}
