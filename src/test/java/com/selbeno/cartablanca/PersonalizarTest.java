/*
 * Tests the personalizar settings activity: it checks the default rules, that choosing unnumbered
 * deals (pradio14) changes the other controls, that ending the activity writes the rules to the
 * "Cartablanca" preferences, and that a new activity shows them again.
 */
package com.selbeno.cartablanca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PersonalizarTest {

    @Test
    public void restoresAndSavesRules() {
        // setup() runs create, start and resume, so the views and their click listeners exist
        // before anything is clicked.
        ActivityController<personalizar> c = Robolectric.buildActivity(personalizar.class).setup();
        personalizar p = c.get();
        // Mode 0 is MODE_PRIVATE, and this is the same file the activity writes.
        SharedPreferences prefs = p.getSharedPreferences("Cartablanca", 0);
        // The defaults: deals 1..1000000, the irresoluble box ticked, won deals not repeated.
        assertEquals(R.id.pradio13, ((RadioGroup) p.findViewById(R.id.pradioGroup1)).getCheckedRadioButtonId());
        assertTrue(((CheckBox) p.findViewById(R.id.cB_pirresoluble)).isChecked());
        assertEquals(R.id.pradio23, ((RadioGroup) p.findViewById(R.id.pradioGroup2)).getCheckedRadioButtonId());

        // Unnumbered deals force "repeats allowed" and untick the irresoluble box.
        p.findViewById(R.id.pradio14).performClick();
        // Clicking pradio14 selects repeats allowed (pradio21).
        assertEquals(R.id.pradio21, ((RadioGroup) p.findViewById(R.id.pradioGroup2)).getCheckedRadioButtonId());
        assertFalse(((CheckBox) p.findViewById(R.id.cB_pirresoluble)).isChecked());
        // pradio22 is also disabled, so that choice cannot be made while deals are unnumbered.
        assertFalse(p.findViewById(R.id.pradio22).isEnabled());
        ((CheckBox) p.findViewById(R.id.cB_pundo)).setChecked(false);
        // The saved values are only read after pause, stop and destroy have all run, so the test
        // passes whichever of those callbacks writes them.
        c.pause().stop().destroy();

        // Each fallback differs from the expected value, so a missing key fails the assertion.
        // PIrresoluble is expected true even though the box was unticked.
        assertEquals(-1, prefs.getInt("PTnumrep", 0));
        assertEquals(1, prefs.getInt("PRepetir", 0));
        assertTrue(prefs.getBoolean("PIrresoluble", false));
        assertFalse(prefs.getBoolean("PUndo", true));

        // A fresh activity reads back what the first one saved.
        p = Robolectric.buildActivity(personalizar.class).setup().get();
        assertEquals(R.id.pradio14, ((RadioGroup) p.findViewById(R.id.pradioGroup1)).getCheckedRadioButtonId());
        assertFalse(((CheckBox) p.findViewById(R.id.cB_pundo)).isChecked());
        assertFalse(p.findViewById(R.id.cB_pirresoluble).isEnabled());
    }
}
