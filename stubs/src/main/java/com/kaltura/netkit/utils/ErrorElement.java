// Stand-in for the Kaltura netkit class ErrorElement, written from this app's callers.
// An error with its kind (name, e.g. "RestrictionError") and a readable message.
package com.kaltura.netkit.utils;

public class ErrorElement {

    public final String name;
    private final String mMessage;

    public ErrorElement(String name, String message) {
        this.name = name;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
