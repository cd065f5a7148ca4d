/*
 * Maps rows of the squadre, pagelle, stagioni, giornate, giocatori, squadre_fanta11 and
 * giocatori_fanta11 tables, plus the per-player link tables, to and from the classes in
 * info.done.fanta11.classes, over one SQLite connection. open() must run first, because every
 * method works through the shared database field; close() ends that connection. Most tables follow
 * the same pattern: insert copies getters into ContentValues, a read loops a cursor into an
 * ArrayList through a private cursorTo mapper, and delete removes rows by id or clears the table.
 * A giocatori row is tied to rows in three per-player tables. Inserting or deleting a player
 * writes or removes those rows too, and a full read fetches them back with extra queries per
 * player. The transaction helpers let a caller wrap a batch of these writes so it commits or rolls
 * back as one unit.
 */
package info.done.fanta11.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import info.done.fanta11.classes.giocatore;
import info.done.fanta11.classes.giocatore_fanta11;
import info.done.fanta11.classes.giornata;
import info.done.fanta11.classes.pagella;
import info.done.fanta11.classes.pagella_giocatore;
import info.done.fanta11.classes.pagella_storico_giocatore;
import info.done.fanta11.classes.squadra;
import info.done.fanta11.classes.squadra_fanta11;
import info.done.fanta11.classes.stagione;
import info.done.fanta11.classes.stagione_giocatore;

import java.util.ArrayList;

public class DataSource{
	
	private boolean LOG = true;
	
	/**
	 * Null until open() assigns it. Every query, insert, update, delete and transaction call
	 * dereferences it, so calling any of them earlier throws NullPointerException.
	 */
	protected SQLiteDatabase database;
	/**
	 * Shared by every call to cursorToGiocatore_poor on this instance. It is filled from the first
	 * cursor it sees and never reset, so each later cursor must expose the same columns at the
	 * same positions as that first one.
	 */
	int[] bufferColumnIndexForGiocatore_poor = null;
	/**
	 * Owns the underlying connection: open() obtains the database from it and close() shuts it
	 * down through it.
	 */
	private MySQLiteHelper dbHelper;
	private Context context;
	
	/**
	 * Projection for queries on squadre. cursorToSquadra finds each column by name, so reordering
	 * this array does not change the mapping.
	 */
	public static final String[] columns_SquadreTable =	{	"id",
															"colore_maglia",
															"colore_tema",
															"colore_testo",
															"nome",
															"simbolo_ds",
															"simbolo_sx",
															"tema_maglia"	};
	
	/**
	 * Projection for every query() on giocatori. The stat_g_ block and the stat_ block hold two
	 * parallel sets of counters, and pros_f11 is the one column the mappers read as a long. The
	 * raw SQL in the filtered_ordered methods uses SELECT * instead, so it does not depend on this
	 * list.
	 */
	public static final String[] columns_GiocatoriTable =	{	"id",
																"nome",
																
																"id_squadra",
																"nome_maglia",
																"numero_maglia",
																"ruolo",
																"twitter",
																"data_nascita",
																"nazione",
																
																"stat_g_g",
																"stat_g_gol",
																"stat_g_ass",
																"stat_g_aut",
																"stat_g_gol_sub",
																"stat_g_min",
																"stat_g_amm",
																"stat_g_esp",
																"stat_g_tit",
																"stat_g_ent",
																"stat_g_usc",
																"stat_g_t_in",
																"stat_g_t_out",
																"stat_g_par",
																"stat_g_t_sub",
																"stat_g_r_gol",
																"stat_g_r_sba",
																"stat_g_r_par",
																"stat_g_r_nnp",
																
																"stat_gioc",
																"stat_gol",
																"stat_ass",
																"stat_aut",
																"stat_gol_sub",
																"stat_min",
																"stat_amm",
																"stat_esp",
																"stat_tit",
																"stat_ent",
																"stat_usc",
																"stat_t_in",
																"stat_t_out",
																"stat_par",
																"stat_t_sub",
																"stat_r_gol",
																"stat_r_sba",
																"stat_r_par",
																"stat_r_nnp",
																
																"pros_g",
																"pros_avv",
																"pros_pr_tit",
																"pros_f11"	};
	
	public static final String[] columns_StagioniTable =	{	"id",
																"nome"	};
	
	public static final String[] columns_GiornateTable =	{	"id",
																"da",
																"a"		};
	
	/**
	 * Rows are fetched per player through an id_giocatore filter, so a player can have any number
	 * of them, including none.
	 */
	public static final String[] columns_StagioniGiocatoriTable =	{	"id_giocatore",
																		"id_stagione",
																		"presenze"		};
	
	public static final String[] columns_PagelleTable =	{	"id",
															"nome",
															"bg",
															"fg"	};
	
	/**
	 * Same three columns as columns_PagelleStoricheGiocatoriTable, but for the pagelle_giocatori
	 * table. cursorToPagellaGiocatore reads voto as a double.
	 */
	public static final String[] columns_PagelleGiocatoriTable =	{	"id_giocatore",
																		"id_pagella",
																		"voto"		};
	
	/**
	 * The table behind this projection is the one joined in
	 * getAllGiocatori_NoStats_filtered_ordered. There it is narrowed to a single id_pagella taken
	 * from a fanta11 team's fonte.
	 */
	public static final String[] columns_PagelleStoricheGiocatoriTable =	{	"id_giocatore",
																				"id_pagella",
																				"voto"		};
	
	public static final String[] columns_SquadreFanta11Table =	{	"id",
																	"nome",
																	"fonte"	};
	
	/**
	 * titolare holds 1 or 0, and the titolari and panchinari queries select rows by exactly those
	 * two values.
	 */
	public static final String[] columns_GiocatoriFanta11Table =	{	"id_squadra_fanta11",
																		"id_giocatore",
																		"titolare"		};
	
	
	/**
	 * Building the helper does not touch the database file. The connection only exists after
	 * open().
	 */
	public DataSource(Context context){
		this.context = context;
		dbHelper = new MySQLiteHelper(context);
	}

