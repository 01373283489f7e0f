/*
 * Pairs a speciality id with its display name; neither changes after construction.
 */
package ir.calvitix.pezikato.models;

/**
 * A speciality (spinner item); id 0 is the placeholder row.
 */
public class Special {
    private int id;
    private String name;

    public Special(int id, String name) {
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
