/*
 * Registers a new user with the web service, then on success saves the email, password and
 * returned user_id to SharedPreferences and starts update_user_data to download the new user's
 * data. start puts the action and email in the URL query and the password in a JSON body. Listener
 * callbacks show and dismiss a progress overlay and report the outcome with toasts.
 */
package info.done.fanta11.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import info.done.fanta11.db.DataSource;

import it.weltalor.app.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// SIGN UP USER (Registrazione di un nuovo utente) modalita:
//-RICEVERE user_id dal server e salvarlo con email e password
//-SCARICARE dati nuovo utente

public class signup_user {
    DataSource datasource;
    Activity activity;
    String email;
    String password;
    SharedPreferences SharedP;

    public signup_user(String email, String password, DataSource datasource,
                       SharedPreferences SharedP, Activity activity) {
        this.email = email;
        this.password = password;
        this.datasource = datasource;
        this.SharedP = SharedP;
        this.activity = activity;
    }

    Uri.Builder url_signup;
    WebService.JSONWebService ws_signup;
    ArrayList<Integer> giocatori_ids;
    ProgressDialog progressDialog;
    JSONObject response;

    public void start() {
        // Esegue la registrazione
        url_signup = Uri.parse(activity.getString(R.string.dominio_web)).buildUpon();
        url_signup.appendQueryParameter(activity.getString(R.string.tag_action), activity.getString(R.string.signup));
        // The email travels in the URL query; the password goes only in the request body.
        url_signup.appendQueryParameter("email", "" + email);

        ws_signup = new WebService.JSONWebService();

        ws_signup.addEventListener(new WebService.SimpleEventListener<JSONObject>() {
            @Override
            public void onRequest(String path) {
                progressDialog = ProgressOverlay.show(activity);
            }

            @Override
            public void onComplete(String path) {
                // Uses the dialog created in onRequest.
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(String path, JSONObject result) {
                try {
                    // mostro la conferma di registrazione
                    Toast.makeText(activity.getApplicationContext(),
                            "User " + email + " registrato", Toast.LENGTH_SHORT).show();
                    // Salva le informazioni nelle preferenze condivise
                    SharedPreferences.Editor editor = SharedP.edit();
                    editor.putString("user_email", email);
                    editor.putString("user_pwd", password);
                    // If user_id is absent, getInt throws and the catch below only prints the
                    // trace. Nothing is committed and no update starts.
                    editor.putInt("user_id", result.getInt("user_id"));
                    editor.commit();
                    // e ORA AGGIORNA
                    update_user_data upd = new update_user_data(email, password, datasource, SharedP, activity, true);
                    upd.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String path, String error, String message) {
                Toast.makeText(activity.getApplicationContext(), "Errore: " + message, Toast.LENGTH_SHORT).show();
            }
        });
        // JSONObject.quote turns the password into an escaped JSON string, so quotes or
        // backslashes in it keep the body valid.
        ws_signup.setRequestBody("{\"pwd\":" + JSONObject.quote("" + password) + "}");
        ws_signup.request(url_signup.build().toString());
    }
}
