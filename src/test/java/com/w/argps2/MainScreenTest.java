/*
 * Tests VoiceRecognition by feeding results straight into its onActivityResult, then reading the
 * list, the started intents and the preferences. Request code 1234 carries voice results, 4567
 * typed ones and 5678 favourites. The geocoder shadow answers name lookups for Taipei 101 only, so
 * navigation from a geocoded row has fixed coordinates. mainScreenAt sets the network country
 * before the screen is built and delivers a GPS fix after, so the screen has both.
 */
package com.w.argps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The main screen VoiceRecognition: the destination list, what feeds it and what starts from it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainScreenTest.ShadowGazetteerGeocoder.class)
public class MainScreenTest {

    /** The host's geocoding service: answers one known place by name, and no reverse lookups. */
    @Implements(Geocoder.class)
    public static class ShadowGazetteerGeocoder {
        /**
         * Only the exact string Taipei 101 is found, and anything else yields an empty list, not
         * null.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<Address>();
            if ("Taipei 101".equals(name)) {
                Address address = new Address(Locale.TAIWAN);
                // These degrees reach the navigator as 25034000 and 121564500 microdegrees (see
                // the geocoded-row test).
                address.setLatitude(25.0340);
                address.setLongitude(121.5645);
                found.add(address);
            }
            return found;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Every reverse lookup comes back empty, so the app finds no address for any position.
            return new ArrayList<Address>();
        }
    }

    /**
     * Taipei in microdegrees. mainScreen divides by 1E6, giving 25.033,121.5654 degrees.
     */
    private static final int TAIPEI_LAT = 25033000, TAIPEI_LON = 121565400;

    /** Starts the main screen on a device in the given network country, then gives it a live fix. */
    static VoiceRecognition mainScreenAt(String networkCountry, double lat, double lon) {
        // Mounted storage lets the first start unpack the offline map that
        // theFirstStartUnpacksTheMapAndLoadsTheCameras checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        // The network country drives the country checks: tw leads to countryCode TW in the extras,
        // while jp makes the screen refuse navigation.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(networkCountry);
        // No fix exists at creation. The position arrives only through the listener call below,
        // once the screen is set up.
        ParkingTest.gpsAt(null);
        VoiceRecognition main = Robolectric.buildActivity(VoiceRecognition.class).setup().get();
        // Calls the screen's own location listener directly, as a GPS update would.
        main.mLocationListener01.onLocationChanged(ParkingTest.fix(lat, lon));
        return main;
    }

    static VoiceRecognition mainScreen() {
        return mainScreenAt("tw", TAIPEI_LAT / 1E6, TAIPEI_LON / 1E6);
    }

    static List<String> rows(VoiceRecognition main) {
        ListView list = (ListView) main.findViewById(R.id.list);
        List<String> rows = new ArrayList<String>();
        // Reads the adapter's items, not row views, so no populateItems is needed. Each item's
        // addr is the row text.
        for (int i = 0; i < list.getCount(); i++) rows.add(((addrListItem) list.getItemAtPosition(i)).addr);
        return rows;
    }

    static void navigateRow(VoiceRecognition main, int row) {
        ListView list = (ListView) main.findViewById(R.id.list);
        // Row views exist only after populateItems, and the row's nav button is what starts
        // navigation.
        shadowOf(list).populateItems();
        list.getChildAt(row).findViewById(R.id.addr_nav_bot).performClick();
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void aVoiceResultBecomesRows() {
        VoiceRecognition main = mainScreen();
        // Voice results are trimmed and kept in recogniser order: two strings give two rows.
        main.onActivityResult(1234, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("Taipei 101 ", "Taipei Zoo"))));
        assertEquals(List.of("Taipei 101", "Taipei Zoo"), rows(main));
    }

