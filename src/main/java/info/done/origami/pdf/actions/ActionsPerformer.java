/*
 * Carries out one interactive action attached to a catalog page in the PDF viewer. It can open a
 * link or another page, show a note, compose an email, add to a cart, share to a social service,
 * copy text or open a gallery. perform() builds a method name from the action's command and calls
 * the matching public handler by reflection. Each handler reads its arguments from the action and
 * uses the activity for intents, dialogs and the current catalog and page. Bad arguments and
 * dispatch failures are reported through showError as an alert dialog.
 */
package info.done.origami.pdf.actions;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.google.android.gms.plus.PlusShare;

import info.done.origami.BrowserActivity;
import info.done.origami.OrigamiInitializer;
import info.done.origami.OrigamiMainActivity;
import info.done.origami.pdf.PDFActivity;
import info.done.origami.pdf.PagesListDialog;
import info.done.origami.sdk.OrigamiDatabaseUtils;
import info.done.origami.sdk.managers.CartManager;
import info.done.origami.sdk.managers.HistoryManager;
import info.done.origami.sdk.model.Action;
import info.done.origami.sdk.model.Catalog;
import info.done.origami.sdk.model.CatalogPage;

import it.weltalor.app.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class ActionsPerformer {

	public static final boolean LOG = false;
	public static final String TAG = "ACTIONS-PERFORMER";

	/**
	 * Source of the command, its named arguments, label, title and description for every handler.
	 */
	private Action action;
	/**
	 * Supplies the Context for intents and dialogs, plus the open catalog, current page index and
	 * fullscreen flag.
	 */
	private PDFActivity activity;

	public ActionsPerformer(Action action, PDFActivity activity) {
		this.action = action;
		this.activity = activity;
	}

	public void perform() {
		try {
			// Dispatches to the perform<COMMAND> method matching the action's command
			Class<ActionsPerformer> cls = ActionsPerformer.class; 
			String name = "perform" + action.getCommand(); 
			// getMethod only finds public methods, so each handler must stay public and take no
			// arguments; command "LK" resolves to performLK.
			Method method = cls.getMethod(name);
			method.invoke(this);
		} catch (Exception e) {
			e.printStackTrace();
			showError(R.string.action_error_invalid);
		}
	}

	public void performLK() {
		String url = action.getArg("url").trim();
		// Only the exact value "internal" keeps the link inside the app; any other target goes to
		// whichever app handles ACTION_VIEW.
		boolean internal = action.getArg("target").equals("internal");

		// The URL is trimmed first, so a value of only spaces counts as empty and shows the
		// invalid-URL error.
		if (url.length() > 0) {
			if (internal) {
				Intent i = new Intent(activity, BrowserActivity.class);
				// The action's label becomes the in-app browser's title.
				i.putExtra("title", action.getLabel(activity));
				i.putExtra("url", fixURL(url));
				activity.startActivity(i);
			} else {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fixURL(url)));
				activity.startActivity(browserIntent);
			}
		} else {
			showError(R.string.action_error_invalid_url);
		}
	}

	public void performLP() {
		String pguid = action.getArg("guid");
		OrigamiDatabaseUtils db = new OrigamiDatabaseUtils(activity);
		Catalog catalog = null;
		// The catalog is looked up only after the page is found, because its id comes from the
		// page; either lookup failing leads to the page-not-exists error.
		CatalogPage page = db.getPage(pguid);

		if (page != null)
			catalog = db.getCatalog(page.getID_catalogo());

		if (page != null && catalog != null) {
			HistoryManager hm = new HistoryManager(OrigamiMainActivity.getOrigamiSharedPreferences(activity));
			// Records the page being left before navigating; getCurrentPDFPage is used as a
			// zero-based index into the current catalog's pages list.
			hm.put(activity.getCatalog().getIdCat(), activity.getCatalog().pages.get(activity.getCurrentPDFPage()).getID());

			if (catalog.getIdCat().equals(activity.getCatalog().getIdCat())) {
				// Current catalog equals destination, just skipping to page...
				for (CatalogPage p : catalog.pages) {
					if (p.getID().equals(page.getID())) {
						// Only runs for the page whose ID matches, so if the destination is
						// missing from catalog.pages nothing happens.
						hm.removeAndNext(catalog.getIdCat(), p.getID());
						// goToPage takes a one-based number, so the page at list index 4 is passed
						// as 5.
						activity.goToPage(catalog.pages.indexOf(p) + 1);

						break;
					}
				}
			} else {
				// Current catalog is different from destination, just restart current activity...
				activity.finish();
				hm.removeAndNext(catalog.getIdCat(), page.getID());

				Intent i = new Intent(activity, PDFActivity.class);
				i.putExtra("cguid", catalog.getIdCat());
				i.putExtra("pguid", page.getID());
				i.putExtra("fullscreen", activity.isFullscreen());

				activity.startActivity(i);
			}
		} else {
			showError(R.string.action_error_page_not_exists);
		}
	}

	public void performNT() {
		String text = action.getArg("text");

		if (text.length() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(text).setTitle(action.getLabel(activity));

			AlertDialog dialog = builder.create();
			dialog.show();

			// Called after show(), once the dialog has been displayed.
			PagesListDialog.drawDialogCloseIcon(dialog);
		} else {
			showError(R.string.action_error_empty_note);
		}
	}

	@SuppressLint("DefaultLocale")
	public void performEM() {
		String to = action.getArg("to");
		String subject = action.getArg("subject");
		String text = action.getArg("text");

		final Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");

		// EXTRA_EMAIL expects a String array; a null recipient becomes an empty array.
		i.putExtra(Intent.EXTRA_EMAIL , to == null ? new String[0] : new String[] { to });
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT , text);

		try {
			List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(i, 0);
			ResolveInfo best = null;

			// No break, so the last activity whose package ends in ".gm" or whose class name
			// contains "gmail" wins; if none match, the intent stays implicit and the system picks
			// the app.
			for (ResolveInfo info : matches)
				if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
					best = info;

			if (best != null)
				i.setClassName(best.activityInfo.packageName, best.activityInfo.name);

			activity.startActivity(i);            
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}        
	}

	public void performCR() {
		String code = action.getArg("code").trim();
		String description = action.getArg("description").trim();

		if (code.length() > 0) {
			Catalog catalog = activity.getCatalog();
			CatalogPage page = catalog.pages.get(activity.getCurrentPDFPage());

			// The cart entry is tagged with the current catalog id and current page id, next to
			// the code and description.
			new CartManager(activity).add(code, description, catalog.getIdCat(), page.getID());
			new CartManager(activity).get();
			// The code is inserted into the localized confirmation through String.format.
			Toast.makeText(activity, String.format(activity.getString(R.string.action_type_CR_added), code), Toast.LENGTH_SHORT).show();
		} else {
			showError(R.string.action_error_invalid_cart_code);
		}
	}

	public void performFB() {
		final String title = action.getTitle().trim();
		final String description = action.getArg("description").trim();
		final String url = action.getArg("url").trim();
		final String picture = action.getArg("picture").trim();

        // The true flag allows the login UI to appear; the feed dialog is only built once the
        // session reports it is opened.
        Session.openActiveSession(activity, true, new Session.StatusCallback() {

            @Override  
            public void call(Session session, SessionState state, Exception exception) {
                if (session.isOpened()) {  
                    Bundle params = new Bundle();
                    if (title.length() > 0)
                        params.putString("name", title);
                    if (description.length() > 0)
                        params.putString("description", description);
                    if (url.length() > 0)
                        params.putString("link", fixURL(url));
                    if (picture.length() > 0)
                        params.putString("picture", fixURL(picture));
                    
                    new WebDialog.FeedDialogBuilder(activity,Session.getActiveSession(),params)
                    .setOnCompleteListener( new WebDialog.OnCompleteListener() {
                        @Override
                        public void onComplete (android.os.Bundle values, FacebookException error) {
                            // A post_id is only returned after an actual post, so cancelling the
                            // dialog shows no confirmation.
                            if( values != null && values.getString("post_id") != null && values.getString("post_id").length() > 0 ) {
                                Toast.makeText(activity, R.string.action_type_FB_shared, Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .build().show();
                }
            }
        });
	}

	public void performGP() {
		// A missing text argument becomes an empty string; the content URL is set only when the
		// url argument is non-empty.
		String text = (action.getArg("text") != null) ? action.getArg("text") : "";
		String url = action.getArg("url");

		PlusShare.Builder builder = new PlusShare.Builder(activity);
		builder.setType("text/plain");
		builder.setText(text);
		if (url != null && url.length() > 0)
			builder.setContentUrl(Uri.parse(fixURL(url)));

		activity.startActivity(builder.getIntent());
	}

	public void performTW() {
		// Create a plain-text share intent with the tweet text:
		String tweetText = (action.getArg("text") != null) ? action.getArg("text") : "";
		Intent tweetIntent = new Intent(Intent.ACTION_SEND);
		tweetIntent.putExtra(Intent.EXTRA_TEXT, tweetText);
		tweetIntent.setType("text/plain");

		// Narrow down to official Twitter app, if available:
		List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
		boolean resolved = false;
		// Stops at the first package starting with com.twitter.android.
		for (ResolveInfo info : matches) {
			if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
				tweetIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                resolved = true;
				break;
			}
		}

		if (resolved) {
			activity.startActivity(tweetIntent);
		} else {
			try {
				// Without the Twitter app, the web tweet page opens in an in-app dialog, with the
				// text form-encoded, so "a b&c" becomes "a+b%26c".
				showWebViewDialog("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(tweetText, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				showError(R.string.action_error_invalid);
			}
		}
	}
	
	@SuppressLint("DefaultLocale")
	public void performLI() {
		String postUrl = action.getArg("url").trim();
		
		if (postUrl.length() > 0) {
			// Same scheme rule as fixURL, applied inline.
			if (!postUrl.startsWith("http://") && !postUrl.startsWith("https://"))
				postUrl = "http://" + postUrl;

			String title = action.getTitle().trim();
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			// Title and URL are sent as one text on two lines.
			i.putExtra(Intent.EXTRA_TEXT, title + "\n" + postUrl);
			
			List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(i, 0);
			ResolveInfo best = null;
			
			// Package names are compared in lower case, and without a break the last LinkedIn
			// match is used.
			for (ResolveInfo info : matches)
				if (info.activityInfo.packageName.toLowerCase().startsWith("com.linkedin.android"))
					best = info;
			
			if (best != null) {
				i.setClassName(best.activityInfo.packageName, best.activityInfo.name);
				activity.startActivity(i);
			} else {
	            try {
                    showWebViewDialog("https://www.linkedin.com/cws/share?url=" + URLEncoder.encode(postUrl, "UTF-8"));
	            } catch (UnsupportedEncodingException e) {
	                showError(R.string.action_error_invalid);
                }
			}
		} else {
			showError(R.string.action_error_invalid_url);
		}
	}

	@SuppressLint("DefaultLocale")
	public void performWA() {
		// Trimmed text is shared even when empty.
		String text = action.getArg("text").trim();
		Intent i = new Intent(Intent.ACTION_SEND);
	    i.setType("text/plain");
	    i.putExtra(Intent.EXTRA_TEXT, text);
	    
	    List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(i, 0);
		ResolveInfo best = null;
		
		for (ResolveInfo info : matches)
			if (info.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp"))
				best = info;
		
		// There is no web fallback here, so without a com.whatsapp package the user gets the
		// no-WhatsApp error.
		if (best != null) {
			i.setClassName(best.activityInfo.packageName, best.activityInfo.name);
			activity.startActivity(i);
		} else {
			showError(R.string.action_error_no_wa_app);
		}
	}

	public void performYT() {
		String url = action.getArg("url").trim();

		if (url.length() > 0) {
			if (!url.startsWith("http://") && !url.startsWith("https://"))
				url = "http://" + url;
			
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(browserIntent);
		} else {
			showError(R.string.action_error_invalid_url);
		}
	}

	@SuppressLint("NewApi")
	public void performCP() {
		String text = action.getArg("text").trim();

		// Before Honeycomb only the text clipboard exists; newer versions use ClipData, and the
		// NewApi lint is silenced because this check guards that branch.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		} else  {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE); 
			// The copied text serves as both the clip label and its content.
			ClipData clip = ClipData.newPlainText(text,text);
			clipboard.setPrimaryClip(clip);
		}

		// The confirmation is shown on both clipboard paths.
		Toast.makeText(activity, R.string.action_type_CP_copied, Toast.LENGTH_SHORT).show();
	}

	public void performGA() {
		String galleria = action.getArg("gallery").trim();

		if (galleria.length() > 0) {
			try {
				// Turns the gallery argument into a full URL; a MalformedURLException here shows
				// the generic error.
				URL browserUrl = OrigamiInitializer.getURLGallery(activity, galleria);

				Intent i = new Intent(activity, BrowserActivity.class);
				i.putExtra("title", action.getLabel(activity));
				i.putExtra("url", browserUrl.toExternalForm());
				// The "mobile" flag is always set to true for galleries.
				i.putExtra("mobile", true);
				activity.startActivity(i);
			} catch (MalformedURLException e) {
				showError(R.string.action_error_invalid);
			}
		} else {
			showError(R.string.action_error_invalid);
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void showWebViewDialog(String url) {
		// The layout is inflated without a parent because the Dialog becomes its container through
		// setContentView.
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_webview, null);
		WebView webView = (WebView)view.findViewById(R.id.webView);
		Dialog dialog = new Dialog(activity);

		// The dialog title comes from the action's description, not its label.
		dialog.setTitle(action.getDescription(activity));
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.show();

		// A plain WebViewClient keeps pages and their links loading inside this WebView instead of
		// handing them to an external browser.
		webView.setWebViewClient(new WebViewClient());
		// JavaScript is turned on for the web share pages loaded here.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		
		PagesListDialog.drawDialogCloseIcon(dialog);
	}
	
	public void showError(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setIcon(R.drawable.action_error);
		builder.setTitle(R.string.action_cannot_perform);
		builder.setMessage(message);

		// A null listener still lets the OK button dismiss the dialog.
		builder.setPositiveButton(android.R.string.ok, null);

		builder.create().show();
	}

	public void showError(int resId) {
		// Resolves the string resource and delegates to the String overload.
		showError(activity.getString(resId));
	}

	private static String fixURL(String url) {
		return !url.startsWith("http://") && !url.startsWith("https://") ? "http://" + url : url;
	}
}
