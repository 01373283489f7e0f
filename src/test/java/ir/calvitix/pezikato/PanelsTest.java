/*
 * Drives the doctor's desk and the insurance branch's panel through their real screens under
 * Robolectric, against the test server the base class provides. Each test signs in, opens a panel
 * from the drawer, and waits on visible state; there are no fixed sleeps. The private helpers
 * chain together: desk and reserves open screens, membership, renew and expiry walk the renewal
 * dialog, and pick and nextAlert drive picker dialogs. The api and profile helpers read and write
 * the server directly, acting as a second device, so the app's results can be checked apart from
 * its own screens. The main field carries the signed-in home screen between a test and its
 * helpers.
 */
package ir.calvitix.pezikato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ir.calvitix.pezikato.activities.DoctorProfileActivity;
import ir.calvitix.pezikato.activities.RootMainActivity;
import ir.calvitix.pezikato.activities.doctors.DoctorsPanelMain;
import ir.calvitix.pezikato.activities.doctors.DoctorsPanelMyReserves;
import ir.calvitix.pezikato.activities.doctors.DoctorsUpdateOptions;
import ir.calvitix.pezikato.activities.insurance.InsuPanelMain;
import ir.calvitix.pezikato.activities.insurance.InsuranceUpdateOptions;
import ir.calvitix.pezikato.utils.DataHelper;

/** The doctor's desk and the insurance branch's panel. */
public class PanelsTest extends AppTest {
    /**
     * Seeded accounts, each signed in with a fixed password: DOCTOR with 2222, INSURER with 4444
     * and PATIENT with 1111.
     */
    private static final String DOCTOR = "09122222222", INSURER = "09124444444", PATIENT = "09121111111";
    /**
     * The message dialog text a panel shows when its request fails, which the offline checks wait
     * for.
     */
    private static final String FAILED = "خطا در دریافت اطلاعات‌ !";
    /**
     * Set by desk and by the insurance tests, then used to reopen a panel from the drawer after
     * renew has finished the old one.
     */
    private RootMainActivity main;

    /** The seeded, paid centre of a consultant: profile, income, statistics, all features; pull to refresh. */
    @Test
    public void doctorDeskShowsProfileIncomeStatisticsAndRefreshes() throws Exception {
        // a patient's voice consultation, booked from another phone: 5 minutes at 20000
        assertEquals(1, api("/Api/reserveConsultant", "mobile", PATIENT, "password", "1111", "centerId", "2",
                "type", "2", "is_instant", "1").getInt("status"));
        // Without this step the booking just made from the second device would not count towards
        // the income and active-consultation figures checked below.
        server.settle(2);
        // Signing in as DOCTOR opens centre 2, so the code shown below is PZ2.
        DoctorsPanelMain desk = desk(DOCTOR, "2222");
        assertEquals("PZ2", text(desk, R.id.pezikatoCodeTV));
        assertEquals("پزشک", text(desk, R.id.typeName));
        assertEquals("تامین اجتماعی، سلامت", text(desk, R.id.insurance));
        assertEquals("قلب و عروق، عمومی", text(desk, R.id.special));
        assertEquals("1402/2/11 10:00:00", text(desk, R.id.date));
        // With a 20 percent share, the 100000 gross income gives the 80000 net one below: 100000 ×
        // (1 − 0.20) = 80000.
        assertEquals("20 درصد", text(desk, R.id.pezikato_percent));
        assertEquals("100000", text(desk, R.id.all_money));
        assertEquals("80000", text(desk, R.id.pure_money));
        assertEquals("100000", text(desk, R.id.mony_of_cur_month));
        assertEquals("100000", text(desk, R.id.settle_money));
        assertEquals("1", text(desk, R.id.cons_num));
        assertEquals("1", text(desk, R.id.num_of_active_cos_txt));
        assertEquals("0.00", text(desk, R.id.all_min));
        assertEquals("فعال است", text(desk, R.id.is_activeTV));
        assertTrue(desk.findViewById(R.id.active_cons).isShown());
        assertFalse(desk.findViewById(R.id.add_cons_lay).isShown());
        assertTrue(desk.findViewById(R.id.reservesContainer).isShown());
        assertTrue(desk.findViewById(R.id.commentsContainer).isShown());
        assertTrue(desk.findViewById(R.id.userMsgContainer).isShown());
        // The refresh indicator must be on right after the pull, and must go off again once
        // reloading finishes. The name check then shows the reloaded profile is still filled in.
        SwipeRefreshLayout swipe = pull(desk, R.id.mainSwipe);
        assertTrue(swipe.isRefreshing());
        waitFor("refresh", () -> !swipe.isRefreshing());
        assertEquals("مریم احمدی", text(desk, R.id.name));
    }

