package com.evvania.ikea.kmsapplication.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.evvania.ikea.kmsapplication.utils.Utils;

/**
 * A service that extends FirebaseInstanceIdService to handle token refreshes.
 */
public class KMSFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "KMSFirebaseService";

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Logs only whether a token was received, never the token itself; clearing the subscribed
        // flag below makes the subscription happen again.
        Log.d(TAG, "Refreshed token received: " + (refreshedToken != null));

        // We just change flag to notify firebase subscribtion should occur.
        Utils.setFirebaseSubscribed(this, false);
    }
}
