/*
 * Tidies the typed address and shows the error text without a network call when it is not a web
 * URL. Otherwise it sets the address on the shared KMS instance as both instance and original URL,
 * then asks KMS for the portal's config. On success the config is stored and handed to the host
 * activity through onUrlSubmitListener. On failure the same error text appears. The Go button and
 * the keyboard's Go action both lead to submitUrl.
 */
package com.evvania.ikea.kmsapplication.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Controllers.KMSConfigController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSConfig;

/**
 * The form where the user types the portal's address. The address is checked by loading the portal's config.
 */
public class SearchUrlFragment extends Fragment {

    /**
     * Set in onAttach from the host; it stays null until then and is checked before use.
     */
    protected onUrlSubmitListener mContext = null;

    private EditText mUrlEditText;
    private View mErrorText;
    private View mProgressBar;

    public interface onUrlSubmitListener {
        void onValidateUrl(KMSConfig config);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_search_url, container, false);

        view.findViewById(R.id.background).setBackgroundColor(Utils.getAppColor(getContext()));
        mUrlEditText = (EditText) view.findViewById(R.id.instance_url_text);
        mErrorText = view.findViewById(R.id.error_text);
        mProgressBar = view.findViewById(R.id.progress_bar);

        view.findViewById(R.id.go_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The root view is passed on so the keyboard can be closed from it.
                submitUrl(view);
            }
        });
        mUrlEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action submits; returning false for other actions leaves them to
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    submitUrl(view);
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    private void submitUrl(View view) {
        String url = mUrlEditText.getText().toString().trim();
        // Removes every trailing slash, so "portal.example.com//" becomes "portal.example.com".
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }
        if (!Patterns.WEB_URL.matcher(url).matches()) {
            mErrorText.setVisibility(View.VISIBLE);
            return;
        }

        // Keyboard closed, any earlier error hidden, and the spinner shown until one of the
        // callbacks below runs.
        Utils.closeKeyboardFrom(getContext(), view);
        mErrorText.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        final KMS kms = KMS.getInstance(getContext());
        // Both URLs are set on the shared KMS instance before the config request is made through
        // it.
        kms.setKmsInstanceUrl(url);
        kms.setKmsOriginalUrl(url);
        kms.getConfigController().getConfig(new KMSConfigController.OnGetConfigListener() {
            @Override
            public void onGetConfigCompleted(KMSConfig config) {
                // The reply can arrive after the fragment was removed; its views are then left
                // alone and the host is not told.
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                // The config is stored on KMS before the host is notified, so the host can read it
                // from there.
                kms.setConfig(config);
                if (mContext != null) {
                    mContext.onValidateUrl(config);
                }
            }

            @Override
            public void onGetConfigFailed() {
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                // A failed fetch shows the same error text as a malformed address.
                mErrorText.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        // The host must implement onUrlSubmitListener, or this cast throws a ClassCastException.
        mContext = (onUrlSubmitListener) context;
        super.onAttach(context);
    }
}
