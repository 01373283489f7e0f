/*
 * Shows the news categories for group 1 in a two-column grid, loaded once each time the view is
 * created. onCreateView ties a RecyclerView to a NewsCatAdapter over a local list, then calls
 * DataHelper.getNewsCategories with 1. The callback fills that same list from the answer's result
 * array and notifies the adapter. The swipe layout serves only as a loading spinner, and
 * SpacesItemDecoration pads every cell evenly.
 */
package ir.calvitix.pezikato.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.NewsCategory;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.NewsCatAdapter;
import ir.calvitix.pezikato.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsCategories1 extends Fragment {
    /**
     * Captured in onCreate, which runs before onCreateView, where it is used for the dialog, the
     * grid, the spacing and the request.
     */
    Context context;
    SwipeRefreshLayout mainSwipe;
    RecyclerView recyclerCats;
    WaitingDialog waiting;

    public static NewsCategories1 newInstance() {
        return new NewsCategories1();
    }

    public NewsCategories1() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_categories_1, container, false);
        recyclerCats = view.findViewById(R.id.recyclerCats);
        mainSwipe = view.findViewById(R.id.mainSwipe);
        waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید...");
        // Pull-to-refresh is disabled and no refresh listener is set, so the layout only shows the
        // spinner during the single load.
        mainSwipe.setEnabled(false);
        Utils.setSwipeColorScheme(mainSwipe);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        recyclerCats.setLayoutManager(gridLayoutManager);
        int spacing = Statics.DPtoPX(context, 5);
        // Each cell gets this padding on all four sides. Neighbouring cells are therefore two
        // spacings apart, while the grid's outer edges get one spacing.
        recyclerCats.addItemDecoration(new SpacesItemDecoration(spacing));

        // The adapter keeps this exact list object. The callback adds to it in place and then
        // notifies, so it must not be swapped for a new list.
        ArrayList<NewsCategory> catList = new ArrayList<>();
        NewsCatAdapter catAdapter = new NewsCatAdapter(catList, context);
        recyclerCats.setAdapter(catAdapter);

        // The argument 1 is the only request difference from NewsCategories2, which passes 2.
        DataHelper.getNewsCategories(context, 1, new DataHelper.onDataGot() {
            @Override
            public void onPreDataGet() {
                Log.d("getting", "post 1");
                mainSwipe.setRefreshing(true);
            }

            @Override
            public void onDataGet(Response res) {
                try {
                    // With no data nothing is added and notify is skipped. The spinner still stops.
                    if (res.getData() == null) {
                        mainSwipe.setRefreshing(false);
                        return;
                    }
                    // A missing result key or a bad item throws. Items added before the error stay
                    // in the list and are still shown, because the notify runs after the catch.
                    JSONArray result = res.getData().getJSONArray("result");
                    for (int i = 0; i < result.length(); i++) {
                        catList.add(new NewsCategory(
                                result.getJSONObject(i).getInt("id"),
                                result.getJSONObject(i).getString("name"),
                                result.getJSONObject(i).getString("img_url")
                        ));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached both after a full parse and after a JSONException, so the spinner always
                // stops once data is non-null.
                catAdapter.notifyDataSetChanged();
                mainSwipe.setRefreshing(false);
            }
        });

        return view;
    }

    /**
     * An inner class, so each instance holds a reference to the fragment. It applies the same
     * offset to every item, with no special case for edge cells.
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
