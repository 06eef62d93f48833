/*
 * A text view that loads a typeface from the app's assets. The asset name comes from the first
 * attribute of the KMSTextView styleable, and only the constructors that receive attributes apply
 * it.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.evvania.ikea.kmsapplication.R;

public class KMSTextView extends AppCompatTextView {

    public KMSTextView(Context context) {
        super(context);
    }

    public KMSTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setFont(context, attrs);
    }

    public KMSTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFont(context, attrs);
    }

    private void setFont(Context context, AttributeSet attrs) {
        // In the layout editor preview, fonts are not loaded and the default typeface is shown.
        if (isInEditMode()) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KMSTextView);
        // Index 0 is the first attribute declared in the styleable. It is null when the attribute
        // is absent, which keeps the default typeface.
        String fontName = a.getString(0);
        a.recycle();
        if (fontName != null) {
            // The name is a path relative to the assets folder, and a name with no matching asset
            // makes createFromAsset throw.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            setTypeface(typeface);
        }
    }
}
