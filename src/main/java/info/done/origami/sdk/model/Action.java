package info.done.origami.sdk.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;

import it.weltalor.app.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe che rappresenta un'azione, ovvero un menu intelligente con un'azione agganciata
 */
public class Action implements Comparable<Action> {
	// Parametri generali
	private float x;
	private float y;
	private float w;
	private float h;
	// Parametri comando
	private String command;
	// Parametri grafici
	private String type;
	// Indice nella lista di azioni della pagina
	private int index;

    /**
     * rgv (visibile con stato catalogo abbonato) la pagina può essere visualizzata con stato di
     * abbonamento attivato
     * <ul>
     * <li>0: la pagina NON è visibile</li>
     * <li>1: la pagina può essere visualizzata solo con catalogo scaricato</li>
     * <li>2: la pagina può essere visualizzata con stato di abbonamento attivo anche collegato</li>
     * <li>3: la pagina può essere visualizzata con stato di abbonamento disattivato,
     *      solo catalogo scaricato</li>
     * <li>4: la pagina può essere visualizzata con stato di abbonamento
     *      disattivato anche collegato</li>
     * </ul>
     */
	private int rgv;

    /**
     * prv (visibile preview) la pagina è visibile nelle preview
     * <ul>
     * <li>0: la pagina è visibile</li>
     * <li>1: la pagina non è visibile nelle anteprime</li>
     * </ul>
     */
	private int prv;
	private String color;
	private String groupTitle;
	private String title;
	/**
	 * Never null after construction unless setArgs is given null. setArg, getArg and
	 * setArgsFromJSONString dereference it, and the command methods read fixed keys from it.
	 */
	private Map<String, String> args;

	/**
	 * Costruttore
	 */
    public Action() {
        super();
        // Created here so setArg and setArgsFromJSONString work on a fresh action without a prior
        // setArgs call.
        this.args = new HashMap<>();
    }

    /**
	 * Restituisce la posizione orizzontale (x) dell'origine dell'area
	 * 
	 * @return Posizione orizzontale nella pagina corrente
	 * 
	 */
	public float getX() {
		return x;
	}

	/**
	 * Modifica la posizione orizzontale dell'origine dell'area
	 * 
	 * @param x
	 *            Posizione orizzontale
	 */
	public void setX(float x) {
		this.x = x;
	}

	/**
	 * Restituisce la posizione verticale (y) dell'origine dell'area
	 * 
	 * @return Posizione verticale nella pagina corrente
	 */
	public float getY() {
		return y;
	}

	/**
	 * Modifica la posizione verticale dell'origine dell'area
	 * 
	 * @param y
	 *            Posizione verticale
	 */
	public void setY(float y) {
		this.y = y;
	}

	/**
	 * Restituisce la larghezza dell'area
	 * 
	 * @return Larghezza
	 */
	public float getW() {
		return w;
	}

	/**
	 * Modifica la larghezza dell'area
	 * 
	 * @param w
	 *            Larghezza
	 */
	public void setW(float w) {
		this.w = w;
	}

	/**
	 * Restituisce l'altezza dell'area
	 * 
	 * @return Altezza
	 */
	public float getH() {
		return h;
	}

	/**
	 * Modifica l'altezza dell'area
	 * 
	 * @param h
	 *            Altezza
	 */
	public void setH(float h) {
		this.h = h;
	}

	/**
	 * Restituisce il codice di comando
	 * 
	 * @return Codice (stringa di 2 caratteri)
	 */
	public String getCommand() {
		return command;
	}

	/**
	 * Modifica il codice di comando
	 * 
	 * @param command
	 *            Codice (stringa di 2 caratteri)
	 */
	public void setCommand(String command) {
		this.command = command;
	}

	/**
	 * Restituisce il tipo di menu (navigazione) utilizzato per l'area (P1, P2, ...)
	 * 
	 * @return Tipo del menu
	 */
	public String getType() {
		return type;
	}

	/**
	 * Imposta il tipo di menu (navigazione) utilizzato per l'area (P1, P2, ...)
	 * 
	 * @param type
	 *            Tipo
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * contatore per visualizzare in sequenza le varie aree
	 * 
	 * @return indice numerico
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Imposta il contatore per visualizzare in sequenza le varie aree
	 * 
	 * @param index
	 */
	public void setIndex(int index) {
		this.index = index;
	}

