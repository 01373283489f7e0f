package ir.calvitix.pezikato.models;

public class CenterMinimal extends Center{
    /**
     * Both flags start false and create_date starts null; the constructor sets none of them, so
     * callers must use the setters.
     */
    private boolean fm_flag, mm_flag;
    private String create_date;


    /**
     * Only the listed values come from the arguments; every other Center constructor argument is
     * passed as an empty string, false or null.
     */
    public CenterMinimal(int id, String name, String province, String address, String city, String mobile, String img_url, String lat, String lng, String workingHours, String message, String code){
        super(id, name, province, address, city, "", mobile, img_url, lat, lng, workingHours, message, "", false, "", "", null, null, "", code);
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
