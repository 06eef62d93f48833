/*
 * Runs the search screens of a signed-in app against the seeded server and checks what each search
 * shows: the root categories and one category's page, keyword results with the filter, a saved
 * search offered again as a suggestion, a second page that keeps the chosen sort and filter, a
 * viewer whose searches find categories or nothing, and found categories split into pages. Most
 * checks wait on text in the result header, such as "MEDIA (3)", whose count comes from the seed's
 * entries.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.support.v7.widget.RecyclerView;

import com.evvania.ikea.kmsapplication.PortalTestBase;
import com.evvania.ikea.kmsapplication.R;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The search tab: the portal's categories and a category's page; search with its filter; saved searches
 */
public class SearchTest extends PortalTestBase {

    @Test
    public void theSearchTabListsTheRootCategoriesAndOpensOne() {
        openSearchTab();
        // Only the root level is listed here: "Campaigns" is a sub-category of Marketing and shows
        // up only on Marketing's own page.
        waitFor("the root categories", () -> mApp.find("Company") != null && mApp.find("Marketing") != null);
        assertNull(mApp.find("Campaigns"));
        tapItem("Marketing");
        waitForScreen(CategoryActivity.class);
        waitFor("its media and sub-category", () -> mApp.find("Customer stories") != null && mApp.find("Campaigns") != null);
        // An entry outside Marketing stays off its page, so the page holds that category's content
        // only.
        assertNull(mApp.find("Welcome to Evvania"));
    }

    @Test
    public void aSearchListsTheMatchingMediaAndTheFilterNarrowsThem() {
        openSearch();
        search("from");
        // two podcasts and a video say "from"
        waitFor("the matching media", () -> mApp.find("MEDIA (3)") != null && mApp.find("Weekly podcast #12") != null);
        assertNull(mApp.find("Welcome to Evvania"));
        tap("filter_button");
        waitFor("the filter", () -> mApp.find("Audio") != null);
        // Audio is chosen and then confirmed with ok_btn; the filter does nothing until it is
        // confirmed.
        tap("Audio");
        tap("ok_btn");
        // 3 hits minus the one video leaves the 2 podcasts, so the header reads "MEDIA (2)".
        waitFor("the audio media only", () -> mApp.find("MEDIA (2)") != null && mApp.find("Weekly podcast #11") != null);
    }

    @Test
    public void aSavedSearchIsSuggestedTheNextTime() {
        openSearch();
        search("from");
        waitFor("the results", () -> mApp.find("MEDIA (3)") != null);
        // The keyword icon saves the current search, which is then offered when the search screen
        // is opened again from home.
        tap("search_keyword_icon");
        mApp.back();
        waitForScreen(HomeActivity.class);
        tap("search_button");
        waitForScreen(SearchActivity.class);
        waitFor("the suggestion", () -> mApp.find("from") != null);
        tap("suggestion_text");
        waitFor("its results", () -> mApp.find("MEDIA (3)") != null);
        assertNotNull(mApp.find("Weekly podcast #11"));
    }

    @Test
    public void theNextPageOfASearchKeepsItsSortAndFilter() {
        openSearch();
        // A single common letter matches enough entries that the results span more than one page.
        search("e");
        waitFor("the results", () -> mApp.find("MEDIA (20)") != null);
        tap("filter_button");
        waitFor("the filter", () -> mApp.find("Alphabetical") != null);
        tap("Alphabetical");
        tap("Video");
        tap("ok_btn");
        // Twenty results of every kind drop to 16 videos, now sorted from A to Z.
        waitFor("the videos A-Z", () -> mApp.find("MEDIA (16)") != null && mApp.find("All-hands live") != null);
        RecyclerView media = mApp.find("entries_playlist_layout").findViewById(R.id.playlist_recycler_view);
        // Scrolling to the list's end asks for the next page; with ten on the first page, 16 - 10
        // = 6 are left for the second.
        mApp.scroll("playlist_recycler_view");
        // the second page: the last six videos A-Z, not the next ten media of every kind
        waitFor("the second page", () -> media.getAdapter().getItemCount() == 16);
        mApp.scroll("playlist_recycler_view");
        // In A-Z order this title is among the last six, so it can be found only once the second
        // page is in.
        assertNotNull(mApp.find("Welcome to Evvania"));
    }

    @Test
    public void aViewerWithoutChannelsGetsCategoriesAndNothingFound() {
        // Victor's role has no channels; search is reached from the home screen's button instead
        // of openSearch.
        signInToHome("victor");
        tap("search_button");
        waitForScreen(SearchActivity.class);
        search("campaigns");
        waitFor("the categories", () -> mApp.find("Marketing") != null && mApp.find("categories_recycler_view") != null);
        search("xyzzy");
        waitFor("nothing found", () -> mApp.find("search_empty_text") != null);
    }

    @Test
    public void twelveRootCategoriesFoundBySearchComeInTwoPages() throws Exception {
        // Twelve galleries are added at the root (parentId "0"); their ids are string joins, so i
        // = 1 gives "301" and i = 12 gives "3012".
        JSONObject seed = seed();
        for (int i = 1; i <= 12; i++) {
            seed.getJSONArray("categories").put(new JSONObject().put("id", "30" + i).put("kind", "gallery")
                    .put("name", "Region " + i).put("parentId", "0"));
        }
        restartServerWith(seed);
        openSearch();
        search("region");
        waitFor("the first ten", () -> mApp.find("Region 1") != null);
        // Taken after the first ten have appeared, so the later count proves that the scroll added
        // the remaining two.
        RecyclerView found = (RecyclerView) mApp.find("categories_recycler_view");
        // The scroll goes to the results container, not the category list itself.
        mApp.scroll("search_results_container");
        // the second page: the last two, after the tenth, no loading row
        waitFor("all twelve", () -> found.getAdapter().getItemCount() == 12 && mApp.find("Region 10") != null
                && mApp.find("Region 12") != null);
    }
}
