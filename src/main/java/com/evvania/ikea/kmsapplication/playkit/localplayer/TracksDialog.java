/*
 * Shows a caller-supplied view in the scrolling container of a fixed dialog layout, under the
 * given title. Tapping OK notifies the listener first and then dismisses the dialog. Cancel only
 * dismisses, so the listener hears nothing.
 */
package com.evvania.ikea.kmsapplication.playkit.localplayer;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;

public class TracksDialog extends AlertDialog {

    private final OnDialogListener mListener;

    private final String mTitle;
    private final View mView;
    private TextView mOkTextView;

    public TracksDialog(Context context, String title,
                        View view, OnDialogListener listener) {
        super(context);
        this.mTitle = title;
        this.mView = view;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracks_dialog_layout);

        mOkTextView = findViewById(R.id.ok_btn);
        TextView titleView = findViewById(R.id.dialog_title);
        titleView.setText(mTitle);

        ScrollView container = findViewById(R.id.view_container);
        // The view is attached only when the dialog is created, and ViewGroup.addView throws if it
        // already has a parent.
        container.addView(mView);

        mOkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, so the dialog is still showing while the
                // callback runs.
                mListener.onDialogOkCallback();
                dismiss();
            }
        });

        TextView cancelTextView = findViewById(R.id.cancel_btn);

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public interface OnDialogListener {
        void onDialogOkCallback();
    }

}
