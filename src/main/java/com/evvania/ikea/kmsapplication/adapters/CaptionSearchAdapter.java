/*
 * RecyclerView adapter that lists caption lines, each with the search term highlighted in the app
 * color. Tapping a row seeks the activity's media view to that caption's start time.
 */
package com.evvania.ikea.kmsapplication.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmsapplication.views.HighlightedTextView;
import com.evvania.ikea.kmsapplication.views.KMSMediaView;
import com.evvania.ikea.kmssdk.Models.KMSEntryRelated_Caption;

import java.util.ArrayList;

public class CaptionSearchAdapter extends RecyclerView.Adapter<CaptionSearchAdapter.CaptionViewHolder> {

    /**
     * the context for the application
     */
    private KMSActivity mActivity;
    /**
     * the captions that are loaded to the view holder
     */
    private ArrayList<KMSEntryRelated_Caption> mCaptionList;

    /**
     * The search term to highlight
     */
    private final String mSearchTerm;

    public CaptionSearchAdapter(KMSActivity activity, ArrayList<KMSEntryRelated_Caption> captionList, String term) {
        mCaptionList = captionList;
        mActivity = activity;
        mSearchTerm = term;
    }

    @Override
    public CaptionSearchAdapter.CaptionViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View itemView = LayoutInflater.
                from(parent.getContext())
                .inflate(R.layout.caption_text_layout, parent, false);
        return new CaptionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CaptionViewHolder holder, final int i) {
        // The adapter reads the caller's list by index and does not copy it, so the list must not
        // change without a notify call.
        final KMSEntryRelated_Caption caption = mCaptionList.get(i);
        holder.captionText.setText(caption.getContent(), mSearchTerm, Utils.getAppColor(mActivity));
        // The caption start time's getTime() value is narrowed to int for seekTo; the listener is
        // reattached on every bind, so a recycled row always seeks for its current caption.
        holder.itemView.setOnClickListener(v -> KMSMediaView.get(mActivity).seekTo((int) caption.getStartTime().getTime()));
    }

    @Override
    public int getItemCount() {
        return mCaptionList.size();
    }


    public class CaptionViewHolder extends RecyclerView.ViewHolder {

        /**
         * the view that holds the text of the caption
         */
        public HighlightedTextView captionText;

        public CaptionViewHolder(View view) {
            super(view);
            captionText = (HighlightedTextView) view.findViewById(R.id.caption_text);
        }

    }
}
