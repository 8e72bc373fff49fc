/*
 * Tests the parking screens and their helpers: Park saves the car's position and a note through
 * Parking, and UnPark shows the saved car, the distance to it and clears it on OK. Static helpers
 * used by other test classes build GPS positions and set up the shadow LocationManager with a last
 * known position, or with every provider switched off. RadarView's distance text,
 * AngleLowpassFilter's wrap-around averaging and MyLocationMap's compass are fed values directly.
 * A camera shadow whose open throws checks that the camera screens stay open without a camera.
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
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Parking the car (Park) and finding it again (UnPark), as the main screen starts them. */
@RunWith(RobolectricTestRunner.class)
public class ParkingTest {

    static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // The current wall-clock time stamps the position.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Gives the LocationManager an enabled GPS with this last fix (null: none). */
    static ShadowLocationManager gpsAt(Location last) {
        Context app = RuntimeEnvironment.getApplication();
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A null last position means the screen starts with no position at all.
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        return gps;
    }

    /** Switches every location provider off; the returned shadow can switch them on again. */
    static ShadowLocationManager everyProviderOff() {
        ShadowLocationManager providers = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        providers.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        providers.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        providers.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        return providers;
    }

    /**
     * TW gives metric distances in these screens' tests.
     */
    static Intent withCountry(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("countryCode", "TW");
    }

    @Test
    public void parkWithAFixAndANoteSavesTheCar() {
        gpsAt(fix(25.0330, 121.5654));
        Park park = Robolectric.buildActivity(Park.class, withCountry(Park.class)).setup().get();
        ((EditText) park.findViewById(R.id.txtEdit)).setText("B2-17");
        park.findViewById(R.id.btn_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(park).getResultCode());
        // The result text carries a trailing space after the note, while the stored
        // floor-area-slot value has none.
        assertEquals("B2-17 ", shadowOf(park).getResultIntent().getStringExtra("inputTXT"));
        Parking parking = new Parking(park);
        assertTrue(parking.isParked());
        // A new Parking on the same context reads what Park saved; 25.033 is stored as 25033000
        // millionths.
        assertEquals(25033000, parking.getLocation().getLatitudeE6());
        assertEquals(121565400, parking.getLocation().getLongitudeE6());
        assertEquals("B2-17", parking.getFloorAreaSlot());
        assertEquals("TW", parking.getParkCountryCode());
    }

    @Test
    public void parkWithNeitherFixNorNoteRefuses() {
        gpsAt(null);
        Park park = Robolectric.buildActivity(Park.class, withCountry(Park.class)).setup().get();
        park.findViewById(R.id.btn_ok).performClick();

        // The toast uses a custom view, so its text is read from that view rather than with
        // getTextOfLatestToast.
        TextView shown = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(park.getString(R.string.unpark_no_position_str), shown.getText().toString());
        assertFalse(park.isFinishing());
        assertFalse(new Parking(park).isParked());
    }

