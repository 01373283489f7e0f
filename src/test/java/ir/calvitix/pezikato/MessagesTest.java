/*
 * Robolectric tests that drive the app's messaging screens end to end: comments on centre and
 * branch profiles and their moderation in the doctor and insurance panels, chats with attachments,
 * the inbox, medical records, and deleting conversations. Each test seeds server state through
 * DataHelper calls wrapped in await, opens screens as one of the users below, then polls the UI
 * with waitFor until the expected rows or toasts appear. The helpers at the bottom wrap the
 * repeated gestures, such as sending a message or attachment, confirming a delete, opening an
 * attachment or paging the comments list, and read a list back as a column of strings. Lists show
 * the newest item at row 0, so later steps read what earlier steps added at the top.
 */
package ir.calvitix.pezikato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.calvitix.pezikato.activities.ChatActivity;
import ir.calvitix.pezikato.activities.ConsultingChatActivity;
import ir.calvitix.pezikato.activities.DoctorProfileActivity;
import ir.calvitix.pezikato.activities.FreeInsuranceProfileActivity;
import ir.calvitix.pezikato.activities.RootMainActivity;
import ir.calvitix.pezikato.activities.doctors.Comments;
import ir.calvitix.pezikato.activities.doctors.DoctorPanelConversation;
import ir.calvitix.pezikato.activities.doctors.DoctorsPanelMain;
import ir.calvitix.pezikato.activities.insurance.InsuPanelConversation;
import ir.calvitix.pezikato.activities.insurance.InsuPanelMain;
import ir.calvitix.pezikato.utils.DataHelper;

/** Comments, chats, the inbox, medical records, the panels' answers and moderation. */
public class MessagesTest extends AppTest {
    /**
     * Logins for the four users the tests act as. Each is passed to as() to open the app as that
     * user, and together with pass(...) to the DataHelper calls that seed data.
     */
    static final String PATIENT = "09121111111", DOCTOR = "09122222222", KARIMI = "09123333333", OWNER = "09124444444";
    /**
     * Toast texts for a sent comment, for deleted conversations and for pressing send with nothing
     * typed. expectToast compares them with equals, so any change to the app's strings fails these
     * tests.
     */
    static final String SENT = "نظر شما ارسال گردید.", DELETED = "پیام های شما با موفقیت حذف گردید.", EMPTY = "لطفا پیام خود را وارد نمایید";
    /**
     * Failure toasts for a message that was not sent and a delete that was not done. Most tests
     * reach them with setOnline(false); the records test reaches NOT_SENT by deleting the picked
     * file.
     */
    static final String NOT_SENT = "خطا در ارسال پیام! لطفا دوباره تلاش نمایید", NOT_DELETED = "خطا در حذف پیام ها! لطفا دوباره تلاش نمایید";
    /**
     * BRANCH is the name a branch profile shows once it has loaded. LINK is a profile link with
     * id=1 and isInsurance=1; tapping it in a chat opens FreeInsuranceProfileActivity. The chat
     * test swaps in id=x to check an id that is not a number.
     */
    static final String BRANCH = "بیمه تکمیلی البرز، شعبه ونک", LINK = "https://clinic-app.example/users/centerprofile?id=1&isInsurance=1";

    /** A patient comments twice on a centre from its profile; the centre's panel lists both unapproved. */
    @Test
    public void commentOnCentreWaitsForApproval() {
        // Both comments go through the comment dialog of the profile that favourite() returns, and
        // each must end in the SENT toast.
        DoctorProfileActivity profile = favourite(as(PATIENT));
        comment(profile, "دکتر با حوصله توضیح داد");
        comment(profile, "زمان انتظار کوتاه بود");
        // an empty one, which the server refuses, is not reported as sent
        clickText(root(profile), "ثبت نظر");
        // The dialog is opened a third time and sent with its text field left empty.
        View empty = root(waitDialog(R.id.editTextMsg));
        expectToast("نظر شما ارسال نشد. لطفا دوباره تلاش نمایید", () -> click(empty, R.id.sendBtn));
        // The centre's panel shows three comments: the two just sent, then one that was already
        // approved. They are newest first, so row 0 holds the second comment.
        RecyclerView list = comments(drawer(as(DOCTOR), R.id.drawerTable, DoctorsPanelMain.class), R.id.commentsContainer, 3);
        assertEquals("زمان انتظار کوتاه بود", text(row(list, 0), R.id.comment));
        assertEquals(Arrays.asList("تاییدنشده", "تاییدنشده", "تاییدشده"), column(list, R.id.statusTV));
    }

