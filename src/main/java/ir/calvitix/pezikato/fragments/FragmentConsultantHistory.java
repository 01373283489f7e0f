/*
 * Shows a paged, searchable list of consultation history, filtered by a status value that toggles
 * between 2 and 3. onResume fills the list from JSON cached in the local database. Scrolling to
 * the bottom, searching, refreshing and toggling the status fetch from the server, sending a page
 * offset. A background thread polls every ten seconds with the ids in the list and rewrites each
 * item's online flag. These paths share doctorList, offset and isLoadingData; while isLoadingData
 * is true, scrolling does not request another page.
 */
package ir.calvitix.pezikato.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.calvitix.myutils.utils.DbHandler;
import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.myutils.view.MyEditText;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.CenterMinimalConnect;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.ConnectAdapter;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentConsultantHistory extends Fragment {

    RecyclerView recyclerViewConnect;
    /**
     * Bound to doctorList, so changes to that list appear after a notifyDataSetChanged call.
     */
    ConnectAdapter connectAdapter2;

    Button searchBtn;
    MyEditText searchName;

    RelativeLayout typeSelectBtn;
    ImageView typeBg;
    TextView status2, status3;
    /**
     * Either 2 or 3; it is sent to the server as text and picks the slide position of the type
     * selector.
     */
    int status = 2;

    /**
     * Copy-on-write, so the polling thread reads a whole list while the main thread clears and
     * fills it.
     */
    List<CenterMinimalConnect> doctorList = new CopyOnWriteArrayList<>();

    /**
     * A page index, not an item count. Scrolling to the bottom adds one, while search, refresh and
     * status toggles reset it to 0.
     */
    private int offset = 0;
    /**
     * True while a request is pending, after an empty page, or when the cached data fails to
     * parse. Scroll paging waits until a non-empty page sets it false.
     */
    private boolean isLoadingData = false;

    SwipeRefreshLayout swipe;
    WaitingDialog waiting;

    volatile boolean isDestroyed = false;
    /**
     * The polling thread of the current view. A view made again, e.g. after the back stack, starts
     * its own and the previous one ends at its next round.
     */
    volatile Thread poller;

    @Override
    public void onResume() {
        super.onResume();
        // The list is cleared before the cached data is added, so resuming does not duplicate
        // items. The offset is left as it was.
        doctorList.clear();
        loadData();
    }

    @Override
    public void onDestroy() {
        // stops the online-status polling thread
        isDestroyed = true;
        super.onDestroy();
    }

    public FragmentConsultantHistory() {
    }

    public static FragmentConsultantHistory newInstance() {
        return new FragmentConsultantHistory();
    }

    /**
     * Runs on the poll's callback. An item is set to "1" only when the map holds its id with value
     * "1"; every other item becomes "0". For example, with {"5":"1","7":"0"}, item 5 becomes
     * online while items 7 and 9 become offline. If there is no adapter yet, one is created and
     * attached.
     */
    public void changeIsOnlineInArray(HashMap<String, String> onlineOrOffList) {
        if (doctorList != null) {
            for (int i = 0; i < doctorList.size(); i++) {
                if (doctorList.get(i) != null && onlineOrOffList.get(String.valueOf(doctorList.get(i).getId())) != null && onlineOrOffList.get(String.valueOf(doctorList.get(i).getId())).equals("1")) {
                    doctorList.get(i).setIs_online("1");
                } else {
                    doctorList.get(i).setIs_online("0");
                }
            }
        }
        if (connectAdapter2 != null) {
            connectAdapter2.notifyDataSetChanged();
        } else {
            connectAdapter2 = new ConnectAdapter(doctorList, getContext());
            recyclerViewConnect.setAdapter(connectAdapter2);
            connectAdapter2.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_consultant_history, container, false);

        recyclerViewConnect = (RecyclerView) view.findViewById(R.id.historyCon);

        searchBtn = (Button) view.findViewById(R.id.searchinhistory);
        searchName = (MyEditText) view.findViewById(R.id.searchbox);
        typeSelectBtn = (RelativeLayout) view.findViewById(R.id.typeSelectBtn);
        typeBg = (ImageView) view.findViewById(R.id.typeBg);
        status2 = (TextView) view.findViewById(R.id.status2);
        status3 = (TextView) view.findViewById(R.id.status3);

        connectAdapter2 = new ConnectAdapter(doctorList, getContext());
        connectAdapter2.isHistory = true;
        connectAdapter2.is_consultant = false;

        recyclerViewConnect.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerViewConnect.setAdapter(connectAdapter2);

        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe2);
        Utils.setSwipeColorScheme(swipe);

        recyclerViewConnect.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d("pageee", "" + offset);
                // canScrollVertically(1) is false at the bottom of the list. This check runs on
                // every scroll state change there, so isLoadingData is what prevents repeated page
                // requests.
                if (!recyclerView.canScrollVertically(1)) {
                    if (!isLoadingData) {
                        offset++;
                        loadDataOnline();
                        Log.d("pageee", "" + offset);
                    }
                }
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new search starts from the first page with an empty list.
                offset = 0;
                doctorList.clear();
                loadDataOnline();
            }
        });

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets the paging, the list and the search box before fetching.
                offset = 0;
                doctorList.clear();
                searchName.setText("");
                loadDataOnline();
            }
        });

        moveBtnBg();

        typeSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggling clears the list and search text and fetches page 0 for the other
                // status. For example, status 2 becomes 3, and the selector slides back to its
                // start.
                doctorList.clear();
                offset = 0;
                status = (status == 2 ? 3 : 2);
                moveBtnBg();
                searchName.setText("");
                loadDataOnline();

            }
        });

        // The loop ends only after onDestroy sets isDestroyed or a newer view replaces poller,
        // which can be up to one 10000 ms sleep later. Each round sends the ids currently in the
        // list.
        poller = new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread ends only after onDestroy sets isDestroyed or after a newer view
                // replaces poller.
                while (isDestroyed == false && poller == Thread.currentThread()) {

                    ArrayList<String> idsList = new ArrayList<>();
                    // Iterating the copy-on-write list reads a fixed snapshot, so a clear or add
                    // on the main thread during the loop does not affect this round.
                    for (CenterMinimalConnect doctor : doctorList) {
                        idsList.add(doctor.getId() + "");
                    }

                    // Credentials are read from the stored user data on every round.
                    DataHelper.isOnline(getContext(), User.getUserData(getContext()).getMobile(), User.getUserData(getContext()).getPassword(),
                            idsList, new DataHelper.onDataGot() {
                        @Override
                        public void onPreDataGet() {
                        }

                        @Override
                        public void onDataGet(Response response) {
                            try {
                                // A missing response or payload is skipped, and the next round
                                // tries again.
                                if (response == null || response.getData() == null)
                                    return;

                                JSONArray responseData = response.getData().getJSONArray("data");
                                HashMap<String, String> dataset = new HashMap<>();

                                for (int i = 0; i < responseData.length(); i++) {
                                    // Ids are stored as strings so they match the
                                    // String.valueOf(getId()) lookup in changeIsOnlineInArray.
                                    dataset.put(responseData.getJSONObject(i).getString("id"), responseData.getJSONObject(i).getString("is_online"));
                                }

                                changeIsOnlineInArray(dataset);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    try {
                        // An interrupt only prints the trace; the loop then checks its condition
                        // and keeps going.
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        poller.start();

        return view;
    }

    private void moveBtnBg() {
        // The slide distance is 100 dp converted to pixels. Status 2 slides the background from 0
        // to XDelta, and status 3 slides it from XDelta back to 0. setFillAfter keeps it at the
        // end position.
        int XDelta = Statics.DPtoPX(getContext(), 100);
        TranslateAnimation transAnimation = new TranslateAnimation(status == 2 ? 0 : XDelta, status == 2 ? XDelta : 0, 0, 0);
        transAnimation.setDuration(500);
        transAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        transAnimation.setFillAfter(true);
        transAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // At the start of the slide, the label for the selected status turns white and the
                // other turns #555555.
                if (status == 3) {
                    status2.setTextColor(Color.parseColor("#555555"));
                    status3.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    status2.setTextColor(Color.parseColor("#ffffff"));
                    status3.setTextColor(Color.parseColor("#555555"));
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        typeBg.startAnimation(transAnimation);
    }

    /**
     * Reads the cached general_info value and wraps it as an HTTP 200 Response, then reads
     * data.consultant_history. An empty array keeps isLoadingData true so scrolling does not page.
     * If parsing fails, the flag also stays true and the list is unchanged.
     */
    public void loadData() {
        isLoadingData = true;
        DbHandler dbHandler = new DbHandler(getContext());
        try {
            JSONObject jsonObject = new JSONObject(dbHandler.getString("general_info", "value"));
            Response data = new Response(HttpURLConnection.HTTP_OK, "", jsonObject);

            JSONArray consultant_history = data.getData().getJSONObject("data").getJSONArray("consultant_history");

            if (consultant_history.length() == 0) {
                isLoadingData = true;
            } else {
                isLoadingData = false;
            }
            addItemsToArray(consultant_history);

            connectAdapter2.notifyDataSetChanged();
            // Setting the same adapter again makes the RecyclerView rebind all items.
            recyclerViewConnect.setAdapter(connectAdapter2);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses items and adds them to the list
     * @param consultant_history JSONArray of new data
     */
    private void addItemsToArray(JSONArray consultant_history) {
        // Each item has its own try block, so an item missing a field is skipped and the rest are
        // still added. The literal arguments fill fields this response does not carry.
        for (int i = 0; i < consultant_history.length(); i++) {
            try {
                CenterMinimalConnect connect = new CenterMinimalConnect(
                        consultant_history.getJSONObject(i).getInt("id"),
                        consultant_history.getJSONObject(i).getString("f_name"),
                        consultant_history.getJSONObject(i).getString("l_name"),
                        consultant_history.getJSONObject(i).getString("name"),
                        "",
                        consultant_history.getJSONObject(i).getString("image_url"),
                        "1",
                        "1",
                        "",
                        consultant_history.getJSONObject(i).getString("type_flag"),
                        consultant_history.getJSONObject(i).getString("catName"),
                        "",
                        consultant_history.getJSONObject(i).getString("status"),
                        "0",
                        "0",
                        consultant_history.getJSONObject(i).getString("turn_active"),
                        consultant_history.getJSONObject(i).getString("status_title"),
                        consultant_history.getJSONObject(i).getString("type"),
                        consultant_history.getJSONObject(i).getString("uuid"),
                        consultant_history.getJSONObject(i).getString("is_online")
                );

                connect.reserve_id = consultant_history.getJSONObject(i).getString("reserve_id");
                // is_instant and canCancel are true only when the text is exactly "1".
                connect.is_instant = consultant_history.getJSONObject(i).getString("is_instant").equals("1");
                connect.canCancel = consultant_history.getJSONObject(i).getString("can_cancel").equals("1");
                // The consultant date is read only for non-instant items; instant ones leave
                // consultant_date unset.
                if (!connect.is_instant)
                    connect.consultant_date = consultant_history.getJSONObject(i).getString("consultant_date");

                doctorList.add(connect);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the page at the current offset for the current status and search text, then appends
     * it to doctorList. Callers decide whether to clear the list and reset offset first.
     */
    private void loadDataOnline() {
        isLoadingData = true;
        // Sends the current page offset, the status as a string and the typed search text.
        DataHelper.ConsultantsHistoty(getContext(), User.getUserData(getContext()).getMobile(), User.getUserData(getContext()).getPassword(),
                offset, false, false, status + "", searchName.getTextLatin(),
                new DataHelper.onDataGot() {
                    @Override
                    public void onPreDataGet() {
                        // The swipe spinner doubles as the loading indicator for every online
                        // fetch, not only pull-to-refresh.
                        swipe.setRefreshing(true);
                    }

                    @Override
                    public void onDataGet(Response response) {
                        swipe.setRefreshing(false);
                        try {
                            // A missing payload ends here with isLoadingData still true, so scroll
                            // paging stays off until a search, refresh or toggle.
                            if (response.getData() == null)
                                return;

                            JSONArray responseData = response.getData().getJSONArray("data");

                            // An empty page keeps isLoadingData true, which marks the end of the
                            // list for scroll paging.
                            if (responseData.length() == 0) {
                                isLoadingData = true;
                            } else {
                                isLoadingData = false;
                            }

                            addItemsToArray(responseData);

                            connectAdapter2.notifyDataSetChanged();
                            recyclerViewConnect.setAdapter(connectAdapter2);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
