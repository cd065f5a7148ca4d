/*
 * Pager adapter that gives each position a spinner placeholder, then replaces it with a PDFView
 * once the position's file exists on disk. If setError was called first, it shows a retry layout
 * instead. Each instantiated position has its own Timer that polls the file every two seconds on a
 * background thread. When polling ends, the adapter posts the view creation or the error display
 * back to the UI thread. Three maps keyed by position are shared between those threads: the loaded
 * view (null until created), whether it has rendered, and the polling timer (null once stopped).
 * destroyItem removes the position, and that stops pending work for it.
 */
package info.done.origami.pdf.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import info.done.origami.pdf.PDFActivity;
import info.done.origami.pdf.view.PDFView;

import it.weltalor.app.R;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PDFPagerAdapter extends PagerAdapter {

	@SuppressWarnings("unused")
	public static final boolean LOG = false;

	public static final String TAG = "PDF-VIEW-PAGER";

	/**
	 * Polling period in milliseconds for the file check.
	 */
	protected static final int FILE_CHECK_INTERVAL = 2000;

	/**
	 * Shared with the timer threads: once true, each polling timer stops after its next check.
	 */
	protected boolean downloadError = false;

	protected List<String> pdfs;

	protected PDFActivity activity;

	protected PDFPager targetPager;

	protected Map<Integer, PDFView> loadedPDFViews;

	protected Map<Integer, Boolean> renderedPDFViews;

	protected Map<Integer, Timer> runningTimers;

	protected float maxScale;

	protected float doubleTapScale;

	@SuppressLint("UseSparseArrays")
	public PDFPagerAdapter(List<String> pdfs, PDFActivity context, PDFPager targetPager) {
		this.activity = context;
		this.targetPager = targetPager;
		this.pdfs = pdfs;
		loadedPDFViews = new HashMap<Integer, PDFView>();
		// These two are also written by the timer and render threads.
		renderedPDFViews = Collections.synchronizedMap(new HashMap<Integer, Boolean>());
		runningTimers = Collections.synchronizedMap(new HashMap<Integer, Timer>());
		maxScale = Float.parseFloat(context.getString(R.string.pdf_view_zoom_max));
		doubleTapScale = Float.parseFloat(context.getString(R.string.pdf_view_zoom_doubletap));
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		final Timer timer = new Timer();
		runningTimers.put(position, timer);
		// The null placeholder marks the position as live. The UI-thread runnables below check
		// this key before they touch the layout.
		loadedPDFViews.put(position, null);
		renderedPDFViews.put(position, false);
		final PDFPagerAdapter adapter = this;
		// poll until the PDF file is on disk or the download has failed
		timer.schedule(new TimerTask() {
			public void run() {
				// Another entry means destroyItem or an earlier run has already stopped this
				// position's polling.
				if (adapter.runningTimers.get(position) == timer) {
					// The timer stops once the file is found or an error is flagged. The null
					// entry tells destroyItem and free that no timer is running for this position.
					boolean exists = adapter.checkPDFFile(position);
					if (adapter.downloadError || exists) {
						timer.cancel();
						timer.purge();
						adapter.runningTimers.put(position, null);
					}
					if (exists) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								// Not if destroyItem has removed the position meanwhile.
								if (adapter.loadedPDFViews.containsKey(position))
									adapter.loadPDF(position, container);
							}
						});
					}
					// The error layout is shown only if the file is still missing, so a file that
					// arrives in the same check is loaded rather than reported.
					if (!exists && adapter.downloadError) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								if (adapter.loadedPDFViews.containsKey(position))
									adapter.showError(position, container);
							}
						});
					}
				}
			}
		}, 0, FILE_CHECK_INTERVAL);
		ViewGroup layout = addProgressIndicator(container);
		// The position tag is how loadPDF and showError find this item's layout inside the shared
		// container later.
		layout.setTag(position);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// put returns the timer being replaced, so a timer still polling is cancelled here.
		// Removing the map entries makes any runnable already posted for this position do nothing.
		Timer timer = runningTimers.put(position, null);
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		PDFView pdf = loadedPDFViews.get(position);
		loadedPDFViews.remove(position);
		renderedPDFViews.remove(position);
		if (pdf != null)
			pdf.free();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	/**
	 * In single mode a position is a page number, and there is never a second page.
	 */
	public int[] getPagesFromPosition(int position) {
		return new int[] { position, -1 };
	}

	/**
	 * Expects the view at this position to be loaded. The pager calls it only after the position
	 * has reported onRendered.
	 */
	public RectF[] getPagesRectsFromPosition(int position) {
		return new RectF[] { loadedPDFViews.get(position).getPagePositionRect(), null };
	}

	@Override
	public int getCount() {
		return pdfs.size();
	}

	protected boolean checkPDFFile(int position) {
		String pdf = pdfs.get(position);
		File f = new File(pdf);
		return f.exists();
	}

	protected void loadPDF(final int position, ViewGroup container) {
		final PDFView pdf = new PDFView(pdfs.get(position), activity, String.valueOf(position), maxScale, doubleTapScale);
		// The listener is bound to this position, so taps, presses and zoom are reported with the
		// page number rather than the view's own offset.
		pdf.setOnEventsListener(new OnPDFViewEventsListenerHelper(targetPager.eventsListener) {
			@Override
			public void onRendered() {
				// Recorded before the check, so a later return to idle in the pager can still
				// resume the overlay if this view was not current or was scrolling now.
				renderedPDFViews.put(position, true);
				if (targetPager.getCurrentItem() == position && targetPager.getPageScrollState() == ViewPager.SCROLL_STATE_IDLE)
					resumeOverlay();
			}

			@Override
			public void onSingleTap(int offset, float cx, float cy) {
				if (targetPager.eventsListener != null)
					targetPager.eventsListener.onPDFPageSingleTap(position, cx, cy);
			}

			@Override
			public void onLongPress(int offset) {
				if (targetPager.eventsListener != null)
					targetPager.eventsListener.onPDFPageLongPress(position);
			}

			@Override
			public void onScaleEnd(int offset, float cx, float cy) {
				super.onScaleEnd(offset, cx, cy);
				if (targetPager.eventsListener != null) {
					// Zoom is reported as a fraction of the view's scale range. With min 1, max 4
					// and scale 2.5, it is (2.5-1)/(4-1) = 0.5.
					float scale = (pdf.getScale() - pdf.getMinScale()) / (pdf.getMaxScale() - pdf.getMinScale());
					targetPager.eventsListener.onPDFPageZoom(position, cx, cy, scale);
				}
			}

			@Override
			public int[] getPages() {
				return new int[] { position, -1 };
			}

			@Override
			public RectF[] getRects() {
				return new RectF[] { pdf.getPagePositionRect(), null };
			}
		});
		((ViewGroup) container.findViewWithTag(position)).addView(pdf);
		loadedPDFViews.put(position, pdf);
	}

	public void setError() {
		downloadError = true;
	}

	/**
	 * Both retry buttons restart the activity. The tagged layout is emptied first, so the error
	 * layout replaces the spinner.
	 */
	protected void showError(int position, ViewGroup container) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.pdf_pager_error, container, false);
		View.OnClickListener onRetryButtonClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.restart();
			}
		};
		layout.findViewById(R.id.download_retry1).setOnClickListener(onRetryButtonClick);
		layout.findViewById(R.id.download_retry2).setOnClickListener(onRetryButtonClick);
		((ViewGroup) container.findViewWithTag(position)).removeAllViews();
		((ViewGroup) container.findViewWithTag(position)).addView(layout);
	}

	protected ViewGroup addProgressIndicator(ViewGroup container) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.pdf_pager_spinner, container, false);
		container.addView(layout);
		return layout;
	}

	/**
	 * Stops every timer and frees every loaded view, but leaves the maps in place.
	 */
	public void free() {
		for (Timer timer : runningTimers.values()) {
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
		}
		for (PDFView view : loadedPDFViews.values()) {
			if (view != null)
				view.free();
		}
	}
}
