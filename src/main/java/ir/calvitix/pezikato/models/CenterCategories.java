/*
 * Pairs a sub category id with its display name, both fixed at construction.
 */
package ir.calvitix.pezikato.models;

/**
 * A sub category of a CenterType (mainCats[i].subcats[j] of general info).
 */
public class CenterCategories {
    private int id;
    private String name;

    public CenterCategories(int id, String name) {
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
