/*
 * Builds a reduced Center from twelve list-level values, filling the parent's remaining
 * constructor slots with empty strings, false and null. It adds two boolean markers and a creation
 * date string, which are set only through setters.
 */
package ir.calvitix.pezikato.models;

public class CenterMinimal extends Center{
    /**
     * Both start false and create_date starts null, because the constructor does not touch them.
     */
    private boolean fm_flag, mm_flag;
    private String create_date;


    public CenterMinimal(int id, String f_name, String l_name, String name, String city, String image_url, String lat, String lng, String mobile, String type_flag, String catName, String main_cat){
        super(id, f_name, l_name, name, city, "", image_url, lat, lng, mobile, type_flag, catName, "", false, "", "", null, null, "", main_cat);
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