	/**
	 * getWritableDatabase may create or upgrade the schema through MySQLiteHelper on first use,
	 * and throws if the database cannot be opened for writing.
	 */
	public void open() throws SQLException{
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes the connection through the helper. The database field keeps pointing at the closed
	 * object, so isOpen() returns false afterwards instead of failing.
	 */
	public void close() throws SQLiteException{
		dbHelper.close();
	}
	
	/**
	 * Throws NullPointerException if open() has never been called, because database is still null.
	 */
	public boolean isOpen() throws SQLiteException{
		return database.isOpen();
	}
	
	/**
	 * Each call must be matched by exactly one call to endSuccessfulTransaction or
	 * discardTransaction on the same thread.
	 */
	public void beginTransaction() throws SQLiteException{
		database.beginTransaction();
		Log.i("DS","beginTransaction");
	}
	
	/**
	 * Marking the transaction successful before ending it is what makes SQLite commit. Calling
	 * this without a prior beginTransaction throws IllegalStateException.
	 */
	public void endSuccessfulTransaction() throws SQLiteException{
		database.setTransactionSuccessful();
		database.endTransaction();
		Log.i("DS","endSuccessfulTransaction");
	}
	
	/**
	 * Ending without setTransactionSuccessful rolls back every write made since beginTransaction,
	 * for example a half-finished batch of insertGiocatore calls.
	 */
	public void discardTransaction() throws SQLiteException{
		database.endTransaction();
		Log.i("DS","discardTransaction");
	}
	
	/**
	 * The id is taken from the object and not generated by the database. An insert whose id
	 * already exists as a key fails inside SQLiteDatabase.insert, which returns -1 instead of
	 * throwing.
	 */
	public void insertSquadra(squadra s) throws SQLiteException{
		ContentValues values = new ContentValues();
		
		values.put("id",				s.getId());
		values.put("colore_maglia",		s.getC1());
		values.put("colore_tema",		s.getC2());
		values.put("colore_testo",		s.getCt());
		values.put("nome",				s.getN());
		values.put("simbolo_ds",		s.getLdx());
		values.put("simbolo_sx",		s.getLsx());
		values.put("tema_maglia",		s.getTh());
		
		database.insert("squadre", null,values);
		values.clear();
	}
	
	/**
	 * Collects every row with the given id and returns the first. If nothing matches, S is empty
	 * and S.get(0) throws IndexOutOfBoundsException.
	 */
	public squadra getSquadra(int id) throws SQLiteException{
		ArrayList<squadra> S = new ArrayList<squadra>();
		Cursor cursor = database.query(	"squadre",
										columns_SquadreTable, "id = "+id, null,
										null, null, "id");
	  
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			squadra s = cursorToSquadra(cursor);
			S.add(s);
		    cursor.moveToNext();
		}
		cursor.close();
		return S.get(0);
	}
	
