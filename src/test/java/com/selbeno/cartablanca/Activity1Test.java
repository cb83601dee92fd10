package com.selbeno.cartablanca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The older game screen Activity1, started with the extras the launcher gives the game.
 */
@RunWith(RobolectricTestRunner.class)
public class Activity1Test {

    // The taps of PartidaTest, which reach the game as its touch events.
    PartidaTest toques = new PartidaTest();

    /** The intent the launcher makes for the deal juego. */
    static Intent lanza(long juego) {
        principal lanzador = Robolectric.buildActivity(principal.class).setup().get();
        lanzador.juego(juego);
        return shadowOf(lanzador).getNextStartedActivityForResult().intent;
    }

    /** Activity1 started with the launcher's intent for the deal juego. */
    static Activity1 partida(long juego) {
        return Robolectric.buildActivity(Activity1.class,
                lanza(juego).setClass(RuntimeEnvironment.getApplication(), Activity1.class)).setup().get();
    }

    /** The board: columns, free cells and foundations. */
    static String mesa(Activity1 a) {
        StringBuilder s = new StringBuilder();
        for (int m = 0; m < 8; m++) {
            for (int k = 0; k < a.ncm[m]; k++) s.append(a.cartam[m][k].palo).append(':').append(a.cartam[m][k].valor).append(' ');
            s.append('|');
        }
        for (int k = 0; k < 4; k++) s.append(a.carext[k].palo).append(':').append(a.carext[k].valor).append(' ');
        for (int k = 0; k < 4; k++) s.append(a.maxf[k]).append(' ');
        return s.toString();
    }

    @Test
    public void dealsANumberedDealAsActivity1CB() {
        Activity1 a = partida(5);
        assertEquals("Juego nº 5", ((TextView) a.findViewById(R.id.textReparto)).getText().toString());
        Activity1CB b = Robolectric.buildActivity(Activity1CB.class, lanza(5)).setup().get();
        assertEquals(PartidaTest.mesa(b), mesa(a));
    }

    @Test
    public void aMoveIsMadeAndUndone() {
        Activity1 a = partida(3);
        String inicio = mesa(a);
        // Deal 3: the last card of column 1 goes on the last card of column 7.
        toques.toca(a.findViewById(100 + a.ncm[1] - 1));
        toques.toca(a.findViewById(700));
        assertEquals(6, a.ncm[1]);
        assertEquals(7, a.ncm[7]);
        assertEquals(1, a.movs);
        a.findViewById(R.id.buttonUndo).performClick();
        assertEquals(inicio, mesa(a));
        assertEquals(0, a.movs);
    }

    @Test
    public void aFinishedDealReachesTheRecords() {
        Activity1 a = partida(5);
        int jugadas = recordutilsCB.npar, ganadas = recordutilsCB.pargan;
        for (int m = 0; m < 8; m++) a.ncm[m] = 0;
        for (int p = 1; p <= 4; p++) {
            a.ncm[p - 1] = 1;
            a.cartam[p - 1][0] = a.new tcarta(13, p);
            a.maxf[p - 1] = 12;
        }
        a.dcarmes();
        toques.dobleToque(a.findViewById(R.id.LayoutP));
        assertEquals(jugadas + 1, recordutilsCB.npar);
        assertEquals(ganadas + 1, recordutilsCB.pargan);
        assertEquals(ganadas + 1, PartidaTest.prefs().getInt("Records_Pganadas", 0));
        assertEquals(a.getString(R.string.ganaspartida), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void aDoubleTapMovesAFreeCellCardOntoAColumnAndDrawsIt() {
        Activity1 a = partida(3);
        // The last card of column 1 (it fits on column 7) to a free cell, then back by double tap.
        toques.toca(a.findViewById(100 + a.ncm[1] - 1));
        toques.toca(a.findViewById(3000));
        assertEquals(6, a.ncm[1]);
        toques.dobleToque(a.findViewById(3000));
        assertEquals(0, a.carext[0].valor);
        assertEquals(7, a.ncm[7]);
        assertEquals(View.VISIBLE, a.findViewById(706).getVisibility());
    }

    @Test
    public void aSingleTapOnAnEmptyFoundationMovesNothing() {
        PartidaTest.prefs().edit().putBoolean("uclick", true).commit();
        Activity1 a = partida(3);
        // With a column empty, there is still no card to take down.
        a.ncm[2] = 0;
        a.dcarmes();
        String antes = mesa(a);
        toques.toca(a.findViewById(2000));
        assertEquals(antes, mesa(a));
    }

    @Test
    public void aRandomDealSkipsAWonDealButANumberedOneIsDealt() {
        // Deal 1 won; random deals from 1 to 2 that do not repeat a won deal.
        PartidaTest.prefs().edit().putInt("jugadacount", 1).putLong("jugadajuego0", 1).putInt("jugadanum0", 1)
                .putInt("jugadagan0", 1).putInt("PTnumrep", 2).putInt("PRepetir", 3).commit();
        for (int k = 0; k < 6; k++) assertEquals(2, partida(-100).numrep);
        assertEquals(1, partida(1).numrep);
    }

    @Test
    public void demoPlaysTheDealMoveByMoveAndLeaves() {
        Activity1 a = partida(3);
        int perdidas = recordutilsCB.parper;
        PartidaTest.menu(a, R.id.demo);
        // The player's double tap moves nothing while the demo plays.
        String antes = mesa(a);
        toques.dobleToque(a.findViewById(100 + a.ncm[1] - 1));
        assertEquals(antes, mesa(a));
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        int movs = a.movs;
        assertTrue(movs > 0);
        assertFalse(a.isFinishing());
        // The hint comes back to a board already seen; the demo then leaves.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);
        assertTrue(a.movs > movs + 10);
        assertTrue(a.isFinishing());
        // A demo that ends without a win is not counted as lost.
        assertEquals(perdidas, recordutilsCB.parper);
    }
}
