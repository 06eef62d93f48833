package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.evvania.ikea.kmsapplication.adapters.CircleLayoutAdapter;

/**
 * A circle of items that the user turns with a drag. The adapter gives the item at each position; the items sit on a
 * circle round the layout's centre, position 0 at the top and the next ones anticlockwise. The item at the top is the
 * picked one, and its position is the current step. Dragging round the centre turns the circle, letting go settles it
 * on the nearest step, and tapping an item turns that item to the top. The items stay upright while the circle turns.
 */
public class CircleLayout extends ViewGroup {

    private CircleLayoutAdapter mAdapter;
    private int mChildrenCount;
    // the radius, in tenths of the room between the centre and the nearer edge
    private int mRadius = 10;
    // how far the circle is turned clockwise, in degrees
    private float mAngle = 0;
    private int mCurrentStep = 0;
    private InspireMeCircularLayoutItem mFocusedItem;

    // the items keep this rotation wherever they are on the circle
    private final boolean mPinnedChilds = true;
    private final float mPinnedChildsRotationAngle = 0;

    private final int mTouchSlop;
    private boolean mTouching;
    private boolean mDragging;
    private boolean mChildrenCancelled;
    private float mDownX;
    private float mDownY;
    // the circle's centre, in the raw coordinates of the touch
    private float mCenterX;
    private float mCenterY;
    private float mLastTouchAngle;

    public CircleLayout(Context context) {
        this(context, null);
    }

    public CircleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(CircleLayoutAdapter adapter) {
        mAdapter = adapter;
        mAdapter.setParent(this);
    }

    /** How many positions the circle has, from 0 on */
    public void setChildrenCount(int childrenCount) {
        mChildrenCount = childrenCount;
    }

    /** The circle's radius, in tenths of the room between the layout's centre and its nearer edge (10: at the edge) */
    public void setRadius(int radius) {
        mRadius = radius;
        requestLayout();
    }

    /** Puts the adapter's items round the circle and picks the current step's item */
    public void init() {
        // Rebuilds every item from scratch. mFocusedItem is cleared so that the new item at the
        // current step gets onFocus.
        removeAllViews();
        mFocusedItem = null;
        for (int i = 0; i < mChildrenCount; i++) {
            final int position = i;
            InspireMeCircularLayoutItem item = mAdapter.get(position);
            item.setParent(this);
            item.setOnClickListener(new InspireMeCircularLayoutItem.OnClickListener() {
                @Override
                public void onClick() {
                    turnTo(position);
                }
            });
            addView(item);
        }
        // Needs mChildrenCount above 0, because turnTo and setAngle divide by it and take it as a
        // modulus.
        turnTo(mCurrentStep);
    }

    /** The position of the picked item, the one at the top */
    public int getCurrent_step() {
        return mCurrentStep;
    }

    public boolean get_is_pinned_childs() {
        return mPinnedChilds;
    }

    public float get_pinnded_childs_rotation_angle() {
        return mPinnedChildsRotationAngle;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mTouching) {
                    // an item saw its touch become a drag: from now on the finger turns the circle
                    mDragging = true;
                    return true;
                }
                mTouching = true;
                mDragging = false;
                mChildrenCancelled = false;
                mDownX = x;
                mDownY = y;
                // Raw coordinates minus view coordinates give the layout's top-left on screen, and
                // half the size added gives the centre. This keeps the centre in the same frame as
                // getRawX and getRawY.
                mCenterX = x - event.getX() + getWidth() / 2f;
                mCenterY = y - event.getY() + getHeight() / 2f;
                // Turning is measured from this angle, so the first move does not make the circle
                // jump.
                mLastTouchAngle = angleOf(x, y);
                // the circle turns sideways too, so the pager around it must not take the drag
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // The items still see the down, so a tap can become a click.
                super.dispatchTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Within the touch slop the gesture can still be a tap, and it goes to the items.
                if (!mDragging && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (!mDragging) {
                    super.dispatchTouchEvent(event);
                    return true;
                }
                cancelChildren(event);
                turn(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared here so that the next down starts a fresh gesture.
                mTouching = false;
                if (mDragging) {
                    mDragging = false;
                    cancelChildren(event);
                    // Applies the last move, then turnTo(mCurrentStep) settles the circle on the
                    // nearest step.
                    turn(x, y);
                    turnTo(mCurrentStep);
                    return true;
                }
                super.dispatchTouchEvent(event);
                return true;
            default:
                return super.dispatchTouchEvent(event);
        }
    }

