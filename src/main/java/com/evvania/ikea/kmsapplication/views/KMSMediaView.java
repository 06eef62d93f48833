/*
 * A single media screen that plays an entry in whichever way its type needs: video, audio and live
 * streams go through a PlayKit player and presenter, external (YouTube) entries go through an
 * embedded YouTube player, and images and other types show a thumbnail. Status panels cover
 * converting, failed, unsupported and Wi-Fi-only cases. initView stores the entry, resolves its
 * orientation asynchronously, then on the UI thread either fetches rich media content or goes
 * straight to initEntireView, which inflates the layout and picks the visible panel. A quiz entry
 * first takes a detour: getQuizData starts several requests, each completion counts down a shared
 * counter on the main thread, and processQuizData, at zero, builds the quiz data and calls
 * initView again. Transport methods send each call to the YouTube player when the entry is
 * external and that player exists, and otherwise to the PlayKit player.
 */
package com.evvania.ikea.kmsapplication.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.kaltura.client.APIOkRequestsExecutor;
import com.kaltura.client.Client;
import com.kaltura.client.Configuration;
import com.kaltura.client.enums.UserEntryStatus;
import com.kaltura.client.services.UserEntryService;
import com.kaltura.client.types.CuePoint;
import com.kaltura.client.types.ListResponse;
import com.kaltura.client.types.QuestionCuePoint;
import com.kaltura.client.types.Quiz;
import com.kaltura.client.types.QuizUserEntry;
import com.kaltura.client.types.UserEntry;
import com.kaltura.client.types.ViewHistoryUserEntry;
import com.kaltura.client.types.ViewHistoryUserEntryFilter;
import com.kaltura.client.utils.response.OnCompletion;
import com.kaltura.client.utils.response.base.Response;
import com.kaltura.netkit.connect.response.ResultElement;
import com.kaltura.playkit.PKEvent;
import com.kaltura.playkit.PKMediaConfig;
import com.kaltura.playkit.PKMediaEntry;
import com.kaltura.playkit.PKMediaFormat;
import com.kaltura.playkit.PKMediaSource;
import com.kaltura.playkit.PKPluginConfigs;
import com.kaltura.playkit.PlayKitManager;
import com.kaltura.playkit.Player;
import com.kaltura.playkit.PlayerEvent;
import com.kaltura.playkit.plugins.googlecast.BasicCastBuilder;
import com.kaltura.playkit.plugins.googlecast.OVPCastBuilder;
import com.kaltura.playkit.plugins.ima.IMAPlugin;
import com.kaltura.playkit.plugins.kava.KavaAnalyticsPlugin;
import com.kaltura.playkit.plugins.ott.PhoenixAnalyticsPlugin;
import com.kaltura.playkit.plugins.playback.KalturaPlaybackRequestAdapter;
import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmsapplication.data.RichMediaContentData;
import com.evvania.ikea.kmsapplication.data.RichMediaDatasource;
import com.evvania.ikea.kmsapplication.playkit.localplayer.BaseControlsView;
import com.evvania.ikea.kmsapplication.playkit.plugins.EntryHistoryPlugin;
import com.evvania.ikea.kmsapplication.playkit.presenter.PresenterController;
import com.evvania.ikea.kmsapplication.playkit.presenter.PresenterView;
import com.evvania.ikea.kmsapplication.utils.ApiHelper;
import com.evvania.ikea.kmsapplication.utils.HistoryApiHelper;
import com.evvania.ikea.kmsapplication.utils.PlayKitUtils;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Controllers.KMSEntriesController;
import com.evvania.ikea.kmssdk.Controllers.KMSIvqController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSConfig;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.KMSQuizData;
import com.evvania.ikea.kmssdk.Models.KMSUserAccess;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.ui.PlayerUIController;
import com.pierfrancescosoffritti.androidyoutubeplayer.utils.YouTubePlayerTracker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

/**
 * Besides being the view, this class receives presenter control events and the quiz request
 * callbacks; every quiz callback ends by calling decreaseAndProcess, which drives the shared
 * request counter.
 */
public class KMSMediaView extends FrameLayout implements PresenterController.OnPresenterControllerEventListener, KMSIvqController.GetQuizListener, KMSIvqController.CreateQuizUserEntryListener, KMSIvqController.GetQuizQuestionsListener, KMSIvqController.GetQuizUserEntryListener, KMSIvqController.GetQuizAnswerListener {

    private static final String TAG = "KMSMediaView";
    /**
     * Shared instance created lazily by get() from the first context it is given; the public
     * constructors do not set it, so views inflated from layouts are separate instances.
     */
    private static KMSMediaView _instance;
    // View widgets
    private PresenterView mPresenterView;
    /**
     * Kept from the first non-null listener passed to initEntireView; later listeners, including
     * the empty one processQuizData supplies, do not replace it.
     */
    private PlayerListener mPlayerListener;
    private View mImageBackIcon;
    public ImageView mPlayerMediaTypeImage;
    private ImageView mEntryThumbnail;
    private View mImageFullscreenIcon;
    private View mImageControlls;
    private YouTubePlayerView mYoutubeView;
    private ConstraintLayout mPlayerWrapper;
    /**
     * Reapplied by initView for each new entry, and checked by the icon updates, which leave the
     * media-type icon alone while fullscreen.
     */
    private boolean mIsFullscreen = false;
    private ProgressBar mDownloadProgressBar;
    private View mPlayOnWIfiLayout;
    private View mUnsupportedMediaLayout;
    private TextView mUnsupportedMediaText;

    private KMSApplication mApp;
    private Context mContext;
    private boolean mPlayerInitialized = false;
    private Player mPlayer = null;
    private KMSConfig mConfig;
    private KMSEntry mCurrentEntry;
    /**
     * Becomes true once initEntireView finishes; until then the network receiver may rerun
     * initView on a connectivity change, and afterwards it ignores such changes.
     */
    private boolean isViewInitiated = false;
    private boolean mIsLocalMedia;
    private String mCategoryId;
    /**
     * Registered in onResume and unregistered in onPause, with mIsNetworkReceiverRegistered
     * tracking which of the two happened last.
     */
    private BroadcastReceiver mNetworkStateReceiver;
    private boolean mIsNetworkReceiverRegistered;
    /**
     * Last connectivity state seen by the receiver, so it only reacts when the state actually
     * flips.
     */
    private boolean mIsDisconnected = false;
    /**
     * Bound to the main looper; decreaseAndProcess posts every counter decrement here so they run
     * one after another on the main thread.
     */
    private Handler mMainHandler;
    /**
     * Number of outstanding quiz-load requests. getQuizData sets it to 4, each follow-up request
     * adds 1 before it is sent, and each completion removes 1. For example, an existing user entry
     * plus a downloadable quiz gives 4 + 1 (PDF) + 1 (answers) = 6 decrements, and processQuizData
     * acts only after the sixth one.
     */
    private int mApiCallsCounter = 0;

    // Blocks late rich media callbacks from re-initializing an already loaded view
    private boolean isMediaViewLoaded = false;

    // KMS IVQ data
    private KMSIvqController quizController;
    /**
     * Either passed in through initView or built by processQuizData; initEntireView clears it when
     * called with no quiz data.
     */
    private KMSQuizData mQuizData;
    /**
     * Non-null means the quiz has already been fetched for the current load; initEntireView uses
     * this to choose between starting getQuizData and building the player. It is reset to null
     * whenever initEntireView gets no quiz data.
     */
    private Quiz mQuiz;
    private QuizUserEntry mQuizUserEntry;
    /**
     * Sorted by Utils.sortQuestionList; processQuizData does nothing while this is null.
     */
    private List<QuestionCuePoint> mQuizQuestions;
    /**
     * Replaced by an empty list when the server returns none, so the answer mapping in
     * processQuizData can still run.
     */
    private List<CuePoint> mAnswers;
    /**
     * Last view-history record that had a last-reached time; attached to the quiz data.
     */
    private ViewHistoryUserEntry mViewHistory;
    private String mQuizPdfUrl;
    /**
     * Set when the user entry's status is QUIZ_SUBMITTED and passed into KMSQuizData.
     */
    private boolean mIsQuizSubmitted = false;

