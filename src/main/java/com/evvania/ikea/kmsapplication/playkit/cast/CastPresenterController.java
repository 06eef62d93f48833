/*
 * Drives the cast screen by listening to the shared Cast session manager and loading media on the
 * receiver. The constructor subscribes to session events at once. Starting or resuming a session
 * switches to the cast presenter with a spinner, and failures or ending switch back to the local
 * presenter. A play click or a connected activate() opens a dialog whose start button calls
 * startCast with the media stored by set() and the position stored by activate(). startCast
 * replaces the remote listeners, loads the media, and then tracks receiver progress in
 * mCurrentPlaybackPosition. destroyPresenter must be called to detach the session and remote
 * listeners.
 */
package com.evvania.ikea.kmsapplication.playkit.cast;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;
import com.kaltura.playkit.plugins.googlecast.CastAdInfoParser;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.playkit.NetworkChangeReceiver;
import com.evvania.ikea.kmsapplication.playkit.presenter.PresenterController;
import com.evvania.ikea.kmsapplication.playkit.presenter.SubPresenterControllerInterface;

import org.json.JSONObject;

/**
 * Receives play clicks from CastPresenterView through CastControlsEvents and owns its Cast
 * listeners from construction until destroyPresenter.
 */
public class CastPresenterController implements CastPresenterView.CastControlsEvents {

    public static final String TAG = "CastPresenterController";
    /**
     * Period, in milliseconds, at which the remote media client reports progress to
     * mRemoteProgressListener.
     */
    private static final long RECEIVER_PROGRESS_PERIOD_INTERVAL = 300;
    /**
     * Last receiver progress in milliseconds; it stays 0 until a cast load has started and
     * progress callbacks arrive.
     */
    private long mCurrentPlaybackPosition;
    /**
     * Start offset passed to load(), taken from the most recent activate() call.
     */
    private long mPlaybackStartPosition;
    private String mStandalonePlayerUri;
    private Context mContext;
    /**
     * Reset to true before each load and cleared by the first buffering status, so only the first
     * buffering after a load hides the spinner.
     */
    private boolean mIsFirstBufferingEvent;
    /**
     * Must be supplied through set() before the dialog's start button is pressed, because
     * startCast reads it at that moment.
     */
    private MediaInfo mMediaInfo;
    private SessionManagerListener<CastSession> mSessionManagerListener;
    private CastPresenterView mCastPresenterView;
    private PresenterController.OnPresenterControllerEventListener mOnPresenterControllerListener;
    private RemoteMediaClient.Listener mRemoteListener;
    private RemoteMediaClient.ProgressListener mRemoteProgressListener;
    private SubPresenterControllerInterface mSubPresenterController;

    /**
     * Registers itself as the view's click listener and subscribes to session events during
     * construction, so session callbacks can arrive as soon as the object exists.
     */
    public CastPresenterController(CastPresenterView castPresenterView,
                                    PresenterController.OnPresenterControllerEventListener onPresenterControllerListener,
                                   Context context,
                                   SubPresenterControllerInterface presenterController) {
        mOnPresenterControllerListener = onPresenterControllerListener;
        mSubPresenterController = presenterController;
        mCastPresenterView = castPresenterView;
        mCurrentPlaybackPosition = 0;
        mContext = context;
        mIsFirstBufferingEvent = true;
        mCastPresenterView.setCastControlsEventsListener(this);
        setSessionManagerListener();
    }

    /**
     * Only stores the media; nothing is sent to the receiver until startCast runs.
     */
    public void set(MediaInfo mediaInfo) {
        mMediaInfo = mediaInfo;
    }

    /**
     * Shows the cast presenter and, when already connected, offers to start casting.
     *
     * @param playbackLocation - according to current playback location
     */
    public void activate(PresenterController.PlaybackLocation playbackLocation, long playbackStartPosition, boolean shouldShowDialog) {
        // Kept for the next load(), including one started later from the dialog.
        mPlaybackStartPosition = playbackStartPosition;
        // A CONNECTING location shows the spinner instead of the play icon; any other location
        // shows the play icon.
        setLoadingState(playbackLocation == PresenterController.PlaybackLocation.REMOTE_PLAYBACK_CONNECTING);
        mCastPresenterView.setVisibility(View.VISIBLE);
        boolean isActivatedByRemoteConnectedIntent = (playbackLocation == PresenterController.PlaybackLocation.REMOTE_PLAYBACK_CONNECTED);
        // The dialog appears only when the caller asks for it and the session is already
        // connected. For example, REMOTE_PLAYBACK_CONNECTING with true shows the spinner but no
        // dialog.
        if (shouldShowDialog && isActivatedByRemoteConnectedIntent) {
            showPlayOrQueueDialog();
        }
    }

