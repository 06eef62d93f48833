/*
 * Declares callbacks for card touch down and up, left or right swipes, leaving the screen, and
 * drag permission.
 */
package com.evvania.ikea.kmsapplication.swipeDeck.utilities;

import android.view.View;

public interface SwipeCallback {

	boolean isDragEnabled();
	void cardOffScreen(View v);
	void cardActionUp();
	void cardSwipedLeft(View v);
	void cardSwipedRight(View v);
	void cardActionDown();
}
