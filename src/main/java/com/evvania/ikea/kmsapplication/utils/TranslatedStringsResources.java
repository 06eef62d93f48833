/*
 * Wraps an app's Resources so that getText and getString pass each string through the KMS SDK's
 * translation table, keyed by the string's own text. The constructor copies the assets, display
 * metrics and configuration of the wrapped Resources, so every other lookup behaves as before. The
 * static translateString can be used without an instance wherever only a Context is at hand.
 */
package com.evvania.ikea.kmsapplication.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSTranslationStrings;

/**
 * Resources whose strings are replaced by the portal's translations (/kmsapi/configs/translate),
 * looked up by their original text. A string without a translation stays as it is.
 */
public class TranslatedStringsResources extends Resources {

    private final Context mContext;

    public TranslatedStringsResources(Context context, Resources resources) {
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
        mContext = context;
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        // toString drops any styling spans of the resource text, so the result is always plain
        // text.
        return translateString(super.getText(id).toString());
    }

    @Override
    public String getString(int id) throws NotFoundException {
        return translateString(super.getString(id));
    }

    public String translateString(String text) {
        return translateString(mContext, text);
    }

    public static String translateString(Context context, String text) {
        // The table is fetched again on every lookup rather than held by this object.
        KMSTranslationStrings translations = KMS.getInstance(context).getTranslatedStrings();
        if (translations != null && text != null) {
            String translation = translations.getString(text);
            // A null or empty translation, a missing table or null text all fall back to the text
            // as passed in, so null stays null.
            if (!TextUtils.isEmpty(translation)) {
                return translation;
            }
        }
        return text;
    }
}