    /**
	 * (visibile con stato catalogo abbonato) la pagina può essere visualizzata con stato
	 * di abbonamento attivato
	 * <ul>
	 * <li>0: la pagina NON è visibile</li>
	 * <li>1: la pagina può essere visualizzata solo con catalogo scaricato</li>
	 * <li>2: la pagina può essere visualizzata con stato di
	 *       abbonamento attivo anche collegato</li>
	 * <li>3: la pagina può essere visualizzata con stato di
	 *       abbonamento disattivato,
	 *       solo catalogo scaricato</li>
	 * <li>4: la pagina può essere visualizzata con stato di abbonamento
	 *          disattivato anche collegato</li>
	 * </ul>
	 *
	 * @return valore numerico indicante lo stato
	 *         di visualizzazione
	 */
	public int getRgv() {
		return rgv;
	}

	/**
	 * La pagina può essere visualizzata con stato di abbonamento attivato
	 * @param rgv <ul>
	 * <li>0: la pagina NON è visibile</li>
	 * <li>1: la pagina può essere visualizzata solo con catalogo scaricato</li>
	 * <li>2: la pagina può essere visualizzata con stato di abbonamento attivo
	 *         anche collegato</li>
	 * <li>3: la pagina può essere visualizzata con stato di abbonamento disattivato,
	 *         solo catalogo scaricato</li>
	 * <li>4: la pagina può essere visualizzata con stato di abbonamento
	 *         disattivato anche collegato</li>
	 * </ul>
	 */
	public void setRgv(int rgv) {
		this.rgv = rgv;
	}

    /**
	 * @return numero che è 0 se la pagina è visibile nelle preview,
	 *          1 altrimenti
	 */
	public int getPrv() {
		return prv;
	}

	/**
	 * La pagina è visibile preview:
	 * <ul>
	 * <li>0: la pagina è visibile</li>
	 * <li>1: la pagina non è visibile nelle anteprime</li>
	 * </ul>
	 * @param prv 0: la pagina è visibile, 1: la pagina non è
	 *            visibile nelle anteprime
	 */
	public void setPrv(int prv) {
		this.prv = prv;
	}

	/**
	 * Restituisce il colore di sfondo dell'area
	 * 
	 * @return Colore (componenti R,G,B,A)
	 */
	public String getColor() {
		return color;
	}

	/**
	 * Modifica il colore di sfondo dell'area
	 * 
	 * @param color
	 *            Colore (componenti R,G,B,A)
	 */
	public void setColor(String color) {
		this.color = color;
	}
	
	/**
	 * Restituisce il titolo di gruppo
	 * 
	 * @return Codice group title
	 */
	public String getGroupTitle() {
		return groupTitle;
	}
	
