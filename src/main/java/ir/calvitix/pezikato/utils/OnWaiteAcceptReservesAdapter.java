/*
 * Shows a doctor's reservations in a searchable RecyclerView list and lets the doctor change the
 * status of each one. The constructor keeps the full list, getFilter narrows it by patient name
 * into reservesFiltered, and onBindViewHolder and getItemCount read only reservesFiltered. Each of
 * the four row buttons opens a message dialog and sends a numeric status through
 * DataHelper.updateMeetingStatus; the accept button first asks for a date and a time. When the
 * answer arrives the adapter calls loadTurns on the context, so the context must be a
 * DoctorsPanelMyReserves, and the accept button's date picker also needs it to be an Activity.
 */
package ir.calvitix.pezikato.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.myutils.view.MyEditText;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.activities.doctors.DoctorsPanelMyReserves;
import ir.calvitix.pezikato.models.DoctorTurn;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class OnWaiteAcceptReservesAdapter extends RecyclerView.Adapter<OnWaiteAcceptReservesAdapter.MyViewHolder> implements Filterable {

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString().trim();
                Log.d("reserves123", "search for: " + charSequence);
                // This runs on the filter's worker thread, so the result is only handed to
                // publishResults, which puts it in place on the UI thread.
                List<DoctorTurn> result;
                if (charString.isEmpty()) {
                    Log.d("reserves123", "its empty");
                    // The full list is passed by reference, so while no filter is active both
                    // fields point to the same list.
                    result = reserves;
                } else {
                    List<DoctorTurn> filteredList = new ArrayList<>();
                    for (DoctorTurn row : reserves) {
                        // Matching is a plain case-sensitive substring test on first or last name,
                        // so "Ali" matches "Alireza" but "ali" does not; f_name and l_name must
                        // not be null here.
                        if (row.f_name.contains(charString) || row.l_name.contains(charString)) {
                            filteredList.add(row);
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swapping the list and then calling notifyDataSetChanged makes onBindViewHolder
                // and getItemCount use the new rows at once.
                reservesFiltered = (ArrayList<DoctorTurn>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds the views of one row_dashboard_reserves row, looked up once when the row is inflated
     * so that each bind only sets their contents.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView userIv;
        TextView nameTv, totalTurnsTv, unvisitedTurnsTv, dateTv, flagTV;
        LinearLayout container;
        Button acceptBtn, rejectBtn, hasMeetBtn, hasntMeetBtn;

        public MyViewHolder(View view) {
            super(view);
            userIv = view.findViewById(R.id.userIv);
            nameTv = view.findViewById(R.id.nameTv);
            totalTurnsTv = view.findViewById(R.id.totalTurnsTv);
            unvisitedTurnsTv = view.findViewById(R.id.invisitedTurnsTv);
            dateTv = view.findViewById(R.id.dateTv);
            container = view.findViewById(R.id.container);
            acceptBtn = view.findViewById(R.id.acceptBtn);
            rejectBtn = view.findViewById(R.id.rejectBtn);
            hasMeetBtn = view.findViewById(R.id.hasMeetBtn);
            hasntMeetBtn = view.findViewById(R.id.hasntMeetBtn);
            flagTV = view.findViewById(R.id.flagTV);
        }
    }

    /**
     * Full, unfiltered reserves; the filter always searches this list and never the narrowed one,
     * so each query starts again from every reserve.
     */
    private List<DoctorTurn> reserves;
    /**
     * Rows actually displayed; the positions given to onBindViewHolder index into this list.
     */
    private List<DoctorTurn> reservesFiltered;
    Context context;
    /**
     * One progress dialog, built in the constructor and shared by all rows; each status update
     * shows it before the request and hides it when the answer arrives.
     */
    WaitingDialog waiting;

    /**
     * Kept as a field so the date callback can dismiss the picker it belongs to, since a lambda
     * cannot refer to a local variable that is still being assigned.
     */
    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;

    public OnWaiteAcceptReservesAdapter(List<DoctorTurn> reserves, Context context) {
        this.reserves = reserves;
        this.reservesFiltered = reserves;
        this.context = context;
        waiting = new WaitingDialog().build(context, "در حال بروزرسانی");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_dashboard_reserves, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The position refers to the filtered list, so after a search the same position can hold a
        // different reserve.
        DoctorTurn reserve = reservesFiltered.get(position);

        // A missing name is stored as the text "null", not as a Java null, so the check compares
        // strings.
        if (reserve.f_name.equals("null") || reserve.l_name.equals("null")) {
            holder.nameTv.setText("نام کاربر: نامشخص");
        }else {
            holder.nameTv.setText(reserve.f_name + " " + reserve.l_name);
        }

        String[] date;
        // A visit_date such as "2021-03-05 10:30:00" splits into "2021", "03" and "05"; for "null"
        // the split still succeeds, and the parts are never parsed because the check below takes
        // the other branch.
        date = reserve.visit_date.split(" ")[0].split("-");
        if (reserve.visit_date.equals("null") || reserve.visit_date.equals("0000-00-00 00:00:00")) {
            holder.dateTv.setText("تعیین نشده");
        }else {
            // parseInt drops leading zeros, so "03" becomes 3 before the Gregorian date goes to
            // JDF.gregorian_to_jalali; the time text after the space is appended unchanged.
            int[] d = JDF.gregorian_to_jalali(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
            holder.dateTv.setText(d[0] + "/" + d[1] + "/" + d[2] + " " + reserve.visit_date.split(" ")[1]);
        }

        holder.totalTurnsTv.setText(reserve.count_of_total + "");
        holder.unvisitedTurnsTv.setText(reserve.count_of_unvisited + "");
        // Codes "1" to "4" are the same values the four buttons below send; any other code, "0"
        // included, keeps the pending label.
        String flag = "در انتظار تایید";
        if(reserve.flag.equals("1")){
            flag = "تایید شده";
        } else if(reserve.flag.equals("2")){
            flag = "لغو شده";
        } else if(reserve.flag.equals("3")){
            flag = "مراجعه شده";
        } else if(reserve.flag.equals("4")){
            flag = "مراجعه نشده";
        }
        holder.flagTV.setText(flag);

        // The row's default is put back on every bind so a recycled row doesn't keep another
        // patient's photo; the tag names the reserve the row now shows.
        // An image URL of five characters or fewer is treated as having no image.
        holder.userIv.setImageResource(R.drawable.profile_img_default);
        holder.userIv.setTag(reserve);
        if (reserve.img_url != null && reserve.img_url.length() > 5){
            if (reserve.getImgBmp() == null) {
                // The bitmap is cached on the DoctorTurn itself, so only the first bind of a
                // reserve downloads its image and later binds reuse it.
                Statics.getImageFromUrl(context, reserve.img_url, new Statics.onImgDownload() {
                    @Override
                    public void onPreDownload() {
                    }

                    @Override
                    public void onDownload(Bitmap bitmap) {
                        if (bitmap != null) {
                            // This compares references with the tag. If the row was recycled for
                            // another reserve during the download, the image is not shown there,
                            // but it is still cached for the next time this reserve is bound.
                            if (holder.userIv.getTag() == reserve)
                                holder.userIv.setImageBitmap(bitmap);
                            reserve.setImgBmp(bitmap);
                        }
                    }
                });
            } else
                holder.userIv.setImageBitmap(reserve.getImgBmp());
        }

        // Accept runs as a chain: a Persian date picker, then a time picker, then the message
        // dialog. Only the send button in the last step makes the request, with status 1.
        holder.acceptBtn.setOnClickListener(view -> {
            PersianCalendar now = new PersianCalendar();
            datePickerDialog = com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog.newInstance(
                    (datePickerDialog1, year, monthOfYear, dayOfMonth) -> {
                        // The picker reports a zero-based month, so one is added before converting
                        // to Gregorian; the year, month and day of the result form the date part.
                        int[] gregorianDate = JDF.jalali_to_gregorian(year, monthOfYear + 1, dayOfMonth);

                        // Builds the year-month-day text that, with the time added below, becomes
                        // the visit date sent with the update; onBindViewHolder later splits such
                        // a value on the space and on "-".
                        String date1 = gregorianDate[0] + "-" + Statics.getTwoDigitInt(gregorianDate[1]) + "-" + Statics.getTwoDigitInt(gregorianDate[2]);

                        datePickerDialog.dismiss();
                        // Opens at 08:00 in 24-hour mode, and its callback receives the chosen
                        // hour and minute.
                        timePickerDialog = new TimePickerDialog(context, (timePicker, hour, min) -> {

                            Dialog dial = Statics.getCleanDialog(context, R.layout.dialog_doctor_reserve_details);

                            Button sendBtn = dial.findViewById(R.id.sendBtn);
                            MyEditText editTextMsg = dial.findViewById(R.id.editTextMsg);

                            sendBtn.setOnClickListener(view1 -> {

                                dial.hide();

                                // Adds the chosen hour and minute with seconds fixed at ":00",
                                // which gives one "date time" string with a single space, as the
                                // date display expects.
                                String date2 = date1 + " " + Statics.getTwoDigitInt(hour) + ":" + Statics.getTwoDigitInt(min) + ":00";

                                // Sends status 1 with the doctor's message and the chosen visit
                                // time; the credentials are read from the stored user data on
                                // every call.
                                DataHelper.updateMeetingStatus(context,
                                        User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), reserve.id + "", 1, editTextMsg.getTextLatin(), date2,
                                        new DataHelper.onDataGot() {
                                            @Override
                                            public void onPreDataGet() {
                                                waiting.show();
                                            }

                                            @Override
                                            public void onDataGet(Response response) {
                                                // The list is refreshed by asking the activity to
                                                // reload rather than by editing this adapter's rows;
                                                // if the context is not a DoctorsPanelMyReserves,
                                                // the cast throws ClassCastException.
                                                waiting.hide();
                                                ((DoctorsPanelMyReserves) context).loadTurns();
                                            }
                                        });
                            });

                            ImageView btnClose = dial.findViewById(R.id.btnClose);
                            btnClose.setOnClickListener(view1 -> dial.hide());

                            dial.show();

                        }, 8, 0, true);
                        timePickerDialog.show();

                    },
                    now.getPersianYear(),
                    now.getPersianMonth(),
                    now.getPersianDay()
            );
            // getFragmentManager is reached through an Activity cast, so the accept button works
            // only when the context is an Activity.
            datePickerDialog.show(((Activity) context).getFragmentManager(), "Datepickerdialog");
        });

        // Reject sends status 2 with the message and an empty visit date, since no new time
        // applies.
        holder.rejectBtn.setOnClickListener(view -> {

            Dialog dial = Statics.getCleanDialog(context, R.layout.dialog_doctor_reserve_details);

            Button sendBtn = dial.findViewById(R.id.sendBtn);
            MyEditText editTextMsg = dial.findViewById(R.id.editTextMsg);

            sendBtn.setOnClickListener(view1 -> {
                dial.hide();

                DataHelper.updateMeetingStatus(context, User.getUserData(context).getMobile(),
                        User.getUserData(context).getPassword(), reserve.id + "", 2, editTextMsg.getTextLatin(), "", new DataHelper.onDataGot() {
                            @Override
                            public void onPreDataGet() {
                                waiting.show();
                            }

                            @Override
                            public void onDataGet(Response response) {
                                waiting.hide();
                                ((DoctorsPanelMyReserves) context).loadTurns();
                            }
                        });
            });
            dial.show();
        });

        // Same message-dialog flow as reject, but it sends status 3, again with an empty visit
        // date.
        holder.hasMeetBtn.setOnClickListener(view -> {
            Dialog dial = Statics.getCleanDialog(context, R.layout.dialog_doctor_reserve_details);
            Button sendBtn = dial.findViewById(R.id.sendBtn);
            MyEditText editTextMsg = dial.findViewById(R.id.editTextMsg);

            sendBtn.setOnClickListener(view1 -> {
                dial.hide();

                DataHelper.updateMeetingStatus(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), reserve.id + "", 3, editTextMsg.getTextLatin(), "", new DataHelper.onDataGot() {
                    @Override
                    public void onPreDataGet() {
                        waiting.show();
                    }

                    @Override
                    public void onDataGet(Response response) {
                        waiting.hide();
                        ((DoctorsPanelMyReserves) context).loadTurns();
                    }
                });
            });

            dial.show();
        });

        // Same flow again, sending status 4.
        holder.hasntMeetBtn.setOnClickListener(view -> {
            Dialog dial = Statics.getCleanDialog(context, R.layout.dialog_doctor_reserve_details);
            Button sendBtn = dial.findViewById(R.id.sendBtn);
            MyEditText editTextMsg = dial.findViewById(R.id.editTextMsg);

            sendBtn.setOnClickListener(view1 -> {
                dial.hide();

                DataHelper.updateMeetingStatus(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), reserve.id + "", 4, editTextMsg.getTextLatin(), "", new DataHelper.onDataGot() {
                    @Override
                    public void onPreDataGet() {
                        waiting.show();
                    }

                    @Override
                    public void onDataGet(Response response) {
                        waiting.hide();
                        ((DoctorsPanelMyReserves) context).loadTurns();
                    }
                });
            });

            dial.show();
        });
    }

    @Override
    public int getItemCount() {
        // Counts only the filtered rows, so an active search shortens the list.
        return reservesFiltered.size();
    }
}
