/*
 * Lets the user choose a start and an end of a video, as fractions of its length, by dragging two
 * handles over a strip of thumbnails. setVideoPath opens a MediaMetadataRetriever and reads the
 * duration. The first onDraw that has a known length and width starts loadFrame, which fetches one
 * frame per background task and starts the next from onPostExecute, so frames arrive left to
 * right. onTouchEvent moves the handles, keeps left ≤ right and keeps their gap within
 * mMaxProgressDiff, and reports each change to the delegate. destroy cancels loading, recycles the
 * frames and releases the retriever.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.evvania.ikea.kmsapplication.utils.Utils;

import java.util.ArrayList;

/**
 * The trim range of a video: a strip of the video's frames between a left and a right handle.
 * The handles' places are parts (0..1) of the video's length.
 */
public class VideoTimelineView extends View {

    private float mProgressLeft = 0f;
    private float mProgressRight = 1f;
    /**
     * The largest allowed distance between the two progresses, as a fraction of the video; 1 lets
     * the range cover the whole video.
     */
    private float mMaxProgressDiff = 1f;
    private boolean mPressedLeft;
    private boolean mPressedRight;
    /**
     * The offset between the finger and the handle's inner edge at press time, subtracted during
     * the drag so the handle does not jump under the finger.
     */
    private float mPressDx;
    private VideoTimelineViewDelegate mDelegate;

    private MediaMetadataRetriever mRetriever;
    private long mVideoLength; // milliseconds
    /**
     * Frames in strip order; an entry is null when no frame could be read at its time, which
     * leaves a gap in the strip.
     */
    private final ArrayList<Bitmap> mFrames = new ArrayList<>();
    /**
     * The frame load in flight; once set, it also tells onDraw that loading has started.
     */
    private AsyncTask<Integer, Void, Bitmap> mFramesTask;
    private int mFramesToLoad;
    private int mFrameWidth;
    private int mFrameHeight;

    private int mHandleWidth;
    private int mBorderHeight;
    private Paint mHandlePaint;
    private Paint mDimPaint;

    public interface VideoTimelineViewDelegate {
        void onLeftProgressChanged(float progress);

        void onRightProgressChanged(float progress);
    }

