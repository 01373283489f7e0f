/*
 * Holds a server result as a code, a message and a JSON body, either given directly or parsed from
 * a JSON string. A string that fails to parse leaves the body null and sets code -1000 with a
 * fixed error message. showMessage shows the body's "msg" field in a dialog.
 */
package ir.calvitix.myutils.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {

    public static int RES_CODE_OK;

    private int resCode;
    private String msg;
    private JSONObject data = null;

    public void showMessage(Context context) {

        try {
            if(getData() != null) {
                // isNull is true for a missing key or a JSON null, so a dialog appears only when
                // "msg" holds a value.
                if (!getData().isNull("msg")) {
                    if(getData().getString("msg") != null)
                        Statics.showMsgDialog(context, getData().getString("msg"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Response(int err, String msg, JSONObject json) {
        resCode = err;
        this.msg = msg;
        data = json;
    }

    /**
     * On a successful parse only data is set, so resCode stays 0 and msg stays null.
     */
    public Response(String json) {
        try {
            data = new JSONObject(json);
        } catch (JSONException e) {
            resCode = -1000;
            msg = "خطایی رخ داده است. لطفا دوباره تلاش نمایید";
            e.printStackTrace();
        }
    }

    public int getResCode() {
        return resCode;
    }

    public String getResMsg() {
        return msg;
    }

    public JSONObject getData() {
        return data;
    }
}
