/*
 * ViewPager that shows a list of PDF files one per item, or two facing pages per item, and drives
 * an overlay listener from page selection and scroll state. loadPDF must come first: it picks the
 * single or double adapter, and every other method that touches the adapter depends on it. Page
 * changes reset the zoom of the other loaded views and report the new pages. While the user drags
 * or the pager settles, the overlay is suspended. Once the pager is idle, the overlay is resumed
 * only if the current item's view has rendered; otherwise the adapter's onRendered handler resumes
 * it later, and it reads the scroll state kept here.
 */
package info.done.origami.pdf.pager;

import android.content.Context;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import info.done.origami.pdf.PDFActivity;
import info.done.origami.pdf.view.PDFView;

import java.util.List;
import java.util.Map;

public class PDFPager extends ViewPager {

	@SuppressWarnings("unused")
	public static final boolean LOG = false;

	public static final String TAG = "PDF-VIEW-PAGER";

	/**
	 * Keeps two items on each side of the current one alive, so neighbouring PDF views stay loaded
	 * and are not rebuilt on every swipe.
	 */
	protected static final int OFFSCREEN_PAGE_LIMIT = 2;

	protected PDFPagerAdapter adapter;

	protected boolean doublePage = false;

	protected OnPDFPagerEventsListener eventsListener = null;

	/**
	 * Mirrors the last state reported by ViewPager, so the adapter can tell whether a newly
	 * rendered view may show its overlay.
	 */
	private int pageScrollState = SCROLL_STATE_IDLE;

	public PDFPager(Context context) {
		super(context);
		setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
	}

	public PDFPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
	}

	/**
	 * The doublePage flag decides how page numbers map to pager positions from here on, through
	 * the adapter chosen below.
	 */
	public void loadPDF(List<String> pdfs, boolean doublePage, PDFActivity context) {
		this.doublePage = doublePage;
		if (doublePage)
			adapter = new PDFPagerAdapterDouble(pdfs, context, this);
		else
			adapter = new PDFPagerAdapter(pdfs, context, this);
		setAdapter(adapter);
		final PDFPager pager = this;
		setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				pager.onPageSelected(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				pager.onPageScrollStateChanged(state);
			}

		});
	}

	public boolean isDoublePage() {
		return doublePage;
	}

	/**
	 * Takes a zero-based page number. Negative values are clamped to 0. In double mode the page is
	 * mapped to its spread, so page 5 gives position floor(6/2) = 3.
	 */
	public void setCurrentPDFPage(int pdf) {
		int position = Math.max(0, pdf);
		if (doublePage)
			position = PDFPagerAdapterDouble.getPositionFromPage(position);
		setCurrentItem(position);
		// Called directly as well, so the reset of other views' zoom and the onPDFPageChanged
		// report happen in this call.
		onPageSelected(position);
		if (eventsListener != null) {
			int[] pages = adapter.getPagesFromPosition(position);
			// The overlay is only resumed for a rendered view, because the page rectangles come
			// from a loaded, laid-out PDFView.
			Boolean rendered = adapter.renderedPDFViews.get(position);
			if (rendered != null && rendered) {
				RectF[] rects = adapter.getPagesRectsFromPosition(position);
				eventsListener.onPDFPageResumeOverlay(pages[0], pages[1]);
				eventsListener.onPDFPageRedrawOverlay(pages[0], pages[1], rects[0], rects[1]);
			}
		}
	}

	public int[] getCurrentPDFPages() {
		return adapter.getPagesFromPosition(getCurrentItem());
	}

	public PDFView getCurrentPDFView() {
		return adapter.loadedPDFViews.get(getCurrentItem());
	}

	/**
	 * Every loaded view except the selected one goes back to minimum scale and zero panning, so it
	 * looks unzoomed when the user swipes back. Null entries are positions whose file is not on
	 * disk yet.
	 */
	protected void onPageSelected(int position) {
		for (Map.Entry<Integer, PDFView> view : adapter.loadedPDFViews.entrySet()) {
			if (view.getValue() != null && view.getKey() != position) {
				PDFView pdf = view.getValue();
				pdf.setScale(pdf.getMinScale());
				pdf.setPanning(0.0f, 0.0f);
			}
		}
		if (eventsListener != null) {
			int[] pages = adapter.getPagesFromPosition(position);
			eventsListener.onPDFPageChanged(pages[0], pages[1]);
		}
	}

	protected void onPageScrollStateChanged(int state) {
		pageScrollState = state;
		// Any movement between items hides the overlay, because its page rectangles no longer
		// match the screen.
		if (state == SCROLL_STATE_DRAGGING || state == SCROLL_STATE_SETTLING) {
			if (eventsListener != null)
				eventsListener.onPDFPageSuspendOverlay();
		} else if (state == SCROLL_STATE_IDLE && eventsListener != null) {
			int position = getCurrentItem();
			int[] pages = adapter.getPagesFromPosition(position);
			Boolean rendered = adapter.renderedPDFViews.get(position);
			if (rendered != null && rendered) {
				RectF[] rects = adapter.getPagesRectsFromPosition(position);
				eventsListener.onPDFPageResumeOverlay(pages[0], pages[1]);
				eventsListener.onPDFPageRedrawOverlay(pages[0], pages[1], rects[0], rects[1]);
			}
		}
	}

	public int getPageScrollState() {
		return pageScrollState;
	}

	public void setOnPDFPagerEventsListener(OnPDFPagerEventsListener eventsListener) {
		this.eventsListener = eventsListener;
	}

	public OnPDFPagerEventsListener getOnPDFPagerEventsListener() {
		return eventsListener;
	}

	/**
	 * Marks the download as failed. Positions still polling for their file then show the error
	 * layout instead of a spinner.
	 */
	public void setError() {
		adapter.setError();
	}

	public void free() {
		adapter.free();
	}

	/**
	 * An IllegalArgumentException thrown inside ViewPager's own touch handling is swallowed, and
	 * the event is then reported as not handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean touched = false;
		try {
			touched = super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
		}
		return touched;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean touched = false;
		try {
			touched = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
		}
		return touched;
	}
}