    /** A comment from an insurance branch's profile (opened from the inbox): the branch's own panel approves it. */
    @Test
    public void commentOnBranchGoesToItsPanel() {
        Activity phone = phone();
        // Seeds a conversation from the patient so that row 1 of the inbox is the branch. Its
        // picture opens the branch profile.
        await(l -> DataHelper.sendMessage(phone, PATIENT, pass(PATIENT), 1, false, true, false, false, "سلام", 0, l));
        RecyclerView inbox = inbox(as(PATIENT));
        click(row(inbox, 1), R.id.imageViewImageViewDoctor);
        FreeInsuranceProfileActivity profile = next(FreeInsuranceProfileActivity.class);
        // The profile fills in its details asynchronously, so the comment button is used only
        // after the name reads BRANCH.
        waitFor("branch", () -> text(root(profile), R.id.name).equals(BRANCH));
        comment(profile, "کارکنان شعبه پاسخگو بودند");
        // The owner's insurance panel lists exactly this one comment.
        RecyclerView list = comments(drawer(as(OWNER), R.id.drawerInsuPanel, InsuPanelMain.class), R.id.commentsContainer, 1);
        // Accepting completes asynchronously, so the test polls the same row's status text until
        // it changes.
        click(row(list, 0), R.id.acceptBtn);
        waitFor("accepted", () -> text(row(list, 0), R.id.statusTV).equals("تاییدشده"));
    }

