package info.done.origami.pn;

import android.os.AsyncTask;
import android.util.Log;

import info.done.origami.OrigamiMainActivity;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Downloads the push notifications feed and stores the new ones through XMLPushNotificationsParser,
 * then reports the counts to OrigamiMainActivity.onUpdatePNsCompleted, after a failure too.
 */
public class PushNotificationsAsyncTask extends AsyncTask<URL, Void, XMLPushNotificationsParser> {

	public static final String TAG = "PN-ASYNCTASK";

	private OrigamiMainActivity activity;

	public PushNotificationsAsyncTask(OrigamiMainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected XMLPushNotificationsParser doInBackground(URL... urls) {
		XMLPushNotificationsParser parser = new XMLPushNotificationsParser(activity);
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// The parser matches localName, which only a namespace-aware reader fills in.
			spf.setNamespaceAware(true);
			XMLReader xr = spf.newSAXParser().getXMLReader();
			xr.setContentHandler(parser);
			InputStream is = urls[0].openStream();
			try {
				xr.parse(new InputSource(is));
			} finally {
				is.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "Cannot read the PNs feed: " + e);
		}
		return parser;
	}

	@Override
	protected void onPostExecute(XMLPushNotificationsParser parser) {
		activity.onUpdatePNsCompleted(parser.getPnParsed(), parser.getPnAdded());
	}

}
