/*
 * Downloads every page of a catalog as a PDF plus a JPEG thumbnail into
 * <storage>/cataloghi/<catalog id>, on a background thread. The constructor fills a queue with
 * page indices in order. doInBackground takes pages from the head of that queue one at a time,
 * while prioritize, called from another thread, can move a page to the head so it is fetched next.
 * Both sides lock the queue while they change it. Files already on disk are skipped, so a later
 * run resumes where an earlier one stopped.
 */
package info.done.origami.pdf;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import info.done.origami.OrigamiInitializer;
import info.done.origami.sdk.model.Catalog;
import info.done.origami.sdk.model.CatalogPage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class PDFDownloader extends AsyncTask<Void, Integer, Boolean> {

	public final static String TAG = "PDF-DOWNLOADER";
	public final static boolean LOG = true;

	private Catalog catalogo;
	private List<Integer> queue;
	private boolean completed = false;
	private String storagePath;
	private String pdfsDirectory;


	public PDFDownloader(Catalog catalogo, Context context) {
		this.catalogo = catalogo;
		storagePath = OrigamiInitializer.getStoragePath(context);
		pdfsDirectory = storagePath + "/cataloghi/" + catalogo.getIdCat();
		queue = new ArrayList<Integer>();
		// The queue holds indices 0..n-1, so a catalog of 3 pages starts as [0, 1, 2].
		for (int i=0; i<catalogo.pages.size(); i++) queue.add(i);
	}


	/**
	 * Moves nPage to the head of the queue. An index of 0 is already the head, and -1 means the
	 * page was already taken or never queued, so both are left alone. Example: with queue [4, 5,
	 * 6], prioritize(6) gives [6, 4, 5].
	 */
	public void prioritize(int nPage) {
		// completed is set only at the end of doInBackground, so once the task has finished or
		// been cancelled this returns at once.
		if (isCancelled() || completed) return;
		synchronized (queue) {
			int index = queue.indexOf(nPage);
			if (index > 0) {
				queue.remove(index);
				queue.add(0, nPage);
			}
		}
	}


	@Override
	protected Boolean doInBackground(Void... v) {

		int progress = 0;

		File pdfDirObj = new File(pdfsDirectory);
		if (!pdfDirObj.exists()) pdfDirObj.mkdir();
		// The number of pages queued at the start; progress is reported against it.
		int count = queue.size();

		// Download cycle
		while (queue.size()>0 && !isCancelled()) {

			// Next page from the queue
			int nPage;
			synchronized (queue) {
				nPage = queue.get(0);
				queue.remove(0);
			}

			// Download page
			CatalogPage pagina = catalogo.pages.get(nPage);
			// A null page is skipped without advancing progress.
			if (pagina == null) continue;
			String pdf_link = pagina.getLink() + ".pdf";
			String th_link = pagina.getLink() + ".th.jpg";
			File pdfFileObj = new File(pdfsDirectory + "/" + pagina.getID() + ".pdf");
			File thFileObj = new File(pdfsDirectory + "/" + pagina.getID() + ".th.jpg");
			boolean res = true;
			if (!pdfFileObj.exists()) {
				if (LOG) logDownload(nPage, progress+1, count, pdf_link, pdfFileObj.getAbsolutePath(), "PDF");
				res = PDFDownloader.download(pdf_link, pdfFileObj.getAbsolutePath());
				// The first failed download ends the whole task with false, which leaves the
				// remaining pages queued and completed unset.
				if (!res) return false;
			}
			if (!thFileObj.exists()) {
				if (LOG) logDownload(nPage, progress+1, count, th_link, thFileObj.getAbsolutePath(), "thumb");
				res = PDFDownloader.download(th_link, thFileObj.getAbsolutePath());
				if (!res) return false;
			}

			// Publish
			publishProgress(progress, count);
			// Progress is published before it is incremented. With 3 pages the loop reports 0, 1
			// and 2, and the call after the loop reports 3.
			progress++;

		}

		if (!isCancelled()) {
			publishProgress(progress, count);
			if (LOG) Log.i(TAG, "PDF Download completed.");
		} else {
			if (LOG) Log.i(TAG, "PDF Download cancelled.");
		}

		completed = true;
		return true;

	}


	public String getPDFsDirectory() {
		return pdfsDirectory;
	}
	

	public List<String> getPDFs() {
		List<String> pdfs = new ArrayList<String>();
		for (CatalogPage p : catalogo.pages) pdfs.add(pdfsDirectory + "/" + p.getID() + ".pdf");
		return pdfs;
	}


	public List<String> getThumbs() {
		List<String> thumbs = new ArrayList<String>();
		for (CatalogPage p : catalogo.pages) thumbs.add(pdfsDirectory + "/" + p.getID() + ".th.jpg");
		return thumbs;
	}


	
	/**
	 * The log line shows the target path relative to storage. Cutting storagePath plus the 10
	 * characters of "/cataloghi" leaves "/<catalog id>/<page id>.pdf".
	 */
	private void logDownload(int no, int current, int tot, String link, String file, String type) {
		Log.i(TAG, String.format("Downloading %s for page %d (%d/%d)", type, no, current, tot));
		Log.d(TAG, String.format("Downloading into: %s", file.substring(storagePath.length()+10)));
	}


	/**
	 * Download and write the given URL into a file. 
	 *
	 * @return		<b>true</b> if everything goes ok; <b>false</b> if some error occured
	 */
	public static boolean download(String url, String filepath) {

		try {

			URL fileUrl = new URL(url);
	        URLConnection ucon = fileUrl.openConnection();
	        ucon.connect();

			// Data is written to a ".tmp" file and renamed only after the stream ends. An
			// interrupted download therefore never leaves a file under the final name that
			// doInBackground checks with exists().
			try (InputStream is = new BufferedInputStream(ucon.getInputStream());
					OutputStream os = new FileOutputStream(filepath + ".tmp")) {
				byte data[] = new byte[65536];
				int count;
				while ((count = is.read(data)) != -1) os.write(data, 0, count);
				os.flush();
			}

			new File(filepath + ".tmp").renameTo(new File(filepath));
			return true;

		} catch (Exception e) {
			// Any exception, from a malformed URL to a network or file error, is logged and turned
			// into false.
			Log.w(TAG, String.format("PDF download %s: %s", e.getClass(), e.getMessage()));
			return false;
		}

	}


}
