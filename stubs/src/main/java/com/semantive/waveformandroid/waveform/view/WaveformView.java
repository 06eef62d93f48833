// Stand-in for the Semantive waveform library (waveform-android) class WaveformView, written from this app's callers.
// It keeps the sound file's heights (each frame's level against the loudest), the selection and the listener the app
// sets, and tells the listener about touches; it draws nothing.
package com.semantive.waveformandroid.waveform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.semantive.waveformandroid.waveform.soundfile.CheapSoundFile;

public class WaveformView extends View {

    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float x);

        void waveformDraw();

        void waveformZoomIn();

        void waveformZoomOut();
    }

    private CheapSoundFile mSoundFile;
    private float[] mHeights;
    private float mDensity = 1f;
    private int mSelectionStart;
    private int mSelectionEnd;
    private int mOffset;
    private WaveformListener mListener;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSoundFile(CheapSoundFile soundFile) {
        mSoundFile = soundFile;
        mHeights = null;
    }

    public void recomputeHeights(float density) {
        mDensity = density;
        if (mSoundFile == null) {
            mHeights = null;
            return;
        }
        int[] gains = mSoundFile.getFrameGains();
        int maxGain = 0;
        for (int gain : gains) {
            maxGain = Math.max(maxGain, gain);
        }
        mHeights = new float[gains.length];
        for (int i = 0; i < gains.length; i++) {
            mHeights[i] = maxGain == 0 ? 0f : (float) gains[i] / maxGain;
        }
    }

    public void setParameters(int start, int end, int offset) {
        mSelectionStart = start;
        mSelectionEnd = end;
        mOffset = offset;
    }

    public void setListener(WaveformListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mListener.waveformTouchStart(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                mListener.waveformTouchMove(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                mListener.waveformTouchEnd();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
