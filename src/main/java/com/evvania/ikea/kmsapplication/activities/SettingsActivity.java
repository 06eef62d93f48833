/*
 * Builds the settings screen. onCreate reads the current values from KMSApplication, the Utils
 * preferences and the KMS config, sets each control to match, and only then attaches listeners
 * that write changes back. Rows whose feature the server config or the branding does not enable
 * are hidden. Logout and site change run behind a connection check and a confirmation dialog, then
 * reset session state; a site change also restarts at LoadingActivity with a cleared task. Private
 * helpers drive the language dialog and the completed-media dialog, and bundle log files into a
 * share intent.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.BrandedConfigs;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Controllers.KMSConfigController;
import com.evvania.ikea.kmssdk.Controllers.KMSUserAccessController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSConfig;
import com.evvania.ikea.kmssdk.Models.KMSUserAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SettingsActivity extends KMSActivity {

    private Toolbar mToolbar;
    /**
     * These label fields, like the local title TextViews below, are looked up near the end of
     * onCreate only to set their text from string resources; nothing else in the class reads them.
     */
    private TextView mOpenSource;
    private TextView mEula;
    private TextView mAccount;
    private TextView mLanguage;
    private TextView mConnection;
    private TextView mPlayWifiOnly;
    private TextView mDownloadWifiOnly;
    private TextView mUploadWifiOnly;
    private TextView mLogout;
    private TextView mChangeAddress;
    /**
     * Shows Keep or Delete for the completed-media setting. It is written in onCreate and again
     * when the completed-media dialog is confirmed, so it must be assigned before that dialog can
     * open.
     */
    private TextView mCompletedPlayMediaValue;

    /**
     * Wires every row of the screen. Controls are set from stored state first and get their change
     * listeners afterwards, so the initial setChecked calls never fire a save.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Utils.setStatusBarColor(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The navigation arrow calls onBackPressed, so it leaves the screen the same way the
        // system back key does.
        mToolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.back_icon, null));
        mToolbar.setTitle(getString(R.string.settings));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Assumes the application class is KMSApplication; the cast throws a ClassCastException
        // otherwise.
        final KMSApplication application = (KMSApplication) getApplicationContext();

        Switch playOnWifiOnly = (Switch) findViewById(R.id.play_only_wifi_switch);
        // Only the stored value is applied here; the listener that persists toggles is attached
        // further down, after all initial states are set.
        playOnWifiOnly.setChecked(application.isPlayOnWifiOnly());

        Switch downloadOnWifiOnly = (Switch) findViewById(R.id.download_only_wifi_switch);
        downloadOnWifiOnly.setChecked(application.isDownloadOnWifiOnly());

        Switch uploadOnWifiOnly = (Switch) findViewById(R.id.upload_only_wifi_switch);
        uploadOnWifiOnly.setChecked(application.isUploadOnWifiOnly());

        Switch pushNotification = (Switch) findViewById(R.id.push_notification_switch);
        // config can be null, so every use of it in onCreate is null-guarded and the related row
        // is hidden when it is missing.
        KMSConfig config = KMS.getInstance(this).getConfig();
        // The push row appears only when the config allows push notifications. When it is hidden,
        // its switch still gets a listener below but cannot be reached.
        if (config != null && config.isAllowPushNotifications()) {
            pushNotification.setChecked(Utils.getPushNotificationEnabled(this));
        } else {
            findViewById(R.id.push_notification_container).setVisibility(View.GONE);
        }

        Switch continuousPlay = (Switch) findViewById(R.id.continuous_play_switch);
        // Same rule as push notifications: the continuous-play row is shown only when the playlist
        // config enables it.
        if (config != null && config.isPlaylistContinuousPlay()) {
            continuousPlay.setChecked(Utils.getContinuousPlayEnabled(this));
        } else {
            findViewById(R.id.continuous_play_container).setVisibility(View.GONE);
        }

        // Unlike logout and site change, this dialog is not preceded by a connection check. Only
        // Yes removes the multi-auth cookie; No just closes the dialog.
        findViewById(R.id.clear_multi_auth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle(getString(R.string.clear_multiauth_selection))
                        .setMessage(getString(R.string.are_you_sure_clear_multiauth_selection))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                KMS.removeMultiAuthCookie();
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        final LinearLayout logoutContainer = (LinearLayout) findViewById(R.id.logout);

        // The logout row gets a handler only for a logged-in user; for anyone else the row is
        // hidden instead.
        KMSUserAccess userAccess = KMS.getInstance(this).getUserAccess();
        if (userAccess != null && userAccess.isUserLoggedIn()) {
            logoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a connection a snackbar is shown and no dialog opens, so logout is
                    // never attempted offline.
                    if (!hasConnection()) {
                        showNoConnectionSnackbar();
                        return;
                    }
                    new AlertDialog.Builder(SettingsActivity.this)
                            .setTitle(getString(R.string.logout))
                            .setMessage(getString(R.string.logout_are_you_sure))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Login state is read again when Yes is pressed, because it
                                    // can change while the dialog is open; if the user is no
                                    // longer logged in, nothing happens.
                                    if (KMS.getInstance(SettingsActivity.this).getUserAccess().isUserLoggedIn()) {
                                        KMS.getInstance(SettingsActivity.this).getUserAccessController().logout(new KMSUserAccessController.OnUserLoginListener() {
                                            @Override
                                            public void onUserLoginCompleted(KMSUserAccess userAccess) {
                                                Toast.makeText(SettingsActivity.this, getString(R.string.you_are_now_logged_out), Toast.LENGTH_LONG).show();
                                                Utils.clearCachedDataAndFetch();
                                                KMS.getInstance(SettingsActivity.this).setUserAccess(userAccess);
                                                // The row is hidden right away, since the user is no
                                                // longer logged in and a second logout would have
                                                // nothing to act on.
                                                logoutContainer.setVisibility(View.GONE);
                                                Utils.setLastUserId(SettingsActivity.this, userAccess);
                                                // The "MediaDoFinish" broadcast is sent only when
                                                // playlist data exists. Receivers must register for
                                                // this exact action string.
                                                if (((KMSApplication) getApplicationContext()).getPlaylistData() != null) {
                                                    Intent intent = new Intent();
                                                    intent.setAction("MediaDoFinish");
                                                    SettingsActivity.this.sendBroadcast(intent);
                                                }
                                            }

                                            // Cancel and failure leave the screen unchanged and
                                            // show no message.
                                            @Override
                                            public void onUserLoginCanceled() {
                                                //do nothing
                                            }

                                            @Override
                                            public void onUserLoginFailed() {
                                                //do nothing
                                            }
                                        });
                                    }
                                }
                            })
                            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            });
        } else {
            logoutContainer.setVisibility(View.GONE);
        }

        // The change-address row is made visible only when the branded config allows a site
        // change; otherwise it keeps its layout visibility and has no click handler.
        if (BrandedConfigs.getInstance(this).isAllowedSiteChange()) {
            LinearLayout forgetUrlContainer = (LinearLayout) findViewById(R.id.forget_url);
            forgetUrlContainer.setVisibility(View.VISIBLE);
            forgetUrlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!hasConnection()) {
                        showNoConnectionSnackbar();
                        return;
                    }
                    new AlertDialog.Builder(SettingsActivity.this)
                            .setTitle(getString(R.string.change_site_address))
                            .setMessage(getString(R.string.change_site_address_are_you_sure))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Teardown order: cached data, WebView cookies, session
                                    // cookie, SDK state, stored URLs, push registration, then the
                                    // broadcast before the restart, so nothing tied to the old
                                    // site survives the relaunch.
                                    Utils.clearCachedData();
                                    // On API 21 and later removeAllCookies runs without a
                                    // completion callback; older versions use the deprecated
                                    // synchronous call.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        CookieManager.getInstance().removeAllCookies(null);
                                    } else {
                                        //noinspection deprecation
                                        CookieManager.getInstance().removeAllCookie();
                                    }
                                    KMS.setSessionCookie("");
                                    KMS.getInstance(SettingsActivity.this).deInit();
                                    KMSApplication applicationContext = ((KMSApplication) getApplicationContext());
                                    // Both stored site URLs are cleared, so the next launch has no
                                    // site to restore.
                                    applicationContext.setInstanceUrlInSP(null);
                                    applicationContext.setOriginalUrlInSP(null);
                                    Utils.unregisterToFirebase(SettingsActivity.this);
                                    if (applicationContext.getPlaylistData() != null) {
                                        Intent intent = new Intent();
                                        intent.setAction("MediaDoFinish");
                                        SettingsActivity.this.sendBroadcast(intent);
                                    }
                                    // Passes shouldOpenEnterUrl as true. NEW_TASK with CLEAR_TASK
                                    // empties the back stack, so no activity still showing the old
                                    // site remains reachable through back.
                                    Intent intent = new Intent(SettingsActivity.this, LoadingActivity.class);
                                    intent.putExtra("shouldOpenEnterUrl", true);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            });
        }

        // Each switch persists its value the moment it is toggled; the screen has no save step.
        playOnWifiOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((KMSApplication) getApplicationContext()).setPlayOnWifiOnly(isChecked);
            }
        });

        downloadOnWifiOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((KMSApplication) getApplicationContext()).setDownloadOnWifiOnly(isChecked);
            }
        });

        uploadOnWifiOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((KMSApplication) getApplicationContext()).setUploadOnWifiOnly(isChecked);
            }
        });

        pushNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.setPushNotificationEnabled(SettingsActivity.this, isChecked);
            }
        });

        continuousPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.setContinuousPlayEnabled(SettingsActivity.this, isChecked);
            }
        });

        mCompletedPlayMediaValue = (TextView) findViewById(R.id.completed_play_media_value);
        // The label mirrors the stored keep flag. It is updated again only through the dialog's OK
        // button.
        if (Utils.getKeepCompletedPlayedMedia(this)) {
            mCompletedPlayMediaValue.setText(getString(R.string.keep));
        } else {
            mCompletedPlayMediaValue.setText(getString(R.string.delete));
        }

        RelativeLayout completedPlayedMedia = (RelativeLayout) findViewById(R.id.completed_play_media_container);
        completedPlayedMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCompletedPlayedMediaDialog();
            }
        });

        String versionName = Utils.getVersion(this);

        TextView appVersion = (TextView) findViewById(R.id.app_version);
        // The version name is placed into the app_version format string resource.
        appVersion.setText(String.format(getString(R.string.app_version), versionName));

        // Two open-source entries: the row opens the in-app OpenSourceActivity, while the icon
        // below opens the URL in an external app. Both require a connection first.
        View openSourceClickable = findViewById(R.id.open_source_container);
        openSourceClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasConnection()) {
                    showNoConnectionSnackbar();
                    return;
                }
                Intent intent = new Intent(SettingsActivity.this, OpenSourceActivity.class);
                startActivity(intent);
            }
        });

        ImageView openSourceImage = (ImageView) findViewById(R.id.open_source_open_in_browser);
        openSourceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasConnection()) {
                    showNoConnectionSnackbar();
                    return;
                }
                String url = getString(R.string.open_source_url);
                // ACTION_VIEW with the URL taken from the open_source_url resource lets the system
                // pick a handler, usually a browser.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        View eulaContainer = findViewById(R.id.eula_container);

        eulaContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, EulaActivity.class);
                startActivity(intent);
            }
        });
        // The legal row is hidden when there is no config or the terms of use are null or empty.
        // Its click listener stays attached but cannot be reached while the row is gone.
        if (config == null || config.getTermsOfUse() == null || config.getTermsOfUse().equals("")) {
            eulaContainer.setVisibility(View.GONE);
        }

        View languageContainer = findViewById(R.id.language_container);

        // The language row is hidden when there is no config or no language map;
        // showLanguagesDialog still checks the map for null on its own.
        if (config == null || config.getAvailableLanguages() == null) {
            languageContainer.setVisibility(View.GONE);
        }

        languageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguagesDialog();
            }
        });

        mChangeAddress = (TextView) findViewById(R.id.change_site_address);
        mOpenSource = (TextView) findViewById(R.id.open_source_text);
        mEula = (TextView) findViewById(R.id.eula_text);
        mAccount = (TextView) findViewById(R.id.settings_account);
        mLanguage = (TextView) findViewById(R.id.language_text);
        mConnection = (TextView) findViewById(R.id.settings_connection);
        mPlayWifiOnly = (TextView) findViewById(R.id.settings_play_wifi_only);
        mDownloadWifiOnly = (TextView) findViewById(R.id.settings_download_wifi_only);
        mUploadWifiOnly = (TextView) findViewById(R.id.settings_upload_wifi_only);
        mLogout = (TextView) findViewById(R.id.settings_logout);
        TextView clearMultiAuth = (TextView) findViewById(R.id.settings_clear_multi_auth);
        TextView instanceUrl = (TextView) findViewById(R.id.instance_url_text);
        TextView connectedToTitle = (TextView) findViewById(R.id.settings_connected_to);
        TextView playlistTitle = (TextView) findViewById(R.id.settings_playlist);
        TextView continuousPlayTitle = (TextView) findViewById(R.id.settings_continuous_play);
        TextView completedPlayedMediaTitle = (TextView) findViewById(R.id.settings_completed_play_media);

        mChangeAddress.setText(getString(R.string.change_site_address));
        mOpenSource.setText(getString(R.string.open_source));
        mEula.setText(getString(R.string.legal));
        mAccount.setText(getString(R.string.account));
        mLanguage.setText(getString(R.string.language));
        mConnection.setText(getString(R.string.connection));
        mPlayWifiOnly.setText(getString(R.string.play_media_on_wi_fi_only));
        mDownloadWifiOnly.setText(getString(R.string.download_media_on_wi_fi_only));
        mUploadWifiOnly.setText(getString(R.string.upload_media_on_wi_fi_only));
        mLogout.setText(getString(R.string.logout));
        clearMultiAuth.setText(getString(R.string.clear_multiauth_selection));
        // Shows the site's original URL as the KMS instance holds it, not a string resource.
        instanceUrl.setText(KMS.getInstance(this).getKmsOriginalUrl());
        connectedToTitle.setText(getString(R.string.connected_to));
        TextView pushNotificationsTitle = (TextView) findViewById(R.id.settings_push_notification);
        pushNotificationsTitle.setText(getString(R.string.allow_push_notification));
        playlistTitle.setText(getString(R.string.playlist));
        continuousPlayTitle.setText(getString(R.string.continuous_play));
        completedPlayedMediaTitle.setText(getString(R.string.completed_played_media));

        findViewById(R.id.send_logs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLogs();
            }
        });

        // The experimental option is only offered for one specific partner
        if (KMS.getInstance(this).getConfig() != null && KMS.getInstance(this).getConfig().getPartnerId().equalsIgnoreCase("YOUR_PARTNER_ID")) {
            View experimental = findViewById(R.id.experimental);
            experimental.setVisibility(View.VISIBLE);
            experimental.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    experimental();
                }
            });
        }
    }

    /**
     * Sends 30 getConfig requests back to back without waiting for any reply. Each callback logs
     * its loop index under the tag experimental, so the log shows the order in which replies or
     * failures arrive.
     */
    private void experimental() {
        for (int i = 0; i < 30; i++) {
            // A per-iteration copy is needed because the anonymous listener can capture only
            // effectively final locals, and i changes on each pass.
            final int finalI = i;
            KMS.getInstance(this).getConfigController().getConfig(new KMSConfigController.OnGetConfigListener() {
                @Override
                public void onGetConfigCompleted(KMSConfig kmsConfig) {
                    Log.d("experimental", "onGetConfigCompleted " + String.valueOf(finalI));
                }

                @Override
                public void onGetConfigFailed() {
                    Log.d("experimental", "onGetConfigFailed " + String.valueOf(finalI));
                }
            });
        }
    }

    /**
     * Returns the language code the user picked and stored in KMSApplication, or the config's
     * default language when none was picked. The result is compared against the keys of the
     * available-languages map.
     */
    private String getCurrentLanguage() {
        KMSApplication application = (KMSApplication) getApplicationContext();
        if (application.getAppLanguage() != null) {
            return application.getAppLanguage();
        } else {
            return KMS.getInstance(this).getConfig().getDefaultLanguage();
        }
    }

    /**
     * Non-cancelable, so the user must choose. Restart now relaunches LoadingActivity with a
     * cleared task. Later only closes the dialog; the new language is already saved and applies on
     * the next start.
     */
    public void showSwitchLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.change_will_take_effect_after_restart))
                .setTitle(getString(R.string.switch_language))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.restart_now), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent intent = new Intent(SettingsActivity.this, LoadingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(StringUtils.capitalize(getString(R.string.later)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the languages as a single-choice list with the current one preselected. Picking a
     * different entry saves it and moves on to the restart prompt.
     */
    private void showLanguagesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.language));
        Map<String, String> languages = KMS.getInstance(this).getConfig().getAvailableLanguages();
        if (languages != null) {
            // Labels come from the map values and codes from the keys. A tapped position is looked
            // up in the key list, so the two lists must iterate in matching order.
            List<String> listItems = new ArrayList<>(languages.values());
            final List<String> languagesKeys = new ArrayList<>(languages.keySet());
            // indexOf returns -1 when the current code is not a key, and then no item is
            // preselected. Example: keys [en, fr] with current fr gives index 1, so the second
            // label is checked.
            final int currentLanguageIndex = languagesKeys.indexOf(getCurrentLanguage());
            builder.setSingleChoiceItems(listItems.toArray(new String[listItems.size()]), currentLanguageIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int index) {
                    // Tapping the language already in use does nothing, and the dialog stays open.
                    if (index != currentLanguageIndex) {
                        ((KMSApplication) getApplicationContext()).setAppLanguage(languagesKeys.get(index));
                        // The list dialog is closed before the restart prompt opens, so only one
                        // dialog is on screen.
                        dialog.cancel();
                        showSwitchLanguageDialog();
                    }
                }
            });
            builder.create().show();
        } else {
            // If the config has no language map, a toast is shown instead of an empty dialog.
            Toast.makeText(this, getString(R.string.please_try_later), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Index 0 means delete when done and index 1 means keep. The dialog opens on the stored
     * choice, and a new choice is saved only when OK is pressed.
     */
    private void showCompletedPlayedMediaDialog() {
        String[] items = new String[2];
        items[0] = getString(R.string.delete_when_done);
        items[1] = getString(R.string.keep);
        int selectedValue;
        if (Utils.getKeepCompletedPlayedMedia(this)) {
            selectedValue = 1;
        } else {
            selectedValue = 0;
        }
        // A one-element array, because the anonymous listener cannot assign a captured local but
        // can change an array slot.
        final int[] newSelectedValue = {selectedValue};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.completed_played_media))
                .setSingleChoiceItems(items, selectedValue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Records the tap only; dismissing without OK leaves the stored setting
                        // unchanged.
                        newSelectedValue[0] = which;
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Example: stored keep gives preselection 1; tapping index 0 and then OK
                        // gives keep false, which is saved, and the label changes to Delete.
                        boolean keep = false;
                        if (1 == newSelectedValue[0]) {
                            keep = true;
                        }
                        Utils.setKeepCompletedPlayedMedia(SettingsActivity.this, keep);
                        if (keep) {
                            mCompletedPlayMediaValue.setText(getString(R.string.keep));
                        } else {
                            mCompletedPlayMediaValue.setText(getString(R.string.delete));
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The log file path is the upload media directory plus kms_log_ and the config's partner id.
     * The file is shared only when Utils.createLogFile reports success.
     */
    private void sendLogs() {
        String path = Utils.getUploadMediaPath(this) + "/kms_log_" + KMS.getInstance(this).getConfig().getPartnerId() + ".log";
        if (Utils.createLogFile(path)) {
            shareFile(path);
        }
    }

    /**
     * Sends the log file, plus the last crash log when one exists, through ACTION_SEND_MULTIPLE
     * and a chooser. Content URIs come from FileProvider, so receiving apps get access without a
     * raw file path.
     */
    private void shareFile(String path) {
        File file = new File(path);
        Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // The URI is built before the existence check. If the file is missing, no intent is
        // started and the user sees nothing.
        Uri fileUri = FileProvider.getUriForFile(this, "com.evvania.ikea.kmsapplication", file);
        if (file.exists()) {
            sendIntent.setType("text/*");
            ArrayList<Uri> filesList = new ArrayList<>();
            filesList.add(fileUri);
            // The crash log path follows the same directory and partner-id pattern as the main
            // log; it is attached only if that file exists.
            String pathCrash = Utils.getUploadMediaPath(this) + "/last_crash_" + KMS.getInstance(this).getConfig().getPartnerId() + ".log";
            File fileCrach = new File(pathCrash);
            Uri crashUri = FileProvider.getUriForFile(this, "com.evvania.ikea.kmsapplication", fileCrach);
            if (fileCrach.exists()) {
                filesList.add(crashUri);
            }
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesList);
            // The extra text and the chooser title both use the main log file's name.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "KMS Go File Share: " + file.getName());
            startActivity(Intent.createChooser(sendIntent, file.getName()));
        }
    }
}
