/*
 * Picks a suggested starting eleven for one fantasy team and returns the chosen players' ids.
 * updateSuggestedPlayers loads the team's roster from the DataSource and stores on each player the
 * historical rating for the team's source. It then splits the players by role and stops early if
 * FormazionePossibile finds the role minimums unmet. Next it keeps the best goalkeeper and lowers
 * a starting-probability threshold one pass at a time, refiltering outfield players each pass,
 * until one of the fixed formations fits; ordina ranks each role group before its top players are
 * taken. All lists are instance fields rebuilt at the start of every call, so results from an
 * earlier call don't carry over.
 */
package info.done.fanta11.tools;

import android.util.Log;

import info.done.fanta11.classes.giocatore;
import info.done.fanta11.classes.giocatore_fanta11;
import info.done.fanta11.classes.pagella_storico_giocatore;
import info.done.fanta11.classes.squadra_fanta11;
import info.done.fanta11.db.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class giocatori_consigliati {

    /**
     * Id of the fantasy team whose roster is read; set once at construction.
     */
    private int id_squadra_fanta11;
    /**
     * rosa holds every roster player found in the DataSource. The four role lists hold the current
     * candidates, then the chosen starters, for goalkeeper, defence, midfield and attack. The
     * scratch lists receive a copy of a group, are sorted by ordina, and only their top entries
     * are copied back.
     */
    ArrayList<giocatore> rosa, att_rosa, cen_rosa, dif_rosa, por_rosa, a_r, c_r, d_r, p_r;
    /**
     * Result of updateSuggestedPlayers: ids in the order goalkeeper, defenders, midfielders,
     * attackers.
     */
    ArrayList<Integer> giocatori_c;
    ArrayList<giocatore_fanta11> rosa_fanta11;
    squadra_fanta11 sq_f11;

    private DataSource datasource;

    /**
     * pagelle is the count of records from getAllPagelle and is the first threshold tried; fonte
     * is the index read from each player's historical ratings list.
     */
    int pagelle=0;
    int fonte=0;
    boolean valid=false;

    /**
     * Only stores its arguments; nothing is read from the DataSource until updateSuggestedPlayers
     * runs.
     */
    public giocatori_consigliati(int id_squadra_fanta11, DataSource datasource) {
        this.datasource = datasource;
        this.id_squadra_fanta11 = id_squadra_fanta11;
    }

    /**
     * True when the role lists hold at least 1 goalkeeper, 3 defenders, 3 midfielders and 1
     * attacker, and at least 11 players in all. With exactly those minimums, 1+3+3+1=8, the total
     * test still needs three more players from any role. Must run after the role lists are filled.
     */
    boolean FormazionePossibile() {
        return( ( por_rosa.size() + dif_rosa.size() + cen_rosa.size() + att_rosa.size() ) >= 11 &&
                por_rosa.size() >= 1 &&
                dif_rosa.size() >= 3 &&
                cen_rosa.size() >= 3 &&
                att_rosa.size() >= 1 );
    }

    /**
     * Returns 11 ids when a formation is found. It returns an empty list when the roster can't
     * meet the role minimums, or when no formation fits even at threshold -1. Each call re-reads
     * the DataSource.
     */
    public ArrayList<Integer> updateSuggestedPlayers() {
        rosa = new ArrayList<giocatore>();
        att_rosa = new ArrayList<giocatore>();
        cen_rosa = new ArrayList<giocatore>();
        dif_rosa = new ArrayList<giocatore>();
        por_rosa = new ArrayList<giocatore>();

        a_r = new ArrayList<giocatore>();
        c_r = new ArrayList<giocatore>();
        d_r = new ArrayList<giocatore>();
        p_r = new ArrayList<giocatore>();

        giocatori_c = new ArrayList<>();
        sq_f11 = datasource.getSquadraFanta11(id_squadra_fanta11);
        fonte = sq_f11.getFonte();
        pagelle = datasource.getAllPagelle().size();

        //  - carico la rosa
        rosa_fanta11 = datasource.getAllGiocatoriFanta11DiSquadraFanta11(id_squadra_fanta11);
        for (giocatore_fanta11 gf : rosa_fanta11) {
            giocatore g = datasource.getGiocatore(gf.getId_giocatore());
            // Roster entries with no matching giocatore record are skipped, so rosa can be smaller
            // than rosa_fanta11.
            if (g != null) {
                ArrayList<pagella_storico_giocatore> pags_storiche = datasource.getAllPagelleStoricheGiocatore(gf.getId_giocatore());
                // Needs each player's historical list to have an entry at index fonte; the rating
                // kept here is the last tie-breaker in ordina.
                g.setPag_temp(pags_storiche.get(fonte).getVoto());
                rosa.add(g);
            }
        }

        int pp = pagelle;
        // ruoli: 1 portiere, 2 difensore, 3 centrocampista, 4 attaccante
        for (giocatore g : rosa) {
            // Players with a role other than 1 to 4 go into no list and can never be picked.
            if (g.getR()==1) por_rosa.add(g);
            else if (g.getR()==2) dif_rosa.add(g);
            else if (g.getR()==3) cen_rosa.add(g);
            else if (g.getR()==4) att_rosa.add(g);
        }
        // verifico se è possibile schierare una formazione
        if( !FormazionePossibile() ) {
            Log.i("giocatori_consigliati","FORMAZIONE NON POSSIBILE");
            return giocatori_c;
        }

        else {
            // The goalkeeper is chosen once, before the threshold loop and without any threshold
            // filter; the loop never clears por_rosa. FormazionePossibile has already ensured at
            // least one goalkeeper, so get(0) succeeds.
            p_r.addAll(por_rosa);
            por_rosa.clear();
            ordina(p_r); //ordinati per gioco
            por_rosa.add(p_r.get(0));
        } //inizializzo correttamente i portieri! Sicuro che ci sono!

        // abbasso la soglia di probabilità di titolarità finché non trovo un modulo valido
        boolean p = false;
        // Each pass lowers pp by one, so thresholds run from pagelle down to -1 inclusive; with
        // pagelle 3 there are at most five passes (3, 2, 1, 0, -1).
        while (!p && pp >= -1) {
            // Outfield groups are rebuilt from the full roster at each new threshold.
            dif_rosa.clear();
            cen_rosa.clear();
            att_rosa.clear();
            d_r.clear();
            c_r.clear();
            a_r.clear();

            for (giocatore g : rosa) {
                // A player qualifies when getPros_pr_tit() is at least pp, so each lower threshold
                // admits more players.
                if (g.getPros_pr_tit() >= pp) {
                    if (g.getR()==2) dif_rosa.add(g);
                    else if (g.getR()==3) cen_rosa.add(g);
                    else if (g.getR()==4) att_rosa.add(g);
                }
            }

            // verifico moduli con 3 attaccanti
            if (att_rosa.size() >= 3) {
                    // Formations are tried from most attackers down, and within a group the first
                    // matching test wins. With 3 attackers, 5 midfielders and 4 defenders this
                    // branch gives 3-4-3 with the top 4 of 5 midfielders, not 4-3-3.
                    if (cen_rosa.size() >= 4 && dif_rosa.size() >= 3) {  // 343modux
                        // Each branch copies the group into its scratch list, sorts it and copies
                        // back only the first n. The role lists then hold exactly the chosen
                        // starters.
                        a_r.addAll(att_rosa);
                        att_rosa.clear();
                        ordina(a_r); //ordinati per gioco
                        att_rosa.add(a_r.get(0));
                        att_rosa.add(a_r.get(1));
                        att_rosa.add(a_r.get(2));

                        c_r.addAll(cen_rosa);
                        cen_rosa.clear();
                        ordina(c_r); //ordinati per gioco
                        cen_rosa.add(c_r.get(0));
                        cen_rosa.add(c_r.get(1));
                        cen_rosa.add(c_r.get(2));
                        cen_rosa.add(c_r.get(3));

                        d_r.addAll(dif_rosa);
                        dif_rosa.clear();
                        ordina(d_r); //ordinati per gioco
                        dif_rosa.add(d_r.get(0));
                        dif_rosa.add(d_r.get(1));
                        dif_rosa.add(d_r.get(2));

                        p = true;
                    } else if (cen_rosa.size() == 3 && dif_rosa.size() >= 4) { // 433modux
                        a_r.addAll(att_rosa);
                        att_rosa.clear();
                        ordina(a_r); //ordinati per gioco
                        att_rosa.add(a_r.get(0));
                        att_rosa.add(a_r.get(1));
                        att_rosa.add(a_r.get(2));

                        c_r.addAll(cen_rosa);
                        cen_rosa.clear();
                        ordina(c_r); //ordinati per gioco
                        cen_rosa.add(c_r.get(0));
                        cen_rosa.add(c_r.get(1));
                        cen_rosa.add(c_r.get(2));

                        d_r.addAll(dif_rosa);
                        dif_rosa.clear();
                        ordina(d_r); //ordinati per gioco
                        dif_rosa.add(d_r.get(0));
                        dif_rosa.add(d_r.get(1));
                        dif_rosa.add(d_r.get(2));
                        dif_rosa.add(d_r.get(3));

                        p = true;
                    }
                }
            // verifico moduli con 2 attaccanti
            if (!p && att_rosa.size() >= 2) {
                if (cen_rosa.size() >= 5 && dif_rosa.size() >= 3) { // 352modux
                    a_r.addAll(att_rosa);
                    att_rosa.clear();
                    ordina(a_r); //ordinati per gioco
                    att_rosa.add(a_r.get(0));
                    att_rosa.add(a_r.get(1));

                    c_r.addAll(cen_rosa);
                    cen_rosa.clear();
                    ordina(c_r); //ordinati per gioco
                    cen_rosa.add(c_r.get(0));
                    cen_rosa.add(c_r.get(1));
                    cen_rosa.add(c_r.get(2));
                    cen_rosa.add(c_r.get(3));
                    cen_rosa.add(c_r.get(4));

                    d_r.addAll(dif_rosa);
                    dif_rosa.clear();
                    ordina(d_r); //ordinati per gioco
                    dif_rosa.add(d_r.get(0));
                    dif_rosa.add(d_r.get(1));
                    dif_rosa.add(d_r.get(2));

                    p = true;
                } else if (cen_rosa.size() == 4 && dif_rosa.size() >= 4) { // 442modux
                    a_r.addAll(att_rosa);
                    att_rosa.clear();
                    ordina(a_r); //ordinati per gioco
                    att_rosa.add(a_r.get(0));
                    att_rosa.add(a_r.get(1));

                    c_r.addAll(cen_rosa);
                    cen_rosa.clear();
                    ordina(c_r); //ordinati per gioco
                    cen_rosa.add(c_r.get(0));
                    cen_rosa.add(c_r.get(1));
                    cen_rosa.add(c_r.get(2));
                    cen_rosa.add(c_r.get(3));

                    d_r.addAll(dif_rosa);
                    dif_rosa.clear();
                    ordina(d_r); //ordinati per gioco
                    dif_rosa.add(d_r.get(0));
                    dif_rosa.add(d_r.get(1));
                    dif_rosa.add(d_r.get(2));
                    dif_rosa.add(d_r.get(3));

                    p = true;
                } else if (cen_rosa.size() == 3 && dif_rosa.size() > 4) { // 532modux
                    a_r.addAll(att_rosa);
                    att_rosa.clear();
                    ordina(a_r); //ordinati per gioco
                    att_rosa.add(a_r.get(0));
                    att_rosa.add(a_r.get(1));

                    c_r.addAll(cen_rosa);
                    cen_rosa.clear();
                    ordina(c_r); //ordinati per gioco
                    cen_rosa.add(c_r.get(0));
                    cen_rosa.add(c_r.get(1));
                    cen_rosa.add(c_r.get(2));

                    d_r.addAll(dif_rosa);
                    dif_rosa.clear();
                    ordina(d_r); //ordinati per gioco
                    dif_rosa.add(d_r.get(0));
                    dif_rosa.add(d_r.get(1));
                    dif_rosa.add(d_r.get(2));
                    dif_rosa.add(d_r.get(3));
                    dif_rosa.add(d_r.get(4));

                    p = true;
                }
            }
            // verifico moduli con 1 attaccante
            if (!p && att_rosa.size() >= 1) {
                if (cen_rosa.size() >= 6 && dif_rosa.size() >= 3) { // 361modux
                    a_r.addAll(att_rosa);
                    att_rosa.clear();
                    ordina(a_r); //ordinati per gioco
                    att_rosa.add(a_r.get(0));

                    c_r.addAll(cen_rosa);
                    cen_rosa.clear();
                    ordina(c_r); //ordinati per gioco
                    cen_rosa.add(c_r.get(0));
                    cen_rosa.add(c_r.get(1));
                    cen_rosa.add(c_r.get(2));
                    cen_rosa.add(c_r.get(3));
                    cen_rosa.add(c_r.get(4));
                    cen_rosa.add(c_r.get(5));

                    d_r.addAll(dif_rosa);
                    dif_rosa.clear();
                    ordina(d_r); //ordinati per gioco
                    dif_rosa.add(d_r.get(0));
                    dif_rosa.add(d_r.get(1));
                    dif_rosa.add(d_r.get(2));

                    p = true;
                } else if (cen_rosa.size() == 5 && dif_rosa.size() >= 4) { // 451modux
                    a_r.addAll(att_rosa);
                    att_rosa.clear();
                    ordina(a_r); //ordinati per gioco
                    att_rosa.add(a_r.get(0));

                    c_r.addAll(cen_rosa);
                    cen_rosa.clear();
                    ordina(c_r); //ordinati per gioco
                    cen_rosa.add(c_r.get(0));
                    cen_rosa.add(c_r.get(1));
                    cen_rosa.add(c_r.get(2));
                    cen_rosa.add(c_r.get(3));
                    cen_rosa.add(c_r.get(4));

                    d_r.addAll(dif_rosa);
                    dif_rosa.clear();
                    ordina(d_r); //ordinati per gioco
                    dif_rosa.add(d_r.get(0));
                    dif_rosa.add(d_r.get(1));
                    dif_rosa.add(d_r.get(2));
                    dif_rosa.add(d_r.get(3));

                    p = true;
                } else if (cen_rosa.size() == 4 && dif_rosa.size() >= 5) { // 541modux
                    a_r.addAll(att_rosa);
                    att_rosa.clear();
                    ordina(a_r); //ordinati per gioco
                    att_rosa.add(a_r.get(0));

                    c_r.addAll(cen_rosa);
                    cen_rosa.clear();
                    ordina(c_r); //ordinati per gioco
                    cen_rosa.add(c_r.get(0));
                    cen_rosa.add(c_r.get(1));
                    cen_rosa.add(c_r.get(2));
                    cen_rosa.add(c_r.get(3));

                    d_r.addAll(dif_rosa);
                    dif_rosa.clear();
                    ordina(d_r); //ordinati per gioco
                    dif_rosa.add(d_r.get(0));
                    dif_rosa.add(d_r.get(1));
                    dif_rosa.add(d_r.get(2));
                    dif_rosa.add(d_r.get(3));
                    dif_rosa.add(d_r.get(4));

                    p = true;
                } else if (cen_rosa.size() == 3 && dif_rosa.size() >= 6) { // 631modux
                    a_r.addAll(att_rosa);
                    att_rosa.clear();
                    ordina(a_r); //ordinati per gioco
                    att_rosa.add(a_r.get(0));

                    c_r.addAll(cen_rosa);
                    cen_rosa.clear();
                    ordina(c_r); //ordinati per gioco
                    cen_rosa.add(c_r.get(0));
                    cen_rosa.add(c_r.get(1));
                    cen_rosa.add(c_r.get(2));

                    d_r.addAll(dif_rosa);
                    dif_rosa.clear();
                    ordina(d_r); //ordinati per gioco
                    dif_rosa.add(d_r.get(0));
                    dif_rosa.add(d_r.get(1));
                    dif_rosa.add(d_r.get(2));
                    dif_rosa.add(d_r.get(3));
                    dif_rosa.add(d_r.get(4));
                    dif_rosa.add(d_r.get(5));

                    p = true;
                }
            }
            if (!p && att_rosa.size() >= 1) {
                if (cen_rosa.size() >= 6 && dif_rosa.size() >= 3) { // 361modux
                    a_r.addAll(att_rosa);
                    att_rosa.clear();
                    ordina(a_r); //ordinati per gioco
                    att_rosa.add(a_r.get(0));

                    c_r.addAll(cen_rosa);
                    cen_rosa.clear();
                    ordina(c_r); //ordinati per gioco
                    cen_rosa.add(c_r.get(0));
                    cen_rosa.add(c_r.get(1));
                    cen_rosa.add(c_r.get(2));
                    cen_rosa.add(c_r.get(3));
                    cen_rosa.add(c_r.get(4));
                    cen_rosa.add(c_r.get(5));

                    d_r.addAll(dif_rosa);
                    dif_rosa.clear();
                    ordina(d_r); //ordinati per gioco
                    dif_rosa.add(d_r.get(0));
                    dif_rosa.add(d_r.get(1));
                    dif_rosa.add(d_r.get(2));

                    p = true;
                } else if (cen_rosa.size() == 5 && dif_rosa.size() >= 4) { // 451modux
                    a_r.addAll(att_rosa);
                    att_rosa.clear();
                    ordina(a_r); //ordinati per gioco
                    att_rosa.add(a_r.get(0));

                    c_r.addAll(cen_rosa);
                    cen_rosa.clear();
                    ordina(c_r); //ordinati per gioco
                    cen_rosa.add(c_r.get(0));
                    cen_rosa.add(c_r.get(1));
                    cen_rosa.add(c_r.get(2));
                    cen_rosa.add(c_r.get(3));
                    cen_rosa.add(c_r.get(4));

                    d_r.addAll(dif_rosa);
                    dif_rosa.clear();
                    ordina(d_r); //ordinati per gioco
                    dif_rosa.add(d_r.get(0));
                    dif_rosa.add(d_r.get(1));
                    dif_rosa.add(d_r.get(2));
                    dif_rosa.add(d_r.get(3));

                    p = true;
                } else if (cen_rosa.size() == 4 && dif_rosa.size() >= 5) { // 541modux
                    a_r.addAll(att_rosa);
                    att_rosa.clear();
                    ordina(a_r); //ordinati per gioco
                    att_rosa.add(a_r.get(0));

                    c_r.addAll(cen_rosa);
                    cen_rosa.clear();
                    ordina(c_r); //ordinati per gioco
                    cen_rosa.add(c_r.get(0));
                    cen_rosa.add(c_r.get(1));
                    cen_rosa.add(c_r.get(2));
                    cen_rosa.add(c_r.get(3));

                    d_r.addAll(dif_rosa);
                    dif_rosa.clear();
                    ordina(d_r); //ordinati per gioco
                    dif_rosa.add(d_r.get(0));
                    dif_rosa.add(d_r.get(1));
                    dif_rosa.add(d_r.get(2));
                    dif_rosa.add(d_r.get(3));
                    dif_rosa.add(d_r.get(4));

                    p = true;
                } else if (cen_rosa.size() == 3 && dif_rosa.size() >= 6) { // 631modux
                    a_r.addAll(att_rosa);
                    att_rosa.clear();
                    ordina(a_r); //ordinati per gioco
                    att_rosa.add(a_r.get(0));

                    c_r.addAll(cen_rosa);
                    cen_rosa.clear();
                    ordina(c_r); //ordinati per gioco
                    cen_rosa.add(c_r.get(0));
                    cen_rosa.add(c_r.get(1));
                    cen_rosa.add(c_r.get(2));

                    d_r.addAll(dif_rosa);
                    dif_rosa.clear();
                    ordina(d_r); //ordinati per gioco
                    dif_rosa.add(d_r.get(0));
                    dif_rosa.add(d_r.get(1));
                    dif_rosa.add(d_r.get(2));
                    dif_rosa.add(d_r.get(3));
                    dif_rosa.add(d_r.get(4));
                    dif_rosa.add(d_r.get(5));

                    p = true;
                }
            }
            // No formation fit at this threshold; the next pass admits players one point lower.
            pp--;
        }

        // When p is still false here, no formation fit at any threshold and the empty list is
        // returned.
        if(p) { // Fine Ciclo!!
            // trasferisco i titolari nell'array da ritornare
            giocatori_c.add(por_rosa.get(0).getId());
            // Defenders, midfielders and attackers follow the goalkeeper, each group in ordina's
            // ranking order.
            for (giocatore d : dif_rosa) giocatori_c.add(d.getId());
            for (giocatore c : cen_rosa) giocatori_c.add(c.getId());
            for (giocatore a : att_rosa) giocatori_c.add(a.getId());

            Log.i("giocatori_consigliati","FORMAZIONE POSSIBILE CREATA");
        }
        return giocatori_c;
    }

    // ordina una lista di giocatori per probabilità di titolarità, poi pros_f11, poi voto storico
    private void ordina(ArrayList<giocatore> G){
        // Sorts in place, with the highest value of each key first.
        Collections.sort(G, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                giocatore G1 = (giocatore) o1;
                giocatore G2 = (giocatore) o2;
                // Higher starting probability comes first; a positive result puts o1 after o2.
                int i = (G2.getPros_pr_tit()) - (G1.getPros_pr_tit());
                // On a tie, the higher getPros_f11() comes first.
                if(i==0) i = Long.compare(G2.getPros_f11(), G1.getPros_f11());
                // Then the higher historical rating comes first; the gap is scaled by 1000 and
                // truncated. A 6.0 player against a 6.5 player gives 500, so the 6.5 player sorts
                // first, while gaps under 0.001 count as ties.
                if(i==0) i = (int) ((G2.getPag_temp() - G1.getPag_temp())*1000);
                return i;
            }
        });

    }
}
