/*
 * Builds one playlist row from code: an upper-cased title, a paged gallery of the playlist through
 * MainGalleryImageAdapter with a circle indicator, and a title click that opens a follow-up
 * screen. The click picks one of three destinations from the playlist's type and details flag, or
 * shows a no-connection snackbar when offline.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.ChannelPageActivity;
import com.evvania.ikea.kmsapplication.activities.ChannelPlaylistActivity;
import com.evvania.ikea.kmsapplication.activities.EntryListActivity;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmsapplication.adapters.MainGalleryImageAdapter;
import com.evvania.ikea.kmssdk.Models.KMSPlaylist;

public class MainPlaylistLayout extends LinearLayout {

	private final ViewPager mViewPager;
	private CirclePageIndicator mIndicator;
	private final KMSPlaylist mPlaylist;
	private MainGalleryImageAdapter mAdapter;
	private KMSActivity mActivity;

	/**
	 * There is no XML constructor, so this view can only be created in code. The KMSActivity is
	 * needed for the connection check, the snackbar and starting screens.
	 */
	public MainPlaylistLayout(final KMSActivity _activity, final KMSPlaylist _playlist) {
		super(_activity);
		mActivity = _activity;
		mPlaylist = _playlist;
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.main_playlist_layout, this, true);

		final TextView title = (TextView) MainPlaylistLayout.this.findViewById(R.id.playlist_title);
		// toUpperCase without a locale uses the device's default locale.
		title.setText(_playlist.getName().toUpperCase());

		mViewPager = (ViewPager) MainPlaylistLayout.this.findViewById(R.id.view_pager);

		mIndicator = (CirclePageIndicator) MainPlaylistLayout.this.findViewById(R.id.indicator);

		mAdapter = new MainGalleryImageAdapter(mActivity, _playlist);
		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager);
		title.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// When offline, no intent is built and nothing is started.
				if (mActivity.hasConnection()) {
					Intent myIntent = null;

					// Custom channels open the channel page as a deep link, passing the playlist
					// id as the channel id.
					if (_playlist.getType().equals("custom_channel")) {
						myIntent = new Intent(mActivity, ChannelPageActivity.class);
						myIntent.putExtra("isDeepLink", true);
						myIntent.putExtra("channelId", _playlist.getPlaylistId());

					} else {

						// The two remaining screens expect different extra keys, such as
						// playlist_id versus playlistId. The entry list gets its entries through
						// the application object rather than through the intent.
						if (_playlist.getIsDetailsView()) {
							myIntent = new Intent(mActivity, ChannelPlaylistActivity.class);
							myIntent.putExtra("playlist_id", _playlist.getPlaylistId());
							myIntent.putExtra("playlist_name", _playlist.getName());
							myIntent.putExtra("playlist_share_url", _playlist.getUrl());
						} else {
							myIntent = new Intent(mActivity, EntryListActivity.class);
							myIntent.putExtra("playlistId", MainPlaylistLayout.this.mPlaylist.getPlaylistId());
							myIntent.putExtra("playlistName", MainPlaylistLayout.this.mPlaylist.getName());
							myIntent.putExtra("playlist_url", _playlist.getUrl());

							((KMSApplication)mActivity.getApplicationContext()).setCurrentEntryList(MainPlaylistLayout.this.mPlaylist.getEntries());
						}
					}

					// Started for a result with request code 1, so the hosting activity's
					// onActivityResult receives the outcome.
					mActivity.startActivityForResult(myIntent, 1);
				} else {
					mActivity.showNoConnectionSnackbar();
				}
			}
		});
	}
}
