/*
 * Holds one visit entry: visit and creation dates, a flag, a description and the booking user's
 * identity, plus six counters, all as public fields that the constructor fills. A picture can be
 * attached as a PNG Base64 string through setImgBmp and read back as a Bitmap through getImgBmp.
 */
package ir.calvitix.pezikato.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class DoctorTurn {

    /**
     * The six counters arrive as consecutive int parameters in the order total, wait_to_accept,
     * delined, visited, unvisited, accepted, so a swapped argument still compiles.
     */
    public int id, count_of_total, count_of_wait_to_accept, count_of_delined, count_of_visited, count_of_unvisited, count_of_accepted;
    public String visit_date, create_date, flag, description, user_id, f_name, l_name, gender, img_url, email, mobile;
    private String imgBmp = "";

    public DoctorTurn(int id, String visit_date, String create_date, String flag, String description, String user_id, String f_name, String l_name, String gender, String img_url, String email, String mobile, int count_of_total, int count_of_wait_to_accept, int count_of_delined, int count_of_visited, int count_of_unvisited, int count_of_accepted){

        this.id = id;
        this.visit_date = visit_date;
        this.create_date = create_date;
        this.flag = flag;
        this.description = description;
        this.user_id = user_id;
        this.f_name = f_name;
        this.l_name = l_name;
        this.gender = gender;
        this.img_url = img_url;
        this.email = email;
        this.mobile = mobile;
        this.count_of_total = count_of_total;
        this.count_of_wait_to_accept = count_of_wait_to_accept;
        this.count_of_delined = count_of_delined;
        this.count_of_visited = count_of_visited;
        this.count_of_accepted = count_of_accepted;
        this.count_of_unvisited = count_of_unvisited;
    }

    public Bitmap getImgBmp(){
        // Unlike the other models, this getter also checks for null. It returns null in that case,
        // and likewise for an empty string or undecodable data.
        if ((imgBmp !=null) && imgBmp.length()>0){
            try {
                byte[] encodeByte = Base64.decode(imgBmp.getBytes(), Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            }catch (Exception e){
                return null;
            }
        }
        return null;
    }

    public void setImgBmp(Bitmap bitmap){
        if (bitmap == null)
            return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        imgBmp = Base64.encodeToString(b, Base64.DEFAULT);
    }

}
