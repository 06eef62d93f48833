/*
 * Displays the legal terms in a WebView under a top bar tinted with the app color. The terms text
 * comes from the SDK's KMSConfig and is passed through the translating Resources. It is then
 * wrapped in a minimal HTML page before loading.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.TranslatedStringsResources;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSConfig;

public class EulaActivity extends KMSActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_eula);

		//Set App Color
		Utils.setStatusBarColor(this);

		//Change color of the Top Bar (RelativeLayout)
		RelativeLayout topBarLayout = (RelativeLayout) findViewById(R.id.eula_top_bar);
		topBarLayout.setBackgroundColor(Utils.getAppColor(this));

		//Associate back button to the Top Bar Image
		ImageView backButtonImage = (ImageView) findViewById(R.id.eula_back_icon);
		backButtonImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		//Create the Title for the Top Bar
		TextView topBarTitle = (TextView) findViewById(R.id.eula_title);
		// The title is the translated legal string, shown in upper case.
		topBarTitle.setText(getString(R.string.legal).toUpperCase());

		//Create the WebView
		WebView webView = (WebView) findViewById(R.id.eula_webview);
		// JavaScript is enabled, so scripts inside the configured terms HTML can run.
		webView.getSettings().setJavaScriptEnabled(true);
		// A transparent background lets the layout behind the WebView show through.
		webView.setBackgroundColor(Color.TRANSPARENT);

		//Load Html from String
		KMSConfig configs = KMS.getInstance(this).getConfig();
		final String mime = "text/html";
		final String encoding = "utf-8";
		String content;

		if(configs.getTermsOfUse() != null){
			// The cast requires getResources() to return a TranslatedStringsResources; any other
			// Resources object throws a ClassCastException here.
			content = ((TranslatedStringsResources) getResources()).translateString(configs.getTermsOfUse());

		} else {
			// When no terms are configured, the page is loaded with an empty body.
			content = "";
		}


		final String finalHTML = "<html><body>" + content + "</body></html>";

		// With a null base URL, relative links and resources in the terms cannot be resolved
		// against any server.
		webView.loadDataWithBaseURL(null, finalHTML, mime, encoding, null);
	}
}
