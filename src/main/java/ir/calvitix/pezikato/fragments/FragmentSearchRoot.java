/*
 * Builds the search screen that sends users to a map of medical centers or insurance branches near
 * them. onCreateView wires the views, fills the spinners through loadBasicData from general info,
 * and runs an update check that may show a download dialog. Every search ends in gotoSearch, which
 * packs the stored coordinates and spinner choices into an Intent for SearchMap. The insurance
 * search first gets a position through isLocationAccessAlowed, onRequestPermissionsResult and
 * findLocation. The lookup's listener is kept in locListener, which gotoSearch, a cancelled wait
 * and the next lookup unregister and clear, and FlipListener animates the switch between the two
 * search panels.
 */
package ir.calvitix.pezikato.fragments;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.myutils.view.MyEditText;
import ir.calvitix.myutils.view.MyTextView;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.activities.DoctorSearchResultActivity;
import ir.calvitix.pezikato.activities.SearchMap;
import ir.calvitix.pezikato.models.CenterCategories;
import ir.calvitix.pezikato.models.CenterType;
import ir.calvitix.pezikato.models.Insurance;
import ir.calvitix.pezikato.models.Special;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.Utils;
import ir.calvitix.pezikato.view.CenterTypeSpinnerAdapter;
import ir.calvitix.pezikato.view.InsuranceSpinnerAdapter;
import ir.calvitix.pezikato.view.SpecialSpinnerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state the search flow shares: the spinner lists and adapters, the current coordinates,
 * and flags that tie a location lookup to the search it ends in.
 */
public class FragmentSearchRoot extends Fragment {

    /**
     * Spinner lists begin with prompt entries of id 0, followed by entries from general info;
     * spinner positions index straight into these lists.
     */
    public ArrayList<Special> listSpecilaists = new ArrayList<>();
    public SpecialSpinnerAdapter specialistAdapter;
    public ArrayList<Insurance> listInsurance = new ArrayList<>();
    public ArrayList<Insurance> listFreeInsurance = new ArrayList<>();
    public ArrayList<CenterType> listCenterTypes = new ArrayList<>();
    public InsuranceSpinnerAdapter insuranceAdapter;
    public InsuranceSpinnerAdapter freeInsuranceAdapter;
    public CenterTypeSpinnerAdapter centerTypesAdapter;
    Spinner spinnerSpecialist, spinnerInsurance, spinnerCenterType, spinnerFreeInsurance;
    Button btnSearch, btnSearchInsurance, changeSearchToBime, changeSearchToDoctor;
    ImageView imageViewLogo;
    LocationManager myManager;
    /**
     * Volatile because the polling thread in findLocation compares it with its own listener while
     * the UI thread replaces or clears it.
     */
    volatile LocationListener locListener;
    WaitingDialog waiting;
    ValueAnimator mFlipAnimator;
    RadioButton drSearchRadio, insuranceSearchRadio;
    TextView searchDoctorByName;
    Switch disscountSwitch;
    /**
     * Request code sent with both the coarse and the fine location request, and matched in
     * onRequestPermissionsResult.
     */
    public final int PERMISSION_ACCESS_FINE_LOCATION = 1000;
    /**
     * Fallback coordinates sent with a search until a fix overwrites them; a fix stays in these
     * fields for later searches.
     */
    double userLat = 35.721298, userLng = 51.445075;
    /**
     * Set when a fix arrives and reset by gotoSearch; the insurance click skips the lookup only
     * while it is true.
     */
    boolean locUpdated = false;
    /**
     * Follows the flip buttons; onRequestPermissionsResult reads it to pick which search to open
     * once permission is answered.
     */
    private boolean isInsuranceSearch = false;
    /**
     * Start of the current lookup; findLocation's polling thread measures its 12-second timeout
     * from this value, so it must be set before findLocation runs.
     */
    Date startSearchTime = null;
    /**
     * Set by the polling thread when the timeout passes without a fix; gotoSearch then adds a
     * locationNotFound extra. Each search click clears it first.
     */
    boolean locationNotFound = false;

