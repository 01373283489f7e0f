/*
 * Shows a sales-agent dashboard: onCreate binds the layout's views, requests an ads page and then
 * loads the agent's balance figures into two groups of counters, one for medical centers and one
 * for insurances. loadBalance fetches those figures through DataHelper.getAgentBalance with the
 * stored user's mobile and password, and is called both on start and on every pull-to-refresh. The
 * public click methods either start another screen directly or build a dialog whose buttons start
 * add or list screens, passing a title and a showType extra. Every handler uses the context field,
 * which is only set in onCreate, so none of them may run before it.
 */
package ir.calvitix.pezikato.activities.agents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.activities.DoctorProfileActivity;
import ir.calvitix.pezikato.activities.NotificationMessages;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.Utils;

import org.json.JSONException;

public class AgentMain extends Activity
{
    /**
     * Set to this activity in onCreate and used as the Context for every intent, dialog and data
     * call, which is why supportClick can cast it back to Activity.
     */
    Context context;
    ScrollView mainScroll;
    /**
     * Only looked up in onCreate; nothing in this class attaches listeners to these views.
     */
    LinearLayout doctorsManageBtn, myIncomeBtn, messagesBtn, insurancesManageBtn, supportBtn;
    TextView totalIncome, currentMonthIncome, paidIncome, totalHealthCenters;
    /**
     * unpaidIncome sits in this declaration but is filled from the centers key
     * notPayedProfitCenter, not from an insurance key.
     */
    TextView totalIncomeInsurance, currentMonthIncomeInsurance, paidIncomeInsurance, unpaidIncome, totalHealthCentersInsurance, unpaidIncomeInsurance;
    SwipeRefreshLayout mainSwipe;
    WebView adsWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_main);

        context = this;
        // The drawer and toolbar helpers must run after setContentView, since they need the views
        // the layout has just inflated.
        Utils.instantiateDrawer(AgentMain.this);
        Utils.showBackBtn(context);
        Utils.initializeToolbar(context, "پنل نمایندگی");
        // Reads a static field of Utils straight after initializeToolbar, so the toolbar title
        // colour is set only once the toolbar has been set up for this screen.
        Utils.textViewPanel.setTextColor(Color.parseColor("#ffffff"));

        mainScroll = (ScrollView) findViewById(R.id.mainScroll);
        insurancesManageBtn = (LinearLayout) findViewById(R.id.insurancesManageBtn);
        doctorsManageBtn = (LinearLayout) findViewById(R.id.doctorsManageBtn);
        supportBtn = (LinearLayout) findViewById(R.id.supportBtn);
        myIncomeBtn = (LinearLayout) findViewById(R.id.myIncomeBtn);
        messagesBtn = (LinearLayout) findViewById(R.id.messagesBtn);
        adsWebview = (WebView) findViewById(R.id.adsWebview);

        currentMonthIncome = (TextView) findViewById(R.id.currentMonthIncome);
        totalIncome = (TextView) findViewById(R.id.totalIncome);
        totalHealthCenters = (TextView) findViewById(R.id.totalHealthCenters);
        paidIncome = (TextView) findViewById(R.id.paidIncome);

        currentMonthIncomeInsurance = (TextView) findViewById(R.id.currentMonthIncomeInsurance);
        totalIncomeInsurance = (TextView) findViewById(R.id.totalIncomeInsurance);
        totalHealthCentersInsurance = (TextView) findViewById(R.id.totalHealthCentersInsurance);
        paidIncomeInsurance = (TextView) findViewById(R.id.paidIncomeInsurance);
        unpaidIncome = (TextView) findViewById(R.id.unpaidIncome);
        unpaidIncomeInsurance = (TextView) findViewById(R.id.unpaidIncomeInsurance);

        mainSwipe = (SwipeRefreshLayout) findViewById(R.id.mainSwipe);
        // The refresh listener reloads the same balance request as the first load, and the spinner
        // is stopped from loadBalance's result callback, not here.
        Utils.setSwipeColorScheme(mainSwipe);
        mainSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                loadBalance();
            }

        });

        // The user record is read twice, once for each credential; the remaining arguments are
        // fixed values passed through unchanged.
        DataHelper.loadAds(context, adsWebview, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), "8", "", "");
        // Runs the first balance load without waiting for the ads request.
        loadBalance();
    }

    /**
     * Requests the agent's balance and fills every counter from the "data" object of the response;
     * the two callbacks below bracket the request.
     */
    public void loadBalance()
    {
        DataHelper.getAgentBalance(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), new DataHelper.onDataGot()
        {
            @Override
            public void onPreDataGet()
            {
                // Only the four main center counters get a placeholder; the unpaid and insurance
                // counters keep whatever they showed before until new data arrives.
                totalHealthCenters.setText("...");
                totalIncome.setText("...");
                currentMonthIncome.setText("...");
                paidIncome.setText("...");

                mainSwipe.setRefreshing(true);
            }

            @Override
            public void onDataGet(Response res)
            {
                // The spinner is stopped before the null check, so it also stops when the request
                // returns nothing; in that case the placeholders stay on screen.
                mainSwipe.setRefreshing(false);

                if (res == null || res.getData() == null)
                    return;

                try
                {
                    // Each value is read with getInt from the nested "data" object, which throws
                    // JSONException when a key is missing or not numeric. The counters are filled
                    // in order, so one bad key leaves the earlier counters updated and the later
                    // ones unchanged. For example, allProfitCenter 1500000 is turned into the
                    // string "1500000", given to Statics.getNumberWithComma, and then a space and
                    // the currency suffix are appended.
                    totalHealthCenters.setText(res.getData().getJSONObject("data").getInt("allAgentCenters") + "");
                    totalIncome.setText(Statics.getNumberWithComma(res.getData().getJSONObject("data").getInt("allProfitCenter") + "") + " ریال");
                    currentMonthIncome.setText(Statics.getNumberWithComma(res.getData().getJSONObject("data").getInt("getCurrentMounthProfitCenter") + "") + " ریال");
                    paidIncome.setText(Statics.getNumberWithComma(res.getData().getJSONObject("data").getInt("payedProfitCenter") + "") + " ریال");
                    unpaidIncome.setText(Statics.getNumberWithComma(res.getData().getJSONObject("data").getInt("notPayedProfitCenter") + "") + " ریال");

                    // The insurance counters repeat the same pattern with the matching *Insurance
                    // keys; only the total count is shown without the currency suffix.
                    totalHealthCentersInsurance.setText(res.getData().getJSONObject("data").getInt("allAgentInsurance") + "");
                    totalIncomeInsurance.setText(Statics.getNumberWithComma(res.getData().getJSONObject("data").getInt("allProfitInsurance") + "") + " ریال");
                    currentMonthIncomeInsurance.setText(Statics.getNumberWithComma(res.getData().getJSONObject("data").getInt("getCurrentMounthProfitInsurance") + "") + " ریال");
                    paidIncomeInsurance.setText(Statics.getNumberWithComma(res.getData().getJSONObject("data").getInt("payedProfitInsurance") + "") + " ریال");
                    unpaidIncomeInsurance.setText(Statics.getNumberWithComma(res.getData().getJSONObject("data").getInt("notPayedProfitInsurance") + "") + " ریال");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the profile screen with the supportCenter flag set, then applies the same slide
     * transition that the other handlers use.
     */
    public void supportClick(View v)
    {
        Intent supportIntent = new Intent(context, DoctorProfileActivity.class);
        supportIntent.putExtra("supportCenter", true);
        context.startActivity(supportIntent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Builds a new cancelable dialog each time it is called. It reuses the health-center dialog
     * layout and only swaps the icon and the button labels, so all five button ids must exist in
     * dialog_agent_healthcenter.
     */
    public void insurancesManageClick(View v)
    {
        final Dialog dial = Statics.getCleanDialog(context, R.layout.dialog_agent_healthcenter);
        dial.setCancelable(true);

        ((ImageView) dial.findViewById(R.id.icon)).setImageResource(R.drawable.img_insurance_colored);

        Button addBtn = (Button) dial.findViewById(R.id.addBtn);
        addBtn.setText("افزودن بیمه");
        addBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Every button hides the dialog before it starts the next screen, so the dialog is
                // not left showing over this activity when the user comes back.
                dial.hide();

                Intent intent = new Intent(context, AgentAddInsurance.class);
                intent.putExtra("title", "افزودن بیمه");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        Button allHealthCenters = (Button) dial.findViewById(R.id.allHealthCenters);
        allHealthCenters.setText("مشاهده بیمه های افزوده شده");
        allHealthCenters.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dial.hide();

                Intent intent = new Intent(context, AgentAllInsurances.class);
                intent.putExtra("title", "بیمه های افزوده شده");
                // The showType extra picks which subset AgentAllInsurances lists; the four list
                // buttons differ only in this value and in the title extra.
                intent.putExtra("showType", AgentAllInsurances.SHOW_TYPE.ALL);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        Button expiredHealthCenters = (Button) dial.findViewById(R.id.expiredHealthCenters);
        expiredHealthCenters.setText("مشاهده بیمه های منقضی شده");
        expiredHealthCenters.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dial.hide();

                Intent intent = new Intent(context, AgentAllInsurances.class);
                intent.putExtra("title", "بیمه های منقضی شده");
                intent.putExtra("showType", AgentAllInsurances.SHOW_TYPE.EXPIRED);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        Button expireSoon = (Button) dial.findViewById(R.id.expireSoonHealthCenters);
        expireSoon.setText("مشاهده بیمه های در حال انقضا");
        expireSoon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dial.hide();

                Intent intent = new Intent(context, AgentAllInsurances.class);
                intent.putExtra("title", "بیمه های در حال انقضا");
                intent.putExtra("showType", AgentAllInsurances.SHOW_TYPE.SOON_EXPIRE);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        Button notAccepted = (Button) dial.findViewById(R.id.notAcceptedHealthCenters);
        notAccepted.setText("مشاهده بیمه های تایید نشده");
        notAccepted.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dial.hide();

                Intent intent = new Intent(context, AgentAllInsurances.class);
                intent.putExtra("title", "بیمه های تایید نشده");
                intent.putExtra("showType", AgentAllInsurances.SHOW_TYPE.NOT_ACCEPTED);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // Shown only after all five buttons are labelled and wired, so the user never sees default
        // labels or a button that does nothing.
        dial.show();
    }

    /**
     * Scrolls to the bottom of the page, where the income counters are, instead of opening a new
     * screen.
     */
    public void myIncomeClick(View v)
    {
        // Posted to the view's queue so fullScroll runs after any pending layout pass and can
        // measure the real content height.
        mainScroll.post(new Runnable()
        {
            @Override
            public void run()
            {
                mainScroll.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Same dialog flow as insurancesManageClick, but for medical centers: the add button opens
     * AgentAddDoctor and the list buttons open AgentAllHealthCenters with its own SHOW_TYPE
     * values.
     */
    public void doctorsManageClick(View v)
    {
        final Dialog dial = Statics.getCleanDialog(context, R.layout.dialog_agent_healthcenter);
        dial.setCancelable(true);

        ((ImageView) dial.findViewById(R.id.icon)).setImageResource(R.drawable.img_doctor_colored);

        Button addBtn = (Button) dial.findViewById(R.id.addBtn);
        addBtn.setText("افزودن مرکز پزشکی");
        addBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dial.hide();

                Intent intent = new Intent(context, AgentAddDoctor.class);
                intent.putExtra("title", "افزودن مرکز پزشکی");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        Button allHealthCenters = (Button) dial.findViewById(R.id.allHealthCenters);
        allHealthCenters.setText("مشاهده مراکز افزوده شده");
        allHealthCenters.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dial.hide();

                Intent intent = new Intent(context, AgentAllHealthCenters.class);
                intent.putExtra("title", "مراکز افزوده شده");
                // Uses AgentAllHealthCenters.SHOW_TYPE, not the insurance enum, so the extra
                // matches the type that the target screen expects.
                intent.putExtra("showType", AgentAllHealthCenters.SHOW_TYPE.ALL);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        Button expiredHealthCenters = (Button) dial.findViewById(R.id.expiredHealthCenters);
        expiredHealthCenters.setText("مشاهده مراکز منقضی شده");
        expiredHealthCenters.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dial.hide();

                Intent intent = new Intent(context, AgentAllHealthCenters.class);
                intent.putExtra("title", "مراکز منقضی شده");
                intent.putExtra("showType", AgentAllHealthCenters.SHOW_TYPE.EXPIRED);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        Button expireSoon = (Button) dial.findViewById(R.id.expireSoonHealthCenters);
        expireSoon.setText("مشاهده مراکز در حال انقضا");
        expireSoon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dial.hide();

                Intent intent = new Intent(context, AgentAllHealthCenters.class);
                intent.putExtra("title", "مراکز در حال انقضا");
                intent.putExtra("showType", AgentAllHealthCenters.SHOW_TYPE.SOON_EXPIRE);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        Button notAccepted = (Button) dial.findViewById(R.id.notAcceptedHealthCenters);
        notAccepted.setText("مشاهده مراکز تایید نشده");
        notAccepted.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dial.hide();

                Intent intent = new Intent(context, AgentAllHealthCenters.class);
                intent.putExtra("title", "مراکز تایید نشده");
                intent.putExtra("showType", AgentAllHealthCenters.SHOW_TYPE.NOT_ACCEPTED);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        dial.show();
    }

    /**
     * The isAgentsNotifications flag tells NotificationMessages to show this agent's messages; the
     * flag is its only extra.
     */
    public void messagesClick(View v)
    {
        Intent i = new Intent(context, NotificationMessages.class);
        i.putExtra("isAgentsNotifications", true);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void gardeshHesabClick(View v)
    {

    }
}
