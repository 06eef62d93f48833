/*
 * Holds the single thumbnail image view of a media source row, looked up once when the row is
 * inflated.
 */
package com.evvania.ikea.kmsapplication.adapters

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.evvania.ikea.kmsapplication.R

class RichMediaMultiSourceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val sourceImageView: ImageView = view.findViewById(R.id.source_image_view)
}
