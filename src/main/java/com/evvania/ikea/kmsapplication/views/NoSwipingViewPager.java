package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swipe paging can be turned off (the quiz questions pager, moved only by the quiz's own buttons);
 * setCurrentItem still moves it.
 */
public class NoSwipingViewPager extends ViewPager {

    private boolean mPagingEnabled = true;

    public NoSwipingViewPager(Context context) {
        super(context);
    }

    public NoSwipingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While paging is off, the pager neither intercepts nor consumes touches, so its pages
        // still get them. setCurrentItem is not touch-driven and keeps working.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }
}
