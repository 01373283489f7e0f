/*
 * Shows one center's or doctor's profile, fetched by id from the server, along with a paged list
 * of user comments, a map marker at its coordinates, and actions for messaging, appointment
 * requests, favorites, navigation and paid online consultation. onCreate reads the id from the
 * intent extras and starts the comment and profile requests. After a short delay it sets up the
 * MapView. The profile response and the map-ready callback can arrive in either order, and each
 * can place the marker; the googleMap field and locationBeenSetOnMap coordinate them. The profile
 * response builds the shared center object, which setValues, the click handlers and the
 * consultation popup read later, and it disables actions by giving views a tag of -1 that the
 * handlers check. The consultation popup collects the type, instant flag, date and time in fields
 * and sends them in one reservation request, and the returned status decides which follow-up
 * dialog appears.
 */
package ir.calvitix.pezikato.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Roozh;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.myutils.utils.YesNoDialog;
import ir.calvitix.myutils.view.MyTextView;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.Center;
import ir.calvitix.pezikato.models.Comment;
import ir.calvitix.pezikato.models.Insurance;
import ir.calvitix.pezikato.models.SubCat;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.CommentsForUsersAdapter;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.JDF;
import ir.calvitix.pezikato.utils.Utils;
import ir.calvitix.pezikato.view.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorProfileActivity extends AppCompatActivity {
    /**
     * Holds this activity. Later code casts it back to Activity for fragment managers and
     * transitions.
     */
    Context context;
    RecyclerView commentsRecycler;
    CommentsForUsersAdapter commentsForUsersAdapter;
    MapView mMapView;
    /**
     * Null until the profile response is parsed. Every handler that reads it (setValues, the
     * popup, messaging, favorites, navigation) runs only after that response.
     */
    Center center;
    /**
     * Set from the "centerId" extra, or from "centerD" when the screen is opened to write a
     * comment. It stays 0 for a support-center profile unless the comment extra supplies it.
     */
    int centerId;
    /**
     * Kept by onMapReady so that a profile response arriving later can still add the marker.
     */
    GoogleMap googleMap;
    TextView textViewPhone, textViewDoctorName, mscTv, pezikato_codeTV,
            special, city, address, bimeha, subcats, featuresTv, description, addToFavTv, reserveDetailTv;
    RelativeLayout mscContainer, subcatsContainer, insuranceContainer, phoneContainer, specialContainer
            , cityContainer, addressContainer, descriptionContainer, featuresContainer, reserveDetailsContainer;
    LinearLayout mapContainer, rootView, reserveContainer, sendMsgContainer, addToFavoriteContainer, descriptionFeatureContainer,
            navigationBtn, consultantbtn;
    MaterialRippleLayout navigationContainer;
    CircleImageView doctorImage;
    WebView adsWebview;
    WaitingDialog waiting;
    SwipeRefreshLayout mainSwipe;
    TextView all_mony, IncreaseMony;

    LinearLayout chat_det_layout, call_det_layout;
    TextView chat_mony, call_mony, voiceBtn, chatBtn;
    /**
     * Consultation type sent to the server: 1 is the text/chat service (ChatPrice, chat section)
     * and 2 is voice (voicePrice times minTime, call section). It starts at 2, which matches the
     * call section shown first.
     */
    int type = 2;
    CheckBox emediatly;

    LinearLayout timeLayout;
    Button Dateselector, TimeSelector, okBtn;
    DatePickerDialog datePickerDialog;
    /**
     * IsInstant is 1 while the "immediately" checkbox is ticked and 0 otherwise. It is sent as a
     * string in the reservation request.
     */
    int reserveYear, reserveMonth, reserveDay, IsInstant = 0, reserveHour, reserveMinute;
    /**
     * meetingStartTime is an "HH:mm" string from the time picker. MDate is a year-month-day string
     * built from the date picker. The popup resets both on each opening.
     */
    String meetingStartTime = "08:00", MSG, MDate;

    ImageView typeBg;
    /**
     * True when the intent asks for the support center. It is then passed to the profile request
     * in place of a center id.
     */
    Boolean supportCenter = false;
    TextView msgTxv;
    /**
     * ChatPrice and voicePrice are kept as the server's strings. They are filled only for
     * consultant profiles and parsed or formatted when the popup is built.
     */
    String ChatPrice;
    String voicePrice;
    /**
     * Set once onMapReady has placed a marker. The profile response checks it before adding a
     * second one.
     */
    public boolean locationBeenSetOnMap = false;
    Boolean IsActive = false;
    String consultant_cat_name = "";

    ArrayList<Comment> commentsArrayList = new ArrayList<>();
    /**
     * Page index rather than item count. It goes up by one each time the list is scrolled to its
     * bottom.
     */
    private int commentsOffset = 0;
    /**
     * Becomes true after a page shorter than ten items arrives. From then on, scrolling to the
     * bottom requests nothing more.
     */
    private boolean commentsFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_profile);

        context = this;
        // Reading the extras requires the intent to carry a bundle. When supportCenter is set, the
        // "centerId" extra is not read.
        if (getIntent().getExtras().getBoolean("supportCenter", false)) {
            supportCenter = true;
        } else centerId = getIntent().getExtras().getInt("centerId");

        // When opened to write a comment, the center id comes from "centerD" and the comment
        // dialog opens before the views below are looked up. The view argument is not used by
        // sendCommentClick, and waiting is only needed once the send button is pressed.
        if (getIntent().getExtras().getBoolean("forcomment")) {
            centerId = getIntent().getExtras().getInt("centerD");
            sendCommentClick(this.getWindow().getDecorView().findViewById(R.id.addToFavTv));
        }
        waiting = new WaitingDialog().build(context, "لطفا منتظر بمانید...");

        Utils.showBackBtn(context);
        Utils.instantiateDrawer(context);
        // Support-center profiles recolour Utils.textViewSupport to white once the drawer has been
        // instantiated.
        if (supportCenter)
            Utils.textViewSupport.setTextColor(Color.parseColor("#ffffff"));

        consultantbtn = findViewById(R.id.consultantbtn);
        commentsRecycler = findViewById(R.id.commentsRecycler);
        navigationBtn = findViewById(R.id.navigationBtn);
        navigationContainer = findViewById(R.id.navigationContainer);
        mapContainer = findViewById(R.id.mapContainer);
        pezikato_codeTV = findViewById(R.id.pezikato_codeTV);
        mMapView = findViewById(R.id.mapView);
        textViewPhone = findViewById(R.id.textViewPhone);
        textViewDoctorName = findViewById(R.id.textViewDoctorName);
        special = findViewById(R.id.special);
        city = findViewById(R.id.city);
        address = findViewById(R.id.address);
        bimeha = findViewById(R.id.bimeha);
        subcats = findViewById(R.id.subcats);
        featuresTv = findViewById(R.id.featuresTv);
        mscContainer = findViewById(R.id.mscContainer);
        mscTv = findViewById(R.id.mscTv);
        doctorImage = findViewById(R.id.doctorImage);
        reserveContainer = findViewById(R.id.reserveContainer);
        sendMsgContainer = findViewById(R.id.sendMsgContainer);
        addToFavoriteContainer = findViewById(R.id.addToFavoriteContainer);
        reserveDetailTv = findViewById(R.id.reserveDetailTv);
        addToFavTv = findViewById(R.id.addToFavTv);
        rootView = findViewById(R.id.rootView);
        cityContainer = findViewById(R.id.cityContainer);
        specialContainer = findViewById(R.id.specialContainer);
        phoneContainer = findViewById(R.id.phoneContainer);
        insuranceContainer = findViewById(R.id.insuranceContainer);
        addressContainer = findViewById(R.id.addressContainer);
        subcatsContainer = findViewById(R.id.subcatsContainer);
        description = findViewById(R.id.description);
        adsWebview = findViewById(R.id.adsWebview);
        descriptionContainer = findViewById(R.id.descriptionContainer);
        descriptionFeatureContainer = findViewById(R.id.descriptionFeatureContainer);
        featuresContainer = findViewById(R.id.featuresContainer);
        mainSwipe = findViewById(R.id.mainSwipe);
        reserveDetailsContainer = findViewById(R.id.reserveDetailsContainer);

        LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        commentsRecycler.setLayoutManager(llm);
        // Bottom detection uses canScrollVertically(1). It requests a page only if no comment
        // request is in flight and the last page has not yet been seen.
        commentsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // load the next page when the list reaches its bottom
                if (!recyclerView.canScrollVertically(1)&&!isLoadingComments&&!commentsFinished)
                {
                    commentsOffset++;
                    loadComments(true);
                }
            }
        });

        // Pull-to-refresh is turned off for the user. loadComments still uses the layout's
        // refreshing spinner as a loading indicator.
        mainSwipe.setEnabled(false);
        Utils.setSwipeColorScheme(mainSwipe);

        // Starts the first comment page alongside the profile request. Both responses make an
        // adapter over whatever list commentsArrayList holds at that moment, so their order does
        // not matter for what is shown.
        loadComments(false);

        // Requests the full profile using the stored mobile number and password. While it runs,
        // the shared waiting dialog is shown. A null response, missing data or any JSONException
        // closes the activity.
        DataHelper.get_hc_byId(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), centerId, supportCenter, new DataHelper.onDataGot() {
            @Override
            public void onPreDataGet() {
                waiting.show();
            }

            @Override
            public void onDataGet(final Response response) {
                waiting.hide();
                if (response != null && response.getData() != null)
                    try {
                        JSONObject jsonObject = response.getData().getJSONObject("data");

                        // Attaches an adapter over the current comment list, which loadComments
                        // may already have filled.
                        commentsForUsersAdapter = new CommentsForUsersAdapter(commentsArrayList, context);
                        commentsRecycler.setAdapter(commentsForUsersAdapter);
                        commentsForUsersAdapter.notifyDataSetChanged();

                        // Consultation prices and the minimum time are read only for consultants.
                        // Otherwise the consultant button is tagged -1, so the popup that parses
                        // these values is never opened.
                        if (jsonObject.getBoolean("is_consultant")) {
                            consultant_cat_name = jsonObject.getString("consultant_cat");
                            reserveContainer.setVisibility(View.VISIBLE);
                            voicePrice = jsonObject.getString("voice_price_per_min");
                            ChatPrice = jsonObject.getString("chat_price");
                            minTime = jsonObject.getString("min_time");
                        }
                        // The literal joins a label to the server's code with a zero-width
                        // non-joiner.
                        pezikato_codeTV.setText("کد پزیکاتویی :\u200c " + jsonObject.getString("pezikato_code"));
                        // The reserve-details row is hidden for every profile.
                        reserveDetailsContainer.setVisibility(View.GONE);
                        ArrayList<Insurance> insurances = new ArrayList<>();
                        JSONArray insurJArray = jsonObject.getJSONArray("insurances");
                        for (int i = 0; i < insurJArray.length(); i++) {
                            insurances.add(new Insurance(insurJArray.getJSONObject(i).getInt("id")
                                    , insurJArray.getJSONObject(i).getString("name")));
                        }
                        ArrayList<SubCat> subCats = new ArrayList<>();
                        JSONArray subCatsJArray = jsonObject.getJSONArray("subCats");
                        for (int i = 0; i < subCatsJArray.length(); i++) {
                            subCats.add(new SubCat(subCatsJArray.getJSONObject(i).getInt("id")
                                    , subCatsJArray.getJSONObject(i).getString("name")));
                        }

                        // Reserving is disabled when the server says the center cannot be reserved
                        // or that the center must pay. The first child of the container's first
                        // child is greyed and tagged -1, and requestNobatClick checks that tag.
                        if (!jsonObject.getBoolean("canReserve") || jsonObject.getBoolean("center_should_pay")) {
                            ((ViewGroup) reserveContainer.getChildAt(0)).getChildAt(0).setBackgroundResource(R.drawable.img_grey_dark);
                            ((ViewGroup) reserveContainer.getChildAt(0)).getChildAt(0).setTag(-1);

                            // Within this branch the message action is also disabled unless the
                            // profile is the support center. The second clause adds no case beyond
                            // the first.
                            if (!supportCenter || (!supportCenter && jsonObject.getBoolean("center_should_pay"))) {
                                ((ViewGroup) sendMsgContainer.getChildAt(0)).getChildAt(0).setBackgroundResource(R.drawable.img_grey_dark);
                                ((ViewGroup) sendMsgContainer.getChildAt(0)).getChildAt(0).setTag(-1);
                            }
                        }

                        // The button always becomes visible. For non-consultants it is greyed and
                        // tagged -1, and its click handler turns that tag into a toast.
                        consultantbtn.setVisibility(View.VISIBLE);
                        if (!jsonObject.getBoolean("is_consultant")) {
                            consultantbtn.setTag(-1);
                            consultantbtn.setBackgroundResource(R.drawable.img_grey_dark);
                        }
                        consultantbtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tag of -1 means the consultation service is off for this
                                // center. An untagged button passes this check.
                                if (consultantbtn.getTag() != null && Integer.parseInt(consultantbtn.getTag().toString()) == -1) {
                                    Toast.makeText(context, "مشاوره آنلاین برای این مرکز فعال نمی‌باشد.", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // Opens the popup only when the stored user's first and last names
                                // are not the text "null". Otherwise it offers a jump to
                                // ProfileActivity.
                                if (canHaveCuns()) {
                                    OpenConsultantPopup(v);
                                } else {
                                    final YesNoDialog dial = new YesNoDialog().build(context);
                                    dial.setNo("بستن", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dial.hide();
                                        }
                                    });
                                    dial.setYes("تکمیل پروفایل", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dial.hide();
                                            Statics.gotoActivity(context, ProfileActivity.class, true);
                                        }
                                    });
                                    dial.setQuestion("برای برقراری ارتباط با مشاوران لطفا اطلاعات " +
                                            "حساب خود را در قسمت پروفایل تکمیل نمایید");
                                    dial.show();
                                }
                            }
                        });
                        // With the "Consultant" extra the popup opens on its own by simulating a
                        // click. The same tag and profile checks as a manual tap apply.
                        if (getIntent().getExtras().getBoolean("Consultant", false)) {
                            new Handler().postAtTime(new Runnable() {
                                @Override
                                public void run() {
                                    consultantbtn.callOnClick();
                                }
                            }, 500);
                        }

                        // Builds the shared center from the response, including the insurance and
                        // subcategory lists parsed above.
                        center = new Center(jsonObject.getInt("id"), jsonObject.getString("f_name")
                                , jsonObject.getString("l_name"), jsonObject.getString("name")
                                , jsonObject.getString("city"), jsonObject.getString("feature")
                                , jsonObject.getString("image_url"), jsonObject.getString("lat")
                                , jsonObject.getString("lng"), "", jsonObject.getString("type_flag")
                                , jsonObject.getString("catName"), jsonObject.getString("tell")
                                , jsonObject.getBoolean("isFav"), jsonObject.getString("address")
                                , jsonObject.getString("msc"), insurances, subCats
                                , jsonObject.getString("description"), jsonObject.getString("main_cat"));

                        // the map may already be ready before the center data arrives; then the
                        // map is hidden here when the center has no coordinates
                        if (!locationBeenSetOnMap && googleMap != null) {
                            // With coordinates present, the marker goes at the parsed latitude and
                            // longitude, and the camera zooms to level 13 on it.
                            if (center.getLat().equals("null") || center.getLng().equals("null")) {
                                navigationContainer.setBackgroundResource(R.drawable.img_grey_dark);
                                navigationBtn.setClickable(false);
                                mapContainer.setVisibility(View.GONE);
                            } else {
                                googleMap.addMarker(new MarkerOptions()
                                        .draggable(false)
                                        .title(center.getPropetionalName())
                                        .position(new LatLng(Double.parseDouble(center.getLat()), Double.parseDouble(center.getLng())))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker2)));
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(center.getLat()), Double.parseDouble(center.getLng())), 13));
                            }
                        }
                        // Runs last because it reads the center that was just built.
                        setValues();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        finish();
                    }
                else finish();
            }
        });

        mMapView.getViewTreeObserver();
        // Map setup is postponed by 350 ms after onCreate. MapsInitializer is called before the
        // MapView gets its onCreate and onResume, and only then is the map requested.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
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
                    public void onMapReady(GoogleMap googleMap) {
                        // Zoom controls, the map toolbar and the my-location layer are all
                        // switched off, leaving a static preview.
                        googleMap.getUiSettings().setZoomControlsEnabled(false);
                        googleMap.getUiSettings().setMapToolbarEnabled(false);
                        googleMap.setMyLocationEnabled(false);
                        // org.json's getString turns a JSON null into the text "null". That is why
                        // the coordinates are compared against "null" as well as Java null.
                        // Without coordinates the map is hidden and navigation is made
                        // unclickable. Before the center arrives, the profile response does this instead.
                        if (center != null && (center.getLat() == null || center.getLat().equals("null") || center.getLng() == null || center.getLng().equals("null"))) {
                            navigationContainer.setBackgroundResource(R.drawable.img_grey_dark);
                            navigationBtn.setClickable(false);
                            mapContainer.setVisibility(View.GONE);
                        } else if (center != null) {
                            // Marks the marker as placed so that a later profile response does not
                            // add another.
                            locationBeenSetOnMap = true;
                            googleMap.addMarker(new MarkerOptions()
                                    .draggable(false)
                                    .title(center.getPropetionalName())
                                    .position(new LatLng(Double.parseDouble(center.getLat()), Double.parseDouble(center.getLng())))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker2)));
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(center.getLat()), Double.parseDouble(center.getLng())), 13));
                        }
                        // Stored only after the marker step, so the profile-response path sees it
                        // only once this callback has finished.
                        DoctorProfileActivity.this.googleMap = googleMap;
                    }
                });
            }
        }, 350);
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

    private boolean isLoadingComments;
    private String minTime = "0";
    /**
     * Fetches one comment page for centerId at page index commentsOffset. isAppending false
     * replaces the list, and true adds the page to the end. The swipe spinner shows while the
     * request runs.
     */
    private void loadComments(final boolean isAppending)
    {
        // Set before the request so that the scroll listener does not start a second page while
        // this one is pending.
        isLoadingComments = true;
        Log.d("offset comment",commentsOffset+"..");
        DataHelper.getCommentsForUsers(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), 0, commentsOffset, centerId, new DataHelper.onDataGot() {
            @Override
            public void onPreDataGet() {
                mainSwipe.setRefreshing(true);
            }

            @Override
            public void onDataGet(final Response response) {
                mainSwipe.setRefreshing(false);
                // On a fresh load the old list is emptied and a new list object replaces it. The
                // adapter is then rebuilt below so that it shows the new list.
                if (!isAppending)
                {
                    commentsArrayList.clear();
                    commentsArrayList = new ArrayList<>();
                }
                try {
                    if(response==null||response.getData()==null) return;
                    JSONArray jsonArray = response.getData().getJSONArray("data");
                    // a page shorter than 10 items is the last one
                    if (jsonArray.length() < 10)
                    {
                        commentsFinished = true;
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {

                        // The comment id, user_id and verified fields come as strings and are
                        // turned into ints with Integer.parseInt. The fourth constructor argument
                        // is always 0.
                        commentsArrayList.add(new Comment(jsonArray.getJSONObject(i).getString("name")
                                , jsonArray.getJSONObject(i).getString("comment")
                                , Integer.parseInt(jsonArray.getJSONObject(i).getString("id"))
                                , 0, centerId
                                , Integer.parseInt(jsonArray.getJSONObject(i).getString("user_id"))
                                , Integer.parseInt(jsonArray.getJSONObject(i).getString("verified"))));
                    }
                } catch (JSONException e) {e.printStackTrace();}
                // When appending, no new adapter is made. Only notifyDataSetChanged is called on
                // the current one.
                if (!isAppending)
                {
                    commentsForUsersAdapter = new CommentsForUsersAdapter(commentsArrayList, context);
                    commentsRecycler.setAdapter(commentsForUsersAdapter);
                }


                commentsForUsersAdapter.notifyDataSetChanged();
                isLoadingComments = false;
            }
        });
    }

    /**
     * Builds and shows the consultation dialog. It needs center, ChatPrice, voicePrice and minTime
     * from a consultant profile response. It writes type, IsInstant, MDate and meetingStartTime,
     * which the confirm button sends to ReserveConsultant.
     */
    private void OpenConsultantPopup(View v) {
        // The result dialog is created up front so that the reservation callback can fill and show
        // it later.
        final Dialog msgdial = Statics.getCleanDialog(context, R.layout.dialog_msg);


        final String[] columnNames = new String[]{"مشاوره صوتی", "مشاوره متنی"};

        final Dialog dial = Statics.getCleanDialog2(context, R.layout.dialog_consulting_services);

        // These widget fields are reassigned every time the popup opens, so they always point into
        // the newest dialog.
        chat_det_layout = (LinearLayout) dial.findViewById(R.id.chat);
        call_det_layout = (LinearLayout) dial.findViewById(R.id.call);
        chat_mony = dial.findViewById(R.id.mony_for_chat_per_min);
        call_mony = dial.findViewById(R.id.mony_for_call_per_min);
        all_mony = dial.findViewById(R.id.all_m);
        IncreaseMony = dial.findViewById(R.id.add_mony);
        emediatly = dial.findViewById(R.id.chBox);
        timeLayout = dial.findViewById(R.id.time_layout);
        Dateselector = dial.findViewById(R.id.dateBtn);
        TimeSelector = dial.findViewById(R.id.HourBtn);
        okBtn = dial.findViewById(R.id.okBtnn);
        voiceBtn = dial.findViewById(R.id.status2);
        chatBtn = dial.findViewById(R.id.status3);

        typeBg = dial.findViewById(R.id.typeBg);

        RelativeLayout typeSelectBtn = dial.findViewById(R.id.typeSelectBtn);
        TextView nameTv = dial.findViewById(R.id.name);
        TextView catNameTv = dial.findViewById(R.id.catName);

        final CircleImageView image = dial.findViewById(R.id.image);

        nameTv.setText(center.getPropetionalName());
        catNameTv.setText(consultant_cat_name);

        // Only image URLs longer than four characters are fetched. The downloaded bitmap is cached
        // on center, so a later opening reuses it without downloading again.
        if (center.getImage_url().length() > 4) {
            if (center.getImgBmp() == null) {
                Statics.getImageFromUrl(context, image, center.getImage_url(), new Statics.onImgDownload() {
                    @Override
                    public void onPreDownload() {

                    }

                    @Override
                    public void onDownload(Bitmap other_img) {
                        if (other_img != null) {
                            image.setImageBitmap(other_img);
                            center.setImgBmp(other_img);
                        }
                    }
                });
            } else image.setImageBitmap(center.getImgBmp());
        }


        // Reset on every opening. These defaults are what the request sends when "immediately" is
        // ticked or no picker was used.
        MDate = "2090-02-02";
        meetingStartTime = "08:00";
        // Shows "..." until updateGeneralInfo answers. It then shows User.getUserCredit formatted
        // by Statics.getNumberWithComma.
        all_mony.setText("...");
        DataHelper.updateGeneralInfo(context, new DataHelper.onDataGot() {
            @Override
            public void onPreDataGet() {

            }

            @Override
            public void onDataGet(Response response) {

                all_mony.setText(Statics.getNumberWithComma(String.valueOf(User.getUserCredit(context))));
            }
        });

        ImageView btnBack = dial.findViewById(R.id.btnClose);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dial.hide();

            }
        });


        // Ticking hides the date and time row and sets IsInstant to 1. Unticking restores the row
        // and sets 0.
        emediatly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    IsInstant = 1;
                    timeLayout.setVisibility(View.GONE);

                } else {
                    timeLayout.setVisibility(View.VISIBLE);
                    IsInstant = 0;
                }
            }
        });


        chat_det_layout.setVisibility(View.GONE);
        call_det_layout.setVisibility(View.VISIBLE);

        // Each tap flips type, for example 2 to 1. It then slides the highlight and shows the chat
        // section for 1 or the call section for 2.
        typeSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = type == 1 ? 2 : 1;
                moveBtnBg();
                if (type == 2) {
                    chat_det_layout.setVisibility(View.GONE);
                    call_det_layout.setVisibility(View.VISIBLE);
                } else {
                    chat_det_layout.setVisibility(View.VISIBLE);
                    call_det_layout.setVisibility(View.GONE);
                }
            }
        });


        // The price is highlighted in red at a size from Statics.PXtoDP(context, 14), inserted as
        // a font size attribute.
        chat_mony.setText(Html.fromHtml("هزینه مشاوره متنی(چت) برای هر موضوع <font size='" + Statics.PXtoDP(context, 14) + "px' color='#e53935'>" +
                Statics.getNumberWithComma(ChatPrice) +
                "</font> ریال می‌باشد. زمان پایان هر مشاوره توسط مشاور تعیین می‌گردد.")
        );

        // The upfront charge is voicePrice times minTime. For example, 2000 per minute with
        // minTime 5 shows 10000 for the first minutes, then 2000 per further minute. Both strings
        // must parse as ints here.
        call_mony.setText(Html.fromHtml("هزینه مشاوره صوتی برای " + minTime + "دقیقه اول" +
                " <font size='" + Statics.PXtoDP(context, 14) + "px' color='#e53935'>" +
                Statics.getNumberWithComma(String.valueOf(Integer.parseInt(voicePrice) * Integer.parseInt(minTime))) +
                "</font> ریال " + " از حساب شما کسر، و پس از آن به ازای هر دقیقه <font size='" + Statics.PXtoDP(context, 14) + "px' color='#e53935'>" + Statics.getNumberWithComma(voicePrice)
                + "</font> ریال می‌باشد.")
        );


        // After a credit top-up the balance label is refreshed from the stored credit.
        IncreaseMony.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openIncreaseCreditDialog(context, new Utils.OnCreditUpdate() {
                    @Override
                    public void onUpdate() {
                        all_mony.setText(Statics.getNumberWithComma(String.valueOf(User.getUserCredit(context))));
                    }
                });
            }
        });


        TimeSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianCalendar now = new PersianCalendar();

                // The picker opens at 8:00 in 24-hour mode. A pick such as 14 and 30 becomes
                // "14:30" and replaces the button caption, which the confirm check compares
                // against its initial literal.
                TimePickerDialog tpd = TimePickerDialog.newInstance(
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                                meetingStartTime = Statics.getTwoDigitInt(hourOfDay) + ":" + Statics.getTwoDigitInt(minute);
                                TimeSelector.setText(meetingStartTime);
                                Log.d("ttime", meetingStartTime);
                            }
                        },
                        8,
                        0,
                        true
                );
                tpd.show(((Activity) context).getFragmentManager(), "Datepickerdialog");
            }
        });


        Dateselector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PersianCalendar now = new PersianCalendar();

                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {


                                DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                                java.util.Date nowDate = new java.util.Date();
                                Calendar c = Calendar.getInstance();
                                // the picker's month is zero-based
                                int[] list = JDF.jalali_to_gregorian(year, ++monthOfYear, dayOfMonth);
                                c.set(Calendar.YEAR, list[0]);
                                c.set(Calendar.MONTH, list[1] - 1);
                                c.set(Calendar.DAY_OF_MONTH, list[2]);
                                Date time = new Date();
                                time.setTime(c.getTimeInMillis());
                                Log.d("datee", dateFormat.format(nowDate) + "-" + dateFormat.format(time));
                                Log.d("datee", nowDate.compareTo(time) + ".");
                                if (nowDate.compareTo(time) > 0) {
                                    Toast.makeText(context, "تاریخی که انتخاب نموده اید گذشته است لطفا دوباره سعی کنید!", Toast.LENGTH_LONG).show();
                                } else {
                                    // The caption uses the month after the increment above. For
                                    // example, a picked month index of 2 appears as 3.
                                    Dateselector.setText(year + "/" + monthOfYear + "/" + dayOfMonth);
                                    Roozh roozh = new Roozh();
                                    // MDate comes from a second conversion through Roozh, joined
                                    // with dashes and no zero padding, so a month of 3 and day of
                                    // 5 end in "-3-5".
                                    roozh.PersianToGregorian(year, monthOfYear, dayOfMonth);
                                    Log.d("datttte", roozh.getYear() + " " + roozh.getMonth() + " " + roozh.getDay());
                                    MDate = roozh.getYear() + "-" + roozh.getMonth() + "-" + roozh.getDay();


                                }
                            }
                        },
                        now.getPersianYear(),
                        now.getPersianMonth(),
                        now.getPersianDay()
                );
                datePickerDialog.show(((Activity) context).getFragmentManager(), "Datepickerdialog");


            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing first name blocks the request and offers the profile screen
                // instead.
                if (User.getUserData(context).getFirst_name() == null || User.getUserData(context).getFirst_name().length() == 0) {
                    final YesNoDialog dial = new YesNoDialog().build(context);
                    dial.setNo("بستن", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial.hide();
                        }
                    });
                    dial.setYes("تکمیل پروفایل", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial.hide();
                            Statics.gotoActivity(context, ProfileActivity.class, true);
                        }
                    });
                    dial.setQuestion("برای برقراری ارتباط با مشاوران لطفا اطلاعات " +
                            "حساب خود را در قسمت پروفایل تکمیل نمایید");
                    dial.show();
                    return;
                }


                // Because && binds tighter than ||, the request proceeds when both a time and a
                // date have been picked, or when "immediately" is ticked whatever the captions
                // show.
                if (!TimeSelector.getText().equals("انتخاب ساعت") && !Dateselector.getText().equals("انتخاب تاریخ") || emediatly.isChecked()) {
                    // The amount shown is ChatPrice for type 1, or voicePrice times minTime for
                    // voice. This matches the price texts above.
                    final YesNoDialog yesNoDialog = new YesNoDialog().build(context).setQuestion("شما درخواست مشاوره " + (type == 1 ? "متنی" : "صوتی") + " داده‌اید و مبلغ "
                            + Statics.getNumberWithComma(type == 1 ? ChatPrice : String.valueOf(Integer.parseInt(voicePrice) * Integer.parseInt(minTime)))
                            + " ریال از کیف‌پول شما کسر خواهد شد.");
                    yesNoDialog.setCancelable(true);
                    yesNoDialog.setNo("بستن", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            yesNoDialog.hide();
                        }
                    });
                    yesNoDialog.setYes("تایید", new View.OnClickListener() {
                        WaitingDialog waitingDialog;

                        @Override
                        public void onClick(View v) {
                            waitingDialog = new WaitingDialog().build(context, "لطفا منتظر بمانید...");
                            yesNoDialog.hide();
                            waitingDialog.show();


                            // All values are sent as strings: centerId, type, IsInstant as "0" or
                            // "1", MDate and meetingStartTime.
                            DataHelper.ReserveConsultant(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), String.valueOf(centerId), String.valueOf(type), String.valueOf(IsInstant), MDate, meetingStartTime, new DataHelper.onDataGot() {
                                @Override
                                public void onPreDataGet() {

                                }


                                @Override
                                public void onDataGet(final Response response) {
                                    waitingDialog.hide();
                                    try {
                                        if (response == null || response.getData() == null) {
                                            Toast.makeText(context, "قادر به دریافت اطلاعات نیستیم", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        JSONObject jsonObject = response.getData();
                                        MSG = jsonObject.getString("msg");
                                        msgTxv = msgdial.findViewById(R.id.txv);

                                        Button increaseBtn = (Button) msgdial.findViewById(R.id.increase);
                                        Button cancelBtn = (Button) msgdial.findViewById(R.id.cancelBtn);
                                        MaterialRippleLayout increaseRipple = (MaterialRippleLayout) msgdial.findViewById(R.id.increaseRipple);
                                        MaterialRippleLayout cancelRipple = (MaterialRippleLayout) msgdial.findViewById(R.id.cancelRipple);


                                        // Status -1 shows the increase-credit button in the result
                                        // dialog. Status -2 hides it. Any other status turns the
                                        // cancel button into an orange confirm button that opens
                                        // the consultation chat.
                                        if (jsonObject.getInt("status") == -1) {
                                            increaseRipple.setVisibility(View.VISIBLE);
                                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    msgdial.hide();
                                                }
                                            });

                                        } else if (jsonObject.getInt("status") == -2) {
                                            increaseRipple.setVisibility(View.GONE);
                                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    msgdial.hide();
                                                }
                                            });

                                        } else {
                                            increaseRipple.setVisibility(View.GONE);

                                            cancelBtn.setText("تایید");
                                            cancelBtn.setTextColor(Color.parseColor("#ffffff"));
                                            cancelBtn.setBackgroundResource(R.drawable.btn_orange_enable_flat);

                                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    msgdial.hide();
                                                    try {
                                                        // The reservation id is read from the response's
                                                        // "data" field and handed to ConsultingChatActivity,
                                                        // together with the center's name, image, category
                                                        // and id.
                                                        String reserveId = response.getData().getString("data");
                                                        Intent i = new Intent(context, ConsultingChatActivity.class);
                                                        i.putExtra("reserve_id", reserveId);
                                                        i.putExtra("name", center.getPropetionalName());
                                                        i.putExtra("image_url", center.getImage_url());
                                                        i.putExtra("catName", center.getMainCat());
                                                        i.putExtra("centerid", centerId);
                                                        context.startActivity(i);
                                                        ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }


                                                }
                                            });
                                        }
                                        // Closes the result dialog and opens the top-up dialog. On
                                        // success the popup's balance label is updated.
                                        increaseBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                msgdial.hide();
                                                Utils.openIncreaseCreditDialog(context, new Utils.OnCreditUpdate() {
                                                    @Override
                                                    public void onUpdate() {
                                                        all_mony.setText(Statics.getNumberWithComma(String.valueOf(User.getUserCredit(context))));
                                                    }
                                                });


                                            }
                                        });


                                        msgTxv.setText(MSG);

                                        ImageView btnBack = (ImageView) msgdial.findViewById(R.id.btnClose);

                                        btnBack.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                msgdial.hide();


                                            }
                                        });

                                        msgdial.show();
                                        // Only status 1 refreshes the cached general info and the
                                        // drawer's credit label and closes the consultation
                                        // dialog. Other statuses leave the consultation dialog
                                        // open behind the result.
                                        if (jsonObject.getInt("status") == 1) {
                                            DataHelper.updateGeneralInfo(context, null);
                                            Utils.updateDrawerCreditTV(context);
                                            dial.hide();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    });
                    yesNoDialog.show();
                } else {
                    Toast.makeText(DoctorProfileActivity.this, "لطفا زمان مشاوره را تعیین نمایید.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dial.show();
    }


    /**
     * Slides the type highlight horizontally by 125 dp converted to pixels. It is called after
     * type has already been flipped.
     */
    private void moveBtnBg() {
        int[] width = new int[]{Statics.DPtoPX(context, 125)};

        // For type 1 the highlight moves from 0 to the full width. For type 2 it moves from the
        // width back to 0.
        TranslateAnimation animation = new TranslateAnimation(type == 1 ? 0 : width[0], type == 1 ? width[0] : 0, 0, 0);
        animation.setDuration(500);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());

        // Keeps the highlight at its end position, since the animation does not move the view's
        // layout.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Text colours switch when the slide begins. The selected label turns white and
                // the other turns grey.
                if (type == 2) {
                    chatBtn.setTextColor(Color.parseColor("#555555"));
                    voiceBtn.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    voiceBtn.setTextColor(Color.parseColor("#555555"));
                    chatBtn.setTextColor(Color.parseColor("#ffffff"));
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        typeBg.startAnimation(animation);
    }

    /**
     * Copies the shared center into the profile views, hides rows that have no value, loads the
     * image and requests ads. It must run after center is built.
     */
    private void setValues() {

        textViewPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the dialer with the center's phone number through a "tel" URI. The call
                // itself is not placed.
                startActivity(new Intent(android.content.Intent.ACTION_DIAL, Uri.fromParts("tel", center.getTell(), null)));
            }
        });

        if (center.isFav()) {
            addToFavTv.setText("حذف از لیست دلخواه");
        }

        Utils.initTitle(center.getPropetionalName());

        textViewDoctorName.setText(center.getPropetionalName());
        // Phone rows are hidden when the value is null, the text "null" or empty. Otherwise the
        // number is shown with Persian digits.
        if (center.getTell() == null || center.getTell().equals("null") || center.getTell().length() == 0)
            phoneContainer.setVisibility(View.GONE);
        else textViewPhone.setText(Statics.getPersianNumber(center.getTell()));
        special.setText(center.getMainCat());
        if (center.getAddress() == null || center.getAddress().length() == 0 || center.getAddress().equals("null"))
            addressContainer.setVisibility(View.GONE);
        else address.setText(center.getAddress());
        if (center.getCity().length() == 0 || center.getCity().equals("null"))
            cityContainer.setVisibility(View.GONE);
        else city.setText(center.getCity());
        if (center.getMsc() == null || center.getMsc().length() == 0 || center.getMsc().equals("null"))
            mscContainer.setVisibility(View.GONE);
        else mscTv.setText(center.getMsc());


        // This placeholder text stays only until the list check below. If there are insurances the
        // text is cleared and rebuilt; if there are none, the row is hidden.
        bimeha.setText(Html.fromHtml("<font color='#aaaaaa'>بیمه های تحت پوشش :</font> : -"));
        if (center.getInsurances().size() > 0) {
            bimeha.setText("");
            // The first name gets the grey label and later ones follow after an Arabic comma and a
            // non-breaking space. For example, two insurances A and B read as label, A، B.
            for (int i = 0; i < center.getInsurances().size(); i++) {
                if (i == 0)
                    bimeha.append(Html.fromHtml("<font color='#aaaaaa'>بیمه های تحت پوشش : </font>" + center.getInsurances().get(i).getName()));
                else
                    bimeha.append(Html.fromHtml("،&nbsp;" + center.getInsurances().get(i).getName()));
            }
        } else if (center.getInsurances().size() == 0) insuranceContainer.setVisibility(View.GONE);
        subcats.setText(Html.fromHtml("<font color='#aaaaaa'>تخصص :</font> : -"));
        if (center.getSubCats().size() > 0) {
            subcats.setText("");
            for (int i = 0; i < center.getSubCats().size(); i++) {
                if (i == 0)
                    subcats.append(Html.fromHtml("<font color='#aaaaaa'>تخصص : </font>" + center.getSubCats().get(i).getName()));
                else
                    subcats.append(Html.fromHtml("،&nbsp;" + center.getSubCats().get(i).getName()));
            }
        } else if (center.getSubCats().size() == 0)
            subcatsContainer.setVisibility(View.GONE);
        // Example: a description "x" with a feature "null" fails the first clause but passes the
        // second, so it enters. The inner checks then show only the description and hide the
        // features row.
        if (
                (!center.getDescription().equals("null") && !center.getFeature().equals("null"))
                        ||
                        (!center.getDescription().equals("") && !center.getFeature().equals(""))
                ) {
            if (!center.getDescription().equals("null") && !center.getDescription().equals("")) {
                if (!center.getFeature().equals("null") && !center.getFeature().equals("")) {
                    featuresTv.setText(Html.fromHtml("<font color='#aaaaaa'>ساعات و روزهای مشاوره : </font>" +
                            center.getFeature()));
                    description.setText(Html.fromHtml("<font color='#aaaaaa'>توضیحات : </font>" +
                            center.getDescription()));
                } else {
                    description.setText(Html.fromHtml("<font color='#aaaaaa'>توضیحات : </font>" +
                            center.getDescription()));
                    featuresContainer.setVisibility(View.GONE);
                }
            } else {
                featuresTv.setText(Html.fromHtml("<font color='#aaaaaa'>ساعات و روزهای مشاوره : </font>" +
                        center.getFeature()));
                descriptionContainer.setVisibility(View.GONE);
            }
        } else {
            descriptionFeatureContainer.setVisibility(View.GONE);
        }

        // Same as in the popup: URLs of four characters or fewer are skipped, and the bitmap
        // cached on center is reused.
        if (center.getImage_url().length() > 4) {
            if (center.getImgBmp() == null) {
                Statics.getImageFromUrl(context, doctorImage, center.getImage_url(), new Statics.onImgDownload() {
                    @Override
                    public void onPreDownload() {

                    }

                    @Override
                    public void onDownload(Bitmap other_img) {
                        if (other_img != null) {
                            doctorImage.setImageBitmap(other_img);
                            center.setImgBmp(other_img);
                        }
                    }
                });
            } else doctorImage.setImageBitmap(center.getImgBmp());
        }

        String subcatIds = "";

        // Joins subcategory ids with commas. For example, ids 3 and 7 give "3,7".
        for (int i = 0; i < center.getSubCats().size(); i++) {
            if (i != 0)
                subcatIds += ",";
            subcatIds += center.getSubCats().get(i).getId();
        }

        // Ads are requested for the center's main category and the joined subcategory ids. An
        // empty string goes in the slot before them.
        DataHelper.loadAds(context, adsWebview, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), ""
                , "" + center.getMain_cat_id(), subcatIds);
    }


    /**
     * Opens a dialog for writing a comment on centerId. It can be reached from a layout click or
     * directly from onCreate. The view argument is not read.
     */
    public void sendCommentClick(View view) {
        final Dialog dialog = Statics.getCleanDialog(context, R.layout.dialog_send_msg);
        MyTextView dialTitle = dialog.findViewById(R.id.dialTitle);
        final EditText editText = dialog.findViewById(R.id.editTextMsg);

        ImageView btnClose = dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.hide();
            }
        });

        dialTitle.setText("ارسال نظر");

        dialog.findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DataHelper.sendCommentForCenter(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), centerId, editText.getText().toString(), 0, new DataHelper.onDataGot() {
                    @Override
                    public void onPreDataGet() {
                        // The dialog closes as soon as the request starts, and the shared waiting
                        // dialog takes its place.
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


    public void btnSendMsg(View view) {
        // The tag of -1 is set by the profile response when messaging is disabled. Otherwise it
        // opens ChatActivity for the loaded center's id, so it needs center to be loaded.
        if (view.getTag() != null && Integer.parseInt(view.getTag().toString()) == -1) {
            Toast.makeText(context, "ارسال پیام برای این مرکز غیرفعال می‌باشد", Toast.LENGTH_LONG).show();
        } else {
            Intent i = new Intent(context, ChatActivity.class);
            i.putExtra("centerId", center.getId());
            i.putExtra("isUserCenter", true);
            i.putExtra("centerName", center.getPropetionalName());
            startActivity(i);
        }
    }

    /**
     * Asks for confirmation, then sends an appointment request for centerId. A tag of -1 from the
     * profile response blocks this with a toast.
     */
    public void requestNobatClick(View view) {
        if (view.getTag() != null && Integer.parseInt(view.getTag().toString()) == -1) {
            Toast.makeText(context, "درخواست نوبت برای این مرکز غیرفعال می‌باشد", Toast.LENGTH_LONG).show();
        } else {
            YesNoDialog dial = new YesNoDialog().build(context).setQuestion("درخواست نوبت بدین صورت می‌باشد که پس از درخواست شما، مرکز برای شما تاریخ و زمان نوبت را مشخص نموده و به شما اطلاع داده خواهد شد.");

            dial.setNo(null);

            dial.setYes("تایید درخواست نوبت", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dial.hide();
                    DataHelper.reserve(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword()
                            , centerId + "", new DataHelper.onDataGot() {
                        @Override
                        public void onPreDataGet() {
                            waiting.show();
                        }

                        @Override
                        public void onDataGet(Response response) {
                            waiting.hide();
                            if (response != null && response.getData() != null)
                                try {
                                    // Status 1 first refreshes the cached general info and then
                                    // shows the success dialog. Any other status shows the
                                    // server's "msg" text.
                                    if (response.getData().getInt("status") == 1) {
                                        DataHelper.updateGeneralInfo(context, new DataHelper.onDataGot() {
                                            @Override
                                            public void onPreDataGet() {

                                            }

                                            @Override
                                            public void onDataGet(Response response) {
                                                YesNoDialog yesNoDialog = new YesNoDialog().build(context).setQuestion("نوبت شما با موفقیت ثبت گردید. در بخش نوبت ها\u200c در صفحه اصلی می توانید از آخرین وضعیت نوبت های خود مطلع شوید.");
                                                yesNoDialog.setNo(null);
                                                yesNoDialog.setYes("بستن", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        yesNoDialog.hide();
                                                    }
                                                });
                                                yesNoDialog.show();
                                            }
                                        });

                                    } else
                                        Toast.makeText(context, response.getData().getString("msg"), Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    Toast.makeText(context, "خطا در ثبت نوبت ! دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                            else
                                Toast.makeText(context, "خطا در ثبت نوبت ! دوباره تلاش نمایید", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
            dial.show();
        }
    }

    /**
     * Toggles favorite state by center.isFav. For either direction, the flag and label change only
     * after the follow-up updateGeneralInfo call answers, and the waiting dialog closes at that
     * same point.
     */
    public void addToFavClick(View view) {
        if (!center.isFav()) {
            DataHelper.addTofavorite(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), center.getId(), new DataHelper.onDataGot() {
                @Override
                public void onPreDataGet() {
                    waiting.show();
                }

                @Override
                public void onDataGet(Response response) {
                    DataHelper.updateGeneralInfo(context, new DataHelper.onDataGot() {
                        @Override
                        public void onPreDataGet() {

                        }

                        @Override
                        public void onDataGet(Response response) {
                            waiting.hide();
                            center.setFav(true);
                            Toast.makeText(context, center.getPropetionalName()
                                    + " به لیست دلخواه شما افزوده گردید", Toast.LENGTH_LONG).show();
                            addToFavTv.setText("حذف از لیست دلخواه");
                        }
                    });
                }
            });
        } else {
            DataHelper.removeFromFavorite(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), center.getId(), new DataHelper.onDataGot() {
                @Override
                public void onPreDataGet() {
                    waiting.show();
                }

                @Override
                public void onDataGet(Response response) {
                    DataHelper.updateGeneralInfo(context, new DataHelper.onDataGot() {
                        @Override
                        public void onPreDataGet() {

                        }

                        @Override
                        public void onDataGet(Response response) {
                            waiting.hide();
                            center.setFav(false);
                            Toast.makeText(context, center.getPropetionalName()
                                    + " از لیست دلخواه شما حذف گردید", Toast.LENGTH_LONG).show();
                            addToFavTv.setText("افزودن به لیست دلخواه");
                        }
                    });
                }
            });
        }
    }

    public void navigateClick(View view) {
        // Builds a Google Maps directions URL with the center's latitude and longitude as the
        // destination. Restricting it to the Maps app package means only that app can handle the
        // intent.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?daddr=" + center.getLat() + "," + center.getLng()));
        intent.setPackage("com.google.android.apps.maps");
        startActivity(intent);
    }

    /**
     * Returns false when the stored first or last name is the literal text "null". Empty names
     * pass this check, and okBtn checks for them separately.
     */
    public Boolean canHaveCuns() {

        if (
                User.getUserData(context).getFirst_name().equals("null") ||
                        User.getUserData(context).getLast_name().equals("null")
                )
            return false;
        return true;
    }
}
