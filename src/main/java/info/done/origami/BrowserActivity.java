/*
 * Shows a web page in a WebView, taking the page URL, the window title and a "mobile" flag from
 * the launching Intent's extras. A title-bar spinner runs while each page loads, and the action
 * bar's home button closes the screen.
 */
package info.done.origami;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.weltalor.app.R;

/**
 * Embed a simple Web Browser
 * 
 * 
 */
public class BrowserActivity extends Activity {

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, otherwise Android throws; this
		// enables the indeterminate spinner that the WebViewClient below turns on and off.
		getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.activity_browser);
		
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB  && getActionBar() != null ) 
			getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Set title
		setTitle(getIntent().getStringExtra("title"));
		
		boolean mobileView = getIntent().getBooleanExtra("mobile", false);
		
		WebView wv = (WebView) findViewById(R.id.webView);
		
		// Enable JavaScript
		wv.getSettings().setJavaScriptEnabled(true);
		
		// zoom over the contents
		wv.getSettings().setLoadWithOverviewMode(true);
		// When "mobile" is false or absent, the page gets a wide desktop-style viewport and
		// built-in zoom controls; when it is true, both are turned off.
		wv.getSettings().setUseWideViewPort(!mobileView);
		wv.getSettings().setBuiltInZoomControls(!mobileView);
		
		// Setup Webview clients (for progress signaling)
		
		this.setProgressBarIndeterminate(true);
		// The spinner stays hidden until onPageStarted fires, and onPageFinished hides it again.
		this.setProgressBarIndeterminateVisibility(false);
		
		wv.setWebViewClient(new WebViewClient() {
	         public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        	 setProgressBarIndeterminateVisibility(true);
	         }
	      	 public void onPageFinished(WebView view, String url) {
	      		setProgressBarIndeterminateVisibility(false);
	      	 }
	         
		});

		wv.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean out = false;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			out = true;
		break;
		default:
			out = super.onOptionsItemSelected(item);
		break;
		}
		
		return out;
	}
}
