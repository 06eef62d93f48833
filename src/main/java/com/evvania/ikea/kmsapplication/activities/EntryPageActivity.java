/*
 * Hosts the player returned by KMSMediaView.get in this page's container and drives it from the
 * playlist data that KMSApplication holds. onCreate moves the player in and registers the media
 * broadcast receiver, then playEntry loads the playlist's current index. When online and the
 * playlist is not local, playEntry fetches the entry from the portal, and a request counter drops
 * answers for entries that are no longer current. showEntry then initialises the player and
 * rebuilds the name, details, channels and the list of following entries. Player callbacks reach
 * the page through a static forwarder that points at the page last resumed, and onDestroy undoes
 * each of these links.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.adapters.CaptionPagerAdapter;
import com.evvania.ikea.kmsapplication.adapters.PodcastEntryListAdapter;
import com.evvania.ikea.kmsapplication.adapters.SlidesSearchAdapter;
import com.evvania.ikea.kmsapplication.data.DownloadListHolder;
import com.evvania.ikea.kmsapplication.data.EntryChannelsListDatasource;
import com.evvania.ikea.kmsapplication.data.PodcastPlaylistData;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmsapplication.views.EntryPageMediaIndicatorView;
import com.evvania.ikea.kmsapplication.views.KMSMediaView;
import com.evvania.ikea.kmsapplication.views.TextMetaDataLayout;
import com.evvania.ikea.kmsapplication.views.UserLockBottomSheetBehavior;
import com.evvania.ikea.kmssdk.Controllers.KMSEntriesController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSConfig;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.KMSEntryRelated;
import com.evvania.ikea.kmssdk.Models.KMSEntryRelated_Caption;
import com.evvania.ikea.kmssdk.Models.KMSEntryRelated_Cuepoint;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.KMSUserEntry;
import com.evvania.ikea.kmssdk.Models.Publish.KMSPublishCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The entry page that KMSActivity.playPlaylist() opens: the shared player (KMSMediaView) playing the current entry
 * of the playlist data, the entry's details and channels, and the rest of the playlist. It answers the Media*
 * broadcasts the app sends (play, pause, skip to, finish) and plays the next entry at the end when the portal
 * asks for continuous play and the user's settings keep it on; a downloaded entry played to its end leaves the
 * device unless the settings keep it. Its search box finds a word in the entry's captions (a page a language) and slides.
 */
public class EntryPageActivity extends KMSActivity implements KMSMediaView.PlayerListener {

    /** The shared player keeps the first listener it is given: this one, which forwards to the entry page on screen */
    private static EntryPageActivity mPageOnScreen;
    /**
     * The same static object is passed on every initView, and each callback is dropped while
     * mPageOnScreen is null. Because only onDestroy clears the target, a page that is paused but
     * still alive keeps receiving events.
     */
    private static final KMSMediaView.PlayerListener PAGE_ON_SCREEN = new KMSMediaView.PlayerListener() {
        @Override
        public void onMediaEnded() {
            if (mPageOnScreen != null) {
                mPageOnScreen.onMediaEnded();
            }
        }

        @Override
        public void onDragStarted() {
            if (mPageOnScreen != null) {
                mPageOnScreen.onDragStarted();
            }
        }

        @Override
        public void onDragEnded() {
            if (mPageOnScreen != null) {
                mPageOnScreen.onDragEnded();
            }
        }

        @Override
        public void toggleFullscreen(boolean isFullscreen) {
            if (mPageOnScreen != null) {
                mPageOnScreen.toggleFullscreen(isFullscreen);
            }
        }
    };

    private KMSMediaView mMediaView;
    private PodcastPlaylistData mPlaylistData;
    /**
     * The entry on show, which showEntry sets and which stays null until then; searchInEntry and
     * showChannels compare ids against it to drop answers that belong to an earlier entry.
     */
    private KMSEntry mEntry;
    private UserLockBottomSheetBehavior<View> mSheetBehavior;
    private TextView mEntryName;
    private EntryPageMediaIndicatorView mMediaIndicator;
    private LinearLayout mMetaDataLayout;
    private RecyclerView mPlaylistEntries;
    private ViewPager mCaptionsPager;
    private RecyclerView mSlidesList;
    /**
     * Numbers the entry loads so that only the newest answer is shown. For example, playEntry(2)
     * takes 1 and playEntry(3) takes 2 before the first fetch returns, so the answer carrying 1 is
     * ignored; onDestroy also bumps it.
     */
    private int mEntryRequest;

