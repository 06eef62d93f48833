package com.evvania.ikea.kmsapplication.interfaces;

import android.net.Uri;

/**
 * Told by MediaPicker which media the user picked or recorded
 */
public interface OnGetVideoListener {
    /**
     * Called once the media is picked or recorded, with the media's URI.
     */
    void OnGetMediaFinished(Uri mediaUri);
}
