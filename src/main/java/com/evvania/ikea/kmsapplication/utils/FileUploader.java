/*
 * Runs both upload steps on a new background thread for each upload call: addEntry blocks until
 * the SDK's callback arrives, then sendFile posts the file into that entry and retries on I/O
 * errors. Observers get the percent sent as an Integer, and the listener gets the outcome; both
 * are called on that thread. cancel can be called from any thread. It sets a flag that is checked
 * while waiting, between attempts and between chunks, and it disconnects the live connection.
 * getKmsEntry returns the step-1 entry or, if the portal answered with JSON, the entry parsed from
 * that answer.
 */
package com.evvania.ikea.kmsapplication.utils;

/*
 * Upload protocol, between this class and the portal ({instance} = KMS.getKmsInstanceUrl()):
 * 1. The new, empty entry is created with the SDK's KMSEntriesController.addEmptyEntry:
 *    PUT {instance}/kmsapi/entries/add/?name=<url-encoded title>&token=<upload KS>[&disclaimerApproval]&adminTags=kmsnativeandroid
 *    answer: the created entry's JSON, as KMSEntry.initWithJson reads it (its "id" is used in step 2).
 * 2. The file's bytes are sent into that entry:
 *    POST {instance}/kmsapi/entries/upload?ks=<upload KS>&entryId=<entry id>&fileName=<url-encoded file name>
 *    Content-Type: application/octet-stream, body: the file's raw bytes (Content-Length set).
 *    answer: HTTP 2xx with the entry's JSON (KMSEntry.initWithJson), which replaces the entry of step 1.
 * Any other HTTP status fails the step. Step 2 is sent up to `maxAttempts` times; cancel() stops either step.
 */

import android.content.Context;
import android.util.Log;

import com.evvania.ikea.kmssdk.Controllers.KMSEntriesController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSEntry;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Observable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Uploads a media file to the portal as a new entry with the given title, telling its observers the percent sent
 */
public class FileUploader extends Observable {

    private static final String PATH_UPLOAD = "/kmsapi/entries/upload";
    /**
     * The file is sent in 64 KB chunks, and progress is computed after each chunk.
     */
    private static final int BUFFER_SIZE = 64 * 1024;

    private final String mTag;
    private final String mTitle;
    private final Context mContext;
    private final boolean mDisclaimerAgreed;
    private final int mMaxAttempts;
    private final String mKs;

    private KMSEntry mKmsEntry;
    /**
     * Volatile because cancel runs on another thread than the upload.
     */
    private volatile boolean mCanceled;
    private volatile HttpURLConnection mConnection;
    /**
     * Starts at -1 so the first report, 0, always reaches the observers; repeated values are
     * dropped.
     */
    private int mLastProgress = -1;

    public interface UploadListener {
        /**
         * Gets null on success, otherwise the exception that stopped the upload.
         */
        void onComplete(Exception error);
    }

    public FileUploader(String tag, String title, Context context, boolean disclaimerAgreed, int maxAttempts, String ks) {
        mTag = tag;
        mTitle = title;
        mContext = context;
        mDisclaimerAgreed = disclaimerAgreed;
        mMaxAttempts = maxAttempts;
        mKs = ks;
    }

