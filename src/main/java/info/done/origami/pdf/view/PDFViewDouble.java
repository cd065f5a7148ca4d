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

import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

/**
 * A custom view with configurable touch and zoom properties and some useful listener events.
 * The view renders two pdf documents side by side.<br /><br />
 * 
 * <p>Once you have the view you need to set the<br />
 * <b>PDFView.eventsListener</b>.</p>
 * 
 * <p>In order for an instance of this class to properly manage the releasing of resources and to avoid memory leaks,<br />
 * you need to call the PDFView.free() method WHEN THE USER EXITS THE ACTIVITY.</p>
 * 
 * <p>It is therefore recommended to override the method onDestroy in this way:</p>
 * 
 * <pre>
 *	<code>protected void onDestroy() {
 *		if (pdfview != null)
 *			pdfview.free();
 *		super.onDestroy();
 *		}</code>
 * </pre>
 *
 */
@SuppressLint("ViewConstructor")
public class PDFViewDouble extends PDFView 
{
	
	/**
	 * Width of document 1
	 */
	protected float pageWidth1 = 0;
	/**
	 * Height of document 1
	 */
	protected float pageHeight1 = 0;
	/**
	 * Width of document 2
	 */
	protected float pageWidth2 = 0;
	/**
	 * Height of document 2
	 */
	protected float pageHeight2 = 0;
	/**
	 * The document 2 to display
	 */
	protected Document document2;
	
	/**
	 * Constructor.
	 * @param pdfPath1 the absolute path where the first pdf file is located
	 * @param pdfPath2 the absolute path where the second pdf file is located
	 * @param context the current activity
	 * @param pageId it is an identifier of the page that may contain the PDFView
	 * @param maxScale defines the maximum magnification of the image
	 * @param doubleTapScale defines the magnification that happens with double tap
	 */
	public PDFViewDouble(String pdfPath1, String pdfPath2, Context context, String pageId, float maxScale, float doubleTapScale)
	{
		super(context);
		this.pageId = pageId;
		this.maxScale = maxScale;
		this.maxScaleOriginal = maxScale;
		this.doubleTapScale = doubleTapScale;
		this.doubleTapScaleOriginal = doubleTapScale;
		if(pdfPath1 != null)
		{
			this.document = new Document();
			this.document.Open(pdfPath1, null);
			this.pageWidth1 = this.document.GetPageWidth(0);
			this.pageHeight1 = this.document.GetPageHeight(0);
		}
		else
		{
			this.pageWidth1 = 0;
			this.pageHeight1 = 0;
		}
		if(pdfPath2 != null)
		{
			this.document2 = new Document();
			this.document2.Open(pdfPath2, null);
			this.pageWidth2 = this.document2.GetPageWidth(0);
			this.pageHeight2 = this.document2.GetPageHeight(0);
		}
		else
		{
			this.pageWidth2 = 0;
			this.pageHeight2 = 0;
		}
		
		// With only one document, the missing side takes the width of the present one, so the
		// present page still fills just its own half and pageWidth1 stays a valid left offset for
		// the second page.
		if(pdfPath1 == null && pdfPath2 != null) 
			this.pageWidth1 = this.pageWidth2; 
		if(pdfPath1 != null && pdfPath2 == null) 
			this.pageWidth2 = this.pageWidth1;
		
		// Combined page is the two pages side by side, as tall as the taller one. For 600x800 and
		// 400x900 this gives 1000x900, and the first page sits (900-800)/2 = 50 units below the
		// top.
		this.pageWidth = this.pageWidth1 + this.pageWidth2;
		this.pageHeight = Math.max(this.pageHeight1, this.pageHeight2);
		
		if(bufferThread == null)
			bufferThread = Executors.newSingleThreadExecutor();
		this.setOnTouchListener(new OnPDFViewTouchListener(this, context));
	}
	
	/**
	 * Constructs PDFViewDouble with default scale values.<br />
	 * 
	 * The default scale values that are set are:<br />
	 * <b>maxScale:</b> Float.MAX_VALUE<br />
	 * <b>doubleTapScale:</b> Float.MAX_VALUE
	 * 
	 * @param pdfPath1 the absolute path where the first pdf file is located
	 * @param pdfPath2 the absolute path where the second pdf file is located
	 * @param context the current activity
	 * @param pageId it is an identifier of the page that may contain the PDFView
	 */
	public PDFViewDouble(String pdfPath1, String pdfPath2, Context context, String pageId)
	{
		this(pdfPath1, pdfPath2, context, pageId, Float.MAX_VALUE, Float.MAX_VALUE);
	}
	
