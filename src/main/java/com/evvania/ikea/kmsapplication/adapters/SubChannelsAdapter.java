/*
 * Lists sub-channels as thumbnail-and-title rows. Tapping a thumbnail requires a connection. It
 * stores the tapped channel as the current channel on the application object, then opens
 * ChannelPageActivity with a shared-element transition and waits for a result. The adapter keeps
 * its own copy of the channel list, so the constructor and addEntries never change the caller's
 * list.
 */
package com.evvania.ikea.kmsapplication.adapters;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.CategoryActivity;
import com.evvania.ikea.kmsapplication.activities.ChannelPageActivity;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSChannel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SubChannelsAdapter extends RecyclerView.Adapter<SubChannelsAdapter.SubChannelsViewHolder> {

    /**
     * Created up front so the constructor and addEntries can both simply addAll into it.
     */
    private ArrayList<KMSChannel> mChannelsList = new ArrayList<>();
    private KMSActivity mActivity;

    public class SubChannelsViewHolder extends RecyclerView.ViewHolder {
        public TextView channelTitle;
        public ImageView channelImage;

        public SubChannelsViewHolder(View itemView) {
            super(itemView);

            channelImage = (ImageView) itemView.findViewById(R.id.channel_image);
            channelTitle = (TextView) itemView.findViewById(R.id.channel_title);

            channelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a connection the tap only shows the snackbar; nothing is stored and
                    // no page opens.
                    if (!mActivity.hasConnection()) {
                        mActivity.showNoConnectionSnackbar();
                        return;
                    }
                    // The position is read at click time, so it matches the list after any appends
                    // made by addEntries.
                    int position = getAdapterPosition();
                    // The channel is recorded on the application object before the launch, so it
                    // is already set when ChannelPageActivity starts.
                    KMSChannel channelInfo = mChannelsList.get(position);
                    ((KMSApplication) mActivity.getApplicationContext()).setCurrentChannel(channelInfo);

                    // The tapped image is the shared element, named "hero_transition". The started
                    // activity's layout must use the same transition name for the animation to
                    // connect.
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(mActivity, view, "hero_transition");

                    Intent si = new Intent(mActivity, ChannelPageActivity.class);

                    // The extra is added only when the host is a CategoryActivity; from other
                    // hosts the intent carries no extras.
                    if (mActivity instanceof CategoryActivity) {
                        si.putExtra("isHideChannelDetailsOnLoading", true);
                    }

                    // Request code 1 sends the result back to mActivity's onActivityResult. The
                    // options bundle carries the transition.
                    ActivityCompat.startActivityForResult(mActivity, si, 1, options.toBundle());

                }
            });
        }
    }

    public void addEntries(ArrayList<KMSChannel> entryList) {
        mChannelsList.addAll(entryList);
        notifyDataSetChanged();
    }

    /**
     * The items are copied into the adapter's own list rather than kept as the caller's reference.
     */
    public SubChannelsAdapter(KMSActivity activity, ArrayList<KMSChannel> channelList) {
        mChannelsList.addAll(channelList);
        mActivity = activity;
    }

    @Override
    public SubChannelsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View playlistView = inflater.inflate(R.layout.subchannel_item_layout, parent, false);

        SubChannelsAdapter.SubChannelsViewHolder viewHolder =
                new SubChannelsAdapter.SubChannelsViewHolder(playlistView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SubChannelsViewHolder holder, int position) {
        KMSChannel channel = mChannelsList.get(position);

        // The thumbnail is requested at 200 by 112, half the size of the playlist entry
        // thumbnails.
        String imageUrl = KMS.thumbnailUrl(channel.getThumbnail(), 200, 112);
        Picasso.with(mActivity).load(imageUrl).into(holder.channelImage);

        holder.channelTitle.setText(channel.getName());

    }

    @Override
    public int getItemCount() {
        return mChannelsList.size();
    }

}
