/*
 * Runs media uploads as a foreground service. Each start intent is posted to a main-thread
 * handler, which shows a progress notification and records the upload in a static map. It then
 * asks the SDK for an upload KS before running an UploadMediaTask on a thread pool. A one-permit
 * semaphore guards the shared list and maps: uploadEntry takes it, and it is released only once
 * the KS callback has registered the task or failed; finishUpload takes it again. Progress,
 * failure and completion are broadcast inside the app's package, and a cancel broadcast with an
 * upload id stops the matching task.
 */
package com.evvania.ikea.kmsapplication.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.data.UploadMediaData;
import com.evvania.ikea.kmsapplication.tasks.UploadMediaTask;
import com.evvania.ikea.kmsapplication.utils.FileUtils;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Controllers.KMSEntriesController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.KMSKs;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Semaphore;

/**
 * An {@link KMSService} subclass for upload media
 */
public class UploadMediaService extends KMSService {

    /**
     * Intent extra keys shared by the start intents and by the broadcasts this service sends and
     * receives.
     */
    public static final String EXTRA_MEDIA_FILE_PATH = "mediaFilePath";
    public static final String EXTRA_UPLOAD_CANCELED = "uploadCanceled";
    public static final String EXTRA_MEDIA_UPLOAD_ID = "mediaUploadId";
    public static final String EXTRA_DISCLAIMER_AGREED = "disclaimerAgreed";
    public static final String EXTRA_UPLOAD_ENTRY_ID = "uploadEntryId";
    public static final String EXTRA_MEDIA_TITLE = "mediaTitle";
    public static final String EXTRA_UPLOAD_PROGRESS = "uploadProgress";

    /**
     * Broadcast actions; outgoing ones are sent with setPackage so only this app gets them, and
     * CANCEL is the one onCreate listens for.
     */
    public static final String BROADCAST_UPLOAD_MEDIA_PROGRESS = "com.kaltura.UploadMediaProgressBroadcast";
    public static final String BROADCAST_UPLOAD_MEDIA_FINISHED = "com.kaltura.UploadMediaFinishedBroadcast";
    public static final String BROADCAST_UPLOAD_MEDIA_CANCEL = "com.kaltura.UploadMediaCancelBroadcast";
    public static final String BROADCAST_UPLOAD_MEDIA_FAILED = "com.kaltura.UploadMediaFailedBroadcast";
    private static final String TAG = "UploadMediaService";

    private final LocalBinder mBinder = new LocalBinder();

    /**
     * One permit, held from uploadEntry until the KS callback ends, so a second upload's
     * uploadEntry blocks its thread until the first has registered its task or failed.
     */
    private final Semaphore mSemaphore = new Semaphore(1);


    /**
     * Static so getUploadList can read it without a service instance; insertion order keeps
     * uploads in the order they started.
     */
    private static LinkedHashMap<String, UploadMediaData> mUploadMap = new LinkedHashMap<>();

    /**
     * Each entry is the runnable that started one upload, used only as an identity token; an empty
     * list means no upload is tracked.
     */
    ArrayList<Runnable> mRunnableList = new ArrayList<>();
    /**
     * Keyed by upload UUID so the cancel receiver can find the task to stop.
     */
    Map<String, UploadMediaTask> mUploadTaskMap = new HashMap<>();
    protected Handler handler;
    private BroadcastReceiver mCancelBroadcastReceiver;

