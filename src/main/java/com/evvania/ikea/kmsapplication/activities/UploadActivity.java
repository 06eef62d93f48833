/*
 * Lets the user review a local media file, give it a title and hand it to UploadMediaService.
 * onCreate reads the file path, a trimmed flag and the original path from the launching intent. It
 * then wires the title editor, publish-status texts and buttons, and previews the file: a PlayKit
 * player under a PresenterController for video or audio, or a Picasso thumbnail for images. Upload
 * stays disabled while the trimmed title is empty. When pressed, it checks connectivity and an
 * optional disclaimer before starting the service and finishing with RESULT_OK. The lifecycle
 * overrides forward pause, resume and destroy to the presenter when one exists.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.kaltura.playkit.PKMediaConfig;
import com.kaltura.playkit.PKMediaEntry;
import com.kaltura.playkit.PKMediaFormat;
import com.kaltura.playkit.PKMediaSource;
import com.kaltura.playkit.PlayKitManager;
import com.kaltura.playkit.Player;
import com.kaltura.playkit.plugins.googlecast.BasicCastBuilder;
import com.kaltura.playkit.plugins.googlecast.OVPCastBuilder;
import com.kaltura.playkit.plugins.playback.KalturaPlaybackRequestAdapter;
import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.dialogs.DisclaimerDialog;
import com.evvania.ikea.kmsapplication.playkit.localplayer.BaseControlsView;
import com.evvania.ikea.kmsapplication.playkit.presenter.PresenterController;
import com.evvania.ikea.kmsapplication.playkit.presenter.PresenterView;
import com.evvania.ikea.kmsapplication.services.UploadMediaService;
import com.evvania.ikea.kmsapplication.utils.FileUtils;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSDisclaimerData;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class UploadActivity extends KMSActivity implements PresenterController.OnPresenterControllerEventListener {

    /**
     * Created lazily in initPlayer and still null for image files.
     */
    private Player mPlayer;
    /**
     * Also created only for video and audio, which is why every lifecycle override checks it for
     * null.
     */
    private PresenterController mPresenterController;
    private PresenterView mPresenterView;
    /**
     * Local path of the file under review. It serves as the playback URL, the thumbnail source,
     * the service extra and the source moved by save-for-later.
     */
    private String mUploadFileName;
    private boolean mWasTrimmed;
    /**
     * Its parent directory is the save-for-later destination, and it is read nowhere else.
     */
    private String mOriginalPath;
    private ImageView mEntryThumbnail;
    private TextView mNotYet;
    private TextView mUploadLater;
    private EditText mTitleEditText;
    private TextView mTitleText;
    private ImageView mEditTitleButton;
    private View mDetailsContainer;
    private TextView mUploadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarColor(this);
        setContentView(R.layout.activity_upload);
        View topBar = findViewById(R.id.top_bar);
        if (((KMSApplication) getApplicationContext()).getPlaylistData() != null){
            Intent localIntent = new Intent();
            localIntent.setAction("MediaDoPause");
            sendBroadcast(localIntent);
        }
        topBar.setBackgroundColor(Utils.getAppColor(this));
        View backIcon = findViewById(R.id.back_icon);
        mUploadFileName = getIntent().getStringExtra("upload_filename");
        mWasTrimmed = getIntent().getBooleanExtra("WAS_TRIMMED", false);
        mOriginalPath = getIntent().getStringExtra("original_path");
        mPresenterView = (PresenterView) findViewById(R.id.player_root);
        mPresenterView.setVisibility(View.INVISIBLE);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View saveForLaterButton = findViewById(R.id.save_for_later_button);
        // Save-for-later is offered only for trimmed files, so untrimmed launches never read
        // mOriginalPath.
        if(mWasTrimmed){
            saveForLaterButton.setVisibility(View.VISIBLE);
        }else{
            saveForLaterButton.setVisibility(View.GONE);
        }

        saveForLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The move runs first and swallows its own errors, so the dialog appears whatever
                // the outcome. The dialog cannot be cancelled, which leaves OK, finishing with
                // RESULT_OK, as its only way out.
                saveVideoForLater();
                AlertDialog.Builder builder = new AlertDialog.Builder(UploadActivity.this);
                builder.setMessage(getString(R.string.save_for_later_upload_message)).setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            }
        });

        mUploadButton = (TextView) findViewById(R.id.upload_button);
        mUploadButton.setText(StringUtils.capitalize(getString(R.string.upload)));
        // The button starts dimmed and disabled, and afterTextChanged is the only place that
        // enables it.
        mUploadButton.setAlpha(0.5f);
        mUploadButton.setEnabled(false);
        mUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.closeKeyboard(UploadActivity.this);

                // Without a connection only the snackbar is shown, and the activity stays open.
                if (!hasConnection()) {
                    showNoConnectionSnackbar();
                } else {
                    // Null disclaimer data, or data not marked for display before upload, uploads
                    // with disclaimerAgreed false. Otherwise the dialog decides: agreeing uploads
                    // with true, and cancelling leaves the screen as it was.
                    KMSDisclaimerData disclaimerData = KMS.getInstance(UploadActivity.this).getConfig().getDisclaimerData();
                    if (disclaimerData != null) {

                        String buttonText = disclaimerData.getAgreeText();
                        String disclaimerText = disclaimerData.getText();
                        // A null disclaimer text becomes an empty string before it reaches the
                        // dialog, while the agree text is passed unchanged.
                        if (disclaimerText == null) {
                            disclaimerText = "";
                        }
                        if (disclaimerData.displayBeforeUpload()) {
                            DisclaimerDialog disclaimerDialog = new DisclaimerDialog(UploadActivity.this, disclaimerText, buttonText, new DisclaimerDialog.DisclaimerDialogListener() {
                                @Override
                                public void onDisclaimerDialogListener() {
                                    beginUploadAndFinish(true);
                                }

                                @Override
                                public void onDisclaimerDialogCanceled() {
                                    //Do Nothing
                                }
                            });
                            // Window features have to be requested before the dialog is shown. The
                            // layout override below runs after show() so it applies to the window
                            // that now exists.
                            disclaimerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            disclaimerDialog.show();

                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                            Window window = disclaimerDialog.getWindow();
                            lp.copyFrom(window.getAttributes());
                            //This makes the dialog take up the full width
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            window.setAttributes(lp);
                        } else {
                            beginUploadAndFinish(false);
                        }

                    } else {
                        beginUploadAndFinish(false);
                    }
                }
            }
        });

        mTitleEditText = (EditText) findViewById(R.id.title_edit_text);
        mTitleEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mTitleEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mTitleEditText.setHint(getString(R.string.enter_title));

        mTitleText = (TextView) findViewById(R.id.title_text);
        mEditTitleButton = (ImageView) findViewById(R.id.edit_title_button);
        mEditTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to editing mode: the shown title is copied into the editor, and the
                // label and pencil are hidden.
                mTitleEditText.setText(mTitleText.getText().toString());
                mTitleEditText.setVisibility(View.VISIBLE);
                mTitleText.setVisibility(View.INVISIBLE);
                mEditTitleButton.setVisibility(View.INVISIBLE);

                Utils.openKeyboard(mTitleEditText, UploadActivity.this);
            }
        });

        mDetailsContainer = findViewById(R.id.details_container);

        TextView usernameText = (TextView) findViewById(R.id.username_text);

        usernameText.setText(KMS.getInstance(this).getUserAccess().getUserDisplayName());

        ImageView privateIcon = (ImageView) findViewById(R.id.publish_status_icon);
        TextView privateTitle = (TextView) findViewById(R.id.publish_title);
        TextView privateDescription = (TextView) findViewById(R.id.publish_description);

        // Any value other than "unlisted", in any case, shows the private status. The returned
        // value must not be null, since equalsIgnoreCase is called on it.
        if (KMS.getInstance(this).getConfig().getDefaultPublishStatusOnUpload().equalsIgnoreCase("unlisted")) {
            privateIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unlisted_icon));
            privateTitle.setText(getString(R.string.publish_status_unlisted_title));
            privateDescription.setText(getString(R.string.publish_status_unlisted_description));
        } else {
            privateIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.private_icon));
            privateTitle.setText(getString(R.string.publish_status_private_title));
            privateDescription.setText(getString(R.string.publish_status_private_description));
        }

        // The keyboard opens at once, making the title the first thing the user fills in.
        Utils.openKeyboard(mTitleEditText, UploadActivity.this);
        mTitleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                mTitleEditText.setVisibility(View.INVISIBLE);
                mTitleText.setVisibility(View.VISIBLE);
                mEditTitleButton.setVisibility(View.VISIBLE);
                mDetailsContainer.setVisibility(View.VISIBLE);
                String title = mTitleEditText.getText().toString().trim();
                mTitleText.setText(title);
                return false;
            }
        });

        mTitleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String title = mTitleEditText.getText().toString().trim();
                if (!mUploadButton.isEnabled() && title.length() > 0) {
                    mUploadButton.setAlpha(1.0f);
                    mUploadButton.setEnabled(true);
                } else if (mUploadButton.isEnabled() && title.length() == 0) {
                    mUploadButton.setAlpha(0.5f);
                    mUploadButton.setEnabled(false);
                }
            }
        });

        mEntryThumbnail = (ImageView) findViewById(R.id.entry_thumbnail);

        mNotYet = (TextView) findViewById(R.id.upload_not_yet);
        mUploadLater = (TextView) findViewById(R.id.upload_later);
        mNotYet.setText(getString(R.string.not_uploaded_yet));
        mUploadLater.setText(getString(R.string.i_will_upload_later));

        populateMediaLayout();
    }

    /**
     * The service receives the file path, the editor text untrimmed, and the disclaimer flag. The
     * activity finishes with RESULT_OK right away, without waiting for the upload.
     */
    private void beginUploadAndFinish(boolean disclaimerAgreed) {
        Intent serviceIntent = new Intent(this, UploadMediaService.class);
        serviceIntent.putExtra("mediaFilePath", mUploadFileName);
        serviceIntent.putExtra("mediaTitle", mTitleEditText.getText().toString());
        serviceIntent.putExtra("disclaimerAgreed", disclaimerAgreed);
        startService(serviceIntent);

        setResult(Activity.RESULT_OK);
        finish();
    }

    private void initPlayer() {
        // Each object is built at most once, so a repeated call after the first does nothing.
        if (mPresenterController == null) {
            FileUtils.MediaType mediaType = FileUtils.getMediaType(mUploadFileName);
            mPresenterController = new PresenterController(mPresenterView, null, null, true, mediaType, this, null, this);
        }

        if (mPlayer == null) {

            PKMediaConfig mediaConfig = new PKMediaConfig();
            PKMediaEntry mediaEntry = new PKMediaEntry();

            // The local path is used directly as the source URL, and the format is fixed to mp4
            // for both audio and video files.
            PKMediaSource entrySource = new PKMediaSource()
                    .setUrl(mUploadFileName)
                    .setId("XXXXX")
                    .setMediaFormat(PKMediaFormat.mp4);

            ArrayList<PKMediaSource> mediaSources = new ArrayList<>();
            mediaSources.add(entrySource);
            mediaEntry.setSources(mediaSources);

            mediaEntry.setMediaType(PKMediaEntry.MediaEntryType.Unknown);
            mediaConfig.setMediaEntry(mediaEntry).setStartPosition(0L);
            // The player is loaded with no plugin configuration.
            mPlayer = PlayKitManager.loadPlayer(this, null);

            // Install the playback request adapter on the player
            KalturaPlaybackRequestAdapter.install(mPlayer, KMS.getInstance(this).getKmsOriginalUrl());

             // The cast builder uses fixed strings rather than values taken from the file.
             OVPCastBuilder castConfig = (OVPCastBuilder) new OVPCastBuilder()
                     .setMwEmbedUrl("download")
                     .setPartnerId("download")
                     .setUiConfId("download")
                     .setMediaEntryId("XXXXX")
                     .setStreamType(BasicCastBuilder.StreamType.VOD);
             MediaInfo castMediaInfo = castConfig.build();

            // prepare and load the media.
            mPlayer.prepare(mediaConfig);

            mPresenterController.setMedia(mPlayer, mediaConfig, castMediaInfo, false);

            mPresenterView.setVisibility(View.VISIBLE);
        }
    }

    private void initThumbnailImage() {
        mEntryThumbnail.setVisibility(View.VISIBLE);
        File file = new File(mUploadFileName);
        Picasso.with(this).load(file).into(mEntryThumbnail);
    }

    private void populateMediaLayout() {
        // A null type, or any type other than the three handled, leaves the preview empty, with
        // the player view still invisible.
        FileUtils.MediaType mediaType = FileUtils.getMediaType(mUploadFileName);
        if (mediaType != null) {

            switch (mediaType) {
                case VIDEO:
                case AUDIO:
                    initPlayer();
                    break;
                case IMAGE:
                    initThumbnailImage();
                    break;
            }
        }
    }

    /**
     * Besides pausing the presenter, this closes the keyboard and clears the application's playing
     * flag.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mPresenterController != null) {
            mPresenterController.onApplicationPaused();
        }
        Utils.closeKeyboard(this);
        KMSApplication.get().setIsPlayingMedia(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPresenterController != null) {
            mPresenterController.onApplicationResumed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenterController != null) {
            mPresenterController.destroyPresenter();
        }
    }

    /**
     * The presenter callbacks from here to the last override are left empty, because this screen
     * only previews the file.
     */
    @Override
    public void updatePlayerProgress(long currentPosition) {

    }

    @Override
    public void handleError(int messageResId) {

    }

    @Override
    public void onPlayerCanPlay() {

    }

    @Override
    public void showSwitchSourceIconIfNeeded(boolean show) {

    }

    @Override
    public void showRichMediaBottomSheet(boolean show) {

    }

    @Override
    public void onCuePointsViewEvent(boolean isVisible) {

    }

    @Override
    public void onPlayerControlsEvent(BaseControlsView.PlayerControlsEvents.ControlsEvent playerControlsEvent) {

    }

    @Override
    public void logEvent(String message) {

    }

    @Override
    public void setIsAdDisplayed(boolean show) {

    }

    /**
     * The file keeps its own name but moves into the original's directory. For example, upload
     * "/a/tmp/clip.mp4" with original "/b/DCIM/orig.mp4" ends at "/b/DCIM/clip.mp4". The media
     * scanner is notified only after a successful move, and an IOException is dropped with the
     * activity carrying on.
     */
    private void saveVideoForLater(){
        File from = new File(mUploadFileName);
        File path = new File(mOriginalPath);
        File to = new File(path.getParent());
        try {
            moveFile(from,to);
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(to + "/" + from.getName()));
            scanFileIntent.setData(contentUri);
            sendBroadcast(scanFileIntent);
        } catch (IOException e) {
            // Failure is ignored
        }
    }

    /**
     * The move is a channel copy followed by deleting the source. Opening the destination with
     * FileOutputStream truncates any existing file of that name.
     */
    private void moveFile(File src, File dstDir) throws IOException {
        File dst = new File(dstDir, src.getName());
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel = new FileInputStream(src).getChannel();
            long size = inChannel.size();
            long position = 0;
            // transferTo may move fewer bytes than asked, so the loop advances position until the
            // whole size has been copied. For example, 10 MB moved in two calls of 6 MB and 4 MB
            // ends at position equal to size.
            while (position < size) {
                position += inChannel.transferTo(position, size - position, outChannel);
            }
            inChannel.close();
            // The source is deleted only after the full copy has succeeded.
            src.delete();
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }
}
