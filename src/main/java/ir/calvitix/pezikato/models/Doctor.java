/*
 * Extends User with a doctor's practice details: clinic latitude and longitude, address, city,
 * phone, center type, specialties, insurances, favorite state, two verification booleans, and
 * free-text description and features. Everything except the picture comes through the long
 * constructor, which hands the shared profile values to User and stores the rest here. The picture
 * is kept separately as a PNG Base64 string through setImgBmp and rebuilt on demand by getImgBmp,
 * independent of img_url.
 */
package ir.calvitix.pezikato.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class Doctor extends User {
    private double doctorLat, doctorLng;
    private String address, description, features;
    public String city;
    /**
     * These are package-private, so classes in the models package can read them directly without
     * the getters.
     */
    String centerType, clinicPhone, date, msc;
    private boolean isFav;
    boolean finacial_management_verified, marketing_management_verified;
    private ArrayList<Special> special;
    private ArrayList<Insurance> insurances;

    /**
     * Starts empty and changes only through setImgBmp, so getImgBmp returns null until an image
     * has been set.
     */
    String imgBmp = "";

    /**
     * Takes twenty-five positional arguments, many of the same type, so swapped strings or
     * booleans still compile. The nine User values are interleaved with doctor fields in this list
     * but are forwarded to super in User's own order.
     */
    public Doctor(int id, String f_name, String l_name, String gender, String centerType, String img_url, String email, boolean isFav, double doctorLat, double doctorLng, int flag, String mobile, String create_date, String username, ArrayList<Special> special, String address, ArrayList<Insurance> insurances, String city, String clinicPhone, boolean finacial_management_verified, boolean marketing_management_verified, String date, String msc, String features, String description){
        super(id, f_name, l_name, gender, img_url, email, mobile, create_date, username);
        // The special and insurances lists are stored by reference, so later changes to the
        // caller's lists show through the getters.
        this.special = special;
        this.doctorLat = doctorLat;
        this.doctorLng = doctorLng;
        this.address = address;
        this.insurances = insurances;
        this.city = city;
        this.centerType = centerType;
        this.isFav = isFav;
        this.clinicPhone = clinicPhone;
        this.finacial_management_verified = finacial_management_verified;
        this.marketing_management_verified = marketing_management_verified;
        this.msc = msc;
        this.date = date;
        this.description = description;
        this.features = features;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMsc() {
        return msc;
    }

    public void setMsc(String msc) {
        this.msc = msc;
    }

    public String getCenterType() {
        return centerType;
    }

    public void setCenterType(String centerType) {
        this.centerType = centerType;
    }

    public boolean isFinacial_management_verified() {
        return finacial_management_verified;
    }

    public void setFinacial_management_verified(boolean finacial_management_verified) {
        this.finacial_management_verified = finacial_management_verified;
    }

    public boolean isMarketing_management_verified() {
        return marketing_management_verified;
    }

    public void setMarketing_management_verified(boolean marketing_management_verified) {
        this.marketing_management_verified = marketing_management_verified;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getClinicPhone() {
        return clinicPhone;
    }

    public void setClinicPhone(String clinicPhone) {
        this.clinicPhone = clinicPhone;
    }

    public boolean isFav() {
        return isFav;
    }

    public void setFav(boolean fav) {
        isFav = fav;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Decodes the stored string on every call. It returns null when nothing is stored, when Base64
     * decoding throws, or when BitmapFactory rejects the bytes.
     */
    public Bitmap getImgBmp(){
        if (imgBmp.length()>0){
            try {
                byte[] encodeByte = Base64.decode(imgBmp.getBytes(), Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            }catch (Exception e){
                return null;
            }
        }
        return null;
    }

    /**
     * Ignores null, so an earlier image stays. Otherwise it replaces the stored string with a
     * Base64 DEFAULT encoding of PNG bytes, which getImgBmp decodes with the same flag.
     */
    public void setImgBmp(Bitmap bitmap){
        if (bitmap == null)
            return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        imgBmp = Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<Insurance> getInsurances() {
        return insurances;
    }

    public void setInsurances(ArrayList<Insurance> insurances) {
        this.insurances = insurances;
    }

    public ArrayList<Special> getSpecial() {
        return special;
    }

    public void setSpecial(ArrayList<Special> special) {
        this.special = special;
    }

    public double getDoctorLat() {
        return doctorLat;
    }

    public void setDoctorLat(double doctorLat) {
        this.doctorLat = doctorLat;
    }

    public double getDoctorLng() {
        return doctorLng;
    }

    public void setDoctorLng(double doctorLng) {
        this.doctorLng = doctorLng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
