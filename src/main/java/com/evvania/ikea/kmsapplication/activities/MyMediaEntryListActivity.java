/*
 * Shows the user's own media entries in a paged list with pull-to-refresh. onCreate builds the
 * toolbar, list, refresh and progress views, seeds the adapter with the entry list held by
 * KMSApplication so the list has content at once, then requests page 1 through the SDK's
 * getMyMedia call. populateList rebuilds the adapter when page 1 arrives and installs an
 * endless-scroll listener whose later pages are appended to that adapter instead. The adapter's
 * download and upload receivers are registered in onResume and unregistered in onPause and before
 * any adapter is replaced.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.adapters.MyMediaEntryListAdapter;
import com.evvania.ikea.kmsapplication.listeners.EndlessRecyclerOnScrollListener;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Controllers.KMSEntriesController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSEntriesList;

import java.util.ArrayList;

public class MyMediaEntryListActivity extends KMSActivity implements SwipeRefreshLayout.OnRefreshListener {

    private MyMediaEntryListAdapter mAdapter;
    private KMSEntriesList mEntryList;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Toolbar mToolbar;

    private RecyclerView mRecyclerView;

    private LinearLayoutManager mLayoutManager;
    private ProgressBar mProgressBar;

    private View mProgressBarContainer;

    /**
     * Reused by every loadEntries call; only its page number is changed, so it keeps whatever page
     * the last request set.
     */
    KMSFilter mKmsFilter;
    private int mAppColor;
    /**
     * Kept so the current endless-scroll listener can be removed before a replacement is added or
     * when the last page has arrived.
     */
    EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mKmsFilter = new KMSFilter();
        setContentView(R.layout.activity_entry_list);

        // Set status bar color
        Utils.setStatusBarColor(this);
        mAppColor = Utils.getAppColor(this);
        // Initialize Toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.back_icon, null);
        mToolbar.setNavigationIcon(upArrow);
        mToolbar.setTitle(getString(R.string.my_media_title));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Initialize RecyclerView
        mRecyclerView = (RecyclerView) findViewById(R.id.entries_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        // Use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Initialize SwipeRefreshLayout
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(mAppColor);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Initialize Progress Bar
        mProgressBarContainer = findViewById(R.id.progress_bar_container);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mProgressBar.setIndeterminate(true);
        mProgressBar.getIndeterminateDrawable().setColorFilter(mAppColor, PorterDuff.Mode.SRC_ATOP);

        // The application-wide entry list is shown with hasMore false until page 1 from the server
        // replaces it in populateList.
        mEntryList = ((KMSApplication) getApplicationContext()).getCurrentEntryList();
        // Set adapter
        mAdapter = new MyMediaEntryListAdapter(this, (ArrayList) mEntryList.getObjects(), false);
        mRecyclerView.setAdapter(mAdapter);
        loadEntries(1);
    }

    @Override
    public void onRefresh() {
        // Without a connection the spinner is stopped here, because no callback will arrive to
        // stop it.
        if (hasConnection()) {
            loadEntries(1);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            showNoConnectionSnackbar();
        }
    }

    /**
     * page is captured by the callback so populateList knows whether to rebuild the list (page 1)
     * or append to it.
     */
    private void loadEntries(final int page) {
        mKmsFilter.setPage(page);
        KMS.getInstance(this).getEntriesController()
                .getMyMedia(mKmsFilter,
                        new KMSEntriesController.OnGetEntryListListener() {
                            @Override
                            public void onGetEntryListCompleted(KMSEntriesList entryList) {
                                populateList(entryList, page);
                            }

                            @Override
                            public void onGetEntryListFailed() {
                                // Only the spinner is stopped on failure; the progress container
                                // and list visibility stay as they were.
                                Utils.generateAlert(MyMediaEntryListActivity.this, R.string.failed_to_refresh);
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        });
    }

    private void populateList(KMSEntriesList entryList, int page) {
        // Holds only the latest response, so after a later page it contains that page alone, not
        // the whole list.
        mEntryList = entryList;
        if (1 == page) {
            boolean hasMore = true;
            setLastUpdateTime(System.currentTimeMillis());
            // Example: 20 entries returned with a total count of 20 gives hasMore false; 20 of 45
            // keeps it true.
            if (entryList.size() == entryList.getTotalCount()) hasMore = false;

            // The old adapter's receivers are unregistered before it is dropped, otherwise they
            // would stay registered with nothing to unregister them.
            if (null != mAdapter) {
                mAdapter.unregisterDownloadReceiver();
                mAdapter.unregisterUploadReceiver();
            }
            mAdapter = new MyMediaEntryListAdapter(this, (ArrayList) mEntryList.getObjects(), hasMore);
            mRecyclerView.setAdapter(mAdapter);
            mSwipeRefreshLayout.setRefreshing(false);
            mProgressBarContainer.setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);

            if (hasMore) {
                // Replace the previous scroll listener
                mRecyclerView.removeOnScrollListener(mEndlessRecyclerOnScrollListener);
                // The page number passed to onLoadMore comes from EndlessRecyclerOnScrollListener
                // and goes straight into loadEntries.
                mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
                    @Override
                    public void onLoadMore(int current_page) {
                        loadEntries(current_page);
                    }
                };
                mRecyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);
            }
        } else {
            int itemCont = mAdapter.getItemCount();
            boolean hasMore = true;
            // Example: an adapter count of 21, a new page of 20 and a total of 40 gives 21 + 20 -
            // 1 = 40, so hasMore becomes false.
            if ((itemCont + entryList.getObjects().size() - 1) == entryList.getTotalCount()) {
                hasMore = false;
            }
            mAdapter.addEntries((ArrayList) entryList.getObjects(), hasMore);
            // The inserted range starts at the old count minus one, e.g. 20 new rows from position
            // 20 when the count was 21.
            mAdapter.notifyItemRangeInserted(itemCont - 1, entryList.getObjects().size());

            // After the last page the scroll listener is removed so further scrolling sends no
            // requests.
            if (hasMore == false) {
                mRecyclerView.removeOnScrollListener(mEndlessRecyclerOnScrollListener);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 with RESULT_OK passes the "like" extra (false when absent) to the
        // adapter.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            boolean like = data.getBooleanExtra("like", false);
            mAdapter.onActivityResult(like);
        }

        // Reloads when the application records an update newer than this screen's last page-1
        // load, set in populateList.
        if (((KMSApplication) getApplication()).getLastUpdateTime() > getLastUpdateTime()) {
            onRefresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is null only before onCreate has set it, so the check guards the early
        // lifecycle calls.
        if (null != mAdapter) {
            mAdapter.registerDownloadReceiver();
            mAdapter.registerUploadReceiver();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mAdapter) {
            mAdapter.unregisterDownloadReceiver();
            mAdapter.unregisterUploadReceiver();
        }
    }
}