    /** The desk's gate: an unpaid centre hides reserves, comments and messages until its renewal is paid. */
    @Test
    public void unpaidCentreHidesFeaturesUntilItsRenewalIsPaid() throws Exception {
        // The new centre's mobile is PATIENT's number, so signing in as PATIENT below opens this
        // unpaid centre's desk.
        JSONObject added = api("/Api/addCenter", "mobile", "09125555555", "password", "5555", "centerMobile", PATIENT,
                "typeFlag", "1", "fName", "علی", "lName", "رضایی", "mainCatId", "1", "lat", "35.7", "lng", "51.4");
        assertEquals(1, added.getInt("status"));
        DoctorsPanelMain desk = desk(PATIENT, "1111");
        // The profile loads asynchronously, so the containers hide only after the server's answer
        // has arrived.
        waitFor("gate", () -> !desk.findViewById(R.id.reservesContainer).isShown());
        assertFalse(desk.findViewById(R.id.commentsContainer).isShown());
        assertFalse(desk.findViewById(R.id.userMsgContainer).isShown());
        assertTrue(desk.findViewById(R.id.add_cons_lay).isShown());
        // Plan 1 costs 900000, and a centre's payment link uses t=2. renew finishes this desk, so
        // the drawer opens a new one below.
        int ext = renew(membership(desk), desk, 1, "900000", 2);
        DoctorsPanelMain again = drawer(main, R.id.drawerTable, DoctorsPanelMain.class);
        waitFor("profile", () -> text(again, R.id.name).equals("علی رضایی"));
        // The purchase exists but is not yet paid, so the gate must still be closed.
        assertFalse("billing answered unpaid", again.findViewById(R.id.reservesContainer).isShown());
        server.markPaid(ext);
        // The gate is read again only on reload. Without the pull, the desk would keep showing its
        // earlier unpaid state.
        pull(again, R.id.mainSwipe);
        waitFor("features", () -> again.findViewById(R.id.reservesContainer).isShown());
        assertTrue(again.findViewById(R.id.commentsContainer).isShown());
        assertTrue(again.findViewById(R.id.userMsgContainer).isShown());
    }

    /** Membership renewal (centre): the category's paid plans, a plan must be picked, SMS and payment page; expiry moves once paid. */
    @Test
    public void doctorRenewsMembershipAndExpiryMovesOnlyWhenPaid() {
        DoctorsPanelMain desk = desk(DOCTOR, "2222");
        View dialog = membership(desk);
        assertTrue(text(dialog, R.id.creditTv).contains("1408/10/12"));
        Spinner plans = dialog.findViewById(R.id.tarefeSpinner);
        // The count includes the entry at position 0, which is not a plan. Pressing OK while it is
        // selected is refused with the toast checked next.
        assertEquals(3, plans.getCount());
        click(dialog, R.id.okBtn);
        assertEquals("یک اشتراک را انتخاب نمایید", ShadowToast.getTextOfLatestToast());
        int ext = renew(dialog, desk, 2, "3000000", 2);
        DoctorsPanelMain again = drawer(main, R.id.drawerTable, DoctorsPanelMain.class);
        // expiry opens the dialog afresh, so the date is read from the server after the unpaid
        // purchase.
        assertTrue("billing answered unpaid", expiry(again).contains("1408/10/12"));
        server.markPaid(ext);
        // The expiry moves only once markPaid has run. The same dialog and date were read two
        // lines earlier with no change.
        assertTrue(expiry(again).contains("1409/10/11"));
        // opened offline, the dialog says its request failed
        setOnline(false);
        clickText(again.getWindow().getDecorView(), "تمدید عضویت");
        waitFor("failure", () -> question().equals(FAILED));
    }

