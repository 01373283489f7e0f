/*
 * Serves a list of fragments to a ViewPager by position.
 */
package ir.calvitix.pezikato.activities;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pages are the fragments added, in the order they were added. A new adapter shows its own
 * fragments, not the ones an earlier adapter left in the FragmentManager.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * RootRegisterActivity fills this list before calling setAdapter, so getCount already sees all
     * pages.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        // position must be below getCount, and the pager asks for it only when it has no saved
        // instance for that page.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
