/*
 * Copies text shared to it into the clipboard, then closes at once without showing anything.
 */
package com.evvania.ikea.kmsapplication.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ShareToClipboardActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CharSequence text = getIntent().getCharSequenceExtra(Intent.EXTRA_TEXT);
		if (text != null) {
			Utils.copyToClipboard(null, text.toString(), this);
		}
		// Finishes even when no text was shared.
		finish();
	}
}
