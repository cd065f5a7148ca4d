package info.done.origami.pdf.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Feeds every touch event to a pinch detector and a gesture detector, and turns their callbacks
 * into pan, zoom, tap and long-press changes on the given PDFView, plus notifications to its
 * events listener.
 */
public class OnPDFViewTouchListener implements View.OnTouchListener
{
    public static final String TAG = PDFView.TAG + "-TOUCH";
    public static final boolean LOG = PDFView.LOG;

    private PDFView pdf;

    private boolean isScrolling = false;
    private boolean isScaling = false;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public OnPDFViewTouchListener(PDFView pdfView, Context context)
    {
        this.pdf = pdfView;
        gestureDetector = new GestureDetector(context, new GestureListener());
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // The scale detector runs first so isScaling is already set when the gesture detector
        // reports a scroll for the same event.
        scaleDetector.onTouchEvent(event);
        boolean done = gestureDetector.onTouchEvent(event);
        // GestureDetector has no scroll-end callback, so a lift while a pan is still active ends
        // it here: the parent may intercept again, the listener gets onPanningEnd and a sharp
        // render is queued.
        if (!done && isScrolling && event.getAction() == MotionEvent.ACTION_UP) // Fallback to stop scrolling
        {
            pdf.getParent().requestDisallowInterceptTouchEvent(false);
            isScrolling = false;
            if (pdf.eventsListener != null)
            {
                pdf.eventsListener.onPanningEnd();
            }
            pdf.draw();
        }
        // Always consumes the event, otherwise the view would not receive the rest of the gesture.
        return true;
    }

