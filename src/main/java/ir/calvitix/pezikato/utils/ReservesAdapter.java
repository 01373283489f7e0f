/*
 * Lists a patient's reserves. Each row shows the doctor's picture, a status colour, the visit and
 * booking dates converted to the Jalali calendar, and a link that opens the description. Rows are
 * bound straight from the list given to the constructor, with no filtering. Tapping a row opens
 * DoctorProfileActivity for that doctor, and the slide transition casts the context to Activity.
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
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.activities.DoctorProfileActivity;
import ir.calvitix.pezikato.models.Reserve;

import java.util.List;

public class ReservesAdapter extends RecyclerView.Adapter<ReservesAdapter.MyViewHolder> {

    /**
     * Looks up the row's views once when the row is inflated, so each bind only fills them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout color, container;
        ImageView imageViewImageViewDoctor;
        TextView textViewDoctorName, textViewDate1, textViewDate2, showDescriptionTV;

        public MyViewHolder(View view) {
            super(view);
            color = view.findViewById(R.id.color);
            container = view.findViewById(R.id.container);
            imageViewImageViewDoctor = view.findViewById(R.id.imageViewImageViewDoctor);
            textViewDoctorName = view.findViewById(R.id.textViewDoctorName);
            textViewDate1 = view.findViewById(R.id.textViewDate1);
            textViewDate2 = view.findViewById(R.id.textViewDate2);
            showDescriptionTV = view.findViewById(R.id.showDescriptionTV);
        }
    }

    Context context;
    /**
     * Replaced by a new dialog on every bind; click handlers read the field when tapped, so they
     * use the dialog that the latest bind built.
     */
    WaitingDialog waiting;
    private List<Reserve> reserves;

    public ReservesAdapter(List<Reserve> reserves, Context context) {
        this.reserves = reserves;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_reserve, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Reserve reserve = reserves.get(position);
        // The row's default is put back on every bind so a recycled row doesn't keep another
        // doctor's picture; the tag names the reserve the row now shows.
        // getDoc_img() must not be null. An empty string skips image loading.
        holder.imageViewImageViewDoctor.setImageResource(R.drawable.doctor_avatar);
        holder.imageViewImageViewDoctor.setTag(reserve);
        if (reserve.getDoc_img().length() > 0)
            if (reserve.getDoc_img_bmp() == null) {
                Statics.getImageFromUrl(context, reserve.getDoc_img(), new Statics.onImgDownload() {
                    @Override
                    public void onPreDownload() {

                    }

                    @Override
                    public void onDownload(Bitmap bitmap) {
                        if (bitmap != null) {
                            // Comparing references with the tag keeps a late download off a row
                            // recycled for another reserve, while the bitmap is still cached on
                            // this reserve for its next bind.
                            if (holder.imageViewImageViewDoctor.getTag() == reserve)
                                holder.imageViewImageViewDoctor.setImageBitmap(bitmap);
                            reserve.setDoc_img_bmp(bitmap);
                        }
                    }
                });
            } else
                holder.imageViewImageViewDoctor.setImageBitmap(reserve.getDoc_img_bmp());

        // Flags 0 to 4 each pick one status drawable; any other value sets no background, so the
        // view keeps whatever it had before.
        if (reserve.getFlag() ==  0)
            holder.color.setBackgroundResource(R.drawable.btn_status_yellow);
        else if (reserve.getFlag() ==  3)
            holder.color.setBackgroundResource(R.drawable.btn_status_green);
        else if (reserve.getFlag() == 4)
            holder.color.setBackgroundResource(R.drawable.btn_status_red);
        else if (reserve.getFlag() == 1)
            holder.color.setBackgroundResource(R.drawable.btn_status_blue);
        else if (reserve.getFlag() == 2)
            holder.color.setBackgroundResource(R.drawable.btn_status_black);

        holder.textViewDoctorName.setText(reserve.getPropetionalName());
        String[] date;
        // A visit date of all zeros or the text "null" means no time was set. Otherwise
        // "2021-03-05 10:30:00" splits into 2021, 3 and 5 for the Jalali conversion, and
        // "10:30:00" is kept as the time text.
        if (!reserve.getVisit_date().equals("0000-00-00 00:00:00") && !reserve.getVisit_date().equals("null")) {
            date = reserve.getVisit_date().split(" ")[0].split("-");
            int[] d = JDF.gregorian_to_jalali(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
            holder.textViewDate1.setText("تاریخ مراجعه : " + d[0] + "/" + d[1] + "/" + d[2] + " ساعت " + reserve.getVisit_date().split(" ")[1]);
        } else {
            // With no visit date, flag 2 gets its own rejected message instead of the not-set one.
            if (reserve.getFlag() == 2) {
                holder.textViewDate1.setText("تاریخ مراجعه : نوبت رد شده است");
            } else {
                holder.textViewDate1.setText("تاریخ مراجعه : تعیین نشده");
            }
        }

        // Unlike the visit date, the creation date is parsed without any check, so it must start
        // with a "yyyy-mm-dd" date before the space, or parseInt throws.
        date = reserve.getCreate_date().split(" ")[0].split("-");
        int[] d = JDF.gregorian_to_jalali(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
        holder.textViewDate2.setText("تاریخ ثبت نوبت : " + d[0] + "/" + d[1] + "/" + d[2]);

        holder.showDescriptionTV.setOnClickListener(view -> {
            // Null, empty and the text "null" all count as no description, and each shows a fixed
            // notice instead.
            if(reserve.getDescription() == null || reserve.getDescription().length() == 0 || reserve.getDescription().equals("null")){
                Statics.showMsgDialog(context, "برای این نوبت توضیحاتی درج نشده است.");
            }else {
                Statics.showMsgDialog(context, reserve.getDescription());
            }
        });

        waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید...");

        holder.container.setOnClickListener(view1 -> {
            // The waiting dialog is shown and hidden within this one handler, around the
            // startActivity call.
            waiting.show();

            Intent intent = new Intent(context, DoctorProfileActivity.class);
            // Passes the doctor's id as the "centerId" extra, then plays a slide transition that
            // needs the context to be an Activity.
            intent.putExtra("centerId", reserve.getDoc_id());
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            waiting.hide();
        });
    }

    @Override
    public int getItemCount() {
        return reserves.size();
    }
}
