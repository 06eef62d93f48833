/*
 * A custom LinearLayout that runs an in-video quiz by switching between screens inside one
 * inflated layout: welcome, a non-swipeable pager of questions, hint, almost-done, completed,
 * submitted-with-answers and thank-you. initView must be called first, because most view fields,
 * the activity and the quiz data are only set there. Answers arrive through QuestionView callbacks
 * and go to the SDK quiz controller, which either adds a new answer cue point or updates the one
 * already in the quiz data's question-to-answer mapping. The result is stored in that mapping and
 * reported to the QuizListener on the UI thread. Decisions about skipping, submitting and resuming
 * playback are left to the listener.
 */
package com.evvania.ikea.kmsapplication.views;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaltura.client.enums.QuestionType;
import com.kaltura.client.types.AnswerCuePoint;
import com.kaltura.client.types.QuestionCuePoint;
import com.kaltura.client.types.UserEntry;
import com.kaltura.client.types.ViewHistoryUserEntry;
import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmsapplication.adapters.QuizQuestionPagerAdapter;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Controllers.KMSIvqController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSQuizData;

import java.util.List;

public class QuizView extends LinearLayout implements QuestionView.QuestionListener{

    /**
     * Max is the number of questions and progress the number answered. It is raised each time an
     * answer is sent and each time a reflection point is shown.
     */
    private ProgressBar mProgressBar;
    private TextView mProgressNumber;
    private TextView mQuestionToComplete;
    private TextView mSkipText;
    private ProgressBar mSpinnerProgressBar;
    private View mQuizWrapper;
    private View mSkipButton;
    private View mPdfWrapper;
    private View mWelcomeWrapperView;
    private View mHintWrapper;
    private View mCompletedView;
    private View mMinimizeWelcomePage;
    private View mThanksYouWrapper;
    /**
     * Stays null until showAlmostDone looks it up, which is why showQuestionNumber checks it for
     * null before hiding it.
     */
    private View mAlmostDoneView;
    private QuizSubmittedView mSubmittedView;
    private TextView mSubmitText;
    /**
     * Assigned only when showCompleted runs.
     */
    private RelativeLayout mSubmitButton;

    private NoSwipingViewPager mViewPager;
    private QuizListener mQuizListener;
    /**
     * The question whose answer is waiting on the server; answerFailed uses it to clear the
     * choice. Only the latest one is kept, so a second answer sent before the first returns
     * replaces it.
     */
    private QuestionView mCurrentQuestionView;
    private Activity mActivity;

    /**
     * Together with the user entry id, identifies where each answer cue point is written by the
     * controller calls.
     */
    private String mEntryId;
    private UserEntry mUserEntry;

    /**
     * Holds the question-to-answer mapping that decides add versus update.
     * showSubmittedQuizWithCorrectAnswers replaces it.
     */
    private KMSQuizData mQuizData;
    private QuizSubmittedView.QuizSubmittedListener mQuizSubmittedListener;

    // Notifies the listener once the thank-you screen has been shown for its delay
    private Handler hideButtonsHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted with a 3000 ms delay by showThanksYouFor3Sec, so it runs on the main looper after the
     * thank-you screen has been visible that long.
     */
    private Runnable hideButtonsRunnable =  new Runnable() {
        @Override
        public void run() {
            mQuizListener.onThankYouCompleted();
        }
    };

    /**
     * None of the constructors inflate anything; initView must follow before any other method is
     * used.
     */
    public QuizView(Context context) {
        super(context);
    }

