/*
 * Loads the full gallery list page by page and shares it among callers. fetchData answers from the
 * cache, or queues the callback and starts GalleriesIntentService without a page extra. Each page
 * result arrives in dataLoadComplete, which appends it to the cache. It then starts the next page
 * until the cached count reaches the reported total, and at that point notifies every queued
 * callback. A failure discards the partial list and resets the page counter. A one-permit
 * semaphore guards the queue, the cache, the page and the flag.
 */
package com.evvania.ikea.kmsapplication.services;

import android.content.Context;
import android.content.Intent;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSGalleriesList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class GalleriesDataFetcher {
    static GalleriesDataFetcher _instance = new GalleriesDataFetcher();
    private boolean mServiceStarted = false;
    private final Semaphore mSemaphore = new Semaphore(1);

    /**
     * Number of the last page requested; fetchData sets it to 0, and each startGalleriesService
     * increments it before sending it.
     */
    private int page;

    ArrayList<GalleriesNotifyDataInterface> mCallBackList = null;

    KMSGalleriesList mCachedData = null;
    private Context mContext;
    private KMSApplication mApp;

    public GalleriesDataFetcher() {
        mCallBackList = new ArrayList<GalleriesNotifyDataInterface>();
    }

    public static GalleriesDataFetcher getInstance() {
        return _instance;
    }

    public void fetchData(Context c, GalleriesNotifyDataInterface endi) {
        try {
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        // The latest caller's context is kept for starting the services for the following pages.
        mContext = c;

        if (mCachedData != null && endi != null) {
            endi.DataLoadCompleted(mCachedData);
        } else {

            if (endi != null) {
                mCallBackList.add(endi);
            }

            if (mServiceStarted == false) {
                mServiceStarted = true;
                // The first service gets no page extra, so it reads the default 0, which matches
                // this counter.
                page = 0;
                c.startService(new Intent(c, GalleriesIntentService.class));
            }
        }

        mSemaphore.release();
    }

    public void clearCache() {
        mCachedData = null;
    }

    public void dataLoadComplete(KMSGalleriesList result, Context c) {

        mApp = (KMSApplication) c.getApplicationContext();

        try {
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Example with a total of 1200 and pages of 500: the first result fills the cache with
        // 500, pages 1 and 2 add 500 and 200, and at 1200 the callbacks fire.
        if (mCachedData == null) {
            mCachedData = result;

            // While items remain, the callbacks keep waiting and mServiceStarted stays true, so
            // new fetchData calls only join the queue.
            if (mCachedData.getObjects().size() < mCachedData.getTotalCount()) {
                startGalleriesService();
            } else {
                for (int index = 0; index < mCallBackList.size(); index++) {
                    mCallBackList.get(index).DataLoadCompleted(mCachedData);
                }
                mCallBackList.clear();
                mServiceStarted = false;
            }
        } else {
            List resultList = result.getObjects();
            mCachedData.getObjects().addAll(resultList);

            if (mCachedData.getObjects().size() < mCachedData.getTotalCount()) {
                startGalleriesService();
            } else {
                for (int index = 0; index < mCallBackList.size(); index++) {
                    mCallBackList.get(index).DataLoadCompleted(mCachedData);
                }
                mCallBackList.clear();
                mServiceStarted = false;
            }
        }

        // Runs after every page, so the application holds the partial list while loading
        // continues.
        mApp.setAllGalleries(mCachedData);


        mSemaphore.release();
    }

    private void startGalleriesService() {
        Intent intent = new Intent(mContext, GalleriesIntentService.class);
        page++;
        intent.putExtra("page", page);
        mContext.startService(intent);
    }

    public void dataLoadFailed() {
        try {
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        for (int index = 0; index < mCallBackList.size(); index++) {
            mCallBackList.get(index).DataLoadFailed();
        }
        mCallBackList.clear();
        // Dropping the partial list makes the next fetchData restart from page 0.
        mCachedData = null;
        page = 0;
        mServiceStarted = false;
        mSemaphore.release();
    }

    public interface GalleriesNotifyDataInterface {
        void DataLoadCompleted(KMSGalleriesList result);

        void DataLoadFailed();
    }
}
