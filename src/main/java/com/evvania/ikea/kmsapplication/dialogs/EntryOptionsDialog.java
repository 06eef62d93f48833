/*
 * Shows an options dialog for one entry on top of a KMSActivity: a thumbnail, the name and
 * details, rows for download, share, like, comments and edit, and a close button. onCreate wires
 * every row and then asks the entries controller for fuller entry details. Its callback,
 * onGetEntryCompleted, is what later turns on the edit and comments rows, which start disabled.
 * Download state is read from DownloadListHolder when the dialog opens and is then kept current by
 * a broadcast receiver that ignores other entries. That receiver is registered at the end of
 * onCreate and unregistered in onDismiss, which also hands the entry to the listener given to the
 * constructor.
 */
package com.evvania.ikea.kmsapplication.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.CommentsActivity;
import com.evvania.ikea.kmsapplication.activities.EditEntryActivity;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmsapplication.data.DownloadListHolder;
import com.evvania.ikea.kmsapplication.data.PodcastPlaylistData;
import com.evvania.ikea.kmsapplication.utils.DownloadUtils;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Controllers.KMSCommentsController;
import com.evvania.ikea.kmssdk.Controllers.KMSEntriesController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSCategory;
import com.evvania.ikea.kmssdk.Models.KMSConfig;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSCommentsList;
import com.squareup.picasso.Picasso;

import java.util.Map;

/**
 *   Dialog with the options available for an entry
 */
public class EntryOptionsDialog extends AppCompatDialog implements KMSEntriesController.OnGetEntryListener, DialogInterface.OnDismissListener {

    /**
     * Host activity, used for strings, connectivity checks, starting activities and registering
     * the download receiver.
     */
    private final KMSActivity mActivity;
    /**
     * Entry shown by the dialog; its id is matched against download broadcasts, and its liked flag
     * is flipped in place on each like click.
     */
    private KMSEntry mEntry;
    /**
     * Tint read once in onCreate; every time a download icon is swapped, this color is applied
     * again after the new drawable is set.
     */
    private int mAppColor;
    /**
     * Kept as a field because onGetEntryCompleted enables it once the comments list has loaded.
     */
    private ViewGroup mCommentsContainer;
    /**
     * Kept as a field because onGetEntryCompleted enables it once the entry's privileges are
     * known.
     */
    private ViewGroup mEditContainer;
    /**
     * The progress row and the download icon are shown alternately: while a download runs the row
     * is visible and the icon hidden, otherwise the reverse.
     */
    private View mDownloadProgressContainer;
    private ProgressBar mDownloadProgress;
    private ImageView mDownloadImage;
    /**
     * Null until registerDownloadReceiver runs; onDismiss uses the null check to tell whether
     * there is anything to unregister.
     */
    private BroadcastReceiver mDownloadBroadcastReceiver;
    /**
     * Package-visible; onDismiss calls it without a null check, while the close button checks for
     * null first.
     */
    EntryOptionsDialogListener mListener;

    /**
     * Ensure to release broadcast listener
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The receiver was registered on the activity, so it stays registered there after the
        // dialog closes unless it is removed here.
        if (mDownloadBroadcastReceiver != null) {
            EntryOptionsDialog.this.mActivity.unregisterReceiver(mDownloadBroadcastReceiver);
        }
        // Runs on every dismissal, including those from the share, comments and edit rows and from
        // the close button, which has already notified the listener itself.
        mListener.onEntryOptionsDialogDismissed(mEntry);
    }

    /**
     *   Listener for when the dialog has been dismissed
     */
    public interface EntryOptionsDialogListener {
        /**
         * Receives the dialog's own entry object, whose liked flag may have been toggled while the
         * dialog was open.
         */
        void onEntryOptionsDialogDismissed(KMSEntry entry);
    }

    /**
     *   Constructor
     *
     *   @param activity - The hosting KMSActivity, used for services, intents, etc
     *   @param entry - The clicked on entry that will be presented within the dialog
     *   @param listener - Notified upon dialog dismissal
     */
    public EntryOptionsDialog(KMSActivity activity, KMSEntry entry, EntryOptionsDialogListener listener) {
        super(activity);
        mActivity = activity;
        mEntry = entry;
        mListener = listener;

        // The dialog is its own dismiss listener, so onDismiss runs whether dismiss() is called
        // from a row or the user backs out of the dialog.
        setOnDismissListener(this);
    }

