/*
 * Shows the user's own media as a horizontal row, with the same build, paging and placeholder flow
 * as the history row but using a media-specific adapter. The constructors inflate the shared
 * playlist layout. initView records the list, callback and loading flag, drops any earlier scroll
 * listener and rebuilds the row through populateView. Page requests go to the OnLoadMore callback
 * with this layout, and addEntries appends results until the adapter count equals the total.
 * refresh and the upload receiver methods forward to the adapter and do nothing while the row
 * shows its placeholder.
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

import com.facebook.shimmer.ShimmerFrameLayout;
import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmsapplication.activities.MyMediaEntryListActivity;
import com.evvania.ikea.kmsapplication.adapters.MyMediaSinglePlaylistAdapter;
import com.evvania.ikea.kmsapplication.listeners.EndlessRecyclerOnScrollListener;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSEntriesList;

import java.util.ArrayList;

public class MyMediaSinglePlaylistLayout extends LinearLayout {

    /**
     * Contract for fetching another page of the user's media; the id argument is passed as an
     * empty string, and the layout is passed so the batch can be appended through addEntries.
     */
    public interface OnLoadMore {
        void onLoadMore(String id, int page, MyMediaSinglePlaylistLayout layout);
    }

    private String mTitle;
    private OnLoadMore mLoadMoreCallback = null;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;
    private KMSActivity mActivity;
    private MyMediaSinglePlaylistAdapter mAdapter;
    private View mEmptyPlaylistLayout;
    private TextView mEmptyList;
    private KMSEntriesList mEntryList;
    /**
     * Starts false, so until initView says otherwise an empty list shows the empty message rather
     * than a shimmer.
     */
    private boolean mIsLoading = false;

    public MyMediaSinglePlaylistLayout(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes the playlist views children of this layout, which
        // populateView relies on for its lookups.
        inflater.inflate(R.layout.single_playlist_layout, this, true);
    }

    public MyMediaSinglePlaylistLayout(Context context, AttributeSet attrs){
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.single_playlist_layout, this, true);
    }

    public MyMediaSinglePlaylistLayout(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.single_playlist_layout, this, true);
    }

    /**
     * No-op before initView or when the list was empty, because only the non-empty branch creates
     * an adapter.
     */
    public void refresh() {
        if (mAdapter != null) {
            mAdapter.refresh();
        }
    }

    /**
     * Call before addEntries; calling again replaces the adapter and the scroll listener with new
     * ones built from the given list.
     */
    public void initView(KMSActivity mActivity, final KMSEntriesList entryList, OnLoadMore loadMoreCallback, boolean isLoading) {
        this.mActivity = mActivity;
        this.mEntryList = entryList;
        this.mIsLoading = isLoading;
        this.mLoadMoreCallback = loadMoreCallback;
        // Without this removal, the listener from the earlier call would stay on the recycler view
        // and keep requesting pages for a list that has been replaced.
        if (mEndlessRecyclerOnScrollListener != null){
            mRecyclerView.removeOnScrollListener(mEndlessRecyclerOnScrollListener);
        }

        populateView();
    }

    private void populateView(){
        TextView titleTextView = findViewById(R.id.playlist_title);
        titleTextView.setText(getContext().getString(R.string.my_media_title));

        mRecyclerView = findViewById(R.id.playlist_recycler_view);
        mEmptyPlaylistLayout = findViewById(R.id.empty_playlist);
        ShimmerFrameLayout shimmerFrameLayout = findViewById(R.id.empty_playlist_shimmer);
        final TextView moreButton = findViewById(R.id.playlist_more);
        moreButton.setTextColor(Utils.getAppColor(mActivity));
        moreButton.setText(getContext().getString(R.string.more));
        mRecyclerView.setHasFixedSize(true);

        // Null and zero-item lists share the placeholder path.
        if(mEntryList != null && mEntryList.size() > 0) {
            mEmptyPlaylistLayout.setVisibility(GONE);
            mRecyclerView.setVisibility(VISIBLE);

            mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(mLayoutManager);
            // The page number comes from the listener; the request carries an empty id and this
            // layout as the target for the next batch.
            mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {

                @Override
                public void onLoadMore(int page) {
                    if (mLoadMoreCallback != null) {
                        mLoadMoreCallback.onLoadMore("", page, MyMediaSinglePlaylistLayout.this);
                    }
                }
            };
            mAdapter = new MyMediaSinglePlaylistAdapter(mActivity, (ArrayList<KMSEntry>)mEntryList.getObjects());
            // The listener goes on only when the first batch is short of the total, for example 12
            // items of 40; a complete list gets no paging.
            if (mAdapter.getItemCount() < mEntryList.getTotalCount()){
                mRecyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);
            }
            mRecyclerView.setAdapter(mAdapter);
            moreButton.setVisibility(VISIBLE);
            moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mActivity.hasConnection()) {
                        Intent intent = new Intent(mActivity, MyMediaEntryListActivity.class);
                        KMSApplication application = (KMSApplication) mActivity.getApplicationContext();
                        // The target screen's list is set on the application object before the
                        // activity starts, not passed in the intent.
                        application.setCurrentEntryList(mEntryList);

                        mActivity.startActivityForResult(intent, 18);
                    }else {
                        mActivity.showNoConnectionSnackbar();
                    }
                }
            });

        }else{
            mEmptyPlaylistLayout.setVisibility(VISIBLE);
            mRecyclerView.setVisibility(GONE);
            moreButton.setVisibility(GONE);

            mEmptyList = findViewById(R.id.empty_playlist_text);
            // A shimmer shows while loading; once loading ends, the shimmer stops and the
            // empty-playlist text is set.
            if(mIsLoading){
                shimmerFrameLayout.startShimmer();
            }else{
                shimmerFrameLayout.stopShimmer();
                mEmptyList.setText(getContext().getString(R.string.your_playlist_is_empty));
            }
        }
    }

    /**
     * Valid only once an adapter exists, that is, after initView with a non-empty list. Paging
     * stops when the count equals the total exactly: at 40 of 40 the listener is removed, and at
     * 32 of 40 it stays.
     */
    public void addEntries(ArrayList<KMSEntry> entries){
        mAdapter.addEntries(entries);
        if (mAdapter.getItemCount() == mEntryList.getTotalCount()){
            mRecyclerView.removeOnScrollListener(mEndlessRecyclerOnScrollListener);
        }
    }

    /**
     * Forwards to whichever adapter is current; populateView builds a new adapter on each
     * initView, and that new adapter does not get this call until it is made again.
     */
    public void registerUploadReceiver() {
        if (mAdapter != null) {
            mAdapter.registerUploadReceiver();
        }
    }

    /**
     * Reaches only the current adapter, and does nothing when the row is showing its placeholder.
     */
    public void unregisterUploadReceiver() {
        if (mAdapter != null) {
            mAdapter.unregisterUploadReceiver();
        }
    }
}
