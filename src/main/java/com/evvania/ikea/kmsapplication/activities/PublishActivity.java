/*
 * Lets the user choose which channels and categories the current entry is published to, then sends
 * the additions and removals to the SDK. onCreate starts an asynchronous fetch through
 * PublishDataFetcher. DataLoadCompleted then snapshots the lists, builds the two selection
 * fragments and wires them into the tabs. Until that callback runs, the fragments are null, so
 * publish and hasChanges do nothing. On publish, the selections are compared with each item's
 * loaded publish status. A disclaimer and a shared-repository terms dialog may be shown before
 * doPublish runs. doPublish saves the entry when the user can edit it, and preformPublishAction
 * then sends the publish request.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.adapters.PublishFragmentPagerAdapter;
import com.evvania.ikea.kmsapplication.dialogs.DisclaimerDialog;
import com.evvania.ikea.kmsapplication.dialogs.SharedRepoTermsOfUseDialog;
import com.evvania.ikea.kmsapplication.fragments.PublishCategoriesFragment;
import com.evvania.ikea.kmsapplication.fragments.PublishChannelsFragment;
import com.evvania.ikea.kmsapplication.fragments.PublishFragment;
import com.evvania.ikea.kmsapplication.services.PublishDataFetcher;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmsapplication.views.KMSTextView;
import com.evvania.ikea.kmssdk.Controllers.KMSEntriesController;
import com.evvania.ikea.kmssdk.Controllers.KMSPublishController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSConfig;
import com.evvania.ikea.kmssdk.Models.KMSDisclaimerData;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.Publish.KMSPublishCategory;
import com.evvania.ikea.kmssdk.Models.Publish.KMSPublishLists;
import com.evvania.ikea.kmssdk.Models.Publish.KMSPublishRequestObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Receives the fetch result through DataLoadCompleted or DataLoadFailed, and selection changes
 * from either fragment through onCategoryChecked.
 */
public class PublishActivity extends KMSActivity implements PublishDataFetcher.PublishNotifyDataInterface, PublishFragment.OnCategoryCheckedListener {

    /**
     * File names under which Utils persists recently used ids, newest first, trimmed to ten
     * entries by the save methods.
     */
    public static final String FILE_RECENT_PUBLISH_CHANNELS = "recent_publish_channels";
    public static final String FILE_RECENT_PUBLISH_CATEGORIES = "recent_publish_categories";
    /**
     * Intent flag; when it is absent it reads as false, and publish then refuses any newly added
     * shared-repository target.
     */
    public final static String EXTRA_SHARED_REPO_VALID = "shared_repo_valid";
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private KMSTextView mPublishButton;
    private TextView mPublicSettings;
    private KMSEntry mCurrentEntry;
    private View mMainContainer;
    private ProgressBar mProgressBar;
    /**
     * Cloned categories whose isPublishStatus values are the baseline that selections are compared
     * against.
     */
    private List<KMSPublishCategory> mAllCategories;
    /**
     * My channels followed by other channels, cloned at load time.
     */
    private List<KMSPublishCategory> mAllChannels = new ArrayList<>();
    /**
     * Ids of mAllChannels in the same order, filled once in DataLoadCompleted.
     */
    private List<String> mAllChannelsId = new ArrayList<>();
    private List<KMSPublishCategory> mRecentChannels;
    private List<KMSPublishCategory> mRecentCategories;
    /**
     * A second clone of mAllChannels; hasChanges and publish compare the channel selection against
     * its publish flags.
     */
    private List<KMSPublishCategory> mOriginalChannelList;
    private PublishChannelsFragment mChannelsFragment;
    private PublishCategoriesFragment mCategoriesFragment;
    private boolean mSharedRepoValid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        // Read before any publish can happen; publish uses it to block shared-repository targets.
        mSharedRepoValid = getIntent().getBooleanExtra(EXTRA_SHARED_REPO_VALID, false);

        Utils.setStatusBarColor(this);
        View tabBg = findViewById(R.id.tab_background);
        View topBar = findViewById(R.id.top_bar);
        int color = Utils.getAppColor(this);

        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tabBg.setBackgroundColor(color);
        topBar.setBackgroundColor(color);

        mTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        mCurrentEntry = ((KMSApplication) getApplicationContext()).getCurrentEntry();
        mMainContainer = findViewById(R.id.main_container);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mProgressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // The spinner shows and the content stays hidden until one of the fetch callbacks swaps
        // them.
        mProgressBar.setVisibility(View.VISIBLE);
        mMainContainer.setVisibility(View.INVISIBLE);
        mPublishButton = (KMSTextView) findViewById(R.id.publish_button);
        KMSConfig config = KMS.getInstance(this).getConfig();
        KMSDisclaimerData data = config.getDisclaimerData();
        // Dims the button for a non-editor when an agree-required disclaimer must precede
        // publishing and has not been accepted for this entry. onCategoryChecked re-enables the
        // button once anything is checked, so this state only holds until the first selection.
        if (!canEdit(mCurrentEntry.getPrivileges()) && data != null && data.displayBeforePublish() && data.isAgreeRequired() && !KMSApplication.get().getCurrentEntryForPublish().hasDisclaimerField()) {
            mPublishButton.setEnabled(false);
            mPublishButton.setAlpha(0.5f);
        }

        mPublishButton.setText(getString(R.string.publish));
        mPublishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection only a snackbar is shown and nothing is computed or saved.
                if (!hasConnection()) {
                    showNoConnectionSnackbar();
                } else {
                    publish();
                }

            }
        });

        mPublicSettings = (TextView) findViewById(R.id.settings_public);
        mPublicSettings.setText(getString(R.string.public_settings));
        // Passes this activity as the listener, so the outcome arrives in DataLoadCompleted or
        // DataLoadFailed.
        PublishDataFetcher.getInstance().fetchData(this, mCurrentEntry.getId(), this);
    }

    /**
     * Returns true at the first item whose selected state differs from its loaded publish status.
     * For example, a published channel that is now unchecked counts as a change. Before loading
     * finishes, or after a failed load, the fragments are null and the result is false.
     */
    private boolean hasChanges() {
        if (mChannelsFragment == null || mCategoriesFragment == null) return false;
        List<String> currentSelectedChannels = mChannelsFragment.getSelectedChannels();
        List<String> currentSelectedCategories = mCategoriesFragment.getSelectedCategories();
        for (KMSPublishCategory originCat : mOriginalChannelList) {
            if (!originCat.isPublishStatus() && currentSelectedChannels.contains(originCat.getId())) {
                return true;
            } else if (originCat.isPublishStatus() && !currentSelectedChannels.contains(originCat.getId())) {
                return true;
            }
        }

        for (KMSPublishCategory originCat : mAllCategories) {
            if (!originCat.isPublishStatus() && currentSelectedCategories.contains(originCat.getId())) {
                return true;
            } else if (originCat.isPublishStatus() && !currentSelectedCategories.contains(originCat.getId())) {
                return true;
            }
        }

        return false;
    }

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    private void publish() {
        if (mChannelsFragment == null || mCategoriesFragment == null) return;
        List<String> selectedChannels = mChannelsFragment.getSelectedChannels();
        List<String> selectedCategories = mCategoriesFragment.getSelectedCategories();

        // The added lists are ArrayLists because the recent-id save methods and the request
        // setters take that type.
        final ArrayList<String> addedChannels = new ArrayList<>();
        final List<String> removedChannels = new ArrayList<>();
        final ArrayList<String> addedCategories = new ArrayList<>();
        final List<String> removedCategories = new ArrayList<>();

        // These flags are only set by newly added items; removals never affect them and are passed
        // on to the publish call.
        boolean hasModeration = false;
        boolean hasNonModeration = false;
        boolean hasSharedRepo = false;

        // Example: channel A was published and is now unchecked, so it goes to removedChannels.
        // Channel B was unpublished and is now checked, so it goes to addedChannels. A published
        // channel that stays checked appears in neither list.
        for (KMSPublishCategory channel : mOriginalChannelList) {
            if (!channel.isPublishStatus() && selectedChannels.contains(channel.getId())) {
                addedChannels.add(channel.getId());
                if (channel.isModeration()) {
                    hasModeration = true;
                } else {
                    hasNonModeration = true;
                }
                // membership 4 marks a shared repository
                if (channel.getMembership() == 4) {
                    hasSharedRepo = true;
                }
            }

            if (channel.isPublishStatus() && !selectedChannels.contains(channel.getId())) {
                removedChannels.add(channel.getId());
            }
        }

        for (KMSPublishCategory category : mAllCategories) {
            if (!category.isPublishStatus() && selectedCategories.contains(category.getId())) {
                addedCategories.add(category.getId());
                if (category.isModeration()) {
                    hasModeration = true;
                } else {
                    hasNonModeration = true;
                }
                if (category.getMembership() == 4) {
                    hasSharedRepo = true;
                }
            }

            if (category.isPublishStatus() && !selectedCategories.contains(category.getId())) {
                removedCategories.add(category.getId());
            }
        }

        // Recent ids are saved before validation and dialogs, so they update even when publishing
        // is then blocked or cancelled.
        saveRecentChannels(addedChannels);
        saveRecentCategories(addedCategories);

        final KMSEntry entryForPublish = KMSApplication.get().getCurrentEntryForPublish();
        // Final copies are needed because the dialog listeners below capture them.
        final boolean finalHasModeration = hasModeration;
        final boolean finalHasNonModeration = hasNonModeration;
        final boolean finalHasSharedRepo = hasSharedRepo;

        // Entered only when a shared repository is being added and either the intent flag or the
        // privilege is missing. The privilege message takes priority, and the method returns
        // without publishing in both cases.
        if (hasSharedRepo && (!mSharedRepoValid || !canPublishToSharedRepo(entryForPublish.getPrivileges()))) {
            if (!canPublishToSharedRepo(entryForPublish.getPrivileges())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.hold_on))
                        .setMessage(getString(R.string.shared_repo_insufficient_privilege))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            // The OK button only dismisses the dialog; the user stays on the
                            // screen with their selections.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();

            } else if (!mSharedRepoValid && hasSharedRepo) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.hold_on))
                        .setMessage(getString(R.string.required_fields_missing_shared_repo_message))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
            }

            return;
        }

        final KMSConfig config = KMS.getInstance(this).getConfig();
        final String sharedRepoUrl = config.getSharedRepoTermsOfUseLink();

        KMSDisclaimerData data = config.getDisclaimerData();
        // The disclaimer is shown only when configured to display before publish and the entry has
        // not already recorded acceptance.
        if (data != null && data.displayBeforePublish() && !entryForPublish.hasDisclaimerField()) {
            String agreeText = data.getAgreeText();
            // Uses the configured agree text or a default label. When agreement is not required,
            // the button is a plain OK instead.
            String okText = TextUtils.isEmpty(agreeText) ? getString(R.string.i_agree) : agreeText;
            okText = !data.isAgreeRequired() ? getString(R.string.ok) : okText;
            String text = data.getText();
            if (text == null) text = "";

            DisclaimerDialog dialog = new DisclaimerDialog(this, text, okText, new DisclaimerDialog.DisclaimerDialogListener() {
                @Override
                public void onDisclaimerDialogListener() {
                    // Records acceptance on the entry so the dialog is not shown again for it;
                    // doPublish then saves with dialogAccepted true.
                    entryForPublish.setDisclaimerField(true);
                    // The terms dialog follows the disclaimer only when a shared repository was
                    // added and a terms link exists. Otherwise publishing proceeds directly.
                    if (finalHasSharedRepo && !TextUtils.isEmpty(sharedRepoUrl)) {
                        SharedRepoTermsOfUseDialog sharedDialog = new SharedRepoTermsOfUseDialog(PublishActivity.this, sharedRepoUrl, new SharedRepoTermsOfUseDialog.SharedRepoTermsOfUseDialogListener() {
                            @Override
                            public void onDialogAgreed() {
                                doPublish(entryForPublish, addedChannels, removedChannels, addedCategories, removedCategories, finalHasModeration, finalHasNonModeration, true);
                            }

                            @Override
                            public void onDialogCanceled() {

                            }
                        });
                        sharedDialog.show();

                        // After showing it, the terms dialog window is stretched to fill the
                        // screen in both directions.
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                        Window window = sharedDialog.getWindow();
                        params.copyFrom(window.getAttributes());
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        window.setAttributes(params);
                    } else {
                        doPublish(entryForPublish, addedChannels, removedChannels, addedCategories, removedCategories, finalHasModeration, finalHasNonModeration, true);
                    }
                }

                @Override
                public void onDisclaimerDialogCanceled() {

                }
            });
            // The title feature is requested before show so the disclaimer appears without a title
            // bar.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            params.copyFrom(window.getAttributes());
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The disclaimer fills the width but wraps its height, unlike the full-screen terms
            // dialog.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        } else {
            // This is the path with no disclaimer to show, so the entry is saved with
            // dialogAccepted false.
            if (hasSharedRepo && !TextUtils.isEmpty(sharedRepoUrl)) {
                SharedRepoTermsOfUseDialog dialog = new SharedRepoTermsOfUseDialog(this, sharedRepoUrl, new SharedRepoTermsOfUseDialog.SharedRepoTermsOfUseDialogListener() {
                    @Override
                    public void onDialogAgreed() {
                        doPublish(entryForPublish, addedChannels, removedChannels, addedCategories, removedCategories, finalHasModeration, finalHasNonModeration, false);
                    }

                    @Override
                    public void onDialogCanceled() {

                    }
                });
                dialog.show();

                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                params.copyFrom(window.getAttributes());
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            } else {
                doPublish(entryForPublish, addedChannels, removedChannels, addedCategories, removedCategories, hasModeration, hasNonModeration, false);
            }
        }
    }

    /**
     * Both a null map and a missing key give false, which also avoids unboxing a null Boolean.
     */
    private boolean canPublishToSharedRepo(Map<String, Boolean> privileges) {
        if (privileges == null) return false;
        if (privileges.get("srPublishable") == null) return false;
        return privileges.get("srPublishable");
    }

    /**
     * Same null handling as canPublishToSharedRepo, reading the editable flag instead.
     */
    private boolean canEdit(Map<String, Boolean> privileges) {
        if (privileges == null) return false;
        if (privileges.get("editable") == null) return false;
        return privileges.get("editable");
    }

    /**
     * Editors get the entry saved first and then the lists published; non-editors skip the save.
     * Editability is read from mCurrentEntry, while the object saved is entryForPublish.
     */
    private void doPublish(final KMSEntry entryForPublish, final ArrayList<String> addedChannels, final List<String> removedChannels, final ArrayList<String> addedCategories, final List<String> removedCategories, final boolean hasModeration, final boolean hasNonModeration, final boolean dialogAccepted) {
        if (!canEdit(mCurrentEntry.getPrivileges())) {
            // For a non-editor with no list changes there is nothing to send, so only a toast
            // appears and the screen stays open.
            if (addedChannels.isEmpty() && removedChannels.isEmpty() && addedCategories.isEmpty() && removedCategories.isEmpty()) {
                Toast.makeText(this, R.string.nothing_to_update, Toast.LENGTH_LONG).show();
            } else {
                preformPublishAction(addedChannels, removedChannels, addedCategories, removedCategories, hasModeration, hasNonModeration, entryForPublish);
            }
            return;
        }

        KMSEntriesController controller = KMS.getInstance(this).getEntriesController();
        // A modal, indeterminate progress dialog covers the asynchronous save and is dismissed in
        // both callbacks.
        final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.in_progress), getString(R.string.please_wait), true);
        controller.saveEntry(entryForPublish, dialogAccepted, new KMSEntriesController.OnEntrySaveListener() {
            @Override
            public void onEntrySaveCompleted(KMSEntry entry) {
                progressDialog.dismiss();
                // For an editor, the save alone can be the whole action: with no list changes the
                // screen closes with RESULT_OK and no publish request is made.
                if (addedChannels.isEmpty() && removedChannels.isEmpty() && addedCategories.isEmpty() && removedCategories.isEmpty()) {
                    setResult(RESULT_OK);
                    KMSApplication.get().setCurrentEntry(entryForPublish);
                    finish();
                } else {
                    preformPublishAction(addedChannels, removedChannels, addedCategories, removedCategories, hasModeration, hasNonModeration, entryForPublish);
                }
            }

            @Override
            public void onEntrySaveFailed() {
                progressDialog.dismiss();
                // On failure the user stays on the screen with the same selections and can retry.
                Utils.generateAlert(PublishActivity.this, R.string.error_update_message);
            }
        });

    }

    /**
     * Builds a single-entry request carrying the four id lists and both moderation flags. The
     * completion dialog is created right after publish returns rather than from a callback.
     */
    private void preformPublishAction(ArrayList<String> addedChannels, List<String> removedChannels, ArrayList<String> addedCategories, List<String> removedCategories, final boolean hasModeration, final boolean hasNonModeration, final KMSEntry entryForPublish) {
        KMSPublishController publishController = KMS.getInstance(this).getPublishController();
        KMSPublishRequestObject requestObject = new KMSPublishRequestObject();
        requestObject.setPublishStatus("published");
        ArrayList<String> entriesIds = new ArrayList<>();
        entriesIds.add(entryForPublish.getId());
        requestObject.setEntryIdsToPublish(entriesIds);
        requestObject.setSelectedChannelIds(addedChannels);
        requestObject.setRemoveChannelsIds(removedChannels);
        requestObject.setSelectedCategoryIds(addedCategories);
        requestObject.setRemoveCategoryIds(removedCategories);
        publishController.publish(this, requestObject, hasModeration, hasNonModeration);

        Utils.createDialog(this, R.string.publish_completed, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_OK);
                // Marks the local entry as published and makes it the application's current entry
                // before returning RESULT_OK.
                entryForPublish.setSinglePublishStatus("published");
                KMSApplication.get().setCurrentEntry(entryForPublish);
                finish();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private List<KMSPublishCategory> getRecentCategories(List<KMSPublishCategory> allCategories) {
        List<String> ids = (List<String>) Utils.getObjectFromFile(FILE_RECENT_PUBLISH_CATEGORIES, this);
        if (ids == null) {
            return null;
        }

        List<KMSPublishCategory> categories = new ArrayList<>();
        for (KMSPublishCategory category : allCategories) {
            if (ids.contains(category.getId())) {
                categories.add(category);
            }
        }

        return categories;
    }

    @SuppressWarnings("unchecked")
    private List<KMSPublishCategory> getRecentChannels(List<KMSPublishCategory> allChannels) {
        List<String> ids = (List<String>) Utils.getObjectFromFile(FILE_RECENT_PUBLISH_CHANNELS, this);
        if (ids == null) {
            return null;
        }

        List<KMSPublishCategory> channels = new ArrayList<>();
        for (KMSPublishCategory channel : allChannels) {
            if (ids.contains(channel.getId())) {
                channels.add(channel);
            }
        }

        return channels;
    }

    @SuppressWarnings("unchecked")
    private void saveRecentCategories(ArrayList<String> addedCategories) {
        if (addedCategories == null || addedCategories.isEmpty()) {
            return;
        }

        ArrayList<String> list = (ArrayList<String>) Utils.getObjectFromFile(FILE_RECENT_PUBLISH_CATEGORIES, this);
        if (list == null) {
            list = new ArrayList<>();
        }

        list.addAll(0, addedCategories);
        while (list.size() > 10) {
            list.remove(list.size() - 1);
        }

        Utils.saveObjectToFile(FILE_RECENT_PUBLISH_CATEGORIES, list, this);
    }

    @SuppressWarnings("unchecked")
    private void saveRecentChannels(ArrayList<String> addedChannels) {
        if (addedChannels == null || addedChannels.isEmpty()) {
            return;
        }

        ArrayList<String> list = (ArrayList<String>) Utils.getObjectFromFile(FILE_RECENT_PUBLISH_CHANNELS, this);
        if (list == null) {
            list = new ArrayList<>();
        }

        list.addAll(0, addedChannels);
        while (list.size() > 10) {
            list.remove(list.size() - 1);
        }

        Utils.saveObjectToFile(FILE_RECENT_PUBLISH_CHANNELS, list, this);
    }

    @Override
    public void DataLoadCompleted(KMSPublishLists kmsPublishLists) {
        mProgressBar.setVisibility(View.INVISIBLE);
        mMainContainer.setVisibility(View.VISIBLE);

        // Cloning comes first so the baseline is the loaded state. The fragments receive the
        // fetched lists, while the comparisons use the clones.
        clonePublishList(kmsPublishLists);

        for (KMSPublishCategory channel : mAllChannels) {
            mAllChannelsId.add(channel.getId());
        }

        mRecentChannels = getRecentChannels(mAllChannels);
        mRecentCategories = getRecentCategories(kmsPublishLists.getCategories());
        PublishFragmentPagerAdapter adapter = new PublishFragmentPagerAdapter(getSupportFragmentManager(), this);
        mChannelsFragment = new PublishChannelsFragment(kmsPublishLists.getMyChannels(), kmsPublishLists.getOtherChannels(), mRecentChannels);
        adapter.addFragment(mChannelsFragment);

        mCategoriesFragment = new PublishCategoriesFragment(kmsPublishLists.getCategories(), mRecentCategories);
        adapter.addFragment(mCategoriesFragment);


        mViewPager.setAdapter(adapter);
        // A limit of 2 with two pages keeps both fragments alive while swiping, so their
        // selections stay available to publish and onCategoryChecked.
        mViewPager.setOffscreenPageLimit(2);
        mTabLayout.setupWithViewPager(mViewPager);

        // setupWithViewPager has just created one tab per adapter page, and each tab now gets the
        // adapter's custom view.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            View customView = adapter.getTabView(i);
            mTabLayout.getTabAt(i).setCustomView(customView);
        }


        // The cached result is dropped once consumed, so the next visit fetches fresh lists.
        PublishDataFetcher.getInstance().clearCache();

    }

    private void clonePublishList(KMSPublishLists kmsPublishLists) {
        mAllCategories = cloneList(kmsPublishLists.getCategories());
        mAllChannels.addAll(cloneList(kmsPublishLists.getMyChannels()));
        mAllChannels.addAll(cloneList(kmsPublishLists.getOtherChannels()));
        mOriginalChannelList = cloneList(mAllChannels);
    }

    /**
     * Returns a new list of the same size holding each item's clone(), in the same order.
     */
    public static List<KMSPublishCategory> cloneList(List<KMSPublishCategory> list) {
        List<KMSPublishCategory> clone = new ArrayList<>(list.size());
        for (KMSPublishCategory item : list) clone.add((KMSPublishCategory) item.clone());
        return clone;
    }

    @Override
    public void DataLoadFailed() {
        PublishDataFetcher.getInstance().clearCache();
        mProgressBar.setVisibility(View.INVISIBLE);
        mMainContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCategoryChecked() {
        int checkedCount = mChannelsFragment.getSelectedChannels().size() + mCategoriesFragment.getSelectedCategories().size();
        if (checkedCount > 0) {
            mPublishButton.setText(String.format(getString(R.string.publish_format), checkedCount));
            mPublishButton.setEnabled(true);
            mPublishButton.setAlpha(1.0f);
        } else {
            mPublishButton.setText(getText(R.string.publish));
            mPublishButton.setEnabled(false);
            mPublishButton.setAlpha(0.5f);
        }

    }

    @Override
    public void onBackPressed() {
        if (hasChanges()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.hold_on))
                    .setMessage(getString(R.string.publish_back_warning_message))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PublishActivity.this.finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            finish();
        }
    }
}
