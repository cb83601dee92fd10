/*
 * Tests the launcher activity principal. Its buttons open personalizar and records1CB2. The easy,
 * hard and random buttons start Activity1CB for a result, with a deal taken from faciles, from
 * dificiles, or from 1..PTnumrep. A typed number is accepted only when it is valid. The helper
 * juego checks the launch intent and then builds the game from that same intent.
 */
package com.selbeno.cartablanca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

    @Test
    public void opensPersonalizar() {
        principal a = Robolectric.buildActivity(principal.class).setup().get();
        a.findViewById(R.id.bPersonalizar).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent is read
        // exactly once.
        assertEquals(personalizar.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void opensRecords() {
        principal a = Robolectric.buildActivity(principal.class).setup().get();
        a.findViewById(R.id.bEstadisticas).performClick();
        assertEquals(records1CB2.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** The game the launcher's button starts. */
    static Activity1CB juego(principal a, int boton) {
        a.findViewById(boton).performClick();
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(a.getWindow().getDecorView().getHeight(), i.getIntExtra("Height", 0));
        // The fallback is true, so a missing extra fails the assertion.
        assertFalse(i.getBooleanExtra("Cargar", true));
        // Building from the captured intent gives the game exactly the extras the launcher sent.
        return Robolectric.buildActivity(Activity1CB.class, i).setup().get();
    }

    @Test
    public void eachDealModeStartsAGame() {
        // commit() writes synchronously, so the launcher created on the next line already sees
        // 32000 as the upper bound for random deals checked at 106.
        RuntimeEnvironment.getApplication().getSharedPreferences("Cartablanca", 0).edit().putInt("PTnumrep", 32000).commit();
        principal a = Robolectric.buildActivity(principal.class).setup().get();
        Activity1CB facil = juego(a, R.id.bFacil);
        // For an easy game, numrep must be one of the values in faciles.
        assertTrue(Arrays.stream(facil.faciles).anyMatch(n -> n == facil.numrep));
        Activity1CB dificil = juego(a, R.id.bDificil);
        assertTrue(Arrays.stream(dificil.dificiles).anyMatch(n -> n == dificil.numrep));
        Activity1CB azar = juego(a, R.id.bAleatorio);
        assertTrue(azar.numrep >= 1 && azar.numrep <= 32000);
        // The deal label must show the same random number that was drawn.
        assertEquals("Juego nº " + azar.numrep, ((android.widget.TextView) azar.findViewById(R.id.textReparto)).getText().toString());
    }

    @Test
    public void aNumberedDealIsTypedInADialog() {
        principal a = Robolectric.buildActivity(principal.class).setup().get();
        // There are three inputs. An empty string is rejected. The 20-digit value is larger than
        // the largest long, which has 19 digits, and is also rejected. Only "123" starts a game.
        for (String tecleado : new String[] {"", "99999999999999999999", "123"}) {
            a.findViewById(R.id.bNumero).performClick();
            AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) shadowOf(dialogo).getView()).setText(tecleado);
            dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the main-looper work queued by the OK click before the toast and the started
            // activity are checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (!tecleado.equals("123")) {
                assertEquals(a.getString(R.string.nojuego), ShadowToast.getTextOfLatestToast());
                // The rejected inputs start nothing, so the only intent left queued is the one
                // from "123", read at 124.
                assertNull(shadowOf(a).getNextStartedActivity());
            }
        }
        // The deal number travels as the long extra "Juego".
        assertEquals(123L, shadowOf(a).getNextStartedActivity().getLongExtra("Juego", 0));
    }
}
