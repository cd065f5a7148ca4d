/*
 * Receives the push broadcast and forwards the same intent to PushNotificationsIntentService
 * through startWakefulService. That call holds a wake lock until the service calls
 * completeWakefulIntent, and the result code marks the broadcast as handled.
 */
package info.done.origami.pn;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class PushNotificationsReceiver extends WakefulBroadcastReceiver {

    public static final boolean LOG = true;
    public static final String TAG = "PN-RECEIVER";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        // Logs under the intent service's tag rather than this class's TAG.
        if (LOG)
            Log.i(PushNotificationsIntentService.TAG, "Push notification received by the Broadcast Receiver");
        
        ComponentName comp = new ComponentName(context.getPackageName(), PushNotificationsIntentService.class.getName());
        
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
        
    }
    
}
