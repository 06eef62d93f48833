/*
 * Answer row for a true/false question that picks one of two layouts by the stored answer type,
 * then puts the answer text into both the selected and unselected views it inherits and labels the
 * select button.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.kaltura.client.types.OptionalAnswer;
import com.evvania.ikea.kmsapplication.R;

class BooleanAnswerView extends OptionalAnswerView {
    /**
     * Read only in inflateView and false by default, so the false layout is used unless
     * setAnswerType(true) runs before inflation.
     */
    private boolean answerType;
	
	public BooleanAnswerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BooleanAnswerView(Context context) {
		super(context);
	}

	public BooleanAnswerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void inflateView() {
        if(answerType){
            mAnswerWrapper = mInflater.inflate(R.layout.ivq_boolean_true_answer_layout, this, true);
        }
        else{
            mAnswerWrapper = mInflater.inflate(R.layout.ivq_boolean_false_answer_layout, this, true);
        }
	}

    protected void setAnswerText(OptionalAnswer answer) {
        TextView selectedText = mSelectedAnswer.findViewById(R.id.ivq_answer_text);
        TextView regularText = mUnselectedAnswer.findViewById(R.id.ivq_answer_text);

        // The same text goes into both states, so switching between selected and unselected
        // changes only the styling, not the wording.
        selectedText.setText(mAnswer.getText());
        regularText.setText(mAnswer.getText());

        TextView answerButton = mSelectedAnswer.findViewById(R.id.ivq_answer_button);
        answerButton.setText(getContext().getString(R.string.ivq_select));
    }

    public void setAnswerType(boolean isTrue) {
        this.answerType = isTrue;
    }
}
