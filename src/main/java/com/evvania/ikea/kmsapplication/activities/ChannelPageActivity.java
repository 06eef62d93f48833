/*
 * Shows a channel's header (image, name, subscriber count, description, subscribe and share
 * buttons) above a paged list of its entries, with the channel's playlists passed to the list
 * adapter. The channel comes either as an id in a deep-link extra or as KMSApplication's current
 * channel. In both cases loadChannel(1) fetches it again, and the page-1 answer replaces mChannel,
 * redraws the header and builds a new adapter. Later pages come through the endless-scroll
 * listener and are appended while mLoadedCount stays below the server's total. onResume and
 * onPause register and unregister the adapter's download receiver and a receiver for the player's
 * play, pause and finish broadcasts.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.adapters.ChannelEntryListAdapter;
import com.evvania.ikea.kmsapplication.listeners.EndlessRecyclerOnScrollListener;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Controllers.KMSChannelsController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSChannel;
import com.evvania.ikea.kmssdk.Models.KMSConfig;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.KMSPlaylist;
import com.evvania.ikea.kmssdk.Models.KMSUserAccess;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSEntriesList;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel's page: its details, subscribe and share, its playlists and its entries page by page. The channel is
 * fetched by id (deep links, home rows) or handed over through KMSApplication's current channel.
 */
public class ChannelPageActivity extends KMSActivity {

    /**
     * Intent extra keys. The deep-link flag selects the id extra; the hide flag keeps a
     * handed-over channel's header hidden until the fetch returns.
     */
    public static final String PARAM_IS_DEEP_LINK = "isDeepLink";
    public static final String PARAM_CHANNEL_ID = "channelId";
    public static final String PARAM_HIDE_DETAILS_ON_LOADING = "isHideChannelDetailsOnLoading";

    private Toolbar mToolbar;
    private View mDetailsContainer;
    private ImageView mChannelImage;
    private TextView mChannelName;
    private TextView mSubscribersText;
    private TextView mDescriptionText;
    private TextView mSubscribeButton;
    private TextView mShareButton;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;

    private LinearLayoutManager mLayoutManager;
    private ChannelEntryListAdapter mAdapter;
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;

    private KMSChannel mChannel;
    private String mChannelId;
    private int mLoadedCount;
    private int mAppColor;

    /**
     * Keeps onResume from registering the receiver twice and onPause from unregistering it when it
     * is not registered; Android throws IllegalArgumentException for the latter.
     */
    private boolean mPlayStatusReceiverRegistered = false;

