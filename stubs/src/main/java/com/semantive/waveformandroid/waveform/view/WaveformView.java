// Stand-in for the Semantive waveform library (waveform-android) class WaveformView, written from this app's callers.
// It tells the listener the app sets about touches; it draws nothing, so the sound file and selection it is handed
// are not kept.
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

    private WaveformListener mListener;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSoundFile(CheapSoundFile soundFile) {
    }

    public void recomputeHeights(float density) {
    }

    public void setParameters(int start, int end, int offset) {
    }

    public void setListener(WaveformListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) {
            return super.onTouchEvent(event);
        }
        // Only down, move and up are passed on here; the library's view also reports flings, pinch
        // zooms and each draw.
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
