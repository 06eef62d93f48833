/*
 * Checks the settings screen of a signed-in user: a language change that shows only after the app
 * restarts, sign-out, and forgetting the portal address. The @Before method signs alice in and
 * opens settings before every test, so each test starts on SettingsActivity.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.widget.TextView;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.PortalTestBase;
import com.evvania.ikea.kmssdk.KMS;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The settings a signed-in user reaches from the home screen
 */
public class SettingsTest extends PortalTestBase {

    @Before
    public void openSettings() {
        signInToHome("alice");
        tap("icon_settings");
        waitForScreen(SettingsActivity.class);
    }

    @Test
    public void languageChangeTranslatesTheAppAfterRestart() {
        tap("language_container");
        tap("Français");
        // The new language is applied only after the restart, so the test reopens settings before
        // it reads any text.
        tap("Restart now");
        waitForScreen(HomeActivity.class);
        tap("icon_settings");
        waitForScreen(SettingsActivity.class);
        assertEquals("Langue", ((TextView) mApp.find("language_text")).getText().toString());
        tap("eula_container");
        waitForScreen(EulaActivity.class);
        // The legal page is translated as well, its title and its body text alike.
        assertEquals("MENTIONS LÉGALES", ((TextView) mApp.find("eula_title")).getText().toString());
        assertTrue(mApp.screen().contains("Conditions d'utilisation"));
    }

    @Test
    public void logoutEndsTheSession() {
        tap("logout");
        tap("Yes");
        // The toast is waited for, not read at once, and the SDK's sign-in state is checked only
        // after it has appeared.
        waitFor("the toast", () -> "You are now logged out".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(KMS.getInstance(mApp.top()).getUserAccess().isUserLoggedIn());
    }

    @Test
    public void changeSiteAsksForTheAddressAgain() {
        tap("forget_url");
        tap("Yes");
        waitForScreen(EnterUrlActivity.class);
        // Forgetting the site clears the saved instance address and sends the app back to the
        // address form.
        assertNull(KMSApplication.get().getInstanceUrl());
    }
}
