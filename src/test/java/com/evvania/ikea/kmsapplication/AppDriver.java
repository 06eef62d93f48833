/*
 * Runs the app under Robolectric as a device and its user would. The activities are kept on a
 * stack of Screens, and step is the heartbeat. It drains the main looper and follows started and
 * finished activities. It starts requested services and pending jobs, serves WebView loads and
 * script calls, and grants permission requests. It also prepares VideoViews and records
 * notifications, and reports whether any of the first five did work. waitIdle and waitUntil repeat
 * step. The user actions find views by id name or text among the visible views and end with a
 * step, and screen renders the result as text. launch must run first, since it sets up the
 * provider and the lifecycle callback.
 */
package com.evvania.ikea.kmsapplication;

import android.app.Activity;
import android.app.Service;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.evvania.ikea.kmsapplication.activities.StartActivity;
import com.evvania.ikea.kmsapplication.fragments.HomeFragment;
import com.evvania.ikea.kmsapplication.services.KMSFirebaseMessagingService;
import com.github.clans.fab.FloatingActionMenu;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The host of the app under Robolectric: starts StartActivity with the launcher intent, follows every activity
 * the app starts (with its results), answers its permission requests as a user who allows them, plays the gallery
 * (a picked file) and the browser behind the app's WebViews (fetch, cookies, HTTP auth, onPageFinished,
 * evaluateJavascript). Used by ConsoleHost and the tests.
 */
public class AppDriver {

