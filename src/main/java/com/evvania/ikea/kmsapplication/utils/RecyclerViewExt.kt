package com.evvania.ikea.kmsapplication.utils

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SnapHelper

/** Snaps the list's items with the snap helper, and tells the listener the snapped position as the behavior says. */
fun RecyclerView.attachSnapHelperWithListener(
        snapHelper: SnapHelper,
        behavior: SnapOnScrollListener.Behavior = SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL,
        onSnapPositionChangeListener: OnSnapPositionChangeListener) {
    // This throws IllegalStateException if the list already has an OnFlingListener, for example
    // from another snap helper.
    snapHelper.attachToRecyclerView(this)
    // Calling this twice adds a second scroll listener, and every change is then reported twice.
    addOnScrollListener(SnapOnScrollListener(snapHelper, behavior, onSnapPositionChangeListener))
}
