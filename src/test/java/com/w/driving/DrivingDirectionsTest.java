/*
 * Sends drive requests through the object that DrivingDirectionsFactory creates and checks the
 * route handed to an IDirectionsListener. The argps.directions.url system property points that
 * object at a DirectionsServer started once for the class on a free loopback port. After each
 * request the test polls until the listener hears either a route or a not-available call, so it
 * waits on the listener rather than on driveTo's return.
 */
package com.w.driving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mapquest.android.maps.GeoPoint;
import com.sun.net.httpserver.HttpServer;

import directions.DirectionsServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Routes through DrivingDirectionsFactory's directions object and the directions replacement. */
@RunWith(RobolectricTestRunner.class)
public class DrivingDirectionsTest {
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl reads the chosen one back.
        server = DirectionsServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Collects what the listener hears. */
    static class Heard implements DrivingDirections.IDirectionsListener {
        Route route;
        DrivingDirections.Mode mode;
        boolean notAvailable;

        public void onDirectionsAvailable(Route route, DrivingDirections.Mode mode) {
            this.route = route;
            this.mode = mode;
        }

        public void onDirectionsNotAvailable() {
            notAvailable = true;
        }
    }

    static Heard ask(String url, GeoPoint from, GeoPoint to) throws InterruptedException {
        return ask(url, "N", from, to);
    }

    /** Asks a drive; avoid is both the highway and the toll setting. */
    static Heard ask(String url, String avoid, GeoPoint from, GeoPoint to) throws InterruptedException {
        // A system property is global to the JVM, so this URL stays set for later requests until
        // the next ask overwrites it.
        System.setProperty("argps.directions.url", url);
        Heard heard = new Heard();
        DrivingDirectionsFactory.createDrivingDirections()
                .driveTo(from, to, DrivingDirections.Mode.DRIVING, avoid, avoid, "en", "F", heard);
        // Waits up to 200 rounds of 50 ms, about ten seconds, idling the main looper each round,
        // and stops as soon as either callback has been heard.
        for (int i = 0; i < 200 && heard.route == null && !heard.notAvailable; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return heard;
    }

    /**
     * Turns points into lat,lon microdegree strings so a whole list compares in one assertEquals.
     */
    private static List<String> e6(List<GeoPoint> points) {
        List<String> out = new ArrayList<String>();
        for (GeoPoint p : points) out.add(p.getLatitudeE6() + "," + p.getLongitudeE6());
        return out;
    }

    @Test
    public void aRouteArrivesFromOriginToDestinationWithItsSteps() throws Exception {
        Heard heard = ask(DirectionsServer.baseUrl(server), new GeoPoint(25033000, 121565400), new GeoPoint(25040000, 121570000));
        assertNotNull(heard.route);
        assertEquals(DrivingDirections.Mode.DRIVING, heard.mode);
        // Each step's polyline is decoded into E6 points (1e-5 degrees times 10); the corner that
        // ends the first step and starts the second stands once.
        assertEquals(List.of("25033000,121565400", "25036500,121565400", "25040000,121565400",
                "25040000,121567700", "25040000,121570000"), e6(heard.route.getGeoPoints()));
        // The server's first step runs 0.007 degrees north, about 778 m, and its second runs
        // 0.0046 degrees east at latitude 25.04, about 463 m. That gives roughly 1241 m in all,
        // which the server formats as 1.2 km.
        List<Placemark> steps = heard.route.getPlacemarks();
        assertEquals(3, steps.size());
        assertEquals("Head north", steps.get(0).getInstructions());
        assertEquals(778, steps.get(0).getDistance());
        assertEquals("Turn right toward east", steps.get(1).getInstructions());
        assertEquals("turn-right", steps.get(1).getManeuver());
        assertEquals(463, steps.get(1).getDistance());
        assertEquals(25040000, steps.get(2).getLocation().getLatitudeE6());
        assertTrue(heard.route.getTotalDistance(), heard.route.getTotalDistance().startsWith("1.2 km"));
    }

    @Test
    public void avoidingBothTollsAndHighwaysStillFindsARoute() throws Exception {
        // The server reads only origin, destination and mode, so avoiding tolls and highways gives
        // the same L-shaped route and three placemarks.
        Heard heard = ask(DirectionsServer.baseUrl(server), "Y", new GeoPoint(25033000, 121565400), new GeoPoint(25040000, 121570000));
        assertNotNull(heard.route);
        assertEquals(3, heard.route.getPlacemarks().size());
    }

    @Test
    public void aLegOver100KmIsThinnedWithoutRepeatingJoinPoints() throws Exception {
        // The north step covers 1.2 degrees of latitude, about 133 km. The expected points are
        // still the start, midpoint and end of each step, with the corner listed once.
        Heard heard = ask(DirectionsServer.baseUrl(server), new GeoPoint(22000000, 120500000), new GeoPoint(23200000, 121300000));
        List<String> points = e6(heard.route.getGeoPoints());
        assertEquals(List.of("22000000,120500000", "22600000,120500000", "23200000,120500000",
                "23200000,120900000", "23200000,121300000"), points);
    }

    @Test
    public void anUnreachableServiceGivesNoDirections() throws Exception {
        // Port 1 on loopback is expected to refuse the connection, which must end in
        // onDirectionsNotAvailable with no route.
        Heard heard = ask("http://127.0.0.1:1/directions/json?", new GeoPoint(25033000, 121565400), new GeoPoint(25040000, 121570000));
        assertTrue(heard.notAvailable);
        assertNull(heard.route);
    }
}
