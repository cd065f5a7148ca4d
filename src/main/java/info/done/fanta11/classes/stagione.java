/*
 * A season as a bare id and name pair, filled by the two-argument constructor or the setters, with
 * no JSON reading.
 */
package info.done.fanta11.classes;

public class stagione {

    private int id = 0;
    private String nome = "";

    public stagione(){

    }

    public stagione(int id, String nome){
        this();

        this.id = id;
        this.nome = nome;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }
}
