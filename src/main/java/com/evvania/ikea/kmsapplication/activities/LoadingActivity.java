/*
 * Runs the start-up steps in order: choose the portal address, initialise the SDK, load the
 * translated strings, then open HomeActivity. Each step starts from the previous step's callback.
 * The address comes from the saved one, else the branded default unless the start intent asks for
 * manual entry, else EnterUrlActivity. A failed SDK init offers a retry, while a failed
 * translation load still opens home.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.BrandedConfigs;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Controllers.KMSConfigController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSConfig;
import com.evvania.ikea.kmssdk.Models.KMSTranslationStrings;
import com.evvania.ikea.kmssdk.Models.KMSUserAccess;

/**
 * <p>1.Ask for the portal's address when there is none (EnterUrlActivity)
 * 2.Init the SDK: config, user access and sign-in when the portal has no anonymous access
 * 3.Load the translated strings and open HomeActivity with the start intent's extras</p>
 */
public class LoadingActivity extends KMSActivity {

    /**
     * Separates the address screen's result from sign-in results, which go to the user access
     * controller.
     */
    private static final int ENTER_URL_REQUEST_CODE = 1000;

    private KMSApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        findViewById(R.id.background).setBackgroundColor(Utils.getAppColor(this));

        mApp = (KMSApplication) getApplication();
        boolean shouldOpenEnterUrl = getIntent().getBooleanExtra("shouldOpenEnterUrl", false);
        String defaultUrl = BrandedConfigs.getInstance(this).getKmsInstanceDefaultUrl();
        // The default address is saved only when none is stored and entry was not requested.
        if (mApp.getInstanceUrl() == null && !shouldOpenEnterUrl && !TextUtils.isEmpty(defaultUrl)) {
            mApp.setInstanceUrlInSP(defaultUrl);
            mApp.setOriginalUrlInSP(defaultUrl);
        }

        if (mApp.getInstanceUrl() == null) {
            startActivityForResult(new Intent(this, EnterUrlActivity.class), ENTER_URL_REQUEST_CODE);
        } else {
            initSdk();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ENTER_URL_REQUEST_CODE) {
            // the portal's config is loaded once its address is checked
            KMS kms = KMS.getInstance(this);
            // A null config means no portal was confirmed, so the app does not go on and this
            // screen finishes.
            if (kms.getConfig() != null) {
                mApp.setInstanceUrlInSP(kms.getKmsInstanceUrl());
                mApp.setOriginalUrlInSP(kms.getKmsOriginalUrl());
                initSdk();
            } else {
                finish();
            }
        } else {
            KMS.getInstance(this).getUserAccessController().onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initSdk() {
        final KMS kms = KMS.getInstance(this);
        // The SDK is given the saved addresses before it initialises.
        kms.setKmsInstanceUrl(mApp.getInstanceUrl());
        kms.setKmsOriginalUrl(mApp.getOriginalUrl());
        kms.initSdk(this, new KMS.OnInitSdkListener() {
            @Override
            public void onInitSdkCompleted(KMSConfig config, KMSUserAccess userAccess) {
                Utils.setLastUserId(LoadingActivity.this, userAccess);
                // push notifications: the partner's messages are the ones shown, and the device subscribes to them once
                Utils.savePartnerId(LoadingActivity.this, config.getPartnerId());
                // Subscribes only when the portal allows push notifications and the device has not
                // subscribed yet.
                if (config.isAllowPushNotifications() && !Utils.getFirebaseSubscribed(LoadingActivity.this)) {
                    Utils.registerToFirebase(LoadingActivity.this, config.getPartnerId());
                }
                loadTranslations(kms, config);
            }

            @Override
            public void onInitSdkFailed() {
                Utils.generateAlert(LoadingActivity.this, R.string.something_went_wrong, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the alert reruns the whole init.
                        initSdk();
                    }
                });
            }
        });
    }

    private void loadTranslations(final KMS kms, KMSConfig config) {
        // The app's chosen language comes first, and the portal's default language is used when
        // none is set.
        String language = mApp.getAppLanguage() != null ? mApp.getAppLanguage() : config.getDefaultLanguage();
        kms.getConfigController().getStringsTranslation(language, new KMSConfigController.OnGetTranslationListener() {
            @Override
            public void onGetTranslationCompleted(KMSTranslationStrings strings) {
                kms.setTranslatedStrings(strings);
                openHome();
            }

            @Override
            public void onGetTranslationFailed() {
                // Home opens even without translations.
                openHome();
            }
        });
    }

    private void openHome() {
        Intent homeIntent = new Intent(this, HomeActivity.class);
        Intent startIntent = mApp.getStartIntent();
        if (startIntent != null && startIntent.getExtras() != null) {
            homeIntent.putExtras(startIntent.getExtras());
        }
        // The start intent's extras are copied once and then cleared, so a deep link is handled
        // only one time.
        mApp.setStartIntent(null);
        startActivity(homeIntent);
        // Finished so that back from home does not return to the loading screen.
        finish();
    }
}
