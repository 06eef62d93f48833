/*
 * Background worker started by MyMediaDataFetcher. It requests the user's media list from the KMS
 * entries controller and reports success or failure to that fetcher.
 */
package com.evvania.ikea.kmsapplication.services;

import android.app.IntentService;
import android.content.Intent;

import com.evvania.ikea.kmssdk.Controllers.KMSEntriesController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSEntriesList;

public class MyMediaIntentService extends IntentService {

    public MyMediaIntentService() {
        super("MyMediaIntentService");
    }

    public MyMediaIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        KMS kms = KMS.getInstance(this);
        KMSEntriesController entriesController = kms.getEntriesController();
        // A missing controller is reported as a failure, so the fetcher's waiting listeners are
        // released.
        if (entriesController != null) {
            // An empty KMSFilter is passed, so paging and the other filter values are KMSFilter's
            // defaults.
            entriesController.getMyMedia(new KMSFilter(), new KMSEntriesController.OnGetEntryListListener() {
                @Override
                public void onGetEntryListCompleted(KMSEntriesList entryList) {
                    MyMediaDataFetcher.getInstance().dataLoadComplete(entryList);
                }

                @Override
                public void onGetEntryListFailed() {
                    MyMediaDataFetcher.getInstance().dataLoadFailed();
                }
            });
        } else {
            MyMediaDataFetcher.getInstance().dataLoadFailed();
        }
    }
}
