/*
 * Drives three input screens through their buttons and checks what each writes. InputEdit and
 * placeSelect answer through the result intent, and preferSetting writes the preSet shared
 * preferences. preSet reads the same file the settings screen commits to, so assertions see saved
 * values directly. Each test starts with empty preferences, so values seeded with commit are the
 * only prior state.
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
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Typed destinations (InputEdit), settings (preferSetting) and place kinds (placeSelect). */
@RunWith(RobolectricTestRunner.class)
public class InputAndSettingsTest {

    /**
     * A field of 0 types nothing. The result comes from the shadow and is null when the screen set
     * none.
     */
    private static Intent typed(int field, String text) {
        InputEdit input = Robolectric.buildActivity(InputEdit.class).setup().get();
        if (field != 0) ((EditText) input.findViewById(field)).setText(text);
        input.findViewById(R.id.btn_ok).performClick();
        return shadowOf(input).getResultIntent();
    }

    @Test
    public void aTypedAddressOrPointIsAnswered() {
        // Surrounding spaces are trimmed, and the unused point field is answered as an empty
        // string rather than left out.
        Intent address = typed(R.id.txtEdit, " Taipei 101 ");
        assertEquals("Taipei 101", address.getStringExtra("inputTXT"));
        assertEquals("", address.getStringExtra("inputPoint"));
        assertEquals("25.0330,121.5654", typed(R.id.txtPointEdit, "25.0330,121.5654").getStringExtra("inputPoint"));
    }

    @Test
    public void nothingTypedAnswersNothing() {
        // With both fields empty, OK sets no result at all.
        assertNull(typed(0, null));
    }

    private static SharedPreferences preSet() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preSet", Context.MODE_PRIVATE);
    }

    /**
     * setChecked fires check-change listeners but not click listeners.
     */
    private static void check(Activity screen, int id) {
        ((CompoundButton) screen.findViewById(id)).setChecked(true);
    }

    @Test
    public void settingsAreSavedOnOkAndDiscardedOnCancel() {
        // Seeded as TW because the camera alarm box is only enabled for that code (see
        // theCameraAlarmIsOffOutsideTaiwan).
        preSet().edit().putString("camCountryCode", "TW").commit();
        preferSetting settings = Robolectric.buildActivity(preferSetting.class).setup().get();
        CheckBox useDefault = (CheckBox) settings.findViewById(R.id.checkBoxUseDefault);
        // Ticking use-default disables the individual choices. Unticking brings them back, so the
        // choices below can be set.
        useDefault.performClick();
        assertFalse(settings.findViewById(R.id.navSystemRADAR).isEnabled());
        useDefault.performClick();
        assertTrue(settings.findViewById(R.id.navSystemRADAR).isEnabled());
        check(settings, R.id.navSystemRADAR);
        check(settings, R.id.radioSpeechDist250);
        check(settings, R.id.radioSpeechFreq2);
        check(settings, R.id.checkBoxVoidToll);
        check(settings, R.id.checkBoxCamAlarm);
        // Stored forms after OK: RADAR as R, distance 250 as an int, frequency as the string 2,
        // and ticked boxes as Y.
        settings.findViewById(R.id.btn_ok).performClick();
        assertEquals("R", preSet().getString("navSystem", ""));
        assertEquals(250, preSet().getInt("speechDist", 0));
        assertEquals("2", preSet().getString("speechFreq", ""));
        assertEquals("Y", preSet().getString("avoidToll", ""));
        assertEquals("Y", preSet().getString("camAlarm", ""));

        // A new screen loads the saved values, so RADAR is ticked again. Picking GM and then
        // cancelling writes nothing, so navSystem stays R.
        preferSetting again = Robolectric.buildActivity(preferSetting.class).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.navSystemRADAR)).isChecked());
        check(again, R.id.navSystemGM);
        again.findViewById(R.id.btn_cancel).performClick();
        assertEquals("R", preSet().getString("navSystem", ""));
    }

    @Test
    public void theCameraAlarmIsOffOutsideTaiwan() {
        // Even with camAlarm saved as Y, a US country code makes the screen disable the box and
        // clear it.
        preSet().edit().putString("camCountryCode", "US").putString("camAlarm", "Y").commit();
        preferSetting settings = Robolectric.buildActivity(preferSetting.class).setup().get();
        CheckBox alarm = (CheckBox) settings.findViewById(R.id.checkBoxCamAlarm);
        assertFalse(alarm.isEnabled());
        assertFalse(alarm.isChecked());
    }

    @Test
    public void tickedPlaceKindsAreJoinedByBars() {
        placeSelect select = Robolectric.buildActivity(placeSelect.class).setup().get();
        check(select, R.id.place_parking);
        check(select, R.id.place_gas_station);
        select.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Both ticked kinds come back in one string, joined with a bar.
        assertEquals("parking|gas_station", shadowOf(select).getResultIntent().getStringExtra("selectedType"));
    }
}
