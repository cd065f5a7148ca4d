/*
 * Stand-in for the radaee PDF renderer's Global (a renderer is not rebuilt here). The pages are
 * opened and drawn by PDFBox (see Document and Page). activeStandard is the renderer's licence
 * activation: this stand-in always refuses it.
 */
package com.radaee.pdf;

import android.app.Activity;

public class Global {

	public static boolean Init(Activity act) {
		System.setProperty("java.awt.headless", "true");
		return true;
	}

	public static void setAnnotTransparency(int color) {
	}

	public static boolean activeStandard(Activity act, String company, String mail, String serial) {
		return false;
	}

	public static void RemoveTmp() {
	}
}
