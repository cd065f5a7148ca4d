/*
 * Reads and locks the screen orientation of an activity. getActivityOrientation turns the display
 * rotation and its pixel size into an ActivityInfo orientation constant.
 * forceActivityOrientationLandscape uses that reading so that a device already held in reverse
 * landscape stays that way when landscape is locked. Before API 9 only the non-reverse constants
 * are used.
 */
package info.done.origami.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Surface;

public class ActivityOrientationUtils {
	/**
	 * Locks the activity to plain portrait; reverse portrait is never requested here.
	 */
	public static void forceActivityOrientationPortrait(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@SuppressLint("InlinedApi")
	public static void forceActivityOrientationLandscape(Activity activity) {
		// Reverse landscape exists from API 9. A current reading of reverse landscape is kept, so
		// locking does not flip the screen by 180 degrees. Any other reading, portrait ones
		// included, gives plain landscape.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			boolean reverse = getActivityOrientation(activity)
					== ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			activity.setRequestedOrientation(
					!reverse
							? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
							: ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE );
		} else
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	// ------------------------------------------------------------------------

	/**
	 * Detects the current activity's display orientation, falling back
	 * to non-reverse orientations before API 9
	 */
	@SuppressLint("InlinedApi")
    public static int getActivityOrientation(Activity activity) {
		// Detect width and heights of the display
		final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		// The metrics follow the current rotation, so width and height swap as the device turns.
		// Comparing them with the rotation tells whether the device's natural orientation is
		// landscape or portrait.
		final DisplayMetrics dm = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    final int width = dm.widthPixels;
	    final int height = dm.heightPixels;

	    // Now detect the type of device with the width/height ratio
		int orientation = 0;

		// Devices whose natural orientation is landscape
		if ((rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180 || height <= width)
				&& (rotation != Surface.ROTATION_90 && rotation != Surface.ROTATION_270 || width <= height)) {
		    // Reached when the display is wider than tall (or square) at rotation 0 or 180, or
		    // taller than wide at 90 or 270. Example: 1280x800 at ROTATION_0 falls to the default
		    // case and gives landscape; 800x1280 at ROTATION_90 gives portrait.
		    switch(rotation) {
		        case Surface.ROTATION_90:
		        	// default portrait orientation
		        	orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		            break;
		        case Surface.ROTATION_180:
		        	// reverse default landscape orientation
		        	orientation = (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
		        			? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
		        			: ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		            break;
		        case Surface.ROTATION_270:
		        	// reverse default portrait orientation
		        	orientation = (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
		        			? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
		        			: ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		        	break;
		        default:
		        	// default landscape orientation
		        	orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		            break;
		    }
		}

		// Devices whose natural orientation is portrait
		else {
		    // Reached when the display is taller than wide at rotation 0 or 180, or wider than
		    // tall at 90 or 270. Example: 720x1280 at ROTATION_0 gives portrait; 1280x720 at
		    // ROTATION_270 gives reverse landscape from API 9 and plain landscape before.
		    switch(rotation) {
		        case Surface.ROTATION_0:
		        	// default portrait orientation
		        	orientation = (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		        	break;
		        case Surface.ROTATION_90:
		        	// default landscape orientation
		            orientation = (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		            break;
		        case Surface.ROTATION_180:
		        	// reverse default portrait orientation
		        	orientation = (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		            break;
		        case Surface.ROTATION_270:
		        	// reverse default landscape orientation
		        	orientation = (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		            break;
		        default:
		        	// default portrait orientation
		        	orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		        	break;
		    }
		}
	   
	    return orientation;
	}
}