    private final BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "MediaDo" actions make the page act on the player or the playlist, while "MediaPlay"
            // and "MediaPause" only record the player's state in the playlist data.
            switch (intent.getAction()) {
                case "MediaDoPlay":
                    mMediaView.play();
                    break;
                case "MediaDoPause":
                    mMediaView.pause();
                    break;
                case "MediaDoSkipTo":
                    // A missing index extra falls back to 0, and playOnLoad false leaves autoplay
                    // to the config.
                    playEntry(intent.getIntExtra("playlistIndex", 0), false);
                    break;
                case "MediaDoFinish":
                    // The finish status is written to the shared playlist data before the page
                    // closes.
                    mPlaylistData.setPlaylistPlayingStatus("MediaDoFinish");
                    finish();
                    break;
                case "MediaPlay":
                    mPlaylistData.setIsPlaying(true);
                    mPlaylistData.setPlaylistPlayingStatus("MediaPlay");
                    break;
                case "MediaPause":
                    mPlaylistData.setIsPlaying(false);
                    mPlaylistData.setPlaylistPlayingStatus("MediaPause");
                    break;
                case "broadcast_mediaview_orientation_portrait":
                    toggleFullscreen(false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_page);

        mEntryName = findViewById(R.id.entry_name);
        mMediaIndicator = findViewById(R.id.entry_media_indicator);
        mMetaDataLayout = findViewById(R.id.entry_meta_data);
        mPlaylistEntries = findViewById(R.id.playlist_entries);
        mPlaylistEntries.setLayoutManager(new LinearLayoutManager(this));
        mCaptionsPager = findViewById(R.id.view_pager);
        mSlidesList = findViewById(R.id.slides_recycler_view);
        mSlidesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ((TextView) findViewById(R.id.search_edit_text)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchInEntry(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        // The cast holds only if the sheet's layout behavior is a UserLockBottomSheetBehavior;
        // otherwise it throws ClassCastException.
        mSheetBehavior = (UserLockBottomSheetBehavior<View>) BottomSheetBehavior.from(findViewById(R.id.entry_details_sheet));
        mSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        mMediaView = KMSMediaView.get(this);
        // The player may still sit in another page's container, and a view with a parent cannot be
        // added again without an IllegalStateException, so it is detached first.
        if (mMediaView.getParent() != null) {
            ((ViewGroup) mMediaView.getParent()).removeView(mMediaView);
        }
        ((FrameLayout) findViewById(R.id.media_view_container)).addView(mMediaView);

        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"MediaDoPlay", "MediaDoPause", "MediaDoSkipTo", "MediaDoFinish",
                "MediaPlay", "MediaPause", "broadcast_mediaview_orientation_portrait"}) {
            filter.addAction(action);
        }
        // Registered here and unregistered in onDestroy, so the page keeps reacting to broadcasts
        // while it is paused.
        registerReceiver(mMediaReceiver, filter);

        mPlaylistData = ((KMSApplication) getApplication()).getPlaylistData();
        // Opens at whatever position the playlist data already holds, without forcing playback.
        playEntry(mPlaylistData.getCurrentPosition(), false);
    }

    /**
     * Shows and plays the playlist's entry at that index, as the portal has it now (with the user's view history);
     * playOnLoad plays it once loaded, whatever the config's playerAutoPlayOnLoad.
     */
    private void playEntry(int index, boolean playOnLoad) {
        mMediaView.stop();
        if (playOnLoad) {
            mMediaView.playOnLoad();
        }
        // The position is stored before the entry is read, so getCurrentEntry returns the entry at
        // the new index.
        mPlaylistData.setCurrentPosition(index);
        final KMSEntry entry = mPlaylistData.getCurrentEntry();
        // The counter moves before the offline branch as well, so a fetch still pending for an
        // earlier entry is ignored even when this entry is shown from the playlist's copy.
        final int request = ++mEntryRequest;
        if (mPlaylistData.isLocal() || !hasConnection()) {
            showEntry(entry);
            return;
        }
        KMS.getInstance(this).getEntriesController().getEntry(entry.getId(), new KMSFilter(), new KMSEntriesController.OnGetEntryListener() {
            @Override
            public void onGetEntryCompleted(KMSEntry kmsEntry) {
                if (request != mEntryRequest) {
                    return;
                }
                showEntry(kmsEntry);
            }

            @Override
            public void onGetEntryFailed(boolean isAccessForbidden) {
                if (request != mEntryRequest) {
                    return;
                }
                // On failure the playlist's own copy is shown instead, so the page still opens on
                // the entry.
                showEntry(entry);
            }
        });
    }

