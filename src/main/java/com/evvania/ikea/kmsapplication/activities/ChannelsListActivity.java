/*
 * Lists channels two to a row, with paging, pull to refresh and an empty message. The intent
 * extras choose the source: a list type goes to getMyChannelsList, and a keyword goes to
 * getChannelsList with an optional sort and type. With neither, the first page of all channels
 * comes from the shared ChannelsDataFetcher and later pages come from getChannelsList. Sub-channel
 * and search screens first show the list held in KMSApplication when there is one. Sub-channel
 * lists have swipe refresh turned off and never expect more pages. Every result goes through
 * populateList, which builds a new adapter for page 1 and appends later pages, comparing
 * mLoadedCount with the server's total.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.adapters.ChannelsListAdapter;
import com.evvania.ikea.kmsapplication.listeners.EndlessRecyclerOnScrollListener;
import com.evvania.ikea.kmsapplication.services.ChannelsDataFetcher;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Controllers.KMSChannelsController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSChannel;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSChannelsList;

import java.util.ArrayList;

/**
 * The full list of channels: all channels, the results of a channel search, the sub-channels of a category
 * (handed over through KMSApplication's current channel list) or the user's channels of one kind
 * (manager, member, subscribe).
 */
public class ChannelsListActivity extends KMSActivity implements SwipeRefreshLayout.OnRefreshListener,
        ChannelsDataFetcher.ChannelsNotifyDataInterface {

    /**
     * Intent extra keys read in onCreate. When loading, the list type wins over the keyword; the
     * title checks sub-channel first, then keyword, then type.
     */
    public static final String PARAM_SEARCH_KEYWORD = "search_keyword";
    public static final String PARAM_SEARCH_SORT = "search_sort";
    public static final String PARAM_SEARCH_FILTER = "search_filter";
    public static final String PARAM_FROM_SUBCHANNEL = "from_subchannel";
    public static final String PARAM_CHANNEL_LIST_TYPE = "channelListType";

    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar mProgressBar;
    private TextView mNoChannelsText;

    private GridLayoutManager mLayoutManager;
    private ChannelsListAdapter mAdapter;
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;

    private String mSearchKeyword;
    private String mSearchSort;
    private String mSearchFilter;
    private boolean mFromSubchannel;
    private String mChannelListType;

    /**
     * Channels received so far across all pages; populateList compares it with each response's
     * total count to decide whether more remain.
     */
    private int mLoadedCount;
    private int mAppColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSearchKeyword = getIntent().getStringExtra(PARAM_SEARCH_KEYWORD);
        mSearchSort = getIntent().getStringExtra(PARAM_SEARCH_SORT);
        mSearchFilter = getIntent().getStringExtra(PARAM_SEARCH_FILTER);
        mFromSubchannel = getIntent().getBooleanExtra(PARAM_FROM_SUBCHANNEL, false);
        mChannelListType = getIntent().getStringExtra(PARAM_CHANNEL_LIST_TYPE);

        setContentView(R.layout.activity_channels_list);

        //Set App Color
        Utils.setStatusBarColor(this);
        mAppColor = Utils.getAppColor(this);

        mToolbar = setUpBackToolbar(getListTitle());

        mRecyclerView = (RecyclerView) findViewById(R.id.channels_recycler_view);
        mLayoutManager = new GridLayoutManager(this, 2);
        // The loading item takes the whole row
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // mAdapter is null until the first populateList, so up to then every position
                // takes one of the two columns.
                return (mAdapter != null && mAdapter.isLoadingItem(position)) ? 2 : 1;
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(mAppColor);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The handed over sub-channels can't be fetched again
        mSwipeRefreshLayout.setEnabled(!mFromSubchannel);

        mNoChannelsText = (TextView) findViewById(R.id.no_channels_text);
        mNoChannelsText.setText(getString(R.string.no_channels_found));

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mProgressBar.setIndeterminate(true);
        mProgressBar.getIndeterminateDrawable().setColorFilter(mAppColor, PorterDuff.Mode.SRC_ATOP);

        KMSChannelsList handedList = ((KMSApplication) getApplicationContext()).getCurrentChannelList();
        // The handed list is used only for a sub-channel or search screen and only when it is not
        // null; in every other case page 1 is loaded.
        if ((mFromSubchannel || !TextUtils.isEmpty(mSearchKeyword)) && handedList != null) {
            // The caller already has the first page
            populateList(handedList, 1);
        } else {
            // A sub-channel screen with no handed list also ends up here and loads through the
            // branches below.
            loadChannels(1);
        }
    }

    private String getListTitle() {
        // Checked in this order. For example, the keyword cats gives the channels string followed
        // by : "cats".
        if (mFromSubchannel) {
            return getString(R.string.channels);
        } else if (!TextUtils.isEmpty(mSearchKeyword)) {
            return getString(R.string.channels) + ": \"" + mSearchKeyword + "\"";
        } else if (KMSChannel.MANAGER.equals(mChannelListType)) {
            return getString(R.string.channels_i_manage);
        } else if (KMSChannel.MEMBER.equals(mChannelListType)) {
            return getString(R.string.channels_im_a_member);
        } else if (KMSChannel.SUBSCRIBE.equals(mChannelListType)) {
            return getString(R.string.my_subscriptions);
        }
        return getString(R.string.channels);
    }

    private void loadChannels(final int page) {
        // A pull to refresh shows its own spinner, so the progress bar appears only for a first
        // page that was not pulled.
        if (page == 1 && !mSwipeRefreshLayout.isRefreshing()) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        KMSFilter filter = new KMSFilter();
        filter.setPage(page);
        KMSChannelsController channelsController = KMS.getInstance(this).getChannelsController();
        KMSChannelsController.OnGetChannelListListener listener = new KMSChannelsController.OnGetChannelListListener() {
            @Override
            public void onGetChannelListCompleted(KMSChannelsList channels) {
                populateList(channels, page);
            }

            @Override
            public void onGetChannelListFailed() {
                DataLoadFailed();
            }
        };

        // Checked before the keyword, so a screen with both a list type and a keyword loads the
        // user's channels of that type.
        if (!TextUtils.isEmpty(mChannelListType)) {
            filter.setType(mChannelListType);
            channelsController.getMyChannelsList(filter, listener);
        } else if (!TextUtils.isEmpty(mSearchKeyword)) {
            filter.setKeyword(mSearchKeyword);
            if (!TextUtils.isEmpty(mSearchSort))
                filter.setSort(mSearchSort);
            if (!TextUtils.isEmpty(mSearchFilter))
                filter.setType(mSearchFilter);
            channelsController.getChannelsList(filter, listener);
        } else if (page == 1) {
            // The first page of all channels is the one the home screen prefetches
            ChannelsDataFetcher.getInstance().fetchData(this, this);
        } else {
            // Later pages of all channels come straight from the controller, with only the page
            // number set on the filter.
            channelsController.getChannelsList(filter, listener);
        }
    }

    private void populateList(KMSChannelsList channelsList, int page) {
        // Both spinners stop for any page, including one handed over from KMSApplication.
        mProgressBar.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);

        ArrayList<KMSChannel> channels = new ArrayList<>();
        if (channelsList != null && channelsList.getObjects() != null) {
            channels.addAll(channelsList.getObjects());
        }
        // A null response counts as zero total, which makes hasMore false.
        int totalCount = channelsList != null ? channelsList.getTotalCount() : 0;

        if (page == 1) {
            setLastUpdateTime(System.currentTimeMillis());

            mLoadedCount = channels.size();
            // For example, 20 loaded of a total of 45 gives hasMore true; a sub-channel list is
            // always false.
            boolean hasMore = !mFromSubchannel && mLoadedCount < totalCount;

            // A new adapter replaces the old one on every first page, so a refresh drops the pages
            // loaded before it.
            mAdapter = new ChannelsListAdapter(this, channels, hasMore, -1);
            mRecyclerView.setAdapter(mAdapter);
            mNoChannelsText.setVisibility(channels.isEmpty() ? View.VISIBLE : View.GONE);

            // The returned listener is kept in a field so it can be taken off the list once the
            // last page has arrived.
            mEndlessRecyclerOnScrollListener = setUpEndlessScroll(mRecyclerView, mEndlessRecyclerOnScrollListener, hasMore, this::loadChannels);
        } else if (mAdapter != null) {
            mLoadedCount += channels.size();
            // For example, 40 loaded plus a page of 5 against a total of 45 gives 45 < 45, which
            // is false, so paging stops. An empty page also stops paging even when the count is
            // below the total.
            boolean hasMore = !channels.isEmpty() && mLoadedCount < totalCount;
            mAdapter.addEntries(channels, hasMore);

            if (!hasMore) {
                // Stops further page requests for this list.
                mRecyclerView.removeOnScrollListener(mEndlessRecyclerOnScrollListener);
            }
        }
    }

    @Override
    public void onRefresh() {
        if (hasConnection()) {
            // Only the all-channels list gets its first page from the fetcher, so only that list
            // clears the fetcher's cache.
            if (TextUtils.isEmpty(mChannelListType) && TextUtils.isEmpty(mSearchKeyword)) {
                ChannelsDataFetcher.getInstance().clearCache();
            }
            loadChannels(1);
        } else {
            // Without a connection nothing is loaded, so the pull spinner is stopped here.
            mSwipeRefreshLayout.setRefreshing(false);
            showNoConnectionSnackbar();
        }
    }

    @Override
    public void DataLoadCompleted(KMSChannelsList kmsChannelsList) {
        // The fetcher supplies only the first page of all channels, so its result always rebuilds
        // the list.
        populateList(kmsChannelsList, 1);
    }

    @Override
    public void DataLoadFailed() {
        mProgressBar.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
        // The channels already shown stay in place; only the spinners stop and an alert is shown.
        Utils.generateAlert(this, R.string.failed_to_refresh);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A channel page may have changed a subscription: show the list again as it is now
        if (!mFromSubchannel && ((KMSApplication) getApplication()).getLastUpdateTime() > getLastUpdateTime()) {
            // onRefresh checks the connection first; for the all-channels list it also clears the
            // fetcher cache, so page 1 is fetched again.
            onRefresh();
        }
    }
}
