package com.evvania.ikea.kmsapplication.playkit.localplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.kaltura.client.types.CuePoint;
import com.kaltura.client.types.QuestionCuePoint;
import com.kaltura.client.types.QuizUserEntry;
import com.kaltura.client.types.UserEntry;
import com.kaltura.netkit.connect.response.ResultElement;
import com.kaltura.playkit.PKEvent;
import com.kaltura.playkit.PKMediaConfig;
import com.kaltura.playkit.PKMediaEntry;
import com.kaltura.playkit.Player;
import com.kaltura.playkit.PlayerEvent;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.data.RichMediaContentData;
import com.evvania.ikea.kmsapplication.data.RichMediaSourceData;
import com.evvania.ikea.kmsapplication.data.ThumbExpandedCuePointData;
import com.evvania.ikea.kmsapplication.playkit.presenter.PresenterController;
import com.evvania.ikea.kmsapplication.utils.FileUtils;
import com.evvania.ikea.kmsapplication.utils.PlayKitUtils;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmsapplication.views.QuizView;
import com.evvania.ikea.kmssdk.Controllers.KMSIvqController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.KMSQuizData;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Controller of the local player sub-presenter (the {@link LocalPlayerPresenterView}): owns the player, plays it
 * from the start position when activated, pauses it when inactivated, follows the application's pause and resume,
 * and reports the player's events and progress to the {@link PresenterController.OnPresenterControllerEventListener}.
 * It shows the controls of the entry's kind (live, audio or video) over the player, joined to it by a
 * {@link PlayerControlsController}; an entry with rich media (chapters, slides, other sources) also gets the rich-media
 * controls of a {@link RichMediaController}, and a quiz entry the quiz controls and the {@link QuizView}, which stops the
 * playback at each question. Positions are in milliseconds.
 */
public class LocalPlayerPresenterController {

    /**
     * Milliseconds between progress updates while the player plays: a question stops the playback
     * up to this late after its time.
     */
    private static final long PROGRESS_UPDATE_INTERVAL = 500;

    private Player mPlayer;
    private LocalPlayerPresenterView mLocalPlayerPresenterView;
    private PresenterController.OnPresenterControllerEventListener mOnPresenterControllerListener;
    private boolean mAutoPlay;
    private boolean mIsActive;
    private final PlayerControlsController mPlayerControlsController;
    private RichMediaController mRichMediaController;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Context mContext;
    private KMSEntry mEntry;
    private KMSQuizData mQuizData;

