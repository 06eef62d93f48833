/*
 * Pages through a quiz's questions. It builds a new QuestionView each time the ViewPager
 * instantiates a page and removes that view when the page is destroyed. Questions and the user's
 * saved answers are taken from KMSQuizData at construction. Each page is preset with its saved
 * answer key, and it is editable only while the quiz allows answer updates and has not been
 * submitted.
 */
package com.evvania.ikea.kmsapplication.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.kaltura.client.types.AnswerCuePoint;
import com.kaltura.client.types.CuePoint;
import com.kaltura.client.types.QuestionCuePoint;
import com.kaltura.client.types.Quiz;
import com.evvania.ikea.kmsapplication.views.QuestionView;
import com.evvania.ikea.kmssdk.Models.KMSQuizData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuizQuestionPagerAdapter extends PagerAdapter {


    private List<QuestionCuePoint> mQuestions;
    /**
     * Ends up as the quiz data's own mapping, keyed by question cue point.
     */
    private Map<QuestionCuePoint, AnswerCuePoint> mQuestionsAnswers;
    private Quiz mQuiz = null;

    private KMSQuizData mQuizData = null;
    private Context mContext;
    private QuestionView.QuestionListener mQuestionListener;



    public QuizQuestionPagerAdapter(KMSQuizData quizData, Context context, QuestionView.QuestionListener questionListener) {
        mQuestions = new ArrayList<QuestionCuePoint>();
        mQuestionsAnswers = new HashMap<QuestionCuePoint, AnswerCuePoint>();

        mQuiz = quizData.getQuiz();
        mQuizData = quizData;
        // Each cue point in the questions list is cast to QuestionCuePoint; a cue point of any
        // other type throws ClassCastException.
        for (CuePoint cuePoint : quizData.getQuestionsList()) {
            mQuestions.add((QuestionCuePoint) cuePoint);
        }
        mQuestionsAnswers = quizData.getQuestionAnswerMapping();
        mContext = context;
        mQuestionListener = questionListener;
    }


    @Override
    public int getCount() {
        return mQuestions.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        QuestionCuePoint question = mQuestions.get(position);
        QuestionView questionView = new QuestionView(mContext, mQuestionListener);
        // A question with no mapped answer gets a null key, so its page shows no preset answer.
        String selectedAnswerKey = mQuestionsAnswers.containsKey(question) ? mQuestionsAnswers.get(question).getAnswerKey() : null;

        // If updates are allowed and the quiz is not yet submitted, the page is editable. Once
        // submitted, it is read-only even when updates are allowed.
        questionView.initView(question, selectedAnswerKey, mQuiz.getAllowAnswerUpdate() && !mQuizData.isIsQuizSubmitted());

        // The view itself is returned as the page key, and isViewFromObject matches pages against
        // it by identity.
        container.addView(questionView);
        return questionView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
