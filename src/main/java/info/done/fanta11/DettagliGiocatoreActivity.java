/*
 * Shows one player's detail page: onCreate reads the player id from the launching intent, then
 * loads from a DataSource the player, all seasons, all report-card entries and the player's team.
 * It colors and fills the fixed stat views, then appends dynamically inflated rows. Colors come
 * from the team: a brightness test on the team background picks black or white labels and a light
 * or dark translucent cell background. Rows go into one scroll container in a fixed order: average
 * header, one row per report-card entry, goals header, then the seasons in reversed order. The
 * DataSource stays open for the activity's life and is closed in onDestroy, while click handlers
 * open the player's Twitter profile, a news screen or the main activity.
 */
package info.done.fanta11;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.done.fanta11.classes.giocatore;
import info.done.fanta11.classes.pagella;
import info.done.fanta11.classes.squadra;
import info.done.fanta11.classes.stagione;
import info.done.fanta11.classes.stagione_giocatore;
import info.done.fanta11.db.DataSource;

import it.weltalor.app.R;

import java.util.ArrayList;
import java.util.Collections;

public class DettagliGiocatoreActivity extends Activity {
	
	
	//objects
	private DataSource datasource;
	/**
	 * Player loaded by id in onCreate; the Twitter and news click listeners read it later, so it
	 * stays set for the whole life of the activity.
	 */
	private giocatore giocatoreCorrente;
	/**
	 * Team found through the player's getSq value; its color strings drive every color on the
	 * page.
	 */
	private squadra squadraCorrente;
	/**
	 * All seasons in the order the DataSource returns them; onCreate displays a reversed copy and
	 * leaves this list as it is.
	 */
	private ArrayList<stagione> stagioni;
	/**
	 * All report-card entries. Row i of the report list takes its name from entry i here, while
	 * its vote comes from the player's own list at the same index.
	 */
	private ArrayList<pagella> pagelle;
	
	//vars
	private boolean isTablet = false;
	/**
	 * Computed once in onCreate from the team background: black or white for labels, a translucent
	 * black or white for cells, and a fixed mid-gray for values.
	 */
	private int cell_text_color;
	private int cell_bkd_color;
	private int cell_value_color;
	private int separator_color;
	/**
	 * Both are parsed from the team's getC1 and getCt strings with Color.parseColor, which throws
	 * IllegalArgumentException on a string it cannot read, so onCreate would fail.
	 */
	private int background_color;
	private int text_color;
	
    //interfaccia
	private TextView nome_giocatore_grande;
	private TextView squadra_giocatore;
	private TextView numero_giocatore_grande;
	private FrameLayout container_numero_grande_giocatore;
	private TextView titolare;
	private TextView entrato;
	private TextView uscito;
	private TextView partite_giocate;
	private TextView ammonizioni;
	private TextView espulsioni;
	private TextView gol;
	private TextView tiri_in;
	private TextView tiri_out;
	private TextView tiri_sub;
	private TextView assist;
	private TextView gol_sub;
	private TextView tiri_par;
	private TextView dati_statistici;
	private TextView rigori_parati;
	private TextView rigori_non_parati;
	private TextView rigori_trasformati;
	private TextView rigori_sbagliati;
	private TextView media_pagelle;
	private LinearLayout container_scrollview;
	private TextView gol_realizzati_subiti;
	private TextView ruolo_giocatore;
	private LinearLayout container_stat_aggiuntive_portiere;
	private ImageView scudetto;
	private TextView news;
	private LinearLayout c_gol;
	private LinearLayout c_partite_giocate;
	private LinearLayout c_assist;
	private LinearLayout c_gol_subiti;
	private LinearLayout c_ammonizioni;
	private LinearLayout c_espulsioni;
	private LinearLayout c_tiri_in;
	private LinearLayout c_tiri_out;
	private LinearLayout c_tiri_subiti;
	private LinearLayout c_tiri_parati;
	private LinearLayout c_rigori_parati;
	private LinearLayout c_rigori_non_parati;
	private LinearLayout c_rigori_trasformati;
	private LinearLayout c_rigori_sbagliati;
	private LinearLayout c_titolare;
	private LinearLayout c_entrato;
	private LinearLayout c_uscito;
	private TextView gol_l;
	private TextView partite_giocate_l;
	private TextView assist_l;
	private TextView gol_subiti_l;
	private TextView ammonizioni_l;
	private TextView espulsioni_l;
	private TextView tiri_in_l;
	private TextView tiri_out_l;
	private TextView tiri_subiti_l;
	private TextView tiri_parati_l;
	private TextView rigori_parati_l;
	private TextView rigori_non_parati_l;
	private TextView rigori_trasformati_l;
	private TextView rigori_sbagliati_l;
	private TextView titolare_l;
	private TextView entrato_l;
	private TextView uscito_l;
	private LinearLayout container_bottombar;
	private TextView twitter_giocatore;
	/**
	 * Looked up only in the tablet branch, so on phones it stays null.
	 */
	private FrameLayout close_area;
	private ImageView banner_pdf;
	
