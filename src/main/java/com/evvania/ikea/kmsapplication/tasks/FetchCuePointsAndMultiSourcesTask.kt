/*
 * Loads the thumbnail cue points and the child media entries of one Kaltura entry on a background
 * thread, then passes both to a callback. doInBackground queues two list requests on a shared
 * executor and blocks on mDoneSignal, which each request's completion handler counts down once.
 * Each cue point gets an image URL: either from a further ThumbAssetService request or built from
 * the entry thumbnail URL and its start time. A per-response latch holds the cue point handler
 * until all of these URLs are in. The cue points are then sorted and numbered, after live entries
 * first have their start times recomputed. onPostExecute adds the entry itself to the sources and
 * calls completion.
 */
package com.evvania.ikea.kmsapplication.tasks

import android.os.AsyncTask
import com.kaltura.client.APIOkRequestsExecutor
import com.kaltura.client.Client
import com.kaltura.client.enums.ThumbCuePointSubType
import com.kaltura.client.services.BaseEntryService
import com.kaltura.client.services.CuePointService
import com.kaltura.client.services.ThumbAssetService
import com.kaltura.client.types.BaseEntry
import com.kaltura.client.types.BaseEntryFilter
import com.kaltura.client.types.CuePoint
import com.kaltura.client.types.ListResponse
import com.kaltura.client.types.LiveStreamEntry
import com.kaltura.client.types.MediaEntry
import com.kaltura.client.types.ThumbCuePoint
import com.kaltura.client.types.ThumbCuePointFilter
import com.kaltura.client.utils.response.OnCompletion
import com.kaltura.client.utils.response.base.Response
import com.evvania.ikea.kmsapplication.data.RichMediaContentData
import com.evvania.ikea.kmsapplication.data.RichMediaSourceData
import com.evvania.ikea.kmsapplication.data.ThumbExpandedCuePointData
import java.util.concurrent.CountDownLatch

/**
 * completion receives null when no cue points and no child sources were found. Otherwise it
 * receives the sources, with this entry last, and the sorted cue points.
 */
