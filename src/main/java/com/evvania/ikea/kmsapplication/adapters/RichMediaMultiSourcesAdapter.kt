/*
 * Lists media source thumbnails and lets the user pick a slide item or switch the current source.
 * While slides are available and isShowingSlide is false, position 0 is the slide thumbnail and
 * every other position maps to sourcesToShow[position - 1]; otherwise positions map straight onto
 * sourcesToShow. A slide click lists allSources and hides the slide row, and a source click makes
 * that source currentSource and lists the other sources. Both paths report to
 * OnRichMediaSourceClickListener and end in notifyDataSetChanged.
 */
package com.evvania.ikea.kmsapplication.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.evvania.ikea.kmsapplication.R
import com.evvania.ikea.kmsapplication.data.RichMediaSourceData
import com.evvania.ikea.kmssdk.KMS
import com.squareup.picasso.Picasso

import java.util.ArrayList

class RichMediaMultiSourcesAdapter (
    val context: Context?,
    var slideImageUrl: String?,
    var isSlidesAvailable: Boolean,
    var currentSource: RichMediaSourceData,
    var sourcesToShow: ArrayList<RichMediaSourceData>,
    val allSources: ArrayList<RichMediaSourceData>,
    val onRichMediaSourceClickListener: OnRichMediaSourceClickListener
    ) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set once the slide item is chosen; it hides the slide row until a source is clicked again.
     */
    private var isShowingSlide = false

    interface OnRichMediaSourceClickListener {
        fun onItemClick(isSlide: Boolean, clickedSource : RichMediaSourceData?)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as? RichMediaMultiSourceViewHolder
        if (holder != null) {
            if (!isShowingSlide && isSlidesAvailable) {
                if (position == 0) {
                    // Load slide into thumbnail
                    loadThumbnail(slideImageUrl, holder)
                }
                else {
                    // The slide row takes position 0, so sources shift by one: position 2 shows
                    // sourcesToShow[1].
                    val source  = sourcesToShow[position-1]
                    loadThumbnail(source.thumbnailURL, holder)
                }
            }
            else {
                val source = sourcesToShow[position]
                loadThumbnail(source.thumbnailURL, holder)
            }
            holder.itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    // The click repeats the bind-time position mapping, using the position
                    // captured when this row was bound.
                    if (!isShowingSlide && isSlidesAvailable) {
                        if (position == 0) {
                            // Slide item: show all video sources
                            onSourceClick(true, null)
                        }
                        else {
                            // Switch to the clicked source
                            onSourceClick(false, sourcesToShow[position - 1])
                        }
                    }
                    else {
                        onSourceClick(false, sourcesToShow[position])
                    }
                }

            })
        }
    }

    override fun getItemCount(): Int {
        // Example: three sources with slides available and no slide chosen give four rows.
        val slideCount = if (isSlidesAvailable && !isShowingSlide) 1 else 0
        return sourcesToShow.size + slideCount
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RichMediaMultiSourceViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.rich_media_multi_source_item, parent, false)
        return RichMediaMultiSourceViewHolder(view)
    }

    private fun loadThumbnail(imageUrl: String?, viewHolder: RichMediaMultiSourceViewHolder) {
        // A null URL skips loading, so a recycled image view keeps whatever it last showed.
        if (imageUrl != null) {
            val thumbnailURL = KMS.getThumbnailUrl(imageUrl, 400, 224)
            Picasso.with(context).load(thumbnailURL).into(viewHolder.sourceImageView)
        }
    }

    /**
     * Does the same switch as a slide click but does not call the listener.
     */
    fun showAllVideoSources() {
        sourcesToShow = this.allSources
        isShowingSlide = true
        notifyDataSetChanged()
    }


    private fun onSourceClick(isSlide: Boolean, clickedSource: RichMediaSourceData?) {

        // Slide click: all sources become visible, and the slide row disappears because
        // isShowingSlide is now true.
        if (isSlide) {
            sourcesToShow = this.allSources
            isShowingSlide = true
            onRichMediaSourceClickListener.onItemClick(true, null)
        }
        else if (clickedSource != null) {

            // Choosing a source brings the slide row back if slides are available.
            isShowingSlide = false
            currentSource = clickedSource

            // Every source except the new current one is listed, matched by sourceId, so any other
            // entry sharing that id is dropped too.
            sourcesToShow = allSources.filter {
                it.sourceId != currentSource.sourceId
            } as ArrayList<RichMediaSourceData>

            if (sourcesToShow != null) {
                onRichMediaSourceClickListener.onItemClick(false, currentSource)
            }
        }

        // Rebinds every row, since the position mapping shifts whenever the slide row appears or
        // disappears.
        notifyDataSetChanged()

    }
}
