/*
 * Receives Firebase messages and, for data messages whose asbPush_style is Rich, builds and posts
 * a notification itself. ShowBigPictureStyle reads the title, body, channel, sound, badge and URLs
 * from the data map and downloads an optional big picture and large icon. It targets the launch
 * intent of the package named in the data. A tap opens browser_url when it is present; otherwise
 * it launches that app with every data entry copied as an extra. Each notification is posted with
 * ID 0, so a new one replaces the previous one.
 */
package com.galnenia.asbpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class PushHandler extends FirebaseMessagingService {

    public static String LOG_TAG = "asbPush";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(LOG_TAG, "asbPushHandler: onMessageReceived");

        // Push通知
        Log.i(LOG_TAG, "asbPushHandler: onMessageReceived size = " + remoteMessage.getData().size());
        Log.i(LOG_TAG, "asbPushHandler: onMessageReceived getData = " + remoteMessage.getData());
        Log.i(LOG_TAG, "asbPushHandler: onMessageReceived intent = " + remoteMessage.getData().toString());

        // Messages with no data entries, or with any style other than Rich, get no notification
        // from this method.
        if (remoteMessage.getData().size() > 0) {
            // 通知リッチ
            Map<String, String> data = remoteMessage.getData();
            String stylename = data.get("asbPush_style");
            Log.i(LOG_TAG, "asbPushHandler: onMessageReceived: Style = " + stylename);
            // compareTo is case-sensitive, so only exactly Rich matches.
            if (stylename != null && stylename.compareTo("Rich") == 0) {
                Log.i(LOG_TAG, "asbPushHandler: onMessageReceived: go ShowBigPictureStyle");
                ShowBigPictureStyle(remoteMessage.getData());
            }
        }

        remoteMessage.getNotification();
    }

    /**
     * 通知リッチの呼び分け
     */
    private void ShowBigPictureStyle(Map<String, String> pData) {
        // The package whose launch intent and icons are used comes from the message data, not from
        // this app's own package.
        String pkg_name = pData.get("bundle_name");

        String title = pData.get("title");
        String msg = pData.get("body");

        Log.i(LOG_TAG, "asbPushHandler: ShowBigPictureStyle: body = " + msg);

        String channel = pData.get("android_channel_id");

        String sound = pData.get("sound");
        String badge = pData.get("badge");

        NotificationCompat.BigPictureStyle bigPictureStyle = null;
        Bitmap bigPicture = null;
        String imageUri = pData.get("content_url");
        Log.i(LOG_TAG, "asbPushHandler: ShowBigPictureStyle imageUri = " + imageUri);
        // The picture style is set only when the download and decode succeed; otherwise setStyle
        // receives null and the notification shows plain text.
        if (imageUri != null) {
            bigPicture = getBitmapfromUrl(imageUri);
            if (bigPicture != null) {
                bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.setBigContentTitle(title);
                bigPictureStyle.setSummaryText(msg);
                bigPictureStyle.bigPicture(bigPicture);
            }
        }

        Bitmap largeIcon = null;
        String largeIconUri = pData.get("icon_url");
        if (largeIconUri != null) {
            largeIcon = getBitmapfromUrl(largeIconUri);
        }

        PackageManager packageManager = this.getPackageManager();

        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and then no notification is posted.
        Intent appIntent = packageManager.getLaunchIntentForPackage(pkg_name);
        if (appIntent == null) {
            // 情報が足りない.
            return;
        }

        // setFlags replaces any flags the launch intent already carried.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(appIntent);

        // Message URL
        PendingIntent pendingIntent = null;


        String browserUri = pData.get("browser_url");
        Log.i(LOG_TAG, "asbPushHandler: ShowBigPictureStyle browserUrl = " + browserUri);
        if (browserUri != null) {
            Intent urlintent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUri));
            // The browser intent carries none of the data entries as extras.
            pendingIntent = PendingIntent.getActivity(this, 0, urlintent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            for (String key : pData.keySet()) {
                appIntent.putExtra(key, pData.get(key));
            }
            // FLAG_UPDATE_CURRENT makes an existing pending intent with request code 0 for the
            // same launch intent take the new extras, so a tap delivers this message's data rather
            // than an earlier message's.
            pendingIntent = PendingIntent.getActivity(this, 0, appIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        int smallIconResId = 0;
        try {
            ApplicationInfo app = packageManager.getApplicationInfo(pkg_name, PackageManager.GET_META_DATA);
            // getting icon
            Bundle bundle = app.metaData;
            // Prefers the default notification icon from the package's Firebase meta-data and
            // falls back to the application icon when that value is absent or 0; if the package is
            // not found, the id stays 0.
            smallIconResId = bundle.getInt("com.google.firebase.messaging.default_notification_icon");
            if (0 == smallIconResId) {
                smallIconResId = app.icon;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel's id and its user-visible name are both the android_channel_id value from
        // the message.
        if (Build.VERSION.SDK_INT >= 26) {
            // Create the NotificationChannel on API 26+
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channel, channel, importance);

            // Configure the notification channel.
            mChannel.enableLights(true);
            mChannel.setShowBadge(true);

            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channel)
                        .setSmallIcon(smallIconResId)
                        .setAutoCancel(true)
                        .setLargeIcon(largeIcon)
                        .setContentIntent(pendingIntent)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setStyle(bigPictureStyle);

        // Any sound value, whatever its content, turns on default sound, vibration and lights.
        if (sound != null) {
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        }

        // A badge value other than 0 sets the count to 1, not to the value sent; a badge of 0 or
        // an absent badge leaves the number unset.
        if (badge != null) {
            if (!"0".equals(badge)) {
                notificationBuilder.setNumber(1);
            }
        }

        Log.i(LOG_TAG, "PushHandler: ShowBigPictureStyle notify");

        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Downloads and decodes an image on the calling thread, closing the stream afterwards. Any
     * exception, such as a malformed URL or a network failure, is printed and yields null, and
     * decodeStream also returns null for data it cannot decode.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
