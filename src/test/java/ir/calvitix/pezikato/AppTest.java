package ir.calvitix.pezikato;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.pezikato.activities.RootMainActivity;
import ir.calvitix.pezikato.activities.RootRegisterActivity;
import ir.calvitix.pezikato.activities.Splash;
import ir.calvitix.pezikato.third.call.SinchService;
import ir.calvitix.pezikato.utils.DataHelper;
import stubserver.StubServer;

/**
 * Base of the app's tests: the app runs from Splash under Robolectric against the stubs/server.
 * Without -Dpezikato.server the server starts in this JVM and is reset to its seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;
    private static final List<Activity> opened = new ArrayList<>();

    static {
        // Set before DataHelper is loaded: its addresses are computed once.
        if (System.getProperty("pezikato.server", "").isEmpty()) {
            server = StubServer.start(0);
            System.setProperty("pezikato.server", server.url());
        }
    }

    @Before
    public void resetServer() {
        if (server != null) {
            server.reset();
        }
        setOnline(true);
        // Android runs the declared SinchService when an activity binds it; Robolectric is told which one.
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), SinchService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SinchService.class),
                Robolectric.buildService(SinchService.class, bind).create().get().onBind(bind));
    }

    /** The device's Wi-Fi and mobile networks, named as on a phone (Robolectric's have no names). */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        String[] names = {"MOBILE", "WIFI"};
        for (int type = 0; type < 2; type++) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(online ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                    type, 0, true, online ? State.CONNECTED : State.DISCONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", names[type]);
            shadowOf(cm).setNetworkInfo(type, info);
        }
    }

    /** Closes the screens the test opened (Android does when the app goes), which ends their polls and timers. */
    @After
    public void closeScreens() {
        List<Activity> screens = new ArrayList<>(opened);
        opened.clear();
        for (Activity a : screens) {
            if (!a.isDestroyed()) {
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds: requests answer from their own threads. */
    public static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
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
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(expected.getName())) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        });
        return opened(Robolectric.buildActivity(expected, started[0]).setup().get());
    }

    /** Launches the app as the launcher does. */
    public static Splash launch() {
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
        launch();
        RootRegisterActivity register = next(RootRegisterActivity.class);
        type(register.getWindow().getDecorView(), R.id.mobileEt, mobile.substring(2));
        click(register.getWindow().getDecorView(), R.id.buttonAcceptNumber);
        waitFor("password page", () -> register.getViewPager().getCurrentItem() == 3);
        type(register.getWindow().getDecorView(), R.id.editTextYourPassword, password);
        click(register.getWindow().getDecorView(), R.id.buttonAcceptMyPass);
        next(Splash.class);
        return next(RootMainActivity.class);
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
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && root(d).getVisibility() == View.VISIBLE && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /** A pull to refresh: the gesture ends in the layout's listener. */
    public static SwipeRefreshLayout pull(Activity a, int id) {
        SwipeRefreshLayout swipe = a.findViewById(id);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        return swipe;
    }

    /** A row as the list's adapter binds it. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter a = list.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(position));
        a.bindViewHolder(h, position);
        return h.itemView;
    }

    /** Another phone: an Activity to run DataHelper requests for the other party. */
    public static Activity phone() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs a DataHelper request and waits for its answer. */
    public static Response await(Consumer<DataHelper.onDataGot> request) {
        final Response[] got = new Response[1];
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
        assertTrue(root.findViewById(id).performClick());
    }
}
