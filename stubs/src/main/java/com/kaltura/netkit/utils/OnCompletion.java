// Stand-in for the Kaltura netkit interface OnCompletion, written from this app's callers.
package com.kaltura.netkit.utils;

public interface OnCompletion<T> {

    void onComplete(T response);
}
