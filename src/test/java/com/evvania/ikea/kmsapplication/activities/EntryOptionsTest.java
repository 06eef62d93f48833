/*
 * Tests the options sheet of one entry as Victor, checking each action against the portal's own
 * record of the entry. openTheOptions is the first step of every test: it signs in, opens the
 * playlist and waits until the like option exists and the comments option is enabled. Each test
 * then taps an option and, rather than asserting at once, polls the portal with waitFor until the
 * change shows, because the app's requests finish some time after the tap returns. The download
 * test then walks back to the home screen and plays the saved file from the user's page.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.PortalTestBase;
import com.evvania.ikea.kmsapplication.R;
import com.kaltura.playkit.Player;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The options of an entry in a channel's playlist: like, share, comments and download, as the config and the entry
 * allow them
 */
public class EntryOptionsTest extends PortalTestBase {

    /**
     * The name is used to find the entry's row and page on screen.
     */
    private static final String ENTRY = "Spring product launch";
    /**
     * The portal's id is used in the REST paths and in the name of the downloaded file, ENTRY_ID +
     * ".mp4".
     */
    private static final String ENTRY_ID = "0_vid00002";

    /** Victor opens the options of "Spring product launch" in the playlist "Launch keynotes" of "Product launches" */
    private void openTheOptions() {
        openChannelListAsVictor();
        openChannelPlaylist("Product launches", "Launch keynotes");
        tapInRowOf(ENTRY, R.id.more_icon);
        // the comments option is there once the entry's comments have come
        waitFor("the options", () -> mApp.find("like_container") != null && mApp.find("comments_container") != null
                && mApp.find("comments_container").isEnabled());
    }

    /**
     * Re-reads the entry on each call, so every assertion sees the portal's current state and not
     * a copy fetched earlier.
     */
    private JSONObject entryOnThePortal() throws Exception {
        return portal("/kmsapi/entries/" + ENTRY_ID);
    }

    @Test
    public void theOptionsAreTheOnesTheUserMayUseAndALikeCountsOnThePortal() throws Exception {
        openTheOptions();
        assertNotNull(mApp.find("download_container"));
        assertNotNull(mApp.find("share_container"));
        // alice's entry: victor may not edit it
        assertFalse(mApp.find("edit_container").isEnabled());

        // The count starts at 0; the first tap must raise it to exactly 1 and the second must
        // bring it back to 0, which shows the option toggles.
        assertEquals(0, entryOnThePortal().getInt("likes"));
        tap("like_container");
        // Waiting on isLiked first means the count below is read only after the portal has
        // recorded the like.
        waitFor("the like on the portal", () -> entryOnThePortal().getBoolean("isLiked"));
        assertEquals(1, entryOnThePortal().getInt("likes"));
        tap("like_container");
        waitFor("the like taken back", () -> entryOnThePortal().getInt("likes") == 0);
    }

    @Test
    public void theEntrysLinkIsSharedToTheClipboard() throws Exception {
        openTheOptions();
        tap("share_container");
        // the e-mail chooser, with "copy to clipboard" among its choices
        Intent chooser = shadowOf(mApp.top()).getNextStartedActivity();
        // getNextStartedActivity returns the intent the options screen launched, which must be a
        // chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The recorded chooser is never acted on by itself, so the test takes its first initial
        // intent, the copy choice, and starts it directly.
        Intent copy = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        mApp.top().startActivity(copy);
        // Stepping lets the started activity run so it can write the clip.
        mApp.step();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor("the link in the clipboard", () -> clipboard.getPrimaryClip() != null);
        assertEquals(entryOnThePortal().getString("entryShareLink"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The portal took the comment typed: the box is empty again */
    private boolean sent() {
        return ((TextView) mApp.find("comments_edit_text")).getText().length() == 0;
    }

    @Test
    public void commentsAndRepliesAreAddedAndOnesOwnDeleted() throws Exception {
        openTheOptions();
        tap("comments_container");
        waitForScreen(CommentsActivity.class);
        waitFor("the comments with their replies", () -> mApp.find("On the first of next month, in every region.") != null);

        // an empty comment is not sent
        tap("comments_send_button");
        // The seed has 3 comments, so an unchanged 3 shows the empty send reached nothing on the
        // portal.
        assertEquals(3, entryOnThePortal().getInt("commentsCount"));

        mApp.type("comments_edit_text", "Will it be on the intranet too?");
        tap("comments_send_button");
        waitFor("the new comment", () -> sent() && mApp.find("Will it be on the intranet too?") != null);
        // Tapping reply in the new comment's row makes the next send a reply to that comment.
        tapInRowOf("Will it be on the intranet too?", R.id.comment_reply_button);
        mApp.type("comments_edit_text", "Yes, from day one.");
        tap("comments_send_button");
        waitFor("the reply", () -> sent() && mApp.find("Yes, from day one.") != null);
        // 3 seeded, plus the comment, plus its reply, gives 5.
        assertEquals(5, entryOnThePortal().getInt("commentsCount"));

        // Deleting the parent also removes its reply: 5 - 2 = 3.
        tapInRowOf("Will it be on the intranet too?", R.id.comment_delete_button);
        tap("Yes");
        waitFor("the comment and its reply gone", () -> mApp.find("Will it be on the intranet too?") == null
                && mApp.find("Yes, from day one.") == null);
        assertEquals(3, entryOnThePortal().getInt("commentsCount"));
    }

    @Test
    public void aDownloadedEntryIsListedAndPlaysFromTheDevice() throws Exception {
        openTheOptions();
        tap("download_container");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), ENTRY_ID + ".mp4");
        waitFor("the file on the device", () -> file.exists() && file.length() > 0);
        String url = portal("/kmsapi/downloads/" + ENTRY_ID).getString("downloadUrl");
        // A non-zero length alone could match a partly written file, so the test waits for the
        // portal file's full length before comparing bytes.
        waitFor("the whole file", () -> file.length() == download(url).length);
        assertArrayEquals(download(url), Files.readAllBytes(file.toPath()));

        // Four backs unwind the screens opened on the way to the options; the wait below confirms
        // that home was reached.
        mApp.back();
        mApp.back();
        mApp.back();
        mApp.back();
        waitForScreen(HomeActivity.class);
        tap("user_icon");
        waitForScreen(MyPageActivity.class);
        waitFor("the downloads row", () -> mApp.find(ENTRY) != null);
        tapPictureOf(ENTRY);
        waitForEntryPage(ENTRY);
        Player player = waitForPlayer();
        // A positive duration shows the player loaded the media for the entry from the downloads
        // row.
        assertTrue(player.getDuration() > 0);
    }
}
