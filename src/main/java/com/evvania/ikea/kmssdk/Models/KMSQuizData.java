/*
 * Holds one quiz for an entry: its questions, the user's answer chosen for each question, UI
 * settings read from the quiz's key-value attributes, and the score and submission state. The
 * constructor changes every question's start time in place, from milliseconds to seconds. The
 * answer mapping stays null until createUserQuestionAnswersMapping runs.
 * getCorrectQuestionAnswerMapping iterates that mapping, so it must be called only after the
 * mapping exists, while isAllQuestionAnswered returns false before then. QuestionsComperator sorts
 * questions by their converted start times.
 */
package com.evvania.ikea.kmssdk.Models;

import com.kaltura.client.types.AnswerCuePoint;
import com.kaltura.client.types.CuePoint;
import com.kaltura.client.types.KeyValue;
import com.kaltura.client.types.OptionalAnswer;
import com.kaltura.client.types.QuestionCuePoint;
import com.kaltura.client.types.Quiz;
import com.kaltura.client.types.QuizUserEntry;
import com.kaltura.client.types.StringHolder;
import com.kaltura.client.types.ViewHistoryUserEntry;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KMSQuizData {
    private List<QuestionCuePoint> mQuestionsList = null;
    /**
     * Null until createUserQuestionAnswersMapping; its keys are only the questions that have at
     * least one matching answer.
     */
    private Map<QuestionCuePoint, AnswerCuePoint> mUserQuestionAnswerMapping;
    /**
     * Null until setScore is called.
     */
    private Double mScore = null;
    private KMSEntry mEntry;
    private Quiz mQuiz;
    private QuizUserEntry mUserEntry;
    private boolean mIsQuizSubmitted;
    private boolean mCanSkip = false;
    private boolean mBanSeek = false;
    private boolean mShowWelcomePage = false;
    private String mNoSeekAlertText;
    private String mWelcomeMessage;
    private String mInVideoTip;
    private String mPdfUrl;

    private ViewHistoryUserEntry mHistoryUserEntry = null;

    public KMSQuizData(List<QuestionCuePoint> questionsList, KMSEntry entry, Quiz quiz, QuizUserEntry quizUserEntry, boolean isQuiizSubmitted, String pdfUrl) {
        mQuestionsList = questionsList;
        mEntry = entry;
        mQuiz = quiz;
        mUserEntry = quizUserEntry;
        mIsQuizSubmitted = isQuiizSubmitted;
        mPdfUrl = pdfUrl;
        // convert all startTime values to seconds instead of ms
        for (QuestionCuePoint q : questionsList) {
            // Integer division: 12500 ms becomes 12 s. The caller's objects are changed in place,
            // so passing the same list to a second KMSQuizData divides the times again.
            q.setStartTime(q.getStartTime() / 1000);
        }
        if(quiz != null) {
            // Unknown keys are ignored. Boolean.parseBoolean gives true only for "true" in any
            // case; any other value, including null, gives false. When quiz is null, every setting
            // keeps its default.
            for (KeyValue kv : quiz.getUiAttributes()) {
                String key = kv.getKey();
                String value = kv.getValue();
                switch (key) {
                    case "welcomeMessage":
                        mWelcomeMessage = value;
                        break;
                    case "inVideoTip":
                        mInVideoTip = value;
                        break;
                    case "noSeekAlertText":
                        mNoSeekAlertText = value;
                        break;
                    case "canSkip":
                        mCanSkip = Boolean.parseBoolean(value);
                        break;
                    case "banSeek":
                        mBanSeek = Boolean.parseBoolean(value);
                        break;
                    case "showWelcomePage":
                        mShowWelcomePage = Boolean.parseBoolean(value);
                        break;

                }
            }
        }
    }

    public List<QuestionCuePoint> getQuestionsList() {
        return mQuestionsList;
    }

    public Map<QuestionCuePoint, AnswerCuePoint> getQuestionAnswerMapping() {
        return mUserQuestionAnswerMapping;
    }

    public KMSEntry getEntry() {
        return mEntry;
    }

    public void setEntry(KMSEntry entry) {
        mEntry = entry;
    }

    public QuizUserEntry getUserEntry() {
        return mUserEntry;
    }

    public Quiz getQuiz() {
        return mQuiz;
    }

    public void setViewHistoryUserEntry(ViewHistoryUserEntry viewHistoryUserEntry) {
        mHistoryUserEntry = viewHistoryUserEntry;
    }

    public ViewHistoryUserEntry getViewHistoryUserEntry() {
        return mHistoryUserEntry;
    }

    public Map<QuestionCuePoint, OptionalAnswer> getCorrectQuestionAnswerMapping() {
        // For each answered question, finds its correct option and leaves the question out if no
        // option matches. When the answer carries correctAnswerKeys, only the first key is used.
        // For example, keys ["2","3"] select the option whose key is "2".
        Map<QuestionCuePoint, OptionalAnswer> questionAnswerHashMap = new HashMap<>(); // key - Question cue point | value - the correct optional answer
        for (Map.Entry<QuestionCuePoint, AnswerCuePoint> entry : mUserQuestionAnswerMapping.entrySet()) {
            List<StringHolder> correctAnswerKeys = entry.getValue().getCorrectAnswerKeys();
            if (correctAnswerKeys != null && correctAnswerKeys.get(0) != null) {
                StringHolder answerKey = correctAnswerKeys.get(0);
                for (OptionalAnswer optionalAnswer : entry.getKey().getOptionalAnswers()) {
                    if (optionalAnswer.getKey().equals(answerKey.getValue())) {
                        questionAnswerHashMap.put(entry.getKey(), optionalAnswer);
                        break;
                    }
                }
            } else {
                // When the answer carries no answer keys, the first option flagged as correct is
                // chosen.
                for (OptionalAnswer optionalAnswer : entry.getKey().getOptionalAnswers()) {
                    // answer is correct
                    if (optionalAnswer.getIsCorrect()) {
                        questionAnswerHashMap.put(entry.getKey(), optionalAnswer);
                        break; // stop looking for correct answer
                    }
                }
            }
        }

        return questionAnswerHashMap;
    }

    public Double getScore() {
        return mScore;
    }

    public void setScore(Double score) {
        mScore = score;
    }

    public boolean isIsQuizSubmitted() {
        return mIsQuizSubmitted;
    }

    public void setIsQuizSubmitted(boolean isQuizSubmitted) {
        mIsQuizSubmitted = isQuizSubmitted;
    }

    public String getWelcomeMessage() {
        return mWelcomeMessage;
    }

    public String getInVideoTip() {
        return mInVideoTip;
    }

    public String getNoSeekAlertText() {
        return mNoSeekAlertText;
    }

    public boolean isCanSkip() {
        return mCanSkip;
    }

    public boolean isBanSeek() {
        return mBanSeek;
    }

    public boolean isShowWelcomePage() {
        return mShowWelcomePage;
    }

    public String getPdfUrl() {
        return mPdfUrl;
    }

    public boolean isAllQuestionAnswered() {
        // Returns false before the mapping has been built or when no question list is present.
        if (getQuestionAnswerMapping() == null || getQuestionsList() == null) {
            return false;
        }
        // Compares counts only: true when the number of questions that have an answer equals the
        // number of questions. For example, 5 mapped questions out of 5 questions gives true.
        if (getQuestionAnswerMapping().keySet().size() == getQuestionsList().size()) {
            return true;
        }
        return false;
    }

    public void createUserQuestionAnswersMapping(List<? extends CuePoint> questionCuepoints, List<? extends CuePoint> node) {
        // Builds a fresh map and replaces any earlier mapping. The items must really be
        // AnswerCuePoint and QuestionCuePoint, because each one is cast. An answer belongs to a
        // question when its parentId equals the question id, ignoring case. Every answer is
        // checked against every question.
        Map<QuestionCuePoint, AnswerCuePoint> mapping = new HashMap<>();
        for (CuePoint cuepoint : node) {
            AnswerCuePoint answerCuePoint = (AnswerCuePoint) cuepoint;
            for (CuePoint questionCuePoint : questionCuepoints) {
                QuestionCuePoint currentQuestionCuePoint = (QuestionCuePoint) questionCuePoint;
                // if an answer already exists for the question, keep the latest created one
                if (mapping.containsKey(currentQuestionCuePoint)) {
                    // When several answers target one question, the later createdAt wins, and on a
                    // tie the answer seen first is kept. For example, a stored answer with
                    // createdAt 100 is replaced by a matching answer at 150, but not by one at 90.
                    if(mapping.get(currentQuestionCuePoint).getCreatedAt() >= answerCuePoint.getCreatedAt()) {
                        continue;
                    }
                    // The parent check runs after the time check, and both must pass before the
                    // stored answer is replaced.
                    if(!answerCuePoint.getParentId().equalsIgnoreCase(currentQuestionCuePoint.getId())) {
                        continue;
                    }
                    mapping.put(currentQuestionCuePoint, answerCuePoint);

                } else {
                    // create the mapping question->answer
                    if(answerCuePoint.getParentId().equalsIgnoreCase(currentQuestionCuePoint.getId())) {
                        mapping.put(currentQuestionCuePoint, answerCuePoint);
                    }

                }
            }
        }
        mUserQuestionAnswerMapping = mapping;
    }


    /**
     * Raw Comparator that orders questions by ascending start time; each argument is cast to
     * QuestionCuePoint.
     */
    static public class QuestionsComperator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            QuestionCuePoint q1 = (QuestionCuePoint) o1;
            QuestionCuePoint q2 = (QuestionCuePoint) o2;
            // With start times 30 and 12, this returns 18, which is positive, so the question at
            // 12 sorts first.
            return (q1.getStartTime() - q2.getStartTime());
        }

    }
}
