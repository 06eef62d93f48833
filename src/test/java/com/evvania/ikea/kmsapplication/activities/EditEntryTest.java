package com.evvania.ikea.kmsapplication.activities;

import android.support.v4.view.ViewPager;

import com.evvania.ikea.kmsapplication.PortalTestBase;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmssdk.KMS;

import org.json.JSONObject;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The owner edits an entry from its options: its fields and custom fields with the app's check of the mandatory ones,
 * publishing to channels and categories, and deleting it; the playlist's page shows the change on return
 */
public class EditEntryTest extends PortalTestBase {

    /** Alice opens the edit screen of her entry in the playlist "Launch keynotes" of "Product launches" */
    private void openTheEditScreenOf(String entryName) {
        openThePlaylist();
        editFromThePlaylist(entryName);
    }

    private void openThePlaylist() {
        signInToHome("alice");
        openMySubscribedChannels();
        openChannelPlaylist("Product launches", "Launch keynotes");
    }

    private void editFromThePlaylist(String entryName) {
        tapInRowOf(entryName, R.id.more_icon);
        waitFor("the edit option", () -> mApp.find("edit_container") != null && mApp.find("edit_container").isEnabled());
        tap("edit_container");
        waitForScreen(EditEntryActivity.class);
        waitFor("the entry's fields", () -> mApp.find(entryName) != null);
    }

    /** Opens the field's dialog, types the value and confirms it */
    private void setField(String field, String value) {
        tap(field);
        waitFor("the field's dialog", () -> mApp.find("dialog_edit_text") != null);
        mApp.type("dialog_edit_text", value);
        tap("ok_btn");
    }

    @Test
    public void theFieldsAreSavedOnceTheMandatoryCustomFieldIsSet() throws Exception {
        openTheEditScreenOf("Sustainability report");
        // publishing needs the mandatory "Department", empty here
        tap("public_container");
        waitFor("the app's refusal", () -> mApp.find("Some required fields are missing.") != null);
        tap("OK");
        assertFalse(mApp.top() instanceof PublishActivity);

        setField("title_edit_entry", "Sustainability report 2026");
        setField("Department", "Finance");
        tap("tags_edit_entry");
        waitFor("the tags dialog", () -> mApp.find("tag_input") != null);
        // two letters: no suggestions asked for
        mApp.type("tag_input", "q4");
        tap("add_tag_button");
        tap("ok_btn");
        tap("update_button");
        waitFor("the entry saved on the portal", () -> "Sustainability report 2026".equals(portal("/kmsapi/entries/0_vid00011").getString("name")));
        JSONObject entry = portal("/kmsapi/entries/0_vid00011");
        assertTrue(entry.getString("tags"), entry.getString("tags").contains("q4"));
        assertEquals("Finance", entry.getJSONObject("additionalData").getJSONObject("Customdata").getJSONObject("department").getString("value"));
        // the playlist's page shows the new title on return
        waitForScreen(ChannelPlaylistActivity.class);
        waitFor("the new title on the page", () -> mApp.find("Sustainability report 2026") != null);
    }

    @Test
    public void anUnlistedEntryStaysUnlistedAfterAPublishRefusedForAMissingField() throws Exception {
        openThePlaylist();
        // made unlisted on the portal meanwhile: its options take the entry as the portal has it
        HttpURLConnection post = (HttpURLConnection) new URL(portalUrl()
                + "/kmsapi/publish/publish?entryIds[]=0_vid00011&state=unlisted").openConnection();
        post.setRequestMethod("POST");
        post.setRequestProperty("Cookie", KMS.getSessionCookie());
        assertEquals(200, post.getResponseCode());
        editFromThePlaylist("Sustainability report");
        tap("public_container");
        waitFor("the app's refusal", () -> mApp.find("Some required fields are missing.") != null);
        tap("OK");
        setField("Department", "Finance");
        tap("update_button");
        waitForScreen(ChannelPlaylistActivity.class);
        JSONObject entry = portal("/kmsapi/entries/0_vid00011");
        assertEquals("Finance", entry.getJSONObject("additionalData").getJSONObject("Customdata").getJSONObject("department").getString("value"));
        assertEquals("unlisted", entry.getJSONObject("publishStatus").getJSONArray("0_vid00011").getString(0));
    }

    /** Whether the portal lists the entry as published in that category or channel */
    private boolean publishedIn(String entryId, String categoryList, String categoryId) throws Exception {
        JSONObject item = portal("/kmsapi/publish?entryid=" + entryId).getJSONObject(categoryList).optJSONObject(categoryId);
        return item != null && item.getBoolean("publishStatus");
    }

    @Test
    public void theEntryIsPublishedToAChannelAndACategory() throws Exception {
        openTheEditScreenOf("Spring product launch");
        tap("public_container");
        waitForScreen(PublishActivity.class);
        waitFor("the channels", () -> mApp.find("Sales corner") != null);
        // the device turned: the lists are shown again
        mApp.rotate();
        waitFor("the channels again", () -> mApp.find("Sales corner") != null);
        // all four channels are alice's
        assertNotNull(mApp.find("My channels"));
        assertNull(mApp.find("Other channels"));
        tapInRowOf("Sales corner", R.id.checkbox);
        ((ViewPager) mApp.find("viewpager")).setCurrentItem(1);
        mApp.step();
        waitFor("the categories", () -> mApp.find("Company") != null);
        tap("Company");
        waitFor("its sub-categories", () -> mApp.find("Training") != null);
        tapInRowOf("Training", R.id.publish_category_list_item_checkbox_id);
        tap("publish_button");
        waitFor("published", () -> publishedIn("0_vid00002", "categories", "102"));
        assertTrue(publishedIn("0_vid00002", "my_channels", "204"));
    }

    @Test
    public void theOwnerDeletesTheEntryAndItLeavesHerMedia() throws Exception {
        openTheEditScreenOf("Sustainability report");
        tap("delete_entry_text");
        tap("Yes");
        waitFor("the entry gone from her media", () -> !new String(download(portalUrl() + "/kmsapi/entries/mymedia"),
                StandardCharsets.UTF_8).contains("0_vid00011"));
        waitForScreen(ChannelPlaylistActivity.class);
        waitFor("the entry gone from the playlist's page", () -> mApp.find("Sustainability report") == null);
    }
}
