/*
 * Shows a titled horizontal strip of playlist entries with a "more" link, or an empty or loading
 * placeholder when there are no entries. initView stores the list and query parameters, drops any
 * scroll listener left from an earlier call, then populateView looks up the child views and picks
 * a branch. When the adapter holds fewer items than the list's total count, an endless-scroll
 * listener asks the OnLoadMore callback for the next page. It passes this layout along so the
 * caller can hand the fetched entries back through addEntries, which detaches the listener once
 * every entry is loaded. Tapping "more" opens a destination activity chosen by list type and the
 * details flag.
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
import com.evvania.ikea.kmsapplication.activities.ChannelPageActivity;
import com.evvania.ikea.kmsapplication.activities.ChannelPlaylistActivity;
import com.evvania.ikea.kmsapplication.activities.DownloadListActivity;
import com.evvania.ikea.kmsapplication.activities.EntryListActivity;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmsapplication.adapters.SinglePlaylistAdapter;
import com.evvania.ikea.kmsapplication.listeners.EndlessRecyclerOnScrollListener;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Models.KMSCategory;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSEntriesList;

import java.util.ArrayList;

public class SinglePlaylistLayout extends LinearLayout {

    /**
     * Placeholder that animates only while the list type is TYPE_LOADING; it is stopped for every
     * other empty list.
     */
    protected ShimmerFrameLayout mEmptyShimmerLayout;
    private TextView mEmptyList;
    private View mEmptyPlaylistLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;
    private SinglePlaylistAdapter mAdapter;

    private KMSEntriesList mEntryList;
    private KMSActivity mActivity;
    private String mId, mTitle;
    private int mListType;
    private boolean mIsDetailsView;
    private String mSearchTerm;
    private String mSearchSort;
    private String mSearchFilter;
    private String mShareUrl;
    private String mCategoryId;
    /**
     * When null, scrolling to the end of the loaded entries requests nothing.
     */
    private OnLoadMore mLoadMoreCallback = null;
    private KMSCategory mFromCategory;

    public SinglePlaylistLayout(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.single_playlist_layout, this, true);
    }

    public SinglePlaylistLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.single_playlist_layout, this, true);
    }

    public SinglePlaylistLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.single_playlist_layout, this, true);
    }

    /**
     * Must run before addEntries, because the adapter and the scroll listener are created here. It
     * may be called again on the same layout with new data.
     */
    public void initView(KMSActivity activity, KMSEntriesList entryList, KMSCategory category, int listType, boolean isDetailsView,
                         String title, String id, String searchTerm, String categoryId, String searchSort, String searchFilter,
                         String shareUrl, OnLoadMore callBack) {
        mActivity = activity;
        mEntryList = entryList;
        mId = id;
        mListType = listType;
        mIsDetailsView = isDetailsView;
        mTitle = title;
        mSearchTerm = searchTerm;
        mCategoryId = categoryId;
        mSearchSort = searchSort;
        mSearchFilter = searchFilter;
        mShareUrl = shareUrl;
        mLoadMoreCallback = callBack;
        mFromCategory = category;

        // A repeated call would otherwise leave the previous list's listener attached and keep
        // requesting pages with old ids. mRecyclerView is set whenever the listener exists,
        // because both are assigned in populateView.
        if (mEndlessRecyclerOnScrollListener != null)
            mRecyclerView.removeOnScrollListener(mEndlessRecyclerOnScrollListener);

        populateView();
    }

    private void populateView() {
        TextView titleTextView = findViewById(R.id.playlist_title);
        titleTextView.setText(mTitle.toUpperCase());

        mRecyclerView = findViewById(R.id.playlist_recycler_view);
        mEmptyPlaylistLayout = findViewById(R.id.empty_playlist);
        mEmptyShimmerLayout = findViewById(R.id.empty_playlist_shimmer);

        TextView loadMore = findViewById(R.id.playlist_more);
        loadMore.setTextColor(Utils.getAppColor(mActivity));
        loadMore.setText(getContext().getString(R.string.more));
        mRecyclerView.setHasFixedSize(true);

        // A null list and an empty list both fall through to the placeholder branch.
        if (mEntryList != null && mEntryList.size() > 0) {
            mEmptyPlaylistLayout.setVisibility(GONE);
            mRecyclerView.setVisibility(VISIBLE);

            mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(mLayoutManager);

            // The page number is supplied by EndlessRecyclerOnScrollListener and forwarded
            // unchanged with this list's id and type.
            mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {

                @Override
                public void onLoadMore(int current_page) {
                    if (mLoadMoreCallback != null)
                        mLoadMoreCallback.onLoadMore(mId, current_page, mListType, SinglePlaylistLayout.this);
                }
            };

            // The last argument is true only for TYPE_MY_DOWNLOADS.
            mAdapter = new SinglePlaylistAdapter(mActivity, (ArrayList) mEntryList.getObjects(), mFromCategory, mSearchTerm, mCategoryId, mListType == EntryListActivity.TYPE_MY_DOWNLOADS);

            // Attached only when more entries remain: 10 loaded of a total of 25 attaches it,
            // while 25 of 25 leaves scrolling inert.
            if (mAdapter.getItemCount() < mEntryList.getTotalCount())
                mRecyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);

            mRecyclerView.setAdapter(mAdapter);
            loadMore.setVisibility(VISIBLE);

            loadMore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The downloads list skips the connection check, so it opens even offline;
                    // every other type shows the no-connection snackbar instead.
                    if (!mActivity.hasConnection() && mListType != EntryListActivity.TYPE_MY_DOWNLOADS)
                        mActivity.showNoConnectionSnackbar();
                    else {

                        Intent intent;

                        // Downloads open DownloadListActivity, and channels open
                        // ChannelPageActivity marked as a deep link. Any other type opens
                        // EntryListActivity with the full query, or ChannelPlaylistActivity when
                        // shown as a details view.
                        if (mListType == EntryListActivity.TYPE_MY_DOWNLOADS) {
                            intent = new Intent(mActivity, DownloadListActivity.class);
                        } else if (mListType == EntryListActivity.TYPE_CHANNEL) {
                            intent = new Intent(mActivity, ChannelPageActivity.class);
                            intent.putExtra("isDeepLink", true);
                            intent.putExtra("channelId", mId);
                        } else {
                            if (!mIsDetailsView) {
                                intent = new Intent(mActivity, EntryListActivity.class);
                                intent.putExtra(EntryListActivity.LIST_TYPE, mListType);
                                intent.putExtra("playlistId", mId);
                                intent.putExtra("categoryId", mCategoryId);
                                intent.putExtra("playlistName", mTitle);
                                intent.putExtra("searchTerm", mSearchTerm);
                                intent.putExtra("search_sort", mSearchSort);
                                intent.putExtra("searchFilter", mSearchFilter);
                                intent.putExtra("playlist_url", mShareUrl);
                                // The loaded entry list is handed over through the application
                                // object rather than as an intent extra.
                                intent.putExtra("from_category", mFromCategory);
                                ((KMSApplication) mActivity.getApplicationContext()).setCurrentEntryList(mEntryList);
                            } else {
                                intent = new Intent(mActivity, ChannelPlaylistActivity.class);
                                intent.putExtra("playlist_id", mId);
                                intent.putExtra("playlist_name", mTitle);
                                intent.putExtra("playlist_share_url", mShareUrl);
                            }
                        }
                        // The result comes back to the hosting activity's onActivityResult under
                        // request code 18.
                        mActivity.startActivityForResult(intent, 18);
                    }
                }
            });

        } else {
            mEmptyPlaylistLayout.setVisibility(VISIBLE);
            mRecyclerView.setVisibility(GONE);
            loadMore.setVisibility(GONE);
            mEmptyList = findViewById(R.id.empty_playlist_text);

            // While loading, only the shimmer shows. Otherwise the shimmer is stopped and the
            // empty-playlist text is set.
            if (mListType == EntryListActivity.TYPE_LOADING) {
                mEmptyShimmerLayout.startShimmer();
            } else {
                mEmptyShimmerLayout.stopShimmer();
                mEmptyList.setText(getContext().getString(R.string.your_playlist_is_empty));
            }
        }
    }

    /**
     * Appends a fetched page and detaches the scroll listener once the adapter count equals the
     * total. For example, 20 held plus 5 added against a total of 25 stops further requests. This
     * needs populateView to have taken the non-empty branch, since mAdapter is only created there.
     */
    public void addEntries(ArrayList<KMSEntry> playlistItems) {
        mAdapter.addEntries(playlistItems);

        if (mAdapter.getItemCount() == mEntryList.getTotalCount())
            mRecyclerView.removeOnScrollListener(mEndlessRecyclerOnScrollListener);
    }

    /**
     * Implemented by the host to fetch a page and return it through the supplied layout's
     * addEntries.
     */
    public interface OnLoadMore {
        void onLoadMore(String id, int page, int listTypeFlag, SinglePlaylistLayout layout);
    }
}
