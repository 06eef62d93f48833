/*
 * Play/pause button in which every constructor passes through to the three-argument one, which
 * inflates player_button_layout into this FrameLayout and then looks up the icon and background
 * images to tint the background.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.Utils;

public class PlayerButton extends FrameLayout {

    private ImageView buttonIcon;
    private ImageView buttonBackground;

    public PlayerButton(Context context) {
        this(context, null);
    }

    public PlayerButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.player_button_layout, this);

        initView();
    }

    private void initView() {
        buttonIcon = (ImageView) findViewById(R.id.player_play_pause);
        buttonBackground = (ImageView) findViewById(R.id.player_play_pause_bg);

        int appColor = Utils.getAppColor(getContext());
        // SRC_ATOP paints the app color only over the background image's non-transparent pixels,
        // so the shape and alpha stay and the color follows the app.
        buttonBackground.setColorFilter(appColor, PorterDuff.Mode.SRC_ATOP);
    }
}
