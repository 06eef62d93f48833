/*
 * Defines the abstract contract a player control panel must meet: visibility switches for its
 * parts, seek-bar progress, play/pause state, time text and full-screen handling. Panels report
 * user actions through the nested PlayerControlsEvents listener as ControlsEvent values, each
 * holding a ButtonClickEvent kind and an optional int. The base also holds the screen-size icon
 * field and animates it with a rotation followed by a hint animation.
 */
package com.evvania.ikea.kmsapplication.playkit.localplayer;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;

public abstract class BaseControlsView extends FrameLayout {

    /**
     * Subclasses set this during their setup; animateFullScreenIcon skips all work while it is
     * null.
     */
    protected ImageView mScreenSizeIcon;

    public BaseControlsView(@NonNull Context context) {
        super(context);
    }

    public BaseControlsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseControlsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract boolean getControlsVisibility();

    public abstract void setControlsVisibility(boolean toShow);

    public abstract void setBackButtonVisibility(boolean isVisible);

    public abstract void setScreenSizeButtonVisibility(boolean isVisible);

    public abstract void setSeekBarVisibility(boolean toShow);

    public abstract void setSeekBarProgress(int progress);

    public abstract void setSeekBarMode(boolean enabled);

    public abstract void setSeekBarSecondaryProgress(int secondaryProgress);

    public abstract void setPlayPauseVisibility(boolean toShow, boolean isPlaying);

    public abstract void setPlayPauseVisibility(boolean toShow, boolean isPlaying, boolean isTVPlay);

    public abstract void setControlsClickListener(PlayerControlsEvents listener);

    public abstract void setTimePosition(long duration, long position, boolean isLive);

    public abstract long getTimePosition();

    public abstract void setProgressBarVisibility(boolean isVisible);

    public abstract void handleFullScreen(boolean isFullscreen, boolean isPlaying);

    public abstract void toggleControlsVisibility(boolean toShow);

    public abstract void showHideTimeIndicator(boolean toShow);

    public abstract void showRichMediaButtonIfNeeded(boolean isLocalMedia);

    /**
     * Single callback through which panels send user actions; AudioControlsView calls it from its
     * click and seek-bar handlers.
     */
    public interface PlayerControlsEvents {
        void onControlsEvent(ControlsEvent controlsEvent);

        /**
         * The constructors are package-private, so only classes in this package can create events.
         */
        class ControlsEvent {
            private ButtonClickEvent mButtonClickEvent;
            /**
             * Extra value for the event: seek-bar progress for DRAGGING and DRAGG_ENDED, or a
             * signed offset such as -15000 for POSITION_JUMP. It stays 0 when the one-argument
             * constructor is used.
             */
            private int mPosition;

            ControlsEvent(ButtonClickEvent buttonClickEvent) {
                this.mButtonClickEvent = buttonClickEvent;
            }

            ControlsEvent(ButtonClickEvent buttonClickEvent, int position) {
                this.mButtonClickEvent = buttonClickEvent;
                this.mPosition = position;
            }

            public ButtonClickEvent getButtonClickEvent() {
                return mButtonClickEvent;
            }

            public int getPosition() {
                return mPosition;
            }

            public enum ButtonClickEvent {
                SELECT_TRACKS_DIALOG,
                BACK_BUTTON,
                FULL_SCREEN_SIZE,
                PLAY_PAUSE,
                DRAGG_STARTED,
                DRAGGING,
                DRAGG_ENDED,
                CLOSE_TRACK_SELECTION_DIALOG,
                POSITION_JUMP,
                MINIMIZE_SCREEN,
                OPEN_CUE_POINTS,
                TOGGLE_VR;
            }
        }
    }

    /**
     * Rotates the screen-size icon half a turn around its center over 500 ms. When the application
     * reports a current activity, the image_expand animation is loaded with it and started once
     * the rotation ends. With no activity only the rotation plays, and with no icon nothing
     * happens. AudioControlsView.handleFullScreen clears these animations when entering full
     * screen.
     */
    protected void animateFullScreenIcon() {
        if (mScreenSizeIcon != null) {
            RotateAnimation rotateAnimation = new RotateAnimation(0f, 180f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(500); // Use 0 to turn animation off
            rotateAnimation.setInterpolator(new LinearInterpolator()); // for smooth animation
            mScreenSizeIcon.startAnimation(rotateAnimation);

            KMSActivity kmsActivity = KMSApplication.get().getCurrentActivity();
            if (kmsActivity != null) {
                final Animation hintAnimation = AnimationUtils.loadAnimation(kmsActivity, R.anim.image_expand);
                // If the loaded animation repeats, alternate runs play backward.
                hintAnimation.setRepeatMode(Animation.REVERSE);

                rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mScreenSizeIcon.startAnimation(hintAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }
}
