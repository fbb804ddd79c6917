/*
 * Drives MyFcmListenerService directly with built RemoteMessages. It then reads what Robolectric's
 * shadow NotificationManager recorded and follows the saved tap intent into the activity it names.
 * The player and web pages are launched from intents and inspected through content, which returns
 * the single view each activity set as its content.
 */
package ch.pelrivo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import ch.pelrivo.app.activities.RootActivity;
import ch.pelrivo.app.activities.VideoPlayerActivity;
import ch.pelrivo.app.activities.WebViewActivity;
import ch.pelrivo.app.services.MyFcmListenerService;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * A push message handed to the service as FCM would, and the screens that its notification and
 * the web pages open.
 */
public class PushNotificationTest extends AppTest {
    /**
     * Compared as a string with the URL the shadow WebView last loaded.
     */
    private static final String NEWS = "http://localhost:8000/api/1.1/info";

    @Test
    public void aMessageWithAUrlOpensItsPageAndOneWithoutOpensTheApp() {
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        // A data entry named url makes the tap open WebViewActivity with that address.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("url", NEWS).build());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification must name the "default" channel, and that channel must exist in the
        // manager.
        assertEquals("default", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("default"));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WebViewActivity.class.getName(), tap.getComponent().getClassName());
        // setup runs the activity through create, start and resume with the tap intent, so
        // onCreate reads the extra as it would after a real tap.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, tap).setup().get();
        assertEquals(NEWS, shadowOf((WebView) content(page)).getLastLoadedUrl());

        // a newer message's link replaces the older one's
        String faq = "http://localhost:8000/api/1.1/faq";
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("url", faq).build());
        // Reading index 0 again relies on the new notification taking the old one's place instead
        // of being added beside it.
        notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(faq, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra(WebViewActivity.URL_EXTRA));

        // With no data at all, the tap opens RootActivity instead.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").build());
        notification = shadowOf(manager).getAllNotifications().get(0);
        tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RootActivity.class.getName(), tap.getComponent().getClassName());

        // The token is checked only through the log, as the exact message under the tag
        // MyFcmListenerService.
        service.onNewToken("token-1");
        assertTrue(ShadowLog.getLogsForTag("MyFcmListenerService").stream()
                .anyMatch(log -> log.msg.equals("FCM token: token-1")));
    }

    @Test
    public void thePlayerPlaysTheGivenUrl() {
        Intent intent = new Intent().putExtra(VideoPlayerActivity.VIDEO_URL_EXTRA_KEY, "https://media.example/film.mp4");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        VideoView video = (VideoView) content(player);
        assertEquals("https://media.example/film.mp4", shadowOf(video).getVideoURIString());
        // isPlaying is true because onCreate calls start right after setting the URI.
        assertTrue(video.isPlaying());
    }

    private static android.view.View content(android.app.Activity activity) {
        // Child 0 of the content frame is the view passed to setContentView, since both activities
        // set one view directly.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
