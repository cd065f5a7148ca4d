/*
 * Binds players read from a database cursor into list or grid rows grouped under sticky role
 * headers. When built with a fantasy team id, it also lets the user add or remove each player from
 * that team. getItem converts the row at the cursor's current position through DataSource, and
 * getView, getHeaderView and getHeaderId all go through it, so they share and move the one cursor.
 * Team colours, team name and opponent come from the team list, indexed by team id minus 25. Each
 * add or remove first asks edit_time_checker for permission, writes the database, flags
 * SharedPreferences with user_modified and a seconds timestamp, then asks the host activity to
 * reload.
 */
package info.done.fanta11.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import info.done.fanta11.DettagliSquadraFanta11Activity;
import info.done.fanta11.DettagliSquadraFanta11_ElencoGiocatori_Activity;
import info.done.fanta11.db.DataSource;
import info.done.fanta11.tools.edit_time_checker;

import it.weltalor.app.R;

import java.util.ArrayList;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class giocatore_adapter extends BaseAdapter implements StickyListHeadersAdapter, StickyGridHeadersSimpleAdapter{
	/**
	 * getCount and getItem both read this cursor, and getItem leaves it at the last position
	 * requested.
	 */
	private Cursor cursor;
	Context context;
	ArrayList<squadra> ArrayList_squadre = new ArrayList<squadra>();
    /**
     * Zero means browse mode, with no add/remove button and no average vote; any other value is
     * the fantasy team being edited.
     */
    int id_squadra_fanta11 = 0;
    DataSource datasource;
    SharedPreferences SharedP;
    LayoutInflater inflater;
    Activity act_p;

	/**
	 * Edit-mode constructor; SharedP receives the user_modified flag and timestamp after each add
	 * or remove.
	 */
	public giocatore_adapter(Context context, Activity act_p, Cursor c, ArrayList<squadra> squadre, int id_squadra_fanta11, DataSource datasource, SharedPreferences SharedP) {
		cursor = c;
		ArrayList_squadre = squadre;
		this.context = context;
		this.act_p = act_p;
		this.inflater = LayoutInflater.from(this.context);
		this.id_squadra_fanta11 = id_squadra_fanta11;
		this.datasource = datasource;
		this.SharedP = SharedP;
	}

	/**
	 * Browse-only constructor: id_squadra_fanta11 stays 0, so getView never builds the add/remove
	 * listeners, and SharedP, which only those listeners use, stays null.
	 */
	public giocatore_adapter(Context context, Activity act_p, Cursor c, ArrayList<squadra> squadre, DataSource datasource) {
		cursor = c;
		ArrayList_squadre = squadre;
		this.context = context;
		this.act_p = act_p;
		this.inflater = LayoutInflater.from(this.context);
		this.datasource = datasource;
	}

	@Override
	public int getCount() {
		return cursor.getCount();
	}

	@Override
	public giocatore getItem(int position) {
		// Builds a new giocatore on every call and leaves the cursor at this position; the header
		// methods call it too, so each header lookup also pays one conversion.
		cursor.moveToPosition(position);
		return datasource.cursorToGiocatore_poor(cursor);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a different player once the cursor
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder mViewHolder;
		// Child views are looked up only when a row is inflated; recycled rows get their holder
		// back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_giocatore, parent, false);
			mViewHolder = new MyViewHolder();
			mViewHolder.nome = (TextView) convertView.findViewById(R.id.textView_nome);
			mViewHolder.numero = (TextView) convertView.findViewById(R.id.textView_numero);
			mViewHolder.nome_esteso = (TextView) convertView.findViewById(R.id.textView_nome_esteso);
			mViewHolder.twitter = (TextView) convertView.findViewById(R.id.textView_twitter);
			mViewHolder.f11 = (TextView) convertView.findViewById(R.id.textView_f11);
			mViewHolder.squadra = (TextView) convertView.findViewById(R.id.textView_squadra);
			mViewHolder.maglietta = (RelativeLayout) convertView.findViewById(R.id.layout_maglietta);
			mViewHolder.add = (ImageView) convertView.findViewById(R.id.imageView_add);
			mViewHolder.container_media_voto = (LinearLayout) convertView.findViewById(R.id.container_media_voto_2);
			mViewHolder.media_voto = (TextView) convertView.findViewById(R.id.TextView_media_voto_value);
			mViewHolder.vs_squadra = (TextView) convertView.findViewById(R.id.TextView_vs_squadra);
			mViewHolder.container_f11 = (LinearLayout) convertView.findViewById(R.id.container_f11);
			mViewHolder.scudetto = (ImageView) convertView.findViewById(R.id.imageView_scudetto);
			convertView.setTag(mViewHolder);
		}
		else{
			mViewHolder = (MyViewHolder) convertView.getTag();
		}
		final giocatore g = getItem(position);
		// Team ids start at 25 in the list, so a player with getSq() 27 reads index 2;
		// getPros_avv() below uses the same offset.
		final squadra squadra_tmp = ArrayList_squadre.get(g.getSq() - 25); 
		
		// INVISIBLE rather than GONE keeps the icon's space in the layout whether or not it is
		// shown.
		if(squadra_tmp.getLsx().equals("scud")){
            mViewHolder.scudetto.setVisibility(View.VISIBLE);
        }
        else{
            mViewHolder.scudetto.setVisibility(View.INVISIBLE);
        }
		mViewHolder.nome.setText(g.getN());
		mViewHolder.numero.setText(g.getNumm());
		mViewHolder.squadra.setText(squadra_tmp.getN().toUpperCase());
		
		// Colours are parsed from the team's stored strings on every bind; Color.parseColor throws
		// on a string it cannot read.
		mViewHolder.numero.setTextColor(Color.parseColor(squadra_tmp.getCt()));
		mViewHolder.nome.setTextColor(Color.parseColor(squadra_tmp.getCt()));
		mViewHolder.squadra.setTextColor(Color.parseColor(squadra_tmp.getC1()));
		mViewHolder.maglietta.setBackgroundColor(Color.parseColor(squadra_tmp.getC1()));
		
		String nome_giocatore = "";
		// Keeps the first character and lowercases the rest, so "ROSSI" becomes "Rossi"; the name
		// needs at least one character for charAt(0).
		nome_giocatore += g.getNm().charAt(0);
		nome_giocatore += g.getNm().substring(1).toLowerCase();
		mViewHolder.nome_esteso.setText(nome_giocatore);
		
		// A missing handle is stored as the text "null", not a Java null; the listener is cleared
		// so a recycled row does not keep the previous player's link.
		if(g.getTw().equals("null")){
			mViewHolder.twitter.setText("");
			mViewHolder.twitter.setOnClickListener(null);
		}
		else{
			mViewHolder.twitter.setText(g.getTw());
			mViewHolder.twitter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Drops the first character of the handle, so "@rossi" opens the profile path
					// "rossi".
					String account_twitter = g.getTw().substring(1);
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/" + account_twitter));
	    			act_p.startActivity(browserIntent);	
				}
			});
		}

		//fantavoto presente?
		if(g.getPros_f11() < 0){
            mViewHolder.container_f11.setVisibility(View.GONE);
        }
        else{
        	mViewHolder.container_f11.setVisibility(View.VISIBLE);
        }
		// The score text is written even when its box is hidden; a negative value hides the box,
		// while zero still shows as "0".
		mViewHolder.f11.setText(g.getPros_f11()+"");
		
		//è in arrivo una formazione di squadre fanta11 ?
		if(id_squadra_fanta11!=0){
			// Each branch sets all five visibilities, so a recycled row never keeps the state of
			// its previous bind.
			mViewHolder.squadra.setVisibility(View.GONE);
			mViewHolder.vs_squadra.setVisibility(View.VISIBLE);
			mViewHolder.container_media_voto.setVisibility(View.VISIBLE);
			mViewHolder.add.setVisibility(View.VISIBLE);
			mViewHolder.twitter.setVisibility(View.GONE);
			
			ArrayList<pagella_storico_giocatore> pag_s = datasource.getAllPagelleStoricheGiocatore(g.getId());
			// The historical ratings list is indexed by getFonte() of the fantasy team being
			// edited, so that value picks which entry supplies the average.
			double med_vot = pag_s.get(datasource.getSquadraFanta11(id_squadra_fanta11).getFonte()).getVoto();
			// A negative vote shows "-"; otherwise one decimal in the default locale, and the
			// replace turns a comma decimal such as "6,5" into "6.5".
			String voto_visualizzato = (med_vot<0 ? "-" : String.format("%.1f", med_vot));
			mViewHolder.media_voto.setText("" + voto_visualizzato.replace(",", "."));
			
			mViewHolder.vs_squadra.setText("Vs " + ArrayList_squadre.get(g.getPros_avv() - 25).getN());
			
			// Membership is read from the database on every bind, so the icon and listener match
			// the stored state: remove if the player is already in the team, add otherwise.
			if(datasource.ExistgiocatoreFanta11InSquadraFanta11(g.getId(), this.id_squadra_fanta11)){
				mViewHolder.add.setImageResource(R.drawable.removeplayer3x);
				final MyViewHolder holder = mViewHolder;
				mViewHolder.add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						edit_time_checker etc = new edit_time_checker(act_p, datasource);
						// When iCanModify returns false the click ends here and nothing is
						// written.
						if(!etc.iCanModify()){
							return;
						}
						datasource.deleteGiocatoreFanta11DiSquadraFanta11(g.getId(), id_squadra_fanta11);
						// user_modified and data_tid, the current time in whole seconds, are
						// written after the database change; commit writes synchronously, before
						// the host reloads.
						SharedPreferences.Editor edit = SharedP.edit();
						edit.putBoolean("user_modified", true);
						edit.putLong("data_tid", (new Date().getTime()/1000));
						edit.commit();
						if(act_p instanceof DettagliSquadraFanta11Activity){
							((DettagliSquadraFanta11Activity) act_p).updateGiocatori();
						}
						else if(act_p instanceof DettagliSquadraFanta11_ElencoGiocatori_Activity){
							((DettagliSquadraFanta11_ElencoGiocatori_Activity) act_p).update_giocatori_rosa_formazione();
							((DettagliSquadraFanta11_ElencoGiocatori_Activity) act_p).update_giocatori_elenco_giocaotori();
						}
						// Any other host (the phone list) binds the row again, with the listener of its new state.
						else{
							notifyDataSetChanged();
						}
						 holder.add.setImageResource(R.drawable.addplayer3x);
					}
				});
			}
			else{
				
				mViewHolder.add.setImageResource(R.drawable.addplayer3x);
				final MyViewHolder holder = mViewHolder;
				mViewHolder.add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					edit_time_checker etc = new edit_time_checker(act_p, datasource);
					if(!etc.iCanModify()){
						return;
					}

					// A newly added player is stored with titolare 0.
					giocatore_fanta11 gf_new = new giocatore_fanta11();
					gf_new.setId_giocatore(g.getId());
					gf_new.setId_squadra_fanta11(id_squadra_fanta11);
					gf_new.setTitolare(0);
					datasource.insertGiocatoreFanta11(gf_new);
					
					SharedPreferences.Editor edit = SharedP.edit();
					edit.putBoolean("user_modified", true);
					edit.putLong("data_tid", (new Date().getTime()/1000));
					edit.commit();
					if(act_p instanceof DettagliSquadraFanta11Activity){
						((DettagliSquadraFanta11Activity) act_p).updateGiocatori();
					}
					else if(act_p instanceof DettagliSquadraFanta11_ElencoGiocatori_Activity){
						((DettagliSquadraFanta11_ElencoGiocatori_Activity) act_p).update_giocatori_rosa_formazione();
						((DettagliSquadraFanta11_ElencoGiocatori_Activity) act_p).update_giocatori_elenco_giocaotori();
					}
					else{
						notifyDataSetChanged();
					}
					holder.add.setImageResource(R.drawable.removeplayer3x);
				}
				});
			}
		}
		else{
			mViewHolder.squadra.setVisibility(View.VISIBLE);
			mViewHolder.vs_squadra.setVisibility(View.GONE);
			mViewHolder.container_media_voto.setVisibility(View.GONE);
			mViewHolder.add.setVisibility(View.GONE);
			mViewHolder.twitter.setVisibility(View.VISIBLE);
			
		}
		return convertView;
	}
	/**
	 * Replaces the cursor without notifying observers; the list shows the new data only after
	 * notifyDataSetChanged or a fresh bind.
	 */
	public void setCursor(Cursor cursor) {
	    this.cursor = cursor;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		
		MyHeaderViewHolder holder;
		if (convertView == null) {
			
			holder = new MyHeaderViewHolder();
			
			convertView = inflater.inflate(R.layout.item_header_giocatori, parent, false);
					
			holder.ruolo = (TextView) convertView.findViewById(R.id.textView_ruolo);

			convertView.setTag(holder);
		} else {
			holder = (MyHeaderViewHolder) convertView.getTag();
		}
		// The header text follows the role of the item at this position; a role outside 1 to 4
		// leaves the recycled header's previous text.
		int ruolo = getItem(position).getR();
		
		if(ruolo == 1){
			holder.ruolo.setText("PORTIERI");	
		}
		else if(ruolo == 2){
			holder.ruolo.setText("DIFENSORI");
		}
		else if(ruolo == 3){
			holder.ruolo.setText("CENTROCAMPISTI");
		}
		else if(ruolo == 4){
			holder.ruolo.setText("ATTACCANTI");
		}

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Returning the role makes each run of consecutive items with the same role share one
		// sticky header, so the cursor's order decides how rows group.
		return getItem(position).getR();
	}

	public class MyHeaderViewHolder {
		TextView ruolo;
	}
	
	/**
	 * Caches a row's child views in its tag, so findViewById runs only once per inflated row.
	 */
	public class MyViewHolder{
		TextView nome, nome_esteso, numero, twitter, f11, squadra, media_voto, vs_squadra;
		RelativeLayout maglietta;
		ImageView add, scudetto;
		LinearLayout container_media_voto, container_f11;
	}
}
