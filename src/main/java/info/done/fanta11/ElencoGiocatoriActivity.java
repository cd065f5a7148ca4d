/*
 * Shows the players stored in a local DataSource as a phone list or a tablet grid, and lets the
 * user filter them by role and by team. In team mode the user can also sort them. onStart builds
 * the whole screen each time the activity starts. It opens the DataSource once, runs a first query
 * using the current ruolo, squadra, ordine and id_squadra_fanta11 values, wraps the cursor in a
 * giocatore_adapter and wires every button. Each filter or sort listener changes one of those
 * fields and then calls updateGiocatori, which closes the old cursor and queries again. A nonzero
 * id_squadra_fanta11 from the launching intent switches the screen into team mode. The cursor is
 * closed in onStop and the DataSource in onDestroy.
 */
package info.done.fanta11;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import info.done.fanta11.classes.giocatore_adapter;
import info.done.fanta11.classes.ordine_adapter;
import info.done.fanta11.classes.squadra;
import info.done.fanta11.classes.squadra_filtro_adapter;
import info.done.fanta11.db.DataSource;
import info.done.fanta11.tools.signup_user;
import info.done.fanta11.tools.update_giocatori;
import info.done.fanta11.tools.update_user_data;

import it.weltalor.app.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ElencoGiocatoriActivity extends Activity {
	
	
	/**
	 * Clickable role areas; each one toggles its role filter on or off.
	 */
	private LinearLayout container_portieri , container_difensori , container_centrocampisti , container_attaccanti ;
	private TextView TextView_attaccanti , TextView_difensori , TextView_centrocampisti , TextView_portieri , button_accedi , button_ordina , button_filtra_squadre;
	/**
	 * Highlight icons come in yellow/grey pairs, one pair per role. After any role click, exactly
	 * one image of each pair is visible: yellow only for the selected role, grey for all the
	 * others.
	 */
	private ImageView ImageView_attaccanti_giallo , ImageView_attaccanti_grigio , ImageView_centrocampisti_giallo , ImageView_centrocampisti_grigio , ImageView_difensori_giallo , ImageView_difensori_grigio , ImageView_portieri_giallo , ImageView_portieri_grigio , banner_pdf , button_sync ;
	/**
	 * Role filter passed to the query: -1 means no role filter. The goalkeeper, defender,
	 * midfielder and attacker areas set 1, 2, 3 and 4 respectively.
	 */
	private int ruolo = -1;
	/**
	 * Team filter id passed to the query. It starts at -1, the same id as the "Tutti" entry at the
	 * head of LISTA_SQUADRE_FILTRO, so the default and choosing "Tutti" behave the same. The field
	 * shares its name with the squadra class; Java tells them apart by context.
	 */
	private int squadra = -1;
	/**
	 * Sort choice passed to the query. It is -1 until the sort dialog sets it to the tapped index:
	 * 0 name, 1 average rating, 2 F11 index. Nothing sets it back to -1.
	 */
	private int ordine = -1;
	/**
	 * Stays 0 when the intent has no extras, which means browsing mode. Any other value puts the
	 * screen in team mode.
	 */
	private int id_squadra_fanta11 = 0;
	private StickyListHeadersListView LISTVIEW_GIOCATORI;
	private DataSource DATASOURCE;
	/**
	 * Owned by this activity. onStart and updateGiocatori replace it, and onStop closes it, so a
	 * new one must be queried before the adapter reads it again.
	 */
	private Cursor CURSOR_GIOCATORI;
	private ArrayList<squadra> LISTA_SQUADRE , LISTA_SQUADRE_FILTRO;
	private giocatore_adapter adapter;
	public SharedPreferences SharedP;
	/**
	 * Set in onStart from the is_tablet integer resource. It decides which of LISTVIEW_GIOCATORI
	 * and GRIDVIEW_GIOCATORI gets assigned; the other one stays null, so every use of them checks
	 * this flag first.
	 */
	boolean is_NOT_tablet = false;
	private StickyGridHeadersGridView GRIDVIEW_GIOCATORI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.elenco_giocatori_activity);
		// Bundle.getInt returns 0 when the key is missing, which also leaves the activity in
		// browsing mode.
		if(this.getIntent().getExtras() != null) {
			id_squadra_fanta11 = this.getIntent().getExtras().getInt("id_squadra_fanta11");
		}
		ElencoSquadreFanta11Activity.pnStoreAndCheckRegistrationID(this);
		
	}

	/**
	 * Everything below runs on every start, not just the first. That is required because onStop
	 * closes the cursor, and here a fresh cursor, adapter and set of listeners are built against
	 * it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		SharedP = getSharedPreferences("SHARED_PREFERENCES_FANTA11", MODE_PRIVATE);
		is_NOT_tablet = (this.getResources().getInteger(R.integer.is_tablet)==0);
		if(is_NOT_tablet) {
			// Every tutorial flag defaults to true, so its tutorial opens on each start until some
			// other code stores false; this activity never writes these flags.
			if(SharedP.getBoolean("tutorial_phone_1", true)) {
				startActivity(new Intent(this,TutorialActivityPhone1.class));	
			}
			// In team mode only, once, like the first tutorial.
			if( id_squadra_fanta11 != 0 && SharedP.getBoolean("tutorial_phone_2", true)) {
				startActivity(new Intent(this, TutorialActivityPhone2.class));
			}
			// Portrait orientation is locked only on phones; tablets keep the system's orientation
			// behaviour.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			LISTVIEW_GIOCATORI = (StickyListHeadersListView) findViewById(R.id.listView_giocatori);
		} else {
			if(SharedP.getBoolean("tutorial_tablet_3", true)) {
				startActivity(new Intent(this,TutorialActivityTablet3.class));
			}
			// The same view id is cast to a grid here and to a list on phones, so each device
			// layout must declare the matching widget type under that id.
			GRIDVIEW_GIOCATORI = (StickyGridHeadersGridView) findViewById(R.id.listView_giocatori);
		}
		// The null check keeps one open DataSource across stop/start cycles. It is closed only in
		// onDestroy.
		if(DATASOURCE == null) {
			DATASOURCE = new DataSource(getApplicationContext());
			DATASOURCE.open();
		}
		container_portieri = (LinearLayout) findViewById(R.id.container_portieri);
		container_difensori = (LinearLayout) findViewById(R.id.container_difensori);
		container_centrocampisti = (LinearLayout) findViewById(R.id.container_centrocampisti);
		container_attaccanti = (LinearLayout) findViewById(R.id.container_attaccanti);
		ImageView_attaccanti_giallo = (ImageView) findViewById(R.id.ImageView_attaccanti_giallo);
		ImageView_attaccanti_grigio = (ImageView) findViewById(R.id.ImageView_attaccanti_grigio);
		ImageView_centrocampisti_giallo = (ImageView) findViewById(R.id.ImageView_centrocampisti_giallo);
		ImageView_centrocampisti_grigio = (ImageView) findViewById(R.id.ImageView_centrocampisti_grigio);
		ImageView_difensori_giallo = (ImageView) findViewById(R.id.ImageView_difensori_giallo);
		ImageView_difensori_grigio = (ImageView) findViewById(R.id.ImageView_difensori_grigio);
		ImageView_portieri_giallo = (ImageView) findViewById(R.id.ImageView_portieri_giallo);
		ImageView_portieri_grigio = (ImageView) findViewById(R.id.ImageView_portieri_grigio);
		TextView_attaccanti = (TextView) findViewById(R.id.textView_attaccanti);
		TextView_difensori = (TextView) findViewById(R.id.TextView_difensori);
		TextView_centrocampisti = (TextView) findViewById(R.id.TextView_centrocampisti);
		TextView_portieri = (TextView) findViewById(R.id.textView_portieri);
		button_accedi = (TextView) findViewById(R.id.textView_accedi);
		button_filtra_squadre = (TextView) findViewById(R.id.textView_squadra_filtro);
		button_sync = (ImageView) findViewById(R.id.imageView_sync);
		button_ordina =(TextView) findViewById(R.id.TextView_ordina);
		banner_pdf = (ImageView) findViewById(R.id.imageView_banner_magazine_fanta11);
		// The banner opens MainActivity and then finishes this activity, so pressing back does not
		// return here.
		banner_pdf.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ElencoGiocatoriActivity.this, it.weltalor.app.MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// Because the filter fields survive a stop/start in the same instance, the first query
		// reuses whatever role, team and sort were selected before.
		CURSOR_GIOCATORI = DATASOURCE.getAllGiocatori_NoStats_filtered_ordered( squadra, ruolo, ordine, id_squadra_fanta11 );
		LISTA_SQUADRE = DATASOURCE.getAllSquadre();
		// Sentinel entry with id -1 placed at index 0 of the filter list. Example: with 20 teams
		// from the DataSource the dialog shows 21 rows, and tapping row 0 sets squadra back to -1.
		squadra s_void = new squadra();
		s_void.setN("Tutti");
		s_void.setId(-1);
		LISTA_SQUADRE_FILTRO = new ArrayList<squadra>();
		LISTA_SQUADRE_FILTRO.add(s_void);
		LISTA_SQUADRE_FILTRO.addAll(LISTA_SQUADRE);
		// Team mode uses the constructor that also receives the team id and the preferences.
		if(id_squadra_fanta11 != 0){
			adapter = new giocatore_adapter(getApplicationContext(), ElencoGiocatoriActivity.this, CURSOR_GIOCATORI, LISTA_SQUADRE, id_squadra_fanta11, DATASOURCE, SharedP);
		} else {
			adapter = new giocatore_adapter(getApplicationContext(), ElencoGiocatoriActivity.this, CURSOR_GIOCATORI, LISTA_SQUADRE, DATASOURCE);
		}
		if(is_NOT_tablet){
			LISTVIEW_GIOCATORI.setAdapter(adapter);
		} else {
			GRIDVIEW_GIOCATORI.setAdapter(adapter);
		}
		if(is_NOT_tablet){
		// A tap opens the detail screen. It passes the id of the adapter item at the tapped
		// position under the extra "id_giocatore".
		LISTVIEW_GIOCATORI.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent I = new Intent(ElencoGiocatoriActivity.this , DettagliGiocatoreActivity.class);
				I.putExtra("id_giocatore", adapter.getItem(position).getId());
				startActivity(I);
			}
		});
		} else {
			GRIDVIEW_GIOCATORI.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent I = new Intent(ElencoGiocatoriActivity.this , DettagliGiocatoreActivity.class);
					I.putExtra("id_giocatore", adapter.getItem(position).getId());
					startActivity(I);
				}
			});
		}
		// Tapping the role that is already selected clears it. Otherwise the role becomes selected
		// and all eight icons and four label colours are updated. Either way the list is queried
		// again.
		container_portieri.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ruolo==1){
					clear_role_selected();
				} else {
					// Example: with ruolo at 3, tapping here sets it to 1, shows only the yellow
					// goalkeeper icon and turns only the goalkeeper label yellow.
					ruolo = 1;
					ImageView_attaccanti_giallo.setVisibility(View.GONE);
					ImageView_attaccanti_grigio.setVisibility(View.VISIBLE);
					ImageView_centrocampisti_giallo.setVisibility(View.GONE);
					ImageView_centrocampisti_grigio.setVisibility(View.VISIBLE);
					ImageView_difensori_giallo.setVisibility(View.GONE);
					ImageView_difensori_grigio.setVisibility(View.VISIBLE);
					ImageView_portieri_giallo.setVisibility(View.VISIBLE);
					ImageView_portieri_grigio.setVisibility(View.GONE);
					TextView_portieri.setTextColor(getApplicationContext().getResources().getColor(R.color.giallo));
					TextView_difensori.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
					TextView_centrocampisti.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
					TextView_attaccanti.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
				}
				updateGiocatori();
			}
		});
		container_difensori.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ruolo==2){
					clear_role_selected();
				} else {
					ruolo = 2;
					ImageView_attaccanti_giallo.setVisibility(View.GONE);
					ImageView_attaccanti_grigio.setVisibility(View.VISIBLE);
					ImageView_centrocampisti_giallo.setVisibility(View.GONE);
					ImageView_centrocampisti_grigio.setVisibility(View.VISIBLE);
					ImageView_difensori_giallo.setVisibility(View.VISIBLE);
					ImageView_difensori_grigio.setVisibility(View.GONE);
					ImageView_portieri_giallo.setVisibility(View.GONE);
					ImageView_portieri_grigio.setVisibility(View.VISIBLE);
					TextView_portieri.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
					TextView_difensori.setTextColor(getApplicationContext().getResources().getColor(R.color.giallo));
					TextView_centrocampisti.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
					TextView_attaccanti.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
				}
				updateGiocatori();
			}
		});
		container_centrocampisti.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ruolo==3){
					clear_role_selected();
				} else {
					ruolo = 3;
					ImageView_attaccanti_giallo.setVisibility(View.GONE);
					ImageView_attaccanti_grigio.setVisibility(View.VISIBLE);
					ImageView_centrocampisti_giallo.setVisibility(View.VISIBLE);
					ImageView_centrocampisti_grigio.setVisibility(View.GONE);
					ImageView_difensori_giallo.setVisibility(View.GONE);
					ImageView_difensori_grigio.setVisibility(View.VISIBLE);
					ImageView_portieri_giallo.setVisibility(View.GONE);
					ImageView_portieri_grigio.setVisibility(View.VISIBLE);
					TextView_portieri.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
					TextView_difensori.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
					TextView_centrocampisti.setTextColor(getApplicationContext().getResources().getColor(R.color.giallo));
					TextView_attaccanti.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
				}
				updateGiocatori();
			}
		});
		container_attaccanti.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ruolo==4){
					clear_role_selected();
				} else {
					ruolo = 4;
					ImageView_attaccanti_giallo.setVisibility(View.VISIBLE);
					ImageView_attaccanti_grigio.setVisibility(View.GONE);
					ImageView_centrocampisti_giallo.setVisibility(View.GONE);
					ImageView_centrocampisti_grigio.setVisibility(View.VISIBLE);
					ImageView_difensori_giallo.setVisibility(View.GONE);
					ImageView_difensori_grigio.setVisibility(View.VISIBLE);
					ImageView_portieri_giallo.setVisibility(View.GONE);
					ImageView_portieri_grigio.setVisibility(View.VISIBLE);
					TextView_portieri.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
					TextView_difensori.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
					TextView_centrocampisti.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
					TextView_attaccanti.setTextColor(getApplicationContext().getResources().getColor(R.color.giallo));
				}
				updateGiocatori();
			}
		});
		
		button_accedi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A stored user_id of 0 means nobody is logged in, so the login/signup dialog
				// opens. Otherwise the user goes to the team list with new_user set to false.
				if (SharedP.getInt("user_id", 0)==0){
					Dialog d = new Dialog(ElencoGiocatoriActivity.this);
					d.setContentView(R.layout.dialog_login_signup);
					// These locals are read inside the anonymous listeners below, so they must
					// stay effectively final.
					EditText email = (EditText) d.findViewById(R.id.editText_email_user);
					EditText password = (EditText) d.findViewById(R.id.editText_password_user);
					CheckBox checkbox = (CheckBox) d.findViewById(R.id.checkBox1);
					TextView condizioni = (TextView) d.findViewById(R.id.textView_condizioni_di_utilizzo);
					condizioni.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							startActivity(new Intent(ElencoGiocatoriActivity.this, CondizioniDiUtilizzoActivity.class));
						}
					});
					d.findViewById(R.id.button_login).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The dialog closes right after the task starts, before any login
							// result exists.
							update_user_data upd = new update_user_data(email.getText().toString(), password.getText().toString(), DATASOURCE, SharedP, ElencoGiocatoriActivity.this , false);
							upd.start();
							d.dismiss();
						}
					});
					d.findViewById(R.id.button_signup).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Signup runs only when the terms checkbox is ticked. Otherwise a
							// toast appears and the dialog stays open so the user can tick it.
							if(checkbox.isChecked()) {
								signup_user sign = new signup_user(email.getText().toString(), password.getText().toString(), DATASOURCE, SharedP, ElencoGiocatoriActivity.this);
								sign.start();
								d.dismiss();
							} else {
								Toast.makeText(ElencoGiocatoriActivity.this, "Accetta i termini e le condizioni", Toast.LENGTH_LONG).show();
							}
						}
					});
					d.setTitle("Inserisci le tue credenziali");
					d.show();
				} else {
					Intent i = new Intent(ElencoGiocatoriActivity.this, ElencoSquadreFanta11Activity.class);
					i.putExtra("new_user", false);
					startActivity(i);
				}
			}
		});
		
		// Team mode hides the banner and sync button and shows sorting. The login button is
		// INVISIBLE rather than GONE, so it keeps its space in the layout.
		if(id_squadra_fanta11 != 0){
			banner_pdf.setVisibility(View.GONE);
			button_accedi.setVisibility(View.INVISIBLE);
			button_ordina.setVisibility(View.VISIBLE);
			button_sync.setVisibility(View.GONE);
		} else {
			button_accedi.setVisibility(View.VISIBLE);
			button_ordina.setVisibility(View.GONE);
			button_sync.setVisibility(View.VISIBLE);
		}
		
		button_filtra_squadre.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Builder dialog = new AlertDialog.Builder(ElencoGiocatoriActivity.this);
				dialog.setAdapter(new squadra_filtro_adapter(getApplicationContext(), LISTA_SQUADRE_FILTRO), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which indexes LISTA_SQUADRE_FILTRO, so the team id and the button label
						// always come from the same entry.
						squadra = LISTA_SQUADRE_FILTRO.get(which).getId();
						button_filtra_squadre.setText(LISTA_SQUADRE_FILTRO.get(which).getN());
						updateGiocatori();
						dialog.dismiss();
					}
				});
				dialog.setCancelable(true);
				dialog.show();
			}
		});
		
		button_sync.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts a player update with the shared DataSource and preferences. The visible
				// list is not queried again here.
				update_giocatori upd = new update_giocatori(DATASOURCE, SharedP, ElencoGiocatoriActivity.this);
				upd.start();
			}
		});
		
		button_ordina.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Builder dialog = new AlertDialog.Builder(ElencoGiocatoriActivity.this);
				ArrayList <String> ArrayList_ordine = new ArrayList<String>();
				// The order these labels are added fixes the meaning of ordine, because the tapped
				// index is stored directly.
				ArrayList_ordine.add("Nome giocatore");
				ArrayList_ordine.add("Media pagelle");
				ArrayList_ordine.add("Indice F11");
				dialog.setAdapter(new ordine_adapter(getApplicationContext(), ArrayList_ordine), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ordine = which;
						updateGiocatori();
						dialog.dismiss();
					}
				});
				dialog.setCancelable(true);
				dialog.show();
			}
		});
	}
	
	@Override
	protected void onStop() {
		// The cursor is released while the activity is not visible. onStart queries a new one
		// before it is used again.
		CURSOR_GIOCATORI.close();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
	    // Closing the DataSource here pairs with the single open in onStart.
	    DATASOURCE.close();
		super.onDestroy();
	}
	
	@SuppressLint("NewApi")
	public void updateGiocatori(){
		CURSOR_GIOCATORI.close();
		CURSOR_GIOCATORI = DATASOURCE.getAllGiocatori_NoStats_filtered_ordered(squadra, ruolo, ordine, id_squadra_fanta11);
		adapter.setCursor(CURSOR_GIOCATORI);
		adapter.notifyDataSetChanged();
		if(is_NOT_tablet){
			LISTVIEW_GIOCATORI.setSelection(0);
			LISTVIEW_GIOCATORI.smoothScrollBy(1, 1);
		} else {
			GRIDVIEW_GIOCATORI.setSelection(0);
		}
	}

	
	/**
	 * Resets the role filter to -1 and greys every role icon and label. It does not query again;
	 * each caller follows it with updateGiocatori.
	 */
	public void clear_role_selected(){
		ruolo = -1;
		ImageView_attaccanti_giallo.setVisibility(View.GONE);
		ImageView_attaccanti_grigio.setVisibility(View.VISIBLE);
		ImageView_centrocampisti_giallo.setVisibility(View.GONE);
		ImageView_centrocampisti_grigio.setVisibility(View.VISIBLE);
		ImageView_difensori_giallo.setVisibility(View.GONE);
		ImageView_difensori_grigio.setVisibility(View.VISIBLE);
		ImageView_portieri_giallo.setVisibility(View.GONE);
		ImageView_portieri_grigio.setVisibility(View.VISIBLE);
		TextView_portieri.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
		TextView_difensori.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
		TextView_centrocampisti.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
		TextView_attaccanti.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
	}
	
}
