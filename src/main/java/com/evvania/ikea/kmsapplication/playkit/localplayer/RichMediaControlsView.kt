/*
 * Draws a rich-media overlay over the player and decides what its switch button does. Setup reads
 * the cue points and sources once to pick one of three behaviours: open a horizontal list of
 * sources, toggle between two video sources, or flip between video and the slide image.
 * mRichMediaFullScreenMode and the slide image's visibility are kept in step by
 * switchFullScreenMode and switchToModeForCuePoint. The two source flags decide both how clicks
 * are handled and whether the button may be disabled. The host learns about closing, source
 * switches and list open/close through RichMediaControlsViewListener.
 */
package com.evvania.ikea.kmsapplication.playkit.localplayer

import android.content.Context
import android.os.Build
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.kaltura.client.enums.ThumbCuePointSubType
import com.evvania.ikea.kmsapplication.KMSApplication
import com.evvania.ikea.kmsapplication.R
import com.evvania.ikea.kmsapplication.adapters.RichMediaMultiSourcesAdapter
import com.evvania.ikea.kmsapplication.data.RichMediaContentData
import com.evvania.ikea.kmsapplication.data.RichMediaSourceData
import com.evvania.ikea.kmsapplication.data.ThumbExpandedCuePointData
import com.evvania.ikea.kmsapplication.utils.MarginItemDecoration
import com.evvania.ikea.kmssdk.Models.KMSEntry
import com.squareup.picasso.Picasso

class RichMediaControlsView : CoordinatorLayout {

    /**
     * Drawable alpha runs from 0 to 255, so 90 leaves the card background about a third opaque.
     */
    private val SWITCH_ICON_BACKGROUND_ALPHA = 90

    private lateinit var mCuePointsCloseIcon: ImageView
    private lateinit var mSlideImageView: ImageView
    private var mSwitchSourceImageView: ImageView? = null
    private var mSwitchSourceCardView: CardView? = null
    private var mBackgroundOpacityView: View? = null
    /**
     * Stays null unless the multi-source list is built, so every ?. call on it elsewhere does
     * nothing in the other modes.
     */
    private var mMultiSourcesRecyclerView: RecyclerView? = null
    private var mMultiSourcesAdapter: RichMediaMultiSourcesAdapter? = null

    /**
     * Both flags are computed once in the constructor and are not recomputed if
     * richMediaContentData is replaced later.
     */
    private var mIsMultiSource = false
    private var mIsTwoVideoSources = false

    /**
     * Public and mutable, but swapping it after construction changes neither the mode flags nor
     * the adapter; only onAttachedToWindow and the two-video click handler read it again.
     */
    var richMediaContentData: RichMediaContentData? = null
    private var mCurrentEntry: KMSEntry? = null

    private var mControlsViewListener: RichMediaControlsViewListener? = null
    /**
     * Source currently playing; starts null and is set to the main entry the first time a switch
     * or the list needs it.
     */
    private var mCurrentSource: RichMediaSourceData? = null

    // Rich Media display modes for when chapters/slides/multiple sources available
    private var mRichMediaFullScreenMode: RichMediaFullScreenMode? = RichMediaFullScreenMode.VIDEO

