/*
 * Walks every screen and dialog of each role through the same taps a user would make. Every step
 * ends in settle, which polls all thread stacks until no app code is running except pollers
 * asleep, so each screen has shown its data before the next tap. open and handler click a view by
 * id or by its android:onClick method name and return the started screen. dialog returns the
 * newest showing dialog that holds a given id. Each test shares one signed-in main activity across
 * its steps, and the order matters wherever one step creates the data a later one lists.
 */
package ir.calvitix.pezikato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import ir.calvitix.pezikato.activities.AboutUs;
import ir.calvitix.pezikato.activities.AdvertisementActivity;
import ir.calvitix.pezikato.activities.ChatActivity;
import ir.calvitix.pezikato.activities.ConsultingChatActivity;
import ir.calvitix.pezikato.activities.DoctorProfileActivity;
import ir.calvitix.pezikato.activities.DoctorSearchResultActivity;
import ir.calvitix.pezikato.activities.FaqActivity;
import ir.calvitix.pezikato.activities.FreeInsuranceProfileActivity;
import ir.calvitix.pezikato.activities.NewsCategories;
import ir.calvitix.pezikato.activities.NewsPostSingle;
import ir.calvitix.pezikato.activities.NewsPostsList;
import ir.calvitix.pezikato.activities.NoConnectionAct;
import ir.calvitix.pezikato.activities.NotificationMessages;
import ir.calvitix.pezikato.activities.ProfileActivity;
import ir.calvitix.pezikato.activities.RootMainActivity;
import ir.calvitix.pezikato.activities.RootRegisterActivity;
import ir.calvitix.pezikato.activities.SearchMap;
import ir.calvitix.pezikato.activities.agents.AgentAddDoctor;
import ir.calvitix.pezikato.activities.agents.AgentAddInsurance;
import ir.calvitix.pezikato.activities.agents.AgentAllHealthCenters;
import ir.calvitix.pezikato.activities.agents.AgentAllInsurances;
import ir.calvitix.pezikato.activities.agents.AgentMain;
import ir.calvitix.pezikato.activities.doctors.Comments;
import ir.calvitix.pezikato.activities.doctors.DoctorPanelConsultants;
import ir.calvitix.pezikato.activities.doctors.DoctorPanelConversation;
import ir.calvitix.pezikato.activities.doctors.DoctorsPanelMain;
import ir.calvitix.pezikato.activities.doctors.DoctorsPanelMyReserves;
import ir.calvitix.pezikato.activities.doctors.DoctorsUpdateOptions;
import ir.calvitix.pezikato.activities.insurance.InsuPanelConversation;
import ir.calvitix.pezikato.activities.insurance.InsuPanelMain;
import ir.calvitix.pezikato.activities.insurance.InsuranceUpdateOptions;
import ir.calvitix.pezikato.fragments.FragmentProfile;
import ir.calvitix.pezikato.third.call.CallScreenActivity;
import ir.calvitix.pezikato.utils.DataHelper;

/**
 * Every screen and every dialog layout opens through the app's own starters (drawer items,
 * buttons, rows, with the extras they put), so a missing layout id or a wrong view class fails here. The
 * drawer shows each role only its own panel item and opens that panel; the Jalali dates the
 * screens show (JDF, Roozh) are the right days of the seed's Gregorian dates.
 */
