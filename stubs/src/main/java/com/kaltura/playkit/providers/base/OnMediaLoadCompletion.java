// Stand-in for the Kaltura PlayKit interface OnMediaLoadCompletion, written from this app's callers.
// Told the media entry a provider loaded, or why it could not.
package com.kaltura.playkit.providers.base;

import com.kaltura.netkit.connect.response.ResultElement;
import com.kaltura.playkit.PKMediaEntry;

public interface OnMediaLoadCompletion {

    void onComplete(ResultElement<PKMediaEntry> response);
}
