package com.evvania.ikea.kmsapplication.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmssdk.Models.KMSCustomData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A custom metadata date field of the edit entry screen. The date is shown and sent as text in the portal's date
 * format (the config's customData dateFormat) and is picked with a date picker.
 */
public class EditDateView extends BaseEditView implements View.OnClickListener {
    private View mTextContainer;
    private TextView mTitleText;
    private ImageView mEditTextButton;
    private TextView mText;
    private ImageView mErrorIcon;
    private View mMandatoryIcon;
    private TextView mRequiredForPublishText;
    private DateFormat mDateFormat;

    public EditDateView(Context context) {
        super(context);
        initView(context);
    }

    public EditDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EditDateView(Context context, AttributeSet attrs, int defStyleAttr) {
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
     * @param date       the field's current value, a date in dateFormat, or empty
     * @param dateFormat the portal's date format (a SimpleDateFormat pattern); the device's short date format if empty
     */
    public void init(KMSCustomData customData, String date, String dateFormat, String hint, boolean mandatory) {
        mCustomData = customData;
        mDateFormat = TextUtils.isEmpty(dateFormat) ? android.text.format.DateFormat.getDateFormat(getContext())
                : new SimpleDateFormat(dateFormat, Locale.US);
        mTitleText.setText(mCustomData.getName());
        mText.setText(date);
        mText.setHint(hint);
        if (mandatory) {
            mMandatoryIcon.setVisibility(VISIBLE);
        } else {
            mMandatoryIcon.setVisibility(GONE);
        }

        setOnClickListener(this);
        setError(false);
    }

    @Override
    public void setError(boolean error, boolean requiredForPublish) {
        if (error) {
            mTextContainer.setBackgroundResource(R.drawable.edit_text_background_error);
            mErrorIcon.setVisibility(VISIBLE);
            mEditTextButton.setVisibility(GONE);
            if (requiredForPublish) {
                mRequiredForPublishText.setVisibility(VISIBLE);
            }
        } else {
            mTextContainer.setBackgroundResource(R.drawable.edit_text_background_normal);
            mErrorIcon.setVisibility(GONE);
            mEditTextButton.setVisibility(VISIBLE);
            mRequiredForPublishText.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The picker opens on the field's date, or today when the field has none
        Calendar calendar = Calendar.getInstance();
        Date date = parseDate(mText.getText().toString());
        if (date != null) {
            calendar.setTime(date);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(year, month, dayOfMonth);
                mText.setText(mDateFormat.format(picked.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        setError(false);
        datePickerDialog.show();
    }

    private Date parseDate(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return mDateFormat.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public Pair<String, Object> getValuePair() {
        if (!TextUtils.isEmpty(mText.getText())) {
            return new Pair<String, Object>(mCustomData.getFieldKey(), mText.getText().toString());
        }
        return new Pair<String, Object>(mCustomData.getFieldKey(), null);
    }
}
