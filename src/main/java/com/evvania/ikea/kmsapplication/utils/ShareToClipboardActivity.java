package com.evvania.ikea.kmsapplication.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ShareToClipboardActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.copyToClipboard(null, getIntent().getCharSequenceExtra(Intent.EXTRA_TEXT).toString(), this);
		finish();
	}
}
