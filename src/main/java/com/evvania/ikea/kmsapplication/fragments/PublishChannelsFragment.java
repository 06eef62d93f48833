/*
 * Shows three checkable channel lists (my channels, other channels and recent channels) plus a
 * search over the first two, and tells the host when checks change. The constructor keeps the
 * lists and builds the search pool. onCreateView runs after the base class has inflated
 * mContainer, wires one adapter per non-empty list and hides the sections that are empty.
 * initSearchView swaps the channel sections for filtered results while text is entered. Checks
 * made in the recent or search lists go through markChannel into the my and other adapters, and
 * checks made in the my and other lists come back through onItemCheckedListener into the recent
 * adapter. getSelectedChannels reads only the my and other adapters.
 */
package com.evvania.ikea.kmsapplication.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.adapters.PublishChannelsListAdapter;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmsapplication.views.KMSSearchView;
import com.evvania.ikea.kmssdk.Models.Publish.KMSPublishCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself is the check listener for the my and other adapters only, while the recent
 * and search adapters use anonymous listeners that call markChannel.
 */
public class PublishChannelsFragment extends PublishFragment implements PublishChannelsListAdapter.ItemCheckedListener {
    private final List<KMSPublishCategory> mMyChannelsList;
    private final List<KMSPublishCategory> mOtherChannelsList;
    /**
     * Built once in the constructor from the my and other lists, holding the same objects. A
     * channel that exists only in the recent list can never show up in search results.
     */
    private final List<KMSPublishCategory> mSearchList;
    private final List<KMSPublishCategory> mRecentChannelsList;

    private View mChannelsContainer;
    private View mMyChannelsContainer;
    private View mOtherChannelsContainer;
    private View mRecentContainer;
    private TextView mRecentMore;
    private KMSSearchView mSearchView;
    private TextView mMyChannels;
    private TextView mOtherChannels;

    private RecyclerView mSearchRv;
    private View mSearchResultContainer;
    private View mSearchEmptyContainer;
    private TextView mSearchNoResultText;

    private PublishChannelsListAdapter mMyChannelsAdapter;
    private PublishChannelsListAdapter mOtherChannelsAdapter;
    private PublishChannelsListAdapter mRecentChannelsAdapter;