    public VideoTimelineView(Context context) {
        super(context);
        init(context);
    }

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mHandleWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
        mBorderHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        mHandlePaint = new Paint();
        mHandlePaint.setColor(Utils.getAppColor(context));
        mDimPaint = new Paint();
        mDimPaint.setColor(0x99000000);
    }

    public void setMaxProgressDiff(float maxProgressDiff) {
        mMaxProgressDiff = maxProgressDiff;
        // Narrowing the limit pulls the right handle toward the left. For example, a range of
        // 0.2–0.9 with a new limit of 0.5 becomes 0.2–0.7, and the delegate is not called here.
        if (mProgressRight - mProgressLeft > mMaxProgressDiff) {
            mProgressRight = mProgressLeft + mMaxProgressDiff;
            invalidate();
        }
    }

    public void setDelegate(VideoTimelineViewDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Reads the video's length; its frames are loaded when the strip is first drawn
     */
    public void setVideoPath(String path) {
        // Frees the earlier video's frames and reader before opening the new one.
        destroy();
        mRetriever = new MediaMetadataRetriever();
        mProgressLeft = 0f;
        mProgressRight = Math.min(1f, mMaxProgressDiff);
        try {
            mRetriever.setDataSource(path);
            String duration = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is milliseconds as text; when it is absent the length is 0,
            // and onDraw then never starts loading frames.
            mVideoLength = duration != null ? Long.parseLong(duration) : 0;
        } catch (RuntimeException e) {
            // The video can't be read: the strip stays empty, the handles still work
            mVideoLength = 0;
        }
        invalidate();
    }

    public float getLeftProgress() {
        return mProgressLeft;
    }

    public float getRightProgress() {
        return mProgressRight;
    }

    /**
     * Stops loading frames and frees the frames and the video reader
     */
    public void destroy() {
        if (mFramesTask != null) {
            // Once the task is cancelled, its result is not added to the list and no next frame is
            // started.
            mFramesTask.cancel(true);
            mFramesTask = null;
        }
        for (Bitmap frame : mFrames) {
            if (frame != null) {
                frame.recycle();
            }
        }
        mFrames.clear();
        mFramesToLoad = 0;
        if (mRetriever != null) {
            try {
                // This locks on the same object as the background frame read, so the release waits
                // for any getFrameAtTime that is still running.
                synchronized (mRetriever) {
                    mRetriever.release();
                }
            } catch (Exception e) {
                // already released
            }
            mRetriever = null;
        }
    }

    private int getStripWidth() {
        // This is never below 1, so the division in onTouchEvent never divides by zero.
        return Math.max(getWidth() - 2 * mHandleWidth, 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        int stripWidth = getStripWidth();
        // The handles sit just outside the range: the left handle spans leftX - handleWidth to
        // leftX, and the right handle spans rightX to rightX + handleWidth.
        float leftX = mHandleWidth + mProgressLeft * stripWidth;
        float rightX = mHandleWidth + mProgressRight * stripWidth;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                float touchArea = mHandleWidth * 2;
                // Distances are measured to each handle's centre. A touch within two handle widths
                // picks the nearer handle, or the left one on a tie. For example, with 12 px
                // handles, leftX = 100 and x = 90, the centre is 94 and the distance is 4, which
                // is within 24.
                float leftDistance = Math.abs(x - (leftX - mHandleWidth / 2f));
                float rightDistance = Math.abs(x - (rightX + mHandleWidth / 2f));
                if (leftDistance <= touchArea && leftDistance <= rightDistance) {
                    mPressedLeft = true;
                    mPressDx = x - leftX;
                } else if (rightDistance <= touchArea) {
                    mPressedRight = true;
                    mPressDx = x - rightX;
                } else {
                    // Returning false for a touch away from both handles leaves the rest of the
                    // gesture to other views.
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // Turns the finger position back into a progress by removing the press offset and
                // the left handle area, then clamps it to 0..1. For example, a 300 px strip, 12 px
                // handle, pressDx 0 and x 162 give (162 - 12) / 300 = 0.5.
                float progress = Math.max(0f, Math.min(1f, (x - mPressDx - mHandleWidth) / stripWidth));
                if (mPressedLeft) {
                    // The left handle cannot pass the right one. If the drag makes the range wider
                    // than the limit, the right handle is pulled along and is reported before the
                    // left.
                    mProgressLeft = Math.min(progress, mProgressRight);
                    if (mProgressRight - mProgressLeft > mMaxProgressDiff) {
                        mProgressRight = mProgressLeft + mMaxProgressDiff;
                        notifyRightChanged();
                    }
                    notifyLeftChanged();
                } else if (mPressedRight) {
                    // This mirrors the left case: the left handle follows when the range grows
                    // past the limit.
                    mProgressRight = Math.max(progress, mProgressLeft);
                    if (mProgressRight - mProgressLeft > mMaxProgressDiff) {
                        mProgressLeft = mProgressRight - mMaxProgressDiff;
                        notifyLeftChanged();
                    }
                    notifyRightChanged();
                } else {
                    return false;
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The gesture counts as handled only if it held a handle.
                boolean wasPressed = mPressedLeft || mPressedRight;
                mPressedLeft = false;
                mPressedRight = false;
                return wasPressed;
            }
            default:
                return false;
        }
    }

    private void notifyLeftChanged() {
        if (mDelegate != null) {
            mDelegate.onLeftProgressChanged(mProgressLeft);
        }
    }

    private void notifyRightChanged() {
        if (mDelegate != null) {
            mDelegate.onRightProgressChanged(mProgressRight);
        }
    }

    /**
     * Loads the next frame of the strip in the background, then draws it
     */
    private void loadFrame(final int frameNum) {
        if (mRetriever == null) {
            return;
        }
        if (frameNum == 0) {
            // Frames are squares as tall as the padded height, and the count rounds up to cover
            // the strip. For example, a 300 px strip and 64 px frames give ceil(4.69) = 5 frames,
            // with the last one cut off by the clip in onDraw.
            mFrameHeight = Math.max(getHeight() - getPaddingTop() - getPaddingBottom(), 1);
            mFrameWidth = mFrameHeight;
            mFramesToLoad = (int) Math.ceil(getStripWidth() / (float) mFrameWidth);
        }
        // Frames are spread evenly from the start: frame n sits at n/count of the length, in
        // microseconds. For example, 10 000 ms and 5 frames put frame 2 at 4 000 000 µs.
        final long frameTimeUs = mVideoLength * 1000 * frameNum / mFramesToLoad;
        // The reader is captured so the task keeps locking and reading the one it started with,
        // even if mRetriever is later replaced or cleared.
        final MediaMetadataRetriever retriever = mRetriever;
        mFramesTask = new AsyncTask<Integer, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Integer... params) {
                Bitmap frame = null;
                try {
                    Bitmap videoFrame;
                    synchronized (retriever) {
                        // Checking isCancelled inside the lock skips the read when destroy has
                        // cancelled and released the reader first. The sync-frame option may
                        // return a frame at a nearby time.
                        videoFrame = isCancelled() ? null : retriever.getFrameAtTime(frameTimeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    }
                    if (videoFrame != null && !isCancelled()) {
                        // crop to a square from the middle of the frame
                        int side = Math.min(videoFrame.getWidth(), videoFrame.getHeight());
                        // Crops the centred square; for example, a 1280×720 frame gives side 720
                        // and starts at x 280, y 0.
                        Bitmap square = Bitmap.createBitmap(videoFrame, (videoFrame.getWidth() - side) / 2, (videoFrame.getHeight() - side) / 2, side, side);
                        frame = Bitmap.createScaledBitmap(square, mFrameWidth, mFrameHeight, true);
                        // createBitmap and createScaledBitmap can return their source unchanged,
                        // so each source is recycled only when a new bitmap was made.
                        if (square != frame) {
                            square.recycle();
                        }
                        if (videoFrame != square) {
                            videoFrame.recycle();
                        }
                    }
                } catch (Exception e) {
                    // no frame at this time: the place stays empty
                }
                return frame;
            }

            @Override
            protected void onPostExecute(Bitmap frame) {
                if (isCancelled()) {
                    return;
                }
                // Frames are added in frameNum order, so a list index is also the frame's place in
                // the strip; a null frame still takes its slot.
                mFrames.add(frame);
                invalidate();
                // The next load starts only after this one finishes, so only one task runs at a
                // time.
                if (frameNum + 1 < mFramesToLoad) {
                    loadFrame(frameNum + 1);
                }
            }
        };
        mFramesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, frameNum);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        int stripWidth = getStripWidth();
        float leftX = mHandleWidth + mProgressLeft * stripWidth;
        float rightX = mHandleWidth + mProgressRight * stripWidth;

        // Loading starts here because the frame size depends on the laid-out height. mFramesTask
        // stays set after the last frame, so a redraw does not start loading again.
        if (mFrames.isEmpty() && mFramesTask == null && mVideoLength > 0 && getWidth() > 0) {
            loadFrame(0);
        }

        canvas.save();
        // The clip stops the rounded-up last frame from drawing over the right handle area.
        canvas.clipRect(mHandleWidth, top, mHandleWidth + stripWidth, bottom);
        for (int i = 0; i < mFrames.size(); i++) {
            Bitmap frame = mFrames.get(i);
            if (frame != null) {
                canvas.drawBitmap(frame, mHandleWidth + i * mFrameWidth, top, null);
            }
        }
        canvas.restore();

        // the parts left out of the range are dimmed
        canvas.drawRect(mHandleWidth, top, leftX, bottom, mDimPaint);
        canvas.drawRect(rightX, top, mHandleWidth + stripWidth, bottom, mDimPaint);

        // the handles, and the range's borders between them
        canvas.drawRect(leftX - mHandleWidth, top, leftX, bottom, mHandlePaint);
        canvas.drawRect(rightX, top, rightX + mHandleWidth, bottom, mHandlePaint);
        // Thin bars along the top and bottom join the two handles into a frame around the chosen
        // range.
        canvas.drawRect(leftX, top, rightX, top + mBorderHeight, mHandlePaint);
        canvas.drawRect(leftX, bottom - mBorderHeight, rightX, bottom, mHandlePaint);
    }
}
