/*
 * Drives the patient's own screens end to end under Robolectric: profile editing and picture
 * upload, health news, the notification archive, FAQ, about, support chat and the update dialog.
 * Each test signs in through the inherited helpers, opens a screen from the drawer, acts on its
 * views or dialogs, then polls until the views or the shared server's tables show the result. The
 * server's private "db" map is read only through rows, which deep-copies a table under the
 * server's monitor; serverRow finds one record in it. A test that changes the global news URL puts
 * it back in a finally block.
 */
package ir.calvitix.pezikato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ir.calvitix.pezikato.activities.AboutUs;
import ir.calvitix.pezikato.activities.ChatActivity;
import ir.calvitix.pezikato.activities.DoctorProfileActivity;
import ir.calvitix.pezikato.activities.FaqActivity;
import ir.calvitix.pezikato.activities.NewsCategories;
import ir.calvitix.pezikato.activities.NewsPostSingle;
import ir.calvitix.pezikato.activities.NewsPostsList;
import ir.calvitix.pezikato.activities.NotificationMessages;
import ir.calvitix.pezikato.activities.ProfileActivity;
import ir.calvitix.pezikato.activities.RootMainActivity;
import ir.calvitix.pezikato.activities.doctors.DoctorsPanelMain;
import ir.calvitix.pezikato.fragments.NewsCategories1;
import ir.calvitix.pezikato.fragments.NewsCategories2;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.FirebaseMsgService;
import pl.aprilapps.easyphotopicker.EasyImage;

/** Own profile, health news, notification archive, FAQ, about, support, update. */
public class ProfileInfoTest extends AppTest {

