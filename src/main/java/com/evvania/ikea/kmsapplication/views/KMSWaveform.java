/*
 * A compound view that lays two draggable trim markers and a trimmed-region background over a
 * waveform drawing and a seek bar. initWaveform stores the host's listener and audio path, decodes
 * the file on a worker thread, then posts finishOpeningSoundFile to the main thread, which
 * measures the layout, derives the pixel trim bounds and places both markers at those bounds.
 * Dragging a marker clamps it to the bounds, keeps a minimum gap to the other marker, redraws the
 * waveform selection and background, and reports the marker as a fraction of the seek bar's usable
 * width. The host drives the seek bar through onMediaLoaded and updateProgressPosition and hears
 * back only when a seek drag is released.
 */
package com.evvania.ikea.kmsapplication.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.semantive.waveformandroid.waveform.soundfile.CheapSoundFile;
import com.semantive.waveformandroid.waveform.view.WaveformView;

import java.io.File;

public class KMSWaveform extends RelativeLayout {

    private int mWaveformMargin;
    private float mDensity;

    private WaveformView mWaveformView;

    private ImageView mLeftMarker;
    private ImageView mRightMarker;
    private ImageView mWaveformTrimmedBg;

    private Handler mHandler;
    /**
     * 9dp converted to pixels: the offset from a marker view's left edge to its handle. It stays 0
     * until finishOpeningSoundFile runs.
     */
    private int mMarkerHandleDiff;
    /**
     * Marker x positions in pixels, as assigned to the marker views. Drag code keeps them inside
     * [mMinTrimPos, mMaxTrimPos].
     */
    private int mLeftMarkerPos;
    private int mRightMarkerPos;
    /**
     * Pixel bounds for both markers. They are computed once, from measured views, after the sound
     * file loads.
     */
    private int mMinTrimPos;
    private int mMaxTrimPos;
    private SeekBar mSeekBar;

    private WaveformListener mEventListener;
    private Activity mContext;
    private CheapSoundFile mSoundFile;
    private String mAudioPath;
    private int mRecoverStartTime;
    private int mRecoverEndTime;

    public KMSWaveform(Context context) {
        this(context, null);
    }

    public KMSWaveform(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KMSWaveform(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.kms_waveform_layout, this);
        initView();
    }

    /**
     * Must be called after construction for anything to load. The activity is what
     * finishOpeningSoundFile later uses to read display density.
     */
    public void initWaveform(WaveformListener listener, AppCompatActivity context, String audioPath, int recoverStartTime, int recoverEndTime) {
        mEventListener = listener;
        mContext = context;
        mAudioPath = audioPath;
        mRecoverStartTime = recoverStartTime;
        mRecoverEndTime = recoverEndTime;
        initWaveform();
    }

    /**
     * Call this before updateProgressPosition. SeekBar clamps progress to its current max, so
     * setting progress first would cut it short.
     */
    public void onMediaLoaded(int mediaLoadedDuration) {
        if (mSeekBar != null) {
            mSeekBar.setMax(mediaLoadedDuration);
        }
    }

    public void updateProgressPosition(int milliseconds) {
        if (mSeekBar != null) {
            mSeekBar.setProgress(milliseconds);
        }
    }

    /**
     * Both markers start exactly on the bounds, so this turns true once either one has been
     * dragged. Before loading, all four values are 0, so it returns false.
     */
    public boolean isMediaTrimmed() {
        return (mLeftMarkerPos != mMinTrimPos || mRightMarkerPos != mMaxTrimPos);
    }

    /**
     * The handle position divided by the seek bar's width without padding. Example: width 1000
     * with 20px padding on each side gives 960; a marker at x 231 with a 9px handle offset gives
     * 240 / 960 = 0.25. A zero width, as before layout, returns 0.0 here and 1.0 for the right
     * marker.
     */
    public double getLeftMarkerPos() {

        double totalMediaDuration = getTotalTrimRange();
        if (totalMediaDuration == 0) {
            return 0.0;
        }
        return getMarkerPos(mLeftMarker) / totalMediaDuration;
    }

    public double getRightMarkerPos() {

        double totalMediaDuration = getTotalTrimRange();

        if (totalMediaDuration == 0) {
            return 1.0;
        } else {
            return getMarkerPos(mRightMarker) / totalMediaDuration;
        }
    }

    private int getTotalTrimRange() {
        // seek bar width without its horizontal padding
        return (int) mSeekBar.getWidth() - mSeekBar.getPaddingStart() - mSeekBar.getPaddingEnd();
    }

