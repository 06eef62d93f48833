/*
 * Shows the entries of one playlist, whose id, name, share link and source channel arrive as
 * intent extras. onCreate reads the extras, sets up the views and starts loadPlaylist. The SDK
 * callback stores the playlist, and populateList then fills mEntries, the count text, the button
 * visibility and a new adapter. Play all hands a copy of mEntries to KMSApplication before
 * playPlaylist. onActivityResult reloads the playlist when the application's last update time is
 * newer than this screen's own.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.adapters.ChannelPlaylistEntriesAdapter;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Controllers.KMSPlaylistsController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSChannel;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.KMSPlaylist;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of one (channel) playlist, with play all and share.
 */
public class ChannelPlaylistActivity extends KMSActivity {

    public static final String PARAM_PLAYLIST_ID = "playlist_id";
    public static final String PARAM_PLAYLIST_NAME = "playlist_name";
    public static final String PARAM_PLAYLIST_SHARE_URL = "playlist_share_url";
    public static final String PARAM_FROM_CHANNEL = "from_channel";

    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private TextView mEntriesCountText;
    private TextView mPlayAllButton;
    private TextView mShareButton;
    private TextView mEmptyText;

    private ChannelPlaylistEntriesAdapter mAdapter;

    private String mPlaylistId;
    private String mPlaylistName;
    private String mShareUrl;
    private KMSChannel mFromChannel;
    private KMSPlaylist mPlaylist;
    private ArrayList<KMSEntry> mEntries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPlaylistId = getIntent().getStringExtra(PARAM_PLAYLIST_ID);
        mPlaylistName = getIntent().getStringExtra(PARAM_PLAYLIST_NAME);
        mShareUrl = getIntent().getStringExtra(PARAM_PLAYLIST_SHARE_URL);
        // getParcelableExtra gives null when the caller set no channel; the value is passed as it
        // is to the adapter and to the playback data.
        mFromChannel = getIntent().getParcelableExtra(PARAM_FROM_CHANNEL);

        setContentView(R.layout.activity_channel_playlist);

        //Set App Color
        Utils.setStatusBarColor(this);
        int appColor = Utils.getAppColor(this);

        mToolbar = setUpBackToolbar(mPlaylistName);

        mEntriesCountText = (TextView) findViewById(R.id.entries_count_text);

        mPlayAllButton = (TextView) findViewById(R.id.play_all_button);
        mPlayAllButton.setTextColor(appColor);
        mPlayAllButton.setText(getString(R.string.play_all));
        // Stays hidden until populateList finds at least one entry, so mEntries is already set
        // whenever this button can be clicked.
        mPlayAllButton.setVisibility(View.GONE);
        mPlayAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasConnection()) {
                    showNoConnectionSnackbar();
                    return;
                }
                KMSApplication app = (KMSApplication) getApplicationContext();
                // A copy is handed over, so changes to mEntries don't reach the list the
                // application keeps for playback.
                app.setPlaylistData(new ArrayList<>(mEntries), mFromChannel, 0, mPlaylistId, mPlaylistName, false);
                playPlaylist();
            }
        });

        mShareButton = (TextView) findViewById(R.id.share_button);
        mShareButton.setTextColor(appColor);
        mShareButton.setText(getString(R.string.share));
        // Shown by populateList only when a share URL came with the intent; by then mPlaylist has
        // been set.
        mShareButton.setVisibility(View.GONE);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.onShareClick(ChannelPlaylistActivity.this, mPlaylist, mShareUrl);
            }
        });

        mEmptyText = (TextView) findViewById(R.id.empty_playlist_text);
        mEmptyText.setText(getString(R.string.playlist_has_no_media));

        mRecyclerView = (RecyclerView) findViewById(R.id.entries_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mProgressBar.setIndeterminate(true);
        mProgressBar.getIndeterminateDrawable().setColorFilter(appColor, PorterDuff.Mode.SRC_ATOP);

        loadPlaylist();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An entry edited or deleted from its options since this view was refreshed
        if (((KMSApplication) getApplication()).getLastUpdateTime() > getLastUpdateTime()) {
            // This screen's time is set each time populateList runs, so only a change stamped
            // after the list was last shown causes a reload.
            loadPlaylist();
        }
    }

    private void loadPlaylist() {
        // The whole playlist at once, as the channel page's playlists play it
        KMSFilter filter = new KMSFilter();
        // Only this one page is requested, so the list holds at most what a single page of 500
        // returns.
        filter.setPageSize(500);

        KMS.getInstance(this).getPlaylistsController().getPlaylist(mPlaylistId, filter, new KMSPlaylistsController.OnGetPlaylistListener() {
            @Override
            public void onGetPlaylistCompleted(KMSPlaylist kmsPlaylist) {
                // The progress bar is hidden on success and on failure alike.
                mProgressBar.setVisibility(View.GONE);
                mPlaylist = kmsPlaylist;
                populateList();
            }

            @Override
            public void onGetPlaylistFailed() {
                mProgressBar.setVisibility(View.GONE);
                // On failure mPlaylist stays null and populateList never runs, so play all and
                // share stay hidden.
                Utils.generateAlert(ChannelPlaylistActivity.this, R.string.link_is_unavailable);
            }
        });
    }

    private void populateList() {
        // This stamp is what onActivityResult compares with the application's update time.
        setLastUpdateTime(System.currentTimeMillis());

        mEntries = new ArrayList<>();
        // A playlist with no entries object gives an empty list: the count reads 0, play all is
        // hidden and the empty text is shown.
        if (mPlaylist.getEntries() != null) {
            mEntries.addAll((List<KMSEntry>) mPlaylist.getEntries().getObjects());
        }

        // For example, three entries give "3 " followed by the media string.
        mEntriesCountText.setText(mEntries.size() + " " + getString(R.string.media));
        mPlayAllButton.setVisibility(mEntries.isEmpty() ? View.GONE : View.VISIBLE);
        mShareButton.setVisibility(TextUtils.isEmpty(mShareUrl) ? View.GONE : View.VISIBLE);
        mEmptyText.setVisibility(mEntries.isEmpty() ? View.VISIBLE : View.GONE);

        // A new adapter is built on every load, from the playlist itself rather than from
        // mEntries.
        mAdapter = new ChannelPlaylistEntriesAdapter(this, mFromChannel, mPlaylist);
        mRecyclerView.setAdapter(mAdapter);
    }
}
