package info.done.origami.sdk.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import it.weltalor.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the available languages as [code, display name] pairs sorted by display name, and stores
 * the chosen code in shared preferences.
 */
public class LanguageManager
{
	public static final String LANGUAGE_SETTINGS_KEY = "lingua";

	private Context context;
	private List<String[]> availableLanguages;

	@SuppressLint("DefaultLocale")
	public LanguageManager(Context context)
	{
		this.context = context;

		// lingue disponibili lette dalla configurazione
		availableLanguages = new ArrayList<String[]>();
		String availableLanguagesConfig = context.getString(R.string.lingue_disponibili);
		String[] langs;
		// "*" selects every ISO language code. Otherwise the resource is a comma-separated list of
		// codes, such as "it,en".
		if (availableLanguagesConfig.equals("*"))
			langs = Locale.getISOLanguages();
		else
			langs = availableLanguagesConfig.split(",");
		for (int i = 0; i < langs.length; i++)
		{
			String displayLanguage = new Locale(langs[i]).getDisplayLanguage();
			// Display names are in the device's default locale. Only the first character is
			// upper-cased, so "italiano" becomes "Italiano".
			displayLanguage = displayLanguage.substring(0, 1).toUpperCase() + displayLanguage.substring(1); // maiuscola
			availableLanguages.add(new String[]{ langs[i], displayLanguage });
		}

		// ordino in base al nome
		Collections.sort(availableLanguages, new Comparator<String[]>() {
			@Override
			public int compare(String[] lhs, String[] rhs) {
				return lhs[1].compareToIgnoreCase(rhs[1]);
			}
		});
	}

	/**
	 * Matching is case-insensitive and the listed form of the code is stored. A code that is not
	 * in the list saves nothing.
	 */
	public void setCurrentLanguage(String code)
	{
		for (String[] l: availableLanguages)
			if (code.equalsIgnoreCase(l[0]))
			{
				SharedPreferences settaggi = context.getSharedPreferences(context.getString(R.string.bundle_origami), Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = settaggi.edit();
				edit.putString(LANGUAGE_SETTINGS_KEY, l[0]);
				edit.commit();
			}
	}

	/**
	 * The result is always a listed code. This requires at least one available language, since the
	 * last fallback reads element 0.
	 */
	public String getCurrentLanguage()
	{
		// la lingua in quest'ordine e':
		// 1. salvata nei settaggi
		// 2. lingua del cellulare
		// 3. la prima della lista
		// => deve essere sempre una di quelle disponibili

		String linguaSettaggi = context.getSharedPreferences(context.getString(R.string.bundle_origami), Context.MODE_PRIVATE).getString(LANGUAGE_SETTINGS_KEY, "");
		String lingua = "";

		// se ce' quella nei settaggi
		for (String[] l: availableLanguages)
			if (linguaSettaggi.equalsIgnoreCase(l[0]))
				lingua = l[0]; 

		// se e' ancora vuota prendo quella del cellulare
		if (lingua.equals(""))
		{
			String linguaLocale = Locale.getDefault().getLanguage();
			for (String[] l: availableLanguages)
				if (linguaLocale.equalsIgnoreCase(l[0]))
					lingua = l[0]; 
		}

		// se e' ancora vuota prendo la prima disponibile
		if (lingua.equals(""))
			lingua = availableLanguages.get(0)[0];

		return lingua;
	}

	public List<String[]> getAvailableLanguages()
	{
		return availableLanguages;
	}
}
