/*
 * Runs entry downloads as a foreground service. Each start intent carries a file path, entry id,
 * name and serialized entry, and is posted to a Handler. The Handler builds a progress
 * notification, launches a DownloadEntryTask on a thread pool and records the task by entry id.
 * The task's listener updates the notification and broadcasts progress. When the task ends, the
 * listener broadcasts the finish, updates DownloadListHolder, fetches the thumbnail and drops the
 * foreground state once no download is left. A cancel broadcast cancels the task for its entry id.
 * A one-permit semaphore serialises the start and finish steps over the shared list and map.
 */
package com.evvania.ikea.kmsapplication.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.data.DownloadListHolder;
import com.evvania.ikea.kmsapplication.tasks.DownloadEntryTask;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Semaphore;

/**
 * Foreground service that downloads entries, shows a progress notification and
 * broadcasts download progress and completion.
 */
public class DownloadEntryService extends Service {
    private static final String TAG = "DownloadEntryService";

    /**
     * Keys of the extras a start intent carries; downloadEntry reads this one, EXTRA_ENTRY_ID,
     * EXTRA_ENTRY_NAME and EXTRA_ENTRY.
     */
    public static final String EXTRA_FILE_PATH = "filePath";
    public static final String EXTRA_ENTRY_ID = "EntryId";

    /**
     * Sent on each progress update, with the entry id and a percent in EXTRA_DOWNLOAD_PROGRESS.
     */
    public static final String BROADCAST_DOWNLOAD_ENTRY_PROGRESS = "com.kaltura.DownloadEntryProgressBroadcast";
    public static final String EXTRA_DOWNLOAD_PROGRESS = "DownloadProgress";

    /**
     * Sent once per finished task, with the entry id and EXTRA_DOWNLOAD_CANCELED, which is true
     * for both cancellation and failure.
     */
    public static final String BROADCAST_DOWNLOAD_ENTRY_FINISHED = "com.kaltura.DownloadEntryFinishedBroadcast";
    public static final String EXTRA_DOWNLOAD_CANCELED = "downloadCanceled";

    /**
     * Action of the receiver registered in onCreate; the EXTRA_ENTRY_ID it carries picks the task
     * to cancel.
     */
    public static final String BROADCAST_DOWNLOAD_ENTRY_CANCEL = "com.kaltura.DownloadEntryCancelBroadcast";

    public static final String EXTRA_ENTRY_NAME = "entryName";

    /**
     * Holds the entry as a string that Utils.StringToObject turns back into a KMSEntry.
     */
    public static final String EXTRA_ENTRY = "entry";

    private BroadcastReceiver mCancelBroadcastReceiver;

    public class LocalBinder extends Binder {
        public DownloadEntryService getService() {
            // Return this service instance so clients can call public methods
            return DownloadEntryService.this;
        }
    }

    /**
     * Created anew on each start command, on the thread running onStartCommand, which for a
     * service is the main thread, so downloads are set up there.
     */
    protected Handler handler;
    private final LocalBinder mBinder = new LocalBinder();
    /**
     * Guards mRunnableList and mDownloadTaskMap between downloadEntry and each task's
     * finishDownload.
     */
    private final Semaphore mSemaphore = new Semaphore(1);
    /**
     * Holds one runnable per download still in progress; when it becomes empty, the foreground
     * state is dropped.
     */
    ArrayList<Runnable> mRunnableList = new ArrayList<>();

    /**
     * Holds the latest task for each entry id; the cancel receiver and a repeated start for the
     * same entry use it.
     */
    Map<String, DownloadEntryTask> mDownloadTaskMap = new HashMap<>();

