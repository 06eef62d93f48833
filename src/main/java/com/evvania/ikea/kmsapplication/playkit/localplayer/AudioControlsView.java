/*
 * Shows an audio player's control overlay: it inflates the layout, tints the seek bar, spinner and
 * play/pause backdrop with the app colour, and turns taps and seek-bar drags into ControlsEvent
 * objects for one registered PlayerControlsEvents listener. The flags mIsFullScreen,
 * mIsForcePortrait and mIsAdDisplayed decide which controls appear. handleFullScreen is the main
 * layout switch, and several visibility setters do nothing until it has set full-screen mode. Most
 * click handlers call the listener without a null check, so setControlsClickListener has to run
 * before the view takes input.
 */
package com.evvania.ikea.kmsapplication.playkit.localplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kaltura.playkit.PKLog;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.playkit.localplayer.BaseControlsView.PlayerControlsEvents.ControlsEvent;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.Formatter;
import java.util.Locale;

public class AudioControlsView extends BaseControlsView {
    private static final PKLog log = PKLog.get("AudioControlsView");

    /**
     * Size of one skip, in milliseconds, sent as the POSITION_JUMP payload; the backward button
     * sends it negated.
     */
    private static final int FIFTEEN_SEC = 15000;

    private ProgressBar mProgressBar;
    private SeekBar mSeekBar;
    private TextView mTimeIndicator;
    private ImageView mPlayPause;
    private View mPlayPauseContainer;
    private ImageView mSettings;
    private ImageView mOpenCuePoints;
    private ImageView mBackIcon;
    private ImageView mBackgroundImage;
    private ImageView mJump15Forward, mJump15Backward;
    private ConstraintLayout mPlayerControls;
    private LinearLayout mControlButtonsContainer;

    /**
     * Holds the last position passed to setTimePosition, so getTimePosition returns what the label
     * shows rather than asking the player.
     */
    private long mPosition = 0;
    private PlayerControlsEvents mControlsClickListener;
    /**
     * stringForTime reuses this buffer and its Formatter, clearing the buffer on each call instead
     * of allocating a new one per update.
     */
    private final StringBuilder formatBuilder;
    private final Formatter formatter;
    private boolean mIsForcePortrait, mIsRichMedia;
    private boolean mIsFullScreen = false;
    private boolean mIsAdDisplayed = false;
    private final boolean mIsMediaWithCuePoints;

    public AudioControlsView(Context context, boolean isForcePortrait, boolean isRichMedia, boolean isMediaWithCuePoints) {
        this(context, null, isForcePortrait, isRichMedia, isMediaWithCuePoints);
    }

    public AudioControlsView(Context context, AttributeSet attrs, boolean isForcePortrait, boolean isRichMedia, boolean isMediaWithCuePoints) {
        this(context, attrs, 0, isForcePortrait, isRichMedia, isMediaWithCuePoints);
    }

