/*
 * Drives the account flows through the real screens on the AppTest base: the login pager's mobile,
 * code and password pages, the forgot-password dialogs, the no-connection screen with and without
 * a signed-in user, leaving screens while requests are pending, and logging out. Each test starts
 * from the seeded stub server and signs in or registers through AppTest's helpers. It then checks
 * the stored User data, toasts, pager pages and started intents. The pager pages the helpers wait
 * for are 0 mobile, 1 SMS code, 2 new password and 3 password, as AppTest's signIn and register
 * use them.
 */
package ir.calvitix.pezikato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import ir.calvitix.pezikato.activities.NoConnectionAct;
import ir.calvitix.pezikato.activities.ProfileActivity;
import ir.calvitix.pezikato.activities.RootMainActivity;
import ir.calvitix.pezikato.activities.RootRegisterActivity;
import ir.calvitix.pezikato.activities.Splash;
import ir.calvitix.pezikato.models.User;

/** Sign in, register, reset the password, no connection, log out. */
public class AccountTest extends AppTest {

    @Test
    public void signInOpensMainScreen() {
        // signIn returns only once Splash has handed over to RootMainActivity, so the stored user
        // below is the one the password page accepted.
        RootMainActivity main = signIn("09121111111", "1111");
        assertTrue(User.isLogedIn(main));
        assertEquals("09121111111", User.getUserData(main).getMobile());
        // Splash refreshed the cached general info before the main screen.
        assertEquals(500000, User.getUserCredit(main));
    }

    @Test
    public void registerWithSmsCode() {
        RootMainActivity main = register("09129999999", "5678");
        assertTrue(User.isLogedIn(main));
        assertEquals("09129999999", User.getUserData(main).getMobile());
    }

    /** The reset applies to the number the code went to, not the one typed on page 0. */
    @Test
    public void forgotPasswordResetsTheNumberThatGotTheCode() {
        // Page 3 means the server knows this mobile and asks for its password; the reset is then
        // requested for a different seeded mobile.
        RootRegisterActivity register = mobilePage("09121111111", 3);
        View code = forgotCodeDialog(register, "09122222222");
        // The code typed is the one the stub server last sent to the second number; no button is
        // clicked, and the wait below shows that typing alone moves the pager on.
        type(code, R.id.code, server.lastSms("09122222222"));
        waitFor("new password page", () -> register.getViewPager().getCurrentItem() == 2);
        // newPassword returns the main screen after Splash, so the stored mobile shows which
        // account was reset.
        RootMainActivity main = newPassword(register.getWindow().getDecorView(), "9999");
        assertEquals("09122222222", User.getUserData(main).getMobile());
        assertEquals("9999", User.getUserData(main).getPassword());
    }

    @Test
    public void shortMobileWrongPasswordAndWrongResetCodeAreRefused() {
        launch();
        RootRegisterActivity register = next(RootRegisterActivity.class);
        View root = register.getWindow().getDecorView();
        // Eight digits, typed without the leading "09", are refused at once with a toast and the
        // pager stays on page 0; the next try types nine.
        type(root, R.id.mobileEt, "12111111");
        click(root, R.id.buttonAcceptNumber);
        assertEquals("شماره موبایل وارد شده صحیح نمی باشد", ShadowToast.getTextOfLatestToast());
        assertEquals(0, register.getViewPager().getCurrentItem());

        type(root, R.id.mobileEt, "121111111");
        click(root, R.id.buttonAcceptNumber);
        waitFor("password page", () -> register.getViewPager().getCurrentItem() == 3);
        type(root, R.id.editTextYourPassword, "0000");
        click(root, R.id.buttonAcceptMyPass);
        // The wrong password's refusal comes from the server's answer on another thread, so the
        // test polls for the toast instead of reading it once.
        waitFor("refusal", () -> "شماره موبایل یا رمز عبور اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(User.isLogedIn(register));

        View code = forgotCodeDialog(register, "09121111111");
        // wrongCode gives a code that differs from the one really sent, so the refusal is certain
        // whatever the stub generated.
        type(code, R.id.code, wrongCode("09121111111"));
        waitFor("wrong code", () -> "کد تایید وارد شده  صحیح نمی باشد".equals(ShadowToast.getTextOfLatestToast()));
        // After the refused reset code the pager is still on the password page, 3.
        assertEquals(3, register.getViewPager().getCurrentItem());
    }

    @Test
    public void wrongSmsCodeKeepsNewUserOnCodePage() {
        RootRegisterActivity register = mobilePage("09129999999", 1);
        // Typing into the code field is enough to send it; the wrong code leaves the new user on
        // page 1.
        type(register.getWindow().getDecorView(), R.id.editTextCode, wrongCode("09129999999"));
        waitFor("wrong code", () -> "کد تایید وارد شده صحیح نمی باشد".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, register.getViewPager().getCurrentItem());
    }

    @Test
    public void noConnectionOffersSettingsAndContinuesWhenOnline() {
        // Both networks report disconnected before Splash starts, so the app goes to
        // NoConnectionAct.
        setOnline(false);
        launch();
        NoConnectionAct act = next(NoConnectionAct.class);
        View root = act.getWindow().getDecorView();
        // With nobody signed in the offline button is hidden; the next test shows it for a
        // signed-in user.
        assertFalse(act.findViewById(R.id.offlineBtn).isShown());
        clickText(root, "تنظیمات وای فای");
        // nextIntent removes the first start not yet read; next already drained the earlier ones,
        // so this is the start the click just made.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextIntent().getAction());
        clickText(root, "تنظیمات داده همراه");
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity", nextIntent().getComponent().getClassName());
        // Back online, NoConnectionAct's wait sees the connection and the login pager follows.
        setOnline(true);
        next(RootRegisterActivity.class);
    }

    @Test
    public void offlineButtonOpensMainScreenForLoggedInUser() {
        signIn("09121111111", "1111");
        setOnline(false);
        launch();
        NoConnectionAct act = next(NoConnectionAct.class);
        // signIn stored the user, so the offline button is now shown.
        assertTrue(act.findViewById(R.id.offlineBtn).isShown());
        click(act.getWindow().getDecorView(), R.id.offlineBtn);
        assertTrue(act.isFinishing());
        // Android pauses the finished screen, so its wait for the connection never moves on.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(act);
        next(RootMainActivity.class);
        // destroyed, the screen's wait ends too
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(act);
        // Passes once no live thread has a frame in NoConnectionAct or one of its inner classes,
        // which the startsWith on the class name also covers.
        waitFor("end of the wait", () -> Thread.getAllStackTraces().values().stream().noneMatch(stack ->
                Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(NoConnectionAct.class.getName()))));
    }

