/*
 * Runs keyword searches and shows media entries, channels and galleries (the categories list) as
 * three result sections. A keyword from the keyboard, a saved-search suggestion, the filter dialog
 * or a pull-to-refresh goes through performSearch. That method resets all per-search state and
 * starts an entries request, a galleries request and, when the user and config allow, a channels
 * request. Each completion callback stores its list and calls populateView, which fills the
 * sections in a fixed order: entries, then channels, then galleries. Once a section is filled,
 * further responses of that type are load-more pages and are appended. A star toggles the keyword
 * in the application's saved-search list, which holds at most ten items.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.adapters.CategoryListAdapter;
import com.evvania.ikea.kmsapplication.adapters.SearchSuggestionsAdapter;
import com.evvania.ikea.kmsapplication.dialogs.SearchFilterDialog;
import com.evvania.ikea.kmsapplication.listeners.EndlessRecyclerOnScrollListener;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmsapplication.views.ChannelsLayout;
import com.evvania.ikea.kmsapplication.views.CheckableImageView;
import com.evvania.ikea.kmsapplication.views.SinglePlaylistLayout;
import com.evvania.ikea.kmssdk.Controllers.KMSChannelsController;
import com.evvania.ikea.kmssdk.Controllers.KMSEntriesController;
import com.evvania.ikea.kmssdk.Controllers.KMSGalleriesController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.KMSUserAccess;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSChannelsList;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSEntriesList;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSGalleriesList;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.apache.commons.lang3.StringUtils;

public class SearchActivity extends KMSActivity implements SwipeRefreshLayout.OnRefreshListener, KMSEntriesController.OnGetEntryListListener, KMSChannelsController.OnGetChannelListListener, KMSGalleriesController.OnGetGalleryListListener {

    /**
     * Fetched again on every search, so requests always use the instance that KMS.getInstance
     * returns at that moment.
     */
    private KMS kms;

    private String mKeyword;
    /**
     * The first-page result of each request stays null until its callback arrives; populateView
     * reads null as "not yet received".
     */
    private KMSEntriesList mEntriesList = null;
    private KMSChannelsList mChannelsList = null;
    private KMSGalleriesList mGalleriesList = null;
    /**
     * Updated in onResume from the user-access object and left unchanged when that object is null.
     */
    private boolean mIsLoggedIn = false;

    private KMSApplication mApp;
    private ImageView mProgressBar;
    private View mProgressBarContainer;
    private EditText mSearchEditText;

    private View mSearchSuggestionsContainer;
    private RecyclerView mSavedSearchesRecyclerView;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mSearchResultsContainer;
    private TextView mSearchKeywordText;
    private CheckableImageView mSearchKeywordIcon;
    private ImageView mFilterButton;
    private RecyclerView mCategoriesRecyclerView;
    private View mCategoriesContainer;
    private TextView mSearchEmptyText;
    private View mSearchEmptyContainer;
    private SinglePlaylistLayout mEntriesLayout;
    private ChannelsLayout mChannelsLayout;
    private TextView mSearchResult;
    private TextView mSearchTitle;
    private TextView mNoResults;
    private TextView mSavedSearches;

    private CategoryListAdapter mAdapter;
    private SearchSuggestionsAdapter mSearchSuggestionsAdapter;
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;
    private LinearLayoutManager mLayoutManager;
    private ImageView mCancelSearchIcon;

    /**
     * Set once the matching section has been built for the current search. From then on,
     * completion callbacks of that type append pages instead of replacing the list. performSearch
     * clears all three.
     */
    boolean mEntriesPopulated, mChannelsPopulated, mGalleriesPopulated;
    /**
     * Has one permit, so only one populateView pass at a time can check and set the populated
     * flags.
     */
    private final Semaphore mPopulateSemaphore = new Semaphore(1);

    private AnimationDrawable mProgressAnimation;

    /**
     * The current sort and type go into every KMSFilter, including load-more requests, and the
     * filter dialog opens with them preselected.
     */
    private String mSelectedFilter = "all";
    private String mSelectedSort = "recent";
    private ArrayList<String> mSelectedUnifiedSearch = new ArrayList<>();

    /**
     * Up to three requests run in parallel, so a failure in several of them would otherwise show
     * several alerts. This flag limits it to one alert per search.
     */
    private boolean mAlreadyFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        Utils.setStatusBarColor(this);


        mApp = (KMSApplication) getApplication();
        kms = KMS.getInstance(this);

        ImageView back_arrow = (ImageView) findViewById(R.id.back_arrow);
        back_arrow.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mProgressBar = (ImageView) findViewById(R.id.progress_bar);
        mProgressBarContainer = findViewById(R.id.progress_bar_container);
        // The background is set in code and read back as an AnimationDrawable; the show* methods
        // start and stop this animation.
        mProgressBar.setBackgroundResource(R.drawable.search_loading);
        mProgressAnimation = (AnimationDrawable) mProgressBar.getBackground();

        mSearchSuggestionsContainer = findViewById(R.id.search_suggestions_container);
        mSearchResultsContainer = findViewById(R.id.search_results_container);



        mSearchEditText = (EditText) findViewById(R.id.search_edit_text);
        mSavedSearchesRecyclerView = (RecyclerView) findViewById(R.id.search_suggestions_recycler_view);
        mSavedSearchesRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Opens the soft keyboard when the screen appears, so the user can type without tapping
        // the field first.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);

        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; other editor actions return
                // false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(v.getText().toString());
                    return true;
                }
                return false;
            }
        });

        mSearchEmptyContainer = findViewById(R.id.search_empty_container);
        mSearchEmptyText = (TextView) findViewById(R.id.search_empty_text);
        mCancelSearchIcon = (ImageView) findViewById(R.id.cancel_search_icon);
        mCancelSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEditText.setText("");
                // Clearing the text also returns to the saved-search list, which is rebuilt from
                // the application's current saved searches.
                showSearchSuggestions();
            }
        });

        mEntriesLayout = (SinglePlaylistLayout) findViewById(R.id.entries_playlist_layout);
        mChannelsLayout = (ChannelsLayout) findViewById(R.id.channels_layout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(Utils.getAppColor(this));
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mCategoriesRecyclerView = (RecyclerView) findViewById(R.id.categories_recycler_view);
        mCategoriesContainer = findViewById(R.id.categories_container);

        mSearchKeywordText = (TextView) findViewById(R.id.search_keyword_text);
        mSearchKeywordIcon = (CheckableImageView) findViewById(R.id.search_keyword_icon);
        mSearchKeywordIcon.setColorFilter(Utils.getAppColor(this), PorterDuff.Mode.SRC_ATOP);
        mSearchKeywordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> savedSearches = mApp.getSavedSearches();
                // The checked state is flipped first, so the branch below acts on the new state:
                // checked adds the keyword, unchecked removes it.
                mSearchKeywordIcon.setChecked(!mSearchKeywordIcon.isChecked());
                if (mSearchKeywordIcon.isChecked()) {
                    // Without this check the same keyword could be saved twice; a new keyword goes
                    // to index 0, so the list runs newest first.
                    if (!savedSearches.contains(mKeyword))
                        savedSearches.add(0, mKeyword);

                    mSearchKeywordIcon.setImageDrawable(ContextCompat.getDrawable(SearchActivity.this, R.drawable.star_full_large_icon));
                } else {
                    savedSearches.remove(mKeyword);
                    mSearchKeywordIcon.setImageDrawable(ContextCompat.getDrawable(SearchActivity.this, R.drawable.star_hollow_large_icon));
                }

                // Caps the list at ten by dropping the last, oldest item. Example: ten saved, star
                // a new keyword, it becomes the first of eleven, and the eleventh is removed.
                // Removal can only shrink the list, so at most one item is ever over the cap.
                if (savedSearches.size() > 10)
                    savedSearches.remove(savedSearches.size() - 1);

                // The list is written back to the application after the change, so the update does
                // not depend on getSavedSearches returning a live list.
                mApp.setSavedSearches(savedSearches);
            }
        });


        mFilterButton = (ImageView) findViewById(R.id.filter_button);
        mFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchFilterDialog searchFilterDialog = new SearchFilterDialog(SearchActivity.this,
                        mSelectedSort,
                        mSelectedFilter,
                        mSelectedUnifiedSearch,
                        new SearchFilterDialog.OnDialogListener() {
                            @Override
                            public void onDialogOkCallback(String sort, String filter, ArrayList<String> unified) {
                                // The chosen sort and filter replace the current ones and the same
                                // keyword is searched again, which resets every section.
                                mSelectedSort = sort;
                                mSelectedFilter = filter;
                                mSelectedUnifiedSearch = unified;
                                performSearch(mKeyword);
                                FlurryAgent.logEvent("Search Filter Clicked");
                            }

                            @Override
                            public void onDialogCancelCallback() {

                            }
                        });
                searchFilterDialog.show();

                // customize dialog size

                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                // The window exists once show() has returned, so its attributes are copied and
                // resized only after that call; only width and height change.
                Window window = searchFilterDialog.getWindow();
                params.copyFrom(window.getAttributes());
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
            }
        });

        // The screen starts in suggestions mode, with progress, results, empty view and filter
        // button all hidden.
        showSearchSuggestions();

        mSavedSearches = (TextView) findViewById(R.id.saved_searches);
        mSearchResult = (TextView) findViewById(R.id.search_for_result);
        mSearchTitle = (TextView) findViewById(R.id.search_results_title);
        mNoResults = (TextView) findViewById(R.id.no_results);

        mSavedSearches.setText(getString(R.string.saved_searches));
        mSearchResult.setText(getString(R.string.searching_for_results));
        mSearchTitle.setText(getString(R.string.search_results_categories));
        mNoResults.setText(getString(R.string.we_couldn_t_find_anything));


    }

    @Override
    protected void onResume() {
        super.onResume();

        KMSUserAccess userAccess = kms.getUserAccess();
        // If no user-access object exists, the logged-in flag keeps its last value.
        if (userAccess != null) {
            mIsLoggedIn = userAccess.isUserLoggedIn();
        }
    }

    private void performSearch(String query) {
        // Blank or whitespace-only input does nothing; the keyword is stored untrimmed, so "
        // cats" and "cats" are different saved searches.
        if (TextUtils.isEmpty(query.trim()))
            return;

        // With no connection, only a snackbar appears; the previous results and state are not
        // touched.
        if (!hasConnection()) {
            showNoConnectionSnackbar();
            return;
        }

        showProgressBar();
        mSearchEditText.clearFocus();
        Utils.closeKeyboard(this);

        // Clears the previous search's lists and flags before new requests go out, so a stale
        // response cannot count as this search's first page.
        mEntriesList = null;
        mChannelsList = null;
        mGalleriesList = null;
        mEntriesPopulated = false;
        mChannelsPopulated = false;
        mGalleriesPopulated = false;
        mAlreadyFailed = false;

        mEntriesLayout.setVisibility(View.GONE);
        mChannelsLayout.setVisibility(View.GONE);

        mCategoriesContainer.setVisibility(View.GONE);

        mKeyword = query;

        KMSFilter filter = new KMSFilter();
        filter.setKeyword(query);

        if (!TextUtils.isEmpty(mSelectedFilter))
            filter.setType(mSelectedFilter);

        if (!TextUtils.isEmpty(mSelectedSort))
            filter.setSort(mSelectedSort);

        kms = KMS.getInstance(this);
        // Entries and galleries are always requested; channels only under the same condition that
        // channelsRequested checks later in populateView.
        kms.getEntriesController().getEntryList(filter, SearchActivity.this);

        if (kms.getUserAccess().isChannelsAllowed() && kms.getConfig().isChannelsEnabled()) {
            kms.getChannelsController().getChannelsList(filter, SearchActivity.this);
        }
        kms.getGalleriesController().getGalleriesList(filter, SearchActivity.this);

        // Stores the search time; onActivityResult compares it with the application's last update
        // time.
        setLastUpdateTime(System.currentTimeMillis());
    }

    /**
     * Re-evaluated on every call, so populateView uses the current permission and config, not the
     * values from when the request was sent.
     */
    private boolean channelsRequested() {
        return kms.getUserAccess().isChannelsAllowed() && kms.getConfig().isChannelsEnabled();
    }

    private void populateView() {
        // Sections are filled in order, whatever order the responses arrive in: channels wait
        // until entries are populated, and galleries wait for entries and, when channels were
        // requested, for channels. Each callback calls this again, so the last response to arrive
        // completes the chain.
        mPopulateSemaphore.acquireUninterruptibly();
        if (mEntriesList != null && !mEntriesPopulated) {
            populateEntriesList();
        }

        if (mEntriesPopulated && !mChannelsPopulated && mChannelsList != null) {
            populateChannelsList();
        }

        if (mEntriesPopulated && (mChannelsPopulated || !channelsRequested()) && !mGalleriesPopulated && mGalleriesList != null) {

            // This is the only place the empty view is chosen: every returned list is empty,
            // counting channels only when they were requested. Example: 0 entries, 0 galleries and
            // 3 channels fills galleries, whose own empty check leaves the categories section
            // hidden.
            if (mEntriesList.size() == 0 && mGalleriesList.size() == 0 && (!channelsRequested() || mChannelsList.size() == 0)) {
                showEmptySearch();
            } else {
                populateGalleriesList();
            }
        }
        mPopulateSemaphore.release();
    }

    private void populateGalleriesList() {
        // An empty galleries result leaves the categories container hidden but still marks
        // galleries as populated, so later responses are treated as pages.
        if (mGalleriesList != null && mGalleriesList.size() > 0) {
            mCategoriesContainer.setVisibility(View.VISIBLE);
            mCategoriesRecyclerView.setHasFixedSize(true);
            mCategoriesRecyclerView.setNestedScrollingEnabled(false);

            mLayoutManager = new LinearLayoutManager(this);
            // Each load-more asks for the given page with the current keyword, type and sort. The
            // response comes back to onGetGalleryListCompleted, which appends it because galleries
            // are already populated.
            mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
                @Override
                public void onLoadMore(int page) {
                    KMS kms = KMS.getInstance(SearchActivity.this);
                    KMSFilter filter = new KMSFilter();
                    filter.setPage(page);
                    filter.setKeyword(mKeyword);
                    filter.setType(mSelectedFilter);
                    filter.setSort(mSelectedSort);
                    kms.getGalleriesController().getGalleriesList(filter, SearchActivity.this);
                }
            };
            mCategoriesRecyclerView.setLayoutManager(mLayoutManager);

            // More pages exist when the reported total is larger than the first page. Example:
            // total 25 and 10 objects gives true, so the adapter gets a loading row and the
            // endless-scroll listener is attached.
            boolean more = mGalleriesList.getTotalCount() != mGalleriesList.getObjects().size();
            mAdapter = new CategoryListAdapter(this, (ArrayList) mGalleriesList.getObjects(), more, false);
            mCategoriesRecyclerView.setAdapter(mAdapter);
            if (more) {
                mCategoriesRecyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);
            }

        }
        mGalleriesPopulated = true;
    }

    private void populateChannelsList() {
        // Skipped when entries are still null, but galleries wait for the populated flag, so the
        // channels flag is set either way.
        if (mEntriesList != null) {
            if (mChannelsList.getObjects() != null && mChannelsList.size() > 0) {
                mChannelsLayout.setVisibility(View.VISIBLE);
                // The layout gets a load-more callback that requests the next channels page; that
                // response is appended in onGetChannelListCompleted through addEntries.
                mChannelsLayout.initView(this, mChannelsList, mKeyword, mSelectedSort, mSelectedFilter, new ChannelsLayout.OnLoadMore() {
                    @Override public void onLoadMore(String query, int page, ChannelsLayout layout) {
                        KMS kms = KMS.getInstance(SearchActivity.this);
                        KMSFilter filter = new KMSFilter();
                        filter.setPage(page);
                        filter.setKeyword(mKeyword);
                        filter.setType(mSelectedFilter);
                        filter.setSort(mSelectedSort);
                        kms.getChannelsController().getChannelsList(filter, SearchActivity.this);
                    }
                });
            } else {
                mChannelsLayout.setVisibility(View.GONE);
            }
        }
        mChannelsPopulated = true;
    }

    private void populateEntriesList() {
        // Switches to the results screen as soon as entries are ready, even before channels or
        // galleries arrive, and stops the refresh spinner.
        showSearchResults();
        // The section is shown only when the total count is positive. The label shows the total,
        // not the page size, for example "MEDIA (42)" when 42 entries match.
        if (mEntriesList.getObjects() != null && mEntriesList.getTotalCount() > 0) {
            mEntriesLayout.setVisibility(View.VISIBLE);
            String label = getString(R.string.media).toUpperCase() + " (" + String.valueOf(mEntriesList.getTotalCount()) + ")";
            mEntriesLayout.initView(this, mEntriesList, null, EntryListActivity.TYPE_PLAYLIST, false, label, "", mKeyword, "", mSelectedSort, mSelectedFilter, "", new SinglePlaylistLayout.OnLoadMore() {
                @Override public void onLoadMore(String id, int page, int listTypeFlag, SinglePlaylistLayout layout) {
                    KMS kms = KMS.getInstance(SearchActivity.this);
                    KMSFilter filter = new KMSFilter();
                    filter.setPage(page);
                    filter.setKeyword(mKeyword);
                    filter.setType(mSelectedFilter);
                    filter.setSort(mSelectedSort);
                    kms.getEntriesController().getEntryList(filter, SearchActivity.this);
                }
            });
        } else {
            mEntriesLayout.setVisibility(View.GONE);
        }
        // Set even when no entries were found, because channels and galleries wait on this flag.
        mEntriesPopulated = true;
    }

    private void showProgressBar() {
        // Loading hides the filter button along with the other views, so filters cannot be changed
        // while requests are in flight.
        mProgressBarContainer.setVisibility(View.VISIBLE);
        mSearchSuggestionsContainer.setVisibility(View.GONE);
        mSearchResultsContainer.setVisibility(View.GONE);
        mSearchEmptyContainer.setVisibility(View.GONE);
        mFilterButton.setVisibility(View.GONE);

        mProgressAnimation.start();
    }

    private void showSearchSuggestions() {
        mProgressBarContainer.setVisibility(View.GONE);
        mSearchSuggestionsContainer.setVisibility(View.VISIBLE);
        mSearchResultsContainer.setVisibility(View.GONE);
        mSearchEmptyContainer.setVisibility(View.GONE);
        mFilterButton.setVisibility(View.GONE);

        mProgressAnimation.stop();

        ArrayList<String> savedSearches = mApp.getSavedSearches();
        // A new adapter is built each time, so the list always reflects the application's current
        // saved searches.
        mSearchSuggestionsAdapter = new SearchSuggestionsAdapter(
                savedSearches,
                Utils.getAppColor(this),
                new SearchSuggestionsAdapter.OnSuggestionClicked() {
            @Override
            public void onSuggestionTextClicked(String suggestion) {
                mSearchEditText.setText(suggestion);
                performSearch(suggestion);
            }

            @Override
            public void onSuggestionIconClicked(String text, int position) {
                // Removes the row from the adapter by position and the keyword from the saved list
                // by value, then writes the list back.
                mSearchSuggestionsAdapter.removeItem(position);

                ArrayList<String> savedSearches = mApp.getSavedSearches();
                savedSearches.remove(text);
                mApp.setSavedSearches(savedSearches);
            }
        });
        mSavedSearchesRecyclerView.setAdapter(mSearchSuggestionsAdapter);
    }

    private void showEmptySearch() {
        mProgressBarContainer.setVisibility(View.GONE);
        mSearchSuggestionsContainer.setVisibility(View.GONE);
        mSearchResultsContainer.setVisibility(View.GONE);
        mFilterButton.setVisibility(View.VISIBLE);
        mSearchEmptyContainer.setVisibility(View.VISIBLE);

        // The localized format string is filled with the untrimmed keyword.
        String nothingFound = String.format(getString(R.string.search_nothing_found_for), mKeyword);
        mSearchEmptyText.setText(nothingFound);

        mProgressAnimation.stop();
    }

    private void showSearchResults() {
        // Also ends a pull-to-refresh, because refresh goes through performSearch and ends here
        // once entries are populated.
        mSwipeRefreshLayout.setRefreshing(false);
        mProgressBarContainer.setVisibility(View.GONE);
        mSearchSuggestionsContainer.setVisibility(View.GONE);
        mSearchEmptyContainer.setVisibility(View.GONE);
        mSearchResultsContainer.setVisibility(View.VISIBLE);
        mFilterButton.setVisibility(View.VISIBLE);

        mProgressAnimation.stop();

        mSearchKeywordText.setText(StringUtils.capitalize(getString(R.string.results_for)) + " \"" + mKeyword + "\"");
        // The star shows whether the current keyword is already saved; a Flurry event is logged
        // each time the results screen appears, in either branch.
        if (mApp.getSavedSearches().contains(mKeyword)) {
        	FlurryAgent.logEvent("Marked as Favorite");
            mSearchKeywordIcon.setChecked(true);
            mSearchKeywordIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_full_large_icon));
        } else {
        	FlurryAgent.logEvent("Unmarked as Favorite");
            mSearchKeywordIcon.setChecked(false);
            mSearchKeywordIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_hollow_large_icon));
        }
    }

    @Override
    public void onRefresh() {
        // Re-runs the last keyword with the current sort and filter, resetting all sections.
        performSearch(mKeyword);
    }


    @Override
    public void onGetEntryListCompleted(KMSEntriesList entriesList) {
        // After the first page is populated, later entry responses come from the layout's
        // load-more and are appended instead of replacing the list.
        if (mEntriesPopulated) {
            mEntriesLayout.addEntries((ArrayList) entriesList.getObjects());
        } else {
            mEntriesList = entriesList;
            populateView();
        }
    }

    @Override
    public void onGetEntryListFailed() {
        // Any failure sends the user back to the suggestions screen. Only the first failure of a
        // search shows an alert, and performSearch clears the flag again.
        if (!mAlreadyFailed) {
            mAlreadyFailed = true;
            Utils.generateAlert(SearchActivity.this);
            showSearchSuggestions();
        }
    }

    @Override
    public void onGetChannelListCompleted(KMSChannelsList channelList) {
        // Same rule as entries: once the section is built, later responses are load-more pages.
        if (mChannelsPopulated) {
            mChannelsLayout.addEntries(channelList);
        } else {
            mChannelsList = channelList;
            populateView();
        }
    }

    @Override
    public void onGetChannelListFailed() {
        if (!mAlreadyFailed) {
            mAlreadyFailed = true;
            Utils.generateAlert(SearchActivity.this);
            showSearchSuggestions();
        }
    }

    @Override
    public void onGetGalleryListCompleted(KMSGalleriesList galleriesList) {
        if (mGalleriesPopulated) {

            // the adapter's last item is the loading row
            boolean allLoaded = (mGalleriesList.getTotalCount() == (mAdapter.getItemCount() - 1 + galleriesList.size()));
            mAdapter.addEntries((ArrayList) galleriesList.getObjects(), !allLoaded);

            // Compared after the append, so the count includes the new page; when it equals the
            // total, no more pages are requested.
            if (mGalleriesList.getTotalCount() == mAdapter.getItemCount()) {
                // all galleries loaded, stop paging
                mCategoriesRecyclerView.removeOnScrollListener(mEndlessRecyclerOnScrollListener);
            }
        } else {
            // The first page goes through populateView; if entries, or channels when requested,
            // are not in yet, it waits there and is placed later.
            mGalleriesList = galleriesList;
            populateView();
        }
    }

    @Override
    public void onGetGalleryListFailed() {
        // Same single-alert rule as the other two failure callbacks, shared through
        // mAlreadyFailed.
        if (!mAlreadyFailed) {
            mAlreadyFailed = true;
            Utils.generateAlert(SearchActivity.this);
            showSearchSuggestions();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The keyboard is closed after the default back handling.
        Utils.closeKeyboard(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        KMSApplication app = (KMSApplication) getApplication();
        // Searches again when the application's last update time is newer than the time stored by
        // setLastUpdateTime in performSearch, so results stay current after another screen changes
        // data.
        if (app.getLastUpdateTime() > getLastUpdateTime())
            onRefresh();
    }
}
