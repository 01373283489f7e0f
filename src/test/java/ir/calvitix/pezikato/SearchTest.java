/*
 * Robolectric tests that sign in as the seeded patient and drive the real screens, checking the
 * searches, profiles, appointments and favourites against the test server's data. Each test
 * follows one path: the sign-in gives the main screen, clicks and spinner selections start the
 * next screen, `next` takes that screen, and `waitFor` or `settle` let the background replies and
 * posted work finish. The helpers at the end set the device location through the `LocationManager`
 * shadow, answer permission requests, and read the screens' private `googleMap` and `waiting`
 * fields by reflection. Tests that move data on the server do it through `DataHelper` calls
 * wrapped in `await`, then `relaunch` so Splash fetches the new data. Holding the shared `server`
 * lock holds the server's replies back, which lets a test order a screen's callbacks.
 */
package ir.calvitix.pezikato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import ir.calvitix.myutils.utils.DbHandler;
import ir.calvitix.pezikato.activities.DoctorProfileActivity;
import ir.calvitix.pezikato.activities.DoctorSearchResultActivity;
import ir.calvitix.pezikato.activities.FreeInsuranceProfileActivity;
import ir.calvitix.pezikato.activities.RootMainActivity;
import ir.calvitix.pezikato.activities.SearchMap;
import ir.calvitix.pezikato.fragments.FragmentFavorite;
import ir.calvitix.pezikato.fragments.FragmentHistory;
import ir.calvitix.pezikato.fragments.FragmentSearchRoot;
import ir.calvitix.pezikato.utils.DataHelper;

/**
 * Signed in as the seeded patient: search on the map, by name and for insurance
 * branches, the two profiles, appointments and their history, favourites.
 * Seed: centre 2 (Tehran, doctor, specialties 11/13, insurers 1/2, no discount, the patient's
 * favourite, one accepted turn), centre 3 (Isfahan, specialty 12, insurer 1, discount), branch 1 (Tehran).
 */
public class SearchTest extends AppTest {
    /**
     * Map points used as the device location: TEHRAN is centre 2's point (the directions link in
     * centerProfileFromFavourites ends in it), VANAK is branch 1's, and ISFAHAN is the one the pin
     * test finds centre 3 around.
     */
    static final double[] TEHRAN = {35.6997, 51.3380}, ISFAHAN = {32.6539, 51.6660}, VANAK = {35.7575, 51.4100};

    @Test
    public void findOnMapOpensProfile() {
        RootMainActivity main = signIn("09121111111", "1111");
        // Spinner positions 1, 2, 2 with discount off, searched from centre 2's own point, so only
        // centre 2 matches.
        SearchMap map = searchMap(main, 1, 2, 2, false, TEHRAN);
        GoogleMap gm = map(map);
        waitFor("one centre", () -> gm.getMarkers().size() == 1);
        // A fresh search draws its circle at 5000 m; mapRadiusStepsByOneKilometreDownToOne starts
        // from this radius.
        assertEquals(5000, gm.getCircles().get(0).getRadius(), 0);
        Marker marker = gm.getMarkers().get(0);
        // `performMarkerClick` returns the info window view the map built, so its text can be read
        // without rendering the map.
        View window = gm.performMarkerClick(marker);
        assertEquals("مریم احمدی", text(window, R.id.name));
        assertEquals("پزشک", text(window, R.id.special));
        gm.performInfoWindowClick(marker);
        // The info window click starts the doctor profile, with the marker's centre passed as the
        // int extra "centerId".
        assertEquals(2, next(DoctorProfileActivity.class).getIntent().getIntExtra("centerId", 0));
    }