    /**
     * Register broadcast listener to receive updates on entry download progress
     * Updates the download ui listener accordingly
     */
    private void registerDownloadReceiver() {
            // The null guard turns a second call into a no-op, so the receiver is created and
            // registered at most once per dialog.
            if (mDownloadBroadcastReceiver == null) {
                mDownloadBroadcastReceiver = new BroadcastReceiver() {
                @Override
                    public void onReceive(Context context, final Intent intent) {
                    // Both actions carry the entry id extra; comparing it with mEntry makes the
                    // dialog react only to downloads of its own entry.
                    final String action = intent.getAction();
                    final String entryId = intent.getStringExtra("EntryId");
                    if (entryId.equals(mEntry.getId())) {
                        //Update download progress
                        if (action.equals("com.kaltura.DownloadEntryProgressBroadcast")) {
                            // The progress extra defaults to 0 when it is absent, which resets the
                            // bar rather than leaving it unchanged.
                            int progress = intent.getIntExtra("DownloadProgress", 0);
                            mDownloadProgress.setProgress(progress);
                        } else if (action.equals("com.kaltura.DownloadEntryFinishedBroadcast")) {
                            //Stop download progress
                            boolean stopped = intent.getBooleanExtra("downloadCanceled", false);
                            // A finished broadcast also arrives for a cancelled download; the
                            // cancel flag picks the plain download icon, and any other finish
                            // shows the completed icon.
                            mDownloadProgressContainer.setVisibility(View.INVISIBLE);
                            mDownloadImage.setVisibility(View.VISIBLE);
                            // The tint is cleared before the drawable changes and set again
                            // afterwards, the same reset sequence used everywhere this icon
                            // changes.
                            mDownloadImage.clearColorFilter();
                            if (!stopped){
                                mDownloadImage.setImageResource(R.drawable.complete_download_icon);
                            } else {
                                mDownloadImage.setImageResource(R.drawable.dialog_download_icon);
                            }

                            mDownloadImage.setColorFilter(mAppColor);
                        }
                    }
                }
            };

            // Both actions share one filter, so a single receiver handles both progress and
            // completion.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.kaltura.DownloadEntryFinishedBroadcast");
            intentFilter.addAction("com.kaltura.DownloadEntryProgressBroadcast");
            // Registered through the activity, which matches the unregister call in onDismiss.
            mActivity.registerReceiver(mDownloadBroadcastReceiver, intentFilter);
        }
    }

