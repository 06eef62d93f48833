/*
 * Holds the settings of one disclaimer: its text, the label of its agree action, whether agreeing
 * is required, and a display-area string that the two display checks compare against fixed values.
 */
package com.evvania.ikea.kmssdk.Models;

public class KMSDisclaimerData {

    private static final String DISPLAY_BEFORE_PUBLISH = "before_publish";
    private static final String DISPLAY_BEFORE_UPLOAD = "before_upload";

    String mText;
    String mAgreeText;
    /**
     * Starts as "" so displayBeforeUpload and displayBeforePublish return false instead of
     * throwing until an area is set; passing null to setDisplayArea makes both checks throw
     * NullPointerException.
     */
    String mDisplayArea = "";
    boolean mAgreeRequired;

    public String getText() {
        return mText;
    }

    public void setText(String mText) {
        this.mText = mText;
    }

    public String getAgreeText() {
        return mAgreeText;
    }

    public void setAgreeText(String mAgreeText) {
        this.mAgreeText = mAgreeText;
    }

    public boolean displayBeforeUpload() {

        return mDisplayArea.equals(DISPLAY_BEFORE_UPLOAD);
    }

    public boolean displayBeforePublish() {
        return mDisplayArea.equals(DISPLAY_BEFORE_PUBLISH);
    }

    public void setDisplayArea(String mDisplayArea) {
        this.mDisplayArea = mDisplayArea;
    }

    public boolean isAgreeRequired() {
        return mAgreeRequired;
    }

    public void setAgreeRequired(boolean mAgreeRequired) {
        this.mAgreeRequired = mAgreeRequired;
    }
}