    private void showEntry(KMSEntry entry) {
        mEntry = entry;
        KMSUserEntry history = entry.getHistoryUserEntry();
        // The history's last time reached is multiplied by 1000 for the player; for example, 95
        // becomes 95000. With no history, playback starts at 0.
        int resumeFromHistory = history != null ? history.getLastTimeReached() * 1000 : 0;
        // A category id is passed only when the playlist came from a category.
        String categoryId = mPlaylistData.getFromCategory() != null ? mPlaylistData.getFromCategory().getId() : null;
        mMediaView.initView(entry, categoryId, mPlaylistData.isLocal(), false, null, resumeFromHistory, PAGE_ON_SCREEN);

        // Results from a search in the previous entry are hidden until a new search succeeds.
        mCaptionsPager.setVisibility(View.GONE);
        mSlidesList.setVisibility(View.GONE);
        mEntryName.setText(entry.getName());
        mMediaIndicator.setEntry(entry);
        // Rebuilt from empty with description and tags, while the channels row is appended later,
        // asynchronously.
        mMetaDataLayout.removeAllViews();
        mMetaDataLayout.addView(new TextMetaDataLayout(this, getString(R.string.description), entry.getDescription(), null));
        mMetaDataLayout.addView(new TextMetaDataLayout(this, getString(R.string.tags), entry.getTags(), null));
        if (!mPlaylistData.isLocal()) {
            showChannels(entry.getId());
        }

        int next = mPlaylistData.getCurrentPosition() + 1;
        List<KMSEntry> entries = mPlaylistData.getEntries();
        // Lists only the entries after the current one, and Math.min keeps subList in range at the
        // end. For example, with 5 entries at position 4, next is 5 and subList(5, 5) is empty.
        mPlaylistEntries.setAdapter(new PodcastEntryListAdapter(this, entries.subList(Math.min(next, entries.size()), entries.size()), next));
    }

    /** Shows the entry's captions and slides that hold the keyword. */
    private void searchInEntry(final String keyword) {
        // A keyword of only spaces is ignored, but a valid keyword is sent untrimmed; searching
        // before any entry is shown does nothing.
        if (TextUtils.isEmpty(keyword.trim()) || mEntry == null) {
            return;
        }
        final String entryId = mEntry.getId();
        KMSFilter filter = new KMSFilter();
        filter.setKeyword(keyword);
        filter.setSearchIn(Arrays.asList(KMSFilter.CAPTIONS, KMSFilter.SLIDES));
        KMS.getInstance(this).getEntriesController().getEntry(entryId, filter, new KMSEntriesController.OnGetEntryListener() {
            @Override
            public void onGetEntryCompleted(KMSEntry entry) {
                // Drops the answer if the user has moved to another entry since the search
                // started.
                if (!entryId.equals(mEntry.getId())) {
                    return;
                }
                // LinkedHashMap keeps languages in the order they are first met, which sets the
                // pager's page order; each language's captions stay in arrival order.
                LinkedHashMap<String, ArrayList<KMSEntryRelated_Caption>> captions = new LinkedHashMap<>();
                ArrayList<KMSEntryRelated_Cuepoint> slides = new ArrayList<>();
                // Related lists are flattened whatever their key, and items that are neither
                // captions nor cuepoints are skipped.
                for (List<KMSEntryRelated> related : entry.getRelatedObjects().values()) {
                    for (KMSEntryRelated item : related) {
                        if (item instanceof KMSEntryRelated_Caption) {
                            KMSEntryRelated_Caption caption = (KMSEntryRelated_Caption) item;
                            if (!captions.containsKey(caption.getLanguage())) {
                                captions.put(caption.getLanguage(), new ArrayList<KMSEntryRelated_Caption>());
                            }
                            captions.get(caption.getLanguage()).add(caption);
                        } else if (item instanceof KMSEntryRelated_Cuepoint) {
                            slides.add((KMSEntryRelated_Cuepoint) item);
                        }
                    }
                }
                mCaptionsPager.setAdapter(new CaptionPagerAdapter(EntryPageActivity.this, captions, keyword));
                // Each result view shows only when it has matches, so a search with no hits hides
                // both views.
                mCaptionsPager.setVisibility(captions.isEmpty() ? View.GONE : View.VISIBLE);
                mSlidesList.setAdapter(new SlidesSearchAdapter(EntryPageActivity.this, slides));
                mSlidesList.setVisibility(slides.isEmpty() ? View.GONE : View.VISIBLE);
            }

            // A failed search leaves both result views as they were.
            @Override
            public void onGetEntryFailed(boolean isAccessForbidden) {
            }
        });
    }

