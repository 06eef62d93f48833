/*
 * Receives Firebase Cloud Messaging pushes and turns data payloads that announce a new entry in a
 * category into a local notification that deep-links into StartActivity. onMessageReceived first
 * checks the stored push setting. It then matches the payload's partner and category against the
 * stored partner id and the last user's subscriptions before calling sendNotification.
 * getResources wraps the service's resources once in TranslatedStringsResources, so later
 * getString calls go through that wrapper. Each posted notification also raises a stored counter
 * that is applied to the launcher badge.
 */
package com.evvania.ikea.kmsapplication.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.StartActivity;
import com.evvania.ikea.kmsapplication.utils.TranslatedStringsResources;
import com.evvania.ikea.kmsapplication.utils.Utils;

import java.util.Map;
import java.util.Objects;

import me.leolin.shortcutbadger.ShortcutBadger;

public class KMSFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "KMSFirebaseMessaging";
    private Resources mResource;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // When pushes are turned off, the data payload is only logged and dropped, so no
        // notification or badge change happens.
        if (!Utils.getPushNotificationEnabled(this)) {
            Log.d(TAG, "onMessageReceived - notification disabled");
            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "onMessageReceived - Message data payload: " + remoteMessage.getData());
            }
            return;
        }
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();

            Log.d(TAG, "onMessageReceived - Message data payload: " + remoteMessage.getData());

            String partnerId = Utils.getPartnerId(this);
            // The subscriptions string is matched below as comma-separated category ids for the
            // last stored user under the current partner.
            String subscriptions = Utils.getSubscriptionsForUser(this, Utils.getLastUserId(this), partnerId);

            String payloadParterId = data.get("partner_id");
            String channelId = data.get("category_id");
            String entryName = data.get("entry_name");
            String entryId = data.get("entry_id");
            String categoryName = data.get("category_name");

            Log.d(TAG, "onMessageReceived - subscriptionsForUser = " + subscriptions);

            // All four of partner_id, category_id, entry_name and category_name must be non-empty,
            // while entry_id may be absent. The leading comma lets the first id match, and the
            // trailing comma stops prefix matches. For example, with subscriptions "12,3,"
            // category "3" matches through ",3," but "1" does not, because ",1," is not in
            // ",12,3,". An id matches only when a comma follows it in the stored string.
            if (!TextUtils.isEmpty(payloadParterId) && !TextUtils.isEmpty(channelId)
                    && !TextUtils.isEmpty(entryName) && !TextUtils.isEmpty(categoryName)
                    && payloadParterId.equals(partnerId) && ("," + subscriptions).contains("," + channelId + ",")) {

                Log.d(TAG, "sending notification");
                sendNotification(channelId, entryName, entryId, categoryName);
            } else {
                Log.d(TAG, "payload not relevant to current user or missing data");
            }

        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public Resources getResources() {
        // The wrapper is built on first use and cached for the service's lifetime, so every later
        // call returns the same instance.
        if (mResource == null) {
            mResource = new TranslatedStringsResources(this, super.getResources());
            return mResource;
        } else {
            return mResource;
        }
    }

    /**
     * Create and show a notification telling that a new entry was added to a subscribed category.
     *
     * @param categoryId   id of the category the entry was added to.
     * @param entryName    name of the added entry.
     * @param entryId      id of the added entry.
     * @param categoryName name of the category the entry was added to.
     */
    private void sendNotification(String categoryId, String entryName, String entryId, String categoryName) {
        // These extras tell StartActivity to open the given category and entry as a deep link
        // coming from a notification.
        Intent intent = new Intent(this, StartActivity.class);
        intent.putExtra("isDeepLink", true);
        intent.putExtra("channelId", categoryId);
        intent.putExtra("entryId", entryId);
        intent.putExtra("isNotificationDeepLink", true);

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code comes from the entryId hash, so different entries get separate
        // PendingIntents. Objects.hashCode gives 0 for a null entryId. FLAG_ONE_SHOT lets the
        // intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Objects.hashCode(entryId), intent,
                PendingIntent.FLAG_ONE_SHOT);

        // This id must be the same in the builder and in the channel created for Oreo and later,
        // or the notification has no channel to post to.
        String channelId = "fcm_default_channel";
        // The text is the entry name, the translated phrase and the category name, joined by
        // single spaces.
        String notificationText = entryName + " " + TranslatedStringsResources.translateString(this, getString(R.string.was_added_to)) + " " + categoryName;
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.notif_logo)
                        .setContentTitle(TranslatedStringsResources.translateString(this, getString(R.string.new_media_was_added)))
                        .setContentText(notificationText)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.channel_subscription_notification),
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(channel);
        }

        // The notification id equals the request code, so a second push for the same entry
        // replaces the earlier notification.
        notificationManager.notify(Objects.hashCode(entryId), notificationBuilder.build());
        // The counter rises on every post, replacements included. For example, a stored 2 becomes
        // 3, and the badge shows 3.
        int notificationCount = Utils.getNotificationCount(this);
        notificationCount = notificationCount + 1;
        Utils.setNotificationCount(this, notificationCount);
        ShortcutBadger.applyCount(this, notificationCount);
    }
}
