package com.evvania.ikea.kmsapplication.activities;

import android.view.View;

import com.evvania.ikea.kmsapplication.AppDriver;
import com.evvania.ikea.kmsapplication.fragments.SearchUrlFragment;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.CookieHandler;

import stubs.server.KmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start as a new user goes through it: the portal's address, the sign-in, the home screen
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private KmsServer mServer;
    private AppDriver mApp;

    @Before
    public void setUp() throws Exception {
        mServer = KmsServer.start(0, null);
        KMS.getInstance(RuntimeEnvironment.getApplication()).deInit();
        KMS.setSessionCookie("");
        CookieHandler.setDefault(null);
        mApp = new AppDriver();
        mApp.launch();
        mApp.waitIdle(5000);
        assertTrue(mApp.top() instanceof EnterUrlActivity);
        assertTrue(mApp.tap("enter_url_text"));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private void connect(String url) {
        mApp.type("instance_url_text", url);
        mApp.tap("go_button");
        mApp.waitIdle(10000);
    }

    private void signIn(String user, String password) {
        assertTrue(mApp.type("username", user));
        mApp.type("password", password);
        mApp.tap("OK");
        mApp.waitIdle(10000);
    }

    @Test
    public void connectsToPortalAndSignsIn() {
        connect("http://127.0.0.1:" + mServer.port());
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
        connect("http://127.0.0.1:" + mServer.port());
        signIn("alice", "wrong");
        assertTrue(mApp.top() instanceof LoginActivity);
        assertTrue(mApp.find("username") != null);
    }
}
