/*
 * Builds the view for one quiz cue point and settles conflicts between its answer views. initView
 * picks a layout by question type, fills in the question text and the optional hint, then creates
 * answer views (one per answer for multiple choice, two for true/false, none for a reflection
 * point) and restores any answer chosen earlier. As the AnswerListener of every answer view, it
 * refuses each select, unselect or apply once an answer is applied, unless changing answers is
 * allowed. It also unmarks sibling answers on selection and reports applied answers and hint taps
 * to its QuestionListener.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kaltura.client.enums.QuestionType;
import com.kaltura.client.types.OptionalAnswer;
import com.kaltura.client.types.QuestionCuePoint;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionView extends LinearLayout implements OptionalAnswerView.AnswerListener {

    /**
     * Maps each answer to its view so that a selection can unmark every sibling; iteration follows
     * HashMap order, not screen order, which doesn't matter because each other entry gets the same
     * treatment.
     */
    private Map<OptionalAnswer, OptionalAnswerView> mAnswerViews = new HashMap<>();
    /**
     * True once an answer is applied, either restored in configureAnswer or applied by the user;
     * together with mIsChangingAnswerAllowed it gates every change.
     */
    private boolean isAnsweredApplied = false;
    private OptionalAnswerView mAppliedAnswer = null;
    private LinearLayout mAnswersWrapper;
    private QuestionCuePoint mQuestion;
    private LayoutInflater mInflater;
    private Context mContext = null;
    private boolean mIsChangingAnswerAllowed = false;
    private QuestionListener mQuestionListener = null;
    private TextView mQuestionTV;
    private QuestionType questionType;

    public QuestionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public QuestionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public interface QuestionListener {
        void onQuestionAnswered(View questionView);

        void onHintPressed(String hint);
    }

    /**
     * Stores the QuestionListener and the LayoutInflater that initView, the hint click and
     * onAnswerApplied use.
     */
    public QuestionView(Context context, QuestionListener questionListener) {
        super(context);
        mContext = context;
        mQuestionListener = questionListener;
        mInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
    }

    public void initView(QuestionCuePoint question, String selectedAnswerKey, boolean isChangingAnswerAllowed) {
        mQuestion = question;
        mIsChangingAnswerAllowed = isChangingAnswerAllowed;
        questionType = question.getQuestionType();

        // Each type inflates its own layout and caps the question text: 3 lines for multiple
        // choice, 4 for true/false, and in effect unlimited (Integer.MAX_VALUE) for a reflection
        // point, which gets no answer views.
        switch (questionType) {
            case MULTIPLE_CHOICE_ANSWER:
                mInflater.inflate(R.layout.ivq_question_layout, this, true);
                // setQuestionAndHint must run before the answers are built, because it assigns
                // mAnswersWrapper, which the create methods receive as their container.
                setQuestionAndHint(3);
                createMultipleAnswerQuestionQuestion(question, selectedAnswerKey, mAnswersWrapper);
                break;
            case REFLECTION_POINT:
                mInflater.inflate(R.layout.ivq_reflaction_point_question_layout, this, true);
                setQuestionAndHint(Integer.MAX_VALUE);
                break;
            case TRUE_FALSE:
                mInflater.inflate(R.layout.ivq_boolean_question_layout, this, true);
                setQuestionAndHint(4);
                createBooleanQuestions(question, selectedAnswerKey, mAnswersWrapper);
                break;
        }
    }

    protected void setQuestionAndHint(int maxLines) {
        mAnswersWrapper = (LinearLayout) findViewById(R.id.ivq_answers_wrapper);
        mQuestionTV = (TextView) findViewById(R.id.ivq_question_text);
        Utils.setTextWithLinks(mQuestionTV, mQuestion.getQuestion());
        mQuestionTV.setMaxLines(maxLines);
        View hintView = findViewById(R.id.ivq_hint_wrapper);
        TextView hintTitle = (TextView) findViewById(R.id.ivq_hint_tv);
        hintTitle.setText(mContext.getString(R.string.hint));
        // An empty or null hint hides the hint row; otherwise tapping the row passes the hint text
        // to the QuestionListener.
        if (TextUtils.isEmpty(mQuestion.getHint())) {
            hintView.setVisibility(GONE);
        } else {
            hintView.setVisibility(VISIBLE);
            hintView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mQuestionListener.onHintPressed(mQuestion.getHint());
                }
            });
        }
    }

    /**
     * Maps the first optional answer to the view with answer type true and the second to the view
     * with type false; this needs at least two answers, since List.get throws
     * IndexOutOfBoundsException on fewer.
     */
    private void createBooleanQuestions(QuestionCuePoint question, String selectedAnswerKey, LinearLayout answersWrapper) {
        BooleanAnswerView yesAnswer;
        BooleanAnswerView noAnswer;
        List<OptionalAnswer> answers = question.getOptionalAnswers();
        yesAnswer = new BooleanAnswerView(mContext);
        yesAnswer.setAnswerType(true);
        configureAnswer(selectedAnswerKey, answersWrapper, answers.get(0), yesAnswer);
        noAnswer = new BooleanAnswerView(mContext);
        noAnswer.setAnswerType(false);
        configureAnswer(selectedAnswerKey, answersWrapper, answers.get(1), noAnswer);
    }

    private void configureAnswer(String selectedAnswerKey, LinearLayout answersWrapper, OptionalAnswer answer, OptionalAnswerView answerView) {
        // When changes are allowed, this handler on the whole answer view resets the group: it
        // clears the applied state, unmarks the applied answer if a different one was clicked, and
        // unmarks every other answer view.
        answerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAnsweredApplied && !mIsChangingAnswerAllowed) {
                    return;
                }
                isAnsweredApplied = false;
                OptionalAnswerView clickedAnswer = (OptionalAnswerView) v;
                if (clickedAnswer != mAppliedAnswer) {
                    unmarkedAppliedAnswer();
                }

                for (OptionalAnswerView ansView : mAnswerViews.values()) {
                    if (clickedAnswer != ansView) {
                        ansView.unmarkAnswer();
                    }
                }
            }
        });
        // Keys are compared ignoring case, so a stored key "a" restores the answer keyed "A" as
        // APPLIED; a null key leaves every answer at NONE.
        if (selectedAnswerKey != null && answer.getKey().equalsIgnoreCase(selectedAnswerKey)) {
            answerView.initView(answer, OptionalAnswerView.AnswerStatus.APPLIED, QuestionView.this);
            isAnsweredApplied = true;
        } else {
            answerView.initView(answer, OptionalAnswerView.AnswerStatus.NONE, QuestionView.this);
        }
        mAnswerViews.put(answer, answerView);
        answersWrapper.addView(answerView);
    }

    private void createMultipleAnswerQuestionQuestion(QuestionCuePoint question, String selectedAnswerKey, LinearLayout answersWrapper) {
        List<OptionalAnswer> answers = question.getOptionalAnswers();
        OptionalAnswerView answerView;
        for (OptionalAnswer answer : answers) {
            answerView = new OptionalAnswerView(mContext);
            configureAnswer(selectedAnswerKey, answersWrapper, answer, answerView);
        }
    }

    @Override
    public boolean onAnswerApplied(OptionalAnswerView answerView) {
        // Once an answer is applied and changes are locked, further applies are refused; with
        // isChangingAnswerAllowed false, a second tap on apply returns false and the button stays
        // as it is.
        if (isAnsweredApplied && !mIsChangingAnswerAllowed) {
            return false;
        }
        // Records the new applied answer before notifying the listener, so the listener can read
        // it through getAppliedAnswer.
        isAnsweredApplied = true;
        mAppliedAnswer = answerView;
        mQuestionListener.onQuestionAnswered(QuestionView.this);
        return true;
    }

    @Override
    public boolean onAnswerSelected(OptionalAnswerView answerView) {
        if (isAnsweredApplied && !mIsChangingAnswerAllowed) {
            return false;
        }
        // Only siblings are unmarked here; on true, the caller then shows its own selected panel.
        for (OptionalAnswerView answerViewTemp : mAnswerViews.values()) {
            if (answerViewTemp != answerView) {
                answerViewTemp.unmarkAnswer();
            }
        }
        return true;
    }

    @Override
    public boolean onAnswerUnselected(OptionalAnswerView answerView) {
        // Unselecting needs no bookkeeping here and is subject only to the same lock.
        if (isAnsweredApplied && !mIsChangingAnswerAllowed) {
            return false;
        }
        return true;
    }

    public QuestionCuePoint getQuestion() {
        return mQuestion;
    }

    public OptionalAnswerView getAppliedAnswer() {
        return mAppliedAnswer;
    }

    /**
     * Turns the applied answer's button back to the select style, leaving its selected panel
     * shown. It also clears the applied state, so the lock no longer applies and answering works
     * again even when changing answers isn't allowed.
     */
    public void unmarkedAppliedAnswer() {
        if (mAppliedAnswer != null) {
            mAppliedAnswer.switchToSelectedButton();
        }
        mAppliedAnswer = null;
        isAnsweredApplied = false;
    }
}
