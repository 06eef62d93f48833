/*
 * Fetches one entry's sources and cue points on a background task and passes the result, with the
 * entry id, to a callback.
 */
package com.evvania.ikea.kmsapplication.data

import android.content.Context
import com.kaltura.client.Client
import com.evvania.ikea.kmsapplication.tasks.FetchCuePointsAndMultiSourcesTask
import com.evvania.ikea.kmssdk.KMS
import io.fabric.sdk.android.services.concurrency.AsyncTask

class RichMediaDatasource(context: Context, private val entryId: String, private val isLiveEntry: Boolean, private val thumbnailUrl: String, ks: String) {
    /**
     * Sets the given ks on the client obtained from KMS before any fetch is made with it.
     */
    private val mClient: Client =  KMS.getInstance(context).client.apply{this.ks = ks}

    fun getRichMediaContent(completion: (RichMediaContentData?, String) -> Unit) {
        try {
            // The completion gets the task's result, which may be null, paired with entryId so the
            // caller can tell which entry it belongs to.
            val fetchCuePointsAndMultiSourcesTask = FetchCuePointsAndMultiSourcesTask(mClient, entryId, isLiveEntry, thumbnailUrl) { cuePointsAndSourcesData ->
                completion(cuePointsAndSourcesData, entryId)
            }
            fetchCuePointsAndMultiSourcesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } catch (e: Exception) {
        }
    }
}
