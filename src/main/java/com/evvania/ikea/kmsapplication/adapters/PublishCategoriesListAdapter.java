/*
 * Shows publish categories as checkable RecyclerView rows. Each row has the name highlighted
 * against the search query, a moderation icon and a privacy icon chosen from the category's
 * membership. Publish status is stored on the KMSPublishCategory objects themselves. A checkbox
 * click writes the new status there and reports the id and state to the ItemCheckedListener.
 * setChecked lets outside code update a category by id and redraw its row. limitSize caps how many
 * rows are shown without changing the list.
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
import android.widget.ImageView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmsapplication.views.HighlightedTextView;
import com.evvania.ikea.kmssdk.Models.Publish.KMSPublishCategory;
import com.unnamed.b.atv.model.TreeNode;

import java.util.HashMap;
import java.util.List;

/**
 * This class represent adapter for category Publish.
 */
public class PublishCategoriesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the same list that getCategories returns, so status changes made here are seen by
     * the caller that holds it.
     */
    private List<KMSPublishCategory> mCategoriesList;
    /**
     * Maximum number of rows shown; any negative value, including the default -1, means no cap.
     */
    private int mLimitSize = -1;
    private final String mSearchQuery;
    private final HashMap<String, TreeNode> mTreeNodeMap;

    private Activity mActivity;

    /**
     * Receives the category id and its new checked state after each user click on a checkbox.
     */
    public interface ItemCheckedListener {
        void onItemCheckedListener(String id, boolean checked);
    }

    private ItemCheckedListener mItemCheckedListener;

    public PublishCategoriesListAdapter(Activity activity, List<KMSPublishCategory> categories, HashMap<String, TreeNode> nodeMap, String searchQuery, ItemCheckedListener itemCheckedListener) {
        this.mCategoriesList = categories;
        this.mActivity = activity;
        this.mSearchQuery = searchQuery;
        this.mTreeNodeMap = nodeMap;
        this.mItemCheckedListener = itemCheckedListener;
    }

    /**
     * Linear search by id. Only the first match is updated and rebound through notifyItemChanged,
     * and an unknown id changes nothing.
     */
    public void setChecked(String id, boolean publishStatus) {
        for (int i = 0; i < mCategoriesList.size(); i++) {
            KMSPublishCategory category = mCategoriesList.get(i);
            if (category.getId().equals(id)) {
                category.setPublishStatus(publishStatus);
                notifyItemChanged(i);
                return;
            }
        }

    }

    public List<KMSPublishCategory> getCategories() {
        return mCategoriesList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.publish_category_tree_item, null);
        // Explicit params are needed because the view was inflated without a parent; they make
        // each row fill the width and wrap its content height.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new PublishCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PublishCategoryViewHolder) {
            PublishCategoryViewHolder categoryViewHolder = (PublishCategoryViewHolder) holder;
            final KMSPublishCategory category = mCategoriesList.get(position);
            // setBoldText gets both the name and the search query, so the row can show query
            // matches in bold.
            categoryViewHolder.categoryName.setBoldText(category.getName(), mSearchQuery);

            // Each bind resets checked, enabled, clickable and visible, because a recycled holder
            // may still carry another row's state.
            categoryViewHolder.checkbox.setChecked(category.isPublishStatus());
            categoryViewHolder.checkbox.setEnabled(true);
            categoryViewHolder.checkbox.setClickable(true);
            categoryViewHolder.checkbox.setVisibility(View.VISIBLE);
            // A new click listener replaces the previous one on every bind, and it uses the
            // position captured when this bind ran.
            categoryViewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v;
                    KMSPublishCategory publishCategory = mCategoriesList.get(position);
                    // By the time onClick runs the checkbox has already toggled, so isChecked is
                    // the new state; it is copied into the model and then reported to the
                    // listener.
                    boolean checked = checkBox.isChecked();
                    checkBox.setChecked(checked);
                    publishCategory.setPublishStatus(checked);
                    if (mItemCheckedListener != null) {
                        mItemCheckedListener.onItemCheckedListener(publishCategory.getId(), checked);
                    }
                }
            });
            if (category.isModeration()) {
                categoryViewHolder.moderationIcon.setVisibility(View.VISIBLE);
            } else {
                categoryViewHolder.moderationIcon.setVisibility(View.GONE);
            }

            // Utils maps the membership value to a drawable resource id for the privacy icon.
            int iconId = Utils.getPrivacyIconResource(category.getMembership());
            categoryViewHolder.privacyIcon.setImageResource(iconId);
        }
    }

    @Override
    public int getItemCount() {

        // The cap is applied on top of the list size. With 8 categories, limitSize(5) shows 5
        // rows, limitSize(20) shows 8, and limitSize(0) shows none.
        int count = mCategoriesList != null ? mCategoriesList.size() : 0;

        if (mLimitSize >= 0) {
            return Math.min(mLimitSize, count);
        } else {
            return count;
        }
    }

    /**
     * The new cap takes effect only when the RecyclerView next asks for the item count, because
     * this method sends no change notification.
     */
    public void limitSize(int limit) {
        mLimitSize = limit;
    }

    public class PublishCategoryViewHolder extends RecyclerView.ViewHolder {

        HighlightedTextView categoryName;
        private final ImageView privacyIcon;
        private final CheckBox checkbox;
        private final ImageView moderationIcon;

        public PublishCategoryViewHolder(View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.publish_category_list_item_text_id);
            privacyIcon = itemView.findViewById(R.id.publish_item_membership_access_image);
            moderationIcon = itemView.findViewById(R.id.publish_item_membership_moderation_image);
            checkbox = itemView.findViewById(R.id.publish_category_list_item_checkbox_id);

            // CompoundButton.getButtonDrawable exists from API 23 (M), so on older devices the
            // checkbox keeps its default tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkbox.getButtonDrawable().setColorFilter(Utils.getAppColor(mActivity), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
