/*
 * Feeds a RecyclerView with a list of entries in which a trailing null stands for a "load more"
 * spinner row. Each real entry is drawn by EntryViewHolder with title, author, duration,
 * thumbnail, watch progress and swipe-revealed share, like and download controls. Download
 * progress arrives through a broadcast receiver registered in the constructor; each broadcast
 * updates the matching entry and triggers a partial rebind with the "download" payload, handled by
 * the payload overload of onBindViewHolder. Tapping a row stores mCurrentPosition and hands the
 * whole list to the application for playback, and onActivityResult later applies the returned like
 * state to that same entry. The owner must call unregisterDownloadReceiver when done.
 */
package com.evvania.ikea.kmsapplication.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.support.v7.app.AlertDialog;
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
import com.evvania.ikea.kmssdk.Models.KMSCategory;
import com.evvania.ikea.kmssdk.Models.KMSConfig;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.KMSUserEntry;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Mixes two row types in one adapter, so holders are typed as the base RecyclerView.ViewHolder and
 * checked with instanceof when binding.
 */
public class EntryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type returned by getItemViewType for a non-null entry.
     */
    private static final int VIEW_ITEM = 1;
    /**
     * View type returned for the null placeholder at the end of the list.
     */
    private static final int VIEW_PROG = 2;

    /**
     * Passed unchanged to the application's playlist data when a row is tapped.
     */
    private final String mCategoryId;

    /**
     * The list object is the caller's own, not a copy, so the null placeholder added and removed
     * here also changes the caller's list.
     */
    private ArrayList<KMSEntry> mEntryList;
    private KMSActivity mActivity;

    /**
     * Category handed to the playlist along with the list when a row is tapped.
     */
    private final KMSCategory mFromCateogry;

    /**
     * Set on row tap and read back by onActivityResult, so a later tap overwrites which entry the
     * result applies to.
     */
    private int mCurrentPosition;

    private BroadcastReceiver mDownloadReceiver;
    /**
     * Guards register and unregister so each happens at most once per pair of calls.
     */
    boolean mDownloadReceiverRegistered = false;

    /**
     * Registers the download receiver immediately, so every constructed adapter holds a receiver
     * on the activity until unregisterDownloadReceiver is called.
     */
    public EntryListAdapter(KMSActivity activity, ArrayList<KMSEntry> entries, KMSCategory category, boolean showLoadMore, String categoryId) {
        mEntryList = entries;
        mActivity = activity;
        mCategoryId = categoryId;

        // A null entry becomes the spinner row; addEntries expects it to be the last element.
        if (showLoadMore) {
            mEntryList.add(null);
        }

        mFromCateogry = category;

        registerDownloadReceiver(); // Initialize download broadcast receiver.
    }

    /**
     * Applies the like state returned from playback to the entry at mCurrentPosition and moves the
     * like count by one only if the state changed, e.g. not liked with 10 likes and isLiked true
     * gives liked with 11; an unchanged state causes no rebind.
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
     * Only asks for confirmation and sends the cancel broadcast with the entry id; the row's icon
     * and progress are not changed here.
     */
    private void cancelDownload(final KMSEntry entry) {
        new AlertDialog.Builder(mActivity)
                .setTitle(mActivity.getString(R.string.stop_download))
                .setMessage(mActivity.getString(R.string.stop_download_are_you_sure))
                .setPositiveButton(mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("com.kaltura.DownloadEntryCancelBroadcast");
                        intent.putExtra("EntryId", entry.getId());

                        mActivity.sendBroadcast(intent);
                    }

                })
                .setNegativeButton(mActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Listens for progress and finished broadcasts; the flag makes repeated calls register only
     * one receiver.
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
                    String entryId = intent.getStringExtra("EntryId");
                    // Broadcasts for ids not present in this adapter's list find no entry and are
                    // ignored.
                    KMSEntry entry = Utils.getEntryById(mEntryList, entryId);
                    if (entry != null) {
                        int position = mEntryList.indexOf(entry);
                        if (action.equals("com.kaltura.DownloadEntryProgressBroadcast")) {
                            // A missing progress extra counts as 0.
                            int progress = intent.getIntExtra("DownloadProgress", 0);

                            entry.setDownloadProgress(progress);
                            entry.setDownloading(true);
                        } else if (action.equals("com.kaltura.DownloadEntryFinishedBroadcast")) {
                            entry.setDownloading(false);
                        }
                        // The "download" payload makes RecyclerView call the payload overload of
                        // onBindViewHolder, which refreshes only the download widgets instead of
                        // rebinding the whole row.
                        notifyItemChanged(position, "download");
                    }
                }
            };
            mActivity.registerReceiver(mDownloadReceiver, filter);
            mDownloadReceiverRegistered = true;
        }
    }

    /**
     * Calls after the first, without a new register, do nothing because of the flag.
     */
    public void unregisterDownloadReceiver() {
        if (mDownloadReceiverRegistered) {
            mActivity.unregisterReceiver(mDownloadReceiver);
            mDownloadReceiverRegistered = false;
        }
    }

    /**
     * Inner (non-static) so its listeners can reach the adapter's list and activity. Listeners are
     * attached once per holder and look up the entry through getAdapterPosition at click time, so
     * they follow the holder as it is recycled to other rows.
     */
    public class EntryViewHolder extends RecyclerView.ViewHolder {
        View bottomWrapper1;

        TextView titleView;
        TextView authorView;
        TextView durationView;
        ImageView imageView;
        ImageView shareImage;
        MediaIndicatorView mediaIndicatorView;
        ProgressBar progressBar;
        LinearLayout bottomWrapper2;
        ImageView likeImage;

        View downloadProgressBarWrapper;
        ImageView downloadButton;
        ProgressBar downloadProgressBar;

        View entryLayout;
        SwipeLayout swipeLayout;

        public EntryViewHolder(View summary) {
            super(summary);

            titleView = (TextView) summary.findViewById(R.id.entry_title);
            authorView = (TextView) summary.findViewById(R.id.entry_author);

            KMSConfig config = KMS.getInstance(mActivity).getConfig();
            // Decided once when the holder is created, not on each bind; INVISIBLE keeps the
            // author's space in the layout while hiding the text.
            if (config == null || config.isHidePublisherName()) {
                authorView.setVisibility(View.INVISIBLE);
            }

            durationView = (TextView) summary.findViewById(R.id.entry_duration);
            imageView = (ImageView) summary.findViewById(R.id.entry_image);
            swipeLayout = (SwipeLayout)summary.findViewById(R.id.swipe_layout);
            bottomWrapper1 = summary.findViewById(R.id.bottom_wrapper1);
            shareImage = (ImageView) summary.findViewById(R.id.share_image);

            mediaIndicatorView = (MediaIndicatorView) summary.findViewById(R.id.media_indicator_view);

            progressBar = (ProgressBar) summary.findViewById(R.id.historyProgress);

            bottomWrapper2 = (LinearLayout) summary.findViewById(R.id.bottom_wrapper2);
            downloadProgressBar = (ProgressBar) summary.findViewById(R.id.downloadProgress);
            // Tints the download bar with the app colour using MULTIPLY blending.
            downloadProgressBar.getProgressDrawable().setColorFilter(KMSApplication.get().getAppColor(), android.graphics.PorterDuff.Mode.MULTIPLY);
            downloadProgressBarWrapper = summary.findViewById(R.id.downloadProgressWrapper);
            downloadButton = (ImageView) summary.findViewById(R.id.download_button);

            // Three outcomes per tap: an entry still downloading gets a cancel prompt, a
            // downloaded entry gets a delete prompt, otherwise the download is validated and
            // started.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mActivity.hasConnection()) {
                        mActivity.showNoConnectionSnackbar();
                        return;
                    }

                    final int position = getAdapterPosition();
                    final KMSEntry entry = mEntryList.get(position);

                    // Re-attached on every download-button tap so that tapping the progress area
                    // cancels the entry captured at that tap.
                    downloadProgressBarWrapper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelDownload(entry);
                        }
                    });

                    if (DownloadListHolder.getInstance().isDownloading(entry.getId())) {    //  cancel download
                        cancelDownload(entry);
                    } else {
                        if (DownloadListHolder.getInstance().isDownloaded(mActivity, entry)) {    //  entry is downloaded already -> delete
                            new AlertDialog.Builder(mActivity)
                                    .setTitle(mActivity.getString(R.string.delete_download_entry))
                                    .setMessage(mActivity.getString(R.string.delete_download_entry_are_you_sure))
                                    .setPositiveButton(mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            DownloadListHolder.getInstance().deleteDownloadedEntry(mActivity, entry);
                                            // Uses the position captured when the button was
                                            // tapped to refresh only the download widgets.
                                            notifyItemChanged(position, "download");
                                        }

                                    })
                                    .setNegativeButton(mActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // do nothing
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        } else {    //  entry should be downloaded
                            //  start download
                            downloadButton.setImageResource(R.drawable.download_cancel_icon);
                            // Validation reports back through the listener; until then the button
                            // already shows the cancel icon set just above.
                            DownloadUtils.validateDownload(entry, mActivity, new DownloadUtils.OnValidateDownloadListener() {
                                @Override
                                public void onValidateDownloadSucceeded(String url) {
                                    Utils.startDownloadFile(mActivity, url, entry);
                                    // Image entries switch straight to the complete icon; other
                                    // media types keep the cancel icon until download broadcasts
                                    // refresh the row.
                                    if (entry.getMediaType() == KMSEntry.MEDIA_TYPE_IMAGE) {
                                        downloadButton.setImageResource(R.drawable.download_complete_icon);
                                    }
                                }

                                @Override
                                public void onValidateDownloadFailed(int messageId) {
                                    // On failure the alert shows the given message and the row is
                                    // returned to its not-downloaded look.
                                    Utils.generateAlert(mActivity, messageId);
                                    downloadProgressBarWrapper.setVisibility(View.INVISIBLE);
                                    downloadButton.setImageResource(R.drawable.download_default_icon);
                                }
                            });
                        }
                    }
                }
            });

            likeImage = (ImageView) summary.findViewById(R.id.like_image);
            // Toggles the like locally and sends like or unlike with a null callback, so no server
            // result is handled; unlike onActivityResult, the like count is not changed.
            likeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mActivity.hasConnection()) {
                        mActivity.showNoConnectionSnackbar();
                        return;
                    }

                    int position = getAdapterPosition();
                    KMSEntry entry = mEntryList.get(position);
                    KMSEntriesController ec = KMS.getInstance(mActivity).getEntriesController();
                    if (entry.isLiked()) {
                        entry.setLiked(false);
                        likeImage.setImageResource(R.drawable.heart_hollow_icon);
                        ec.unlike(entry.getId(), null);
                    } else {
                        entry.setLiked(true);
                        likeImage.setImageResource(R.drawable.heart_full_icon);
                        ec.like(entry.getId(), null);
                    }
                }
            });

            entryLayout = summary.findViewById(R.id.entry_layout);
            entryLayout.setBackgroundColor(Utils.getAppColor(mActivity));
            // A tap passes the full list (including a trailing null if present), the category, the
            // tapped position and the category id to the application, then asks the activity to
            // start playback.
            entryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mActivity.hasConnection()) {
                        mActivity.showNoConnectionSnackbar();
                        return;
                    }

                    mCurrentPosition = getAdapterPosition();
                    KMSApplication kmsApplication = (KMSApplication) mActivity.getApplicationContext();
                    kmsApplication.setPlaylistData(mEntryList, mFromCateogry, mCurrentPosition, mCategoryId, "", false);
                    mActivity.playPlaylist();
                }
            });
        }
    }

    /**
     * Precondition: the last element is the null spinner row. Example: 10 entries plus null;
     * removing it leaves 10 and reports removal at index 10; adding 5 with hasMore gives 16 items
     * and reports 6 inserted from index 10.
     */
    public void addEntries(ArrayList<KMSEntry> entries, boolean hasMore) {
        // Remove loading item
        mEntryList.remove(mEntryList.size() - 1);
        notifyItemRemoved(mEntryList.size());

        int startIndex = mEntryList.size();
        int count = entries.size();

        mEntryList.addAll(entries);

        if (hasMore) {// Add loading item
            mEntryList.add(null);
            count++;
        }

        notifyItemRangeInserted(startIndex, count);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view

        RecyclerView.ViewHolder vh;

        // Entry rows are inflated with a null root, so layout_ attributes on the item's root view
        // are not applied against the parent; spinner rows are inflated against the parent without
        // being attached.
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.entry_list_item, null);
            vh = new EntryViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent, false);

            vh = new ProgressViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Partial rebinds only touch entry rows; with no payload the base implementation is used,
        // which calls the two-argument onBindViewHolder.
        if (!payloads.isEmpty()) {
            if (holder instanceof EntryViewHolder) {
                KMSEntry entry = mEntryList.get(position);
                EntryViewHolder entryViewHolder = (EntryViewHolder) holder;
                // Reads the entry's own downloading flag, which the receiver sets, rather than
                // asking DownloadListHolder as the full bind does.
                if (entry.isDownloading()) {
                    entryViewHolder.downloadProgressBarWrapper.setVisibility(View.VISIBLE);
                    // Progress of 5 or less leaves the bar at its previous value; e.g. 3 changes
                    // nothing, while 6 sets the bar to 6.
                    if (entry.getDownloadProgress() > 5) {
                        entryViewHolder.downloadProgressBar.setProgress(entry.getDownloadProgress());
                    }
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

                // Downloads not allowed for the entry show a disabled button at half opacity.
                if (Utils.downloadAllowed(mActivity, entry)){
                    entryViewHolder.downloadButton.setEnabled(true);
                    entryViewHolder.downloadButton.setAlpha(1.0f);
                } else {
                    entryViewHolder.downloadButton.setEnabled(false);
                    entryViewHolder.downloadButton.setAlpha(0.5f);
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        final int itemPosition = position;
        // For the spinner row this is null and is only used in the entry branch.
        final KMSEntry entry = mEntryList.get(itemPosition);

        if (holder instanceof EntryViewHolder) {
            EntryViewHolder entryViewHolder = (EntryViewHolder) holder;
            entryViewHolder.titleView.setText(entry.getName());
            entryViewHolder.authorView.setText(entry.getDisplayName());

            KMSConfig config = KMS.getInstance(mActivity).getConfig();
            // Weight sum 2 while the like icon is shown, 1 when it is removed with GONE or the
            // config is missing.
            if (config != null && config.isLikeEnabled()) {
                entryViewHolder.bottomWrapper2.setWeightSum(2);
                entryViewHolder.likeImage.setVisibility(View.VISIBLE);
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

            // Zero or negative durations hide the duration label.
            if (entry.getDuration() > 0) {
                entryViewHolder.durationView.setVisibility(View.VISIBLE);
                entryViewHolder.durationView.setText(Utils.secondsToFormattedTime(entry.getDuration()));
            } else {
                entryViewHolder.durationView.setVisibility(View.GONE);
            }

            // The thumbnail is requested at 400 by 224 and loaded asynchronously into the image
            // view.
            String url = KMS.getThumbnailUrl(entry.getThumbnailUrl(), 400, 224);
            Picasso.with(mActivity).load(url).into(entryViewHolder.imageView);

            KMSUserEntry historyUserEntry = entry.getHistoryUserEntry();
            if(historyUserEntry != null){
                entryViewHolder.progressBar.setVisibility(View.VISIBLE);

                int progress;
                // A completed playback shows 100; otherwise progress is last position as a
                // percentage of duration, e.g. 30 of 120 gives 25.
                if(historyUserEntry.getExtendedStatus().equalsIgnoreCase("viewHistory.PLAYBACK_COMPLETE")) {
                    progress = 100;
                }else {
                    progress = (int)(((double)historyUserEntry.getLastTimeReached()) * 100 / ((double)entry.getDuration()));
                }
                entryViewHolder.progressBar.setProgress(progress);
                entryViewHolder.progressBar.getProgressDrawable().setColorFilter(
                        Utils.getAppColor(mActivity), PorterDuff.Mode.SRC_ATOP);
            } else {
                entryViewHolder.progressBar.setVisibility(View.GONE);
            }

            // Swipe setup is repeated on every bind: dragging from the right edge reveals
            // bottomWrapper1 and from the left reveals bottomWrapper2.
            entryViewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            entryViewHolder.swipeLayout.setLeftSwipeEnabled(true);
            entryViewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, entryViewHolder.bottomWrapper1);
            entryViewHolder.swipeLayout.setRightSwipeEnabled(true);
            entryViewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, entryViewHolder.bottomWrapper2);

            // Unlike the holder's other listeners, this one is set on every bind and captures this
            // bind's entry rather than looking it up by position.
            entryViewHolder.shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.onShareClick(mActivity, entry);
                }
            });

            entryViewHolder.bottomWrapper1.setBackgroundColor(Utils.getAppColor(mActivity));
            entryViewHolder.bottomWrapper2.setBackgroundColor(Utils.getAppColor(mActivity));

            // The full bind uses DownloadListHolder's state and sets progress without the
            // 5-percent threshold used in the payload bind.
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

            if (Utils.downloadAllowed(mActivity, entry)){
                entryViewHolder.downloadButton.setEnabled(true);
                entryViewHolder.downloadButton.setAlpha(1.0f);
            } else {
                entryViewHolder.downloadButton.setEnabled(false);
                entryViewHolder.downloadButton.setAlpha(0.5f);
            }

            entryViewHolder.mediaIndicatorView.setEntry(entry);

        } else {
            // The spinner row is made indeterminate and tinted with the app colour.
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            progressViewHolder.progressBar.setIndeterminate(true);
            progressViewHolder.progressBar.getIndeterminateDrawable().setColorFilter(
                    Utils.getAppColor(mActivity), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries map to the spinner row type.
        return (mEntryList.get(position) != null) ? VIEW_ITEM : VIEW_PROG;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mEntryList != null ? mEntryList.size() : 0;
    }

    /**
     * Static because it needs nothing from the adapter; it only holds the spinner.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }
}
