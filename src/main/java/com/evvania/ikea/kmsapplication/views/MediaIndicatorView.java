/*
 * An overlay that shows either a media-type icon or a live badge for a KMSEntry. Both constructors
 * inflate the same layout. setEntry resets the overlay, then applies the first rule that matches:
 * quiz, audio, image, live stream, external media, or else hide everything.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmssdk.Models.KMSEntry;

public class MediaIndicatorView extends RelativeLayout{

	public ImageView mMediaTypeImage;
	public View mLiveContainer;
	public TextView mLiveIndicator;
	
	public MediaIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MediaIndicatorView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Inflates into this view, keeps the three child views, and fills the live label from a string
	 * resource.
	 */
	private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.media_indicator_layout, this, true);
        mMediaTypeImage = findViewById(R.id.media_type_icon);
        mLiveContainer = (View)findViewById(R.id.live_container);
        mLiveIndicator = findViewById(R.id.indicator_live_indicator);
        mLiveIndicator.setText(getContext().getString(R.string.live));
    }

    public void setEntry(KMSEntry entry){
		// Resets both views first, so a second call does not keep the badge or hidden icon from an
		// earlier entry.
		mMediaTypeImage.setVisibility(VISIBLE);
        mLiveContainer.setVisibility(GONE);
		// Quiz is checked first, so a quiz entry shows the quiz icon whatever its media type.
		if(entry.isQuizEntry()){
			mMediaTypeImage.setImageResource(R.drawable.ivq_quiz_quiz_list_icon);
		} else if (entry.getMediaType() == KMSEntry.MEDIA_TYPE_AUDIO) {
			mMediaTypeImage.setImageResource(R.drawable.audio_full_icon);
		}else if (entry.getMediaType() == KMSEntry.MEDIA_TYPE_IMAGE) {
			mMediaTypeImage.setImageResource(R.drawable.image_full_icon);
		} else if (entry.getType() == KMSEntry.ENTRY_TYPE_LIVE_STREAM) {
			mMediaTypeImage.setVisibility(GONE);
			mLiveContainer.setVisibility(VISIBLE);
		} else if (entry.getType() == KMSEntry.ENTRY_TYPE_EXTERNAL_MEDIA) {
			mMediaTypeImage.setImageResource(R.drawable.youtube_full_icon);
		} else {
			mMediaTypeImage.setVisibility(GONE);
		}
	}
}