    /**
     * Creates the entry and sends the file into it, in the background; the listener is told the result
     */
    public void upload(final String filePath, final UploadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    // addEntry must finish first: sendFile reads the new entry's id from
                    // mKmsEntry.
                    mKmsEntry = addEntry();
                    sendFile(new File(filePath));
                } catch (Exception e) {
                    Log.w(mTag, "upload failed: " + e.getMessage());
                    error = e;
                }
                // Reached on success and on failure alike, on the upload thread.
                listener.onComplete(error);
            }
        }).start();
    }

    public KMSEntry getKmsEntry() {
        return mKmsEntry;
    }

    public void cancel() {
        mCanceled = true;
        // Reads the field once, so post's finally cannot null it between the check and disconnect.
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    private KMSEntry addEntry() throws Exception {
        // The latch turns the SDK callback into a blocking call; the array lets the anonymous
        // listener hand back its entry.
        final CountDownLatch doneSignal = new CountDownLatch(1);
        final KMSEntry[] result = new KMSEntry[1];
        KMS.getInstance(mContext).getEntriesController().addEmptyEntry(mTitle, mKs, mDisclaimerAgreed, new KMSEntriesController.onAddEntryListener() {
            @Override
            public void onAddEntryCompleted(KMSEntry kmsEntry) {
                result[0] = kmsEntry;
                doneSignal.countDown();
            }

            @Override
            public void onAddEntryFailed() {
                doneSignal.countDown();
            }
        });
        // Polls every 500 ms so a cancel is noticed while waiting. There is no overall time limit:
        // the loop waits until one of the callbacks counts down.
        while (!doneSignal.await(500, TimeUnit.MILLISECONDS)) {
            if (mCanceled) {
                throw new IOException("upload canceled");
            }
        }
        // A failure callback leaves result[0] null; a null or empty id is treated the same way.
        if (result[0] == null || result[0].getId() == null || result[0].getId().isEmpty()) {
            throw new IOException("the entry could not be created");
        }
        return result[0];
    }

    private void sendFile(File file) throws Exception {
        String url = KMS.getInstance(mContext).getKmsInstanceUrl() + PATH_UPLOAD
                + "?ks=" + URLEncoder.encode(mKs, "utf-8")
                + "&entryId=" + URLEncoder.encode(mKmsEntry.getId(), "utf-8")
                + "&fileName=" + URLEncoder.encode(file.getName(), "utf-8");
        IOException lastError = null;
        // Math.max gives at least one attempt when mMaxAttempts is 0 or negative; with 3 the file
        // is posted at most 3 times.
        for (int attempt = 0; attempt < Math.max(mMaxAttempts, 1); attempt++) {
            if (mCanceled) {
                throw new IOException("upload canceled");
            }
            try {
                String answer = post(url, file);
                // An answer that isn't a JSON object keeps the step-1 entry and still counts as
                // success.
                if (answer.trim().startsWith("{")) {
                    KMSEntry entry = new KMSEntry();
                    entry.initWithJson(new JSONObject(answer));
                    mKmsEntry = entry;
                }
                return;
            } catch (IOException e) {
                // A cancel inside post also lands here, and the next loop check turns it into
                // "upload canceled".
                lastError = e;
            } catch (JSONException e) {
                // Unreadable JSON is not retried.
                throw new IOException("bad answer: " + e.getMessage());
            }
        }
        // Never null here, since every attempt that gets this far has set lastError.
        throw lastError;
    }

    private String post(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Published so cancel can disconnect this connection.
        mConnection = connection;
        try {
            long length = file.length();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            String cookie = KMS.getSessionCookie();
            if (cookie != null && !cookie.isEmpty()) {
                connection.setRequestProperty("Cookie", cookie);
            }
            // Fixed-length streaming sends Content-Length up front and streams the body instead of
            // buffering the whole file.
            connection.setFixedLengthStreamingMode(length);
            // Each attempt restarts the progress at 0.
            reportProgress(0);

            InputStream in = new FileInputStream(file);
            OutputStream out = connection.getOutputStream();
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                long sent = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (mCanceled) {
                        throw new IOException("upload canceled");
                    }
                    out.write(buffer, 0, read);
                    sent += read;
                    // The division is done in long, so large files don't overflow; e.g. 65,536 of
                    // 1,000,000 bytes gives 6. An empty file reports 100, which avoids dividing by
                    // zero.
                    reportProgress(length == 0 ? 100 : (int) (sent * 100 / length));
                }
                out.flush();
            } finally {
                in.close();
                out.close();
            }

            // The status is read only after the whole body is written.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("upload failed with HTTP " + code);
            }
            InputStream answerStream = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = answerStream.read(buffer)) != -1) {
                    answer.write(buffer, 0, read);
                }
            } finally {
                answerStream.close();
            }
            reportProgress(100);
            return answer.toString("utf-8");
        } finally {
            // Clearing mConnection keeps cancel from touching a finished connection.
            connection.disconnect();
            mConnection = null;
        }
    }

    private void reportProgress(int progress) {
        if (progress != mLastProgress) {
            mLastProgress = progress;
            // Without setChanged, notifyObservers does nothing.
            setChanged();
            notifyObservers(progress);
        }
    }
}
