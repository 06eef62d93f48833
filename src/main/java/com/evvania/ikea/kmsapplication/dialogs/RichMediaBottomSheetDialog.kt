/*
 * Shows a video entry's cue points in a bottom sheet: a horizontal snapping list of thumbnails,
 * plus the selected point's time, type label, title and HTML description. Construction runs
 * setupUI, which inflates the layout, sets up the BottomSheetBehavior with orientation-based
 * heights and builds the cue point list. Snapping to an item only refreshes the text. Tapping an
 * item also scrolls to it, updates the slide image and notifies both listeners. Callers push the
 * playback position through updateCurrentCuePoint and new data through updateCuePointsAndRefresh,
 * which depend on the adapter created during init.
 */
package com.evvania.ikea.kmsapplication.dialogs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.kaltura.client.enums.ThumbCuePointSubType
import com.evvania.ikea.kmsapplication.KMSApplication
import com.evvania.ikea.kmsapplication.R
import com.evvania.ikea.kmsapplication.adapters.RichMediaCuePointsAdapter
import com.evvania.ikea.kmsapplication.data.RichMediaContentData
import com.evvania.ikea.kmsapplication.data.ThumbExpandedCuePointData
import com.evvania.ikea.kmsapplication.playkit.localplayer.RichMediaControlsView
import com.evvania.ikea.kmsapplication.utils.MarginItemDecoration
import com.evvania.ikea.kmsapplication.utils.OnSnapPositionChangeListener
import com.evvania.ikea.kmsapplication.utils.SnapOnScrollListener
import com.evvania.ikea.kmsapplication.utils.attachSnapHelperWithListener
import com.evvania.ikea.kmsapplication.utils.Utils
import com.evvania.ikea.kmssdk.KMS
import com.evvania.ikea.kmssdk.Models.KMSEntry

/**
 * richMediaContentData must be non-null with at least one cue point at construction, because setup
 * dereferences it with !! and reads index 0.
 */
