/*
 * Quiz-mode player control bar: the constructor inflates the layout, and init then looks up the
 * views, tints them with the app color and attaches click handlers. Submit and question-arrow
 * clicks go to the IvqSubmitButtonListener passed to init. Play/pause, settings, screen-size and
 * seek-bar drags are sent as ControlsEvent objects to the PlayerControlsEvents listener from
 * setControlsClickListener. View fields stay null until init runs, so init must come before any
 * other method that touches a view. mQuizData decides which navigation and submit views are shown.
 */
package com.evvania.ikea.kmsapplication.playkit.localplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import com.evvania.ikea.kmssdk.Models.KMSQuizData;

import java.util.Formatter;
import java.util.Locale;

public class IVQControlsView extends BaseControlsView implements IvqCuepintFunctionality {

    private static final PKLog log = PKLog.get("PlayerControlsView");

    private View mPlayerControls;
    private ImageView mPlayPause;
    private View mPlayPauseContainer;
    private ImageView mSettings;
    private ImageView mScreenSizeIcon;
    private View mSubmitButtonWrapper;
    private TextView mTimeIndicator;

    private View mQuestionNavigationWrapper;
    private View mQuestionNavigationPrevWrapper;
    private View mQuestionNavigationPrevButton;
    private TextView mQuestionNavigationPrevText;
    private TextView mQuestionNavigationNextText;
    private View mQuestionNavigationNextWrapper;
    private View mQuestionNavigationNextButton;


    private ProgressBar mProgressBar;
    private IVQSeekBarWrapper mSeekBar;

    /**
     * Last position given to setTimePosition, in milliseconds as stringForTime reads it;
     * getTimePosition returns it unchanged.
     */
    private long mPosition = 0;

    private KMSQuizData mQuizData;
    private BaseControlsView.PlayerControlsEvents mControlsClickListener;

    //player time formatter
    private final StringBuilder formatBuilder;
    /**
     * Writes into formatBuilder, and both are reused on every call, so stringForTime clears the
     * builder before each format.
     */
    private final Formatter formatter;

    public IVQControlsView(Context context) {
        this(context, null);
    }

