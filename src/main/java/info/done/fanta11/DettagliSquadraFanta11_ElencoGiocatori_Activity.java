/*
 * Shows a fantasy team's screen with two parts: a grid of players read through a database cursor,
 * and a roster or lineup list of the team's own players. Each player filter (role, real team and
 * sort order) is kept in a field and then re-runs the grid query. onCreate opens the DataSource,
 * reads the team id from the launching intent, builds all adapters and wires every click. onStart
 * reloads the roster, lineup and suggestions and re-queries the grid. onStop closes the grid
 * cursor and onDestroy closes the DataSource.
 */
package info.done.fanta11;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import info.done.fanta11.classes.giocatore;
import info.done.fanta11.classes.giocatore_adapter;
import info.done.fanta11.classes.giocatore_fanta11;
import info.done.fanta11.classes.giocatore_fanta11_formazione_adapter;
import info.done.fanta11.classes.giocatore_fanta11_rosa_adapter;
import info.done.fanta11.classes.ordine_adapter;
import info.done.fanta11.classes.squadra;
import info.done.fanta11.classes.squadra_fanta11;
import info.done.fanta11.classes.squadra_filtro_adapter;
import info.done.fanta11.db.DataSource;
import info.done.fanta11.tools.giocatori_consigliati;

import it.weltalor.app.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The grid state lives in ruolo, squadra and ordine. Every change to them goes through
 * update_giocatori_elenco_giocaotori, which swaps the cursor on the one grid adapter.
 */
public class DettagliSquadraFanta11_ElencoGiocatori_Activity extends Activity{
	
