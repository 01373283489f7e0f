package ir.calvitix.myutils.utils;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtility {
    public interface onDataGot {
        public void onPreDataGet();
        public void onDataGet(Response response);
    }

    /**
     * Runs synchronously: onPreDataGet, then file parts, then form fields, then onDataGet.
     * listener must not be null. A JSON reply comes with resCode RES_CODE_OK; if the reply is not
     * JSON, onDataGet gets an empty JSONObject and resCode -1000, as Response(String) gives. An
     * IOException skips onDataGet.
     */
    public static void uploadFiles(String adrs, LinkedHashMap<String, String> formData, LinkedHashMap<String, File> fileData, onDataGot listener) throws IOException, JSONException {

        listener.onPreDataGet();
        String charset = "UTF-8";
        MultipartUtility multipart = new MultipartUtility(adrs, charset);

        for(Map.Entry<String, File> entry: fileData.entrySet()) {
            multipart.addFilePart(entry.getKey(), entry.getValue());
        }

        for(Map.Entry<String, String> entry: formData.entrySet()) {
            multipart.addFormField(entry.getKey(), entry.getValue());
        }

        String response = multipart.finish();
        Log.d("response multipart", response);

        JSONObject jsonObj = new JSONObject();
        int resCode = Response.RES_CODE_OK;

        try {
            jsonObj = new JSONObject(response);
        } catch (JSONException e) {
            resCode = -1000;
            e.printStackTrace();
        }


        listener.onDataGet(new Response(resCode, "", jsonObj));
    }
}