    // A quiz entry's quiz: its controls (the questions on the seek bar) and the quiz over the player, which stops at
    // each question in turn; mLastShownQuestion is the index of the last question shown.
    private IVQControlsView mIvqControlsView;
    private QuizView mQuizView;
    /**
     * -1: no question shown yet, so the first question is the next one.
     */
    private int mLastShownQuestion = -1;

    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            // Ends the update chain once the player is destroyed or the presenter inactive.
            if (mPlayer == null || !mIsActive) {
                return;
            }
            mOnPresenterControllerListener.updatePlayerProgress(mPlayer.getCurrentPosition());
            if (mRichMediaController != null) {
                mRichMediaController.updateCurrentCuePoint(mPlayer.getCurrentPosition());
            }
            // Questions stop the playback only until the quiz is submitted.
            if (mQuizView != null && !mQuizData.isIsQuizSubmitted()) {
                showQuestionReached(mPlayer.getCurrentPosition());
            }
            mPlayerControlsController.updateControls();
            // Reschedules only while playing; once paused, the next player event or activate
            // restarts it through updateProgress.
            if (mPlayer.isPlaying()) {
                mHandler.postDelayed(this, PROGRESS_UPDATE_INTERVAL);
            }
        }
    };

    public LocalPlayerPresenterController(LocalPlayerPresenterView localPlayerPresenterView, KMSEntry entry,
                                          RichMediaContentData richMediaContentData, boolean isForcePortrait,
                                          FileUtils.MediaType mediaType,
                                          PresenterController.OnPresenterControllerEventListener onPresenterControllerListener,
                                          Context context, KMSQuizData quizData) {
        mLocalPlayerPresenterView = localPlayerPresenterView;
        mEntry = entry;
        mOnPresenterControllerListener = onPresenterControllerListener;
        mContext = context;
        mQuizData = quizData;

        // a media file about to be uploaded has no entry yet, only its media type
        boolean isLive = entry != null && entry.getType() == KMSEntry.ENTRY_TYPE_LIVE_STREAM;
        // With an entry its media type decides; without one, the file's type does.
        boolean isAudio = entry != null ? entry.getMediaType() == KMSEntry.MEDIA_TYPE_AUDIO : mediaType == FileUtils.MediaType.AUDIO;
        boolean hasCuePoints = richMediaContentData != null;
        BaseControlsView controlsView;
        // Live and audio take precedence over the quiz: a live or audio quiz entry gets neither
        // the quiz controls nor a QuizView.
        if (isLive) {
            controlsView = new LiveVideoControlsView(context, isForcePortrait, hasCuePoints, hasCuePoints);
        } else if (isAudio) {
            controlsView = new AudioControlsView(context, isForcePortrait, hasCuePoints, hasCuePoints);
        } else if (quizData != null) {
            mIvqControlsView = new IVQControlsView(context);
            mIvqControlsView.init(quizData, mIvqControlsListener);
            controlsView = mIvqControlsView;
        } else {
            controlsView = new VideoControlsView(context, isForcePortrait, hasCuePoints, hasCuePoints);
        }
        if (hasCuePoints) {
            mRichMediaController = new RichMediaController(context, entry, richMediaContentData, mRichMediaListener);
            // Added first, before the player controls and the quiz, which draw over it in the
            // default child order.
            mLocalPlayerPresenterView.addView(mRichMediaController.getControlsView());
        }
        mLocalPlayerPresenterView.addView(controlsView);
        // Set only in the quiz branch, so the quiz view exists only for a video quiz entry.
        if (mIvqControlsView != null) {
            mQuizView = new QuizView(context);
            mQuizView.initView(quizData, mQuizListener);
            // the quiz covers the player only while it shows something: at first, its welcome page if it has one
            mQuizView.setVisibility(mQuizView.findViewById(R.id.ivq_welcome_wrapper).getVisibility());
            mLocalPlayerPresenterView.addView(mQuizView);
            // a quiz submitted before shows its score and answers; its questions no longer stop the playback
            if (quizData.isIsQuizSubmitted()) {
                mQuizView.showSubmittedQuizWithCorrectAnswers(quizData, false);
                mQuizView.setVisibility(View.VISIBLE);
            }
        }
        // mPlayerControlsController is assigned just below; the listener reads it only on a click,
        // by which time it is set.
        mLocalPlayerPresenterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayerControlsController.handleContainerClick();
            }
        });
        // Every controls event goes on to the listener; OPEN_CUE_POINTS also opens the rich-media
        // sheet first, when there is one.
        mPlayerControlsController = new PlayerControlsController(controlsView, isLive, new BaseControlsView.PlayerControlsEvents() {
            @Override
            public void onControlsEvent(ControlsEvent controlsEvent) {
                if (controlsEvent.getButtonClickEvent() == ControlsEvent.ButtonClickEvent.OPEN_CUE_POINTS && mRichMediaController != null) {
                    mRichMediaController.showRichMediaBottomSheet(true);
                }
                mOnPresenterControllerListener.onPlayerControlsEvent(controlsEvent);
            }
        });
    }

    /** Shows or hides the player's controls (in full screen: the embedded player keeps its own). */
    public void showUI(boolean shouldShow) {
        mPlayerControlsController.showControls(shouldShow);
    }

    /**
     * A portrait entry's full screen is handled as a change to landscape, and the rich-media
     * controls follow it.
     */
    public void handlePortraitEntryFullScreen(Boolean fullscreenEnabled) {
        handleScreenOrientationChange(fullscreenEnabled);
        if (mRichMediaController != null) {
            mRichMediaController.handlePortraitEntryFullScreen(fullscreenEnabled);
        }
    }

    public void handleScreenOrientationChange(boolean isLandscapeMode) {
        mPlayerControlsController.handleScreenOrientationChange(isLandscapeMode);
    }

    /**
     * Takes the prepared player and its media; autoPlay says whether activating the presenter plays it.
     */
    public void set(final Player player, PKMediaConfig mediaConfig, boolean autoPlay) {
        mPlayer = player;
        mAutoPlay = autoPlay;
        mPlayerControlsController.setPlayer(player, mediaConfig);
        mPlayer.addEventListener(new PKEvent.Listener() {
            @Override
            public void onEvent(PKEvent event) {
                // Events of a player replaced by a later set(), or destroyed, are ignored: only
                // the current mPlayer's reach onPlayerEvent.
                if (player == mPlayer) {
                    onPlayerEvent(((PlayerEvent) event).type);
                }
            }
        }, PlayerEvent.Type.CAN_PLAY, PlayerEvent.Type.PLAY, PlayerEvent.Type.PAUSE, PlayerEvent.Type.SEEKED,
                PlayerEvent.Type.ENDED, PlayerEvent.Type.ERROR);
    }

    private void onPlayerEvent(PlayerEvent.Type type) {
        switch (type) {
            case CAN_PLAY:
                mOnPresenterControllerListener.onPlayerCanPlay();
                updateProgress();
                break;
            case PLAY:
            case PAUSE:
            case SEEKED:
                updateProgress();
                break;
            case ENDED:
                // the end of a quiz not submitted yet: its completion page, or a word about the questions left
                if (mQuizView != null && !mQuizData.isIsQuizSubmitted()) {
                    mQuizView.setVisibility(View.VISIBLE);
                    if (mQuizData.isAllQuestionAnswered()) {
                        mQuizView.showCompleted();
                    } else {
                        mQuizView.showAlmostDone();
                    }
                }
                updateProgress();
                break;
            case ERROR:
                // Every player error shows the same generic message; the progress is not
                // refreshed.
                mOnPresenterControllerListener.handleError(R.string.something_went_wrong);
                break;
            default:
                break;
        }
    }

    private void updateProgress() {
        // Drops any pending run first so only one update chain exists; without it each event would
        // start another 500 ms loop.
        mHandler.removeCallbacks(mProgressUpdater);
        mProgressUpdater.run();
    }

    /**
     * Shows the local player and plays from startPosition (when above 0) if autoPlay was asked.
     */
    public void activate(long startPosition) {
        // Active even without a player: a player given later by set() is neither sought nor played
        // until activate runs again.
        mIsActive = true;
        mLocalPlayerPresenterView.setVisibility(View.VISIBLE);
        if (mPlayer == null) {
            return;
        }
        // 0 or less keeps the player's current position.
        if (startPosition > 0) {
            mPlayer.seekTo(startPosition);
        }
        if (mAutoPlay) {
            mPlayer.play();
        }
        updateProgress();
    }

    public void inactivate() {
        mIsActive = false;
        mHandler.removeCallbacks(mProgressUpdater);
        // INVISIBLE, not GONE: the view keeps its place in the layout.
        mLocalPlayerPresenterView.setVisibility(View.INVISIBLE);
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    public void onApplicationResumed(boolean fromOnStop) {
        if (mPlayer != null) {
            mPlayer.onApplicationResumed();
            mPlayerControlsController.onApplicationResumed();
            updateProgress();
        }
    }

    public void onApplicationPaused() {
        // The updates stop before the player pauses; updateProgress in onApplicationResumed
        // restarts them.
        mHandler.removeCallbacks(mProgressUpdater);
        mPlayerControlsController.onApplicationPaused();
        if (mPlayer != null) {
            mPlayer.onApplicationPaused();
        }
    }

    public void destroyPlayer() {
        // Inactive and unscheduled before the player is destroyed; mPlayer null afterwards makes
        // the updater, events and listeners skip it.
        mIsActive = false;
        if (mRichMediaController != null) {
            mRichMediaController.dismiss();
        }
        mHandler.removeCallbacks(mProgressUpdater);
        mPlayerControlsController.destroyController();
        if (mPlayer != null) {
            mPlayer.destroy();
            mPlayer = null;
        }
    }

    /**
     * Stops at the next question once the playback reaches its time (the questions' times are in seconds).
     */
    private void showQuestionReached(long position) {
        // Only the question after the last shown one is checked: a seek past questions at 10 s and
        // 20 s to 25000 ms stops at the first, and at the second as soon as it plays again.
        int next = mLastShownQuestion + 1;
        List<QuestionCuePoint> questions = mQuizData.getQuestionsList();
        // Seconds to milliseconds: a question at 12 s stops at 12000 ms or later.
        if (next < questions.size() && questions.get(next).getStartTime() * 1000L <= position) {
            showQuestion(next);
        }
    }

    private void showQuestion(int index) {
        mLastShownQuestion = index;
        mPlayer.pause();
        mQuizView.showQuestionNumber(index);
        mQuizView.setVisibility(View.VISIBLE);
        // the controls' question navigation shows the numbers (from 1) of the previous and next questions, 0: none
        mIvqControlsView.setPrevQuestionNumber(index);
        // E.g. index 1 of 3 questions: previous 1, next 3; index 2: previous 2, next 0.
        mIvqControlsView.setNextQuestionNumber(index + 1 < mQuizData.getQuestionsList().size() ? index + 2 : 0);
    }

    private void jumpToQuestion(int index) {
        // Out-of-range indexes are ignored: previous at the first question and next at the last do
        // nothing.
        if (mPlayer != null && index >= 0 && index < mQuizData.getQuestionsList().size()) {
            mPlayer.seekTo(mQuizData.getQuestionsList().get(index).getStartTime() * 1000L);
            showQuestion(index);
        }
    }

    /**
     * Playing again raises PLAY, which restarts the progress updates.
     */
    private void continuePlayingQuiz() {
        mQuizView.setVisibility(View.GONE);
        if (mPlayer != null) {
            mPlayer.play();
        }
    }

    /**
     * Submits the quiz, then lists its answers again (now with their correct answers and explanations) and shows
     * the submitted quiz with its score.
     */
    private void submitQuiz() {
        final KMSIvqController controller = KMS.getInstance(mContext).getQuizController();
        controller.submitQuiz(mQuizData.getUserEntry().getId(), new KMSIvqController.SubmitQuizListener() {
            @Override
            public void onQuizSubmission(UserEntry userEntry) {
                if (userEntry == null) {
                    // mContext must be an Activity here; the alert is posted to the main-looper
                    // handler.
                    mHandler.post(() -> Utils.generateAlert((Activity) mContext));
                    return;
                }
                mQuizData.setIsQuizSubmitted(true);
                // The submitted user entry is taken as a QuizUserEntry for its score.
                mQuizData.setScore(((QuizUserEntry) userEntry).getScore());
                controller.getQuizAnswersCuePoint(mEntry.getId(), String.valueOf(userEntry.getId()), new KMSIvqController.GetQuizAnswerListener() {
                    @Override
                    public void onGetQuizAnswersCuepoints(List<CuePoint> cuePointList) {
                        // The answers are matched to the questions before the quiz view shows
                        // them.
                        mQuizData.createUserQuestionAnswersMapping(mQuizData.getQuestionsList(), cuePointList);
                        mQuizView.showSubmittedQuizWithCorrectAnswers(mQuizData, true);
                    }
                });
            }
        });
    }

    private final RichMediaController.RichMediaControllerListener mRichMediaListener = new RichMediaController.RichMediaControllerListener() {
        @Override
        public void onCuePointItemClick(@NotNull ThumbExpandedCuePointData thumbCuePoint) {
            if (mPlayer != null) {
                // A rich-media cue point's start time is used as milliseconds as it stands, unlike
                // the questions' seconds.
                mPlayer.seekTo(thumbCuePoint.getThumbCuePoint().getStartTime().intValue());
            }
        }

        @Override
        public void onSwitchSourceClick(@NotNull RichMediaSourceData sourceData) {
            switchToSource(sourceData);
        }
    };

    private final IVQControlsView.IvqSubmitButtonListener mIvqControlsListener = new IVQControlsView.IvqSubmitButtonListener() {
        @Override
        public void onSubmitClick() {
            // Pauses and shows the completion page; the submission itself waits for the quiz
            // view's onSubmitQuiz.
            if (mPlayer != null) {
                mPlayer.pause();
            }
            mQuizView.setVisibility(View.VISIBLE);
            mQuizView.showCompleted();
        }

        @Override
        public void onNextQuestionClick() {
            // Relative to the last shown question: with none shown yet (-1), next goes to the
            // first and previous does nothing.
            jumpToQuestion(mLastShownQuestion + 1);
        }

        @Override
        public void onPrevQuestionClick() {
            jumpToQuestion(mLastShownQuestion - 1);
        }
    };

    private final QuizView.QuizListener mQuizListener = new QuizView.QuizListener() {
        @Override
        public void onSkipClicked() {
            continuePlayingQuiz();
        }

        @Override
        public void onSubmitQuiz() {
            submitQuiz();
        }

        @Override
        public void onQuestionAnswered(String questionId, boolean isReflectionPoint, boolean shouldUpdatePLAYREACH) {
            // a new answer (not a changed one) marks its question answered on the seek bar
            if (shouldUpdatePLAYREACH) {
                mIvqControlsView.markAnsweredCuepoint(questionId);
            }
            // a reflection point is answered as it is shown: it stays until its continue button
            if (!isReflectionPoint) {
                continuePlayingQuiz();
            }
        }

        @Override
        public void onAlmostDoneClicked() {
            // Highlights the unanswered questions on the seek bar and hides the quiz; the playback
            // is not resumed.
            mIvqControlsView.emphasizeUnansweredCuePoints();
            mQuizView.setVisibility(View.GONE);
        }

        @Override
        public void onWelcomeMinimizeClicked() {
            // Hides the welcome page without starting the playback, unlike its continue button.
            mQuizView.setVisibility(View.GONE);
        }

        @Override
        public void onWelcomeContinueClicked() {
            continuePlayingQuiz();
        }

        @Override
        public void onThankYouCompleted() {
            mQuizView.setVisibility(View.GONE);
        }

        @Override
        public void continuePlayingQuiz() {
            // Qualified call: unqualified, the name would resolve to this listener method and
            // recurse.
            LocalPlayerPresenterController.this.continuePlayingQuiz();
        }
    };

    /**
     * Plays another source of the entry (a child entry) in its place, from the same position.
     */
    private void switchToSource(RichMediaSourceData sourceData) {
        // The source is fetched with the entry's player KS and the portal's current config.
        PlayKitUtils.getPKMediaResponse(mContext, sourceData.getSourceId(), mEntry.getEntryPlayerKs(),
                KMS.getInstance(mContext).getConfig(), new PlayKitUtils.OnGetPKMediaResponseListener() {
            @Override
            public void OnGetPKMediaResponseCompleted(ResultElement<PKMediaEntry> result) {
                // A reply after the player was destroyed, or a failed one, is dropped.
                if (mPlayer == null || !result.isSuccess()) {
                    return;
                }
                // Position and playing state are read before prepare replaces the media, then
                // restored.
                long position = mPlayer.getCurrentPosition();
                boolean isPlaying = mPlayer.isPlaying();
                mPlayer.prepare(new PKMediaConfig().setMediaEntry(result.getResponse()).setStartPosition(position));
                if (isPlaying) {
                    mPlayer.play();
                }
            }
        });
    }

    public long getCurrentPlaybackPosition() {
        return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }
}
