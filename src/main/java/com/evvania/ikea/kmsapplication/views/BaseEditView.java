/*
 * Abstract RelativeLayout base for editable field views: subclasses show an error state through
 * setError and report their current input as a name/value pair through getValuePair.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evvania.ikea.kmssdk.Models.KMSCustomData;

public abstract class BaseEditView extends RelativeLayout {

    protected KMSCustomData mCustomData;

    public BaseEditView(Context context) {
        super(context);
    }

    public BaseEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shortcut that shows or clears the error with refresh set to false.
     */
    public void setError(boolean error) {
        setError(error, false);
    }

    public abstract void setError(boolean error, boolean refresh);

    public abstract Pair<String, Object> getValuePair();
}
