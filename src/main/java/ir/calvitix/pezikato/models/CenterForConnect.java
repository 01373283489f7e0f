/*
 * Extends Center with one status string. The status is passed after all Center arguments and can
 * be replaced through setStatus.
 */
package ir.calvitix.pezikato.models;

import java.util.ArrayList;

/**
 * A Center with the status of its consulting connection.
 */
public class CenterForConnect extends Center {
    private String status;

    public CenterForConnect(int id, String f_name, String l_name, String name, String city, String feature, String image_url, String lat, String lng, String mobile, String type_flag, String catName, String tell, boolean isFav, String address, String msc, ArrayList<Insurance> insurances, ArrayList<SubCat> subCats, String description, String main_cat, String status) {
        // The first twenty arguments pass to Center unchanged and in the same order.
        super(id, f_name, l_name, name, city, feature, image_url, lat, lng, mobile, type_flag, catName, tell, isFav, address, msc, insurances, subCats, description, main_cat);
        this.status = status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
