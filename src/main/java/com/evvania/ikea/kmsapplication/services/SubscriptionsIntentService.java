/*
 * Job-queued worker that collects all channels the current user is subscribed to, page by page. It
 * stores their ids as comma-separated text through Utils.setUserSubscriptions, keyed by user id
 * and partner id. onHandleWork resets the state and requests page 1. Each completed page is added
 * to the list, and the next page is requested until the reported total is reached. The text is
 * then written.
 */
package com.evvania.ikea.kmsapplication.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Controllers.KMSChannelsController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSChannel;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSChannelsList;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSGalleriesList;

import java.util.ArrayList;

public class SubscriptionsIntentService extends JobIntentService implements KMSChannelsController.OnGetChannelListListener {

    private KMSChannelsController channelsController;
    private KMSFilter mFilter;
    /**
     * 500 channels per request, so 1200 subscriptions take pages 1, 2 and 3.
     */
    public static final int PAGE_SIZE = 500;
    private KMS mKms;
    private KMSGalleriesList allGalleries = null;
    ArrayList<KMSChannel> mChannelsList;
    private int mPage = 0;

    public SubscriptionsIntentService() {
    }

    public static void enqueueWork(Context context, Intent work) {
        // Job id 1 is used for all work enqueued to this service.
        enqueueWork(context, SubscriptionsIntentService.class, 1, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Paging still starts at 1 whatever the "page" extra says, because getMyChannels builds a
        // new filter from mPage.
        mFilter = new KMSFilter();
        int pageNumber = intent.getIntExtra("page", 0);
        mFilter.setPage(pageNumber);
        mFilter.setPageSize(PAGE_SIZE);
        mFilter.setType("subscribe");
        mPage = 1;
        // A fresh list for each work item, so ids from an earlier run are not carried over.
        mChannelsList = new ArrayList<>();
        getMyChannels(mPage);
    }

    private void getMyChannels(int page) {
        mFilter = new KMSFilter();
        mFilter.setPage(page);
        mFilter.setPageSize(PAGE_SIZE);
        mFilter.setType("subscribe");
        mKms = KMS.getInstance(this);
        channelsController = mKms.getChannelsController();
        // With no controller nothing is requested and no subscriptions are written.
        if (channelsController != null) {
            channelsController.getMyChannelsList(mFilter, this);
        }
    }

    @Override
    public void onGetChannelListCompleted(KMSChannelsList channelList) {
        if (channelList != null) {
            mChannelsList.addAll(channelList.getObjects());
        }
        // Another page is requested while fewer channels are collected than the reported total.
        // With a total of 1200, pages 1 and 2 give 1000, so page 3 is requested.
        if (channelList != null && channelList.getTotalCount() > mChannelsList.size()) {
            getMyChannels(++mPage);
        } else {
            // Each id is followed by a comma, so ids 7 and 9 give "7,9,"; with no channels the
            // stored text is empty.
            StringBuilder sub = new StringBuilder();
            for (KMSChannel tmpChannel : mChannelsList) {
                sub.append(tmpChannel.getId()).append(",");
            }
            // Written only when the KMS user access and config are both available, keyed by their
            // user id and partner id.
            if (KMS.getInstance(this) != null && KMS.getInstance(this).getUserAccess() != null && KMS.getInstance(this).getConfig() != null) {
                Utils.setUserSubscriptions(this, KMS.getInstance(this).getUserAccess().getUserId(), KMS.getInstance(this).getConfig().getPartnerId(), sub.toString());
            }
        }
    }

    /**
     * A failed page writes nothing, so the subscriptions stored before stay in place.
     */
    @Override
    public void onGetChannelListFailed() {

    }
}
