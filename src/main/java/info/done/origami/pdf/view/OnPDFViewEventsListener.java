package info.done.origami.pdf.view;

/**
 * This interface is implemented by a listener for PDFView events
 */
public interface OnPDFViewEventsListener
{
    /**
     * Triggered when panning events start
     */
    void onPanningStart();

    /**
     * Triggered when panning events occur.
     * Use {@link PDFView#getPanX()} and {@link PDFView#getPanY()} to get current panning values.
     */
    void onPanning();

    /**
     * Triggered when panning ends
     */
    void onPanningEnd();

    /**
     * Triggered when scaling starts
     */
    void onScaleStart();

    /**
     * Triggered when scaling ends
     *
     * @param page
     *         the page at which the scaling was centered.
     *         0 or 1 depending on which page is currently displayed (provided for single page view compatibility)
     * @param relativeX
     *         the x position on page at which the scaling was centered. Value is in the range [0,1]
     * @param relativeY
     *         the y position on page at which the scaling was centered. Value is in the range [0,1]
     */
    void onScaleEnd(int page, float relativeX, float relativeY);

    /**
     * Triggered when a single tap occurred
     *
     * @param page
     *         the page on which the tap occurred.
     *         0 or 1 depending on which page is currently displayed (provided for single page view compatibility)
     * @param relativeX
     *         the x position on page where the tap occurred. Value is in the range [0,1]
     * @param relativeY
     *         the y position on page where the tap occurred. Value is in the range [0,1]
     */
    void onSingleTap(int page, float relativeX, float relativeY);

    /**
     * Triggered when a long press occurred
     *
     * @param page
     *         the page on which the long press occurred.
     *         0 or 1 depending on which page is currently displayed (provided for single page view compatibility)
     */
    void onLongPress(int page);

    /**
     * Triggered when PDF images are fully rendered and displayed
     */
    void onRendered();
}
