/*
 * Binds podcast entries into RecyclerView rows showing title, publisher name, an optional duration
 * and a thumbnail loaded with Picasso. Each view holder hides the publisher name when the SDK
 * config is missing or asks to hide it. Tapping a row broadcasts a "MediaDoSkipTo" intent that
 * carries the entry's index in the whole playlist. This adapter's list begins at mOffset in that
 * playlist, so the row position plus the offset gives the playlist index.
 */
package com.evvania.ikea.kmsapplication.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmsapplication.views.MediaIndicatorView;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSConfig;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PodcastEntryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<KMSEntry> mEntryList;
    /**
     * Playlist index of this list's first entry, added to the row position on a tap: with offset
     * 10, tapping row 2 sends playlistIndex 12.
     */
    private final int mOffset;
    private KMSActivity mActivity;

    private int mCurrentPosition;

    public PodcastEntryListAdapter(KMSActivity activity, List<KMSEntry> entryList, int offset) {
        this.mEntryList = entryList;
        this.mActivity = activity;
        this.mOffset = offset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so layout params on the XML root are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.podcast_entry_list_item, null);

        return new EntryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        KMSEntry entry = mEntryList.get(position);

        // A null entry is skipped, so none of the row's views are rebound for it.
        if (entry != null && viewHolder instanceof EntryViewHolder) {
            EntryViewHolder viewHolderEntry = (EntryViewHolder) viewHolder;

            viewHolderEntry.titleView.setText(entry.getName());
            viewHolderEntry.authorView.setText(entry.getDisplayName());

            // Duration is shown only when positive. Zero or negative hides it with GONE so it
            // takes no space. The VISIBLE branch restores it on a recycled row that was hidden
            // before.
            if (entry.getDuration() > 0) {
                viewHolderEntry.durationView.setVisibility(View.VISIBLE);
                viewHolderEntry.durationView.setText(Utils.secondsToFormattedTime(entry.getDuration()));
            } else {
                viewHolderEntry.durationView.setVisibility(View.GONE);
            }

            String url = entry.getThumbnailUrl();
            // The entry's raw thumbnail URL is passed through KMS.getThumbnailUrl with 400 and 224
            // to get the URL that is loaded.
            url = KMS.getThumbnailUrl(url, 400, 224);

            // Picasso loads the image asynchronously into the row's image view, using the activity
            // as its context.
            Picasso.with(mActivity).load(url).into(viewHolderEntry.imageView);

            viewHolderEntry.mediaIndicatorView.setEntry(entry);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, and any exception thrown by size() also yields zero.
        int count = 0;
        try {
            count = mEntryList != null ? mEntryList.size() : 0;
        } catch (Exception exception) {
            count = 0;
        }
        return count;
    }

    public class EntryViewHolder extends RecyclerView.ViewHolder {

        View entryLayout;
        ImageView imageView;
        TextView durationView;
        TextView authorView;
        TextView titleView;
        MediaIndicatorView mediaIndicatorView;

        public EntryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.entry_title);

            authorView = itemView.findViewById(R.id.entry_author);

            // The config is read each time a holder is created. A null config hides the publisher
            // name just as the hide flag does, and INVISIBLE keeps the name's space in the layout.
            KMSConfig config = KMS.getInstance(mActivity).getConfig();
            if (config == null || config.isHidePublisherName())
                authorView.setVisibility(View.INVISIBLE);

            durationView = itemView.findViewById(R.id.entry_duration);

            imageView = itemView.findViewById(R.id.entry_image);

            entryLayout = itemView.findViewById(R.id.entry_layout);
            // The listener is set once per holder. It reads getAdapterPosition at click time, so a
            // recycled holder reports the row it currently shows.
            entryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index in the whole playlist, this list starts at mOffset
                    int position = getAdapterPosition() + mOffset;
                    // The intent carries only the action and the playlist index; it reaches
                    // whatever receivers are registered for "MediaDoSkipTo".
                    Intent intent = new Intent();
                    intent.setAction("MediaDoSkipTo");
                    intent.putExtra("playlistIndex", position);
                    mActivity.sendBroadcast(intent);
                }
            });

            mediaIndicatorView = itemView.findViewById(R.id.media_indicator_view);


        }
    }

}
