/*
 * Syncs the user's fantasy rosters with the web service. start sends the email in the URL and the
 * password in a JSON body. When the "user_modified" flag is set, the body also carries every local
 * squad with its gt and gp player ids. On success, the credentials, user id and data_tid are
 * saved, and all fantasy squads and their players are rebuilt from "rose" in one transaction. It
 * then opens ElencoSquadreFanta11Activity unless that is already the current activity.
 */
package info.done.fanta11.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import info.done.fanta11.ElencoSquadreFanta11Activity;
import info.done.fanta11.classes.giocatore_fanta11;
import info.done.fanta11.classes.squadra_fanta11;
import info.done.fanta11.db.DataSource;

import it.weltalor.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class update_user_data {

    Uri.Builder url_user_data;
    DataSource datasource;
    WebService.JSONWebService ws_user_data;
    JSONObject response;
    String email, password;
    SharedPreferences SharedP;
    Activity activity;
    /**
     * Forwarded unchanged to ElencoSquadreFanta11Activity as the "new_user" extra.
     */
    boolean new_user = false;
    ArrayList<Integer> giocatori_ids;
    ProgressDialog progressDialog;

    public update_user_data(String email, String password, DataSource datasource, SharedPreferences SharedP, Activity activity, boolean new_user) {
        this.email = email;
        this.password = password;
        this.datasource = datasource;
        this.SharedP = SharedP;
        this.activity = activity;
        this.new_user = new_user;
    }

    public void start() {
        url_user_data = Uri.parse(activity.getString(R.string.dominio_web)).buildUpon();
        url_user_data.appendQueryParameter(activity.getString(R.string.tag_action), activity.getString(R.string.user_data));
        // The email goes in the query string; a null email becomes the text "null" through the
        // string concatenation.
        url_user_data.appendQueryParameter("email", "" + email);
        ws_user_data = new WebService.JSONWebService();
        ws_user_data.addEventListener(new WebService.SimpleEventListener<JSONObject>() {

            @Override
            public void onRequest(String url) {
                progressDialog = ProgressOverlay.show(activity);
            }

            @Override
            public void onComplete(String url) {
                // The overlay is dismissed here, on completion, rather than in the success and
                // error handlers.
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(String url, JSONObject response) {
                try {
                    // The database and the preferences change together: preferences are committed
                    // only after the transaction succeeds.
                    datasource.beginTransaction();
                    /* Aggiorniamo il data tid, password, email nelle preferenze */
                    SharedPreferences.Editor edit = SharedP.edit();
                    edit.putString("user_email", email);
                    edit.putString("user_pwd", password);
                    edit.putInt("user_id", response.getInt("user_id"));
                    // Clearing the flag stops the next start from uploading local rosters again
                    // until something sets it back to true.
                    edit.putBoolean("user_modified", false);
                    edit.putLong("data_tid", response.getLong("data_tid"));

                        /* Elimino le squadre fanta11 */
                    datasource.deleteAllSquadreFanta11();
                    JSONArray ARRAY_squadre_fanta11 = response.getJSONArray("rose");
                    for (int i = 0; i < ARRAY_squadre_fanta11.length(); i++) {
                        JSONObject squadra_fanta11 = ARRAY_squadre_fanta11.getJSONObject(i);
                        squadra_fanta11 s = new squadra_fanta11(squadra_fanta11);
                        // Ids in "gt" are stored with third argument 1 and ids in "gp" with 0;
                        // numeric strings and numbers both parse.
                        JSONArray ARRAY_ids_gt = squadra_fanta11.getJSONArray("gt");
                        JSONArray ARRAY_ids_gp = squadra_fanta11.getJSONArray("gp");
                        ArrayList<Integer> ids_gt = new ArrayList<Integer>();
                        ArrayList<Integer> ids_gp = new ArrayList<Integer>();
                        for (int j = 0; j < ARRAY_ids_gt.length(); j++) {
                            ids_gt.add(Integer.parseInt(ARRAY_ids_gt.get(j).toString()));
                        }
                        for (int k = 0; k < ARRAY_ids_gp.length(); k++) {
                            ids_gp.add(Integer.parseInt(ARRAY_ids_gp.get(k).toString()));
                        }
                                /* Elimino i giocatori fanta11 di quella squadra */
                        datasource.deleteAllGiocatoriFanta11DiSquadraFanta11(s.getId());
                                /* Inserisco i giocatori fanta11 nella squadra fanta11 */
                        for (Integer id : ids_gt) {
                            datasource.insertGiocatoreFanta11(new giocatore_fanta11(s.getId(), Integer.parseInt(id.toString()), 1));
                        }
                        for (Integer id : ids_gp) {
                            datasource.insertGiocatoreFanta11(new giocatore_fanta11(s.getId(), Integer.parseInt(id.toString()), 0));
                        }
                        // The squad row is inserted after its players, all within the same
                        // transaction.
                        datasource.insertSquadraFanta11(s);
                    }
                    datasource.endSuccessfulTransaction();
                    edit.commit();
                    Log.i("sync","ok");

                } catch (JSONException e) {
                    // Rolls back and leaves the staged preferences uncommitted. It then calls
                    // onError directly to show the toast, and return skips the navigation below.
                    datasource.discardTransaction();
                    e.printStackTrace();
                    onError(url, "JSONException", e.getMessage());
                    return;
                }

                // Runs only after a successful sync. The current activity is not finished, so it
                // stays on the back stack.
                if(!(activity instanceof ElencoSquadreFanta11Activity)){
                    Intent i = new Intent(activity, ElencoSquadreFanta11Activity.class);
                    i.putExtra("new_user",new_user);
                    activity.startActivity(i);
                }

            }

            @Override
            public void onError(String url, String code, String message) {
                Toast.makeText(activity.getApplicationContext(), "Errore: " + message, Toast.LENGTH_SHORT).show();
                Log.i("sync","ko");
            }
        });
        JSONObject json = new JSONObject();
        try {
            // The body always carries the password, even when no rosters are uploaded.
            json.put("pwd", "" + password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        /* Se l'utente ha modificato il database */
        if (SharedP.getBoolean("user_modified", false)) {
            JSONArray json_rose = new JSONArray();
            for (squadra_fanta11 s : datasource.getAllSquadreFanta11()) {
                JSONObject squadra = new JSONObject();
                ArrayList<giocatore_fanta11> gt = datasource.getAllGiocatoriTitolariFanta11DiSquadraFanta11(s.getId());
                ArrayList<giocatore_fanta11> gp = datasource.getAllGiocatoriPanchinariFanta11DiSquadraFanta11(s.getId());
                JSONArray JSON_gt = new JSONArray();
                for (giocatore_fanta11 giocatore_fanta : gt) {
                    JSON_gt.put(giocatore_fanta.getId_giocatore());
                }
                JSONArray JSON_gp = new JSONArray();
                for (giocatore_fanta11 giocatore_fanta : gp) {
                    JSON_gp.put(giocatore_fanta.getId_giocatore());
                }
                try {
                    // A squad whose id is 0 or negative is sent without an "id" key.
                    if (s.getId() > 0) {
                        squadra.put("id", s.getId());
                    }
                    squadra.put("nome", s.getNome());
                    squadra.put("fonte", s.getFonte());
                    squadra.put("gt", JSON_gt);
                    squadra.put("gp", JSON_gp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                json_rose.put(squadra);
            }
            try {
                // Sends back the data_tid from the last successful sync, or 0 if none was ever
                // stored.
                json.put("data_tid", SharedP.getLong("data_tid", 0));
                json.put("rose", json_rose);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The body must be set before request is called, since request receives only the URL.
        ws_user_data.setRequestBody(json.toString());

        ws_user_data.request(url_user_data.build().toString());
    }
}
