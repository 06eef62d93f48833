/*
 * Builds one TextView chip per Tag and arranges the chips left to right, starting a new line when
 * the next chip would pass the available width. drawTags throws away and recreates every chip
 * whenever the tag list, the background or the click listener is set, and it reads the text size
 * from the shared TagAdapter at that moment. onMeasure and onLayout walk the children with the
 * same wrap test and the adapter's spacings, so the size that is measured fits the lines that are
 * placed.
 */
package com.evvania.ikea.kmsapplication.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of {@link Tag}s as chips laid out in lines that wrap (a flow layout).
 */
public class TagView extends ViewGroup {
    /**
     * A single instance for the life of the view; getAdapter hands it out so callers change the
     * settings in place.
     */
    private final TagAdapter mAdapter = new TagAdapter();
    /**
     * setTagList keeps the given list itself, so the list must not be null, and later changes to
     * it show only when drawTags runs again.
     */
    private List<Tag> mTags = new ArrayList<>();
    /**
     * Zero means the chips get no background; see drawTags.
     */
    private int mTagBackgroundRes;
    /**
     * While null, chips get no click listener.
     */
    private OnTagClickListener mOnTagClickListener;

    /**
     * Holds the chips' text size (sp) and the spacings (px) between chips and between lines.
     * The text size is applied when the tags are next set, the spacings on the next layout.
     */
    public static class TagAdapter {
        private int mTagTextSize = 14;
        private int mTagSpacing = 16;
        private int mLineSpacing = 16;

        public int getTagTextSize() {
            return mTagTextSize;
        }

        public void setTagTextSize(int tagTextSize) {
            mTagTextSize = tagTextSize;
        }

        public int getTagSpacing() {
            return mTagSpacing;
        }

        public void setTagSpacing(int tagSpacing) {
            mTagSpacing = tagSpacing;
        }

        public int getLineSpacing() {
            return mLineSpacing;
        }

        public void setLineSpacing(int lineSpacing) {
            mLineSpacing = lineSpacing;
        }
    }

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TagAdapter getAdapter() {
        return mAdapter;
    }

    public void setTagBackgroundRes(int tagBackgroundRes) {
        mTagBackgroundRes = tagBackgroundRes;
        drawTags();
    }

    public void setTagList(List<Tag> tags) {
        mTags = tags;
        drawTags();
    }

    /**
     * Makes the chips clickable; a click on a chip reports its {@link Tag}.
     */
    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
        drawTags();
    }

    /**
     * Every call rebuilds all chips from scratch, so it is safe to call it after any setting
     * changes; an empty list leaves the view with no children.
     */
    private void drawTags() {
        removeAllViews();
        for (Tag tag : mTags) {
            TextView tagTextView = new TextView(getContext());
            tagTextView.setText(tag.getText());
            tagTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mAdapter.getTagTextSize());
            if (tag.getColor() != null) {
                // Color.parseColor throws IllegalArgumentException for a string it does not know,
                // which would stop the rebuild midway.
                tagTextView.setTextColor(Color.parseColor(tag.getColor()));
            }
            if (mTagBackgroundRes != 0) {
                tagTextView.setBackgroundResource(mTagBackgroundRes);
            }
            if (mOnTagClickListener != null) {
                // Each chip's listener captures its own Tag, so a click reports the chip that was
                // tapped.
                final Tag clickedTag = tag;
                tagTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnTagClickListener.onTagClick(clickedTag);
                    }
                });
            }
            addView(tagTextView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an UNSPECIFIED width there is no limit, so all chips stay on one line.
        int maxLineWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int width = 0;
        int height = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        boolean lineEmpty = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // A chip never wraps onto a new line when the line is still empty, so a chip wider
            // than the line gets a line of its own. For example, with a limit of 300, spacing 16
            // and three chips 100 wide, the line grows to 100 and then 216, and the third chip
            // (216 + 16 + 100 = 332) starts line two.
            if (!lineEmpty && lineWidth + mAdapter.getTagSpacing() + childWidth > maxLineWidth) {
                // this chip starts a new line
                width = Math.max(width, lineWidth);
                height += lineHeight + mAdapter.getLineSpacing();
                lineWidth = 0;
                lineHeight = 0;
                lineEmpty = true;
            }
            lineWidth += (lineEmpty ? 0 : mAdapter.getTagSpacing()) + childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            lineEmpty = false;
        }
        // The last line is added here without line spacing after it; in the example above the
        // width is 216 and the height is two line heights plus 16.
        width = Math.max(width, lineWidth);
        height += lineHeight;
        // resolveSize keeps to an EXACTLY spec and caps the content size under AT_MOST.
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Coordinates are relative to this view. The test below matches onMeasure's test when the
        // view is laid out at its measured width, because left already includes the left padding.
        int maxRight = r - l - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        boolean lineEmpty = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (!lineEmpty && left + mAdapter.getTagSpacing() + childWidth > maxRight) {
                // this chip starts a new line
                left = getPaddingLeft();
                top += lineHeight + mAdapter.getLineSpacing();
                lineHeight = 0;
                lineEmpty = true;
            }
            if (!lineEmpty) {
                left += mAdapter.getTagSpacing();
            }
            // Chips are top-aligned within their line, and a line's height is that of its tallest
            // chip.
            child.layout(left, top, left + childWidth, top + childHeight);
            left += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            lineEmpty = false;
        }
    }
}