    /**
     * The layout must be inflated first because initPlayerControls looks up its children by id,
     * and the listeners are attached afterwards because they use the fields that lookup fills.
     */
    public AudioControlsView(Context context, AttributeSet attrs, int defStyleAttr, boolean isForcePortrait, boolean isRichMedia, boolean isMediaWithCuePoints) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.audio_controls_layout, this);
        mIsForcePortrait = isForcePortrait;
        mIsMediaWithCuePoints = isMediaWithCuePoints;
        mIsRichMedia = isRichMedia;
        initPlayerControls();
        setPlayerControlsListeners();
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    /**
     * Forced-portrait mode starts with the time label and seek bar visible and the screen-size
     * button hidden. Otherwise the view starts in embedded mode with the label, seek bar and
     * button row hidden until handleFullScreen shows them.
     */
    private void initPlayerControls() {
        int color = Utils.getAppColor(getContext());

        mProgressBar = findViewById(R.id.icon_progress_bar);
        mProgressBar.getIndeterminateDrawable().setColorFilter(Utils.getAppColor(getContext()), PorterDuff.Mode.SRC_ATOP);

        mTimeIndicator = findViewById(R.id.time_indicator);
        mTimeIndicator.setVisibility(View.INVISIBLE);

        mSeekBar = findViewById(R.id.seek_bar);
        mSeekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mSeekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        ImageView playPauseBackground = findViewById(R.id.play_pause_bg);
        playPauseBackground.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        mPlayPause = findViewById(R.id.icon_play_pause);
        mPlayPauseContainer = findViewById(R.id.play_pause_container);

        mSettings = findViewById(R.id.icon_settings);
        mOpenCuePoints = findViewById(R.id.open_cue_points);
        mBackIcon = findViewById(R.id.icon_back);
        mScreenSizeIcon = findViewById(R.id.icon_screen_size);

        mPlayerControls = findViewById(R.id.player_controls);
        mJump15Forward = findViewById(R.id.jump_15s_forward);
        mJump15Backward = findViewById(R.id.jump_15s_backward);
        mBackgroundImage = findViewById(R.id.background_image);

        // Media with cue points hides the poster image, leaving that area for the cue-point
        // content.
        mBackgroundImage.setVisibility(mIsMediaWithCuePoints ? View.INVISIBLE : View.VISIBLE);
        mPlayerControls.setVisibility(View.VISIBLE);

        mControlButtonsContainer = findViewById(R.id.play_pause_frame);
        mPlayPauseContainer.setVisibility(View.VISIBLE);

        if (mIsForcePortrait) {
            mTimeIndicator.setVisibility(View.VISIBLE);
            mSeekBar.setVisibility(View.VISIBLE);
            mScreenSizeIcon.setVisibility(View.INVISIBLE);
        } else {
            mTimeIndicator.setVisibility(View.INVISIBLE);
            mSeekBar.setVisibility(View.INVISIBLE);
            mControlButtonsContainer.setVisibility(View.INVISIBLE);
        }
        mOpenCuePoints.setOnClickListener(v -> {
            if (mControlsClickListener != null) {
                mControlsClickListener.onControlsEvent(new ControlsEvent(ControlsEvent.ButtonClickEvent.OPEN_CUE_POINTS));
            }
        });
        mOpenCuePoints.setVisibility(mIsMediaWithCuePoints && mIsFullScreen && mIsAdDisplayed ?  View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showHideTimeIndicator(boolean show) {
    }

    @Override
    public boolean getControlsVisibility() {
        // Only the outer controls container is checked; its children may still be hidden on their
        // own.
        return mPlayerControls.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setControlsVisibility(boolean toShow) {
        // Outside full screen the request is ignored, so the embedded layout keeps whatever
        // handleFullScreen set.
        if (mIsFullScreen) {
            mPlayerControls.setVisibility(toShow ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void setProgressBarVisibility(final boolean toShow) {
        ((Activity) getContext()).runOnUiThread(() -> mProgressBar.setVisibility(toShow ? View.VISIBLE : View.INVISIBLE));
    }

    @Override
    public void setBackButtonVisibility(boolean toShow) {
        mBackIcon.setVisibility(toShow ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setScreenSizeButtonVisibility(boolean isVisible) {
        // Uses GONE rather than INVISIBLE, so the hidden button frees its space in the layout.
        mScreenSizeIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSeekBarVisibility(boolean toShow) {
        log.d("setSeekBarVisibility  toShow = " + toShow);
        // The seek bar only follows this call in full screen outside forced portrait; in forced
        // portrait it stays visible as set during initialisation.
        if (!mIsForcePortrait) {
            if(mIsFullScreen) {
                mSeekBar.setVisibility(toShow ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    public void setSeekBarProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    @Override
    public void setSeekBarMode(boolean isEnabled) {
        log.d("setSeekBarMode  isEnabled = " + isEnabled);
        mSeekBar.setEnabled(isEnabled);
    }

    @Override
    public void setSeekBarSecondaryProgress(int progress) {
        mSeekBar.setSecondaryProgress(progress);
    }

    @Override
    public void setPlayPauseVisibility(boolean toShow, boolean isPlaying, boolean isTVPlay) {
        // Forced portrait always shows the button whatever toShow says, while other modes need
        // both toShow and full screen. The icon is the pause image while playing and the play
        // image otherwise.
        if ((toShow && mIsFullScreen) || mIsForcePortrait) {
            if (isPlaying) {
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
    public void setPlayPauseVisibility(boolean toShow, boolean isPlaying) {
        setPlayPauseVisibility(toShow, isPlaying, false);
    }

    @Override
    public void toggleControlsVisibility(boolean toShow) {
        // Unlike setControlsVisibility, this applies in any mode and also changes the play/pause
        // container.
        if (toShow) {
            mPlayerControls.setVisibility(View.VISIBLE);
            mPlayPauseContainer.setVisibility(View.VISIBLE);
        } else {
            mPlayerControls.setVisibility(View.INVISIBLE);
            mPlayPauseContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setControlsClickListener(PlayerControlsEvents listener) {
        this.mControlsClickListener = listener;
    }

    @Override
    public void setTimePosition(long duration, long position, boolean isLive) {
        // For example, position 65000 and duration 3725400 give "01:05", then the separator
        // string, then "1:02:05".
        mPosition = position;
        StringBuilder sb = new StringBuilder();
        String timeIndicatorTitle = getContext().getString(R.string.time_indicator_separator);
        mTimeIndicator.setText(sb.append(stringForTime(mPosition)).append(timeIndicatorTitle).append(stringForTime(duration)));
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
                mControlsClickListener.onControlsEvent(new ControlsEvent(ControlsEvent.ButtonClickEvent.DRAGG_STARTED));
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags raise DRAGGING, so setSeekBarProgress calls made during playback
                // do not feed back as seek events.
                if (fromUser) {
                    mControlsClickListener.onControlsEvent(new ControlsEvent(ControlsEvent.ButtonClickEvent.DRAGGING, progress));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The drag end reports the bar's final progress, which the listener can use as the
                // seek target.
                mControlsClickListener.onControlsEvent(new ControlsEvent(ControlsEvent.ButtonClickEvent.DRAGG_ENDED, seekBar.getProgress()));
            }
        });

        mJump15Backward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlsClickListener.onControlsEvent(new ControlsEvent(ControlsEvent.ButtonClickEvent.POSITION_JUMP, -FIFTEEN_SEC));
            }
        });
        mJump15Forward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlsClickListener.onControlsEvent(new ControlsEvent(ControlsEvent.ButtonClickEvent.POSITION_JUMP, FIFTEEN_SEC));
            }
        });
    }

    @Override
    public void handleFullScreen(boolean isFullScreen, final boolean isPlaying) {
        // The flag is stored first because the setPlayPauseVisibility call at the end of this
        // method reads it.
        mIsFullScreen = isFullScreen;
        if (mIsFullScreen) {
            // Entering full screen stops any animation still running on the screen-size button.
            mScreenSizeIcon.clearAnimation();
        }
        mOpenCuePoints.setVisibility(isFullScreen && mIsMediaWithCuePoints & !mIsAdDisplayed ?  View.VISIBLE : View.INVISIBLE);
        mControlButtonsContainer.setVisibility(isFullScreen ? View.VISIBLE : View.INVISIBLE);
        mTimeIndicator.setVisibility(isFullScreen ? View.VISIBLE : View.INVISIBLE);
        mSeekBar.setVisibility(isFullScreen ? View.VISIBLE : View.INVISIBLE);
        // The screen-size button and the back button swap: the back button shows only in full
        // screen, the size button only outside it.
        setScreenSizeButtonVisibility(!isFullScreen);
        setBackButtonVisibility(isFullScreen);
        // Passing true means the button appears in full screen and hides outside it, unless forced
        // portrait keeps it shown.
        setPlayPauseVisibility(true, isPlaying); // show only if full screen or force portrait
    }

    public void setBackgroundImage(String cuePointPosterImageUrl) {
        // Picasso loads the image in the background and sets it on the poster view when it
        // arrives.
        Picasso.with(getContext())
                .load(cuePointPosterImageUrl)
                .into(mBackgroundImage);
    }

    @Override
    public void showRichMediaButtonIfNeeded(boolean isAdCuePoint) {
        // The cue-point button appears only for media with cue points, in full screen and with no
        // ad playing. For other media the poster image hides while an ad plays and returns
        // afterwards.
        mIsAdDisplayed = isAdCuePoint;
        mOpenCuePoints.setVisibility(mIsMediaWithCuePoints && mIsFullScreen && !mIsAdDisplayed ?  View.VISIBLE : View.INVISIBLE);
        if (!mIsMediaWithCuePoints) {
            mBackgroundImage.setVisibility(mIsAdDisplayed ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private String stringForTime(long timeMs) {
        // Adding 500 before dividing rounds to the nearest second. For example, 3725400 ms becomes
        // 3725 s, giving 1 hour, 2 minutes and 5 seconds, and 65499 ms becomes 65 s.
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        // The shared buffer is cleared so the new text does not follow the last result. Each
        // result is copied with toString before the next call, so the two calls in setTimePosition
        // do not overwrite each other.
        formatBuilder.setLength(0);
        // Hours appear only when non-zero, so 3725 s formats as "1:02:05" and 65 s as "01:05".
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }
}
