package info.done.origami.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import info.done.origami.OrigamiInitializer;
import info.done.origami.sdk.model.Index;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * Helper class to download index information in background
 */
public class IndexDownloader extends AsyncTask<Void, Object, Boolean> {

	public static final boolean LOG = true;
	public static final String TAG = "INDEX-DOWNLOADER";

	private List<Index> index;
	
	private String storagePath;
	private String imagesDirectory;
	
	public IndexDownloader(List<Index> index, Context context) {
		this.index = index;
		
		storagePath = OrigamiInitializer.getStoragePath(context);
		// Index images are stored under <storage>/indici/.
		imagesDirectory = storagePath+"/indici/";
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		/* Ensure target directory is present */
		File outputDirFile = new File(imagesDirectory);
		if (!outputDirFile.exists())
			outputDirFile.mkdir();
		
		/* Download all index images and get a preview bitmap */
		for (Index i : index) {
			// Cancellation is checked only between images, and a cancelled run still returns true.
			if (isCancelled()) break;
			
			String inputURL = i.getImgLink();
			// Named after the page ID, e.g. page 12 gives .../indici/12.jpg, since File collapses
			// the repeated slash.
			File outputFile = new File(imagesDirectory+"/"+i.getPageID()+".jpg");
			logDownload(inputURL, outputFile.getAbsolutePath());
			
			// The first failed image stops the whole run; images already downloaded stay on disk.
			if (!IndexDownloader.download(inputURL, outputFile.getAbsolutePath()))
				return false;
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at the file's own pixel size with no density scaling.
			options.inScaled = false;
			Bitmap preview = BitmapFactory.decodeFile(outputFile.getAbsolutePath(), options);
			// Progress is published as a (pageID, bitmap) pair; the bitmap is null if the file
			// cannot be decoded.
			publishProgress(i.getPageID(), preview);
		}

		return true;
	}
	
	/**
	 * Log download of index images
	 * @param input Input URL
	 * @param output Output filename
	 */
	private void logDownload(String input, String output) {
		if (LOG) Log.i(TAG, String.format("Downloading index image %s", input));
		// output must be at least as long as storagePath, otherwise substring throws.
		if (LOG) Log.d(TAG, String.format("Downloading into: %s", output.substring(storagePath.length())));
	}
	
	/**
	 * Download an index image from a remote server (http) to a local storage
	 * @param input Input URL
	 * @param output Output filename
	 * @return True if downloaded correctly
	 */
	public static boolean download(String input, String output) {
		InputStream is = null;
		OutputStream os = null;
		try {
			URL url = new URL(input);
			URLConnection conexion = url.openConnection();
			conexion.connect();
			
			is = new BufferedInputStream(url.openStream());
			// Data is written to a .tmp file and renamed only after the copy finishes.
			os = new FileOutputStream(output+".tmp");
			
			byte data[] = new byte[65536];
			int count;
			while ((count = is.read(data)) != -1) {
				os.write(data, 0, count);
			}
	
			os.flush();
			os.close();
			is.close();
			
			/* Rename to original file name */
			new File(output+".tmp").renameTo(new File(output));
		} 
		catch (Exception e) {
			// Any exception, including a malformed URL, is logged and reported as false.
			if (LOG) Log.w(TAG, String.format("Index image download %s: %s", e.getClass(), e.getMessage()));
			return false;
		}
		finally {
			try { if (os != null) os.close(); } catch (IOException e) { }
			try { if (is != null) is.close(); } catch (IOException e) { }
		}
		
		return true;
	}
}
