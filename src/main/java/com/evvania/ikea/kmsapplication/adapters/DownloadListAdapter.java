/*
 * Shows the list of downloaded entries in a RecyclerView, filling each row with a title,
 * publisher, duration, a thumbnail read from app storage, and swipe actions. A full bind fills
 * every view and marks the row as downloaded. A bind with a non-empty payload refreshes only the
 * progress bar and download icon, using the entry's current download state. The adapter keeps the
 * caller's entry list as given and shares it: confirming a delete removes the download and drops
 * the entry from that list, and tapping a row passes the list and the tapped index to the
 * application object before the activity starts playback.
 */
package com.evvania.ikea.kmsapplication.adapters;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.evvania.ikea.kmsapplication.data.DownloadListHolder;
import com.evvania.ikea.kmsapplication.utils.SwipeLayout;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmsapplication.views.MediaIndicatorView;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSConfig;
import com.evvania.ikea.kmssdk.Models.KMSEntry;

import java.util.ArrayList;
import java.util.List;

public class DownloadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Index of the last tapped row, written by the row click listener and passed to the
     * application along with the list.
     */
    private int mCurrentPosition;

    /**
     * Stored as passed by the constructor, so removals made by the delete dialog also change the
     * caller's list.
     */
    private ArrayList<KMSEntry> mEntryList;
    private KMSActivity mActivity;

    public DownloadListAdapter(KMSActivity activity , ArrayList<KMSEntry> entryList) {
        super();
        mEntryList = entryList;
        mActivity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Inflated without a parent, so the layout parameters on the item's root element are not
        // applied.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.entry_list_item, null);
        RecyclerView.ViewHolder holder = new EntryViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        
        // A non-empty payload means a partial update, so only the download views are refreshed and
        // the thumbnail is not decoded again. An empty payload goes to the superclass, which calls
        // the two-argument bind for a full refresh.
        if(!payloads.isEmpty()){
            if (holder instanceof EntryViewHolder){
                KMSEntry entry = mEntryList.get(position);
                final EntryViewHolder entryViewHolder = (EntryViewHolder)holder;
                // The states are checked in order. An active download shows determinate progress
                // and the cancel icon. Otherwise the holder decides between the completed icon and
                // the default icon. INVISIBLE keeps the bar's space in the layout.
                if(entry.isDownloading()){
                    entryViewHolder.downloadProgressBar.setVisibility(View.VISIBLE);
                    entryViewHolder.downloadProgressBar.setIndeterminate(false);
                    entryViewHolder.downloadProgressBar.setProgress(entry.getDownloadProgress());
                    entryViewHolder.downloadButton.setImageResource(R.drawable.download_cancel_icon);
                }
                else if(DownloadListHolder.getInstance().isDownloaded(mActivity ,entry)){
                    entryViewHolder.downloadProgressBar.setVisibility(View.INVISIBLE);
                    entryViewHolder.downloadButton.setImageResource(R.drawable.download_complete_icon);
                }
                else{
                    entryViewHolder.downloadProgressBar.setVisibility(View.INVISIBLE);
                    entryViewHolder.downloadButton.setImageResource(R.drawable.download_default_icon);
                }
            }
        }
        else{
            super.onBindViewHolder(holder , position , payloads);
        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final KMSEntry entry = mEntryList.get(position);
        if (holder instanceof EntryViewHolder ){
            EntryViewHolder entryHolder = (EntryViewHolder) holder;
            entryHolder.titleView.setText(entry.getName());
            entryHolder.authorView.setText(entry.getDisplayName());

            // A duration of zero or less hides the label with GONE, so it takes no space. A
            // positive value such as 75 is passed as seconds to Utils.secondsToFormattedTime.
            if (entry.getDuration() > 0) {
                entryHolder.durationView.setVisibility(View.VISIBLE);
                entryHolder.durationView.setText(Utils.secondsToFormattedTime(entry.getDuration()));
            }else{
                entryHolder.durationView.setVisibility(View.GONE);
            }

            // The thumbnail path is the app files directory plus the entry id plus ".jpeg". If the
            // file is missing or cannot be decoded, decodeFile returns null and the image view is
            // cleared.
            String fileName = mActivity.getFilesDir() + "/" + entry.getId() + ".jpeg";
            // Read the bitmap from disk
            Bitmap myBitmap = BitmapFactory.decodeFile(fileName);
            entryHolder.imageView.setImageBitmap(myBitmap);
            
            // Swipe setup runs on every bind. Each drag edge is paired with its own hidden wrapper
            // view.
            entryHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            entryHolder.swipeLayout.setLeftSwipeEnabled(true);
            entryHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, entryHolder.bottomWrapper1);
            entryHolder.swipeLayout.setRightSwipeEnabled(true);
            entryHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, entryHolder.bottomWrapper2);

            // A new listener is set on each bind and captures the entry for this position, so a
            // recycled holder shares the entry it currently shows.
            entryHolder.shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.onShareClick(mActivity , entry);
                }
            });

            entryHolder .bottomWrapper1.setBackgroundColor(Utils.getAppColor(mActivity));
            entryHolder .bottomWrapper2.setBackgroundColor(Utils.getAppColor(mActivity));

            // A full bind always shows the completed state. A live download state appears only
            // through the payload bind.
            entryHolder.downloadProgressBar.setVisibility(View.INVISIBLE);
            entryHolder.downloadButton.setImageResource(R.drawable.download_complete_icon);
            entryHolder.mediaIndicatorView.setEntry(entry);
        }
    }

    @Override
    public int getItemCount() {

        // A null list is treated as empty.
        return mEntryList != null ? mEntryList.size() : 0;
    }

    /**
     * An inner class, so its listeners can use the adapter's activity, entry list and
     * notifyDataSetChanged.
     */
    public class EntryViewHolder extends RecyclerView.ViewHolder {
        View entryLayout;
        View bottomWrapper1;
        View bottomWrapper2;
        SwipeLayout swipeLayout;
        TextView titleView;
        TextView authorView;
        TextView durationView;
        ImageView imageView;
        ImageView shareImage;
        ImageView downloadButton;
        ImageView likeImage;
        ProgressBar downloadProgressBar;
        MediaIndicatorView mediaIndicatorView;


        public EntryViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.entry_title);

            authorView = (TextView) itemView.findViewById(R.id.entry_author);

            // The publisher label is hidden when there is no config or the config asks for it.
            // This runs once per holder, so a later config change does not affect holders that
            // already exist.
            KMSConfig config = KMS.getInstance(mActivity).getConfig();
            if (config == null || config.isHidePublisherName())
                authorView.setVisibility(View.INVISIBLE);

            durationView = (TextView) itemView.findViewById(R.id.entry_duration);

            imageView = (ImageView) itemView.findViewById(R.id.entry_image);

            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_layout);

            bottomWrapper1 = itemView.findViewById(R.id.bottom_wrapper1);
            shareImage = (ImageView) itemView.findViewById(R.id.share_image);

            bottomWrapper2 = itemView.findViewById(R.id.bottom_wrapper2);
            downloadProgressBar = (ProgressBar)itemView.findViewById(R.id.downloadProgress);

            mediaIndicatorView =  (MediaIndicatorView)itemView.findViewById(R.id.media_indicator_view);

            downloadButton = (ImageView)itemView.findViewById(R.id.download_button);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the icon is tapped, and the confirm handler uses
                    // that same value.
                    final int position = getAdapterPosition();
                    final KMSEntry entry = mEntryList.get(position);
                    new AlertDialog.Builder(mActivity)
                            .setTitle(mActivity.getString(R.string.delete_download_entry))
                            .setMessage(mActivity.getString(R.string.delete_download_entry_are_you_sure))
                            .setPositiveButton(mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The stored download is deleted first, then the entry is
                                    // removed from the shared list. notifyDataSetChanged rebinds
                                    // every row because each entry after the removed position
                                    // moves up by one index.
                                    DownloadListHolder.getInstance().deleteDownloadedEntry(mActivity ,entry);
                                    mEntryList.remove(position);
                                    notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton(mActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                // Declining does nothing more than close the dialog.
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();

                }
            });
            likeImage = (ImageView) itemView.findViewById(R.id.like_image);
            // The like icon cannot be tapped in this list and is dimmed to 0.8 opacity.
            likeImage.setEnabled(false);
            likeImage.setAlpha(0.8f);

            entryLayout = itemView.findViewById(R.id.entry_layout);
            entryLayout.setBackgroundColor(Utils.getAppColor(mActivity));
            entryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Get the selected entry from the list.
                    mCurrentPosition = getAdapterPosition();
                    // getAdapterPosition gives the row's current index in the adapter.
                    KMSEntry entry = mEntryList.get(mCurrentPosition);

                    // Hand the entry list and the selected position to the application object
                    KMSApplication application = (KMSApplication) mActivity.getApplicationContext();
                    // The adapter's own list object is handed over together with the tapped index.
                    // playPlaylist is called only after this data is set.
                    application.setPlaylistData(mEntryList, null, mCurrentPosition, "", "", true);

                    mActivity.playPlaylist();
                }
            });
        }
    }
}
