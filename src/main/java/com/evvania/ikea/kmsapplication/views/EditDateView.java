package com.evvania.ikea.kmsapplication.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Models.KMSCustomData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A custom metadata date field of the edit entry screen: a text field (EditTextView) whose date is shown and sent as
 * text in the portal's date format (the config's customData dateFormat) and is picked with a date picker.
 */
public class EditDateView extends EditTextView {
    private DateFormat mDateFormat;

    public EditDateView(Context context) {
        super(context);
    }

    public EditDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param date       the field's current value, a date in dateFormat, or empty
     * @param dateFormat the portal's date format (Utils.getDatePattern)
     */
    public void init(KMSCustomData customData, String date, String dateFormat, String hint, boolean mandatory) {
        // Locale.US gives the same month names and digits whatever the device locale is.
        mDateFormat = new SimpleDateFormat(Utils.getDatePattern(dateFormat), Locale.US);
        init(customData, date, hint, mandatory);
    }

    @Override
    public void onClick(View v) {
        // The picker opens on the field's date, or today when the field has none
        Calendar calendar = Calendar.getInstance();
        // Text that is empty or does not parse gives null, and the picker then opens on today.
        Date date = parseDate(getText());
        if (date != null) {
            calendar.setTime(date);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // clear() drops the time of day and every other field, so only the picked date is
                // formatted.
                picked.clear();
                // month is 0-based, as both DatePicker and Calendar count it.
                picked.set(year, month, dayOfMonth);
                mText.setText(mDateFormat.format(picked.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The error mark is cleared as soon as the picker opens.
        setError(false);
        datePickerDialog.show();
    }

    /**
     * mDateFormat must have been set by the init that takes the date format before this runs.
     */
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
}
