/*
 * Background worker started by PublishDataFetcher. It requests the publish categories for one
 * entry from the KMS publish controller and returns the result or the failure to that fetcher.
 */
package com.evvania.ikea.kmsapplication.services;

import android.app.IntentService;
import android.content.Intent;

import com.evvania.ikea.kmssdk.Controllers.KMSPublishController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.Publish.KMSPublishLists;

public class PublishIntentService extends IntentService
{
    public PublishIntentService()
    {
        super("PublishIntentService");
    }

    public PublishIntentService(String name)
    {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        KMS kms = KMS.getInstance(this);
        // The entry id set by PublishDataFetcher.startLoad; null if the extra is absent.
        String metaDataVar = intent.getStringExtra("entry_id");
        KMSPublishController publishController = kms.getPublishController();
        // With no controller the fetcher is told the load failed, so it can notify that entry's
        // listeners and move on to the next queued entry.
        if (publishController != null)
        {

            // null is passed as the second argument. Both outcomes go back to the fetcher, which
            // matches them to the entry recorded when the load started.
            publishController.getPublishCategories(metaDataVar, null, new KMSPublishController.OnGetPublishCategoriesListener()
            {
                @Override
                public void onGetPublishCategoriesCompleted(KMSPublishLists categoryList)
                {
                    PublishDataFetcher.getInstance().dataLoadComplete(categoryList);
                }

                @Override
                public void onGetPublishCategoriesFailed()
                {
                    PublishDataFetcher.getInstance().dataLoadFailed();
                }
            });
        }
        else
        {
            PublishDataFetcher.getInstance().dataLoadFailed();
        }
    }
}
