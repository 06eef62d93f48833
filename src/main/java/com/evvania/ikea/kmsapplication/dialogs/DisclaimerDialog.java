/*
 * Shows a disclaimer and reports one of two outcomes through DisclaimerDialogListener. The agree
 * button dismisses the dialog and then calls onDisclaimerDialogListener. The cancel button, the
 * back key and any other cancel of the dialog all end in onDisclaimerDialogCanceled through the
 * one cancel listener.
 */
package com.evvania.ikea.kmsapplication.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.Utils;

/**
 * Shows the portal's disclaimer before an upload or a publish; the user agrees to it or cancels
 */
public class DisclaimerDialog extends AppCompatDialog {

    private final Activity mActivity;
    private final String mText;
    private final String mButtonText;
    /**
     * Called without a null check by both buttons, so it must not be null.
     */
    private final DisclaimerDialogListener mListener;

    public interface DisclaimerDialogListener {
        void onDisclaimerDialogListener();

        void onDisclaimerDialogCanceled();
    }

    public DisclaimerDialog(Activity activity, String text, String buttonText, DisclaimerDialogListener listener) {
        super(activity);
        mActivity = activity;
        mText = text;
        mButtonText = buttonText;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disclaimer_dialog_layout);
        // A stray tap outside the dialog does not count as declining; only the cancel path does.
        setCanceledOnTouchOutside(false);

        int themeColor = Utils.getAppColor(mActivity);

        TextView disclaimerText = (TextView) findViewById(R.id.disclaimer_text);
        Utils.setTextWithLinks(disclaimerText, mText);

        TextView agreeButton = (TextView) findViewById(R.id.disclaimer_agree_button);
        // TextUtils.isEmpty covers both null and "", so either one falls back to the i_agree
        // string.
        agreeButton.setText(TextUtils.isEmpty(mButtonText) ? getContext().getString(R.string.i_agree) : mButtonText);
        agreeButton.setTextColor(themeColor);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss rather than cancel, so the cancel listener does not fire and agreeing is
                // reported only once.
                dismiss();
                mListener.onDisclaimerDialogListener();
            }
        });

        TextView cancelButton = (TextView) findViewById(R.id.disclaimer_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through cancel() instead of calling the listener, so this button and the
                // back key share the path set up below.
                cancel();
            }
        });

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mListener.onDisclaimerDialogCanceled();
            }
        });
    }
}
