package com.evvania.ikea.kmsapplication.activities;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.PortalTestBase;
import com.evvania.ikea.kmsapplication.R;
import com.kaltura.playkit.Player;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * An entry with chapters, slides, a second source and captions: the rich-media bottom sheet, the source switch, and
 * the search in its captions and slides on the entry page
 */
public class RichMediaTest extends PortalTestBase {

    private static final String ENTRY = "Quarterly results presentation";

    /**
     * Opens the entry from a search for "quarterly" and switches to full screen. The tests below
     * use the cue points button and the source switch from this state.
     */
    private Player openTheEntryFullScreen() {
        Player player = openFromSearch("quarterly", ENTRY);
        tap("icon_screen_size");
        return player;
    }

    /** The times of the sheet's cue points, as the user sees them while scrolling the list to its end */
    private List<String> cuePointTimes() {
        RecyclerView list = (RecyclerView) mApp.find("cue_points_recycler_view");
        // A row seen in more than one pass is kept once, in the order it was first seen.
        Set<String> times = new LinkedHashSet<>();
        do {
            for (View view : mApp.visibleViews()) {
                if (view.getId() == R.id.cue_point_time_stamp_view) {
                    times.add(((TextView) view).getText().toString());
                }
            }
            // Scrolls 200 px to the right, then steps so the newly bound rows are laid out before
            // the next read. The do-while reads the list at least once, even when it cannot
            // scroll.
            list.scrollBy(200, 0);
            mApp.step();
        } while (list.canScrollHorizontally(1));
        return new ArrayList<>(times);
    }

    @Test
    public void theSheetListsTheChaptersAndSlidesInOrderAndATapSeeksThere() {
        Player player = openTheEntryFullScreen();
        waitFor("the cue points button", () -> mApp.find("open_cue_points") != null);
        tap("open_cue_points");
        // the sheet laid out with its first cue points before they are read
        waitFor("the sheet", () -> mApp.find("cue_points_recycler_view") != null && mApp.find("01:00") != null);
        assertEquals(Arrays.asList("00:00", "01:00", "05:00", "07:00"), cuePointTimes());

        // the slide "Hiring" at 07:00, at the list's end
        ((View) mApp.find("07:00").getParent()).performClick();
        mApp.step();
        // 420000 ms is 07:00, that is 7 × 60000.
        assertEquals(420000, player.getCurrentPosition());
        // The sheet closes after the seek.
        assertNull(mApp.find("cue_points_recycler_view"));

        // the current cue point follows the position
        tap("icon_play_pause");
        // Two seconds of play stay after 07:00, the list's last cue point, so it is still the
        // active one.
        play(Duration.ofSeconds(2));
        tap("open_cue_points");
        waitFor("the sheet", () -> mApp.find("active_circle_icon") != null);
        assertEquals("07:00", ((TextView) ((View) mApp.find("active_circle_icon").getParent())
                .findViewById(R.id.cue_point_time_stamp_view)).getText().toString());
    }

    @Test
    public void theSecondSourcePlaysInThePlaceOfTheFirst() {
        Player player = openTheEntryFullScreen();
        // 600000 ms is the first source's 10 minutes. The 612000 below tells that the second
        // source is playing.
        assertEquals(600000, player.getDuration());
        player.seekTo(60000);
        tap("switch_source_card_view");
        // the slide, then the other source
        waitFor("the sources", () -> mApp.find("source_image_view#2") != null);
        mApp.find("source_image_view#2").callOnClick();
        // the second camera's recording runs 612 s
        waitFor("the second source", () -> player.getDuration() == 612000);
        // The position of 01:00 set before the switch is kept.
        assertEquals(60000, player.getCurrentPosition());
    }

    @Test
    public void aWordIsFoundInTheCaptionsAndSlidesAndACaptionSeeksThere() {
        Player player = openTheEntryFullScreen();
        tap("icon_back");
        search("revenue");
        waitFor("the captions", () -> mApp.find("view_pager") != null);
        ViewPager captions = (ViewPager) mApp.find("view_pager");
        // The caption languages show as pages of the pager, in this order.
        assertEquals("English", captions.getAdapter().getPageTitle(0));
        assertEquals("French", captions.getAdapter().getPageTitle(1));
        assertNotNull(mApp.find("Next quarter we expect revenue to grow again."));
        // A caption without the word is not listed.
        assertNull(mApp.find("Welcome to the quarterly results."));
        assertNotNull(mApp.find("slide_image"));

        tap("Revenue grew in every region this quarter.");
        // 62000 ms is 01:02, where the tapped caption starts.
        assertEquals(62000, player.getCurrentPosition());
    }
}