    /** Membership renewal (insurance branch): every plan is offered; payment page t=1; expiry moves once paid. */
    @Test
    public void insuranceOwnerRenewsMembershipAndExpiryMovesOnlyWhenPaid() {
        main = signIn(INSURER, "4444");
        InsuPanelMain panel = drawer(main, R.id.drawerInsuPanel, InsuPanelMain.class);
        waitFor("profile", () -> text(panel, R.id.name).equals("بیمه تکمیلی البرز، شعبه ونک"));
        View dialog = membership(panel);
        assertTrue(text(dialog, R.id.creditTv).contains("1408/10/12"));
        // The branch is offered four entries, against three for a doctor's category, because every
        // plan is listed.
        assertEquals(4, ((Spinner) dialog.findViewById(R.id.tarefeSpinner)).getCount());
        click(dialog, R.id.okBtn);
        assertEquals("یک اشتراک را انتخاب نمایید", ShadowToast.getTextOfLatestToast());
        // An insurance branch's payment link uses t=1, where a centre's uses t=2.
        int ext = renew(dialog, panel, 2, "1200000", 1);
        InsuPanelMain again = drawer(main, R.id.drawerInsuPanel, InsuPanelMain.class);
        assertTrue("billing answered unpaid", expiry(again).contains("1408/10/12"));
        server.markPaid(ext);
        assertTrue(expiry(again).contains("1409/4/10"));
        setOnline(false);
        clickText(again.getWindow().getDecorView(), "تمدید عضویت");
        waitFor("failure", () -> question().equals(FAILED));
    }

    /** Two patients' requests, the name filter, accept with date, time and note, reject; the patient sees it. */
    @Test
    public void doctorFiltersAcceptsAndRejectsPatientsRequests() {
        // Two different patients request a turn, so the pending list starts with two rows.
        requestTurn("09123333333");
        requestTurn(PATIENT);

        DoctorsPanelMyReserves reserves = reserves(as(DOCTOR));
        RecyclerView list = reserves.findViewById(R.id.recyclerView);
        assertEquals(2, rows(list).size());
        // Typing a surname narrows the list to one row, and clearing the field restores both. Each
        // change is awaited because the list reloads asynchronously.
        type(reserves.getWindow().getDecorView(), R.id.name, "کریمی");
        waitFor("filter", () -> rows(list).size() == 1);
        assertEquals("حسن کریمی", text(rows(list).get(0), R.id.nameTv));
        type(reserves.getWindow().getDecorView(), R.id.name, "");
        waitFor("filter", () -> rows(list).size() == 2);

        // The last dialog is captured before Accept, so pick and nextAlert can recognise the new
        // date picker and then the time picker that follows it.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(row(list, "علی رضایی"), R.id.acceptBtn);
        // pick with no values accepts the date picker's default date. nextAlert, given that
        // dialog, then returns the time picker it opens.
        TimePickerDialog time = (TimePickerDialog) nextAlert(pick(before));
        time.updateTime(9, 30);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View note = root(waitDialog(R.id.sendBtn));
        type(note, R.id.editTextMsg, "ناشتا باشید");
        click(note, R.id.sendBtn);
        // The accepted request leaves the pending list, so the count falls from 2 to 1.
        waitFor("accepted", () -> rows(list).size() == 1);
        click(row(list, "حسن کریمی"), R.id.rejectBtn);
        click(root(waitDialog(R.id.sendBtn)), R.id.sendBtn);
        waitFor("rejected", () -> reserves.findViewById(R.id.emptyTv).isShown());

        ((Spinner) reserves.findViewById(R.id.turnTypeSpinner)).setSelection(1);
        // Position 1 of the status spinner lists accepted turns. The 9:30 chosen above must appear
        // as 09:30:00.
        waitFor("accepted list", () -> rows(list).size() == 1);
        assertTrue(text(rows(list).get(0), R.id.dateTv).endsWith(" 09:30:00"));
        assertEquals("تایید شده", text(rows(list).get(0), R.id.flagTV));
        ((Spinner) reserves.findViewById(R.id.turnTypeSpinner)).setSelection(2);
        // Position 2 lists cancelled turns. The rejected request was never given a date, so its
        // date shows the "not set" text.
        waitFor("cancelled list", () -> rows(list).size() == 1 && text(rows(list).get(0), R.id.nameTv).equals("حسن کریمی"));
        assertEquals("تعیین نشده", text(rows(list).get(0), R.id.dateTv));

        RootMainActivity patient = as(PATIENT);
        RecyclerView history = patient.findViewById(R.id.recyclerViewReserves);
        // The patient's history shows the same time the doctor chose, and the note typed on
        // accepting opens from the row.
        assertTrue(text(rows(history).get(0), R.id.textViewDate1).endsWith(" ساعت 09:30:00"));
        click(rows(history).get(0), R.id.showDescriptionTV);
        assertEquals("ناشتا باشید", text(root(waitDialog(R.id.question_tv)), R.id.question_tv));
    }