    public IVQControlsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IVQControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.ivq_controls_layout, this);

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    /**
     * mListener is set first because the click handlers made in initPlayerControls call it.
     * initPlayerControls must run before mSeekBar.init because it assigns mSeekBar.
     * setPlayerControlsListeners comes last because it needs mPlayPause, mSettings and
     * mScreenSizeIcon to be found already.
     */
    public void init(KMSQuizData quizData, IvqSubmitButtonListener listener) {
        mListener = listener;
        mQuizData = quizData;
        initPlayerControls();
        mSeekBar.init(mQuizData);
        setPlayerControlsListeners();
    }

    /**
     * Init Progress bar, Play/pause/settings buttons.
     */
    private void initPlayerControls() {
        // The seek bar and play/pause background use this value; the progress spinner and submit
        // icon fetch the app color again.
        int color = Utils.getAppColor(getContext());

        mProgressBar = findViewById(R.id.icon_progress_bar);
        Drawable progressIcon = mProgressBar.getIndeterminateDrawable();
        progressIcon.setColorFilter(Utils.getAppColor(getContext()), PorterDuff.Mode.SRC_ATOP);

        mTimeIndicator = findViewById(R.id.time_indicator);
        ImageView submitButton = findViewById(R.id.ivq_submit_quiz);
        submitButton.setColorFilter(Utils.getAppColor(getContext()), PorterDuff.Mode.SRC_ATOP);

        mSubmitButtonWrapper = findViewById(R.id.ivq_submit_quiz_wrapper);
        mSubmitButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSubmitClick();
            }
        });

        mSeekBar = findViewById(R.id.ivq_seekbar);
        mSeekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mSeekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        ImageView playPauseBg = findViewById(R.id.play_pause_bg);
        playPauseBg.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mPlayPause = findViewById(R.id.icon_play_pause);
        mPlayPauseContainer = findViewById(R.id.play_pause_container);
        mSettings = findViewById(R.id.icon_settings);
        mScreenSizeIcon = findViewById(R.id.icon_screen_size);
        mPlayerControls = findViewById(R.id.player_controls);

        mQuestionNavigationWrapper = findViewById(R.id.ivq_question_navigation);

        mQuestionNavigationPrevWrapper = findViewById(R.id.ivq_question_navigation_back_wrapper);
        mQuestionNavigationNextWrapper = findViewById(R.id.ivq_question_navigation_next_wrapper);
        // When skipping is not allowed, the next arrow is hidden from the start;
        // setNextQuestionNumber applies the same rule on later updates.
        if (!mQuizData.isCanSkip()) {
            mQuestionNavigationNextWrapper.setVisibility(View.INVISIBLE);
        }
        mQuestionNavigationPrevButton = findViewById(R.id.ivq_question_navigation_back);
        mQuestionNavigationPrevText = findViewById(R.id.ivq_question_navigation_prev_text);
        mQuestionNavigationNextText = findViewById(R.id.ivq_question_navigation_next_text);
        mQuestionNavigationNextButton = findViewById(R.id.ivq_question_navigation_next);

        mQuestionNavigationNextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onNextQuestionClick();
            }
        });

        mQuestionNavigationPrevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onPrevQuestionClick();
            }
        });

        // The screen-size button starts visible; callers can hide it through
        // setScreenSizeButtonVisibility.
        setScreenSizeButtonVisibility(true);
    }

    @Override
    public boolean getControlsVisibility() {
        // Only VISIBLE counts as shown, so both INVISIBLE and GONE return false.
        return (mPlayerControls.getVisibility() == View.VISIBLE);
    }

    @Override
    public void setControlsVisibility(final boolean isShown) {
        mPlayerControls.setVisibility(isShown ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setProgressBarVisibility(final boolean toShow) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(toShow ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void setScreenSizeButtonVisibility(final boolean toShow) {
        mScreenSizeIcon.setVisibility(toShow ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setSeekBarVisibility(final boolean toShow) {
        log.d("setSeekBarVisibility  toShow = " + toShow);
        // GONE also frees the seek bar's space in the layout, unlike INVISIBLE, which the other
        // visibility setters use.
        mSeekBar.setVisibility(toShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSeekBarProgress(final int progress) {
        mSeekBar.setProgress(progress);
    }

    @Override
    public void setSeekBarMode(final boolean isEnabled) {
        log.d("setSeekBarMode  isEnabled = " + isEnabled);
        mSeekBar.setEnabled(isEnabled);
    }

    @Override
    public void setBackButtonVisibility(boolean toShow) {
    }

    @Override
    public void showHideTimeIndicator(boolean show) {
        // Returns early when the view is already in the requested state. A view that is INVISIBLE
        // with show false does not match, so it is still set to GONE.
        if ((mTimeIndicator.getVisibility() == View.VISIBLE && show) || (mTimeIndicator.getVisibility() == View.GONE && !show)) return;

        mTimeIndicator.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void setSeekBarSecondaryProgress(final int secondaryPosition) {
        mSeekBar.setSecondaryProgress(secondaryPosition);
    }

    /**
     * The end-of-playback flag wins over isPlaying: with toShow true and isPlaybackEnd true, the
     * refresh icon shows even if isPlaying is true. Hiding keeps the icon as it was and only makes
     * the container invisible.
     */
    public void setPlayPauseVisibility(boolean toShow, boolean isPlaying, boolean isPlaybackEnd) {
        if (toShow) {
            if (isPlaybackEnd) {
                mPlayPause.setImageResource(R.drawable.player_refresh_icon);
            } else {
                if (isPlaying) {
                    mPlayPause.setImageResource(R.drawable.player_pause_icon);
                } else {
                    mPlayPause.setImageResource(R.drawable.player_play_icon);
                }
            }
            mPlayPauseContainer.setVisibility(View.VISIBLE);
        } else {
            mPlayPauseContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setPlayPauseVisibility(boolean toShow, boolean isPlaying) {
        // The interface overload never marks playback as ended, so it only ever picks the play or
        // pause icon.
        setPlayPauseVisibility(toShow, isPlaying, false);
    }

    public void setControlsClickListener(BaseControlsView.PlayerControlsEvents listener) {
        mControlsClickListener = listener;
    }

    public void setTimePosition(long totalDuration, long currentPosition, boolean isLive) {
        // Only currentPosition is stored and shown; the text is an elapsed time, for example
        // 65,000 ms shows as 01:05.
        mPosition = currentPosition;
        mTimeIndicator.setText(stringForTime(currentPosition));
    }

    public long getTimePosition() {
        return mPosition;
    }

    private void setPlayerControlsListeners() {
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mControlsClickListener.onControlsEvent(new PlayerControlsEvents.ControlsEvent(PlayerControlsEvents.ControlsEvent.ButtonClickEvent.PLAY_PAUSE));
            }
        });

        mSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mControlsClickListener.onControlsEvent(new PlayerControlsEvents.ControlsEvent(PlayerControlsEvents.ControlsEvent.ButtonClickEvent.SELECT_TRACKS_DIALOG));
            }
        });

        mScreenSizeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mControlsClickListener.onControlsEvent(new PlayerControlsEvents.ControlsEvent(PlayerControlsEvents.ControlsEvent.ButtonClickEvent.MINIMIZE_SCREEN));
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Drag start and end report the bar's current progress value, not a time read from
                // the player.
                mControlsClickListener.onControlsEvent(new PlayerControlsEvents.ControlsEvent(PlayerControlsEvents.ControlsEvent.ButtonClickEvent.DRAGG_STARTED, seekBar.getProgress()));
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                // Only user-made changes are forwarded, so progress set through setSeekBarProgress
                // does not come back as DRAGGING events.
                if (fromUser) {
                    mControlsClickListener.onControlsEvent(new PlayerControlsEvents.ControlsEvent(PlayerControlsEvents.ControlsEvent.ButtonClickEvent.DRAGGING, position));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mControlsClickListener.onControlsEvent(new PlayerControlsEvents.ControlsEvent(PlayerControlsEvents.ControlsEvent.ButtonClickEvent.DRAGG_ENDED, seekBar.getProgress()));
            }
        });
    }

    @Override
    public void showRichMediaButtonIfNeeded(boolean show) {

    }

    @Override
    public void toggleControlsVisibility(boolean isShown) {
        // Unlike setControlsVisibility, this also shows or hides the play/pause container along
        // with the control bar.
        if (isShown) {
            mPlayerControls.setVisibility(View.VISIBLE);
            mPlayPauseContainer.setVisibility(View.VISIBLE);
        }else{
            mPlayerControls.setVisibility(View.INVISIBLE);
            mPlayPauseContainer.setVisibility(View.INVISIBLE);
        }
    }

    private String stringForTime(long position) {
        // Adding 500 rounds to the nearest second. For example, 3,661,600 ms gives 3662 s, so
        // hours 1, minutes 1, seconds 2, shown as 1:01:02. 59,500 ms gives 60 s and shows as
        // 01:00, while 59,499 ms gives 59 s and shows as 00:59.
        long totalSeconds = (position + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        // Formatter appends to the builder, so without this reset each result would contain all
        // earlier strings.
        formatBuilder.setLength(0);

        // Hours appear only when they are above zero; shorter times use the two-field mm:ss form.
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    @Override
    public void handleFullScreen(boolean isFullScreen, boolean isPlaying) {

    }

    @Override
    public void markAnsweredCuepoint(String id) {
        // Passes the cue point id to the seek bar, which keeps the cue point markers.
        mSeekBar.markAnsweredCuePoint(id);
    }

    @Override
    public void displayQuizSubmitButton(boolean display) {
        mSubmitButtonWrapper.setVisibility(display ? VISIBLE : INVISIBLE);
    }

    @Override
    public void emphasizeUnansweredCuePoints() {
        mSeekBar.emphasizeUnansweredCuePoints();
    }

    public void setNextQuestionNumber(int nextQuestionNumber) {
        // The next arrow shows its number only when skipping is allowed and the number is
        // positive, and the submit button then needs every question answered. Otherwise the arrow
        // is hidden and submit shows just when skipping is allowed. For example, with canSkip true
        // and next 0, the arrow is hidden and submit is visible.
        if (mQuizData.isCanSkip() && nextQuestionNumber > 0) {
            mQuestionNavigationNextWrapper.setVisibility(View.VISIBLE);
            mQuestionNavigationNextText.setText((String.valueOf(nextQuestionNumber)));
            displayQuizSubmitButton(mQuizData.isAllQuestionAnswered());
        } else {
            mQuestionNavigationNextWrapper.setVisibility(View.INVISIBLE);
            displayQuizSubmitButton(mQuizData.isCanSkip());
        }
    }

    public void setPrevQuestionNumber(int prevQuestionNumber) {
        // A positive number shows the back arrow with its number and the whole navigation row.
        // With zero or less and skipping allowed, the row stays visible so the next arrow can
        // still show, and only the back arrow is hidden. Without skipping the whole row is hidden.
        if (prevQuestionNumber > 0) {
            mQuestionNavigationPrevWrapper.setVisibility(View.VISIBLE);
            mQuestionNavigationPrevText.setText((String.valueOf(prevQuestionNumber)));
            mQuestionNavigationWrapper.setVisibility(VISIBLE);

        } else {
            if (mQuizData.isCanSkip()){
                mQuestionNavigationPrevWrapper.setVisibility(View.INVISIBLE);
                mQuestionNavigationWrapper.setVisibility(VISIBLE);
            }else{
                mQuestionNavigationWrapper.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Callbacks for the submit button and the next and previous question arrows, given to init.
     */
    public interface IvqSubmitButtonListener {
        void onSubmitClick();
        void onNextQuestionClick();
        void onPrevQuestionClick();
    }

    /**
     * Set in init and read by the submit and question-arrow click handlers.
     */
    private IvqSubmitButtonListener mListener;
}