    @Test
    public void backOnlineSignedInUserReachesMainScreen() {
        // The user is stored before going offline, so the path back runs through the login pager
        // and Splash to the main screen without any typing.
        signIn("09121111111", "1111");
        setOnline(false);
        launch();
        next(NoConnectionAct.class);
        setOnline(true);
        next(RootRegisterActivity.class);
        next(Splash.class);
        next(RootMainActivity.class);
    }

    /** The user leaves the login pager before the server answers the mobile, the SMS code or the password. */
    @Test
    public void leavingBeforeTheAnswerEndsQuietly() {
        // Each step sends a request and closes the screens before its answer; closeScreens waits
        // for the answer to run, so the late answer must complete without throwing.
        launch();
        RootRegisterActivity register = next(RootRegisterActivity.class);
        type(root(register), R.id.mobileEt, "121111111");
        click(root(register), R.id.buttonAcceptNumber);
        closeScreens();
        // Page 1 is reached with an unknown mobile, and this time the code typed is the real one.
        register = mobilePage("09129999999", 1);
        type(root(register), R.id.editTextCode, server.lastSms("09129999999"));
        closeScreens();
        register = mobilePage("09121111111", 3);
        type(root(register), R.id.editTextYourPassword, "1111");
        click(root(register), R.id.buttonAcceptMyPass);
        closeScreens();
    }

    /** After a picture was taken, the next account (none on the server) doesn't see it on its profile. */
    @Test
    public void logOutLeadsToLoginPager() throws Exception {
        RootMainActivity main = signIn("09121111111", "1111");
        ProfileActivity profile = drawer(main, R.id.drawerProfile, ProfileActivity.class);
        click(root(profile), R.id.changeUserImg);
        // The picture change first asks for confirmation; its yes button starts the camera that
        // takePhoto answers.
        click(waitDialog(R.id.yes_btn).getWindow().getDecorView(), R.id.yes_btn);
        takePhoto(profile);
        ImageView picture = profile.findViewById(R.id.imageViewUser);
        // The new photo is recognised by its bitmap width of 800, which tells it apart from any
        // default drawable.
        waitFor("the picture", () -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 800);
        click(profile.getWindow().getDecorView(), R.id.logoutBtn);
        // The logout confirmation is the newest dialog; its yes leads to the login pager.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.yes_btn);
        next(RootRegisterActivity.class);
        assertFalse(User.isLogedIn(profile));
        // A second seeded account signs in and opens its own profile, which must not show the
        // previous account's 800-wide picture.
        ProfileActivity next = drawer(signIn("09123333333", "3333"), R.id.drawerProfile, ProfileActivity.class);
        Drawable shown = ((ImageView) next.findViewById(R.id.imageViewUser)).getDrawable();
        assertFalse(shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 800);
    }

    /** Page 3 "forgot": the mobile dialog, then the code dialog's view. */
    private static View forgotCodeDialog(RootRegisterActivity register, String mobile) {
        click(register.getWindow().getDecorView(), R.id.textViewForgetPw);
        // The first dialog takes the mobile; the code dialog appears only after the server answers
        // the OK, hence waitDialog.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(dialog, R.id.mobile, mobile);
        click(dialog, R.id.okBtn);
        return root(waitDialog(R.id.code));
    }

    private static String wrongCode(String mobile) {
        // Example: if the last SMS to the number was 1234 this gives 4321, otherwise 1234, so the
        // result never equals the real code.
        return "1234".equals(server.lastSms(mobile)) ? "4321" : "1234";
    }

    private static Intent nextIntent() {
        // Removes and returns the first recorded activity start not yet read, or null when none is
        // left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
