/*
 * Shows a copy of the saved searches. A tap on the text reports the suggestion, and a tap on the
 * icon reports the suggestion and its position, which the caller can pass back to removeItem to
 * drop that row. Removal changes only this adapter's copy.
 */
package com.evvania.ikea.kmsapplication.adapters;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;

import java.util.ArrayList;

/**
 * The saved searches offered as suggestions: a tap on the text searches it again, a tap on the icon forgets it.
 */
public class SearchSuggestionsAdapter extends RecyclerView.Adapter<SearchSuggestionsAdapter.ViewHolder> {

    public interface OnSuggestionClicked {
        void onSuggestionTextClicked(String suggestion);

        void onSuggestionIconClicked(String text, int position);
    }

    private final ArrayList<String> mSuggestions;
    private final int mAppColor;
    private final OnSuggestionClicked mListener;

    public SearchSuggestionsAdapter(ArrayList<String> suggestions, int appColor, OnSuggestionClicked listener) {
        // Copied, so removeItem leaves the caller's list as it is and later changes by the caller
        // do not show here.
        mSuggestions = new ArrayList<>(suggestions);
        mAppColor = appColor;
        mListener = listener;
    }

    /**
     * The position must be in range. notifyItemRemoved animates the removal and moves the later
     * rows up by one.
     */
    public void removeItem(int position) {
        mSuggestions.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_suggestion_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.suggestionText.setText(mSuggestions.get(position));
    }

    @Override
    public int getItemCount() {
        return mSuggestions.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView suggestionText;

        ViewHolder(View itemView) {
            super(itemView);
            suggestionText = itemView.findViewById(R.id.suggestion_text);
            ImageView removeIcon = itemView.findViewById(R.id.suggestion_remove_icon);
            // The remove icon is tinted with the app's color once, when the holder is made.
            removeIcon.setColorFilter(mAppColor, PorterDuff.Mode.SRC_ATOP);
            suggestionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // A row being removed or not yet laid out gives NO_POSITION (-1); the tap is
                    // ignored rather than reading index -1.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mListener.onSuggestionTextClicked(mSuggestions.get(position));
                }
            });
            removeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The current position is passed along so the caller can hand it straight to
                    // removeItem.
                    mListener.onSuggestionIconClicked(mSuggestions.get(position), position);
                }
            });
        }
    }
}
