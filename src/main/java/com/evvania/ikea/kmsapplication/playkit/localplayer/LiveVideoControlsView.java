/*
 * Builds the overlay of on-screen controls for a live stream: it inflates its layout, finds the
 * child views and turns button taps and seek bar drags into ControlsEvent objects for one
 * listener. That listener comes from setControlsClickListener and must be set before the user can
 * touch the controls, because most click handlers call it directly. The full-screen flag, set only
 * by handleFullScreen, decides whether several visibility setters do anything. The pause flag
 * joins play/pause taps with setTimePosition, which styles the stream as live or as behind live.
 */
package com.evvania.ikea.kmsapplication.playkit.localplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmsapplication.views.SeekBarIndicated;

import java.util.Formatter;
import java.util.Locale;

public class LiveVideoControlsView extends BaseControlsView {
    private static final PKLog log = PKLog.get("PlayerControlsView");
    /**
     * Distance from the end, in milliseconds, within which setTimePosition styles playback as
     * live.
     */
    private static final int FIFTEEN_SEC = 15000;

    private PlayerControlsEvents mControlsClickListener;

    private ConstraintLayout mPlayerControls;
    private ImageView mBackIcon;
    private ProgressBar mProgressBar;
    private TextView mLiveIndicator;
    private ImageView mPlayPause;
    private ImageView mSettings;
    private View mPlayPauseContainer;
    private SeekBarIndicated mSeekBar;
    private ImageView mOpenCuePoints;

    /**
     * Last position passed to setTimePosition, returned unchanged by getTimePosition.
     */
    private long mPosition = 0L;

    /**
     * Set when the user pauses while playing, so the view stays styled as behind live even within
     * the live window. Only a seek drag start or a tap on the live indicator clears it.
     */
    private boolean mPausePressed = false;
    /**
     * Matches the icon last chosen by setPlayPauseVisibility: true only while the pause icon is
     * shown.
     */
    private boolean mPlaying = false;
    /**
     * False until handleFullScreen is called, so gated setters such as setControlsVisibility and
     * setSeekBarVisibility do nothing before then.
     */
    private boolean mIsFullScreen;
    private boolean mIsForcePortrait;
    private boolean mIsMediaWithCuePoints;
    private boolean mIsRichMedia;

    /**
     * One buffer is reused for every stringForTime call, so the formatter does not allocate a new
     * one each time.
     */
    private final StringBuilder formatBuilder;
    private final Formatter formatter;

    public LiveVideoControlsView(Context context, boolean isForcePortrait, boolean isRichMediaAvailable, boolean isMediaWithCuePoints) {
        this(context, null, isForcePortrait, isRichMediaAvailable, isMediaWithCuePoints);
    }

    public LiveVideoControlsView(Context context, AttributeSet attrs, boolean isForcePortrait, boolean isRichMediaAvailable, boolean isMediaWithCuePoints) {
        this(context, attrs, 0, isForcePortrait, isRichMediaAvailable, isMediaWithCuePoints);
    }

