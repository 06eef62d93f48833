/*
 * Shared singleton that loads publish category lists one entry at a time and caches only the
 * latest entry's result. fetchData answers from the cache when the entry id matches the cached
 * one. Otherwise it queues the listener and its entry id in two parallel lists and, if idle,
 * starts PublishIntentService for that entry. When dataLoadComplete or dataLoadFailed arrives,
 * only listeners queued for the loading entry are notified and removed, and then the first
 * remaining entry is loaded. Requests for several entries are therefore served one entry after
 * another, in queue order.
 */
package com.evvania.ikea.kmsapplication.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evvania.ikea.kmssdk.Models.Publish.KMSPublishLists;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class PublishDataFetcher {

    public interface PublishNotifyDataInterface
    {
        void DataLoadCompleted(KMSPublishLists data);
        void DataLoadFailed();
    }

    static PublishDataFetcher _instance = new PublishDataFetcher();
    public static PublishDataFetcher getInstance()
    {
        return _instance;
    }
    public PublishDataFetcher()
    {
        mCallBackList = new ArrayList<PublishNotifyDataInterface>();
    }

    /**
     * Parallel to mCallBackEntryIds: position i there is the entry id requested by listener i
     * here, so every add and remove must touch both lists.
     */
    ArrayList<PublishNotifyDataInterface> mCallBackList = null;
    KMSPublishLists mCachedData = null;
    /**
     * Entry id that mCachedData belongs to; compared with TextUtils.equals, so two null ids count
     * as equal.
     */
    String mCachedEntryId = null;
    ArrayList<String> mCallBackEntryIds = new ArrayList<String>();
    /**
     * Entry id of the running request; it decides which queued listeners a result belongs to.
     */
    private String mLoadingEntryId = null;
    /**
     * Application context kept from the latest start, so the result callbacks, which get no
     * context, can start the next queued load.
     */
    private Context mContext = null;

    private boolean mServiceStarted = false;
    private final Semaphore mSemaphore = new Semaphore(1);

    public void fetchData(Context context, String entryId, PublishNotifyDataInterface delegate)
    {

        try
        {
            mSemaphore.acquire();
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        if (mCachedData != null && delegate != null && TextUtils.equals(entryId, mCachedEntryId))
        {
            delegate.DataLoadCompleted(mCachedData);
        }
        else
        {
            // A null delegate adds no entry id, so its entry is loaded only if this call finds the
            // fetcher idle.
            if (delegate != null)
            {
                mCallBackList.add(delegate);
                mCallBackEntryIds.add(entryId);
            }
            if (!mServiceStarted)
            {
                startLoad(context, entryId);
            }
        }
        mSemaphore.release();
    }

    /**
     * Must be called with the permit held. It records the running entry and context before the
     * service starts.
     */
    private void startLoad(Context context, String entryId)
    {
        mServiceStarted = true;
        mLoadingEntryId = entryId;
        mContext = context.getApplicationContext();
        Intent intent = new Intent(context, PublishIntentService.class);
        intent.putExtra("entry_id",entryId);
        context.startService(intent);
    }

    /**
     * Drops the data but keeps mCachedEntryId; the cache test also needs non-null data, so the
     * next call for any entry reloads.
     */
    public void clearCache()
    {
        mCachedData = null;
    }

    public void dataLoadComplete(KMSPublishLists data)
    {
        try
        {
            mSemaphore.acquire();
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        mCachedData = data;
        // The cache now belongs to the entry just loaded and replaces any earlier entry's data.
        mCachedEntryId = mLoadingEntryId;
        // The index moves on only when nothing was removed, because a removal shifts the next
        // element into slot i. For queued ids [A, B, A] with A loading, both A listeners are
        // called and removed, leaving [B].
        for (int i = 0; i < mCallBackList.size(); )
        {
            if (TextUtils.equals(mCallBackEntryIds.get(i), mLoadingEntryId))
            {
                mCallBackEntryIds.remove(i);
                mCallBackList.remove(i).DataLoadCompleted(mCachedData);
            }
            else
            {
                i++;
            }
        }
        mServiceStarted = false;
        // Listeners still queued belong to other entries; the first one's entry loads next, B in
        // the example above.
        if (!mCallBackList.isEmpty() && mContext != null)
        {
            startLoad(mContext, mCallBackEntryIds.get(0));
        }
        mSemaphore.release();
    }

    public void dataLoadFailed()
    {
        try
        {
            mSemaphore.acquire();
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        // Only listeners for the failed entry are told. The cache and its entry id keep their
        // previous values.
        for (int i = 0; i < mCallBackList.size(); )
        {
            if (TextUtils.equals(mCallBackEntryIds.get(i), mLoadingEntryId))
            {
                mCallBackEntryIds.remove(i);
                mCallBackList.remove(i).DataLoadFailed();
            }
            else
            {
                i++;
            }
        }
        mServiceStarted = false;
        if (!mCallBackList.isEmpty() && mContext != null)
        {
            // The next waiting entry is still loaded after a failure, so one bad entry does not
            // stall the others.
            startLoad(mContext, mCallBackEntryIds.get(0));
        }
        mSemaphore.release();
    }
}
