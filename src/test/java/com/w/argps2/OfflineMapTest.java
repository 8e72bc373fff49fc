/*
 * Runs the offline map screen on a road graph unpacked from the app's Taiwan asset into public
 * Downloads/ARGPS2/maps, then checks which street it names for each position. The screen loads in
 * the background, so the test polls with waitFor, which other test classes also use to run the
 * main looper while they wait. Without the unpacked files the screen toasts and finishes.
 * GHAsyncTask is also checked on its own, to see that an exception thrown in the background is
 * kept as the task's error.
 */
package com.w.argps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import com.graphhopper.util.Unzipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** The offline map: OSMmyLocOffline on the graph the main screen unpacks, and GHAsyncTask. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapTest {

    /** Unpacks the map asset as the main screen does: a copy to taiwan-gh.ghz, then Unzipper. */
    static void unpackMapAsset() throws Exception {
        File maps = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ARGPS2/maps");
        maps.mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("map/taiwan.ghz")) {
            // Files.copy throws if taiwan-gh.ghz already exists, so this runs once per test on a
            // fresh storage directory.
            Files.copy(in, new File(maps, "taiwan-gh.ghz").toPath());
        }
        new Unzipper().unzip(maps + "/taiwan-gh.ghz", true);
    }

    /**
     * Polls up to 200 times, 50 ms apart, running the main looper each time; after about ten
     * seconds it returns without failing and leaves the verdict to the caller's assertion.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aFixOnTheGraphShowsTheNearestStreet() throws Exception {
        unpackMapAsset();
        ParkingTest.gpsAt(ParkingTest.fix(25.0331, 121.5640));
        org.robolectric.android.controller.ActivityController<OSMmyLocOffline> screen =
                Robolectric.buildActivity(OSMmyLocOffline.class).setup();
        OSMmyLocOffline offline = screen.get();
        TextView street = (TextView) offline.findViewById(R.id.mapInfo);
        waitFor(() -> street.getText().length() > 0);
        assertEquals("信義路五段", street.getText().toString());
        // Calling onLocationChanged directly updates the label at once, so no waiting is needed
        // for the second street.
        offline.onLocationChanged(ParkingTest.fix(25.0360, 121.5669));
        assertEquals("松智路", street.getText().toString());
        // Taking the screen through pause, stop and destroy lets it release the loaded graph
        // before the next test.
        screen.pause().stop().destroy();
    }

    @Test
    public void withoutTheUnpackedDataItSaysSoAndFinishes() {
        OSMmyLocOffline offline = Robolectric.buildActivity(OSMmyLocOffline.class).setup().get();
        assertTrue(offline.isFinishing());
        assertEquals(offline.getString(R.string.myloc_na_str), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aThrowingTaskReportsItsError() throws Exception {
        GHAsyncTask<Void, Void, String> task = new GHAsyncTask<Void, Void, String>() {
            @Override
            protected String saveDoInBackground(Void... ignore) throws Exception {
                throw new java.io.IOException("archive is damaged");
            }
        };
        // No error is reported before the task runs; waitFor then polls until the background
        // exception has been recorded.
        assertFalse(task.hasError());
        task.execute();
        waitFor(task::hasError);
        assertTrue(task.hasError());
        assertEquals("archive is damaged", task.getErrorMessage());
    }
}
