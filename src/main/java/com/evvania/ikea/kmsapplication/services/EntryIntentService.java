/*
 * Handles one entry request per intent on the IntentService worker thread. It reads the id from
 * the "entry_id" extra set by EntryDataFetcher.startLoad and asks the SDK entries controller for
 * that entry. The result or failure goes back to the fetcher, which answers the callbacks for that
 * id and may start the next load.
 */
package com.evvania.ikea.kmsapplication.services;

import android.app.IntentService;
import android.content.Intent;

import com.evvania.ikea.kmssdk.Controllers.KMSEntriesController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.KMSFilter;

public class EntryIntentService extends IntentService {

    public EntryIntentService() {
        super("EntryIntentService");
    }

    public EntryIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        KMS kms = KMS.getInstance(this);
        final String entryId = intent.getStringExtra("entry_id");

        final KMSEntriesController entriesController = kms.getEntriesController();
        if (entriesController != null) {
            KMSFilter mFilter = new KMSFilter();
            mFilter.setPage(1);

            entriesController.getEntry(entryId, new KMSFilter(), new KMSEntriesController.OnGetEntryListener() {
                @Override
                public void onGetEntryCompleted(KMSEntry result) {
                    EntryDataFetcher.getInstance().dataLoadComplete(result);
                }

                @Override
                public void onGetEntryFailed(boolean isAccessForbidden) {
                    EntryDataFetcher.getInstance().dataLoadFailed(isAccessForbidden);
                }
            });

        } else {
            // A missing controller is reported as an ordinary failure, with isAccessForbidden
            // false.
            EntryDataFetcher.getInstance().dataLoadFailed(false);
        }
    }
}
