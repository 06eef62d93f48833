/*
 * Shows a channel's entries in a RecyclerView below a single header row that holds a nested,
 * non-scrolling list of the channel's playlists. An optional trailing null in the entry list is
 * drawn as a loading spinner. Adapter position 0 is always the header, so position n maps to
 * mEntryList index n - 1 everywhere. A broadcast receiver, registered on construction, tracks
 * download progress and triggers partial "download" rebinds, which the payload overload of
 * onBindViewHolder handles by redrawing only the download controls. Entry rows handle download,
 * like, share and play taps, and onActivityResult syncs the like state of the last played entry.
 */
package com.evvania.ikea.kmsapplication.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmsapplication.data.DownloadListHolder;
import com.evvania.ikea.kmsapplication.utils.DownloadUtils;
import com.evvania.ikea.kmsapplication.utils.SwipeLayout;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmsapplication.views.MediaIndicatorView;
import com.evvania.ikea.kmssdk.Controllers.KMSEntriesController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSChannel;
import com.evvania.ikea.kmssdk.Models.KMSConfig;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.KMSPlaylist;
import com.evvania.ikea.kmssdk.Models.KMSUserEntry;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChannelEntryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final static int VIEW_ITEM = 1;
    private final static int VIEW_PROG = 2;
    private final static int VIEW_HEADER = 3;
    /**
     * Passed unchanged to setPlaylistData when an entry is played.
     */
    private final String mCategoryId;
    private final KMSChannel mCurrentChannel;
    /**
     * Used as given, not copied, so the null loading marker and entries added by addEntries also
     * appear in the caller's list object.
     */
    private ArrayList<KMSEntry> mEntryList;
    /**
     * Index into mEntryList, not an adapter position, of the entry last tapped for playback; it
     * stays 0 until a row is tapped.
     */
    private int mCurrentPosition;
    private KMSActivity mActivity;
    private final List<KMSPlaylist> mPlaylistList;
    /**
     * Created each time the header binds with a non-empty playlist list; while it is null,
     * updatePlayStatus does nothing.
     */
    private ChannelPlaylistListAdapter mPlaylistsAdapter;

    /**
     * Keeps registerDownloadReceiver and unregisterDownloadReceiver idempotent, so repeated calls
     * neither double-register nor unregister a receiver that is not registered.
     */
    boolean mDownloadReceiverRegistered = false;
    private BroadcastReceiver mDownloadReceiver;

    /**
     * When shouldDisplayLoadMore is true, a null is appended as the loading marker, which
     * getItemViewType maps to VIEW_PROG. The download receiver is registered at once, before any
     * row is bound.
     */
    public ChannelEntryListAdapter(KMSActivity context, ArrayList<KMSEntry> entryList, KMSChannel currentChannel, boolean shouldDisplayLoadMore, String categoryId, List<KMSPlaylist> playlistList) {
        mEntryList = entryList;
        mActivity = context;
        mPlaylistList = playlistList;
        mCategoryId = categoryId;
        if (shouldDisplayLoadMore) {
            mEntryList.add(null);
        }
        mCurrentChannel = currentChannel;

        registerDownloadReceiver();
    }

    /**
     * Applies a like state decided elsewhere to the entry at mCurrentPosition, and only when it
     * differs from the current one. For example, an entry with 10 likes that is not liked, called
     * with true, becomes liked with 11. The whole list is then redrawn.
     */
    public void onActivityResult(boolean isLiked) {
        KMSEntry entry = mEntryList.get(mCurrentPosition);
        if (isLiked != entry.isLiked()) {
            entry.setLiked(isLiked);
            if (isLiked) {
                entry.setLikes(entry.getLikes() + 1);
            } else {
                entry.setLikes(entry.getLikes() - 1);
            }

            mEntryList.set(mCurrentPosition, entry);
            notifyDataSetChanged();
        }
    }

    /**
     * Asks for confirmation and, on yes, sends a cancel broadcast carrying the entry id. No row
     * state changes here; rows change only through the broadcasts the download receiver handles.
     */
    private void cancelDownload(final KMSEntry entry) {
        new AlertDialog.Builder(mActivity)
                .setTitle(mActivity.getString(R.string.stop_download))
                .setMessage(mActivity.getString(R.string.stop_download_are_you_sure))
                .setPositiveButton(mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("com.kaltura.DownloadEntryCancelBroadcast");
                        intent.putExtra("EntryId", entry.getId());
                        mActivity.sendBroadcast(intent);
                    }
                })
                .setNegativeButton(mActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Listens for progress and finished broadcasts and marks the matching entry as downloading or
     * not. It is registered on the activity, so it stays active until unregisterDownloadReceiver
     * runs.
     */
    public void registerDownloadReceiver(){
        if (!mDownloadReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.kaltura.DownloadEntryProgressBroadcast");
            intentFilter.addAction("com.kaltura.DownloadEntryFinishedBroadcast");

            mDownloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    String entryId = intent.getStringExtra("EntryId");
                    // Broadcasts for entry ids not in this list are ignored.
                    KMSEntry entryToDownload = Utils.getEntryById(mEntryList, entryId);
                    if (entryToDownload != null) {
                        // This is the index in mEntryList; the notify call below adds 1 for the
                        // header.
                        int index = mEntryList.indexOf(entryToDownload);
                        if (action.equals("com.kaltura.DownloadEntryProgressBroadcast")) {
                            // A progress broadcast without the extra counts as 0 percent.
                            int progress = intent.getIntExtra("DownloadProgress", 0);
                            entryToDownload.setDownloadProgress(progress);
                            entryToDownload.setDownloading(true);
                        } else if (action.equals("com.kaltura.DownloadEntryFinishedBroadcast")) {
                            entryToDownload.setDownloading(false);
                        }
                        // The "download" payload routes the rebind to the payload overload of
                        // onBindViewHolder, which touches only the download controls and not the
                        // title, thumbnail or listeners.
                        notifyItemChanged(index + 1, "download"); //offset header
                    }
                }
            };

            mActivity.registerReceiver(mDownloadReceiver, intentFilter);
            mDownloadReceiverRegistered = true;
        }
    }

    public void unregisterDownloadReceiver(){
        if (mDownloadReceiverRegistered) {
            mActivity.unregisterReceiver(mDownloadReceiver);
            mDownloadReceiverRegistered = false;
        }
    }

    /**
     * The last element is removed unconditionally on the assumption that it is the null loading
     * marker; with an empty list the remove call throws. Example: 20 entries plus the marker give
     * 22 adapter items. Removing the marker leaves 20 entries, and position 21 (20 entries after
     * the header) is notified as removed. New rows start at position 21, and 10 new entries plus a
     * new marker insert 11 items at positions 21 to 31.
     */
    public void addEntries(ArrayList<KMSEntry> entries, boolean shouldDisplayLoadMore) {
        mEntryList.remove(mEntryList.size() - 1);
        notifyItemRemoved(mEntryList.size() + 1); //offset header

        int positionStart = mEntryList.size() + 1;

        int itemCount = entries.size();
        mEntryList.addAll(entries);
        if (shouldDisplayLoadMore) {
            mEntryList.add(null);
            itemCount++;
        }

        notifyItemRangeInserted(positionStart, itemCount);
    }

    /**
     * Any view type other than VIEW_ITEM or VIEW_PROG gets the header. The progress row is
     * inflated against the parent without being attached, so its root layout parameters are
     * resolved against it; the other two rows are inflated with no parent.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.entry_list_item, null);
            vh = new EntryViewHolder(view);

        } else if (viewType == VIEW_PROG) {
            final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progress_item, viewGroup, false);
            vh = new ProgressViewHolder(view);

        } else {
            final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.channel_entry_list_header, null);
            vh = new HeaderViewHolder(view);
        }
        return vh;
    }

    /**
     * Non-empty payloads come only from the download notifications, so an entry row just refreshes
     * its download icon, progress and enabled state. Header and progress rows ignore payloads.
     * Without payloads, super forwards to the full two-argument bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (!payloads.isEmpty()) {
            if (holder instanceof EntryViewHolder) {
                // Here the entry's own isDownloading flag, set by the receiver, decides the state,
                // while the full bind asks DownloadListHolder instead.
                KMSEntry entry1 = mEntryList.get(position - 1); // for payloads position #1 -> entry0 because we have a header
                EntryViewHolder entryViewHolder = (EntryViewHolder) holder;
                if (entry1.isDownloading()) {
                    entryViewHolder.downloadProgressBarWrapper.setVisibility(View.VISIBLE);
                    // Progress values of 5 or less leave the bar at whatever it showed before, so
                    // a broadcast reporting 3 does not move it.
                    if (entry1.getDownloadProgress() > 5) {
                        entryViewHolder.downloadProgressBar.setProgress(entry1.getDownloadProgress());
                    }
                    entryViewHolder.downloadButton.setImageResource(R.drawable.download_cancel_icon);
                } else if (DownloadListHolder.getInstance().isDownloaded(mActivity, entry1)) {
                    entryViewHolder.downloadProgressBarWrapper.setVisibility(View.INVISIBLE);
                    entryViewHolder.downloadButton.setImageResource(R.drawable.download_complete_icon);
                } else {
                    entryViewHolder.downloadProgressBarWrapper.setVisibility(View.INVISIBLE);
                    entryViewHolder.downloadButton.setImageResource(R.drawable.download_default_icon);
                }

                // When a download is not allowed the button is disabled and drawn at half opacity,
                // and this is refreshed on every bind.
                if (Utils.downloadAllowed(mActivity, entry1)) {
                    entryViewHolder.downloadButton.setEnabled(true);
                    entryViewHolder.downloadButton.setAlpha(1f);
                } else {
                    entryViewHolder.downloadButton.setEnabled(false);
                    entryViewHolder.downloadButton.setAlpha(0.5f);
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * Fills every part of an entry row from the entry at position - 1, configures the header's
     * nested playlist list, or starts the spinner on the progress row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof EntryViewHolder) {
            final KMSEntry entry = mEntryList.get(position - 1); //offset header
            EntryViewHolder entryViewHolder = (EntryViewHolder) viewHolder;
            entryViewHolder.titleView.setText(entry.getName());
            entryViewHolder.authorView.setText(entry.getDisplayName());
            KMS configuration = KMS.getInstance(mActivity);
            // The heart is shown only when a config exists and likes are enabled. The weight sum
            // of 2 or 1 makes room in bottomWrapper2 for the heart or closes the gap when it is
            // hidden.
            if (configuration.getConfig() != null && configuration.getConfig().isLikeEnabled()) {
                entryViewHolder.bottomWrapper2.setWeightSum(2);
                entryViewHolder.likeImage.setVisibility(View.VISIBLE);
                //Clear color filter
                entryViewHolder.likeImage.getDrawable().clearColorFilter();
                if (entry.isLiked()) {
                    entryViewHolder.likeImage.setImageResource(R.drawable.heart_full_icon);
                } else {
                    entryViewHolder.likeImage.setImageResource(R.drawable.heart_hollow_icon);
                }
            } else {
                entryViewHolder.bottomWrapper2.setWeightSum(1);
                entryViewHolder.likeImage.setVisibility(View.GONE);
            }
            // A duration of 0 or less hides the label instead of showing a zero time.
            if (entry.getDuration() > 0) {
                entryViewHolder.durationView.setVisibility(View.VISIBLE);
                entryViewHolder.durationView.setText(Utils.secondsToFormattedTime(entry.getDuration()));
            } else {
                entryViewHolder.durationView.setVisibility(View.GONE);
            }

            // The thumbnail is requested at 400 by 224.
            String thumbnailUrl = KMS.getThumbnailUrl(entry.getThumbnailUrl(), 400, 224);

            KMSUserEntry historyUserEntry = entry.getHistoryUserEntry();

            if (historyUserEntry != null) {
                entryViewHolder.progressBar.setVisibility(View.VISIBLE);

                int progress;
                // A completed playback always shows 100. Otherwise the bar shows the share of the
                // duration reached: 45 reached of 180 gives 25. The 100d forces double division.
                // With a duration of 0 that division yields infinity, or NaN for 0/0, which the
                // int cast turns into Integer.MAX_VALUE or 0.
                if (historyUserEntry.getExtendedStatus().equalsIgnoreCase("viewHistory.PLAYBACK_COMPLETE")) {
                    progress = 100;
                } else {
                    progress = (int) ((historyUserEntry.getLastTimeReached() * 100d) / entry.getDuration());
                }
                entryViewHolder.progressBar.setProgress(progress);

                entryViewHolder.progressBar.getProgressDrawable().setColorFilter(Utils.getAppColor(mActivity), PorterDuff.Mode.SRC_ATOP);
            } else {
                // Resets the bar so a recycled row does not keep the history progress of a
                // previous entry.
                entryViewHolder.progressBar.setProgress(0);
                entryViewHolder.progressBar.setVisibility(View.GONE);
            }

            // Picasso loads the image asynchronously into the reused ImageView.
            Picasso.with(mActivity).load(thumbnailUrl).into(entryViewHolder.imageView);

            // Dragging from the right edge reveals bottomWrapper1 and from the left edge reveals
            // bottomWrapper2, each laid down beneath the row.
            entryViewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            entryViewHolder.swipeLayout.setLeftSwipeEnabled(true);
            entryViewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, entryViewHolder.bottomWrapper1);
            entryViewHolder.swipeLayout.setRightSwipeEnabled(true);
            entryViewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, entryViewHolder.bottomWrapper2);

            // Recreated on every bind so that sharing uses the entry currently shown in this row.
            entryViewHolder.shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.onShareClick(mActivity, entry);
                }
            });

            entryViewHolder.bottomWrapper1.setBackgroundColor(Utils.getAppColor(mActivity));
            entryViewHolder.bottomWrapper2.setBackgroundColor(Utils.getAppColor(mActivity));

            // The full bind asks DownloadListHolder whether a download is running. The progress
            // value still comes from the entry, which the receiver keeps updated.
            if (DownloadListHolder.getInstance().isDownloading(entry.getId())) {
                entryViewHolder.downloadProgressBarWrapper.setVisibility(View.VISIBLE);
                entryViewHolder.downloadProgressBar.setProgress(entry.getDownloadProgress());
                entryViewHolder.downloadButton.setImageResource(R.drawable.download_cancel_icon);
            } else if (DownloadListHolder.getInstance().isDownloaded(mActivity, entry)) {
                entryViewHolder.downloadProgressBarWrapper.setVisibility(View.INVISIBLE);
                entryViewHolder.downloadButton.setImageResource(R.drawable.download_complete_icon);
            } else {
                entryViewHolder.downloadProgressBarWrapper.setVisibility(View.INVISIBLE);
                entryViewHolder.downloadButton.setImageResource(R.drawable.download_default_icon);
            }

            if (Utils.downloadAllowed(mActivity, entry)) {
                entryViewHolder.downloadButton.setEnabled(true);
                entryViewHolder.downloadButton.setAlpha(1f);
            } else {
                entryViewHolder.downloadButton.setEnabled(false);
                entryViewHolder.downloadButton.setAlpha(0.5f);
            }

            entryViewHolder.mediaIndicatorView.setEntry(entry);

        } else if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            // The nested list is configured only when there are playlists. Each bind builds a new
            // ChannelPlaylistListAdapter, and that newest one is the adapter updatePlayStatus
            // reaches.
            if (mPlaylistList != null && mPlaylistList.size() != 0) {
                mPlaylistsAdapter = new ChannelPlaylistListAdapter(mActivity, mCurrentChannel, mPlaylistList);
                // Vertical scrolling is turned off so the nested list scrolls with the outer one.
                // A null item animator removes change animations inside the header.
                LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                headerViewHolder.recyclerView.setLayoutManager(layoutManager);
                headerViewHolder.recyclerView.setItemAnimator(null);
                headerViewHolder.recyclerView.setAdapter(mPlaylistsAdapter);
            }

        } else {
            // Every row that is neither an entry nor the header is the loading row; it shows an
            // indeterminate spinner tinted with the app color.
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) viewHolder;
            progressViewHolder.progressBar.setIndeterminate(true);
            progressViewHolder.progressBar.getIndeterminateDrawable().setColorFilter(Utils.getAppColor(mActivity), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Maps positions using the header offset. For example, with the list [a, b, null], position 0
     * is the header, positions 1 and 2 are items, and position 3 is the spinner.
     */
    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return VIEW_HEADER;
        } else {
            return mEntryList.get(position - 1) == null ? VIEW_PROG : VIEW_ITEM;
        }
    }

    /**
     * With a null list the count is still 1, for the header alone.
     */
    @Override
    public int getItemCount() {
        return mEntryList != null ? mEntryList.size() + 1 : 1; //add 1 for header;
    }

    /**
     * Forwards the play state to the header's playlist adapter, if one has been bound.
     */
    public void updatePlayStatus(boolean playOn) {
        if (mPlaylistsAdapter != null) {
            mPlaylistsAdapter.updatePlayStatus(playOn);
        }
    }

    /**
     * Holds only the nested RecyclerView that the header bind fills with playlists.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        public HeaderViewHolder(View v) {
            super(v);
            recyclerView = (RecyclerView) v.findViewById(R.id.header_recycler_view);
        }
    }


    /**
     * Its listeners are attached once, when the holder is created. They look up the entry at tap
     * time through getAdapterPosition() - 1, so they follow whatever entry the reused row
     * currently shows.
     */
    public class EntryViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView authorView;
        TextView durationView;
        ProgressBar progressBar;
        ImageView imageView;
        View entryLayout;
        SwipeLayout swipeLayout;
        View bottomWrapper1;
        LinearLayout bottomWrapper2;
        ImageView shareImage;
        ImageView likeImage;
        MediaIndicatorView mediaIndicatorView;

        ImageView downloadButton;
        ProgressBar downloadProgressBar;
        View downloadProgressBarWrapper;

        public EntryViewHolder(View v) {
            super(v);

            titleView = (TextView) v.findViewById(R.id.entry_title);
            authorView = (TextView) v.findViewById(R.id.entry_author);
            // The publisher name is hidden when no config exists or the config asks to hide it.
            // This is decided only when the holder is created.
            KMSConfig config = KMS.getInstance(mActivity).getConfig();
            if (config == null || config.isHidePublisherName()) {
                authorView.setVisibility(View.INVISIBLE);
            }
            durationView = (TextView) v.findViewById(R.id.entry_duration);
            imageView = (ImageView) v.findViewById(R.id.entry_image);
            swipeLayout = (SwipeLayout) v.findViewById(R.id.swipe_layout);
            bottomWrapper1 = v.findViewById(R.id.bottom_wrapper1);
            shareImage = (ImageView) v.findViewById(R.id.share_image);
            mediaIndicatorView = (MediaIndicatorView) v.findViewById(R.id.media_indicator_view);
            progressBar = (ProgressBar) v.findViewById(R.id.historyProgress);

            bottomWrapper2 = (LinearLayout) v.findViewById(R.id.bottom_wrapper2);
            downloadProgressBar = (ProgressBar) v.findViewById(R.id.downloadProgress);
            // Tints the download bar with the app color using MULTIPLY. The history bar is tinted
            // on each bind instead.
            downloadProgressBar.getProgressDrawable().setColorFilter(KMSApplication.get().getAppColor(), PorterDuff.Mode.MULTIPLY);
            downloadProgressBarWrapper = v.findViewById(R.id.downloadProgressWrapper);
            downloadButton = (ImageView) v.findViewById(R.id.download_button);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap action checks connectivity first and shows a snackbar instead of
                    // acting when offline.
                    if (!mActivity.hasConnection()) {
                        mActivity.showNoConnectionSnackbar();
                    } else {
                        final int position = getAdapterPosition() - 1;
                        final KMSEntry entry = mEntryList.get(position);
                        // After a download tap, tapping the progress wrapper asks to cancel the
                        // download of the entry captured here.
                        downloadProgressBarWrapper.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelDownload(entry);
                            }
                        });
                        // A running download leads to the cancel dialog, a finished one to the
                        // delete dialog, and any other state to validation and then a new
                        // download.
                        if (DownloadListHolder.getInstance().isDownloading(entry.getId())) {
                            cancelDownload(entry);
                        } else if (DownloadListHolder.getInstance().isDownloaded(mActivity, entry)) {
                            new AlertDialog.Builder(mActivity)
                                    .setTitle(mActivity.getString(R.string.delete_download_entry))
                                    .setMessage(mActivity.getString(R.string.delete_download_entry_are_you_sure))
                                    .setPositiveButton(mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            DownloadListHolder.getInstance().deleteDownloadedEntry(mActivity, entry);
                                            // After deletion, the "download" payload redraws only
                                            // this row's download controls, so the default icon
                                            // returns.
                                            notifyItemChanged(position + 1, "download"); //offset header
                                        }
                                    })
                                    .setNegativeButton(mActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();

                        } else {
                            // The cancel icon is shown before validation finishes. On failure, an
                            // alert appears and the default icon returns. Image entries get the
                            // complete icon as soon as their download starts.
                            downloadButton.setImageResource(R.drawable.download_cancel_icon);
                            DownloadUtils.validateDownload(entry, mActivity, new DownloadUtils.OnValidateDownloadListener() {
                                @Override
                                public void onValidateDownloadSucceeded(String downloadFilePath) {
                                    Utils.startDownloadFile(mActivity, downloadFilePath, entry);
                                    if(entry.getMediaType() == KMSEntry.MEDIA_TYPE_IMAGE) {
                                        downloadButton.setImageResource(R.drawable.download_complete_icon);
                                    }
                                }

                                @Override
                                public void onValidateDownloadFailed(int errorCode) {
                                    Utils.generateAlert(mActivity, errorCode);
                                    downloadProgressBarWrapper.setVisibility(View.INVISIBLE);
                                    downloadButton.setImageResource(R.drawable.download_default_icon);
                                }
                            });
                        }

                    }
                }
            });

            // Toggles the like on the server with no callback and updates only the flag and the
            // icon. The like count is left as it was, whereas onActivityResult adjusts it.
            likeImage = (ImageView) v.findViewById(R.id.like_image);
            likeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mActivity.hasConnection()) {
                        mActivity.showNoConnectionSnackbar();
                    } else {
                        final int position = getAdapterPosition() - 1;
                        KMSEntry entry = mEntryList.get(position);
                        KMSEntriesController entriesController = KMS.getInstance(mActivity).getEntriesController();
                        if (entry.isLiked()) {
                            entry.setLiked(false);
                            likeImage.setImageResource(R.drawable.heart_hollow_icon);
                            entriesController.unlike(entry.getId(), null);
                        } else {
                            entry.setLiked(true);
                            likeImage.setImageResource(R.drawable.heart_full_icon);
                            entriesController.like(entry.getId(), null);
                        }
                    }
                }
            });

            // Records the tapped index in mCurrentPosition for onActivityResult, then hands the
            // whole entry list, including any trailing null marker, to the application before
            // starting playback.
            entryLayout = v.findViewById(R.id.entry_layout);
            entryLayout.setBackgroundColor(Utils.getAppColor(mActivity));
            entryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mActivity.hasConnection()) {
                        mActivity.showNoConnectionSnackbar();
                    } else {
                        mCurrentPosition = getAdapterPosition() - 1;
                        KMSApplication app = (KMSApplication) mActivity.getApplicationContext();
                        app.setPlaylistData(mEntryList, mCurrentChannel, mCurrentPosition, mCategoryId, "", false);
                        mActivity.playPlaylist();
                    }
                }
            });
        }
    }

    /**
     * Static because it uses nothing from the adapter; it only exposes the spinner that the bind
     * makes indeterminate.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }
}
