/*
 * Lets the user pick a time on a circular chooser, fetches random entries whose duration falls in
 * the range mapped to that choice, and shows them as a swipe deck. Four containers (time chooser,
 * progress, results, no results) are switched by showProgressBar, showTimeChooser and showResults
 * so that one is visible at a time. The go button calls getRandomEntries, and the controller
 * answers through onGetEntryListCompleted or onGetEntryListFailed. A right swipe puts the entry
 * back at the end of the deck. onActivityResult fetches again when the application reports an
 * update newer than the last request.
 */
package com.evvania.ikea.kmsapplication.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmsapplication.adapters.InspireMeCircleLayoutAdapter;
import com.evvania.ikea.kmsapplication.adapters.InspireMeResultAdapter;
import com.evvania.ikea.kmsapplication.swipeDeck.SwipeDeck;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmsapplication.views.CircleLayout;
import com.evvania.ikea.kmssdk.Controllers.KMSEntriesController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSEntriesList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class InspireMeFragment extends Fragment implements KMSEntriesController.OnGetEntryListListener, SwipeDeck.SwipeDeckCallback {

    private CircleLayout mCircularLayout;
    private InspireMeCircleLayoutAdapter mAdapter;

    private View mTimeChooserContainer;
    private View mProgressBarContainer;
    private View mResultsContainer;
    private View mNoResultsContainer;

    private ImageView mProgressBar;
    private AnimationDrawable mProgressAnimation;
    private SwipeDeck mResultSwipeDeck;

    private InspireMeResultAdapter mResultAdapter;

    /**
     * Maps each minute value offered by the chooser to a (lower, upper) duration pair. For key 10
     * the bounds 300 and 600 are 5 and 10 times 60, so each range runs from the next smaller
     * choice to the chosen one. The range for 3 starts at 0, and the range for 75 reaches 60000.
     * Every value the adapter can return must be a key here, or getRandomEntries throws
     * NullPointerException when it reads first.
     */
    private LinkedHashMap<Integer, Pair<Integer, Integer>> mDurationMap;

    /**
     * Wall-clock millis of the last request sent, not of its completion. It stays 0 until the
     * first request.
     */
    private long mLastUpdateTime = 0;
    private TextView mDigging;
    private TextView mTryAgain;
    private TextView mInspireTitle;
    private TextView mInspireButton;
    private TextView mNoResults;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // LinkedHashMap keeps the keys in insertion order, which matches the order in which the
        // same values are added to mAdapter below.
        mDurationMap = new LinkedHashMap<>();
        mDurationMap.put(5, new Pair<>(180, 300));
        mDurationMap.put(3, new Pair<>(0, 180));
        mDurationMap.put(75, new Pair<>(3600, 60000));
        mDurationMap.put(60, new Pair<>(2700, 3600));
        mDurationMap.put(45, new Pair<>(1800, 2700));
        mDurationMap.put(30, new Pair<>(1200, 1800));
        mDurationMap.put(20, new Pair<>(900, 1200));
        mDurationMap.put(15, new Pair<>(600, 900));
        mDurationMap.put(10, new Pair<>(300, 600));

        // The chooser offers exactly these nine values in this order. Each one must also be a key
        // of mDurationMap.
        mAdapter = new InspireMeCircleLayoutAdapter(getContext());
        mAdapter.add(5);
        mAdapter.add(3);
        mAdapter.add(75);
        mAdapter.add(60);
        mAdapter.add(45);
        mAdapter.add(30);
        mAdapter.add(20);
        mAdapter.add(15);
        mAdapter.add(10);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_inspire_me, container, false);

        view.findViewById(R.id.root_view).setBackgroundColor(Utils.getAppColor(getContext()));

        mResultsContainer = view.findViewById(R.id.results_container);
        mTimeChooserContainer = view.findViewById(R.id.time_chooser_container);
        mProgressBarContainer = view.findViewById(R.id.progress_bar_container);
        mNoResultsContainer = view.findViewById(R.id.no_results_container);

        mProgressBar = (ImageView) view.findViewById(R.id.progress_bar);
        mProgressBar.setBackgroundResource(R.drawable.search_loading);
        mProgressAnimation = (AnimationDrawable) mProgressBar.getBackground();

        mCircularLayout = (CircleLayout) view.findViewById(R.id.circularLayout);
        mCircularLayout.setAdapter(mAdapter);
        // The count of 9 matches the nine values added to mAdapter in onCreate.
        mCircularLayout.setChildrenCount(9);
        mCircularLayout.setRadius(8);
        mCircularLayout.init();

        View goBtn = view.findViewById(R.id.go_button);
        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getRandomEntries();
            }
        });

        mResultSwipeDeck = (SwipeDeck) view.findViewById(R.id.result_swipe_deck);

        View tryAgainBtn = view.findViewById(R.id.try_again_button);
        TextView tryAgainText = (TextView) view.findViewById(R.id.try_again_text);

        tryAgainText.setText(getString(R.string.try_again));

        tryAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the deck before going back to the chooser, so that no old cards stay
                // behind for the next search.
                mResultAdapter.removeAll();
                showTimeChooser();
            }
        });

        View tryAgainNoResultBtn = view.findViewById(R.id.try_again_no_result_button);
        tryAgainNoResultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeChooser();
            }
        });

        mResultSwipeDeck.setCallback(this);

        mResultSwipeDeck.setLeftImage(R.id.dismiss_view);
        mResultSwipeDeck.setRightImage(R.id.skip_view);

        // The deck starts empty and showResults fills it. The cast means the host activity must be
        // a KMSActivity.
        mResultAdapter = new InspireMeResultAdapter(new ArrayList<>(), (KMSActivity) getActivity());
        mResultSwipeDeck.setAdapter(mResultAdapter);

        mDigging = (TextView) view.findViewById(R.id.inspire_me_digging);
        mTryAgain = (TextView) view.findViewById(R.id.inspire_me_try_again);
        mInspireTitle= (TextView) view.findViewById(R.id.inspire_me_title);
        mInspireButton = (TextView) view.findViewById(R.id.inspire_me_button);
        mNoResults = (TextView) view.findViewById(R.id.no_results);

        mDigging.setText(getString(R.string.digging_for_inspiration));
        mTryAgain.setText(getString(R.string.try_again));
        mInspireTitle.setText(getString(R.string.inspire_me_title));
        mInspireButton.setText(getString(R.string.inspire_me_button));
        mNoResults.setText(getString(R.string.we_couldn_t_find_anything));

        // The fragment always opens on the time chooser, with the progress animation stopped.
        showTimeChooser();

        return view;
    }

    /**
     * Checks connectivity, switches to the progress view, looks up the bounds for the current
     * chooser value and sends an asynchronous request that answers through this fragment's
     * listener methods.
     */
    private void getRandomEntries() {
        KMSActivity activity = (KMSActivity) getActivity();

        if (!activity.hasConnection()) {
            activity.showNoConnectionSnackbar();
            return;
        }

        showProgressBar();

        KMSEntriesController controller = KMS.getInstance(getContext()).getEntriesController();

        Integer time = mAdapter.getCurrentMinutes();

        int durationEarly = mDurationMap.get(time).first;
        int durationLate = mDurationMap.get(time).second;

        // The upper bound is passed before the lower one: choosing 10 minutes calls
        // getRandomEntries(600, 300, ...). The request uses an empty KMSFilter.
        controller.getRandomEntries(durationLate, durationEarly, new KMSFilter(), this);
        mLastUpdateTime = System.currentTimeMillis();
    }

    private void showProgressBar() {
        mProgressBarContainer.setVisibility(View.VISIBLE);
        mResultsContainer.setVisibility(View.INVISIBLE);
        mTimeChooserContainer.setVisibility(View.INVISIBLE);
        mNoResultsContainer.setVisibility(View.INVISIBLE);
        mProgressAnimation.start();
    }

    private void showTimeChooser() {
        mProgressBarContainer.setVisibility(View.INVISIBLE);
        mResultsContainer.setVisibility(View.INVISIBLE);
        mTimeChooserContainer.setVisibility(View.VISIBLE);
        mNoResultsContainer.setVisibility(View.INVISIBLE);
        mProgressAnimation.stop();
    }

    /**
     * A null or empty list shows the no-results container. Otherwise the deck is refilled with the
     * entries, followed by one null item, and the skipped flag is reset for the new set.
     */
    private void showResults(KMSEntriesList entries) {
        if (entries != null && entries.size() > 0) {
            mProgressBarContainer.setVisibility(View.INVISIBLE);
            mResultsContainer.setVisibility(View.VISIBLE);
            mTimeChooserContainer.setVisibility(View.INVISIBLE);
            mNoResultsContainer.setVisibility(View.INVISIBLE);
            mProgressAnimation.stop();

            mResultAdapter.removeAll();
            // Casts through a raw ArrayList so the objects list can be read as KMSEntry items. Any
            // element that is not a KMSEntry fails with ClassCastException inside the loop.
            for (KMSEntry entrie : (ArrayList<KMSEntry>) (ArrayList) entries.getObjects()) {
                mResultAdapter.add(entrie);
            }
            // The trailing null item is never put back by cardSwipedRight, because that method
            // ignores null items.
            mResultAdapter.add(null);
            mResultAdapter.setHasSkippedItems(false);
        } else {
            mProgressBarContainer.setVisibility(View.INVISIBLE);
            mResultsContainer.setVisibility(View.INVISIBLE);
            mTimeChooserContainer.setVisibility(View.INVISIBLE);
            mNoResultsContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGetEntryListCompleted(KMSEntriesList entries) {
        showResults(entries);

        // Logs an analytics event with the chosen minutes and the server's total count, or 0 when
        // the list is null.
        Map<String, String> articleParams = new HashMap<>();
        articleParams.put("Time Selection", String.valueOf(mAdapter.getCurrentMinutes()));
        articleParams.put("Entries For Time Selection", String.valueOf(entries != null ? entries.getTotalCount() : 0));
        FlurryAgent.logEvent("Inspire Me", articleParams);
    }

    @Override
    public void onGetEntryListFailed() {
        // Only the progress container is hidden here. The chooser comes back when the user
        // confirms the alert.
        mProgressBarContainer.setVisibility(View.INVISIBLE);
        Utils.generateAlert(getActivity(), R.string.something_went_wrong, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showTimeChooser();
            }
        });
    }

    @Override
    public void cardSwipedLeft(long position) {
    }

    /**
     * A right swipe appends the same entry again at the end of the deck, so it comes up again
     * later, and marks the deck as having skipped items. Left swipes do nothing extra.
     */
    @Override
    public void cardSwipedRight(long position) {
        KMSEntry removeEntry = (KMSEntry) mResultAdapter.getItem((int) position);
        if (removeEntry != null) {
            mResultAdapter.add(removeEntry);
            mResultAdapter.setHasSkippedItems(true);
        }
    }

    @Override
    public boolean isDragEnabled(long position) {
        return true;
    }

    /**
     * When the application's last update time is later than mLastUpdateTime, this runs a new fetch
     * with the current chooser value. While no request has been made yet, mLastUpdateTime is 0, so
     * any positive application time triggers a fetch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        KMSApplication app = (KMSApplication) (getActivity().getApplication());
        if (app.getLastUpdateTime() > mLastUpdateTime) {
            getRandomEntries();
        }
    }
}
