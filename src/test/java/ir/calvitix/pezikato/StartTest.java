/*
 * Runs the app from Splash with nobody signed in, and checks that the login pager opens on its
 * first page with the mobile field showing.
 */
package ir.calvitix.pezikato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ir.calvitix.pezikato.activities.RootRegisterActivity;

/** The start: Splash, with nobody logged in, opens the login pager on its mobile page. */
public class StartTest extends AppTest {

    @Test
    public void splashOpensLoginPager() {
        launch();
        RootRegisterActivity register = next(RootRegisterActivity.class);
        // Page 0 is the mobile page.
        assertEquals(0, register.getViewPager().getCurrentItem());
        assertTrue(register.findViewById(R.id.mobileEt).isShown());
    }
}
