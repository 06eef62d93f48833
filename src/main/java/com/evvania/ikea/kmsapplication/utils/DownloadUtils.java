/*
 * Checks whether an entry may be downloaded and, if so, finds its download URL, reporting through
 * OnValidateDownloadListener. validateDownload applies the Wi-Fi setting, passes images with an
 * empty path, asks the quiz controller whether a quiz may be skipped, and otherwise hands off to
 * getPKMedia. getPKMedia resolves the PlayKit media response and then the download record, whose
 * URL is the success value. Every failure is posted to the UI thread through handleFailure with a
 * string resource id, while successes are delivered on whichever thread the callback runs.
 */
package com.evvania.ikea.kmsapplication.utils;

import com.kaltura.client.types.KeyValue;
import com.kaltura.client.types.Quiz;
import com.kaltura.netkit.connect.response.ResultElement;
import com.kaltura.playkit.PKMediaEntry;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmssdk.Controllers.KMSDownloadsController;
import com.evvania.ikea.kmssdk.Controllers.KMSIvqController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSDownload;
import com.evvania.ikea.kmssdk.Models.KMSEntry;

public class DownloadUtils {

    public static void validateDownload(final KMSEntry entry, final KMSActivity activity, final OnValidateDownloadListener listener) {
        // When Utils.isDownloadWifiAllowed returns false, nothing is fetched and the wifi-only
        // message is reported.
        if (Utils.isDownloadWifiAllowed(activity)) {
            // an image needs no playback source check
            if (entry.getMediaType() != KMSEntry.MEDIA_TYPE_IMAGE) {

                // Quiz entries are downloadable only when the quiz UI attributes carry canSkip set
                // to true.
                if (entry.isQuizEntry()) {
                    KMS.getInstance(activity).getQuizController().getQuiz(entry, new KMSIvqController.GetQuizListener() {
                        @Override
                        public void onGetQuizCompleted(Quiz kquiz) {
                            boolean canSkipFound = false;
                            // Each canSkip key found triggers its own branch, so duplicate keys
                            // would produce repeated callbacks; a missing key counts as not
                            // allowed.
                            for (KeyValue keyValue : kquiz.getUiAttributes()) {
                                if (keyValue.getKey().equals("canSkip")) {
                                    canSkipFound = true;
                                    if (Boolean.parseBoolean(keyValue.getValue())) {
                                        // getPKMedia runs even with a null listener; its result is
                                        // then dropped.
                                        getPKMedia(entry, activity, listener);
                                    } else {
                                        if (listener != null) {
                                            handleFailure(listener, activity, R.string.quiz_download_not_allowed);
                                        }
                                    }
                                }
                            }
                            if (!canSkipFound && listener != null) {
                                handleFailure(listener, activity, R.string.quiz_download_not_allowed);
                            }
                        }
                    });
                } else {
                    getPKMedia(entry, activity, listener);
                }
            } else if (listener != null) {
                // Success comes synchronously with an empty path rather than a download URL.
                listener.onValidateDownloadSucceeded("");
            }
        } else {
            if (listener != null) {
                handleFailure(listener, activity, R.string.download_on_wifi_only_message);
            }
        }
    }

    private static void handleFailure(final OnValidateDownloadListener listener, KMSActivity activity, final int msgId) {
        // Posting to the UI thread lets onValidateDownloadFailed touch views whatever thread
        // reported the failure.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onValidateDownloadFailed(msgId);
            }
        });
    }

    private static void getPKMedia(final KMSEntry entry, final KMSActivity activity, final OnValidateDownloadListener listener) {
        PlayKitUtils.getPKMediaResponse(activity, entry, KMS.getInstance(activity).getConfig(), new PlayKitUtils.OnGetPKMediaResponseListener() {
            @Override
            public void OnGetPKMediaResponseCompleted(ResultElement<PKMediaEntry> response) {
                // Only a successful media response leads to the download lookup; the media itself
                // is not used further.
                if (response.isSuccess()) {
                    KMS.getInstance(activity).getDownloadController().getDownload(entry.getId(), new KMSDownloadsController.OnGetDownloadListener() {
                        @Override
                        public void onGetDownloadCompleted(KMSDownload download) {
                            if (listener != null) {
                                // The download record's URL is what callers receive as filePath.
                                listener.onValidateDownloadSucceeded(download.getDownloadUrl());
                            }
                        }

                        @Override
                        public void onGetDownloadFailed() {
                            if (listener != null) {
                                handleFailure(listener, activity, R.string.something_went_wrong);
                            }
                        }
                    });
                } else {
                    // Only an error named RestrictionError gets its own message; a null error or
                    // null name falls back to the generic one.
                    if (response.getError() != null && response.getError().name != null && response.getError().name.equals("RestrictionError")) {
                        if (listener != null) {
                            handleFailure(listener, activity, R.string.restriction_error_text);
                        }
                    } else {
                        if (listener != null) {
                            handleFailure(listener, activity, R.string.something_went_wrong);
                        }
                    }
                }
            }
        });
    }

    public interface OnValidateDownloadListener {
        /**
         * Receives the download URL, or an empty string for images.
         */
        void onValidateDownloadSucceeded(String filePath);

        /**
         * message is a string resource id.
         */
        void onValidateDownloadFailed(int message);
    }
}