    // once the circle turns, the item that was touched gets no click
    private void cancelChildren(MotionEvent event) {
        if (!mChildrenCancelled) {
            mChildrenCancelled = true;
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
    }

    // clockwise from the top, in degrees
    private float angleOf(float x, float y) {
        // atan2 of dx and the upward dy gives 0 at the top, growing clockwise because screen y
        // grows downward. Example: a touch right of the centre gives 90, and one to the left gives
        // -90.
        return (float) Math.toDegrees(Math.atan2(x - mCenterX, mCenterY - y));
    }

    private void turn(float x, float y) {
        float touchAngle = angleOf(x, y);
        float delta = touchAngle - mLastTouchAngle;
        // Keeps each delta in -180..180, so crossing the bottom turns the circle a little and not
        // almost a full round. Example: moving from 170 to -170 gives -340, which becomes 20.
        if (delta > 180) {
            delta -= 360;
        } else if (delta < -180) {
            delta += 360;
        }
        mLastTouchAngle = touchAngle;
        setAngle(mAngle + delta);
    }

    private void turnTo(int position) {
        // Example: with 8 items, position 3 is 135 degrees.
        setAngle(position * 360f / mChildrenCount);
    }

    private void setAngle(float angle) {
        // Java's % keeps the sign, so the angle is brought into 0..360 in two steps. Example: -30
        // gives 330.
        mAngle = (angle % 360 + 360) % 360;
        // Nearest step. Near 360 it rounds to mChildrenCount, and the next line wraps that to 0.
        // Example: 8 items at 350 degrees gives round(7.78) = 8, which becomes 0.
        int step = Math.round(mAngle * mChildrenCount / 360f);
        mCurrentStep = (step % mChildrenCount + mChildrenCount) % mChildrenCount;

        // The child index is the adapter position, because init adds the items in order.
        InspireMeCircularLayoutItem item = (InspireMeCircularLayoutItem) getChildAt(mCurrentStep);
        // The focus callbacks fire only when the picked item changes.
        if (item != mFocusedItem) {
            if (mFocusedItem != null) {
                mFocusedItem.onUnFocus();
            }
            mFocusedItem = item;
            item.onFocus();
        }
        placeChildren();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        placeChildren();
    }

    /** Lays each item at its place on the circle, as far as the circle is turned */
    private void placeChildren() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            InspireMeCircularLayoutItem child = (InspireMeCircularLayoutItem) getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // Keeps the item's larger side inside the layout when the radius is 10.
            float room = Math.min(getWidth(), getHeight()) / 2f - Math.max(width, height) / 2f;
            float radius = room * mRadius / 10f;
            // Item i sits i steps anticlockwise, so the item whose position equals the current
            // step lands at 0, the top. Example: with 4 items and mAngle 90, item 1 is at 0.
            float angle = mAngle - i * 360f / count;
            double radians = Math.toRadians(angle);
            // sin for x and minus cos for y put angle 0 at the top and turn clockwise.
            int left = Math.round(getWidth() / 2f + radius * (float) Math.sin(radians) - width / 2f);
            int top = Math.round(getHeight() / 2f - radius * (float) Math.cos(radians) - height / 2f);
            child.layout(left, top, left + width, top + height);
            child.setRotationParameters(Math.round(angle));
        }
    }
}
