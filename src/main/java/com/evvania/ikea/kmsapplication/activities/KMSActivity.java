package com.evvania.ikea.kmsapplication.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.playkit.NetworkChangeReceiver;
import com.evvania.ikea.kmsapplication.utils.TranslatedStringsResources;

/**
 * The base of the app's activities: connection checks, the translated strings, the screen's last update time
 */
public class KMSActivity extends AppCompatActivity {

    private Resources mResources;
    private long mLastUpdateTime = 0;

    @Override
    public Resources getResources() {
        if (mResources == null) {
            mResources = new TranslatedStringsResources(this, super.getResources());
        }
        return mResources;
    }

    public boolean hasConnection() {
        return NetworkChangeReceiver.isInternetOn(this);
    }

    public void showNoConnectionSnackbar() {
        Snackbar.make(findViewById(android.R.id.content), getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).show();
    }

    /**
     * Opens the player on the playlist set by KMSApplication.setPlaylistData
     */
    public void playPlaylist() {
        startActivity(new Intent(this, EntryPageActivity.class));
    }

    public void toggleFullscreen(boolean isFullscreen, boolean fromActivity) {
        if (isFullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public long getLastUpdateTime() {
        return mLastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        mLastUpdateTime = lastUpdateTime;
    }
}
