/*
 * A form field holding a list of strings that is edited in an EditMultiTextDialog and reported as
 * a key/value pair. init stores the field data and hint, and setText keeps mTextList and the shown
 * summary in step. Clicking opens the dialog with the current list, and its OK callback passes the
 * new list back through setText. getValuePair reads mTextList, not the displayed text.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.dialogs.EditMultiTextDialog;
import com.evvania.ikea.kmssdk.Models.KMSCustomData;

import java.util.List;

public class EditMultiTextView extends BaseEditView implements View.OnClickListener {
    private View mTextContainer;
    private TextView mTitleText;
    private ImageView mEditTextButton;
    private TextView mText;
    private ImageView mErrorIcon;
    private View mMandatoryIcon;
    private TextView mRequiredForPublishText;
    /**
     * Kept so that setText can re-apply the hint each time the list changes.
     */
    private String mHint;
    /**
     * Full list behind the summary; it may be null, which is treated as empty.
     */
    private List<String> mTextList;

    public EditMultiTextView(Context context) {
        super(context);
        initView(context);
    }

    public EditMultiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EditMultiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.edit_entry_text_layout, this, true);
        mErrorIcon = (ImageView) findViewById(R.id.error_icon);
        mText = (TextView) findViewById(R.id.text);
        mMandatoryIcon = findViewById(R.id.mandatory_icon);
        mRequiredForPublishText = (TextView) findViewById(R.id.required_for_publish_text);
        mRequiredForPublishText.setText(getContext().getString(R.string.required_for_publish));
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTextContainer = findViewById(R.id.text_container);
        mEditTextButton = (ImageView) findViewById(R.id.edit_text_button);
    }

    /**
     * The hint must be non-null before the view is clicked, because onClick calls toString on the
     * text view's hint.
     */
    public void init(KMSCustomData customData, List<String> text, String hint, boolean mandatory) {
        this.mCustomData = customData;
        mTitleText.setText(mCustomData.getName());
        mHint = hint;
        setText(text);
        if (mandatory) {
            mMandatoryIcon.setVisibility(VISIBLE);
        } else {
            mMandatoryIcon.setVisibility(GONE);
        }

        setOnClickListener(this);
        setError(false);
    }

    /**
     * Shows only the first string, with the ellipsis string appended when there are more. For
     * example, [x, y] shows x followed by the ellipsis, while a null or empty list shows blank
     * text so that the hint appears.
     */
    private void setText(List<String> text) {
        mTextList = text;
        if (mTextList != null && mTextList.size() > 0) {
            String restString = mTextList.get(0);
            if (mTextList.size() > 1) {
                restString += getContext().getString(R.string.ellipsis);
            }
            mText.setText(restString);
        } else {
            mText.setText("");
        }
        mText.setHint(mHint);
    }

    /**
     * Returns the shown summary, not the whole list; getValuePair gives every entry.
     */
    public String getText() {
        return mText.getText().toString();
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
        // The dialog starts from the current list and hint; only OK replaces the list, and Cancel
        // leaves it untouched.
        EditMultiTextDialog editTextDialog = new EditMultiTextDialog(getContext(), mTextList, mText.getHint().toString(), new EditMultiTextDialog.OnDialogListener() {
            @Override
            public void onDialogOkCallback(List<String> text) {
                setText(text);
            }

            @Override
            public void onDialogCancelCallback() {
            }
        });
        // Starting an edit clears any error shown on the field.
        setError(false);
        editTextDialog.show();
        // The dialog takes the full screen width while its height wraps its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = editTextDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    public Pair<String, Object> getValuePair() {
        // A null or empty list maps to null, a single entry to the string itself, and several
        // entries to the list.
        if (mTextList == null || mTextList.isEmpty()) {
            return new Pair<String, Object>(mCustomData.getFieldKey(), null);
        } else if (mTextList.size() == 1) {
            return new Pair<String, Object>(mCustomData.getFieldKey(), mTextList.get(0));
        } else {
            return new Pair<String, Object>(mCustomData.getFieldKey(), mTextList);
        }
    }
}
