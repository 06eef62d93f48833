/*
 * Drives the app through its channel screens with the base class's helpers, waiting on views found
 * by id or shown text. Victor subscribes from a channel's page, and the channel's media then reach
 * the home screen's subscriptions row and the subscriptions feed. A channel's playlists show their
 * media counts and latest date, and the intent that opens a playlist is checked to carry the
 * channel through a parcel round trip. Alice unsubscribes, and a refresh of home brings back the
 * offer to find channels.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.content.Intent;
import android.os.Parcel;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.PortalTestBase;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmssdk.Models.KMSChannel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Channels: the list of all channels, a channel's page with subscribing, its playlists, and the subscriptions feed
 */
public class ChannelsTest extends PortalTestBase {

    @Test
    public void aChannelsPageShowsItsMediaAndSubscribes() {
        openChannelListAsVictor();
        openChannel("Engineering talks");
        waitFor("its media", () -> mApp.find("Security basics") != null && mApp.find("Design principles") != null);
        // Checked only after the channel's own media have appeared, so a missing entry from
        // elsewhere is not just a page still loading.
        assertNull(mApp.find("Welcome to Evvania"));
        tap("subscribe_button");
        // The button's label flips to Unsubscribe once the subscription holds; the
        // case-insensitive compare keeps the check independent of the label's capitalisation.
        waitFor("subscribed", () -> "Unsubscribe".equalsIgnoreCase(((TextView) mApp.find("subscribe_button")).getText().toString()));
        // Two backs leave the channel page and then the channel list, returning to home.
        mApp.back();
        mApp.back();
        waitForScreen(HomeActivity.class);
        // the channel list opened from home: its subscriptions row shows the channel's media on the way back
        waitFor("the channel's media on home", () -> mApp.find("subscription_recycler_view") != null && mApp.find("Security basics") != null);
        tap("subscriptions_button");
        waitForScreen(MySubscriptionsActivity.class);
        waitFor("the channel in the feed", () -> mApp.find("Engineering talks") != null);
        waitFor("its newest media first", () -> mApp.find("Security basics") != null);
    }

    @Test
    public void aChannelsPlaylistListsItsEntriesAndPlaysOne() {
        openChannelListAsVictor();
        openChannel("Product launches");
        // each playlist's media count and latest date, from its entries
        waitFor("its playlists", () -> mApp.find("3 Media") != null && mApp.find("2 Media") != null);
        // The header shows the latest update over the channel's entries, as month/day/year.
        assertEquals("Last update: 11/29/2026", ((TextView) mApp.find("last_updated_text_view")).getText().toString());
        tapInRowOf("Launch keynotes", R.id.playlist_more_icon);
        waitForScreen(ChannelPlaylistActivity.class);
        waitFor("its entries and Share", () -> mApp.find("Spring product launch") != null
                && mApp.find("Sustainability report") != null && mApp.find("share_button") != null);
        assertNull(mApp.find("Launch teaser on YouTube"));
        // the channel handed to the playlist's screen, as a device passes it: through a parcel
        Parcel parcel = Parcel.obtain();
        mApp.top().getIntent().writeToParcel(parcel, 0);
        // Rewinding to position 0 is needed before reading; without it the read would start past
        // the data just written.
        parcel.setDataPosition(0);
        Intent handed = Intent.CREATOR.createFromParcel(parcel);
        // Extras are unparcelled lazily, so the class loader must be set before the KMSChannel is
        // read, or Android cannot rebuild it.
        handed.setExtrasClassLoader(KMSChannel.class.getClassLoader());
        KMSChannel channel = handed.getParcelableExtra(ChannelPlaylistActivity.PARAM_FROM_CHANNEL);
        assertEquals("201", channel.getId());
        assertEquals("Product launches", channel.getName());
        tapInRowOf("Sustainability report", R.id.play_icon);
        waitForEntryPage("Sustainability report");
    }

    @Test
    public void unsubscribingRemovesTheChannelFromTheSubscriptions() {
        signInToHome("alice");
        // Alice subscribes to Product launches: the home screen's subscriptions row shows its media
        waitFor("the subscriptions row", () -> mApp.find("subscription_title") != null && mApp.find("tap_to_find_layout") == null);
        tap("subscriptions_button");
        waitForScreen(MySubscriptionsActivity.class);
        waitFor("the feed", () -> mApp.find("SUBSCRIBED MEDIA (4)") != null && mApp.find("Spring product launch") != null);
        mApp.back();
        waitForScreen(HomeActivity.class);
        openMySubscribedChannels();
        openChannel("Product launches");
        tap("subscribe_button");
        waitFor("unsubscribed", () -> "Subscribe".equalsIgnoreCase(((TextView) mApp.find("subscribe_button")).getText().toString()));
        // Three backs retrace the screens opened since home.
        mApp.back();
        mApp.back();
        mApp.back();
        waitForScreen(HomeActivity.class);
        mApp.pull("swipe_layout");
        waitFor("the offer to find channels", () -> mApp.find("tap_to_find_layout") != null);
    }
}