class FetchCuePointsAndMultiSourcesTask(private val client: Client, private val entryId : String,
                                        internal val isLiveEntry: Boolean, private val thumbnailUrl: String,
                                        private val completion: (RichMediaContentData?) -> Unit)
    : AsyncTask<Void, Void, Boolean>() {

    /**
     * Written by executor callbacks and replaced again after sorting. It is read in onPostExecute
     * only after mDoneSignal reaches zero.
     */
    internal var thumbExpandedCuepoints: List<ThumbExpandedCuePointData> = emptyList()
    private var multipleSources: List<RichMediaSourceData> = emptyList()
    private val mExecutor: APIOkRequestsExecutor
    /**
     * One count for the child entry list chain and one for the cue point chain.
     */
    internal val mDoneSignal = CountDownLatch(2)

    /**
     * Pixel bounds placed into URLs by buildChapterThumbnailUrl.
     */
    private val maxThumbnailWidth = 540
    private val maxThumbnailHeight = 300

    init {
        mExecutor = APIOkRequestsExecutor.getExecutor()
    }

    /**
     * Each fetch has its own try, so an exception while building or queueing one request does not
     * stop the other. The result is false only if waiting on mDoneSignal throws.
     */
    override fun doInBackground(vararg params: Void?): Boolean {
        try {
            fetchCuePoints()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            fetchMultipleSources()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var taskCompleted = true
        try {
            // Blocks until both chains have counted down, so onPostExecute sees both results.
            mDoneSignal.await()

        } catch (e: Exception) {
            e.printStackTrace()
            taskCompleted = false
        }

        return taskCompleted
    }

    private fun fetchMultipleSources() {
        val filter = BaseEntryFilter()
        filter.parentEntryIdEqual(entryId)

        val entryListRequestBuilder = BaseEntryService.list(filter)

        entryListRequestBuilder.setCompletion(object : OnCompletion<Response<ListResponse<BaseEntry>>> {
            override fun onComplete(response: Response<ListResponse<BaseEntry>>?) {
                if (response?.results != null && response.results.objects != null
                        && response.results.objects.size > 0) {

                    // Only MediaEntry children become sources, and mapNotNull below drops any
                    // child without an id.
                    val entries = response.results.objects
                            .filterIsInstance<MediaEntry>()
                            .toList()

                    multipleSources = entries
                            .mapNotNull { it.id?.let { id -> RichMediaSourceData(id, it.thumbnailUrl) } }
                            .toMutableList()
                }
                // Counted down even when the response is empty or missing, so the background wait
                // can still end.
                mDoneSignal.countDown()
            }
        })

        val entryListRequest = entryListRequestBuilder.build(client)
        mExecutor.queue(entryListRequest)
    }

    private fun fetchCuePoints() {
        val filter  = ThumbCuePointFilter()
        filter.entryIdIn(entryId)

        val cuePointListRequestBuilder = CuePointService.list(filter)
        cuePointListRequestBuilder.setCompletion(object : OnCompletion<Response<ListResponse<CuePoint>>> {
            override fun onComplete(response: Response<ListResponse<CuePoint>>?) {
                if (response?.results != null && response.results.objects != null
                        && response.results.objects.size > 0) {

                    val cuePoints = response.results.objects as List<ThumbCuePoint>

                    val mutableThumbExpandedCuepoints = ArrayList<ThumbExpandedCuePointData>(cuePoints.size)

                    // One count per cue point. It drops immediately for cue points without an
                    // asset, or in fetchThumbAssetUrl's handler for those with one.
                    val thumbAssetsCount  = CountDownLatch(cuePoints.size)

                    cuePoints.forEach { thumbCuePoint ->
                        thumbCuePoint.description = thumbCuePoint.description?.replace("&quot;", "\"")
                        if (thumbCuePoint.assetId != null) {
                            fetchThumbAssetUrl(thumbCuePoint, thumbAssetsCount) {
                                // Asset URL handlers can run on executor threads alongside each
                                // other, so additions to the shared list are locked.
                                synchronized(mutableThumbExpandedCuepoints) {
                                    mutableThumbExpandedCuepoints.add(ThumbExpandedCuePointData(thumbCuePoint, it))
                                }
                            }
                        } else {
                            synchronized(mutableThumbExpandedCuepoints) {
                                mutableThumbExpandedCuepoints.add(
                                        ThumbExpandedCuePointData(thumbCuePoint,
                                                thumbCuePoint.startTime?.let { buildChapterThumbnailUrl(it) }.orEmpty()))
                            }
                            thumbAssetsCount.countDown()
                        }
                    }

                    // The list is published before the wait. Asset handlers keep adding to it
                    // until thumbAssetsCount reaches zero, and a cue point whose URL response has
                    // no result is never added.
                    thumbExpandedCuepoints = mutableThumbExpandedCuepoints

                    // Wait until every cue point has its thumbnail URL
                    thumbAssetsCount.await()
                }

                // For live entries, sorting, numbering and the countdown run inside the entry
                // request's completion, so they follow the start time rewrite. This branch also
                // runs when no cue points came back.
                if (isLiveEntry) {
                    calculateLiveCuepointsStartTime(thumbExpandedCuepoints) {
                        thumbExpandedCuepoints = sortCuePointsByStartTime(thumbExpandedCuepoints)
                        configureCuePointsTypeNumbers(thumbExpandedCuepoints)
                        mDoneSignal.countDown()
                    }
                } else {
                    thumbExpandedCuepoints = sortCuePointsByStartTime(thumbExpandedCuepoints)
                    configureCuePointsTypeNumbers(thumbExpandedCuepoints)
                    mDoneSignal.countDown()
                }
            }
        })

        val cuePointListRequest = cuePointListRequestBuilder.build(client)
        mExecutor.queue(cuePointListRequest)
    }

    internal fun calculateLiveCuepointsStartTime(thumbExpandedCuepoints: List<ThumbExpandedCuePointData?>?, completion: () -> Unit) {
        val entryListRequestBuilder = BaseEntryService.get(entryId)

        entryListRequestBuilder.setCompletion { response ->

            response?.results?.let {
                val liveEntry = it as LiveStreamEntry

                thumbExpandedCuepoints?.filterNotNull()?.forEach {
                    // Start becomes the difference times 1000. For example, createdAt 1000130 and
                    // firstBroadcast 1000100 give 30000, the scale buildChapterThumbnailUrl
                    // divides by 1000.
                    it.thumbCuePoint.startTime = (it.thumbCuePoint.createdAt - liveEntry.firstBroadcast) * 1000
                }
            }

            // Called whether or not results arrived, so the caller's countdown still happens.
            completion()
        }

        val entryListRequest = entryListRequestBuilder.build(client)
        mExecutor.queue(entryListRequest)
    }

    /**
     * Chapters are numbered 1, 2, and so on. Each other cue point gets "chapter.page", with the
     * page restarting at 1 after every chapter. For example, CHAPTER, other, other, CHAPTER, other
     * gives "1", "1.1", "1.2", "2", "2.1". Cue points before any chapter get "0.1", "0.2".
     */
    internal fun configureCuePointsTypeNumbers(thumbExpandedCuepoints: List<ThumbExpandedCuePointData>) {
        var chapterNumber = 1
        var pageNumber = 1

        thumbExpandedCuepoints.forEach {
            val cueType = it.thumbCuePoint.subType
            if (cueType == ThumbCuePointSubType.CHAPTER) {
                it.cuepointTypeRelatedNumberString = chapterNumber.toString()
                chapterNumber++
                pageNumber = 1
            } else {
                it.cuepointTypeRelatedNumberString = "${chapterNumber - 1}.${pageNumber}"
                pageNumber++
            }
        }
    }

    /**
     * Returns an empty list for null or empty input and drops null items. The sort is stable and
     * places null start times first.
     */
    internal fun sortCuePointsByStartTime(cuePoints: List<ThumbExpandedCuePointData?>?): List<ThumbExpandedCuePointData> {
        if (cuePoints != null && cuePoints.isNotEmpty()) {
            return cuePoints.filterNotNull().sortedWith(compareBy { it.thumbCuePoint.startTime })
        }

        return emptyList()
    }

    internal fun buildChapterThumbnailUrl(seekTime: Int): String {
        // For example, seekTime 65500 gives ".../width/540/height/300/vid_sec/65", because the
        // division by 1000 is integer division.
        return "$thumbnailUrl/width/$maxThumbnailWidth/height/$maxThumbnailHeight/vid_sec/${seekTime / 1000}"
    }

    /**
     * completion runs only when the response carries a URL. The latch is counted down on every
     * response, so a failed lookup does not block the cue point handler.
     */
    internal fun fetchThumbAssetUrl(cuePoint: ThumbCuePoint, thumbAssetsCount : CountDownLatch, completion : (String) -> Unit) {
        val thumbAssetUrlRequestBuilder = ThumbAssetService.getUrl(cuePoint.assetId)
        thumbAssetUrlRequestBuilder.setCompletion(object : OnCompletion<Response<String>> {
            override fun onComplete(response: Response<String>?) {
                if (response?.results != null) {
                    completion(response.results)
                }
                thumbAssetsCount.countDown()
            }
        })
        val thumbAssetUrlRequest = thumbAssetUrlRequestBuilder.build(client)
        mExecutor.queue(thumbAssetUrlRequest)
    }

    /**
     * Runs on the main thread after doInBackground. The Boolean result is not consulted.
     */
    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)

        if (thumbExpandedCuepoints.isEmpty() && multipleSources.isEmpty()) {
            completion(null)
        } else {
            if (multipleSources.isNotEmpty()) {
                val sources = multipleSources.toMutableList()
                // Child sources come first, and the entry itself is appended last.
                sources.add(RichMediaSourceData(entryId, thumbnailUrl))
                multipleSources = sources
            } else {
                // With no children, the entry alone is the single source.
                multipleSources = listOf(RichMediaSourceData(entryId, thumbnailUrl))
            }
            completion(RichMediaContentData(
                    multipleSources,
                    thumbExpandedCuepoints))
        }
    }

}
