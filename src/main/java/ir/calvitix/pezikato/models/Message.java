/*
 * Represents one chat message: id, date, text, an integer flag, an attachment URL and picture URLs
 * for both participants. Each participant picture can also be held as a PNG Base64 string, with
 * separate setter and getter pairs for the doc and user images that never touch each other's
 * string. Five public booleans mark the pairing; they start false because the constructor leaves
 * them alone.
 */
package ir.calvitix.pezikato.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Message {
    private int id, flag;
    /**
     * Both encoded strings start empty, which the getters treat as no image. The URLs are kept
     * separately and are never converted here.
     */
    private String date, text, doc_img_url, user_img_url, attachment_url, doc_img_encoded = "", user_img_encoded = "";
    public boolean isUserCenter = false, isCenterUser = false, isUserInsurance = false, isInsuranceUser = false, isSavabeq = false;

    public Message(int id, String date, String text, int flag, String attachment_url, String doc_img_url, String user_img_url){
        this.id = id;
        this.date = date;
        this.text = text;
        this.flag = flag;
        this.attachment_url = attachment_url;
        this.doc_img_url = doc_img_url;
        this.user_img_url = user_img_url;
    }

    /**
     * Decodes on every call and returns null for an empty string, a Base64 error, or bytes
     * BitmapFactory cannot read. getUserImgBmp below follows the same path on its own string.
     */
    public Bitmap getDocImgBmp(){
        if (doc_img_encoded.length()>0){
            try {
                byte[] encodeByte = Base64.decode(doc_img_encoded.getBytes(), Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            }catch (Exception e){
                return null;
            }
        }
        return null;
    }

    public Bitmap getUserImgBmp(){
        if (user_img_encoded.length()>0){
            try {
                byte[] encodeByte = Base64.decode(user_img_encoded.getBytes(), Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            }catch (Exception e){
                return null;
            }
        }
        return null;
    }

    /**
     * A null bitmap leaves the previous image in place. Otherwise the PNG bytes are Base64-encoded
     * with DEFAULT, the same flag the getters decode with, and setUserImgBmp does the same for the
     * user string.
     */
    public void setDocImgBmp(Bitmap bitmap){
        if (bitmap == null)
            return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        doc_img_encoded = Base64.encodeToString(b, Base64.DEFAULT);
    }

    public void setUserImgBmp(Bitmap bitmap){
        if (bitmap == null)
            return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        user_img_encoded = Base64.encodeToString(b, Base64.DEFAULT);
    }

    public String getDoc_img_url() {
        return doc_img_url;
    }

    public void setDoc_img_url(String doc_img_url) {
        this.doc_img_url = doc_img_url;
    }

    public String getUser_img_url() {
        return user_img_url;
    }

    public void setUser_img_url(String user_img_url) {
        this.user_img_url = user_img_url;
    }

    public String getAttachment_url() {
        return attachment_url;
    }

    public void setAttachment_url(String attachment_url) {
        this.attachment_url = attachment_url;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }


}
