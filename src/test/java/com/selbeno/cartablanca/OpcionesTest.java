/*
 * Robolectric tests of the options screen opciones1 and the colour screen colores1 it starts,
 * checked through the "Cartablanca" preferences that both screens write when paused. Each test
 * builds a screen with an ActivityController and drives its views and dialogs by clicks. It idles
 * the main looper so work posted by a dialog button has run, then pauses the controller so the
 * values are stored before they are read back. A value committed before setup is what the screen
 * shows when it starts.
 */
package com.selbeno.cartablanca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OpcionesTest {

    /**
     * Same file name and mode 0 as the screens use. Any activity at hand will do, since the file
     * is shared by the whole application.
     */
    static SharedPreferences prefs(Activity a) {
        return a.getSharedPreferences("Cartablanca", 0);
    }

    @Test
    public void restoresAndSavesOptions() {
        // Seeded before the screen is built, because the screen reads them while it is created.
        // The test expects "Original" to select radio1 and sound off to leave the sound box
        // unchecked.
        RuntimeEnvironment.getApplication().getSharedPreferences("Cartablanca", 0).edit()
                .putBoolean("sonido", false).putString("TCarta", "Original").commit();
        ActivityController<opciones1> c = Robolectric.buildActivity(opciones1.class).setup();
        opciones1 a = c.get();
        assertFalse(((CheckBox) a.findViewById(R.id.cB_Sonido)).isChecked());
        assertEquals(R.id.radio1, ((RadioGroup) a.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());

        // Single click disables and clears the three double-click boxes.
        a.findViewById(R.id.cB_UClick).performClick();
        // After the single-click box is clicked, each of the three double-click boxes must be both
        // unchecked and disabled.
        for (int id : new int[] {R.id.cB_DClickfinal, R.id.cB_DClickextra, R.id.cB_DClickescalera}) {
            assertFalse(((CheckBox) a.findViewById(id)).isChecked());
            assertFalse(a.findViewById(id).isEnabled());
        }

        // A custom card size picked in the dialog.
        a.findViewById(R.id.radio2).performClick();
        // Clicking radio2 opens a dialog whose view holds the NumberPicker as its first child, so
        // the test reaches the picker through the latest shown dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker picker = (NumberPicker) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        picker.setValue(40);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idle so that whatever the positive button posts has run before the radio2 label is read.
        // The label must then end with the picked value, as in ": 40 %".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) a.findViewById(R.id.radio2)).getText().toString().endsWith(": 40 %"));

        // Pausing triggers the save. Each getter default is the opposite of the expected value, so
        // a missing key fails the assertion instead of passing by default.
        c.pause();
        assertEquals("40", prefs(a).getString("TCarta", ""));
        assertTrue(prefs(a).getBoolean("uclick", false));
        assertFalse(prefs(a).getBoolean("dclickfinal", true));
        assertFalse(prefs(a).getBoolean("sonido", true));
    }

    @Test
    public void colourPickedInColores1ShowsInPreview() {
        opciones1 a = Robolectric.buildActivity(opciones1.class).setup().get();
        a.findViewById(R.id.imagecarta).performClick();
        // Clicking the preview image must start colores1 for a result with request code 900.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(900, started.requestCode);

        // colores1 is built from the very intent opciones1 sent. Its onPause writes with commit,
        // so cmarcador is in the file as soon as pause returns.
        ActivityController<colores1> colores = Robolectric.buildActivity(colores1.class, started.intent).setup();
        ((RadioGroup) colores.get().findViewById(R.id.radioTapete)).check(R.id.tapete2);
        ((CheckBox) colores.get().findViewById(R.id.cB_Marcador)).setChecked(true);
        colores.pause();
        assertEquals(1, prefs(a).getInt("cmarcador", 0));

        // Even a cancelled result is expected to make opciones1 repaint the preview background
        // from the saved table colour, here the one the tapete2 choice stands for.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
        int shown = ((ColorDrawable) a.findViewById(R.id.imagecarta).getBackground()).getColor();
        assertEquals(Color.rgb(35, 67, 118), shown);
    }

    @Test
    public void consentChoiceIsStoredAsCStatus() {
        // The consent text must be enabled and open a dialog when clicked. Pressing the negative
        // button and then pausing must store cStatus as 1; the -1 default makes an absent key
        // fail.
        ActivityController<opciones1> c = Robolectric.buildActivity(opciones1.class).setup();
        opciones1 a = c.get();
        assertTrue(a.findViewById(R.id.textGDPR).isEnabled());
        a.findViewById(R.id.textGDPR).performClick();
        AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        form.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        c.pause();
        assertEquals(1, prefs(a).getInt("cStatus", -1));
    }
}
