package info.done.origami.sdk.model;

import android.annotation.SuppressLint;

/**
 * Classe che rappresenta un prodotto nel carrello (catalogo)
 */
public class Cart {
	
	private String code;
	private String description;
	/**
	 * Starts at 0 until setQuantity is called.
	 */
	private int quantity = 0;
	private String idcatalogo;
	private String idpagina;
	
	/**
	 * Restituisce il codice prodotto
	 * 
	 * @return Stringa codice prodotto alfanumerico
	 */
	public String getCode() {
		return code;
	}
	
	/**
	 * Modifica il codice prodotto
	 * 
	 * @param code
	 *            Stringa codice prodotto alfanumerico
	 */
	public void setCode(String code) {
		this.code = code;
	}
	
	/**
	 * Restituisce la descrizione di questo prodotto
	 * 
	 * @return Descrizione
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Imposta la descrizione di questo prodotto
	 * 
	 * @param description
	 *            Descrizione
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Restituisce la quantità (numero intero) di questo prodotto
	 * 
	 * @return Quantità
	 */
	public int getQuantity() {
		return quantity;
	}
	
	/**
	 * Modifica la quantità di questo prodotto
	 * 
	 * @param qty
	 *            Quantità
	 */
	public void setQuantity(int qty) {
		this.quantity = qty;
	}

    /**
     * Restituisce l'id del catalogo collegato
     * @return l'id del catalogo collegato
     */
    public String getIdcatalogo() {

        return idcatalogo;
    }

    /**
     * Imposta l'id del catalogo collegato
     * @param idcatalogo l'id del catalogo collegato
     */
    public void setIdcatalogo(String idcatalogo) {

        this.idcatalogo = idcatalogo;
    }

    /**
     * Restituisce l'id della pagina collegata
     * @return l'id della pagina collegata
     */
    public String getIdpagina() {

        return idpagina;
    }

    /**
     * Imposta l'id della pagina collegata
     * @param idpagina l'id della pagina collegata
     */
    public void setIdpagina(String idpagina) {

        this.idpagina = idpagina;
    }

    /**
     * Indica se questo articolo ha una corrispondenza nel catalogo (ed è dunque "collegato")
     * @return {@code true} se ha riferimenti ad hoc, {@code false} altrimenti
     */
    public boolean hasLinkedPage() {

        // Both ids must be non-null and non-empty. A whitespace-only id still counts as linked.
        return (idcatalogo != null && idpagina != null) &&
                (idcatalogo.length() != 0 && idpagina.length() != 0);
    }

    // Stampa a terminale
	@SuppressLint("DefaultLocale")
	@Override
	public String toString() {
		// code and description must not be null. A blank description drops the ": " part: code
		// "A1" with quantity 3 gives "A1 (3x)", and with description "Sedia" gives "A1: Sedia
		// (3x)".
		return description.trim().length() == 0 ? String.format("%s (%dx)", code.trim(), quantity) :
                String.format("%s: %s (%dx)", code.trim(), description.trim(), quantity);
	}
}
