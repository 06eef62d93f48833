/*
 * Exercises the entry page and its shared player under Robolectric: tests sign in as Alice, open
 * an entry from home, fetch the player once it is ready, and advance playback with play(Duration)
 * so time-based behaviour runs without real waiting. Player state is asserted in milliseconds with
 * small tolerances. The page's widgets are found by id or shown text and driven through their
 * listeners or shadows. Settings toggled on the settings screen, such as continuous play and
 * Wi-Fi-only playback, are checked through what the next opened entry shows.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.PortalTestBase;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.views.KMSMediaView;
import com.kaltura.playkit.Player;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The entry page: an entry tapped on the home screen plays in the shared player, with its details and the
 * playlist's next entries; the view history is written while it plays and the next play resumes from it
 */
public class EntryPageTest extends PortalTestBase {

    private void openFromHome(String entryName) {
        signInToHome("alice");
        tapPictureOf(entryName);
        waitForEntryPage(entryName);
    }

    /**
     * Calls the listener's start and stop around setProgress as a drag would, so the page reacts
     * as to a user seek. The progress is a percent of the duration, and step lets the main looper
     * run the seek.
     */
    private void seekWithTheSeekBar(int percent) {
        SeekBar seekBar = (SeekBar) mApp.find("seek_bar");
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(percent);
        listener.onStopTrackingTouch(seekBar);
        mApp.step();
    }

