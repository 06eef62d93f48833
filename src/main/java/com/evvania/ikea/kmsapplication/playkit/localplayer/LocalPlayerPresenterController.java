package com.evvania.ikea.kmsapplication.playkit.localplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.kaltura.netkit.connect.response.ResultElement;
import com.kaltura.playkit.PKEvent;
import com.kaltura.playkit.PKMediaConfig;
import com.kaltura.playkit.PKMediaEntry;
import com.kaltura.playkit.Player;
import com.kaltura.playkit.PlayerEvent;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.data.RichMediaContentData;
import com.evvania.ikea.kmsapplication.data.RichMediaSourceData;
import com.evvania.ikea.kmsapplication.playkit.presenter.PresenterController;
import com.evvania.ikea.kmsapplication.utils.FileUtils;
import com.evvania.ikea.kmsapplication.utils.PlayKitUtils;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.KMSQuizData;

/**
 * Controller of the local player sub-presenter (the {@link LocalPlayerPresenterView}): owns the player, plays it
 * from the start position when activated, pauses it when inactivated, follows the application's pause and resume,
 * and reports the player's events and progress to the {@link PresenterController.OnPresenterControllerEventListener}.
 * It shows the controls of the entry's kind (live, audio or video) over the player, joined to it by a
 * {@link PlayerControlsController}; an entry with rich media (chapters, slides, other sources) also gets the rich-media
 * controls of a {@link RichMediaController}. Positions are in milliseconds.
 */
public class LocalPlayerPresenterController {

    private static final long PROGRESS_UPDATE_INTERVAL = 500;

