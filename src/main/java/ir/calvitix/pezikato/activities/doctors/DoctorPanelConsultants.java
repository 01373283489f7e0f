/*
 * Lists a doctor's consultations, either the active ones or the history depending on the
 * is_consultant_history extra, which also picks the toolbar title. Pages come from
 * DataHelper.ConsultantsHistoty through loadData, which appends parsed rows to doctorList, the
 * list the ConnectAdapter renders. Three triggers share the offset and isLoadingData fields.
 * Reaching the bottom of the list loads the next page with the search box text, pull-to-refresh
 * starts over with no search, and the search button starts over with the typed text. Each reset
 * empties doctorList in place before loadData, so the new first page replaces the old rows.
 */
package ir.calvitix.pezikato.activities.doctors;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.myutils.view.MyEditText;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.CenterMinimalConnect;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.ConnectAdapter;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DoctorPanelConsultants extends Activity {
    /**
     * Page number sent to the server, stepped by one per page (0, 1, 2 …); refresh and search set
     * it back to 0.
     */
    private int offset = 0;
    /**
     * Set while a request is out and still set after an empty page, so one flag both blocks
     * overlapping requests and stops paging at the end; only a reply that has rows clears it.
     */
    private boolean isLoadingData = false;
    RecyclerView recyclerViewConnect;
    SwipeRefreshLayout swipe;
    Button searchBtn;
    MyEditText searchName;
    boolean is_consultant_history = false;
    WaitingDialog waiting;
    ConnectAdapter connectAdapter2;
    Context context;
    List<CenterMinimalConnect> doctorList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_doctor_panel_consultants);
        context = this;

        searchBtn = findViewById(R.id.searchinhistory);
        searchName = findViewById(R.id.searchbox);

        recyclerViewConnect = (RecyclerView) findViewById(R.id.historyCon);


        is_consultant_history = getIntent().getBooleanExtra("is_consultant_history", false);

        Utils.instantiateDrawer(context);
        Utils.showBackBtn(context);
        Utils.initializeToolbar(
                context, is_consultant_history ? "سوابق مشاوره\u200cها" : "مشاوره\u200cهای فعال");
        Utils.textViewTable.setTextColor(Color.parseColor("#ffffff"));


        connectAdapter2 = new ConnectAdapter(doctorList, context);
        // The adapter's is_consultant is read back when each request is built, and it is set here
        // before the first loadData call below.
        connectAdapter2.is_consultant = getIntent().getBooleanExtra("is_consultant", false);
        // isHistory is set for both the active list and the history list.
        connectAdapter2.isHistory = true;
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        recyclerViewConnect.setLayoutManager(mLayoutManager);
        recyclerViewConnect.setAdapter(connectAdapter2);

        swipe = findViewById(R.id.swipe2);
        Utils.setSwipeColorScheme(swipe);

        recyclerViewConnect.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false when the list sits at its bottom, or when its
                // rows do not fill the view.
                if (recyclerView.canScrollVertically(1)) {
                } else {
                    if (!isLoadingData) {
                        // The next page uses whatever text is in the search box at that moment, so
                        // paging follows the last search only while the box is left unchanged.
                        offset++;
                        loadData(searchName.getTextLatin());
                    }
                }
            }
        });

        loadData("");

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starting over means page 0 and the list emptied in place, because the adapter
                // holds this same list. The request is sent with an empty search, not the box
                // text, and the box is then cleared to match.
                offset = 0;
                doctorList.clear();
                loadData("");
                searchName.setText("");
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A search restarts from page 0 with the typed text, and later pages loaded by
                // scrolling pass the same box text.
                offset = 0;
                doctorList.clear();
                loadData(searchName.getTextLatin());
            }
        });
    }

    private void loadData(String searchtxt) {
        isLoadingData = true;

        DataHelper.ConsultantsHistoty(context, User.getUserData(context).getMobile(),
                User.getUserData(context).getPassword(), offset, connectAdapter2.is_consultant, is_consultant_history
                , "", searchtxt, new DataHelper.onDataGot() {
                    @Override
                    public void onPreDataGet() {
                        swipe.setRefreshing(true);
                    }

                    @Override
                    public void onDataGet(Response response) {
                        swipe.setRefreshing(false);
                        try {
                            // A reply without data returns before the flag is touched.
                            // isLoadingData then stays true, and bottom-scroll paging stays off
                            // until a refresh or search gets a reply with rows.
                            if (response.getData() == null) return;
                            JSONArray array = response.getData().getJSONArray("data");


                            // an empty page means everything has been loaded; stop paging
                            if (array.length() == 0) {
                                isLoadingData = true;
                            } else {
                                isLoadingData = false;
                            }

                            for (int i = 0; i < array.length(); i++) {

                                // f_name counts as present only when it is non-null and non-empty.
                                // Without it the first name becomes a fixed placeholder and the
                                // last name is left empty; for example, f_name "" with l_name "X"
                                // gives the placeholder and "".
                                CenterMinimalConnect item = new CenterMinimalConnect(array.getJSONObject(i).getInt("id"),
                                        !array.getJSONObject(i).isNull("f_name") && array.getJSONObject(i).getString("f_name").length() != 0 ?
                                                array.getJSONObject(i).getString("f_name") : "نامشخص",
                                        !array.getJSONObject(i).isNull("f_name") && array.getJSONObject(i).getString("f_name").length() != 0 ?
                                                array.getJSONObject(i).getString("l_name") : "",
                                        "", "", array.getJSONObject(i).getString("image_url"),
                                        "1", "1", "",
                                        "1", "1", "",
                                        array.getJSONObject(i).getString("status"),
                                        "0", "0", "",
                                        array.getJSONObject(i).getString("status_title"),
                                        array.getJSONObject(i).getString("type"), array.getJSONObject(i).getString("uuid"), "0");

                                // These fields are set after construction; is_instant and
                                // canCancel are true only for the exact string "1".
                                item.consultant_date = array.getJSONObject(i).getString("consultant_date");

                                item.is_instant = array.getJSONObject(i).getString("is_instant").equals("1");
                                item.reserve_id = array.getJSONObject(i).getString("reserve_id");
                                item.canCancel = array.getJSONObject(i).getString("can_cancel").equals("1");

                                doctorList.add(item);
                            }

                            connectAdapter2.notifyDataSetChanged();
                            // Set again only for a first page: an appended page keeps the list
                            // where it was scrolled.
                            if (offset == 0)
                                recyclerViewConnect.setAdapter(connectAdapter2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
