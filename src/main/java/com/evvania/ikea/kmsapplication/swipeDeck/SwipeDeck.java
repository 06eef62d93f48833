package com.evvania.ikea.kmsapplication.swipeDeck;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.FrameLayout;

import com.evvania.ikea.kmsapplication.swipeDeck.utilities.SwipeCallback;
import com.evvania.ikea.kmsapplication.swipeDeck.utilities.SwipeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of cards, one per item of its adapter from the first on. The top card can be dragged away to the left or
 * the right (see {@link SwipeListener}); then the callback is told which item went to which side and the next card
 * comes on top. Items the adapter gains later join the bottom of the stack.
 */
public class SwipeDeck extends FrameLayout {

    // how many cards are shown under one another
    private static final int NUMBER_OF_CARDS = 3;
    // how far each card sits below the one above it
    private static final int CARD_OFFSET_DP = 8;

    private Adapter mAdapter;
    private SwipeDeckCallback mCallback;
    private int mLeftImageId;
    private int mRightImageId;
    // the adapter position of the top card
    private int mCurrentIndex = 0;
    // the cards shown, the top one first; it is child 0 and drawn last
    private final List<View> mCards = new ArrayList<>();
    private final int mCardOffset;

    /**
     * Any change in the adapter rebuilds the cards from the current position.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            showCards();
        }

        @Override
        public void onInvalidated() {
            showCards();
        }
    };

    public SwipeDeck(Context context) {
        this(context, null);
    }

    public SwipeDeck(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeDeck(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 8 dp at a density of 2.0 gives 16 px.
        mCardOffset = Math.round(CARD_OFFSET_DP * getResources().getDisplayMetrics().density);
        // Needed so getChildDrawingOrder below is used.
        setChildrenDrawingOrderEnabled(true);
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        // A new adapter always starts from its first item.
        mCurrentIndex = 0;
        mAdapter.registerDataSetObserver(mObserver);
        showCards();
    }

    public void setCallback(SwipeDeckCallback callback) {
        mCallback = callback;
    }

    /** The id of the view inside a card that shows as the card is dragged to the left */
    public void setLeftImage(int imageResId) {
        mLeftImageId = imageResId;
    }

    /** The id of the view inside a card that shows as the card is dragged to the right */
    public void setRightImage(int imageResId) {
        mRightImageId = imageResId;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // child 0, the top card, is drawn last and is the first to get a touch
        return childCount - 1 - i;
    }

    /** Shows the cards from the current position on, the top one ready to be dragged */
    private void showCards() {
        // Cards are rebuilt each time: the adapter is asked for fresh views, with no view to
        // reuse.
        for (View card : mCards) {
            removeView(card);
        }
        mCards.clear();
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        // Only an index past the count resets. An index equal to the count means every card was
        // swiped; nothing shows until items are added at the end.
        if (mCurrentIndex > count) {
            // the adapter was emptied for a new set of items
            mCurrentIndex = 0;
        }
        for (int position = mCurrentIndex; position < count && mCards.size() < NUMBER_OF_CARDS; position++) {
            View card = mAdapter.getView(position, null, this);
            // Each card sits one offset below the one above: 0, 8 and 16 dp.
            card.setTranslationY(mCards.size() * mCardOffset);
            addView(card);
            mCards.add(card);
        }
        if (!mCards.isEmpty()) {
            View top = mCards.get(0);
            // An id of 0 means no image.
            View leftImage = mLeftImageId != 0 ? top.findViewById(mLeftImageId) : null;
            View rightImage = mRightImageId != 0 ? top.findViewById(mRightImageId) : null;
            // Only the top card takes touches, bound to its adapter position.
            top.setOnTouchListener(new SwipeListener(top, new CardCallback(mCurrentIndex), leftImage, rightImage));
        }
    }

    /** What happens to the top card, told by its {@link SwipeListener} */
    private class CardCallback implements SwipeCallback {

        private final int mPosition;

        CardCallback(int position) {
            mPosition = position;
        }

        @Override
        public boolean isDragEnabled() {
            // With no callback, every card can be dragged.
            return mCallback == null || mCallback.isDragEnabled(mPosition);
        }

        @Override
        public void cardActionDown() {
            // the card moves sideways, so the pager around the deck must not take the drag
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public void cardActionUp() {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }

        @Override
        public void cardSwipedLeft(View v) {
            // The stack moves on before the callback is told.
            cardGone(v);
            if (mCallback != null) {
                mCallback.cardSwipedLeft(mPosition);
            }
        }

        @Override
        public void cardSwipedRight(View v) {
            cardGone(v);
            if (mCallback != null) {
                mCallback.cardSwipedRight(mPosition);
            }
        }

        @Override
        public void cardOffScreen(View v) {
            removeView(v);
        }
    }

    // the swiped card leaves the stack and the next one comes on top
    private void cardGone(View card) {
        // The gone card takes no more touches.
        card.setOnTouchListener(null);
        // Taken out of mCards first, so showCards leaves this view in place until cardOffScreen
        // removes it.
        mCards.remove(card);
        mCurrentIndex++;
        showCards();
    }

    /** Told which adapter position went to which side */
    public interface SwipeDeckCallback {
        /**
         * Positions are adapter positions.
         */
        void cardSwipedLeft(long position);

        void cardSwipedRight(long position);

        boolean isDragEnabled(long position);
    }
}
