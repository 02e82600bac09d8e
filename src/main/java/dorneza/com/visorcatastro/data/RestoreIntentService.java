/*
 * IntentService that, on its own worker thread, reads each delivered intent's action and compares
 * it with ACTION_RESTORE; a null intent is skipped before its action is read.
 */
package dorneza.com.visorcatastro.data;

import android.app.IntentService;
import android.content.Intent;

public class RestoreIntentService extends IntentService {

    public static final String ACTION_RESTORE = "dorneza.com.visorsigpac.action.RESTORE";

    public RestoreIntentService() {
        super("RestoreIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_RESTORE.equals(action)) {

            }
        }
    }
}
