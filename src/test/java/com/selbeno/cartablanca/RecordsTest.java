/*
 * Tests records1CB2 against an in-process ServidorRecords HTTP server and the Play Games classes
 * on the classpath. Each test sets a new player id and points the cartablanca.servidor property at
 * the server. It also resets static fields of recordutilsCB, because they outlive any single
 * activity. Background work is awaited with esperar, which idles the main looper between short
 * sleeps. The tests cover these cases: a stored server row is shown, achievements are unlocked
 * from the win rate, a row is built from leaderboard scores, offline results are merged into the
 * row, the deal lookup dialog, the buttons for the games screens and signing out, and the retry
 * timer.
 */
package com.selbeno.cartablanca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.Timer;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import servidor.ServidorRecords;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /**
     * A full server row in form encoding. For example, PJ=20 and PG=11 display as "11 (55%)", and
     * PJF=10 and PGF=6 display as "6 (60%)".
     */
    static final String FILA = "playername=Ana&VC=17&PJF=10&PGF=6&PPF=4&PJD=3&PGD=1&PPD=2&PJ=20&PG=11&PP=9"
            + "&MejTmpF=95&PerTmpF=400&MejMovF=40&PerMovF=80&MejTmpD=150&PerTmpD=600&MejMovD=55&PerMovD=99"
            + "&MejTmp=95&PerTmp=600&MejMov=40&PerMov=99";

    ServidorRecords servidor = new ServidorRecords();
    HttpServer http;
    /**
     * Holds the property's earlier value so parar can restore it.
     */
    String servidorAntes;
    /**
     * Uses nanoTime, so each test instance gets a different id within the same JVM.
     */
    String jugador = "g" + System.nanoTime();
    Context contexto = RuntimeEnvironment.getApplication();

    @Before
    public void arrancar() throws Exception {
        // Port 0 lets the operating system choose a free port. The actual port is read back from
        // getAddress().
        http = servidor.iniciar(0);
        // setProperty returns the previous value, or null when there was none.
        servidorAntes = System.setProperty("cartablanca.servidor", "http://127.0.0.1:" + http.getAddress().getPort());
        // A new player each test, so no leaderboard score of another test is read.
        System.setProperty("gms.playerId", jugador);
        // These static fields keep their values across tests in the same JVM, so they are reset to
        // their starting values before each test.
        recordutilsCB.initcpu = 0;
        recordutilsCB.leido = -1;
    }

    @After
    public void parar() {
        http.stop(0);
        // Clears the property when it had no earlier value, so later tests see the same state as
        // before.
        if (servidorAntes == null) System.clearProperty("cartablanca.servidor");
        else System.setProperty("cartablanca.servidor", servidorAntes);
        System.clearProperty("gms.playerId");
    }

    /** Runs the main thread's work until done holds, while the records tasks talk to the server. */
    static void esperar(BooleanSupplier hecho) throws InterruptedException {
        // Makes at most 1000 rounds of 5 ms each. The final assertTrue then fails the test instead
        // of letting it hang.
        for (int i = 0; i < 1000 && !hecho.getAsBoolean(); i++) {
            // Runs the callbacks that background tasks posted to the main thread. The sleep gives
            // the server threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(hecho.getAsBoolean());
    }

    static String texto(records1CB2 a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Submits a score for the current player to the board whose name is the given string resource.
     */
    void puntuar(int leaderboard, int valor) {
        Games.getLeaderboardsClient(contexto, GoogleSignIn.getLastSignedInAccount(contexto))
                .submitScore(contexto.getString(leaderboard), valor);
    }

    @Test
    public void signedInStartShowsTheServerRow() throws Exception {
        // The row is stored before the activity starts, so its first load finds it.
        servidor.ins(ServidorRecords.formulario("username=" + jugador + "&" + FILA));
        records1CB2 a = Robolectric.buildActivity(records1CB2.class).setup().get();
        // Waits until played shows "20", then checks fields that come from the same row.
        esperar(() -> texto(a, R.id.TV_JugadasP).equals("20"));
        assertEquals("11 (55%)", texto(a, R.id.TV_GanadasP));
        assertEquals("6 (60%)", texto(a, R.id.TV_GanadasPE));
        assertEquals("2", texto(a, R.id.TV_PerdidasPD));
        assertEquals("95", texto(a, R.id.TV_MejorT));
        assertEquals("99", texto(a, R.id.TV_PeorMD));
    }

    /** Whether the player holds the achievement, read from the stand-in's own set. */
    boolean desbloqueado(int logro) {
        try {
            // Reads the private static desbloqueados set of AchievementsClient by reflection. Its
            // keys are the player id and the achievement id joined by a space.
            Field f = AchievementsClient.class.getDeclaredField("desbloqueados");
            f.setAccessible(true);
            return ((Set<?>) f.get(null)).contains(jugador + " " + contexto.getString(logro));
        } catch (ReflectiveOperationException e) {
            // Turns a reflection failure into a test failure, so it is not mistaken for "not
            // unlocked".
            throw new AssertionError(e);
        }
    }

    @Test
    public void winRateAchievementsFollowTheServerRow() throws Exception {
        // 110 of 200 games won: more than half, less than three quarters.
        servidor.ins(ServidorRecords.formulario("username=" + jugador + "&" + FILA.replace("PJ=20&PG=11&PP=9", "PJ=200&PG=110&PP=90")));
        // Here 110 of 200 games won gives 55%.
        Robolectric.buildActivity(records1CB2.class).setup();
        esperar(() -> desbloqueado(R.string.achievement_ganar_50p_partidas_CB));
        // At 55%, the 75% achievement must remain locked.
        assertFalse(desbloqueado(R.string.achievement_ganar_75p_partidas_CB));
    }

    @Test
    public void withNoRowTheLeaderboardChainEndsByStoringARow() throws Exception {
        // Only boards past the first are read on the first pass, so the chain runs a second pass.
        puntuar(R.string.leaderboard_partidas_jugadas_CB, 4);
        // The boards say 4 games played, 4 won, and a best time of 70, which should give PJ 4, PG
        // 4 and PP 0 = 4 - 4.
        puntuar(R.string.leaderboard_partidas_ganadas_CB, 4);
        puntuar(R.string.leaderboard_mejor_tiempo_CB, 70);
        records1CB2 a = Robolectric.buildActivity(records1CB2.class).setup().get();
        // The server returns an empty string until a row exists for the player.
        esperar(() -> !servidor.get(ServidorRecords.formulario("username=" + jugador)).isEmpty());
        String fila = servidor.get(ServidorRecords.formulario("username=" + jugador));
        assertTrue(fila, fila.contains("\"PJ\":4,\"PG\":4,\"PP\":0") && fila.contains("\"MejTmp\":70"));
        // The test treats initcpu reaching numrec as the end of the chain, and so does 301.
        assertEquals(recordutilsCB.numrec, recordutilsCB.initcpu);
        // 4 won of 4 played shows as 100%.
        assertEquals("4 (100%)", texto(a, R.id.TV_GanadasP));
    }

    @Test
    public void recordsSavedOfflineReachTheServerAsAnUpdate() throws Exception {
        servidor.ins(ServidorRecords.formulario("username=" + jugador + "&" + FILA));
        // One easy game won in 50 s, saved on this device while the server was out of reach.
        contexto.getSharedPreferences("Cartablanca", 0).edit().putInt("RecordsS_Npartidas", 1).putInt("RecordsS_Pganadas", 1)
                .putInt("RecordsS_fNpartidas", 1).putInt("RecordsS_fPganadas", 1).putInt("RecordsS_mejtmp", 50).commit();
        // After the offline game is merged, PJ goes from 20 to 21, PG from 11 to 12, PJF from 10
        // to 11 and PGF from 6 to 7. MejTmp drops from 95 to 50 because 50 is the better time.
        records1CB2 a = Robolectric.buildActivity(records1CB2.class).setup().get();
        esperar(() -> servidor.get(ServidorRecords.formulario("username=" + jugador)).contains("\"PJ\":21,\"PG\":12"));
        String fila = servidor.get(ServidorRecords.formulario("username=" + jugador));
        assertTrue(fila, fila.contains("\"PJF\":11,\"PGF\":7") && fila.contains("\"MejTmp\":50"));
        // Once the update is sent, the pending count in the preferences goes back to 0.
        esperar(() -> a.getSharedPreferences("Cartablanca", 0).getInt("RecordsS_Npartidas", -1) == 0);
    }

    @Test
    public void dealLookupShowsPlayedWonAndLost() throws Exception {
        // Deal 123 was played 3 times and won once, so the lookup should show 2 lost.
        guardarJugadas();
        // Signs out before start, so no Games account is returned while the activity opens.
        GoogleSignIn.getClient(contexto, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        records1CB2 a = Robolectric.buildActivity(records1CB2.class).setup().get();
        buscar(a, "123");
        assertEquals(a.getString(R.string.jugadas) + " 3\n" + a.getString(R.string.ganadas) + " 1\n"
                + a.getString(R.string.perdidas) + " 2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // 999 is not among the saved deals, while an empty entry gets the "no game" message.
        buscar(a, "999");
        assertEquals(a.getString(R.string.noest), ShadowToast.getTextOfLatestToast());
        buscar(a, "");
        assertEquals(a.getString(R.string.nojuego), ShadowToast.getTextOfLatestToast());
    }

    void guardarJugadas() {
        // jugadacount gives the number of entries. Each entry i is stored under jugadajuego,
        // jugadanum and jugadagan with the suffix i.
        contexto.getSharedPreferences("Cartablanca", 0).edit().putInt("jugadacount", 2)
                .putLong("jugadajuego0", 7).putInt("jugadanum0", 1).putInt("jugadagan0", 1)
                .putLong("jugadajuego1", 123).putInt("jugadanum1", 3).putInt("jugadagan1", 1).commit();
    }

    static void buscar(records1CB2 a, String numero) {
        a.findViewById(R.id.estadisticas).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialogo).getView()).getChildAt(0)).setText(numero);
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonsOpenTheGamesScreensAndSignOut() throws Exception {
        records1CB2 a = Robolectric.buildActivity(records1CB2.class).setup().get();
        // Waits for the start-up chain to finish before any button is pressed.
        esperar(() -> recordutilsCB.initcpu == recordutilsCB.numrec);
        a.findViewById(R.id.logros).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the intent's action is checked, because nothing on this machine handles it.
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(a).getNextStartedActivity().getAction());
        a.findViewById(R.id.records).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", shadowOf(a).getNextStartedActivity().getAction());
        a.findViewById(R.id.desconectar).performClick();
        // After disconnecting, getLastSignedInAccount returns null.
        assertNull(GoogleSignIn.getLastSignedInAccount(a));
    }

    @Test
    public void retryThroughTheOwnScoreAddsPendingWinsOnce() throws Exception {
        // 10 wins on the board and 3 won on this device, not yet sent.
        puntuar(R.string.leaderboard_partidas_ganadas_CB, 10);
        // These are 3 wins that are pending on this device.
        contexto.getSharedPreferences("Cartablanca", 0).edit().putInt("RecordsP_Pganadas", 3).commit();
        GoogleSignIn.getClient(contexto, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        records1CB2 a = Robolectric.buildActivity(records1CB2.class).setup().get();
        // The state after stage 7's load has failed: the retry timer fires and reads the own score.
        GoogleSignIn.getClient(contexto, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).silentSignIn();
        // Sets the static fields to the values the retry task expects after stage 7. timer3 gets a
        // fresh Timer.
        recordutilsCB.cplayer = jugador;
        recordutilsCB.initcpu = 7;
        recordutilsCB.pparcpu = 3;
        recordutilsCB.timer3 = new Timer();
        // Runs the task directly on the test thread instead of waiting for the timer to fire.
        a.new MyTimerTask3().run();
        shadowOf(Looper.getMainLooper()).idle();
        // 10 from the board plus 3 pending gives 13, so the pending wins were added exactly once.
        assertEquals(13, recordutilsCB.pargan);
        esperar(() -> servidor.get(ServidorRecords.formulario("username=" + jugador)).contains("\"PG\":13"));
    }
}