	public RectF[] getPagesPositionRects()
	{
		// Screen rectangles of each page at the current pan and scale, with each page centred
		// vertically within pageHeight. An entry is null when its document is absent.
		RectF pageRect1 = document != null ? 
				new RectF(panX,
						panY + ((pageHeight - pageHeight1) * scale / 2),
						panX + pageWidth1 * scale, 
						panY + (pageHeight * scale) - ((pageHeight - pageHeight1) * scale / 2)) : null;
		RectF pageRect2 = document2 != null ?
				new RectF(panX + pageWidth1 * scale,
						panY + ((pageHeight - pageHeight2) * scale / 2),
						panX + pageWidth * scale,
						panY + (pageHeight * scale) - ((pageHeight - pageHeight2) * scale / 2)) : null;
		return new RectF[]{pageRect1, pageRect2};
	}
	
	/**
	 * Reconstructs the image in the buffer, warning this operation requires much time<br />
	 * for the internal use of the library
	 */
	@Override
	protected void renderBuffer()
	{
		if(freed) return;
		final float pageRatio = this.pageWidth / this.pageHeight;
	
		//this variables represents the scaled size of the image with maximum size<=1280 and with the same page ratio
		int w = Math.min(OPENGL_MAX, this.viewportWidth);
		int h = Math.min(OPENGL_MAX, this.viewportHeight);
		
		//verifies if the viewport has the same ratio of the document
		float currentViewportRatio = (float)this.viewportWidth / this.viewportHeight; 
		// Fits the combined page into the viewport-sized box at the page ratio. For a 1080x1920
		// viewport and a 1000x900 page, w=1080, h=1280, and the else branch gives
		// h=round(1080*0.9)=972.
		if(currentViewportRatio > pageRatio)
		{
			w = Math.round(h * pageRatio); 
		}
		else
		{
			float inversePageRatio = this.pageHeight / this.pageWidth;
			h = Math.round(w * inversePageRatio);
		}
		// With w=1080 and pageWidth=1000 this is 1.08 bitmap pixels per page unit.
		final float renderScale = (float)w / this.pageWidth; //=h/this.pageHeight
		try
		{
			// The bitmap is allocated only once, so later calls draw into the existing one at its
			// first size.
			if(this.image == null)
				this.image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(this.image);
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			if(this.document != null)
				canvas.drawRect(0, (this.pageHeight - this.pageHeight1) / 2 * renderScale, 
						this.pageWidth1 * renderScale, 
						(this.pageHeight - (this.pageHeight - this.pageHeight1) / 2) * renderScale, 
						paint);
			if(this.document2 != null)
				canvas.drawRect(this.pageWidth1 * renderScale, (this.pageHeight - this.pageHeight2) / 2 * renderScale, 
						this.pageWidth * renderScale, 
						(this.pageHeight - (this.pageHeight - this.pageHeight2) / 2) * renderScale, 
						paint);
			
			this.imageSrc = new Rect(0, 0, w, h);
			this.imageDst = new RectF(0, 0, 0, 0);
		
			if(this.document != null)
				bufferThread.submit(new Runnable() 
				{
					public void run() 
					{
						Page pdfPage = document.GetPage(0);
						// The negative y scale flips the PDF's upward y axis, and the y offset
						// puts the page's bottom edge at the bottom of its centred band.
						Matrix pdfMatrix = new Matrix(renderScale, -renderScale, 0f,
								(pageHeight - (pageHeight - pageHeight1) / 2) * renderScale);
						pdfPage.RenderToBmp(image, pdfMatrix);
						pdfMatrix.Destroy();
						pdfPage.Close();
					}
				});
			if(this.document2 != null)
				bufferThread.submit(new Runnable() 
				{
					public void run() 
					{
						Page pdfPage = document2.GetPage(0);
						Matrix pdfMatrix = new Matrix(renderScale, -renderScale, pageWidth1 * renderScale,
								(pageHeight - (pageHeight - pageHeight2) / 2) * renderScale);
						pdfPage.RenderToBmp(image, pdfMatrix);
						pdfMatrix.Destroy();
						pdfPage.Close();
					}
				});
			// bufferThread runs one task at a time in submission order, so this runs only after
			// both pages above have been drawn.
			bufferThread.submit(new Runnable() 
			{
				public void run() 
				{	
					imageReady = true;
					postInvalidate();
					if(eventsListener != null)
						eventsListener.onRendered();
				}
			});
		}catch (OutOfMemoryError e) 
		{
			// After an OutOfMemoryError, drawBuffer is called again 500 ms later.
			final Timer tmr = new Timer();
			tmr.schedule(new TimerTask() 
			{
				public void run() 
				{
					drawBuffer();
					tmr.cancel();
				}
			}, IMAGE_RENDERING_RETRY_DELAY);
		}
	}
	
