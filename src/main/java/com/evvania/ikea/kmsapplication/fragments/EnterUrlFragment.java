/*
 * Shows one tappable text label on a background tinted with the app colour and passes each tap to
 * the host, which onAttach stores as an OnEnterUrlButtonListener. onAttach runs before
 * onCreateView, so the listener is normally set by the time a tap can arrive; the null check in
 * the click handler covers the case where it is not.
 */
package com.evvania.ikea.kmsapplication.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.Utils;

public class EnterUrlFragment extends Fragment {

    protected OnEnterUrlButtonListener mContext = null;

    public interface OnEnterUrlButtonListener {
        void onEnterUrlButtonClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enter_url, container, false);

        view.findViewById(R.id.background).setBackgroundColor(Utils.getAppColor(getContext()));

        TextView button = (TextView) view.findViewById(R.id.enter_url_text);
        button.setText(R.string.enter_url);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext != null)
                    mContext.onEnterUrlButtonClick();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException when the host context does not implement
        // OnEnterUrlButtonListener, so any host activity must implement it.
        mContext = (OnEnterUrlButtonListener) context;
        super.onAttach(context);
    }
}