    /**
     * The layout must be inflated before initPlayerControls, because findViewById only finds
     * inflated children. Listeners are attached after that, once the views exist.
     */
    public LiveVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr, boolean isForcePortrait, boolean isRichMediaAvailable, boolean isMediaWithCuePoints) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.live_video_controls_layout, this);
        mIsForcePortrait = isForcePortrait;
        mIsMediaWithCuePoints = isMediaWithCuePoints;
        mIsRichMedia = isRichMediaAvailable;

        initPlayerControls();
        setPlayerControlsListeners();

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    private void initPlayerControls() {
        int mainBarBgColor = Color.parseColor("#e20f24");

        mProgressBar = findViewById(R.id.icon_progress_bar);
        // Tints the loading spinner with the app colour returned by Utils.
        mProgressBar.getIndeterminateDrawable().setColorFilter(Utils.getAppColor(getContext()) , PorterDuff.Mode.SRC_ATOP);
        mLiveIndicator = findViewById(R.id.live_indicator);
        mLiveIndicator.setText(getContext().getString(R.string.live));
        mLiveIndicator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the live indicator clears the pause flag, moves the bar to progress 100
                // and sends DRAGG_ENDED with that value, so the listener seeks as if a drag had
                // ended there.
                mPausePressed = false;
                mSeekBar.setProgress(100);
                mControlsClickListener.onControlsEvent(new PlayerControlsEvents.ControlsEvent(PlayerControlsEvents.ControlsEvent.ButtonClickEvent.DRAGG_ENDED, mSeekBar.getProgress()));
            }
        });
        mSeekBar = findViewById(R.id.seek_bar);
        mSeekBar.setSeekBarColor(Color.parseColor("#cce20f24"), Color.parseColor("#ffffff"));
        mSeekBar.setImageViewIndicatorColor(Color.parseColor("#cce20f24"));
        ((ImageView) findViewById(R.id.play_pause_bg)).setColorFilter(mainBarBgColor, PorterDuff.Mode.SRC_ATOP);
        mPlayPause = findViewById(R.id.icon_play_pause);
        mPlayPauseContainer = findViewById(R.id.play_pause_container);
        mSettings = findViewById(R.id.icon_settings);
        mOpenCuePoints = findViewById(R.id.open_cue_points);
        mBackIcon = findViewById(R.id.icon_back);
        mScreenSizeIcon = findViewById(R.id.icon_screen_size);
        mPlayerControls = findViewById(R.id.player_controls);
        mPlayerControls.setVisibility(VISIBLE);

        // In forced portrait the seek bar shows from the start and the screen-size icon is hidden.
        // Otherwise the bar waits for handleFullScreen to show it.
        if (mIsForcePortrait) {
            mSeekBar.setVisibility(VISIBLE);
            mScreenSizeIcon.setVisibility(INVISIBLE);
        } else {
            mSeekBar.setVisibility(INVISIBLE);
        }

        mOpenCuePoints.setOnClickListener(v -> {
            if (mControlsClickListener != null) {
                mControlsClickListener.onControlsEvent(new PlayerControlsEvents.ControlsEvent(PlayerControlsEvents.ControlsEvent.ButtonClickEvent.OPEN_CUE_POINTS));
            }
        });

        // mIsFullScreen is still false during construction, so this starts the cue-point button
        // invisible. handleFullScreen shows it later.
        mOpenCuePoints.setVisibility(mIsMediaWithCuePoints && mIsFullScreen ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showRichMediaButtonIfNeeded(boolean enable) {
    }

    @Override
    public boolean getControlsVisibility() {
        return mPlayerControls.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setControlsVisibility(boolean isVisible) {
        // Outside full screen this request is ignored and the controls keep their current
        // visibility.
        if (mIsFullScreen) {
            mPlayerControls.setVisibility((isVisible) ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public void setProgressBarVisibility(boolean toShow) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility((toShow) ? VISIBLE : INVISIBLE);
            }
        });
    }

    @Override
    public void setBackButtonVisibility(boolean isVisible) {
            mBackIcon.setVisibility((isVisible) ? VISIBLE : INVISIBLE);
    }

    @Override
    public void setScreenSizeButtonVisibility(boolean isVisible) {
        // Hiding uses GONE, which takes the icon out of the layout, while the other setters here
        // use INVISIBLE.
        mScreenSizeIcon.setVisibility((isVisible) ? VISIBLE : View.GONE);
    }

    @Override
    public void setSeekBarVisibility(boolean toShow) {
        log.d("setSeekBarVisibility  toShow = " + toShow);
        if (mIsFullScreen) {
            mSeekBar.setVisibility((toShow) ? VISIBLE : INVISIBLE);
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
    public void showHideTimeIndicator(boolean show) {
        // Returns early when the indicator is already visible and show is asked, or is GONE and
        // hide is asked. Otherwise it becomes visible only when show is true and the view is in
        // full screen.
        if ((mLiveIndicator.getVisibility() == VISIBLE && show) ||
                mLiveIndicator.getVisibility() == GONE && !show) {
            return;
        }
        mLiveIndicator.setVisibility((show && mIsFullScreen) ? VISIBLE : INVISIBLE);
    }

    @Override
    public void setSeekBarSecondaryProgress(int progress) {
        mSeekBar.setSecondaryProgress(progress);
    }

    @Override
    public void setPlayPauseVisibility(boolean toShow, boolean isPlaying, boolean showRefreshIcon) {
        // Forced portrait shows the button whatever toShow and full screen are. The refresh icon
        // wins over isPlaying and counts as not playing, so tapping it never sets the pause flag.
        if ((toShow && mIsFullScreen) || mIsForcePortrait) {
            if (showRefreshIcon) {
                mPlaying = false;
                mPlayPause.setImageResource(R.drawable.player_refresh_icon);
            } else if (!isPlaying) {
                mPlaying = false;
                mPlayPause.setImageResource(R.drawable.player_play_icon);
            } else {
                mPlaying = true;
                mPlayPause.setImageResource(R.drawable.player_pause_icon);
            }
            mPlayPauseContainer.setVisibility(VISIBLE);
        } else {
            mPlayPauseContainer.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setPlayPauseVisibility(boolean toShow, boolean isPlaying) {
        // Same as the three-argument form with the refresh icon turned off.
        setPlayPauseVisibility(toShow, isPlaying, false);
    }

    @Override
    public void setControlsClickListener(PlayerControlsEvents listener) {
        mControlsClickListener = listener;
    }

    @Override
    public void setTimePosition(long duration, long position, boolean isLiveNow) {
        // For example, duration 600000 and position 590000 give 10000, which is within 15000, so
        // the live style is used unless the user paused. Position 500000 gives 100000, and the
        // indicator reads " -01:40".
        long timeToEnd = duration - position;
        mPosition = position;
        // A user pause keeps the behind-live style even near the end, until a drag or a live tap
        // clears the flag.
        if (timeToEnd <= FIFTEEN_SEC && !mPausePressed) {
            mLiveIndicator.setBackgroundResource(R.drawable.player_live_icon_background);
            mSeekBar.setProgressColor(Color.parseColor("#e20f24"));
        } else {
            mSeekBar.setIndicatorText(" -" + stringForTime(timeToEnd));
            mLiveIndicator.setBackgroundResource(R.drawable.player_nolive_icon_background);
            mSeekBar.setProgressColor(Color.parseColor("#ccffffff"));
        }
    }

    @Override
    public long getTimePosition() {
        return mPosition;
    }

    private void setPlayerControlsListeners() {
        mPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a tap while playing, which is a pause, sets the flag. A tap that resumes
                // play leaves it as it was.
                if (mPlaying) {
                    mPausePressed = true;
                }
                mControlsClickListener.onControlsEvent(new PlayerControlsEvents.ControlsEvent(PlayerControlsEvents.ControlsEvent.ButtonClickEvent.PLAY_PAUSE));
            }
        });
        mSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlsClickListener.onControlsEvent(new PlayerControlsEvents.ControlsEvent(PlayerControlsEvents.ControlsEvent.ButtonClickEvent.SELECT_TRACKS_DIALOG));

            }
        });
        mBackIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlsClickListener.onControlsEvent(new PlayerControlsEvents.ControlsEvent(PlayerControlsEvents.ControlsEvent.ButtonClickEvent.BACK_BUTTON));
            }
        });
        mScreenSizeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlsClickListener.onControlsEvent(new PlayerControlsEvents.ControlsEvent(PlayerControlsEvents.ControlsEvent.ButtonClickEvent.FULL_SCREEN_SIZE));
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Starting a drag clears the pause flag, so dragging back to the end can bring
                // back the live style.
                mPausePressed = false;
                mControlsClickListener.onControlsEvent(new PlayerControlsEvents.ControlsEvent(PlayerControlsEvents.ControlsEvent.ButtonClickEvent.DRAGG_STARTED));
                mSeekBar.setIndicatorVisibility(VISIBLE);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded. Progress set through setSeekBarProgress sends no
                // DRAGGING event.
                if (fromUser) {
                    mControlsClickListener.onControlsEvent(new PlayerControlsEvents.ControlsEvent(PlayerControlsEvents.ControlsEvent.ButtonClickEvent.DRAGGING, progress));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reports where the drag ended, which the listener uses as the seek target, and
                // then hides the time indicator.
                mControlsClickListener.onControlsEvent(new PlayerControlsEvents.ControlsEvent(PlayerControlsEvents.ControlsEvent.ButtonClickEvent.DRAGG_ENDED, seekBar.getProgress()));
                mSeekBar.setIndicatorVisibility(INVISIBLE);
            }
        });
    }

    /**
     * Unlike setControlsVisibility, this ignores full screen and also switches the play/pause
     * container.
     */
    @Override
    public void toggleControlsVisibility(boolean isVisible) {
        if (isVisible) {
            mPlayerControls.setVisibility(VISIBLE);
            mPlayPauseContainer.setVisibility(VISIBLE);
        } else {
            mPlayerControls.setVisibility(INVISIBLE);
            mPlayPauseContainer.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void handleFullScreen(boolean isFullScreen, boolean isPlaying) {
        // Stored first because setPlayPauseVisibility at the end reads this flag.
        mIsFullScreen = isFullScreen;
        if (mIsFullScreen) {
            // Stops any animation running on the screen-size icon, which the call below then
            // hides.
            mScreenSizeIcon.clearAnimation();
        }

        mOpenCuePoints.setVisibility(isFullScreen && mIsMediaWithCuePoints ? View.VISIBLE : View.INVISIBLE);
        mPlayPauseContainer.setVisibility(isFullScreen ? VISIBLE : INVISIBLE);
        mSeekBar.setVisibility(isFullScreen ? VISIBLE : INVISIBLE);
        mLiveIndicator.setVisibility(mIsFullScreen ? VISIBLE : INVISIBLE);
        setScreenSizeButtonVisibility(!isFullScreen);
        setBackButtonVisibility(isFullScreen);
        // Passes toShow as true, so in full screen the icon is refreshed to match isPlaying.
        // Outside full screen it is hidden unless portrait is forced.
        setPlayPauseVisibility(true, isPlaying);
    }

    private String stringForTime(long timeMs) {
        // Adding 500 rounds to the nearest second. For example, 3725400 ms gives 3725 s, which is
        // 1 hour, 2 minutes and 5 seconds, shown as "1:02:05". 100000 ms shows as "01:40" because
        // the hour field is left out when it is zero.
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        // The formatter appends to the shared buffer, so the buffer is cleared first. Otherwise
        // the previous result would stay in front of the new one.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }
}