    /**
     * Empty public constructor, which the framework needs to recreate the fragment, for example
     * after a configuration change.
     */
    public FragmentSearchRoot() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_root, container, false);
        btnSearch = view.findViewById(R.id.btnSearch);
        waiting = new WaitingDialog().build(getContext(), "درحال دریافت موقعیت...");
        // Cancelling the wait drops the lookup, so no search opens later.
        waiting.setOnDialogHide(new WaitingDialog.onDialogHideinterface() {
            @Override
            public void onDialogHide() {
                if (locListener != null && myManager != null)
                    myManager.removeUpdates(locListener);
                locListener = null;
            }
        });
        changeSearchToBime = view.findViewById(R.id.changeSearchToBime);
        changeSearchToDoctor = view.findViewById(R.id.changeSearchToDoctor);
        spinnerFreeInsurance = view.findViewById(R.id.spinnerFreeInsurance);
        btnSearchInsurance = view.findViewById(R.id.btnSearchInsurance);
        searchDoctorByName = view.findViewById(R.id.searchDoctorByName);
        disscountSwitch = view.findViewById(R.id.disscountSwitch);
        imageViewLogo = view.findViewById(R.id.imageViewLogo);

        // Opens a dialog to search by name, which goes to DoctorSearchResultActivity without any
        // location lookup.
        searchDoctorByName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dial = Statics.getCleanDialog(getContext(), R.layout.dialog_search_by_name);

                ImageView closeBtn = dial.findViewById(R.id.btnClose);
                Button searchBtn = dial.findViewById(R.id.searchBtn);
                final MyEditText nameEt = dial.findViewById(R.id.nameEt);

                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dial.hide();
                    }
                });

                searchBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fewer than three characters keeps the dialog open with a hint; for
                        // example two letters show the toast and start nothing.
                        if (nameEt.getTextLatin().toString().length() < 3) {
                            Toast.makeText(getContext(), "حداقل سه حرف از نام دکتر یا مرکز پزشکی را وارد نمایید", Toast.LENGTH_SHORT).show();
                        } else {
                            dial.hide();
                            Intent intent = new Intent(getContext(), DoctorSearchResultActivity.class);
                            intent.putExtra("docName", nameEt.getTextLatin());
                            startActivity(intent);
                        }
                    }
                });

                dial.show();
            }
        });

        // Adapters are attached to empty lists here; loadBasicData fills the lists and then
        // replaces these adapters.
        spinnerSpecialist = view.findViewById(R.id.spinnerSpecialist);
        specialistAdapter = new SpecialSpinnerAdapter(getContext(), R.id.spinner_item_tv, listSpecilaists, spinnerSpecialist);
        spinnerSpecialist.setAdapter(specialistAdapter);

        spinnerInsurance = view.findViewById(R.id.spinnerInsurance);
        insuranceAdapter = new InsuranceSpinnerAdapter(getContext(), R.id.spinner_item_tv, listInsurance, spinnerInsurance);
        spinnerInsurance.setAdapter(insuranceAdapter);

        freeInsuranceAdapter = new InsuranceSpinnerAdapter(getContext(), R.id.spinner_item_tv, listFreeInsurance, spinnerFreeInsurance);
        spinnerFreeInsurance.setAdapter(freeInsuranceAdapter);

        spinnerCenterType = view.findViewById(R.id.spinnerCenterType);
        centerTypesAdapter = new CenterTypeSpinnerAdapter(getContext(), R.id.spinner_item_tv, listCenterTypes, spinnerCenterType);
        spinnerCenterType.setAdapter(centerTypesAdapter);

        changeSearchToBime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page title sits in the host activity's layout, so it is looked up there
                // rather than in this fragment's view.
                TextView pageTitleTV = ((Activity) getContext()).findViewById(R.id.pageTitle);
                pageTitleTV.setText("جستجوی شعبه بیمه");
                // Plays the flip forward, from the doctor panel to the insurance panel; the other
                // button reverses it. The flag set next later routes a permission result to the
                // insurance search.
                mFlipAnimator.start();
                isInsuranceSearch = true;
            }
        });

        changeSearchToDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView pageTitleTV = ((Activity) getContext()).findViewById(R.id.pageTitle);
                pageTitleTV.setText("جستجوی مراکز پزشکی");
                mFlipAnimator.reverse();
                isInsuranceSearch = false;
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears a timeout flag left by an earlier lookup. The doctor search opens at once
                // with whatever coordinates are stored, the defaults unless an earlier fix
                // replaced them.
                locationNotFound = false;
                gotoSearch("doctor");
            }
        });


        btnSearchInsurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationNotFound = false;

                // With location services off, only a dialog offering the system location settings
                // appears and no search starts.
                if (!Statics.isLocationEnabled(getContext())) {
                    final Dialog dial = Statics.getCleanDialog(getContext(), R.layout.dialog_enable_location);
                    dial.setCancelable(true);

                    dial.findViewById(R.id.enableBtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial.hide();
                            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    });

                    dial.show();
                } else {
                    // A false result means a permission request is pending; the search then
                    // continues in onRequestPermissionsResult.
                    if (isLocationAccessAlowed()) {
                        if (!locUpdated) {
                            // Cancelable so the user can end the lookup; the time is stored before
                            // findLocation because its polling thread measures the timeout from
                            // it.
                            waiting.setCancelable(true);
                            waiting.show();
                            startSearchTime = Calendar.getInstance().getTime();
                            findLocation(new LocationListener() {
                                @Override
                                public void onLocationChanged(Location location) {
                                    // A fix stores the coordinates and searches. A null comes from
                                    // the timeout path in findLocation, which sets
                                    // locationNotFound and has already hidden the wait dialog, so
                                    // the search opens with the stored coordinates.
                                    if (location != null) {
                                        locUpdated = true;
                                        userLat = location.getLatitude();
                                        userLng = location.getLongitude();

                                        waiting.hide();
                                        gotoSearch("free_insurance");
                                    } else if(locationNotFound) {
                                            gotoSearch("free_insurance");
                                    }
                                }


                                @Override
                                public void onStatusChanged(String provider, int status, Bundle extras) {

                                }

                                @Override
                                public void onProviderEnabled(String provider) {

                                }

                                @Override
                                public void onProviderDisabled(String provider) {

                                }
                            });
                        } else
                            gotoSearch("free_insurance");
                    }
                }
            }
        });

        RelativeLayout drSearchContainer = view.findViewById(R.id.drSearchContainer);
        LinearLayout insuranceSearchContainer = view.findViewById(R.id.insuranceSearchContainer);
        // The fraction runs from 0 to 1 in 500 ms; start shows the insurance panel and reverse
        // brings back the doctor panel, as FlipListener maps the fraction to rotation and
        // visibility.
        mFlipAnimator = ValueAnimator.ofFloat(0f, 1f);
        mFlipAnimator.setDuration(500);
        mFlipAnimator.addUpdateListener(new FlipListener(drSearchContainer, insuranceSearchContainer));

        // Must run after the spinners are found, since it sets adapters and a selection listener
        // on them.
        loadBasicData();

        // Asks whether a newer app version is needed; when it is, a dialog offers three download
        // links.
        DataHelper.updateCheck(getContext(), new DataHelper.onDataGot() {
            @Override
            public void onPreDataGet() {

            }

            @Override
            public void onDataGet(Response response) {
                try {
                    // No answer, e.g. offline, shows no dialog.
                    if (response.getData() == null)
                        return;
                    // The flag and URLs sit in the nested data object, while the message is read
                    // from the top level of the response.
                    JSONObject data = response.getData().getJSONObject("data");
                    if (data.getBoolean("update_needed")) {
                        Dialog cleanDialog = Statics.getCleanDialog(getContext(), R.layout.dialog_update_check);
                        Button googleBtn = cleanDialog.findViewById(R.id.google_dl);
                        Button directBtn = cleanDialog.findViewById(R.id.direct_dl);
                        Button bazarBtn = cleanDialog.findViewById(R.id.bazar_dl);
                        MyTextView questionTV = cleanDialog.findViewById(R.id.question_tv);

                        questionTV.setText(response.getData().getString("msg"));

                        // Each button opens its URL with ACTION_VIEW, read from the data object at
                        // click time.
                        googleBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent updateIntent = new Intent(Intent.ACTION_VIEW);
                                try {
                                    updateIntent.setData(Uri.parse(data.getString("google_update_url")));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                startActivity(updateIntent);
                            }
                        });

                        directBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent updateIntent = new Intent(Intent.ACTION_VIEW);
                                try {
                                    updateIntent.setData(Uri.parse(data.getString("update_url")));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                startActivity(updateIntent);
                            }
                        });

                        bazarBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent updateIntent = new Intent(Intent.ACTION_VIEW);
                                try {
                                    updateIntent.setData(Uri.parse(data.getString("bazar_update_url")));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                startActivity(updateIntent);
                            }
                        });

                        // isNull is true for a missing key as well as for a JSON null, so the
                        // third button is hidden in both cases.
                        if (data.isNull("bazar_update_url"))
                            bazarBtn.setVisibility(View.GONE);

                        cleanDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    /**
     * Fills the four spinner lists from the general info that Utils returns synchronously, then
     * rebuilds the adapters. Each section has its own try, so a missing key leaves that list with
     * only its prompt entries while the others still fill; a bad element partway through keeps the
     * entries added before it.
     */
    private void loadBasicData() {
        Response response = Utils.getGeneralInfo(getContext());
        Log.d("responseeeeee2", response.getData().toString() + "..");

        // Two fixed entries with id 0 open these lists, so server entries start at position 2.
        // Specialists get real entries only when a center type is chosen.
        listSpecilaists.add(new Special(0, "تخصص را انتخاب نمایید"));
        listSpecilaists.add(new Special(0, "همه"));
        listInsurance.add(new Insurance(0, "نوع بیمه را انتخاب نمایید"));
        listInsurance.add(new Insurance(0, "همه"));

        try {
            JSONArray jb = response.getData().getJSONObject("data").getJSONArray("insurance");
            for (int i = 0; i < jb.length(); i++) {
                listInsurance.add(new Insurance(jb.getJSONObject(i).getInt("id"), jb.getJSONObject(i).getString("name")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        listFreeInsurance.add(new Insurance(0, "بیمه موردنظر را انتخاب نمایید"));
        listFreeInsurance.add(new Insurance(0, "همه"));
        try {
            JSONArray jb = response.getData().getJSONObject("data").getJSONArray("insuranceCenterCats");
            for (int i = 0; i < jb.length(); i++) {
                listFreeInsurance.add(new Insurance(jb.getJSONObject(i).getInt("id"), jb.getJSONObject(i).getString("name")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Center types get a single prompt entry with no categories, so choosing it leaves the
        // specialist list with only its two fixed entries.
        listCenterTypes.add(new CenterType(0, "نوع مرکز درمانی را انتخاب نمایید", new ArrayList<CenterCategories>(), false));
        try {
            // Each main category carries its subcategories, which become the specialist choices
            // once that type is selected; for example a type with three subcats yields a
            // specialist list of five entries.
            JSONArray jb = response.getData().getJSONObject("data").getJSONArray("mainCats");
            for (int i = 0; i < jb.length(); i++) {
                JSONArray subs = jb.getJSONObject(i).getJSONArray("subcats");
                ArrayList<CenterCategories> cats = new ArrayList<>();
                for (int j = 0; j < subs.length(); j++) {
                    cats.add(new CenterCategories(subs.getJSONObject(j).getInt("id"), subs.getJSONObject(j).getString("name")));
                }
                listCenterTypes.add(new CenterType(jb.getJSONObject(i).getInt("id"), jb.getJSONObject(i).getString("name"), cats, false));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // New adapters replace those set in onCreateView now that the lists are filled.
        specialistAdapter = new SpecialSpinnerAdapter(getContext(), R.id.spinner_item_tv, listSpecilaists, spinnerSpecialist);
        spinnerSpecialist.setAdapter(specialistAdapter);
        specialistAdapter.notifyDataSetChanged();

        insuranceAdapter = new InsuranceSpinnerAdapter(getContext(), R.id.spinner_item_tv, listInsurance, spinnerInsurance);
        spinnerInsurance.setAdapter(insuranceAdapter);
        insuranceAdapter.notifyDataSetChanged();

        freeInsuranceAdapter = new InsuranceSpinnerAdapter(getContext(), R.id.spinner_item_tv, listFreeInsurance, spinnerFreeInsurance);
        spinnerFreeInsurance.setAdapter(freeInsuranceAdapter);
        freeInsuranceAdapter.notifyDataSetChanged();

        centerTypesAdapter = new CenterTypeSpinnerAdapter(getContext(), R.id.spinner_item_tv, listCenterTypes, spinnerCenterType);
        spinnerCenterType.setAdapter(centerTypesAdapter);
        centerTypesAdapter.notifyDataSetChanged();

        // Changing the center type rebuilds the specialist list from that type's categories, so a
        // specialist chosen before is dropped.
        spinnerCenterType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes listCenterTypes directly because the adapter shows that same
                // list.
                ArrayList<CenterCategories> categories = listCenterTypes.get(position).getCategories();
                listSpecilaists.clear();
                listSpecilaists.add(new Special(0, "تخصص را انتخاب نمایید"));
                listSpecilaists.add(new Special(0, "همه"));
                Log.d("speeeeec1", categories.size() + "...");
                for (int i = 0; i < categories.size(); i++) {
                    Log.d("speeeeec", categories.get(i).getName());
                    listSpecilaists.add(new Special(categories.get(i).getId(), categories.get(i).getName()));
                }
                // A new adapter is set for the rebuilt list, and the spinner's selection starts
                // again at the first entry.
                specialistAdapter = new SpecialSpinnerAdapter(getContext(), R.id.spinner_item_tv, listSpecilaists, spinnerSpecialist);
                spinnerSpecialist.setAdapter(specialistAdapter);
                specialistAdapter.notifyDataSetChanged();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Polls the last known location every 500 ms on a background thread and also registers the
     * listener for live updates. Whichever path answers first calls the listener; the stored
     * locListener is what gotoSearch later unregisters and clears, which ends the other path. A
     * previous lookup's listener is unregistered first.
     */
    public void findLocation(LocationListener listener) {
        if (locListener != null && myManager != null)
            myManager.removeUpdates(locListener);
        if (listener != null)
            locListener = listener;

        myManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // Medium accuracy with cost allowed; enabledOnly false lets getBestProvider return a
        // provider even while it is disabled.
        criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
        criteria.setCostAllowed(true);
        final String provider = myManager.getBestProvider(criteria, false);
        // Single-element array so the anonymous Runnables can write and read the latest result,
        // since captured locals must be effectively final.
        final Location[] location = {myManager.getLastKnownLocation(provider)};
        // Poll the last known location until one is available or 12 seconds have passed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop lasts only while this lookup's listener is still the stored one;
                // gotoSearch, a cancelled wait or a newer lookup replaces locListener and so ends
                // it.
                while (locListener == listener) {
                    location[0] = myManager.getLastKnownLocation(provider);
                    if (location[0] != null) {
                        // The check is repeated on the UI thread because a live update may already
                        // have led to gotoSearch, which clears locListener, before this runnable
                        // runs.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //run this on ui thread, because it might modify the UI.
                                if (locListener == listener)
                                    listener.onLocationChanged(location[0]);
                            }
                        });

                            // The thread ends after posting a found location.
                            return;

                    }
                    try {
                        //Sleep 500 milliseconds.
                        Thread.sleep(500);
                    } catch (final InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    // Timeout example: with startSearchTime set at the click, the check passes
                    // once the reported difference reaches 13 seconds, after about 26 polls of 500
                    // ms.
                    Date currTime = Calendar.getInstance().getTime();
                    long diff = Statics.getDateDiff(startSearchTime, currTime, TimeUnit.SECONDS);
                    if(diff > 12) {
                        // Set on this thread before posting, so the listener already reads it as
                        // true when it receives the null location.
                        locationNotFound = true;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (locListener == listener) {
                                    waiting.hide();
                                    // Hands over the last polled value, which is null here because
                                    // a non-null poll would have returned earlier, so each
                                    // listener takes its no-fix path.
                                    listener.onLocationChanged(location[0]);
                                }
                            }
                        });
                        break;
                    }
                }
            }
        }).start();
        // Live updates with no minimum time or distance; they stop when gotoSearch, a cancel of
        // the wait or the next lookup calls removeUpdates.
        myManager.requestLocationUpdates(provider, 0, 0, listener);
    }

    /**
     * Reports whether both location permissions are held. From API 23 on, a missing one is
     * requested, coarse before fine, and false is returned; the answer arrives in
     * onRequestPermissionsResult under the same request code. Below API 23 permissions are granted
     * at install, so it returns true.
     */
    public boolean isLocationAccessAlowed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        else {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_ACCESS_FINE_LOCATION);
                return false;
            } else if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ACCESS_FINE_LOCATION);
                return false;
            }
            return true;
        }
    }

    /**
     * Continues a search held up by a permission request. When the first result is granted, a
     * lookup runs and the search chosen by isInsuranceSearch follows; when it is denied, that
     * search opens at once with the stored coordinates.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_ACCESS_FINE_LOCATION: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Not cancelable here, so the user cannot dismiss the wait; the lookup ends
                    // with a fix or with the timeout.
                    waiting.setCancelable(false);
                    waiting.show();
                    startSearchTime = Calendar.getInstance().getTime();
                    findLocation(new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            // Unlike the insurance-click listener, this one searches even with a
                            // null location, which the timeout path sends; the stored coordinates
                            // are then used.
                            if (location != null) {
                                locUpdated = true;
                                userLat = location.getLatitude();
                                userLng = location.getLongitude();
                            }

                            waiting.hide();
                            if (isInsuranceSearch)
                                gotoSearch("free_insurance");
                            else
                                gotoSearch("doctor");
                        }


                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {

                        }

                        @Override
                        public void onProviderEnabled(String provider) {

                        }

                        @Override
                        public void onProviderDisabled(String provider) {

                        }
                    });
                } else {
                    if (isInsuranceSearch)
                        gotoSearch("free_insurance");
                    else
                        gotoSearch("doctor");
                }
            }
        }
    }

    /**
     * Opens SearchMap for a doctor search or an insurance branch search; any other type string
     * does nothing. Both branches first unregister and clear locListener, which also ends a
     * running polling thread, so neither path of the lookup calls its listener again. locUpdated
     * is reset afterwards, so the next insurance click looks the location up again.
     */
    public void gotoSearch(String type) {
        if (type.equals("doctor")) {
            if (locListener != null && myManager != null)
                myManager.removeUpdates(locListener);
            locListener = null;
            Intent intent = new Intent(getActivity(), SearchMap.class);
            intent.putExtra("userLat", userLat);
            intent.putExtra("userLng", userLng);
            // The switch is sent as 1 or 0. Selected items are cast to the models their adapters
            // hold, and a prompt entry sends id 0.
            intent.putExtra("disscount", disscountSwitch.isChecked() ? 1 : 0);
            intent.putExtra("specialId", ((Special) spinnerSpecialist.getSelectedItem()).getId());
            intent.putExtra("type_id", ((CenterType) spinnerCenterType.getSelectedItem()).getId());
            intent.putExtra("insuranceId", ((Insurance) spinnerInsurance.getSelectedItem()).getId());
            if(locationNotFound)
                intent.putExtra("locationNotFound", true);

            startActivity(intent);

            locUpdated = false;
        } else if (type.equals("free_insurance")) {
            if (locListener != null && myManager != null)
                myManager.removeUpdates(locListener);
            locListener = null;
            Intent intent = new Intent(getActivity(), SearchMap.class);
            intent.putExtra("userLat", userLat);
            intent.putExtra("userLng", userLng);
            // The branch search sends both the name and the id of the chosen insurance; for
            // example the prompt entry sends id 0 along with its prompt text.
            intent.putExtra("mainInsuranceName", ((Insurance) spinnerFreeInsurance.getSelectedItem()).getName());
            intent.putExtra("freeInsuranceId", ((Insurance) spinnerFreeInsurance.getSelectedItem()).getId());
            if(locationNotFound)
                intent.putExtra("locationNotFound", true);

            startActivity(intent);

            locUpdated = false;
        }
    }

    /**
     * Turns an animated fraction into a card flip between two views: the front turns from 0 to 90
     * degrees in the first half and the back from -90 to 0 in the second, while both shrink toward
     * the midpoint and grow back. Visibility swaps once at the midpoint in either direction, so
     * reverse works as well.
     */
    public class FlipListener implements ValueAnimator.AnimatorUpdateListener {

        private final View mFrontView;
        private final View mBackView;
        private boolean mFlipped;

        /**
         * The back starts hidden, matching mFlipped being false.
         */
        public FlipListener(View front, View back) {
            mFrontView = front;
            mBackView = back;
            mBackView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float val = valueAnimator.getAnimatedFraction();
            // Parabola equal to 1 at both ends and 0.625 at the midpoint; for example val 0.25
            // gives 1.5 * 0.0625 + 0.625 = 0.71875 with the front turned 45 degrees.
            float scale = 1.5f * ((val - 0.5f) * (val - 0.5f)) + 0.625f;
            if (val <= 0.5f) {
                mFrontView.setRotationY(180f * val);
                mFrontView.setScaleX(scale);
                mFrontView.setScaleY(scale);
                // While reversing, the fraction falls under 0.5 here and the front is shown again.
                if (mFlipped) {
                    setStateFlipped(false);
                }
            } else {
                // At val 0.75 the back sits at -45 degrees with the same 0.71875 scale, mirroring
                // the first half.
                mBackView.setRotationY(-180f * (1f - val));
                mBackView.setScaleX(scale);
                mBackView.setScaleY(scale);
                if (!mFlipped) {
                    setStateFlipped(true);
                }
            }
        }

        /**
         * Keeps only one panel visible, so the hidden one takes no layout space and receives no
         * touches.
         */
        private void setStateFlipped(boolean flipped) {
            mFlipped = flipped;
            mFrontView.setVisibility(flipped ? View.GONE : View.VISIBLE);
            mBackView.setVisibility(flipped ? View.VISIBLE : View.GONE);
        }
    }
}
