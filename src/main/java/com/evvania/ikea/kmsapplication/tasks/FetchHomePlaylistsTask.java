/*
 * Fills each item of a home playlist list with its entries. It starts one asynchronous request per
 * item: a channel fetch for "custom_channel", a playlist fetch for "custom_playlist", and
 * otherwise a playlist fetch using the type string as the id. The background thread then blocks on
 * a CountDownLatch sized to the list until every request has counted down, on success or failure.
 * Results are matched back to items by id through addEntriesToList. The listener receives the same
 * list, mutated in place.
 */
package com.evvania.ikea.kmsapplication.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.evvania.ikea.kmssdk.Controllers.KMSChannelsController;
import com.evvania.ikea.kmssdk.Controllers.KMSPlaylistsController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSChannel;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.KMSPlaylist;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSEntriesList;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSPlaylistList;

import java.util.concurrent.CountDownLatch;

public class FetchHomePlaylistsTask extends AsyncTask<String, Integer, Boolean>{

	public interface OnFetchHomePlaylistsListener
	{
		public void onFetchHomePlaylistsListenerCompleted(KMSPlaylistList data);
		public void onFetchHomePlaylistsListenerFailed();
		public void onFetchHomePlaylistsListenerProgress(int progress);
	}
	
	private static final String TAG = "FetchHomePlaylistsTask";
	private final Context mContext;
	private final OnFetchHomePlaylistsListener mListener;
	private final KMSPlaylistList mList;
	private final int mLimitFirstListTo;
	private final CountDownLatch mDoneSignal;
	
	private long mStartTime;
	
	/**
	 * Scans the whole list, so every item whose id matches gets the entries and channel. A result
	 * that matches no item is dropped.
	 */
	private void addEntriesToList(String callId, KMSChannel channel, KMSEntriesList entriesList){
		
		for (int j = 0; j < mList.getObjects().size(); j++) {
			
			KMSPlaylist item = (KMSPlaylist) mList.getObjects().get(j);
			
			if(callId.equals(item.getPlaylistId())){
				// For plain playlists the channel argument is null.
				item.setFromChannel(channel);
				item.setEntries(entriesList);
			}
		}
	}
	
    public FetchHomePlaylistsTask(Context context, KMSPlaylistList list, int limitFirstListTo, OnFetchHomePlaylistsListener listener)    	    
	{
		this.mContext = context;
		this.mListener = listener;
		this.mLimitFirstListTo =  limitFirstListTo;
		this.mList = list;
		// The latch needs one count per item at construction time. An empty list gives a count of
		// zero, so await returns at once with success.
		mDoneSignal = new CountDownLatch(list.getObjects().size());
	}

