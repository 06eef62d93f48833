/*
 * Builds the subscriptions section, which lists either subscribed entries or subscribed channels,
 * depending on a config flag. initView wires up the title, the tap-to-find shortcut and a
 * horizontal recycler view, puts the section into a loading state, and then starts one request.
 * That request's callbacks swap in an adapter or show an empty or error message. In entries mode,
 * a scroll listener requests further pages from the entries controller and appends them to the
 * adapter. Channels mode asks for up to 500 channels in a single request, and the More button
 * hands the stored channel list to the subscriptions screen.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.ChannelsListActivity;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmsapplication.activities.MySubscriptionsActivity;
import com.evvania.ikea.kmsapplication.adapters.SinglePlaylistAdapter;
import com.evvania.ikea.kmsapplication.adapters.SubChannelsAdapter;
import com.evvania.ikea.kmsapplication.listeners.EndlessRecyclerOnScrollListener;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Controllers.KMSChannelsController;
import com.evvania.ikea.kmssdk.Controllers.KMSEntriesController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSConfig;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSChannelsList;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSEntriesList;

import java.util.ArrayList;

public class MySubscriptionsLayout extends LinearLayout {

    private KMSEntriesList mOriginalEntriesList;
    /**
     * Only the channels-mode request assigns this, possibly to null; the More button reads it at
     * tap time, so it is null if that request has not completed.
     */
    private KMSChannelsList mOriginalChannelsList;
    /**
     * Hidden while loading; shown when a request returns no items or when the entries request
     * fails.
     */
    private FrameLayout mTapToFindLayout;

    /**
     * Kept in a field so the nested page callback, inside which this refers to the callback
     * object, can detach the listener once everything is loaded.
     */
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;

    public MySubscriptionsLayout(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the inflated subscriptions layout to this view lets initView find its children
        // with findViewById.
        inflater.inflate(R.layout.my_subscriptions_layout, this, true);
    }

    public MySubscriptionsLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.my_subscriptions_layout, this, true);
    }

    public MySubscriptionsLayout(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.my_subscriptions_layout, this, true);
    }

    /**
     * Each call resets the section to its loading state and starts a new request. The result codes
     * 1 and 18 from the screens opened here return to the given activity.
     */
    public void initView(final KMSActivity activity) {
        // The config flag read here decides which of the two request paths below runs.
        KMSConfig config = KMS.getInstance(getContext()).getConfig();
        findViewById(R.id.my_subscription_container).setVisibility(VISIBLE);

        TextView titleTextView = findViewById(R.id.subscription_title);
        // The no-argument toUpperCase uses the device's default locale.
        titleTextView.setText(getContext().getString(R.string.my_subscriptions).toUpperCase());

        final RecyclerView subscriptionRecyclerView = findViewById(R.id.subscription_recycler_view);

        final TextView subscriptionMore = findViewById(R.id.subscription_more);
        subscriptionMore.setTextColor(Utils.getAppColor(getContext()));
        subscriptionMore.setText(getContext().getString(R.string.more));
        subscriptionRecyclerView.setHasFixedSize(true);

        final View emptySubscriptionLayout = findViewById(R.id.empty_subscription);
        final TextView subscriptionMessage = findViewById(R.id.subscription_loading);
        mTapToFindLayout = findViewById(R.id.tap_to_find_layout);
        ImageView findSomethingImage = findViewById(R.id.tap_to_find_imageview);
        TextView findSomethingText = findViewById(R.id.tap_to_find_textview);

        findSomethingImage.setColorFilter(Utils.getAppColor(activity));
        findSomethingText.setText(activity.getString(R.string.tap_here_to_find_some));
        // Opens the channel list with request code 1, distinct from the 18 used by the More
        // button.
        mTapToFindLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ChannelsListActivity.class);
                activity.startActivityForResult(intent,1);
            }
        });
        subscriptionMessage.setText(activity.getString(R.string.subscription_loading));

        // Declared final so the entries-mode scroll listener, created later inside a callback, can
        // bind to it.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        subscriptionRecyclerView.setLayoutManager(layoutManager);
        // Loading state: the placeholder with its loading message is visible, tap-to-find is
        // hidden, and the list is INVISIBLE, so it keeps its layout space.
        emptySubscriptionLayout.setVisibility(VISIBLE);
        mTapToFindLayout.setVisibility(GONE);
        subscriptionRecyclerView.setVisibility(View.INVISIBLE);

        if (config.isShowEntriesInMySubscriptionSection()) {
            // The first page uses a default KMSFilter, so its page and size come from that class's
            // defaults.
            KMS.getInstance(activity).getEntriesController().getMySubscriptionEntries(new KMSFilter(), new KMSEntriesController.OnGetEntryListListener(){

                @Override
                public void onGetEntryListCompleted(KMSEntriesList kmsEntriesList) {

                    mOriginalEntriesList = kmsEntriesList;

                    // A null response, null objects and an empty list all lead to the
                    // no-subscriptions message.
                    if(kmsEntriesList != null && kmsEntriesList.getObjects() != null && kmsEntriesList.getObjects().size() > 0) {
                        emptySubscriptionLayout.setVisibility(View.INVISIBLE);
                        subscriptionRecyclerView.setVisibility(View.VISIBLE);
                        subscriptionMore.setVisibility(VISIBLE);

                        // Final so the page callback below can append to this same adapter.
                        final SinglePlaylistAdapter adapter = new SinglePlaylistAdapter(activity, (ArrayList<KMSEntry>) kmsEntriesList.getObjects(), null, "", "", false);
                        mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
                            @Override
                            public void onLoadMore(int page) {
                                // Each page request gets a fresh filter that carries only the page
                                // number the listener reports.
                                KMSFilter filter =  new KMSFilter();
                                filter.setPage(page);
                                KMS.getInstance(activity).getEntriesController().getMySubscriptionEntries(filter, new KMSEntriesController.OnGetEntryListListener(){

                                    @Override
                                    public void onGetEntryListCompleted(KMSEntriesList kmsEntriesList) {
                                        // An empty or null page adds nothing, but any non-null
                                        // response still reaches the total check below.
                                        if(kmsEntriesList != null && kmsEntriesList.getObjects() != null && kmsEntriesList.getObjects().size() > 0) {
                                            adapter.addEntries((ArrayList<KMSEntry>) kmsEntriesList.getObjects());
                                        }
                                        // The total is taken from the latest page response, not
                                        // from the first one. With 20 items shown and a reported
                                        // total of 20, the listener is removed; any other count
                                        // keeps it attached.
                                        if (kmsEntriesList != null && adapter.getItemCount() == kmsEntriesList.getTotalCount()){
                                            subscriptionRecyclerView.removeOnScrollListener(mEndlessRecyclerOnScrollListener);
                                        }
                                    }

                                    // A failed page leaves the list and the listener as they were.
                                    @Override
                                    public void onGetEntryListFailed() {

                                    }
                                });
                            }
                        };
                        // Paging is attached only when the first page falls short of the total,
                        // for example 10 of 35.
                        if (adapter.getItemCount() < kmsEntriesList.getTotalCount()){
                            subscriptionRecyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);
                        }

                        subscriptionRecyclerView.setAdapter(adapter);
                        subscriptionMore.setVisibility(VISIBLE);
                    }else{
                        // A successful but empty result shows the shortcut and the
                        // no-subscriptions text; the list becomes GONE and stops taking space.
                        emptySubscriptionLayout.setVisibility(View.VISIBLE);
                        mTapToFindLayout.setVisibility(VISIBLE);
                        subscriptionRecyclerView.setVisibility(View.GONE);
                        subscriptionMessage.setText(activity.getString(R.string.you_have_no_subscriptions_yet));
                    }
                }

                @Override
                public void onGetEntryListFailed() {
                    // The entries failure shows the error text and the tap-to-find shortcut
                    // together.
                    emptySubscriptionLayout.setVisibility(VISIBLE);
                    mTapToFindLayout.setVisibility(VISIBLE);
                    subscriptionRecyclerView.setVisibility(View.GONE);
                    subscriptionMessage.setText(activity.getString(R.string.subscription_loading_error));
                }
            });
        } else {
            // Channels mode: subscribed channels are fetched instead of entries.
            KMSChannelsController channelsController = KMS.getInstance(getContext()).getChannelsController();
            KMSFilter filter = new KMSFilter();
            filter.setType("subscribe");
            // One request for page 1 with a page size of 500; no scroll listener is added in this
            // mode, so nothing past that first page is requested.
            filter.setPageSize(500);
            filter.setPage(1);
            channelsController.getMyChannelsList(filter, new KMSChannelsController.OnGetChannelListListener() {
                @Override
                public void onGetChannelListCompleted(KMSChannelsList kmsChannelsList) {

                    mOriginalChannelsList = kmsChannelsList;
                    if (kmsChannelsList != null && kmsChannelsList.getObjects() != null && kmsChannelsList.getObjects().size() > 0) {
                        // A raw ArrayList cast hands the channel objects to the adapter without a
                        // type check on their elements.
                        SubChannelsAdapter adapter = new SubChannelsAdapter(activity, (ArrayList) kmsChannelsList.getObjects());
                        subscriptionRecyclerView.setAdapter(adapter);
                        subscriptionMore.setVisibility(VISIBLE);
                        subscriptionRecyclerView.setVisibility(VISIBLE);
                        emptySubscriptionLayout.setVisibility(View.INVISIBLE);
                    } else {
                        emptySubscriptionLayout.setVisibility(View.VISIBLE);
                        mTapToFindLayout.setVisibility(VISIBLE);
                        subscriptionRecyclerView.setVisibility(View.GONE);
                        subscriptionMessage.setText(activity.getString(R.string.you_have_no_subscriptions_yet));
                    }
                }

                @Override
                public void onGetChannelListFailed() {
                    // Unlike the entries failure, this leaves the tap-to-find shortcut in its
                    // earlier state and keeps the list INVISIBLE rather than GONE.
                    emptySubscriptionLayout.setVisibility(VISIBLE);
                    subscriptionRecyclerView.setVisibility(View.INVISIBLE);
                    subscriptionMessage.setText(activity.getString(R.string.subscription_loading_error));
                }
            });
        }

        // Installed on every call, whatever the request outcome; the channel list is read only
        // when the button is tapped, so it holds whatever the channels callback has stored by
        // then.
        subscriptionMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!activity.hasConnection()) {
                    activity.showNoConnectionSnackbar();
                }else{
                    Intent intent = new Intent(activity, MySubscriptionsActivity.class);
                    KMSApplication application = (KMSApplication) activity.getApplicationContext();
                    // The channel list travels through the application object rather than the
                    // intent.
                    application.setCurrentChannelList(mOriginalChannelsList);

                    activity.startActivityForResult(intent, 18);
                }
            }
        });
    }
}
