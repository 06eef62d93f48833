/*
 * Shows an entry's comments and replies as one flat list, built by buildRows into two lists that
 * share their indexes: the row objects and the row types. Every position-based method reads these
 * lists, not the comments list itself, so a change to the comments shows only after refresh
 * rebuilds them. Comments and replies use the same item layout; a reply row differs only in its
 * left padding and in having no reply button. Reply and delete taps hand the tapped row's comment
 * to the listener.
 */
package com.evvania.ikea.kmsapplication.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Models.KMSComment;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of an entry, each followed by its replies (indented); a comment can be replied to, and deleted when
 * the user is allowed to
 */
public class CommentsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_COMMENT = 1;
    private static final int VIEW_REPLY = 2;

    private final Context mContext;
    private final List<KMSComment> mComments;
    private final int mAppColor;
    /**
     * Whether comments may be replied to; fixed for the adapter's life.
     */
    private final boolean mCanReply;
    private final CommentsListListener mListener;

    // the comments and their replies, in the order shown
    private final List<KMSComment> mRows = new ArrayList<>();
    /**
     * Always the same length as mRows, since buildRows adds to both in step; the entry at each
     * index is that row's view type.
     */
    private final List<Integer> mRowTypes = new ArrayList<>();

    /**
     * Listener for the actions of a comment row
     */
    public interface CommentsListListener {
        void onReplyClick(KMSComment comment);

        void onDeleteClick(KMSComment comment);
    }

    public CommentsListAdapter(Context context, List<KMSComment> comments, int appColor, boolean canReply, CommentsListListener listener) {
        mContext = context;
        mComments = comments;
        mAppColor = appColor;
        mCanReply = canReply;
        mListener = listener;
        buildRows();
    }

    /**
     * The comments list was changed (a comment or reply added or deleted, a page loaded)
     */
    public void refresh() {
        buildRows();
        notifyDataSetChanged();
    }

    /**
     * Example: comment A with replies a1 and a2, then comment B with none, gives rows A, a1, a2, B
     * and types comment, reply, reply, comment. Only one level is walked: replies of replies are
     * not added.
     */
    private void buildRows() {
        mRows.clear();
        mRowTypes.clear();
        for (KMSComment comment : mComments) {
            mRows.add(comment);
            mRowTypes.add(VIEW_COMMENT);
            // getReplies is iterated directly, so each comment must give a list, which is empty
            // when it has no replies.
            for (KMSComment reply : comment.getReplies()) {
                mRows.add(reply);
                mRowTypes.add(VIEW_REPLY);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mRowTypes.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_list_item, parent, false);
        if (viewType == VIEW_REPLY) {
            //Replies are indented under their comment
            view.setPadding(Utils.dpToPx(48), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        }
        // The reply flag is fixed when the holder is made; this is sound because view types keep
        // holders apart, so a reply holder is only ever bound to reply rows.
        return new CommentViewHolder(view, viewType == VIEW_REPLY);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommentViewHolder commentHolder = (CommentViewHolder) holder;
        KMSComment comment = mRows.get(position);

        commentHolder.author.setText(comment.getDisplayName());
        commentHolder.date.setText(comment.getCreatedAtFormatted());
        commentHolder.text.setText(comment.getText());
        // Whether delete shows is decided per comment at bind time, unlike the reply button, which
        // is decided per holder.
        commentHolder.delete.setVisibility(comment.isAllowedToDelete() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView author;
        TextView date;
        TextView text;
        TextView reply;
        TextView delete;

        public CommentViewHolder(View view, boolean isReply) {
            super(view);
            author = (TextView) view.findViewById(R.id.comment_author_text);
            date = (TextView) view.findViewById(R.id.comment_date_text);
            text = (TextView) view.findViewById(R.id.comment_text);
            reply = (TextView) view.findViewById(R.id.comment_reply_button);
            delete = (TextView) view.findViewById(R.id.comment_delete_button);

            // Labels and colors are set once per holder, not on each bind.
            reply.setText(mContext.getString(R.string.reply));
            reply.setTextColor(mAppColor);
            delete.setText(mContext.getString(R.string.delete));
            delete.setTextColor(mAppColor);

            //Replies are made to a comment, not to a reply, and only by a user who may post
            reply.setVisibility(mCanReply && !isReply ? View.VISIBLE : View.GONE);

            reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is looked up at tap time, so the listener gets the comment or reply
                    // now at that position.
                    mListener.onReplyClick(mRows.get(getAdapterPosition()));
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onDeleteClick(mRows.get(getAdapterPosition()));
                }
            });
        }
    }
}
