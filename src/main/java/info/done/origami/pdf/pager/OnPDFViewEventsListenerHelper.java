/*
 * Base listener that turns the gesture events of one PDFView into overlay calls on the pager's
 * listener. Scaling hides the overlay, the end of a scale shows and redraws it, and each panning
 * step redraws it. Subclasses bind the view to its page numbers and page rectangles through
 * getPages and getRects, each read as a two-entry array. Panning start and end need no overlay
 * work.
 */
package info.done.origami.pdf.pager;

import android.graphics.RectF;

import info.done.origami.pdf.view.OnPDFViewEventsListener;

public abstract class OnPDFViewEventsListenerHelper implements OnPDFViewEventsListener {

	protected OnPDFPagerEventsListener pagerListener;

	public OnPDFViewEventsListenerHelper(OnPDFPagerEventsListener pagerListener) {
		this.pagerListener = pagerListener;
	}

	/**
	 * Resume comes before redraw, so the overlay is visible again before it is given the current
	 * page rectangles.
	 */
	public void resumeOverlay() {
		if (pagerListener != null) {
			int[] pages = getPages();
			RectF[] rects = getRects();
			pagerListener.onPDFPageResumeOverlay(pages[0], pages[1]);
			pagerListener.onPDFPageRedrawOverlay(pages[0], pages[1], rects[0], rects[1]);
		}
	}

	public void suspendOverlay() {
		if (pagerListener != null) {
			pagerListener.onPDFPageSuspendOverlay();
		}
	}

	/**
	 * Unlike the other two overlay methods this one has no null check of its own; onPanning, its
	 * caller here, makes that check first.
	 */
	public void redrawOverlay() {
		int[] pages = getPages();
		RectF[] rects = getRects();
		pagerListener.onPDFPageRedrawOverlay(pages[0], pages[1], rects[0], rects[1]);
	}

	@Override
	public void onScaleStart() {
		suspendOverlay();
	}

	@Override
	public void onScaleEnd(int offset, float cx, float cy) {
		resumeOverlay();
	}

	@Override
	public void onPanning() {
		if (pagerListener != null) {
			redrawOverlay();
		}
	}

	@Override
	public void onPanningStart() {
	}

	@Override
	public void onPanningEnd() {
	}

	public abstract int[] getPages();

	public abstract RectF[] getRects();

}
