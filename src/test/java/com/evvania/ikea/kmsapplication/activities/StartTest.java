/*
 * Checks the app's start: entering a portal address, signing in, and reaching home, along with the
 * ways this can fail (an unreachable address, a wrong password, a cancelled sign-in, a portal that
 * asks for a newer app). The private restartServerWith overload changes one config key in the seed
 * and restarts the server before the app connects. Sign-in state is read from the SDK through
 * KMS.getInstance(...).getUserAccess().
 */
package com.evvania.ikea.kmsapplication.activities;

import com.evvania.ikea.kmsapplication.AppDriver;
import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.PortalTestBase;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The start: the portal's address, the sign-in, the home screen
 */
public class StartTest extends PortalTestBase {

    /** Restarts the server replacement with the seed's config setting changed */
    private void restartServerWith(String setting, Object value) throws Exception {
        // The change goes under the seed's config object, and it takes effect only once the server
        // restarts with it.
        JSONObject seed = seed();
        seed.getJSONObject("config").put(setting, value);
        restartServerWith(seed);
    }

    @Test
    public void connectsToPortalAndSignsIn() {
        signInToHome("alice");
        assertEquals("alice", KMS.getInstance(mApp.top()).getUserAccess().getUserId());
    }

    @Test
    public void wrongAddressKeepsTheForm() {
        // An address that does not answer keeps the app on the address form with its error text.
        connect("http://127.0.0.1:1");
        waitFor("the error", () -> mApp.find("error_text") != null);
        assertTrue(mApp.top() instanceof EnterUrlActivity);
    }

    @Test
    public void wrongPasswordAsksAgain() {
        connect(portalUrl());
        // A wrong password brings the sign-in dialog back, not the home screen.
        signIn("alice", "wrong");
        waitFor("the sign-in dialog again", () -> mApp.find("username") != null);
        assertTrue(mApp.top() instanceof LoginActivity);
    }

    @Test
    public void canceledSignInOffersToTryAgain() {
        connect(portalUrl());
        waitFor("the sign-in dialog", () -> mApp.find("username") != null);
        tap("Cancel");
        // After a cancel the app rests on LoadingActivity with an error dialog; its OK reopens the
        // sign-in.
        waitFor("the error", () -> mApp.top() instanceof LoadingActivity && mApp.find("OK") != null);
        tap("OK");
        waitForScreen(LoginActivity.class);
    }

    @Test
    public void anonymousPortalOpensWithoutSignInUntilTheUserSignsInOnTheirPage() throws Exception {
        // With anonymous access on, the app goes to home with no sign-in and with no subscriptions
        // button.
        restartServerWith("anonymousEnabled", 1);
        connect(portalUrl());
        waitForScreen(HomeActivity.class);
        assertFalse(KMS.getInstance(mApp.top()).getUserAccess().isUserLoggedIn());
        assertNull(mApp.find("subscriptions_button"));
        tap("user_icon");
        waitForScreen(MyPageActivity.class);
        assertNull(mApp.find("my_media_layout"));
        tap("login_button");
        // Sign-in from My Page; the user's media then fills the page, and after going back home
        // the subscriptions button appears.
        signIn("alice", "alice-pass");
        waitFor("the user's media", () -> mApp.find("Welcome to Evvania") != null);
        mApp.back();
        waitFor("the subscriptions button", () -> mApp.find("subscriptions_button") != null);
        assertTrue(KMS.getInstance(mApp.top()).getUserAccess().isUserLoggedIn());
    }

    @Test
    public void portalRequiringNewerAppAsksToUpdate() throws Exception {
        // With the config's androidMinVersion set to 2, the app shows an update dialog, stays on
        // the address form and keeps no instance address.
        restartServerWith("androidMinVersion", 2);
        connect(portalUrl());
        waitFor("the update dialog", () -> mApp.find("Update required") != null);
        assertTrue(mApp.top() instanceof EnterUrlActivity);
        assertNull(KMSApplication.get().getInstanceUrl());
    }

    @Test
    public void nextStartGoesHomeWithTheSavedPortalAndSession() {
        signInToHome("victor");
        // the home screen is left once it has loaded
        waitFor("the home rows", () -> mApp.find("MOST POPULAR") != null);
        mApp.waitIdle(2000);
        // The home screen is closed; a fresh AppDriver then starts the app again and must reach
        // HomeActivity within 20000 ms with no sign-in, still as victor.
        mApp.top().finish();
        mApp.step();
        AppDriver nextStart = new AppDriver();
        nextStart.launch();
        assertTrue(nextStart.waitUntil(() -> nextStart.top() instanceof HomeActivity, 20000));
        assertEquals("victor", KMS.getInstance(nextStart.top()).getUserAccess().getUserId());
    }
}
