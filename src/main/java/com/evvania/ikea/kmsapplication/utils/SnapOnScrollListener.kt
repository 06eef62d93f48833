/*
 * Turns a RecyclerView's scroll callbacks into reports of the adapter position of the view the
 * given SnapHelper returns as its snap view. Both callbacks lead to notifyIfSnapPositionChanged,
 * gated by behavior, which compares against snapPosition, the last reported position. Repeated
 * callbacks for the same item are therefore dropped, and behavior and the listener can be swapped
 * after the listener is added.
 */
package com.evvania.ikea.kmsapplication.utils

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SnapHelper

/**
 * Reports the snapped item's position when it changes: while the list scrolls, or once it has come to rest,
 * as its behavior says.
 */
class SnapOnScrollListener(
        private val snapHelper: SnapHelper,
        var behavior: Behavior = Behavior.NOTIFY_ON_SCROLL,
        var onSnapPositionChangeListener: OnSnapPositionChangeListener? = null
) : RecyclerView.OnScrollListener() {

    enum class Behavior {
        NOTIFY_ON_SCROLL,
        NOTIFY_ON_SCROLL_STATE_IDLE
    }

    /**
     * Starts as NO_POSITION, so the first snap view found is always reported.
     */
    private var snapPosition = RecyclerView.NO_POSITION

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (behavior == Behavior.NOTIFY_ON_SCROLL) {
            notifyIfSnapPositionChanged(recyclerView)
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (behavior == Behavior.NOTIFY_ON_SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_IDLE) {
            notifyIfSnapPositionChanged(recyclerView)
        }
    }

    private fun notifyIfSnapPositionChanged(recyclerView: RecyclerView) {
        // Nothing is reported while there is no layout manager or the helper finds no snap view,
        // for example when no items are laid out.
        val layoutManager = recyclerView.layoutManager ?: return
        val snapView = snapHelper.findSnapView(layoutManager) ?: return
        val position = layoutManager.getPosition(snapView)
        if (position != snapPosition) {
            snapPosition = position
            onSnapPositionChangeListener?.onSnapPositionChange(position)
        }
    }
}