    /**
     * One activity on the stack. requester and requestCode are set only when the activity was
     * started for a result (requestCode >= 0), so that popFinished can give the result back to the
     * requester.
     */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Activity requester;
        int requestCode;
    }

    /**
     * The back stack, with the top as its last element; only open adds to it and only popFinished
     * removes from it.
     */
    private final List<Screen> mStack = new ArrayList<>();
    /**
     * The URL that browse last served for each WebView; a fetch happens only when the WebView's
     * last loaded URL differs from it.
     */
    private final Map<WebView, String> mLoadedUrls = new HashMap<>();
    /**
     * The page text served for each WebView: an asset, the inner part of an HTML body, other
     * content wrapped in a pre element, or an error message. Script callbacks and screen read it.
     */
    private final Map<WebView, String> mPages = new HashMap<>();
    /**
     * The last evaluateJavascript callback answered for each WebView, compared by identity so that
     * each call is answered once.
     */
    private final Map<WebView, ValueCallback<String>> mAnsweredScripts = new HashMap<>();
    /**
     * The last permission request answered for each activity; the shadow keeps returning its last
     * request, so an identity check stops a second answer.
     */
    private final Map<Activity, ShadowActivity.PermissionsRequest> mAnsweredPermissions = new HashMap<>();
    // the intents the top activity handed to other apps, and the notifications in the order they came
    private final List<Intent> mOutside = new ArrayList<>();
    /**
     * The notifications in the order they were first seen, which notifications() keeps up to date.
     */
    private final List<Notification> mNotifications = new ArrayList<>();
    /**
     * Media lengths in milliseconds keyed by file path; pick fills this and prepareVideos reads
     * it.
     */
    private final Map<String, Integer> mDurations = new HashMap<>();
    /**
     * The VideoViews whose OnPreparedListener has already been called, so each view is told once.
     */
    private final Set<VideoView> mPreparedVideos = new HashSet<>();

    public void launch() {
        // the system starts the app's content providers with it: Firebase's start-up is one
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.evvania.ikea.kmsapplication.firebaseinitprovider");
        // The callback is registered before the first activity is built, so that even
        // StartActivity gets its Resources fixed before onCreate.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksAdapter());
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Plays the role of a home-screen launch. The requestCode of -1 means no activity waits
        // for a result.
        open(StartActivity.class, intent, null, -1);
        // Runs whatever the new activity's create and resume posted or started.
        step();
    }

    /** Starts the app from outside with that intent (a link, a notification's tap), as the system would */
    public void openFromOutside(Intent intent) {
        // The new StartActivity goes on top of the current stack, which is paused and stopped, not
        // cleared; FLAG_ACTIVITY_CLEAR_TASK is honoured only for activities the app itself starts.
        open(StartActivity.class, intent, null, -1);
        step();
    }

    /** Hands a push message with that data to the app's messaging service, as Firebase would */
    public void push(Map<String, String> data) {
        // Each map entry becomes one data pair of the message.
        RemoteMessage.Builder message = new RemoteMessage.Builder("console@gcm.googleapis.com");
        for (Map.Entry<String, String> item : data.entrySet()) {
            message.addData(item.getKey(), item.getValue());
        }
        // A fresh service instance is built and created for every push, and onMessageReceived runs
        // directly on the calling thread; the following step then runs what it posted, such as a
        // notification.
        Robolectric.buildService(KMSFirebaseMessagingService.class).create().get().onMessageReceived(message.build());
        step();
    }

    /** The notifications the app shows, the newest last */
    public List<Notification> notifications() {
        // Reconciles the kept list with what the manager shows. retainAll drops cancelled
        // notifications, and new ones are appended at the end. For example, kept [A, B] with shown
        // [C, B] becomes [B, C], and a copy is returned.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(manager).getAllNotifications();
        mNotifications.retainAll(shown);
        for (Notification notification : shown) {
            if (!mNotifications.contains(notification)) {
                mNotifications.add(notification);
            }
        }
        return new ArrayList<>(mNotifications);
    }

    /** Taps the newest notification: the system starts what it holds */
    public boolean tapNotification() {
        List<Notification> notifications = notifications();
        if (notifications.isEmpty()) {
            return false;
        }
        // The last entry is the newest. Its content PendingIntent's saved intent is opened as an
        // outside start, like a tap on the shade.
        openFromOutside(Shadows.shadowOf(notifications.get(notifications.size() - 1).contentIntent).getSavedIntent());
        return true;
    }

    public Activity top() {
        // null once the last activity has finished and been popped; callers that reach into the
        // activity assume it is not null.
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
    }

    /** Runs the main looper and the app's background work until nothing changes for a while, at most timeoutMs */
    public void waitIdle(long timeoutMs) {
        // Stops after 1000 ms in which no step reported work, or at the timeout. For example, with
        // a 5000 ms timeout and work ending at 300 ms, it returns at about 1300 ms. The 20 ms
        // sleeps give other threads real time.
        long end = System.currentTimeMillis() + timeoutMs;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            }
            sleep(20);
        }
    }

    /** Runs the app until the condition holds, at most timeoutMs; returns whether it holds */
    public boolean waitUntil(Callable<Boolean> condition, long timeoutMs) {
        // Each round steps before it checks, so the condition sees the state after the host's
        // work. An exception from the condition counts as false, and a timeout of 0 or less
        // returns false without a check.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            step();
            try {
                if (condition.call()) {
                    return true;
                }
            } catch (Exception ignored) {
            }
            sleep(20);
        }
        return false;
    }

    /** One round of the host's work; returns whether anything happened */
    public boolean step() {
        // Looper busyness is read before idle() drains it. The activities are followed first, so
        // services, browsing and permissions act on the new top activity. prepareVideos and
        // notifications do not count as work.
        boolean busy = !Shadows.shadowOf(Looper.getMainLooper()).isIdle();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        busy |= followActivities();
        busy |= startServices();
        busy |= browse();
        busy |= answerPermissions();
        prepareVideos();
        notifications();
        return busy;
    }

    /** Starts the services the app asked for and runs the work it enqueued, as the system would */
    @SuppressWarnings("unchecked")
    private boolean startServices() {
        // Drains the queue of started services. Each service is built with its intent, created and
        // given onStartCommand with flags 0 and startId 1. The class comes from the intent's
        // component, and a missing class stops the run with IllegalStateException.
        boolean started = false;
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
                started = true;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // the work enqueued for a JobIntentService, which the system's job scheduler runs
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Each pending job is cancelled before it runs, so the next step does not run it again.
        // Its service is built and created, and onHandleWork is called by reflection with a new,
        // empty Intent.
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            scheduler.cancel(job.getId());
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(job.getService().getClassName());
                ReflectionHelpers.callInstanceMethod(Robolectric.buildService(cls).create().get(), "onHandleWork",
                        ReflectionHelpers.ClassParameter.from(Intent.class, new Intent()));
                started = true;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return started;
    }

    /** Answers the top activity's run-time permission request as a user who taps "Allow" */
    private boolean answerPermissions() {
        // Only the top activity is answered. The grant goes to the application shadow first, so
        // permission checks that the callback makes already see it granted, and then each
        // requested permission gets one zero in the results.
        Activity activity = top();
        ShadowActivity.PermissionsRequest request = activity == null ? null : Shadows.shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == mAnsweredPermissions.get(activity)) {
            return false;
        }
        mAnsweredPermissions.put(activity, request);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // PERMISSION_GRANTED is 0
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        return true;
    }

    // ----- the gallery and the media framework

    /**
     * The gallery's part: hands that file back to the app's pending media pick, the file's type and length known
     * to the system as a device knows them
     */
    public boolean pick(String path) {
        // Returns false without touching the app when the path is not a regular file.
        File file = new File(path).getAbsoluteFile();
        if (!file.isFile()) {
            return false;
        }
        String name = file.getName();
        // Maps the extension after the last dot, lower-cased, to the type guessed from the name.
        // For example, "a.b.WAV" gives "wav"; a name with no dot uses the whole name as its
        // extension.
        Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase(), URLConnection.guessContentTypeFromName(name));
        int duration = duration(file);
        // The length is registered only when the header gave one, with the media player and the
        // metadata retriever shadows under the file path, and with mDurations for prepareVideos.
        if (duration > 0) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
            mDurations.put(file.getPath(), duration);
        }
        // The pick result goes to whichever activity is on top, with HomeFragment's request code,
        // RESULT_OK and a file uri.
        Shadows.shadowOf(top()).callOnActivityResult(HomeFragment.GET_MEDIA_INTENT, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        step();
        return true;
    }

    /** A WAV's or an MP4's length in milliseconds, as read from its header (0 for other files) */
    private static int duration(File file) {
        // The four bytes after the first box's size read "ftyp" in an MP4. The length is then
        // duration * 1000 / timescale; for example, 270000 units at a timescale of 90000 give 3000
        // ms. Any other file goes to Java Sound, where 88200 frames at 44100 frames per second
        // give 2000 ms. Any failure, such as a file shorter than 8 bytes, gives 0.
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[8];
            in.readFully(head);
            if (new String(head, 4, 4, "ISO-8859-1").equals("ftyp")) {
                try (IsoFile mp4 = new IsoFile(file.getPath())) {
                    MovieHeaderBox header = mp4.getMovieBox().getMovieHeaderBox();
                    return (int) (header.getDuration() * 1000 / header.getTimescale());
                }
            }
            try (AudioInputStream sound = AudioSystem.getAudioInputStream(file)) {
                return (int) (sound.getFrameLength() * 1000 / sound.getFormat().getFrameRate());
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * A VideoView prepares its file: its length is the one the media framework knows, and once it is ready the
     * view tells its OnPreparedListener, with the media player of that file
     */
    private void prepareVideos() {
        // Scans only the top activity's views. Only VideoViews whose path pick registered are
        // considered, and their duration is set again on each round.
        Activity activity = top();
        for (View view : activity == null ? new ArrayList<View>() : views(activity.getWindow().getDecorView())) {
            ShadowVideoView video = view instanceof VideoView ? Shadows.shadowOf((VideoView) view) : null;
            if (video != null && mDurations.containsKey(video.getVideoPath())) {
                video.setDuration(mDurations.get(video.getVideoPath()));
                // The listener is told only once it is set, and only once per view, because
                // Set.add is false the second time. A listener attached later is still told on a
                // later step.
                if (video.getOnPreparedListener() != null && mPreparedVideos.add((VideoView) view)) {
                    MediaPlayer player = new MediaPlayer();
                    try {
                        // prepare finds the media info that pick registered for this path, so the
                        // player reports the same length.
                        player.setDataSource(video.getVideoPath());
                        player.prepare();
                    } catch (java.io.IOException e) {
                        throw new IllegalStateException(e);
                    }
                    video.getOnPreparedListener().onPrepared(player);
                }
            }
        }
    }

    // ----- activities

    /**
     * Resources made with the public Resources constructor (the app's TranslatedStringsResources) load drawable
     * classes with the system class loader; on a device that holds the framework, under Robolectric it does not,
     * so the host hands them the class loader of the app.
     */
    private static class ActivityLifecycleCallbacksAdapter implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
            Resources resources = activity.getResources();
            // Only subclasses of Resources are touched, by reflection on the private mClassLoader
            // field. onActivityPreCreated runs before onCreate, so the fix is in place before
            // anything is inflated.
            if (resources.getClass() != Resources.class) {
                ReflectionHelpers.setField(Resources.class, resources, "mClassLoader", activity.getClassLoader());
            }
        }

        /**
         * The remaining callbacks are required by the interface and do nothing here.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    private void open(Class<? extends Activity> cls, Intent intent, Activity requester, int requestCode) {
        Activity current = top();
        if (current != null) {
            // The current top is paused and stopped before the new one starts, as on a device.
            mStack.get(mStack.size() - 1).controller.pause().stop();
        }
        // The intents the previous screen handed to other apps no longer belong to the screen the
        // user sees.
        mOutside.clear();
        Screen screen = new Screen();
        screen.requester = requester;
        screen.requestCode = requestCode;
        mStack.add(screen);
        screen.controller = Robolectric.buildActivity(cls, intent);
        // setup runs the new activity through create, start and resume and makes it visible; the
        // screen is already on the stack at this point.
        screen.controller.setup();
    }

    @SuppressWarnings("unchecked")
    private boolean followActivities() {
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        // Drains every intent the top activity started, including plain startActivity calls, whose
        // request code is -1. The loop stops if the stack empties.
        while (top() != null && (started = Shadows.shadowOf(top()).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            if (intent.getComponent() == null) {
                // an outside app: a browser, a chooser, the market; the permission dialog is answered below
                if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    // Implicit intents are only recorded for screen; permission requests are left
                    // to answerPermissions.
                    mOutside.add(intent);
                }
                continue;
            }
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                // Only a start for a result (code >= 0) records the current top as the requester
                // that gets the result back.
                Activity requester = started.requestCode >= 0 ? top() : null;
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    // Finishes every screen and pops them all, so the new activity is alone on the
                    // stack. No screen below is restarted, since each one is finishing.
                    for (Screen screen : new ArrayList<>(mStack)) {
                        screen.controller.get().finish();
                    }
                    popFinished();
                }
                open(cls, intent, requester, started.requestCode);
                changed = true;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // Also pops the activities that called finish() themselves.
        changed |= popFinished();
        return changed;
    }

    private boolean popFinished() {
        boolean changed = false;
        // Walks from the top down and removes every finishing screen. For example, with [A, B, C]
        // where B and C finish, C goes first. B is not restarted because it is finishing, and then
        // B goes as the new top, so only A is restarted.
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Screen screen = mStack.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasTop = i == mStack.size() - 1;
            mStack.remove(i);
            // Only a removed top screen is paused and stopped first; a screen below is already
            // stopped.
            if (wasTop) {
                screen.controller.pause().stop();
                mOutside.clear();
            }
            screen.controller.destroy();
            changed = true;
            Activity below = top();
            if (wasTop && below != null && !below.isFinishing()) {
                ActivityController<? extends Activity> belowController = mStack.get(mStack.size() - 1).controller;
                belowController.restart();
                // The result is given between restart and resume, as Android does. For example, if
                // B was started by A with code 7 and finishes with RESULT_OK, A gets
                // onActivityResult(7, RESULT_OK, data) and is then resumed.
                if (screen.requester == below) {
                    ShadowActivity shadow = Shadows.shadowOf(activity);
                    Shadows.shadowOf(below).callOnActivityResult(screen.requestCode, shadow.getResultCode(), shadow.getResultIntent());
                }
                belowController.resume();
            }
        }
        return changed;
    }

    // ----- the browser behind WebViews

    private boolean browse() {
        // Serves only the WebViews of the top activity.
        Activity activity = top();
        if (activity == null) {
            return false;
        }
        boolean changed = false;
        for (View view : views(activity.getWindow().getDecorView())) {
            if (!(view instanceof WebView)) {
                continue;
            }
            WebView webView = (WebView) view;
            ShadowWebView shadow = Shadows.shadowOf(webView);
            String url = shadow.getLastLoadedUrl();
            // A WebView that loads the same URL as last time is not fetched again.
            if (url != null && !url.equals(mLoadedUrls.get(webView))) {
                mLoadedUrls.put(webView, url);
                load(webView, url, null);
                changed = true;
            }
            ValueCallback<String> callback = shadow.getLastEvaluatedJavascriptCallback();
            if (callback != null && callback != mAnsweredScripts.get(webView)) {
                mAnsweredScripts.put(webView, callback);
                String page = mPages.get(webView);
                // Every script call is answered with the stored page as a JSON string, whatever
                // the script is. For example, a page of Hi "you" gives "Hi \"you\"", and no page
                // yet gives "".
                callback.onReceiveValue(JSONObject.quote(page == null ? "" : page));
                changed = true;
            }
        }
        return changed;
    }

    private void load(final WebView webView, final String url, String credentials) {
        // An asset is read from the top activity's AssetManager by the path after the prefix; a
        // failed read gives an empty page.
        if (url.startsWith("file:///android_asset/")) {
            mPages.put(webView, read(url.substring("file:///android_asset/".length())));
            pageFinished(webView, url);
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("User-Agent", webView.getSettings().getUserAgentString());
            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null) {
                connection.setRequestProperty("Cookie", cookies);
            }
            if (credentials != null) {
                connection.setRequestProperty("Authorization", "Basic "
                        + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
            }
            int status = connection.getResponseCode();
            // Set-Cookie headers are stored before the status is handled, so a 401 response also
            // sets its cookies.
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    for (String setCookie : header.getValue()) {
                        CookieManager.getInstance().setCookie(url, setCookie);
                    }
                }
            }
            if (status == 401) {
                // Takes the realm from the challenge; for example, Basic realm="Staff" gives
                // Staff. A missing header becomes "null", which the pattern leaves as "null".
                String realm = String.valueOf(connection.getHeaderField("WWW-Authenticate")).replaceAll(".*realm=\"?([^\"]*)\"?.*", "$1");
                webView.getWebViewClient().onReceivedHttpAuthRequest(webView, new HttpAuthHandler() {
                    @Override
                    public void proceed(String username, String password) {
                        // proceed loads the same URL again at once, with the credentials as
                        // "user:password" in Basic auth. cancel keeps the page as it was, with no
                        // onPageFinished call.
                        load(webView, url, username + ":" + password);
                    }

                    @Override
                    public void cancel() {
                    }
                }, new URL(url).getHost(), realm);
                return;
            }
            // Error statuses other than 401 still show their error body and still get
            // onPageFinished; a missing error stream gives an empty page.
            InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = body == null ? "" : new String(readAll(body), "UTF-8");
            String type = String.valueOf(connection.getContentType());
            // For HTML, only the inner part of the body is kept. (?is) ignores case and lets the
            // dot cross lines, so <html><body class=x><h1>A</h1></body></html> gives <h1>A</h1>.
            // Other types, including a missing one ("null"), are wrapped in a pre element.
            mPages.put(webView, type.startsWith("text/html") ? text.replaceAll("(?is).*<body[^>]*>(.*)</body>.*", "$1")
                    : "<pre style=\"word-wrap: break-word; white-space: pre-wrap;\">" + text + "</pre>");
            pageFinished(webView, url);
        } catch (Exception e) {
            // A failed fetch stores the error text as the page, and onPageFinished is not called
            // for it.
            mPages.put(webView, "Web page not available: " + e);
        }
    }

    private static void pageFinished(WebView webView, String url) {
        // A WebView with no client is only given its page.
        if (webView.getWebViewClient() != null) {
            webView.getWebViewClient().onPageFinished(webView, url);
        }
    }

    private String read(String asset) {
        try {
            return new String(readAll(top().getAssets().open(asset)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reads 8 KB at a time until the end of the stream, and closes the stream itself.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    // ----- what the user sees and does

    public List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        // The shadow lists every dialog ever shown, so only those still showing are kept, in the
        // order they were shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /** The views the user sees: those of the last dialog shown, or else those of the top activity */
    public List<View> visibleViews() {
        List<Dialog> dialogs = dialogs();
        // Only the newest showing dialog's views count; the activity beneath is out of reach of
        // find and tap. isShown also requires every ancestor to be visible.
        View root = dialogs.isEmpty() ? top().getWindow().getDecorView() : dialogs.get(dialogs.size() - 1).getWindow().getDecorView();
        List<View> visible = new ArrayList<>();
        for (View view : views(root)) {
            if (view.isShown()) {
                visible.add(view);
            }
        }
        return visible;
    }

    public String screen() {
        if (top() == null) {
            return "no activity: the app has closed\n";
        }
        StringBuilder out = new StringBuilder("activity: " + top().getClass().getName() + "\n");
        if (!dialogs().isEmpty()) {
            out.append("dialog:\n");
        }
        for (View view : visibleViews()) {
            String id = idName(view);
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
            // A view is listed only if it has an id name or non-empty text. For example, a line
            // reads   title  TextView  "Hello", with "-" in place of a missing id name.
            if (id == null && (text == null || text.length() == 0)) {
                continue;
            }
            out.append("  ").append(id == null ? "-" : id).append("  ").append(view.getClass().getSimpleName());
            if (text != null && text.length() > 0) {
                out.append("  \"").append(text).append('"');
            }
            if (view instanceof WebView) {
                String url = mLoadedUrls.get(view);
                out.append("  page").append(url == null ? "" : " " + url).append(": ").append(pageText((WebView) view));
            }
            out.append('\n');
        }
        for (Notification notification : notifications()) {
            out.append("notification: ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" - ")
                    .append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        for (Intent intent : mOutside) {
            out.append("to another app: ").append(describe(intent)).append('\n');
        }
        ShadowDownloadManager downloads = Shadows.shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
        // Every download request ever made is listed, looked up by ids from 0 up to the request
        // count.
        for (long id = 0; id < downloads.getRequestCount(); id++) {
            ShadowDownloadManager.ShadowRequest request = Shadows.shadowOf(downloads.getRequest(id));
            out.append("download: ").append(request.getTitle()).append(" - ").append(request.getUri()).append('\n');
        }
        return out.toString();
    }

    /** An intent for another app: its action and data, title, subject and text, a chooser's choices and target */
    private static String describe(Intent intent) {
        // The action may be printed as "null".
        StringBuilder out = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            out.append(' ').append(intent.getData());
        }
        for (String extra : new String[] {Intent.EXTRA_TITLE, Intent.EXTRA_SUBJECT, Intent.EXTRA_TEXT}) {
            CharSequence value = intent.getCharSequenceExtra(extra);
            if (value != null) {
                // The extra's key is shortened to its last segment in lower case, so
                // Intent.EXTRA_TEXT prints as text. Line breaks and the spaces around them become
                // " / ", so "Hi\n  there" reads Hi / there.
                out.append(", ").append(extra.substring(extra.lastIndexOf('.') + 1).toLowerCase()).append(" \"")
                        .append(value.toString().replaceAll("\\s*\n\\s*", " / ")).append('"');
            }
        }
        Parcelable[] choices = intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        for (Parcelable choice : choices == null ? new Parcelable[0] : choices) {
            // A chooser's initial intents print their label when they are LabeledIntents, and are
            // described in full otherwise. The target intent is described the same way after ",
            // for: ".
            out.append(", choice \"").append(choice instanceof LabeledIntent ? ((LabeledIntent) choice).getNonLocalizedLabel()
                    : describe((Intent) choice)).append('"');
        }
        Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (target != null) {
            out.append(", for: ").append(describe(target));
        }
        return out.toString();
    }

    private String pageText(WebView webView) {
        String page = mPages.get(webView);
        // Falls back to the data given to loadDataWithBaseURL when browse has served nothing.
        if (page == null && Shadows.shadowOf(webView).getLastLoadDataWithBaseURL() != null) {
            page = Shadows.shadowOf(webView).getLastLoadDataWithBaseURL().data;
        }
        // Tags become spaces and runs of whitespace shrink to one space, so <p>Hi</p><p>there</p>
        // gives Hi there.
        return page == null ? "" : page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }

    /** Finds a visible view by its id name or its text; "name#2" is the second such view */
    public View find(String name) {
        // The whole name is tried first, so a view whose id or text is literally "OK#2" wins over
        // the index reading.
        List<View> found = matches(name);
        int hash = name.lastIndexOf('#');
        // The index is read only after a '#' that is not the first character and is followed by
        // digits. It counts from 1, so "OK#2" is the second view with that name. "OK#0", or an
        // index past the number of matches, gives null.
        if (found.isEmpty() && hash > 0 && name.substring(hash + 1).matches("[0-9]+")) {
            int nth = Integer.parseInt(name.substring(hash + 1));
            found = matches(name.substring(0, hash));
            return nth >= 1 && nth <= found.size() ? found.get(nth - 1) : null;
        }
        return found.isEmpty() ? null : found.get(0);
    }

    /** The visible views with that id name, or else those with that text */
    private List<View> matches(String name) {
        // Id names compare exactly and text ignores case. A view that matches by id is not also
        // checked by text, and once any view matches by id, the text matches are dropped. Both
        // lists keep the depth-first order.
        List<View> byId = new ArrayList<>();
        List<View> byText = new ArrayList<>();
        for (View view : visibleViews()) {
            if (name.equals(idName(view))) {
                byId.add(view);
            } else if (view instanceof TextView && name.equalsIgnoreCase(((TextView) view).getText().toString())) {
                byText.add(view);
            }
        }
        return byId.isEmpty() ? byText : byId;
    }

    /** Scrolls a list or scroll view to its end, as a swipe would */
    public boolean scroll(String name) {
        View view = find(name);
        if (view == null) {
            return false;
        }
        // A view that can move right scrolls horizontally; any other view scrolls down, by 100000
        // pixels in one call.
        if (view.canScrollHorizontally(1)) {
            view.scrollBy(100000, 0);
        } else {
            view.scrollBy(0, 100000);
        }
        step();
        return true;
    }

    /** Pulls a SwipeRefreshLayout down: it tells its listener to refresh */
    public boolean pull(String name) {
        View view = find(name);
        if (!(view instanceof SwipeRefreshLayout)) {
            return false;
        }
        // The listener is read by reflection from the private field. Refreshing is set before the
        // listener runs, so the app sees the spinner on, as it would after a real pull.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(view, "mListener");
        ((SwipeRefreshLayout) view).setRefreshing(true);
        listener.onRefresh();
        step();
        return true;
    }

    public boolean tap(String name) {
        View view = find(name);
        if (view == null) {
            return false;
        }
        // A list item is clicked through its AdapterView, with its position and item id, so the
        // list's OnItemClickListener is the one that runs.
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            // the menu's own button takes a tap on a FloatingActionMenu
            if (view instanceof FloatingActionMenu) {
                view = ReflectionHelpers.getField(view, "mMenuButton");
            }
            // a finger's tap lands on the nearest clickable view around what it touches
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            // a disabled view takes no tap
            if (view.isEnabled()) {
                view.performClick();
            }
        }
        // Returns true whenever a view was found, even when a disabled view took no click.
        step();
        return true;
    }

    public boolean type(String name, String text) {
        View view = find(name);
        if (!(view instanceof EditText)) {
            return false;
        }
        ((EditText) view).setText(text);
        step();
        return true;
    }

    /** A finger's drag on a view from its middle by (dx, dy) pixels */
    public void drag(View view, float dx, float dy) {
        drag(view, dx, dy, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A finger's drag on a view from (x, y), in pixels from its top left, by (dx, dy) pixels */
    public void drag(View view, float dx, float dy, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // the finger lands on the view, or on the nearest view around it that takes the touch
        while (!view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
                && view.getParent() instanceof View) {
            x += view.getLeft();
            y += view.getTop();
            view = (View) view.getParent();
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        step();
    }

    /** A finger's drag on the named view by (dx, dy) pixels, from (x, y) when they are given, else from its middle */
    public boolean drag(String name, float dx, float dy, float... xy) {
        View view = find(name);
        if (view == null) {
            return false;
        }
        // The start point is used only when exactly two values are given; any other count starts
        // from the middle.
        if (xy.length == 2) {
            drag(view, dx, dy, xy[0], xy[1]);
        } else {
            drag(view, dx, dy);
        }
        return true;
    }

    /** Presses the keyboard's search key in a text field */
    public boolean pressSearchKey(String name) {
        View view = find(name);
        if (!(view instanceof EditText)) {
            return false;
        }
        ((EditText) view).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        step();
        return true;
    }

    /** Turns the device: the top activity takes the new orientation itself, or is made again from its saved state */
    public void rotate() {
        Configuration turned = new Configuration(top().getResources().getConfiguration());
        // Landscape turns to portrait, and any other orientation, including an undefined one,
        // turns to landscape.
        turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        mStack.get(mStack.size() - 1).controller.configurationChange(turned);
        step();
    }

    public void back() {
        List<Dialog> dialogs = dialogs();
        // The newest showing dialog takes the back press first. If the activity finishes,
        // popFinished in the following step removes it and restarts the one below.
        if (!dialogs.isEmpty()) {
            dialogs.get(dialogs.size() - 1).onBackPressed();
        } else {
            top().onBackPressed();
        }
        step();
    }

    private static String idName(View view) {
        // The top byte of a resource id is its package, so ids below 0x01000000, like NO_ID, have
        // no entry name. Ids missing from the resources also give null.
        if (view.getId() == View.NO_ID || view.getId() < 0x01000000) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** The view and all its descendants, in the order they are laid out on the screen (depth first) */
    private static List<View> views(View root) {
        // Parents come before their children, and children come in index order.
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int j = 0; j < group.getChildCount(); j++) {
                all.addAll(views(group.getChildAt(j)));
            }
        }
        return all;
    }

    private static void sleep(long ms) {
        try {
            // An interrupt only ends this sleep early; the loops that call it go on.
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
