/*
 * Stand-in for Firebase messaging's message (com.google.firebase.messaging.RemoteMessage), made
 * from the data a message carries: every string value is data; "notification_title" and
 * "notification_body" make its notification part.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
        String title = data.remove("notification_title");
        String body = data.remove("notification_body");
        notification = (title == null && body == null) ? null : new Notification(title, body);
    }

    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, or null when the message carries none. */
    public Notification getNotification() {
        return notification;
    }

    /**
     * Firebase's Notification gives these through getTitle and getBody, not fields.
     */
    public static class Notification {
        public final String title;
        public final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }
    }
}
