/*
 * Shows one gallery, chosen by id and name extras, in three sections: its entries, its
 * sub-channels and its sub-galleries. onCreate asks KMS's galleries controller for page 1 with all
 * three include fields and hides the progress bar whatever the answer. On success, populateView
 * fills the sections. This activity is the SinglePlaylistLayout's load-more listener: each later
 * page is fetched with the same filter and a higher page number, and only its entries are
 * appended.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.adapters.CategoryListAdapter;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmsapplication.views.SinglePlaylistLayout;
import com.evvania.ikea.kmsapplication.views.SubChannelsLayout;
import com.evvania.ikea.kmssdk.Controllers.KMSGalleriesController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.KMSGallery;
import com.evvania.ikea.kmssdk.Models.KMSUserAccess;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSEntriesList;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSGalleriesList;

import java.util.ArrayList;

/**
 * A category (gallery) page: its media, its channels and its sub-categories.
 */
public class CategoryActivity extends KMSActivity implements SinglePlaylistLayout.OnLoadMore {

    /**
     * Intent extra keys the caller sets. The id drives every request, and the name is only the
     * toolbar title.
     */
    public static final String PARAM_CATEGORY_ID = "category_id";
    public static final String PARAM_CATEGORY_NAME = "category_name";

    private Toolbar mToolbar;
    private View mScrollView;
    private ProgressBar mProgressBar;
    private SinglePlaylistLayout mEntriesLayout;
    private SubChannelsLayout mSubChannelsLayout;
    private View mCategoriesContainer;
    private TextView mCategoriesTitle;
    private RecyclerView mCategoriesRecyclerView;

    private String mCategoryId;
    private String mCategoryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both are read before the layout is built, so the toolbar can take the name; they are
        // null if the caller left them out.
        mCategoryId = getIntent().getStringExtra(PARAM_CATEGORY_ID);
        mCategoryName = getIntent().getStringExtra(PARAM_CATEGORY_NAME);

        setContentView(R.layout.activity_category);

        //Set App Color
        Utils.setStatusBarColor(this);
        int appColor = Utils.getAppColor(this);

        mToolbar = setUpBackToolbar(mCategoryName);

        mScrollView = findViewById(R.id.scroll_view);
        mEntriesLayout = (SinglePlaylistLayout) findViewById(R.id.category_entries_layout);
        mSubChannelsLayout = (SubChannelsLayout) findViewById(R.id.sub_channels_layout);
        mCategoriesContainer = findViewById(R.id.categories_container);
        mCategoriesTitle = (TextView) findViewById(R.id.categories_title);

        mCategoriesRecyclerView = (RecyclerView) findViewById(R.id.categories_recycler_view);
        // With nested scrolling off, the sub-category list does not scroll on its own inside a
        // scrolling parent.
        mCategoriesRecyclerView.setNestedScrollingEnabled(false);
        mCategoriesRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mProgressBar.setIndeterminate(true);
        mProgressBar.getIndeterminateDrawable().setColorFilter(appColor, PorterDuff.Mode.SRC_ATOP);

        // A single request for page 1. On failure an alert is shown and the content view keeps its
        // initial visibility.
        KMS.getInstance(this).getGalleriesController().getGallery(mCategoryId, getGalleryFilter(1), new KMSGalleriesController.OnGetGalleryListener() {
            @Override
            public void onGetGalleryCompleted(KMSGallery kmsGallery) {
                mProgressBar.setVisibility(View.GONE);
                populateView(kmsGallery);
            }

            @Override
            public void onGetGalleryFailed(int errorId) {
                mProgressBar.setVisibility(View.GONE);
                Utils.generateAlert(CategoryActivity.this, R.string.failed_to_refresh);
            }
        });
    }

    /**
     * The gallery with one page of its entries, its channels and its sub-galleries, as EntryListActivity asks for it
     */
    private KMSFilter getGalleryFilter(int page) {
        // The same filter serves the first load and every later page, so each page asks for
        // entries, sub-channels and sub-galleries alike.
        KMSFilter filter = new KMSFilter();
        filter.setPage(page);
        filter.isRecursiveGalleryGet(false);
        filter.addIncludeFields(KMSFilter.INCLUDE_FIELDS_ENTRIES);
        filter.addIncludeFields(KMSFilter.INCLUDE_FIELDS_SUB_CHANNELS);
        filter.addIncludeFields(KMSFilter.INCLUDE_FIELDS_SUB_GALLERIES);
        return filter;
    }

    private void populateView(KMSGallery gallery) {
        setLastUpdateTime(System.currentTimeMillis());
        mScrollView.setVisibility(View.VISIBLE);

        // Media
        KMSEntriesList entries = gallery.getEntries();
        // The label uses the server's total rather than the size of the loaded page: a total of
        // 120 with 20 loaded reads "(120)". Null entries give 0.
        int entriesCount = entries != null ? entries.getTotalCount() : 0;
        String label = getString(R.string.media) + " (" + entriesCount + ")";
        // Passing this activity as the last argument routes the layout's further page requests to
        // onLoadMore.
        mEntriesLayout.initView(this, entries, gallery, EntryListActivity.TYPE_GALLERY, false, label, mCategoryId,
                "", mCategoryId, "", "", "", this);

        // Channels, for the users that may see channels
        KMSUserAccess userAccess = KMS.getInstance(this).getUserAccess();
        // Channels show only when the user's access and the server config both allow them; a null
        // userAccess hides the section.
        boolean channelsAllowed = userAccess != null && userAccess.isChannelsAllowed()
                && KMS.getInstance(this).getConfig().isChannelsEnabled();
        if (channelsAllowed) {
            mSubChannelsLayout.setVisibility(View.VISIBLE);
            mSubChannelsLayout.initView(this, gallery.getSubChannels());
        } else {
            mSubChannelsLayout.setVisibility(View.GONE);
        }

        // Sub-categories
        KMSGalleriesList subGalleries = gallery.getSubGalleries();
        // The section is hidden when sub-galleries are null or empty. Otherwise the title is the
        // upper-cased categories string followed by the count, for example " (3)" for three
        // sub-galleries.
        if (subGalleries != null && subGalleries.size() > 0) {
            mCategoriesContainer.setVisibility(View.VISIBLE);
            mCategoriesTitle.setText(getString(R.string.categories).toUpperCase() + " (" + subGalleries.size() + ")");
            // The sub-galleries are copied into a new list for the adapter.
            mCategoriesRecyclerView.setAdapter(new CategoryListAdapter(this, new ArrayList<>(subGalleries.getObjects()), false, false));
        } else {
            mCategoriesContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadMore(String id, int page, int listTypeFlag, final SinglePlaylistLayout layout) {
        // Each further page fetches the whole gallery again with that page number, but only its
        // entries are used.
        KMS.getInstance(this).getGalleriesController().getGallery(id, getGalleryFilter(page), new KMSGalleriesController.OnGetGalleryListener() {
            @Override
            public void onGetGalleryCompleted(KMSGallery kmsGallery) {
                // An answer without entries adds nothing, and a failed request leaves the layout
                // as it was.
                if (kmsGallery.getEntries() != null) {
                    layout.addEntries((ArrayList) kmsGallery.getEntries().getObjects());
                }
            }

            @Override
            public void onGetGalleryFailed(int errorId) {

            }
        });
    }
}
