/*
 * Callbacks the pager uses to report page changes, taps, long presses and zoom, and to hide, show
 * and redraw an overlay over one or two pages; adapters pass -1 for an empty page slot.
 */
package info.done.origami.pdf.pager;

import android.graphics.RectF;

public interface OnPDFPagerEventsListener {

	public void onPDFPageChanged(int page1, int page2);

	public void onPDFPageSingleTap(int page, float dx, float dy);

	public void onPDFPageLongPress(int page);

	public void onPDFPageZoom(int page, float x, float y, float scale);

	public void onPDFPageSuspendOverlay();

	public void onPDFPageResumeOverlay(int page1, int page2);

	public void onPDFPageRedrawOverlay(int page1, int page2, RectF rect1, RectF rect2);

}
