/*
 * Binds NewsCategory items to grid cells that show a name and an image downloaded asynchronously.
 * The list is held by reference, so the caller changes it and then notifies the adapter. Tapping a
 * cell starts NewsPostsList with the category's name and id and a slide transition. Each cell's
 * ImageView tag records which URL it currently expects, so a download that finishes after the cell
 * was rebound is ignored.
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

import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.activities.NewsPostsList;
import ir.calvitix.pezikato.models.NewsCategory;

import java.util.ArrayList;

/**
 * Grid cells of news categories; a tap opens the category's posts. The context must be an Activity.
 */
public class NewsCatAdapter extends RecyclerView.Adapter<NewsCatAdapter.MyViewHolder> {

    /**
     * Used both as the download context and to start NewsPostsList; the click handler casts it for
     * overridePendingTransition.
     */
    Context context;
    private ArrayList<NewsCategory> cats;

    public NewsCatAdapter(ArrayList<NewsCategory> cats, Context context) {
        this.cats = cats;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_news_cat, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final NewsCategory cat = cats.get(position);
        holder.name.setText(cat.getName());
        // A new listener replaces the old one on every bind, and it captures the final cat, so a
        // recycled cell always opens the category it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewsPostsList.class);
                intent.putExtra("category", cat.getName());
                intent.putExtra("catId", cat.getId());
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // The tag keeps a late download from landing on a recycled cell.
        holder.image.setImageDrawable(null);
        holder.image.setTag(cat.getImg_url());
        // getImg_url() must not be null. URLs of four characters or fewer count as none: no
        // download starts and the image stays cleared from above.
        if (cat.getImg_url().length() > 4) {
            Statics.getImageFromUrl(context, cat.getImg_url(), new Statics.onImgDownload() {
                @Override
                public void onPreDownload() {

                }

                @Override
                public void onDownload(Bitmap bmp) {
                    // A null bitmap is ignored. The equals check drops a result once the holder
                    // has been rebound to another URL; two categories sharing one URL both accept
                    // it, which shows the same picture.
                    if (bmp != null && cat.getImg_url().equals(holder.image.getTag()))
                        holder.image.setImageBitmap(bmp);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return cats.size();
    }

    /**
     * Looks up the name and image views once per inflated row, so binds reuse them without further
     * findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView image;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.newsCatName);
            image = (ImageView) itemView.findViewById(R.id.newsCatImage);
        }
    }
}
