/*
 * Shows a dialog that lists catalog pages with thumbnails, an optional search box that replaces
 * the listed rows with search results, and a close icon in the title bar. show() builds the dialog
 * and an adapter over the pages field. Tapping a row maps its page back to its catalog index and
 * asks PDFActivity to open that page. A thumbnail that is not yet on disk gets a placeholder and a
 * Timer that polls for the file and loads it on the UI thread. Every such Timer is kept in
 * runningTimers and is cancelled when the dialog is dismissed or a row is tapped.
 */
package info.done.origami.pdf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import info.done.origami.OrigamiInitializer;
import info.done.origami.sdk.managers.SearchManager;
import info.done.origami.sdk.model.CatalogPage;

import it.weltalor.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PagesListDialog {
	public final static String TAG = "PDF-PAGES-LIST";
	
	public static final boolean LOG = false;
	/**
	 * Width-to-height ratio of 4:3. A thumbnail narrower than this counts as vertical, and its
	 * width is taken as the short side for the border.
	 */
	protected static final float THUMBS_RATIO = 1.33333f;
	/**
	 * The border is THUMBS_BORDER / THUMBS_NORMALIZED_SIZE = 5/243 of the thumbnail's short side,
	 * so a 243-pixel side gets a 5-pixel border and a 486-pixel side a 10-pixel one.
	 */
	protected static final float THUMBS_NORMALIZED_SIZE = 243f;
	protected static final int THUMBS_BORDER = 5;
	/**
	 * Delay and period, in milliseconds, between checks for a thumbnail file that is not yet on
	 * disk.
	 */
	protected static final int FILE_CHECK_INTERVAL = 2000;
	
	private AlertDialog dialog;
	private PDFActivity activity;
	/**
	 * Backs the list adapter directly, so a search that rewrites this list changes the rows shown.
	 */
	private List<CatalogPage> pages;
	private List<String> thumbs;
	
	/**
	 * Every polling Timer created by a row is kept here so stopRunningTimers can cancel them all
	 * when the dialog goes away.
	 */
	protected List<Timer> runningTimers;
	private SearchManager searchManager;

	@SuppressLint("UseSparseArrays")
	public PagesListDialog(List<CatalogPage> pages, List<String> thumbs, PDFActivity activity) {
		// Copied so that clearing the list for search results leaves the caller's list untouched.
		this.pages = new ArrayList<CatalogPage>(pages);
		// Indexed by catalog page: thumbs.get(i) is the thumbnail of the catalog's page i.
		this.thumbs = thumbs;
		this.activity = activity;
		runningTimers = new ArrayList<Timer>();
	}
	
	public PagesListDialog show(){
		return show(true);
	}
	
	public PagesListDialog show(boolean showSearch){
		// With no pages nothing is built and dialog stays null, so a later dismiss() does nothing.
		if(pages.size()==0) return this;

        if (showSearch) {
            // Created only when search is shown. The search listener below is installed under the
            // same flag, so searchManager is non-null whenever it is used.
            searchManager = new SearchManager(activity);
        }
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(true);
		builder.setTitle(R.string.pages);
		
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.activity_search, null);

		// setto la visibilità per i risultati della ricerca a gone
		customView.findViewById(R.id.search_found_wrapper).setVisibility(View.GONE);

        if (!showSearch) {
            // setto la visibilità per la ricerca a gone
            customView.findViewById(R.id.search_wrapper).setVisibility(View.GONE);
        }
		
		builder.setView(customView);
		
		// A cancel dismisses too, as do the close icon and dismiss().
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				stopRunningTimers();
			}
		});
		
		dialog = builder.create();
		dialog.show();
		// Set after show(), once the window exists, to keep the soft keyboard closed when the
		// dialog opens.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		final ListView list = (ListView) customView.findViewById(R.id.search_list);
		// ArrayAdapter keeps the pages list object itself, so the clear and addAll in the search
		// listener, followed by notifyDataSetChanged, redraw the rows from the new content.
		list.setAdapter(new ArrayAdapter<CatalogPage>(activity, R.layout.item_action_dialog, R.id.action_title, pages){
			public View getView(int position, View convertView, ViewGroup parent) {
				
				CatalogPage page = getItem(position);
				// The row's position in the catalog, used both for the highlight and to index
				// thumbs.
				int index = catalogIndex(page);
				String title = page.getTitleOrPageNumber(activity.getString(R.string.page_no));
				// The page number is shown as a second line only when the title line holds a real
				// title rather than the number itself.
				String pageNo = page.hasTitle() ? String.format(activity.getString(R.string.page_no), page.getNum_text()) : "";
				
				ViewHolder holder;
				// Rows are recycled. A new row caches its views in a ViewHolder tag, and the
				// delete button of the shared row layout is hidden once, here.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_page_list, null);
					holder = new ViewHolder();
					holder.title = (TextView) convertView.findViewById(R.id.page_title);
					holder.number = (TextView) convertView.findViewById(R.id.page_number);
					holder.thumb = (ImageView) convertView.findViewById(R.id.page_thumb);
					convertView.findViewById(R.id.page_delete).setVisibility(View.GONE);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
	
				holder.title.setText(title);
				
				holder.number.setVisibility(pageNo.length()>0 ? View.VISIBLE : View.GONE);
				holder.number.setText(pageNo);
				

				int bgColor;
				// After a search the rows are the found pages, so the catalog index is compared.
				if(index == activity.getCurrentPDFPage())
					bgColor = activity.getResources().getColor(R.color.page_list_highlight);
				else
					bgColor = Color.TRANSPARENT;
				convertView.setBackgroundColor(bgColor);
				
				/* THUMB */
				if (holder.thumbTimer != null) {
					holder.thumbTimer.cancel();
					holder.thumbTimer.purge();
					holder.thumbTimer = null;
				}
				final ViewHolder holderRef = holder; // per farla vedere dentro al timer
				final String thumb = thumbs.get(index);
				// A thumbnail already on disk is loaded at once. Otherwise the placeholder is
				// shown and the file is checked every FILE_CHECK_INTERVAL ms, starting 2000 ms
				// from now, until it appears.
				if (new File(thumb).exists()){
					setThumbFromFile(thumb, holder.thumb, R.drawable.hbplaceholder);
				} else {
					holder.thumb.setImageResource(R.drawable.hbplaceholder);
					final Timer timer = new Timer();
					holder.thumbTimer = timer;
					holder.thumbTimer.schedule(new TimerTask() {
						public void run() {
							if(new File(thumb).exists()){
								// The timer stops itself as soon as the file exists, so it
								// triggers the load only once.
								timer.cancel();
								timer.purge();
                                // The check runs on the Timer's own thread, so the holder is read
                                // and loaded only on the UI thread.
                                activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// A row recycled meanwhile holds another timer, or none.
										if(holderRef.thumbTimer == timer){
											setThumbFromFile(thumb, holderRef.thumb, R.drawable.hbplaceholder);
											holderRef.thumbTimer = null;
										}
									}
								});
							}
						}
					}, FILE_CHECK_INTERVAL, FILE_CHECK_INTERVAL);
					// Kept in runningTimers as well, so dismissing the dialog also stops the
					// timers of rows still waiting.
					runningTimers.add(holder.thumbTimer);
				}
				
				return convertView;
			}
		});
		
		if (showSearch) {
			final EditText searchInput = (EditText) customView.findViewById(R.id.search_input);
			// On tablets the full-screen extracted editing view is turned off so the dialog stays
			// visible while typing.
			if(OrigamiInitializer.isTablet(activity))
				searchInput.setImeOptions(searchInput.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Only the keyboard's search action runs a query. Other actions return false
					// and keep their default handling.
					if(actionId == EditorInfo.IME_ACTION_SEARCH){
						InputMethodManager in = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					    in.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
						
						String query = searchInput.getText().toString();
						// Results replace the listed pages in place. Rows map back to the catalog
						// through catalogIndex, so the highlight, thumbnails and navigation still
						// use catalog positions.
						pages.clear();
						pages.addAll(searchManager.searchInCatalog(activity.getCatalog().getIdCat(), query));
						((BaseAdapter) list.getAdapter()).notifyDataSetChanged();

						return true;
					}
					return false;
				}
			});

		}
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Timers are stopped before navigating. The dismiss that follows runs the dismiss
				// listener, which stops them again.
				stopRunningTimers();
				// catalogIndex is 0-based while goToPage takes a page number, hence the +1: the
				// row for catalog index 4 opens page 5.
				activity.goToPage(catalogIndex(pages.get(position))+1);
				dismiss();
			}
		});

		// Uses the current catalog page as the row position and places it 100 pixels from the top.
		// This matches the rows while they are in catalog order starting at index 0.
		list.setSelectionFromTop(activity.getCurrentPDFPage(), 100);

		drawDialogCloseIcon(dialog);
		
		return this;
	}
	
	public void dismiss(){
		// Clearing dialog makes a second call, or a call after an empty show(), do nothing.
		if(dialog!=null && dialog.isShowing()) dialog.dismiss();
		dialog = null;
	}
	
	/** Index in the catalog of a listed page (search results are other objects). */
	private int catalogIndex(CatalogPage page){
		// Looks the page up by GUID in the open catalog and returns its position there. A row
		// built from a different object for the same page therefore still maps to the catalog's
		// index.
		return activity.getCatalog().pages.indexOf(activity.getCatalog().searchPageByGUID(page.getID()));
	}
	
	/**
	 * Views of one row, cached in its tag, plus the Timer still polling for that row's thumbnail,
	 * or null when none is polling.
	 */
	private class ViewHolder{
		TextView title, number;
		ImageView thumb;
		Timer thumbTimer = null;
	}
	
	/**
	 * Loads the image at thumb, scaled down by inSampleSize, and frames it with a border in
	 * R.color.page_thumb_border. A missing or undecodable file shows the placeholder instead.
	 * RGB_565 uses 2 bytes per pixel instead of 4, and inScaled false keeps the decode free of
	 * density scaling.
	 */
	public static void setThumbFromFile(String thumb, ImageView destination, Context context, int placeholder, int inSampleSize){
		if(new File(thumb).exists()){
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inScaled = false;
			opts.inSampleSize = inSampleSize;
			
			Bitmap b1 = BitmapFactory.decodeFile(thumb, opts);
			
			if(b1!=null){
				// Example: a 600x300 image has ratio 2, so its short side is the height, 300. The
				// border is round(300*5/243) = 6 and the framed bitmap is 612x312. A 486x648 image
				// has ratio 0.75, short side 486, border 10 and frame 506x668.
				float tRatio = (float)b1.getWidth()/(float)b1.getHeight();
				int minSide = tRatio < THUMBS_RATIO ? b1.getWidth() : b1.getHeight(); // pdf pages are always vertical, considere half pages as vertical, not square
				float borderToMinSideRatio = THUMBS_BORDER / THUMBS_NORMALIZED_SIZE;
				int thumbBorder = Math.round(minSide*borderToMinSideRatio);
				Bitmap b2 = Bitmap.createBitmap(b1.getWidth()+thumbBorder*2, b1.getHeight()+thumbBorder*2, b1.getConfig());
				Canvas canvas = new Canvas(b2);
				canvas.drawColor(context.getResources().getColor(R.color.page_thumb_border));
				canvas.drawBitmap(b1, thumbBorder, thumbBorder, null);
				destination.setImageBitmap(b2);
				// The source bitmap's pixels are freed right away, since only the framed copy is
				// shown.
				b1.recycle();
				b1 = null;
			} else {
				destination.setImageResource(placeholder);
			}
		} else {
			destination.setImageResource(placeholder);
		}
	}
	
	public static void setThumbFromFile(String thumb, ImageView destination, Context context, int placeholder){
		// The default sample size of 2 decodes at half the width and height, a quarter of the
		// pixels.
		setThumbFromFile(thumb, destination, context, placeholder, 2);
	}
	
	/**
	 * Convenience overloads that use the dialog's activity as the Context.
	 */
	public void setThumbFromFile(String thumb, ImageView destination, int placeholder){
		setThumbFromFile(thumb, destination, activity, placeholder);
	}
	
	public void setThumbFromFile(String thumb, ImageView destination, int placeholder, int inSampleSize){
		setThumbFromFile(thumb, destination, activity, placeholder, inSampleSize);
	}
	
	public static void drawDialogCloseIcon(final Dialog dialog) {
		drawDialogCloseIcon(dialog, R.drawable.navigation_cancel);
	}
	
	@SuppressWarnings("deprecation")
	public static void drawDialogCloseIcon(final Dialog dialog, int drawable) {
		// ottengo la view del titolo della dialog e la inserisco in una linearLayout con l'icona di chiusura
		View dialogTitle = dialog.findViewById(dialog.getContext().getResources().getIdentifier("alertTitle", "id", "android"));
		if (dialogTitle == null || !(dialogTitle instanceof TextView))
			dialogTitle = dialog.findViewById(dialog.getContext().getResources().getIdentifier("title", "id", "android"));
		// If neither view is found, or the one found is not a TextView, the dialog is left without
		// a close icon.
		if (dialogTitle != null && dialogTitle instanceof TextView){
		    ViewGroup parent = (ViewGroup) dialogTitle.getParent();
		    // The title is swapped for a horizontal row at the same index, so it keeps its place
		    // in the parent. Inside the row, weight 1 gives it all the width the icon leaves.
		    int titleViewIndex = parent.indexOfChild(dialogTitle);
		    parent.removeView(dialogTitle);

		    LinearLayout titleLayout = new LinearLayout(dialog.getContext());
		    titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		    titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		    parent.addView(titleLayout, titleViewIndex, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		    LinearLayout.LayoutParams titleTextLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		    dialogTitle.setLayoutParams(titleTextLayoutParams);
			titleLayout.addView(dialogTitle);
			
			ImageView closeButton = new ImageView(dialog.getContext());
			closeButton.setImageResource(drawable);
			
			closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			closeButton.setAdjustViewBounds(false);
			closeButton.setClickable(true);
			// Right padding is 20 pixels only for dialogs that are not an AlertDialog.
			closeButton.setPadding(20, 0, (dialog instanceof AlertDialog) ? 0 : 20, 0);
			
			titleLayout.addView(closeButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing goes through the dialog's dismiss listener, which for
					// PagesListDialog stops its timers.
					dialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * Cancels and purges each tracked Timer. Cancelling a Timer that already stopped itself has no
	 * effect.
	 */
	private void stopRunningTimers(){
		for(Timer t : runningTimers){
			if(t!=null){
				t.cancel();
				t.purge();
			}
		}
	}
}