	/**
	 * Modifica il titolo di gruppo
	 * 
	 * @param groupTitle Codice group title
	 */
	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}

	/**
	 * Restituisce il titolo dell'azione
	 * @return il titolo dell'azione
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Permette d'impostare il titolo dell'azione
	 * @param title titolo dell'azione
	 */
	public void setTitle(String title) {
		this.title = title;
	}

    /**
	 * Restituisce la mappa degli argomenti
	 *
	 * @return Mappa degli argomenti
	 */
	public Map<String, String> getArgs() {
		// Returns the live map, so changes made through it change this action's arguments.
		return args;
	}

	/**
	 * Modifica la mappa degli argomenti
	 * 
	 * @param args
	 *            Mappa degli argomenti
	 */
	public void setArgs(Map<String, String> args) {
		// Keeps the caller's map itself, so later setArg calls and the clear in
		// setArgsFromJSONString modify that same map.
		this.args = args;
	}

	/**
	 * Imposta un argomento
	 * 
	 * @param arg
	 *            Nome del campo
	 * @param value
	 *            Valore del campo
	 */
	public void setArg(String arg, String value) {
		this.args.put(arg, value);
	}

	/**
	 * Restituisce un argomento
	 * 
	 * @param arg
	 *            Nome del campo
	 * @return Valore del campo
	 */
	public String getArg(String arg) {
		return args.get(arg);
	}

	/**
	 * Restituisce gli argomenti come una singola stringa JSON
	 * 
	 * @return Stringa JSON
	 */
	public String getArgsAsJSONString() {
		JSONObject json = new JSONObject(this.args);
		return json.toString();
	}

	/**
	 * Imposta gli argomenti estraendoli da una stringa JSON
	 * 
	 * @param jsonstring
	 *            Stringa JSON
	 */
	public void setArgsFromJSONString(String jsonstring) {
		try {
			String s;
			// Cleared before parsing, so invalid JSON leaves the map empty rather than keeping the
			// previous arguments.
			args.clear();

			JSONObject json = new JSONObject(jsonstring);
			Iterator<String> iter = json.keys();
			while (iter.hasNext()) {
				s = iter.next();
				// optString turns non-string JSON values such as numbers or booleans into text, so
				// every stored value is a String.
				args.put(s, json.optString(s, ""));
			}

		} catch (JSONException e) {
			// JSON non valido: gli argomenti restano vuoti
		}
	}

	/**
	 * Indica se il punto delle coordinate specificate sta dentro l'azione
	 * @param tx coordinata x
	 * @param ty coordinata y
	 * @return {@code true} se il punto sta all'interno, {@code false} altrimenti
	 */
	public boolean containsPoint(float tx, float ty) {
		// The area runs from (x, y) to (x+w, y+h). RectF.contains includes the left and top edges
		// and excludes the right and bottom ones. With x=10 and w=20, tx=10 is inside but tx=30 is
		// not. A zero or negative w or h gives an empty rect that contains no point.
		RectF rect = new RectF(x, y, x+w, y+h);
		return rect.contains(tx, ty);
	}
	
	/**
	 * Restituisce una descrizione inerente al tipo di comando
	 * @param context Contesto Android da utilizzare
	 * @return La stringa che descrive il tipo di comando
	 */
	public String getLabel(Context context) {
		
		// A non-empty title takes priority and command is not read, so a null command only matters
		// when the title is null or empty.
		if (this.title != null && this.title.length() > 0) {
			return this.title;
		}
		
		int resID = R.string.action_type_unknown;
		// Past the title check, command must not be null. Codes without a case get the generic
		// unknown label.
		if (command.equals("CR")) {
			resID = R.string.action_type_CR;
		} else if (command.equals("EM")) {
			resID = R.string.action_type_EM;
		} else if (command.equals("FB")) {
			resID = R.string.action_type_FB;
		} else if (command.equals("TW")) {
			resID = R.string.action_type_TW;
		} else if (command.equals("GP")) {
			resID = R.string.action_type_GP;
		} else if (command.equals("GA")) {
			resID = R.string.action_type_GA;
		} else if (command.equals("LK")) {
			resID = R.string.action_type_LK;
		} else if (command.equals("LP")) {
			resID = R.string.action_type_LP;
		} else if (command.equals("MN")) {
			resID = R.string.action_type_MN;
		} else if (command.equals("NN")) {
			resID = R.string.action_type_NN;
		} else if (command.equals("NT")) {
			resID = R.string.action_type_NT;
		} else if (command.equals("YT")) {
			resID = R.string.action_type_YT;
		} else if (command.equals("LI")) {
			resID = R.string.action_type_LI;
		} else if (command.equals("WA")) {
			resID = R.string.action_type_WA;
		} else if (command.equals("CP")) {
			resID = R.string.action_type_CP;
		}
		
		return context.getString(resID);
	}
	
	/**
	 * Restituisce la descrizione completa del comando
	 * @param context Contesto Android da utilizzare
	 * @return Descrizione completa del comando
	 */
	public String getDescription(Context context) {
		// Commands without a case, including MN, NN and unknown codes, return this empty string.
		String desc = "";
		
		if (command.equals("CR")) {
			// CR needs both "code" and "description" in args; a missing key throws
			// NullPointerException. The ": " separator appears only when both trimmed values are
			// non-empty. Code "A1" and description "Sedia" give "A1: Sedia"; an empty description
			// gives "A1".
			desc = args.get("code").trim();
			if (args.get("code").trim().length() > 0 && args.get("description").trim().length() > 0) {
				desc += ": ";
			}
			desc += args.get("description").trim();
			
		} else if (command.equals("EM")) {
			// EM needs a "to" argument. The address is appended after a space, so an empty "to"
			// yields the no-recipient text followed by one trailing space.
			desc = context.getString(args.get("to").length() > 0 ? R.string.action_type_EM_description : R.string.action_type_EM_description_no_to)+" "+args.get("to");
			
		} else if (command.equals("FB")) {
			desc = context.getString(R.string.action_type_FB_description);
			
		} else if (command.equals("TW")) {
			desc = context.getString(R.string.action_type_TW_description);
			
		} else if (command.equals("GP")) {
			desc = context.getString(R.string.action_type_GP_description);
			
		} else if (command.equals("GA")) {
			// The remaining cases go through isCommandError, which throws if the argument key it
			// reads is missing.
			desc = !isCommandError() ? context.getString(R.string.action_type_GA_description) : context.getString(R.string.action_error_invalid);
			
		} else if (command.equals("LK")) {
			// When valid, LK shows the raw url argument instead of a localized string.
			desc = isCommandError() ? context.getString(R.string.action_error_invalid) : args.get("url");
			
		} else if (command.equals("NT")) {
			desc = isCommandError() ? context.getString(R.string.action_error_empty_note) : context.getString(R.string.action_type_NT_description);
			
		} else if (command.equals("YT")) {
			desc = !isCommandError() ? context.getString(R.string.action_type_YT_description) : context.getString(R.string.action_error_invalid);
			
		} else if (command.equals("LP")) {
			desc = !isCommandError() ? context.getString(R.string.action_type_LP_description) : context.getString(R.string.action_error_invalid);
			
		} else if (command.equals("LI")) {
			desc = !isCommandError() ? context.getString(R.string.action_type_LI_description) : context.getString(R.string.action_error_invalid);
			
		} else if (command.equals("WA")) {
			desc = !isCommandError() ? context.getString(R.string.action_type_WA_description) : context.getString(R.string.action_error_invalid);
			
		} else if (command.equals("CP")) {
			desc = !isCommandError() ? context.getString(R.string.action_type_CP_description) : context.getString(R.string.action_error_invalid);
			
		}
		
		return desc;
	}
	
	/**
	 * Restituisce l'icona del comando
	 * @return Risorsa Android
	 */
	public int getCommandIconResource() {
		// The else branch always overwrites this 0. Codes without a case, MN and NN included, get
		// the error icon.
		int icon = 0;
		
		if (command.equals("CR")) {
			icon = R.drawable.actionaddtocart;
			
		} else if (command.equals("EM")) {
			icon = R.drawable.actionmail;
			
		} else if (command.equals("FB")) {
			icon = R.drawable.actionfacebook;
			
		} else if (command.equals("TW")) {
			icon = R.drawable.actiontwitter;
			
		} else if (command.equals("GP")) {
			icon = R.drawable.actiongoogleplus;
			
		} else if (command.equals("GA")) {
			icon = R.drawable.actiongallery;
			
		} else if (command.equals("LK")) {
			icon = R.drawable.actionwebicon;
			
		} else if (command.equals("LP")) {
			icon = R.drawable.actionpageicon;
			
		} else if (command.equals("NT")) {
			icon = R.drawable.actionnoteicon;
			
		} else if (command.equals("YT")) {
			icon = R.drawable.actionyoutube;
			
		} else if (command.equals("LI")) {
			icon = R.drawable.actionlinkedin;
					
		} else if (command.equals("WA")) {
			icon = R.drawable.actionwhatsapp;
			
		} else if (command.equals("CP")) {
			icon = R.drawable.actioncopiaincolla;
			
		} else {
			icon = R.drawable.action_error;
		}
		
		return icon;
	}
	
	/**
	 * Indica se il comando è errato
	 * @return {@code true} se è errato, {@code false} altrimenti
	 */
	public boolean isCommandError() {
		// Starts as true, so codes without a case (MN, NN, unknown) count as errors. Values are
		// trimmed, so a whitespace-only argument counts as empty. A missing key throws
		// NullPointerException.
		boolean isError = true;
		
		if (command.equals("CR")) {
			isError = args.get("code").trim().length() == 0;
			
		} else if (command.equals("EM")) {
			isError = false; // anche con destinatario vuoto: non ritorna mai errore
			
		} else if (command.equals("FB")) {
			isError = false; // non ritorna mai errore
			
		} else if (command.equals("TW")) {
			isError = false; // non ritorna mai errore
			
		} else if (command.equals("GP")) {
			isError = false; // non ritorna mai errore
			
		} else if (command.equals("GA")) {
			isError = args.get("gallery").trim().length() == 0;
			
		} else if (command.equals("LK")) {
			isError = args.get("url").trim().length() == 0;
			
		} else if (command.equals("LP")) {
			isError = args.get("guid").trim().length() == 0;
			
		} else if (command.equals("NT")) {
			isError = args.get("text").trim().length() == 0;
			
		} else if (command.equals("YT")) {
			isError = args.get("url").trim().length() == 0;
			
		} else if (command.equals("LI")) {
			isError = args.get("url").trim().length() == 0;
			
		} else if (command.equals("WA")) {
			isError = args.get("text").trim().length() == 0;
			
		} else if (command.equals("CP")) {
			isError = args.get("text").trim().length() == 0;
			
		}
		
		return isError;
	}
	
	/**
	 * Restituisce l'icona dell'azione
	 * @return Risorsa Android
	 */
	public int getIconResource() {
		// Unknown types yield a transparent color resource rather than a drawable. Matching is
		// exact and case-sensitive ("p1" does not match), and type must not be null.
		int icon = android.R.color.transparent;
		
		if (type.equals("P1")) {
			icon = R.drawable.link;
			
		} else if (type.equals("P2")) {
			icon = R.drawable.nota;
			
		} else if (type.equals("P3")) {
			icon = R.drawable.vai_a_pag;
			
		} else if (type.equals("P4")) {
			icon = R.drawable.menu;
			
		} else if (type.equals("P5")) {
			icon = R.drawable.video;
			
		} else if (type.equals("P6")) {
			icon = R.drawable.more_img;
			
		} else if (type.equals("P7")) {
			icon = R.drawable.info;
			
		} else if (type.equals("P8")) {
			icon = R.drawable.manina;
			
		} else if (type.equals("P9")) {
			icon = R.drawable.allert;
			
		} else if (type.equals("P10")) {
			icon = R.drawable.richiedi_offerta;
			
		} else if (type.equals("P11")) {
			icon = R.drawable.mail;
			
		} else if (type.equals("P12")) {
			icon = R.drawable.carrello;
			
		} else if (type.equals("P13")) {
			icon = R.drawable.fb;
			
		} else if (type.equals("P14")) {
			icon = R.drawable.googleplus;
			
		} else if (type.equals("P15")) {
			icon = R.drawable.twitter;
			
		} else if (type.equals("P16")) {
			icon = R.drawable.condivisione;
			
		} else if (type.equals("P17")) {
			icon = R.drawable.linkedin;
		
		} else if (type.equals("P18")) {
			icon = R.drawable.whatsapp;
			
		} else if (type.equals("P19")) {
			icon = R.drawable.copiaincolla;
			
		}
		
		return icon;
	}

    /**
     * Il valore restituito da {@link #getColorAsInteger} in caso di colore di default
     */
    static final int DEFAULT_COLOR = 0;
	/**
	 * Converte il colore in stringa in un valore numerico di tipo int che rappresenta il colore
	 * @return Il colore in formato intero oppure {@link #DEFAULT_COLOR} in caso di errore
	 */
	public int getColorAsInteger() {
		
		// DEFAULT_COLOR is 0, the same int as a fully transparent "0,0,0,0", so callers cannot
		// tell a parse failure from that color.
		int color = DEFAULT_COLOR;
		
		if (this.color != null) {
			// Accetta sia la virgola sia il punto come separatore
			String[] colorsComponents = this.color.replace('.', ',').split(",");
			
			if (colorsComponents.length >= 4) {
				try {
					// Formato R,G,B,A
					color = Color.argb(Integer.parseInt(colorsComponents[3]),
							Integer.parseInt(colorsComponents[0]),
							Integer.parseInt(colorsComponents[1]),
							Integer.parseInt(colorsComponents[2]));
					
				} catch(NumberFormatException e) {
					// Malformed input

				}
			}
		}
		
		return color;
	}

	/**
	 * Confronto numerico per indice, usato per ordinare le azioni di una pagina
	 */
	@Override
	public int compareTo(Action another) {

		// Uses subtraction, so indexes must stay small enough that the difference cannot overflow
		// int.
		return this.index - another.index;
	}
	
	// Stampa a terminale
	@SuppressLint("DefaultLocale")
	@Override
	public String toString() {
		// Null fields print as "null". Because of the DefaultLocale suppression, the decimal
		// separator follows the device locale.
		return String.format("Action %s at (%.2f %.2f) of size (%.2f %.2f), %s %s, %s (%s)",
                command, this.x, this.y, this.w, this.h, this.type, this.color, this.title,
                this.groupTitle);
	}
}