    /** The requests list, a row reused as scrolling does: Dr Ahmadi's photo (downloading, then downloaded) stays off the other patient's. */
    @Test
    public void reusedRequestRowShowsItsOwnPatientsPhoto() {
        Activity phone = phone();
        // Both reservations go to centre 3 from PATIENT and DOCTOR. The list, opened by centre 3's
        // account, then holds exactly two rows.
        await(l -> DataHelper.reserve(phone, PATIENT, pass(PATIENT), "3", l));
        await(l -> DataHelper.reserve(phone, DOCTOR, pass(DOCTOR), "3", l));
        // Picture loading is slowed so that a row can be recycled while its download is still
        // running.
        slowPictures();
        RecyclerView list = reserves(as("09123333333")).findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        reusedWhileDownloading(list, 0, 1, R.id.userIv, R.drawable.profile_img_default);
    }

    /** The requests' statuses: the day filter, accepted → visited → not visited, each under its own status. */
    @Test
    public void eachRequestStatusListsUnderItsOwnDayAndStatus() {
        DoctorsPanelMyReserves reserves = reserves(signIn(DOCTOR, "2222"));
        RecyclerView list = reserves.findViewById(R.id.recyclerView);
        Spinner status = reserves.findViewById(R.id.turnTypeSpinner);
        // Position 1 lists accepted turns for the selected day. Today has none, so the empty text
        // appears first.
        status.setSelection(1);
        waitFor("today's accepted", () -> reserves.findViewById(R.id.emptyTv).isShown());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(reserves.getWindow().getDecorView(), R.id.dateSelectBtn);
        // The pickers take 1408, 9 and 12, and the button then reads 1408/10/12, so the month
        // picker's value is one less than the month shown.
        pick(before, 1408, 9, 12);
        waitFor("visit day", () -> rows(list).size() == 1);
        assertEquals("1408/10/12", text(reserves, R.id.dateSelectBtn));
        assertEquals("1408/10/12 10:00:00", text(rows(list).get(0), R.id.dateTv));
        String[] labels = {"مراجعه شده", "مراجعه نشده"};
        int[] buttons = {R.id.hasMeetBtn, R.id.hasntMeetBtn};
        // Each pass marks the single row, confirms, waits for it to leave the current list, then
        // selects list 3 + i. Pass 0 presses visited and opens list 3. Pass 1, starting from list
        // 3, presses not visited and opens list 4.
        for (int i = 0; i < 2; i++) {
            click(rows(list).get(0), buttons[i]);
            click(root(waitDialog(R.id.sendBtn)), R.id.sendBtn);
            waitFor("moved", () -> reserves.findViewById(R.id.emptyTv).isShown());
            status.setSelection(3 + i);
            waitFor(labels[i], () -> rows(list).size() == 1);
            assertEquals(labels[i], text(rows(list).get(0), R.id.flagTV));
        }
    }

