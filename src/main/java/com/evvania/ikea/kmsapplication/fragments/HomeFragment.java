/*
 * Builds the home screen, a vertical list of playlist rows, plus a floating menu for uploading
 * media. On creation and on each pull-to-refresh, two fetch tasks start together: one for the
 * mandatory home playlists and one for the rest. Each completion handler runs under a shared lock
 * and stores its result, so whichever finishes second can either fill the placeholder rows or
 * render the merged list. The upload menu checks connection, Wi-Fi policy, login and role before
 * opening. A chosen media type then passes a storage permission check and a media picker, and goes
 * on to an upload or trimming screen. Returning from any activity reloads the page when the
 * application reports data newer than the last load.
 */
package com.evvania.ikea.kmsapplication.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.AudioTrimmerActivity;
import com.evvania.ikea.kmsapplication.activities.EntryListActivity;
import com.evvania.ikea.kmsapplication.activities.HomeActivity;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmsapplication.activities.UploadActivity;
import com.evvania.ikea.kmsapplication.activities.VideoTrimmerActivity;
import com.evvania.ikea.kmsapplication.interfaces.OnGetVideoListener;
import com.evvania.ikea.kmsapplication.services.ChannelsDataFetcher;
import com.evvania.ikea.kmsapplication.services.GalleriesDataFetcher;
import com.evvania.ikea.kmsapplication.services.MyHistoryDataFetcher;
import com.evvania.ikea.kmsapplication.services.MyMediaDataFetcher;
import com.evvania.ikea.kmsapplication.tasks.FetchHomePlaylistsTask;
import com.evvania.ikea.kmsapplication.utils.FileUtils;
import com.evvania.ikea.kmsapplication.utils.MediaPicker;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmsapplication.views.MainPlaylistLayout;
import com.evvania.ikea.kmsapplication.views.MySubscriptionsLayout;
import com.evvania.ikea.kmsapplication.views.SinglePlaylistLayout;
import com.evvania.ikea.kmssdk.Controllers.KMSChannelsController;
import com.evvania.ikea.kmssdk.Controllers.KMSPlaylistsController;
import com.evvania.ikea.kmssdk.Controllers.KMSUserAccessController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSChannel;
import com.evvania.ikea.kmssdk.Models.KMSConfig;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.KMSPlaylist;
import com.evvania.ikea.kmssdk.Models.KMSUserAccess;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSPlaylistList;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, SinglePlaylistLayout.OnLoadMore, OnGetVideoListener {
    /**
     * Request code for the storage permission request; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private static final int PERMISSION_REQUEST_CODE = 112;
    /**
     * Request codes for the media picker and for the upload or trimmer screens; both are started
     * from the host activity, not from this fragment.
     */
    public static final int GET_MEDIA_INTENT = 1300;
    public static final int UPLOAD_MEDIA_INTENT = 1301;
    public static final String EXTRA_MEDIA_PATH = "video_path";


    /**
     * Root of the inflated layout; setFabButton and setUploadButton look up their views through
     * it, so they only work after onCreateView has assigned it.
     */
    private View view;
    private int mAppColor;
    private LinearLayout mHomePageLayout;
    private SwipeRefreshLayout mSwipeLayout;
    private KMS kms;
    /**
     * Replaced with a new lock on every loadHomePageData call, so it only orders the two
     * completion handlers of the same load.
     */
    private ReentrantLock mFetchLock;
    private View mProgressBarContainer;
    private View mErrorContainer;
    /**
     * Result of the mandatory fetch, set only when it arrives before the additional fetch; the
     * additional handler reads it to decide whether placeholder rows are waiting.
     */
    private KMSPlaylistList mMandatoryPlaylistlist;
    /**
     * Result of the additional fetch, kept so a later mandatory completion can merge it instead of
     * adding placeholders.
     */
    private KMSPlaylistList mAdditionalPlaylistlist;
    /**
     * Placeholder rows added after the mandatory playlists, in display order;
     * populateAdditionalPlaylists fills them by index.
     */
    private ArrayList<SinglePlaylistLayout> mAdditionalLoadingPlaylistViews;
    private ProgressBar mProgressBar;
    private FloatingActionMenu mFab;
    private NestedScrollView mScrollLayout;
    /**
     * Media type the user chose while the storage permission was being requested; it is cleared
     * once the permission result is handled.
     */
    private FileUtils.MediaType mUploadMediaType;
    private MySubscriptionsLayout mMySubscriptionView;
    /**
     * Time the last load was started; onActivityResult compares it with the application's last
     * update time to decide whether to reload.
     */
    private long mLastUpdateTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fetch the shared client first; later steps in this method and loadHomePageData read its
        // config.
        kms = KMS.getInstance(getContext());
        view = inflater.inflate(R.layout.fragment_home, container, false);
        mAppColor = Utils.getAppColor(getContext());
        mHomePageLayout = (LinearLayout) view.findViewById(R.id.home_page_layout);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        mScrollLayout = (NestedScrollView) view.findViewById(R.id.scroll_view);
        mSwipeLayout.setColorSchemeColors(mAppColor);
        mSwipeLayout.setOnRefreshListener(this);
        mProgressBarContainer = view.findViewById(R.id.progress_bar_container);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mErrorContainer = view.findViewById(R.id.error_container);

        ((TextView) view.findViewById(R.id.error_text)).setText(getString(R.string.something_went_wrong));

        // Until the mandatory fetch completes, only the tinted spinner shows and the swipe
        // container stays invisible.
        mProgressBar.setIndeterminate(true);
        mProgressBar.getIndeterminateDrawable().setColorFilter(mAppColor, PorterDuff.Mode.SRC_ATOP);
        mProgressBarContainer.setVisibility(View.VISIBLE);
        mSwipeLayout.setVisibility(View.INVISIBLE);

        // The menu is set up before loading starts, and it begins hidden because setFabButton ends
        // by hiding it.
        setFabButton();
        loadHomePageData();
        return view;
    }

    private void setFabButton() {
        // The menu button acts as a gate: a tap closes an open menu, and otherwise runs the
        // connection, Wi-Fi and login checks before the menu is shown and opened.
        mFab = (FloatingActionMenu) view.findViewById(R.id.fab);
        mFab.setMenuButtonLabelText(getString(R.string.fab_label));
        mFab.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFab!= null && mFab.isOpened()) {
                    mFab.close(false);
                }
                else {
                    if (!((KMSActivity) getActivity()).hasConnection()) {
                        ((KMSActivity) getActivity()).showNoConnectionSnackbar();
                    }
                    else if (!Utils.isUploadWifiAllowed(getContext())) {
                        Utils.showOnWifiOnlyAlert(getActivity(), R.string.uploaded_on_wifi_only_message);
                    }
                    else {
                        // A logged-out user is sent through login first, and the menu opens only
                        // from the login callback once upload rights are known.
                        if (!KMS.getInstance(getActivity()).getUserAccess().isUserLoggedIn()) {
                            KMS.getInstance(getActivity()).getUserAccessController().login(getActivity(), new KMSUserAccessController.OnUserLoginListener() {
                                @Override
                                public void onUserLoginCompleted(KMSUserAccess userAccess) {
                                    // On login the cached data is cleared and refetched and the
                                    // new access is stored. When the host is a HomeActivity, its
                                    // user icon and subscription button are refreshed too.
                                    Utils.clearCachedDataAndFetch();
                                    KMS.getInstance(getActivity()).setUserAccess(userAccess);
                                    Utils.setLastUserId(getActivity(), userAccess);
                                    FragmentActivity activity = getActivity();
                                    if (activity instanceof HomeActivity) {
                                        HomeActivity homeActivity = (HomeActivity) activity;
                                        homeActivity.setUserIcon();
                                        homeActivity.setSubscriptionButton();
                                    }
                                    // Upload needs both the upload flag and a role other than
                                    // "viewerRole", compared without regard to case; otherwise the
                                    // menu is hidden and an alert explains why.
                                    if (userAccess.isUploadAllowed() && !userAccess.getUserRole().equalsIgnoreCase("viewerRole")) {
                                        setFabVisibility(true);
                                    }
                                    else {
                                        setFabVisibility(false);
                                        Utils.generateAlert(getActivity(), R.string.upload_insufficient_privilege);
                                    }
                                }

                                @Override
                                public void onUserLoginFailed() {

                                }

                                @Override
                                public void onUserLoginCanceled() {

                                }
                            });
                        }
                        else {
                            setFabVisibility(true);
                        }
                    }
                }
            }
        });

        // Start hidden; onResume decides the real visibility from config and user role.
        setFabVisibility(false);
        mFab.setClosedOnTouchOutside(true);
        int color = Utils.getAppColor(getActivity());
        mFab.setMenuButtonColorNormal(color);
        mFab.setMenuButtonColorPressed(color);

        setUploadButton(R.id.upload_audio_fab, color);
        setUploadButton(R.id.upload_image_fab, color);
        setUploadButton(R.id.upload_video_fab, color);
    }

    /**
     * The three upload buttons share one click listener that switches on the view id, and they
     * take the same app color as the menu button.
     */
    private void setUploadButton(int buttonId, int color) {
        FloatingActionButton uploadButton = ((FloatingActionButton) view.findViewById(buttonId));
        uploadButton.setOnClickListener(mFabClickListener);
        uploadButton.setColorNormal(color);
        uploadButton.setColorPressed(color);
    }

    /**
     * Showing the menu also opens it with animation, and hiding also closes it, so the menu is
     * never left open while invisible.
     */
    private void setFabVisibility(boolean isOn) {
        mFab.setVisibility(isOn ? View.VISIBLE : View.INVISIBLE);
        if (isOn) {
            mFab.open(true);
        }
        else {
            mFab.close(true);
        }
    }

    /**
     * Only the read-storage permission is checked. If it is missing, the media type is saved and a
     * request goes out; the flow resumes in onRequestPermissionsResult. Otherwise the picker opens
     * at once with the camera option.
     */
    private void startUploadFlow(FileUtils.MediaType mediaType) {
        List<String> permissionsNeeded = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissionsNeeded.size() > 0) {
            mUploadMediaType = mediaType;
            String[] tempArray = new String[permissionsNeeded.size()];
            ActivityCompat.requestPermissions(getActivity(), permissionsNeeded.toArray(tempArray), PERMISSION_REQUEST_CODE);
        }
        else {
            showMediaChooser(true, mediaType);
        }
    }

    /**
     * Assigned at construction, so it already exists when setUploadButton attaches it in
     * onCreateView. Closing the menu first keeps it from staying open over the picker.
     */
    private View.OnClickListener mFabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mFab.close(true);
            switch (view.getId()) {
                case R.id.upload_audio_fab:
                    startUploadFlow(FileUtils.MediaType.AUDIO);
                    break;
                case R.id.upload_image_fab:
                    startUploadFlow(FileUtils.MediaType.IMAGE);
                    break;
                case R.id.upload_video_fab:
                    startUploadFlow(FileUtils.MediaType.VIDEO);
                    break;
            }
        }
    };

    /**
     * Visibility is recomputed on every resume because login state and config can change while
     * another screen is on top.
     */
    @Override
    public void onResume() {
        super.onResume();
        KMSUserAccess userAccess = KMS.getInstance(getActivity()).getUserAccess();
        KMSConfig config = KMS.getInstance(getContext()).getConfig();
        // The subscriptions section needs a config, a logged-in user and the config flag;
        // otherwise an existing section is hidden.
        if (config != null && userAccess != null && userAccess.isUserLoggedIn() && config.isShowMySubscriptionSection()) {
            if (mMySubscriptionView == null) {
                mMySubscriptionView = new MySubscriptionsLayout(getContext());
                mMySubscriptionView.initView((KMSActivity) getActivity());
            }
            mMySubscriptionView.setVisibility(View.VISIBLE);
        }
        else if (mMySubscriptionView != null) {
            mMySubscriptionView.setVisibility(View.GONE);
        }

        if (userAccess != null) {
            boolean userViewerRole = userAccess.getUserRole().equalsIgnoreCase("viewerRole");
            // Because && binds tighter than ||, the button shows when upload is enabled and either
            // the user is logged out or may upload without the viewer role. A logged-out user
            // therefore sees the button and is asked to log in on tap. This sets visibility
            // directly, so the menu is not opened the way setFabVisibility(true) would open it.
            if (config != null && config.isUploadEnabled() && (!userAccess.isUserLoggedIn() || userAccess.isUploadAllowed() && !userViewerRole)) {
                mFab.setVisibility(View.VISIBLE);
            }
            else {
                setFabVisibility(false);
            }
        }
        else {
            setFabVisibility(false);
        }
    }

    /**
     * This fragment is passed as the listener, so the picked media arrives in OnGetMediaFinished.
     * The intent is launched only if some installed activity can handle it; otherwise nothing
     * happens.
     */
    private void showMediaChooser(boolean withCamera, FileUtils.MediaType mediaType) {
        Intent intent = MediaPicker.getPickMediaIntent(getActivity(), withCamera, mediaType, this);
        PackageManager packageManager = getActivity().getPackageManager();
        if (intent != null && intent.resolveActivity(packageManager) != null) {
            getActivity().startActivityForResult(intent, GET_MEDIA_INTENT);
            // The idle timer is paused while the user is in the picker and resumed in
            // onActivityResult.
            KMSApplication.get().setIsIdleTimerDisabled(true);
        }
    }

    /**
     * Without a config there is nothing to fetch, so the spinner state from onCreateView stays as
     * it is.
     */
    private void loadHomePageData() {
        kms = KMS.getInstance(getContext());
        if (kms.getConfig() == null) {
            return;
        }
        // The configured home playlists are split into the mandatory part, passed true here, and
        // the rest, fetched further down with false.
        final KMSPlaylistList manadatoryHomePlaylists = kms.getConfig().getHomePlaylists().getPartlyPlaylistlist(true);
        // Clearing the previous load's results lets each completion handler tell whether its
        // partner has finished in this load.
        mMandatoryPlaylistlist = null;
        mAdditionalPlaylistlist = null;
        mAdditionalLoadingPlaylistViews = null;
        mFetchLock = new ReentrantLock();
        final long mandatoryStart = System.currentTimeMillis();
        Log.d("homePlaylistLoading", "start fetchHomeMandatoryPlaylistsTask at time: " + String.valueOf(mandatoryStart));
        // The mandatory task is given 10 and the additional task 0 as the third argument, and the
        // two run in parallel on the thread pool.
        FetchHomePlaylistsTask fetchHomePlaylistsTask = new FetchHomePlaylistsTask(getActivity(), manadatoryHomePlaylists, 10, new FetchHomePlaylistsTask.OnFetchHomePlaylistsListener() {
            @Override
            public void onFetchHomePlaylistsListenerProgress(int percent) {

            }

            @Override
            public void onFetchHomePlaylistsListenerCompleted(KMSPlaylistList playlistList) {
                // The lock makes this handler and the additional one run one at a time, so the
                // check of the partner's result and the storing of this one's cannot interleave.
                mFetchLock.lock();
                mSwipeLayout.setRefreshing(false);
                mProgressBarContainer.setVisibility(View.INVISIBLE);
                Log.d("homePlaylistLoading", "finished fetchHomeMandatoryPlaylistsTask before populate at time: " + String.valueOf(System.currentTimeMillis()) + " elapsed time: " + String.valueOf(System.currentTimeMillis() - mandatoryStart));
                mSwipeLayout.setVisibility(View.VISIBLE);
                // An empty or null result adds no rows, but the spinner is still hidden and the
                // extra data is still prefetched.
                if (playlistList != null && playlistList.getObjects() != null && playlistList.getObjects().size() != 0) {
                    // If the additional playlists already arrived, both parts are rendered in one
                    // pass with no placeholders; passing -1 is harmless because neither flag is
                    // set.
                    if (mAdditionalPlaylistlist != null) {
                        populateView(manadatoryHomePlaylists.mergePlaylistlist(mAdditionalPlaylistlist), false, false, -1);
                    }
                    else {
                        mMandatoryPlaylistlist = playlistList;
                        // The rest of the configured playlists get placeholder rows. For example,
                        // 7 configured playlists and a mandatory count of 2 give 5 placeholders,
                        // later filled by the additional handler.
                        int mandatoryLoadingCount = kms.getConfig().getHomePlaylists().size() - KMSPlaylistList.NUM_OF_MANDATORY_PLAYLISTS;
                        populateView(manadatoryHomePlaylists,true, false, mandatoryLoadingCount);
                    }
                }
                Log.d("homePlaylistLoading", "finished fetchHomeMandatoryPlaylistsTask after populate at time: " + String.valueOf(System.currentTimeMillis()) + " elapsed time: " + String.valueOf(System.currentTimeMillis() - mandatoryStart));
                // Prefetching the other sections starts only after the home rows are built.
                fetchMoreData();
                mFetchLock.unlock();
            }

            @Override
            public void onFetchHomePlaylistsListenerFailed() {
                showErrorScreen();
            }
        });
        // A failure to start the task is swallowed here, so the page stays on the spinner and no
        // error screen appears.
        try {
            fetchHomePlaylistsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {}
        final long additionalStart = System.currentTimeMillis();
        KMSPlaylistList additionalHomePlaylists = kms.getConfig().getHomePlaylists().getPartlyPlaylistlist(false);
        Log.d("homePlaylistLoading", "start fetchHomeAdditionalPlaylistsTask at time: " + String.valueOf(System.currentTimeMillis()));
        FetchHomePlaylistsTask additionalFetchHomePlaylistsTask = new FetchHomePlaylistsTask(getActivity(), additionalHomePlaylists, 0, new FetchHomePlaylistsTask.OnFetchHomePlaylistsListener() {
            @Override
            public void onFetchHomePlaylistsListenerProgress(int percent) {

            }

            @Override
            public void onFetchHomePlaylistsListenerCompleted(KMSPlaylistList playlistList) {
                mFetchLock.lock();
                Log.d("homePlaylistLoading", "finished fetchHomeAdditionalPlaylistsTask before populate at time: " + String.valueOf(System.currentTimeMillis()) + " elapsed time: " + String.valueOf(System.currentTimeMillis() - additionalStart));
                if (playlistList != null && playlistList.getObjects() != null && playlistList.getObjects().size() != 0) {
                    // Rows are filled in only when the mandatory rows and their placeholders
                    // already exist. Otherwise the result is just stored, and the mandatory
                    // handler merges it later.
                    if (mMandatoryPlaylistlist != null && mAdditionalLoadingPlaylistViews != null) {
                        populateView(playlistList, false, true, mAdditionalLoadingPlaylistViews.size());
                    }
                    mAdditionalPlaylistlist = playlistList;
                }
                Log.d("homePlaylistLoading", "finished fetchHomeAdditionalPlaylistsTask after populate at time: " + String.valueOf(System.currentTimeMillis()) + " elapsed time: " + String.valueOf(System.currentTimeMillis() - additionalStart));
                mFetchLock.unlock();
            }

            @Override
            public void onFetchHomePlaylistsListenerFailed() {
                showErrorScreen();
            }
        });
        try {
            additionalFetchHomePlaylistsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {}
        // Recorded when the fetches start, not when they finish.
        mLastUpdateTime = System.currentTimeMillis();
    }

    private void fetchMoreData() {
        // The four data fetchers are warmed only for a logged-in user, with no listeners, so their
        // results are just cached.
        if (kms.getUserAccess().isUserLoggedIn()) {
            MyMediaDataFetcher.getInstance().fetchData(getActivity(), null);
            ChannelsDataFetcher.getInstance().fetchData(getActivity(), null);
            MyHistoryDataFetcher.getInstance().fetchData(getActivity(), null, null);
            GalleriesDataFetcher.getInstance().fetchData(getActivity(), null);
        }
    }

    @Override
    public void onRefresh() {
        // With no connection, the error screen replaces the list and the refresh spinner is
        // stopped by hand, because no fetch will stop it.
        if (((KMSActivity) getActivity()).hasConnection()) {
            hideErrorScreen();
            loadHomePageData();
        }
        else {
            showErrorScreen();
            mSwipeLayout.setRefreshing(false);
        }
    }

    /**
     * With isAdditionalPlaylist false the layout is rebuilt from scratch. Then isMandatoryPlaylist
     * appends loadingPlaylist placeholder rows, or isAdditionalPlaylist fills existing
     * placeholders without touching the other rows.
     */
    public void populateView(KMSPlaylistList playlistList, boolean isMandatoryPlaylist, boolean isAdditionalPlaylist, int loadingPlaylist) {
        // Completion handlers can fire after the fragment is detached, when views would need a
        // missing activity.
        if (getActivity() == null) {
            return;
        }
        if (!isAdditionalPlaylist && mHomePageLayout.getChildCount() > 0) {
            mHomePageLayout.removeAllViews();
        }
        if (!isAdditionalPlaylist && playlistList != null && playlistList.getObjects() != null && playlistList.getObjects().size() != 0) {
            boolean firstPlaylistLoaded = false;
            // Playlists with no entries are skipped entirely. The first one with entries becomes
            // the large main row, and each later one becomes a scrolling row.
            for (int i = 0; i < playlistList.getObjects().size(); i++) {
                KMSPlaylist playlist = playlistList.getObjects().get(i);
                if (playlist.getEntries() != null && playlist.getEntries().size() != 0) {
                    if (!firstPlaylistLoaded) {
                        MainPlaylistLayout mainPlaylistLayout = new MainPlaylistLayout((KMSActivity) getActivity(), playlist);
                        mHomePageLayout.addView(mainPlaylistLayout);
                        // The subscriptions section is rebuilt right under the main row on each
                        // full rebuild, and only for a logged-in user with the config flag set.
                        mMySubscriptionView = null;
                        KMSConfig config = KMS.getInstance(getContext()).getConfig();
                        KMSUserAccess userAccess = KMS.getInstance(getContext()).getUserAccess();
                        if (config != null && userAccess != null && userAccess.isUserLoggedIn() && config.isShowMySubscriptionSection()) {
                            mMySubscriptionView = new MySubscriptionsLayout(getContext());
                            mMySubscriptionView.initView((KMSActivity) getActivity());
                            mHomePageLayout.addView(mMySubscriptionView);
                            firstPlaylistLoaded = true;
                        }
                        else {
                            firstPlaylistLoaded = true;
                        }
                    }
                    else {
                        SinglePlaylistLayout singlePlaylistLayout = new SinglePlaylistLayout(getContext());
                        int type = EntryListActivity.TYPE_PLAYLIST;
                        // A playlist of type "custom_channel" is opened and paged as a channel;
                        // any other type is treated as a playlist.
                        if (playlist.getType().equals("custom_channel")) {
                            type = EntryListActivity.TYPE_CHANNEL;
                        }
                        // Passing this fragment lets the row request further pages through
                        // onLoadMore.
                        singlePlaylistLayout.initView((KMSActivity) getActivity(), playlist.getEntries(), playlist.getFromChannel(), type, playlist.getIsDetailsView(), playlist.getName(), playlist.getPlaylistId(), "", "", "", "", playlist.getUrl(), this);
                        mHomePageLayout.addView(singlePlaylistLayout);
                    }
                }
            }
        }
        if (isMandatoryPlaylist) {
            addLoadingPlaylists(loadingPlaylist);
        }
        else if (isAdditionalPlaylist) {
            populateAdditionalPlaylists(playlistList, loadingPlaylist);
        }
    }

    /**
     * The i-th additional playlist fills the i-th placeholder, so placeholders must be at least as
     * many as playlists. Each filled placeholder leaves the copy and lowers loadingPlaylist. For
     * example, 5 placeholders with 2 empty playlists end with loadingPlaylist 2 and those 2 rows
     * still in the copy.
     */
    void populateAdditionalPlaylists(KMSPlaylistList playlistList, int loadingPlaylist) {
        // A copy is taken so filled rows can be dropped while the field keeps its full index
        // order.
        ArrayList<SinglePlaylistLayout> unlodedPlaylist = (ArrayList<SinglePlaylistLayout>)mAdditionalLoadingPlaylistViews.clone();
        for (int i = 0; i < playlistList.size(); i++) {
            SinglePlaylistLayout singlePlaylistLayout = mAdditionalLoadingPlaylistViews.get(i);
            KMSPlaylist playlist = playlistList.getObjects().get(i);
            if (playlist.getEntries() != null && playlist.getEntries().size() != 0) {
                int type = EntryListActivity.TYPE_PLAYLIST;
                if (playlist.getType().equals("custom_channel")) {
                    type = EntryListActivity.TYPE_CHANNEL;
                }
                singlePlaylistLayout.initView((KMSActivity) getActivity(), playlist.getEntries(), playlist.getFromChannel(), type, playlist.getIsDetailsView(), playlist.getName(), playlist.getPlaylistId(), "", "", "", "", playlist.getUrl(), this);
                unlodedPlaylist.remove(singlePlaylistLayout);
                loadingPlaylist--;
            }
        }
        // Drop the placeholder rows whose playlists came back empty
        if (loadingPlaylist > 0) {
            for (int i = 0; i < loadingPlaylist; i++) {
                SinglePlaylistLayout singlePlaylistLayout = unlodedPlaylist.get(i);
                mHomePageLayout.removeView(singlePlaylistLayout);
            }
        }
    }

    void addLoadingPlaylists(int numberOfPlaylists) {
        mAdditionalLoadingPlaylistViews = new ArrayList<>();
        for (int i = 0; i < numberOfPlaylists; i++) {
            SinglePlaylistLayout singlePlaylistLayout = new SinglePlaylistLayout(getContext());
            singlePlaylistLayout.initView((KMSActivity) getActivity(), null, null, EntryListActivity.TYPE_LOADING, false, "", "", "", "", "", "", "", this);
            mHomePageLayout.addView(singlePlaylistLayout);
            mAdditionalLoadingPlaylistViews.add(singlePlaylistLayout);
        }
    }

    /**
     * Fetches page number page of a playlist or a channel and appends its entries to the row that
     * asked; other row types are ignored.
     */
    @Override
    public void onLoadMore(String playListId, int page, int playlistType, final SinglePlaylistLayout singlePlaylistLayout) {
        KMSFilter kmsFilter = new KMSFilter();
        kmsFilter.setPage(page);
        if (playlistType == EntryListActivity.TYPE_PLAYLIST) {
            KMS.getInstance(getContext()).getPlaylistsController().getPlaylist(playListId, kmsFilter, new KMSPlaylistsController.OnGetPlaylistListener() {
                @Override
                public void onGetPlaylistCompleted(KMSPlaylist kmsPlaylist) {
                    singlePlaylistLayout.addEntries((ArrayList) kmsPlaylist.getEntries().getObjects());
                }

                @Override
                public void onGetPlaylistFailed() {
                    showErrorScreen();
                }
            });
        }
        else if (playlistType == EntryListActivity.TYPE_CHANNEL) {
            KMS.getInstance(getContext()).getChannelsController().getChannel(playListId, kmsFilter, new KMSChannelsController.OnGetChannelsListener() {
                @Override
                public void onGetChannelCompleted(KMSChannel kmsChannel) {
                    // The channel path appends only when the channel and its entry list are
                    // present, so a missing page adds nothing.
                    if (kmsChannel != null && kmsChannel.getEntries() != null && kmsChannel.getEntries().getObjects() != null) {
                        singlePlaylistLayout.addEntries((ArrayList) kmsChannel.getEntries().getObjects());
                    }
                }

                @Override
                public void onGetChannelFailed() {
                    showErrorScreen();
                }
            });
        }
    }

    /**
     * Also hides the spinner, so a failure during the first load does not leave it spinning.
     */
    private void showErrorScreen() {
        mScrollLayout.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.VISIBLE);
        mProgressBarContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Only the list and error views are swapped; the spinner and swipe indicator are left to the
     * next load.
     */
    private void hideErrorScreen() {
        mScrollLayout.setVisibility(View.VISIBLE);
        mErrorContainer.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Also ignores a result when no upload choice is pending, such as after the pending one
        // was handled.
        if (requestCode != PERMISSION_REQUEST_CODE || mUploadMediaType == null) {
            return;
        }
        // The permission is checked again rather than read from grantResults, and the pending
        // media type is cleared either way.
        boolean isReadingExternalStoragePermissionMissing = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        if (isReadingExternalStoragePermissionMissing) {
            Utils.generateAlert(getActivity(), R.string.upload_needs_permissions);
        }
        else {
            showMediaChooser(true, mUploadMediaType);
        }
        mUploadMediaType = null;
    }

    @Override
    public void OnGetMediaFinished(Uri videoUri) {
        String mediaPath = FileUtils.getPath(getContext(), videoUri);
        FileUtils.MediaType mediaType = FileUtils.getMediaType(videoUri, getActivity());
        if (mediaPath == null || mediaType == null) {
            Utils.generateAlert(getActivity(), R.string.unable_to_open_media);
        }
        else {
            Intent intent = null;
            switch (mediaType) {
                // Images go straight to upload and are marked untrimmed. Video and audio first
                // open their trimmer screen with the path under EXTRA_MEDIA_PATH.
                case IMAGE:
                    intent = new Intent(getActivity(), UploadActivity.class);
                    intent.putExtra("upload_filename", mediaPath);
                    intent.putExtra("WAS_TRIMMED", false);
                    break;
                case VIDEO:
                    intent = new Intent(getActivity(), VideoTrimmerActivity.class);
                    intent.putExtra(EXTRA_MEDIA_PATH, mediaPath);
                    break;
                case AUDIO:
                    intent = new Intent(getActivity(), AudioTrimmerActivity.class);
                    intent.putExtra(EXTRA_MEDIA_PATH, mediaPath);
                    break;
            }
            getActivity().startActivityForResult(intent, UPLOAD_MEDIA_INTENT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((((KMSApplication)getActivity().getApplication()).getLastUpdateTime() > mLastUpdateTime)) {
            onRefresh();
        }
        KMSApplication.get().setIsIdleTimerDisabled(false);
    }
}
