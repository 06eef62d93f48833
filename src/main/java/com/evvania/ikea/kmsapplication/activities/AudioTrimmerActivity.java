/*
 * Lets the user pick a range of an audio file on a waveform and listen to it before the upload.
 * BaseTrimmerActivity supplies the file path and the Next flow, and this class supplies the range
 * and the trim. A MediaPlayer is prepared asynchronously, and until onPrepared sets mDuration,
 * play and seek do nothing and marker fractions multiply to 0. While audio plays,
 * mProgressRunnable polls the position every 50 ms on the main thread, moves the waveform's
 * progress mark and stops at the right marker. The trim runs through TrimMediaUtils, whose results
 * are moved to the UI thread before the dialog is touched.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.TrimMediaUtils;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmsapplication.views.KMSWaveform;

import java.io.File;
import java.io.IOException;

/**
 * The trim screen of an audio file before its upload: its waveform with the trim markers, and a player for the chosen range
 */
public class AudioTrimmerActivity extends BaseTrimmerActivity implements KMSWaveform.WaveformListener {

    private static final int PROGRESS_INTERVAL = 50; // milliseconds between updates of the play position

    private KMSWaveform mWaveform; // The waveform with the start / end markers and the seek bar
    private ImageView mPlayButton; // The play / pause button
    private TextView mEndTimeText; // The text to display the audio end time
    private MediaPlayer mMediaPlayer; // Plays the audio file
    private int mDuration; // The audio's duration in milliseconds, once loaded
    /**
     * Created while the activity is constructed on the main thread, so every runnable posted to it
     * runs there and may touch views and the player.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWaveform = (KMSWaveform) findViewById(R.id.audio_waveform);
        mEndTimeText = (TextView) findViewById(R.id.audio_end_text);
        mPlayButton = (ImageView) findViewById(R.id.audio_play_button);
        mPlayButton.getBackground().setColorFilter(Utils.getAppColor(this), PorterDuff.Mode.SRC_ATOP);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPlayPause();
            }
        });

        // The waveform is set up before the player is prepared; onMediaLoaded hands it the
        // duration later.
        mWaveform.initWaveform(this, this, mOriginalPath, 0, 0);

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The duration in milliseconds; from this point mDuration > 0 unlocks play and
                // seek.
                mDuration = mp.getDuration();
                mWaveform.onMediaLoaded(mDuration);
                mEndTimeText.setText(Utils.formatTime(mDuration));
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onAudioCompleted();
            }
        });
        try {
            mMediaPlayer.setDataSource(mOriginalPath);
            // prepareAsync returns at once, and the work continues in onPrepared or, for a file
            // that cannot be played, in the catch below.
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            // The file can't be played: the range is still chosen on the waveform
            mPlayButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLeftMarkerChanged(double percentage) {
        pauseAudio();
        // The left marker comes as a fraction of the length: 0.25 of a 200000 ms file seeks to
        // 50000 ms. Before preparation mDuration is 0, and seekTo ignores the call.
        seekTo((int) (percentage * mDuration));
    }

    @Override
    public void onRightMarkerChanged(double percentage) {
        // Moving the right marker only pauses; the play position stays where it was.
        pauseAudio();
    }

    @Override
    public void onSeekBarChanged(int progress) {
        // The seek bar reports milliseconds, so the value goes to the player unchanged.
        seekTo(progress);
    }

    /**
     * @return Has the audio been trimmed?
     */
    @Override
    protected boolean isMediaTrimmed() {
        return mWaveform.isMediaTrimmed();
    }

    /**
     * @return Get the trimming message to show the user
     */
    @Override
    protected String getTrimMsg() {
        return getString(R.string.trimming_audio);
    }

    /**
     * @return Get the start and end positions of the trim
     */
    @Override
    protected int getTrimStartPos() {
        // Marker fraction times duration, truncated to int: 0.5 of 61001 ms gives 30500 ms.
        // getTrimEndPos works the same way with the right marker.
        return (int) (mWaveform.getLeftMarkerPos() * mDuration);
    }

    @Override
    protected int getTrimEndPos() {
        return (int) (mWaveform.getRightMarkerPos() * mDuration);
    }

    /**
     * Use the TrimMediaUtils API to write the chosen range of the audio to a new file
     */
    @Override
    protected void trimMedia(File mediaFile, String destPath, int startMillis, int endMillis, final ProgressDialog progressDialog) {
        // Playback and progress polling stop before the trim starts.
        pauseAudio();
        try {
            TrimMediaUtils.startAudioTrim(mediaFile, destPath, startMillis, endMillis, new TrimMediaUtils.OnTrimVideoListener() {
                @Override
                public void onTrimFinished(final String uri) {
                    // Both callbacks are moved to the UI thread because they dismiss the dialog
                    // and start the next activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUploadActivityAfterTrim(progressDialog, uri);
                        }
                    });
                }

                @Override
                public void onTrimFailed(final String error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTrimFailed(progressDialog, error);
                        }
                    });
                }
            });
        } catch (IOException e) {
            // An IOException thrown while starting the trim is reported the same way as a failure
            // the listener reports later.
            showTrimFailed(progressDialog, e.getMessage());
        }
    }

    private void showTrimFailed(ProgressDialog progressDialog, String error) {
        progressDialog.dismiss();
        Utils.createDialog(this, "Trim failed - " + error, android.R.drawable.ic_dialog_alert);
    }

    private void onClickPlayPause() {
        if (mMediaPlayer.isPlaying()) {
            pauseAudio();
        } else if (mDuration > 0) {
            // Play restarts at the left marker when the position is before the range or at or past
            // its end. Otherwise it resumes where it paused: with a 10000–20000 ms range, a pause
            // at 15000 resumes at 15000, but a position of 25000 jumps back to 10000.
            if (mMediaPlayer.getCurrentPosition() < getTrimStartPos() || mMediaPlayer.getCurrentPosition() >= getTrimEndPos()) {
                seekTo(getTrimStartPos());
            }
            mMediaPlayer.start();
            mPlayButton.setImageResource(R.drawable.trim_pause_icon);
            // Posting at once starts the progress loop without the 50 ms wait.
            mHandler.post(mProgressRunnable);
        }
    }

    private void pauseAudio() {
        // The null check covers a released player. The callback removal and the icon reset run
        // whether or not audio was playing.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        mHandler.removeCallbacks(mProgressRunnable);
        mPlayButton.setImageResource(R.drawable.trim_play_icon);
    }

    private void seekTo(int milliseconds) {
        // Does nothing until the player is prepared, so no seek reaches an unprepared player.
        if (mDuration > 0) {
            mMediaPlayer.seekTo(milliseconds);
            mWaveform.updateProgressPosition(milliseconds);
        }
    }

    /**
     * Action when the chosen range or the audio has finished playing
     */
    private void onAudioCompleted() {
        pauseAudio();
        // Rewinds to the left marker, so the next play starts at the beginning of the range.
        seekTo(getTrimStartPos());
    }

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the loop once playback has stopped some other way, such as a pause or
            // completion.
            if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
                return;
            }
            int position = mMediaPlayer.getCurrentPosition();
            mWaveform.updateProgressPosition(position);
            // The range end is checked only once per poll, so playback can run up to about 50 ms
            // past the right marker before it stops.
            if (position >= getTrimEndPos()) {
                onAudioCompleted();
            } else {
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Audio stops when the screen leaves the foreground.
        pauseAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending polls are removed, then the player is released and dropped, so later pauseAudio
        // calls skip it.
        mHandler.removeCallbacks(mProgressRunnable);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_trimmer;
    }
}
