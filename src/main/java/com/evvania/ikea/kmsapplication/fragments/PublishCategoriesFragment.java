/*
 * Lets the user choose publish categories from a checkable tree of every gallery, a collapsible
 * list of recent categories, and a search box that shows the matching galleries as a flat list.
 * buildTree pairs each gallery with its category from the constructor list and records every node
 * in mTreeNodesMap by gallery id. That map is shared by the main tree, the recent-list listener,
 * the search results and getSelectedCategories. getLayoutId gives the superclass its layout, and
 * the views are then looked up in the inherited mContainer after super.onCreateView. A change made
 * in the search results or the recent list rebuilds the main tree, and a change made in the tree
 * refreshes the recent list.
 */
package com.evvania.ikea.kmsapplication.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.adapters.PublishCategoriesListAdapter;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmsapplication.views.GalleryTreeItemHolder;
import com.evvania.ikea.kmsapplication.views.KMSSearchView;
import com.evvania.ikea.kmssdk.Models.KMSGallery;
import com.evvania.ikea.kmssdk.Models.Publish.KMSPublishCategory;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PublishCategoriesFragment extends PublishFragment implements GalleryTreeItemHolder.onCBToggleListener {

    private KMSApplication mApp = KMSApplication.get();

    private TreeNode mRoot;
    private AndroidTreeView mMainTreeView;
    private ViewGroup mTreeContainerView;
    private PublishCategoriesListAdapter mRecentCategoriesAdapter;
    private View mRecentContainer;
    private TextView mRecentMore;
    private KMSSearchView mSearchView;
    private View mSearchResultContainer;
    private View mCategoriesContainer;
    private ViewGroup mSearchTreeContainerView;
    private AndroidTreeView mSearchTreeView;
    private TreeNode mSearchRoot;
    private View mSearchEmptyContainer;
    private TextView mSearchNoResultText;
    private TextView mAllCategories;

    private List<KMSGallery> mAllGalleries;
    /**
     * The two constructor lists are stored as given, not copied, so later changes by the caller
     * are visible here.
     */
    private final List<KMSPublishCategory> mRecentCategoriesList;
    private List<KMSPublishCategory> mCategoriesForPublish;
    /**
     * Gallery id to tree node for the latest buildTree call. The map is replaced on every rebuild,
     * so lookups made afterwards find the new nodes.
     */
    private HashMap<String, TreeNode> mTreeNodesMap;

    public PublishCategoriesFragment(List<KMSPublishCategory> allCategories, List<KMSPublishCategory> recentCategories) {
        mCategoriesForPublish = allCategories;
        mRecentCategoriesList = recentCategories;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Unchecked cast: every element of the application's gallery list must be a KMSGallery.
        mAllGalleries = (List<KMSGallery>) mApp.getAllGalleries().getObjects();

        mTreeContainerView = (ViewGroup) mContainer.findViewById(R.id.category_tree_container);
        // The tree must be built before the recent adapter is created, because that adapter
        // receives mTreeNodesMap, which is null until buildTree runs.
        buildAndDrawTree();

        mRecentContainer = mContainer.findViewById(R.id.recent_container);
        mRecentMore = (TextView) mContainer.findViewById(R.id.recent_more);
        mRecentMore.setTextColor(Utils.getAppColor(getContext()));
        mRecentMore.setText(getString(R.string.recent_more));

        mSearchView = (KMSSearchView) mContainer.findViewById(R.id.publish_search_view);
        mSearchResultContainer = mContainer.findViewById(R.id.search_results_view);
        mCategoriesContainer = mContainer.findViewById(R.id.categories_container);
        mSearchEmptyContainer = mContainer.findViewById(R.id.search_empty_container);
        mSearchTreeContainerView = (ViewGroup) mContainer.findViewById(R.id.search_category_tree_container);
        mSearchNoResultText = (TextView) mContainer.findViewById(R.id.search_empty_text);

        // title
        mAllCategories = (TextView) mContainer.findViewById(R.id.all_categories);
        mAllCategories.setText(getString(R.string.all_categories));

        if (mRecentCategoriesList != null && !mRecentCategoriesList.isEmpty()) {
            mRecentContainer.setVisibility(View.VISIBLE);

            // The collapsed list shows 2 items, so with 1 or 2 recent categories everything is
            // already visible and the toggle is hidden.
            if (mRecentCategoriesList.size() < 3) {
                mRecentMore.setVisibility(View.GONE);
            }

            mRecentCategoriesAdapter = new PublishCategoriesListAdapter(getActivity(), mRecentCategoriesList,
                    mTreeNodesMap, null, new PublishCategoriesListAdapter.ItemCheckedListener() {
                @Override
                public void onItemCheckedListener(String id, boolean isChecked) {
                    // Each recent id must be a gallery id in mTreeNodesMap, or get returns null
                    // and setSelected throws. After notifying the listener, the main tree is
                    // rebuilt so it reflects the change.
                    mTreeNodesMap.get(id).setSelected(isChecked);
                    if (mCategoryCheckedListener != null)
                        mCategoryCheckedListener.onCategoryChecked();
                    onSearchItemChange();
                }
            });
            // The collapsed state uses a limit of 2, and the expanded state in the click handler
            // passes -1.
            mRecentCategoriesAdapter.limitSize(2);

            RecyclerView mRecentRecyclerView = (RecyclerView) mContainer.findViewById(R.id.recent_recycler_view);
            mRecentRecyclerView.setHasFixedSize(true);
            mRecentRecyclerView.setNestedScrollingEnabled(false);

            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            mRecentRecyclerView.setLayoutManager(llm);
            mRecentRecyclerView.setAdapter(mRecentCategoriesAdapter);

            mRecentMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The expanded or collapsed state is not stored anywhere else. It is read back
                    // from the toggle's current text, compared with the recent_more string.
                    if (mRecentMore.getText().equals(getString(R.string.recent_more))) {
                        mRecentMore.setText(getString(R.string.recent_less));
                        mRecentCategoriesAdapter.limitSize(-1);
                        mRecentCategoriesAdapter.notifyDataSetChanged();
                    } else {
                        mRecentMore.setText(getString(R.string.recent_more));
                        mRecentCategoriesAdapter.limitSize(2);
                        mRecentCategoriesAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        initSearchView();

        mTreeContainerView.requestFocus();
        return mContainer;
    }

    /**
     * Adds a new tree view without removing the old one. Callers that rebuild the tree must clear
     * mTreeContainerView first, as onSearchItemChange does.
     */
    private void buildAndDrawTree() {
        mRoot = buildTree(mAllGalleries, mCategoriesForPublish, null);
        mMainTreeView = new AndroidTreeView(getContext(), mRoot);
        mMainTreeView.setDefaultAnimation(true);
        mMainTreeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        mMainTreeView.setDefaultViewHolder(GalleryTreeItemHolder.class);
        mTreeContainerView.addView(mMainTreeView.getView());
    }

    /**
     * Runs three passes: it indexes the categories by id, creates one node per gallery holding the
     * pair (gallery, matching category or null), and then puts each node under its parent's node.
     * A node becomes top-level when its parent id is not a gallery id. For example, gallery B with
     * parent A ends up under A. Siblings follow HashMap iteration order, not list order. A
     * duplicate gallery id keeps only the last node. searchQuery is passed to each item holder and
     * is null for the main tree.
     */
    private TreeNode buildTree(List<KMSGallery> allGalleries, List<KMSPublishCategory> allCategories, String searchQuery) {

        TreeNode root = TreeNode.root();
        List<TreeNode> globalRoots = new ArrayList<>();

        mTreeNodesMap = new HashMap<>();

        HashMap<String, KMSGallery> galleriesById = new HashMap<>();
        HashMap<String, KMSPublishCategory> categoriesById = new HashMap<>();

        for (KMSPublishCategory category : allCategories) {
            categoriesById.put(category.getId(), category);
        }

        for (KMSGallery gallery : allGalleries) {
            String galleryId = gallery.getId();
            galleriesById.put(galleryId, gallery);
            TreeNode newNode = new TreeNode(new Pair<KMSGallery, KMSPublishCategory>(gallery,
                    categoriesById.get(galleryId)));
            mTreeNodesMap.put(galleryId, newNode);
        }

        for (String galleryId : mTreeNodesMap.keySet()) {
            TreeNode currentNode = mTreeNodesMap.get(galleryId);
            currentNode.setViewHolder(new GalleryTreeItemHolder(getContext(), searchQuery, this));
            KMSGallery gallery = galleriesById.get(galleryId);
            String parentId = gallery.getParentId();
            TreeNode parent = mTreeNodesMap.get(parentId);
            if (parent == null) {
                globalRoots.add(currentNode);
            } else {
                parent.addChild(currentNode);
            }
        }

        root.addChildren(globalRoots);
        return root;
    }

    /**
     * Returns the ids of galleries whose paired category has its publish status set. Galleries
     * without a category are skipped, and the result is empty until the main tree exists. It reads
     * the category objects, not the nodes' selected flags.
     */
    public List<String> getSelectedCategories() {

        List<String> selectedIds = new ArrayList<>();

        if (mMainTreeView != null) {
            for (String id : mTreeNodesMap.keySet()) {
                KMSPublishCategory category =
                        ((Pair<KMSGallery, KMSPublishCategory>) mTreeNodesMap.get(id).getValue()).second;
                if (category != null && category.isPublishStatus())
                    selectedIds.add(id);
            }
        }
        return selectedIds;
    }

    public void initSearchView() {
        mSearchView.setHint(getString(R.string.find_in_categories));
        mSearchView.setSearchListener(new KMSSearchView.SearchListener() {

            @Override
            public void onTextChangedListener(String text, int length) {
                // Clearing the search text brings back the full category view and hides both
                // search panes.
                if (length == 0) {

                    mCategoriesContainer.setVisibility(View.VISIBLE);
                    mSearchResultContainer.setVisibility(View.GONE);
                    mSearchEmptyContainer.setVisibility(View.GONE);
                } else {

                    mCategoriesContainer.setVisibility(View.GONE);

                    List<KMSGallery> matchingGalleries = new ArrayList<>();

                    for (int i = 0; i < mAllGalleries.size(); i++) {
                        KMSGallery gallery = mAllGalleries.get(i);
                        // Only the gallery name is lowercased. text is used as received and
                        // matched as a substring.
                        String name = gallery.getName().toLowerCase();
                        if (name.contains(text)) {
                            matchingGalleries.add(gallery);
                        }
                    }

                    if (matchingGalleries.isEmpty()) {
                        mSearchEmptyContainer.setVisibility(View.VISIBLE);
                        mSearchResultContainer.setVisibility(View.GONE);
                        mCategoriesContainer.setVisibility(View.GONE);
                        // The message is built from a format string that has the query inserted.
                        mSearchNoResultText.setText(String.format(getString(R.string.search_nothing_found_for), text));
                    } else {
                        mSearchResultContainer.setVisibility(View.VISIBLE);
                        mSearchEmptyContainer.setVisibility(View.GONE);
                    }

                    // The old search tree is removed before the new one is added, and the new tree
                    // is built even when there are no matches.
                    mSearchTreeContainerView.removeAllViews();

                    mSearchRoot = buildSearchForest(matchingGalleries, text);
                    mSearchTreeView = new AndroidTreeView(getContext(), mSearchRoot);
                    mSearchTreeView.setDefaultAnimation(true);

                    mSearchTreeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
                    mSearchTreeView.setDefaultViewHolder(GalleryTreeItemHolder.class);

                    mSearchTreeContainerView.addView(mSearchTreeView.getView());
                }
            }

            @Override
            public void onCancelPressedListener() {
                Utils.closeKeyboard(getActivity());
            }

            @Override
            public void onEnterPressed(String s) {
                Utils.closeKeyboard(getActivity());
            }
        });

        // The listener is notified once during setup, before any item has been toggled.
        if (mCategoryCheckedListener != null) {
            mCategoryCheckedListener.onCategoryChecked();
        }
    }

    /**
     * Each matching gallery becomes a top-level node with no children, copied from its node in the
     * main tree, so the search results form a flat list and do not show parent links.
     */
    private TreeNode buildSearchForest(List<KMSGallery> matchedGalleries, String query) {
        TreeNode newRoot = TreeNode.root();

        List<TreeNode> roots = new ArrayList<>();

        for (KMSGallery gallery : matchedGalleries) {
            TreeNode foundNode = mTreeNodesMap.get(gallery.getId());
            newRoot.addChild(cloneNode(foundNode, query));
        }

        newRoot.addChildren(roots);
        return newRoot;
    }

    /**
     * The copy reuses the same Pair value, so a category changed through a search result is the
     * same object the main tree and getSelectedCategories read. It gets a new holder carrying the
     * query, and children are not copied.
     */
    private TreeNode cloneNode(TreeNode node, String query) {
        Pair<KMSGallery, KMSPublishCategory> value = (Pair<KMSGallery, KMSPublishCategory>) node.getValue();
        TreeNode newNode = new TreeNode(value);
        newNode.setViewHolder(new GalleryTreeItemHolder(getContext(), query, this));
        return newNode;
    }

    /**
     * Discards the main tree view and builds a new one from the gallery and category data, which
     * also replaces mTreeNodesMap.
     */
    @Override
    public void onSearchItemChange() {
        mTreeContainerView.removeAllViews();
        buildAndDrawTree();
    }

    @Override
    public void onItemChange() {
        // mRecentCategoriesAdapter stays null when there are no recent categories, so in that case
        // there is nothing to refresh.
        if (mRecentCategoriesAdapter != null) {
            mRecentCategoriesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_publish_categories;
    }
}
