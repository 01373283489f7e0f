/*
 * Lets a signed-in user register a doctor or health center with the server. onCreate binds the
 * form, reads cached general info from the local database into a Response, and starts two
 * requests: one fills the consultant category spinner, and the subscription-plan request, when it
 * succeeds, calls setSpinners to build the center type, province, insurance and specialty pickers
 * from that cached info. Picking a center type switches the doctor-only fields, reloads the
 * specialty choices and filters the plans to that type. A map overlay records the tapped location,
 * and the image picker keeps a resized, rotated photo on disk. Holding the add button until its
 * expand animation nearly fills the screen runs addHealthCenter, which validates and posts the
 * form and then offers payment when the chosen plan has a price.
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.calvitix.myutils.utils.DbHandler;
import ir.calvitix.myutils.utils.MultiSelectDialog;
import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.myutils.utils.YesNoDialog;
import ir.calvitix.myutils.view.MyEditText;
import ir.calvitix.myutils.view.MySwitch;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.activities.RootMainActivity;
import ir.calvitix.pezikato.activities.Splash;
import ir.calvitix.pezikato.models.CenterCategories;
import ir.calvitix.pezikato.models.CenterType;
import ir.calvitix.pezikato.models.Special;
import ir.calvitix.pezikato.models.Subscription;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.Utils;
import ir.calvitix.pezikato.view.CenterTypeSpinnerAdapter;
import ir.calvitix.pezikato.view.CircleImageView;
import ir.calvitix.pezikato.view.CustomSpinnerAdapter;
import ir.calvitix.pezikato.view.SpecialSpinnerAdapter;
import ir.calvitix.pezikato.view.SubscriptionSpinnerAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Most fields are filled by asynchronous callbacks and UI listeners and then read together by
 * addHealthCenter; the two MultiSelectDialog fields stay null and the plan lists stay empty until
 * setSpinners has run.
 */
public class AgentAddDoctor extends Activity {
    Context context;

    Button addBtn;
    Spinner centerTypeSpinner, citySpinner, tarefeSpinner;
    MyEditText name, lastName, sheba_number, codeMeli, mobile, phone, address , msc, description,futures;
    Button insuranceSelectBtn;
    Button specialSelectBtn;

    Button mapOkBtn;

    CircleImageView imageView;
    ImageView changeImgBtn;
    /**
     * Last file written by saveBitmap, the resized copy of the picked photo.
     */
    File attachCameraBmpFile = null;
    Switch disscountSwitch;
    RelativeLayout disscountContainer;


    MultiSelectDialog specialMultiSelectDialog;
    DbHandler db;

    WaitingDialog waiting;
    /**
     * Cached general info parsed in onCreate; response wraps it as an HTTP 200 Response so
     * setSpinners can read it the same way as a server reply.
     */
    JSONObject json = null;
    Response response = null;
    /**
     * Request code used for both the coarse and the fine location requests, so
     * onRequestPermissionsResult handles either with one case.
     */
    public final int PERMISSION_ACCESS_FINE_LOCATION = 1000;

    ValueAnimator valueAnimatorExpand, valueAnimatorShrink;
    RelativeLayout setMapLocationBtn;
    ScrollView mainScroll;

    RelativeLayout mapRelativeLayout;

    MapView mMapView;
    GoogleMap googleMap;
    ImageView locationSetImg;
    /**
     * Province names from the bundled asset, with a prompt at index 0; a submission with index 0
     * selected sends an empty city.
     */
    ArrayList<String> listCities = new ArrayList<>();
    /**
     * listSubscriptionAll keeps every plan from the server; listSubscription is the copy shown in
     * the plan spinner, with a placeholder at index 0 followed by the plans of the selected center
     * type.
     */
    ArrayList<Subscription> listSubscription = new ArrayList<>(), listSubscriptionAll = new ArrayList<>();
    MultiSelectDialog insuMultiSelectDialog;
    private MySwitch turnSwitch;
    /**
     * Set by the center type listener; true when the chosen type has type_flag 1, and it decides
     * which form fields are visible.
     */
    boolean isDoctor = false;
    /**
     * location is set only by a tap on the map and is required for submission; currentLocation
     * holds the first my-location fix.
     */
    LatLng location = null, currentLocation = null;
    MaterialRippleLayout consultantCatSpinnerRipple;
    /**
     * Path uploaded with the form; stays empty until a photo is picked and, after a successful
     * save, points at the saved "_2" copy.
     */
    String imagePath = "";
    SpecialSpinnerAdapter specialistAdapter;
    Spinner consultantCatSpinner;
    private MySwitch isConsultantSwitch;
    /**
     * Lets the camera follow only the first my-location fix, so later fixes do not pull the view
     * away from where the user is placing the marker.
     */
    boolean locationBeenSet = false;
    /**
     * isExpandAnimFinished is set by the expand animation once the button is nearly full width,
     * and read and cleared in the expand listener's onAnimationEnd to decide whether to submit.
     */
    boolean isExpandAnimFinished = false,isAgent=true;

    /**
     * Static, so the last processed photo is shared by every instance of this screen and outlives
     * it.
     */
    private static Bitmap selectedUserImage;

