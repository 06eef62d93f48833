/*
 * Checks notifications and deep links, with messages pushed straight into the app and intents
 * opened from outside. Victor subscribes to channel 201 before the pushes, so only its message
 * should notify, and tapping that notification opens the entry's page. Links to StartActivity
 * marked as deep links open an entry or a channel page by id.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.app.Notification;
import android.content.Intent;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.PortalTestBase;
import com.evvania.ikea.kmsapplication.R;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A pushed "new media" message of a subscribed channel, and the links that open an entry or a channel
 */
public class PushAndDeepLinkTest extends PortalTestBase {

    @Test
    public void newMediaInASubscribedChannelIsNotifiedAndItsTapOpensTheEntry() {
        openChannelListAsVictor();
        openChannel("Product launches");
        tap("subscribe_button");
        waitFor("subscribed", () -> "Unsubscribe".equalsIgnoreCase(((TextView) mApp.find("subscribe_button")).getText().toString()));

        Map<String, String> message = new LinkedHashMap<>();
        message.put("partner_id", "1234567");
        message.put("category_id", "201");
        message.put("category_name", "Product launches");
        message.put("entry_id", "0_vid00011");
        message.put("entry_name", "Sustainability report");
        // a channel he does not follow, whose id is a part of his channel's: no notification
        Map<String, String> otherChannel = new LinkedHashMap<>(message);
        otherChannel.put("category_id", "20");
        otherChannel.put("category_name", "Design reviews");
        mApp.push(otherChannel);
        assertEquals(0, mApp.notifications().size());
        mApp.push(message);
        assertEquals(1, mApp.notifications().size());
        Notification notification = mApp.notifications().get(0);
        assertEquals("Sustainability report was added to Product launches",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        mApp.tapNotification();
        waitForEntryPage("Sustainability report");
    }

    /**
     * Builds a StartActivity intent flagged isDeepLink, with entryId or channelId as the extra
     * naming what to open.
     */
    private Intent link(String name, String id) {
        Intent intent = new Intent(mApp.top(), StartActivity.class);
        intent.putExtra("isDeepLink", true);
        intent.putExtra(name, id);
        return intent;
    }

    @Test
    public void anEntrysLinkOpensItsPageAndAChannelsLinkItsChannelPage() {
        signInToHome("victor");
        mApp.openFromOutside(link("entryId", "0_vid00005"));
        waitForEntryPage("Product demo: the new catalogue");
        waitForPlayer();
        // back home, the device turned: the link is not opened again
        mApp.back();
        waitForScreen(HomeActivity.class);
        // Rotating recreates home; the link already handled must not open the entry again.
        mApp.rotate();
        mApp.waitIdle(2000);
        assertTrue(mApp.top() instanceof HomeActivity);

        mApp.openFromOutside(link("channelId", "202"));
        waitForScreen(ChannelPageActivity.class);
        // The channel's name is read from the top activity's view once the page has loaded.
        waitFor("the channel's page", () -> "Team news".equals(((TextView) mApp.top().findViewById(R.id.channel_name)).getText().toString()));
    }
}