    @Test
    public void mapFiltersSendTheChosenIds() {
        RootMainActivity main = signIn("09121111111", "1111");
        // type doctor, specialty 12 (children), insurer 1, discount: centre 3 only
        assertEquals(1, markers(searchMap(main, 1, 3, 2, true, ISFAHAN)));
        // one filter changed each time: specialty 11, insurer 3, type laboratory
        assertEquals(0, markers(searchMap(main, 1, 2, 2, true, ISFAHAN)));
        assertEquals(0, markers(searchMap(main, 1, 3, 4, true, ISFAHAN)));
        assertEquals(0, markers(searchMap(main, 2, 1, 1, true, ISFAHAN)));
        // "all" of every list, no discount: centre 2 in Tehran, which has none
        assertEquals(1, markers(searchMap(main, 1, 1, 1, false, TEHRAN)));
        assertEquals(0, markers(searchMap(main, 1, 1, 1, true, TEHRAN)));
    }

    @Test
    public void mapRadiusStepsByOneKilometreDownToOne() {
        RootMainActivity main = signIn("09121111111", "1111");
        // 5.5 km north of centre 2
        SearchMap map = searchMap(main, 0, 0, 0, false, new double[]{TEHRAN[0] + 5.5 / 111.2, TEHRAN[1]});
        // The start point is 5.5 / 111.2 ≈ 0.0495 degrees of latitude north, about 5.5 km at 111.2
        // km per degree, so centre 2 lies outside the 5 km circle.
        GoogleMap gm = map(map);
        View v = map.getWindow().getDecorView();
        // Outside the first 5 km circle nothing shows until the radius grows.
        assertEquals(0, gm.getMarkers().size());
        click(v, R.id.plusBtn);
        // One plus step takes 5 km to 6 km, which now reaches centre 2 at 5.5 km.
        waitFor("centre 2 at 6 km", () -> gm.getMarkers().size() == 1);
        assertEquals(6000, gm.getCircles().get(0).getRadius(), 0);
        assertEquals("6 Km", text(v, R.id.kmTv));
        // Seven minus steps from 6 km would reach -1 km; the label and circle stay at 1 km, so the
        // radius never drops below one.
        for (int i = 0; i < 7; i++) {
            click(v, R.id.minusBtn);
            // Each step starts a new search; waiting for the waiting dialog to close keeps one
            // reload from overlapping the next click.
            waitFor("reload", () -> !busy(map));
        }
        assertEquals("1 Km", text(v, R.id.kmTv));
        assertEquals(1000, gm.getCircles().get(0).getRadius(), 0);
        // At 1 km, centre 2, 5.5 km away, is out of range again.
        assertEquals(0, gm.getMarkers().size());
    }

