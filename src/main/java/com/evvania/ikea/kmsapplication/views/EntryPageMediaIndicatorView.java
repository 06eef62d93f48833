/*
 * A small badge that shows an icon and a label for an entry's kind (quiz, audio, image, live
 * stream or external media) and hides itself for any other entry. setEntry is the only way in, and
 * calling it again restyles the badge for another entry.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmssdk.Models.KMSEntry;

public class EntryPageMediaIndicatorView extends RelativeLayout{

    /**
     * Public so that callers can reach the icon and label directly.
     */
    public ImageView mMediaTypeImage;
    public TextView mMediaTypeText;

    public EntryPageMediaIndicatorView(Context context) {
        super(context);
        initView(context);
    }

    public EntryPageMediaIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.entry_page_media_indicator_layout, this, true);

        mMediaTypeImage = (ImageView) findViewById(R.id.media_type_icon);
        mMediaTypeText = (TextView) findViewById(R.id.media_type_text);
    }

    /**
     * The checks run in a fixed order and the first match wins. A quiz entry shows as a quiz
     * whatever its media type, and the media-type tests for audio and image come before the
     * entry-type tests for live and external media.
     */
    public void setEntry(KMSEntry entry) {
        if (entry.isQuizEntry()) {
            mMediaTypeImage.setImageResource(R.drawable.ivq_quiz_icon);
            mMediaTypeText.setText(getContext().getString(R.string.quiz));
            setVisibility(VISIBLE);
        } else if (entry.getMediaType() == KMSEntry.MEDIA_TYPE_AUDIO) { // audio
            mMediaTypeImage.setImageResource(R.drawable.audio_icon);
            mMediaTypeText.setText(getContext().getString(R.string.audio));
            setVisibility(VISIBLE);
        } else if (entry.getMediaType() == KMSEntry.MEDIA_TYPE_IMAGE) { // image
            mMediaTypeText.setText(getContext().getString(R.string.image));
            mMediaTypeImage.setImageResource(R.drawable.image_icon);
            setVisibility(VISIBLE);
        } else if (entry.getType() == KMSEntry.ENTRY_TYPE_LIVE_STREAM) { // live stream
            mMediaTypeText.setText(getContext().getString(R.string.live));
            mMediaTypeImage.setImageResource(R.drawable.live_icon);
            setVisibility(VISIBLE);
        } else if (entry.getType() == KMSEntry.ENTRY_TYPE_EXTERNAL_MEDIA) { // YouTube
            mMediaTypeText.setText(getContext().getString(R.string.youtube));
            mMediaTypeImage.setImageResource(R.drawable.youtube_icon);
            setVisibility(VISIBLE);
        } else {
            // GONE removes the badge from the layout instead of leaving a blank gap.
            setVisibility(GONE);
        }
        // The icon is tinted with one fixed colour on every path, including when the badge is
        // hidden.
        mMediaTypeImage.setColorFilter(Color.parseColor("#666666"), PorterDuff.Mode.SRC_ATOP);

    }

}
