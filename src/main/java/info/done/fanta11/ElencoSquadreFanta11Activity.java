package info.done.fanta11;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import info.done.fanta11.classes.pagella;
import info.done.fanta11.classes.pagella_adapter;
import info.done.fanta11.classes.squadra_fanta11;
import info.done.fanta11.classes.squadra_fanta11_adapter;
import info.done.fanta11.db.DataSource;
import info.done.fanta11.tools.update_user_data;
import info.done.origami.pn.PushNotificationsUtils;

import it.weltalor.app.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * The user's fanta11 teams: lists them, creates one (a name and the pagella that is its fonte),
 * deletes one (long press), opens one, and sends the user's changes through update_user_data.
 */
public class ElencoSquadreFanta11Activity extends Activity {

	public SharedPreferences SharedP;

	private DataSource datasource;

	private ArrayList<squadra_fanta11> squadre = new ArrayList<squadra_fanta11>();

	private ArrayList<pagella> pagelle = new ArrayList<pagella>();

	private squadra_fanta11_adapter adapter_squadre;

	private pagella_adapter adapter_pagelle;

	private int fonte = -1;

	private View container_nuova_squadra;

	private EditText nome_squadra;

	// update_user_data replaces the teams and stores its prefs in the same callback, so the list
	// is read again just after it.
	private final SharedPreferences.OnSharedPreferenceChangeListener listener_prefs = new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					updateSquadre();
				}
			});
		}
	};

	/**
	 * Checks Play services and, when they serve, stores the push registration id in the settings
	 * that the push notifications feed reads.
	 */
	public static void pnStoreAndCheckRegistrationID(Activity activity) {
		if (PushNotificationsUtils.checkPlayServices(activity)) {
			PushNotificationsUtils.storeRegistrationID(activity, activity.getSharedPreferences(activity.getString(R.string.bundle_origami), MODE_PRIVATE), null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.elenco_squadre_fanta11_activity);

		SharedP = getSharedPreferences("SHARED_PREFERENCES_FANTA11", MODE_PRIVATE);

		datasource = new DataSource(getApplicationContext());
		datasource.open();

		ListView ListView_squadre = (ListView) findViewById(R.id.listView_squadre);
		adapter_squadre = new squadra_fanta11_adapter(this, squadre, pagelle);
		ListView_squadre.setAdapter(adapter_squadre);

		ListView_squadre.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Class<?> dettagli = getResources().getInteger(R.integer.is_tablet) != 0 ? DettagliSquadraFanta11_ElencoGiocatori_Activity.class : DettagliSquadraFanta11Activity.class;
				Intent i = new Intent(ElencoSquadreFanta11Activity.this, dettagli);
				i.putExtra("id_squadra", squadre.get(position).getId());
				startActivity(i);
			}
		});

		ListView_squadre.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final squadra_fanta11 s = squadre.get(position);
				new AlertDialog.Builder(ElencoSquadreFanta11Activity.this)
					.setMessage(getString(R.string.elimina_squadra, s.getNome()))
					.setNegativeButton(R.string.annulla, null)
					.setPositiveButton(R.string.elimina, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							datasource.deleteAllGiocatoriFanta11DiSquadraFanta11(s.getId());
							datasource.deleteSquadraFanta11(s.getId());
							salva();
						}
					}).show();
				return true;
			}
		});

		ListView ListView_pagelle = (ListView) findViewById(R.id.listView_pagelle);
		adapter_pagelle = new pagella_adapter(this, this, pagelle);
		ListView_pagelle.setAdapter(adapter_pagelle);

		ListView_pagelle.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				fonte = pagelle.get(position).getId();
				adapter_pagelle.setSelected(position);
				adapter_pagelle.notifyDataSetChanged();
			}
		});

		container_nuova_squadra = findViewById(R.id.container_nuova_squadra);
		nome_squadra = (EditText) findViewById(R.id.editText_nome_squadra);

		findViewById(R.id.textView_nuova_squadra).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				container_nuova_squadra.setVisibility(container_nuova_squadra.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});

		// A new user has no team yet, so the form opens at once.
		if (getIntent().getBooleanExtra("new_user", false)) {
			container_nuova_squadra.setVisibility(View.VISIBLE);
		}

		findViewById(R.id.button_crea_squadra).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String nome = nome_squadra.getText().toString().trim();
				if (nome.length() == 0 || fonte < 0) {
					Toast.makeText(ElencoSquadreFanta11Activity.this, R.string.dati_squadra_mancanti, Toast.LENGTH_SHORT).show();
					return;
				}
				// A team the server doesn't know yet has an id below 1: update_user_data sends
				// only ids above 0, and the server's answer gives the team its own.
				int id = 0;
				for (squadra_fanta11 s : datasource.getAllSquadreFanta11()) {
					id = Math.min(id, s.getId());
				}
				// update_user_data leaves the players of a replaced local id behind: they aren't this team's.
				datasource.deleteAllGiocatoriFanta11DiSquadraFanta11(id - 1);
				squadra_fanta11 s = new squadra_fanta11();
				s.setId(id - 1);
				s.setNome(nome);
				s.setFonte(fonte);
				datasource.insertSquadraFanta11(s);

				nome_squadra.setText("");
				container_nuova_squadra.setVisibility(View.GONE);
				salva();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		SharedP.registerOnSharedPreferenceChangeListener(listener_prefs);
		updateSquadre();

		// Edits made in the team screens go to the server when the list comes back.
		if (SharedP.getBoolean("user_modified", false)) {
			invia();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		SharedP.unregisterOnSharedPreferenceChangeListener(listener_prefs);
	}

	public void updateSquadre() {
		squadre.clear();
		squadre.addAll(datasource.getAllSquadreFanta11());
		pagelle.clear();
		pagelle.addAll(datasource.getAllPagelle());
		adapter_squadre.notifyDataSetChanged();
		adapter_pagelle.notifyDataSetChanged();
	}

	private void salva() {
		SharedPreferences.Editor edit = SharedP.edit();
		edit.putBoolean("user_modified", true);
		edit.putLong("data_tid", (new Date()).getTime() / 1000);
		edit.commit();
		updateSquadre();
		invia();
	}

	private void invia() {
		new update_user_data(SharedP.getString("user_email", ""), SharedP.getString("user_pwd", ""), datasource, SharedP, this, false).start();
	}
}
