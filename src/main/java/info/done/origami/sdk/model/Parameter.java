package info.done.origami.sdk.model;

/**
 * Holds one parameter of the catalogs feed (a par element): name, language, type, version and
 * its text content.
 */
public class Parameter {
	private String contenuto;
	private String lingua;
	private String nome;
	private String tipo;
	private int versione;

	public String getContenuto() {
		return contenuto;
	}
	public void setContenuto(String contenuto) {
		this.contenuto = contenuto;
	}
	public String getLingua() {
		return lingua;
	}
	public void setLingua(String lingua) {
		this.lingua = lingua;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public int getVersione() {
		return versione;
	}
	public void setVersione(int versione) {
		this.versione = versione;
	}
}
