/*
 * Runs the two-step setup for the server address. EnterUrlFragment is shown first, and when it
 * reports its button click, SearchUrlFragment replaces it on the back stack. Once the address is
 * validated, the minimum Android version in the returned KMSConfig is compared with the installed
 * versionCode. The app then either forces an update or closes this screen. Pressing back on the
 * first fragment closes the whole task.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.fragments.EnterUrlFragment;
import com.evvania.ikea.kmsapplication.fragments.SearchUrlFragment;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Models.KMSConfig;

public class EnterUrlActivity extends FragmentActivity implements EnterUrlFragment.OnEnterUrlButtonListener, SearchUrlFragment.onUrlSubmitListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_enter_url);

		Utils.setStatusBarColor(this);

		//Add the Enter Url Fragment
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(android.R.id.content, new EnterUrlFragment());
			transaction.commit();
		}

	}

	@Override
	public void onEnterUrlButtonClick() {

		//Change To Search Url Fragment
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(android.R.id.content, new SearchUrlFragment());
		// The back-stack entry lets the back key return to EnterUrlFragment instead of leaving the
		// activity.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onValidateUrl(KMSConfig config) {

		// If the package lookup fails, the version stays 0, so any positive minimum forces the
		// update dialog.
		int versionCode = 0;

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// For example, a minimum of 5 with an installed versionCode of 3 shows the dialog, while
		// an installed 5 or higher finishes this screen.
		if(versionCode < config.getAndroidMinVersion()){
			//Force update
			Utils.showForceUpdateDialog(this);
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {

		Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);

		// The keyboard is closed before either branch, so it does not stay open over the next
		// screen.
		Utils.closeKeyboardFrom(this, fragment.getView().getRootView());

		if (fragment instanceof EnterUrlFragment) {
			//Close app
			finishAffinity();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		//Close keyboard
		Utils.closeKeyboard(this);
	}
}
