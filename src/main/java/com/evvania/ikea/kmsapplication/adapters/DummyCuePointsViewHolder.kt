/*
 * Holds the card view of a placeholder row that pads the cue point list; it carries no cue point
 * data.
 */
package com.evvania.ikea.kmsapplication.adapters

import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View

import com.evvania.ikea.kmsapplication.R

class DummyCuePointsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val dummyCuePointCardView : CardView = view.findViewById(R.id.dummy_cue_point_card_view)
}
