package com.evvania.ikea.kmsapplication.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.fragments.HomeFragment;
import com.evvania.ikea.kmsapplication.utils.Utils;

import java.io.File;

/**
 * The common trim screen before an upload: the toolbar's Cancel and Next, then the trim of the chosen range
 * (when the media was trimmed) and the UploadActivity with the file to upload
 */
public abstract class BaseTrimmerActivity extends KMSActivity {

    protected String mOriginalPath; // The path of the media picked for upload

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarColor(this);
        // The layout must be set before the findViewById calls here and in subclasses, which call
        // super.onCreate first.
        setContentView(getLayoutId());

        // Subclasses read this right after super.onCreate returns.
        mOriginalPath = getIntent().getStringExtra(HomeFragment.EXTRA_MEDIA_PATH);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        TextView cancelButton = (TextView) findViewById(R.id.trim_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the opener the trim was abandoned.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        TextView nextButton = (TextView) findViewById(R.id.trim_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });
    }

    /**
     * Trims the media when a range was chosen, otherwise goes on with the original file
     */
    private void onNextClicked() {
        // An untrimmed file goes on to the upload as it is, with no copy.
        if (!isMediaTrimmed()) {
            showUploadActivity(mOriginalPath, false);
            return;
        }

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getTrimMsg());
        // Not cancelable. It stays up until the trim's success or failure path dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The range is read at the moment Next is pressed.
        trimMedia(new File(mOriginalPath), Utils.getUploadMediaPath(this), getTrimStartPos(), getTrimEndPos(), progressDialog);
    }

    /**
     * Called when the trim has finished: goes on to the upload with the trimmed file
     *
     * @param progressDialog the trim progress dialog
     * @param uri            the path of the trimmed file
     */
    protected void showUploadActivityAfterTrim(ProgressDialog progressDialog, String uri) {
        progressDialog.dismiss();
        showUploadActivity(uri, true);
    }

    /**
     * Opens the UploadActivity in place of this screen; its result goes to the screen that opened this one
     */
    private void showUploadActivity(String uploadPath, boolean wasTrimmed) {
        Intent intent = new Intent(this, UploadActivity.class);
        intent.putExtra("upload_filename", uploadPath);
        intent.putExtra("WAS_TRIMMED", wasTrimmed);
        intent.putExtra("original_path", mOriginalPath);
        // FORWARD_RESULT passes UploadActivity's result to the screen that opened this one.
        // finish() removes this screen from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    /**
     * @return Has a range of the media been chosen?
     */
    protected abstract boolean isMediaTrimmed();

    /**
     * @return The message shown while trimming
     */
    protected abstract String getTrimMsg();

    /**
     * @return The start and end of the chosen range, in milliseconds
     */
    protected abstract int getTrimStartPos();

    protected abstract int getTrimEndPos();

    /**
     * Writes the chosen range of the media to a new file in destPath, then calls showUploadActivityAfterTrim
     */
    protected abstract void trimMedia(File mediaFile, String destPath, int startMillis, int endMillis, ProgressDialog progressDialog);

    /**
     * @return The layout of the screen; it has the toolbar with the Cancel and Next buttons
     */
    protected abstract int getLayoutId();
}
