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
     * listener must not be null. If the reply is not JSON, onDataGet gets an empty JSONObject. An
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

        try {
            jsonObj = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        listener.onDataGet(new Response(400, "", jsonObj));
    }
}
