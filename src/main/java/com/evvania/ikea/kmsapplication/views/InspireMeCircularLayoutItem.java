/*
 * Implements one item of a circular minutes chooser placed on a CircleLayout: it shows a minutes
 * number and label, rotates its content, scales up or down on focus, and reports taps. Drags that
 * travel past 10 px are handed to the enclosing CircleLayout as a fresh ACTION_DOWN so the circle
 * can spin. The parent field must be set, through the two-argument constructor or setParent,
 * before setRotationParameters or balance runs, since both read it.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;

public class InspireMeCircularLayoutItem extends LinearLayout {
    /**
     * Stays null for the XML-style constructors until setParent is called. It is separate from
     * getParent(), which dispatchTouchEvent uses.
     */
    protected CircleLayout parent;

    private int index;
    /**
     * Angle in degrees. It is reduced modulo 360 only when applied in the unpinned case.
     */
    private int rotation_angle = 0;

    private View mRootView;
    private TextView mMinutesText;
    private TextView mMinutesTitle;

    /**
     * Set on ACTION_DOWN and cleared on the ACTION_UP that follows, so the touch listener can tell
     * a completed press from a stray up event.
     */
    private boolean isPressed = false;

    private OnClickListener clickListener;
    private OnFocusListener focusListener;

    private float onMotionDown_X;
    private float onMotionDown_Y;

    public InspireMeCircularLayoutItem(Context context) {
        super(context);
        init();
    }

    public InspireMeCircularLayoutItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InspireMeCircularLayoutItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public InspireMeCircularLayoutItem(Context context, CircleLayout on_circle_layout) {
        super(context);
        parent = on_circle_layout;
        init();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Applies the angle right away, so parent must already be set.
     */
    public void setRotationParameters(int _rotation_angle) {
        rotation_angle = _rotation_angle;


        rotate();
        invalidate();
    }

    public void setParent(CircleLayout on_circle_layout) {
        parent = on_circle_layout;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // provide dragging functionality
        // once the finger moves past the threshold, a new ACTION_DOWN is dispatched to the
        // parent CircleLayout
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            onMotionDown_X = motionEvent.getRawX();
            onMotionDown_Y = motionEvent.getRawY();
        }

        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // Both times come from the uptime clock, with the synthetic event stamped 100 ms after
            // its down time.
            long downTime = SystemClock.uptimeMillis();
            long eventTime = SystemClock.uptimeMillis() + 100;
            float x = motionEvent.getRawX();
            float y = motionEvent.getRawY();
            float threshold = 10;
            // if finger has moved more than 10px, treat as drag -> dispatch to parent
            if (Math.abs(onMotionDown_X - x) > threshold || Math.abs(onMotionDown_Y - y) >
                    threshold) {
                // Raw screen coordinates are passed as the event position, and returning true
                // keeps the move from reaching this item's children. The view parent must really
                // be a CircleLayout, or the cast throws.
                MotionEvent moveEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent
                        .ACTION_DOWN, x, y, 0);
                ((CircleLayout) getParent()).dispatchTouchEvent(moveEvent);
                return true;
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Does nothing when no click listener has been set.
     */
    public void onClick() {
        if (clickListener != null) {
            clickListener.onClick();
        }
    }

    /**
     * fillAfter keeps the scaled-up size after the animation ends, until onUnFocus scales it back.
     */
    public void onFocus() {
        Animation scale = AnimationUtils.loadAnimation(getContext(), R.anim.inspire_scale_up);
        scale.setFillAfter(true);
        mRootView.startAnimation(scale);
        if (focusListener != null) {
            focusListener.onFocus();
        }
    }

    public void onUnFocus() {
        Animation scale = AnimationUtils.loadAnimation(getContext(), R.anim.inspire_scale_down);
        scale.setFillAfter(true);
        mRootView.startAnimation(scale);

        if (focusListener != null) {
            focusListener.onUnFocus();
        }
    }

    /**
     * setWillNotDraw(false) lets this layout draw itself, and the hardware layer backs the
     * rotation and scale animations. The touch listener consumes ACTION_DOWN so the matching
     * ACTION_UP arrives. Every ACTION_UP calls onClick, returning false after a tracked press and
     * true otherwise.
     */
    public void init() {
        setWillNotDraw(false);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.inspire_me_time_chooser_item, this);
        mRootView = root.findViewById(R.id.root_view);
        mMinutesText = (TextView) root.findViewById(R.id.minutes_text);
        mMinutesTitle = (TextView) root.findViewById(R.id.minutes_title);
        mMinutesTitle.setText(getContext().getString(R.string.inspire_me_minutes));
        setLayerType(LAYER_TYPE_HARDWARE, null);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    isPressed = true;
                } else if (action == MotionEvent.ACTION_UP) {
                    onClick();
                    if (isPressed) {
                        isPressed = false;
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Prepares a 300 ms, single-run rotation from 0 to the negative of the parent's pinned angle,
     * kept at its end state by fillAfter. The pivot is given as half the height for x and half the
     * width for y.
     */
    public void balance() {
        RotateAnimation anim = new RotateAnimation(0, parent
                .get_pinnded_childs_rotation_angle() * -1,
                getHeight() / 2, getWidth() / 2);
        anim.setDuration(300);

        anim.setRepeatCount(0);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setFillAfter(true);
        this.setAnimation(anim);
    }

    /**
     * Skips work until init has found the root view. Unpinned items use their own angle modulo
     * 360, so 450 becomes 90 and -30 stays -30. Pinned items all take the parent's shared angle.
     */
    private void rotate() {
        if (mRootView == null) {
            return;
        }
        
        if (!parent.get_is_pinned_childs()) {
            mRootView.setRotation((rotation_angle % 360));
        } else {
            mRootView.setRotation(parent.get_pinnded_childs_rotation_angle());
        }
    }

    public void setMinutes(int minutes) {
        mMinutesText.setText(String.valueOf(minutes));
    }

    public interface OnClickListener {
        void onClick();
    }

    public interface OnFocusListener {
        void onFocus();

        void onUnFocus();
    }

    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnFocusListener(OnFocusListener listener) {
        focusListener = listener;
    }
}
