/*
 * Holds a playlist's state: the entries, the index of the current entry, id, name, a
 * playing-status string, playing and local flags, and the category it came from. Both constructors
 * go through init, and the five-argument one sets the local flag to false. It is Serializable, so
 * every field it holds must be serializable too.
 */
package com.evvania.ikea.kmsapplication.data;

import com.evvania.ikea.kmssdk.Models.KMSCategory;
import com.evvania.ikea.kmssdk.Models.KMSEntry;

import java.io.Serializable;
import java.util.ArrayList;

public class PodcastPlaylistData implements Serializable {

	private ArrayList<KMSEntry> mEntries;
	/**
	 * Index into mEntries of the entry getCurrentEntry returns; it starts at 0.
	 */
	private int mCurrentPosition = 0;

	private String mPlaylistId = null;
	private String mPlaylistName;

	private String mPlaylistPlayingStatus = null;
	private boolean mIsPlaying = false;
	private boolean mIsLocal = false;
	/**
	 * Set only at construction and exposed through a getter alone.
	 */
	private KMSCategory mFromCategory;

	public PodcastPlaylistData(ArrayList<KMSEntry> entries, KMSCategory fromCategory, int currentPosition,
			String playlistId, String playlistName) {
		init(entries, fromCategory,currentPosition, playlistId, playlistName, false);
	}

	public PodcastPlaylistData(ArrayList<KMSEntry> entries, KMSCategory fromCategory, int currentPosition,
			String playlistId,  String playlistName,
			boolean isLocal) {
		init(entries, fromCategory,currentPosition, playlistId, playlistName, isLocal);
	}

	private void init(ArrayList<KMSEntry> entries, KMSCategory fromCategory, int currentPosition,
			String playlistId, String playlistName,
			boolean isLocal) {
		// The caller's list is stored, not copied, so the trailing-null removal below also changes
		// the caller's list.
		this.mEntries = entries;
		this.mCurrentPosition = currentPosition;
		this.mPlaylistId = playlistId;
		this.mPlaylistName = playlistName;
		this.mIsLocal = isLocal;
		this.mFromCategory = fromCategory;

		// Drops one trailing null when the list holds more than one element: [A, B, null] becomes
		// [A, B], while [null] stays as it is. Only the last slot is checked, so an earlier null
		// is kept.
		if(mEntries != null && mEntries.size() > 1) {
			if (mEntries.get(mEntries.size()-1) == null) {
				mEntries.remove(mEntries.size()-1);
			}
		}
	}


	public ArrayList<KMSEntry> getEntries() {
		return mEntries;
	}

	public void setEntries(ArrayList<KMSEntry> mEntries) {
		this.mEntries = mEntries;
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	public void setCurrentPosition(int mCurrentPosition) {
		this.mCurrentPosition = mCurrentPosition;
	}

	public String getPlaylistId() {
		return mPlaylistId;
	}

	public void setPlaylistId(String mPlaylistId) {
		this.mPlaylistId = mPlaylistId;
	}

	public String getPlaylistPlayingStatus() {
		return mPlaylistPlayingStatus;
	}

	public void setPlaylistPlayingStatus(String mPlaylistPlayingStatus) {
		this.mPlaylistPlayingStatus = mPlaylistPlayingStatus;
	}

	public String getPlaylistName() {
		return mPlaylistName;
	}

	public void setPlaylistName(String mPlaylistName) {
		this.mPlaylistName = mPlaylistName;
	}

	public boolean isPlaying() {
		return mIsPlaying;
	}

	public void setIsPlaying(boolean mIsPlaying) {
		this.mIsPlaying = mIsPlaying;
	}

	public KMSEntry getCurrentEntry() {
		// Returns null once the position is at or past the end: with three entries, position 3
		// gives null. It expects mEntries to be set and the position to be non-negative.
		if(mCurrentPosition < mEntries.size()) {
			return mEntries.get(mCurrentPosition);
		} else {
			return null;
		}
	}

	public boolean isLocal() {
		return mIsLocal;
	}

	public void setIsLocal(boolean isLocal) {
		this.mIsLocal = isLocal;
	}

	public KMSCategory getFromCategory() {
		return mFromCategory;
	}
}