	//GRIDVIEW
	private StickyGridHeadersGridView GRIDVIEW_GIOCATORI;
	//DATASOURCE
	private DataSource datasource;
	//CURSOR_GIOCATORI
	private Cursor CURSOR_GIOCATORI;
	//ARRAYLIST SQUADRE
	private ArrayList<squadra> 			LISTA_SQUADRE;
	/**
	 * The same teams as LISTA_SQUADRE behind a "Tutti" entry with id -1 at index 0, so a dialog
	 * position maps straight to an entry here.
	 */
	private ArrayList<squadra> 			LISTA_SQUADRE_FILTRO;
	//ADAPTER
	private giocatore_adapter adapter;
	//ID DI SQUADRA FANTA11
	private int 		id_squadra_f11		= 0;
	//PARAMETRI DI ORDINAMENTO
	private int 		ruolo				= -1;
	/**
	 * squadra holds the chosen team id and ordine the chosen sort position (0 to 2). Like ruolo,
	 * each starts at -1 and is passed to the grid query as it stands.
	 */
	private int 		squadra				= -1;
	private int 		ordine				= -1;
	//CONTAINER--> LINEAR LAYOUT
	private LinearLayout 		container_portieri;
	private LinearLayout 		container_difensori;
	private LinearLayout 		container_centrocampisti;
	private LinearLayout 		container_attaccanti;
	//BOTTONI
	private TextView 	button_accedi;
	private TextView 	button_filtra_squadre;
	private TextView 	button_ordina;
	private ImageView 	button_sync;
	/**
	 * The role click handlers show the yellow icon for the selected role and the grey icon for
	 * every other role.
	 */
	private ImageView	ImageView_portieri_grigio;
	private ImageView	ImageView_portieri_giallo;
	private ImageView	ImageView_difensori_grigio;
	private ImageView	ImageView_difensori_giallo;
	private ImageView	ImageView_centrocampisti_grigio;
	private ImageView	ImageView_centrocampisti_giallo;
	private ImageView	ImageView_attaccanti_grigio;
	private ImageView	ImageView_attaccanti_giallo;
	private TextView 	TextView_portieri;
	private TextView 	TextView_difensori;
	private TextView 	TextView_centrocampisti;
	private TextView 	TextView_attaccanti;
	//SHARED PREFERENCES 
	public  SharedPreferences 						SharedP;
	//orientation
	boolean is_NOT_tablet=false;
	//TABLET : GIOCATORE_FANTA11
	private giocatori_consigliati 					tool_giocatori_consigliati;
	/**
	 * Public list given to both the roster and lineup adapters. It is refilled in place in
	 * update_giocatori_rosa_formazione, so it stays empty until the first onStart.
	 */
	public  ArrayList<Integer> giocatori_consigliati;
	
	
	//UI
	private RelativeLayout container_rosa_relative;
	private LinearLayout container_formazione;
	private TextView rosa_numero;
	private TextView giornata;
	private TextView TextView_rosa;
	private TextView TextView_formazione;
	private ImageView rosa_grigio;
	private ImageView rosa_giallo;
	private ImageView formazione_grigio;
	private ImageView formazione_giallo;
	private StickyListHeadersListView ListView_rosa;
	private StickyListHeadersListView ListView_formazione;
	private giocatore_fanta11_rosa_adapter 				adapter_rosa;
	private giocatore_fanta11_formazione_adapter  		adapter_formazione;
	private TextView nome_squadra;
	private TextView giocatori;
	private ArrayList<giocatore_fanta11> 			 tutti_giocatori_f11;
	private ArrayList<squadra> squadre;
	private squadra_fanta11 squadra_fanta11;
	/**
	 * tutti_giocatori_f11 and tutti_giocatori are filled by the same loop, one entry each per team
	 * player, so index i of one matches index i of the other. schierati_giocatori holds only the
	 * players whose getTitolare() is 1.
	 */
	private ArrayList<giocatore> tutti_giocatori;
	private ArrayList<giocatore> schierati_giocatori;
	private TextView formazione_red_white;
	private FrameLayout frame_nome_giornata;
	private LinearLayout elenco_giocatori;
	/*------------------------------------------------*/
	 /****************************************************/
	 /***************** ONCREATE **********************/
	/*****************************************************/
	/*************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The DataSource must be open before any query below, and the team id must be read before
		// the suggestion tool and the queries use it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dettagli_squadra_fanta11_elenco_giocatori_activity);
		giocatori_consigliati = new ArrayList<Integer>();
		// Private preferences hold the tutorial flags and are also handed to every adapter.
		SharedP = getSharedPreferences("SHARED_PREFERENCES_FANTA11", Context.MODE_PRIVATE);
		
		//DATASOURCE
		datasource = new DataSource(getApplicationContext());
		// Stays open for the activity's whole life and is closed only in onDestroy.
		datasource.open();
		
		//ID DI FANTA11_SQUADRA
		id_squadra_f11=getIntent().getExtras().getInt("id_squadra");
		
		//TABLET : GIOCATORI_FANTA11 CONSIGLIATI
		giocatori_consigliati = new ArrayList<Integer>(); 
		// Needs id_squadra_f11 set on the line above. The launching intent must carry extras, and
		// a missing "id_squadra" key makes Bundle.getInt return 0.
		tool_giocatori_consigliati = new giocatori_consigliati(id_squadra_f11,datasource);
			
		//TUTORIAL
		if(SharedP.getBoolean("tutorial_tablet_1", true)){
			// The flag defaults to true, so the tutorial opens on every create until it is stored
			// as false. It starts on top while this activity keeps loading.
			startActivity(new Intent(this, TutorialActivityTablet1.class));
		}
		
		//LAYOUT
		GRIDVIEW_GIOCATORI 		 = (StickyGridHeadersGridView) findViewById(R.id.listView_giocatori);
		//LAYOUT LINEAR
		container_portieri				= (LinearLayout) findViewById(R.id.container_portieri);
		container_difensori				= (LinearLayout) findViewById(R.id.container_difensori);
		container_centrocampisti		= (LinearLayout) findViewById(R.id.container_centrocampisti);
		container_attaccanti			= (LinearLayout) findViewById(R.id.container_attaccanti);
		//IMAGEVIEW
		ImageView_attaccanti_giallo= (ImageView) findViewById(R.id.ImageView_attaccanti_giallo);
		ImageView_attaccanti_grigio= (ImageView) findViewById(R.id.ImageView_attaccanti_grigio);
		ImageView_centrocampisti_giallo= (ImageView) findViewById(R.id.ImageView_centrocampisti_giallo);
		ImageView_centrocampisti_grigio= (ImageView) findViewById(R.id.ImageView_centrocampisti_grigio);
		ImageView_difensori_giallo= (ImageView) findViewById(R.id.ImageView_difensori_giallo);
		ImageView_difensori_grigio= (ImageView) findViewById(R.id.ImageView_difensori_grigio);
		ImageView_portieri_giallo= (ImageView) findViewById(R.id.ImageView_portieri_giallo);
		ImageView_portieri_grigio= (ImageView) findViewById(R.id.ImageView_portieri_grigio);
		//TEXTVIEW
		TextView_attaccanti= (TextView) findViewById(R.id.textView_attaccanti);
		TextView_difensori= (TextView) findViewById(R.id.TextView_difensori);
		TextView_centrocampisti= (TextView) findViewById(R.id.TextView_centrocampisti);
		TextView_portieri= (TextView) findViewById(R.id.textView_portieri);
		//ALTRI BOTTONi
		button_filtra_squadre= (TextView) findViewById(R.id.textView_squadra_filtro);
		button_ordina= (TextView) findViewById(R.id.TextView_ordina);
		//LINEAR LAYOUT ELENCO_GIOCATORI E NOME GIORNATA CHE SI DISATTIVANO SE SI SELEZIONA FORMAZIONE
		frame_nome_giornata = (FrameLayout) findViewById(R.id.frame_nome_giornata);
		elenco_giocatori = (LinearLayout) findViewById(R.id.linear_elenco_giocatori);
			
		
		//GET CURSOR GIOCATORI
		CURSOR_GIOCATORI	 = datasource.getAllGiocatori_NoStats_filtered_ordered(squadra,ruolo,ordine,id_squadra_f11);
		//GET LISTA DI SQUADRE
		LISTA_SQUADRE				= datasource.getAllSquadre();
		//IMPOSTO LA LISTA DELLE SQUADRE FILTRATE A ("TUTTI",SQUADRA_1,SQUADRA_2,...)
		squadra s_void = new squadra();
		// Sentinel entry whose id -1 equals the starting value of squadra, so picking it puts the
		// team filter back in its initial state.
		s_void.setN("Tutti");s_void.setId(-1);
		LISTA_SQUADRE_FILTRO = new ArrayList<squadra>(); 
		LISTA_SQUADRE_FILTRO.add(s_void);
		LISTA_SQUADRE_FILTRO.addAll(LISTA_SQUADRE);

		
		
		//CREATE ADAPTER
		adapter = new giocatore_adapter(this.getApplicationContext(),this, CURSOR_GIOCATORI,LISTA_SQUADRE,id_squadra_f11,datasource,SharedP);
		//GRID VIEW
		GRIDVIEW_GIOCATORI.setAdapter(adapter);

		
		//on click of a player generic
		GRIDVIEW_GIOCATORI.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The position indexes the grid adapter, which reads the current cursor, so the id
			// comes from the filtered and sorted list on screen.
			Intent I = new Intent(DettagliSquadraFanta11_ElencoGiocatori_Activity.this,DettagliGiocatoreActivity.class);
			I.putExtra("id_giocatore", adapter.getItem(position).getId());
			startActivity(I);
		  
		  }
		});
		
		//BOTTONE FILTRA PER PORTIERI
		container_portieri.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Tapping the role that is already selected clears it to -1; any other tap selects
				// role 1 and highlights only this tab. Example: with ruolo 3, a tap gives 1 and a
				// second tap gives -1.
				if(ruolo==1){
					clear_role_selected();
				}else {
					ruolo=1;
					ImageView_attaccanti_giallo.setVisibility(View.GONE);
					ImageView_attaccanti_grigio.setVisibility(View.VISIBLE);
					ImageView_centrocampisti_giallo.setVisibility(View.GONE);
					ImageView_centrocampisti_grigio.setVisibility(View.VISIBLE);
					ImageView_difensori_giallo.setVisibility(View.GONE);
					ImageView_difensori_grigio.setVisibility(View.VISIBLE);
					ImageView_portieri_giallo.setVisibility(View.VISIBLE);
					ImageView_portieri_grigio.setVisibility(View.GONE);
					//TEXTVIEW
					TextView_portieri.setTextColor(getApplicationContext().getResources().getColor(R.color.giallo));
					TextView_difensori.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
					TextView_centrocampisti.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
					TextView_attaccanti.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));

				}
				//FUNZIONE CHE AGGIORNA TUTTOO L'ADAPTER
				update_giocatori_elenco_giocaotori();
			}
		});	
		
		//BOTTONE FILTRA PER DIFENSORI
		container_difensori.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Same toggle as the goalkeeper tab, with role 2.
				if(ruolo==2){
					clear_role_selected();
				}else {
					ruolo=2;
					ImageView_attaccanti_giallo.setVisibility(View.GONE);
					ImageView_attaccanti_grigio.setVisibility(View.VISIBLE);
					ImageView_centrocampisti_giallo.setVisibility(View.GONE);
					ImageView_centrocampisti_grigio.setVisibility(View.VISIBLE);
					ImageView_difensori_giallo.setVisibility(View.VISIBLE);
					ImageView_difensori_grigio.setVisibility(View.GONE);
					ImageView_portieri_giallo.setVisibility(View.GONE);
					ImageView_portieri_grigio.setVisibility(View.VISIBLE);
					//TEXTVIEW
					TextView_portieri.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
					TextView_difensori.setTextColor(getApplicationContext().getResources().getColor(R.color.giallo));
					TextView_centrocampisti.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
					TextView_attaccanti.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));

				}
				//FUNZIONE CHE AGGIORNA TUTTOO L'ADAPTER
				update_giocatori_elenco_giocaotori();
			}
		});	
		
		//BOTTONE FILTRA PER CENTROCAMPISTI
		container_centrocampisti.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Same toggle, with role 3.
				if(ruolo==3){
					clear_role_selected();
				}else {
					ruolo=3;
					ImageView_attaccanti_giallo.setVisibility(View.GONE);
					ImageView_attaccanti_grigio.setVisibility(View.VISIBLE);
					ImageView_centrocampisti_giallo.setVisibility(View.VISIBLE);
					ImageView_centrocampisti_grigio.setVisibility(View.GONE);
					ImageView_difensori_giallo.setVisibility(View.GONE);
					ImageView_difensori_grigio.setVisibility(View.VISIBLE);
					ImageView_portieri_giallo.setVisibility(View.GONE);
					ImageView_portieri_grigio.setVisibility(View.VISIBLE);
					//TEXTVIEW
					TextView_portieri.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
					TextView_difensori.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
					TextView_centrocampisti.setTextColor(getApplicationContext().getResources().getColor(R.color.giallo));
					TextView_attaccanti.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));

				}
				/*FUNZIONE CHE AGGIORNA TUTTOO L'ADAPTER*/update_giocatori_elenco_giocaotori();
			}
		});	
		
		//BOTTONE FILTRA PER ATTACCANTI
		container_attaccanti.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Same toggle, with role 4.
				if(ruolo==4){
					clear_role_selected();
				}else {
					ruolo=4;
					ImageView_attaccanti_giallo.setVisibility(View.VISIBLE);
					ImageView_attaccanti_grigio.setVisibility(View.GONE);
					ImageView_centrocampisti_giallo.setVisibility(View.GONE);
					ImageView_centrocampisti_grigio.setVisibility(View.VISIBLE);
					ImageView_difensori_giallo.setVisibility(View.GONE);
					ImageView_difensori_grigio.setVisibility(View.VISIBLE);
					ImageView_portieri_giallo.setVisibility(View.GONE);
					ImageView_portieri_grigio.setVisibility(View.VISIBLE);
					//TEXTVIEW
					TextView_portieri.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
					TextView_difensori.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
					TextView_centrocampisti.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
					TextView_attaccanti.setTextColor(getApplicationContext().getResources().getColor(R.color.giallo));

				}
				//FUNZIONE CHE AGGIORNA TUTTOO L'ADAPTER
				update_giocatori_elenco_giocaotori();
			}
		});	
		
		//BOTTONE FILTRO PER SQUADRA
		button_filtra_squadre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(DettagliSquadraFanta11_ElencoGiocatori_Activity.this);
				dialog.setAdapter(new squadra_filtro_adapter(getApplicationContext(), LISTA_SQUADRE_FILTRO),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						//IMPOSTA LA SQUADRA DA FILTRARE
						squadra=LISTA_SQUADRE_FILTRO.get(which).getId();
						button_filtra_squadre.setText(LISTA_SQUADRE_FILTRO.get(which).getN());
						//FUNZIONE CHE AGGIORNA TUTTOO L'ADAPTER
						update_giocatori_elenco_giocaotori();
						// This dialog is the callback parameter, which shadows the Builder, so the
						// dialog on screen is closed.
						dialog.dismiss(); // Close dialog
						}
				});
				dialog.setCancelable(true);
				dialog.show();
			}
		});
		
		//ORDER BY -->BUTTO
		button_ordina.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(DettagliSquadraFanta11_ElencoGiocatori_Activity.this);
				
				// The order of these labels defines ordine: 0 for "Nome giocatore", 1 for "Media
				// pagelle", 2 for "Indice F11". Reordering them changes what each stored value
				// asks the query for.
				ArrayList<String> ArrayList_ordine = new ArrayList<String>();
				ArrayList_ordine.add("Nome giocatore");
				ArrayList_ordine.add("Media pagelle");
				ArrayList_ordine.add("Indice F11");
				dialog.setAdapter(new ordine_adapter(getApplicationContext(), ArrayList_ordine),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						//IMPOSTA L'ORDINE
						ordine = which;
						update_giocatori_elenco_giocaotori();
						dialog.dismiss(); 
						}
				});
				dialog.setCancelable(true);
				dialog.show();
			}
		});
		
	
		
		
		
		
		 /*
		  * 
		  * 
		  * lista di fanta11 giocatori. aggiunta per creare la formazione
		  *
		  *
		  * 
		  */
		
		//LAYOUT
		ListView_rosa = (StickyListHeadersListView) findViewById(R.id.listView_rosa);
		ListView_formazione = (StickyListHeadersListView) findViewById(R.id.listView_formazione);
		container_rosa_relative = (RelativeLayout) findViewById(R.id.container_rosa_relative);
		container_formazione = (LinearLayout) findViewById(R.id.container_formazione);
		rosa_numero = (TextView) findViewById(R.id.textView_numero_rosa);
		rosa_grigio = (ImageView) findViewById(R.id.ImageView_rosa_grigio);
		rosa_giallo = (ImageView) findViewById(R.id.ImageView_rosa_giallo);
		formazione_grigio = (ImageView) findViewById(R.id.ImageView_formazione_grigio);
		formazione_giallo = (ImageView) findViewById(R.id.ImageView_formazione_giallo);
		TextView_rosa = (TextView) findViewById(R.id.TextView_rosa);
		TextView_formazione = (TextView) findViewById(R.id.TextView_formazione);	
		nome_squadra = (TextView) findViewById(R.id.textView_nome_squadra_fanta11);
		giocatori = (TextView) findViewById(R.id.textView_giocatori);
		giornata = (TextView) findViewById(R.id.textView_nome_giornata);
		formazione_red_white = (TextView) findViewById(R.id.TextView_formazione_red_white);

		
		
		//create 2 lists of players fanta11
		squadra_fanta11 = datasource.getSquadraFanta11(id_squadra_f11);
		squadre = datasource.getAllSquadre();;
		nome_squadra.setText(squadra_fanta11.getNome());

		tutti_giocatori_f11 = new ArrayList<giocatore_fanta11>();
		tutti_giocatori = new ArrayList<giocatore>();
		schierati_giocatori = new ArrayList<giocatore>();


		
		//lista di fanta11 giocatori
		tutti_giocatori_f11=datasource.getAllGiocatoriFanta11DiSquadraFanta11_ordered(id_squadra_f11);

		// One database lookup per player keeps tutti_giocatori aligned with tutti_giocatori_f11;
		// starters are looked up a second time for schierati_giocatori.
		for(giocatore_fanta11 gf11 : tutti_giocatori_f11){
			//tutti i giocatori
			tutti_giocatori.add(datasource.getGiocatore(gf11.getId_giocatore()));
			
			//solamente i giocatori della formazione 
			if(gf11.getTitolare()==1){
				schierati_giocatori.add(datasource.getGiocatore(gf11.getId_giocatore()));
			}
			
		}
		
		//update numero rosa
		rosa_numero.setText(tutti_giocatori_f11.size()+"");
		
		//update giornata
		int giornataCorrente = datasource.getGiornataCorrente();
		if( giornataCorrente > 0 ) {
			giornata.setText(giornataCorrente+"\u00aa Giornata");
		} else {
			giornata.setText("Precampionato");
		}

		
		 //ADAPTERS
		
		//the id of the mercato to know the cost of every player of the list tutti_giocatori_f11
		adapter_rosa = new giocatore_fanta11_rosa_adapter(SharedP,this, tutti_giocatori, tutti_giocatori_f11, 
				squadra_fanta11.getFonte(),squadre,datasource,this,id_squadra_f11,giocatori_consigliati);
		
		// Both adapters get the same list instances that update_giocatori_rosa_formazione later
		// refills in place before notifying them.
		adapter_formazione= new giocatore_fanta11_formazione_adapter(SharedP,this, schierati_giocatori,squadre,datasource,this,squadra_fanta11,giocatori_consigliati);
		
		ListView_rosa.setAdapter(adapter_rosa);
		ListView_formazione.setAdapter(adapter_formazione);
		
		
		container_rosa_relative.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				//makes visible the giocatori text and visorr ROSA
				giocatori.setVisibility(View.VISIBLE);
				rosa_grigio.setVisibility(View.GONE);
				rosa_giallo.setVisibility(View.VISIBLE);
				formazione_giallo.setVisibility(View.GONE);
				formazione_grigio.setVisibility(View.VISIBLE);
					
				ListView_rosa.setVisibility(View.VISIBLE);
				ListView_formazione.setVisibility(View.GONE);
						
				TextView_rosa.setTextColor(getApplicationContext().getResources().getColor(R.color.giallo));
				TextView_formazione.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
				frame_nome_giornata.setVisibility(View.GONE);
				elenco_giocatori.setVisibility(View.VISIBLE);
			
					
				}
		});	
		
		
		container_formazione.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Like the first tutorial, this one opens on every tap of the lineup tab until its
				// flag is stored as false.
				if(SharedP.getBoolean("tutorial_tablet_2", true)){
					startActivity(new Intent(DettagliSquadraFanta11_ElencoGiocatori_Activity.this, TutorialActivityTablet2.class));
				}
				
				//update nome giornata
				giocatori.setVisibility(View.INVISIBLE);
				rosa_grigio.setVisibility(View.VISIBLE);
				rosa_giallo.setVisibility(View.GONE);
				formazione_giallo.setVisibility(View.VISIBLE);
				formazione_grigio.setVisibility(View.GONE);
				
				ListView_rosa.setVisibility(View.GONE);
				ListView_formazione.setVisibility(View.VISIBLE);
						
				TextView_rosa.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
				TextView_formazione.setTextColor(getApplicationContext().getResources().getColor(R.color.giallo));
				frame_nome_giornata.setVisibility(View.VISIBLE);
				elenco_giocatori.setVisibility(View.GONE);
				
			
			}
		});	
		
		//choose rosa by default
		container_rosa_relative.performClick();
		
		
		//update the value red white formazione
		update_formazione_red_white();
	
	
	}
	/*------------------------------------------------*/
	 /****************************************************/
	 /***************** END ONCREATE **********************/
	/*****************************************************/
	/*************************************************/
	
	
	@Override
	protected void onStart() {
		// Runs after onCreate as well, so on the first start the lists are loaded a second time
		// and the suggestions are filled for the first time.
		super.onStart();
		// Reloads from the database, so changes saved while another activity was in front appear
		// on return.
		update_giocatori_rosa_formazione();
		// onStop closed the grid's cursor, so the grid is queried again.
		update_giocatori_elenco_giocaotori();
	}
	
	
	

	
	@Override
	protected void onDestroy() {
		// The grid cursor is already closed by onStop, so nothing here reads the DataSource after
		// it closes.
		datasource.close();
		super.onDestroy();
	}

	
	
	
	
	
	
	
	//FUNZIONI PRIVATE 
	
	public void update_giocatori_rosa_formazione(){
		// Lists are refilled in place rather than reassigned because the adapters were built with
		// these same instances.
		tutti_giocatori_f11.clear();
		tutti_giocatori_f11.addAll(datasource.getAllGiocatoriFanta11DiSquadraFanta11_ordered(id_squadra_f11));

		
		tutti_giocatori.clear();
		schierati_giocatori.clear();
		for(giocatore_fanta11 gf11 : tutti_giocatori_f11){
			//tutti i giocatori
			tutti_giocatori.add(datasource.getGiocatore(gf11.getId_giocatore()));
			
			//solamente i giocatori della formazione 
			if(gf11.getTitolare()==1){
				schierati_giocatori.add(datasource.getGiocatore(gf11.getId_giocatore()));
			}
			
		}

		// Kept in step with the reloaded roster size.
		rosa_numero.setText(tutti_giocatori_f11.size()+"");
		//tools--> update giocatori_consigliati
		giocatori_consigliati.clear();
		giocatori_consigliati.addAll(tool_giocatori_consigliati.updateSuggestedPlayers());
		adapter_rosa.notifyDataSetChanged();
		adapter_formazione.notifyDataSetChanged();
		
		// Recomputed last, from the refreshed schierati_giocatori.
		update_formazione_red_white();
	}
	
	//aggiorna tutto l'adapter
	public void update_giocatori_elenco_giocaotori(){
		// Closes the old cursor, then setCursor hands the new one to the adapter straight away, so
		// the grid never reads the closed cursor. Called from every filter handler and from
		// onStart.
		CURSOR_GIOCATORI.close();
		CURSOR_GIOCATORI 	 = datasource.getAllGiocatori_NoStats_filtered_ordered(squadra,ruolo,ordine,id_squadra_f11);
		adapter.setCursor(CURSOR_GIOCATORI);
		adapter.notifyDataSetChanged();
		// Jumps back to the first row, since the old scroll position does not apply to the new
		// result.
		GRIDVIEW_GIOCATORI.setSelection(0);
	}
	
	
	
	/**
	 * Counts starters by role, skipping entries whose id is -1, and writes the formation string.
	 * One goalkeeper is left out: counts 1,4,4,2 give "4-4-2". With none, the text starts with X:
	 * 0,4,3,3 gives "X-4-3-3". With more than one, the count is added: 2,3,4,2 gives "2-3-4-2".
	 */
	public void update_formazione_red_white(){
		
		int portieri = 0;
		int difensori = 0;
		int centrocampisti = 0;
		int attaccanti = 0;	
		
		for(giocatore g : schierati_giocatori){
			// Roles outside 1 to 4 are not counted in any group.
			if(g.getR()==1 && g.getId()!=-1){
				portieri++;
			}else if(g.getR()==2 && g.getId()!=-1){
				difensori++;
			}else if(g.getR()==3 && g.getId()!=-1){
				centrocampisti++;
			}else if(g.getR()==4 && g.getId()!=-1){
				attaccanti++;
			}
		}
		
		// This if stands apart from the chain below; when portieri is 0 neither later branch
		// matches, so an empty lineup shows "X-0-0-0".
		if(portieri==0){
			formazione_red_white.setText("X-"+difensori+"-"+centrocampisti+"-"+attaccanti);
		}
		if(portieri==1){

			formazione_red_white.setText(difensori+"-"+centrocampisti+"-"+attaccanti);
		}else
		if(portieri>1){
			formazione_red_white.setText(portieri+"-"+difensori+"-"+centrocampisti+"-"+attaccanti);
		}
		
		
	}
	
	/**
	 * Resets ruolo to -1 and greys every role icon and label. Each role handler that calls it runs
	 * the grid query afterwards.
	 */
	public void clear_role_selected(){
		ruolo=-1;
		ImageView_attaccanti_giallo.setVisibility(View.GONE);
		ImageView_attaccanti_grigio.setVisibility(View.VISIBLE);
		ImageView_centrocampisti_giallo.setVisibility(View.GONE);
		ImageView_centrocampisti_grigio.setVisibility(View.VISIBLE);
		ImageView_difensori_giallo.setVisibility(View.GONE);
		ImageView_difensori_grigio.setVisibility(View.VISIBLE);
		ImageView_portieri_giallo.setVisibility(View.GONE);
		ImageView_portieri_grigio.setVisibility(View.VISIBLE);
		//TEXTVIEW
		TextView_portieri.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
		TextView_difensori.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
		TextView_centrocampisti.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
		TextView_attaccanti.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
	}
	
	
	
	@Override
	protected void onStop() {
		// Closed while the activity is hidden; onStart queries the grid again before it is read.
		CURSOR_GIOCATORI.close();
		super.onStop();
	}
	
	
	
	
	
	
	
}
