package com.evvania.ikea.kmsapplication.services;

import android.content.Context;
import android.content.Intent;

import com.evvania.ikea.kmssdk.Models.KMSEntry;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class EntryDataFetcher {

    static EntryDataFetcher _instance = new EntryDataFetcher();
    private boolean mServiceStarted = false;
    private final Semaphore mSemaphore = new Semaphore(1);

    ArrayList<EntryNotifyDataInterface> mCallBackList = null;
    KMSEntry mCachedData = null;

    public EntryDataFetcher() {
        mCallBackList = new ArrayList<EntryNotifyDataInterface>();
    }

    public static EntryDataFetcher getInstance() {
        return _instance;
    }

    public void fetchData(Context context, String entryId, EntryNotifyDataInterface endi) {
        try {
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (mCachedData != null && endi != null) {
            endi.DataLoadCompleted(mCachedData);
        } else {
            if (endi != null) {
                mCallBackList.add(endi);
            }

            if (mServiceStarted == false) {
                mServiceStarted = true;
                Intent intent = new Intent(context, EntryIntentService.class);
                intent.putExtra("entry_id", entryId);
                context.startService(intent);
            }
        }

        mSemaphore.release();
    }

    public void clearCache() {
        mCachedData = null;
    }

    public void dataLoadComplete(KMSEntry result) {
        try {
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mCachedData = result;
        for (int index = 0; index < mCallBackList.size(); index++) {
            mCallBackList.get(index).DataLoadCompleted(mCachedData);
        }
        mCallBackList.clear();
        mServiceStarted = false;
        mSemaphore.release();
    }

    public void dataLoadFailed(boolean retryAllowed) {
        try {
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        for (int index = 0; index < mCallBackList.size(); index++) {
            mCallBackList.get(index).DataLoadFailed(retryAllowed);
        }
        mCallBackList.clear();
        mServiceStarted = false;
        mSemaphore.release();
    }

    public interface EntryNotifyDataInterface {
        void DataLoadCompleted(KMSEntry entry);

        void DataLoadFailed(boolean retryAllowed);
    }
}
