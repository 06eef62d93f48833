/*
 * Background worker started by MyHistoryDataFetcher. It asks the KMS entries controller for one
 * page of the user's history and forwards the outcome to the fetcher singleton.
 */
package com.evvania.ikea.kmsapplication.services;

import android.app.IntentService;
import android.content.Intent;

import com.evvania.ikea.kmssdk.Controllers.KMSEntriesController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSEntriesList;

public class MyHistoryIntentService extends IntentService {

    public MyHistoryIntentService() {
        super("MyHistoryIntentService");
    }

    public MyHistoryIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        KMS kms = KMS.getInstance(this);
        // With no "page" extra the value is 0, which is what arrives when fetchData was given a
        // null page.
        int page = intent.getIntExtra("page", 0);
        KMSFilter filter = new KMSFilter();
        filter.setPage(page);
        KMSEntriesController entriesController = kms.getEntriesController();
        // Without a controller the fetcher is told the load failed, which releases its queued
        // listeners and lets a later fetchData start again.
        if (entriesController != null) {
            // Both listener outcomes go to the fetcher, which is the only place its running flag
            // is cleared.
            entriesController.getMyHistory(filter, new KMSEntriesController.OnGetEntryListListener() {
                @Override
                public void onGetEntryListCompleted(KMSEntriesList entryList) {
                    MyHistoryDataFetcher.getInstance().dataLoadComplete(entryList);
                }

                @Override
                public void onGetEntryListFailed() {
                    MyHistoryDataFetcher.getInstance().dataLoadFailed();
                }
            });
        } else {
            MyHistoryDataFetcher.getInstance().dataLoadFailed();
        }
    }
}