    /**
     * The handler is bound to the main looper, so work posted from the loader thread runs on the
     * UI thread, where views may be touched.
     */
    private void initView() {
        if (Looper.getMainLooper() == null) {
            Looper.prepareMainLooper();
        }
        Looper looper = Looper.getMainLooper();
        mHandler = new Handler(looper);

        mWaveformView = findViewById(R.id.waveform);

        mLeftMarker = findViewById(R.id.start_marker);
        mLeftMarker.setColorFilter(Utils.getAppColor(mContext), PorterDuff.Mode.SRC_ATOP);

        mRightMarker = findViewById(R.id.end_marker);
        mRightMarker.setColorFilter(Utils.getAppColor(mContext), PorterDuff.Mode.SRC_ATOP);

        mWaveformTrimmedBg = findViewById(R.id.waveform_trimmed_background);

        mSeekBar = findViewById(R.id.audio_trim_seek_bar);

        initSeekBar();

        initMarkers();
    }

    private void initWaveform() {

        // With no path, nothing loads, and the markers and bounds stay at 0.
        if (TextUtils.isEmpty(mAudioPath)) {
            return;
        }

        final File file = new File(mAudioPath);

        // Every progress report is accepted without acting on it.
        final CheapSoundFile.ProgressListener progressListener = new CheapSoundFile.ProgressListener() {

            @Override
            public boolean reportProgress(double fractionComplete) {
                return true;
            }
        };

        // Decoding runs off the UI thread so a large file does not block drawing.
        Thread mLoadSoundFileThread = new Thread() {

            public void run() {
                try {
                    mSoundFile = CheapSoundFile.create(file.getAbsolutePath(), progressListener);
                } catch (Exception e) {
                    // Ignore exceptions; the waveform is simply not shown
                    return;
                }

                // The result is handed back to the main thread because the next step reads view
                // sizes and moves views.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finishOpeningSoundFile();
                    }
                }, 100);
            }
        };

        mLoadSoundFileThread.start();
    }

    /**
     * Reads measured positions and widths, so it only gives sensible bounds after layout has
     * happened.
     */
    private void finishOpeningSoundFile() {
        if (mSoundFile == null) {
            return;
        }

        DisplayMetrics metrics = new DisplayMetrics();

        if (mContext != null) {
            mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            mDensity = metrics.density;
        } else {
            mDensity = 0;
        }
        mMarkerHandleDiff = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics()));

        mWaveformMargin = ((RelativeLayout.LayoutParams) mWaveformView.getLayoutParams()).leftMargin;

        // Left bound: waveform x, minus the left marker's start padding, plus the handle offset,
        // minus the waveform's left margin. Example: x 16, margin 16, padding 0, offset 9 gives 9.
        mMinTrimPos = Math.round(mWaveformView.getX()) - mLeftMarker.getPaddingStart() + mMarkerHandleDiff - mWaveformMargin;
        // Right bound: waveform width, minus the right marker's start padding and the handle
        // offset, plus the marker's content width.
        mMaxTrimPos = mWaveformView.getWidth() - mRightMarker.getPaddingStart() - mMarkerHandleDiff + (mRightMarker.getWidth() - mRightMarker.getPaddingStart() - mRightMarker.getPaddingEnd());

        mWaveformView.setSoundFile(mSoundFile);
        mWaveformView.recomputeHeights(mDensity);

        // Placing markers at the bounds here is what makes isMediaTrimmed start out false.
        initPositions();

        mWaveformView.setListener(new WaveformView.WaveformListener() {

            @Override
            public void waveformTouchStart(float x) {

            }

            @Override
            public void waveformTouchMove(float x) {

            }

            @Override
            public void waveformTouchEnd() {
            }

            @Override
            public void waveformFling(float x) {

            }

            @Override
            public void waveformDraw() {

            }

            @Override
            public void waveformZoomIn() {

            }

            @Override
            public void waveformZoomOut() {

            }
        });

    }

    private void initPositions() {
        mLeftMarkerPos = mMinTrimPos;
        mRightMarkerPos = mMaxTrimPos;

        updateWaveform(mLeftMarker.getId());
        updateWaveform(mRightMarker.getId());

        updateWaveformBg();
    }

    /**
     * Only the start marker's id selects the left image; any other id moves the right one. Both
     * positions are then shifted into waveform coordinates for the selection: left by margin minus
     * offset, right by margin.
     */
    private void updateWaveform(int id) {
        ImageView image = id == R.id.start_marker ? mLeftMarker : mRightMarker;

        image.setX(id == R.id.start_marker ? mLeftMarkerPos : mRightMarkerPos);

        mWaveformView.setParameters(mLeftMarkerPos + mWaveformMargin - mMarkerHandleDiff, mRightMarkerPos + mWaveformMargin, 0);

        mWaveformView.invalidate();
    }

    private void updateWaveformBg() {
        // The span between the markers plus one handle offset. Example: left 9, right 500, offset
        // 9 gives width 500 at x 18 plus the left padding. A non-positive span leaves the
        // background unchanged.
        int layoutWidth = mRightMarkerPos - mLeftMarkerPos + mMarkerHandleDiff;

        if (layoutWidth > 0) {
            RelativeLayout.LayoutParams markerParams = (RelativeLayout.LayoutParams) mWaveformTrimmedBg.getLayoutParams();
            markerParams.width = layoutWidth;
            mWaveformTrimmedBg.setX(mLeftMarkerPos + mMarkerHandleDiff + mLeftMarker.getPaddingStart());
            mWaveformTrimmedBg.setLayoutParams(markerParams);
        }
    }

    /**
     * Marker view x plus the handle offset, floored at 0. A null view gives 0.
     */
    private float getMarkerPos(View view) {

        if (view != null) {
            float markerPos = view.getX() + (mMarkerHandleDiff);
            return markerPos > 0 ? markerPos : 0;
        }

        return 0;
    }

    /**
     * Content width minus two handle offsets, used as the minimum gap between markers. Example:
     * width 40, no padding, offset 9 gives 22.
     */
    private int getMarkerWidth(View view) {
        int width = 0;
        if (view != null) {
            width = view.getWidth() - view.getPaddingStart() - view.getPaddingEnd() - (mMarkerHandleDiff * 2);
        }
        return width;
    }

    private void initSeekBar() {

        // Only the release callback acts, so the host gets one seek per drag rather than one per
        // progress step.
        mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    private void initMarkers() {
        mLeftMarker.setOnTouchListener(markerListener);
        mRightMarker.setOnTouchListener(markerListener);
    }

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mEventListener != null) {
                mEventListener.onSeekBarChanged(seekBar.getProgress());
            }
        }
    };

    OnTouchListener markerListener = new OnTouchListener() {
        // The distance from the marker's x to the finger, captured on ACTION_DOWN, so the marker
        // keeps its grip point instead of jumping to the finger.
        float dX;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (view == null || event == null) {
                return false;
            }

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {
                    dX = view.getX() - event.getRawX();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (view.getId() == R.id.start_marker) {
                        mLeftMarkerPos = trap((int) (event.getRawX() + dX));
                        // Pulls the left marker back to keep the gap. Example: right 500, gap 22,
                        // dragged to 490 gives 478.
                        if (mLeftMarkerPos + getMarkerWidth(mLeftMarker) > mRightMarkerPos) {
                            mLeftMarkerPos = mRightMarkerPos - getMarkerWidth(mLeftMarker);
                        }
                        mEventListener.onLeftMarkerChanged(getLeftMarkerPos());
                    } else {
                        mRightMarkerPos = trap((int) (event.getRawX() + dX));
                        // The right marker also uses the left marker's width as its gap, pushing
                        // itself right of left plus gap.
                        if (mRightMarkerPos < mLeftMarkerPos + getMarkerWidth(mLeftMarker)) {
                            mRightMarkerPos = mLeftMarkerPos + getMarkerWidth(mLeftMarker);
                        }
                        mEventListener.onRightMarkerChanged(getRightMarkerPos());
                    }

                    updateWaveform(view.getId());
                    updateWaveformBg();

                    break;
                }
                // Up, cancel and other actions return false. DOWN must return true so that the
                // MOVE events that follow are delivered here.
                default:
                    return false;
            }
            return true;
        }
    };

    // clamps a position to the allowed trim range
    private int trap(int pos) {
        return pos < mMinTrimPos ? mMinTrimPos : pos > mMaxTrimPos ? mMaxTrimPos : pos;
    }

    /**
     * The percentages are the fractions from getLeftMarkerPos and getRightMarkerPos. The progress
     * value is in the seek bar's own units, as set by onMediaLoaded.
     */
    public interface WaveformListener {
        void onLeftMarkerChanged(double percentage);

        void onRightMarkerChanged(double percentage);

        void onSeekBarChanged(int progress);
    }
}
