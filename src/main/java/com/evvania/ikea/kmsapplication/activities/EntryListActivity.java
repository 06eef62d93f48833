/*
 * Shows a paged, pull-to-refresh list of entries from a source chosen by Intent extras: a keyword
 * search, a playlist, the user's media or history, or a gallery. onCreate turns the extras into a
 * KMSFilter, shows the list cached in KMSApplication at once, and then requests page 1.
 * loadEntries sends the request to the matching SDK controller, and each success callback hands
 * the result to populateList. Page 1 rebuilds the adapter and the endless-scroll listener, while
 * later pages are appended. The adapter's download receiver is registered in onResume and
 * unregistered in onPause, and also before an adapter is replaced.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.adapters.EntryListAdapter;
import com.evvania.ikea.kmsapplication.listeners.EndlessRecyclerOnScrollListener;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Controllers.KMSEntriesController;
import com.evvania.ikea.kmssdk.Controllers.KMSGalleriesController;
import com.evvania.ikea.kmssdk.Controllers.KMSPlaylistsController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSCategory;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.KMSGallery;
import com.evvania.ikea.kmssdk.Models.KMSPlaylist;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSEntriesList;

import java.util.ArrayList;

public class EntryListActivity extends KMSActivity implements SwipeRefreshLayout.OnRefreshListener {

    public static final String PARAM_PLAYLIST_ID = "playlistId";
    public static final String PARAM_CATEGORY_ID = "categoryId";
    public static final String PARAM_PLAYLIST_NAME = "playlistName";
    public static final String PARAM_SEARCH_TERM = "searchTerm";
    public static final String LIST_TYPE = "type";
    public static final String SEARCH_SORT = "search_sort";
    public static final String SEARCH_FILTER = "searchFilter";

    public static final String PLAYLIST_URL = "playlist_url";

    /**
     * These are the values for the LIST_TYPE extra. Without a search term, only the playlist,
     * my-media, my-history and gallery values start a request in loadEntries.
     */
    public static final int TYPE_PLAYLIST = 1;
    public static final int TYPE_MY_MEDIA = 2;
    public static final int TYPE_MY_DOWNLOADS = 3;
    public static final int TYPE_GALLERY = 4;
    public static final int TYPE_CHANNEL = 5;
    public static final int TYPE_LOADING = 6;
    public static final int TYPE_MY_HISTORY = 7;
    public static final String FROM_CATEGORY = "from_category";

    private Toolbar mToolbar;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private EntryListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private String mPlaylistId;
    private String mCategoryId;
    private String mPlaylistName;
    private int mPlaylistType;

    private String mSearchSort;
    private String mSearchFilter;

    /**
     * This is the load-more listener in use. It is replaced on each page-1 result that has more
     * entries and removed once the last page arrives.
     */
    EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;

    /**
     * Holds the most recent page result, not the entries gathered across pages.
     */
    private KMSEntriesList mEntryList;

    private int mAppColor;

    private ProgressBar mProgressBar;

    private String mSearchTerm;

    private KMSCategory mFromCategory;

    /**
     * A single filter is reused for every request. Only its page changes per call, while the sort,
     * type, keyword and gallery settings made in onCreate persist.
     */
    KMSFilter mKmsFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get the data from the Intent
        mPlaylistId = getIntent().getStringExtra(PARAM_PLAYLIST_ID);
        mCategoryId = getIntent().getStringExtra(PARAM_CATEGORY_ID);
        mPlaylistName = getIntent().getStringExtra(PARAM_PLAYLIST_NAME);
        mSearchTerm = getIntent().getStringExtra(PARAM_SEARCH_TERM);
        // When the extra is missing, the list type falls back to TYPE_PLAYLIST.
        mPlaylistType = getIntent().getIntExtra(LIST_TYPE, TYPE_PLAYLIST);

        mSearchSort = getIntent().getStringExtra(SEARCH_SORT);
        mSearchFilter = getIntent().getStringExtra(SEARCH_FILTER);

        mFromCategory = getIntent().getExtras().getParcelable(FROM_CATEGORY);

        mKmsFilter = new KMSFilter();

        // The sort and type are applied together, and only when a sort value was passed; a type
        // filter sent without a sort is ignored.
        if(!TextUtils.isEmpty(mSearchSort)) {
            mKmsFilter.setSort(mSearchSort);
            mKmsFilter.setType(mSearchFilter);
        }

        // Gallery requests are non-recursive and ask the server to include entries, subchannels
        // and subgalleries.
        if(mPlaylistType == TYPE_GALLERY){
            mKmsFilter.isRecursiveGalleryGet(false);
            mKmsFilter.addIncludeFields("entries");
            mKmsFilter.addIncludeFields("subchannels");
            mKmsFilter.addIncludeFields("subgalleries");
        }

        setContentView(R.layout.activity_entry_list);

        //Set App Color
        Utils.setStatusBarColor(this);
        mAppColor = Utils.getAppColor(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //Initialize and associate Toolbar

        mToolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.back_icon, null));
        mToolbar.setTitle(mPlaylistName);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //Initialize RecyclerView fields
        mRecyclerView = (RecyclerView) findViewById(R.id.entries_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        //Initialize Swipe to refresh feature
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(mAppColor);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mProgressBar.setIndeterminate(true);
        // The spinner is tinted with the app color; SRC_ATOP keeps the drawable's own shape and
        // only recolors it.
        mProgressBar.getIndeterminateDrawable().setColorFilter(mAppColor, PorterDuff.Mode.SRC_ATOP);

        //Create the adapter
        KMSApplication kmsApplication = (KMSApplication) getApplicationContext();
        // The list already held by the application is shown at once, so the screen is not empty
        // while page 1 loads. hasMore is false here, so no load-more behavior exists until the
        // fresh result arrives.
        mEntryList = kmsApplication.getCurrentEntryList();

        mAdapter = new EntryListAdapter(this, (ArrayList) mEntryList.getObjects(), mFromCategory, false, "");
        mRecyclerView.setAdapter(mAdapter);

        loadEntries(1);

    }

    @Override
    public void onRefresh() {

        // Without a connection, the refresh spinner is stopped at once so it does not keep
        // spinning.
        if (hasConnection()) {
            loadEntries(1);
        } else {
            //Dismiss the SwiperRefreshLayout View
            mSwipeRefreshLayout.setRefreshing(false);
            //Inform user there is no connection
            showNoConnectionSnackbar();
        }
    }

    private void loadEntries(final int page) {

        mKmsFilter.setPage(page);

        //Check if is Search entry
        if(!TextUtils.isEmpty(mSearchTerm)){
            mKmsFilter.setPage(page);
            mKmsFilter.setKeyword(mSearchTerm);
            KMS.getInstance(this).getEntriesController().getEntryList(mKmsFilter, new KMSEntriesController.OnGetEntryListListener() {
                @Override
                public void onGetEntryListCompleted(KMSEntriesList kmsEntryList) {

                    populateList(kmsEntryList, page);

                }
                @Override
                public void onGetEntryListFailed() {

                    Utils.generateAlert(EntryListActivity.this, R.string.failed_to_refresh);
                    //Dismiss the SwiperRefreshLayout View
                    mSwipeRefreshLayout.setRefreshing(false);

                }
            });

        } else if (TYPE_PLAYLIST == mPlaylistType) {

            KMS.getInstance(this).getPlaylistsController().getPlaylist(mPlaylistId, mKmsFilter, new KMSPlaylistsController.OnGetPlaylistListener() {
                @Override
                public void onGetPlaylistCompleted(KMSPlaylist kmsPlaylist) {
                    populateList(kmsPlaylist.getEntries(), page);
                }

                @Override
                public void onGetPlaylistFailed() {
                    Utils.generateAlert(EntryListActivity.this, R.string.failed_to_refresh);
                    //Dismiss the SwiperRefreshLayout View
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        } else if (TYPE_MY_MEDIA == mPlaylistType || TYPE_MY_HISTORY == mPlaylistType) {

            // One listener serves both my media and history, because both calls return a
            // KMSEntriesList.
            KMSEntriesController.OnGetEntryListListener listener = new KMSEntriesController.OnGetEntryListListener() {
                @Override
                public void onGetEntryListCompleted(KMSEntriesList kmsEntryList) {
                    populateList(kmsEntryList, page);
                }

                @Override
                public void onGetEntryListFailed() {
                    Utils.generateAlert(EntryListActivity.this, R.string.failed_to_refresh);
                    //Dismiss the SwiperRefreshLayout View
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            };
            if (TYPE_MY_MEDIA == mPlaylistType) {
                KMS.getInstance(this).getEntriesController().getMyMedia(mKmsFilter, listener);
            } else {
                KMS.getInstance(this).getEntriesController().getMyHistory(mKmsFilter, listener);
            }

        } else if(TYPE_GALLERY == mPlaylistType){

            // Galleries are fetched by mCategoryId, while playlists use mPlaylistId.
            KMS.getInstance(this).getGalleriesController().getGallery(mCategoryId, mKmsFilter, new KMSGalleriesController.OnGetGalleryListener() {
                @Override
                public void onGetGalleryCompleted(KMSGallery kmsGallery) {
                    populateList(kmsGallery.getEntries(), page);
                }

                @Override
                public void onGetGalleryFailed(int errorCode) {
                    Utils.generateAlert(EntryListActivity.this, R.string.failed_to_refresh);
                    //Dismiss the SwiperRefreshLayout View
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private void populateList(KMSEntriesList kmsEntriesList, int page){

        // Only the latest page is kept here; the adapter holds the combined entries.
        mEntryList  = kmsEntriesList;

        if( 1 == page) {

            //Save new refreshed time
            setLastUpdateTime(System.currentTimeMillis());

            //Create new Adapter
            boolean hasMore = kmsEntriesList.size() != kmsEntriesList.getTotalCount();
            // The old adapter's receiver is unregistered first, so the replaced adapter stops
            // receiving download broadcasts.
            if (mAdapter != null) {
                mAdapter.unregisterDownloadReceiver();
            }
            mAdapter = new EntryListAdapter(this, (ArrayList) mEntryList.getObjects(), mFromCategory, hasMore, "");
            mRecyclerView.setAdapter(mAdapter);
            //Notify SwipeRefresh Layout
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            //Create Load More Listener
            if(hasMore) {
                // The previous listener is removed before a new one is added, so two listeners
                // cannot both request the same next pages.
                mRecyclerView.removeOnScrollListener(mEndlessRecyclerOnScrollListener);
                mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
                    @Override
                    public void onLoadMore(int page) {
                        // The page number is supplied by EndlessRecyclerOnScrollListener, and the
                        // loaded page is appended by populateList's else branch.
                        loadEntries(page);
                    }
                };
                mRecyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);
            }
        } else {
            //Add new entries to the list
            boolean notifyLoadMoreOnAdapter = mAdapter.getItemCount() + kmsEntriesList.getObjects().size() - 1 != kmsEntriesList.getTotalCount();
            mAdapter.addEntries((ArrayList) kmsEntriesList.getObjects(), notifyLoadMoreOnAdapter);

            if (!notifyLoadMoreOnAdapter) {
                mRecyclerView.removeOnScrollListener(mEndlessRecyclerOnScrollListener);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 4 is handled; its "like" extra, defaulting to
        // false, is passed to the adapter.
        if (requestCode == 4 && RESULT_OK == resultCode) {

            boolean toggled = data.getBooleanExtra("like", false);
            mAdapter.onActivityResult(toggled);
        }

        //If this App has been updated after this View was refreshed (Another activity has new content) update this view
        if (((KMSApplication) getApplication()).getLastUpdateTime() > getLastUpdateTime()) {
            onRefresh();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if(mAdapter != null) {
            // This is paired with the unregister call in onPause, so the receiver is registered
            // only while the screen is in the foreground.
            mAdapter.registerDownloadReceiver();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(mAdapter != null) {
            mAdapter.unregisterDownloadReceiver();
        }
    }
}
