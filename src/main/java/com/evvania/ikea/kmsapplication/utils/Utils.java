/*
 * Static helpers used across the app: formatting of times, counts and dates; the playlist and
 * share flows; Base64 object serialization to cache files and shared preferences; alert dialogs;
 * downloads; keyboard and view tweaks; and turning text into links. ObjectToString and
 * StringToObject carry objects through strings, and they back both the per-user subscription map
 * in the app's private preferences file and the serialized entry handed to DownloadEntryService.
 * After a login, playPlaylist and the share flow both call clearCachedDataAndFetch and
 * setLastUserId, so the caches are rebuilt when the saved user changes. The createDialog overloads
 * and showOnWifiOnlyAlert attach to the application's current activity, not the activity passed
 * in. The class itself holds only constants; all other state lives in preferences, files or
 * singletons.
 */
package com.evvania.ikea.kmsapplication.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.util.Range;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kaltura.client.types.OptionalAnswer;
import com.kaltura.client.types.QuestionCuePoint;
import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.KMSActivity;
import com.evvania.ikea.kmsapplication.activities.SettingsActivity;
import com.evvania.ikea.kmsapplication.data.DownloadListHolder;
import com.evvania.ikea.kmsapplication.data.UploadMediaData;
import com.evvania.ikea.kmsapplication.services.ChannelsDataFetcher;
import com.evvania.ikea.kmsapplication.services.DownloadEntryService;
import com.evvania.ikea.kmsapplication.services.GalleriesDataFetcher;
import com.evvania.ikea.kmsapplication.services.MyHistoryDataFetcher;
import com.evvania.ikea.kmsapplication.services.MyMediaDataFetcher;
import com.evvania.ikea.kmsapplication.services.PublishDataFetcher;
import com.evvania.ikea.kmsapplication.services.RootGalleriesDataFetcher;
import com.evvania.ikea.kmsapplication.services.SubscriptionsIntentService;
import com.evvania.ikea.kmssdk.Controllers.KMSPlaylistsController;
import com.evvania.ikea.kmssdk.Controllers.KMSUserAccessController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSChannel;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.KMSPlaylist;
import com.evvania.ikea.kmssdk.Models.KMSQuizData;
import com.evvania.ikea.kmssdk.Models.KMSUserAccess;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Class that Holds static general functions.
 */
public class Utils {

    /**
     * Pattern strings returned by getDatePattern and used by getFormattedData: the American one
     * puts the month first and the European one puts the day first.
     */
    public static final String DATE_FORMAT_AMERICAN = "MM/dd/yyyy";
    public static final String DATE_FORMAT_EUROPEAN = "dd/MM/yyyy";
    /**
     * One hour in milliseconds, 3,600,000; formatTime adds an hours field only for durations above
     * this.
     */
    private static final int ONE_HOUR = 60 * 60 * 1000;
    private static final int ONE_MINUTE = 60 * 1000;

    /**
     * Splits a signed second count into hours, minutes and seconds using absolute values, so the
     * sign appears once as a leading minus. Hours are shown only when nonzero: 3725 gives
     * "01:02:05" and 125 gives "02:05". For -125, h = 0, m = 2 and s = 5, so the result is
     * "-02:05".
     */
    public static String secondsToFormattedTime(int seconds) {
        int h = Math.abs(seconds / 3600);
        int m = Math.abs((seconds % 3600) / 60);
        int s = Math.abs(seconds % 60);

        String timeFormHours = "%02d:%02d:%02d";
        String timeFormMinutes = "%02d:%02d";
        String milisFormMinutes = timeFormMinutes;

        // Java's / and % keep the sign of the dividend, so every part is negative for negative
        // input; Math.abs above strips that sign and this prefix restores a single minus for the
        // whole value.
        if (seconds < 0) {
            timeFormHours = "-" + timeFormHours;
            milisFormMinutes = "-" + milisFormMinutes;
        }

        return h > 0 ?
                String.format(timeFormHours, h, m, s) :
                String.format(milisFormMinutes, m, s);
    }

    /**
     * Narrows the value to int and reuses the int version, so any value within int range formats
     * exactly as it would there.
     */
    public static String secondsToFormattedTime(long seconds) {
        return secondsToFormattedTime((int) seconds);
    }

    /**
     * Loads a playlist, asking for up to 500 entries in one page, and hands its entries to the
     * application and activity for playback. An empty or failed result for an anonymous user
     * triggers a login, after which this whole method runs again with the same playlist id. An
     * empty result for a logged-in user shows a toast, and a failure for a logged-in user shows an
     * alert.
     */
    public static void playPlaylist(final KMSApplication application, final KMSActivity activity, final String playlistId) {
        KMSFilter filter = new KMSFilter();
        filter.setPageSize(500);

        KMS.getInstance(activity).getPlaylistsController().getPlaylist(playlistId, filter, new KMSPlaylistsController.OnGetPlaylistListener() {
            @Override
            public void onGetPlaylistCompleted(KMSPlaylist playlist) {

                // The cast requires the SDK to return an ArrayList; setPlaylistData below takes
                // this list directly.
                ArrayList<KMSEntry> objects = (ArrayList<KMSEntry>) playlist.getEntries().getObjects();
                Log.d("ChannelPlaylistListAda", "onGetPlaylistCompleted (): " + " " + playlist.getEntries().size());

                KMSUserAccess userAccess = KMS.getInstance(activity).getUserAccess();
                // An empty playlist for an anonymous user is treated as needing a login; only a
                // logged-in user is told the playlist has no media.
                if (objects.size() == 0 && !userAccess.isUserLoggedIn()) {
                    tryLogin();
                } else if (objects.size() == 0) {
                    Toast.makeText(activity, activity.getString(R.string.playlist_has_no_media), Toast.LENGTH_LONG).show();
                } else {
                    // Playback starts at index 0, using the playlist's id and name; the null and
                    // false arguments are passed as they stand.
                    application.setPlaylistData(objects, null, 0, playlist.getPlaylistId(), playlist.getName(), false);
                    activity.playPlaylist();
                }
            }

            @Override
            public void onGetPlaylistFailed() {
                // A failure follows the same rule as an empty result: anonymous users are asked to
                // log in, and logged-in users get the link-unavailable alert.
                if (!KMS.getInstance(activity).getUserAccess().isUserLoggedIn()) {
                    tryLogin();
                } else {
                    Utils.generateAlert(activity, R.string.link_is_unavailable);
                }
            }

            // Login helper shared by both callbacks. On success it updates state in a fixed order:
            // the update time, then a cache reset and refetch, then the new user access, then the
            // saved user id, and finally a retry of playPlaylist. Failure and cancel both show the
            // same alert and end the flow.
            private void tryLogin() {
                KMS.getInstance(activity).getUserAccessController().login(activity, new KMSUserAccessController.OnUserLoginListener() {
                    @Override
                    public void onUserLoginCompleted(KMSUserAccess userAccess) {
                        application.setLastUpdateTime(System.currentTimeMillis());
                        Utils.clearCachedDataAndFetch();
                        KMS.getInstance(activity).setUserAccess(userAccess);
                        Utils.setLastUserId(activity, userAccess);
                        // The retry is a fresh call, so it rereads the user access stored just
                        // above. As long as that access reports logged in, a playlist that is
                        // still empty takes the toast branch instead of another login.
                        Utils.playPlaylist(application, activity, playlistId);
                    }

                    @Override
                    public void onUserLoginFailed() {
                        Utils.generateAlert(activity, R.string.failed_login_try_again);
                    }

                    @Override
                    public void onUserLoginCanceled() {
                        Utils.generateAlert(activity, R.string.failed_login_try_again);
                    }
                });
            }
        });
    }

