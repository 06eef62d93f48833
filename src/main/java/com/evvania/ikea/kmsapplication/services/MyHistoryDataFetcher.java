/*
 * Process-wide singleton that loads the user's history entry list and shares the result. fetchData
 * answers a listener at once from the cache, or queues it and starts MyHistoryIntentService when
 * no load is running. The service reports back through dataLoadComplete or dataLoadFailed; each
 * notifies and clears all queued listeners and allows a new load. A one-permit semaphore
 * serialises these three methods, which can be called from different threads.
 */
package com.evvania.ikea.kmsapplication.services;

import android.content.Context;
import android.content.Intent;

import com.evvania.ikea.kmssdk.Models.ListResponse.KMSEntriesList;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class MyHistoryDataFetcher {
    static MyHistoryDataFetcher _instance = new MyHistoryDataFetcher();

    public static MyHistoryDataFetcher getInstance() {
        return _instance;
    }

    public MyHistoryDataFetcher() {
        mCallBackList = new ArrayList<MyHistoryNotifyDataInterface>();
    }

    /**
     * Listeners waiting for the load that is currently running.
     */
    ArrayList<MyHistoryNotifyDataInterface> mCallBackList = null;
    KMSEntriesList mCachedData = null;
    /**
     * Set when a service start is requested and cleared when the service reports; it stops a
     * second load from starting while one is pending.
     */
    private boolean mServiceStarted = false;

    private final Semaphore mSemaphore = new Semaphore(1);

    /**
     * page is used only when this call starts the service. It is not part of the cache check, so
     * cached data is returned whatever page is asked for.
     */
    public void fetchData(Context context, Integer page, MyHistoryNotifyDataInterface delegate) {

        try {
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A null delegate never receives cached data, but it can still start a load when none is
        // running.
        if ((mCachedData != null) && (delegate != null)) {
            delegate.historyDataLoadCompleted(mCachedData);
        } else {
            if (delegate != null) {
                mCallBackList.add(delegate);
            }
            if (!mServiceStarted) {
                mServiceStarted = true;
                Intent intent = new Intent(context, MyHistoryIntentService.class);
                if (page != null) {
                    intent.putExtra("page", page);
                }
                context.startService(intent);
            }
        }
        mSemaphore.release();
    }
    /**
     * Only drops the cache; queued listeners and a running load are untouched, and the next
     * fetchData starts a fresh load.
     */
    public void clearCache(){
        mCachedData = null;
    }

    public void dataLoadComplete(KMSEntriesList data) {

        try {
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mCachedData = data;
        // Listeners run while the permit is held, so they must not call back into this fetcher
        // synchronously, or they block.
        for (int i = 0; i < mCallBackList.size(); i++) {
            mCallBackList.get(i).historyDataLoadCompleted(mCachedData);
        }
        mCallBackList.clear();
        mServiceStarted = false;
        mSemaphore.release();
    }

    public void dataLoadFailed() {
        try {
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < mCallBackList.size(); i++) {
            mCallBackList.get(i).historyDataLoadFailed();
        }
        mCallBackList.clear();
        mServiceStarted = false;
        mSemaphore.release();
    }

    public interface MyHistoryNotifyDataInterface {
        void historyDataLoadCompleted(KMSEntriesList data);

        void historyDataLoadFailed();

    }
}
