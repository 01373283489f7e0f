/*
 * A client-side gateway to the app's HTTP API. Each public static method packs its arguments into
 * a form map, sends it through ConnectionHelper.getData or UploadUtility.uploadFiles on a new
 * background thread, and hands the reply to an onDataGot listener. Most request methods follow one
 * sequence: build the map, ask checkInternet, call listener.onPreDataGet on the calling thread,
 * fetch the reply text on the worker, wrap it in a Response, and post onDataGet back through
 * Activity.runOnUiThread. The endpoint comes from static base URLs fixed at class load, split into
 * general, doctor, agent, insurance and news addresses. Beyond plain requests, the class renders
 * an ad banner into a WebView, keeps the sent device UUID and the general-info reply in the
 * DbHandler store, and writes request maps to the debug log without the password.
 */
package ir.calvitix.pezikato.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import ir.calvitix.myutils.utils.ConnectionHelper;
import ir.calvitix.myutils.utils.DbHandler;
import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.UploadUtility;
import ir.calvitix.pezikato.activities.agents.AgentAllHealthCenters;
import ir.calvitix.pezikato.activities.agents.AgentAllInsurances;
import ir.calvitix.pezikato.models.User;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and no instances. Calls can overlap on separate worker threads. Each
 * call owns its own parameter map, so the only shared data they read are the static URL strings.
 */
public class DataHelper {

    /**
     * Two-step callback used by nearly every request method. onPreDataGet fires on the caller's
     * thread before the worker starts, which suits showing a progress view. onDataGet later
     * receives the parsed reply, normally on the UI thread. insertCallHistory, getCallDetailByUUID
     * and the success path of setCenterProfileImage call it from the worker thread instead.
     */
    public static interface onDataGot {
        public void onDataGet(Response res);

        public void onPreDataGet();
    }

    /**
     * Same two-step shape as onDataGot, except that onDataGet receives the reply as plain text
     * instead of a Response.
     */
    public static interface onDataGotRaw {
        public void onDataGet(String res);

        public void onPreDataGet();
    }

    /**
     * Role of the account being registered. addHealthCenter reads it to pick the name fields it
     * sends: the doctor fields for DOCTOR, name and offlag for HEALTH_CENTER, and neither set for
     * AGENT or INSURANCE.
     */
    public enum SystemTypes {
        DOCTOR, AGENT, INSURANCE, HEALTH_CENTER
    }

    public enum TurnTypes {
        hasMeet, hasntMeet, verified, unVerified, canceled
    }

    /**
     * The derived URLs are concatenated once, when the class initialises. Assigning baseUrl later
     * does not change them. For example, baseApiUrlDoctor keeps the value baseUrl + "/DoctorApi"
     * that was computed at load time. baseApiUrlNoDash and baseApiUrlNoDashCenter differ only in
     * the letter case of the path segment.
     */
    // The system property "pezikato.server" (e.g. http://127.0.0.1:8080) points the app at another server; the news host
    // then is its "/news" path. Without it the given addresses stay.
    private static final String server = System.getProperty("pezikato.server", "");
    public static String baseUrl = server.isEmpty() ? "https://clinic-app.example" : server, baseApiUrlNoDash = baseUrl + "/Api", baseApiUrlNoDashCenter = baseUrl + "/api", NewsbaseApiUrl = server.isEmpty() ? "https://health-news.example/app" : server + "/news";
    /**
     * Base for the doctor and agent endpoints. Some methods, such as updateMeetingOptions,
     * getDoctorsChat and sendDoctorMessage, post to baseApiUrlDoctor itself with no path and tell
     * their requests apart only by an action field.
     */
    public static String baseApiUrlDoctor = baseUrl + "/DoctorApi", baseApiUrlAgentNoDash = baseUrl + "/AgentApi";
    /**
     * Target of the insurance-side branches: the comment methods when is_insurance is set,
     * setCenterProfileImage when isInsucenter is true, and the insurance chat, profile and
     * membership calls.
     */
    public static String baseApiUrlInsurance = baseUrl + "/InsuranceApi";
    private static String URLPlus;

    /**
     * Convenience overload that passes no padding view, so on failure only the WebView is hidden.
     */
    public static void loadAds(Context context, WebView adsWebview, String mobile, String password, String page, String mainCatId, String subCatId) {
        loadAds(context, adsWebview, null, mobile, password, page, mainCatId, subCatId);
    }

