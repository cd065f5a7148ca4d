/*
 * Shows one fantasy team's full squad and its starting lineup as two lists, with two header
 * containers acting as tabs to switch between them. onCreate opens the DataSource, loads the team,
 * its player links and the matching player records, and builds one adapter per list over list
 * objects this class keeps. updateGiocatori, run from onStart, refills those same list objects in
 * place and then notifies both adapters, so the adapters never need rebinding. After each load, a
 * lineup summary such as "4-4-2" is rebuilt from the starters' roles. The DataSource stays open
 * from onCreate until onDestroy.
 */
package info.done.fanta11;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.done.fanta11.classes.giocatore;
import info.done.fanta11.classes.giocatore_fanta11;
import info.done.fanta11.classes.giocatore_fanta11_formazione_adapter;
import info.done.fanta11.classes.giocatore_fanta11_rosa_adapter;
import info.done.fanta11.classes.squadra;
import info.done.fanta11.classes.squadra_fanta11;
import info.done.fanta11.db.DataSource;
import info.done.fanta11.tools.giocatori_consigliati;

import it.weltalor.app.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class DettagliSquadraFanta11Activity extends Activity{
	
	/**
	 * Passed to both adapters; the tutorial flags are only read here, with a default of true.
	 */
	public SharedPreferences SharedP;
	
    private DataSource datasource;
    
    private squadra_fanta11 squadra_fanta11;
    
    private ArrayList<squadra> squadre;
    
    /**
     * Taken from the "id_squadra" intent extra; all DataSource queries in this class are keyed by
     * it.
     */
    private int id_squadra_f11 = 0; 
    
    private StickyListHeadersListView ListView_rosa, ListView_formazione;
    private RelativeLayout container_rosa_relative;
    private LinearLayout container_formazione;
    private TextView rosa_numero;
    private TextView formazione_red_white;
    private ImageView rosa_grigio, rosa_giallo, formazione_grigio, formazione_giallo;
    private TextView TextView_rosa, TextView_formazione, nome_squadra, giocatori, giornata;
    private giocatore_fanta11_rosa_adapter adapter_rosa;
	private giocatore_fanta11_formazione_adapter adapter_formazione;
	
	private ArrayList<giocatore_fanta11> tutti_giocatori_f11;	
	private ArrayList<giocatore> tutti_giocatori;
	private ArrayList<giocatore> schierati_giocatori;
	
	/**
	 * Suggested player ids, shared with both adapters by reference; it is only cleared and
	 * refilled, never reassigned, so the adapters keep seeing current data.
	 */
	public ArrayList<Integer> giocatori_consigliati;
	private giocatori_consigliati tool_giocatori_consigliati;
	
	private boolean isTablet = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dettagli_squadra_fanta11_activity);
		
		// A nonzero is_tablet integer resource marks a tablet; only non-tablets are locked to
		// portrait.
		isTablet = getResources().getInteger(R.integer.is_tablet) != 0;
		
		if( !isTablet ){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		}
		
		SharedP = getSharedPreferences("SHARED_PREFERENCES_FANTA11",MODE_PRIVATE);
		
		// The tutorial activity is started on top of this one while the flag is missing or true.
		if( SharedP.getBoolean("tutorial_phone_3", true) ){
			
			Intent intent1;
			intent1 = new Intent(this, TutorialActivityPhone3.class);
			startActivity(intent1);
		}
		
		datasource= new DataSource(getApplicationContext());
		datasource.open();

		// getExtras() must not be null here; if the key is absent, getInt returns 0.
		id_squadra_f11 = getIntent().getExtras().getInt("id_squadra");
		
		giocatori_consigliati = new ArrayList<Integer>();
		
		// Shares the DataSource opened just above, so it must be created after open().
		tool_giocatori_consigliati= new giocatori_consigliati(id_squadra_f11,datasource);
		
		ListView_rosa = (StickyListHeadersListView)findViewById(R.id.listView_rosa);
		ListView_formazione = (StickyListHeadersListView)findViewById(R.id.listView_formazione);
		
		container_rosa_relative = (RelativeLayout)findViewById(R.id.container_rosa_relative);
		container_formazione = (LinearLayout)findViewById(R.id.container_formazione);
		
		rosa_numero = (TextView) findViewById(R.id.textView_numero_rosa);
		
		rosa_grigio = (ImageView) findViewById(R.id.ImageView_rosa_grigio);
		
		rosa_giallo = (ImageView) findViewById(R.id.ImageView_rosa_giallo);
		
		formazione_grigio = (ImageView) findViewById(R.id.ImageView_formazione_grigio);
		
		formazione_giallo = (ImageView) findViewById(R.id.ImageView_formazione_giallo);
		
		TextView_rosa = (TextView) findViewById(R.id.TextView_rosa);
		
		TextView_formazione = (TextView) findViewById(R.id.TextView_formazione);
		
		nome_squadra = (TextView) findViewById(R.id.textView_nome_squadra_fanta11);
		
		giocatori = (TextView) findViewById(R.id.textView_giocatori);
		
		giornata = (TextView) findViewById(R.id.TextView_giornata);
		
		formazione_red_white = (TextView) findViewById(R.id.TextView_formazione_red_white);
		
		// The team must exist for this id, because getNome and getFonte are called on the result
		// without a null check.
		squadra_fanta11 = datasource.getSquadraFanta11(id_squadra_f11);
		
		squadre = datasource.getAllSquadre();
		
		nome_squadra.setText(squadra_fanta11.getNome());
		
		tutti_giocatori_f11 = new ArrayList<giocatore_fanta11>();		
		tutti_giocatori = new ArrayList<giocatore>();
		schierati_giocatori = new ArrayList<giocatore>();
		
		/* leggo i giocatori della squadra */
		tutti_giocatori_f11 = datasource.getAllGiocatoriFanta11DiSquadraFanta11_ordered(id_squadra_f11);
		
		// The squad keeps the order of the ordered query; players with titolare equal to 1 are
		// fetched a second time into the starters list.
		for(giocatore_fanta11 gf11: tutti_giocatori_f11){
			tutti_giocatori.add(datasource.getGiocatore(gf11.getId_giocatore()));
			
			if(gf11.getTitolare()==1){
				schierati_giocatori.add(datasource.getGiocatore(gf11.getId_giocatore()));
			}
		}
		
		rosa_numero.setText(tutti_giocatori_f11.size()+"");
		
		int giornata_corrente = datasource.getGiornataCorrente();
		
		if ( giornata_corrente > 0 ){
			
			giornata.setText(giornata_corrente+"\u00aa Giornata");
			
		} else {
			
			giornata.setText("Precampionato");
		}
		
		// The suggested-ids list is still empty at this point; it is filled for the first time by
		// updateGiocatori in onStart.
		adapter_rosa = new giocatore_fanta11_rosa_adapter(SharedP,this,tutti_giocatori,tutti_giocatori_f11,squadra_fanta11.getFonte(),squadre,datasource,this,id_squadra_f11,giocatori_consigliati);
		adapter_formazione = new giocatore_fanta11_formazione_adapter(SharedP,this,schierati_giocatori,squadre,datasource,this,squadra_fanta11,giocatori_consigliati);
		
		ListView_rosa.setAdapter(adapter_rosa);
		ListView_formazione.setAdapter(adapter_formazione);
		
        // Squad tab: shows the squad list and the giocatori link, hides the round label, and
        // highlights the squad header in yellow.
        container_rosa_relative.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				
				giornata.setVisibility(View.INVISIBLE);
				giocatori.setVisibility(View.VISIBLE);
				rosa_grigio.setVisibility(View.GONE);
				rosa_giallo.setVisibility(View.VISIBLE);	
				formazione_giallo.setVisibility(View.GONE);
				formazione_grigio.setVisibility(View.VISIBLE);
				ListView_rosa.setVisibility(View.VISIBLE);	
				ListView_formazione.setVisibility(View.GONE);
				
				TextView_rosa.setTextColor(getApplicationContext().getResources().getColor(R.color.giallo));
				TextView_formazione.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
			}
		});
        
        // Lineup tab: the mirror image of the squad tab, which can also start the second phone
        // tutorial.
        container_formazione.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				
				giornata.setVisibility(View.VISIBLE);
				giocatori.setVisibility(View.INVISIBLE);
				rosa_grigio.setVisibility(View.VISIBLE);
				rosa_giallo.setVisibility(View.GONE);				
				formazione_giallo.setVisibility(View.VISIBLE);
				formazione_grigio.setVisibility(View.GONE);
				ListView_rosa.setVisibility(View.GONE);		
				ListView_formazione.setVisibility(View.VISIBLE);
				
				TextView_rosa.setTextColor(getApplicationContext().getResources().getColor(R.color.grigio));
				TextView_formazione.setTextColor(getApplicationContext().getResources().getColor(R.color.giallo));
				
				if( SharedP.getBoolean("tutorial_phone_4", true) ){
					
					Intent intent1;
					intent1 = new Intent(DettagliSquadraFanta11Activity.this, TutorialActivityPhone4.class);
					startActivity(intent1);
				}
			}
		});
        
        // Runs the squad tab listener at once, so the screen opens on the squad list.
        container_rosa_relative.performClick();
        
        // Opens the player list for this team; when this activity becomes visible again, onStart
        // reloads the data.
        giocatori.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
								
				Intent i = new Intent(DettagliSquadraFanta11Activity.this,ElencoGiocatoriActivity.class);
				
				i.putExtra("id_squadra_fanta11", id_squadra_f11);
				
				startActivity(i);
			}
		});
        
        // Also run by updateGiocatori, which onStart calls right after onCreate.
        update_formazione_red_white();
	}

	@Override
	protected void onStart() {
	    super.onStart();
	    
	    // onStart runs after onCreate and every time the activity returns from the stopped state,
	    // so both lists reflect any changes made elsewhere.
	    updateGiocatori();
	}

	@Override
	protected void onDestroy() {
	    // Closed before super.onDestroy; nothing in this class uses the DataSource after this
	    // point.
	    datasource.close();
	    super.onDestroy();	    
	}
	  
	
	/**
	 * Rebuilds all three lists from the database without replacing them, because the adapters hold
	 * these exact instances.
	 */
	public void updateGiocatori() {
		
		tutti_giocatori_f11.clear();
		tutti_giocatori_f11.addAll(datasource.getAllGiocatoriFanta11DiSquadraFanta11_ordered(id_squadra_f11));
		
		tutti_giocatori.clear();
		schierati_giocatori.clear();
		
		for(giocatore_fanta11 gf11: tutti_giocatori_f11){
			tutti_giocatori.add(datasource.getGiocatore(gf11.getId_giocatore()));
			
			if(gf11.getTitolare()==1){
				schierati_giocatori.add(datasource.getGiocatore(gf11.getId_giocatore()));
			}
		}
			
		rosa_numero.setText(tutti_giocatori_f11.size()+"");
				
		// Suggestions are recomputed after the squad is reloaded, so they are based on the current
		// squad.
		giocatori_consigliati.clear();
		giocatori_consigliati.addAll(tool_giocatori_consigliati.updateSuggestedPlayers());
				
		// Both adapters are notified only after every shared list is refilled.
		adapter_rosa.notifyDataSetChanged();	
		adapter_formazione.notifyDataSetChanged();
		
		update_formazione_red_white();
	}

	/**
	 * Counts the starters in each role and writes the lineup shape: with 1 keeper and 4, 4 and 2
	 * outfield players it shows "4-4-2"; with no keeper it shows "X-4-4-2"; with 2 keepers it
	 * shows "2-4-4-2".
	 */
	public void update_formazione_red_white() {
		
		int por = 0;
		int dif = 0;
		int cen = 0;
		int att = 0;
		
		for (giocatore g : schierati_giocatori) {
			// Entries with id -1 and roles outside 1 to 4 are not counted.
			if (g.getR()==1 && g.getId()!=-1) por++;
			else if (g.getR()==2 && g.getId()!=-1) dif++;
			else if (g.getR()==3 && g.getId()!=-1) cen++;
			else if (g.getR()==4 && g.getId()!=-1) att++;
		}
		
		if(por==0){
			
			formazione_red_white.setText("X-"+dif+"-"+cen+"-"+att);
		}
		
		if(por==1){
			
			formazione_red_white.setText(dif+"-"+cen+"-"+att);
		} 
		else if (por>1){
			
			formazione_red_white.setText(por+"-"+dif+"-"+cen+"-"+att);
		}
	}	
}
