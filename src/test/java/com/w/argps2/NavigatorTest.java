/*
 * Drives the AROMS2 navigator end to end against a loopback HTTP directions server shared by the
 * whole class. Each test sets the server's URL in a system property before building the activity,
 * then feeds GPS positions through the shadow LocationManager, one simulated second apart, and
 * checks the step list, the next-command text, what text-to-speech said, the drawn map and the
 * park result. The preSet preferences steer when turns are spoken, and the countryCode extra picks
 * metric or imperial distances.
 */
package com.w.argps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import directions.DirectionsServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The navigator AROMS2 as the main screen starts it, with the directions replacement on loopback. */
@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {
    /**
     * One server for all tests, started before the first and stopped after the last.
     */
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = DirectionsServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 tells HttpServer.stop not to wait for open exchanges to finish.
        server.stop(0);
    }

    static Intent trip(String countryCode) {
        // The extras the main screen sends; the end point is degrees times a million, and
        // countryCode alone differs between the TW and US tests.
        return new Intent(RuntimeEnvironment.getApplication(), AROMS2.class)
                .putExtra("target_name", "Taipei 101").putExtra("navMode", "DRIVING").putExtra("cmdLan", "en")
                .putExtra("voiceCmdLan", "ens").putExtra("leftDrive", "N").putExtra("screenMode", "V")
                .putExtra("locLan", "en").putExtra("countryCode", countryCode)
                .putExtra("endPointLat", "25040000").putExtra("endPointLong", "121570000");
    }

    /** Starts the navigator, gives it a fix at the origin and waits for the route's steps. */
    static AROMS2 navigate(Intent trip) throws Exception {
        // Set before the activity is built so the navigator finds the loopback server when it asks
        // for its route.
        System.setProperty("argps.directions.url", DirectionsServer.baseUrl(server));
        AROMS2 nav = Robolectric.buildActivity(AROMS2.class, trip).setup().get();
        drive(25.0330, 121.5654);
        ListView steps = (ListView) nav.findViewById(R.id.ListView01);
        // waitFor gives up silently after about ten seconds, so a route that never arrives shows
        // up as a null adapter in the caller.
        OfflineMapTest.waitFor(() -> steps.getAdapter() != null);
        return nav;
    }

    /** A fix from the device's GPS, handed on by the LocationManager as it hands on each fix. */
    static void drive(double lat, double lon) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a fix a second
        Location fix = ParkingTest.fix(lat, lon);
        // The time stamp follows the looper clock that was just advanced, so each position is
        // newer than the last.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        // Runs the location callback and whatever the navigator posts from it before the test
        // looks at the screen.
        ShadowLooper.idleMainLooper();
    }

    static List<String> spoken(AROMS2 nav) throws Exception {
        // mTts is private, so it is read by reflection; its shadow records every utterance in
        // order.
        Field tts = AROMS2.class.getDeclaredField("mTts");
        tts.setAccessible(true);
        return shadowOf((TextToSpeech) tts.get(nav)).getSpokenTextList();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theRouteIsListedTheTurnSpokenAndParkAnswered() throws Exception {
        AROMS2 nav = navigate(trip("TW"));
        ListView steps = (ListView) nav.findViewById(R.id.ListView01);
        assertEquals(3, steps.getAdapter().getCount());
        // A ListView builds no child views under Robolectric until populateItems, and getChildAt
        // would return null without it.
        shadowOf(steps).populateItems();
        assertEquals("Head north", ((TextView) steps.getChildAt(0).findViewById(R.id.lcmd)).getText().toString());
        assertEquals("778 m", ((TextView) steps.getChildAt(0).findViewById(R.id.step_space)).getText().toString());
        assertTrue(text(nav, R.id.route_bar_distance).startsWith("1.2 km"));

        drive(25.0385, 121.5654);
        assertEquals("Turn right toward east", text(nav, R.id.nextCommand));
        assertEquals(List.of("Turn right toward east"), spoken(nav));

        View map = nav.findViewById(R.id.MapView01);
        // Real pixels need the NATIVE graphics mode set on this test; the map view is drawn into
        // an offscreen bitmap.
        Bitmap screen = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(screen));
        // the map centres on each fix; the mark is a circle there, the route a thin line through it
        int mark = screen.getPixel(map.getWidth() / 2 + 6, map.getHeight() / 2);
        // Six pixels east of centre lies inside the position mark, which must be clearly blue; the
        // hex colour is the failure message.
        assertTrue(Integer.toHexString(mark), Color.blue(mark) > Color.red(mark) + 40);

        nav.findViewById(R.id.bpark).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(nav).getResultCode());
        assertEquals("park_ok", shadowOf(nav).getResultIntent().getStringExtra("parkTXT"));
    }

    @Test
    public void withoutAnEndPointNoRouteIsAsked() throws Exception {
        // Port 1 on loopback serves nothing here, so no route could come from it even if one were
        // requested.
        System.setProperty("argps.directions.url", "http://127.0.0.1:1/directions/json?");
        AROMS2 nav = Robolectric.buildActivity(AROMS2.class).setup().get();
        drive(25.0330, 121.5654);
        // Twenty 50 ms pauses, with the looper run after each, give about a second for any stray
        // request or toast to surface.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNull(ShadowToast.getLatestToast());
        assertNull(((ListView) nav.findViewById(R.id.ListView01)).getAdapter());
    }

    @Test
    public void theSpeechPrefsSetWhereAndHowOftenATurnIsSpoken() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("preSet", Context.MODE_PRIVATE).edit()
                .putInt("speechDist", 250).putString("speechFreq", "1").commit();
        AROMS2 nav = navigate(trip("TW"));
        drive(25.0373, 121.5654); // about 300 m before the turn
        assertEquals(List.of(), spoken(nav));
        drive(25.0382, 121.5654); // about 200 m
        // With speechFreq "1" and speechDist 250, crossing into 250 m speaks once and the next
        // position, closer still, stays silent.
        drive(25.0387, 121.5654);
        assertEquals(1, spoken(nav).size());

        RuntimeEnvironment.getApplication().getSharedPreferences("preSet", Context.MODE_PRIVATE).edit()
                .putString("speechFreq", "R").commit();
        // With speechFreq "R" each further position speaks again, so two more positions bring the
        // count from 1 to 3.
        drive(25.0390, 121.5654);
        drive(25.0392, 121.5654);
        assertEquals(3, spoken(nav).size());
    }

    @Test
    public void distancesAreInMilesAndFeetForTheUs() throws Exception {
        AROMS2 nav = navigate(trip("US"));
        drive(25.0392, 121.5654);
        assertTrue(text(nav, R.id.nextDistant), text(nav, R.id.nextDistant).matches("2\\d\\d ft"));
        ListView steps = (ListView) nav.findViewById(R.id.ListView01);
        shadowOf(steps).populateItems();
        // The first step's 778 m is 0.483 miles, shown rounded to one decimal as 0.5 mi.
        assertEquals("0.5 mi", ((TextView) steps.getChildAt(0).findViewById(R.id.step_space)).getText().toString());
    }
}
