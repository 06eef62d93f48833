/*
 * Adapts a list of channels to a RecyclerView, where a null element stands for a loading row at
 * the end while more pages are expected. getItemViewType tells the two kinds apart by null, and
 * onCreateViewHolder and onBindViewHolder follow it. addEntries swaps the trailing loading row for
 * a new page and adds a new loading row when more are to come. getItemCount caps the rows at
 * mLimit. A tap puts the channel on the application as the current channel and then starts the
 * channel page.
 */
package com.evvania.ikea.kmsapplication.adapters;

import android.content.Intent;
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
import com.evvania.ikea.kmsapplication.activities.ChannelPageActivity;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSChannel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Channel tiles (image and name) for a grid; shows at most "limit" channels (-1 = all). Tapping a tile opens its
 * channel page.
 */
public class ChannelsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_ITEM = 1;
    private static final int VIEW_PROG = 2;

    /**
     * The caller's list is used directly, not copied, so the loading null added here and every
     * addEntries change show in the caller's list too.
     */
    private ArrayList<KMSChannel> mChannelsList;
    private KMSActivity mActivity;
    /**
     * A cap on the rows shown; any negative value, such as -1, means no cap.
     */
    private int mLimit;

    public ChannelsListAdapter(KMSActivity activity, ArrayList<KMSChannel> channelsList, boolean addLoadingItem, int limit) {
        mActivity = activity;
        mChannelsList = channelsList;
        mLimit = limit;

        if (addLoadingItem) {
            mChannelsList.add(null);
        }
    }

    public int getLimit() {
        return mLimit;
    }

    public void setLimit(int limit) {
        mLimit = limit;
    }

    /**
     * Takes for granted that the last element is the loading row, and removes it whatever it is.
     * Example: 10 channels plus the loading row (size 11); removing it leaves 10 and reports
     * position 10 removed; adding 10 more with a loading row inserts 11 rows from position 10,
     * giving size 21.
     */
    public void addEntries(ArrayList<KMSChannel> channels, boolean addLoadingItem) {
        // remove the loading item
        mChannelsList.remove(mChannelsList.size() - 1);
        notifyItemRemoved(mChannelsList.size());

        int positionStart = mChannelsList.size();
        int itemCount = channels.size();
        mChannelsList.addAll(channels);

        if (addLoadingItem) {
            mChannelsList.add(null);
            itemCount++;
        }

        notifyItemRangeInserted(positionStart, itemCount);
    }

    public boolean isLoadingItem(int position) {
        return getItemViewType(position) == VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_list_item, parent, false);
            return new ChannelViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChannelViewHolder) {
            ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;
            KMSChannel channel = mChannelsList.get(position);

            channelViewHolder.channelTitle.setText(channel.getName());

            // Asks for a 200 by 112 thumbnail of the channel image, which Picasso loads into the
            // tile.
            String imageUrl = KMS.thumbnailUrl(channel.getThumbnail(), 200, 112);
            Picasso.with(mActivity).load(imageUrl).into(channelViewHolder.channelImage);
        } else {
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            progressViewHolder.progressBar.setIndeterminate(true);
            // The spinner is tinted with the app's color.
            progressViewHolder.progressBar.getIndeterminateDrawable().setColorFilter(Utils.getAppColor(mActivity), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mChannelsList.get(position) == null ? VIEW_PROG : VIEW_ITEM;
    }

    @Override
    public int getItemCount() {
        if (mChannelsList == null) {
            return 0;
        }
        // Example: with limit 4 and 11 elements, 4 rows are shown; with limit -1, all 11 are.
        if (mLimit >= 0 && mChannelsList.size() > mLimit) {
            return mLimit;
        }
        return mChannelsList.size();
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        ImageView channelImage;
        TextView channelTitle;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            channelImage = (ImageView) itemView.findViewById(R.id.channel_image);
            channelTitle = (TextView) itemView.findViewById(R.id.channel_title);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a connection, only a snackbar is shown and no page is opened.
                    if (!mActivity.hasConnection()) {
                        mActivity.showNoConnectionSnackbar();
                        return;
                    }
                    // The position is read at tap time, so it is still right after rows have been
                    // inserted or removed since binding.
                    KMSChannel channel = mChannelsList.get(getAdapterPosition());
                    ((KMSApplication) mActivity.getApplicationContext()).setCurrentChannel(channel);

                    Intent intent = new Intent(mActivity, ChannelPageActivity.class);
                    // Started for a result with request code 1, so the result comes back to this
                    // activity.
                    mActivity.startActivityForResult(intent, 1);
                }
            });
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }
}
