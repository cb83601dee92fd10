package com.selbeno.cartablanca;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

    @Test
    public void opensPersonalizar() {
        principal a = Robolectric.buildActivity(principal.class).setup().get();
        a.findViewById(R.id.bPersonalizar).performClick();
        assertEquals(personalizar.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void opensRecords() {
        principal a = Robolectric.buildActivity(principal.class).setup().get();
        a.findViewById(R.id.bEstadisticas).performClick();
        assertEquals(records1CB2.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
