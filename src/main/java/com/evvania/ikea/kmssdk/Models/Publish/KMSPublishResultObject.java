/*
 * Holds one entry's publish outcome, filled field by field through setters. The class has no
 * getters, so toString is its only output: it prints all four fields, and any field never set
 * prints as "null".
 */
package com.evvania.ikea.kmssdk.Models.Publish;

/**
 * The publish result of one entry: its error, warning and message
 */
public class KMSPublishResultObject {

    private String mEntryId;
    private String mError;
    private String mWarning;
    private String mMessage;

    public void setEntryId(String entryId) {
        mEntryId = entryId;
    }

    public void setError(String error) {
        mError = error;
    }

    public void setWarning(String warning) {
        mWarning = warning;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return "KMSPublishResultObject{entryId=" + mEntryId + ", error=" + mError
                + ", warning=" + mWarning + ", message=" + mMessage + "}";
    }
}