    @Test
    public void unParkShowsTheCarAndTheDistanceToItThenClearsIt() {
        // The car is saved 0.007 degrees north of the position the GPS reports next.
        new Parking(RuntimeEnvironment.getApplication()).park(25040000, 121565400, "B2-17", "TW");
        ShadowLocationManager gps = gpsAt(fix(25.0330, 121.5654));
        UnPark unPark = Robolectric.buildActivity(UnPark.class, withCountry(UnPark.class)).setup().get();
        assertEquals(unPark.getString(R.string.car_pos_str) + " " + unPark.getString(R.string.pos_lat_str) + ":\n25.04",
                ((TextView) unPark.findViewById(R.id.lat)).getText().toString());
        assertEquals("B2-17", ((EditText) unPark.findViewById(R.id.txtEdit)).getText().toString());

        gps.simulateLocation(fix(25.0330, 121.5654));
        ShadowLooper.idleMainLooper();
        // 0.007 degrees of latitude at about 110.7 km a degree is roughly 775 m.
        assertEquals("775 m", ((TextView) unPark.findViewById(R.id.distance)).getText().toString());

        unPark.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(unPark).getResultCode());
        assertFalse(new Parking(unPark).isParked());
    }

    @Test
    public void radarWritesTheDistanceInTheChosenUnits() {
        Context app = RuntimeEnvironment.getApplication();
        RadarView radar = new RadarView(app, null);
        TextView distance = new TextView(app);
        radar.setDistanceView(distance);
        radar.setTarget(25040000, 121565400);
        radar.onLocationChanged(fix(25.0330, 121.5654));
        // The position is 0.007 degrees south of the target, about 775 m.
        assertEquals("775 m", distance.getText().toString());
        radar.setUseMetric(false);
        // Switching units rewrites the text at once without a new position: 775 m is 0.48 mi,
        // shown as 0.5 mi.
        assertEquals("0.5 mi", distance.getText().toString());
        radar.onLocationChanged(fix(25.0395, 121.5654));
        // 0.0005 degrees is about 55.4 m, which is 182 ft.
        assertEquals("182 ft", distance.getText().toString());
        radar.setUseMetric(true);
        radar.onLocationChanged(fix(25.0200, 121.5654));
        // 0.02 degrees south of the target is about 2.2 km.
        assertEquals("2.2 km", distance.getText().toString());
    }

    @Test
    public void angleFilterAveragesAcrossTheWrap() {
        AngleLowpassFilter filter = new AngleLowpassFilter();
        // 3.10 and -3.10 radians lie 0.08 apart across ±π, so their average is ±π rather than the
        // 0 a plain mean would give.
        filter.add(3.10f);
        filter.add(-3.10f);
        assertEquals(Math.PI, Math.abs(filter.average()), 0.001);
        // After ten readings of 0.5 the two earlier readings no longer move the average by more
        // than 0.001.
        for (int i = 0; i < 10; i++) filter.add(0.5f);
        assertEquals(0.5, filter.average(), 0.001);
    }

    /** A camera that another app holds: Camera.open throws, as it does on a device then. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** Takes a camera screen through its preview callbacks, with a tap on its torch button. */
    static void openPreviewAndTorch(Object screen, SurfaceView preview, View torch) {
        // The screen must implement SurfaceHolder.Callback, or this cast throws
        // ClassCastException.
        SurfaceHolder.Callback callback = (SurfaceHolder.Callback) screen;
        SurfaceHolder holder = preview.getHolder();
        callback.surfaceCreated(holder);
        callback.surfaceChanged(holder, PixelFormat.OPAQUE, 640, 480);
        // The torch is tapped while the preview surface exists, between surfaceChanged and
        // surfaceDestroyed; a null torch skips the tap.
        if (torch != null) torch.performClick();
        callback.surfaceDestroyed(holder);
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aBusyCameraLeavesTheParkingScreensUsable() {
        gpsAt(fix(25.0330, 121.5654));
        new Parking(RuntimeEnvironment.getApplication()).park(25040000, 121565400, "B2-17", "TW");
        // A saved car is in place so that both unpark screens have a target while the camera
        // fails.
        for (Class<? extends Activity> screen : Arrays.asList(Park.class, UnPark.class, MQUnPark.class)) {
            Activity shown = Robolectric.buildActivity(screen, withCountry(screen)).setup().get();
            openPreviewAndTorch(shown, (SurfaceView) shown.findViewById(R.id.mSurfaceView), shown.findViewById(R.id.flashlight));
            assertFalse(shown.isFinishing());
        }
    }

    @Test
    public void withEveryProviderOffTheScreensStartAndWaitForGps() {
        new Parking(RuntimeEnvironment.getApplication()).park(25040000, 121565400, "B2-17", "TW");
        ShadowLocationManager gps = everyProviderOff();
        Park park = Robolectric.buildActivity(Park.class, withCountry(Park.class)).setup().get();
        UnPark unPark = Robolectric.buildActivity(UnPark.class, withCountry(UnPark.class)).setup().get();
        // With no position yet, the street-view button starts nothing.
        unPark.findViewById(R.id.uPstreeView_button).performClick();
        assertNull(shadowOf(unPark).getNextStartedActivity());

        // Switching GPS back on and sending one position updates both screens already running: the
        // distance on UnPark and the latitude on Park.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.simulateLocation(fix(25.0330, 121.5654));
        ShadowLooper.idleMainLooper();
        assertEquals("775 m", ((TextView) unPark.findViewById(R.id.distance)).getText().toString());
        assertTrue(((TextView) park.findViewById(R.id.lat)).getText().toString().endsWith("25.033"));
    }

    private static SensorEvent reading(int type, long nanos, float... values) {
        return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type))
                .setTimestamp(nanos).setValues(values).build();
    }

    @Test
    public void theMapFollowsAQuickTurnOnADeviceUpForADay() throws Exception {
        MyLocationMap map = Robolectric.buildActivity(MyLocationMap.class).setup().get();
        // VideoRecTest.field reads the private compass listener and its heading array; heading[0]
        // is compared in degrees below.
        SensorEventListener compass = (SensorEventListener) VideoRecTest.field(map, "sensorEventListener");
        float[] heading = (float[]) VideoRecTest.field(map, "values");
        // One day of uptime in nanoseconds, so sensor time stamps are large.
        long now = 86_400_000_000_000L;
        // Twenty accelerometer and magnetometer pairs, 20 ms apart, let the heading settle before
        // the turn.
        for (int i = 0; i < 20; i++, now += 20_000_000L) {
            compass.onSensorChanged(reading(Sensor.TYPE_ACCELEROMETER, now, 9.8f, 0, 0));
            compass.onSensorChanged(reading(Sensor.TYPE_MAGNETIC_FIELD, now + 1_000_000L, -30, 20, 0));
        }
        float before = heading[0];
        // The device turns 40 degrees at once; its sensors then report every 2 ms.
        float turned = (float) Math.toRadians(40);
        // A hundred alternating readings 2 ms apart cover 200 ms; the magnetic vector is rotated
        // by 40 degrees in its y-z components.
        for (int i = 0; i < 100; i++, now += 2_000_000L) {
            compass.onSensorChanged(reading(i % 2 == 0 ? Sensor.TYPE_ACCELEROMETER : Sensor.TYPE_MAGNETIC_FIELD, now,
                    i % 2 == 0 ? new float[] {9.8f, 0, 0} : new float[] {-30, 20 * (float) Math.cos(turned), 20 * (float) Math.sin(turned)}));
        }
        float moved = Math.abs(heading[0] - before);
        // The change is taken the short way round the 360-degree circle, so a heading that wraps
        // past 0 still counts; more than 20 degrees must be followed within 200 ms.
        assertTrue(before + " -> " + heading[0], Math.min(moved, 360 - moved) > 20);
    }
}
