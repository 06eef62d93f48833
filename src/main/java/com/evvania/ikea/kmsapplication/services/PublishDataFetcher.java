package com.evvania.ikea.kmsapplication.services;

import android.content.Context;
import android.content.Intent;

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

    ArrayList<PublishNotifyDataInterface> mCallBackList = null;
    KMSPublishLists mCachedData = null;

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
            if (!mServiceStarted)
            {
                mServiceStarted = true;
                Intent intent = new Intent(context, PublishIntentService.class);
                intent.putExtra("entry_id",entryId);
                context.startService(intent);
            }
        }
        mSemaphore.release();
    }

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
