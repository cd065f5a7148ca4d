/*
 * Holds a presenze count for one pair of id_stagione and id_giocatore, with every field defaulting
 * to 0.
 */
package info.done.fanta11.classes;

public class stagione_giocatore {

    private int id_giocatore = 0;
    private int id_stagione = 0;
    private int presenze = 0;

    public stagione_giocatore(){

    }

    /**
     * Arguments come in the order id_stagione, id_giocatore, presenze, unlike the field order, so
     * swapping the first two compiles but mixes up the ids.
     */
    public stagione_giocatore(int id_stagione, int id_giocatore, int presenze){
        this();

        this.id_giocatore = id_giocatore;
        this.id_stagione = id_stagione;
        this.presenze = presenze;
    }

    public int getId_giocatore() {
        return id_giocatore;
    }

    public void setId_giocatore(int id_giocatore) {
        this.id_giocatore = id_giocatore;
    }

    public int getId_stagione() {
        return id_stagione;
    }

    public void setId_stagione(int id_stagione) {
        this.id_stagione = id_stagione;
    }

    public int getPresenze() {
        return presenze;
    }

    public void setPresenze(int presenze) {
        this.presenze = presenze;
    }
}
