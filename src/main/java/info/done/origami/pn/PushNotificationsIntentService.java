/*
 * Handles a push message delivered through Google Cloud Messaging on the service's worker thread.
 * It reads the id and text from the "aps" extra and posts a system notification that opens
 * MainActivity with the open_pns flag. Messages of other types, empty extras and unparseable
 * payloads post nothing. Every path ends by calling completeWakefulIntent, which releases the wake
 * lock PushNotificationsReceiver took when it started this service.
 */
package info.done.origami.pn;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import it.weltalor.app.MainActivity;
import it.weltalor.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationsIntentService extends IntentService {
    
    public static final boolean LOG = true;
    public static final String TAG = "PN-INTENT";
    
    public PushNotificationsIntentService() {
        super("PushNotificationsIntentService");
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        
        Bundle extras = intent.getExtras();
        
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        
        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType) && !extras.isEmpty()) {
            
            try {
                
                if (LOG)
                    Log.i(TAG, "Handling push notification message...");
                
                // Expected shape: the extra "aps" is a JSON object whose "alert" object holds
                // "loc-args", with the id as its first element, and "loc-key", which is shown as
                // the text. A missing "aps" fails to parse like a malformed one.
                JSONObject message = (new JSONObject(intent.getExtras().getString("aps", ""))).getJSONObject("alert");
                
                String idString = message.getJSONArray("loc-args").getString(0);
                
                // A non-numeric first argument throws NumberFormatException, which is caught
                // below. The id doubles as the notification id, so a message with an id already on
                // screen replaces that entry.
                int id = Integer.parseInt(idString);
                
                if (LOG)
                    Log.v(TAG, "Message #" + id + " received: " + message.toString());
                
                Intent notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.putExtra("open_pns", true);
                
                // Request code 0 together with FLAG_UPDATE_CURRENT makes all these notifications
                // share one PendingIntent whose extras are refreshed each time.
                int pendingNotificationIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
                
                PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 0, notificationIntent, pendingNotificationIntentFlags);
                
                NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
                notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
                notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
                notificationBuilder.setContentTitle(this.getString(R.string.app_name));
                notificationBuilder.setContentText(message.getString("loc-key"));
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setContentIntent(pendingNotificationIntent);

                notificationManager.notify(id, notificationBuilder.build());
                
            } catch (JSONException e) {
                
                Log.e(TAG, "Cannot parse APS JSON in " + intent.getExtras().toString());
                
            } catch (NumberFormatException e) {
                
                Log.e(TAG, "Cannot parse push notification ID in " + intent.getExtras().toString());
                
            }
            
        }
        
        // Sits outside the if, so the wake lock is released even for ignored or failed messages.
        PushNotificationsReceiver.completeWakefulIntent(intent);
        
    }
    
}
