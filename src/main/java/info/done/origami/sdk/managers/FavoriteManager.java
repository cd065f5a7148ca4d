package info.done.origami.sdk.managers;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import info.done.origami.sdk.OrigamiDatabaseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe per la gestione dei preferiti
 */
public class FavoriteManager
{
	public static final boolean LOG = false;
	public static final String TAG = "FAVORITE";

	private OrigamiDatabaseUtils db;

	/**
	 * Crea il manager
	 * @param context Interfaccia di ambiente
	 */
	public FavoriteManager(Context context)
	{
		db = new OrigamiDatabaseUtils(context);
	}

	/**
	 * Ottiene tutte le pagine preferite
	 * @return Lista di oggetti CatalogPage, e stringhe per separare i cataloghi
	 */
	public List<Object> get()
	{
		db.openDB();
		List<Object> ret = new ArrayList<Object>();
		String query = "SELECT Page.*, HandBook.title AS HB_title FROM Page ";
		query += "INNER JOIN HandBook ON Page.handBook = HandBook.id ";
		query += "WHERE Page.favorite = 1 ";
		query += "ORDER BY HandBook.number, HandBook.id, Page.number ";
		Cursor cursor = db.getDB().rawQuery(query, null);
		String lastCatalogName = null;
		while (cursor.moveToNext())
		{
			// HB_title is selected after Page.*, so it is always the last column; adding columns
			// after it would move this index.
			String catalogName = cursor.getString(cursor.getColumnCount() - 1); // ultimo campo => HB_title
			// Rows are ordered by catalog, so each catalog title is added once, before its first
			// page. For example, the result is "A", p1, p2, "B", p3.
			if (!catalogName.equals(lastCatalogName))
			{
				ret.add(catalogName);
				lastCatalogName = catalogName;
			}
			ret.add(db.getPage(cursor));
		}
		cursor.close();
		db.closeDB();
		return ret;
	}

	/**
	 * Imposta una pagina come preferita
	 * @param pguid ID pagina
	 */
	public void add(String pguid)
	{
		db.openDB();
		String query = "UPDATE Page SET favorite = 1 WHERE id = %s";
		// The id is quoted before formatting. An id that matches no page changes nothing.
		db.getDB().execSQL(String.format(query, DatabaseUtils.sqlEscapeString(pguid)));
		db.closeDB();
	}

	/**
	 * Rimuove una pagina dai preferiti
	 * @param pguid ID pagina
	 */
	public void remove(String pguid)
	{
		db.openDB();
		String query = "UPDATE Page SET favorite = 0 WHERE id = %s";
		db.getDB().execSQL(String.format(query, DatabaseUtils.sqlEscapeString(pguid)));
		db.closeDB();
	}
}
