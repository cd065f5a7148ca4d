package info.done.origami.sdk.model;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <p>
 * Classe che rappresenta l'oggetto <em>Catalog</em>: un catalogo. Esso contiene le informazioni
 * sul catalogo
 * </p>
 * 
 * Questa classe, infatti, raccoglie informazioni sull'id del catalogo,
 * il nome del catalogo, la versione, il numero di pagine, la lingua del
 * catalogo e sui campi <pre><b>rgv</b>, <b>prv</b> ed <b>orientation</b></pre>
 * <p>
 * Inoltre contiene la lista di tutte le pagine (<em>{@link CatalogPage}</em>)
 * del catalogo stesso.
 */
public class Catalog {
	private String id_cat;
	private String name;
	private String description;
	private int versione;
	private int num;
	private String lingua;
	private String tag;

    /**
     * rgv (visibile con stato catalogo abbonato) la pagina può essere visualizzata con stato di
     * abbonamento attivato
     * <ul>
     * <li>0: il catalogo NON è visibile</li>
     * <li>1: il catalogo può essere visualizzato solo con catalogo scaricato</li>
     * <li>2: il catalogo può essere visualizzato con stato di abbonamento attivo anche collegato</li>
     * <li>3: il catalogo può essere visualizzato con stato di abbonamento disattivato,
     *      solo catalogo scaricato</li>
     * <li>4: la pagina può essere visualizzata con stato di abbonamento disattivato anche collegato</li>
     * </ul>
     */
	private int rgv;

    /**
     * prv (visibile preview) la pagina è visibile nelle preview
     * <ul>
     * <li>0: il catalogo è visibile</li>
     * <li>1: il catalogo non è visibile nelle anteprime</li>
     * </ul>
     */
	private int prv;
	/**
	 * Holds 0, 1 or 2 as listed in setOrientation. Every string parsed by setOrientationFromString
	 * maps to one of these.
	 */
	private int orientation;

    /**
     * Lista delle pagine del catalogo
     */
	public ArrayList<CatalogPage> pages = new ArrayList<>();
	private String coverPathID;


    /**
     * @return path absolute del file di cover catalogo
     */
    public String getCoverPathID() {

        return coverPathID;
    }

    public void setCoverPathID(String coverPathID) {

        this.coverPathID = coverPathID;
    }

	/** 
	 * @return the id_cat
	 */
	public String getIdCat() {
		return id_cat;
	}

