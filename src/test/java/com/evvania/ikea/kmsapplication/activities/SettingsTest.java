package com.evvania.ikea.kmsapplication.activities;

import android.widget.Switch;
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
        connect(portalUrl());
        signIn("alice", "alice-pass");
        tapAndWait("icon_settings");
        assertTrue(mApp.top() instanceof SettingsActivity);
    }

    @Test
    public void languageChangeTranslatesTheAppAfterRestart() {
        tapAndWait("language_container");
        tapAndWait("Français");
        tapAndWait("Restart now");
        assertTrue(mApp.top() instanceof HomeActivity);
        tapAndWait("icon_settings");
        assertEquals("Langue", ((TextView) mApp.find("language_text")).getText().toString());
        tapAndWait("eula_container");
        assertEquals("MENTIONS LÉGALES", ((TextView) mApp.find("eula_title")).getText().toString());
        assertTrue(mApp.screen().contains("Conditions d'utilisation"));
    }

    @Test
    public void logoutEndsTheSession() {
        tapAndWait("logout");
        tapAndWait("Yes");
        assertEquals("You are now logged out", ShadowToast.getTextOfLatestToast());
        assertFalse(KMS.getInstance(mApp.top()).getUserAccess().isUserLoggedIn());
    }

    @Test
    public void changeSiteAsksForTheAddressAgain() {
        tapAndWait("forget_url");
        tapAndWait("Yes");
        assertTrue(mApp.top() instanceof EnterUrlActivity);
        assertNull(KMSApplication.get().getInstanceUrl());
    }

    @Test
    public void wifiOnlyChoiceIsKept() {
        tapAndWait("play_only_wifi_switch");
        mApp.back();
        tapAndWait("icon_settings");
        assertTrue(((Switch) mApp.find("play_only_wifi_switch")).isChecked());
        assertTrue(KMSApplication.get().isPlayOnWifiOnly());
    }
}
