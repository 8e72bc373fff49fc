/*
 * Follows the app's start from the splash to the three-tab screen and checks each tab's activity
 * and the help text. A separate start activity is checked to open the navigator. The class also
 * queries the search-suggestion content provider: once the main screen has navigated to a spoken
 * destination, the destination comes back as a history row, followed by a match from a contacts
 * provider registered for the test. The provider is also checked to reject a selection and an
 * unknown path. The gazetteer geocoder shadow applies to every test here.
 */
package com.w.argps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The app's start (LoadingActivity, Tabs3, Tabs_argps) and the destination suggestions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainScreenTest.ShadowGazetteerGeocoder.class)
public class StartTest {

    /**
     * Reads the class name from the intent behind the tab with this tag.
     */
    private static String contentOfTab(TabHost tabs, String tag) {
        return shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent().getComponent().getClassName();
    }

    @Test
    public void theSplashEndsInTabsWithTheMainScreenHelpAndAbout() throws Exception {
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        // The splash finishes on its own after a delay, so the test polls; the Tabs3 intent is
        // then taken from the application's started activities.
        OfflineMapTest.waitFor(() -> splash.get().isFinishing());
        splash.destroy();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Tabs3.class.getName(), next.getComponent().getClassName());
        Tabs3 tabs = Robolectric.buildActivity(Tabs3.class, next).setup().get();
        assertEquals(VoiceRecognition.class.getName(), contentOfTab(tabs.getTabHost(), "Target"));
        assertEquals(helpDoc.class.getName(), contentOfTab(tabs.getTabHost(), "Map"));
        assertEquals(aboutDoc.class.getName(), contentOfTab(tabs.getTabHost(), "AR"));
        helpDoc help = Robolectric.buildActivity(helpDoc.class).setup().get();
        assertTrue(texts(help.getWindow().getDecorView()).contains(help.getString(R.string.help_op_step_str)));
    }

    /**
     * Collects TextView texts depth first through every ViewGroup, so the help string is found
     * however deeply it sits in the layout.
     */
    private static List<String> texts(android.view.View view) {
        List<String> out = new ArrayList<String>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void tabsArgpsOpensTheNavigator() {
        Tabs_argps start = Robolectric.buildActivity(Tabs_argps.class).setup().get();
        assertEquals(AROMS2.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    /** The host's contacts: one person with a postal address. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor people = new MatrixCursor(new String[] {"display_name", "person", "kind", "data", "type", "aux_data"});
            // Only the selection argument "%taipei%" yields the single contact; any other query
            // gets an empty cursor, and a null args array throws.
            if (args[0].equals("%taipei%")) people.addRow(new Object[] {"Mei", 1, 2, "Taipei City Hall", 1, null});
            return people;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Suggestion query on the navstarterhistory2 authority with the search term taipei as the last
     * path segment.
     */
    private static final Uri SUGGEST = Uri.parse("content://navstarterhistory2/search_suggest_query/taipei");

    @Test
    public void aNavigatedDestinationComesBackAsASuggestion() {
        // Registered under the contacts authority so the suggestion query can find it.
        ShadowContentResolver.registerProviderInternal("contacts", new Contacts());
        VoiceRecognition main = MainScreenTest.mainScreen();
        // Request code 1234 carries the recognizer results; "Taipei 101" becomes the main screen's
        // destination before row 0 is navigated to.
        main.onActivityResult(1234, android.app.Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                android.speech.RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(List.of("Taipei 101"))));
        MainScreenTest.navigateRow(main, 0);

        Cursor suggestions = main.getContentResolver().query(SUGGEST, null, null, null, null);
        List<String> rows = new ArrayList<String>();
        while (suggestions.moveToNext()) rows.add(suggestions.getString(1));
        assertEquals(List.of("History: Taipei 101", "Contact: Mei - Taipei City Hall"), rows);
    }

    @Test
    public void theProviderRefusesSelectionsAndUnknownUris() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try {
            // A selection string is refused with IllegalArgumentException.
            resolver.query(SUGGEST, null, "address = 'x'", null, null);
            fail("a selection was taken");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // The history path is not served directly and is also refused.
            resolver.query(Uri.parse("content://navstarterhistory2/history"), null, null, null, null);
            fail("an unknown URI was taken");
        } catch (IllegalArgumentException expected) {
        }
    }
}
