/*
 * Shows the line-up players of a fantasy team grouped by role under coloured sticky headers, each
 * row with a button that calls SetPanchinaroGiocatoreFanta11 for that player. The player list is
 * the caller's own ArrayList, stored by reference. One placeholder per role, with id -1, is
 * inserted into it so every role header appears even when that role has no players. Placeholders
 * render as blank views through a second view type. notifyDataSetChanged is overridden to re-run
 * that insertion, which skips lists that already start with a placeholder. Each click checks
 * edit_time_checker, updates the database, flags SharedPreferences and asks the host activity to
 * reload.
 */
package info.done.fanta11.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.done.fanta11.DettagliGiocatoreActivity;
import info.done.fanta11.DettagliSquadraFanta11Activity;
import info.done.fanta11.DettagliSquadraFanta11_ElencoGiocatori_Activity;
import info.done.fanta11.db.DataSource;
import info.done.fanta11.tools.edit_time_checker;

import it.weltalor.app.R;

import java.util.ArrayList;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class giocatore_fanta11_formazione_adapter extends BaseAdapter implements StickyListHeadersAdapter{

    ArrayList<giocatore> ArrayList_giocatori = new ArrayList<giocatore>();
    ArrayList<Integer> giocatori_consigliati;
    ArrayList<squadra> ArrayList_squadre = new ArrayList<squadra>();
    
    DataSource datasource;

    Context context;
    LayoutInflater inflater;
    squadra_fanta11 squadra_f11;
    Activity activity_p;
    /**
     * One editor is built from SharedP at construction and reused by every click; each click ends
     * with commit.
     */
    SharedPreferences.Editor edit;
    
    public giocatore_fanta11_formazione_adapter(SharedPreferences SharedP, Context context, ArrayList<giocatore> giocatori, ArrayList<squadra> squadre, DataSource datasource, Activity activity_p, squadra_fanta11 squadra_f11, ArrayList<Integer> giocatori_consigliati) {
    	this.edit = SharedP.edit();
    	this.ArrayList_giocatori = giocatori;

        this.ArrayList_squadre = squadre;
        this.context = context;
        this.datasource = datasource;
        this.activity_p = activity_p;
        this.squadra_f11 = squadra_f11;
        this.giocatori_consigliati = giocatori_consigliati;
        inflater = LayoutInflater.from(context);

        // Runs the placeholder insertion at once, so getCount already includes the four extra
        // entries before the first bind.
        this.inserisciGiocatoriFinti();
    }
    
    
    @Override
	public void notifyDataSetChanged() {
		// super runs first, then the insertion; when placeholders are added, inserisci calls
		// notifyDataSetChanged again, which reaches inserisci a second time and stops at its early
		// return because index 0 now holds a placeholder.
		super.notifyDataSetChanged();
		this.inserisciGiocatoriFinti();
	}

	// Inserts one placeholder entry (id -1) per role, unless they are already there
	private void inserisciGiocatoriFinti(){
        // Only index 0 is checked: a list that starts with a negative-id entry is taken as already
        // complete, which also ends the nested call from notifyDataSetChanged.
        if(ArrayList_giocatori.size() > 0 && ArrayList_giocatori.get(0).getId() < 0){
            return;
        }
        giocatore portiere = new giocatore();
        giocatore difensore = new giocatore();
        giocatore centrocampista = new giocatore();
        giocatore attaccante = new giocatore();
        portiere.setR(1);
        portiere.setId(-1);
        difensore.setR(2);
        difensore.setId(-1);
        centrocampista.setR(3);
        centrocampista.setId(-1);
        attaccante.setR(4);
        attaccante.setId(-1);

        // Each placeholder goes after the last item of the previous role, found after the previous
        // insertion, so the list must already be sorted by role; for example, [P, D, D, A] becomes
        // [P-1, P, D-1, D, D, C-1, A-1, A].
        ArrayList_giocatori.add(0, portiere);
        int i, ultimoPortiere = 0;
        for(i = 0; i < ArrayList_giocatori.size(); i++){
            if(ArrayList_giocatori.get(i).getR() == 1) ultimoPortiere = i;
        }
        ArrayList_giocatori.add(ultimoPortiere+1, difensore);

        // The search always finds at least the defender placeholder just inserted, so a role with
        // no players still gets its slot; an empty list ends as the four placeholders alone.
        int ultimoDifensore = 0;
        for(i = 0; i < ArrayList_giocatori.size(); i++){
            if(ArrayList_giocatori.get(i).getR() == 2) ultimoDifensore = i;
        }
        ArrayList_giocatori.add(ultimoDifensore+1, centrocampista);

        int ultimoCentrocampista = 0;
        for(i = 0; i < ArrayList_giocatori.size(); i++){
            if(ArrayList_giocatori.get(i).getR() == 3) ultimoCentrocampista = i;
        }
        ArrayList_giocatori.add(ultimoCentrocampista+1, attaccante);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ArrayList_giocatori.size();
    }

    @Override
    public giocatore getItem(int position) {
        return ArrayList_giocatori.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Placeholders get a bare View with no holder; because getViewTypeCount reports two types,
    	// such a view is never handed back for a real row, whose getTag cast needs a holder.
    	if(getItemViewType(position) == 1){
    		if(convertView == null){
                convertView = new View(activity_p);
            }
        } else {
    		MyViewHolder mViewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_giocatore_formazione, parent, false);
                mViewHolder = new MyViewHolder();
                mViewHolder.nome = (TextView) convertView.findViewById(R.id.textView_nome);
                mViewHolder.numero = (TextView) convertView.findViewById(R.id.textView_numero);
                mViewHolder.nome_esteso = (TextView) convertView.findViewById(R.id.textView_nome_esteso);
                mViewHolder.maglietta = (RelativeLayout) convertView.findViewById(R.id.layout_maglietta);
                mViewHolder.elimina_giocatore = (ImageView) convertView.findViewById(R.id.imageView_remove_player);
                mViewHolder.scudetto = (ImageView) convertView.findViewById(R.id.imageView_scudetto);
                mViewHolder.f11 = (TextView) convertView.findViewById(R.id.textView_f11);
                mViewHolder.consigliato = (ImageView) convertView.findViewById(R.id.imageView_consigliato);
                convertView.setTag(mViewHolder);
            }
            else{
                mViewHolder = (MyViewHolder) convertView.getTag();
            }
            final giocatore g = ArrayList_giocatori.get(position);

            mViewHolder.consigliato.setVisibility(View.INVISIBLE);
            // Uses the same team-id offset of 25 as giocatore_adapter, so getSq() 30 reads index
            // 5.
            final squadra squadra_tmp = ArrayList_squadre.get(g.getSq() - 25);
            if(squadra_tmp.getLsx().equals("scud")) mViewHolder.scudetto.setVisibility(View.VISIBLE);
            else mViewHolder.scudetto.setVisibility(View.INVISIBLE);
            // Here getNm fills nome and getN fills nome_esteso, the other way round from
            // giocatore_adapter, and getNm is shown as stored, without recasing.
            mViewHolder.nome.setText(g.getNm());
            mViewHolder.numero.setText(g.getNumm());
            mViewHolder.numero.setTextColor(Color.parseColor(squadra_tmp.getCt()));
            mViewHolder.nome.setTextColor(Color.parseColor(squadra_tmp.getCt()));
            mViewHolder.maglietta.setBackgroundColor(Color.parseColor(squadra_tmp.getC1()));
            mViewHolder.nome_esteso.setText(g.getN());

            // Unlike giocatore_adapter, zero counts as no score here: any value not above 0 shows
            // "S.V.".
            if(g.getPros_f11() > 0) mViewHolder.f11.setText(g.getPros_f11()+"");
            else mViewHolder.f11.setText("S.V.");

            // A new listener is set on every bind so it captures this row's player and the
            // adapter's team.
            mViewHolder.elimina_giocatore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	edit_time_checker etc = new edit_time_checker(activity_p, datasource);
					// When iCanModify returns false the click ends here and nothing is written.
					if(!etc.iCanModify()){
						return;
					}

                    datasource.SetPanchinaroGiocatoreFanta11(g.getId(), squadra_f11.getId());
                    edit.putBoolean("user_modified", true);
    				edit.putLong("data_tid", (new Date().getTime()/1000));
    				edit.commit();
                    // Only the two known host activities reload; for any other host, this click
                    // does not refresh the list.
                    if(activity_p instanceof DettagliSquadraFanta11Activity){
                        ((DettagliSquadraFanta11Activity) activity_p).updateGiocatori();
                    }
                    else if(activity_p instanceof  DettagliSquadraFanta11_ElencoGiocatori_Activity){
                        ((DettagliSquadraFanta11_ElencoGiocatori_Activity) activity_p).update_giocatori_rosa_formazione();
                    }
                }
            });

            // A long press opens DettagliGiocatoreActivity with the player id as the
            // "id_giocatore" extra; returning false leaves the event unconsumed.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent I = new Intent(activity_p, DettagliGiocatoreActivity.class);
                    I.putExtra("id_giocatore", g.getId());
                    activity_p.startActivity(I);
                    return false;
                }
            });
        }
        return convertView;
    }
    
    @Override
    public int getViewTypeCount() {
        // The two types match getItemViewType's 0 for real players and 1 for placeholders, so
        // recycled views stay within their own type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any id not above 0 counts as a placeholder, which covers the -1 entries and also a
        // player with id 0.
        return ArrayList_giocatori.get(position).getId() > 0 ? 0 : 1;
    }
    
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        MyHeaderViewHolder holder;
        if (convertView == null) {

            holder = new MyHeaderViewHolder();

            convertView = inflater.inflate(R.layout.item_header_giocatori_rosa_schierati, parent, false);

            holder.ruolo = (TextView) convertView.findViewById(R.id.textView_ruolo);

            convertView.setTag(holder);
        } else {
            holder = (MyHeaderViewHolder) convertView.getTag();
        }
        // Placeholders carry a role too, so each role gets a header; a role outside 1 to 4 keeps
        // the recycled header's text and colour.
        int ruolo = getItem(position).getR();

        if(ruolo == 1){
            holder.ruolo.setText("PORTIERI SCHIERATI");
            holder.ruolo.setBackgroundColor(Color.parseColor("#FF0000"));
        }
        else if(ruolo == 2){
            holder.ruolo.setText("DIFENSORI SCHIERATI");
            holder.ruolo.setBackgroundColor(Color.parseColor("#009933"));
        }
        else if(ruolo == 3){
            holder.ruolo.setText("CENTROCAMPISTI SCHIERATI");
            holder.ruolo.setBackgroundColor(Color.parseColor("#FF00FF"));
        }
        else if(ruolo == 4){
            holder.ruolo.setText("ATTACCANTI SCHIERATI");
            holder.ruolo.setBackgroundColor(Color.parseColor("#0066FF"));
        }

        return convertView;
    }
    
    @Override
    public long getHeaderId(int position) {
        // With the role as header id, consecutive items of one role, placeholder included, share a
        // header, which is why the insertion puts each placeholder next to its role.
        return getItem(position).getR();
    }

	public class MyHeaderViewHolder {
    	TextView ruolo;
	}

    /**
     * Cached child views of a real player row, kept in its tag; placeholder rows have no holder.
     */
    public class MyViewHolder{
        TextView nome, nome_esteso, numero, titolare, squadra_avversaria, schierato, f11, media_voto;
        RelativeLayout maglietta;
        ImageView elimina_giocatore, scudetto, consigliato;
        LinearLayout container;
    }
}
