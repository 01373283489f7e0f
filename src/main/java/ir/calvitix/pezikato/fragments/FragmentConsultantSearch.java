/*
 * Lists consultants of one speciality and keeps their online flags current. Picking an entry in
 * the speciality spinner fetches consultants through DataHelper.Consultants and refills
 * doctorList, which ConnectAdapter shows. A background thread started in onCreateView sends the
 * listed ids to DataHelper.isOnline every ten seconds and passes the answers to
 * changeIsOnlineInArray. Both paths share doctorList and connectAdapter. loadBasicData must run
 * after spinnerSpecialist is found, because it fills and attaches the spinner's adapter. The
 * thread stops once isDestroyed is set in onDestroy, or once a newer view replaces poller.
 */
package ir.calvitix.pezikato.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.CenterMinimalConnect;
import ir.calvitix.pezikato.models.Special;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.ConnectAdapter;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.Utils;
import ir.calvitix.pezikato.view.SpecialSpinnerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentConsultantSearch extends Fragment {
    /**
     * Copy-on-write, so the polling thread reads a whole list while the main thread clears and
     * fills it.
     */
    List<CenterMinimalConnect> doctorList = new CopyOnWriteArrayList<>();
    RecyclerView recyclerViewConnect;
    ConnectAdapter connectAdapter;
    public ArrayList<Special> listCenterTypes = new ArrayList<>();
    public SpecialSpinnerAdapter specialistAdapter;
    Spinner spinnerSpecialist;
    WaitingDialog waiting;
    SwipeRefreshLayout swipe;
    /**
     * Volatile because onDestroy writes it on the main thread while the polling thread reads it
     * each round; without it the thread might never see the change and keep polling.
     */
    volatile boolean isDestroyed = false;
    /**
     * The polling thread of the current view. A view made again, e.g. after the back stack, starts
     * its own and the previous one ends at its next round.
     */
    volatile Thread poller;
    FragmentConsultantSearch fragmentConsultantSearch;
    FragmentConsultantHistory fragmentConsultantHistory;

    public static FragmentConsultantSearch newInstance() {
        return new FragmentConsultantSearch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stops the online-status polling thread
        isDestroyed = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consultant_search, container, false);
        recyclerViewConnect = view.findViewById(R.id.ondoctors);
        swipe = view.findViewById(R.id.swipe);
        Utils.setSwipeColorScheme(swipe);
        // The swipe layout only shows the loading indicator; pull-to-refresh is turned off, and
        // refreshing is switched on and off by the consultant request below.
        swipe.setEnabled(false);
        connectAdapter = new ConnectAdapter(doctorList, getContext());
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewConnect.setLayoutManager(llm);
        recyclerViewConnect.setAdapter(connectAdapter);
        spinnerSpecialist = view.findViewById(R.id.spinnerSpecialist22);
        loadBasicData();
        new WaitingDialog().build(getContext(), "لطفا کمی صبر کنید");
        // polls the online status of the listed consultants every 10 seconds
        poller = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // Checked at the top of each round, so a stop takes effect within one
                    // ten-second sleep; comparing with poller makes an older thread quit once a
                    // newer view has stored its own thread there.
                    if (isDestroyed || poller != Thread.currentThread())
                        return;
                    // Ids are collected as strings from a snapshot of doctorList; until a
                    // consultant search has filled the list, an empty id list is sent.
                    ArrayList<String> arr = new ArrayList<>();
                    for (CenterMinimalConnect doctor : doctorList) {
                        arr.add("" + doctor.getId());
                    }
                    // The stored mobile and password are read again from User.getUserData on every
                    // round and sent along with the ids.
                    DataHelper.isOnline(getContext(), User.getUserData(getContext()).getMobile(), User.getUserData(getContext()).getPassword(), arr, new DataHelper.onDataGot() {
                        @Override
                        public void onPreDataGet() {

                        }

                        @Override
                        public void onDataGet(Response response) {
                            try {
                                if (response != null && response.getData() != null) {
                                    // The answer's data array becomes a map from id to is_online;
                                    // if an id appears twice the later entry wins. A null response
                                    // or one without data leaves the flags as they are.
                                    JSONArray arr = response.getData().getJSONArray("data");
                                    HashMap<String, String> hashMap = new HashMap<>();
                                    for (int i = 0; i < arr.length(); i++) {
                                        hashMap.put(arr.getJSONObject(i).getString("id"), arr.getJSONObject(i).getString("is_online"));
                                    }
                                    changeIsOnlineInArray(hashMap);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    try {
                        // An interrupt only prints its trace and the loop goes on; only the check
                        // at the top of the loop ends the thread.
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        poller.start();
        // Each selection starts a new consultant search for the chosen speciality, including the
        // first-item selection the Spinner reports once its adapter is set.
        spinnerSpecialist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                Log.d("popo", String.valueOf((((Special) (spinnerSpecialist.getSelectedItem())).getId())));
                // The placeholder at position 0 has id 0, so choosing it sends "0" as the
                // speciality; the four other filter arguments are always sent empty.
                int specialist = ((Special) (spinnerSpecialist.getSelectedItem())).getId();
                Log.d("popo", String.valueOf(specialist));
                DataHelper.Consultants(getContext(), User.getUserData(getContext()).getMobile(), User.getUserData(getContext()).getPassword(), String.valueOf(specialist), "", "", "", "", new DataHelper.onDataGot() {
                    @Override
                    public void onPreDataGet() {
                        // Posted to the swipe view's queue so the indicator is switched on from
                        // there rather than directly inside the callback.
                        swipe.post(new Runnable() {
                            @Override
                            public void run() {
                                swipe.setRefreshing(true);
                            }
                        });
                    }

                    @Override
                    public void onDataGet(Response response) {
                        // The indicator is turned off before the response is checked, so it also
                        // stops on a null answer or one without data.
                        swipe.setRefreshing(false);
                        if (response != null && response.getData() != null) {
                            try {
                                // Clearing first makes each search replace the list rather than
                                // extend it; if a key is missing, parsing stops with only the
                                // entries read so far and the adapter is not notified.
                                doctorList.clear();
                                JSONArray arr = response.getData().getJSONArray("data");
                                for (int i = 0; i < arr.length(); i++) {
                                    // Every field is read by its key, and a missing key throws
                                    // JSONException; is_online is read into two argument
                                    // positions, and the empty strings are passed as given.
                                    CenterMinimalConnect connect = new CenterMinimalConnect(
                                            arr.getJSONObject(i).getInt("id"),
                                            arr.getJSONObject(i).getString("f_name"),
                                            arr.getJSONObject(i).getString("l_name"),
                                            arr.getJSONObject(i).getString("name"),
                                            arr.getJSONObject(i).getString("city"),
                                            arr.getJSONObject(i).getString("image_url"),
                                            arr.getJSONObject(i).getString("lat"),
                                            arr.getJSONObject(i).getString("lng"),
                                            "",
                                            arr.getJSONObject(i).getString("type_flag"),
                                            arr.getJSONObject(i).getString("catName"),
                                            arr.getJSONObject(i).getString("main_cat"),
                                            arr.getJSONObject(i).getString("is_online"),
                                            arr.getJSONObject(i).getString("chat_price"),
                                            arr.getJSONObject(i).getString("voice_price_per_min"),
                                            arr.getJSONObject(i).getString("turn_active"),
                                            "",
                                            "",
                                            "",
                                            arr.getJSONObject(i).getString("is_online")
                                    );
                                    doctorList.add(connect);
                                }
                                connectAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return view;
    }

    /**
     * Sets each listed consultant's flag from the map: "1" only when the map holds that
     * consultant's id with exactly "1", otherwise "0", so ids absent from the answer count as
     * offline. For example, a map {5: "1", 7: "0"} with consultants 5, 7 and 9 gives "1", "0",
     * "0".
     */
    public void changeIsOnlineInArray(HashMap<String, String> hashMap) {
        if (doctorList != null)
            for (int i = 0; i < doctorList.size(); i++) {
                if (doctorList.get(i) != null && hashMap.get(String.valueOf(doctorList.get(i).getId())) != null && hashMap.get(String.valueOf(doctorList.get(i).getId())).equals("1")) {
                    doctorList.get(i).setIs_online("1");
                } else {
                    doctorList.get(i).setIs_online("0");
                }
            }
        // If no adapter exists yet, a new one is made over doctorList and attached, so the updated
        // flags are shown either way.
        if (connectAdapter != null)
            connectAdapter.notifyDataSetChanged();
        else {
            connectAdapter = new ConnectAdapter(doctorList, getContext());
            recyclerViewConnect.setAdapter(connectAdapter);
            connectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the speciality spinner from the general info returned by Utils.getGeneralInfo: a
     * placeholder with id 0 first, then one entry per consulting_cats item, taking its id and
     * name.
     */
    private void loadBasicData() {
        Response response = Utils.getGeneralInfo(getContext());
        // A view made again fills the list afresh instead of adding a second copy.
        listCenterTypes.clear();
        specialistAdapter = new SpecialSpinnerAdapter(getContext(), R.id.spinner_item_tv, listCenterTypes, spinnerSpecialist);
        spinnerSpecialist.setAdapter(specialistAdapter);
        // The placeholder always sits at position 0, ahead of the server entries, and stays even
        // if parsing fails.
        listCenterTypes.add(new Special(0, "تخصص"));
        try {
            // A JSONException here stops adding items, so the spinner keeps the placeholder and
            // any categories read before the error.
            JSONArray arr = response.getData().getJSONObject("data").getJSONArray("consulting_cats");
            for (int i = 0; i < arr.length(); i++) {
                listCenterTypes.add(new Special(
                        arr.getJSONObject(i).getInt("id"),
                        arr.getJSONObject(i).getString("name")
                ));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A fresh adapter is built over the filled list and attached, so the spinner shows the
        // final contents.
        specialistAdapter = new SpecialSpinnerAdapter(getContext(), R.id.spinner_item_tv, listCenterTypes, spinnerSpecialist);
        spinnerSpecialist.setAdapter(specialistAdapter);
        specialistAdapter.notifyDataSetChanged();
    }
}
