/*
 * RecyclerView adapter for a paged gallery list, with an optional fixed "channels" row at position
 * 0. A single trailing null element marks the loading row and is shown as a progress spinner. When
 * channels are shown, adapter position p maps to list index p-1; otherwise positions map directly.
 * Clicks check connectivity, then open the channels list or a CategoryActivity with the gallery's
 * id and name.
 */
package com.evvania.ikea.kmsapplication.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.CategoryActivity;
import com.evvania.ikea.kmsapplication.activities.ChannelsListActivity;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmssdk.Models.KMSGallery;

import java.util.ArrayList;

/**
 * Category Adapter for the Various galleries in the application
 */
public class CategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is used and changed in place, since the loading null is added and removed
     * here.
     */
    private ArrayList<KMSGallery> mGalleryList;
    private KMSActivity mActivity;
    private boolean mShowChannels;

    /**
     * View types for gallery rows, the loading row, and the channels header.
     */
    private static final int VIEW_ITEM = 1;
    private static final int VIEW_PROG = 2;
    private static final int VIEW_CHANNEL = 3;

    public CategoryListAdapter(KMSActivity activity, ArrayList<KMSGallery> galleryList, boolean updating, boolean showChannels) {
        mGalleryList = galleryList;
        mShowChannels = showChannels;
        mActivity = activity;
        if (updating) {
            // The null marks a following page still loading; getItemViewType maps it to the
            // progress row.
            mGalleryList.add(null);
        }
    }

    /**
     * Must only be called while the list ends with the loading null: the last element is removed
     * without checking, and an empty list would throw an index error.
     */
    public void addEntries(ArrayList<KMSGallery> newCategories, boolean updating) {
        // remove loading item
        mGalleryList.remove(mGalleryList.size() - 1);

        // insert loaded entries
        mGalleryList.addAll(newCategories);

        // Add loading item if updating
        if (updating) {
            mGalleryList.add(null);
        }
        // A full refresh, because the removed placeholder and the appended entries change
        // positions throughout.
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.category_list_item, null);
            v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            vh = new CategoryViewHolder(v);
        } else if (viewType == VIEW_CHANNEL) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.category_channel_list_item, null);
            v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The channels row reuses CategoryViewHolder, since it also shows its label in
            // category_name.
            vh = new CategoryViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent, false);
            v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CategoryViewHolder) {
            if (mShowChannels) {
                // The header row has no gallery; its label comes from a string resource.
                if (position == 0){
                    ((CategoryViewHolder) holder).categoryName.setText(mActivity.getString(R.string.channels));
                } else {
                    // Shifted by one to skip the channels header.
                    KMSGallery gallery = mGalleryList.get(position - 1);
                    ((CategoryViewHolder) holder).categoryName.setText(gallery.getName());
                }
            } else {
                KMSGallery gallery = mGalleryList.get(position);
                ((CategoryViewHolder) holder).categoryName.setText(gallery.getName());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mShowChannels) {
            if (position == 0) {
                return VIEW_CHANNEL;
            }
            // For example, with channels shown and the list [A, B, null], the count is 4: position
            // 0 is the channel row, 1 is A, 2 is B and 3 is progress.
            return mGalleryList.get(position - 1) != null ? VIEW_ITEM : VIEW_PROG;
        } else {
            return mGalleryList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        }
    }

    @Override
    public int getItemCount() {
        if (mShowChannels) {
            // Plus one for the channels header row.
            return mGalleryList != null ? mGalleryList.size() + 1 : 0;
        } else {
            return mGalleryList != null ? mGalleryList.size() : 0;
        }

    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        /**
         * The text view to hold the name of the category
         */
        TextView categoryName;

        public CategoryViewHolder( View itemView) {
            super(itemView);
            categoryName = (TextView) itemView.findViewById(R.id.category_name);
            // The listener is set once per holder and reads the position at click time, so a
            // recycled holder acts on the row it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When offline a snackbar is shown and no screen is opened.
                    if (!mActivity.hasConnection()) {
                        mActivity.showNoConnectionSnackbar();
                        return;
                    }
                    int position = getAdapterPosition();
                    if (mShowChannels) {
                        if (position == 0) {
                            Intent intent = new Intent(mActivity, ChannelsListActivity.class);
                            mActivity.startActivity(intent);
                        } else {
                            KMSGallery gallery = mGalleryList.get(position - 1);
                            Intent intent = new Intent(mActivity, CategoryActivity.class);
                            // CategoryActivity receives the gallery under the keys "category_id"
                            // and "category_name".
                            intent.putExtra("category_id", gallery.getId());
                            intent.putExtra("category_name", gallery.getName());
                            mActivity.startActivity(intent);
                        }
                    } else {
                        KMSGallery gallery = mGalleryList.get(position);
                        Intent intent = new Intent(mActivity, CategoryActivity.class);
                        intent.putExtra("category_id", gallery.getId());
                        intent.putExtra("category_name", gallery.getName());
                        mActivity.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Holder for the loading row; onBindViewHolder leaves it unbound.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }
}