    public QuizView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuizView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Binds the quiz data and listener, inflates the layout, sets the initial screen and wires the
     * welcome, skip, hint and pre-test click handlers. The view's context must be an Activity,
     * because it is cast to one here.
     */
    public void initView(KMSQuizData quizData, final QuizListener listener) {
        mQuizData = quizData;
        mActivity = (Activity) getContext();
        mEntryId = mQuizData.getEntry().getId();
        mUserEntry = quizData.getUserEntry();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout makes the inflated children part of this view, so the
        // findViewById calls below search them.
        inflater.inflate(R.layout.ivq_quiz_layout, this, true);

        mQuizListener = listener;

        mProgressNumber = (TextView) findViewById(R.id.ivq_question_number);
        mQuestionToComplete = (TextView) findViewById(R.id.ivq_question_to_completion);
        mProgressBar = (ProgressBar)findViewById(R.id.ivq_progressbar);
        mSpinnerProgressBar = (ProgressBar)findViewById(R.id.ivq_spinner_progressBar);

        // Starts the bar at what was already answered. For example, 5 questions with 2 entries in
        // the mapping show 2 of 5.
        if(mQuizData != null) {
            if(mQuizData.getQuestionsList() != null)
                mProgressBar.setMax(mQuizData.getQuestionsList().size());

            if(mQuizData.getQuestionAnswerMapping() != null)
                mProgressBar.setProgress(mQuizData.getQuestionAnswerMapping().size());
        }

        mHintWrapper = findViewById(R.id.ivq_hint_wrapper);
        mHintWrapper.setVisibility(GONE);
        mQuizWrapper = findViewById(R.id.ivq_quiz_wrapper);
        mCompletedView = findViewById(R.id.ivq_completed_wrapper);
        mWelcomeWrapperView = findViewById(R.id.ivq_welcome_wrapper);
        mMinimizeWelcomePage = findViewById(R.id.ivq_quit_fullscreen);

        mSubmittedView = (QuizSubmittedView)findViewById(R.id.ivq_quiz_submitted);

        mSubmitText = (TextView) findViewById(R.id.ivq_submit_text);

        mMinimizeWelcomePage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mQuizListener.onWelcomeMinimizeClicked();
            }
        });

        mSkipText = (TextView) findViewById(R.id.ivq_skip_question_text);

        ((TextView)findViewById(R.id.ivq_during_video_text)).setText(quizData.getWelcomeMessage());

        mThanksYouWrapper = findViewById(R.id.ivq_thank_you);

        ViewHistoryUserEntry viewHistoryUserEntry = mQuizData.getViewHistoryUserEntry();
        // The welcome page appears only when it is enabled and playback has never advanced (no
        // view history, or last reached time 0). Otherwise the questions are shown directly.
        if (mQuizData.isShowWelcomePage()
                && (viewHistoryUserEntry == null || viewHistoryUserEntry.getLastTimeReached() == 0)) {

                View continueButton = findViewById(R.id.ivq_continue_button);
                mWelcomeWrapperView.setVisibility(VISIBLE);
                mQuizWrapper.setVisibility(GONE);
                continueButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mWelcomeWrapperView.setVisibility(GONE);
                        mQuizWrapper.setVisibility(VISIBLE);
                        mQuizListener.onWelcomeContinueClicked();
                    }
                });
        } else {
                mWelcomeWrapperView.setVisibility(GONE);
                mQuizWrapper.setVisibility(VISIBLE);
        }
        mSkipButton = findViewById(R.id.ivq_skip_wrapper);
        // Default skip behaviour; review mode in showCompleted replaces this listener.
        mSkipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mQuizListener.onSkipClicked();
            }
        });

        View hintCloseButton = findViewById(R.id.ivq_hint_close);
        // Closing the hint restores the quiz screen that onHintPressed hid.
        hintCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mHintWrapper.setVisibility(GONE);
                mQuizWrapper.setVisibility(VISIBLE);
            }
        });

        mViewPager = (NoSwipingViewPager) findViewById(R.id.view_pager);
        // Paging is disabled so the user cannot swipe between questions; pages change only through
        // setCurrentItem in showQuestionNumber.
        mViewPager.setAdapter(new QuizQuestionPagerAdapter(mQuizData, getContext(), this));
        mViewPager.setPagingEnabled(false);

        mPdfWrapper = findViewById(R.id.ivq_pre_test_wrapper);
        // The pre-test download entry is hidden if the quiz forbids download or if skipping is not
        // allowed. For example, download allowed but canSkip false still hides it; it is shown
        // only when both allow it.
        if(((mQuizData != null)&&
                (mQuizData.getQuiz() != null) &&
                (mQuizData.getQuiz().getAllowDownload() == false)) ||
                (mQuizData.isCanSkip() == false)) {
            mPdfWrapper.setVisibility(GONE);
        }else {
                mPdfWrapper.setVisibility(VISIBLE);
                mPdfWrapper.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is built on the application's current activity rather than
                        // mActivity; if there is none, the tap does nothing.
                        final KMSActivity currentActivity = KMSApplication.get().getCurrentActivity();
                        if (currentActivity != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity)
                                    .setTitle(currentActivity.getString(R.string.downloading_pretest))
                                    .setMessage(getContext().getString(R.string.would_you_like_to_download_this_pre_test))
                                    .setPositiveButton(mActivity.getString(R.string.yes).toUpperCase(), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // From API 23 the storage permission is checked at
                                            // runtime. If it is missing, permission is requested
                                            // with request code 1 and no download starts on this
                                            // tap.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                if (currentActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                        == PackageManager.PERMISSION_GRANTED) {
                                                    Utils.downloadQuizPdf(mQuizData, currentActivity);
                                                } else {
                                                    currentActivity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
                                                }
                                            } else {
                                                Utils.downloadQuizPdf(mQuizData, currentActivity);
                                            }
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(mActivity.getString(R.string.no).toUpperCase(), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert);
                            builder.show();
                        }
                    }
                });

        }

        // Must run after the views are bound, since it looks up the label views and needs
        // mActivity.
        setTexts();
    }

    /**
     * Fills the fixed screen labels from string resources at runtime.
     */
    private void setTexts() {
        ((TextView)findViewById(R.id.ivq_thank_you_tv)).setText(mActivity.getString(R.string.ivq_thank_you));
        ((TextView)findViewById(R.id.ivq_answers_are_submit_text)).setText(mActivity.getString(R.string.answers_are_submitted_at_the_end_of_quiz));
        ((TextView)findViewById(R.id.ivq_pre_test_text)).setText(mActivity.getString(R.string.pre_test_available));
        ((TextView)findViewById(R.id.ivq_available_tv)).setText(mActivity.getString(R.string.available));
        ((TextView)findViewById(R.id.ivq_continue_button_tv)).setText(mActivity.getString(R.string.ivq_continue));
        ((TextView)findViewById(R.id.ivq_it_appears_text)).setText(mActivity.getString(R.string.ivq_it_appears));
        ((TextView)findViewById(R.id.ivq_almost_done_text)).setText(mActivity.getString(R.string.almost_done));
        ((TextView)findViewById(R.id.ivq_review_text)).setText(mActivity.getString(R.string.ivq_review));
        ((TextView)findViewById(R.id.ivq_completed_text)).setText(mActivity.getString(R.string.ivq_completed));
        ((TextView)findViewById(R.id.ivq_welcome_text)).setText(mActivity.getString(R.string.welcome));
        ((TextView)findViewById(R.id.ivq_submit_text)).setText(mActivity.getString(R.string.ivq_submit));
        ((TextView)findViewById(R.id.ok_got_it_tv)).setText(mActivity.getString(R.string.ok_got_it));
        // Placeholder only; showQuestionNumber rewrites it with the remaining count in front.
        mQuestionToComplete.setText(mActivity.getString(R.string.to_complete));
    }

    /**
     * Shows question index id in the pager, hiding every other screen, and refreshes the counters
     * and the skip button. Negative ids are ignored; the id must be below the question count. For
     * example, id 2 of 5 questions with 3 answered shows "3 / 5" and "2 to complete".
     */
    public void showQuestionNumber(int id) {
        if (id < 0) {
            return;
        }

        mWelcomeWrapperView.setVisibility(GONE);
        if (null != mSubmittedView) {
            mSubmittedView.setVisibility(GONE);
        }
        mThanksYouWrapper.setVisibility(View.GONE);

        if (null != mAlmostDoneView) {
            mAlmostDoneView.setVisibility(View.GONE);
        }

        if (null != mCompletedView) {
            mCompletedView.setVisibility(View.GONE);
        }

        if (null != mSubmittedView) {
            mSubmittedView.setVisibility(GONE);
        }

        if (null != mPdfWrapper) {
            mPdfWrapper.setVisibility(GONE);
        }

        mQuizWrapper.setVisibility(View.VISIBLE);
        mViewPager.setCurrentItem(id);
        final List<QuestionCuePoint> questionsList = mQuizData.getQuestionsList();
        final int size = questionsList.size();
        mProgressNumber.setText((id + 1) + " / " + size);
        mQuestionToComplete.setText((size - mQuizData.getQuestionAnswerMapping().size()) + " " + getContext().getString(R.string.to_complete));

        QuestionCuePoint question = null;
        if(questionsList != null){
            question = questionsList.get(id);
        }
        // Looks up whether this question already has an answer cue point.
        boolean answered = mQuizData.getQuestionAnswerMapping().containsKey(question);
        boolean isReflection = question.getQuestionType() == QuestionType.REFLECTION_POINT;
        // A reflection point counts as answered as soon as it is displayed: the bar moves forward
        // and its answer is sent without user input.
        if (isReflection) {
            mProgressBar.setProgress(mProgressBar.getProgress() + 1);
            markReflectionPointAsAnswered(question);
        }
        // The button reads Continue for answered questions and reflection points, and Skip
        // otherwise.
        mSkipText.setText(mActivity.getString(answered || isReflection ? R.string.ivq_continue : R.string.skip));
        // Unanswered questions can only be passed when the quiz allows skipping; otherwise the
        // user must answer to move on.
        mSkipButton.setVisibility(mQuizData.isCanSkip() || answered ? VISIBLE : GONE);

    }

    @Override
    public void onHintPressed(String answerHint) {
        mHintWrapper.setVisibility(VISIBLE);
        mQuizWrapper.setVisibility(GONE);

        TextView hintText = (TextView) mHintWrapper.findViewById(R.id.ivq_hint_text);
        Utils.setTextWithLinks(hintText, answerHint);
    }

    @Override
    public void onQuestionAnswered(View optionalAnswers) {
        // The user id comes from the SDK's user access here, while markReflectionPointAsAnswered
        // uses the user entry's user id.
        String userId = KMS.getInstance(getContext()).getUserAccess().getUserId();
        final QuestionView questionView = (QuestionView)optionalAnswers;
        mSpinnerProgressBar.setVisibility(View.VISIBLE);
        mCurrentQuestionView = questionView;

        final QuestionCuePoint question = questionView.getQuestion();
        String key = null;
        mProgressBar.setProgress(mProgressBar.getProgress() + 1);
        key = questionView.getAppliedAnswer().getAnswer().getKey();

        KMSIvqController controller = KMS.getInstance(getContext()).getQuizController();
        // case of update the answer
        if (mQuizData.getQuestionAnswerMapping().containsKey(question)) {
            controller.updateQuizAnswerCuepoint(mQuizData.getQuestionAnswerMapping().get(question).getId(), mEntryId, userId, key, question.getId(), mUserEntry.getId(), question.getQuestionType() == QuestionType.REFLECTION_POINT, new KMSIvqController.UpdateAnswerListener() {
                @Override
                public void onAnswerUpdateComplete(AnswerCuePoint updatedAnswerCuePoint, boolean isReflectionPoint) {
                    // Updates pass false, so the listener only gets true for the first answer to a
                    // question.
                    onAnswerComplete(updatedAnswerCuePoint, isReflectionPoint, question, false);
                }

                @Override
                public void onAnswerUpdateFailed() {
                    answerFailed();
                }
            });
        } else {
            controller.addQuizAnswerCuepint(mEntryId, userId, key, question.getId(), mUserEntry.getId(), question.getQuestionType() == QuestionType.REFLECTION_POINT, new KMSIvqController.AddAnswerListener() {
                @Override
                public void onAnswerAddComplete(AnswerCuePoint answerCuePoint, boolean isReflectionPoint) {
                    onAnswerComplete(answerCuePoint, isReflectionPoint, question, true);
                }

                @Override
                public void onAnswerAddFailed() {
                    answerFailed();
                }

            });
        }
    }

    /**
     * Records the returned cue point in the mapping, so the next answer to this question takes the
     * update path, then notifies the listener. It is called from controller callbacks, so the
     * mapping is written on whatever thread those use.
     */
    protected void onAnswerComplete(AnswerCuePoint answerCuePoint, boolean isReflectionPoint, QuestionCuePoint question, boolean shouldUpdatePLAYREACH) {
        mQuizData.getQuestionAnswerMapping().put(question, answerCuePoint);
        answerComplete(question, isReflectionPoint, shouldUpdatePLAYREACH);
    }


    /**
     * Sends the first optional answer's key as the answer for a reflection point, so the question
     * needs at least one optional answer. Once the quiz is submitted, no server call is made and
     * the listener is told directly, with no playback reach update. Failures here are ignored and
     * nothing is shown.
     */
    public void markReflectionPointAsAnswered(final QuestionCuePoint question) {
        KMSIvqController controller = KMS.getInstance(getContext()).getQuizController();

        String key = question.getOptionalAnswers().get(0).getKey();
        if(mQuizData.isIsQuizSubmitted()){
            answerComplete(question, true, false);
            return;
        }

        if (!mQuizData.getQuestionAnswerMapping().containsKey(question)) {
            controller.addQuizAnswerCuepint(mEntryId, mUserEntry.getUserId(), key, question.getId(), mUserEntry.getId(), question.getQuestionType() == QuestionType.REFLECTION_POINT, new KMSIvqController.AddAnswerListener() {
                @Override
                public void onAnswerAddComplete(AnswerCuePoint answerCuePoint, boolean isReflectionPoint) {
                    onAnswerComplete(answerCuePoint, isReflectionPoint,question, true);
                }

                @Override
                public void onAnswerAddFailed() {
                }
            });
        } else {
            controller.updateQuizAnswerCuepoint(mQuizData.getQuestionAnswerMapping().get(question).getId(), mEntryId, mUserEntry.getUserId(), key, question.getId(),mUserEntry.getId(), question.getQuestionType() == QuestionType.REFLECTION_POINT, new KMSIvqController.UpdateAnswerListener() {
                @Override
                public void onAnswerUpdateComplete(AnswerCuePoint updatedAnswerCuePoint, boolean isReflectionPoint) {
                    onAnswerComplete(updatedAnswerCuePoint, isReflectionPoint,question, false);
                }

                @Override
                public void onAnswerUpdateFailed() {
                }

            });

        }
    }

    /**
     * Moves the spinner change and the listener call onto the UI thread, since controller
     * callbacks may arrive elsewhere.
     */
    private void answerComplete(final QuestionCuePoint question, final boolean isReflectionPoint, final boolean shouldUpdatePLAYREACH) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSpinnerProgressBar.setVisibility(View.GONE);
                mQuizListener.onQuestionAnswered(question.getId(), isReflectionPoint, shouldUpdatePLAYREACH);
            }
        });
    }

    /**
     * Runs on the UI thread; hides the spinner, clears the choice on mCurrentQuestionView so it
     * can be answered again, and shows a short toast.
     */
    private void answerFailed() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSpinnerProgressBar.setVisibility(View.GONE);
                mCurrentQuestionView.unmarkedAppliedAnswer();
                Toast.makeText(getContext(), "Applying The Answer Failed.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the completed screen and wires its two buttons. Review restarts at question 0 and
     * replaces the skip handler so that skip steps forward through pages. Submit shows the sending
     * text and hands submission to the listener.
     */
    public void showCompleted() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCompletedView.setVisibility(View.VISIBLE);
                mQuizWrapper.setVisibility(View.GONE);

                (findViewById(R.id.ivq_review_button)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCompletedView.setVisibility(View.GONE);
                        mWelcomeWrapperView.setVisibility(GONE);
                        mQuizWrapper.setVisibility(View.VISIBLE);
                        mSkipText.setText(mActivity.getString(R.string.ivq_continue));
                        showQuestionNumber(0);

                        // From here on, skip no longer calls onSkipClicked. With 4 questions, page
                        // index 2 moves to 3, while index 3 fails 3 < 3 and returns to the
                        // completed screen.
                        mSkipButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int CurrentPage = mViewPager.getCurrentItem();
                                if(CurrentPage < mQuizData.getQuestionsList().size() - 1){
                                    showQuestionNumber(CurrentPage + 1);
                                }else{

                                    mCompletedView.setVisibility(View.VISIBLE);
                                    mQuizWrapper.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                });

                mSubmitButton = (RelativeLayout) findViewById(R.id.ivq_submit_button);
                mSubmitButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mSubmitText.setText(getContext().getString(R.string.ivq_sending));
                        mQuizListener.onSubmitQuiz();
                    }
                });
            }
        });
    }

    /**
     * Looks up the almost-done view lazily and stores it so showQuestionNumber can hide it later.
     * A tap hides it, restores the quiz, then calls onAlmostDoneClicked.
     */
    public void showAlmostDone() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAlmostDoneView = findViewById(R.id.ivq_almost_done_wrapper);
                mAlmostDoneView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click already runs on the UI thread, so runOnUiThread executes
                        // immediately and the screen is switched before the listener is called.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAlmostDoneView.setVisibility(View.GONE);
                                mQuizWrapper.setVisibility(VISIBLE);
                            }
                        });
                        mQuizListener.onAlmostDoneClicked();
                    }
                });

                mAlmostDoneView.setVisibility(View.VISIBLE);
                mQuizWrapper.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Replaces the stored quiz data and, on the UI thread, shows the submitted view built from it.
     * Done either starts the timed thank-you screen or, when isShowThankYou is false, asks the
     * listener to resume playback.
     */
    public void showSubmittedQuizWithCorrectAnswers(final KMSQuizData quizData, final boolean isShowThankYou) {
        mQuizData = quizData;
        final Runnable submittedRunnable = new Runnable() {
            @Override
            public void run() {
                mCompletedView.setVisibility(View.GONE);
                mSubmittedView.setVisibility(View.VISIBLE);
                mQuizWrapper.setVisibility(GONE);

                mQuizSubmittedListener = new QuizSubmittedView.QuizSubmittedListener() {

                    @Override
                    public void onDoneClickListener() {
                        mSubmittedView.setVisibility(View.GONE);
                        mQuizWrapper.setVisibility(View.VISIBLE);
                        if (isShowThankYou) {
                            showThanksYouFor3Sec();
                        } else {
                            mQuizListener.continuePlayingQuiz();
                        }
                    }
                };
                mSubmittedView.initView(quizData, -1, mQuizSubmittedListener);

            }
        };
        ((Activity)getContext()).runOnUiThread(submittedRunnable);
    }

    /**
     * Touches views, so it must run on the main thread. Removing pending callbacks before posting
     * means repeated calls restart the 3000 ms wait and onThankYouCompleted fires only once.
     */
    public void showThanksYouFor3Sec() {
        mCompletedView.setVisibility(GONE);

        mSubmittedView.setVisibility(GONE);

        mThanksYouWrapper.setVisibility(VISIBLE);
        mQuizWrapper.setVisibility(GONE);
        mWelcomeWrapperView.setVisibility(GONE);

        hideButtonsHandler.removeCallbacks(hideButtonsRunnable);
        hideButtonsHandler.postDelayed(hideButtonsRunnable, 3000);
    }

    /**
     * Only swaps the welcome page and the quiz wrapper; other screens keep their visibility.
     */
    public void showWelcomeScreen() {
        mWelcomeWrapperView.setVisibility(VISIBLE);
        mQuizWrapper.setVisibility(GONE);
    }

    /**
     * Callbacks through which the view hands navigation and submission decisions to its host.
     * onQuestionAnswered's last flag is true only when a new answer cue point was added, and false
     * for updates and for already-submitted reflection points.
     */
    public interface QuizListener {
        void onSkipClicked();
        void onSubmitQuiz();
        void onQuestionAnswered(final String questionId, final boolean isReflectionPoint, final boolean shouldUpdatePLAYREACH);
        void onAlmostDoneClicked();
        void onWelcomeMinimizeClicked();
        void onWelcomeContinueClicked();
        void onThankYouCompleted();

        /**
         * continue Playing the Quiz
         */
        void continuePlayingQuiz();
    }
}