    /**
     * Shares a playlist link built from the instance URL followed by the relative url argument; a
     * null playlist does nothing.
     */
    public static void onShareClick(KMSActivity activity, KMSPlaylist playlist, String url) {
        String instanceUrl = ((KMSApplication) activity.getApplicationContext()).getInstanceUrl();

        if (playlist != null) {
            Utils.onShareClick(activity, playlist.getName(), playlist.getDescription(), instanceUrl + url, R.string.mail_subject_playlist_text);
        }
    }

    public static void onShareClick(final KMSActivity activity, final KMSChannel channel) {
        String instanceUrl = ((KMSApplication) activity.getApplicationContext()).getInstanceUrl();
        // Every "//" in the channel URL becomes "/-/" before the instance URL is added in front;
        // for example "a//b" becomes "a/-/b".
        String channelUrl = channel.getUrl().replace("//", "/-/");

        Utils.onShareClick(activity, channel.getName(), channel.getDescription(), instanceUrl + channelUrl, R.string.mail_subject_channel_text);

    }

    /**
     * Entries supply their own full share link, so no instance URL is added here.
     */
    public static void onShareClick(final KMSActivity activity, final KMSEntry entry) {
        Utils.onShareClick(activity, entry.getName(), entry.getDescription(), entry.getEntryShareLink(), R.string.mail_subject_text);
    }

