/*
 * Keeps the id, names, category and coordinates of an insurance office in a small object that
 * never changes after construction.
 */
package ir.calvitix.pezikato.models;

/**
 * The part of a FreeInsurance that a map marker carries as Gson text; plain fields only.
 */
public class MinimalFreeInsurance {
    private int id, cat_id;
    private String name, description, catName;
    private double lat, lng;

    public MinimalFreeInsurance(int id, int cat_id, String name, String description, String catName, double lat, double lng) {
        this.id = id;
        this.cat_id = cat_id;
        this.name = name;
        this.description = description;
        this.catName = catName;
        this.lat = lat;
        this.lng = lng;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns description, under the same getter name as FreeInsurance.
     */
    public String getDiscription() {
        return description;
    }
}
