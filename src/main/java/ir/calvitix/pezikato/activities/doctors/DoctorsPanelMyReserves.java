/*
 * Shows a doctor's reservations for one day, filtered by reservation status, and lets the user
 * narrow the shown list by typed text. onCreate wires the views, binds the adapter to the shared
 * turnsList, sets date to today's Persian date and calls loadTurns. loadTurns converts that date
 * to Gregorian, asks DataHelper for the turns of the selected status using the stored user's
 * credentials, and refills turnsList in place. Changing the spinner, picking a date through
 * changeDate, or searchBtnClick each reload from the server. Typing in the name field only filters
 * what the adapter already holds.
 */
package ir.calvitix.pezikato.activities.doctors;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.myutils.view.MyEditText;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.DoctorTurn;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.JDF;
import ir.calvitix.pezikato.utils.OnWaiteAcceptReservesAdapter;
import ir.calvitix.pezikato.utils.Utils;
import ir.calvitix.pezikato.view.CustomSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorsPanelMyReserves extends Activity {
    Context context    ;
    Button
            dateSelectBtn   ,
            searchBtn;
    /**
     * Persian date as "year-MM-dd" with two-digit month and day. loadTurns and changeDate both
     * split it on "-" and parse the three parts, so every assignment must keep this shape.
     */
    String date   ;
    Spinner
            turnTypeSpinner;
    RecyclerView recyclerView;
    /**
     * The adapter holds this same list object, so the list is cleared and refilled rather than
     * replaced; a new list would leave the adapter showing the old one.
     */
    List<DoctorTurn> turnsList= new ArrayList<>();
    OnWaiteAcceptReservesAdapter
            onWaiteAcceptReservesAdapter ;
    WaitingDialog waiting  ;
    private MyEditText name  ;
    TextWatcher nameTW;
    TextView emptyTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_my_reserves);
        context = this;
        Utils.instantiateDrawer(this);
        Utils.showBackBtn(context);
        Utils.initializeToolbar(context, "مدیریت نوبت ها");
        Utils.textViewTable.setTextColor(Color.parseColor("#ffffff"));
        recyclerView = findViewById(R.id.recyclerView);
        dateSelectBtn = findViewById(R.id.dateSelectBtn);
        turnTypeSpinner = findViewById(R.id.turnTypeSpinner);
        searchBtn = findViewById(R.id.searchBtn);
        emptyTv = findViewById(R.id.emptyTv);

        name = findViewById(R.id.name);
        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key filters with the Latin-digit form of the typed text, so the filter
                // sees the same digits whether the field shows Persian or Latin ones.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    searchTurns(name.getTextLatin());
                    return true;
                }
                return false;
            }
        });

        waiting = new WaitingDialog().build(context, "در حال بروزرسانی");
        waiting.setCancelable(true);
        turnsList.clear();
        onWaiteAcceptReservesAdapter = new OnWaiteAcceptReservesAdapter(turnsList,context );
        LinearLayoutManager MyLayoutManager1 = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(MyLayoutManager1);
        recyclerView.setAdapter(onWaiteAcceptReservesAdapter);

        ArrayList<String> spinnerItems = new ArrayList<String>();
        spinnerItems.add("در انتظار تایید");
        spinnerItems.add("تایید شده");
        spinnerItems.add("لغو شده");
        spinnerItems.add("مراجعه شده");
        spinnerItems.add("مراجعه نشده");
        CustomSpinnerAdapter turnTypeAdapter = new CustomSpinnerAdapter(context, R.id.spinner_item_tv, spinnerItems, turnTypeSpinner);
        turnTypeAdapter.setHasHeader(false);
        turnTypeSpinner.setAdapter(turnTypeAdapter);

        PersianCalendar persianCalendar = new PersianCalendar();
        // The month is treated as zero-based here, as in changeDate, so a month index of 0 is
        // stored as "01". The day is only padded.
        date =
                persianCalendar.getPersianYear()+"-"+
                        Statics.getTwoDigitInt(persianCalendar.getPersianMonth()+1)+"-"+
                        Statics.getTwoDigitInt(persianCalendar.getPersianDay());
        Log.d("dateeee", date);

        loadTurns();
        turnTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                loadTurns();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Rewrites the field with Persian digits on every change, then filters with the Latin
        // form. The watcher removes itself before setText and re-adds itself after, because
        // setText would otherwise call afterTextChanged again without end. The cursor is then
        // moved to the end of the new text.
        nameTW=new TextWatcher() {
            public void afterTextChanged(Editable s) {

                name.removeTextChangedListener(nameTW);
                if (name.getText() != null)
                    name.setText(Statics.getPersianNumber(name.getText().toString()));
                name.setSelection(s.length());
                name.addTextChangedListener(nameTW);
                searchTurns(name.getTextLatin());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        name.addTextChangedListener(nameTW);
        dateSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               changeDate();
            }
        });
    }
    /**
     * Filters only the rows already in the adapter; no server request is made.
     */
    private void searchTurns(String s) {
        onWaiteAcceptReservesAdapter.getFilter().filter(s);
    }
    /**
     * Clearing the name fires the watcher, and the explicit empty filter resets the adapter, so a
     * reload never starts with an old search applied. turnType is read before that, from the
     * spinner's current position.
     */
    public void loadTurns(){
        int turnType = getTurnType();
        name.setText("");
        searchTurns("");
        String year=date.split("-")[0];
        String month=date.split("-")[1];
        String day=date.split("-")[2];
        // The month in date is already 1-based, so it is passed as is. The result's three entries
        // are used as year, month and day. Month and day are padded and converted to Latin digits,
        // so the server gets an ASCII "yyyy-MM-dd" string.
        int[] m_g=JDF.jalali_to_gregorian(Integer.parseInt(date.split("-")[0]),
                Integer.parseInt(date.split("-")[1]), Integer.parseInt(date.split("-")[2]));
        String date_g =
                m_g[0]+"-"+
                Statics.getLatinNumber(Statics.getTwoDigitInt(m_g[1]))+"-"+
                Statics.getLatinNumber(Statics.getTwoDigitInt(m_g[2]));
        // turnType is 0 to 4, in the order of the spinner items built in onCreate.
        DataHelper.getDoctorTurns(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), date_g, turnType, new DataHelper.onDataGot() {
            @Override
            public void onPreDataGet() {
                waiting.show();
                // The empty label is hidden before each request, so a label left from an earlier
                // empty result does not stay over new data.
                emptyTv.setVisibility(View.GONE);
            }

            @Override
            public void onDataGet(Response response) {
                waiting.hide();
                // On a null response or missing data, the list and the empty label are left as
                // they were. Only the waiting dialog is closed.
                if (response!=null && response.getData()!=null){
                    try {
                        turnsList.clear();
                        JSONArray c = response.getData().getJSONArray("data");
                        for (int i= 0;i<c.length();i++) {
                            JSONObject jsonObject=c.getJSONObject(i);
                            // The id arrives as a string and is parsed to an int. The six count
                            // fields are read directly as ints.
                            turnsList.add(new DoctorTurn(
                                    Integer.parseInt(jsonObject.getString("id")),
                                    jsonObject.getString("visit_date"),
                                    jsonObject.getString("create_date"),
                                    jsonObject.getString("flag"),
                                    jsonObject.getString("description"),
                                    jsonObject.getString("user_id"),
                                    jsonObject.getString("f_name"),
                                    jsonObject.getString("l_name"),
                                    jsonObject.getString("gender"),
                                    jsonObject.getString("img_url"),
                                    jsonObject.getString("email"),
                                    jsonObject.getString("mobile"),
                                    jsonObject.getInt("count_of_total"),
                                    jsonObject.getInt("count_of_wait_to_accept"),
                                    jsonObject.getInt("count_of_delined"),
                                    jsonObject.getInt("count_of_visited"),
                                    jsonObject.getInt("count_of_unvisited"),
                                    jsonObject.getInt("count_of_accepted")
                            ));
                            onWaiteAcceptReservesAdapter.notifyDataSetChanged();
                        }
                        // The empty label appears only when parsing finished and produced no rows.
                        if (turnsList.size()==0)
                            emptyTv.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after the catch as well, so on a JSONException the adapter shows
                    // whatever rows were added before the failure.
                    onWaiteAcceptReservesAdapter.notifyDataSetChanged();

                }
            }
        });

    }
    /**
     * Opens a Persian date picker preset to the stored date, turning its 1-based month back into
     * the picker's zero-based index with the -1. On selection it stores the new date, sets the
     * button text, and reloads.
     */
    public void changeDate(){
        PersianCalendar persianCalendar = new PersianCalendar();
        DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        date = year + "-" + Statics.getTwoDigitInt(monthOfYear+1) + "-" + Statics.getTwoDigitInt(dayOfMonth);
                        Log.d("monthOfYear", monthOfYear+"..."+dayOfMonth+" - "+date);
                        // The chosen date is compared with a calendar created when the picker was
                        // opened. A match shows the "today" label; otherwise the button shows
                        // year/month/day with the month made 1-based.
                        if (persianCalendar.getPersianYear()==year && persianCalendar.getPersianMonth()==monthOfYear &&persianCalendar.getPersianDay()==dayOfMonth)
                            dateSelectBtn.setText("امروز");
                        else
                            // monthOfYear is zero-based
                            dateSelectBtn.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
                        loadTurns();
                    }
                }
                , Integer.parseInt(date.split("-")[0])
                , Integer.parseInt(date.split("-")[1]) - 1
                , Integer.parseInt(date.split("-")[2]))
                .show(((Activity)context).getFragmentManager(), "Datepickerdialog");
    }
    /**
     * Positions 0 to 3 map to the same number. Any other position, including -1 when nothing is
     * selected, maps to 4.
     */
    public int getTurnType(){
        if (turnTypeSpinner.getSelectedItemPosition()==0)
            return 0;
        else if (turnTypeSpinner.getSelectedItemPosition()==1)
            return 1;
        else if (turnTypeSpinner.getSelectedItemPosition()==2)
            return  2;
        else if (turnTypeSpinner.getSelectedItemPosition()==3)
            return  3;
        else
            return 4;
    }
    /**
     * Reloads from the server with the current date and status, the same as a spinner change.
     */
    public void searchBtnClick(View view) {
        loadTurns();
    }
}
