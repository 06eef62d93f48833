/*
 * Decides which start intent the application should hold, then hands off to the loading screen or
 * simply closes. When the launching intent carries a non-empty referrer extra, Firebase Dynamic
 * Links is asked to resolve a pending link. A resolved link is turned into a HomeActivity intent.
 * No referrer, no link found or a failed lookup all lead to copying the launching intent's extras
 * into a bare intent. Both paths store their result through KMSApplication.setStartIntent and end
 * in doFinish.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.utils.Utils;

/**
 * <p>1.Get Deep Link
 * 1.1 Store a HomeActivity intent with the link information
 * 2.Open LoadingActivity when started as the task root</p>
 */

public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a present, non-empty referrer triggers the asynchronous link lookup. Without one,
        // handling runs synchronously inside onCreate.
        if (getIntent() != null && getIntent().getParcelableExtra(Intent.EXTRA_REFERRER) != null && !TextUtils.isEmpty(getIntent().getParcelableExtra(Intent.EXTRA_REFERRER).toString())) {



            // The listeners are registered against this activity, so they are scoped to its
            // lifecycle. The activity stays open until one of them reaches a handler, and each
            // handler ends in doFinish.
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(getIntent())
                    .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            // Result may be null if no link is found
                            if (pendingDynamicLinkData == null) {
                                handleIndentData();
                            } else {
                                handleFirebaseData(pendingDynamicLinkData);
                            }

                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w("r", "getDynamicLink:onFailure", e);
                            // A failed lookup falls back to the plain-extras path, so the launch
                            // still proceeds.
                            handleIndentData();
                        }
                    });

        } else {
            handleIndentData();
        }
    }

    /**
     * The link is classified by the first path marker it contains, compared in lower case, so only
     * one of the three ids is filled and the rest stay empty strings. "/playlist/dedicated/" must
     * be tested before "/playlist/", because the shorter marker also matches dedicated links. For
     * example, ".../channel/123" yields channelId "123". A null link stores no start intent, but
     * doFinish still runs.
     */
    private void handleFirebaseData(PendingDynamicLinkData pendingDynamicLinkData) {
        Uri deepLink;
        deepLink = pendingDynamicLinkData.getLink();

        if (deepLink != null) {
            String entryId = "";
            String channelId = "";
            String playlistId = "";
            String deepLinkStr = deepLink.toString();
            if (deepLinkStr.toLowerCase().contains("/media/")) {
                entryId = Utils.getEntryIdFromLink(deepLinkStr);
            } else if (deepLinkStr.toLowerCase().contains("/channel/")) {
                // This keeps the text after the last slash, so a link ending in "/" gives an empty
                // id.
                channelId = deepLinkStr.substring(deepLinkStr.lastIndexOf('/') + 1);
            } else if (deepLinkStr.toLowerCase().contains("/playlist/dedicated/")) {
                playlistId = Utils.getPlaylistIdFromUrlString(deepLinkStr);
            } else if (deepLinkStr.toLowerCase().contains("/playlist/")) {
                playlistId = deepLinkStr.substring(deepLinkStr.lastIndexOf('/') + 1);
            }

            Intent startActivityIntent = new Intent(this, HomeActivity.class);
            startActivityIntent.putExtra("isDeepLink", true);
            startActivityIntent.putExtra("deepLinkStr", deepLinkStr);
            startActivityIntent.putExtra("entryId", entryId);
            startActivityIntent.putExtra("channelId", channelId);
            startActivityIntent.putExtra("playlistId", playlistId);
            // The flag is carried over from the launching intent and defaults to false when
            // absent.
            startActivityIntent.putExtra("externalPlayerDeepLink", getIntent().getBooleanExtra("externalPlayerDeepLink", false));
            KMSApplication.get().setStartIntent(startActivityIntent);

        }
        doFinish();
    }



    /**
     * The stored intent names no component and holds only the launching extras plus deepLinkStr.
     * When the launching intent has no extras, nothing is stored.
     */
    private void handleIndentData() {
        Intent startIntent = new Intent();
        if (getIntent() != null && getIntent().getExtras() != null) {
            startIntent.putExtras(getIntent().getExtras());
            startIntent.putExtra("deepLinkStr", getIntent().getStringExtra("deepLinkStr"));
            KMSApplication.get().setStartIntent(startIntent);
        }
        doFinish();
    }

    /**
     * At the task root, the launching extras are forwarded to LoadingActivity, started in a new
     * task, before this activity finishes. Otherwise finishing just returns to the activity
     * beneath it.
     */
    private void doFinish() {
        if (isTaskRoot()) {
            //If StartActivity is the first activity of the task(From outside your app)
            Intent loadingIntent = new Intent(getApplicationContext(), LoadingActivity.class);
            loadingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (getIntent() != null && getIntent().getExtras() != null) {
                loadingIntent.putExtras(getIntent().getExtras());
            }
            startActivity(loadingIntent);
            finish();
        } else {
            //if StartActivity isn't the first activity of the task(From inside your app)
            finish();
        }
    }
}
