/*
 * Tests the push service by handing it intents shaped as the system would deliver them, then
 * reading what the Robolectric notification manager shows. Before each test, a local HTTP server
 * starts and answers every path with the app icon's PNG bytes, so both image urls in a message can
 * be fetched. The server is stopped after each test. Each test builds an intent with its style and
 * tap extras, and deliver adds the shared extras and runs one start command. The assertions then
 * read the posted notification and the intent saved behind its tap.
 */
package com.galnenia.asbpush;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galnenia.GalneniaActivity.GalneniaUnityPlayerNativeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushHandlerTest {
    private HttpServer images;
    private String imageUrl;
    private NotificationManager notifications;

    @Before
    public void serveImages() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap/app_icon.png"));
        // Port 0 lets the system pick a free port; the real port is read back when the image url
        // is built below.
        images = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        images.createContext("/", exchange -> {
            // The content length is sent as the PNG's size before the body is written, and close
            // ends the exchange.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        images.start();
        imageUrl = "http://localhost:" + images.getAddress().getPort() + "/image.png";
        Application app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stopImages() {
        images.stop(0);
    }

    /** A message as the system delivers it to the service. */
    private void deliver(Intent message) {
        // Every message carries the same title, body, channel, badge and image extras, and the
        // caller's intent adds only the style and the tap target.
        message.putExtra("bundle_name", RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("title", "Event").putExtra("body", "Starts now").putExtra("android_channel_id", "events")
                .putExtra("badge", "3").putExtra("content_url", imageUrl).putExtra("icon_url", imageUrl);
        // A new service instance is built for each delivery and gets one start command with flags
        // 0 and start id 1.
        Robolectric.buildService(PushHandler.class, message).create().startCommand(0, 1);
    }

    @Test
    public void aRichMessageShowsOneNotification() {
        deliver(new Intent().putExtra("asbPush_style", "Rich").putExtra("browser_url", "http://portal.example/event"));

        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Event", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Starts now", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("events", notification.getChannelId());
        // The badge extra is "3", yet the notification's number is expected to be 1.
        assertEquals(1, notification.number);
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertNotNull(notification.getLargeIcon());
        // The saved intent of the content PendingIntent shows what a tap opens, here a VIEW of the
        // browser url.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        assertEquals("http://portal.example/event", opens.getDataString());
    }

    @Test
    public void withoutABrowserUrlItOpensTheAppAndOnlyRichMessagesShow() {
        deliver(new Intent().putExtra("asbPush_style", "Plain"));
        // A Plain style message posts no notification at all.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        deliver(new Intent().putExtra("asbPush_style", "Rich").putExtra("event_id", "42"));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        // With no browser_url, the tap opens the game activity and carries the message's event_id
        // along.
        assertEquals(GalneniaUnityPlayerNativeActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("42", opens.getStringExtra("event_id"));

        // A later message's tap carries its own data.
        deliver(new Intent().putExtra("asbPush_style", "Rich").putExtra("event_id", "43"));
        // Index 0 is read again after the third delivery and must hold 43, so the tap intent
        // reflects the latest message's extras.
        notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("43", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("event_id"));
    }
}
