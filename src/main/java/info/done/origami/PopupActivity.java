package info.done.origami;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.done.origami.ui.ActivityOrientationUtils;

import it.weltalor.app.R;

/**
 * Implements some simple methods for showing a window as a popup.
 *
 */
public class PopupActivity extends AnalyticsTraceableActivity {
	
	/**
	 * null means back, Up and the close icon dismiss without asking.
	 */
	private String confirmOnDismissing = null;
	
	@SuppressLint("NewApi")
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		// Minimal interface is enabled only on Honeycomb or newer Android versions
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	// With an action bar, an Up arrow is used. The close icon below is added only when
	    	// there is no action bar but a TextView title exists.
	    	ActionBar actionBar = getActionBar();

	    	if (actionBar != null) {
		    	// Shows a back-arrow to the parent activity
		    	actionBar.setDisplayHomeAsUpEnabled(true);
	    	}
	    	
	    	// Shows a "Close" icon in the header
	    	View title = findViewById(android.R.id.title);
	    	if (actionBar == null && title != null && title instanceof TextView) {
	    		
	    		// The title is replaced, at the same index, by a horizontal header. The header
	    		// holds the title (weight 1, taking the remaining width) followed by the close
	    		// icon.
	    		ViewGroup parent = (ViewGroup) title.getParent();
	            int index = parent.indexOfChild(title);
	            parent.removeView(title);
	            LinearLayout header = new LinearLayout(this);
	            header.setOrientation(LinearLayout.HORIZONTAL);
	            header.setGravity(Gravity.CENTER_VERTICAL);
	            parent.addView(header, index, new LinearLayout.LayoutParams(
	              LinearLayout.LayoutParams.FILL_PARENT,
	              LinearLayout.LayoutParams.WRAP_CONTENT)
	            );
	            title.setLayoutParams(new LinearLayout.LayoutParams(
	              0,
	              LinearLayout.LayoutParams.WRAP_CONTENT,
	              1)
	            );
	            header.addView(title);
	            
	            ImageView icon = new ImageView(this);
	            // Stays -1 if the activity info cannot be read, which selects the default icon.
	            int theme = -1;
	            try {
	    	    	PackageManager manager = getPackageManager();
	    	    	ActivityInfo info = manager.getActivityInfo(getComponentName(), 0);
	    	    	theme = info.theme;
	            } catch (PackageManager.NameNotFoundException e) {
	            }
	            // The white icon is used only for the dark popup theme.
	            if (theme == R.style.PopupActivityDark) {
	            	icon.setImageResource(R.drawable.navigation_cancel_white);
	            } else {
	            	icon.setImageResource(R.drawable.navigation_cancel);
	            }
	            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	            icon.setAdjustViewBounds(false);
	            icon.setClickable(true);
	            icon.setPadding(20, 10, 20, 10);
	            header.addView(icon, new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.WRAP_CONTENT,
	                LinearLayout.LayoutParams.FILL_PARENT)
	              );
	            icon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (confirmDismissing()) {
							finish();
						}
					}
				});
	    	}
	    }
	    
	    // Only phones are affected. The resource must be exactly "p" or "l"; any other value
	    // leaves the orientation alone.
	    if (OrigamiInitializer.isPhone(this)) {
	    	String orientation = getString(R.string.force_popup_orientation_phone);
	    	if (orientation.equals("p")) {
	    		ActivityOrientationUtils.forceActivityOrientationPortrait(this);
	    	}
	    	if (orientation.equals("l")) {
	    		ActivityOrientationUtils.forceActivityOrientationLandscape(this);
	    	}
	    }
	}
	
	/**
	 * Sets the size of this activity on large screens.
	 * @param hRate Width of the window / Width of the screen (0-1).
	 * @param vRate Height of the window / height of the screen (0-1).
	 */
	public void setPopupSize(float hRate, float vRate) {
		// Applies only to the LARGE size bucket. Other sizes, including XLARGE, keep their default
		// window size.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {

			Window window = getWindow();
	        Display display = getWindowManager().getDefaultDisplay(); 
	        int width = display.getWidth();
	        int height = display.getHeight();
	        
	        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
	        // Copying the current attributes first keeps everything but width and height
	        // unchanged.
	        wmlp.copyFrom(window.getAttributes());
	        // Example: a 1280 px wide display with hRate 0.75 gives a 960 px window.
	        wmlp.width = (int) (width * hRate);
            wmlp.height = (int) (height * vRate);

	        window.setAttributes(wmlp);
		}
	}
	
	/**
	 * Enables the dismissing confirmation to be shown when back button is hit.
	 * @param message Message for the user in any language.
	 * @param preventFinishOnTouchOutside if <code>true</code> touching outside the window doesn't close it
	 */
	@SuppressLint("NewApi")
	public void setConfirmOnDismissing(String message, boolean preventFinishOnTouchOutside) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Below API 11 only the message is stored; touch-outside behaviour is left unchanged.
			setFinishOnTouchOutside(!preventFinishOnTouchOutside);
		}
		confirmOnDismissing = message;
	}
	
	/**
	 * Enables the dismissing confirmation to be shown when back button is hit.
	 * @param messageID of the string
	 * @param preventFinishOnTouchOutside if <code>true</code> touching outside the window doesn't close it
	 */
	public void setConfirmOnDismissing(int messageID, boolean preventFinishOnTouchOutside) {
		setConfirmOnDismissing(getString(messageID), preventFinishOnTouchOutside);
	}
	
	/**
	 * Returns true only when no message is set. Otherwise it shows the dialog and returns false,
	 * and the dialog's OK button finishes the activity. Callers must finish only on true.
	 */
	private boolean confirmDismissing() {
		boolean ret = false;
		if (confirmOnDismissing == null) ret = true;
		else {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(confirmOnDismissing);
			builder.setCancelable(false);
			builder.setNegativeButton(android.R.string.cancel, null);
			
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		return ret;
	}

	@Override
	public void onBackPressed() {
		if (confirmDismissing()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
	    switch (item.getItemId()) {
	        // Respond to the action bar's Up/Home button
	        case android.R.id.home:
	        	if (confirmDismissing()) {
	        		finish();
	        	}
	        	// The Up event counts as handled even when the user cancels the confirmation.
	        	ret = true;
	            break;
	        default:
	        	ret = super.onOptionsItemSelected(item);
	    }
	    return ret;
	}
	
}