class RichMediaBottomSheetDialog(context: Context, var currentEntry: KMSEntry, theme: Int,
                                 var richMediaContentData: RichMediaContentData?,
                                 val richMediaControlsViewListener: RichMediaControlsView.RichMediaControlsViewListener?,
                                 val richMediaBottomSheetListener: RichMediaBottomSheetListener) :
        BottomSheetDialog(context, theme) {

    private var mBottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var mCuePointContainer: LinearLayout? = null
    private var mSnapHelper: GravitySnapHelper? = null
    /**
     * Assigned during init through setupCuePointsRecyclerView, so the public update methods can
     * use it without a check.
     */
    private lateinit var mCuePointsAdapter: RichMediaCuePointsAdapter
    private var mCuePointTitleTextView: TextView? = null
    private var mCuePointDescriptionTextView: TextView? = null
    private var mCurrentThumbExpandedCuePointData:ThumbExpandedCuePointData? = null

    /**
     * Starts at 0, so a first updateCurrentCuePoint(0) changes nothing.
     */
    private var mCurrentCuePointPosition = 0

    init {
        setupUI()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupUI() {
        val layoutInflater = getLayoutInflater()

        // The content view must be set before any findViewById call below, or every lookup returns
        // null.
        setContentView(layoutInflater.inflate(R.layout.rich_media_bottom_sheet_layout, null))

        // Tints the selection marker with the app colour in MULTIPLY mode, so the drawable's own
        // shading is kept.
        findViewById<ImageView>(R.id.cue_point_selected)?.apply {
            setColorFilter(Utils.getAppColor(this@RichMediaBottomSheetDialog.context), PorterDuff.Mode.MULTIPLY)
        }

        mCuePointContainer = findViewById(R.id.cue_point_container)
        mCuePointTitleTextView = findViewById(R.id.cue_point_title_text_view)
        mCuePointDescriptionTextView = findViewById<TextView>(R.id.cue_point_description_text_view)

        val openClosePanelIcon = findViewById<ImageView>(R.id.open_close_panel_icon)
        openClosePanelIcon?.setOnClickListener {
            changeDialogState()
        }

        mCuePointTitleTextView?.setOnClickListener {
            changeDialogState()
        }

        // The behavior comes from the container's parent view. If the container is missing,
        // casting null to View throws.
        mBottomSheetBehavior = BottomSheetBehavior.from(mCuePointContainer?.parent as View)
        mBottomSheetBehavior?.setHideable(true)
        // Runs after the behavior exists, because it also sets peekHeight.
        setupDialogHeightForOrientation(currentEntry.isPortrait)

        mBottomSheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Only the settled states change the UI. Dragging and settling leave the icon and
                // title as they are.
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        openClosePanelIcon?.setImageResource(R.drawable.arrow_down)
                        mCuePointTitleTextView?.setSingleLine(false)
                        mCuePointTitleTextView?.setLines(2)
                    }
                    BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.STATE_HIDDEN -> {
                        openClosePanelIcon?.setImageResource(R.drawable.arrow_up)
                        mCuePointTitleTextView?.setSingleLine(true)
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })

        mCuePointDescriptionTextView?.movementMethod = ScrollingMovementMethod()

        // Keep the parent from intercepting touches so the description can scroll
        mCuePointDescriptionTextView?.setOnTouchListener(object : View.OnTouchListener {
            // Returning false lets the TextView's ScrollingMovementMethod still handle the event.
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                mCuePointDescriptionTextView?.parent?.requestDisallowInterceptTouchEvent(true)
                return false
            }
        })

        // Cancelling, by back press or a tap outside, restores the player's controls through the
        // listener.
        setOnCancelListener {
            richMediaControlsViewListener?.showRichMediaBottomSheet(false)
            richMediaControlsViewListener?.showSwitchSourceIcon(true)
        }

        // Each show starts at peek height, whatever state the sheet was in when it was last
        // dismissed.
        setOnShowListener { mBottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED }

        setupCuePointsRecyclerView(context)
    }

    /**
     * The container gets five sixths of the usable height. Portrait on a 1080x1920 screen gives
     * 1920*5/6 = 1600 px. Landscape uses the shorter side, so 1080*5/6 = 900 px. The peek height
     * is 260 dp in portrait and 175 dp in landscape.
     */
    private fun setupDialogHeightForOrientation(isPortrait: Boolean) {
        val metrics = DisplayMetrics()
        val currentActivity =
                KMSApplication.get().currentActivity

        currentActivity.windowManager.defaultDisplay.getMetrics(metrics)
        val displayHeight =
                if (isPortrait)
                    metrics.heightPixels
                else
                    Math.min(metrics.heightPixels, metrics.widthPixels)
        mCuePointContainer?.layoutParams?.height = (displayHeight * 5) / 6

        val collapsedHeight = if (isPortrait) 260 else 175
        mBottomSheetBehavior?.peekHeight = Utils.dpToPx(collapsedHeight)
    }

    /**
     * Toggles only between collapsed and expanded. A tap while the sheet is hidden, dragging or
     * settling does nothing.
     */
    private fun changeDialogState() {
        if (mBottomSheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED) {
            mBottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        } else if (mBottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    private fun setupCuePointsRecyclerView(context: Context) {
        val cuePointsRecyclerView = findViewById<RecyclerView>(R.id.cue_points_recycler_view)
        // The first cue point is the initial selection.
        mCurrentThumbExpandedCuePointData  = richMediaContentData?.cuePoints?.get(0)
        mCuePointsAdapter = RichMediaCuePointsAdapter(richMediaContentData!!, context, object : RichMediaCuePointsAdapter.OnRichMediaCuePointClickListener {
            // A tap hides the sheet through the controls listener. It then records the choice,
            // scrolls the list, updates the slide image, reports the index and asks the host to
            // switch mode for that cue point.
            override fun onItemClick(position: Int) {
                richMediaControlsViewListener?.showRichMediaBottomSheet(false)

                mCurrentThumbExpandedCuePointData = richMediaContentData?.cuePoints?.get(position)
                mSnapHelper?.smoothScrollToPosition(position)
                updateSlide(position)
                richMediaControlsViewListener?.onItemSelected(position)
                richMediaBottomSheetListener.switchToMode(mCurrentThumbExpandedCuePointData)
            }
        })
        cuePointsRecyclerView?.adapter = mCuePointsAdapter
        cuePointsRecyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // START gravity snaps items to the left edge. The helper must be attached here because the
        // listener setup below dereferences it with !!.
        mSnapHelper = GravitySnapHelper(Gravity.START)
        mSnapHelper?.attachToRecyclerView(cuePointsRecyclerView)

        cuePointsRecyclerView?.attachSnapHelperWithListener( snapHelper = mSnapHelper!!, behavior = SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL,
                onSnapPositionChangeListener = object : OnSnapPositionChangeListener {
                    override fun onSnapPositionChange(position: Int) {
                        if (richMediaContentData == null) {
                            return
                        }

                        // An out-of-range snap index scrolls back to the last item and skips the
                        // text update. With 5 cue points, -1 or 5 both scroll to index 4.
                        if (position < 0 || position >= richMediaContentData!!.cuePoints.size) {
                            mSnapHelper?.scrollToPosition(richMediaContentData!!.cuePoints.size - 1)
                            return
                        }

                        // Resets the description's scroll offset so the new text starts at its
                        // top.
                        mCuePointDescriptionTextView?.scrollTo(0, 0)

                        mCurrentThumbExpandedCuePointData = richMediaContentData!!.cuePoints[position]

                        updateCuePointMetadataText(mCurrentThumbExpandedCuePointData)
                    }
                })

        val currentActivity =
                KMSApplication.get().currentActivity
        if (cuePointsRecyclerView != null) {
            // The DP8 dimension, converted to whole pixels, is used as the margin between items.
            val spacingInPixels = currentActivity.resources.getDimension(R.dimen.DP8).toInt()

            cuePointsRecyclerView.addItemDecoration(MarginItemDecoration(spacingInPixels))
        }
    }

    private fun updateCuePointMetadataText(thumbExpandedCuePointData: ThumbExpandedCuePointData?) {
        // startTime is in milliseconds: 125000 becomes 125 s before formatting. A missing cue
        // point or start time counts as 0.
        val cuePointInSeconds = (thumbExpandedCuePointData?.thumbCuePoint?.startTime ?: 0) / 1000
        val cuePointTime = Utils.secondsToFormattedTime(cuePointInSeconds)

        var cuePointType = ""

        // Only CHAPTER and SLIDE cue points get an upper-case label followed by their number
        // string. Other subtypes get an empty label between the time and title.
        if (thumbExpandedCuePointData?.thumbCuePoint?.subType == ThumbCuePointSubType.CHAPTER)
            cuePointType = "${context.getString(R.string.chapter).toUpperCase()} ${thumbExpandedCuePointData?.cuepointTypeRelatedNumberString}"
        else if (thumbExpandedCuePointData?.thumbCuePoint?.subType == ThumbCuePointSubType.SLIDE)
            cuePointType = "${context.getString(R.string.slide).toUpperCase()} ${thumbExpandedCuePointData?.cuepointTypeRelatedNumberString}"

        val cuePointTitle = "$cuePointTime $cuePointType ${thumbExpandedCuePointData?.thumbCuePoint?.title}"

        mCuePointTitleTextView?.text = cuePointTitle

        thumbExpandedCuePointData?.thumbCuePoint?.description?.apply {
            // Raw CRLF breaks would collapse in HTML rendering, so they become <br/> tags first.
            val text = this.replace("\r\n", "<br/>")

            // API 24 and above need an explicit mode flag. Older versions use the single-argument
            // overload.
            mCuePointDescriptionTextView?.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
            } else {
                Html.fromHtml(text);
            }
        }
    }

     /**
      * Shows the nearest slide at or before position. For cue points [slide, chapter, slide,
      * chapter] and position 3, the slice covers 0..3 and the match is index 2. The position must
      * be within the list for slice to succeed. Without a match, the image is left unchanged.
      */
     private fun updateSlide(position:Int) {


         val  result = richMediaContentData?.cuePoints
                 ?.slice(0..position)
                 ?.findLast { it.thumbCuePoint.subType == ThumbCuePointSubType.SLIDE }
         if (result!=null) {
             // The thumbnail is requested at 400x224.
             val thumbnailUrl = KMS.getThumbnailUrl(result.cuePointImageUrl, 400, 224)
             richMediaBottomSheetListener.updateSlideImage(url = thumbnailUrl)
         }
    }

    /**
     * Acts only when the position changes. It then redraws the whole list to move the highlight
     * and refreshes the slide image. It does not scroll the list or change the text.
     */
    fun updateCurrentCuePoint(position: Int) {
        if (position != mCurrentCuePointPosition) {
            mCurrentCuePointPosition = position
            mCuePointsAdapter.currentCuePointPosition = mCurrentCuePointPosition
            mCuePointsAdapter.notifyDataSetChanged()
            updateSlide(position)
        }
    }

    /**
     * Swaps the data in both this dialog and the adapter. The current selection and position are
     * kept as they were.
     */
    fun updateCuePointsAndRefresh(richMediaContentData: RichMediaContentData) {
        this.richMediaContentData =  richMediaContentData
        mCuePointsAdapter.richMediaContentData = richMediaContentData
        mCuePointsAdapter.notifyDataSetChanged()
    }

    /**
     * Recomputes the container height and peek height for the new orientation.
     */
    fun handlePortraitEntryFullScreen(isPortrait: Boolean) {
        setupDialogHeightForOrientation(isPortrait)
    }

    /**
     * switchToMode receives the cue point chosen by a tap. updateSlideImage receives the thumbnail
     * URL of the latest slide.
     */
    interface RichMediaBottomSheetListener{
        fun switchToMode(thumbExpandedCuePointData: ThumbExpandedCuePointData?)
        fun updateSlideImage(url:String)
    }
}
