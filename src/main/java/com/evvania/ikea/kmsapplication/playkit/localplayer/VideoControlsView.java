/*
 * A video player's control overlay: it inflates its layout, tints its widgets with the app color,
 * and turns taps and seek-bar drags into ControlsEvent values for one PlayerControlsEvents
 * listener. Which widgets show depends on three flags read together: mIsForcePortrait, fixed at
 * construction; mIsFullScreen, set by handleFullScreen; and mIsAdDisplayed, set by
 * showRichMediaButtonIfNeeded. Several setters ignore their argument unless full screen is on.
 * setTimePosition stores the last position and renders "position, separator, total" text through a
 * shared Formatter. setControlsClickListener must be called before any widget is tapped, because
 * only the cue-points handler checks the listener for null.
 */
package com.evvania.ikea.kmsapplication.playkit.localplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kaltura.playkit.PKLog;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.playkit.localplayer.BaseControlsView.PlayerControlsEvents.ControlsEvent;
import com.evvania.ikea.kmsapplication.utils.Utils;

import java.util.Formatter;
import java.util.Locale;

public class VideoControlsView extends BaseControlsView {
    private PlayerControlsEvents mControlsClickListener;
    private static final PKLog log = PKLog.get("PlayerControlsView");
    private boolean mIsForcePortrait;
    private boolean mIsMediaWithCuePoints;
    //Controls views
    private ProgressBar mProgressBar;
    private ConstraintLayout mPlayerControls;
    private ImageView mOpenCuePoints;
    private ImageView mBackIcon;
    private TextView mTimeIndicator;
    private SeekBar mSeekBar;
    private ImageView mPlayPause;
    private ImageView mSettings;
    private ImageView mVrCardboardIcon;
    private View mPlayPauseContainer;
    /**
     * Last position given to setTimePosition, returned by getTimePosition; stays 0 until the first
     * call.
     */
    private long mPosition = 0;
    private boolean mIsFullScreen = false;
    private boolean mIsAdDisplayed = false;
    private boolean mIsRichMedia;
    /**
     * The Formatter below writes into this builder, and stringForTime clears it before each
     * format, so both must be used as a pair.
     */
    private final StringBuilder formatBuilder;
    private final Formatter formatter;

