/*
 * Defines the app's SQLite schema: table and column name constants, CREATE TABLE strings built
 * from them, and the SQLiteOpenHelper callbacks that run those strings. The helper opens
 * fanta11.db at version 1. On a new file onCreate creates all ten tables. When the stored version
 * is lower than DATABASE_VERSION, onUpgrade drops all ten tables and calls onCreate again, so an
 * upgrade discards every stored row. The constants are public so queries elsewhere can name the
 * same tables and columns the CREATE strings use.
 */
package info.done.fanta11.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Android calls onCreate or onUpgrade the first time getReadableDatabase or getWritableDatabase
 * opens the file, not when the helper is built. Both run inside a transaction, so a failing
 * statement leaves no half-built schema.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	// database version
	public static final int DATABASE_VERSION = 1;
	/**
	 * Name of the file in the app's databases directory; changing it opens a new, empty database
	 * and leaves the old file in place.
	 */
	public static final String DATABASE_NAME = "fanta11.db";
	
	// table names	
	public static final String TABLE_SQUADRE = "squadre";
	/**
	 * Table names are used both in the CREATE strings and in the DROP statements of onUpgrade.
	 * Adding a table therefore means a name here, a CREATE string, an execSQL in onCreate, a DROP
	 * in onUpgrade, and a higher DATABASE_VERSION for devices that already have the file.
	 */
	public static final String TABLE_GIOCATORI = "giocatori";
	public static final String TABLE_GIORNATE = "giornate";
	public static final String TABLE_STAGIONI = "stagioni";
	public static final String TABLE_STAGIONI_GIOCATORI = "stagioni_giocatori";
	public static final String TABLE_PAGELLE = "pagelle";
	public static final String TABLE_PAGELLE_GIOCATORI = "pagelle_giocatori";
	public static final String TABLE_PAGELLE_STORICHE_GIOCATORI = "pagelle_storiche_giocatori";
	public static final String TABLE_SQUADRE_FANTA11 = "squadre_fanta11";
	public static final String TABLE_GIOCATORI_FANTA11 = "giocatori_fanta11";
	
	// common column names
	public static final String KEY_SQUADRE_ID = "id";
	/**
	 * Several tables share the column strings "id" and "nome" under separate constants, so each
	 * table's column can be renamed on its own. A join of two such tables must qualify these
	 * columns by table name.
	 */
	public static final String KEY_SQUADRE_NOME = "nome";
	public static final String KEY_GIOCATORI_ID = "id";
	public static final String KEY_GIOCATORI_NOME = "nome";
	public static final String KEY_GIORNATE_ID = "id";
	public static final String KEY_STAGIONI_ID = "id";
	public static final String KEY_STAGIONI_NOME = "nome";
	/**
	 * The constant name ends in STAGIONI, but the column it names is id_stagione; SQL sees only
	 * the string value.
	 */
	public static final String KEY_STAGIONI_GIOCATORI_ID_STAGIONI = "id_stagione";
	public static final String KEY_STAGIONI_GIOCATORI_ID_GIOCATORE = "id_giocatore";
	public static final String KEY_STAGIONI_GIOCATORI_PRESENZE = "presenze";
	public static final String KEY_PAGELLE_ID = "id";
	
	
	// table squadre Columns
	public static final String KEY_SQUADRE_COLORE_MAGLIA = "colore_maglia";
	/**
	 * All squadre columns are TEXT except id and tema_maglia, which CREATE_TABLE_SQUADRE declares
	 * INTEGER.
	 */
	public static final String KEY_SQUADRE_COLORE_TEMA = "colore_tema";
	public static final String KEY_SQUADRE_COLORE_TESTO = "colore_testo";
	public static final String KEY_SQUADRE_SIMBOLO_DS = "simbolo_ds";
	public static final String KEY_SQUADRE_SIMBOLO_SX = "simbolo_sx";
	public static final String KEY_SQUADRE_TEMA_MAGLIA = "tema_maglia";
		
	// table giocatori Columns
	public static final String KEY_GIOCATORI_ID_SQUADRA = "id_squadra";
	/**
	 * numero_maglia is declared TEXT while ruolo is INTEGER, so numero_maglia values are stored
	 * and compared as text: "07" keeps its leading zero and "10" sorts before "9".
	 */
	public static final String KEY_GIOCATORI_TWITTER = "twitter";
	public static final String KEY_GIOCATORI_NOME_MAGLIA = "nome_maglia";
	public static final String KEY_GIOCATORI_NUMERO_MAGLIA = "numero_maglia";
	public static final String KEY_GIOCATORI_RUOLO = "ruolo";
	public static final String KEY_GIOCATORI_DATA_NASCITA = "data_nascita";
	public static final String KEY_GIOCATORI_NAZIONE = "nazione";
	/**
	 * The stat_g_ group here and the stat_ group starting at KEY_GIOCATORI_STAT_GIOC each hold 19
	 * INTEGER columns. Their suffixes match one for one, except that stat_g_g pairs with
	 * stat_gioc.
	 */
	public static final String KEY_GIOCATORI_STAT_G_G = "stat_g_g";
	public static final String KEY_GIOCATORI_STAT_G_GOL = "stat_g_gol";
	public static final String KEY_GIOCATORI_STAT_G_ASS = "stat_g_ass";
	public static final String KEY_GIOCATORI_STAT_G_AUT = "stat_g_aut";
	public static final String KEY_GIOCATORI_STAT_G_GOL_SUB = "stat_g_gol_sub";
	public static final String KEY_GIOCATORI_STAT_G_MIN = "stat_g_min";
	public static final String KEY_GIOCATORI_STAT_G_AMM = "stat_g_amm";
	public static final String KEY_GIOCATORI_STAT_G_ESP = "stat_g_esp";
	public static final String KEY_GIOCATORI_STAT_G_TIT = "stat_g_tit";
	public static final String KEY_GIOCATORI_STAT_G_ENT = "stat_g_ent";
	public static final String KEY_GIOCATORI_STAT_G_USC = "stat_g_usc";
	public static final String KEY_GIOCATORI_STAT_G_T_IN = "stat_g_t_in";
	public static final String KEY_GIOCATORI_STAT_G_T_OUT = "stat_g_t_out";
	public static final String KEY_GIOCATORI_STAT_G_PAR = "stat_g_par";
	public static final String KEY_GIOCATORI_STAT_G_T_SUB = "stat_g_t_sub";
	public static final String KEY_GIOCATORI_STAT_G_R_GOL = "stat_g_r_gol";
	public static final String KEY_GIOCATORI_STAT_G_R_SBA = "stat_g_r_sba";
	public static final String KEY_GIOCATORI_STAT_G_R_PAR = "stat_g_r_par";
	public static final String KEY_GIOCATORI_STAT_G_R_NNP = "stat_g_r_nnp";		
	public static final String KEY_GIOCATORI_STAT_GIOC = "stat_gioc";
	public static final String KEY_GIOCATORI_STAT_GOL = "stat_gol";
	public static final String KEY_GIOCATORI_STAT_ASS = "stat_ass";
	public static final String KEY_GIOCATORI_STAT_AUT = "stat_aut";
	public static final String KEY_GIOCATORI_STAT_GOL_SUB = "stat_gol_sub";
	public static final String KEY_GIOCATORI_STAT_MIN = "stat_min";
	public static final String KEY_GIOCATORI_STAT_AMM = "stat_amm";
	public static final String KEY_GIOCATORI_STAT_ESP = "stat_esp";
	public static final String KEY_GIOCATORI_STAT_TIT = "stat_tit";
	public static final String KEY_GIOCATORI_STAT_ENT = "stat_ent";
	public static final String KEY_GIOCATORI_STAT_USC = "stat_usc";
	public static final String KEY_GIOCATORI_STAT_T_IN = "stat_t_in";
	public static final String KEY_GIOCATORI_STAT_T_OUT = "stat_t_out";
	public static final String KEY_GIOCATORI_STAT_PAR = "stat_par";
	public static final String KEY_GIOCATORI_STAT_T_SUB = "stat_t_sub";
	public static final String KEY_GIOCATORI_STAT_R_GOL = "stat_r_gol";
	public static final String KEY_GIOCATORI_STAT_R_SBA = "stat_r_sba";
	public static final String KEY_GIOCATORI_STAT_R_PAR = "stat_r_par";
	public static final String KEY_GIOCATORI_STAT_R_NNP = "stat_r_nnp";	
	/**
	 * pros_f11 is the only REAL column of the four. INTEGER affinity turns a value like 3.0 into 3
	 * on insert, while REAL affinity stores 3 as 3.0.
	 */
	public static final String KEY_GIOCATORI_PROS_G = "pros_g";
	public static final String KEY_GIOCATORI_PROS_AVV = "pros_avv";
	public static final String KEY_GIOCATORI_PROS_PR_TIT = "pros_pr_tit";
	public static final String KEY_GIOCATORI_PROS_F11 = "pros_f11";
	
	// table giornate Columns
	public static final String KEY_GIORNATE_DA = "da";
	/**
	 * da and a are TEXT columns, so comparing or sorting them in SQL compares strings character by
	 * character. That only matches numeric or chronological order when all values share a
	 * fixed-width format.
	 */
	public static final String KEY_GIORNATE_A = "a";
	
	//table pagelle columns
	public static final String KEY_PAGELLE_NOME = "nome";
	public static final String KEY_PAGELLE_BG = "bg";
	public static final String KEY_PAGELLE_FG = "fg";
		
	// table pagelle_giocatori Columns
	public static final String KEY_PAGELLE_GIOCATORI_ID_PAGELLA = "id_pagella";
	/**
	 * pagelle_giocatori and pagelle_storiche_giocatori declare the same three columns in the same
	 * order with the same types (id_giocatore INTEGER, id_pagella INTEGER, voto REAL), so rows can
	 * be copied between them with INSERT ... SELECT *.
	 */
	public static final String KEY_PAGELLE_GIOCATORI_ID_GIOCATORE = "id_giocatore";
	public static final String KEY_PAGELLE_GIOCATORI_VOTO = "voto";
	
	// table pagelle_storiche_giocatori
	public static final String KEY_PAGELLE_STORICHE_GIOCATORI_ID_PAGELLA = "id_pagella";
	public static final String KEY_PAGELLE_STORICHE_GIOCATORI_ID_GIOCATORE = "id_giocatore";
	public static final String KEY_PAGELLE_STORICHE_GIOCATORI_VOTO = "voto";

	// table squadre_fanta11 Columns
	public static final String KEY_SQUADRE_FANTA11_ID = "id";
	public static final String KEY_SQUADRE_FANTA11_NOME = "nome";
	public static final String KEY_SQUADRE_FANTA11_FONTE = "fonte";
	
	// table giocatori_fanta11 Columns
	public static final String KEY_GIOCATORI_FANTA11_ID_SQUADRA_FANTA11 = "id_squadra_fanta11";
	public static final String KEY_GIOCATORI_FANTA11_ID_GIOCATORE = "id_giocatore";
	public static final String KEY_GIOCATORI_FANTA11_TITOLARE = "titolare";
	
	// Table Create Statements - squadre
	public static final String CREATE_TABLE_SQUADRE = "CREATE TABLE " + TABLE_SQUADRE + " ( " +
														KEY_SQUADRE_ID + " INTEGER, " + 
														KEY_SQUADRE_COLORE_MAGLIA + " TEXT, " + 
														KEY_SQUADRE_COLORE_TEMA + " TEXT, " + 
														KEY_SQUADRE_COLORE_TESTO + " TEXT, " + 
														KEY_SQUADRE_NOME + " TEXT, " + 
														KEY_SQUADRE_SIMBOLO_DS + " TEXT, " + 
														KEY_SQUADRE_SIMBOLO_SX + " TEXT, " + 
														KEY_SQUADRE_TEMA_MAGLIA + " INTEGER " + 
														" ) ";
	
	// Table Create Statements - giocatori
	public static final String CREATE_TABLE_GIOCATORI = "CREATE TABLE " + TABLE_GIOCATORI + " ( " +
														KEY_GIOCATORI_ID + " INTEGER, " + 
														KEY_GIOCATORI_NOME + " TEXT, " + 
														KEY_GIOCATORI_ID_SQUADRA + " INTEGER, " + 
														KEY_GIOCATORI_NOME_MAGLIA + " TEXT, " + 
														KEY_GIOCATORI_NUMERO_MAGLIA + " TEXT, " + 
														KEY_GIOCATORI_RUOLO + " INTEGER, " + 
														KEY_GIOCATORI_TWITTER + " TEXT, " + 
														KEY_GIOCATORI_DATA_NASCITA + " TEXT, " + 
														KEY_GIOCATORI_NAZIONE + " TEXT, " + 
														KEY_GIOCATORI_STAT_G_G + " INTEGER, " + 
														KEY_GIOCATORI_STAT_G_GOL + " INTEGER, " + 
														KEY_GIOCATORI_STAT_G_ASS + " INTEGER, " + 
														KEY_GIOCATORI_STAT_G_AUT + " INTEGER, " + 
														KEY_GIOCATORI_STAT_G_GOL_SUB + " INTEGER, " + 
														KEY_GIOCATORI_STAT_G_MIN + " INTEGER, " + 
														KEY_GIOCATORI_STAT_G_AMM + " INTEGER, " + 
														KEY_GIOCATORI_STAT_G_ESP + " INTEGER, " + 
														KEY_GIOCATORI_STAT_G_TIT + " INTEGER, " + 
														KEY_GIOCATORI_STAT_G_ENT + " INTEGER, " + 
														KEY_GIOCATORI_STAT_G_USC + " INTEGER, " + 
														KEY_GIOCATORI_STAT_G_T_IN + " INTEGER, " + 
														KEY_GIOCATORI_STAT_G_T_OUT + " INTEGER, " + 
														KEY_GIOCATORI_STAT_G_PAR + " INTEGER, " + 
														KEY_GIOCATORI_STAT_G_T_SUB + " INTEGER, " + 
														KEY_GIOCATORI_STAT_G_R_GOL + " INTEGER, " + 
														KEY_GIOCATORI_STAT_G_R_SBA + " INTEGER, " + 
														KEY_GIOCATORI_STAT_G_R_PAR + " INTEGER, " + 
														KEY_GIOCATORI_STAT_G_R_NNP + " INTEGER, " + 
														KEY_GIOCATORI_STAT_GIOC + " INTEGER, " + 
														KEY_GIOCATORI_STAT_GOL + " INTEGER, " + 
														KEY_GIOCATORI_STAT_ASS + " INTEGER, " + 
														KEY_GIOCATORI_STAT_AUT + " INTEGER, " + 
														KEY_GIOCATORI_STAT_GOL_SUB + " INTEGER, " + 
														KEY_GIOCATORI_STAT_MIN + " INTEGER, " + 
														KEY_GIOCATORI_STAT_AMM + " INTEGER, " + 
														KEY_GIOCATORI_STAT_ESP + " INTEGER, " + 
														KEY_GIOCATORI_STAT_TIT + " INTEGER, " + 
														KEY_GIOCATORI_STAT_ENT + " INTEGER, " + 
														KEY_GIOCATORI_STAT_USC + " INTEGER, " + 
														KEY_GIOCATORI_STAT_T_IN + " INTEGER, " + 
														KEY_GIOCATORI_STAT_T_OUT + " INTEGER, " + 
														KEY_GIOCATORI_STAT_PAR + " INTEGER, " + 
														KEY_GIOCATORI_STAT_T_SUB + " INTEGER, " + 
														KEY_GIOCATORI_STAT_R_GOL + " INTEGER, " + 
														KEY_GIOCATORI_STAT_R_SBA + " INTEGER, " + 
														KEY_GIOCATORI_STAT_R_PAR + " INTEGER, " + 
														KEY_GIOCATORI_STAT_R_NNP + " INTEGER, " + 
														KEY_GIOCATORI_PROS_G + " INTEGER, " + 
														KEY_GIOCATORI_PROS_AVV + " INTEGER, " + 
														KEY_GIOCATORI_PROS_PR_TIT + " INTEGER, " + 
														KEY_GIOCATORI_PROS_F11 + " REAL " + 
														" ) ";
	
	// Table Create Statements - giornate
	public static final String CREATE_TABLE_GIORNATE = "CREATE TABLE " + TABLE_GIORNATE + " (" +
														KEY_GIORNATE_ID + " INTEGER, " +
														KEY_GIORNATE_DA + " TEXT, " + 
														KEY_GIORNATE_A + " TEXT " + 
														" ) ";
	
	// Table Create Statements - stagioni
	public static final String CREATE_TABLE_STAGIONI = "CREATE TABLE " + TABLE_STAGIONI + " (" +
														KEY_STAGIONI_ID + " INTEGER, " +
														KEY_STAGIONI_NOME + " TEXT " +
														" ) ";
	
	// Table Create Statements - stagioni_giocatori
	public static final String CREATE_TABLE_STAGIONI_GIOCATORI = "CREATE TABLE " + TABLE_STAGIONI_GIOCATORI + " (" +
														KEY_STAGIONI_GIOCATORI_ID_GIOCATORE + " INTEGER, " +
														KEY_STAGIONI_GIOCATORI_ID_STAGIONI + " INTEGER, " +
														KEY_STAGIONI_GIOCATORI_PRESENZE + " INTEGER " +
														" ) ";
	
	// Table Create Statements - pagelle
	public static final String CREATE_TABLE_PAGELLE = "CREATE TABLE " + TABLE_PAGELLE + " (" +
														KEY_PAGELLE_ID + " INTEGER, " +
														KEY_PAGELLE_NOME + " TEXT, " +
														KEY_PAGELLE_BG + " TEXT, " +
														KEY_PAGELLE_FG + " TEXT " +
														" ) ";
	
	// Table Create Statements - pagelle_giocatori
	public static final String CREATE_TABLE_PAGELLE_GIOCATORI = "CREATE TABLE " + TABLE_PAGELLE_GIOCATORI + " (" +
														KEY_PAGELLE_GIOCATORI_ID_GIOCATORE + " INTEGER, " +
														KEY_PAGELLE_GIOCATORI_ID_PAGELLA + " INTEGER, " +
														KEY_PAGELLE_GIOCATORI_VOTO + " REAL " +
														" ) ";
	
	// Table Create Statements - pagelle_storiche_giocatori
	public static final String CREATE_TABLE_PAGELLE_STORICHE_GIOCATORI = "CREATE TABLE " + TABLE_PAGELLE_STORICHE_GIOCATORI + " (" +
														KEY_PAGELLE_STORICHE_GIOCATORI_ID_GIOCATORE + " INTEGER, " +
														KEY_PAGELLE_STORICHE_GIOCATORI_ID_PAGELLA + " INTEGER, " +
														KEY_PAGELLE_STORICHE_GIOCATORI_VOTO + " REAL " +
														" ) ";

	// Table Create Statements - squadre_fanta11
	public static final String CREATE_TABLE_SQUADRE_FANTA11 = "CREATE TABLE " + TABLE_SQUADRE_FANTA11 + " (" +
														KEY_SQUADRE_FANTA11_ID + " INTEGER, " +
														KEY_SQUADRE_FANTA11_NOME + " TEXT, " +
														KEY_SQUADRE_FANTA11_FONTE + " INTEGER " +
														" ) ";

	// Table Create Statements - giocatori_fanta11
	public static final String CREATE_TABLE_GIOCATORI_FANTA11 = "CREATE TABLE " + TABLE_GIOCATORI_FANTA11 + " (" +
														KEY_GIOCATORI_FANTA11_ID_SQUADRA_FANTA11 + " INTEGER, " +
														KEY_GIOCATORI_FANTA11_ID_GIOCATORE + " INTEGER, " +
														KEY_GIOCATORI_FANTA11_TITOLARE + " INTEGER " +
														" ) ";

	private static MySQLiteHelper mInstance = null;
	
	/**
	 * A null CursorFactory selects the default cursor. SQLiteOpenHelper compares DATABASE_VERSION
	 * with the version stored in the file to decide between onCreate, onUpgrade or no callback.
	 */
	public MySQLiteHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Runs only when the file has no schema yet. No table declares a primary key, foreign key or
	 * NOT NULL, so the creation order is free and SQLite does not reject duplicate ids. Each row
	 * still gets SQLite's implicit rowid.
	 */
	@Override
	public void onCreate(SQLiteDatabase db){
		// create tables
		db.execSQL(CREATE_TABLE_SQUADRE);
		db.execSQL(CREATE_TABLE_GIOCATORI);
		db.execSQL(CREATE_TABLE_GIORNATE);
		db.execSQL(CREATE_TABLE_STAGIONI);
		db.execSQL(CREATE_TABLE_STAGIONI_GIOCATORI);
		db.execSQL(CREATE_TABLE_PAGELLE);
		db.execSQL(CREATE_TABLE_PAGELLE_GIOCATORI);
		db.execSQL(CREATE_TABLE_PAGELLE_STORICHE_GIOCATORI);
		// As an example of the built text, CREATE_TABLE_SQUADRE_FANTA11 expands to "CREATE TABLE
		// squadre_fanta11 (id INTEGER, nome TEXT, fonte INTEGER  ) ", and SQLite ignores the extra
		// spaces left by the concatenation.
		db.execSQL(CREATE_TABLE_SQUADRE_FANTA11);
		db.execSQL(CREATE_TABLE_GIOCATORI_FANTA11);
		
	}
	
	/**
	 * Called for any rise of DATABASE_VERSION above the stored version, whatever oldVersion and
	 * newVersion are. Every table is dropped, so all stored rows are lost. Lowering
	 * DATABASE_VERSION instead reaches SQLiteOpenHelper's default onDowngrade, which throws.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		// IF EXISTS keeps the upgrade from failing when a table listed here is absent from the
		// older file's schema.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SQUADRE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GIOCATORI);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GIORNATE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STAGIONI);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STAGIONI_GIOCATORI);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAGELLE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAGELLE_GIOCATORI);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAGELLE_STORICHE_GIOCATORI);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SQUADRE_FANTA11);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GIOCATORI_FANTA11);
	
		// Rebuilding through onCreate gives an upgraded database the same structure as a fresh
		// install, within the same transaction as the drops.
		onCreate(db);
	
	}

}
