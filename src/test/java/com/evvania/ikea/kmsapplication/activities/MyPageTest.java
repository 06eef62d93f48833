package com.evvania.ikea.kmsapplication.activities;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.PortalTestBase;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.data.DownloadListHolder;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.kaltura.playkit.Player;

import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The user's own page: their media, their view history, their channels
 */
public class MyPageTest extends PortalTestBase {

    private void openMyPage(String user) {
        signInToHome(user);
        tap("user_icon");
        waitForScreen(MyPageActivity.class);
    }

    /** The name that the first item of the row or list shows */
    private String first() {
        // find gives the first view with that id, here the first item.
        return ((TextView) mApp.find("entry_title")).getText().toString();
    }

    @Test
    public void myMediaShowsTheUsersOwnEntriesOnly() {
        openMyPage("victor");
        // his unpublished upload, and none of Alice's published media
        waitFor("the row", () -> mApp.find("My first upload") != null);
        assertNull(mApp.find("Welcome to Evvania"));
        // The rows are numbered from 1: #1 is My media, #2 the history.
        tap("playlist_more#1");
        waitForScreen(MyMediaEntryListActivity.class);
        waitFor("the list", () -> "My first upload".equals(first()));
        assertNull(mApp.find("Welcome to Evvania"));
    }

    @Test
    public void theHistoryListsTheLastWatchedFirstWithThePointReached() {
        openMyPage("alice");
        // the seed's history: "Sustainability report" watched last, to its middle, after "Spring product launch"
        waitFor("the history row", () -> mApp.find("playlist_more#2") != null);
        // The progress is the percent of the entry watched.
        waitFor("the point reached", () -> ((ProgressBar) mApp.find("historyProgress")).getProgress() == 50);
        tap("playlist_more#2");
        waitForScreen(MyHistoryEntryListActivity.class);
        waitFor("the last watched first", () -> "Sustainability report".equals(first()));
        assertNotNull(mApp.find("Spring product launch"));
    }

    /** The view of the downloads row that shows that text, or null */
    private View inDownloads(String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searching the downloads layout only keeps the same name in other rows from matching;
        // Android matches the text as a substring, ignoring case.
        mApp.find("my_downloads_layout").findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Plays the entry of the user's downloads row to its end on its page, and comes back */
    private void playToItsEnd(String entryName) {
        waitFor(entryName, () -> inDownloads(entryName) != null);
        tapInRowOf(inDownloads(entryName), R.id.entry_image);
        waitForEntryPage(entryName);
        Player player = waitForPlayer();
        tap("icon_screen_size");
        tap("icon_play_pause");
        play(Duration.ofMillis(player.getDuration() + 1000));
        // icon_back leaves full screen, then back leaves the page.
        tap("icon_back");
        mApp.back();
        waitForScreen(MyPageActivity.class);
    }

    @Test
    public void aDownloadedEntryPlayedToItsEndStaysWhenKeptAndLeavesTheDeviceWhenNot() {
        openMyPage("alice");
        tap("my_subscription_wrapper");
        waitForScreen(ChannelsListActivity.class);
        openChannelPlaylist("Product launches", "Launch keynotes");
        tapInRowOf("Sustainability report", R.id.more_icon);
        tap("download_container");
        // The download list is empty before, so one item means this download was recorded.
        waitFor("the download", () -> DownloadListHolder.getInstance().getDownloadList(mApp.top()).size() == 1);
        // Four backs lead from the playlist's options to My page.
        for (int i = 0; i < 4; i++) {
            mApp.back();
        }
        waitForScreen(MyPageActivity.class);

        // the settings' "Completed played media" is Keep at first: the entry stays to be played again
        playToItsEnd("Sustainability report");
        // From here the completed entry is no longer kept, so the next play to its end removes it.
        Utils.setKeepCompletedPlayedMedia(mApp.top(), false);
        playToItsEnd("Sustainability report");
        waitFor("the empty downloads row", () -> inDownloads("This playlist is empty") != null);
        // The file is gone from the device, not only from the row.
        assertFalse(new File(mApp.top().getFilesDir(), "0_vid00011.mp4").exists());
    }

    @Test
    public void myChannelsOpenTheChannelListsByKind() {
        openMyPage("victor");
        tap("channels_im_member_wrapper");
        waitForScreen(ChannelsListActivity.class);
        // the channels he is a member of, and none other
        waitFor("his channels", () -> mApp.find("Product launches") != null && mApp.find("Team news") != null);
        assertNull(mApp.find("Engineering talks"));
    }
}