    /**
     * Fetches one ad from /getAds and shows it inside adsWebview as an image wrapped in a link.
     * The WebView is hidden, and adsPaddingView's padding zeroed when one is given, in these
     * cases: no network, a reply that does not start like JSON, a reply with no JSON object, a
     * status other than 1, or a JSON error. A null or missing data key leaves the view untouched.
     * context must be an Activity, because every view change is posted through runOnUiThread after
     * a cast.
     */
    public static void loadAds(final Context context, final WebView adsWebview, final RelativeLayout adsPaddingView, String mobile, String password, String page, String mainCatId, String subCatId) {
        // Unlike checkInternet, this test does stop the call. When offline, no request is made and
        // no thread is started; the hide is only posted to the UI thread.
        if (!Statics.haveNetworkConnection(context)) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adsWebview.setVisibility(View.GONE);

                    if(adsPaddingView != null) {
                        adsPaddingView.setPadding(0, 0, 0, 0);
                    }
                }
            });

            return;
        }

        // Set on the caller's thread before any request. Areas the centred image does not cover
        // then show whatever lies behind the view.
        adsWebview.setBackgroundColor(Color.TRANSPARENT);

        // The map is filled completely before the worker starts and is only read afterwards, so
        // the thread sees all five fields.
        final HashMap<String, String> params = new HashMap<String, String>();

        params.put("mobile", mobile);
        params.put("password", password);
        params.put("page", page);
        params.put("subCatId", subCatId);
        params.put("mainCatId", mainCatId);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking call, made on the worker so the UI thread is not held while the ad
                // request is in flight.
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/getAds", ConnectionHelper.CONNECTION_TYPE.POST, params);

                // A reply that does not open with { or [ (for example an HTML error page) posts a
                // hide. No return follows, so the parsing below still runs on the same text.
                if (!data.startsWith("{") && !data.startsWith("[")) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adsWebview.setVisibility(View.GONE);
                            if (adsPaddingView != null) {
                                adsPaddingView.setPadding(0, 0, 0, 0);
                            }
                        }
                    });
                }

                try {
                    // Both keys must be present in the reply's JSON object for the ad to appear:
                    // status must equal 1, and data must be an object holding link and img_url.
                    final Response response = new Response(data);

                    // With no JSON object in the reply, the ad is hidden and the worker stops
                    // before any key is read.
                    if (response.getData() == null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adsWebview.setVisibility(View.GONE);
                                if (adsPaddingView != null) {
                                    adsPaddingView.setPadding(0, 0, 0, 0);
                                }
                            }
                        });

                        return;
                    }

                    // isNull is true both for a missing key and for an explicit JSON null. In
                    // either case nothing is posted, so the WebView keeps whatever visibility it
                    // had.
                    if (!response.getData().isNull("data")) {
                        // Read on the worker, so a data value that is not an object fails into the
                        // outer catch before any UI work is queued.
                        final JSONObject ads = response.getData().getJSONObject("data");

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // status is read inside the UI runnable, so a missing status
                                    // key lands in the inner catch. Any value other than 1, for
                                    // example 0, hides the ad. The nested runOnUiThread is already
                                    // on the UI thread, so its hide runs at once.
                                    if (response.getData().getInt("status") != 1) {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                adsWebview.setVisibility(View.GONE);
                                                if (adsPaddingView != null) {
                                                    adsPaddingView.setPadding(0, 0, 0, 0);
                                                }
                                            }
                                        });

                                        return;
                                    }

                                    // The view is made visible before the HTML is built. If link
                                    // or img_url is missing, getString throws and the catch below
                                    // hides the view again.
                                    adsWebview.setVisibility(View.VISIBLE);

                                    // The styles centre the image in a full-size container and cap
                                    // it at 100% width and height, so a banner larger than the
                                    // view is scaled down to fit. link and img_url pass through
                                    // TextUtils.htmlEncode, so a quote inside them is written as
                                    // an entity and cannot close the single-quoted attribute
                                    // early.
                                    final String html = "<html><head>" +
                                            "<style>" +
                                            "*{margin: 0px; padding: 0px}" +
                                            "html,body{width: 100%, height:100%}" +
                                            ".container { width: 100%; height: 100%; position: absolute; margin:auto; top:0; bottom:0; left:0; right:0 } " +
                                            "img { max-width: 100%; max-height: 100%; position: absolute; margin:auto; top:0; bottom:0; left:0; right:0; }" +
                                            "</style>" +
                                            "</head><body style='text-align:center'>" +

                                            "<div class='container'>" +
                                            "<a href='" + TextUtils.htmlEncode(ads.getString("link")) + "'><img src='" + TextUtils.htmlEncode(ads.getString("img_url")) + "' width='100%' height='auto' style='display: inline-block' /></a></div>" +
                                            "</body></html>";

                                    // With a null encoding argument, the HTML string is not
                                    // treated as base64. The charset in the MIME type tells the
                                    // WebView how to read non-ASCII text.
                                    adsWebview.loadData(html, "text/html; charset=UTF-8", null);
                                    Log.d("helloooo", "func finisheddd");
                                } catch (JSONException e1) {
                                    Log.d("helloooo", "cant parse json !2222");

                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adsWebview.setVisibility(View.GONE);
                                            if (adsPaddingView != null) {
                                                adsPaddingView.setPadding(0, 0, 0, 0);
                                            }
                                        }
                                    });

                                    e1.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Catches JSON failures raised on the worker, such as data not being an
                    // object. The same hide is posted as on the other failure paths.
                    Log.d("helloooo", "cant parse json !");

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adsWebview.setVisibility(View.GONE);
                            if (adsPaddingView != null) {
                                adsPaddingView.setPadding(0, 0, 0, 0);
                            }
                        }
                    });

                    e.printStackTrace();
                }
            }
        }).start();

    }

    // the connection state is queried, but requests are always attempted
    public static boolean checkInternet(Context context) {
        if (!Statics.haveNetworkConnection(context)) {
        }

        // True on every path, so each caller's early return on !checkInternet never fires. When
        // the device is offline, the caller's listener gets whatever ConnectionHelper.getData
        // returns.
        return true;
    }


    /**
     * GET request to the users Payment path. extId and type are appended to the query string
     * exactly as given, with no URL encoding here. No mobile or password goes with this request.
     * The reply reaches the listener on the UI thread.
     */
    public static void sendSmsToUserExtension(final Context context, final String extId, final String type, final onDataGot listener) {
        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseUrl + "/users/Payment/sendUserExtensionSms?ext_id=" + extId + "&t=" + type, ConnectionHelper.CONNECTION_TYPE.GET, null);
                // With a null listener the reply is read and discarded. Otherwise it is posted to
                // the UI thread, which requires context to be an Activity; any other Context fails
                // the cast with a ClassCastException on the worker thread.
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Fire-and-forget post of a title and message to /logData. There is no listener and the reply
     * is dropped. Concatenating with "" turns a null title or message into the text "null" instead
     * of putting a null value in the map.
     */
    public static void logData(final Context context, String title, String message) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("log_msg", "" + message);
        params.put("log_title", "" + title);

        if (!checkInternet(context)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                ConnectionHelper.getData(context, baseApiUrlNoDash + "/logData", ConnectionHelper.CONNECTION_TYPE.POST, params);


            }
        }).start();

    }


    /**
     * Posts is_active to the doctor API's /changeConsultantActive. The int is sent as its decimal
     * text (1 becomes "1"), with no range check here.
     */
    public static void changeConsultantActive(final Context context, String mobile, String password, int isActive, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("is_active", "" + isActive);


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        // Each call starts its own new Thread and nothing limits how many run at once. Replies
        // from several calls can therefore arrive in a different order from the calls that started
        // them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlDoctor + "/changeConsultantActive", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Sends the search text unchanged as txt to the doctor API's /searchConsultantUsers. An empty
     * string is posted as is and is not filtered out.
     */
    public static void searchConsultantUsers(final Context context, String mobile, String password, String txt, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("txt", txt);


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlDoctor + "/searchConsultantUsers", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Ends a consultation on the doctor API, identified by reserve_id, which is passed through as
     * text.
     */
    public static void endConsultant(final Context context, String mobile, String password, String reserveId, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("reserve_id", reserveId);


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlDoctor + "/endConsultant", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Asks the doctor API to open a consulting request in category cat_id. The category id is
     * forwarded without any check.
     */
    public static void sendConsultingRequest(final Context context, String mobile, String password, String catId, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("cat_id", catId);


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlDoctor + "/sendConsultingRequest", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();


    }


    /**
     * Posts one chat line in a consultation to the general /sendConsultantMessage. is_consultant
     * is forwarded as given, and flag is derived from it.
     */
    public static void sendConsultantMessage(final Context context, String mobile, String password, String isConsultant, String msg, String reserveId, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("is_consultant", isConsultant);
        params.put("msg", msg);
        params.put("reserve_id", reserveId);
        // flag is "1" only when isConsultant equals "1" exactly; anything else, such as "true" or
        // "0", gives "0". isConsultant must not be null, since equals is called on it.
        params.put("flag", !isConsultant.equals("1") ? "0" : "1");


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/sendConsultantMessage", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Asks /isOnline about several users in one request. The ids are joined with commas, so
     * ["12","40"] is sent as id=12,40 and an empty list as an empty string. userIds must not be
     * null.
     */
    public static void isOnline(final Context context, String mobile, String password, ArrayList<String> userIds, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("id", TextUtils.join(",", userIds));


        // A null context ends the call before onPreDataGet and before any thread starts, so the
        // listener hears nothing.
        if (context == null || (Activity) context == null) {
            return;
        }

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/isOnline", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    if ((Activity) context != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDataGet(new Response(data));
                            }
                        });
                    }
                }

            }
        }).start();
    }

    /**
     * Sends a call's length and offset_length to /updateCallLength as the caller formatted them.
     * callId goes under the key callId.
     */
    public static void updateCallLength(final Context context, String mobile, String password, String callId, String offsetLength, String length, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("length", length);
        params.put("offset_length", offsetLength);
        params.put("callId", callId);


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/updateCallLength", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Registers a device UUID with /setUserUUID and keeps the first value ever sent.
     */
    public static void setUserUUID(final Context context, String mobile, String password, String uuid, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);


        if (!checkInternet(context)) {
            return;
        }

        // makesure that uuid is not changed, 
        if (!new DbHandler(context).getString("userUUIDsent", "value").equals("null")) {
            uuid = new DbHandler(context).getString("userUUIDsent", "value");
        }


        // Written before the request is sent, whatever the server answers. A later call reuses
        // this value even if this post fails.
        new DbHandler(context).insertAndUpdate("userUUIDsent", uuid, "");

        params.put("uuid", uuid);


        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/setUserUUID", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();
    }


    /**
     * Sends the doctor's presence to the doctor API as is_online: "1" for true, "0" for false.
     */
    public static void setOnlineStatus(final Context context, String mobile, String password, boolean isOnline, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("is_online", isOnline ? "1" : "0");


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                final String data = ConnectionHelper.getData(context, baseApiUrlDoctor + "/setOnlineStatus", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();


    }

    /**
     * Records a call event for a reservation. The int flag is sent as text, for example 2 becomes
     * "2".
     */
    public static void insertCallHistory(final Context context, String mobile, String password, int flag, String reserveId, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("flag", flag + "");
        params.put("reserve_id", reserveId);


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/insertCallHistory", ConnectionHelper.CONNECTION_TYPE.POST, params);
                // No runOnUiThread here: onDataGet runs on the worker thread, so a listener that
                // updates views must post to the UI thread itself.
                if (listener != null) {
                    listener.onDataGet(new Response(data));
                }

            }
        }).start();


    }


    // getCallDetailByUUID
    public static void getCallDetailByUUID(final Context context, String mobile, String password, String reserveId, final onDataGot listener) {
        // Looks up a call's details by reserve_id on /getCallDetailByUUID, using the same
        // three-field map as the other reserve calls.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("reserve_id", reserveId);


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/getCallDetailByUUID", ConnectionHelper.CONNECTION_TYPE.POST, params);
                // As in insertCallHistory, the listener runs on the worker thread rather than the
                // UI thread.
                if (listener != null) {
                    listener.onDataGet(new Response(data));
                }

            }
        }).start();


    }


    // getConsultantReserveMessages is_consultant
    public static void getConsultantChat(final Context context, String mobile, String password, String reserveId, boolean isConsultant, int page, final onDataGot listener) {
        // Loads one page of consultation messages. is_consultant is sent as "1" or "0", and page
        // as decimal text (page 2 becomes "2"). Page size and page order are decided by the
        // server.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("reserve_id", reserveId);
        params.put("is_consultant", isConsultant ? "1" : "0");
        params.put("page", page + "");


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/getConsultantReserveMessages", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });

                }

            }
        }).start();


    }

    /**
     * is_insurance picks the base: true posts to baseApiUrlInsurance + /denyComment, false to
     * baseApiUrlDoctor + /denyComment. context is not declared final but is never reassigned, so
     * the inner classes may capture it.
     */
    public static void denyComment(Context context, String mobile, String password, final boolean is_insurance, int commentId, final onDataGot listener) {

        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("comment_id", "" + commentId);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, (is_insurance ? baseApiUrlInsurance : baseApiUrlDoctor) + "/denyComment", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Counterpart of denyComment. It uses the same base choice and the same comment_id field, and
     * posts to /acceptComment.
     */
    public static void acceptComment(Context context, String mobile, String password, final boolean is_insurance, int commentId, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("comment_id", "" + commentId);

        if (!checkInternet(context)) {
            return;
        }

        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, (is_insurance ? baseApiUrlInsurance : baseApiUrlDoctor) + "/acceptComment", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Removes a comment through /deleteComment on the base chosen by is_insurance. Here the id
     * goes under the key id, not comment_id.
     */
    public static void deleteComments(Context context, String mobile, String password, final boolean is_insurance, int id, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("id", "" + id);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, (is_insurance ? baseApiUrlInsurance : baseApiUrlDoctor) + "/deleteComment", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }

    // cancelConsultant
    public static void cancelConsultant(final Context context, String mobile, String password, String consultantId, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        // The consultantId argument travels under reserve_id, the same key that endConsultant and
        // getConsultantChat use.
        params.put("reserve_id", consultantId);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/cancelConsultant", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Pages comments for one centre through the general /getComments, not the role-specific one
     * used by getComments below. offset and centerId go as decimal text.
     */
    public static void getCommentsForUsers(final Context context, String mobile, String password, int type, int offset, int centerId, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("offset", offset + "");
        params.put("centerId", centerId + "");

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }


        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/getComments", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * is_insurance is an int here: only the value 1 selects the insurance API, and any other
     * value, for example 0 or 2, selects the doctor API.
     */
    public static void getComments(Context context, String mobile, String password, final int is_insurance, int offset, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("offset", offset + "");

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, (is_insurance == 1 ? baseApiUrlInsurance : baseApiUrlDoctor) + "/getComments", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }


    /**
     * Redeems a gift code at /giftRegister. The "" prefix turns a null code into the text "null".
     */
    public static void giftRegister(Context context, String mobile, String password, String code, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("code", "" + code);


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/giftRegister", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Buys a subscription for a doctor account at /newCenterMembership on the doctor API. The id
     * goes under the key subscribtionID.
     */
    public static void newInsuranceMembershipDoctors(Context context, String mobile, String password, int type, int subscribtionId, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("subscribtionID", "" + subscribtionId);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlDoctor + "/newCenterMembership", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }


    /**
     * Same body as newInsuranceMembershipDoctors, but sent to the insurance API's
     * /newInsuranceMembership.
     */
    public static void newInsuranceMembership(Context context, String mobile, String password, int type, int subscribtionId, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("subscribtionID", "" + subscribtionId);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlInsurance + "/newInsuranceMembership", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Fetches the FAQ list from /getFaq with only the login fields.
     */
    public static void getFaq(final Context context, String mobile, String password, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/getFaq", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();


    }

    /**
     * Sends the push token to /saveRegId. The map also carries action=insu_subs_extension, the
     * same action value that insu_subs_extension sends.
     */
    public static void saveRegId(final Context context, String mobile, String password, String token, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "insu_subs_extension");
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("token", token);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/saveRegId", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Posts to baseApiUrlNoDash with no path, so this request is told apart only by its action
     * field. insuId and subsId go as decimal text.
     */
    public static void insu_subs_extension(final Context context, String mobile, String password, int insuId, int subsId, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "insu_subs_extension");
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("insu_id", "" + insuId);
        params.put("subs_id", "" + subsId);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash, ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();


    }

    /**
     * Loads one insurance centre from /getInsuranceCenterById, with centerId sent as decimal text.
     */
    public static void getinsuranceCenterById(final Context context, String mobile, String password, int centerId, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("centerId", "" + centerId);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/getInsuranceCenterById", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();
    }


    /**
     * Books a consultant at /reserveConsultant. The date, time and is_instant strings pass through
     * unchecked, so their format is whatever the caller supplies.
     */
    public static void ReserveConsultant(final Context context, String mobile, String password, String centerId, String type, String isInstant, String date, String time, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("centerId", centerId);
        params.put("type", type);
        params.put("is_instant", isInstant);
        params.put("date", date);
        params.put("time", time);
        params.put("mobile", mobile);
        params.put("password", password);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/reserveConsultant", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Loads a health centre from /getCenterById. With supportcenter true, the map gets
     * supportCenter=true and no centerId at all, so the centerId argument is ignored. With
     * supportcenter false, centerId is sent as text.
     */
    public static void get_hc_byId(final Context context, String mobile, String password, int centerId, boolean supportcenter, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);

        if (supportcenter) {
            params.put("supportCenter", "true");
        } else {
            params.put("centerId", "" + centerId);
        }

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/getCenterById", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Reads the agent's financial balance from the agent API's /financialBalance.
     */
    public static void getAgentBalance(Context context, String mobile, String password, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlAgentNoDash + "/financialBalance", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }


    /**
     * Lists the doctor's conversations from the doctor API's /getConversations.
     */
    public static void getDoctorConversation(final Context context, String mobile, String password, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlDoctor + "/getConversations", ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });

                }

            }
        }).start();

    }


    /**
     * Insurance-side twin of getDoctorConversation; it calls /getConversations on the insurance
     * API.
     */
    public static void getInsuConversation(final Context context, String mobile, String password, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlInsurance + "/getConversations", ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }


    /**
     * Edits the insurance centre's profile at the insurance API's /editCenterProfile, sending only
     * the fields the caller filled in.
     */
    public static void updateInsuOptions(Context context, String mobile, String password, String name, String tel, String site, String description, String address, double lat, double lng, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        // Empty fields are left out of the map instead of being sent blank, so the server sees
        // only changed fields. All five strings must be non-null, because length() is called on
        // each.
        if (name.length() > 0) {
            params.put("name", name);
        }
        if (tel.length() > 0) {
            params.put("tel", tel);
        }
        if (site.length() > 0) {
            params.put("site", site);
        }
        if (description.length() > 0) {
            // The description travels under the key descripion, the same key that addInsurance
            // uses.
            params.put("descripion", description);
        }
        if (address.length() > 0) {
            params.put("address", address);
        }
        // -1 marks an unset coordinate. lat = -1 omits lat, while any other value, for example
        // 35.7, is sent as "35.7". A real coordinate of exactly -1 cannot be sent through this
        // method.
        if (lat != -1) {
            params.put("lat", "" + lat);
        }
        if (lng != -1) {
            params.put("lng", "" + lng);
        }

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlInsurance + "/editCenterProfile", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }


    /**
     * Edits the doctor's profile at the doctor API's /editCenterProfile. Unlike updateInsuOptions,
     * every field is sent even when empty, and lat and lng go as Java double text (0.0 becomes
     * "0.0").
     */
    public static void updateDoctorOptions(Context context, String mobile, String password, String name,
                                           String fname, String lname, String insuranceses,
                                           String tell, String address, String description,
                                           String feature, String city, String subCats, double lat, double lng, String shebaNumber, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("name", name);
        params.put("fname", fname);
        params.put("lname", lname);
        params.put("insuranceses", insuranceses);
        params.put("tell", tell);
        params.put("address", address);
        params.put("description", description);
        params.put("feature", feature);
        params.put("city", city);
        params.put("subCats", subCats);
        params.put("lat", lat + "");
        params.put("lng", lng + "");
        params.put("sheba_number", shebaNumber);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlDoctor + "/editCenterProfile", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Posts the visiting hours to the doctor API base with action meeting_options. get_meet_flag
     * is "1" for true and "2" for false; it is never "0".
     */
    public static void updateMeetingOptions(final Context context, String mobile, String password, String startTime, String stopTime, String delay, String allowedDays, boolean getMeetFlag, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "meeting_options");
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("start_time", startTime);
        params.put("stop_time", stopTime);
        params.put("delay", delay);
        params.put("allowed_days", allowedDays);
        params.put("get_meet_flag", getMeetFlag ? "1" : "2");

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlDoctor, ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }


    /**
     * Changes one appointment's state at the doctor API's /changeTurnFlag. turnId, msg and
     * visitDate pass through, and flag is sent as decimal text.
     */
    public static void updateMeetingStatus(Context context, String mobile, String password, String turnId, int flag, String msg, String visitDate, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("turnId", turnId);
        params.put("flag", flag + "");
        params.put("msg", msg);
        params.put("visitDate", visitDate);

        // Logs the map under the tag trurns before the request. logParams leaves out the password
        // key.
        logParams("trurns", params);
        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlDoctor + "/changeTurnFlag", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Walks the keys in the map's own order: insertion order for the LinkedHashMap from
     * addHealthCenter, hash order for the HashMap callers. A null value prints as key = null.
     */
    public static void logParams(String tag, HashMap<String, String> params) {
        for (String key : params.keySet()) {
            // credentials are never written to the log
            if ("password".equals(key)) {
                continue;
            }
            Log.d(tag, key + " = " + params.get(key));
        }
    }

    /**
     * Sends the installed version code to /updateCheck. Whether an update exists is left to the
     * reply.
     */
    public static void updateCheck(final Context context, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        // version starts as "1", so the request still goes out if the package lookup fails. On
        // success it is replaced by the installed versionCode, for example 42 becomes "42".
        params.put("version", "1");
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int verCode = pInfo.versionCode;
            params.remove("version");
            params.put("version", verCode + "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/updateCheck", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();


    }

    /**
     * Loads the doctor's appointments for visitDate from /getTurns. The int flag selects the
     * subset and is sent as text.
     */
    public static void getDoctorTurns(Context context, String mobile, String password, String visitDate, int flag, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("visitDate", visitDate);
        params.put("flag", flag + "");

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlDoctor + "/getTurns", ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }


    /**
     * Lists the insurance centres registered by an agent from the agent API's /getAddInsurance,
     * filtered by type.
     */
    public static void getInsurances(final Context context, String mobile, String password, final AgentAllInsurances.SHOW_TYPE type, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);

        // Mapping from type to flag: ALL→0, NOT_ACCEPTED→1, SOON_EXPIRE→2, EXPIRED→3. A null type,
        // or any other value, adds no flag.
        if (type == AgentAllInsurances.SHOW_TYPE.ALL) {
            params.put("flag", "0");
        } else if (type == AgentAllInsurances.SHOW_TYPE.EXPIRED) {
            params.put("flag", "3");
        } else if (type == AgentAllInsurances.SHOW_TYPE.SOON_EXPIRE) {
            params.put("flag", "2");
        } else if (type == AgentAllInsurances.SHOW_TYPE.NOT_ACCEPTED) {
            params.put("flag", "1");
        }

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlAgentNoDash + "/getAddInsurance", ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Health-centre version of getInsurances. It posts to /getAddCenters and maps type to flag the
     * same way (ALL→0, NOT_ACCEPTED→1, SOON_EXPIRE→2, EXPIRED→3).
     */
    public static void getHealthCenters(final Context context, String mobile, String password, final AgentAllHealthCenters.SHOW_TYPE type, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);

        if (type == AgentAllHealthCenters.SHOW_TYPE.ALL) {
            params.put("flag", "0");
        } else if (type == AgentAllHealthCenters.SHOW_TYPE.EXPIRED) {
            params.put("flag", "3");
        } else if (type == AgentAllHealthCenters.SHOW_TYPE.SOON_EXPIRE) {
            params.put("flag", "2");
        } else if (type == AgentAllHealthCenters.SHOW_TYPE.NOT_ACCEPTED) {
            params.put("flag", "1");
        }

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlAgentNoDash + "/getAddCenters", ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }


    /**
     * Fetches the available centre subscriptions from /getCenterSubscribtion.
     */
    public static void getCenterSubscriptions(Context context, String mobile, String password, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/getCenterSubscribtion", ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Fetches the available insurance subscriptions from /getInsuranceSubscribtion.
     */
    public static void getInsuranceSubscriptions(Context context, String mobile, String password, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/getInsuranceSubscribtion", ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Asks the agent API base for the city list with action cities.
     */
    public static void getCities(Context context, String mobile, String password, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "cities");
        params.put("mobile", mobile);
        params.put("password", password);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlAgentNoDash, ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Posts only mobile and password to baseApiUrlNoDash, with no path and no action field.
     */
    public static void getUserCities(Context context, String mobile, String password, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash, ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }


    /**
     * Reads one news post from the news host. postId goes into the query string of a POST with no
     * body map. postId is never reassigned, so the inner class can read it.
     */
    public static void getSinglePost(final Context context, int postId, final onDataGot listener) {
        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                final String data = ConnectionHelper.getData(context, NewsbaseApiUrl + "/blog_post_single.php?postId=" + postId, ConnectionHelper.CONNECTION_TYPE.POST, null);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }


            }
        }).start();

    }

    /**
     * Pages news posts of one category. catId and offset go into the query string, for example
     * catId=3&offset=20.
     */
    public static void getNews(Context context, int catId, int offset, final onDataGot listener) {
        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }

        // A final copy of context for the inner classes. It holds the same reference, so the
        // Activity cast below has the same rule as elsewhere.
        final Context finalContext = context;
        new Thread(new Runnable() {
            @Override
            public void run() {

                final String data = ConnectionHelper.getData(finalContext, NewsbaseApiUrl + "/blog_posts.php?catId=" + catId + "&offset=" + offset, ConnectionHelper.CONNECTION_TYPE.POST, null);

                if (listener != null) {
                    // got it from server
                    ((Activity) finalContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }


            }
        }).start();

    }

    /**
     * Tells the news host that a post was viewed, through blog_post_hit.php with postId in the
     * query string.
     */
    public static void updateNewsPostHits(final Context context, int postId, final onDataGot listener) {
        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                final String data = ConnectionHelper.getData(context, NewsbaseApiUrl + "/blog_post_hit.php?postId=" + postId, ConnectionHelper.CONNECTION_TYPE.POST, null);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }


            }
        }).start();

    }


    /**
     * Lists the news categories for the given type, sent in the query string.
     */
    public static void getNewsCategories(Context context, int type, final onDataGot listener) {
        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }

        final Context finalContext = context;
        new Thread(new Runnable() {
            @Override
            public void run() {

                final String data = ConnectionHelper.getData(finalContext, NewsbaseApiUrl + "/blog_categories.php?type=" + type, ConnectionHelper.CONNECTION_TYPE.POST, null);

                if (listener != null) {
                    // got it from server
                    ((Activity) finalContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }


            }
        }).start();

    }


    /**
     * Loads one chat thread from /getChats. The booleans select which single id key is sent.
     */
    public static void getChat(Context context, String mobile, String password, int id, boolean isCenter, boolean isInsuranceCenter, boolean isUserId, boolean isUserIdAlt, boolean isSavabeq, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        // First match wins: isCenter sends centerId, then isInsuranceCenter sends
        // insuranceCenterId, then either user flag sends userId. savabeq=true is added only when
        // none of these is set; otherwise isSavabeq is ignored.
        if (isCenter) {
            params.put("centerId", id + "");
        } else if (isInsuranceCenter) {
            params.put("insuranceCenterId", id + "");
        } else if (isUserId || isUserIdAlt) {
            params.put("userId", id + "");
        } else {
            if (isSavabeq) {
                params.put("savabeq", "true");
            }
        }


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/getChats", ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();


    }

    /**
     * Loads a doctor's chat with one user from the doctor API base, using action chats and
     * user_id.
     */
    public static void getDoctorsChat(Context context, String mobile, String password, int userId, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "chats");
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("user_id", userId + "");


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlDoctor, ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }


    /**
     * User-side view of a chat with an insurance centre. It posts insuranceCenterId to the general
     * /getChats.
     */
    public static void getInsuChatForUser(Context context, String mobile, String password, int insuranceCenterId, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("insuranceCenterId", insuranceCenterId + "");


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/getChats", ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();


    }

    /**
     * Insurance-side view of a chat with one user, sent to the insurance API base with action
     * chats.
     */
    public static void getInsuChat(Context context, String mobile, String password, int userId, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "chats");
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("user_id", userId + "");


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlInsurance, ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }


    /**
     * Requests a new appointment at a centre through /newTurn. centerId is passed as text,
     * unchanged.
     */
    public static void reserve(Context context, String mobile, String password, String centerId, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("centerId", centerId);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/newTurn", ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }


    /**
     * Posts a comment for a centre to /sendCommentForCenter. is_insurance is the int sent as text,
     * for example 1 becomes "1".
     */
    public static void sendCommentForCenter(Context context, String mobile, String password, int centerId, String comment, int isInsurance, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("center_id", centerId + "");
        params.put("comment", comment);
        params.put("is_insurance", isInsurance + "");

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/sendCommentForCenter", ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();


    }


    /**
     * Adds a centre to the user's favourites through /addToFavorite.
     */
    public static void addTofavorite(Context context, String mobile, String password, int centerId, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("centerId", centerId + "");


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/addToFavorite", ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();


    }

    /**
     * Removes a centre from the favourites through /removeFromFavorite, using the same fields as
     * addTofavorite.
     */
    public static void removeFromFavorite(Context context, String mobile, String password, int centerId, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("centerId", centerId + "");


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/removeFromFavorite", ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();


    }


    /**
     * Sends a chat message to /sendMessages. The target id key is picked the same way as in
     * getChat, and if no flag is set no id key is sent at all.
     */
    public static void sendMessage(final Context context, String mobile, String password, int id, boolean isCenter, boolean isInsuranceCenter, boolean isUserId, boolean isUserIdAlt, String msg, int savabeq, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        if (isCenter) {
            params.put("centerId", id + "");
        } else if (isInsuranceCenter) {
            params.put("insuranceCenterId", id + "");
        } else if (isUserId || isUserIdAlt) {
            params.put("userId", id + "");
        }

        // savabeq is added only when it equals 1, whatever target branch ran above. For example,
        // savabeq 0 or 2 leaves the key out.
        if (savabeq == 1) {
            params.put("savabeq", savabeq + "");
        }

        params.put("msg", msg);


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/sendMessages", ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });

                }

            }
        }).start();


    }

    /**
     * Insurance-side reply to a user, posted to the insurance API base with action send_mess. Here
     * the text goes under the key message, not msg.
     */
    public static void sendInsuMessage(Context context, String mobile, String password, int userId, String message, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "send_mess");
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("user_id", userId + "");
        params.put("message", message);


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlInsurance, ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }


    /**
     * User-side message to an insurance centre through the general /sendMessages, with
     * insuranceCenterId and msg.
     */
    public static void sendInsuMessageForUser(Context context, String mobile, String password, int insuranceCenterId, String msg, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("insuranceCenterId", insuranceCenterId + "");
        params.put("msg", msg);


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/sendMessages", ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Doctor-side reply to a user, posted to the doctor API base with action send_mess, user_id
     * and message.
     */
    public static void sendDoctorMessage(Context context, String mobile, String password, int userId, String message, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "send_mess");
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("user_id", userId + "");
        params.put("message", message);


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlDoctor, ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Deletes a user's chat with an insurance centre through the general /deleteChat.
     */
    public static void deleteInsuConversationForUser(Context context, String mobile, String password, String insuranceCenterId, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("insuranceCenterId", insuranceCenterId);


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/deleteChat", ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Insurance side deletes its chat with a user, through the insurance API base with action
     * remove_mess.
     */
    public static void deleteInsuConversation(Context context, String mobile, String password, String userId, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "remove_mess");
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("user_id", userId);


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlInsurance, ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }


    /**
     * Doctor side deletes a chat with a user through /deleteChat on the doctor API, using the key
     * userId.
     */
    public static void deleteConversationCenterUser(Context context, String mobile, String password, String userId, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("userId", userId);


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlDoctor + "/deleteChat", ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Insurance side of deleteConversationCenterUser; it calls the same /deleteChat path on the
     * insurance API.
     */
    public static void deleteConversationInsuranceUser(Context context, String mobile, String password, String userId, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("userId", userId);


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlInsurance + "/deleteChat", ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * User side deletes a chat with a centre through the general /deleteChat, using the key
     * centerId.
     */
    public static void deleteConversation(Context context, String mobile, String password, String centerId, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("centerId", centerId);


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/deleteChat", ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Registers an insurance centre at /addInsurance. Every field is sent even when empty. lat and
     * lng go as double text, and catId and subscribtionId as decimal text.
     */
    public static void addInsurance(Context context, String mobile, String password, String name, String site, String address, String description, double lat, double lng, String insuranceMobile, int catId, String tell, int subscribtionId, boolean flag, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("name", name);
        params.put("site", site);
        params.put("address", address);
        params.put("descripion", description);
        params.put("lat", lat + "");
        params.put("lng", lng + "");
        params.put("insurancemobile", insuranceMobile);
        params.put("catId", catId + "");
        params.put("tell", tell);
        params.put("subscribtionId", subscribtionId + "");

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/addInsurance", ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }


    /**
     * Doctor side removes its messages with a user, through the doctor API base with action
     * remove_mess.
     */
    public static void deleteDoctorConversation(Context context, String mobile, String password, String userId, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "remove_mess");
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("user_id", userId);


        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlDoctor, ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }


    // page status mobile password is_consultant is_history
    public static void ConsultantsHistoty(Context context, String mobile, String password, int page, boolean isConsultant, boolean isHistory, String status, String search, final onDataGot listener) {
        // Loads one page of consultations from /getConsultantsHistory. The two booleans become "1"
        // or "0". status + "" turns a null status into "null". search must be non-null, and it is
        // sent only when non-empty.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("page", page + "");

        params.put("status", status + "");

        params.put("is_consultant", isConsultant ? "1" : "0");
        params.put("is_history", isHistory ? "1" : "0");
        if (search.length() > 0) {
            params.put("search", search);
        }

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/getConsultantsHistory", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });

                }
            }
        }).start();
    }


    /**
     * Lists consultants from /getConsultants, optionally filtered by category.
     */
    public static void Consultants(Context context, String mobile, String password, final String catid, String extra3, String extra4, String extra5, String extra6, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data;
                // catid "0" means all categories and sends no filter. Any other value is appended
                // as a query parameter, for example cat_id=7, while the login fields still travel
                // in the POST body.
                if (!catid.equals("0")) {
                    data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/getConsultants" + "?cat_id=" + catid, ConnectionHelper.CONNECTION_TYPE.POST, params);

                } else {
                    data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/getConsultants", ConnectionHelper.CONNECTION_TYPE.POST, params);

                }
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }


    /**
     * Searches centres at /searchCenter, either by name alone or by filters.
     */
    public static void search(Context context, String mobile, String password, String name, String subCatId, String mainCatId, double lat, double lng, double distance, int discount, String insuranceId, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        // A non-empty name sends only the name, and every filter argument is ignored. Otherwise
        // subCatId, insuranceId and mainCatId must be non-null, because length() is called on
        // them. lat, lng, distance and discount are then always sent, for example distance 5.0 as
        // "5.0".
        if (name != null && name.length() > 0) {
            params.put("name", name);
        } else {


            if (subCatId.length() > 0) {
                params.put("subCatId", subCatId);
            }
            if (insuranceId.length() > 0) {
                params.put("insuranceId", insuranceId);
            }
            if (mainCatId.length() > 0) {
                params.put("mainCatId", mainCatId);
            }
            params.put("lat", lat + "");
            params.put("lng", lng + "");
            params.put("distance", "" + distance);
            params.put("discount", "" + discount);
        }

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/searchCenter", ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }


    /**
     * Finds insurance centres near a point through /searchInsurance. A catId of 0 means any
     * category and leaves the catId key out. The coordinates and distance are always sent as
     * double text.
     */
    public static void searchFreeInsurances(Context context, String mobile, String password, int catId, double lat, double lng, double distance,  final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);

        if (catId != 0) {
            params.put("catId", catId + "");
        }


        params.put("lat", lat + "");
        params.put("lng", lng + "");
        params.put("distance", "" + distance);

        logParams("searchInsu", params);
        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/searchInsurance", ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }


    /**
     * Edits the user's profile at /editProfile. Only email is left out when empty, and it must be
     * non-null because length() is called on it.
     */
    public static void setprofile(Context context, String mobile, String password, String firstName, String lastName, String email, String gender, String birthDate, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("firstName", firstName);
        params.put("lastName", lastName);
        if (email.length() > 0) {
            params.put("email", email);
        }

        params.put("gender", gender);
        params.put("birthDate", birthDate);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/editProfile", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }


    /**
     * Registers a doctor or health centre at /addCenter as a multipart upload, with an optional
     * image. listener must be non-null here, because onPreDataGet is called without a check.
     */
    public static void addHealthCenter(final Context context, String mobile, String password, String imagePath, String subCats, String subscribtionId, String address,
                                       String lat, String lng, String city, String mainCatId, String insurance, String nationalCode, String centerMobile,
                                       String firstName, String lastName, String description, String offFlag, String turnActive, String feature, String tell, SystemTypes types,
                                       String msc, int typeFlag, boolean isConsultant, String consultantCatId, String shebaNumber, final onDataGot listener) {


        // Ordered map of form field name to file. An empty imagePath attaches no img part.
        final LinkedHashMap<String, File> files = new LinkedHashMap<>();


        if (imagePath.length() > 0) {
            files.put("img", new File(imagePath));
        }

        // A LinkedHashMap keeps the fields in insertion order for the upload and for logParams.
        // Putting a key a second time replaces its value but keeps its first position.
        final LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("subCats", subCats);
        // subscribtionId "0" means no subscription, so the key is left out.
        if (!subscribtionId.equals("0")) {
            params.put("subscribtionId", subscribtionId);
        }
        params.put("isConsultant", isConsultant ? "1" : "0");
        params.put("consultant_cat_id", consultantCatId);
        params.put("address", address);
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("city", city);
        params.put("mainCatId", mainCatId);
        params.put("insurance", insurance);
        params.put("centerMobile", centerMobile);
        params.put("description", description);
        params.put("feature", feature);
        params.put("sheba_number", shebaNumber);
        params.put("tell", tell);
        // Any non-zero typeFlag is sent as "1"; for example -1 and 5 both give "1".
        params.put("typeFlag", typeFlag != 0 ? "1" : "0");
        params.put("turn_active", turnActive);
        if (isConsultant) {
            params.put("consultant_cat_id", consultantCatId);
        }

        params.put("turn_active", turnActive);

        // Only DOCTOR and HEALTH_CENTER add name fields. For DOCTOR, firstName and lastName go as
        // fName and lName. For HEALTH_CENTER, firstName alone becomes name.
        if (types == SystemTypes.DOCTOR) {
            params.put("natinoalCode", nationalCode);
            params.put("fName", firstName);
            params.put("lName", lastName);
            params.put("msc", msc);

        } else if (types == SystemTypes.HEALTH_CENTER) {
            params.put("name", firstName);
            params.put("offlag", offFlag);

        }
        // Logs the upload fields under the tag addddd, without the password.
        logParams("addddd", params);
        if (!checkInternet(context)) {
            return;
        }
        listener.onPreDataGet();

        new Thread(new Runnable() {
            @Override
            public void run() {


                try {
                    // The listener is told of the result on the UI thread. An IOException or
                    // JSONException from the upload is turned into the empty failure Response
                    // built by uploadFailed.
                    UploadUtility.uploadFiles(baseApiUrlNoDash + "/addCenter", params, files, new UploadUtility.onDataGot() {
                        @Override
                        public void onDataGet(final Response response) {
                            // got it from server
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onDataGet(response);
                                }
                            });


                        }

                        @Override
                        public void onPreDataGet() {

                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    uploadFailed(context, listener);
                } catch (JSONException e) {
                    e.printStackTrace();
                    uploadFailed(context, listener);
                }


            }
        }).start();
    }


    /**
     * Tells an upload's listener, on the UI thread, that the upload failed (no connection, or the
     * connection dropped). It gets what an unreadable reply gives: an empty object, with no
     * "status", which the callers take as a failure.
     */
    private static void uploadFailed(final Context context, final onDataGot listener) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onDataGet(new Response(-1000, "", new JSONObject()));
            }
        });
    }


    /**
     * Uploads a new profile image to /editProfile. Unlike addHealthCenter, the img part is added
     * on every call, even for an empty path. listener must be non-null, because onPreDataGet is
     * called without a check.
     */
    public static void setUserProfileImage(final Context context, String mobile, String password, String imagePath, final onDataGot listener) {
        User.getUserData(context);

        final LinkedHashMap<String, File> files = new LinkedHashMap<>();
        files.put("img", new File(imagePath));


        final LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);


        if (!checkInternet(context)) {
            return;
        }
        listener.onPreDataGet();
        new Thread(new Runnable() {
            @Override
            public void run() {


                try {
                    UploadUtility.uploadFiles(baseApiUrlNoDash + "/editProfile", params, files, new UploadUtility.onDataGot() {
                        @Override
                        public void onDataGet(final Response response) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onDataGet(response);
                                }
                            });


                        }

                        @Override
                        public void onPreDataGet() {

                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    uploadFailed(context, listener);
                } catch (JSONException e) {
                    e.printStackTrace();
                    uploadFailed(context, listener);
                }


            }
        }).start();
    }


    /**
     * Uploads a centre image to /changeImage on the insurance API when isInsucenter is true,
     * otherwise on the doctor API.
     */
    public static void setCenterProfileImage(final Context context, final boolean isInsucenter, String mobile, String password, String imagePath, final onDataGot listener) {
        User.getUserData(context);

        final LinkedHashMap<String, File> files = new LinkedHashMap<>();
        files.put("img", new File(imagePath));


        final LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);


        if (!checkInternet(context)) {
            return;
        }
        listener.onPreDataGet();
        new Thread(new Runnable() {
            @Override
            public void run() {


                try {
                    UploadUtility.uploadFiles((isInsucenter ? baseApiUrlInsurance : baseApiUrlDoctor) + "/changeImage", params, files, new UploadUtility.onDataGot() {
                        @Override
                        public void onDataGet(final Response response) {

                            // Here the success callback is not posted to the UI thread: it runs on
                            // whatever thread UploadUtility calls it from. Only the failure path
                            // goes through uploadFailed's runOnUiThread.
                            listener.onDataGet(response);
                        }

                        @Override
                        public void onPreDataGet() {

                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    uploadFailed(context, listener);
                } catch (JSONException e) {
                    e.printStackTrace();
                    uploadFailed(context, listener);
                }


            }
        }).start();
    }

    /**
     * Refreshes the cached general info: it calls generalInfo with the stored login and wraps the
     * caller's listener.
     */
    public static void updateGeneralInfo(final Context context, final onDataGot listener) {
        final DbHandler db = new DbHandler(context);
        if (!checkInternet(context)) {
            return;
        }
        // User.getUserData(context) must return a user here; its mobile and password become the
        // request credentials.
        DataHelper.generalInfo(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), new DataHelper.onDataGot() {
            @Override
            public void onPreDataGet() {
                if (listener != null) {
                    listener.onPreDataGet();
                }
            }

            @Override
            public void onDataGet(Response res) {
                // Only a reply with a JSON object overwrites general_info and refreshes the drawer
                // credit text. A failed reply leaves the old cached text in place but is still
                // passed to the listener.
                if (res.getData() != null) {
                    db.insertAndUpdate("general_info", res.getData().toString(), "");
                    Utils.updateDrawerCreditTV(context);
                }
                if (listener != null) {
                    listener.onDataGet(res);
                }
            }
        });
    }


    /**
     * Fetches the account's general info from /genralInfo. updateGeneralInfo stores the reply's
     * JSON text under general_info.
     */
    public static void generalInfo(Context context, String mobile, String password, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/genralInfo", ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Fetches the consultant registration message from /getConsultantRegisterMsg with only the
     * login fields.
     */
    public static void ConsultantRegisterMsg(Context context, String mobile, String password, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/getConsultantRegisterMsg", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Loads the doctor's own profile from the doctor API's /getProfile.
     */
    public static void getDoctorProfile(final Context context, String mobile, String password, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlDoctor + "/getProfile", ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Loads the insurance centre's own profile from the insurance API's /getProfile.
     */
    public static void getInsuGeneralInfo(final Context context, String mobile, String password, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlInsurance + "/getProfile", ConnectionHelper.CONNECTION_TYPE.POST, params);

                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Starts password recovery at /isForgetPassword with the mobile number only; no password is
     * sent.
     */
    public static void forgetPassword(Context context, String mobile, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/isForgetPassword", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }


    /**
     * Sets a new password through /setPassword. The new value travels in the password field next
     * to mobile.
     */
    public static void setNewPass(Context context, String mobile, String password, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/setPassword", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }


    /**
     * First login step: submits the mobile number to /mobileSubmit.
     */
    public static void mobileEnter(Context context, String mobile, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        final Context finalContext = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(finalContext, baseApiUrlNoDash + "/mobileSubmit", ConnectionHelper.CONNECTION_TYPE.POST, params);
                // Sends the raw reply text to /logData under the title dev_user. logData starts
                // its own thread, so this adds a second request and does not delay the listener.
                DataHelper.logData(finalContext, "dev_user", data);
                if (listener != null) {
                    // got it from server
                    ((Activity) finalContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Second login step: sends mobile and verifyCode to /vfSubmit, and the listener receives the
     * server's verdict.
     */
    public static void codeEnter(final Context context, String mobile, String verifyCode, final onDataGot listener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("verifyCode", verifyCode);

        if (!checkInternet(context)) {
            return;
        }
        if (listener != null) {
            listener.onPreDataGet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = ConnectionHelper.getData(context, baseApiUrlNoDash + "/vfSubmit", ConnectionHelper.CONNECTION_TYPE.POST, params);
                if (listener != null) {
                    // got it from server
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataGet(new Response(data));
                        }
                    });
                }

            }
        }).start();

    }


}
