/*
 * Builds one text box per starting value in onCreate, plus one empty box when there are none, so
 * there is always somewhere to type. The add button appends an empty box and focuses it. On OK the
 * inherited frame calls onOk, which passes the boxes' trimmed, non-empty values to the listener in
 * box order. The hint is both the dialog's title and every box's hint.
 */
package com.evvania.ikea.kmsapplication.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a metadata field that holds several text values: one text box per value, a button that adds a box.
 * Empty boxes are dropped when the user confirms.
 */
public class EditMultiTextDialog extends EditFieldDialog {

    /**
     * Read only once, in onCreate; may be null.
     */
    private final List<String> mTexts;
    private final String mHint;
    private final OnDialogListener mListener;
    private LinearLayout mValuesContainer;
    /**
     * Boxes in the order they were added, which is the order of the values handed on OK.
     */
    private final List<EditText> mEditTexts = new ArrayList<>();

    public interface OnDialogListener {
        void onDialogOkCallback(List<String> texts);

        void onDialogCancelCallback();
    }

    public EditMultiTextDialog(Context context, List<String> texts, String hint, OnDialogListener listener) {
        // The hint doubles as the dialog's title.
        super(context, R.layout.edit_multi_text_dialog_layout, hint);
        mTexts = texts;
        mHint = hint;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be found before addValue runs, since addValue adds each new box to it.
        mValuesContainer = (LinearLayout) findViewById(R.id.values_container);
        if (mTexts != null) {
            for (String text : mTexts) {
                addValue(text);
            }
        }
        // Covers a null list, an empty list, and a list that produced no boxes.
        if (mEditTexts.isEmpty()) {
            addValue("");
        }

        TextView addValueButton = (TextView) findViewById(R.id.add_value_button);
        addValueButton.setTextColor(Utils.getAppColor(getContext()));
        addValueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addValue returns the new box, so focus goes straight to it.
                addValue("").requestFocus();
            }
        });
    }

    @Override
    protected void onOk() {
        List<String> texts = new ArrayList<>();
        for (EditText editText : mEditTexts) {
            // Trimming drops surrounding spaces, so "  a " becomes "a", and a box of only spaces
            // becomes empty and is skipped; duplicates are kept.
            String text = editText.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                texts.add(text);
            }
        }
        // The list may be empty when every box is blank.
        mListener.onDialogOkCallback(texts);
    }

    @Override
    protected void onCancelled() {
        mListener.onDialogCancelCallback();
    }

    private EditText addValue(String text) {
        EditText editText = new EditText(getContext());
        // Plain single-line text, capitalising the first letter of each sentence.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.setHint(mHint);
        editText.setText(text);
        mValuesContainer.addView(editText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mEditTexts.add(editText);
        return editText;
    }
}
