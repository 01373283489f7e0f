/*
 * Shows a list of CenterMinimal records as RecyclerView rows, one row per list element in list
 * order. Each bind fills in name, main category, mobile number and creation date, and shows a
 * green check for each of the two flags. It also wires two taps: the mobile area opens the dialer,
 * and the row opens DoctorProfileActivity for that centre. A centre's picture is downloaded at
 * most once while its bitmap is kept on the CenterMinimal through setImgBmp, and later binds of
 * the same item reuse it. The adapter reads the caller's list directly, so changes to that list
 * appear only after the usual RecyclerView notify calls.
 */
package ir.calvitix.pezikato.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.activities.DoctorProfileActivity;
import ir.calvitix.pezikato.models.CenterMinimal;

import java.util.ArrayList;
import java.util.List;

public class AgentGetHealthCentersAdapter extends RecyclerView.Adapter<AgentGetHealthCentersAdapter.MyViewHolder>  {

    /**
     * Holds the caller's list itself, not a copy; the constructor replaces the empty ArrayList
     * initializer.
     */
    private List<CenterMinimal> centers = new ArrayList<>();
    /**
     * Used to start activities; the row-tap handler casts it to Activity, so it must be an
     * Activity and not an application context.
     */
    Context context;

    public AgentGetHealthCentersAdapter(List<CenterMinimal> centers, Context context) {
        this.centers = centers;
        this.context = context;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the layout's own params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_agent_health_center, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AgentGetHealthCentersAdapter.MyViewHolder holder, int position) {

        // The listeners below capture this element, so a tap always acts on the centre that was
        // bound at that moment.
        CenterMinimal center = centers.get(position);

        holder.textViewDoctorName.setText(center.getPropetionalName());
        holder.textViewSpecialName.setText(center.getMainCat());
        holder.mobile.setText("\u0645\u0648\u0628\u0627\u06cc\u0644 :\u200c " + center.getMobile());
        holder.mobileContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed.
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", center.getMobile(), null)));

            }
        });

        // Expects create_date as a date and a time separated by a space, with the date in three
        // dash-separated integer parts; any other form makes the split or parseInt below throw.
        String date = center.getCreate_date().split(" ")[0];
        // The year, month and day parts go to JDF.gregorian_to_jalali, and its three returned
        // numbers are shown joined with slashes.
        int[] jalali = JDF.gregorian_to_jalali(Integer.parseInt(date.split("-")[0]), Integer.parseInt(date.split("-")[1]), Integer.parseInt(date.split("-")[2]));

        // The time part after the space is appended unchanged.
        holder.date.setText(jalali[0] + "/" + jalali[1] + "/" + jalali[2] + " " + center.getCreate_date().split(" ")[1]);

        // Both branches set the image so that a recycled row never keeps the previous centre's
        // check mark.
        if (center.isFm_flag()) {
            holder.financialStatus.setImageResource(R.drawable.img_check_green);
        } else {
            holder.financialStatus.setImageDrawable(null);
        }

        if (center.isMm_flag()) {
            holder.marketingStatus.setImageResource(R.drawable.img_check_green);
        } else {
            holder.marketingStatus.setImageDrawable(null);
        }

        holder.DoctorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DoctorProfileActivity.class);
                // The centre's id is passed under the key centerId.
                intent.putExtra("centerId", center.getId());
                context.startActivity(intent);

                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });


        // The row's default is put back on every bind so a recycled row doesn't keep another
        // centre's picture, and the tag names the centre the row now shows, so a download started
        // for an earlier one doesn't land here. An image URL of five characters or fewer counts as
        // no image, so nothing is loaded.
        holder.imageViewImageViewDoctor.setImageResource(R.drawable.doctor_avatar);
        holder.imageViewImageViewDoctor.setTag(center);
        if (center.getImage_url().length() > 5) {

            // A bitmap already cached on the item is shown directly; only an item without one
            // starts a download.
            if (center.getImgBmp() == null) {


                Statics.getImageFromUrl(context, holder.imageViewImageViewDoctor, center.getImage_url(), new Statics.onImgDownload() {
                    @Override
                    public void onPreDownload() {

                    }

                    @Override
                    public void onDownload(Bitmap bmp) {


                        if (holder.imageViewImageViewDoctor.getTag() == center)
                            holder.imageViewImageViewDoctor.setImageBitmap(bmp);

                        // The bitmap is cached on the item even when the row has since moved on,
                        // so the next bind of this centre skips the download.
                        center.setImgBmp(bmp);


                    }
                });
            } else {
                holder.imageViewImageViewDoctor.setImageBitmap(center.getImgBmp());
            }


        }

    }

    @Override
    public int getItemCount() {
        return centers.size();
    }


    @Override
    public int getItemViewType(int position) {

        // Every row uses the same type, so all rows share one layout and one pool of holders.
        return 1;
    }

    /**
     * Looks up each child view once per inflated row, so binding does no findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {


        ImageView imageViewImageViewDoctor;

        TextView textViewDoctorName;
        TextView textViewSpecialName;
        LinearLayout mobileContainer;
        TextView mobile;
        TextView date;
        LinearLayout DoctorContainer;

        ImageView marketingStatus;

        ImageView financialStatus;

        public MyViewHolder(View view) {
            super(view);

            this.imageViewImageViewDoctor = (ImageView) view.findViewById(R.id.imageViewImageViewDoctor);

            this.marketingStatus = view.findViewById(R.id.marketingStatus);
            this.financialStatus = view.findViewById(R.id.financialStatus);

            this.textViewDoctorName = view.findViewById(R.id.textViewDoctorName);
            this.textViewSpecialName = view.findViewById(R.id.textViewSpecialName);
            this.mobileContainer = view.findViewById(R.id.mobileContainer);
            this.mobile = view.findViewById(R.id.mobile);
            this.date = view.findViewById(R.id.date);
            this.DoctorContainer = view.findViewById(R.id.DoctorContainer);


        }
    }

}
