/*
 * Robolectric tests that drive the app's online consultation flow from end to end. Patients find
 * consultants, book and pay from the wallet, top it up with gift codes, chat, attach files and
 * call, while consultants switch their availability and work their queues. Each test signs in
 * through the helpers at the bottom, which click through the real activities and wait for
 * server-backed lists to fill. Server state is seeded directly with DataHelper calls made from a
 * separate phone activity acting as another user, so counts and row orders in the history, chat
 * and queue checks depend on the bookings made earlier in the same test. The pick helper drives
 * the Persian date and time pickers, and texts, bottom and onScreen read the chat list as it is
 * laid out, newest first.
 */
package ir.calvitix.pezikato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.calvitix.pezikato.activities.ConsultingChatActivity;
import ir.calvitix.pezikato.activities.DoctorProfileActivity;
import ir.calvitix.pezikato.activities.ProfileActivity;
import ir.calvitix.pezikato.activities.RootMainActivity;
import ir.calvitix.pezikato.activities.doctors.DoctorPanelConsultants;
import ir.calvitix.pezikato.activities.doctors.DoctorsPanelMain;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.third.call.BaseActivity;
import ir.calvitix.pezikato.third.call.CallScreenActivity;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.JDF;

/** Online consulting, paid from the wallet. */
public class ConsultingTest extends AppTest {
    /**
     * PATIENT books and pays in every flow. DOCTOR answers bookings made with center 2 and KARIMI
     * those made with center 3, as the answer calls pair them, while KARIMI also signs in as a
     * patient whose credit falls short.
     */
    static final String PATIENT = "09121111111", DOCTOR = "09122222222", KARIMI = "09123333333";

