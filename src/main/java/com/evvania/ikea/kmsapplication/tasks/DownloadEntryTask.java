/*
 * Downloads the file at a URL into app-private storage on a background thread, naming it after the
 * entry id with an ".mp4" suffix. It reports percentage progress at most about once per second. A
 * broadcast receiver is registered in onPreExecute so that a "com.kaltura.CancelDownload"
 * broadcast carrying this task's entry id cancels it. The receiver is unregistered in
 * onPostExecute or onCancelled, whichever runs. The listener gets completed(false) on success,
 * failed on an HTTP error or exception, and completed(true) after a cancel.
 */
package com.evvania.ikea.kmsapplication.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadEntryTask extends AsyncTask<String, Integer, Boolean> {

	private BroadcastReceiver mBroadcastReceiver;
	private final Context mContext;
	private final OnDownloadEntryListener mListener;
	private final String mFilePath;
	private final String mEntryId;
	private final IntentFilter mIntentFilter;
	
	public interface OnDownloadEntryListener
	{
		public void OnDownloadEntryCompleted(boolean canceled);
		public void OnDownloadEntryFailed();
		public void OnDownloadEntryProgress(int progress);
	}
	
	public DownloadEntryTask(Context context, String filePath, String entryId, OnDownloadEntryListener listener) {
		this.mContext = context;
		this.mFilePath = filePath;
		this.mEntryId = entryId;
		this.mListener = listener;
		
		mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// Only a broadcast whose "entryId" extra matches this task's id cancels it, and
				// cancel(true) also interrupts the worker thread.
				if(intent.getStringExtra("entryId").equals(mEntryId))
					cancel(true);
			}
		};
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.kaltura.CancelDownload");	
	}
	
	@Override
	protected Boolean doInBackground(String... params) {

		OutputStream fileOutput = null;
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        int totalSize = 0;
        int downloadedSize = 0;
        long timeBegin = System.currentTimeMillis();
        
        try {
            URL url = new URL(mFilePath);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            
            // A non-200 response yields false, and the finally block still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            
            // This is -1 when the length is unknown, and the totalSize > 0 guard then suppresses
            // all progress reports.
            totalSize = connection.getContentLength();
            inputStream = connection.getInputStream();
            // MODE_PRIVATE replaces any earlier file with the same entry id.
            fileOutput = mContext.openFileOutput(mEntryId+".mp4", Context.MODE_PRIVATE);
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = inputStream.read(data)) != -1) {
            	
            	// Cancellation is polled once per 4096-byte chunk, and AsyncTask then calls
            	// onCancelled instead of onPostExecute.
            	if(isCancelled()){
                    inputStream.close();
                    return false;
                }
            	
                total += count;
                
                long timeNow = System.currentTimeMillis();
            	// report progress at most once per second
            	if(totalSize > 0 && (timeBegin + 1000) < timeNow){
		        	// The multiplication is done on a long to avoid overflow. For example,
		        	// 5,000,000 of 20,000,000 bytes gives 25.
		        	int progress = (int)(total * 100 / totalSize);
		        	publishProgress(progress);
		        	// Resetting the baseline makes the next report wait at least another second.
		        	timeBegin = System.currentTimeMillis();
            	}
                
                // Only count bytes are written, because a read may fill the buffer partially.
                fileOutput.write(data, 0, count);
            }
            
        } catch (Exception e) {
            // Any failure, such as a malformed URL or an I/O error, is reported as false.
            return false;
            
        } finally {
        	
            try {
            	if(fileOutput != null) fileOutput.close();
            	if(inputStream != null) inputStream.close();
            } 
            catch (IOException ignored) {}
            
            if (connection != null) connection.disconnect();
        }
        
		return true;
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mContext.registerReceiver(mBroadcastReceiver, mIntentFilter);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		
		super.onProgressUpdate(values);
		mListener.OnDownloadEntryProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		
		// Unregistering here pairs with the registration in onPreExecute, and this method runs
		// only when the task was not cancelled.
		mContext.unregisterReceiver(mBroadcastReceiver);
		if (success) {
			mListener.OnDownloadEntryCompleted(false);
		} else {
			mListener.OnDownloadEntryFailed();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// A cancelled task never reaches onPostExecute, so the receiver must be released here.
		mContext.unregisterReceiver(mBroadcastReceiver);
		mListener.OnDownloadEntryCompleted(true);
	}
	 
}
