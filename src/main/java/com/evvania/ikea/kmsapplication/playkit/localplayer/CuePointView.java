/*
 * Draws one cue-point marker as an image whose drawable depends on how many cue points share its
 * timing, how many of them are answered, and whether unanswered ones are emphasized. initCuePoint
 * starts a marker with one point, and addClusteredCuePoint and markAnsweredCuePoint raise the
 * counts. Each of these three recomputes the image in setState with emphasis off. Only
 * emphasizeUnansweredCuePoint turns emphasis on, and it lasts until the next such call.
 */
package com.evvania.ikea.kmsapplication.playkit.localplayer;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.evvania.ikea.kmsapplication.R;

public class CuePointView extends AppCompatImageView {

    private static final String TAG = "IVQCuePoint";

    // number of cue points clustered at the same timing
    private int numClusteredCuePoints;
    // number of answered cue points at the same timing
    private int numAnsweredCuePoints;

    enum CuePointState {
        ANSWERED,
        NOT_ANSWERED,
        NOT_ANSWERED_LARGE,

        MULTI_ANSWERED,
        MULTI_NOT_ANSWERED,
        MULTI_NOT_ANSWERED_LARGE,
        MULTI_HALF_ANSWERED_LARGE,
    }

    /**
     * Position given to initCuePoint and returned unchanged by getPos.
     */
    private float pos;

    public CuePointView(Context context) {
        this(context, null);
    }

    public CuePointView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CuePointView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Resets the marker to a single cue point and discards earlier counts, so it must run before
     * addClusteredCuePoint or markAnsweredCuePoint.
     */
    public void initCuePoint(boolean isAnswered, float pos) {
        this.numClusteredCuePoints = 1;
        this.numAnsweredCuePoints = isAnswered == true ? 1 : 0;
        this.pos = pos;

        setState(false);
    }

    public void addClusteredCuePoint(boolean isAnswered) {
        numClusteredCuePoints++;
        numAnsweredCuePoints += (isAnswered == true ? 1 : 0);

        setState(false);
    }

    public void markAnsweredCuePoint() {
        numAnsweredCuePoints++;

        setState(false);
    }

    /**
     * Switches to a large drawable only when some cue point here is unanswered; a fully answered
     * marker keeps its answered image.
     */
    public void emphasizeUnansweredCuePoint() {
        setState(true);
    }

    public float getPos() {
        return this.pos;
    }

    /**
     * A single point maps to ANSWERED only when its answered count is exactly 1. A cluster is
     * MULTI_ANSWERED when all its points are answered. Otherwise, with emphasis, 3 points with 1
     * answered give MULTI_HALF_ANSWERED_LARGE and 0 answered give MULTI_NOT_ANSWERED_LARGE.
     * Without emphasis, any partial count gives MULTI_NOT_ANSWERED.
     */
    private void setState(boolean emphasizeUnanswered) {

        CuePointState state;
        if (this.numClusteredCuePoints == 1) {
            if (this.numAnsweredCuePoints == 1) {
                state = CuePointState.ANSWERED;
            } else if (emphasizeUnanswered == true) {
                state = CuePointState.NOT_ANSWERED_LARGE;
            } else {
                state = CuePointState.NOT_ANSWERED;
            }
        } else {
            if (this.numAnsweredCuePoints == this.numClusteredCuePoints) {
                state = CuePointState.MULTI_ANSWERED;
            } else if (emphasizeUnanswered == true) {
                if (this.numAnsweredCuePoints > 0) {
                    state = CuePointState.MULTI_HALF_ANSWERED_LARGE;
                } else {
                    state = CuePointState.MULTI_NOT_ANSWERED_LARGE;
                }
            } else {
                state = CuePointState.MULTI_NOT_ANSWERED;
            }
        }

        // Starting value kept if no case matches; every listed state has its own case.
        int imageId = R.drawable.q_answer_xs;
        switch (state) {
            case ANSWERED:
                imageId = R.drawable.q_answer_xs;
                break;

            case NOT_ANSWERED:
                imageId = R.drawable.q_not_answer_xs;
                break;

            case NOT_ANSWERED_LARGE:
                imageId = R.drawable.q_not_answer_xl;
                break;

            case MULTI_ANSWERED:
                imageId = R.drawable.question_answered_multi_xs;
                break;

            case MULTI_NOT_ANSWERED:
                imageId = R.drawable.q_not_answer_multi_xs;
                break;

            case MULTI_NOT_ANSWERED_LARGE:
                imageId = R.drawable.q_not_answer_multi_xl;
                break;

            case MULTI_HALF_ANSWERED_LARGE:
                imageId = R.drawable.question_half_answered_multi_xl;
                break;

            default:
                break;
        }

        setImageDrawable(ContextCompat.getDrawable(getContext(), imageId));
    }
}
