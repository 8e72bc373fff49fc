/*
 * Walks the app's screen chain in one JVM run. start builds an activity, waitForNext polls until
 * it launches another, and the loop then builds that one in turn. The loop stops at the first
 * screen that starts nothing, or that starts an implicit intent. show then lays out that last
 * screen at display size, printTexts walks its view tree, and the drawn window is written as a
 * PNG. The local directions server runs for the whole walk and is stopped at the end.
 */
package com.w.argps2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import directions.DirectionsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts a launcher activity (-Dlauncher=Name) under Robolectric, lets
 * its splash run, follows each activity that it starts (for a TabActivity, its current tab), prints
 * each one's name and the texts of the screen in front, and saves that screen as
 * target/&lt;Name&gt;.png. The directions replacement runs on loopback meanwhile, and
 * argps.directions.url points the app at it. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Set before any activity is built, so storage checks in the app see a mounted card from
        // the first screen on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HttpServer directions = DirectionsServer.start(0);
        System.setProperty("argps.directions.url", DirectionsServer.baseUrl(directions));
        // Without -Dlauncher the walk begins at LoadingActivity. The name is prefixed with
        // com.w.argps2, so it must be a simple class name.
        String name = System.getProperty("launcher", "LoadingActivity");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName("com.w.argps2." + name));
        ActivityController<? extends Activity> front = null;
        // One activity is built per pass. An intent with no component is implicit and cannot be
        // built, so it ends the walk.
        while (intent != null && intent.getComponent() != null) {
            // A previous screen that finished but was never destroyed is destroyed before the next
            // is built, so its onDestroy runs before the new onCreate.
            if (front != null && front.get().isFinishing() && !front.get().isDestroyed()) front.destroy();
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume and makes its window
            // visible, so its splash is live before the wait.
            front = Robolectric.buildActivity(type, intent).setup();
            System.out.println("Activity: " + type.getSimpleName());
            // If nothing started during the wait, a finishing activity may start its successor
            // from onDestroy. So it is destroyed and polled once more.
            intent = waitForNext(front.get());
            if (intent == null && front.get().isFinishing()) {
                if (!front.get().isDestroyed()) front.destroy();
                intent = waitForNext(front.get());
            }
            if (intent == null && front.get() instanceof TabActivity) {
                // Robolectric's TabHost keeps the tabs' specs: follow the current tab's activity.
                TabHost tabs = ((TabActivity) front.get()).getTabHost();
                // A tab whose content was not set from an intent gives none here, which ends the
                // walk on the TabActivity itself.
                intent = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
            }
            // Printed only: an implicit intent ends the loop on the next check.
            if (intent != null && intent.getComponent() == null) System.out.println("Starts: " + intent);
        }
        show(front.get());
        // A delay of 0 closes the server without waiting for exchanges in progress.
        directions.stop(0);
    }

    private static Intent waitForNext(Activity activity) throws InterruptedException {
        // Polls up to 70 times with 100 ms sleeps, about 7 seconds, so delayed starts such as a
        // splash timer have time to fire.
        for (int i = 0; i < 70; i++) {
            ShadowLooper.idleMainLooper();
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // followed once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(100);
        }
        return null;
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Measured EXACTLY at the display size so the whole decor view gets real bounds before
        // texts are read and it is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory, so target must exist or FileOutputStream throws
        // FileNotFoundException.
        File png = new File("target", activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out. Buttons and EditTexts are TextViews too, so their labels and
        // contents print.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
