/*
 * Stand-in for the radaee PDF renderer's Page: PDFBox draws the page into the Bitmap through the
 * Matrix, on a white page over what the Bitmap already holds.
 */
package com.radaee.pdf;

import android.graphics.Bitmap;

import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class Page {

	private final Document document;
	private final int index;

	Page(Document document, int index) {
		this.document = document;
		this.index = index;
	}

	public boolean RenderToBmp(Bitmap bmp, Matrix mat) {
		if (document.doc == null) {
			return false;
		}
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, w, h, pixels, 0, w);
		Graphics2D g = image.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			float pageHeight = document.GetPageHeight(index);
			// PDFBox draws (x, y) at (s * x, s * (pageHeight - y)): move it to (sx * x + x0, sy * y + y0)
			g.translate(mat.x0, mat.y0 + mat.sy * pageHeight);
			// PDFBox clears the page area with the background colour before drawing it
			g.setBackground(Color.WHITE);
			new PDFRenderer(document.doc).renderPageToGraphics(index, g, mat.sx);
		} catch (Exception e) {
			return false;
		} finally {
			g.dispose();
		}
		image.getRGB(0, 0, w, h, pixels, 0, w);
		bmp.setPixels(pixels, 0, w, 0, 0, w, h);
		return true;
	}

	public void Close() {
	}
}
