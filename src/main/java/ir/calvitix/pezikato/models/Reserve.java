/*
 * Holds one reservation record: the doctor's id, name parts and image reference, a category name,
 * visit and creation dates, an integer flag, a type flag and a description. The constructor sets
 * all of these, and getters and setters expose them. A bitmap is kept separately as a Base64
 * string of PNG bytes, so setDoc_img_bmp and getDoc_img_bmp work as a pair. getPropetionalName
 * picks which name fields to show from type_flag.
 */
package ir.calvitix.pezikato.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Reserve {

    private int doc_id;
    private String doc_name, doc_fn, doc_ln, doc_img;
    /**
     * Starts empty, so getDoc_img_bmp returns null until setDoc_img_bmp has stored an image. It is
     * independent of doc_img, which only the constructor and setDoc_img fill.
     */
    private String doc_img_bmpString = "";
    private String catName;
    private String create_date, visit_date;
    private int flag;
    private String type_flag;
    private String description;


    public Reserve(int doc_id, String doc_name, String doc_fn, String doc_ln, String doc_img, int flag, String catName, String type_flag, String visit_date, String create_date,String description) {
        this.doc_id = doc_id;
        this.doc_name = doc_name;
        this.doc_fn = doc_fn;
        this.doc_ln = doc_ln;
        this.doc_img = doc_img;
        this.flag = flag;
        this.catName = catName;
        this.type_flag = type_flag;
        this.visit_date = visit_date;
        this.create_date = create_date;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDoc_id() {
        return doc_id;
    }

    public void setDoc_id(int doc_id) {
        this.doc_id = doc_id;
    }

    /**
     * Returns null in three cases: an empty string, text that is not valid Base64
     * (IllegalArgumentException), or any other exception. BitmapFactory also yields null when the
     * bytes are not a decodable image.
     */
    public Bitmap getDoc_img_bmp() {
        if (doc_img_bmpString.length() > 0) {
            byte[] imgBytes = null;
            try {

                try {
                    imgBytes = Base64.decode(doc_img_bmpString.getBytes(), Base64.DEFAULT);
                    return BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                } catch (IllegalArgumentException ioex) {
                    return null;
                }
            } catch (Exception ex) {
                return null;
            }
        } else {
            return null;
        }


    }

    public void setDoc_img_bmp(Bitmap bitmap) {
        // A null bitmap leaves any earlier stored image in place.
        if (bitmap == null) return;
        ByteArrayOutputStream boas = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect. The Base64.DEFAULT flag here
        // matches the one used for decoding.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, boas);

        byte[] imgBytes = boas.toByteArray();
        doc_img_bmpString = Base64.encodeToString(imgBytes, Base64.DEFAULT);
    }

    public String getPropetionalName() {
        // type_flag must be non-null. "0" returns doc_name; any other value joins first and last
        // name with a space, e.g. "first" and "last" give "first last".
        if (type_flag.equals("0"))
            return doc_name;
        else {
            return doc_fn + " " + doc_ln;
        }
    }

    public String getDoc_img() {
        return doc_img;
    }

    public void setDoc_img(String doc_img) {
        this.doc_img = doc_img;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public String getVisit_date() {
        return visit_date;
    }

    public void setVisit_date(String visit_date) {
        this.visit_date = visit_date;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }



}
