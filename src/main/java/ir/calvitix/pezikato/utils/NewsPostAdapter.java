/*
 * Binds NewsPost items to rows that show the title, the publish date as a Jalali date in Persian
 * digits, and a medium-size image; a tap starts NewsPostSingle with the post's id and title.
 * Downloaded bitmaps are stored back on the post objects, so the post list itself serves as the
 * image cache for as long as it lives. The post object placed in the image tag decides whether a
 * finished download still belongs to the row.
 */
package ir.calvitix.pezikato.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.calvitix.myutils.utils.Roozh;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.activities.NewsPostSingle;
import ir.calvitix.pezikato.models.NewsPost;

import java.util.ArrayList;

/**
 * Rows of news posts (title, Persian publish date, medium image); a tap opens the post. The context
 * must be an Activity.
 */
public class NewsPostAdapter extends RecyclerView.Adapter<NewsPostAdapter.MyViewHolder> {

    Context context;
    private ArrayList<NewsPost> posts;

    public NewsPostAdapter(ArrayList<NewsPost> posts, Context context) {
        this.posts = posts;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_news_post, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final NewsPost post = posts.get(position);
        holder.title.setText(post.getTitle());

        // publish_up is "yyyy-mm-dd hh:mm:ss".
        String[] date = post.getPublish_up().split(" ")[0].split("-");
        // For "2020-03-20 10:00:00" the splits give {"2020","03","20"}, and parseInt reads "03" as
        // 3. Roozh converts that date, and getPersianNumber writes day, month name and year in
        // Persian digits. A date without three numeric dash-separated parts throws during binding.
        Roozh roozh = new Roozh();
        roozh.GregorianToPersian(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
        holder.date.setText(Statics.getPersianNumber(roozh.getDay() + " " + roozh.getMonthName() + " " + roozh.getYear()));

        // The listener captures the final post, so a recycled row always opens the post it shows
        // now, under the extras postId and postTitle.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewsPostSingle.class);
                intent.putExtra("postId", post.getId());
                intent.putExtra("postTitle", post.getTitle());
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // The bitmap is cached on the post, so only its first bind downloads it.
        Bitmap cached = post.getImgMBmp();
        // Setting the cached bitmap, null included, also clears whatever a recycled row showed
        // before.
        holder.image.setImageBitmap(cached);
        // The post instance is the tag, and onDownload compares by identity, so only the same
        // object, not an equal one, counts as a match.
        holder.image.setTag(post);
        // URLs of four characters or fewer count as none, and the image stays empty.
        if (cached == null && post.getImg_url_m().length() > 4) {
            Statics.getImageFromUrl(context, post.getImg_url_m(), new Statics.onImgDownload() {
                @Override
                public void onPreDownload() {

                }

                @Override
                public void onDownload(Bitmap bmp) {
                    // The bitmap is stored on the post even if the row has moved on, so the next
                    // bind shows it. A null result is stored too, and the post stays eligible for
                    // another download on a later bind.
                    post.setImgMBmp(bmp);
                    if (bmp != null && holder.image.getTag() == post)
                        holder.image.setImageBitmap(bmp);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title, date;
        ImageView image;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.newsPostTitle);
            date = (TextView) itemView.findViewById(R.id.newsPostDate);
            image = (ImageView) itemView.findViewById(R.id.newsPostImage);
        }
    }
}
