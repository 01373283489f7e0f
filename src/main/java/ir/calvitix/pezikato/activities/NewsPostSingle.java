/*
 * Loads one news post by the id passed in the launching intent and shows it: title, Persian date,
 * hit count, body and header image. It also lets the user share the post. onCreate starts the
 * fetch first, and its callback fills the views once a response arrives. The rest of onCreate sets
 * up the toolbar, share button, WebView client, a hit-count request and the ad view. The swipe
 * layout's spinner is driven by both the post fetch and the WebView page load, and onStop clears
 * it. The post field stays null until the fetch succeeds, so sharing falls back to the title
 * extra.
 */
package ir.calvitix.pezikato.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.balysv.materialripple.MaterialRippleLayout;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Roozh;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.NewsPost;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.Utils;

import org.json.JSONException;

/**
 * Shows one news post fetched by "postId". The "postTitle" extra is used for the toolbar and for
 * sharing, so the title is there before the post arrives.
 */
public class NewsPostSingle extends Activity {
    Context context;
    int postId;
    String postTitle;
    TextView hits, title, date;
    WebView webView;
    SwipeRefreshLayout mainSwipe;
    /**
     * Null until the single-post response is parsed; the share handler checks for that before
     * reading the title.
     */
    NewsPost post;
    ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_posts_single);
        context = this;

        // Both extras are read without checks, so the launching intent must carry an extras
        // bundle; a missing "postId" reads as 0.
        postId = getIntent().getExtras().getInt("postId");
        postTitle = getIntent().getExtras().getString("postTitle");
        webView = (WebView) findViewById(R.id.webView);
        title = (TextView) findViewById(R.id.title);
        image = (ImageView) findViewById(R.id.image);
        hits = (TextView) findViewById(R.id.hits);
        date = (TextView) findViewById(R.id.date);
        mainSwipe = (SwipeRefreshLayout) findViewById(R.id.mainSwipe);

        DataHelper.getSinglePost(context, postId, new DataHelper.onDataGot() {
            @Override
            public void onPreDataGet() {
                mainSwipe.setRefreshing(true);
            }

            @Override
            public void onDataGet(Response res) {
                mainSwipe.setRefreshing(false);
                // A missing response or data object closes the screen, since there is nothing to
                // show.
                if (res != null && res.getData() != null) {
                    try {
                        post = new NewsPost(res.getData().getInt("id"),
                                res.getData().getString("title"),
                                res.getData().getInt("hits"),
                                res.getData().getString("fulltext"),
                                res.getData().getString("publish_up"),
                                res.getData().getString("img_url_m"),
                                res.getData().getString("img_url_xl"));

                        // publish_up is expected in the form "YYYY-MM-DD hh:mm:ss". Splitting on
                        // the space keeps the date part, and splitting that on "-" gives year,
                        // month and day. parseInt then turns them into plain numbers for the
                        // Gregorian-to-Persian conversion, so a month of "03" becomes 3.
                        String[] date_arr = post.getPublish_up().split(" ")[0].split("-");
                        Roozh roohz = new Roozh();
                        roohz.GregorianToPersian(Integer.parseInt(date_arr[0]),
                                Integer.parseInt(date_arr[1]),
                                Integer.parseInt(date_arr[2]));

                        // Shown as day, month name, then year, all taken from the converted
                        // Persian date.
                        date.setText(roohz.getDay() + " " + roohz.getMonthName() + " " + roohz.getYear());
                        title.setText(post.getTitle());
                        // The hit count is turned into a string because Statics.getPersianNumber
                        // takes text.
                        hits.setText(Statics.getPersianNumber(post.getHits() + ""));

                        // The asset base URL lets the relative font path resolve to the bundled
                        // fonts/iransans.ttf. The style block is appended after the post body. Its
                        // !important rules override the body's own fonts, sizes and backgrounds,
                        // and it hides every img in the body; the large image is shown in the
                        // separate ImageView instead.
                        webView.loadDataWithBaseURL("file:///android_asset/", post.getFullText() +
                                "<style type=\"text/css\">\n" +
                                "    @font-face { font-family: 'iransans'; src: url('fonts/iransans.ttf');}\n" +
                                "*{ font-family: 'iransans', tahoma !important; font-size: 14px !important; background: none !important}" +
                                "img{display: none}" +
                                "</style>", "text/html; charset=utf-8", "utf-8", null);

                        // An empty img_url_xl skips the download and leaves the ImageView as laid
                        // out.
                        if (post.getImg_url_xl().length() > 0) {
                            Statics.getImageFromUrl(context, post.getImg_url_xl(), new Statics.onImgDownload() {
                                @Override
                                public void onPreDownload() {

                                }

                                @Override
                                public void onDownload(Bitmap bmp) {
                                    // A null bitmap leaves the view untouched; a good one is kept
                                    // on the post as well as displayed.
                                    if (bmp != null) {
                                        post.setImgXLBmp(bmp);
                                        image.setImageBitmap(bmp);
                                    }
                                }
                            });
                        }

                    } catch (JSONException e) {
                        // A missing or mistyped field stops filling the views at that point; the
                        // screen stays open with whatever was set before it.
                        e.printStackTrace();
                    }
                } else {
                    finish();
                }
            }
        });

        Utils.instantiateDrawer(context);
        Utils.initializeToolbar(context, postTitle);
        Utils.showBackBtn(context);
        Utils.textViewBlog.setTextColor(Color.parseColor("#ffffff"));

        final WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDefaultFontSize(12);


        final ImageView shareBtn = (ImageView) findViewById(R.id.shareBtn);
        MaterialRippleLayout shareBtnRipple = (MaterialRippleLayout) ((Activity) context).findViewById(R.id.shareBtnRipple);

        shareBtnRipple.setVisibility(View.VISIBLE);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text is the post title (the extra's until the post has arrived), an
                // invitation in Persian, and Utils.shareMsg.
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, (post != null ? post.getTitle() : postTitle) + "..." +
                        "\n\nجهت مشاهده ادامه مطلب ، اپلیکیشن پزیکاتو را از لینک زیر دانلود نمایید " +
                        "و از امکانات فوق العاده آن بهره مند شوید." + "\n" + Utils.shareMsg);
                // The chooser is always shown, so the user picks the target app on each share.
                startActivity(Intent.createChooser(sharingIntent, "Share app using"));
            }
        });

        // The transparent background lets the layout behind the WebView show through, in line with
        // the style block's background: none.
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Page loads also drive the spinner, so it stays on while the injected HTML
                // renders, after the fetch callback has already turned it off.
                mainSwipe.setRefreshing(true);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(webView, url);
                mainSwipe.setRefreshing(false);
            }
        });

        // Sent once per onCreate for this postId. Both callbacks are empty, so the result is
        // ignored and nothing on screen waits for it.
        DataHelper.updateNewsPostHits(context, postId, new DataHelper.onDataGot() {
            @Override
            public void onPreDataGet() {

            }

            @Override
            public void onDataGet(Response res) {

            }
        });

        WebView adsWebView = (WebView) findViewById(R.id.adsWebview);
        // The ad view is given the stored user's mobile and password along with fixed arguments.
        DataHelper.loadAds(context, adsWebView,
                User.getUserData(context).getMobile(),
                User.getUserData(context).getPassword(),
                "6", "", "");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Turns the spinner off when leaving the screen, so it is not left on if a fetch or page
        // load was interrupted.
        mainSwipe.setRefreshing(false);
    }
}
