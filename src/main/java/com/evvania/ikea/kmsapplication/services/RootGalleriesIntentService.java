/*
 * Background worker started by RootGalleriesDataFetcher. It asks the KMS galleries controller for
 * the root galleries and forwards the result or the failure to that fetcher.
 */
package com.evvania.ikea.kmsapplication.services;

import android.app.IntentService;
import android.content.Intent;

import com.evvania.ikea.kmssdk.Controllers.KMSGalleriesController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSGalleriesList;

public class RootGalleriesIntentService extends IntentService
{

    public RootGalleriesIntentService()
    {
        super("RootGalleriesIntentService");
    }

    public RootGalleriesIntentService(String name)
    {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        KMS kms = KMS.getInstance(this);
        final KMSGalleriesController galleriesController = kms.getGalleriesController();
        if (galleriesController != null)
        {
            // Both listener outcomes are forwarded to the fetcher, which is the only place its
            // running flag is cleared and its listeners are notified.
            galleriesController.getRootGalleries(new KMSGalleriesController.OnGetGalleryListListener()
            {
                @Override
                public void onGetGalleryListCompleted(KMSGalleriesList galleryList)
                {
                    RootGalleriesDataFetcher.getInstance().dataLoadComplete(galleryList);
                }

                @Override
                public void onGetGalleryListFailed()
                {
                    RootGalleriesDataFetcher.getInstance().dataLoadFailed();
                }
            });
        }
        else
        {
            // A missing controller counts as a failed load, so queued listeners are not left
            // waiting.
            RootGalleriesDataFetcher.getInstance().dataLoadFailed();
        }
    }
}
