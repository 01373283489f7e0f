/*
 * Hosts the four-page login and registration flow in a ViewPager, but first checks whether to
 * leave. The EXIT extra finishes the activity without any layout, and a stored login forwards to
 * Splash. Otherwise the pager is built, and fragments reach it through getViewPager to change
 * pages.
 */
package ir.calvitix.pezikato.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.fragments.FragmentCodeEnter;
import ir.calvitix.pezikato.fragments.FragmentEnterPassword;
import ir.calvitix.pezikato.fragments.FragmentMobileEnter;
import ir.calvitix.pezikato.fragments.FragmentSetNewPassword;
import ir.calvitix.pezikato.models.User;

/**
 * The login and registration pager: page 0 mobile, 1 SMS code, 2 new password, 3 password.
 * The fragments move between the pages themselves. The "EXIT" extra closes it; a signed-in user
 * (sent here by NoConnectionAct when the connection returns) goes on through Splash.
 */
public class RootRegisterActivity extends FragmentActivity {

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            // The return keeps the layout and pager from being set up on an activity that is
            // already finishing.
            return;
        }
        if (User.isLogedIn(this)) {
            Statics.gotoActivity(this, Splash.class, true);
            // No layout is set on this path, so viewPager stays null.
            return;
        }
        setContentView(R.layout.activity_root_register);

        // The order of the addFragment calls fixes the page indices that the fragments switch to.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentMobileEnter());
        adapter.addFragment(new FragmentCodeEnter());
        adapter.addFragment(new FragmentSetNewPassword());
        adapter.addFragment(new FragmentEnterPassword());
        viewPager = (ViewPager) findViewById(R.id.registerViewPager);
        viewPager.setAdapter(adapter);
    }

    /**
     * Returns null when onCreate returned early.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }
}