    /**
     * Called when a client binds to the service with bindService()
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mCancelBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String entryId = intent.getStringExtra(EXTRA_ENTRY_ID);
                    if (!TextUtils.isEmpty(entryId)) {
                        // An id with no recorded task is ignored.
                        if (mDownloadTaskMap.containsKey(entryId)) {
                            mDownloadTaskMap.get(entryId).cancel(true);
                        }
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_DOWNLOAD_ENTRY_CANCEL);
        registerReceiver(mCancelBroadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate.
        unregisterReceiver(mCancelBroadcastReceiver);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // An intent whose action is "Cancel" starts nothing, and neither does a null intent, which
        // a sticky restart delivers.
        if (intent != null && (intent.getAction() == null || !intent.getAction().equals("Cancel"))) {
            // If no cancel action was provided we need to start the download process from the begining.
            handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The runnable passes itself so it can serve as this download's marker in
                    // mRunnableList.
                    downloadEntry(intent, this);
                }
            });
        }
        // START_STICKY asks the system to recreate the service after it is killed, calling this
        // method again with a null intent.
        return Service.START_STICKY;
    }

    protected void downloadEntry(Intent intent, final Runnable runnable) {
        if (intent == null) {
            return;
        }
        mSemaphore.acquireUninterruptibly();

        // Marks the app as downloading; finishDownload sets the flag back to false.
        KMSApplication.get().setIsDownloading(true);
        mRunnableList.add(runnable); // keep runnable collection in order to know when the last download end.
        // Picks a random id from 0 to 99999 so each download has its own notification.
        final int notificationId = new Random().nextInt(100000);

        String toPath = intent.getStringExtra(EXTRA_FILE_PATH);
        final String entryId = intent.getStringExtra(EXTRA_ENTRY_ID);
        final String entryName = intent.getStringExtra(EXTRA_ENTRY_NAME);
        String entityJson = intent.getStringExtra(EXTRA_ENTRY);
        // The entry is kept for its thumbnail URL and for the downloaded list in finishDownload.
        final KMSEntry entry = (KMSEntry) Utils.StringToObject(entityJson);

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getBaseContext())
                .setSmallIcon(R.drawable.app_icon)
                .setTicker("Downloading")
                .setContentTitle(entryName)
                .setContentText("starting download")
                .setOngoing(true)
                .setProgress(100, 0, true);

        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Puts the service in the foreground with this download's notification before the task
        // starts.
        startForeground(notificationId, notificationBuilder.build());
        // Create progress notification in order to indicate that the download process is running.

        final DownloadEntryTask downloadTask = new DownloadEntryTask(this, toPath, entryId, new DownloadEntryTask.OnDownloadEntryListener() {
            @Override
            public void OnDownloadEntryCompleted(boolean cancel) {
                finishDownload(cancel);
             }

            @Override
            public void OnDownloadEntryFailed() {
                finishDownload(true);
            }

            @Override
            public void OnDownloadEntryProgress(int progress) {
                // Update notification progress.
                notificationBuilder.setProgress(100, progress, false)
                        .setContentText(String.format("%d%% downloaded", progress));

                notificationManager.notify(notificationId, notificationBuilder.build());

                Intent intent = new Intent();
                intent.setAction(BROADCAST_DOWNLOAD_ENTRY_PROGRESS);
                intent.putExtra(EXTRA_ENTRY_ID, entryId);
                intent.putExtra(EXTRA_DOWNLOAD_PROGRESS, progress);
                sendBroadcast(intent);
            }

            // Runs once per task and holds the semaphore so its list and map updates do not
            // interleave with another start or finish.
            private void finishDownload(boolean cancel) {
                mSemaphore.acquireUninterruptibly();

                // Send a broadcast to notify download has finished.
                Intent intent = new Intent();
                intent.setAction(BROADCAST_DOWNLOAD_ENTRY_FINISHED);
                intent.putExtra(EXTRA_ENTRY_ID, entryId);
                intent.putExtra(EXTRA_DOWNLOAD_CANCELED, cancel);
                sendBroadcast(intent);

                if (!cancel) {
                    // send broadcast that the download list has changed.
                    intent = new Intent();
                    intent.setAction("broadcast_download_list_changed");
                    sendBroadcast(intent);
                }

                DownloadListHolder.getInstance().removeFromDownloadingList(entryId);

                // Download entry image as well.
                String imageName = entryId + ".jpeg";
                String thumbUrl = KMS.thumbnailUrl(entry.getThumbnailUrl(), 400, 224);
                Picasso.with(DownloadEntryService.this)
                        .load(thumbUrl)
                        .into(Utils.picassoImageTarget(DownloadEntryService.this, imageName));

                // Only a download that ended without cancellation is added to the downloaded list.
                if (!cancel) {
                    DownloadListHolder.getInstance().addToDownloadedList(DownloadEntryService.this, entry);
                }

                mRunnableList.remove(runnable);// Remove executed runnable from collection
                mDownloadTaskMap.remove(entryId);

                // This download's notification is removed in both branches; stopForeground runs
                // only when it was the last pending download.
                if (mRunnableList.isEmpty()) {
                    // Remove notification because all download has finished.
                    notificationManager.cancel(notificationId);
                    stopForeground(true);
                } else {
                    // Just remove the download notification
                    notificationManager.cancel(notificationId);
                }

                // Log the download event.
                FlurryAgent.logEvent("Entry Downloaded");

                mSemaphore.release();

                KMSApplication.get().setIsDownloading(false);
            }

        });
        // The task starts before the map is updated, but the semaphore held here keeps
        // finishDownload away from the map until put has run.
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // A second start for the same entry cancels the earlier task and replaces it in the map.
        if (mDownloadTaskMap.get(entryId) != null) {
            // Cancel previously downloaded task as new task is about to be created.
            mDownloadTaskMap.get(entryId).cancel(true);
        }
        // Update the task reference in the map in order to know which task to cancel.
        mDownloadTaskMap.put(entryId, downloadTask);

        DownloadListHolder.getInstance().addToDownloadingList(entryId);
        mSemaphore.release();
    }
}
