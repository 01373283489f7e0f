/*
 * Holds a server result as a code, a message and a JSON object. The String constructor parses a
 * raw body; when parsing fails it sets code -1000 and a fixed message and leaves data null.
 */
package ir.calvitix.myutils.view.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {

    public static int RES_CODE_OK;
    private int resCode;
    private String msg;

    private JSONObject data = null;

    public Response(int resCode, String msg, JSONObject data) {
        this.resCode = resCode;
        this.msg = msg;
        this.data = data;
    }

    /**
     * On success only data is set; resCode stays 0 and msg stays null.
     */
    public Response(String res) {
        try {
            data = new JSONObject(res);
        } catch (JSONException e) {
            resCode = -1000;
            msg = "\u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647 \u0627\u0633\u062a. \u0644\u0637\u0641\u0627 \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u0646\u0645\u0627\u06cc\u06cc\u062f";
            e.printStackTrace();
        }
    }


    public int getResCode() {
        return resCode;
    }

    public String getResMsg() {
        return this.msg;
    }

    public JSONObject getData() {
        return data;
    }

}
