/*
 * Manages a local-player presenter and a cast presenter inside one PresenterView and keeps exactly
 * one of them active. The constructor works out a resume position in milliseconds from the entry's
 * viewing history and builds both sub-controllers, handing the cast controller this object as its
 * switch-request callback. setMedia must be called before any switching: it gives media to both
 * sub-controllers and activates local playback at the resume position. Each switch carries the
 * playback position over from the presenter being left. App lifecycle calls go only to the local
 * controller, while destroy reaches both.
 */
package com.evvania.ikea.kmsapplication.playkit.presenter;

import android.content.Context;

import com.google.android.gms.cast.MediaInfo;
import com.kaltura.client.enums.UserEntryExtendedStatus;
import com.kaltura.client.types.ViewHistoryUserEntry;
import com.kaltura.playkit.PKMediaConfig;
import com.kaltura.playkit.Player;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.data.RichMediaContentData;
import com.evvania.ikea.kmsapplication.playkit.cast.CastPresenterController;
import com.evvania.ikea.kmsapplication.playkit.cast.CastPresenterView;
import com.evvania.ikea.kmsapplication.playkit.localplayer.BaseControlsView;
import com.evvania.ikea.kmsapplication.playkit.localplayer.LocalPlayerPresenterController;
import com.evvania.ikea.kmsapplication.playkit.localplayer.LocalPlayerPresenterView;
import com.evvania.ikea.kmsapplication.utils.FileUtils;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.KMSQuizData;
import com.evvania.ikea.kmssdk.Models.KMSUserEntry;

/**
 * Controller to activate and manage the different sub-presenters in the {@link PresenterView}.
 */
public class PresenterController implements SubPresenterControllerInterface{

    /**
     * Shared by both sub-controllers, so host callbacks come through one listener whichever
     * presenter is active.
     */
    private OnPresenterControllerEventListener mOnPresenterControllerListener;
    private PresenterView mPresenterView;
    private LocalPlayerPresenterController mLocalPlayerPresenterController;
    private CastPresenterController mCastPresenterController;
    /**
     * Resume position in milliseconds; stays 0 when there is no usable history. Set once in the
     * constructor.
     */
    private int mStartFromPosition = 0;
    private KMSEntry mEntry = null;

    public PresenterController(PresenterView presenterView, KMSEntry entry, RichMediaContentData richMediaContentData, boolean autoPlay, FileUtils.MediaType mediaType, Context context, KMSQuizData quizData,
                               OnPresenterControllerEventListener onPresenterControllerEventListener) {

        mPresenterView = presenterView;
        mOnPresenterControllerListener = onPresenterControllerEventListener;
        mEntry = entry;

        // Both subviews come from the presenter_container layout that PresenterView inflates into
        // itself.
        LocalPlayerPresenterView localPlayerPresenterView  = mPresenterView.findViewById(R.id.local_player_presenter);
        CastPresenterView        castPresenterView   = mPresenterView.findViewById(R.id.cast_presenter);

        //Initialize this player position from last known position
        if(mEntry != null) {
            // Quiz entries resume from the quiz data's view history, but only while its status is
            // not VIEWED, so a fully viewed quiz starts at 0.
            if (mEntry.isQuizEntry() && quizData != null) {
                ViewHistoryUserEntry entryHistoryUserEntry = quizData.getViewHistoryUserEntry();
                if(entryHistoryUserEntry != null && entryHistoryUserEntry.getExtendedStatus() != UserEntryExtendedStatus.VIEWED ) {
                    // History stores seconds; for example a last time reached of 75 becomes a
                    // start position of 75000 ms.
                    mStartFromPosition = entryHistoryUserEntry.getLastTimeReached() * 1000;
                }

            } else {
                // Non-quiz entries resume from the entry's own history regardless of its status.
                KMSUserEntry kmsUserEntry = mEntry.getHistoryUserEntry();
                if(kmsUserEntry != null) {
                    mStartFromPosition = kmsUserEntry.getLastTimeReached() * 1000;
                }

            }
        }

        mLocalPlayerPresenterController = new LocalPlayerPresenterController(localPlayerPresenterView,entry,richMediaContentData,autoPlay,mediaType,mOnPresenterControllerListener,context,quizData);
        // Passing this lets the cast controller ask for a presenter switch via
        // requestActivatePresenter.
        mCastPresenterController = new CastPresenterController(castPresenterView,mOnPresenterControllerListener,context,this);

    }

