package info.done.origami.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import info.done.origami.OrigamiDataUpdater;
import info.done.origami.OrigamiMainActivity;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Downloads the catalogs feed and parses it with {@link XMLCatalogsParser}, which saves indexes
 * and parameters and synchronizes catalogs, pages and tree nodes. The updater is notified on the
 * UI thread when the task ends, after a failure too.
 */
public class CatalogAsyncTask extends AsyncTask<URL, Void, Boolean> {

	public static final String TAG = "CATALOG-ASYNC-TASK";

	private Context context;
	private OrigamiDataUpdater updater;
	private String storagePath;
	private URL pagesURL;
	private OrigamiMainActivity origamiMainActivity = null;
	private boolean showConnectionError = false;

	public CatalogAsyncTask(Context context, OrigamiDataUpdater updater, String storagePath, URL pagesURL) {
		this.context = context;
		this.updater = updater;
		this.storagePath = storagePath;
		this.pagesURL = pagesURL;
	}

	/**
	 * @param activity activity that shows the connection error on failure
	 * @param showConnectionError if <code>true</code> the error is shown when the download fails
	 */
	public void setOrigamiMainActivity(OrigamiMainActivity activity, boolean showConnectionError) {
		this.origamiMainActivity = activity;
		this.showConnectionError = showConnectionError;
	}

	@Override
	protected Boolean doInBackground(URL... urls) {
		try {
			InputStream is = urls[0].openStream();
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				XMLReader xr = spf.newSAXParser().getXMLReader();
				xr.setContentHandler(new XMLCatalogsParser(storagePath, pagesURL, context));
				xr.parse(new InputSource(is));
			} finally {
				is.close();
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Data update failed", e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (!ok && showConnectionError && origamiMainActivity != null && !origamiMainActivity.isFinishing()) {
			origamiMainActivity.showConnectionError();
		}
		updater.onUpdateDataCompleted();
	}
}
