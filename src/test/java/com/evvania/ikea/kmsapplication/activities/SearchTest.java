package com.evvania.ikea.kmsapplication.activities;

import com.evvania.ikea.kmsapplication.PortalTestBase;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The search tab: the portal's categories and a category's page; search with its filter; saved searches
 */
public class SearchTest extends PortalTestBase {

    private void openSearch() {
        openSearchTab();
        waitFor("the search box", () -> mApp.find("search_button") != null);
        tap("search_button");
        waitForScreen(SearchActivity.class);
    }

    @Test
    public void theSearchTabListsTheRootCategoriesAndOpensOne() {
        openSearchTab();
        waitFor("the root categories", () -> mApp.find("Company") != null && mApp.find("Marketing") != null);
        assertNull(mApp.find("Campaigns"));
        tapItem("Marketing");
        waitForScreen(CategoryActivity.class);
        waitFor("its media and sub-category", () -> mApp.find("Customer stories") != null && mApp.find("Campaigns") != null);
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
        tap("Audio");
        tap("ok_btn");
        waitFor("the audio media only", () -> mApp.find("MEDIA (2)") != null && mApp.find("Weekly podcast #11") != null);
    }

    @Test
    public void aSavedSearchIsSuggestedTheNextTime() {
        openSearch();
        search("from");
        waitFor("the results", () -> mApp.find("MEDIA (3)") != null);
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
}
