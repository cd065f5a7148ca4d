/*
 * Displays a catalog's pages as PDFs in a pager while a PDFDownloader fetches the files in the
 * background and reports progress to a status bar. onCreate loads the catalog named by the cguid
 * intent extra. It picks the orientation and single or double page layout, and wires pager events
 * to the actions overlay, the stats and the dialogs. The catalog's page list is indexed by the
 * same 0-based page numbers the pager reports, and currentPDFPage tracks it. The current page and
 * the fullscreen state go into the saved instance state and come back in onCreate; the pguid and
 * fullscreen extras let other screens open a chosen page.
 */
package info.done.origami.pdf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.radaee.pdf.Global;

import info.done.origami.AnalyticsTraceableActivity;
import info.done.origami.CartActivity;
import info.done.origami.OrigamiInitializer;
import info.done.origami.pdf.actions.ActionsDialog;
import info.done.origami.pdf.actions.ActionsOverlay;
import info.done.origami.pdf.pager.OnPDFPagerEventsListener;
import info.done.origami.pdf.pager.PDFPager;
import info.done.origami.pdf.view.PDFView;
import info.done.origami.sdk.OrigamiDatabaseUtils;
import info.done.origami.sdk.managers.StatsManager;
import info.done.origami.sdk.model.Action;
import info.done.origami.sdk.model.Catalog;
import info.done.origami.sdk.model.CatalogPage;
import info.done.origami.ui.ActivityOrientationUtils;

import it.weltalor.app.MainActivity;
import it.weltalor.app.R;

import java.util.List;

public class PDFActivity extends AnalyticsTraceableActivity {
	
	/* Constants */
	
	public static final boolean LOG = true;
	public static final String TAG = "PDF-ACTIVITY";
	
	/* Attributes */
	
	private SharedPreferences SPOrigami;
	/**
	 * Loaded in onCreate from the cguid extra; every page index used in this activity is an index
	 * into its pages list.
	 */
	private Catalog catalog;
	
	/* Dialogs */
	
	private PageOptionsDialog pageOptionsDialog;
	private PagesListDialog pagesListDialog;
	private ActionsDialog actionsDialog;
	
	/* Views */
	
	private PDFPager pager;
	private TextView title;
	private TextView downloaderStatus;
	private ProgressBar downloaderProgress;
	private View toolbarTop;
	private View toolbarBottom;
	/**
	 * True while the toolbars are visible; isFullscreen returns its negation.
	 */
	private boolean toolbarToggle = true;
	
	/* Support */
	
	private PDFDownloader downloader;
	private ActionsOverlay actionsOverlay;
	
	/* Stats */
	
	private StatsManager statsManager;
	
	/* State */
	
	private int currentPDFPage;
	
	/* Methods */
	
	@Override
	@SuppressLint("DefaultLocale")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Holds the cart_enabled flag read when the cart button is set up.
		SPOrigami = getSharedPreferences(getApplicationContext().getString(R.string.bundle_origami), Activity.MODE_PRIVATE);
		
		// No title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Content view
		setContentView(R.layout.activity_pdf);
		
		// Objects
		pager = (PDFPager) findViewById(R.id.pager);
		title = (TextView) findViewById(R.id.title);
		downloaderStatus = (TextView) findViewById(R.id.downloaderStatus);
		downloaderProgress = (ProgressBar) findViewById(R.id.downloaderProgress);
		toolbarTop = findViewById(R.id.toolbarTop);
		toolbarBottom = findViewById(R.id.toolbarBottom);
		final PDFActivity activity = this;
		
