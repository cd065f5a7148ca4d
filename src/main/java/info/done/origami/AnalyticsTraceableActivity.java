package info.done.origami;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import it.weltalor.app.R;

/**
 * Represents a generic activity, trackable by Google Analytics
 * 
 */
public class AnalyticsTraceableActivity extends FragmentActivity {

	/**
	 * Tracks the actual screen name
	 */
	private String analyticsScreenName = null;
	public static final boolean LOG_ANALYTICS = true;
	public static final String TAG_ANALYTICS = "ANALYTICS";

	/**
	 * Returns the current (assigned) screen name for the activity.
	 * 
	 * @return the screen name, or null if none or empty
	 */
	public String getAnalyticsScreenName() {
		// An empty name counts the same as null, so setting "" stops this screen from being
		// tracked.
		if (analyticsScreenName != null && analyticsScreenName.length()>0)
			return analyticsScreenName;
		return null;
	}

	/**
	 * Sets the current screen name for the activity. Will be used for reporting to Google Analytics
	 * 
	 * @param screenName
	 */
	public void setAnalyticsScreenName(String screenName) {
		this.analyticsScreenName = screenName;
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		String gaTrackingCode = getString(R.string.ga_trackingId);
		
		String msg = "";
		
		// An empty tracking id turns tracking off for every screen, whatever screen name is set.
		if (gaTrackingCode.equals("")) {
			if(LOG_ANALYTICS) Log.i(TAG_ANALYTICS, "Tracking disabled, no GA-ID given");
		}
		else if (getAnalyticsScreenName() != null) {
			Tracker easyTracker = EasyTracker.getInstance(this);
			// The screen name is set on the shared tracker before the hit is built, so the
			// app-view hit sent below carries it.
			easyTracker.set("&cd", analyticsScreenName);
			msg = String.format("Tracking screen: %s (%s)", getAnalyticsScreenName(),getClass().getSimpleName()); 
			if(LOG_ANALYTICS) Log.i(TAG_ANALYTICS, msg);
			easyTracker.send(MapBuilder.createAppView().build());
		}
		else {
			msg = String.format("Current screen will not be tracked: (%s)", getClass().getSimpleName());
			if(LOG_ANALYTICS) Log.i(TAG_ANALYTICS, msg);
		}
	}
}
