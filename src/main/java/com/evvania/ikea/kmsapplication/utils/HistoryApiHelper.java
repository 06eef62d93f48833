/*
 * Keeps a view-history user entry on the server in step with playback of one entry for one user.
 * onPlayerReady stores the duration and lists the user's entries for this entry; the first
 * ViewHistoryUserEntry found is reused, otherwise a new one is added, and in both cases sampling
 * starts. Sampling runs a CountDownTimer on the main looper that, every TIME_BETWEEN_SAMPLINGS
 * milliseconds until the duration runs out, reads the player position through
 * PlayerPositionListener and sends it as an update. Play, pause, seek and end events send their
 * own updates, but every update is dropped until the list or add callback has set
 * mIsUserEntryCreated.
 */
package com.evvania.ikea.kmsapplication.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.kaltura.client.APIOkRequestsExecutor;
import com.kaltura.client.Client;
import com.kaltura.client.Configuration;
import com.kaltura.client.enums.UserEntryExtendedStatus;
import com.kaltura.client.services.UserEntryService;
import com.kaltura.client.types.ListResponse;
import com.kaltura.client.types.UserEntry;
import com.kaltura.client.types.UserEntryFilter;
import com.kaltura.client.types.ViewHistoryUserEntry;
import com.kaltura.client.utils.request.RequestElement;
import com.kaltura.client.utils.response.OnCompletion;
import com.kaltura.client.utils.response.base.ApiCompletion;
import com.kaltura.client.utils.response.base.Response;
import com.evvania.ikea.kmsapplication.services.MyHistoryDataFetcher;

/**
 * Finds or creates the view history user entry of an entry and periodically
 * reports the player position to it while playing.
 */

public class HistoryApiHelper {

    private Client mClient;
    /**
     * The server-side entry that was found or created; its id is the target of every update.
     */
    private ViewHistoryUserEntry mUserEntry;
    /**
     * Set only after mUserEntry is known. updateUserEntry checks it, so nothing is sent before the
     * entry exists.
     */
    private boolean mIsUserEntryCreated;

    /**
     * Interval between position samples in milliseconds, used as the tick interval of the
     * CountDownTimer.
     */
    public static final int TIME_BETWEEN_SAMPLINGS = 5000;

    private String mUserId;
    private String mEntryId;
    private Context mContext;
    private String mPlayerKs;
    private String mServiceUrl;
    private PlayerPositionListener mPlayerlistener;
    private APIOkRequestsExecutor mExecutor;
    private String mCategoryId;
    private CountDownTimer mCountDownTimer;
    /**
     * Total run time of the sampling timer in milliseconds, replaced by onPlayerReady.
     */
    private long mEntryDuration;

    public interface PlayerPositionListener {
        long getPlayerCurrentPosition();
    }

    /**
     * Builds a client for the given session token and points it at serviceUrl. Requests from this
     * class are queued on the shared executor with logging enabled.
     */
    public HistoryApiHelper(String userId, String token, String entryId, String categoryId, String serviceUrl, long duration, Context context, PlayerPositionListener listener) {
        mUserId = userId;
        mPlayerKs = token;
        mEntryId = entryId;
        mContext = context;
        mServiceUrl = serviceUrl;
        mCategoryId = categoryId;
        mEntryDuration = duration;

        mClient = ApiHelper.getClient(mPlayerKs);
        Configuration configuration = new Configuration();
        configuration.setEndpoint(mServiceUrl);
        mClient.setConnectionConfiguration(configuration);
        mExecutor = APIOkRequestsExecutor.getExecutor();
        mExecutor.enableLogs(true);
        mPlayerlistener = listener;
    }

    /**
     * Lists user entries filtered by user and entry id. On success the first ViewHistoryUserEntry
     * in the results is adopted and sampling starts; when there is none, or the list is null, an
     * entry is created instead. An error response does nothing, so no sampling starts and later
     * updates are dropped.
     */
    public void getUserEntryFromBE() {
        UserEntryFilter filter = new UserEntryFilter();
        filter.setUserIdEqual(mUserId);
        filter.setEntryIdEqual(mEntryId);
        UserEntryService.ListUserEntryBuilder listUserEntryBuilder = UserEntryService.list(filter);
        listUserEntryBuilder.setCompletion(new OnCompletion<Response<ListResponse<UserEntry>>>() {
            @Override
            public void onComplete(Response<ListResponse<UserEntry>> response) {
                if (response.error == null) {
                    ListResponse<UserEntry> listResults = response.results;
                    if (null != listResults.getObjects()) {
                        for (UserEntry entry : listResults.getObjects()) {
                            if (entry instanceof ViewHistoryUserEntry) {
                                mUserEntry = (ViewHistoryUserEntry) entry;
                                mIsUserEntryCreated = true;
                                startEntrySampling(null);
                                return;
                            }
                        }
                        createUserEntry();
                    } else {
                        createUserEntry();
                    }
                }
            }
        });

        RequestElement request = listUserEntryBuilder.build(mClient);
        mExecutor.queue(request);
    }

