/*
 * Binds a swipeable card list where each non-null entry becomes a result card and a null element
 * becomes a closing card. Result cards reuse a recycled view only if it has the result layout. A
 * card's watch button hands a one-entry playlist to the application object and asks the activity
 * to play it. The closing card's text depends on mHasSkippedItems. Because the adapter keeps that
 * card's TextView, setHasSkippedItems can change the message later without a rebind, and add and
 * removeAll edit the list and notify observers.
 */
package com.evvania.ikea.kmsapplication.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmsapplication.views.MediaIndicatorView;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSConfig;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class InspireMeResultAdapter extends BaseAdapter {

    /**
     * Held by reference, so add and removeAll also change the list the caller passed in. A null
     * element marks the closing card rather than a missing entry.
     */
    private List<KMSEntry> mEntryList;
    /**
     * Set each time the closing card is bound, so setHasSkippedItems can update the text on screen
     * in place.
     */
    private TextView mLastCardMessage;
    private boolean mHasSkippedItems = false;
    private KMSActivity mActivity;

    public InspireMeResultAdapter(List<KMSEntry> entries, KMSActivity activity) {
        this.mEntryList = entries;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        return mEntryList.size();
    }

    @Override
    public Object getItem(int position) {
        return mEntryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move when add or removeAll changes the list.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final KMSEntry entry = mEntryList.get(position);

        View resultView;

        // The closing card is always inflated fresh and never reuses the convert view, so its
        // layout never has to be checked or reset.
        if (entry == null) {                //Last card
            //View:
            resultView = mActivity.getLayoutInflater().inflate(R.layout.inspire_me_last_item, parent, false);
            // Clears the will-not-draw flag so the view's own drawing runs when the invalidate at
            // the end of getView triggers a redraw.
            resultView.setWillNotDraw(false);

            mLastCardMessage =  (TextView) resultView.findViewById(R.id.last_card_message);
            if (mHasSkippedItems) {
                mLastCardMessage.setText(resultView.getContext().getString(R.string.swipe_to_view_your_skipped_media));
            } else {
                mLastCardMessage.setText(resultView.getContext().getString(R.string.you_are_all_caught_up));
            }

        } else {                            //Normal instance
            //View:

            if (view == null || view.findViewById(R.id.entry_thumbnail) == null) {
                // A recycled view is reused only when it contains the thumbnail id, which means it
                // has the result layout. A recycled closing card lacks that id, so a new result
                // layout is inflated instead of binding into the wrong views.
                resultView = mActivity.getLayoutInflater().inflate(R.layout.inspire_me_result_item, parent, false);
            } else {
                // reuse the recycled view
                resultView = view;
            }

            //Thumbnail:
            final ImageView imageView = (ImageView) resultView.findViewById(R.id.entry_thumbnail);
            // Asks the SDK for a 400 by 224 thumbnail URL; Picasso then fits and center-crops it
            // to the ImageView's size.
            String imageUrl = KMS.getThumbnailUrl(entry.getThumbnailUrl(), 400, 224);
            Picasso.with(mActivity).load(imageUrl).fit().centerCrop().into(imageView);

            //Title:
            TextView titleTextView = (TextView) resultView.findViewById(R.id.title_text_view);

            //Author:
            TextView authorTextView = (TextView) resultView.findViewById(R.id.author_text_view);
            KMSConfig config = KMS.getInstance(mActivity).getConfig();
            // A missing config is treated the same as a config that hides publishers, so the
            // author is hidden whenever no config is loaded.
            if (config == null || config.isHidePublisherName()) {
                authorTextView.setVisibility(View.INVISIBLE);
            }

            //Created At:
            TextView createdAtTextView = (TextView) resultView.findViewById(R.id.created_at_text_view);

            //Views:
            TextView viewsTextView = (TextView) resultView.findViewById(R.id.views_text_view);
            View viewsIcon = (View) resultView.findViewById(R.id.views_icon);

            //Set Content:
            titleTextView.setText(entry.getName());
            authorTextView.setText(entry.getDisplayName());
            createdAtTextView.setText(entry.getCreatedAtFormatted());
            // The view count and its icon appear only when a config exists and enables views;
            // otherwise both are removed from the layout with GONE.
            if(config != null && config.showViews()) {
                viewsTextView.setText(String.format(mActivity.getString(R.string.inspire_me_views), entry.getPlays()));
            } else {
                viewsTextView.setVisibility(View.GONE);
                viewsIcon.setVisibility(View.GONE);
            }

            //Duration:
            TextView durationTextView = (TextView) resultView.findViewById(R.id.duration);
            // The entry's duration in seconds is turned into display text by the shared formatter.
            String formattedDuration = Utils.secondsToFormattedTime(entry.getDuration());
            durationTextView.setText(formattedDuration);

            TextView watchItNowButton = (TextView) resultView.findViewById(R.id.watch_it_now_button);
            watchItNowButton.setText(resultView.getContext().getString(R.string.watch_it_now));
            watchItNowButton.setTextColor(Utils.getAppColor(mActivity));

            // On click, the entry is looked up again through getItem with the captured position,
            // wrapped in a one-element list and handed to the application with start index 0, then
            // played. Without a connection, only the snackbar is shown.
            watchItNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActivity.hasConnection()) {
                        KMSApplication app = (KMSApplication) mActivity.getApplicationContext();
                        ArrayList<KMSEntry> entries = new ArrayList<KMSEntry>();
                        entries.add((KMSEntry) getItem(position));
                        app.setPlaylistData(entries, null, 0, "", "", false);
                        mActivity.playPlaylist();
                    } else {
                        mActivity.showNoConnectionSnackbar();
                    }
                }
            });

            View saveForLaterButton = (View) resultView.findViewById(R.id.save_for_later_button);
            saveForLaterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            MediaIndicatorView mediaIndicatorView = (MediaIndicatorView) resultView.findViewById(R.id.media_indicator_view);
            mediaIndicatorView.setEntry(entry);

            TextView skipTextView = (TextView) resultView.findViewById(R.id.inspire_result_skip);
            TextView dismissTextView = (TextView) resultView.findViewById(R.id.inspire_me_dismiss);

            skipTextView.setText(resultView.getContext().getString(R.string.skip));
            dismissTextView.setText(resultView.getContext().getString(R.string.dismiss));
        }
        resultView.invalidate();

        return resultView;
    }

    public void add(KMSEntry entry) {
        mEntryList.add(entry);
        notifyDataSetChanged();
    }

    public void removeAll() {
        mEntryList.clear();
        notifyDataSetChanged();
    }

    /**
     * Does nothing when the flag is unchanged. If no closing card has been bound yet, only the
     * flag is stored, and the next getView of the closing card reads it.
     */
    public void setHasSkippedItems(boolean hasSkippedItems) {
        if (mHasSkippedItems != hasSkippedItems) {
            mHasSkippedItems = hasSkippedItems;
            if (mLastCardMessage != null) {
                if (mHasSkippedItems) {
                    mLastCardMessage.setText(mActivity.getString(R.string.swipe_to_view_your_skipped_media));
                } else {
                    mLastCardMessage.setText(mActivity.getString(R.string.you_are_all_caught_up));
                }
            }
        }
    }
}
