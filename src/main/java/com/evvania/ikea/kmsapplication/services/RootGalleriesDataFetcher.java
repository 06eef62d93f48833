/*
 * Process-wide singleton that loads the root gallery list once and shares it. fetchData answers
 * from the cache, or queues the listener and starts RootGalleriesIntentService when no load is
 * running. That service calls dataLoadComplete or dataLoadFailed, which notify and clear every
 * queued listener and allow the next load. A one-permit semaphore serialises these three methods
 * across threads.
 */
package com.evvania.ikea.kmsapplication.services;

import android.content.Context;
import android.content.Intent;

import com.evvania.ikea.kmssdk.Models.ListResponse.KMSGalleriesList;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class RootGalleriesDataFetcher
{
    public interface RootGalleriesNotifyDataInterface
    {
        void DataLoadCompleted(KMSGalleriesList data);
        void DataLoadFailed();
    }

    static RootGalleriesDataFetcher _instance = new RootGalleriesDataFetcher();
    public static RootGalleriesDataFetcher getInstance()
    {
        return _instance;
    }
    public RootGalleriesDataFetcher()
    {
        mCallBackList = new ArrayList<RootGalleriesNotifyDataInterface>();
    }

    ArrayList<RootGalleriesNotifyDataInterface> mCallBackList = null;
    KMSGalleriesList mCachedData = null;

    /**
     * Set when the service is started and cleared by either result method, so callers arriving
     * during a load only queue.
     */
    private boolean mServiceStarted = false;
    private final Semaphore mSemaphore = new Semaphore(1);

    public void fetchData(Context context, RootGalleriesNotifyDataInterface delegate)
    {

        try
        {
            mSemaphore.acquire();
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        // A null delegate gets nothing from the cache but can still start a load when idle.
        if (mCachedData != null && delegate != null)
        {
            delegate.DataLoadCompleted(mCachedData);
        }
        else
        {
            if (delegate != null)
            {
                mCallBackList.add(delegate);
            }
            // The context is not null-checked; a null context here would fail when the Intent is
            // built.
            if (!mServiceStarted)
            {
                mServiceStarted = true;
                context.startService(new Intent(context, RootGalleriesIntentService.class));
            }
        }
        mSemaphore.release();
    }

    /**
     * Only the data is dropped; the next fetchData triggers a fresh load.
     */
    public void clearCache()
    {
        mCachedData = null;
    }

    public void dataLoadComplete(KMSGalleriesList data)
    {
        try
        {
            mSemaphore.acquire();
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        mCachedData = data;
        // Listeners are called with the permit held, so they must not call back into this fetcher
        // synchronously.
        for (int i = 0; i < mCallBackList.size(); i++)
        {
            mCallBackList.get(i).DataLoadCompleted(mCachedData);
        }
        mCallBackList.clear();
        mServiceStarted = false;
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

        for (int i = 0; i < mCallBackList.size(); i++)
        {
            mCallBackList.get(i).DataLoadFailed();
        }
        mCallBackList.clear();
        mServiceStarted = false;
        mSemaphore.release();
    }
}
