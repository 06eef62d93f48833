/*
 * Holds the row views of a cue point item: time stamp, active circle, thumbnail and chapter badge,
 * looked up once per inflated view so binding avoids repeated findViewById.
 */
package com.evvania.ikea.kmsapplication.adapters

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.evvania.ikea.kmsapplication.R

class CuePointsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val cuePointTimeStampView: TextView = view.findViewById(R.id.cue_point_time_stamp_view)
    val activeCircleIcon: View = view.findViewById(R.id.active_circle_icon)
    val cuePointImageView: ImageView = view.findViewById(R.id.cue_point_image_view)
    val chapterImageView: ImageView = view.findViewById(R.id.chapter_image_view)
}