    // The player tells the playlists in the header whether their playlist plays
    private BroadcastReceiver mPlayStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAdapter != null) {
                // Any of the three player actions triggers a refresh; the intent's contents are
                // not read.
                mAdapter.updatePlayStatus(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channel_page);

        //Set App Color
        Utils.setStatusBarColor(this);
        mAppColor = Utils.getAppColor(this);

        // The title stays empty until a channel is known; showChannelDetails sets it.
        mToolbar = setUpBackToolbar(null);

        mDetailsContainer = findViewById(R.id.channel_details_container);
        mChannelImage = (ImageView) findViewById(R.id.channel_image);
        mChannelName = (TextView) findViewById(R.id.channel_name);
        mSubscribersText = (TextView) findViewById(R.id.channel_subscribers_text);
        mDescriptionText = (TextView) findViewById(R.id.channel_description);

        mSubscribeButton = (TextView) findViewById(R.id.subscribe_button);
        mSubscribeButton.setTextColor(mAppColor);
        mSubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSubscription();
            }
        });

        mShareButton = (TextView) findViewById(R.id.share_button);
        mShareButton.setTextColor(mAppColor);
        mShareButton.setText(getString(R.string.share));
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChannel != null) {
                    Utils.onShareClick(ChannelPageActivity.this, mChannel);
                }
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.entries_recycler_view);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mProgressBar.setIndeterminate(true);
        mProgressBar.getIndeterminateDrawable().setColorFilter(mAppColor, PorterDuff.Mode.SRC_ATOP);

        if (getIntent().getBooleanExtra(PARAM_IS_DEEP_LINK, false)) {
            // A deep link carries only the id, so mChannel stays null and the header stays hidden
            // until page 1 arrives.
            mChannelId = getIntent().getStringExtra(PARAM_CHANNEL_ID);
        } else {
            // Otherwise the channel handed over through KMSApplication is used, and its id drives
            // the fetch.
            mChannel = ((KMSApplication) getApplicationContext()).getCurrentChannel();
            mChannelId = mChannel.getId();
        }

        // The handed over channel is shown at once, unless its caller asks to wait for the full channel
        if (mChannel != null && !getIntent().getBooleanExtra(PARAM_HIDE_DETAILS_ON_LOADING, false)) {
            showChannelDetails();
        } else {
            // INVISIBLE rather than GONE keeps the header's space while the channel loads.
            mDetailsContainer.setVisibility(View.INVISIBLE);
        }

        // Page 1 is fetched even for a handed-over channel, so the header and list show the
        // server's current data.
        loadChannel(1);
    }

    private void loadChannel(final int page) {
        KMSFilter filter = new KMSFilter();
        filter.setPage(page);

        KMS.getInstance(this).getChannelsController().getChannel(mChannelId, filter, new KMSChannelsController.OnGetChannelsListener() {
            @Override
            public void onGetChannelCompleted(KMSChannel channel) {
                mProgressBar.setVisibility(View.GONE);
                // Only the page-1 answer replaces the channel and rebuilds the screen; later pages
                // only append entries.
                if (page == 1) {
                    mChannel = channel;
                    showChannelDetails();
                    populateList(channel);
                } else {
                    addEntries(channel.getEntries());
                }
            }

            @Override
            public void onGetChannelFailed() {
                mProgressBar.setVisibility(View.GONE);
                // Only a failed first page shows an alert; a failed later page shows nothing, and
                // the list keeps what it has.
                if (page == 1) {
                    Utils.generateAlert(ChannelPageActivity.this, R.string.link_is_unavailable);
                }
            }
        });
    }

    private void showChannelDetails() {
        mDetailsContainer.setVisibility(View.VISIBLE);
        mToolbar.setTitle(mChannel.getName());
        mChannelName.setText(mChannel.getName());
        mDescriptionText.setText(mChannel.getDescription());
        mDescriptionText.setVisibility(TextUtils.isEmpty(mChannel.getDescription()) ? View.GONE : View.VISIBLE);
        // The count is shortened by Utils.intToShortString and followed by a space and the
        // subscribers string.
        mSubscribersText.setText(Utils.intToShortString(mChannel.getSubscribersCount()) + " " + getString(R.string.subscribers));

        if (!TextUtils.isEmpty(mChannel.getThumbnail())) {
            String imageUrl = KMS.thumbnailUrl(mChannel.getThumbnail(), 200, 112);
            Picasso.with(this).load(imageUrl).into(mChannelImage);
        }

        KMSConfig config = KMS.getInstance(this).getConfig();
        KMSUserAccess userAccess = KMS.getInstance(this).getUserAccess();
        // Subscribe is shown only when the config enables channel subscriptions and a user is
        // logged in; a null config or userAccess hides it.
        if (config != null && config.isChannelSubscriptionEnabled() && userAccess != null && userAccess.isUserLoggedIn()) {
            mSubscribeButton.setVisibility(View.VISIBLE);
            mSubscribeButton.setText(getString(mChannel.isCurrentUserSubscribed() ? R.string.unsubscribe : R.string.subscribe));
        } else {
            mSubscribeButton.setVisibility(View.GONE);
        }
    }

    private void toggleSubscription() {
        // The connection is checked before anything changes, so an offline tap leaves both the
        // server and local state untouched.
        if (!hasConnection()) {
            showNoConnectionSnackbar();
            return;
        }
        if (mChannel == null) {
            return;
        }

        KMSChannelsController channelsController = KMS.getInstance(this).getChannelsController();
        String userId = Utils.getLastUserId(this);
        // Each branch makes the controller call, updates the per-user local record and flips the
        // in-memory flag. The label below is read from that flag, without waiting for any server
        // answer.
        if (mChannel.isCurrentUserSubscribed()) {
            channelsController.unsubscribeAction(mChannel.getId());
            Utils.removeChannelSubscriptionForUser(this, mChannel.getId(), userId);
            mChannel.setCurrentUserSubscribed(false);
        } else {
            channelsController.subscribeAction(mChannel.getId());
            Utils.addChannelSubscriptionForUser(this, mChannel.getId(), userId);
            mChannel.setCurrentUserSubscribed(true);
        }
        mSubscribeButton.setText(getString(mChannel.isCurrentUserSubscribed() ? R.string.unsubscribe : R.string.subscribe));

        // The subscriptions screens show the change when they come back
        ((KMSApplication) getApplication()).setLastUpdateTime(System.currentTimeMillis());
    }

    private void populateList(KMSChannel channel) {
        setLastUpdateTime(System.currentTimeMillis());

        ArrayList<KMSEntry> entries = new ArrayList<>();
        int totalCount = 0;
        if (channel.getEntries() != null) {
            entries.addAll((List<KMSEntry>) channel.getEntries().getObjects());
            totalCount = channel.getEntries().getTotalCount();
        }
        // null when the channel has no playlists.
        List<KMSPlaylist> playlists = channel.getChannelPlaylists() != null ? channel.getChannelPlaylists().getObjects() : null;

        mLoadedCount = entries.size();
        // More pages exist while fewer entries are loaded than the total: 20 loaded of 45 gives
        // true.
        boolean hasMore = mLoadedCount < totalCount;

        if (mAdapter != null) {
            // The old adapter's download receiver is unregistered before the adapter is replaced,
            // so it stops getting broadcasts.
            mAdapter.unregisterDownloadReceiver();
        }
        mAdapter = new ChannelEntryListAdapter(this, entries, channel, hasMore, channel.getId(), playlists);
        mRecyclerView.setAdapter(mAdapter);

        // loadChannel is passed as the page loader. The returned listener is kept so addEntries
        // can remove it once no pages remain.
        mEndlessRecyclerOnScrollListener = setUpEndlessScroll(mRecyclerView, mEndlessRecyclerOnScrollListener, hasMore, this::loadChannel);
    }

    private void addEntries(KMSEntriesList entriesList) {
        if (mAdapter == null) {
            return;
        }
        ArrayList<KMSEntry> entries = new ArrayList<>();
        int totalCount = 0;
        if (entriesList != null) {
            entries.addAll((List<KMSEntry>) entriesList.getObjects());
            totalCount = entriesList.getTotalCount();
        }

        mLoadedCount += entries.size();
        // An empty page ends paging even while the count is below the total. With 45 in total, 40
        // loaded and a page of 5, the count reaches 45, which is not below 45, so paging stops.
        boolean hasMore = !entries.isEmpty() && mLoadedCount < totalCount;
        mAdapter.addEntries(entries, hasMore);

        if (!hasMore) {
            // Removing the listener stops further page requests.
            mRecyclerView.removeOnScrollListener(mEndlessRecyclerOnScrollListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 4 with RESULT_OK is handled, and the "like" extra of the result goes
        // to the adapter.
        if (requestCode == 4 && RESULT_OK == resultCode && mAdapter != null) {
            mAdapter.onActivityResult(data.getBooleanExtra("like", false));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mAdapter != null) {
            // Playback or downloads may have changed while the screen was paused, so the receiver
            // is registered again and the play status refreshed.
            mAdapter.registerDownloadReceiver();
            mAdapter.updatePlayStatus(true);
        }
        if (!mPlayStatusReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("MediaPlay");
            filter.addAction("MediaPause");
            filter.addAction("MediaDoFinish");
            registerReceiver(mPlayStatusReceiver, filter);
            mPlayStatusReceiverRegistered = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mAdapter != null) {
            mAdapter.unregisterDownloadReceiver();
        }
        if (mPlayStatusReceiverRegistered) {
            unregisterReceiver(mPlayStatusReceiver);
            mPlayStatusReceiverRegistered = false;
        }
    }
}
