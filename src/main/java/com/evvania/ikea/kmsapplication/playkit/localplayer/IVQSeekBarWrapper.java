/*
 * Wraps a SeekBar in a ConstraintLayout and draws quiz question cue points above it. init turns
 * each question's start time into a fraction of the media duration, groups questions that fall
 * close together into one marker, and places one CuePointView per group using horizontal bias
 * between the left and right padding spaces. Later calls find a question's group by its id to mark
 * it answered, or emphasize every marker. Seek-bar callbacks are forwarded to mListener, unless
 * setOnSeekBarChangeListener replaces the forwarding listener on the inner bar.
 */
package com.evvania.ikea.kmsapplication.playkit.localplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.widget.Space;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.kaltura.client.types.AnswerCuePoint;
import com.kaltura.client.types.QuestionCuePoint;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmssdk.Models.KMSQuizData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class IVQSeekBarWrapper extends ConstraintLayout {
    private static final String TAG = "IVQSeekBar";

    /**
     * Questions closer than this many percentage points of the media length to a group's first
     * question join that group.
     */
    private static final int CLUSTERING_PERCENTAGE_THRESHOLD = 5;

    private ConstraintLayout mSeekBarContainer;
    private SeekBar.OnSeekBarChangeListener mListener;
    private Space mSeekBarTopPadding;
    private Space mSeekBarRightPadding;
    private Space mSeekBarLeftPadding;
    private SeekBar mSeekBar;

    private int mMediaDuration;
    /**
     * One entry per question, in question-list order; entries in the same group share a view
     * index.
     */
    private ArrayList<CuePoint> mCuePointDataList;
    /**
     * One view per group; a view's position in this list equals the cuePointViewIndex of its
     * entries.
     */
    private ArrayList<CuePointView> mCuePointViewList;

    public IVQSeekBarWrapper(Context context) {
        this(context, null);
    }

    public IVQSeekBarWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IVQSeekBarWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void init(KMSQuizData quizData) {
        int duration = quizData.getEntry().getDuration();
        List<QuestionCuePoint> quizQuestions = quizData.getQuestionsList();

        // The duration must be positive, because it is the divisor for every relative position; on
        // failure the lists stay unset and the marker methods only log.
        if (!(duration > 0 && quizQuestions != null && quizQuestions.size() >= 1)) {
            Log.e(TAG, "failed to set cue points data");
            return;
        }

        mCuePointDataList = new ArrayList<>();
        mCuePointViewList = new ArrayList<>();

        mMediaDuration = duration;

        Map<QuestionCuePoint, AnswerCuePoint> answeredQuestions = quizData.getQuestionAnswerMapping();
        setCuePointsData(quizQuestions, answeredQuestions);
        setCuePointsViews();
    }

    public void markAnsweredCuePoint(String id) {
        CuePoint foundCuePoint = null;
        if (id == null || mCuePointDataList == null || mCuePointViewList == null) {
            Log.e(TAG, "failed to change cue point state " + id);
            return;
        }

        for (CuePoint cuePoint : mCuePointDataList) {
            if (id.equals(cuePoint.externalId)) {
                foundCuePoint = cuePoint;
                break;
            }
        }

        if (foundCuePoint == null) {
            Log.e(TAG, "failed to find cue point by the id " + id);
            return;
        }
        // Several question ids can resolve to the same clustered view, because the lookup goes
        // through the shared view index.
        mCuePointViewList.get(foundCuePoint.cuePointViewIndex).markAnsweredCuePoint();
    }

    public void emphasizeUnansweredCuePoints() {
        if (mCuePointViewList == null) {
            Log.e(TAG, "failed to change mark all cue points");
            return;
        }
        for (CuePointView cuePoint : mCuePointViewList) {
            cuePoint.emphasizeUnansweredCuePoint();
        }
    }

    public void setSeekBarListener(final SeekBar.OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    public void setSeekBarProgress(int seekBarProgress) {
        if (mSeekBar != null) {
            mSeekBar.setProgress(seekBarProgress);
        }
    }

    public void setSeekBarSecondaryProgress(int seekBarProgress) {
        if (mSeekBar != null) {
            mSeekBar.setSecondaryProgress(seekBarProgress);
        }
    }

    /**
     * Example with duration 600 and start times 60, 80 and 120: positions are 0.10, 0.133 and
     * 0.20. The second gives (0.133 - 0.10) * 100 = 3.3 < 5, so it joins index 0 at 0.10. The
     * third gives 10, so index 1 starts at 0.20.
     */
    private void setCuePointsData(List<QuestionCuePoint> quizQuestions, Map<QuestionCuePoint, AnswerCuePoint> answeredQuestions) {
        int cuePointViewIndex = 0;
        float relativePosition;
        float prevCuePointPos = 0;
        CuePoint cuePoint = null;
        if (answeredQuestions == null) answeredQuestions = Collections.emptyMap();

        for (QuestionCuePoint question : quizQuestions) {
            relativePosition = (float) question.getStartTime().intValue() / mMediaDuration;
            if (cuePoint == null && answeredQuestions != null) {
                cuePoint = new CuePoint(question.getId(), cuePointViewIndex, relativePosition, answeredQuestions.containsKey(question));
                mCuePointDataList.add(cuePoint);
                continue;
            }
            if (cuePoint == null) continue;
            // Clustered entries keep the group's first position, so the distance is always
            // measured from the group's first question, not the latest one.
            prevCuePointPos = cuePoint.pos;
            // A question that starts earlier than the group gives a negative difference and is
            // also clustered.
            if ((relativePosition - prevCuePointPos) * 100 < CLUSTERING_PERCENTAGE_THRESHOLD) { // clustering
                cuePoint = new CuePoint(question.getId(), cuePointViewIndex, prevCuePointPos, answeredQuestions.containsKey(question));
                mCuePointDataList.add(cuePoint);
            } else { //adding a new index
                cuePointViewIndex++;
                cuePoint = new CuePoint(question.getId(), cuePointViewIndex, relativePosition, answeredQuestions.containsKey(question));
                mCuePointDataList.add(cuePoint);
            }
        }
    }

    private void setCuePointsViews() {
        int previousViewIndex = -1;

        // Adding views
        for (CuePoint cuePoint : mCuePointDataList) {
            // Indices rise by one per new group, so creating a view whenever the index changes
            // keeps view-list positions equal to the indices.
            if (cuePoint.cuePointViewIndex != previousViewIndex) {
                CuePointView cuePointView = new CuePointView(getContext());
                cuePointView.initCuePoint(cuePoint.answered, cuePoint.pos);
                // ConstraintSet addresses views by id, so each generated view needs its own id.
                cuePointView.setId(View.generateViewId());
                mCuePointViewList.add(cuePointView);
                // Inserting at child index 0 puts the marker first in drawing order, beneath the
                // container's other children.
                mSeekBarContainer.addView(cuePointView, 0);
                previousViewIndex = cuePoint.cuePointViewIndex;
            } else {
                CuePointView existingView = mCuePointViewList.get(mCuePointViewList.size() - 1);
                existingView.addClusteredCuePoint(cuePoint.answered);
            }
        }

        //Adjust views position
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mSeekBarContainer);

        for (int i = 0; i < mCuePointViewList.size(); i++) {
            CuePointView cuePointView = mCuePointViewList.get(i);
            int cuePointViewId = cuePointView.getId();
            constraintSet.connect(cuePointViewId, ConstraintSet.BOTTOM, mSeekBarTopPadding.getId(), ConstraintSet.BOTTOM);
            constraintSet.connect(cuePointViewId, ConstraintSet.LEFT, mSeekBarLeftPadding.getId(), ConstraintSet.RIGHT);
            constraintSet.connect(cuePointViewId, ConstraintSet.RIGHT, mSeekBarRightPadding.getId(), ConstraintSet.LEFT);
            // Bias 0 puts the marker at the left padding and 1 at the right, so the relative
            // position maps straight onto the bar width.
            constraintSet.setHorizontalBias(cuePointViewId, cuePointView.getPos());
        }

        // Writes the constraints built above back to the container, which positions the markers.
        constraintSet.applyTo(mSeekBarContainer);
    }

    /**
     * Create view
     *
     * @param context context
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ivq_seekbar, this);
        mSeekBarContainer = findViewById(R.id.ivq_seekbar_container);
        mSeekBar = findViewById(R.id.ivq_internal_seekbar);
        mSeekBarTopPadding = findViewById(R.id.ivq_seekbar_padding_top);
        mSeekBarLeftPadding = findViewById(R.id.ivq_seekbar_padding_left);
        mSeekBarRightPadding = findViewById(R.id.ivq_seekbar_padding_right);

        // Forwards every callback to mListener when one is set, so a listener given by
        // setSeekBarListener can change after inflation.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mListener != null) mListener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) mListener.onProgressChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) mListener.onStopTrackingTouch(seekBar);
            }
        });
    }

    public Drawable getThumb() {
        return mSeekBar.getThumb();
    }

    public void setProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    public void setSecondaryProgress(int progress) {
        mSeekBar.setSecondaryProgress(progress);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        // Installs l directly on the inner bar, replacing the forwarding listener from initView.
        mSeekBar.setOnSeekBarChangeListener(l);
    }

    public Drawable getProgressDrawable() {
        return mSeekBar.getProgressDrawable();
    }

    /**
     * externalId is the question id; pos is the relative start of the question's group, 0 to 1
     * when the start lies within the media.
     */
    private class CuePoint {
        String externalId;
        int cuePointViewIndex;
        float pos;
        boolean answered;


        CuePoint(String externalId, int viewIndex, float pos, boolean answered) {
            this.externalId = externalId;
            this.cuePointViewIndex = viewIndex;
            this.pos = pos;
            this.answered = answered;
        }
    }
}
