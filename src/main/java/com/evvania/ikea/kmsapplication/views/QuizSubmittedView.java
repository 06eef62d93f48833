/*
 * Shows the screen that follows a quiz submission: initView inflates either a plain "submitted"
 * layout or a score layout, chosen by the quiz's grade setting, and wires the done button to the
 * caller's QuizSubmittedListener. When correct answers may be shown, it also sets up a horizontal
 * question list and a question pager. Tapping a question slides the list wrapper with toggleViews
 * and then pages to that question with smoothScroll. The two methods share mToggleViewsSwitch,
 * which records whether the review pane is open, and mCurrentQuestionIndex, which records the
 * pager's page. initView must run before anything else, because the constructors inflate nothing.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kaltura.client.types.Quiz;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.adapters.QuizQuestionsReviewPagerAdapter;
import com.evvania.ikea.kmsapplication.adapters.QuizReviewQuestionListAdapter;
import com.evvania.ikea.kmssdk.Models.KMSQuizData;

public class QuizSubmittedView extends LinearLayout {

    private View mDoneButton;
    private View mCloseButton;
    /**
     * The view that toggleViews slides; each toggle permanently adds the move distance to its top
     * margin.
     */
    private RelativeLayout mRecyclerViewWrapper;
    private RecyclerView mRecyclerView;
    private View mSubmittedTextWrapper;
    private SlowViewPager mQuestionViewPager;

    /**
     * False while the review pane is closed; toggleViews flips it immediately after starting the
     * slide animation.
     */
    private boolean mToggleViewsSwitch = false;
    /**
     * Pager page last reached through smoothScroll; it starts at 0 and is only updated there.
     */
    private int mCurrentQuestionIndex;

    public QuizSubmittedView(Context context) {
        super(context);
    }

    public QuizSubmittedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuizSubmittedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView(KMSQuizData kmsQuizData, int questionNumber, QuizSubmittedListener listener) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Quiz quiz = kmsQuizData.getQuiz();
        // With the grade hidden, only mDoneButton is assigned and the other view fields stay null,
        // so toggleViews and smoothScroll must not be reached in this layout.
        if (!quiz.getShowGradeAfterSubmission()) {
            inflater.inflate(R.layout.ivq_submitted_no_score_layout, this, true);

            mDoneButton = findViewById(R.id.ivq_done_button);
            mDoneButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDoneClickListener();
                }
            });
            TextView submittedText = (TextView) findViewById(R.id.ivq_submitted_text);
            submittedText.setText(getContext().getString(R.string.ivq_submitted));
        } else {
            inflater.inflate(R.layout.ivq_completed_and_submitted_layout, this, true);

            mDoneButton = findViewById(R.id.ivq_done_button);
            mDoneButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDoneClickListener();
                }
            });

            mCloseButton = findViewById(R.id.ivq_review_close);
            mSubmittedTextWrapper = findViewById(R.id.ivq_submit_text_wrapper);

            int score;
            mRecyclerView = (RecyclerView) findViewById(R.id.ivq_submitted_recycler_view);
            mRecyclerViewWrapper = (RelativeLayout) findViewById(R.id.ivq_questions_wrapper);
            TextView scoreText = (TextView) findViewById(R.id.ivq_submitted_text_score);
            // showScoreText and reviewText below look up the same view id, so both refer to one
            // TextView.
            TextView showScoreText = (TextView) findViewById(R.id.ivq_submitted_score_text);
            if (kmsQuizData != null && kmsQuizData.getScore() != null) {
                // The score is a fraction that is scaled and truncated, for example 0.875 becomes
                // 87.5 and then 87, shown as "87%"; with no score, the text keeps its layout
                // default.
                score = (int) (kmsQuizData.getScore() * 100);
                scoreText.setText(score + "%");
            }

            TextView submittedText = (TextView) findViewById(R.id.ivq_submitted_text);
            submittedText.setText(getContext().getString(R.string.ivq_submitted));

            TextView completedText = (TextView) findViewById(R.id.ivq_submitted_score_text_title);
            completedText.setText(getContext().getString(R.string.you_completed_quiz_and_your_score_is));
            TextView reviewText = (TextView) findViewById(R.id.ivq_submitted_score_text);
            reviewText.setText(getContext().getString(R.string.press_on_any_question_to_review_your_performed));

            submittedText = (TextView) findViewById(R.id.ivq_submitted_text);
            submittedText.setText(getContext().getString(R.string.ivq_submitted));
            // The pager and close button are wired only in this branch; otherwise the review hint
            // and the question list wrapper are hidden.
            if (quiz.getShowCorrectAfterSubmission()) {

                mCloseButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing -1 closes the pane without paging, because onAnimationEnd
                        // scrolls only for non-negative numbers.
                        toggleViews(-1);
                    }
                });

                QuizReviewQuestionListAdapter recyclerViewAdapter = new QuizReviewQuestionListAdapter(getContext(), kmsQuizData, questionNumber, new QuizReviewQuestionListAdapter.QuizReviewListener() {
                    @Override
                    public void onQuestionClick(int questionNumber) {
                        // expand the review pane and open the question; if already expanded, just scroll to it
                        if (!mToggleViewsSwitch) {
                            toggleViews(questionNumber);
                        } else {
                            smoothScroll(questionNumber);

                        }
                    }
                });
                mRecyclerView.setAdapter(recyclerViewAdapter);
                // Horizontal and not reversed, so questions run left to right in adapter order.
                LinearLayoutManager horizontalLayout = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                mRecyclerView.setLayoutManager(horizontalLayout);

                mQuestionViewPager = (SlowViewPager) findViewById(R.id.ivq_review_questions_pager);
                mQuestionViewPager.setAdapter(new QuizQuestionsReviewPagerAdapter(kmsQuizData, getContext()));

                submittedText = (TextView) findViewById(R.id.ivq_submitted_text);
                submittedText.setText(getContext().getString(R.string.ivq_submitted));
            } else {
                showScoreText.setVisibility(GONE);
                mRecyclerViewWrapper.setVisibility(GONE);
            }
        }
        // This runs for both layouts, so each must contain ivq_review_text; otherwise findViewById
        // returns null and setText throws.
        TextView doneText = (TextView) findViewById(R.id.ivq_review_text);
        doneText.setText(getContext().getString(R.string.ivq_done));
    }

    protected void smoothScroll(int questionNumber) {
        // A tap on the question already shown does nothing, which also avoids a zero-length
        // scroll.
        if (mCurrentQuestionIndex == questionNumber) {
            return;
        }
        int dist = Math.abs(questionNumber - mCurrentQuestionIndex);
        // The scroll time grows with the pages crossed and is capped: 1 page gives 350 ms, 2 pages
        // give 700 ms, and 3 or more give 800 ms.
        int duration = Math.min(dist * 350, 800);
        mQuestionViewPager.setDurationScroll(duration);
        mQuestionViewPager.setCurrentItem(questionNumber, true);
        mCurrentQuestionIndex = questionNumber;
    }

    protected void toggleViews(final int questionNumber) {
        // Opening moves the wrapper down 320 pixels and closing moves it back up, because these
        // TranslateAnimation arguments are absolute pixel offsets.
        int moveLength = 320 * (mToggleViewsSwitch ? -1 : 1);
        TranslateAnimation animate =
                new TranslateAnimation(0,
                        0,
                        0,
                        moveLength);
        animate.setDuration(500);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The animation starts on a later drawing pass, after the flip on the last line of
                // toggleViews, so these callbacks see the new state. When opening, the done button
                // and submitted text are hidden first, and the pager and close button appear at
                // the end. Closing does the reverse.
                if (!mToggleViewsSwitch) {
                    mQuestionViewPager.setVisibility(View.INVISIBLE);
                    mCloseButton.setVisibility(View.INVISIBLE);
                } else {
                    mDoneButton.setVisibility(INVISIBLE);
                    mSubmittedTextWrapper.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRecyclerViewWrapper.getLayoutParams();
                // The animation only draws the offset, so without moving the margin the wrapper
                // would jump back to its old place when the animation ends; the cast requires a
                // FrameLayout parent.
                params.topMargin += moveLength;
                mRecyclerViewWrapper.setLayoutParams(params);
                if (!mToggleViewsSwitch) {
                    mDoneButton.setVisibility(VISIBLE);
                    mSubmittedTextWrapper.setVisibility(VISIBLE);
                } else {
                    mQuestionViewPager.setVisibility(View.VISIBLE);
                    mCloseButton.setVisibility(View.VISIBLE);
                }
                // A question tap opens the pane first and then pages to the tapped question once
                // the slide has finished.
                if (questionNumber >= 0) {
                    smoothScroll(questionNumber);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mRecyclerViewWrapper.startAnimation(animate);
        // Flipped after startAnimation so that the next call reverses the direction, even if it
        // comes before this animation ends.
        mToggleViewsSwitch = !mToggleViewsSwitch;
    }

    /**
     * Called by the done button in either layout.
     */
    public interface QuizSubmittedListener {
        void onDoneClickListener();
    }
}
