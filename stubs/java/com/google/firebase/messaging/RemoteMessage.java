// Stand-in for Firebase Cloud Messaging's RemoteMessage, read from a Bundle of string extras.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String FROM_KEY = "from";
    private static final String BODY_KEY = "gcm.notification.body";

    private final String from;
    private final Notification notification;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        from = extras.getString(FROM_KEY);
        String body = extras.getString(BODY_KEY);
        notification = body != null ? new Notification(body) : null;
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Firebase also drops keys starting with "google." and reserved ones like
            // "collapse_key"; this stub keeps them as data.
            if (value instanceof String && !key.equals(FROM_KEY) && !key.startsWith("gcm.")) {
                data.put(key, (String) value);
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
