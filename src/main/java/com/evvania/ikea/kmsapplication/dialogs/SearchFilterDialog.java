/*
 * Builds a search options dialog from three maps in the SDK config: one radio button per sorting
 * entry, one per filtering entry and one check box per unified search scope entry. Each control
 * shows the map value, and entries whose key matches the passed-in selection start checked. On OK,
 * each checked label is mapped back to its key with Utils.getKeyByValue, the keys go to the
 * listener's OK callback, and the dialog dismisses. OK starts disabled, and the two
 * onCheckedChanged methods enable it on any user change. The sort-only constructor makes onCreate
 * hide the filter and scope sections after building them.
 */
package com.evvania.ikea.kmsapplication.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmsapplication.views.KMSAppCompatRadioButton;
import com.evvania.ikea.kmsapplication.views.KMSCheckBox;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSConfig;

import java.util.ArrayList;
import java.util.Map;

public class SearchFilterDialog extends Dialog implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener
{
    /**
     * Used for the display metrics that convert the 48dp control height to pixels.
     */
    private final Activity mActivity;
    private final OnDialogListener mListener;
    private RadioGroup mSortByRadioGroup;
    private RadioGroup mIncludeTypeRadioGroup;
    private LinearLayout mIncludeInsideMediaGroup;
    private TextView mOkTextView;
    private TextView mSortBy;
    private TextView mIncludeTypes;
    private TextView mIncludeInMedia;

    /**
     * Each map is keyed by the value reported to the listener, and its value is the shown label.
     * All three are null until onCreate reads the config.
     */
    private Map<String, String> mSearchSortingValues, mSearchFilteringValues, mUnifiedSearchScopeItems;
    /**
     * Holds a key, not a label. On OK it is replaced only when a sort button is checked.
     */
    private String mSelectedSort;
    private String mSelectedFilter;
    /**
     * Set only by the three-argument constructor. The filter group is still filled and still read
     * on OK; it is only hidden.
     */
    private boolean mOnlySort = false;

    /**
     * Filled in the order of the scope map and scanned on OK to rebuild the list of selected keys.
     */
    private ArrayList<KMSCheckBox> mUnifiedSearchCheckBoxes = new ArrayList<>();
    /**
     * Keys of the scopes to preselect. Null is treated as none selected.
     */
    private ArrayList<String> mSelectedUnifiedSearch;
    private KMS mKms;

    public interface OnDialogListener {

        void onDialogCancelCallback();
        void onDialogOkCallback(String sort, String filter, ArrayList<String> unifiedSearch);
    }

    /**
     * Sort-only variant: the filter and scope selections stay null.
     */
    public SearchFilterDialog(Activity activity, String selectedSort,  OnDialogListener listener) {
        super(activity);
        mActivity = activity;
        mSelectedSort = selectedSort;
        mListener = listener;
        mOnlySort = true;
    }

    public SearchFilterDialog(Activity activity, String selectedSort, String selectedFilter, ArrayList<String> selectedUnifiedSearch,OnDialogListener listener) {
        super(activity);
        mActivity = activity;
        mSelectedSort = selectedSort;
        mSelectedFilter = selectedFilter;
        mSelectedUnifiedSearch = selectedUnifiedSearch;
        mListener = listener;
    }

