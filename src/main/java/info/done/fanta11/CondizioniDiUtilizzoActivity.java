/*
 * Shows the terms-of-use text from an HTML file bundled in the app assets inside a WebView, with
 * an OK label that closes the screen. On devices whose is_tablet integer resource is zero, the
 * screen is locked to portrait.
 */
package info.done.fanta11;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import it.weltalor.app.R;

public class CondizioniDiUtilizzoActivity extends Activity {
	//vars
	private boolean isTablet = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.condizioni_di_utilizzo_activity);
		
		//blocco l'orientamento solo su smartphone
		isTablet = getResources().getInteger(R.integer.is_tablet) != 0;
		// A nonzero is_tablet value leaves the orientation free; any other device is forced to
		// portrait only.
		if( isTablet ) {
			//non settare l'orientamento
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		//setto btn ok
		TextView ok = (TextView) findViewById(R.id.textView_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing returns to whichever activity launched this screen.
				finish();
			}
		});
				
		//carico il testo delle condizioni di utilizzo
		WebView web = (WebView) findViewById(R.id.webview_info);
		web.loadUrl("file:///android_asset/html/testo_condizioni_utilizzo.html");
	}
}