    public void showUI(boolean shouldShow) {
        if(mLocalPlayerPresenterController!= null) {
            mLocalPlayerPresenterController.showUI(shouldShow);
        }
    }

    public void handlePortraitEntryFullScreen(Boolean fullscreenEnabled) {
        if(mLocalPlayerPresenterController!= null) {
            mLocalPlayerPresenterController.handlePortraitEntryFullScreen(fullscreenEnabled);
        }
    }

    /**
     * The autoPlay argument reaches only the local controller; activation always starts on local
     * playback from the history position.
     */
    public void setMedia(Player player, PKMediaConfig mediaConfig,MediaInfo mediaInfo, boolean autoPlay ) {
        mLocalPlayerPresenterController.set(player,mediaConfig,autoPlay);
        mCastPresenterController.set(mediaInfo);

        // Init the player position with position from history
        activatePresenter(PlaybackLocation.LOCAL_PLAYBACK, mStartFromPosition, true);

    }

    /**
     * The other presenter is inactivated first, so two presenters are never active at once.
     * isAutoPlay is used only on the remote branches.
     */
    private void activatePresenter( PlaybackLocation location, long startPosition, boolean isAutoPlay) {
        switch (location){
            case LOCAL_PLAYBACK:
                mCastPresenterController.inactivate();
                mLocalPlayerPresenterController.activate(startPosition);
                break;
            // Both remote states go to the cast controller, which receives the location to tell
            // connecting from connected.
            case REMOTE_PLAYBACK_CONNECTING:
            case REMOTE_PLAYBACK_CONNECTED:
                mLocalPlayerPresenterController.inactivate();
                mCastPresenterController.activate(location,startPosition,isAutoPlay);
                break;
        }
    }

    /**
     * Defaults to a resume that did not follow onStop.
     */
    public void onApplicationResumed() {
        onApplicationResumed(false);
    }

    public void onApplicationResumed(boolean fromOnStop) {
        // Only the local controller takes resume and pause; the cast controller does not get these
        // calls.
        mLocalPlayerPresenterController.onApplicationResumed(fromOnStop);
    }

    // Pause Player activities
    public void onApplicationPaused() {
        mLocalPlayerPresenterController.onApplicationPaused();
    }

    /**
     * Both sub-controllers are torn down, unlike the lifecycle calls above.
     */
    public void destroyPresenter() {
        mLocalPlayerPresenterController.destroyPlayer();
        mCastPresenterController.destroyPresenter();
    }

    public void handleScreenOrientationChange(boolean isLandScapeMode) {

        mLocalPlayerPresenterController.handleScreenOrientationChange(isLandScapeMode);
    }

    /**
     * Implemented by the host screen; the sub-controllers report controls, progress, ads, cue
     * points, logging and errors through it.
     */
    public interface OnPresenterControllerEventListener {

        void onPlayerControlsEvent(BaseControlsView.PlayerControlsEvents.ControlsEvent event);
        void onPlayerCanPlay();
        void updatePlayerProgress(long currentPosition);
        void showSwitchSourceIconIfNeeded(boolean shouldShow);
        void setIsAdDisplayed(boolean isAdDisplayed);
        void onCuePointsViewEvent(boolean shouldShow);
        void logEvent(String actionName);
        void showRichMediaBottomSheet(boolean shouldShow);
        void handleError(int messageResId);
    }

    public enum PlaybackLocation {
        LOCAL_PLAYBACK,
        REMOTE_PLAYBACK_CONNECTED,
        REMOTE_PLAYBACK_CONNECTING
    }

    @Override
    public void requestActivatePresenter(PresentersType presenterType) {
        // The -1 start value is always overwritten, because both enum values have a case.
        long currentPlaybackPosition =-1 ;
        switch (presenterType) {
            case CAST_PRESENTER:
                // Switching to cast takes the position from the local player and starts in the
                // connecting state without autoplay.
                currentPlaybackPosition =  mLocalPlayerPresenterController.getCurrentPlaybackPosition();
                activatePresenter(PlaybackLocation.REMOTE_PLAYBACK_CONNECTING,currentPlaybackPosition,false);
                break;

            case LOCAL_PLAYER_PRESENTER:
                // Switching back takes the position from the cast session, so local playback
                // resumes where the remote one stopped.
                currentPlaybackPosition =  mCastPresenterController.getCurrentPlaybackPosition();
                activatePresenter(PlaybackLocation.LOCAL_PLAYBACK,currentPlaybackPosition,false);

                break;
        }

    }
}
