/*
 * Shows consultation entries in row_connect_doctor rows in one of three modes, chosen by two
 * public flags: the booking list (neither flag set), the user's history (isHistory) and the
 * consultant's view (is_consultant). The mode decides which labels appear, whether a Jalali date
 * from JDF is shown, and where a tap leads, either the doctor's profile or the consultation chat.
 * Where an entry allows it, the cancel button calls DataHelper.cancelConsultant, shows the
 * server's message, and drops the entry when the reply's status is 1. Avatars come from
 * Statics.getImageFromUrl and are cached on the model.
 */
package ir.calvitix.pezikato.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.activities.ConsultingChatActivity;
import ir.calvitix.pezikato.activities.DoctorProfileActivity;
import ir.calvitix.pezikato.models.CenterMinimalConnect;
import ir.calvitix.pezikato.models.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ConnectAdapter extends RecyclerView.Adapter<ConnectAdapter.MyViewHolder> {
    /**
     * The empty list is replaced by the constructor's argument, which is held rather than copied,
     * so a removal after cancelling also changes the caller's list.
     */
    private List<CenterMinimalConnect> doctors = new ArrayList<>();
    /**
     * Both flags are read at bind and click time, so they must be set before rows are shown.
     */
    public boolean is_consultant = false, isHistory = false;

    Context context;

    public ConnectAdapter(List<CenterMinimalConnect> doctors, Context context) {
        this.doctors = doctors;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewImageViewDoctor, icon1;
        TextView textViewDoctorName, textViewSpecialName, textViewCity, typeTV, dateTV, cancelBtn, statusTV, onoff;
        LinearLayout DoctorContainer, cityContainer;

        public MyViewHolder(View view) {
            super(view);

            onoff = (TextView) view.findViewById(R.id.onoff);
            imageViewImageViewDoctor = (ImageView) view.findViewById(R.id.imageViewImageViewDoctor);
            textViewDoctorName = (TextView) view.findViewById(R.id.textViewDoctorName);
            textViewSpecialName = (TextView) view.findViewById(R.id.textViewSpecialName);
            textViewCity = (TextView) view.findViewById(R.id.textViewCity);
            typeTV = (TextView) view.findViewById(R.id.typeTV);
            dateTV = (TextView) view.findViewById(R.id.dateTV);
            cancelBtn = (TextView) view.findViewById(R.id.cancelBtn);
            statusTV = (TextView) view.findViewById(R.id.statusTV);
            DoctorContainer = (LinearLayout) view.findViewById(R.id.DoctorContainer);
            icon1 = (ImageView) view.findViewById(R.id.icon1);

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_connect_doctor, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 only for a position past the end, which getItemCount never yields;
        // onCreateViewHolder ignores the type and always inflates the same layout.
        return (position >= doctors.size())
                ? 1 // type loading for last item
                : 0; // type item for all other items
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final CenterMinimalConnect center = doctors.get(position);


        // Visibility is set both ways because rows are recycled.
        if (center.canCancel) {
            holder.cancelBtn.setVisibility(View.VISIBLE);
            holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final WaitingDialog waiting = new WaitingDialog().build(context, "در حال لغو مشاوره...");
                    // The booking is identified by reserve_id, sent with the stored user's
                    // credentials.
                    DataHelper.cancelConsultant(context, User.getUserData(context).getMobile(),
                            User.getUserData(context).getPassword(), center.reserve_id,
                            new DataHelper.onDataGot() {
                                @Override
                                public void onPreDataGet() {
                                    waiting.show();
                                }

                                @Override
                                public void onDataGet(Response response) {
                                    waiting.hide();
                                    if (response != null) {
                                        if (response.getData() != null) {
                                            try {
                                                // The server's message is shown whatever the status.
                                                // A missing msg or status key throws a
                                                // JSONException, which is printed and leaves the
                                                // list unchanged.
                                                Statics.showMsgDialog(context, response.getData().getString("msg"));
                                                if (response.getData().getInt("status") == 1) {
                                                    // Removed by object, then every row is rebound.
                                                    doctors.remove(center);
                                                    notifyDataSetChanged();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                }
                            });

                }
            });
        } else
            holder.cancelBtn.setVisibility(View.GONE);

        // The consultant view hides the online label, uses a calendar icon, and shows the booking
        // date where other modes show the category.
        if (is_consultant) {
            holder.onoff.setVisibility(View.GONE);
            holder.icon1.setImageResource(R.drawable.img_agent_calendar);
            if (!center.is_instant) {
                // consultant_date must be a date and a time separated by a space, with the date as
                // three dash-separated numbers, otherwise parseInt or the index throws. The three
                // numbers go to JDF.gregorian_to_jalali, the results are joined with slashes, and
                // the time part is appended unchanged.
                int[] jdates = JDF.gregorian_to_jalali(Integer.parseInt(center.consultant_date.split(" ")[0].split("-")[0]), Integer.parseInt(center.consultant_date.split(" ")[0].split("-")[1]), Integer.parseInt(center.consultant_date.split(" ")[0].split("-")[2]));
                holder.textViewSpecialName.setText(jdates[0] + "/" + jdates[1] + "/" + jdates[2] + " " + center.consultant_date.split(" ")[1]);
            } else
                holder.textViewSpecialName.setText("فوری");
        } else {
            // Other modes show the main category here instead.
            holder.textViewSpecialName.setText(center.getMainCat());

            if (!center.is_instant && isHistory && !is_consultant) {
                holder.dateTV.setVisibility(View.VISIBLE);
                int[] jdates = JDF.gregorian_to_jalali(Integer.parseInt(center.consultant_date.split(" ")[0].split("-")[0]), Integer.parseInt(center.consultant_date.split(" ")[0].split("-")[1]), Integer.parseInt(center.consultant_date.split(" ")[0].split("-")[2]));
                // Only history rows get this line; Html.fromHtml colors the converted date and the
                // time part.
                holder.dateTV.setText(Html.fromHtml("در تاریخ <font color='#01579B'>" + jdates[0] + "/" + jdates[1] + "/" + jdates[2] + "</font> ساعت <font color='#01579B'>" + center.consultant_date.split(" ")[1] + "</font>"));
            } else if (center.is_instant && isHistory && !is_consultant)
                holder.dateTV.setText("فوری");
        }

        // Outside history, the date line is hidden in every case.
        if (!isHistory) {
            holder.dateTV.setVisibility(View.GONE);
        }
        // In history the online label is hidden unless status is "2". Its text and color are still
        // set below. A recycled row is shown again where the label belongs (not on the consultant
        // side, which hides it above).
        if (isHistory && !center.getStatus().equals("2"))
            holder.onoff.setVisibility(View.GONE);
        else if (!is_consultant)
            holder.onoff.setVisibility(View.VISIBLE);

        Log.d("center.getIs_online()", center.getIs_online() + "...");
        // Only "1" means online; any other value shows the red offline label.
        if (center.getIs_online().equals("1")) {
            holder.onoff.setText("آنلاین");
            holder.onoff.setTextColor(Color.parseColor("#3c9618"));
        } else {
            holder.onoff.setText("آفلاین");
            holder.onoff.setTextColor(Color.parseColor("#e63232"));
        }
        // "1" is a text consultation; any other value is shown as voice.
        holder.typeTV.setText(center.getConsultant_type().equals("1") ? "متنی" : "صوتی");

        holder.textViewDoctorName.setText(center.getPropetionalName());
        holder.statusTV.setText(center.status_title);

        // getStatus must be numeric. Values of 3 and above are red and 1 is green; other values
        // leave the text color as the layout or an earlier bind set it.
        if (Integer.parseInt(center.getStatus()) >= 3)
            holder.statusTV.setTextColor(Color.parseColor("#e53935"));
        else if (Integer.parseInt(center.getStatus()) == 1)
            holder.statusTV.setTextColor(Color.parseColor("#43A047"));

        // Outside history, the status and type labels are hidden.
        if (!isHistory)
            holder.statusTV.setVisibility(View.GONE);
        if (!isHistory)
            holder.typeTV.setVisibility(View.GONE);


        // A tap leads by mode. The booking list opens the doctor's profile with Consultant set.
        // History opens the chat for the reservation, and the consultant view opens it with
        // is_consultant set and an empty category.
        holder.DoctorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes the status text from the model before navigating.
                holder.statusTV.setText(center.getStatus_title());
                if (!isHistory && !is_consultant) {
                    // The context must be an Activity, since it is cast to one for the transition.
                    Intent intent = new Intent(context, DoctorProfileActivity.class);
                    intent.putExtra("centerId", center.getId());
                    intent.putExtra("Consultant", true);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if (isHistory && !is_consultant) {
                    Intent intent = new Intent(context, ConsultingChatActivity.class);
                    intent.putExtra("reserve_id", center.reserve_id);
                    intent.putExtra("name", center.getPropetionalName());
                    intent.putExtra("image_url", center.getImage_url());
                    intent.putExtra("catName", center.getMainCat());
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } else if (is_consultant) {
                    Intent intent = new Intent(context, ConsultingChatActivity.class);
                    intent.putExtra("reserve_id", center.reserve_id);
                    intent.putExtra("name", center.getPropetionalName());
                    intent.putExtra("is_consultant", true);
                    intent.putExtra("image_url", center.getImage_url());
                    intent.putExtra("catName", "");
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            }
        });

        // The default avatar is set first so a recycled row does not show the previous doctor's
        // image while loading, and the tag names the row's doctor so a download started for an
        // earlier one doesn't land here.
        holder.imageViewImageViewDoctor.setImageResource(R.drawable.doctor_avatar);
        holder.imageViewImageViewDoctor.setTag(center);
        // URLs of four characters or fewer are treated as absent and get the default profile
        // image.
        if (center.getImage_url().length() > 4) {

            // The bitmap is cached on the model, so rebinding the same entry skips the download.
            if (center.getImgBmp() == null) {

                Statics.getImageFromUrl(context, holder.imageViewImageViewDoctor, center.getImage_url(), new Statics.onImgDownload() {
                    @Override
                    public void onDownload(Bitmap bitmap) {
                        // Compares by identity with the tag set above. The bitmap is cached on the
                        // model even when the row now shows another entry.
                        if (holder.imageViewImageViewDoctor.getTag() == center)
                            holder.imageViewImageViewDoctor.setImageBitmap(bitmap);
                        center.setImgBmp(bitmap);
                    }

                    @Override
                    public void onPreDownload() {

                    }
                });
            } else
                holder.imageViewImageViewDoctor.setImageBitmap(center.getImgBmp());

        } else
            holder.imageViewImageViewDoctor.setImageResource(R.drawable.profile_img_default);

        // A TextView only runs a marquee while selected, so this lets a long name scroll if the
        // layout asks for it.
        holder.textViewDoctorName.setSelected(true);

    }


    @Override
    public int getItemCount() {
        // Counts the held list, so a removal after cancelling shows on the next layout.
        return doctors.size();
    }
}