    @Test
    public void mapWithoutLocationPermissionSearchesAroundAPin() {
        RootMainActivity main = signIn("09121111111", "1111");
        click(tab(main, FragmentSearchRoot.class).getView(), R.id.btnSearch);
        SearchMap map = next(SearchMap.class);
        settle();
        // The denied fine location brings up a dialog; its yes button switches the screen to
        // choosing a point with a pin.
        answer(map, Manifest.permission.ACCESS_FINE_LOCATION, false);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.yes_btn);
        settle();
        // pick mode: the user moves the map under the pin and accepts
        GoogleMap gm = map(map);
        assertEquals(0, gm.getMarkers().size());
        // Moving the camera is how the pin's point is chosen; accepting then searches around the
        // camera centre.
        gm.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ISFAHAN[0], ISFAHAN[1]), 13));
        click(map.getWindow().getDecorView(), R.id.acceptLocContainer);
        waitFor("centre 3 around the pin", () -> gm.getMarkers().size() == 1);
        // The circle is centred on the accepted point, not on any device location.
        assertEquals(ISFAHAN[0], gm.getCircles().get(0).getCenter().latitude, 1e-9);
    }

    /** The search map, left and resumed while it waits for the first fix: the fix that comes then still loads the map. */
    @Test
    public void mapResumedBeforeTheFirstFixStillLoads() {
        RootMainActivity main = signIn("09121111111", "1111");
        // No last-known fix is set, so the screen must wait for a live one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(tab(main, FragmentSearchRoot.class).getView(), R.id.btnSearch);
        SearchMap map = next(SearchMap.class);
        settle();
        // The waiting dialog is up while the screen has no fix.
        assertTrue(busy(map));
        // Pausing and resuming the screen before the fix arrives is the case under test; the fix
        // that follows must still reach the screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(map);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(map);
        Location at = new Location(LocationManager.GPS_PROVIDER);
        at.setLatitude(TEHRAN[0]);
        at.setLongitude(TEHRAN[1]);
        at.setTime(System.currentTimeMillis());
        // `simulateLocation` delivers the fix to the registered listeners.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at);
        waitFor("centre 2", () -> markers(map) == 1 && !busy(map));
    }

    @Test
    public void findByNameOpensProfile() {
        RootMainActivity main = signIn("09121111111", "1111");
        click(tab(main, FragmentSearchRoot.class).getView(), R.id.searchDoctorByName);
        Dialog dial = ShadowDialog.getLatestDialog();
        // Two letters: the search is refused with a toast and the dialog stays open.
        type(dial.getWindow().getDecorView(), R.id.nameEt, "مط");
        click(dial.getWindow().getDecorView(), R.id.searchBtn);
        assertEquals("حداقل سه حرف از نام دکتر یا مرکز پزشکی را وارد نمایید", ShadowToast.getTextOfLatestToast());
        assertTrue(dial.isShowing());
        // Three letters pass the check.
        type(dial.getWindow().getDecorView(), R.id.nameEt, "مطب");
        slowPictures();
        click(dial.getWindow().getDecorView(), R.id.searchBtn);
        DoctorSearchResultActivity result = next(DoctorSearchResultActivity.class);
        RecyclerView list = result.findViewById(R.id.recyclerViewDoctor);
        // Both seeded centres match this three-letter query.
        waitFor("two centres", () -> list.getAdapter().getItemCount() == 2);
        // a row reused for centre 3 (no picture) doesn't take centre 2's
        reusedWhileDownloading(list, 0, 1, R.id.imageViewImageViewDoctor, R.drawable.doctor_avatar);
        // The ad view is hidden when the server has no ad for the results page.
        waitFor("no ad for this page", () -> result.findViewById(R.id.adsWebview).getVisibility() == View.GONE);
        click(laidOutRow(list, 1), R.id.DoctorContainer);
        // Row 1 is centre 3, so its click opens the profile with centre id 3.
        assertEquals(3, next(DoctorProfileActivity.class).getIntent().getIntExtra("centerId", 0));
    }

    @Test
    public void findInsuranceBranchesAfterPermission() {
        // an agent registers a second branch of the insurer near Vanak, without a description
        Activity phone = phone();
        // The new branch is 0.01 degrees of latitude north of Vanak, about 1.1 km, close enough to
        // share a search with branch 1.
        await(l -> DataHelper.addInsurance(phone, "09125555555", "5555", "بیمه تکمیلی البرز، شعبه ونک ۲", "", "تهران، ونک", "",
                VANAK[0] + 0.01, VANAK[1], "09126666666", 1, "02177777778", 0, false, l));
        RootMainActivity main = signIn("09121111111", "1111");
        // The last-known fix is set before the search, since the insurance search reads the device
        // location.
        fix(VANAK);
        View search = tab(main, FragmentSearchRoot.class).getView();
        click(search, R.id.changeSearchToBime);
        ((Spinner) search.findViewById(R.id.spinnerFreeInsurance)).setSelection(2);
        settle();
        // The fragment asks for coarse location before it opens the map.
        click(search, R.id.btnSearchInsurance);
        // the user allows the location the fragment asked for
        answer(main, Manifest.permission.ACCESS_COARSE_LOCATION, true);
        SearchMap map = next(SearchMap.class);
        // Spinner position 2 of the insurer list sends insurer id 1 to the map screen.
        assertEquals(1, map.getIntent().getIntExtra("freeInsuranceId", 0));
        settle();
        // The map screen asks for fine location on its own.
        answer(map, Manifest.permission.ACCESS_FINE_LOCATION, true);
        GoogleMap gm = map(map);
        // Both branches of insurer 1 near Vanak show.
        waitFor("branch 1 and the new one", () -> gm.getMarkers().size() == 2);
        View window = gm.performMarkerClick(gm.getMarkers().get(0));
        assertEquals("بیمه تکمیلی البرز، شعبه ونک", text(window, R.id.name));
        assertEquals("صدور و تمدید بیمه تکمیلی", text(window, R.id.special));
        // the new branch's window, drawn in the same view, shows no description
        window = gm.performMarkerClick(gm.getMarkers().get(1));
        assertEquals("بیمه تکمیلی البرز، شعبه ونک ۲", text(window, R.id.name));
        assertEquals("", text(window, R.id.special));
        // The insurance info window opens the insurance profile, not the doctor profile.
        gm.performInfoWindowClick(gm.getMarkers().get(0));
        assertEquals(1, next(FreeInsuranceProfileActivity.class).getIntent().getIntExtra("centerId", 0));
    }

    /** The insurance search before the phone has a fix: each search waits for the first fix and opens the map once; a cancelled wait opens none. */
    @Test
    public void insuranceSearchWaitsForTheFirstFix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is granted up front; location is not, so the search must ask for coarse
        // location.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RootMainActivity main = signIn("09121111111", "1111");
        View search = tab(main, FragmentSearchRoot.class).getView();
        click(search, R.id.changeSearchToBime);
        click(search, R.id.btnSearchInsurance);
        answer(main, Manifest.permission.ACCESS_COARSE_LOCATION, true);
        // The search starts its wait with no known fix; the fix set a second later is the one it
        // opens the map with, as the "userLat" extra shows.
        Thread.sleep(1000);
        fix(VANAK);
        assertEquals(VANAK[0], next(SearchMap.class).getIntent().getDoubleExtra("userLat", 0), 1e-9);
        // again, the location allowed: the fix comes live before the lookup looks again
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Clearing every last-known fix forces the next search to wait again.
        fix(null);
        click(search, R.id.btnSearchInsurance);
        // This time the fix arrives through the listeners rather than as a last-known fix.
        live(TEHRAN);
        assertEquals(TEHRAN[0], next(SearchMap.class).getIntent().getDoubleExtra("userLat", 0), 1e-9);
        // once more, the user cancelling the wait before the fix comes
        fix(null);
        click(search, R.id.btnSearchInsurance);
        // Cancelling the waiting dialog ends the wait.
        ShadowDialog.getLatestDialog().cancel();
        settle();
        live(ISFAHAN);
        Thread.sleep(1000);
        settle();
        // The fix after the cancel starts no screen; one second and a settle give any late start
        // time to show.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void centerProfileFromFavourites() {
        RootMainActivity main = signIn("09121111111", "1111");
        // ten more comments of the patient's own (shown to their writer before approval): two pages
        for (int i = 0; i < 10; i++) {
            String c = "نظر " + i;
            // The loop variable is copied into `c` because the lambda needs an effectively final
            // value; `await` finishes each comment before the next is sent.
            await(l -> DataHelper.sendCommentForCenter(main, "09121111111", "1111", 2, c, 0, l));
        }
        RecyclerView favs = tab(main, FragmentFavorite.class).getView().findViewById(R.id.recyclerViewFavorits);
        // Row 0 of the favourites is centre 2, the seeded patient's favourite.
        click(laidOutRow(favs, 0), R.id.DoctorContainer);
        DoctorProfileActivity profile = next(DoctorProfileActivity.class);
        View v = profile.getWindow().getDecorView();
        waitFor("profile", () -> text(v, R.id.textViewDoctorName).equals("مریم احمدی"));
        // The profile code ends in the centre's id, 2.
        assertTrue(text(v, R.id.pezikato_codeTV).endsWith("PZ2"));
        assertEquals("تهران", text(v, R.id.city));
        assertEquals("12345", text(v, R.id.mscTv));
        // The two insurers' names are joined by a comma and a no-break space.
        assertTrue(text(v, R.id.bimeha).contains("تامین اجتماعی،\u00a0سلامت"));
        RecyclerView comments = profile.findViewById(R.id.commentsRecycler);
        // The first page holds 10 comments.
        waitFor("first page of comments", () -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 10);
        comments.smoothScrollToPosition(9);
        // The settle runs inside the condition so the scroll and the second page's request get
        // looper time between checks; 11 items means the second page added one more.
        waitFor("second page", () -> {
            settle();
            return comments.getAdapter().getItemCount() == 11;
        });
        settle();
        // The profile's map marks the centre at its own point.
        LatLng at = map(profile).getMarkers().get(0).getPosition();
        assertEquals(TEHRAN[0], at.latitude, 1e-9);
        WebView ad = profile.findViewById(R.id.adsWebview);
        // The ad is loaded into the WebView as data, so the shadow's last loaded data holds the
        // image name.
        waitFor("the doctors' ad", () -> shadowOf(ad).getLastLoadData() != null);
        assertTrue(shadowOf(ad).getLastLoadData().data.contains("seed_ad_doctor.png"));
        click(v, R.id.textViewPhone);
        // The phone field opens the dialer rather than calling.
        assertEquals("tel:02188888888", started(Intent.ACTION_DIAL).getData().toString());
        click(v, R.id.navigationBtn);
        Intent directions = started(Intent.ACTION_VIEW);
        // The directions link takes the centre's point as its destination and is sent to the Maps
        // app package only.
        assertEquals("http://maps.google.com/maps?daddr=35.6997,51.3380", directions.getData().toString());
        assertEquals("com.google.android.apps.maps", directions.getPackage());
    }

    @Test
    public void insuranceProfileFromNotificationExtras() {
        RootMainActivity main = signIn("09121111111", "1111");
        // a notification's tap: the centre's id as every writer puts it, an int
        Intent tap = new Intent(main, RootMainActivity.class).putExtra("goToCenterProfile", true)
                .putExtra("centerId", 1).putExtra("isInsurance", true);
        // The tap intent sends the main screen on to the insurance profile of branch 1, chosen by
        // the "isInsurance" flag.
        opened(Robolectric.buildActivity(RootMainActivity.class, tap).setup().get());
        FreeInsuranceProfileActivity profile = next(FreeInsuranceProfileActivity.class);
        View v = profile.getWindow().getDecorView();
        waitFor("branch", () -> text(v, R.id.name).equals("بیمه تکمیلی البرز، شعبه ونک"));
        assertEquals("تهران، میدان ونک", text(v, R.id.address));
        settle();
        // The profile's map marks the branch at the Vanak point.
        assertEquals(VANAK[0], map(profile).getMarkers().get(0).getPosition().latitude, 1e-9);
        click(v, R.id.telephone);
        assertEquals("tel:02177777777", started(Intent.ACTION_DIAL).getData().toString());
        click(v, R.id.mobile);
        assertEquals("tel:09124444444", started(Intent.ACTION_DIAL).getData().toString());
        click(v, R.id.website);
        assertEquals("https://alborz.example", started(Intent.ACTION_VIEW).getData().toString());
        click(v, R.id.navigationBtn);
        // The directions link carries the branch's point, with the longitude written as 51.41.
        assertEquals("http://maps.google.com/maps?daddr=35.7575,51.41", started(Intent.ACTION_VIEW).getData().toString());
        // the branch's owner saves the site without a scheme: it opens over http
        await(l -> DataHelper.updateInsuOptions(main, "09124444444", "4444", "", "", "alborz.example", "", "", -1, -1, l));
        // The same tap opens a fresh profile, which reads the updated website.
        opened(Robolectric.buildActivity(RootMainActivity.class, tap).setup().get());
        View again = next(FreeInsuranceProfileActivity.class).getWindow().getDecorView();
        // The field shows the address as saved; only the opened link gets the scheme.
        waitFor("branch", () -> text(again, R.id.website).equals("alborz.example"));
        click(again, R.id.website);
        assertEquals("http://alborz.example", started(Intent.ACTION_VIEW).getData().toString());
    }

    /** A centre's profile whose map is ready before the profile: the marker still shows; a centre without a map point hides the map. */
    @Test
    @SuppressWarnings("unchecked")
    public void profileMapReadyBeforeTheProfile() {
        RootMainActivity main = signIn("09121111111", "1111");
        // The first profile loads with a map point, so the map container stays visible.
        DoctorProfileActivity profile = profileAfterItsMap(main);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.mapContainer).getVisibility());
        assertEquals(TEHRAN[0], map(profile).getMarkers().get(0).getPosition().latitude, 1e-9);
        // as an agent's centre saved without a point: null coordinates
        synchronized (server) {
            // The "centers" entry at index 1 is the one the next favourite profile loads; it is
            // changed in place, so no restart is needed.
            JsonObject centre = ((Map<String, List<JsonObject>>) ReflectionHelpers.getField(server, "db")).get("centers").get(1);
            centre.add("lat", JsonNull.INSTANCE);
            centre.add("lng", JsonNull.INSTANCE);
        }
        // With null coordinates the profile hides its map container even though the map was ready
        // first.
        assertEquals(View.GONE, profileAfterItsMap(main).findViewById(R.id.mapContainer).getVisibility());
    }

    @Test
    public void requestAppointmentThenHistoryShowsItWaiting() {
        RootMainActivity main = signIn("09121111111", "1111");
        DoctorProfileActivity profile = favourite(main);
        ViewGroup reserve = profile.findViewById(R.id.reserveContainer);
        // The reserve button is added only after the profile's data arrives.
        waitFor("reserve button", reserve::isShown);
        // The button is the first child of the container's first child.
        View button = ((ViewGroup) reserve.getChildAt(0)).getChildAt(0);
        assertTrue(button.performClick());
        // The yes button confirms the request in the dialog that the reserve button opens.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.yes_btn);
        waitFor("confirmation", () -> question().startsWith("نوبت شما با موفقیت ثبت گردید"));
        // asked again: the first request still waits, the server's message shows
        assertTrue(button.performClick());
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.yes_btn);
        // While the first request waits, the second is refused and the server's text shows as a
        // toast.
        waitFor("refusal", () -> "درخواست نوبت قبلی شما در انتظار تایید است".equals(ShadowToast.getTextOfLatestToast()));
        // and one at centre 3, which has no picture: a row reused for it doesn't keep centre 2's
        Activity phone = phone();
        // The centre id is sent as the string "3".
        await(l -> DataHelper.reserve(phone, "09121111111", "1111", "3", l));
        slowPictures();
        // Relaunching fetches the history again through Splash.
        RecyclerView turns = tab(relaunch(), FragmentHistory.class).getView().findViewById(R.id.recyclerViewReserves);
        // Three rows: the seeded accepted turn, the request made above, and centre 3's.
        assertEquals(3, turns.getAdapter().getItemCount());
        reusedWhileDownloading(turns, 1, 0, R.id.imageViewImageViewDoctor, R.drawable.doctor_avatar);
        // A request not yet answered has no date, so the row shows it as not set.
        assertEquals("تاریخ مراجعه : تعیین نشده", text(laidOutRow(turns, 1), R.id.textViewDate1));
    }

    @Test
    public void historyFollowsTheCentresAnswer() throws Exception {
        RootMainActivity main = signIn("09121111111", "1111");
        RecyclerView turns = tab(main, FragmentHistory.class).getView().findViewById(R.id.recyclerViewReserves);
        assertEquals("تاریخ مراجعه : 1408/10/12 ساعت 10:00:00", text(laidOutRow(turns, 0), R.id.textViewDate1));
        // The turn's id comes from the data Splash cached under "general_info": data, then
        // turns[0].id.
        int turnId = new JSONObject(new DbHandler(main).getString("general_info", "value"))
                .getJSONObject("data").getJSONArray("turns").getJSONObject(0).getInt("id");
        // the doctor's panel answers: another day, with a note
        await(l -> DataHelper.updateMeetingStatus(main, "09122222222", "2222", turnId + "", 1, "با مدارک قبلی مراجعه کنید",
                "2030-02-01 09:30:00", l));
        // Relaunching fetches the history again so the row shows the answer.
        turns = tab(relaunch(), FragmentHistory.class).getView().findViewById(R.id.recyclerViewReserves);
        View r = laidOutRow(turns, 0);
        // The row now shows the day and time the answer set.
        assertEquals("تاریخ مراجعه : 1408/11/13 ساعت 09:30:00", text(r, R.id.textViewDate1));
        // The description link shows the centre's note as the question dialog.
        click(r, R.id.showDescriptionTV);
        assertEquals("با مدارک قبلی مراجعه کنید", question());
        click(r, R.id.container);
        assertEquals(2, next(DoctorProfileActivity.class).getIntent().getIntExtra("centerId", 0));
    }

    @Test
    public void removeAndAddFavourite() {
        RootMainActivity main = signIn("09121111111", "1111");
        DoctorProfileActivity profile = favourite(main);
        View v = profile.getWindow().getDecorView();
        // Centre 2 starts as a favourite, so the button offers removal.
        assertEquals("حذف از لیست دلخواه", text(v, R.id.addToFavTv));
        click(v, R.id.addToFavoriteContainer);
        waitFor("removed", () -> text(v, R.id.addToFavTv).equals("افزودن به لیست دلخواه"));
        assertEquals("مریم احمدی از لیست دلخواه شما حذف گردید", ShadowToast.getTextOfLatestToast());
        main = relaunch();
        View favs = tab(main, FragmentFavorite.class).getView();
        // After a relaunch the favourites list is empty and its empty text shows.
        assertEquals(0, ((RecyclerView) favs.findViewById(R.id.recyclerViewFavorits)).getAdapter().getItemCount());
        assertTrue(favs.findViewById(R.id.emptyTv).getVisibility() == View.VISIBLE);
        // back through the history row to the same centre, and add it again
        click(laidOutRow(tab(main, FragmentHistory.class).getView().findViewById(R.id.recyclerViewReserves), 0), R.id.container);
        profile = next(DoctorProfileActivity.class);
        View p = profile.getWindow().getDecorView();
        waitFor("profile", () -> text(p, R.id.textViewDoctorName).equals("مریم احمدی"));
        click(p, R.id.addToFavoriteContainer);
        waitFor("added", () -> text(p, R.id.addToFavTv).equals("حذف از لیست دلخواه"));
        // and centre 3, which has no picture: a row reused for it doesn't keep centre 2's
        Activity phone = phone();
        // Centre 3 is added behind the screens, so the relaunched list holds two favourites.
        await(l -> DataHelper.addTofavorite(phone, "09121111111", "1111", 3, l));
        slowPictures();
        RecyclerView list = tab(relaunch(), FragmentFavorite.class).getView().findViewById(R.id.recyclerViewFavorits);
        reusedWhileDownloading(list, 0, 1, R.id.imageViewImageViewDoctor, R.drawable.doctor_avatar);
        // Row 0 keeps centre 2's name after row 1 is bound to centre 3.
        assertEquals("مریم احمدی", text(laidOutRow(list, 0), R.id.textViewDoctorName));
    }

    // ---------------------------------------------------------------- helpers

    /** The search tab's filters (spinner positions; 0 for type leaves all three untouched) → "search" → the map, loaded. */
    static SearchMap searchMap(RootMainActivity main, int type, int specialty, int insurance, boolean discount, double[] at) {
        // The fix and the fine-location grant come first, so the map screen finds a location
        // without asking.
        fix(at);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        View search = tab(main, FragmentSearchRoot.class).getView();
        // Type position 0 leaves all three spinners as they are; any other value sets all three.
        if (type > 0) {
            ((Spinner) search.findViewById(R.id.spinnerCenterType)).setSelection(type);
            // Settling after the type lets the posted work of that selection run before the
            // specialty and insurer are chosen.
            settle();
            ((Spinner) search.findViewById(R.id.spinnerSpecialist)).setSelection(specialty);
            ((Spinner) search.findViewById(R.id.spinnerInsurance)).setSelection(insurance);
        }
        ((Switch) search.findViewById(R.id.disscountSwitch)).setChecked(discount);
        // Settling here lets the switch and spinner changes take effect before the search click.
        settle();
        click(search, R.id.btnSearch);
        SearchMap map = next(SearchMap.class);
        settle();
        // The map is set up after a delay, so it is null at first; a drawn circle with no waiting
        // dialog means the search has returned.
        waitFor("map results", () -> map(map) != null && !map(map).getCircles().isEmpty() && !busy(map));
        return map;
    }

    /** The favourite centre's profile, opened while the server holds its answer back until the map is ready. */
    static DoctorProfileActivity profileAfterItsMap(RootMainActivity main) {
        // Assigned inside the lock and read by the lambda after it, so it is declared final.
        final DoctorProfileActivity profile;
        // While this thread holds the lock the server's reply is held back, so the profile's map
        // gets ready first.
        synchronized (server) {
            click(laidOutRow(tab(main, FragmentFavorite.class).getView().findViewById(R.id.recyclerViewFavorits), 0), R.id.DoctorContainer);
            profile = next(DoctorProfileActivity.class);
            settle();
            // The map exists before the profile's data has arrived.
            assertTrue(map(profile) != null);
        }
        // Leaving the lock lets the server answer, and the profile fills in.
        waitFor("profile", () -> text(profile, R.id.textViewDoctorName).equals("مریم احمدی"));
        settle();
        return profile;
    }

    static int markers(SearchMap map) {
        return map(map).getMarkers().size();
    }

    static GoogleMap map(Activity screen) {
        // Reads the screen's private "googleMap" field, which is null until the map is set up.
        return ReflectionHelpers.getField(screen, "googleMap");
    }

    /** Whether the screen's waiting dialog is up (a request is running). */
    static boolean busy(Activity screen) {
        // Reads the "dialog" field of the screen's private "waiting" object; showing means a
        // request or a wait is running.
        Dialog d = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "waiting"), "dialog");
        return d.isShowing();
    }

    /** The device's location: the last fix of every provider. */
    static void fix(double[] at) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Every provider gets the same fix, so whichever provider the app asks, it gets this
        // point; null clears them all.
        for (String provider : lm.getAllProviders()) {
            shadowOf(lm).setLastKnownLocation(provider, at == null ? null : location(provider, at));
        }
    }

    /** A fix that the phone gets now: the location listeners hear it, and it becomes the last known. */
    static void live(double[] at) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : lm.getAllProviders()) {
            // Each provider's listeners get the fix, and it becomes that provider's last-known
            // one.
            shadowOf(lm).simulateLocation(location(provider, at));
        }
    }

    static Location location(String provider, double[] at) {
        Location l = new Location(provider);
        l.setLatitude(at[0]);
        l.setLongitude(at[1]);
        // Each fix carries the current time.
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** The user answers the permission the screen asked for last, and Android hands the answer to the screen. */
    static void answer(Activity screen, String permission, boolean grant) {
        // Only the last request is checked, and only its first permission must match; a different
        // request fails the test.
        ShadowActivity.PermissionsRequest req = shadowOf(screen).getLastRequestedPermission();
        assertEquals(permission, req.requestedPermissions[0]);
        if (grant) {
            // The grant comes before the callback, so a permission check made inside the callback
            // already sees it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        // The callback gets a single result matching the one permission checked.
        screen.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** Starts the app again from Splash (the tabs are built from the data Splash fetches). */
    static RootMainActivity relaunch() {
        launch();
        // Splash ends by starting the main screen, which `next` takes.
        return next(RootMainActivity.class);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(RootMainActivity main, Class<T> type) {
        // The first fragment of the type wins; none shown fails the test.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    static View laidOutRow(RecyclerView list, int position) {
        // The settle runs layout first; a row not yet laid out has no view holder, and `itemView`
        // then throws.
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lets delayed posts and layout passes run (the maps are set up 350 ms after their screens). */
    static void settle() {
        // 400 ms covers the 350 ms delay before the maps are set up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