	/**
	 * Reconstructs the image in the buffer,<br />
	 * WARNING: this operation requires much time for the internal use of the library<br />
	 * when you use the pan option
	 * @param bufferRendering the id of the buffer rendering request
	 */
	@Override
	protected void render(final long bufferRendering)
	{
		if(freed) return;
		// Request ids only grow, so an id older than the current one is stale and is skipped.
		if(bufferRendering < this.bufferQueueCurrent) 
			return;
		if(this.buffer == null)
			this.buffer = Bitmap.createBitmap(this.viewportWidth, this.viewportHeight, Bitmap.Config.ARGB_8888);
		
		final RectF[] pageRects = getPagesPositionRects(); 
		
		final Canvas canvas = new Canvas(this.buffer);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		if(this.document != null)
			canvas.drawRect(pageRects[0], paint);
		if(this.document2 != null)
			canvas.drawRect(pageRects[1], paint);

		// Page 1 is drawn only if its right edge lies right of x=0, and page 2 only if its left
		// edge lies left of the viewport's right edge.
		boolean onScreen1 = this.document != null && -this.panX < this.pageWidth1 * this.scale;
		boolean onScreen2 = this.document2 != null && this.pageWidth1 * this.scale + this.panX < this.viewportWidth;
		
		if(this.document != null && onScreen1)
			bufferThread.submit(new Runnable()
			{
				public void run() 
				{
					// scale, panX and panY are read when the task runs, not when it is submitted,
					// so the task is dropped if they changed since the backgrounds were drawn.
					if(freed || bufferRendering < bufferQueueCurrent) return;
					Page pdfPage = document.GetPage(0);
					Matrix pdfMatrix = new Matrix(scale, -scale, panX,
							panY + (pageHeight * scale) - ((pageHeight - pageHeight1) * scale / 2));
					pdfPage.RenderToBmp(buffer,  pdfMatrix);
					pdfMatrix.Destroy();
					pdfPage.Close();
				}
			});
		if(this.document2 != null && onScreen2)
			bufferThread.submit(new Runnable()
			{
				public void run() 
				{
					if(freed || bufferRendering < bufferQueueCurrent) return;
					Page pdfPage = document2.GetPage(0);
					Matrix pdfMatrix = new Matrix(scale, -scale, panX + pageWidth1 * scale,
							panY + (pageHeight * scale) - ((pageHeight - pageHeight2) * scale / 2));
					pdfPage.RenderToBmp(buffer,  pdfMatrix);
					pdfMatrix.Destroy();
					pdfPage.Close();
				}
			});
		// Queued after the page renders, so clearing to transparent happens last. Only the two
		// page rectangles keep their white background and content.
		bufferThread.submit(new Runnable()
		{
			public void run() 
			{
				if(freed || bufferRendering < bufferQueueCurrent) return;
				Paint paint = new Paint();
				//mask the whitepages doc1 left until doc2 right
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				canvas.drawRect(new RectF(0, 0, panX, viewportHeight), paint);
				canvas.drawRect(new RectF(panX + pageWidth * scale, 0, viewportWidth, viewportHeight), paint);
				//mask the whitepages doc1 top until doc1 bottom left side
				canvas.drawRect(new RectF(panX, 0, panX + pageWidth1 * scale, 
						panY + ((pageHeight - pageHeight1) * scale / 2)), paint);
				//middle bottom
				canvas.drawRect(new RectF(panX, 
						panY + (pageHeight * scale) - ((pageHeight - pageHeight1) * scale / 2),
						panX + pageWidth1 * scale,
						viewportHeight), paint);
				//mask the whitepages doc2 top until doc2 bottom right side
				canvas.drawRect(new RectF(panX + pageWidth1 * scale, 0, panX + pageWidth * scale,
						panY + ((pageHeight - pageHeight2) * scale / 2)), paint);
				//middle bottom
				canvas.drawRect(new RectF(panX + pageWidth1 * scale, 
						panY + (pageHeight * scale) - ((pageHeight - pageHeight2) * scale / 2),
						panX + pageWidth * scale,
						viewportHeight), paint);
				// Records which request the buffer now shows.
				bufferQueue = bufferRendering;
				postInvalidate();
			}
		});
	}
	
	@Override
	public void free()
	{
		// Set first so that render and renderBuffer return early from now on.
		this.freed = true;
		final PDFViewDouble pdfvd = this;
		// Releasing on bufferThread runs after any render tasks already queued, so none of them
		// touches a recycled bitmap or a closed document.
		bufferThread.submit(new Runnable() 
		{
			public void run() 
			{
				if(pdfvd.buffer != null) pdfvd.buffer.recycle();
				if(pdfvd.image != null) pdfvd.image.recycle();
				pdfvd.buffer = null;
				pdfvd.image = null;
				if(pdfvd.document != null) pdfvd.document.Close();
				if(pdfvd.document2 != null) pdfvd.document2.Close();
		}});
	}
}
