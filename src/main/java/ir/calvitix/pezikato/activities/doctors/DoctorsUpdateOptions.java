/*
 * Lets the current user edit their profile: name fields, province, accepted insurances,
 * specialties, contact text, map location and profile photo. onCreate reads the cached general
 * info (categories and insurances) from DbHandler and fills the province spinner from a bundled
 * asset. It then requests the saved profile; when that arrives, it fills the form, builds the two
 * multi-select dialogs from the cached lists with the profile's choices preselected, and only then
 * wires the save button. The map is set up alongside and shares the location and googleMap fields
 * with the profile callback; a map tap replaces location. Photos from the camera or gallery come
 * back through onActivityResult, where they are shrunk, rotated by their EXIF tag, written as a
 * copy under external storage and uploaded straight away, apart from the save button.
 */
package ir.calvitix.pezikato.activities.doctors;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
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
import ir.calvitix.myutils.utils.MultiSelectDialog;
import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.myutils.utils.YesNoDialog;
import ir.calvitix.myutils.view.MyEditText;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.activities.RootMainActivity;
import ir.calvitix.pezikato.activities.Splash;
import ir.calvitix.pezikato.models.CenterCategories;
import ir.calvitix.pezikato.models.CenterType;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.Utils;
import ir.calvitix.pezikato.view.CircleImageView;
import ir.calvitix.pezikato.view.CustomSpinnerAdapter;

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

public class DoctorsUpdateOptions extends Activity {

    /**
     * The activity itself, so the later (Activity) context casts hold.
     */
    Context context;


    ImageView changeUserImg;
    DbHandler db;
    GoogleMap googleMap;
    CircleImageView imageViewUser;
    MultiSelectDialog insuMultiSelectDialog, specialMultiSelectDialog;
    MapView mMapView;
    ScrollView mainScroll;
    WaitingDialog waiting;

    /**
     * The photo file to upload. It is first set to the picked camera file, then replaced by
     * saveBitmap with the compressed copy it writes, so the upload is given that copy's path.
     */
    private File attachCameraBmpFile;
    /**
     * Static, so one value is shared by every instance and outlives this screen; it is set to the
     * final bitmap of each pick.
     */
    private static Bitmap selectedUserImage;
    /**
     * Rebuilt from the first matched main category each time the profile arrives.
     */
    private ArrayList<MultiSelectDialog.Item> specialItems = new ArrayList<>();
    private ArrayList<String> listCities = new ArrayList<>();
    /**
     * Rebuilt from the cached insurance list when the profile arrives. getInsurancesIds reads the
     * selection straight from these items, while getInsurancesNames asks the dialog.
     */
    ArrayList<MultiSelectDialog.Item> insuItems = new ArrayList<>();

