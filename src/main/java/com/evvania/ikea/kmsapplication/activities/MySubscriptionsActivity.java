/*
 * Shows entries from the channels the user subscribes to, with keyword search, a sort dialog,
 * pull-to-refresh and paging. Every load (onCreate, onRefresh, performSearch) clears two loaded
 * flags and sends two requests, one for subscribed channels with a page size of 500 and one for
 * subscription entries, with this activity as listener for both. Each callback sets its flag and
 * stores its result (null on failure), and whichever finishes second calls populateView, which
 * shows either the no-subscriptions layout or the list with a result count and a new adapter.
 * Later entry pages come from an endless-scroll listener that reuses the current keyword and sort.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.adapters.SubscribedEntryListAdapter;
import com.evvania.ikea.kmsapplication.dialogs.SearchFilterDialog;
import com.evvania.ikea.kmsapplication.listeners.EndlessRecyclerOnScrollListener;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmsapplication.views.KMSSearchView;
import com.evvania.ikea.kmssdk.Controllers.KMSChannelsController;
import com.evvania.ikea.kmssdk.Controllers.KMSEntriesController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSChannelsList;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSEntriesList;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class MySubscriptionsActivity extends KMSActivity implements SwipeRefreshLayout.OnRefreshListener,
        KMSChannelsController.OnGetChannelListListener, KMSEntriesController.OnGetEntryListListener, KMSSearchView.SearchListener {
    private Toolbar mToolbar;

    // Entries Recycler View Variables
    private RecyclerView mEntriesRecyclerView;
    private SubscribedEntryListAdapter mEntriesAdapter;
    private KMSEntriesList mEntriesList;
    private LinearLayoutManager mEntriesLayoutManager;

    // Controllers members
    private KMSChannelsController mChannelsController;
    private KMSEntriesController mEntriesController;
    /**
     * One permit: each of the four load callbacks holds it while it sets its flag, reads the other
     * flag and may call populateView, so those check-then-act steps run one at a time.
     */
    private final Semaphore mSemaphore = new Semaphore(1);

    // Views
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout mNoSubscriptionsLayout;
    private KMSSearchView mSearchView;
    private View mSearchResultContainer;
    private ProgressBar mProgressBar;
    private TextView mSearchResultText;
    private ImageView mSearchFilterImage;

    // Members
    private boolean mChannelsLoaded = false;
    private boolean mEntriesLoaded = false;

    /**
     * Sent as the sort only together with a keyword; changed by the filter dialog and reset to
     * "recent" by onRefresh.
     */
    private String mSortValue = "recent";
    /**
     * Empty or null means no search is active, which hides the result count and drops keyword and
     * sort from page requests.
     */
    private String mKeyword;
    KMSFilter mKmsFilter;
    /**
     * Set only in onCreate, so onActivityResult compares against the time this screen was created.
     */
    private long mLastUpdateTime = 0;
    private View mDataContainer;
    private KMSChannelsList mChannelsList;
    private int mAppColor;
    EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;

    /**
     * Pull-to-refresh is enabled only while the first row is fully visible;
     * findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, which also
     * disables it, so a downward swipe mid-list scrolls instead of reloading.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            // Enable if it's scrolled at the top
            mSwipeRefreshLayout.setEnabled((firstVisiblePosition == 0));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_subscriptions);
        mAppColor = Utils.getAppColor(this);

        // Set status bar color
        Utils.setStatusBarColor(this);

        // Initialize Toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.back_icon, null);
        mToolbar.setNavigationIcon(upArrow);
        mToolbar.setTitle(getString(R.string.my_subscriptions));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mSearchResultContainer = findViewById(R.id.search_results_container);
        mSearchFilterImage = (ImageView) findViewById(R.id.search_filter_image);
        mSearchFilterImage.setColorFilter(mAppColor, PorterDuff.Mode.SRC_ATOP);
        mSearchFilterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts from the current sort; on OK only the sort is kept (entry type
                // and categories are not used) and the search is rerun with the current keyword.
                SearchFilterDialog dialog = new SearchFilterDialog(MySubscriptionsActivity.this,
                        mSortValue, new SearchFilterDialog.OnDialogListener() {
                    @Override
                    public void onDialogOkCallback(String sortValue, String entryTypeValue, ArrayList<String> selectedCategories) {
                        mSortValue = sortValue;
                        performSearch(mKeyword);
                    }

                    @Override
                    public void onDialogCancelCallback() {

                    }
                });
                dialog.show();
            }
        });

        mSearchResultText = (TextView) findViewById(R.id.search_results_text);
        mKmsFilter = new KMSFilter();

        mDataContainer = findViewById(R.id.data_container);
        mSearchView = (KMSSearchView) findViewById(R.id.search_view);
        mSearchView.setHint(getString(R.string.find_in_my_subscription));
        mSearchView.setSearchListener(this);
        mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        // Initializing Entries RecyclerView
        mEntriesRecyclerView = (RecyclerView) findViewById(R.id.entries_recycler_view);

        // use fixed size
        mEntriesRecyclerView.setHasFixedSize(true);
        mEntriesRecyclerView.addOnScrollListener(scrollListener);

        // Use a linear layout manager
        mEntriesLayoutManager = new LinearLayoutManager(this);
        mEntriesRecyclerView.setLayoutManager(mEntriesLayoutManager);
        // Disable nested scrolling
        mEntriesRecyclerView.setNestedScrollingEnabled(false);

        // Initializing Swipe Refresh Layout for Subscriptions
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(mAppColor);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Both the list and the empty layout stay hidden until populateView decides which one to
        // show.
        mSwipeRefreshLayout.setVisibility(View.INVISIBLE);

        // Setting Subscriptions' No Data Layout
        mNoSubscriptionsLayout = (LinearLayout) findViewById(R.id.no_subscriptions_layout);
        mNoSubscriptionsLayout.setVisibility(View.INVISIBLE);

        TextView subscriptionLoading = (TextView) findViewById(R.id.subscription_loading);

        FrameLayout tapFullLayout = (FrameLayout) findViewById(R.id.tap_to_find_layout);
        ImageView tapImageView = (ImageView) findViewById(R.id.tap_to_find_imageview);
        TextView tapTextView = (TextView) findViewById(R.id.tap_to_find_textview);

        tapImageView.setColorFilter(mAppColor);
        tapTextView.setText(getString(R.string.tap_here_to_find_some));

        tapFullLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySubscriptionsActivity.this, ChannelsListActivity.class);
                // Opens the channel list with request code 1; onActivityResult does not check the
                // code and only compares update times.
                startActivityForResult(intent, 1);
            }
        });

        subscriptionLoading.setText(getString(R.string.you_have_no_subscriptions_yet));

        mLastUpdateTime = System.currentTimeMillis();

        // Initializing Progress Bar
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mProgressBar.setIndeterminate(true);
        mProgressBar.getIndeterminateDrawable().setColorFilter(mAppColor, PorterDuff.Mode.SRC_ATOP);

        // Initializing controller members
        mChannelsController = KMS.getInstance(this).getChannelsController();
        mEntriesController = KMS.getInstance(this).getEntriesController();
        mEntriesLoaded = false;
        mChannelsLoaded = false;
        mSearchResultContainer.setVisibility(View.GONE);

        // Both initial requests go out together; the order of their callbacks does not matter
        // because populateView runs only after both flags are set.
        KMSFilter filterChannels = new KMSFilter();
        filterChannels.setPageSize(500);
        filterChannels.setType("subscribe");
        filterChannels.setPage(1);
        mChannelsController.getMyChannelsList(filterChannels, this);

        KMSFilter filterEntries = new KMSFilter();
        filterChannels.setPageSize(500);
        mEntriesController.getMySubscriptionEntries(filterEntries, this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any update recorded by the application after this screen was created triggers a full
        // reload, which also clears any active search.
        if (((KMSApplication) getApplication()).getLastUpdateTime() > mLastUpdateTime) {
            onRefresh();
        }

    }

    @Override
    public void onRefresh() {
        if (hasConnection()) {

            // The search view and result container are hidden and the keyword, sort and search
            // text reset, so a refresh always returns to the unfiltered list.
            mDataContainer.setVisibility(View.INVISIBLE);
            mNoSubscriptionsLayout.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mSearchView.setVisibility(View.INVISIBLE);
            mSearchResultContainer.setVisibility(View.GONE);
            mKeyword = "";
            // Both flags are cleared before the requests so populateView waits for the two new
            // results and onLoadMore ignores scrolling meanwhile.
            mEntriesLoaded = false;
            mChannelsLoaded = false;
            mSortValue = "recent";
            mSearchView.clearText();

            KMSFilter filterChannels = new KMSFilter();
            filterChannels.setPageSize(500);
            filterChannels.setPage(1);
            filterChannels.setType("subscribe");
            // The old endless listener is removed so scrolling during the reload cannot request
            // pages for the old adapter.
            if (null != mEndlessRecyclerOnScrollListener && null != mEntriesRecyclerView) {
                mEntriesRecyclerView.removeOnScrollListener(mEndlessRecyclerOnScrollListener);
            }
            mChannelsController.getMyChannelsList(filterChannels, this);

            KMSFilter filterEntries = new KMSFilter();
            mEntriesController.getMySubscriptionEntries(filterEntries, this);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            showNoConnectionSnackbar();
        }
    }

    private void populateView() {
        mProgressBar.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
        // The empty layout needs a successful channel result with zero channels and no entries; if
        // the channel request failed (null), the list branch is taken even with no entries.
        if (mChannelsList != null && mChannelsList.getObjects() != null && mChannelsList.getObjects().size() == 0 &&
                (mEntriesList == null || mEntriesList.getObjects().size() == 0)) {
            mNoSubscriptionsLayout.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.INVISIBLE);
            mDataContainer.setVisibility(View.INVISIBLE);
        } else {

            mNoSubscriptionsLayout.setVisibility(View.INVISIBLE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mDataContainer.setVisibility(View.VISIBLE);
            mSearchView.setVisibility(View.VISIBLE);

            int resultsCount = 0;
            // Example: 3 matching channels and 12 matching entries give "15 results for" the
            // keyword; a failed request adds 0.
            resultsCount += (mChannelsList == null) ? 0 : mChannelsList.getTotalCount();
            resultsCount += (mEntriesList == null) ? 0 : mEntriesList.getTotalCount();
            if (!TextUtils.isEmpty(mKeyword)) {

                mSearchResultContainer.setVisibility(View.VISIBLE);
                mSearchResultText.setText(String.valueOf(resultsCount) + " " +
                        getString(R.string.results_for) + " \"" + mKeyword + " " + "\"");
            }

            if (mEntriesList != null) {
                boolean hasMore = true;
                // Example: 20 entries loaded with a total count of 20 means no further pages and
                // no endless listener.
                if (mEntriesList.size() == mEntriesList.getTotalCount()) hasMore = false;

                // The replaced adapter's download receiver is unregistered before the new adapter
                // takes over the RecyclerView.
                if (mEntriesAdapter != null) {
                    mEntriesAdapter.unregisterDownloadReceiver();
                }
                mEntriesAdapter = new SubscribedEntryListAdapter(MySubscriptionsActivity.this,
                        mEntriesList, hasMore, mChannelsList);
                mEntriesRecyclerView.setAdapter(mEntriesAdapter);
                if (hasMore) {
                    mEntriesRecyclerView.removeOnScrollListener(mEndlessRecyclerOnScrollListener);
                    mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(mEntriesLayoutManager) {
                        @Override
                        public void onLoadMore(int page) {

                            // Ignores scrolling while a full reload or search is in progress,
                            // since the adapter is about to be replaced.
                            if (!mEntriesLoaded) return;

                            KMSFilter filterEntries = new KMSFilter();
                            filterEntries.setPage(page);
                            // Keyword and sort are sent only during a search, matching what
                            // performSearch requested for page 1.
                            if (!TextUtils.isEmpty(mKeyword)) {
                                filterEntries.setKeyword(mKeyword);
                                filterEntries.setSort(mSortValue);
                            }
                            mEntriesController.getMySubscriptionEntries(filterEntries, new KMSEntriesController.OnGetEntryListListener() {
                                @Override
                                public void onGetEntryListCompleted(KMSEntriesList entryList) {
                                    int itemCont = mEntriesAdapter.getItemCount();
                                    boolean hasMore = true;
                                    // Example: an adapter count of 31, a new page of 10 and a
                                    // total of 40 gives 31 + 10 - 1 = 40, so hasMore becomes false
                                    // and the listener is removed.
                                    if ((itemCont + entryList.getObjects().size() - 1) == entryList.getTotalCount()) {
                                        hasMore = false;
                                    }
                                    mEntriesAdapter.addEntries((ArrayList) entryList.getObjects(), hasMore);

                                    if (hasMore == false) {
                                        mEntriesRecyclerView.removeOnScrollListener(mEndlessRecyclerOnScrollListener);
                                    }
                                }

                                // A failed page request leaves the adapter and the scroll listener
                                // unchanged.
                                @Override
                                public void onGetEntryListFailed() {

                                }
                            });
                        }
                    };
                    mEntriesRecyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();


        if (null != mEntriesAdapter) {
            mEntriesAdapter.unregisterDownloadReceiver();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mEntriesAdapter) {
            mEntriesAdapter.registerDownloadReceiver();
        }
    }

    @Override
    public void onGetChannelListCompleted(KMSChannelsList channelList) {
        // acquireUninterruptibly waits for the permit without throwing if the thread is
        // interrupted.
        mSemaphore.acquireUninterruptibly();
        mChannelsLoaded = true;
        mChannelsList = channelList;
        if (mEntriesLoaded) {
            populateView();
        }
        mSemaphore.release();
    }

    /**
     * A failed channel request counts as loaded with null channels, so populateView still runs
     * once entries arrive.
     */
    @Override
    public void onGetChannelListFailed() {
        mSemaphore.acquireUninterruptibly();
        mChannelsLoaded = true;
        mChannelsList = null;
        if (mEntriesLoaded) {
            populateView();
        }
        mSemaphore.release();
    }

    @Override
    public void onGetEntryListCompleted(KMSEntriesList entryList) {
        mSemaphore.acquireUninterruptibly();
        mEntriesLoaded = true;
        mEntriesList = entryList;
        if (mChannelsLoaded) {
            populateView();
        }
        mSemaphore.release();
    }

    /**
     * A failed entry request counts as loaded with null entries; populateView then skips building
     * the adapter and leaves the previous one.
     */
    @Override
    public void onGetEntryListFailed() {
        mSemaphore.acquireUninterruptibly();
        mEntriesLoaded = true;
        mEntriesList = null;
        if (mChannelsLoaded) {
            populateView();
        }
        mSemaphore.release();
    }

    /**
     * Typing does nothing; a search starts only when Enter is pressed.
     */
    @Override
    public void onTextChangedListener(String keyword, int callCount) {

    }

    @Override
    public void onCancelPressedListener() {
        // Cancelling the search reloads through onRefresh, which clears the keyword and sort;
        // without a connection it shows the snackbar.
        onRefresh();
    }

    @Override
    public void onEnterPressed(String keyword) {
        // The keyboard is closed before the connection check, so it closes even when the search
        // cannot run.
        Utils.closeKeyboard(MySubscriptionsActivity.this);
        if (hasConnection()) {
            performSearch(keyword);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            showNoConnectionSnackbar();
        }
    }

    /**
     * Unlike onRefresh, this keeps the search view visible and leaves the search text and sort as
     * they are, and both requests carry the keyword and sort.
     */
    private void performSearch(String keyword) {
        mDataContainer.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mEntriesLoaded = false;
        mChannelsLoaded = false;

        KMSFilter filterChannels = new KMSFilter();
        filterChannels.setPageSize(500);
        filterChannels.setPage(1);
        filterChannels.setType("subscribe");
        filterChannels.setKeyword(keyword);
        filterChannels.setSort(mSortValue);
        // Stored before the requests go out so populateView can show the result count and
        // onLoadMore can reuse the keyword.
        mKeyword = keyword;
        if (null != mEndlessRecyclerOnScrollListener && null != mEntriesRecyclerView) {
            mEntriesRecyclerView.removeOnScrollListener(mEndlessRecyclerOnScrollListener);
        }
        mChannelsController.getMyChannelsList(filterChannels, this);

        KMSFilter filterEntries = new KMSFilter();
        filterEntries.setKeyword(mKeyword);
        filterEntries.setSort(mSortValue);
        mEntriesController.getMySubscriptionEntries(filterEntries, this);
    }
}