    /** The profile form (centre): fields, both multi-selects, a map point and a camera picture are saved. */
    @Test
    public void doctorEditsCentreProfilePictureAndMapPoint() throws Exception {
        DoctorsPanelMain desk = desk(DOCTOR, "2222");
        click(desk.getWindow().getDecorView(), R.id.optionsBtn);
        DoctorsUpdateOptions options = next(DoctorsUpdateOptions.class);
        View root = options.getWindow().getDecorView();
        waitFor("profile", () -> text(root, R.id.fname).equals("مریم"));
        type(root, R.id.phone, "02199999999");
        click(root, R.id.insuranceSelectBtn);
        // Toggling adds a third insurance to the two seeded ones. The form joins names with a bare
        // separator, while the desk adds a space after it, as checked later.
        toggle("نیروهای مسلح");
        assertEquals("تامین اجتماعی،سلامت،نیروهای مسلح", text(root, R.id.insuranceSelectBtn));
        click(root, R.id.specialSelectBtn);
        // Toggling an already chosen speciality removes it, leaving only the first.
        toggle("عمومی");
        assertEquals("قلب و عروق", text(root, R.id.specialSelectBtn));
        map(options).performMapClick(new LatLng(35.71, 51.41));

        // a gallery picture on a phone without the app's folder yet
        deleteAll(new File(Environment.getExternalStorageDirectory(), "pezikato"));
        gallery(options, jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/me.jpg")).getPath());
        // The upload is confirmed from the server's copy: its image path must differ from the
        // seeded one.
        waitFor("gallery picture", () -> !profile().optString("image_url").equals("files/seed_center2.png"));
        String fromGallery = profile().optString("image_url");

        click(root, R.id.changeUserImg);
        // The yes answer here chooses the camera; gallery below answers no to take the gallery
        // instead.
        click(root(waitDialog(R.id.yes_btn)), R.id.yes_btn);
        takePhoto(options);
        waitFor("picture", () -> !profile().optString("image_url").equals(fromGallery));

        click(root, R.id.okBtn);
        // Confirming the save must finish the form. The desk then shows the new values only after
        // a pull to refresh.
        click(root(waitDialog(R.id.yes_btn)), R.id.yes_btn);
        assertTrue(options.isFinishing());
        pull(desk, R.id.mainSwipe);
        waitFor("saved", () -> text(desk, R.id.phone).equals("02199999999"));
        assertEquals("تامین اجتماعی، سلامت، نیروهای مسلح", text(desk, R.id.insurance));
        assertEquals("قلب و عروق", text(desk, R.id.special));
        assertEquals("تهران", text(desk, R.id.city));
        assertEquals("تهران، خیابان ولیعصر، پلاک 10", text(desk, R.id.address));
        // The map click's latitude of 35.71 is stored as that exact string.
        assertEquals("35.71", profile().getString("lat"));
        // the form's hidden centre name went empty; a search by that name still finds her
        assertEquals(1, api("/Api/searchCenter", "mobile", PATIENT, "password", "1111", "name", "مطب دکتر مریم")
                .getJSONObject("data").getJSONArray("centerProfile").length());
    }

    /** The profile form (centre): a centre registered without a map point opens its form, with no point set. */
    @Test
    public void centreWithoutMapPointOpensItsProfileForm() throws Exception {
        // No lat or lng is sent, so the centre has no map point. The form must still open, and
        // must show no marker.
        assertEquals(1, api("/Api/addCenter", "mobile", "09125555555", "password", "5555", "centerMobile", PATIENT,
                "typeFlag", "1", "fName", "علی", "lName", "رضایی", "mainCatId", "1").getInt("status"));
        DoctorsPanelMain desk = desk(PATIENT, "1111");
        click(desk.getWindow().getDecorView(), R.id.optionsBtn);
        DoctorsUpdateOptions options = next(DoctorsUpdateOptions.class);
        waitFor("profile", () -> text(options, R.id.lname).equals("رضایی"));
        assertTrue(map(options).getMarkers().isEmpty());
    }

    /** The profile form (insurance branch): phone, site and map point are saved and shown on the panel. */
    @Test
    public void insuranceOwnerEditsBranchProfileAndMapPoint() throws Exception {
        InsuPanelMain panel = drawer(signIn(INSURER, "4444"), R.id.drawerInsuPanel, InsuPanelMain.class);
        clickText(panel.getWindow().getDecorView(), "ویرایش اطلاعات");
        InsuranceUpdateOptions options = next(InsuranceUpdateOptions.class);
        View root = options.getWindow().getDecorView();
        waitFor("profile", () -> text(root, R.id.name).equals("بیمه تکمیلی البرز، شعبه ونک"));
        type(root, R.id.phone, "02155555555");
        type(root, R.id.website, "https://vanak.example");
        map(options).performMapClick(new LatLng(35.76, 51.42));
        // a gallery item without a file path is not taken; one with a path is uploaded and the wait ends
        gallery(options, null);
        gallery(options, jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/branch.jpg")).getPath());
        // The upload shows a waiting dialog holding R.id.gifView, so its disappearance marks the
        // end of the upload.
        waitFor("upload", () -> dialogWith(R.id.gifView) == null);
        click(root, R.id.okBtn);
        click(root(waitDialog(R.id.yes_btn)), R.id.yes_btn);
        assertTrue(options.isFinishing());
        pull(panel, R.id.mainSwipe);
        waitFor("saved", () -> text(panel, R.id.phone).equals("02155555555"));
        assertEquals("https://vanak.example", text(panel, R.id.website));
        // opened offline, the form does not stay behind the waiting dialog
        setOnline(false);
        // Offline, the form reopens and its waiting dialog must be gone once the failed request
        // returns.
        clickText(panel.getWindow().getDecorView(), "ویرایش اطلاعات");
        next(InsuranceUpdateOptions.class);
        waitFor("no wait", () -> dialogWith(R.id.gifView) == null);
    }

    /**
     * The schedule button; equal hours and no day are refused, then hours, slot and days are saved;
     * switched off, patients' requests are refused.
     */
    @Test
    public void doctorSetsAppointmentSchedule() throws Exception {
        DoctorsPanelMain desk = desk(DOCTOR, "2222");
        clickText(desk.getWindow().getDecorView(), "تنظیم نوبت دهی");
        View dialog = root(waitDialog(R.id.meetingStatusSwitch));
        // Turning the switch on reveals the schedule options, which are hidden while appointments
        // are off.
        dialog.findViewById(R.id.meetingStatusSwitch).performClick();
        assertTrue(dialog.findViewById(R.id.meetingOptions).isShown());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog, R.id.startHourBtn);
        pick(before, 18, 0);
        assertEquals("18:00", text(dialog, R.id.startHourBtn));
        // Only the start hour has been set, to 18:00. OK is refused because the start and end
        // hours are judged invalid.
        click(dialog, R.id.okBtn);
        assertEquals("زمان انتخاب شده صحیح نمی باشد", ShadowToast.getTextOfLatestToast());
        before = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog, R.id.endHourBtn);
        pick(before, 20, 30);
        // With hours set from 18:00 to 20:30 and no day chosen, OK is refused with the demand for
        // at least one day.
        click(dialog, R.id.okBtn);
        assertEquals("حداقل یک روز را انتخاب کنید یا نوبت دهی را غیر فعال نمایید.", ShadowToast.getTextOfLatestToast());
        click(dialog, R.id.daysSelect);
        toggle("شنبه", "دوشنبه");
        assertEquals("شنبه،دوشنبه", text(dialog, R.id.daysSelect));
        ((Spinner) dialog.findViewById(R.id.diffSpinner)).setSelection(14);
        click(dialog, R.id.okBtn);
        waitFor("saved", () -> "اطلاعات با موفقیت ثبت گردید".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShown());

        clickText(desk.getWindow().getDecorView(), "تنظیم نوبت دهی");
        View off = root(waitDialog(R.id.meetingStatusSwitch));
        // This second dialog is sent without turning the switch on, which saves appointments as
        // off.
        click(off, R.id.okBtn);
        waitFor("switched off", () -> !off.isShown());
        // The first child of the first child of the patient's favourite reservation container is
        // the request button. It must still take the click, yet it answers only with the refusal
        // toast.
        View button = ((ViewGroup) ((ViewGroup) favourite(as(PATIENT)).findViewById(R.id.reserveContainer)).getChildAt(0)).getChildAt(0);
        assertTrue(button.performClick());
        assertEquals("درخواست نوبت برای این مرکز غیرفعال می‌باشد", ShadowToast.getTextOfLatestToast());
        // The server refuses the same request too, with status 0, so the switch is enforced beyond
        // the screen.
        assertEquals(0, api("/Api/newTurn", "mobile", PATIENT, "password", "1111", "centerId", "2").getInt("status"));
    }