    /**
     * The XML-style constructors pass no entry, data or listener, so both mode flags end up false
     * and the button only toggles the slide image.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, null, null, null)

    enum class RichMediaFullScreenMode {
        VIDEO,
        IMAGE
    }

    interface RichMediaControlsViewListener {
        fun showRichMediaBottomSheet(show: Boolean)
        fun switchToSource(clickedSource: RichMediaSourceData)
        fun showSwitchSourceIcon(show: Boolean): Boolean
        fun onMultiSourceSwitchClick(isOpened: Boolean)
        fun onItemSelected(position: Int)
    }

    // constructor to instantiate our layout programmatically
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, currentEntry: KMSEntry?, richMediaContentData: RichMediaContentData?, richMediaCuePointsControlsListener: RichMediaControlsViewListener?) : super(context, attrs, defStyleAttr) {
        this.richMediaContentData = richMediaContentData
        mCurrentEntry = currentEntry
        mControlsViewListener = richMediaCuePointsControlsListener

        // The layout must be inflated into this view before any findViewById below can find its
        // children.
        LayoutInflater.from(context).inflate(R.layout.rich_media_controls_layout, this)
        mCuePointsCloseIcon = findViewById(R.id.cue_points_close_icon)
        mCuePointsCloseIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mControlsViewListener?.showRichMediaBottomSheet(false)
            }
        })

        // Three states: null when there is no data or no cue points, true if any cue point is a
        // slide, false if cue points exist but none are slides.
        var sourcesAvailable = richMediaContentData?.cuePoints?.any { it.thumbCuePoint.subType == ThumbCuePointSubType.SLIDE } ?: null
        val cuePointSources = richMediaContentData?.sources
        // The slide counts as one more choice, so slides plus 2 sources give a list; 3 or more
        // sources give a list either way. Example: slides and 2 sources make this true, while no
        // slides and 2 sources leave it false.
        mIsMultiSource = sourcesAvailable == true && cuePointSources!!.size >= 2
                || cuePointSources != null && cuePointSources.size >= 3
        // Needs non-slide cue points and exactly 2 sources. With no cue points at all
        // sourcesAvailable is null, so 2 sources do not turn this on.
        mIsTwoVideoSources = sourcesAvailable == false && cuePointSources!!.size == 2

        mSlideImageView = findViewById(R.id.slide_image_view)
        mSwitchSourceImageView = findViewById(R.id.switch_source_image_view)
        mSwitchSourceCardView = findViewById(R.id.switch_source_card_view)
        mSwitchSourceCardView?.background?.alpha = SWITCH_ICON_BACKGROUND_ALPHA
        mSwitchSourceCardView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Three behaviours: the list opens and closes, two videos swap, or the view flips
                // between video and slide.
                if (mIsMultiSource) {
                    // Opens the list only when it exists and is hidden; in any other case it is
                    // hidden and the host is told it closed.
                    if (mMultiSourcesRecyclerView != null && mMultiSourcesRecyclerView?.visibility == View.INVISIBLE) {
                        mMultiSourcesRecyclerView?.visibility = View.VISIBLE
                        mSwitchSourceImageView?.setImageResource(R.drawable.switch_close)
                        mControlsViewListener?.onMultiSourceSwitchClick(true)
                    } else {
                        mMultiSourcesRecyclerView?.visibility = View.INVISIBLE
                        mSwitchSourceImageView?.setImageResource(R.drawable.switch_source)
                        mControlsViewListener?.onMultiSourceSwitchClick(false)
                    }

                } else {
                    if (mIsTwoVideoSources) {
                        // On the first swap the main entry is taken as the current source; a
                        // missing thumbnail URL becomes an empty string.
                        if (mCurrentSource == null && mCurrentEntry?.id != null) {
                            val currentEntryId = mCurrentEntry?.id ?: throw NullPointerException()
                            val currentEntryUrl = mCurrentEntry?.thumbnailUrl ?:""
                            mCurrentSource = RichMediaSourceData(currentEntryId, currentEntryUrl)
                        }
                        val allVideoSources = richMediaContentData?.sources
                        var switchVideoSource: RichMediaSourceData? = null
                        if (allVideoSources != null) {
                            // Takes the first source whose id differs from the current one, so
                            // with two sources each click alternates between them. If every id
                            // matches, nothing is switched.
                            for (videoSourceItem in allVideoSources) {
                                if (videoSourceItem.sourceId != mCurrentSource?.sourceId) {
                                    switchVideoSource = videoSourceItem
                                    break
                                }
                            }
                        }
                        if (switchVideoSource != null) {
                            mControlsViewListener?.switchToSource(switchVideoSource)
                            mCurrentSource = switchVideoSource
                        }

                    } else {
                        // One video source: the button toggles the slide image over the video.
                        switchFullScreenMode()
                    }
                }
            }
        })
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removes the card shadow, applied only on Lollipop and later.
            mSwitchSourceCardView?.setCardElevation(0f)
        }
        mBackgroundOpacityView = findViewById(R.id.background_opacity_view)

        if (mIsMultiSource) {
            setupSourcesRecyclerView(context, sourcesAvailable ?: false)
        }
    }

    // called when our view is attached to a window
    override fun onAttachedToWindow(): Unit {
        super.onAttachedToWindow()
        val cuePoints = richMediaContentData?.cuePoints
        if (cuePoints != null && cuePoints.size > 0) {

            val subType = cuePoints[0].thumbCuePoint?.subType
            if (subType == ThumbCuePointSubType.SLIDE) {
                updateSlideImage(cuePoints[0].cuePointImageUrl)
            } else {
                updateSwitchSourceAvailability(false)
            }
        }
    }

    /**
     * Builds the list only when the main entry has an id; without one the recycler view is found
     * but gets no adapter.
     */
    private fun setupSourcesRecyclerView(context: Context, sourcesAvailable: Boolean) {
        mMultiSourcesRecyclerView = findViewById(R.id.multi_sources_recycler_view)
        // Start with the main entry as the current source
        if (mCurrentEntry?.id != null) {
            val currentEntryId = mCurrentEntry?.id ?: throw NullPointerException()
            val currentEntryUrl = mCurrentEntry?.thumbnailUrl ?:""
            mCurrentSource = RichMediaSourceData(currentEntryId, currentEntryUrl)

            // Slide Url
            var slideThumbUrl: String? = null
            val cuePoints = richMediaContentData?.cuePoints
            if (cuePoints != null && cuePoints.size > 0) {

                val subType = cuePoints[0].thumbCuePoint?.subType
                if (subType == ThumbCuePointSubType.SLIDE) {
                    // The slide thumbnail for the list comes from the first cue point, and only if
                    // it is a slide.
                    slideThumbUrl = cuePoints[0].cuePointImageUrl
                }
            }

            // Video sources other than the main entry
            val allVideoSources = richMediaContentData?.sources
            val excludeMainVideoId = mCurrentEntry?.id
            // If the filtered result is not an ArrayList the cast gives null and no adapter is
            // created.
            val otherVideoSources = allVideoSources?.filter{ it.sourceId != excludeMainVideoId } as? ArrayList<RichMediaSourceData>

            // All sources
            val allSources = richMediaContentData?.sources as? ArrayList<RichMediaSourceData>

            // All three inputs must be present, or the recycler view is left empty.
            if (otherVideoSources != null && allSources != null && mCurrentSource != null) {
                val sourceItemClickListener = object : RichMediaMultiSourcesAdapter.OnRichMediaSourceClickListener {
                    override fun onItemClick(sourceSlideMode: Boolean, clickedSource: RichMediaSourceData?) {
                        // A tap on the slide item toggles the mode rather than forcing IMAGE, then
                        // hides the controls.
                        if (sourceSlideMode) {
                            switchFullScreenMode()
                            show(false)
                        } else if (clickedSource != null) {
                            // In slide mode a tap on a video first returns to video. If it is the
                            // source already playing, the controls close without calling
                            // switchToSource.
                            if (mRichMediaFullScreenMode == RichMediaFullScreenMode.IMAGE) {
                                // Leave slide mode and show the video
                                switchFullScreenMode()
                                if (clickedSource.sourceId == mCurrentSource?.sourceId) {
                                    show(false)
                                    return
                                }
                            }
                            // Show the new source & hide icon bar
                            show(false)
                            // The host switches first, then the clicked source becomes current, so
                            // the next tap compares against it.
                            mControlsViewListener?.switchToSource(clickedSource)
                            mCurrentSource = clickedSource
                        }
                    }
                }

                // Initialize multi-sources adapter
                mMultiSourcesAdapter = RichMediaMultiSourcesAdapter(context,
                        slideThumbUrl,
                        sourcesAvailable,
                        mCurrentSource!!,
                                otherVideoSources,
                                allSources,
                                sourceItemClickListener)
                // Horizontal with reverseLayout true, so items are laid out from the end side.
                mMultiSourcesRecyclerView?.layoutManager = LinearLayoutManager(
                        context,
                        LinearLayoutManager.HORIZONTAL,
                        true)
                mMultiSourcesRecyclerView?.adapter = mMultiSourcesAdapter

                // Side Padding in Horizontal Recycler View
                val currentActivity = KMSApplication.get().getCurrentActivity()
                if (mMultiSourcesRecyclerView != null) {
                    // getDimension returns pixels as a float, which is cut to an int for the item
                    // margin.
                    val spacingInPixels = currentActivity.getResources().getDimension(R.dimen.DP8).toInt()
                    mMultiSourcesRecyclerView!!.addItemDecoration(MarginItemDecoration(spacingInPixels))
                }
            }
        }
    }

