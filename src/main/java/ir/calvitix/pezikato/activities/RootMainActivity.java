/*
 * Builds the app's root screen. onCreate reads cached general info through loadBasicData to fill a
 * five-page ViewPager, and ties the five footer containers to pages 0–4, highlighting the selected
 * one. It also sends the Firebase token, can open a center profile straight away from intent
 * extras, asks for storage permissions and downloads a loading GIF into the pezikato folder. When
 * the call service connects, onServiceConnected starts the Sinch client with a UUID, first
 * registering a fresh one with the server when the two stored UUIDs differ. onActivityResult takes
 * a picked image (gallery on LOAD_IMAGE, EasyImage otherwise), scales it and rotates it by EXIF,
 * then re-saves it through saveBitmap, which sets attachCameraBmpFile. It then uploads that file
 * as the profile image and refreshes general info, so saveBitmap must run before each upload.
 */
package ir.calvitix.pezikato.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sinch.android.rtc.SinchError;

import ir.calvitix.myutils.utils.DbHandler;
import ir.calvitix.myutils.utils.Response;
import ir.calvitix.myutils.utils.Statics;
import ir.calvitix.myutils.utils.WaitingDialog;
import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.fragments.FragmentConnection;
import ir.calvitix.pezikato.fragments.FragmentConversation;
import ir.calvitix.pezikato.fragments.FragmentFavorite;
import ir.calvitix.pezikato.fragments.FragmentHistory;
import ir.calvitix.pezikato.fragments.FragmentProfile;
import ir.calvitix.pezikato.fragments.FragmentSearchRoot;
import ir.calvitix.pezikato.models.Center;
import ir.calvitix.pezikato.models.CenterMinimal;
import ir.calvitix.pezikato.models.Conversation;
import ir.calvitix.pezikato.models.Reserve;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.third.call.BaseActivity;
import ir.calvitix.pezikato.third.call.SinchService;
import ir.calvitix.pezikato.utils.DataHelper;
import ir.calvitix.pezikato.utils.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Uses BaseActivity for the service hooks (onServiceConnected, getSinchServiceInterface) and
 * registers itself as the start listener so it receives onStarted and onStartFailed.
 */
public class RootMainActivity extends BaseActivity implements SinchService.StartFailedListener {

    /**
     * Request code for the gallery pick handled in onActivityResult; every other request code
     * there goes to EasyImage.
     */
    private static final int LOAD_IMAGE=1001;

    Context context;
    DbHandler db;

    /**
     * Assigned only when loadBasicData builds the pager, so it is null before that and also when
     * loadBasicData returns early on unreadable cached data.
     */
    public FragmentConversation fragmentConversation;
    FragmentProfile fragmentProfile;
    FragmentConnection fragmentConnection;

    /**
     * The same list object is assigned to fragmentConversation.conversationsList, so both refer to
     * one list.
     */
    public ArrayList<Conversation> listConversation;

    /**
     * Last image processed by either picker path; set to null when the EXIF read throws.
     */
    public Bitmap selectedUserImage=null;
    /**
     * File that the profile-image upload sends; saveBitmap points it at the "_2" copy it writes.
     */
    File attachCameraBmpFile=null;
    /**
     * Built in onCreate and shown only while the gallery-path upload runs.
     */
    WaitingDialog waiting;

    WebView adsWebview;
    /**
     * Footer containers map to pager pages in this order: profile 0, chat 1, search 2, history 3,
     * favorite 4. The selected one gets colorPrimaryDark and the other four get colorPrimary.
     */
    LinearLayout
            profileContainer;
    LinearLayout chatContainer;
    LinearLayout searchContainer;
    LinearLayout favoriteContainer;
    LinearLayout historyContainer;
    /**
     * Set in loadBasicData, or earlier by getViewPager, which finds it on demand.
     */
    private ViewPager viewPager;

