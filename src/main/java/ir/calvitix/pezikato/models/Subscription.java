/*
 * Holds one plan with its price, length in months and parent category. All values are fixed at
 * construction.
 */
package ir.calvitix.pezikato.models;

/**
 * A subscription plan (spinner item). price is in rials; parent_id is the category the plan
 * belongs to, -1 for the placeholder row.
 */
public class Subscription {
    private int id, price, months, parent_id;
    private String name;

    /**
     * Argument order puts name between months and parent_id, unlike the field declarations.
     */
    public Subscription(int id, int price, int months, String name, int parent_id) {
        this.id = id;
        this.price = price;
        this.months = months;
        this.name = name;
        this.parent_id = parent_id;
    }

    public int getId() {
        return id;
    }

    public int getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    public int getParent_id() {
        return parent_id;
    }
}