    /**
     * Inflation must come before initPlayerControls because its findViewById calls need the
     * inflated children. The flags must also be set first, since initPlayerControls reads
     * mIsForcePortrait and mIsMediaWithCuePoints.
     */
    public VideoControlsView(@NonNull Context context, AttributeSet attrs, int defStyleAttr, boolean forcePortrait, boolean isRichMedia, boolean isMediaWithCuePoints) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.video_controls_layout, this);
        mIsForcePortrait = forcePortrait;
        mIsMediaWithCuePoints = isMediaWithCuePoints;
        mIsRichMedia = isRichMedia;
        initPlayerControls();
        setPlayerControlsListeners();
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    public VideoControlsView(@NonNull Context context, AttributeSet attrs, boolean forcePortrait, boolean isRichMedia, boolean isMediaWithCuePoints) {
        // Passes 0 as defStyleAttr.
        this(context, attrs, 0, forcePortrait, isRichMedia, isMediaWithCuePoints);
    }

    public VideoControlsView(@NonNull Context context, boolean forcePortrait, boolean isRichMedia, boolean isMediaWithCuePoints) {
        this(context, (AttributeSet) null, forcePortrait, isRichMedia, isMediaWithCuePoints);
    }

    private void initPlayerControls() {
        int color = Utils.getAppColor(getContext());
        mProgressBar = findViewById(R.id.icon_progress_bar);
        mProgressBar.getIndeterminateDrawable().setColorFilter(Utils.getAppColor(getContext()), android.graphics.PorterDuff.Mode.SRC_ATOP);
        mTimeIndicator = findViewById(R.id.time_indicator);
        mSeekBar = findViewById(R.id.seek_bar);
        mSeekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mSeekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        ImageView playPauseBG = findViewById(R.id.play_pause_bg);
        playPauseBG.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mPlayPause = findViewById(R.id.icon_play_pause);
        mPlayPauseContainer = findViewById(R.id.play_pause_container);
        mSettings = findViewById(R.id.icon_settings);
        mOpenCuePoints = findViewById(R.id.open_cue_points);
        mBackIcon = findViewById(R.id.icon_back);
        // mScreenSizeIcon is not declared in this class, so it is the inherited field.
        mScreenSizeIcon = (findViewById(R.id.icon_screen_size));
        mVrCardboardIcon = findViewById(R.id.vr_cardboard_icon);
        // Calls the listener without a null check, so a tap before setControlsClickListener
        // throws.
        mVrCardboardIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlsClickListener.onControlsEvent(new ControlsEvent(ControlsEvent.ButtonClickEvent.TOGGLE_VR));
            }
        });

        mPlayerControls = findViewById(R.id.player_controls);
        //Init visibility
        mPlayerControls.setVisibility(VISIBLE);
        // In forced portrait the time text and seek bar start visible and the screen-size button
        // is hidden. Otherwise they start hidden until handleFullScreen(true) shows them.
        if (mIsForcePortrait) {
            mTimeIndicator.setVisibility(VISIBLE);
            mSeekBar.setVisibility(VISIBLE);
            mScreenSizeIcon.setVisibility(INVISIBLE);
        } else {
            mTimeIndicator.setVisibility(GONE);
            mSeekBar.setVisibility(INVISIBLE);
        }
        mOpenCuePoints.setOnClickListener(view -> {
            if ( mControlsClickListener != null) {
                mControlsClickListener.onControlsEvent(new ControlsEvent(ControlsEvent.ButtonClickEvent.OPEN_CUE_POINTS));
            }
        });
        // mIsFullScreen is still false here, so the cue-points button always starts INVISIBLE;
        // handleFullScreen and showRichMediaButtonIfNeeded recompute it later.
        mOpenCuePoints.setVisibility(mIsMediaWithCuePoints && mIsFullScreen && !mIsAdDisplayed? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean getControlsVisibility() {
        return mPlayerControls.getVisibility() == VISIBLE;
    }

    @Override
    public void setControlsVisibility(boolean isEnabled) {
        // Outside full screen the call is ignored, so controls cannot be shown or hidden by this
        // method in the inline layout.
        if (mIsFullScreen) {
            mPlayerControls.setVisibility(isEnabled ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public void setProgressBarVisibility(final boolean toShow) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(toShow ? VISIBLE : INVISIBLE);
            }
        });
    }

    @Override
    public void setBackButtonVisibility(boolean isVisible) {
        mBackIcon.setVisibility(isVisible ? VISIBLE : INVISIBLE);
    }

    @Override
    public void setScreenSizeButtonVisibility(boolean isVisible) {
        // GONE rather than INVISIBLE, so the hidden button frees its layout space.
        mScreenSizeIcon.setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public void setSeekBarVisibility(boolean toShow) {
        log.d("setSeekBarVisibility  toShow = " + toShow);
        //If the video is forced portrait then the seek bar should never be hidden
        if (!mIsForcePortrait && mIsFullScreen) {
            mSeekBar.setVisibility(toShow ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public void setSeekBarProgress(int progressIndicator) {
        mSeekBar.setProgress(progressIndicator);
    }

    @Override
    public void setSeekBarMode(boolean isEnabled) {
        log.d("setSeekBarMode  isEnabled = " + isEnabled);
        mSeekBar.setEnabled(isEnabled);
    }

    @Override
    public void setSeekBarSecondaryProgress(int secondaryPosition) {
        mSeekBar.setSecondaryProgress(secondaryPosition);
    }

    @Override
    public void setPlayPauseVisibility(boolean isVisible, boolean isVideoPlaying, boolean isLiveMedia) {
        //Checking mIsForcePortrait shows the play icon also when the layout is portrait
        if ((isVisible && mIsFullScreen) || mIsForcePortrait) {
            if (isVideoPlaying) {
                mPlayPause.setImageResource(R.drawable.player_pause_icon);
            } else {
                mPlayPause.setImageResource(R.drawable.player_play_icon);
            }
            mPlayPauseContainer.setVisibility(View.VISIBLE);
        } else {
            mPlayPauseContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setPlayPauseVisibility(boolean isVisible, boolean isVideoPlaying) {
        // Delegates with isLiveMedia false.
        setPlayPauseVisibility(isVisible, isVideoPlaying, false);
    }

    @Override
    public void setControlsClickListener(PlayerControlsEvents listener) {
        mControlsClickListener = listener;
    }

    @Override
    public void setTimePosition(final long totalTime, final long playerPosition, boolean isLive) {
        mPosition = playerPosition;
        // With the two formatted times, e.g. 65,000 ms and 3,725,000 ms, this yields "01:05", then
        // the separator string, then "1:02:05".
        StringBuilder sb = new StringBuilder()
                .append(stringForTime(playerPosition))
                .append(getContext().getString(R.string.time_indicator_separator))
                .append(stringForTime(totalTime));
        mTimeIndicator.setText(sb);
    }

    @Override
    public long getTimePosition() {
        return mPosition;
    }

    private void setPlayerControlsListeners() {
        mPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlsClickListener.onControlsEvent(new ControlsEvent(ControlsEvent.ButtonClickEvent.PLAY_PAUSE));
            }
        });

        mSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlsClickListener.onControlsEvent(new ControlsEvent(ControlsEvent.ButtonClickEvent.SELECT_TRACKS_DIALOG));
            }
        });

        mBackIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlsClickListener.onControlsEvent(new ControlsEvent(ControlsEvent.ButtonClickEvent.BACK_BUTTON));
            }
        });

        mScreenSizeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlsClickListener.onControlsEvent(new ControlsEvent(ControlsEvent.ButtonClickEvent.FULL_SCREEN_SIZE));
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Fires on every touch start and does not require a user-driven progress change.
                mControlsClickListener.onControlsEvent(new ControlsEvent(ControlsEvent.ButtonClickEvent.DRAGG_STARTED));
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Filtering on fromUser keeps setSeekBarProgress calls from the player from being
                // echoed back as DRAGGING events.
                if (fromUser) {
                    mControlsClickListener.onControlsEvent(new ControlsEvent(ControlsEvent.ButtonClickEvent.DRAGGING, progress));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the final progress so the listener can seek to where the drag stopped.
                mControlsClickListener.onControlsEvent(new ControlsEvent(ControlsEvent.ButtonClickEvent.DRAGG_ENDED, seekBar.getProgress()));
            }
        });
    }

    @Override
    public void toggleControlsVisibility(boolean toShow) {
        // Unlike setControlsVisibility, this applies regardless of full screen and also toggles
        // the play/pause container.
        if (toShow) {
            mPlayerControls.setVisibility(VISIBLE);
            mPlayPauseContainer.setVisibility(VISIBLE);
        } else {
            mPlayerControls.setVisibility(INVISIBLE);
            mPlayPauseContainer.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void handleFullScreen(boolean toFullScreen, boolean isVideoPlaying) {
        // The flag is stored first because setPlayPauseVisibility, called at the end, reads
        // mIsFullScreen.
        mIsFullScreen = toFullScreen;
        if (mIsFullScreen) {
            // Clears any animation still running on the screen-size icon before it is hidden
            // below.
            mScreenSizeIcon.clearAnimation();
        }
        mOpenCuePoints.setVisibility(toFullScreen && mIsMediaWithCuePoints && !mIsAdDisplayed ? VISIBLE : INVISIBLE);
        mPlayPauseContainer.setVisibility(toFullScreen ? VISIBLE : INVISIBLE);
        mTimeIndicator.setVisibility(toFullScreen ? VISIBLE : GONE);
        mSeekBar.setVisibility(toFullScreen ? VISIBLE : INVISIBLE);
        // The screen-size button shows only inline and the back button only in full screen, so
        // exactly one of them is visible.
        setScreenSizeButtonVisibility(!toFullScreen);
        setBackButtonVisibility(toFullScreen);
        // isVisible is true, so the container shows in full screen and stays hidden inline unless
        // portrait is forced. This call overrides the container visibility set three lines above.
        setPlayPauseVisibility(true, isVideoPlaying);
    }

    private String stringForTime(long timeMs) {
        // Adding 500 rounds to the nearest second: 59,500 ms becomes 60 s, shown as "01:00". Hours
        // are not wrapped, and the hour field appears only when hours > 0: 3,725,000 ms becomes
        // 3725 s, shown as "1:02:05".
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        // Clears the shared buffer so each result holds only this call's text and not earlier
        // output.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    public void showVRIcon(boolean isShow) {
        // GONE removes the icon from layout rather than leaving empty space.
        mVrCardboardIcon.setVisibility(isShow ? VISIBLE : GONE);
    }

    @Override
    public void showRichMediaButtonIfNeeded(boolean isAdNotDisplayed) {
        // The argument is inverted: passing true means no ad is showing, so the cue-points button
        // may appear if the media has cue points and the view is full screen.
        mIsAdDisplayed = !isAdNotDisplayed;
        mOpenCuePoints.setVisibility(mIsMediaWithCuePoints && mIsFullScreen && !mIsAdDisplayed ? VISIBLE : INVISIBLE);
    }

    @Override
    public void showHideTimeIndicator(boolean toShow) {

    }
}
