package com.evvania.ikea.kmsapplication.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.Utils;

/**
 * Edits one text value of the edit entry screen (title, description or a text metadata field).
 */
public class EditTextDialog extends Dialog {

    private final String mText;
    private final String mHint;
    private final OnDialogListener mListener;

    public interface OnDialogListener {
        void onDialogOkCallback(String text);

        void onDialogCancelCallback();
    }

    public EditTextDialog(Context context, String text, String hint, OnDialogListener listener) {
        super(context);
        mText = text;
        mHint = hint;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_text_dialog_layout);
        int color = Utils.getAppColor(getContext());

        ((TextView) findViewById(R.id.dialog_title)).setText(mHint);
        final EditText editText = (EditText) findViewById(R.id.dialog_edit_text);
        editText.setHint(mHint);
        editText.setText(mText);
        editText.setSelection(editText.getText().length());

        TextView okTextView = (TextView) findViewById(R.id.ok_btn);
        okTextView.setTextColor(color);
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDialogOkCallback(editText.getText().toString().trim());
                dismiss();
            }
        });

        TextView cancelTextView = (TextView) findViewById(R.id.cancel_btn);
        cancelTextView.setTextColor(color);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mListener.onDialogCancelCallback();
            }
        });
    }
}