	public ArrayList<squadra> getAllSquadre() throws SQLiteException{
		ArrayList<squadra> S = new ArrayList<squadra>();
		Cursor cursor = database.query(	"squadre",
											columns_SquadreTable, null, null, 
											null, null, "id");
	  
		// On an empty cursor moveToFirst finds no row and isAfterLast is already true, so the loop
		// body never runs and an empty list comes back.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			squadra s = cursorToSquadra(cursor);
			S.add(s);
		    cursor.moveToNext();
		}
		cursor.close();
		return S;
	}
	
	/**
	 * Clears the whole table. No other table is touched, so giocatori rows keep their id_squadra
	 * values.
	 */
	public void deleteAllSquadre(){
		database.delete("squadre",null,null);
	}
	
	/**
	 * Every column is looked up by name for each row, so the projection's column order does not
	 * matter here.
	 */
	private squadra cursorToSquadra(Cursor cursor) {
		squadra s = new squadra();
		
		s.setC1(cursor.getString(cursor.getColumnIndex("colore_maglia")));
		s.setC2(cursor.getString(cursor.getColumnIndex("colore_tema")));
		s.setCt(cursor.getString(cursor.getColumnIndex("colore_testo")));
		s.setId(cursor.getInt(cursor.getColumnIndex("id")));
		s.setLdx(cursor.getString(cursor.getColumnIndex("simbolo_ds")));
		s.setLsx(cursor.getString(cursor.getColumnIndex("simbolo_sx")));
		s.setN(cursor.getString(cursor.getColumnIndex("nome")));
		// tema_maglia is the one squadre column read as an int; the others are read as strings.
		s.setTh(cursor.getInt(cursor.getColumnIndex("tema_maglia")));
		
		return s;
	}
	
	
	public void insertPagella(pagella p) throws SQLiteException{
		ContentValues values = new ContentValues();
		
		values.put("id",			p.getId());
		values.put("nome",			p.getNome());
		values.put("bg",			p.getBg());
		values.put("fg",			p.getFg());
		
		database.insert("pagelle", null,values);
		values.clear();
	}
	
	/**
	 * Rows come back in ascending id order.
	 */
	public ArrayList<pagella> getAllPagelle() throws SQLiteException{
		ArrayList<pagella> P = new ArrayList<pagella>();
		Cursor cursor = database.query(	"pagelle",
											columns_PagelleTable, null, null, 
											null, null, "id");
	  
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			pagella p = cursorToPagella(cursor);
			P.add(p);
		    cursor.moveToNext();
		}
		cursor.close();
		return P;
	}
	
	private pagella cursorToPagella(Cursor cursor) {
		pagella p = new pagella();
		
		p.setId(cursor.getInt(cursor.getColumnIndex("id")));
		p.setNome(cursor.getString(cursor.getColumnIndex("nome")));
		p.setBg(cursor.getString(cursor.getColumnIndex("bg")));
		p.setFg(cursor.getString(cursor.getColumnIndex("fg")));
		
		return p;
	}
	
	/**
	 * Only pagelle is cleared. Rows in pagelle_giocatori and pagelle_storiche_giocatori that carry
	 * those id_pagella values stay.
	 */
	public void deleteAllPagelle(){
		database.delete("pagelle",null,null);
	}
	
	
	/**
	 * The id comes from the object, as in the other insert methods here.
	 */
	public void insertStagione(stagione s) throws SQLiteException{
		ContentValues values = new ContentValues();
		
		values.put("id",			s.getId());
		values.put("nome",			s.getNome());
		
		database.insert("stagioni", null,values);
		values.clear();
	}
	
	/**
	 * Rows come back in ascending id order.
	 */
	public ArrayList<stagione> getAllStagioni() throws SQLiteException{
		ArrayList<stagione> ST = new ArrayList<stagione>();
		Cursor cursor = database.query(	"stagioni",
											columns_StagioniTable, null, null, 
											null, null, "id");
	  
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			stagione st = cursorToStagione(cursor);
			ST.add(st);
		    cursor.moveToNext();
		}
		cursor.close();
		return ST;
	}
	
	private stagione cursorToStagione(Cursor cursor) {
		stagione st = new stagione();
		
		st.setId(cursor.getInt(cursor.getColumnIndex("id")));
		st.setNome(cursor.getString(cursor.getColumnIndex("nome")));
		
		return st;
	}
	
	/**
	 * Clears the whole table. Rows in stagioni_giocatori that carry those id_stagione values stay.
	 */
	public void deleteAllStagioni(){
		database.delete("stagioni",null,null);
	}
	
	
	public void insertGiornata(giornata gi) throws SQLiteException{
		ContentValues values = new ContentValues();
		
		// The giornata number is stored in the id column, and cursorToGiornata reads it back into
		// setNum.
		values.put("id",			gi.getNum());
		values.put("da",			gi.getDa());
		values.put("a",				gi.getA());
		
		database.insert("giornate", null,values);
		values.clear();
	}
	
	/**
	 * Rows come back sorted by id, which is the giornata number.
	 */
	public ArrayList<giornata> getAllGiornate() throws SQLiteException{
		ArrayList<giornata> GI = new ArrayList<giornata>();
		Cursor cursor = database.query(	"giornate",
											columns_GiornateTable, null, null, 
											null, null, "id");
	  
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			giornata gi = cursorToGiornata(cursor);
			GI.add(gi);
		    cursor.moveToNext();
		}
		cursor.close();
		return GI;
	}
	
	public void deleteAllGiornate(){
		database.delete("giornate",null,null);
	}
	
	private giornata cursorToGiornata(Cursor cursor) {
		giornata gi = new giornata();
		
		gi.setNum(cursor.getInt(cursor.getColumnIndex("id")));
		gi.setDa(cursor.getString(cursor.getColumnIndex("da")));
		gi.setA(cursor.getString(cursor.getColumnIndex("a")));
		
		return gi;
	}

	
	/**
	 * Builds the giocatori row first, but writes the child rows from the three lists before it
	 * inserts that row. Nothing here wraps the work in a transaction, so a caller that needs all
	 * or nothing must bracket the call with beginTransaction and endSuccessfulTransaction.
	 */
	public void insertGiocatore(giocatore g) throws SQLiteException{
		ContentValues values = new ContentValues();
		
		values.put("id",				g.getId());
		values.put("nome",				g.getN());
		values.put("id_squadra",		g.getSq());
		values.put("nome_maglia",		g.getNm());
		values.put("numero_maglia",		g.getNumm());
		values.put("ruolo",				g.getR());
		values.put("twitter",			g.getTw());
		values.put("data_nascita",		g.getDn());
		values.put("nazione",			g.getNaz());
		
		values.put("stat_g_g",			g.getStat_g_g());
		values.put("stat_g_gol",		g.getStat_g_gol());
		values.put("stat_g_ass",		g.getStat_g_ass());
		values.put("stat_g_aut",		g.getStat_g_aut());
		values.put("stat_g_gol_sub",	g.getStat_g_gol_sub());
		values.put("stat_g_min",		g.getStat_g_min());
		values.put("stat_g_amm",		g.getStat_g_amm());
		values.put("stat_g_esp",		g.getStat_g_esp());
		values.put("stat_g_tit",		g.getStat_g_tit());
		values.put("stat_g_ent",		g.getStat_g_ent());
		values.put("stat_g_usc",		g.getStat_g_usc());
		values.put("stat_g_t_in",		g.getStat_g_t_in());
		values.put("stat_g_t_out",		g.getStat_g_t_out());
		values.put("stat_g_par",		g.getStat_g_par());
		values.put("stat_g_t_sub",		g.getStat_g_t_sub());
		values.put("stat_g_r_gol",		g.getStat_g_r_gol());
		values.put("stat_g_r_sba",		g.getStat_g_r_sba());
		values.put("stat_g_r_par",		g.getStat_g_r_par());
		values.put("stat_g_r_nnp",		g.getStat_g_r_nnp());
		
		values.put("stat_gioc",			g.getStat_gioc());
		values.put("stat_gol",			g.getStat_gol());
		values.put("stat_ass",			g.getStat_ass());
		values.put("stat_aut",			g.getStat_aut());
		values.put("stat_gol_sub",		g.getStat_gol_sub());
		values.put("stat_min",			g.getStat_min());
		values.put("stat_amm",			g.getStat_amm());
		values.put("stat_esp",			g.getStat_esp());
		values.put("stat_tit",			g.getStat_tit());
		values.put("stat_ent",			g.getStat_ent());
		values.put("stat_usc",			g.getStat_usc());
		values.put("stat_t_in",			g.getStat_t_in());
		values.put("stat_t_out",		g.getStat_t_out());
		values.put("stat_par",			g.getStat_par());
		values.put("stat_t_sub",		g.getStat_t_sub());
		values.put("stat_r_gol",		g.getStat_r_gol());
		values.put("stat_r_sba",		g.getStat_r_sba());
		values.put("stat_r_par",		g.getStat_r_par());
		values.put("stat_r_nnp",		g.getStat_r_nnp());
		
		values.put("pros_g",			g.getPros_g());
		values.put("pros_avv",			g.getPros_avv());
		values.put("pros_pr_tit",		g.getPros_pr_tit());
		values.put("pros_f11",			g.getPros_f11());
		
		
		
		// Each list element is inserted as is, with the id_giocatore it already carries. Nothing
		// here sets that id to g.getId().
		for(pagella_giocatore pg : g.getStat_g_pag())
			insertPagellaGiocatore(pg);
		
		for(pagella_storico_giocatore psg : g.getStat_pag())
			insertPagellaStoricheGiocatore(psg);
		
		for(stagione_giocatore sg : g.getStag())
			insertStagioneGiocatore(sg);
		
		// The player row itself is written last, after all its child rows.
		database.insert("giocatori", null,values);
		
		values.clear();
	}
	
	/**
	 * Each row goes through cursorToGiocatore, which runs three more queries per player. For 500
	 * players that makes 1 + 3 × 500 = 1501 queries.
	 */
	public ArrayList<giocatore> getAllGiocatori() throws SQLiteException{
		ArrayList<giocatore> G = new ArrayList<giocatore>();
		Cursor cursor = database.query(	"giocatori",
											columns_GiocatoriTable, null, null, 
											null, null, "id");
	  
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			giocatore g = cursorToGiocatore(cursor);
			G.add(g);
		    cursor.moveToNext();
		}
		cursor.close();
		return G;
	}
	
	/**
	 * Reads pros_g from a single giocatori row, picked by the LIMIT 1 argument with no ORDER BY,
	 * so SQLite chooses which row. Returns -1 when the table is empty.
	 */
	public int getGiornataCorrente() throws SQLiteException{
		Cursor cursor = database.query(	"giocatori",
												new String[]{"pros_g"},
												null,null,null,null,null,"1");
		int G = -1;
	  
		if (cursor.moveToFirst()) G = cursor.getInt(0);
		
		cursor.close();
		return G;
	}
	
	/**
	 * The condition is built by concatenating the two ints into the WHERE text, with no bound
	 * arguments.
	 */
	public boolean ExistgiocatoreFanta11InSquadraFanta11(int id_giocatore, int id_squadra_fanta11){
		Cursor cursor = database.query(	"giocatori_fanta11",
												columns_GiocatoriFanta11Table, 
												"id_squadra_fanta11 = "+id_squadra_fanta11+" AND id_giocatore = "+id_giocatore,
												null,null,null,null);
		// Only an exact count of 1 gives true. No row gives false, and so do duplicate rows for
		// the same pair.
		if(cursor.getCount()==1){
			cursor.close();
			return true;
		}else{
			cursor.close();
			return false;
		}
	}
	
	/**
	 * Uses the full projection but maps each row with the lighter cursorToGiocatore_poor, which
	 * skips all stat_ columns and the three child-table queries.
	 */
	public ArrayList<giocatore> getAllGiocatori_NoStats() throws SQLiteException{
		ArrayList<giocatore> G = new ArrayList<giocatore>();
		Cursor cursor = database.query(	"giocatori",
											columns_GiocatoriTable, null, null, 
											null, null, "id");
	  
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			giocatore g = cursorToGiocatore_poor(cursor);
			G.add(g);
		    cursor.moveToNext();
		}
		cursor.close();
		return G;
	}
	
	/**
	 * A value of -1 means "no filter" for that argument. Example: id_squadra 5 and ruolo -1 select
	 * with "id_squadra = 5".
	 */
	public ArrayList<giocatore> getAllGiocatori_NoStats_filtered(int id_squadra, int ruolo) throws SQLiteException{
		ArrayList<giocatore> G = new ArrayList<giocatore>();
		Cursor cursor = null;
		
		// The four conditions cover every combination of the two -1 checks, so exactly one assigns
		// cursor and the later moveToFirst never sees null.
		if(id_squadra == -1 && ruolo == -1) cursor = database.query(	"giocatori",
																			columns_GiocatoriTable, null, null, 
																			null, null, "id");
	    
		if(id_squadra != -1 && ruolo != -1) cursor = database.query(	"giocatori",
																			columns_GiocatoriTable, 
																			"id_squadra = "+id_squadra+" AND ruolo = "+ruolo, 
																			null, null, null, "id");
			
		if(id_squadra != -1 && ruolo == -1) cursor = database.query(	"giocatori",
																			columns_GiocatoriTable, "id_squadra = "+id_squadra, 
																			null, null, null, "id");
				
		if(id_squadra == -1 && ruolo != -1) cursor = database.query(	"giocatori",
																			columns_GiocatoriTable, "ruolo = "+ruolo, 
																			null, null, null, "id");
			
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			giocatore g = cursorToGiocatore_poor(cursor);
			G.add(g);
			cursor.moveToNext();
		}
		cursor.close();
		return G;
	}
	
	/**
	 * Returns the open cursor rather than a list. The caller owns it, must close it, and must move
	 * it back to a row before reading, because the loop below leaves it past the last row.
	 */
	public Cursor getAllGiocatori_NoStats_filtered_ordered(int id_squadra, int ruolo, int order, int id_squadra_fanta11) throws SQLiteException{
		ArrayList<giocatore> G = new ArrayList<giocatore>();
		int id_fonte = 0;
		// Any order value other than 1 or 2 keeps this default of role then name. Order 1 sorts by
		// voto, which only exists when the join below runs, so it needs a non-zero
		// id_squadra_fanta11.
		String ordinamento = "ruolo ASC, nome ASC ";
		if(order==0) ordinamento = "ruolo ASC, nome ASC ";
		else if(order==1) ordinamento = "ruolo ASC, voto DESC, nome ASC "; //ordina i giocatori in base alle pagelle (voto storico decrescente)
		else if(order==2) ordinamento = "ruolo ASC, pros_f11 DESC , nome ASC "; //ordina i giocatori in base a pros_f11 (decrescente)
		
		// A non-zero id loads that fanta11 team to learn which id_pagella (its fonte) to join on.
		// getSquadraFanta11 throws if the id does not exist.
		if(id_squadra_fanta11!=0) id_fonte = getSquadraFanta11(id_squadra_fanta11).getFonte();
		
		// The same -1 filter rules as getAllGiocatori_NoStats_filtered, written as raw SQL. If
		// both filters are -1, the unfiltered SELECT stays.
		String select_filtrata = " SELECT * FROM giocatori";
		if(id_squadra != -1 && ruolo != -1) select_filtrata = " SELECT * FROM giocatori WHERE id_squadra = "+id_squadra+" AND ruolo = "+ruolo;	
		else if(id_squadra != -1 && ruolo == -1) select_filtrata = " SELECT * FROM giocatori WHERE id_squadra = "+id_squadra;			
		else if(id_squadra == -1 && ruolo != -1) select_filtrata = " SELECT * FROM giocatori WHERE ruolo = "+ruolo;
		
		String inner_join;
		// Example: id_squadra 3, ruolo -1, order 2, fonte 2 produces "SELECT * FROM ( SELECT *
		// FROM giocatori WHERE id_squadra = 3) AS A INNER JOIN pagelle_storiche_giocatori ON A.id
		// = pagelle_storiche_giocatori.id_giocatore AND pagelle_storiche_giocatori.id_pagella = 2
		// ORDER BY ruolo ASC, pros_f11 DESC , nome ASC ". The inner join drops players with no
		// historic row for that id_pagella.
		if(id_squadra_fanta11!=0) inner_join = 	"SELECT * FROM ( "+
													select_filtrata+") AS A INNER JOIN "+
													"pagelle_storiche_giocatori"+
													" ON A.id"+
													" = pagelle_storiche_giocatori.id_giocatore"+
													" AND pagelle_storiche_giocatori.id_pagella"+
													" = "+id_fonte+
													" ORDER BY "+ordinamento;
		
		else inner_join = select_filtrata+" ORDER BY "+ordinamento;
																		
		Cursor cursor;
		cursor = database.rawQuery(inner_join,null);
			
		// This loop also fills the shared column-index cache on its first row, if nothing else has
		// filled it yet.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			giocatore g = cursorToGiocatore_poor(cursor);
			G.add(g);
			cursor.moveToNext();
		}
		return cursor;
	}
	
	/**
	 * Fetches every column but reads only id, giving the ids in ascending order.
	 */
	public ArrayList<Integer> getAllGiocatori_ids() throws SQLiteException{
		ArrayList<Integer> IDS = new ArrayList<Integer>();
		Cursor cursor = database.query(	"giocatori",
											columns_GiocatoriTable, null, null, 
											null, null, "id");
	  
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			IDS.add(cursor.getInt(cursor.getColumnIndex("id")));
		    cursor.moveToNext();
		}
		cursor.close();
		return IDS;
	}
	
	/**
	 * Only an exact count of 1 gives true, so a missing id gives false, and so does a duplicated
	 * id.
	 */
	public boolean existGiocatore(int id) throws SQLiteException {
		Cursor cursor = database.query(	"giocatori",
												columns_GiocatoriTable, "id = "+id,
												null,null,null,null);
		if(cursor.getCount()==1){
			cursor.close();
			return true;
		}else{
			cursor.close();
			return false;
		}
	} 
	
	/**
	 * Unlike getSquadra, a missing id returns null here rather than throwing.
	 */
	public giocatore getGiocatore(int id) throws SQLiteException{
		ArrayList<giocatore> G = new ArrayList<giocatore>();
		Cursor cursor = database.query(	"giocatori",
											columns_GiocatoriTable, "id = "+id, null,
											null, null, "id");
	  
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			giocatore g = cursorToGiocatore(cursor);
			G.add(g);
		    cursor.moveToNext();
		}
		cursor.close();
		return G.size()!=0?G.get(0):null;
	}
	
	/**
	 * Removes the player's rows in the three per-player tables first, then the player row.
	 * Memberships in giocatori_fanta11 are left in place.
	 */
	public void deleteGiocatore(int id){
		deletePagelleDiGiocatore(id);
		deletePagelleStoricheDiGiocatore(id);
		deleteStagioniDiGiocatore(id);
		database.delete("giocatori","id = "+id,null);
	}
	
	/**
	 * Reads columns by name for every row and, for each player, runs three further queries on the
	 * same database while the caller's cursor is still open.
	 */
	private giocatore cursorToGiocatore(Cursor cursor) {
		giocatore g = new giocatore();
		g.setId(cursor.getInt(cursor.getColumnIndex("id")));
		g.setN(cursor.getString(cursor.getColumnIndex("nome")));
		g.setSq(cursor.getInt(cursor.getColumnIndex("id_squadra")));
		g.setNm(cursor.getString(cursor.getColumnIndex("nome_maglia")));
		g.setNumm(cursor.getString(cursor.getColumnIndex("numero_maglia")));
		g.setR(cursor.getInt(cursor.getColumnIndex("ruolo")));
		g.setTw(cursor.getString(cursor.getColumnIndex("twitter")));
		g.setDn(cursor.getString(cursor.getColumnIndex("data_nascita")));
		g.setNaz(cursor.getString(cursor.getColumnIndex("nazione")));
		// The seasons and the two rating lists are loaded by g.getId(), so setId must run before
		// these calls.
		g.setStag(getAllStagioniGiocatore(g.getId()));
		g.setStat_g_pag(getAllPagelleGiocatore(g.getId()));
		
		g.setStat_g_g(cursor.getInt(cursor.getColumnIndex("stat_g_g")));
		g.setStat_g_gol(cursor.getInt(cursor.getColumnIndex("stat_g_gol")));
		g.setStat_g_ass(cursor.getInt(cursor.getColumnIndex("stat_g_ass")));
		g.setStat_g_aut(cursor.getInt(cursor.getColumnIndex("stat_g_aut")));
		g.setStat_g_gol_sub(cursor.getInt(cursor.getColumnIndex("stat_g_gol_sub")));
		g.setStat_g_min(cursor.getInt(cursor.getColumnIndex("stat_g_min")));
		g.setStat_g_amm(cursor.getInt(cursor.getColumnIndex("stat_g_amm")));
		g.setStat_g_esp(cursor.getInt(cursor.getColumnIndex("stat_g_esp")));
		g.setStat_g_tit(cursor.getInt(cursor.getColumnIndex("stat_g_tit")));
		g.setStat_g_ent(cursor.getInt(cursor.getColumnIndex("stat_g_ent")));
		g.setStat_g_usc(cursor.getInt(cursor.getColumnIndex("stat_g_usc")));
		g.setStat_g_t_in(cursor.getInt(cursor.getColumnIndex("stat_g_t_in")));
		g.setStat_g_t_out(cursor.getInt(cursor.getColumnIndex("stat_g_t_out")));
		g.setStat_g_par(cursor.getInt(cursor.getColumnIndex("stat_g_par")));
		g.setStat_g_t_sub(cursor.getInt(cursor.getColumnIndex("stat_g_t_sub")));
		g.setStat_g_r_gol(cursor.getInt(cursor.getColumnIndex("stat_g_r_gol")));
		g.setStat_g_r_sba(cursor.getInt(cursor.getColumnIndex("stat_g_r_sba")));
		g.setStat_g_r_par(cursor.getInt(cursor.getColumnIndex("stat_g_r_par")));
		g.setStat_g_r_nnp(cursor.getInt(cursor.getColumnIndex("stat_g_r_nnp")));
		
		g.setStat_pag(getAllPagelleStoricheGiocatore(g.getId()));
		
		g.setStat_gioc(cursor.getInt(cursor.getColumnIndex("stat_gioc")));
		g.setStat_gol(cursor.getInt(cursor.getColumnIndex("stat_gol")));
		g.setStat_ass(cursor.getInt(cursor.getColumnIndex("stat_ass")));
		g.setStat_aut(cursor.getInt(cursor.getColumnIndex("stat_aut")));
		g.setStat_gol_sub(cursor.getInt(cursor.getColumnIndex("stat_gol_sub")));
		g.setStat_min(cursor.getInt(cursor.getColumnIndex("stat_min")));
		g.setStat_amm(cursor.getInt(cursor.getColumnIndex("stat_amm")));
		g.setStat_esp(cursor.getInt(cursor.getColumnIndex("stat_esp")));
		g.setStat_tit(cursor.getInt(cursor.getColumnIndex("stat_tit")));
		g.setStat_ent(cursor.getInt(cursor.getColumnIndex("stat_ent")));
		g.setStat_usc(cursor.getInt(cursor.getColumnIndex("stat_usc")));
		g.setStat_t_in(cursor.getInt(cursor.getColumnIndex("stat_t_in")));
		g.setStat_t_out(cursor.getInt(cursor.getColumnIndex("stat_t_out")));
		g.setStat_par(cursor.getInt(cursor.getColumnIndex("stat_par")));
		g.setStat_t_sub(cursor.getInt(cursor.getColumnIndex("stat_t_sub")));
		g.setStat_r_gol(cursor.getInt(cursor.getColumnIndex("stat_r_gol")));
		g.setStat_r_sba(cursor.getInt(cursor.getColumnIndex("stat_r_sba")));
		g.setStat_r_par(cursor.getInt(cursor.getColumnIndex("stat_r_par")));
		g.setStat_r_nnp(cursor.getInt(cursor.getColumnIndex("stat_r_nnp")));
		
		g.setPros_g(cursor.getInt(cursor.getColumnIndex("pros_g")));
		g.setPros_avv(cursor.getInt(cursor.getColumnIndex("pros_avv")));
		g.setPros_pr_tit(cursor.getInt(cursor.getColumnIndex("pros_pr_tit")));
		// pros_f11 is read as a long here, while the other pros_ columns are ints.
		g.setPros_f11(cursor.getLong(cursor.getColumnIndex("pros_f11")));

		return g;
	}
	
	// Column indexes are looked up once and reused for every following row
	public giocatore cursorToGiocatore_poor(Cursor cursor) {
		giocatore g = new giocatore();
		
		// The cache is built on the first call. If a column is missing from that cursor,
		// getColumnIndex stores -1 and every later read of that slot fails.
		if(bufferColumnIndexForGiocatore_poor == null){
			bufferColumnIndexForGiocatore_poor = new int[13];
			
			bufferColumnIndexForGiocatore_poor[0] = cursor.getColumnIndex("id");
			bufferColumnIndexForGiocatore_poor[1] = cursor.getColumnIndex("nome");
			bufferColumnIndexForGiocatore_poor[2] = cursor.getColumnIndex("id_squadra");
			bufferColumnIndexForGiocatore_poor[3] = cursor.getColumnIndex("nome_maglia");
			bufferColumnIndexForGiocatore_poor[4] = cursor.getColumnIndex("numero_maglia");
			bufferColumnIndexForGiocatore_poor[5] = cursor.getColumnIndex("ruolo");
			bufferColumnIndexForGiocatore_poor[6] = cursor.getColumnIndex("twitter");
			bufferColumnIndexForGiocatore_poor[7] = cursor.getColumnIndex("data_nascita");
			bufferColumnIndexForGiocatore_poor[8] = cursor.getColumnIndex("nazione");
			
			bufferColumnIndexForGiocatore_poor[9] = cursor.getColumnIndex("pros_g");
			bufferColumnIndexForGiocatore_poor[10] = cursor.getColumnIndex("pros_avv");
			bufferColumnIndexForGiocatore_poor[11] = cursor.getColumnIndex("pros_pr_tit");
			bufferColumnIndexForGiocatore_poor[12] = cursor.getColumnIndex("pros_f11");
		}
	
		// Only identity, shirt, role, birth and nationality fields and the four pros_ columns are
		// set. The stat counters and the three child lists stay at whatever the giocatore
		// constructor leaves them.
		g.setId(cursor.getInt(bufferColumnIndexForGiocatore_poor[0]));
		g.setN(cursor.getString(bufferColumnIndexForGiocatore_poor[1]));
		g.setSq(cursor.getInt(bufferColumnIndexForGiocatore_poor[2]));
		g.setNm(cursor.getString(bufferColumnIndexForGiocatore_poor[3]));
		g.setNumm(cursor.getString(bufferColumnIndexForGiocatore_poor[4]));
		g.setR(cursor.getInt(bufferColumnIndexForGiocatore_poor[5]));
		g.setTw(cursor.getString(bufferColumnIndexForGiocatore_poor[6]));
		g.setDn(cursor.getString(bufferColumnIndexForGiocatore_poor[7]));
		g.setNaz(cursor.getString(bufferColumnIndexForGiocatore_poor[8]));

		g.setPros_g(cursor.getInt(bufferColumnIndexForGiocatore_poor[9]));
		g.setPros_avv(cursor.getInt(bufferColumnIndexForGiocatore_poor[10]));
		g.setPros_pr_tit(cursor.getInt(bufferColumnIndexForGiocatore_poor[11]));
		g.setPros_f11(cursor.getLong(bufferColumnIndexForGiocatore_poor[12]));
		
		return g;
	}
	
	
	/**
	 * Writes one link row per call. Nothing here checks whether the same id_giocatore and
	 * id_pagella pair already exists.
	 */
	public void insertPagellaGiocatore(pagella_giocatore pg){
		ContentValues values = new ContentValues();
		values.put("id_giocatore",			pg.getId_giocatore());
		values.put("id_pagella",			pg.getId_pagella());
		values.put("voto",					pg.getVoto());
		
		database.insert("pagelle_giocatori", null,values);
		values.clear();
	}
	
	/**
	 * No ORDER BY, so rows come back in whatever order SQLite returns them.
	 */
	public ArrayList<pagella_giocatore> getAllPagelleGiocatore(int id_giocatore) throws SQLiteException{
		ArrayList<pagella_giocatore> PG = new ArrayList<pagella_giocatore>();
		Cursor cursor = database.query(	"pagelle_giocatori",
										columns_PagelleGiocatoriTable,
										"id_giocatore = "+id_giocatore, null,
										null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			pagella_giocatore pg = cursorToPagellaGiocatore(cursor);
			PG.add(pg);
		    cursor.moveToNext();
		}
		cursor.close();
		return PG;
	} 
	
	private pagella_giocatore cursorToPagellaGiocatore(Cursor cursor) {
		pagella_giocatore pg = new pagella_giocatore();
		pg.setId_giocatore(cursor.getInt(cursor.getColumnIndex("id_giocatore")));
		pg.setId_pagella(cursor.getInt(cursor.getColumnIndex("id_pagella")));
		// voto is read as a double, so fractional ratings survive the round trip.
		pg.setVoto(cursor.getDouble(cursor.getColumnIndex("voto")));
		return pg;
	}
	
	/**
	 * Also called by deleteGiocatore. On its own it empties the player's pagelle_giocatori rows
	 * and keeps the player row.
	 */
	public void deletePagelleDiGiocatore(int id_giocatore){
		database.delete("pagelle_giocatori","id_giocatore = "+id_giocatore,null);
	}
	
	
	public void insertPagellaStoricheGiocatore(pagella_storico_giocatore psg){
		ContentValues values = new ContentValues();
		values.put("id_giocatore",			psg.getId_giocatore());
		values.put("id_pagella",			psg.getId_pagella());
		values.put("voto",					psg.getVoto());
		
		database.insert("pagelle_storiche_giocatori", null,values);
		values.clear();
	}
	
	/**
	 * No ORDER BY, so rows come back in whatever order SQLite returns them.
	 */
	public ArrayList<pagella_storico_giocatore> getAllPagelleStoricheGiocatore(int id_giocatore) throws SQLiteException{
		ArrayList<pagella_storico_giocatore> PSG = new ArrayList<pagella_storico_giocatore>();
		Cursor cursor = database.query(	"pagelle_storiche_giocatori",
										columns_PagelleStoricheGiocatoriTable,
										"id_giocatore = "+id_giocatore, null,
										null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			pagella_storico_giocatore psg = cursorToPagellaStoricoGiocatore(cursor);
			PSG.add(psg);
		    cursor.moveToNext();
		}
		cursor.close();
		return PSG;
	}
	
	private pagella_storico_giocatore cursorToPagellaStoricoGiocatore(Cursor cursor) {
		pagella_storico_giocatore psg = new pagella_storico_giocatore();
		psg.setId_giocatore(cursor.getInt(cursor.getColumnIndex("id_giocatore")));
		psg.setId_pagella(cursor.getInt(cursor.getColumnIndex("id_pagella")));
		psg.setVoto(cursor.getDouble(cursor.getColumnIndex("voto")));
		return psg;
	}
	
	/**
	 * Also called by deleteGiocatore, which runs it before removing the player row.
	 */
	public void deletePagelleStoricheDiGiocatore(int id_giocatore){
		database.delete("pagelle_storiche_giocatori","id_giocatore = "+id_giocatore,null);
	}
	
	
	/**
	 * Writes one link row per call. presenze is stored as given.
	 */
	public void insertStagioneGiocatore(stagione_giocatore sg){
		ContentValues values = new ContentValues();
		values.put("id_giocatore",			sg.getId_giocatore());
		values.put("id_stagione",			sg.getId_stagione());
		values.put("presenze",				sg.getPresenze());
		
		database.insert("stagioni_giocatori", null,values);
		values.clear();
	}
	
	/**
	 * cursorToGiocatore calls this once per player while reading a full player row.
	 */
	public ArrayList<stagione_giocatore> getAllStagioniGiocatore(int id_giocatore) throws SQLiteException{
		ArrayList<stagione_giocatore> STAG = new ArrayList<stagione_giocatore>();
		Cursor cursor = database.query(	"stagioni_giocatori",
										columns_StagioniGiocatoriTable,
										"id_giocatore = "+id_giocatore, null,
										null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			stagione_giocatore stag = cursorToStagioneGiocatore(cursor);
			STAG.add(stag);
		    cursor.moveToNext();
		}
		cursor.close();
		return STAG;
	}
	
	public void deleteStagioniDiGiocatore(int id_giocatore){
		database.delete("stagioni_giocatori","id_giocatore = "+id_giocatore,null);
	}
	
	private stagione_giocatore cursorToStagioneGiocatore(Cursor cursor) {
		stagione_giocatore stag = new stagione_giocatore();
		stag.setId_giocatore(cursor.getInt(cursor.getColumnIndex("id_giocatore")));
		stag.setId_stagione(cursor.getInt(cursor.getColumnIndex("id_stagione")));
		stag.setPresenze(cursor.getInt(cursor.getColumnIndex("presenze")));
		return stag;
	}
	
	
	/**
	 * fonte holds the id_pagella that the ordered player query later joins on for this team.
	 */
	public void insertSquadraFanta11(squadra_fanta11 sf11){
		ContentValues values = new ContentValues();
		values.put("id",				sf11.getId());
		values.put("nome",				sf11.getNome());
		values.put("fonte",				sf11.getFonte());
		
		database.insert("squadre_fanta11", null,values);
		values.clear();
	}
	
	/**
	 * Sorted by nome, but at most one row is expected per id. A missing id makes S.get(0) throw
	 * IndexOutOfBoundsException.
	 */
	public squadra_fanta11 getSquadraFanta11(int id) throws SQLiteException{
		ArrayList<squadra_fanta11> S = new ArrayList<squadra_fanta11>();
		Cursor cursor = database.query(	"squadre_fanta11",
										columns_SquadreFanta11Table, "id = "+id, null,
										null, null, "nome");
	  
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			squadra_fanta11 s = cursorToSquadraFanta11(cursor);
			S.add(s);
		    cursor.moveToNext();
		}
		cursor.close();
		return S.get(0);
	}
	
	/**
	 * Unlike most list reads here, rows are sorted by nome rather than id.
	 */
	public ArrayList<squadra_fanta11> getAllSquadreFanta11() throws SQLiteException{
		
		ArrayList<squadra_fanta11> SF11 = new ArrayList<squadra_fanta11>();
		Cursor cursor = database.query(	"squadre_fanta11",
											columns_SquadreFanta11Table, null, null, 
											null, null, "nome");
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			squadra_fanta11 sf11 = cursorToSquadraFanta11(cursor);
			SF11.add(sf11);
		    cursor.moveToNext();
		}
		cursor.close();
		return SF11;
	}
	
	private squadra_fanta11 cursorToSquadraFanta11(Cursor cursor) {
		squadra_fanta11 sf11 = new squadra_fanta11();
		
		sf11.setId(cursor.getInt(cursor.getColumnIndex("id")));
		sf11.setNome(cursor.getString(cursor.getColumnIndex("nome")));
		sf11.setFonte(cursor.getInt(cursor.getColumnIndex("fonte")));
		
		return sf11;
	}
	
	
	public void deleteAllSquadreFanta11(){
		database.delete("squadre_fanta11",null,null);
	}
	
	/**
	 * Deletes only the team row. Its members in giocatori_fanta11 must be removed separately, for
	 * example with deleteAllGiocatoriFanta11DiSquadraFanta11.
	 */
	public void deleteSquadraFanta11(int id_squadra_fanta11){
		database.delete("squadre_fanta11","id = "+id_squadra_fanta11,null);
	}
	
	
	/**
	 * No duplicate check is made here. ExistgiocatoreFanta11InSquadraFanta11 treats a duplicated
	 * pair as not existing, because it expects a count of exactly 1.
	 */
	public void insertGiocatoreFanta11(giocatore_fanta11 gf11){
		ContentValues values = new ContentValues();
		values.put("id_giocatore",				gf11.getId_giocatore());
		values.put("id_squadra_fanta11",		gf11.getId_squadra_fanta11());
		values.put("titolare",					gf11.getTitolare());
		
		database.insert("giocatori_fanta11", null,values);
		
		values.clear();
	}
	
	/**
	 * The two id columns are rewritten with the same values the WHERE clause matches, so in effect
	 * only titolare changes to 1. If no row matches, nothing happens.
	 */
	public void SetTitolareGiocatoreFanta11(int id_giocatore_fanta11, int id_squadra_fanta11){
		ContentValues values = new ContentValues();
		values.put("id_giocatore",				id_giocatore_fanta11);
		values.put("id_squadra_fanta11",		id_squadra_fanta11);
		values.put("titolare",					1);
		
		database.update("giocatori_fanta11",values,"id_giocatore = "+id_giocatore_fanta11+" AND id_squadra_fanta11 = "+id_squadra_fanta11,null);
		
		values.clear();
	}
	
	/**
	 * Mirror of SetTitolareGiocatoreFanta11, setting titolare to 0.
	 */
	public void SetPanchinaroGiocatoreFanta11(int id_giocatore_fanta11, int id_squadra_fanta11){
		ContentValues values = new ContentValues();
		values.put("id_giocatore",				id_giocatore_fanta11);
		values.put("id_squadra_fanta11",		id_squadra_fanta11);
		values.put("titolare",					0);
		
		database.update("giocatori_fanta11",values,"id_giocatore = "+id_giocatore_fanta11+" AND id_squadra_fanta11 = "+id_squadra_fanta11,null);
		
		values.clear();
	}
	
	
	/**
	 * Returns starters and bench players together, in no defined order.
	 */
	public ArrayList<giocatore_fanta11> getAllGiocatoriFanta11DiSquadraFanta11(int id_squadra_fanta11) throws SQLiteException{
		ArrayList<giocatore_fanta11> GF11 = new ArrayList<giocatore_fanta11>();
		Cursor cursor = database.query(	"giocatori_fanta11",
										columns_GiocatoriFanta11Table,
										"id_squadra_fanta11 = "+id_squadra_fanta11, null,
										null, null, null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			giocatore_fanta11 gf11 = cursorToGiocatoreFanta11(cursor);
			GF11.add(gf11);
		    cursor.moveToNext();
		}
		cursor.close();
		return GF11;
	}
	
	/**
	 * Joins with giocatori only to sort by role, then name. Members whose player id has no
	 * giocatori row are dropped by the inner join.
	 */
	public ArrayList<giocatore_fanta11> getAllGiocatoriFanta11DiSquadraFanta11_ordered(int id_squadra_fanta11) throws SQLException{
		ArrayList<giocatore_fanta11> GF11 = new ArrayList<giocatore_fanta11>();
		
		String ordinamento = "giocatori.ruolo ASC, giocatori.nome ASC ";
		
		String select_filtrata = " SELECT * FROM giocatori_fanta11 WHERE id_squadra_fanta11 = "+id_squadra_fanta11;		
		
		String inner_join = "SELECT * FROM ("+select_filtrata+") AS A INNER JOIN "+
		"giocatori ON A.id_giocatore = giocatori.id"+
		" ORDER BY "+ordinamento;
		
		// Only id_giocatore, id_squadra_fanta11 and titolare are mapped. giocatori has no columns
		// with these names, so each name lookup resolves to the fanta11 side of the join.
		Cursor cursor = database.rawQuery(inner_join,null);
			
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			giocatore_fanta11 gf11 = cursorToGiocatoreFanta11(cursor);
			GF11.add(gf11);
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return GF11;
	}
	
	/**
	 * Selects titolare = 0 only. A row holding any other value appears neither here nor in the
	 * titolari list.
	 */
	public ArrayList<giocatore_fanta11> getAllGiocatoriPanchinariFanta11DiSquadraFanta11(int id_squadra_fanta11) throws SQLiteException{
		ArrayList<giocatore_fanta11> GF11 = new ArrayList<giocatore_fanta11>();
		Cursor cursor = database.query(	"giocatori_fanta11",
										columns_GiocatoriFanta11Table,
										"id_squadra_fanta11 = "+id_squadra_fanta11+" AND "+
										"titolare = 0", null,
										null, null, null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			giocatore_fanta11 gf11 = cursorToGiocatoreFanta11(cursor);
			GF11.add(gf11);
		    cursor.moveToNext();
		}
		cursor.close();
		return GF11;
	}
	
	/**
	 * Selects titolare = 1 only, the value SetTitolareGiocatoreFanta11 writes.
	 */
	public ArrayList<giocatore_fanta11> getAllGiocatoriTitolariFanta11DiSquadraFanta11(int id_squadra_fanta11) throws SQLiteException{
		ArrayList<giocatore_fanta11> GF11 = new ArrayList<giocatore_fanta11>();
		Cursor cursor = database.query(	"giocatori_fanta11",
										columns_GiocatoriFanta11Table,
										"id_squadra_fanta11 = "+id_squadra_fanta11+" AND "+
										"titolare = 1", null,
										null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			giocatore_fanta11 gf11 = cursorToGiocatoreFanta11(cursor);
			GF11.add(gf11);
		    cursor.moveToNext();
		}
		cursor.close();
		return GF11;
	}
	
	/**
	 * titolare is returned as the stored int, not as a boolean.
	 */
	private giocatore_fanta11 cursorToGiocatoreFanta11(Cursor cursor) {
		giocatore_fanta11 gf11 = new giocatore_fanta11();
		gf11.setId_giocatore(cursor.getInt(cursor.getColumnIndex("id_giocatore")));
		gf11.setId_squadra_fanta11(cursor.getInt(cursor.getColumnIndex("id_squadra_fanta11")));
		gf11.setTitolare(cursor.getInt(cursor.getColumnIndex("titolare")));
		return gf11;
	}
	
	/**
	 * Removes the team's memberships but not the squadre_fanta11 row itself.
	 */
	public void deleteAllGiocatoriFanta11DiSquadraFanta11(int id_squadra_fanta11){
		database.delete("giocatori_fanta11","id_squadra_fanta11 = "+id_squadra_fanta11,null);
	}
	
	/**
	 * Removes every row for that pair, duplicates included.
	 */
	public void deleteGiocatoreFanta11DiSquadraFanta11(int id_giocatore_fanta11, int id_squadra_fanta11){
		database.delete("giocatori_fanta11","id_squadra_fanta11 = "+id_squadra_fanta11+" AND "+
																"id_giocatore = "+id_giocatore_fanta11,null);
	}
	
	/**
	 * Clears memberships for all fanta11 teams and leaves squadre_fanta11 untouched.
	 */
	public void deleteAllGiocatoriFanta11(){
		database.delete("giocatori_fanta11",null,null);
	}
	
}
