/*
 * Shows the app's open source licences in a WebView inside the EULA screen's layout, reused here
 * with the app's color on the top bar, a title in capitals and the back icon acting as the back
 * button.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.Utils;

/**
 * The licences of the open source libraries the app uses (assets/open_source_licenses.html)
 */
public class OpenSourceActivity extends KMSActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula);
        Utils.setStatusBarColor(this);

        findViewById(R.id.eula_top_bar).setBackgroundColor(Utils.getAppColor(this));
        findViewById(R.id.eula_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.eula_title)).setText(getString(R.string.open_source_licenses_title).toUpperCase());

        WebView webView = (WebView) findViewById(R.id.eula_webview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl("file:///android_asset/open_source_licenses.html");
    }
}
