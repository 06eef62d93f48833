package com.evvania.ikea.kmsapplication.activities;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.PortalTestBase;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The user's own page: their media, their view history, their channels
 */
public class MyPageTest extends PortalTestBase {

    private void openMyPage(String user) {
        connect(portalUrl());
        signIn(user, user + "-pass");
        waitForScreen(HomeActivity.class);
        tap("user_icon");
        waitForScreen(MyPageActivity.class);
    }

    /** The name that the first item of the row or list shows */
    private String first() {
        return ((TextView) mApp.find("entry_title")).getText().toString();
    }

    @Test
    public void myMediaShowsTheUsersOwnEntriesOnly() {
        openMyPage("victor");
        // his unpublished upload, and none of Alice's published media
        waitFor("the row", () -> mApp.find("My first upload") != null);
        assertNull(mApp.find("Welcome to Evvania"));
        tap("playlist_more#1");
        waitForScreen(MyMediaEntryListActivity.class);
        waitFor("the list", () -> "My first upload".equals(first()));
        assertNull(mApp.find("Welcome to Evvania"));
    }

    @Test
    public void anEntryPlayedComesFirstInTheHistoryWithThePointReached() {
        openMyPage("alice");
        waitFor("the seeded history", () -> mApp.find("Spring product launch") != null);
        tapPictureOf("Welcome to Evvania");
        waitForEntryPage("Welcome to Evvania");
        waitForPlayer();
        tap("icon_screen_size");
        tap("icon_play_pause");
        // the history is written every 5 s while playing, each write before the next
        for (int i = 0; i < 6; i++) {
            play(Duration.ofSeconds(5));
        }
        tap("icon_play_pause");
        mApp.waitIdle(2000);
        mApp.back();
        waitForScreen(MyPageActivity.class);
        waitFor("the history row", () -> mApp.find("playlist_more#2") != null);
        // the row's first item is the played entry, 30 s of 95 played
        waitFor("the point reached", () -> ((ProgressBar) mApp.find("historyProgress")).getProgress() == 31);
        tap("playlist_more#2");
        waitForScreen(MyHistoryEntryListActivity.class);
        waitFor("the played entry first", () -> "Welcome to Evvania".equals(first()));
        assertNotNull(mApp.find("Spring product launch"));
    }

    @Test
    public void myChannelsOpenTheChannelListsByKind() {
        openMyPage("alice");
        tap("channels_im_member_wrapper");
        waitForScreen(ChannelsListActivity.class);
        assertEquals("member", mApp.top().getIntent().getStringExtra("channelListType"));
    }
}
