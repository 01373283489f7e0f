/*
 * Collects static Android helpers used across the app: toasts and dialogs built in code or from
 * layouts, fade animations for showing and hiding views, notifications, activity switching with
 * slide transitions, font loading, Persian/Latin digit conversion, number and string formatting,
 * unit and screen measurement, network checks, validation, random strings and asynchronous image
 * download. Most methods are independent and take a Context, and several cast it to Activity, so
 * those must be called with an Activity. Shared static state is limited to the last toast, so a
 * new one cancels it, and the default Typeface, loaded once. Instances also hold a DbHandler that
 * the two user-location getters read.
 */
package ir.calvitix.myutils.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import ir.calvitix.myutils.R;
import ir.calvitix.myutils.view.MyTextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Statics {

    /**
     * Created by the constructor; it is the only state the instance methods use.
     */
    DbHandler database;
    Class<?> currentClass;
    /**
     * Filled lazily by getDefaultFont and kept in this static field, so later calls reuse the same
     * Typeface.
     */
    static Typeface defaultFont;

    /**
     * Pads to at least two digits with leading zeros: 7 gives "07", while 123 stays "123".
     * Locale.US keeps the digits Latin whatever the device locale.
     */
    public static String getTwoDigitInt(int n) {
        return String.format(Locale.US, "%02d", n);
    }

    /**
     * Callbacks for getImageFromUrl: onPreDownload fires before the fetch starts, and onDownload
     * receives the decoded Bitmap, or null when there is no network or the download or decode
     * fails.
     */
    public interface onImgDownload {
        public void onPreDownload();
        public void onDownload(Bitmap bmp);
    }

    /**
     * Builds a custom toast view in code: a vertical padded layout with a white title and an
     * underlined white content line, shown for Toast.LENGTH_LONG. The click listener is set on the
     * whole layout, so tapping anywhere on the toast triggers it. Padding and margins are given in
     * dp and converted with DPtoPX so they scale with screen density.
     */
    public static void showToastWithButton(Context ctx, String title, String content, View.OnClickListener yesListener) {


        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        layout.setPadding(DPtoPX(ctx, 48), DPtoPX(ctx, 45), DPtoPX(ctx, 8), DPtoPX(ctx, 5));
        layout.setLayoutParams(params);
        layout.setClickable(true);
        layout.setBackgroundResource(R.drawable.toast_bg);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);




        MyTextView tv = new MyTextView(ctx);
        tv.setLayoutParams(params);
        tv.setText(title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        tv.setTextColor(Color.parseColor("#ffffff"));

        layout.addView(tv);

        MyTextView tv2 = new MyTextView(ctx);
        LinearLayout.LayoutParams params2 =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        params2.topMargin = DPtoPX(ctx, 5);

        tv2.setLayoutParams(params2);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        // The underline comes from wrapping content in u tags and parsing it as HTML, so any
        // markup inside content is rendered as well.
        tv2.setText(Html.fromHtml("<u>"+content+"</u>"));
        tv2.setTextColor(Color.parseColor("#ffffff"));

        layout.addView(tv2);


        layout.setOnClickListener(yesListener);

        Toast toast = new Toast(ctx);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Reports only the GPS provider's state; a device with only network-based location turned on
     * returns false.
     */
    public static boolean isLocationEnabled(Context ctx) {
        LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Joins the elements with commas and no spaces, using each element's string form: [1, 2, 3]
     * gives "1,2,3", an empty list gives "", and a null element appears as "null".
     */
    public static String getCommaSeparated(ArrayList<?> arr) {
        String str = "";

        for (int i = 0; i < arr.size(); i++) {
            if(i == 0) {
                str += arr.get(i);
            } else {
                str += ","+arr.get(i);
            }
        }

        return str;
    }

    /**
     * Returns a dialog with no title bar and a transparent window background, so only the layout's
     * own drawing is visible. The window is sized to wrap its content in the show callback, which
     * runs each time the dialog is shown. The caller still has to call show.
     */
    public static Dialog getCleanDialog(Context ctx, int layoutResID) {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setContentView(layoutResID);
        dialog.setCancelable(true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });

        return dialog;
    }

    /**
     * Same as getCleanDialog, except that the window fills the parent's width while its height
     * still wraps the content.
     */
    public static Dialog getCleanDialog2(Context ctx, int layoutResID) {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setContentView(layoutResID);
        dialog.setCancelable(true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });

        return dialog;
    }

    /**
     * Shared across all calls so that a new toast can cancel the one still on screen instead of
     * queueing behind it.
     */
    private static Toast toast;
    /**
     * showTime is passed straight to Toast as the duration, so it is expected to be
     * Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void showToast(Context ctx, String txt, int showTime) {
        if(toast != null) toast.cancel();

        toast = Toast.makeText(ctx, txt, showTime);
        toast.show();
    }

    /**
     * Makes the view visible and clickable and plays the fade_in animation. Alpha is reset to 1 so
     * that a view left partly transparent by an earlier alpha change shows fully.
     */
    public static void showBlock(Context ctx, final View v) {
        Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.fade_in);

        v.setVisibility(View.VISIBLE);
        v.setClickable(true);
        v.setAlpha(1);
        v.startAnimation(anim);
    }

    /**
     * Plays the fade_out animation and only then, in the end callback, sets the view GONE and
     * unclickable. The view therefore stays in the layout and visible while it fades.
     */
    public static void hideBlock(Context ctx, final View v) {
        Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.fade_out);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
                v.setClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        v.startAnimation(anim);
    }

    /**
     * Posts a notification that shows a custom RemoteViews layout holding largeIcon, title and
     * descr. It also sets the standard title, text, big-text style, ticker, default notification
     * sound and large icon. Posting again with the same notifNo replaces the earlier notification.
     * Auto-cancel removes it when tapped, and ongoing makes it non-dismissable by swipe.
     */
    public static void sendNotification(Context ctx, final int notifNo, String title, String descr, int smallIcon, final int largeIcon, boolean ongoing, Class<?> clsActivity) {

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        RemoteViews v = new RemoteViews(ctx.getPackageName(), R.layout.notif_layout);
        // largeIcon is a drawable resource id used twice: as the custom layout's image and,
        // decoded to a Bitmap, as the builder's large icon.
        v.setImageViewResource(R.id.image, largeIcon);
        v.setTextViewText(R.id.title, title);
        v.setTextViewText(R.id.text, descr);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
                        .setContent(v)
                        .setTicker(title)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentTitle(title)
                        .setSmallIcon(smallIcon)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(descr))
                        .setContentText(descr)
                        .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), largeIcon))
                        .setAutoCancel(true);


        if (ongoing)
            mBuilder.setOngoing(true);

        // Without clsActivity the notification has no content intent, so tapping it opens nothing.
        if (clsActivity != null) {
            Intent resultIntent = new Intent(ctx, clsActivity);
            // The request code is the current time truncated to int, so each call gets its own
            // PendingIntent instead of matching an earlier one with the same Intent.
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(ctx, (int) System.currentTimeMillis(), resultIntent, 0);
            mBuilder.setContentIntent(resultPendingIntent);
        }



        notificationManager.notify(notifNo, mBuilder.build());

    }

    /**
     * Replaces each ASCII digit with its Persian digit and copies every other character unchanged,
     * so "12a" gives "۱۲a". A non-digit character makes Integer.parseInt throw
     * NumberFormatException, which is what selects the copy path.
     */
    public static String getPersianNumber(String number) {
        String result = "";
        String temp = "";
        for (int i = 0; i < number.length(); i++) {
            String alphabet = number.charAt(i) + "";

            try {
                // parseInt sees a one-character string here, so when it succeeds the switch gets a
                // single value from 0 to 9.
                switch (Integer.parseInt(alphabet)) {
                    case 0:
                        temp = "۰";
                        break;
                    case 1:
                        temp = "۱";
                        break;
                    case 2:
                        temp = "۲";
                        break;
                    case 3:
                        temp = "۳";
                        break;
                    case 4:
                        temp = "۴";
                        break;
                    case 5:
                        temp = "۵";
                        break;
                    case 6:
                        temp = "۶";
                        break;
                    case 7:
                        temp = "۷";
                        break;
                    case 8:
                        temp = "۸";
                        break;
                    case 9:
                        temp = "۹";
                        break;
                }
            } catch (NumberFormatException ex) {
                temp = String.valueOf(number.charAt(i));
            }

            result += temp;
        }
        return result;
    }

    /**
     * Reverses getPersianNumber: maps each of the ten Persian digits back to its ASCII digit and
     * keeps every other character, so "۱۲a" gives "12a".
     */
    public static String getLatinNumber(String number) {
        String result = "";
        String alphabet = "";
        for (int i = 0; i < number.length(); i++) {
            alphabet = number.charAt(i) + "";
            try {
                if (alphabet.equals("۰")) {
                    alphabet = "0";
                } else if (alphabet.equals("۱")) {
                    alphabet = "1";
                } else if (alphabet.equals("۲")) {
                    alphabet = "2";
                } else if (alphabet.equals("۳")) {
                    alphabet = "3";
                } else if (alphabet.equals("۴")) {
                    alphabet = "4";
                } else if (alphabet.equals("۵")) {
                    alphabet = "5";
                } else if (alphabet.equals("۶")) {
                    alphabet = "6";
                } else if (alphabet.equals("۷")) {
                    alphabet = "7";
                } else if (alphabet.equals("۸")) {
                    alphabet = "8";
                } else if (alphabet.equals("۹")) {
                    alphabet = "9";
                }
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                alphabet = String.valueOf(number.charAt(i));
            }

            result += alphabet;
        }
        return result;
    }

    /**
     * Returns a 500 ms fade from fully transparent to opaque that begins delay milliseconds after
     * the animation is started. The AnimationSet is built with false, so its child keeps its own
     * interpolator.
     */
    public static Animation getFadeInAnim(int delay) {
        AlphaAnimation loadingAnim = new AlphaAnimation(0, 1);
        loadingAnim.setDuration(500);
        loadingAnim.setStartOffset(delay);
        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(loadingAnim);

        return animSet;
    }

    /**
     * Sets the status bar color from a color resource id. It does nothing on KitKat and earlier,
     * and ctx must be an Activity because the cast to Activity is how the method reaches the
     * window.
     */
    public static void setBarColors(final Context ctx, final int colorId)
    {
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            return;

        // clear FLAG_TRANSLUCENT_STATUS flag:
        Window window = ((Activity) ctx).getWindow();
        // A custom status bar color only takes effect when the window draws system bar backgrounds
        // and the translucent status flag is off, so both flags are changed before the color is
        // set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.setStatusBarColor(getColor(ctx, colorId));
    }

    /**
     * Resolves a color resource id to its ARGB value, using ContextCompat from Marshmallow on and
     * the older Resources.getColor below it.
     */
    @SuppressWarnings("deprecation")
    public static final int getColor(Context ctx, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(ctx, id);
        } else {
            return ctx.getResources().getColor(id);
        }
    }

    /**
     * Returns true when Double.parseDouble accepts the string, which includes forms such as "1e3",
     * "-0.5", "NaN" and "Infinity" and allows surrounding whitespace. A null argument throws
     * NullPointerException instead of returning false, because only NumberFormatException is
     * caught.
     */
    public static boolean isNumeric(String str)
    {
        try
        {
            double d = Double.parseDouble(str);
        }
        catch(NumberFormatException nfe)
        {
            return false;
        }
        return true;
    }

    /**
     * Starts act with a slide-in/slide-out transition and can also finish the current screen; ctx
     * must be an Activity. The transition is overridden right after startActivity, which is when
     * the platform applies it to that start.
     */
    public static void gotoActivity(Context ctx, Class<?> act, boolean finish) {
        ctx.startActivity(new Intent(ctx, act));
        ((Activity)ctx).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        if(finish)
            ((Activity) ctx).finish();
    }

    /**
     * Same as the overload above, but the enter and exit animation resources come from the caller.
     */
    public static void gotoActivity(Context ctx, Class<?> act, boolean finish, int enter, int exit) {
        ctx.startActivity(new Intent(ctx, act));
        ((Activity)ctx).overridePendingTransition(enter, exit);

        if(finish)
            ((Activity) ctx).finish();
    }

    /**
     * Loads the font asset on the first call and returns the cached Typeface afterwards, so ctx is
     * only used on that first call.
     */
    public static Typeface getDefaultFont(Context ctx) {

        if(defaultFont == null) {
            defaultFont = Typeface.createFromAsset(ctx.getAssets(), "fonts/iransans.ttf");
        }

       return defaultFont;
    }

    /**
     * Copies a raw resource to a temporary file under external storage, loads it with
     * Typeface.createFromFile, deletes the file and returns the Typeface. Returns null when the
     * directory can't be created or any IOException occurs.
     */
    public static Typeface FileStreamTypeface(Context ctx, int res) {
        InputStream iStream = ctx.getResources().openRawResource(res);
        String tmpDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gmg_underground_tmp";
        File fTmpDir = new File(tmpDir);

        if (!fTmpDir.exists()) {
            if (!fTmpDir.mkdirs())
                return null;
        }
        String tmpFile = tmpDir + "/tmp.raw";
        try {
            byte[] buffer = new byte[iStream.available()];
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tmpFile));

            int l = 0;
            // Copies in chunks until read reports no more bytes. Each write uses the count just
            // read, not the full buffer length.
            while((l = iStream.read(buffer)) > 0)
                bos.write(buffer, 0, l);

            bos.close();
            Typeface tf = Typeface.createFromFile(tmpFile);

            File fd = new File(tmpFile);
            fd.delete();
            return tf;
        }catch (IOException ex) {
            return null;
        }
    }

    /**
     * Each instance creates its own DbHandler for the user-location getters below.
     */
    public Statics(Context ctx) {
        this.currentClass = currentClass;
        database = new DbHandler(ctx);
    }

    /**
     * Inserts a comma every three characters, counted from the right end: for "1234567" commas go
     * in at index 4 and then 1, giving "1,234,567". Working right to left keeps the earlier insert
     * positions valid, since each insert only shifts the characters from its index onward. Strings
     * of three or fewer characters come back unchanged.
     */
    public static String getNumberWithComma(String price) {

        StringBuilder builder = new StringBuilder(price);

        for (int j = builder.length() - 3 ; j > 0 ; j -= 3)
            builder.insert(j, ",");

        return builder.toString();
    }

    /**
     * Converts dp to pixels using the screen density and rounds to the nearest pixel by adding 0.5
     * before truncating: 5 dp at density 1.5 is 7.5, which becomes 8.
     */
    public static int DPtoPX(Context cntx, int dps) {
        final float scale = cntx.getResources().getDisplayMetrics().density;
        return (int) (dps * scale + 0.5f);
    }

    /**
     * Uses the same rounding as the int overload, for fractional dp values.
     */
    public static int DPtoPX(Context cntx, double dps) {
        final float scale = cntx.getResources().getDisplayMetrics().density;
        return (int) (dps * scale + 0.5f);
    }

    /**
     * Divides by the density ratio densityDpi / 160 and truncates: 300 px at 480 dpi gives 100 dp,
     * and 301 px also gives 100.
     */
    public static int PXtoDP(Context cntx, int pixels) {
        final float densityDpi = cntx.getResources().getDisplayMetrics().densityDpi;
        return (int) (pixels / (densityDpi / DisplayMetrics.DENSITY_DEFAULT) );
    }

    /**
     * Returns false for a null context. Otherwise returns true when any network of type WIFI or
     * MOBILE is connected; other network types are not counted.
     */
    @SuppressWarnings("deprecation")
    public static boolean haveNetworkConnection(Context ctx) {
        if (ctx == null) {
            return false;
        } else {
            boolean haveConnectedWifi = false;
            boolean haveConnectedMobile = false;
            ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();

            for(NetworkInfo ni : netInfo) {
                if(ni.getTypeName().equalsIgnoreCase("WIFI") &&
                        ni.isConnected()) {
                    haveConnectedWifi = true;
                }

                if(ni.getTypeName().equalsIgnoreCase("MOBILE") &&
                        ni.isConnected()) {
                    haveConnectedMobile = true;
                }
            }

            return haveConnectedWifi || haveConnectedMobile;
        }
    }

    /**
     * Returns a screen size chosen by metric. "width", "widthDP" and "heightDP" come from the
     * display metrics, while "height" comes from the Activity's default display, so that key needs
     * ctx to be an Activity. DP values are pixels divided by density and truncated: 1080 px at
     * density 2.625 gives 411. Any other key returns 0.
     */
    public static int getScreen(Context ctx, String metric) {

        int measurement = 0;
        //We declare a DisplayMetrics variable that provides us measuring object feature
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        //Get devices horizontal measurment using DisplayMetrics object
        int widthPixels = metrics.widthPixels;
        //Get devices vertical measurement using DisplayMetrics object
        int heightPixels = metrics.heightPixels;

        int densityDpi = metrics.densityDpi;
        // diagonal size in inches (not used further)
        double diagonalPixels = Math.sqrt(Math.pow((double) widthPixels / densityDpi, 2) + Math.pow((double) heightPixels / densityDpi, 2));

        if("width".equals(metric))
            measurement = widthPixels;
        else if("height".equals(metric)) {
            measurement = ((Activity) ctx).getWindowManager().getDefaultDisplay().getHeight();
        } else if ("widthDP".equals(metric)) {
            measurement = (int)(metrics.widthPixels / metrics.density);
        } else if("heightDP".equals(metric)) {
            measurement = (int)(metrics.heightPixels / metrics.density);
        }

        return measurement;
    }

    /**
     * Reads the city from the DbHandler using the keys user_location and value.
     */
    public String getUserCity() {
        return database.getString("user_location", "value");
    }

    /**
     * Reads from the same store as getUserCity, with value2 instead of value.
     */
    public String getUserArea() {
        return database.getString("user_location", "value2");
    }

    /**
     * Returns a value in min..max inclusive: with min 3 and max 5, nextInt(3) gives 0..2, and
     * adding 3 gives 3..5. If max is below min, the bound is non-positive and nextInt throws
     * IllegalArgumentException.
     */
    public static int getRandomInt(int min, int max) {
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        return rand.nextInt((max - min) + 1) + min;
    }

    public static boolean isValidEmail(String email) {
        Pattern p = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(email);
        boolean matchFound = m.find();
        if(matchFound) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a string of size characters drawn from the 26 capital letters and 10 digits, using
     * SecureRandom. nextFloat is in [0, 1), so the scaled index stays within 0..35. A size of 0 or
     * less returns an empty string.
     */
    public static String getSaltString(int size) {
        String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new SecureRandom();
        while (salt.length() < size) { // length of the random string.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        return salt.toString();

    }

    /**
     * With no network, both listener callbacks run immediately on the calling thread and
     * onDownload gets null. Otherwise an AsyncTask calls onPreDownload on the main thread, then
     * downloads and decodes the image in the background. The Bitmap, or null on any failure, goes
     * to onDownload on the main thread.
     */
    public static void getImageFromUrl(Context ctx, final String imgAddress, final onImgDownload listener) {
        if(!haveNetworkConnection(ctx)) {
            if(listener != null) {
                listener.onPreDownload();
                listener.onDownload(null);
            }
            return;
        }
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            private Bitmap bmp;

            @Override
            protected void onPreExecute() {
                if(listener != null)
                    listener.onPreDownload();
            }

            @Override
            protected Void doInBackground(Void... voids) {


                // Backslashes in the address are turned into forward slashes before it is parsed
                // as a URL.
                String imgString = imgAddress.replace("\\","/");
                try {
                    URL url = new URL(imgString);
                    bmp = BitmapFactory.decodeStream(url.openStream());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (listener != null)
                    listener.onDownload(bmp);
            }


        };
        task.execute();
    }

    /**
     * Follows the same flow as the overload above, with the same null-bitmap results when offline
     * or on failure.
     */
    public static void getImageFromUrl(Context ctx, final ImageView v, final String imgAddress, final onImgDownload listener) {
        if(!haveNetworkConnection(ctx)) {
            if(listener != null) {
                listener.onPreDownload();
                listener.onDownload(null);
            }
            return;
        }

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            private Bitmap bmp;

            @Override
            protected void onPreExecute() {
                if(listener != null)
                    listener.onPreDownload();
            }

            @Override
            protected Void doInBackground(Void... voids) {


                String imgString = imgAddress.replace("\\","/");
                try {
                    URL url = new URL(imgString);
                    bmp = BitmapFactory.decodeStream(url.openStream());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (listener != null)
                    listener.onDownload(bmp);
            }


        };
        task.execute();
    }

    /**
     * Returns date2 minus date1 in timeUnit, which is negative when date2 is earlier.
     * TimeUnit.convert truncates toward zero, so 90 minutes in HOURS gives 1.
     */
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
    }

    /**
     * Shows a message dialog with one button carrying a fixed label; the no button is set with
     * null. The button only hides the dialog.
     */
    public static void showMsgDialog(Context ctx, String message) {
        final YesNoDialog dial = new YesNoDialog().build(ctx).setQuestion(message).setNo(null);
        dial.setYes("تأیید", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dial.hide();
            }
        });

        dial.show();
    }

    /**
     * Same as above, but onClick is called after hiding. onClick must not be null, since it is
     * called without a check.
     */
    public static void showMsgDialog(Context ctx, String message, final View.OnClickListener onClick) {
        final YesNoDialog dial = new YesNoDialog().build(ctx).setQuestion(message).setNo(null);
        dial.setYes("تأیید", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dial.hide();
                onClick.onClick(v);
            }
        });

        dial.show();
    }

    /**
     * Like the previous overload, with cancelable passed to the dialog before it is shown.
     */
    public static void showMsgDialog(Context ctx, String message, boolean cancelable, final View.OnClickListener onClick) {
        final YesNoDialog dial = new YesNoDialog().build(ctx).setQuestion(message).setNo(null);
        dial.setCancelable(cancelable);
        dial.setYes("تأیید", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dial.hide();
                onClick.onClick(v);
            }
        });

        dial.show();
    }

    /**
     * Returns without showing anything when the Activity is finishing, so ctx must be an Activity
     * for this check. The button label comes from btnText, and onClick is called without a null
     * check.
     */
    public static void showMsgDialog(Context ctx, String message, boolean canecelable, String btnText, final View.OnClickListener onClick) {
        if(((Activity)ctx).isFinishing())
            return;

        final YesNoDialog dial = new YesNoDialog().build(ctx).setQuestion(message).setNo(null);
        dial.setCancelable(canecelable);
        dial.setYes(btnText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dial.hide();
                onClick.onClick(v);
            }
        });

        dial.show();
    }

    /**
     * Uses a custom button label and the dialog's default cancelability; onClick is called without
     * a null check.
     */
    public static void showMsgDialog(Context ctx, String message, String btnText, final View.OnClickListener onClick) {
        final YesNoDialog dial = new YesNoDialog().build(ctx).setQuestion(message).setNo(null);
        dial.setYes(btnText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dial.hide();
                onClick.onClick(v);
            }
        });

        dial.show();
    }

    /**
     * onClick may be null here. setCancelable is only called with true, so passing false leaves
     * the dialog's default cancelable setting.
     */
    public static void showMsgDialog(Context ctx, String message, String btnText, boolean cancelable, final View.OnClickListener onClick) {
        final YesNoDialog dial = new YesNoDialog().build(ctx).setQuestion(message).setNo(null);
        dial.setYes(btnText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dial.hide();
                if(onClick != null)
                    onClick.onClick(v);
            }
        });

        if(cancelable)
            dial.setCancelable(cancelable);
        dial.show();
    }
}
