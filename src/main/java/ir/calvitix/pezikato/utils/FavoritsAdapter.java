/*
 * Shows a list of full Center items in the same row layout as the doctor list: name, category,
 * optional city and picture. A tap opens the centre's profile. Pictures download once per centre
 * and are cached on the Center, and the view's tag keeps a download from landing on a row reused
 * for another centre. Unlike DoctorsAdapter, the name comes from type_flag, and the city is hidden
 * only when null, empty or the literal "null".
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
import ir.calvitix.pezikato.models.Center;

import java.util.List;

public class FavoritsAdapter extends RecyclerView.Adapter<FavoritsAdapter.MyViewHolder> {


    Context context;
    /**
     * The list passed in is kept by reference, so changes the caller makes show up after a notify.
     */
    private List<Center> doctors;

    public FavoritsAdapter(List<Center> doctos, Context context) {
        this.doctors = doctos;
        this.context = context;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates row_doctor, so the holder below looks up the same ids that DoctorsAdapter uses.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_doctor, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Center center = doctors.get(position);

        // The row's default is put back on every bind so a recycled row doesn't keep another
        // centre's picture; the tag names the centre the row now shows.
        // getImage_url must not return null, or length() throws. An empty URL skips the image
        // step.
        holder.imageViewImageViewDoctor.setImageResource(R.drawable.doctor_avatar);
        holder.imageViewImageViewDoctor.setTag(center);
        if (center.getImage_url().length() > 0) {
            if (center.getImgBmp() == null) {
                // This download call is not given the view. The callback sets the bitmap itself,
                // unless the row shows another centre by then, and caches it on the center so
                // rebinding reuses it. A null bitmap is ignored.
                Statics.getImageFromUrl(context, center.getImage_url(), new Statics.onImgDownload() {
                    @Override
                    public void onPreDownload() {
                    }

                    @Override
                    public void onDownload(Bitmap bmp) {
                        if (bmp != null) {
                            if (holder.imageViewImageViewDoctor.getTag() == center)
                                holder.imageViewImageViewDoctor.setImageBitmap(bmp);
                            center.setImgBmp(bmp);
                        }
                    }
                });
            } else holder.imageViewImageViewDoctor.setImageBitmap(center.getImgBmp());
        }
        // type_flag must not be null. "0" shows the single name, and any other value shows first
        // and last name joined by a space.
        if (center.getType_flag().equals("0")) {
            holder.textViewDoctorName.setText(center.getName());

        } else {
            holder.textViewDoctorName.setText(center.getF_name() + " " + center.getL_name());

        }
        holder.textViewSpecialName.setText(center.getMainCat());
        // Example: a null city, "" or "null" hides the container, while a 3-character city still
        // shows. DoctorsAdapter would hide that 3-character city.
        if (center.getCity() != null && center.getCity().length() != 0 && !center.getCity().equals("null")) {
            holder.cityContainer.setVisibility(View.VISIBLE);
            holder.textViewCity.setText(center.getCity());
        } else holder.cityContainer.setVisibility(View.GONE);

        // Opens the profile with the centre's id and a slide transition. The cast needs an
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



    }


    @Override
    public int getItemCount() {
        // The count follows the held list's current size.
        return doctors.size();
    }


    /**
     * Looks up the row's views once when the row is inflated. The casts must match the types in
     * row_doctor.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageViewImageViewDoctor;
        TextView textViewDoctorName;
        TextView textViewSpecialName;

        LinearLayout DoctorContainer;
        LinearLayout cityContainer;
        TextView textViewCity;

        public MyViewHolder(View itemView) {
            super(itemView);

            imageViewImageViewDoctor = (ImageView) itemView.findViewById(R.id.imageViewImageViewDoctor);
            textViewDoctorName = (TextView) itemView.findViewById(R.id.textViewDoctorName);
            textViewSpecialName = (TextView) itemView.findViewById(R.id.textViewSpecialName);
            DoctorContainer = (LinearLayout) itemView.findViewById(R.id.DoctorContainer);
            cityContainer = (LinearLayout) itemView.findViewById(R.id.cityContainer);
            textViewCity = (TextView) itemView.findViewById(R.id.textViewCity);


        }
    }
}
