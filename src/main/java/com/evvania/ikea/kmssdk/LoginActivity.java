/*
 * Shows the KMS login page passed in the "url" extra inside a WebView and, once login succeeds,
 * stores the session key name and cookie through the KMS static helpers. Before loading, it clears
 * saved form and HTTP-auth data, tags the user agent, and overwrites the previous session cookie
 * for the instance URL. After each page under the instance URL finishes, it reads the body HTML;
 * when that contains the ">kms marker it parses the key name, saves the cookie and finishes with
 * RESULT_OK. HTTP authentication challenges are answered through a username/password dialog, and
 * cancelling it closes the activity.
 */
package com.evvania.ikea.kmssdk;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.net.CookieHandler;

import org.apache.commons.lang3.StringEscapeUtils;

public class LoginActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "url";

    private String mUrl;
    private WebView mWebview;
    private ProgressBar mProgressBar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mUrl = getIntent().getStringExtra(EXTRA_URL);

        setStatusBar();
        mWebview = (WebView) findViewById(R.id.login_web_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);

        WebViewDatabase.getInstance(this).clearFormData();
        WebViewDatabase.getInstance(this).clearHttpAuthUsernamePassword();
        String userAgent = mWebview.getSettings().getUserAgentString();
        // Appends a fixed marker to the default user agent so the server can tell requests come
        // from this app.
        String uniqueUserAgent = userAgent + ";KMSNativeAndroidApp";
        mWebview.getSettings().setUserAgentString(uniqueUserAgent);
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        KMS.getInstance(LoginActivity.this);
        // If a session key name was saved earlier, that cookie's value is replaced; otherwise the
        // kms_ctamuls cookie is replaced only if present. Either way the earlier session value is
        // no longer sent.
        String sessionKeyName = KMS.getSessionKeyName(LoginActivity.this);
        String cookies = CookieManager.getInstance().getCookie(KMS.getInstance(LoginActivity.this).getKmsInstanceUrl());
        if (!TextUtils.isEmpty(sessionKeyName)){
            CookieManager.getInstance().setCookie(KMS.getInstance(LoginActivity.this).getKmsInstanceUrl(),sessionKeyName + "=android_session_invalidated");
        }else if (!TextUtils.isEmpty(cookies) && cookies.contains("kms_ctamuls")){
            CookieManager.getInstance().setCookie(KMS.getInstance(LoginActivity.this).getKmsInstanceUrl(),"kms_ctamuls=android_session_invalidated");
        }

        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, final String url) {
                // Pages outside the instance URL, such as external login providers, are not
                // inspected.
                if (url.startsWith(KMS.getInstance(LoginActivity.this).getKmsInstanceUrl())){
                    mWebview.evaluateJavascript("document.body.innerHTML", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            // The ">kms marker appears only when a session key name is shown in
                            // the page; without it the activity stays open on the current page.
                            if (s.contains("\">kms")){
                                getSessionCookie(s,url);
                                setResult(RESULT_OK);

                                // Replaces the JVM-wide default cookie handler with a new, empty
                                // java.net.CookieManager before closing.
                                CookieHandler.setDefault(new java.net.CookieManager());
                                finish();
                            }
                        }
                    });
                }

            }

            @Override
            public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, String host, String realm) {
                AlertDialog.Builder builder;

                builder = new AlertDialog.Builder(LoginActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                builder.setTitle(getString(R.string.autentication_required));
                builder.setCancelable(false);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setView(inflater.inflate(R.layout.authentication_dialog, null));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog alertDialog = (AlertDialog) dialog;
                        EditText username = (EditText) alertDialog.findViewById(R.id.username);
                        EditText password = (EditText) alertDialog.findViewById(R.id.password);
                        // Passes the typed credentials to the pending HTTP auth request.
                        handler.proceed(username.getText().toString(),  password.getText().toString());
                        dialog.dismiss();
                    };
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Cancelling stops loading and closes the activity without setting a
                        // result.
                        dialog.dismiss();
                        view.stopLoading();
                        finish();
                    };
                });
                builder.create();
                builder.show();
            }
        });

        mWebview.loadUrl(mUrl);
    }


    /**
     * The value from evaluateJavascript is a JSON string with escaped quotes, so it is unescaped
     * first; start skips the quote and bracket, and the key runs to the next "<". E.g. "<b
     * id=\"s\">kms_abc</b>" yields "kms_abc".
     */
    private void getSessionCookie(String html,String url){
        html = StringEscapeUtils.unescapeJava(html);
        String sessionKey = "";
        int start = html.indexOf("\">kms") + 2;
        int slice = html.substring(start).indexOf("<");
        if (slice >=0){
            sessionKey = html.substring(start,slice+start);

            if (!TextUtils.isEmpty(sessionKey)){
                KMS.setSessionKeyName(sessionKey,LoginActivity.this);
            }

            // The cookie is saved only when a key was found, and is read from the WebView for the
            // finished page's URL.
            String cookie = CookieManager.getInstance().getCookie(url);
            if (!TextUtils.isEmpty(cookie)){
                KMS.setSessionCookie(cookie);
            }
        }
    }

    private void setStatusBar() {
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21){
            getWindow().setStatusBarColor(getResources().getColor(R.color.primaryColorDark));
        }
    }

}
