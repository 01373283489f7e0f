/*
 * Groups a list of center categories under an id, a name and a doctor marker, all supplied at
 * construction and changeable by setters.
 */
package ir.calvitix.pezikato.models;

import java.util.ArrayList;

public class CenterType {
    private int id;
    private String name;
    /**
     * The constructor replaces this empty-list initializer with its argument, so passing null
     * leaves the field null.
     */
    private ArrayList<CenterCategories> categories = new ArrayList<>();
    private boolean isDoctor;

    public CenterType(int id, String name, ArrayList<CenterCategories> categories, boolean isDoctor){
        this.id = id;
        this.name = name;
        this.categories = categories;
        this.isDoctor = isDoctor;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, so any change a caller makes shows up in this object.
     */
    public ArrayList<CenterCategories> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<CenterCategories> categories) {
        this.categories = categories;
    }

    public boolean isDoctor() {
        return isDoctor;
    }

    public void setDoctor(boolean doctor) {
        isDoctor = doctor;
    }
}
