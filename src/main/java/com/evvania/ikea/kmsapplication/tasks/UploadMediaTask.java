/*
 * Runs one file upload off the main thread and reports progress and outcome to a listener. The
 * constructor builds a FileUploader and registers this task as its observer, so each value the
 * uploader notifies arrives in update and is republished through publishProgress to
 * onProgressUpdate. doInBackground starts the upload and blocks on a latch until the uploader's
 * completion callback or an early exit releases it; onPostExecute then picks the completed or
 * failed callback. cancelUpload stops the uploader and cancels the task, which routes to
 * onCancelled instead of onPostExecute.
 */
package com.evvania.ikea.kmsapplication.tasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.evvania.ikea.kmsapplication.utils.FileUploader;
import com.evvania.ikea.kmssdk.Models.KMSEntry;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;

public class UploadMediaTask extends AsyncTask<String, Integer, Boolean> implements Observer {

    private static final String TAG = "UploadMediaTask";

    private final Context mContext;
    private final String mFilePath;
    private final String mKs;
    private final OnUploadMediaListener mListener;
    /**
     * Set to false at the start of doInBackground and set by the upload callback; it is read only
     * after the latch is released.
     */
    private Boolean result = null;
    private String message;
    private int progress = 0;
    private FileUploader fileUploader;

    public interface OnUploadMediaListener {
        void onUploadMediaCompleted(boolean isCanceled, KMSEntry entry);

        void onUploadMediaProgress(int value);

        void onUploadMediaFailed();
    }

    @Override
    public void update(Observable observable, Object data) {
        // data must be an Integer sent by the FileUploader; publishProgress hands it to
        // onProgressUpdate on the main thread.
        progress = ((int)data);
        Log.w(TAG, "%: " + this.progress);

        publishProgress(progress);
    }

    public UploadMediaTask(Context context, String filePath, String uploadUrl, String ks, boolean isLargeFile, OnUploadMediaListener listener) {
        this.mFilePath = filePath;
        this.mContext = context;
        this.mListener = listener;
        this.mKs = ks;

        this.fileUploader = new FileUploader(TAG, uploadUrl, this.mContext, isLargeFile, 5, this.mKs);
        this.fileUploader.addObserver(this);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // One count, released by the upload callback on success or error, or directly on each
        // early exit (no file, no network, exception), so the await below returns at once on those
        // paths.
        final CountDownLatch doneSignal = new CountDownLatch(1);
        result = false;
        try {
            if (isConnected()) {
                // Reports 0 to the listener before any progress from the uploader.
                publishProgress(0);
                if (this.mFilePath == null) {
                    message = "data null";
                    doneSignal.countDown();
                    return result;
                } else {
                    message = "Uploading data";
                }

                // onComplete records success only when error is null; any exception passed to it
                // leaves result false.
                fileUploader.upload(mFilePath, new FileUploader.UploadListener() {

                    @Override
                    public void onComplete(Exception error) {
                        if (error == null) {
                            result = true;
                        } else {
                            result = false;
                        }

                        doneSignal.countDown();
                    }
                });

            } else {
                // No network: result stays false, so onPostExecute reports failure.
                doneSignal.countDown();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            message = ex.getMessage();
            Log.w(TAG, message);
            doneSignal.countDown();
        }

        try {
            doneSignal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        mListener.onUploadMediaProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            // On true the listener gets isCanceled false plus whatever entry the uploader holds
            // after finishing.
            mListener.onUploadMediaCompleted(false, fileUploader.getKmsEntry());
        } else {
            mListener.onUploadMediaFailed();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancellation is reported as a completion with isCanceled true and no entry, not as a
        // failure.
        mListener.onUploadMediaCompleted(true, null);
    }

    public void cancelUpload() {
        // Stops the uploader first, then cancels with interruption, which can break the latch
        // await; AsyncTask then calls onCancelled instead of onPostExecute.
        this.fileUploader.cancel();
        this.cancel(true);
    }

    private boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected; no active network yields false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