    /**
     * Adds a new view-history entry with status PLAYBACK_STARTED. A null result is reported to
     * Crashlytics, together with the response error if there is one, and leaves updates disabled;
     * otherwise sampling starts.
     */
    private void createUserEntry() {
        UserEntry userEntry = new ViewHistoryUserEntry();
        userEntry.setUserId(mUserId);
        userEntry.setEntryId(mEntryId);
        userEntry.setExtendedStatus(UserEntryExtendedStatus.PLAYBACK_STARTED);
        UserEntryService.AddUserEntryBuilder addRequestBuilder = UserEntryService.add(userEntry);

        addRequestBuilder.setCompletion(new ApiCompletion<UserEntry>() {
            @Override
            public void onComplete(Response<UserEntry> response) {
                mUserEntry = (ViewHistoryUserEntry) response.results;
                if (mUserEntry == null) {
                    String errorMsg = "HistoryApiHelper: createUserEntry null == mUserEntry - mUserId="+mUserId+" mEntryId="+mEntryId;
                    if (null != response && null != response.error) errorMsg = errorMsg+" error="+response.error.toString(); else errorMsg = errorMsg+" error=null";
                    Crashlytics.logException(new RuntimeException(errorMsg));
                    Log.d("createUserEntry",errorMsg);
                } else {
                    mIsUserEntryCreated = true;
                    startEntrySampling(null);
                }
            }
        });
        addRequestBuilder.setSessionId(mPlayerKs);
        RequestElement<UserEntry> addRequest = addRequestBuilder.build(mClient);
        mExecutor.queue(addRequest);
    }

    /**
     * With null, it samples into a fresh entry carrying mUserEntry's id and PLAYBACK_STARTED, so
     * mUserEntry must already be set. Otherwise the given object is reused and its lastTimeReached
     * is overwritten on every tick. Any running timer is cancelled first, so only one timer
     * samples at a time.
     */
    private void startEntrySampling(final ViewHistoryUserEntry finalUserEntry) {
        final ViewHistoryUserEntry userEntry;
        if (null == finalUserEntry) {
            userEntry = new ViewHistoryUserEntry();
            userEntry.setId(mUserEntry.getId());
            userEntry.setExtendedStatus(UserEntryExtendedStatus.PLAYBACK_STARTED);
        } else {
            userEntry = finalUserEntry;
        }

        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
        }

        // The timer is created inside a Runnable posted to the main looper, so its ticks arrive on
        // the main thread whichever thread called this method.
        Handler mainHandler = new Handler(mContext.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
            // Ticks every 5000 ms until mEntryDuration elapses, so a 60000 ms entry gets about a
            // dozen samples. onFinish does nothing, so sampling stops at the duration even if
            // playback continues.
            mCountDownTimer = new CountDownTimer(mEntryDuration, TIME_BETWEEN_SAMPLINGS) {

                @Override
                public void onTick(long millisUntilFinished) {
                    sendCurrentPosition(userEntry);
                }

                @Override
                public void onFinish() {
                }
            };
            mCountDownTimer.start();
        }};
        mainHandler.post(myRunnable);


    }

    /**
     * Converts the position to whole seconds, so 12345 ms sends 12. Anything under 1000 ms rounds
     * to 0 and is only logged, not sent.
     */
    private void sendCurrentPosition(ViewHistoryUserEntry userEntry) {
        long playerTimeInMs = mPlayerlistener.getPlayerCurrentPosition();
        final int playerTimeInSec = (int)(playerTimeInMs / 1000);
        if (playerTimeInSec > 0) {
            userEntry.setLastTimeReached(playerTimeInSec);
            updateUserEntry(userEntry);
        } else {
            Log.d("ROBIN_DEBUG", "PLAYER TIME == 0");
        }
    }

    /**
     * Sends a partial update against mUserEntry's id, tagged with the category as playback
     * context, then clears MyHistoryDataFetcher's cache. Does nothing, silently, until the entry
     * exists.
     */
    private void updateUserEntry(ViewHistoryUserEntry userEntry) {
        if (mIsUserEntryCreated) {
            userEntry.setPlaybackContext(mCategoryId);
            UserEntryService.UpdateUserEntryBuilder updateRequestBuilder = UserEntryService.update(mUserEntry.getId(), userEntry);
            updateRequestBuilder.setSessionId(mPlayerKs);
            RequestElement<Void> updateRequest = updateRequestBuilder.build(mClient);
            mExecutor.queue(updateRequest);
            MyHistoryDataFetcher.getInstance().clearCache();
        }
    }

    public void stopEntrySampling() {
        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
        }
    }
    /**
     * Sends the current position once, outside the timer.
     */
    public void onPlayerSeeked() {
        sendCurrentPosition(new ViewHistoryUserEntry());
    }

    /**
     * Starts the whole flow. The duration replaces the one given to the constructor and sets how
     * long sampling runs.
     */
    public void onPlayerReady(int duration) {
        mEntryDuration = duration;
        getUserEntryFromBE();
    }

    /**
     * Stops sampling and marks the entry VIEWED without sending a position.
     */
    public void onPlayerEnded() {
        ViewHistoryUserEntry userEntry = new ViewHistoryUserEntry();
        userEntry.setExtendedStatus(UserEntryExtendedStatus.VIEWED);
        stopEntrySampling();
        updateUserEntry(userEntry);
    }

    /**
     * Restarts sampling with this object as the shared sample, then sends the status at once.
     */
    public void onPlayerPlay() {
        ViewHistoryUserEntry userEntry = new ViewHistoryUserEntry();
        userEntry.setExtendedStatus(UserEntryExtendedStatus.PLAYBACK_STARTED);
        startEntrySampling(userEntry);
        updateUserEntry(userEntry);
    }

    /**
     * Stops sampling and sends the pause position in seconds only when it is positive, so a pause
     * at 0 ms sends nothing.
     */
    public void onPlayerPause(long lastTimeReached) {
        ViewHistoryUserEntry userEntry = new ViewHistoryUserEntry();
        userEntry.setLastTimeReached((int)(lastTimeReached / 1000));
        stopEntrySampling();
        if (lastTimeReached > 0) {
            updateUserEntry(userEntry);
        }
    }
}
