/*
 * Process-wide singleton that loads and caches the user's own media entry list. fetchData serves a
 * listener from the cache, or queues it and starts MyMediaIntentService when no load is running.
 * dataLoadComplete and dataLoadFailed, called by that service, notify and clear every queued
 * listener and allow the next load. A one-permit semaphore keeps these calls from interleaving.
 */
package com.evvania.ikea.kmsapplication.services;

import android.content.Context;
import android.content.Intent;

import com.evvania.ikea.kmssdk.Models.ListResponse.KMSEntriesList;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class MyMediaDataFetcher {
    static MyMediaDataFetcher _instance = new MyMediaDataFetcher();

    public static MyMediaDataFetcher getInstance() {
        return _instance;
    }

    public MyMediaDataFetcher() {
        mCallBackList = new ArrayList<MyMediaNotifyDataInterface>();
    }

    ArrayList<MyMediaNotifyDataInterface> mCallBackList = null;
    KMSEntriesList mCachedData = null;
    private boolean mServiceStarted = false;
    /**
     * Single permit: at most one of fetchData, dataLoadComplete and dataLoadFailed runs at a time.
     */
    private final Semaphore mSemaphore = new Semaphore(1);

    public void fetchData(Context context, MyMediaNotifyDataInterface delegate) {

        try {
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if ((mCachedData != null) && (delegate != null)) {
            delegate.dataLoadCompleted(mCachedData);
        } else {
            if (delegate != null) {
                mCallBackList.add(delegate);
            }
            // With a null context the delegate is queued but no load starts, so it waits for a
            // later call that has a context.
            if (!mServiceStarted && (context != null)) {
                mServiceStarted = true;
                Intent intent = new Intent(context, MyMediaIntentService.class);
                context.startService(intent);
            }
        }
        mSemaphore.release();
    }
    /**
     * Clears only the data; the next fetchData with a context starts a new load.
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
        // Listeners are called while the permit is held and must not call back into this fetcher
        // synchronously.
        for (int i = 0; i < mCallBackList.size(); i++) {
            mCallBackList.get(i).dataLoadCompleted(mCachedData);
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
            mCallBackList.get(i).dataLoadFailed();
        }
        mCallBackList.clear();
        mServiceStarted = false;

        mSemaphore.release();
    }

    public interface MyMediaNotifyDataInterface {
        void dataLoadCompleted(KMSEntriesList data);

        void dataLoadFailed();
    }
}
