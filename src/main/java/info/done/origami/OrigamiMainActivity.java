package info.done.origami;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import info.done.origami.pdf.PDFFilesBuffer;
import info.done.origami.pn.PushNotificationsActivity;
import info.done.origami.pn.PushNotificationsAsyncTask;
import info.done.origami.pn.PushNotificationsManager;
import info.done.origami.pn.PushNotificationsUtils;
import info.done.origami.sdk.CatalogAsyncTask;
import info.done.origami.sdk.managers.HistoryManager;
import info.done.origami.sdk.managers.StatsManager;

import it.weltalor.app.R;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Activity with data update.
 * @see info.done.origami.OrigamiDataUpdater
 *
 */
public abstract class OrigamiMainActivity extends AnalyticsTraceableActivity implements OrigamiDataUpdater {
	/**
	 * Tag shared by every log call in this activity.
	 */
	public static final String TAG = "ORIGAMI-ACTIVITY";
	public static final boolean LOG = true; // logging flag
	
	/** Number of seconds beyond which we force a data update. */
	public final static int UPDATE_INTERVAL = 43200; // 12h
	
	/** Key for the request to refresh the catalogs list when resuming the activity. */
	public final static String FORCE_CATALOGS_REFRESH_KEY = "refresh_catalogs";
	
	/** Key for the final confirmation that the app has been initialized for the first execution or after an update to a new version. */
	public final static String ORIGAMI_INITIALIZED_KEY = "origami_initialized";
	
	/** Key for the last database update. */
	public final static String LAST_UPDATE_KEY = "last_update";
	
	private String storagePath = ""; // Text path, without a / at the end
	
	private boolean updatingData = false; // flag for a data update running
	private boolean updateDataLater = false; // flag for postponing an update once the previous one is completed
	private ProgressDialog updateDataProgressDialog = null;
	
	private boolean updatingPNs = false; // flag for a PNs update running
	private boolean updatePNsOpenLater = false; // flag for opening the PNs after they have been refreshed
	private ProgressDialog updatePNsProgressDialog = null;

	/** Flag for closing the activity, to prevent some other stuff of happening. */
	private boolean closing = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAnalyticsScreenName("Home");

		// Initializes the database.
		try {
			// The flag is missing on a first execution. Forcing LAST_UPDATE_KEY to 0 makes onStart
			// see more than UPDATE_INTERVAL elapsed, so it starts an update.
			boolean firstRun = !getOrigamiSharedPreferences().getBoolean(ORIGAMI_INITIALIZED_KEY, false);
			if (firstRun) {
				// Updates the data the first time if it is the first app execution or after an update
				getOrigamiSharedPreferences().edit().putLong(LAST_UPDATE_KEY, 0).commit();
			}
			OrigamiInitializer.initializeDB(this, firstRun);
			storagePath = OrigamiInitializer.initializeStorage(this, firstRun);
			// Written only after database and storage setup return without throwing. If they
			// throw, the flag stays false and the error dialog below closes the activity.
			getOrigamiSharedPreferences().edit().putBoolean(ORIGAMI_INITIALIZED_KEY, true).commit();
			
			// Clears the persistent PDF files buffer
			PDFFilesBuffer pdfFilesBuffer = new PDFFilesBuffer(this);
			pdfFilesBuffer.clear();
		} catch (Exception e) {
			// This also sets closing, so onResume does not restart and the registration callback
			// does not start an update.
			showCriticalErrorAndClose(R.string.cannot_initialize_db);
		}

