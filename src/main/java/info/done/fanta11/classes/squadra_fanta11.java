package info.done.fanta11.classes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's fanta11 team: id (> 0 once the server knows it), name and fonte (the id of the pagella
 * its votes come from). The JSON keys are those update_user_data uploads.
 */
public class squadra_fanta11 {
    //elementi JSON
    public static String JSON_id = "id";
    public static String JSON_nome = "nome";
    public static String JSON_fonte = "fonte";

    private int id = 0;
    private String nome = "";
    private int fonte = 0;

    public squadra_fanta11(){

    }

    public squadra_fanta11(JSONObject jObject) throws JSONException {
        this();

        this.id = jObject.getInt(JSON_id);
        this.nome = jObject.getString(JSON_nome);
        this.fonte = jObject.getInt(JSON_fonte);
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

    public int getFonte() {
        return fonte;
    }

    public void setFonte(int fonte) {
        this.fonte = fonte;
    }
}
