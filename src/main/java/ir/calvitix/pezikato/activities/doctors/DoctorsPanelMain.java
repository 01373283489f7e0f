/*
 * Shows a workspace screen for a doctor or medical center. It loads the signed-in user's profile
 * with DataHelper.getDoctorProfile and fills the info and consultant-statistics views from the
 * returned data object. It also offers dialogs to ask for consultant status, switch consultant
 * activity on or off, renew membership through a subscription, and set meeting hours and days.
 * Each server call passes the mobile and password from User.getUserData and reports through a
 * DataHelper.onDataGot pair, onPreDataGet first and then onDataGet, where the swipe spinner or the
 * shared WaitingDialog is shown and hidden. loadGeneralInfo runs on create, on pull-to-refresh and
 * after meeting options are saved; it sets isConsultantActive, which the activate button later
 * flips.
 */
package ir.calvitix.pezikato.activities.doctors;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import ir.calvitix.myutils.utils.DbHandler;
import ir.calvitix.myutils.utils.MultiSelectDialog;
import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.myutils.utils.YesNoDialog;
import ir.calvitix.myutils.view.MyButton;
import ir.calvitix.myutils.view.MyTextView;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.activities.DoctorProfileActivity;
import ir.calvitix.pezikato.activities.NotificationMessages;
import ir.calvitix.pezikato.activities.Splash;
import ir.calvitix.pezikato.models.Special;
import ir.calvitix.pezikato.models.Subscription;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.JDF;
import ir.calvitix.pezikato.utils.Utils;
import ir.calvitix.pezikato.view.CustomSpinnerAdapter;
import ir.calvitix.pezikato.view.SpecialSpinnerAdapter;
import ir.calvitix.pezikato.view.SubscriptionSpinnerAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the views found in onCreate as fields so that the request callbacks in loadGeneralInfo,
 * membershipClick and changeMeetingTime can update them long after onCreate has returned. The
 * meeting-option fields are different: they are bound again to a fresh dialog each time
 * changeMeetingTime runs.
 */
public class DoctorsPanelMain extends Activity {

         /**
          * numOfActiveConsultants shows active_requests_count, which is read from the profile data
          * object itself rather than from the statistics object.
          */
         TextView pezikatoCodeTV,numOfActiveConsultants;
    Context context;
    /**
     * loadGeneralInfo shows or hides reservesContainer, commentsContainer and userMsgContainer
     * according to center_should_pay. active_acu and acu_history open the consultant list screen.
     */
    RelativeLayout membershipContainer,
            reservesContainer,
            commentsContainer,
            userMsgContainer,
            active_acu,
            acu_history,
            messagesContainer;
    /**
     * addConsultants is the tile for asking to become a consultant, and active_cons is the
     * statistics block. Once the profile arrives, loadGeneralInfo makes exactly one of the two
     * visible, chosen by is_consultant.
     */
    LinearLayout addConsultants, active_cons;
    Button optionsBtn;
    /**
     * loadGeneralInfo fills these profile views from the server answer. An optional value that is
     * missing shows a fixed placeholder word. is_activeTV and changeIsActiveBtn are made visible
     * only when the profile says the user is a consultant.
     */
    MyTextView name, nc, typeName, mobile, phone, city, date,
            msc, address, special, insurance, features,
            discription, sheba_number,is_activeTV,changeIsActiveBtn;
    TextView p_center;
    SwipeRefreshLayout mainSwipe;
    DbHandler db;
    /**
     * These statistics views get the asset typeface in onCreate. Each one shows the server string
     * as it arrives, except minOfConsulting, which is divided by 60 and shown with two decimals.
     */
    TextView totalIncome, pureIncome, received, currentMonthIncome, numOfConsultants, minOfConsulting;
    TextView addconstxt,pezikato_percent;
    /**
     * One WaitingDialog is shared by several request paths. Each onPreDataGet that shows it relies
     * on a matching onDataGet to hide it again.
     */
    WaitingDialog waiting;

    /**
     * Local copy of the server's is_active state, set to true only when that value is exactly the
     * string "1". The activate button flips it and sends it as 1 or 0.
     */
    boolean isConsultantActive=false;
    //meeting Options
    SwitchCompat meetingStatusSwitch;
    /**
     * The meeting views are looked up again in every new dialog built by changeMeetingTime, so
     * they always point at the most recent dialog.
     */
    MyButton startHourBtn, endHourBtn;
    MyButton daysSelect;
    Spinner diffSpinner;

    /**
     * Created in changeMeetingTime over daysItems. getDaysNames reads from this dialog, so it must
     * already exist when getDaysNames is called.
     */
    MultiSelectDialog daysMultiSelectDialog;
    /**
     * Holds seven weekday items with ids 0 to 6, rebuilt unselected each time the meeting dialog
     * opens. getDaysIds reads the selection from this list.
     */
    ArrayList<MultiSelectDialog.Item> daysItems=new ArrayList<>();

    /**
     * The meeting window defaults, kept in HH:mm form and sent with ":00" added, so "08:00" goes
     * out as "08:00:00". changeMeetingTime does not reset them, so a time picked earlier is still
     * used the next time the dialog opens.
     */
    String meetingStartTime="08:00";
    String meetingEndTime="18:00";