    // ------------------------------------------------------------------ helpers

    private DoctorsPanelMain desk(String mobile, String password) {
        main = signIn(mobile, password);
        final DoctorsPanelMain desk = drawer(main, R.id.drawerTable, DoctorsPanelMain.class);
        waitFor("profile", () -> !text(desk, R.id.pezikatoCodeTV).isEmpty());
        return desk;
    }

    /** The patient asks centre 2 for an appointment from its profile. */
    private void requestTurn(String mobile) {
        // The centre id goes in as an int extra, 2, matching the centre the doctor's desk shows.
        Intent intent = new Intent(as(mobile), DoctorProfileActivity.class).putExtra("centerId", 2);
        DoctorProfileActivity profile = opened(Robolectric.buildActivity(DoctorProfileActivity.class, intent).setup().get());
        waitFor("profile", () -> text(profile.getWindow().getDecorView(), R.id.pezikato_codeTV).contains("PZ2"));
        clickText(profile.getWindow().getDecorView(), "درخواست نوبت");
        click(root(waitDialog(R.id.yes_btn)), R.id.yes_btn);
        waitFor("recorded", () -> question().startsWith("نوبت شما با موفقیت ثبت گردید"));
        // The success dialog is closed, so the next call starts with no confirmation dialog left
        // open.
        click(root(dialogWith(R.id.yes_btn)), R.id.yes_btn);
    }