	/**
	 * Does all setup in one pass. The content view must be set before any findViewById call, and
	 * the colors must be computed before the loops that apply them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//get div
		isTablet = getResources().getInteger(R.integer.is_tablet) != 0;
		// Tablets use their own layout with a tappable close area and keep free orientation;
		// phones use the standard layout locked to portrait.
		if( isTablet ) {
			setContentView(R.layout.dettagli_giocatore_activity_tablet);
				
			//imposto listener chiusura
			close_area = (FrameLayout) findViewById(R.id.close_area);
			close_area.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the area outside the content closes the detail screen.
					finish();
				}
			});
			
		} else {
			//blocco l'orientamento
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			//mostro la giusta activity
			setContentView(R.layout.dettagli_giocatore_activity);			
		}
		
		//db
		datasource = new DataSource(getApplicationContext());
 		// Opened here and closed in onDestroy; every query below needs it open.
 		datasource.open();
        // The launching intent must carry extras holding "id_giocatore". Bundle.getInt returns 0
        // when that key is absent, and getExtras returns null when the intent has no extras at
        // all.
        giocatoreCorrente = datasource.getGiocatore(getIntent().getExtras().getInt("id_giocatore"));
        stagioni = datasource.getAllStagioni();
        pagelle = datasource.getAllPagelle();
        // The team lookup uses the player's getSq value, so the player has to be loaded first.
        squadraCorrente = datasource.getSquadra(giocatoreCorrente.getSq());
        
        //calcolo la luminosità del colore di sfondo della squadra
 		text_color = Color.parseColor(squadraCorrente.getCt());
 		background_color = Color.parseColor(squadraCorrente.getC1());
 		boolean dark_mode = false;
 		//formula per calcolare la luminosità
 		float bkd_color_red = Color.red(background_color) / 255.0f;
 		float bkd_color_blue = Color.blue(background_color) / 255.0f;
 		float bkd_color_green = Color.green(background_color) / 255.0f;
 		// Weighted brightness from 0 to 1, using the weights 0.299, 0.587 and 0.114. Example: pure
 		// red gives r=1, g=0, b=0, so y=0.299. That is below 0.5, so dark_mode becomes true. Pure
 		// white gives y=1.0 and stays light.
 		float y = (299 * bkd_color_red + 587 * bkd_color_green + 114 * bkd_color_blue) / 1000;
 		if(y < 0.5)
 			dark_mode = true;
 		
 		//in base al rapporto di luminosità deciso o nero o bianco
 		int bianco = getResources().getColor(R.color.bianco);
 		int nero = getResources().getColor(R.color.nero);
 		// Dark backgrounds get white labels on a black tint, and light ones get black labels on a
 		// white tint. An alpha of 183 out of 255 makes the cells about 72% opaque, so the team
 		// color shows through.
 		cell_text_color = (dark_mode == false) ? nero : bianco;
 		cell_bkd_color = (dark_mode == true) ? Color.argb(183, 0, 0, 0) : Color.argb(183, 255, 255, 255);
 		// Values use the same opaque gray whatever the team color.
 		cell_value_color = Color.argb(255,122,122,122);
 		separator_color = background_color;
 		
 		//trovo i riferimenti agli elementi dell'interfaccia
 		nome_giocatore_grande = (TextView) findViewById(R.id.textView_nome_giocatore_grande);
 		ruolo_giocatore = (TextView) findViewById(R.id.TextView_nome_ruolo);
		twitter_giocatore = (TextView) findViewById(R.id.TextView_twitter);
 		squadra_giocatore = (TextView) findViewById(R.id.textView_nome_squadra);
 		dati_statistici = (TextView) findViewById(R.id.textView_dati_statistici);
 		partite_giocate = (TextView) findViewById(R.id.TextView_partite_giocate_valore);
 		titolare = (TextView) findViewById(R.id.TextView_titolare_valore);
 		entrato = (TextView) findViewById(R.id.TextView_entrato_valore);
 		uscito = (TextView) findViewById(R.id.TextView_uscito_valore);
 		gol = (TextView) findViewById(R.id.TextView_gol_valore);
 		tiri_in = (TextView) findViewById(R.id.TextView_tiri_in_valore);
 		tiri_out = (TextView) findViewById(R.id.TextView_tiri_out_valore);
 		assist = (TextView) findViewById(R.id.TextView_assist_valore);
 		ammonizioni = (TextView) findViewById(R.id.textView_ammonizioni_valore);
 		espulsioni = (TextView) findViewById(R.id.TextView_espulsioni_valore);
 		tiri_sub = (TextView) findViewById(R.id.TextView_tiri_subiti_valore);
 		tiri_par = (TextView) findViewById(R.id.TextView_tiri_parati_valore);
 		gol_sub = (TextView) findViewById(R.id.TextView_gol_subiti_valore);
 		rigori_parati = (TextView) findViewById(R.id.TextView_rigori_parati_valore);
 		rigori_non_parati = (TextView) findViewById(R.id.TextView_rigori_non_parati_valore);
 		rigori_trasformati = (TextView) findViewById(R.id.TextView_rigori_trasformati_valore);
 		rigori_sbagliati = (TextView) findViewById(R.id.TextView_rigori_sbagliati_valore);
 		news = (TextView) findViewById(R.id.textView_news);
 		scudetto = (ImageView) findViewById(R.id.imageView_scudetto);
 		container_bottombar = (LinearLayout) findViewById(R.id.container_bottombar);
 		container_stat_aggiuntive_portiere = (LinearLayout) findViewById(R.id.container_stat_aggiuntive_portiere);
 		numero_giocatore_grande = (TextView) findViewById(R.id.textView_numero_giocatore_grande);
 		container_numero_grande_giocatore = (FrameLayout) findViewById(R.id.container_stats_and_background);
 		container_scrollview = (LinearLayout) findViewById(R.id.container_scrollview);
 		
 		//contenitori delle statistiche
 		c_ammonizioni = (LinearLayout) findViewById(R.id.c_ammonizioni);
 		c_assist = (LinearLayout) findViewById(R.id.c_assist);
 		c_entrato = (LinearLayout) findViewById(R.id.c_entrato);
 		c_espulsioni = (LinearLayout) findViewById(R.id.c_espulsioni);
 		c_gol = (LinearLayout) findViewById(R.id.c_gol);
 		c_gol_subiti = (LinearLayout) findViewById(R.id.c_gol_subiti);
 		c_partite_giocate = (LinearLayout) findViewById(R.id.c_partite_giocate);
 		c_rigori_non_parati = (LinearLayout) findViewById(R.id.c_rigori_non_parati);
 		c_rigori_parati = (LinearLayout) findViewById(R.id.c_rigori_parati);
 		c_rigori_sbagliati = (LinearLayout) findViewById(R.id.c_rigori_sbagliati);
 		c_rigori_trasformati = (LinearLayout) findViewById(R.id.c_rigori_trasformati);
 		c_tiri_in = (LinearLayout) findViewById(R.id.c_tiri_in);
 		c_tiri_out = (LinearLayout) findViewById(R.id.c_tiri_out);
 		c_tiri_parati = (LinearLayout) findViewById(R.id.c_tiri_parati);
 		c_tiri_subiti = (LinearLayout) findViewById(R.id.c_tiri_subiti);
 		c_titolare = (LinearLayout) findViewById(R.id.c_titolare);
 		c_uscito = (LinearLayout) findViewById(R.id.c_uscito);
 		
 		//label delle statistiche
 		ammonizioni_l = (TextView) findViewById(R.id.textView_ammonizioni_l);
 		assist_l = (TextView) findViewById(R.id.TextView_assist_l);
 		entrato_l = (TextView) findViewById(R.id.TextView_entrato_l);
 		espulsioni_l = (TextView) findViewById(R.id.TextView_espulsioni_l);
 		gol_l = (TextView) findViewById(R.id.TextView_gol_l);
 		gol_subiti_l = (TextView) findViewById(R.id.TextView_gol_subiti_l);
 		partite_giocate_l = (TextView) findViewById(R.id.TextView_partite_giocate_l);
 		rigori_non_parati_l = (TextView) findViewById(R.id.TextView_rigori_non_parati_l);
 		rigori_parati_l = (TextView) findViewById(R.id.TextView_rigori_parati_l);
 		rigori_sbagliati_l = (TextView) findViewById(R.id.TextView_rigori_sbagliati_l);
 		rigori_trasformati_l = (TextView) findViewById(R.id.TextView_rigori_trasformati_l);
 		tiri_in_l = (TextView) findViewById(R.id.TextView_tiri_in_l);
 		tiri_out_l = (TextView) findViewById(R.id.TextView_tiri_out_l);
 		tiri_parati_l = (TextView) findViewById(R.id.TextView_tiri_parati_l);
 		tiri_subiti_l = (TextView) findViewById(R.id.TextView_tiri_subiti_l);
 		titolare_l = (TextView) findViewById(R.id.TextView_titolare_l);
 		uscito_l = (TextView) findViewById(R.id.TextView_uscito_l);
 		
 		//trovo il riferimento al banner pdf
 		banner_pdf = (ImageView) findViewById(R.id.imageView_banner_magazine_fanta11);
 		
 		//trovo il riferimento al layout inflater per poi essere in grado di inflare gli altri layout
 		LayoutInflater li = LayoutInflater.from(this);
 		
 		//cambio il colore dei vari contenitori
 		c_ammonizioni.setBackgroundColor(cell_bkd_color); c_assist.setBackgroundColor(cell_bkd_color); c_entrato.setBackgroundColor(cell_bkd_color);
 		c_espulsioni.setBackgroundColor(cell_bkd_color); c_gol.setBackgroundColor(cell_bkd_color); c_gol_subiti.setBackgroundColor(cell_bkd_color);
 		c_partite_giocate.setBackgroundColor(cell_bkd_color); c_rigori_non_parati.setBackgroundColor(cell_bkd_color); c_rigori_parati.setBackgroundColor(cell_bkd_color);
 		c_rigori_sbagliati.setBackgroundColor(cell_bkd_color); c_rigori_trasformati.setBackgroundColor(cell_bkd_color); c_tiri_in.setBackgroundColor(cell_bkd_color);
 		c_tiri_out.setBackgroundColor(cell_bkd_color); c_tiri_parati.setBackgroundColor(cell_bkd_color); c_tiri_subiti.setBackgroundColor(cell_bkd_color);
 		c_titolare.setBackgroundColor(cell_bkd_color);  c_uscito.setBackgroundColor(cell_bkd_color);
 		
 		//cambio il colore dei testi delle label (bianco o nero)
 		ammonizioni_l.setTextColor(cell_text_color); assist_l.setTextColor(cell_text_color); entrato_l.setTextColor(cell_text_color);
 		espulsioni_l.setTextColor(cell_text_color); gol_l.setTextColor(cell_text_color); gol_subiti_l.setTextColor(cell_text_color);
 		partite_giocate_l.setTextColor(cell_text_color); rigori_non_parati_l.setTextColor(cell_text_color); rigori_parati_l.setTextColor(cell_text_color);
 		rigori_sbagliati_l.setTextColor(cell_text_color); rigori_trasformati_l.setTextColor(cell_text_color); tiri_in_l.setTextColor(cell_text_color);
 		tiri_out_l.setTextColor(cell_text_color); tiri_parati_l.setTextColor(cell_text_color); tiri_subiti_l.setTextColor(cell_text_color);
 		titolare_l.setTextColor(cell_text_color); uscito_l.setTextColor(cell_text_color);
 		
 		
 		//cambio il colore dei valori
 		partite_giocate.setTextColor(cell_value_color); titolare.setTextColor(cell_value_color); entrato.setTextColor(cell_value_color);
 		uscito.setTextColor(cell_value_color); gol.setTextColor(cell_value_color); tiri_in.setTextColor(cell_value_color);
 		tiri_out.setTextColor(cell_value_color); assist.setTextColor(cell_value_color); ammonizioni.setTextColor(cell_value_color);
 		espulsioni.setTextColor(cell_value_color); tiri_sub.setTextColor(cell_value_color); tiri_par.setTextColor(cell_value_color);
 		gol_sub.setTextColor(cell_value_color); rigori_parati.setTextColor(cell_value_color); rigori_non_parati.setTextColor(cell_value_color);
		rigori_trasformati.setTextColor(cell_value_color); rigori_sbagliati.setTextColor(cell_value_color);
 		
		//PRIMA PARTE DELLA VIEW
		//setto i colori alla prima parte della view
		numero_giocatore_grande.setText(giocatoreCorrente.getNumm());
		numero_giocatore_grande.setTextColor(text_color);
		container_numero_grande_giocatore.setBackgroundColor(background_color);
		nome_giocatore_grande.setTextColor(text_color);
		nome_giocatore_grande.setBackgroundColor(background_color);
		// The statistics heading sits on the team background but uses the contrast color, so it
		// stays readable whatever the team's text color is.
		dati_statistici.setTextColor(cell_text_color);
		dati_statistici.setBackgroundColor(background_color);
		ruolo_giocatore.setTextColor(text_color);
		squadra_giocatore.setTextColor(text_color);
		container_bottombar.setBackgroundColor(background_color);
		twitter_giocatore.setTextColor(text_color);
								
        //setto nome del giocatore e della squadra
	    nome_giocatore_grande.setText(giocatoreCorrente.getN());
	    squadra_giocatore.setText(squadraCorrente.getN());
	    
	    //setto scudetto se la squadra ha vinto lo scudetto
	    if(squadraCorrente.getLsx().equals("scud"))
	    	scudetto.setVisibility(View.VISIBLE);
	    else
	    	scudetto.setVisibility(View.INVISIBLE);
 				
		//in base al ruolo del giocatore imposto diversamente l'interfaccia mostrando/nascondendo attributi specifici x le stats
		//e scrivendo il nome del ruolo
		if( giocatoreCorrente.getR() == 1 ) { //portiere
			container_stat_aggiuntive_portiere.setVisibility(View.VISIBLE);
			ruolo_giocatore.setText("Portiere");
		} else if ( giocatoreCorrente.getR() == 2 ) { //difensore
			container_stat_aggiuntive_portiere.setVisibility(View.GONE);
			ruolo_giocatore.setText("Difensore");
		} else if( giocatoreCorrente.getR() == 3 ) { //centrocampista
			container_stat_aggiuntive_portiere.setVisibility(View.GONE);
			ruolo_giocatore.setText("Centrocampista");
		} else if( giocatoreCorrente.getR() == 4 ) { //attaccante
			container_stat_aggiuntive_portiere.setVisibility(View.GONE);
			ruolo_giocatore.setText("Attaccante");
		}
		
		//se il twitter è null non lo faccio vedere
		if(giocatoreCorrente.getTw().equals("null"))
			twitter_giocatore.setVisibility(View.INVISIBLE);
		else
			twitter_giocatore.setText(giocatoreCorrente.getTw());
		
		//al click apro il profilo twitter del giocatore
		twitter_giocatore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops the first character of the stored handle before building the profile URL.
				// An empty handle would make substring(1) throw StringIndexOutOfBoundsException.
				String account_twitter = giocatoreCorrente.getTw().substring(1);
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/" + account_twitter));
				// ACTION_VIEW lets the system pick an app that can handle the http URL.
				startActivity(browserIntent);
			}
		});
		
		//setto la roba statistica
		partite_giocate.setText(String.valueOf(giocatoreCorrente.getStat_gioc()));
		titolare.setText(String.valueOf(giocatoreCorrente.getStat_tit()));
		entrato.setText(String.valueOf(giocatoreCorrente.getStat_ent()));
		uscito.setText(String.valueOf(giocatoreCorrente.getStat_usc()));
		gol.setText(String.valueOf(giocatoreCorrente.getStat_gol()));
		tiri_in.setText(String.valueOf(giocatoreCorrente.getStat_t_in()));
		tiri_out.setText(String.valueOf(giocatoreCorrente.getStat_t_out()));
		assist.setText(String.valueOf(giocatoreCorrente.getStat_ass()));
		ammonizioni.setText(String.valueOf(giocatoreCorrente.getStat_amm()));
		espulsioni.setText(String.valueOf(giocatoreCorrente.getStat_esp()));
		tiri_sub.setText(String.valueOf(giocatoreCorrente.getStat_t_sub()));
		tiri_par.setText(String.valueOf(giocatoreCorrente.getStat_par()));				
		gol_sub.setText(String.valueOf(giocatoreCorrente.getStat_gol_sub()));
		rigori_parati.setText(String.valueOf(giocatoreCorrente.getStat_r_par()));
		rigori_non_parati.setText(String.valueOf(giocatoreCorrente.getStat_r_nnp()));
		rigori_sbagliati.setText(String.valueOf(giocatoreCorrente.getStat_r_sba()));
		rigori_trasformati.setText(String.valueOf(giocatoreCorrente.getStat_r_gol()));
		
		//CREAZIONE ROBA DINAMICA PER ELENCO PAGELLE, GOL REALIZZATI/GOL SUBITI E STORICO STAGIONI
		//trovo le varie view che mi servono e le setto a dovere...
		LinearLayout layout_titolo_media_pagelle = (LinearLayout) li.inflate(R.layout.titolo_media_pagelle, null);
		media_pagelle = (TextView) layout_titolo_media_pagelle.findViewById(R.id.TextView_media_pagelle);
		media_pagelle.setBackgroundColor(background_color);
		media_pagelle.setTextColor(cell_text_color);
		container_scrollview.addView(layout_titolo_media_pagelle);
		
		//ora metto l'elenco delle pagelle...
		for(int i=0; i<giocatoreCorrente.getStat_pag().size(); i++) {
			//trovo i riferimenti alle varie view
			FrameLayout layout_pagella = (FrameLayout) li.inflate(R.layout.item_pagella, null);
			LinearLayout c_pagella = (LinearLayout) layout_pagella.findViewById(R.id.c_pagella);
			TextView nome_pagella = (TextView) layout_pagella.findViewById(R.id.TextView_nome_pagella);
			TextView voto_pagella = (TextView) layout_pagella.findViewById(R.id.TextView_valore_pagella);
			
			//coloro le view
			c_pagella.setBackgroundColor(cell_bkd_color);
			nome_pagella.setTextColor(cell_text_color);
			voto_pagella.setTextColor(cell_value_color);
			
			//setto i testi delle view
			nome_pagella.setText(this.pagelle.get(i).getNome());
			
			//se il voto è -1 mostro "s.v", altrimenti lo mostro con un decimale
			if(giocatoreCorrente.getStat_pag().get(i).getVoto() != -1.0) {
				//formatto il voto con 1 cifra dopo la virgola e poi sostituisco la , con il .
				String voto_visualizzato = String.format("%.1f", giocatoreCorrente.getStat_pag().get(i).getVoto());
				voto_pagella.setText(voto_visualizzato.replace(",", "."));
			} else {
				voto_pagella.setText("s.v");
			}				
			
			//aggiungo la pagella al layout
			container_scrollview.addView(layout_pagella);
		}
		
		//ora metto il titolo goal realizzati/subiti
		LinearLayout layout_titolo_gol_realizzati = (LinearLayout) li.inflate(R.layout.titolo_gol_realizzati_subiti, null);
		gol_realizzati_subiti = (TextView) layout_titolo_gol_realizzati.findViewById(R.id.TextView_gol_realizzati);
		gol_realizzati_subiti.setBackgroundColor(background_color);
		gol_realizzati_subiti.setTextColor(cell_text_color);
		//se è un portiere stampo gol subiti altrimenti realizzati
		if(giocatoreCorrente.getR() == 1) {
			gol_realizzati_subiti.setText("GOL SUBITI DALLA SQUADRA");
		} else {
			gol_realizzati_subiti.setText("GOL REALIZZATI");
		}
		container_scrollview.addView(layout_titolo_gol_realizzati);
		
		//STORICO DEL GIOCATORE NELLE VARIE STAGIONI
		//inverto sia le stagioni sia le stagioni del giocatore, che sono allineate per indice
		//copiare le stagioni
		ArrayList<stagione> stagioni_invertite = new ArrayList<stagione>();
		stagioni_invertite.addAll(stagioni);
		
		//copiare le stagioni statistiche giocatore
		ArrayList<stagione_giocatore> stagioni_giocatore_invertite = new ArrayList<stagione_giocatore>();
		stagioni_giocatore_invertite.addAll(giocatoreCorrente.getStag());
		
		//invertire entrambe le cose
		Collections.reverse(stagioni_invertite); Collections.reverse(stagioni_giocatore_invertite);
		
		//ora mostro le stagioni
		for(int i=0; i<stagioni_invertite.size(); i++) {
			//calcolo la view x ogni stagione
			FrameLayout layout_stagione = (FrameLayout) li.inflate(R.layout.item_stagione, null);
			LinearLayout c_stagione = (LinearLayout) layout_stagione.findViewById(R.id.c_stagione);
			TextView nome_stagione = (TextView) layout_stagione.findViewById(R.id.TextView_nome_stagione);
			TextView gol_stagione = (TextView) layout_stagione.findViewById(R.id.TextView_gol_stagione);
			
			//coloro le view
			c_stagione.setBackgroundColor(cell_bkd_color);
			nome_stagione.setTextColor(cell_text_color);
			gol_stagione.setTextColor(cell_value_color);
			
			//setto il testo dei vari elementi
			nome_stagione.setText(stagioni_invertite.get(i).getNome());
			// Each season row shows that record's getPresenze value as text.
			gol_stagione.setText(String.valueOf(stagioni_giocatore_invertite.get(i).getPresenze()));
			
			//aggiungo il layout della stagione al layout dello scrollview
			container_scrollview.addView(layout_stagione);
		}			
		
		//apro le news del giocatore
		news.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//manda alla activity che visualizza le ultime news
				Intent i = new Intent(DettagliGiocatoreActivity.this, NewsGiocatoreActivity.class);
				i.putExtra("id_giocatore", giocatoreCorrente.getId());
				i.putExtra("nome_giocatore", giocatoreCorrente.getN());
				startActivity(i);
			}
		});
		
		//tornare nella sezione pdf
		banner_pdf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//torno al main della app
				Intent intent = new Intent(DettagliGiocatoreActivity.this, it.weltalor.app.MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}	

	/**
	 * Closes the DataSource opened in onCreate. The click listeners read only the loaded player,
	 * not the DataSource.
	 */
	@Override
	protected void onDestroy() {
		datasource.close();
		super.onDestroy();
	}
}
