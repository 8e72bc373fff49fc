/*
 * Exercises the dash-cam screens under Robolectric. The splash activity is polled until it starts
 * videoRec, and that activity's record button is clicked while the MediaRecorder's shadow is
 * checked. For the alert tests, speed-camera rows are written to CamLocT and northbound fixes are
 * then fed straight into the location listener of videoRec or the topService overlay. Private
 * members such as mMediaRecorder, mTts, videoButton and distanceInfo are read by reflection, so
 * renaming them breaks these tests.
 */
package com.w.argps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;

/** The dash-cam program: LoadingActivityVideoRec, videoRec and its speed-camera alerts. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecTest {

    /**
     * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
     * throws NoSuchFieldException instead of being found.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void splashLeadsToVideoRecWhoseButtonRecordsAClipAndStops() throws Exception {
        LoadingActivityVideoRec splash = Robolectric.buildActivity(LoadingActivityVideoRec.class).setup().get();
        Intent next = null;
        // Polls up to 60 rounds of 100 ms, about six seconds, idling the main looper each round;
        // if the splash never starts an activity, next stays null and the assertion below throws a
        // NullPointerException.
        for (int i = 0; i < 60 && next == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(videoRec.class.getName(), next.getComponent().getClassName());

        // Registers a back-facing camera 0 and a QUALITY_HIGH camcorder profile for it in
        // Robolectric's shadows before videoRec is built.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(120, CamcorderProfile.QUALITY_HIGH, 2, 2, 8000000, 30, 1920, 1080, 3, 96000, 48000, 1));
        videoRec rec = Robolectric.buildActivity(videoRec.class, next).setup().get();
        rec.surfaceCreated(((android.view.SurfaceView) rec.findViewById(R.id.mSurfaceView)).getHolder());
        View button = rec.findViewById(R.id.video_button);

        button.performClick();
        // The field is read only after the first click. That click must leave the recorder
        // recording to a file under an ARGPS2 folder, named by eight digits, an underscore and six
        // digits, with a 120000 ms (120 s) maximum duration.
        MediaRecorder recorder = (MediaRecorder) field(rec, "mMediaRecorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertTrue(shadow.getOutputPath(), shadow.getOutputPath().matches(".*/ARGPS2/\\d{8}_\\d{6}\\.mp4"));
        assertEquals(120000, shadow.getMaxDuration());

        // The second click must release that recorder and set the field back to null.
        button.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertNull(field(rec, "mMediaRecorder"));
    }

    /**
     * Stores the facing argument in dir_value1 and 999 in dir_value2 of one new CamLocT row.
     */
    private static void addCamera(double lat, double lon, int facing) {
        ContentValues row = new ContentValues();
        row.put("loc_no", "A1");
        row.put("name", "Test Rd");
        row.put("lat", lat);
        row.put("lon", lon);
        row.put("speed_limit", "50km/h");
        row.put("dir_value1", facing);
        row.put("dir_value2", 999);
        new CamLocDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("CamLocT", null, row);
    }

    /**
     * Sets the network country to tw and camAlarm to Y, builds videoRec, and feeds it one
     * northbound fix. It returns the last spoken text and cam1's visibility joined by a bar; a
     * null text becomes the word null through string concatenation.
     */
    private static String driveNorthAt(double lat, double lon) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("tw");
        app.getSharedPreferences("preSet", Context.MODE_PRIVATE).edit().putString("camAlarm", "Y").commit();
        videoRec rec = Robolectric.buildActivity(videoRec.class).setup().get();
        rec.mLocationListener01.onLocationChanged(northboundAt(lat, lon));
        TextToSpeech tts = (TextToSpeech) field(rec, "mTts");
        return shadowOf(tts).getLastSpokenText() + "|" + ((TextView) rec.findViewById(R.id.cam1)).getVisibility();
    }

    @Test
    public void aCameraAheadWithinRangeIsAnnounced() throws Exception {
        // The camera is 0.0027 degrees of latitude north on the same meridian, about 0.0027 ×
        // 111195 m ≈ 300 m ahead, so both 299 and 300 are accepted to allow for rounding.
        addCamera(25.0327, 121.5654, 0);
        String heard = driveNorthAt(25.0300, 121.5654);
        assertTrue(heard, heard.matches("(299|300) METER SPEED CAMERA \\|" + View.VISIBLE));
    }

    @Test
    public void aCameraBehindIsNot() throws Exception {
        // The camera is 0.0027 degrees south, about 300 m behind a car heading north, so nothing
        // may be spoken and cam1 must stay INVISIBLE.
        addCamera(25.0273, 121.5654, 0);
        assertEquals("null|" + View.INVISIBLE, driveNorthAt(25.0300, 121.5654));
    }

    @Test
    public void theOverlayServiceAnnouncesACameraAheadToo() throws Exception {
        addCamera(25.0327, 121.5654, 0);
        // This test sets camCountryCode in the preferences and leaves the telephony country unset.
        // The end point is stored as microdegree strings for 25.04 and 121.57 degrees.
        RuntimeEnvironment.getApplication().getSharedPreferences("preSet", Context.MODE_PRIVATE).edit()
                .putString("camAlarm", "Y").putString("camCountryCode", "TW")
                .putString("endPointLat", "25040000").putString("endPointLong", "121570000").commit();
        topService overlay = Robolectric.buildService(topService.class).create().get();
        // Its first ten fixes only warm the display up.
        for (int i = 0; i < 12; i++) overlay.mLocationListener01.onLocationChanged(northboundAt(25.0300, 121.5654));
        String heard = shadowOf((TextToSpeech) field(overlay, "mTts")).getLastSpokenText();
        assertTrue(heard, heard.matches("(299|300) METER SPEED CAMERA "));
    }

    /**
     * A gps fix heading due north (bearing 0) at 15 m/s, that is 54 km/h.
     */
    private static Location northboundAt(double lat, double lon) {
        Location fix = new Location("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setSpeed(15);
        fix.setBearing(0);
        return fix;
    }

    @Test
    public void theCameraIsAnnouncedAgainAtOneHundredMetres() throws Exception {
        addCamera(25.0327, 121.5654, 0);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("tw");
        app.getSharedPreferences("preSet", Context.MODE_PRIVATE).edit().putString("camAlarm", "Y").commit();
        videoRec rec = Robolectric.buildActivity(videoRec.class).setup().get();
        TextToSpeech tts = (TextToSpeech) field(rec, "mTts");
        // The first fix is 300 m short of the camera. The next ten sit at 25.0316, which is 0.0011
        // degrees or about 122 m short, so the last announcement must name a distance from 120 to
        // 129.
        rec.mLocationListener01.onLocationChanged(northboundAt(25.0300, 121.5654));
        // Voice bands are checked on every tenth fix.
        for (int i = 0; i < 10; i++) rec.mLocationListener01.onLocationChanged(northboundAt(25.0316, 121.5654));
        String heard = shadowOf(tts).getLastSpokenText();
        assertTrue(heard, heard.matches("12\\d METER SPEED CAMERA "));
    }

    /**
     * With ParkingTest's BusyCamera shadow in place, clicking record in videoRec and in the
     * topService overlay must leave each mMediaRecorder null without the click throwing; the
     * service is destroyed at the end.
     */
    @Test
    @Config(shadows = ParkingTest.BusyCamera.class)
    public void aBusyCameraLeavesTheDashCamAndTheOverlayUsable() throws Exception {
        videoRec rec = Robolectric.buildActivity(videoRec.class).setup().get();
        ParkingTest.openPreviewAndTorch(rec, (SurfaceView) rec.findViewById(R.id.mSurfaceView), null);
        rec.findViewById(R.id.video_button).performClick();
        assertNull(field(rec, "mMediaRecorder"));

        ServiceController<topService> overlay = Robolectric.buildService(topService.class).create();
        ParkingTest.openPreviewAndTorch(overlay.get(), (SurfaceView) field(overlay.get(), "mSurfaceView"), null);
        ((View) field(overlay.get(), "videoButton")).performClick();
        assertNull(field(overlay.get(), "mMediaRecorder"));
        overlay.destroy();
    }

    /**
     * All location providers are off before the service is created, and only the telephony country
     * is set. Twelve fixes fed to its listener must still make distanceInfo VISIBLE.
     */
    @Test
    public void theOverlayServiceStartsWithEveryProviderOffAndFindsTheCountryLater() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ParkingTest.everyProviderOff();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("tw");
        app.getSharedPreferences("preSet", Context.MODE_PRIVATE).edit()
                .putString("endPointLat", "25040000").putString("endPointLong", "121570000").commit();
        ServiceController<topService> overlay = Robolectric.buildService(topService.class).create();
        // Its first ten fixes only warm the display up.
        for (int i = 0; i < 12; i++) overlay.get().mLocationListener01.onLocationChanged(northboundAt(25.0300, 121.5654));
        assertEquals(View.VISIBLE, ((View) field(overlay.get(), "distanceInfo")).getVisibility());
        overlay.destroy();
    }
}
