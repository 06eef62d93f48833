/*
 * Lets the user edit an entry's title, description, tags, custom metadata and shared repository
 * fields, change its publish status, delete it, and save the changes through the SDK's entries and
 * publish controllers. onCreate either loads the entry by the id passed in the intent or clones
 * the application's current entry, and calls initView only once an entry is in hand; initView
 * builds the field views and wires their listeners. Before any validation or save,
 * populateCurrentEntry copies the views' values into mCurrentEntry. mOriginalStatus and
 * mLastStatus are shared by the status listener, onClick, publishEntry and onActivityResult: a
 * save also publishes only when the two differ, and choosing Public opens PublishActivity for the
 * publish step.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.services.PublishDataFetcher;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmsapplication.views.BaseEditView;
import com.evvania.ikea.kmsapplication.views.EditDateView;
import com.evvania.ikea.kmsapplication.views.EditListView;
import com.evvania.ikea.kmsapplication.views.EditMultiTextView;
import com.evvania.ikea.kmsapplication.views.EditTagsView;
import com.evvania.ikea.kmsapplication.views.EditTextView;
import com.evvania.ikea.kmsapplication.views.KMSMediaView;
import com.evvania.ikea.kmsapplication.views.PublishSettingsView;
import com.evvania.ikea.kmssdk.Controllers.KMSEntriesController;
import com.evvania.ikea.kmssdk.Controllers.KMSPublishController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSConfig;
import com.evvania.ikea.kmssdk.Models.KMSCustomData;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.Publish.KMSPublishRequestObject;
import com.evvania.ikea.kmssdk.Models.Publish.KMSPublishResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the update button, so onClick below is the save path; every
 * other listener is an anonymous class.
 */
public class EditEntryActivity extends KMSActivity implements View.OnClickListener {

    /**
     * Intent extra key; a non-empty value makes onCreate fetch the entry by this id, otherwise the
     * application's current entry is edited.
     */
    public static final String EXTRA_ENTRY_ID = "entryId";
    /**
     * Request code for PublishActivity; onActivityResult matches it to finish on success or to
     * roll the publish status back otherwise.
     */
    public static final int PUBLISH_REQUEST_CODE = 3;

