/*
 * Lists health centers on an agent screen. On creation it reads a SHOW_TYPE filter and a title
 * from the launching intent, sets up the toolbar, and binds a vertical RecyclerView to the centers
 * list. It then asks DataHelper.getHealthCenters for centers, sending the stored user's mobile and
 * password. The callback shows a waiting dialog, hides it when the result arrives, and turns each
 * element of the response's "data" array into a CenterMinimal. It appends each one to the list and
 * refreshes the adapter, revealing the empty-state text when nothing arrived.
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
import ir.calvitix.pezikato.models.CenterMinimal;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.AgentGetHealthCentersAdapter;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AgentAllHealthCenters extends Activity {

    /**
     * Read from the "showType" intent extra and handed to DataHelper.getHealthCenters as the
     * filter for the request.
     */
    public enum SHOW_TYPE {
        ALL, EXPIRED, SOON_EXPIRE, NOT_ACCEPTED
    }
    WaitingDialog waiting;
    RecyclerView recycler;
    TextView emptyTv;
    /**
     * Rows are appended here in the data callback, and notifyDataSetChanged is then called on the
     * adapter built from this list.
     */
    List<CenterMinimal> centers = new ArrayList<>();
    Context context;
    SwipeRefreshLayout mainSwipe;
    SHOW_TYPE showType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_all_hc);

        context=this;
        recycler = (RecyclerView) findViewById(R.id.recycler);
        mainSwipe = (SwipeRefreshLayout) findViewById(R.id.mainSwipe);
        emptyTv = (TextView) findViewById(R.id.emptyTv);

        waiting =new WaitingDialog().build(context,"لطفا منتظر بمانید");

        // The swipe gesture is turned off and no refresh listener is registered, so only the color
        // scheme set below applies to this view.
        mainSwipe.setEnabled(false);
        // The launching intent must carry extras, because getExtras() returns null when there are
        // none and this line would then throw. A missing "showType" key yields null, which is
        // passed on to the request.
        showType= (SHOW_TYPE) getIntent().getExtras().get("showType");
        

        //Tool bar
        Utils.instantiateDrawer(context);
        Utils.showBackBtn(context);
        // The title extra falls back to an empty string when absent.
        Utils.initializeToolbar(context, getIntent().getExtras().getString("title",""));
        Utils.textViewPanel.setTextColor(Color.parseColor("#ffffff"));

        Utils.setSwipeColorScheme(mainSwipe);

        // Adapter and layout manager are attached before the request starts, so the list is
        // already bound when rows arrive. Both are final so the anonymous callback can use the
        // adapter.
        final AgentGetHealthCentersAdapter doctorsAdapter=new AgentGetHealthCentersAdapter(centers,context );
        final LinearLayoutManager manager= new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(manager);
        recycler.setAdapter(doctorsAdapter);

        DataHelper.getHealthCenters(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), showType, new DataHelper.onDataGot() {
            @Override
            public void onPreDataGet() {
                waiting.show();
            }

            @Override
            public void onDataGet(Response response) {

                // The dialog is hidden for every result, including a null response, before any
                // parsing.
                waiting.hide();
                // A null response, or one with no data, leaves the list untouched and never
                // reveals the empty-state text.
                if(response!=null && response.getData()!=null){
                    try {
                        JSONArray doctorsArray=response.getData().getJSONArray("data");

                        for(int i=0;i<doctorsArray.length();i++){
                            // Every listed key is required. getInt and getString throw
                            // JSONException when one is missing, which ends the loop.
                            CenterMinimal center=new CenterMinimal(
                                        doctorsArray.getJSONObject(i).getInt("id"),
                                        doctorsArray.getJSONObject(i).getString("f_name"),
                                        doctorsArray.getJSONObject(i).getString("l_name"),
                                        doctorsArray.getJSONObject(i).getString("name"),
                                        doctorsArray.getJSONObject(i).getString("city"),
                                        doctorsArray.getJSONObject(i).getString("image_url"),
                                        doctorsArray.getJSONObject(i).getString("lat"),
                                        doctorsArray.getJSONObject(i).getString("lng"),
                                        doctorsArray.getJSONObject(i).getString("mobile"),
                                        doctorsArray.getJSONObject(i).getString("type_flag"),
                                        doctorsArray.getJSONObject(i).getString("catName"),
                                    doctorsArray.getJSONObject(i).getString("main_cat")
                                    );

                                // Flags are compared as strings, so "1" gives true while "0",
                                // "true" or any other value gives false.
                                center.setFm_flag(doctorsArray.getJSONObject(i).getString("fm_flag").equals("1"));
                                center.setMm_flag(doctorsArray.getJSONObject(i).getString("mm_flag").equals("1"));
                                center.setCreate_date(doctorsArray.getJSONObject(i).getString("create_date"));

                                centers.add(
                                        center
                                );
                        }
                        // This line is reached only if every row parsed. If row 3 of 5 throws,
                        // rows 1 and 2 stay in the list without this refresh.
                        doctorsAdapter.notifyDataSetChanged();
                        // Example: an empty "data" array skips the loop, adds nothing, and shows
                        // emptyTv.
                        if(centers.size()==0){
                            emptyTv.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // Parse errors are only logged, and the screen is left as it stands.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
