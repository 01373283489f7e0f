/*
 * Describes an insurance office with its contacts, category and map position. The core data is
 * fixed at construction, and the two flags and the create date are set afterwards through their
 * setters.
 */
package ir.calvitix.pezikato.models;

/**
 * An insurance office. The two flags and create_date are not constructor arguments; they stay
 * false/null until their setters are called.
 */
public class FreeInsurance {
    private int id, cat_id;
    private String mobile, name, site, address, description, tel, catName;
    /**
     * Coordinates here are doubles, unlike Center, where they are strings.
     */
    private double lat, lng;
    private boolean fm_flag, mm_flag;
    private String create_date;

    /**
     * The argument order is id, mobile, cat_id, then the texts, then lat and lng. Swapping the two
     * ints or the two doubles still compiles silently.
     */
    public FreeInsurance(int id, String mobile, int cat_id, String name, String site, String address, String description, String tel, String catName, double lat, double lng) {
        this.id = id;
        this.mobile = mobile;
        this.cat_id = cat_id;
        this.name = name;
        this.site = site;
        this.address = address;
        this.description = description;
        this.tel = tel;
        this.catName = catName;
        this.lat = lat;
        this.lng = lng;
    }

    public int getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getSite() {
        return site;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Returns description.
     */
    public String getDiscription() {
        return description;
    }

    public String getTel() {
        return tel;
    }

    /**
     * The name of the insurance category.
     */
    public String getParent() {
        return catName;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public boolean isFm_flag() {
        return fm_flag;
    }

    public void setFm_flag(boolean fm_flag) {
        this.fm_flag = fm_flag;
    }

    public boolean isMm_flag() {
        return mm_flag;
    }

    public void setMm_flag(boolean mm_flag) {
        this.mm_flag = mm_flag;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }
}
