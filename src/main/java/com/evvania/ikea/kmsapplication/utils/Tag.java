package com.evvania.ikea.kmsapplication.utils;

/**
 * The data of one tag chip shown by {@link TagView}: its text and, optionally, its text colour.
 */
public class Tag {
    private final String mText;
    /**
     * Read by Color.parseColor when the chip is drawn, so a malformed string throws there.
     */
    private final String mColor;

    public Tag(String text) {
        this(text, null);
    }

    /**
     * @param color the chip's text colour as a colour string ("#RRGGBB"), or null for the default colour
     */
    public Tag(String text, String color) {
        mText = text;
        mColor = color;
    }

    public String getText() {
        return mText;
    }

    public String getColor() {
        return mColor;
    }
}
