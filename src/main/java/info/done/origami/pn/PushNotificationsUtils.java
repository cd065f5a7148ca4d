package info.done.origami.pn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import it.weltalor.app.R;

import java.io.IOException;

public class PushNotificationsUtils {
	
	public static final boolean LOG = true;
	public static final String TAG = "PN-UTILS";
	public static final String REGISTRATION_ID_SETTINGS_KEY = "registration_id";
	public static final String APP_VERSION_SETTINGS_KEY = "registration_id_version";

	/**
	 * Request code for the Play services error dialog; the dialog's result reaches the parent
	 * activity under this code.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Check if Google Play Service APK is installed
	 * and return true if serviceable.
	 * @return result of check
	 */
	public static boolean checkPlayServices(Activity parent) {
		// Any result other than SUCCESS returns false, but a dialog is shown only for errors the
		// user can resolve.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(parent);
		boolean serviceable = true;
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
				GooglePlayServicesUtil
					.getErrorDialog(resultCode, parent, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			serviceable = false;
		}
		return serviceable;
	}
	
	/**
	  * The GCM service assigns a registration ID to the client app that sends messages 
	  * to the application server. The app must send the sender ID and receive the registration ID
	  * back from the GCM, and then send the registration ID to the app server. 
	  * @param context Context
	  */
	 public static void storeRegistrationID(final Activity context, 
			 final SharedPreferences settings, 
			 final OnRegistrationIDListener onRegistrationIDListener) {
		 
		final int currentVersion = getAppVersion(context);
		
		/* Get registration ID from the app shared preferences */
		String registrationID = settings.getString(REGISTRATION_ID_SETTINGS_KEY, "");
		// A missing saved version reads as Integer.MIN_VALUE. A stored ID is reused only when it
		// was saved under the current version code.
		int savedAppVersion = settings.getInt(APP_VERSION_SETTINGS_KEY, 
				Integer.MIN_VALUE);
		if (savedAppVersion != currentVersion) {
			if (LOG) Log.w(TAG, "App version changed, registration ID reset");
			registrationID = "";
		}
			
		/* Be sure we have a valid registration ID for this version of the app... */
		if (registrationID.equals("")) {
			if (LOG) Log.w(TAG, "No registration ID for Play services, getting one...");
			
			// gcm.register blocks on the network, so it runs off the UI thread; onPostExecute then
			// calls the listener back on the UI thread.
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					// Stays null when registration throws IOException, so the listener is not
					// called.
					String msg = null;
					try {
						GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
						String regid = gcm.register(context.getString(R.string.google_api_project_id));
						msg = regid;
						
						/* Inform about the new registration ID and save it in settings */
						if (LOG) Log.i(TAG, "Registration ID  for this device is: "+regid);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString(REGISTRATION_ID_SETTINGS_KEY, regid);
						editor.putInt(APP_VERSION_SETTINGS_KEY, currentVersion);
						// The ID and its version code are saved together, so the next call finds a
						// matching pair and skips registration. commit writes synchronously, which
						// is acceptable on this background thread.
						editor.commit();
						if (LOG) Log.i(TAG, "Registration ID saved in setting for app version: "+currentVersion);
					} 
					catch (IOException ex) {
						if (LOG) Log.e(TAG, "Cannot get Play service reg. ID: "+ex.getMessage());
					}
					return msg;
				}

				@Override
				protected void onPostExecute(String msg) {
					// The listener fires only for a newly registered ID, never when the ID is
					// loaded from settings.
					if (msg != null && onRegistrationIDListener != null)
						onRegistrationIDListener.onRegistrationIDReceived(msg);
				}
			}.execute(null, null, null);
		}
		else {
			if (LOG) Log.i(TAG, "Registration ID loaded from settings: "+registrationID);
		}
	}
	 
	/**
	 * Find the current application version.
	 * @param context application context
	 * @return application version
	 */
	private static int getAppVersion(Context context) {
		// Returned unchanged when the package lookup fails.
		int versionCode = Integer.MIN_VALUE;
		try {
			PackageInfo packageInfo = context.getPackageManager()
			        .getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}
	
	/**
	 * Register callback to receive again the registration ID of the device 
	 * if it is successfully generated.
	 * @see PushNotificationsUtils#storeRegistrationID(Activity, SharedPreferences, OnRegistrationIDListener)
	 */
	public interface OnRegistrationIDListener {
		public void onRegistrationIDReceived(String registrationID);
	}
}
