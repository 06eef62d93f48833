/*
 * Shows publish channels as checkable RecyclerView rows. Each row has the name highlighted by the
 * search query, a moderation icon and a privacy icon chosen from membership. Publish status is
 * stored on each KMSPublishCategory. A checked-change listener, installed once per view holder,
 * writes the new state back to the model and reports it to the listener set through
 * setOnItemCheckedListener. containsId and setChecked look channels up by id so outside code can
 * keep state in sync, and limitSize caps the visible rows.
 */
package com.evvania.ikea.kmsapplication.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmsapplication.views.HighlightedTextView;
import com.evvania.ikea.kmssdk.Models.Publish.KMSPublishCategory;

import java.util.List;

/**
 * This class represent adapter for the channels list of Publish.
 * It shows the channels in a recycler view and reports checkbox changes to a listener.
 */

public class PublishChannelsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the same list that getChannels returns, so status changes made here are shared with
     * the caller.
     */
    private List<KMSPublishCategory> mChannelsList;

    /**
     * Maximum number of rows shown; a negative value, as in the default -1, means no cap.
     */
    private int mLimitSize = -1;
    private final String mSearchQuery;


    private Activity mActivity;

    public interface ItemCheckedListener {
        void onItemCheckedListener(String id, boolean checked);
    }

    /**
     * Stays null until setOnItemCheckedListener is called. Check changes before then still update
     * the model but are not reported.
     */
    private ItemCheckedListener mItemCheckedListener;

    public PublishChannelsListAdapter(Activity activity, List<KMSPublishCategory> channelsList, String searchQuery) {
        this.mChannelsList = channelsList;
        this.mActivity = activity;
        this.mSearchQuery = searchQuery;
    }

    /**
     * Linear scan that returns true at the first channel whose id equals the given one, and false
     * for an empty list.
     */
    public boolean containsId(String id) {
        for (KMSPublishCategory channel : mChannelsList) {
            if (channel.getId().equals(id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only the first matching channel is updated. notifyItemChanged then rebinds that row so the
     * checkbox reflects the new status.
     */
    public void setChecked(String id, boolean publishStatus) {
        for (int i = 0; i < mChannelsList.size(); i++) {
            KMSPublishCategory category = mChannelsList.get(i);
            if (category.getId().equals(id)) {
                category.setPublishStatus(publishStatus);
                notifyItemChanged(i);
                return;
            }
        }

    }

    public List<KMSPublishCategory> getChannels() {
        return mChannelsList;
    }

    public void setOnItemCheckedListener(ItemCheckedListener listener) {
        this.mItemCheckedListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.publish_channel_list_item, null);
        // Explicit params are needed because the view was inflated without a parent; they make
        // each row fill the width and wrap its height.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new PublishChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PublishChannelViewHolder) {
            PublishChannelViewHolder channelViewHolder = (PublishChannelViewHolder) holder;
            KMSPublishCategory channel = mChannelsList.get(position);
            channelViewHolder.channelName.setBoldText(channel.getName(), mSearchQuery);

            // The checked-change listener stays attached while binding. Setting the checkbox here
            // therefore fires it whenever the recycled box held the opposite state.
            if (channel.isPublishStatus()) {
                channelViewHolder.checkbox.setChecked(true);
            } else {
                channelViewHolder.checkbox.setChecked(false);
            }

            if (channel.isModeration()) {
                channelViewHolder.moderationIcon.setVisibility(View.VISIBLE);
            } else {
                channelViewHolder.moderationIcon.setVisibility(View.GONE);
            }
            // Utils maps the channel's membership to a drawable resource id.
            int iconId = Utils.getPrivacyIconResource(channel.getMembership());
            channelViewHolder.privacyIcon.setImageResource(iconId);
        }
    }

    @Override
    public int getItemCount() {
        // The cap is applied over the list size. With 8 channels, limitSize(5) gives 5 rows and
        // limitSize(20) gives 8.
        int count = mChannelsList != null ? mChannelsList.size() : 0;

        if (mLimitSize >= 0) {
            return Math.min(mLimitSize, count);
        } else {
            return count;
        }
    }

    /**
     * No change notification is sent, so the cap applies only when the RecyclerView next reads the
     * item count.
     */
    public void limitSize(int limit) {
        mLimitSize = limit;
    }


    public class PublishChannelViewHolder extends RecyclerView.ViewHolder {

        HighlightedTextView channelName;
        private final ImageView privacyIcon;
        private final CheckBox checkbox;
        private final ImageView moderationIcon;

        public PublishChannelViewHolder(View itemView) {
            super(itemView);
            channelName = itemView.findViewById(R.id.channel_name);
            privacyIcon = itemView.findViewById(R.id.privacy_icon);
            moderationIcon = itemView.findViewById(R.id.moderation_icon);
            checkbox = itemView.findViewById(R.id.checkbox);

            // getButtonDrawable exists only from API 23 (M), so older devices keep the default
            // tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkbox.getButtonDrawable().setColorFilter(Utils.getAppColor(mActivity), PorterDuff.Mode.SRC_ATOP);
            }

            // The listener is installed once per holder. It fires on user taps and on programmatic
            // setChecked calls, and finds its channel through getAdapterPosition at that moment.
            checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int position = getAdapterPosition();
                    KMSPublishCategory publishCategory = mChannelsList.get(position);
                    publishCategory.setPublishStatus(isChecked);
                    if (mItemCheckedListener != null) {
                        mItemCheckedListener.onItemCheckedListener(publishCategory.getId(), isChecked);
                    }
                }
            });
        }
    }
}
