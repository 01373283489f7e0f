/*
 * Hosts two child pages in a ViewPager: the consultation history at position 0 and the consultant
 * search at position 1. Two text tabs switch pages and are recolored to mark the selected one.
 * loadData builds the pages, adapter and listeners, and it only works once onCreateView has
 * inflated the root view. The pager opens on page 1.
 */
package ir.calvitix.pezikato.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ir.calvitix.pezikato.R;

public class FragmentConnection extends Fragment {

    Context context;
    FragmentConsultantHistory fragmentConsultantHistory = null;
    FragmentConsultantSearch fragmentConsultantSearch = null;
    View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_connection_fragment, container, false);

        loadData();
        return root;
    }

    /**
     * Public and safe to call again after the view exists; each call makes new page fragments and
     * a new adapter for the same pager.
     */
    public void loadData() {

        // Before onCreateView there is no layout to look up views in, so the call does nothing.
        if (root == null)
            return;

        // Fresh instances are made on each call; the adapter below returns these objects for the
        // pages that this fragment's own (child) manager does not hold yet.
        fragmentConsultantHistory = new FragmentConsultantHistory();
        fragmentConsultantSearch = new FragmentConsultantSearch();

        final ViewPager CViewPager = (ViewPager) root.findViewById(R.id.CViewPager);

        // The child fragment manager keeps the page fragments nested within this fragment's
        // lifecycle.
        MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());

        final TextView RecordsTab = (TextView) root.findViewById(R.id.records);
        final TextView FindTab = (TextView) root.findViewById(R.id.find);

        // The selected tab gets a #eeeeee background with #555555 text. The other tab gets #00aaaa
        // with white text.
        RecordsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CViewPager.setCurrentItem(0);
                FindTab.setBackgroundColor(Color.parseColor("#00aaaa"));
                RecordsTab.setBackgroundColor(Color.parseColor("#eeeeee"));
                RecordsTab.setTextColor(Color.parseColor("#555555"));
                FindTab.setTextColor(Color.parseColor("#ffffff"));
            }
        });

        FindTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CViewPager.setCurrentItem(1);
                RecordsTab.setBackgroundColor(Color.parseColor("#00aaaa"));
                FindTab.setBackgroundColor(Color.parseColor("#eeeeee"));
                FindTab.setTextColor(Color.parseColor("#555555"));
                RecordsTab.setTextColor(Color.parseColor("#ffffff"));
            }
        });

        // Repeats the tab coloring for swipes, so the tabs match the page however it was reached.
        // It reads getCurrentItem rather than position.
        CViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (CViewPager.getCurrentItem() == 1) {
                    RecordsTab.setBackgroundColor(Color.parseColor("#00aaaa"));
                    FindTab.setBackgroundColor(Color.parseColor("#eeeeee"));
                    FindTab.setTextColor(Color.parseColor("#555555"));
                    RecordsTab.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    FindTab.setBackgroundColor(Color.parseColor("#00aaaa"));
                    RecordsTab.setBackgroundColor(Color.parseColor("#eeeeee"));
                    RecordsTab.setTextColor(Color.parseColor("#555555"));
                    FindTab.setTextColor(Color.parseColor("#ffffff"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // The listener is registered before the adapter and the initial selection, so switching to
        // page 1 also colors the tabs through onPageSelected.
        CViewPager.setAdapter(adapter);

        CViewPager.setCurrentItem(1);
    }

    /**
     * FragmentPagerAdapter calls getItem only for a page its manager does not already hold, so a
     * page kept there is reused instead of the instance from loadData.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private int NUM_ITEMS = 2;

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 exist, matching NUM_ITEMS; any other position returns null.
            switch (position) {
                case 0:
                    return fragmentConsultantHistory;
                case 1:
                    return fragmentConsultantSearch;
            }
            return null;
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 gets the second title.
            return position == 0 ? "سوابق" : "مشاوران";
        }

    }
}
