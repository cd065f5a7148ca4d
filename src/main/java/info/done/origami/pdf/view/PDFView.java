package info.done.origami.pdf.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Component able to display a PDF page.
 * <p>
 * It is pannable and zoomable.
 */
@SuppressLint("ViewConstructor")
public class PDFView extends View
{
    public static final String TAG = "PDFVIEW";
    public static final boolean LOG = false;

    // The page is rendered as a bitmap up to a maximum resolution
    protected static final int OPENGL_MAX = 1280; // Maximum dimension (width or height) for texture generation
    /**
     * Milliseconds, used by the Timer that retries renderBuffer after an OutOfMemoryError.
     */
    protected static final int IMAGE_RENDERING_RETRY_DELAY = 500; // Delay before retrying image rendering after an out of memory error

    // Radaee API
    protected Document document;
    protected String pageId;

    // Page and viewport dimensions
    protected float pageWidth = 0;
    protected float pageHeight = 0;
    protected int viewportWidth = 0;
    protected int viewportHeight = 0;

    // Pan & zoom current values
    protected float scale = 1;
    protected float panX = 0;
    protected float panY = 0;

    // Pan & zoom min and max values (for clamping)
    protected float minScale = Float.MIN_VALUE;  // Minimum scale that fits pdf into view
    protected float maxScale = Float.MAX_VALUE;  // Maximum zoom
    protected float maxScaleOriginal = Float.MAX_VALUE;  // Backup of maximum zoom
    /**
     * Float.MIN_VALUE is the smallest positive float, not the most negative. These bounds hold
     * only until the first setScale, which onSizeChanged calls once the view has a size.
     */
    protected float minPanX = Float.MIN_VALUE; // Used for panning
    protected float minPanY = Float.MIN_VALUE; // Used for panning
    protected float maxPanX = Float.MAX_VALUE; // Used for panning
    protected float maxPanY = Float.MAX_VALUE; // Used for panning

    // Scaling to apply when double-tapping
    protected float doubleTapScale = Float.MAX_VALUE;
    protected float doubleTapScaleOriginal = Float.MAX_VALUE;

    // Counters used for workers synchronization
    protected long bufferQueue = 0L;
    /**
     * Render generations. bufferQueueCurrent grows on every scale or pan change; bufferQueue is
     * the generation the buffer bitmap was rendered for; onDraw shows the buffer only when the two
     * match.
     */
    protected long bufferQueueCurrent = 0L;

    // Worker
    protected static ExecutorService bufferThread;

    // Images
    protected Bitmap image;
    protected Rect imageSrc;
    protected RectF imageDst;
    protected boolean imageReady = false;

    // Flag set to true once free() has been called
    protected boolean freed = false;
    // Listener for pdf events
    protected OnPDFViewEventsListener eventsListener = null;

    protected Bitmap buffer;

    public PDFView(Context context)
    {
        super(context);
    }

    public PDFView(String pdfPath, Context context, String pageId)
    {
        this(pdfPath, context, pageId, Float.MAX_VALUE, Float.MAX_VALUE);
    }

    /**
     * maxScale and doubleTapScale are kept as multipliers and turned into absolute scales in
     * onSizeChanged, once the fit scale is known. Only page 0 of the document is read and shown.
     */
    public PDFView(String pdfPath, Context context, String pageId, float maxScale, float doubleTapScale)
    {
        this(context);
        this.pageId = pageId;

        this.maxScale = maxScale;
        this.maxScaleOriginal = maxScale;
        this.doubleTapScale = doubleTapScale;
        this.doubleTapScaleOriginal = doubleTapScale;

        // Load radaee pdf
        document = new Document();
        document.Open(pdfPath, null);
        pageWidth = document.GetPageWidth(0);
        pageHeight = document.GetPageHeight(0);

        // Prepare thread for pdf buffer creation
        // We mustn't generate a bitmap from the PDF on the UI thread to avoid blocking UI of parent activity
        // Moreover, this will allow us to draw the buffer asynchronously when we call postInvalidate instead of blocking on UI
        if (bufferThread == null)
        {
            // One static single-thread executor serves every PDFView, so renders and releases of
            // all views run one after another in submission order. It is never shut down.
            bufferThread = Executors.newSingleThreadExecutor();
        }

        // Assign listeners
        setOnTouchListener(new OnPDFViewTouchListener(PDFView.this, context));
    }

    public PDFView getSinglePagePDFView()
    {
        return this;
    }

    public void setScale(float scale)
    {
        // Pan bounds follow each scale. Example: viewport width 1080 and page width 600 at scale
        // 3.6 give minPanX 1080 - 2160 = -1080 and maxPanX 0. When the page is narrower, minPanX
        // is positive and maxPanX is half of it, so clamping centres the page.
        this.scale = Math.min(Math.max(scale, minScale), maxScale);

        minPanX = viewportWidth - pageWidth * this.scale;
        minPanY = viewportHeight - pageHeight * this.scale;

        maxPanX = Math.max(minPanX / 2, 0);
        maxPanY = Math.max(minPanY / 2, 0);

        // The current pan is not re-clamped here; callers follow with setPanning or set the pan
        // themselves.
        bufferQueueCurrent++;
        postInvalidate();
    }

