/*
 * Holds a sub category id and name, fixed at construction.
 */
package ir.calvitix.pezikato.models;

public class SubCat {
    private int id;
    private String name;

    public SubCat(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