    private KMSMediaView mMediaView;
    private EditTextView mTitleEditEntry;
    private EditTextView mDescriptionEditEntry;
    private EditTagsView mTagsEditEntry;
    private PublishSettingsView mPublishSettings;
    private LinearLayout mMetadataContainer;
    private LinearLayout mSharedRepoContainer;
    private LinearLayout mSharedRepoMetadataContainer;
    /**
     * Working entry that populateCurrentEntry fills from the views and that is then validated,
     * saved, published or deleted; it stays unset until onCreate or the fetch callback assigns it.
     */
    private KMSEntry mCurrentEntry;
    private KMSApplication mApp;
    private KMSConfig mConfig;
    /**
     * Status the entry had when initView ran, mapped from its publish status string; it is the
     * baseline for the warning dialogs, for the "status changed" checks in onClick, and for every
     * rollback.
     */
    private PublishSettingsView.PublishStatus mOriginalStatus;
    /**
     * Status the user has settled on: set at once for moves without a warning, only after Yes for
     * warned moves, and reset to mOriginalStatus when validation fails or PublishActivity returns
     * anything but RESULT_OK.
     */
    private PublishSettingsView.PublishStatus mLastStatus;
    /**
     * Custom data views, in the schema's iteration order; read by validateData, resetError and
     * populateCurrentEntry, and created by populateCustomData before its empty-schema check, so it
     * is empty rather than null after initView.
     */
    private List<BaseEditView> mCustomDataViewList;
    /**
     * Shared repository field views; initView creates the list before checking the schema, so it
     * is empty rather than null when the schema is missing.
     */
    private ArrayList<BaseEditView> mSharedRepoDataViewList;
    private TextView mRequired;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_entry);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The MediaDoFinish broadcast is sent only when the application holds playlist data.
        if (((KMSApplication) getApplicationContext()).getPlaylistData() != null) {
            Intent i = new Intent();
            i.setAction("MediaDoFinish");
            sendBroadcast(i);
        }
        final View topBar = findViewById(R.id.top_bar);
        mMediaView = findViewById(R.id.media_player);
        TextView updateButton = findViewById(R.id.update_button);
        updateButton.setText(getString(R.string.update));
        updateButton.setOnClickListener(this);
        topBar.setBackgroundColor(Utils.getAppColor(this));
        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Config read once here and used by initView and populateCustomFields; validateData,
        // canPublish and populateCustomData fetch it again themselves.
        mConfig = KMS.getInstance(this).getConfig();
        mTitleEditEntry = findViewById(R.id.title_edit_entry);
        mDescriptionEditEntry = findViewById(R.id.desc_edit_entry);
        mTagsEditEntry = findViewById(R.id.tags_edit_entry);
        mMetadataContainer = findViewById(R.id.metadata_container);
        mSharedRepoContainer = findViewById(R.id.shared_repo_container);
        mSharedRepoMetadataContainer = findViewById(R.id.shared_repo_metadata_container);
        mPublishSettings = findViewById(R.id.publish_settings_view);

        Utils.setStatusBarColor(this);

        mApp = (KMSApplication) getApplicationContext();
        final View contentContainer = findViewById(R.id.content_container);
        final View progressBarContainer = findViewById(R.id.progress_bar_container);
        // Get Entry
        Intent intent = getIntent();
        String entryId = intent.getStringExtra(EXTRA_ENTRY_ID);
        // A non-empty id means loading from the server: the content stays hidden behind the
        // progress container until a callback switches them back.
        if (!TextUtils.isEmpty(entryId)) {
            contentContainer.setVisibility(View.GONE);
            progressBarContainer.setVisibility(View.VISIBLE);
            // The fetch is asynchronous and initView runs only in the completion callback, so
            // field views are initialised and mCurrentEntry is set only after the entry arrives.
            KMS.getInstance(this).getEntriesController().getEntry(entryId, new KMSFilter(), new KMSEntriesController.OnGetEntryListener() {
                @Override
                public void onGetEntryCompleted(KMSEntry entry) {
                    contentContainer.setVisibility(View.VISIBLE);
                    progressBarContainer.setVisibility(View.GONE);
                    mCurrentEntry = entry;
                    // The fetched entry is also stored as the application's current entry, the
                    // same object this screen then edits.
                    mApp.setCurrentEntry(mCurrentEntry);
                    initView();
                }

                @Override
                public void onGetEntryFailed(boolean isAccessForbidden) {
                    contentContainer.setVisibility(View.VISIBLE);
                    progressBarContainer.setVisibility(View.GONE);
                    // On failure the content is shown again, and the dialog's button finishes the
                    // activity, since there is no entry to edit.
                    Utils.createDialog(EditEntryActivity.this,
                            R.string.failed_to_load_entry,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                }
            });

        } else {
            contentContainer.setVisibility(View.VISIBLE);
            progressBarContainer.setVisibility(View.GONE);
            // Without an id the screen edits a clone of the application's current entry; the
            // application entry is replaced only after a successful save or publish, or cleared
            // after a delete.
            KMSEntry ent = mApp.getCurrentEntry();
            mCurrentEntry = (KMSEntry) ent.clone();
            initView();
        }
    }

    /**
     * Builds the whole editing UI from mCurrentEntry, so it must run only after mCurrentEntry is
     * set; it also fixes mOriginalStatus and mLastStatus, which later checks depend on.
     */
    private void initView() {
        // Starts a fetch of publish data for this entry through the PublishDataFetcher singleton.
        PublishDataFetcher.getInstance().fetchData(this, mCurrentEntry.getId(), null);
        mMediaView.initView(mCurrentEntry, null, false, true, null, 0, null);
        mMediaView.showControls(true);
        // The title's last argument is always true, while description and tags follow the config's
        // mandatory-for-edit flags; validateData applies the same rules, always requiring a name.
        mTitleEditEntry.init(getString(R.string.title), mCurrentEntry.getName(), getString(R.string.set_title), true);
        mDescriptionEditEntry.init(getString(R.string.description), mCurrentEntry.getDescription(), getString(R.string.set_description), mConfig.isDescriptionMandatoryForEdit());
        mTagsEditEntry.init(getString(R.string.tags), mCurrentEntry.getTags(), getString(R.string.set_tags), mConfig.isTagsMandatoryForEdit());
        //Init publish settings view
        String publishStatus = mCurrentEntry.getSinglePublishStatus();
        // "published" maps to Public and "unlisted" to Unlisted; any other string, such as
        // "private" or an unknown value, maps to Private.
        if (publishStatus.equals("published")) {
            mOriginalStatus = PublishSettingsView.PublishStatus.Public;
        } else if (publishStatus.equals("unlisted")) {
            mOriginalStatus = PublishSettingsView.PublishStatus.Unlisted;
        } else {
            mOriginalStatus = PublishSettingsView.PublishStatus.Private;
        }
        mLastStatus = mOriginalStatus;
        mPublishSettings.setStatus(mLastStatus);
        // Decides whether a status change needs confirmation and, for Public, opens the publish
        // screen once the data is valid.
        mPublishSettings.setOnPublishSettingsChangedListener(new PublishSettingsView.OnPublishSettingsChangedListener() {
            @Override
            public void onPublishStatusChanged(final PublishSettingsView.PublishStatus status) {
                // Example: original Public and the user picks Unlisted, so a warning shows; Yes
                // stores Unlisted in mLastStatus and No pushes the unchanged mLastStatus back into
                // the view. show() does not block, so the check at 217 runs before the user
                // answers.
                if (mOriginalStatus == PublishSettingsView.PublishStatus.Public &&
                        (status != PublishSettingsView.PublishStatus.Public)) {
                    // Moving out from PUBLIC
                    new AlertDialog.Builder(EditEntryActivity.this)
                            .setTitle(getString(R.string.hold_on))
                            .setMessage(getString(R.string.un_publish_warning))
                            .setPositiveButton(getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            mLastStatus = status;
                                        }
                                    })
                            .setNegativeButton(getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            // mLastStatus still holds the status from before this
                                            // selection, so writing it back undoes the user's
                                            // choice in the view.
                                            mPublishSettings.setStatus(mLastStatus);
                                        }
                                    })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else if (mOriginalStatus == PublishSettingsView.PublishStatus.Unlisted &&
                        (status == PublishSettingsView.PublishStatus.Private)) {
                    // Moving out from UNLISTED to PRIVATE
                    new AlertDialog.Builder(EditEntryActivity.this)
                            .setTitle(getString(R.string.hold_on))
                            .setMessage(getString(R.string.un_unlisted_warning))
                            .setPositiveButton(getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            mLastStatus = status;
                                        }
                                    })
                            .setNegativeButton(getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            mPublishSettings.setStatus(mLastStatus);
                                        }
                                    })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else {
                    // Moves with no warning, such as Private to Unlisted, Private to Public or
                    // Unlisted to Public, are accepted at once.
                    mLastStatus = status;
                }

                // For Public, the view values are first copied into mCurrentEntry, because
                // validateData checks the entry and not the views; when data is invalid,
                // validateData's dialog resets the status.
                if (status == PublishSettingsView.PublishStatus.Public) {
                    // Open the publish activity
                    populateCurrentEntry();
                    if (validateData()) {
                        mApp.setCurrentEntryForPublish(mCurrentEntry);
                        // An incomplete shared repository section does not block the publish
                        // screen; the result is only passed along as the shared_repo_valid extra.
                        boolean sharedRepoValid = validateSharedRepoData();
                        Intent intent = new Intent(EditEntryActivity.this, PublishActivity.class);
                        intent.putExtra("shared_repo_valid", sharedRepoValid);
                        startActivityForResult(intent, PUBLISH_REQUEST_CODE);
                    }
                } else {
                    // Any status other than Public clears error marks a failed Public attempt may
                    // have left.
                    resetError();
                }
            }
        });
        // Both view lists must exist before populateCurrentEntry or validateData can run, which
        // the listener above may trigger later.
        populateCustomData();
        // Populate shared repository data
        Map<String, KMSCustomData> sharedRepoFieldSchema = mConfig.getSharedRepositoryFieldsSchema();
        mSharedRepoDataViewList = new ArrayList<>();
        // The whole shared repository section is hidden when its schema is absent or empty, and no
        // views are created for it.
        if (sharedRepoFieldSchema == null || sharedRepoFieldSchema.isEmpty()) {
            mSharedRepoContainer.setVisibility(View.GONE);
        } else {
            mSharedRepoContainer.setVisibility(View.VISIBLE);
            populateSharedRepositoryData();
        }
        // Delete entry
        TextView deleteEntryText = (TextView) findViewById(R.id.delete_entry_text);
        deleteEntryText.setText(getString(R.string.delete_media));
        // Delete is shown only to the entry's owner; for others the text is hidden, though the
        // listener below is still attached.
        if (!mCurrentEntry.isEntryOwner()) {
            deleteEntryText.setVisibility(View.GONE);
        }
        deleteEntryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(EditEntryActivity.this)
                        .setMessage(getString(R.string.delete_entry_are_you_sure))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        KMSEntriesController entriesController = KMS.getInstance(EditEntryActivity.this).getEntriesController();
                                        // An indeterminate progress dialog covers the asynchronous
                                        // delete; both callbacks dismiss it.
                                        final ProgressDialog progressDialog = ProgressDialog.show(EditEntryActivity.this, getString(R.string.in_progress), getString(R.string.please_wait), true);
                                        entriesController.deleteEntry(mCurrentEntry, new KMSEntriesController.OnEntryDeleteListener() {
                                            @Override
                                            public void onEntryDeleteCompleted() {
                                                progressDialog.dismiss();
                                                // Invalidate last update time
                                                mApp.setCurrentEntry(null);
                                                mApp.setLastUpdateTime(System.currentTimeMillis());
                                                Toast.makeText(EditEntryActivity.this, getString(R.string.media_deleted), Toast.LENGTH_LONG).show();
                                                setResult(RESULT_OK);
                                                finish();
                                            }

                                            @Override
                                            public void onEntryDeleteFailed() {
                                                progressDialog.dismiss();
                                                // On failure the screen stays open with the entry
                                                // unchanged.
                                                Utils.generateAlert(EditEntryActivity.this, R.string.error_update_message);
                                            }
                                        });
                                    }
                                }
                        )
                        .setNegativeButton(getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                }
                        )
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        // Without the editable privilege every field in the container is disabled; publish
        // settings are enabled or disabled separately, so a user with only the publishable
        // privilege can still change status, and onClick then sends only a publish request.
        ViewGroup fieldsContainer = (ViewGroup) findViewById(R.id.fields_container);
        if (!canEdit(mCurrentEntry.getPrivileges())) {
            Utils.setEnable(fieldsContainer, false);
        }
        if (!canPublish(mCurrentEntry.getPrivileges())) {
            Utils.setEnable(mPublishSettings, false);
        } else {
            Utils.setEnable(mPublishSettings, true);
        }
        mRequired = (TextView) findViewById(R.id.required_for_shared);
        mRequired.setText(getString(R.string.required_for_shared_repository));
    }

    /**
     * True only when the config allows publishing and the privileges map holds "publishable" as
     * true; a null map or missing key gives false, and the null check comes before the unboxing
     * get.
     */
    private boolean canPublish(Map<String, Boolean> entryPrivileges) {
        return KMS.getInstance(this).getConfig().isPublishAllowed() && entryPrivileges != null &&
                entryPrivileges.get("publishable") != null && entryPrivileges.get("publishable");
    }

    /**
     * True only when the privileges map holds "editable" as true; a null map or missing key gives
     * false.
     */
    private boolean canEdit(Map<String, Boolean> entryPrivileges) {
        return entryPrivileges != null && entryPrivileges.get("editable") != null &&
                entryPrivileges.get("editable");
    }

    /**
     * Checks the values already copied into mCurrentEntry, so callers must run
     * populateCurrentEntry first. Each failing view is marked, and one dialog is shown for all
     * failures whose OK returns the publish status to the original, undoing the Public choice.
     */
    private boolean validateData() {
        boolean isValid = true;
        KMSConfig config = KMS.getInstance(EditEntryActivity.this).getConfig();
        Map<String, KMSCustomData> schema = config.getCustomDataFieldsSchema();

        if (TextUtils.isEmpty(mCurrentEntry.getName())) {
            mTitleEditEntry.setError(true, true);
            isValid = false;
        }
        if (TextUtils.isEmpty(mCurrentEntry.getDescription()) && config.isDescriptionMandatoryForEdit()) {
            mDescriptionEditEntry.setError(true, true);
            isValid = false;
        }
        if ((mCurrentEntry.getTags() == null || mCurrentEntry.getTags().isEmpty())
                && config.isTagsMandatoryForEdit()) {
            mTagsEditEntry.setError(true, true);
            isValid = false;
        }
        // A custom field fails when its view returns a pair whose value is null and the schema
        // marks the key required; for example, a required date left empty returns (key, null) and
        // is marked.
        for (BaseEditView edit : mCustomDataViewList) {
            Pair<String, Object> res = edit.getValuePair();
            if ((res != null) && (schema.get(res.first).isRequired()) &&
                    (res.second == null)) {
                edit.setError(true, true);
                isValid = false;
            }
        }
        if (!isValid) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.hold_on))
                    .setMessage(getString(R.string.required_fields_missing_message))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mPublishSettings.setStatus(mOriginalStatus);
                            mLastStatus = mOriginalStatus;
                        }
                    });
            builder.create().show();
        }

        return isValid;
    }

    /**
     * Same required-field rule as validateData but for shared repository views, with no error
     * marks or dialog; it stops at the first failure, and an empty list yields true.
     */
    private boolean validateSharedRepoData() {
        boolean isValid = true;
        KMSConfig config = KMS.getInstance(EditEntryActivity.this).getConfig();
        Map<String, KMSCustomData> schema = config.getSharedRepositoryFieldsSchema();
        if (mSharedRepoDataViewList != null) {
            for (BaseEditView edit : mSharedRepoDataViewList) {
                Pair<String, Object> res = edit.getValuePair();
                if ((res != null) && (schema.get(res.first).isRequired()) &&
                        (res.second == null)) {
                    isValid = false;
                    break;
                }
            }
        }
        return isValid;
    }

    /**
     * Clears error marks on title, description, tags and custom data views; shared repository
     * views are never marked, so they are not reset.
     */
    private void resetError() {
        mTitleEditEntry.setError(false, false);
        mDescriptionEditEntry.setError(false, false);
        mTagsEditEntry.setError(false, false);
        for (BaseEditView edit : mCustomDataViewList) {
            edit.setError(false, false);
        }
    }

    /**
     * Fills mSharedRepoDataViewList, which initView creates just before calling this.
     */
    private void populateSharedRepositoryData() {
        Map<String, KMSCustomData> schema = mConfig.getSharedRepositoryFieldsSchema();
        if (schema == null || schema.isEmpty()) {
            return;
        }
        populateCustomFields(schema, mCurrentEntry.getSharedRepositoryFieldsValues(), mSharedRepoDataViewList, mSharedRepoMetadataContainer);
    }

    /**
     * Creates one view per schema entry in the map's iteration order, each filled from the
     * matching stored value, and adds it both to the container and to the list. A null values map
     * means nothing is stored, so each type keeps its default; types outside the five known
     * constants get no view.
     */
    private void populateCustomFields(Map<String, KMSCustomData> schema, Map<String, Object> values, List<BaseEditView> views, ViewGroup container) {
        if (schema == null || schema.isEmpty()) {
            return;
        }
        for (Map.Entry<String, KMSCustomData> entry : schema.entrySet()) {
            KMSCustomData singleEntry = entry.getValue();
            int entryType = singleEntry.getType();
            // Field types: 1 multi text, 2 text, 3 date, 4 list, 5 multi-select list
            if (entryType == KMSCustomData.TYPE_TEXT_MULTI) {
                EditMultiTextView editMultiTextView = new EditMultiTextView(this);
                // Multi-text starts from null, which getSelectedValues turns into an empty list.
                Object retVal = null;
                if (values != null) {
                    retVal = values.get(entry.getKey());
                }
                editMultiTextView.init(singleEntry, getSelectedValues(retVal), this.getString(R.string.set_value), singleEntry.isRequired());
                container.addView(editMultiTextView);
                views.add(editMultiTextView);
            } else if (entryType == KMSCustomData.TYPE_TEXT_SINGLE) {
                EditTextView editTextView = new EditTextView(this);
                // A key missing from the values map yields null, which getSelectedValue turns into
                // "", the same as the default.
                Object retVal = "";
                if (values != null) {
                    retVal = values.get(entry.getKey());
                }
                editTextView.init(singleEntry, getSelectedValue(retVal), this.getString(R.string.set_value), singleEntry.isRequired());
                container.addView(editTextView);
                views.add(editTextView);
            } else if (entryType == KMSCustomData.TYPE_LIST_SINGLE) {
                EditListView editListView = new EditListView(this);
                Object retVal = "";
                // Options are the list map's values in its iteration order. The selection is the
                // index of the stored string: options [Red, Green] with "Green" stored give 1, and
                // "Blue" or an empty value give -1.
                ArrayList<String> arrDataForEdit = new ArrayList<>(singleEntry.getListValue().values());
                if (values != null) {
                    retVal = values.get(entry.getKey());
                }
                editListView.init(singleEntry, arrDataForEdit, getSelectedListValue(arrDataForEdit, getSelectedValue(retVal)), this.getString(R.string.set_value), singleEntry.isRequired());
                container.addView(editListView);
                views.add(editListView);
            } else if (entryType == KMSCustomData.TYPE_LIST_MULTI) {
                EditListView editListView = new EditListView(this);
                Object retVal = new ArrayList<String>();
                ArrayList<String> arrDataForEdit = new ArrayList<>(singleEntry.getListValue().values());
                if (values != null) {
                    retVal = values.get(entry.getKey());
                }
                // Marks each option that is stored: options [A, B, C] with ["C", "A"] stored give
                // [true, false, true]; a single stored string is treated as a one-item list.
                boolean[] selected = createSelectedValuesArray(arrDataForEdit, getSelectedValues(retVal));
                editListView.init(singleEntry, arrDataForEdit, selected, this.getString(R.string.set_value), singleEntry.isRequired());
                container.addView(editListView);
                views.add(editListView);
            } else if (entryType == KMSCustomData.TYPE_DATE) {
                EditDateView editDateView = new EditDateView(this);
                Object retVal = "";
                if (values != null) {
                    retVal = values.get(entry.getKey());
                }
                // Dates are passed as the stored string with the config's date format; a stored
                // value that is not a String becomes "".
                editDateView.init(singleEntry, getSelectedValue(retVal), mConfig.getDateFormat(), this.getString(R.string.set_date), singleEntry.isRequired());
                container.addView(editDateView);
                views.add(editDateView);
            }
        }
    }

    /**
     * The list is created before the empty-schema return, so later loops over mCustomDataViewList
     * always have a list.
     */
    private void populateCustomData() {
        mCustomDataViewList = new ArrayList<>();
        KMSConfig config = KMS.getInstance(this).getConfig();
        Map<String, KMSCustomData> schema = config.getCustomDataFieldsSchema();
        if (schema == null || schema.isEmpty()) {
            return;
        }
        populateCustomFields(schema, mCurrentEntry.getCustomData(), mCustomDataViewList, mMetadataContainer);
    }

    private boolean isMediaTypeAllowed(int mediaType) {
        // True only for the video, audio and Flash live stream media type constants.
        return (KMSEntry.MEDIA_TYPE_VIDEO == mediaType) || (KMSEntry.MEDIA_TYPE_AUDIO == mediaType) || (mediaType == KMSEntry.MEDIA_TYPE_LIVE_STREAM_FLASH);
    }

    /**
     * Returns the position of selectedValue in the list, or -1 when the value is empty or not
     * among the options.
     */
    private int getSelectedListValue(ArrayList<String> list, String selectedValue) {
        int res = -1;
        if (!TextUtils.isEmpty(selectedValue)) {
            res = list.indexOf(selectedValue);
        }
        return res;
    }

    /**
     * Returns the object as a String when it is one; null or any other type gives "".
     */
    private String getSelectedValue(Object selectedObject) {
        String res = "";
        if (selectedObject != null && selectedObject instanceof String) {
            res = (String) selectedObject;
        }
        return res;
    }

    /**
     * A List is returned as the same instance through an unchecked cast, without checking its
     * elements; a String is wrapped in a new one-item list; null or any other type gives a new
     * empty list.
     */
    private List<String> getSelectedValues(Object selectedObject) {
        List<String> res = new ArrayList<>();
        if (selectedObject != null) {
            if (selectedObject instanceof List) {
                res = (List<String>) selectedObject;
            } else if (selectedObject instanceof String) {
                res.add((String) selectedObject);
            }
        }
        return res;
    }

    /**
     * Builds one flag per option; a selected value not among the options is skipped, and
     * duplicates set the same flag again.
     */
    private boolean[] createSelectedValuesArray(List<String> totalValues, List<String> selectedList) {
        boolean[] selectedValues = new boolean[totalValues.size()];
        Arrays.fill(selectedValues, false);
        if (selectedList != null && selectedList.size() > 0) {
            for (int i = 0; i < selectedList.size(); ++i) {
                int index = totalValues.indexOf(selectedList.get(i));
                if (index != -1) {
                    selectedValues[index] = true;
                }
            }
        }
        return selectedValues;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Turns off the transition animation when the screen closes.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The media view is paused first and the keep-screen-on flag is removed, so the screen
        // only stays on while this activity is in front.
        mMediaView.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is added back before the media view resumes, mirroring onPause.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mMediaView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMediaView.onDestroy();
    }

    /**
     * Update button handler. Order: connection check, the publish-only path for non-editable
     * entries, the title check, copying the views into the entry, full validation when the status
     * is Public, then save and, if the status changed, publish.
     */
    @Override
    public void onClick(View v) {
        if (!hasConnection()) {
            showNoConnectionSnackbar();
            return;
        }
        if (!canEdit(mCurrentEntry.getPrivileges())) {
            // Only the publish status can be updated
            if (mLastStatus != mOriginalStatus) {
                final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.in_progress), getString(R.string.please_wait), true);
                publishEntry(mCurrentEntry, progressDialog);
            } else {
                Toast.makeText(this, getString(R.string.nothing_to_update), Toast.LENGTH_LONG).show();
            }
            return;
        }
        resetError();
        // The title is read from the view because populateCurrentEntry has not run yet; on an
        // empty title nothing is copied or saved.
        if (TextUtils.isEmpty(mTitleEditEntry.getText())) {
            mTitleEditEntry.setError(true);
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.hold_on))
                    .setMessage(getString(R.string.required_fields_missing_message))
                    .setPositiveButton(getString(R.string.ok), null);
            builder.create().show();
            return;
        }
        // Update entry
        populateCurrentEntry();
        // Full required-field validation runs only for Public; other statuses save with just a
        // title.
        if (mLastStatus == PublishSettingsView.PublishStatus.Public &&
            !validateData()) {
            //isn't valid publish
            return;
        }
        KMSEntriesController entriesController = KMS.getInstance(this).getEntriesController();
        final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.in_progress), getString(R.string.please_wait), true);
        // After a successful save, a changed status hands the same progress dialog to
        // publishEntry, which dismisses it; otherwise the saved entry becomes the application's
        // current entry and the screen finishes with RESULT_OK.
        entriesController.saveEntry(mCurrentEntry, false, new KMSEntriesController.OnEntrySaveListener() {
            @Override
            public void onEntrySaveCompleted(KMSEntry entry) {
                if (mLastStatus != mOriginalStatus) {
                    publishEntry(entry, progressDialog);
                } else {
                    progressDialog.dismiss();
                    mApp.setCurrentEntry(entry);
                    mApp.setLastUpdateTime(System.currentTimeMillis());
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onEntrySaveFailed() {
                progressDialog.dismiss();
                // On save failure no publish is attempted and the screen stays open.
                Utils.generateAlert(EditEntryActivity.this, R.string.error_update_message);
            }
        });
    }

    /**
     * Sends a publish request for one entry id: "unlisted" when mLastStatus is Unlisted and
     * "private" for any other status. It dismisses the progress dialog passed in when the request
     * finishes.
     */
    private void publishEntry(final KMSEntry entry, final ProgressDialog progressDialog) {
        KMSPublishController publishController = KMS.getInstance(this).getPublishController();
        KMSPublishRequestObject request = new KMSPublishRequestObject();
        if (mLastStatus == PublishSettingsView.PublishStatus.Unlisted) {
            request.setPublishStatus("unlisted");
        } else {
            request.setPublishStatus("private");
        }

        ArrayList<String> ids = new ArrayList<>();
        ids.add(entry.getId());
        request.setEntryIdsToPublish(ids);
        publishController.publish(request, new KMSPublishController.OnPublishListener() {
            @Override
            public void onPublishCompleted(KMSPublishResult result) {
                progressDialog.dismiss();
                setResult(RESULT_OK);
                mApp.setLastUpdateTime(System.currentTimeMillis());
                // For Unlisted the user is offered the share link on the clipboard, and the screen
                // finishes from either dialog button; any other status finishes at once.
                if (mLastStatus == PublishSettingsView.PublishStatus.Unlisted) {
                    // Prompt clipboard
                    new AlertDialog.Builder(EditEntryActivity.this)
                            .setMessage(getString(R.string.share_copy_to_clipboard))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            ClipboardManager clipboard = (ClipboardManager) getSystemService(EditEntryActivity.CLIPBOARD_SERVICE);
                                            ClipData clip = ClipData.newPlainText(getString(R.string.entry_url), entry.getEntryShareLink());
                                            clipboard.setPrimaryClip(clip);
                                            finish();
                                        }
                                    }
                            )
                            .setNegativeButton(getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                        }
                                    }
                            )
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .show();
                    // show() does not block, so the entry's status is set before the user answers
                    // the clipboard dialog.
                    entry.setSinglePublishStatus("unlisted");
                } else {
                    entry.setSinglePublishStatus("private");
                    finish();
                }
                // Both branches store the updated entry as the application's current entry after
                // its status string is set.
                mApp.setCurrentEntry(entry);
            }

            @Override
            public void onPublishFailed() {
                progressDialog.dismiss();
                Utils.generateAlert(EditEntryActivity.this, R.string.error_update_message);
            }
        });
    }

    /**
     * Copies every view value into mCurrentEntry. Custom data and shared repository maps are
     * replaced only when at least one view gives a non-null value; when all give null, the entry's
     * existing map is left as it was.
     */
    private void populateCurrentEntry() {
        String name = mTitleEditEntry.getText();
        mCurrentEntry.setName(name);
        String description =  mDescriptionEditEntry.getText();
        mCurrentEntry.setDescription(description);
        List<String> tags = mTagsEditEntry.getTags();
        mCurrentEntry.setTags(tags);
        // LinkedHashMap keeps keys in view order, which follows the schema's iteration order.
        Map<String, Object> customDataMap = new LinkedHashMap<>();
        for (BaseEditView edit : mCustomDataViewList) {
            Pair<String, Object> res = edit.getValuePair();
            if ((res != null) && (res.second != null)) {
                customDataMap.put(res.first, res.second);
            }
        }
        if (!customDataMap.isEmpty()) {
            mCurrentEntry.setCustomData(customDataMap);
        }
        Map<String, Object> sharedRepoDataMap = new LinkedHashMap<>();
        // Values are collected only when the list exists; null pairs and null values are skipped
        // as for custom data.
        if (mSharedRepoDataViewList != null) {
            for (BaseEditView edit : mSharedRepoDataViewList) {
                Pair<String, Object> res = edit.getValuePair();
                if ((res != null) && (res.second != null)) {
                    sharedRepoDataMap.put(res.first, res.second);
                }
            }
            if (!sharedRepoDataMap.isEmpty()) {
                mCurrentEntry.setSharedRepositoryFieldsValues(sharedRepoDataMap);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the publish screen finishes this screen with RESULT_OK; any other result,
        // cancellation included, returns the view and mLastStatus to the original status.
        if (requestCode == PUBLISH_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                mApp.setLastUpdateTime(System.currentTimeMillis());
                finish();
            } else {
                // Revert back
                mPublishSettings.setStatus(mOriginalStatus);
                mLastStatus = mOriginalStatus;
            }
        }
    }
}
