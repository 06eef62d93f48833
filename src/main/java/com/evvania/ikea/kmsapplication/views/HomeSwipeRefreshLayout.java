/*
 * A swipe-to-refresh layout that gives up intercepting a gesture once the finger has moved
 * sideways farther than the system touch slop. This leaves horizontal scrolling to its children.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class HomeSwipeRefreshLayout extends SwipeRefreshLayout {
    private float mPrevX;
    private int mTouchSlop;
    private boolean mDeclined;

    public HomeSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The starting x is recorded per gesture, and the decline flag is reset so each
                // new touch may trigger a refresh again.
                mPrevX = MotionEvent.obtain(ev).getX();
                mDeclined = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mPrevX);
                // Once declined, the rest of the gesture is never intercepted, even if the finger
                // moves back. For example, with a slop of 16 px, a 20 px sideways move declines.
                if (mDeclined || dx > mTouchSlop) {
                    mDeclined = true;
                    return false;
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

}
