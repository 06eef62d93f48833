/*
 * Home search screen with a button that opens SearchActivity when a connection exists, and a
 * browse list of root galleries. Gallery data comes from the RootGalleriesDataFetcher singleton,
 * which reports back through DataLoadCompleted with this fragment as receiver. The list adapter is
 * rebuilt there, and channel entries are enabled only when user access and config both allow them.
 * Fetches start in onCreateView and again on every onResume. onActivityResult clears the fetcher
 * cache and fetches again when the application reports an update newer than this fragment's view
 * creation.
 */
package com.evvania.ikea.kmsapplication.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmsapplication.activities.SearchActivity;
import com.evvania.ikea.kmsapplication.adapters.CategoryListAdapter;
import com.evvania.ikea.kmsapplication.services.RootGalleriesDataFetcher;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSUserAccess;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSGalleriesList;

import java.util.ArrayList;

public class SearchFragment extends Fragment implements RootGalleriesDataFetcher.RootGalleriesNotifyDataInterface {

    private View mProgressBarContainer;
    private ProgressBar mProgressBar;
    private KMS kms;
    private RecyclerView mBrowseRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private CategoryListAdapter mAdapter;
    private TextView mLookingForTitle;
    private TextView mSearchTitle;
    private TextView mBrowseBy;


    private View mBrowseContainer;
    private KMSUserAccess mUserAccess;

    /**
     * Time the view was created, compared in onActivityResult with the application's last update
     * time.
     */
    private long mLastUpdateTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // kms is set in onCreateView, which the fragment lifecycle runs before onResume. User
        // access is read again here before the fetch, so DataLoadCompleted sees current access.
        mUserAccess = kms.getUserAccess();
        RootGalleriesDataFetcher.getInstance().fetchData(getContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search, container, false);
        FrameLayout searchButton = (FrameLayout) view.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity must be a KMSActivity for this cast. Without a connection a
                // snackbar is shown instead of starting SearchActivity.
                if (((KMSActivity) getActivity()).hasConnection()) {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(getActivity());
                    startActivity(intent, options.toBundle());
                } else {
                    ((KMSActivity) getActivity()).showNoConnectionSnackbar();
                }
            }
        });

        // Must be assigned before the getUserAccess call below and before onResume uses it.
        kms = KMS.getInstance(getActivity());

        mProgressBarContainer = view.findViewById(R.id.progress_bar_container);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mBrowseContainer = view.findViewById(R.id.browse_container);

        mBrowseRecyclerView = (RecyclerView) view.findViewById(R.id.browse_recycler_view);
        mBrowseRecyclerView.setNestedScrollingEnabled(false);
        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setAutoMeasureEnabled(true);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mBrowseRecyclerView.setLayoutManager(mLayoutManager);

        view.findViewById(R.id.container1).setBackgroundColor(Utils.getAppColor(getContext()));
        view.findViewById(R.id.container2).setBackgroundColor(Utils.getAppColor(getContext()));

        mUserAccess = kms.getUserAccess();
        // A null access is only logged, and DataLoadCompleted then treats channels as not allowed.
        if (null == mUserAccess) {
            Log.e("SearchFragment", "null == mUserAccess");
        }

        // Recorded before the first fetch so that later application updates compare as newer.
        mLastUpdateTime = System.currentTimeMillis();
        RootGalleriesDataFetcher.getInstance().fetchData(getContext(), this);

        mLookingForTitle = (TextView) view.findViewById(R.id.looking_for_title);
        mSearchTitle = (TextView) view.findViewById(R.id.search_title);
        mBrowseBy = (TextView) view.findViewById(R.id.browse_by);

        mLookingForTitle.setText(getString(R.string.what_are_you_looking_for));
        mSearchTitle.setText(getString(R.string.search));
        mBrowseBy.setText(getString(R.string.browse_by));
        return view;
    }

    @Override
    public void DataLoadCompleted(KMSGalleriesList list) {
        // All three conditions must hold, and any null or false value disables channels in the
        // adapter.
        boolean isChannelsAllowed = null != mUserAccess && mUserAccess.isChannelsAllowed() &&
                kms.getConfig().isChannelsEnabled();
        // The raw cast requires getObjects() to return an ArrayList at run time, otherwise it
        // throws ClassCastException.
        mAdapter = new CategoryListAdapter((KMSActivity) getActivity(),
                (ArrayList) list.getObjects(), false, isChannelsAllowed);
        mBrowseRecyclerView.setAdapter(mAdapter);
        mProgressBarContainer.setVisibility(View.GONE);
    }

    @Override
    public void DataLoadFailed() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        KMSApplication app = (KMSApplication) getActivity().getApplication();
        long lastUpdateTime = app.getLastUpdateTime();
        // For example, with the view created at 1000 and the app updated at 1500, the cache is
        // cleared and the data fetched again. mLastUpdateTime is not changed here, so it still
        // holds the view-creation time.
        if (lastUpdateTime > mLastUpdateTime) {
            RootGalleriesDataFetcher.getInstance().clearCache();
            RootGalleriesDataFetcher.getInstance().fetchData(getContext(), this);
        }
    }
}
