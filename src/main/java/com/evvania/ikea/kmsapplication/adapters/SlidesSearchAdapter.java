/*
 * Shows one image per slide cuepoint in a RecyclerView. Each row loads the cuepoint's download URL
 * into its ImageView through Picasso, and rows have no click handling. The list is held by
 * reference, so the caller owns its contents.
 */
package com.evvania.ikea.kmsapplication.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmssdk.Models.KMSEntryRelated_Cuepoint;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SlidesSearchAdapter extends RecyclerView.Adapter<SlidesSearchAdapter.SlideViewHolder> {

    private ArrayList<KMSEntryRelated_Cuepoint> mSlidesList;
    private KMSActivity mActivity;


    public class SlideViewHolder extends RecyclerView.ViewHolder {
        public ImageView slideImage;

        public SlideViewHolder(View itemView) {
            super(itemView);

            slideImage = (ImageView) itemView.findViewById(R.id.slide_image);

        }
    }

    /**
     * No copy is made. Any later change to the list by the caller is seen only after the caller
     * notifies the adapter.
     */
    public SlidesSearchAdapter(KMSActivity activity, ArrayList<KMSEntryRelated_Cuepoint> channelList) {
        mSlidesList = channelList;
        mActivity = activity;

    }

    @Override
    public SlideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View playlistView = inflater.inflate(R.layout.slides_item_layout, parent, false);

        SlidesSearchAdapter.SlideViewHolder viewHolder = new SlidesSearchAdapter.SlideViewHolder(playlistView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SlideViewHolder holder, int position) {
        KMSEntryRelated_Cuepoint slideInfo = mSlidesList.get(position);

        String imageUrl = slideInfo.getDownloadUrl();
        // Picasso cancels any earlier request for the same ImageView, so a recycled holder does
        // not end up showing a late image from its previous slide.
        Picasso.with(mActivity).load(imageUrl).into(holder.slideImage);

    }

    @Override
    public int getItemCount() {
        return mSlidesList.size();
    }

}
