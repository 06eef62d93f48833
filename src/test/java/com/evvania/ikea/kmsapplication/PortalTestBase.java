package com.evvania.ikea.kmsapplication;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.activities.EnterUrlActivity;
import com.evvania.ikea.kmsapplication.activities.ChannelPageActivity;
import com.evvania.ikea.kmsapplication.activities.ChannelPlaylistActivity;
import com.evvania.ikea.kmsapplication.activities.ChannelsListActivity;
import com.evvania.ikea.kmsapplication.activities.EntryPageActivity;
import com.evvania.ikea.kmsapplication.activities.HomeActivity;
import com.evvania.ikea.kmsapplication.activities.MyPageActivity;
import com.evvania.ikea.kmsapplication.activities.SearchActivity;
import com.evvania.ikea.kmsapplication.services.ChannelsDataFetcher;
import com.evvania.ikea.kmsapplication.services.EntryDataFetcher;
import com.evvania.ikea.kmsapplication.services.GalleriesDataFetcher;
import com.evvania.ikea.kmsapplication.services.MyHistoryDataFetcher;
import com.evvania.ikea.kmsapplication.services.MyMediaDataFetcher;
import com.evvania.ikea.kmsapplication.services.PublishDataFetcher;
import com.evvania.ikea.kmsapplication.services.RootGalleriesDataFetcher;
import com.evvania.ikea.kmsapplication.utils.ApiHelper;
import com.evvania.ikea.kmsapplication.views.KMSMediaView;
import com.evvania.ikea.kmssdk.KMS;
import com.kaltura.playkit.Player;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.KmsServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server replacement and the app for each test, the app as a new user finds it: at the portal's address
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestBase {

    protected KmsServer mServer;
    protected AppDriver mApp;

    @Before
    public void startAppAndServer() throws Exception {
        // The test's address comes from mServer.port(), not from the 0 passed here.
        mServer = KmsServer.start(0, null);
        // the SDK's singleton and cookies outlive an app under Robolectric, not under a device's new process
        KMS.getInstance(RuntimeEnvironment.getApplication()).deInit();
        KMS.setSessionCookie("");
        // With these cleared, the next use builds them again against this test's server.
        ReflectionHelpers.setStaticField(KMSMediaView.class, "_instance", null);
        ReflectionHelpers.setStaticField(ApiHelper.class, "client", null);
        // the app's data fetchers keep their answers (and the services they wait for) in singletons too
        ReflectionHelpers.setStaticField(MyMediaDataFetcher.class, "_instance", new MyMediaDataFetcher());
        ReflectionHelpers.setStaticField(MyHistoryDataFetcher.class, "_instance", new MyHistoryDataFetcher());
        ReflectionHelpers.setStaticField(ChannelsDataFetcher.class, "_instance", new ChannelsDataFetcher());
        ReflectionHelpers.setStaticField(RootGalleriesDataFetcher.class, "_instance", new RootGalleriesDataFetcher());
        ReflectionHelpers.setStaticField(GalleriesDataFetcher.class, "_instance", new GalleriesDataFetcher());
        ReflectionHelpers.setStaticField(PublishDataFetcher.class, "_instance", new PublishDataFetcher());
        ReflectionHelpers.setStaticField(EntryDataFetcher.class, "_instance", new EntryDataFetcher());
        // Connections made by the test keep no cookies between tests. download sends the session
        // cookie itself.
        CookieHandler.setDefault(null);
        mApp = new AppDriver();
        mApp.launch();
        // The app must be on the address screen with its view present before the tap, because tap
        // fails the test when the view is missing.
        waitForScreen(EnterUrlActivity.class);
        waitFor("the address choice", () -> mApp.find("enter_url_text") != null);
        tap("enter_url_text");
    }

    @After
    public void stopServer() {
        // restartServerWith replaces mServer, so this always stops the server that is running
        // last.
        mServer.stop();
    }

    protected String portalUrl() {
        return "http://127.0.0.1:" + mServer.port();
    }

    protected void connect(String url) {
        mApp.type("instance_url_text", url);
        tap("go_button");
    }

    /** Answers the sign-in dialog of the portal's sign-in page */
    protected void signIn(String user, String password) {
        waitFor("the sign-in dialog", () -> mApp.find("username") != null);
        mApp.type("username", user);
        mApp.type("password", password);
        tap("OK");
    }

    protected void tap(String name) {
        // Fails the test with the view's name when no view matches.
        assertTrue(name, mApp.tap(name));
    }

    protected void waitFor(String what, Callable<Boolean> condition) {
        assertTrue(what, mApp.waitUntil(condition, 20000));
    }

    protected void waitForScreen(Class<? extends Activity> screen) {
        waitFor(screen.getSimpleName(), () -> screen.isInstance(mApp.top()));
    }

    /** Taps the picture of the row item that shows that entry's name (the picture opens the entry) */
    protected void tapPictureOf(String entryName) {
        tapInRowOf(entryName, R.id.entry_image);
    }

    /** Taps that view (by id) of the row item that shows that entry's name */
    protected void tapInRowOf(String entryName, int viewId) {
        waitFor(entryName, () -> mApp.find(entryName) != null);
        tapInRowOf(mApp.find(entryName), viewId);
    }

    /** Taps that view (by id) of the row item of that view */
    protected void tapInRowOf(View shown, int viewId) {
        // Starts from the parent and climbs until an ancestor contains a view with that id. This
        // finds the row the shown text belongs to. mApp.step() then lets the click be handled.
        View item = (View) shown.getParent();
        while (item.findViewById(viewId) == null) {
            item = (View) item.getParent();
        }
        item.findViewById(viewId).performClick();
        mApp.step();
    }

    /** Lets that much playing time pass */
    protected void play(Duration duration) {
        // Playing time passes only as the main looper's clock is moved on.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        mApp.waitIdle(2000);
    }

    /** Taps the list item that shows that text */
    protected void tapItem(String text) {
        View item = mApp.find(text);
        // Climbs to the RecyclerView's direct child, which is the item view whose click the list
        // handles.
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        mApp.step();
    }

    /** Connects to the portal, signs the user in (the seed's password: the name and "-pass") and waits for home */
    protected void signInToHome(String user) {
        connect(portalUrl());
        // For example, "alice" signs in with "alice-pass".
        signIn(user, user + "-pass");
        waitForScreen(HomeActivity.class);
        // the first home playlists have come (and with them the fetches of the user's data have started)
        waitFor("the home screen", () -> mApp.top().findViewById(R.id.progress_bar_container).getVisibility() != View.VISIBLE);
    }

    /** Signs alice in and turns the home screen to its second tab, the search tab */
    protected void openSearchTab() {
        signInToHome("alice");
        ((ViewPager) mApp.find("viewpager")).setCurrentItem(1);
        mApp.step();
    }

    /** Opens the search tab's search screen */
    protected void openSearch() {
        openSearchTab();
        waitFor("the search box", () -> mApp.find("search_button") != null);
        tap("search_button");
        waitForScreen(SearchActivity.class);
    }

    /** Searches for the keyword and opens the page of the entry found; gives its player */
    protected Player openFromSearch(String keyword, String entryName) {
        openSearch();
        search(keyword);
        tapPictureOf(entryName);
        waitForEntryPage(entryName);
        return waitForPlayer();
    }

    /** The seed of the server replacement */
    protected static JSONObject seed() throws Exception {
        // The path is relative to the working directory the tests run in.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
    }

    /** Restarts the server replacement on a seed file of its own; returns the file */
    protected File restartServerWith(JSONObject seed) throws Exception {
        // The file is removed when the JVM exits.
        File seedFile = File.createTempFile("seed", ".json");
        seedFile.deleteOnExit();
        Files.write(seedFile.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The old server is stopped before the new one starts. The port may change, and portalUrl
        // follows mServer.
        mServer.stop();
        mServer = KmsServer.start(0, seedFile.getPath());
        return seedFile;
    }

    /** Types the keyword in the screen's search box (search_edit_text) and presses the keyboard's search key */
    protected void search(String keyword) {
        mApp.type("search_edit_text", keyword);
        mApp.pressSearchKey("search_edit_text");
    }

    /** Victor subscribes to no channel: his home screen offers to find some */
    protected void openChannelListAsVictor() {
        signInToHome("victor");
        waitFor("the offer to find channels", () -> mApp.find("tap_to_find_layout") != null);
        tap("tap_to_find_layout");
        waitForScreen(ChannelsListActivity.class);
        waitFor("the channels", () -> mApp.find("Sales corner") != null);
    }

    protected void openChannel(String name) {
        waitFor(name, () -> mApp.find(name) != null);
        tapItem(name);
        waitForScreen(ChannelPageActivity.class);
        // Matching the name, not only the screen type, tells this channel's page from another one.
        waitFor("the channel's page", () -> name.equals(((TextView) mApp.top().findViewById(R.id.channel_name)).getText().toString()));
        // the channel as the portal has it now, after the one handed over
        waitFor("the channel loaded", () -> mApp.top().findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }

    /** What the server answers to a GET of that URL, asked with the app's portal session */
    protected static byte[] download(String url) throws Exception {
        URLConnection connection = new URL(url).openConnection();
        // Sends the app's session so the server answers as the signed-in user.
        connection.setRequestProperty("Cookie", KMS.getSessionCookie());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until the stream reports its end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** From the home screen: the user's page, then the channels the user subscribes to */
    protected void openMySubscribedChannels() {
        tap("user_icon");
        waitForScreen(MyPageActivity.class);
        tap("my_subscription_wrapper");
        waitForScreen(ChannelsListActivity.class);
    }

    /** From a channel list: the channel's page, then that playlist of the channel */
    protected void openChannelPlaylist(String channel, String playlist) {
        openChannel(channel);
        waitFor("its playlists", () -> mApp.find(playlist) != null);
        tapInRowOf(playlist, R.id.playlist_more_icon);
        waitForScreen(ChannelPlaylistActivity.class);
    }

    /** What the portal answers to a GET of that path, asked with the app's session */
    protected JSONObject portal(String path) throws Exception {
        return new JSONObject(new String(download(portalUrl() + path), StandardCharsets.UTF_8));
    }

    /** Taps the entry list row (entry_layout) that shows that entry's name */
    protected void tapRowOf(String entryName) {
        View item = (View) mApp.find(entryName).getParent();
        // Climbs to the entry_layout row, whose click opens the entry.
        while (item.getId() != R.id.entry_layout) {
            item = (View) item.getParent();
        }
        item.performClick();
        mApp.step();
    }

    protected void waitForEntryPage(String entryName) {
        waitForScreen(EntryPageActivity.class);
        // Matching the shown name tells this entry's page from another EntryPageActivity.
        waitFor("the page of " + entryName, () -> entryName.equals(((TextView) mApp.top().findViewById(R.id.entry_name)).getText().toString()));
    }

    /** Waits until the entry page's player has its media and controls; returns the player */
    protected Player waitForPlayer() {
        // A duration above 0 means the media has loaded. The screen-size icon means the controls
        // are shown.
        waitFor("the player's media", () -> KMSMediaView.get(mApp.top()).getPlayer().getDuration() > 0
                && mApp.find("icon_screen_size") != null);
        return KMSMediaView.get(mApp.top()).getPlayer();
    }
}