    /**
     * Enabling always works. Disabling is skipped in multi-source and two-video modes, so the
     * button stays usable there. Half alpha marks it as disabled.
     */
    fun updateSwitchSourceAvailability(isEnabled: Boolean) {
        if (isEnabled) {
            mSwitchSourceCardView?.isEnabled = true
            mSwitchSourceCardView?.alpha = 1f
        } else if (!mIsMultiSource && !mIsTwoVideoSources) {
            mSwitchSourceCardView?.isEnabled = false
            mSwitchSourceCardView?.alpha = 0.5f
        }
    }

    /**
     * Flips between the two modes; a null mode is left as it is.
     */
    private fun switchFullScreenMode(): Unit {
        if (mRichMediaFullScreenMode == RichMediaFullScreenMode.VIDEO) {
            mRichMediaFullScreenMode = RichMediaFullScreenMode.IMAGE
            mSlideImageView.visibility = View.VISIBLE
        } else if (mRichMediaFullScreenMode == RichMediaFullScreenMode.IMAGE) {
            mRichMediaFullScreenMode = RichMediaFullScreenMode.VIDEO
            mSlideImageView.visibility = View.INVISIBLE
        }
    }

    /**
     * RichMediaFullScreen CuePoint Mode
     *
     * @param thumbExpandedCuePointData cue point whose subtype selects the mode
     */
    fun switchToModeForCuePoint(thumbExpandedCuePointData: ThumbExpandedCuePointData?): Unit {
        // A slide cue point forces IMAGE whatever the current mode is, unlike the toggle.
        if (thumbExpandedCuePointData?.thumbCuePoint?.subType == ThumbCuePointSubType.SLIDE) {
            val tempModeVideo = mRichMediaFullScreenMode == RichMediaFullScreenMode.VIDEO
            mRichMediaFullScreenMode = RichMediaFullScreenMode.IMAGE
            mSlideImageView.visibility = View.VISIBLE

            // Enable all video source items on Slide Mode
            mMultiSourcesAdapter?.showAllVideoSources()

        } else if (thumbExpandedCuePointData?.thumbCuePoint?.subType == ThumbCuePointSubType.CHAPTER) {
            // A chapter cue point forces VIDEO; any other or null subtype leaves the mode alone
            // but the adapter is still refreshed.
            mRichMediaFullScreenMode = RichMediaFullScreenMode.VIDEO
            mSlideImageView.visibility = View.INVISIBLE
        }
        // Refresh the adapter for the new mode
        mMultiSourcesAdapter?.notifyDataSetChanged()
    }

