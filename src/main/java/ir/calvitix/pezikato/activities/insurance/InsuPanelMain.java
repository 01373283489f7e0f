/*
 * Shows an insurance centre's panel: its profile details, an ad web view, and links to comments,
 * messages, conversation, support and options screens. loadGeneralInfo fills the profile views
 * when the screen is created and on each pull-to-refresh. membershipClick chains three requests:
 * general info for the membership expiry and centre id, then the subscription list for a spinner,
 * then a new membership request for the chosen plan. On success, an SMS request is sent and a
 * dialog offers a payment page in the browser. The centre id and chosen subscription id are held
 * in single-element arrays that the nested callbacks share.
 */
package ir.calvitix.pezikato.activities.insurance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.calvitix.myutils.utils.DbHandler;
import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.myutils.utils.YesNoDialog;
import ir.calvitix.myutils.view.MyTextView;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.activities.DoctorProfileActivity;
import ir.calvitix.pezikato.activities.NotificationMessages;
import ir.calvitix.pezikato.activities.Splash;
import ir.calvitix.pezikato.activities.doctors.Comments;
import ir.calvitix.pezikato.models.Subscription;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.JDF;
import ir.calvitix.pezikato.utils.Utils;
import ir.calvitix.pezikato.view.SubscriptionSpinnerAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsuPanelMain extends Activity {
    /**
     * Set to this activity in onCreate, so every helper call and intent below uses the activity as
     * its Context.
     */
    Context context;
    SwipeRefreshLayout mainSwipe;
    LinearLayout membershipContainer, messagesContainer;
    MyTextView mobile, phone, date, address, name, description, website;
    WaitingDialog waiting;
    DbHandler db;

    private LinearLayout commentsContainer;
    /**
     * Replaced each time membershipClick runs and again when the subscription list arrives, so it
     * always holds the latest request's plans.
     */
    private ArrayList<Subscription> listSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be inflated before any findViewById call below, or they would return
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insu_panel_main);
        context = this;
        db = new DbHandler(this);
        // Built once and shared by the membership flow, which shows it while requests run and
        // hides it when they finish or fail.
        waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید");
        Utils.instantiateDrawer(context);
        Utils.showBackBtn(context);
        Utils.initializeToolbar(context, "پنل بیمه");
        Utils.textViewInsuPanel.setTextColor(Color.parseColor("#ffffff"));
        commentsContainer = (LinearLayout) findViewById(R.id.commentsContainer);
        WebView adsWv = (WebView) findViewById(R.id.adsWebview);
        membershipContainer = (LinearLayout) findViewById(R.id.membershipContainer);
        messagesContainer = (LinearLayout) findViewById(R.id.messagesContainer);
        mobile = (MyTextView) findViewById(R.id.mobile);
        phone = (MyTextView) findViewById(R.id.phone);
        date = (MyTextView) findViewById(R.id.date);
        address = (MyTextView) findViewById(R.id.address);
        name = (MyTextView) findViewById(R.id.name);
        description = (MyTextView) findViewById(R.id.description);
        website = (MyTextView) findViewById(R.id.website);
        mainSwipe = (SwipeRefreshLayout) findViewById(R.id.mainSwipe);
        Utils.setSwipeColorScheme(mainSwipe);
        // A pull-to-refresh runs the same fetch as the first load, and that fetch turns the
        // indicator on and off itself.
        mainSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadGeneralInfo();
            }
        });
        loadGeneralInfo();
        // Credentials are read from stored user data on each call; the remaining arguments are
        // passed as fixed strings.
        DataHelper.loadAds(
                context, adsWv,
                User.getUserData(context).getMobile(),
                User.getUserData(context).getPassword(),
                "10", "", ""
        );
    }

    /**
     * Opens the comments screen with is_insurance set so that screen can tell it came from the
     * insurance panel.
     */
    public void commentsClick(View view) {
        Intent intent = new Intent(context, Comments.class);
        intent.putExtra("is_insurance", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Fetches the centre's general info with the stored mobile and password and writes each field
     * into its view; nothing is cached, so each call hits the server again.
     */
    private void loadGeneralInfo()
    {
        DataHelper.getInsuGeneralInfo(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), new DataHelper.onDataGot() {
            @Override
            public void onPreDataGet() {
                mainSwipe.setRefreshing(true);
            }

            @Override
            public void onDataGet(Response response) {
                // The indicator is cleared before the null check, so a failed request still stops
                // the spinner while leaving the old view contents in place.
                mainSwipe.setRefreshing(false);
                if(response != null && response.getData() != null) {
                    try {
                        // If a key is missing, getString throws and the catch stops the fill
                        // there, so views set earlier in this block keep their new values.
                        JSONObject datas = response.getData().getJSONObject("data");
                        name.setText(datas.getString("name"));
                        mobile.setText(datas.getString("mobile"));
                        // A JSON null for tel, address, site or descripion shows a fallback text
                        // instead of the literal null.
                        phone.setText(datas.isNull("tel") ? "نامشخص" : datas.getString("tel"));
                        address.setText(datas.isNull("address") ? "نامشخص" : datas.getString("address"));
                        // create_date is split on the space and then on dashes, so a value shaped
                        // "YYYY-MM-DD hh:mm:ss" gives YYYY, MM and DD. parseInt drops the leading
                        // zeros, and the three ints that JDF.gregorian_to_jalali returns are
                        // joined with slashes.
                        String dateSplit[] = datas.getString("create_date").split(" ");
                        String dateSplit2[] = dateSplit[0].split("-");
                        int jalali[] = JDF.gregorian_to_jalali(Integer.parseInt(dateSplit2[0]), Integer.parseInt(dateSplit2[1]), Integer.parseInt(dateSplit2[2]));
                        date.setText(jalali[0] + "/" + jalali[1] + "/" + jalali[2]);
                        website.setText(datas.isNull("site") ? "نامشخص" : datas.getString("site"));
                        description.setText(datas.isNull("descripion") ? "نامشخص" : datas.getString("descripion"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds the renewal dialog and shows it at once, then loads its data in the background. The
     * spinner starts empty and is filled when the subscription list arrives.
     */
    public void membershipClick(View view) {
        final Dialog dial = Statics.getCleanDialog(context, R.layout.dialog_membership_extend);
        TextView creditTv = (TextView) dial.findViewById(R.id.creditTv);
        Spinner tarefeSpinner = (Spinner) dial.findViewById(R.id.tarefeSpinner);
        // Anonymous classes can only capture effectively final locals, so these one-slot arrays
        // let the callbacks write values that the OK button reads later. Both stay 0 until a
        // response or selection sets them.
        final int[] insuId = {0};
        final int[] subId = {0};
        listSubscription = new ArrayList<>();
        // An empty adapter is attached first so the spinner has an adapter while the dialog is
        // already visible before any data arrives.
        SubscriptionSpinnerAdapter spinnerAdapter = new SubscriptionSpinnerAdapter(
                context,
                R.id.spinner_item_tv,
                listSubscription,
                tarefeSpinner);
        tarefeSpinner.setAdapter(spinnerAdapter);
        spinnerAdapter.notifyDataSetChanged();

        // General info is fetched again here, rather than read from the views, because this flow
        // needs expire_date and the numeric id, which the profile views do not hold.
        DataHelper.getInsuGeneralInfo(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), new DataHelper.onDataGot() {
            @Override
            public void onPreDataGet() {
                waiting.show();
            }

            @Override
            public void onDataGet(Response response) {
                try {
                    // A failed request (no answer) takes the same way as a malformed one.
                    if (response.getData() == null) throw new JSONException("no answer");
                    // The expiry date goes through the same space-then-dash split and conversion
                    // as create_date in loadGeneralInfo.
                    String dateSplit[] = response.getData().getJSONObject("data").getString("expire_date").split(" ");
                    dateSplit = dateSplit[0].split("-");
                    int jalali[] = JDF.gregorian_to_jalali(Integer.parseInt(dateSplit[0]), Integer.parseInt(dateSplit[1]), Integer.parseInt(dateSplit[2]));
                    String dateStr = jalali[0] + "/" + jalali[1] + "/" + jalali[2];
                    // The part after the first space, such as "hh:mm:ss", is shown as the time
                    // without conversion.
                    String timeStr = response.getData().getJSONObject("data").getString("expire_date").split(" ")[1];
                    creditTv.setText(Html.fromHtml("عضویت شما تا تاریخ <font color='#43A047'>" + dateStr + "</font>، ساعت ‌<font color='#43A047'>" + timeStr + "</font> اعتبار دارد"));
                    // The centre id is stored before the subscription request starts, so any later
                    // OK click sends the real id rather than 0.
                    insuId[0] = response.getData().getJSONObject("data").getInt("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                    waiting.hide();
                    // The error dialog's retry button restarts from the Splash screen and closes
                    // this activity instead of retrying in place.
                    Statics.showMsgDialog(context, "خطا در دریافت اطلاعات‌ !", false, "تلاش دوباره", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(context, Splash.class));
                            finish();
                        }
                    });
                    return;
                }
                // Nested inside the success path, so the plan list is requested only after the
                // expiry and centre id have been read.
                DataHelper.getInsuranceSubscriptions(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), new DataHelper.onDataGot() {
                    @Override
                    public void onDataGet(Response response) {
                        if(response != null && response.getData() != null) {
                            listSubscription = new ArrayList<>();
                            // Index 0 is a prompt entry with id 0; the OK handler rejects position
                            // 0, so this row can never be submitted.
                            listSubscription.add(new Subscription(0, 0, 0, "اشتراک مورد نظر را انتخاب نمایید *", -1));
                            try {
                                JSONArray jsonArray = response.getData().getJSONArray("data");
                                for(int index = 0; index < jsonArray.length(); index++)
                                    listSubscription.add(new Subscription(
                                            jsonArray.getJSONObject(index).getInt("id"),
                                            jsonArray.getJSONObject(index).getInt("price"),
                                            jsonArray.getJSONObject(index).getInt("months"),
                                            jsonArray.getJSONObject(index).getString("name"),
                                            -1
                                    ));
                                // A fresh adapter is needed because the first adapter still holds
                                // the earlier list object, and reassigning listSubscription does
                                // not change what that adapter refers to.
                                SubscriptionSpinnerAdapter spinnerAdapter = new SubscriptionSpinnerAdapter(
                                    context,
                                    R.id.spinner_item_tv,
                                    listSubscription,
                                    tarefeSpinner
                                );
                                tarefeSpinner.setAdapter(spinnerAdapter);
                                spinnerAdapter.notifyDataSetChanged();
                                tarefeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Selecting the prompt row sets subId back to 0, but the
                                        // position check on OK stops that value from being sent.
                                        subId[0] = ((Subscription)tarefeSpinner.getSelectedItem()).getId();
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });

                                // The dialog was already shown at the end of membershipClick; it
                                // is shown again here once the plans are in place, and only then
                                // is the waiting dialog hidden.
                                dial.show();
                                waiting.hide();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            waiting.hide();
                            Statics.showMsgDialog(context, "خطا در دریافت اطلاعات‌ !", false, "تلاش دوباره", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(context, Splash.class));
                                    finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onPreDataGet() {
                    }
                });
            }
        });

        Button okBtn = (Button) dial.findViewById(R.id.okBtn);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the prompt row added before the real plans.
                if(tarefeSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(context, "یک اشتراک را انتخاب نمایید", Toast.LENGTH_LONG).show();
                    return;
                }

                // Sends the centre id and chosen plan id as captured in the shared arrays when OK
                // is tapped.
                DataHelper.newInsuranceMembership(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), insuId[0], subId[0], new DataHelper.onDataGot() {
                    @Override
                    public void onPreDataGet() {
                        // The renewal dialog is hidden, not dismissed, so the failure branch below
                        // can show it again with the same selection.
                        dial.hide();
                        waiting.show();
                    }

                    @Override
                    public void onDataGet(final Response response1) {
                        waiting.hide();
                        try {
                            // A status other than 1, a null response or missing data all take the
                            // error branch. A missing status key throws and is caught by the outer
                            // catch with no message shown.
                            if (response1 != null && response1.getData() != null && response1.getData().getInt("status") == 1) {
                                try {
                                    // The integer in data is the new subscription record's id; it
                                    // is sent as a string for the SMS and reused later in the
                                    // payment URL.
                                    DataHelper.sendSmsToUserExtension(context, response1.getData().getInt("data") + "", "1", new DataHelper.onDataGot() {
                                        @Override
                                        public void onPreDataGet() {
                                        }

                                        @Override
                                        public void onDataGet(Response response) {
                                            // The toast appears on any callback, whatever the SMS
                                            // response contains.
                                            Statics.showToast(context, "لینک پرداخت به موبایل مرکز ارسال گردید.", Toast.LENGTH_LONG);
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showExtentionError();
                                    return;
                                }

                                // The confirmation is built right after the SMS request is sent,
                                // without waiting for its answer, and quotes the price of the plan
                                // still selected in the spinner.
                                final YesNoDialog yesNoDialog = new YesNoDialog().build(context);
                                yesNoDialog.setQuestion("همکار محترم، مرکز بیمه شما با موفقیت تمدید شد. لطفا جهت فعالسازی پنل خود و بره‌مندی از خدمات، حق اشتراک  انتخاب شده را پرداخت نمایید.\n" +
                                        "حق اشتراک : " + ((Subscription) tarefeSpinner.getSelectedItem()).getPrice() + " ریال");
                                yesNoDialog.setYes("پرداخت", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            finish();
                                            // The payment page URL joins DataHelper.baseUrl with
                                            // t=1 and the subId returned by the membership
                                            // request, and is opened through an ACTION_VIEW
                                            // intent.
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(DataHelper.baseUrl+"/users/payment/paySubscribtion?t=1&subId=" + response1.getData().getInt("data")));
                                            startActivity(browserIntent);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                yesNoDialog.setNo("لغو", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        yesNoDialog.hide();
                                    }
                                });
                                yesNoDialog.show();
                            } else {
                                // Reopens the hidden renewal dialog so the user can retry without
                                // reselecting a plan.
                                showExtentionError();
                                dial.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // The close button only hides the dialog; a later membershipClick builds a new dialog and
        // its own requests.
        ImageView btnClose = (ImageView) dial.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dial.hide();
            }
        });
        dial.show();
    }

    /**
     * Opens the conversation screen with the same slide transition used by the other navigation
     * handlers.
     */
    public void userMsgClick(View view)
    {
        startActivity(new Intent(context, InsuPanelConversation.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void messagesClick(View view) {
        Intent intent = new Intent(context, NotificationMessages.class);
        // The flag tells NotificationMessages to show insurance notifications.
        intent.putExtra("isInsuranceNotifications", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void supportClick(View view) {
        Intent intent = new Intent(context, DoctorProfileActivity.class);
        intent.putExtra("supportCenter", true);
        // context is this activity, so the cast and these calls act on the same activity as a
        // direct call would.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Shared by both renewal failure paths: a bad membership response and an unreadable record id.
     */
    public void showExtentionError() {
        Statics.showMsgDialog(context, "مشکلی در تمدید عضویت پیش آمده است. لطفا دوباره تلاش فرمایید.");
    }

    /**
     * Opens the options screen; this activity stays on the back stack.
     */
    public void optionsClick(View view) {
        startActivity(new Intent(context, InsuranceUpdateOptions.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
