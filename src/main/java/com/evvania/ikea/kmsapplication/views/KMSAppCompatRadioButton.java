/*
 * A radio button that sets its text selection highlight color to the app color in every
 * constructor. The button tint itself is left unchanged.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.evvania.ikea.kmsapplication.utils.Utils;

public class KMSAppCompatRadioButton extends AppCompatRadioButton {

    public KMSAppCompatRadioButton(Context context) {
        super(context);
        setColor(context);
    }

    public KMSAppCompatRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColor(context);
    }

    public KMSAppCompatRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setColor(context);
    }

    /**
     * setHighlightColor affects only the color behind selected text, not the radio circle.
     */
    private void setColor(Context context) {
        int color = Utils.getAppColor(context);
        setHighlightColor(color);
    }

}
