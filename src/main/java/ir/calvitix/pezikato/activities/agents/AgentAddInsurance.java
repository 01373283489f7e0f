/*
 * Activity screen that collects a center's details, a map point, a category and a subscription,
 * and submits them through DataHelper.addInsurance. onCreate binds the views, parses the cached
 * general_info JSON from DbHandler into response, then asks DataHelper for the subscription list;
 * that callback fills listSubscriptionAll and calls setSpinners, which fills the category spinner
 * from response and, on each category selection, filters the subscriptions into tarefeSpinner. The
 * map panel is only set up when its button is pressed, and map taps set location. The add button
 * runs addInsurance only after a press held long enough for its expand animation to pass a width
 * threshold. A successful add with a priced subscription sends an SMS request and offers a payment
 * link; a free one ends with a message.
 */
package ir.calvitix.pezikato.activities.agents;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.calvitix.myutils.utils.DbHandler;
import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.myutils.utils.YesNoDialog;
import ir.calvitix.myutils.view.MyEditText;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.activities.Splash;
import ir.calvitix.pezikato.models.Insurance;
import ir.calvitix.pezikato.models.Subscription;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.Utils;
import ir.calvitix.pezikato.view.InsuranceSpinnerAdapter;
import ir.calvitix.pezikato.view.SubscriptionSpinnerAdapter;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentAddInsurance extends Activity {

    Context context;
    DbHandler db;
    /**
     * Holds the cached general_info JSON; it is wrapped into response once it parses.
     */
    JSONObject json = null;
    /**
     * Read by setSpinners as the source of the category list; it stays null when general_info
     * fails to parse, because onCreate returns before assigning it.
     */
    Response response = null;
    ScrollView mainScroll;

    MyEditText
            name, website, description,
            phone, mobile, address;
    Spinner mainInsuranceSpinner, tarefeSpinner;
    Button addBtn, mapOkBtn;


    ImageView locationSetImg;
    LinearLayout setMapLocationBtn;
    RelativeLayout mapRelativeLayout;
    MapView mMapView;
    GoogleMap googleMap;
    ValueAnimator valueAnimatorExpand, valueAnimatorShrink;
    /**
     * Request code shared by both permission requests in isLocationAccessAlowed and matched in
     * onRequestPermissionsResult.
     */
    public final int PERMISSION_ACCESS_FINE_LOCATION = 1000;
    /**
     * location is the point last tapped on the map and must be non-null before addInsurance sends
     * anything; currentLocation is the first device fix and is only written.
     */
    LatLng location = null, currentLocation = null;
    /**
     * Lets only the first device fix move the camera, so later fixes don't pull the map away while
     * the user is panning it.
     */
    boolean locationBeenSet = false;
    /**
     * Set by the expand animation's update listener once the width passes the threshold, and read
     * and cleared in its onAnimationEnd.
     */
    boolean isExpandAnimFinished = false;
    /**
     * listSubscriptionAll holds every subscription from the server; listSubscription is the
     * filtered list shown in tarefeSpinner, with a placeholder at index 0.
     */
    ArrayList<Subscription> listSubscription = new ArrayList<>();
    ArrayList<Subscription> listSubscriptionAll = new ArrayList<>();
    private ArrayList<Insurance> listFreeInsurance;
    private SubscriptionSpinnerAdapter subscriptionSpinnerAdapter;
    WaitingDialog waiting;
    /**
     * Taken from the intent (default true); when false the mobile field is locked to the logged-in
     * user's number, and the value is passed on to DataHelper.addInsurance.
     */
    boolean isAgent = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_add_insurance);
        context = this;
        db = new DbHandler(this);
        Utils.instantiateDrawer(context);
        Utils.showBackBtn(context);
        // The screen must be started with extras, since getExtras() returns null otherwise and
        // this line would throw.
        Utils.initializeToolbar(context, getIntent().getExtras().getString("title", ""));
        Utils.textViewPanel.setTextColor(Color.parseColor("#ffffff"));

        name = findViewById(R.id.name);
        website = findViewById(R.id.website);
        description = findViewById(R.id.description);
        phone = findViewById(R.id.phone);
        mobile = findViewById(R.id.mobile);
        address = findViewById(R.id.address);

        mainInsuranceSpinner = findViewById(R.id.mainInsuranceSpinner);

        mMapView = findViewById(R.id.mapView);
        mainScroll = findViewById(R.id.mainScroll);
        addBtn = findViewById(R.id.addBtn);

        tarefeSpinner = findViewById(R.id.tarefeSpinner);

        waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید");

        mapRelativeLayout = findViewById(R.id.mapRelativeLayout);
        mapOkBtn = findViewById(R.id.mapOkBtn);
        locationSetImg = findViewById(R.id.locationSetImg);
        setMapLocationBtn = findViewById(R.id.setMapLocationBtn);

        isAgent = getIntent().getBooleanExtra("isAgent", true);

        // A non-agent can't edit the mobile number; it is filled from the stored user data.
        if (!isAgent) {
            mobile.setEnabled(false);
            mobile.setText(User.getUserData(context).getMobile());
        }

        setMapLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Maps must be initialised before the MapView is created and used below.
                MapsInitializer.initialize(context);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Initialise the MapView
                        mMapView.onCreate(savedInstanceState);
                        mMapView.onResume();

                    }
                });

                // The map arrives asynchronously; the googleMap field is assigned at the end of
                // this callback, so it stays null until the map is ready.
                mMapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(final GoogleMap googleMap) {

                        // The camera starts on a fixed point at zoom 15 until a device fix
                        // arrives.
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.700442, 51.3838403), 15));

                        googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                            @Override
                            public void onMyLocationChange(Location location1) {


                                if (!locationBeenSet) {
                                    currentLocation = new LatLng(location1.getLatitude(), location1.getLongitude());
                                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location1.getLatitude(), location1.getLongitude()), 15));
                                    locationBeenSet = true;
                                }


                            }
                        });
                        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng latLng) {
                                // Clearing first keeps a single marker on the map; each tap
                                // overwrites location, so the last tap wins.
                                googleMap.clear();
                                location = latLng;
                                googleMap.addMarker(new MarkerOptions().position(latLng).title("موقعیت مرکز"));
                            }
                        });

                        // isLocationAccessAlowed may request a permission and return false; in
                        // that case the my-location layer is turned on later in
                        // onRequestPermissionsResult.
                        if (isLocationAccessAlowed()) {
                            googleMap.setMyLocationEnabled(true);
                        }

                        googleMap.getUiSettings().setMapToolbarEnabled(false);

                        AgentAddInsurance.this.googleMap = googleMap;
                    }
                });

                // Every touch on the map view is handed to mainScroll and reported as consumed.
                mMapView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        mainScroll.dispatchTouchEvent(event);
                        return true;
                    }
                });

                Statics.showBlock(context, mapRelativeLayout);
            }
        });

        mapOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check icon appears only when a point was picked; the panel closes either
                // way, and addInsurance checks location again.
                if (location != null) {
                    locationSetImg.setImageResource(R.drawable.img_check_green);
                }
                Statics.hideBlock(context, mapRelativeLayout);
            }
        });

        // Hold-to-confirm: ACTION_DOWN starts the 1500 ms expand and ACTION_UP starts the shrink,
        // which cancels the expand. Cancelling also reaches onAnimationEnd, but the flag is only
        // true if the width passed the threshold, so an early release never submits.
        addBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {


                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    addBtnExpand(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // After the expand, the button always shrinks back, whether or not the
                            // press submits.
                            addBtnShrink();
                            if (isExpandAnimFinished) {
                                addInsurance();
                            }
                            // Cleared so the next press must pass the threshold again.
                            isExpandAnimFinished = false;

                        }
                    });
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    addBtnShrink();
                }

                // Consuming every touch means the button never gets a plain click; submission only
                // happens through the animation.
                return true;
            }
        });

        // When location services are off, a cancelable dialog offers the system settings; the rest
        // of setup continues regardless.
        if (!Statics.isLocationEnabled(context)) {
            final Dialog dial = Statics.getCleanDialog(context, R.layout.dialog_enable_location);
            dial.setCancelable(true);
            Button enableBtn = dial.findViewById(R.id.enableBtn);
            TextView txt = dial.findViewById(R.id.text);
            txt.setText("جهت یافتن موقعیت فعلی خود ، موقعیت یاب را فعال نمایید");
            enableBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dial.hide();
                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            dial.show();
        }

        try {
            // On a parse failure, the dialog's retry action goes back to Splash, and the return
            // skips the subscription request.
            json = new JSONObject(db.getString("general_info", "value"));
        } catch (JSONException e) {
            Statics.showMsgDialog(context, "خطا در دریافت اطلاعات\u200c !", false, "تلاش دوباره",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(context, Splash.class));
                            finish();
                        }
                    });
            e.printStackTrace();
            return;
        }


        // Wraps the cached JSON as an HTTP_OK Response so that setSpinners can read it through
        // getData().
        response = new Response(HttpURLConnection.HTTP_OK, "", json);

        // Uses the stored mobile and password; onPreDataGet is empty here, so the waiting dialog
        // is only hidden, never shown, for this request.
        DataHelper.getInsuranceSubscriptions(context, User.getUserData(context).getMobile(),
                User.getUserData(context).getPassword(), new DataHelper.onDataGot() {
                    @Override
                    public void onDataGet(Response mResponse) {

                        waiting.hide();
                        // A null response or null data gets the same retry-through-Splash dialog
                        // as a bad cache.
                        if ((mResponse == null) || (mResponse.getData() == null)) {
                            Statics.showMsgDialog(context, "خطا در دریافت اطلاعات\u200c !", false, "تلاش دوباره",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            startActivity(new Intent(context, Splash.class));
                                            finish();
                                        }
                                    });
                        } else {
                            // Both lists are rebuilt from scratch, and index 0 is the placeholder
                            // with id 0 and parent -1.
                            listSubscription = new ArrayList<>();

                            listSubscriptionAll = new ArrayList<>();

                            listSubscription.add(new Subscription(0, 0, 0, "اشتراک موردنظر را انتخاب نمایید *", -1));

                            try {
                                JSONArray mJSONArray = mResponse.getData().getJSONArray("data");
                                for (int i = 0; i < mJSONArray.length(); i++) {
                                    // A null insurance_center_cats becomes parent -1; otherwise
                                    // its string is parsed to an int, which the category filter
                                    // compares with Insurance ids.
                                    listSubscriptionAll.add(new Subscription(mJSONArray.getJSONObject(i).getInt("id"),
                                            mJSONArray.getJSONObject(i).getInt("price"), mJSONArray.getJSONObject(i).getInt("months"),
                                            mJSONArray.getJSONObject(i).getString("name"),
                                            mJSONArray.getJSONObject(i).isNull("insurance_center_cats") ? -1 : Integer.parseInt(mJSONArray.getJSONObject(i).getString("insurance_center_cats"))));

                                }

                            } catch (JSONException e) {
                                // A JSON error ends the loop, keeping the subscriptions read
                                // before it.
                                e.printStackTrace();
                            }


                            // At this point listSubscription holds only the placeholder; the real
                            // entries appear once a category selection is reported in setSpinners.
                            subscriptionSpinnerAdapter = new SubscriptionSpinnerAdapter(context, R.id.spinner_item_tv, listSubscription, tarefeSpinner);
                            tarefeSpinner.setAdapter(subscriptionSpinnerAdapter);
                            subscriptionSpinnerAdapter.notifyDataSetChanged();

                            setSpinners();
                        }


                    }

                    @Override
                    public void onPreDataGet() {

                    }
                });

        // Placeholder adapter shown until the subscription callback installs its own.
        SubscriptionSpinnerAdapter adapter = new SubscriptionSpinnerAdapter(context, R.id.spinner_item_tv, listSubscription, tarefeSpinner);
        tarefeSpinner.setAdapter(adapter);

    }

    /**
     * The MapView gets the screen's pause, resume and destroy, as Google Maps asks, so the map and
     * its my-location layer stop while the screen is away and are released with it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        // Pausing and destroying the MapView happen before the superclass calls.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request asks for a single permission, so only the first result is checked; the map
        // layer is enabled on the googleMap field.
        if (requestCode == PERMISSION_ACCESS_FINE_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted!
                googleMap.setMyLocationEnabled(true);
            }
        }
    }

    /**
     * Checks run in order: category, map point, subscription, then name, phone and mobile. The
     * first failure shows a toast and returns. Index 0 in both spinners is the placeholder, so it
     * counts as no choice.
     */
    public void addInsurance() {
        DataHelper.SystemTypes systemType = DataHelper.SystemTypes.HEALTH_CENTER;

        if (mainInsuranceSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(context, "لطفا بیمه مورد نظر را انتخاب نمایید", Toast.LENGTH_LONG).show();
            return;
        }

        if (location == null) {
            Toast.makeText(context, "لطفا با کلیک روی نقشه\u200c، مکان مرکز را مشخص نمایید", Toast.LENGTH_LONG).show();
            return;
        }

        if (tarefeSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(context, "لطفا اشتراک مورد نظر را انتخاب نمایید", Toast.LENGTH_LONG).show();
            return;
        }

        if (name.isEmpty() || phone.isEmpty() || mobile.isEmpty()) {
            Toast.makeText(context, "لطفا موارد ستاره دار را وارد نمایید", Toast.LENGTH_LONG).show();
            return;
        }

        // Website, mobile and phone are read through getTextLatin, the other fields through
        // getText; the ids come from the selected Insurance and Subscription.
        DataHelper.addInsurance(context, User.getUserData(context).getMobile(),
                User.getUserData(context).getPassword(),
                name.getText().toString(), website.getTextLatin().toString(), address.getText().toString(),
                description.getText().toString(),
                location.latitude, location.longitude, mobile.getTextLatin().toString(),
                ((Insurance) mainInsuranceSpinner.getSelectedItem()).getId(),
                phone.getTextLatin().toString(), ((Subscription) tarefeSpinner.getSelectedItem()).getId(), isAgent, new DataHelper.onDataGot() {
                    @Override
                    public void onPreDataGet() {
                        waiting.show();
                    }

                    @Override
                    public void onDataGet(Response satusResponse) {
                        waiting.hide();
                        try {
                            // Failure means a null response, null data, or status 0; a missing
                            // status key throws and reaches the catch, which shows the same
                            // message.
                            if ((satusResponse == null) || (satusResponse.getData() == null) ||
                                    (satusResponse.getData().getInt("status") == 0)) {
                                Statics.showMsgDialog(context, "مشکلی در افزودن بیمه پیش آمده است. لطفا دوباره تلاش نمایید");
                            } else {
                                // Refreshes the cached general info with no callback.
                                DataHelper.updateGeneralInfo(context, null);

                                // The price is read from tarefeSpinner's selection at callback
                                // time; above 0 takes the payment path, otherwise the approval
                                // message.
                                if (((Subscription) tarefeSpinner.getSelectedItem()).getPrice() > 0) {

                                    try {
                                        // EXTENSION_ID is sent as a string; the callback shows its
                                        // toast whatever the response holds.
                                        DataHelper.sendSmsToUserExtension(context, satusResponse.getData().getInt("EXTENSION_ID") + "", "1", new DataHelper.onDataGot() {
                                            @Override
                                            public void onPreDataGet() {

                                            }

                                            @Override
                                            public void onDataGet(Response response) {
                                                Statics.showToast(context, "لینک پرداخت به موبایل مرکز ارسال گردید.", Toast.LENGTH_LONG);
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // The price shown is the selected subscription's price
                                    // followed by the rial unit.
                                    final YesNoDialog dialog = new YesNoDialog().build(context).setQuestion("همکار محترم، مرکز بیمه شما با موفقیت اضافه شد. در صورت تمایل به فعالسازی پنل خود و بره\u200cمندی از خدمات، لطفاً حق اشتراک  انتخاب شده را پرداخت نمایید.\n" +
                                            "حق اشتراک : " + ((Subscription) tarefeSpinner.getSelectedItem()).getPrice() + " ریال");

                                    dialog.setYes("پرداخت", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                // The screen finishes before the browser opens; the
                                                // link is built from DataHelper.baseUrl with the
                                                // response's data int as subId. A JSON error there
                                                // is only printed.
                                                finish();
                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse(DataHelper.baseUrl + "/users/payment/paySubscribtion?t=1&subId=" + satusResponse.getData().getInt("data")));
                                                startActivity(browserIntent);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    dialog.setNo("لغو", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Cancelling only hides the dialog, so the screen
                                            // stays open after a successful add.
                                            dialog.hide();
                                        }
                                    });

                                    dialog.show();
                                } else {
                                    // Free subscription: the screen closes when the message is
                                    // confirmed.
                                    Statics.showMsgDialog(context, "همکار محترم، مرکز بیمه شما با موفقیت اضافه شد و پس از تایید توسط سامانه، پنل شما فعال خواهد شد.", "تایید", false, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            finish();
                                        }
                                    });
                                }
                            }

                        } catch (JSONException e) {
                            Statics.showMsgDialog(context, "مشکلی در افزودن بیمه پیش آمده است. لطفا دوباره تلاش نمایید");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Cancels any running shrink so that two animators don't both write the width, then grows from
     * the current measured width to screen width minus 20 over 1500 ms, with the caller's listener
     * attached.
     */
    public void addBtnExpand(Animator.AnimatorListener listener) {
        addBtn.clearAnimation();

        if (valueAnimatorShrink != null) valueAnimatorShrink.cancel();

        valueAnimatorExpand = ValueAnimator.ofInt(addBtn.getMeasuredWidth(), Statics.getScreen(context, "width") - 20);
        valueAnimatorExpand.setDuration(1500);


        valueAnimatorExpand.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = Integer.parseInt(valueAnimator.getAnimatedValue().toString());
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) addBtn.getLayoutParams();

                layoutParams.width = value;
                addBtn.setLayoutParams(layoutParams);

                // Example: for a screen width of 1080 the target is 1060, and the flag sets once a
                // frame exceeds 1055, so only the last few frames of a full press count.
                if (value > Statics.getScreen(context, "width") - 25) isExpandAnimFinished = true;
            }
        });
        valueAnimatorExpand.addListener(listener);
        valueAnimatorExpand.start();
    }

    /**
     * Cancels a running expand, which runs that expand's onAnimationEnd, then animates back from
     * the current width to 150 dp over 500 ms.
     */
    public void addBtnShrink() {
        addBtn.clearAnimation();

        if (valueAnimatorExpand != null) valueAnimatorExpand.cancel();

        valueAnimatorShrink = ValueAnimator.ofInt(addBtn.getMeasuredWidth(), Statics.DPtoPX(context, 150));
        valueAnimatorShrink.setDuration(500);


        valueAnimatorShrink.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = Integer.parseInt(valueAnimator.getAnimatedValue().toString());
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) addBtn.getLayoutParams();
                layoutParams.width = value;
                addBtn.setLayoutParams(layoutParams);
            }
        });

        valueAnimatorShrink.start();
    }


    /**
     * Before API 23 there are no runtime permissions, so access counts as allowed. Otherwise
     * coarse is checked before fine, and only the first one missing is requested, with a false
     * return each time; a later call checks the next.
     */
    public boolean isLocationAccessAlowed() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_ACCESS_FINE_LOCATION);

                return false;

            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ACCESS_FINE_LOCATION);
                return false;

            } else {
                return true;
            }

        } else {
            return true;
        }

    }


    /**
     * Builds the category list from data.insuranceCenterCats in the cached general info, with an
     * id-0 placeholder first; a JSON error keeps the entries read so far.
     */
    private void setSpinners() {

        if (response == null) {
            return;
        }

        listFreeInsurance = new ArrayList<>();
        listFreeInsurance.add(new Insurance(0, "بیمه موردنظر را انتخاب نمایید"));
        try {
            JSONArray mJSONArray = response.getData().getJSONObject("data").getJSONArray("insuranceCenterCats");
            for (int i = 0; i < mJSONArray.length(); i++) {
                listFreeInsurance.add(new Insurance(mJSONArray.getJSONObject(i).getInt("id"), mJSONArray.getJSONObject(i).getString("name")));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        InsuranceSpinnerAdapter adapter = new InsuranceSpinnerAdapter(context, R.id.spinner_item_tv, listFreeInsurance, mainInsuranceSpinner);
        mainInsuranceSpinner.setAdapter(adapter);
        // Each selection rebuilds listSubscription in place: the placeholder, then every entry of
        // listSubscriptionAll whose parent id equals the chosen category's id. For example,
        // choosing id 3 keeps subscriptions whose insurance_center_cats was "3", and the
        // placeholder (id 0) keeps only parent-0 entries.
        mainInsuranceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listSubscription.clear();
                listSubscription.add(new Subscription(0, 0, 0, "اشتراک موردنظر را انتخاب نمایید *", -1));
                Insurance mInsurance = listFreeInsurance.get(position);
                Log.d("insu 0", listSubscriptionAll.size() + "..");
                for (int i = 0; i < listSubscriptionAll.size(); i++) {
                    Log.d("insu 1", mInsurance.getId() + "..");
                    Log.d("insu 222", listSubscriptionAll.get(i).getParent_id() + "..");
                    if (mInsurance.getId() == listSubscriptionAll.get(i).getParent_id()) {

                        listSubscription.add(listSubscriptionAll.get(i));
                    }

                }


                // A new adapter is set on each selection, so tarefeSpinner shows the freshly
                // filtered list.
                subscriptionSpinnerAdapter = new SubscriptionSpinnerAdapter(context, R.id.spinner_item_tv, listSubscription, tarefeSpinner);
                tarefeSpinner.setAdapter(subscriptionSpinnerAdapter);
                subscriptionSpinnerAdapter.notifyDataSetChanged();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

}
