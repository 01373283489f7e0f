/*
 * Lists insurance entries on an agent screen, following the same flow as the health-center list.
 * It reads the SHOW_TYPE filter and title from intent extras, prepares the toolbar and a vertical
 * list, and requests entries through DataHelper.getInsurances with the stored user's mobile and
 * password. Each element of the response's "data" array becomes a FreeInsurance with its flags and
 * creation date set, and is appended to the list before one adapter refresh. An empty array
 * reveals the empty-state text.
 */
package ir.calvitix.pezikato.activities.agents;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.FreeInsurance;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.AgentGetInsurancesAdapter;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AgentAllInsurances extends Activity {

    /**
     * Its own copy of the filter values, read from the "showType" extra and given to
     * DataHelper.getInsurances.
     */
    public enum SHOW_TYPE {
        ALL, EXPIRED, SOON_EXPIRE, NOT_ACCEPTED
    }
    WaitingDialog waiting;
    RecyclerView recycler;
    TextView emptyTv;
    /**
     * The callback fills this list, then calls notifyDataSetChanged on the adapter constructed
     * from it.
     */
    List<FreeInsurance> insurances = new ArrayList<>();
    Context context;
    SwipeRefreshLayout mainSwipe;
    SHOW_TYPE showType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_all_insurances);

        context=this;
        recycler = (RecyclerView) findViewById(R.id.recycler);
        mainSwipe = (SwipeRefreshLayout) findViewById(R.id.mainSwipe);
        emptyTv = (TextView) findViewById(R.id.emptyTv);

        waiting =new WaitingDialog().build(context,"لطفا منتظر بمانید");

        // Pull-to-refresh stays off, and only its colors are configured below.
        mainSwipe.setEnabled(false);
        // getExtras() is null when the intent carries no extras, which makes this throw. A missing
        // "showType" passes null to the request.
        showType= (SHOW_TYPE) getIntent().getExtras().get("showType");
        //Tool bar
        Utils.instantiateDrawer(context);
        Utils.showBackBtn(context);
        // The title defaults to an empty string when the extra is absent.
        Utils.initializeToolbar(context, getIntent().getExtras().getString("title",""));
        Utils.textViewPanel.setTextColor(Color.parseColor("#ffffff"));

        Utils.setSwipeColorScheme(mainSwipe);

        // Binding happens before the request so that rows added later can be shown by the refresh.
        final AgentGetInsurancesAdapter insurancesAdapter=new AgentGetInsurancesAdapter(insurances,context );
        final LinearLayoutManager manager= new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(manager);
        recycler.setAdapter(insurancesAdapter);

        // The waiting dialog shown in onPreDataGet is closed in onDataGet.
        DataHelper.getInsurances(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), showType, new DataHelper.onDataGot() {
            @Override
            public void onPreDataGet() {
                waiting.show();
            }

            @Override
            public void onDataGet(Response response) {

                // Hidden unconditionally, even when the response is null.
                waiting.hide();
                // Without a response or its data, the list and the empty-state text are left
                // unchanged.
                if(response!=null && response.getData()!=null){
                    try {


                        // A missing "data" key throws JSONException, so nothing is added.
                        JSONArray insuranceArray=response.getData().getJSONArray("data");

                        for(int i=0;i<insuranceArray.length();i++){

                            // cat_id arrives as a numeric string; a null or non-numeric one
                            // gives 0 and the row is still listed. lat and lng accept numbers or
                            // numeric strings.
                            FreeInsurance insurance=new FreeInsurance(insuranceArray.getJSONObject(i).getInt("id"),
                                    insuranceArray.getJSONObject(i).getString("mobile"),
                                    insuranceArray.getJSONObject(i).optInt("cat_id"),
                                    insuranceArray.getJSONObject(i).getString("name"),
                                    insuranceArray.getJSONObject(i).getString("site"),
                                    insuranceArray.getJSONObject(i).getString("address"),
                                    insuranceArray.getJSONObject(i).getString("descripion"),
                                    insuranceArray.getJSONObject(i).getString("tel"),
                                    "",
                                    insuranceArray.getJSONObject(i).getDouble("lat"),
                                    insuranceArray.getJSONObject(i).getDouble("lng")
                                   );
                            // Only the exact string "1" counts as true. For example, "0" or "yes"
                            // give false, and a missing flag key throws.
                            insurance.setFm_flag(insuranceArray.getJSONObject(i).getString("fm_flag").equals("1"));
                            insurance.setMm_flag(insuranceArray.getJSONObject(i).getString("mm_flag").equals("1"));
                            // The creation date is kept as the raw string from the response,
                            // without parsing.
                            insurance.setCreate_date(insuranceArray.getJSONObject(i).getString("create_date"));

                            insurances.add(insurance);
                        }
                        // Skipped when any row throws. Rows added before the failing one remain in
                        // the list, but the adapter is not told about them.
                        insurancesAdapter.notifyDataSetChanged();

                        // Example: a zero-length "data" array adds no rows, so emptyTv becomes
                        // visible.
                        if(insurances.size()==0){
                            emptyTv.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // The failure is only printed, and the screen shows no error.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
