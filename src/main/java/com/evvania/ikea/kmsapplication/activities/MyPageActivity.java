/*
 * Builds the signed-in user's page from the rows the config switches on, with showRows as the one
 * place that decides what is shown. showRows runs from onCreate, again from onRestart, and after a
 * successful sign-in. When the user is signed out it stops after the sign-in button. Otherwise it
 * draws the My Media and History rows in their loading state, asks each row's fetcher for its
 * first page, and redraws the row when the answer comes; later pages are fetched through NextPage
 * and added to the row that asked. The My Media row's upload receiver is registered only between
 * onResume and onPause.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.data.DownloadListHolder;
import com.evvania.ikea.kmsapplication.services.MyHistoryDataFetcher;
import com.evvania.ikea.kmsapplication.services.MyMediaDataFetcher;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmsapplication.views.MyChannelsLayout;
import com.evvania.ikea.kmsapplication.views.MyHistorySinglePlaylistLayout;
import com.evvania.ikea.kmsapplication.views.MyMediaSinglePlaylistLayout;
import com.evvania.ikea.kmsapplication.views.SinglePlaylistLayout;
import com.evvania.ikea.kmssdk.Controllers.KMSEntriesController;
import com.evvania.ikea.kmssdk.Controllers.KMSUserAccessController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSConfig;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.KMSUserAccess;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSEntriesList;

import java.util.ArrayList;

/**
 * The user's own page, opened from the home screen's user icon: the rows of My Media, History and My Channels that
 * the config turns on, each filled by its data fetcher, and the media downloaded to the device; a signed-out user is offered to sign in instead, unless the
 * config's dontShowLoginInMyPage hides it.
 */
public class MyPageActivity extends KMSActivity {

