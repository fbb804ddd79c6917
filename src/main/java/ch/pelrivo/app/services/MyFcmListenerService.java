/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification; tapping it
 * opens either the root screen or a web view at a url carried in the message. onMessageReceived
 * takes the title and body from the message's notification part and the "url" entry from its data
 * payload, then passes them to sendNotification. sendNotification chooses the tap target, styles
 * the notification for the running API level, makes sure the channel exists on Oreo and later, and
 * posts the notification. onNewToken only logs the registration token.
 */
package ch.pelrivo.app.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import ch.pelrivo.app.R;
import ch.pelrivo.app.activities.RootActivity;
import ch.pelrivo.app.activities.WebViewActivity;
import ch.pelrivo.app.interfaces.Commons;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFcmListenerService extends FirebaseMessagingService implements Commons {
    private static final String TAG = "MyFcmListenerService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A key missing from the data payload gives null here, and sendNotification treats null
        // the same as an empty url. The url can be present even when getNotification() returns
        // null.
        String extra = remoteMessage.getData().get("url");
        String title = null;
        String body = null;
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }
        Log.d(TAG, "Title: " + title);
        Log.d(TAG, "Body: " + body);
        Log.d(TAG, "URL: " + extra);
        // This runs even when title and body are both null, so a data-only message still posts a
        // notification, just without text.
        sendNotification(title, body, extra);
    }

    private void sendNotification(String title, String messageBody, String extra) {
        Intent intent;
        // A null or empty url opens RootActivity; any other value opens WebViewActivity with the
        // url as an extra. CLEAR_TOP reuses a running instance of the target activity and finishes
        // the activities above it.
        if (TextUtils.isEmpty(extra)) {
            intent = new Intent(this, RootActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent = new Intent(this, WebViewActivity.class);
            intent.putExtra(WebViewActivity.URL_EXTRA, extra);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // FLAG_ONE_SHOT lets this pending intent fire only once; FLAG_UPDATE_CURRENT puts this
        // message's url into one that is still waiting.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);

        String channelId = getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setContentIntent(pendingIntent)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setTicker(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setStyle(bigTextStyle);

        // Before Lollipop the launcher icon is the small icon. From Lollipop on, a separate
        // drawable tinted with an accent colour is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.notification_icon);
            int color = ContextCompat.getColor(this, R.color.apple_green);
            notificationBuilder.setColor(color);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // From Oreo on a notification is posted only to a channel that exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs for every message. Creating a channel whose id already exists adds no
            // second channel.
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // The id is fixed at 0, so each new notification replaces the one already shown instead of
        // stacking beside it.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void onNewToken(String token) {
        // The token is only logged here; nothing in this class stores it or sends it to a server.
        Log.d(TAG, "FCM token: " + token);
    }
}
