/*
 * Lets the user pick a start and end range of a video on a timeline, preview playback inside that
 * range, and hand the range to the base trimmer activity. Moving the timeline's left handle pauses
 * playback and seeks both the video and the seek bar to the new start. Dragging the seek bar seeks
 * the video. A single tap on the video toggles playback. Starting playback launches one background
 * polling thread, which updates the seek bar about every 50 ms and stops and rewinds at the right
 * handle. The base class reads isMediaTrimmed and the trim positions, then calls trimMedia, whose
 * results come back on the UI thread.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.TrimMediaUtils;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmsapplication.views.SeekBarIndicated;
import com.evvania.ikea.kmsapplication.views.VideoTimelineView;

import java.io.File;
import java.io.IOException;

public class VideoTrimmerActivity extends BaseTrimmerActivity {
    private VideoTimelineView mTimeline; //The timeline for selecting video start / end times
    private SeekBarIndicated mSeekBar; // Indicator seekBar to show the progress
    private View mPlayContainer; // The container for the play button of video
    private TextView mNextButton; // The next button in the toolbar
    private VideoView mVideoView; // The video view for the selected video
    private ImageView mPlayIconBg; // The play icon background
    private View mVideoContainer; // The root container of the video View
    private TextView mEndTimeText; // The text to display video end time
    /**
     * Lock guarding the thread field, so at most one polling thread is created:
     * onClickVideoPlayPause sets it and progressRunnable clears it when playback is no longer
     * running.
     */
    private Object sync = new Object();
    private Thread thread;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // App theme color, used below to tint the play icon background.
        final int appColor = Utils.getAppColor(this);
        ActionBar actionBar =  getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.top_bar_selector_gradient));
        }

        mVideoView = (VideoView) findViewById(R.id.video_view);
        // The video view and the timeline are given the same source path, so timeline fractions
        // map onto this video's duration.
        mVideoView.setVideoPath(mOriginalPath);
        mVideoView.requestFocus();

        mVideoContainer = findViewById(R.id.video_container);
        mPlayIconBg = (ImageView) findViewById(R.id.play_bg);
        mPlayIconBg.setColorFilter(appColor, PorterDuff.Mode.SRC_ATOP);
        mPlayContainer = findViewById(R.id.play_container);
        mTimeline = (VideoTimelineView) findViewById(R.id.video_time_line);
        mSeekBar = (SeekBarIndicated) findViewById(R.id.video_seek_bar);
        mEndTimeText = (TextView) findViewById(R.id.end_text);

        mTimeline.setVideoPath(mOriginalPath);
        mTimeline.setMaxProgressDiff(1f);
        mTimeline.setDelegate(new VideoTimelineView.VideoTimelineViewDelegate() {
            @Override
            public void onLeftProgressChanged(float progress) {
                pauseVideo();
                // The handle position is a fraction of the video, converted to milliseconds by
                // multiplying by the duration; for example 0.25 of an 80000 ms video moves the
                // seek bar and the video to 20000 ms.
                mSeekBar.setValue((int)(mTimeline.getLeftProgress()*mVideoView.getDuration()));
                mVideoView.seekTo((int) (mTimeline.getLeftProgress() * mVideoView.getDuration()));
            }

            @Override
            public void onRightProgressChanged(float progress) {
                // The right handle only pauses; the end of the range is enforced while playing by
                // the polling loop comparing the current position against it.
                pauseVideo();
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the video; seek bar changes not made by the user do not
                // trigger a seek.
                if(fromUser) {
                    pauseVideo();
                    mVideoView.seekTo(progress);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // A confirmed single tap (not the first half of a double tap) toggles play and pause.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onClickVideoPlayPause();
                return true;
            }
        });

        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, @NonNull MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true consumes every touch, so the gesture detector receives the whole
                // event stream it needs to confirm taps.
                return true;
            }
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // On prepare the video is paused, the seek bar range becomes the duration in ms,
                // the end label shows the duration, and playback is positioned at the left handle.
                pauseVideo();
                mSeekBar.setMax(mVideoView.getDuration());
                mEndTimeText.setText(Utils.formatTime(mVideoView.getDuration()));
                mVideoView.seekTo((int) (mTimeline.getLeftProgress() * mVideoView.getDuration()));
                float videoWidth = mp.getVideoWidth();
                float videoHeight = mp.getVideoHeight();
                // Aspect-fit inside the container: a 1920x1080 video (1.78) in a 1080x1200
                // container (0.9) is wider, so width becomes 1080 and height 1080/1.78, about 607;
                // a narrower video fills the height instead.
                float videoProportion = videoWidth / videoHeight;
                int screenWidth = mVideoContainer.getWidth();
                int screenHeight = mVideoContainer.getHeight();
                float screenProportion = (float) screenWidth / (float) screenHeight;
                android.view.ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();

                if (videoProportion > screenProportion) {
                    lp.width = screenWidth;
                    lp.height = (int) ((float) screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * (float) screenHeight);
                    lp.height = screenHeight;
                }
                mVideoView.setLayoutParams(lp);
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
               onVideoCompleted();
            }
        });
    }

    /**
     * @return Get the left end face of the seek timeline progress
     */
    private float getLeftProgress() {
        // Falls back to 0 and 1, the full range, when there is no timeline, so isMediaTrimmed then
        // reports false.
        return mTimeline != null ? mTimeline.getLeftProgress() : 0;
    }

    /**
     * @return Get the right end face of the seek timeline progress
     */
    private float getRightProgress() {
        return mTimeline != null ? mTimeline.getRightProgress() : 1f;
    }

    /**
     * @return Has the video been trimmed?
     */
    @Override
    protected boolean isMediaTrimmed() {
        // Any handle moved away from either end counts as trimmed.
        return getLeftProgress() != 0f || getRightProgress() != 1f;
    }

    /**
     * @return Get the trimming message to show the user
     */
    @Override
    protected String getTrimMsg() {
        return getString(R.string.trimming_video);
    }

    /**
     * @return Get the start and end positions of the trim
     */
    @Override
    protected int getTrimStartPos()   { return (int) (mTimeline.getLeftProgress() * mVideoView.getDuration()); }
    /**
     * Like the start position, the end position is the handle fraction times the duration in ms;
     * for example 0.5 of 60000 ms gives 30000.
     */
    @Override
    protected int getTrimEndPos()     { return (int) (mTimeline.getRightProgress() * mVideoView.getDuration()); }

    /**
     * Use the TrimMediaUtils API to trim the media
     * @param mediaFile Original media file
     * @param destPath Path to store the file
     * @param startMillis start trim time
     * @param endMillis end trim time
     * @param progressDialog the trim progress dialog
     */
    @Override
    protected void trimMedia(File mediaFile, String destPath, int startMillis, int endMillis, final ProgressDialog progressDialog) {
        try {
            // Both callbacks route their dialog work through runOnUiThread before touching views.
            TrimMediaUtils.startVideoTrim(mediaFile, destPath, startMillis, endMillis, new TrimMediaUtils.OnTrimVideoListener() {

                @Override
                public void onTrimFinished(final String uri) {
                    VideoTrimmerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUploadActivityAfterTrim(progressDialog, uri);
                        }
                    });

                }

                @Override
                public void onTrimFailed(final String error) {
                    progressDialog.dismiss();
                    VideoTrimmerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.createDialog(VideoTrimmerActivity.this, "Trim failed - " + error, android.R.drawable.ic_dialog_alert);
                        }
                    });
                }
            });
        } catch (IOException e) {
            // An IOException raised when starting the trim is handled here on the calling thread:
            // the dialog is closed and an error dialog is shown.
            e.printStackTrace();
            progressDialog.dismiss();
            Utils.createDialog(VideoTrimmerActivity.this, "Trim failed - " + e.getMessage(), android.R.drawable.ic_dialog_alert);
        }
    }

    /**
     * Pause the video and show the play button
     */
    private void pauseVideo() {
        // Pausing also makes the polling thread's isPlaying check false, so that loop exits on its
        // next pass.
        mVideoView.pause();
        mPlayContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Action when video is finished playing
     */
    private void onVideoCompleted() {
        // Rewinds the seek bar and the video to the left handle, so the next play starts at the
        // trim start.
        mSeekBar.setValue((int) (mTimeline.getLeftProgress() * mVideoView.getDuration()));
        pauseVideo();
        mVideoView.seekTo((int) (mTimeline.getLeftProgress() * mVideoView.getDuration()));
    }

    /**
     * Play or pause the video if the play button is clicked
     */
    private void onClickVideoPlayPause() {
        if (mVideoView.isPlaying()) {
            pauseVideo();
        } else {
            // The overlay is hidden before playback starts; the polling thread is created only if
            // none is running.
            mPlayContainer.setVisibility(View.INVISIBLE);
            mVideoView.start();
            // The check and the creation happen under the lock, so repeated taps cannot start a
            // second polling thread.
            synchronized (sync) {
                if (thread == null) {
                    thread = new Thread(progressRunnable);
                    thread.start();
                }
            }
        }
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop checks whether the video is playing; if so it posts a UI update and sleeps
            // 50 ms, and otherwise it clears the thread field and ends.
            while (true) {
                boolean isPlaying = false;
                synchronized (sync) {
                    try {
                        // Any exception from the check leaves isPlaying false, which ends the
                        // thread.
                        isPlaying = mVideoView != null &&
                                mVideoView.isPlaying();
                    } catch (Exception e) {}
                }
                if (isPlaying) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The state is checked again on the UI thread, because playback may
                            // have stopped between the post and this run.
                            if (mVideoView != null && mVideoView.isPlaying()) {
                                float endPosition = mTimeline.getRightProgress() * mVideoView.getDuration();
                                mSeekBar.setValue(mVideoView.getCurrentPosition());
                                Log.d("VideoTrimmerActivity", "progress = " + String.valueOf(mVideoView.getCurrentPosition()));
                                // Stops once the position reaches the right handle: a right
                                // fraction of 0.75 on a 40000 ms video ends at 30000 ms, so a
                                // position of 30020 pauses and rewinds.
                                if (mVideoView.getCurrentPosition() >= endPosition) {
                                    try {
                                        pauseVideo();
                                        onVideoCompleted();
                                    } catch (Exception e) {}
                                }
                            }
                        }
                    });
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {}
                } else {
                    synchronized (sync) {
                        // Cleared under the lock, so the next onClickVideoPlayPause sees null and
                        // starts a fresh polling thread.
                        thread = null;
                    }
                    return;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimeline != null) {
            // The timeline is destroyed together with the activity.
            mTimeline.destroy();
        }
    }

    @Override
    protected int getLayoutId() {
        // onCreate looks up views right after super.onCreate, so this layout must already be set
        // by then.
        return R.layout.activity_trimmer;
    }
}