    /** The drawable the play/pause button shows */
    private int playPauseIcon() {
        // Robolectric's shadow records the resource id the drawable was created from, so it can be
        // compared with R.drawable constants.
        return shadowOf(((ImageView) mApp.find("icon_play_pause")).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void anEntryTappedOnHomePlaysOnItsPageWithTheControls() {
        openFromHome("Welcome to Evvania");
        assertEquals("Welcome to Evvania", ((TextView) mApp.find("entry_name")).getText().toString());
        assertTrue(mApp.find("A short tour of the company and its people.") != null);
        Player player = waitForPlayer();
        // 95000 ms, so the 50% seek below lands at 47500 ms.
        assertEquals(95000, player.getDuration());

        tap("icon_screen_size");
        tap("icon_play_pause");
        assertTrue(player.isPlaying());
        play(Duration.ofSeconds(3));
        // the button shows what a tap does
        assertEquals(R.drawable.player_pause_icon, playPauseIcon());
        tap("icon_play_pause");
        assertFalse(player.isPlaying());
        // Three seconds of play give about 3000 ms; half a second of tolerance covers the playback
        // steps.
        assertEquals(3000, player.getCurrentPosition(), 500);
        assertEquals(R.drawable.player_play_icon, playPauseIcon());

        seekWithTheSeekBar(50);
        assertEquals(47500, player.getCurrentPosition(), 500);
    }

    /** The names the page's queue of next entries shows */
    private String queued(int index) {
        // Views found with a #n suffix count from 1, while index counts from 0: queued(0) reads
        // entry_title#1.
        return ((TextView) mApp.find("entry_title#" + (index + 1))).getText().toString();
    }

    @Test
    public void theNextEntryPlaysWhenTappedInTheQueueAndAtTheEndOfTheEntry() {
        openFromHome("Welcome to Evvania");
        waitForPlayer();
        // Both names are read before leaving, since the next entry's page shows its own queue;
        // afterNext is what continuous play should open later.
        String next = queued(0);
        String afterNext = queued(1);
        tap("entry_layout");
        waitForEntryPage(next);
        waitForPlayer();

        // the portal's config asks for continuous play
        tap("icon_screen_size");
        tap("icon_play_pause");
        // Plays one second past the new entry's end: its duration in ms becomes whole seconds plus
        // one, e.g. 95000 ms gives 96 s.
        play(Duration.ofSeconds(KMSMediaView.get(mApp.top()).getPlayer().getDuration() / 1000 + 1));
        waitForEntryPage(afterNext);
        waitFor("the next entry playing on", () -> KMSMediaView.get(mApp.top()).getPlayer().isPlaying());
    }

    @Test
    public void aSecondPageHidesItsDetailsInFullScreenAndMovesOnAtItsEnd() {
        openFromHome("Welcome to Evvania");
        waitForPlayer();
        mApp.back();
        waitForScreen(HomeActivity.class);
        tapPictureOf("Spring product launch");
        waitForEntryPage("Spring product launch");
        Player player = waitForPlayer();
        String next = queued(0);
        tap("icon_screen_size");
        // In full screen the details sheet is not shown.
        assertNull(mApp.find("entry_details_sheet"));
        tap("icon_play_pause");
        // The duration plus 1000 ms runs the entry past its end.
        play(Duration.ofMillis(player.getDuration() + 1000));
        waitForEntryPage(next);
    }

    @Test
    public void withContinuousPlayOffInTheSettingsThePlayerStopsAtTheEnd() {
        signInToHome("alice");
        tap("icon_settings");
        waitForScreen(SettingsActivity.class);
        // Toggles continuous play off for this run.
        tap("continuous_play_switch");
        mApp.back();
        tapPictureOf("Welcome to Evvania");
        waitForEntryPage("Welcome to Evvania");
        Player player = waitForPlayer();
        tap("icon_screen_size");
        tap("icon_play_pause");
        play(Duration.ofMillis(player.getDuration() + 1000));
        // the player is made anew for each entry it loads
        assertSame(player, KMSMediaView.get(mApp.top()).getPlayer());
        // The page stays on the same entry once it ends.
        waitForEntryPage("Welcome to Evvania");
    }

    @Test
    public void anEmptyKeywordInTheCaptionSearchIsIgnored() {
        openFromHome("Welcome to Evvania");
        search("");
        // Two idle seconds give a search time to answer; no view_pager means nothing was searched
        // for.
        mApp.waitIdle(2000);
        assertNull(mApp.find("view_pager"));
    }

    @Test
    public void imageYouTubeAndWifiOnlyEntriesShowTheirOwnViews() {
        openFromHome("Welcome to Evvania");
        waitForPlayer();
        tapRowOf("Office floor plan");
        waitForEntryPage("Office floor plan");
        // An image entry shows its thumbnail and no player.
        waitFor("the picture", () -> mApp.find("entry_thumbnail") != null && mApp.find("player_wrapper") == null);

        mApp.back();
        waitForScreen(HomeActivity.class);
        tapPictureOf("Launch teaser on YouTube");
        waitForEntryPage("Launch teaser on YouTube");
        // A YouTube entry gets the YouTube view instead of the page's own player.
        waitFor("the YouTube view", () -> mApp.find("youtube_player_view") != null && mApp.find("player_root") == null);

        // a video, with playing on Wi-Fi only asked for and no Wi-Fi
        mApp.back();
        waitForScreen(HomeActivity.class);
        tap("icon_settings");
        waitForScreen(SettingsActivity.class);
        tap("play_only_wifi_switch");
        mApp.back();
        waitForScreen(HomeActivity.class);
        tapPictureOf("Welcome to Evvania");
        waitForEntryPage("Welcome to Evvania");
        waitFor("the Wi-Fi only notice", () -> mApp.find("play_on_wifi_only_text") != null && mApp.find("player_wrapper") == null);
    }

    @Test
    public void theHistoryIsWrittenWhilePlayingAndTheNextPlayResumesThere() {
        openFromHome("Welcome to Evvania");
        Player player = waitForPlayer();
        tap("icon_screen_size");
        tap("icon_play_pause");
        // the history is written every 5 s while playing, each write before the next
        for (int i = 0; i < 3; i++) {
            play(Duration.ofSeconds(4));
        }
        tap("icon_play_pause");
        // Lets the last history write finish before the page is left.
        mApp.waitIdle(2000);
        // The first back leaves full screen, the second leaves the page.
        tap("icon_back");
        mApp.back();
        waitForScreen(HomeActivity.class);

        tapPictureOf("Welcome to Evvania");
        waitForEntryPage("Welcome to Evvania");
        Player replay = waitForPlayer();
        // The replay resumes near the 12 s reached above, within a second.
        assertEquals(12000, replay.getCurrentPosition(), 1000);
    }

    @Test
    public void theQualityPickedOnATwoFlavorEntryStaysPicked() {
        openFromHome("Welcome to Evvania");
        waitForPlayer();
        tap("icon_screen_size");
        tap("icon_settings");
        // No text track choice is offered for this entry.
        assertFalse(mApp.find("text_tracks_button").isEnabled());
        tap("video_tracks_button");
        // The 2.50Mbit flavor is the one checked when the dialog first opens.
        assertTrue(((RadioButton) mApp.find("2.50Mbit")).isChecked());
        tap("0.80Mbit");
        tap("ok_btn");

        tap("video_tracks_button");
        // Reopening the dialog shows the 0.80Mbit pick kept and the other cleared.
        assertTrue(((RadioButton) mApp.find("0.80Mbit")).isChecked());
        assertFalse(((RadioButton) mApp.find("2.50Mbit")).isChecked());
    }

    @Test
    public void theNextEntryPlayedOnInFullScreenHasTheFullScreenControlsAndBackLeavesFullScreen() {
        openFromHome("Welcome to Evvania");
        Player player = waitForPlayer();
        tap("icon_screen_size");
        tap("icon_play_pause");
        play(Duration.ofMillis(player.getDuration() + 1000));
        waitForEntryPage("Product demo: the new catalogue");
        waitFor("the full-screen controls", () -> mApp.find("icon_back") != null
                && "00:00 / 06:42".equals(((TextView) mApp.find("time_indicator")).getText().toString()));
        assertNull(mApp.find("entry_details_sheet"));

        // Back first leaves full screen and keeps the page, whose details sheet returns.
        mApp.back();
        assertTrue(mApp.top() instanceof EntryPageActivity);
        assertNotNull(mApp.find("icon_screen_size"));
        assertNotNull(mApp.find("entry_details_sheet"));
    }
}