    /**
     * Kept as fields because showRows re-initialises these same row views each time it runs, and
     * onResume and onPause use the media row.
     */
    private MyMediaSinglePlaylistLayout mMyMediaLayout;
    private MyHistorySinglePlaylistLayout mMyHistoryLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_page);
        Utils.setStatusBarColor(this);

        setUpBackToolbar(getString(R.string.my_page));

        mMyMediaLayout = findViewById(R.id.my_media_layout);
        mMyHistoryLayout = findViewById(R.id.my_history_layout);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        showRows();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver is registered once per visible
        // period and never left registered in the background.
        mMyMediaLayout.registerUploadReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMyMediaLayout.unregisterUploadReceiver();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // back from a list or the player: the media and the history may have changed
        showRows();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is passed on to the user access controller, the
        // same controller login() signs in with.
        KMS.getInstance(this).getUserAccessController().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets the visibility of the sign-in button and of each enabled row, then fills the rows. Rows
     * are only ever set VISIBLE here; a row the config turns off keeps the visibility it has in
     * the layout.
     */
    private void showRows() {
        KMSConfig config = KMS.getInstance(this).getConfig();
        boolean isLoggedIn = KMS.getInstance(this).getUserAccess().isUserLoggedIn();
        // Visible only for a signed-out user whose config does not hide it. A signed-in user never
        // sees it, whatever the flag says.
        findViewById(R.id.login_button).setVisibility(!isLoggedIn && !config.getDontShowLoginInMyPage() ? View.VISIBLE : View.GONE);
        // A signed-out user gets no rows filled and no fetch started.
        if (!isLoggedIn) {
            return;
        }
        if (config.isMyMediaEnabled()) {
            mMyMediaLayout.setVisibility(View.VISIBLE);
            // Draws the row with no data, no load-more callback and the last flag true until the
            // fetcher answers; both fetcher callbacks call initView again on this same layout.
            mMyMediaLayout.initView(this, null, null, true);
            MyMediaDataFetcher.getInstance().fetchData(this, new MyMediaDataFetcher.MyMediaNotifyDataInterface() {
                @Override
                public void dataLoadCompleted(KMSEntriesList data) {
                    // The first page replaces the empty row, and the row gets a callback it calls
                    // with the page number it wants next.
                    mMyMediaLayout.initView(MyPageActivity.this, data, new MyMediaSinglePlaylistLayout.OnLoadMore() {
                        @Override
                        public void onLoadMore(String id, int page, final MyMediaSinglePlaylistLayout layout) {
                            // The filter carries only the page number the row asked for, so the
                            // row alone keeps track of paging.
                            KMSFilter filter = new KMSFilter();
                            filter.setPage(page);
                            KMS.getInstance(MyPageActivity.this).getEntriesController().getMyMedia(filter, new NextPage() {
                                @Override
                                void add(ArrayList<KMSEntry> entries) {
                                    layout.addEntries(entries);
                                }
                            });
                        }
                    }, false);
                }

                @Override
                public void dataLoadFailed() {
                    // On failure the row is redrawn with no data and the last flag false, unlike
                    // the loading call above.
                    mMyMediaLayout.initView(MyPageActivity.this, null, null, false);
                }
            });
        }
        if (config.isHistoryEnabled()) {
            mMyHistoryLayout.setVisibility(View.VISIBLE);
            mMyHistoryLayout.initView(this, null, null, true);
            // The history fetcher takes a second argument, passed as null here, before its
            // listener.
            MyHistoryDataFetcher.getInstance().fetchData(this, null, new MyHistoryDataFetcher.MyHistoryNotifyDataInterface() {
                @Override
                public void historyDataLoadCompleted(KMSEntriesList data) {
                    mMyHistoryLayout.initView(MyPageActivity.this, data, new MyHistorySinglePlaylistLayout.OnLoadMoreHistory() {
                        @Override
                        public void onLoadMoreHistory(String id, int page, final MyHistorySinglePlaylistLayout layout) {
                            KMSFilter filter = new KMSFilter();
                            filter.setPage(page);
                            KMS.getInstance(MyPageActivity.this).getEntriesController().getMyHistory(filter, new NextPage() {
                                @Override
                                void add(ArrayList<KMSEntry> entries) {
                                    layout.addEntries(entries);
                                }
                            });
                        }
                    }, false);
                }

                @Override
                public void historyDataLoadFailed() {
                    mMyHistoryLayout.initView(MyPageActivity.this, null, null, false);
                }
            });
        }
        // Downloads need no fetch: the row is built on the spot from the list on the device,
        // wrapped in a KMSEntriesList, with empty strings and null for the other arguments.
        if (config.downloadAllowed()) {
            SinglePlaylistLayout downloadsLayout = findViewById(R.id.my_downloads_layout);
            downloadsLayout.setVisibility(View.VISIBLE);
            KMSEntriesList downloads = new KMSEntriesList();
            downloads.createFromArrayList(DownloadListHolder.getInstance().getDownloadList(this));
            downloadsLayout.initView(this, downloads, null, EntryListActivity.TYPE_MY_DOWNLOADS,
                    false, getString(R.string.my_downloads), "", "", "", "", "", "", null);
        }
        if (config.isChannelsEnabled()) {
            MyChannelsLayout myChannelsLayout = findViewById(R.id.my_channels_layout);
            myChannelsLayout.setVisibility(View.VISIBLE);
            // This row takes no data from here; initView is called with no arguments.
            myChannelsLayout.initView();
        }
    }

    /**
     * Starts sign-in; only a completed sign-in changes the page.
     */
    private void login() {
        KMS.getInstance(this).getUserAccessController().login(this, new KMSUserAccessController.OnUserLoginListener() {
            @Override
            public void onUserLoginCompleted(KMSUserAccess userAccess) {
                // Cached data is cleared first, then the new access is stored before showRows
                // runs, because showRows reads the signed-in state from KMS. Reversing that order
                // would leave the rows hidden.
                Utils.clearCachedDataAndFetch();
                KMS.getInstance(MyPageActivity.this).setUserAccess(userAccess);
                Utils.setLastUserId(MyPageActivity.this, userAccess);
                showRows();
            }

            @Override
            public void onUserLoginFailed() {
                // A failed sign-in shows an alert; a cancelled one does nothing, and the page
                // stays as it was.
                Utils.generateAlert(MyPageActivity.this, R.string.failed_login_try_again);
            }

            @Override
            public void onUserLoginCanceled() {
            }
        });
    }

    /** A row's next page, added to the row when it comes */
    private abstract static class NextPage implements KMSEntriesController.OnGetEntryListListener {

        abstract void add(ArrayList<KMSEntry> entries);

        @Override
        public void onGetEntryListCompleted(KMSEntriesList entryList) {
            // The list's objects are cast to ArrayList<KMSEntry> and handed whole to the subclass,
            // which adds them to its row.
            add((ArrayList<KMSEntry>) entryList.getObjects());
        }

        /**
         * A failed page adds nothing, and the row is not told of the failure.
         */
        @Override
        public void onGetEntryListFailed() {
        }
    }
}