		if (PushNotificationsUtils.checkPlayServices(this)) {
			// Launches the async task for storing the Push Notifications registration ID if not arleady stored
			SharedPreferences settings = getSharedPreferences(getString(R.string.bundle_origami), Context.MODE_PRIVATE);
			PushNotificationsUtils.storeRegistrationID(this, settings, new PushNotificationsUtils.OnRegistrationIDListener() {
				
				@Override
				public void onRegistrationIDReceived(String registrationID) {
					// The received ID can be ignored, what matters is that if there was a new ID position data must be updated
					if (!isClosing()) { // this prevents this code to be executed if already closing/restarting
						Log.d(TAG, "I have a new registration ID for push notifications, updating data again");
						// Passes false because this callback fires on its own, not from a user
						// request.
						updateData(false); // must not show errors if offline at this time
					}
				}
			});
		}
		
		if (getIntent().getBooleanExtra("open_pns", false)) {
			Log.v(TAG, "Creation intent is for PNs, I will refresh them and open window");
			updatePNsOpenLater = true;
			updatePNs(true, true);
		}
    }
    
	/**
	 * Updates data from the server, downloading anything new.
	 */
	@SuppressLint("DefaultLocale")
	public void updateData() {
		updateData(true);
	}

	/**
	 * Updates data from the server, downloading anything new.
	 * @param showConnectionError if <code>true</code> an error message is shown when offline.
	 */
	@SuppressLint("DefaultLocale")
	public void updateData(boolean showConnectionError) {
		
		// A request made while an update runs is queued, not dropped. Any number of such requests
		// collapse into one rerun from onUpdateDataCompleted.
		if (updatingData) {
			updateDataLater = true;
			Log.w(TAG, "Data update requested, but it's already running. Scheduled for later.");
		} else {
			ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			
			if (activeNetwork != null && activeNetwork.isConnected()) {
				try {
					Log.d(TAG, "Starting data update...");
					
					// Opening URL
					URL catalogsURL = OrigamiInitializer.getURLCatalogs(this);
					URL pagesURL = OrigamiInitializer.getURLPages(this);
					// The busy flag is set only after both URLs are built. A MalformedURLException
					// therefore leaves it false, and later requests are not blocked.
					updatingData = true;
					
					// Start the data update
					if (updateDataProgressDialog == null) {
						// The dialog may still be open from the previous run when a queued rerun
						// starts. It is reused rather than stacked.
						updateDataProgressDialog = ProgressDialog.show(this, null, getString(R.string.updating_data), true, false);
					}
					CatalogAsyncTask catalogAsyncTask = new CatalogAsyncTask(this, this, getStoragePath(), pagesURL);
					catalogAsyncTask.setOrigamiMainActivity(this, showConnectionError);
					catalogAsyncTask.execute(catalogsURL);

				} catch (MalformedURLException e) {
					Log.e(TAG, "Malformed data-update URL." );
				}
			} else {
				Log.w(TAG, "Not connected to the internet: cannot update data");
				if (showConnectionError) showConnectionError();
			}
		}
	}
	
    /**
     * Updates Push Notifications from the server.
     */
	public void updatePNs() {
		updatePNs(false, false);
	}
	
	/**
     * Updates Push Notifications from the server.
	 * @param showProgressDialog if <code>true</code> a progress dialog is shown while requesting the data.
	 * @param showConnectionError if <code>true</code> an error message is shown in case of connection lost.
     */
	public void updatePNs(boolean showProgressDialog, boolean showConnectionError) {
		if (updatingPNs) {
			// Unlike data updates, an overlapping PN request is discarded. updatePNsOpenLater
			// stays set, so the running request still opens the PN window when it finishes.
			Log.w(TAG, "PNs update requested, but it's already running. Canceled.");
		} else {
			ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			
			if (activeNetwork != null && activeNetwork.isConnected()) {
				// With an empty registration ID nothing is requested, no error is shown, and a
				// pending open request stays pending.
				if (OrigamiInitializer.getPushNotificationsRegistrationID(this).length() > 0) {
					try {
						Log.d(TAG, "Starting PNs request...");
						
						// Opening URL
						URL pnURL = OrigamiInitializer.getURLPushNotifications(this);
						updatingPNs = true;
						
						// Start the PNs request
						if (showProgressDialog && updatePNsProgressDialog == null) {
							updatePNsProgressDialog = ProgressDialog.show(this, null, getString(R.string.updating_data), true, false);
						}
						PushNotificationsAsyncTask pnAsyncTask = new PushNotificationsAsyncTask(this);
						pnAsyncTask.execute(pnURL);
						
						// Marking all as read before going to read them
						PushNotificationsManager pm = new PushNotificationsManager(this);
						pm.markAsReadSend();

					} catch (MalformedURLException e) {
						Log.e(TAG, "Malformed PNs URL." );
					}
				}
			} else {
				Log.w(TAG, "Not connected to the internet: cannot update PNs");
				if (showConnectionError) showConnectionError();
			}
		}
	}

	/**
	 * To be called after the data has been updated.
	 */
	public void onUpdateDataCompleted() {
		// Cleared first, so the queued updateData() below is not mistaken for an overlapping
		// request.
		updatingData = false;
		Log.d(TAG, "Data update completed.");
		
		// Saving update timestamp.
		// Saving BEFORE dismissing the dialog box: <code>updateDataProgressDialog.dismiss()</code>
		SharedPreferences origamiSharedPreferences = getOrigamiSharedPreferences();
		SharedPreferences.Editor editor = origamiSharedPreferences.edit();
		// Stored in seconds to match UPDATE_INTERVAL and the arithmetic in onStart.
		editor.putLong(LAST_UPDATE_KEY, System.currentTimeMillis() / 1000);
		editor.commit();
		
		if (updateDataLater) {
			Log.w(TAG, "Data update was requested while running before, starting again...");
			updateDataLater = false;
			// No connection error for the rerun: nobody asked for it at this moment.
			updateData(false);
		}
		
		// The dialog stays open when a queued rerun has started, so the user sees one continuous
		// progress. dismiss() can throw IllegalArgumentException if the window is no longer
		// attached, and that is ignored.
		if (updateDataProgressDialog != null && !updatingData) {
			try {
				if (updateDataProgressDialog.isShowing()) {
					updateDataProgressDialog.dismiss();
				}
			} catch (IllegalArgumentException e) { }
			updateDataProgressDialog = null;
		}
		
		// Posted to the UI thread, so this method may be called from a background thread. The list
		// is refreshed even when a rerun follows.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				refreshCatalogsList();
			}
		});
	}
	
	/**
	 * To be called after the PNs request is completed.
	 */
	public void onUpdatePNsCompleted(int parsed, int added) {
		updatingPNs = false;
		
		if (updatePNsProgressDialog != null) {
			updatePNsProgressDialog.dismiss();
			updatePNsProgressDialog = null;
		}
		
		// Counts the unread PNs
		PushNotificationsManager pnManager = new PushNotificationsManager(this);
		int unread = pnManager.getUnreadCount();
		
		Log.d(TAG, 
			String.format("PNs request completed. %d parsed, %d added, %d unread.", 
				parsed, 
				added, 
				unread));
		
		refreshUnreadPushNotificationsCount(unread);
		
		if (updatePNsOpenLater) {
			updatePNsOpenLater = false;
			Intent pushIntent = new Intent(this, PushNotificationsActivity.class);
			startActivity(pushIntent);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Updates data after a given time
		long lastUpdate = getOrigamiSharedPreferences().getLong(LAST_UPDATE_KEY, 0);
		long now = System.currentTimeMillis() / 1000;
		// Example: last update at 1000 s and now at 44300 s gives 43300 > 43200, so an update
		// starts. A stored 0 always triggers one. A closing activity starts none.
		if (!isClosing() && now - lastUpdate > UPDATE_INTERVAL) {
			Log.d(TAG, "More than " + UPDATE_INTERVAL + " seconds since last data update, forcing it");
			updateData();
		}
		
		// Clears the history on main activity start
		new HistoryManager(getOrigamiSharedPreferences()).clear();
	}
	
    @Override
    protected void onResume() {
    	super.onResume();

    	// closing is set by restart() and showCriticalErrorAndClose(), so a finishing activity
    	// does no further work here.
    	if (!isClosing()) {
    		// Restarts if the app hasn't been initialized yet
    		boolean firstRun = !getOrigamiSharedPreferences().getBoolean(ORIGAMI_INITIALIZED_KEY, false);
    		if (firstRun) {
    			// Restarting runs onCreate again, which performs the initialization and sets the
    			// flag.
    			restart();
    		}
    		
    		Log.d(TAG, "Resuming main activity (updating push and sending stats)");
    		
    		updatePNs();
    	
    		// Sends stats
    		StatsManager statsManager = new StatsManager(getOrigamiSharedPreferences());
    		statsManager.send(this);

    		// If requested a refresh of the data
    		if (getOrigamiSharedPreferences().getBoolean(FORCE_CATALOGS_REFRESH_KEY, false)) {
    			// Cleared before the refresh so each request refreshes the list only once.
    			getOrigamiSharedPreferences().edit().putBoolean(FORCE_CATALOGS_REFRESH_KEY, false).commit();
    			this.runOnUiThread(new Runnable() {
    				
    				@Override
    				public void run() {
    					refreshCatalogsList();
    				}
    			});
    		}
    	}
    }

    @Override
    protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      Log.d(TAG, "New intent for main activity");
      
      if (intent.getBooleanExtra("open_pns", false)) {
    	  Log.v(TAG, "New intent is for PNs, I will refresh them and open window");
    	  updatePNsOpenLater = true;
    	  updatePNs(true, true);
      }
    }
    
	/**
	 * Restarts the activity.
	 */
	public void restart() {
		// Set first so the registration callback and onResume skip work while this instance
		// finishes.
		closing = true;
		// Reuses the launching intent, so extras such as "open_pns" reach the new instance.
		Intent intent = getIntent();
		// Suppressing the transition both before and after finish(), together with
		// FLAG_ACTIVITY_NO_ANIMATION, makes the restart unanimated.
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	public SharedPreferences getOrigamiSharedPreferences() {
		return getOrigamiSharedPreferences(this);
	}
	
	/**
	 * Static form for callers that have only a Context. It is the same preferences file onCreate
	 * reads for the registration settings.
	 */
	public static SharedPreferences getOrigamiSharedPreferences(Context context) {
		return context.getSharedPreferences(context.getString(R.string.bundle_origami), Context.MODE_PRIVATE);
	}

	public String getStoragePath() {
		return storagePath;
	}

	/** Updates the catalogs list in the current visible fragment. */
	public abstract void refreshCatalogsList();
	
	/**
	 * Updates the unread Push Notifications count in the current visible fragment.
	 * @param count number of unread Push Notifications
	 */
	public abstract void refreshUnreadPushNotificationsCount(int count);
	
	/**
	 * Returns a flag for the activity closing status.
	 * @return <code>true</code> if the activity is closing or restarting
	 */
	public boolean isClosing() {
		return closing;
	}

	/**
	 * Shows a critical error explanation and then closes the app.
	 * @param stringID String resource to show
	 */
	public void showCriticalErrorAndClose(int stringID) {
		closing = true;
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.unexpected_error);
		alertBuilder.setMessage(stringID);
		// Not cancelable, so the only way out is the Close button, which finishes the activity.
		alertBuilder.setCancelable(false);
		alertBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		AlertDialog dialog = alertBuilder.create();
		dialog.show();
	}

	/** Shows a Connection Error explanation. */
	public void showConnectionError() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.connection_error);
		alertBuilder.setMessage(R.string.connection_error_message);
		alertBuilder.setCancelable(false);
		alertBuilder.setPositiveButton(android.R.string.ok, null);
		AlertDialog dialog = alertBuilder.create();
		dialog.show();
	}

}
