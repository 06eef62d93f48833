/*
 * Loads single entries one at a time through EntryIntentService, pairing each queued callback with
 * the entry id it asked for. fetchData answers at once when the cached entry has the requested id.
 * Otherwise it queues the callback and starts a load, unless one is already running.
 * dataLoadComplete and dataLoadFailed answer only the callbacks for the id being loaded, then
 * start a load for the oldest remaining request. A one-permit semaphore guards both lists, the
 * cache and the loading state.
 */
package com.evvania.ikea.kmsapplication.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evvania.ikea.kmssdk.Models.KMSEntry;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class EntryDataFetcher {

    static EntryDataFetcher _instance = new EntryDataFetcher();
    private boolean mServiceStarted = false;
    private final Semaphore mSemaphore = new Semaphore(1);

    /**
     * Kept index-aligned with mCallBackEntryIds: both lists gain and lose elements at the same
     * position.
     */
    ArrayList<EntryNotifyDataInterface> mCallBackList = null;
    KMSEntry mCachedData = null;
    /**
     * Id that mCachedData belongs to; it is copied from mLoadingEntryId when a load completes.
     */
    String mCachedEntryId = null;
    ArrayList<String> mCallBackEntryIds = new ArrayList<String>();
    private String mLoadingEntryId = null;
    /**
     * Application context, kept so that a finished load can start the next queued one without a
     * caller's context.
     */
    private Context mContext = null;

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

        // A null callback is not queued, but it can still start a load, which fills the cache for
        // that id.
        if (mCachedData != null && endi != null && TextUtils.equals(entryId, mCachedEntryId)) {
            endi.DataLoadCompleted(mCachedData);
        } else {
            if (endi != null) {
                mCallBackList.add(endi);
                mCallBackEntryIds.add(entryId);
            }

            // A request for another id while a load runs waits in the queue and is started after
            // the current load ends.
            if (mServiceStarted == false) {
                startLoad(context, entryId);
            }
        }

        mSemaphore.release();
    }

    private void startLoad(Context context, String entryId) {
        mServiceStarted = true;
        mLoadingEntryId = entryId;
        mContext = context.getApplicationContext();
        Intent intent = new Intent(context, EntryIntentService.class);
        intent.putExtra("entry_id", entryId);
        context.startService(intent);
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
        // The index advances only when nothing is removed, since a removal shifts later elements
        // down. Example: queued ids [a, b, a] with a loading answer both callbacks for a and leave
        // [b].
        for (int index = 0; index < mCallBackList.size(); ) {
            if (TextUtils.equals(mCallBackEntryIds.get(index), mLoadingEntryId)) {
                mCallBackEntryIds.remove(index);
                mCallBackList.remove(index).DataLoadCompleted(mCachedData);
            } else {
                index++;
            }
        }
        mServiceStarted = false;
        // The next load takes the id at index 0, the earliest request still waiting, such as b in
        // the example above.
        if (!mCallBackList.isEmpty() && mContext != null) {
            startLoad(mContext, mCallBackEntryIds.get(0));
        }
        mSemaphore.release();
    }

    public void dataLoadFailed(boolean isAccessForbidden) {
        try {
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        for (int index = 0; index < mCallBackList.size(); ) {
            // Only callbacks for the failed id get the failure; the others stay queued for their
            // own load.
            if (TextUtils.equals(mCallBackEntryIds.get(index), mLoadingEntryId)) {
                mCallBackEntryIds.remove(index);
                mCallBackList.remove(index).DataLoadFailed(isAccessForbidden);
            } else {
                index++;
            }
        }
        mServiceStarted = false;
        if (!mCallBackList.isEmpty() && mContext != null) {
            startLoad(mContext, mCallBackEntryIds.get(0));
        }
        mSemaphore.release();
    }

    public interface EntryNotifyDataInterface {
        void DataLoadCompleted(KMSEntry entry);

        void DataLoadFailed(boolean isAccessForbidden);
    }
}
