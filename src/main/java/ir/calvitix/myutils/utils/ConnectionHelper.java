/*
 * Static HTTP helper that sends GET, POST or PATCH requests with `HttpURLConnection` and returns
 * the whole response body as one string. `isAppVerified` wraps a single GET in an `AsyncTask` and
 * reports to a `listenersString` callback. Both `getData` overloads lead to the six-argument
 * version, which uses the static username and password unless others are passed in. POST and PATCH
 * bodies are form-encoded by `getPostDataString`. Network absence and I/O failures never throw to
 * the caller; they yield an empty or partial string.
 */
package ir.calvitix.myutils.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ConnectionHelper {
    /**
     * Default credentials for the four-argument `getData`; while the username is empty no
     * Authorization header is sent.
     */
    private static String username = "";
    private static String password = "";
    private static String api_address = "http://www.api.clinic.example/v1/";

    /**
     * `onPreDataGet` runs on the UI thread before the request starts, the GET itself runs on a
     * worker thread, and `onDataGot` then gets the body on the UI thread, or "" when there is no
     * network.
     */
    public static void isAppVerified(final Context context, final listenersString listener) {
        // A one-element array lets the anonymous task write the result in `doInBackground` and
        // read it in `onPostExecute`, since captured locals must be final.
        final String[] response = {""};
        AsyncTask task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                listener.onPreDataGet();
            }

            @Override
            protected Void doInBackground(Void... params) {
                String strUrl = "http://verify.example/app_check/app_verify.php?pwd=PASSWORD_PLACEHOLDER";
                response[0] = getData(context, strUrl, ConnectionHelper.CONNECTION_TYPE.GET, null);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                listener.onDataGot(response[0]);
            }
        };
        task.execute();


    }

    public interface listenersString {
        public void onPreDataGet();

        public void onDataGot(String res);
    }

    public static enum CONNECTION_TYPE {POST, GET, PATCH};

    public static String getData(Context context, String urlStr, CONNECTION_TYPE type, HashMap<String, String> params) {
        return getData(context, urlStr, type, params, username, password);
    }

    /**
     * Returns "" at once without a network connection; otherwise it configures the connection,
     * writes any form body, then reads the response line by line, joining lines with no separator,
     * so a body of "a\nb" comes back as "ab".
     */
    public static String getData(Context context, String urlStr, CONNECTION_TYPE type, HashMap<String, String> params, String username, String password) {
        if (!Statics.haveNetworkConnection(context))
            return "";
        StringBuffer buffer = new StringBuffer("");
        try {
            HttpURLConnection c = null;
            try {
                Log.d("connection to", urlStr);
                // `NO_WRAP` keeps the Base64 credentials on one line; an embedded line break would
                // corrupt the header value.
                String basicAuth = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
                c = (HttpURLConnection) new URL(urlStr).openConnection();
                c.setRequestProperty("User-Agent", "");

                if (type == CONNECTION_TYPE.POST) {
                    c.setRequestMethod("POST");
                } else if (type == CONNECTION_TYPE.GET) {
                    c.setRequestMethod("GET");
                } else if (type == CONNECTION_TYPE.PATCH) {
                    // PATCH is sent as POST with a method-override header
                    c.setRequestMethod("POST");
                    c.setRequestProperty("X-HTTP-Method-Override", "PATCH");
                }
                c.addRequestProperty("Cache-Control", "no-cache");
                // Connecting and reading each wait at most 7 seconds; a timeout lands in the outer
                // catch and the method returns whatever was read so far, often "".
                c.setConnectTimeout(7000);
                c.setReadTimeout(7000);
                if (!username.equals(""))
                    c.addRequestProperty("Authorization", basicAuth);
                c.setDoInput(true);
                // Output is enabled only for POST and PATCH, the methods that can write a body
                // below.
                c.setDoOutput(type != CONNECTION_TYPE.GET);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The body has to be written before the response code is read, because
            // `HttpURLConnection` does not allow writing once the response has been requested.
            if (type == CONNECTION_TYPE.POST || type == CONNECTION_TYPE.PATCH) {
                if (params != null) {
                    OutputStream os = c.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(getPostDataString(params));

                    writer.flush();
                    writer.close();
                    os.close();
                }
            }
            c.connect();

            Log.d("resCode", "" + c.getResponseCode());
            int code = c.getResponseCode();
            // A 2xx status reads the normal stream; any other status reads `getErrorStream`, which
            // can be null when the server sent no body, leaving the result empty.
            InputStream is = (c.getResponseCode() >= 200 && c.getResponseCode() <= 299) ? c.getInputStream() : c.getErrorStream();
            if (is != null) {
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = br.readLine()) != null) {
                    buffer.append(line);
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        Log.d("response", buffer.toString());
        return buffer.toString();
    }

    /**
     * Joins entries as key=value pairs separated by "&", URL-encoding both sides in UTF-8; for
     * example {"q": "a b", "x": null} gives "q=a+b&x=", with pair order following `HashMap`
     * iteration. An empty map gives "".
     */
    public static String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            if (entry.getValue() == null)
                result.append("");
            else
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    static int TOTAL = 9;
    static int remainUpdates = 9;
    static int offlineDoctorsLimit = 20;
    static int totalUpdates = 9;
}