    Player mPlayer;
    private LocalPlayerPresenterView mLocalPlayerPresenterView;
    private PresenterController.OnPresenterControllerEventListener mOnPresenterControllerListener;
    private boolean mAutoPlay;
    private boolean mIsActive;
    private final PlayerControlsController mPlayerControlsController;
    private RichMediaController mRichMediaController;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // What the presented media is, and how it is shown: the controls views are made and laid out from these.
    private Context mContext;
    private PKMediaConfig mMediaConfig;
    private KMSEntry mEntry;
    private RichMediaContentData mRichMediaContentData;
    private FileUtils.MediaType mMediaType;
    private KMSQuizData mQuizData;
    private boolean mIsUIShown;
    private boolean mIsFullscreen;

    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mPlayer == null || !mIsActive) {
                return;
            }
            mOnPresenterControllerListener.updatePlayerProgress(mPlayer.getCurrentPosition());
            if (mRichMediaController != null) {
                mRichMediaController.updateCurrentCuePoint(mPlayer.getCurrentPosition());
            }
            mPlayerControlsController.updateControls();
            if (mPlayer.isPlaying()) {
                mHandler.postDelayed(this, PROGRESS_UPDATE_INTERVAL);
            }
        }
    };

    public LocalPlayerPresenterController(LocalPlayerPresenterView localPlayerPresenterView, KMSEntry entry,
                                          RichMediaContentData richMediaContentData, boolean isForcePortrait,
                                          FileUtils.MediaType mediaType,
                                          PresenterController.OnPresenterControllerEventListener onPresenterControllerListener,
                                          Context context, KMSQuizData quizData) {
        mLocalPlayerPresenterView = localPlayerPresenterView;
        mEntry = entry;
        mRichMediaContentData = richMediaContentData;
        mMediaType = mediaType;
        mOnPresenterControllerListener = onPresenterControllerListener;
        mContext = context;
        mQuizData = quizData;

        // a media file about to be uploaded has no entry yet, only its media type
        boolean isLive = entry != null && entry.getType() == 7;
        boolean isAudio = entry != null ? entry.getMediaType() == 5 : mediaType == FileUtils.MediaType.AUDIO;
        boolean hasCuePoints = richMediaContentData != null;
        BaseControlsView controlsView;
        if (isLive) {
            controlsView = new LiveVideoControlsView(context, isForcePortrait, hasCuePoints, hasCuePoints);
        } else if (isAudio) {
            controlsView = new AudioControlsView(context, isForcePortrait, hasCuePoints, hasCuePoints);
        } else {
            controlsView = new VideoControlsView(context, isForcePortrait, hasCuePoints, hasCuePoints);
        }
        if (hasCuePoints) {
            mRichMediaController = new RichMediaController(context, entry, richMediaContentData, new LocalPlayerPresenterControllerClosure2(this));
            mLocalPlayerPresenterView.addView(mRichMediaController.getControlsView());
        }
        mLocalPlayerPresenterView.addView(controlsView);
        mLocalPlayerPresenterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayerControlsController.handleContainerClick();
            }
        });
        mPlayerControlsController = new PlayerControlsController(controlsView, isLive, new BaseControlsView.PlayerControlsEvents() {
            @Override
            public void onControlsEvent(ControlsEvent controlsEvent) {
                if (controlsEvent.getButtonClickEvent() == ControlsEvent.ButtonClickEvent.OPEN_CUE_POINTS && mRichMediaController != null) {
                    mRichMediaController.showRichMediaBottomSheet(true);
                }
                mOnPresenterControllerListener.onPlayerControlsEvent(controlsEvent);
            }
        });
    }

    public void showUI(boolean shouldShow) {
        mIsUIShown = shouldShow;
    }

    public void handlePortraitEntryFullScreen(Boolean fullscreenEnabled) {
        handleScreenOrientationChange(fullscreenEnabled);
        if (mRichMediaController != null) {
            mRichMediaController.handlePortraitEntryFullScreen(fullscreenEnabled);
        }
    }

    public void handleScreenOrientationChange(boolean isLandscapeMode) {
        mIsFullscreen = isLandscapeMode;
        mPlayerControlsController.handleScreenOrientationChange(isLandscapeMode);
    }

    /**
     * Takes the prepared player and its media; autoPlay says whether activating the presenter plays it.
     */
    public void set(final Player player, PKMediaConfig mediaConfig, boolean autoPlay) {
        mPlayer = player;
        mMediaConfig = mediaConfig;
        mAutoPlay = autoPlay;
        mPlayerControlsController.setPlayer(player, mediaConfig);
        mPlayer.addEventListener(new PKEvent.Listener() {
            @Override
            public void onEvent(PKEvent event) {
                if (player == mPlayer) {
                    onPlayerEvent(((PlayerEvent) event).type);
                }
            }
        }, PlayerEvent.Type.CAN_PLAY, PlayerEvent.Type.PLAY, PlayerEvent.Type.PAUSE, PlayerEvent.Type.SEEKED,
                PlayerEvent.Type.ENDED, PlayerEvent.Type.ERROR);
    }

    private void onPlayerEvent(PlayerEvent.Type type) {
        switch (type) {
            case CAN_PLAY:
                mOnPresenterControllerListener.onPlayerCanPlay();
                break;
            case PLAY:
            case PAUSE:
            case SEEKED:
            case ENDED:
                updateProgress();
                break;
            case ERROR:
                mOnPresenterControllerListener.handleError(R.string.something_went_wrong);
                break;
            default:
                break;
        }
    }

    private void updateProgress() {
        mHandler.removeCallbacks(mProgressUpdater);
        mProgressUpdater.run();
    }

    /**
     * Shows the local player and plays from startPosition (when above 0) if autoPlay was asked.
     */
    public void activate(long startPosition) {
        mIsActive = true;
        mLocalPlayerPresenterView.setVisibility(View.VISIBLE);
        if (mPlayer == null) {
            return;
        }
        if (startPosition > 0) {
            mPlayer.seekTo(startPosition);
        }
        if (mAutoPlay) {
            mPlayer.play();
        }
        updateProgress();
    }

    public void inactivate() {
        mIsActive = false;
        mHandler.removeCallbacks(mProgressUpdater);
        mLocalPlayerPresenterView.setVisibility(View.INVISIBLE);
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    public void onApplicationResumed(boolean fromOnStop) {
        if (mPlayer != null) {
            mPlayer.onApplicationResumed();
            mPlayerControlsController.onApplicationResumed();
            updateProgress();
        }
    }

    public void onApplicationPaused() {
        mHandler.removeCallbacks(mProgressUpdater);
        mPlayerControlsController.onApplicationPaused();
        if (mPlayer != null) {
            mPlayer.onApplicationPaused();
        }
    }

    public void destroyPlayer() {
        mIsActive = false;
        if (mRichMediaController != null) {
            mRichMediaController.dismiss();
        }
        mHandler.removeCallbacks(mProgressUpdater);
        mPlayerControlsController.destroyController();
        if (mPlayer != null) {
            mPlayer.destroy();
            mPlayer = null;
        }
    }

    /**
     * Plays another source of the entry (a child entry) in its place, from the same position.
     */
    void switchToSource(RichMediaSourceData sourceData) {
        PlayKitUtils.getPKMediaResponse(mContext, sourceData.getSourceId(), mEntry.getEntryPlayerKs(),
                KMS.getInstance(mContext).getConfig(), new PlayKitUtils.OnGetPKMediaResponseListener() {
            @Override
            public void OnGetPKMediaResponseCompleted(ResultElement<PKMediaEntry> result) {
                if (mPlayer == null || !result.isSuccess()) {
                    return;
                }
                long position = mPlayer.getCurrentPosition();
                boolean isPlaying = mPlayer.isPlaying();
                mPlayer.prepare(new PKMediaConfig().setMediaEntry(result.getResponse()).setStartPosition(position));
                if (isPlaying) {
                    mPlayer.play();
                }
            }
        });
    }

    public long getCurrentPlaybackPosition() {
        return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }
}
