package com.evvania.ikea.kmsapplication.utils

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/** Spacing between the items of a horizontal list: the margin after each item. */
class MarginItemDecoration(private val spaceSize: Int) : RecyclerView.ItemDecoration() {

    /**
     * Only the right side gets space, so the last item also has trailing space and nothing is
     * added above or below items.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.right = spaceSize
    }
}
