/*
 * A RoundCornerButton that supplies the fade_in drawable as its icon and puts it on the left side;
 * the constructors pass straight through to the parent.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.util.AttributeSet;

import com.evvania.ikea.kmsapplication.R;

public class FadeInButton extends RoundCornerButton {
    public FadeInButton(Context context) {
        super(context);
    }

    public FadeInButton(Context context, AttributeSet attrs) {
        // No style attribute is given here, so defStyleAttr is passed as 0.
        super(context, attrs, 0);
    }

    public FadeInButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected IconSide getIconSide() {
        return IconSide.LEFT;
    }

    @Override
    protected int getIconId() {
        return R.drawable.fade_in;
    }

}