    /**
     * Only hides the view; the session and remote listeners stay attached until destroyPresenter.
     */
    public void inactivate() {
        mCastPresenterView.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the value last written by the progress listener, or 0 if none arrived.
     */
    public long getCurrentPlaybackPosition() {
        return mCurrentPlaybackPosition;
    }

    /**
     * Removes the remote media and session listeners.
     */
    public void destroyPresenter() {
        // Remote listeners are detached from the current session's client, so they stay registered
        // on the client if no session is current at this point.
        removeRemoteListeners();
        removeSessionListener();
    }

    private void removeSessionListener() {
        SessionManager sessionManager = getSessionManager();
        if (sessionManager != null) {
            sessionManager.removeSessionManagerListener(mSessionManagerListener, CastSession.class);
        }
    }

    /**
     * Each field is nulled only after its listener is removed, so a repeated call skips listeners
     * that are already gone.
     */
    private void removeRemoteListeners() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null) {
            if (mRemoteListener != null) {
                remoteMediaClient.removeListener(mRemoteListener);
                mRemoteListener = null;
            }
            if (mRemoteProgressListener != null) {
                remoteMediaClient.removeProgressListener(mRemoteProgressListener);
                mRemoteProgressListener = null;
            }
        }
    }

    private void setSessionManagerListener() {
        mSessionManagerListener = new SessionManagerListenerImpl();
        SessionManager sessionManager = getSessionManager();
        if (sessionManager != null) {
            sessionManager.addSessionManagerListener(mSessionManagerListener, CastSession.class);
        }
    }

    /**
     * CastContext.getSharedInstance throws when Cast is unavailable on the device; this returns
     * null instead, and every caller checks for null.
     */
    private SessionManager getSessionManager() {
        SessionManager sessionManager = null;
        try {
            sessionManager = CastContext.getSharedInstance(mContext).getSessionManager();
        } catch (Exception e) {
            // Cast is unavailable; callers handle the null session manager.
        }

        return sessionManager;
    }


    /**
     * When offline, reports the error through the presenter listener and returns false, so the
     * caller can simply return.
     */
    private boolean internetAvailableBeforeFetch() {
        if (!NetworkChangeReceiver.isInternetOn(mContext)) {
            mOnPresenterControllerListener.handleError(R.string.app_requires_internet_connection);
            return false;
        }
        return true;
    }

    @Override
    public void onCastEvent(CastEvent event) {
        // PLAY is the only click event, and it opens the same dialog as a connected activation.
        switch (event.getClickEvent()) {
            case PLAY: {
                showPlayOrQueueDialog();
                break;
            }
        }
    }

    /**
     * The spinner and the play icon are always set to opposite visibility.
     */
    private void setLoadingState(boolean isLoading) {
            mCastPresenterView.setSpinnerVisibility(isLoading);
            mCastPresenterView.setPlayIconVisibility(!isLoading);
    }

    /**
     * With no internet connection, an error is reported and no dialog is built.
     */
    private void showPlayOrQueueDialog() {
        if (!internetAvailableBeforeFetch()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getString(R.string.cast_dialog_message));
        // The negative button starts casting with the media stored by set().
        builder.setNegativeButton(mContext.getString(R.string.cast_start_cast), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startCast(mMediaInfo);
                dialog.dismiss();
            }
        });

        // The queue button only reports an error and closes the dialog.
        builder.setPositiveButton(mContext.getString(R.string.cast_add_queue), new
                DialogInterface
                .OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //TODO - Support media queue
                        mOnPresenterControllerListener.handleError(R.string.feature_not_developed);
                        dialog.dismiss();
                    }
                });

        builder.show();
    }


    /**
     * If no cast session is current, nothing is loaded and a generic error is reported.
     */
    private void startCast(MediaInfo mediaInfo) {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null) {
            setRemoteMediaClient(remoteMediaClient, mediaInfo);
        } else {
            mOnPresenterControllerListener.handleError(R.string.something_went_wrong);
        }
    }

    /**
     * Returns null either when Cast is unavailable or when no session is current.
     */
    private RemoteMediaClient getRemoteMediaClient() {
        SessionManager sessionManager = getSessionManager();
        if (sessionManager != null) {
            CastSession currentCastSession = sessionManager.getCurrentCastSession();
            if (currentCastSession != null) {
                return currentCastSession.getRemoteMediaClient();
            }
        }
        return null;
    }

    /**
     * Old listeners are removed first, so repeated starts do not stack duplicate listeners on the
     * client. New listeners are attached only after the load request has been sent.
     */
    private void setRemoteMediaClient(RemoteMediaClient remoteMediaClient, MediaInfo mediaInfo) {
        removeRemoteListeners();
        loadMediaInfo(remoteMediaClient, mediaInfo);
        setAdsParser(remoteMediaClient);
        addRemoteMediaClientListener(remoteMediaClient);
        addProgressListener(remoteMediaClient);
    }

    /**
     * Installs the playkit ad info parser on the client for this load.
     */
    private void setAdsParser(RemoteMediaClient remoteMediaClient) {
        remoteMediaClient.setParseAdsInfoCallback(new CastAdInfoParser());
    }

    /**
     * Resetting the flag lets the first buffering status of this load hide the spinner.
     */
    private void loadMediaInfo(RemoteMediaClient remoteMediaClient, MediaInfo mediaInfo) {
        mIsFirstBufferingEvent = true;
        // Loads with autoplay set to true, starting at the position given to activate(). The
        // result callback only logs any custom data from the receiver.
        remoteMediaClient.load(mediaInfo, true,
                mPlaybackStartPosition)
                .setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                    @Override
                    public void onResult(@NonNull RemoteMediaClient.MediaChannelResult result) {
                        JSONObject customData = result.getCustomData();
                        if (customData != null) {
                            Log.v(TAG, "loadMediaInfo. customData = " + customData.toString());
                        } else {
                            Log.v(TAG, "loadMediaInfo. customData == null");
                        }
                    }
                });
    }

    private void addProgressListener(RemoteMediaClient remoteMediaClient) {
        // The first argument is progress and the second is duration, both in milliseconds; only
        // progress is stored.
        mRemoteProgressListener = new RemoteMediaClient.ProgressListener() {
            @Override
            public void onProgressUpdated(long l, long l1) {
                mCurrentPlaybackPosition = l;
                Log.v(TAG, "receiver onProgressUpdated. progressMs " + l + " durationMs " + l1);

            }
        };
        // The return value is only logged; a failed registration leaves the position unchanged.
        boolean listenerSuccessfulAdded = remoteMediaClient.addProgressListener
                (mRemoteProgressListener, RECEIVER_PROGRESS_PERIOD_INTERVAL);
        Log.v(TAG, "addProgressListener. listenerSuccessfulAdded  = " + listenerSuccessfulAdded);
    }

    /**
     * The client is captured as final so that every callback reads status from the client it was
     * registered on.
     */
    private void addRemoteMediaClientListener(final RemoteMediaClient remoteMediaClient) {

        mRemoteListener = new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {
                MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();
                // A missing status counts as unknown, which neither matches buffering nor changes
                // the UI.
                int playerState = mediaStatus != null ? mediaStatus.getPlayerState() : MediaStatus.PLAYER_STATE_UNKNOWN;
                // Buffering means the receiver has begun handling the load; showCastControllers
                // hides the spinner only the first time.
                if (playerState == MediaStatus.PLAYER_STATE_BUFFERING) {
                    showCastControllers();
                }
                updateMediaStatusState("onStatusUpdated", remoteMediaClient);
            }

            @Override
            public void onMetadataUpdated() {
                MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
                // The status is logged only when the client has media info; the title is logged
                // only when metadata also exists.
                if (mediaInfo != null) {
                    MediaMetadata mediaMetadata = mediaInfo.getMetadata();
                    if (mediaMetadata != null) {
                        Log.v(TAG, "onMetadataUpdated. KEY_TITLE = " + mediaMetadata.getString
                                (MediaMetadata.KEY_TITLE));
                    }
                    updateMediaStatusState("onMetadataUpdated", remoteMediaClient);
                } else {
                    Log.v(TAG, "onMetadataUpdated. mediaInfo == null");
                }
            }

            @Override
            public void onQueueStatusUpdated() {
                updateMediaStatusState("onQueueStatusUpdated", remoteMediaClient);
            }

            @Override
            public void onPreloadStatusUpdated() {
                updateMediaStatusState("onPreloadStatusUpdated", remoteMediaClient);
            }

            @Override
            public void onSendingRemoteMediaRequest() {
                updateMediaStatusState("onSendingRemoteMediaRequest", remoteMediaClient);

            }

            @Override
            public void onAdBreakStatusUpdated() {
                remoteMediaClient.getMediaStatus().getAdBreakStatus();
                updateMediaStatusState("onAdBreakStatusUpdated", remoteMediaClient);
            }
        };
        remoteMediaClient.addListener(mRemoteListener);
    }

    /**
     * Maps session lifecycle events to presenter switching: starting and resuming show the cast
     * presenter with a spinner, started and resumed clear the spinner, start or resume failures
     * request the local presenter, ending decides by idle reason, and the remaining events only
     * log.
     */
    private class SessionManagerListenerImpl implements SessionManagerListener<CastSession> {

        @Override
        public void onSessionStarting(CastSession castSession) {
            switchLocalToCastPresenter();
            updateApplicationStatus("onSessionStarting", castSession);
        }

        @Override
        public void onSessionStarted(CastSession castSession, String s) {
            setLoadingState(false);
            updateApplicationStatus("onSessionStarted", castSession);
        }

        @Override
        public void onSessionStartFailed(CastSession castSession, int i) {
            mSubPresenterController.requestActivatePresenter(SubPresenterControllerInterface.PresentersType
                    .LOCAL_PLAYER_PRESENTER);
            updateApplicationStatus("onSessionStartFailed", castSession);

        }

        /**
         * resuming the cast session requires changing the state from local to cast.
         */
        @Override
        public void onSessionResuming(CastSession castSession, String s) {
            // A resumed session is treated like a new one, so the local presenter is replaced by
            // the cast presenter with a spinner.
            switchLocalToCastPresenter();
            updateApplicationStatus("onSessionResuming", castSession);
        }

        @Override
        public void onSessionResumed(CastSession castSession, boolean b) {
            setLoadingState(false);
            updateApplicationStatus("onSessionResumed", castSession);

        }

        @Override
        public void onSessionResumeFailed(CastSession castSession, int i) {
            mSubPresenterController.requestActivatePresenter(
                    SubPresenterControllerInterface.PresentersType.LOCAL_PLAYER_PRESENTER);
            updateApplicationStatus("onSessionResumeFailed", castSession);
        }

        @Override
        public void onSessionEnding(CastSession castSession) {
            // Without a remote client, the idle reason defaults to error, which falls to the
            // default branch and requests the local presenter.
            RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            int idleReason = remoteMediaClient != null ?
                    remoteMediaClient.getIdleReason() : MediaStatus.IDLE_REASON_ERROR;

            switchCastToLocalPresenter(idleReason);

            updateApplicationStatus("onSessionEnding", castSession);
        }


        @Override
        public void onSessionEnded(CastSession castSession, int i) {
            updateApplicationStatus("onSessionEnded", castSession);

        }

        @Override
        public void onSessionSuspended(CastSession castSession, int i) {

            updateApplicationStatus("onSessionSuspended", castSession);

        }
    }

    /**
     * The spinner is shown before the cast presenter is requested. It is cleared by a started or
     * resumed session, or by the first buffering after a load.
     */
    private void switchLocalToCastPresenter() {
        setLoadingState(true);
        mSubPresenterController.requestActivatePresenter(SubPresenterControllerInterface.PresentersType.CAST_PRESENTER);
    }

    /**
     * Only IDLE_REASON_FINISHED requests nothing. NONE and every other reason, for example an
     * error or an interruption, request the local presenter.
     */
    private void switchCastToLocalPresenter(int idleReason) {
        switch (idleReason) {
            case MediaStatus.IDLE_REASON_NONE:
                mSubPresenterController.requestActivatePresenter(
                        SubPresenterControllerInterface.PresentersType.LOCAL_PLAYER_PRESENTER);
                break;
            case MediaStatus.IDLE_REASON_FINISHED:
                // playback finished: the local presenter is not requested.
                break;
            default:
                mSubPresenterController.requestActivatePresenter(SubPresenterControllerInterface.PresentersType
                        .LOCAL_PLAYER_PRESENTER);
        }
    }

    /**
     * Use only for debug.
     *
     * @param eventType - name of the method from where the function was called.
     * @param castSession - castSession
     */
    private void updateApplicationStatus(String eventType, CastSession castSession) {
        // Only logs. A null status is concatenated as the text null.
        String applicationStatus =
                castSession.getApplicationStatus();
        Log.v(TAG, "updateApplicationStatus. eventType = " + eventType + " "
                + "applicationStatus = " + applicationStatus);
    }

    /**
     * Use only for debug.
     *
     * @param updatedMethodName  - eventType - name of the method from where the function was called.
     * @param remoteMediaClient -  remoteMediaClient
     */
    private void updateMediaStatusState(String updatedMethodName, RemoteMediaClient remoteMediaClient) {
        // Only logs the player state, using unknown when there is no client status.
        if (remoteMediaClient != null) {
            MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();
            int playerState = mediaStatus != null ? mediaStatus.getPlayerState() : MediaStatus.PLAYER_STATE_UNKNOWN;
            Log.v(TAG, "updateMediaStatusState. updateType = " + updatedMethodName + ". playerState = "
                    + playerState);
        } else {
            Log.v(TAG, "updateMediaStatusState remoteMediaClient == null");
        }
    }

    /**
     * Called on every buffering status, but only the first call after a load changes the UI.
     */
    private void showCastControllers() {
        if (mIsFirstBufferingEvent) {
            setLoadingState(false);
            mIsFirstBufferingEvent = false;
        }
    }

}
