/*
 * Runs one channel-list request on the IntentService worker thread. It asks the SDK channels
 * controller for page 1 and hands the outcome to the shared ChannelsDataFetcher, which then
 * answers its queued callbacks.
 */
package com.evvania.ikea.kmsapplication.services;

import android.app.IntentService;
import android.content.Intent;

import com.evvania.ikea.kmssdk.Controllers.KMSChannelsController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSChannelsList;

public class ChannelsIntentService extends IntentService {

    public ChannelsIntentService() {
        super("ChannelsIntentService");
    }

    public ChannelsIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        KMS kms = KMS.getInstance(this);
        final KMSChannelsController channelsController = kms.getChannelsController();
        // Without a controller no request can be made, so the failure path is taken at once, which
        // also resets the fetcher's started flag.
        if (channelsController != null) {
            KMSFilter mFilter = new KMSFilter();
            mFilter.setPage(1);

            // Both listener methods go to the fetcher singleton, which clears its queue and
            // started flag in either case.
            channelsController.getChannelsList(mFilter, new KMSChannelsController.OnGetChannelListListener() {
                @Override
                public void onGetChannelListCompleted(KMSChannelsList result) {
                    ChannelsDataFetcher.getInstance().dataLoadComplete(result);
                }

                @Override
                public void onGetChannelListFailed() {
                    ChannelsDataFetcher.getInstance().dataLoadFailed();
                }
            });

        } else {
            ChannelsDataFetcher.getInstance().dataLoadFailed();
        }
    }
}
