/*
 * Shows the profile of one insurance center whose id arrives in the "centerId" intent extra.
 * onCreate asks DataHelper for the record, builds a FreeInsurance from the "data" object and fills
 * the name, description, telephone, website and address views. Each optional row is hidden when
 * its value is empty. About 350 ms after the data arrives, the map is started and a marker is
 * placed at the center's coordinates. The fields freeInsurance, googleMap and locationBeenSetOnMap
 * are shared by the data callback and the map callback, so that exactly one of them adds the
 * marker. The layout-bound click handlers read freeInsurance, so they depend on the data callback
 * having run.
 */
package ir.calvitix.pezikato.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.myutils.view.MyTextView;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.FreeInsurance;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.Utils;
import ir.calvitix.pezikato.view.CircleImageView;

import org.json.JSONException;

public class FreeInsuranceProfileActivity extends AppCompatActivity {

    Context context;
    FreeInsurance freeInsurance;
    MapView mMapView;
    LinearLayout mapContainer;
    GoogleMap googleMap;
    LinearLayout navigationBtn;
    MaterialRippleLayout navigationContainer;
    private int centerId;
    private CircleImageView centerImage;
    LinearLayout telephoneContainer;
    LinearLayout addressContainer;
    LinearLayout websiteContainer;
    LinearLayout descriptionContainer;
    TextView address;
    TextView mobile;
    TextView telephone;
    TextView description;
    TextView website;
    TextView name;
    WaitingDialog waiting;

