/*
 * Fetches player data from the web service and rebuilds the local database from it, then shows the
 * player list. start builds a request carrying the "timestamp" and "giornata" last saved in
 * preferences. On success, updateDB runs on a new thread and replaces rounds, report cards,
 * seasons and teams inside one transaction, deleting players missing from the server's id list. It
 * writes the new timestamp and round to preferences only after the transaction ends successfully.
 * Success and error both end by refreshing ElencoGiocatoriActivity, or by opening it in place of
 * the current activity.
 */
package info.done.fanta11.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import info.done.fanta11.ElencoGiocatoriActivity;
import info.done.fanta11.classes.giocatore;
import info.done.fanta11.classes.giornata;
import info.done.fanta11.classes.pagella;
import info.done.fanta11.classes.squadra;
import info.done.fanta11.classes.stagione;
import info.done.fanta11.db.DataSource;

import it.weltalor.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class update_giocatori {

    /**
     * Request URL, built anew on each start call.
     */
    Uri.Builder url_get;
    DataSource datasource;
    WebService.JSONWebService ws_get;
    JSONObject response;
    SharedPreferences SharedP;
    Activity activity;
    /**
     * Filled by updateDB with every player id the response announces; local players not in it are
     * deleted.
     */
    ArrayList<Integer> giocatori_ids;
    /**
     * Set in onRequest and dismissed in onSuccess or onError, so both rely on onRequest having run
     * first.
     */
    ProgressDialog progressDialog;

    /**
     * Only stores collaborators; nothing is sent until start is called.
     */
    public update_giocatori(DataSource datasource, SharedPreferences SharedP, Activity activity) {
        this.datasource = datasource;
        this.SharedP = SharedP;
        this.activity = activity;
    }

    public void start() {
        url_get = Uri.parse(activity.getString(R.string.dominio_web)).buildUpon();
        url_get.appendQueryParameter(activity.getString(R.string.tag_action), activity.getString(R.string.get));
        // "t" and "g" echo the values from the last successful update, so a first run with nothing
        // saved sends t=0&g=0.
        url_get.appendQueryParameter("t", "" + SharedP.getLong("timestamp", 0));
        url_get.appendQueryParameter("g", "" + SharedP.getInt("giornata", 0));
        Log.i("url",""+url_get.toString());
        ws_get = new WebService.JSONWebService();
        ws_get.addEventListener(new WebService.SimpleEventListener<JSONObject>() {

            @Override
            public void onRequest(String url) {
                progressDialog = ProgressOverlay.show(activity);
            }

            @Override
            public void onSuccess(String url, JSONObject response) {
                /* Aggiorniamo il db con il risultato ricevuto */
                new Thread(new Runnable() {
                    public void run() {
                        // The database rebuild runs on this worker thread, so the dismissal and
                        // screen change below are posted back with runOnUiThread.
                        updateDB(response);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                if (activity instanceof ElencoGiocatoriActivity) {
                                    ((ElencoGiocatoriActivity) activity).updateGiocatori();
                                } else {
                                    // Inizializzo una nuova activity
                                    Intent i = new Intent(activity, ElencoGiocatoriActivity.class);
                                    // Passes id_squadra_fanta11 as 0, then finishes the current
                                    // activity so the list replaces it.
                                    i.putExtra("id_squadra_fanta11", 0);
                                    activity.startActivity(i);
                                    activity.finish();
                                }
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onError(String url, String code, String message) {
                // A failed request still leads to the player list, which then shows whatever the
                // database already holds.
                Toast.makeText(activity.getApplicationContext(), "Errore: " + message, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();

                /* Inizializzo comunque l'activity */
                if (activity instanceof ElencoGiocatoriActivity) {
                    ((ElencoGiocatoriActivity) activity).updateGiocatori();
                } else {
                    // Inizializzo una nuova activity
                    Intent i = new Intent(activity, ElencoGiocatoriActivity.class);
                    i.putExtra("id_squadra_fanta11", 0);
                    activity.startActivity(i);
                    activity.finish();
                }
            }
        });
        ws_get.request(url_get.build().toString());

    }

    /**
     * Replaces local data from the response inside one transaction. A missing key raises
     * JSONException, which discards the transaction. The preference edits are then never
     * committed, so the next start sends the old timestamp and round again.
     */
    private void updateDB(JSONObject response) {
        /* Inizializzo una transazione nel DB */
        try{

            datasource.beginTransaction();

            /* Aggiorno il timestamp e la giornata */
            SharedPreferences.Editor edit = SharedP.edit();
            // Staged only: written by commit after the transaction ends successfully.
            edit.putLong("timestamp", response.getLong("timestamp"));
            edit.putInt("giornata", response.getInt("giornata"));

        /* Creo un array con gli id dei giocatori che arriveranno */
            JSONArray ARRAY_giocatori_ids = response.getJSONArray("giocatori_ids");
            giocatori_ids = new ArrayList<Integer>();

            for (int i = 0; i < ARRAY_giocatori_ids.length(); i++) {
                // Accepts numbers or numeric strings, e.g. 42 or "42". A non-numeric entry throws
                // NumberFormatException, which the JSONException handler does not catch.
                giocatori_ids.add(Integer.parseInt(ARRAY_giocatori_ids.get(i).toString()));
            }
        /* Elimino i giocatori che non arriveranno */
            ArrayList<Integer> alldbgiocatori_ids = datasource.getAllGiocatori_ids();
            // Example: database holds {1,2,3}, response lists [2,3,4]; only player 1 is deleted
            // here, and 4 is added later from "giocatori".
            for (Integer x : alldbgiocatori_ids) {
                if (!giocatori_ids.contains(x)) {
                    datasource.deleteGiocatore(x);
                }
            }
        /* Elimino le giornate */
            datasource.deleteAllGiornate();
            JSONArray ARRAY_giornate = response.getJSONArray("giornate");
            for (int i = 0; i < ARRAY_giornate.length(); i++) {
                datasource.insertGiornata(new giornata(ARRAY_giornate.getJSONObject(i)));
            }

        /* Elimino le pagelle */
            datasource.deleteAllPagelle();
            JSONArray ARRAY_pagelle = response.getJSONArray("pagelle");
            for (int i = 0; i < ARRAY_pagelle.length(); i++) {
                // Each report card receives its array position i along with its JSON object.
                datasource.insertPagella(new pagella(i, ARRAY_pagelle.getJSONObject(i)));
            }

        /* Elimino le stagioni */
            datasource.deleteAllStagioni();
            JSONArray ARRAY_stagioni = response.getJSONArray("stagioni");
            for (int i = 0; i < ARRAY_stagioni.length(); i++) {
                // Seasons arrive as plain strings; a non-string entry makes the cast throw
                // ClassCastException.
                datasource.insertStagione(new stagione(i, (String)ARRAY_stagioni.get(i)));
            }
        /* Elimino le squadre */
            datasource.deleteAllSquadre();
            JSONArray ARRAY_squadre = response.getJSONArray("squadre");

            for (int i = 0; i < ARRAY_squadre.length(); i++) {
                datasource.insertSquadra(new squadra(ARRAY_squadre.getJSONObject(i)));
            }

            // Each received player replaces any existing row with the same id (delete, then
            // insert). Players listed only in "giocatori_ids" keep their existing row.
            JSONArray ARRAY_giocatori = response.getJSONArray("giocatori");
            for (int i = 0; i < ARRAY_giocatori.length(); i++) {
                /* Se esiste già lo cancello */
                giocatore g_temp = new giocatore(ARRAY_giocatori.getJSONObject(i));
                if(datasource.existGiocatore(g_temp.getId())){
                    datasource.deleteGiocatore(g_temp.getId());
                }
                datasource.insertGiocatore(g_temp);
            }

            // The transaction ends before preferences are committed, so the saved timestamp never
            // runs ahead of the stored data.
            datasource.endSuccessfulTransaction();
            edit.commit();
        }
        catch (JSONException e) {
            // Rolls back every delete and insert made above; the staged preference edits are
            // dropped with the editor.
            datasource.discardTransaction();
            e.printStackTrace();
        }
    }

}
