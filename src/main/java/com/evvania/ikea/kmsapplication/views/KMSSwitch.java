/*
 * A switch that tints its thumb and track with the app color while checked and removes the tint
 * when unchecked. The color is refreshed on every setChecked call.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.Switch;

import com.evvania.ikea.kmsapplication.utils.Utils;

public class KMSSwitch extends android.widget.Switch {

    public KMSSwitch(Context context) {
        super(context);
    }

    public KMSSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor clears the tint at creation. The other two leave the drawables as they
     * are until setChecked runs.
     */
    public KMSSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeColor(false);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        changeColor(checked);
    }

    /**
     * SRC_ATOP recolors the drawable while keeping its shape and alpha. Any exception, such as a
     * missing drawable, is swallowed, leaving the colors unchanged.
     */
    private void changeColor(boolean checked) {
        try {
            if (checked) {
                int color = Utils.getAppColor(getContext());
                getThumbDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                getTrackDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            } else {
                getThumbDrawable().clearColorFilter();
                getTrackDrawable().clearColorFilter();
            }
        } catch (Exception exception) {
            // No need to handle it
        }
    }

}
