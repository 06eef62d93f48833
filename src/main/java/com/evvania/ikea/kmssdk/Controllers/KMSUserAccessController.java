/*
 * Drives the KMS sign-in session. login clears cookies and starts LoginActivity for a result. The
 * host Activity forwards that result to onActivityResult, which turns it into a user-data fetch.
 * logout sends a DELETE and then fetches user data again. getUserData is the shared step: a GET on
 * the access path whose JSON becomes a KMSUserAccess. The listener given to login is kept in a
 * field until the activity result arrives, so login must run on the same instance before
 * onActivityResult can report anything.
 */
package com.evvania.ikea.kmssdk.Controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.flurry.android.FlurryAgent;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.LoginActivity;
import com.evvania.ikea.kmssdk.Models.KMSUserAccess;
import com.evvania.ikea.kmssdk.Utils;

import org.json.JSONObject;

/**
 * Controller for user login operations - login.logout, get user data, etc
 */
public class KMSUserAccessController extends KMSBaseController {

    private static final String TAG = "KMSBaseController";

    private static final String PATH_KMSAPI_ACCESS_SESSION = "/kmsapi/access/session";
    private static final String PATH_KMSAPI_ACCESS = "/kmsapi/access";

    /**
     * Set by login and read only in onActivityResult; it carries the caller's listener across the
     * time LoginActivity is on screen.
     */
    private OnUserLoginListener mLoginListener;
    /**
     * Guards onActivityResult so a result with request code 999 is handled only after login has
     * run on this controller and mLoginListener has been assigned.
     */
    private boolean mStartedLoginActivity;

    public KMSUserAccessController(Context context, String kmsInstanceURL, String sharedSecret) {
        super(context, kmsInstanceURL, sharedSecret);
        mStartedLoginActivity = false;
    }

    public interface OnGetUserDataListener {
        void onGetUserDataCompleted(KMSUserAccess access);

        void onGetUserDataFailed();
    }

    public interface OnUserLoginListener {
        void onUserLoginCompleted(KMSUserAccess access);

        void onUserLoginFailed();

        void onUserLoginCanceled();
    }

    /**
     * Get user data from the KMS system
     *
     * @param listener called when the operation is finished
     */
    public void getUserData(final OnGetUserDataListener listener) {
        final String reqUrl = mKmsInstanceURL + PATH_KMSAPI_ACCESS;

        // The response JSON is parsed into a fresh KMSUserAccess. The listener is called before
        // the hashed user id is handed to Flurry, so if the listener throws, the Flurry step does
        // not run.
        executeUrl(reqUrl, Request.Method.GET, false, new OnHttpRequestListener() {
            @Override
            public void onHttpRequestCompleted(JSONObject response) {
                KMSUserAccess userAccess = new KMSUserAccess();
                userAccess.initWithJson(response);

                Log.d("getUserData", "user data = " + userAccess.toString());
                listener.onGetUserDataCompleted(userAccess);
                //save the hashed user id in flurry
                FlurryAgent.setUserId(Utils.sha256(userAccess.getUserId()));
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                listener.onGetUserDataFailed();
            }
        });
    }

    public void login(final Activity activity, final OnUserLoginListener listener) {
        // Clearing cookies first makes LoginActivity start without any earlier session, either in
        // the app or in the web view.
        deleteKmsCookie();

        Intent intent = new Intent(mContext, LoginActivity.class);

        intent.putExtra("url", mKmsInstanceURL + PATH_KMSAPI_ACCESS_SESSION);

        mStartedLoginActivity = true;
        mLoginListener = listener;

        // 999 is the request code that onActivityResult matches on, so the two values must stay
        // equal.
        activity.startActivityForResult(intent, 999);
    }

    public void logout(final OnUserLoginListener listener) {
        final String reqUrl = mKmsInstanceURL + PATH_KMSAPI_ACCESS;

        // On success the cookies are dropped and user data is fetched again, and that fresh access
        // (not the DELETE response) goes to onUserLoginCompleted. On failure the cookies are still
        // dropped locally and onUserLoginFailed is called.
        executeUrl(reqUrl, Request.Method.DELETE, new OnHttpRequestListener() {
            @Override
            public void onHttpRequestCompleted(JSONObject response) {
                Log.d(TAG, "got logout response");
                deleteKmsCookie();
                getUserData(new OnGetUserDataListener() {
                    @Override
                    public void onGetUserDataCompleted(KMSUserAccess access) {
                        listener.onUserLoginCompleted(access);
                    }

                    @Override
                    public void onGetUserDataFailed() {
                        listener.onUserLoginFailed();
                    }
                });
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                deleteKmsCookie();
                listener.onUserLoginFailed();
            }
        });
    }

    /**
     * Delete the KMS user session cookie from both application and web view
     */
    private void deleteKmsCookie() {
        //delete the cookie from our KMS instance
        KMS.setSessionCookie("");

        //delete the cookie from the web view
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, session cookies are removed asynchronously with no callback
            // here; older releases use the synchronous, deprecated call.
            CookieManager.getInstance().removeSessionCookies(null);
        } else {
            CookieManager.getInstance().removeSessionCookie();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mStartedLoginActivity && requestCode == 999) {
            // RESULT_OK only means the login screen finished, so the user record is fetched next,
            // and KMS is told of the login only after the listener has received it.
            // RESULT_CANCELED maps to onUserLoginCanceled, and any other code maps to
            // onUserLoginFailed.
            if (resultCode == Activity.RESULT_OK) {
                getUserData(new OnGetUserDataListener() {
                    @Override
                    public void onGetUserDataCompleted(KMSUserAccess userAccess) {
                        mLoginListener.onUserLoginCompleted(userAccess);

                        KMS kmsInstance = KMS.getInstance(mContext);
                        kmsInstance.onLoginCompleted();
                    }

                    @Override
                    public void onGetUserDataFailed() {
                        Log.d(TAG, "onActivityResult - onGetUserDataFailed");
                        mLoginListener.onUserLoginFailed();
                    }
                });
            } else if (resultCode == Activity.RESULT_CANCELED) {
                mLoginListener.onUserLoginCanceled();
            } else {
                mLoginListener.onUserLoginFailed();
            }
        }
    }
}
