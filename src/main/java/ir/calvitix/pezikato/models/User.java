/*
 * Moves the logged-in user between a User object and local DbHandler storage. It also reads and
 * updates a few user values held in the cached general_info JSON. saveUserData and getUserData are
 * inverses, each field going to or coming from its own row. The login flag, credit and uuid
 * helpers are static and read storage on every call, so they need no User instance and always see
 * the latest write.
 */
package ir.calvitix.pezikato.models;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ir.calvitix.myutils.utils.DbHandler;
import ir.calvitix.pezikato.utils.Utils;

/**
 * The logged-in user. Every field is kept in its own DbHandler row ("user_" + field name), so a
 * field that was never saved comes back as the text "null", as DbHandler.getString returns it.
 */
public class User {
    private int id;
    private String img_url, f_name, l_name, mobile, password, email, gender, birthday;

    public User(int id, String img_url, String f_name, String l_name, String mobile, String password, String email, String gender, String birthday) {
        this.id = id;
        this.img_url = img_url;
        this.f_name = f_name;
        this.l_name = l_name;
        this.mobile = mobile;
        this.password = password;
        this.email = email;
        this.gender = gender;
        this.birthday = birthday;
    }

    public String getFirst_name() {
        return f_name;
    }

    public String getLast_name() {
        return l_name;
    }

    public String getMail() {
        return email;
    }

    public String getSex() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getImg() {
        return img_url;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Writes all nine fields, the password included, over the stored ones.
     */
    public void saveUserData(Context context) {
        DbHandler db = new DbHandler(context);
        // The id is stored as text, and getUserData parses it back.
        db.insertAndUpdate("user_id", String.valueOf(id), "");
        db.insertAndUpdate("user_img_url", img_url, "");
        db.insertAndUpdate("user_f_name", f_name, "");
        db.insertAndUpdate("user_l_name", l_name, "");
        db.insertAndUpdate("user_mobile", mobile, "");
        db.insertAndUpdate("user_password", password, "");
        db.insertAndUpdate("user_email", email, "");
        db.insertAndUpdate("user_gender", gender, "");
        db.insertAndUpdate("user_birthday", birthday, "");
    }

    /**
     * Never returns null; with nothing stored the id is 0 and every text is "null".
     */
    public static User getUserData(Context context) {
        DbHandler db = new DbHandler(context);
        int id = 0;
        try {
            // The "null" text from an empty store, or any non-numeric value, throws
            // NumberFormatException, which leaves id at 0.
            id = Integer.parseInt(db.getString("user_id", "value"));
        } catch (NumberFormatException e) {
            id = 0;
        }
        // Argument order follows the constructor: id, image URL, first name, last name, mobile,
        // password, email, gender, birthday.
        return new User(id,
                db.getString("user_img_url", "value"),
                db.getString("user_f_name", "value"),
                db.getString("user_l_name", "value"),
                db.getString("user_mobile", "value"),
                db.getString("user_password", "value"),
                db.getString("user_email", "value"),
                db.getString("user_gender", "value"),
                db.getString("user_birthday", "value"));
    }

    /**
     * Same key and value that FragmentEnterPassword writes directly after a login.
     */
    public static boolean isLogedIn(Context context) {
        // Only the exact text "true" counts, so a missing row, read back as "null", means logged
        // out.
        return new DbHandler(context).getString("logedIn", "value").equals("true");
    }

    public static void setLogedIn(Context context) {
        new DbHandler(context).insertAndUpdate("logedIn", "true", "");
    }

    public static void setLogedOut(Context context) {
        // The row is removed rather than set to false. The stored user fields stay in place.
        new DbHandler(context).delete("logedIn");
    }

    /**
     * data.credit of the cached general info; 0 when nothing usable is cached.
     */
    public static int getUserCredit(Context context) {
        try {
            // getInt also converts a numeric string such as "1500", so a credit written as text by
            // setUserCredit reads back as a number.
            return Utils.getGeneralInfo(context).getData().getJSONObject("data").getInt("credit");
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * Writes the credit into data.credit of the cached general info, so it shows until the next
     * general info refresh.
     */
    public static void setUserCredit(Context context, String credit) {
        try {
            JSONObject generalInfo = Utils.getGeneralInfo(context).getData();
            // The credit is put in as a string value.
            generalInfo.getJSONObject("data").put("credit", credit);
            // The whole modified document replaces the stored general_info row.
            new DbHandler(context).insertAndUpdate("general_info", generalInfo.toString(), "");
        } catch (JSONException e) {
            // On a JSON failure nothing is written, and the stored credit stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * The Sinch uuid the server keeps (data.uuid of the cached general info), or "null".
     */
    public static String getUserUUIDgenralInfo(Context context) {
        try {
            return Utils.getGeneralInfo(context).getData().getJSONObject("data").getString("uuid");
        } catch (JSONException e) {
            // A missing uuid gives the same "null" text as an empty DbHandler row, so both uuid
            // getters can be compared with equals.
            return "null";
        }
    }

    /**
     * The uuid DataHelper.setUserUUID pinned locally, or "null" before the first send.
     */
    public static String getUserUUIDdbhandler(Context context) {
        return new DbHandler(context).getString("userUUIDsent", "value");
    }
}
