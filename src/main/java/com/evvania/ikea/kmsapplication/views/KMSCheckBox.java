/*
 * A checkbox whose box is tinted dark gray when unchecked and the app color when checked. The tint
 * is applied in each constructor through the support-library compat helper, so it also works on
 * older API levels.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.widget.CompoundButtonCompat;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.evvania.ikea.kmsapplication.utils.Utils;

public class KMSCheckBox extends CheckBox {

    public KMSCheckBox(Context context) {
        super(context);
        setColor(context);
    }

    public KMSCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColor(context);
    }

    public KMSCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setColor(context);
    }

    private void setColor(Context context) {
        int color = Utils.getAppColor(context);

        // A negated attribute matches when that state is absent. Unchecked views therefore take
        // the first color (dark gray) and checked views the second (the app color).
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked}  // checked
                },
                new int[]{
                        Color.DKGRAY,
                        color
                }
        );
        CompoundButtonCompat.setButtonTintList(this, colorStateList);
    }
}