    // PlayKit sdk players
    private EntryHistoryPlugin mHistoryPlugin;
    private PresenterController mPresenterController;
    /**
     * When true, the YouTube fullscreen button is hidden in showControls.
     */
    private boolean mIsForcePortrait;
    private boolean mIsQuizEntry;
    private boolean mIsImageEntry;
    private boolean mIsYouTubeEntry;
    private YouTubePlayer mYoutubePlayer;
    private YouTubePlayerTracker mTracker;
    private KMSUserAccess mUserAccess;
    /**
     * Resume position in milliseconds, taken from initView or from the view history. PlayKit uses
     * it as the start position when above zero, and the YouTube player uses it divided by 1000.
     */
    private int mResumeFromHistory;
    private HistoryApiHelper mHistoryApiHelper;
    private String mThumbnailUrl;
    /**
     * Result of the most recent live check; read when leaving fullscreen to pick the live or
     * off-air icon.
     */
    private Boolean mIsLive = false;
    // Timer responsible for calling checkIsEntryLive api
    private Timer mLiveCheckTimer;
    // Continuous play: the media loaded next plays whatever the config's playerAutoPlayOnLoad; stop() clears it
    private boolean mPlayOnLoad = false;

    /**
     * Callbacks to the owner of this view: end of playback, drag start and end on the player
     * controls, and fullscreen changes started from inside the view.
     */
    public interface PlayerListener {
        void onMediaEnded();

        void onDragStarted();

        void onDragEnded();

        void toggleFullscreen(boolean isFullscreen);
    }

    /**
     * Returns the one shared instance, creating it on the first call; the context given on later
     * calls is ignored.
     */
    public static KMSMediaView get(Context context) {
        if (_instance == null) {
            _instance = new KMSMediaView(context);
        }
        return _instance;
    }

    /**
     * Each constructor hands off to construct, so all three build the player and inflate the
     * layout the same way.
     */
    public KMSMediaView(Context context) {
        super(context);
        construct(context);
    }

