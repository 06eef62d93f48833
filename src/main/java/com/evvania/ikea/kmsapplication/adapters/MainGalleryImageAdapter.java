/*
 * Supplies ViewPager pages, one per entry of a single playlist, each showing the thumbnail,
 * author, title and duration. instantiateItem inflates and fills a page, adds it to the container,
 * and returns the view itself as the page key. isViewFromObject and destroyItem rely on that key.
 * Tapping a page's image hands the whole entry list to the application, starting at that page, and
 * asks the activity to play.
 */
package com.evvania.ikea.kmsapplication.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSConfig;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.KMSPlaylist;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MainGalleryImageAdapter extends PagerAdapter {

    private KMSActivity mActivity;
    /**
     * Both the page count and each page's data are read from this playlist's entries, so they must
     * describe the same list.
     */
    private final KMSPlaylist mPlaylist;

    public MainGalleryImageAdapter(KMSActivity activity, KMSPlaylist playlist) {
        mActivity = activity;
        this.mPlaylist = playlist;
    }

    @Override
    public int getCount() {
        return mPlaylist.getEntries().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so layout parameters declared on the XML root are not applied;
        // the container supplies its own when the view is added.
        View entryItemView = inflater.inflate(R.layout.main_playlist_entry_layout, null);

        final ImageView imageView = (ImageView) entryItemView.findViewById(R.id.entry_image);
        TextView entryAuthor = (TextView) entryItemView.findViewById(R.id.entry_author);
        KMSConfig config = KMS.getInstance(mActivity).getConfig();
        if (config == null || config.isHidePublisherName()) {
            entryAuthor.setVisibility(View.INVISIBLE);
        }
        TextView entryTitle = (TextView) entryItemView.findViewById(R.id.entry_title);
        TextView entryDuration = (TextView) entryItemView.findViewById(R.id.entry_duration);

        KMSEntry entry = (KMSEntry) mPlaylist.getEntries().getObjects().get(position);

        String imageUrl = KMS.thumbnailUrl(entry.getThumbnailUrl(), 400, 224);
        Picasso.with(mActivity).load(imageUrl).into(imageView);

        entryAuthor.setText(entry.getDisplayName());

        entryTitle.setText(entry.getName());

        // A duration of zero or less hides the label with INVISIBLE, so the space stays reserved
        // and the layout does not shift.
        if (entry.getDuration() > 0) {
            entryDuration.setVisibility(View.VISIBLE);

            String duration = Utils.secondsToFormattedTime(entry.getDuration());
            entryDuration.setText(duration);
        } else {
            entryDuration.setVisibility(View.INVISIBLE);
        }

        // Index 0 puts the new page first among the container's children; pages are found through
        // the key object, not by child order.
        container.addView(entryItemView, 0);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity.hasConnection()) {
                    KMSApplication app = (KMSApplication) mActivity.getApplicationContext();
                    // The full entry list goes to the application with the tapped position as the
                    // start index, so playback begins at that page and can continue through the
                    // playlist. The raw cast requires getObjects to return an ArrayList.
                    app.setPlaylistData((ArrayList)mPlaylist.getEntries().getObjects(), null, position, "", "", false);
                    mActivity.playPlaylist();
                } else {
                    mActivity.showNoConnectionSnackbar();
                }
            }
        });

        return entryItemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the inflated layout's root to be a ViewGroup.
        container.removeView((ViewGroup) object);
    }
}