    public UploadMediaService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Does nothing for intents without an id, or whose id has no registered task yet (KS still
        // pending) or any more (already finished).
        mCancelBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    {
                        String uploadId = intent.getStringExtra(EXTRA_MEDIA_UPLOAD_ID);
                        if (!TextUtils.isEmpty(uploadId)) {
                            if (mUploadTaskMap.containsKey(uploadId)) {
                                mUploadTaskMap.get(uploadId).cancelUpload();
                            }
                        }
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_UPLOAD_MEDIA_CANCEL);

        registerReceiver(mCancelBroadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mCancelBroadcastReceiver);
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, and that case
        // starts no upload.
        if (intent != null) {
            // A Handler made here binds to the main looper, since onStartCommand runs on the main
            // thread, so uploadEntry runs there after this call returns.
            handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The runnable passes itself so finishUpload can later remove exactly this
                    // upload from mRunnableList.
                    uploadEntry(intent, this);
                }
            });
        }
        return START_STICKY;

    }

    protected void uploadEntry(Intent intent, final Runnable runnable) {
        if (intent == null) {
            return;
        }

        final KMSApplication kmsApplication = KMSApplication.get();
        kmsApplication.setIsUploading(true);
        // Blocks the main thread while an earlier upload still holds the permit between here and
        // its KS callback.
        mSemaphore.acquireUninterruptibly();
        mRunnableList.add(runnable);

        // A random id in 0 to 99999 per upload, so each upload's notification can be updated and
        // cancelled separately.
        final int notificationId = new Random().nextInt(100000);
        final String filename = intent.getStringExtra(EXTRA_MEDIA_FILE_PATH);
        final String title = intent.getStringExtra(EXTRA_MEDIA_TITLE);

        final boolean disclaimerAgreed = intent.getBooleanExtra(EXTRA_DISCLAIMER_AGREED, false);

        final NotificationManager mNotifyManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O; the id here must equal the one given to the builder
        // below or the notification has no channel.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = getString(R.string.upload_channel);// The user-visible name of the channel.
            String id = "channel_id_03";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            // Configure the notification channel.
            mChannel.setDescription("This is upload channel");

            mChannel.enableLights(false);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{0});
            mChannel.setShowBadge(false);
            mNotifyManager.createNotificationChannel(mChannel);
        }

        // Starts as an indeterminate bar with "starting upload"; onlyAlertOnce and the zero
        // vibration pattern keep later notify calls with the same id from alerting again.
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext(), "channel_id_03")
                .setSmallIcon(R.drawable.app_icon)
                .setTicker(null)
                .setContentTitle(title)
                .setContentText("starting upload")
                .setOngoing(true)
                .setVibrate(new long[]{0})
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, true);

        Notification build = mBuilder.build();
        startForeground(notificationId, build);

        UploadMediaData newUpload = new UploadMediaData();
        // A fresh UUID names this upload in both maps and in every broadcast about it.
        final String uploadId = UUID.randomUUID().toString();
        newUpload.setId(uploadId);
        newUpload.setFilename(filename);
        newUpload.setTitle(title);
        mUploadMap.put(uploadId, newUpload);


        KMSEntriesController.onGetUploadKs listener = new KMSEntriesController.onGetUploadKs() {
            // Set on failure so late progress callbacks no longer redraw the notification or
            // broadcast progress after the failure broadcast.
            private boolean mStopProgress;

            @Override
            public void onGetUploadKsCompleted(KMSKs responseObject) {
                UploadMediaTask uploadMediaTask = new UploadMediaTask(UploadMediaService.this, filename, title, responseObject.getKs(), disclaimerAgreed, new UploadMediaTask.OnUploadMediaListener() {
                    @Override
                    public void onUploadMediaCompleted(boolean canceled, KMSEntry entry) {

                        finishUpload(canceled, entry);
                    }

                    @Override
                    public void onUploadMediaFailed() {
                        mStopProgress = true;
                        Intent intent = new Intent();
                        intent.setAction(BROADCAST_UPLOAD_MEDIA_FAILED);
                        intent.setPackage(getPackageName());
                        intent.putExtra(EXTRA_MEDIA_UPLOAD_ID, uploadId);
                        intent.putExtra(EXTRA_MEDIA_TITLE, title);
                        sendBroadcast(intent);
                        // A failure is finished as a cancelled upload with no entry, after the
                        // failed broadcast.
                        finishUpload(true, null);
                    }

                    @Override
                    public void onUploadMediaProgress(int progress) {

                        if (mStopProgress) {
                            return;
                        }
                        // For example, progress 42 sets the bar to 42 of 100 and the text to "42%
                        // uploaded".
                        mBuilder.setProgress(100, progress, false).setContentText(String.format("%d%% uploaded", progress));
                        mNotifyManager.notify(notificationId, mBuilder.build());

                        Intent intent = new Intent();
                        intent.setAction(BROADCAST_UPLOAD_MEDIA_PROGRESS);
                        intent.setPackage(getPackageName());
                        intent.putExtra(EXTRA_MEDIA_UPLOAD_ID, uploadId);
                        intent.putExtra(EXTRA_UPLOAD_PROGRESS, progress);
                        sendBroadcast(intent);
                    }

                    private void finishUpload(boolean canceled, KMSEntry entry) {

                        // Waiting here keeps cleanup from running while another upload sits
                        // between its acquire in uploadEntry and its release in the KS callback.
                        mSemaphore.acquireUninterruptibly();

                        mRunnableList.remove(runnable);
                        mUploadTaskMap.remove(uploadId);
                        mUploadMap.remove(uploadId);
                        Intent intent = new Intent();
                        intent.setAction(BROADCAST_UPLOAD_MEDIA_FINISHED);
                        intent.setPackage(getPackageName());
                        intent.putExtra(EXTRA_MEDIA_UPLOAD_ID, uploadId);
                        intent.putExtra(EXTRA_MEDIA_TITLE, title);
                        intent.putExtra(EXTRA_UPLOAD_CANCELED, canceled);
                        // The entry id is added only when the task returned an entry; it is absent
                        // on failure.
                        if (entry != null) {
                            intent.putExtra(UploadMediaService.EXTRA_UPLOAD_ENTRY_ID, entry.getId());
                        }
                        sendBroadcast(intent);

                        // Only when no other upload is tracked are the staged files deleted, the
                        // static map cleared and the foreground state dropped; otherwise only this
                        // upload's notification is removed.
                        if (mRunnableList.isEmpty()) {
                            mNotifyManager.cancel(notificationId);

                            FileUtils.cleanDirectory(Utils.getUploadMediaPath(UploadMediaService.this));
                            mUploadMap.clear();

                            stopForeground(true);
                        } else {
                            mNotifyManager.cancel(notificationId);
                        }

                        mSemaphore.release();

                        kmsApplication.setIsUploading(false);
                    }
                });


                // Runs the upload on the thread pool executor, off the main thread.
                uploadMediaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // The id is a new UUID, so normally nothing is found; an older task under the same
                // id would be cancelled before being replaced.
                if (mUploadTaskMap.get(uploadId) != null) {
                    mUploadTaskMap.get(uploadId).cancel(true);
                }
                mUploadTaskMap.put(uploadId, uploadMediaTask);
                // Gives back the permit taken in uploadEntry, letting the next waiting upload
                // proceed.
                mSemaphore.release();

            }

            @Override
            public void onGetUploadKsFailed() {
                // Reported as a cancelled finish that carries the file path rather than the upload
                // id.
                Intent intent = new Intent();
                intent.setAction(BROADCAST_UPLOAD_MEDIA_FINISHED);
                intent.setPackage(getPackageName());
                intent.putExtra(EXTRA_MEDIA_FILE_PATH, filename);
                intent.putExtra(EXTRA_UPLOAD_CANCELED, true);
                sendBroadcast(intent);
                mUploadMap.remove(uploadId);
                // Release what uploadEntry took, so later uploads are not blocked
                mRunnableList.remove(runnable);
                mNotifyManager.cancel(notificationId);
                if (mRunnableList.isEmpty()) {
                    stopForeground(true);
                }
                mSemaphore.release();
                kmsApplication.setIsUploading(false);
            }
        };

        // Everything after this happens in the listener callbacks; the permit stays held until one
        // of them releases it.
        KMS.getInstance(this).getEntriesController().getUploadKS(listener);
    }

    /**
     * Returns a copy so callers can iterate while uploads are added or removed.
     */
    public static List<UploadMediaData> getUploadList() {
        return new ArrayList<>(mUploadMap.values());
    }

    /**
     * For in-process binding; getService hands clients this instance so they can call it directly.
     */
    public class LocalBinder extends Binder {
        public UploadMediaService getService() {
            // Return this service instance so clients can call public methods
            return UploadMediaService.this;
        }
    }
}