    /**
     * Fires only for the scope check boxes. Their listener is attached after preselection, so the
     * initial checks do not enable OK.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        mOkTextView.setEnabled(true);
    }

    /**
     * Fires for both radio groups. Like the check boxes, they get this listener only after their
     * buttons are built and preselected.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

        mOkTextView.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_filter_dialog_layout);
        mSortByRadioGroup = (RadioGroup) findViewById(R.id.sort_by_radio_group);

        mIncludeTypeRadioGroup = (RadioGroup) findViewById(R.id.include_types_radio_group);
        mIncludeInsideMediaGroup = (LinearLayout) findViewById(R.id.include_inside_media_group);

        int color = Utils.getAppColor(getContext());

        mOkTextView = (TextView) findViewById(R.id.ok_btn);
        mOkTextView.setText(getContext().getString(R.string.ok).toUpperCase());
        mOkTextView.setTextColor(color);
        // Stays disabled until the user changes any selection, so an untouched dialog can only be
        // cancelled.
        mOkTextView.setEnabled(false);

        mOkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Converts each checked box's label back to its scope key. Labels whose lookup
                // gives a null or empty key are dropped rather than sent.
                ArrayList<String> selectedUnifiedKey = new ArrayList<>();
                for (KMSCheckBox checkBox : mUnifiedSearchCheckBoxes) {
                    if (checkBox.isChecked()) {
                        String key = Utils.getKeyByValue(mUnifiedSearchScopeItems, checkBox.getText().toString());
                        if (!TextUtils.isEmpty(key)) {
                            selectedUnifiedKey.add(key);
                        }
                    }
                }


                // With no checked button, mSelectedSort keeps the value given to the constructor.
                int sortId = mSortByRadioGroup.getCheckedRadioButtonId();
                if (sortId != View.NO_ID) {
                    String selectedSort = ((KMSAppCompatRadioButton)findViewById(sortId)).getText().toString();
                    mSelectedSort = Utils.getKeyByValue(mSearchSortingValues, selectedSort);
                }

                int filterId = mIncludeTypeRadioGroup.getCheckedRadioButtonId();
                if (filterId != View.NO_ID) {
                    String selectedFilter = ((KMSAppCompatRadioButton)findViewById(filterId)).getText().toString();
                    mSelectedFilter = Utils.getKeyByValue(mSearchFilteringValues,selectedFilter);
                }
                // Sends keys, not labels. The filter is still null for a sort-only dialog whose
                // config has no filtering values.
                mListener.onDialogOkCallback(mSelectedSort, mSelectedFilter,selectedUnifiedKey);
                dismiss();
            }
        });

        TextView cancelTextView = (TextView) findViewById(R.id.cancel_btn);
        cancelTextView.setTextColor(color);
        cancelTextView.setText(getContext().getString(R.string.cancel).toUpperCase());
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaves the selection fields untouched, so the caller keeps its previous choices.
                mListener.onDialogCancelCallback();
                dismiss();
            }
        });

        // The config is read after the views exist. Any null or empty map leaves its section with
        // no controls.
        mKms = KMS.getInstance(getContext());

        KMSConfig kmsConfig = mKms.getConfig();

        mSearchSortingValues = kmsConfig.getSearchSortingValues();
        mSearchFilteringValues = kmsConfig.getSearchFilteringValues();
        mUnifiedSearchScopeItems = kmsConfig.getUnifiedSearchScopeItems();

        if(mSearchSortingValues != null && mSearchSortingValues.size() > 0) {
            mSortByRadioGroup.clearCheck();
            for(Map.Entry<String, String> item : mSearchSortingValues.entrySet()) {

                KMSAppCompatRadioButton button = new KMSAppCompatRadioButton(getContext());
                // The 48dp height becomes pixels by screen density; at density 2.0 that is 96 px.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new LinearLayoutCompat.LayoutParams((LinearLayout.LayoutParams.WRAP_CONTENT), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, mActivity.getResources().getDisplayMetrics())));
                button.setLayoutParams(layoutParams);
                button.setText(item.getValue());
                mSortByRadioGroup.addView(button);
                // Matches on the key, not the label. A non-empty sort that matches no key leaves
                // every button unchecked.
                if (item.getKey().equals(mSelectedSort)) {
                    button.setChecked(true);
                }
            }
            // With no sort given, the first button added is checked as the default.
            if(TextUtils.isEmpty(mSelectedSort)) {

                ((KMSAppCompatRadioButton)mSortByRadioGroup.getChildAt(0)).setChecked(true);
            }
        }

        if(mSearchFilteringValues != null && mSearchFilteringValues.size() > 0 ) {
            mIncludeTypeRadioGroup.clearCheck();
            for(Map.Entry<String, String> item : mSearchFilteringValues.entrySet()) {

                KMSAppCompatRadioButton button = new KMSAppCompatRadioButton(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new LinearLayoutCompat.LayoutParams((LinearLayout.LayoutParams.WRAP_CONTENT), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, mActivity.getResources().getDisplayMetrics())));
                button.setLayoutParams(layoutParams);
                button.setText(item.getValue());
                mIncludeTypeRadioGroup.addView(button);
                // Same key match as for sorting, here against the passed filter.
                if (item.getKey().equals(mSelectedFilter)) {
                    button.setChecked(true);
                }
            }
            // With no filter given, the first filter button becomes the default, including in
            // sort-only mode.
            if(TextUtils.isEmpty(mSelectedFilter)) {
                ((KMSAppCompatRadioButton)mIncludeTypeRadioGroup.getChildAt(0)).setChecked(true);
            }
        }

        if(mUnifiedSearchScopeItems != null && mUnifiedSearchScopeItems.size() > 0)
        {
            for(Map.Entry<String, String> item : mUnifiedSearchScopeItems.entrySet())
            {
                KMSCheckBox kmsCheckBox = new KMSCheckBox(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new LinearLayoutCompat.LayoutParams((LinearLayout.LayoutParams.WRAP_CONTENT), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, mActivity.getResources().getDisplayMetrics())));
                kmsCheckBox.setLayoutParams(layoutParams);
                kmsCheckBox.setText(item.getValue());
                // A scope starts checked when its key is in the list passed to the constructor.
                if(mSelectedUnifiedSearch != null && mSelectedUnifiedSearch.contains(item.getKey())) {
                    kmsCheckBox.setChecked(true);
                }
                mIncludeInsideMediaGroup.addView(kmsCheckBox);
                mUnifiedSearchCheckBoxes.add(kmsCheckBox);
                // Attached after setChecked, so preselection does not enable OK.
                kmsCheckBox.setOnCheckedChangeListener(this);
            }
        }

        // Both groups are registered only here, after programmatic checks, so only user changes
        // reach onCheckedChanged.
        mIncludeTypeRadioGroup.setOnCheckedChangeListener(this);
        mSortByRadioGroup.setOnCheckedChangeListener(this);

        mSortBy = (TextView) findViewById(R.id.sort_by);
        mIncludeTypes = (TextView) findViewById(R.id.include_types);
        mIncludeInMedia = (TextView) findViewById(R.id.include_inside_media);

        mSortBy.setText(getContext().getString(R.string.sort_by));
        mIncludeTypes.setText(getContext().getString(R.string.include_types));
        mIncludeInMedia.setText(getContext().getString(R.string.include_inside_media));

        // Hides the filter and scope headers and containers. Their controls were still built
        // above.
        if(mOnlySort) {
            mIncludeTypes.setVisibility(View.GONE);
            mIncludeInMedia.setVisibility(View.GONE);
            mIncludeTypeRadioGroup.setVisibility(View.GONE);
            mIncludeInMedia.setVisibility(View.GONE);
            mIncludeInsideMediaGroup.setVisibility(View.GONE);
        }
    }
}
