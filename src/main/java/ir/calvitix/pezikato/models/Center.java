/*
 * Holds one center or doctor record from server data. Apart from the constructor, only two things
 * can change: the favourite flag and the cached image. The image is kept as a Base64 PNG string,
 * so the object stays made of text, numbers and lists. setImgBmp encodes a Bitmap into that
 * string, and getImgBmp decodes it again on every call.
 */
package ir.calvitix.pezikato.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * A doctor or health center profile. Only plain fields are kept, so the object survives a Gson
 * round trip (map marker snippets); the image is held as Base64 PNG text.
 */
public class Center {
    private int id;
    /**
     * Everything is kept as received text, including lat and lng; type_flag is compared as text.
     */
    private String f_name, l_name, name, city, feature, image_url, lat, lng, mobile, type_flag, catName, tell, address, msc, description, main_cat;
    private boolean isFav;
    private ArrayList<Insurance> insurances;
    private ArrayList<SubCat> subCats;
    /**
     * Empty means no image, and only setImgBmp replaces it.
     */
    private String imgBmp = "";

    /**
     * Parameter order differs from field order: isFav comes before address, and description and
     * main_cat come last. Most arguments are strings, so a swap still compiles.
     */
    public Center(int id, String f_name, String l_name, String name, String city, String feature, String image_url, String lat, String lng, String mobile, String type_flag, String catName, String tell, boolean isFav, String address, String msc, ArrayList<Insurance> insurances, ArrayList<SubCat> subCats, String description, String main_cat) {
        this.id = id;
        this.f_name = f_name;
        this.l_name = l_name;
        this.name = name;
        this.city = city;
        this.feature = feature;
        this.image_url = image_url;
        this.lat = lat;
        this.lng = lng;
        this.mobile = mobile;
        this.type_flag = type_flag;
        this.catName = catName;
        this.tell = tell;
        this.isFav = isFav;
        this.address = address;
        this.msc = msc;
        this.insurances = insurances;
        this.subCats = subCats;
        this.description = description;
        this.main_cat = main_cat;
    }

    public int getId() {
        return id;
    }

    public String getF_name() {
        return f_name;
    }

    public String getL_name() {
        return l_name;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getFeature() {
        return feature;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getMobile() {
        return mobile;
    }

    public String getType_flag() {
        return type_flag;
    }

    /**
     * The category name (catName), shown as the speciality.
     */
    public String getMainCat() {
        // This returns catName, not main_cat; getMain_cat_id returns main_cat.
        return catName;
    }

    public String getTell() {
        return tell;
    }

    public boolean isFav() {
        return isFav;
    }

    public void setFav(boolean fav) {
        isFav = fav;
    }

    public String getAddress() {
        return address;
    }

    public String getMsc() {
        return msc;
    }

    public ArrayList<Insurance> getInsurances() {
        return insurances;
    }

    public ArrayList<SubCat> getSubCats() {
        return subCats;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The main_cat value (the category id).
     */
    public String getMain_cat_id() {
        return main_cat;
    }

    /**
     * Type flag "0" is a center, shown by its name; any other value is a person.
     */
    public String getPropetionalName() {
        // type_flag must not be null, because equals is called on it. With a flag of "1", f_name
        // "A" and l_name "B", the result is "A B".
        if (type_flag.equals("0"))
            return name;
        else {
            // A null name part prints as "null".
            return f_name + " " + l_name;
        }
    }

    /**
     * Returns null if nothing is stored or decoding fails.
     */
    public Bitmap getImgBmp() {
        if (imgBmp.length() > 0) {
            try {
                // Malformed Base64 throws IllegalArgumentException, which the catch turns into
                // null.
                byte[] encodeByte = Base64.decode(imgBmp.getBytes(), Base64.DEFAULT);
                // decodeByteArray itself returns null when the bytes are not an image.
                return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * A null bitmap leaves the stored image unchanged.
     */
    public void setImgBmp(Bitmap bitmap) {
        if (bitmap == null)
            return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        // The DEFAULT flags wrap the text in lines, and getImgBmp decodes it with the same flags.
        imgBmp = Base64.encodeToString(b, Base64.DEFAULT);
    }
}
