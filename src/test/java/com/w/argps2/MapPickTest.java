/*
 * Checks the three map pickers the main screen opens by building each with Robolectric, tapping
 * its map view with synthetic touch events, pressing OK and reading the activity's result intent.
 * Coordinates travel as strings of degrees times a million, so 25.033 becomes 25033000. InputByMap
 * and homeComSetting take their start point from extras. myloc is given a last GPS position and a
 * geocoder that returns a fixed address. homeComSetting also writes the picked point into the
 * preSet preferences, and pressing OK before any tap gives no result but a toast.
 */
package com.w.argps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

/** Picking a place on the map: InputByMap, homeComSetting and myloc, as the main screen starts them. */
@RunWith(RobolectricTestRunner.class)
public class MapPickTest {

    /**
     * Start point in degrees times a million (25.033, 121.5654) as strings; the tests expect a tap
     * at the map centre to answer exactly these values.
     */
    static Intent from(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("startPointLat", "25033000").putExtra("startPointLon", "121565400");
    }

    /** Taps the map dx pixels east of its centre; at zoom 16 a pixel is 360 / 2^24 degrees. */
    static void tapEastOfCentre(Activity screen, int dx) {
        View map = screen.findViewById(R.id.MapView01);
        // Integer halving happens before the float addition, so an odd width drops half a pixel;
        // the tap stays on the centre row, leaving latitude untouched.
        float x = map.getWidth() / 2 + dx, y = map.getHeight() / 2;
        // A down and an up at the same spot with zero times make a tap with no drag, so the map
        // marks a point rather than panning.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aTapAndOkAnswerTheTappedPoint() {
        InputByMap pick = Robolectric.buildActivity(InputByMap.class, from(InputByMap.class)).setup().get();
        tapEastOfCentre(pick, 100);
        pick.findViewById(R.id.btn_ok).performClick();
        Intent answer = shadowOf(pick).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("25033000", answer.getStringExtra("END_POINT_LAT"));
        // 100 px × 360 / 2^24 is 0.0021458 degrees, which is 2145.8 in millionths; it is answered
        // rounded as 2146 on top of the start longitude.
        assertEquals(121565400 + 2146, Integer.parseInt(answer.getStringExtra("END_POINT_LON")));
    }

    @Test
    public void homeIsStoredAndAnswered() {
        // The assignment compiles only because homeComSetting extends InputByMap; the extra
        // fun=home selects the home setting.
        InputByMap home = Robolectric.buildActivity(homeComSetting.class, from(homeComSetting.class).putExtra("fun", "home")).setup().get();
        tapEastOfCentre(home, 0);
        home.findViewById(R.id.btn_ok).performClick();
        // The stored home is plain degrees joined by a comma, while the result intent still
        // carries the millionths form checked below.
        assertEquals("25.033,121.5654", home.getSharedPreferences("preSet", Context.MODE_PRIVATE).getString("homePos", ""));
        assertEquals("121565400", shadowOf(home).getResultIntent().getStringExtra("END_POINT_LON"));
    }

    @Test
    public void mylocAnswersThePlaceAndItsAddress() {
        ParkingTest.gpsAt(ParkingTest.fix(25.0330, 121.5654));
        Address address = new Address(Locale.TAIWAN);
        address.setAddressLine(0, "No. 7, Xinyi Rd, Taipei");
        myloc pick = Robolectric.buildActivity(myloc.class, new Intent().putExtra("fromPrgName", "VoiceRecognition")).setup().get();
        // The shadow geocoder returns the prepared address for any location it is asked about, so
        // targetAddr can be checked exactly.
        pick.geocoder = new Geocoder(pick);
        shadowOf(pick.geocoder).setFromLocation(List.of(address));
        tapEastOfCentre(pick, 0);
        pick.findViewById(R.id.btn_ok).performClick();
        Intent answer = shadowOf(pick).getResultIntent();
        assertEquals("25033000", answer.getStringExtra("targetLat"));
        assertEquals("121565400", answer.getStringExtra("targetLon"));
        assertEquals("No. 7, Xinyi Rd, Taipei", answer.getStringExtra("targetAddr"));
    }

    @Test
    public void okWithNoPlaceMarkedAnswersNothing() {
        InputByMap pick = Robolectric.buildActivity(InputByMap.class, from(InputByMap.class)).setup().get();
        pick.findViewById(R.id.btn_ok).performClick();
        assertFalse(pick.isFinishing());
        assertNull(shadowOf(pick).getResultIntent());
        assertEquals(pick.getString(R.string.no_target_pos_prompt), ShadowToast.getTextOfLatestToast());
    }
}