		// Home icon on top menu bar
		findViewById(R.id.ImageView_icon_home).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, MainActivity.class);
				intent.putExtra("goto_root", true);
				activity.startActivity(intent);
			}
		});
		
		// Init global
		Global.Init(this);
		Global.setAnnotTransparency(0);
		Global.activeStandard(this, getString(R.string.pdf_license_company), getString(R.string.pdf_license_email),
				getString(R.string.pdf_license_key));
		
		// Get catalog
		OrigamiDatabaseUtils db = new OrigamiDatabaseUtils(this);
		String cguid = getIntent().getStringExtra("cguid");
		// The rest of onCreate dereferences this catalog at once, so the cguid extra must name a
		// catalog in the database.
		catalog = db.getCatalog(cguid);
		
		// Catalog title
		title.setText(catalog.getName());
		
		// Analytics screen name
		setAnalyticsScreenName("Catalogo visualizzato: " + catalog.getName());
		
		// Hide downloaded status by default
		hideDownloaderStatus();
		
		// Downloader
		downloader = new PDFDownloader(catalog, this) {
			
			@Override
			protected void onPreExecute() {
				displayDownloaderStatus(0, PDFActivity.this.catalog.pages.size());
			}
			
			@Override
			protected void onProgressUpdate(Integer... values) {
				// values[0] is the number of files done and values[1] the total, passed straight
				// to the status bar.
				displayDownloaderStatus(values[0], values[1]);
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				
				if(!result) {
					
					// Set error on pdf pager
					pager.setError();
					
					// Hide status
					displayDownloaderStatus(PDFActivity.this.catalog.pages.size(), PDFActivity.this.catalog.pages.size());
					
					// Show dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(R.string.download_error);
					builder.setMessage(R.string.download_error_message);
					// Not cancelable, so the user must press OK to close it.
					builder.setCancelable(false);
					builder.setPositiveButton(android.R.string.ok, null);
					builder.create().show();
					
				}
				
			}
			
		};
		
		// Load catalog orientation (catalog value 2 forces landscape, 1 forces portrait)
		int forceActivityOrientation = Configuration.ORIENTATION_UNDEFINED;
		int catalogOrientation = catalog.getOrientation();
		
		if(catalogOrientation == 2) {
			forceActivityOrientation = Configuration.ORIENTATION_LANDSCAPE;
		}
		
		if(catalogOrientation == 1) {
			forceActivityOrientation = Configuration.ORIENTATION_PORTRAIT;
		}
		
		if(LOG) {
			Log.i(TAG, "Catalog orientation is: " + catalog.getOrientationString().toUpperCase() + " (" + catalogOrientation + ")");
		}
		
		// Check string resource
		String forceOrientation = getString(R.string.force_pdf_orientation);
		
		// The string resource is checked after the catalog value, so it wins: a catalog with value
		// 1 and the resource "l" ends up landscape.
		if(forceOrientation.equals("l")) {
			forceActivityOrientation = Configuration.ORIENTATION_LANDSCAPE;
		}
		
		if(forceOrientation.equals("p")) {
			forceActivityOrientation = Configuration.ORIENTATION_PORTRAIT;
		}
		
		// Logging
		if(LOG) {
			Log.d(TAG, "Configuration force orientation to: " + (forceOrientation.length() > 0 ? forceOrientation.toUpperCase() : "(none)"));
		}
		
		// Force activity orientation
		if(forceActivityOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			ActivityOrientationUtils.forceActivityOrientationLandscape(this);
		}
		
		if(forceActivityOrientation == Configuration.ORIENTATION_PORTRAIT) {
			ActivityOrientationUtils.forceActivityOrientationPortrait(this);
		}
		
		// Get activity orientation
		int activityOrientation = getResources().getConfiguration().orientation;
		boolean sizeTablet = OrigamiInitializer.isTablet(this);
		boolean pagerDoublePage = sizeTablet && activityOrientation == Configuration.ORIENTATION_LANDSCAPE &&
				(catalogOrientation == 0 || catalogOrientation == 1);
		
		// Logging
		if(LOG) {
			Log.d(TAG, "Activity orientation now is: " + (activityOrientation == Configuration.ORIENTATION_LANDSCAPE ? "L" : "P"));
			Log.v(TAG, String.format("Device size is: %s", sizeTablet ? "Tablet" : "Phone"));
			Log.d(TAG, "Displaying double page? " + (pagerDoublePage ? "Yes" : "No"));
		}
		
		// Load files
		pager.loadPDF(downloader.getPDFs(), pagerDoublePage, this);
		
		// Actions layer
		actionsOverlay = new ActionsOverlay(this, (ViewGroup) findViewById(R.id.pagerWrapper));
		
		// Stats
		statsManager = new StatsManager(getSharedPreferences(getString(R.string.bundle_origami), Activity.MODE_PRIVATE));
		
		// Page label
		final TextView pageLabel = (TextView) findViewById(R.id.pageLabel);
		
		// Listener for page change
		pager.setOnPDFPagerEventsListener(new OnPDFPagerEventsListener() {
			
			@Override
			public void onPDFPageChanged(int currentPDFPage, int nextPDFPage) {
				
				if(LOG) {
					// A -1 argument means no page on that side; it is formatted as null, which %d
					// prints as "null".
					Log.i(TAG, String.format("PDF page changed: %d, %d", currentPDFPage == -1 ? null : currentPDFPage, nextPDFPage == -1 ? null : nextPDFPage));
				}
				
				// Current PDF page
				PDFActivity.this.currentPDFPage = Math.max(0, currentPDFPage);
				
				// Page label
				if(currentPDFPage == -1 || nextPDFPage == -1) {
					pageLabel.setText(
						String.format(getString(R.string.page_no_of), currentPDFPage != -1 ? currentPDFPage + 1 : nextPDFPage + 1, catalog.pages.size())
					);
				} else {
					pageLabel.setText(
						String.format(getString(R.string.pages_no_of), currentPDFPage + 1, nextPDFPage + 1, catalog.pages.size())
					);
				}
				
				// Prioritize the visible pages in the downloader
				if(currentPDFPage != -1) {
					// Visible pages are moved ahead in the download queue.
					downloader.prioritize(currentPDFPage);
				}
				
				if(nextPDFPage != -1) {
					downloader.prioritize(nextPDFPage);
				}
				
				// Actions
				actionsOverlay.clearActions();
				
				if(currentPDFPage != -1) {
					actionsOverlay.addActions(catalog.pages.get(currentPDFPage).azioni, currentPDFPage);
				}
				
				if(nextPDFPage != -1) {
					actionsOverlay.addActions(catalog.pages.get(nextPDFPage).azioni, nextPDFPage);
				}
				
				// Bring absolute views to front
				toolbarTop.bringToFront();
				toolbarBottom.bringToFront();
				downloaderProgress.bringToFront();
				
			}
			
			@Override
			public void onPDFPageSingleTap(int pdfPage, float relativeX, float relativeY) {
				
				if(LOG) {
					Log.i(TAG, String.format("PDF page %d single tap in %.2f %.2f", pdfPage, relativeX, relativeY));
				}
				
				// Dismiss current dialog if any
				if(actionsDialog != null) {
					actionsDialog.dismiss();
				}
				
				List<Action> actions = actionsOverlay.search(pdfPage, relativeX, relativeY);
				
				// A tap on an action area opens its actions; a tap anywhere else toggles full
				// screen instead.
				if(!actions.isEmpty()) {
					actionsDialog = new ActionsDialog(actions, activity).show();
				}
				
				if(actions.isEmpty()) {
					toggleFullscreen();
				}
				
			}
			
			@Override
			public void onPDFPageLongPress(int currentPDFPage) {
				openPageOptionsDialog();
			}
			
			@Override
			public void onPDFPageResumeOverlay(int page1, int page2) {
				actionsOverlay.resumeOverlay(page1, page2);
			}
			
			@Override
			public void onPDFPageSuspendOverlay() {
				actionsOverlay.suspendOverlay();
			}
			
			@Override
			public void onPDFPageRedrawOverlay(int page1, int page2, RectF rect1, RectF rect2) {
				actionsOverlay.redrawOverlay(page1, page2, rect1, rect2);
			}
			
			@Override
			public void onPDFPageZoom(int pdfPage, float relativeX, float relativeY, float factor) {
				
				if(LOG) {
					Log.i(TAG, String.format("PDF page %d zoom in %.2f %.2f, factor %.2f", pdfPage, relativeX, relativeY, factor));
				}
				
				// Tap position is stored in percent, and the zoom factor maps to a value from 1
				// up: factor 0 gives 1, factor 1 gives 4.
				statsManager.addStatPageZoom(catalog.pages.get(pdfPage).getID(), relativeX * 100f, relativeY * 100f, 1 + 3 * factor);
				
			}
			
		});
		
		// Bottom menu options
		makeToolbarButton(R.id.navigation_up, R.id.title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		makeToolbarButton(R.id.page_options, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPageOptionsDialog();
			}
		});
		
		makeToolbarButton(R.id.pages_list, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPagesListDialog();
			}
		});
		
		// The cart button exists only in layouts that define it. It is shown only when the
		// database has a cart and the cart_enabled preference is true.
		if(findViewById(R.id.footerCarrello) != null) {
			makeToolbarButton(R.id.footerCarrello, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(activity, CartActivity.class));
				}
			});
			findViewById(R.id.footerCarrello).setVisibility(db.hasCart()	&& SPOrigami.getBoolean("cart_enabled", false) ? View.VISIBLE : View.GONE);
		}
		
		// Initial page
		currentPDFPage = 0;
		
		// Extras
		if(savedInstanceState != null && savedInstanceState.containsKey("page")) {
			
			// Restore page
			currentPDFPage = savedInstanceState.getInt("page", 0);
			
		} else if(getIntent().hasExtra("pguid")) {
			
			// Search page and go to it
			CatalogPage catalogPage = catalog.searchPageByGUID(getIntent().getStringExtra("pguid"));
			
			if(catalogPage != null) {
				goToPage(catalog.pages.indexOf(catalogPage) + 1);
			}
			
		}
		
		// Set page
		pager.setCurrentPDFPage(currentPDFPage);
		
		// Trigger downloader
		downloader.execute();
		
		// Fullscreen
		if((savedInstanceState != null && savedInstanceState.getBoolean("fullscreen", false)) || getIntent().getBooleanExtra("fullscreen", false)) {
			toggleFullscreen();
		}
		
	}
	
	/**
	 * Go to a catalog page
	 * 
	 * @param page	The page (1 is the first)
	 */
	public void goToPage(int page) {
		// Pages outside 1 to the page count are ignored; page 1 maps to index 0.
		if(page >= 1 && page <= catalog.pages.size()) {
			this.currentPDFPage = page - 1;
			pager.setCurrentPDFPage(this.currentPDFPage);
		}
	}
	
	/**
	 * Get the current PDF page index (0 is the first)
	 */
	public int getCurrentPDFPage() {
		return currentPDFPage;
	}
	
	/**
	 * @see PDFPager#getCurrentPDFPages()
	 */
	public int[] getCurrentPDFPages() {
		return pager.getCurrentPDFPages();
	}
	
	/**
	 * Get the currently loaded catalog
	 * 
	 * @return Catalog
	 */
	public Catalog getCatalog() {
		return catalog;
	}
	
	/**
	 * Get the path on the local filesystem of the Nth PDF
	 * 
	 * @param index
	 */
	public String getPDFPath(int index) {
		// Index into the downloader's list of local PDF paths.
		return downloader.getPDFs().get(index);
	}
	
	/**
	 * Open page options dialog
	 */
	public void openPageOptionsDialog() {
		
		int[] currPages = getCurrentPDFPages();
		
		if(pageOptionsDialog != null) {
			pageOptionsDialog.dismiss();
		}
		
		// Passes the first two entries of the pager's visible pages array to the dialog.
		pageOptionsDialog = new PageOptionsDialog(this, currPages[0], currPages[1]).show();
		
	}
	
	/**
	 * Open pages list dialog
	 */
	public void openPagesListDialog() {
		
		if(pagesListDialog != null) {
			pagesListDialog.dismiss();
		}
		
		// The no_search extra, when true, opens the list without search.
		boolean disableSearch = getIntent().getBooleanExtra("no_search", false);
		pagesListDialog = new PagesListDialog(catalog.pages, downloader.getThumbs(), this).show(!disableSearch);
		
	}
	
	/**
	 * Highlight all actions
	 */
	public void highlightActions() {
		
		if(actionsOverlay != null) {
			
			// With no actions on the visible pages a toast is shown instead.
			if(actionsOverlay.getActionsCount() > 0) {
				actionsOverlay.highlight();
			} else {
				Toast.makeText(this, R.string.page_options_no_actions, Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}

	/**
	 * Hide the downloader status
	 */
	protected void hideDownloaderStatus() {
		downloaderStatus.setVisibility(TextView.GONE);
		downloaderProgress.setVisibility(ProgressBar.GONE);
	}
	
	/**
	 * Display the downloader status
	 * 
	 * @param current	Current file
	 * @param total		Total files
	 */
	protected void displayDownloaderStatus(int current, int total) {
		
		// For example, current 3 of total 12 gives 25.
		float percentDownloaded = ((float) current / (float) total) * 100f;
		
		downloaderStatus.setText("- " + String.format(getString(R.string.downloading), percentDownloaded));
		downloaderProgress.setMax(total);
		downloaderProgress.setProgress(current);
		
		// The bar shows only while files remain; once current reaches total it is hidden.
		if(current < total) {
			downloaderStatus.setVisibility(TextView.VISIBLE);
			downloaderProgress.setVisibility(ProgressBar.VISIBLE);
		} else {
			hideDownloaderStatus();
		}
		
	}
	
	/**
	 * Is fullscreen mode enabled
	 * 
	 * @return Boolean
	 */
	public boolean isFullscreen() {
		return !toolbarToggle;
	}
	
	/**
	 * Toggle fullscreen mode
	 */
	@SuppressWarnings("deprecation")
	protected void toggleFullscreen() {
		
		float scale, panX, panY;
		// Scale and pan are read before the toolbars and window flags change, then put back
		// afterwards.
		final PDFView pdfView = pager.getCurrentPDFView();
		
		// Read pdf-view
		if(pdfView != null) {
			scale = pdfView.getScale();
			panX = pdfView.getPanX();
			panY = pdfView.getPanY();
		} else {
			scale = 0f;
			panX = 0f;
			panY = 0f;
		}
		
		// Toggle
		toolbarToggle = !toolbarToggle;
		
		// Update visibilities
		toolbarTop.setVisibility(toolbarToggle ? View.VISIBLE : View.GONE);
		toolbarBottom.setVisibility(toolbarToggle ? View.VISIBLE : View.GONE);
		
		// Toggle full screen
		if(toolbarToggle) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		// Set zoom
		if(pdfView != null) {
			
			// Final copies are needed for the anonymous Runnable, since the originals are assigned
			// in two branches.
			final float scaleCopy = scale;
			final float panXCopy = panX;
			final float panYCopy = panY;
			
			// Posted to the view's queue, so it runs after this method returns and the visibility
			// and flag changes are made.
			pdfView.post(new Runnable() {
				
				@Override
				public void run() {
					pdfView.setScale(scaleCopy);
					pdfView.setPanning(panXCopy, panYCopy);
					pdfView.draw();
				}
			});
			
		}
		
	}
	
	/**
	 * Restart the activity
	 */
	@SuppressLint("NewApi")
	public void restart() {
		
		// Old Build Version Fallback
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			
			// On Honeycomb and later the platform recreates the activity; older versions start a
			// new instance on the current page and finish this one, with animations turned off.
			super.recreate();
			
		} else {
			
			// Recreate instance
			Intent intent = new Intent(this, PDFActivity.class);
			overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			
			// Recreate parameters
			intent.putExtra("cguid", catalog.getIdCat());
			// The current 0-based page index picks the page id, and onCreate's pguid lookup turns
			// it back into a page.
			intent.putExtra("pguid", catalog.pages.get(currentPDFPage).getID());
			
			// Start and fade
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
			
		}
		
	}

	/**
	 * Make a toolbar button
	 * 
	 * @param viewId	View Id
	 * @param listener	Listener
	 */
	private void makeToolbarButton(int viewId, View.OnClickListener listener) {
		makeToolbarButton(findViewById(viewId), listener);
	}
	
	/**
	 * Make a toolbar button with label
	 * 
	 * @param viewIdIcon	Icon view Id
	 * @param viewIdLabel	Label view Id
	 * @param listener		Listener
	 */
	private void makeToolbarButton(int viewIdIcon, int viewIdLabel, View.OnClickListener listener) {
		makeToolbarButton(findViewById(viewIdIcon), findViewById(viewIdLabel), listener);
	}
	
	/**
	 * Better OnClick interface for toolbar buttons
	 * 
	 * @param v			The view
	 * @param listener	The click listener
	 */
	private void makeToolbarButton(View v, View.OnClickListener listener) {
		v.setClickable(true);
		v.setOnClickListener(listener);
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// Any event other than ACTION_UP shows the highlight. Returning false lets the
				// normal click handling still run.
				v.setBackgroundColor(e.getAction() == MotionEvent.ACTION_UP ? Color.TRANSPARENT : getResources().getColor(R.color.toolbar_highlight));
				return false;
			}
		});
	}
	
	/**
	 * @see makeToolbarButton
	 */
	private void makeToolbarButton(final View v1, final View v2, View.OnClickListener listener) {
		v1.setClickable(true);
		v2.setClickable(true);
		v1.setOnClickListener(listener);
		v2.setOnClickListener(listener);
		// One listener highlights both views together, whichever of them is touched.
		View.OnTouchListener l = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				int color = e.getAction() == MotionEvent.ACTION_UP ? Color.TRANSPARENT : getResources().getColor(R.color.toolbar_highlight);
				v1.setBackgroundColor(color);
				v2.setBackgroundColor(color);
				return false;
			}
		};
		v1.setOnTouchListener(l);
		v2.setOnTouchListener(l);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The keys match the ones onCreate reads back ("page" and "fullscreen").
		outState.putInt("page", currentPDFPage);
		outState.putBoolean("fullscreen", isFullscreen());
	}
	
	@Override
	protected void onStop() {
		
		// Dismiss options dialog
		if(pageOptionsDialog != null) {
			pageOptionsDialog.dismiss();
		}
		
		// Dismiss actions dialog
		if(actionsDialog != null) {
			actionsDialog.dismiss();
		}
		
		// Dismiss pages list dialog
		if(pagesListDialog != null) {
			pagesListDialog.dismiss();
		}
		
		super.onStop();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(LOG) {
			Log.i(TAG, "Destroying PDF activity...");
		}
		
		// Cancel async-task
		downloader.cancel(false);
		
		// Free pager
		pager.free();
		
		// Free tmp
		Global.RemoveTmp();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Activity results are passed on to the Facebook session when one is active.
		if(Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
		
	}
	
}
