package info.done.origami.sdk.managers;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import info.done.origami.sdk.OrigamiDatabaseUtils;
import info.done.origami.sdk.model.CatalogPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Classe per la gestione delle ricerche
 */
public class SearchManager
{
	public static final boolean LOG = true;
	public static final String TAG = "SEARCH";

	private OrigamiDatabaseUtils db;

	/**
	 * Crea il manager
	 * @param context Interfaccia di ambiente
	 */
	public SearchManager(Context context)
	{
		db = new OrigamiDatabaseUtils(context);
	}

	/**
	 * Esegue una ricerca, cercando il testo in: (pagine) tags, title
	 * @param q Testo da cercare
	 * @return Lista di risultati: nomi dei cataloghi (stringhe) seguiti dalle rispettive pagine
	 */
	public List<Object> search(String q)
	{
		// Blank text returns an empty list without opening the database.
		if (q.trim().length() == 0)
			return new ArrayList<Object>();

		db.openDB();
		List<Object> ret = new ArrayList<Object>();
		String query = "SELECT Page.*, HandBook.title AS HB_title FROM Page ";
		query += "INNER JOIN HandBook ON Page.handBook = HandBook.id ";
		// WHERE 0 starts the condition as false so that every keyword can be appended as "OR ...".
		// With no usable keyword, the query returns no rows.
		query += "WHERE 0 ";

		List<String> keywords = extractKeywords(q);
		for (String k: keywords)
		{
			if (k.trim().length() == 0)
				continue;
			// Each keyword is wrapped in % and quoted, so it matches anywhere in tags or title,
			// and any single keyword is enough. For example, "red shoe" adds four LIKE terms.
			query += "OR (Page.tags LIKE " + DatabaseUtils.sqlEscapeString("%" + k.trim() + "%") + ") ";
			query += "OR (Page.title LIKE " + DatabaseUtils.sqlEscapeString("%" + k.trim() + "%") + ") ";
		}
		query += "ORDER BY HandBook.number, HandBook.id, Page.number ";
		Log.d(TAG, "Search query: " + query);
		Cursor cursor = db.getDB().rawQuery(query, null);

		String lastCatalogName = null;
		while (cursor.moveToNext())
		{
			// HB_title is the last column because it is selected after Page.*. Titles are added
			// once per catalog, as in FavoriteManager.
			String catalogName = cursor.getString(cursor.getColumnCount() - 1); // ultimo campo => HB_title
			if (!catalogName.equals(lastCatalogName))
			{
				ret.add(catalogName);
				lastCatalogName = catalogName;
			}
			ret.add(db.getPage(cursor));
		}

		cursor.close();
		db.closeDB();
		if (LOG)
		{
			Log.i(TAG, "Search performed. " + ret.size() + " results.");
			for (Object o: ret)
				Log.v(TAG, " - " + (o instanceof CatalogPage ? ((CatalogPage)o).getID() : o.toString()));
		}
		return ret;
	}

	/**
	 * Esegue una ricerca nel catalogo indicato, cercando il testo in: (pagine) tags, title
	 * @param cguid ID catalogo
	 * @param q Testo da cercare
	 * @return Lista di risultati (pagine)
	 */
	public List<CatalogPage> searchInCatalog(String cguid, String q)
	{
		if (q.trim().length() == 0)
			return new ArrayList<CatalogPage>();

		db.openDB();
		List<CatalogPage> ret = new ArrayList<CatalogPage>();
		String query = "SELECT Page.* FROM Page ";
		// The opening parenthesis keeps all the OR terms under the catalog condition. Without it,
		// AND would bind only to the first term.
		query += "WHERE Page.handBook = " + DatabaseUtils.sqlEscapeString(cguid) + " AND (0 ";

		List<String> keywords = extractKeywords(q);
		for (String k: keywords)
		{
			if (k.trim().length() == 0)
				continue;
			query += "OR (Page.tags LIKE " + DatabaseUtils.sqlEscapeString("%" + k.trim() + "%") + ") ";
			query += "OR (Page.title LIKE " + DatabaseUtils.sqlEscapeString("%" + k.trim() + "%") + ") ";
		}
		// Closes the parenthesis opened after the catalog condition.
		query += ") ORDER BY Page.number ";
		Log.d(TAG, "Search query: " + query);
		Cursor cursor = db.getDB().rawQuery(query, null);

		while (cursor.moveToNext())
			ret.add(db.getPage(cursor));

		cursor.close();
		db.closeDB();
		if (LOG)
		{
			Log.i(TAG, "Search performed. " + ret.size() + " results.");
			for (Object o: ret)
				Log.v(TAG, " - " + (o instanceof CatalogPage ? ((CatalogPage)o).getID() : o.toString()));
		}
		return ret;
	}

	private List<String> extractKeywords(String q)
	{
		// Splits on runs of whitespace. Leading spaces give an empty first element, which the
		// callers skip; " a b" gives ["", "a", "b"].
		return Arrays.asList(q.split("\\s+"));
	}
}
