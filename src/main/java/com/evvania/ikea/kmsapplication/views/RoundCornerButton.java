/*
 * Styles an AppCompatButton in the app color as a pill-shaped outline. At construction, init
 * builds a state drawable for the background, a color state list for the text and a tinted icon
 * state drawable. Each of these switches from the app-colored look to a filled or white look when
 * the button is pressed, focused or selected. Subclasses choose the icon through getIconId and its
 * placement through getIconSide. Both are called from the base constructor, before any subclass
 * field initialisers run, so overrides must not rely on subclass fields.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.evvania.ikea.kmsapplication.utils.Utils;

/**
 * Base round corner button class
 */
public class RoundCornerButton extends AppCompatButton {

    protected enum IconSide {
        LEFT, RIGHT
    }


    public RoundCornerButton(Context context) {
        this(context, null);
    }

    public RoundCornerButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int color = Utils.getAppColor(getContext());
        setBackground(color);
        iniText(color);
        setIcon(color);
    }

    private void setBackground(int color) {
        setBackground(createStateDrawable(createRoundRect(color, false), createRoundRect(color, true)));
    }

    private void iniText(int color) {
        setTextColor(createColorState(color, Color.WHITE));
    }

    /**
     * Loads the icon twice so each copy can carry its own tint: the default copy takes the app
     * color and the active copy takes white.
     */
    private void setIcon(int color) {
        Drawable iconDefault = ContextCompat.getDrawable(getContext(), getIconId());
        Drawable iconActive = ContextCompat.getDrawable(getContext(), getIconId());
        setIconColor(iconDefault, color);
        setIconColor(iconActive, Color.WHITE);
        Drawable iconState = createStateDrawable(iconDefault, iconActive);
        switch (getIconSide()) {
            case LEFT:
                setCompoundDrawablesWithIntrinsicBounds(iconState, null, null, null);
                break;
            case RIGHT:
                setCompoundDrawablesWithIntrinsicBounds(null, null, iconState, null);
                break;
        }
    }

    /**
     * Resource id of the icon, which subclasses override; the value is passed straight to
     * ContextCompat.getDrawable.
     */
    protected int getIconId() {
        return 0;
    }

    protected IconSide getIconSide() {
        return IconSide.LEFT;
    }

    private void setIconColor(Drawable drawable, int color) {
        // mutate gives this drawable its own state, so the color filter does not spread to other
        // drawables loaded from the same resource.
        drawable.mutate();
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    /**
     * Draws a 2 dp stroke with a 24 dp corner radius in the given color. When filled is true, the
     * same color is added as the solid fill, which gives the pressed look.
     */
    private Drawable createRoundRect(int color, boolean filled) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(toDp(2), color);
        drawable.setCornerRadius(toDp(24));
        if (filled) {
            drawable.setColor(color);
        }
        return drawable;
    }

    /**
     * ColorStateList uses the first state set that matches, so the empty set, which matches every
     * state, must come last as the fallback.
     */
    public ColorStateList createColorState(int defaultColor, int activeColor) {
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{android.R.attr.state_selected},
                new int[]{} // default
        };

        final int[] colors = new int[]{
                activeColor,
                activeColor,
                activeColor,
                defaultColor
        };

        return new ColorStateList(states, colors);
    }

    /**
     * The empty state set is added last for the same first-match reason. Either drawable may be
     * null, and a null one is simply skipped.
     */
    private Drawable createStateDrawable(Drawable defaultDrawable, Drawable activeDrawable) {
        final StateListDrawable stateListDrawable = new StateListDrawable();
        if (activeDrawable != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, activeDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, activeDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, activeDrawable);
        }
        if (defaultDrawable != null) {
            stateListDrawable.addState(new int[]{}, defaultDrawable);
        }

        return stateListDrawable;
    }

    /**
     * Despite the parameter name, the input is a dp value that is converted to pixels. For
     * example, at density 2.0, toDp(24) returns 48.
     */
    private int toDp(int px) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, getResources().getDisplayMetrics()));
    }
}
