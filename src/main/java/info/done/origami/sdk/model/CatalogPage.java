package info.done.origami.sdk.model;

import java.util.ArrayList;

/**
 * <p>
 * Classe che rappresenta l'oggetto <em>CatalogPage</em>: una pagina del catalogo. Esso contiene
 * le informazioni relative a una pagina. Come ad esempio l'id
 * della pagina e quello del catalogo ad essa afferente, la versione della pagina
 * e le azioni della pagina. Inoltre contiene i parametri <em>can_open</em> e <em>can_send</em>.
 * </p>
 * Il primo ci indica se la pagina è collegata correttamente con un'altra o altre pagine.
 * Il secondo parametro, invece, indica se è possibile o meno condividere la pagina.
 */
public class CatalogPage {
	private String id_page;
	private String id_catalogo;
	private int num;
	/**
	 * Text form of the page number, used by getTitleOrPageNumber instead of num.
	 */
	private String num_text;
	private int verp;
	private int verd;
	private int privato;
	/**
	 * Public and never initialised here, so it stays null until assigned. Action.compareTo orders
	 * actions by their index.
	 */
	public ArrayList<Action> azioni;
	private String tags;
	private String link;
	/**
	 * Holds one of the codes listed in getCan_open; the negative codes cover catalogs that are not
	 * downloaded, not subscribed, or on a different domain.
	 */
	private int can_open;
	private int can_send;
	private String title;
	private int favorite;

	/** 
	 * @return the tags
	 */
	public String getTags() {
		return tags;
	}

