package com.evvania.ikea.kmsapplication.playkit.localplayer;

import com.kaltura.playkit.PKMediaConfig;
import com.kaltura.playkit.Player;
import com.evvania.ikea.kmsapplication.playkit.localplayer.BaseControlsView.PlayerControlsEvents;
import com.evvania.ikea.kmsapplication.playkit.localplayer.BaseControlsView.PlayerControlsEvents.ControlsEvent;

/**
 * Joins a controls view (video, audio, live) to the player: its buttons play, pause, replay, jump and seek (the seek
 * bar runs from 0 to 100 % of the duration), its settings button opens the track selection ({@link TracksController}),
 * and it shows the player's state and position. Every controls event is also handed to the presenter's listener.
 */
public class PlayerControlsController implements PlayerControlsControllerInterface, PlayerControlsEvents {

    /**
     * The seek bar runs from 0 to this value, so its progress is a percent of the duration. A drag
     * to 50 on a 120000 ms video seeks to 60000 ms.
     */
    private static final int SEEK_BAR_MAX = 100;

    private final BaseControlsView mControlsView;
    private final PlayerControlsEvents mControlsEventsListener;
    private final TracksController mTracksController;
    private final boolean mIsLive;
    private Player mPlayer;
    private boolean mIsFullscreen;
    private boolean mIsDragging;

    public PlayerControlsController(BaseControlsView controlsView, boolean isLive, PlayerControlsEvents controlsEventsListener) {
        mControlsView = controlsView;
        mIsLive = isLive;
        mControlsEventsListener = controlsEventsListener;
        mTracksController = new TracksController(controlsView);
        // The tracks controller and the view both report here, so their events also reach the
        // presenter's listener through onControlsEvent.
        mTracksController.setControlsClickListener(this);
        mControlsView.setControlsClickListener(this);
    }

    @Override
    public void setPlayer(Player player, PKMediaConfig mediaConfig) {
        mPlayer = player;
        mTracksController.setPlayer(player);
        mControlsView.setSeekBarMode(true);
        updateControls();
    }

    /**
     * Shows the player's state and position on the controls; the presenter calls it on the player's events and
     * progress.
     */
    public void updateControls() {
        if (mPlayer == null) {
            return;
        }
        long duration = mPlayer.getDuration();
        long position = mPlayer.getCurrentPosition();
        mControlsView.setPlayPauseVisibility(true, mPlayer.isPlaying());
        // While the user drags, the thumb and the time follow the finger (DRAGGING), not the
        // player. The buffered bar still updates.
        if (!mIsDragging) {
            mControlsView.setTimePosition(duration, position, mIsLive);
            mControlsView.setSeekBarProgress(toProgress(position, duration));
        }
        mControlsView.setSeekBarSecondaryProgress(toProgress(mPlayer.getBufferedPosition(), duration));
    }

    @Override
    public void onControlsEvent(ControlsEvent controlsEvent) {
        if (mPlayer != null) {
            long duration = mPlayer.getDuration();
            switch (controlsEvent.getButtonClickEvent()) {
                case PLAY_PAUSE:
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                    } else if (duration > 0 && mPlayer.getCurrentPosition() >= duration) {
                        mPlayer.replay();
                    } else {
                        mPlayer.play();
                    }
                    break;
                case POSITION_JUMP:
                    // The jump is added to the position and kept within 0 to the duration. At 5000
                    // ms, a jump of -10000 seeks to 0.
                    mPlayer.seekTo(Math.max(0, Math.min(duration, mPlayer.getCurrentPosition() + controlsEvent.getPosition())));
                    break;
                case DRAGG_STARTED:
                    mIsDragging = true;
                    break;
                case DRAGGING:
                    // Only shows the time under the thumb; no seek happens until the drag ends.
                    // Position 30 of a 200000 ms video shows 60000 ms.
                    mControlsView.setTimePosition(duration, duration * controlsEvent.getPosition() / SEEK_BAR_MAX, mIsLive);
                    break;
                case DRAGG_ENDED:
                    mIsDragging = false;
                    // Multiplying before dividing keeps precision: 33 of 10000 ms gives 3300 ms.
                    mPlayer.seekTo(duration * controlsEvent.getPosition() / SEEK_BAR_MAX);
                    break;
                case SELECT_TRACKS_DIALOG:
                    mTracksController.toggleTrackSelectionDialogVisibility(true);
                    break;
                case CLOSE_TRACK_SELECTION_DIALOG:
                    mTracksController.toggleTrackSelectionDialogVisibility(false);
                    break;
                default:
                    break;
            }
        }
        // The listener hears every event, even while no player is set.
        mControlsEventsListener.onControlsEvent(controlsEvent);
    }

    @Override
    public void handleScreenOrientationChange(boolean isLandscape) {
        mIsFullscreen = isLandscape;
        if (!isLandscape) {
            // the embedded player keeps its controls, whatever full screen hid
            mControlsView.toggleControlsVisibility(true);
        }
        mControlsView.handleFullScreen(isLandscape, mPlayer != null && mPlayer.isPlaying());
    }

    /** Shows or hides the controls in full screen; a controller made for an entry shown in full screen takes its layout. */
    public void showControls(boolean show) {
        // A controller first shown for a full-screen entry switches to the full-screen layout, so
        // the visibility call below applies.
        if (show && !mIsFullscreen) {
            handleScreenOrientationChange(true);
        }
        // Outside full screen the controls stay as they are.
        if (mIsFullscreen) {
            mControlsView.toggleControlsVisibility(show);
        }
    }

    @Override
    public void handleContainerClick() {
        if (mIsFullscreen) {
            mControlsView.toggleControlsVisibility(!mControlsView.getControlsVisibility());
        }
    }

    @Override
    public void onApplicationResumed() {
        updateControls();
    }

    @Override
    public void onApplicationPaused() {
        // The track dialog is closed when the app goes to the background.
        mTracksController.toggleTrackSelectionDialogVisibility(false);
    }

    public void destroyController() {
        mTracksController.destroyController();
        // After this, updateControls does nothing and events only go to the listener.
        mPlayer = null;
    }

    private static int toProgress(long position, long duration) {
        // A duration of 0 or less shows 0 rather than dividing by it. 45000 of 180000 ms gives 25.
        return duration > 0 ? (int) (position * SEEK_BAR_MAX / duration) : 0;
    }
}
