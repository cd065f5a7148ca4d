/*
 * Feeds a sticky-header list with a fantasy team's roster, grouped by role. Before display it
 * splices a placeholder player with id -1 at the start of each role group. It does so in both the
 * player list and the parallel fantasy-player list, so the two stay index-aligned. Each real row
 * shows team colors, rating and next opponent. Its taps, gated by edit_time_checker, either delete
 * the player or toggle starter/bench through DataSource, then ask the hosting activity to reload
 * and stamp SharedPreferences.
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

public class giocatore_fanta11_rosa_adapter extends BaseAdapter implements StickyListHeadersAdapter{
    /**
     * Parallel to ArrayList_giocatori_fanta11: getView reads both at the same position, so every
     * insert into one must be mirrored in the other at the same index.
     */
    ArrayList<giocatore> ArrayList_giocatori = new ArrayList<>();
    ArrayList<giocatore_fanta11> ArrayList_giocatori_fanta11 = new ArrayList<>();
    /**
     * Indexed by team id minus 25; see the lookups in getView.
     */
    ArrayList<squadra> ArrayList_squadre = new ArrayList<>(); Context context; LayoutInflater inflater;
    DataSource datasource;
    Activity activity_p;
    /**
     * Index into each player's getStat_pag() list, choosing which rating source is shown in the
     * rating column.
     */
    int fonte_pagella;
    /**
     * Shared by both click listeners to stamp user_modified and data_tid after a change.
     */
    SharedPreferences.Editor edit;
    private int idSquadraFanta11;
    /**
     * Ids of players whose row shows the consigliato icon.
     */
    ArrayList<Integer> giocatori_consigliati;
    /**
     * The lists are kept by reference, so the placeholders inserted below also appear in the
     * caller's lists.
     */
    public giocatore_fanta11_rosa_adapter(SharedPreferences SharedP, Context context, ArrayList<giocatore> ArrayList_giocatori, ArrayList<giocatore_fanta11> ArrayList_giocatori_fanta11, int fonte_pagella, ArrayList<squadra> ArrayList_squadre, DataSource datasource, Activity act_p, int idSquadraFanta11, ArrayList<Integer> giocatori_consigliati){
        edit = SharedP.edit();
        this.ArrayList_giocatori = ArrayList_giocatori;
        this.ArrayList_giocatori_fanta11 = ArrayList_giocatori_fanta11;
        this.ArrayList_squadre = ArrayList_squadre;
        this.fonte_pagella = fonte_pagella;
        this.context = context;
        this.datasource = datasource;
        this.activity_p = act_p;
        this.inflater = LayoutInflater.from(this.context); this.idSquadraFanta11 = idSquadraFanta11;
        this.giocatori_consigliati = giocatori_consigliati;
        inserisciGiocatoriFinti();
    }

    /**
     * Re-runs the placeholder splice after every refresh, in case the caller refilled the lists
     * without placeholders. super runs first; inserisciGiocatoriFinti then calls this method
     * again, and on that second pass its guard returns at once.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        inserisciGiocatoriFinti();
    }

    // Inserts one placeholder player (id -1) per role so every section gets a header
    private void inserisciGiocatoriFinti()
    {
        // The splice has already happened if the first row is a placeholder. Without this check,
        // each notifyDataSetChanged would add four more rows, and the call at the end of this
        // method would recurse forever.
        if(ArrayList_giocatori.size() > 0 && ArrayList_giocatori.get(0).getId() < 0) return;
        giocatore P = new giocatore(); giocatore D = new giocatore(); giocatore C = new giocatore(); giocatore A = new giocatore();
        P.setR(1); P.setId(-1); D.setR(2); D.setId(-1); C.setR(3); C.setId(-1); A.setR(4); A.setId(-1);
        // On an empty list the result is just the four placeholders [P, D, C, A], since each
        // search below finds the placeholder just inserted.
        ArrayList_giocatori.add(0, P); ArrayList_giocatori_fanta11.add(0, new giocatore_fanta11()); int u = 0;
        // Finds the last role-1 index so D goes right after it. Example: [G(1), D1(2), C1(3),
        // A1(4)] becomes [P, G, D, D1, C, C1, A, A1]: P goes at 0, D at 2, C after D1 at 4 and A
        // after C1 at 6. Rows must already be sorted by role.
        for(int i=0; i<ArrayList_giocatori.size(); i++){ if(ArrayList_giocatori.get(i).getR() == 1) { u = i; }}
        ArrayList_giocatori.add(u+1, D); ArrayList_giocatori_fanta11.add(u+1, new giocatore_fanta11()); u = 0;
        for(int i=0; i<ArrayList_giocatori.size(); i++){ if(ArrayList_giocatori.get(i).getR() == 2) { u = i; }}
        ArrayList_giocatori.add(u+1, C); ArrayList_giocatori_fanta11.add(u+1, new giocatore_fanta11()); u = 0;
        for(int i=0; i<ArrayList_giocatori.size(); i++){ if(ArrayList_giocatori.get(i).getR() == 3) { u = i; }}
        ArrayList_giocatori.add(u+1, A); ArrayList_giocatori_fanta11.add(u+1, new giocatore_fanta11());
        // Re-enters the override above, which calls this method again; the guard stops there
        // because index 0 now holds P with id -1.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ArrayList_giocatori.size(); // total number of elements in the list
    }

    @Override
    public giocatore getItem(int position) {
        return ArrayList_giocatori.get(position); // single item in the list
    }

    @Override
    public long getItemId(int position) {
        return position; // index number
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Placeholder rows get an empty View, and the sticky list draws their role header above
        // them.
        if(getItemViewType(position) == 1){
            if(convertView == null){
                convertView = new View(activity_p);
            }
        } else {
            final MyViewHolder mViewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_giocatore_rosa, parent, false);
                mViewHolder = new MyViewHolder();

                mViewHolder.nome = (TextView) convertView.findViewById(R.id.textView_nome);
                mViewHolder.numero = (TextView) convertView.findViewById(R.id.textView_numero);
                mViewHolder.nome_esteso = (TextView) convertView.findViewById(R.id.textView_nome_esteso);
                mViewHolder.titolare = (TextView) convertView.findViewById(R.id.TextView_titolare);
                mViewHolder.media_voto = (TextView) convertView.findViewById(R.id.TextView_media_voto);
                mViewHolder.squadra_avversaria = (TextView) convertView.findViewById(R.id.TextView_squadra_avversaria);
                mViewHolder.schierato = (TextView) convertView.findViewById(R.id.textView_schierato);
                mViewHolder.f11 = (TextView) convertView.findViewById(R.id.textView_f11);
                mViewHolder.maglietta = (RelativeLayout) convertView.findViewById(R.id.layout_maglietta);
                mViewHolder.elimina_giocatore = (ImageView) convertView.findViewById(R.id.imageView_remove_player);
                mViewHolder.container = (LinearLayout) convertView.findViewById(R.id.container_0);
                mViewHolder.scudetto = (ImageView) convertView.findViewById(R.id.imageView_scudetto);
                mViewHolder.consigliato = (ImageView) convertView.findViewById(R.id.imageView_consigliato);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (MyViewHolder) convertView.getTag();
            }
            // g and gf come from the same index of the two parallel lists.
            final giocatore g = ArrayList_giocatori.get(position);
            // INVISIBLE rather than GONE keeps the row layout the same whether or not the icon
            // shows.
            if(giocatori_consigliati.contains(g.getId())) mViewHolder.consigliato.setVisibility(View.VISIBLE);
            else mViewHolder.consigliato.setVisibility(View.INVISIBLE);
            final giocatore_fanta11 gf = ArrayList_giocatori_fanta11.get(position);

            // Teams are looked up by id minus 25, so team id 25 is index 0 and 27 is index 2. An
            // id below 25 or past the list end throws IndexOutOfBoundsException.
            if(ArrayList_squadre.get(g.getSq() - 25).getLsx().equals("scud"))
            {
                mViewHolder.scudetto.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.scudetto.setVisibility(View.INVISIBLE);
            }

            mViewHolder.nome.setText(g.getNm());
            mViewHolder.numero.setText(g.getNumm());
            mViewHolder.numero.setTextColor(Color.parseColor(ArrayList_squadre.get(g.getSq() - 25).getCt()));
            mViewHolder.nome.setTextColor(Color.parseColor(ArrayList_squadre.get(g.getSq() - 25).getCt()));
            mViewHolder.maglietta.setBackgroundColor(Color.parseColor(ArrayList_squadre.get(g.getSq() - 25).getC1()));
            mViewHolder.nome_esteso.setText(g.getN());
            // Shows getPros_pr_tit() over the size of getStat_pag(); e.g. 3 with five entries
            // reads "3/5". Zero or less shows a dash.
            if(g.getPros_pr_tit() <= 0) mViewHolder.titolare.setText("-");
            else mViewHolder.titolare.setText((g.getPros_pr_tit()) + "/" + (g.getStat_pag().size()));
            // A negative value means no rating. String.format uses the device locale, so an
            // Italian locale yields "6,5", which the replace turns into "6.5".
            double media_voto_tmp = g.getStat_pag().get(fonte_pagella).getVoto();
            if(media_voto_tmp < 0) mViewHolder.media_voto.setText("-");
            else mViewHolder.media_voto.setText("" + String.format("%.1f", media_voto_tmp).replace(",", "."));
            // The next opponent uses the same id-minus-25 lookup.
            mViewHolder.squadra_avversaria.setText(" " + ArrayList_squadre.get(g.getPros_avv()-25).getN());

            // A new checker is made per bound row and captured by both click listeners below.
            // DataSource writes happen only when iCanModify() returns true.
            final edit_time_checker etc = new edit_time_checker(activity_p, datasource);

            // titolare 0 means bench: white background and no label. Any other value shades the
            // row and marks it SCHIERATO.
            if(gf.getTitolare() == 0){
                mViewHolder.container.setBackgroundColor(Color.parseColor("#FFFFFF"));
                mViewHolder.schierato.setText("");
            } else {
                mViewHolder.container.setBackgroundColor(Color.parseColor("#E4E6D1"));
                mViewHolder.schierato.setText("SCHIERATO");
            }
            // Removes this player from the fantasy team held in the idSquadraFanta11 field.
            mViewHolder.elimina_giocatore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(etc.iCanModify()) {
                        datasource.deleteGiocatoreFanta11DiSquadraFanta11(g.getId(), idSquadraFanta11);
                        // Refreshes whichever host activity is in use; the list screen also
                        // reloads its player list. Any other activity type gets no refresh.
                        if(activity_p instanceof DettagliSquadraFanta11Activity){
                            ((DettagliSquadraFanta11Activity) activity_p).updateGiocatori();
                        } else if(activity_p instanceof DettagliSquadraFanta11_ElencoGiocatori_Activity){
                            ((DettagliSquadraFanta11_ElencoGiocatori_Activity) activity_p).update_giocatori_rosa_formazione();
                            ((DettagliSquadraFanta11_ElencoGiocatori_Activity) activity_p).update_giocatori_elenco_giocaotori();
                        }

                        // Flags the local change and records its time in Unix seconds
                        // (milliseconds divided by 1000). commit writes synchronously.
                        edit.putBoolean("user_modified", true);
                        edit.putLong("data_tid", (new Date()).getTime() / 1000);
                        edit.commit();
                    }
                }
            });

            if(g.getPros_f11() <0){
                mViewHolder.f11.setText("-");
            } else {
                mViewHolder.f11.setText(g.getPros_f11() + "");
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(etc.iCanModify())
                    {
                        // Toggles the player: a bench row (titolare 0) becomes a starter, and any
                        // other value goes back to the bench.
                        if(gf.getTitolare() == 0)
                        {
                            // Uses the fantasy team id held in gf, not the idSquadraFanta11 field
                            // that the delete button uses.
                            datasource.SetTitolareGiocatoreFanta11(g.getId(), gf.getId_squadra_fanta11());
                        }else {
                            datasource.SetPanchinaroGiocatoreFanta11(g.getId(), gf.getId_squadra_fanta11());
                        }

                        edit.putBoolean("user_modified", true);
                        edit.putLong("data_tid", (new Date()).getTime() / 1000);
                        edit.commit();

                        if(activity_p instanceof DettagliSquadraFanta11Activity){
                            ((DettagliSquadraFanta11Activity) activity_p).updateGiocatori();
                        } else if(activity_p instanceof DettagliSquadraFanta11_ElencoGiocatori_Activity){
                            ((DettagliSquadraFanta11_ElencoGiocatori_Activity) activity_p).update_giocatori_rosa_formazione();
                        }
                    }
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent I = new Intent(activity_p, DettagliGiocatoreActivity.class);
                    I.putExtra("id_giocatore", g.getId());
                    activity_p.startActivity(I);
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    return true;
                }


            });
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount(){
        // Two types keep placeholder Views and inflated rows in separate recycling pools, so the
        // MyViewHolder cast of getTag() never receives a bare View.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Real players have positive ids. The -1 placeholders, and any id of 0, get type 1.
        return ArrayList_giocatori.get(position).getId() > 0 ? 0 : 1;
    }

    public class MyViewHolder {
        TextView nome; TextView nome_esteso; TextView numero;
        TextView titolare; LinearLayout container;
        TextView media_voto; TextView squadra_avversaria;
        TextView schierato; TextView f11;
        RelativeLayout maglietta; ImageView elimina_giocatore;
        ImageView scudetto; ImageView consigliato;
    }

    public class MyHeaderViewHolder {
        TextView ruolo;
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

        // Header text and color follow the row's role. A role outside 1 to 4 leaves a recycled
        // header showing its previous text and color.
        int ruolo = this.getItem(position).getR();
        if(ruolo == 1){
            holder.ruolo.setText("PORTIERI IN ROSA");
            holder.ruolo.setBackgroundColor(Color.parseColor("#FF0000"));
        } else if(ruolo == 2){
            holder.ruolo.setText("DIFENSORI IN ROSA");
            holder.ruolo.setBackgroundColor(Color.parseColor("#009933"));
        } else if(ruolo == 3){
            holder.ruolo.setText("CENTROCAMPISTI IN ROSA");
            holder.ruolo.setBackgroundColor(Color.parseColor("#FF00FF"));
        } else if(ruolo == 4){
            holder.ruolo.setText("ATTACCANTI IN ROSA");
            holder.ruolo.setBackgroundColor(Color.parseColor("#0066FF"));
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Using the role as header id makes consecutive rows of one role share a header, which is
        // why rows must stay grouped by role.
        return this.getItem(position).getR();
    }
}
