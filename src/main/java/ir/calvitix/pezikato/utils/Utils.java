/*
 * Shared static UI helpers for the screens. instantiateDrawer wires the navigation drawer of the
 * calling activity; the toolbar helpers set the title and back and info buttons;
 * openIncreaseCreditDialog redeems a gift code; the rest read cached data, load an asset and
 * resize bitmaps. The drawer and title TextViews live in static fields that always point at the
 * last activity that built them. Because of that, updateDrawerCreditTV and initTitle act on that
 * screen and need instantiateDrawer or initializeToolbar to have run first. The user data and
 * general info shown in the drawer are read from local storage, not fetched.
 */
package ir.calvitix.pezikato.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import ir.calvitix.myutils.utils.DbHandler;
import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.myutils.view.MyEditText;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.activities.AboutUs;
import ir.calvitix.pezikato.activities.ChatActivity;
import ir.calvitix.pezikato.activities.DoctorProfileActivity;
import ir.calvitix.pezikato.activities.FaqActivity;
import ir.calvitix.pezikato.activities.NewsCategories;
import ir.calvitix.pezikato.activities.NotificationMessages;
import ir.calvitix.pezikato.activities.ProfileActivity;
import ir.calvitix.pezikato.activities.RootMainActivity;
import ir.calvitix.pezikato.activities.agents.AgentMain;
import ir.calvitix.pezikato.activities.doctors.DoctorsPanelMain;
import ir.calvitix.pezikato.activities.insurance.InsuPanelMain;
import ir.calvitix.pezikato.models.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drawer, toolbar and small helpers shared by the screens. The drawer and toolbar views come from
 * res/layout/drawer.xml and toolbar.xml, included in each screen's layout.
 */
public class Utils {

    /**
     * Callback run after a redeemed gift code, once the general info refresh has answered.
     */
    public interface OnCreditUpdate {
        void onUpdate();
    }

    /**
     * The drawer items of the screen that last called instantiateDrawer; a screen highlights its
     * own item through them.
     */
    public static TextView textViewHome, textViewProfile, textViewBlog, textViewFaq, textViewNotifArchive,
            textViewSupport, textViewTable, textViewInsuPanel, textViewPanel;
    /**
     * Overwritten by each instantiateDrawer call; pageTitle is also overwritten by
     * initializeToolbar.
     */
    private static TextView drawerCredit, pageTitle;

    public static String shareMsg = "https://play.google.com/store/apps/details?id=ir.calvitix.pezikato";

    private static Gson gson;

