package com.evvania.ikea.kmsapplication.utils;

/**
 * Callback for clicks on a tag.
 */
public interface OnTagClickListener {
    /**
     * Called with the tag that was clicked.
     */
    void onTagClick(Tag tag);
}