    public void setPanning(float panX, float panY)
    {
        panX = Math.min(Math.max(panX, minPanX), maxPanX);
        panY = Math.min(Math.max(panY, minPanY), maxPanY);

        // A no-op pan leaves the generation alone so a finished buffer stays valid.
        if (panX != this.panX || panY != this.panY) // Change in panning
        {
            this.panX = panX;
            this.panY = panY;
            bufferQueueCurrent++;
            postInvalidate();
        }
    }

    public float getScale()
    {
        return scale;
    }

    public float getPanX()
    {
        return panX;
    }

    public float getPanY()
    {
        return panY;
    }

    public RectF getPagePositionRect()
    {
        return new RectF(panX, panY, pageWidth * scale + panX, pageHeight * scale + panY);
    }

    public float getMinScale()
    {
        return minScale;
    }

    public float getMaxScale()
    {
        return maxScale;
    }

    public void setMaxScale(float maxScale)
    {
        this.maxScale = maxScale;
    }

    public void setDoubleTapScale(float doubleTapScale)
    {
        this.doubleTapScale = doubleTapScale;
    }

    public float getDoubleTapScale()
    {
        return doubleTapScale;
    }

    public void drawBuffer()
    {
        if (!freed)
        {
            // imageReady is cleared first so onDraw does not draw the bitmap while the worker
            // erases and refills it.
            imageReady = false;
            bufferThread.submit(new Runnable()
            {
                @Override
                public void run()
                {
                    renderBuffer();
                }
            });
        }
    }

    public void draw()
    {
        if (!freed)
        {
            // Generation captured at submission; render skips the job if the view moved since.
            final long bufferRendering = bufferQueueCurrent;
            bufferThread.submit(new Runnable()
            {
                @Override
                public void run()
                {
                    render(bufferRendering);
                }
            });
        }
    }

