/*
 * Tracks media entries in two parts: an in-memory list of entry ids that are currently
 * downloading, and a map of downloaded entries keyed by id. The map is loaded lazily from a file
 * and written back after each change. All state is static and shared through the singleton from
 * getInstance. Every public method that reads the map calls validateDownloadMap first. The file
 * name is built from the KMS server URL and the user id and cached until reset clears everything.
 */
package com.evvania.ikea.kmsapplication.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSEntry;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

public class DownloadListHolder {

	private static DownloadListHolder mHolder = new DownloadListHolder();
	
	private static ArrayList<String> mCurrentlyDownloadingList = new ArrayList<String>();
	private static String mDownloadMapKey;

	private static LinkedHashMap<String, KMSEntry> mDownloadedMap = null;

	public static DownloadListHolder getInstance(){
		return mHolder;
	}

	public boolean isDownloading(String entryId) {
		return mCurrentlyDownloadingList.contains(entryId);
	}

	public ArrayList<String> getDownloadingList() {
		// Returns the live list, not a copy, and after reset it is no longer the list in use.
		return mCurrentlyDownloadingList;
	}


	public boolean isDownloaded(Context context, KMSEntry entry) {
		validateDownloadMap(context);
		return mDownloadedMap.containsKey(entry.getId());
	}

	public void addToDownloadingList(String entryId) {
		if(!mCurrentlyDownloadingList.contains(entryId)) {
			mCurrentlyDownloadingList.add(entryId);
		}
	}

	public void removeFromDownloadingList(String entryId) {
		if(mCurrentlyDownloadingList.contains(entryId)) {
			mCurrentlyDownloadingList.remove(entryId);
		}
	}


	public void addToDownloadedList(Context context, KMSEntry entry) {
		validateDownloadMap(context);
		
		// Rebuilds the map so the new entry comes first in iteration order: with {A, B} stored,
		// adding C gives {C, A, B}. The map is saved even when the entry was already present.
		if(!mDownloadedMap.containsKey(entry.getId())) {
			LinkedHashMap<String, KMSEntry> tempMap = (LinkedHashMap<String, KMSEntry>) mDownloadedMap.clone();
			mDownloadedMap.clear();
			mDownloadedMap.put(entry.getId(), entry);
			mDownloadedMap.putAll(tempMap);
		}
		saveDownloadedList(context);
	}

	private void validateDownloadMap(Context context) {
		if(mDownloadedMap == null) {
			Serializable object = Utils.getObjectFromFile(getDownloadMapKey(context), context);
			// Anything else read from the file, or nothing at all, leaves the map null so that an
			// empty map is used instead.
			if(object instanceof HashMap) {
				mDownloadedMap = (LinkedHashMap<String, KMSEntry>) object;
			}
			if(mDownloadedMap == null) {
				mDownloadedMap = new LinkedHashMap<String, KMSEntry>();
			}
		}
	}

	public void deleteDownloadedEntry(Context context, KMSEntry entry) {
		validateDownloadMap(context);

		if(mDownloadedMap.containsKey(entry.getId())){
			mDownloadedMap.remove(entry.getId());
		}
		// Non-image entries also lose their .mp4 file, and the .jpeg file is removed for every
		// entry; the broadcast afterwards lets listeners refresh their download lists.
		if (entry.getMediaType()!= KMSEntry.MEDIA_TYPE_IMAGE) {
			File mediaFile = new File(context.getFilesDir(), entry.getId() + ".mp4");
			mediaFile.delete();
		}
		File mediaFile2 = new File(context.getFilesDir(), entry.getId() + ".jpeg");
		mediaFile2.delete();
		saveDownloadedList(context);

		Intent intent = new Intent();
		intent.setAction("broadcast_download_list_changed");
		context.sendBroadcast(intent);
	}

	private void saveDownloadedList(Context context) {
		if(mDownloadedMap != null) {
			Utils.saveObjectToFile(getDownloadMapKey(context), mDownloadedMap, context);
		}
	}

	public ArrayList<KMSEntry> getDownloadList(Context context) {
		validateDownloadMap(context);
		return mDownloadedMap != null ? new ArrayList<KMSEntry>(mDownloadedMap.values()) : null;
	}


	private String getDownloadMapKey(Context context) {
		if(TextUtils.isEmpty(mDownloadMapKey)) {

			String key = KMS.getInstance(context).getKmsOriginalUrl();

			if(TextUtils.isEmpty(key)) {
				key = Utils.getLastKmsOriginalUrl(context);
			}

			// With no URL available the empty key is returned but not cached, so the next call
			// tries again.
			if(TextUtils.isEmpty(key)) {
				return "";
			}
			
			String acessId = KMS.getInstance(context).getUserAccess() != null ? KMS.getInstance(context).getUserAccess().getUserId() : Utils.getLastUserId(context);

			mDownloadMapKey = Pattern.compile("[^a-z A-Z]").matcher(key).replaceAll("") + "_" + acessId;
		}
		return mDownloadMapKey;
	}

	/**
	 * Clears the key and the map, so the next access reloads them for whichever server and user
	 * are current.
	 */
	public static void reset() {
		mCurrentlyDownloadingList = new ArrayList<String>();
		mDownloadMapKey = null;
		mDownloadedMap = null;
	}
}