    /**
     * Binds the views, wires the listeners and starts the first profile load. The drawer, back
     * button and toolbar are set up before any view is looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_panel_main);
        context = this;
        db = new DbHandler(this);
        // Built once here and reused by the consultant request, the activate toggle, the renewal
        // flow and the meeting-options save.
        waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید");
        Utils.instantiateDrawer(context);

        Utils.showBackBtn(context);
        Utils.initializeToolbar(context, "میزکار من");
        // Runs after initializeToolbar, so the toolbar it sets up is already in place when its
        // title view is colored white.
        Utils.textViewTable.setTextColor(Color.parseColor("#ffffff"));

        WebView ads = (WebView) findViewById(R.id.adsWebview);
        addconstxt = (TextView) findViewById(R.id.add_cons_txt);
        is_activeTV = (MyTextView) findViewById(R.id.is_activeTV);
        changeIsActiveBtn = (MyTextView) findViewById(R.id.changeIsActiveBtn);
        pezikato_percent = (TextView) findViewById(R.id.pezikato_percent);


        acu_history = (RelativeLayout) findViewById(R.id.acu_history);
        addConsultants = (LinearLayout) findViewById(R.id.add_cons_lay);
        reservesContainer = (RelativeLayout) findViewById(R.id.reservesContainer);
        membershipContainer = (RelativeLayout) findViewById(R.id.membershipContainer);
        active_acu = (RelativeLayout) findViewById(R.id.active_acu);
        userMsgContainer = (RelativeLayout) findViewById(R.id.userMsgContainer);
        messagesContainer = (RelativeLayout) findViewById(R.id.messagesContainer);
        sheba_number = (MyTextView) findViewById(R.id.sheba_number);
        pezikatoCodeTV=(TextView) findViewById(R.id.pezikatoCodeTV);
        commentsContainer = (RelativeLayout) findViewById(R.id.commentsContainer);
        optionsBtn = (Button) findViewById(R.id.optionsBtn);

        //info
        name = (MyTextView) findViewById(R.id.name);
        nc = (MyTextView) findViewById(R.id.nc);
        typeName = (MyTextView) findViewById(R.id.typeName);
        mobile = (MyTextView) findViewById(R.id.mobile);
        phone = (MyTextView) findViewById(R.id.phone);
        city = (MyTextView) findViewById(R.id.city);
        date = (MyTextView) findViewById(R.id.date);
        msc = (MyTextView) findViewById(R.id.msc);
        p_center = (TextView) findViewById(R.id.p_center);
        address = (MyTextView) findViewById(R.id.address);
        special = (MyTextView) findViewById(R.id.special);
        insurance = (MyTextView) findViewById(R.id.insurance);
        features = (MyTextView) findViewById(R.id.features);
        discription = (MyTextView) findViewById(R.id.discription);


        //consultant
        mainSwipe = (SwipeRefreshLayout) findViewById(R.id.mainSwipe);
        totalIncome = (TextView) findViewById(R.id.all_money);
        pureIncome = (TextView) findViewById(R.id.pure_money);
        received = (TextView) findViewById(R.id.settle_money);
        currentMonthIncome = (TextView) findViewById(R.id.mony_of_cur_month);
        numOfConsultants = (TextView) findViewById(R.id.cons_num);
        minOfConsulting = (TextView) findViewById(R.id.all_min);
        numOfActiveConsultants = (TextView) findViewById(R.id.num_of_active_cos_txt);


        // Pull-to-refresh reloads the whole profile. loadGeneralInfo turns the spinner on in its
        // onPreDataGet and off in its onDataGet, so this listener does not touch it.
        Utils.setSwipeColorScheme(mainSwipe);

        mainSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadGeneralInfo();
            }
        });

        // The font file is read from assets once here and applied to the add-consultant label and
        // all the statistics views below.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/iransans.ttf");
        active_cons = (LinearLayout) findViewById(R.id.active_cons);

        // Opens DoctorsUpdateOptions through Statics.gotoActivity with false as the third
        // argument. optionsClick opens the same screen through startActivity with the slide
        // animation.
        optionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Statics.gotoActivity(context, DoctorsUpdateOptions.class, false);
            }
        });
        addconstxt.setTypeface(typeface);
        numOfActiveConsultants.setTypeface(typeface);
        totalIncome.setTypeface(typeface);
        pureIncome.setTypeface(typeface);
        received.setTypeface(typeface);
        currentMonthIncome.setTypeface(typeface);
        numOfConsultants.setTypeface(typeface);
        minOfConsulting.setTypeface(typeface);

        // The first profile load. It also attaches changeIsActiveBtn's listener, which is set
        // right after the request starts, not inside its callback.
        loadGeneralInfo();


        // Asking to become a consultant takes two steps: the first call fetches a message and a
        // category list, a dialog lets the user pick a category, and a second call sends that
        // choice.
        addConsultants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on every tap, so the dialog is built again each time with a fresh list of
                // categories.
                DataHelper.ConsultantRegisterMsg(context,
                        User.getUserData(context).getMobile(),
                        User.getUserData(context).getPassword(),
                        new DataHelper.onDataGot() {
                            @Override
                            public void onPreDataGet() {
                                mainSwipe.setRefreshing(true);
                            }

                            @Override
                            public void onDataGet(Response response) {
                                mainSwipe.setRefreshing(false);
                                // When the response or its data is null, nothing is shown besides
                                // the spinner stopping.
                                if (response != null && response.getData() != null) {
                                    try {
                                        final Dialog dialog_add_consultant = Statics.getCleanDialog
                                                (context, R.layout.dialog_add_consultant);

                                        JSONObject data = response.getData().getJSONObject("data");
                                        TextView msg = (TextView) dialog_add_consultant.findViewById(R.id.txv);
                                        Button okBtn = (Button) dialog_add_consultant.findViewById(R.id.okBtn);
                                        final Spinner spinner = (Spinner) dialog_add_consultant.findViewById(R.id.spinner);
                                        msg.setText(data.getString("msg"));

                                        // The spinner list starts with a placeholder of id 0 at
                                        // position 0, so server categories begin at position 1;
                                        // two entries in cats, for example, give three spinner
                                        // items. Each id arrives as a string and is parsed with
                                        // Integer.parseInt, which throws NumberFormatException
                                        // rather than JSONException when the value is not a
                                        // number.
                                        JSONArray feeds = data.getJSONArray("cats");
                                        ArrayList<Special> categoryList = new ArrayList<>();
                                        categoryList.add(new Special(0, "انتخاب دسته‌بندی مشاوره"));
                                        for (int i = 0; i < feeds.length(); i++) {
                                            categoryList.add(new Special(Integer.parseInt(feeds.getJSONObject(i)
                                                    .getString("id")), feeds.getJSONObject(i)
                                                    .getString("name")));
                                        }
                                        SpecialSpinnerAdapter adapter =
                                                new SpecialSpinnerAdapter(context, R.id.spinner_item_tv,
                                                        categoryList, spinner);
                                        spinner.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();

                                        okBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Position 0 is the placeholder, so the request goes
                                                // out only after a real category is chosen. The
                                                // chosen id is sent as a string.
                                                if (spinner.getSelectedItemPosition() == 0) {
                                                    Toast.makeText(context, "دسته‌بندی را انتخاب نمایید.",
                                                            Toast.LENGTH_LONG).show();
                                                } else {
                                                    DataHelper.sendConsultingRequest(context, User.getUserData(context).getMobile(),
                                                            User.getUserData(context).getPassword(),
                                                            ((Special) spinner.getSelectedItem()).getId() + "",
                                                            new DataHelper.onDataGot() {
                                                                @Override
                                                                public void onPreDataGet() {
                                                                    waiting.show();
                                                                }

                                                                @Override
                                                                public void onDataGet(Response response) {
                                                                    // Both dialogs close first, then the server's msg is
                                                                    // shown whatever the outcome; a failed request (no
                                                                    // answer) shows the error words instead.
                                                                    dialog_add_consultant.hide();
                                                                    waiting.hide();
                                                                    try {
                                                                        // If data is present but has no msg key, getString
                                                                        // throws JSONException and no message appears, even
                                                                        // though both dialogs were already hidden.
                                                                        Statics.showMsgDialog(context, response.getData() == null ?
                                                                                "خطا در دریافت اطلاعات‌ !" : response.getData().getString("msg"));
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            });
                                                }
                                            }
                                        });

                                        // Closing only hides this dialog. The next tap builds a
                                        // new one.
                                        ImageView close = (ImageView) dialog_add_consultant.findViewById(R.id.btnClose);
                                        close.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog_add_consultant.hide();
                                            }
                                        });

                                        dialog_add_consultant.show();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            }
        });

        // Both tiles open DoctorPanelConsultants with is_consultant set to true. The history tile
        // also sets is_consultant_history, so the opened screen can tell the two apart.
        active_acu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DoctorPanelConsultants.class);
                intent.putExtra("is_consultant", true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });
        acu_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DoctorPanelConsultants.class);
                intent.putExtra("is_consultant", true);
                intent.putExtra("is_consultant_history", true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });


        // load ads
        DataHelper.loadAds(context, ads, User.getUserData(context).getMobile(),
                User.getUserData(context).getPassword(), "9", "", "");

    }

    /**
     * Fetches the profile and redraws every info and statistics view from its data object. A null
     * answer leaves all views with their previous text. A JSONException stops the update part way
     * through, so every view after the failing key keeps its old value. Each call also attaches
     * the activate button's listener again, replacing the previous one.
     */
    private void loadGeneralInfo() {
        DataHelper.getDoctorProfile(context, User.getUserData(context).getMobile(),
                User.getUserData(context).getPassword(), new DataHelper.onDataGot() {
                    @Override
                    public void onPreDataGet() {
                        mainSwipe.setRefreshing(true);
                    }

                    @Override
                    public void onDataGet(Response response) {
                        mainSwipe.setRefreshing(false);
                        if (response != null && response.getData() != null) {
                            try {
                                // Every key read below comes from this data object. getBoolean,
                                // getString and getJSONArray throw JSONException when a key is
                                // missing.
                                JSONObject info = response.getData().getJSONObject("data");


                                //membership
                                if (info.getBoolean("center_should_pay")) {
                                    //hide all buttons which isnt available without membership
                                    reservesContainer.setVisibility(View.GONE);
                                    commentsContainer.setVisibility(View.GONE);
                                    userMsgContainer.setVisibility(View.GONE);
                                    reservesContainer.setVisibility(View.GONE);
                                } else {
                                    reservesContainer.setVisibility(View.VISIBLE);
                                    commentsContainer.setVisibility(View.VISIBLE);
                                    userMsgContainer.setVisibility(View.VISIBLE);
                                    reservesContainer.setVisibility(View.VISIBLE);
                                }

                                // Consultants see the activity label, the toggle and the
                                // statistics block. Everyone else sees only the add-consultant
                                // tile.
                                if (info.getBoolean("is_consultant")) {
                                    //enable for consultant
                                    is_activeTV.setVisibility(View.VISIBLE);
                                    changeIsActiveBtn.setVisibility(View.VISIBLE);

                                    // Only the exact string "1" counts as active; any other value,
                                    // such as "0" or "true", shows the inactive state. The button
                                    // text always offers the opposite action, and the green or red
                                    // font marks the current state.
                                    if(info.getString("is_active").equals("1")){
                                        //active
                                        changeIsActiveBtn.setText("غیرفعال سازی");
                                        isConsultantActive=true;
                                        is_activeTV.setText(Html.fromHtml
                                                ("<font color='#4CAF50'>فعال است</font>"));
                                    }else{
                                        //deactive
                                        changeIsActiveBtn.setText("فعال سازی");
                                        isConsultantActive=false;
                                        is_activeTV.setText(Html.fromHtml
                                                ("<font color='#e53935'>غیرفعال است</font>"));
                                    }

                                    active_cons.setVisibility(View.VISIBLE);
                                    addConsultants.setVisibility(View.GONE);
                                    // Most counters come from data.consultant.statistics, but
                                    // active_requests_count and system_percent are read from data
                                    // itself.
                                    JSONObject jsonObject = info.getJSONObject("consultant").getJSONObject("statistics");
                                    numOfConsultants.setText(jsonObject.getString("income_total_consultants"));
                                    totalIncome.setText(jsonObject.getString("income_total"));
                                    numOfActiveConsultants.setText(info.getString("active_requests_count"));
                                    currentMonthIncome.setText(jsonObject.getString("income_currentMonthTotal"));
                                    received.setText(jsonObject.getString("income_currentMonthSettled"));
                                    pezikato_percent.setText(info.getString("system_percent") + " درصد");
                                    // income_total_voice is parsed as a double and divided by 60.
                                    // For example, "150" gives 2.5, which is shown as "2.50" in
                                    // the default locale's number format. A value that is not a
                                    // number throws NumberFormatException, which the JSONException
                                    // catch does not handle.
                                    double min = Double.parseDouble(jsonObject.getString("income_total_voice"));
                                    min = min / 60;
                                    minOfConsulting.setText(String.format("%.02f", min));
                                    pureIncome.setText(jsonObject.getString("income_total_net"));
                                } else {
                                    active_cons.setVisibility(View.GONE);
                                    addConsultants.setVisibility(View.VISIBLE);
                                }

                                //populate data
                                if (info.getString("type_flag").equals("0")) {
                                    // A type_flag of "0" uses the single name field. Any other
                                    // value joins f_name and l_name with a space.
                                    name.setText(info.getString("name"));
                                } else {
                                    name.setText(info.getString("f_name")+" "+info.getString("l_name"));
                                }
                                pezikatoCodeTV.setText(info.getString("pezikato_code"));
                                // national_code and city are compared with the text "null", which
                                // is what getString returns for a JSON null. The other optional
                                // fields use isNull instead. Both ways show the same placeholder
                                // word.
                                nc.setText(info.getString("national_code").equals("null") ? "نامشخص" : info.getString("national_code"));
                                typeName.setText(info.getString("catName"));
                                sheba_number.setText(info.isNull("sheba_number") ? "نامشخص" : info.getString("sheba_number"));
                                mobile.setText(info.getString("mobile"));
                                phone.setText(info.isNull("tell") ? "نامشخص" : info.getString("tell"));
                                city.setText(info.getString("city").equals("null") ? "نامشخص" : info.getString("city"));
                                address.setText(info.isNull("address") ? "نامشخص" : info.getString("address"));
                                // create_date must be a date, then a space, then a time. The part
                                // before the space is split on "-" into three ints and passed to
                                // JDF.gregorian_to_jalali, and the three ints it returns are
                                // joined with slashes, followed by the original time part. The
                                // parts are not zero-padded, so 3 prints as 3, not 03. A value
                                // with no space throws ArrayIndexOutOfBoundsException at split("
                                // ")[1].
                                String newdate = info.getString("create_date").split(" ")[0];
                                int[] y = JDF.gregorian_to_jalali(Integer.parseInt(newdate.split("-")[0]), Integer.parseInt(newdate.split("-")[1]), Integer.parseInt(newdate.split("-")[2]));
                                newdate = y[0] + "/" + y[1] + "/" + y[2] + " " + info.getString("create_date").split(" ")[1];
                                date.setText(newdate);

                                msc.setText(info.isNull("msc") ? "نامشخص" : info.getString("msc"));
                                discription.setText(info.isNull("description") ? "نامشخص" : info.getString("description"));
                                features.setText(info.isNull("feature") ? "نامشخص" : info.getString("feature"));

                                //insurances
                                JSONArray insArray = info.getJSONArray("insurances");
                                // The first name replaces the old text and each later name is
                                // appended after a separator, so names A, B and C give "A، B، C".
                                // An empty array leaves the earlier text in place, so a refresh
                                // with no insurances still shows the last list.
                                for (int i = 0; i < insArray.length(); i++) {
                                    if (i == 0)
                                        insurance.setText(insArray.getJSONObject(i).getString("name"));
                                    else
                                        insurance.append("، " + insArray.getJSONObject(i).getString("name"));
                                }

                                //subCats
                                JSONArray spArray = info.getJSONArray("subCats");
                                // Joins the subCats names into special the same way insurances are
                                // joined, including keeping the old text when the array is empty.
                                for (int i = 0; i < spArray.length(); i++) {
                                    if (i == 0)
                                        special.setText(spArray.getJSONObject(i).getString("name"));
                                    else
                                        special.append("، " + spArray.getJSONObject(i).getString("name"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        // This listener is set inside loadGeneralInfo, so every reload replaces it with an
        // identical one. It reads and writes the shared isConsultantActive field.
        changeIsActiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the request and sent as 1 or 0. The callback then
                // redraws the label from this flag; a failed request (no answer) flips it back
                // first, so the screen shows the state that was asked for only once it was sent.
                isConsultantActive=!isConsultantActive;
                DataHelper.changeConsultantActive(context,
                        User.getUserData(context).getMobile(),
                        User.getUserData(context).getPassword(), isConsultantActive ? 1 : 0, new DataHelper.onDataGot() {
                            @Override
                            public void onPreDataGet() {
                                waiting.show();
                            }

                            @Override
                            public void onDataGet(Response response) {
                                waiting.hide();
                                // Any non-null data counts as success; the content of the reply is
                                // never read.
                                if (response.getData() == null)
                                    isConsultantActive = !isConsultantActive;
                                // Uses the same label and color pairs as loadGeneralInfo, chosen
                                // from the flag after any rollback.
                                if (isConsultantActive) {
                                    changeIsActiveBtn.setText("غیرفعال سازی");
                                    is_activeTV.setText(Html.fromHtml
                                            ("<font color='#4CAF50'>فعال است</font>"));
                                } else {
                                    changeIsActiveBtn.setText("فعال سازی");
                                    is_activeTV.setText(Html.fromHtml
                                            ("<font color='#e53935'>غیرفعال است</font>"));
                                }
                            }
                        });
            }
        });

    }

    /**
     * Opens Comments with the same slide-in-right, slide-out-left animation the other screen links
     * use.
     */
    public void commentsClick(View v) {
        startActivity(new Intent(context, Comments.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Opens the same options screen as optionsBtn, but with the slide animation.
     */
    public void optionsClick(View v) {
        startActivity(new Intent(context, DoctorsUpdateOptions.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Builds the renewal dialog and then chains two requests, the profile and then the
     * subscriptions; the dialog is shown only after the second one succeeds. The ok and close
     * listeners are attached right away, before any answer arrives. docId and subId are
     * one-element arrays because anonymous listeners can only capture effectively final locals,
     * yet they must write these values.
     */
    public void membershipClick(View v) {
        final Dialog dial = Statics.getCleanDialog(context, R.layout.dialog_membership_extend);
        final TextView creditTv = (TextView) dial.findViewById(R.id.creditTv);
        final Spinner tarefeSpinner = (Spinner) dial.findViewById(R.id.tarefeSpinner);
        final int docId[] = {0};
        final int subId[] = {0};

        DataHelper.getDoctorProfile(context, User.getUserData(context).getMobile(),
                User.getUserData(context)
                        .getPassword(), new DataHelper.onDataGot() {
                    @Override
                    public void onPreDataGet() {
                        waiting.show();
                    }

                    @Override
                    public void onDataGet(final Response response) {
                        // centerTypeId keeps main_cat so that the nested subscription callback can
                        // filter plans by it.
                        final int centerTypeId[] = {0};
                        try {
                            // A failed request (no answer) takes the same way as a malformed one.
                            if (response.getData() == null) throw new JSONException("no answer");
                            centerTypeId[0] = Integer.parseInt(response.getData().getJSONObject("data").getString("main_cat"));

                            // expire_date is converted the same way as create_date in
                            // loadGeneralInfo. Here the date and time are placed in two green font
                            // spans inside an HTML sentence.
                            String newDate = response.getData().getJSONObject("data")
                                    .getString("expire_date").split(" ")[0];
                            int[] y2 = JDF.gregorian_to_jalali(
                                    Integer.parseInt(newDate.split("-")[0]),
                                    Integer.parseInt(newDate.split("-")[1]),
                                    Integer.parseInt(newDate.split("-")[2]));
                            String exDate = y2[0] + "/" + y2[1] + "/" + y2[2];
                            String exTime = response.getData().getJSONObject("data")
                                    .getString("expire_date").split(" ")[1];
                            creditTv.setText(Html.fromHtml("عضویت شما تا تاریخ " +
                                    "<font color='#43A047'>" + exDate + "</font>، " +
                                    "ساعت ‌<font color='#43A047'>" + exTime + "</font> اعتبار دارد"));


                            // docId is the profile id, which the ok button later sends with the
                            // chosen plan.
                            docId[0] = Integer.parseInt(response.getData().getJSONObject("data").getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On failure, a dialog offers a retry that starts Splash and finishes
                            // this activity. The return skips the subscription request entirely.
                            Statics.showMsgDialog(context,
                                    "خطا در دریافت اطلاعات‌ !",
                                    false, "تلاش دوباره",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(DoctorsPanelMain.this, Splash.class));
                                            finish();
                                        }
                                    });
                            return;
                        }

                        //get subscriptions
                        DataHelper.getCenterSubscriptions(context,
                                User.getUserData(context).getMobile(),
                                User.getUserData(context).getPassword(),
                                new DataHelper.onDataGot() {
                                    @Override
                                    public void onPreDataGet() {

                                    }

                                    @Override
                                    public void onDataGet(Response response) {
                                        waiting.hide();
                                        if (response != null && response.getData() != null) {
                                            // The list is built again for each renewal dialog,
                                            // with a placeholder of id 0, price 0 and category -1
                                            // first.
                                            listSubscription = new ArrayList<>();
                                            listSubscription.add(new Subscription(0, 0, 0,
                                                    "اشتراک موردنظر را انتخاب نمایید *", -1));
                                            try {
                                                JSONArray feeds = response.getData().getJSONArray("data");
                                                for (int i = 0; i < feeds.length(); i++) {
                                                    // Only plans whose center_maincat_id equals this
                                                    // center's main_cat and whose price is above zero
                                                    // are kept. For example, with main_cat 3, a plan for
                                                    // category 3 priced 0 and a plan for category 5 are
                                                    // both skipped.
                                                    if (centerTypeId[0] == feeds.getJSONObject(i)
                                                            .getInt("center_maincat_id")
                                                            && feeds.getJSONObject(i)
                                                            .getInt("price") > 0) {
                                                        listSubscription.add(new Subscription(
                                                                feeds.getJSONObject(i)
                                                                        .getInt("id"),
                                                                feeds.getJSONObject(i).getInt("price"),
                                                                feeds.getJSONObject(i).getInt("months"),
                                                                feeds.getJSONObject(i).getString("name"),
                                                                feeds.getJSONObject(i)
                                                                        .isNull("center_maincat_id") ?
                                                                        -1 :
                                                                        feeds.getJSONObject(i)
                                                                                .getInt("center_maincat_id")));
                                                    }
                                                }

                                                SubscriptionSpinnerAdapter adapter =
                                                        new SubscriptionSpinnerAdapter
                                                                (context, R.id.spinner_item_tv,
                                                                        listSubscription, tarefeSpinner);
                                                tarefeSpinner.setAdapter(adapter);
                                                adapter.notifyDataSetChanged();

                                                tarefeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected
                                                            (AdapterView<?> parent, View view,
                                                             int position, long id) {
                                                        // subId follows the spinner. On the placeholder it
                                                        // becomes 0, which okBtn rejects by checking the
                                                        // position.
                                                        subId[0] = ((Subscription) tarefeSpinner.getSelectedItem()).getId();
                                                    }

                                                    @Override
                                                    public void onNothingSelected
                                                            (AdapterView<?> parent) {

                                                    }
                                                });

                                                // The renewal dialog appears only here, after both
                                                // requests have succeeded and the spinner is filled.
                                                dial.show();

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            // A null subscription answer offers the same retry
                                            // through Splash as a failed profile read.
                                            Statics.showMsgDialog(context,
                                                    "خطا در دریافت اطلاعات‌ !",
                                                    false, "تلاش دوباره",
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            startActivity(new Intent
                                                                    (DoctorsPanelMain.this,
                                                                            Splash.class));
                                                            finish();
                                                        }
                                                    });

                                        }
                                    }
                                });
                    }
                });


        // The listeners on the renewal dialog are set right away, so they are in place before the
        // dialog can be shown.
        Button okBtn = (Button) dial.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the placeholder, and its subId would be 0.
                if (tarefeSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText
                            (context, "یک اشتراک را انتخاب نمایید", Toast.LENGTH_LONG)
                            .show();
                    return;
                }

                // Sends docId from the profile and the chosen subId. onPreDataGet hides the
                // renewal dialog so that only the waiting dialog is on screen.
                DataHelper.newInsuranceMembershipDoctors(context, User.getUserData(context).getMobile(),
                        User.getUserData(context).getPassword(), docId[0], subId[0],
                        new DataHelper.onDataGot() {
                            @Override
                            public void onPreDataGet() {
                                dial.hide();
                                waiting.show();
                            }

                            @Override
                            public void onDataGet(final Response response) {
                                waiting.hide();
                                try {
                                    // Success needs status equal to 1. The data value is then read
                                    // with getInt and used both for the SMS call and for the
                                    // payment URL.
                                    if (response != null && response.getData() != null
                                            && response.getData().getInt("status") == 1) {
                                        try {
                                            // The SMS request runs on its own with type "2". Its
                                            // toast appears whatever the answer, and the yes/no
                                            // dialog below is shown without waiting for it.
                                            DataHelper.sendSmsToUserExtension(context,
                                                    response.getData().getInt("data") + "", "2",
                                                    new DataHelper.onDataGot() {
                                                        @Override
                                                        public void onPreDataGet() {

                                                        }

                                                        @Override
                                                        public void onDataGet(Response response) {
                                                            Statics.showToast(context,
                                                                    "لینک پرداخت به موبایل مرکز ارسال گردید.",
                                                                    Toast.LENGTH_LONG);
                                                        }
                                                    });
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // If data cannot be read as an int, the error message
                                            // is shown and the payment dialog is skipped.
                                            showExtentionError();
                                            return;
                                        }


                                        // The price comes from the Subscription chosen in the
                                        // spinner and is added to the question as a plain number.
                                        final YesNoDialog dialog = new YesNoDialog().build(context)
                                                .setQuestion("همکار محترم، مرکز پزشکی شما با موفقیت تمدید شد. " +
                                                        "لطفا جهت فعالسازی نوبت دهی و فالواپ پس از ویزیت، حق اشتراک " +
                                                        " انتخاب شده را پرداخت نمایید.\n" +
                                                        "حق اشتراک : " + ((Subscription)
                                                        tarefeSpinner.getSelectedItem()).getPrice() + " ریال");

                                        // Pay finishes this activity and then opens the payment
                                        // page at DataHelper.baseUrl, with t=2 and subId set to
                                        // the returned id, in whatever app handles ACTION_VIEW for
                                        // that URL.
                                        dialog.setYes("پرداخت", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {

                                                    DoctorsPanelMain.this.finish();
                                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse(DataHelper.baseUrl +
                                                                    "/users/payment/paySubscribtion?t=2&subId="
                                                                    + response.getData().getInt("data")));
                                                    startActivity(browserIntent);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        // Cancel only hides the question. The renewal has already
                                        // been sent.
                                        dialog.setNo("لغو", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.hide();
                                            }
                                        });

                                        dialog.show();
                                    } else {
                                        // A failed renewal brings back the hidden renewal dialog
                                        // with its selection intact before showing the error.
                                        dial.show();
                                        showExtentionError();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
            }
        });


        // Close only hides the dialog. The next membershipClick builds a new one and fetches both
        // lists again.
        ImageView btnClose = (ImageView) dial.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dial.hide();
            }
        });


    }

    /**
     * Opens DoctorsPanelMyReserves; loadGeneralInfo hides its container while center_should_pay is
     * true.
     */
    public void reservesClick(View v) {
        startActivity(new Intent(context, DoctorsPanelMyReserves.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Opens DoctorPanelConversation with the shared slide animation.
     */
    public void userMsgClick(View v) {
        startActivity(new Intent(context, DoctorPanelConversation.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Opens DoctorProfileActivity with supportCenter set to true, starting it through context,
     * which holds this activity.
     */
    public void supportClick(View v) {
        Intent profileIntent = new Intent(context, DoctorProfileActivity.class);
        profileIntent.putExtra("supportCenter", true);
        context.startActivity(profileIntent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    /**
     * Opens NotificationMessages with isDoctorNotifications set to true.
     */
    public void messagesClick(View v) {
        Intent intent=new Intent(context, NotificationMessages.class);
        intent.putExtra("isDoctorNotifications", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The renewal error message, shared by the failed-status path and the unreadable-id path.
     */
    public void showExtentionError() {
        Statics.showMsgDialog(context,
                "مشکلی در تمدید عضویت پیش آمده است. لطفا دوباره تلاش فرمایید.");
    }

    /**
     * Builds a fresh meeting dialog on each call and binds the meeting fields to its views. The
     * chosen times persist in meetingStartTime and meetingEndTime across calls, while the days and
     * the slot spinner reset each time. Saving checks the window and the days, sends everything,
     * and on success reloads the profile.
     */
    public void changeMeetingTime(View v){
        final Dialog dial = Statics.getCleanDialog(context, R.layout.dialog_doctors_meeting_options);
        endHourBtn =(MyButton) dial.findViewById(R.id.endHourBtn);
        startHourBtn =(MyButton) dial.findViewById(R.id.startHourBtn);
        daysSelect =(MyButton) dial.findViewById(R.id.daysSelect);
        diffSpinner=(Spinner) dial.findViewById(R.id.diffSpinner);
        meetingStatusSwitch=(SwitchCompat) dial.findViewById(R.id.meetingStatusSwitch);
        final LinearLayout meetingOptions=(LinearLayout) dial.findViewById(R.id.meetingOptions);


        // Switching off hides the options block. The switch's starting state comes from the
        // layout.
        meetingStatusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    meetingOptions.setVisibility(View.VISIBLE);
                } else {
                    meetingOptions.setVisibility(View.GONE);
                }
            }
        });

        ImageView btnClose = (ImageView) dial.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dial.hide();
            }
        });

        // Each pick overwrites meetingStartTime and the button text. Dismissing the picker changes
        // neither.
        startHourBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianCalendar now = new PersianCalendar();
                // The picker always opens at 8:00 in 24-hour mode, whatever time is stored.
                TimePickerDialog tpd = TimePickerDialog.newInstance(
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialPickerLayout radialPickerLayout, int i, int i1) {
                                // Hour and minute each go through Statics.getTwoDigitInt and are
                                // joined with ":", the form that the ok check later splits on ":".
                                meetingStartTime=Statics.getTwoDigitInt(i)+":"+Statics.getTwoDigitInt(i1);
                                startHourBtn.setText(meetingStartTime);
                            }
                        },
                        8, 0, true
                );


                tpd.show(((Activity) context).getFragmentManager(), "Datepickerdialog");

            }
        });

        endHourBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianCalendar now = new PersianCalendar();
                // Works like the start picker but writes meetingEndTime. It also opens at 8:00 and
                // uses its own fragment tag.
                TimePickerDialog tpd = TimePickerDialog.newInstance(
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialPickerLayout radialPickerLayout, int i, int i1) {
                                meetingEndTime=Statics.getTwoDigitInt(i)+":"+Statics.getTwoDigitInt(i1);
                                endHourBtn.setText(meetingEndTime);
                            }
                        },
                        8, 0, true
                );


                tpd.show(((Activity) context).getFragmentManager(), "Datepickerdialog1");

            }
        });


        // Slot lengths 1 to 120 are stored as strings, so a list index equals the value minus one.
        // The selected string is sent as is.
        ArrayList<String> diffNums=new ArrayList<>();
        for(int i=1;i<=120;i++){
            diffNums.add(""+i);
        }
        CustomSpinnerAdapter adapter =
                new CustomSpinnerAdapter(context, R.id.spinner_item_tv,
                        diffNums, diffSpinner);
        diffSpinner.setAdapter(adapter);

        diffSpinner.setSelection(29);//30

        // Rebuilt unselected on every call, so days picked earlier are not restored. Ids run 0 to
        // 6 in list order.
        daysItems =new ArrayList<>();
        daysItems.add(new MultiSelectDialog.Item("شنبه",0,false));
        daysItems.add(new MultiSelectDialog.Item("یکشنبه",1,false));
        daysItems.add(new MultiSelectDialog.Item("دوشنبه",2,false));
        daysItems.add(new MultiSelectDialog.Item("سه شنبه",3,false));
        daysItems.add(new MultiSelectDialog.Item("چهارشنبه",4,false));
        daysItems.add(new MultiSelectDialog.Item("پنجشنبه",5,false));
        daysItems.add(new MultiSelectDialog.Item("جمعه",6,false));

        // The callback hides the picker and rewrites the days button: green joined names when any
        // day is picked, otherwise the grey placeholder text.
        daysMultiSelectDialog =new MultiSelectDialog(context,
                "انتخاب روز های قابل نوبت دهی",daysItems ,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                daysMultiSelectDialog.hide();

                if(getDaysNames().size()>0){
                    daysSelect.setText("");
                    daysSelect.setTextColor(Color.parseColor("#43A047"));
                }else{
                    daysSelect.setText("انتخاب روز های قابل نوبت دهی...");
                    daysSelect.setTextColor(Color.parseColor("#555555"));
                }

                // Names are appended one at a time, with a separator after every name but the
                // last; picks at indices 0 and 2 give name0، name2. getDaysNames builds a new list
                // on each call inside the loop.
                for(int i=0;i< getDaysNames().size();i++){
                    daysSelect.setText(daysSelect.getText().toString()+
                            getDaysNames().get(i)+(i==getDaysNames().size()-1?"":"،"));
                }
            }
        });

        daysSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                daysMultiSelectDialog.show();
            }
        });

        MyButton okBtn=(MyButton) dial.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window check applies only while the switch is on. It compares hours first,
                // then minutes when the hours match. For example, 09:30 to 09:15 fails on minutes
                // (30 >= 15), 10:00 to 09:59 fails on hours, equal times fail too, and 08:00 to
                // 18:00 passes.
                if(meetingStatusSwitch.isChecked() &&
                        (Integer.parseInt(meetingStartTime.split(":")[0])>
                                Integer.parseInt(meetingEndTime.split(":")[0]) ||
                        (Integer.parseInt(meetingStartTime.split(":")[0])==
                                Integer.parseInt(meetingEndTime.split(":")[0]) &&
                                Integer.parseInt(meetingStartTime.split(":")[1])>=
                                        Integer.parseInt(meetingEndTime.split(":")[1])))
                        ){
                    Statics.showToast(context, "زمان انتخاب شده صحیح نمی باشد", Toast.LENGTH_LONG);
                }else if(meetingStatusSwitch.isChecked() &&
                        getDaysIds().size()==0){
                    // Days are checked through getDaysIds on daysItems, while the request itself
                    // sends names from getDaysNames.
                    Statics.showToast(context,
                            "حداقل یک روز را انتخاب کنید یا نوبت دهی را غیر فعال نمایید.",
                            Toast.LENGTH_LONG);
                }else{


                // Times are sent as HH:mm:ss by adding ":00". The slot length goes as the selected
                // string, the days as Statics.getCommaSeparated of the names, and the switch state
                // as a boolean. With the switch off, the values are sent without either check.
                DataHelper.updateMeetingOptions(context,
                        User.getUserData(context).getMobile(),
                        User.getUserData(context).getPassword(), meetingStartTime+":00",
                        meetingEndTime+":00" , diffSpinner.getSelectedItem().toString(),
                        Statics.getCommaSeparated(getDaysNames()), meetingStatusSwitch.isChecked(), new DataHelper.onDataGot() {
                            @Override
                            public void onPreDataGet() {
                                waiting.show();
                            }

                            @Override
                            public void onDataGet(Response response) {
                                waiting.hide();
                                // On success the dialog closes and loadGeneralInfo refreshes the
                                // screen. On failure the dialog stays open so the user can try
                                // again.
                                if(response!=null && response.getData()!=null){
                                    dial.hide();
                                    Statics.showToast(context, "اطلاعات با موفقیت ثبت گردید",Toast.LENGTH_LONG);
                                    loadGeneralInfo();
                                }else{
                                    Statics.showToast(context, "خطا در ثبت اطلاعات !",
                                            Toast.LENGTH_LONG);
                                }
                            }
                        });
                }
            }
        });

        dial.show();
    }

    /**
     * Collects the ids of selected items in daysItems, in list order. The result is empty when
     * nothing is picked.
     */
    public ArrayList<Integer> getDaysIds(){
        ArrayList<Integer> items=new ArrayList<>();
        for(int i = 0; i< daysItems.size(); i++)
            if(daysItems.get(i).isSelected()) items.add(daysItems.get(i).getId());
        return items;
    }
    /**
     * Reads the dialog's getSelectedItems list and keeps the names whose isSelected is true.
     * daysMultiSelectDialog must already exist, so calling this before changeMeetingTime has run
     * throws NullPointerException.
     */
    public ArrayList<String> getDaysNames(){
        ArrayList<String> items=new ArrayList<>();
        for(int i = 0; i< daysMultiSelectDialog.getSelectedItems().size(); i++)
            if(daysMultiSelectDialog.getSelectedItems().get(i).isSelected())
                items.add(daysMultiSelectDialog.getSelectedItems().get(i).getName());
        return items;
    }

    /**
     * Set inside membershipClick's subscription callback and handed to the spinner adapter. Index
     * 0 always holds the placeholder.
     */
    private ArrayList<Subscription> listSubscription;

}