    /**
     * Picks the UUID for the call client. When the user is logged in and the general-info UUID
     * differs from the DbHandler UUID, a new random UUID goes to the server and the client starts
     * with the uuid returned under data.uuid. In every other case, including a logged-out user, it
     * starts with the DbHandler UUID if no client is running yet.
     */
    @Override
    protected void onServiceConnected() {
        Log.d("sinchh","connectedd");
        getSinchServiceInterface().setStartListener(this);
        if (User.isLogedIn(getApplicationContext()) && !User.getUserUUIDgenralInfo(context).equals(User.getUserUUIDdbhandler(context))){
            // Mobile and password come from the stored user data; the response to this call
            // decides the UUID, not the random value passed in.
            DataHelper.setUserUUID(context, User.getUserData(getBaseContext()).getMobile(), User.getUserData(getBaseContext()).getPassword(),
                    UUID.randomUUID().toString(), new DataHelper.onDataGot() {
                @Override
                public void onPreDataGet() {

                }

                @Override
                public void onDataGet(Response response) {
                    try {
                        // A null response or missing data starts nothing, and a client that is
                        // already started is not started again.
                        if (response!=null && response.getData()!=null && !getSinchServiceInterface().isStarted()){
                            // A missing data object or uuid key throws into the JSONException
                            // catch, so the client stays unstarted.
                            getSinchServiceInterface().startClient(response.getData().getJSONObject("data").getString("uuid"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else if (!getSinchServiceInterface().isStarted()){
            getSinchServiceInterface().startClient(User.getUserUUIDdbhandler(context));
        }

    }

    @Override
    public void onStartFailed(SinchError error) {
        Log.d("sinchh","failed");
        // Shows the SDK's error text as a long toast on this activity.
        Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStarted() {
        Log.d("sinchh","started");
    }

    /**
     * The order of steps matters here. context is set before the dialog, DataHelper and Utils
     * calls that use it. The containers are found before loadBasicData and intilizeFooterMenu,
     * because both set their colours and listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root_main);
        context = this;
        db = new DbHandler(this);
        waiting=new WaitingDialog().build(context,"لطفا منتظر بمانید...");

        adsWebview= (WebView) findViewById(R.id.adsWebview);
        profileContainer= (LinearLayout) findViewById(R.id.profileContainer);
        chatContainer= (LinearLayout) findViewById(R.id.chatContainer);
        searchContainer= (LinearLayout) findViewById(R.id.searchContainer);
        historyContainer= (LinearLayout) findViewById(R.id.historyContainer);
        favoriteContainer= (LinearLayout) findViewById(R.id.favoriteContainer);

        // Sets up the drawer before its home label is coloured white and the info button is shown.
        Utils.instantiateDrawer(context);
        Utils.textViewHome.setTextColor(Color.parseColor("#ffffff"));
        Utils.showInfoBtn(context);

        // FirebaseInstanceId.getToken can return null before a token exists, so the token is sent
        // only when present and non-empty; the server reply is ignored.
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null && token.length() > 0) {

            DataHelper.saveRegId(context, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(), token, new DataHelper.onDataGot() {
                @Override
                public void onPreDataGet() {

                }

                @Override
                public void onDataGet(Response response) {

                }
            });

        }

        // When the launching intent sets goToCenterProfile, a profile activity opens on top, and
        // the rest of onCreate still builds this screen behind it.
        Bundle extras = getIntent().getExtras();
        if (extras!=null && extras.getBoolean("goToCenterProfile")){
            // centerId arrives as an int extra, as every writer of it puts it.
            int centerId    =   extras.getInt("centerId");
            // A missing isInsurance extra reads as false and opens DoctorProfileActivity; true
            // opens FreeInsuranceProfileActivity. Either one receives the same centerId.
            boolean isInsurance    =   extras.getBoolean("isInsurance");
            if (isInsurance) {
                Intent goTo =   new Intent(context, FreeInsuranceProfileActivity.class);
                goTo.putExtra("centerId",centerId);
                context.startActivity(goTo);
                ((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }else {
                Intent doctorProfile =   new Intent(context, DoctorProfileActivity.class);
                doctorProfile.putExtra("centerId",centerId);
                context.startActivity(doctorProfile);
                ((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }

        // Must run before intilizeFooterMenu, because the footer click handlers call viewPager,
        // which loadBasicData assigns.
        loadBasicData();

        // The permission checks are posted 100 ms later on the main looper; runOnUiThread then
        // runs the body at once, since it is already on the UI thread.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int permissionCheck = ContextCompat.checkSelfPermission(context,
                                Manifest.permission.READ_EXTERNAL_STORAGE);

                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                            // Read and write storage are requested separately, with request codes
                            // 1 and 2, and each only if not yet granted.
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    1);
                        }


                        permissionCheck = ContextCompat.checkSelfPermission(context,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        }
                    }
                });
            }
        },100);

        // Runs only with a network connection, on an AsyncTask background thread, so none of this
        // I/O blocks the UI.
        if (Statics.haveNetworkConnection(context)) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    int count;
                    try {

                        // Target file and its folder under external storage; the folder is created
                        // first because the file cannot be made without it.
                        File myFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pezikato/loading_gif.gif");
                        File destFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pezikato");
                        try {
                            if (!destFolder.exists()) {
                                destFolder.mkdir();
                            }

                            if (!myFile.exists()) {
                                myFile.createNewFile();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Downloads baseUrl + "/gif_loading.gif" and overwrites the local file
                        // opened below.
                        URL url = new URL(DataHelper.baseUrl + "/gif_loading.gif");
                        URLConnection conexion = url.openConnection();
                        conexion.connect();

                        conexion.getContentLength();

                        // Reads through an 8192-byte buffered stream of the URL, separate from
                        // conexion above.
                        InputStream input = new BufferedInputStream(url.openStream(), 8192);
                        OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pezikato/loading_gif.gif");

                        byte data[] = new byte[1024];

                        // read returns -1 at end of stream; otherwise count (at most 1024) bytes
                        // are written per pass.
                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                        }
                        output.flush();
                        output.close();
                        input.close();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();
        }

        intilizeFooterMenu();
    }



    /**
     * Fills the pager from the general_info value cached in DbHandler. If that text is not valid
     * JSON, a retry dialog restarts Splash and finishes this activity, returning before any page
     * exists. Otherwise the profile, conversations, turns and favorites are each parsed in their
     * own try block. A bad section leaves only its own list partly filled, and the pager is still
     * built.
     */
    public void loadBasicData(){
        JSONObject basicData;
        try {
            basicData   =   new JSONObject(db.getString("general_info","value"));
        } catch (JSONException e) {
            Statics.showMsgDialog(context, "خطا در دریافت اطلاعات\u200c !", false, "تلاش دوباره", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, Splash.class));
                    finish();
                }
            });
            e.printStackTrace();

            return;
        }
        // Wraps the cached JSON as an HTTP 200 Response so the data.* reads below match a network
        // reply.
        Response response = new Response(HttpURLConnection.HTTP_OK, "", basicData);

        try {
            // The cached profile carries no password, so the one already stored is kept in the
            // rebuilt User.
            String password = User.getUserData(context).getPassword();
            // Every listed key must be present; one missing key throws before saveUserData,
            // leaving the stored user unchanged.
            User user = new User(
                    response.getData().getJSONObject("data").getJSONObject("userProfile").getInt("id"),
                    response.getData().getJSONObject("data").getJSONObject("userProfile").getString("img_url"),
                    response.getData().getJSONObject("data").getJSONObject("userProfile").getString("f_name"),
                    response.getData().getJSONObject("data").getJSONObject("userProfile").getString("l_name"),
                    response.getData().getJSONObject("data").getJSONObject("userProfile").getString("mobile"),
                    password,
                    response.getData().getJSONObject("data").getJSONObject("userProfile").getString("email"),
                    response.getData().getJSONObject("data").getJSONObject("userProfile").getString("gender"),
                    response.getData().getJSONObject("data").getJSONObject("userProfile").getString("birthday"));
            user.saveUserData(context);
        } catch (JSONException e) {
            e.printStackTrace();

        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);



        // Center conversations are added first, then insurance ones, so center entries come before
        // insurance entries in the list.
        listConversation    =    new ArrayList<Conversation>();
        try {
            JSONArray centersArray=new JSONArray();
            // isNull is true for both an absent key and a JSON null, and either case leaves the
            // empty array, so the loop runs zero times.
            if (!response.getData().getJSONObject("data").getJSONObject("Conversation").isNull("center"))
                centersArray=response.getData().getJSONObject("data").getJSONObject("Conversation").getJSONArray("center");
            for (int i=0;i<centersArray.length();i++){
                // type_flag "0" uses name; any other value joins f_name and l_name with no space,
                // so "x" and "y" give "xy". A center counts as unread for any isUnread above 0.
                // Center rows pass true in the first boolean position after it.
                listConversation.add(new Conversation(centersArray.getJSONObject(i).getString("create_time"),
                        centersArray.getJSONObject(i).getInt("center_id") ,
                        centersArray.getJSONObject(i).getString("type_flag").equals("0") ?
                                centersArray.getJSONObject(i).getString("name") :
                                centersArray.getJSONObject(i).getString("f_name") + centersArray.getJSONObject(i).getString("l_name"),
                        centersArray.getJSONObject(i).getString("image_url"),
                        centersArray.getJSONObject(i).getInt("isUnread") > 0 ,
                        true,
                        false,
                        false,
                        false,
                        centersArray.getJSONObject(i).getString("messages")));
            }

            JSONArray insuranceArray=new JSONArray();
            // Logs the raw conversation JSON under tag convvv.
            Log.d("convvv",response.getData().getJSONObject("data").getJSONObject("Conversation").toString());
            if (!response.getData().getJSONObject("data").getJSONObject("Conversation").isNull("insurance"))
                insuranceArray=response.getData().getJSONObject("data").getJSONObject("Conversation").getJSONArray("insurance");
            for (int i=0;i<insuranceArray.length();i++){
                // Insurance rows read create_date and insurance_center_id instead of create_time
                // and center_id. They count as unread only when isUnread is exactly 1, so a value
                // of 2 reads as read, unlike centers. They pass true in the last boolean position.
                listConversation.add(new Conversation(insuranceArray.getJSONObject(i).getString("create_date"),
                        insuranceArray.getJSONObject(i).getInt("insurance_center_id") ,
                        insuranceArray.getJSONObject(i).getString("name"),
                        insuranceArray.getJSONObject(i).getString("image_url"),
                        insuranceArray.getJSONObject(i).getInt("isUnread") == 1 ,
                        false,
                        false,
                        false,
                        true,
                        insuranceArray.getJSONObject(i).getString("messages")));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Turns become Reserve objects; a missing turns key or a JSON null gives an empty history
        // list.
        ArrayList<Reserve>          reservesList    =   new ArrayList<Reserve>();
        try {
            JSONArray turns=new JSONArray();

            if (!response.getData().getJSONObject("data").isNull("turns"))
                turns=response.getData().getJSONObject("data").getJSONArray("turns");

            for (int i=0;i<turns.length();i++){

                // centerId and flag arrive as strings and go through Integer.parseInt, so they
                // must hold decimal integers such as "12".
                reservesList.add(new Reserve(Integer.parseInt(turns.getJSONObject(i).getString("centerId")),
                        turns.getJSONObject(i).getString("name"),
                        turns.getJSONObject(i).getString("f_name"),
                        turns.getJSONObject(i).getString("l_name"),
                        turns.getJSONObject(i).getString("image_url"),
                        Integer.parseInt(turns.getJSONObject(i).getString("flag")),
                        turns.getJSONObject(i).getString("catName"),
                        turns.getJSONObject(i).getString("type_flag"),
                        turns.getJSONObject(i).getString("visit_date"),
                        turns.getJSONObject(i).getString("create_date"),
                        turns.getJSONObject(i).getString("description")));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Favorites are built as CenterMinimal but stored in a Center list, which is the type
        // fragmentFavorite.doctorList takes.
        ArrayList<Center>          centerList    =   new ArrayList<Center>();
        try {
            JSONArray doctors=new JSONArray();

            if (!response.getData().getJSONObject("data").isNull("favoriteDocs"))
                doctors=response.getData().getJSONObject("data").getJSONArray("favoriteDocs");

            for (int i=0;i<doctors.length();i++){
                centerList.add(new CenterMinimal(doctors.getJSONObject(i).getInt("id"),
                        doctors.getJSONObject(i).getString("f_name"),
                        doctors.getJSONObject(i).getString("l_name"),
                        doctors.getJSONObject(i).getString("name"),
                        doctors.getJSONObject(i).getString("city"),
                        doctors.getJSONObject(i).getString("image_url"),
                        doctors.getJSONObject(i).getString("lat"),
                        doctors.getJSONObject(i).getString("lng"),
                        doctors.getJSONObject(i).getString("mobile"),
                        doctors.getJSONObject(i).getString("type_flag"),
                        doctors.getJSONObject(i).getString("catName"),
                        doctors.getJSONObject(i).getString("main_cat")
                        ));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Each fragment gets its list by direct field assignment before the adapter is set, so the
        // lists are in place when the pages are created.
        FragmentSearchRoot fragmentSearchRoot =   new FragmentSearchRoot();
        fragmentConversation =   new FragmentConversation();
        fragmentConversation.conversationsList =   listConversation;
        FragmentFavorite fragmentFavorite =   new FragmentFavorite();
        fragmentFavorite.doctorList =   centerList;
        FragmentHistory fragmentHistory =   new FragmentHistory();
        fragmentHistory.reserveList =   reservesList;


        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        fragmentConnection = new FragmentConnection();

        // A limit of 5 keeps all four non-visible pages alive, so switching tabs does not recreate
        // their views.
        viewPager.setOffscreenPageLimit(5);

        // The order of addFragment sets the page indexes 0–4 that the footer listeners and the
        // onPageSelected switch rely on.
        adapter.addFragment(fragmentConnection);
        adapter.addFragment(fragmentConversation);
        adapter.addFragment(fragmentSearchRoot);
        adapter.addFragment(fragmentHistory);
        adapter.addFragment(fragmentFavorite);
        viewPager.setAdapter(adapter);
        // Handles swipes: each case sets the page title and gives only the matching footer
        // container colorPrimaryDark. Click handlers in intilizeFooterMenu set the same colours,
        // so a new tab must be added in both places.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position){
                    case 0:
                        changeTitle("مشاوره آنلاین");
                        // Selects the page that is already current, here and in every other case.
                        viewPager.setCurrentItem(0);
                        profileContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimaryDark));
                        chatContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        searchContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        historyContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        favoriteContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));

                        break;
                    case 1:
                        changeTitle("صندوق پیام ها");
                        viewPager.setCurrentItem(1);
                        profileContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        chatContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimaryDark));
                        searchContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        historyContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        favoriteContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        break;
                    case 2:
                        changeTitle("جستجوی مراکز پزشکی");
                        viewPager.setCurrentItem(2);
                        profileContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        chatContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        searchContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimaryDark));
                        historyContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        favoriteContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        break;
                    case 3:
                        changeTitle("سابقه نوبت ها");
                        viewPager.setCurrentItem(3);
                        profileContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        chatContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        searchContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        historyContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimaryDark));
                        favoriteContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        break;
                    case 4:
                        changeTitle("علاقه مندی ها");
                        viewPager.setCurrentItem(4);
                        profileContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        chatContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        searchContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        historyContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        favoriteContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimaryDark));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Opens on the search page (index 2) and marks its container by hand; the title is not set
        // here.
        viewPager.setCurrentItem(2);
                                    searchContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimaryDark));

    }

    /**
     * Looks up pageTitle on every call, so it works whichever page is shown.
     */
    public void changeTitle(String title){
        TextView titleText=(TextView) findViewById(R.id.pageTitle);
        titleText.setText(title);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the ad web view on every resume, with the stored login and the fixed arguments
        // "3", "", "".
        DataHelper.loadAds(context, adsWebview, User.getUserData(context).getMobile(), User.getUserData(context).getPassword(),"3","","");
    }

    private void setupViewPager(ViewPager viewPager) {


    }

    /**
     * Finds the pager if loadBasicData has not yet run; before then the pager has no adapter.
     */
    public ViewPager getViewPager(){
        if (viewPager==null)
            viewPager = (ViewPager) findViewById(R.id.viewpager);

        return viewPager;
    }

    /**
     * Each container click selects its page index and repaints all five containers, using the same
     * mapping as onPageSelected.
     */
    public void intilizeFooterMenu(){
        profileContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
                profileContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimaryDark));
                chatContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                searchContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                historyContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                favoriteContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));

            }
        });

        chatContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
                profileContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                chatContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimaryDark));
                searchContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                historyContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                favoriteContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
            }
        });

        searchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
                profileContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                chatContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                searchContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimaryDark));
                historyContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                favoriteContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));

            }
        });

        historyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(3);
                profileContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                chatContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                searchContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                historyContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimaryDark));
                favoriteContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));

            }
        });

        favoriteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(4);
                profileContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                chatContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                searchContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                historyContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                favoriteContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimaryDark));
            }
        });

    }

        @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("picturePath",requestCode+".");
        switch(requestCode) {
            case LOAD_IMAGE:

                // A cancelled pick or a null intent does nothing.
                if (resultCode == RESULT_OK && data!=null) {
                    Uri selectedImage = data.getData();
                    // Asks MediaStore for the DATA column, which holds a file path for the picked
                    // URI.
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };

                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    // A null cursor or zero rows leaves the result unhandled.
                    if (cursor != null && cursor.getCount() >= 1) {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

                        if (columnIndex < 0) { // no column index
                            return;
                        }
                        String picturePath = cursor.getString(columnIndex);
                        cursor.close();
                        // a pick without a readable file uploads nothing
                        if (picturePath == null) {
                            return;
                        }

                        Log.d("picturePath", picturePath);

                        // A path that cannot be decoded returns here, before any file is written
                        // or uploaded.
                        Bitmap bitmap= BitmapFactory.decodeFile(picturePath.toString());
                        if (bitmap == null) {
                            return;
                        }
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // Re-encodes as JPEG at quality 80 and decodes again, so the scaled bitmap
                        // comes from the compressed pixels.
                        bitmap.compress(Bitmap.CompressFormat.JPEG,80,out);
                        byte[] byteArray = out.toByteArray();
                        Bitmap decodedBmp = BitmapFactory.decodeByteArray(byteArray,0,byteArray.length);
                        // Scales to exactly 800×800 with no aspect ratio kept, so a 1600×1200
                        // photo is scaled 0.5 wide and about 0.67 high.
                        Bitmap resized = Bitmap.createScaledBitmap(decodedBmp, 800, 800, false);
                        try {
                            // EXIF is read from the original file, not the re-encoded bitmap. Only
                            // 90, 180 and 270 degree tags rotate it; undefined, normal and flipped
                            // tags leave it unchanged.
                            ExifInterface ei = new ExifInterface(picturePath);
                            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                            switch(orientation) {

                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    resized = rotateImage(resized, 90);
                                    break;

                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    resized = rotateImage(resized, 180);
                                    break;

                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    resized = rotateImage(resized, 270);
                                    break;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // An unreadable EXIF block sets the bitmap to null, and that null is
                            // what gets stored and saved.
                            resized = null;
                        }
                        selectedUserImage   =   resized;
                        // saveBitmap must run before the delayed upload below, because it sets
                        // attachCameraBmpFile to ".../pezikato/user_img_2.jpg". Deleting
                        // user_img.jpg when it does not exist only returns false.
                        // The pezikato folder is made at launch only when online, so it is made here too.
                        new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pezikato").mkdir();
                        saveBitmap(resized,new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pezikato/user_img.jpg"));

                        // Posted 1000 ms later on the main looper. It shows the waiting dialog,
                        // uploads the saved copy, refreshes general info, then hides the dialog
                        // and moves to page 0.
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DataHelper.setUserProfileImage(context,
                                        User.getUserData(context).getMobile(),
                                        User.getUserData(context).getPassword(),
                                        attachCameraBmpFile.getAbsolutePath(), new DataHelper.onDataGot() {
                                            @Override
                                            public void onPreDataGet() {
                                                waiting.show();
                                            }

                                            @Override
                                            public void onDataGet(Response response) {
                                                // Logs the upload reply's data under tag
                                                // editProfileee.
                                                Log.d("editProfileee",response.getData().toString());
                                                DataHelper.updateGeneralInfo(context, new DataHelper.onDataGot() {
                                                    @Override
                                                    public void onPreDataGet() {

                                                    }

                                                    @Override
                                                    public void onDataGet(Response response) {
                                                        waiting.hide();
                                                        viewPager.setCurrentItem(0);
                                                    }
                                                });
                                            }
                                        });
                            }
                        },1000);

                    }
                }
                break;
            default:
                // EasyImage gets every request code other than LOAD_IMAGE and calls onImagePicked
                // with the picked file.
                EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
                    @Override
                    public void onImagePicked(File imagesFiles, EasyImage.ImageSource source, int type) {

                        Bitmap bitmap= BitmapFactory.decodeFile(imagesFiles.getAbsolutePath());
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // Uses quality 40 here, against 80 on the gallery path, before the same
                        // 800×800 scaling.
                        bitmap.compress(Bitmap.CompressFormat.JPEG,40,out);
                        byte[] byteArray = out.toByteArray();
                        Bitmap decodedBmp = BitmapFactory.decodeByteArray(byteArray,0,byteArray.length);
                        Bitmap bitmapResized = Bitmap.createScaledBitmap(decodedBmp, 800, 800, false);
                        // Pointed at the picked file first so EXIF is read from it. saveBitmap
                        // then writes the "_2" copy, deletes the picked file and repoints this
                        // field, so ".../IMG1.jpg" becomes ".../IMG1_2.jpg".
                        attachCameraBmpFile     =   new File(imagesFiles.getPath());
                        try {
                            ExifInterface ei = new ExifInterface(attachCameraBmpFile.getAbsolutePath());
                            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                            switch(orientation) {

                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    bitmapResized = rotateImage(bitmapResized, 90);
                                    break;

                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    bitmapResized = rotateImage(bitmapResized, 180);
                                    break;

                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    bitmapResized = rotateImage(bitmapResized, 270);
                                    break;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            bitmapResized   =   null;
                        }
                        saveBitmap(bitmapResized,attachCameraBmpFile);

                        // The profile image view is updated only when fragmentProfile has been
                        // set.
                        if (fragmentProfile != null) fragmentProfile.imageViewUser.setImageBitmap(bitmapResized);

                        selectedUserImage   =   bitmapResized;
                        // Uploads at once from this callback, with no waiting dialog. The
                        // general-info refresh that follows ignores its result and does not change
                        // page.
                        DataHelper.setUserProfileImage(context,
                                User.getUserData(context).getMobile(),
                                User.getUserData(context).getPassword(),
                                attachCameraBmpFile.getAbsolutePath(), new DataHelper.onDataGot() {
                                    @Override
                                    public void onPreDataGet() {

                                    }

                                    @Override
                                    public void onDataGet(Response response) {
                                        DataHelper.updateGeneralInfo(context, new DataHelper.onDataGot() {
                                            @Override
                                            public void onPreDataGet() {

                                            }

                                            @Override
                                            public void onDataGet(Response response) {

                                            }
                                        });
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

    /**
     * Rotates about the origin and returns a new filtered bitmap; for a square 800×800 input the
     * size stays 800×800 at any of the three angles used.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    // Writes a compressed copy with an "_2" suffix, deletes the original and points attachCameraBmpFile at the copy
    private void saveBitmap(Bitmap bitmap, File bitmapFile) {
        try {
            // Keeps the folder and the base name (the substring from the last slash up to the last
            // dot), then adds "_2.jpg". So ".../pezikato/user_img.jpg" becomes
            // ".../pezikato/user_img_2.jpg", and "a.png" becomes "a_2.jpg".
            String newImg = bitmapFile.getAbsolutePath().substring(0, bitmapFile.getAbsolutePath().lastIndexOf("/")) +
                    bitmapFile.getAbsolutePath().substring(bitmapFile.getAbsolutePath().lastIndexOf("/"),
                            bitmapFile.getAbsolutePath().lastIndexOf(".")) + "_" + 2 + ".jpg";
            FileOutputStream out = new FileOutputStream(newImg);
            // Writes JPEG at quality 60, so each picked image has been compressed twice by the
            // time it is uploaded.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.flush();
            out.close();
            // The original is deleted only after the copy is written and closed. On an IOException
            // the original stays and attachCameraBmpFile keeps its earlier value.
            bitmapFile.delete();
            attachCameraBmpFile = new File(newImg);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