    /** All consultants, their online state polled, one category, then the profile with the dialog open. */
    @Test
    public void findConsultantByCategory() {
        RootMainActivity main = consultTab(PATIENT);
        RecyclerView list = main.findViewById(R.id.ondoctors);
        // Two consultants are listed before any filter, and the first row reads offline until her
        // own online ping is sent.
        waitFor("consultants", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("مریم احمدی", text(row(list, 0), R.id.textViewDoctorName));
        assertEquals("آفلاین", text(row(list, 0), R.id.onoff));
        // Dr Ahmadi opens the app on her phone; the 10 s poll shows her online.
        await(l -> DataHelper.isOnline(main, DOCTOR, pass(DOCTOR), new ArrayList<String>(), l));
        // The label flips without the tab being reopened, so the list's periodic refresh is what
        // reads the online state again.
        waitFor("online", () -> text(row(list, 0), R.id.onoff).equals("آنلاین"));
        ((Spinner) main.findViewById(R.id.spinnerSpecialist22)).setSelection(2);
        // Spinner position 2 narrows the list to the single psychology consultant, whose row 0 is
        // opened next.
        waitFor("psychology", () -> list.getAdapter().getItemCount() == 1);
        click(row(list, 0), R.id.DoctorContainer);
        next(DoctorProfileActivity.class);
        // The consultation dialog opens by itself with the profile; okBtnn identifies it, and its
        // name and category fields confirm it belongs to the filtered consultant.
        Dialog consult = waitDialog(R.id.okBtnn);
        assertEquals("حسن کریمی", text(root(consult), R.id.name));
        assertEquals("روانشناسی", text(root(consult), R.id.catName));
    }

    /** A voice consultation at a picked Persian date and time, paid from the wallet; no time picked is refused. */
    @Test
    public void bookVoiceConsultationAtPickedTime() throws Exception {
        Dialog consult = consultationDialog(PATIENT);
        // Confirming before any date or time is chosen is refused with a toast and leaves the
        // dialog open for the picks below.
        click(root(consult), R.id.okBtnn);
        assertEquals("لطفا زمان مشاوره را تعیین نمایید.", ShadowToast.getTextOfLatestToast());
        click(root(consult), R.id.dateBtn);
        // Sets one year ahead, month picker 0 and day 10; the returned absolute Persian year is
        // converted below, with month 1 and day 10, to the Gregorian date the server stores.
        int year = pick(1, 0, 10);
        click(root(consult), R.id.HourBtn);
        // Two values set only the hour and minute, so no year offset is added, and 10 and 30
        // become the stored 10:30:00.
        pick(10, 30);
        click(root(consult), R.id.okBtnn);
        View ask = root(waitDialog(R.id.yes_btn));
        // The confirmation names the voice consultation and its price of 100,000 rials before
        // anything is charged.
        assertTrue(text(ask, R.id.question_tv).contains("صوتی داده‌اید و مبلغ 100,000 ریال"));
        click(ask, R.id.yes_btn);
        View msg = root(waitDialog(R.id.increase));
        // With enough credit the result message hides the top-up button, and cancelBtn then leads
        // straight into the chat.
        assertFalse(msg.findViewById(R.id.increaseRipple).isShown());
        click(msg, R.id.cancelBtn);
        ConsultingChatActivity chat = next(ConsultingChatActivity.class);
        // The wallet started at 500,000, so paying 100,000 leaves 400,000; the value is polled
        // until the new credit arrives.
        waitFor("credit", () -> User.getUserCredit(chat) == 400000);
        // Page 0 of the patient's history, read straight from the server, holds the new booking at
        // index 0, and its date and reserve id are compared with the picks and with the id the
        // chat was opened for.
        JSONObject booked = await(l -> DataHelper.ConsultantsHistoty(chat, PATIENT, pass(PATIENT), 0, false, false, "2", "", l))
                .getData().getJSONArray("data").getJSONObject(0);
        // The Persian year from pick, month 1 and day 10 become a Gregorian triple, formatted with
        // zero-padded month and day to match consultant_date.
        int[] g = JDF.jalali_to_gregorian(year, 1, 10);
        assertEquals(String.format("%d-%02d-%02d 10:30:00", g[0], g[1], g[2]), booked.getString("consultant_date"));
        assertEquals(booked.getString("reserve_id"), chat.getIntent().getStringExtra("reserve_id"));
    }

    /** The booking's rule: too little credit (status -1) keeps the dialog and offers the top-up. */
    @Test
    public void tooLittleCreditOffersTopUp() {
        Dialog consult = consultationDialog(KARIMI);
        root(consult).findViewById(R.id.chBox).performClick();
        click(root(consult), R.id.okBtnn);
        // Confirming in the question dialog is what sends the booking, and with this user's short
        // wallet it comes back refused.
        click(root(waitDialog(R.id.yes_btn)), R.id.yes_btn);
        View msg = root(waitDialog(R.id.increase));
        assertTrue(text(msg, R.id.txv).startsWith("اعتبار شما کافی نیست"));
        assertTrue(msg.findViewById(R.id.increaseRipple).isShown());
        // The consultation dialog stays shown under the message, so the patient can book again
        // after topping up.
        assertTrue(consult.getWindow().getDecorView().isShown());
        click(msg, R.id.increase);
        // The top-up button opens the gift code dialog, the only top-up path these tests drive.
        assertTrue(root(waitDialog(R.id.giftCodeEt)).isShown());
    }

    /**
     * A new user without a name is sent to the profile before any consultation; once the name is
     * saved, the profile card and the drawer show it and the consultation dialog opens.
     */
    @Test
    public void incompleteProfileGoesToProfileFirst() {
        // A fresh mobile, used nowhere else in this class, is registered so the profile has no
        // name yet.
        RootMainActivity main = register("09129999999", "5678");
        click(main.getWindow().getDecorView(), R.id.profileContainer);
        RecyclerView list = main.findViewById(R.id.ondoctors);
        waitFor("consultants", () -> list.getAdapter().getItemCount() == 2);
        click(row(list, 0), R.id.DoctorContainer);
        DoctorProfileActivity profile = next(DoctorProfileActivity.class);
        View ask = root(waitDialog(R.id.yes_btn));
        assertTrue(text(ask, R.id.question_tv).contains("پروفایل تکمیل"));
        // The consultation dialog must not open while the profile question is up.
        assertNull(dialogWith(R.id.okBtnn));
        click(ask, R.id.yes_btn);
        ProfileActivity own = next(ProfileActivity.class);
        // Going to the profile finishes the consultant's profile screen, so it has to be reopened
        // from the list later.
        assertTrue(profile.isFinishing());
        click(root(own), R.id.myButton);
        View edit = root(waitDialog(R.id.okBtn));
        type(edit, R.id.firstName, "سارا");
        type(edit, R.id.lastName, "محمدی");
        edit.findViewById(R.id.sexFemale).performClick();
        click(edit, R.id.birthDate);
        // The birth date picker gets a year offset of -30, month 4 and day 8, which is thirty
        // years before the year the picker shows.
        pick(-30, 4, 8);
        click(edit, R.id.okBtn);
        waitFor("profile card", () -> text(own, R.id.name).equals("سارا محمدی"));
        // The main activity's list is still alive behind the profile, so its row is clicked again
        // to reopen the consultant's profile.
        click(row(list, 0), R.id.DoctorContainer);
        // The drawer of the new profile screen shows the saved name, and the consultation dialog
        // now opens instead of the question.
        assertEquals("سارا محمدی", text(next(DoctorProfileActivity.class), R.id.drawerName));
        waitDialog(R.id.okBtnn);
    }

    /** A gift code raises the credit the consultation dialog shows; the same code again is refused. */
    @Test
    public void giftCodeTopsUpOnce() {
        Dialog consult = consultationDialog(PATIENT);
        // The wallet starts at 500,000, which the dialog formats with grouping commas.
        waitFor("credit", () -> text(root(consult), R.id.all_m).equals("500,000"));
        // Both rounds redeem the same code: the first succeeds and the second is refused, and each
        // expected question text is checked in order.
        for (String expected : new String[]{"اعتبار شما 500000 ریال افزایش یافت", "کد هدیه معتبر نیست"}) {
            click(root(consult), R.id.add_mony);
            Dialog gift = waitDialog(R.id.giftCodeEt);
            type(root(gift), R.id.giftCodeEt, "GIFT500");
            click(root(gift), R.id.giftConfirmBtn);
            waitFor(expected, () -> question().equals(expected));
            click(root(dialogWith(R.id.question_tv)), R.id.yes_btn);
            // The credit shows 1,000,000 after both rounds, because the refused second round
            // leaves the first round's 500,000 + 500,000 untouched.
            waitFor("credit shown", () -> text(root(consult), R.id.all_m).equals("1,000,000"));
        }
        // After a refusal the gift dialog stays open, and the wallet itself holds 1,000,000.
        assertTrue(dialogWith(R.id.giftCodeEt).isShowing());
        assertEquals(1000000, User.getUserCredit(consult.getContext()));
    }

    /** Own consultations; the search replaces the list with the typed name, the toggle shows the ended ones, paged. */
    @Test
    public void ownConsultationsSearchToggleAndPaging() throws Exception {
        Activity phone = phone();
        // Eleven bookings are made and cancelled right away, one more than a ten-row page, so the
        // ended list needs a second page.
        for (int i = 0; i < 11; i++) {
            String id = book(phone, PATIENT, 2, 1);
            await(l -> DataHelper.cancelConsultant(phone, PATIENT, pass(PATIENT), id, l));
        }
        // Two bookings stay current, one with each consultant, so the search can tell them apart.
        book(phone, PATIENT, 2, 1);
        book(phone, PATIENT, 3, 1);
        RootMainActivity main = consultTab(PATIENT);
        RecyclerView list = historyTab(main);
        waitFor("current", () -> list.getAdapter().getItemCount() == 2);
        View tab = main.getWindow().getDecorView();
        type(tab, R.id.searchbox, "کریمی");
        click(tab, R.id.searchinhistory);
        // The search replaces the list with the single row of the consultant whose name was typed.
        waitFor("search", () -> list.getAdapter().getItemCount() == 1 && text(row(list, 0), R.id.textViewDoctorName).equals("حسن کریمی"));
        click(tab, R.id.typeSelectBtn);
        // The toggle shows the eleven cancelled bookings, ten on the first page, with the latest
        // at the top carrying its cancelled status.
        waitFor("ended", () -> list.getAdapter().getItemCount() == 10);
        assertEquals("لغو شده", text(row(list, 0), R.id.statusTV));
        // A hard fling to the end, followed by three seconds of main looper time, lets the list
        // request and show page two, which holds the eleventh row.
        list.fling(0, 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("next page", () -> list.getAdapter().getItemCount() == 11);
    }

    /**
     * The consultation history, its rows reused as scrolling does: Dr Ahmadi's picture (downloading, then downloaded) stays off Dr
     * Karimi's row, and his active consultation's online label shows again after her scheduled one hid it.
     */
    @Test
    public void reusedHistoryRowsShowTheirOwnPictureAndLabel() throws Exception {
        Activity phone = phone();
        book(phone, PATIENT, 3, 1);
        // A center 2 booking with "0" where book passes "1" is the scheduled one, while the center
        // 3 booking from book is instant and active.
        await(l -> DataHelper.ReserveConsultant(phone, PATIENT, pass(PATIENT), "2", "1", "0", "2090-02-02", "08:00", l));
        // slowPictures is called before the history opens, so its rows are bound while their
        // pictures are still downloading.
        slowPictures();
        RecyclerView list = historyTab(consultTab(PATIENT));
        waitFor("current", () -> list.getAdapter().getItemCount() == 2);
        // reusedWhileDownloading gets rows 0 and 1, the picture view and the default profile
        // drawable, to check that one row's downloading picture never lands on the other.
        reusedWhileDownloading(list, 0, 1, R.id.imageViewImageViewDoctor, R.drawable.profile_img_default);
        // A holder made by hand, bound first to the scheduled row and then to the active row,
        // stands in for a row recycled during scrolling.
        RecyclerView.ViewHolder reused = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(reused, 0);
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.onoff).getVisibility());
        list.getAdapter().bindViewHolder(reused, 1);
        // Binding the active row must make the online label visible again rather than keep the
        // GONE left by the scheduled row.
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.onoff).getVisibility());
    }

    /** The history's rule: only an unanswered consultation can be cancelled; a refusal keeps the row. */
    @Test
    public void cancelOnlyWhileUnanswered() throws Exception {
        Activity phone = phone();
        // answered goes to center 3 and late goes to center 2; a third center 2 booking stays
        // unanswered throughout.
        String answered = book(phone, PATIENT, 3, 1), late = book(phone, PATIENT, 2, 1);
        book(phone, PATIENT, 2, 1);
        answer(phone, KARIMI, answered, "سلام");
        RecyclerView list = historyTab(consultTab(PATIENT));
        // Rows come newest first, so the two later, unanswered bookings sit above the first one,
        // which was answered and shows at row 2 without a cancel button.
        waitFor("current", () -> list.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.cancelBtn).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.cancelBtn).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.cancelBtn).getVisibility());
        click(row(list, 0), R.id.cancelBtn);
        // Cancelling row 0 removes it and refunds its price, leaving late and answered.
        waitFor("cancelled", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("مشاوره لغو شد و مبلغ آن به اعتبار شما بازگشت", question());
        click(root(dialogWith(R.id.question_tv)), R.id.yes_btn);
        // Once late has been answered it can no longer be cancelled, so the server refuses and the
        // count stays at 2.
        answer(phone, DOCTOR, late, "سلام");
        click(row(list, 0), R.id.cancelBtn);
        waitFor("refused", () -> question().equals("امکان لغو این مشاوره وجود ندارد"));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /**
     * The consultation chat as the user: the chat opened offline loads once back online; a message, the consultant's two replies in order,
     * then she ends it: input hidden, a comment asked.
     */
    @Test
    public void userChatsUntilConsultantEnds() throws Exception {
        Activity phone = phone();
        String id = book(phone, PATIENT, 2, 1);
        RecyclerView history = historyTab(consultTab(PATIENT));
        waitFor("history", () -> history.getAdapter().getItemCount() == 1);
        // the chat opens while the phone is offline: its first load fails, its polls load it once back online
        setOnline(false);
        click(row(history, 0), R.id.DoctorContainer);
        ConsultingChatActivity chat = next(ConsultingChatActivity.class);
        // The loading dialog going away signals that the offline first load has failed.
        waitFor("first load failed", () -> dialogWith(R.id.gifView) == null);
        setOnline(true);
        View screen = chat.getWindow().getDecorView();
        RecyclerView msgs = chat.findViewById(R.id.recyclerViewChat);
        type(screen, R.id.text_send, "سلام دکتر");
        click(screen, R.id.btn_send);
        // The input is cleared once the server has accepted the message, and the list then shows
        // it alone.
        waitFor("sent", () -> text(screen, R.id.text_send).isEmpty());
        waitFor("own message", () -> texts(msgs).equals(List.of("سلام دکتر")));
        answer(phone, DOCTOR, id, "پاسخ اول");
        answer(phone, DOCTOR, id, "پاسخ دوم");
        // texts reads from the bottom, so the newest reply comes first and the patient's own
        // message comes last.
        waitFor("replies, newest at the bottom", () -> texts(msgs).equals(List.of("پاسخ دوم", "پاسخ اول", "سلام دکتر")));
        // The consultant ends the consultation from her phone, and the open chat picks this up on
        // its own poll.
        await(l -> DataHelper.endConsultant(phone, DOCTOR, pass(DOCTOR), id, l));
        // An ended chat hides the input row dw and removes the call button.
        waitFor("ended", () -> screen.findViewById(R.id.dw).getVisibility() == View.INVISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.callBtn).getVisibility());
        View ask = root(waitDialog(R.id.yes_btn));
        assertTrue(text(ask, R.id.question_tv).contains("نظرتان"));
        // Accepting the comment question leaves the chat for the consultant's profile, with the
        // comment dialog open.
        click(ask, R.id.yes_btn);
        next(DoctorProfileActivity.class);
        assertEquals("ارسال نظر", text(root(waitDialog(R.id.sendBtn)), R.id.dialTitle));
    }

    /**
     * The consultation chat's attachments: pictures picked in the gallery, with no pezikato folder yet, go with their notes; the newer
     * one, drawn where the first was, has neither its picture nor its link; the downloaded one opens in the viewer; a row
     * reused while a picture downloads keeps its own; a file gone before sending is reported.
     */
    @Test
    public void consultationAttachments() throws Exception {
        book(phone(), PATIENT, 2, 1);
        // The single current booking is row 0 of the history, and its chat is opened.
        ConsultingChatActivity chat = openHistoryRow(consultTab(PATIENT), 1);
        RecyclerView msgs = chat.findViewById(R.id.recyclerViewChat);
        // the pezikato folder that the main screen made is cleared from the phone; the camera was never used
        File folder = new File(Environment.getExternalStorageDirectory(), "pezikato"), gif = new File(folder, "loading_gif.gif");
        // The main screen writes its loading gif into the folder, and waiting for a non-empty file
        // ensures both exist before they are deleted.
        waitFor("main screen's folder", () -> gif.length() > 0);
        // File.delete on a folder succeeds only when the folder is empty, so the gif is deleted
        // first; sending must then work without the folder.
        assertTrue(gif.delete() && folder.delete());
        String linked = "جواب آزمایش " + MessagesTest.LINK;
        sendPicture(chat, "lab.jpg", linked);
        // The first picture is downloaded with its own button, and its download container hides
        // once the download is done.
        click(bottom(msgs, linked), R.id.toDownloadBtn);
        waitFor("download", () -> bottom(msgs, linked).findViewById(R.id.toDownloadContainer).getVisibility() == View.GONE);
        sendPicture(chat, "xray.jpg", "عکس ریه");
        View newer = bottom(msgs, "عکس ریه");
        // The newer picture's row must not show the older one's picture.
        assertNull(((ImageView) newer.findViewById(R.id.attachIvTo)).getDrawable());
        // Drains every activity started so far, the gallery included, so the next read sees only
        // the viewer.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the gallery, started earlier
        }
        // the downloaded picture goes to the viewer as content:// (Android 7 and newer refuse file://)
        click(msgs.getLayoutManager().findViewByPosition(1), R.id.attachIvTo);
        assertEquals("content", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getScheme());
        newer.findViewById(R.id.toMsgBackground).performClick();
        // The newer message carries no link, so clicking its background starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // a row reused for the first picture while the second one downloads keeps the first one's picture
        RecyclerView.Adapter a = msgs.getAdapter();
        // A holder built by hand for row 0's view type is bound to row 0, starts row 0's download,
        // and is rebound to row 1 while that download runs.
        RecyclerView.ViewHolder reused = a.createViewHolder(msgs, a.getItemViewType(0));
        a.bindViewHolder(reused, 0);
        click(reused.itemView, R.id.toDownloadBtn);
        a.bindViewHolder(reused, 1);
        // The drawable the holder has after rebinding is kept, to be compared once the download
        // has finished.
        Drawable first = ((ImageView) reused.itemView.findViewById(R.id.attachIvTo)).getDrawable();
        waitFor("second download", () -> row(msgs, 0).findViewById(R.id.toDownloadContainer).getVisibility() == View.GONE);
        // The half second lets late download callbacks be posted, and idling the main looper runs
        // them before the check.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The reused holder must still hold the very same drawable, which shows the finished
        // download did not write into it.
        assertSame(first, ((ImageView) reused.itemView.findViewById(R.id.attachIvTo)).getDrawable());
        // A tiny PDF under external storage is what the memory picker lists as report.pdf.
        File pdf = new File(Environment.getExternalStorageDirectory(), "Android/report.pdf");
        pdf.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4\n%%EOF\n".getBytes());
        }
        click(root(chat), R.id.attachBtn);
        View d = root(dialogWith(R.id.selectFromMemoryBtn));
        click(d, R.id.selectFromMemoryBtn);
        waitFor("picker", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(Arrays.asList(shadowOf(picker).getItems()).indexOf("report.pdf"));
        // The file is deleted after it was picked and before sending, so the send fails.
        assertTrue(pdf.delete());
        MessagesTest.expectToast("خطا در ارسال پیام! لطفا دوباره تلاش نمایید", () -> click(d, R.id.sendBtn));
        // The loading dialog is closed after the failure.
        assertNull(dialogWith(R.id.gifView));
    }

    /** A voice call from the chat: states, timer, mute, speaker, the length billed past the prepaid minutes, hang up. */
    @Test
    public void voiceCallFromChat() throws Exception {
        // The microphone permission is granted up front, so the call screen does not ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Type 2 is the voice booking that enables the call button.
        book(phone(), PATIENT, 2, 2);
        RootMainActivity main = consultTab(PATIENT);
        // The calling service is started from the main screen, and the test waits until it is
        // bound and running.
        waitFor("Sinch client", () -> BaseActivity.mSinchServiceInterface != null && BaseActivity.mSinchServiceInterface.isStarted());
        ConsultingChatActivity chat = openHistoryRow(main, 1);
        waitFor("call button", () -> chat.findViewById(R.id.callBtn).getVisibility() == View.VISIBLE);
        click(chat.getWindow().getDecorView(), R.id.callBtn);
        CallScreenActivity call = next(CallScreenActivity.class);
        View screen = call.getWindow().getDecorView();
        // The call screen shows the credit left after the 100,000 paid at booking: 500,000 -
        // 100,000.
        assertEquals("400,000 ریال", text(screen, R.id.creditTV));
        // The speaker and mute labels are read together before either button is pressed.
        assertEquals("بلندگو بی‌صدا", text(screen, R.id.speakerTv) + " " + text(screen, R.id.muteTv));
        // A second and a half of main looper time lets the call move on to the established state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor("established", () -> text(screen, R.id.callState).equals("تماس برقرار شده"));
        click(screen, R.id.muteBtn);
        click(screen, R.id.speakerBtn);
        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        // The mute and speaker buttons change the real AudioManager state, not only their labels.
        assertTrue(audio.isMicrophoneMute() && audio.isSpeakerphoneOn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(400));
        // 400 s reads 06:40. The 5 prepaid minutes cover 300 s, and the remaining 100 s cost 100 ×
        // 20,000 / 60 ≈ 33,333.3, so 400,000 falls to about 366,666.7, shown as 366,666.
        waitFor("timer", () -> text(screen, R.id.callDuration).equals("06:40"));
        // 100 s past the 5 prepaid minutes at 20,000 a minute
        waitFor("billed", () -> text(screen, R.id.creditTV).equals("366,666 ریال"));
        click(screen, R.id.declineButton);
        // Hanging up shows a toast at once, and the end state appears after the main looper runs.
        assertEquals("تماس پایان یافت.", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("پایان تماس", text(screen, R.id.callState));
        assertTrue(call.isFinishing());
        // Android destroys the finished screen: its binding goes, the service stays for the next call
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(call);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(call);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(call));
        assertTrue(BaseActivity.mSinchServiceInterface.isStarted());
        // The open chat keeps the record as first polled; opened again it shows the length.
        RecyclerView msgs = openHistoryRow(main, 1).findViewById(R.id.recyclerViewChat);
        // The 400 s call is recorded as 6 minutes, in whole minutes only.
        waitFor("the call in the chat", () -> texts(msgs).equals(List.of("تماس از سوی کاربر (6 دقیقه)")));
    }

    /** A doctor who is no consultant reads the register message and asks for a category; none chosen is refused. */
    @Test
    public void doctorAsksToBecomeConsultant() {
        DoctorsPanelMain desk = desk("09120000000");
        click(desk.getWindow().getDecorView(), R.id.add_cons_lay);
        Dialog ask = waitDialog(R.id.spinner);
        // The request dialog explains the consultation request before anything is chosen.
        assertTrue(text(root(ask), R.id.txv).startsWith("با ثبت درخواست مشاوره"));
        click(root(ask), R.id.okBtn);
        // okBtn with no category is refused with a toast, and spinner position 2 then picks one.
        assertEquals("دسته‌بندی را انتخاب نمایید.", ShadowToast.getTextOfLatestToast());
        ((Spinner) ask.findViewById(R.id.spinner)).setSelection(2);
        click(root(ask), R.id.okBtn);
        // An accepted request is answered with the pending-approval question.
        waitFor("request sent", () -> question().equals("درخواست شما ثبت شد و پس از تایید مدیریت، بخش مشاوره فعال می شود"));
        // sent offline, the failure is said
        click(desk.getWindow().getDecorView(), R.id.add_cons_lay);
        Dialog again = waitDialog(R.id.spinner);
        ((Spinner) again.findViewById(R.id.spinner)).setSelection(2);
        // The phone goes offline only after the category is chosen, so the failure comes from the
        // request itself.
        setOnline(false);
        click(root(again), R.id.okBtn);
        waitFor("failure", () -> question().equals("خطا در دریافت اطلاعات‌ !"));
    }

    /** The consultant switches her availability off, the server keeps it, and on again. */
    @Test
    public void consultantSwitchesAvailability() {
        DoctorsPanelMain desk = desk(DOCTOR);
        View screen = desk.getWindow().getDecorView();
        // The consultant starts out available.
        assertEquals("فعال است", text(screen, R.id.is_activeTV));
        click(screen, R.id.changeIsActiveBtn);
        waitFor("off", () -> text(screen, R.id.is_activeTV).equals("غیرفعال است"));
        // Reopening the panel from the drawer reloads its state, so the off state is read back
        // from the server.
        click(screen, R.id.drawerTable);
        DoctorsPanelMain again = next(DoctorsPanelMain.class);
        View reopened = again.getWindow().getDecorView();
        waitFor("kept off", () -> text(reopened, R.id.is_activeTV).equals("غیرفعال است"));
        // The switch button offers activation while the state is off.
        assertEquals("فعال سازی", text(reopened, R.id.changeIsActiveBtn));
        click(reopened, R.id.changeIsActiveBtn);
        waitFor("on", () -> text(reopened, R.id.is_activeTV).equals("فعال است"));
        // switched offline, it stays on
        setOnline(false);
        click(reopened, R.id.changeIsActiveBtn);
        // Offline, the request fails: the loading dialog closes and the label stays on.
        waitFor("answered", () -> dialogWith(R.id.gifView) == null);
        assertEquals("فعال است", text(reopened, R.id.is_activeTV));
    }

    /** Dr Ahmadi's active queue opens the chat as the consultant, who replies and ends it; an ended chat hides the input,
     *  a cancelled one only the end button; the history lists both. */
    @Test
    public void consultantWorksQueue() throws Exception {
        Activity phone = phone();
        // first is a text booking and cancelled a voice booking, both for this consultant; the
        // center 3 booking belongs to the other consultant and never shows in this queue.
        String first = book(phone, PATIENT, 2, 1), cancelled = book(phone, PATIENT, 2, 2);
        book(phone, PATIENT, 3, 1);
        await(l -> DataHelper.cancelConsultant(phone, PATIENT, pass(PATIENT), cancelled, l));
        // The story repeats one line forty times, making a message taller than the chat list.
        String story = "شرح حال:" + "\nسردرد".repeat(40);
        // "0" sends as the patient, just as answer's "1" sends as the consultant.
        await(l -> DataHelper.sendConsultantMessage(phone, PATIENT, pass(PATIENT), "0", story, first, l));
        await(l -> DataHelper.sendConsultantMessage(phone, PATIENT, pass(PATIENT), "0", "سلام", first, l));
        DoctorsPanelMain desk = desk(DOCTOR);
        click(desk.getWindow().getDecorView(), R.id.active_acu);
        // Only first is still active, so the active queue holds one row.
        ConsultingChatActivity chat = openQueueRow(1, "علی رضایی");
        View screen = chat.getWindow().getDecorView();
        RecyclerView msgs = chat.findViewById(R.id.recyclerViewChat);
        // As consultant, the chat offers the end button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.endConsultBtn).getVisibility());
        waitFor("patient's messages", () -> texts(msgs).equals(List.of("سلام", story)));
        // Even with the long story above it, the chat scrolls so that the newest message is wholly
        // visible.
        waitFor("the newest on screen", () -> onScreen(msgs, 0));
        type(screen, R.id.text_send, "پاسخ");
        click(screen, R.id.btn_send);
        waitFor("reply", () -> texts(msgs).equals(List.of("پاسخ", "سلام", story)));
        click(screen, R.id.endConsultBtn);
        click(root(waitDialog(R.id.yes_btn)), R.id.yes_btn);
        waitFor("ended", () -> screen.findViewById(R.id.dw).getVisibility() == View.INVISIBLE);
        // Once the consultation has ended, both the input row and the end button are gone.
        assertEquals(View.GONE, screen.findViewById(R.id.endConsultBtn).getVisibility());
        click(desk.getWindow().getDecorView(), R.id.acu_history);
        // The history holds the ended first and the cancelled booking, with the cancelled one at
        // row 0.
        View old = openQueueRow(2, "علی رضایی").getWindow().getDecorView();
        waitFor("cancelled", () -> old.findViewById(R.id.endConsultBtn).getVisibility() == View.GONE);
        // A cancelled chat hides only the end button and keeps the input row.
        assertEquals(View.VISIBLE, old.findViewById(R.id.dw).getVisibility());
    }

    /** Scrolled to the bottom of Dr Ahmadi's queue, the next page comes below and the list stays where it was. */
    @Test
    public void queueKeepsItsPlaceWhenTheNextPageComes() throws Exception {
        Activity phone = phone();
        // Both gift codes are redeemed before the eleven bookings, raising the wallet above its
        // starting 500,000.
        for (String gift : new String[]{"GIFT500", "WELCOME100"}) {
            await(l -> DataHelper.giftRegister(phone, PATIENT, pass(PATIENT), gift, l));
        }
        for (int i = 0; i < 11; i++) {
            book(phone, PATIENT, 2, 1);
        }
        click(desk(DOCTOR).getWindow().getDecorView(), R.id.active_acu);
        RecyclerView list = next(DoctorPanelConsultants.class).findViewById(R.id.historyCon);
        // Eleven bookings give a first page of ten rows.
        waitFor("first page", () -> list.getAdapter().getItemCount() == 10);
        // Jumping to the last row and then scrolling a little past it triggers the load of the
        // next page.
        list.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.smoothScrollBy(0, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The eleventh row arrives below the others.
        waitFor("next page", () -> list.getAdapter().getItemCount() == 11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A first visible position above 0 means the list did not jump back to the top when the
        // page was added.
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
    }

    // ------------------------------------------------------------------ helpers

    static RootMainActivity consultTab(String mobile) {
        // Each test account's password comes from pass, keyed by the mobile.
        RootMainActivity main = signIn(mobile, pass(mobile));
        // Clicking profileContainer brings up the tab whose ondoctors and historyCon lists callers
        // then read.
        click(main.getWindow().getDecorView(), R.id.profileContainer);
        return main;
    }

    /** Row 0 of the consultation history, once it holds the given rows, opened. */
    static ConsultingChatActivity openHistoryRow(RootMainActivity main, int rows) {
        RecyclerView list = historyTab(main);
        // Waiting for the exact count keeps row 0 from being clicked on a stale or half-filled
        // list.
        waitFor("history", () -> list.getAdapter().getItemCount() == rows);
        click(row(list, 0), R.id.DoctorContainer);
        return next(ConsultingChatActivity.class);
    }

    /** The consultant's queue (active or history) with its rows; row 0, the patient's, opened. */
    static ConsultingChatActivity openQueueRow(int rows, String patient) {
        // The queue activity must already be starting, so callers click active_acu or acu_history
        // just before calling this.
        DoctorPanelConsultants queue = next(DoctorPanelConsultants.class);
        RecyclerView list = queue.findViewById(R.id.historyCon);
        waitFor("queue", () -> list.getAdapter().getItemCount() == rows);
        // Row 0 is checked to belong to the expected patient before it is opened.
        assertEquals(patient, text(row(list, 0), R.id.textViewDoctorName));
        click(row(list, 0), R.id.DoctorContainer);
        return next(ConsultingChatActivity.class);
    }

    static DoctorsPanelMain desk(String mobile) {
        // The panel is opened from the drawer of the signed-in main screen.
        DoctorsPanelMain desk = drawer(signIn(mobile, pass(mobile)), R.id.drawerTable, DoctorsPanelMain.class);
        // A non-empty pezikatoCodeTV shows that the panel has loaded its data from the server.
        waitFor("desk", () -> !text(desk.getWindow().getDecorView(), R.id.pezikatoCodeTV).isEmpty());
        return desk;
    }

    /** The chat's message texts, bottom (newest) first, without the hint row. */
    static List<String> texts(RecyclerView msgs) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < msgs.getAdapter().getItemCount(); i++) {
            // View type 0 is the hint row, which has no message text to read.
            if (msgs.getAdapter().getItemViewType(i) != 0) {
                texts.add(text(row(msgs, i), R.id.textViewMsgTo));
            }
        }
        return texts;
    }

    /** Whether the row at position is laid out wholly inside the chat's list. */
    static boolean onScreen(RecyclerView msgs, int position) {
        View v = msgs.getLayoutManager().findViewByPosition(position);
        // A row that is not laid out returns null and counts as off screen, and a partly hidden
        // row fails the top or bottom bound.
        return v != null && v.getTop() >= 0 && v.getBottom() <= msgs.getHeight();
    }

    /** The row laid out at the bottom (position 0) once it shows the text. */
    static View bottom(RecyclerView msgs, String text) {
        waitFor(text, () -> {
            // Position 0 is read afresh on every poll, because rows are rebound while messages
            // arrive.
            View v = msgs.getLayoutManager().findViewByPosition(0);
            return v != null && v.findViewById(R.id.textViewMsgTo) != null && text(v, R.id.textViewMsgTo).equals(text);
        });
        // The view is looked up again after the wait, since the one seen inside the lambda is not
        // kept.
        return msgs.getLayoutManager().findViewByPosition(0);
    }

    /** The attach dialog: a picture picked in the gallery (a JPEG the phone's MediaStore lists), its note, sent. */
    static void sendPicture(ConsultingChatActivity chat, String name, String note) throws Exception {
        click(root(chat), R.id.attachBtn);
        View d = root(dialogWith(R.id.fromGalleryBtn));
        click(d, R.id.fromGalleryBtn);
        // The gallery request started by the button is taken here so its result can be returned to
        // the chat.
        IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // A MediaStore row is inserted, its DATA path is read back and a JPEG is written there, so
        // the picked content uri points to a real picture.
        Uri picked = chat.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        try (Cursor c = chat.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            jpeg(new File(c.getString(0)));
        }
        // The chat receives the picked uri as if the gallery had returned it.
        shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        type(d, R.id.editTextMsg, note);
        // Sending must show the success toast, and the same attach dialog d carries the note.
        MessagesTest.expectToast("پیام شما با موفقیت ارسال گردید", () -> click(d, R.id.sendBtn));
    }

    static RecyclerView historyTab(RootMainActivity main) {
        // The records tab shows the history list under historyCon.
        click(main.getWindow().getDecorView(), R.id.records);
        return main.findViewById(R.id.historyCon);
    }

    /** The consultant's reply from her own phone. */
    static void answer(Activity phone, String consultant, String reserveId, String msg) {
        // The consultant's own mobile and password sign the request, and "1" marks it as a
        // consultant message.
        await(l -> DataHelper.sendConsultantMessage(phone, consultant, pass(consultant), "1", msg, reserveId, l));
    }

    /** The consultation tab, Dr Ahmadi's row, her profile and its consultation dialog. */
    static Dialog consultationDialog(String mobile) {
        RootMainActivity main = consultTab(mobile);
        RecyclerView list = main.findViewById(R.id.ondoctors);
        waitFor("consultants", () -> list.getAdapter().getItemCount() == 2);
        click(row(list, 0), R.id.DoctorContainer);
        next(DoctorProfileActivity.class);
        // The dialog is returned only once its okBtnn exists, so callers can click at once.
        return waitDialog(R.id.okBtnn);
    }

    /** An earlier instant booking (type 1 text, 2 voice); returns the reserve id. */
    static String book(Activity phone, String mobile, int center, int type) throws Exception {
        // The reserve id is the response's data string, which callers pass to the cancel, answer
        // and end calls.
        return await(l -> DataHelper.ReserveConsultant(phone, mobile, pass(mobile), "" + center, "" + type, "1",
                "2090-02-02", "08:00", l)).getData().getString("data");
    }

    /** Sets the Persian picker on screen (date: years from now, month, day; time: hour, minute) and confirms. */
    static int pick(int... values) {
        // The main looper is idled first so the picker dialog is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> found = new ArrayList<>();
        collect(root(picker), found);
        // Three values mean the date picker, whose first value is an offset added to the year it
        // shows: 1 gives next year and -30 gives thirty years back.
        if (values.length == 3) {
            values[0] += found.get(0).getValue();
        }
        for (int i = 0; i < values.length; i++) {
            found.get(i).setValue(values[i]);
        }
        // The positive button confirms, and idling again lets the picker's result reach the dialog
        // that opened it.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the absolute year for a date, or the hour for a time.
        return values[0];
    }
}
