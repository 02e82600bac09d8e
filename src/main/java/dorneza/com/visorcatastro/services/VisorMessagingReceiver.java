package dorneza.com.visorcatastro.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes every broadcast it is registered for to the listener. A null listener throws
 * NullPointerException on the first broadcast.
 */
public class VisorMessagingReceiver extends BroadcastReceiver {

    /** Callback interface for broadcast receiver results. */
    public interface Listener {

        /**
         * Called when a message notification is received.
         *
         * @param intent The intent carrying the message data as string extras.
         */
        void onNotificationReceived(Intent intent);
    }

    private Listener listener;

    public VisorMessagingReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onNotificationReceived(intent);
    }

}
