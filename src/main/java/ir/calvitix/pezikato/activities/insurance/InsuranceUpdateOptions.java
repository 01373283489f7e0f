/*
 * Loads a profile with getInsuGeneralInfo using the stored mobile and password, fills the name,
 * phone, address, website and description fields, and marks the saved position on an embedded map.
 * The fetch and the map can finish in either order; the shared location and googleMap fields let
 * whichever finishes second place the marker. A map tap replaces location, and the OK button sends
 * the fields plus that position through updateInsuOptions. Picking a picture from the camera or
 * gallery rescales it, undoes its EXIF rotation, writes it as a JPEG beside its source path and
 * uploads that file with setCenterProfileImage.
 */
package ir.calvitix.pezikato.activities.insurance;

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
import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.myutils.utils.YesNoDialog;
import ir.calvitix.myutils.view.MyEditText;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.activities.RootMainActivity;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.Utils;
import ir.calvitix.pezikato.view.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * The map view gets onCreate and onResume during this activity's onCreate, and then follows this
 * activity's own onResume, onPause and onDestroy.
 */
public class InsuranceUpdateOptions extends Activity {
    Context context;
    DbHandler db;
    MyEditText name, tel, site, address, description, fname, lname, futures,website;
    ImageView changeUserImg;
    WaitingDialog waiting;
    CircleImageView imageViewUser;
    ScrollView mainScroll;
    GoogleMap googleMap;
    MapView mMapView;
    /**
     * Becomes true once the camera has been moved to the loaded position or to the first device
     * fix; after that, my-location updates no longer move the camera.
     */
    boolean locationBeenSet = false;
    /**
     * Position sent on save: filled from the loaded lat and lng, replaced by each map tap, and
     * null until one of these happens, in which case -1 is sent for both coordinates.
     */
    LatLng location = null;
    /**
     * Holds the first device fix seen while locationBeenSet was still false.
     */
    LatLng currentLocation = null;
    /**
     * Path of the JPEG to upload; saveBitmap replaces it with the file it wrote, so after a pick
     * it names the _2.jpg copy.
     */
    private File attachCameraBmpFile;
    /**
     * Static, so the last picked image is shared by all instances and outlives this activity.
     */
    private static Bitmap selectedUserImage;
    /**
     * Request code passed with both the coarse and the fine location request.
     */
    public final int PERMISSION_ACCESS_FINE_LOCATION = 1000;
    /**
     * Returns true only when both coarse and fine location are granted, or always below Android 6.
     * Otherwise it asks for just the first missing one, coarse before fine, and returns false at
     * once, so the call that raises a request gets false; with coarse missing, fine is not asked
     * for until a later call.
     */
    public boolean isLocationAccessAlowed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_ACCESS_FINE_LOCATION);
            return false;
        }else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ACCESS_FINE_LOCATION);
            return false;
        }

        return true;
    }
    Spinner citySpinner;
    Button specialSelectBtn, insuranceSelectBtn, okBtn;

    /**
     * Binds the views of a shared layout and hides fname, lname, both select buttons, the city
     * spinner and futures, which this screen does not fill. Then it starts the profile fetch,
     * wires the picture and save buttons, and starts the map.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_update_options);
        context = this;
        db = new DbHandler(this);
        waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید...");
        Utils.instantiateDrawer(context);
        Utils.showBackBtn(context);
        Utils.initializeToolbar(context, "ویرایش اطلاعات");
        Utils.textViewTable.setTextColor(Color.parseColor("#ffffff"));
        mMapView = (MapView) findViewById(R.id.mapView);
        name = (MyEditText) findViewById(R.id.name);
        tel = (MyEditText) findViewById(R.id.phone);
        site = (MyEditText) findViewById(R.id.website);
        address = (MyEditText) findViewById(R.id.address);
        description = (MyEditText) findViewById(R.id.description);
        fname = (MyEditText) findViewById(R.id.fname);
        lname = (MyEditText) findViewById(R.id.lname);
        changeUserImg = (ImageView) findViewById(R.id.changeUserImg);
        imageViewUser = (CircleImageView) findViewById(R.id.imageViewUser);
        mMapView = (MapView) findViewById(R.id.mapView);
        fname.setVisibility(View.GONE);
        lname.setVisibility(View.GONE);
        mainScroll = (ScrollView) findViewById(R.id.mainScroll);
        specialSelectBtn = (Button) findViewById(R.id.specialSelectBtn);
        insuranceSelectBtn = (Button) findViewById(R.id.insuranceSelectBtn);
        okBtn = (Button) findViewById(R.id.okBtn);
        citySpinner = (Spinner) findViewById(R.id.citySpinner);
        futures = (MyEditText) findViewById(R.id.futures);
        // site and website are both bound to R.id.website, so the save sends that one field's text
        // as site.
        website = (MyEditText) findViewById(R.id.website);

        insuranceSelectBtn.setVisibility(View.GONE);
        specialSelectBtn.setVisibility(View.GONE);
        citySpinner.setVisibility(View.GONE);
        futures.setVisibility(View.GONE);
        website.setVisibility(View.VISIBLE);

        changeUserImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The yes button opens the camera through EasyImage and the no button opens the
                // gallery with request code 1001; onActivityResult tells the two apart by that
                // code.
                final YesNoDialog dial = new YesNoDialog().build(context).setCancelable(true).setQuestion("انتخاب تصویر از :");
                dial.setYesBtnDrawable(getResources().getDrawable(R.drawable.img_camera_24));
                dial.setNoBtnDrawable(getResources().getDrawable(R.drawable.img_gallery_24));
                dial.setYes("دوربین", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dial.hide();
                        EasyImage.openCamera((Activity) context, 0);
                    }
                });
                dial.setNo("گالری", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dial.hide();
                        Intent i = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                        startActivityForResult(i, 1001);
                    }
                });
                dial.show();
            }
        });
        DataHelper.getInsuGeneralInfo(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), new DataHelper.onDataGot() {
            @Override
            public void onPreDataGet() {
                // The waiting dialog is shown and hidden through mainScroll.post, which queues the
                // call on the UI thread's message loop.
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
                // A null response or payload leaves every field empty and location null.
                if (response != null && response.getData() != null) {
                    try {
                        // The image is fetched only when data.image_url is present and not JSON
                        // null; its URL is DataHelper.baseUrl, a slash, then that value.
                        String imageUrl = response.getData().getJSONObject("data").isNull("image_url") ? null : response.getData().getJSONObject("data").getString("image_url");
                        if (imageUrl != null)
                            Statics.getImageFromUrl(context, DataHelper.baseUrl + "/" + response.getData().getJSONObject("data").getString("image_url"), new Statics.onImgDownload() {
                                @Override
                                public void onPreDownload() {
                                }

                                @Override
                                public void onDownload(Bitmap bitmap) {
                                    imageViewUser.setImageBitmap(bitmap);
                                }
                            });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JSONObject jsonObject;
                    try {
                        jsonObject = response.getData().getJSONObject("data");
                        // name is read without an isNull check, so a missing name key throws
                        // JSONException and skips every field and the map update below it; tel,
                        // address, site and description fall back to an empty string when null.
                        name.setText(jsonObject.getString("name"));
                        tel.setText(jsonObject.isNull("tel") ? "" : jsonObject.getString("tel"));
                        address.setText(jsonObject.isNull("address") ? "" : jsonObject.getString("address"));
                        website.setText(jsonObject.isNull("site") ? "" : jsonObject.getString("site"));
                        // The description is read from the key descripion, spelled as it stands.
                        description.setText(jsonObject.isNull("descripion") ? "" : jsonObject.getString("descripion"));
                        // lat and lng arrive as strings and are parsed to doubles; if either key
                        // is missing the JSONException stops here, leaving the text fields already
                        // filled and location null.
                        location = new LatLng(Double.parseDouble(jsonObject.getString("lat")), Double.parseDouble(jsonObject.getString("lng")));
                        // If the map is not ready yet, onMapReady places this marker later because
                        // location is now set; if it is ready, the marker is placed here.
                        if (googleMap != null) {
                            locationBeenSet = true;
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
                            googleMap.addMarker(new MarkerOptions().position(location).title("موقعیت فعلی مرکز"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving is refused only when all four checks hold; once the profile load has set
                // location, the last check fails and the save goes through even with tel and
                // address empty.
                if (tel.isEmpty() &&
                        address.isEmpty() &&
                        citySpinner.getSelectedItemPosition() == 0 &&
                        location ==null
                ) {
                    Statics.showToast(context, "حداقل یکی از فیلد ها را تکمیل نمایید.", Toast.LENGTH_LONG);
                } else {
                    // Each coordinate falls back to -1 when no location is known.
                    DataHelper.updateInsuOptions(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(),
                            name.getTextLatin(), tel.getTextLatin(), site.getTextLatin(), description.getTextLatin(), address.getTextLatin(), location == null ? -1 : location.latitude,
                            location != null ?location.longitude : -1 , new DataHelper.onDataGot() {
                                @Override
                                public void onPreDataGet() {
                                    waiting.show();
                                }

                                @Override
                                public void onDataGet(Response response) {
                                    waiting.hide();
                                    if (response == null || response.getData()==null) {
                                        Statics.showToast(context, "مشکلی بوجود آمده است.لطفا دوباره تلاش نمایید", Toast.LENGTH_LONG);
                                        return;
                                    }
                                    try {
                                        // Only status 1 counts as success, and the dialog's button
                                        // closes the activity. Any other status shows the retry
                                        // toast, and a missing status key only prints the
                                        // exception.
                                        if (response.getData().getInt("status") == 1) {
                                            Statics.showMsgDialog(context, "اطلاعات شما با موفقیت ذخیره گردید.", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    finish();
                                                }
                                            });
                                        }else Statics.showToast(context, "مشکلی بوجود آمده است.لطفا دوباره تلاش نمایید", Toast.LENGTH_LONG);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        });

        MapsInitializer.initialize(context);
        // Activity.runOnUiThread runs the task at once when called on the UI thread, as here from
        // onCreate, so the map view is created and resumed before getMapAsync below.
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
                // The camera first goes to a fixed default point, then to the loaded location if
                // it is already known.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.700442, 51.3838403), 15));
                if (location != null){
                    locationBeenSet = true;
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
                    googleMap.addMarker(new MarkerOptions().position(location).title("موقعیت فعلی مرکز"));}
                // Until locationBeenSet is true, the first my-location fix moves the camera there
                // and sets the flag, so later fixes leave the view alone; if the loaded location
                // came first, fixes never move it.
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
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // clear removes every marker, the loaded one included, so only the tapped
                        // point is shown and location holds it for the next save.
                        googleMap.clear();
                        location = latLng;
                        googleMap.addMarker(new MarkerOptions().position(latLng).title("موقعیت جدید مرکز"));
                    }
                });
                // The my-location layer is turned on only if both permissions are already held at
                // this moment.
                if (isLocationAccessAlowed())
                    googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                // The field is assigned last, so the profile callback's null check sees the map
                // only after these listeners are set.
                InsuranceUpdateOptions.this.googleMap = googleMap;
            }
        });

        mMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch this listener receives is also passed to the scroll view and reported
                // as handled.
                mainScroll.dispatchTouchEvent(event);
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
     * Writes bmp as a JPEG at quality 60 to a sibling named after file with _2 before a .jpg
     * extension, deletes file, and points attachCameraBmpFile at the copy. Example: /a/b/photo.jpg
     * gives /a/b/photo_2.jpg. The last path segment must contain a dot, and an IOException leaves
     * attachCameraBmpFile unchanged.
     */
    private void saveBitmap(Bitmap bmp, File file) {
        try {
            String tempAddress = file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf("/")) + file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/"), file.getAbsolutePath().lastIndexOf(".")) + "_2.jpg";
            // The folder (pezikato for a gallery pick) is made first if missing.
            new File(tempAddress).getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(tempAddress);
            bmp.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.flush();
            out.close();
            // The source is deleted only after the copy has been flushed and closed.
            file.delete();
            attachCameraBmpFile = new File(tempAddress);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("picturePath", requestCode + ".");
        switch (requestCode) {
            case 1001:
                if (resultCode == RESULT_OK && data != null) {
                    Uri selectedImage = data.getData();

                    // The DATA column gives a file path, needed both to decode the image and to
                    // read its EXIF tags.
                    String[] filePath = {MediaStore.Images.Media.DATA};

                    Cursor c = getContentResolver().query(selectedImage,filePath, null, null, null);

                    // A missing or empty cursor, or a cursor without the DATA column, ends the
                    // handling with no picture taken.
                    if(c == null || c.getCount() < 1)
                        return;
                    c.moveToFirst();

                    int columnIndex = c.getColumnIndex(filePath[0]);
                    if (columnIndex < 0)
                        return;

                    String picturePath = c.getString(columnIndex);

                    c.close();

                    // A picture without a file path (e.g. one only a provider holds) is not taken.
                    if (picturePath == null)
                        return;

                    Log.d("picturePath", picturePath);

                    // The picture is re-encoded as JPEG at quality 80 in memory and decoded again,
                    // then scaled to exactly 800 by 800 without filtering, so a 4000 by 3000 photo
                    // becomes a square.
                    Bitmap originalBmp = BitmapFactory.decodeFile(picturePath.toString());
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    originalBmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    byte[] bmpArray = out.toByteArray();
                    Bitmap bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bmpArray, 0, bmpArray.length), 800, 800, false);
                    try {
                        // EXIF orientation is read from the original file; rotations of 90, 180
                        // and 270 degrees are undone on the scaled bitmap, and any other value
                        // leaves it as is.
                        ExifInterface ei = new ExifInterface(picturePath);
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_UNDEFINED);

                        switch (orientation) {

                            case ExifInterface.ORIENTATION_ROTATE_90:
                                bmp = RootMainActivity.rotateImage(bmp, 90);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                bmp = RootMainActivity.rotateImage(bmp, 270);
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_180:
                                bmp = RootMainActivity.rotateImage(bmp, 180);
                                break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed EXIF read makes bmp null before it is stored and saved.
                        bmp = null;
                    }
                    selectedUserImage = bmp;
                    // saveBitmap writes pezikato/user_img_2.jpg under external storage and points
                    // attachCameraBmpFile there.
                    saveBitmap(bmp, new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pezikato/user_img.jpg"));
                    // The upload runs 1000 ms later on this thread's handler and takes whatever
                    // path attachCameraBmpFile holds at that moment; its answer only hides the
                    // waiting dialog.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DataHelper.setCenterProfileImage(context, true, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), attachCameraBmpFile.getAbsolutePath(), new DataHelper.onDataGot() {
                                @Override
                                public void onPreDataGet() {
                                    waiting.show();
                                }

                                @Override
                                public void onDataGet(Response response) {
                                    waiting.hide();
                                }
                            });
                        }
                    }, 1000);
                }
                break;
            default:
                EasyImage.handleActivityResult(requestCode, resultCode, data, (Activity) context, new DefaultCallback() {
                    @Override
                    public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                        //Handle the image

                        Bitmap originalBmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // Camera shots take the same steps as gallery picks, but at JPEG quality
                        // 40 before scaling to 800 by 800.
                        originalBmp.compress(Bitmap.CompressFormat.JPEG, 40, out);
                        byte[] bmpArray = out.toByteArray();
                        Bitmap bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bmpArray, 0, bmpArray.length), 800, 800, false);
                        attachCameraBmpFile = new File(imageFile.getPath());
                        try {
                            // EXIF is read from the camera file before saveBitmap deletes it;
                            // saveBitmap then replaces attachCameraBmpFile with the _2.jpg copy,
                            // which is the path uploaded below.
                            ExifInterface ei = new ExifInterface(attachCameraBmpFile.getAbsolutePath());
                            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_UNDEFINED);

                            switch (orientation) {

                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    bmp = RootMainActivity.rotateImage(bmp, 90);
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    bmp = RootMainActivity.rotateImage(bmp, 270);
                                    break;

                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    bmp = RootMainActivity.rotateImage(bmp, 180);
                                    break;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            bmp = null;
                        }
                        saveBitmap(bmp, attachCameraBmpFile);
                        imageViewUser.setImageBitmap(bmp);
                        selectedUserImage = bmp;
                        // Unlike the gallery path, the upload starts at once with no waiting
                        // dialog, and its response is not used.
                        DataHelper.setCenterProfileImage(context, true, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), attachCameraBmpFile.getAbsolutePath(), new DataHelper.onDataGot() {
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
                break;
        }
    }
}
