/*
 * Shares one channel-list load among many callers. fetchData answers from the cached list when
 * there is one. Otherwise it queues the callback and starts ChannelsIntentService, unless a load
 * is already running. The service reports back through dataLoadComplete or dataLoadFailed, which
 * notify and clear every queued callback. A one-permit semaphore guards the queue, the cache and
 * the started flag, so a request that arrives during a load only joins the queue.
 */
package com.evvania.ikea.kmsapplication.services;

import android.content.Context;
import android.content.Intent;

import com.evvania.ikea.kmssdk.Models.ListResponse.KMSChannelsList;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class ChannelsDataFetcher {

    static ChannelsDataFetcher _instance = new ChannelsDataFetcher();
    /**
     * True from the moment a load is started until its success or failure is reported; while it is
     * true, fetchData queues callbacks without starting another service.
     */
    private boolean mServiceStarted = false;
    private final Semaphore mSemaphore = new Semaphore(1);

    ArrayList<ChannelsNotifyDataInterface> mCallBackList = null;
    KMSChannelsList mCachedData = null;

    public ChannelsDataFetcher() {
        mCallBackList = new ArrayList<ChannelsNotifyDataInterface>();
    }

    public static ChannelsDataFetcher getInstance() {
        return _instance;
    }

    /**
     * A null callback is not queued, but it still starts a load when none is running, which fills
     * the cache for later callers.
     */
    public void fetchData(Context context, ChannelsNotifyDataInterface cndi) {
        try {
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (mCachedData != null && cndi != null) {
            cndi.DataLoadCompleted(mCachedData);
        } else {
            if (cndi != null) {
                mCallBackList.add(cndi);
            }

            if (mServiceStarted == false) {
                mServiceStarted = true;
                context.startService(new Intent(context, ChannelsIntentService.class));
            }
        }

        mSemaphore.release();
    }

    public void clearCache() {
        mCachedData = null;
    }

    public void dataLoadComplete(KMSChannelsList result) {
        try {
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A null result is stored as is, which leaves the cache empty, so the next fetchData
        // starts a new load.
        mCachedData = result;
        for (int index = 0; index < mCallBackList.size(); index++) {
            mCallBackList.get(index).DataLoadCompleted(mCachedData);
        }
        mCallBackList.clear();
        // Resetting the flag lets the next uncached fetchData start a fresh load.
        mServiceStarted = false;
        mSemaphore.release();
    }

    public void dataLoadFailed() {
        try {
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // No cache is written here, so the next fetchData retries the load.
        for (int index = 0; index < mCallBackList.size(); index++) {
            mCallBackList.get(index).DataLoadFailed();
        }
        mCallBackList.clear();
        mServiceStarted = false;
        mSemaphore.release();
    }

    public interface ChannelsNotifyDataInterface {
        void DataLoadCompleted(KMSChannelsList kmsChannelsList);

        void DataLoadFailed();
    }
}
