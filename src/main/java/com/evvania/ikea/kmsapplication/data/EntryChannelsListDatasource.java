/*
 * Builds the channel list shown for one entry. loadSubscribedToChannelsData first fetches the
 * user's channels filtered by type "subscribe", then the entry's publish categories. It keeps only
 * categories whose publish status is set, marks those whose id matches a fetched channel, sorts
 * them by name and passes them to the listener. updateSubscriptionStatesForChannels flips the
 * subscription of each channel it is given.
 */
package com.evvania.ikea.kmsapplication.data;

import android.app.Activity;

import com.evvania.ikea.kmssdk.Controllers.KMSChannelsController;
import com.evvania.ikea.kmssdk.Controllers.KMSPublishController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSChannel;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSChannelsList;
import com.evvania.ikea.kmssdk.Models.Publish.KMSPublishCategory;
import com.evvania.ikea.kmssdk.Models.Publish.KMSPublishLists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EntryChannelsListDatasource {

    /**
     * Sent with the publish-categories request, so it decides which entry's categories are loaded.
     */
    public String entryId;
    private Activity mActivity;

    public EntryChannelsListDatasource(Activity activity, String entryId) {
        this.entryId = entryId;
        mActivity = activity;
    }

    /**
     * Replaced on each load call, so callbacks still pending from an earlier call report to the
     * newest listener.
     */
    private EntryChannelsListDatasourceListener mEntryChannelsListDatasourceListener;

    public void loadSubscribedToChannelsData(
            final EntryChannelsListDatasourceListener listener) {
        mEntryChannelsListDatasourceListener = listener;

        KMSChannelsController controller = KMS.getInstance(mActivity).getChannelsController();

        KMSFilter myChannelsFilter = new KMSFilter();
        myChannelsFilter.setType("subscribe");
        controller.getMyChannelsList(myChannelsFilter,
                new KMSChannelsController.OnGetChannelListListener() {
                    @Override
                    public void onGetChannelListFailed() {
                        if (null != mEntryChannelsListDatasourceListener) {
                            mEntryChannelsListDatasourceListener.onLoadDataFailure();
                        }
                    }

                    @Override
                    public void onGetChannelListCompleted(final KMSChannelsList channelsList) {
                        // With no listener set, the publish categories are never requested.
                        if (null != mEntryChannelsListDatasourceListener) {

                            KMSPublishController controller = KMS.getInstance(mActivity).getPublishController();
                            // Without a publish controller neither success nor failure is
                            // reported, so the listener hears nothing.
                            if(controller != null)
                            {
                                controller.getPublishCategories(entryId, null,
                                        new KMSPublishController.OnGetPublishCategoriesListener() {
                                            public void onGetPublishCategoriesFailed() {
                                                mEntryChannelsListDatasourceListener.onLoadDataFailure();
                                            }

                                            @Override
                                            public void onGetPublishCategoriesCompleted(KMSPublishLists publishLists) {
                                                List<KMSPublishCategory> categories = new ArrayList<KMSPublishCategory>();
                                                // Either list may be null and is then skipped; the
                                                // order in which categories are added does not
                                                // matter because they are sorted by name afterwards.
                                                List<KMSPublishCategory> myChannels = publishLists.getMyChannels();
                                                List<KMSPublishCategory> otherChannels = publishLists.getOtherChannels();
                                                if (myChannels != null) {
                                                    for (KMSPublishCategory item : myChannels) {
                                                        if (item.isPublishStatus())
                                                            categories.add(item);
                                                    }
                                                }
                                                if (otherChannels != null) {
                                                    for (KMSPublishCategory item : otherChannels) {
                                                        if (item.isPublishStatus())
                                                            categories.add(item);
                                                    }
                                                }
                                                //check for subscribed channels
                                                for (KMSChannel subscribedChannel : (List<KMSChannel>) (List) channelsList
                                                        .getObjects()) {
                                                    // Compares every subscribed channel with every
                                                    // category by id; a category that matches nothing
                                                    // keeps whatever flag it already had, because this
                                                    // loop only ever sets it to true.
                                                    for (KMSPublishCategory category : categories) {
                                                        if (subscribedChannel.getId().equals(
                                                                category.getId())) {
                                                            category.setCurrentUserSubscribed(true);
                                                        }
                                                    }
                                                }
                                                //sort list by name
                                                Collections.sort(categories, new Comparator<KMSPublishCategory>() {
                                                    @Override
                                                    public int compare(KMSPublishCategory category1, KMSPublishCategory category2) {
                                                        // String.compareTo is case-sensitive, so "Zebra"
                                                        // sorts before "apple".
                                                        return category1.getName().compareTo(category2.getName());
                                                    }
                                                });

                                                mEntryChannelsListDatasourceListener.onLoadDataSuccess(categories);
                                            }
                                        });
                            }
                        }
                    }
                });

    }

    /**
     * Toggles each channel in the list: one flagged as subscribed is unsubscribed, and any other
     * is subscribed. The calls pass no listener, so their outcome is not reported here.
     */
    public void updateSubscriptionStatesForChannels(final ArrayList<KMSPublishCategory> subscribedChannels) {
        for (KMSPublishCategory channel : subscribedChannels) {
            if (channel.isCurrentUserSubscribed())
                KMS.getInstance(mActivity).getChannelsController().unsubscribeAction(channel.getId());
            else
                KMS.getInstance(mActivity).getChannelsController().subscribeAction(channel.getId());
        }
    }

    /**
     * Receives the outcome of loadSubscribedToChannelsData, with success delivering the filtered,
     * flagged and name-sorted categories.
     */
    public interface EntryChannelsListDatasourceListener {
        void onLoadDataSuccess(List<KMSPublishCategory> channels);

        void onLoadDataFailure();
    }
}