    /** Edit names, gender, email and birth date (a future one is refused), then the picture from the camera. */
    @Test
    public void editProfileAndPicture() throws Exception {
        // The same signed-in patient's server record is looked up by mobile later in this test, so
        // the profile and the server row belong to one user.
        ProfileActivity profile = drawer(patient(), R.id.drawerProfile, ProfileActivity.class);
        click(root(profile), R.id.myButton);
        // The edit form lives in the dialog's window, not the activity, so each field is typed
        // through the dialog's decor view.
        Dialog edit = waitDialog(R.id.okBtn);
        type(edit.getWindow().getDecorView(), R.id.firstName, "سارا");
        type(edit.getWindow().getDecorView(), R.id.lastName, "محمدی");
        type(edit.getWindow().getDecorView(), R.id.email, "sara@example.com");
        edit.findViewById(R.id.sexFemale).performClick();
        TextView birth = edit.findViewById(R.id.birthDate);
        // One year forward from today is a future date. The toast shows the picker refused it, and
        // the field keeps the value it already had.
        pickDate(birth, 1, 0, 0);
        assertEquals("تاریخ تولد را اشتباه انتخاب نموده اید!", ShadowToast.getTextOfLatestToast());
        assertEquals("1370/5/3", birth.getText().toString());
        // Thirty years back, with the month and day set, is a past date. Its shown text depends on
        // today, so it is captured instead of written out.
        pickDate(birth, -30, 4, 8);
        String picked = birth.getText().toString();
        click(edit.getWindow().getDecorView(), R.id.okBtn);
        TextView name = profile.findViewById(R.id.name);
        // The card refreshes asynchronously after OK, so the test polls until the first and last
        // names show joined by a space.
        waitFor("profile card", () -> name.getText().toString().equals("سارا محمدی"));
        assertEquals("sara@example.com", text(profile, R.id.email));
        assertEquals("مونث", text(profile, R.id.sex));
        assertEquals(picked, text(profile, R.id.birthDate));
        // The stored user must hold the same string the card shows, which proves the birthday is
        // saved in its displayed form.
        assertEquals(picked, User.getUserData(profile).getBirthday());

        click(root(profile), R.id.changeUserImg);
        // In this file the yes button leads to the camera and the no button to the gallery.
        click(waitDialog(R.id.yes_btn).getWindow().getDecorView(), R.id.yes_btn);
        takePhoto(profile);
        // The upload is asynchronous. The test waits until the user's img field on the server
        // becomes a JSON primitive.
        waitFor("picture on the server", () -> serverRow("users", "09121111111").get("img").isJsonPrimitive());
        ImageView picture = profile.findViewById(R.id.imageViewUser);
        // The picture on screen must be the new bitmap, checked by the width it was loaded at.
        assertEquals(800, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    /** The profile picture from the gallery, the app's folder not made yet: an item without a file is passed over, a picture is uploaded. */
    @Test
    public void galleryPictureUploads() throws Exception {
        ProfileActivity profile = drawer(patient(), R.id.drawerProfile, ProfileActivity.class);
        // Two rounds, each opening the picker dialog again: the first answers with an item that
        // has no file, which must be passed over; the second answers with a JPEG.
        for (String path : withoutAppFolder()) {
            click(root(profile), R.id.changeUserImg);
            click(root(waitDialog(R.id.no_btn)), R.id.no_btn);
            galleryAnswers(profile, path);
        }
        // The check comes after both rounds, so the upload can come only from the JPEG, with no
        // failure left behind by the fileless item.
        waitFor("picture on the server", () -> serverRow("users", "09121111111").get("img").isJsonPrimitive());
    }

    /** The same on RootMainActivity's gallery callback (nothing in the app starts it either). */
    @Test
    public void mainScreenGalleryResultUploads() throws Exception {
        RootMainActivity main = patient();
        for (String path : withoutAppFolder()) {
            // The pick is started on the main activity itself, so its own result callback receives
            // the gallery answer.
            main.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1001);
            galleryAnswers(main, path);
        }
        waitFor("picture on the server", () -> serverRow("users", "09121111111").get("img").isJsonPrimitive());
    }

    /** The profile picture through RootMainActivity's camera callback (nothing in the app starts it): it uploads without a profile fragment. */
    @Test
    public void mainScreenCameraResultUploads() throws Exception {
        RootMainActivity main = patient();
        // EasyImage starts the camera request from the main activity, so takePhoto's result lands
        // in that activity's callback and no profile screen exists.
        EasyImage.openCamera(main, 0);
        takePhoto(main);
        waitFor("picture on the server", () -> serverRow("users", "09121111111").get("img").isJsonPrimitive());
    }

    /** Health news: tabs, categories, posts, the article with its hit count, share. */
    @Test
    public void readHealthNews() {
        NewsCategories news = drawer(patient(), R.id.drawerBlog, NewsCategories.class);
        ViewPager pager = news.findViewById(R.id.catsViewPager);
        click(root(news), R.id.salamat);
        assertEquals(1, pager.getCurrentItem());
        // Both tab buttons must switch the pager page and give the chosen tab the highlight
        // colour.
        assertEquals(Color.parseColor("#00aaaa"), ((ColorDrawable) news.findViewById(R.id.salamat).getBackground()).getColor());
        click(root(news), R.id.akhbar);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(Color.parseColor("#00aaaa"), ((ColorDrawable) news.findViewById(R.id.akhbar).getBackground()).getColor());

        // The category list is taken from the first NewsCategories1 fragment. get() throws if that
        // tab's fragment is missing.
        RecyclerView cats = news.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NewsCategories1).findFirst().get().getView().findViewById(R.id.recyclerCats);
        // laidOutRow waits for at least two categories and then clicks the first one.
        laidOutRow(cats, 2).performClick();
        NewsPostsList list = next(NewsPostsList.class);
        RecyclerView posts = list.findViewById(R.id.recyclerCats);
        View first = laidOutRow(posts, 2);
        String title = ((TextView) first.findViewById(R.id.newsPostTitle)).getText().toString();
        // The hit count is read before the post opens, so the single increment can be checked
        // later.
        int hits = serverRow("newsPosts", title).get("hits").getAsInt();
        final NewsPostSingle single;
        // The server's requests hold this same monitor, so while the test holds it the article
        // cannot load. Sharing inside this block therefore uses only the title the list passed on.
        synchronized (server) {
            first.performClick();
            single = next(NewsPostSingle.class);
            // shared before the article has arrived: the title the list gave
            click(root(single), R.id.shareBtn);
            // The share is sent through a chooser, and EXTRA_INTENT carries the inner send intent
            // with the text.
            Intent early = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(early.getStringExtra(Intent.EXTRA_TEXT).startsWith(title + "..."));
        }
        // Once the lock is released, the article request is served and the title matches the
        // list's.
        waitFor("article", () -> text(single, R.id.title).equals(title));
        // Opening the post must raise the server's count by exactly one.
        waitFor("hit", () -> serverRow("newsPosts", title).get("hits").getAsInt() == hits + 1);
        click(root(single), R.id.shareBtn);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(title + "..."));
    }

    /** Health news with the news server out of reach: both tabs stop their loading spinners. */
    @Test
    public void healthNewsOutOfReachStopsLoading() {
        // The global URL is saved so the finally block can restore it for later tests.
        String news = DataHelper.NewsbaseApiUrl;
        // This points the news requests at a local address where no answer is expected, so both
        // tabs get a failure.
        DataHelper.NewsbaseApiUrl = "http://127.0.0.1:9/news";
        try {
            NewsCategories screen = drawer(patient(), R.id.drawerBlog, NewsCategories.class);
            // Counts the fragments of either tab whose SwipeRefreshLayout has stopped refreshing.
            // It must reach two, one per tab.
            waitFor("both tabs' answers", () -> screen.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof NewsCategories1 || f instanceof NewsCategories2)
                    .filter(f -> !((SwipeRefreshLayout) f.getView().findViewById(R.id.mainSwipe)).isRefreshing()).count() == 2);
        } finally {
            DataHelper.NewsbaseApiUrl = news;
        }
    }

    /** The push token reaches the server at start; pushes land in the archive, the doctor desk lists its group's, a row opens its link, and all are deleted. */
    @Test
    public void notificationArchive() {
        RootMainActivity main = signIn("09122222222", "2222");
        waitFor("push token", () -> serverRow("users", "09122222222").has("token"));
        // The token stored on the server must equal the one FirebaseInstanceId gives.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), serverRow("users", "09122222222").get("token").getAsString());
        // The messaging service is built directly and given RemoteMessages, as a push would. The
        // first message targets all users, the second targets doctors.
        FirebaseMsgService push = Robolectric.buildService(FirebaseMsgService.class).create().get();
        push.onMessageReceived(new RemoteMessage(Map.of("title", "اخبار", "msg", "نسخه جدید", "link", "pezikato.ir/news", "target", "all")));
        push.onMessageReceived(new RemoteMessage(Map.of("title", "عضویت", "msg", "عضویت شما تمدید شد", "link", "", "target", "doctors")));
        DoctorsPanelMain desk = drawer(main, R.id.drawerTable, DoctorsPanelMain.class);
        // The doctor desk's messages screen lists only the doctors' message, so its count is one.
        NotificationMessages doctors = drawer(desk, R.id.messagesContainer, NotificationMessages.class);
        RecyclerView doctorRows = doctors.findViewById(R.id.recyclerView);
        assertEquals("عضویت شما تمدید شد", ((TextView) laidOutRow(doctorRows, 1).findViewById(R.id.notifMsg)).getText().toString());
        assertEquals(1, doctorRows.getAdapter().getItemCount());
        // The archive lists both messages, in the order they were received.
        NotificationMessages archive = drawer(doctors, R.id.drawerNotifArchive, NotificationMessages.class);
        RecyclerView rows = archive.findViewById(R.id.recyclerView);
        View first = laidOutRow(rows, 2);
        assertEquals("نسخه جدید", ((TextView) first.findViewById(R.id.notifMsg)).getText().toString());
        assertEquals("عضویت", ((TextView) rows(rows).get(1).findViewById(R.id.notifTitle)).getText().toString());
        assertTrue(first.performClick());
        // The link has no scheme, and the row opens it as an http URL in an ACTION_VIEW intent.
        assertEquals(Uri.parse("http://pezikato.ir/news"), started(Intent.ACTION_VIEW).getData());
        // The delete control is the first child of the ripple container. After the yes button
        // confirms, the list is empty and the empty-state text shows.
        assertTrue(((ViewGroup) archive.findViewById(R.id.deleteConvBtnRipple)).getChildAt(0).performClick());
        click(waitDialog(R.id.yes_btn).getWindow().getDecorView(), R.id.yes_btn);
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, archive.findViewById(R.id.emptyTv).getVisibility());
    }

    /** The FAQ: the server's questions; a tap opens the answer. */
    @Test
    public void faqAnswerOpensOnTap() {
        FaqActivity faq = drawer(patient(), R.id.drawerFaq, FaqActivity.class);
        LinearLayout container = faq.findViewById(R.id.container);
        // Three question blocks are expected from the server's FAQ.
        waitFor("questions", () -> container.getChildCount() == 3);
        ViewGroup first = (ViewGroup) container.getChildAt(0);
        // Each block's first child is a group whose first child is the question text. The block's
        // second child is the answer, hidden until tapped.
        TextView question = (TextView) ((ViewGroup) first.getChildAt(0)).getChildAt(0);
        assertEquals("چگونه نوبت بگیرم؟", question.getText().toString());
        assertEquals(View.GONE, first.getChildAt(1).getVisibility());
        // Tapped at once, before the screen's 1.5 s late wiring of the questions.
        assertTrue(question.performClick());
        // 300 ms is shorter than the late wiring, so the answer showing proves the early tap alone
        // opened it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, first.getChildAt(1).getVisibility());
    }

    /** About: the version name and code. */
    @Test
    public void aboutShowsVersion() {
        AboutUs about = drawer(patient(), R.id.drawerAbout, AboutUs.class);
        assertEquals("نسخه فعلی : 1.0.1", text(about, R.id.versionTv));
    }

    /** The drawer's support item opens the support centre's profile, where the user sends it a message. */
    @Test
    public void supportCentreTakesMessages() {
        DoctorProfileActivity support = drawer(patient(), R.id.drawerSupport, DoctorProfileActivity.class);
        // The support profile loads asynchronously, so the test waits for the centre's name.
        waitFor("support centre", () -> text(support, R.id.textViewDoctorName).equals("پشتیبانی پزیکاتو"));
        ViewGroup sendMsg = support.findViewById(R.id.sendMsgContainer);
        // The tappable element of the send-message block sits two levels down.
        assertTrue(((ViewGroup) sendMsg.getChildAt(0)).getChildAt(0).performClick());
        ChatActivity chat = next(ChatActivity.class);
        // The chat must be opened for the support centre's id, which is 1 here.
        assertEquals(1, chat.getIntent().getIntExtra("centerId", 0));
        type(root(chat), R.id.text_send, "سلام پشتیبانی");
        click(root(chat), R.id.btn_send);
        // The sent text must reach the server's chats table under that same centre id.
        waitFor("message", () -> rows("chats").stream().anyMatch(c -> c.get("center_id").getAsInt() == 1
                && c.get("text").getAsString().equals("سلام پشتیبانی")));
    }

    /** The server's newer version brings the update dialog; its download and Google Play buttons open their links. */
    @Test
    public void updateDialogOffersDownload() {
        // The release is set before sign-in, so the start-up version check finds a newer one.
        server.release(2);
        patient();
        Dialog update = waitDialog(R.id.direct_dl);
        assertEquals("نسخه جدید پزیکاتو منتشر شد. لطفا برنامه را به‌روز کنید.",
                ((TextView) update.findViewById(R.id.question_tv)).getText().toString());
        // Only the direct and Google Play buttons are offered; the other store button stays
        // hidden.
        assertEquals(View.GONE, update.findViewById(R.id.bazar_dl).getVisibility());
        click(update.getWindow().getDecorView(), R.id.direct_dl);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The direct download link is built from the test server's base URL.
        assertEquals(Uri.parse(server.url() + "/users/pages/Download"), download.getData());
        click(update.getWindow().getDecorView(), R.id.google_dl);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=ir.calvitix.pezikato"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }

    // ------------------------------------------------------------------ helpers

    private static RootMainActivity patient() {
        return signIn("09121111111", "1111");
    }

    /** Opens the Persian date picker from the button, moves it from today by the given years/month/day, and confirms. */
    private static void pickDate(TextView button, int years, int month, int day) {
        // The click shows the dialog only after the main looper runs, so the test idles before
        // reading the latest dialog.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        // The NumberPickers are collected in view-tree order, and this method treats them as year,
        // month and day.
        collect(root(picker), pickers);
        pickers.get(0).setValue(pickers.get(0).getValue() + years);
        // Month and day are set only when moving backwards. A forward move changes just the year.
        if (years < 0) {
            pickers.get(1).setValue(month);
            pickers.get(2).setValue(day);
        }
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling again runs the confirm callback, which sets the field text or shows the refusal
        // toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Removes the pezikato folder that the launch made; gives the gallery items to pick: one without a file, a picture. */
    private static String[] withoutAppFolder() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "pezikato");
        // The test waits until the launch has fully written its download, so deleting the folder
        // does not race the write and listFiles does not return null.
        waitFor("the launch's download", () -> new File(folder, "loading_gif.gif").length() > 0);
        for (File f : folder.listFiles()) {
            f.delete();
        }
        folder.delete();
        // The null entry stands for a gallery item without a file.
        return new String[]{null, jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/me.jpg")).getPath()};
    }

    /** Lays the list out once it holds at least `atLeast` rows and gives its first row. */
    private static View laidOutRow(RecyclerView rv, int atLeast) {
        // The wait is on the adapter's item count. The returned view comes from the
        // rows(RecyclerView) helper.
        waitFor("rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= atLeast);
        return rows(rv).get(0);
    }

    /** A copy of the server's table, taken under the lock its requests hold. */
    @SuppressWarnings("unchecked")
    private static List<JsonObject> rows(String table) {
        // The server's requests hold this monitor, so the table cannot change while it is copied.
        // The deep copies let callers read the rows outside the lock without later writes showing
        // through.
        synchronized (server) {
            List<JsonObject> copy = new ArrayList<>();
            for (JsonObject r : ((Map<String, List<JsonObject>>) ReflectionHelpers.getField(server, "db")).get(table)) {
                copy.add(r.deepCopy());
            }
            return copy;
        }
    }

    /** The server's record whose mobile (users) or title (news posts) is given. */
    private static JsonObject serverRow(String table, String key) {
        for (JsonObject r : rows(table)) {
            // A record that has a mobile is matched on it; any other record is matched on its
            // title. No match throws an AssertionError naming the key.
            if (key.equals(r.has("mobile") ? r.get("mobile").getAsString() : r.get("title").getAsString())) {
                return r;
            }
        }
        throw new AssertionError(key);
    }
}
