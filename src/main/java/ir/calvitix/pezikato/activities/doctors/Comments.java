/*
 * Shows user comments fetched from the server in a vertical list that is filled page by page.
 * onCreate binds a CommentsAdapter to the comments list, then registers a scroll listener and a
 * pull-to-refresh listener; both go through loadData, and the offset, isLoading and isFinished
 * fields are the state they share. loadData passes the stored user's mobile and password, the
 * insurance flag and the current offset to DataHelper.getComments. Its callback appends the parsed
 * rows to that same list and notifies the adapter.
 */
package ir.calvitix.pezikato.activities.doctors;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.Comment;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.CommentsAdapter;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Comments extends Activity {
    Context context;
    SwipeRefreshLayout swipe;
    private RecyclerView recyclerView;
    private CommentsAdapter commentsAdapter;
    /**
     * Shared with the adapter, which renders it; this activity only appends to it or clears it in
     * place and never replaces it.
     */
    ArrayList<Comment> comments = new ArrayList<>();
    /**
     * Starting row of the next page, moved by 10 per page: 0 for the first request, then 10, 20
     * and so on; a refresh sets it back to 0.
     */
    private int offset = 0;
    /**
     * Set once a request returns an empty page; after that, scrolling to the bottom requests
     * nothing more until a pull to refresh starts again from the first page.
     */
    private boolean isFinished = false;
    /**
     * True while a page request is out; the scroll states of one gesture then ask for no more
     * pages until it answers.
     */
    private boolean isLoading = false;
    /**
     * 1 when the launching intent carries is_insurance set to true, else 0; it is sent with every
     * request and mirrored as a boolean on the adapter.
     */
    int is_insurance = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_comments);

        context = this;

        swipe = findViewById(R.id.swipe);
        Utils.setSwipeColorScheme(swipe);

        recyclerView = findViewById(R.id.recyclerView);
        commentsAdapter = new CommentsAdapter(comments, context);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(commentsAdapter);

        Bundle bundle = getIntent().getExtras();
        // Missing extras, a missing key and a false value all give 0.
        is_insurance = (bundle != null && bundle.containsKey("is_insurance") && bundle.getBoolean("is_insurance") ? 1 : 0);
        if (is_insurance == 1)
            commentsAdapter.is_insurance = true;


        Utils.instantiateDrawer(context);
        Utils.showBackBtn(context);
        Utils.initializeToolbar(context, "نظرات کاربران");

        Utils.textViewTable.setTextColor(Color.parseColor("#ffffff"));


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView1, int newState) {
                super.onScrollStateChanged(recyclerView1, newState);
                // canScrollVertically(1) is false once the list is at its bottom, or when its rows
                // do not fill the view, so only then is the next page requested.
                if (recyclerView1.canScrollVertically(1)) {
                } else {
                    // The offset is moved before the call because loadData reads the field when it
                    // builds the request.
                    if (!isFinished && !isLoading) {
                        offset += 10;
                        loadData();
                    }
                }
            }
        });

        loadData();

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging starts over from the first page, and isFinished is cleared so that
                // scrolling can load further pages again.
                offset = 0;
                isFinished = false;
                // the adapter keeps a reference to this list, so empty it in place
                comments.clear();
                loadData();
            }
        });

    }

    public void loadData() {
        isLoading = true;
        DataHelper.getComments(context, User.getUserData(context).getMobile(),
                User.getUserData(context).getPassword(), is_insurance, offset, new DataHelper.onDataGot() {
            @Override
            public void onPreDataGet() {
                swipe.setRefreshing(true);
            }

            @Override
            public void onDataGet(Response response) {
                swipe.setRefreshing(false);
                // isLoading is cleared before any parsing, so a reply without data or a malformed
                // one still lets the next bottom scroll send another request.
                isLoading = false;
                try {
                    // A failed request (no answer) leaves the list as it is.
                    if (response.getData() == null) return;
                    JSONArray array = response.getData().getJSONArray("data");
                    if (array.length() == 0)
                        isFinished = true;

                    // Each field is read as a string and parsed to int where the model needs a
                    // number; the fourth constructor argument is always 0 here.
                    for (int i = 0; i < array.length(); i++) {

                        comments.add(new Comment(array.getJSONObject(i).getString("name"),
                                array.getJSONObject(i).getString("comment"),
                                Integer.parseInt(array.getJSONObject(i).getString("id")),
                                0,
                                Integer.parseInt(array.getJSONObject(i).getString("center_id")),
                                Integer.parseInt(array.getJSONObject(i).getString("user_id")),
                                Integer.parseInt(array.getJSONObject(i).getString("verified"))));
                    }
                    // One full notify covers both an appended page and a list refilled after a
                    // refresh.
                    commentsAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
