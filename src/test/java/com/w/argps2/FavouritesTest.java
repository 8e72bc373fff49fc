/*
 * Checks favourite places end to end by clicking the real layouts' buttons. saveFavourite fills
 * the entry screen, then a freshly built MyFavorite reads back what was stored. Robolectric gives
 * each test a new application, so every test starts with no saved favourites. Results between
 * screens are passed by hand: the test takes the started intent, builds that screen, then hands
 * its result back with receiveResult.
 */
package com.w.argps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Favourite places: MyFavInput, MyFavorite and inputCurFav over table_fav_addr4. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private static MyFavInput saveFavourite(String address, String name) {
        // The address gets a trailing space. The point is fixed at 25033000,121565400
        // microdegrees, which the list later shows as 25.033,121.5654 once divided by 1E6.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFavInput.class)
                .putExtra("editAddr", address + " ").putExtra("favPointLat", "25033000").putExtra("favPointLon", "121565400");
        // setup() has run onCreate, so the extras are read before the name is typed.
        MyFavInput input = Robolectric.buildActivity(MyFavInput.class, intent).setup().get();
        ((EditText) input.findViewById(R.id.addrNameTxtEdit)).setText(name);
        // Returned so a caller can check whether the screen finished or refused the input.
        input.findViewById(R.id.btn_ok).performClick();
        return input;
    }

    private static ListView listOf(Activity favourites) {
        ListView list = (ListView) favourites.findViewById(R.id.fav_addr_list);
        // The ListView has no row views until populateItems, and getChildAt would return null
        // without it. Call it again after any change to the data.
        shadowOf(list).populateItems();
        return list;
    }

    private static String nameAt(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.loc_name)).getText().toString();
    }

    @Test
    public void aSavedFavouriteIsListedAndHandedBack() {
        saveFavourite("No. 7, Xinyi Rd", "Office");
        MyFavorite favourites = Robolectric.buildActivity(MyFavorite.class).setup().get();
        ListView list = listOf(favourites);
        assertEquals(1, list.getCount());
        assertEquals("Office", nameAt(list, 0));
        assertEquals("25.033,121.5654", ((TextView) list.getChildAt(0).findViewById(R.id.loc_pos)).getText().toString());

        // The row's OK button answers the favourite's name, Office, as FAV_ADDR, not its street
        // address.
        list.getChildAt(0).findViewById(R.id.addr_ok_bot).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(favourites).getResultCode());
        assertEquals("Office", shadowOf(favourites).getResultIntent().getStringExtra("FAV_ADDR"));
    }

    @Test
    public void deleteRemovesARow() {
        saveFavourite("a", "Home");
        saveFavourite("b", "Gym");
        MyFavorite favourites = Robolectric.buildActivity(MyFavorite.class).setup().get();
        // Row 0 is Home, the first one saved, so after this delete only Gym is left.
        listOf(favourites).getChildAt(0).findViewById(R.id.addr_del_bot).performClick();
        // listOf populates again, so the rows reflect the deletion.
        ListView list = listOf(favourites);
        assertEquals(1, list.getCount());
        assertEquals("Gym", nameAt(list, 0));
    }

    @Test
    public void theCurrentPositionIsSavedFromMyFavorite() {
        // This fix, 25.0478,121.5170, reappears as 25.0478,121.517 in loc_pos, because the
        // trailing zero drops when printed.
        ParkingTest.gpsAt(ParkingTest.fix(25.0478, 121.5170));
        ActivityController<MyFavorite> controller = Robolectric.buildActivity(MyFavorite.class).setup();
        MyFavorite favourites = controller.get();
        favourites.findViewById(R.id.fav_add_button).performClick();
        // The add button opens inputCurFav for a result instead of saving anything itself.
        Intent started = shadowOf(favourites).getNextStartedActivityForResult().intent;
        assertEquals(inputCurFav.class.getName(), started.getComponent().getClassName());

        inputCurFav current = Robolectric.buildActivity(inputCurFav.class, started).setup().get();
        ((EditText) current.findViewById(R.id.txtEdit)).setText("Station");
        current.findViewById(R.id.btn_ok).performClick();
        // receiveResult delivers the child's result code and intent to MyFavorite's
        // onActivityResult, as the platform would on return.
        shadowOf(favourites).receiveResult(started, shadowOf(current).getResultCode(), shadowOf(current).getResultIntent());

        ListView list = listOf(favourites);
        assertEquals("Station", nameAt(list, 0));
        assertEquals("25.0478,121.517", ((TextView) list.getChildAt(0).findViewById(R.id.loc_pos)).getText().toString());
    }

    @Test
    public void aBlankNameSavesNothing() {
        // A name of only spaces counts as blank: the screen stays open, shows the no_address
        // prompt and stores nothing.
        MyFavInput input = saveFavourite("No. 7, Xinyi Rd", "   ");
        assertFalse(input.isFinishing());
        assertEquals(input.getString(R.string.no_address_prompt_str), ShadowToast.getTextOfLatestToast());
        MyFavorite favourites = Robolectric.buildActivity(MyFavorite.class).setup().get();
        assertEquals(0, listOf(favourites).getCount());
    }

    @Test
    @Config(shadows = ParkingTest.BusyCamera.class)
    public void aBusyCameraAndNoCompassReadingLeaveTheCurrentPlaceScreenUsable() {
        // With the camera taken, opening the preview and torch and pressing street view must
        // neither throw nor close the screen.
        ParkingTest.gpsAt(ParkingTest.fix(25.0478, 121.5170));
        inputCurFav current = Robolectric.buildActivity(inputCurFav.class).setup().get();
        ParkingTest.openPreviewAndTorch(current, (SurfaceView) current.findViewById(R.id.mSurfaceView), current.findViewById(R.id.flashlight));
        current.findViewById(R.id.streeView_button).performClick();
        // Street view starts nothing in this state.
        assertNull(shadowOf(current).getNextStartedActivity());
        assertFalse(current.isFinishing());
    }
}
