/*
 * Holds one rating of a player from one rating source: the player id, the source id and the score,
 * each zero until set.
 */
package info.done.fanta11.classes;

public class pagella_giocatore {
    private int id_giocatore = 0; private int id_pagella = 0; private double voto = 0.0;

    public pagella_giocatore(){}

    /**
     * The argument order is source id first, then player id.
     */
    public pagella_giocatore(int id_pagella, int id_giocatore, double voto)
    {
        this();
        this.id_giocatore = id_giocatore;
        this.id_pagella = id_pagella;
        this.voto = voto;
    }


    public int getId_pagella() {
        return id_pagella;
    }

    public void setId_pagella(int id_pagella) {
        this.id_pagella = id_pagella;
    }

    public int getId_giocatore() {
        return id_giocatore;
    }

    public void setId_giocatore(int id_giocatore) {
        this.id_giocatore = id_giocatore;
    }

    public double getVoto() {
        return voto;
    }

    public void setVoto(double voto) {
        this.voto = voto;
    }


}
