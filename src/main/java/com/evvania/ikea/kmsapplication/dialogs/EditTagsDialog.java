/*
 * Keeps a working list of tags, shows it as chips, and rebuilds the chips after every change.
 * Tapping a chip removes its tag. The add button, picking a suggestion and OK all run
 * addTypedTags, which splits the input on commas and appends each new trimmed tag. OK hands the
 * working list itself to the listener; cancel reports onDialogCancelCallback and leaves the
 * caller's list untouched.
 */
package com.evvania.ikea.kmsapplication.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.adapters.TagsSuggestionsAdapter;
import com.evvania.ikea.kmsapplication.utils.OnTagClickListener;
import com.evvania.ikea.kmsapplication.utils.Tag;
import com.evvania.ikea.kmsapplication.utils.TagView;
import com.evvania.ikea.kmsapplication.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits an entry's tags: the tags are shown as chips (a tap removes one), new tags are typed with the portal's tag
 * suggestions. Several tags can be typed at once, separated by commas.
 */
public class EditTagsDialog extends EditFieldDialog {

    /**
     * Copied from the caller's list, so removals and additions do not reach the caller's list
     * unless OK hands this one on.
     */
    private final List<String> mTags;
    private final String mHint;
    private final OnDialogListener mListener;
    private TagView mTagView;
    private AutoCompleteTextView mTagInput;

    public interface OnDialogListener {
        void onDialogOkCallback(List<String> tags);

        void onDialogCancelCallback();
    }

    public EditTagsDialog(Context context, List<String> tags, String hint, OnDialogListener listener) {
        super(context, R.layout.edit_tags_dialog_layout, hint);
        // A null list starts as an empty one.
        mTags = (tags != null) ? new ArrayList<>(tags) : new ArrayList<String>();
        mHint = hint;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTagView = (TagView) findViewById(R.id.tag_view);
        mTagView.setTagBackgroundRes(R.drawable.edit_tag_shape);
        mTagView.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag) {
                // remove(Object) drops only the first equal string; typed tags never add a
                // duplicate, but the starting list may hold one.
                mTags.remove(tag.getText());
                showTags();
            }
        });
        // Shows the starting tags before any input.
        showTags();

        mTagInput = (AutoCompleteTextView) findViewById(R.id.tag_input);
        mTagInput.setHint(mHint);
        mTagInput.setAdapter(new TagsSuggestionsAdapter(getContext()));
        mTagInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a suggestion adds what the box holds right away, without pressing the
                // add button.
                addTypedTags();
            }
        });

        TextView addTagButton = (TextView) findViewById(R.id.add_tag_button);
        addTagButton.setTextColor(Utils.getAppColor(getContext()));
        addTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTypedTags();
            }
        });
    }

    @Override
    protected void onOk() {
        // a tag typed but not added yet is kept too
        addTypedTags();
        // The listener receives this dialog's own list, not a copy.
        mListener.onDialogOkCallback(mTags);
    }

    @Override
    protected void onCancelled() {
        mListener.onDialogCancelCallback();
    }

    private void addTypedTags() {
        // Example: the input " red, ,blue,red" with tags [red] adds only "blue", giving [red,
        // blue]. The blank piece is skipped, and "red" is already there. The contains check is
        // case-sensitive, so "Red" and "red" can both be kept.
        for (String tag : mTagInput.getText().toString().split(",")) {
            tag = tag.trim();
            if (!TextUtils.isEmpty(tag) && !mTags.contains(tag)) {
                mTags.add(tag);
            }
        }
        // The box is cleared even when nothing new was added, such as a duplicate or blank input.
        mTagInput.setText("");
        showTags();
    }

    private void showTags() {
        // The whole chip list is rebuilt from mTags each time, so the chips always match the list.
        List<Tag> tagList = new ArrayList<>();
        for (String tag : mTags) {
            tagList.add(new Tag(tag));
        }
        mTagView.setTagList(tagList);
    }
}
