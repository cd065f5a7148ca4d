package info.done.origami.sdk.managers;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Classe per la gestione della cronologia di navigazione
 */
public class HistoryManager
{
	public static final boolean LOG = true;
	public static final String TAG = "HISTORY";

	// chiave della cronologia nei settaggi
	private static final String HISTORY_SETTINGS_KEY = "history";

	// le voci della history sono memorizzate in un array json salvato come stringa nei settaggi
	// ogni elemento e' un array di due stringhe. [ [ "id catalogo", "id pagina" ], ... ]
	private JSONArray history;

	// riferimento ai settaggi
	private SharedPreferences settings;

	/**
	 * Crea il manager
	 * @param settings Settaggi
	 */
	public HistoryManager(SharedPreferences settings)
	{
		this.settings = settings;
		try
		{
			// A missing key reads as "[]". Stored text that cannot be parsed starts an empty
			// history instead of failing.
			String json = this.settings.getString(HISTORY_SETTINGS_KEY, "[]");
			this.history = new JSONArray(json);
		}
		catch (JSONException x)
		{
			this.history = new JSONArray();
		}
	}

	/**
	 * Ottiene la cronologia
	 * @return Lista di elementi, ognuno e' un array con: [ id catalogo, id pagina ]
	 */
	public List<String[]> getHistory()
	{
		List<String[]> ret = new ArrayList<String[]>();
		for (int i = 0; i < history.length(); i++)
		{
			try
			{
				// Entries that are not arrays of two strings are skipped without error, here and
				// in the other loops.
				JSONArray entry = history.getJSONArray(i);
				ret.add(new String[] {
					entry.getString(0), // id catalogo
					entry.getString(1)  // id pagina
				});
			}
			catch (JSONException x) { }
		}
		return ret;
	}

	/**
	 * Salva la history nei settaggi
	 */
	private void save()
	{
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(HISTORY_SETTINGS_KEY, history.toString());
		// commit writes the settings synchronously before returning.
		editor.commit();
		if (LOG)
		{
			Log.i(TAG, "History edit. " + history.length() + " entries.");
			for (int i = 0; i < history.length(); i++)
			{
				try
				{
					JSONArray entry = history.getJSONArray(i);
					Log.v(TAG, " - C:" + entry.getString(0) + ", P:" + entry.getString(1));
				}
				catch (JSONException x) { }
			}
		}
	}

	/**
	 * Svuota la cronologia
	 */
	public void clear()
	{
		if (LOG)
			Log.i(TAG, "Clearing history... ");
		history = new JSONArray();
		save();
	}

	/**
	 * Aggiunge una pagina in fondo alla history, togliendo le sue occorrenze precedenti
	 * Altera la history e salva immediatamente
	 * @param catalogGUID ID del catalogo
	 * @param pageGUID ID della pagina
	 */
	public void put(String catalogGUID, String pageGUID)
	{
		// Rebuilds the list without the given pair and then appends it, so each pair appears at
		// most once and the newest is last. For example, [A,B,A] followed by put(A) gives [B,A].
		JSONArray historyNew = new JSONArray();
		for (int i = 0; i < history.length(); i++)
		{
			try
			{
				JSONArray entry = history.getJSONArray(i);
				if (!(entry.getString(0).equals(catalogGUID) && entry.getString(1).equals(pageGUID)))
					historyNew.put(entry);
			}
			catch (JSONException x) { }
		}
		history = historyNew;
		history.put(new JSONArray().put(catalogGUID).put(pageGUID));
		save();
	}

	/**
	 * Tronca la history alla prima occorrenza della pagina indicata,
	 * rimuovendo quella pagina e tutte le successive
	 * @param catalogGUID ID del catalogo
	 * @param pageGUID ID della pagina
	 */
	public void removeAndNext(String catalogGUID, String pageGUID)
	{
		// Copies entries up to the first match only. If the pair is absent, the whole history is
		// kept and saved again.
		JSONArray historyNew = new JSONArray();
		for (int i = 0; i < history.length(); i++)
		{
			try
			{
				JSONArray entry = history.getJSONArray(i);
				if (entry.getString(0).equals(catalogGUID) && entry.getString(1).equals(pageGUID))
					break; // appena raggiunge la pagina si ferma
				historyNew.put(entry);
			}
			catch (JSONException x) { }
		}
		history = historyNew;
		save();
	}
}
