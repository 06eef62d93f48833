/*
 * A form field that lets the user pick one or several strings from a list in an AlertDialog and
 * reports the choice as a key/value pair. One of the public init overloads picks single or multi
 * mode, then calls the shared private init, which shows the current choice through getText.
 * Clicking the view opens the dialog, and pressing OK commits the selection and calls getText
 * again, which rebuilds mTextList. getValuePair reads mTextList, so it reflects the last init or
 * OK and not a choice still open in the dialog.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmssdk.Models.KMSCustomData;

import java.util.ArrayList;
import java.util.List;

public class EditListView extends BaseEditView implements View.OnClickListener {
    private List<String> mValues;

    private View mTextContainer;
    private TextView mTitleText;
    private ImageView mEditTextButton;
    private TextView mListText;
    private ImageView mErrorIcon;
    private View mMandatoryIcon;
    private TextView mRequiredForPublishText;
    private boolean mMultiSelect;
    /**
     * Check state for each entry of mValues in multi mode, indexed the same way; the dialog writes
     * the user's checks straight into this array.
     */
    private boolean[] mSelectedValues;
    /**
     * Index into mValues in single mode; -1 means nothing is chosen, which leaves the hint showing
     * and gives a null value.
     */
    private int mSelectedValue = -1;
    /**
     * Selected strings rebuilt by getText and read by getValuePair; null until init runs.
     */
    private ArrayList<Object> mTextList;
    /**
     * Single-mode choice made in the open dialog, kept apart from mSelectedValue until OK is
     * pressed.
     */
    private int mTempSelection;

    public EditListView(Context context) {
        super(context);
        initView(context);
    }

    public EditListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EditListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.edit_entry_list_layout, this, true);
        mErrorIcon = (ImageView) findViewById(R.id.error_icon);
        mListText = (TextView) findViewById(R.id.list_text);
        mMandatoryIcon = findViewById(R.id.mandatory_icon);
        mRequiredForPublishText = (TextView) findViewById(R.id.required_for_publish_text);
        mRequiredForPublishText.setText(getContext().getString(R.string.required_for_publish));
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTextContainer = findViewById(R.id.text_container);
        mEditTextButton = (ImageView) findViewById(R.id.edit_text_button);
    }

    /**
     * Multi-select setup; selectedValues must have no more entries than values, because getText
     * indexes values by each position of this array.
     */
    public void init(KMSCustomData customData, List<String> values, boolean[] selectedValues, String hint, boolean mandatory) {
        mCustomData = customData;
        mSelectedValues = selectedValues;
        mMultiSelect = true;
        init(customData, values, hint, mandatory);
    }

    /**
     * Single-select setup; selectedValue must be -1 or a valid index into values.
     */
    public void init(KMSCustomData customData, List<String> values, int selectedValue, String hint, boolean mandatory) {
        mSelectedValue = selectedValue;
        mMultiSelect = false;
        init(customData, values, hint, mandatory);
    }

    /**
     * Both public overloads set the mode before calling this, because getText branches on
     * mMultiSelect.
     */
    private void init(KMSCustomData customData, List<String> values, String hint, boolean mandatory) {
        this.mCustomData = customData;
        mValues = values;
        mTitleText.setText(customData.getName());
        mListText.setHint(hint);
        mListText.setText(getText());
        if (mandatory) {
            mMandatoryIcon.setVisibility(VISIBLE);
        } else {
            mMandatoryIcon.setVisibility(GONE);
        }

        setOnClickListener(this);
        setError(false);
    }

    /**
     * Builds the display text and, as a side effect, mTextList. Example: values [A, B, C] with
     * checks [true, false, true] give mTextList [A, C] and the text A followed by the ellipsis
     * string; single mode with index 1 gives B and [B].
     */
    private String getText() {
        String res = "";
        mTextList = new ArrayList<Object>();
        if (mMultiSelect) {
            for (int i = 0; i < mSelectedValues.length; i++) {
                if (mSelectedValues[i]) {
                    mTextList.add(mValues.get(i));
                }
            }
            // Only the first pick is shown; the ellipsis marks that more picks are hidden.
            if (mTextList.size() > 0) {
                res = (String)mTextList.get(0);

                if (mTextList.size() > 1) {
                    res = res + getResources().getString(R.string.ellipsis);
                }
            }
        } else {
            if (mSelectedValue >= 0) {
                res = mValues.get(mSelectedValue);
                mTextList.add(res);
            }
        }
        return res;
    }

    @Override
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
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // toArray fills the presized array, which the dialog uses as its item labels.
        String[] values = new String[mValues.size()];
        values = mValues.toArray(values);

        if (mMultiSelect) {
            // The field's hint doubles as the dialog title.
            builder.setTitle(mListText.getHint())
                    .setMultiChoiceItems(values, mSelectedValues,
                            new DialogInterface.OnMultiChoiceClickListener() {
                                // Nothing to do here: the dialog records each check in
                                // mSelectedValues itself, and OK re-reads that array.
                                @Override
                                public void onClick(DialogInterface dialog, int which,
                                                    boolean isChecked) {
                                }
                            });
        } else {
            // Start from the current selection so confirming without a change keeps it
            mTempSelection = mSelectedValue;
            builder.setTitle(mListText.getHint())
                    .setSingleChoiceItems(values, mSelectedValue,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mTempSelection = which;
                                }
                            });
        }
        builder.setPositiveButton(getContext().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Multi mode needs no copy because its array already holds the checks;
                        // single mode commits the pending index only here, so Cancel leaves
                        // mSelectedValue as it was.
                        if (!mMultiSelect) {
                            mSelectedValue = mTempSelection;
                        }
                        // This also rebuilds mTextList, so getValuePair sees the new choice.
                        mListText.setText(getText());
                    }
                })
                .setNegativeButton(getContext().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog dialog = builder.create();
        // Opening the picker clears any error shown on the field.
        setError(false);
        dialog.show();
        // Stretches the dialog to the full screen width while its height follows its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    public Pair<String, Object> getValuePair() {
        // No pick gives a null value, one pick gives the bare string, and several give the whole
        // list; for [A, C] the pair maps the field key to [A, C].
        if (mTextList == null || mTextList.isEmpty()) {
            return new Pair<String, Object>(mCustomData.getFieldKey(), null);
        } else if (mTextList.size() == 1) {
            return new Pair<String, Object>(mCustomData.getFieldKey(), mTextList.get(0));
        } else {
            return new Pair<String, Object>(mCustomData.getFieldKey(), mTextList);
        }
    }
}
