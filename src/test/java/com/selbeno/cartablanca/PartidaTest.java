/*
 * Robolectric tests of the game screen Activity1CB, started with the exact intent the launcher
 * principal builds, so the size, deal and ad extras are real ones. Touches are synthesized as
 * MotionEvents on a clock that advances a second per tap. dobleToque adds a second press 100 ms
 * after the first. The board is read through the game's fields ncm, cartam, carext and maxf and
 * flattened by mesa, so a whole position can be compared before and after a move, undo or reload.
 * Win and loss counters sit in static fields of recordutilsCB and in the shared preferences, so
 * tests compare them with values read before the action.
 */
package com.selbeno.cartablanca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/**
 * The game screen Activity1CB as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class PartidaTest {

    /**
     * Event time base in milliseconds for the synthetic touches. Only its increase matters: each
     * toca adds 1000.
     */
    long tiempo = 100000;
    /**
     * Kept so a test can feed the game's result back to this same launcher and see what it hands
     * to the next game.
     */
    principal lanzador;

    /**
     * The preferences shared by the game, options and records. Reading them through the
     * application context works without any activity.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Cartablanca", 0);
    }

    /** The game the launcher starts for the deal juego, past its first 500 ms. */
    ActivityController<Activity1CB> partida(long juego) {
        // The launcher's juego measures its window and fills Height, Width, StatusBar, Juego and
        // the ad extras. Reusing the started intent avoids building those by hand.
        lanzador = Robolectric.buildActivity(principal.class).setup().get();
        lanzador.juego(juego);
        ActivityController<Activity1CB> c = Robolectric.buildActivity(Activity1CB.class,
                shadowOf(lanzador).getNextStartedActivityForResult().intent).setup();
        // 600 ms leaves a margin past the 500 ms so timed work the game posts at start has run
        // before any touch.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return c;
    }

    /** A tap: the touch the game gets and turns into a click. */
    void toca(View v) {
        // Press and release at the same point 50 ms apart, sharing one downTime and with no move
        // between, so the view sees one short touch.
        tiempo += 1000;
        v.dispatchTouchEvent(MotionEvent.obtain(tiempo, tiempo, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(tiempo, tiempo + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    void dobleToque(View v) {
        // The second press keeps tiempo unchanged and comes 100 ms after the first press, 50 ms
        // after its release.
        toca(v);
        v.dispatchTouchEvent(MotionEvent.obtain(tiempo, tiempo + 100, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(tiempo, tiempo + 150, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Drags the card at column m, row r by (dx, dy) pixels and lets it go. */
    void arrastra(Activity1CB a, int m, int r, int dx, int dy) {
        // Card views use the id column*100+row, so row 6 of column 1 is 106. In these tests free
        // cells are 3000+k, foundations 2000+k and the first card of column 7 is 700.
        View v = a.findViewById(m * 100 + r);
        tiempo += 1000;
        v.dispatchTouchEvent(MotionEvent.obtain(tiempo, tiempo, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Two moves, first halfway and then to the full offset, before the release. Coordinates
        // are relative to the touched view, starting at (10,10).
        v.dispatchTouchEvent(MotionEvent.obtain(tiempo, tiempo + 100, MotionEvent.ACTION_MOVE, 10 + dx / 2f, 10 + dy / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(tiempo, tiempo + 200, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(tiempo, tiempo + 300, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
    }

    /** Picks the item id in the game's menu, opened with the menu button. */
    static void menu(Activity a, int id) {
        // The menu button shows a dialog listing MenuItems. The item is looked up by its id, not
        // its position, so the order of entries does not matter.
        a.findViewById(R.id.imenu).performClick();
        ListView lista = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        for (int k = 0; k < lista.getCount(); k++)
            if (((MenuItem) lista.getItemAtPosition(k)).getItemId() == id) shadowOf(lista).performItemClick(k);
        // Idle so work the chosen item posts, such as a dialog or a started screen, exists when
        // the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The latest dialog of any kind. It serves for game messages, the menu and statistics alike.
     */
    static AlertDialog dialogo() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Presses a button of the dialog on screen. */
    static void pulsa(int boton) {
        // Idle after the click so anything the handler posts, like finishing or a further dialog,
        // has happened.
        dialogo().getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The board: columns, free cells and foundations. */
    static String mesa(Activity1CB a) {
        // Each column becomes its palo:valor pairs followed by '|', then come the four free cells
        // and the four foundation values. An empty free cell shows valor 0, as the undo test
        // checks for cell 2.
        StringBuilder s = new StringBuilder();
        for (int m = 0; m < 8; m++) {
            for (int k = 0; k < a.ncm[m]; k++) s.append(a.cartam[m][k].palo).append(':').append(a.cartam[m][k].valor).append(' ');
            s.append('|');
        }
        for (int k = 0; k < 4; k++) s.append(a.carext[k].palo).append(':').append(a.carext[k].valor).append(' ');
        for (int k = 0; k < 4; k++) s.append(a.maxf[k]).append(' ');
        return s.toString();
    }

    /** Lays the column m with the cards given as palo*100+valor (302 = the two of spades). */
    static void pon(Activity1CB a, int m, int... cartas) {
        // Only the first cartas.length slots are rewritten; ncm bounds what the game reads, so any
        // older cards beyond it are left unread. Example: 413 gives valor 13 and palo 4. Tests
        // call dcarmes after laying columns.
        a.ncm[m] = cartas.length;
        for (int k = 0; k < cartas.length; k++) a.cartam[m][k] = a.new tcarta(cartas[k] % 100, cartas[k] / 100);
    }

    static String texto(Activity1CB a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void dealShowsItsNumberMovesAndTime() throws Exception {
        // Deal 5 must show its number, zero movements and no black overlay as soon as it is dealt.
        Activity1CB a = partida(5).get();
        assertEquals("Juego nº 5", texto(a, R.id.textReparto));
        assertEquals("Movimientos: 0", texto(a, R.id.textMovimientos));
        assertEquals(View.GONE, a.findViewById(R.id.blackLayout).getVisibility());
        // A real sleep followed by an idle: the time label must match the tiempo field once the
        // clock has run.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.tiempo > 0);
        assertEquals("Tiempo: " + a.tiempo, texto(a, R.id.textTiempo));

        // The whole pack is dealt; the same number always gives the same deal, another number
        // another one.
        Set<String> cartas = new HashSet<>();
        // 52 distinct palo:valor strings across the eight columns mean each card of the pack was
        // dealt once.
        for (int m = 0; m < 8; m++) for (int k = 0; k < a.ncm[m]; k++) cartas.add(a.cartam[m][k].palo + ":" + a.cartam[m][k].valor);
        assertEquals(52, cartas.size());
        String cinco = mesa(a);
        // A fresh game for deal 5 gives the same board string, and one for deal 6 a different one.
        assertEquals(cinco, mesa(partida(5).get()));
        assertNotEquals(cinco, mesa(partida(6).get()));
    }

    @Test
    public void tapsMoveByTheRulesAndUndoTakesThemBack() {
        // For deal 3, the test relies on the last card of column 1 fitting on column 7 but not on
        // column 0. The refused tap pair leaves both the board and movs unchanged.
        Activity1CB a = partida(3).get();
        String inicio = mesa(a);
        // Deal 3: the last card of column 1 goes on the last card of column 7, not on column 0.
        toca(a.findViewById(100 + a.ncm[1] - 1));
        toca(a.findViewById(0));
        assertEquals(inicio, mesa(a));
        assertEquals(0, a.movs);

        toca(a.findViewById(100 + a.ncm[1] - 1));
        toca(a.findViewById(700));
        assertEquals(6, a.ncm[1]);
        assertEquals(7, a.ncm[7]);
        assertEquals("Movimientos: 1", texto(a, R.id.textMovimientos));
        // The last card of column 0 goes to free cell 2, id 3002, for the second movement.
        toca(a.findViewById(a.ncm[0] - 1));
        toca(a.findViewById(3002));
        assertEquals(2, a.movs);

        // The undo button takes back the free-cell move, leaving cell 2 at valor 0. The menu's
        // undo takes back the first, restoring the start exactly.
        a.findViewById(R.id.buttonUndo).performClick();
        assertEquals(1, a.movs);
        assertEquals(0, a.carext[2].valor);
        menu(a, R.id.undo);
        assertEquals(inicio, mesa(a));
        assertEquals(0, a.movs);
    }

    @Test
    public void dragMovesACardAndAFailedDropLeavesNothingSelected() {
        // Filling free cell 0 first makes a drop there illegal. Drag offsets come from the stored
        // positions cartamx/cartamy and carextx/carexty plus 3 px, so the finger ends just inside
        // the target.
        Activity1CB a = partida(3).get();
        // Onto an occupied free cell: refused, and a tap on column 7 afterwards moves nothing.
        toca(a.findViewById(a.ncm[0] - 1));
        toca(a.findViewById(3000));
        String antes = mesa(a);
        int r = a.ncm[1] - 1;
        arrastra(a, 1, r, a.carextx[0] - a.cartamx[1][r] + 3, a.carexty[0] - a.cartamy[1][r] + 3);
        assertEquals(antes, mesa(a));
        toca(a.findViewById(700));
        assertEquals(antes, mesa(a));

        // Onto column 7: moved, the card drawn under the finger all the way.
        int dx = a.cartamx[7][a.ncm[7] - 1] - a.cartamx[1][r] + 3, dy = a.cartamy[7][a.ncm[7] - 1] - a.cartamy[1][r] + 3;
        // The same card dragged onto the last card of column 7 is moved: column 1 loses it and
        // column 7 reaches seven cards.
        arrastra(a, 1, r, dx, dy);
        assertEquals(r, a.ncm[1]);
        assertEquals(7, a.ncm[7]);
        // Imover, the view drawn under the finger, must end at the card's start x plus cpad plus
        // the whole drag dx.
        assertEquals(a.cartamx[1][r] + a.cpad + dx, ((RelativeLayout.LayoutParams) a.Imover.getLayoutParams()).leftMargin);
    }

    @Test
    public void aRunLongerThanTheRulesAllowIsRefused() {
        Activity1CB a = partida(3).get();
        // The run 9 of spades, 8 of hearts, 7 of clubs onto the 10 of diamonds; every free cell
        // taken and no column that could hold part of the run.
        pon(a, 0, 309, 208, 407);
        pon(a, 1, 110);
        for (int m = 2; m < 8; m++) pon(a, m, 113, 213);
        for (int k = 0; k < 4; k++) a.carext[k] = a.new tcarta(12, 1 + k % 2);
        a.dcarmes();
        String antes = mesa(a);
        toca(a.findViewById(0));
        toca(a.findViewById(100));
        assertEquals(antes, mesa(a));
        assertEquals(a.getString(R.string.nolibres), ShadowToast.getTextOfLatestToast());

        // Two free cells are room enough.
        a.carext[0] = a.cartacero;
        a.carext[1] = a.cartacero;
        toca(a.findViewById(0));
        toca(a.findViewById(100));
        assertEquals(4, a.ncm[1]);
        assertEquals(0, a.ncm[0]);
    }

    @Test
    public void withoutSupermovesOnlyOneCardMoves() {
        // Both options are stored before the game starts, since it reads them then. The two-card
        // run onto the 10 is then refused: column 1 keeps its single card and the nosuper toast
        // shows.
        prefs().edit().putBoolean("PVacia", false).putBoolean("PCols", false).commit();
        Activity1CB a = partida(3).get();
        pon(a, 0, 309, 208);
        pon(a, 1, 110);
        a.dcarmes();
        toca(a.findViewById(0));
        toca(a.findViewById(100));
        assertEquals(1, a.ncm[1]);
        assertEquals(a.getString(R.string.nosuper), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doubleTapSingleTapAndAutoUpFollowTheOptions() {
        Activity1CB a = partida(3).get();
        // Double tap: the last card of column 1 goes on column 7.
        dobleToque(a.findViewById(100 + a.ncm[1] - 1));
        assertEquals(7, a.ncm[7]);

        // A new game is needed because uclick and subirauto are read when the game starts.
        prefs().edit().putBoolean("uclick", true).putBoolean("subirauto", true).commit();
        a = partida(3).get();
        // One tap moves it, and an empty foundation tapped moves nothing, even with a column empty.
        toca(a.findViewById(100 + a.ncm[1] - 1));
        assertEquals(7, a.ncm[7]);
        // pon with no cards empties column 2.
        pon(a, 2);
        a.dcarmes();
        String antes = mesa(a);
        toca(a.findViewById(2000));
        assertEquals(antes, mesa(a));
        // An ace freed goes up by itself.
        pon(a, 0, 413, 101);
        a.dcarmes();
        toca(a.findViewById(1));
        assertEquals(1, a.maxf[0]);
    }

    @Test
    public void aWonDealIsCountedOnceInTheRecordsAndItsStatistics() {
        ActivityController<Activity1CB> c = partida(5);
        Activity1CB a = c.get();
        int jugadas = recordutilsCB.npar, ganadas = recordutilsCB.pargan;
        for (int m = 0; m < 8; m++) a.ncm[m] = 0;
        // Columns 0 to 3 each hold one king, palo 1 to 4, and every foundation already stands at
        // 12, so the four kings are all that is left.
        for (int p = 1; p <= 4; p++) pon(a, p - 1, p * 100 + 13);
        for (int f = 0; f < 4; f++) a.maxf[f] = 12;
        a.dcarmes();
        // A double tap on the table sends every card it can to the foundations.
        dobleToque(a.findViewById(R.id.LayoutP));
        assertEquals(jugadas + 1, recordutilsCB.npar);
        assertEquals(ganadas + 1, recordutilsCB.pargan);
        assertEquals(a.getString(R.string.ganaspartida), shadowOf(dialogo()).getMessage());
        pulsa(AlertDialog.BUTTON_POSITIVE);
        assertEquals(100, shadowOf(a).getResultCode());
        // Pausing, stopping and destroying after the win must not count the deal again: npar is
        // still only one higher.
        c.pause().stop().destroy();
        assertEquals(jugadas + 1, recordutilsCB.npar);

        a = partida(5).get();
        // Tapping the deal label shows this deal's played, won and lost counts. The estjuego menu
        // item shows a dialog titled with the deal number.
        a.findViewById(R.id.textReparto).performClick();
        assertEquals("Jugadas: 1\nGanadas: 1\nPerdidas: 0", shadowOf(dialogo()).getMessage().toString());
        pulsa(AlertDialog.BUTTON_POSITIVE);
        menu(a, R.id.estjuego);
        assertEquals("Estadísticas del juego 5", shadowOf(dialogo()).getTitle().toString());
    }

    @Test
    public void noMovesLeftAsksAndNoCountsTheLoss() {
        ActivityController<Activity1CB> c = partida(8);
        Activity1CB a = c.get();
        int perdidas = recordutilsCB.parper;
        // All red, no ace, one free cell left: filling it leaves no move.
        for (int m = 0; m < 8; m++) pon(a, m, 205 + m % 4, 103 + m);
        for (int k = 0; k < 3; k++) a.carext[k] = a.new tcarta(11 + k, 1);
        a.dcarmes();
        // The last card of column 0 goes to free cell 3, filling it. The no-moves dialog appears,
        // and its negative button counts a loss and finishes the game.
        toca(a.findViewById(1));
        toca(a.findViewById(3003));
        assertEquals(a.getString(R.string.pierdespartida), shadowOf(dialogo()).getMessage());
        pulsa(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(perdidas + 1, recordutilsCB.parper);
        assertTrue(a.isFinishing());

        // With auto-up, an ace sent up takes the two with it and then no move is left: asked once.
        prefs().edit().putBoolean("subirauto", true).commit();
        a = partida(8).get();
        for (int m = 2; m < 8; m++) pon(a, m, 205 + m % 4, 103 + m);
        pon(a, 0, 205, 101);
        pon(a, 1, 206, 102);
        // Cells get valor 11, 12, 13 of palo 1 and valor 11 of palo 2, so every free cell is
        // taken.
        for (int k = 0; k < 4; k++) a.carext[k] = a.new tcarta(11 + k % 3, 1 + k / 3);
        a.dcarmes();
        // Counting shown dialogs proves that the no-moves question comes only once, even though
        // two cards go up: the ace by the tap and the two by auto-up, leaving maxf[0] at 2.
        int dialogos = ShadowAlertDialog.getShownDialogs().size();
        toca(a.findViewById(1));
        toca(a.findViewById(2000));
        assertEquals(2, a.maxf[0]);
        assertEquals(dialogos + 1, ShadowAlertDialog.getShownDialogs().size());
        assertEquals(a.getString(R.string.pierdespartida), shadowOf(dialogo()).getMessage());
    }

    @Test
    public void hintShowsAMove() {
        Activity1CB a = partida(3).get();
        menu(a, R.id.recomienda);
        assertTrue(a.recm != -1 && a.recd != -1);
        // recm below 8 is a column, with recc its row. Larger values are free cells encoded as
        // 1000*(k+1), so recm 2000 maps to view 3001.
        View origen = a.recm < 8 ? a.findViewById(a.recm * 100 + a.recc) : a.findViewById(3000 + a.recm / 1000 - 1);
        assertEquals(Color.CYAN, ((GradientDrawable) origen.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void demoPlaysTheDealMoveByMoveAndLeaves() {
        // The demo is started from the menu. The player's double tap straight after must leave the
        // board as it was.
        Activity1CB a = partida(3).get();
        int perdidas = recordutilsCB.parper;
        menu(a, R.id.demo);
        // The player's double tap or drag moves nothing while the demo plays.
        String antes = mesa(a);
        dobleToque(a.findViewById(100 + a.ncm[1] - 1));
        assertEquals(antes, mesa(a));
        // After 500 ms of looper time the demo has made at least one move and the movement label
        // shows it.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        int movs = a.movs;
        assertTrue(movs > 0);
        assertEquals("Movimientos: " + movs, texto(a, R.id.textMovimientos));
        assertFalse(a.isFinishing());
        // The hint comes back to a board already seen; the demo then leaves.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);
        assertTrue(a.movs > movs + 10);
        assertTrue(a.isFinishing());
        // A demo that ends without a win is not counted as lost.
        assertEquals(perdidas, recordutilsCB.parper);
        assertEquals(100, shadowOf(a).getResultCode());
    }

    @Test
    public void saveAndLoad() {
        // Save, then make a move that changes the board; loading must bring back the saved string
        // exactly.
        Activity1CB a = partida(3).get();
        menu(a, R.id.grabar);
        String grabada = mesa(a);
        toca(a.findViewById(100 + a.ncm[1] - 1));
        toca(a.findViewById(700));
        assertNotEquals(grabada, mesa(a));
        menu(a, R.id.cargar);
        assertEquals(grabada, mesa(a));

        // Saving again asks first, and the clock goes on.
        menu(a, R.id.grabar);
        assertEquals(a.getString(R.string.yagrabada), shadowOf(dialogo()).getMessage());
        pulsa(AlertDialog.BUTTON_POSITIVE);
        assertNotNull(a.timer);
    }

    @Test
    public void optionsRestartTheGameWithThem() {
        // A move is made first so the restarted game can be compared with a position that differs
        // from the deal.
        ActivityController<Activity1CB> c = partida(3);
        Activity1CB a = c.get();
        toca(a.findViewById(100 + a.ncm[1] - 1));
        toca(a.findViewById(700));
        String jugada = mesa(a);
        menu(a, R.id.opciones);
        ShadowActivity.IntentForResult opciones = shadowOf(a).getNextStartedActivityForResult();
        // Options go out with request code 100. The game is paused and stopped as on a real switch
        // of screens.
        assertEquals(100, opciones.requestCode);
        c.pause().stop();
        // opciones1 is built from the game's own intent. Destroying it after clearing cB_MTiempo
        // makes its pause store the change.
        ActivityController<opciones1> o = Robolectric.buildActivity(opciones1.class, opciones.intent).setup();
        ((CheckBox) o.get().findViewById(R.id.cB_MTiempo)).setChecked(false);
        o.pause().stop().destroy();

        // The game must finish and start a fresh Activity1CB. That new game shows the same board
        // with the time label gone.
        shadowOf(a).receiveResult(opciones.intent, 0, null);
        assertTrue(a.isFinishing());
        c.destroy();
        Activity1CB b = Robolectric.buildActivity(Activity1CB.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(jugada, mesa(b));
        assertEquals(View.GONE, b.findViewById(R.id.textTiempo).getVisibility());
    }

    @Test
    public void helpShowsTheRulesAndBackReturns() {
        Activity1CB a = partida(3).get();
        menu(a, R.id.ayuda);
        // Help goes out with request 101 and the extra Solitario set to 4. Its window must show
        // the start of the rules text, and back must finish it.
        ShadowActivity.IntentForResult ayuda = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(101, ayuda.requestCode);
        assertEquals(4, ayuda.intent.getIntExtra("Solitario", 0));
        Ayuda h = Robolectric.buildActivity(Ayuda.class, ayuda.intent).setup().get();
        assertTrue(shadowOf(h.getWindow().getDecorView()).innerText().contains(h.getString(R.string.ayuda_reglas_texto).substring(0, 20)));
        h.onBackPressed();
        assertTrue(h.isFinishing());
    }

    @Test
    public void exitAsksToSaveAndTheLauncherKeepsAnuncioi() {
        Activity1CB a = partida(3).get();
        // Back asks whether to save. The positive button saves the 52-card game under ncartas and
        // finishes with result 100.
        a.onBackPressed();
        assertEquals(a.getString(R.string.grabar), shadowOf(dialogo()).getMessage());
        pulsa(AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertEquals(52, prefs().getInt("ncartas", 0));
        assertEquals(100, shadowOf(a).getResultCode());

        // The launcher's started intent is taken so the game's result can be fed back to it with
        // code 100. The next launch must then carry Anuncioi 1.
        Intent inicio = shadowOf(lanzador).getNextStartedActivity();
        shadowOf(lanzador).receiveResult(inicio, 100, shadowOf(a).getResultIntent());
        lanzador.findViewById(R.id.bFacil).performClick();
        assertEquals(1, shadowOf(lanzador).getNextStartedActivity().getIntExtra("Anuncioi", 0));
    }

    @Test
    public void pauseSavesUnderRootAndTheNextStartRestoresIt() {
        ActivityController<Activity1CB> c = partida(3);
        Activity1CB a = c.get();
        toca(a.findViewById(100 + a.ncm[1] - 1));
        toca(a.findViewById(700));
        String jugada = mesa(a);
        // Closing the game stores it under the Root keys. The next start, even for deal 9,
        // restores the stored deal 3 board with numrep 3.
        c.pause().stop().destroy();
        assertEquals(52, prefs().getInt("Rootncartas", 0));

        c = partida(9);
        assertEquals(jugada, mesa(c.get()));
        assertEquals(3, c.get().numrep);

        // Turned to landscape, the screen is laid out again with the game as it stands.
        toca(c.get().findViewById(c.get().ncm[0] - 1));
        toca(c.get().findViewById(3000));
        jugada = mesa(c.get());
        // A free-cell move first, then recreating in landscape must set oland and keep that
        // position.
        RuntimeEnvironment.setQualifiers("+land");
        c.recreate();
        assertTrue(c.get().oland);
        assertEquals(jugada, mesa(c.get()));
    }

    @Test
    public void movesSoundUnlessTheSoundIsOff() {
        Activity1CB a = partida(3).get();
        ShadowSoundPool sonidos = shadowOf(a.soundPool);
        // The sound is marked loaded so the shadow records a play. With sonido false, the same
        // move must play nothing.
        sonidos.notifyResourceLoaded(R.raw.echar, true);
        toca(a.findViewById(100 + a.ncm[1] - 1));
        toca(a.findViewById(700));
        assertTrue(sonidos.wasResourcePlayed(R.raw.echar));

        prefs().edit().putBoolean("sonido", false).commit();
        a = partida(3).get();
        sonidos = shadowOf(a.soundPool);
        sonidos.notifyResourceLoaded(R.raw.echar, true);
        toca(a.findViewById(100 + a.ncm[1] - 1));
        toca(a.findViewById(700));
        assertFalse(sonidos.wasResourcePlayed(R.raw.echar));
    }
}
