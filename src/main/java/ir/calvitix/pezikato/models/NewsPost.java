/*
 * Holds a news post's id, title, hit count, full text, publish time string and two picture URLs,
 * an m one and an xl one. Each size can also carry a fetched picture, stored as a PNG Base64
 * string through setImgMBmp or setImgXLBmp and rebuilt into a Bitmap by the matching getter. The
 * two sizes use separate strings, so setting one never affects the other.
 */
package ir.calvitix.pezikato.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class NewsPost {
    private int id, hits;
    /**
     * Both Base64 strings start empty, which the getters read as no picture; the constructor sets
     * only the URLs.
     */
    private String title, fullText, publish_up, img_url_m, img_url_xl, img_m_base64 = "", img_xl_base64 = "";

    public NewsPost(int id, String title, int hits, String fullText, String publish_up, String img_url_m, String img_url_xl){
        this.id = id;
        this.title = title;
        this.hits = hits;
        this.fullText = fullText;
        this.publish_up = publish_up;
        this.img_url_m = img_url_m;
        this.img_url_xl = img_url_xl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg_url_m() {
        return img_url_m;
    }

    public void setImg_url_m(String img_url_m) {
        this.img_url_m = img_url_m;
    }

    public String getImg_url_xl() {
        return img_url_xl;
    }

    public void setImg_url_xl(String img_url_xl) {
        this.img_url_xl = img_url_xl;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public String getFullText() {
        return fullText;
    }

    public void setFullText(String fullText) {
        this.fullText = fullText;
    }

    public String getPublish_up() {
        return publish_up;
    }

    public void setPublish_up(String publish_up) {
        this.publish_up = publish_up;
    }

    /**
     * Decodes afresh on each call and returns null when the string is empty, when Base64 decoding
     * throws, or when BitmapFactory cannot read the bytes. getImgXLBmp does the same on the xl
     * string.
     */
    public Bitmap getImgMBmp(){
        if (img_m_base64.length()>0){
            try {
                byte[] encodeByte = Base64.decode(img_m_base64.getBytes(), Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            }catch (Exception e){
                return null;
            }
        }
        return null;
    }

    public Bitmap getImgXLBmp(){
        if (img_xl_base64.length()>0){
            try {
                byte[] encodeByte = Base64.decode(img_xl_base64.getBytes(), Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            }catch (Exception e){
                return null;
            }
        }
        return null;
    }

    /**
     * A null bitmap is skipped, leaving any earlier picture in place. PNG ignores the quality
     * value of 100, and the DEFAULT flag matches the one the getters decode with. setImgXLBmp
     * works the same way on the xl string.
     */
    public void setImgMBmp(Bitmap bitmap){
        if (bitmap == null)
            return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        img_m_base64 = Base64.encodeToString(b, Base64.DEFAULT);
    }

    public void setImgXLBmp(Bitmap bitmap){
        if (bitmap == null)
            return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        img_xl_base64 = Base64.encodeToString(b, Base64.DEFAULT);
    }

}
