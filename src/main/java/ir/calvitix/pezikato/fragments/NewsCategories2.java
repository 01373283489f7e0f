/*
 * Shows the news categories for group 2 in a two-column grid, fetched once when the view is built.
 * onCreateView binds a RecyclerView to a NewsCatAdapter over a local list and calls
 * DataHelper.getNewsCategories with 2. The callback appends the answer's result items to that list
 * and notifies the adapter. The disabled swipe layout acts only as a spinner, and
 * SpacesItemDecoration spaces the cells.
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

public class NewsCategories2 extends Fragment {
    /**
     * Set in onCreate, ahead of onCreateView, which uses it for the dialog, the grid, the spacing
     * and the request.
     */
    Context context;
    SwipeRefreshLayout mainSwipe;
    RecyclerView recyclerCats;
    WaitingDialog waiting;

    public static NewsCategories2 newInstance() {
        return new NewsCategories2();
    }

    public NewsCategories2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the layout of NewsCategories1, so both screens depend on the same recyclerCats
        // and mainSwipe ids.
        View view = inflater.inflate(R.layout.fragment_news_categories_1, container, false);
        recyclerCats = view.findViewById(R.id.recyclerCats);
        mainSwipe = view.findViewById(R.id.mainSwipe);
        waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید...");
        // Pulling is turned off and no listener is attached; setRefreshing in the callbacks alone
        // drives the spinner.
        mainSwipe.setEnabled(false);
        Utils.setSwipeColorScheme(mainSwipe);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        recyclerCats.setLayoutManager(gridLayoutManager);
        int spacing = Statics.DPtoPX(context, 5);
        // Every side of every cell gets the spacing, so neighbouring cells end up two spacings
        // apart and the outer edges one.
        recyclerCats.addItemDecoration(new SpacesItemDecoration(spacing));

        // The adapter holds this very list. The callback mutates it and then notifies, so
        // replacing the reference would leave the adapter on the old list.
        ArrayList<NewsCategory> catList = new ArrayList<>();
        NewsCatAdapter catAdapter = new NewsCatAdapter(catList, context);
        recyclerCats.setAdapter(catAdapter);

        // Passes 2 where NewsCategories1 passes 1; the rest of the flow is the same.
        DataHelper.getNewsCategories(context, 2, new DataHelper.onDataGot() {
            @Override
            public void onPreDataGet() {
                Log.d("getting", "post 2");
                mainSwipe.setRefreshing(true);
            }

            @Override
            public void onDataGet(Response res) {
                try {
                    // Null data adds nothing and notify is skipped. The spinner still stops.
                    if (res.getData() == null) {
                        mainSwipe.setRefreshing(false);
                        return;
                    }
                    // A missing result key or a malformed item throws. Whatever was added before
                    // that point remains and is displayed.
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
                // Runs after a complete parse and also after a caught JSONException.
                catAdapter.notifyDataSetChanged();
                mainSwipe.setRefreshing(false);
            }
        });

        return view;
    }

    /**
     * An inner class tied to the fragment instance. It gives every item an identical offset on all
     * four sides.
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
