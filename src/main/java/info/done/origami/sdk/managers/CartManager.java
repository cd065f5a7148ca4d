package info.done.origami.sdk.managers;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import info.done.origami.sdk.OrigamiDatabaseUtils;
import info.done.origami.sdk.model.Cart;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe per la gestione del carrello
 */
public class CartManager
{
	public static final boolean LOG = true;
	public static final String TAG = "CART";

	private OrigamiDatabaseUtils db;

	/**
	 * Crea il manager
	 * @param context Interfaccia di ambiente
	 */
	public CartManager(Context context)
	{
		db = new OrigamiDatabaseUtils(context);
	}

	/**
	 * Ottiene il carrello
	 * @return Lista di prodotti
	 */
	public List<Cart> get()
	{
		db.openDB();
		List<Cart> carts = new ArrayList<Cart>();
		String query = "SELECT codice, descrizione, qta, idcatalogo, idpagina FROM Cart";
		Cursor cursor = db.getDB().rawQuery(query, null);
		while (cursor.moveToNext())
		{
			Cart cart = new Cart();
			cart.setCode(cursor.getString(0));
			cart.setDescription(cursor.getString(1));
			cart.setQuantity(cursor.getInt(2));
			cart.setIdcatalogo(cursor.getString(3));
			cart.setIdpagina(cursor.getString(4));
			carts.add(cart);
		}
		// The cursor is fully read and closed before the database is closed.
		cursor.close();
		db.closeDB();
		if (LOG)
		{
			Log.i(TAG, "Cart read. " + carts.size() + " items.");
			for (Cart c: carts)
				Log.v(TAG, " - " + c.toString());
		}
		return carts;
	}

	/**
	 * Inserisce un prodotto nel carrello, o se gia presente ne incrementa la quantita
	 * @param code Codice prodotto
	 * @param description Descrizione prodotto
	 * @param cguid ID del catalogo
	 * @param pguid ID della pagina 
	 */
	public void add(String code, String description, String cguid, String pguid)
	{
		// Each value is quoted by sqlEscapeString before being formatted into the SQL, so every %s
		// below receives a quoted literal; for example O'Neil becomes 'O''Neil'.
		String eCode = DatabaseUtils.sqlEscapeString(code);
		String eDescription = DatabaseUtils.sqlEscapeString(description);
		String eCguid = DatabaseUtils.sqlEscapeString(cguid);
		String ePguid = DatabaseUtils.sqlEscapeString(pguid);
		// exists() opens and closes the database itself, so it is called before this method opens
		// it rather than inside the open section.
		if (exists(code))
		{
			db.openDB();
			// An existing row gets its quantity raised by one, and its description, catalog and
			// page are overwritten with the new values.
			String query = 
				"UPDATE Cart SET " +
				"descrizione = %s, " +
				"qta = qta + 1, " +
				"idcatalogo = %s, " +
				"idpagina = %s " +
				"WHERE codice = %s";
			// Arguments follow the placeholder order: description, catalog, page, then the code
			// used by WHERE.
			db.getDB().execSQL(String.format(query, eDescription, eCguid, ePguid, eCode));
			db.closeDB();
		}
		else
		{
			db.openDB();
			String query = 
				"INSERT INTO Cart (codice, descrizione, qta, idcatalogo, idpagina) " +
				"VALUES (%s, %s, '1', %s, %s)";
			db.getDB().execSQL(String.format(query, eCode, eDescription, eCguid, ePguid));
			db.closeDB();
		}
	}

	/**
	 * Controlla se un prodotto si trova gia nel carrello
	 * @param code Codice del prodotto
	 * @return True se il prodotto si trova nel carrello
	 */
	public boolean exists(String code)
	{
		db.openDB();
		String eCode = DatabaseUtils.sqlEscapeString(code);
		String query = "SELECT codice FROM Cart WHERE codice = " + eCode;
		Cursor cursor = db.getDB().rawQuery(query, null);
		// Any matching row counts, so duplicate codes still give true.
		boolean found = cursor.getCount() > 0;
		cursor.close();
		db.closeDB();
		return found;
	}

	/**
	 * Imposta la quantita di un prodotto nel carrello
	 * @param code Codice del prodotto
	 * @param quantity Nuova quantita
	 */
	public void setQuantity(String code, int quantity)
	{
		String eCode = DatabaseUtils.sqlEscapeString(code);
		db.openDB();
		String query =
			"UPDATE Cart SET qta = %d WHERE codice = %s";
		db.getDB().execSQL(String.format(query, quantity, eCode));
		db.closeDB();
	}

	/**
	 * Rimuove un prodotto dal carrello
	 * @param code Codice del prodotto
	 */
	public void remove(String code)
	{
		db.openDB();
		String eCode = DatabaseUtils.sqlEscapeString(code);
		String query = "DELETE FROM Cart WHERE codice = " + eCode;
		db.getDB().execSQL(query);
		db.closeDB();
	}

	/**
	 * Rimuove tutti i prodotti dal carrello
	 */
	public void removeAll()
	{
		db.openDB();
		// WHERE 1 matches every row, so the whole Cart table is emptied.
		String query = "DELETE FROM Cart WHERE 1";
		db.getDB().execSQL(query);
		db.closeDB();
	}
}