    /**
     * Choices backing the insurance and specialty dialogs; each Item carries a name, a server id
     * and a selected flag.
     */
    ArrayList<MultiSelectDialog.Item> insuItems = new ArrayList<>(), specialItems = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_add_doctor);
        context = this;
        db = new DbHandler(this);
        // One waiting dialog shared by the consultant and subscription requests; whichever reply
        // arrives first hides it.
        waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید...");

        Utils.instantiateDrawer(context);
        Utils.showBackBtn(context);
        // The starting intent must carry extras, since getExtras() is used without a check; the
        // title falls back to an empty string.
        Utils.initializeToolbar(context, getIntent().getExtras().getString("title", ""));
        Utils.textViewPanel.setTextColor(Color.parseColor("#ffffff"));

        disscountContainer = (RelativeLayout) findViewById(R.id.disscountContainer);
        futures = (MyEditText) findViewById(R.id.futures);
        description = (MyEditText) findViewById(R.id.description);
        disscountSwitch = (Switch) findViewById(R.id.disscountSwitch);
        imageView = (CircleImageView) findViewById(R.id.imageView);
        changeImgBtn = (ImageView) findViewById(R.id.changeImgBtn);

        consultantCatSpinnerRipple = (MaterialRippleLayout) findViewById(R.id.consultantCatSpinnerRipple);
        name = (MyEditText) findViewById(R.id.name);
        lastName = (MyEditText) findViewById(R.id.lastName);
        sheba_number = (MyEditText) findViewById(R.id.sheba_number);
        codeMeli = (MyEditText) findViewById(R.id.codeMeli);

        mobile = (MyEditText) findViewById(R.id.mobile);
        phone = (MyEditText) findViewById(R.id.phone);
        msc = (MyEditText) findViewById(R.id.msc);
        address = (MyEditText) findViewById(R.id.address);

        centerTypeSpinner = (Spinner) findViewById(R.id.centerTypeSpinner);
        citySpinner = (Spinner) findViewById(R.id.citySpinner);
        tarefeSpinner = (Spinner) findViewById(R.id.tarefeSpinner);

        mMapView = (MapView) findViewById(R.id.mapView);
        mainScroll = (ScrollView) findViewById(R.id.mainScroll);
        addBtn = (Button) findViewById(R.id.addBtn);
        insuranceSelectBtn = (Button) findViewById(R.id.insuranceSelectBtn);
        specialSelectBtn = (Button) findViewById(R.id.specialSelectBtn);
        mapRelativeLayout = (RelativeLayout) findViewById(R.id.mapRelativeLayout);
        mapOkBtn = (Button) findViewById(R.id.mapOkBtn);
        locationSetImg = (ImageView) findViewById(R.id.locationSetImg);
        setMapLocationBtn = (RelativeLayout) findViewById(R.id.setMapLocationBtn);
        turnSwitch = (MySwitch) findViewById(R.id.turnSwitch);
        isConsultantSwitch = (MySwitch) findViewById(R.id.isConsultantSwitch);
        consultantCatSpinner = (Spinner) findViewById(R.id.consultantCatSpinner);

        // Defaults to true; when false the form registers the user's own center, so the mobile is
        // filled from the signed-in user and locked.
        isAgent=getIntent().getBooleanExtra("isAgent",true);
        if(!isAgent){
            mobile.setText(User.getUserData(context).getMobile());
            mobile.setEnabled(false);
        }


        // The consultant category picker is visible only while the consultant switch is on.
        isConsultantSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    consultantCatSpinnerRipple.setVisibility(View.VISIBLE);
                } else {
                    consultantCatSpinnerRipple.setVisibility(View.GONE);

                }
            }
        });


        // Fills the consultant category spinner. Index 0 is a placeholder with id 0, and
        // addHealthCenter rejects it, or a spinner left empty by a failed request, while the
        // consultant switch is on.
        DataHelper.ConsultantRegisterMsg(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), new DataHelper.onDataGot() {
            @Override
            public void onPreDataGet() {
                waiting.show();
            }

            @Override
            public void onDataGet(Response response) {
                waiting.hide();
                if (response != null && response.getData() != null)
                    try {
                        JSONArray jsonArray = response.getData().getJSONObject("data").getJSONArray("cats");
                        ArrayList<Special> list = new ArrayList<Special>();
                        list.add(new Special(0, "انتخاب دسته‌بندی مشاوره"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            list.add(new Special(Integer.parseInt(jsonArray.getJSONObject(i).getString("id")), jsonArray.getJSONObject(i).getString("name")));
                        }
                        SpecialSpinnerAdapter consultantCatAdapter = new SpecialSpinnerAdapter(context, R.id.spinner_item_tv, list, consultantCatSpinner);
                        consultantCatSpinner.setAdapter(consultantCatAdapter);
                        consultantCatAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        });


        // The listener fires only on a change, so the switch starts off and the consultant
        // category is checked in addHealthCenter only after the user turns it on.
        isConsultantSwitch.setChecked(false);
        // The location-services prompt does not block; onCreate continues and the dialog's button
        // only opens the system location settings.
        if (!Statics.isLocationEnabled(context)) {
            final Dialog dial = Statics.getCleanDialog(context, R.layout.dialog_enable_location);
            dial.setCancelable(true);
            final Button enableBtn = (Button) dial.findViewById(R.id.enableBtn);
            final TextView textView = (TextView) dial.findViewById(R.id.text);
            textView.setText("جهت یافتن موقعیت فعلی خود ، موقعیت یاب را فعال نمایید");

            enableBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dial.hide();
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });

            dial.show();
        }
        try {
            // On a parse error a retry dialog relaunches Splash, and the return skips every step
            // below, so the subscription request, the map button and the add button are never
            // wired.
            json = new JSONObject(db.getString("general_info", "value"));
        } catch (JSONException e) {
            Statics.showMsgDialog(context,
                    "خطا در دریافت اطلاعات‌ !", false, "تلاش دوباره", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(context, Splash.class));
                            finish();
                        }
                    });

            e.printStackTrace();
            return;

        }

        response = new Response(HttpURLConnection.HTTP_OK, "", json);


        // Index 0 is the prompt, so province positions start at 1; if the asset cannot be parsed
        // the list keeps only the prompt.
        listCities.add("استان را انتخاب نمایید *");
        try {
            JSONArray jsonArray = new JSONArray(Utils.loadJSONFromAsset(this.context));
            for (int i = 0; i < jsonArray.length(); i++)
                listCities.add(jsonArray.getJSONObject(i).getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // onPreDataGet does not show the waiting dialog here, but onDataGet still hides it, which
        // also closes the dialog opened by the consultant request.
        DataHelper.getCenterSubscriptions(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), new DataHelper.onDataGot() {
            @Override
            public void onPreDataGet() {

            }

            @Override
            public void onDataGet(Response response) {
                waiting.hide();
                if (response != null && response.getData() != null) {
                    // setSpinners reads the cached general info held in the response field, not
                    // this callback's parameter of the same name, and runs before the plan lists
                    // below are rebuilt.
                    setSpinners();

                    // Fresh lists replace the previous ones; the center type listener later
                    // rebuilds the plan spinner from these lists.
                    listSubscription = new ArrayList<Subscription>();
                    listSubscriptionAll = new ArrayList<Subscription>();

                    // Placeholder plan with id 0 and price 0; submitting with it selected takes
                    // the free path with no payment step.
                    listSubscription.add(new Subscription(0,0, 0, "اشتراک موردنظر را انتخاب نمایید", -1));

                    try {
                        JSONArray jsonArray = response.getData().getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A null center_maincat_id becomes -1, so such a plan matches only a
                            // center type whose id is -1 when the center type listener filters by
                            // type.
                            listSubscriptionAll.add(new Subscription(jsonArray.getJSONObject(i).getInt("id"),
                                    jsonArray.getJSONObject(i).getInt("price"),
                                    jsonArray.getJSONObject(i).getInt("months"),
                                    jsonArray.getJSONObject(i).getString("name"),
                                    jsonArray.getJSONObject(i).isNull("center_maincat_id") ? -1 : jsonArray.getJSONObject(i).getInt("center_maincat_id")));
                            listSubscription.add(new Subscription(jsonArray.getJSONObject(i).getInt("id"),
                                    jsonArray.getJSONObject(i).getInt("price"),
                                    jsonArray.getJSONObject(i).getInt("months"),
                                    jsonArray.getJSONObject(i).getString("name"),
                                    jsonArray.getJSONObject(i).isNull("center_maincat_id") ? -1 : jsonArray.getJSONObject(i).getInt("center_maincat_id")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A failed or empty reply shows a retry dialog whose button relaunches Splash
                    // and closes this screen.
                    waiting.hide();
                    Statics.showMsgDialog(context,
                            "خطا در دریافت اطلاعات‌ !", false, "تلاش دوباره", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(context, Splash.class));
                                    finish();
                                }
                            });
                }

            }
        });


        setMapLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The maps library is initialized before the MapView is created, and the MapView
                // gets onCreate with the activity's saved state followed by onResume each time the
                // button is pressed.
                MapsInitializer.initialize(context);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mMapView.onCreate(savedInstanceState);
                        mMapView.onResume();

                    }
                });

                mMapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(final GoogleMap mMap) {
                        // The camera opens on a fixed default point at zoom 15 until the first
                        // location fix moves it.
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.700442, 51.3838403), 15));
                        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                            @Override
                            public void onMyLocationChange(Location location) {
                                if (!locationBeenSet) {
                                    currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
                                    locationBeenSet = true;
                                }
                            }
                        });
                        // clear() drops the previous marker before adding the new one, so the map
                        // shows one marker and location always holds the last tap.
                        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng latLng) {
                                mMap.clear();
                                location = latLng;
                                mMap.addMarker(new MarkerOptions().position(latLng).title("موقعیت مرکز"));
                            }
                        });

                        // This call may start a permission request and return false; the grant
                        // then arrives in onRequestPermissionsResult, which uses googleMap,
                        // assigned below before that callback can run on the UI thread.
                        if (isLocationAccessAlowed()) {
                            mMap.setMyLocationEnabled(true);
                        }


                        mMap.getUiSettings().setMapToolbarEnabled(false);

                        googleMap = mMap;


                    }
                });
                // Every touch on the map view is also dispatched to the main scroll view and
                // reported as handled.
                mMapView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        mainScroll.dispatchTouchEvent(event);
                        return true;
                    }
                });


                // The map is shown as an overlay that mapOkBtn hides again.
                Statics.showBlock(context, mapRelativeLayout);

            }
        });
        mapOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The green check appears only if a point was tapped; closing without a tap leaves
                // location null and addHealthCenter refuses to submit.
                if (location != null)
                    locationSetImg.setImageResource(R.drawable.img_check_green);
                Statics.hideBlock(context, mapRelativeLayout);
            }
        });


        // The button submits only on a long press. Pressing down starts the 1500 ms expand, and
        // releasing early shrinks it. The listener runs on every end of the expand, including a
        // cancel, and submits only when the width has already passed the threshold.
        addBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    addBtnExpand(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            addBtnShrink();
                            // ValueAnimator.cancel() also calls onAnimationEnd, so an early
                            // release reaches here with the flag false and nothing is sent; the
                            // flag is cleared after each end so the next press starts over.
                            if (isExpandAnimFinished)
                                addHealthCenter();
                            isExpandAnimFinished = false;

                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);

                        }
                    });
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Shrinking cancels the running expand, and that cancel ends up in the
                    // onAnimationEnd above.
                    addBtnShrink();
                }
                return true;
            }
        });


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
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }


    /**
     * Animates the button from its current measured width to the screen width minus 20 px over
     * 1500 ms. The width is written through LinearLayout.LayoutParams, so the button's parent has
     * to be a LinearLayout. Any running shrink is cancelled first so the two animators do not
     * fight over the width.
     */
    public void addBtnExpand(final Animator.AnimatorListener listener) {
        addBtn.clearAnimation();
        if (valueAnimatorShrink != null)
            valueAnimatorShrink.cancel();

        valueAnimatorExpand = ValueAnimator.ofInt(addBtn.getMeasuredWidth(), Statics.getScreen(context, "width") - 20);
        valueAnimatorExpand.setDuration(1500);
        valueAnimatorExpand.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = Integer.parseInt(animation.getAnimatedValue().toString());
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) addBtn.getLayoutParams();
                layoutParams.width = value;
                addBtn.setLayoutParams(layoutParams);
                // The flag is set 5 px before the target: on a 1080 px wide screen the target is
                // 1060 and the flag turns true once the width exceeds 1055.
                if (value > Statics.getScreen(context, "width") - 25) {
                    isExpandAnimFinished = true;
                }

            }
        });
        valueAnimatorExpand.addListener(listener);
        valueAnimatorExpand.start();
    }



    /**
     * Returns the button to 150 dp over 500 ms, starting from whatever width it has reached, so a
     * partly expanded button reverses smoothly; it cancels the expand, which fires the expand's
     * end listener.
     */
    public void addBtnShrink() {
        addBtn.clearAnimation();
        if (valueAnimatorExpand != null)
            valueAnimatorExpand.cancel();

        valueAnimatorShrink = ValueAnimator.ofInt(addBtn.getMeasuredWidth(), Statics.DPtoPX(context, 150));
        valueAnimatorShrink.setDuration(500);
        valueAnimatorShrink.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = Integer.parseInt(animation.getAnimatedValue().toString());
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) addBtn.getLayoutParams();
                layoutParams.width = value;
                addBtn.setLayoutParams(layoutParams);
            }
        });

        valueAnimatorShrink.start();
    }



    /**
     * Returns true below Android M, where these permissions are granted at install. Otherwise it
     * asks for coarse and then fine location, one request per call, and returns true only when
     * both are already granted. For example, with coarse granted and fine missing it requests fine
     * and returns false.
     */
    public boolean isLocationAccessAlowed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_ACCESS_FINE_LOCATION);
            return false;
        } else if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_ACCESS_FINE_LOCATION);
            return false;
        }
        return true;
    }



    /**
     * Builds the center type, plan, province, specialty and insurance pickers from the cached
     * general info and does nothing when that info is absent.
     */
    private void setSpinners() {
        if (response == null) {
            return;
        }


        ArrayList<CenterType> centerTypeArrayList = new ArrayList<>();
        // Placeholder type with id 0, no categories and not a doctor; it keeps spinner positions
        // equal to list indexes, which the selection listener relies on.
        centerTypeArrayList.add(new CenterType(0, "نوع مرکز درمانی را انتخاب نمایید *", new ArrayList<CenterCategories>(), false));

        try {
            // Each main category carries its subcategories as specialties and a type_flag, where 1
            // marks a doctor; if parsing fails partway, the types read so far are still shown.
            JSONArray jsonArray = response.getData().getJSONObject("data").getJSONArray("mainCats");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray subcatsJSONArray = jsonArray.getJSONObject(i).getJSONArray("subcats");
                ArrayList<CenterCategories> centerCategories = new ArrayList<>();
                for (int j = 0; j < subcatsJSONArray.length(); j++) {
                    centerCategories.add(new CenterCategories(subcatsJSONArray.getJSONObject(j).getInt("id"), subcatsJSONArray.getJSONObject(j).getString("name")));
                }

                centerTypeArrayList.add(new CenterType(jsonArray.getJSONObject(i).getInt("id"),
                        jsonArray.getJSONObject(i).getString("name"),
                        centerCategories,
                        jsonArray.getJSONObject(i).getInt("type_flag") == 1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CenterTypeSpinnerAdapter centerTypeSpinnerAdapter = new CenterTypeSpinnerAdapter(context, R.id.spinner_item_tv, centerTypeArrayList, centerTypeSpinner);
        centerTypeSpinner.setAdapter(centerTypeSpinnerAdapter);

        // This first plan adapter is replaced by the center type listener each time a type is
        // selected.
        SubscriptionSpinnerAdapter subscriptionSpinnerAdapter = new SubscriptionSpinnerAdapter(context, R.id.spinner_item_tv, listSubscription, tarefeSpinner);
        tarefeSpinner.setAdapter(subscriptionSpinnerAdapter);


        centerTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Doctor types show last name, national code and degree and hide the discount
                // block; other types do the reverse.
                CenterType type = (CenterType) centerTypeSpinner.getSelectedItem();
                if (type.isDoctor()) {
                    isDoctor = true;
                    lastName.setVisibility(View.VISIBLE);
                    codeMeli.setVisibility(View.VISIBLE);
                    msc.setVisibility(View.VISIBLE);
                    disscountContainer.setVisibility(View.GONE);
                } else {
                    isDoctor = false;
                    lastName.setVisibility(View.GONE);
                    codeMeli.setVisibility(View.GONE);
                    msc.setVisibility(View.GONE);
                    disscountContainer.setVisibility(View.VISIBLE);
                }


                // The spinner position indexes centerTypeArrayList directly; specialItems is
                // replaced with unselected items, so specialties picked for the previous type are
                // dropped.
                ArrayList<CenterCategories> specialArrayList = centerTypeArrayList.get(position).getCategories();
                specialItems = new ArrayList<>();
                for (int i = 0; i < specialArrayList.size(); i++)
                    specialItems.add(new MultiSelectDialog.Item(specialArrayList.get(i).getName(), specialArrayList.get(i).getId(), false));

                // specialMultiSelectDialog is assigned further down in this method; selection
                // callbacks run on the UI thread after setSpinners returns, so it exists when this
                // line runs.
                specialMultiSelectDialog.setData(specialItems);
                specialMultiSelectDialog.callOnClick();

                // Keeps the placeholder and only the plans whose parent id equals the chosen type
                // id. For type 4 and plans with parents 4, -1 and 7, the spinner shows the
                // placeholder and the first plan.
                listSubscription.clear();
                listSubscription.add(new Subscription(0,0, 0, "اشتراک موردنظر را انتخاب نمایید", -1));


                for (int i = 0; i < listSubscriptionAll.size(); i++) {
                    if (type.getId() == listSubscriptionAll.get(i).getParent_id()) {
                        listSubscription.add(listSubscriptionAll.get(i));
                    }
                }

                SubscriptionSpinnerAdapter subscriptionSpinnerAdapter = new SubscriptionSpinnerAdapter(context, R.id.spinner_item_tv, listSubscription, tarefeSpinner);
                tarefeSpinner.setAdapter(subscriptionSpinnerAdapter);
                subscriptionSpinnerAdapter.notifyDataSetChanged();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Province list built in onCreate; a parse failure there leaves only the prompt.
        CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(context, R.id.spinner_item_tv, listCities, citySpinner);
        citySpinner.setAdapter(customSpinnerAdapter);

        // On confirm the button shows the chosen names joined by the Arabic comma in green, or the
        // gray prompt when nothing is chosen.
        specialMultiSelectDialog = new MultiSelectDialog(context, "اتخاب تخصص", specialItems, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                specialMultiSelectDialog.hide();
                if (getSpecialNames().size() > 0) {
                    specialSelectBtn.setText("");
                    specialSelectBtn.setTextColor(Color.parseColor("#43A047"));
                } else {
                    specialSelectBtn.setText("انتخاب تخصص...");
                    specialSelectBtn.setTextColor(Color.parseColor("#555555"));
                }

                // With the names "A" and "B" the text becomes "A،B": the separator is added after
                // every name except the last.
                for (int i = 0; i < getSpecialNames().size(); i++) {
                    specialSelectBtn.setText(specialSelectBtn.getText().toString() + getSpecialNames().get(i) + (i == getSpecialNames().size() - 1 ? "" : "،"));
                }

            }
        });
        specialSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Specialties depend on the center type, so the dialog opens only after a real
                // type is chosen.
                if (centerTypeSpinner.getSelectedItemPosition() == 0) {

                    Statics.showToast(context, "ابتدا نوع مرکز را انتخاب نمایید", Toast.LENGTH_LONG);
                    return;
                }

                specialMultiSelectDialog.show();
            }
        });


        // Insurance choices come from the same cached info; a parse error leaves the insurance
        // dialog null and its button without a click handler.
        try {
            insuItems = new ArrayList<>();
            JSONArray jsonArray = response.getData().getJSONObject("data").getJSONArray("insurance");

            for (int i = 0; i < jsonArray.length(); i++) {
                insuItems.add(new MultiSelectDialog.Item(jsonArray.getJSONObject(i).getString("name"), jsonArray.getJSONObject(i).getInt("id"), false));
            }
            insuMultiSelectDialog = new MultiSelectDialog(context, "انتخاب بیمه های تحت پوشش", insuItems, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    insuMultiSelectDialog.hide();
                    if (getInsurancesNames().size() > 0) {
                        insuranceSelectBtn.setText("");
                        insuranceSelectBtn.setTextColor(Color.parseColor("#43A047"));
                    } else {
                        insuranceSelectBtn.setText("انتخاب بیمه های تحت پوشش...");
                        insuranceSelectBtn.setTextColor(Color.parseColor("#555555"));
                    }

                    for (int i = 0; i < getInsurancesNames().size(); i++) {
                        insuranceSelectBtn.setText(insuranceSelectBtn.getText().toString() + getInsurancesNames().get(i) + (i == getInsurancesNames().size() - 1 ? "" : "،"));
                    }

                }
            });

            insuranceSelectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    insuMultiSelectDialog.show();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the ids of the insurance items marked selected, in list order, and an empty list
     * when none are marked.
     */
    public ArrayList<Integer> getInsurancesIds() {

        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < insuItems.size(); i++) {
            if (insuItems.get(i).isSelected())
                ids.add(insuItems.get(i).getId());
        }
        return ids;
    }

    /**
     * Reads the selection from the insurance dialog's items and keeps only those flagged selected.
     */
    public ArrayList<String> getInsurancesNames() {

        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < insuMultiSelectDialog.getSelectedItems().size(); i++) {

            if (insuMultiSelectDialog.getSelectedItems().get(i).isSelected())
                names.add(insuMultiSelectDialog.getSelectedItems().get(i).getName());
        }
        return names;
    }

    /**
     * Ids of the selected specialties from the dialog's items; addHealthCenter rejects an empty
     * result.
     */
    public ArrayList<Integer> getSpecialIds() {

        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < specialMultiSelectDialog.getSelectedItems().size(); i++) {

            if (specialMultiSelectDialog.getSelectedItems().get(i).isSelected())
                ids.add(specialMultiSelectDialog.getSelectedItems().get(i).getId());
        }
        return ids;
    }


    /**
     * Selected specialty names, each also written to the debug log; the confirm handler calls this
     * once per name while building the button text.
     */
    public ArrayList<String> getSpecialNames() {

        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < specialMultiSelectDialog.getSelectedItems().size(); i++) {
            if (specialMultiSelectDialog.getSelectedItems().get(i).isSelected()) {
                names.add(specialMultiSelectDialog.getSelectedItems().get(i).getName());
                Log.d("specialName : ", specialMultiSelectDialog.getSelectedItems().get(i).getName());

            }
        }
        return names;
    }


    /**
     * Offers two sources. The camera goes through EasyImage, and its result is handled by
     * onActivityResult's EasyImage branch. The gallery uses ACTION_PICK with request code 1001 and
     * is handled by the other branch.
     */
    public void changeImage(View view) {
        final YesNoDialog dial = new YesNoDialog().build(context).setCancelable(true).setQuestion("انتخاب تصویر از :");
        dial.setYes("دوربین", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dial.hide();
                EasyImage.openCamera((Activity) context, 0);
            }
        });
        dial.setNo("گالری", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dial.hide();
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, 1001);
            }
        });

        dial.show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A grant turns on the my-location layer of the map already shown; only the first result
        // is checked, which is the one permission each request asks for.
        switch (requestCode) {
            case PERMISSION_ACCESS_FINE_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);
                }
            }
        }
    }


    /**
     * Request code 1001 means a gallery pick; every other code is handed to EasyImage for the
     * camera result.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent intent) {


        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("picturePath", requestCode + ".");
        if (requestCode != 1001) {
            EasyImage.handleActivityResult(requestCode, resultCode, intent, this, new DefaultCallback() {
                @Override
                public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                }

                @Override
                public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                    // The photo is JPEG-compressed at quality 40, decoded again and scaled to
                    // exactly 800 by 800 without keeping its aspect ratio, so a 4000 by 3000 image
                    // shrinks 5 times across but only 3.75 times down.
                    Bitmap imgBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    imgBitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
                    byte[] b = bytes.toByteArray();
                    Bitmap decoded = BitmapFactory.decodeByteArray(b, 0, b.length);
                    imgBitmap = Bitmap.createScaledBitmap(decoded, 800, 800, false);


                    ExifInterface ei = null;
                    try {
                        ei = new ExifInterface(imageFile.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Rotation follows the EXIF orientation of the original file and is applied
                    // after scaling, so the square result stays 800 by 800.
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);


                    Bitmap rotatedBitmap = null;
                    switch (orientation) {

                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotatedBitmap = rotateImage(imgBitmap, 90);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotatedBitmap = rotateImage(imgBitmap, 180);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotatedBitmap = rotateImage(imgBitmap, 270);
                            break;

                        case ExifInterface.ORIENTATION_NORMAL:
                        default:
                            rotatedBitmap = imgBitmap;
                    }

                    imageView.setImageBitmap(rotatedBitmap);
                    // The image is shown, kept in the static field and written to disk, and that
                    // write sets imagePath.
                    selectedUserImage = rotatedBitmap;

                    // saveBitmap writes user_img_2.jpg in that folder and deletes user_img.jpg, so
                    // only the "_2" copy remains.
                    saveBitmap(selectedUserImage, new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pezikato/user_img.jpg"));

                }

            });
        } else {
            // After Picking Image
            if (resultCode == Activity.RESULT_OK && null != intent) {

                // The MediaStore DATA column is read to get a file path; when the query returns no
                // row, nothing changes.
                Uri selectedImage = intent.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};


                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                if (cursor != null && cursor.getCount() >= 1) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // Without a DATA column the result is ignored and the previous image stays.
                    if (columnIndex < 0) return;
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();

                    // The gallery path is used only until saveBitmap succeeds and replaces it with
                    // the saved copy's path.
                    imagePath = picturePath;


                    Bitmap imgBitmap = BitmapFactory.decodeFile(picturePath.toString());
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // Gallery images are re-encoded at quality 80, against 40 for camera shots,
                    // before the same 800 by 800 scaling.
                    imgBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
                    byte[] b = bytes.toByteArray();
                    Bitmap decoded = BitmapFactory.decodeByteArray(b, 0, b.length);
                    imgBitmap = Bitmap.createScaledBitmap(decoded, 800, 800, false);

                    Bitmap rotatedBitmap = null;

                    ExifInterface ei = null;
                    // Reading the orientation and choosing the rotation both sit inside this try,
                    // so a file whose EXIF cannot be read skips the rotation step.
                    try {
                        ei = new ExifInterface(picturePath);

                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);


                        switch (orientation) {

                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotatedBitmap = rotateImage(imgBitmap, 90);
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotatedBitmap = rotateImage(imgBitmap, 180);
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotatedBitmap = rotateImage(imgBitmap, 270);
                                break;

                            case ExifInterface.ORIENTATION_NORMAL:
                            default:
                                rotatedBitmap = imgBitmap;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    selectedUserImage = rotatedBitmap;


                    imageView.setImageBitmap(rotatedBitmap);
                    saveBitmap(selectedUserImage, new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pezikato/user_img.jpg"));
                }
            }
        }

    }


    /**
     * Builds a new bitmap through a rotation matrix with filtering on; for 90 and 270 degrees the
     * width and height swap.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Derives the output path by inserting "_2" before the extension: for
     * /sdcard/pezikato/user_img.jpg the path becomes /sdcard/pezikato/user_img_2.jpg. The bitmap
     * is written there as JPEG quality 60, the given file is deleted, and the new path becomes
     * attachCameraBmpFile and imagePath. On an IOException both fields keep their old values.
     */
    private void saveBitmap(Bitmap bitmap, File oldFile) {
        String newPath = "";
        try {
            newPath = oldFile.getAbsolutePath().substring(0, oldFile.getAbsolutePath().lastIndexOf("/"))
                    + oldFile.getAbsolutePath().substring(
                    oldFile.getAbsolutePath().lastIndexOf("/"),
                    oldFile.getAbsolutePath().lastIndexOf(".")) + "_2" + ".jpg";
            FileOutputStream out = new FileOutputStream(newPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.flush();
            out.close();
            oldFile.delete();
            attachCameraBmpFile = new File(newPath);
            imagePath = newPath;

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks the form in a fixed order: consultant category, center type, at least one specialty,
     * a map location, then name and mobile. Each failed check shows a toast and returns without a
     * request. After that it posts everything in one call and handles the reply.
     */
    public void addHealthCenter() {

        // The system type comes from the selected center type's doctor flag, the same test the
        // selection listener uses to set isDoctor.
        DataHelper.SystemTypes systemType = ((CenterType) centerTypeSpinner.getSelectedItem()).isDoctor() ? DataHelper.SystemTypes.DOCTOR : DataHelper.SystemTypes.HEALTH_CENTER;

        // A position of 0 or less covers both the placeholder and a spinner with no items, which
        // reports position -1.
        if (isConsultantSwitch.isChecked() && consultantCatSpinner.getSelectedItemPosition() <= 0) {
            Toast.makeText(context, "دسته‌بندی مشاوره آنلاین را انتخاب نمایید.", Toast.LENGTH_LONG).show();
            return;
        }
        if (centerTypeSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(context, "لطفا نوع مرکز پزشکی را انتخاب نمایید", Toast.LENGTH_LONG).show();
            return;
        }
        if (getSpecialIds().size() == 0) {
            Toast.makeText(context, "لطفا تخصص مرکز پزشکی را انتخاب نمایید", Toast.LENGTH_LONG).show();
            return;
        }
        if (location == null) {
            Toast.makeText(context, "لطفا موقعیت مرکز را تعیین نمایید", Toast.LENGTH_LONG).show();
            return;
        }

        // Both branches require name and mobile; only doctors have last name and national code
        // visible, and neither is required here.
        if (isDoctor) {
            systemType = DataHelper.SystemTypes.DOCTOR;
            if (name.isEmpty() || mobile.isEmpty()) {
                Toast.makeText(context, "لطفا موارد ستاره دار را وارد نمایید", Toast.LENGTH_LONG).show();
                return;
            }
        } else {

            if (name.isEmpty() || mobile.isEmpty()) {
                Toast.makeText(context, "لطفا موارد ستاره دار را وارد نمایید", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Argument order must match DataHelper.addHealthCenter. City is "" for the prompt entry,
        // ids are comma-joined, and the consultant category id is sent even when the switch is
        // off (0, as the placeholder's, when the categories never loaded).
        DataHelper.addHealthCenter(context,
                User.getUserData(context).getMobile(),
                User.getUserData(context).getPassword(),
                imagePath,
                getCommaSeparated(getSpecialIds()),
                "" + ((Subscription) tarefeSpinner.getSelectedItem()).getId(),
                address.getText().toString(),
                location.latitude + "",
                location.longitude + "",
                citySpinner.getSelectedItemPosition() == 0 ? "" : citySpinner.getSelectedItem().toString(),
                "" + ((CenterType) centerTypeSpinner.getSelectedItem()).getId(),
                getCommaSeparated(getInsurancesIds()),
                codeMeli.getTextLatin().toString(),
                mobile.getTextLatin().toString(),
                name.getTextLatin().toString() ,
                lastName.getText().toString(),
                description.getText().toString(),
                disscountSwitch.isChecked() ? "1" : "0",
                turnSwitch.isChecked() ? "1" : "0",
                futures.getText().toString(),
                phone.getTextLatin().toString(),
                systemType,
                msc.getTextLatin(),
                ((CenterType) centerTypeSpinner.getSelectedItem()).isDoctor() ? 1 : 0,
                isConsultantSwitch.isChecked(),
                "" + (consultantCatSpinner.getSelectedItem() == null ? 0 : ((Special) consultantCatSpinner.getSelectedItem()).getId()),
                sheba_number.getTextLatin(),
                new DataHelper.onDataGot() {
                    @Override
                    public void onPreDataGet() {
                        waiting.show();
                    }

                    @Override
                    public void onDataGet(final Response response) {
                        // A null reply, a reply without data and a JSON error show the same
                        // generic failure; a status other than 1 shows the server's own msg.
                        waiting.hide();
                        try {
                            if (response == null || response.getData() == null) {
                                Statics.showMsgDialog(context, "مشکلی در افزودن مرکز پزشکی پیش آمده است. لطفا دوباره تلاش نمایید");
                                return;
                            } else {
                                if (response.getData().getInt("status") != 1) {
                                    Statics.showMsgDialog(context, response.getData().getString("msg"));
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Statics.showMsgDialog(context, "مشکلی در افزودن مرکز پزشکی پیش آمده است. لطفا دوباره تلاش نمایید");
                            return;
                        }

                        // After a successful add the cached general info is refreshed.
                        DataHelper.updateGeneralInfo(context, null);

                        // Only plans with a price above 0 take the payment path; the placeholder
                        // plan, with price 0, ends in the plain success message.
                        if (((Subscription) tarefeSpinner.getSelectedItem()).getPrice() > 0) {
                            try {
                                // The new center's id, read from the reply's data field, is sent
                                // with "2" to request the payment SMS; the toast appears whatever
                                // that reply contains.
                                DataHelper.sendSmsToUserExtension(context, response.getData().getInt("data") + "", "2", new DataHelper.onDataGot() {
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

                            final YesNoDialog dialog = new YesNoDialog().build(context);

                            // The message also mentions the free consultation section when the
                            // consultant switch is on; both versions show the plan price in rials.
                            if (isConsultantSwitch.isChecked()) {
                                dialog.setQuestion("همکار محترم، مرکز پزشکی شما با موفقیت اضافه و پس از تایید توسط سامانه قابل نمایش خواهد شد. بخش مشاوره پس از تایید مدیریت به صورت رایگان برای شما فعال می شود. در صورت تمایل به فعالسازی نوبت دهی و فالواپ پس از ویزیت، لطفاً حق اشتراک انتخاب شده را پرداخت نمایید.\nحق اشتراک : " + ((Subscription) tarefeSpinner.getSelectedItem()).getPrice() + " ریال");
                            } else {
                                dialog.setQuestion("همکار محترم، مرکز پزشکی شما با موفقیت اضافه شد. در صورت تمایل به فعالسازی نوبت دهی و فالواپ پس از ویزیت، لطفاً حق اشتراک " +
                                        " انتخاب شده را پرداخت نمایید.\nحق اشتراک : " + ((Subscription) tarefeSpinner.getSelectedItem()).getPrice() + " ریال");
                            }


                            dialog.setYes("پرداخت", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    try {
                                        // Opens the payment page in a browser with t=2 and the new
                                        // center's id as subId, then closes this screen.
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(DataHelper.baseUrl + "/users/payment/paySubscribtion?t=2&subId=" + response.getData().getInt("data")));
                                        startActivity(browserIntent);
                                        finish();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                            dialog.setNo("بستن", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.hide();
                                    Statics.gotoActivity(context, RootMainActivity.class, true);
                                }
                            });
                            dialog.show();

                        } else {
                            // Free plan: the screen closes once the success message is confirmed.
                            Statics.showMsgDialog(context, "همکار محترم، مرکز پزشکی شما با موفقیت اضافه شد و پس از تایید توسط سامانه، پنل شما فعال خواهد شد.", "تایید", false, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });

                        }

                    }
                });


    }

    /**
     * Joins the ids with commas and no spaces: [3, 7, 12] gives "3,7,12" and an empty list gives
     * "".
     */
    public String getCommaSeparated(ArrayList<Integer> arrayList) {
        String result = "";
        for (int i = 0; i < arrayList.size(); i++) {
            if (i == 0) {
                result += String.valueOf(arrayList.get(i));
            } else {
                result += "," + String.valueOf(arrayList.get(i));
            }
        }
        return result;
    }

}
