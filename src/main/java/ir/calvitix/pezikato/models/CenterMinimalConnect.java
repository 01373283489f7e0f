/*
 * Extends CenterForConnect with the pricing, activity, online and status strings a connect listing
 * needs, passing the parent's other constructor slots as empty strings, false or null. The status
 * argument goes both to the parent constructor and into a local field, and the overridden
 * setStatus and getStatus read and write only that local copy. The two flags, the creation date,
 * consultant_date, reserve_id and the two public booleans are not set by the constructor and are
 * filled later through setters or direct field access.
 */
package ir.calvitix.pezikato.models;

public class CenterMinimalConnect extends CenterForConnect{
    private boolean fm_flag, mm_flag;
    private String create_date, status;
    /**
     * These are package-private, so classes in the models package can read them directly as well
     * as through the getters. Prices and activity or online states are kept as strings, with no
     * parsing here.
     */
    String chatPrice, callPrice, is_active, consultant_type, uuid, is_online;
    public String consultant_date, reserve_id, status_title;
    /**
     * Both start false, and callers set them directly because no constructor argument or setter
     * covers them.
     */
    public boolean is_instant = false, canCancel = false;

    public CenterMinimalConnect(int id, String f_name, String l_name, String name, String city, String image_url, String lat, String lng, String mobile, String type_flag, String catName, String main_cat, String status, String chatPrice, String callPrice, String is_active, String status_title, String consultant_type, String uuid, String is_online){
        super(id, f_name, l_name, name, city, "", image_url, lat, lng, mobile, type_flag, catName, "", false, "", "", null, null, "", main_cat, status);
        this.status = status;
        this.chatPrice = chatPrice;
        this.status_title = status_title;
        this.callPrice = callPrice;
        this.is_active = is_active;
        this.consultant_type = consultant_type;
        this.uuid = uuid;
        this.is_online = is_online;

    }

    public String getIs_online() {
        return is_online;
    }

    public void setIs_online(String is_online) {
        this.is_online = is_online;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getStatus_title() {
        return status_title;
    }

    public void setStatus_title(String status_title) {
        this.status_title = status_title;
    }

    public String getConsultant_type() {
        return consultant_type;
    }

    public void setConsultant_type(String consultant_type) {
        this.consultant_type = consultant_type;
    }

    public String getIs_active() {
        return is_active;
    }

    public void setIs_active(String is_active) {
        this.is_active = is_active;
    }

    public String getChatPrice() {
        return chatPrice;
    }

    public void setChatPrice(String chatPrice) {
        this.chatPrice = chatPrice;
    }

    public String getCallPrice() {
        return callPrice;
    }

    public void setCallPrice(String callPrice) {
        this.callPrice = callPrice;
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

    /**
     * Writes only this class's status field, so a later getStatus here returns the new value.
     */
    @Override
    public void setStatus(String status){
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

}
