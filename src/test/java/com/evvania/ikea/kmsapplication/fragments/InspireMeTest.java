package com.evvania.ikea.kmsapplication.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.PortalTestBase;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The inspire-me tab: a time picked on the circle, random media that fits it as a deck of cards, a card swiped away,
 * and "watch it now"
 */
public class InspireMeTest extends PortalTestBase {

    /** The name on the deck's top card */
    private String topCard() {
        return ((TextView) mApp.find("title_text_view")).getText().toString();
    }

    @Test
    public void aPickedTimeGivesMediaThatFitsItAsCardsToSwipeAndWatch() {
        signInToHome("alice");
        ((ViewPager) mApp.find("viewpager")).setCurrentItem(2);
        mApp.step();
        waitFor("the time circle", () -> mApp.find("circularLayout") != null);

        // 3 minutes, tapped on the circle
        // touched, not moved
        mApp.drag("3", 0, 0);
        tap("go_button");
        waitFor("the cards", () -> mApp.find("watch_it_now_button") != null);

        // the published media of at most 3 minutes
        List<String> fits = Arrays.asList("Welcome to Evvania", "Launch teaser on YouTube", "Holiday greetings", "Safety quiz");
        String first = topCard();
        assertTrue(first, fits.contains(first));

        // swiped to the left: the next card
        View card = (View) mApp.find("watch_it_now_button").getParent();
        // Climbs from the button up to the card, the deck's direct child.
        while (card.getParent() != mApp.find("result_swipe_deck")) {
            card = (View) card.getParent();
        }
        // Drags the card 1.5 of its widths to the left, far enough to throw it off the deck.
        mApp.drag(card, -1.5f * card.getWidth(), 0);
        String second = topCard();
        assertNotEquals(first, second);
        assertTrue(second, fits.contains(second));

        tap("watch_it_now_button");
        // "Watch it now" opens the card that is on top after the swipe.
        waitForEntryPage(second);
    }
}
