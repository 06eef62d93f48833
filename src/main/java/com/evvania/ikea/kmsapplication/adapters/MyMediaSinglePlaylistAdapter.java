/*
 * Drives a RecyclerView that lists in-progress uploads first and the playlist's entries after
 * them. Adapter positions below the upload count map straight to upload indexes, and the rest map
 * to entry indexes offset by that count. The constructor registers a broadcast receiver on the
 * activity. Progress broadcasts update one upload row through a partial payload bind, and finish
 * broadcasts reload the upload list and rebind everything. The owner must call
 * unregisterUploadReceiver when the list goes away, because nothing here does it automatically.
 */
package com.evvania.ikea.kmsapplication.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmsapplication.data.UploadMediaData;
import com.evvania.ikea.kmsapplication.services.UploadMediaService;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmsapplication.views.MediaIndicatorView;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSConfig;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyMediaSinglePlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private KMSActivity mActivity;
    private ArrayList<KMSEntry> mEntryList;
    /**
     * Read from UploadMediaService and may be null; every method treats null as zero uploads. It
     * is replaced on a finish broadcast and on refresh.
     */
    private List<UploadMediaData> mUploadList;
    private BroadcastReceiver mUploadReceiver;
    /**
     * Guards both directions, so the receiver is never registered twice or unregistered when not
     * registered; unregistering an unregistered receiver makes Android throw.
     */
    boolean mUploadReceiverRegistered = false;

    private static final int VIEW_TYPE_ENTRY = 0;
    private static final int VIEW_TYPE_UPLOAD = 1;

    public MyMediaSinglePlaylistAdapter(KMSActivity activity, ArrayList<KMSEntry> entries) {
        mEntryList = entries;
        mActivity = activity;
        mUploadList = UploadMediaService.getUploadList();
        // Registration starts here, so each adapter instance holds an activity registration until
        // unregisterUploadReceiver is called.
        registerUploadReceiver();
    }

    public void addEntries(ArrayList<KMSEntry> newEntries) {
        mEntryList.addAll(newEntries);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == VIEW_TYPE_ENTRY) {
            View entryItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_playlist_entry_layout, parent, false);
            viewHolder = new EntryViewHolder(entryItemView);
        } else {
            View uploadEntryItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_upload_entry_layout, parent, false);

            // The uploading label is the same for every upload row, so it is set once when the
            // view is created instead of on each bind.
            TextView uploadingView = ((TextView)uploadEntryItemView.findViewById(R.id.uploading));
            uploadingView.setText(uploadEntryItemView.getContext().getString(R.string.upload_entry_loading));
            viewHolder = new UploadViewHolder(uploadEntryItemView);
        }
        return viewHolder;
    }

    /**
     * For example, with 2 uploads, positions 0 and 1 are upload rows and position 2 is entry 0.
     */
    @Override
    public int getItemViewType(int position) {
        // Uploads in progress are listed before the playlist entries
        if (mUploadList != null && position < mUploadList.size()) {
            return VIEW_TYPE_UPLOAD;
        }
        return VIEW_TYPE_ENTRY;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // This is the path for notifyItemChanged(idx, "upload") from the receiver: an upload row
        // is refreshed directly from its data. Entry rows fall through to super, which
        // RecyclerView forwards to the two-argument onBindViewHolder for a full bind.
        if (payloads != null && holder instanceof UploadViewHolder) {
            UploadViewHolder uploadViewHolder = (UploadViewHolder) holder;

            // Because uploads come first, the adapter position is also the index into the upload
            // list.
            final UploadMediaData uploadMediaData = mUploadList.get(position);

            uploadViewHolder.progressBar.setProgress(uploadMediaData.getProgress());
            uploadViewHolder.progressBar.setIndeterminate(false);
            // Formats the integer progress with a literal percent sign, so a progress of 42 shows
            // "42%".
            uploadViewHolder.progressText.setText(String.format("%d%%", uploadMediaData.getProgress()));

            // The thumbnail is decoded from the local video file on every bind. Android returns
            // null when it cannot create one, and a null bitmap leaves the image empty.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(uploadMediaData.getFilename(), MediaStore.Video.Thumbnails.MINI_KIND);
            uploadViewHolder.entryImage.setImageBitmap(bitmap);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Entry rows are shifted down by the number of uploads; with 3 uploads, position 5 maps to
        // entry index 2.
        int numOfUploads = (mUploadList != null ? mUploadList.size() : 0);

        if (holder instanceof EntryViewHolder) {
            EntryViewHolder entryViewHolder = (EntryViewHolder) holder;

            final KMSEntry entry = mEntryList.get(position - numOfUploads);

            String imageUrl = KMS.thumbnailUrl(entry.getThumbnailUrl(), 400, 224);
            Picasso.with(mActivity).load(imageUrl).into(entryViewHolder.entryImage);

            entryViewHolder.entryAuthor.setText(entry.getDisplayName());

            entryViewHolder.entryTitle.setText(entry.getName());

            if (entry.getDuration() > 0) {
                entryViewHolder.entryDuration.setVisibility(View.VISIBLE);

                String duration = Utils.secondsToFormattedTime(entry.getDuration());
                entryViewHolder.entryDuration.setText(duration);
            } else {
                entryViewHolder.entryDuration.setVisibility(View.INVISIBLE);
            }

            entryViewHolder.mediaIndicatorView.setEntry(entry);
        } else {
            UploadViewHolder uploadViewHolder = (UploadViewHolder) holder;

            final UploadMediaData uploadMediaData = mUploadList.get(position);

            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(uploadMediaData.getFilename(), MediaStore.Video.Thumbnails.MINI_KIND);
            uploadViewHolder.entryImage.setImageBitmap(bitmap);

            uploadViewHolder.progressBar.setIndeterminate(false);
            uploadViewHolder.progressBar.setProgress(uploadMediaData.getProgress());
            uploadViewHolder.progressText.setText(String.format("%d%%", uploadMediaData.getProgress()));
        }
    }

    @Override
    public int getItemCount() {
        if (mUploadList != null) {
            // The total covers both sections, so getItemViewType and the bind offsets must use the
            // same upload count.
            return mEntryList.size() + mUploadList.size();
        }
        return mEntryList.size();

    }

    public void registerUploadReceiver() {
        if (!mUploadReceiverRegistered) {
            IntentFilter intentFilters = new IntentFilter();
            intentFilters.addAction("com.kaltura.UploadMediaProgressBroadcast");
            intentFilters.addAction("com.kaltura.UploadMediaFinishedBroadcast");

            mUploadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    // The upload id selects the cached upload; broadcasts for ids not in the
                    // current list are ignored.
                    String id = intent.getStringExtra("mediaUploadId");

                    UploadMediaData cachedUploadMediaData = Utils.getUploadMediaDataFromId(mUploadList, id);
                    if (cachedUploadMediaData != null) {
                        // This index is also the row's adapter position, because upload rows come
                        // first.
                        int idx = mUploadList.indexOf(cachedUploadMediaData);

                        if (action.equals("com.kaltura.UploadMediaProgressBroadcast")) {
                            // A missing progress extra counts as 0.
                            int progress = intent.getIntExtra("uploadProgress", 0);
                            cachedUploadMediaData.setProgress(progress);
                            // The "upload" payload routes the update to the partial bind, which
                            // refreshes only that row's progress and thumbnail.
                            notifyItemChanged(idx, "upload");
                        } else if (action.equals("com.kaltura.UploadMediaFinishedBroadcast")) {
                            // When an upload finishes, the whole list is re-read from the service
                            // and all rows are rebound, because the upload count changes and every
                            // entry row's position shifts with it.
                            mUploadList = UploadMediaService.getUploadList();
                            notifyDataSetChanged();
                        }
                    }
                }
            };

            mActivity.registerReceiver(mUploadReceiver, intentFilters);
            mUploadReceiverRegistered = true;
        }
    }

    public void unregisterUploadReceiver() {
        if (mUploadReceiverRegistered) {
            mActivity.unregisterReceiver(mUploadReceiver);
            mUploadReceiverRegistered = false;
        }
    }

    /**
     * Re-reads the upload list and rebinds all rows, picking up uploads started or ended since the
     * last read.
     */
    public void refresh() {
        mUploadList = UploadMediaService.getUploadList();
        notifyDataSetChanged();
    }

    public class EntryViewHolder extends RecyclerView.ViewHolder {
        ImageView entryImage;
        TextView entryAuthor;
        TextView entryTitle;
        TextView entryDuration;
        MediaIndicatorView mediaIndicatorView;

        public EntryViewHolder(View itemView) {
            super(itemView);

            entryImage = (ImageView) itemView.findViewById(R.id.entry_image);
            entryAuthor = (TextView) itemView.findViewById(R.id.entry_author);
            // Author visibility is decided once per holder when it is created, not each time it is
            // bound.
            KMSConfig config = KMS.getInstance(mActivity).getConfig();
            if (config == null || config.isHidePublisherName()) {
                entryAuthor.setVisibility(View.INVISIBLE);
            }
            entryTitle = (TextView) itemView.findViewById(R.id.entry_title);
            entryDuration = (TextView) itemView.findViewById(R.id.entry_duration);
            mediaIndicatorView = (MediaIndicatorView) itemView.findViewById(R.id.media_indicator_view);

            entryImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActivity.hasConnection()) {
                        // Uploads come first in the adapter, so skip them to get the entry index
                        int numOfUploads = (mUploadList != null ? mUploadList.size() : 0);
                        int position = MyMediaSinglePlaylistAdapter.EntryViewHolder.this.getAdapterPosition() - numOfUploads;

                        KMSApplication app = (KMSApplication) mActivity.getApplicationContext();
                        // Hands over the full entry list with the upload-adjusted start index;
                        // with 1 upload, tapping adapter position 3 starts at entry 2.
                        app.setPlaylistData(mEntryList, null, position, "", "", false);
                        mActivity.playPlaylist();
                    } else {
                        mActivity.showNoConnectionSnackbar();
                    }
                }
            });
        }
    }

    public class UploadViewHolder extends RecyclerView.ViewHolder {

        public ImageView entryImage;
        public ProgressBar progressBar;
        public TextView progressText;
        public ImageView cancelIcon;

        public UploadViewHolder(View itemView) {
            super(itemView);

            entryImage = (ImageView) itemView.findViewById(R.id.entry_image);
            progressBar = (ProgressBar) itemView.findViewById(R.id.uploadProgress);
            progressText = (TextView) itemView.findViewById(R.id.progress_text);
            cancelIcon = (ImageView) itemView.findViewById(R.id.cancel_icon);

            cancelIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The adapter position is used as the upload index, which matches because
                    // upload rows come first.
                    int position = MyMediaSinglePlaylistAdapter.UploadViewHolder.this.getAdapterPosition();
                    final UploadMediaData uploadMediaData = mUploadList.get(position);

                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                            .setTitle(v.getContext().getString(R.string.stop_upload))
                            .setMessage(v.getContext().getString(R.string.stop_upload_are_you_sure))
                            .setPositiveButton(v.getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The cancel request is sent as a broadcast carrying the
                                    // upload's id; this handler does not change mUploadList
                                    // itself.
                                    Intent cancelIntent = new Intent();
                                    cancelIntent.setAction("com.kaltura.UploadMediaCancelBroadcast");
                                    cancelIntent.putExtra("mediaUploadId", uploadMediaData.getId());

                                     mActivity.sendBroadcast(cancelIntent);
                                }
                            }).setNegativeButton(v.getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                                // Choosing no leaves the upload running; the dialog just closes.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert);
                    builder.show();
                }
            });
        }
    }
}