    /**
     * Set once onMapReady has added the marker, so that a later data callback does not add a
     * second marker through the googleMap field.
     */
    public boolean locationBeenSetOnMap = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_insurance_profile);
        context = this;

        // One waiting dialog is built here and reused by both the profile fetch and the
        // comment-send flow.
        waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید...");

        Utils.instantiateDrawer(context);
        Utils.showBackBtn(context);

        // The launching intent must carry extras; getInt yields 0 when "centerId" is absent.
        final Bundle extras = getIntent().getExtras();

        mMapView = (MapView) findViewById(R.id.mapView);
        mapContainer = findViewById(R.id.mapContainer);
        navigationBtn = findViewById(R.id.navigationBtn);
        navigationContainer = findViewById(R.id.navigationContainer);
        centerImage = findViewById(R.id.centerImage);
        telephoneContainer = findViewById(R.id.telephoneContainer);
        addressContainer = findViewById(R.id.addressContainer);
        websiteContainer = findViewById(R.id.websiteContainer);
        descriptionContainer = findViewById(R.id.descriptionContainer);
        address = (TextView) findViewById(R.id.address);
        name = (TextView) findViewById(R.id.name);
        mobile = (TextView) findViewById(R.id.mobile);
        telephone = (TextView) findViewById(R.id.telephone);
        description = (TextView) findViewById(R.id.description);
        website = (TextView) findViewById(R.id.website);

        // The id is kept in a field because sendCommentClick sends it again with each comment.
        centerId = extras.getInt("centerId");
        // The fetch uses the stored user's mobile and password. onPreDataGet runs before the
        // request and onDataGet receives the parsed Response.
        DataHelper.getinsuranceCenterById(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), centerId, new DataHelper.onDataGot() {
            @Override
            public void onPreDataGet() {
                // View.post queues the show on the main thread's message queue, so the dialog is
                // touched on the UI thread from whatever thread calls this callback.
                telephoneContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        waiting.show();
                    }
                });
            }

            @Override
            public void onDataGet(Response response) {
                telephoneContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        waiting.hide();
                    }
                });

                try {
                    // Numeric fields arrive as JSON strings and are parsed here. A missing key
                    // throws JSONException, which jumps to the catch below and leaves the screen
                    // unfilled. Only JSONException is caught, so a non-numeric id, cat_id, lat or
                    // lng throws NumberFormatException out of the callback.
                    freeInsurance = new FreeInsurance(Integer.parseInt(response.getData().getJSONObject("data").getString("id")),
                            response.getData().getJSONObject("data").getString("mobile"),
                            Integer.parseInt(response.getData().getJSONObject("data").getString("cat_id")),
                            response.getData().getJSONObject("data").getString("name"),
                            response.getData().getJSONObject("data").getString("site"),
                            response.getData().getJSONObject("data").getString("address"),
                            response.getData().getJSONObject("data").getString("descripion"),
                            response.getData().getJSONObject("data").getString("tel"),
                            response.getData().getJSONObject("data").getString("insuranceCatName"),
                            Double.parseDouble(response.getData().getJSONObject("data").getString("lat")),
                            Double.parseDouble(response.getData().getJSONObject("data").getString("lng")));

                    // This path runs only when the map was already ready before this response,
                    // because googleMap is stored in onMapReady. On the first load the map is not
                    // created until the delayed task below, so onMapReady places the marker
                    // instead.
                    if(!locationBeenSetOnMap && googleMap != null){
                        googleMap.addMarker(new MarkerOptions()
                                .draggable(false)
                                .title(freeInsurance.getName())
                                .position(new LatLng(freeInsurance.getLat(), freeInsurance.getLng()))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker2))
                        );
                        // Zoom level 13 is used here and in onMapReady, so both paths frame the
                        // center the same way.
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(freeInsurance.getLat(),freeInsurance.getLng()) , 13));
                    }

                    // A JSON null for image_url leaves the string empty, and the length test then
                    // skips the download.
                    String imgUrl = "";
                    if(!response.getData().getJSONObject("data").isNull("image_url"))
                        imgUrl = response.getData().getJSONObject("data").getString("image_url");
                    // Requiring more than 4 characters also skips the literal text "null", which
                    // has exactly 4, along with other too-short values.
                    if(imgUrl.length() > 4){
                        Statics.getImageFromUrl(context, centerImage, imgUrl, new Statics.onImgDownload() {
                            @Override
                            public void onPreDownload() {

                            }

                            @Override
                            public void onDownload(Bitmap bmp) {
                                // A failed download yields null and keeps whatever image the
                                // layout already shows.
                                if(bmp != null) {
                                    centerImage.setImageBitmap(bmp);
                                }
                            }
                        });
                    }

                    // new Handler() binds to the looper of the thread running this callback. After
                    // 350 ms it initializes Maps, creates and resumes the MapView on the UI
                    // thread, and requests the map.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MapsInitializer.initialize(context);
                            // When this task already runs on the UI thread, runOnUiThread executes
                            // the block at once, so the MapView is created and resumed before
                            // getMapAsync below.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The Bundle from onCreate is passed through so the MapView
                                    // can restore its own saved state.
                                    mMapView.onCreate(savedInstanceState);
                                    mMapView.onResume();
                                }
                            });
                            mMapView.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap googleMap) {
                                    // Zoom buttons, the map toolbar and the my-location layer are
                                    // turned off, leaving only the marker.
                                    googleMap.getUiSettings().setZoomControlsEnabled(false);
                                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                                    googleMap.setMyLocationEnabled(false);

                                    // freeInsurance is assigned before this delayed task is
                                    // scheduled, so this branch is the normal one. The else branch
                                    // greys out the navigation button, makes it unclickable and
                                    // removes the map from the layout.
                                    if(freeInsurance != null){
                                        locationBeenSetOnMap = true;
                                        googleMap.addMarker(new MarkerOptions()
                                                .draggable(false)
                                                .title(freeInsurance.getName())
                                                .position(new LatLng(freeInsurance.getLat(), freeInsurance.getLng()))
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker2))
                                        );
                                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(freeInsurance.getLat(),freeInsurance.getLng()) , 13));
                                    }
                                    else{
                                        navigationContainer.setBackgroundResource(R.drawable.img_grey_dark);
                                        navigationBtn.setClickable(false);
                                        mapContainer.setVisibility(View.GONE);
                                    }


                                    // Stored so that a later onDataGet can place the marker
                                    // through the first path.
                                    FreeInsuranceProfileActivity.this.googleMap = googleMap;

                                    // A one-shot layout listener: it removes itself on its first
                                    // call and then sets the container height to its measured
                                    // width, making the map square. For example, a 1080 px wide
                                    // container becomes 1080 px tall. Before API 16 only the older
                                    // removeGlobalOnLayoutListener name exists.
                                    mMapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                                mMapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                            } else {
                                                mMapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            }

                                            int w = mapContainer.getMeasuredWidth();
                                            int h = mapContainer.getMeasuredHeight();

                                            Log.d("wiiidth", w + " - " + h);
                                            mapContainer.getLayoutParams().height = w;
                                            // The layout params are set again after their height
                                            // changes so the container is laid out with the new
                                            // height.
                                            mapContainer.setLayoutParams(mapContainer.getLayoutParams());


                                        }
                                    });

                                }
                        });

                        }
                    }, 350);

                    Utils.initTitle(freeInsurance.getParent());

                    name.setText(freeInsurance.getName());
                    // Each optional row is hidden when its value is null, empty or the text
                    // "null", which Android's org.json getString returns for a JSON null.
                    // Otherwise the row is shown and filled, so a reused view never keeps a stale
                    // hidden state.
                    if(freeInsurance.getDiscription() == null || freeInsurance.getDiscription().length() == 0 || freeInsurance.getDiscription().equals("null")){
                        descriptionContainer.setVisibility(View.GONE);
                    }else{
                        descriptionContainer.setVisibility(View.VISIBLE);
                        description.setText(freeInsurance.getDiscription());
                    }
                    if(freeInsurance.getTel() == null || freeInsurance.getTel().length() == 0 || freeInsurance.getTel().equals("null")){
                        telephoneContainer.setVisibility(View.GONE);
                    }else{
                        telephoneContainer.setVisibility(View.VISIBLE);
                        telephone.setText(freeInsurance.getTel());
                    }
                    if(freeInsurance.getSite() == null || freeInsurance.getSite().length() == 0 || freeInsurance.getSite().equals("null")){
                        websiteContainer.setVisibility(View.GONE);
                    }else{
                        websiteContainer.setVisibility(View.VISIBLE);
                        website.setText(freeInsurance.getSite());
                    }
                    if(freeInsurance.getAddress() == null || freeInsurance.getAddress().length() == 0 || freeInsurance.getAddress().equals("null")){
                        addressContainer.setVisibility(View.GONE);
                    }else{
                        addressContainer.setVisibility(View.VISIBLE);
                        address.setText(freeInsurance.getAddress());
                    }


                    // ACTION_DIAL opens the dialer with the number already entered and does not
                    // place the call. Uri.fromParts escapes the number into a tel: URI.
                    telephone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", freeInsurance.getTel(), null)));
                        }
                    });

                    // The mobile number is dialed from the model value that was read from the
                    // response.
                    mobile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", freeInsurance.getMobile(), null)));
                        }
                    });

                    website.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            // a site stored without a scheme ("alborz.example") is opened as http
                            browserIntent.setData(Uri.parse(freeInsurance.getSite().contains("://") ? freeInsurance.getSite() : "http://" + freeInsurance.getSite()));
                            startActivity(browserIntent);
                        }
                    });

                } catch (JSONException e) {
                    // The waiting dialog was already hidden above, so a JSON failure only logs and
                    // leaves the views as the layout defines them.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The MapView is handed the activity's destroy and low-memory calls, which release the map.
     */
    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Bound from the layout as a click handler. It opens the message dialog and sends the typed
     * text, empty or not, for this centerId with the fixed value 1.
     */
    public void sendCommentClick(View v){
        final Dialog dialog = Statics.getCleanDialog(context, R.layout.dialog_send_msg);
        final MyTextView title = (MyTextView) dialog.findViewById(R.id.dialTitle);
        final EditText msg = (EditText) dialog.findViewById(R.id.editTextMsg);
        ImageView btnClose = dialog.findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide() keeps the dialog object, so a later click builds a fresh one rather than
                // reusing this one.
                dialog.hide();
            }
        });

        title.setText("ارسال نظر");
        dialog.findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DataHelper.sendCommentForCenter(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), centerId, msg.getText().toString(), 1, new DataHelper.onDataGot() {
                    @Override
                    public void onPreDataGet() {
                        // The dialog is hidden before the request starts so that only the waiting
                        // indicator shows while it runs.
                        dialog.hide();
                        waiting.show();
                    }

                    @Override
                    public void onDataGet(Response response) {
                        waiting.hide();
                        // status 1 is the server's success; a failed request has no data
                        Toast.makeText(context, response.getData() != null && response.getData().optInt("status") == 1
                                ? "نظر شما ارسال گردید." : "نظر شما ارسال نشد. لطفا دوباره تلاش نمایید", Toast.LENGTH_LONG).show();

                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Opens the chat for this center. It reads freeInsurance, so the profile must already be
     * loaded.
     */
    public void btnSendMsg(View v){
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("centerId", freeInsurance.getId());
        intent.putExtra("isUserInsurance", true);
        intent.putExtra("centerName", freeInsurance.getName());
        startActivity(intent);
    }

    /**
     * Builds a directions URL with daddr set to lat,lng, for example daddr=35.7,51.4. Setting the
     * package leaves Google Maps as the only app that can take the intent, so startActivity throws
     * ActivityNotFoundException when that app is not installed.
     */
    public void navigateClick(View v){
        // Create a Uri from an intent string. Use the result to create an Intent.
        Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?daddr=" + freeInsurance.getLat() + "," + freeInsurance.getLng());

        // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Make the Intent explicit by setting the Google Maps package
        mapIntent.setPackage("com.google.android.apps.maps");

        // Attempt to start an activity that can handle the Intent
        startActivity(mapIntent);
    }
}
