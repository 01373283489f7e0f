/*
 * Holds an agent's user record plus two integer verification markers. The constructor forwards
 * every profile argument to User unchanged and leaves both markers at 0 until their setters run.
 */
package ir.calvitix.pezikato.models;

public class Agent extends User{
    /**
     * Both stay 0 after construction, and only the setters below change them.
     */
    private int finacial_management_verified, management_verified;

    public Agent(int id, String f_name, String l_name, String gender, String img_url, String email, String mobile, String create_date, String username){
        super(id, f_name, l_name, gender, img_url, email, mobile, create_date, username);
    }

    public int getManagement_verified() {
        return management_verified;
    }

    public void setManagement_verified(int management_verified) {
        this.management_verified = management_verified;
    }

    public int getFinacial_management_verified() {
        return finacial_management_verified;
    }

    public void setFinacial_management_verified(int finacial_management_verified) {
        this.finacial_management_verified = finacial_management_verified;
    }
}