    /**
     * Common share path. It stops early when there is no connection or no user access, and it
     * handles missing share rights with a login or an alert. Otherwise it reads the per-medium
     * counts in the share map. Email opens an email chooser, with a copy option added when
     * clipboard is also allowed. Clipboard alone opens a small copy dialog. If neither count is
     * positive, nothing happens.
     */
    private static void onShareClick(final KMSActivity activity,
                                     final String entryTitle,
                                     final String entryDescription,
                                     final String urlLink,
                                     final int emailSubjectResId) {

        if (!activity.hasConnection()) {
            activity.showNoConnectionSnackbar();
            return;
        }

        KMSUserAccess userAccess = KMS.getInstance(activity).getUserAccess();

        // A null user access ends the share silently, with no message.
        if (userAccess == null) {
            return;
        }

        // A null share map means no share rights are known. An anonymous user is sent to log in,
        // and a successful login only refreshes the caches and the stored user; the share itself
        // is not resumed, so it has to be started again. A logged-in user gets an
        // insufficient-privilege alert.
        if (userAccess.getShare() == null) {
            if (!userAccess.isUserLoggedIn()) {
                KMS.getInstance(activity).getUserAccessController().login(activity, new KMSUserAccessController.OnUserLoginListener() {
                    @Override
                    public void onUserLoginCompleted(KMSUserAccess userAccess) {
                        clearCachedDataAndFetch();
                        KMS.getInstance(activity).setUserAccess(userAccess);
                        setLastUserId(activity, userAccess);
                    }

                    @Override
                    public void onUserLoginFailed() {

                    }

                    @Override
                    public void onUserLoginCanceled() {

                    }
                });
            } else {
                Utils.generateAlert(activity, R.string.share_insufficient_privilage);
            }
            return;
        }

        Map<String, Integer> allowedMedia = userAccess.getShare();
        // A missing key counts as not allowed, and a present count must be above zero. For
        // example, {"email": 0, "clipboard": 1} skips email and goes to the clipboard dialog.
        boolean shareEmailAllowed = (allowedMedia.get("email") != null) ? allowedMedia.get("email") > 0 : false;
        boolean shareClipboardAllowed = (allowedMedia.get("clipboard") != null) ? allowedMedia.get("clipboard") > 0 : false;

        // If email is allowed we share to email, otherwise if clipboard allowed we show a dialog
        if (shareEmailAllowed) {
            // ACTION_SENDTO with a mailto URI limits the chooser to email apps, and the empty
            // address leaves the recipient blank.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "", null));

            // The subject resource is a format string that receives the user's display name.
            intent.putExtra(Intent.EXTRA_SUBJECT, String.format(activity.getString(emailSubjectResId), userAccess.getUserDisplayName()));

            // The body is laid out as: link, blank line, title, blank line, description.
            intent.putExtra(Intent.EXTRA_TEXT, urlLink + "\n\n" + entryTitle + "\n\n" + entryDescription);

            Intent sharingIntent = Intent.createChooser(intent, activity.getString(R.string.share_entry));

            // Adds a "copy to clipboard" option to the chooser
            if (shareClipboardAllowed) {
                // The inner intent carries only the link to ShareToClipboardActivity. It is
                // wrapped twice in LabeledIntent, and the outer wrapper supplies the localized
                // label and copy icon shown in the chooser.
                Intent chooserIntent = new Intent(activity, ShareToClipboardActivity.class);
                chooserIntent.putExtra(android.content.Intent.EXTRA_TEXT, urlLink);
                LabeledIntent li = new LabeledIntent(chooserIntent, activity.getPackageName(), "Copy!", 0);

                List<LabeledIntent> intentList = new ArrayList<>();
                LabeledIntent copyToClipboardExtra = new LabeledIntent(li, activity.getPackageName(), activity.getString(R.string.copy_to_clipboard), R.drawable.ic_content_copy_gray_24dp);
                intentList.add(copyToClipboardExtra);

                // EXTRA_INITIAL_INTENTS places the copy option in the chooser alongside the email
                // apps.
                sharingIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
            }
            FlurryAgent.logEvent("Share To Mail");
            activity.startActivity(sharingIntent);
        } else if (shareClipboardAllowed) {


            // Clipboard-only path: a dialog with no title whose single button copies the link and
            // then dismisses the dialog.
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.share_dialog);

            TextView titleTv = (TextView) dialog.findViewById(R.id.share_dialog_text);
            titleTv.setText(activity.getString(R.string.share_entry));

            TextView shareButton = (TextView) dialog.findViewById(R.id.share_button);
            shareButton.setText(dialog.getContext().getString(R.string.copy_to_clipboard));
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.copyToClipboard(activity.getString(R.string.share_entry), urlLink, activity);
                    dialog.dismiss();
                }
            });

            dialog.show();
            FlurryAgent.logEvent("Share To Clipboard");
        }
    }

    /**
     * Serializes obj into the app cache directory under filename, replacing any earlier file. Any
     * exception is swallowed, so the caller is not told when a write fails. The system may clear
     * the cache directory, so readers must cope with the file being gone.
     */
    public static void saveObjectToFile(String filename, Serializable obj, Context context) {
        try {
            FileOutputStream fos = null;
            String path = context.getCacheDir() + File.separator + filename;
            fos = new FileOutputStream(path);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
            oos.close();
        } catch (Exception e) {
            //error writing
        }
    }

    /**
     * Reads back an object written by saveObjectToFile. It returns null when the file does not
     * exist or when opening, reading or deserializing fails, so callers need a null check and a
     * cast to the expected type.
     */
    public static Serializable getObjectFromFile(String filename, Context context) {
        ObjectInputStream in = null;
        Serializable result = null;
        try {
            String path = context.getCacheDir() + File.separator + filename;
            File file = new File(path);
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(path);
                in = new ObjectInputStream(fis);
                result = (Serializable) in.readObject();
            }
        } catch (Exception e) {
            //error parsing
        } finally {
            // The finally block closes the stream on both the success and failure paths; a close
            // error is ignored because the result is already decided.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignore) {
            }
        }
        return result;
    }

    /**
     * Removes a cache file written by saveObjectToFile; a missing file or a failed delete is not
     * reported.
     */
    public static void deleteObjectFile(String filename, Context context) {
        try {
            String path = context.getCacheDir() + File.separator + filename;
            File file = new File(path);
            file.delete();
        } catch (Exception e) {
            //error deleting file
        }
    }

    /**
     * Reverses ObjectToString: it Base64-decodes the text and deserializes the bytes. Any failure
     * returns null instead of throwing. That includes text that is not valid Base64, bytes that
     * are not a serialized object, and a null argument, whose NullPointerException is caught too.
     */
    public static Object StringToObject(String string) {
        Object object = null;
        try {
            byte[] data = Base64.decode(string.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            ObjectInputStream ois = new ObjectInputStream(bais);
            object = ois.readObject();
        } catch (Exception e) {

        }
        return object;
    }

    /**
     * Serializes an object to bytes and encodes them as Base64 text, so the object can be stored
     * in preferences or passed as a string Intent extra. Base64.DEFAULT inserts line breaks, and
     * StringToObject's DEFAULT decoding accepts them. Returns an empty string when serialization
     * fails, for example when a field of the object is not serializable.
     */
    public static String ObjectToString(Serializable object) {
        String str = "";
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            oos.flush();
            str = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        } catch (Exception e) {
            Log.d("UTILS_DEBUG", "Exception - " + e.getLocalizedMessage());
        }
        return str;
    }

    /**
     * Hides the soft keyboard using the window token of whichever view currently has focus; with
     * no focused view there is no token, and the call is skipped.
     */
    public static void closeKeyboard(Activity context) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = context.getCurrentFocus();
        if (view == null)
            return;

        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard using the given view's window token instead of the focused view's; a null
     * view does nothing.
     */
    public static void closeKeyboardFrom(Context context, View view) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view == null)
            return;
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Linear search for the first key whose value equals value, in the map's own iteration order,
     * so with duplicate values the key returned depends on the map type. value must be non-null
     * because equals is called on it. Returns null when no entry matches.
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * True only when the Wi-Fi adapter is on and associated with a network; getNetworkId returns
     * -1 while the adapter is on but not connected.
     */
    public static boolean isWifiConnected(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            // Wi-Fi adapter is ON
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return wifiInfo != null && wifiInfo.getNetworkId() != -1;
        } else {
            // Wi-Fi adapter is OFF
            return false;
        }
    }

    /**
     * Uses the color from the loaded KMS config; before a config is available, it falls back to a
     * fixed color so the UI can still be tinted.
     */
    public static int getAppColor(Context context) {
        if (KMS.getInstance(context).getConfig() != null) {
            return ((KMS.getInstance(context)).getConfig()).getAppColor();
        } else {
            return Color.parseColor("#01c2ff");
        }
    }

    public static void setStatusBarColor(Activity context) {
        setStatusBarColor(getAppColor(context), context);
    }

    /**
     * Darkens the color by scaling its HSV value to 80 percent, leaving hue and saturation
     * unchanged; for example, a value of 1.0 becomes 0.8. The result is then applied to the status
     * bar. Below Lollipop, Window has no status bar color setter, so the call does nothing.
     */
    public static void setStatusBarColor(int color, Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = context.getWindow();
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            hsv[2] *= 0.8f; // value component
            color = Color.HSVToColor(hsv);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Opens the keyboard only if the view actually took focus, since the input method shows for
     * the focused view; SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
     */
    public static void openKeyboard(final View view, Context context) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Opens a connection only to read the reported content length, and returns it. Returns -1 when
     * the server sends no length or the connection fails. The call blocks on the network.
     */
    private static int getDownloadFileSize(String url) {
        // Replacing the thread policy with permitAll lets this network access run on the calling
        // thread, including the main thread, without StrictMode's network-on-main-thread
        // exception. The relaxed policy remains on that thread after the method returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        int fileLength = -1;
        URL u;
        try {
            u = new URL(url);
            URLConnection urlConnection;
            urlConnection = u.openConnection();
            urlConnection.connect();
            fileLength = urlConnection.getContentLength();
        } catch (IOException e) {
            // size stays unknown (-1)
        }
        return fileLength;
    }

    /**
     * Starts a download of a file from a given url with a selected name
     *
     * @param activity Activity that calls the Download service
     * @param url      URL that indicates where to download the file from
     * @param entry    entry to download
     */
    public static void startDownloadFile(final Activity activity, String url, KMSEntry entry) {

        // Only non-image entries go through the storage check and the download service; images are
        // saved from their thumbnail in the else branch.
        if (entry.getMediaType() != KMSEntry.MEDIA_TYPE_IMAGE) {
            ////////// Check if there is enough space on the phone //////////

            File internal = new File(activity.getFilesDir().getAbsoluteFile().toString());
            // getFreeSpace counts all free bytes on the internal storage partition, which the next
            // check compares with the remote size. An unknown size is -1, which is never greater
            // than the free space, so such downloads always start. With 500 MB required and 200 MB
            // free, the insufficient-storage dialog is shown instead.
            long unallocatedSpaceInternal = internal.getFreeSpace();

            ////////// If not then show alert dialog //////////
            if (getDownloadFileSize(url) > unallocatedSpaceInternal) {

                // The cancel broadcast carries the entry id and downloadCanceled set to true, so
                // listeners for this action learn that the entry will not download, before the
                // dialog appears.
                Intent downloadIntent = new Intent();
                downloadIntent.setAction("com.kaltura.DownloadEntryFinishedBroadcast");
                downloadIntent.putExtra("EntryId", entry.getId());
                downloadIntent.putExtra("downloadCanceled", true);
                activity.sendBroadcast(downloadIntent);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle(activity.getString(R.string.download_entry));
                alertDialogBuilder
                        .setMessage(activity.getString(R.string.insufficient_storage))
                        .setCancelable(false)
                        .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .setNegativeButton(activity.getString(R.string.settings), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The Settings button opens the system internal-storage screen,
                                // and OK just closes the dialog; setCancelable(false) stops the
                                // back key from dismissing it.
                                activity.startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert);


                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
            ////////// Else start download service. //////////
            else {
                // Passes the entry to DownloadEntryService by id and name, and also as a Base64
                // serialized object from ObjectToString, which StringToObject can decode.
                Intent intent = new Intent(activity, DownloadEntryService.class);
                intent.putExtra("filePath", url);
                intent.putExtra("EntryId", entry.getId());
                intent.putExtra("entryName", entry.getName());
                intent.putExtra("entry", ObjectToString(entry));
                activity.startService(intent);
            }
        } else {
            // Image entries are stored as their 400x224 thumbnail in app-private files named with
            // the entry id plus ".jpeg". The bytes written are PNG, because picassoImageTarget
            // compresses with PNG.
            String thumbUrlName = entry.getId() + ".jpeg";
            String thumbnailUrl = KMS.thumbnailUrl(entry.getThumbnailUrl(), 400, 224);
            Picasso.with(activity).load(thumbnailUrl).into(picassoImageTarget(activity, thumbUrlName));
            // The entry is added to the downloaded list right after the load is requested, before
            // the asynchronous bitmap write has finished.
            DownloadListHolder.getInstance().addToDownloadedList(activity, entry);
        }
    }

    /**
     * Returns the first entry with the given id, or null. Null elements in the list are skipped,
     * and ids are compared with equals on each entry's id.
     */
    public static KMSEntry getEntryById(ArrayList<KMSEntry> entriesList, String id) {
        for (KMSEntry entry : entriesList) {
            if (entry != null && entry.getId().equals(id)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Reads the id stored by setLastUserId from the default shared preferences; returns "Guest"
     * when none has been stored.
     */
    public static String getLastUserId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("LastUserId", "Guest");
    }

    /**
     * Saves the user id asynchronously with apply. For logged-in users only, it also queues
     * SubscriptionsIntentService work with an empty Intent.
     */
    public static void setLastUserId(Context context, KMSUserAccess userAccess) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LastUserId", userAccess.getUserId());
        editor.apply();
        if(userAccess.isUserLoggedIn()){
            SubscriptionsIntentService.enqueueWork(context,new Intent());
        }
    }

    /**
     * Returns the app's versionName from the package manager, or an empty string if this package
     * cannot be looked up.
     */
    public static String getVersion(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Builds a string from the manufacturer, model and release. It then appends the name of the
     * Build.VERSION_CODES public field found at index SDK_INT in the reflected field array.
     */
    public static String getDeviceName() {
        Field[] fields = Build.VERSION_CODES.class.getFields();
        return Build.MANUFACTURER
                + " " + Build.MODEL + " " + Build.VERSION.RELEASE
                + ", " + "Android version = "
                + fields[Build.VERSION.SDK_INT].getName();
    }

    public static String getLastKmsOriginalUrl(Context context) {
        KMSApplication application = (KMSApplication) context.getApplicationContext();
        return application.getOriginalUrl();
    }

    /**
     * Shows the generic something-went-wrong message.
     */
    public static void generateAlert(Activity activity) {
        Utils.createDialog(activity, R.string.something_went_wrong);
    }

    public static void generateAlert(Activity activity, int msgId) {
        Utils.createDialog(activity, msgId);
    }

    public static void generateAlert(Activity activity, int msgId, DialogInterface.OnClickListener onClickListener) {
        Utils.createDialog(activity, msgId, onClickListener);
    }

    /**
     * A message-only dialog with a plain OK button that just closes it.
     */
    public static void createDialog(Activity currentActivity, int messageId) {
        Utils.createDialog(currentActivity, messageId, null);
    }

    /**
     * Like the other createDialog overloads, this ignores currentActivity and attaches the dialog
     * to the application's current activity. It shows nothing when that activity is null or
     * finishing, since a dialog cannot attach to a window that is going away. Here the message is
     * raw text shown with an icon.
     */
    public static void createDialog(Activity currentActivity, String messageTxt, int iconResourceId) {
        KMSApplication application = KMSApplication.get();
        Activity activity = application.getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setMessage(messageTxt).setPositiveButton(activity.getString(R.string.ok), null).setIcon(iconResourceId);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Shows a title and a message, with an OK button wired to onClickListener. presentCancelButton
     * only sets whether the back key or an outside touch may dismiss the dialog; no cancel button
     * is added.
     */
    public static void createDialog(Activity currentActivity, int titleId, int messageId, boolean presentCancelButton, DialogInterface.OnClickListener onClickListener) {
        KMSApplication application = KMSApplication.get();
        Activity activity = application.getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setCancelable(presentCancelButton);
            alertDialogBuilder.setTitle(activity.getString(titleId));
            alertDialogBuilder.setMessage(activity.getString(messageId)).setPositiveButton(activity.getString(R.string.ok), onClickListener);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }


    /**
     * Shows a message with an OK button that runs onClickListener; a null listener just closes the
     * dialog. The overloads above that take no listener end up here.
     */
    public static void createDialog(Activity currentActivity, int messageId, DialogInterface.OnClickListener onClickListener) {
        KMSApplication application = KMSApplication.get();
        Activity activity = application.getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setMessage(activity.getString(messageId)).setPositiveButton(activity.getString(R.string.ok), onClickListener);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Puts the text on the system clipboard as plain text, with title as the clip's label.
     */
    public static void copyToClipboard(String title, String textToCopy, Activity currentActivity) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(title, textToCopy);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Returns true unless the wifi-only download setting is on and Wi-Fi is not connected.
     */
    public static boolean isDownloadWifiAllowed(Context context) {
        KMSApplication application = (KMSApplication) context.getApplicationContext();
        if (application.isDownloadOnWifiOnly()) {
            return isWifiConnected(context);
        }
        return true;
    }

    /**
     * Same rule as isDownloadWifiAllowed, but for uploads, using the wifi-only upload setting.
     */
    public static boolean isUploadWifiAllowed(Context context) {
        KMSApplication application = (KMSApplication) context.getApplicationContext();
        if (application.isUploadOnWifiOnly()) {
            return isWifiConnected(context);
        }
        return true;
    }

    /**
     * Tells the user Wi-Fi is needed, using the message stringId. It attaches to the application's
     * current activity rather than the argument, and shows nothing if there is none. The dialog
     * cannot be dismissed with the back key and offers OK or a jump to SettingsActivity.
     */
    public static void showOnWifiOnlyAlert(Activity currentActivity, int stringId) {
        final KMSApplication application = KMSApplication.get();
        final KMSActivity activity = application.getCurrentActivity();
        if (activity != null) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setTitle(activity.getString(R.string.wifi_required));
            alertDialogBuilder.setMessage(activity.getString(stringId))
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    })
                    .setNegativeButton(activity.getString(R.string.settings), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            activity.startActivity(new Intent(activity, SettingsActivity.class));
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Returns the upload media directory inside app-private files, with a trailing slash so
     * callers can append a file name directly. mkdir creates a single level, which is enough
     * because the files directory itself already exists.
     */
    public static String getUploadMediaPath(Context context) {
        String uploadMediaPath = context.getFilesDir().toString() + "/kms_upload/";
        File dir = new File(uploadMediaPath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return uploadMediaPath;
    }

    /**
     * Returns the first upload with a matching id, or null; ids are compared with equals on each
     * upload's id.
     */
    public static UploadMediaData getUploadMediaDataFromId(List<UploadMediaData> uploads, String uploadId) {
        for (UploadMediaData upload : uploads) {
            if (upload.getId().equals(uploadId)) {
                return upload;
            }
        }
        return null;
    }

    /**
     * Builds a new SimpleDateFormat on each call, so no formatter instance is shared between calls
     * or threads; the pattern comes from getDatePattern.
     */
    public static String getFormattedData(Date date, String dateFormat) {
        return new SimpleDateFormat(getDatePattern(dateFormat)).format(date);
    }

    /** The date pattern of the portal's dateFormat: "american" (or none) month first, else day first */
    public static String getDatePattern(String dateFormat) {
        // For example, "European" or any other text gives dd/MM/yyyy, while null, "american" or
        // "AMERICAN" give MM/dd/yyyy.
        return dateFormat == null || dateFormat.equalsIgnoreCase("american") ? DATE_FORMAT_AMERICAN : DATE_FORMAT_EUROPEAN;
    }

    /**
     * Formats duration into string from milliseconds
     *
     * @param milliseconds duration in milliseconds
     * @return String of duration
     */
    public static String formatTime(int milliseconds) {

        // Above one hour, the hours field is unpadded and minutes and seconds are the remainders.
        // For 3,725,000 ms that is 1 h, 62 - 60 = 2 min and 3725 - 3720 = 5 s, so "1:02:05".
        // Exactly 3,600,000 ms is not above the limit and formats as "60:00".
        if (milliseconds > ONE_HOUR) {
            return String.format("%d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(milliseconds),
                    TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit
                            .MILLISECONDS.toHours(milliseconds)),
                    TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds
                            (TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
        }

        // Under an hour, only the minutes and the remaining seconds are shown; for example, 90,000
        // ms gives "01:30". Leftover milliseconds are dropped by the TimeUnit conversions.
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds
                        (TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    /**
     * Converts density-independent pixels using the system display metrics, so no Context is
     * needed. The cast truncates: at density 1.5, 10 dp gives 15 px and 11 dp gives 16 (16.5
     * truncated).
     */
    public static int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Abbreviates a count to one decimal place with a suffix. Each threshold is exclusive, so 1000
     * stays "1000", 1500 gives "1.5K" and 2,500,000 gives "2.5M". The division is done in float,
     * and the decimal separator follows the default locale.
     */
    public static String intToShortString(long count) {
        String countToStr = String.valueOf(count);
        if (count > 1000000000000L) {
            countToStr = String.format("%.01fT", count / 1000000000000f);
        } else if (count > 1000000000) {
            countToStr = String.format("%.01fB", count / 1000000000f);
        } else if (count > 1000000) {
            countToStr = String.format("%.01fM", count / 1000000f);
        } else if (count > 1000) {
            countToStr = String.format("%.01fK", count / 1000f);
        }
        return countToStr;
    }

    /**
     * Tints the text cursor by reading private TextView fields through reflection: first the
     * cursor drawable resource, then the Editor object. The Editor's cursor drawable array is then
     * replaced with two references to the tinted drawable. If any field is missing or
     * inaccessible, the exception is caught and the cursor keeps its default look.
     */
    public static void setCursorColor(EditText et, @ColorInt int color) {
        try {
            // Get the cursor resource id
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            int drawableResId = field.getInt(et);
            // Get the editor
            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(et);
            // Get the drawable and set a color filter
            Drawable drawable = ContextCompat.getDrawable(et.getContext(), drawableResId);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            Drawable[] drawables = {drawable, drawable};
            // Set the drawables
            field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            field.set(editor, drawables);
        } catch (Exception ignored) {
        }
    }

    /**
     * Recursively sets the enabled state on the container, every nested ViewGroup and every leaf
     * view beneath it, so one call locks or unlocks a whole subtree.
     */
    public static void setEnable(ViewGroup container, boolean enabled) {
        container.setEnabled(enabled);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof ViewGroup) {
                setEnable((ViewGroup) child, enabled);
            } else {
                child.setEnabled(enabled);
            }
        }
    }

    /**
     * Clears all cached lists through clearCachedData, then starts fresh fetches for root
     * galleries, my media and channels only. The galleries, publish and history caches stay empty
     * until something else fetches them. Clearing first means the new fetches fill empty caches.
     */
    public static void clearCachedDataAndFetch() {
        clearCachedData();
        RootGalleriesDataFetcher.getInstance().fetchData(KMSApplication.get(), null);
        MyMediaDataFetcher.getInstance().fetchData(KMSApplication.get(), null);
        ChannelsDataFetcher.getInstance().fetchData(KMSApplication.get(), null);
    }

    /**
     * Resets the download list holder and six data fetcher caches, then sets the application's
     * last update time to now.
     */
    public static void clearCachedData() {
        DownloadListHolder.getInstance().reset();

        ChannelsDataFetcher.getInstance().clearCache();
        GalleriesDataFetcher.getInstance().clearCache();
        MyMediaDataFetcher.getInstance().clearCache();
        PublishDataFetcher.getInstance().clearCache();
        MyHistoryDataFetcher.getInstance().clearCache();
        RootGalleriesDataFetcher.getInstance().clearCache();

        KMSApplication.get().setLastUpdateTime(System.currentTimeMillis());
    }

    /**
     * Returns true only when all of these hold: a config is loaded, the media type is video, audio
     * or image, the entry type is not in the config's unsupported list, and the config permits
     * downloads. Without a config, nothing may be downloaded.
     */
    public static boolean downloadAllowed(Context context, KMSEntry entry) {
        boolean cast = (entry.getMediaType() == KMSEntry.MEDIA_TYPE_VIDEO
                || entry.getMediaType() == KMSEntry.MEDIA_TYPE_AUDIO
                || entry.getMediaType() == KMSEntry.MEDIA_TYPE_IMAGE);
        if (KMS.getInstance(context).getConfig() != null) {
            return cast &&
                    !KMS.getInstance(context).getConfig().getUnsupportedEntryTypes().contains(entry.getType()) &&
                    KMS.getInstance(context).getConfig().downloadAllowed();
        } else {
            return false;
        }
    }

    /**
     * Picasso target that saves a loaded bitmap into app-private storage under thumbUrlName. The
     * write runs on a new thread, so the file I/O stays off the thread that delivers the callback.
     * Failed loads and the prepare step do nothing.
     */
    public static Target picassoImageTarget(final Context context, final String thumbUrlName) {
        return new Target() {
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom arg1) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileOutputStream fileOutputStream = null;
                        try {
                            fileOutputStream = context.openFileOutput(thumbUrlName, Context.MODE_PRIVATE);
                            // PNG is lossless, so the quality value of 100 does not change the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (fileOutputStream != null) {
                                    fileOutputStream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        };
    }

    /**
     * Sorts the given list in place with KMSQuizData's comparator and returns the same list
     * object, not a copy.
     */
    public static List<QuestionCuePoint> sortQuestionList(List<QuestionCuePoint> questions) {
        Collections.sort(questions, new KMSQuizData.QuestionsComperator());
        return questions;

    }

    /**
     * Returns the optional answer whose key equals correctAnswer exactly, case included, or null
     * if none matches.
     */
    public static OptionalAnswer getCorrectAnswer(QuestionCuePoint currentQuestion, String correctAnswer) {
        for (OptionalAnswer optionalAnswer : currentQuestion.getOptionalAnswers()) {
            if (optionalAnswer.getKey().equals(correctAnswer)) {
                return optionalAnswer;
            }
        }

        return null;
    }

    /**
     * Returns the text of the first answer whose key matches correctAnswer ignoring case, or null.
     * correctAnswer must be non-null, since equalsIgnoreCase is called on it.
     */
    public static String getAnswerText(String correctAnswer, List<OptionalAnswer> optionalAnswers) {
        for (OptionalAnswer optionalAnswerId : optionalAnswers) {
            if (correctAnswer.equalsIgnoreCase(optionalAnswerId.getKey())) {
                return optionalAnswerId.getText();
            }
        }

        return null;
    }

    /**
     * Stores a subscription value under the key partnerId + "_" + userId; for example, partner
     * "10" and user "u1" give "10_u1". All values live in one map, serialized with ObjectToString
     * and saved under a single preferences key. Each call reads, changes and rewrites the whole
     * map.
     */
    public static void setUserSubscriptions(Context context, String userId, String partnerId, String value) {
        HashMap<String, String> map = getUserSubscriptions(context);
        map.put(partnerId + "_" + userId, value);
        String str = Utils.ObjectToString(map);
        SharedPreferences prefs = context.getSharedPreferences(
                "com.kaltura.kms", Context.MODE_PRIVATE);
        prefs.edit().putString("UserSubscriptionsMap", str).apply();
    }

    /**
     * Decodes the stored map. If the stored text does not decode to a HashMap, a new empty map is
     * returned, so callers can always put into the result.
     */
    private static HashMap<String, String> getUserSubscriptions(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.kaltura.kms", Context.MODE_PRIVATE);
        String str = prefs.getString("UserSubscriptionsMap", "");
        Object subscription = StringToObject(str);
        if (subscription != null && subscription instanceof HashMap) {
            return (HashMap) subscription;
        }
        return new HashMap<>();
    }

    /**
     * Returns the comma-terminated channel list for this user and partner, or an empty string when
     * no value is stored.
     */
    public static String getSubscriptionsForUser(Context context, String userId, String partnerId) {
        HashMap<String, String> map = getUserSubscriptions(context);
        String value = "";
        String key = partnerId + "_" + userId;
        if (map.get(key) != null) {
            value = map.get(key);
        }
        return value;
    }

    public static void setFirebaseSubscribed(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.kaltura.kms", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("IsFirebaseSubscribed", value).apply();
    }

    /**
     * Stays false until registerToFirebase sets the flag.
     */
    public static boolean getFirebaseSubscribed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.kaltura.kms", Context.MODE_PRIVATE);
        return prefs.getBoolean("IsFirebaseSubscribed", false);
    }

    /**
     * Subscribes to the topic named by partnerId and records the subscribed flag.
     * unregisterToFirebase later unsubscribes using the id saved by savePartnerId, not this
     * argument.
     */
    public static void registerToFirebase(Context context, String partnerId) {
        FirebaseMessaging.getInstance().subscribeToTopic(partnerId);
        setFirebaseSubscribed(context, true);
        Log.d("registerToFirebase", "partner id = " + partnerId);
    }

    public static void unregisterToFirebase(Context context) {
        /*
            first check if we are subscribed according to the flag got from the " getFirebaseSubscribed " method,
            after that we are using the saved partner id to unsubscribe and than reset the flag to false.
         */
        if (getFirebaseSubscribed(context)) {
            String partnerId = getPartnerId(context);
            // With no saved partner id, the flag stays true, so a later call can unsubscribe once
            // an id has been saved.
            if (!TextUtils.isEmpty(partnerId)) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(partnerId);
                setFirebaseSubscribed(context, false);
                Log.d("unregisterToFirebase", "partner id = " + partnerId);
            }
        }
    }

    /**
     * Saves the partner id that getPartnerId returns, which the subscription helpers and
     * unregisterToFirebase use.
     */
    public static void savePartnerId(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.kaltura.kms", Context.MODE_PRIVATE);
        prefs.edit().putString("currentPartnerId", value).apply();
    }

    public static String getPartnerId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.kaltura.kms", Context.MODE_PRIVATE);
        return prefs.getString("currentPartnerId", "");
    }

    /**
     * Removes a channel from the comma-terminated list by adding a leading comma, so every item
     * sits between two commas. For example, "a,b," without "b" goes ",a,b," then ",a," then "a,";
     * without "a" it ends as "b,". Every copy of the channel is removed, and the value is
     * rewritten even when nothing changed.
     */
    public static void removeChannelSubscriptionForUser(Context context, String channel, String userId) {
        String partnerId = getPartnerId(context);
        String subscriptions = getSubscriptionsForUser(context, userId, partnerId);
        // contains is a substring test. A channel that is only part of another id, such as "b" in
        // "ab,", passes it, but the comma-bounded replace then leaves the list unchanged.
        if (subscriptions.contains(channel)) {
            subscriptions = ("," + subscriptions).replace("," + channel + ",", ",").substring(1);
        }
        setUserSubscriptions(context, userId, partnerId, subscriptions);
    }

    /**
     * Appends the channel plus a trailing comma without checking for duplicates; for example, ""
     * becomes "a," and then "a,b,".
     */
    public static void addChannelSubscriptionForUser(Context context, String channel, String userId) {
        String partnerId = getPartnerId(context);
        String subscriptions = getSubscriptionsForUser(context, userId, partnerId);
        subscriptions += channel + ",";
        setUserSubscriptions(context, userId, partnerId, subscriptions);
    }

    /**
     * Stores the notification count, which getNotificationCount reads back with a default of 0.
     */
    public static void setNotificationCount(Context context, int count) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.kaltura.kms", Context.MODE_PRIVATE);
        prefs.edit().putInt("notificationCount", count).apply();
    }

    public static int getNotificationCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.kaltura.kms", Context.MODE_PRIVATE);
        return prefs.getInt("notificationCount", 0);
    }

    /**
     * Push notifications count as enabled until explicitly turned off; continuous play and
     * keep-completed-media below use the same true default.
     */
    public static boolean getPushNotificationEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.kaltura.kms", Context.MODE_PRIVATE);
        return prefs.getBoolean("pushNotificationEnabled", true);
    }

    public static void setPushNotificationEnabled(Context context, boolean enabled) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.kaltura.kms", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("pushNotificationEnabled", enabled).apply();
    }
    public static boolean getContinuousPlayEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.kaltura.kms", Context.MODE_PRIVATE);
        return prefs.getBoolean("continuousPlayEnabled", true);
    }
    public static void setContinuousPlayEnabled(Context context, boolean enabled) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.kaltura.kms", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("continuousPlayEnabled", enabled).apply();
    }
    public static boolean getKeepCompletedPlayedMedia(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.kaltura.kms", Context.MODE_PRIVATE);
        return prefs.getBoolean("keepCompletedPlayedMedia", true);
    }
    public static void setKeepCompletedPlayedMedia(Context context, boolean enabled) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.kaltura.kms", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("keepCompletedPlayedMedia", enabled).apply();
    }



    /**
     * Scales the HSV value, or brightness, by factor; for example, 0.8 darkens by a fifth.
     * HSVToColor(hsv) returns a fully opaque color, so any alpha in the input is dropped.
     */
    @ColorInt
    public static int darkenColor(@ColorInt int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= factor; // value component
        return Color.HSVToColor(hsv);
    }

    /**
     * Queues the quiz PDF with the system DownloadManager into a fixed subfolder of the public
     * Downloads directory, named after the trimmed entry name plus ".pdf". Mobile data is allowed,
     * roaming is not, and the notification stays after completion. The download id returned by
     * enqueue is not kept.
     */
    public static void downloadQuizPdf(KMSQuizData quizData, Activity currentActivity){
        String downloadFileName = quizData.getEntry().getName().trim();
        String downloadUrl = quizData.getPdfUrl();
        Uri Download_Uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

//Restrict the types of networks over which this download may proceed.
        request.setAllowedNetworkTypes(	DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
//Set whether this download may proceed over a roaming connection.
        request.setAllowedOverRoaming(false);
//Set the title of this download, to be displayed in notifications (if enabled).
        request.setTitle("Mediaspace Go Downloading "+"Quiz"+".pdf");
//Set a description of this download, to be displayed in notifications (if enabled)
        request.setDescription("Downloading"+"Quiz"+".pdf");
        request.setVisibleInDownloadsUi(true);

        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
//Set the destination for the downloaded file within the public downloads directory
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/MediaspaceGo//" +downloadFileName +".pdf");

        DownloadManager downloadManager= (DownloadManager) currentActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }

    /**
     * Posts to the UI thread, so it can be called from background callbacks. The alert cannot be
     * dismissed with the back key and has only an OK button.
     */
    public static void showQuizDownloadNotAllowedAlert(final Activity activity){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle("Download Alert");
                alertDialogBuilder
                        .setMessage("Downloading is not allowed")
                        .setCancelable(false)
                        .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }


    /**
     * Before the TextView has been laid out, getLayout returns null and this method reports false.
     */
    public static boolean textWasEllipsis(TextView view){
        Layout layout = view.getLayout();
        if (null != layout) {
            int lines = layout.getLineCount();
            /* the text is ellipsized if the last line is ellipsized */
            return lines > 0 && layout.getEllipsisCount(lines -1) > 0;
        }
        return false;
    }
    /**
     * Turns "[name|url]" markup into clickable names and also links bare web URLs. Markup is
     * replaced one item at a time, recording the range each name occupies in the rewritten text;
     * Patterns.WEB_URL then adds ranges for plain URLs. Each range becomes a URLSpan, and
     * LinkMovementMethod makes the spans respond to taps. Null or empty text clears the view.
     */
    public static void setTextWithLinks(TextView view, String textWithUrls) {
        // URL part of the markup: http, https, ftp or ftps, then any run of characters other than
        // whitespace and ']'.
        String strUrlRegex = "(https?|ftps?):\\/\\/[^\\s\\]]+";
        // matches "[name|url]" markup
        String strMapUrlRegex = "\\[(\\s+)?([^\\|\\]]*)(\\|)(\\s+)?(" + strUrlRegex + ")(\\s+)?(\\])";
        if (TextUtils.isEmpty(textWithUrls)) {
            view.setText("");
        } else {
            Pattern pattern;
            Matcher matcher;
            pattern = Pattern.compile(strMapUrlRegex, Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(textWithUrls);
            HashMap<Range<Integer>, String> namesAndUrls = new HashMap<>();
            while (matcher.find()) {
                String name = matcher.group(2);
                String url = matcher.group(5);
                // quoteReplacement keeps any '$' or '\' in the name literal, instead of letting
                // them be read as group references.
                textWithUrls = textWithUrls.replaceFirst("\\[(\\s+)?([^\\|\\]]*)(\\|)(\\s+)?(" + strUrlRegex + ")(\\s+)?(\\])", Matcher.quoteReplacement(name));
                namesAndUrls.put(new Range<>(matcher.start(), matcher.start() + name.length()), url);

                matcher.reset(textWithUrls);
            }

            pattern = Patterns.WEB_URL;
            matcher = pattern.matcher(textWithUrls);
            // Bare URLs are linked to their own text. Range keys compare by their bounds, so a
            // range equal to one already recorded replaces the earlier URL.
            while (matcher.find()) {
                namesAndUrls.put(new Range<>(matcher.start(), matcher.end()), textWithUrls.substring(matcher.start(), matcher.end()));

            }

            if (namesAndUrls.size() > 0) {
                // parse links
                SpannableString ss = new SpannableString(textWithUrls);
                for (Map.Entry<Range<Integer>, String> entry : namesAndUrls.entrySet()) {
                    Range<Integer> range = entry.getKey();
                    String url = entry.getValue();

                    // Ranges are half-open; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either
                    // edge outside the link.
                    ss.setSpan(new URLSpan(url), range.getLower(), range.getUpper(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
                view.setText(ss);
                view.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                view.setText(textWithUrls);
            }
        }
    }
    /**
     * Blocking update prompt: the dialog cannot be cancelled, and both buttons finish the activity
     * and end the process with System.exit(0), so the app does not keep running past this dialog.
     * Update first opens the store details page for this package through a chooser.
     */
    public static void showForceUpdateDialog(final Activity activity) {
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(activity.getString(R.string.update_required));
        alertDialogBuilder.setMessage(activity.getString(R.string.you_must_update_your_application));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(StringUtils.capitalize(activity.getString(R.string.update)), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                activity.startActivity(Intent.createChooser(intent, "dialogTitle"));
                dialog.cancel();
                activity.finish();
                System.exit(0);
            }
        });
        alertDialogBuilder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                activity.finish();
                System.exit(0);
            }

        });
        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public static String getPlaylistIdFromUrlString(String urlString) {
        String split[] = urlString.split("/");
        if (split.length == 8) {
            return split[6];
        } else if (split.length == 7) {
            return split[split.length - 1];
        }
        return null;
    }

    /**
     * Creates fName and starts logcat to dump (-d) this process's log (--pid) into it (-f). exec
     * returns as soon as the process starts, so true means the command was launched, not that the
     * file is complete; only an IOException gives false.
     */
    public static boolean createLogFile(String fName) {
        boolean ret = false;
        try {
            File file = new File(fName);
            file.createNewFile();
            String cmd = "logcat --pid=" + android.os.Process.myPid() + " -d -f " + file.getAbsolutePath();
            Runtime.getRuntime().exec(cmd);
            ret = true;
        } catch (IOException e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Takes the segment two places after "media", or the last segment when that index lands one
     * past the end. For example, ".../media/Title/1_abcdefgh" yields "1_abcdefgh", and
     * ".../media/1_abcdefgh" steps back from index 5 to 4 and yields the same id. If "media" is
     * absent, indexOf gives -1, so segment 1 is checked instead.
     */
    public static String getEntryIdFromLink(String urlString) {
        String[] linkLines = urlString.split("/");
        String res = "";
        int index = ArrayUtils.indexOf(linkLines,"media")+2;
        if (index == linkLines.length) {
            index -= 1;
        }
        // The candidate must be the whole segment: 0 or 1, then an underscore, then exactly eight
        // letters or digits. Otherwise the result stays an empty string.
        if (index < linkLines.length && linkLines[index].matches("\\A[0-1]_[a-zA-Z0-9]{8}\\z")){
            res = linkLines[index];
        }
        return res;
    }

    /**
     * The tags are checked with a substring test, so any tag text containing "360" counts; a null
     * entry or null tags gives false.
     */
    public static boolean is360Video(KMSEntry entry) {
        if (entry != null && entry.getTags() != null) {
            return entry.getTags().contains("360");
        }
        return false;
    }
    /**
     * Maps privacy codes to checkbox icons: 1 and 5 share one icon, 4, 3 and 2 each have their
     * own, and any other value returns 0, meaning no drawable.
     */
    public static int getCheclboxIconResource(int privacy) {
        int resIcon = 0;
        switch (privacy) {
            case 1:
            case 5:
                resIcon = R.drawable.public_xs;
                break;
            case 4:
                resIcon = R.drawable.share_repository;
                break;
            case 3:
                resIcon = R.drawable.private_xs;
                break;
            case 2:
                resIcon = R.drawable.restricted;
                break;
        }
        return resIcon;
    }
    /**
     * Same mapping as getCheclboxIconResource, except that 5 gets its own icon; unknown values
     * return 0.
     */
    public static int getPrivacyIconResource(int privacy) {
        int resIcon = 0;
        switch (privacy) {
            case 5:
                resIcon = R.drawable.lock_open_public;
                break;
            case 1:
                resIcon = R.drawable.public_xs;
                break;
            case 4:
                resIcon = R.drawable.share_repository;
                break;
            case 3:
                resIcon = R.drawable.private_xs;
                break;
            case 2:
                resIcon = R.drawable.restricted;
                break;
        }
        return resIcon;
    }
}