    public KMSMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        construct(context);
    }

    public KMSMediaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        construct(context);
    }

    /**
     * mContext must be set before createPlayer and createView, because both read it rather than
     * their argument.
     */
    private void construct(final Context context) {
        mContext = context;
        mMainHandler = new Handler(context.getMainLooper());

        // Reacts to connectivity broadcasts while an entry is still loading, for example after a
        // Wi-Fi-only or offline start.
        mNetworkStateReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // EXTRA_NO_CONNECTIVITY is true when no network is available; a missing extra is
                // read as connected.
                boolean isDisconnected = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                if (!isViewInitiated) {
                    if (isDisconnected != mIsDisconnected) {
                        mIsDisconnected = isDisconnected;

                        // Reloads the stored entry with the stored category, local flag, quiz data
                        // and resume position, but without forced portrait and with no new
                        // listener, so the listener kept in mPlayerListener stays.
                        initView(mCurrentEntry, mCategoryId, mIsLocalMedia, false, mQuizData, mResumeFromHistory, null);
                    }
                }
            }
        };

        createPlayer(context);
        createView();
    }

    /**
     * Registers the IMA, Phoenix and Kava plugin factories, then loads a player whose Kava and
     * history plugin configs start with zero and empty values; onMediaLoaded replaces the Kava
     * config, and the history config when history applies, for each remote entry. stop() calls
     * this again to get a fresh player after destroying the old one.
     */
    private void createPlayer(Context context) {
        PlayKitManager.registerPlugins(context, IMAPlugin.factory);
        PlayKitManager.registerPlugins(context, PhoenixAnalyticsPlugin.factory);
        PlayKitManager.registerPlugins(context, KavaAnalyticsPlugin.factory);

        PKPluginConfigs pluginConfig = new PKPluginConfigs();
        PlayKitUtils.registerKalturaKavaPlugin(mContext, pluginConfig, 0, 0, "", "");
        PlayKitUtils.registerHistoryPluginConfigs(mContext, pluginConfig, "", "", "", "", "");

        mPlayer = PlayKitManager.loadPlayer(mContext, pluginConfig);
        // Installs the Kaltura playback request adapter on this player using the KMS original URL;
        // a player created later by stop() goes through the same step.
        KalturaPlaybackRequestAdapter.install(mPlayer, KMS.getInstance(mContext).getKmsOriginalUrl());
        // HLS is preferred when a media entry offers several formats.
        mPlayer.getSettings().setPreferredMediaFormat(PKMediaFormat.hls);

        // Only ENDED is subscribed; it is forwarded to the listener when one is set, and ignored
        // otherwise.
        mPlayer.addEventListener(new PKEvent.Listener() {
            @Override
            public void onEvent(PKEvent event) {
                if (event.eventType() == PlayerEvent.Type.ENDED) {
                    if (mPlayerListener != null) {
                        mPlayerListener.onMediaEnded();
                    }
                }
            }
        }, PlayerEvent.Type.ENDED);
    }

    /**
     * The listener parameter shadows the field of the same name; it only reaches the field through
     * initEntireView.
     */
    public void initView(final KMSEntry entry, final String categoryId, final boolean isLocalMedia, final boolean isForcePortrait, KMSQuizData quizData, int resumeFromHistory, PlayerListener mPlayerListener) {
        // Reset so the rich media callback for this new entry is allowed to build the view.
        isMediaViewLoaded = false;

        mCurrentEntry = entry;

        mIsForcePortrait = isForcePortrait;
        mQuizData = quizData;
        // Quiz and external entries are never routed through the rich media fetch below.
        mIsQuizEntry = mCurrentEntry.isQuizEntry();
        mIsLocalMedia = isLocalMedia;
        mCategoryId = categoryId;
        mResumeFromHistory = resumeFromHistory;

        mUserAccess = KMS.getInstance(mContext).getUserAccess();
        mIsImageEntry = mCurrentEntry.getMediaType() == KMSEntry.MEDIA_TYPE_IMAGE;
        mIsYouTubeEntry = mCurrentEntry.getType() == KMSEntry.ENTRY_TYPE_EXTERNAL_MEDIA;

        // Removes the previous entry's inflated layout; initEntireView inflates a fresh copy.
        this.removeAllViews();

        // The orientation lookup is asynchronous and its callback is moved to the current
        // activity's UI thread; if no activity is current, the entry is never built.
        PlayKitUtils.isPortrait(entry, mContext, isPortrait -> {
            KMSActivity mKMSActivity = KMSApplication.get().getCurrentActivity();
            if(mKMSActivity != null) {
                mKMSActivity.runOnUiThread(() -> {
                    mCurrentEntry.setIsPortrait(isPortrait);

                    // Video, audio and live entries that are neither quiz nor external fetch rich
                    // media first. A live entry only does so when DVR is on; every other entry
                    // goes straight to initEntireView without rich media.
                    if((mCurrentEntry.getMediaType() == KMSEntry.MEDIA_TYPE_VIDEO || mCurrentEntry.getMediaType() == KMSEntry.MEDIA_TYPE_AUDIO || mCurrentEntry.getMediaType() == KMSEntry.MEDIA_TYPE_LIVE_STREAM_FLASH) && !mIsQuizEntry && !mIsYouTubeEntry) {
                        if(mCurrentEntry.getMediaType() == KMSEntry.MEDIA_TYPE_LIVE_STREAM_FLASH) {
                            if(mCurrentEntry.getDvrStatus()) {
                                getRichMediaContent(entry, isForcePortrait, quizData, mPlayerListener);
                            } else {
                                initEntireView(entry, isForcePortrait, quizData, mPlayerListener, null);
                            }
                        } else 
                            getRichMediaContent(entry, isForcePortrait, quizData, mPlayerListener);
                    } else {
                        initEntireView(entry, isForcePortrait, quizData, mPlayerListener, null);
                    }
                });
            }
        });

        // Runs right away, before the asynchronous build above finishes, so an entry opened while
        // fullscreen starts in fullscreen.
        if (mIsFullscreen) {
            toggleFullscreen(true, false);
        }
    }


    /**
     * For a local entry with a connection, the entry is fetched again from the server and the
     * fresh copy is used for the rich media request. When there is no connection, no current
     * activity, or the fetch fails, the view is built without rich media. Remote entries fetch
     * rich media directly.
     */
    void getRichMediaContent(KMSEntry entry, boolean isForcePortrait, KMSQuizData quizData, PlayerListener mPlayerListener) {
        if(mIsLocalMedia) {
            KMSActivity mKMSActivity = KMSApplication.get().getCurrentActivity();
            if(mKMSActivity != null && mKMSActivity.hasConnection()) {
                KMS.getInstance(mContext).getEntriesController().getEntry(entry.getId(), new KMSFilter(), new KMSEntriesController.OnGetEntryListener() {
                    @Override
                    public void onGetEntryCompleted(KMSEntry entry) {
                        getRichMediaContentAndInitView(entry, isForcePortrait, quizData, mPlayerListener);
                    }

                    @Override
                    public void onGetEntryFailed(boolean isAccessForbidden) {
                        // Here entry is the method's argument, not a server copy, since the fetch
                        // failed.
                        initEntireView(entry, isForcePortrait, quizData, mPlayerListener, null);
                    }
                });
            } else {
                initEntireView(entry, isForcePortrait, quizData, mPlayerListener, null);
            }
        } else {
            getRichMediaContentAndInitView(entry, isForcePortrait, quizData, mPlayerListener);
        }
    }

    /**
     * The datasource takes the id, live flag and thumbnail from mCurrentEntry but the player KS
     * from the entry argument, which may be the refreshed server copy.
     */
    void getRichMediaContentAndInitView(KMSEntry entry, boolean isForcePortrait, KMSQuizData quizData, PlayerListener mPlayerListener) {
        RichMediaDatasource datasource = new RichMediaDatasource(mContext, mCurrentEntry.getId(),
                mCurrentEntry.getMediaType() == KMSEntry.MEDIA_TYPE_LIVE_STREAM_FLASH, mCurrentEntry.getThumbnailUrl(), entry.getEntryPlayerKs());

        datasource.getRichMediaContent((richMediaData, entryId) -> {
            // Drops results that arrive too late. If the user moves from entry A to entry B, A's
            // result carries A's id and is ignored; a second result for B after B is loaded is
            // ignored by isMediaViewLoaded.
            if(mCurrentEntry.getId().equals(entryId) && !isMediaViewLoaded) {
                initEntireView(entry, isForcePortrait, quizData, mPlayerListener, richMediaData);
            }
            // The callback is a Kotlin function type, so it must return Unit.
            return Unit.INSTANCE;
        });
    }

    void initEntireView(KMSEntry entry, boolean isForcePortrait, KMSQuizData quizData, PlayerListener mPlayerListener, RichMediaContentData richMediaData) {
        // Inflates the layout again, hides all panels, clears the media-type icon and cancels any
        // live polling left from the previous entry.
        createView();
        // Without quiz data the quiz state is cleared, so a quiz entry loaded this way fetches its
        // quiz again instead of reusing the last one.
        if (quizData == null){
            mQuiz = null;
            mQuizData = null;
        }

        mApp = (KMSApplication) mContext.getApplicationContext();

        if (this.mPlayerListener == null) {
            this.mPlayerListener = mPlayerListener;
        }

        if (entry != null) {
            // First pass for a quiz entry: start the quiz requests and stop here. processQuizData
            // later calls initView with the data, and on that pass mQuiz is set so the player is
            // built. Until then the layout stays in createView's all-hidden state and
            // isViewInitiated stays false.
            if (entry.isQuizEntry() && mQuiz == null) {
                getQuizData(entry);
                return;
            }
        }

        // The presenter is built over the freshly inflated presenter view with this view as its
        // event listener; richMediaData is null when rich media was not fetched.
        mPresenterController = new PresenterController(mPresenterView, mCurrentEntry, richMediaData, isForcePortrait, null, mContext, quizData, this);

        // Player is initialized with visibility INVISIBLE.
        mPresenterView.setVisibility(View.INVISIBLE);

        // Shows or hides the controls to match the current fullscreen state.
        showControls(mIsFullscreen);

        // Looked up again because the layout was just inflated anew; the icon from the earlier
        // layout is no longer on screen.
        mPlayerMediaTypeImage = findViewById(R.id.player_media_type_icon);
        KMS kms = KMS.getInstance(mContext);
        mConfig = kms.getConfig();

        // An entry whose type equals 6 shows the unsupported panel with the layout's default text,
        // since no text is set in this branch.
        if ( 6 == entry.getType()){
            mPlayerWrapper.setVisibility(View.INVISIBLE);
            mEntryThumbnail.setVisibility(View.INVISIBLE);
            mImageControlls.setVisibility(View.INVISIBLE);
            mPlayOnWIfiLayout.setVisibility(View.INVISIBLE);
            mUnsupportedMediaLayout.setVisibility(View.VISIBLE);
        } else if (entry.getStatus() == KMSEntry.STATUS_ERROR) {
            mPlayerWrapper.setVisibility(View.INVISIBLE);
            mEntryThumbnail.setVisibility(View.INVISIBLE);
            mPlayOnWIfiLayout.setVisibility(View.INVISIBLE);
            mImageControlls.setVisibility(View.INVISIBLE);
            mUnsupportedMediaLayout.setVisibility(View.VISIBLE);
            mUnsupportedMediaText.setText(mContext.getString(R.string.media_convert_error_message));
        } else if (entry.getStatus() == KMSEntry.STATUS_CONVERTING){
            mPlayerWrapper.setVisibility(View.INVISIBLE);
            mEntryThumbnail.setVisibility(View.INVISIBLE);
            mImageControlls.setVisibility(View.INVISIBLE);
            mPlayOnWIfiLayout.setVisibility(View.INVISIBLE);
            mUnsupportedMediaLayout.setVisibility(View.VISIBLE);
            mUnsupportedMediaText.setText(mContext.getString(R.string.media_converting_message));
        }  else if (mIsQuizEntry && mIsYouTubeEntry){
            mPlayerWrapper.setVisibility(View.INVISIBLE);
            mEntryThumbnail.setVisibility(View.INVISIBLE);
            mImageControlls.setVisibility(View.INVISIBLE);
            mPlayOnWIfiLayout.setVisibility(View.INVISIBLE);
            mUnsupportedMediaLayout.setVisibility(View.VISIBLE);
            mUnsupportedMediaText.setText(mContext.getString(R.string.unsupported_entry_text));
        } else if (isMediaTypeAllowed(entry.getMediaType())) {
            // Local files always play; remote media with the Wi-Fi-only setting and no Wi-Fi shows
            // the Wi-Fi panel, and no player is set up.
            if (mApp.isPlayOnWifiOnly() && !Utils.isWifiConnected(mContext) && !mIsLocalMedia) {
                mPlayerWrapper.setVisibility(View.INVISIBLE);
                mEntryThumbnail.setVisibility(View.INVISIBLE);
                mPlayOnWIfiLayout.setVisibility(View.VISIBLE);
                mImageControlls.setVisibility(View.INVISIBLE);
                mUnsupportedMediaLayout.setVisibility(View.INVISIBLE);
            } else {
                mPlayerWrapper.setVisibility(View.VISIBLE);
                mEntryThumbnail.setVisibility(View.INVISIBLE);
                mImageControlls.setVisibility(View.INVISIBLE);
                mPlayOnWIfiLayout.setVisibility(View.INVISIBLE);
                mUnsupportedMediaLayout.setVisibility(View.INVISIBLE);

                View playerRoot = findViewById(R.id.player_root);
                // Non-external entries use the PlayKit presenter and hide the YouTube view;
                // external entries do the opposite.
                if (!mIsYouTubeEntry) {
                    initPlayer();
                    playerRoot.setVisibility(VISIBLE);
                    mYoutubeView.setVisibility(GONE);
                } else {
                    playerRoot.setVisibility(GONE);
                    mYoutubeView.setVisibility(VISIBLE);
                    initYouTubePlayer();
                }
            }
        } else {
            // For remote entries with history enabled and a logged-in user, a history helper is
            // created with zero duration and no position listener, and it reads the user's entry
            // record from the server.
            if (!mIsLocalMedia && mConfig != null && mConfig.isHistoryEnabled() && mUserAccess != null && mUserAccess.isUserLoggedIn()) {
                mHistoryApiHelper = new HistoryApiHelper(mUserAccess.getUserId(), mCurrentEntry.getEntryPlayerKs(), mCurrentEntry.getId(), mCategoryId, mConfig.getServiceUrl(), 0, mContext, null);
                mHistoryApiHelper.getUserEntryFromBE();
            }

            if (!mIsLocalMedia) {
                // Thumbnail requested at width 400 with height 0 and loaded asynchronously by
                // Picasso.
                mThumbnailUrl = KMS.getThumbnailUrl(entry.getThumbnailUrl(), 400, 0);
                Picasso.with(mContext).load(mThumbnailUrl).into(mEntryThumbnail);
            } else {
                mEntryThumbnail.setVisibility(VISIBLE);
                mPlayerWrapper.setVisibility(INVISIBLE);

                // Local thumbnails are read from the app files directory as "<entryId>.jpeg";
                // BitmapFactory returns null when the file is missing or can't be decoded, which
                // leaves the image empty.
                Bitmap bitmap = BitmapFactory.decodeFile(mContext.getFilesDir() + "/" + entry.getId() + ".jpeg");
                mEntryThumbnail.setImageBitmap(bitmap);
            }

            // These settings run after both thumbnail branches and decide the final visibility of
            // each panel.
            mPlayerWrapper.setVisibility(View.INVISIBLE);
            mEntryThumbnail.setVisibility(View.VISIBLE);
            mImageControlls.setVisibility(View.VISIBLE);
            mImageBackIcon = findViewById(R.id.icon_back_image);
            mImageFullscreenIcon = findViewById(R.id.icon_image_screen_size);
            mDownloadProgressBar.setVisibility(View.GONE);
            mPlayOnWIfiLayout.setVisibility(View.GONE);
            mUnsupportedMediaLayout.setVisibility(View.GONE);
            mPlayOnWIfiLayout.setVisibility(View.GONE);
            mImageFullscreenIcon.setVisibility(View.GONE);

            // The fullscreen and back icons are wired only when a listener exists; each click
            // updates this view and then tells the listener.
            if (this.mPlayerListener != null) {
                mImageFullscreenIcon.bringToFront();
                mImageFullscreenIcon.setVisibility(View.VISIBLE);
                mImageFullscreenIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleFullscreen(true, false);
                        KMSMediaView.this.mPlayerListener.toggleFullscreen(true);
                    }
                });

                mImageBackIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleFullscreen(false, false);
                        KMSMediaView.this.mPlayerListener.toggleFullscreen(false);
                    }
                });
            }
            mPlayOnWIfiLayout.setVisibility(GONE);
            mUnsupportedMediaLayout.setVisibility(GONE);
        }

        // Looked up again because mDownloadProgressBar may still point into a replaced layout when
        // this method returns early for quiz data.
        mDownloadProgressBar = findViewById(R.id.downloadProgress);

        // From here on, the network receiver no longer rebuilds the view.
        isViewInitiated = true;

        // Live stream entries are polled every 5000 ms starting immediately on a Timer thread;
        // createView and stop cancel the timer.
        if (entry.getType() == KMSEntry.ENTRY_TYPE_LIVE_STREAM) {
            mIsLive = false;
            mLiveCheckTimer = new Timer();
            mLiveCheckTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    checkIsEntryLive(mCurrentEntry);
                }
            }, 0, 5000);
        }

        // Sets the quiz, audio, image or external icon; video and live entries keep the icon
        // empty, live ones until the first poll answers.
        setPlayerImageIcon(entry);
        // Any rich media result arriving after this point is dropped by
        // getRichMediaContentAndInitView.
        isMediaViewLoaded = true;
    }

    /**
     * Inflates the layout into this view, caches the widgets, and hides every panel so
     * initEntireView can show the right one.
     */
    private void createView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.kms_media_view_layout, this, true);
        ((TextView) findViewById(R.id.play_on_wifi_only_text)).setText(mContext.getString(R.string.media_can_be_played_using_a_wifi_connection_only));

        mPlayerWrapper = findViewById(R.id.player_wrapper);
        mImageControlls = findViewById(R.id.image_controls);
        mPresenterView = findViewById(R.id.player_root);
        mDownloadProgressBar = findViewById(R.id.downloadProgress);
        mPlayOnWIfiLayout = findViewById(R.id.play_on_wifi_only);
        mUnsupportedMediaText = findViewById(R.id.unsupported_media_text);
        mUnsupportedMediaLayout = findViewById(R.id.unsupported_media_layout);
        mYoutubeView = findViewById(R.id.youtube_player_view);
        mEntryThumbnail = findViewById(R.id.entry_thumbnail);

        mPlayerWrapper.setVisibility(View.INVISIBLE);
        mEntryThumbnail.setVisibility(View.INVISIBLE);
        mImageControlls.setVisibility(View.INVISIBLE);
        mPlayOnWIfiLayout.setVisibility(View.INVISIBLE);
        mUnsupportedMediaLayout.setVisibility(View.INVISIBLE);
        // Still the icon found in the previous layout, since initEntireView looks it up after this
        // call.
        if(mPlayerMediaTypeImage != null)
            mPlayerMediaTypeImage.setImageDrawable(null);
        stopLiveCheckTimer();
    }

    /**
     * Runs on the Timer thread. The result is stored in mIsLive, and the icon is changed on the UI
     * thread; mContext must be a KMSActivity here or the cast throws. Polling stops once the entry
     * is live, and continues every 5 seconds while it is off air.
     */
    private void checkIsEntryLive(KMSEntry entry) {
        if ( KMS.getInstance(mContext) !=null && KMS.getInstance(mContext).getEntriesController() !=null) {
            KMS.getInstance(mContext).getEntriesController().checkIsEntryLive(entry, new KMSEntriesController.OnCheckIsLiveListener() {
                @Override
                public void onCheckIsLiveComplete(Boolean isLive) {
                    mIsLive = isLive;
                    KMSActivity activity = (KMSActivity) mContext;
                    if(isLive) {
                        stopLiveCheckTimer();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // In fullscreen the icon stays empty; toggleFullscreen restores it
                                // from mIsLive when leaving fullscreen.
                                if(!mIsFullscreen && mPlayerMediaTypeImage != null)
                                    mPlayerMediaTypeImage.setImageResource(R.drawable.live_with_text_icon);
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!mIsFullscreen && mPlayerMediaTypeImage != null)
                                    mPlayerMediaTypeImage.setImageResource(R.drawable.off_air_icon);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Cancels and clears the timer, so later calls do nothing until a new timer is created.
     */
    private void stopLiveCheckTimer() {
        if(mLiveCheckTimer != null) {
            mLiveCheckTimer.cancel();
            mLiveCheckTimer = null;
        }
    }

    /**
     * The checks run in order, so a quiz entry gets the quiz icon even when it is audio; in
     * fullscreen nothing is changed.
     */
    private void setPlayerImageIcon(KMSEntry entry) {
        if(entry != null) {
            if (!mIsFullscreen) {
                if (entry.isQuizEntry()) {
                    mPlayerMediaTypeImage.setImageResource(R.drawable.ivq_quiz_quiz_list_icon);
                } else if (entry.getMediaType() == KMSEntry.MEDIA_TYPE_AUDIO) {
                    mPlayerMediaTypeImage.setImageResource(R.drawable.audio_full_icon);
                } else if (entry.getMediaType() == KMSEntry.MEDIA_TYPE_IMAGE) {
                    mPlayerMediaTypeImage.setImageResource(R.drawable.image_full_icon);
                } else if (entry.getType() == KMSEntry.ENTRY_TYPE_EXTERNAL_MEDIA) {
                    mPlayerMediaTypeImage.setImageResource(R.drawable.youtube_full_icon);
                }
            }
        }
    }

    @Override
    public void onGetQuizCompleted(Quiz quiz) {
        if (quiz.getAllowDownload()) {
            mApiCallsCounter++;
            quizController.getQuizPdfUrl(mCurrentEntry, new KMSIvqController.GetQuizPdfListener() {
                @Override
                public void onPdfUrlComplete(String pdfUrl) {
                    mQuizPdfUrl = pdfUrl;
                    decreaseAndProcess();
                }

                @Override
                public void onGetPdfFailed() {
                    Log.d(TAG, "onGetPdfFailed");
                    decreaseAndProcess();
                }

            });
        }

        mQuiz = quiz;
        decreaseAndProcess();
    }

    // Counter updates are posted to the main thread so they are applied one at a time
    protected void decreaseAndProcess() {
        // Every finished request must call this exactly once, or processQuizData never sees zero.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mApiCallsCounter--;
                processQuizData();
            }
        };
        mMainHandler.post(runnable);
    }

    public void getQuizData(KMSEntry kmsEntry) {
        // Requires a user access object; its user id is used for the quiz user entry lookup.
        String userId = KMS.getInstance(mContext).getUserAccess().getUserId();
        mCurrentEntry = kmsEntry;
        // The entry is also made the SDK's current entry.
        KMS.getInstance(mContext).setCurrentEntry(mCurrentEntry);
        quizController = KMS.getInstance(mContext).getQuizController();

        // init the counter, the last request will call the processQuizData function
        mApiCallsCounter = 4;
        // The four counted requests are: quiz settings, the user's quiz entry, question cue
        // points, and view history.
        quizController.getQuiz(kmsEntry, this);
        quizController.getQuizUserEntry(kmsEntry.getId(), userId, this);
        quizController.getQuizQuestionCuePoints(kmsEntry, this);

        getEntryHistory();
    }

    /**
     * Lists this user's view-history records for the entry through a Kaltura client built with the
     * entry's player KS and the configured service URL. The completion counts as one of the four
     * quiz requests, whatever the result.
     */
    private void getEntryHistory() {
        Client client = ApiHelper.getClient(mCurrentEntry.getEntryPlayerKs());
        Configuration configuration = new Configuration();
        mConfig = KMS.getInstance(mContext).getConfig();
        mUserAccess = KMS.getInstance(mContext).getUserAccess();
        configuration.setEndpoint(mConfig.getServiceUrl());
        client.setConnectionConfiguration(configuration);

        APIOkRequestsExecutor requestsExecutor = APIOkRequestsExecutor.getExecutor();
        requestsExecutor.enableLogs(true);

        ViewHistoryUserEntryFilter viewHistoryUserEntryFilter = new ViewHistoryUserEntryFilter();
        viewHistoryUserEntryFilter.setUserIdEqual(mUserAccess.getUserId());
        viewHistoryUserEntryFilter.setEntryIdEqual(mCurrentEntry.getId());

        UserEntryService.ListUserEntryBuilder filterRequestBuilder = UserEntryService.list(viewHistoryUserEntryFilter);

        filterRequestBuilder.setCompletion(new OnCompletion<Response<ListResponse<UserEntry>>>() {
            @Override
            public void onComplete(Response<ListResponse<UserEntry>> result) {
                // A failed or empty response leaves the resume position unchanged but still counts
                // down.
                if (result.results != null && result.results.getObjects() != null) {
                    // Records are taken in order, so the last one with a reached time decides the
                    // resume position.
                    for (UserEntry userEntry : result.results.getObjects()) {
                        ViewHistoryUserEntry entryHistory = (ViewHistoryUserEntry) userEntry;
                        if (entryHistory.getLastTimeReached() != null) {
                            // Kaltura last time reached is in Seconds, and we need MS, that's why we multiple it by 1000
                            mResumeFromHistory = entryHistory.getLastTimeReached() * 1000;
                            // For example, a lastTimeReached of 75 gives 75000 ms, which the
                            // YouTube path later divides back to 75 s.
                            mViewHistory = entryHistory;
                        }
                    }
                }
                decreaseAndProcess();
            }
        });
        requestsExecutor.queue(filterRequestBuilder.build(client));
    }

    @Override
    public void onGetQuizUserEntry(List<UserEntry> list) {
        if (list != null && !list.isEmpty()) {
            mQuizUserEntry = (QuizUserEntry) list.get(0);
            if (mQuizUserEntry.getStatus() == UserEntryStatus.QUIZ_SUBMITTED) {
                // User already submitted the quiz, handler according to that
                mIsQuizSubmitted = true;
            }

            mApiCallsCounter++;
            quizController.getQuizAnswersCuePoint(mCurrentEntry.getId(), mQuizUserEntry.getId().toString(), this);
        } else {
            KMSIvqController quizController = KMS.getInstance(mContext).getQuizController();
            mApiCallsCounter++;
            quizController.createQuizUserEntry(mCurrentEntry.getId(), mUserAccess.getUserId(), this);
        }

        decreaseAndProcess();
    }

    @Override
    public void onCreateQuizUserEntry(UserEntry userEntry) {
        mQuizUserEntry = (QuizUserEntry) userEntry;

        if (mCurrentEntry != null && mQuizUserEntry != null) {
            mApiCallsCounter++;
            quizController.getQuizAnswersCuePoint(mCurrentEntry.getId(),
                    mQuizUserEntry.getId().toString(), this);

            decreaseAndProcess();
        }
    }

    @Override
    public void onGetQuizQuestionsQuePoints(List<CuePoint> cuePointList) {
        // The cast through the raw List checks no elements; every cue point is treated as a
        // question cue point by the sort and later use.
        mQuizQuestions = Utils.sortQuestionList((List<QuestionCuePoint>) (List) cuePointList);

        decreaseAndProcess();
    }

    @Override
    public void onGetQuizAnswersCuepoints(List<CuePoint> cuePointList) {
        // A null answer list becomes empty so the mapping below still runs.
        mAnswers = cuePointList != null ? cuePointList : new ArrayList<CuePoint>();

        decreaseAndProcess();
    }

    /**
     * Synchronized and called from posted runnables on the main thread. It returns early while
     * requests are outstanding, and also when questions or the user entry are missing, in which
     * case nothing reloads.
     */
    synchronized private void processQuizData() {
        if (mApiCallsCounter != 0) {
            // Still waiting for other API calls
            return;
        }

        if (mQuizQuestions == null || mQuizUserEntry == null) {
            return;
        }

        mQuizData = new KMSQuizData(mQuizQuestions, mCurrentEntry, mQuiz,
                mQuizUserEntry, mIsQuizSubmitted, mQuizPdfUrl);

        // Links each question to the user's saved answer.
        if (mQuizQuestions != null && mAnswers != null) {
            mQuizData.createUserQuestionAnswersMapping(mQuizQuestions, mAnswers);
        }

        mQuizData.setViewHistoryUserEntry(mViewHistory);

        mQuizData.setScore(mQuizUserEntry.getScore());
        setQuiz(mQuizData);

        // Reload the entry with the quiz data
        initView(mCurrentEntry, mCategoryId, false,false, mQuizData, mResumeFromHistory, new PlayerListener() {
            @Override
            public void onMediaEnded() {

            }

            @Override
            public void onDragStarted() {

            }

            @Override
            public void onDragEnded() {

            }

            @Override
            public void toggleFullscreen(boolean isFullscreen) {

            }
        });
    }


    /**
     * Milliseconds. For external media the tracker's seconds are scaled, e.g. 12.5 s gives 12500.
     * It returns 0 for an external entry before its tracker exists, or when neither player exists.
     */
    public long getCurrentPosition() {
        if (mIsYouTubeEntry && mYoutubePlayer != null) {
            if (mTracker != null) {
                return (long) (mTracker.getCurrentSecond() * 1000);
            }
        } else if (mPlayer != null) {
            return mPlayer.getCurrentPosition();
        }

        return 0;
    }

    /**
     * Same source choice as getCurrentPosition; 212.4 s of YouTube video gives 212400 ms.
     */
    public long getDuration() {
        if (mIsYouTubeEntry && mYoutubePlayer != null) {
            if (mTracker != null) {
                return  (long) (mTracker.getVideoDuration() * 1000);
            }
        } else if (mPlayer != null) {
            return mPlayer.getDuration();
        }

        return 0;
    }

    /**
     * Quiz and external entries are only paused. A 360 video is stopped (which destroys and
     * recreates the player) and "MediaDoFinish" is broadcast. Other entries keep playing.
     */
    public void activityPaused() {
        if ((mIsQuizEntry || mIsYouTubeEntry)) {
            pause();

        } else if (Utils.is360Video(mCurrentEntry) && mPlayer != null) {
            mPlayer.onApplicationPaused();
            stop();

            Intent intent = new Intent();
            intent.setAction("MediaDoFinish");
            mContext.sendBroadcast(intent);
        }
    }

    public boolean IsQuizEntry() {
        return mIsQuizEntry;
    }

    public void pause() {
        // An external entry whose YouTube player is not ready yet falls through to the PlayKit
        // player; every transport method below dispatches this way.
        if (mIsYouTubeEntry && mYoutubePlayer != null) {
            mYoutubePlayer.pause();
        } else if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    public boolean isPlaying() {
        if(mIsYouTubeEntry && mYoutubePlayer != null) {
            if (mTracker != null) {
                return (mTracker.getState() == PlayerConstants.PlayerState.PLAYING);
            }
        }
        else if(mPlayer != null) {
            return mPlayer.isPlaying();
        }
        return  false;
    }

    public void play() {
        if (mIsYouTubeEntry && mYoutubePlayer != null) {
            mYoutubePlayer.play();
        } else if (mPlayer != null) {
            mPlayer.play();
        }
    }

    /**
     * The level is 0 to 1 for PlayKit and scaled to a 0 to 100 integer for YouTube, truncated, so
     * 0.5 gives 50 and 0.999 gives 99.
     */
    public void setVolume(float level) {
        if (mIsYouTubeEntry && mYoutubePlayer != null) {
            mYoutubePlayer.setVolume((int) (level * 100));
        } else if (mPlayer != null) {
            mPlayer.setVolume(level);
        }
    }

    /**
     * Position is in milliseconds; YouTube takes seconds, so 90500 becomes 90.5.
     */
    public void seekTo(int position) {
        if (mIsYouTubeEntry && mYoutubePlayer != null) {
            mYoutubePlayer.seekTo(position / 1000.0F);
        } else if (mPlayer != null) {
            mPlayer.seekTo(position);
        }
    }

    /**
     * For PlayKit, the player is stopped and destroyed and the presenter is torn down; this only
     * happens when a presenter exists. External entries are just paused.
     */
    public void stop() {
        if (mIsYouTubeEntry && mYoutubePlayer != null) {
            mYoutubePlayer.pause();
        } else if (mPlayer != null && mPresenterController != null) {
            mPlayer.stop();
            mPlayer.destroy();
            mPresenterController.destroyPresenter();
            // Recreate the player again will use it next time we init new entry
            createPlayer(mContext);
        }

        stopLiveCheckTimer();
        // Continuous play ends here, so the next entry follows the config's autoplay setting
        // again.
        mPlayOnLoad = false;
    }

    /**
     * Read when the next media finishes loading (initPlayer, onMediaLoaded or YouTube onReady),
     * not by anything already playing.
     */
    public void playOnLoad() {
        mPlayOnLoad = true;
    }

    public void replay() {
        if (mIsYouTubeEntry && mYoutubePlayer != null) {
            // Replaying an external entry means seeking to zero and playing again.
            mYoutubePlayer.seekTo(0);
            mYoutubePlayer.play();
        } else if (mPlayer != null) {
            mPlayer.replay();
        }
    }

    /**
     * External entries and 360 PlayKit videos pause when the view collapses; other PlayKit media
     * keeps playing.
     */
    public void collapsed() {
        if (mIsYouTubeEntry && mYoutubePlayer != null) {
            mYoutubePlayer.pause();
        } else if (Utils.is360Video(mCurrentEntry)) {
            mPlayer.pause();
        }
    }

    /**
     * External entries ignore the playback rate.
     */
    public void setPlaybackRate(float rate) {
        if (!mIsYouTubeEntry && mPlayer != null)
            mPlayer.setPlaybackRate(rate);
    }

    /**
     * Unlike the other controls, this reaches both players whatever the entry type; the PlayKit
     * player is stopped but not destroyed.
     */
    public void stopAllPlayers() {
        if (mYoutubePlayer != null) {
            mYoutubePlayer.pause();
        }

        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    public void handlePortraitEntryFullScreen(Boolean isFullscreen) {
        if (mPresenterController != null)
            mPresenterController.handlePortraitEntryFullScreen(isFullscreen);
    }

    public void activityResumed() {

    }

    public boolean isFullscreen() {
        return mIsFullscreen;
    }

    /**
     * The state is stored even with no current activity, and the controls and presenter are
     * updated in every case. fromActivity marks calls that come from the activity, so the activity
     * isn't told again and the orientation is left to it when entering.
     */
    public void toggleFullscreen(boolean isFullscreen, boolean fromActivity) {
        KMSActivity mKMSActivity = KMSApplication.get().getCurrentActivity();
        mIsFullscreen = isFullscreen;
        if(mKMSActivity != null) {
            if (isFullscreen) {
                // Called for every entry type, not only external media.
                mYoutubeView.enterFullScreen();
                if (!fromActivity) {
                    mKMSActivity.toggleFullscreen(true, false);
                    // Only landscape entries force landscape; portrait entries keep their
                    // orientation in fullscreen.
                    if (!mCurrentEntry.isPortrait())
                        mKMSActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                if (mIsImageEntry) {
                    mImageBackIcon.setVisibility(View.VISIBLE);
                    mImageFullscreenIcon.setVisibility(View.GONE);
                }

                if (mPlayerMediaTypeImage != null)
                    mPlayerMediaTypeImage.setImageDrawable(null);

                // Fullscreen thumbnails show the whole image; the normal view crops to fill.
                mEntryThumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                // Live streams get their icon back from the latest poll result, since polling
                // skips icon updates while fullscreen.
                if(mPlayerMediaTypeImage != null && mCurrentEntry.getType() == KMSEntry.ENTRY_TYPE_LIVE_STREAM) {
                    if(mIsLive) {
                        mPlayerMediaTypeImage.setImageResource(R.drawable.live_with_text_icon);
                    } else {
                        mPlayerMediaTypeImage.setImageResource(R.drawable.off_air_icon);
                    }
                }
                mYoutubeView.exitFullScreen();
                if (!fromActivity) {
                    mKMSActivity.toggleFullscreen(false, false);
                    mKMSActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                // Portrait is requested again here, so leaving fullscreen always ends in portrait,
                // including calls from the activity.
                mKMSActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                if (mIsImageEntry) {
                    mImageBackIcon.setVisibility(View.GONE);
                    mImageFullscreenIcon.setVisibility(View.VISIBLE);
                }

                setPlayerImageIcon(mCurrentEntry);

                mEntryThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        showControls(isFullscreen);

        if (mPresenterController != null)
            mPresenterController.handleScreenOrientationChange(mIsFullscreen);
    }

    /**
     * A negative progress leaves the current value, e.g. visible with indeterminate true and -1
     * shows a spinner without touching progress.
     */
    public void updateDownloadProgressBar(boolean visible, boolean indetarminate, int progress) {
        if (visible) {
            mDownloadProgressBar.setVisibility(VISIBLE);
        } else {
            mDownloadProgressBar.setVisibility(INVISIBLE);
        }
        mDownloadProgressBar.setIndeterminate(indetarminate);

        if (progress >= 0) {
            mDownloadProgressBar.setProgress(progress);
        }
    }

    public void setQuiz(KMSQuizData quizData) {
        mQuizData = quizData;
    }

    public Player getPlayer() {
        return mPlayer;
    }

    //region initPlayer

    private void initPlayer() {
        mPlayerInitialized = true;

        if (mIsLocalMedia) {
            PKMediaConfig mediaConfig = new PKMediaConfig();
            PKMediaEntry mediaEntry = new PKMediaEntry();

            String filePath = mContext.getFilesDir() + "/" + mCurrentEntry.getId() + ".mp4";
            PKMediaSource mediaSource = new PKMediaSource()
                    .setUrl(filePath)
                    .setId(mCurrentEntry.getId())
                    .setMediaFormat(PKMediaFormat.mp4);
            List<PKMediaSource> sourceList = new ArrayList<>();
            sourceList.add(mediaSource);

            // Entry duration is in seconds and PlayKit takes milliseconds, e.g. 120 gives 120000.
            mediaEntry.setDuration(mCurrentEntry.getDuration() * 1000);
            mediaEntry.setSources(sourceList);
            mediaEntry.setMediaType(PKMediaEntry.MediaEntryType.Unknown);

            // Local playback always starts from 0; the history position is not applied here.
            mediaConfig.setMediaEntry(mediaEntry).setStartPosition(0L);

            OVPCastBuilder castBuilder = new OVPCastBuilder();
            // Local media has no server embed, so these cast fields are filled with the literal
            // "download".
            castBuilder.setMwEmbedUrl("download").setPartnerId("download").setUiConfId("download").setMediaEntryId(mCurrentEntry.getId())
                    .setStreamType(BasicCastBuilder.StreamType.VOD);

            MediaInfo mediaInfo = castBuilder.build();

            // Init presenter and player.
            mPlayer.prepare(mediaConfig);

            boolean autoPlay;
            // Quiz entries and a missing config never autoplay locally; otherwise the config or
            // playOnLoad decides.
            if (mConfig == null || mCurrentEntry.isQuizEntry()) {
                autoPlay = false;
            } else {
                autoPlay = mConfig.getPlayerAutoPlayOnLoad() || mPlayOnLoad;
            }

            mPresenterController.setMedia(mPlayer, mediaConfig, mediaInfo, autoPlay);

            if (!autoPlay) {
                mPlayer.pause();
            }

            mPresenterView.setVisibility(VISIBLE);
        } else {
            PlayKitUtils.getPKMediaResponse(mContext, mCurrentEntry, mConfig, new PlayKitUtils.OnGetPKMediaResponseListener(){
                @Override
                public void OnGetPKMediaResponseCompleted(ResultElement<PKMediaEntry> result) {
                    if(result.isSuccess()) {
                        onMediaLoaded(result.getResponse());

                    } else {
                        KMSActivity mKMSActivity = KMSApplication.get().getCurrentActivity();
                        if(mKMSActivity != null) {
                            // An error named "RestrictionError" gets the restriction message; any
                            // other error shows the server message under a play-error title. No
                            // dialog appears without a current activity.
                            if(result.getError() != null && result.getError().name != null && result.getError().name.equals("RestrictionError")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mKMSActivity);
                                builder.setTitle(mContext.getString(R.string.error));
                                builder.setMessage(mContext.getString(R.string.restriction_error_text))
                                        .setPositiveButton(mContext.getString(R.string.ok), null);
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mKMSActivity);
                                builder.setTitle(mContext.getString(R.string.play_error));
                                builder.setMessage(result.getError() != null ? result.getError().getMessage() : null)
                                        .setPositiveButton(mContext.getString(R.string.ok), null);
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                        }
                    }
                }
            });
        }

        // Runs right away, so the presenter UI matches fullscreen before the remote media arrives.
        if (mPresenterController != null) {
            mPresenterController.showUI(mIsFullscreen);
        }
    }

    private void onMediaLoaded(PKMediaEntry mediaEntry) {
        PKMediaConfig mediaConfig = new PKMediaConfig();
        mediaConfig.setMediaEntry(mediaEntry);

        // Stops whatever the player held before the new media is prepared.
        mPlayer.stop();

        // Update KAVA analytics plugin config
        mPlayer.updatePluginConfig(KavaAnalyticsPlugin.factory.getName(), PlayKitUtils.getKavaAnalyticsConfig(mContext, Integer.parseInt(mConfig.getPartnerId()),Integer.parseInt(mConfig.getUiConfId()), mCurrentEntry.getEntryPlayerKs(),""));
        // The history plugin gets entry-specific settings only for a logged-in user with history
        // enabled.
        if (mConfig.isHistoryEnabled() && mUserAccess != null && mUserAccess.isUserLoggedIn()) {
            mPlayer.updatePluginConfig(EntryHistoryPlugin.factory.getName(), PlayKitUtils.getHistoryConfig(mUserAccess.getUserId(), mCurrentEntry.getId(), mCurrentEntry.getEntryPlayerKs(), mConfig.getServiceUrl(), mCategoryId));
        }

        OVPCastBuilder castBuilder = new OVPCastBuilder();
        castBuilder.setMwEmbedUrl(mConfig.getSecuredCDNUrl()).setPartnerId(mConfig.getPartnerId()).setUiConfId(mConfig.getUiConfId()).setMediaEntryId(mCurrentEntry.getId())
                .setStreamType(BasicCastBuilder.StreamType.VOD);

        MediaInfo mediaInfo = castBuilder.build();

        // Only a positive history position sets a start point; zero leaves the player's default.
        if (mResumeFromHistory > 0) {
            mediaConfig.setStartPosition((long) mResumeFromHistory);
        }

        // Init presenter and player.
        mPlayer.prepare(mediaConfig);

        boolean autoPlay = mConfig.getPlayerAutoPlayOnLoad() || mPlayOnLoad;

        mPresenterController.setMedia(mPlayer, mediaConfig, mediaInfo, autoPlay);

        // For a quiz entry with autoplay on, setMedia still receives true, and the pause below
        // holds playback; every other path broadcasts the state that results.
        if (autoPlay && !mIsQuizEntry) {
            // Send play event broadcast
            Intent intent = new Intent();
            intent.setAction("MediaPlay");
            mContext.sendBroadcast(intent);
        } else {
            mPlayer.pause();

            // Send pause event broadcast
            Intent intent = new Intent();
            intent.setAction("MediaPause");
            mContext.sendBroadcast(intent);
        }
        // Live entries seek to the player's duration so playback starts at the live edge.
        if(mCurrentEntry.getType() == KMSEntry.ENTRY_TYPE_LIVE_STREAM) {
            mPlayer.seekTo(mPlayer.getDuration());
        }
        mPresenterView.setVisibility(View.VISIBLE);
    }
    //endregion

    private boolean isMediaTypeAllowed(int mediaType) {
        // Images are not in this list, so they fall into the thumbnail branch of initEntireView.
        return KMSEntry.MEDIA_TYPE_VIDEO == mediaType || KMSEntry.MEDIA_TYPE_AUDIO == mediaType || mediaType == KMSEntry.MEDIA_TYPE_LIVE_STREAM_FLASH;
    }

    public void setIsAdDisplayed(boolean isAdDisplayed) {}
    public void onCuePointsViewEvent(boolean show) {}
    public void onPlayerCanPlay() {}
    public void updatePlayerProgress(long currentPos) {}

    public void showRichMediaBottomSheet(boolean show) {}

    public void showSwitchSourceIconIfNeeded(boolean shouldShow) {}

    /**
     * For external entries each YouTube control follows the flag, except the fullscreen button,
     * which depends only on forced portrait. For other entries the presenter decides, and nothing
     * happens before a presenter exists.
     */
    public void showControls(boolean show) {
        if (mIsYouTubeEntry) {
            PlayerUIController playerUIController = mYoutubeView.getPlayerUIController();
            playerUIController.showBufferingProgress(show);
            playerUIController.showPlayPauseButton(show);
            playerUIController.showVideoTitle(show);
            playerUIController.showDuration(show);
            playerUIController.showYouTubeButton(show);
            playerUIController.showSeekBar(show);
            playerUIController.showCurrentTime(show);
            playerUIController.showFullscreenButton(!mIsForcePortrait);
        } else {
            if (mPresenterController != null) {
                mPresenterController.showUI(show);
            }
        }
    }

    public void logEvent(String event) {
    }

    public void handleError(int messageResId) {
    }

    //region initYouTubePlayer

    private void initYouTubePlayer() {
        // The download progress area and YouTube controls start hidden for external media.
        findViewById(R.id.downloadProgressWrapper).setVisibility(GONE);
        showControls(false);

        mYoutubeView.initialize(new  YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(@NonNull final YouTubePlayer youTubePlayer) {
                mYoutubePlayer = youTubePlayer;
                // Keeps this view, the activity and the listener in step when the user uses
                // YouTube's own fullscreen button.
                mYoutubeView.addFullScreenListener(new YouTubePlayerFullScreenListener() {

                    @Override
                    public void onYouTubePlayerEnterFullScreen() {
                        toggleFullscreen(true, false);
                    }

                    @Override
                    public void onYouTubePlayerExitFullScreen() {
                        toggleFullscreen(false, false);
                    }
                });

                youTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        // Milliseconds to whole seconds by integer division, e.g. 90500 ms gives
                        // 90.
                        int seekToResumFrom = 0;
                        if (mResumeFromHistory > 0) {
                            seekToResumFrom = mResumeFromHistory / 1000;
                        }

                        // The video is referenced by the entry's reference id and cued at the
                        // resume point; it only plays when autoplay or playOnLoad is set.
                        youTubePlayer.cueVideo(mCurrentEntry.getReferenceId(), seekToResumFrom);
                        if (mConfig.getPlayerAutoPlayOnLoad() || mPlayOnLoad) {
                            youTubePlayer.play();
                        }

                        // The tracker feeds getCurrentPosition, getDuration and isPlaying; they
                        // return defaults until it exists.
                        mTracker = new YouTubePlayerTracker();
                        youTubePlayer.addListener(mTracker);

                        // The duration is cast to long before multiplying, so fractions are
                        // dropped, e.g. 212.7 s becomes 212000. The history helper reads the
                        // current position from the tracker whenever it asks.
                        mHistoryApiHelper = new HistoryApiHelper(mUserAccess.getUserId(), mCurrentEntry.getEntryPlayerKs(), mCurrentEntry.getId(), mCategoryId, mConfig.getServiceUrl(), (long) mTracker.getVideoDuration() * 1000, mContext, new HistoryApiHelper.PlayerPositionListener() {
                            @Override
                            public long getPlayerCurrentPosition() {
                                return (long) (mTracker.getCurrentSecond() * 1000);
                            }
                        });
                    }

                    @Override
                    public void onStateChange(@NonNull PlayerConstants.PlayerState state) {
                        super.onStateChange(state);

                        // Play and pause states are broadcast so other screens can follow
                        // playback, matching what onMediaLoaded sends for PlayKit.
                        switch (state) {
                            case PLAYING: {
                                // Send play event broadcast
                                Intent intent = new Intent();
                                intent.setAction("MediaPlay");
                                mContext.sendBroadcast(intent);
                                break;
                            }
                            case PAUSED: {
                                // Send pause event broadcast
                                Intent intent = new Intent();
                                intent.setAction("MediaPause");
                                mContext.sendBroadcast(intent);
                                break;
                            }
                            case ENDED:{
                                // Requires a listener to have been set, since it is called without
                                // a null check.
                                mPlayerListener.onMediaEnded();
                                mHistoryApiHelper.onPlayerEnded();
                                break;
                            }
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onError(@NonNull PlayerConstants.PlayerError e) {
                        super.onError(e);

                        // Player errors are only logged; no message is shown to the user.
                        Log.d(TAG, "Youtube onInitializationFailure" + e.toString());
                    }
                });
            }
        },true);
    }
    //endregion

    //region Activity lifecycle
    public void onPause() {
        // The presenter is paused before the receiver is unregistered.
        if (mPresenterController != null) {
            mPresenterController.onApplicationPaused();
        }

        // The flag guards against unregistering twice, which Android rejects with an exception.
        if (mIsNetworkReceiverRegistered) {
            mContext.unregisterReceiver(mNetworkStateReceiver);
            mIsNetworkReceiverRegistered = false;
        }
    }

    public void onResume() {
        if (mPresenterController != null) {
            mPresenterController.onApplicationResumed();
        }

        if (mNetworkStateReceiver != null) {
            // Registered again on each resume; the matching onPause removes it.
            mContext.registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mIsNetworkReceiverRegistered = true;
        }
    }

    public void onDestroy() {
        // Only the presenter is torn down here; the player itself is not destroyed.
        if (mPresenterController != null) {
            mPresenterController.destroyPresenter();
        }
    }
    //endregion

    @Override
    public void onPlayerControlsEvent(BaseControlsView.PlayerControlsEvents.ControlsEvent controlsEvent) {
        // Fullscreen and back notify the listener first and then update this view. Minimize
        // broadcasts a portrait request instead of calling the listener. Drag events are only
        // forwarded, and any other event is ignored.
        switch (controlsEvent.getButtonClickEvent()) {
            case FULL_SCREEN_SIZE:
                if (mPlayerListener != null) {
                    mPlayerListener.toggleFullscreen(true);
                }
                //to update the UI of the view
                toggleFullscreen(true, false);
                break;
            case MINIMIZE_SCREEN:
                Intent intent = new Intent();
                intent.setAction("broadcast_mediaview_orientation_portrait");
                mContext.sendBroadcast(intent);
                //to update the UI of the view
                toggleFullscreen(false, false);
                break;
            case BACK_BUTTON:
                if (mPlayerListener != null) {
                    mPlayerListener.toggleFullscreen(false);
                }
                //to update the UI of the view
                toggleFullscreen(false, false);
                break;
            case DRAGG_STARTED:
                if (mPlayerListener != null) {
                    mPlayerListener.onDragStarted();
                }
                break;
            case DRAGG_ENDED:
                if (mPlayerListener != null) {
                    mPlayerListener.onDragEnded();
                }
                break;
        }
    }

    public void connectivityChange(boolean connected) {
        // Requires a presenter, since it is used without a null check; a restored connection
        // resumes it with true, and a lost one pauses it.
        if (connected) {
            mPresenterController.onApplicationResumed(true);
        } else {
            mPresenterController.onApplicationPaused();
        }
    }
}
