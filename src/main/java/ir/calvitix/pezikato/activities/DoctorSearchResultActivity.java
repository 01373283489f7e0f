/*
 * Shows search results for a doctor name passed in the launching intent under "docName". onCreate
 * binds a vertical RecyclerView to a DoctorsAdapter built over doctorList, then calls
 * DataHelper.search with the stored user's mobile and password. The callback shows a waiting
 * dialog before the request, then parses the returned JSON into CenterMinimal entries, appends
 * them to doctorList and notifies the adapter. An ads WebView is filled separately through
 * DataHelper.loadAds.
 */
package ir.calvitix.pezikato.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.CenterMinimal;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.DoctorsAdapter;
import ir.calvitix.pezikato.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DoctorSearchResultActivity extends AppCompatActivity {

    Context context;
    String docName = "";
    RecyclerView recyclerViewDoctor;
    DoctorsAdapter doctorsAdapter;
    /**
     * Handed to the adapter when it is built; the callback later appends to this same list object
     * and then calls notifyDataSetChanged so the adapter shows the new items.
     */
    List<CenterMinimal> doctorList = new ArrayList<>();
    TextView emptyTv;
    WaitingDialog waiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_search_result);
        context = DoctorSearchResultActivity.this;

        Bundle extra = getIntent().getExtras();
        // A missing key falls back to an empty name, and that empty string is still sent to the
        // search.
        docName = extra.getString("docName", "");
        Log.d("popo", docName);
        emptyTv = findViewById(R.id.emptyTv);

        Utils.instantiateDrawer(context);
        Utils.initializeToolbar(context, "جستجو");
        Utils.showBackBtn(context);

        waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید...");

        recyclerViewDoctor = findViewById(R.id.recyclerViewDoctor);
        doctorsAdapter = new DoctorsAdapter(doctorList, context);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerViewDoctor.setLayoutManager(manager);
        recyclerViewDoctor.setAdapter(doctorsAdapter);

        // Only docName is filled; every other search argument is sent as an empty string or zero.
        DataHelper.search(context, User.getUserData(context).getMobile(),
                User.getUserData(context).getPassword(),
                docName, "", "", 0, 0,
                0, 0, "", new DataHelper.onDataGot() {
                    @Override
                    public void onPreDataGet() {
                        waiting.show();
                    }

                    @Override
                    public void onDataGet(Response response) {
                        waiting.hide();
                        try {
                            // A null response, or one without data, closes the screen instead of
                            // showing the empty message.
                            if (response == null || response.getData() == null) {
                                finish();
                                return;
                            }
                            // Results are read from data.centerProfile; a missing key or field
                            // throws JSONException, which the catch below turns into the visible
                            // empty message.
                            JSONArray jsonArray = response.getData().getJSONObject("data").getJSONArray("centerProfile");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Fields map by position onto the CenterMinimal constructor; the
                                // ninth argument is always an empty string rather than a JSON
                                // field.
                                doctorList.add(new CenterMinimal(
                                        jsonArray.getJSONObject(i).getInt("id"),
                                        jsonArray.getJSONObject(i).getString("f_name"),
                                        jsonArray.getJSONObject(i).getString("l_name"),
                                        jsonArray.getJSONObject(i).getString("name"),
                                        jsonArray.getJSONObject(i).getString("city"),
                                        jsonArray.getJSONObject(i).getString("image_url"),
                                        jsonArray.getJSONObject(i).getString("lat"),
                                        jsonArray.getJSONObject(i).getString("lng"),
                                        "",
                                        jsonArray.getJSONObject(i).getString("type_flag"),
                                        jsonArray.getJSONObject(i).getString("catName"),
                                        jsonArray.getJSONObject(i).getString("main_cat")
                                ));
                            }

                            doctorsAdapter.notifyDataSetChanged();
                            // An empty centerProfile array leaves the list empty, so only then is
                            // the empty message made visible.
                            if (doctorList.size() == 0)
                                emptyTv.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            emptyTv.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                    }
                });

        //******** Ads Webview  ********//
        WebView adsWebview = findViewById(R.id.adsWebview);


        // Issued right after the search call without waiting for its callback, using the same
        // stored credentials; "4" and the two empty strings are passed as given.
        DataHelper.loadAds(context, adsWebview, User.getUserData(context).getMobile(),
                User.getUserData(context).getPassword(), "4", "", "");
        //******** Ads Webview  ********//

    }
}
