/*
 * Adapter for two facing pages per position. Position p shows pages 2p-1 and 2p, so position 0
 * shows page 0 alone on the right. The static mappings convert between page numbers and positions,
 * and getPDFPaths gives null for a side that falls outside the document. That null drives the
 * rest: hidden spinners and error markers, file checks that pass for an absent side, a shorter
 * view id and -1 page numbers. Each PDFViewDouble gets a listener that adds the view's page offset
 * to the position's first page number. Overlay pages and rectangles come from both halves of the
 * view.
 */
package info.done.origami.pdf.pager;

import android.annotation.SuppressLint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import info.done.origami.pdf.PDFActivity;
import info.done.origami.pdf.view.PDFView;
import info.done.origami.pdf.view.PDFViewDouble;

import it.weltalor.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PDFPagerAdapterDouble extends PDFPagerAdapter {

	@SuppressLint("UseSparseArrays")
	public PDFPagerAdapterDouble(List<String> pdfs, PDFActivity context, PDFPager targetPager) {
		super(pdfs, context, targetPager);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object ret = super.instantiateItem(container, position);
		// A null path means that side of the spread is empty, so its spinner is made invisible
		// rather than left spinning.
		List<String> pdfs = getPDFPaths(position);
		((ViewGroup) container.findViewWithTag(position)).findViewById(R.id.progressBar1).setVisibility(pdfs.get(0) == null ? View.INVISIBLE : View.VISIBLE);
		((ViewGroup) container.findViewWithTag(position)).findViewById(R.id.progressBar2).setVisibility(pdfs.get(1) == null ? View.INVISIBLE : View.VISIBLE);
		return ret;
	}

	public List<String> getPDFPaths(int position) {
		List<String> ret = new ArrayList<String>(2);
		int page = getPageFromPosition(position);
		// For position 0 the left page is -1, and for the last position of an even-length list the
		// right page is past the end; both yield null.
		ret.add(page >= 0 && page < pdfs.size() ? pdfs.get(page) : null);
		ret.add(page + 1 >= 0 && page + 1 < pdfs.size() ? pdfs.get(page + 1) : null);
		return ret;
	}

	/**
	 * One extra slot holds the lone first page. For 5 files, ceil(6/2) = 3 positions: (-,0),
	 * (1,2), (3,4). For 4 files, ceil(5/2) = 3, and the last spread is (3,-).
	 */
	@Override
	public int getCount() {
		return (int) Math.ceil((super.getCount() + 1) / 2D);
	}

	// the first position shows only the first page, on the right side
	public static int getPageFromPosition(int position) {
		return position * 2 - 1;
	}

	@Override
	public int[] getPagesFromPosition(int position) {
		int page = getPageFromPosition(position);
		// Any page outside the document is returned as -1, matching what the overlay listener
		// expects for an empty slot.
		return new int[] { page < 0 ? -1 : page, page + 1 < pdfs.size() ? page + 1 : -1 };
	}

	@Override
	public RectF[] getPagesRectsFromPosition(int position) {
		return ((PDFViewDouble) loadedPDFViews.get(position)).getPagesPositionRects();
	}

	/**
	 * Inverse of getPageFromPosition. Page 0 gives position 0, and pages 3 and 4 both give
	 * floor(4/2) = 2 and floor(5/2) = 2.
	 */
	public static int getPositionFromPage(int page) {
		return (int) Math.floor((page + 1) / 2D);
	}

	@Override
	protected boolean checkPDFFile(int position) {
		List<String> pdfs = getPDFPaths(position);
		// A side with no file counts as present, so a spread with one page stops polling once that
		// single file exists.
		boolean exists1 = pdfs.get(0) == null || new File(pdfs.get(0)).exists();
		boolean exists2 = pdfs.get(1) == null || new File(pdfs.get(1)).exists();
		return exists1 && exists2;
	}

	@Override
	protected void loadPDF(final int position, ViewGroup container) {
		List<String> pdfs = getPDFPaths(position);
		final String pdf1 = pdfs.get(0);
		final String pdf2 = pdfs.get(1);
		final int page = getPageFromPosition(position);
		// The id names only the pages that exist: position 1 gives "1-2", and position 0 gives
		// "0".
		String id = "";
		if (pdf1 != null) {
			id += page;
		}
		if (pdf1 != null && pdf2 != null) {
			id += "-";
		}
		if (pdf2 != null) {
			id += (page + 1);
		}
		final PDFView pdf = new PDFViewDouble(pdf1, pdf2, activity, id, maxScale, doubleTapScale);
		pdf.setOnEventsListener(new OnPDFViewEventsListenerHelper(targetPager.eventsListener) {
			@Override
			public void onRendered() {
				renderedPDFViews.put(position, true);
				if (targetPager.getCurrentItem() == position && targetPager.getPageScrollState() == ViewPager.SCROLL_STATE_IDLE)
					resumeOverlay();
			}

			@Override
			public void onSingleTap(int offset, float cx, float cy) {
				if (targetPager.eventsListener != null) {
					// The view's offset is added to the spread's first page number, and a result
					// outside the document is reported as -1. At position 0, page is -1, so offset
					// 0 reports -1.
					offset = page + offset;
					targetPager.eventsListener.onPDFPageSingleTap(offset >= 0 && offset < PDFPagerAdapterDouble.this.pdfs.size() ? offset : -1, cx, cy);
				}
			}

			@Override
			public void onLongPress(int offset) {
				if (targetPager.eventsListener != null) {
					offset = page + offset;
					targetPager.eventsListener.onPDFPageLongPress(offset >= 0 && offset < PDFPagerAdapterDouble.this.pdfs.size() ? offset : -1);
				}
			}

			@Override
			public void onScaleEnd(int offset, float cx, float cy) {
				super.onScaleEnd(offset, cx, cy);
				if (targetPager.eventsListener != null) {
					offset = page + offset;
					// Zoom is reported only for a real page. The scale fraction is computed as in
					// single mode.
					if (offset >= 0 && offset < PDFPagerAdapterDouble.this.pdfs.size()) {
						float scale = (pdf.getScale() - pdf.getMinScale()) / (pdf.getMaxScale() - pdf.getMinScale());
						targetPager.eventsListener.onPDFPageZoom(offset, cx, cy, scale);
					}
				}
			}

			@Override
			public int[] getPages() {
				// The page numbers passed to the overlay follow the same null rule as the paths,
				// so an empty side is -1.
				return new int[] { pdf1 == null ? -1 : page, pdf2 == null ? -1 : page + 1 };
			}

			@Override
			public RectF[] getRects() {
				return ((PDFViewDouble) pdf).getPagesPositionRects();
			}
		});
		((ViewGroup) container.findViewWithTag(position)).addView(pdf);
		loadedPDFViews.put(position, pdf);
	}

	@Override
	protected void showError(int position, ViewGroup container) {
		// The error layout has a marker for each side, and the marker of an empty side is hidden
		// after the base class installs the layout.
		super.showError(position, container);
		List<String> pdfs = getPDFPaths(position);
		((ViewGroup) container.findViewWithTag(position)).findViewById(R.id.error1).setVisibility(pdfs.get(0) == null ? View.INVISIBLE : View.VISIBLE);
		((ViewGroup) container.findViewWithTag(position)).findViewById(R.id.error2).setVisibility(pdfs.get(1) == null ? View.INVISIBLE : View.VISIBLE);
	}
}
