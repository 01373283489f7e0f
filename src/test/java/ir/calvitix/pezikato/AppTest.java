/*
 * Base for the app's Robolectric tests: it starts the stub server in this JVM unless one is named
 * from outside, resets it and the device state before each test, and after each closes every
 * opened screen and waits out its requests. Screens are followed through the intents the app
 * starts: next picks the matching intent, builds and resumes the activity, and records it in
 * opened so closeScreens can pause and destroy it. waitFor is the one loop that runs the main
 * looper while background request threads answer. The other helpers type, click, pick from
 * dialogs, fake the camera and gallery, and hold picture downloads for the reuse checks.
 */
package ir.calvitix.pezikato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.pezikato.activities.DoctorProfileActivity;
import ir.calvitix.pezikato.activities.RootMainActivity;
import ir.calvitix.pezikato.activities.RootRegisterActivity;
import ir.calvitix.pezikato.activities.Splash;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.third.call.SinchService;
import ir.calvitix.pezikato.utils.DataHelper;
import stubserver.StubServer;

/**
 * Base of the app's tests: the app runs from Splash under Robolectric against the stubs/server.
 * Without -Dpezikato.server the server starts in this JVM and is reset to its seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Set only when this JVM starts the server; null when pezikato.server was already given.
     */
    protected static StubServer server;
    /**
     * Every activity built by launch or next, in order, so closeScreens can end them after the
     * test.
     */
    private static final List<Activity> opened = new ArrayList<>();
    /**
     * AsyncTask runnables held back by slowPictures until reusedWhileDownloading runs them.
     */
    private static final List<Runnable> heldDownloads = new ArrayList<>();

    static {
        // Set before DataHelper is loaded: its addresses are computed once.
        if (System.getProperty("pezikato.server", "").isEmpty()) {
            // Port 0 lets the server take a free port; its URL then becomes the property
            // DataHelper reads.
            server = StubServer.start(0);
            System.setProperty("pezikato.server", server.url());
        }
    }

    @Before
    public void resetServer() {
        // The reset applies only to the server started in this JVM.
        if (server != null) {
            server.reset();
        }
        // Both networks are connected by default, so tests that go offline set it themselves.
        setOnline(true);
        // Each test has its own storage folders; FileProvider keeps the roots it first read (a phone's stay put).
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Android runs the declared SinchService when an activity binds it; Robolectric is told which one.
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), SinchService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SinchService.class),
                Robolectric.buildService(SinchService.class, bind).create().get().onBind(bind));
        // As on Android, unbinding tells the connection nothing (Robolectric's default calls onServiceDisconnected).
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** The device's Wi-Fi and mobile networks, named as on a phone (Robolectric's have no names). */
    public static void setOnline(boolean online) {
        // Types 0 and 1 are ConnectivityManager's mobile and Wi-Fi types, named in the array's
        // order.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        String[] names = {"MOBILE", "WIFI"};
        for (int type = 0; type < 2; type++) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(online ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                    type, 0, true, online ? State.CONNECTED : State.DISCONNECTED);
            // The name is set by reflection because ShadowNetworkInfo.newInstance takes none.
            ReflectionHelpers.setField(info, "mTypeName", names[type]);
            shadowOf(cm).setNetworkInfo(type, info);
        }
    }

    /**
     * Closes the screens the test opened (Android does when the app goes), which ends their polls and timers, then
     * waits for the requests still running and runs their answers, so that none reaches the next test.
     */
    @After
    public void closeScreens() {
        // The list is copied and cleared first, so the loop works on a fixed set and the next test
        // starts with none.
        List<Activity> screens = new ArrayList<>(opened);
        opened.clear();
        for (Activity a : screens) {
            // Screens a test has already destroyed are skipped; pause comes before destroy, as on
            // Android.
            if (!a.isDestroyed()) {
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
            }
        }
        // Done when no other thread is in app code or in an AsyncTask and the main looper has
        // nothing left to run.
        waitFor("requests of the test", () -> Thread.getAllStackTraces().entrySet().stream()
                .noneMatch(t -> t.getKey() != Thread.currentThread() && isRequest(t.getValue()))
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** A thread of the app's that works (a poll asleep between rounds is not one), or an AsyncTask's. */
    private static boolean isRequest(StackTraceElement[] stack) {
        // A thread whose top frame is Thread.sleep counts as idle even with app frames below it,
        // as a poll between rounds does; an empty stack is a finished thread.
        if (stack.length == 0 || stack[0].getClassName().equals(Thread.class.getName()) && stack[0].getMethodName().startsWith("sleep")) {
            return false;
        }
        for (StackTraceElement frame : stack) {
            // Any frame from the app's packages or from an AsyncTask inner class marks the thread
            // as running a request.
            if (frame.getClassName().startsWith("ir.calvitix.") || frame.getClassName().startsWith("android.os.AsyncTask$")) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until cond holds: requests answer from their own threads. */
    public static void waitFor(String what, BooleanSupplier cond) {
        // 30 s in all; on timeout the assertion names what was awaited.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling the main looper first delivers answers already posted by request threads, and
            // only then is the condition checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // The short sleep gives background threads time to post their answers.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next activity that the app started, created and resumed as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> expected) {
        final Intent[] started = new Intent[1];
        waitFor("start of " + expected.getSimpleName(), () -> {
            Intent i;
            // Drains every pending start; the last matching one wins, and starts of other classes
            // are dropped.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(expected.getName())) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        });
        // setup takes the activity through create, start and resume as Robolectric does, and the
        // screen is recorded for closeScreens.
        return opened(Robolectric.buildActivity(expected, started[0]).setup().get());
    }

    /** Launches the app as the launcher does. */
    public static Splash launch() {
        // Built with no intent, as the launcher starts Splash.
        return opened(Robolectric.buildActivity(Splash.class).setup().get());
    }

    public static <T extends Activity> T opened(T screen) {
        opened.add(screen);
        return screen;
    }

    /**
     * Signs in through the login pager as a user would (page 0 mobile, page 3 password) and
     * follows Splash to the main screen.
     */
    public static RootMainActivity signIn(String mobile, String password) {
        // Page 3 is the password page the server leads to for a known mobile.
        RootRegisterActivity register = mobilePage(mobile, 3);
        type(root(register), R.id.editTextYourPassword, password);
        click(root(register), R.id.buttonAcceptMyPass);
        // A sign-in goes through Splash before the main screen; both are built in turn.
        next(Splash.class);
        return next(RootMainActivity.class);
    }

    /** Registers a new mobile: the SMS code on page 1, then the new password on page 2. */
    public static RootMainActivity register(String mobile, String password) {
        RootRegisterActivity register = mobilePage(mobile, 1);
        // Typing the code the stub server last sent is enough to move the pager to page 2.
        type(root(register), R.id.editTextCode, server.lastSms(mobile));
        waitFor("new password page", () -> register.getViewPager().getCurrentItem() == 2);
        return newPassword(root(register), password);
    }

    /** Splash → login pager, the mobile typed on page 0 and the page the server's answer leads to. */
    public static RootRegisterActivity mobilePage(String mobile, int page) {
        launch();
        RootRegisterActivity register = next(RootRegisterActivity.class);
        // Types the mobile without its first two characters, e.g. 09121111111 becomes 121111111.
        type(root(register), R.id.mobileEt, mobile.substring(2));
        click(root(register), R.id.buttonAcceptNumber);
        // The server's answer decides the page; a wrong expectation ends in the 30 s timeout.
        waitFor("page " + page, () -> register.getViewPager().getCurrentItem() == page);
        return register;
    }

    /** Page 2: the new password twice, then Splash and the main screen. */
    public static RootMainActivity newPassword(View root, String password) {
        type(root, R.id.editTextPassword, password);
        type(root, R.id.editTextPasswordRepeat, password);
        click(root, R.id.buttonAcceptPassword);
        next(Splash.class);
        return next(RootMainActivity.class);
    }

    /** The seeded accounts' password: the mobile's last four digits. */
    public static String pass(String mobile) {
        // Example: 09125555555 gives 5555, the characters from index 7 on.
        return mobile.substring(7);
    }

    /** Signs out whoever is signed in (its screens closed) and signs in as mobile. */
    public RootMainActivity as(String mobile) {
        // Screens are closed first so their late answers cannot act for the next user.
        closeScreens();
        User.setLogedOut(RuntimeEnvironment.getApplication());
        return signIn(mobile, pass(mobile));
    }

    /** A drawer item (or button) of the screen and the screen it opens. */
    public static <T extends Activity> T drawer(Activity from, int item, Class<T> screen) {
        click(root(from), item);
        return next(screen);
    }

    public static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    public static View root(Dialog d) {
        return d.getWindow().getDecorView();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(root(a), id);
    }

    /** The newest dialog on screen holding the view id, or null. */
    public static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks back from the newest shown dialog, skipping dismissed or hidden ones.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && root(d).getVisibility() == View.VISIBLE && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /** The favourites tab's first centre (the seed's Dr Ahmadi), its profile loaded. */
    public static DoctorProfileActivity favourite(RootMainActivity main) {
        // Opens the favourites tab and clicks the first row as row binds it.
        click(root(main), R.id.favoriteContainer);
        click(row(main.findViewById(R.id.recyclerViewFavorits), 0), R.id.DoctorContainer);
        DoctorProfileActivity profile = next(DoctorProfileActivity.class);
        // The name is filled only when the profile's request answers.
        waitFor("profile", () -> text(profile, R.id.textViewDoctorName).equals("مریم احمدی"));
        return profile;
    }

    /** Waits for a dialog holding the view id and gives the newest such. */
    public static Dialog waitDialog(int id) {
        waitFor("dialog", () -> dialogWith(id) != null);
        // Looked up again after the wait, so the result is the newest such dialog at that moment.
        return dialogWith(id);
    }

    /** The question of the newest dialog on screen that asks one, "" when none does. */
    public static String question() {
        Dialog d = dialogWith(R.id.question_tv);
        // An empty string when no dialog asks, so callers can poll with contains.
        return d == null ? "" : text(root(d), R.id.question_tv);
    }

    /** Ticks the named rows of the multi-select dialog on screen, then its OK. */
    public static void toggle(String... names) {
        View dialog = root(waitDialog(R.id.listView));
        ListView list = dialog.findViewById(R.id.listView);
        for (String name : names) {
            for (int i = 0; i < list.getCount(); i++) {
                // getView with no recycled view builds a fresh row for item i; clicking its
                // container ticks that item.
                View row = list.getAdapter().getView(i, null, list);
                if (text(row, R.id.nameTv).equals(name)) {
                    click(row, R.id.container);
                }
            }
        }
        // OK confirms the choice, and idling runs what it posted.
        click(dialog, R.id.okBtn);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The NumberPickers under v in layout order (year, month, day or hour, minute). */
    public static void collect(View v, List<NumberPicker> found) {
        // Depth-first, with children in index order.
        if (v instanceof NumberPicker) {
            found.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    /** A pull to refresh: the gesture ends in the layout's listener. */
    public static SwipeRefreshLayout pull(Activity a, int id) {
        SwipeRefreshLayout swipe = a.findViewById(id);
        // The listener is read by reflection and called as the gesture would; the refreshing state
        // is left to the app.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        return swipe;
    }

    /** A row as the list's adapter binds it. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter a = list.getAdapter();
        // A holder of the row's own view type, bound to the position without being attached to the
        // list.
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(position));
        a.bindViewHolder(h, position);
        return h.itemView;
    }

    /** The rows the list shows, laid out as on a phone screen. */
    public static List<View> rows(RecyclerView list) {
        // Exactly 480 by 4000 pixels, tall enough for these lists; only the children laid out are
        // returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** A slow network for pictures: the app's downloads (AsyncTasks) wait until reusedWhileDownloading lets them through. */
    public static void slowPictures() {
        heldDownloads.clear();
        // The executor adds each task to heldDownloads instead of running it.
        ShadowPausedAsyncTask.overrideExecutor(heldDownloads::add);
    }

    /**
     * After slowPictures: a row reused, as fast scrolling does, for the row `plain` (no picture) while the picture of the
     * row `pictured` it was bound to still downloads, then again once it is there: it shows the row's default `none`.
     */
    public static void reusedWhileDownloading(RecyclerView list, int pictured, int plain, int image, int none) {
        RecyclerView.Adapter a = list.getAdapter();
        // One holder, bound first to the pictured row, whose download is held, and then to the
        // plain row.
        RecyclerView.ViewHolder reused = a.createViewHolder(list, a.getItemViewType(plain));
        ImageView picture = reused.itemView.findViewById(image);
        a.bindViewHolder(reused, pictured);
        a.bindViewHolder(reused, plain);
        // The default executor is restored before the held tasks run, so they complete now, after
        // the rebind.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable download : heldDownloads) {
            download.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The late download must not replace the plain row's default drawable.
        assertEquals(none, shadowOf(picture.getDrawable()).getCreatedFromResId());
        // Bound again to the pictured row, now downloaded, the holder shows a bitmap.
        a.bindViewHolder(reused, pictured);
        // the downloaded bitmap, from no resource
        assertEquals(-1, shadowOf(picture.getDrawable()).getCreatedFromResId());
        // And bound back to the plain row it shows the default once more.
        a.bindViewHolder(reused, plain);
        assertEquals(none, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    /** The next intent with this action that the app started (to another app: dialer, browser, maps). */
    public static Intent started(String action) {
        Intent i;
        // Started activities with other actions are consumed and lost.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        throw new AssertionError("nothing started with " + action);
    }

    /** Answers the camera that the screen started (EasyImage) with a JPEG, as the camera app would. */
    public static void takePhoto(Activity a) throws Exception {
        // The camera request is the next activity started for a result; its EXTRA_OUTPUT names the
        // file to write.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a 40 by 30 JPEG where the app expects the capture, then reports RESULT_OK.
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    public static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The gallery answers the screen's pick with an item (a photos app's) whose file path is given; the upload waits 1 s. */
    public static void galleryAnswers(Activity screen, String path) {
        // The pick request is read first so that the answer goes to that request.
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri item = Uri.parse("content://gallery.app/picture/1");
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        // One row with a DATA column holding the path, returned for the item URI when the app
        // queries it.
        row.setResults(new Object[][]{{path}});
        shadowOf(screen.getContentResolver()).setCursor(item, row);
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(item));
        // One second of looper time lets the delayed upload start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Another phone: an Activity to run DataHelper requests for the other party. */
    public static Activity phone() {
        // A bare Activity, not recorded in opened, gives a Context for requests made on another
        // user's behalf.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs a DataHelper request and waits for its answer. */
    public static Response await(Consumer<DataHelper.onDataGot> request) {
        final Response[] got = new Response[1];
        // The callback stores the response, and waitFor runs the looper until it has arrived.
        request.accept(new DataHelper.onDataGot() {
            @Override
            public void onPreDataGet() {
            }

            @Override
            public void onDataGet(Response res) {
                got[0] = res;
            }
        });
        waitFor("answer", () -> got[0] != null);
        return got[0];
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        // performClick returns true only when a click listener ran, so a target without one fails
        // here.
        assertTrue(root.findViewById(id).performClick());
    }

    /** Taps the view showing the text, or the row holding it that takes the click (android:onClick). */
    public static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, ignoring case;
        // the first match is used.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View v = found.get(0);
        // Climbs the parents until one is clickable, e.g. a row whose android:onClick sits on the
        // layout holding the label.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        assertTrue(text, v.performClick());
    }
}
