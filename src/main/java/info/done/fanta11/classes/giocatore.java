/*
 * Holds one record parsed from a JSONObject: a set of top-level scalars, a list built from the
 * "stag" array, and three nested blocks read from "stat_giornata", "stat" and "pros". The JSON
 * constructor reads every value in one pass and wraps each array element in a small child object
 * (stagione_giocatore, pagella_giocatore or pagella_storico_giocatore). Each child gets its array
 * position and this record's id. After construction the record is a plain mutable bean: each field
 * has a getter and a setter with no checks. pag_temp is the one value never read from JSON; it is
 * changed only through its setter.
 */
package info.done.fanta11.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class giocatore {

    /**
     * Top-level key names used by the JSON constructor. They are public static but not final, so
     * any code can reassign them, and a reassignment changes which key every later parse looks up.
     */
    public static String JSON_id = "id";
    public static String JSON_n = "n";
    public static String JSON_sq = "sq";
    public static String JSON_nm = "nm";
    public static String JSON_numm = "numm";
    public static String JSON_r = "r";
    public static String JSON_tw = "tw";
    public static String JSON_dn = "dn";
    public static String JSON_naz = "naz";
    public static String JSON_stag = "stag";

    /**
     * Key of the nested object that holds the per-round block. The keys below it are looked up
     * inside that nested object only, not in the top-level JSON.
     */
    public static String JSON_stat_giornata = "stat_giornata";
    /**
     * "g" is also the string of JSON_pros_g. The two never collide, because each is read from its
     * own nested object.
     */
    public static String JSON_stat_g_g = "g";
    public static String JSON_stat_g_pag = "pag";
    public static String JSON_stat_g_gol = "gol";
    public static String JSON_stat_g_ass = "ass";
    public static String JSON_stat_g_aut = "aut";
    public static String JSON_stat_g_gol_sub = "gol_sub";
    public static String JSON_stat_g_min = "min";
    public static String JSON_stat_g_amm = "amm";
    public static String JSON_stat_g_esp = "esp";
    public static String JSON_stat_g_tit = "tit";
    public static String JSON_stat_g_ent = "ent";
    public static String JSON_stat_g_usc = "usc";
    public static String JSON_stat_g_t_in = "t_in";
    public static String JSON_stat_g_t_out = "t_out";
    public static String JSON_stat_g_par = "par";
    public static String JSON_stat_g_t_sub = "t_sub";
    public static String JSON_stat_g_r_gol = "r_gol";
    public static String JSON_stat_g_r_sba = "r_sba";
    public static String JSON_stat_g_r_par = "r_par";
    public static String JSON_stat_g_r_nnp = "r_nnp";

    /**
     * Key of the second nested block. Most key strings in this group match the stat_giornata group
     * ("pag", "gol", "min" and so on). Each group is looked up on a different JSONObject, so the
     * same string can map to different fields. This block uses "gioc" where the round block uses
     * "g".
     */
    public static String JSON_stat = "stat";
    public static String JSON_stat_gioc = "gioc";
    public static String JSON_stat_pag = "pag";
    public static String JSON_stat_gol = "gol";
    public static String JSON_stat_ass = "ass";
    public static String JSON_stat_aut = "aut";
    public static String JSON_stat_gol_sub = "gol_sub";
    public static String JSON_stat_min = "min";
    public static String JSON_stat_amm = "amm";
    public static String JSON_stat_esp = "esp";
    public static String JSON_stat_tit = "tit";
    public static String JSON_stat_ent = "ent";
    public static String JSON_stat_usc = "usc";

    public static String JSON_stat_t_in = "t_in";
    public static String JSON_stat_t_out = "t_out";
    public static String JSON_stat_par = "par";
    public static String JSON_stat_t_sub = "t_sub";
    public static String JSON_stat_r_gol = "r_gol";
    public static String JSON_stat_r_sba = "r_sba";
    public static String JSON_stat_r_par = "r_par";
    public static String JSON_stat_r_nnp = "r_nnp";

    /**
     * Keys of the third nested block. f11 is read with getLong, so it may hold values beyond the
     * int range.
     */
    public static String JSON_pros = "pros";
    public static String JSON_pros_g = "g";
    public static String JSON_pros_avv = "avv";
    public static String JSON_pros_pr_tit = "pr_tit";
    public static String JSON_pros_f11 = "f11";

    /**
     * These defaults are what the no-arg constructor leaves in place. The JSON constructor
     * overwrites every field except pag_temp, which it resets to 0.
     */
    private int id = 0;

    private String n = "";

    private int sq = 0;

    private String nm = "";
    private String numm = "";
    private int r = 0;
    private String tw = "";
    private String dn = "";
    private String naz = "";

    /**
     * One entry per element of the "stag" array, in array order. Each entry is built from its
     * position, this record's id and the element's int value.
     */
    private ArrayList<stagione_giocatore> stag = new ArrayList<stagione_giocatore>();

    // stat_giornata
    private ArrayList<pagella_giocatore> stat_g_pag = new ArrayList<pagella_giocatore>();
    private int stat_g_g = 0;
    private int stat_g_gol = 0;
    private int stat_g_ass = 0;
    private int stat_g_aut = 0;
    private int stat_g_gol_sub = 0;
    private int stat_g_min = 0;
    private int stat_g_amm = 0;
    private int stat_g_esp = 0;
    /**
     * In the round block, tit, ent and usc come from JSON booleans and hold only 1 or 0 after
     * parsing. Their setters still accept any int.
     */
    private int stat_g_tit = 0;
    private int stat_g_ent = 0;
    private int stat_g_usc = 0;
    private int stat_g_t_in = 0;
    private int stat_g_t_out = 0;
    private int stat_g_par = 0;
    private int stat_g_t_sub = 0;
    private int stat_g_r_gol = 0;
    private int stat_g_r_sba = 0;
    private int stat_g_r_par = 0;
    private int stat_g_r_nnp = 0;

    // stat
    private ArrayList<pagella_storico_giocatore> stat_pag = new ArrayList<pagella_storico_giocatore>();
    /**
     * Unlike the round block, tit, ent and usc here are read as plain ints, so counts above 1 are
     * kept as given.
     */
    private int stat_gioc = 0;
    private int stat_gol = 0;
    private int stat_ass = 0;
    private int stat_aut = 0;
    private int stat_gol_sub = 0;
    private int stat_min = 0;
    private int stat_amm = 0;
    private int stat_esp = 0;
    private int stat_tit = 0;
    private int stat_ent = 0;
    private int stat_usc = 0;
    private int stat_t_in = 0;
    private int stat_t_out = 0;
    private int stat_par = 0;
    private int stat_t_sub = 0;
    private int stat_r_gol = 0;
    private int stat_r_sba = 0;
    private int stat_r_par = 0;
    private int stat_r_nnp = 0;


    // pros
    private int pros_g = 0;
    /**
     * Filled from the "pros" nested object; stays 0 on an instance made with the no-arg
     * constructor.
     */
    private int pros_avv = 0;
    private int pros_pr_tit = 0;
    /**
     * long to match the getLong read in the JSON constructor.
     */
    private long pros_f11 = 0;


    // non in json
    private double pag_temp = 0;


    /**
     * Leaves every field at its initializer: empty strings, zero counters and three empty lists.
     * Callers then fill it through the setters.
     */
    public giocatore() {}


    /**
     * Every key read here is required. The first missing or mistyped key throws JSONException,
     * which is printed and passed on to the caller. A null json throws NullPointerException.
     */
    public giocatore(JSONObject json) throws JSONException {

        // Delegates to the no-arg constructor, so the lists start empty before the loops below
        // append to them.
        this();

        // If any read below throws, the exception leaves the constructor. No partly filled
        // instance reaches the caller, even though some fields and lists were already set.
        try {

            // id must be read before the three array loops, because each child object is given
            // this.id. Moving this line later would give every child the default 0.
            this.id = json.getInt(JSON_id);

            this.n = json.getString(JSON_n);

            this.sq = json.getInt(JSON_sq);

            this.nm = json.getString(JSON_nm);
            this.numm = json.getString(JSON_numm);
            this.r = json.getInt(JSON_r);
            this.tw = json.getString(JSON_tw);
            this.dn = json.getString(JSON_dn);
            this.naz = json.getString(JSON_naz);

            // The child's first argument is the array position, not a value from the JSON. For
            // example, with id 42, "stag": [5, 7] yields children built with (0, 42, 5) and (1,
            // 42, 7). An empty array leaves the list empty. A non-integer element throws on
            // getInt.
            JSONArray stag_array = json.getJSONArray(JSON_stag);
            for (int i = 0; i < stag_array.length(); i++) {
                stag.add(
                        new stagione_giocatore(
                                i,
                                this.id,
                                stag_array.getInt(i)
                        )
                );
            }

            // The nested object is fetched once and reused for every key of the round block. Its
            // "pag" array is read before the scalar keys.
            JSONObject giocatore_stat_g = json.getJSONObject(JSON_stat_giornata);
            JSONArray stat_g_pag_array = giocatore_stat_g.getJSONArray(JSON_stat_g_pag);
            // Elements are read with getDouble, so integer and decimal entries are both accepted.
            // For example, [6.5, 7] yields two pagella_giocatore objects at positions 0 and 1,
            // carrying 6.5 and 7.0.
            for (int i = 0; i < stat_g_pag_array.length(); i++) {
                stat_g_pag.add(
                        new pagella_giocatore(
                                i,
                                this.id,
                                stat_g_pag_array.getDouble(i)
                        )
                );
            }
            // Each scalar below is required inside stat_giornata. A key present only at the top
            // level does not satisfy it.
            stat_g_g = giocatore_stat_g.getInt(JSON_stat_g_g);
            stat_g_gol = giocatore_stat_g.getInt(JSON_stat_g_gol);
            stat_g_ass = giocatore_stat_g.getInt(JSON_stat_g_ass);
            stat_g_aut = giocatore_stat_g.getInt(JSON_stat_g_aut);
            stat_g_gol_sub = giocatore_stat_g.getInt(JSON_stat_g_gol_sub);
            stat_g_min = giocatore_stat_g.getInt(JSON_stat_g_min);
            stat_g_amm = giocatore_stat_g.getInt(JSON_stat_g_amm);
            stat_g_esp = giocatore_stat_g.getInt(JSON_stat_g_esp);
            // Booleans are folded to ints: true gives 1 and false gives 0. A numeric value such as
            // 1 is not a boolean to org.json's getBoolean and throws JSONException.
            stat_g_tit = (giocatore_stat_g.getBoolean(JSON_stat_g_tit))?1:0;
            stat_g_ent = (giocatore_stat_g.getBoolean(JSON_stat_g_ent))?1:0;
            stat_g_usc = (giocatore_stat_g.getBoolean(JSON_stat_g_usc))?1:0;
            stat_g_t_in = giocatore_stat_g.getInt(JSON_stat_g_t_in);
            stat_g_t_out = giocatore_stat_g.getInt(JSON_stat_g_t_out);
            stat_g_par = giocatore_stat_g.getInt(JSON_stat_g_par);
            stat_g_t_sub = giocatore_stat_g.getInt(JSON_stat_g_t_sub);
            stat_g_r_gol = giocatore_stat_g.getInt(JSON_stat_g_r_gol);
            stat_g_r_sba = giocatore_stat_g.getInt(JSON_stat_g_r_sba);
            stat_g_r_par = giocatore_stat_g.getInt(JSON_stat_g_r_par);
            stat_g_r_nnp = giocatore_stat_g.getInt(JSON_stat_g_r_nnp);


            // Same pattern as the round block: fetch the nested object, turn its "pag" array into
            // pagella_storico_giocatore children indexed from 0, then read the scalars.
            JSONObject giocatore_stat = json.getJSONObject(JSON_stat);
            JSONArray stat_pag_array = giocatore_stat.getJSONArray(JSON_stat_pag);
            for (int i = 0; i < stat_pag_array.length(); i++) {
                stat_pag.add(
                        new pagella_storico_giocatore(
                                i,
                                this.id,
                                stat_pag_array.getDouble(i)
                        )
                );
            }
            // Read from "gioc", while the round-level counterpart stat_g_g is read from "g".
            stat_gioc = giocatore_stat.getInt(JSON_stat_gioc);
            stat_gol = giocatore_stat.getInt(JSON_stat_gol);
            stat_ass = giocatore_stat.getInt(JSON_stat_ass);
            stat_aut = giocatore_stat.getInt(JSON_stat_aut);
            stat_gol_sub = giocatore_stat.getInt(JSON_stat_gol_sub);
            stat_min = giocatore_stat.getInt(JSON_stat_min);
            stat_amm = giocatore_stat.getInt(JSON_stat_amm);
            stat_esp = giocatore_stat.getInt(JSON_stat_esp);
            // getInt here, so a JSON boolean in this block throws instead of becoming 1 or 0 as it
            // does in stat_giornata.
            stat_tit = giocatore_stat.getInt(JSON_stat_tit);
            stat_ent = giocatore_stat.getInt(JSON_stat_ent);
            stat_usc = giocatore_stat.getInt(JSON_stat_usc);
            stat_t_in = giocatore_stat.getInt(JSON_stat_t_in);
            stat_t_out = giocatore_stat.getInt(JSON_stat_t_out);
            stat_par = giocatore_stat.getInt(JSON_stat_par);
            stat_t_sub = giocatore_stat.getInt(JSON_stat_t_sub);
            stat_r_gol = giocatore_stat.getInt(JSON_stat_r_gol);
            stat_r_sba = giocatore_stat.getInt(JSON_stat_r_sba);
            stat_r_par = giocatore_stat.getInt(JSON_stat_r_par);
            stat_r_nnp = giocatore_stat.getInt(JSON_stat_r_nnp);


            // The "pros" object is read last. A failure here discards everything parsed above,
            // because the constructor throws.
            JSONObject giocatore_pros = json.getJSONObject(JSON_pros);
            pros_g = giocatore_pros.getInt(JSON_pros_g);
            pros_avv = giocatore_pros.getInt(JSON_pros_avv);
            pros_pr_tit = giocatore_pros.getInt(JSON_pros_pr_tit);
            // getLong keeps values above Integer.MAX_VALUE that getInt could not hold.
            pros_f11 = giocatore_pros.getLong(JSON_pros_f11);


            // pag_temp is not in the JSON. Setting it here keeps a freshly parsed record at 0, the
            // same as its initializer.
            this.pag_temp = 0;

        } catch (JSONException e) {
            // The trace is printed before rethrowing, so each parse failure is both logged and
            // passed to the caller.
            e.printStackTrace();
            throw e;
        }

    }


    /* getter setter */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public int getSq() {
        return sq;
    }

    public void setSq(int sq) {
        this.sq = sq;
    }

    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public String getNumm() {
        return numm;
    }

    public void setNumm(String numm) {
        this.numm = numm;
    }

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public String getTw() {
        return tw;
    }

    public void setTw(String tw) {
        this.tw = tw;
    }

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public String getNaz() {
        return naz;
    }

    public void setNaz(String naz) {
        this.naz = naz;
    }

    /**
     * Returns the internal list itself. Adding to or removing from the result changes this
     * record's list directly.
     */
    public ArrayList<stagione_giocatore> getStag() {
        return stag;
    }

    /**
     * Replaces the list reference without copying, so later changes the caller makes to the passed
     * list show through getStag. Passing null makes getStag return null.
     */
    public void setStag(ArrayList<stagione_giocatore> stag) {
        this.stag = stag;
    }

    /**
     * Same sharing rule as getStag: the caller gets the live list built by the constructor.
     */
    public ArrayList<pagella_giocatore> getStat_g_pag() {
        return stat_g_pag;
    }

    /**
     * Swaps in the given list as is, with no check that its entries carry this record's id or
     * consecutive positions.
     */
    public void setStat_g_pag(ArrayList<pagella_giocatore> stat_g_pag) {
        this.stat_g_pag = stat_g_pag;
    }

    public int getStat_g_g() {
        return stat_g_g;
    }

    public void setStat_g_g(int stat_g_g) {
        this.stat_g_g = stat_g_g;
    }

    public int getStat_g_gol() {
        return stat_g_gol;
    }

    public void setStat_g_gol(int stat_g_gol) {
        this.stat_g_gol = stat_g_gol;
    }

    public int getStat_g_ass() {
        return stat_g_ass;
    }

    public void setStat_g_ass(int stat_g_ass) {
        this.stat_g_ass = stat_g_ass;
    }

    public int getStat_g_aut() {
        return stat_g_aut;
    }

    public void setStat_g_aut(int stat_g_aut) {
        this.stat_g_aut = stat_g_aut;
    }

    public int getStat_g_gol_sub() {
        return stat_g_gol_sub;
    }

    public void setStat_g_gol_sub(int stat_g_gol_sub) {
        this.stat_g_gol_sub = stat_g_gol_sub;
    }

    public int getStat_g_min() {
        return stat_g_min;
    }

    public void setStat_g_min(int stat_g_min) {
        this.stat_g_min = stat_g_min;
    }

    public int getStat_g_amm() {
        return stat_g_amm;
    }

    public void setStat_g_amm(int stat_g_amm) {
        this.stat_g_amm = stat_g_amm;
    }

    public int getStat_g_esp() {
        return stat_g_esp;
    }

    public void setStat_g_esp(int stat_g_esp) {
        this.stat_g_esp = stat_g_esp;
    }

    /**
     * Returns 1 or 0 after JSON parsing, since the constructor folds a boolean into an int. After
     * setStat_g_tit it returns whatever was set.
     */
    public int getStat_g_tit() {
        return stat_g_tit;
    }

    public void setStat_g_tit(int stat_g_tit) {
        this.stat_g_tit = stat_g_tit;
    }

    public int getStat_g_ent() {
        return stat_g_ent;
    }

    public void setStat_g_ent(int stat_g_ent) {
        this.stat_g_ent = stat_g_ent;
    }

    public int getStat_g_usc() {
        return stat_g_usc;
    }

    public void setStat_g_usc(int stat_g_usc) {
        this.stat_g_usc = stat_g_usc;
    }

    public int getStat_g_t_in() {
        return stat_g_t_in;
    }

    public void setStat_g_t_in(int stat_g_t_in) {
        this.stat_g_t_in = stat_g_t_in;
    }

    public int getStat_g_t_out() {
        return stat_g_t_out;
    }

    public void setStat_g_t_out(int stat_g_t_out) {
        this.stat_g_t_out = stat_g_t_out;
    }

    public int getStat_g_par() {
        return stat_g_par;
    }

    public void setStat_g_par(int stat_g_par) {
        this.stat_g_par = stat_g_par;
    }

    public int getStat_g_t_sub() {
        return stat_g_t_sub;
    }

    public void setStat_g_t_sub(int stat_g_t_sub) {
        this.stat_g_t_sub = stat_g_t_sub;
    }

    public int getStat_g_r_gol() {
        return stat_g_r_gol;
    }

    public void setStat_g_r_gol(int stat_g_r_gol) {
        this.stat_g_r_gol = stat_g_r_gol;
    }

    public int getStat_g_r_sba() {
        return stat_g_r_sba;
    }

    public void setStat_g_r_sba(int stat_g_r_sba) {
        this.stat_g_r_sba = stat_g_r_sba;
    }

    public int getStat_g_r_par() {
        return stat_g_r_par;
    }

    public void setStat_g_r_par(int stat_g_r_par) {
        this.stat_g_r_par = stat_g_r_par;
    }

    public int getStat_g_r_nnp() {
        return stat_g_r_nnp;
    }

    public void setStat_g_r_nnp(int stat_g_r_nnp) {
        this.stat_g_r_nnp = stat_g_r_nnp;
    }

    /**
     * Returns the live list of pagella_storico_giocatore children. Edits made through it change
     * this record.
     */
    public ArrayList<pagella_storico_giocatore> getStat_pag() {
        return stat_pag;
    }

    /**
     * Replaces the reference; the list is neither copied nor validated.
     */
    public void setStat_pag(ArrayList<pagella_storico_giocatore> stat_pag) {
        this.stat_pag = stat_pag;
    }

    public int getStat_gioc() {
        return stat_gioc;
    }

    public void setStat_gioc(int stat_gioc) {
        this.stat_gioc = stat_gioc;
    }

    public int getStat_gol() {
        return stat_gol;
    }

    public void setStat_gol(int stat_gol) {
        this.stat_gol = stat_gol;
    }

    public int getStat_ass() {
        return stat_ass;
    }

    public void setStat_ass(int stat_ass) {
        this.stat_ass = stat_ass;
    }

    public int getStat_aut() {
        return stat_aut;
    }

    public void setStat_aut(int stat_aut) {
        this.stat_aut = stat_aut;
    }

    public int getStat_gol_sub() {
        return stat_gol_sub;
    }

    public void setStat_gol_sub(int stat_gol_sub) {
        this.stat_gol_sub = stat_gol_sub;
    }

    public int getStat_min() {
        return stat_min;
    }

    public void setStat_min(int stat_min) {
        this.stat_min = stat_min;
    }

    public int getStat_amm() {
        return stat_amm;
    }

    public void setStat_amm(int stat_amm) {
        this.stat_amm = stat_amm;
    }

    public int getStat_esp() {
        return stat_esp;
    }

    public void setStat_esp(int stat_esp) {
        this.stat_esp = stat_esp;
    }

    /**
     * Unlike getStat_g_tit, this value came from a JSON int and can exceed 1.
     */
    public int getStat_tit() {
        return stat_tit;
    }

    public void setStat_tit(int stat_tit) {
        this.stat_tit = stat_tit;
    }

    public int getStat_ent() {
        return stat_ent;
    }

    public void setStat_ent(int stat_ent) {
        this.stat_ent = stat_ent;
    }

    public int getStat_usc() {
        return stat_usc;
    }

    public void setStat_usc(int stat_usc) {
        this.stat_usc = stat_usc;
    }

    public int getStat_t_in() {
        return stat_t_in;
    }

    public void setStat_t_in(int stat_t_in) {
        this.stat_t_in = stat_t_in;
    }

    public int getStat_t_out() {
        return stat_t_out;
    }

    public void setStat_t_out(int stat_t_out) {
        this.stat_t_out = stat_t_out;
    }

    public int getStat_par() {
        return stat_par;
    }

    public void setStat_par(int stat_par) {
        this.stat_par = stat_par;
    }

    public int getStat_t_sub() {
        return stat_t_sub;
    }

    public void setStat_t_sub(int stat_t_sub) {
        this.stat_t_sub = stat_t_sub;
    }

    public int getStat_r_gol() {
        return stat_r_gol;
    }

    public void setStat_r_gol(int stat_r_gol) {
        this.stat_r_gol = stat_r_gol;
    }

    public int getStat_r_sba() {
        return stat_r_sba;
    }

    public void setStat_r_sba(int stat_r_sba) {
        this.stat_r_sba = stat_r_sba;
    }

    public int getStat_r_par() {
        return stat_r_par;
    }

    public void setStat_r_par(int stat_r_par) {
        this.stat_r_par = stat_r_par;
    }

    public int getStat_r_nnp() {
        return stat_r_nnp;
    }

    public void setStat_r_nnp(int stat_r_nnp) {
        this.stat_r_nnp = stat_r_nnp;
    }

    public int getPros_g() {
        return pros_g;
    }

    public void setPros_g(int pros_g) {
        this.pros_g = pros_g;
    }

    public int getPros_avv() {
        return pros_avv;
    }

    public void setPros_avv(int pros_avv) {
        this.pros_avv = pros_avv;
    }

    public int getPros_pr_tit() {
        return pros_pr_tit;
    }

    public void setPros_pr_tit(int pros_pr_tit) {
        this.pros_pr_tit = pros_pr_tit;
    }

    /**
     * long, so callers must not narrow it to int without checking the range.
     */
    public long getPros_f11() {
        return pros_f11;
    }

    public void setPros_f11(long pros_f11) {
        this.pros_f11 = pros_f11;
    }

    /**
     * The only field the JSON constructor never reads. It is 0 after either constructor until
     * setPag_temp changes it.
     */
    public double getPag_temp() {
        return pag_temp;
    }

    /**
     * Stores any double without a range check; nothing else in this class reads the value.
     */
    public void setPag_temp(double pag_temp) {
        this.pag_temp = pag_temp;
    }
}
