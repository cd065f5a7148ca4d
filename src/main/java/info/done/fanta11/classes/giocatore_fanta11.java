/*
 * Plain value object pairing a player id with a fantasy team id and a titolare flag;
 * giocatore_adapter builds one with titolare 0 and passes it to DataSource.insertGiocatoreFanta11.
 */
package info.done.fanta11.classes;

public class giocatore_fanta11 {

	private int id_squadra_fanta11, id_giocatore, titolare;
	
	/**
	 * Sets all three ints to zero, the same values Java gives int fields by default.
	 */
	public giocatore_fanta11(){
		id_squadra_fanta11 = 0;
		id_giocatore = 0;
		titolare = 0;
	}
	
	public giocatore_fanta11(int id_squadra_fanta11, int id_giocatore, int titolare) {
		super();
		this.id_squadra_fanta11 = id_squadra_fanta11;
		this.id_giocatore = id_giocatore;
		this.titolare = titolare;
	}

	public int getId_squadra_fanta11() {
		return id_squadra_fanta11;
	}

	public void setId_squadra_fanta11(int id_squadra_fanta11) {
		this.id_squadra_fanta11 = id_squadra_fanta11;
	}

	public int getId_giocatore() {
		return id_giocatore;
	}

	public void setId_giocatore(int id_giocatore) {
		this.id_giocatore = id_giocatore;
	}

	public int getTitolare() {
		return titolare;
	}

	public void setTitolare(int titolare) {
		this.titolare = titolare;
	}
	
	
}