    /**
     * Internal event listener for gestures
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        private float lastX;
        private float lastY;

        @Override
        public boolean onDown(MotionEvent e)
        {
            // Save last tap coordinates, it will be used to compute scrolling direction
            lastX = e.getX();
            lastY = e.getY();

            // Every gesture starts with the parent barred from intercepting; onScroll hands
            // control back only at a horizontal page edge.
            pdf.getParent().requestDisallowInterceptTouchEvent(true);

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {

            // During a pinch the parent stays barred, so a two-finger move never turns into a
            // parent scroll.
            if (isScaling || e2.getPointerCount() > 1) // Ignore scrolling events when scaling or with multiple fingers
            {
                pdf.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            } else // Scrolling
            {
                // Notify start of panning to event listener, if applicable
                if (!isScrolling)
                {
                    isScrolling = true;
                    if (pdf.eventsListener != null)
                    {
                        pdf.eventsListener.onPanningStart();
                    }
                }

                // Apply scrolling (panning)
                float oldPanX = pdf.panX;
                float oldPanY = pdf.panY;
                // distanceX and distanceY are the previous position minus the current one, so
                // subtracting them moves the page with the finger; setPanning clamps to the pan
                // bounds.
                pdf.setPanning(pdf.panX - distanceX, pdf.panY - distanceY);

                // Notify scrolling event to event listener, if applicable
                if (pdf.eventsListener != null)
                {
                    pdf.eventsListener.onPanning();
                }

                // Compute vertical and horizontal direction of scrolling movement
                // This will allow to switch from PDF scrolling to ViewPager scrolling when reaching the
                // left or right boundary of the PDF (when panning horizontally)
                boolean leftRightBoundaryReached = !(pdf.minPanX < pdf.panX && pdf.panX < pdf.maxPanX);
                boolean topBottomBoundaryReached = !(pdf.minPanY < pdf.panY && pdf.panY < pdf.maxPanY);

                // Direction comes from the step since the previous scroll event, not from the
                // gesture start in e1.
                float diffX = lastX - e2.getX();
                float diffY = lastY - e2.getY();
                boolean wasPdfScrollingVertically = Math.abs(diffY) > Math.abs(diffX);
                lastX = e2.getX();
                lastY = e2.getY();

                // Control passes to the parent at a left or right edge, unless the step is mostly
                // vertical and the page can still move vertically.
                if (leftRightBoundaryReached && (!wasPdfScrollingVertically || topBottomBoundaryReached))
                // End of horizontal panning, allow ViewPager to scroll
                {
                    pdf.getParent().requestDisallowInterceptTouchEvent(false);

                    // The render is queued only when this step actually moved the page.
                    if (Math.abs(oldPanX - pdf.panX) > 0.001 || Math.abs(oldPanY - pdf.panY) > 0.001)
                    {
                        // Scrolling occured, display higher quality content when finished scrolling
                        pdf.draw();
                    }

                    // Notify end of scrolling (panning) to event listener
                    isScrolling = false;
                    if (pdf.eventsListener != null)
                    {
                        pdf.eventsListener.onPanningEnd();
                    }
                } else
                {
                    pdf.getParent().requestDisallowInterceptTouchEvent(true);
                }

                return true;
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            if (pdf.eventsListener != null)
            {
                // e.getX() and e.getY() are screen coordinates (not PDF coordinates)
                // We need to compute corresponding page index and relative page coordinates
                Object[] computations = computePageAndPercentAtCoordinates(e.getX(), e.getY());
                pdf.eventsListener.onSingleTap((Integer) computations[0], (Float) computations[1],
                        (Float) computations[2]);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            // Compute absolute target scale
            float startScale = pdf.getScale();
            // Double tap toggles: any zoom above the fit scale returns to it, otherwise it jumps
            // to the double-tap scale.
            final float targetScale = startScale > pdf.getMinScale() ? pdf.getMinScale() : pdf.getDoubleTapScale();

            // Coordinates of double tap
            final float eventX = e.getX();
            final float eventY = e.getY();

            // Compute corresponding position of double tap relative to current PDF scale
            final float pageFocusX = (eventX - pdf.panX) / startScale;
            final float pageFocusY = (eventY - pdf.panY) / startScale;

            // Scale (zoom) animation
            final Timer timer = new Timer();
            if (pdf.eventsListener != null)
            {
                pdf.eventsListener.onScaleStart(); // Notify start of scaling to event listener
            }
            final float fromScale = startScale;
            final float toScale = targetScale;
            // A frame every 10 ms for steps 0 to 20, about 200 ms. Each step is posted to the UI
            // thread, so animationStep and the view are touched only there.
            timer.schedule(new TimerTask()
            {
                // Draw twenty frames
                private int animationStep = 0;

                @Override
                public void run()
                {
                    pdf.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The timer can post more runnables before cancel takes effect; steps
                            // past 20 do nothing.
                            if (animationStep <= 20) // Animation running
                            {
                                // Compute scale
                                if (animationStep == 20) // Last frame
                                {
                                    // The final frame sets the exact target so interpolation
                                    // rounding cannot leave the scale slightly off.
                                    pdf.setScale(toScale);
                                } else
                                {
                                    pdf.setScale(fromScale + (toScale - fromScale) * ((float) animationStep / 20));
                                }

                                // Compute automatic panning of PDF so that it stays centered on double tap coordinates
                                float panX = eventX - pageFocusX * pdf.scale;
                                float panY = eventY - pageFocusY * pdf.scale;
                                pdf.setPanning(panX, panY);
                            }

                            if (animationStep == 20) // Last frame
                            {
                                timer.cancel();
                                timer.purge();

                                // Redraw (regenerate) PDF only when zooming in, not when zooming out or staying at min scale
                                if (pdf.getScale() > pdf.getMinScale())
                                {
                                    pdf.draw();
                                }

                                // Notify scaling end to event listener, if available
                                if (pdf.eventsListener != null)
                                {
                                    Object[] computations =
                                            computePageAndPercentAtCoordinates(eventX, eventY);
                                    pdf.eventsListener.onScaleEnd((Integer) computations[0],
                                            (Float) computations[1],
                                            (Float) computations[2]);
                                }
                            }
                            animationStep++;
                        }
                    });
                }
            }, 0, 10);

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
            if (pdf.eventsListener != null)
            {
                // A single-page view always reports page 0; the double view splits at the right
                // edge of the first page, as in computePageAndPercentAtCoordinates.
                int page = 0;
                if (pdf instanceof PDFViewDouble)
                {
                    PDFViewDouble pdfD = (PDFViewDouble) pdf;
                    float page2StartX = pdfD.pageWidth1 * pdf.scale + pdf.panX;
                    page = e.getX() > page2StartX ? 1 : 0;
                }
                pdf.eventsListener.onLongPress(page);
            }
        }
    }

    /**
     * Internal event listener for scaling (pinch zoom) gestures
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener
    {
        /**
         * Page-space focus captured once at pinch start. onScale pairs it with the current focus,
         * so moving both fingers also pans the page.
         */
        private float pageFocusX;
        private float pageFocusY;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            isScaling = true;

