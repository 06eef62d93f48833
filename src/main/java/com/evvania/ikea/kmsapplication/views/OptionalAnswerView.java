/*
 * Renders one quiz answer as a pair of panels, one selected and one unselected, plus an apply
 * button, and hands every state change to an AnswerListener that can refuse it. initView must run
 * first: it inflates the layout, stores the answer and listener, wires the three click handlers
 * and sets the starting look from the given status. Each handler asks the listener first and
 * changes visibility or button style only when the listener returns true. unmarkAnswer and
 * switchToSelectedButton let the owner reset this view when another answer takes over.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kaltura.client.types.OptionalAnswer;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.Utils;

public class OptionalAnswerView extends LinearLayout {

    protected LayoutInflater mInflater;
    /**
     * Starts as NONE; initView overwrites it with the given status, and nothing else in this class
     * changes it afterwards.
     */
    protected AnswerStatus mCurrentStatus = AnswerStatus.NONE;
    protected OptionalAnswer mAnswer = null;
    protected AnswerListener mListener;
    /**
     * Set by inflateView to the value LayoutInflater returns with attachToRoot true, which is this
     * view itself, so lookups through it search this view's inflated children.
     */
    protected View mAnswerWrapper;
    protected View mUnselectedAnswer;
    protected View mSelectedAnswer;
    private TextView mButtonTV;

    /**
     * Each callback returns whether the view may carry out the change; false leaves the on-screen
     * state untouched.
     */
    public interface AnswerListener {

        boolean onAnswerApplied(OptionalAnswerView answerView);

        boolean onAnswerSelected(OptionalAnswerView answerView);

        boolean onAnswerUnselected(OptionalAnswerView answerView);
    }

    public enum AnswerStatus {
        SELECTED,
        APPLIED,
        NONE;
    }

    ;

    public OptionalAnswerView(Context context) {
        super(context);
        mInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
    }

    public OptionalAnswerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
    }

    public OptionalAnswerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Order matters: the layout must be inflated before any findViewById, and both panel fields
     * must be assigned before the switch below changes their visibility.
     */
    public void initView(OptionalAnswer answer, AnswerStatus status, AnswerListener listener) {
        inflateView();
        mCurrentStatus = status;
        mAnswer = answer;
        mListener = listener;
        mAnswerWrapper.findViewById(R.id.ivq_answer_button_wrapper).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener can refuse the apply, for example when the question is locked; only
                // on true does the button take the applied style.
                if (!mListener.onAnswerApplied(OptionalAnswerView.this)) {
                    return;
                }
                switchToAppliedButton();
            }
        });

        mUnselectedAnswer = mAnswerWrapper.findViewById(R.id.ivq_unselected_answer_wrapper);
        mSelectedAnswer = mAnswerWrapper.findViewById(R.id.ivq_selected_answer_wrapper);
        mSelectedAnswer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener.onAnswerUnselected(OptionalAnswerView.this)) {
                    mSelectedAnswer.setVisibility(GONE);
                    mUnselectedAnswer.setVisibility(VISIBLE);
                }
            }
        });

        mUnselectedAnswer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener.onAnswerSelected(OptionalAnswerView.this)) {
                    mUnselectedAnswer.setVisibility(GONE);
                    mSelectedAnswer.setVisibility(VISIBLE);
                }
            }
        });

        // APPLIED falls through on purpose, so it both restyles the button and shows the selected
        // panel.
        switch (status) {
            case APPLIED:
            switchToAppliedButton();
            // an applied answer is also shown as selected
            case SELECTED:
            mUnselectedAnswer.setVisibility(GONE);
            mSelectedAnswer.setVisibility(VISIBLE);
            break;
            case NONE:
            default:
            break;
        }

        // mButtonTV is assigned only here, after the switch, so switchToSelectedButton and
        // unmarkAnswer need initView to have finished.
        mButtonTV = (TextView) mAnswerWrapper.findViewById(R.id.ivq_answer_button);
        // Sets the label for every status: APPLIED keeps the applied text that
        // switchToAppliedButton already set, while SELECTED and NONE get the select text.
        mButtonTV.setText(getContext().getString(status == AnswerStatus.APPLIED ? R.string.ivq_applied : R.string.ivq_select));

        setAnswerText(answer);
    }

    protected void setAnswerText(OptionalAnswer answer) {
        // Both panels show the same text, so switching between them never changes the wording.
        Utils.setTextWithLinks((TextView) mSelectedAnswer.findViewById(R.id.ivq_answer_text), answer.getText());
        Utils.setTextWithLinks((TextView) mUnselectedAnswer.findViewById(R.id.ivq_answer_text), answer.getText());
    }

    protected void inflateView() {
        mAnswerWrapper = mInflater.inflate(R.layout.ivq_answer_layout, this, true);
    }

    /**
     * Looks up the button label itself instead of using mButtonTV, because initView calls this
     * from its switch before mButtonTV is assigned.
     */
    protected void switchToAppliedButton() {
        mAnswerWrapper.findViewById(R.id.ivq_answer_button_wrapper).setBackground(getResources().getDrawable(R.drawable.ivq_polygon_applied));
        ((TextView)mAnswerWrapper.findViewById(R.id.ivq_answer_button)).setText(getContext().getString(R.string.ivq_applied));
    }

    public void switchToSelectedButton() {
        mAnswerWrapper.findViewById(R.id.ivq_answer_button_wrapper).setBackground(getResources().getDrawable(R.drawable.polygon_selected_answer));
        mButtonTV.setText(getContext().getString(R.string.ivq_select));
    }

    /**
     * Returns the view to its unselected look with a select-style button; the owner calls it when
     * a different answer is chosen.
     */
    public void unmarkAnswer() {
        switchToSelectedButton();
        mSelectedAnswer.setVisibility(GONE);
        mUnselectedAnswer.setVisibility(VISIBLE);
    }

    public OptionalAnswer getAnswer() {
        return mAnswer;
    }
}
