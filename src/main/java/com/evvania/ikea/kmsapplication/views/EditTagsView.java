/*
 * A form field that shows a list of tag strings as chips in a TagView and edits them through an
 * EditTagsDialog. Unlike the sibling edit views it extends RelativeLayout directly, takes a plain
 * title, and exposes its data only through getTags, with no key/value pair. Both init and the
 * dialog's OK callback go through initTags, which switches between the chip view and the hint text
 * depending on whether any tags exist.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.dialogs.EditTagsDialog;
import com.evvania.ikea.kmsapplication.utils.Tag;
import com.evvania.ikea.kmsapplication.utils.TagView;

import java.util.ArrayList;
import java.util.List;

public class EditTagsView extends RelativeLayout implements View.OnClickListener {
    private View mTextContainer;
    private TextView mTitleText;
    private ImageView mEditTextButton;
    private TextView mHintText;
    private ImageView mErrorIcon;
    private View mMandatoryIcon;
    private TagView mTagView;
    /**
     * Current tags; null or empty means the hint is shown instead of chips.
     */
    private List<String> mTags;
    private TextView mRequiredForPublishText;

    public EditTagsView(Context context) {
        super(context);
        initView(context);
    }

    public EditTagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EditTagsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.edit_entry_tags_layout, this, true);
        mErrorIcon = (ImageView) findViewById(R.id.error_icon);
        mHintText = (TextView) findViewById(R.id.hint_text);
        mTagView = (TagView) findViewById(R.id.tag_view);
        mMandatoryIcon = findViewById(R.id.mandatory_icon);
        mRequiredForPublishText = (TextView) findViewById(R.id.required_for_publish_text);
        mRequiredForPublishText.setText(getContext().getString(R.string.required_for_publish));
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTextContainer = findViewById(R.id.text_container);
        mEditTextButton = (ImageView) findViewById(R.id.edit_text_button);
    }

    /**
     * The hint must be non-null before a click, because onClick calls toString on it.
     */
    public void init(String title, List<String> tags, String hint, boolean mandatory) {
        mTitleText.setText(title);
        initTags(tags);
        mHintText.setHint(hint);
        if (mandatory) {
            mMandatoryIcon.setVisibility(VISIBLE);
        } else {
            mMandatoryIcon.setVisibility(GONE);
        }

        setOnClickListener(this);
        setError(false, false);
    }

    /**
     * INVISIBLE, not GONE, keeps each hidden view's space in the layout.
     */
    private void initTags(List<String> tags) {
        mTags = tags;
        if (mTags != null && mTags.size() != 0) {
            mTagView.setVisibility(VISIBLE);
            mHintText.setVisibility(INVISIBLE);
            // Each string becomes one Tag, in list order.
            List<Tag> tagList = new ArrayList<>();
            for (String tag : mTags) {
                Tag t = new Tag(tag);
                tagList.add(t);
            }
            // The adapter styling is set again on every call before the list is passed in, so each
            // refresh uses the same text size and spacing.
            mTagView.getAdapter().setTagTextSize(14);
            mTagView.getAdapter().setTagSpacing(32);
            mTagView.getAdapter().setLineSpacing(32);
            mTagView.setTagBackgroundRes(R.drawable.edit_tag_shape);
            mTagView.setTagList(tagList);
        } else {
            mTagView.setVisibility(INVISIBLE);
            mHintText.setVisibility(VISIBLE);
        }
    }

    /**
     * In error state the error icon replaces the edit button and the error background is used; the
     * publish note appears only when both flags are true and is hidden whenever the error is
     * cleared.
     */
    public void setError(boolean error, boolean requiredForPublish) {
        if (error) {
            mTextContainer.setBackgroundResource(R.drawable.edit_text_background_error);
            mErrorIcon.setVisibility(VISIBLE);
            mEditTextButton.setVisibility(GONE);
            mErrorIcon.setVisibility(VISIBLE);
            if (requiredForPublish) {
                mRequiredForPublishText.setVisibility(VISIBLE);
            }
        } else {
            mTextContainer.setBackgroundResource(R.drawable.edit_text_background_normal);
            mErrorIcon.setVisibility(GONE);
            mEditTextButton.setVisibility(VISIBLE);
            mErrorIcon.setVisibility(GONE);
            mRequiredForPublishText.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog edits the current tags; its OK list replaces mTags and redraws the chips,
        // while Cancel changes nothing.
        EditTagsDialog editTextDialog = new EditTagsDialog(getContext(), mTags, mHintText.getHint().toString(), new EditTagsDialog.OnDialogListener() {
            @Override
            public void onDialogOkCallback(List<String> text) {
                initTags(text);
            }

            @Override
            public void onDialogCancelCallback() {
            }
        });
        // Starting an edit clears any error shown on the field.
        setError(false, false);
        editTextDialog.show();
        // The dialog takes the full screen width while its height wraps its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = editTextDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Returns null when init was given null and no dialog OK has happened since.
     */
    public List<String> getTags() {
        return mTags;
    }
}
