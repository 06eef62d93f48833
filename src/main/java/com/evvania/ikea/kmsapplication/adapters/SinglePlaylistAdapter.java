/*
 * Binds a list of KMSEntry items to rows that show a thumbnail, author, title, duration, media
 * indicator and watch-history progress. When mDownloadEntry is set, thumbnails come from local
 * files, playback works without a connection and progress is hidden. Otherwise thumbnails load
 * over the network through Picasso. Tapping a thumbnail passes the whole list, source category,
 * tapped position, category id and download flag to the application object, then asks the activity
 * to start playback. The list is shared with the caller, and addEntries appends to it and
 * refreshes.
 */
package com.evvania.ikea.kmsapplication.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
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
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmsapplication.views.MediaIndicatorView;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSCategory;
import com.evvania.ikea.kmssdk.Models.KMSConfig;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.KMSUserEntry;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SinglePlaylistAdapter extends RecyclerView.Adapter<SinglePlaylistAdapter.PlaylistViewHolder> {

    private ArrayList<KMSEntry> mEntryList;
    private KMSActivity mActivity;
    private String mSearchTerm = "";
    private String mCategoryId;
    /**
     * True for offline downloaded entries. It switches image loading to local files, allows taps
     * without a connection and suppresses history progress.
     */
    private final boolean mDownloadEntry;
    private final KMSCategory mFromCategory;


    public class PlaylistViewHolder extends RecyclerView.ViewHolder {
        TextView entryAuthor, entryTitle, entryDuration;
        ImageView entryImage;
        MediaIndicatorView mediaIndicatorView;
        ProgressBar progressBar;



        public PlaylistViewHolder(View itemView) {
            super(itemView);

            entryImage = (ImageView) itemView.findViewById(R.id.entry_image);

            entryAuthor = (TextView) itemView.findViewById(R.id.entry_author);
            // Config is read once per holder. If there is no config or it hides publishers, the
            // author stays INVISIBLE for that holder's whole life, so the title layout keeps its
            // position.
            KMSConfig kmsConfig = KMS.getInstance(mActivity).getConfig();
            if ((kmsConfig == null) || (kmsConfig.isHidePublisherName())) {
                entryAuthor.setVisibility(View.INVISIBLE);
            }
            entryTitle = (TextView) itemView.findViewById(R.id.entry_title);
            entryDuration = (TextView) itemView.findViewById(R.id.entry_duration);
            mediaIndicatorView = (MediaIndicatorView) itemView.findViewById(R.id.media_indicator_view);
            progressBar = (ProgressBar)itemView.findViewById(R.id.historyProgress);

            entryImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only downloaded lists may play offline; any other list shows the snackbar
                    // and ignores the tap.
                    if (!mActivity.hasConnection() && !mDownloadEntry) {
                        mActivity.showNoConnectionSnackbar();
                        return;
                    }
                    // The position is read at click time rather than captured at bind, so it stays
                    // correct after items are inserted or moved. The full list plus this index
                    // goes to the application object, which playPlaylist then relies on.
                    int position = getAdapterPosition();
                    ((KMSApplication)(mActivity.getApplicationContext())).setPlaylistData(mEntryList, mFromCategory, position, mCategoryId, "", mDownloadEntry);
                    mActivity.playPlaylist();
                }
            });
        }
    }

    public SinglePlaylistAdapter(KMSActivity activity, ArrayList<KMSEntry> playlistItems, KMSCategory fromCategory,  String searchTerm, String categoryId, boolean downloadEntry) {
        // Stored by reference, not copied, so addEntries also grows the caller's list.
        mEntryList = playlistItems;
        mActivity = activity;
        mSearchTerm = searchTerm;
        mCategoryId = categoryId;
        mDownloadEntry = downloadEntry;
        mFromCategory = fromCategory;
    }

    public void addEntries(ArrayList<KMSEntry> entryList) {
        mEntryList.addAll(entryList);
        notifyDataSetChanged();
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View playlistView = inflater.inflate(R.layout.single_playlist_entry_layout, parent, false);

        SinglePlaylistAdapter.PlaylistViewHolder viewHolder = new SinglePlaylistAdapter.PlaylistViewHolder(playlistView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        KMSEntry entry = mEntryList.get(position);

        String imageUrl = KMS.thumbnailUrl(entry.getThumbnailUrl(), 400, 224);
        if (mDownloadEntry) {
            // Downloaded thumbnails are expected at filesDir/<entryId>.jpeg. If the file is
            // missing or unreadable, decodeFile returns null and the image is cleared.
            Bitmap image = BitmapFactory.decodeFile(mActivity.getFilesDir() + "/" +entry.getId() + ".jpeg");
            holder.entryImage.setImageBitmap(image);
        } else {
            Picasso.with(mActivity).load(imageUrl).into(holder.entryImage);
        }
        holder.entryAuthor.setText(entry.getDisplayName());
        holder.entryTitle.setText(entry.getName());

        long duration = entry.getDuration();
        // Zero or negative durations hide the label. INVISIBLE keeps its space so rows stay
        // aligned.
        if (duration > 0) {
            holder.entryDuration.setVisibility(View.VISIBLE);
            String durationFormatted = Utils.secondsToFormattedTime(duration);
            holder.entryDuration.setText(durationFormatted);
        } else {
            // The visibility is reset here because a recycled holder may still be showing a
            // previous entry's duration.
            holder.entryDuration.setVisibility(View.INVISIBLE);
        }

        holder.mediaIndicatorView.setEntry(entry);

        KMSUserEntry entryHistory = entry.getHistoryUserEntry();
        if ( (entryHistory != null) &&  (!mDownloadEntry)) {
            holder.progressBar.setVisibility(View.VISIBLE);

            int progress;
            // A completed playback forces 100. Otherwise the percentage is lastTimeReached * 100 /
            // duration, truncated by the int cast. For example, 90 of 360 gives 25.
            if (entryHistory.getExtendedStatus().equalsIgnoreCase("viewHistory.PLAYBACK_COMPLETE")) {
                progress = 100;
            } else {
                progress = (int)((double)entryHistory.getLastTimeReached() * (double)100.0/(double)entry.getDuration());
            }
            holder.progressBar.setProgress(progress);
            // The progress drawable is tinted with the app colour using SRC_ATOP, so only its
            // drawn pixels take the colour.
            holder.progressBar.getProgressDrawable().setColorFilter(Utils.getAppColor(mActivity), PorterDuff.Mode.SRC_ATOP);
        } else {
            // GONE removes the bar's space; it also resets recycled holders that showed progress
            // before.
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mEntryList.size();
    }

    /**
     * Rebinds every row without changing the list, which picks up changes inside entries that are
     * already held.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

}
