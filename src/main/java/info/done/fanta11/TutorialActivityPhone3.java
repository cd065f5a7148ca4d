/*
 * Shows the third phone tutorial screen and sets tutorial_phone_3 to false in the app's private
 * preferences, marking it as seen; the close button finishes the activity.
 */
package info.done.fanta11;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import it.weltalor.app.R;

public class TutorialActivityPhone3 extends Activity {
	Button chiudi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorials_phone_3);
		
		SharedPreferences SharedP = getSharedPreferences("SHARED_PREFERENCES_FANTA11", MODE_PRIVATE);
		SharedPreferences.Editor edit = SharedP.edit();
		// The flag is written on creation, so leaving with back also counts as seen.
		edit.putBoolean("tutorial_phone_3" , false);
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
