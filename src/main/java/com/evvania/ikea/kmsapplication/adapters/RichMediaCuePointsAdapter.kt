/*
 * Binds the cue points of a RichMediaContentData into a list and appends placeholder rows, whose
 * count is derived from the current activity's screen width. getItemViewType splits positions into
 * cue points, which are indices below cuePoints.size, and placeholders for the rest.
 * onCreateViewHolder and onBindViewHolder both branch on that type. A cue point row shows its
 * start time, a Picasso thumbnail, a chapter badge and, only at currentCuePointPosition, a tinted
 * active circle. Clicks are forwarded by position to OnRichMediaCuePointClickListener.
 */
package com.evvania.ikea.kmsapplication.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.kaltura.client.enums.ThumbCuePointSubType
import com.evvania.ikea.kmsapplication.KMSApplication
import com.evvania.ikea.kmsapplication.R
import com.evvania.ikea.kmsapplication.data.RichMediaContentData
import com.evvania.ikea.kmsapplication.data.ThumbExpandedCuePointData
import com.evvania.ikea.kmsapplication.utils.Utils
import com.evvania.ikea.kmssdk.KMS
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import kotlin.math.ceil

class RichMediaCuePointsAdapter(var richMediaContentData: RichMediaContentData, val context: Context?, val onRichMediaSourceClickListener: OnRichMediaCuePointClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index of the row that shows the active circle; the adapter does not rebind when it changes,
     * so the marker moves only after the rows are bound again.
     */
    var currentCuePointPosition = 0
    private val CUE_POINT_ITEM = 1
    private val DUMMY_CUE_POINT_ITEM = 2
    /**
     * Drawable alpha on the 0 to 255 scale, so backgrounds are drawn partly transparent.
     */
    private val ITEM_BACKGROUND_ALPHA = 90

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == CUE_POINT_ITEM) {
            // Every cue point entry is expected to be a ThumbExpandedCuePointData; the hard cast
            // throws otherwise.
            val data = richMediaContentData.cuePoints[position] as ThumbExpandedCuePointData
            val holder = holder as? CuePointsViewHolder
            // A missing start time shows as zero; dividing by 1000 truncates, so 65500 becomes 65
            // seconds.
            val startTime = data.thumbCuePoint.startTime?.toInt() ?: 0
            holder?.cuePointTimeStampView?.text = Utils.secondsToFormattedTime(startTime/1000)

            // Load thumbnail into cue point image view
            val cuePointThumnailURL =
                KMS.getThumbnailUrl(data.cuePointImageUrl, 400, 224)

            // Once the thumbnail loads, the placeholder background is removed; on error it stays.
            Picasso.with(context).load(cuePointThumnailURL)
                .into(holder?.cuePointImageView, object : Callback {
                    override fun onSuccess() {
                        holder?.cuePointImageView?.background = null
                    }

                    override fun onError() {

                    }

                })
            if (data.thumbCuePoint.subType == ThumbCuePointSubType.CHAPTER) {
                holder?.chapterImageView?.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the badge's layout space reserved.
                holder?.chapterImageView?.visibility = View.INVISIBLE
            }

            holder?.activeCircleIcon?.visibility = if (position != currentCuePointPosition) View.GONE else View.VISIBLE
            // The listener captures the position passed to this bind call and reports that on
            // click.
            holder?.itemView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onRichMediaSourceClickListener.onItemClick(position)
                }
            })
            holder?.cuePointImageView?.background?.alpha = ITEM_BACKGROUND_ALPHA
            holder?.activeCircleIcon?.background?.setColorFilter(Color.parseColor("#4ED866"), PorterDuff.Mode.SRC_ATOP)
        }

        else if (holder.itemViewType == DUMMY_CUE_POINT_ITEM) {
            // Placeholder rows carry no data; only their card background is dimmed.
            val holder = holder as? DummyCuePointsViewHolder
            holder?.dummyCuePointCardView?.background?.alpha = ITEM_BACKGROUND_ALPHA
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than CUE_POINT_ITEM inflates a placeholder row.
        if (viewType == CUE_POINT_ITEM) {
            val view = LayoutInflater.from(context).inflate(R.layout.rich_media_cue_point_item, parent, false)
            return CuePointsViewHolder(view)
        }
        else {
            val view = LayoutInflater.from(context).inflate(R.layout.dummy_rich_media_cue_point_item, parent, false)
            return DummyCuePointsViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        val application = KMSApplication.get()
        val currentActivity = application.currentActivity
        if (currentActivity != null) {
            val displaymetrics = DisplayMetrics()
            val w = currentActivity.windowManager
            w.defaultDisplay.getMetrics(displaymetrics)
            val screenWidthPx = displaymetrics.widthPixels.toFloat()

            // Pad the list with placeholder items so the last cue point can scroll fully into view
            val dummyCuePointItemCount =
                (ceil(screenWidthPx / Utils.dpToPx(178)).toInt()) - 1
            // For example, on a 1080 px wide screen where dpToPx(178) is 540, ceil(2.0) minus 1
            // gives one placeholder, so 10 cue points make 11 items.
            return richMediaContentData.cuePoints.size + dummyCuePointItemCount
        }
        // Without a current activity the screen width is unknown, and the list is shown empty.
        return 0
    }

    override fun getItemViewType(position: Int): Int {
        // With 10 cue points, position 10 is the first placeholder.
        return if (position < richMediaContentData.cuePoints.size)
            CUE_POINT_ITEM
        else
            DUMMY_CUE_POINT_ITEM
    }


    interface OnRichMediaCuePointClickListener {
        fun onItemClick(position : Int)
    }
}
