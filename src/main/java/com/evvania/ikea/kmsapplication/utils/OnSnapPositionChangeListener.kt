package com.evvania.ikea.kmsapplication.utils

/** Told the position of the item a snap helper now holds in place. */
interface OnSnapPositionChangeListener {
    /**
     * Called only when the position differs from the last one reported.
     */
    fun onSnapPositionChange(position: Int)
}
