/*
 * Holds an insurance company id and name for a spinner, both fixed at construction.
 */
package ir.calvitix.pezikato.models;

/**
 * An insurance company; id 0 is the placeholder ("all"/"choose") row of the spinners.
 */
public class Insurance {
    private int id;
    private String name;

    public Insurance(int id, String name) {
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