	@Override
	protected Boolean doInBackground(String... params) {
		
		Boolean done = false;
		KMSPlaylistsController playlistController = KMS.getInstance(mContext).getPlaylistsController();
		KMSChannelsController channelsController = KMS.getInstance(mContext).getChannelsController();
		
		try {
		for (int i = 0; i < mList.getObjects().size(); i++) {
			
			KMSFilter filter = new KMSFilter();
			int adjustedLimit = -1;
			
			// Only the first item is limited. For example, a limit of 10 sets a page size of 10 on
			// item 0, and the other items use a default filter.
			if(mLimitFirstListTo > 0 && i == 0){
				adjustedLimit = mLimitFirstListTo;
				filter.setPageSize(adjustedLimit);
			}
			
			final KMSPlaylist playlist = (KMSPlaylist) mList.getObjects().get(i);
			// Captured per item so its callbacks can log their own elapsed time.
			final long startTime = System.currentTimeMillis();
			
			if(playlist.getType().equals("custom_channel")){
				
				Log.d("homePlaylistLoading", "start get channel: "+playlist.getPlaylistId()+" at time: "+ String.valueOf(System.currentTimeMillis()));
				channelsController.getChannel(playlist.getPlaylistId(), filter, new KMSChannelsController.OnGetChannelsListener() {
					@Override
					public void onGetChannelCompleted(KMSChannel data) {
						Log.d("homePlaylistLoading", "finished get channel: "+data.getId()+" at time: "+ String.valueOf(System.currentTimeMillis()) + " elapsed time: " + String.valueOf(System.currentTimeMillis() - startTime));
						// The channel's own id is the match key, and the channel object is
						// attached to the item.
						addEntriesToList(data.getId(), data, data.getEntries());
						// Both success and failure count down, so one failed item cannot stall the
						// await.
						mDoneSignal.countDown();
					}
					@Override
					public void onGetChannelFailed() {
						Log.d("homePlaylistLoading", "failed get channel: "+playlist.getPlaylistId()+" at time: "+ String.valueOf(System.currentTimeMillis()) + " elapsed time: " + String.valueOf(System.currentTimeMillis() - startTime));
						mDoneSignal.countDown();
						
					}
				});
			}
			else if(playlist.getType().equals("custom_playlist")){
				
				Log.d("homePlaylistLoading", "start get playlist: "+playlist.getPlaylistId()+" at time: "+ String.valueOf(System.currentTimeMillis()));
				playlistController.getPlaylist(playlist.getPlaylistId(), filter, new KMSPlaylistsController.OnGetPlaylistListener() {
					
					@Override
					public void onGetPlaylistCompleted(KMSPlaylist data) {
						Log.d("homePlaylistLoading", "finished get playlist: "+data.getPlaylistId()+" at time: "+ String.valueOf(System.currentTimeMillis()) + " elapsed time: " + String.valueOf(System.currentTimeMillis() - startTime));
						addEntriesToList(data.getPlaylistId(), null, data.getEntries());
						mDoneSignal.countDown();
					}
					
					@Override
					public void onGetPlaylistFailed() {
						Log.d("homePlaylistLoading", "failed get playlist: "+playlist.getPlaylistId()+" at time: "+ String.valueOf(System.currentTimeMillis()) + " elapsed time: " + String.valueOf(System.currentTimeMillis() - startTime));
						mDoneSignal.countDown();
					}
				});
			}
			else{
			
				Log.d("homePlaylistLoading", "start get playlist: "+playlist.getPlaylistId()+" at time: "+ String.valueOf(System.currentTimeMillis()));
				// The id is overwritten with the type, so the later match in addEntriesToList
				// compares against the type string.
				playlist.setPlaylistId(playlist.getType());
				playlistController.getPlaylist(playlist.getPlaylistId(), filter, new KMSPlaylistsController.OnGetPlaylistListener() {
					
					@Override
					public void onGetPlaylistCompleted(KMSPlaylist data) {
						Log.d("homePlaylistLoading", "finished get playlist: "+data.getPlaylistId()+" at time: "+ String.valueOf(System.currentTimeMillis()) + " elapsed time: " + String.valueOf(System.currentTimeMillis() - startTime));
						addEntriesToList(data.getPlaylistId(), null, data.getEntries());
						mDoneSignal.countDown();
					}
					
					@Override
					public void onGetPlaylistFailed() {
						Log.d("homePlaylistLoading", "failed get playlist: "+playlist.getPlaylistId()+" at time: "+ String.valueOf(System.currentTimeMillis()) + " elapsed time: " + String.valueOf(System.currentTimeMillis() - startTime));
						mDoneSignal.countDown();
					}
				});
			}
		}
		
		// If any request never calls back, this waits indefinitely.
		mDoneSignal.await();
		done = true;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		
		return done;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Baseline for the run-time log in onPostExecute.
		mStartTime = System.currentTimeMillis();
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) 
	{
		super.onProgressUpdate(values);
		mListener.onFetchHomePlaylistsListenerProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean success) {

		Log.d(TAG, "task run time: "+ String.valueOf(System.currentTimeMillis() - mStartTime));
		if (success) {
			mListener.onFetchHomePlaylistsListenerCompleted(mList);
		} else {
			mListener.onFetchHomePlaylistsListenerFailed();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// A cancel is reported to the listener as a failure.
		mListener.onFetchHomePlaylistsListenerFailed();
	}
}
