/*
 * Fills one box with the current text, puts the cursor at its end, and on OK passes the trimmed
 * text to the listener; cancel reports onDialogCancelCallback. The trimmed text can be empty.
 */
package com.evvania.ikea.kmsapplication.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import com.evvania.ikea.kmsapplication.R;

/**
 * Edits one text value of the edit entry screen (title, description or a text metadata field).
 */
public class EditTextDialog extends EditFieldDialog {

    private final String mText;
    private final String mHint;
    private final OnDialogListener mListener;
    private EditText mEditText;

    public interface OnDialogListener {
        void onDialogOkCallback(String text);

        void onDialogCancelCallback();
    }

    public EditTextDialog(Context context, String text, String hint, OnDialogListener listener) {
        // The hint doubles as the dialog's title.
        super(context, R.layout.edit_text_dialog_layout, hint);
        mText = text;
        mHint = hint;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEditText = (EditText) findViewById(R.id.dialog_edit_text);
        mEditText.setHint(mHint);
        mEditText.setText(mText);
        // Puts the cursor after the last character, so typing continues the existing text.
        mEditText.setSelection(mEditText.getText().length());
    }

    @Override
    protected void onOk() {
        // Surrounding spaces are dropped, so "  x " is passed as "x".
        mListener.onDialogOkCallback(mEditText.getText().toString().trim());
    }

    @Override
    protected void onCancelled() {
        mListener.onDialogCancelCallback();
    }
}