public class ScreensTest extends AppTest {
    /** Idles until no thread of the app is at work (pollers asleep between rounds) and their answers are handled. */
    static void settle() {
        // The check runs in three separate rounds, so work begun by an answer handled after one
        // quiet moment is still waited for. A thread counts as busy when it is not the caller, its
        // top frame is not sleep, and some frame is an app class.
        for (int i = 0; i < 3; i++)
            waitFor("the app's requests", () -> Thread.getAllStackTraces().entrySet().stream().noneMatch(e ->
                    e.getKey() != Thread.currentThread() && e.getValue().length > 0 && !e.getValue()[0].getMethodName().equals("sleep")
                            && Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("ir.calvitix"))));
    }

    /**
     * Settles, then hands back the same activity so calls can be chained.
     */
    static <T extends Activity> T settled(T a) {
        settle();
        return a;
    }

    /** Clicks a view (by id) and returns the screen that the click started, once its data is shown. */
    static <T extends Activity> T open(View root, int id, Class<T> cls) {
        click(root, id);
        // The started screen is settled before it is returned, so its requests have been answered.
        return settled(next(cls));
    }

    static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        return open(root(from), id, cls);
    }

    /** Clicks the view that the layout wires to the handler (android:onClick) and returns the screen it started. */
    static <T extends Activity> T handler(Activity from, String method, Class<T> cls) {
        assertTrue("no view calls " + method, clickHandler(root(from), method));
        return settled(next(cls));
    }

    static boolean clickHandler(View v, String method) {
        // Reads View's private listener holder by reflection. A null holder or listener means the
        // view has no click listener.
        Object info = ReflectionHelpers.getField(v, "mListenerInfo");
        Object l = info == null ? null : ReflectionHelpers.getField(info, "mOnClickListener");
        // An android:onClick attribute installs the framework's DeclaredOnClickListener, which
        // keeps the method name in mMethodName. Only a view whose method matches is clicked.
        if (l != null && l.getClass().getName().endsWith("DeclaredOnClickListener")
                && method.equals(ReflectionHelpers.getField(l, "mMethodName")))
            return v.performClick();
        // The search goes depth first through child views and stops at the first match. It returns
        // false when nothing in the tree matches.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (clickHandler(((ViewGroup) v).getChildAt(i), method))
                return true;
        return false;
    }

    /** The newest showing dialog that holds the view id. */
    static View shown(int id) {
        Dialog d = dialogWith(id);
        // The failure message gives the id's resource entry name rather than the raw number.
        assertNotNull("no dialog with " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), d);
        return root(d);
    }

    /** Clicks a view and returns the dialog it showed (the one holding shownId). */
    static View dialog(View root, int id, int shownId) {
        click(root, id);
        // Settling first lets the dialog's content finish loading before it is looked up.
        settle();
        return shown(shownId);
    }

    static View dialog(Activity a, String method, int shownId) {
        assertTrue("no view calls " + method, clickHandler(root(a), method));
        settle();
        return shown(shownId);
    }

    /** The first row of a list once it is filled. */
    static View firstRow(View root, int recyclerId) {
        RecyclerView list = root.findViewById(recyclerId);
        // Unlike an adapter count, this waits for a laid-out child view, which can be clicked
        // directly.
        waitFor("a row", () -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    /** Signs in and checks that the drawer shows only the role's own panel item (none for a patient). */
    static RootMainActivity signInAs(String mobile, String password, int panelItem) {
        RootMainActivity main = settled(signIn(mobile, password));
        // Each of the three panel items must be visible only if it is the role's item. A patient
        // passes 0, which matches none, so all three must be gone.
        for (int item : new int[]{R.id.drawerTable, R.id.drawerInsuPanel, R.id.drawerPanel})
            assertEquals(main.getResources().getResourceEntryName(item), item == panelItem ? View.VISIBLE : View.GONE,
                    main.findViewById(item).getVisibility());
        return main;
    }

    @Test
    public void patientScreensAndDialogsOpenAndShowJalaliDates() {
        // Launching offline must lead to the no-connection screen. Going back online then moves on
        // to registration.
        setOnline(false);
        launch();
        settled(next(NoConnectionAct.class));
        setOnline(true);
        RootRegisterActivity register = next(RootRegisterActivity.class);
        type(root(register), R.id.mobileEt, "121111111");
        click(root(register), R.id.buttonAcceptNumber);
        // Page index 3 is the password page that follows an accepted mobile number.
        waitFor("password page", () -> register.getViewPager().getCurrentItem() == 3);
        // The forgot-password link opens a dialog with a mobile field, and its OK opens the code
        // dialog.
        View forgot = dialog(root(register), R.id.textViewForgetPw, R.id.mobile);
        type(forgot, R.id.mobile, "09121111111");
        dialog(forgot, R.id.okBtn, R.id.code);

        // Audio permission is granted up front for the voice consultation and the call screen
        // opened near the end.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Making the server announce a newer release makes the update dialog show after sign-in,
        // which the next lines check for.
        server.release(2);
        RootMainActivity main = signInAs("09121111111", "1111", 0);
        shown(R.id.google_dl);
        ProfileActivity profile = open(main, R.id.drawerProfile, ProfileActivity.class);
        dialog(root(profile), R.id.myButton, R.id.sexMale);
        dialog(root(profile), R.id.changeUserImg, R.id.yes_btn);
        ChatActivity records = open(main, R.id.drawerMedicalRecords, ChatActivity.class);
        dialog(root(records), R.id.attachBtn, R.id.selectFromMemoryBtn);
        NewsCategories news = open(main, R.id.drawerBlog, NewsCategories.class);
        firstRow(root(news), R.id.recyclerCats).performClick();
        NewsPostsList posts = settled(next(NewsPostsList.class));
        firstRow(root(posts), R.id.recyclerCats).performClick();
        NewsPostSingle post = settled(next(NewsPostSingle.class));
        // Roozh: the newest post of the first category, published 2024-02-01.
        assertEquals("فشار خون را جدی بگیرید: 12 بهمن 1402", text(root(post), R.id.title) + ": " + text(root(post), R.id.date));
        open(main, R.id.drawerNotifArchive, NotificationMessages.class);
        open(main, R.id.drawerFaq, FaqActivity.class);
        open(main, R.id.drawerAbout, AboutUs.class);
        open(main, R.id.drawerSupport, DoctorProfileActivity.class);

        open(main, R.id.btnSearch, SearchMap.class);
        // With GPS disabled, the insurance search must show the dialog holding the enable button.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        dialog(root(main), R.id.btnSearchInsurance, R.id.enableBtn);
        View byName = dialog(root(main), R.id.searchDoctorByName, R.id.nameEt);
        type(byName, R.id.nameEt, "مریم");
        DoctorSearchResultActivity found = open(byName, R.id.searchBtn, DoctorSearchResultActivity.class);
        open(firstRow(root(found), R.id.recyclerViewDoctor), R.id.DoctorContainer, DoctorProfileActivity.class);
        View conversation = firstRow(root(main), R.id.recyclerViewConversations);
        open(conversation, R.id.conversationContainer, ChatActivity.class);
        open(conversation, R.id.imageViewImageViewDoctor, DoctorProfileActivity.class);
        View turn = firstRow(root(main), R.id.recyclerViewReserves);
        // JDF: the turn was booked on 2024-03-01.
        assertEquals("تاریخ ثبت نوبت : 1402/12/11", text(turn, R.id.textViewDate2));
        dialog(turn, R.id.showDescriptionTV, R.id.question_tv);
        open(turn, R.id.container, DoctorProfileActivity.class);
        DoctorProfileActivity doctor = open(firstRow(root(main), R.id.recyclerViewFavorits), R.id.DoctorContainer, DoctorProfileActivity.class);
        dialog(doctor, "sendCommentClick", R.id.dialTitle);

        // A consultant's profile opens with the consultation dialog; an instant voice booking opens its chat.
        open(firstRow(root(main), R.id.ondoctors), R.id.DoctorContainer, DoctorProfileActivity.class);
        // The consultant's profile opens with its consultation dialog already showing, found by
        // its OK button.
        View consult = shown(R.id.okBtnn);
        dialog(consult, R.id.add_mony, R.id.giftCodeEt);
        // The checkbox is ticked before OK; then the confirmation yes opens the booked dialog,
        // whose cancel button leads on to the chat.
        consult.findViewById(R.id.chBox).performClick();
        View sure = dialog(consult, R.id.okBtnn, R.id.yes_btn);
        View booked = dialog(sure, R.id.yes_btn, R.id.cancelBtn);
        ConsultingChatActivity chat = open(booked, R.id.cancelBtn, ConsultingChatActivity.class);
        dialog(root(chat), R.id.attachBtn, R.id.selectFromMemoryBtn);
        // The first call tap is only settled. The second tap is expected to start the call screen.
        click(root(chat), R.id.callBtn);
        settle();
        open(chat, R.id.callBtn, CallScreenActivity.class);

        // Nothing in the app starts these two.
        settled(opened(Robolectric.buildActivity(FragmentProfile.class).setup().get()));
        settled(opened(Robolectric.buildActivity(AdvertisementActivity.class).setup().get()));
    }

    @Test
    public void doctorPanelScreensAndDialogsOpen() {
        RootMainActivity main = signInAs("09122222222", "2222", R.id.drawerTable);
        DoctorsPanelMain panel = open(main, R.id.drawerTable, DoctorsPanelMain.class);
        // JDF: the centre was created on 2023-05-01 10:00:00.
        assertEquals("1402/2/11 10:00:00", text(root(panel), R.id.date));
        dialog(panel, "membershipClick", R.id.tarefeSpinner);
        dialog(root(panel), R.id.add_cons_lay, R.id.spinner);
        // A turn is booked through DataHelper and settled before the reserves list opens, so it
        // has a row to reject.
        DataHelper.reserve(panel, "09121111111", "1111", "2", null);
        settle();
        DoctorsPanelMyReserves reserves = handler(panel, "reservesClick", DoctorsPanelMyReserves.class);
        // The reject button on the first reserve opens a dialog with a send button.
        dialog(firstRow(root(reserves), R.id.recyclerView), R.id.rejectBtn, R.id.sendBtn);
        handler(panel, "commentsClick", Comments.class);
        DoctorPanelConversation conversations = handler(panel, "userMsgClick", DoctorPanelConversation.class);
        open(firstRow(root(conversations), R.id.recyclerViewConversations), R.id.conversationContainer, ChatActivity.class);
        handler(panel, "messagesClick", NotificationMessages.class);
        handler(panel, "supportClick", DoctorProfileActivity.class);
        DoctorsUpdateOptions options = open(panel, R.id.optionsBtn, DoctorsUpdateOptions.class);
        dialog(root(options), R.id.insuranceSelectBtn, R.id.listView);
        // The active and history buttons both open DoctorPanelConsultants.
        open(panel, R.id.active_acu, DoctorPanelConsultants.class);
        open(panel, R.id.acu_history, DoctorPanelConsultants.class);
    }

    @Test
    public void insurancePanelScreensAndDialogsOpen() {
        RootMainActivity main = signInAs("09124444444", "4444", R.id.drawerInsuPanel);
        InsuPanelMain panel = open(main, R.id.drawerInsuPanel, InsuPanelMain.class);
        // JDF: the branch was created on 2023-03-01.
        assertEquals("1401/12/10", text(root(panel), R.id.date));
        dialog(panel, "membershipClick", R.id.tarefeSpinner);
        handler(panel, "commentsClick", Comments.class);
        handler(panel, "userMsgClick", InsuPanelConversation.class);
        handler(panel, "messagesClick", NotificationMessages.class);
        handler(panel, "supportClick", DoctorProfileActivity.class);
        handler(panel, "optionsClick", InsuranceUpdateOptions.class);
    }

    @Test
    public void agentPanelScreensAndDialogsOpen() {
        RootMainActivity main = signInAs("09125555555", "5555", R.id.drawerPanel);
        AgentMain panel = open(main, R.id.drawerPanel, AgentMain.class);
        // The management dialog is opened again for each button, since choosing one leaves it for
        // a new screen.
        AgentAddDoctor addDoctor = open(dialog(panel, "doctorsManageClick", R.id.allHealthCenters), R.id.addBtn, AgentAddDoctor.class);
        dialog(root(addDoctor), R.id.insuranceSelectBtn, R.id.listView);
        AgentAllHealthCenters centers = open(dialog(panel, "doctorsManageClick", R.id.allHealthCenters), R.id.allHealthCenters, AgentAllHealthCenters.class);
        open(firstRow(root(centers), R.id.recycler), R.id.DoctorContainer, DoctorProfileActivity.class);
        open(dialog(panel, "insurancesManageClick", R.id.allHealthCenters), R.id.addBtn, AgentAddInsurance.class);
        AgentAllInsurances insurances = open(dialog(panel, "insurancesManageClick", R.id.allHealthCenters), R.id.allHealthCenters, AgentAllInsurances.class);
        // The first branch row opens the free insurance profile, where the comment dialog is
        // checked.
        FreeInsuranceProfileActivity branch = open(firstRow(root(insurances), R.id.recycler), R.id.container, FreeInsuranceProfileActivity.class);
        dialog(branch, "sendCommentClick", R.id.dialTitle);
        handler(panel, "messagesClick", NotificationMessages.class);
        handler(panel, "supportClick", DoctorProfileActivity.class);
    }
}
