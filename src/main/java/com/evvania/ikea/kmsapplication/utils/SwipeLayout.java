package com.evvania.ikea.kmsapplication.utils;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Swipe-to-reveal list row. The last child is the surface (the row itself); the other children are the
 * bottom views registered with {@link #addDrag(DragEdge, View)}. Dragging the surface sideways uncovers the
 * bottom view of that edge; on release the row opens if it was dragged past half of that view, else it closes.
 * A plain tap is left to the surface's own click listeners.
 */
public class SwipeLayout extends FrameLayout {

    /** How a bottom view shows while the surface moves. */
    public enum ShowMode {
        /** The bottom view stays in place under the surface. */
        LayDown,
        /** The bottom view is pulled in next to the surface. */
        PullOut
    }

    /** The edge of the row a bottom view sits at. */
    public enum DragEdge {
        /**
         * Left means the surface moves right to uncover this view.
         */
        Left,
        Right
    }

    /**
     * Handles the drag and the settle animation of the surface only.
     */
    private final ViewDragHelper mDragHelper;
    private ShowMode mShowMode = ShowMode.PullOut;
    private View mLeftView;
    private View mRightView;
    private boolean mLeftSwipeEnabled = true;
    private boolean mRightSwipeEnabled = true;
    // how far the surface is moved from its closed place (positive: to the right)
    private int mSurfaceOffset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void setShowMode(ShowMode mode) {
        mShowMode = mode;
        // PullOut and LayDown place the bottom views differently, so they are laid out again.
        requestLayout();
    }

    /** Sets the bottom view shown when the surface is dragged away from the given edge. */
    public void addDrag(DragEdge edge, View bottomView) {
        if (bottomView.getParent() != this) {
            // The view goes in at index 0 so the surface stays the last child. A view that is
            // already a child keeps its place, so it must not be the last one.
            addView(bottomView, 0);
        }
        if (edge == DragEdge.Left) {
            mLeftView = bottomView;
        } else {
            mRightView = bottomView;
        }
        requestLayout();
    }

    /** Whether the bottom view at the left edge may be uncovered. */
    public void setLeftSwipeEnabled(boolean enabled) {
        mLeftSwipeEnabled = enabled;
    }

    /** Whether the bottom view at the right edge may be uncovered. */
    public void setRightSwipeEnabled(boolean enabled) {
        mRightSwipeEnabled = enabled;
    }

    private View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    // width the surface may move to the right, uncovering the left bottom view
    private int getLeftRange() {
        // 0 when that side is disabled or has no bottom view, which stops the surface from moving
        // that way.
        return mLeftSwipeEnabled && mLeftView != null ? mLeftView.getMeasuredWidth() : 0;
    }

    // width the surface may move to the left, uncovering the right bottom view
    private int getRightRange() {
        return mRightSwipeEnabled && mRightView != null ? mRightView.getMeasuredWidth() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // a row spans the list it sits in, even when inflated without layout params
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            // Example: AT_MOST 1080 becomes EXACTLY 1080.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout puts every child back at its closed place, so the kept offset is applied
        // again below.
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        // Clamped again because the bottom views' widths or enabled flags may have changed since
        // the drag. Example: left 120 px and right 80 px keep the offset within -80..120.
        mSurfaceOffset = Math.max(-getRightRange(), Math.min(mSurfaceOffset, getLeftRange()));
        surface.offsetLeftAndRight(mSurfaceOffset);
        layoutBottomViews();
    }

    /** Places the bottom views at their edges, or next to the surface in PullOut mode. */
    private void layoutBottomViews() {
        View surface = getSurfaceView();
        if (mLeftView != null && mLeftView != surface) {
            // PullOut puts the left view's right edge on the surface's left edge. LayDown pins it
            // at the left padding.
            int l = mShowMode == ShowMode.PullOut ? surface.getLeft() - mLeftView.getMeasuredWidth() : getPaddingLeft();
            // The tops and bottoms are kept from FrameLayout's layout; only the horizontal place
            // changes.
            mLeftView.layout(l, mLeftView.getTop(), l + mLeftView.getMeasuredWidth(), mLeftView.getBottom());
        }
        if (mRightView != null && mRightView != surface) {
            // PullOut starts the right view at the surface's right edge. LayDown pins it to the
            // right padding.
            int l = mShowMode == ShowMode.PullOut ? surface.getRight()
                    : getWidth() - getPaddingRight() - mRightView.getMeasuredWidth();
            mRightView.layout(l, mRightView.getTop(), l + mRightView.getMeasuredWidth(), mRightView.getBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper takes the gesture only once it becomes a drag on the surface, so taps still
        // reach the surface's click listeners.
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    @Override
    public void computeScroll() {
        // Steps the settle animation once per frame until the surface rests.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the surface moves; the bottom views are never dragged.
            return child == getSurfaceView();
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // keep the list from scrolling while the row is dragged
            ViewParent parent = getParent();
            if (parent != null) {
                // Without this the list takes the gesture back as soon as the finger moves
                // vertically.
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // 0 when no bottom view can be uncovered.
            return getLeftRange() + getRightRange();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The surface's closed left edge is taken to be the left padding.
            int closed = getPaddingLeft();
            return Math.max(closed - getRightRange(), Math.min(left, closed + getLeftRange()));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The row moves only sideways.
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // The offset is kept so that a layout during or after the drag does not snap the row
            // shut.
            mSurfaceOffset = left - getPaddingLeft();
            // In PullOut mode the bottom views follow the surface at every step of the drag and of
            // the settle.
            layoutBottomViews();
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int closed = getPaddingLeft();
            int target = closed;
            // The fling velocity is not used. With a 120 px left view, an offset of 61 opens the
            // row and 60 closes it.
            if (mSurfaceOffset > 0 && mSurfaceOffset > getLeftRange() / 2) {
                target = closed + getLeftRange();
            } else if (mSurfaceOffset < 0 && -mSurfaceOffset > getRightRange() / 2) {
                target = closed - getRightRange();
            }
            mDragHelper.settleCapturedViewAt(target, releasedChild.getTop());
            // This starts computeScroll, which runs the settle.
            invalidate();
        }
    }
}
