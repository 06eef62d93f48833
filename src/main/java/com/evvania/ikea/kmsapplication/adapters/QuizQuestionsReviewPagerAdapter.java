/*
 * Builds one review page per quiz question, pairing each question with the user's answer cue point
 * taken from the quiz data's mapping. The page count and page contents are read from KMSQuizData
 * on every call, so they follow that object's current state.
 */
package com.evvania.ikea.kmsapplication.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.kaltura.client.types.AnswerCuePoint;
import com.kaltura.client.types.QuestionCuePoint;
import com.evvania.ikea.kmsapplication.views.ReviewQuestionView;
import com.evvania.ikea.kmssdk.Models.KMSQuizData;

public class QuizQuestionsReviewPagerAdapter extends PagerAdapter {


    private KMSQuizData mQuizData;
    private Context mContext;



    public QuizQuestionsReviewPagerAdapter(KMSQuizData quizData, Context context) {
        this.mQuizData = quizData;
        this.mContext = context;
    }


    @Override
    public int getCount() {
        // Read from the quiz data on every call, so the count follows changes to its questions
        // list.
        return mQuizData.getQuestionsList().size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cue point at this position is cast to QuestionCuePoint; a cue point of any other
        // type throws ClassCastException.
        QuestionCuePoint question = (QuestionCuePoint) mQuizData.getQuestionsList().get(position);
        // Map.get returns null for a question with no recorded answer, and that null is passed on
        // to the review view.
        AnswerCuePoint userAnswerId = mQuizData.getQuestionAnswerMapping().get(question);
        AnswerCuePoint answer = mQuizData.getQuestionAnswerMapping().get(question);
        ReviewQuestionView questionView = new ReviewQuestionView(mContext);
        questionView.initView(question, answer, userAnswerId);
        // The view itself is the page key, and isViewFromObject matches it by identity.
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
