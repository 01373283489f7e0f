/*
 * Holds a news category's id, name and image URL, all fixed at construction.
 */
package ir.calvitix.pezikato.models;

public class NewsCategory {
    private int id;
    private String name, img_url;

    public NewsCategory(int id, String name, String img_url) {
        this.id = id;
        this.name = name;
        this.img_url = img_url;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg_url() {
        return img_url;
    }
}
