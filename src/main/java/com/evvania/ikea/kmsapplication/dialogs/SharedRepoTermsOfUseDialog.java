/*
 * Shows the page at the given terms-of-use link in a WebView inside a title-less dialog, with the
 * top bar, agree button and outline tinted in the app theme color. The back icon reports
 * cancellation and the agree text reports agreement to the listener, and each then dismisses the
 * dialog. An inner WebViewClient shows the progress bar while a page loads and hides it when
 * loading finishes.
 */
package com.evvania.ikea.kmsapplication.dialogs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.Utils;

public class SharedRepoTermsOfUseDialog extends AppCompatDialog
{
    private final Activity mActivity;
    private final String mTouLink;
    private ProgressBar mProgressBar;
    private TextView mTerms;
    /**
     * Gets exactly one callback per tap of back or agree, before the dialog dismisses.
     */
    SharedRepoTermsOfUseDialogListener mListener;

    public interface SharedRepoTermsOfUseDialogListener
    {
        void onDialogCanceled();

        void onDialogAgreed();
    }

    public SharedRepoTermsOfUseDialog(Activity activity, String touLink, SharedRepoTermsOfUseDialogListener listener)
    {
        super(activity);
        mActivity = activity;
        mListener = listener;
        mTouLink = touLink;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shared_repo_tou_dialog_layout);

        int themeColor = Utils.getAppColor(mActivity);

        View top_bar = findViewById(R.id.top_bar);
        top_bar.setBackgroundColor(themeColor);
        // The back icon counts as declining the terms.
        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mListener.onDialogCanceled();
                dismiss();
            }
        });

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        WebView webView = (WebView) findViewById(R.id.tou_webview);
        // JavaScript is enabled so scripted content in the terms page can run.
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a client keeps link navigation inside this WebView and drives the progress bar.
        webView.setWebViewClient(new TOUWebViewClient());
        webView.loadUrl(mTouLink);

        TextView agree_text = (TextView) findViewById(R.id.agree_text);
        agree_text.setText(getContext().getString(R.string.agree_terms));
        agree_text.setTextColor(themeColor);

        // Draws a white pill with a 2dp theme-color outline and a 24dp corner radius. At density
        // 3.0 these become 6 px and 72 px.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.WHITE);
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, mActivity.getResources().getDisplayMetrics());
        shape.setStroke(px, themeColor);
        int rounding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, mActivity.getResources().getDisplayMetrics());
        shape.setCornerRadius(rounding);
        // View.setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            agree_text.setBackgroundDrawable(shape);
        }
        else {
            agree_text.setBackground(shape);
        }

        agree_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mListener.onDialogAgreed();
                dismiss();
            }
        });

        mTerms = (TextView) findViewById(R.id.terms_of_use);
        mTerms.setText(getContext().getString(R.string.terms_of_use));
    }

    /**
     * Inner class, so its callbacks can reach mProgressBar, which onCreate assigns before the
     * first load starts.
     */
    private class TOUWebViewClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown at each page start, including navigations within the page, and hidden again in
            // onPageFinished.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {

            mProgressBar.setVisibility(View.GONE);
        }
    }
}
