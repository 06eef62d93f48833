package com.evvania.ikea.kmsapplication.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.support.design.widget.Snackbar;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.listeners.EndlessRecyclerOnScrollListener;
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
        // Created on the first call and reused, so every string lookup goes through the translated
        // strings.
        if (mResources == null) {
            mResources = new TranslatedStringsResources(this, super.getResources());
        }
        return mResources;
    }

    public boolean hasConnection() {
        return NetworkChangeReceiver.isInternetOn(this);
    }

    /**
     * Makes the screen's toolbar its action bar, with that title and a back icon that goes back
     */
    protected Toolbar setUpBackToolbar(CharSequence title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.back_icon, null));
        toolbar.setTitle(title);
        // The back icon calls onBackPressed, so a screen's own back handling, like leaving full
        // screen, applies to it too.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return toolbar;
    }

    /** Loads one page of a list */
    protected interface PageLoader {
        void loadPage(int page);
    }

    /**
     * Takes the list's endless scroll listener off and, when there is more to load, puts on a new one that loads the
     * next pages; gives the listener now on the list
     */
    protected EndlessRecyclerOnScrollListener setUpEndlessScroll(RecyclerView list, EndlessRecyclerOnScrollListener previous,
                                                                 boolean hasMore, final PageLoader loader) {
        // The previous listener always comes off first, so a list has at most one listener from
        // here.
        if (previous != null) {
            list.removeOnScrollListener(previous);
        }
        if (!hasMore) {
            // With nothing more to load, the result is null, and callers pass that back as
            // previous next time.
            return null;
        }
        // The list must use a LinearLayoutManager, or the cast throws.
        EndlessRecyclerOnScrollListener listener = new EndlessRecyclerOnScrollListener((LinearLayoutManager) list.getLayoutManager()) {
            @Override
            public void onLoadMore(int page) {
                loader.loadPage(page);
            }
        };
        list.addOnScrollListener(listener);
        return listener;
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

    /**
     * 0 until setLastUpdateTime is called.
     */
    public long getLastUpdateTime() {
        return mLastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        mLastUpdateTime = lastUpdateTime;
    }
}
