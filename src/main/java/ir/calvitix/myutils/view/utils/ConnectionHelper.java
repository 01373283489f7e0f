/*
 * Performs blocking HTTP requests with HttpURLConnection and returns the response body as one
 * string, plus an AsyncTask wrapper that runs one such request off the main thread. The
 * six-argument getData does the work: it sets the method, headers and timeouts, writes
 * form-encoded parameters for POST and PATCH through getPostDataString, then reads the success or
 * error stream. The shorter getData overload passes the class-level credentials, and isAppVerified
 * calls it from doInBackground.
 */
package ir.calvitix.myutils.view.utils;

import ir.calvitix.myutils.utils.Statics;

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
	 * Callback pair for isAppVerified: onPreDataGet runs from onPreExecute before the request
	 * starts, and onDataGot receives the body from onPostExecute once it ends.
	 */
	public interface listenersString {
		public void onPreDataGet();

		public void onDataGot(String res);
	}

	/**
	 * Starts the task at once via execute(); the listener gets an empty string when there is no
	 * network, because getData returns early in that case.
	 */
	public static void isAppVerified(final Context con, final listenersString listener) {
		new AsyncTask<Void, Void, Void>() {
			String response = "";

			protected void onPreExecute() {
				listener.onPreDataGet();
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				response = getData(con, "http://app-verify.example/verify/app_verify.php?pwd=YOUR_VERIFY_PASSWORD", CONNECTION_TYPE.GET, null);
				return null;
			}

			protected void onPostExecute(Void result) {
				listener.onDataGot(response);
			}
		}.execute();
	}

	public enum CONNECTION_TYPE {
		POST, GET, PATCH
	}

	private static String api_address = "http://api.service.example/v1/";
	private static String username = "";
	private static String password = "";
	static int totalUpdates = 9;
	static int remainUpdates = 9;
	static int TOTAL = 9;
	static int offlineDoctorsLimit = 20;

	public static String getData(final Context con, String url, CONNECTION_TYPE ct, HashMap<String, String> postParams) {
		return getData(con, url, ct, postParams, username, password);
	}

	/**
	 * Builds a form-encoded body: keys and values are UTF-8 URL-encoded, and a null value gives
	 * "key=". For example, {a=1, b="x y"} gives a=1&b=x+y, in HashMap iteration order. An empty
	 * map gives "".
	 */
	public static String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (first)
				first = false;
			else result.append("&");
			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			if (entry.getValue() == null)
				result.append("");
			else
				result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return result.toString();
	}

	/**
	 * Returns the body text, or an empty string when there is no network or nothing could be read.
	 */
	public static String getData(final Context con, String url, CONNECTION_TYPE ct, HashMap<String, String> postParams, String username, String password) {
		HttpURLConnection url_con = null;
		StringBuffer response = new StringBuffer("");

		if (!Statics.haveNetworkConnection(con)) {
			return "";
		}

		try {
			Log.d("connection to", url);
			// Joins the credentials as user:password and Base64-encodes them without line wraps,
			// so the Authorization header stays on one line.
			String basicAuth = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
			url_con = (HttpURLConnection) new URL(url).openConnection();
			url_con.setRequestProperty("User-Agent", "");
			if (ct == CONNECTION_TYPE.POST) {
				url_con.setRequestMethod("POST");
			} else if (ct == CONNECTION_TYPE.GET) {
				url_con.setRequestMethod("GET");
			} else if (ct == CONNECTION_TYPE.PATCH) {
				// PATCH goes out as a POST carrying an override header that names the real method.
				url_con.setRequestMethod("POST");
				url_con.setRequestProperty("X-HTTP-Method-Override", "PATCH");
			}
			url_con.addRequestProperty("Cache-Control", "no-cache");

			// Connect and read are each capped at 5000 ms; a timeout during the request is caught
			// as an IOException below and leaves the response empty or partial.
			url_con.setConnectTimeout(5000);
			url_con.setReadTimeout(5000);

			if (!username.equals(""))
				url_con.addRequestProperty("Authorization", basicAuth);

			url_con.setDoInput(true);
			url_con.setDoOutput(ct != CONNECTION_TYPE.GET);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// A body is written only when params are given, so a POST with null postParams sends
			// none.
			if ((ct == CONNECTION_TYPE.POST || ct == CONNECTION_TYPE.PATCH) && postParams != null) {
				OutputStream os = url_con.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(getPostDataString(postParams));
				writer.flush();
				writer.close();
				os.close();
			}
			url_con.connect();
			Log.d("resCode", url_con.getResponseCode() + "");
			int ResponseCode = url_con.getResponseCode();
			InputStream is;
			// Codes 200 to 299 are read from getInputStream, others from getErrorStream, which can
			// be null when there is no error body.
			if (url_con.getResponseCode() >= 200 && url_con.getResponseCode() <= 299) {
				is = url_con.getInputStream();
			} else {
				is = url_con.getErrorStream();
			}
			if (is != null) {
				BufferedReader rd = new BufferedReader(new InputStreamReader(is));
				String line;
				// readLine drops line breaks, so a multi-line body comes back joined on one line.
				while ((line = rd.readLine()) != null) {
					response.append(line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.d("response", response.toString());
		return response.toString();
	}
}
