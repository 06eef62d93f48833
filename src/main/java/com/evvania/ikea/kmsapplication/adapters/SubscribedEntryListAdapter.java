/*
 * Shows a header row followed by the subscribed media entries in one RecyclerView, with a trailing
 * null in the entry list standing for a loading row while more pages can be fetched. Adapter
 * position p maps to entry index p - 1 throughout: in getItemViewType, in both bind methods and in
 * the row click handlers. A receiver registered in the constructor listens for download progress
 * and finished broadcasts, updates the matching entry and rebinds only its download views through
 * the "download" payload. It stays registered with the activity until unregisterDownloadReceiver
 * is called. Opening an entry records mCurrentPosition, and onActivityResult later applies the
 * returned like state to that same entry.
 */
package com.evvania.ikea.kmsapplication.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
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
import com.evvania.ikea.kmssdk.Models.KMSUserEntry;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSChannelsList;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSEntriesList;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SubscribedEntryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder treats any code other than
     * VIEW_ITEM and VIEW_PROG as the header.
     */
    private static final int VIEW_ITEM = 1;
    private static final int VIEW_PROG = 2;
    private static final int VIEW_HEADER = 3;
    /**
     * Guards both register and unregister, so a repeated call of either does nothing. This avoids
     * registering twice and avoids unregistering a receiver that is not registered, which
     * Context.unregisterReceiver rejects with IllegalArgumentException.
     */
    boolean mDownloadReceiverRegistered = false;
    private KMSActivity mActivity;
    private ArrayList<KMSEntry> mEntryList;
    /**
     * Entry index (adapter position minus one) of the entry last opened for playback;
     * onActivityResult reads it.
     */
    private int mCurrentPosition;
    /**
     * Total counts from the list responses, not the sizes of the loaded pages. They appear in the
     * header titles, and the channel count decides whether the show-all toggle is shown.
     */
    private final int mEntriesCount;
    private final int mChannlesCount;
    private final ArrayList<KMSChannel> mChannelsList;

    /**
     * The adapter works directly on the list object that getObjects returns, appending to it and
     * removing from it. The cast requires that object to be an ArrayList.
     */
    public SubscribedEntryListAdapter(KMSActivity activity, KMSEntriesList objects, boolean addLoadingItem, KMSChannelsList channelsList) {
        mEntriesCount = objects.getTotalCount();
        mChannlesCount = channelsList.getTotalCount();
        this.mEntryList = (ArrayList<KMSEntry>) objects.getObjects();
        this.mActivity = activity;
        this.mChannelsList = (ArrayList<KMSChannel>) channelsList.getObjects();

        // The null sentinel becomes a VIEW_PROG row in getItemViewType; addEntries later removes
        // it before appending the next page.
        if (addLoadingItem) {
            this.mEntryList.add(null);
        }

        // The receiver is registered at construction, so the owner must call
        // unregisterDownloadReceiver when the adapter is no longer used.
        registerDownloadReceiver();
    }

    /**
     * Only a change in like state touches the entry, so repeated identical results never shift the
     * count. Example: an unliked entry with 10 likes and isLiked true becomes liked with 11 likes;
     * a second call with true changes nothing.
     */
    public void onActivityResult(boolean isLiked) {
        KMSEntry entry = mEntryList.get(mCurrentPosition);
        if (isLiked != entry.isLiked()) {
            entry.setLiked(isLiked);
            if (isLiked)
                entry.setLikes(entry.getLikes() + 1);
            else
                entry.setLikes(entry.getLikes() - 1);

            mEntryList.set(mCurrentPosition, entry);
            // A full refresh rebinds every row, which redraws the heart icon of the changed entry.
            notifyDataSetChanged();
        }
    }

    /**
     * Asks for confirmation, then broadcasts the cancel action with the entry id. The row itself
     * is not changed here; it is redrawn only when a later broadcast for the entry arrives or the
     * row is bound again.
     */
    private void cancelDownload(KMSEntry entry) {

        new AlertDialog.Builder(mActivity)
                .setTitle(mActivity.getString(R.string.stop_download))
                .setMessage(mActivity.getString(R.string.stop_download_are_you_sure))
                .setPositiveButton(mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent cancelIntent = new Intent();
                        cancelIntent.setAction("com.kaltura.DownloadEntryCancelBroadcast");
                        cancelIntent.putExtra("EntryId", entry.getId());
                        mActivity.sendBroadcast(cancelIntent);
                    }

                }).setNegativeButton(mActivity.getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing.
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    private BroadcastReceiver mDownloadReceiver;

    /**
     * Public so that the owner can register again after unregisterDownloadReceiver; the flag keeps
     * a second registration from happening.
     */
    public void registerDownloadReceiver() {

        if (!mDownloadReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.kaltura.DownloadEntryProgressBroadcast");
            filter.addAction("com.kaltura.DownloadEntryFinishedBroadcast");

            mDownloadReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    String action = intent.getAction();
                    final String entryId = intent.getStringExtra("EntryId");
                    // Entries are matched by id, so broadcasts for entries not loaded in this list
                    // are ignored.
                    final KMSEntry entry = Utils.getEntryById(mEntryList, entryId);

                    if (entry != null) {
                        int index = mEntryList.indexOf(entry);

                        if (action.equals("com.kaltura.DownloadEntryProgressBroadcast")) {
                            // A missing progress extra counts as 0.
                            int dlProgress = intent.getIntExtra("DownloadProgress", 0);

                            entry.setDownloadProgress(dlProgress);
                            // Every progress broadcast also sets the downloading flag, so a
                            // download started outside this screen still shows as in progress
                            // here.
                            entry.setDownloading(true);

                        } else if (action.equals("com.kaltura.DownloadEntryFinishedBroadcast")) {
                            entry.setDownloading(false);
                        }

                        // Adds one for the header row; entry index 4 refreshes adapter position 5.
                        // The "download" payload sends the rebind to the three-argument
                        // onBindViewHolder, which touches only the download views and leaves the
                        // thumbnail and texts alone.
                        notifyItemChanged(index + 1, "download");
                    }
                }
            };

            mActivity.registerReceiver(mDownloadReceiver, filter);
            mDownloadReceiverRegistered = true;
        }
    }

    public void unregisterDownloadReceiver() {
        if (mDownloadReceiverRegistered) {
            mActivity.unregisterReceiver(mDownloadReceiver);
            mDownloadReceiverRegistered = false;
        }
    }

    /**
     * The last element is removed unconditionally, so the list must end with the loading null when
     * this is called. Example: 20 entries plus the null. Removing the null notifies position 21;
     * oldItemCount is 21; adding 10 entries and a new null inserts 11 rows starting at 21.
     */
    public void addEntries(ArrayList<KMSEntry> objects, boolean isMoreResults) {
        int itemsCount = objects.size();

        mEntryList.remove(mEntryList.size() - 1);
        // Adapter positions are shifted by one because of the header
        notifyItemRemoved(mEntryList.size() + 1);

        // Adapter position just past the last remaining entry, which is where the new rows begin.
        int oldItemCount = mEntryList.size() + 1;

        mEntryList.addAll(objects);

        if (isMoreResults) {
            mEntryList.add(null);
            itemsCount++;
        }

        notifyItemRangeInserted(oldItemCount, itemsCount);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == VIEW_ITEM) {
            View entryView = LayoutInflater.from(parent.getContext()).inflate(R.layout.entry_list_item, null);
            holder = new EntryViewHolder(entryView);
        } else if (viewType == VIEW_PROG) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            holder = new ProgressViewHolder(v);
        } else {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscription_entry_list_header, null);
            holder = new HeaderViewHolder(headerView);
        }

        return holder;
    }

    /**
     * Only the "download" payload is sent by this adapter. With a payload, only entry rows refresh
     * their download icon, progress and enabled state. Without a payload, the base implementation
     * forwards to the two-argument onBindViewHolder. This path reads the entry's own downloading
     * flag, which broadcasts set, rather than DownloadListHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {

        if (!payloads.isEmpty()) {
            if (holder instanceof EntryViewHolder) {

                final KMSEntry entry = mEntryList.get(position - 1);
                EntryViewHolder entryViewHolder = ((EntryViewHolder) holder);

                // Setup download views
                if (entry.isDownloading()) {
                    entryViewHolder.downloadProgressBarWrapper.setVisibility(View.VISIBLE);
                    // Values of 5 or less leave the bar at whatever it showed before.
                    if (entry.getDownloadProgress() > 5)
                        entryViewHolder.downloadProgressBar.setProgress(entry.getDownloadProgress());
                    entryViewHolder.downloadButton.setImageResource(R.drawable.download_cancel_icon);

                } else {
                    if (DownloadListHolder.getInstance().isDownloaded(mActivity, entry)) {
                        entryViewHolder.downloadProgressBarWrapper.setVisibility(View.INVISIBLE);
                        entryViewHolder.downloadButton.setImageResource(R.drawable.download_complete_icon);

                    } else {
                        entryViewHolder.downloadProgressBarWrapper.setVisibility(View.INVISIBLE);
                        entryViewHolder.downloadButton.setImageResource(R.drawable.download_default_icon);
                    }
                }

                // Whether downloading is allowed is checked again on every bind; disallowed
                // entries get a disabled, half-transparent button.
                if (Utils.downloadAllowed(mActivity, entry)) {
                    entryViewHolder.downloadButton.setEnabled(true);
                    entryViewHolder.downloadButton.setAlpha(1f);
                } else {
                    entryViewHolder.downloadButton.setEnabled(false);
                    entryViewHolder.downloadButton.setAlpha(0.5f);
                }
            }
        } else
            super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * Position 0 is the header, entry rows read index position - 1, and any other holder is the
     * loading row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof EntryViewHolder) {
            final KMSEntry entry = mEntryList.get(position - 1);

            EntryViewHolder entryViewHolder = ((EntryViewHolder) holder);
            entryViewHolder.titleView.setText(entry.getName());
            entryViewHolder.authorView.setText(entry.getDisplayName());

            KMSConfig config = KMS.getInstance(mActivity).getConfig();
            // The heart appears only when a config exists and enables likes. The bottom panel's
            // weight sum follows whether the heart is shown.
            if (config != null && config.isLikeEnabled()) {
                entryViewHolder.bottomWrapper2.setWeightSum(2f);
                entryViewHolder.likeImage.setVisibility(View.VISIBLE);
                entryViewHolder.likeImage.getDrawable().clearColorFilter();
                if (entry.isLiked())
                    entryViewHolder.likeImage.setImageResource(R.drawable.heart_full_icon);
                else
                    entryViewHolder.likeImage.setImageResource(R.drawable.heart_hollow_icon);
            } else {
                entryViewHolder.bottomWrapper2.setWeightSum(1f);
                entryViewHolder.likeImage.setVisibility(View.GONE);
            }

            // Set the duration only if it is defined.
            if (entry.getDuration() > 0) {
                entryViewHolder.durationView.setVisibility(View.VISIBLE);
                entryViewHolder.durationView.setText(Utils.secondsToFormattedTime(entry.getDuration()));
            } else
                entryViewHolder.durationView.setVisibility(View.GONE);

            // Requests a 400 by 224 thumbnail derived from the entry's thumbnail URL.
            final String thumbnailUrl = KMS.getThumbnailUrl(entry.getThumbnailUrl(), 400, 224);

            KMSUserEntry userEntry = entry.getHistoryUserEntry();
            int historyProgress;

            if (userEntry != null) {
                entryViewHolder.progressBar.setVisibility(View.VISIBLE);

                // A completed status shows as 100. Otherwise the value is the percentage of
                // duration reached, truncated: 45 of 180 gives 25. With a duration of 0, the
                // division yields Infinity (or NaN when the time reached is also 0), which the int
                // cast turns into Integer.MAX_VALUE (or 0).
                if (userEntry.getExtendedStatus().equalsIgnoreCase("viewHistory.PLAYBACK_COMPLETE")) {
                    historyProgress = 100;
                } else {
                    double playbackTime = (((double) userEntry.getLastTimeReached()) * 100.0) / ((double) entry.getDuration());
                    historyProgress = (int) playbackTime;
                }

                entryViewHolder.progressBar.setProgress(historyProgress);

                Drawable drawableProg = entryViewHolder.progressBar.getProgressDrawable();
                // Tints the history bar with the app color on every bind.
                drawableProg.setColorFilter(Utils.getAppColor(mActivity), PorterDuff.Mode.SRC_ATOP);
            } else {
                entryViewHolder.progressBar.setVisibility(View.INVISIBLE);
            }

            Picasso.with(mActivity).load(thumbnailUrl).into(entryViewHolder.imageView);

            entryViewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            entryViewHolder.swipeLayout.setLeftSwipeEnabled(true);
            // bottomWrapper1 is attached to the right drag edge and bottomWrapper2, which holds
            // the heart, to the left, with swiping enabled in both directions.
            entryViewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, entryViewHolder.bottomWrapper1);
            entryViewHolder.swipeLayout.setRightSwipeEnabled(true);
            entryViewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, entryViewHolder.bottomWrapper2);

            entryViewHolder.shareImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Utils.onShareClick(mActivity, entry);
                }
            });
            entryViewHolder.bottomWrapper1.setBackgroundColor(Utils.getAppColor(mActivity));
            entryViewHolder.bottomWrapper2.setBackgroundColor(Utils.getAppColor(mActivity));

            // Setup download views
            if (DownloadListHolder.getInstance().isDownloading(entry.getId())) {
                entryViewHolder.downloadProgressBarWrapper.setVisibility(View.VISIBLE);
                entryViewHolder.downloadProgressBar.setProgress(entry.getDownloadProgress());
                entryViewHolder.downloadButton.setImageResource(R.drawable.download_cancel_icon);
            } else {
                if (DownloadListHolder.getInstance().isDownloaded(mActivity, entry)) {
                    entryViewHolder.downloadProgressBarWrapper.setVisibility(View.INVISIBLE);
                    entryViewHolder.downloadButton.setImageResource(R.drawable.download_complete_icon);
                } else {
                    entryViewHolder.downloadProgressBarWrapper.setVisibility(View.INVISIBLE);
                    entryViewHolder.downloadButton.setImageResource(R.drawable.download_default_icon);
                }
            }

            if (Utils.downloadAllowed(mActivity, entry)) {
                entryViewHolder.downloadButton.setEnabled(true);
                entryViewHolder.downloadButton.setAlpha(1f);
            } else {
                entryViewHolder.downloadButton.setEnabled(false);
                entryViewHolder.downloadButton.setAlpha(0.5f);
            }

            // Hands the entry to the indicator view on every bind of an entry row.
            entryViewHolder.mediaIndicatorView.setEntry(entry);

        } else if (holder instanceof HeaderViewHolder) {
            // Each header bind creates a fresh ChannelsListAdapter in a two-column grid, starting
            // with a limit of 6.
            final HeaderViewHolder vh = (HeaderViewHolder) holder;
            vh.recyclerView.setHasFixedSize(true);
            vh.recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
            final ChannelsListAdapter channelsListAdapter = new ChannelsListAdapter(mActivity, mChannelsList, false, 6);
            vh.recyclerView.setAdapter(channelsListAdapter);
            vh.showAllChannelsText.setTextColor(Utils.getAppColor(mActivity));
            // Produces the label in upper case followed by the total in brackets; a total of 42
            // ends in "(42)".
            vh.subscribedMediaText.setText(mActivity.getString(R.string.subscribed_media).toUpperCase() + " " + "(" + String.valueOf(mEntriesCount) + ")");
            vh.subscribedChannelsText.setText(mActivity.getString(R.string.subscribed_channels).toUpperCase() + " " + "(" + String.valueOf(mChannlesCount) + ")");
            vh.showAllChannelsText.setText(mActivity.getString(R.string.show_all_subscribed_channels));
            vh.showAllChannelsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A limit below zero is the state set by setLimit(-1) when the user asks to
                    // see all. Tapping switches between that state and 6 and swaps the toggle text
                    // to match.
                    if (channelsListAdapter.getLimit() < 0) {
                        channelsListAdapter.setLimit(6);
                        channelsListAdapter.notifyDataSetChanged();
                        vh.showAllChannelsText.setText(mActivity.getString(R.string.show_all_subscribed_channels));
                    } else {
                        channelsListAdapter.setLimit(-1);
                        channelsListAdapter.notifyDataSetChanged();
                        vh.showAllChannelsText.setText(mActivity.getString(R.string.show_less_subscribed_channels));
                    }
                }
            });
            // With 6 or fewer channels the initial limit already shows them all, so the toggle is
            // hidden.
            if (mChannlesCount <= 6)
                vh.showAllChannelsText.setVisibility(View.GONE);
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            Drawable drawable = ((ProgressViewHolder) holder).progressBar.getIndeterminateDrawable();
            drawable.setColorFilter(Utils.getAppColor(mActivity), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row; any other entry is a normal item.
        if (position == 0)
            return VIEW_HEADER;
        else
            return mEntryList.get(position - 1) == null ? VIEW_PROG : VIEW_ITEM;
    }

    @Override
    public int getItemCount() {
        // Counts the header plus every element of the entry list, including the loading null: 20
        // entries and the null give 22. A null list still yields 1 for the header.
        return mEntryList != null ? 1 + mEntryList.size() : 1;
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }

    }

    /**
     * Holds the views of the header layout: the channel grid, the two section titles and the
     * show-all toggle.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        TextView showAllChannelsText;
        TextView subscribedMediaText;
        TextView subscribedChannelsText;

        public HeaderViewHolder(View headerView) {
            super(headerView);
            recyclerView = (RecyclerView) headerView.findViewById(R.id.channels_recycler_view);
            showAllChannelsText = (TextView) headerView.findViewById(R.id.show_all_channels_text);
            subscribedMediaText = (TextView) headerView.findViewById(R.id.subscribed_media_text);
            subscribedChannelsText = (TextView) headerView.findViewById(R.id.subscribed_channels_text);
            showAllChannelsText = (TextView) headerView.findViewById(R.id.show_all_channels_text);
        }
    }

    /**
     * Inner class because its listeners use the adapter's activity, entry list, cancelDownload and
     * notify methods. Listeners are set once per holder and resolve the entry at click time from
     * getAdapterPosition() - 1, so they follow whichever entry the recycled holder currently
     * shows.
     */
    public class EntryViewHolder extends RecyclerView.ViewHolder {

        View entryLayout;

        TextView titleView;
        TextView authorView;
        TextView durationView;
        ImageView imageView;
        SwipeLayout swipeLayout;
        View bottomWrapper1;
        ImageView shareImage;
        MediaIndicatorView mediaIndicatorView;
        ProgressBar progressBar;
        LinearLayout bottomWrapper2;
        ProgressBar downloadProgressBar;
        View downloadProgressBarWrapper;
        ImageView downloadButton;
        ImageView likeImage;

        public EntryViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.entry_title);
            authorView = (TextView) v.findViewById(R.id.entry_author);
            // Whether the publisher name is hidden is decided once, when the holder is created:
            // hidden when there is no config or the config asks for it.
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
            // The download bar is tinted once per holder with MULTIPLY, using the color from the
            // application object.
            downloadProgressBar.getProgressDrawable().setColorFilter(KMSApplication.get().getAppColor(), PorterDuff.Mode.MULTIPLY);
            downloadProgressBarWrapper = v.findViewById(R.id.downloadProgressWrapper);
            downloadButton = (ImageView) v.findViewById(R.id.download_button);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Without a connection, only the snackbar is shown and no download action
                    // happens.
                    if (!mActivity.hasConnection()) {
                        mActivity.showNoConnectionSnackbar();
                        return;
                    }

                    final int position = getAdapterPosition() - 1;
                    final KMSEntry entry = mEntryList.get(position);

                    // Tapping the progress area cancels the entry last acted on through this
                    // button. Until the button is first tapped, this code gives the area no
                    // listener.
                    downloadProgressBarWrapper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelDownload(entry);
                        }
                    });

                    // Three cases: an active download asks to cancel, a finished download asks to
                    // delete, and anything else starts a validated download.
                    if (DownloadListHolder.getInstance().isDownloading(entry.getId())) {
                        cancelDownload(entry);

                    } else if (DownloadListHolder.getInstance().isDownloaded(mActivity, entry)) {

                        new AlertDialog.Builder(mActivity)
                                .setTitle(mActivity.getString(R.string.delete_download_entry))
                                .setMessage(mActivity.getString(R.string.delete_download_entry_are_you_sure))
                                .setPositiveButton(mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        DownloadListHolder.getInstance().deleteDownloadedEntry(mActivity, entry);
                                        // Converts back to the adapter position and refreshes only
                                        // the download views, so the icon returns to its default.
                                        notifyItemChanged(position + 1, "download");
                                    }
                                }).setNegativeButton(mActivity.getString(R.string.no), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing.
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();

                    } else {

                        // The cancel icon is shown before validation finishes; the failure
                        // callback restores the default icon.
                        downloadButton.setImageResource(R.drawable.download_cancel_icon);

                        DownloadUtils.validateDownload(entry, mActivity, new DownloadUtils.OnValidateDownloadListener() {

                            @Override
                            public void onValidateDownloadSucceeded(String flavorAssetId) {

                                Utils.startDownloadFile(mActivity, flavorAssetId, entry);
                                // Image entries switch straight to the complete icon after the
                                // download starts. Other media types keep the cancel icon until
                                // broadcasts and rebinds change it.
                                if (entry.getMediaType() == KMSEntry.MEDIA_TYPE_IMAGE)
                                    downloadButton.setImageResource(R.drawable.download_complete_icon);

                            }

                            @Override
                            public void onValidateDownloadFailed(int validateError) {

                                Utils.generateAlert(mActivity, validateError);
                                downloadProgressBarWrapper.setVisibility(View.INVISIBLE);
                                downloadButton.setImageResource(R.drawable.download_default_icon);
                            }
                        });
                    }
                }
            });

            likeImage = (ImageView) v.findViewById(R.id.like_image);
            // Flips the flag and icon at once and sends like or unlike with null as the second
            // argument, so nothing in this adapter reacts to the server's answer. The like count
            // is not changed here, unlike in onActivityResult.
            likeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!mActivity.hasConnection()) {
                        mActivity.showNoConnectionSnackbar();
                        return;
                    }

                    final int position = getAdapterPosition() - 1;
                    final KMSEntry entry = mEntryList.get(position);

                    KMSEntriesController controller = KMS.getInstance(mActivity).getEntriesController();
                    if (entry.isLiked()) {
                        entry.setLiked(false);
                        likeImage.setImageResource(R.drawable.heart_hollow_icon);
                        controller.unlike(entry.getId(), null);
                    } else {
                        entry.setLiked(true);
                        likeImage.setImageResource(R.drawable.heart_full_icon);
                        controller.like(entry.getId(), null);
                    }
                }
            });

            entryLayout = v.findViewById(R.id.entry_layout);
            entryLayout.setBackgroundColor(Utils.getAppColor(mActivity));
            entryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!mActivity.hasConnection()) {
                        mActivity.showNoConnectionSnackbar();
                        return;
                    }

                    // The stored index lets onActivityResult update this entry when playback
                    // returns.
                    mCurrentPosition = getAdapterPosition() - 1;
                    KMSApplication kmsApp = (KMSApplication) mActivity.getApplicationContext();
                    // Passes the whole entry list, including a trailing loading null if present,
                    // with the tapped index as the starting item, then starts playback.
                    kmsApp.setPlaylistData(mEntryList, null, mCurrentPosition, "", "", false);
                    mActivity.playPlaylist();
                }
            });
        }
    }
}