    /**
     * Must run after the activity's content view is set, because every view is looked up by id in
     * it; context must be an Activity. A later call from another screen takes over all the static
     * fields.
     */
    public static void instantiateDrawer(Context context) {
        final Activity activity = (Activity) context;
        final DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        activity.findViewById(R.id.drawerBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        pageTitle = (TextView) activity.findViewById(R.id.pageTitle);
        drawerCredit = (TextView) activity.findViewById(R.id.drawerCredit);
        textViewHome = (TextView) activity.findViewById(R.id.drawerHome);
        textViewProfile = (TextView) activity.findViewById(R.id.drawerProfile);
        textViewBlog = (TextView) activity.findViewById(R.id.drawerBlog);
        textViewFaq = (TextView) activity.findViewById(R.id.drawerFaq);
        textViewNotifArchive = (TextView) activity.findViewById(R.id.drawerNotifArchive);
        textViewSupport = (TextView) activity.findViewById(R.id.drawerSupport);
        textViewTable = (TextView) activity.findViewById(R.id.drawerTable);
        textViewInsuPanel = (TextView) activity.findViewById(R.id.drawerInsuPanel);
        textViewPanel = (TextView) activity.findViewById(R.id.drawerPanel);

        User user = User.getUserData(context);
        // A missing first or last name adds nothing, and trim drops the separating space, so with
        // only a last name the drawer shows that name alone; with neither it falls back to the
        // mobile number.
        String name = ((isNotNull(user.getFirst_name()) ? user.getFirst_name() : "") + " "
                + (isNotNull(user.getLast_name()) ? user.getLast_name() : "")).trim();
        ((TextView) activity.findViewById(R.id.drawerName)).setText(name.length() > 0 ? name : user.getMobile());
        // Works only because drawerCredit was assigned just above; before that assignment it would
        // do nothing.
        updateDrawerCreditTV(context);

        // The role items show only for the roles the cached general info grants.
        JSONObject data = getGeneralInfo(context).getData().optJSONObject("data");
        // optJSONObject gives null when nothing usable is cached under "data", which hides all
        // three items. optBoolean reads a missing flag as false, which also hides its item.
        textViewTable.setVisibility(data != null && data.optBoolean("is_doctor") ? View.VISIBLE : View.GONE);
        textViewInsuPanel.setVisibility(data != null && data.optBoolean("is_insurance") ? View.VISIBLE : View.GONE);
        textViewPanel.setVisibility(data != null && data.optBoolean("is_agent") ? View.VISIBLE : View.GONE);

        Intent home = new Intent(activity, RootMainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing RootMainActivity and closes the
        // screens above it, instead of stacking a new copy.
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Intent records = new Intent(activity, ChatActivity.class);
        // Medical records open ChatActivity flagged by isSavabeq, with center id 0 and the
        // myMedicalHistory string as the center name.
        records.putExtra("isSavabeq", true);
        records.putExtra("centerId", 0);
        records.putExtra("centerName", activity.getString(R.string.myMedicalHistory));
        // NotificationMessages reads its flags from getExtras(), so the intent must carry one.
        Intent archive = new Intent(activity, NotificationMessages.class);
        archive.putExtra("isDoctorNotifications", false);
        Intent support = new Intent(activity, DoctorProfileActivity.class);
        // The support item opens DoctorProfileActivity flagged with supportCenter.
        support.putExtra("supportCenter", true);

        // Each intent is built once per drawer setup and reused on every tap of its item.
        setDrawerItem(activity, drawerLayout, textViewHome, home);
        setDrawerItem(activity, drawerLayout, textViewProfile, new Intent(activity, ProfileActivity.class));
        // drawerMedicalRecords and drawerAbout are not kept in static fields; only their clicks
        // are wired.
        setDrawerItem(activity, drawerLayout, activity.findViewById(R.id.drawerMedicalRecords), records);
        setDrawerItem(activity, drawerLayout, textViewBlog, new Intent(activity, NewsCategories.class));
        setDrawerItem(activity, drawerLayout, textViewNotifArchive, archive);
        setDrawerItem(activity, drawerLayout, textViewFaq, new Intent(activity, FaqActivity.class));
        setDrawerItem(activity, drawerLayout, activity.findViewById(R.id.drawerAbout), new Intent(activity, AboutUs.class));
        setDrawerItem(activity, drawerLayout, textViewSupport, support);
        setDrawerItem(activity, drawerLayout, textViewTable, new Intent(activity, DoctorsPanelMain.class));
        setDrawerItem(activity, drawerLayout, textViewInsuPanel, new Intent(activity, InsuPanelMain.class));
        setDrawerItem(activity, drawerLayout, textViewPanel, new Intent(activity, AgentMain.class));
    }

    /**
     * The drawer closes before the next screen starts, so it is already shut when the user comes
     * back to this one.
     */
    private static void setDrawerItem(final Activity activity, final DrawerLayout drawerLayout, View item, final Intent intent) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Shows the cached wallet credit in the drawer of the screen that last built it; does nothing
     * before any drawer exists.
     */
    public static void updateDrawerCreditTV(Context context) {
        // The credit gets thousands separators and then Persian digits: 1500000 becomes 1,500,000,
        // written in Persian digits, between a label and the rial unit.
        if (drawerCredit != null)
            drawerCredit.setText("اعتبار: " + Statics.getPersianNumber(Statics.getNumberWithComma(User.getUserCredit(context) + "")) + " ریال");
    }

    /**
     * Looks up this activity's title view afresh, so it also works on screens that never built a
     * drawer.
     */
    public static void initializeToolbar(Context context, String title) {
        pageTitle = (TextView) ((Activity) context).findViewById(R.id.pageTitle);
        pageTitle.setText(title);
    }

    public static void initTitle(String title) {
        // Uses the last pageTitle found; if neither instantiateDrawer nor initializeToolbar has
        // run, pageTitle is null and this throws.
        pageTitle.setText(title);
    }

    /**
     * Makes the toolbar back button visible and has it finish the activity, with no transition.
     */
    public static void showBackBtn(final Context context) {
        ImageView backBtn = (ImageView) ((Activity) context).findViewById(R.id.backBtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });
    }

    /**
     * Makes the info button visible and has it open AboutUs.
     */
    public static void showInfoBtn(final Context context) {
        ImageView infoBtn = (ImageView) ((Activity) context).findViewById(R.id.infoBtn);
        infoBtn.setVisibility(View.VISIBLE);
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, AboutUs.class));
            }
        });
    }

    public static void setSwipeColorScheme(SwipeRefreshLayout swipe) {
        swipe.setColorSchemeResources(R.color.colorPrimary, R.color.darkOrange, R.color.colorPrimaryDark);
    }

    /**
     * Tops the wallet up with a gift code. On success the refreshed credit reaches the drawer and
     * cb; a refused code shows the server's message.
     */
    public static void openIncreaseCreditDialog(final Context context, final OnCreditUpdate cb) {
        // The dialog, field and waiting indicator are made once per call and captured by the
        // listener, so repeated taps reuse them.
        final Dialog dialog = Statics.getCleanDialog(context, R.layout.dialog_increase_credit);
        final MyEditText giftCodeEt = (MyEditText) dialog.findViewById(R.id.giftCodeEt);
        final WaitingDialog waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید...");
        dialog.findViewById(R.id.giftConfirmBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing, and the dialog stays open.
                if (giftCodeEt.isEmpty())
                    return;
                User user = User.getUserData(context);
                // The code is sent trimmed and with Latin digits, together with the stored mobile
                // and password.
                DataHelper.giftRegister(context, user.getMobile(), user.getPassword(), giftCodeEt.getTextLatin().trim(), new DataHelper.onDataGot() {
                    @Override
                    public void onPreDataGet() {
                        waiting.show();
                    }

                    @Override
                    public void onDataGet(Response res) {
                        waiting.hide();
                        // Null data means no usable answer came back; only res.getResMsg() is
                        // shown, and the dialog stays open for another try.
                        if (res.getData() == null) {
                            Toast.makeText(context, res.getResMsg(), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The server's message shows for every answer with data, but only status 1
                        // closes the dialog and refreshes.
                        res.showMessage(context);
                        if (res.getData().optInt("status") == 1) {
                            dialog.dismiss();
                            // updateGeneralInfo also refreshes the drawer credit.
                            DataHelper.updateGeneralInfo(context, new DataHelper.onDataGot() {
                                @Override
                                public void onPreDataGet() {

                                }

                                @Override
                                public void onDataGet(Response response) {
                                    // cb runs whatever the refresh returned, so it must not be
                                    // null and should not rely on the refresh having succeeded.
                                    cb.onUpdate();
                                }
                            });
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * The cached general info; its data is an empty object when nothing readable is cached.
     */
    public static Response getGeneralInfo(Context context) {
        JSONObject json;
        try {
            // A missing row or text that is not a JSON object, such as "null", throws and falls
            // back to {}; the status 200 and empty message are fixed, so callers should look only
            // at the data.
            json = new JSONObject(new DbHandler(context).getString("general_info", "value"));
        } catch (JSONException e) {
            json = new JSONObject();
        }
        return new Response(200, "", json);
    }

    /**
     * The text of the provinces asset (a JSON array of {"name": ...}).
     */
    public static String loadJSONFromAsset(Context context) {
        try {
            // Province names are read from the app's assets folder.
            InputStream is = context.getAssets().open("provinces.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream, and the loop stops on any count of zero or less.
            while ((n = is.read(buffer)) > 0)
                out.write(buffer, 0, n);
            is.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable asset yields the text of an empty array, so callers that
            // parse it get no provinces rather than an error.
            return "[]";
        }
    }

    public static Gson getGsonParser() {
        // Built on first use and shared afterwards; there is no locking, so first calls are
        // expected from one thread.
        if (gson == null)
            gson = new Gson();
        return gson;
    }

    /**
     * True when the value is present: not null, not empty and not the text "null".
     */
    public static boolean isNotNull(String s) {
        // Text made only of spaces counts as present.
        return s != null && s.length() > 0 && !s.equals("null");
    }

    /**
     * Shrinks the bitmap so its longer side is at most maxSize, keeping the aspect ratio.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        // Example: 2000x1000 with maxSize 500 gives ratio 2, width 500 and height 250; 600x1200
        // gives ratio 0.5, height 500 and width 250.
        int width = image.getWidth();
        int height = image.getHeight();
        // An image already within bounds comes back as the same object, not a scaled copy.
        if (width <= maxSize && height <= maxSize)
            return image;
        float ratio = (float) width / (float) height;
        // A square image has ratio 1 and takes the else branch, so both sides become maxSize.
        if (ratio > 1) {
            width = maxSize;
            // Math.max keeps the short side at least one pixel: 5000x2 at maxSize 500 gives 500 /
            // 2500 = 0.2, which would truncate to 0.
            height = Math.max(1, (int) (width / ratio));
        } else {
            height = maxSize;
            width = Math.max(1, (int) (height * ratio));
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }
}
