package info.done.origami.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import info.done.origami.OrigamiInitializer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Helper class to download an image in background.
 */
public class ImageDownloader extends AsyncTask<Void, Void, Boolean> {
	
	public static final boolean LOG = true;
	public static final String TAG = "IMAGE-DOWNLOADER";
	
	private boolean completed;
	private String storagePath;
	private String inputURL;
	private String outputDirectory;
	private String outputFilename;
	
	public ImageDownloader(Context context, 
			String input, String output, String filename) {
		completed = false;
		storagePath = OrigamiInitializer.getStoragePath(context);
		inputURL = input;
		
		/* Complete output path with a trailing slash */
		outputDirectory = output.endsWith("/") ? output : output + "/";
		
		outputFilename = filename;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		/* If this task has been cancelled return... */
		if (isCancelled()) return false;
		
		/* Ensure target directory is present */
		File outputDirFile = new File(outputDirectory);
		if (!outputDirFile.exists())
			outputDirFile.mkdir();
		
		/* Download image file into specified path */
		File outputFile = new File(outputDirectory+outputFilename);
		logDownload(inputURL, outputFile.getAbsolutePath());
		if (!ImageDownloader.download(inputURL, outputFile.getAbsolutePath())) {
			return false;
		}
		
		// Set only after a successful download, even if the task is cancelled afterwards.
		completed = true;
		
		// A task cancelled during the download reports false although the file was written.
		return !isCancelled() ? true : false;
	}
	
	/**
	 * Log download of images
	 * @param input Input URL
	 * @param output Output filename
	 */
	private void logDownload(String input, String output) {
		if (LOG) Log.i(TAG, String.format("Downloading image: %s", input));
		// output must be at least as long as storagePath, otherwise substring throws.
		if (LOG) Log.d(TAG, String.format("Downloading into: %s", output.substring(storagePath.length())));
	}
	
	/**
	 * Download an image from a remote server (http) to a local storage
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
			// Data goes to a .tmp file first and is renamed afterwards, so the final name appears
			// only after the full copy.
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
			// Any failure, including a malformed URL, is logged and reported as false.
			if (LOG) Log.w(TAG, String.format("Image download %s: %s", e.getClass(), e.getMessage()));
			return false;
		}
		finally {
			try { if (os != null) os.close(); } catch (IOException e) { }
			try { if (is != null) is.close(); } catch (IOException e) { }
		}
		
		return true;
	}
	
	public boolean isCompleted() {
		return completed;
	}
}
