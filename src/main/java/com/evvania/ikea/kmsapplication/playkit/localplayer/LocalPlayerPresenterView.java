/*
 * A FrameLayout that inflates the player_presenter layout into itself. Each constructor chains
 * down to the three-argument one, so inflation happens once whichever constructor is used.
 */
package com.evvania.ikea.kmsapplication.playkit.localplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.evvania.ikea.kmsapplication.R;

public class LocalPlayerPresenterView extends FrameLayout {

    public LocalPlayerPresenterView(Context context) {
        this(context, null);
    }

    public LocalPlayerPresenterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalPlayerPresenterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.player_presenter, this);
    }
}