	/**
	 * @param Tags
	 *            the tags to set
	 */
	public void setTags(String Tags) {
		this.tags = Tags;
	}

	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}

	/**
	 * @param Link
	 *            the link to set
	 */
	public void setLink(String Link) {
		this.link = Link;
	}
	
	/**
	 * Va a recuperare il valore di <em>verifica apertura collegamento</em>.
	 * 
	 * <pre>Valori possibili:
	 * <ul>
	 *      <li>0  -&gt; pagina attuale (deploy associato al catalogo)</li>
	 *      <li>1  -&gt; pagine collegate (deploy diverso dal catalogo) senza
	 *                  download pagine collegate [verifica verd]</li>
	 *      <li>2  -&gt; pagine collegate (deploy diverso dal catalogo) scaricate
	 *                  da remoto [verifica verd]</li>
	 *      <li>-1 -&gt; link di un catalogo non scaricato e il parametro force_download impostato
	 *                  a 0 (non obbligatorio)</li>
	 *      <li>-2 -&gt; link di un catalogo non scaricato e il parametro force_download impostato a 1
	 *                  (obbligatorio)</li>
	 *      <li>-3 -&gt; link di un catalogo a cui non si è abbonati</li>
	 *      <li>-4 -&gt; catalogo/pagina collegati, abbonato ma dominio diverso</li>
	 * </ul></pre>
	 * 
	 * @return the can_open
	 */
	public int getCan_open() {
		return can_open;
	}

	/**
	 * Va a modificare il valore di <em>verifica apertura collegamento</em>.
	 * 
	 * <pre>Valori possibili:
	 * <ul>
	 *      <li>0  -&gt; pagina attuale (deploy associato al catalogo)</li>
	 *      <li>1  -&gt; pagine collegate (deploy diverso dal catalogo) senza download pagine
	 *                  collegate [verifica verd]</li>
	 *      <li>2  -&gt; pagine collegate (deploy diverso dal catalogo) scaricate da remoto
	 *                  [verifica verd]</li>
	 *      <li>-1 -&gt; link di un catalogo non scaricato e il parametro force_download impostato a 0
	 *                  (non obbligatorio)</li>
	 *      <li>-2 -&gt; link di un catalogo non scaricato e il parametro force_download impostato a 1
	 *                  (obbligatorio)</li>
	 *      <li>-3 -&gt; link di un catalogo a cui non si è abbonati</li>
	 *      <li>-4 -&gt; catalogo/pagina collegati, abbonato ma dominio diverso</li>
	 * </ul></pre>
	 *
	 * @param Can_open the can_open to set
	 */
	public void setCan_open(int Can_open) {
		this.can_open = Can_open;
	}

	/** 
	 * @return the can_send
     */
	public int getCan_send() {
		return can_send;
	}

	/**
	 * Va a modificare se si può o meno condividere la pagina
	 * @param Can_send
	 *            the can_send to set
	 */
	public void setCan_send(int Can_send) {
		this.can_send = Can_send;
	}

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param Title the title to set
     */
    public void setTitle(String Title) {
        this.title = Title;
    }

	/** 
	 * @return the num_text
	 */
	public String getNum_text() {
		return num_text;
	}

	/**
	 * @param numText 
	 * 				the num_text to set
	 */
	public void setNum_text(String numText) {
		this.num_text = numText;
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
	 * Va a recuperare la versione della pagina
	 * @return the verp
	 */
	public int getVerP() {
		return verp;
	}

	/**
	 * Va a modificare la versione della pagina
	 * @param VerP
	 *            the verp to set
	 */
	public void setVerP(int VerP) {
		this.verp = VerP;
	}

    /**
     * Va a recuperare la versione della pagina se si è abbonati
     * @return the verd
     */
    public int getVerD() {
        return verd;
    }

    /**
     * Va a modificare la versione della pagina se si è abbonati
     * @param VerD
     *            the verd to set
     */
    public void setVerD(int VerD) {
        this.verd = VerD;
    }

    /**
     * Va a recuperare lo stato di <em>privacy</em> della pagina
     * @return the private
     */
    public int getprivate() {
        return privato;
    }

    /**
     * Va a modificare lo stato di <em>privacy</em> della pagina.
     * @param privato
     *            the private to set
     */
    public void setprivate(int privato) {
        this.privato = privato;
    }

    /**
     * @return the id_page
     */
    public String getID() {
        return id_page;
    }

    /**
     * @param iD
     *            the id_page to set
     */
    public void setID(String iD) {
        this.id_page = iD;
    }

    /**
     * @return the id_catalogo
     */
    public String getID_catalogo() {
        return id_catalogo;
    }

    /**
     *
     * @param iD_catalogo
     *            the id_catalogo to set
     */
    public void setID_catalogo(String iD_catalogo) {
        this.id_catalogo = iD_catalogo;
    }

    /**
     * Imposta se questa pagina è preferita (cioè gestita nei preferiti)
     * @param favorite valore che indica se la pagina è preferita
     */
    public void setFavorite(int favorite) {

        this.favorite = favorite;
    }

    /**
     * Restituisce il valore che indica se questa pagina è preferita
     * (cioè gestita nei preferiti)
     * @return valore che indica se la pagina è preferita
     */
    public int getFavorite() {

        return favorite;
    }

	/**
	 * Restituisce {@code true} se la pagina ha un titolo
	 * @return {@code true} se la pagina ha un titolo, {@code false} altrimenti
	 */
    public boolean hasTitle() {

        // A whitespace-only title counts as no title.
        return this.title != null && this.title.trim().length() > 0;
    }

	/**
	 * Restituisce il titolo della pagina, se presente, oppure il numero (in testo)
	 * @param pageNumberFormat Il modello da usare per formattare il numero della pagina
	 * @return Il titolo della pagina oppure il numero (in testo) della pagina
	 * @see #hasTitle()
	 */
	public String getTitleOrPageNumber(String pageNumberFormat) {

		// The title is returned trimmed. Otherwise pageNumberFormat needs one placeholder that
		// accepts a String: "Pag. %s" with num_text "12" gives "Pag. 12", while a %d placeholder
		// throws IllegalFormatConversionException.
		return this.hasTitle() ? this.title.trim() : String.format(pageNumberFormat,
				this.getNum_text());
	}

	@Override
	public String toString() {
		// Only ids, versions and privacy are printed; actions, number and title are left out.
		return "CatalogPage [id_page=" + id_page + ", verp=" + verp + ", verd=" + verd + ", privato=" + privato + "]";
	}
}