    /**
     * Waits for the gate to open before clicking, because the reserves container is hidden until
     * billing answers paid. It returns once the list has rows or shows its empty text.
     */
    private DoctorsPanelMyReserves reserves(RootMainActivity home) {
        DoctorsPanelMain desk = drawer(home, R.id.drawerTable, DoctorsPanelMain.class);
        waitFor("gate", () -> desk.findViewById(R.id.reservesContainer).isShown());
        click(desk.getWindow().getDecorView(), R.id.reservesContainer);
        DoctorsPanelMyReserves reserves = next(DoctorsPanelMyReserves.class);
        waitFor("list", () -> !rows(reserves.findViewById(R.id.recyclerView)).isEmpty() || reserves.findViewById(R.id.emptyTv).isShown());
        return reserves;
    }

    /** Opens the membership dialog and waits for its plans. */
    private static View membership(Activity panel) {
        // The dialog from an earlier call is remembered, so a stale dialog is never taken as the
        // new one.
        Dialog old = dialogWith(R.id.tarefeSpinner);
        clickText(panel.getWindow().getDecorView(), "تمدید عضویت");
        waitFor("plans", () -> dialogWith(R.id.tarefeSpinner) != old
                && ((Spinner) dialogWith(R.id.tarefeSpinner).findViewById(R.id.tarefeSpinner)).getCount() > 1);
        return root(dialogWith(R.id.tarefeSpinner));
    }

    /** The expiry the membership dialog states; the dialog is closed again. */
    private static String expiry(Activity panel) {
        // The dialog is closed after reading, so the next membership call waits for a fresh dialog
        // and fresh server data.
        View dialog = membership(panel);
        String text = text(dialog, R.id.creditTv);
        click(dialog, R.id.btnClose);
        return text;
    }