    /**
     * Fits the page into a box no larger than OPENGL_MAX or the viewport, keeping its aspect
     * ratio. Example: viewport 1080x1920 and page 600x800 (page ratio 0.75 above 0.5625) give a
     * 1080x1440 image at imageScale 1.8.
     */
    protected void renderBuffer()
    {
        if (!freed)
        {
            float imageRatio = pageWidth / pageHeight;
            int maxWidth = Math.min(OPENGL_MAX, viewportWidth);
            int maxHeight = Math.min(OPENGL_MAX, viewportHeight);
            float viewportRatio = (float) viewportWidth / viewportHeight;

            int imageWidth;
            int imageHeight;
            if (viewportRatio > imageRatio)
            {
                imageHeight = maxHeight;
                imageWidth = Math.round(imageHeight * imageRatio);
            } else
            {
                imageWidth = maxWidth;
                imageHeight = Math.round(imageWidth * (pageHeight / pageWidth));
            }
            // Image scale
            float imageScale = ((float) imageWidth) / pageWidth;

            try
            {
                if (image == null)
                {
                    image = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                }
                image.eraseColor(Color.WHITE);

                imageSrc = new Rect(0, 0, imageWidth, imageHeight);
                // Destination is computed in onDraw from current panning and scale
                imageDst = new RectF(0, 0, 0, 0);

                Page page = document.GetPage(0);
                // PDF page space has y pointing up from the bottom; the negative y scale with a
                // pageHeight offset maps it onto bitmap rows counted from the top.
                Matrix matrix = new Matrix(imageScale, -imageScale, 0, pageHeight * imageScale);
                page.RenderToBmp(image, matrix);

                matrix.Destroy();
                page.Close();

                imageReady = true;
                // Force redraw of UI
                postInvalidate();

                // Callback when PDF image is fully rendered and displayed
                if (eventsListener != null)
                {
                    eventsListener.onRendered();
                }
            } catch (OutOfMemoryError error)
            {
                // On allocation failure rendering is retried after IMAGE_RENDERING_RETRY_DELAY
                // with no retry limit; drawBuffer stops the retries once free has been called.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask()
                {

                    @Override
                    public void run()
                    {
                        drawBuffer();
                        timer.cancel();
                    }
                }, IMAGE_RENDERING_RETRY_DELAY);
            }
        }
    }

    protected void render(long bufferRendering)
    {
        // The counter only grows, so a smaller captured value means a newer pan or scale was
        // requested and this render is dropped.
        if (!freed && bufferRendering >= bufferQueueCurrent)
        {
            if (buffer == null)
            {
                // onSizeChanged recycles the buffer, so it is recreated here at the new viewport
                // size.
                buffer = Bitmap.createBitmap(viewportWidth, viewportHeight, Bitmap.Config.ARGB_8888);
            }

            // Draw page background at scale level
            Canvas canvas = new Canvas(buffer);
            Paint backgroundPaint = new Paint();
            backgroundPaint.setColor(Color.WHITE);
            // The page area is painted white before the page is rendered over it.
            canvas.drawRect(getPagePositionRect(), backgroundPaint);

            Page page = document.GetPage(0);
            // Same y flip as renderBuffer, shifted by the current pan.
            Matrix matrix = new Matrix(scale, -scale, panX, pageHeight * scale + panY);
            page.RenderToBmp(buffer, matrix);

            // Clean pdf from Radaee SDK
            matrix.Destroy();
            page.Close();

            // Erase canvas area outside of current PDF position
            Paint eraser = new Paint();
            eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            // The buffer is reused between frames, so everything outside the page is cleared to
            // transparent to remove content left from earlier positions.
            canvas.drawRect(new RectF(0, 0, panX, viewportHeight), eraser); // Left
            canvas.drawRect(new RectF(panX + pageWidth * scale, 0, viewportWidth, viewportHeight), eraser); // Right
            canvas.drawRect(new RectF(panX, 0, panX + pageWidth * scale, panY), eraser); // Top
            canvas.drawRect(new RectF(panX, panY + pageHeight * scale, panX + pageWidth * scale, viewportHeight),
                    eraser); // Bottom

            // Set only after rendering finished, so onDraw never shows a half-rendered buffer as
            // current.
            bufferQueue = bufferRendering;

            // Force redraw of UI
            postInvalidate();
        }
    }


    /**
     * freed takes effect at once, so queued render jobs skip their work. Releasing runs on the
     * same executor after jobs already queued, so no bitmap is recycled and the document is not
     * closed while a render uses them.
     */
    public void free()
    {
        freed = true;
        eventsListener = null;

        final PDFView view = this;
        bufferThread.submit(new Runnable()
        {
            @Override
            public void run()
            {
                if (view.buffer != null)
                {
                    view.buffer.recycle();
                }
                if (view.image != null)
                {
                    view.image.recycle();
                }
                view.buffer = null;
                view.image = null;
                view.document.Close(); // Release PDF SDK internal memory
            }
        });
    }

    public void setOnEventsListener(OnPDFViewEventsListener listener)
    {
        eventsListener = listener;
    }

    public OnPDFViewEventsListener getOnEventsListener()
    {
        return eventsListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Zero sizes are ignored; the first usable size sets up the fit.
        if (w > 0 && h > 0)
        {
            // Remember width and height
            viewportWidth = w;
            viewportHeight = h;

            // Drop the old buffer (render makes the new one), on the worker after any render
            // still drawing into it
            bufferThread.submit(new Runnable()
            {
                @Override
                public void run()
                {
                    if (buffer != null)
                    {
                        buffer.recycle();
                        buffer = null;
                    }
                }
            });
            // Rendered only while no low-resolution image exists, so later size changes keep the
            // first one.
            if (image == null && !imageReady)
            {
                drawBuffer();
            }


            // Compute scale for PDF to fit
            float ratioView = (float) w / h;
            float ratioPage = pageWidth / pageHeight;

            // Define scale using min scale factor, center PDF on viewport; the bounds of an
            // earlier size or the raw multiplier must not clamp it
            minScale = Float.MIN_VALUE;
            maxScale = Float.MAX_VALUE;
            if (ratioView > ratioPage) // Scaling scrolls horizontally
            {
                setScale(h / pageHeight);
                // Assigned directly, without setPanning clamping; setScale has already bumped the
                // generation.
                panX = (w - pageWidth * scale) / 2;
                panY = 0;
            } else // Scaling scrolls vertically
            {
                setScale(w / pageWidth);
                panX = 0;
                panY = (h - pageHeight * scale) / 2;
            }

            // Compute allowed min and max scale
            // The minimum is the scale that fits the PDF into the view
            minScale = scale;
            // The maximum and double tap scale are multiples of the minimum scale
            maxScale = scale * maxScaleOriginal;
            doubleTapScale = scale * doubleTapScaleOriginal;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // A buffer of the current generation is exact; otherwise the low-resolution image is
        // stretched to the current page rect, so pans and zooms show at once while the buffer
        // renders.
        if (!freed)
        {
            // Draw generated buffer if available
            // The buffer is the current view of the current PDF ratio
            if (bufferQueue == bufferQueueCurrent && buffer != null)
            {
                canvas.drawBitmap(buffer, 0, 0, null);
            } else if (imageReady && image != null)
            // Draw last image while buffer is being generated
            {
                imageDst.left = panX;
                imageDst.top = panY;
                imageDst.right = pageWidth * scale + panX;
                imageDst.bottom = pageHeight * scale + panY;
                // free recycles the image on the worker thread, so it is checked before drawing.
                if (!image.isRecycled())
                {
                    canvas.drawBitmap(image, imageSrc, imageDst, null);
                }
            }
        }
    }
}
