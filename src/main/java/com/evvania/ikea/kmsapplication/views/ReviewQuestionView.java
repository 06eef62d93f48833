/*
 * Shows one reviewed quiz question. The constructors inflate the single-question layout into this
 * LinearLayout, and initView must then be called to fill in the question, the correct answer, the
 * viewer's answer and an optional explanation. Each text is filled only when its cue point data is
 * present, so missing data leaves the layout's own text in place. When the correct-answer cue
 * point carries a non-empty explanation, the why wrapper is made visible, and a tap on it opens a
 * dialog with that explanation that its continue button closes.
 */
package com.evvania.ikea.kmsapplication.views;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kaltura.client.types.AnswerCuePoint;
import com.kaltura.client.types.QuestionCuePoint;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public class ReviewQuestionView extends LinearLayout {

    public ReviewQuestionView(Context context) {
        super(context);
        inflate(context);
    }

    public ReviewQuestionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public ReviewQuestionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
    }

    /**
     * The titles are set from string resources on every call. The answer cue points are checked
     * for null separately below, so either one may be absent.
     */
    public void initView(final QuestionCuePoint questionPoint, final AnswerCuePoint correctAnswerPoint, AnswerCuePoint yourAnswerPoint) {

        // Kept as a final local so the click listener below can reuse it to inflate the dialog
        // layout.
        final LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final TextView correctAnswerText = (TextView) findViewById(R.id.ivq_correct_answer_text);
        final TextView yourAnswerText = (TextView) findViewById(R.id.ivq_your_answer_text);
        final TextView correctAnswerTitle = (TextView) findViewById(R.id.ivq_correct_answer_title);
        final TextView yourAnswerTitle = (TextView) findViewById(R.id.ivq_your_answer_title);

        correctAnswerTitle.setText(getContext().getString(R.string.ivq_correct_answer));
        yourAnswerTitle.setText(getContext().getString(R.string.ivq_your_answer));

        final TextView questionText = (TextView) findViewById(R.id.ivq_review_question_text);

        // Only the first correct answer key is used: its value goes to Utils.getCorrectAnswer
        // together with the question, and the text of the returned answer is shown. A null or
        // empty key list leaves the field untouched.
        if (correctAnswerPoint != null && correctAnswerPoint.getCorrectAnswerKeys() != null &&
                correctAnswerPoint.getCorrectAnswerKeys().size() > 0) {
            Utils.setTextWithLinks(correctAnswerText, Utils.getCorrectAnswer(questionPoint, correctAnswerPoint.getCorrectAnswerKeys().get(0).getValue()).getText());
        }

        if (questionPoint != null && questionPoint.getQuestion() != null) {
            Utils.setTextWithLinks(questionText, questionPoint.getQuestion());
        }

        // Utils.getAnswerText resolves the viewer's answer key against the question's optional
        // answers. The check also requires question text, so a question without text shows no
        // viewer answer.
        if (yourAnswerPoint != null && yourAnswerPoint.getAnswerKey() != null &&
                questionPoint != null && questionPoint.getOptionalAnswers() != null && questionPoint.getQuestion() != null) {
            Utils.setTextWithLinks(yourAnswerText, Utils.getAnswerText(yourAnswerPoint.getAnswerKey(), questionPoint.getOptionalAnswers()));
        }

        // The why link appears only for a non-null, non-empty explanation; otherwise the wrapper
        // keeps whatever visibility the layout gives it.
        if (correctAnswerPoint != null && correctAnswerPoint.getExplanation() != null) {
            final String explanation = correctAnswerPoint.getExplanation();
            if (!TextUtils.isEmpty(explanation)) {
                final TextView whyText = (TextView) findViewById(R.id.ivq_review_why_text);
                whyText.setPaintFlags(whyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                whyText.setTextColor(Color.parseColor("#ffffff"));
                whyText.setText(getContext().getString(R.string.ivq_why));

                final View whyWrapper = findViewById(R.id.ivq_why_wrapper);
                whyWrapper.setVisibility(VISIBLE);
                whyWrapper.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = getContext();
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // A new dialog view is inflated on every tap, with no parent, because the
                        // builder attaches it as the dialog content.
                        final View dialogViews = inflater.inflate(R.layout.ivq_review_why_dialog_layout, null);
                        final View ok = dialogViews.findViewById(R.id.ivq_continue_button);
                        final TextView explanationText = (TextView) dialogViews.findViewById(R.id.ivq_explanation_text);
                        final TextView titleOk = (TextView) dialogViews.findViewById(R.id.ivq_dialog_ok);
                        //Capitalize me!
                        titleOk.setText(StringUtils.capitalize(getContext().getString(R.string.ivq_continue)));
                        if (!TextUtils.isEmpty(explanation)) {
                            Utils.setTextWithLinks(explanationText, explanation);
                        } else {
                            explanationText.setText(getContext().getString(R.string.no_explanation));
                        }
                        builder.setView(dialogViews);
                        ok.getBackground().setColorFilter(Color.parseColor("#12334e"), PorterDuff.Mode.SRC_ATOP);
                        // The dialog is created before the continue listener is set because that
                        // listener needs the dialog instance to dismiss it.
                        final AlertDialog dialog = builder.create();

                        ok.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
            }
        }
    }

    /**
     * Attaches the layout as children of this view (attachToRoot is true), which lets initView
     * find the text views by id directly on this.
     */
    private void inflate(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ivq_review_single_question, this, true);
    }
}
