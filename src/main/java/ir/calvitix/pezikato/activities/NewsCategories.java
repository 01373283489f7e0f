/*
 * Shows a two-page news screen: a ViewPager holds two fragments, and two TextView tabs stay
 * highlighted in step with the current page. Tapping a tab sets the page and recolors both tabs.
 * Swiping reaches onPageSelected, which applies the same colors, and a tap that changes the page
 * triggers it as well. An ad WebView is loaded at the end of onCreate.
 */
package ir.calvitix.pezikato.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.fragments.NewsCategories1;
import ir.calvitix.pezikato.fragments.NewsCategories2;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.Utils;

public class NewsCategories extends FragmentActivity{

    Context context;
    WaitingDialog waiting;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_categories_root);
        context = this;
        waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید...");

        Utils.instantiateDrawer(context);
        Utils.initializeToolbar(context, "دنیای سلامت");
        Utils.showBackBtn(context);
        // The static toolbar text view from Utils is recolored after initializeToolbar, which has
        // to run first.
        Utils.textViewBlog.setTextColor(Color.parseColor("#ffffff"));


        final ViewPager catsViewPager = (ViewPager)findViewById(R.id.catsViewPager);
        MyPagerAdapter adapterViewPager = new MyPagerAdapter(getSupportFragmentManager());
        // The adapter needs the support FragmentManager, which is why the activity extends
        // FragmentActivity.
        catsViewPager.setAdapter(adapterViewPager);

        final TextView akhbar = (TextView) findViewById(R.id.akhbar);
        final TextView salamat = (TextView) findViewById(R.id.salamat);

        // Page 0 is the akhbar tab. No colors are set here, so the starting highlight comes from
        // the layout.
        catsViewPager.setCurrentItem(0);

        // salamat switches to page 1, and page 1 highlights salamat. The colors set here, in the
        // akhbar handler and in onPageSelected must stay in step. The highlighted tab uses
        // #00aaaa with white text; the other uses #eeeeee with #555555.
        salamat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                catsViewPager.setCurrentItem(1);
                salamat.setBackgroundColor(Color.parseColor("#00aaaa"));
                akhbar.setBackgroundColor(Color.parseColor("#eeeeee"));
                akhbar.setTextColor(Color.parseColor("#555555"));
                salamat.setTextColor(Color.parseColor("#ffffff"));
            }
        });

        akhbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                catsViewPager.setCurrentItem(0);
                akhbar.setBackgroundColor(Color.parseColor("#00aaaa"));
                salamat.setBackgroundColor(Color.parseColor("#eeeeee"));
                salamat.setTextColor(Color.parseColor("#555555"));
                akhbar.setTextColor(Color.parseColor("#ffffff"));
            }
        });

        catsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The branch reads the pager's current item, not the position argument. Any page
                // other than 1 highlights akhbar.
                if(catsViewPager.getCurrentItem() == 1){
                    salamat.setBackgroundColor(Color.parseColor("#00aaaa"));
                    akhbar.setBackgroundColor(Color.parseColor("#eeeeee"));
                    akhbar.setTextColor(Color.parseColor("#555555"));
                    salamat.setTextColor(Color.parseColor("#ffffff"));
                }else{
                    akhbar.setBackgroundColor(Color.parseColor("#00aaaa"));
                    salamat.setBackgroundColor(Color.parseColor("#eeeeee"));
                    salamat.setTextColor(Color.parseColor("#555555"));
                    akhbar.setTextColor(Color.parseColor("#ffffff"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //Ads setup
        final WebView adsWebView = (WebView) findViewById(R.id.adsWebview);
        // The ad request carries the stored user's mobile and password plus the fixed arguments
        // "6" and two empty strings.
        DataHelper.loadAds(context, adsWebView, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), "6", "", "");
    }

    /**
     * Static, so it holds no reference to the activity. FragmentPagerAdapter keeps created
     * fragments in the FragmentManager and calls getItem only for a page that has no fragment yet.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Two pages. getItem returns null for any other position, but getCount keeps the pager
         * from asking for one.
         */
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
            switch (position) {
                case 0:
                    return NewsCategories1.newInstance();
                case 1:
                    return NewsCategories2.newInstance();
                default:
                    return null;
            }
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gets the first title, and every other position gets the second.
            return position == 0 ? "دستاوردها" : "مشخصات پزشک";
        }

    }

    /**
     * Gives each RecyclerView item the same pixel margin on all four sides. For example, space 8
     * puts 16 px between neighbouring items and 8 px at the outer edges. As an inner class, it
     * holds a reference to the activity.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
        }
    }
}
