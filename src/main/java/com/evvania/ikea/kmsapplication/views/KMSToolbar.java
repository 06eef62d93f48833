/*
 * A toolbar whose background is set to the app color from Utils in each constructor.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

import com.evvania.ikea.kmsapplication.utils.Utils;

public class KMSToolbar extends Toolbar {

    public KMSToolbar(Context context) {
        super(context);
        setToolbarColor(context);
    }

    /**
     * Runs after the superclass has applied XML attributes, so it replaces any background set in
     * the layout.
     */
    private void setToolbarColor(Context context) {
        int color = Utils.getAppColor(context);
        setBackgroundColor(color);
    }

    public KMSToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setToolbarColor(context);
    }

    public KMSToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setToolbarColor(context);
    }
}