    /** A comment from the prompt after a consultation ends: the centre's profile opens on the comment dialog. */
    @Test
    public void commentPromptAfterConsultationEnds() throws Exception {
        Activity phone = phone();
        // Keeps the consultation id that the server returns under "data"; endConsultant needs it
        // to close the consultation as the doctor.
        String id = await(l -> DataHelper.ReserveConsultant(phone, PATIENT, pass(PATIENT), "2", "1", "1", "2090-02-02", "08:00", l)).getData().getString("data");
        await(l -> DataHelper.endConsultant(phone, DOCTOR, pass(DOCTOR), id, l));
        RootMainActivity main = as(PATIENT);
        click(root(main), R.id.profileContainer);
        // Opens the patient's records and switches their type, so that the history list holds the
        // one ended consultation.
        click(root(main), R.id.records);
        click(root(main), R.id.typeSelectBtn);
        RecyclerView history = main.findViewById(R.id.historyCon);
        waitFor("ended", () -> count(history) == 1);
        click(row(history, 0), R.id.DoctorContainer);
        next(ConsultingChatActivity.class);
        // The comment prompt opens by itself when the ended consultation's chat starts.
        waitDialog(R.id.yes_btn);
        // Lets at least one more poll run, so a prompt reopened by polling would show in the count
        // below.
        refresh();
        // asked once, not again with each poll
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.question_tv) != null
                && text(root(d), R.id.question_tv).contains("نظرتان")).count());
        // Answering yes opens the centre's profile with its comment dialog already showing, so
        // writeComment is used without pressing the profile's comment button.
        click(root(waitDialog(R.id.yes_btn)), R.id.yes_btn);
        next(DoctorProfileActivity.class);
        writeComment("مشاوره مفید بود");
        // The panel now shows two comments: this one at row 0 and the one the centre already had.
        RecyclerView list = comments(drawer(as(DOCTOR), R.id.drawerTable, DoctorsPanelMain.class), R.id.commentsContainer, 2);
        assertEquals("مشاوره مفید بود", text(row(list, 0), R.id.comment));
    }

    /** From a centre's profile the patient writes twice (an empty message is refused); the answer's link opens a branch to write to. */
    @Test
    public void chatWithCentreAndBranch() {
        clickText(root(favourite(as(PATIENT))), "ارسال پیام");
        ChatActivity chat = next(ChatActivity.class);
        RecyclerView thread = chat.findViewById(R.id.recyclerViewChat);
        // The chat starts with two messages already stored on the server.
        waitFor("history", () -> count(thread) == 2);
        expectToast(EMPTY, () -> click(root(chat), R.id.btn_send));
        // not sent with no network: the message stays typed
        setOnline(false);
        type(root(chat), R.id.text_send, "نوبت فردا صبح خالی است؟");
        expectToast(NOT_SENT, () -> click(root(chat), R.id.btn_send));
        // The typed text is read back after the failure, to check that it stayed in the field.
        assertEquals("نوبت فردا صبح خالی است؟", text(chat, R.id.text_send));
        setOnline(true);
        send(chat, "نوبت فردا صبح خالی است؟");
        send(chat, "برای نوار قلب");
        // Four rows: the two seeded messages plus the two just sent.
        assertEquals(4, count(thread));
        // two answers between two refreshes keep their order
        await(l -> DataHelper.sendMessage(phone(), DOCTOR, pass(DOCTOR), 1, false, false, true, false, "سلام", 0, l));
        await(l -> DataHelper.sendMessage(phone(), DOCTOR, pass(DOCTOR), 1, false, false, true, false, "بیمه ونک را ببینید " + LINK, 0, l));
        // The later answer, the one with the link, must be at row 0, and the earlier one at row 1.
        waitFor("answers", () -> count(thread) == 6 && text(row(thread, 0), R.id.textViewMsgTo).endsWith(LINK));
        assertEquals("سلام", text(row(thread, 1), R.id.textViewMsgTo));
        // the link's row, reused for the answer without a link, opens nothing
        RecyclerView.Adapter a = thread.getAdapter();
        // Builds a holder of the link row's view type and binds it to row 0 and then to row 1, as
        // recycling would. If the link's click handling survived the second bind, the click below
        // would start an activity.
        RecyclerView.ViewHolder reused = a.createViewHolder(thread, a.getItemViewType(0));
        a.bindViewHolder(reused, 0);
        a.bindViewHolder(reused, 1);
        reused.itemView.findViewById(R.id.toMsgBackground).performClick();
        // getNextStartedActivity returns null only when nothing was started since the queue was
        // last read.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        click(row(thread, 0), R.id.toMsgBackground);
        FreeInsuranceProfileActivity branch = next(FreeInsuranceProfileActivity.class);
        waitFor("branch", () -> text(root(branch), R.id.name).equals(BRANCH));
        clickText(root(branch), "ارسال پیام");
        ChatActivity insurance = next(ChatActivity.class);
        send(insurance, "بیمه تکمیلی نوار قلب را پوشش می دهد؟");
        // The branch chat is new, so it holds only the message just sent.
        assertEquals(1, count(insurance.findViewById(R.id.recyclerViewChat)));
        // a profile link whose id is no number opens nothing
        send(insurance, LINK.replace("id=1", "id=x"));
        // Row 0 is now the altered link message.
        click(row(insurance.findViewById(R.id.recyclerViewChat), 0), R.id.toMsgBackground);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The chat's attachments: camera, gallery and a PDF from the file picker, each with a note; they download and open. */
    @Test
    public void chatAttachmentsUploadAndOpen() throws Exception {
        // Row 0 of the patient's inbox is the centre's chat, which holds two seeded messages.
        click(row(inbox(as(PATIENT)), 0), R.id.conversationContainer);
        ChatActivity chat = next(ChatActivity.class);
        RecyclerView thread = chat.findViewById(R.id.recyclerViewChat);
        waitFor("history", () -> count(thread) == 2);
        // Pressing send before any file is chosen must only give a toast.
        View d = attach(chat, R.id.selectFromCameraBtn);
        expectToast("لطفا یک فایل انتخاب نمایید.", () -> click(d, R.id.sendBtn));
        // Pressing the camera button starts a capture, and takePhoto answers it.
        click(d, R.id.selectFromCameraBtn);
        takePhoto(chat);
        sendAttachment(chat, d, "عکس نسخه");
        View g = attach(chat, R.id.fromGalleryBtn);
        click(g, R.id.fromGalleryBtn);
        // A JPEG is written under DCIM, and its path is returned as the gallery's pick.
        galleryAnswers(chat, jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/lab.jpg")).getPath());
        sendAttachment(chat, g, "جواب آزمایش");
        View p = attach(chat, R.id.selectFromMemoryBtn);
        pickPdf(p);
        sendAttachment(chat, p, "گزارش");
        // Five rows: the two seeded messages plus three attachments. Newest first, row 0 is the
        // PDF, row 1 the gallery picture and row 2 the camera photo.
        assertEquals(5, count(thread));
        // open() downloads each attachment and taps it, returning the viewer intent it starts.
        Intent pdf = open(thread, 0), image = open(thread, 1);
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertEquals("image/*", image.getType());
        // handed to the viewer as content:// (Android 7 and newer refuse file://)
        assertEquals("content", pdf.getData().getScheme());
        assertEquals("content", image.getData().getScheme());
        // the downloaded picture's row, reused for the picture not downloaded, shows none
        RecyclerView.Adapter a = thread.getAdapter();
        // Row 1's picture was downloaded by open(), but row 2's was not. Binding row 2 into the
        // same holder must therefore clear the image left over from row 1.
        RecyclerView.ViewHolder reused = a.createViewHolder(thread, a.getItemViewType(1));
        a.bindViewHolder(reused, 1);
        a.bindViewHolder(reused, 2);
        assertNull(((ImageView) reused.itemView.findViewById(R.id.attachIvTo)).getDrawable());
    }

    /** The inbox lists the centre and the branch; a row opens its chat; each row deletes through its own side. */
    @Test
    public void inboxOpensAndDeletesConversations() {
        // Seeds a conversation with the branch, so the inbox has two rows: the centre, then the
        // branch.
        await(l -> DataHelper.sendMessage(phone(), PATIENT, pass(PATIENT), 1, false, true, false, false, "سلام بیمه", 0, l));
        RootMainActivity main = as(PATIENT);
        RecyclerView inbox = inbox(main);
        assertEquals(Arrays.asList("مریماحمدی", BRANCH), column(inbox, R.id.textViewFrom));
        // opened with no network, the chat loads once the network is back
        setOnline(false);
        click(row(inbox, 1), R.id.conversationContainer);
        ChatActivity chat = next(ChatActivity.class);
        setOnline(true);
        // The branch chat's single seeded message must arrive without reopening the chat.
        waitFor("branch chat", () -> count(chat.findViewById(R.id.recyclerViewChat)) == 1);
        // Each pass deletes the last row: first the branch, leaving the centre, then the centre,
        // leaving nothing. Null marks the expected empty list.
        for (String left : new String[]{"مریماحمدی", null}) {
            // The list is looked up again instead of kept, so each assertion reads the view the
            // screen holds after the delete.
            RecyclerView list = main.findViewById(R.id.recyclerViewConversations);
            deleteRow(list, count(list) - 1);
            RecyclerView now = main.findViewById(R.id.recyclerViewConversations);
            assertEquals(left == null ? Arrays.asList() : Arrays.asList(left), column(now, R.id.textViewFrom));
        }
        // A fresh login also shows no rows, which checks that the deletes reached the server.
        assertEquals(0, count(inbox(as(PATIENT))));
    }

    /** Medical records from the drawer: a note (an empty one is refused) and a PDF with a note, listed back in order. */
    @Test
    public void medicalRecordsKeepFilesWithNotes() throws Exception {
        click(root(as(PATIENT)), R.id.drawerMedicalRecords);
        ChatActivity records = next(ChatActivity.class);
        // The records screen reuses ChatActivity and is told apart by its page title.
        assertEquals(records.getString(R.string.myMedicalHistory), text(root(records), R.id.pageTitle));
        RecyclerView list = records.findViewById(R.id.recyclerViewChat);
        expectToast(EMPTY, () -> click(root(records), R.id.btn_send));
        send(records, "فشار خون ۱۲ روی ۸");
        // The attach dialog carries a title of its own on the records screen.
        View d = attach(records, R.id.selectFromMemoryBtn);
        assertEquals("افزودن پرونده", text(d, R.id.dialTitle));
        pickPdf(d);
        // the picked file gone before sending: the upload fails and says so
        new File(Environment.getExternalStorageDirectory(), "report.pdf").delete();
        expectToast(NOT_SENT, () -> click(d, R.id.sendBtn));
        // The dialog is opened again and the PDF is written and picked again, because the failed
        // attempt used up both.
        View again = attach(records, R.id.selectFromMemoryBtn);
        pickPdf(again);
        sendAttachment(records, again, "نوار قلب");
        refresh();
        // After a refresh, only the PDF's note and the text note are listed, newest first. The
        // failed upload left no row.
        assertEquals(Arrays.asList("نوار قلب", "فشار خون ۱۲ روی ۸"), column(list, R.id.textViewMsgTo));
    }

    /** The doctor answers a patient from the panel; the thread keeps its order; she deletes it from the chat and another from the list. */
    @Test
    public void centreAnswersAndDeletesConversations() throws Exception {
        // Seeds a message from a second patient, so the panel lists two conversations.
        await(l -> DataHelper.sendMessage(phone(), KARIMI, pass(KARIMI), 2, true, false, false, false, "نوبت می دهید؟", 0, l));
        DoctorsPanelMain desk = drawer(as(DOCTOR), R.id.drawerTable, DoctorsPanelMain.class);
        click(root(desk), R.id.userMsgContainer);
        DoctorPanelConversation list = next(DoctorPanelConversation.class);
        RecyclerView rows = list.findViewById(R.id.recyclerViewConversations);
        waitFor("conversations", () -> count(rows) == 2);
        // The newly seeded conversation is listed first.
        assertEquals(Arrays.asList("حسن کریمی", "علی رضایی"), column(rows, R.id.textViewFrom));
        click(row(rows, 1), R.id.conversationContainer);
        ChatActivity chat = next(ChatActivity.class);
        RecyclerView thread = chat.findViewById(R.id.recyclerViewChat);
        waitFor("history", () -> count(thread) == 2);
        expectToast(EMPTY, () -> click(root(chat), R.id.btn_send));
        send(chat, "بله، ساعت ۱۷");
        refresh();
        // Newest first: the reply above the two seeded messages.
        assertEquals(Arrays.asList("بله، ساعت ۱۷", "سلام، شنبه تا چهارشنبه ۱۶ تا ۲۰", "سلام، ساعت کاری مطب چیست؟"),
                column(thread, R.id.textViewMsgTo));
        // with no network nothing is deleted, from the chat or the list
        setOnline(false);
        click(root(chat), R.id.deleteConvBtn);
        expectToast(NOT_DELETED, () -> click(root(dialogWith(R.id.yes_btn)), R.id.yes_btn));
        assertFalse(chat.isFinishing());
        // The list's delete fails offline too, and both rows stay.
        click(row(rows, 0), R.id.deleteConvBtn);
        expectToast(NOT_DELETED, () -> click(root(dialogWith(R.id.yes_btn)), R.id.yes_btn));
        assertEquals(2, count(rows));
        setOnline(true);
        // Back online, the delete from the chat succeeds and closes the chat.
        click(root(chat), R.id.deleteConvBtn);
        expectToast(DELETED, () -> click(root(dialogWith(R.id.yes_btn)), R.id.yes_btn));
        assertTrue(chat.isFinishing());
        // The list was not reloaded after the chat's delete, so it still shows that conversation.
        // Deleting row 0 leaves just it, and reopening the screen below shows the list empty.
        deleteRow(rows, 0);
        assertEquals(Arrays.asList("علی رضایی"), column(rows, R.id.textViewFrom));
        click(root(desk), R.id.userMsgContainer);
        DoctorPanelConversation again = next(DoctorPanelConversation.class);
        waitFor("reloaded", () -> again.findViewById(R.id.emptyTv).getVisibility() == View.VISIBLE);
    }

    /**
     * Answers from an insurance branch's panel, and the inbox's two insurance rows: the owner answers a user and deletes that
     * conversation from the panel's list, then deletes, as a user, her own chat with another branch; her support chat stays.
     */
    @Test
    public void branchAnswersAndDeletesFromPanelAndInbox() throws Exception {
        Activity phone = phone();
        // Three conversations are seeded: one from the patient to the owner's branch, and two that
        // the owner sends herself.
        await(l -> DataHelper.sendMessage(phone, PATIENT, pass(PATIENT), 1, false, true, false, false, "قرارداد جدید دارید؟", 0, l));
        await(l -> DataHelper.sendMessage(phone, OWNER, pass(OWNER), 1, true, false, false, false, "سوال درباره تمدید", 0, l));
        await(l -> DataHelper.sendMessage(phone, OWNER, pass(OWNER), 2, false, true, false, false, "سلام همکار", 0, l));
        RootMainActivity main = as(OWNER);
        RecyclerView inbox = inbox(main);
        // The owner's inbox as a user shows two rows: the support chat and the other branch.
        assertEquals(Arrays.asList("پشتیبانی پزیکاتو", "بیمه سلامت، شعبه مشهد"), column(inbox, R.id.textViewFrom));
        InsuPanelMain panel = drawer(main, R.id.drawerInsuPanel, InsuPanelMain.class);
        clickText(root(panel), "پیام های کاربران");
        // The branch panel lists only the patient's conversation.
        RecyclerView rows = next(InsuPanelConversation.class).findViewById(R.id.recyclerViewConversations);
        waitFor("conversations", () -> count(rows) == 1);
        click(row(rows, 0), R.id.conversationContainer);
        ChatActivity chat = next(ChatActivity.class);
        RecyclerView thread = chat.findViewById(R.id.recyclerViewChat);
        waitFor("question", () -> count(thread) == 1);
        send(chat, "بله، از اول ماه");
        assertEquals(Arrays.asList("بله، از اول ماه", "قرارداد جدید دارید؟"), column(thread, R.id.textViewMsgTo));
        // The conversation is deleted from the panel's list while the chat is still open on it.
        deleteRow(rows, 0);
        assertEquals(0, count(rows));
        clickText(root(panel), "پیام های کاربران");
        InsuPanelConversation again = next(InsuPanelConversation.class);
        waitFor("reloaded", () -> again.findViewById(R.id.emptyTv).getVisibility() == View.VISIBLE);
        // Row 1 of the inbox, the chat with the other branch, is deleted from the user side.
        deleteRow(main.findViewById(R.id.recyclerViewConversations), 1);
        assertEquals(Arrays.asList("پشتیبانی پزیکاتو"), column(main.findViewById(R.id.recyclerViewConversations), R.id.textViewFrom));
        // A fresh login shows only the support chat, which checks the delete on the server.
        assertEquals(Arrays.asList("پشتیبانی پزیکاتو"), column(inbox(as(OWNER)), R.id.textViewFrom));
    }

    /** The doctor accepts, denies (after accepting) and deletes comments; only the accepted one reaches the public profile. */
    @Test
    public void moderatedCommentsReachTheProfile() {
        Activity phone = phone();
        // Three comments are sent to the doctor's centre.
        for (String c : new String[]{"پزشک دلسوزی است", "دیر رسیدند", "تبلیغ"}) {
            await(l -> DataHelper.sendCommentForCenter(phone, KARIMI, pass(KARIMI), 2, c, 0, l));
        }
        // Four rows, newest first: the three new comments at rows 0 to 2, and the centre's
        // approved comment at row 3.
        RecyclerView list = comments(drawer(as(DOCTOR), R.id.drawerTable, DoctorsPanelMain.class), R.id.commentsContainer, 4);
        // Accepting rows 2 and 1 approves the first two comments sent, so three of the four rows
        // read approved.
        click(row(list, 2), R.id.acceptBtn);
        click(row(list, 1), R.id.acceptBtn);
        waitFor("accepted", () -> column(list, R.id.statusTV).equals(Arrays.asList("تاییدنشده", "تاییدشده", "تاییدشده", "تاییدشده")));
        // Denying row 1 makes it unapproved again, and deleting row 0 removes the last comment
        // sent.
        click(row(list, 1), R.id.denyBtn);
        click(row(list, 0), R.id.deleteBtn);
        waitFor("moderated", () -> column(list, R.id.statusTV).equals(Arrays.asList("تاییدنشده", "تاییدشده", "تاییدشده")));
        DoctorProfileActivity profile = favourite(as(PATIENT));
        RecyclerView shown = profile.findViewById(R.id.commentsRecycler);
        waitFor("comments", () -> count(shown) == 2);
        // The public profile lists only approved comments: the first one sent and the one the
        // centre already had.
        assertEquals(Arrays.asList("پزشک دلسوزی است", "دکتر بسیار دقیق و خوش‌برخورد"), column(shown, R.id.comment));
    }

    /** Moderation the server refuses (the doctor's other phone deleted both comments first): the list keeps them as they were. */
    @Test
    public void refusedModerationChangesNothing() throws Exception {
        Activity phone = phone();
        // Adds one comment, so the panel shows two.
        await(l -> DataHelper.sendCommentForCenter(phone, KARIMI, pass(KARIMI), 2, "نوبت دهی منظم بود", 0, l));
        RecyclerView list = comments(drawer(as(DOCTOR), R.id.drawerTable, DoctorsPanelMain.class), R.id.commentsContainer, 2);
        // Fetches the comments through the API and deletes each one behind the list's back, so
        // every click below is refused by the server.
        JSONArray shown = await(l -> DataHelper.getComments(phone, DOCTOR, pass(DOCTOR), 0, 0, l)).getData().getJSONArray("data");
        for (int i = 0; i < shown.length(); i++) {
            int id = shown.getJSONObject(i).getInt("id");
            await(l -> DataHelper.deleteComments(phone, DOCTOR, pass(DOCTOR), false, id, l));
        }
        click(row(list, 0), R.id.acceptBtn);
        click(row(list, 1), R.id.denyBtn);
        click(row(list, 1), R.id.deleteBtn);
        // Waits until no waiting dialog is left, so all three requests have come back.
        waitFor("the refusals", () -> dialogWith(R.id.waiting_layout_tv) == null);
        // The statuses read exactly as before the clicks.
        assertEquals(Arrays.asList("تاییدنشده", "تاییدشده"), column(list, R.id.statusTV));
    }

    /** The comments list, ten a page: a gesture at the bottom asks for one page; after the last (empty) one a pull pages again. */
    @Test
    public void commentsPageOncePerGestureAndAgainAfterAPull() {
        Activity phone = phone();
        // Twenty new comments plus the one the centre had make twenty-one.
        for (int i = 1; i <= 20; i++) {
            String c = "نظر " + i;
            await(l -> DataHelper.sendCommentForCenter(phone, KARIMI, pass(KARIMI), 2, c, 0, l));
        }
        // The first page holds ten comments.
        RecyclerView list = comments(drawer(as(DOCTOR), R.id.drawerTable, DoctorsPanelMain.class), R.id.commentsContainer, 10);
        SwipeRefreshLayout swipe = ((Activity) list.getContext()).findViewById(R.id.swipe);
        // Each gesture adds at most one page: 10 to 20, then 20 to 21 because the third page has a
        // single comment, then it stays at 21 because the fourth page is empty.
        for (int rows : new int[]{20, 21, 21}) {
            atBottom(list, swipe);
            assertEquals(rows, count(list));
        }
        // A pull resets the list to its first page, and paging works again afterwards.
        pull((Activity) list.getContext(), R.id.swipe);
        waitFor("first page", () -> !swipe.isRefreshing());
        assertEquals(10, count(list));
        atBottom(list, swipe);
        assertEquals(20, count(list));
    }

    // ------------------------------------------------------------------ helpers

    /** A fling at the list's last row: the scroll settles, then stops (two scroll states); the page asked for comes. */
    static void atBottom(RecyclerView list, SwipeRefreshLayout swipe) {
        // Jumps to the last row and lets the main looper settle for 100 ms.
        list.scrollToPosition(count(list) - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A real scroll produces the scroll-state changes that the list's paging listens for.
        // Idling 1000 ms lets the scroll finish.
        list.smoothScrollBy(0, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Returns only after the refresh indicator is off, that is once the requested page has
        // arrived or none was requested.
        waitFor("page", () -> !swipe.isRefreshing());
    }

    /**
     * Opens the chats tab and returns the conversations list without waiting for it to fill.
     */
    static RecyclerView inbox(RootMainActivity main) {
        click(root(main), R.id.chatContainer);
        return main.findViewById(R.id.recyclerViewConversations);
    }

    static void comment(Activity profile, String text) {
        clickText(root(profile), "ثبت نظر");
        writeComment(text);
    }

    static void writeComment(String text) {
        // Waits for the comment dialog to show, then types and sends. Only the SENT toast counts
        // as success.
        View d = root(waitDialog(R.id.editTextMsg));
        type(d, R.id.editTextMsg, text);
        expectToast(SENT, () -> click(d, R.id.sendBtn));
    }

    /** A panel's comments screen with its first page of n comments. */
    static RecyclerView comments(Activity panel, int button, int n) {
        // Opens the comments screen from the panel's button and waits until exactly n rows are
        // shown.
        click(root(panel), button);
        RecyclerView list = next(Comments.class).findViewById(R.id.recyclerView);
        waitFor("comments", () -> count(list) == n);
        return list;
    }

    static void deleteRow(RecyclerView list, int position) {
        // Confirms in the yes/no dialog. A delete counts as done only after the DELETED toast, and
        // position counts from the newest row.
        click(row(list, position), R.id.deleteConvBtn);
        expectToast(DELETED, () -> click(root(dialogWith(R.id.yes_btn)), R.id.yes_btn));
    }

    /** Types and sends a message; it shows at the bottom with the next refresh. */
    static void send(ChatActivity chat, String msg) {
        RecyclerView thread = chat.findViewById(R.id.recyclerViewChat);
        type(root(chat), R.id.text_send, msg);
        click(root(chat), R.id.btn_send);
        // The message shows at row 0 because the thread lists newest first.
        waitFor(msg, () -> count(thread) > 0 && text(row(thread, 0), R.id.textViewMsgTo).equals(msg));
    }

    /** Lets the chat's 3 s refresh run once more. */
    static void refresh() throws InterruptedException {
        // Sleeps for longer than one 3 s period so that at least one refresh has come due. The
        // waitFor with an always-true condition then passes once through that helper.
        Thread.sleep(4000);
        waitFor("refresh", () -> true);
    }

    /** The chat's attach dialog, opened anew. */
    static View attach(ChatActivity chat, int button) {
        click(root(chat), R.id.attachBtn);
        // Returns the dialog's root view, found by the button it contains.
        return root(dialogWith(button));
    }

    static void sendAttachment(ChatActivity chat, View dialog, String note) {
        RecyclerView thread = chat.findViewById(R.id.recyclerViewChat);
        type(dialog, R.id.editTextMsg, note);
        click(dialog, R.id.sendBtn);
        // Waits until the note shows at row 0.
        waitFor(note, () -> count(thread) > 0 && text(row(thread, 0), R.id.textViewMsgTo).equals(note));
        // The sender's new row still offers a download: the file is not taken as already present
        // on the phone.
        assertEquals(View.VISIBLE, row(thread, 0).findViewById(R.id.toDownloadContainer).getVisibility());
    }

    /** A PDF on the phone's storage, chosen in the file picker. */
    static void pickPdf(View dialog) throws Exception {
        // Writes a tiny file holding only a PDF header line and an end-of-file marker under
        // report.pdf. It overwrites any earlier copy.
        File pdf = new File(Environment.getExternalStorageDirectory(), "report.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4\n%%EOF\n".getBytes());
        }
        click(dialog, R.id.selectFromMemoryBtn);
        // The picker is an AlertDialog that lists file names. The item is chosen by its position
        // in that list; if report.pdf were missing, indexOf would give -1.
        waitFor("picker", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(Arrays.asList(shadowOf(picker).getItems()).indexOf("report.pdf"));
    }

    /** Downloads a message's attachment and taps it: the viewer it starts. */
    static Intent open(RecyclerView thread, int position) {
        click(row(thread, position), R.id.toDownloadBtn);
        // The download is complete when its container is hidden.
        waitFor("download", () -> row(thread, position).findViewById(R.id.toDownloadContainer).getVisibility() == View.GONE);
        // Drains the intents already queued, so the one returned below is the viewer started by
        // the tap.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the camera and the gallery, started earlier
        }
        click(row(thread, position), R.id.attachIvTo);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void expectToast(String text, Runnable action) {
        // Counts the toasts first, so that only a newer toast with exactly this text satisfies the
        // wait. An older identical toast does not count.
        int before = ShadowToast.shownToastCount();
        action.run();
        waitFor(text, () -> ShadowToast.shownToastCount() > before && text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static int count(RecyclerView list) {
        // A list with no adapter yet counts as empty, so waits on a screen that is still loading
        // do not throw.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Collects the text of one view from every row, from row 0 downward.
     */
    static List<String> column(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            out.add(text(row(list, i), id));
        }
        return out;
    }
}
