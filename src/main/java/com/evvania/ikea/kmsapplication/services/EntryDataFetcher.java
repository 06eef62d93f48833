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
    String mCachedEntryId = null;
    String mLoadingEntryId = null;
    Context mContext = null;
    ArrayList<String> mDeferredEntryIds = new ArrayList<String>();
    ArrayList<EntryNotifyDataInterface> mDeferredCallBacks = new ArrayList<EntryNotifyDataInterface>();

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

        if (mCachedData != null && endi != null && sameEntryId(mCachedEntryId, entryId)) {
            endi.DataLoadCompleted(mCachedData);
        } else if (mServiceStarted && !sameEntryId(mLoadingEntryId, entryId)) {
            mDeferredEntryIds.add(entryId);
            mDeferredCallBacks.add(endi);
        } else {
            if (endi != null) {
                mCallBackList.add(endi);
            }

            if (mServiceStarted == false) {
                mServiceStarted = true;
                mLoadingEntryId = entryId;
                mContext = context.getApplicationContext();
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
        mCachedEntryId = mLoadingEntryId;
        for (int index = 0; index < mCallBackList.size(); index++) {
            mCallBackList.get(index).DataLoadCompleted(mCachedData);
        }
        mCallBackList.clear();
        mServiceStarted = false;
        startDeferredLoad();
        mSemaphore.release();
    }

    private static boolean sameEntryId(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    private void startDeferredLoad() {
        if (mDeferredEntryIds.isEmpty() || mContext == null) {
            return;
        }
        String entryId = mDeferredEntryIds.get(0);
        int index = 0;
        while (index < mDeferredEntryIds.size()) {
            if (sameEntryId(entryId, mDeferredEntryIds.get(index))) {
                mDeferredEntryIds.remove(index);
                EntryNotifyDataInterface endi = mDeferredCallBacks.remove(index);
                if (endi != null) {
                    mCallBackList.add(endi);
                }
            } else {
                index++;
            }
        }
        mServiceStarted = true;
        mLoadingEntryId = entryId;
        Intent intent = new Intent(mContext, EntryIntentService.class);
        intent.putExtra("entry_id", entryId);
        mContext.startService(intent);
    }

    public void dataLoadFailed(boolean isAccessForbidden) {
        try {
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        for (int index = 0; index < mCallBackList.size(); index++) {
            mCallBackList.get(index).DataLoadFailed(isAccessForbidden);
        }
        mCallBackList.clear();
        mServiceStarted = false;
        startDeferredLoad();
        mSemaphore.release();
    }

    public interface EntryNotifyDataInterface {
        void DataLoadCompleted(KMSEntry entry);

        void DataLoadFailed(boolean isAccessForbidden);
    }
}
