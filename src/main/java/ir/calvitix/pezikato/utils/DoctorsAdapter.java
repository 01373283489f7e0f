/*
 * Shows a list of CenterMinimal items as rows with name, category, optional city and an avatar. A
 * tap opens that centre's profile with a slide transition, so the context must be an Activity.
 * Avatars download once per centre and are cached on the item. The view's tag keeps a late
 * download from landing on a row that has since been reused for another centre.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.activities.DoctorProfileActivity;
import ir.calvitix.pezikato.models.CenterMinimal;

import java.util.ArrayList;
import java.util.List;

public class DoctorsAdapter extends RecyclerView.Adapter<DoctorsAdapter.MyViewHolder> {

    Context context;
    /**
     * The empty list is replaced by the constructor argument, which is kept by reference, not
     * copied.
     */
    private List<CenterMinimal> doctors = new ArrayList<>();

    public DoctorsAdapter(List<CenterMinimal> doctors, Context context) {
        this.doctors = doctors;
        this.context = context;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_doctor, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // For every position below getItemCount this returns 0. onCreateViewHolder ignores the
        // type and inflates row_doctor for any value.
        return (position < doctors.size()) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final CenterMinimal center = doctors.get(position);

        holder.textViewDoctorName.setText(center.getPropetionalName());

        holder.textViewSpecialName.setText(center.getMainCat());
        // The city shows only when it is longer than 4 characters. A 5-character name shows; an
        // empty string or the 4-character "null" hides the whole container.
        if (center.getCity() != null && center.getCity().length() > 4) {
            holder.cityContainer.setVisibility(View.VISIBLE);
            holder.textViewCity.setText(center.getCity());
        } else
            holder.cityContainer.setVisibility(View.GONE);

        // Opens the profile with the centre's id, then overrides the transition. The cast needs an
        // Activity context.
        holder.DoctorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DoctorProfileActivity.class);
                intent.putExtra("centerId", center.getId());
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // The avatar is reset on every bind so a recycled row doesn't keep the previous doctor's
        // picture, and the tag names the row's centre so a download started for an earlier one
        // doesn't land here. It stays when the URL has 4 characters or fewer.
        holder.imageViewImageViewDoctor.setImageResource(R.drawable.doctor_avatar);
        holder.imageViewImageViewDoctor.setTag(center);

        if (center.getImage_url().length() > 4) {

            // A cached bitmap is used at once. Otherwise the download starts, and it is also given
            // the view.
            if (center.getImgBmp() == null)
                Statics.getImageFromUrl(context, holder.imageViewImageViewDoctor, center.getImage_url(), new Statics.onImgDownload() {
                    @Override
                    public void onPreDownload() {

                    }

                    @Override
                    public void onDownload(Bitmap bmp) {
                        // Identity check against the tag set above, so only a row still showing
                        // this centre gets the bitmap. The cache on the centre is written either
                        // way, so later binds skip the download.
                        if (holder.imageViewImageViewDoctor.getTag() == center)
                            holder.imageViewImageViewDoctor.setImageBitmap(bmp);
                        center.setImgBmp(bmp);
                    }
                });
            else holder.imageViewImageViewDoctor.setImageBitmap(center.getImgBmp());
        }
        // TextView marquee scrolling runs only while the view is selected, so this lets a long
        // name scroll if the layout uses a marquee.
        holder.textViewDoctorName.setSelected(true);


    }


    @Override
    public int getItemCount() {
        return doctors.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageViewImageViewDoctor;
        TextView textViewDoctorName;
        TextView textViewSpecialName;
        TextView textViewCity;
        LinearLayout DoctorContainer;
        LinearLayout cityContainer;

        /**
         * Looks up the row's views once when the row is inflated. The casts must match the types
         * in row_doctor.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            imageViewImageViewDoctor = (ImageView) itemView.findViewById(R.id.imageViewImageViewDoctor);
            textViewDoctorName = (TextView) itemView.findViewById(R.id.textViewDoctorName);
            textViewSpecialName = (TextView) itemView.findViewById(R.id.textViewSpecialName);
            textViewCity = (TextView) itemView.findViewById(R.id.textViewCity);
            DoctorContainer = (LinearLayout) itemView.findViewById(R.id.DoctorContainer);
            cityContainer = (LinearLayout) itemView.findViewById(R.id.cityContainer);


        }
    }
}