    /** Picks a plan, pays: the SMS notice, the price and the payment page; returns the purchase's id. */
    private static int renew(View dialog, Activity panel, int plan, String price, int t) {
        ((Spinner) dialog.findViewById(R.id.tarefeSpinner)).setSelection(plan);
        click(dialog, R.id.okBtn);
        View pay = root(waitDialog(R.id.no_btn));
        assertTrue(text(pay, R.id.question_tv).endsWith("حق اشتراک : " + price + " ریال"));
        waitFor("sms", () -> "لینک پرداخت به موبایل مرکز ارسال گردید.".equals(ShadowToast.getTextOfLatestToast()));
        click(pay, R.id.yes_btn);
        // Once payment starts, the panel finishes, so callers reopen it from the drawer through
        // main.
        assertTrue(panel.isFinishing());
        Intent browser = started(Intent.ACTION_VIEW);
        String prefix = server.url() + "/users/payment/paySubscribtion?t=" + t + "&subId=";
        assertTrue(browser.getDataString().startsWith(prefix));
        return Integer.parseInt(browser.getDataString().substring(prefix.length()));
    }

    /**
     * getMapAsync answers through a callback. A one-element array carries the map out of the
     * lambda, and the wait keeps the test from using it before it arrives.
     */
    private static GoogleMap map(Activity a) {
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) a.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        waitFor("map", () -> map[0] != null);
        return map[0];
    }

    /** Sets the numbers of the next picker dialog (after old) and presses its OK. */
    private static AlertDialog pick(AlertDialog old, int... values) {
        // Values go to the number pickers in the order they sit in the view tree. Fewer values
        // than pickers leave the rest unchanged, and no values accept the defaults.
        AlertDialog d = nextAlert(old);
        List<NumberPicker> pickers = new ArrayList<>();
        collect(d.getWindow().getDecorView(), pickers);
        for (int i = 0; i < values.length; i++) {
            pickers.get(i).setValue(values[i]);
        }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the OK click's follow-up work before the caller looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    private static AlertDialog nextAlert(AlertDialog old) {
        // Waits for a dialog that differs from old and is showing. The latest dialog alone could
        // still be the previous one.
        waitFor("picker", () -> ShadowAlertDialog.getLatestAlertDialog() != old && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Finds a visible row by its name text. A missing name fails the test with the name in the
     * message.
     */
    private static View row(RecyclerView list, String name) {
        for (View r : rows(list)) {
            if (text(r, R.id.nameTv).equals(name)) {
                return r;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Answers the gallery that the screen started with a picture at path (null: an item with no file path); the
     * screens upload a second later.
     */
    private static void gallery(Activity a, String path) {
        // Pressing the picture button and answering no chooses the gallery. galleryAnswers then
        // returns the given path to the screen.
        click(a.getWindow().getDecorView(), R.id.changeUserImg);
        click(root(waitDialog(R.id.no_btn)), R.id.no_btn);
        galleryAnswers(a, path);
    }

    /**
     * Children are deleted before their directory, because a directory can only be deleted when
     * empty. listFiles returns null for a file or a missing path, which ends the recursion. A
     * missing root simply makes delete return false.
     */
    private static void deleteAll(File f) {
        File[] in = f.listFiles();
        for (int i = 0; in != null && i < in.length; i++) {
            deleteAll(in[i]);
        }
        f.delete();
    }

    /** The doctor's centre as the server now holds it. */
    private static JSONObject profile() {
        // Checked exceptions are rethrown unchecked, so the wait conditions can call this without
        // a try block.
        try {
            return api("/DoctorApi/getProfile", "mobile", DOCTOR, "password", "2222").getJSONObject("data");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A form POST to the server, as another device of the named account would make it. */
    private static JSONObject api(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        // Arguments alternate key, value: for instance "mobile", "1", "password", "2" become
        // mobile=1&password=2. Only values are URL-encoded, and an odd count fails with an index
        // error.
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        // Enabling output makes HttpURLConnection send a POST. Reading the input stream throws on
        // an HTTP error status, which fails the calling test.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
