/*
 * Downloads a queue of catalogs one at a time and shows them in a list with live page progress.
 * The start button queues each catalog not yet queued and calls resume, which runs a PDFDownloader
 * on the head of the queue. A success removes the head and calls resume again, so the queue drains
 * in order until resume finds it empty and shows a completion toast. A failure shows an error and
 * pauses. The downloader, downloading and progress fields are shared state that refreshUI turns
 * into button visibility, list rows and a prompt before dismissing; thumbnails load on a
 * background task.
 */
package info.done.origami;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import info.done.origami.pdf.PDFDownloader;
import info.done.origami.pdf.PagesListDialog;
import info.done.origami.sdk.OrigamiDatabaseUtils;
import info.done.origami.sdk.model.Catalog;

import it.weltalor.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloaderActivity extends PopupActivity {

    public static final boolean LOG = true;
    public static final String TAG = "PDF-DOWNLOADER-ACTIVITY";
	
	private List<Catalog> catalogs;
	/**
	 * Catalogs waiting to download; while a download runs, the head is the one in progress.
	 */
	private List<Catalog> queue;
	private PDFDownloader downloader;
	/**
	 * Maps a catalog id to an off-screen ImageView holding its thumbnail; the background task
	 * fills it and rows read it only after thumbsReady is set.
	 */
	private Map<String, ImageView> thumbs;
	private ListView list;
	/**
	 * Id of the catalog being downloaded, or null when idle; the row with this id shows the
	 * progress bar.
	 */
	private String downloading;
	private int progressCurrent = 0;
	private int progressTotal = 0;
	private boolean thumbsReady = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloader);
		setAnalyticsScreenName("Downloads");
		
		/* Load catalogs */
		
		queue = new ArrayList<Catalog>();
		downloader = null;
		downloading = null;
		
		catalogs = new OrigamiDatabaseUtils(this).getCatalogs();
		thumbs = new HashMap<String, ImageView>();
		final String thumbsPath = OrigamiInitializer.getStoragePath(this) + "/cataloghi/";
		
		/* Make list */
		
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list = (ListView)findViewById(R.id.download_queue);
        list.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, final ViewGroup parent) {
				// Position 0 is the heading, so each catalog row sits one position below its queue
				// index.
				boolean separator = getItemViewType(position) == 1;
				if (convertView == null)
					convertView = inflater.inflate(separator ? R.layout.item_separator : R.layout.item_download_queue, null);
				if (separator) {
					((TextView) convertView.findViewById(R.id.title)).setText((int) getItem(position));
				} else {
					final Catalog catalog = (Catalog)getItem(position);
					((TextView) convertView.findViewById(R.id.catalog_name)).setText(catalog.getName());
					if (!thumbsReady)
						((ImageView) convertView.findViewById(R.id.catalog_thumb)).setImageResource(R.drawable.hbplaceholder);
					else
						((ImageView) convertView.findViewById(R.id.catalog_thumb)).setImageDrawable(thumbs.get(catalog.getIdCat()).getDrawable());

					// Progress is shown one-based: with progressCurrent 4 and progressTotal 20,
					// the status reads 5 of 20 and the bar stands at 5 of 20.
					if (catalog.getIdCat().equals(downloading)) {
						((TextView) convertView.findViewById(R.id.download_status)).setText(String.format(getString(R.string.download_status), progressCurrent + 1, progressTotal));
                    	ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.download_progress);
                    	progressBar.setMax(progressTotal);
                    	progressBar.setProgress(progressCurrent + 1);
                    	progressBar.setVisibility(View.VISIBLE);
					} else {
						((TextView) convertView.findViewById(R.id.download_status)).setText(String.format(getString(R.string.download_pages_total), catalog.pages.size()));
	                	convertView.findViewById(R.id.download_progress).setVisibility(View.GONE);
					}
					
					// Removing a catalog is offered only while idle, matching cancel, which
					// ignores calls during a download.
					if (isRunning()) {
						convertView.findViewById(R.id.download_cancel).setVisibility(View.INVISIBLE);
					} else {
						convertView.findViewById(R.id.download_cancel).setVisibility(View.VISIBLE);
						convertView.findViewById(R.id.download_cancel).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								cancel(catalog.getIdCat());
							}
						});
					}
				}
				return convertView;
			}
			@Override
	        public int getViewTypeCount() {
				return 2;
	        }
			@Override
	        public int getItemViewType(int position) {
				return position == 0 ? 1 : 0;
	        }
			@Override
			public Object getItem(int position) {
				// The heading item is a string resource id, which getView passes to setText as a
				// resource.
				return position == 0 ? R.string.download_queue : queue.get(position - 1);
			}
			@Override
			public int getCount() {
				return queue.size() + 1;
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
		});
        
        /* Buttons */
        
        makeToolbarButton(findViewById(R.id.download_start), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queueAll();
				if (!isRunning())
					resume();
			}
		});
        makeToolbarButton(findViewById(R.id.download_resume), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resume();
			}
		});
        makeToolbarButton(findViewById(R.id.download_pause), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pause();
			}
		});
        
        refreshUI();
		
		/* Load thumbs */
		
        AsyncTask<Void,Void,Void> thumbsAsyncTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				for (Catalog catalog : catalogs) {
					ImageView imageView = new ImageView(DownloaderActivity.this);
					String thumbPath = thumbsPath + catalog.getIdCat() + ".jpg";
					PagesListDialog.setThumbFromFile(thumbPath, imageView, DownloaderActivity.this, R.drawable.hbplaceholder, 4);
					thumbs.put(catalog.getIdCat(), imageView);
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				thumbsReady = true;
				refreshUI();
			}
		};
		// From Honeycomb on, plain execute runs tasks one after another, so the thumbnail task
		// uses the thread pool and does not wait behind a download task.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			thumbsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			thumbsAsyncTask.execute();
		
		/* Check network */
		
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Only warns; downloads can still be started without a connection.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle(R.string.connection_error);
        	builder.setMessage(R.string.connection_error_message);
        	builder.setCancelable(false);
        	builder.setPositiveButton(android.R.string.ok, null);
        	builder.create().show();
        }
	}
	
	/**
	 * Appends in database order and skips ids already queued, so pressing start twice adds no
	 * duplicates.
	 */
	public void queueAll() {
		for (Catalog c : catalogs)
			if (!isQueued(c.getIdCat()))
				queue.add(c);
		refreshUI();
	}
	
	public void resume() {
		// An empty queue means all work is done: any leftover downloader is cancelled and the
		// state is reset to idle.
		if (queue.isEmpty()) {
			if (downloader != null)
				downloader.cancel(false);
			downloader = null;
			downloading = null;
			Toast.makeText(this, R.string.download_completed, Toast.LENGTH_SHORT).show();
			refreshUI();
		}
		else {
			downloader = new PDFDownloader(queue.get(0), this) {
				@Override
				protected void onProgressUpdate(Integer... values) {
					progressCurrent = values[0];
					progressTotal = values[1];
					refreshUI();
				}
				@Override
				protected void onPostExecute(Boolean result) {
					if (!result) {
			        	AlertDialog.Builder builder = new AlertDialog.Builder(DownloaderActivity.this);
			        	builder.setTitle(R.string.download_error);
			        	builder.setMessage(R.string.download_error_message);
			        	builder.setCancelable(false);
			        	builder.setPositiveButton(android.R.string.ok, null);
			        	builder.create().show();
			        	pause();
					}
					else {
						// The head is the catalog just finished. Removing it and calling resume
						// starts the next one, with progress reset first so the next row begins at
						// page 1.
						if (!queue.isEmpty())
							queue.remove(0);
						progressCurrent = 0;
						resume();
					}
				}
			};
			// progressTotal starts as the catalog's page count until the first progress update
			// replaces it.
			downloading = queue.get(0).getIdCat();
			progressTotal = queue.get(0).pages.size();
			downloader.execute();
			refreshUI();
		}
	}
	
	public void pause() {
		// Cancels with interruption and clears downloader, so isRunning turns false and the resume
		// and cancel buttons come back; downloader must not be null here.
		downloader.cancel(true);
		downloader = null;
		downloading = null;
		refreshUI();
	}
	
	public void cancel(String cguid) {
		if (!isRunning()) {
			Catalog removed = null;
			// There is no break, so if an id appears more than once the last match is removed.
			for (Catalog c : queue)
				if (c.getIdCat().equals(cguid))
					removed = c;
			if (removed != null) {
				// Removing the head resets progressCurrent so whichever catalog becomes head
				// starts from page 1.
				if (queue.indexOf(removed) == 0)
					progressCurrent = 0;
				queue.remove(removed);
			}
			refreshUI();
		}
	}
	
	/**
	 * Recomputes the controls from queue and isRunning and must be called after any change to
	 * them. Start shows while idle, pause only while running with a non-empty queue, and resume
	 * only while idle with a non-empty queue.
	 */
	public void refreshUI() {
		/* Set confirm on close or not */
		if (queue.isEmpty() && !isRunning())
			setConfirmOnDismissing(null, false);
		else
			setConfirmOnDismissing(R.string.download_confirm_dismiss, true);
		/* Toolbar */
		findViewById(R.id.download_start).setVisibility(isRunning() ? View.GONE : View.VISIBLE);
		findViewById(R.id.download_pause).setVisibility((queue.isEmpty() || !isRunning()) ? View.GONE : View.VISIBLE);
		findViewById(R.id.download_resume).setVisibility((queue.isEmpty() || isRunning()) ? View.GONE : View.VISIBLE);
		/* List view */
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		list.setVisibility(queue.isEmpty() ? View.GONE : View.VISIBLE);
		findViewById(R.id.download_queue_empty).setVisibility(queue.isEmpty() ? View.VISIBLE : View.GONE);
	}
	
	private boolean isQueued(String cguid) {
		for (Catalog c : queue)
			if (c.getIdCat().equals(cguid))
				return true;
		return false;
	}
	
	/**
	 * A cancelled downloader counts as stopped even before the field is cleared.
	 */
	private boolean isRunning() {
		return (downloader != null) && (!downloader.isCancelled());
	}
	
	public static void makeToolbarButton(View v, View.OnClickListener l) {
		v.setClickable(true);
		v.setOnClickListener(l);
		// Highlights the button while touched and clears it on ACTION_UP; returning false lets the
		// click listener still fire.
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.setBackgroundColor(event.getAction() == MotionEvent.ACTION_UP ? Color.TRANSPARENT : v.getContext().getResources().getColor(R.color.toolbar_highlight));
				return false;
			}
		});
	}
	
    @Override
    protected void onDestroy() {
		super.onDestroy();
		// Cancelling keeps onPostExecute from running, so the resume chain does not go on after
		// the activity is destroyed.
		if (isRunning())
			downloader.cancel(false);
    }

}
