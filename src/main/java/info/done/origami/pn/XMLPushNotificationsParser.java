package info.done.origami.pn;

import android.content.Context;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLPushNotificationsParser extends DefaultHandler {
	
	private PushNotificationsManager pnManager;
	private int pnParsed;
	private int pnAdded;

	/*
	 * SAX XML Parser for Push notifications feed
	 */
	public XMLPushNotificationsParser(Context context) {
		pnManager = new PushNotificationsManager(context);
		pnParsed = 0;
		pnAdded = 0;
	}
	
	@Override
	public void startElement (String namespaceURI, String localName, 
			String qName, Attributes atts) throws SAXException {
	
		if (localName.equals("aps")) {
			try {
				/* Parse JSON inside the aps tag and build a new JSONArray with loc-args informations */
				JSONObject jOriginal = new JSONObject(atts.getValue("payload"));
				JSONObject jMessage = jOriginal.getJSONObject("aps").getJSONObject("alert");
				JSONArray jMessageArray = jMessage.getJSONArray("loc-args");
				
				// loc-args needs at least five entries: index 0 is the notification ID as a numeric
				// string, and 1–4 are copied as extra data. For example, ["42","a","b","c","d"]
				// gives notification 42 and extra data [a,b,c,d].
				int pnId = Integer.parseInt(jMessageArray.getString(0));
				JSONArray additionalData = new JSONArray();
				additionalData.put(jMessageArray.get(1));
				additionalData.put(jMessageArray.get(2));
				additionalData.put(jMessageArray.get(3));
				additionalData.put(jMessageArray.get(4));
				
				PushNotification pn = new PushNotification(pnId, new Date(),
						jMessage.getString("loc-key"), false, false, false, additionalData);
				boolean ret = pnManager.add(pn);
				
				// Counts notifications built successfully; pnAdded counts only those the manager
				// accepted.
				pnParsed++;
				if (ret) pnAdded++;
			} 
			catch (Exception e) {
				// A malformed payload skips this element uncounted, and parsing continues with the
				// next one.
				e.printStackTrace();
			}
		}
	}
	
	public int getPnParsed() {
		return pnParsed;
	}
	
	public int getPnAdded() {
		return pnAdded;
	}
}
