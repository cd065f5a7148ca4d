/*
 * Builds one pagella from a JSON object holding nome, bg and fg; the id is not read from the
 * object but passed in by the caller.
 */
package info.done.fanta11.classes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A vote source (pagella): its id is its position in the server's list; bg and fg are
 * "#RRGGBB" colours.
 */
public class pagella {
    //elementi JSON
    public static String JSON_nome = "nome";
    public static String JSON_bg = "bg";
    public static String JSON_fg = "fg";

    /**
     * The teams screen copies this id into its fonte when a pagella row is tapped, and a new team
     * stores it as its own fonte.
     */
    private int id = 0;
    private String nome = "";
    private String bg = "";
    private String fg = "";

    public pagella(){

    }

    /**
     * getString throws JSONException when a key is missing, so a partial object yields no pagella
     * at all.
     */
    public pagella(int id, JSONObject jObject) throws JSONException {
        this();

        this.id = id;
        this.nome = jObject.getString(JSON_nome);
        this.bg = jObject.getString(JSON_bg);
        this.fg = jObject.getString(JSON_fg);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getFg() {
        return fg;
    }

    public void setFg(String fg) {
        this.fg = fg;
    }
}
