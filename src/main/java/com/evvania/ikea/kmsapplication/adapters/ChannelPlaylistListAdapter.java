/*
 * Lists a channel's playlists with name, last-update date, media count and tags, plus a play/pause
 * button per row, a button to open the playlist's own screen and a tap to expand its description.
 * Play state is kept per row in an array parallel to the playlist list and is filled from the
 * application's current playlist data, matched by playlist id. The first play of a row fetches
 * that playlist's entries and hands them to the application, while later taps broadcast pause or
 * play intents. Partial refreshes carry string payloads so only the play/pause icons or the
 * description area are re-bound.
 */
package com.evvania.ikea.kmsapplication.adapters;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.ChannelPlaylistActivity;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmsapplication.data.PodcastPlaylistData;
import com.evvania.ikea.kmsapplication.utils.Tag;
import com.evvania.ikea.kmsapplication.utils.TagView;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Controllers.KMSPlaylistsController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSChannel;
import com.evvania.ikea.kmssdk.Models.KMSConfig;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.KMSPlaylist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ChannelPlaylistListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<KMSPlaylist> mPlaylistsList;
    private final KMSApplication mApp;
    private final KMSChannel mFromChannel;
    /**
     * One slot per playlist, by adapter position: null means not started, PLAYING or PAUSED mirror
     * the player for the row that is playing.
     */
    private PlayStatus[] mIsPlayingArr;
    private KMSActivity mActivity;

    enum PlayStatus {
        PLAYING,
        PAUSED
    }

    /**
     * Position of the one row showing its description and tags, or -1 when every row is collapsed.
     */
    private int mExpandedIndex = -1;

    public ChannelPlaylistListAdapter(KMSActivity activity, KMSChannel channel, List<KMSPlaylist> channelPlaylists) {
        mPlaylistsList = channelPlaylists;
        // The play-state array is sized once from the list handed in, so the list is expected to
        // keep that size for this adapter's lifetime.
        mIsPlayingArr = new PlayStatus[mPlaylistsList.size()];
        mApp = (KMSApplication) activity.getApplication();
        mFromChannel = channel;
        // mApp must be set before this call because the lookup reads the application's playlist
        // data; a playlist already playing from this channel starts out marked PLAYING.
        int playingIndex = getCurrentPlayingPosition();
        if (-1 != playingIndex) {
            mIsPlayingArr[playingIndex] = PlayStatus.PLAYING;
        }
        mActivity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_playlist_list_item, null);
        return new ChannelPlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        final ChannelPlaylistViewHolder channelPlaylistViewHolder = (ChannelPlaylistViewHolder) holder;
        // A non-empty payload list means a partial update, and only its first element is read; a
        // payload other than the two known strings leaves the row untouched.
        if (payloads != null && !payloads.isEmpty()){
            Object payload = payloads.get(0);
            if (payload instanceof String) {
                switch ((String) payload) {
                    case "expend":
                        expendDescription(channelPlaylistViewHolder, position);
                        break;

                    case "update Play/Pause":
                        // Only the play/pause icons are switched from the row's stored state,
                        // leaving text, tags and listeners as they were.
                        setPlayOrPause(mIsPlayingArr[position], channelPlaylistViewHolder);
                        break;
                }
            }
        }
        else {
            // With no payloads, the base adapter falls through to the two-argument full bind
            // below.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * Shows exactly one of the two icons: pause while PLAYING, play while PAUSED or when the row
     * has no state yet.
     */
    private void setPlayOrPause(PlayStatus isPlaying, ChannelPlaylistViewHolder channelPlaylistViewHolder) {
        if (isPlaying != null) {
            switch (isPlaying) {
                case PLAYING:
                    channelPlaylistViewHolder.playIcon.setVisibility(View.GONE);
                    channelPlaylistViewHolder.pauseIcon.setVisibility(View.VISIBLE);
                    break;
                case PAUSED:
                    channelPlaylistViewHolder.playIcon.setVisibility(View.VISIBLE);
                    channelPlaylistViewHolder.pauseIcon.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } else {
            channelPlaylistViewHolder.playIcon.setVisibility(View.VISIBLE);
            channelPlaylistViewHolder.pauseIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ChannelPlaylistViewHolder channelPlaylistViewHolder = (ChannelPlaylistViewHolder) holder;
        final KMSPlaylist playlist = mPlaylistsList.get(position);
        // Syncs the state array with the application's playlist data before reading this row's
        // slot; false means no change notification is raised while the row is being bound.
        updatePlayStatus(false);
        setPlayOrPause(mIsPlayingArr[position], channelPlaylistViewHolder);
        channelPlaylistViewHolder.titleView.setText(playlist.getName());
        channelPlaylistViewHolder.description.setText(playlist.getDescription());

        KMSConfig kmsConfig = KMS.getInstance(mActivity).getConfig();
        String dateFormat = kmsConfig.getDateFormat();
        // The last-update value is in seconds and Date takes milliseconds, so it is multiplied by
        // 1000: 1500000000 becomes 1500000000000.
        String updatedDate = Utils.getFormattedData(new Date(playlist.getLastUpdated() * 1000L), dateFormat);
        String lastUpdateStr = mActivity.getString(R.string.last_update) + " " + updatedDate;
        channelPlaylistViewHolder.lastUpdatedTextView.setText(lastUpdateStr);

        String entriesCsvList = playlist.getEntriesCsvList();

        int entriesCount = 0;
        // The media count is the number of comma-separated ids, so "a,b,c" gives 3; an empty or
        // null list gives 0, and because split drops trailing empty parts, "a,b," gives 2.
        if (!TextUtils.isEmpty(playlist.getEntriesCsvList())) {
            String[] splitedEntriesCsv = entriesCsvList.split(",");
            entriesCount = Arrays.asList(splitedEntriesCsv).size();
        }
        String numberOfMediasTxt = Integer.toString(entriesCount) + " " + mActivity.getString(R.string.media);
        channelPlaylistViewHolder.numberOfMediasTextView.setText(numberOfMediasTxt);
        channelPlaylistViewHolder.seperatorDotImageView.setColorFilter(Utils.getAppColor(mActivity));

        List<String> tagNamesList = playlist.getTags();
        List<Tag> tagsList = new ArrayList<>();

        // Every tag is built with the same fixed color, whatever its text.
        for (String tagDesc : tagNamesList) {
            String tagColor = String.format("#%06X", (0xFFFFFF & 0x060064));
            tagsList.add(new Tag(tagDesc, tagColor));
        }

        channelPlaylistViewHolder.tags.getAdapter().setTagTextSize(14);
        channelPlaylistViewHolder.tags.setTagBackgroundRes(R.drawable.tag_shape);
        channelPlaylistViewHolder.tags.setTagList(tagsList);

        channelPlaylistViewHolder.playlistProgressBar.getIndeterminateDrawable().setColorFilter(
                Utils.getAppColor(mActivity), PorterDuff.Mode.SRC_ATOP);

        channelPlaylistViewHolder.playImage.setColorFilter(
                Utils.getAppColor(mActivity), PorterDuff.Mode.SRC_ATOP);

        channelPlaylistViewHolder.playWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click reads the position captured when the row was bound, not the holder's
                // current adapter position.
                PlayStatus isPlaying = mIsPlayingArr[position];

                // No state yet: any other row holding a state is reset and refreshed with the
                // icon-only payload, so only one row shows as active.
                if (isPlaying == null) {
                    for (int i = 0; i < mIsPlayingArr.length; i++) {
                        if (mIsPlayingArr[i] != null) {
                            mIsPlayingArr = new PlayStatus[mPlaylistsList.size()];
                            notifyItemChanged(i, "update Play/Pause");
                        }
                    }

                    // The row is marked PLAYING before the fetch returns, and its button is
                    // swapped for a spinner until one of the callbacks below runs.
                    mIsPlayingArr[position] = PlayStatus.PLAYING;
                    channelPlaylistViewHolder.playWrapper.setVisibility(View.GONE);
                    channelPlaylistViewHolder.playlistProgressBar.setVisibility(View.VISIBLE);

                    KMSFilter playlistEntriesFilter = new KMSFilter();
                    // Entries are requested in a single page of up to 500, and playback only ever
                    // gets that one page.
                    playlistEntriesFilter.setPageSize(500);
                    KMS.getInstance(mActivity).getPlaylistsController().getPlaylist(
                            mPlaylistsList.get(position).getPlaylistId(), playlistEntriesFilter,
                            new KMSPlaylistsController.OnGetPlaylistListener() {
                                @Override
                                public void onGetPlaylistCompleted(KMSPlaylist playlist) {
                                    // On success the button comes back; an empty playlist only
                                    // shows a toast and leaves the row marked PLAYING.
                                    channelPlaylistViewHolder.playlistProgressBar.setVisibility(View.GONE);
                                    channelPlaylistViewHolder.playWrapper.setVisibility(View.VISIBLE);
                                    ArrayList<KMSEntry> entries =
                                            (ArrayList<KMSEntry>) playlist.getEntries().getObjects();
                                    Log.d("ChannelPlaylistListAda", "onGetPlaylistCompleted ():  " + playlist.getEntries().size());
                                    if (entries.size() == 0) {
                                        String noEntries = mActivity.getString(R.string.playlist_has_no_media);
                                        Toast.makeText(mActivity, noEntries, Toast.LENGTH_LONG).show();
                                    } else {
                                        // The fetched entries go to the application starting at
                                        // index 0, then the activity starts playback.
                                        mApp.setPlaylistData(entries, mFromChannel, 0,
                                                playlist.getPlaylistId(), playlist.getName(), false);
                                        mActivity.playPlaylist();
                                    }
                                }

                                @Override
                                public void onGetPlaylistFailed() {
                                    // On failure the slot returns to null so the next tap fetches
                                    // again, and the play icon is restored before the alert.
                                    mIsPlayingArr[position] = null;
                                    channelPlaylistViewHolder.playlistProgressBar.setVisibility(View.GONE);
                                    channelPlaylistViewHolder.playWrapper.setVisibility(View.VISIBLE);
                                    setPlayOrPause(mIsPlayingArr[position], channelPlaylistViewHolder);
                                    Utils.generateAlert(mActivity);
                                }
                            });
                } else if (PlayStatus.PLAYING == isPlaying) {
                    // A playing row sends a "MediaDoPause" broadcast and flips to the play icon at
                    // once, without waiting for the player to confirm.
                    Intent intent = new Intent();
                    intent.setAction("MediaDoPause");
                    mActivity.sendBroadcast(intent);
                    channelPlaylistViewHolder.playIcon.setVisibility(View.VISIBLE);
                    channelPlaylistViewHolder.pauseIcon.setVisibility(View.GONE);
                    mIsPlayingArr[position] = PlayStatus.PAUSED;
                } else {
                    // A paused row sends "MediaDoPlay" and flips back to the pause icon and
                    // PLAYING.
                    Intent intent = new Intent();
                    intent.setAction("MediaDoPlay");
                    mActivity.sendBroadcast(intent);
                    channelPlaylistViewHolder.playIcon.setVisibility(View.GONE);
                    channelPlaylistViewHolder.pauseIcon.setVisibility(View.VISIBLE);
                    mIsPlayingArr[position] = PlayStatus.PLAYING;
                }
            }
        });

        channelPlaylistViewHolder.playlistMoreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the playlist's own screen with its id, name, share URL and the originating
                // channel as extras; the outcome comes back to the activity under request code 19.
                Intent intent = new Intent(mActivity, ChannelPlaylistActivity.class);
                KMSPlaylist clickedPlaylist = mPlaylistsList.get(position);
                intent.putExtra("playlist_id", clickedPlaylist.getPlaylistId());
                intent.putExtra("playlist_name", clickedPlaylist.getName());
                intent.putExtra("playlist_share_url", clickedPlaylist.getUrl());
                intent.putExtra("from_channel", mFromChannel);

                mActivity.startActivityForResult(intent, 19);
            }
        });

        // Runs last so every full bind also applies the expanded or collapsed layout for this
        // position.
        expendDescription(channelPlaylistViewHolder, position);
    }

    /**
     * Both branches set every affected view, because a recycled holder may carry the other layout.
     */
    private void expendDescription(ChannelPlaylistViewHolder channelPlaylistViewHolder, int position) {
        String playlistDescription = mPlaylistsList.get(position).getDescription();
        if (mExpandedIndex == position) {
            channelPlaylistViewHolder.descriptionTagsWrapper.setVisibility(View.VISIBLE);
            channelPlaylistViewHolder.titleView.setMaxLines(2);
            // An empty description stays hidden even when the row is expanded, while the tags and
            // wrapper are still shown.
            if (!TextUtils.isEmpty(playlistDescription)) {
                channelPlaylistViewHolder.description.setVisibility(View.VISIBLE);
            }
            channelPlaylistViewHolder.tags.setVisibility(View.VISIBLE);
        } else {
            // Collapsed rows keep the title to one line and hide the description, tags and their
            // wrapper.
            channelPlaylistViewHolder.titleView.setMaxLines(1);
            channelPlaylistViewHolder.description.setVisibility(View.GONE);
            channelPlaylistViewHolder.tags.setVisibility(View.GONE);
            channelPlaylistViewHolder.descriptionTagsWrapper.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        int mPlaylistListCount = 0;
        // A null list counts as zero rows.
        if (mPlaylistsList != null){
            mPlaylistListCount = mPlaylistsList.size();
        }
        return mPlaylistListCount;
    }

    /**
     * Returns the index of the first playlist whose id equals the playing playlist's id, ignoring
     * case, or -1 when nothing is playing or the playing playlist is not in this list.
     */
    private int getCurrentPlayingPosition() {
        String playingPlaylistID = (mApp.getPlaylistData() != null) ?
                mApp.getPlaylistData().getPlaylistId() : null;
        if (playingPlaylistID != null) {
            for (KMSPlaylist playlist : mPlaylistsList) {
                if (playlist.getPlaylistId().equalsIgnoreCase(playingPlaylistID)) {
                    return mPlaylistsList.indexOf(playlist);
                }
            }
        }
        return -1;
    }

    /**
     * Called from binding with false and from outside with true, so the row for the current
     * playlist can follow the player's status string.
     */
    public void updatePlayStatus(boolean needUpdate) {
        PodcastPlaylistData playlistData = mApp.getPlaylistData();
        // With no playlist data there is nothing to sync and no slot changes.
        if (playlistData == null) {
            return;
        }

        String playingStatus = playlistData.getPlaylistPlayingStatus();

        int playingPlaylistIndex = getCurrentPlayingPosition();
        // A playing playlist from another channel changes nothing in this list.
        if (-1 == playingPlaylistIndex) {
            return;
        }

        // The status is written into the slot of the playlist that is currently playing, not into
        // the row being bound.
        setPlayStatus(playingStatus, playingPlaylistIndex);

        if (needUpdate) {
            // When asked, only that row is refreshed, and with the icon-only payload.
            notifyItemChanged(playingPlaylistIndex, "update Play/Pause");
        }
    }

    /**
     * Picks the new slot value from the status string: play maps to PLAYING, pause to PAUSED, and
     * finish clears the application's playlist data and empties the slot; any other string leaves
     * the slot as it was.
     */
    private void setPlayStatus(String status, int playingPlaylistIndex) {
        if (status == "MediaPlay") {
            mIsPlayingArr[playingPlaylistIndex] = PlayStatus.PLAYING;
        } else if (status == "MediaPause") {
            mIsPlayingArr[playingPlaylistIndex] = PlayStatus.PAUSED;
        } else if (status == "MediaDoFinish") {
            mApp.clearPlaylistData();
            mIsPlayingArr[playingPlaylistIndex] = null;
        }
    }

    public class ChannelPlaylistViewHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        TextView description;
        TextView lastUpdatedTextView;
        TextView numberOfMediasTextView;
        ImageView seperatorDotImageView;
        TagView tags;
        View playlistTitleView;
        ImageView playImage;
        View playWrapper;
        View itemWrapper;
        View descriptionTagsWrapper;
        ProgressBar playlistProgressBar;
        ImageView playIcon;
        ImageView pauseIcon;
        ImageView playlistMoreIcon;
        public ChannelPlaylistViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.playlist_name);
            description= (TextView) view.findViewById(R.id.description_text_view);
            lastUpdatedTextView = (TextView) view.findViewById(R.id.last_updated_text_view);
            numberOfMediasTextView = (TextView) view.findViewById(R.id.number_of_medias_text_view);
            seperatorDotImageView = (ImageView) view.findViewById(R.id.seperator_dot);
            tags = (TagView) view.findViewById(R.id.tag_view);
            playlistTitleView = view.findViewById(R.id.playlist_title);
            playImage = (ImageView) view.findViewById(R.id.playlist_play_icon);
            playWrapper = view.findViewById(R.id.playlist_play_wrapper);
            itemWrapper = view.findViewById(R.id.item_wrapper);
            descriptionTagsWrapper = view.findViewById(R.id.description_tags_wrapper);
            playlistProgressBar = (ProgressBar) view.findViewById(R.id.playlist_play_progress);
            playIcon = (ImageView) view.findViewById(R.id.play);
            pauseIcon = (ImageView) view.findViewById(R.id.pause);
            playlistMoreIcon = (ImageView) view.findViewById(R.id.playlist_more_icon);

            // Tapping anywhere on the row toggles its expansion. The previous index is saved
            // first, so the row that was open is refreshed back to collapsed.
            itemWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int lastExpandedIndex = mExpandedIndex;
                    // Tapping the open row collapses it to -1; tapping any other row makes that
                    // row the expanded one.
                    if (mExpandedIndex == getAdapterPosition()){
                        // collapse
                        mExpandedIndex = -1;
                    }
                    else {
                        // expand new
                        mExpandedIndex = getAdapterPosition();
                    }
                    // collapse
                    if (lastExpandedIndex >= 0) {
                        // Refreshes without a payload run a full bind, which ends in
                        // expendDescription and applies the new layout. The newly expanded row is
                        // refreshed the same way right after.
                        notifyItemChanged(lastExpandedIndex);
                    }
                    // expend
                    notifyItemChanged(mExpandedIndex);
                }
            });
        }
    }
}
