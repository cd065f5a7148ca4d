/*
 * Collects the user's contact details, checks the required fields, and hands an email intent to a
 * mail app with those details and the cart contents as its body. The send button builds the text
 * from two parallel arrays of label strings and input ids, then appends one line per CartManager
 * item. The prev button just closes the screen.
 */
package info.done.origami;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import info.done.origami.sdk.managers.CartManager;
import info.done.origami.sdk.model.Cart;

import it.weltalor.app.R;

import java.util.List;

public class CartFormActivity extends PopupActivity {

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart_form);
		
		setAnalyticsScreenName("Dati Carrello");
		
		// Toolbar "buttons"
		CartActivity.makeToolbarButton(findViewById(R.id.prev), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				previous();
			}

		});
		
		CartActivity.makeToolbarButton(findViewById(R.id.send), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				send();
			}

		});
	}

	private void previous() {
		finish();
	}
	

	@SuppressLint("DefaultLocale")
	private void send() {
		
		String message = "";
		
		
		// Labels and input ids are matched by index, so both arrays must keep the same order and
		// length.
		int[] cartVoiceIds = {
			R.string.cart_user_data_name,
			R.string.cart_user_data_tel,
			R.string.cart_user_data_email,
			R.string.cart_user_data_city,
			R.string.cart_user_data_region,
			R.string.cart_user_data_country,
			R.string.cart_user_data_note	
		};
		
		int[] userDataFormIds = {
				R.id.data_name,
				R.id.data_tel,
				R.id.data_email,
				R.id.data_city,
				R.id.data_region,
				R.id.data_country,
				R.id.data_note
		};
		
		
		for(int i=0; i<cartVoiceIds.length; i++) {
			
			String cartVoice = getString(cartVoiceIds[i]).trim();
			String content = ((TextView)findViewById(userDataFormIds[i])).getText().toString().trim(); 
				
			// labels marked with "*" are required fields
			if( cartVoice.contains("*") && content.length() == 0 ) {
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				
				dialog.setMessage(String.format(getString(R.string.cart_user_data_required), cartVoice.replace("*", "").trim()));
				dialog.setPositiveButton(android.R.string.ok, null);
				
				dialog.create().show();
				
				return;
				
			}
			
			// Empty optional fields are left out; a filled one adds a line like "Label: text",
			// with the label's asterisk removed.
			if(content.length()>0)
				message += cartVoice.replace("*", "").trim() + ": " + content + "\n";
			
		}
				
		message += "\n" + getString(R.string.cart_contents) + ":\n\n";
		
		List<Cart> cartItems = new CartManager(this).get();
		
		for(Cart item : cartItems)
			message += item.toString() + "\n";
						
		SharedPreferences preferences = getSharedPreferences(getString(R.string.bundle_origami), Context.MODE_PRIVATE);
		// The recipient comes from the "cart_email" preference; if it is missing or blank,
		// EXTRA_EMAIL is an empty array, which leaves the recipient to the mail app.
		String emailAddress = preferences.getString("cart_email", "");
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, (emailAddress.trim().length()>0 ? new String[]{ emailAddress.trim() } : new String[]{  }));
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(getString(R.string.title_activity_cart), getString(R.string.app_name)));
		emailIntent.putExtra(Intent.EXTRA_TEXT, message);
		
		try {
			
			PackageManager pm = getPackageManager();
		    List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
		    ResolveInfo best = null;
		    
		    // prefer Gmail when available
		    for (final ResolveInfo info : matches)
		    	if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) 
		    		best = info;
		    
		    if (best != null)
		    	emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
		    	
				
			startActivity(emailIntent);

		} catch (ActivityNotFoundException ex) {
		    Toast.makeText(this, 
		      "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
}
