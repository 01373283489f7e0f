/*
 * Shows a list of FreeInsurance records as RecyclerView rows, one row per list element in list
 * order. Each bind fills in name, creation date and mobile number, and shows a green check for
 * each of the two flags. It also wires two taps: the mobile area opens the dialer, and the row
 * opens FreeInsuranceProfileActivity with the insurance's id. The adapter reads the caller's list
 * directly, so it needs the usual RecyclerView notify calls after that list changes.
 */
package ir.calvitix.pezikato.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.activities.FreeInsuranceProfileActivity;
import ir.calvitix.pezikato.models.FreeInsurance;

import java.util.ArrayList;
import java.util.List;

public class AgentGetInsurancesAdapter extends RecyclerView.Adapter<AgentGetInsurancesAdapter.MyViewHolder>  {

    /**
     * Holds the caller's list itself; the constructor replaces the empty ArrayList initializer.
     */
    private List<FreeInsurance> insurances = new ArrayList<>();
    /**
     * Also used as an Activity in the row-tap handler, so an Activity must be passed.
     */
    Context context;

    public AgentGetInsurancesAdapter(List<FreeInsurance> insurances,Context context) {
        this.insurances = insurances;
        this.context = context;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row; the parent only supplies
        // layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_agent_insurance, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AgentGetInsurancesAdapter.MyViewHolder holder, int position) {

        // Captured by both click listeners, so each tap acts on the insurance bound at that
        // moment.
        FreeInsurance insurance = insurances.get(position);


        holder.name.setText(insurance.getName());

        // Needs create_date as a date and a time separated by a space, with the date in three
        // dash-separated integers; otherwise the split or parseInt throws.
        String date = insurance.getCreate_date().split(" ")[0];
        int[] jalali = JDF.gregorian_to_jalali(Integer.parseInt(date.split("-")[0]), Integer.parseInt(date.split("-")[1]), Integer.parseInt(date.split("-")[2]));

        // Each flag sets or clears its image on every bind so a recycled row never keeps a stale
        // check mark.
        if (insurance.isFm_flag()) {
            holder.financialStatus.setImageResource(R.drawable.img_check_green);
        } else {
            holder.financialStatus.setImageDrawable(null);
        }

        if (insurance.isMm_flag()) {
            holder.marketingStatus.setImageResource(R.drawable.img_check_green);
        } else {
            holder.marketingStatus.setImageDrawable(null);
        }


        // The three numbers from JDF.gregorian_to_jalali are joined with slashes, then the time
        // part after the space is appended unchanged.
        holder.date.setText(jalali[0] + "/" + jalali[1] + "/" + jalali[2] + " " + insurance.getCreate_date().split(" ")[1]);

        holder.mobile.setText("\u0645\u0648\u0628\u0627\u06cc\u0644 :\u200c " + insurance.getMobile());
        holder.mobileContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // ACTION_DIAL fills in the number without calling, so no call permission is
                // required.
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", insurance.getMobile(), null)));

            }
        });



        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FreeInsuranceProfileActivity.class);
                // The id is sent under the key centerId, the same key the health-centre adapter
                // uses.
                intent.putExtra("centerId", insurance.getId());
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });
    }

    @Override
    public int getItemCount() {
        return insurances.size();
    }


    /**
     * Looks up the row's views once per inflated row so that binding only sets values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {


        TextView name;
        TextView textViewSpecialName;
        LinearLayout container;

        ImageView marketingStatus;

        ImageView financialStatus;


        LinearLayout mobileContainer;

        TextView mobile;
        TextView date;


        public MyViewHolder(View view) {
            super(view);

            this.name = view.findViewById(R.id.name);
            this.textViewSpecialName = view.findViewById(R.id.textViewSpecialName);
            this.container = view.findViewById(R.id.container);


            this.marketingStatus = view.findViewById(R.id.marketingStatus);
            this.financialStatus = view.findViewById(R.id.financialStatus);
            this.mobileContainer = view.findViewById(R.id.mobileContainer);
            this.mobile = view.findViewById(R.id.mobile);
            this.date = view.findViewById(R.id.date);


        }
    }


}
