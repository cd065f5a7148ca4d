/*
 * Shows the first tablet tutorial screen and sets tutorial_tablet_1 to false in the app's private
 * preferences, marking it as seen; the close button finishes the activity.
 */
package info.done.fanta11;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import it.weltalor.app.R;

public class TutorialActivityTablet1 extends Activity {
	
Button chiudi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout follows the orientation at creation time: portrait uses the _port layout, and
		// any other orientation uses the landscape one.
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
			setContentView(R.layout.tutorial_activity_tablet_port);
		else setContentView(R.layout.tutorial_activity_tablet);
		
		SharedPreferences SharedP = getSharedPreferences("SHARED_PREFERENCES_FANTA11", MODE_PRIVATE);
		SharedPreferences.Editor edit = SharedP.edit();
		// The flag is written on creation, so leaving with back also counts as seen.
		edit.putBoolean("tutorial_tablet_1" , false);
		edit.commit();
		
		chiudi=(Button)findViewById(R.id.button_chiudi);
		chiudi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		}
	
}