    /**
     * Populate dialog UI
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        //Setup View and fields
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature is removed before the content view is set, because Android requires
        // window features to be requested before content is added.
        setContentView(R.layout.entry_option_dialog_layout);

        //Set feature icons color
        mAppColor = Utils.getAppColor(mActivity);
        // Views are looked up in the dialog's layout; those kept in fields are touched later from
        // callbacks and the receiver, and the others are used only in this method.
        ImageView entryImage = (ImageView) findViewById(R.id.entry_image);
        TextView entryNameText = (TextView) findViewById(R.id.entry_name_text);
        TextView entryDetails = (TextView) findViewById(R.id.entry_details_text);
        ViewGroup downloadContainer = (ViewGroup) findViewById(R.id.download_container);
        mDownloadImage = (ImageView) findViewById(R.id.download_image);
        TextView downloadText = (TextView) findViewById(R.id.download_text);
        ViewGroup shareContainer = (ViewGroup) findViewById(R.id.share_container);
        ImageView shareImage = (ImageView) findViewById(R.id.share_image);
        TextView shareText = (TextView) findViewById(R.id.share_text);
        ViewGroup likeContainer = (ViewGroup) findViewById(R.id.like_container);
        final ImageView likeImage = (ImageView) findViewById(R.id.like_image);
        TextView likeText = (TextView) findViewById(R.id.like_text);
        mCommentsContainer = (ViewGroup) findViewById(R.id.comments_container);
        ImageView commentsImage = (ImageView) findViewById(R.id.comments_image);
        TextView commentsText = (TextView) findViewById(R.id.comments_text);
        mEditContainer = (ViewGroup) findViewById(R.id.edit_container);
        ImageView editImage = (ImageView) findViewById(R.id.edit_image);
        TextView editText = (TextView) findViewById(R.id.edit_text);
        TextView closeText = (TextView) findViewById(R.id.close_text);
        mDownloadProgressContainer = findViewById(R.id.download_progress_container);
        mDownloadProgress = (ProgressBar) findViewById(R.id.download_progress);

        // The download icon is not tinted here because its drawable and tint are set together in
        // the state check further down.
        shareImage.setColorFilter(mAppColor);
        likeImage.setColorFilter(mAppColor);
        commentsImage.setColorFilter(mAppColor);
        editImage.setColorFilter(mAppColor);

        //Load strings from internal resource
        downloadText.setText(mActivity.getString(R.string.download_media));
        shareText.setText(mActivity.getString(R.string.share_entry));
        likeText.setText(mActivity.getString(R.string.like));
        commentsText.setText(mActivity.getString(R.string.comments));
        editText.setText(mActivity.getString(R.string.edit_entry));
        closeText.setText(mActivity.getString(R.string.close).toUpperCase());

        //Setup UI fields
        String entryThumb = KMS.getThumbnailUrl(mEntry.getThumbnailUrl(), 228, 128);
        // The thumbnail URL is built for a 228 by 128 size, and Picasso loads it into the view
        // without blocking this method.
        Picasso.with(mActivity).load(entryThumb).into(entryImage);
        entryNameText.setText(mEntry.getName());
        String entryCreatedAt = mEntry.getCreatedAtFormatted();
        // The details start as the created-at text alone; a positive duration appends a pipe and
        // the formatted duration, while a zero duration keeps the date only.
        String durationText = entryCreatedAt;

        //Update entry duration
        if (mEntry.getDuration() > 0) {
            String formattedDuration = Utils.secondsToFormattedTime(mEntry.getDuration());
            durationText = entryCreatedAt + " | " + formattedDuration;
        }
        entryDetails.setText(durationText);

        // If the controller is null, no details are fetched, and the edit and comments rows stay
        // disabled for the life of the dialog.
        KMSEntriesController entriesController = KMS.getInstance(mActivity).getEntriesController();

        //Get entry details from server
        if (entriesController != null) {
            // Asynchronous; the dialog itself receives onGetEntryCompleted or onGetEntryFailed.
            entriesController.getEntry(mEntry.getId(), new KMSFilter(), this);
        }

        //Close dialog feature
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Tell listener that dialog has been closed
                if (mListener != null) {
                    mListener.onEntryOptionsDialogDismissed(mEntry);
                }
                // dismiss() also runs onDismiss, which unregisters the receiver and notifies the
                // listener once more.
                dismiss();
            }
        });

        //Hide download feature if downloading is not allowed for this entry
        if (!Utils.downloadAllowed(mActivity, mEntry)) {
            // Hiding the row does not skip the state setup below, so the icon is still configured
            // even though it is not seen.
            downloadContainer.setVisibility(View.GONE);
        }
        // There are three icon states: a download in progress shows the bar, an already downloaded
        // entry shows the completed icon, and anything else shows the plain download icon.
        if (DownloadListHolder.getInstance().isDownloading(mEntry.getId())) {
            //Entry is currently being downloaded
            mDownloadProgressContainer.setVisibility(View.VISIBLE);
            mDownloadImage.setVisibility(View.INVISIBLE);
        } else {
            //Show the download state icon
            mDownloadProgressContainer.setVisibility(View.INVISIBLE);
            if (DownloadListHolder.getInstance().isDownloaded(mActivity, mEntry)) {
                mDownloadImage.setVisibility(View.VISIBLE);
                mDownloadImage.clearColorFilter();
                mDownloadImage.setImageResource(R.drawable.complete_download_icon);
                mDownloadImage.setColorFilter(mAppColor);
            } else {
                //Entry not downloaded
                mDownloadImage.setVisibility(View.VISIBLE);
                mDownloadImage.clearColorFilter();
                mDownloadImage.setImageResource(R.drawable.dialog_download_icon);
                mDownloadImage.setColorFilter(mAppColor);
            }
        }

        //Start or delete download
        downloadContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // State is read again from DownloadListHolder at click time, so the branch follows
                // the holder's current state rather than what the icon shows.
                if (DownloadListHolder.getInstance().isDownloading(mEntry.getId())) {
                    //Stop downloading entry
                    new AlertDialog.Builder(mActivity)
                            .setTitle(mActivity.getString(R.string.stop_download))
                            .setMessage(mActivity.getString(R.string.stop_download_are_you_sure))
                            .setPositiveButton(mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    // Cancellation is requested by broadcast, and the icon is
                                    // reset here at once instead of waiting for a finished
                                    // broadcast.
                                    intent.setAction("com.kaltura.DownloadEntryCancelBroadcast");
                                    intent.putExtra("EntryId", mEntry.getId());
                                    mActivity.sendBroadcast(intent);
                                    mDownloadProgressContainer.setVisibility(View.INVISIBLE);
                                    mDownloadImage.setVisibility(View.VISIBLE);
                                    mDownloadImage.clearColorFilter();
                                    mDownloadImage.setImageResource(R.drawable.dialog_download_icon);
                                    mDownloadImage.setColorFilter(mAppColor);
                                }
                            })
                            .setNegativeButton(mActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                // Answering no only closes the confirmation; download state and
                                // icon are unchanged.
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else if (DownloadListHolder.getInstance().isDownloaded(mActivity, mEntry)) {
                    //Delete downloaded media
                    new AlertDialog.Builder(mActivity)
                            .setTitle(mActivity.getString(R.string.delete_download_entry))
                            .setMessage(mActivity.getString(R.string.delete_download_entry_are_you_sure))
                            .setPositiveButton(mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // After the downloaded media is deleted, the icon returns to
                                    // the plain download state.
                                    DownloadListHolder.getInstance().deleteDownloadedEntry(mActivity, mEntry);
                                    mDownloadProgressContainer.setVisibility(View.INVISIBLE);
                                    mDownloadImage.setVisibility(View.VISIBLE);
                                    mDownloadImage.clearColorFilter();
                                    mDownloadImage.setImageResource(R.drawable.dialog_download_icon);
                                    mDownloadImage.setColorFilter(mAppColor);
                                }
                            })
                            .setNegativeButton(mActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                    // show() does not block, so these lines run as soon as the confirmation
                    // appears and keep the completed icon; only the yes handler later swaps it.
                    mDownloadProgressContainer.setVisibility(View.INVISIBLE);
                    mDownloadImage.setVisibility(View.VISIBLE);
                    mDownloadImage.clearColorFilter();
                    mDownloadImage.setImageResource(R.drawable.complete_download_icon);
                    mDownloadImage.setColorFilter(mAppColor);
                } else {
                    //Start downloading entry
                    DownloadUtils.validateDownload(mEntry, mActivity, new DownloadUtils.OnValidateDownloadListener() {
                        // validateDownload answers through one of two callbacks, and the download
                        // is started only on success.
                        @Override
                        public void onValidateDownloadSucceeded(String entryUrl) {
                            // The progress row is shown right after starting, and later progress
                            // and finish broadcasts update it through the receiver.
                            Utils.startDownloadFile(mActivity, entryUrl, mEntry);
                            mDownloadImage.setVisibility(View.INVISIBLE);
                            mDownloadProgressContainer.setVisibility(View.VISIBLE);

                            //An image is shown as downloaded right away
                            if (mEntry.getMediaType() == KMSEntry.MEDIA_TYPE_IMAGE){
                                // For an image, the progress row is hidden again at once and the
                                // completed icon is shown without waiting for a broadcast.
                                mDownloadProgressContainer.setVisibility(View.INVISIBLE);
                                mDownloadImage.setVisibility(View.VISIBLE);
                                mDownloadImage.clearColorFilter();
                                mDownloadImage.setImageResource(R.drawable.complete_download_icon);
                                mDownloadImage.setColorFilter(mAppColor);
                            }
                        }

                        @Override
                        public void onValidateDownloadFailed(int errorCode) {
                            // On failure, an alert for the error code is shown and the icon goes
                            // back to the plain download state.
                            Utils.generateAlert(mActivity, errorCode);
                            mDownloadProgressContainer.setVisibility(View.INVISIBLE);
                            mDownloadImage.setVisibility(View.VISIBLE);
                            mDownloadImage.clearColorFilter();
                            mDownloadImage.setImageResource(R.drawable.dialog_download_icon);
                            mDownloadImage.setColorFilter(mAppColor);
                        }
                    });
                }
            }
        });

        //Share entry
        shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, no share is attempted: the snackbar is shown and the dialog still
                // closes.
                if (!mActivity.hasConnection()) {
                    mActivity.showNoConnectionSnackbar();
                    dismiss();
                    return;
                }
                Utils.onShareClick(mActivity, mEntry);
                dismiss();
            }
        });

        //Get app configurations, enable features accordingly
        KMSConfig kmsConfig = KMS.getInstance(mActivity).getConfig();

        //Enable like feature
        if (kmsConfig != null && kmsConfig.isLikeEnabled()) {
            // The like row is visible only when a config exists and enables likes; a missing
            // config hides the row.
            likeImage.clearColorFilter();
            likeContainer.setVisibility(View.VISIBLE);

            //Update like state
            if (mEntry.isLiked()) {
                likeImage.setImageResource(R.drawable.liked_icon);
            } else {
                likeImage.setImageResource(R.drawable.like_icon);
            }
            // SRC_ATOP applies the app color only over the icon's own pixels.
            likeImage.setColorFilter(Utils.getAppColor(mActivity), PorterDuff.Mode.SRC_ATOP);
        } else {
            //Disable like otherwise
            likeContainer.setVisibility(View.GONE);
        }

        //On like click set the new image
        likeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is chosen from the state before the toggle, and the flag flips at the
                // end; a liked entry shows like_icon, sends unlike and ends with isLiked false.
                likeImage.clearColorFilter();

                if (mEntry.isLiked()) {
                    likeImage.setImageResource(R.drawable.like_icon);
                    // With a null listener the server result is not observed, so the icon and the
                    // local flag change whatever the request returns.
                    KMS.getInstance(mActivity).getEntriesController().unlike(mEntry.getId(), null);
                } else {
                    likeImage.setImageResource(R.drawable.liked_icon);
                    KMS.getInstance(mActivity).getEntriesController().like(mEntry.getId(), null);
                }

                likeImage.setColorFilter(Utils.getAppColor(mActivity), PorterDuff.Mode.SRC_ATOP);
                // mEntry is the object passed to the constructor, so the new liked state reaches
                // the caller through the dismissal listener.
                mEntry.setLiked(!mEntry.isLiked());
            }
        });

        //Comments feature
        if (kmsConfig != null && kmsConfig.isCommentsEnabled()) {
            //Disable comments on the container by default, will be enabled after the comments list is loaded
            mCommentsContainer.setVisibility(View.VISIBLE);
            // The row stays disabled at half alpha until onGetEntryCompleted has loaded the
            // comments list.
            Utils.setEnable(mCommentsContainer, false);
            mCommentsContainer.setAlpha(0.5f);
        } else {
            //Disable feature otherwise
            mCommentsContainer.setVisibility(View.GONE);
        }

        //Open the comments activity
        mCommentsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent carries no extras; the row is only enabled after onGetEntryCompleted
                // has stored the current entry and comments list on the application.
                if (mActivity.hasConnection()) {
                    //Start comments feature activity
                    final Intent intent = new Intent(mActivity, CommentsActivity.class);
                    // 102 is the request code the host activity receives back in onActivityResult;
                    // the slide-up transition replaces the default animation.
                    mActivity.startActivityForResult(intent, 102);
                    mActivity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                    dismiss();
                } else {
                    mActivity.showNoConnectionSnackbar();
                }
            }
        });

        //Edit feature, enabled once the entry privileges are known
        Utils.setEnable(mEditContainer, false);
        // Edit starts disabled whatever the connectivity; onGetEntryCompleted enables it only for
        // editable or publishable entries.
        mEditContainer.setAlpha(0.5f);

        //Open the edit activity
        mEditContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Start edit activity
                Intent intent = new Intent(mActivity, EditEntryActivity.class);
                // Request code 101 identifies the edit result to the host; the entry itself was
                // stored on the application in onGetEntryCompleted.
                mActivity.startActivityForResult(intent, 101);
                dismiss();
            }
        });

        //Register to download progress update broadcast
        registerDownloadReceiver();

        //Disable when not connected
        if (!mActivity.hasConnection()) {
            // Runs last, so it overrides the states set above; the edit and comments rows are
            // already disabled here, and the later callbacks check hasConnection again before
            // enabling them.
            Utils.setEnable(shareContainer, false);
            shareContainer.setAlpha(0.5f);
            Utils.setEnable(likeContainer, false);
            likeContainer.setAlpha(0.5f);
            Utils.setEnable(mCommentsContainer, false);
            mCommentsContainer.setAlpha(0.5f);
            Utils.setEnable(mEditContainer, false);
            mEditContainer.setAlpha(0.5f);
        }
    }

    /**
     * Returns detailed entry information
     *
     * @param result - KMSEntry that matches entry ID
     */
    @Override
    public void onGetEntryCompleted(KMSEntry result) {
        //Update entry with latest details
        ((KMSApplication) mActivity.getApplication()).setCurrentEntry(result);
        // A null privileges map leaves the edit row disabled.
        Map<String, Boolean> privileges = result.getPrivileges();

        if (privileges != null) {
            //Enable editing
            if (privileges.get("editable") != null && privileges.get("editable") || privileges.get("publishable") != null && privileges.get("publishable")) {
                // && binds tighter than ||, so either flag being true enables editing; for
                // example, editable false with publishable true still enables it. The null checks
                // avoid unboxing a missing key.
                Utils.setEnable(mEditContainer, mActivity.hasConnection());
                mEditContainer.setAlpha(mActivity.hasConnection() ? 1 : 0.5f);
            }
        }
        //Get app configurations
        KMSConfig kmsConfig = KMS.getInstance(mActivity).getConfig();
        // Defaults to true, so a missing playlist or category does not block comments; only a
        // category that disables them does.
        boolean isCategoryCommentEnabled = true;

        //Check if comments are enabled for the playlist's category
        PodcastPlaylistData playlistData = KMSApplication.get().getPlaylistData();

        if (playlistData != null) {
            //Get comments config from category
            KMSCategory category = playlistData.getFromCategory();

            if (category != null) {
                isCategoryCommentEnabled = category.isCommentsEnabledForCategory();
            }
        }
        // Comments load only when all four hold: a config exists, it enables comments, the entry
        // enables them, and the category allows them.
        if (kmsConfig != null && kmsConfig.isCommentsEnabled() && result.isCommentsEnabled() && isCategoryCommentEnabled ) {
            //Load the first page of comments
            KMS.getInstance(mActivity).getCommentsController().getCommentsList(result.getId(), 0, "", 1, new KMSCommentsController.OnListCommentsListener() {
                @Override
                public void onListCommentsCompleted(KMSCommentsList result) {
                    //Update comments, comments enabled when connected to the internet
                    ((KMSApplication) mActivity.getApplication()).setCurrentCommentsList(result);
                    // The row is enabled only after the list is stored on the application, so the
                    // comments activity can find it there.
                    Utils.setEnable(mCommentsContainer, mActivity.hasConnection());
                    mCommentsContainer.setAlpha(mActivity.hasConnection() ? 1 : 0.5f);
                }

                @Override
                public void onListCommentsFailed() {
                    // On failure the row stays disabled at half alpha, and the failure is only
                    // logged.
                    Log.d("EntryOptionsDialog", "onListCommentsFailed");
                }
            });
        }
    }

    /**
     * Failed getting details from server
     */
    @Override
    public void onGetEntryFailed(boolean isAccessForbidden) {
    }
}