    /** Adds the channels the entry is published in, once they are known. */
    private void showChannels(final String entryId) {
        new EntryChannelsListDatasource(this, entryId).loadSubscribedToChannelsData(new EntryChannelsListDatasource.EntryChannelsListDatasourceListener() {
            @Override
            public void onLoadDataSuccess(List<KMSPublishCategory> channels) {
                // An empty channel list adds no row, and an answer for an earlier entry is
                // dropped.
                if (channels.isEmpty() || !entryId.equals(mEntry.getId())) {
                    return;
                }
                List<String> names = new ArrayList<>();
                for (KMSPublishCategory channel : channels) {
                    names.add(channel.getName());
                }
                mMetaDataLayout.addView(new TextMetaDataLayout(EntryPageActivity.this, getString(R.string.channels), names, null));
            }

            @Override
            public void onLoadDataFailure() {
            }
        });
    }

    @Override
    public void onMediaEnded() {
        // A downloaded entry is deleted before the continuous-play check, so this happens whether
        // or not the next entry follows.
        if (!Utils.getKeepCompletedPlayedMedia(this) && DownloadListHolder.getInstance().isDownloaded(this, mEntry)) {
            DownloadListHolder.getInstance().deleteDownloadedEntry(this, mEntry);
        }
        KMSConfig config = KMS.getInstance(this).getConfig();
        int next = mPlaylistData.getCurrentPosition() + 1;
        // All four conditions must hold. For example, with 3 entries at position 2, next is 3,
        // which is not below 3, so playback stops.
        if (config != null && config.isPlaylistContinuousPlay() && Utils.getContinuousPlayEnabled(this)
                && next < mPlaylistData.getEntries().size()) {
            // playOnLoad true starts the next entry even if the config does not autoplay.
            playEntry(next, true);
        }
    }

    @Override
    public void onDragStarted() {
        // The sheet is locked for as long as the player reports a drag, and onDragEnded unlocks
        // it.
        mSheetBehavior.setLocked(true);
    }

    @Override
    public void onDragEnded() {
        mSheetBehavior.setLocked(false);
    }

    @Override
    public void toggleFullscreen(boolean isFullscreen) {
        // The details sheet is hidden in full screen and shown otherwise; window flags are handled
        // by the two-argument version in KMSActivity.
        findViewById(R.id.entry_details_sheet).setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
    }

    /** In full screen, back leaves it as the player's back icon does, and the page stays */
    @Override
    public void onBackPressed() {
        if (mMediaView.isFullscreen()) {
            toggleFullscreen(false);
            // The page's layout and the player both leave full screen, so the sheet reappears and
            // the player's own state matches.
            mMediaView.toggleFullscreen(false, false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From now on, player callbacks reach this page.
        mPageOnScreen = this;
        mMediaView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMediaView.onPause();
        mMediaView.activityPaused();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if this page is still the target, since a newer page may already have
        // resumed and taken over.
        if (mPageOnScreen == this) {
            mPageOnScreen = null;
        }
        unregisterReceiver(mMediaReceiver);
        // Invalidates any entry fetch still in flight so its answer never reaches the destroyed
        // page.
        mEntryRequest++;
        // The player is stopped and removed from this container so that the next page can attach
        // it.
        mMediaView.stop();
        ((ViewGroup) findViewById(R.id.media_view_container)).removeView(mMediaView);
    }
}
