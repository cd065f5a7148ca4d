/*
 * Holds one squadra record built from a JSON object whose id and th keys are read as ints and
 * whose other six keys are read as strings. The values are then read and changed through getters
 * and setters, and squadra_filtro_adapter shows getN for each row.
 */
package info.done.fanta11.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class squadra {
    //elementi JSON
    public static String JSON_id = "id";
    public static String JSON_n = "n";
    public static String JSON_c1 = "c1";
    public static String JSON_c2 = "c2";
    public static String JSON_ct = "ct";
    public static String JSON_th = "th";
    public static String JSON_lsx = "lsx";
    public static String JSON_ldx = "ldx";

    /**
     * These defaults (0 and "") are what a field keeps when its key is missing or unreadable in
     * the JSON constructor.
     */
    private int id = 0;
    private String n = "";
    private String c1 = "";
    private String c2 = "";
    private String ct = "";
    private int th = 0;
    private String lsx = "";
    private String ldx = "";

    public squadra(){

    }

    /**
     * Reads the keys in field order and stops at the first JSONException, which is only printed.
     * For example, with no c2 key, id, n and c1 are set while c2, ct, th, lsx and ldx keep their
     * defaults. getString turns a number into its text, and getInt accepts a numeric string such
     * as "3".
     */
    public squadra(JSONObject jObject){
        this();

        try {
            this.id = jObject.getInt(JSON_id);
            this.n = jObject.getString(JSON_n);
            this.c1 = jObject.getString(JSON_c1);
            this.c2 = jObject.getString(JSON_c2);
            this.ct = jObject.getString(JSON_ct);
            this.th = jObject.getInt(JSON_th);
            this.lsx = jObject.getString(JSON_lsx);
            this.ldx = jObject.getString(JSON_ldx);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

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

    public String getC1() {
        return c1;
    }

    public void setC1(String c1) {
        this.c1 = c1;
    }

    public String getC2() {
        return c2;
    }

    public void setC2(String c2) {
        this.c2 = c2;
    }

    public String getCt() {
        return ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public int getTh() {
        return th;
    }

    public void setTh(int th) {
        this.th = th;
    }

    public String getLsx() {
        return lsx;
    }

    public void setLsx(String lsx) {
        this.lsx = lsx;
    }

    public String getLdx() {
        return ldx;
    }

    public void setLdx(String ldx) {
        this.ldx = ldx;
    }



}
