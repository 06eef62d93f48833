package com.evvania.ikea.kmsapplication.activities;

import android.view.View;

import com.evvania.ikea.kmsapplication.AppDriver;
import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.PortalTestBase;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.server.KmsServer;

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
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        seed.getJSONObject("config").put(setting, value);
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        mServer.stop();
        mServer = KmsServer.start(0, file.getPath());
    }

    @Test
    public void connectsToPortalAndSignsIn() {
        connect(portalUrl());
        assertTrue(mApp.top() instanceof LoginActivity);
        signIn("alice", "alice-pass");
        assertTrue(mApp.top() instanceof HomeActivity);
        assertEquals("alice", KMS.getInstance(mApp.top()).getUserAccess().getUserId());
    }

    @Test
    public void wrongAddressKeepsTheForm() {
        connect("http://127.0.0.1:1");
        assertTrue(mApp.top() instanceof EnterUrlActivity);
        assertEquals(View.VISIBLE, mApp.find("error_text").getVisibility());
    }

    @Test
    public void wrongPasswordAsksAgain() {
        connect(portalUrl());
        signIn("alice", "wrong");
        assertTrue(mApp.top() instanceof LoginActivity);
        assertTrue(mApp.find("username") != null);
    }

    @Test
    public void canceledSignInOffersToTryAgain() {
        connect(portalUrl());
        tapAndWait("Cancel");
        assertTrue(mApp.top() instanceof LoadingActivity);
        tapAndWait("OK");
        assertTrue(mApp.top() instanceof LoginActivity);
    }

    @Test
    public void anonymousPortalOpensWithoutSignInUntilTheUserIconIsTapped() throws Exception {
        restartServerWith("anonymousEnabled", 1);
        connect(portalUrl());
        assertTrue(mApp.top() instanceof HomeActivity);
        assertFalse(KMS.getInstance(mApp.top()).getUserAccess().isUserLoggedIn());
        assertNull(mApp.find("subscriptions_button"));
        tapAndWait("user_icon");
        signIn("alice", "alice-pass");
        assertTrue(mApp.top() instanceof HomeActivity);
        assertTrue(KMS.getInstance(mApp.top()).getUserAccess().isUserLoggedIn());
        assertTrue(mApp.find("subscriptions_button") != null);
    }

    @Test
    public void portalRequiringNewerAppAsksToUpdate() throws Exception {
        restartServerWith("androidMinVersion", 2);
        connect(portalUrl());
        assertTrue(mApp.top() instanceof EnterUrlActivity);
        assertTrue(mApp.find("Update required") != null);
        assertNull(KMSApplication.get().getInstanceUrl());
    }

    @Test
    public void nextStartGoesHomeWithTheSavedPortalAndSession() {
        connect(portalUrl());
        signIn("victor", "victor-pass");
        mApp.top().finish();
        mApp.waitIdle(2000);
        AppDriver nextStart = new AppDriver();
        nextStart.launch();
        nextStart.waitIdle(10000);
        assertTrue(nextStart.top() instanceof HomeActivity);
        assertEquals("victor", KMS.getInstance(nextStart.top()).getUserAccess().getUserId());
    }
}