    /**
     * The lists are stored by reference. myChannels and otherChannels must be non-null here
     * because addAll reads them, even though onCreateView also tests them for null.
     */
    public PublishChannelsFragment(
            List<KMSPublishCategory> myChannels,
            List<KMSPublishCategory> otherChannels,
            List<KMSPublishCategory> recentChannels) {
        this.mMyChannelsList = myChannels;
        this.mOtherChannelsList = otherChannels;
        this.mRecentChannelsList = recentChannels;
        mSearchList = new ArrayList<>();
        mSearchList.addAll(this.mMyChannelsList);
        mSearchList.addAll(this.mOtherChannelsList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Must run first, because the base class inflates getLayoutId() into mContainer, and every
        // findViewById below reads from mContainer.
        super.onCreateView(inflater, container, savedInstanceState);

        mChannelsContainer = mContainer.findViewById(R.id.channels_container);
        mMyChannelsContainer = mContainer.findViewById(R.id.my_categories_container);
        mOtherChannelsContainer = mContainer.findViewById(R.id.other_channels_container);

        mRecentContainer = mContainer.findViewById(R.id.recent_container);
        mRecentMore = (TextView) mContainer.findViewById(R.id.recent_more);
        mRecentMore.setTextColor(Utils.getAppColor(getContext()));

        mRecentMore.setText(getString(R.string.recent_more));

        mSearchView = (KMSSearchView) mContainer.findViewById(R.id.publish_search_view);
        RecyclerView recyclerViewRecent = (RecyclerView) mContainer.findViewById(R.id.recent_recycler_view);
        mMyChannels = (TextView) mContainer.findViewById(R.id.publish_channels);
        mOtherChannels = (TextView) mContainer.findViewById(R.id.other_channels);
        mMyChannels.setText(getString(R.string.my_channels));
        mOtherChannels.setText(getString(R.string.other_channels));

        recyclerViewRecent.setHasFixedSize(true);
        recyclerViewRecent.setNestedScrollingEnabled(false);

        RecyclerView recyclerViewMy = (RecyclerView) mContainer.findViewById(R.id.my_channels_recycler_view);
        recyclerViewMy.setHasFixedSize(true);
        recyclerViewMy.setNestedScrollingEnabled(false);
        RecyclerView recyclerViewOther = (RecyclerView) mContainer.findViewById(R.id.other_channels_recycler_view);
        recyclerViewOther.setHasFixedSize(true);
        recyclerViewOther.setNestedScrollingEnabled(false);

        // An adapter is created only for a non-empty list. Otherwise the field stays null, which
        // is why markChannel, getSelectedChannels and onItemCheckedListener all null-check it.
        if (mMyChannelsList != null && !mMyChannelsList.isEmpty()) {
            mMyChannelsAdapter = new PublishChannelsListAdapter(getActivity(), mMyChannelsList, "");
            mMyChannelsAdapter.setOnItemCheckedListener(this);

            recyclerViewMy.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerViewMy.setAdapter(mMyChannelsAdapter);
        } else {
            mMyChannelsContainer.setVisibility(View.GONE);
        }

        if (mOtherChannelsList != null && !mOtherChannelsList.isEmpty()) {
            mOtherChannelsAdapter = new PublishChannelsListAdapter(getActivity(), mOtherChannelsList, "");
            mOtherChannelsAdapter.setOnItemCheckedListener(this);

            recyclerViewOther.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerViewOther.setAdapter(mOtherChannelsAdapter);
        } else {
            mOtherChannelsContainer.setVisibility(View.GONE);
        }

        if (mRecentChannelsList != null && !mRecentChannelsList.isEmpty()) {
            mRecentChannelsAdapter = new PublishChannelsListAdapter(getActivity(), mRecentChannelsList, "");
            // Recent checks go to markChannel so they are copied into the my and other adapters.
            // Using this fragment as the listener would only copy them back into the recent
            // adapter.
            mRecentChannelsAdapter.setOnItemCheckedListener(new PublishChannelsListAdapter.ItemCheckedListener() {
                @Override
                public void onItemCheckedListener(String id, boolean value) {
                    markChannel(id, value);
                }
            });
            // The recent list starts showing two items, and the toggle below switches between
            // limitSize(2) and limitSize(-1).
            mRecentChannelsAdapter.limitSize(2);

            recyclerViewRecent.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerViewRecent.setAdapter(mRecentChannelsAdapter);

            // With two or fewer recent channels the two-item limit hides nothing, so the toggle is
            // removed. For example, three recent channels show two rows with the toggle visible.
            if (mRecentChannelsList.size() <= 2) {
                mRecentMore.setVisibility(View.GONE);
            } else {
                mRecentMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The label text holds the toggle state. While it reads recent_more, a
                        // click switches it to recent_less with limitSize(-1), and the next click
                        // restores the two-item limit. Each branch calls notifyDataSetChanged so
                        // the rows are bound again.
                        if (mRecentMore.getText().equals(getString(R.string.recent_more))) {
                            mRecentMore.setText(getString(R.string.recent_less));
                            mRecentChannelsAdapter.limitSize(-1);
                            mRecentChannelsAdapter.notifyDataSetChanged();
                        } else {
                            mRecentMore.setText(getString(R.string.recent_more));
                            mRecentChannelsAdapter.limitSize(2);
                            mRecentChannelsAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        } else {
            mRecentContainer.setVisibility(View.GONE);
        }

        mSearchRv = (RecyclerView) mContainer.findViewById(R.id.search_recycler_view);
        mSearchResultContainer = mContainer.findViewById(R.id.search_results_view);
        mSearchEmptyContainer = mContainer.findViewById(R.id.search_empty_container);
        mSearchNoResultText = (TextView) mContainer.findViewById(R.id.search_empty_text);

        mChannelsContainer.requestFocus();
        initSearchView();
        return mContainer;
    }

    /**
     * Sets the hint and the text listener, then notifies the host once at the end, so the host
     * gets onCategoryChecked during view creation even before any check.
     */
    private void initSearchView() {
        mSearchView.setHint(getString(R.string.find_in_channels));
        mSearchView.setSearchListener(new KMSSearchView.SearchListener() {
            @Override
            public void onTextChangedListener(String s, int counter) {
                // When counter is 0 the channel sections come back and both search views are
                // hidden. A fresh adapter over the whole mSearchList is still attached to
                // mSearchRv behind the hidden container.
                if (counter == 0) {
                    mChannelsContainer.setVisibility(View.VISIBLE);
                    mSearchResultContainer.setVisibility(View.GONE);
                    mSearchEmptyContainer.setVisibility(View.GONE);
                    PublishChannelsListAdapter adapter = new PublishChannelsListAdapter(getActivity(), mSearchList, "");
                    adapter.setOnItemCheckedListener(new PublishChannelsListAdapter.ItemCheckedListener() {
                        @Override
                        public void onItemCheckedListener(String id, boolean value) {
                            markChannel(id, value);
                        }
                    });
                    mSearchRv.setLayoutManager(new LinearLayoutManager(getContext()));
                    mSearchRv.setAdapter(adapter);
                } else {
                    mChannelsContainer.setVisibility(View.GONE);
                    mSearchResultContainer.setVisibility(View.VISIBLE);
                    List<KMSPublishCategory> filteredList = new ArrayList<>();
                    for (int i = 0; i < mSearchList.size(); i++) {
                        KMSPublishCategory c = mSearchList.get(i);
                        // A channel matches when s occurs in its lowercased name; for example
                        // "sal" matches "Sales".
                        if (c.getName().toLowerCase().contains(s)) {
                            filteredList.add(c);
                        }
                    }

                    // An empty result keeps the results container visible and shows the "nothing
                    // found" text formatted with s.
                    if (filteredList.isEmpty()) {
                        mSearchEmptyContainer.setVisibility(View.VISIBLE);
                        mSearchNoResultText.setText(String.format(getString(R.string.search_nothing_found_for), s));
                    } else {
                        mSearchEmptyContainer.setVisibility(View.GONE);
                    }

                    // A new adapter is built on every text change, and unlike the other lists it
                    // gets s as its third argument. Its listener uses markChannel so checks made
                    // in results reach the my and other adapters.
                    PublishChannelsListAdapter adapter = new PublishChannelsListAdapter(getActivity(), filteredList, s);
                    adapter.setOnItemCheckedListener(new PublishChannelsListAdapter.ItemCheckedListener() {
                        @Override
                        public void onItemCheckedListener(String id, boolean value) {
                            markChannel(id, value);
                        }
                    });
                    mSearchRv.setLayoutManager(new LinearLayoutManager(getContext()));
                    mSearchRv.setAdapter(adapter);
                }
            }

            @Override
            public void onCancelPressedListener() {
                // Cancel and enter only close the keyboard, because filtering already happens on
                // each text change.
                Utils.closeKeyboard(getActivity());
            }

            @Override
            public void onEnterPressed(String query) {
                Utils.closeKeyboard(getActivity());
            }
        });

        if (mCategoryCheckedListener != null) {
            mCategoryCheckedListener.onCategoryChecked();
        }
    }

    /**
     * Copies a check from the recent or search lists into each of the my and other adapters that
     * holds the id, so an id listed in both is updated in both, and then notifies the host. The
     * recent adapter is left unchanged here.
     */
    private void markChannel(String id, boolean value) {
        if (mMyChannelsAdapter != null && mMyChannelsAdapter.containsId(id)) {
            mMyChannelsAdapter.setChecked(id, value);
        }

        if (mOtherChannelsAdapter != null && mOtherChannelsAdapter.containsId(id)) {
            mOtherChannelsAdapter.setChecked(id, value);
        }

        if (mCategoryCheckedListener != null) {
            mCategoryCheckedListener.onCategoryChecked();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_publish_channels;
    }

    /**
     * Reads publish status from the adapters' channels, not from the constructor lists. An id
     * present in both lists is added once, in its my-channels position. If both lists were empty
     * neither adapter exists and the result is empty. Recent checks count only after markChannel
     * has copied them into these adapters.
     */
    public List<String> getSelectedChannels() {
        List<String> selectedChannels = new ArrayList<>();
        if (mMyChannelsAdapter != null) {
            List<KMSPublishCategory> myChannels = mMyChannelsAdapter.getChannels();
            for (KMSPublishCategory channel : myChannels) {
                if (channel.isPublishStatus() && !selectedChannels.contains(channel.getId())) {
                    selectedChannels.add(channel.getId());
                }
            }
        }

        if (mOtherChannelsAdapter != null) {
            List<KMSPublishCategory> otherChannels = mOtherChannelsAdapter.getChannels();
            for (KMSPublishCategory channel : otherChannels) {
                if (channel.isPublishStatus() && !selectedChannels.contains(channel.getId())) {
                    selectedChannels.add(channel.getId());
                }
            }
        }

        return selectedChannels;
    }

    @Override
    public void onItemCheckedListener(String id, boolean value) {
        if (mCategoryCheckedListener != null) {
            mCategoryCheckedListener.onCategoryChecked();
        }

        if (mRecentChannelsAdapter != null && mRecentChannelsAdapter.containsId(id)) {
            mRecentChannelsAdapter.setChecked(id, value);
        }
    }
}
