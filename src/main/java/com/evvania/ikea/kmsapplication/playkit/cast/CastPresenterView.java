/*
 * Inflates the cast_presenter layout into this ConstraintLayout and looks up the play icon,
 * progress spinner and artwork image. Play icon clicks are forwarded as a PLAY CastEvent to the
 * listener that the controller installs. The visibility setters switch between VISIBLE and
 * INVISIBLE, so hidden views keep their layout space.
 */
package com.evvania.ikea.kmsapplication.playkit.cast;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evvania.ikea.kmsapplication.R;

public class CastPresenterView extends ConstraintLayout {
    private ImageView mPlayIcon;
    private ProgressBar mProgressBar;
    private ImageView mArtworkImage;
    private CastControlsEvents mCastEventsListener;

    public CastPresenterView(Context context) {
        this(context, null);
    }

    public CastPresenterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflation must come before the findViewById lookups, and the lookups must come before the
     * click listener is attached.
     */
    public CastPresenterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.cast_presenter, this);
        initCastControllers();
        setCastControllersListeners();
    }

    private void initCastControllers() {
        mPlayIcon = (ImageView) this.findViewById(R.id.icon_play);
        mProgressBar = (ProgressBar) this.findViewById(R.id.icon_progress_bar);
        mArtworkImage = (ImageView) this.findViewById(R.id.cast_artwork_image);
    }

    private void setCastControllersListeners() {
        mPlayIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               // A listener must be set before the first click; the controller sets one in its
               // constructor.
               mCastEventsListener.onCastEvent(new CastControlsEvents.CastEvent(CastControlsEvents.CastEvent.ButtonClickEvent.PLAY));
            }
        });
    }

    public void setCastControlsEventsListener(CastControlsEvents castControlsEventsListener) {
        mCastEventsListener = castControlsEventsListener;
    }

    /**
     * Called by the controller with the opposite value of the spinner visibility.
     */
    public void setPlayIconVisibility(boolean shouldShowPlayIcon) {
            mPlayIcon.setVisibility(shouldShowPlayIcon ? VISIBLE : INVISIBLE);
    }

    public void setSpinnerVisibility(boolean shouldShowSpinner) {
        mProgressBar.setVisibility(shouldShowSpinner ? VISIBLE : INVISIBLE);
    }

    /**
     * Package-private callback from this view to its controller; each CastEvent carries which
     * button was clicked.
     */
    interface CastControlsEvents {

        public void onCastEvent(CastEvent event);

        class CastEvent {

            /**
             * PLAY is the only button event, so the controller's switch has a single case.
             */
            enum ButtonClickEvent {
                PLAY
            }

            private ButtonClickEvent mClickEvent;

            CastEvent(ButtonClickEvent clickEvent) {
                mClickEvent = clickEvent;
            }

            ButtonClickEvent getClickEvent() {
                return mClickEvent;
            }
        }

    }
}
