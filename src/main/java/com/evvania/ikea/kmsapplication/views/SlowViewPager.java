package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose animated page changes (setCurrentItem(item, true)) last a set time, given by
 * setDurationScroll, so the quiz review can glide over several questions at a chosen pace.
 */
public class SlowViewPager extends ViewPager {

    private FixedDurationScroller mScroller;

    public SlowViewPager(Context context) {
        super(context);
        // Set in every constructor, so setDurationScroll always finds a scroller.
        setScroller();
    }

    public SlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScroller();
    }

    /**
     * The duration, in milliseconds, of the next animated page changes.
     */
    public void setDurationScroll(int millis) {
        mScroller.mDuration = millis;
    }

    // ViewPager animates its page changes with its private Scroller: put ours in its place.
    private void setScroller() {
        mScroller = new FixedDurationScroller(getContext());
        try {
            // The field is looked up by name on ViewPager. If it cannot be found or set,
            // construction fails with IllegalStateException.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, mScroller);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException("cannot set the scroller of the pager", e);
        }
    }

    /**
     * A Scroller whose scrolls last mDuration once it is set, whatever duration the pager starts them with.
     */
    private static class FixedDurationScroller extends Scroller {

        // -1: not set, the pager's own duration
        private int mDuration = -1;

        FixedDurationScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // A negative value keeps the duration the pager asked for. 0 makes the page change
            // instant.
            super.startScroll(startX, startY, dx, dy, mDuration >= 0 ? mDuration : duration);
        }
    }
}
