/*
 * Receives Firebase Cloud Messaging messages, logs the sender and any notification body, and
 * rebroadcasts a non-empty data payload inside the app. Each data entry becomes a string extra on
 * an Intent with action "notification-to-foreground", sent through LocalBroadcastManager so only
 * receivers registered in this process for that action get it.
 */
package dorneza.com.visorcatastro.services;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class VisorMessagingService extends FirebaseMessagingService {

    public static final String TAG = "MSG_SERVICE";
    public static final String NOTIFICATION_CONTENT = "notificationContent";
    public static final String NOTIFICATION_URL = "notificationUrl";
    public static final String NOTIFICATION_IMAGE = "notificationImage";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Data-only messages carry no notification payload
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Body: " + remoteMessage.getNotification().getBody());
        }

        // A message carrying only a notification part and no data sends no broadcast.
        if (remoteMessage.getData() != null && !remoteMessage.getData().isEmpty()) {
            Intent notificationIntent = new Intent("notification-to-foreground");
            // Every data key is copied as-is, not only the NOTIFICATION_ constants declared above.
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                notificationIntent.putExtra(entry.getKey(), entry.getValue());
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(notificationIntent);
        }

    }

}
