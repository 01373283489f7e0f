/*
 * Lists the news posts of one category page by page, fetching the next page as the user scrolls
 * near the end. The category name and id come from the launching intent: the name titles the
 * toolbar and the id is sent with every fetch. loadPosts appends parsed posts to the list the
 * adapter was built on, so notifyDataSetChanged is enough to show them. isLoading, isFinished and
 * page are shared between the scroll listener and the fetch callback. Together they keep requests
 * from repeating while one is running and stop them once the server returns an empty page.
 */
package ir.calvitix.pezikato.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.NewsPost;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.NewsPostAdapter;
import ir.calvitix.pezikato.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsPostsList extends Activity {
    Context context;
    WaitingDialog waiting;
    RecyclerView recyclerCats;
    SwipeRefreshLayout mainSwipe;
    NewsPostAdapter adapter;
    /**
     * The same list instance the adapter holds; the code here only appends to it and never
     * replaces it.
     */
    ArrayList<NewsPost> posts = new ArrayList<>();
    String category;
    int catId;
    /**
     * isLoading blocks new requests while one is running. isFinished stops paging for good after
     * an empty page or a parse error.
     */
    boolean isLoading = false, isFinished = false;
    /**
     * Counts pages already loaded. The offset sent is page * 10, so page 0 asks from 0 and page 2
     * from 20.
     */
    int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_posts_list);
        context = this;

        recyclerCats = (RecyclerView) findViewById(R.id.recyclerCats);
        mainSwipe = (SwipeRefreshLayout) findViewById(R.id.mainSwipe);
        waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید...");
        // Pull-to-refresh is turned off; the layout serves only as a spinner driven by
        // setRefreshing.
        mainSwipe.setEnabled(false);
        Utils.setSwipeColorScheme(mainSwipe);
        category = getIntent().getExtras().getString("category");
        catId = getIntent().getExtras().getInt("catId");

        Utils.instantiateDrawer(context);
        Utils.initializeToolbar(context, category);
        Utils.showBackBtn(context);
        Utils.textViewBlog.setTextColor(Color.parseColor("#ffffff"));

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerCats.setLayoutManager(layoutManager);
        adapter = new NewsPostAdapter(posts, context);
        recyclerCats.setAdapter(adapter);

        // The first page is requested directly; the scroll listener only asks for the pages after
        // it.
        loadPosts();

        recyclerCats.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = layoutManager.getItemCount();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                if (!isLoading && !isFinished) {

                    // Loads when the last visible item is within three of the end. With 10 items,
                    // a last visible position of 7 gives 10 <= 10 and triggers the next page,
                    // while 6 gives 10 <= 9 and does not.
                    if ((totalItemCount) <= (lastVisiblePosition + 3)) {
                        loadPosts();
                    }
                }
            }
        });

        WebView adsWebView = (WebView) findViewById(R.id.adsWebview);
        DataHelper.loadAds(context, adsWebView,
                User.getUserData(context).getMobile(),
                User.getUserData(context).getPassword(),
                "6", "", "");
    }

    /**
     * Requests the page at the current offset and appends it. page advances only after a non-null
     * response, so a null one leaves the offset unchanged for the next scroll.
     */
    private void loadPosts() {
        DataHelper.getNews(context, catId, page * 10, new DataHelper.onDataGot() {
            @Override
            public void onPreDataGet() {
                isLoading = true;
                mainSwipe.setRefreshing(true);
            }

            @Override
            public void onDataGet(Response res) {
                isLoading = false;
                if (res != null && res.getData() != null) {
                    try {
                        JSONArray result = res.getData().getJSONArray("result");
                        // An empty page marks the end. The loop below then adds nothing, though
                        // page still advances.
                        if (result.length() == 0) {
                            isFinished = true;
                        }
                        for (int i = 0; i < result.length(); i++) {
                            posts.add(new NewsPost(result.getJSONObject(i).getInt("id"),
                                    result.getJSONObject(i).getString("title"),
                                    result.getJSONObject(i).getInt("hits"),
                                    result.getJSONObject(i).getString("fulltext"),
                                    result.getJSONObject(i).getString("publish_up"),
                                    result.getJSONObject(i).getString("img_url_m"),
                                    result.getJSONObject(i).getString("img_url_xl")));
                        }
                    } catch (JSONException e) {
                        // A parse error also ends paging; posts parsed before the bad item stay in
                        // the list.
                        isFinished = true;
                        e.printStackTrace();
                    }

                    // Runs after both success and a parse error, so any posts already appended are
                    // shown either way.
                    adapter.notifyDataSetChanged();
                    mainSwipe.setRefreshing(false);
                    page++;
                }
            }
        });
    }
}
