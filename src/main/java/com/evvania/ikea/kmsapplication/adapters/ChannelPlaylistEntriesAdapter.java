/*
 * Lists a playlist's entries as rows showing the name, description, date, optional author and
 * optional duration, and lets the user play an entry, open its options dialog, or expand its
 * description. Every row reads from the entry list taken once from the playlist in the
 * constructor. Play and options clicks look up that list by the holder's current adapter position.
 * The expanded-row index is the only state shared between binding and the description click
 * handler, which re-binds rows through notifyItemChanged so their line limit follows the index.
 */
package com.evvania.ikea.kmsapplication.adapters;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmsapplication.dialogs.EntryOptionsDialog;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSChannel;
import com.evvania.ikea.kmssdk.Models.KMSConfig;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.KMSPlaylist;

import java.util.ArrayList;

public class ChannelPlaylistEntriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final KMSApplication mApp;
    private final ArrayList<KMSEntry> mPlaylistEntries;
    private KMSPlaylist mPlaylist;
    private KMSChannel mFromChannel;
    private KMSActivity mActivity;
    /**
     * Adapter position of the one row whose description shows every line, or -1 when no row is
     * expanded; only the description click handler changes it.
     */
    int mLastExpandedIndex = -1;

    public ChannelPlaylistEntriesAdapter(KMSActivity activity, KMSChannel channel, KMSPlaylist playlist) {
        mPlaylist = playlist;
        // The entry list returned by the playlist is stored as is and later passed whole to
        // setPlaylistData when an entry is played, so rows and playback use the same list object.
        mPlaylistEntries = (ArrayList<KMSEntry>) playlist.getEntries().getObjects();
        mFromChannel = channel;
        mApp = (KMSApplication) activity.getApplication();
        mActivity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_playlist_entry_list_item, null);
        return new ChannelPlaylistEntries(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChannelPlaylistEntries channelPlaylistEntries = (ChannelPlaylistEntries) holder;
        // Rows map one to one onto the entry list, so position must be below getItemCount.
        KMSEntry playlistEntry = mPlaylistEntries.get(position);
        channelPlaylistEntries.title.setText(playlistEntry.getName());
        channelPlaylistEntries.desc.setText(playlistEntry.getDescription());
        channelPlaylistEntries.createdAt.setText(playlistEntry.getCreatedAtFormatted());

        KMSConfig kmsConfig = KMS.getInstance(mActivity).getConfig();
        // Author and its separator are hidden together when the entry has no display name, when no
        // config is loaded, or when the config asks to hide publisher names; otherwise both are
        // shown.
        if (TextUtils.isEmpty(playlistEntry.getDisplayName()) || kmsConfig == null || kmsConfig.isHidePublisherName()) {
            channelPlaylistEntries.author.setVisibility(View.GONE);
            channelPlaylistEntries.nameSeparator.setVisibility(View.GONE);
        } else {
            channelPlaylistEntries.author.setText(playlistEntry.getDisplayName());
            channelPlaylistEntries.author.setVisibility(View.VISIBLE);
            channelPlaylistEntries.nameSeparator.setVisibility(View.VISIBLE);
        }

        // Only a positive duration is shown; for example 0 hides both the time and its separator,
        // so entries without a length show no empty time slot.
        int timeInSeconds = playlistEntry.getDuration();
        if (timeInSeconds > 0) {
            channelPlaylistEntries.time.setText(Utils.secondsToFormattedTime(timeInSeconds));
            channelPlaylistEntries.time.setVisibility(View.VISIBLE);
            channelPlaylistEntries.timeSeparator.setVisibility(View.VISIBLE);
        } else {
            channelPlaylistEntries.time.setVisibility(View.GONE);
            channelPlaylistEntries.timeSeparator.setVisibility(View.GONE);
        }

        // A recycled holder keeps the line limit of the row it last showed, so both branches must
        // set it: unlimited for the expanded row, three lines for the rest.
        if (position == mLastExpandedIndex) {
            channelPlaylistEntries.desc.setMaxLines(Integer.MAX_VALUE);
        } else {
            channelPlaylistEntries.desc.setMaxLines(3);
        }
    }

    @Override
    public int getItemCount() {
        // A null entry list counts as an empty adapter instead of failing.
        int mEntriesListCount = 0;
        if (mPlaylistEntries != null) {
            mEntriesListCount = mPlaylistEntries.size();
        }
        return mEntriesListCount;
    }

    public class ChannelPlaylistEntries extends RecyclerView.ViewHolder{
        TextView title;
        TextView desc;
        TextView createdAt;
        TextView author;
        TextView time;
        TextView timeSeparator;
        TextView nameSeparator;
        ImageView playIcon;
        ImageView moreIcon;
        ProgressBar historyProgressBar;

        /**
         * Looks up every child view once and wires the click listeners that resolve their row
         * through getAdapterPosition, so a holder reused for another row acts on that row.
         */
        public ChannelPlaylistEntries(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.entry_title_text);
            desc = (TextView) view.findViewById(R.id.desc_text_view);
            createdAt= (TextView) view.findViewById(R.id.created_at_text_view);
            author= (TextView) view.findViewById(R.id.author_text_view);
            time = (TextView) view.findViewById(R.id.time_text_view);
            timeSeparator= (TextView) view.findViewById(R.id.time_separator_icon);
            nameSeparator= (TextView) view.findViewById(R.id.name_separator_icon);
            playIcon = (ImageView) view.findViewById(R.id.play_icon);
            moreIcon = (ImageView) view.findViewById(R.id.more_icon);
            historyProgressBar = (ProgressBar) view.findViewById(R.id.history_progress);

            // Both the progress bar and the play icon are tinted with the application's color.
            historyProgressBar.getProgressDrawable().setColorFilter(mApp.getAppColor(), PorterDuff.Mode.SRC_ATOP);
            playIcon.setColorFilter(mApp.getAppColor());
            playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands the whole entry list, the tapped index as start position and the
                    // playlist's id and name to the application before asking the activity to
                    // start playback.
                    mApp.setPlaylistData(mPlaylistEntries, mFromChannel, getAdapterPosition(),
                            mPlaylist.getPlaylistId(), mPlaylist.getName(), false);
                    mActivity.playPlaylist();
                }
            });

            moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final KMSEntry currentEntry = mPlaylistEntries.get(getAdapterPosition());
                    EntryOptionsDialog entryOptionsDialog = new EntryOptionsDialog(mActivity, currentEntry,
                            new EntryOptionsDialog.EntryOptionsDialogListener() {
                                @Override
                                public void onEntryOptionsDialogDismissed(KMSEntry entry) {
                                    // When the options dialog closes, only the liked flag is
                                    // copied back onto the entry held in this adapter's list.
                                    currentEntry.setLiked(entry.isLiked());
                                }
                            });
                    entryOptionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    entryOptionsDialog.show();
                }
            });
            desc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the expanded row collapses it; tapping another row moves the
                    // expansion there.
                    if (mLastExpandedIndex == getAdapterPosition()) {
                        // collapse
                        mLastExpandedIndex = -1;
                    } else {
                        // expand new
                        int lastIndex = mLastExpandedIndex;
                        // Example: with row 2 expanded and row 5 tapped, the index becomes 5, row
                        // 2 is refreshed back to three lines and row 5 is refreshed to show all
                        // lines.
                        mLastExpandedIndex = getAdapterPosition();
                        // collapse previous
                        if (lastIndex >= 0) {
                            notifyItemChanged(lastIndex);
                        }
                    }
                    // The tapped row is always refreshed, whether it just expanded or collapsed.
                    notifyItemChanged(getAdapterPosition());
                }
            });
        }
    }
}
