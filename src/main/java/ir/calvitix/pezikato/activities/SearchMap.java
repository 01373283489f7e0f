/*
 * Shows a map of search results around the user's location, and opens a profile when a result's
 * info window is tapped. onCreate reads the search filters from the intent extras, shows a waiting
 * dialog and, 350 ms later, starts the MapView and wires the buttons. When the map is ready,
 * location permission is checked and a GoogleApiClient is built. Its connection requests location
 * updates, and the first fix centres the map and runs a search. If permission is denied, or no fix
 * arrives after repeated tries, the user picks the point on the map instead. Both loaders read the
 * shared fields userLat, userLng, radius and the filter strings, so those must be set before
 * either one runs.
 */
package ir.calvitix.pezikato.activities;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.myutils.utils.YesNoDialog;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.Center;
import ir.calvitix.pezikato.models.CenterMinimal;
import ir.calvitix.pezikato.models.FreeInsurance;
import ir.calvitix.pezikato.models.HealthCenter;
import ir.calvitix.pezikato.models.MinimalFreeInsurance;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.CustomInfoWindowAdapter;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchMap extends Activity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only reacts to this
     * value.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Created by buildGoogleApiClient once the map is ready and permission is held; stays null
     * while permission is missing, which is why the lifecycle methods check it.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * Set in onMapReady; every loader and camera move uses it, so they must not run before the map
     * callback.
     */
    GoogleMap googleMap;
    Context context;

    Marker mCurrLocationMarker;
    LocationRequest mLocationRequest;
    /**
     * First fix from the fused provider; onResume keeps asking for updates only while this is
     * still null.
     */
    private Location mLastLocation;

    /**
     * Results are only ever appended to these lists; the map markers are what the user sees.
     */
    List<Center> doctorList = new ArrayList<>();
    List<FreeInsurance> freeInsurancesList = new ArrayList<>();
    List<HealthCenter> healthCenterList = new ArrayList<>();
    /**
     * Empty string means no filter; onCreate sets these only when the matching extra is non-zero.
     */
    String specialId = "", insuranceId = "", mainInsuranceName = "", docName = "";
    /**
     * Search radius in kilometres; starts at 5, the minus button never lowers it below 1, and the
     * loaders multiply it by 1000 to get the circle radius in metres.
     */
    double radius = 5;
    /**
     * Chosen once in onCreate from the presence of the freeInsuranceId extra; decides whether
     * loadFreeInsurances or loadDoctors runs everywhere a search is triggered.
     */
    boolean isInsuranceSearch = false;
    int freeInsuranceId = 0, disscount = 0;
    Button minusBtn, plusBtn;
    String type_id = "";
    TextView kmTv;
    /**
     * Centre of the search, taken either from the first location fix or from the map camera target
     * when the user confirms a manual pick.
     */
    double userLat, userLng;
    LinearLayout changeLocContainer;
    ImageView myLocImg;
    RelativeLayout acceptLocContainer;
    /**
     * A single waiting dialog, reused with different texts for map loading and for data fetching.
     */
    WaitingDialog waiting;
    boolean locationNotFound = false;
    /**
     * Counts location callbacks that delivered null; onLocationChanged gives up on automatic
     * location after the sixth one.
     */
    int locNotFoundNumber = 0;

    @Override
    public void onPause() {
        // The base call must come first, as Android requires of lifecycle overrides.
        super.onPause();

        //stop location updates when Activity is no longer active (a client not connected yet has none)
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public void onResume() {
        // The base call must come first, as Android requires of lifecycle overrides.
        super.onResume();

        // asks again for the first fix that the pause stopped waiting for
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && mLastLocation == null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    // The MapView is handed the activity's destroy and low-memory calls, which release the map.
    @Override
    protected void onDestroy() {
        ((MapView) findViewById(R.id.mapView)).onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ((MapView) findViewById(R.id.mapView)).onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMapIn) {
        // Kept before the permission check so that onRequestPermissionsResult can still use the
        // map if permission is granted later.
        googleMap = googleMapIn;
        // Runtime permissions only exist from Android M on; older versions grant them at install,
        // so the client is built straight away there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                // Building the client leads to onConnected, which starts the location updates.
                buildGoogleApiClient();
                // Needs the location permission, which is why it only runs in the granted
                // branches.
                googleMap.setMyLocationEnabled(true);

                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().setMapToolbarEnabled(false);


            } else {
                // Without permission no client is built yet; the flow continues in
                // onRequestPermissionsResult.
                checkLocationPermission();
            }
        } else {
            buildGoogleApiClient();
            googleMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Asks for fine location. If the system says a rationale should be shown, a dialog explains
     * first and its button sends the request. In both cases the answer arrives in
     * onRequestPermissionsResult with code 99.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                //Prompt the user once explanation has been shown
                new AlertDialog.Builder(this)
                        .setTitle("هشدار")
                        .setMessage("لطفا دسترسی به موقعیت‌یاب خود را فعال نمایید.")
                        .setPositiveButton("فعال کن", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // SearchMap.this is needed because plain this is the click
                                // listener inside the anonymous class.
                                ActivityCompat.requestPermissions(SearchMap.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Only the location request code is handled; other codes fall through and are ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, enable the location features
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        // The client may already exist if permission was granted earlier; building
                        // a second one would register another set of callbacks.
                        if (mGoogleApiClient == null) {
                            buildGoogleApiClient();
                        }
                        // Permission is checked again just above because setMyLocationEnabled
                        // fails without it.
                        googleMap.setMyLocationEnabled(true);

                        googleMap.getUiSettings().setZoomControlsEnabled(false);
                        googleMap.getUiSettings().setMapToolbarEnabled(false);


                    }

                } else {

                    // permission denied, let the user pick the location manually
                    waiting.hide();

                    // Moves the camera to fixed coordinates at zoom 13, so the user starts the
                    // manual pick from a known spot.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.704165, 51.381601), 13.0f));
                    // No button is set to null, so the dialog only has the confirm button; it is
                    // cancelable, so it can also be dismissed.
                    final YesNoDialog dial = new YesNoDialog().build(context).setCancelable(true).setQuestion("اشکالی نداره، حفظ حریم شما مهم تره! موقعیت خود را بصورت دستی مشخص نمایید.").setNo(null);
                    // Dismissing the dialog has the same effect as confirming it: either way the
                    // change-location handler runs and shows the pin and the accept button.
                    dial.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dial.hide();
                            changeLocContainer.callOnClick();
                        }
                    });
                    dial.setYes("تایید", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial.hide();
                            changeLocContainer.callOnClick();
                        }
                    });
                    dial.show();

                }
                // Returns after handling the location code so that no further handling follows.
                return;
            }
        }
    }

    /**
     * Adds only the LocationServices API; connecting leads to onConnected or onConnectionFailed on
     * this activity.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Interval and fastest interval are both 300 ms, so fixes are asked for often until the
        // first one arrives and the updates are removed.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(300);
        mLocationRequest.setFastestInterval(300);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // The request is only made while fine location is granted; without it no updates start and
        // the manual pick is the only way to set a location.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }


    @Override
    public void onLocationChanged(Location location) {
        // Stored before the null check so that onResume can tell whether a fix has been received
        // yet.
        mLastLocation = location;
        if (mLastLocation == null) {
            locNotFoundNumber += 1;
        }
        // Only the sixth null callback and later show the give-up dialog. For example, five null
        // callbacks leave the counter at 5 and nothing happens; the sixth makes it 6, which is
        // above 5, so the dialog shows.
        if (mLastLocation == null && locNotFoundNumber > 5) {
            waiting.hide();
            // Same manual-pick prompt as after a permission denial: confirming or dismissing it
            // opens the location picker.
            final YesNoDialog dial = new YesNoDialog().build(context).setCancelable(true).setQuestion("متاسفانه موقعیت شما یافت نشد. موقعیت فعلی خود را روی نقشه ثبت کنید تا مراکز درمانی اطراف خود را مشاهده نمایید.").setNo(null);
            dial.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dial.hide();
                    changeLocContainer.callOnClick();
                }
            });
            dial.setYes("تایید", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dial.hide();
                    changeLocContainer.callOnClick();
                }
            });
            dial.show();

        } else if (location != null) {
            // These coordinates become the search centre for every later search until the user
            // picks another point.
            userLat = location.getLatitude();
            userLng = location.getLongitude();
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(userLat, userLng), 13.0f));
            //stop location updates
            if (mGoogleApiClient != null) {
                // Updates stop after the first fix, so the map does not jump or re-search as the
                // device moves.
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }

            waiting.hide();

            // Runs the loader that matches the search type chosen in onCreate.
            if (isInsuranceSearch) {
                loadFreeInsurances();
            } else {
                loadDoctors();
            }
        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_map);

        context = this;

        Utils.instantiateDrawer(context);
        Utils.showBackBtn(context);
        Utils.initTitle("نتایج جستجو");

        final MapView mMapView = findViewById(R.id.mapView);
        minusBtn = findViewById(R.id.minusBtn);
        plusBtn = findViewById(R.id.plusBtn);
        kmTv = findViewById(R.id.kmTv);
        changeLocContainer = findViewById(R.id.changeLocContainer);
        myLocImg = findViewById(R.id.myLocImg);
        acceptLocContainer = findViewById(R.id.acceptLocContainer);

        // getExtras must be non-null, so the activity has to be started with extras.
        locationNotFound = getIntent().getExtras().getBoolean("locationNotFound", false);


        kmTv.setText((int) radius + " Km");
        Bundle bundle = getIntent().getExtras();

        waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید...");

        // getInt returns 0 for a missing key, so 0 means no filter and the string stays empty. For
        // example, a specialId of 12 becomes "12".
        if (bundle.getInt("specialId") != 0) {
            specialId = bundle.getInt("specialId") + "";
        }

        if (bundle.getInt("type_id") != 0) {
            type_id = bundle.getInt("type_id") + "";
        }

        if (bundle.getInt("insuranceId") != 0) {
            insuranceId = bundle.getInt("insuranceId") + "";
        }

        // The presence of the key, not its value, switches to insurance search; a freeInsuranceId
        // of 0 still counts.
        if (bundle.containsKey("freeInsuranceId")) {
            isInsuranceSearch = true;
            freeInsuranceId = bundle.getInt("freeInsuranceId", 0);
        }

        disscount = bundle.getInt("disscount", 0);
        mainInsuranceName = bundle.getString("mainInsuranceName", "");
        docName = bundle.getString("docName", "");

        waiting.setWaitingText("در حال بارگذاری نقشه...");
        waiting.show();

        // The map setup and all button listeners are attached after 350 ms, so taps on these
        // buttons before then do nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MapsInitializer.initialize(context);

                // The Handler was created on the main thread, so this runnable already runs there
                // and runOnUiThread executes it at once. The MapView therefore receives onCreate
                // and onResume before getMapAsync.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMapView.onCreate(savedInstanceState);
                        mMapView.onResume();

                    }
                });

                mMapView.getMapAsync(SearchMap.this);

                // Confirms a manual pick. It hides the pin and the accept button, shows the change
                // button again, takes the camera target as the user position and runs a new search
                // around it.
                acceptLocContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YoYo.with(Techniques.FadeOut)
                                .duration(500)
                                .onEnd(new YoYo.AnimatorCallback() {
                                    @Override
                                    public void call(Animator animator) {
                                        acceptLocContainer.setVisibility(View.GONE);
                                    }
                                })
                                .playOn(acceptLocContainer);

                        YoYo.with(Techniques.FadeOut)
                                .duration(500)
                                .onEnd(new YoYo.AnimatorCallback() {
                                    @Override
                                    public void call(Animator animator) {
                                        myLocImg.setVisibility(View.GONE);
                                    }
                                })
                                .playOn(myLocImg);

                        YoYo.with(Techniques.FadeIn)
                                .duration(500)
                                .onStart(new YoYo.AnimatorCallback() {
                                    @Override
                                    public void call(Animator animator) {
                                        changeLocContainer.setVisibility(View.VISIBLE);
                                    }
                                })
                                .playOn(changeLocContainer);

                        // The camera target is the point at the centre of the map view, which is
                        // what the user has moved the map to.
                        userLat = googleMap.getCameraPosition().target.latitude;
                        userLng = googleMap.getCameraPosition().target.longitude;

                        if (isInsuranceSearch) {
                            loadFreeInsurances();
                        } else {
                            loadDoctors();
                        }
                    }
                });

                // Starts a manual pick: hides this button and animates in the pin image and the
                // accept button; the actual coordinates are read only when the accept button is
                // tapped.
                changeLocContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Hidden straight away rather than faded, so it cannot be tapped again
                        // while the animations run.
                        changeLocContainer.setVisibility(View.GONE);

                        YoYo.with(Techniques.StandUp)
                                .duration(500)
                                .onStart(new YoYo.AnimatorCallback() {
                                    @Override
                                    public void call(Animator animator) {
                                        myLocImg.setVisibility(View.VISIBLE);
                                    }
                                })
                                .interpolate(new DecelerateInterpolator())
                                .playOn(myLocImg);

                        YoYo.with(Techniques.FadeIn)
                                .duration(500)
                                .onStart(new YoYo.AnimatorCallback() {
                                    @Override
                                    public void call(Animator animator) {
                                        acceptLocContainer.setVisibility(View.VISIBLE);
                                    }
                                })
                                .playOn(acceptLocContainer);



                    }
                });

                minusBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stops at 1 km. For example, from 2 the radius drops to 1; at 1 a further
                        // tap changes nothing and runs no search.
                        if (radius > 1) {
                            radius -= 1;
                            kmTv.setText((int) radius + " Km");

                            // Each radius change runs a new search, and the loader clears the map
                            // first, so the old circle and markers are replaced.
                            if (isInsuranceSearch) {
                                loadFreeInsurances();
                            } else {
                                loadDoctors();
                            }
                        }
                    }
                });


                plusBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No upper limit: each tap adds 1 km and runs a new search.
                        radius += 1;
                        kmTv.setText((int) radius + " Km");

                        if (isInsuranceSearch) {
                            loadFreeInsurances();
                        } else {
                            loadDoctors();
                        }
                    }
                });

            }
        }, 350);


    }


    /**
     * Clears the map, draws the search circle around userLat and userLng, and asks DataHelper for
     * the free-insurance centres in that radius. The callback shows the waiting dialog before the
     * request and hides it when the response arrives. It then adds one marker per centre and opens
     * FreeInsuranceProfileActivity when a marker's info window is tapped.
     */
    public void loadFreeInsurances() {

        // Removes everything on the map, including the markers and circle from the previous
        // search.
        googleMap.clear();

        // Radius is in metres, so 5 km gives 5000. Color.parseColor reads #AARRGGBB, so the fill
        // carries its own alpha byte while the stroke colour has none and is opaque.
        googleMap.addCircle(new CircleOptions()
                .center(new LatLng(userLat, userLng))
                .radius(radius * 1000)
                .fillColor(Color.parseColor("#1A00aaaa"))
                .strokeWidth(1)
                .strokeColor(Color.parseColor("#00aaaa")));

        // The stored user mobile and password are sent with each search request.
        DataHelper.searchFreeInsurances(context,
                User.getUserData(context).getMobile(),
                User.getUserData(context).getPassword(),
                freeInsuranceId,
                userLat,
                userLng,
                radius,
                new DataHelper.onDataGot() {
            @Override
            public void onPreDataGet() {

                waiting.setWaitingText("در حال دریافت اطلاعات...");
                waiting.show();

            }

            @Override
            public void onDataGet(Response response) {
                waiting.hide();

                if (response != null) {
                    try {

                        // A response with no data returns before the info-window adapter and click
                        // listener are set.
                        if (response.getData() == null) {
                            return;
                        }
                        // Results are read from the centerInsurance array inside the response's
                        // data object.
                        JSONArray jsonArray = response.getData().getJSONObject("data").getJSONArray("centerInsurance");
                        FreeInsurance tmp;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            tmp = new FreeInsurance(
                                    jsonArray.getJSONObject(i).getInt("id"),
                                    jsonArray.getJSONObject(i).getString("mobile"),
                                    jsonArray.getJSONObject(i).getInt("cat_id"),
                                    jsonArray.getJSONObject(i).getString("name"),
                                    jsonArray.getJSONObject(i).getString("site"),
                                    jsonArray.getJSONObject(i).getString("address"),
                                    jsonArray.getJSONObject(i).getString("descripion"),
                                    jsonArray.getJSONObject(i).getString("tel"),
                                    jsonArray.getJSONObject(i).getString("catName"),
                                    jsonArray.getJSONObject(i).getDouble("lat"),
                                    jsonArray.getJSONObject(i).getDouble("lng"));
                            freeInsurancesList.add(tmp);


                            // The snippet holds a JSON copy of the MinimalFreeInsurance, so the
                            // info-window click can rebuild it from the marker alone. The tag
                            // marks the marker's kind.
                            googleMap.addMarker(
                                    new MarkerOptions()
                                            .draggable(false)
                                            .position(new LatLng(tmp.getLat(), tmp.getLng()))
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker2))
                                            .snippet(Utils.getGsonParser().toJson(new MinimalFreeInsurance(
                                                    jsonArray.getJSONObject(i).getInt("id"),
                                                    jsonArray.getJSONObject(i).getInt("cat_id"),
                                                    jsonArray.getJSONObject(i).getString("name"),
                                                    jsonArray.getJSONObject(i).getString("descripion"),
                                                    jsonArray.getJSONObject(i).getString("catName"),
                                                    jsonArray.getJSONObject(i).getDouble("lat"),
                                                    jsonArray.getJSONObject(i).getDouble("lng")
                                            )))).setTag("free_insurance");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(SearchMap.this));

                    googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            // Rebuilds the centre from the marker's snippet; only its id is needed
                            // to open the profile.
                            MinimalFreeInsurance tmp = Utils.getGsonParser().fromJson(marker.getSnippet(), MinimalFreeInsurance.class);

                            Intent intent = new Intent(context, FreeInsuranceProfileActivity.class);

                            intent.putExtra("centerId", tmp.getId());

                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    });

                }
            }
        });
    }


    /**
     * Same flow as loadFreeInsurances, but it searches with the specialty, type, discount and
     * insurance filters from onCreate. Results are read from the centerProfile array and stored as
     * CenterMinimal objects. A tap on an info window opens DoctorProfileActivity.
     */
    public void loadDoctors() {
        // Removes everything on the map, including the markers and circle from the previous
        // search.
        googleMap.clear();

        Log.d("sssssssss", specialId);
        Log.d("sssssssss", type_id);
        Log.d("sssssssss", insuranceId+"mm");
        googleMap.addCircle(new CircleOptions()
                .center(new LatLng(userLat, userLng))
                .radius(radius * 1000)
                .fillColor(Color.parseColor("#1A00aaaa"))
                .strokeWidth(1)
                .strokeColor(Color.parseColor("#00aaaa")));

        DataHelper.search(context,
                User.getUserData(context).getMobile(),
                User.getUserData(context).getPassword(),
                "",
                specialId,
                type_id,
                userLat,
                userLng,
                radius,
                disscount,
                insuranceId,
                new DataHelper.onDataGot() {
            @Override
            public void onPreDataGet() {

                waiting.setWaitingText("در حال دریافت اطلاعات...");
                waiting.show();

            }

            @Override
            public void onDataGet(Response response) {
                waiting.hide();

                if (response != null) {
                    try {

                        // A response with no data returns before the info-window adapter and click
                        // listener are set.
                        if (response.getData() == null) {
                            return;
                        }
                        JSONArray jsonArray = response.getData().getJSONObject("data").getJSONArray("centerProfile");
                        Center tmp;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Latitude and longitude come back as strings here and are parsed with
                            // Double.parseDouble when the marker is placed.
                            tmp = new CenterMinimal(
                                    jsonArray.getJSONObject(i).getInt("id"),
                                    jsonArray.getJSONObject(i).getString("f_name"),
                                    jsonArray.getJSONObject(i).getString("l_name"),
                                    jsonArray.getJSONObject(i).getString("name"),
                                    jsonArray.getJSONObject(i).getString("city"),
                                    jsonArray.getJSONObject(i).getString("image_url"),
                                    jsonArray.getJSONObject(i).getString("lat"),
                                    jsonArray.getJSONObject(i).getString("lng"),
                                    jsonArray.getJSONObject(i).getString("mobile"),
                                    jsonArray.getJSONObject(i).getString("type_flag"),
                                    jsonArray.getJSONObject(i).getString("catName"),
                                    jsonArray.getJSONObject(i).getString("main_cat"));
                            doctorList.add(tmp);


                            // The whole CenterMinimal is serialised into the snippet, so the
                            // info-window click can decode it without a list lookup. The tag marks
                            // the marker's kind.
                            googleMap.addMarker(
                                    new MarkerOptions()
                                            .draggable(false)
                                            .position(new LatLng(Double.parseDouble(tmp.getLat()), Double.parseDouble(tmp.getLng())))
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker2))
                                            .snippet(Utils.getGsonParser().toJson(tmp))).setTag("center");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(SearchMap.this));

                    googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            // Decodes the snippet written above back into a CenterMinimal to get
                            // the id for the profile screen.
                            CenterMinimal tmp = Utils.getGsonParser().fromJson(marker.getSnippet(), CenterMinimal.class);

                            Intent intent = new Intent(context, DoctorProfileActivity.class);

                            intent.putExtra("centerId", tmp.getId());

                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    });

                }
            }
        });
    }

}