    /**
     * show(true) shows the close icon and dim background and hides the switch button. show(false)
     * hides the close icon, dim background and list, resets the icon and reports the list closed,
     * but does not show the switch button again.
     */
    fun show(show: Boolean) {
        if (show) {
            mCuePointsCloseIcon.visibility = VISIBLE
            mBackgroundOpacityView?.visibility = VISIBLE
            showSwitchSourceIcon(false)
        } else {
            mCuePointsCloseIcon.visibility = View.INVISIBLE
            mBackgroundOpacityView?.visibility = View.INVISIBLE

            mMultiSourcesRecyclerView?.visibility = View.INVISIBLE
            mSwitchSourceImageView?.setImageResource(R.drawable.switch_source)
            mControlsViewListener?.onMultiSourceSwitchClick(false)
        }
    }

    /**
     * Resets the icon and reports the list closed even when showing the button, so the list is
     * always treated as closed afterwards.
     */
    fun showSwitchSourceIcon(show: Boolean) {
        mSwitchSourceCardView?.visibility = if (show) View.VISIBLE else View.INVISIBLE
        if (!show) {
            mMultiSourcesRecyclerView?.visibility = View.INVISIBLE
        }
        mSwitchSourceImageView?.setImageResource(R.drawable.switch_source)
        mControlsViewListener?.onMultiSourceSwitchClick(false)
    }

    /**
     * A null URL is ignored. Otherwise Picasso loads the image into the slide view, the list
     * thumbnail is updated and the switch button is enabled.
     */
    fun updateSlideImage(thumbnailUrl: String?) {
        if (thumbnailUrl !== null) {
            Picasso.with(this.context).load(thumbnailUrl).into(mSlideImageView)
            updateSourceSlideImageIfNeeded(thumbnailUrl)

            updateSwitchSourceAvailability(true)
        }
    }

    /**
     * Has no effect when no adapter was built; otherwise the list redraws with the new slide
     * thumbnail.
     */
    private fun updateSourceSlideImageIfNeeded(imageUrl: String?) {
        if (imageUrl !== null) {
            mMultiSourcesAdapter?.slideImageUrl = imageUrl
            mMultiSourcesAdapter?.notifyDataSetChanged()
        }
    }
}
