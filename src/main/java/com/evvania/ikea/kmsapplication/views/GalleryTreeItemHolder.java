/*
 * Builds the row view for each node of a gallery tree on the publish screen, where each node holds
 * a gallery paired with an optional publish category. createNodeView fills in the name (either
 * plain or with search matches in bold and a shortened path), the privacy icon, and, when a
 * category exists, the checkbox and moderation icon. For non-leaf nodes it also sets up a caret. A
 * checkbox click flips the category's publish status and the node's selection. It then notifies
 * the listener, calling onSearchItemChange first when a query is set, and then the hosting
 * PublishActivity.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.PublishActivity;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Models.KMSGallery;
import com.evvania.ikea.kmssdk.Models.Publish.KMSPublishCategory;
import com.unnamed.b.atv.model.TreeNode;

public class GalleryTreeItemHolder extends TreeNode.BaseNodeViewHolder<Pair<KMSGallery, KMSPublishCategory>> {
    private CheckBox mPublishCheckbox;
    private onCBToggleListener mListener;
    /**
     * Null means the tree is not in search mode. A non-null value enables the long-press full
     * path, and an empty string still shows the plain name.
     */
    private String mSearchQuery;
    private PublishActivity mContext;

    /**
     * onSearchItemChange fires only when a search query is set, and always just before
     * onItemChange.
     */
    public interface onCBToggleListener {
        void onItemChange();
        void onSearchItemChange();
    }

    public GalleryTreeItemHolder(Context context, String searchQuery, onCBToggleListener listener) {
        super(context);
        // The cast throws ClassCastException unless the holder is created from a PublishActivity.
        mContext = (PublishActivity) context;
        mSearchQuery = searchQuery;
        mListener = listener;
    }

    @Override
    public View createNodeView(final TreeNode node, final Pair<KMSGallery, KMSPublishCategory> pair) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.publish_category_tree_item, null, false);
        final HighlightedTextView textView = (HighlightedTextView) view.findViewById(R.id.publish_category_list_item_text_id);
        final KMSGallery gallery = pair.first;
        final KMSPublishCategory publishCategory = pair.second;

        // A long press replaces the shortened name with the full path from the fourth level
        // onward, bolding every match of the query.
        if (mSearchQuery != null) {
            textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    textView.setBoldText(calcFullName(gallery), mSearchQuery);
                    return true;
                }
            });
        }

        // A null or empty query shows just the gallery name. Otherwise the shortened path is shown
        // with every case-insensitive match in bold, over up to three lines.
        if (TextUtils.isEmpty(mSearchQuery)) {
            textView.setText(gallery.getName());
        } else {
            textView.setBoldText(calcNodeName(gallery), mSearchQuery);
            textView.setMaxLines(3);
        }

        ImageView privacyIcon = (ImageView) view.findViewById(R.id.publish_item_membership_access_image);
        privacyIcon.setImageResource(Utils.getPrivacyIconResource(gallery.getStatus()));

        // Without a publish category, the row shows only the name, privacy icon and caret, and no
        // checkbox setup runs.
        if (publishCategory != null) {
            mPublishCheckbox = (CheckBox) view.findViewById(R.id.publish_category_list_item_checkbox_id);
            mPublishCheckbox.setClickable(true);
            mPublishCheckbox.setEnabled(true);
            mPublishCheckbox.setVisibility(View.VISIBLE);
            // getButtonDrawable exists only from API 23, so older devices keep the default
            // checkbox color.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mPublishCheckbox.getButtonDrawable().setColorFilter(Utils.getAppColor(context), PorterDuff.Mode.SRC_ATOP);
            }
            // The checkbox and the tree node selection both start from the category's stored
            // publish status.
            mPublishCheckbox.setChecked(publishCategory.isPublishStatus());
            node.setSelected(publishCategory.isPublishStatus());
            // A click handler is attached only when the category allows publishing.
            if (publishCategory.canPublishInCategory()) {
                mPublishCheckbox.setVisibility(View.VISIBLE);
                mPublishCheckbox.setEnabled(true);
                mPublishCheckbox.setClickable(true);
                mPublishCheckbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle is computed from the model, not from the checkbox. Model,
                        // node selection and checkbox are then all set to the same new value.
                        boolean newStatus = !publishCategory.isPublishStatus();
                        node.setSelected(newStatus);
                        publishCategory.setPublishStatus(newStatus);
                        mPublishCheckbox.setChecked(newStatus);
                        if (mSearchQuery != null) {
                            mListener.onSearchItemChange();
                        }
                        mListener.onItemChange();
                        mContext.onCategoryChecked();
                    }
                });
            }

            ImageView membershipStatus = (ImageView) view.findViewById(R.id.publish_item_membership_moderation_image);
            if (publishCategory.isModeration()) {
                membershipStatus.setVisibility(View.VISIBLE);
            } else {
                membershipStatus.setVisibility(View.GONE);
            }
        }

        final View countAndCaret = view.findViewById(R.id.publish_category_list_item_count_and_caret);
        // Only nodes with children show the count and caret. The node click listener swaps the
        // arrow image according to whether the node reports itself expanded.
        if (!node.isLeaf()) {
            countAndCaret.setVisibility(View.VISIBLE);
            final ImageView caret = (ImageView) view.findViewById(R.id.publish_category_list_item_caret_id);
            node.setClickListener(new TreeNode.TreeNodeClickListener() {
                @Override
                public void onClick(TreeNode node, Object value) {
                    if (node.isExpanded()) {
                        caret.setImageResource(R.drawable.arrow_close);
                    } else {
                        caret.setImageResource(R.drawable.arrow_open);
                    }
                }
            });
        }

        return view;
    }

    /**
     * Splits the full name on ">" and prefixes the gallery name with the fourth segment. For
     * example, "A>B>C>D>E" with name "E" gives "D / E", and "A>B>C>D>E>F" with name "F" gives "D
     * /...F". Fewer than five segments return the name unchanged.
     */
    private String calcNodeName(KMSGallery gallery) {
        String nodeName = gallery.getName();
        String[] galleryPath = gallery.getFullName().split(">");
        if (galleryPath.length == 5) {
            nodeName = galleryPath[3] + " / " + nodeName;
        }
        if (galleryPath.length > 5) {
            nodeName = galleryPath[3] + " /..." + nodeName;
        }
        return nodeName;
    }

    /**
     * Joins the segments from index 3 onward with " / ". For example, "A>B>C>D>E" gives "D / E",
     * while a path of three or fewer segments gives an empty string.
     */
    private String calcFullName(KMSGallery gallery) {
        StringBuilder fullName = new StringBuilder();
        String[] galleryPath = gallery.getFullName().split(">");
        for (int i = 3; i < galleryPath.length; i++) {
            if (i > 3) {
                fullName.append(" / ");
            }
            fullName.append(galleryPath[i]);
        }
        return fullName.toString();
    }
}
