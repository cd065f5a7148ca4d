package info.done.fanta11.classes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A round: its number and the window (da, a: unix seconds as text) in which it is played.
 */
public class giornata {
    //elementi JSON
    public static String JSON_num = "num";
    public static String JSON_da = "da";
    public static String JSON_a = "a";

    private int num = 0;
    private String da = "";
    private String a = "";

    public giornata(){

    }

    public giornata(JSONObject jObject) throws JSONException {
        this();

        this.num = jObject.getInt(JSON_num);
        this.da = jObject.getString(JSON_da);
        this.a = jObject.getString(JSON_a);
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getDa() {
        return da;
    }

    public void setDa(String da) {
        this.da = da;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }
}
