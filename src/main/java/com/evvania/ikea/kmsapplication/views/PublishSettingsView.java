/*
 * Presents the Private, Unlisted and Public publish choices as three radio buttons in clickable
 * rows and reports the user's pick to an OnPublishSettingsChangedListener. initView inflates the
 * layout, hides the Unlisted row when the KMS config disables it, routes clicks from all three
 * rows and all three buttons to onClick, tints the buttons with the app color and fills every
 * label from string resources. setStatus lets the owner show a status without notifying the
 * listener, while onClick notifies first and then applies the same check marks. The edit icon next
 * to Public shows only while Public is checked.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.KMS;

public class PublishSettingsView extends LinearLayout implements View.OnClickListener {

    private AppCompatRadioButton mPrivateRb;
    private AppCompatRadioButton mUnlistedRb;
    private AppCompatRadioButton mPublicRb;
    private View mPrivateContainer;
    private View mUnlistedContainer;
    private View mPublicContainer;
    private View mEditPublicIcon;

    /**
     * mTitle and mDescription hold the Private option's texts, mUnlisted and mUnlistedTitle the
     * Unlisted ones, and mStatusTitle and mStatusDescription the Public ones.
     */
    private TextView mTitle;
    private TextView mDescription;
    private TextView mUnlisted;
    private TextView mUnlistedTitle;
    private TextView mStatusTitle;
    private TextView mStatusDescription;

    private OnPublishSettingsChangedListener mListener;

    public interface OnPublishSettingsChangedListener {
        void onPublishStatusChanged(PublishStatus newStatus);
    }

    public enum PublishStatus {
        Private,
        Unlisted,
        Public
    }

    public PublishSettingsView(Context context) {
        super(context);
        initView(context);
    }

    public PublishSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.publish_settings_layout, this, true);

        mPrivateRb = (AppCompatRadioButton) findViewById(R.id.private_rb);
        mUnlistedRb = (AppCompatRadioButton) findViewById(R.id.unlisted_rb);
        mPublicRb = (AppCompatRadioButton) findViewById(R.id.public_rb);
        mPrivateContainer = findViewById(R.id.private_container);
        mUnlistedContainer = findViewById(R.id.unlisted_container);
        // When the KMS config disables unlisted publishing, the whole Unlisted row is hidden, so
        // it can't be tapped.
        if( !KMS.getInstance(getContext()).getConfig().isUnlistedEnabled()){
            mUnlistedContainer.setVisibility(GONE);
        }
        mPublicContainer = findViewById(R.id.public_container);
        mEditPublicIcon = findViewById(R.id.edit_public_icon);
        // Rows and radio buttons share this one onClick, so tapping either the row or its button
        // picks that option.
        mPrivateContainer.setOnClickListener(this);
        mUnlistedContainer.setOnClickListener(this);
        mPublicContainer.setOnClickListener(this);
        mPrivateRb.setOnClickListener(this);
        mUnlistedRb.setOnClickListener(this);
        mPublicRb.setOnClickListener(this);

        // CompoundButton.getButtonDrawable is available only from API 23 (M), so older devices
        // keep the default button tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int color = Utils.getAppColor(getContext());
            mPrivateRb.getButtonDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mUnlistedRb.getButtonDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mPublicRb.getButtonDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        // The text selection highlight color is set on every API level, unlike the button tint
        // above.
        mPrivateRb.setHighlightColor(Utils.getAppColor(getContext()));
        mUnlistedRb.setHighlightColor(Utils.getAppColor(getContext()));
        mPublicRb.setHighlightColor(Utils.getAppColor(getContext()));

        mTitle = (TextView) findViewById(R.id.publish_private_title);
        mDescription = (TextView) findViewById(R.id.publish_private_description);
        mUnlisted = (TextView) findViewById(R.id.publish_unlisted);
        mUnlistedTitle = (TextView) findViewById(R.id.publish_unlisted_title);
        mStatusTitle = (TextView) findViewById(R.id.publish_title_text);
        mStatusDescription = (TextView) findViewById(R.id.publish_title_description);
        mTitle.setText(getContext().getString(R.string.publish_status_private_title));
        mDescription.setText(getContext().getString(R.string.publish_status_private_description));
        mUnlisted.setText(getContext().getString(R.string.publish_status_unlisted_description));
        mUnlistedTitle.setText(getContext().getString(R.string.publish_status_unlisted_title));
        mStatusTitle.setText(getContext().getString(R.string.publish_status_public_title));
        mStatusDescription.setText(getContext().getString(R.string.publish_status_public_description));
    }

    /**
     * Checks exactly one radio button for the given status and unchecks the other two; a null
     * status matches no branch and leaves the view unchanged.
     */
    public void setStatus(PublishStatus status) {
        if (status == PublishStatus.Private) {
            mPrivateRb.setChecked(true);
            mUnlistedRb.setChecked(false);
            mPublicRb.setChecked(false);
            // INVISIBLE rather than GONE keeps the icon's space, so the layout doesn't shift when
            // Public is toggled.
            mEditPublicIcon.setVisibility(INVISIBLE);
        } else if (status == PublishStatus.Unlisted) {
            mPrivateRb.setChecked(false);
            mUnlistedRb.setChecked(true);
            mPublicRb.setChecked(false);
            mEditPublicIcon.setVisibility(INVISIBLE);
        } else if (status == PublishStatus.Public) {
            mPrivateRb.setChecked(false);
            mUnlistedRb.setChecked(false);
            mPublicRb.setChecked(true);
            mEditPublicIcon.setVisibility(VISIBLE);
        }
    }

    public void setOnPublishSettingsChangedListener(OnPublishSettingsChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener the click is ignored entirely, including the check-mark updates
        // below.
        if (mListener == null)
            return;

        if (v == mPrivateContainer || v == mPrivateRb) {
            // The listener is told before the check marks change; for example, tapping the Public
            // row calls onPublishStatusChanged(Public), then checks Public, unchecks the others
            // and shows the edit icon.
            mListener.onPublishStatusChanged(PublishStatus.Private);
            mPrivateRb.setChecked(true);
            mUnlistedRb.setChecked(false);
            mPublicRb.setChecked(false);
            mEditPublicIcon.setVisibility(INVISIBLE);
        }
    else if (v == mUnlistedContainer || v == mUnlistedRb) {
            mListener.onPublishStatusChanged(PublishStatus.Unlisted);
            mPrivateRb.setChecked(false);
            mUnlistedRb.setChecked(true);
            mPublicRb.setChecked(false);
            mEditPublicIcon.setVisibility(INVISIBLE);
        } else if (v == mPublicContainer || v == mPublicRb) {
            mListener.onPublishStatusChanged(PublishStatus.Public);
            mPrivateRb.setChecked(false);
            mUnlistedRb.setChecked(false);
            mPublicRb.setChecked(true);
            mEditPublicIcon.setVisibility(VISIBLE);
        }
    }
}