    @Test
    public void aTypedDestinationBecomesARow() {
        VoiceRecognition main = mainScreen();
        main.onActivityResult(4567, Activity.RESULT_OK, new Intent().putExtra("inputTXT", "Taipei 101")
                .putExtra("inputPoint", "").putExtra("inputRoadA", "").putExtra("inputRoadB", ""));
        assertEquals(List.of("Taipei 101"), rows(main));
        // A second typed result replaces the list rather than adding to it, so only the point row
        // remains.
        main.onActivityResult(4567, Activity.RESULT_OK, new Intent().putExtra("inputTXT", "")
                .putExtra("inputPoint", "25.04,121.57").putExtra("inputRoadA", "").putExtra("inputRoadB", ""));
        assertEquals(List.of("25.04,121.57"), rows(main));
    }

    @Test
    public void aFavouriteBecomesARow() {
        VoiceRecognition main = mainScreen();
        main.onActivityResult(5678, Activity.RESULT_OK, new Intent().putExtra("FAV_ADDR", "Office"));
        assertEquals(List.of("Office"), rows(main));
    }

    @Test
    public void navigatingAGeocodedRowStartsTheNavigatorAndKeepsTheAddress() {
        VoiceRecognition main = mainScreen();
        main.onActivityResult(1234, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(List.of("Taipei 101"))));
        // Navigating geocodes the row name through the shadow and starts AROMS2 with microdegree
        // strings. It also records the name as ADH_1 in addressH and leaves the rows unchanged.
        navigateRow(main, 0);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AROMS2.class.getName(), started.getComponent().getClassName());
        assertEquals("25034000", started.getStringExtra("endPointLat"));
        assertEquals("121564500", started.getStringExtra("endPointLong"));
        assertEquals("TW", started.getStringExtra("countryCode"));
        assertEquals("Taipei 101", prefs("addressH").getString("ADH_1", null));
        assertEquals(List.of("Taipei 101"), rows(main));
    }

    @Test
    public void tappingTheWholeRowNavigatesToo() {
        VoiceRecognition main = mainScreen();
        main.onActivityResult(1234, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(List.of("Taipei 101"))));
        ListView list = (ListView) main.findViewById(R.id.list);
        shadowOf(list).populateItems();
        // A click on the row itself, not its nav button, also starts AROMS2 and passes the row
        // text as target_name.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AROMS2.class.getName(), started.getComponent().getClassName());
        assertEquals("Taipei 101", started.getStringExtra("target_name"));
    }

    @Test
    public void inGoogleMapsModeItStartsTheOverlayServiceAndGoogleMaps() {
        // With navSystem G (and recQua H), navigation starts topService plus an ACTION_VIEW intent
        // instead of AROMS2.
        prefs("preSet").edit().putString("recQua", "H").putString("navSystem", "G").commit();
        VoiceRecognition main = mainScreen();
        main.onActivityResult(4567, Activity.RESULT_OK, new Intent().putExtra("inputTXT", "")
                .putExtra("inputPoint", "25.04,121.57").putExtra("inputRoadA", "").putExtra("inputRoadB", ""));
        navigateRow(main, 0);
        assertEquals(topService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        Intent maps = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertTrue(maps.getDataString(), maps.getDataString().contains("daddr=25.04,121.57"));
        // The destination's 25.04 is saved in preSet as 25040000 microdegrees, along with the
        // country code.
        assertEquals("25040000", prefs("preSet").getString("endPointLat", ""));
        assertEquals("TW", prefs("preSet").getString("camCountryCode", ""));
    }

    @Test
    public void theParkButtonOpensParkOrUnParkOnceParked() {
        VoiceRecognition main = mainScreen();
        main.findViewById(R.id.btn_park).performClick();
        assertEquals(Park.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Once a spot is stored through Parking.park, the same button opens UnPark and passes the
        // country code.
        new Parking(main).park(TAIPEI_LAT, TAIPEI_LON, "B2", "TW");
        main.findViewById(R.id.btn_park).performClick();
        Intent unpark = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(UnPark.class.getName(), unpark.getComponent().getClassName());
        assertEquals("TW", unpark.getStringExtra("countryCode"));
    }

    @Test
    public void theFirstStartUnpacksTheMapAndLoadsTheCameras() throws Exception {
        mainScreen();
        // The map unpacks in the background. The test waits until the graph's properties file
        // exists and the taiwan-gh.ghz archive is gone, meaning extraction finished.
        File graph = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ARGPS2/maps/taiwan-gh");
        OfflineMapTest.waitFor(() -> new File(graph, "properties").exists() && !new File(graph.getParent(), "taiwan-gh.ghz").exists());
        assertTrue(new File(graph, "edges").exists());
        // Four camera rows are loaded on first start, and camLocLoadedT is set to Y.
        assertEquals(4, new CamLocDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select * from CamLocT", null).getCount());
        assertEquals("Y", prefs("preSet").getString("camLocLoadedT", ""));
    }

    @Test
    public void navigationIsRefusedOutsideTaiwan() {
        VoiceRecognition main = mainScreenAt("jp", 35.6812, 139.7671);
        main.onActivityResult(4567, Activity.RESULT_OK, new Intent().putExtra("inputTXT", "")
                .putExtra("inputPoint", "35.69,139.70").putExtra("inputRoadA", "").putExtra("inputRoadB", ""));
        navigateRow(main, 0);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // The toast carries its own view, so its text is read from that view's TextView.
        assertEquals(main.getString(R.string.navigation_area_prompt), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void theHistoryKeepsTwentyNewestFirst() {
        // Seeds a full history of 20 entries. ADH_no is the count, and ADH_i, ADLAT_i and ADLON_i
        // hold each entry's name and position in microdegrees.
        SharedPreferences.Editor history = prefs("addressH").edit().putInt("ADH_no", 20);
        for (int i = 1; i <= 20; i++) {
            history.putString("ADH_" + i, "Place " + i).putString("ADLAT_" + i, "25000000").putString("ADLON_" + i, "121500000");
        }
        history.commit();
        VoiceRecognition main = mainScreen();
        // The newest entry, Place 20, is listed first.
        assertEquals("Place 20", rows(main).get(0));
        main.onActivityResult(1234, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(List.of("Taipei 101"))));
        // Navigating to a 21st destination drops the oldest entry. Taipei 101 becomes row 0 and
        // Place 1 disappears, so row 19 is Place 2 and the count stays 20.
        navigateRow(main, 0);
        List<String> rows = rows(main);
        assertEquals(20, rows.size());
        assertEquals("Taipei 101", rows.get(0));
        assertEquals("Place 2", rows.get(19));
        assertEquals(20, prefs("addressH").getInt("ADH_no", 0));
    }

    static int icon(Activity screen, int button) {
        // Identifies the button's current image by the drawable resource it was created from.
        return shadowOf(((android.widget.ImageButton) screen.findViewById(button)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theScreenButtonCyclesTheModesAndTheModeButtonWalks() {
        VoiceRecognition main = mainScreen();
        List<Integer> icons = new ArrayList<Integer>();
        // Four presses of the screen button step through the gnav, sf, sfm and sv icons, and the
        // screen stays open after the last.
        for (int i = 0; i < 4; i++) {
            main.findViewById(R.id.btn_screen).performClick();
            icons.add(icon(main, R.id.btn_screen));
        }
        assertEquals(List.of(R.drawable.ic_bot_icon_gnav, R.drawable.ic_bot_icon_sf, R.drawable.ic_bot_icon_sfm, R.drawable.ic_bot_icon_sv), icons);
        assertFalse(main.isFinishing());

        // One press of the mode button switches to walking, so navigation passes navMode WALKING.
        // A second press brings back the nav icon.
        main.findViewById(R.id.btn_mode).performClick();
        assertEquals(R.drawable.ic_icon_walking, icon(main, R.id.btn_mode));
        main.onActivityResult(4567, Activity.RESULT_OK, new Intent().putExtra("inputTXT", "")
                .putExtra("inputPoint", "25.04,121.57").putExtra("inputRoadA", "").putExtra("inputRoadB", ""));
        navigateRow(main, 0);
        assertEquals("WALKING", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("navMode"));
        main.findViewById(R.id.btn_mode).performClick();
        assertEquals(R.drawable.ic_bot_icon_nav, icon(main, R.id.btn_mode));
    }
}
