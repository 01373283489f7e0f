/*
 * Represents one chat thread entry with a center: its date, center id, name and picture URL, last
 * message text, unread state and four role booleans. A picture can be attached with setImgBmp,
 * which compresses it to PNG and keeps it as a Base64 string. getImgBmp turns that string back
 * into a Bitmap on each call.
 */
package ir.calvitix.pezikato.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Conversation {
    public String date, centerName, centerImg, lastMsg;
    public int centerId;
    private boolean unread, isUserCenter, isUserInsurance, isInsuranceUser, isCenterUser;
    /**
     * Stays empty until setImgBmp stores an image, because the constructor never sets it; a fresh
     * instance therefore returns null from getImgBmp.
     */
    private String docImgString = "";

    /**
     * The booleans arrive in the order isUserCenter, isInsuranceUser, isCenterUser,
     * isUserInsurance, which differs from the field declaration order, so callers must match this
     * parameter list exactly.
     */
    public Conversation(String date, int centerId, String centerName, String centerImg, boolean unread, boolean isUserCenter, boolean isInsuranceUser, boolean isCenterUser, boolean isUserInsurance, String lastMsg){
        this.date = date;
        this.centerId = centerId;
        this.centerImg = centerImg;
        this.centerName = centerName;
        this.unread = unread;
        this.isUserCenter = isUserCenter;
        this.isCenterUser = isCenterUser;
        this.isUserInsurance = isUserInsurance;
        this.isInsuranceUser = isInsuranceUser;
        this.lastMsg = lastMsg;

    }

    public boolean isInsuranceUser() {
        return isInsuranceUser;
    }

    public void setInsuranceUser(boolean insuranceUser) {
        isInsuranceUser = insuranceUser;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public boolean isCenterUser() {
        return isCenterUser;
    }

    public void setCenterUser(boolean centerUser) {
        isCenterUser = centerUser;
    }

    public boolean isUserInsurance() {
        return isUserInsurance;
    }

    public void setUserInsurance(boolean userInsurance) {
        isUserInsurance = userInsurance;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    /**
     * Decodes anew on every call instead of caching the Bitmap. It returns null when nothing is
     * stored, when Base64 decoding throws, or when BitmapFactory cannot read the bytes.
     */
    public Bitmap getImgBmp(){
        if (docImgString.length()>0){
            try {
                byte[] encodeByte = Base64.decode(docImgString.getBytes(), Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            }catch (Exception e){
                return null;
            }
        }
        return null;
    }

    /**
     * A null bitmap is ignored, so any earlier image is kept. PNG is lossless, so the quality
     * value of 100 has no effect, and the DEFAULT flag matches the one getImgBmp decodes with.
     */
    public void setImgBmp(Bitmap bitmap){
        if (bitmap == null)
            return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        docImgString = Base64.encodeToString(b, Base64.DEFAULT);
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getCenterId() {
        return centerId;
    }

    public void setCenterId(int centerId) {
        this.centerId = centerId;
    }

    public String getCenterName() {
        return centerName;
    }

    public void setCenterName(String centerName) {
        this.centerName = centerName;
    }

    public String getCenterImg() {
        return centerImg;
    }

    public void setCenterImg(String centerImg) {
        this.centerImg = centerImg;
    }

    public boolean isUserCenter() {
        return isUserCenter;
    }

    public void setUserCenter(boolean userCenter) {
        isUserCenter = userCenter;
    }
}
