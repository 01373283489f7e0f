/*
 * Drives the agent panel as the seeded agent: it signs in, opens AgentMain from the drawer, fills
 * the centre and branch forms as a user would, and checks the dashboard figures, notices, started
 * intents and the lists by status. The helpers at the end do the touching: manage opens a screen
 * from a manage dialog, doctorForm and insuranceForm fill a form up to its map point, and hold
 * sends it by pressing and holding the add button while the main looper's clock advances. Forms
 * with a paid plan go through paymentPage, which returns the payment URL the notice opens. AppTest
 * resets the server to its seed before each test.
 */
package ir.calvitix.pezikato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.calvitix.pezikato.activities.DoctorProfileActivity;
import ir.calvitix.pezikato.activities.FreeInsuranceProfileActivity;
import ir.calvitix.pezikato.activities.RootMainActivity;
import ir.calvitix.pezikato.activities.agents.AgentAddDoctor;
import ir.calvitix.pezikato.activities.agents.AgentAddInsurance;
import ir.calvitix.pezikato.activities.agents.AgentAllHealthCenters;
import ir.calvitix.pezikato.activities.agents.AgentAllInsurances;
import ir.calvitix.pezikato.activities.agents.AgentMain;
import ir.calvitix.pezikato.activities.doctors.DoctorsPanelMain;
import ir.calvitix.pezikato.models.User;

/**
 * The agent panel, as the seeded agent 09125555555: the dashboard, registering a centre
 * and an insurance branch (paid and free plans), and the registered lists by status.
 * Seed: the agent registered centres 2 (doctor) and 4 (lab, not approved) and branches 1 and 2 (expired);
 * two plans are paid: 2 500 000 (centre, settled) and 2 000 000 (branch, not settled); the agent's share is 10%.
 */
public class AgentTest extends AppTest {

    /**
     * The refusal toast for an empty required field, compared after holding add with a field left
     * blank.
     */
    private static final String FILLED = "لطفا موارد ستاره دار را وارد نمایید";
    /**
     * The toast shown once the payment link has gone out by SMS; waiting for it marks the server's
     * answer to a form.
     */
    private static final String SMS_SENT = "لینک پرداخت به موبایل مرکز ارسال گردید.";

    /** The dashboard shows the agent's counts and income. */
    @Test
    public void dashboardShowsCountsAndIncome() {
        AgentMain panel = panel();
        // Centre figures from the seed: two centres, and 10% of the settled 2,500,000 gives
        // 250,000 both as total and as paid, with nothing this month.
        assertEquals(Arrays.asList("2", "250,000 ریال", "0 ریال", "250,000 ریال", "0 ریال"),
                texts(panel, R.id.totalHealthCenters, R.id.totalIncome, R.id.currentMonthIncome, R.id.paidIncome, R.id.unpaidIncome));
        // Branch figures: 10% of the unsettled 2,000,000 gives 200,000 as total and as unpaid,
        // none paid.
        assertEquals(Arrays.asList("2", "200,000 ریال", "0 ریال", "0 ریال", "200,000 ریال"),
                texts(panel, R.id.totalHealthCentersInsurance, R.id.totalIncomeInsurance, R.id.currentMonthIncomeInsurance,
                        R.id.paidIncomeInsurance, R.id.unpaidIncomeInsurance));
    }

    /**
     * The centre form in full (photo, type, names, province, specialty, insurance, paid plan, map point); a missing mobile
     * is refused; then the approval notice with the price, the SMS link, and "pay" opens the payment page.
     */
    @Test
    public void registersDoctorWithPaidPlan() throws Exception {
        AgentMain panel = panel();
        // manage returns a plain Activity, cast to the form class that next has already built.
        AgentAddDoctor add = (AgentAddDoctor) manage(panel, R.id.doctorsManageBtn, R.id.addBtn, AgentAddDoctor.class);
        View v = add.getWindow().getDecorView();
        // The yes button of the confirmation lets the app start the camera, which takePhoto
        // answers with a JPEG.
        click(v, R.id.changeImgBtn);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.yes_btn);
        takePhoto(add);
        // The mobile is left empty so that the first hold is refused with FILLED before anything
        // is sent.
        doctorForm(add, 1, 1, "");
        type(v, R.id.codeMeli, "0012345679");
        type(v, R.id.msc, "98765");
        type(v, R.id.phone, "02122222222");
        type(v, R.id.address, "تهران، خیابان شریعتی");
        // Picks the city at position 8, whose name the profile is checked for below.
        pick(add, R.id.citySpinner, 8);
        click(v, R.id.insuranceSelectBtn);
        toggle("سلامت");
        hold(add);
        assertEquals(FILLED, ShadowToast.getTextOfLatestToast());