	/**
	 * @param idCat 
	 * 				the id_cat to set
	 */
	public void setIdCat(String idCat) {
		this.id_cat = idCat;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param Name
	 *            the name to set
	 */
	public void setName(String Name) {
		this.name = Name;
	}

	/**
	 * @return the versione
	 */
	public int getVersione() {
		return versione;
	}

	/**
	 * @param Versione
	 *            the versione to set
	 */
	public void setVersione(int Versione) {
		this.versione = Versione;
	}

	/**
	 * @return the num
	 */
	public int getNum() {
		return num;
	}

	/**
	 * @param Num
	 *            the num to set
	 */
	public void setNum(int Num) {
		this.num = Num;
	}

	/**
	 * @return the lingua
	 */
	public String getLingua() {
		return lingua;
	}

	/**
	 * @param Lingua
	 *            the lingua to set
	 */
	public void setLingua(String Lingua) {
		this.lingua = Lingua;
	}

	/**
	 * Va a recuperare il valore di <em>visibile con stato catalogo abbonato</em>.
	 * 
	 * <p>La pagina potrà essere - a seconda del proprio stato di abbonamento
	 * (attivo o disattivato) - visualizzata nei seguenti modi:</p>
	 * 
	 * <pre><ul>
	 * <li><b>0</b>: il catalogo <b>NON</b> è visibile</li>
	 * <li><b>1</b>: la pagina può essere visualizzata solo con catalogo scaricato</li>
	 * <li><b>2</b>: la pagina può essere visualizzata con stato di
	 *      abbonamento attivo anche collegato</li>
	 * <li><b>3</b>: la pagina può essere visualizzata con stato di
	 *      abbonamento disattivato,
	 *      solo catalogo scaricato</li>
	 * <li><b>4</b>: la pagina può essere visualizzata con stato di abbonamento
	 *      disattivato anche collegato</li>
	 * </ul>
	 * </pre>
	 * 
	 * @return the rgv Valore numerico indicante lo stato di visualizzazione
	 */
	public int getRgv() {
		return rgv;
	}

	/**
	 * Va a modificare il valore di <em>visibile stato catalogo abbonato</em>
	 * @param Rgv
	 *            the rgv to set
	 */
	public void setRgv(int Rgv) {
		this.rgv = Rgv;
	}

	/**
	 * Va a recuperare il valore visibile preview
	 * @return the prv
	 */
	public int getPrv() {
		return prv;
	}

	/**
	 * @param Prv
	 *            the prv to set
	 */
	public void setPrv(int Prv) {
		this.prv = Prv;
	}

	/**
	 * Va a recuperare l'orientamento del catalogo
	 * @return the orientation
	 */
	public int getOrientation() {
		return orientation;
	}

	/**
	 * Va a impostare l'orientamento del catalogo.
	 * 
	 * valori ammessi:
	 * <pre>
	 * <ul>
	 * 	<li>0: Landscape/Portrait</li>
	 * 	<li>1: Portrait</li>
	 * 	<li>2: Landscape</li>
	 * </ul>
	 * </pre>
	 * 
	 * @param Orientation
	 *            the <code>orientation</code> to set
	 */
	public void setOrientation(int Orientation) {
		this.orientation = Orientation;
	}

	/**
	 * Imposta l'orientamento leggendo una stringa
	 * 
	 * Questo metodo imposta l'orientamento mediante la seguente conversione:
	 * 
	 * <pre><ul>
	 * <li><b>"p"</b> e <b>"pp"</b> = 1</li>
	 * <li><b>"l"</b> e <b>"ll"</b> = 2</li>
	 * <li>default = 0</li>
	 * </ul></pre>
	 * <p>
	 * @param value Stringa dalla quale recuperare l'orientamento
	 */
	public void setOrientationFromString(String value) {
		// value must not be null. Matching is case-sensitive, so "P", "lp" or "" all become 0.
		if (value.equals("p") || value.equals("pp")) {
			orientation = 1;
		} else if (value.equals("l") || value.equals("ll")) {
			orientation = 2;
		} else {
			orientation = 0;
		}
	}

	/**
	 * Restituisce l'orientamento del catalogo in formato stringa
	 * 
	 * Questo metodo, mediante uno <code>switch statement</code> <b>java</b>
	 * gestisce la seguente conversione:
	 * 
	 * <pre><ul>
	 * <li>1 = "p"</li>
	 * <li>2 = "l"</li>
	 * <li>default = "lp"</li>
	 * </ul></pre>
	 * <p>
	 * @return the orientation in string format
	 */
	public String getOrientationString() {
		// The inverse of setOrientationFromString only up to normalisation: "pp" becomes 1 and
		// comes back as "p". The default "lp" parses back to 0.
		String orientationStr = null;
		switch (orientation) {
			case 1:
				orientationStr = "p";
				break;
			case 2:
				orientationStr = "l";
				break;
			default:
				orientationStr = "lp";
		}
		return orientationStr;
	}

	/**
	 * Questo metodo restituisce la pagina corrispondente al GUID indicato
	 * quale argomento.
	 * 
	 * Se il GUID non corrisponde a nessuna pagina specifica allora verrà
	 * restituito <code>null</code>
	 * 
	 * @param pguid GUID (univoco) della pagina da ottenere
	 * @return Pagina del catalogo se esiste oppure <code>null</code>
	 */
	public CatalogPage searchPageByGUID(String pguid) {
		// Linear scan in list order; with duplicate IDs the first page wins. Any page with a null
		// ID throws NullPointerException. A null pguid never matches, so it returns null.
		Iterator<CatalogPage> iterator = this.pages.iterator();
		while (iterator.hasNext()) {
			CatalogPage pp = iterator.next();
			if (pp.getID().equals(pguid)) {
				return pp;
			}
		}
		
		return null;
	}

	@Override
	public String toString() {
		// Prints every page through CatalogPage.toString. Description, tag and coverPathID are
		// left out.
		return "Catalog [id_cat=" + id_cat + ", name=" + name + ", versione=" + versione + ", num=" + num + ", lingua=" + lingua + ", rgv=" + rgv + ", prv=" + prv + ", orientation=" + orientation + ", pages=" + pages.toString()
				+ "]";
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the tag
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * @param tag the tag to set
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}
}
