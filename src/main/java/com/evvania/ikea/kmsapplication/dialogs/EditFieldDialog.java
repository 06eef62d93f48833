package com.evvania.ikea.kmsapplication.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.Utils;

/**
 * The frame the edit entry screen's field dialogs share: their layout with the field's name as the title, an OK
 * button that hands the value on and closes the dialog, and a Cancel button that cancels it.
 */
abstract class EditFieldDialog extends Dialog {

    private final int mLayoutId;
    private final String mTitle;

    /**
     * The title shown is whatever the subclass passes; the subclasses here pass their hint.
     */
    EditFieldDialog(Context context, int layoutId, String title) {
        super(context);
        mLayoutId = layoutId;
        mTitle = title;
    }

    /** The user confirmed: the value goes to the listener */
    protected abstract void onOk();

    /** The dialog was cancelled */
    protected abstract void onCancelled();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView: requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mLayoutId);
        int color = Utils.getAppColor(getContext());

        ((TextView) findViewById(R.id.dialog_title)).setText(mTitle);

        TextView okTextView = (TextView) findViewById(R.id.ok_btn);
        okTextView.setTextColor(color);
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is handed on before the dialog closes; dismiss() does not fire the
                // cancel listener, so OK never reaches onCancelled.
                onOk();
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

        // Both the Cancel button and the back key cancel the dialog, so both reach onCancelled.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onCancelled();
            }
        });
    }
}
