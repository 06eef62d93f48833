/*
 * Shows pending uploads first, then KMS entries, then optionally a trailing null that renders as a
 * loading row for infinite scroll. Adapter positions below the upload count index mUploadList
 * directly; the rest map to mEntryList by subtracting that count, and every lookup repeats this
 * shift. Two broadcast receivers, registered in the constructor on the activity, update download
 * and upload state and trigger partial rebinds through the "download" and "upload" payloads. Entry
 * row clicks record mCurrentPosition, which onActivityResult later reads to apply the like result
 * to the same entry.
 */
package com.evvania.ikea.kmsapplication.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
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
import com.evvania.ikea.kmsapplication.data.UploadMediaData;
import com.evvania.ikea.kmsapplication.services.UploadMediaService;
import com.evvania.ikea.kmsapplication.utils.DownloadUtils;
import com.evvania.ikea.kmsapplication.utils.SwipeLayout;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmsapplication.views.MediaIndicatorView;
import com.evvania.ikea.kmssdk.Controllers.KMSEntriesController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSConfig;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link android.support.v7.widget.RecyclerView.Adapter} that handles a list of entries and pending uploads
 */
public class MyMediaEntryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; any value
     * other than VIEW_ITEM or VIEW_UPLOAD falls through to the progress row.
     */
    private static final int VIEW_ITEM = 1;
    private static final int VIEW_PROG = 2;
    private static final int VIEW_UPLOAD = 3;

    /**
     * Index into mEntryList, not an adapter position, of the last entry row clicked; it is set by
     * the entry click listener, read by onActivityResult, and is 0 until a row is clicked.
     */
    private int mCurrentPosition;
    private KMSActivity mActivity;
    /**
     * Holds the caller's list itself, not a copy, so the trailing null added here and entries
     * added later are visible to the caller too.
     */
    private ArrayList<KMSEntry> mEntryList;
    /**
     * May be null; every count treats null as zero uploads. Replaced with a fresh list from the
     * service whenever an upload finished broadcast arrives.
     */
    private List<UploadMediaData> mUploadList;
    /**
     * Guard flags that let register and unregister be called repeatedly, so a receiver is never
     * registered twice or unregistered when not registered, which Android rejects with an
     * exception.
     */
    boolean mDownloadReceiverRegistered = false;
    boolean mUploadReceiverRegistered = false;
    private BroadcastReceiver mDownloadReceiver;
    private BroadcastReceiver mUploadReceiver;

    /**
     * The receivers are registered immediately, so whoever creates the adapter is responsible for
     * calling the unregister methods before the activity goes away.
     */
    public MyMediaEntryListAdapter(KMSActivity activity, ArrayList<KMSEntry> entryList, boolean addNullForInfiniteScroll) {
        mEntryList = entryList;
        mActivity = activity;

        // The null sentinel makes getItemViewType return VIEW_PROG for the last row, which shows
        // the spinner.
        if (addNullForInfiniteScroll) {
            mEntryList.add(null);
        }

        // Fetched once here; afterwards it is refreshed only when an upload finishes.
        mUploadList = UploadMediaService.getUploadList();

        registerDownloadReceiver();
        registerUploadReceiver();
    }

    /**
     * Handle {@link KMSActivity} activity result
     *
     * @param liked <code>true</code> if entry is liked, <code>false</code> otherwise
     */
    public void onActivityResult(boolean liked) {
        // Acts only when the result differs from the local flag, so a repeated result does not
        // count twice. Example: likes 5 and not liked, result true gives liked with 6 likes; a
        // second true result changes nothing.
        KMSEntry kmsEntry = mEntryList.get(mCurrentPosition);
        if (liked != kmsEntry.isLiked()) {
            kmsEntry.setLiked(liked);

            if (liked) {
                kmsEntry.setLikes(kmsEntry.getLikes() + 1);
            } else {
                kmsEntry.setLikes(kmsEntry.getLikes() - 1);
            }

            // Puts back the same object; notifyDataSetChanged then rebinds every row, including
            // the heart icon.
            mEntryList.set(mCurrentPosition, kmsEntry);
            notifyDataSetChanged();
        }
    }

    /**
     * Registers the adapter download receiver
     */
    public void registerDownloadReceiver() {
        // Builds a new receiver on each registration, so after an unregister a later register call
        // works again.
        if (!mDownloadReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.kaltura.DownloadEntryProgressBroadcast");
            intentFilter.addAction("com.kaltura.DownloadEntryFinishedBroadcast");
            mDownloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String receivedAction = intent.getAction();
                    // The id is looked up among loaded entries only; broadcasts for entries not in
                    // this list are ignored.
                    String downloadEntryId = intent.getStringExtra("EntryId");
                    KMSEntry entry = Utils.getEntryById(mEntryList, downloadEntryId);

                    if (null != entry) {
                        // adapter position is shifted by the uploads shown before the entries
                        int uploadCount = (mUploadList != null ? mUploadList.size() : 0);
                        // Example: with 2 uploads, the entry at list index 3 sits at adapter
                        // position 5.
                        int position = mEntryList.indexOf(entry) + uploadCount;

                        // Progress marks the entry as downloading with its percentage; finished
                        // clears the flag. Either way only the download controls are rebound
                        // through the "download" payload.
                        if (receivedAction.equals("com.kaltura.DownloadEntryProgressBroadcast")) {
                            entry.setDownloadProgress(intent.getIntExtra("DownloadProgress", 0));
                            entry.setDownloading(true);

                        } else if (receivedAction.equals("com.kaltura.DownloadEntryFinishedBroadcast")) {
                            entry.setDownloading(false);
                        }

                        notifyItemChanged(position, "download");
                    }
                }
            };

            // Registered on the activity context, so its lifetime is tied to the activity and it
            // must be removed with unregisterDownloadReceiver.
            mActivity.registerReceiver(mDownloadReceiver, intentFilter);
            mDownloadReceiverRegistered = true;
        }
    }

    /**
     * Unregisters the adapter download receiver
     */
    public void unregisterDownloadReceiver() {
        // Does nothing when not registered, so it is safe to call from lifecycle callbacks more
        // than once.
        if (mDownloadReceiverRegistered) {
            mActivity.unregisterReceiver(mDownloadReceiver);
            mDownloadReceiverRegistered = false;
        }
    }

    /**
     * Registers the adapter upload receiver
     */
    public void registerUploadReceiver() {
        if (!mUploadReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.kaltura.UploadMediaProgressBroadcast");
            intentFilter.addAction("com.kaltura.UploadMediaFinishedBroadcast");
            mUploadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String receivedAction = intent.getAction();
                    // Uploads are matched by the "mediaUploadId" extra; unknown ids are ignored.
                    String uploadEntryId = intent.getStringExtra("mediaUploadId");
                    UploadMediaData uploadEntry = Utils.getUploadMediaDataFromId(mUploadList, uploadEntryId);

                    if (null != uploadEntry) {
                        // Uploads fill adapter positions 0 to size minus 1, so the list index is
                        // used as the position with no shift.
                        int position = mUploadList.indexOf(uploadEntry);

                        if (receivedAction.equals("com.kaltura.UploadMediaProgressBroadcast")) {
                            int progress = intent.getIntExtra("uploadProgress", 0);
                            uploadEntry.setProgress(progress);
                            // Partial rebind with the "upload" payload updates just the bar,
                            // percentage text and thumbnail of this row.
                            notifyItemChanged(position, "upload");

                        } else if (receivedAction.equals("com.kaltura.UploadMediaFinishedBroadcast")) {
                            // A finished upload can change the list length, which shifts every
                            // entry row below it, so the list is refetched and the whole data set
                            // refreshed instead of one row.
                            mUploadList = UploadMediaService.getUploadList();
                            notifyDataSetChanged();
                        }
                    }
                }
            };

            mActivity.registerReceiver(mUploadReceiver, intentFilter);
            mUploadReceiverRegistered = true;
        }
    }

    /**
     * Unregisters the adapter upload receiver
     */
    public void unregisterUploadReceiver() {
        // Like its download counterpart, this is a no-op when the receiver is not registered.
        if (mUploadReceiverRegistered) {
            mActivity.unregisterReceiver(mUploadReceiver);
            mUploadReceiverRegistered = false;
        }
    }

    /**
     * Add more entries to the adapter
     *
     * @param entries                   list of entries
     * @param addNullForInfiniteScroll  <code>true</code> to add a <code>null<code/> at the end of the list (for infinite scroll implementation),
     *                                  <code>false</code> otherwise
     */
    public void addEntries(ArrayList<KMSEntry> entries, boolean addNullForInfiniteScroll) {
        // remove null line of infinite scroll from before, if exists
        if (!mEntryList.isEmpty() && mEntryList.get(mEntryList.size() - 1) == null) {
            // Without this removal the old loading row would remain between the old and new
            // entries and show a spinner in the middle of the list.
            mEntryList.remove(mEntryList.size() - 1);
        }

        // add the new entries
        mEntryList.addAll(entries);

        // add at the end of the list null line to show infinite scroll if needed
        if (addNullForInfiniteScroll) {
            // No notify call is made here, so the caller must notify the adapter after adding
            // entries for the new rows to appear.
            mEntryList.add(null);
        }
    }

    /**
     * The adapter entry view holder (implementation of holder pattern)
     */
    public class EntryViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views are looked up once when the holder is created and reused on every bind.
         */
        TextView titleView;
        TextView authorView;
        TextView durationView;
        ImageView imageView;
        SwipeLayout swipeLayout;
        View bottomWrapper1;
        ImageView shareImage;
        MediaIndicatorView mediaIndicatorView;
        LinearLayout bottomWrapper2;
        ProgressBar downloadProgressBar;
        View downloadProgressBarWrapper;
        ImageView downloadButton;
        ImageView likeImage;
        View entryLayout;

        public EntryViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.entry_title);
            authorView = (TextView) itemView.findViewById(R.id.entry_author);
            // The author row is hidden when there is no config or the publisher name is to be
            // hidden; INVISIBLE keeps its layout space. This is decided once per holder, not per
            // bind.
            KMSConfig kmsConfig = KMS.getInstance(mActivity).getConfig();
            if (kmsConfig == null || kmsConfig.isHidePublisherName()) {
                authorView.setVisibility(View.INVISIBLE);
            }
            durationView = (TextView) itemView.findViewById(R.id.entry_duration);
            imageView = (ImageView) itemView.findViewById(R.id.entry_image);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_layout);
            bottomWrapper1 = itemView.findViewById(R.id.bottom_wrapper1);
            shareImage = (ImageView) itemView.findViewById(R.id.share_image);
            mediaIndicatorView = (MediaIndicatorView) itemView.findViewById(R.id.media_indicator_view);
            bottomWrapper2 = (LinearLayout) itemView.findViewById(R.id.bottom_wrapper2);
            downloadProgressBar = (ProgressBar) itemView.findViewById(R.id.downloadProgress);
            // Tints the determinate progress drawable with the app color by multiplication.
            downloadProgressBar.getProgressDrawable().setColorFilter(KMSApplication.get().getAppColor(), PorterDuff.Mode.MULTIPLY);
            downloadProgressBarWrapper = itemView.findViewById(R.id.downloadProgressWrapper);
            downloadButton = (ImageView) itemView.findViewById(R.id.download_button);
            // The entry is resolved from the holder's position at click time rather than captured
            // at bind time, because a holder is reused for different entries.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mActivity.hasConnection()) {
                        final int position = getAdapterPosition();
                        int uploadCount = (mUploadList != null ? mUploadList.size() : 0);
                        // Example: with 1 upload, a tap on adapter position 4 acts on list index
                        // 3.
                        final KMSEntry entry = mEntryList.get(position - uploadCount);

                        // Re-pointed on every download tap, so tapping the progress bar cancels
                        // the entry this row currently shows.
                        downloadProgressBarWrapper.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                cancelDownload(entry);
                            }
                        });

                        // Three states: an active download asks to cancel, a downloaded entry asks
                        // to delete its file, and anything else starts validation and the
                        // download.
                        if (DownloadListHolder.getInstance().isDownloading(entry.getId())) {
                            cancelDownload(entry);

                        } else if (DownloadListHolder.getInstance().isDownloaded(mActivity, entry)) {
                            new AlertDialog.Builder(mActivity)
                                    .setTitle(mActivity.getString(R.string.delete_download_entry))
                                    .setMessage(mActivity.getString(R.string.delete_download_entry_are_you_sure))
                                    .setPositiveButton(mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            DownloadListHolder.getInstance().deleteDownloadedEntry(mActivity, entry);
                                            // Uses the position captured when the button was
                                            // tapped, and the "download" payload, so only the
                                            // download controls of that row are redrawn.
                                            notifyItemChanged(position, "download");
                                        }
                                    })
                                    .setNegativeButton(mActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // do nothing
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();

                        } else {
                            // The cancel icon appears before validation completes; the failure
                            // callback puts the default icon back and hides the progress wrapper.
                            downloadButton.setImageResource(R.drawable.download_cancel_icon);
                            DownloadUtils.validateDownload(entry, mActivity, new DownloadUtils.OnValidateDownloadListener() {
                                @Override
                                public void onValidateDownloadSucceeded(String filePath) {
                                    Utils.startDownloadFile(mActivity, filePath, entry);

                                    // Only image entries switch to the complete icon here; for
                                    // other media types the icon stays as cancel until a later
                                    // rebind changes it.
                                    if (entry.getMediaType() == KMSEntry.MEDIA_TYPE_IMAGE) {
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

                    } else {
                        mActivity.showNoConnectionSnackbar();
                    }
                }
            });

            likeImage = (ImageView) itemView.findViewById(R.id.like_image);
            // Like taps are applied locally at once: the flag and heart icon flip before the
            // controller call, whose outcome is not observed here because null is passed as its
            // second argument. The like count is not changed on this path.
            likeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mActivity.hasConnection()) {
                        int position = getAdapterPosition();
                        int uploadCount = (mUploadList != null ? mUploadList.size() : 0);
                        KMSEntry kmsEntry = mEntryList.get(position - uploadCount);
                        KMSEntriesController entriesController = KMS.getInstance(mActivity).getEntriesController();
                        if (kmsEntry.isLiked()) {
                            kmsEntry.setLiked(false);
                            likeImage.setImageResource(R.drawable.heart_hollow_icon);
                            entriesController.unlike(kmsEntry.getId(), null);

                        } else {
                            kmsEntry.setLiked(true);
                            likeImage.setImageResource(R.drawable.heart_full_icon);
                            entriesController.like(kmsEntry.getId(), null);
                        }

                    } else {
                        mActivity.showNoConnectionSnackbar();
                    }
                }
            });

            entryLayout = itemView.findViewById(R.id.entry_layout);
            // The row background takes the app color, matching the swipe panels set during bind.
            entryLayout.setBackgroundColor(Utils.getAppColor(mActivity));
            entryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!mActivity.hasConnection()) {
                        mActivity.showNoConnectionSnackbar();
                        return;
                    }

                    // index within the entries list, which comes after the uploads
                    int uploadCount = (mUploadList != null ? mUploadList.size() : 0);
                    // Example: with 2 uploads, a tap on adapter position 2 stores index 0, the
                    // first entry.
                    mCurrentPosition = getAdapterPosition() - uploadCount;

                    KMSApplication kmsApplication = (KMSApplication) mActivity.getApplicationContext();
                    // The whole entry list is handed to the application together with the starting
                    // index, and playback is then started from the activity.
                    kmsApplication.setPlaylistData(mEntryList, null, mCurrentPosition, "", "", false);
                    mActivity.playPlaylist();
                }
            });
        }

        /**
         * Only asks for confirmation and sends the cancel broadcast with the entry id; the row
         * itself is not updated here.
         */
        private void cancelDownload(final KMSEntry entry) {
            new AlertDialog.Builder(mActivity)
                    .setTitle(mActivity.getString(R.string.stop_download))
                    .setMessage(mActivity.getString(R.string.stop_download_are_you_sure))
                    .setPositiveButton(mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent();
                            intent.setAction("com.kaltura.DownloadEntryCancelBroadcast");
                            intent.putExtra("EntryId", entry.getId());
                            mActivity.sendBroadcast(intent);
                        }
                    })
                    .setNegativeButton(mActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // do nothing
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * Returns the view type of the item at the given position
     *
     * @param position the position within the list
     * @return {@link #VIEW_UPLOAD} for an upload, {@link #VIEW_ITEM} for an entry, {@link #VIEW_PROG} for the progress item
     */
    @Override
    public int getItemViewType(int position) {
        // Example: 2 uploads and 4 entries ending in the null sentinel give positions 0 and 1 as
        // uploads, 2 to 4 as entries and 5 as the progress row.
        int uploadCount = (mUploadList != null ? mUploadList.size() : 0);

        if (mUploadList != null && position < uploadCount) {
            return VIEW_UPLOAD;
        } else {
            // A null slot becomes the progress row; only the trailing sentinel added for infinite
            // scroll is expected to be null.
            return mEntryList.get(position - uploadCount) != null ? VIEW_ITEM : VIEW_PROG;
        }
    }

    /**
     * Create a view holder from the given xml layout files
     *
     * @param parent   the view group in which the item view will be added
     * @param viewType the view type (to decide between {@link EntryViewHolder}, {@link UploadViewHolder} and {@link ProgressViewHolder}
     * @return a view holder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // create a new view
        if (viewType == VIEW_ITEM) {
            // Inflated without a parent, so layout parameters from the XML root are not applied,
            // unlike the other two row types, which use the parent with attachToRoot false.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.entry_list_item, null);
            holder = new EntryViewHolder(v);
        } else if (viewType == VIEW_UPLOAD) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.entry_list_upload_item, parent, false);
            TextView uploadTextView = (TextView) v.findViewById(R.id.entry_list_upload);
            // The upload label is set once at creation because it never changes between binds.
            uploadTextView.setText(v.getContext().getString(R.string.entry_list_upload));
            holder = new UploadViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            holder = new ProgressViewHolder(v);
        }

        return holder;
    }

    /**
     * Replaces the content of an existing viewHolder
     *
     * @param holder   the existing viewHolder
     * @param position the position within the entries list
     * @param payloads contains "download" for download and "upload" for upload
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List<Object> payloads) {
        // A non-empty payload means a partial update from a receiver or click, which refreshes
        // only the download controls or the upload progress and leaves titles, images and
        // listeners untouched.
        if (!payloads.isEmpty()) {
            if (holder instanceof EntryViewHolder) {
                int uploadCount = (mUploadList != null ? mUploadList.size() : 0);
                KMSEntry kmsEntry = mEntryList.get(position - uploadCount);

                EntryViewHolder entryViewHolder = (EntryViewHolder) holder;

                // Reads the entry's own downloading flag, set by the download receiver, whereas
                // the full bind asks DownloadListHolder.
                if (kmsEntry.isDownloading()) {
                    entryViewHolder.downloadProgressBarWrapper.setVisibility(View.VISIBLE);
                    entryViewHolder.downloadProgressBar.setProgress(kmsEntry.getDownloadProgress());
                    entryViewHolder.downloadButton.setImageResource(R.drawable.download_cancel_icon);
                } else {
                    if (DownloadListHolder.getInstance().isDownloaded(mActivity, kmsEntry)) {
                        entryViewHolder.downloadProgressBarWrapper.setVisibility(View.INVISIBLE);
                        entryViewHolder.downloadButton.setImageResource(R.drawable.download_complete_icon);

                    } else {
                        entryViewHolder.downloadProgressBarWrapper.setVisibility(View.INVISIBLE);
                        entryViewHolder.downloadButton.setImageResource(R.drawable.download_default_icon);
                    }
                }

                // If entry download is not allowed - disable download option
                if (Utils.downloadAllowed(mActivity, kmsEntry)) {
                    // The button is disabled and dimmed to half opacity when the entry may not be
                    // downloaded, and fully enabled otherwise; this is reapplied on every partial
                    // bind.
                    entryViewHolder.downloadButton.setEnabled(true);
                    entryViewHolder.downloadButton.setAlpha(1.0f);
                } else {
                    entryViewHolder.downloadButton.setEnabled(false);
                    entryViewHolder.downloadButton.setAlpha(0.5f);
                }

            } else if (holder instanceof UploadViewHolder) {
                UploadViewHolder uploadViewHolder = (UploadViewHolder) holder;
                // Upload rows need no shift because they come first.
                UploadMediaData mediaData = mUploadList.get(position);
                uploadViewHolder.progressBar.setProgress(mediaData.getProgress());
                uploadViewHolder.progressBar.setIndeterminate(false);
                uploadViewHolder.progressText.setText(String.format("%d%%", mediaData.getProgress()));

                // Load the video thumbnail to the imageView
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mediaData.getFilename(), MediaStore.Video.Thumbnails.MINI_KIND);
                // The video thumbnail is rebuilt from the file on every progress update; if no
                // thumbnail can be made, createVideoThumbnail returns null and the image is
                // cleared.
                uploadViewHolder.entryImage.setImageBitmap(bitmap);
            }

        } else {
            // An empty payload list goes to the base class, which calls the two-argument
            // onBindViewHolder below for a full bind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * Called to replace the existing content of a view holder
     *
     * @param holder   the view holder to update
     * @param position the item position in the list
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int uploadCount = (mUploadList != null ? mUploadList.size() : 0);

        if (holder instanceof EntryViewHolder) {
            // Entry index is the adapter position minus the uploads shown before it.
            final KMSEntry kmsEntry = mEntryList.get(position - uploadCount);

            EntryViewHolder entryViewHolder = (EntryViewHolder) holder;
            entryViewHolder.titleView.setText(kmsEntry.getName());
            entryViewHolder.authorView.setText(kmsEntry.getDisplayName());

            KMSConfig kmsConfig = KMS.getInstance(mActivity).getConfig();
            // With likes enabled the bottom panel is divided into two weighted slots for the like
            // button; otherwise it has one slot and the heart is removed from layout.
            if (kmsConfig != null && kmsConfig.isLikeEnabled()){
                entryViewHolder.bottomWrapper2.setWeightSum(2.0f);
                entryViewHolder.likeImage.setVisibility(View.VISIBLE);
                // Clears any tint on the heart drawable before the liked or hollow icon is chosen.
                entryViewHolder.likeImage.getDrawable().clearColorFilter();
                if (kmsEntry.isLiked()) {
                    entryViewHolder.likeImage.setImageResource(R.drawable.heart_full_icon);
                } else {
                    entryViewHolder.likeImage.setImageResource(R.drawable.heart_hollow_icon);
                }
            } else {
                entryViewHolder.bottomWrapper2.setWeightSum(1.0f);
                entryViewHolder.likeImage.setVisibility(View.GONE);
            }

            // A duration of 0 or less hides the duration view; positive seconds are formatted by
            // Utils.
            if (kmsEntry.getDuration() > 0) {
                entryViewHolder.durationView.setVisibility(View.VISIBLE);
                entryViewHolder.durationView.setText(Utils.secondsToFormattedTime(kmsEntry.getDuration()));
            } else {
                entryViewHolder.durationView.setVisibility(View.GONE);
            }

            // Asks for a 400 by 224 thumbnail URL built from the entry's base thumbnail URL.
            String url = KMS.getThumbnailUrl(kmsEntry.getThumbnailUrl(), 400, 224);

            // Picasso loads asynchronously and cancels any earlier request for the same ImageView,
            // so a recycled row does not show the previous entry's image.
            Picasso.with(mActivity)
                    .load(url)
                    .into(entryViewHolder.imageView);

            // Setup left swipe
            entryViewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            entryViewHolder.swipeLayout.setLeftSwipeEnabled(true);
            // The right edge reveals the share panel and the left edge the download and like
            // panel.
            entryViewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, entryViewHolder.bottomWrapper1);

            // Setup right swipe
            entryViewHolder.swipeLayout.setRightSwipeEnabled(true);
            entryViewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, entryViewHolder.bottomWrapper2);

            // Unlike the download and like handlers, this listener is recreated on each bind and
            // captures this entry directly.
            entryViewHolder.shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.onShareClick(mActivity, kmsEntry);
                }
            });

            entryViewHolder.bottomWrapper1.setBackgroundColor(Utils.getAppColor(mActivity));
            entryViewHolder.bottomWrapper2.setBackgroundColor(Utils.getAppColor(mActivity));

            // The full bind takes the downloading state from DownloadListHolder, so a row bound
            // after the last progress broadcast still shows an active download.
            if (DownloadListHolder.getInstance().isDownloading(kmsEntry.getId())) {
                entryViewHolder.downloadProgressBarWrapper.setVisibility(View.VISIBLE);
                entryViewHolder.downloadProgressBar.setProgress(kmsEntry.getDownloadProgress());
                entryViewHolder.downloadButton.setImageResource(R.drawable.download_cancel_icon);

            } else {
                if (DownloadListHolder.getInstance().isDownloaded(mActivity, kmsEntry)) {
                    entryViewHolder.downloadProgressBarWrapper.setVisibility(View.INVISIBLE);
                    entryViewHolder.downloadButton.setImageResource(R.drawable.download_complete_icon);

                } else {
                    entryViewHolder.downloadProgressBarWrapper.setVisibility(View.INVISIBLE);
                    entryViewHolder.downloadButton.setImageResource(R.drawable.download_default_icon);

                }
            }

            // If entry download is not allowed - disable download option
            if (Utils.downloadAllowed(mActivity, kmsEntry)) {
                // Same enable and dim rule as the partial bind, so both paths leave the button in
                // the same state.
                entryViewHolder.downloadButton.setEnabled(true);
                entryViewHolder.downloadButton.setAlpha(1.0f);
            } else {
                entryViewHolder.downloadButton.setEnabled(false);
                entryViewHolder.downloadButton.setAlpha(0.5f);
            }

            // The indicator view receives the entry on every bind.
            entryViewHolder.mediaIndicatorView.setEntry(kmsEntry);

        } else if (holder instanceof UploadViewHolder){
            // Load the video thumbnail to the imageView
            UploadViewHolder uploadViewHolder = (UploadViewHolder) holder;
            // Full bind for an upload row sets its thumbnail and determinate progress from the
            // stored percentage.
            UploadMediaData mediaData = mUploadList.get(position);
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mediaData.getFilename(), MediaStore.Video.Thumbnails.MINI_KIND);
            uploadViewHolder.entryImage.setImageBitmap(bitmap);
            uploadViewHolder.progressBar.setIndeterminate(false);
            uploadViewHolder.progressBar.setProgress(mediaData.getProgress());
            uploadViewHolder.progressText.setText(String.format("%d%%", mediaData.getProgress()));
        } else {
            // holder type is "ProgressViewHolder"
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            // The progress row uses an indeterminate spinner tinted with the app color.
            progressViewHolder.progressBar.setIndeterminate(true);
            Drawable progress = progressViewHolder.progressBar.getIndeterminateDrawable();
            int color = Utils.getAppColor(mActivity);
            progress.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * @return the number of uploads and entries in the adapter (a null entry stands for the progress item)
     */
    @Override
    public int getItemCount() {
        // The count includes the trailing null sentinel, which is how the progress row gets a
        // position.
        final int uploadCount = (mUploadList != null ? mUploadList.size() : 0);
        final int entriesCount = (mEntryList != null ? mEntryList.size() : 0);
        return entriesCount+uploadCount;
    }

    /**
     * The adapter progress view holder (implementation of holder pattern)
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once so the bind can switch it to indeterminate and tint it.
         */
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    /**
     * The adapter upload view holder (implementation of holder pattern)
     */
    public class UploadViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views of an upload row, found once and reused when the holder is rebound.
         */
        public ProgressBar progressBar;
        public TextView progressText;
        public ImageView entryImage;
        public ImageView cancelIcon;

        public UploadViewHolder(View v) {
            super(v);
            entryImage = (ImageView) v.findViewById(R.id.entry_image);
            progressBar = (ProgressBar) v.findViewById(R.id.uploadProgress);
            progressText = (TextView) v.findViewById(R.id.progress_text);
            cancelIcon = (ImageView) v.findViewById(R.id.cancel_icon);
            // Cancelling an upload needs confirmation first.
            cancelIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    new AlertDialog.Builder(mActivity)
                            .setTitle(view.getContext().getString(R.string.stop_upload))
                            .setMessage(view.getContext().getString(R.string.stop_upload_are_you_sure))
                            .setPositiveButton(view.getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The position is read when Yes is tapped, not when the dialog
                                    // opened, and uploads come first, so it indexes mUploadList
                                    // directly.
                                    int adapterPosition = getAdapterPosition();
                                    UploadMediaData mediaData = mUploadList.get(adapterPosition);
                                    Intent intent = new Intent();
                                    intent.setAction("com.kaltura.UploadMediaCancelBroadcast");
                                    // Only the cancel broadcast is sent; the row is removed later,
                                    // when a finished broadcast refreshes the upload list.
                                    intent.putExtra("mediaUploadId", mediaData.getId());
                                    mActivity.sendBroadcast(intent);
                                }
                            })
                            .setNegativeButton(view.getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // do nothing
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            });
        }
    }
}