            // Notify start of scaling to event listener, if applicable
            if (pdf.eventsListener != null)
            {
                pdf.eventsListener.onScaleStart();
            }

            // Compute focus of scaling relative to current PDF
            // This will allow to keep the PDF centered on the finger focus (without panning the PDF)
            pageFocusX = (detector.getFocusX() - pdf.panX) / pdf.scale;
            pageFocusY = (detector.getFocusY() - pdf.panY) / pdf.scale;

            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            // Apply scaling
            pdf.setScale(pdf.scale * detector.getScaleFactor());

            // Compute automatic panning of PDF so that it stays centered on the finger focus
            // The computation uses the previously computed focus to do it
            float panX = detector.getFocusX() - pageFocusX * pdf.scale;
            float panY = detector.getFocusY() - pageFocusY * pdf.scale;
            pdf.setPanning(panX, panY);

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
            isScaling = false;

            if (pdf.eventsListener != null)
            {
                // Compute page and relative coordinates corresponding to the screen coordinates of the scaling focus
                Object[] computations = computePageAndPercentAtCoordinates(detector.getFocusX(),
                        detector.getFocusY());
                pdf.eventsListener.onScaleEnd((Integer) computations[0], (Float) computations[1], (Float) computations[2]);
            }

            // Redraw (regenerate) PDF only when zooming in, not when zooming out or staying at min scale
            if (pdf.getScale() > pdf.getMinScale())
            {
                pdf.draw();
            }
        }
    }

    /**
     * Compute the page position (left 0 or right 1) and x,y coordinates [0,1] corresponding to the given screen
     * coordinates
     *
     * @param x
     *         the x screen coordinate
     * @param y
     *         the y screen coordinate
     *
     * @return an array with three values : index 0 -> integer (0 or 1), index 1 -> float [0,1], index 2 -> float [0,1]
     */
    public Object[] computePageAndPercentAtCoordinates(float x, float y)
    {
        // The results are not clamped: a point outside the page yields values below 0 or above 1.
        // Default values for single page PDFs
        int page = 0;
        float pageX;
        float pageY;

        // Different values if we are in double page
        // Compute page number at coordinates and relative coordinates
        if (pdf instanceof PDFViewDouble) // Called on PDFViewDouble
        {
            PDFViewDouble pdfD = (PDFViewDouble) pdf;

            // Compute page index (0 or 1)
            float page2StartX = pdfD.pageWidth1 * pdf.scale + pdf.panX;
            // A point exactly on the boundary belongs to page 0. Example with pageWidth1 and
            // pageWidth2 of 500, scale 2 and panX 0: x 1500 lies past 1000, so page is 1 and pageX
            // is (1500 - 1000) / 1000 = 0.5.
            page = x > page2StartX ? 1 : 0;

            // Compute x and y percentages
            pageX = (x - (page == 0 ? 0 : pdfD.pageWidth1) * pdf.scale - pdf.panX)
                    / ((page == 0 ? pdfD.pageWidth1 : pdfD.pageWidth2) * pdf.scale);
            // The shorter page is centred within pageHeight, so half the height difference is
            // removed first. With pageHeight 800, pageHeight1 600 and scale 1, page 0 starts 100
            // px below panY.
            pageY = (y // Page pannings are applied to total height
            - (pdfD.pageHeight - (page == 0 ? pdfD.pageHeight1 : pdfD.pageHeight2))
                    * pdf.scale / 2 - pdf.panY) // We need to remove the vertical offset caused by the centering
                    / ((page == 0 ? pdfD.pageHeight1 : pdfD.pageHeight2) * pdf.scale);
        } else // Called on PDFView (single page)
        {
            // Compute x and y percentages
            pageX = (x - pdf.panX) / (pdf.scale * pdf.pageWidth);
            pageY = (y - pdf.panY) / (pdf.scale * pdf.pageHeight);
        }

        // Order is fixed as Integer page, Float x, Float y; callers cast by position.
        return new Object[] {page, pageX, pageY};
    }
}
