/*
 * Lists a submitted quiz's questions for review, each with its number and state, both worked out
 * at bind time from the quiz data's two maps: the user's answers and the correct answers. The
 * selected index lives in mSelectedQuestion. A tap moves the selection, redraws the old and new
 * rows so that only one is highlighted, and reports the new index to the listener.
 */
package com.evvania.ikea.kmsapplication.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kaltura.client.types.AnswerCuePoint;
import com.kaltura.client.types.OptionalAnswer;
import com.kaltura.client.types.QuestionCuePoint;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Models.KMSQuizData;

import java.util.List;
import java.util.Map;

/**
 * The quiz's questions once it is submitted, in their order: each one's number and whether the user's answer was
 * correct, incorrect or missing, as the quiz data's answers and correct answers say. The selected question (-1:
 * none) has its number in the app's color; tapping a question selects it and hands its index (from 0, the index of
 * the review pager) to the listener.
 */
public class QuizReviewQuestionListAdapter extends RecyclerView.Adapter<QuizReviewQuestionListAdapter.QuestionViewHolder> {

    private Context mContext;
    private List<QuestionCuePoint> mQuestions;
    private Map<QuestionCuePoint, AnswerCuePoint> mAnswers;
    private Map<QuestionCuePoint, OptionalAnswer> mCorrectAnswers;
    /**
     * Index from 0 of the highlighted question, or -1 when none is highlighted.
     */
    private int mSelectedQuestion;
    private QuizReviewListener mListener;

    public QuizReviewQuestionListAdapter(Context context, KMSQuizData quizData, int selectedQuestion, QuizReviewListener listener) {
        mContext = context;
        mQuestions = quizData.getQuestionsList();
        mAnswers = quizData.getQuestionAnswerMapping();
        mCorrectAnswers = quizData.getCorrectQuestionAnswerMapping();
        mSelectedQuestion = selectedQuestion;
        mListener = listener;
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ivq_review_question_list_item, parent, false);
        return new QuestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final QuestionViewHolder holder, int position) {
        QuestionCuePoint question = mQuestions.get(position);
        // Numbers shown start at 1, so index 0 is shown as 1.
        holder.questionNumber.setText(String.valueOf(position + 1));
        holder.questionNumber.setTextColor(position == mSelectedQuestion ? Utils.getAppColor(mContext) : Color.WHITE);

        // Both maps are keyed by the question itself, so the lookups rely on the same question
        // objects as the quiz data's list.
        AnswerCuePoint answer = mAnswers.get(question);
        OptionalAnswer correctAnswer = mCorrectAnswers.get(question);
        // The checks go in order: no answer means not answered, whatever the correct answer is; an
        // answer whose key equals the correct answer's key is correct; an answer with no known
        // correct answer, or with a different key, counts as incorrect.
        if (answer == null) {
            holder.questionState.setText(mContext.getString(R.string.ivq_review_not_answered));
        } else if (correctAnswer != null && correctAnswer.getKey().equals(answer.getAnswerKey())) {
            holder.questionState.setText(mContext.getString(R.string.ivq_review_correct));
        } else {
            holder.questionState.setText(mContext.getString(R.string.ivq_review_incorrect));
        }

        // The position is read from the holder at tap time rather than taken from the bind, so it
        // stays right if rows move.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int previousQuestion = mSelectedQuestion;
                mSelectedQuestion = holder.getAdapterPosition();
                // Example: with question 2 selected, a tap on 5 redraws rows 2 and 5. With nothing
                // selected before (-1), only the tapped row is redrawn.
                if (previousQuestion >= 0) {
                    notifyItemChanged(previousQuestion);
                }
                notifyItemChanged(mSelectedQuestion);
                mListener.onQuestionClick(mSelectedQuestion);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mQuestions.size();
    }

    public interface QuizReviewListener {
        void onQuestionClick(int questionNumber);
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder {
        TextView questionNumber;
        TextView questionState;

        QuestionViewHolder(View itemView) {
            super(itemView);
            questionNumber = itemView.findViewById(R.id.ivq_review_question_number);
            questionState = itemView.findViewById(R.id.ivq_review_question_state);
        }
    }
}
