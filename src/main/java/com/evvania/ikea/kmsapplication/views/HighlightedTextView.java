/*
 * A text view that keeps KMSTextView's font handling and marks every case-insensitive occurrence
 * of a search term. The mark is either a background color or bold style, and a null or empty term
 * falls back to plain text.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

public class HighlightedTextView extends KMSTextView {

    public HighlightedTextView(Context context) {
        super(context);
    }

    public HighlightedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setText(String text, String markText, int color) {
        if (TextUtils.isEmpty(markText)) {
            setText(text);
        } else {
            setText(getHighlightedText(text, markText, new BackgroundColorSpan(color)));
        }
    }

    public void setBoldText(String text, String markText) {
        if (TextUtils.isEmpty(markText)) {
            setText(text);
        } else {
            setText(getHighlightedText(text, markText, new StyleSpan(Typeface.BOLD)));
        }
    }

    /**
     * Both strings are lowercased before each search, and each match gets its own copy of the span
     * through CharacterStyle.wrap, since one span object can be attached only once. The index then
     * jumps past the match so matches never overlap. For example, "aaaa" marked with "aa" gets
     * spans at 0–2 and 2–4, not at 1.
     */
    private Spannable getHighlightedText(String text, String markText, CharacterStyle span) {
            Spannable highlightedString = Spannable.Factory.getInstance().newSpannable(text);
            int index = 0;
            while (index != -1) {
                index = text.toLowerCase().indexOf(markText.toLowerCase(), index);
                if (index != -1) {
                    highlightedString.setSpan(CharacterStyle.wrap(span),
                            index, index + markText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    index += markText.length();
                }
            }
        return highlightedString;
    }
}