        type(v, R.id.mobile, "09126666666");
        String page = paymentPage(add, "900000");
        // The payment link for a centre carries t=2 and a numeric subId; the branch test expects
        // t=1.
        assertTrue(page, page.matches(java.util.regex.Pattern.quote(server.url()) + "/users/payment/paySubscribtion\\?t=2&subId=\\d+"));

        // The new centre is the first row of the all-centres list, ahead of the seeded ones.
        View row = rows(manage(panel, R.id.doctorsManageBtn, R.id.allHealthCenters, AgentAllHealthCenters.class)).get(0);
        assertEquals("نرگس صادقی", text(row, R.id.textViewDoctorName));
        click(row, R.id.DoctorContainer);
        View profile = next(DoctorProfileActivity.class).getWindow().getDecorView();
        // The profile is filled by a request, so the test waits for the city before reading the
        // other fields.
        waitFor("the profile", () -> text(profile, R.id.city).equals("تهران"));
        assertEquals("تهران، خیابان شریعتی", text(profile, R.id.address));
        // The specialty and insurance texts end with the items ticked in the form.
        assertTrue(text(profile, R.id.subcats).endsWith("قلب و عروق") && text(profile, R.id.bimeha).endsWith("سلامت"));
    }

    /**
     * The branch form and the dashboard's pull to refresh: a branch with a paid plan (a missing phone refused first); the SMS is sent
     * and "pay" opens the payment page; once paid, the pulled dashboard counts the branch and the agent's share.
     */
    @Test
    public void registersInsuranceWithPaidPlanAndDashboardCountsIt() {
        AgentMain panel = panel();
        // The branch form is filled in full, then its phone is cleared so the first hold is
        // refused.
        AgentAddInsurance add = insuranceForm(panel, 1, 1, "09129999999");
        View v = add.getWindow().getDecorView();
        type(v, R.id.phone, "");
        hold(add);
        assertEquals(FILLED, ShadowToast.getTextOfLatestToast());
        type(v, R.id.phone, "02155555555");
        String page = paymentPage(add, "2000000");
        assertTrue(page, page.startsWith(server.url() + "/users/payment/paySubscribtion?t=1&subId="));

        // The subId is the digits after "subId=" (six characters); marking it paid settles the new
        // plan before the dashboard is pulled.
        server.markPaid(Integer.parseInt(page.substring(page.indexOf("subId=") + 6)));
        // pull calls the refresh listener directly; the wait ends when the app stops the spinner
        // after the balance arrives.
        SwipeRefreshLayout swipe = pull(panel, R.id.mainSwipe);
        waitFor("balance", () -> !swipe.isRefreshing());
        // Three branches now: the new 2,000,000 plan adds 200,000 (10%) to the total and to
        // unpaid, and all of it falls in this month.
        assertEquals(Arrays.asList("3", "400,000 ریال", "200,000 ریال", "400,000 ریال"),
                texts(panel, R.id.totalHealthCentersInsurance, R.id.totalIncomeInsurance, R.id.currentMonthIncomeInsurance,
                        R.id.unpaidIncomeInsurance));
    }

    /**
     * The registered centres and branches; a row opens the profile, its mobile the dialer, and a row reused for
     * an unapproved one shows no approval check.
     */
    @Test
    public void listsOpenProfileAndDialer() {
        AgentMain panel = panel();
        Activity centres = manage(panel, R.id.doctorsManageBtn, R.id.allHealthCenters, AgentAllHealthCenters.class);
        // Row 1 is seeded centre 2; its mobile container starts the dialer with a tel: URI.
        View row = rows(centres).get(1);
        click(row, R.id.mobileContainer);
        assertEquals("tel:09122222222", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        click(row, R.id.DoctorContainer);
        assertEquals(2, next(DoctorProfileActivity.class).getIntent().getIntExtra("centerId", 0));
        // Row 1 (centre 2, approved) and then row 0 (centre 4, not approved) are bound into one
        // holder; the marketing check must end up cleared.
        checkClearedOnReuse(centres, 1, 0, R.id.marketingStatus);

        // The branch list opens from the same dialog button id, under the insurance manage button.
        Activity branches = manage(panel, R.id.insurancesManageBtn, R.id.allHealthCenters, AgentAllInsurances.class);
        row = rows(branches).get(0);
        // Row 0 is seeded branch 2, whose profile opens with centerId 2.
        assertEquals("بیمه سلامت، شعبه مشهد", text(row, R.id.name));
        click(row, R.id.mobileContainer);
        assertEquals("tel:09128888888", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        click(row, R.id.container);
        assertEquals(2, next(FreeInsuranceProfileActivity.class).getIntent().getIntExtra("centerId", 0));
        // Row 1 is bound as the approved branch and row 0 after it, whose financial check must be
        // cleared on reuse.
        checkClearedOnReuse(branches, 1, 0, R.id.financialStatus);
    }

    /** Binds the approved row, then into the same holder (as scrolling does) one whose check `unset` is not given. */
    private static void checkClearedOnReuse(Activity list, int approved, int unapproved, int unset) {
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // View type 0 is asked for directly, so both binds below go through the same holder and
        // the same views.
        RecyclerView.ViewHolder holder = recycler.getAdapter().createViewHolder(recycler, 0);
        recycler.getAdapter().bindViewHolder(holder, approved);
        ImageView check = holder.itemView.findViewById(unset);
        assertNotNull(check.getDrawable());
        recycler.getAdapter().bindViewHolder(holder, unapproved);
        // A null drawable shows that binding the unapproved row cleared what the approved bind had
        // set.
        assertNull(check.getDrawable());
    }

    /**
     * The four status filters of both lists, after a lab and a branch were registered with unpaid plans (not approved,
     * expired at once): all, expired, expiring and not approved each list their own; a row reused for a centre without a
     * picture shows the default one, also when the other centre's picture lands after.
     */
    @Test
    public void eachStatusFilterListsItsOwn() {
        AgentMain panel = panel();
        AgentAddDoctor lab = (AgentAddDoctor) manage(panel, R.id.doctorsManageBtn, R.id.addBtn, AgentAddDoctor.class);
        doctorForm(lab, 2, 1, "09126666666");
        // Sent with the lab's unpaid plan; the SMS toast marks the server's answer.
        hold(lab);
        waitFor("the SMS", () -> SMS_SENT.equals(ShadowToast.getTextOfLatestToast()));
        AgentAddInsurance branch = insuranceForm(panel, 2, 1, "09129999999");
        hold(branch);
        // The SMS toast is already showing from the lab, so the branch's answer is awaited by its
        // notice text instead.
        waitFor("the branch's notice", () -> question().contains("مرکز بیمه شما"));

        int[] buttons = {R.id.allHealthCenters, R.id.expiredHealthCenters, R.id.expireSoonHealthCenters, R.id.notAcceptedHealthCenters};
        // Expected mobiles per filter in list order, newest first: the new lab, seeded centre 4
        // and centre 2; the unpaid lab is both expired and not approved, and nothing is about to
        // expire.
        String[][] centres = {{"09126666666", "09127777777", "09122222222"}, {"09126666666"}, {}, {"09126666666", "09127777777"}};
        // Branches: the new one, seeded branch 2 and branch 1; expired holds the new branch and
        // the seeded expired branch 2, and only the new one awaits approval.
        String[][] branches = {{"09129999999", "09128888888", "09124444444"}, {"09129999999", "09128888888"}, {}, {"09129999999"}};
        // Each index pairs a dialog button with its expected centre and branch lists; mobiles
        // finishes each list screen after reading it.
        for (int i = 0; i < 4; i++) {
            assertEquals(Arrays.asList(centres[i]), mobiles(manage(panel, R.id.doctorsManageBtn, buttons[i], AgentAllHealthCenters.class)));
            assertEquals(Arrays.asList(branches[i]), mobiles(manage(panel, R.id.insurancesManageBtn, buttons[i], AgentAllInsurances.class)));
        }

        // A row that showed centre 4 (its picture downloading, then downloaded), reused for the lab without one, shows
        // the default.
        slowPictures();
        // Picture downloads started from here on are held by slowPictures, so the bind below
        // starts one that cannot finish yet.
        RecyclerView recycler = manage(panel, R.id.doctorsManageBtn, R.id.allHealthCenters, AgentAllHealthCenters.class).findViewById(R.id.recycler);
        // All three centres must be loaded so that positions 1 and 0 exist.
        waitFor("the list", () -> recycler.getAdapter().getItemCount() == 3);
        // Position 1 is centre 4, which has a picture, and position 0 the new lab, which has none
        // and must show doctor_avatar.
        reusedWhileDownloading(recycler, 1, 0, R.id.imageViewImageViewDoctor, R.drawable.doctor_avatar);
    }

    /**
     * Free plans (a lab, a branch): only the approval notice, which closes the form (no SMS, no price to pay). The new
     * centre's owner then registers with its mobile (SMS code, password) and the drawer offers the doctor desk.
     */
    @Test
    public void freePlansShowApprovalNoticeAndOwnerGetsDoctorDesk() {
        AgentMain panel = panel();
        AgentAddDoctor add = (AgentAddDoctor) manage(panel, R.id.doctorsManageBtn, R.id.addBtn, AgentAddDoctor.class);
        // A lab with the type's second plan, which this test treats as free.
        doctorForm(add, 2, 2, "09126666666");
        hold(add);
        // A free plan's answer is only the approval notice, so no SMS toast is awaited.
        waitFor("the notice", () -> question().contains("مرکز پزشکی شما با موفقیت اضافه شد و پس از تایید"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.yes_btn);
        // The notice's yes closes the form, with no payment page started.
        assertTrue(add.isFinishing());
        AgentAddInsurance branch = insuranceForm(panel, 1, 2, "09129999999");
        hold(branch);
        waitFor("the notice", () -> question().contains("مرکز بیمه شما با موفقیت اضافه شد و پس از تایید"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.yes_btn);
        assertTrue(branch.isFinishing());

        // Logs out without closing the screens, then registers the lab's mobile as a new user.
        User.setLogedOut(RuntimeEnvironment.getApplication());
        RootMainActivity main = register("09126666666", "6666");
        // The new owner's drawer shows the doctor desk item and not the agent panel.
        assertTrue(main.findViewById(R.id.drawerTable).getVisibility() == View.VISIBLE);
        assertFalse(main.findViewById(R.id.drawerPanel).getVisibility() == View.VISIBLE);
        click(main.getWindow().getDecorView(), R.id.drawerTable);
        next(DoctorsPanelMain.class);
    }

    // ---------------------------------------------------------------- helpers (as the user does it)

    /** Signs in as the agent and opens the panel from the drawer; waits for the balance. */
    private static AgentMain panel() {
        // The agent's password 5555 is the mobile's last four digits, as pass gives.
        RootMainActivity main = signIn("09125555555", "5555");
        click(main.getWindow().getDecorView(), R.id.drawerPanel);
        AgentMain panel = next(AgentMain.class);
        // The panel loads its balance on open with the refresh spinner showing; once it stops the
        // figures are filled.
        SwipeRefreshLayout swipe = panel.findViewById(R.id.mainSwipe);
        waitFor("balance", () -> !swipe.isRefreshing());
        return panel;
    }

    /** A manage button of the panel, then one of its dialog's buttons. */
    private static Activity manage(AgentMain panel, int manageBtn, int dialogBtn, Class<? extends Activity> screen) {
        click(panel.getWindow().getDecorView(), manageBtn);
        // The manage button opens a dialog whose buttons lead to the add form, the full list or a
        // status list; the chosen one starts its screen.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), dialogBtn);
        return next(screen);
    }

    /**
     * AgentAddDoctor: centre type (1 doctor, 2 lab), the type's plan, names, the type's first specialty, map point; for a doctor
     * last name too.
     */
    private static void doctorForm(AgentAddDoctor add, int centreType, int plan, String mobile) {
        View v = add.getWindow().getDecorView();
        // The spinner holds more than one entry only once the plans have come from the server.
        waitFor("plans", () -> ((Spinner) v.findViewById(R.id.centerTypeSpinner)).getCount() > 1);
        pick(add, R.id.centerTypeSpinner, centreType);
        type(v, R.id.name, centreType == 1 ? "نرگس" : "آزمایشگاه نوین");
        type(v, R.id.lastName, "صادقی");
        type(v, R.id.mobile, mobile);
        click(v, R.id.specialSelectBtn);
        toggle(centreType == 1 ? "قلب و عروق" : "تشخیص طبی");
        // The plan is chosen after the type, from that type's plans.
        pick(add, R.id.tarefeSpinner, plan);
        mapPoint(add, new LatLng(35.72, 51.42));
    }

    /** AgentAddInsurance from the panel: company, its plan, name, phone, mobile, map point. */
    private static AgentAddInsurance insuranceForm(AgentMain panel, int company, int plan, String mobile) {
        AgentAddInsurance add = (AgentAddInsurance) manage(panel, R.id.insurancesManageBtn, R.id.addBtn, AgentAddInsurance.class);
        View v = add.getWindow().getDecorView();
        // Waits for the company list from the server before picking from it.
        waitFor("plans", () -> ((Spinner) v.findViewById(R.id.mainInsuranceSpinner)).getCount() > 1);
        pick(add, R.id.mainInsuranceSpinner, company);
        pick(add, R.id.tarefeSpinner, plan);
        type(v, R.id.name, "بیمه دانا، شعبه تجریش");
        type(v, R.id.phone, "02155555555");
        type(v, R.id.mobile, mobile);
        type(v, R.id.website, "https://dana.example");
        type(v, R.id.address, "تهران، میدان تجریش");
        mapPoint(add, new LatLng(35.80, 51.43));
        return add;
    }

    private static void pick(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // idle(0) runs the selection callbacks the spinner posted, so dependent lists update
        // before the next step.
        idle(0);
    }

    /** Opens the map, taps it at p and confirms. */
    private static void mapPoint(Activity a, LatLng p) {
        // The map button shows the map view; idle(0) lets it come up.
        click(a.getWindow().getDecorView(), R.id.setMapLocationBtn);
        idle(0);
        MapView view = a.findViewById(R.id.mapView);
        // A tap on the map view itself, down then up at (50, 50), before the map click is
        // simulated.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, 50, 0));
        }
        // A one-element array lets the lambda hand the map out; idle(0) runs the async callback
        // before it is used.
        final GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(m -> map[0] = m);
        idle(0);
        // performMapClick fires the app's map click listener with p, which sets the chosen point.
        map[0].performMapClick(p);
        click(a.getWindow().getDecorView(), R.id.mapOkBtn);
        // Half a second of looper time lets the confirmation settle before the form is sent.
        idle(500);
    }

    /** Sends a paid plan's form: the SMS goes out, the notice shows the price and "pay" opens the page; the form closes. */
    private static String paymentPage(Activity add, String price) {
        // For a paid plan the SMS toast comes first, and then the notice is the newest dialog.
        hold(add);
        waitFor("the SMS", () -> SMS_SENT.equals(ShadowToast.getTextOfLatestToast()));
        View notice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The notice must end with the plan's price, given by the caller without grouping, e.g.
        // "900000".
        assertTrue(text(notice, R.id.question_tv).endsWith("حق اشتراک : " + price + " ریال"));
        click(notice, R.id.yes_btn);
        // started skips other started activities and returns the ACTION_VIEW that the yes button
        // opened, the payment page.
        String page = started(Intent.ACTION_VIEW).getDataString();
        assertTrue(add.isFinishing());
        return page;
    }

    /** Presses "add" and holds it for 1.6 s, then lets go. */
    private static void hold(Activity a) {
        View add = a.findViewById(R.id.addBtn);
        // The events use down time 0 and event times 0 and 1600, so the view sees a press held for
        // 1.6 s while idle(1600) advances the looper clock to match.
        add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(1600);
        add.dispatchTouchEvent(MotionEvent.obtain(0, 1600, MotionEvent.ACTION_UP, 10, 10, 0));
        // A further 600 ms lets what was posted after the release run.
        idle(600);
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms, running the tasks due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The rows of an agent list once loaded, laid out. */
    private static List<View> rows(Activity list) {
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // Ends on either rows or the empty text, so an empty filter list does not time out.
        waitFor("the list", () -> recycler.getAdapter().getItemCount() > 0 || list.findViewById(R.id.emptyTv).getVisibility() == View.VISIBLE);
        List<View> rows = rows(recycler);
        // Every loaded item must have been laid out as a child; rows(RecyclerView) gives the list
        // a 4000-pixel height.
        assertEquals(recycler.getAdapter().getItemCount(), rows.size());
        return rows;
    }

    private static List<String> mobiles(Activity list) {
        List<String> mobiles = new ArrayList<>();
        for (View row : rows(list)) {
            String text = text(row, R.id.mobile);
            // Keeps the last 11 characters of the mobile view's text, the number itself, whatever
            // precedes it.
            mobiles.add(text.substring(text.length() - 11));
        }
        // The list screen is finished so that the panel can open the next one.
        list.finish();
        return mobiles;
    }

    private static List<String> texts(Activity a, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            // Reads each view by id from the screen's decor view, in the order the ids are given.
            texts.add(text(a.getWindow().getDecorView(), id));
        }
        return texts;
    }
}
