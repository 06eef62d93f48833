package com.evvania.ikea.kmsapplication.swipeDeck.utilities;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves a card with the finger. Let go past a third of the card's width to the left or right, the card is swiped away
 * to that side; let go sooner, it goes back. The left and right images (if any) show as the card is dragged towards
 * their side. Tells its {@link SwipeCallback} each step.
 */
public class SwipeListener implements View.OnTouchListener {

    private final View mCard;
    private final SwipeCallback mCallback;
    private final View mLeftImage;
    private final View mRightImage;

    private float mDownX;
    private float mDownY;

    public SwipeListener(View card, SwipeCallback callback, View leftImage, View rightImage) {
        mCard = card;
        mCallback = callback;
        mLeftImage = leftImage;
        mRightImage = rightImage;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // raw coordinates: the card moves under the finger, its own coordinates with it
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false leaves the gesture alone; the card then gets no later events of
                // it.
                if (!mCallback.isDragEnabled()) {
                    return false;
                }
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mCallback.cardActionDown();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownX;
                mCard.setTranslationX(dx);
                // The card follows the finger both ways, but only the horizontal distance decides
                // the swipe.
                mCard.setTranslationY(event.getRawY() - mDownY);
                showImages(dx);
                return true;
            case MotionEvent.ACTION_UP:
                mCallback.cardActionUp();
                // For a card 300 px wide the threshold is 100 px: a release at -120 swipes it
                // left, a release at 80 sends it back.
                float distance = event.getRawX() - mDownX;
                float threshold = getThreshold();
                if (distance < -threshold) {
                    mCallback.cardSwipedLeft(mCard);
                    // cardOffScreen comes straight after the swipe.
                    mCallback.cardOffScreen(mCard);
                } else if (distance > threshold) {
                    mCallback.cardSwipedRight(mCard);
                    mCallback.cardOffScreen(mCard);
                } else {
                    goBack();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture always sends the card back.
                mCallback.cardActionUp();
                goBack();
                return true;
            default:
                return false;
        }
    }

    private float getThreshold() {
        return mCard.getWidth() / 3f;
    }

    private void showImages(float dx) {
        float threshold = getThreshold();
        if (mLeftImage != null) {
            // The image fades in with the distance: alpha 0.5 at half the threshold, and 1 at the
            // threshold and beyond.
            mLeftImage.setAlpha(dx < 0 ? Math.min(1, -dx / threshold) : 0);
        }
        if (mRightImage != null) {
            mRightImage.setAlpha(dx > 0 ? Math.min(1, dx / threshold) : 0);
        }
    }

    private void goBack() {
        mCard.setTranslationX(0);
        mCard.setTranslationY(0);
        showImages(0);
    }
}
