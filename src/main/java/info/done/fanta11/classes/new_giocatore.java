/*
 * Holds one news item about a player: numeric id, title, link, a JSON object under linkRivista and
 * a creation time, all set through the constructor and changeable by setters.
 */
package info.done.fanta11.classes;

import org.json.JSONObject;

public class new_giocatore {
    private int id;
    private String titolo;
    private String link;
    private JSONObject linkRivista;
    /**
     * Unix time in seconds; news_giocatore_adapter multiplies it by 1000 before building a Date.
     */
    private long created;

    public new_giocatore(int id, String titolo, String link, JSONObject linkRivista, long created) {
        this.id = id;
        this.titolo = titolo;
        this.link = link;
        this.linkRivista = linkRivista;
        this.created = created;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitolo() {
        return titolo;
    }

    public void setTitolo(String titolo) {
        this.titolo = titolo;
    }

    public String getLink() {
        return link;
    }

    public JSONObject getLinkRivista()
    {
        return linkRivista;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLinkRivista(JSONObject linkRivista){this.linkRivista = linkRivista;}

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }
}
