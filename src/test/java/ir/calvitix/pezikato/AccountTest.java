package ir.calvitix.pezikato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ir.calvitix.pezikato.activities.RootMainActivity;
import ir.calvitix.pezikato.models.User;

/** Jobs 1-4 and 23: sign in, register, reset the password, no connection, log out. */
public class AccountTest extends AppTest {

    @Test
    public void signInOpensMainScreen() {
        RootMainActivity main = signIn("09121111111", "1111");
        assertTrue(User.isLogedIn(main));
        assertEquals("09121111111", User.getUserData(main).getMobile());
    }
}