    /**
     * True once the camera has been moved to a real point (the saved location or the first device
     * fix), so later device position updates stop moving the camera.
     */
    boolean locationBeenSet = false;
    /**
     * location is the point sent on save; null means no point, which is sent as -1 for both
     * latitude and longitude. currentLocation records the first device fix.
     */
    LatLng location = null, currentLocation = null;
    /**
     * Request code passed with both the coarse and the fine location requests in
     * isLocationAccessAlowed.
     */
    public final int PERMISSION_ACCESS_FINE_LOCATION = 1000;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_update_options);

        context = DoctorsUpdateOptions.this;
        db = new DbHandler(context);
        // Shown and hidden around each server request on this screen.
        waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید...");

        //initialize drawer
        Utils.instantiateDrawer(context);
        Utils.showBackBtn(context);
        Utils.initializeToolbar(context, "ویرایش اطلاعات");
        Utils.textViewTable.setTextColor(Color.parseColor("#ffffff"));

        changeUserImg = (ImageView) findViewById(R.id.changeUserImg);
        imageViewUser = (CircleImageView) findViewById(R.id.imageViewUser);
        mMapView = (MapView) findViewById(R.id.mapView);
        final MyEditText phone = (MyEditText) findViewById(R.id.phone);
        final MyEditText address = (MyEditText) findViewById(R.id.address);
        final MyEditText discription = (MyEditText) findViewById(R.id.description);
        final MyEditText features = (MyEditText) findViewById(R.id.futures);
        final MyEditText name = (MyEditText) findViewById(R.id.name);
        final MyEditText fname = (MyEditText) findViewById(R.id.fname);
        final MyEditText lname = (MyEditText) findViewById(R.id.lname);
        final MyEditText sheba_number = (MyEditText) findViewById(R.id.sheba_number);
        mainScroll = (ScrollView) findViewById(R.id.mainScroll);
        final Button specialSelectBtn = (Button) findViewById(R.id.specialSelectBtn);
        final Button insuranceSelectBtn = (Button) findViewById(R.id.insuranceSelectBtn);
        final Button okBtn = (Button) findViewById(R.id.okBtn);

        Spinner citySpinner = (Spinner) findViewById(R.id.citySpinner);

        //set general info
        JSONObject json;

        // The cached general_info row must parse as JSON. If it does not, a dialog offers a retry
        // that reopens Splash and closes this screen, and the return skips everything below,
        // including the map setup and the profile request.
        try {
            json = new JSONObject(db.getString("general_info", "value"));
        } catch (JSONException e) {
            Statics.showMsgDialog(context, "خطا در دریافت اطلاعات‌ !", false, "تلاش دوباره", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, Splash.class));
                    finish();
                }
            });
            e.printStackTrace();
            return;
        }

        // Wraps the cached JSON in a Response marked HTTP 200 so it is read like a server reply.
        // Its "data" object supplies mainCats (each with id, name, subcats and type_flag) and
        // insurance (each with id and name).
        final Response totalResponse = new Response(HttpURLConnection.HTTP_OK, "", json);


        // Index 0 is a placeholder, so real provinces start at 1; on save, position 0 counts as no
        // province and is sent as an empty string. A parse error stops the loop and keeps only the
        // entries read before it.
        listCities = new ArrayList<>();
        listCities.add("استان را انتخاب نمایید *");
        try {

            JSONArray jsonArray = new JSONArray(Utils.loadJSONFromAsset(context));
            for (int i = 0; i < jsonArray.length(); i++) {
                listCities.add(jsonArray.getJSONObject(i).getString("name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        citySpinner.setAdapter(new CustomSpinnerAdapter(context, R.id.spinner_item_tv, listCities, citySpinner));


        // Photo button: a dialog chooses between camera and gallery. The camera result is handled
        // by EasyImage in onActivityResult; the gallery uses request code 1001, which
        // onActivityResult routes to its own branch.
        changeUserImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final YesNoDialog dial = new YesNoDialog().build(context)
                        .setCancelable(true)
                        .setQuestion("انتخاب تصویر از :");

                dial.setYesBtnDrawable(getResources().getDrawable(R.drawable.img_camera_24));
                dial.setNoBtnDrawable(getResources().getDrawable(R.drawable.img_gallery_24));

                dial
                        .setYes("دوربین", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dial.hide();
                                // The 0 is the type value EasyImage hands back to onImagePicked.
                                EasyImage.openCamera((Activity) context, 0);

                            }
                        });
                dial
                        .setNo("گالری", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dial.hide();
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, 1001);

                            }
                        });
                dial.show();
            }
        });


        // Everything that fills the form, builds the dialogs and wires okBtn runs inside this
        // callback, so until the profile arrives the save button has no listener.
        DataHelper.getDoctorProfile(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), new DataHelper.onDataGot() {
            @Override
            public void onPreDataGet() {
                // Show and hide are posted through mainScroll so they run on the UI thread's queue
                // whichever thread calls back.
                mainScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        waiting.show();
                    }
                });
            }

            @Override
            public void onDataGet(Response response) {
                mainScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        waiting.hide();
                    }
                });
                // A failed request (no answer) leaves the form unfilled and unwired, as a parse
                // failure below does.
                if (response.getData() == null) return;
                try {
                    // image_url is a relative path; a missing value or JSON null keeps the
                    // layout's own image. Otherwise it is fetched from baseUrl + "/" + path and
                    // set on imageViewUser when the download completes.
                    String link = response.getData().getJSONObject("data").isNull("image_url") ? null :
                            response.getData().getJSONObject("data").getString("image_url");
                    if (link != null) {
                        Statics.getImageFromUrl(context, DataHelper.baseUrl + "/" + response.getData().getJSONObject("data").getString("image_url"), new Statics.onImgDownload() {
                            @Override
                            public void onDownload(Bitmap bitmap) {
                                imageViewUser.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onPreDownload() {

                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Keeps the cached main category whose id equals the profile's main_cat, which
                // comes as a string and is parsed to int. Example: main_cat "4" keeps only the
                // entry with id 4, with its subcats turned into CenterCategories and a type_flag
                // of "1" mapped to true.
                final ArrayList<CenterType> centerTypes = new ArrayList<>();
                try {
                    JSONArray json = totalResponse.getData().getJSONObject("data").getJSONArray("mainCats");
                    for (int i = 0; i < json.length(); i++) {

                        if (json.getJSONObject(i).getInt("id") == Integer.parseInt(response.getData().getJSONObject("data").getString("main_cat"))) {

                            JSONArray temp = json.getJSONObject(i).getJSONArray("subcats");
                            final ArrayList<CenterCategories> centerCategories = new ArrayList<>();
                            for (int j = 0; j < temp.length(); j++) {
                                centerCategories.add(new CenterCategories(temp.getJSONObject(j).getInt("id"), temp.getJSONObject(j).getString("name")));
                            }

                            centerTypes.add(new CenterType(json.getJSONObject(i).getInt("id"), json.getJSONObject(i).getString("name"), centerCategories, json.getJSONObject(i).getString("type_flag").equals("1")));
                        }


                    }

                } catch (JSONException e) {
                    // Any parse failure here ends the callback, leaving the form empty and okBtn
                    // unwired.
                    mainScroll.post(new Runnable() {
                        @Override
                        public void run() {
                            waiting.hide();
                        }
                    });
                    e.printStackTrace();
                    return;
                }


                try {

                    JSONObject json = response.getData().getJSONObject("data");

                    // type_flag "0" uses the single name field; any other value shows the first
                    // and last name fields and hides name. All three are still sent on save,
                    // whichever are hidden.
                    if (json.getString("type_flag").equals("0")) {
                        name.setText(json.getString("name"));
                        fname.setVisibility(View.GONE);
                        lname.setVisibility(View.GONE);


                    } else {
                        fname.setText(json.getString("f_name"));
                        lname.setText(json.getString("l_name"));
                        name.setVisibility(View.GONE);
                    }
                    // The city is matched by exact text against the spinner items. With no match
                    // the placeholder at position 0 stays selected, so a save would send an empty
                    // province.
                    String city = json.getString("city");
                    for (int i = 0; i < citySpinner.getCount(); i++) {
                        if (city.equals(citySpinner.getItemAtPosition(i).toString())) {
                            citySpinner.setSelection(i);
                            break;
                        }
                    }
                    JSONArray jsonArray = json.getJSONArray("insurances");

                    JSONArray jsonArraySubCats = json.getJSONArray("subCats");

                    // One item per cached insurance, preselected when the profile's insurances
                    // array has an entry with the same id. Example: a cached id 12 with profile
                    // insurances [{"id":"12"}] starts out selected.
                    insuItems = new ArrayList<>();
                    JSONArray insurance = totalResponse.getData().getJSONObject("data").getJSONArray("insurance");
                    for (int i = 0; i < insurance.length(); i++) {
                        insuItems.add(new MultiSelectDialog.Item(insurance.getJSONObject(i).getString("name"), insurance.getJSONObject(i).getInt("id"), hasInsuranceId(jsonArray, insurance.getJSONObject(i).getInt("id"))));
                    }


                    // Runs when the dialog is confirmed. It hides the dialog, then clears and
                    // recolors the button label if at least one name is chosen, or restores the
                    // placeholder text and color if none is. It then appends the chosen names
                    // separated by the "،" mark, so names A and B give "A،B"; with none, the loop
                    // does not run and the placeholder stays.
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

                    insuMultiSelectDialog.callOnClick();

                    insuranceSelectBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            insuMultiSelectDialog.show();
                        }
                    });


                    // Specialty choices come from the first matched main category only;
                    // hasInsuranceId is reused against the profile's subCats to preselect them.
                    final ArrayList<CenterCategories> categoriesArray = centerTypes.get(0).getCategories();

                    //set centers categories
                    specialItems = new ArrayList<>();
                    for (int i = 0; i < categoriesArray.size(); i++) {
                        specialItems.add(new MultiSelectDialog.Item(categoriesArray.get(i).getName(), categoriesArray.get(i).getId(), hasInsuranceId(jsonArraySubCats, categoriesArray.get(i).getId())));
                    }


                    // Same label logic as the insurance dialog, applied to specialSelectBtn with
                    // the specialty names.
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
                            for (int i = 0; i < getSpecialNames().size(); i++) {
                                specialSelectBtn.setText(specialSelectBtn.getText().toString() + getSpecialNames().get(i) + (i == getSpecialNames().size() - 1 ? "" : "،"));
                            }
                        }
                    });

                    specialMultiSelectDialog.setData(specialItems);
                    specialMultiSelectDialog.callOnClick();
                    specialSelectBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            specialMultiSelectDialog.show();
                        }
                    });


                    // Fields that are JSON null are shown as empty text, not as the word null.
                    address.setText(!json.isNull("address") ? json.getString("address") : "");
                    sheba_number.setText(json.isNull("sheba_number") ? "" : json.getString("sheba_number"));
                    discription.setText(!json.isNull("description") ? json.getString("description") : "");
                    features.setText(!json.isNull("feature") ? json.getString("feature") : "");
                    phone.setText(!json.isNull("tell") ? json.getString("tell") : "");

                    // lat and lng arrive as strings; a null or empty lat (no point set yet) leaves
                    // location null. Whichever finishes last, this fetch or onMapReady, places the
                    // marker: this branch runs only if the map is already stored.
                    location = json.isNull("lat") || json.getString("lat").isEmpty() ? null :
                            new LatLng(Double.parseDouble(json.getString("lat")), Double.parseDouble(json.getString("lng")));
                    if (location != null && googleMap != null) {
                        locationBeenSet = true;
                        googleMap.animateCamera((CameraUpdateFactory.newLatLngZoom(location, 15)));
                        googleMap.addMarker(new MarkerOptions().position(location).title("موقعیت فعلی مرکز"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Without the specialty and insurance dialogs there is nothing to save from,
                    // so okBtn is left unwired.
                    if (specialMultiSelectDialog == null) return;

                }

                // Save handler. By the time it is wired, both dialogs exist, which getSpecialIds
                // and getInsurancesNames need.
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Rejects the save only when every checked field is empty together, with
                        // no province and no point. The name fields and sheba_number are not part
                        // of this check. Example: a map tap alone makes location non-null, so the
                        // save goes ahead.
                        if (phone.isEmpty() && address.isEmpty() && discription.isEmpty() && features.isEmpty()
                                && getSpecialIds().size() == 0 && getInsurancesIds().size() == 0 && citySpinner.getSelectedItemPosition() == 0 && location == null) {
                            Statics.showToast(context, "حداقل یکی از فیلد ها را تکمیل نمایید.", Toast.LENGTH_LONG);
                        } else {
                            // Text goes through getTextLatin. Id lists are joined by
                            // getCommaSeparated, an unselected province is sent as "", and a
                            // missing point is sent as -1, -1.
                            DataHelper.updateDoctorOptions(context,
                                    User.getUserData(context).getMobile(),
                                    User.getUserData(context).getPassword(),
                                    name.getTextLatin(),
                                    fname.getTextLatin(),
                                    lname.getTextLatin(),
                                    getCommaSeparated(getInsurancesIds()),
                                    phone.getTextLatin(),
                                    address.getTextLatin(),
                                    discription.getTextLatin(),
                                    features.getTextLatin(),
                                    citySpinner.getSelectedItemPosition() != 0 ? citySpinner.getSelectedItem().toString() : "",
                                    getCommaSeparated(getSpecialIds()),
                                    location == null ? -1 : location.latitude,
                                    location == null ? -1 : location.longitude,
                                    sheba_number.getTextLatin(),
                                    new DataHelper.onDataGot() {
                                        @Override
                                        public void onPreDataGet() {
                                            waiting.show();
                                        }

                                        @Override
                                        public void onDataGet(Response response) {
                                            waiting.hide();
                                            // A null response or null data shows a retry toast.
                                            // Status 1 shows a success dialog that closes the
                                            // screen when tapped; any other status shows the
                                            // toast. A missing status throws JSONException, which
                                            // is only logged, so the user sees no message.
                                            if (response == null || response.getData() == null) {
                                                Statics.showToast(context, "مشکلی بوجود آمده است.لطفا دوباره تلاش نمایید", Toast.LENGTH_LONG);
                                            } else {
                                                try {
                                                    if (response.getData().getInt("status") == 1) {
                                                        Statics.showMsgDialog(context,
                                                                "اطلاعات شما با موفقیت ذخیره گردید.",
                                                                new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {
                                                                        finish();
                                                                    }
                                                                }
                                                        );


                                                    } else {
                                                        Statics.showToast(context, "مشکلی بوجود آمده است.لطفا دوباره تلاش نمایید", Toast.LENGTH_LONG);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                });
            }
        });


        // MapView needs its lifecycle calls forwarded by hand; onCreate is forwarded here, pause,
        // resume and destroy by the screen's own methods below.
        MapsInitializer.initialize(context);
        // runOnUiThread called from the UI thread runs the Runnable at once, so the MapView is
        // created during onCreate. The activity's own onResume will call mMapView.onResume again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMapView.onCreate(savedInstanceState);
                mMapView.onResume();
            }
        });
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                // Starts at a fixed default point; the saved location or the first device fix
                // replaces it.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.700442, 51.3838403), 15));

                // Covers the case where the profile arrived before the map was ready.
                if (location != null) {
                    locationBeenSet = true;
                    googleMap.animateCamera((CameraUpdateFactory.newLatLngZoom(location, 15)));
                    googleMap.addMarker(new MarkerOptions().position(location).title("موقعیت فعلی مرکز"));
                }

                // Only the first fix moves the camera, and only if no saved point did so first.
                // The parameter named location shadows the field, so the point to be saved is left
                // untouched.
                googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        if (!locationBeenSet) {
                            currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
                            locationBeenSet = true;
                        }
                    }
                });

                // clear removes every marker, so only the new one stays. The tapped point becomes
                // location and is what a save sends.
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latlong) {
                        googleMap.clear();
                        location = latlong;
                        googleMap.addMarker(new MarkerOptions().position(latlong).title("موقعیت جدید مرکز"));
                    }
                });

                // The my-location layer is enabled only if both permissions are already granted at
                // this moment. Otherwise a permission request starts and the layer stays off for
                // this map.
                if (isLocationAccessAlowed())
                    googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMapToolbarEnabled(false);

                // Stored last, so the profile callback sees the map only after all its listeners
                // are set.
                DoctorsUpdateOptions.this.googleMap = googleMap;
            }
        });


        // forward map touches to the scroll view
        mMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View motionView, MotionEvent e) {
                // Hands each touch event to the scroll view and returns true, which marks the
                // event as handled by this listener.
                mainScroll.dispatchTouchEvent(e);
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
     * Works on any array of objects with an "id": it compares the entry's id read as text with the
     * number written as text. An entry that fails to parse is logged and skipped, and an empty
     * array gives false.
     */
    private boolean hasInsuranceId(JSONArray jsonArray, int id) {

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                if (jsonArray.getJSONObject(i).getString("id").equals("" + id))
                    return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Below Android 6.0 permissions are granted at install, so the check passes there. Otherwise
     * each missing permission triggers a request, and the method returns false while that request
     * is pending.
     */
    public boolean isLocationAccessAlowed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        // Coarse location is asked first. Fine location is only asked on a later call, once coarse
        // has been granted; both requests use the same request code.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_ACCESS_FINE_LOCATION);
            return false;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_ACCESS_FINE_LOCATION);
            return false;
        }

        return true;
    }

    /**
     * Ids of the items marked selected in the specialty dialog's item list. It needs
     * specialMultiSelectDialog to be built, which okBtn's wiring ensures.
     */
    public ArrayList<Integer> getSpecialIds() {
        ArrayList<Integer> temp = new ArrayList<>();

        for (int i = 0; i < specialMultiSelectDialog.getSelectedItems().size(); i++) {
            if (specialMultiSelectDialog.getSelectedItems().get(i).isSelected()) {
                temp.add(specialMultiSelectDialog.getSelectedItems().get(i).getId());
            }
        }

        return temp;
    }

    /**
     * Same walk as getSpecialIds, collecting names and logging each one.
     */
    public ArrayList<String> getSpecialNames() {

        ArrayList<String> temp = new ArrayList<>();

        for (int i = 0; i < specialMultiSelectDialog.getSelectedItems().size(); i++) {
            if (specialMultiSelectDialog.getSelectedItems().get(i).isSelected()) {
                temp.add(specialMultiSelectDialog.getSelectedItems().get(i).getName());
                Log.d("specialName : ", specialMultiSelectDialog.getSelectedItems().get(i).getName());
            }
        }
        return temp;
    }

    /**
     * Joins ids with commas and no spaces. Example: [3, 7, 12] gives "3,7,12"; an empty list gives
     * "".
     */
    public String getCommaSeparated(ArrayList<Integer> list){
        String text = "";
        for(int i = 0 ; i < list.size() ; i++){
            if(i == 0)
                text +=  String.valueOf(list.get(i));
            else
                text +=  "," + String.valueOf(list.get(i));
        }
        return text;
    }

    /**
     * Reads selection from insuItems directly, not through the dialog.
     */
    public ArrayList<Integer> getInsurancesIds() {
        ArrayList<Integer> temp = new ArrayList<>();

        for (int i = 0; i < insuItems.size(); i++) {
            if (insuItems.get(i).isSelected()) {
                temp.add(insuItems.get(i).getId());
            }
        }

        return temp;
    }

    /**
     * Names of the selected insurances, read through insuMultiSelectDialog, which must already be
     * built.
     */
    public ArrayList<String> getInsurancesNames() {
        ArrayList<String> temp = new ArrayList<>();

        for (int i = 0; i < insuMultiSelectDialog.getSelectedItems().size(); i++) {
            if (insuMultiSelectDialog.getSelectedItems().get(i).isSelected()) {
                temp.add(insuMultiSelectDialog.getSelectedItems().get(i).getName());
            }
        }
        return temp;
    }


    /**
     * Writes bmp as a JPEG copy named after the source file's base name plus "_2" under the
     * pezikato folder of external storage, then deletes the source. Example: a source of
     * /x/IMG_5.jpg becomes <external>/pezikato/IMG_5_2.jpg, since the name is cut from the last
     * "/" up to the last ".".
     */
    private void saveBitmap(Bitmap bmp, File file) {
        try {


            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/pezikato" + file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/"), file.getAbsolutePath().lastIndexOf(".")) + "_2" + ".jpg";

            // The pezikato folder is made first if missing. Any other IOException is caught; the
            // source file is then kept and attachCameraBmpFile is left unchanged.
            new File(filePath).getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(filePath);
            // JPEG quality 60 for the saved copy.
            bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);

            fos.flush();
            fos.close();

            // The source is removed only after the copy has been written and closed.
            file.delete();

            // From here on, uploads are given the copy's path.
            attachCameraBmpFile = new File(filePath);


        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("picturePath", requestCode + ".");

        // Request code 1001 comes from the gallery picker; every other code goes to EasyImage,
        // which handles the camera result.
        if (requestCode != 1001) {
            EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
                @Override
                public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {


                    // The camera photo is decoded and re-encoded in memory at JPEG quality 40. It
                    // is then decoded again and scaled to exactly 800x800, whatever its aspect
                    // ratio.
                    Bitmap bmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 40, out);
                    byte[] b = out.toByteArray();

                    Bitmap output = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(b, 0, b.length), 800, 800, false);

                    attachCameraBmpFile = new File(imageFile.getPath());

                    try {
                        // EXIF is read from the original file, because the re-encoded bitmap has
                        // no tags. Orientations other than 90, 180 and 270 leave the image as it
                        // is.
                        ExifInterface ei = new ExifInterface(attachCameraBmpFile.getAbsolutePath());
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                output = RootMainActivity.rotateImage(output, 90);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                output = RootMainActivity.rotateImage(output, 180);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                output = RootMainActivity.rotateImage(output, 270);
                                break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        output = null;
                    }
                    // Saved before the upload, so attachCameraBmpFile points at the compressed
                    // copy by the time it is uploaded.
                    saveBitmap(output, attachCameraBmpFile);

                    imageViewUser.setImageBitmap(output);
                    selectedUserImage = output;
                    // Uploads the copy at once; the result callbacks are empty, so no progress or
                    // outcome is shown.
                    DataHelper.setCenterProfileImage(context,false, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), attachCameraBmpFile.getAbsolutePath(), new DataHelper.onDataGot() {
                        @Override
                        public void onPreDataGet() {

                        }

                        @Override
                        public void onDataGet(Response response) {
                        }
                    });

                }

                @Override
                public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {

                }
            });

        } else {
            // Resolves the content URI to a file path through the MediaStore DATA column. It
            // returns early when there is no cursor, no row, no such column or no path in it.
            if (resultCode == RESULT_OK && data != null) {

                Uri uri = data.getData();
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(uri, filePath, null, null, null);
                if (c == null) return;
                if (c.getCount() < 1) return;
                c.moveToFirst();
                int colmIdx = c.getColumnIndex(filePath[0]);
                if (colmIdx < 0) return;
                String picturePath = c.getString(colmIdx);
                c.close();
                if (picturePath == null) return;

                // Gallery pipeline: re-encode at quality 80, decode, then scale to 800x800. The
                // preview is set from this scaled image before any EXIF rotation.
                Bitmap bmp = BitmapFactory.decodeFile(picturePath.toString());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
                byte[] b = out.toByteArray();

                Bitmap image = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(b, 0, b.length), 800, 800, false);
                imageViewUser.setImageBitmap(image);

                Bitmap output = null;

                // The default case keeps the scaled image unrotated; an IOException leaves output
                // null.
                try {
                    ExifInterface ei = new ExifInterface(picturePath);
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            output = RootMainActivity.rotateImage(image, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            output = RootMainActivity.rotateImage(image, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            output = RootMainActivity.rotateImage(image, 270);
                            break;
                        default:
                            output = image;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                selectedUserImage = output;


                // Uses a fixed target name in the pezikato folder, so saveBitmap writes
                // pezikato/user_img_2.jpg, deletes any user_img.jpg there and points
                // attachCameraBmpFile at the new file.
                saveBitmap(output, new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pezikato/user_img" + ".jpg"));

                // The upload is posted to run one second later on this thread's looper and uses
                // attachCameraBmpFile as saveBitmap left it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DataHelper.setCenterProfileImage(context,false, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), attachCameraBmpFile.getAbsolutePath(), new DataHelper.onDataGot() {
                            @Override
                            public void onPreDataGet() {

                            }

                            @Override
                            public void onDataGet(Response response) {

                            }
                        });
                    }
                }, 1000);
            }
        }
    }

}
