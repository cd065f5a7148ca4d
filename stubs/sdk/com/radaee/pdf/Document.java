/*
 * Stand-in for the radaee PDF renderer's Document: PDFBox opens the file and measures the pages.
 * Open answers 0 when the file opened, -10 when it can't be read, -3 when it isn't a PDF.
 */
package com.radaee.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.File;
import java.io.IOException;

public class Document {

	PDDocument doc;

	public int Open(String path, String password) {
		File file = new File(path);
		if (!file.canRead()) {
			return -10;
		}
		try {
			doc = PDDocument.load(file);
			return 0;
		} catch (IOException e) {
			return -3;
		}
	}

	public float GetPageWidth(int index) {
		return box(index).getWidth();
	}

	public float GetPageHeight(int index) {
		return box(index).getHeight();
	}

	private PDRectangle box(int index) {
		return doc == null ? new PDRectangle(0, 0) : doc.getPage(index).getCropBox();
	}

	public Page GetPage(int index) {
		return doc == null ? null : new Page(this, index);
	}

	public void Close() {
		if (doc != null) {
			try {
				doc.close();
			} catch (IOException e) {
			}
			doc = null;
		}
	}
}
