/*
 * A form field for one text value, edited through an EditTextDialog and reported as a key/value
 * pair. Either public init fills the title, text, hint and mandatory marker through the private
 * five-argument init. Clicking opens the dialog with the current text and hint, and OK writes the
 * result straight into mText. The displayed TextView is the only store of the value, and both
 * getText and getValuePair read from it.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.dialogs.EditTextDialog;
import com.evvania.ikea.kmssdk.Models.KMSCustomData;

public class EditTextView extends BaseEditView implements View.OnClickListener {
    private View mTextContainer;
    private TextView mTitleText;
    private ImageView mEditTextButton;
    /**
     * Protected so that subclasses can reach the displayed value.
     */
    protected TextView mText;
    private ImageView mErrorIcon;
    private View mMandatoryIcon;
    private TextView mRequiredForPublishText;

    public EditTextView(Context context) {
        super(context);
        initView(context);
    }

    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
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
     * Only this overload sets mCustomData, which getValuePair uses for the field key.
     */
    public void init(KMSCustomData customData, String text, String hint, boolean mandatory) {
        this.mCustomData = customData;
        init(mCustomData.getName(), text, hint, mandatory, false);
    }

    /**
     * This overload does not touch mCustomData, and getValuePair reads its key from there.
     */
    public void init(String title, String text, String hint, boolean mandatory) {
        init(title, text, hint, mandatory, false);
    }

    /**
     * The hint must be non-null before a click, because onClick calls toString on it.
     */
    private void init(String title, String text, String hint, boolean mandatory, boolean required) {
        mTitleText.setText(title);
        mText.setText(text);
        mText.setHint(hint);
        if (mandatory) {
            mMandatoryIcon.setVisibility(VISIBLE);
        } else {
            mMandatoryIcon.setVisibility(GONE);
        }

        setOnClickListener(this);
        setError(false);
    }

    /**
     * Returns the text as currently displayed, including any edit confirmed in the dialog.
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
        // The dialog starts from the shown text; Cancel leaves mText unchanged.
        EditTextDialog editTextDialog = new EditTextDialog(getContext(), mText.getText().toString(), mText.getHint().toString(), new EditTextDialog.OnDialogListener() {
            @Override
            public void onDialogOkCallback(String text) {
                mText.setText(text);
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
        // Blank text maps to null; otherwise the value is the TextView's CharSequence as it
        // stands, not a String.
        if(!TextUtils.isEmpty(mText.getText())) {
            return new Pair<String, Object>(mCustomData.getFieldKey(), mText.getText());
        }
        return new Pair<String, Object>(mCustomData.getFieldKey(), null);
    }
}
