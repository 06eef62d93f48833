/*
 * Checks the home tab: one row for each of the portal's home playlists in the config's order, each
 * row's first entries, the full list behind a row's "more", a row whose playlist has no published
 * media, and pull to refresh. Tests either change the seed and restart the server before signing
 * in, or rewrite the seed file while the app runs and then pull. showAlicesHomeRows signs alice in
 * and waits for the rows; rowTitles and rowEntries read the visible titles and a named row's
 * entries, and the assertions compare against them.
 */
package com.evvania.ikea.kmsapplication.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.PortalTestBase;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.EntryListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The home tab: the portal's home playlists as rows, a row's full list, pull to refresh
 */
public class HomeTest extends PortalTestBase {

    private void showAlicesHomeRows() {
        signInToHome("alice");
        // Exactly four titles must be visible and none may be empty text, so no assertion below
        // reads a row whose title has not yet been set.
        waitFor("the home rows", () -> rowTitles().size() == 4 && !rowTitles().contains(""));
    }

    /** The names of the entries that the home row of that title shows first */
    private List<String> rowEntries(String title) {
        ViewGroup rows = (ViewGroup) mApp.find("home_page_layout");
        List<String> names = new ArrayList<>();
        // A title matching two rows would put both rows' entries into one list; no match gives an
        // empty list.
        for (int row = 0; row < rows.getChildCount(); row++) {
            TextView rowTitle = rows.getChildAt(row).findViewById(R.id.playlist_title);
            if (rowTitle != null && rowTitle.getText().toString().equals(title)) {
                RecyclerView list = rows.getChildAt(row).findViewById(R.id.playlist_recycler_view);
                // Only the list's laid-out children are read, not its adapter, so the names are
                // the ones the row shows first, in screen order.
                for (int i = 0; i < list.getChildCount(); i++) {
                    names.add(((TextView) list.getChildAt(i).findViewById(R.id.entry_title)).getText().toString());
                }
            }
        }
        return names;
    }

    private List<String> rowTitles() {
        List<String> titles = new ArrayList<>();
        // Only views now visible count, so rows scrolled off the screen are left out.
        for (View view : mApp.visibleViews()) {
            if (view.getId() == R.id.playlist_title) {
                titles.add(((TextView) view).getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void homeShowsThePortalsPlaylistsInTheConfigsOrder() {
        showAlicesHomeRows();
        assertEquals("[FEATURED, RECENTLY ADDED, PRODUCT LAUNCHES, MOST POPULAR]", rowTitles().toString());
        // the main gallery's first entry; the rule rows newest and most viewed first; the channel's own media
        assertNotNull(mApp.find("Spring product launch"));
        // subList(0, 2) needs at least two entries laid out in the row; with fewer it throws.
        assertEquals(Arrays.asList("Welcome to Evvania", "Spring product launch"), rowEntries("RECENTLY ADDED").subList(0, 2));
        assertEquals(Arrays.asList("Spring product launch", "Launch teaser on YouTube"), rowEntries("PRODUCT LAUNCHES").subList(0, 2));
        assertEquals(Arrays.asList("Spring product launch", "Product demo: the new catalogue"), rowEntries("MOST POPULAR").subList(0, 2));
    }

    @Test
    public void moreListsTheWholePlaylistAPageAtATime() {
        showAlicesHomeRows();
        // Opens the full list behind the row's "more" link.
        tap("playlist_more#1");
        waitForScreen(EntryListActivity.class);
        RecyclerView list = (RecyclerView) mApp.find("entries_recycler_view");
        // the first page and the loading row
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 11);
        mApp.scroll("entries_recycler_view");
        // 11 is the first ten entries plus the loading row; after the scroll all 20 entries are in
        // and there is no loading row, since the list has ended.
        waitFor("the second page, the last", () -> list.getAdapter().getItemCount() == 20);
    }

    @Test
    public void aRowWhosePlaylistHasNoPublishedMediaIsLeftOut() throws Exception {
        JSONObject seed = seed();
        // The new playlist holds only one entry, and the config maps it to a home row.
        seed.getJSONArray("playlists").put(new JSONObject().put("id", "0_drafts").put("name", "Drafts")
                .put("entries", new JSONArray().put("0_vid00013")));
        seed.getJSONObject("config").getJSONArray("homePlaylistMap").put(new JSONObject().put("id", "0_drafts")
                .put("name", "Drafts").put("type", "custom_playlist"));
        restartServerWith(seed);
        showAlicesHomeRows();
        // The titles are the same four as before, so the extra row was left out.
        assertEquals("[FEATURED, RECENTLY ADDED, PRODUCT LAUNCHES, MOST POPULAR]", rowTitles().toString());
    }

    @Test
    public void pullToRefreshShowsAnEntryAddedMeanwhile() throws Exception {
        JSONObject seed = seed();
        // The file that restartServerWith returns is rewritten later, and the pull is expected to
        // show the change with no second restart.
        File seedFile = restartServerWith(seed);
        showAlicesHomeRows();

        // Parsing the first entry's text again gives a separate copy, so the edits below leave the
        // original entry unchanged.
        JSONObject entry = new JSONObject(seed.getJSONArray("entries").getJSONObject(0).toString());
        // If the copied entry was created at T, the new one is created at T + 1000, which makes it
        // the newest; its 1000 views and category 201 put it at the top of the other two rows.
        entry.put("id", "0_vid00099").put("name", "Breaking news").put("createdAt", entry.getLong("createdAt") + 1000)
                .put("views", 1000).put("categories", new JSONArray().put("201"));
        seed.getJSONArray("entries").put(entry);
        Files.write(seedFile.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // Before the pull, the home tab still shows the rows from the first fetch.
        assertNull(mApp.find("Breaking news"));
        mApp.pull("swipe_layout");
        // the newest, most viewed entry of the channel: first in the rows that the first and the later fetch fill
        waitFor("the new entry in its rows", () -> rowTitles().size() == 4 && !rowTitles().contains("")
                && rowEntries("RECENTLY ADDED").get(0).equals("Breaking news") && rowEntries("PRODUCT LAUNCHES").get(0).equals("Breaking news")
                && rowEntries("MOST POPULAR").get(0).equals("Breaking news"));
    }
}
