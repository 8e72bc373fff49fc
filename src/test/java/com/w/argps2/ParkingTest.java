package com.w.argps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Parking the car (Park) and finding it again (UnPark), as the main screen starts them. */
@RunWith(RobolectricTestRunner.class)
public class ParkingTest {

    static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Gives the LocationManager an enabled GPS with this last fix (null: none). */
    static ShadowLocationManager gpsAt(Location last) {
        Context app = RuntimeEnvironment.getApplication();
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        return gps;
    }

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
        assertEquals("B2-17 ", shadowOf(park).getResultIntent().getStringExtra("inputTXT"));
        Parking parking = new Parking(park);
        assertTrue(parking.isParked());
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

        TextView shown = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(park.getString(R.string.unpark_no_position_str), shown.getText().toString());
        assertFalse(park.isFinishing());
        assertFalse(new Parking(park).isParked());
    }

    @Test
    public void unParkShowsTheCarAndTheDistanceToItThenClearsIt() {
        new Parking(RuntimeEnvironment.getApplication()).park(25040000, 121565400, "B2-17", "TW");
        ShadowLocationManager gps = gpsAt(fix(25.0330, 121.5654));
        UnPark unPark = Robolectric.buildActivity(UnPark.class, withCountry(UnPark.class)).setup().get();
        assertEquals(unPark.getString(R.string.car_pos_str) + " " + unPark.getString(R.string.pos_lat_str) + ":\n25.04",
                ((TextView) unPark.findViewById(R.id.lat)).getText().toString());
        assertEquals("B2-17", ((EditText) unPark.findViewById(R.id.txtEdit)).getText().toString());

        gps.simulateLocation(fix(25.0330, 121.5654));
        ShadowLooper.idleMainLooper();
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
        assertEquals("775 m", distance.getText().toString());
        radar.setUseMetric(false);
        assertEquals("0.5 mi", distance.getText().toString());
        radar.onLocationChanged(fix(25.0395, 121.5654));
        assertEquals("182 ft", distance.getText().toString());
        radar.setUseMetric(true);
        radar.onLocationChanged(fix(25.0200, 121.5654));
        assertEquals("2.2 km", distance.getText().toString());
    }

    @Test
    public void angleFilterAveragesAcrossTheWrap() {
        AngleLowpassFilter filter = new AngleLowpassFilter();
        filter.add(3.10f);
        filter.add(-3.10f);
        assertEquals(Math.PI, Math.abs(filter.average()), 0.001);
        for (int i = 0; i < 10; i++) filter.add(0.5f);
        assertEquals(0.5, filter.average(), 0.001);
    }
}
