package com.selbeno.cartablanca;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import java.util.Timer;
import java.util.TimerTask;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import org.json.JSONObject;

public class recordutilsCB extends recordutils {

    /**
     * Hard-mode played count read from its leaderboard at step 3 and raised to the submitted total
     * there. The step-9 recount in actualizacpu subtracts it from the local hard games (dpargan +
     * dparper) to get the hard games the leaderboard still lacks.
     */
    static int adnpar;
    /**
     * Easy-mode played count read at step 0 and raised to the submitted total after submission.
     * The step-9 recount subtracts it from fpargan + fparper to rebuild pfnpar, so games already
     * counted on the leaderboard are not counted twice.
     */
    static int afnpar;
    /**
     * Total played count read at step 6 and raised to the submitted total; the step-9 recount sets
     * pnpar to pargan + parper minus this value.
     */
    static int anpar;
    /**
     * Total wins read at step 7 and raised to the submitted total. The step-9 recount uses it to
     * rebuild ppargan, but only when the local easy-plus-hard sum has grown past pargan.
     */
    static int apargan;
    /**
     * Total losses read at step 8, the last count step, and raised to the submitted total. Used by
     * the step-9 recount for pparper in the same way apargan is used for wins.
     */
    static int aparper;
    /**
     * Collection argument passed to every player-centered load. It starts at 3. A load that fails
     * with a message starting with 26703 sets it to 0 or to LeaderboardVariant.COLLECTION_PUBLIC,
     * depending on the loader, and every later centered load then uses that value.
     */
    static int collection = 3;
    /**
     * Player id of the signed-in Games account. Connected clears it, and the player callback in
     * Connected sets it. It prefixes the per-player preference keys and is sent as username to the
     * server. While it is empty, guardrecords saves only the unprefixed key set and guardSQL and
     * actSQL return an error string without contacting the server.
     */
    static String cplayer = "";
    /**
     * User name the server returned in getSQL when it differs from cplayer. While it is non-empty,
     * actSQL sends it as username and sends cplayer as username2.
     */
    static String cplayer2 = "";
    /**
     * Display name of the current player, sent as playername in every server request; Connected
     * clears it together with cplayer.
     */
    static String cplayern = "";
    /**
     * Fields starting with d go to the *_dificiles_CB leaderboards, those starting with f go to
     * the *_faciles_CB ones, and unprefixed ones go to the overall leaderboards. In each group
     * mejtmp and mejmov are merged as minimums and pertmp and permov as maximums, with defrec2
     * meaning no value, while npar, pargan and parper are counts.
     */
    static int dmejmov;
    static int dmejtmp;
    static int dnpar;
    static int dpargan;
    static int dparper;
    static int dpermov;
    static int dpertmp;
    static int fmejmov;
    static int fmejtmp;
    static int fnpar;
    static int fpargan;
    static int fparper;
    static int fpermov;
    static int fpertmp;
    /**
     * Index of the current leaderboard step, from 0 to 20, and numrec (21) once the chain or
     * getSQL has finished. Each processResult* acts only when it equals its own step. recactl and
     * recact use it to pick the loader that resumes the chain. Connected, onStart and onResume use
     * it to tell a fresh start from a resumed one.
     */
    static int initcpu;
    /**
     * Reset to 0 together with initcpu in Connected and in actualizacpu. tim adds it to initcpu to
     * detect whether any step advanced between two schedulings.
     */
    static int initonl;
    /**
     * In actualizacpu, -1 leads to a reload, 0 to merging and saving, and above 0 to a reset and
     * lPJF().
     */
    static int leido = -1;
    /**
     * Attempts allowed per step before falling back to tim. reintentos starts at 0, so failures 1
     * and 2 reload at once, and the third failure makes it 3, which ends the immediate reloads.
     */
    public static int maxreint = 3;
    static int mejmov;
    static int mejtmp;
    /**
     * Step at which actualizacpu recomputes the pending count deltas. initcpu becomes 9 right
     * after the last count leaderboard, step 8, is processed, so all the a* values are set by
     * then.
     */
    static int minrec = 9;
    static int npar;
    /**
     * Number of leaderboard steps, 0 to 20. initcpu equal to numrec marks a finished sync; it
     * enables the final branch of actualizacpu and the remote push in guardrecords, and it makes
     * actSQL submit pending leaderboard values.
     */
    static int numrec = 21;
    static int pargan;
    static int parper;
    /**
     * Fields starting with p hold what the Games leaderboards do not have yet. For counts that is
     * the number still to add; for bests and worsts it is the value still to submit, or defrec2
     * when there is none. They are saved under RecordsP_ keys and cleared when a step or actpend
     * submits them.
     */
    static int pdmejmov;
    static int pdmejtmp;
    static int pdnpar;
    /**
     * Sum of the pending hard counts, fixed in Connected before step 0; steps 3 to 5 submit only
     * while it is above 0. For example, pdnpar 2, pdpargan 1 and pdparper 1 give 4, while pdnpar 0
     * leaves only pdpargan + pdparper.
     */
    static long pdparcpu;
    static int pdpargan;
    static int pdparper;
    static int pdpermov;
    static int pdpertmp;
    static int permov;
    static int pertmp;
    static int pfmejmov;
    static int pfmejtmp;
    static int pfnpar;
    /**
     * Sum of the pending easy counts, fixed in Connected before step 0. Steps 0 to 2 submit only
     * while it is above 0, so a device with no pending easy games never overwrites those
     * leaderboards.
     */
    static long pfparcpu;
    static int pfpargan;
    static int pfparper;
    static int pfpermov;
    static int pfpertmp;
    static int pmejmov;
    static int pmejtmp;
    static int pnpar;
    /**
     * Sum of the pending total counts, fixed in Connected before step 0. Steps 6 to 8 submit only
     * while it is above 0, which keeps them from resubmitting totals when nothing was played
     * offline.
     */
    static long pparcpu;
    static int ppargan;
    static int pparper;
    static int ppermov;
    static int ppertmp;
    /**
     * Fields starting with sp are amounts not yet sent to the records server. actpendSQL adds them
     * into the main values. A reply of exactly 1 from guardSQL or actSQL resets them to defrec or
     * defrec2. They are saved under RecordsS_ keys.
     */
    static int spdmejmov;
    static int spdmejtmp;
    static int spdnpar;
    static int spdpargan;
    static int spdparper;
    static int spdpermov;
    static int spdpertmp;
    static int spfmejmov;
    static int spfmejtmp;
    static int spfnpar;
    static int spfpargan;
    static int spfparper;
    static int spfpermov;
    static int spfpertmp;
    static int spmejmov;
    static int spmejtmp;
    static int spnpar;
    static int sppargan;
    static int spparper;
    static int sppermov;
    static int sppertmp;
    /**
     * Failed attempts for the current step. actualizacpu and the timer task reset it, so every
     * step and every timed retry starts again at 0.
     */
    int reintentos;
    /**
     * Task scheduled by tim; it is replaced each time tim creates a new timer.
     */
    MyTimerTask3 myTimerTask3;
    /**
     * Set in onCreate before Connected can run, because Connected reads its scope array to decide
     * whether it may ask for the current player.
     */
    protected GoogleSignInOptions signInOptions;
    protected GoogleSignInClient mGoogleSignInClient;
    /**
     * Default for missing count keys in cargarecords and reset value for the sp counts after a
     * successful push.
     */
    int defrec = 0;
    /**
     * Marks a best or worst with no value. Merges never let it replace a real value; actpend and
     * the best/worst steps submit a pending value only when it differs from this marker, then set
     * the pending value back to it.
     */
    int defrec2 = -1;
    /**
     * True once getSQL has parsed server data for this connection; Connected clears it. While it
     * is true, guardrecords pushes with actSQL (update) instead of guardSQL (insert), the final
     * branch of actualizacpu is skipped, and a later getSQL reply is ignored.
     */
    boolean sqldat = false;
    /**
     * True from Connected until onPause. onResume and signInSilently call Connected only while it
     * is false, so each foreground period connects once.
     */
    boolean conectado = false;
    /**
     * The initonl + initcpu value at the last tim scheduling. It starts at -1 so the first
     * scheduling never counts as having made no progress.
     */
    int antinit = -1;

    /**
     * Saves records locally under the unprefixed key set and, when known, the current player's
     * set. A push to the server follows only when sigue is true, the chain is complete (initcpu ==
     * numrec) and an account is signed in. The push uses actSQL when getSQL found server data and
     * guardSQL otherwise. Only actualizacpu's final merge passes true; every other caller saves
     * locally only.
     */
    public void guardrecords(boolean sigue) {
        // The unprefixed set is always written, so records are kept even before any player id is
        // known; cargarecords reads it back at start-up.
        cguardrecords("");
        // An empty cplayer means the player callback in Connected has not run yet. A prefixed save
        // would only rewrite the unprefixed keys again, so it is skipped, and the push needs a
        // player id anyway.
        if (!cplayer.equals("")) {
            cguardrecords(cplayer);
            // sigue lets callers in the middle of the chain save without pushing; only a finished
            // chain has reconciled values worth sending.
            if (initcpu == numrec && sigue && isSignedIn()) {
                if (sqldat) {
                    // sqldat means the server already has this player, so the values go to the
                    // update script.
                    new actSQL().execute(cplayer);
                } else {
                    // No server data was found, so the insert script creates the player's record.
                    new guardSQL().execute(cplayer);
                }
            }
        }
    }

    /**
     * Writes all 63 values under keys prefixed by sp: 21 main values (Records_), 21 pending
     * leaderboard values (RecordsP_) and 21 server-pending values (RecordsS_). With sp empty the
     * keys are plain, for example Records_Npartidas; with a player id the id is prepended.
     * commit() writes to disk synchronously before returning.
     */
    public void cguardrecords(String sp) {
        // Every read and write in this class uses the Cartablanca preferences file in private
        // mode, so cargarecords reads back exactly the keys written here.
        SharedPreferences settings = getSharedPreferences("Cartablanca", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Standard
        // Standard
        // Standard
        // Standard
        editor.putInt(sp + "Records_Npartidas", npar);
        editor.putInt(sp + "Records_Pganadas", pargan);
        editor.putInt(sp + "Records_Pperdidas", parper);

        // Apuntamos el mejor tiempo
        editor.putInt(sp + "Records_mejtmp", mejtmp);
        // Apuntamos el mejor número de movimientos
        editor.putInt(sp + "Records_mejmov", mejmov);

        // Apuntamos la peor tiempo
        editor.putInt(sp + "Records_pertmp", pertmp);
        // Apuntamos el peor número de movimientos
        editor.putInt(sp + "Records_permov", permov);

        // GOOGLE PLAY
        // GOOGLE PLAY
        // GOOGLE PLAY
        // GOOGLE PLAY

        editor.putInt(sp + "RecordsP_Npartidas", pnpar);
        editor.putInt(sp + "RecordsP_Pganadas", ppargan);
        editor.putInt(sp + "RecordsP_Pperdidas", pparper);

        // Apuntamos el mejor tiempo
        editor.putInt(sp + "RecordsP_mejtmp", pmejtmp);
        // Apuntamos el mejor número de movimientos
        editor.putInt(sp + "RecordsP_mejmov", pmejmov);

        // Apuntamos la peor tiempo
        editor.putInt(sp + "RecordsP_pertmp", ppertmp);
        // Apuntamos el peor número de movimientos
        editor.putInt(sp + "RecordsP_permov", ppermov);

        // FÁCIL
        // FÁCIL
        // FÁCIL
        // FÁCIL
        editor.putInt(sp + "Records_fNpartidas", fnpar);
        editor.putInt(sp + "Records_fPganadas", fpargan);
        editor.putInt(sp + "Records_fPperdidas", fparper);

        // Apuntamos el mejor tiempo
        editor.putInt(sp + "Records_fmejtmp", fmejtmp);
        // Apuntamos el mejor número de movimientos
        editor.putInt(sp + "Records_fmejmov", fmejmov);

        // Apuntamos la peor tiempo
        editor.putInt(sp + "Records_fpertmp", fpertmp);
        // Apuntamos el peor número de movimientos
        editor.putInt(sp + "Records_fpermov", fpermov);

        // GOOGLE PLAY
        // GOOGLE PLAY
        // GOOGLE PLAY
        // GOOGLE PLAY

        editor.putInt(sp + "RecordsP_fNpartidas", pfnpar);
        editor.putInt(sp + "RecordsP_fPganadas", pfpargan);
        editor.putInt(sp + "RecordsP_fPperdidas", pfparper);

        // Apuntamos el mejor tiempo
        editor.putInt(sp + "RecordsP_fmejtmp", pfmejtmp);
        // Apuntamos el mejor número de movimientos
        editor.putInt(sp + "RecordsP_fmejmov", pfmejmov);

        // Apuntamos el peor tiempo
        editor.putInt(sp + "RecordsP_fpertmp", pfpertmp);
        // Apuntamos el peor número de movimientos
        editor.putInt(sp + "RecordsP_fpermov", pfpermov);

        // DIFÍCIL
        // DIFÍCIL
        // DIFÍCIL
        // DIFÍCIL
        editor.putInt(sp + "Records_dNpartidas", dnpar);
        editor.putInt(sp + "Records_dPganadas", dpargan);
        editor.putInt(sp + "Records_dPperdidas", dparper);

        // Apuntamos el mejor tiempo
        editor.putInt(sp + "Records_dmejtmp", dmejtmp);
        // Apuntamos el mejor número de movimientos
        editor.putInt(sp + "Records_dmejmov", dmejmov);

        // Apuntamos la peor tiempo
        editor.putInt(sp + "Records_dpertmp", dpertmp);
        // Apuntamos el peor número de movimientos
        editor.putInt(sp + "Records_dpermov", dpermov);

        // GOOGLE PLAY
        // GOOGLE PLAY
        // GOOGLE PLAY
        // GOOGLE PLAY

        editor.putInt(sp + "RecordsP_dNpartidas", pdnpar);
        editor.putInt(sp + "RecordsP_dPganadas", pdpargan);
        editor.putInt(sp + "RecordsP_dPperdidas", pdparper);

        // Apuntamos el mejor tiempo
        editor.putInt(sp + "RecordsP_dmejtmp", pdmejtmp);
        // Apuntamos el mejor número de movimientos
        editor.putInt(sp + "RecordsP_dmejmov", pdmejmov);

        // Apuntamos el peor tiempo
        editor.putInt(sp + "RecordsP_dpertmp", pdpertmp);
        // Apuntamos el peor número de movimientos
        editor.putInt(sp + "RecordsP_dpermov", pdpermov);

        // PLAY SÓLO
        // PLAY SÓLO
        // PLAY SÓLO
        // PLAY SÓLO
        editor.putInt(sp + "RecordsS_Npartidas", spnpar);
        editor.putInt(sp + "RecordsS_Pganadas", sppargan);
        editor.putInt(sp + "RecordsS_Pperdidas", spparper);

        // Apuntamos el mejor tiempo
        editor.putInt(sp + "RecordsS_mejtmp", spmejtmp);
        // Apuntamos el mejor número de movimientos
        editor.putInt(sp + "RecordsS_mejmov", spmejmov);

        // Apuntamos la peor tiempo
        editor.putInt(sp + "RecordsS_pertmp", sppertmp);
        // Apuntamos el peor número de movimientos
        editor.putInt(sp + "RecordsS_permov", sppermov);

        // FÁCIL
        // FÁCIL
        // FÁCIL
        // FÁCIL
        editor.putInt(sp + "RecordsS_fNpartidas", spfnpar);
        editor.putInt(sp + "RecordsS_fPganadas", spfpargan);
        editor.putInt(sp + "RecordsS_fPperdidas", spfparper);

        // Apuntamos el mejor tiempo
        editor.putInt(sp + "RecordsS_fmejtmp", spfmejtmp);
        // Apuntamos el mejor número de movimientos
        editor.putInt(sp + "RecordsS_fmejmov", spfmejmov);

        // Apuntamos el peor tiempo
        editor.putInt(sp + "RecordsS_fpertmp", spfpertmp);
        // Apuntamos el peor número de movimientos
        editor.putInt(sp + "RecordsS_fpermov", spfpermov);

        // DIFÍCIL
        // DIFÍCIL
        // DIFÍCIL
        // DIFÍCIL
        editor.putInt(sp + "RecordsS_dNpartidas", spdnpar);
        editor.putInt(sp + "RecordsS_dPganadas", spdpargan);
        editor.putInt(sp + "RecordsS_dPperdidas", spdparper);

        // Apuntamos el mejor tiempo
        editor.putInt(sp + "RecordsS_dmejtmp", spdmejtmp);
        // Apuntamos el mejor número de movimientos
        editor.putInt(sp + "RecordsS_dmejmov", spdmejmov);

        // Apuntamos la peor tiempo
        editor.putInt(sp + "RecordsS_dpertmp", spdpertmp);
        // Apuntamos el peor número de movimientos
        editor.putInt(sp + "RecordsS_dpermov", spdpermov);

        // Confirmamos las grabaciones
        editor.commit();
    }

    /**
     * Single retry timer shared by all instances. While it is non-null a retry is pending, so tim
     * does not schedule a second one; onPause cancels it and clears it.
     */
    static Timer timer3;
    /**
     * Milliseconds before the timed retry. tim sets it to 10000 after progress or 61000 when no
     * step advanced since the previous scheduling.
     */
    int delay=10000;
    /**
     * Runs the timed retry on the timer's thread. It resets reintentos and resumes the current
     * step with its own-score loader (recact), then cancels the timer, so the periodic schedule
     * from tim fires only once.
     */
    class MyTimerTask3 extends TimerTask
    {
        @Override
        public void run()
        {
            // A null timer3 means onPause or an earlier run already cleared the timer, and the
            // retry is skipped.
            if (timer3 != null)
            {
                reintentos=0;
                // The timed retry goes straight to the own-score loader for the step instead of
                // the centered list that failed before.
                recact();
                timer3.cancel();
                timer3=null;
            }
        }
    }

    /**
     * Reads records under prefix sp into the static fields. The 21 main values are always read,
     * with defrec for missing counts and defrec2 for missing bests and worsts. The RecordsP_ and
     * RecordsS_ sets are read only for the unprefixed set or for a player other than the stored
     * one. Missing RecordsP_ keys default to the total-mode values just read, so with no saved
     * pending data all local values count as pending.
     */
    public void cargarecords(SharedPreferences settings, String sp, boolean cargagraf)
    {

        // Números de partidas realizadas la primera vez que jugo sin conectarse
        npar=settings.getInt(sp+"Records_Npartidas", defrec);
        // Número de partidas ganadas
        pargan=settings.getInt(sp+"Records_Pganadas", defrec);
        // Número de partidas perdidas
        parper=settings.getInt(sp+"Records_Pperdidas", defrec);
        // Apuntamos el mejor tiempo
        mejtmp=settings.getInt(sp+"Records_mejtmp", defrec2);
        // Apuntamos el mejor número de movimientos
        mejmov=settings.getInt(sp+"Records_mejmov", defrec2);
        // Apuntamos la peor tiempo
        pertmp=settings.getInt(sp+"Records_pertmp", defrec2);
        // Apuntamos el peor número de movimientos
        permov=settings.getInt(sp+"Records_permov", defrec2);
        // Números de partidas realizadas la primera vez que jugo sin conectarse
        fnpar=settings.getInt(sp+"Records_fNpartidas", defrec);
        // Número de partidas ganadas
        fpargan=settings.getInt(sp+"Records_fPganadas", defrec);
        // Número de partidas perdidas
        fparper=settings.getInt(sp+"Records_fPperdidas", defrec);

        // Apuntamos el mejor tiempo
        fmejtmp=settings.getInt(sp+"Records_fmejtmp", defrec2);
        // Apuntamos el mejor número de movimientos
        fmejmov=settings.getInt(sp+"Records_fmejmov", defrec2);

        // Apuntamos la peor tiempo
        fpertmp=settings.getInt(sp+"Records_fpertmp", defrec2);
        // Apuntamos el peor número de movimientos
        fpermov=settings.getInt(sp+"Records_fpermov", defrec2);

        // Números de partidas realizadas la primera vez que jugo sin conectarse
        dnpar=settings.getInt(sp+"Records_dNpartidas", defrec);
        // Número de partidas ganadas
        dpargan=settings.getInt(sp+"Records_dPganadas", defrec);
        // Número de partidas perdidas
        dparper=settings.getInt(sp+"Records_dPperdidas", defrec);

        // Apuntamos el mejor tiempo
        dmejtmp=settings.getInt(sp+"Records_dmejtmp", defrec2);
        // Apuntamos el mejor número de movimientos
        dmejmov=settings.getInt(sp+"Records_dmejmov", defrec2);

        // Apuntamos la peor tiempo
        dpertmp=settings.getInt(sp+"Records_dpertmp", defrec2);
        // Apuntamos el peor número de movimientos
        dpermov=settings.getInt(sp+"Records_dpermov", defrec2);

        // Id stored by Connected's player callback on an earlier connection. That callback stores
        // the new id only after calling this method, so here it is still the previous player's id.
        String jugador = settings.getString("cplayer", "");

        // && binds tighter than ||, so this is true for the unprefixed set, or when sp differs
        // from a non-empty stored id. Reloading the same player's prefixed set keeps the pending
        // and server-pending values already in memory.
        if (sp.equals("") || !sp.equals(jugador) && !jugador.equals("")) {
            // Números de partidas realizadas la primera vez que jugo sin conectarse
            pnpar=settings.getInt(sp+"RecordsP_Npartidas", npar);
            // Número de partidas ganadas
            ppargan=settings.getInt(sp+"RecordsP_Pganadas", pargan);
            // Número de partidas perdidas
            pparper=settings.getInt(sp+"RecordsP_Pperdidas", parper);

            // Apuntamos el mejor tiempo
            pmejtmp=settings.getInt(sp+"RecordsP_mejtmp", mejtmp);
            // Apuntamos el mejor número de movimientos
            pmejmov=settings.getInt(sp+"RecordsP_mejmov", mejmov);

            // Apuntamos la peor tiempo
            ppertmp=settings.getInt(sp+"RecordsP_pertmp", pertmp);
            // Apuntamos el peor número de movimientos
            ppermov=settings.getInt(sp+"RecordsP_permov", permov);

            // Números de partidas realizadas la primera vez que jugo sin conectarse
            pfnpar=settings.getInt(sp+"RecordsP_fNpartidas", npar);
            // Número de partidas ganadas
            pfpargan=settings.getInt(sp+"RecordsP_fPganadas", pargan);
            // Número de partidas perdidas
            pfparper=settings.getInt(sp+"RecordsP_fPperdidas", parper);

            // Apuntamos el mejor tiempo
            pfmejtmp=settings.getInt(sp+"RecordsP_fmejtmp", mejtmp);
            // Apuntamos el mejor número de movimientos
            pfmejmov=settings.getInt(sp+"RecordsP_fmejmov", mejmov);

            // Apuntamos la peor tiempo
            pfpertmp=settings.getInt(sp+"RecordsP_fpertmp", pertmp);
            // Apuntamos el peor número de movimientos
            pfpermov=settings.getInt(sp+"RecordsP_fpermov", permov);

            // Números de partidas realizadas la primera vez que jugo sin conectarse
            pdnpar=settings.getInt(sp+"RecordsP_dNpartidas", npar);
            // Número de partidas ganadas
            pdpargan=settings.getInt(sp+"RecordsP_dPganadas", pargan);
            // Número de partidas perdidas
            pdparper=settings.getInt(sp+"RecordsP_dPperdidas", parper);

            // Apuntamos el mejor tiempo
            pdmejtmp=settings.getInt(sp+"RecordsP_dmejtmp", mejtmp);
            // Apuntamos el mejor número de movimientos
            pdmejmov=settings.getInt(sp+"RecordsP_dmejmov", mejmov);

            // Apuntamos la peor tiempo
            pdpertmp=settings.getInt(sp+"RecordsP_dpertmp", pertmp);
            // Apuntamos el peor número de movimientos
            pdpermov=settings.getInt(sp+"RecordsP_dpermov", permov);

            // Números de partidas realizadas la primera vez que jugo sin conectarse
            spnpar=settings.getInt(sp+"RecordsS_Npartidas", defrec);
            // Número de partidas ganadas
            sppargan=settings.getInt(sp+"RecordsS_Pganadas", defrec);
            // Número de partidas perdidas
            spparper=settings.getInt(sp+"RecordsS_Pperdidas", defrec);

            // Apuntamos el mejor tiempo
            spmejtmp=settings.getInt(sp+"RecordsS_mejtmp", defrec2);
            // Apuntamos el mejor número de movimientos
            spmejmov=settings.getInt(sp+"RecordsS_mejmov", defrec2);
            // Apuntamos la peor tiempo
            sppertmp=settings.getInt(sp+"RecordsS_pertmp", defrec2);
            // Apuntamos el peor número de movimientos
            sppermov=settings.getInt(sp+"RecordsS_permov", defrec2);

            // Números de partidas realizadas la primera vez que jugo sin conectarse
            spfnpar=settings.getInt(sp+"RecordsS_fNpartidas", defrec);
            // Número de partidas ganadas
            spfpargan=settings.getInt(sp+"RecordsS_fPganadas", defrec);
            // Número de partidas perdidas
            spfparper=settings.getInt(sp+"RecordsS_fPperdidas", defrec);

            // Apuntamos el mejor tiempo
            spfmejtmp=settings.getInt(sp+"RecordsS_fmejtmp", defrec2);

            // Apuntamos el mejor número de movimientos
            spfmejmov=settings.getInt(sp+"RecordsS_fmejmov", defrec2);

            // Apuntamos la peor tiempo
            spfpertmp=settings.getInt(sp+"RecordsS_fpertmp", defrec2);

            // Apuntamos el peor número de movimientos
            spfpermov=settings.getInt(sp+"RecordsS_fpermov", defrec2);

            // Números de partidas realizadas la primera vez que jugo sin conectarse
            spdnpar=settings.getInt(sp+"RecordsS_dNpartidas", defrec);

            // Número de partidas ganadas
            spdpargan=settings.getInt(sp+"RecordsS_dPganadas", defrec);

            // Número de partidas perdidas
            spdparper=settings.getInt(sp+"RecordsS_dPperdidas", defrec);

            // Apuntamos el mejor tiempo
            spdmejtmp=settings.getInt(sp+"RecordsS_dmejtmp", defrec2);

            // Apuntamos el mejor número de movimientos
            spdmejmov=settings.getInt(sp+"RecordsS_dmejmov", defrec2);

            // Apuntamos la peor tiempo
            spdpertmp=settings.getInt(sp+"RecordsS_dpertmp", defrec2);

            // Apuntamos el peor número de movimientos
            spdpermov=settings.getInt(sp+"RecordsS_dpermov", defrec2);
        }
        // Only a prefixed load for a different player, before the chain has finished and with
        // cargagraf set, triggers actualizacpu. actualizacpu reloads with cargagraf false, so it
        // never calls back into itself through this path.
        if (!sp.equals("") && !sp.equals(jugador) && initcpu != numrec && cargagraf)
        {
            actualizacpu();
        }
    }

    // METODOS COMUNES APP/JUEGO
    // METODOS COMUNES APP/JUEGO
    // METODOS COMUNES APP/JUEGO
    // METODOS COMUNES APP/JUEGO
    /** Verifica si la cuenta ha iniciado */
    protected boolean isSignedIn() {
        // Checks only that some account was last signed in; whether it granted the Games scopes is
        // checked separately in Connected and signInSilently.
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }


    /**
     * Called on sign-in from onCreate, onResume and signInSilently. It loads unprefixed records if
     * no step has run, points Games popups at the content view, clears the player ids and sqldat,
     * and asks for the current player; that callback loads the player's records, stores the id and
     * starts getSQL. At step 0 it resets the sync state and computes pparcpu, pfparcpu and
     * pdparcpu; at any later step it resumes the chain with recactl.
     */
    public void Connected() {
        SharedPreferences settings = getSharedPreferences("Cartablanca", Context.MODE_PRIVATE);
        // Loads before the pending sums below are computed, so those sums use the pending counts
        // saved on this device.
        if (initcpu == 0)
        {
            cargarecords(settings, "", true);
        }
        // set the confirmation popup view
        conectado=true;
        // Games popups such as achievement unlocks are shown over this activity's content view, at
        // the top center.
        GamesClient gamesClient = Games.getGamesClient(recordutilsCB.this, GoogleSignIn.getLastSignedInAccount(this));
        gamesClient.setViewForPopups(findViewById(android.R.id.content));

        // set the gravity of the popup
        gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        GoogleSignInAccount gsa=GoogleSignIn.getLastSignedInAccount(this);
        // Cleared so that guardrecords writes only the unprefixed set and the server tasks refuse
        // to run until the player callback sets the new id.
        cplayer="";
        cplayer2="";
        cplayern="";
        // sqldat applies to one connection only; getSQL sets it again if the server returns data
        // for this player.
        sqldat=false;
        // The player lookup needs the scopes of signInOptions. If they are missing, cplayer stays
        // empty, getSQL never starts and the chain is not started by getSQL.
        if (GoogleSignIn.hasPermissions(gsa, signInOptions.getScopeArray())) {
            Task<Player> tsk=Games.getPlayersClient(recordutilsCB.this, gsa).getCurrentPlayer();
            tsk.addOnSuccessListener(
                    new OnSuccessListener<Player>() {
                        @Override
                        public void onSuccess(Player player)
                        {
                            // The id prefixes the player's preference keys and identifies the
                            // player to the server and in the centered leaderboard checks.
                            cplayer=player.getPlayerId();
                            cplayern=player.getDisplayName();
                            // Only before the chain starts or after it finished; a reconnection in
                            // the middle of the chain keeps the in-memory records and is resumed
                            // by recactl below instead.
                            if (initcpu==0 || initcpu==numrec)
                            {
                                // Runs before the new id is stored, so cargarecords still compares
                                // against the previous player and loads the pending sets when the
                                // player changed.
                                cargarecords(settings, cplayer, true);
                                SharedPreferences.Editor editor = settings.edit();
                                // Stored so the next cargarecords can tell whether the signed-in
                                // player changed.
                                editor.putString("cplayer",cplayer);
                                editor.commit();
                                // getSQL runs off the main thread. Its onPostExecute starts lPJF
                                // when the server gave no data and initcpu is still 0, so the
                                // chain starts only after the server has been asked.
                                new getSQL(recordutilsCB.this).execute(cplayer);
                            }
                        }
                    });
        }
        // The player callback above is delivered later through the main thread, so this block
        // normally runs with cplayer still empty.
        if (initcpu == 0)
        {
            initcpu=0;
            initonl=0;
            // -1 means no leaderboard value read yet; the first step that reads one stores its own
            // index here.
            leido=-1;
            // calcular puntos iniciales
            if (pnpar > 0)
            {
                // pnpar counts only when positive, since the step-9 recount can make it negative.
                // For example, pnpar 2, ppargan 1 and pparper 1 give 4; pnpar 0 with ppargan 3 and
                // pparper 0 gives 3.
                pparcpu = pnpar + ppargan + pparper;
            }
            else
            {
                pparcpu = ppargan + pparper;
            }
            // Same rule for the easy counts, deciding whether steps 0 to 2 may submit.
            if (pfnpar > 0)
            {
                pfparcpu = pfnpar + pfpargan + pfparper;
            }
            else
            {
                pfparcpu = pfpargan + pfparper;
            }
            // Same rule for the hard counts, deciding whether steps 3 to 5 may submit.
            if (pdnpar > 0)
            {
                pdparcpu = pdnpar + pdpargan + pdparper;
            }
            else
            {
                pdparcpu = pdpargan + pdparper;
            }
            // The first load of the chain starts with no attempts counted.
            reintentos=0;
        }
        else
        {
            // recactl reloads the centered score for the step where the chain stopped, for example
            // after onPause interrupted it or a timed retry was cancelled.
            recactl();
        }
    }

    /**
     * Called after every step advances initcpu, and also from getSQL and cargarecords. It resets
     * the attempt count for the new step. At initcpu == numrec with no server data it finishes the
     * sync. At initcpu == minrec with leido 0 it derives the pending count deltas from the
     * leaderboard values, unlocks ratio achievements, submits pending values and saves locally.
     */
    public void actualizacpu()
    {
        // Each step's attempt budget starts here, because every processResult* calls this right
        // after incrementing initcpu.
        reintentos=0;
        Depuracion2("act:"+initcpu,false);
        // This runs only with initcpu == numrec and sqldat false. leido then picks the action:
        // above 0 resets and calls lPJF, 0 merges and saves with a remote push, and -1 reloads.
        if (initcpu==numrec && !sqldat)
        {
            if (leido==0)
            {
                // Mejor Tiempo
                int mejtmpAnt = mejtmp;
                // Best time over both modes: the smaller value other than -1 wins, and a -1 total
                // is always replaced. For example, mejtmp 200, fmejtmp 150 and dmejtmp -1 give
                // 150; mejtmp -1, fmejtmp -1 and dmejtmp 300 give 300.
                if ((fmejtmp<mejtmp && fmejtmp!=defrec2) || mejtmp==defrec2)
                {
                    mejtmp=fmejtmp;
                }
                if ((dmejtmp<mejtmp && dmejtmp!=defrec2) || mejtmp==defrec2)
                {
                    mejtmp=dmejtmp;
                }
                // A changed total becomes pending, so actpend below submits it to the overall
                // best-time leaderboard.
                if (mejtmpAnt != mejtmp)
                {
                    pmejtmp=mejtmp;
                }

                //Peor Tiempo
                int pertmpAnt = pertmp;
                // Worst time is a plain maximum, and -1 loses to any recorded value. For example,
                // pertmp 400, fpertmp 520 and dpertmp 480 give 520, which then becomes pending in
                // ppertmp.
                if (fpertmp>pertmp)
                {
                    pertmp=fpertmp;
                }
                if (dpertmp>pertmp)
                {
                    pertmp=dpertmp;
                }
                if (pertmpAnt != pertmp)
                {
                    ppertmp=pertmp;
                }

                //Mejor Movimientos
                int mejmovAnt = mejmov;
                // Same minimum rule as the best time. For example, mejmov 60, fmejmov 45 and
                // dmejmov 52 give 45, and pmejmov becomes 45.
                if ((fmejmov<mejmov && fmejmov!=defrec2) || mejmov==defrec2)
                {
                    mejmov=fmejmov;
                }
                if ((dmejmov<mejmov && dmejmov!=defrec2) || mejmov==defrec2)
                {
                    mejmov=dmejmov;
                }
                if (mejmovAnt != mejmov)
                {
                    pmejmov=mejmov;
                }
                //Peor movimientos
                int permovAnt = permov;
                // Maximum rule as for the worst time; a change sets ppermov for submission.
                if (fpermov>permov)
                {
                    permov=fpermov;
                }
                if (dpermov>permov)
                {
                    permov=dpermov;
                }
                if (permovAnt != permov)
                {
                    ppermov=permov;
                }
            }
            // This branch is reached only when leido is above 0, and then the merge above was
            // skipped. leido and the counters return to 0 before lPJF(), and a SecurityException
            // from it calls desconectabotones instead of propagating.
            if(leido>0)
            {
                initcpu=0;
                initonl=0;
                reintentos=0;
                leido=0;
                try
                {
                    lPJF();
                }
                catch (SecurityException s)
                {
                    desconectabotones();
                }
            }
            else if(leido==0)
            {
                // Submits every pending value before the push, so guardrecords(true) saves cleared
                // pending values and, with sigue true, sends all records to the server.
                actpend();
                // guarda los records
                guardrecords(true);
            }
            else if(leido==-1)
            {
                SharedPreferences settings = getSharedPreferences("Cartablanca", Context.MODE_PRIVATE);
                // Reloads the player's saved values with cargagraf false, so cargarecords does not
                // call back into this method; the pending sets are read only if cplayer differs
                // from the stored id.
                cargarecords(settings, cplayer, false);
            }
        }
        else if (initcpu==minrec && leido==0)
        {
            // calculamos el número partidas perdidas y ganadas en el modo difícil realizadas en este movil
            pdnpar=(dpargan+dparper)-adnpar;
            // pdnpar above became the local hard games minus the leaderboard's adnpar, and dnpar
            // is set to the local sum here. For example, dpargan 12, dparper 8 and adnpar 15 give
            // pdnpar 5 and dnpar 20. leido 0 means step 0 read leaderboard data, or the final
            // branch restarted the chain.
            dnpar=(dpargan+dparper);
            // calculamos el número partidas perdidas y ganadas en el modo fácil realizadas en este movil
            pfnpar=(fpargan+fparper)-afnpar;
            // Easy mode works the same way: fpargan 30, fparper 10 and afnpar 37 give pfnpar 3 and
            // fnpar 40.
            fnpar=(fpargan+fparper);
            // Total wins only move upward. With fpargan 30, dpargan 12 and pargan 38, 38 < 42, so
            // ppargan becomes 42 minus apargan and pargan becomes 42. A pargan already at or above
            // the mode sum keeps both it and ppargan unchanged.
            if (pargan<fpargan+dpargan)
            {
                // calculamos el número partidas ganadas en este movil
                ppargan=(fpargan+dpargan)-apargan;
                pargan=fpargan+dpargan;
            }
            // Same upward-only rule for total losses: pparper is rebuilt against aparper only when
            // the easy-plus-hard losses exceed parper.
            if (parper<fparper+dparper)
            {
                // calculamos el número partidas perdidas en este movil
                pparper=(fparper+dparper)-aparper;
                parper=fparper+dparper;
            }
            // calculamos el número partidas perdidas y ganadas en el modo fácil y difícil realizadas en este movil
            pnpar=(pargan+parper)-anpar;
            // Played total from the possibly raised wins and losses. pnpar can come out negative
            // when anpar is larger, and actpend's > 0 check then skips it.
            npar=(parper+pargan);
            if (npar>=200)
            {
                // The division is integer. At npar 200 this needs more than 150 wins, and the check
                // below needs more than 100.
                if (pargan>npar*3/4)
                {
                    // Each unlock needs a signed-in account, because the achievements client is
                    // built from the last signed-in account.
                    if (isSignedIn()) {
                        Games.getAchievementsClient(recordutilsCB.this, GoogleSignIn.getLastSignedInAccount(this))
                                .unlockImmediate(getString(R.string.achievement_ganar_75p_partidas_CB));
                    }
                }
            }
            // The same 200-game floor with integer halving: both 200 and 201 games need more than
            // 100 wins.
            if (npar>=200)
            {
                if (pargan>npar/2)
                {
                    if (isSignedIn()) {
                        Games.getAchievementsClient(recordutilsCB.this, GoogleSignIn.getLastSignedInAccount(this))
                                .unlockImmediate(getString(R.string.achievement_ganar_50p_partidas_CB));
                    }
                }
            }
            // Uses the hard-mode counts only. For example, dnpar 250 halves to 125, so 126 hard
            // wins unlock it.
            if (dnpar>=200)
            {
                if (dpargan>dnpar/2)
                {
                    if (isSignedIn()) {
                        Games.getAchievementsClient(recordutilsCB.this, GoogleSignIn.getLastSignedInAccount(this))
                                .unlockImmediate(getString(R.string.achievement_ganar_en_partidas_dificiles_CB));
                    }
                }
            }
            // Submits pending values at step 9 without waiting for the best and worst steps, then
            // saves locally without a push.
            actpend();
            // actualiza el valor de los records en el movil
            guardrecords(false);
        }
    }

    /**
     * Step 0 loader: one score from the easy played-games leaderboard, centered on the player, in
     * collection, with a forced reload, handed to processResultPJF as a list result. The success
     * listener is tied to this activity and is dropped when it stops; the failure listener is not.
     * On the third failure with a 26504 message, processResultPJF runs with no data while fnpar is
     * still defrec.
     */
    private void lPJF() {
        // get the leaderboard
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_jugadas_faciles_CB),LeaderboardVariant.TIME_SPAN_ALL_TIME,collection,1, true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrAnnotatedData) {
                        Depuracion2("PJF_onS",false);
                        processResultPJF(dataOrAnnotatedData,null,true, false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Depuracion2("PJF_onf:"+e.getMessage(),false);
                        // This branch leaves reintentos unchanged, so switching collection never
                        // uses up an attempt.
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion2("no_friends:" + initcpu, false);
                            collection = 0;
                            if (isSignedIn()) lPJF();
                        } else {
                            // Attempts 1 and 2 reload; the third failure reaches maxreint and goes
                            // to tim or, for a 26504 message, to the no_data path.
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion2("no_data:" + initcpu, false);
                                // Both flags false means no server value is merged: fnpar becomes
                                // the pending pfnpar and is submitted, because it equals pfnpar.
                                // If fnpar already holds a value, nothing further is started and
                                // the step waits until Connected resumes it.
                                if (isSignedIn() && fnpar == defrec) processResultPJF(null, null, false, false);
                            } else {
                                if (isSignedIn() && reintentos<maxreint) {
                                    lPJF();
                                } else {
                                    tim();
                                }
                            }
                        }
                    }
                });

    }

    /**
     * Own-score fallback for step 0: loads the current player's all-time score on the easy
     * played-games leaderboard from the public collection and hands it to processResultPJF as an
     * individual result. A null result or a failure counts an attempt, reloads while fewer than
     * maxreint attempts were made, and then calls tim.
     */
    private void iPJF() {
        // get the leaderboard
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_jugadas_faciles_CB),LeaderboardVariant.TIME_SPAN_ALL_TIME,LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> dataOrAnnotatedData) {
                        // A non-null wrapper can still hold no score; processResultPJF checks
                        // get() for that case.
                        if (dataOrAnnotatedData!=null) {
                            processResultPJF(null, dataOrAnnotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos<maxreint) {
                                iPJF();
                            } else {
                                tim();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        reintentos++;
                        if (isSignedIn() && reintentos<maxreint) {
                            iPJF();
                        } else {
                            tim();
                        }
                    }
                });

    }

    /**
     * Step 1 loader for the easy won-games leaderboard: one centered score from collection, forced
     * reload, handed to processResultPGF as a list result. Failures follow the same pattern as
     * lPJF. The no-data fallback runs only while fpargan is still defrec.
     */
    private void lPGF() {
        // get the leaderboard
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_ganadas_faciles_CB),LeaderboardVariant.TIME_SPAN_ALL_TIME,collection,1, true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrAnnotatedData) {
                        processResultPGF(dataOrAnnotatedData,null,true, false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion2("no_friends:" + initcpu,true);
                            collection = 0;
                            if (isSignedIn()) lPGF();
                        } else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion2("no_data:" + initcpu, true);
                                // Without leaderboard data, processResultPGF submits only the
                                // pending wins, and only when fpargan equals pfpargan.
                                if (isSignedIn() && fpargan == defrec) processResultPGF(null, null, false, false);
                            } else {
                                if (isSignedIn() && reintentos<maxreint) {
                                    lPGF();
                                } else {
                                    tim();
                                }
                            }
                        }
                    }
                });

    }

    /**
     * Own-score fallback for step 1, reading the player's all-time entry on the easy won-games
     * leaderboard from the public collection and passing it to processResultPGF with the
     * individual flag set.
     */
    private void iPGF() {
        // get the leaderboard
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_ganadas_faciles_CB),LeaderboardVariant.TIME_SPAN_ALL_TIME,LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> dataOrAnnotatedData) {
                        if (dataOrAnnotatedData!=null) {
                            processResultPGF(null,dataOrAnnotatedData,false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos<maxreint) {
                                iPGF();
                            } else {
                                tim();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        reintentos++;
                        if (isSignedIn() && reintentos<maxreint) {
                            iPGF();
                        } else {
                            tim();
                        }
                    }
                });

    }

    /**
     * Step 0 handler; it does nothing unless initcpu is 0. It takes afnpar from the centered entry
     * when that entry is cplayer's, or from the own score, marks leido on the first read, and sets
     * fnpar to afnpar + pfnpar. For example, server 40 and pending 3 give fnpar 43, which is
     * submitted; afnpar then becomes 43 and pfnpar 0. Finally it advances to step 1, calls
     * actualizacpu and starts lPGF.
     */
    private void processResultPJF(final AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrAnnotatedData, final AnnotatedData<LeaderboardScore> dataOrAnnotatedData2,boolean listado, boolean individual) {
        try {
            if (initcpu == 0) {
                // A null list means the load returned nothing; the attempt is counted and the same
                // step is reloaded, or tim is scheduled after maxreint attempts.
                if (dataOrAnnotatedData == null && listado) {
                    if (individual) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            iPJF();
                        } else {
                            tim();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            lPJF();
                        } else {
                            tim();
                        }
                    }
                } else {
                    // Starts at 0, so an empty list, or an own score with no entry, leaves fnpar
                    // equal to the pending count.
                    afnpar = 0;
                    if (listado) {
                        // An empty centered page gives no value and leaves leido unchanged, so
                        // later steps still treat the player as never read.
                        if (dataOrAnnotatedData.get().getScores().getCount() > 0) {
                            // The centered page may begin with another player; then the own-score
                            // loader takes over, and this call releases the buffer itself before
                            // returning.
                            if (!dataOrAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                if (isSignedIn()) iPJF();
                                dataOrAnnotatedData.get().release();
                                return;
                            }
                            // The raw score is a long; the cast keeps only its int value.
                            afnpar = (int) (dataOrAnnotatedData.get().getScores().get(0).getRawScore());//Partidas Jugadas totales
                            // leido records the first step that read leaderboard data, which is 0
                            // here; the final branch of actualizacpu uses it to pick merge,
                            // restart or reload.
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (individual) {
                        // get() is null when the player has no score. leido is still set, so an
                        // empty own score counts as a read.
                        if (dataOrAnnotatedData2.get() != null)
                            afnpar = (int) (dataOrAnnotatedData2.get().getRawScore());
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    fnpar = afnpar + pfnpar;
                    // With no pending easy counts nothing is submitted. Before any read (leido
                    // -1), a value is submitted only when it is entirely pending, that is, when
                    // afnpar is 0.
                    if (pfparcpu > 0 && isSignedIn()) {
                        if (leido != -1 || pfnpar == fnpar) {// Grava Partidas Jugadas Faciles
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_partidas_jugadas_faciles_CB), fnpar);
                            // Keeps afnpar at the submitted total, so the step-9 recount sees no
                            // new easy games.
                            if (fnpar > afnpar) afnpar = fnpar;
                            if (pfnpar > 0) {
                                pfnpar = 0;
                                // Saves the cleared pending count locally, without a push.
                                guardrecords(false);
                            }
                        }
                    }
                    // Advances first, so that actualizacpu resets reintentos for step 1 and lPGF's
                    // result is accepted, since processResultPGF acts only when initcpu is 1.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) lPGF();
                }
            }//initcpu=0 (partidas jugadas eficiles)
            // Releases the list buffer on the normal path; calls that arrive for another step also
            // pass here and release their buffer.
            if (listado && dataOrAnnotatedData != null) dataOrAnnotatedData.get().release();
        } catch (SecurityException e) {
            // A SecurityException from any Games call in this handler signs the account out
            // through desconectabotones instead of propagating.
            desconectabotones();
        }
    }

    /**
     * Step 2 loader for the easy lost-games leaderboard: one centered score from collection,
     * forced reload, handed to processResultPPF. Failure handling matches lPJF. The no-data
     * fallback requires fparper to still be defrec.
     */
    private void lPPF() {
        // get the leaderboard
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_perdidas_faciles_CB),LeaderboardVariant.TIME_SPAN_ALL_TIME,collection,1, true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrAnnotatedData) {
                        processResultPPF(dataOrAnnotatedData,null,true, false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion2("no_friends:" + initcpu,true);
                            collection = 0;
                            if (isSignedIn()) lPPF();
                        } else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion2("no_data:" + initcpu, true);
                                if (isSignedIn() && fparper == defrec) processResultPPF(null, null, false, false);
                            } else {
                                if (isSignedIn() && reintentos<maxreint) {
                                    lPPF();
                                } else {
                                    tim();
                                }
                            }
                        }
                    }
                });

    }

    /**
     * Own-score fallback for step 2, using the easy lost-games leaderboard in the public
     * collection; it retries up to maxreint attempts and then calls tim.
     */
    private void iPPF() {
        // get the leaderboard
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_perdidas_faciles_CB),LeaderboardVariant.TIME_SPAN_ALL_TIME,LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> dataOrAnnotatedData) {
                        if (dataOrAnnotatedData!=null) {
                            processResultPPF(null, dataOrAnnotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos<maxreint) {
                                iPPF();
                            } else {
                                tim();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        reintentos++;
                        if (isSignedIn() && reintentos<maxreint) {
                            iPPF();
                        } else {
                            tim();
                        }
                    }
                });

    }

    /**
     * Step 1 handler for easy wins. fpargan is rebuilt as pending plus server value: for example,
     * pfpargan 2 and server 25 give 27. Once leido is set, fpargan starts from pfpargan, so an
     * empty list leaves just the pending wins. Before that, an empty list keeps the local value,
     * which is submitted only if it equals pfpargan. The handler then advances to step 2 and
     * starts lPPF.
     */
    private void processResultPGF(final AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrAnnotatedData, final AnnotatedData<LeaderboardScore> dataOrAnnotatedData2,boolean listado, boolean individual) {
        try {
            if (initcpu==1) {//Partidas Ganadas Faciles
                if (dataOrAnnotatedData == null && listado) {
                    if (individual) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            iPGF();
                        } else {
                            tim();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            lPGF();
                        } else {
                            tim();
                        }
                    }
                } else {
                    // Saved so the player-mismatch path can undo the reset below before the
                    // own-score reload.
                    int savedFpargan = fpargan;
                    // After a read, only the pending part is kept; the server value is added to it
                    // below.
                    if (leido!=-1) fpargan = pfpargan;
                    if (listado) {
                        if (dataOrAnnotatedData.get().getScores().getCount() > 0) {
                            if (!dataOrAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                fpargan = savedFpargan;
                                if(isSignedIn()) iPGF();
                                dataOrAnnotatedData.get().release();
                                return;
                            }
                            // The leaderboard value already includes earlier submissions, so only
                            // the pending wins are added to it.
                            fpargan = (int) (pfpargan+dataOrAnnotatedData.get().getScores().get(0).getRawScore());//Partidas Ganadas totales
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (individual) {
                        // A missing own score leaves fpargan at the value set above; leido is
                        // marked in either case.
                        if(dataOrAnnotatedData2.get()!=null) fpargan = (int) (pfpargan+dataOrAnnotatedData2.get().getRawScore());
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    if (pfparcpu>0 && isSignedIn()){
                        // With leido -1, fpargan 5 and pfpargan 5, the 5 is submitted; fpargan 7
                        // with pfpargan 5 is not, since 2 of those wins would not be confirmed by
                        // the leaderboard.
                        if (leido!=-1 || fpargan==pfpargan) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_partidas_ganadas_faciles_CB), fpargan);
                            // Clears the pending wins once submitted and saves that locally.
                            if (pfpargan>0) {
                                pfpargan = 0;
                                guardrecords(false);
                            }
                        }
                    }
                    initcpu++;
                    actualizacpu();
                    // Next comes step 2, losses on the easy leaderboard.
                    if (isSignedIn()) lPPF();
                }
            }//initcpu=1 (partidas ganadas eficiles)
            // Releases the list buffer. The player-mismatch return above releases it itself.
            if (listado && dataOrAnnotatedData != null) dataOrAnnotatedData.get().release();
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 3 loader for the hard played-games leaderboard: one centered score from collection,
     * forced reload, handed to processResultPJD. Failure handling matches lPJF; the no-data
     * fallback needs dnpar to still be defrec.
     */
    private void lPJD() {
        // get the leaderboard
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_jugadas_dificiles_CB),LeaderboardVariant.TIME_SPAN_ALL_TIME,collection,1, true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrAnnotatedData) {
                        processResultPJD(dataOrAnnotatedData,null,true, false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion2("no_friends:" + initcpu,true);
                            collection = 0;
                            if (isSignedIn()) lPJD();
                        } else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion2("no_data:" + initcpu, true);
                                // With no leaderboard data, processResultPJD gets both flags
                                // false, so dnpar becomes the pending pdnpar alone.
                                if (isSignedIn() && dnpar == defrec) processResultPJD(null, null, false, false);
                            } else {
                                if (isSignedIn() && reintentos<maxreint) {
                                    lPJD();
                                } else {
                                    tim();
                                }
                            }
                        }
                    }
                });

    }

    /**
     * Own-score fallback for step 3, reading the player's all-time hard played-games entry from
     * the public collection and passing it to processResultPJD.
     */
    private void iPJD() {
        // get the leaderboard
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_jugadas_dificiles_CB),LeaderboardVariant.TIME_SPAN_ALL_TIME,LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> dataOrAnnotatedData) {
                        if (dataOrAnnotatedData!=null) {
                            processResultPJD(null, dataOrAnnotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos<maxreint) {
                                iPJD();
                            } else {
                                tim();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        reintentos++;
                        if (isSignedIn() && reintentos<maxreint) {
                            iPJD();
                        } else {
                            tim();
                        }
                    }
                });

    }

    /**
     * Step 2 handler for easy losses, built like the wins step: fparper becomes pfparper plus the
     * server value once leido is set. For example, pending 1 and server 14 give 15, which is
     * submitted when pfparcpu is above 0. It then advances to step 3 and starts lPJD.
     */
    private void processResultPPF(final AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrAnnotatedData, final AnnotatedData<LeaderboardScore> dataOrAnnotatedData2,boolean listado, boolean individual) {
        try {
            if (initcpu==2) {//Partidas Perdidas Faciles
                if (dataOrAnnotatedData == null && listado) {
                    if (individual) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            iPPF();
                        } else {
                            tim();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            lPPF();
                        } else {
                            tim();
                        }
                    }
                } else {
                    // Saved so a mismatch can restore it before the own-score reload.
                    int savedFparper = fparper;
                    // After any read, only the pending losses are kept before the server value is
                    // added.
                    if (leido!=-1) fparper = pfparper;
                    if (listado) {
                        if (dataOrAnnotatedData.get().getScores().getCount() > 0) {
                            if (!dataOrAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                fparper = savedFparper;
                                if (isSignedIn()) iPPF();
                                dataOrAnnotatedData.get().release();
                                return;
                            }
                            fparper = (int) (pfparper+dataOrAnnotatedData.get().getScores().get(0).getRawScore());//Partidas Perdidas totales
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (individual) {
                        // An empty own score leaves fparper as set above; leido is still marked.
                        if(dataOrAnnotatedData2.get()!=null) fparper = (int) (pfparper+dataOrAnnotatedData2.get().getRawScore());
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    if (pfparcpu > 0 && isSignedIn()) {
                        // Before any read, only a value made entirely of pending losses is
                        // submitted.
                        if (leido != -1 || fparper == pfparper) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_partidas_perdidas_faciles_CB), fparper);
                            if (pfparper > 0) {
                                pfparper = 0;
                                guardrecords(false);
                            }
                        }
                    }
                    // initcpu becomes 3, which is the step processResultPJD accepts.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) lPJD();
                }
            }//initcpu=2 (partidas perdidas eficiles)
            if (listado && dataOrAnnotatedData != null) dataOrAnnotatedData.get().release();
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 4 loader for the hard won-games leaderboard: one centered score from collection, forced
     * reload, handed to processResultPGD. Failures follow the lPJF pattern; the no-data fallback
     * needs dpargan to still be defrec.
     */
    private void lPGD() {
        // get the leaderboard
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_ganadas_dificiles_CB),LeaderboardVariant.TIME_SPAN_ALL_TIME,collection,1, true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrAnnotatedData) {
                        processResultPGD(dataOrAnnotatedData,null,true, false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion2("no_friends:" + initcpu,true);
                            collection = 0;
                            if (isSignedIn()) lPGD();
                        } else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion2("no_data:" + initcpu, true);
                                if (isSignedIn() && dpargan == defrec) processResultPGD(null, null, false, false);
                            } else {
                                if (isSignedIn() && reintentos<maxreint) {
                                    lPGD();
                                } else {
                                    tim();
                                }
                            }
                        }
                    }
                });

    }

    /**
     * Own-score fallback for step 5, reading the player's all-time hard lost-games entry from the
     * public collection and passing it to processResultPPD as an individual result.
     */
    private void iPPD() {
        LeaderboardsClient leaderboardsClient =
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this));
        leaderboardsClient.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_perdidas_dificiles_CB),
                LeaderboardVariant.TIME_SPAN_ALL_TIME,
                LeaderboardVariant.COLLECTION_PUBLIC).
                addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData!=null) {
                            processResultPPD(null, leaderboardScoreAnnotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn()&&reintentos<maxreint)
                                iPPD();
                            else
                                tim();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                reintentos++;
                // This is the negated form of the other loaders' test: tim runs unless the account
                // is signed in and attempts remain.
                if (!(isSignedIn()&&reintentos<maxreint))
                    tim();
                else
                    iPPD();
            }
        });
    }

    /**
     * Step 4 handler for hard wins. rec and nfri carry the list result and its flag, and newrec
     * and jugador the own score and its flag. dpargan becomes pdpargan plus the server value, and
     * the pending part is submitted when pdparcpu is above 0. After advancing to step 5, it
     * updates the hard-win achievements and starts lPPD.
     */
    private void processResultPGD(AnnotatedData<LeaderboardsClient.LeaderboardScores> rec, AnnotatedData<LeaderboardScore> newrec,
                                  boolean nfri, boolean jugador)
    {

        try {
            if (initcpu == 4)
            {
                // A null list is retried with the loader that matches jugador; the branches are
                // written in the reverse order of the easy steps but pick the same loader.
                if (rec == null&&nfri)
                {
                    if (!jugador) {
                        reintentos++;
                        if (isSignedIn()&&reintentos<maxreint)
                            lPGD();
                        else
                            tim();
                    }
                    else
                    {
                        reintentos++;
                        if (isSignedIn()&&reintentos<maxreint)
                            iPGD();
                        else
                            tim();
                    }
                }
                else
                {
                    // Saved so the mismatch path can restore the local value before the own-score
                    // reload.
                    int adpargan=dpargan;
                    // After a read, only the pending wins are kept before the server value is
                    // added.
                    if (leido!=-1)
                        dpargan=pdpargan;
                    if (nfri)
                    {
                        if (rec.get().getScores().getCount() > 0)
                        {
                            // The centered score is not the current player's: ask for the player's own score
                            if (!rec.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                dpargan=adpargan;
                                if (isSignedIn()) {
                                    iPGD();
                                }
                                rec.get().release();
                                return;
                            }

                            // For example, pdpargan 1 and server 36 give 37.
                            dpargan=(int)(pdpargan+rec.get().getScores().get(0).getRawScore());
                            if (leido==-1) leido=initcpu;
                        }
                    }
                    else if (jugador)
                    {
                        // An empty own score leaves dpargan as set above, and leido is still
                        // marked.
                        if (newrec.get()!=null) dpargan=(int)(pdpargan + newrec.get().getRawScore());
                        if (leido==-1) leido=initcpu;
                    }
                    // Submission needs pending hard counts, an account, and either a read or a
                    // value made entirely of pending wins.
                    if ((pdparcpu>0)&&(isSignedIn())&&((leido!=-1)||(dpargan==pdpargan)))
                    {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_partidas_ganadas_dificiles_CB), dpargan);
                        if (pdpargan>0) {
                            pdpargan=0;
                            guardrecords(false);
                        }
                    }
                    // Advances before the achievement calls, so actualizacpu resets reintentos for
                    // step 5.
                    initcpu++;
                    actualizacpu();
                    // Unlocks only when some hard win exists and a leaderboard read happened. The
                    // progress of achievement_ganar_100_partidas_dificiles_CB is set to dpargan,
                    // for example 37.
                    if ((dpargan>0)&&(isSignedIn()&&(leido!=-1)))
                    {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .unlockImmediate(getString(R.string.achievement_ganar_partida_dificil_CB));
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .setStepsImmediate(getString(R.string.achievement_ganar_100_partidas_dificiles_CB), dpargan);
                    }
                    // Next comes step 5, hard losses.
                    if (isSignedIn())
                        lPPD();
                }
            }
            // Reached by every path that does not return early, including ignored callbacks for
            // other steps, so the score buffer is released; a retry after an empty result has none.
            if (nfri && rec != null)
                rec.get().release();
        } catch(SecurityException e) {desconectabotones();}
    }

    /**
     * Step 5 loader for the hard lost-games leaderboard: one centered score from collection,
     * forced reload, handed to processResultPPD as a list result. This loader sets collection to
     * COLLECTION_PUBLIC rather than 0 on the no_friends path.
     */
    private void lPPD() {
        LeaderboardsClient leaderboardsClient =
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this));
        leaderboardsClient.loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_perdidas_dificiles_CB),
                LeaderboardVariant.TIME_SPAN_ALL_TIME,
                collection,1,true).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboard) {
                processResultPPD(leaderboard, null, true, false);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A message starting with 26703 is logged as no_friends. It switches collection to
                // COLLECTION_PUBLIC and reloads without counting a retry. Because collection is
                // static, every later centered load also uses the public list.
                if (e.getMessage().startsWith(Integer.toString(26703)))
                {
                    Depuracion2("no_friends:" + initcpu,true);
                    collection=LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn())
                        lPPD();
                }
                else
                {
                    reintentos++;
                    // The negated form of the other loaders' test: unless this is the third
                    // failure with a 26504 message, it reloads or calls tim; that one case falls
                    // through to the no_data branch.
                    if (!((e.getMessage().startsWith(Integer.toString(26504)))&&(reintentos==maxreint)))
                    {
                        if (isSignedIn()&&reintentos<maxreint)
                            lPPD();
                        else
                            tim();
                    }
                    else
                    {
                        Depuracion2("no_data:" + initcpu,true);
                        // The no-data fallback runs only while dparper is still defrec; otherwise
                        // the step waits for a later Connected to resume it.
                        if (isSignedIn()&&dparper==defrec)
                            processResultPPD(null,null,false,false);
                   }
                }
            }
        });
    }

    /**
     * Step 3 handler for hard games played. adnpar comes from the centered entry when it is
     * cplayer's, or from the own score, and dnpar becomes adnpar + pdnpar. For example, server 15
     * and pending 5 give 20, which is submitted; adnpar then becomes 20 and pdnpar 0. It then
     * advances to step 4 and starts lPGD.
     */
    private void processResultPJD(AnnotatedData<LeaderboardsClient.LeaderboardScores> rec, AnnotatedData<LeaderboardScore> newrec,
                                  boolean nfri, boolean jugador)
    {

        try {
            if (initcpu == 3)
            {
                // A null list is retried with the loader matching jugador, or tim is scheduled
                // after maxreint attempts.
                if (rec == null&&nfri)
                {
                    if (jugador) {
                        reintentos++;
                        if (isSignedIn()&&reintentos<maxreint)
                            iPJD();
                        else
                            tim();
                    }
                    else
                    {
                        reintentos++;
                        if (isSignedIn()&&reintentos<maxreint)
                            lPJD();
                        else
                            tim();
                    }
                }
                else
                {
                    // Starts at 0, so with no read value dnpar equals the pending count alone.
                    adnpar=0;
                    if (nfri)
                    {

                        if (rec.get().getScores().getCount() > 0)
                        {

                           // The centered score is not the current player's: ask for the player's own score
                           if (!rec.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                           {
                               if (isSignedIn()) {

                                   iPJD();

                               }
                               rec.get().release();
                               return;
                           }
                           // The raw long score is cast to int; the read also sets leido if it is
                           // still -1.
                           adnpar=(int)rec.get().getScores().get(0).getRawScore();
                           if (leido==-1) leido=initcpu;
                        }
                    }
                    else if (jugador)
                    {
                        // An empty own score keeps adnpar at 0, but the read still sets leido.
                        if (newrec.get()!=null) adnpar=(int)(newrec.get().getRawScore());
                        if (leido==-1) leido=initcpu;
                    }
                    dnpar=adnpar+pdnpar;
                    // Before any read, only a dnpar made entirely of pending games, that is with
                    // adnpar 0, is submitted.
                    if ((pdparcpu > 0) && (isSignedIn()) && ((leido!=-1)||(dnpar==pdnpar)))
                    {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_partidas_jugadas_dificiles_CB), dnpar);

                        // Keeps adnpar at the submitted total, so the step-9 recount finds no new
                        // hard games.
                        if (dnpar>adnpar)
                           adnpar=dnpar;
                        if (pdnpar>0) {
                            pdnpar = 0;
                            guardrecords(false);
                        }
                    }
                    // initcpu becomes 4, so the step-4 handler accepts lPGD's result.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                       lPGD();
                }
            }
            if (nfri && rec != null)
                rec.get().release();
        } catch(SecurityException e) {desconectabotones();}
    }

    /**
     * Own-score fallback for step 4, loading the player's all-time hard won-games entry from the
     * public collection for processResultPGD.
     */
    private void iPGD() {
        LeaderboardsClient leaderboardsClient =
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this));
        leaderboardsClient.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_ganadas_dificiles_CB),
                LeaderboardVariant.TIME_SPAN_ALL_TIME,
                LeaderboardVariant.COLLECTION_PUBLIC).
                addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData!=null)
                           processResultPGD(null, leaderboardScoreAnnotatedData, false, true);
                        else {
                            reintentos++;
                            if (isSignedIn()&&reintentos<maxreint)
                                iPGD();
                            else
                                tim();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                reintentos++;
                if (!(isSignedIn()&&reintentos<maxreint))
                    tim();
                else
                    iPGD();
            }
        });
    }

    /**
     * Step 6 loader for the overall played-games leaderboard: one centered score from collection,
     * forced reload, handed to processResultPJ. This loader sets collection to COLLECTION_PUBLIC
     * on the no_friends path.
     */
    private void lPJ() {
        LeaderboardsClient leaderboardsClient =
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this));
        leaderboardsClient.loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_jugadas_CB),
                LeaderboardVariant.TIME_SPAN_ALL_TIME,
                collection,1,true).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboard) {
                processResultPJ(leaderboard, null, true, false);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (e.getMessage().startsWith(Integer.toString(26703)))
                {
                    Depuracion2("no_friends:" + initcpu,true);
                    collection=LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn())
                        lPJ();
                }
                else {
                    reintentos++;
                    if (!((e.getMessage().startsWith(Integer.toString(26504)))&&(reintentos==maxreint))) {
                        if (isSignedIn()&&reintentos<maxreint)
                            lPJ();
                        else
                            tim();
                    } else {
                        Depuracion2("no_data:" + initcpu,true);
                        // The no-data fallback applies only while npar is still defrec, meaning no
                        // games were recorded locally.
                        if (isSignedIn() && npar == defrec)
                            processResultPJ(null, null, false, false);
                    }
                }
            }
        });
    }

    /**
     * Own-score fallback for step 6, reading the overall played-games entry for the current player
     * from the public collection.
     */
    private void iPJ() {
        LeaderboardsClient leaderboardsClient =
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this));
        leaderboardsClient.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_jugadas_CB),
                LeaderboardVariant.TIME_SPAN_ALL_TIME,
                LeaderboardVariant.COLLECTION_PUBLIC).
                addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData!=null) {
                            processResultPJ(null, leaderboardScoreAnnotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn()&&reintentos<maxreint)
                                iPJ();
                            else
                                tim();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                reintentos++;
                if (!(isSignedIn()&&reintentos<maxreint))
                    tim();
                else
                    iPJ();
            }
        });
    }

    /**
     * Step 5 handler for hard losses: dparper becomes pdparper plus the server value once leido is
     * set. For example, pending 2 and server 9 give 11. The pending part is submitted when
     * pdparcpu is above 0. It then advances to step 6 and starts lPJ.
     */
    private void processResultPPD(AnnotatedData<LeaderboardsClient.LeaderboardScores> rec, AnnotatedData<LeaderboardScore> newrec,
                                  boolean nfri, boolean jugador)
    {

        try {
            if (initcpu == 5)
            {
                if (rec == null&&nfri)
                {
                    if (!jugador) {
                        reintentos++;
                        if (isSignedIn()&&reintentos<maxreint)
                            lPPD();
                        else
                            tim();
                    }
                    else
                    {
                        reintentos++;
                        if (isSignedIn()&&reintentos<maxreint)
                            iPPD();
                        else
                            tim();
                    }
                }
                else
                {
                    // Saved so the mismatch path restores it before calling the own-score loader.
                    int adparper=dparper;
                    if (leido!=-1)
                        dparper=pdparper;
                    if (nfri)
                    {
                        if (rec.get().getScores().getCount() > 0)
                        {
                            // The centered score is not the current player's: ask for the player's own score
                            if (!rec.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                dparper=adparper;
                                if (isSignedIn()) {
                                    iPPD();
                                }
                                rec.get().release();
                                return;
                            }

                            // The leaderboard value plus the pending losses gives the new local
                            // total.
                            dparper=(int)(pdparper+rec.get().getScores().get(0).getRawScore());
                            if (leido==-1) leido=initcpu;
                        }
                    }
                    else if (jugador)
                    {
                        if (newrec.get()!=null) dparper=(int)(pdparper + newrec.get().getRawScore());
                        if (leido==-1) leido=initcpu;
                    }
                    // Before any read, only a value made entirely of pending losses is submitted.
                    if ((pdparcpu>0)&&(isSignedIn())&&((leido!=-1)||(dparper==pdparper)))
                    {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_partidas_perdidas_dificiles_CB), dparper);
                        if (pdparper>0) {
                            pdparper=0;
                            guardrecords(false);
                        }
                    }
                    // initcpu becomes 6, the step processResultPJ accepts.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lPJ();
                }
            }
            if (nfri && rec != null)
                rec.get().release();
        } catch(SecurityException e) {desconectabotones();}
    }

    /**
     * Step 7 loader for the overall won-games leaderboard, handed to processResultPG. The no-data
     * fallback needs pargan to still be defrec.
     */
    private void lPG() {
        LeaderboardsClient leaderboardsClient =
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this));
        leaderboardsClient.loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_ganadas_CB),
                LeaderboardVariant.TIME_SPAN_ALL_TIME,
                collection,1,true).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboard) {
                processResultPG(leaderboard, null, true, false);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (e.getMessage().startsWith(Integer.toString(26703)))
                {
                    Depuracion2("no_friends:" + initcpu,true);
                    collection=LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn())
                        lPG();
                }
                else {
                    reintentos++;
                    if (!((e.getMessage().startsWith(Integer.toString(26504)))&&(reintentos==maxreint))) {
                        if (isSignedIn()&&reintentos<maxreint)
                            lPG();
                        else
                            tim();
                    } else {
                        Depuracion2("no_data:" + initcpu,true);
                        // Without data, processResultPG sets pargan to the pending ppargan alone.
                        if (isSignedIn() && pargan == defrec)
                            processResultPG(null, null, false, false);
                    }
                }
            }
        });
    }

    /**
     * Own-score fallback for step 7 on the overall won-games leaderboard, public collection,
     * retried up to maxreint attempts and then handed to tim.
     */
    private void iPG() {
        LeaderboardsClient leaderboardsClient =
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this));
        leaderboardsClient.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_ganadas_CB),
                LeaderboardVariant.TIME_SPAN_ALL_TIME,
                LeaderboardVariant.COLLECTION_PUBLIC).
                addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData!=null) {
                            processResultPG(null, leaderboardScoreAnnotatedData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn()&&reintentos<maxreint)
                                iPG();
                            else
                                tim();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                reintentos++;
                if (!(isSignedIn()&&reintentos<maxreint))
                    tim();
                else
                    iPG();
            }
        });
    }

    /**
     * Step 6 handler for total games played. anpar is read as at the other played-count steps,
     * npar becomes anpar + pnpar, and the result is submitted when pparcpu is above 0. For
     * example, server 60 and pending 4 give 64; anpar then becomes 64 and pnpar 0. It then
     * advances to step 7 and starts lPG.
     */
    private void processResultPJ(AnnotatedData<LeaderboardsClient.LeaderboardScores> rec, AnnotatedData<LeaderboardScore> newrec,
                                 boolean nfri, boolean jugador)
    {

        try {
            if (initcpu == 6)
            {
                if (rec == null&&nfri)
                {
                    if (jugador) {
                        reintentos++;
                        if (isSignedIn()&&reintentos<maxreint)
                            iPJ();
                        else
                            tim();
                    }
                    else
                    {
                        reintentos++;
                        if (isSignedIn()&&reintentos<maxreint)
                            lPJ();
                        else
                            tim();
                    }
                }
                else
                {
                    // Starts at 0, so without a value npar equals the pending count.
                    anpar=0;
                    if (nfri)
                    {
                        if (rec.get().getScores().getCount() > 0)
                        {
                           // The centered score is not the current player's: ask for the player's own score
                           if (!rec.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
                           {
                               if (isSignedIn()) {
                                   iPJ();
                               }
                               rec.get().release();
                               return;
                           }
                           // Raw score of cplayer's centered entry; the read also sets leido if it
                           // is still -1.
                           anpar=(int)rec.get().getScores().get(0).getRawScore();
                           if (leido==-1) leido=initcpu;
                        }
                    }
                    else if (jugador)
                    {
                        if (newrec.get()!=null) anpar=(int)(newrec.get().getRawScore());
                        if (leido==-1) leido=initcpu;
                    }
                    npar=anpar+pnpar;
                    // Needs pending total counts and either a read or a value made entirely of
                    // pending games.
                    if ((pparcpu > 0) && (isSignedIn()) && ((leido!=-1)||(npar==pnpar)))
                    {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_partidas_jugadas_CB), npar);

                        // Keeps anpar at the submitted total for the step-9 recount of pnpar.
                        if (npar>anpar)
                           anpar=npar;
                        if (pnpar>0) {
                            pnpar = 0;
                            guardrecords(false);
                        }
                    }
                    initcpu++;
                    actualizacpu();
                    // Next comes step 7, total wins.
                    if (isSignedIn())
                       lPG();
                }
            }
            if (nfri && rec != null)
                rec.get().release();
        } catch(SecurityException e) {desconectabotones();}
    }

    /**
     * Step 8 loader for the overall lost-games leaderboard, the last count step, handed to
     * processResultPP. The no-data fallback needs parper to still be defrec.
     */
    private void lPP() {
        LeaderboardsClient leaderboardsClient =
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this));
        leaderboardsClient.loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_perdidas_CB),
                LeaderboardVariant.TIME_SPAN_ALL_TIME,
                collection,1,true).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboard) {
                processResultPP(leaderboard, null, true, false);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (e.getMessage().startsWith(Integer.toString(26703)))
                {
                    Depuracion2("no_friends:" + initcpu,true);
                    collection=LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn())
                        lPP();
                }
                else {
                    reintentos++;
                    if (!((e.getMessage().startsWith(Integer.toString(26504)))&&(reintentos==maxreint))) {
                        if (isSignedIn()&&reintentos<maxreint)
                            lPP();
                        else
                            tim();
                    } else {
                        Depuracion2("no_data:" + initcpu,true);
                        // Without data, parper becomes the pending pparper alone, which is then
                        // submitted.
                        if (isSignedIn() && parper == defrec)
                            processResultPP(null, null, false, false);
                    }
                }
            }
        });
    }

    /**
     * Own-score fallback for step 8 on the overall lost-games leaderboard, public collection.
     */
    private void iPP() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_perdidas_CB), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> data) {
                        if (data!=null) {
                            processResultPP(null,data,false,true);
                        } else {
                            reintentos++;
                            if(isSignedIn() && reintentos<maxreint) {
                                iPP();
                            } else {
                                tim();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        reintentos++;
                        if(isSignedIn() && reintentos<maxreint) {
                            iPP();
                        } else {
                            tim();
                        }

                    }
                });
    }

    /**
     * Step 7 handler for total wins. res and csc carry the list result and flag, ccr and cc the
     * own score and flag. apargan is read, pargan becomes apargan + ppargan, and the sum is
     * submitted when pparcpu is above 0. It then advances to step 8, updates the win achievements
     * and starts lPP.
     */
    private void processResultPG(AnnotatedData<LeaderboardsClient.LeaderboardScores> res, AnnotatedData<LeaderboardScore> ccr, boolean csc, boolean cc) {
        try {
            if (initcpu==7) {
                if (res == null && csc) {
                    if (cc) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            iPG();
                        } else {
                            tim();
                        }
                    } else {
                        reintentos++;
                        if(isSignedIn() && reintentos<maxreint) {
                            lPG();
                        } else {
                            tim();
                        }
                    }
                } else {
                    // Starts at 0, so with no read value pargan equals the pending wins.
                    apargan=0;
                    if (csc) {
                        if (res.get().getScores().getCount() > 0) {
                            if (!res.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                if (isSignedIn()) {
                                    iPG();
                                }
                                res.get().release();
                                return;
                            }
                            Depuracion2("l0:" + pargan + " " + ppargan + " " + apargan + "("+ res.get().getScores().get(0).getRawScore() + ")",false);
                            // Raw score of cplayer's centered entry; the read also sets leido if
                            // it is still -1.
                            apargan = (int) res.get().getScores().get(0).getRawScore();
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (cc) {
                            // An empty own score keeps apargan at 0, but leido is still set.
                            if (ccr.get() != null) {
                                apargan = (int) (ccr.get().getRawScore());
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                    }
                    Depuracion2("l1:" + pargan + " " + ppargan + " " + apargan,false);
                    // For example, server 38 and pending 2 give 40.
                    pargan=apargan+ppargan;
                    Depuracion2("l2:" + pargan + " " + ppargan + " " + apargan,false);
                    if (pparcpu > 0 && (leido != -1 || pargan==ppargan) && isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_partidas_ganadas_CB), pargan);
                        // apargan is raised to 40 here, so the step-9 recount rebuilds ppargan
                        // only from wins beyond what was submitted.
                        if (pargan > apargan) {
                            apargan = pargan;
                        }
                        if (ppargan > 0) {
                                ppargan = 0;
                                guardrecords(false);
                        }
                    }
                    // initcpu becomes 8, the last count step.
                    initcpu++;
                    actualizacpu();
                    // Unlocks only after a read and with at least one win; the progress of
                    // achievement_ganar_200_partidas_CB is set to pargan.
                    if (pargan > 0 && isSignedIn()) {
                        if (leido != -1) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_ganar_partida_CB));
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .setStepsImmediate(getString(R.string.achievement_ganar_200_partidas_CB), pargan);
                        }
                    }
                    if (isSignedIn()) {
                        lPP();
                    }
                }
            }
            if (csc && res != null) res.get().release();
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 9 loader for the easy best-time leaderboard: one centered score from collection, forced
     * reload, handed to processResultMejTmpF. The no-data fallback needs fmejtmp to still be
     * defrec2.
     */
    private void lMejTmpF() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_mejor_tiempo_faciles_CB), LeaderboardVariant.TIME_SPAN_ALL_TIME, collection ,1, true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> data) {
                        processResultMejTmpF(data,null,true,false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // no friends collection available: retry with the public collection
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion2("no_friends:" + initcpu, true);
                            collection=0;
                            if(isSignedIn()) {
                                lMejTmpF();
                            }
                        } else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                                Depuracion2("no_data:" + initcpu, true);
                                // With no data and no local best, processResultMejTmpF runs with
                                // both flags false and submits nothing, because pfmejtmp is then
                                // defrec2 as well.
                                if (isSignedIn() && fmejtmp == defrec2) {
                                    processResultMejTmpF(null,null,false,false);
                                }
                            } else {
                                if(isSignedIn() && reintentos<maxreint) {
                                    lMejTmpF();
                                } else {
                                    tim();
                                }
                            }
                        }

                    }
                });
    }

    /**
     * Own-score fallback for step 9 on the easy best-time leaderboard, public collection.
     */
    private void iMejTmpF() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mejor_tiempo_faciles_CB), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> data) {
                        if(data!=null) {
                            processResultMejTmpF(null,data,false,true);
                        } else {
                            reintentos++;
                            if(isSignedIn() && reintentos<maxreint) {
                                iMejTmpF();
                            } else {
                                tim();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        reintentos++;
                        if(isSignedIn() && reintentos<maxreint) {
                            iMejTmpF();
                        } else {
                            tim();
                        }
                    }
                });
    }

    /**
     * Step 8 handler for total losses: aparper is read, parper becomes aparper + pparper, and the
     * sum is submitted when pparcpu is above 0. For example, server 20 and pending 1 give 21. It
     * then advances to step 9, which triggers the step-9 recount in actualizacpu, and starts
     * lMejTmpF.
     */
    private void processResultPP(AnnotatedData<LeaderboardsClient.LeaderboardScores> res, AnnotatedData<LeaderboardScore> ccr, boolean csc, boolean cc) {
        try {
            if (initcpu==8) {
                if (res==null && csc) {
                    if (cc) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            iPP();
                        } else {
                            tim();
                        }
                    } else {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            lPP();
                        } else {
                            tim();
                        }
                    }
                } else {
                    // Starts at 0, so with no read value parper equals the pending losses.
                    aparper=0;
                    if (csc) {
                        if (res.get().getScores().getCount() > 0) {
                            if (!res.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                if (isSignedIn()) {
                                    iPP();
                                }
                                res.get().release();
                                return;
                            }
                            // Raw score of cplayer's own centered entry, cast to int.
                            aparper = (int) (res.get().getScores().get(0).getRawScore());
                            if(leido==-1) {
                                leido=initcpu;
                            }
                        }
                    } else if (cc) {
                            if (ccr.get() != null) {
                                aparper = (int) (ccr.get().getRawScore());
                            }
                        if(leido==-1) {
                            leido=initcpu;
                        }
                    }
                    parper=aparper+pparper;
                    // Before any read, only a value made entirely of pending losses is submitted.
                    if (pparcpu>0 && (leido!=-1 || parper==pparper) && isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_partidas_perdidas_CB), parper);
                        // Keeps aparper at the submitted total for the step-9 recount of pparper.
                        if(parper>aparper) {
                            aparper=parper;
                        }
                        if (pparper>0) {
                            pparper = 0;
                            guardrecords(false);
                        }
                    }
                    // initcpu becomes 9 (minrec), so the actualizacpu call below runs the
                    // pending-count recount and the step-9 submissions when leido is 0.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        // Next come the best and worst steps, starting with the easy best time.
                        lMejTmpF();
                    }
                }
            }
            if (csc && res != null) res.get().release();
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 10 loader for the easy worst-time leaderboard: one centered score from collection,
     * forced reload, handed to processResultPerTmpF. The no-data fallback needs fpertmp to still
     * be defrec2.
     */
    private void lPerTmpF() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_peor_tiempo_faciles_CB), LeaderboardVariant.TIME_SPAN_ALL_TIME, collection ,1, true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> data) {
                        processResultPerTmpF(data,null,true,false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // no friends collection available: retry with the public collection
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion2("no_friends:" + initcpu, true);
                            collection=0;
                            if (isSignedIn()) {
                                lPerTmpF();
                            }
                        } else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                                Depuracion2("no_data:" + initcpu, true);
                                if (isSignedIn() && fpertmp == defrec2) {
                                    processResultPerTmpF(null,null,false,false);
                                }
                            } else {
                                if (isSignedIn() && reintentos < maxreint) {
                                    lPerTmpF();
                                } else {
                                    tim();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Own-score fallback for step 10 on the easy worst-time leaderboard, public collection.
     */
    private void iPerTmpF() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_peor_tiempo_faciles_CB), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> data) {
                        if(data!=null) {
                            processResultPerTmpF(null,data,false,true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos<maxreint) {
                                iPerTmpF();
                            } else {
                                tim();
                            }
                        }
                        }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        reintentos++;
                        if( isSignedIn() && reintentos < maxreint) {
                            iPerTmpF();
                        } else {
                            tim();
                        }
                    }
                });
    }

    /**
     * Submits every pending value to its leaderboard and clears it, if an account is signed in.
     * For counts the full total is submitted: for example, pfnpar 3 sends fnpar, say 43. For bests
     * and worsts the pending value itself is sent and reset to defrec2. Counts below 1 are
     * skipped, so a negative delta from the step-9 recount is neither sent nor cleared. Nothing is
     * saved here; every caller follows with guardrecords.
     */
    protected void actpend() {
        if (isSignedIn()) {
            // The pending count only decides whether to send; the leaderboard receives the whole
            // easy total.
            if (pfnpar > 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_partidas_jugadas_faciles_CB), fnpar);
                pfnpar = 0;
            }
            if (pfpargan > 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_partidas_ganadas_faciles_CB), fpargan);
                pfpargan = 0;
            }
            if (pfparper > 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_partidas_perdidas_faciles_CB), fparper);
                pfparper = 0;
            }
            if (pdnpar > 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_partidas_jugadas_dificiles_CB), dnpar);
                pdnpar = 0;
            }
            if (pdpargan > 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_partidas_ganadas_dificiles_CB), dpargan);
                pdpargan = 0;
            }
            if (pdparper > 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_partidas_perdidas_dificiles_CB), dparper);
                pdparper = 0;
            }
            // pnpar can be negative after the step-9 recount; such a value is left as it is.
            if (pnpar > 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_partidas_jugadas_CB), npar);
                pnpar = 0;
            }
            if (ppargan > 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_partidas_ganadas_CB), pargan);
                ppargan = 0;
            }

            if (pparper > 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_partidas_perdidas_CB), parper);
                pparper = 0;
            }
            // Bests and worsts use defrec2 as the empty marker instead of a count of 0.
            if (pfmejtmp != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_mejor_tiempo_faciles_CB), pfmejtmp);
                pfmejtmp = defrec2;
            }
            if (pfpertmp != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_peor_tiempo_faciles_CB), pfpertmp);
                pfpertmp = defrec2;
            }
            if (pfmejmov != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_menos_movimientos_faciles_CB), pfmejmov);
                pfmejmov = defrec2;
            }
            if (pfpermov != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_mas_movimientos_faciles_CB), pfpermov);
                pfpermov = defrec2;
            }
            if (pdmejtmp != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_mejor_tiempo_dificiles_CB), pdmejtmp);
                pdmejtmp = defrec2;
            }
            if (pdpertmp != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_peor_tiempo_dificiles_CB), pdpertmp);
                pdpertmp = defrec2;
            }
            if (pdmejmov != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_menos_movimientos_dificiles_CB), pdmejmov);
                pdmejmov = defrec2;
            }
            if (pdpermov != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_mas_movimientos_dificiles_CB), pdpermov);
                pdpermov = defrec2;
            }
            if (pmejtmp != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_mejor_tiempo_CB), pmejtmp);
                pmejtmp = defrec2;
            }
            if (ppertmp != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_peor_tiempo_CB), ppertmp);
                ppertmp = defrec2;
            }
            if (pmejmov != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_menos_movimientos_CB), pmejmov);
                pmejmov = defrec2;
            }
            if (ppermov != defrec2) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_mas_movimientos_CB), ppermov);
                ppermov = defrec2;
            }
        }
    }


    /**
     * Folds the server-pending sp amounts into the main values: counts add, bests take the smaller
     * value other than defrec2, and worsts take the larger. For example, fnpar 40 plus spfnpar 2
     * gives 42, and spfmejtmp 80 against fmejtmp 95 gives 80. If anything changed, it pushes
     * through actSQL; the sp values are cleared only when that push replies 1.
     */
    protected void actpendSQL(){
        // 1 once any main value changed; it decides whether a push is needed.
        int proc=0;
        if(spfnpar>0){fnpar+=spfnpar;proc=1;}
        if(spfpargan>0){fpargan+=spfpargan;proc=1;}
        if(spfparper>0){fparper+=spfparper;proc=1;}
        if(spdnpar>0){dnpar+=spdnpar;proc=1;}
        if(spdpargan>0){dpargan+=spdpargan;proc=1;}
        if(spdparper>0){dparper+=spdparper;proc=1;}
        if(spnpar>0){npar+=spnpar;proc=1;}
        if(sppargan>0){pargan+=sppargan;proc=1;}
        if(spparper>0){parper+=spparper;proc=1;}
        // A defrec2 value never replaces a real one, and a defrec2 main best is replaced by any sp
        // best.
        if (spfmejtmp!=defrec2&&(spfmejtmp<fmejtmp||fmejtmp==defrec2)){fmejtmp=spfmejtmp;proc=1;}
        // Worsts need no defrec2 check on the main side, since -1 is below any recorded value.
        if (spfpertmp!=defrec2&&spfpertmp>fpertmp){fpertmp=spfpertmp;proc=1;}
        if (spfmejmov!=defrec2&&(spfmejmov<fmejmov||fmejmov==defrec2)){fmejmov=spfmejmov;proc=1;}
        if (spfpermov!=defrec2&&spfpermov>fpermov){fpermov=spfpermov;proc=1;}
        if (spdmejtmp!=defrec2&&(spdmejtmp<dmejtmp||dmejtmp==defrec2)){dmejtmp=spdmejtmp;proc=1;}
        if (spdpertmp!=defrec2&&spdpertmp>dpertmp){dpertmp=spdpertmp;proc=1;}
        if (spdmejmov!=defrec2&&(spdmejmov<dmejmov||dmejmov==defrec2)){dmejmov=spdmejmov;proc=1;}
        if (spdpermov!=defrec2&&spdpermov>dpermov){dpermov=spdpermov;proc=1;}
        if (spmejtmp!=defrec2&&(spmejtmp<mejtmp||mejtmp==defrec2)){mejtmp=spmejtmp;proc=1;}
        if (sppertmp!=defrec2&&sppertmp>pertmp){pertmp=sppertmp;proc=1;}
        if (spmejmov!=defrec2&&(spmejmov<mejmov||mejmov==defrec2)){mejmov=spmejmov;proc=1;}
        if (sppermov!=defrec2&&sppermov>permov){permov=sppermov;proc=1;}
        if (proc==1){

            // Pushes the merged values to the update script; getSQL calls this only after it found
            // server data for the player.
            new actSQL().execute(cplayer);
        }


    }

    /**
     * Step 9 handler for the easy best time. Once leido is set it starts from the pending pfmejtmp
     * and takes the server value when that is smaller or when nothing is pending. The pending best
     * is then submitted. For example, pending 95 and server 110 keep 95 and submit it; pending -1
     * and server 110 give 110 and submit nothing. It then advances to step 10 and starts lPerTmpF.
     */
    private void processResultMejTmpF(final AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData, final AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData, final boolean cargado, final boolean tiempoperso) {

        try {
            if (initcpu == 9) {

                // A null list is retried with the loader matching tiempoperso, or tim is scheduled
                // after maxreint attempts.
                if (leaderboardScoresAnnotatedData == null && cargado) {

                    if (tiempoperso) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            iMejTmpF();
                        } else tim();
                    } else {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) lMejTmpF();
                        else tim();
                    }

                } else {
                    // Saved so the mismatch path can restore it before the own-score reload.
                    int tamp = fmejtmp;
                    // After a read, the merge starts from the pending best instead of the local
                    // best.
                    if (leido != -1) fmejtmp = pfmejtmp;
                    if (cargado) {
                        // get the user's ID from the leaderboard score

                        if (leaderboardScoresAnnotatedData.get().getScores().getCount() > 0) {
                            String playerId = leaderboardScoresAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId();
                            if (playerId.equals(cplayer)) {

                                int nota = (int) leaderboardScoresAnnotatedData.get().getScores().get(0).getRawScore();
                                // The comparison is against the pending best, not the current
                                // fmejtmp.
                                if (nota < pfmejtmp || pfmejtmp == defrec2)
                                    fmejtmp = nota;
                                if (leido == -1) leido = initcpu;

                            }
                            // if it is not, we will just return and load the current player's own score instead
                            else {
                                fmejtmp = tamp;
                                if (isSignedIn()) iMejTmpF();
                                leaderboardScoresAnnotatedData.get().release();
                                return;
                            }
                        }

                    } else if (tiempoperso) {

                        // A missing own score leaves fmejtmp as set above; leido is still marked.
                        if (leaderboardScoreAnnotatedData.get() != null) {
                            int nota = (int) leaderboardScoreAnnotatedData.get().getRawScore();
                            if (nota < pfmejtmp || pfmejtmp == defrec2)
                                fmejtmp = nota;
                        }
                        if (leido == -1) leido = initcpu;

                    }

                    // The pending value is what gets submitted, not the merged one. Before any
                    // read it is sent only when the local best is itself the pending one.
                    if (pfmejtmp!=defrec2&&isSignedIn() && (leido!=-1||fmejtmp==pfmejtmp)) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(
                                getString(R.string.leaderboard_mejor_tiempo_faciles_CB), pfmejtmp);
                        // Clears the pending best and saves that locally, without a push.
                        pfmejtmp=defrec2;
                        guardrecords(false);
                    }
                    // initcpu becomes 10, which processResultPerTmpF accepts.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) lPerTmpF();
                }
            }

            // Releases the list buffer on the normal path and for calls meant for other steps.
            if (cargado && leaderboardScoresAnnotatedData != null) leaderboardScoresAnnotatedData.get().release();
        }
        catch (final SecurityException e){
            desconectabotones();
        }
    }
    /**
     * Response to a SecurityException from the Games calls: signs out when an account is signed
     * in.
     */
    protected void desconectabotones(){
        if (isSignedIn()) signOut();
    }
    /**
     * Signs out of the DEFAULT_GAMES_SIGN_IN client. The completion listener does nothing;
     * conectado, initcpu and the records are left as they are.
     */
    protected void signOut() {
        GoogleSignIn.getClient(this,
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });


    }

    /**
     * Step 12 loader for the easy most-moves leaderboard: one centered score from collection,
     * forced reload, handed to processResultPerMovF. This loader sets collection to
     * COLLECTION_PUBLIC on the no_friends path.
     */
    private void lPerMovF() {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadPlayerCenteredScores(
                    getString(R.string.leaderboard_mas_movimientos_faciles_CB), LeaderboardVariant.TIME_SPAN_ALL_TIME,
                    collection, 1, true
            ).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {

                        @Override
                        public void onSuccess(final AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {

                            processResultPerMovF(leaderboardScoresAnnotatedData, null, true, false);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    if (e.getMessage().startsWith(Integer.toString(26703))){
                        Depuracion2("no_friends:" + initcpu,true);
                        collection=LeaderboardVariant.COLLECTION_PUBLIC;
                        if (isSignedIn()) lPerMovF();}
                    else{
                        reintentos++;
                        if (e.getMessage().startsWith(Integer.toString(26504))&&reintentos==maxreint){
                            Depuracion2("no_data:" + initcpu,true);
                            // The no-data fallback applies only while fpermov is still defrec2.
                            if (isSignedIn()&&fpermov==defrec2) processResultPerMovF(null,null,false, false);
                        }
                        else if (isSignedIn() && reintentos < maxreint) lPerMovF();
                        else tim();
                    }
                }
            });

    }

    /**
     * Own-score fallback for step 12 on the easy most-moves leaderboard, public collection.
     */
    private void iPerMovF(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadCurrentPlayerLeaderboardScore(
                getString(R.string.leaderboard_mas_movimientos_faciles_CB),
                LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC
        ).addOnSuccessListener(this,new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScore) {
                if (leaderboardScore!=null) processResultPerMovF(null, leaderboardScore, false, true);
                else {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) iPerMovF();
                    else tim();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                reintentos++;
                if (isSignedIn() && reintentos < maxreint) iPerMovF();
                else tim();
            }
        });
    }

    /**
     * Step 11 handler for the easy fewest moves, using the same minimum rule as the best time. For
     * example, pending 40 and server 38 give fmejmov 38 while the 40 is what gets submitted;
     * pending -1 and server 38 give 38 with nothing submitted. It then advances to step 12 and
     * starts lPerMovF.
     */
    private void processResultMejMovF(final AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData, final AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData, final boolean cargado, final boolean tiempoperso) {

        try {
            if (initcpu == 11) {

                if (leaderboardScoresAnnotatedData == null && cargado) {

                    if (tiempoperso) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            iMejMovF();
                        } else tim();
                    } else {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) lMejMovF();
                        else tim();
                    }

                } else {
                    // Saved so a mismatch can restore it before the own-score reload.
                    int tamp = fmejmov;
                    // After a read, the merge starts from the pending value.
                    if (leido != -1) fmejmov = pfmejmov;
                    if (cargado) {
                        // get the user's ID from the leaderboard score

                        if (leaderboardScoresAnnotatedData.get().getScores().getCount() > 0) {
                            String playerId = leaderboardScoresAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId();
                            if (playerId.equals(cplayer)) {

                                int nota = (int) leaderboardScoresAnnotatedData.get().getScores().get(0).getRawScore();
                                // The server value wins when it is below the pending value or when
                                // nothing is pending.
                                if (nota < pfmejmov || pfmejmov == defrec2)
                                    fmejmov = nota;
                                if (leido == -1) leido = initcpu;

                            }
                            // if it is not, we will just return and load the current player's own score instead
                            else {
                                fmejmov = tamp;
                                if (isSignedIn()) iMejMovF();
                                leaderboardScoresAnnotatedData.get().release();
                                return;
                            }
                        }

                    } else if (tiempoperso) {

                        if (leaderboardScoreAnnotatedData.get() != null) {
                            int nota = (int) leaderboardScoreAnnotatedData.get().getRawScore();
                            // Same minimum rule for the own score; an empty entry changes nothing.
                            if (nota < pfmejmov || pfmejmov == defrec2)
                                fmejmov = nota;
                        }
                        if (leido == -1) leido = initcpu;

                    }

                    // Submits the pending fewest-moves value if there is one and the read rule
                    // allows it.
                    if (pfmejmov!=defrec2&&isSignedIn() && (leido!=-1||fmejmov==pfmejmov)) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(
                                getString(R.string.leaderboard_menos_movimientos_faciles_CB), pfmejmov);
                        pfmejmov=defrec2;
                        guardrecords(false);
                    }
                    // initcpu becomes 12, which processResultPerMovF accepts.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) lPerMovF();
                }
            }

            if (cargado && leaderboardScoresAnnotatedData != null) leaderboardScoresAnnotatedData.get().release();
        }
        catch (final SecurityException e){
            desconectabotones();
        }
    }

    /**
     * Step 11 loader for the easy fewest-moves leaderboard: one centered score from collection,
     * forced reload, handed to processResultMejMovF. The no-data fallback needs fmejmov to still
     * be defrec2.
     */
    private void lMejMovF() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadPlayerCenteredScores(
                getString(R.string.leaderboard_menos_movimientos_faciles_CB), LeaderboardVariant.TIME_SPAN_ALL_TIME,
                collection, 1, true
        ).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {

                    @Override
                    public void onSuccess(final AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {

                        processResultMejMovF(leaderboardScoresAnnotatedData, null, true, false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (e.getMessage().startsWith(Integer.toString(26703))){
                    Depuracion2("no_friends:" + initcpu,true);
                    collection=LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()) lMejMovF();}
                else{
                    reintentos++;
                    if (e.getMessage().startsWith(Integer.toString(26504))&&reintentos==maxreint){
                        Depuracion2("no_data:" + initcpu,true);
                        // Without data and with no local value, the step advances without
                        // submitting, since pfmejmov is then defrec2 too.
                        if (isSignedIn()&&fmejmov==defrec2) processResultMejMovF(null,null,false, false);
                    }
                    else if (isSignedIn() && reintentos < maxreint) lMejMovF();
                    else tim();
                }
            }
        });

    }

    /**
     * Own-score fallback for step 11 on the easy fewest-moves leaderboard, public collection.
     */
    private void iMejMovF(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadCurrentPlayerLeaderboardScore(
                getString(R.string.leaderboard_menos_movimientos_faciles_CB),
                LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC
        ).addOnSuccessListener(this,new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScore) {
                if (leaderboardScore!=null) processResultMejMovF(null, leaderboardScore, false, true);
                else {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) iMejMovF();
                    else tim();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                reintentos++;
                if (isSignedIn() && reintentos < maxreint) iMejMovF();
                else tim();
            }
        });
    }

    /**
     * Step 10 handler for the easy worst time, using a maximum merge. Once leido is set it starts
     * from the pending pfpertmp and takes any larger server value. For example, pending 300 and
     * server 420 give fpertmp 420 while 300 is submitted; pending -1 lets any server value through
     * and submits nothing. It then advances to step 11 and starts lMejMovF.
     */
    private void processResultPerTmpF(final AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData, final AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData, final boolean cargado, final boolean tiempoperso) {

        try {
            if (initcpu == 10) {

                if (leaderboardScoresAnnotatedData == null && cargado) {

                    if (tiempoperso) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) iPerTmpF();
                        else tim();
                    } else {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) lPerTmpF();
                        else tim();
                    }

                } else {
                    // Saved so a mismatch can restore the local worst before the own-score reload.
                    int tamp = fpertmp;
                    // After a read, the merge starts from the pending worst.
                    if (leido != -1) fpertmp = pfpertmp;

                    if (cargado) {
                        // get the user's ID from the leaderboard score

                        if (leaderboardScoresAnnotatedData.get().getScores().getCount() > 0) {
                            String playerId = leaderboardScoresAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId();
                            if (playerId.equals(cplayer)) {

                                int nota = (int) leaderboardScoresAnnotatedData.get().getScores().get(0).getRawScore();
                                // Maximum rule; a -1 pending value is below any score.
                                if (nota > pfpertmp) fpertmp = nota;
                                if (leido == -1) leido = initcpu;

                            }
                            // if it is not, we will just return and load the current player's own score instead
                            else {
                                fpertmp = tamp;
                                if (isSignedIn()) iPerTmpF();
                                leaderboardScoresAnnotatedData.get().release();
                                return;
                            }
                        }

                    } else if (tiempoperso) {

                        if (leaderboardScoreAnnotatedData.get() != null) {
                            int nota = (int) leaderboardScoreAnnotatedData.get().getRawScore();
                            // Same maximum rule for the own score; an empty entry leaves fpertmp
                            // unchanged.
                            if (nota > pfpertmp) fpertmp = nota;
                        }
                        if (leido == -1) leido = initcpu;

                    }

                    // Submits the pending worst, then clears it and saves locally.
                    if (pfpertmp!=defrec2&&isSignedIn() && (leido!=-1||fpertmp==pfpertmp)) {
                         Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(
                                getString(R.string.leaderboard_peor_tiempo_faciles_CB), pfpertmp);
                         pfpertmp=defrec2;
                         guardrecords(false);
                    }
                    // initcpu becomes 11, the easy fewest-moves step.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) lMejMovF();
                }
            }

            if (cargado && leaderboardScoresAnnotatedData != null) leaderboardScoresAnnotatedData.get().release();
        }
        catch (final SecurityException e){
            desconectabotones();
        }
    }

    /**
     * Step 13 loader for the hard best-time leaderboard: one centered score from collection,
     * forced reload, handed to processResultMejTmpD. The no-data fallback needs dmejtmp to still
     * be defrec2.
     */
    private void lMejTmpD() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadPlayerCenteredScores(
                getString(R.string.leaderboard_mejor_tiempo_dificiles_CB), LeaderboardVariant.TIME_SPAN_ALL_TIME,
                collection, 1, true
        ).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {

                    @Override
                    public void onSuccess(final AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {

                        processResultMejTmpD(leaderboardScoresAnnotatedData, null, true, false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (e.getMessage().startsWith(Integer.toString(26703))){
                    Depuracion2("no_friends:" + initcpu,true);
                    collection=LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn()) lMejTmpD();}
                else{
                    reintentos++;
                    if (e.getMessage().startsWith(Integer.toString(26504))&&reintentos==maxreint){
                        Depuracion2("no_data:" + initcpu,true);
                        // Without data, processResultMejTmpD gets both flags false and submits
                        // only a pending best equal to dmejtmp.
                        if (isSignedIn()&&dmejtmp==defrec2) processResultMejTmpD(null,null,false, false);
                    }
                    else if (isSignedIn() && reintentos < maxreint) lMejTmpD();
                    else tim();
                }
            }
        });

    }


    @Override
    public void onCreate(Bundle bundle) {
        // The superclass runs first, so the activity exists before the sign-in client is built.
        super.onCreate(bundle);
        // Must be set before Connected below, which reads its scope array.
        signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        // A returning player with a saved account connects right away; otherwise onResume can try
        // a silent sign-in later.
        if (isSignedIn())
            Connected();
    }

    /**
     * Tries a silent sign-in only when the last account lacks the DEFAULT_GAMES_SIGN_IN scopes. If
     * it succeeds and this foreground period has not connected yet, Connected runs.
     */
    protected void signInSilently() {
        GoogleSignInOptions options = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(this), options.getScopeArray())) {
            GoogleSignIn.getClient(this, options).silentSignIn()
                    .addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {
                                // The completion listener is tied to this activity, and conectado
                                // keeps Connected from running twice when onResume already
                                // connected.
                                if (isSignedIn() && !conectado)
                                    Connected();
                            }
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connects once per foreground period; onPause clears conectado so the next resume
        // reconnects and resumes the chain.
        if (isSignedIn()) {
            if (!conectado)
                Connected();
        } else if (initcpu > 0) {
            // Without an account, a silent sign-in is tried only once the chain has started
            // (initcpu > 0).
            signInSilently();
        }
    }

    // Called when activity gets invisible. Note that this is before onStop().
    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending timed retry so it cannot fire while the activity is paused.
        if(timer3!=null) {
            timer3.cancel();
            timer3 = null;
        }
        // Saves locally without a push; a push needs sigue true.
        guardrecords(false);
        // Cleared so onResume calls Connected again, which resumes the chain through recactl.
        conectado=false;
    }

    // Called when the activity is starting. Restores the activity state.
    @Override
    public void onStart() {
        // The superclass runs first, as the activity lifecycle requires.
        super.onStart();

        // Read the player preferences.
        SharedPreferences savedata = getSharedPreferences("Cartablanca", 0);
        // Loads the unprefixed records only before the chain starts. With sp empty, the
        // actualizacpu call in cargarecords never fires. Mode 0 is the same private mode used
        // elsewhere.
        if (initcpu == 0){
            cargarecords(savedata,"",true);
        }
    }



    /**
     * Step 12 handler for the easy most moves, using a maximum merge. friends marks a list result
     * and user an own score. For example, pending 90 and server 110 give fpermov 110 while 90 is
     * submitted. It then advances to step 13 and starts lMejTmpD.
     */
    private void processResultPerMovF(final AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedLeaderboardScores,final AnnotatedData<LeaderboardScore> leaderboardScore,final boolean friends,final boolean user)
    {
        try {
            if (initcpu == 12) {

                // A null list is retried with the loader matching user, or tim is scheduled after
                // maxreint attempts.
                if (annotatedLeaderboardScores == null && friends) {
                    if (user) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            iPerMovF();
                        else
                            tim();
                    } else {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            lPerMovF();
                        else
                            tim();
                    }
                } else {
                    // Saved so a mismatch can restore it before the own-score reload.
                    int posf = fpermov;
                    // After a read, the merge starts from the pending value.
                    if (leido != -1)
                        fpermov = pfpermov;
                    if (friends) {
                        if (annotatedLeaderboardScores.get().getScores().getCount() > 0) {
                            if (annotatedLeaderboardScores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int i = (int) annotatedLeaderboardScores.get().getScores().get(0).getRawScore();
                                // Only a larger server value replaces the pending one; -1 is below
                                // any score.
                                if (i > pfpermov)
                                    fpermov = i;
                                if (leido == -1)
                                    leido = initcpu;
                            } else {
                                fpermov = posf;
                                if (isSignedIn())
                                    iPerMovF();
                                annotatedLeaderboardScores.get().release();
                                return;
                            }
                        }
                    } else {
                        if (user) {
                            // An empty own score leaves fpermov unchanged, but leido is still set.
                            if (leaderboardScore.get() != null) {
                                int i = (int) leaderboardScore.get().getRawScore();
                                if (i > pfpermov)
                                    fpermov = i;
                            }
                            if (leido == -1)
                                leido = initcpu;
                        }
                    }
                    // The pending value is submitted, not the merged maximum.
                    if (pfpermov != defrec2 && isSignedIn() && (leido != -1 || fpermov == pfpermov)) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_mas_movimientos_faciles_CB), pfpermov);
                        pfpermov = defrec2;
                        guardrecords(false);
                    }
                    // initcpu becomes 13, the first hard best/worst step.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lMejTmpD();
                }
            }
            if (friends && annotatedLeaderboardScores != null)
               annotatedLeaderboardScores.get().release();
        }
        catch (SecurityException e){
            desconectabotones();
        }
    }

    /**
     * Step 14 loader for the hard worst-time leaderboard: one centered score from collection,
     * forced reload, handed to processResultPerTmpD. The no-data fallback needs dpertmp to still
     * be defrec2.
     */
    private void lPerTmpD(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_peor_tiempo_dificiles_CB), LeaderboardVariant.TIME_SPAN_ALL_TIME, collection,  1, true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedLeaderboardScores) {
                            processResultPerTmpD(annotatedLeaderboardScores,null,true,false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (e.getMessage().startsWith(Integer.toString(26703) )) {
                            Depuracion2("no_friends"+":"+initcpu,true);
                            collection = 0;
                            if (isSignedIn())
                                lPerTmpD();
                        }
                        else {
                            reintentos ++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion2("no_data"+":"+initcpu,true);
                                // Falls back to processing with no server value only when no hard
                                // worst time is known locally.
                                if (isSignedIn() && dpertmp==defrec2) {
                                    processResultPerTmpD(null,null,false,false);
                                }
                            }
                            else if (isSignedIn() && reintentos < maxreint)
                                lPerTmpD();
                            else
                                tim();
                        }
                    }
                });
    }

    /**
     * Own-score fallback for step 14 on the hard worst-time leaderboard, public collection.
     */
    private void iPerTmpD(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_peor_tiempo_dificiles_CB), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScore) {
                        if (leaderboardScore != null)
                            processResultPerTmpD(null,leaderboardScore,false,true);
                        else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint)
                                iPerTmpD();
                            else
                                tim();
                        }
                    }})
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            iPerTmpD();
                        else
                            tim();
                    }
                });
    }

    /**
     * Own-score fallback for step 13 on the hard best-time leaderboard, public collection.
     */
    private void iMejTmpD(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mejor_tiempo_dificiles_CB), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScore) {
                        if (leaderboardScore != null)
                            processResultMejTmpD(null,leaderboardScore,false,true);
                        else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint)
                                iMejTmpD();
                            else
                                tim();
                        }
                    }})
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            iMejTmpD();
                        else
                            tim();
                    }
                });
    }

    /**
     * Step 13 handler for the hard best time, using the minimum rule of the easy best time. For
     * example, pending 140 and server 125 give dmejtmp 125 while 140 is submitted. It then
     * advances to step 14 and starts lPerTmpD.
     */
    private void processResultMejTmpD(final AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedLeaderboardScores,final AnnotatedData<LeaderboardScore> leaderboardScore,final boolean friends,final boolean user)
    {
        try {
            if (initcpu == 13) {

                if (annotatedLeaderboardScores == null && friends) {
                    if (user) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            iMejTmpD();
                        else
                            tim();
                    } else {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            lMejTmpD();
                        else
                            tim();
                    }
                } else {
                    // Saved so a mismatch can restore it before the own-score reload.
                    int posf = dmejtmp;
                    if (leido != -1)
                        dmejtmp = pdmejtmp;
                    if (friends) {
                        if (annotatedLeaderboardScores.get().getScores().getCount() > 0) {
                            if (annotatedLeaderboardScores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int i = (int) annotatedLeaderboardScores.get().getScores().get(0).getRawScore();
                                // The server value wins when it is below the pending best or when
                                // nothing is pending.
                                if (i < pdmejtmp || pdmejtmp == defrec2)
                                    dmejtmp = i;
                                if (leido == -1)
                                    leido = initcpu;
                            } else {
                                dmejtmp = posf;
                                if (isSignedIn())
                                    iMejTmpD();
                                annotatedLeaderboardScores.get().release();
                                return;
                            }
                        }
                    } else {
                        if (user) {
                            if (leaderboardScore.get() != null) {
                                int i = (int) leaderboardScore.get().getRawScore();
                                if (i < pdmejtmp || pdmejtmp == defrec2)
                                    dmejtmp = i;
                            }
                            if (leido == -1)
                                leido = initcpu;
                        }
                    }
                    // Submits the pending hard best, then clears it and saves locally.
                    if (pdmejtmp != defrec2 && isSignedIn() && (leido != -1 || dmejtmp == pdmejtmp)) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_mejor_tiempo_dificiles_CB), pdmejtmp);
                        pdmejtmp = defrec2;
                        guardrecords(false);
                    }
                    // initcpu becomes 14, which processResultPerTmpD accepts.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lPerTmpD();
                }
            }
            if (friends && annotatedLeaderboardScores != null)
               annotatedLeaderboardScores.get().release();
        }
        catch (SecurityException e){
            desconectabotones();
        }
    }
    // Load leaderboard data

    private void lPerMovD(){
        // Step 16 loader for the hard most-moves leaderboard: one centered score from collection,
        // forced reload, handed to processResultPerMovD. The no-data fallback needs dpermov to
        // still be defrec2.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_mas_movimientos_dificiles_CB), LeaderboardVariant.TIME_SPAN_ALL_TIME, collection,  1, true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedLeaderboardScores) {
                        processResultPerMovD(annotatedLeaderboardScores,null,true,false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (e.getMessage().startsWith(Integer.toString(26703) )) {
                            Depuracion2("no_friends"+":"+initcpu,true);
                            collection = 0;
                            if (isSignedIn())
                                lPerMovD();
                        }
                        else {
                            reintentos ++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion2("no_data"+":"+initcpu,true);
                                // Processes with no server value only when no local hard
                                // most-moves value exists.
                                if (isSignedIn() && dpermov==defrec2) {
                                    processResultPerMovD(null,null,false,false);
                                }
                            }
                            else if (isSignedIn() && reintentos < maxreint)
                                lPerMovD();
                            else
                                tim();
                        }
                    }
                });
    }

    /**
     * Own-score fallback for step 16 on the hard most-moves leaderboard, public collection.
     */
    private void iPerMovD(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mas_movimientos_dificiles_CB), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScore) {
                        if (leaderboardScore != null)
                            processResultPerMovD(null,leaderboardScore,false,true);
                        else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint)
                                iPerMovD();
                            else
                                tim();
                        }
                    }})
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            iPerMovD();
                        else
                            tim();
                    }
                });
    }

    /**
     * Step 15 handler for the hard fewest moves, using the minimum rule. For example, pending 55
     * and server 48 give dmejmov 48 while 55 is submitted; pending -1 lets the server value
     * through and submits nothing. It then advances to step 16 and starts lPerMovD.
     */
    private void processResultMejMovD(final AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedLeaderboardScores,final AnnotatedData<LeaderboardScore> leaderboardScore,final boolean friends,final boolean user)
    {
        try {
            if (initcpu == 15) {

                if (annotatedLeaderboardScores == null && friends) {
                    if (user) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            iMejMovD();
                        else
                            tim();
                    } else {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            lMejMovD();
                        else
                            tim();
                    }
                } else {
                    // Saved so a mismatch can restore it before the own-score reload.
                    int posf = dmejmov;
                    if (leido != -1)
                        dmejmov = pdmejmov;
                    if (friends) {
                        if (annotatedLeaderboardScores.get().getScores().getCount() > 0) {
                            if (annotatedLeaderboardScores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int i = (int) annotatedLeaderboardScores.get().getScores().get(0).getRawScore();
                                // The server value wins when it is below the pending value or when
                                // nothing is pending.
                                if (i < pdmejmov || pdmejmov == defrec2)
                                    dmejmov = i;
                                if (leido == -1)
                                    leido = initcpu;
                            } else {
                                dmejmov = posf;
                                if (isSignedIn())
                                    iMejMovD();
                                annotatedLeaderboardScores.get().release();
                                return;
                            }
                        }
                    } else {
                        if (user) {
                            if (leaderboardScore.get() != null) {
                                int i = (int) leaderboardScore.get().getRawScore();
                                if (i < pdmejmov || pdmejmov == defrec2)
                                    dmejmov = i;
                            }
                            if (leido == -1)
                                leido = initcpu;
                        }
                    }
                    // Submits the pending value when the read rule allows, then clears it and
                    // saves.
                    if (pdmejmov != defrec2 && isSignedIn() && (leido != -1 || dmejmov == pdmejmov)) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_menos_movimientos_dificiles_CB), pdmejmov);
                        pdmejmov = defrec2;
                        guardrecords(false);
                    }
                    // initcpu becomes 16, the last hard step.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lPerMovD();
                }
            }
            if (friends && annotatedLeaderboardScores != null)
               annotatedLeaderboardScores.get().release();
        }
        catch (SecurityException e){
            desconectabotones();
        }
    }

    /**
     * Step 15 loader for the hard fewest-moves leaderboard: one centered score from collection,
     * forced reload, handed to processResultMejMovD. The no-data fallback needs dmejmov to still
     * be defrec2.
     */
    private void lMejMovD(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_menos_movimientos_dificiles_CB), LeaderboardVariant.TIME_SPAN_ALL_TIME, collection,  1, true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedLeaderboardScores) {
                        processResultMejMovD(annotatedLeaderboardScores,null,true,false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (e.getMessage().startsWith(Integer.toString(26703) )) {
                            Depuracion2("no_friends"+":"+initcpu,true);
                            collection = 0;
                            if (isSignedIn())
                                lMejMovD();
                        }
                        else {
                            reintentos ++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion2("no_data"+":"+initcpu,true);
                                // The no-data fallback runs only without a local value; otherwise
                                // nothing is started.
                                if (isSignedIn() && dmejmov==defrec2) {
                                    processResultMejMovD(null,null,false,false);
                                }
                            }
                            else if (isSignedIn() && reintentos < maxreint)
                                lMejMovD();
                            else
                                tim();
                        }
                    }
                });
    }

    /**
     * Own-score fallback for step 15 on the hard fewest-moves leaderboard, public collection.
     */
    private void iMejMovD(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_menos_movimientos_dificiles_CB), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScore) {
                        if (leaderboardScore != null)
                            processResultMejMovD(null,leaderboardScore,false,true);
                        else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint)
                                iMejMovD();
                            else
                                tim();
                        }
                    }})
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            iMejMovD();
                        else
                            tim();
                    }
                });
    }


    /**
     * Loads the best-time leaderboard centered on the player, one score, force-reloaded. Results
     * go to processResultMejTmp as a list result (listado true).
     */
    private void lMejTmp() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(
                        getString(R.string.leaderboard_mejor_tiempo_CB),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection,
                        1,
                        true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {
                        processResultMejTmp(leaderboardScoresAnnotatedData, null, true, false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Switching the collection reloads without counting an attempt.
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion2("no_friends:" + initcpu, true);
                    collection = LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn())
                        lMejTmp();
                } else {
                    reintentos++;
                    if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                        Depuracion2("no_data:" + initcpu, true);
                        if (isSignedIn()) {
                            // The no-data fallback applies only while no overall best time is
                            // known locally.
                            if (mejtmp == defrec2) {
                                processResultMejTmp(null, null, false, false);
                            }
                        }
                    } else {
                        if (isSignedIn() && reintentos < maxreint)
                            lMejTmp();
                        else
                            tim();
                    }
                }
            }
        });
    }

    /**
     * Own-score fallback for step 17 on the overall best-time leaderboard, public collection; it
     * retries up to maxreint attempts and then calls tim.
     */
    private void iMejTmp() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(
                        getString(R.string.leaderboard_mejor_tiempo_CB),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData != null)
                            processResultMejTmp(null, leaderboardScoreAnnotatedData, false, true);
                        else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint)
                                iMejTmp();
                            else
                                tim();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                reintentos++;
                if (isSignedIn() && reintentos < maxreint)
                    iMejTmp();
                else
                    tim();
            }
        });
    }

    /**
     * Step 20 loader, the last one, for the overall most-moves leaderboard: one centered score
     * from collection, forced reload, handed to processResultPerMov. The no-data fallback needs
     * permov to still be defrec2.
     */
    private void lPerMov() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(
                        getString(R.string.leaderboard_mas_movimientos_CB),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection,
                        1,
                        true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {
                        processResultPerMov(leaderboardScoresAnnotatedData, null, true, false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion2("no_friends:" + initcpu, true);
                    collection = LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn())
                        lPerMov();
                } else {
                    reintentos++;
                    if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                        Depuracion2("no_data:" + initcpu, true);
                        if (isSignedIn()) {
                            // With no data and no local value, processResultPerMov still advances
                            // initcpu to numrec, which finishes the chain.
                            if (permov == defrec2) {
                                processResultPerMov(null, null, false, false);
                            }
                        }
                    } else {
                        if (isSignedIn() && reintentos < maxreint)
                            lPerMov();
                        else
                            tim();
                    }
                }
            }
        });
    }

    /**
     * Own-score fallback for step 20 on the overall most-moves leaderboard, public collection.
     */
    private void iPerMov() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(
                        getString(R.string.leaderboard_mas_movimientos_CB),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData != null)
                            processResultPerMov(null, leaderboardScoreAnnotatedData, false, true);
                        else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint)
                                iPerMov();
                            else
                                tim();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                reintentos++;
                if (isSignedIn() && reintentos < maxreint)
                    iPerMov();
                else
                    tim();
            }
        });
    }


    /**
     * Merges the best-time result at step 17, unlocks time achievements, submits any pending best
     * time, then chains to lPerTmp. listado marks a list result and individual a single-score
     * result. With both false, no server value is merged.
     */
    private void processResultMejTmp(@Nullable AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScores,
                                     @Nullable AnnotatedData<LeaderboardScore> m_Score,
                                     boolean listado, boolean individual) {
        try {
            // Ignores results for other steps; their list buffer is still released at the end.
            if (initcpu == 17) {
                // A list result that arrived null is retried with the loader matching individual.
                if (leaderboardScores == null && listado) {
                    if (individual) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            iMejTmp();
                        else
                            tim();
                    } else {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            lMejTmp();
                        else
                            tim();
                    }
                } else {
                    // Saved so a mismatch can restore it before the own-score reload.
                    int tempbest = mejtmp;
                    // After a read, the merge starts from the pending best.
                    if (leido != -1) {
                        mejtmp = pmejtmp;
                    }
                    if (listado) {
                        if ((leaderboardScores.get().getScores().getCount()) > 0) {
                            // Another player's centered entry hands over to iMejTmp, and this call
                            // ends after releasing the buffer.
                            if (!(leaderboardScores.get().getScores().get(0).getScoreHolder().getPlayerId()).equals(cplayer)) {
                                mejtmp = tempbest;
                                if (isSignedIn())
                                    iMejTmp();
                                leaderboardScores.get().release();
                                return;
                            }
                            int mejor = (int) (leaderboardScores.get().getScores().get(0).getRawScore());
                            // The smaller of the server value and the pending best, or the server
                            // value when nothing is pending.
                            if (mejor < pmejtmp || pmejtmp == defrec2)
                                mejtmp = mejor;
                            if (leido == -1)
                                leido = initcpu;
                        }
                    } else if (individual) {
                        // An empty own score leaves mejtmp as set above, and leido is still
                        // marked.
                        if (m_Score.get() != null) {
                            int mejor = (int) (m_Score.get().getRawScore());
                            if (mejor < pmejtmp || pmejtmp == defrec2)
                                mejtmp = mejor;
                        }
                        if (leido == -1)
                            leido = initcpu;
                    }
                    // Time achievements require a leaderboard read. A best of 100 passes the 120
                    // and 180 checks but not the 60 one, and a best of 50 unlocks all three.
                    if (leido != -1) {
                        if (mejtmp <= 60 && mejtmp != defrec2) {
                            if (isSignedIn()) {
                                AchievementsClient mAchievementsClient = Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this));
                                mAchievementsClient.unlockImmediate(getString(R.string.achievement_menos_de_un_minuto_CB));
                            }
                        }
                        if (mejtmp <= 120 && mejtmp != defrec2) {
                            if (isSignedIn()) {
                                AchievementsClient mAchievementsClient = Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this));
                                mAchievementsClient.unlockImmediate(getString(R.string.achievement_menos_de_dos_minutos_CB));
                            }
                        }
                        if (mejtmp <= 180 && mejtmp != defrec2) {
                            if (isSignedIn()) {
                                AchievementsClient mAchievementsClient = Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this));
                                mAchievementsClient.unlockImmediate(getString(R.string.achievement_menos_de_tres_minutos_CB));
                            }
                        }
                    }
                    // Submits the pending best, then clears it and saves locally; before any read
                    // it is sent only when it equals mejtmp.
                    if (pmejtmp != defrec2) {
                        if (isSignedIn() && (leido != -1 || mejtmp == pmejtmp)) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_tiempo_CB), pmejtmp);
                            pmejtmp = defrec2;
                            guardrecords(false);
                        }
                    }
                    // initcpu becomes 18, which processResultPerTmp accepts.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lPerTmp();
                }
            }
            if (listado && leaderboardScores != null)
                leaderboardScores.get().release();
        } catch (SecurityException ex) {
            desconectabotones();
        }
    }

    /**
     * Step 14 handler for the hard worst time, using a maximum merge. Once leido is set it starts
     * from the pending pdpertmp and takes any larger server value. For example, pending 500 and
     * server 460 keep 500 and submit it. It then advances to step 15 and starts lMejMovD.
     */
    private void processResultPerTmpD(@Nullable AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScores,
                                      @Nullable AnnotatedData<LeaderboardScore> m_Score,
                                      boolean listado, boolean individual) {
        try {
            if (initcpu == 14) {
                if (leaderboardScores == null && listado) {
                    if (individual) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            iPerTmpD();
                        else
                            tim();
                    } else {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            lPerTmpD();
                        else
                            tim();
                    }
                } else {
                    // Saved so a mismatch can restore the local worst before the own-score reload.
                    int dpertmpAnt = dpertmp;
                    if (leido != -1) {
                        dpertmp = pdpertmp;
                    }
                    if (listado) {
                        if ((leaderboardScores.get().getScores().getCount()) > 0) {
                            if (!(leaderboardScores.get().getScores().get(0).getScoreHolder().getPlayerId()).equals(cplayer)) {
                                dpertmp = dpertmpAnt;
                                if (isSignedIn())
                                    iPerTmpD();
                                leaderboardScores.get().release();
                                return;
                            }
                            int peor = (int) (leaderboardScores.get().getScores().get(0).getRawScore());
                            // Only a larger server value replaces the pending worst.
                            if (peor > pdpertmp)
                                dpertmp = peor;
                            if (leido == -1)
                                leido = initcpu;
                        }
                    } else if (individual) {
                        if (m_Score.get() != null) {
                            int peor = (int) (m_Score.get().getRawScore());
                            // Same maximum rule for the own score.
                            if (peor > pdpertmp)
                                dpertmp = peor;
                        }
                        if (leido == -1)
                            leido = initcpu;
                    }
                    // Submits the pending hard worst when there is one and the read rule allows
                    // it.
                    if (pdpertmp != defrec2) {
                        if (isSignedIn() && (leido != -1 || dpertmp == pdpertmp)) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_peor_tiempo_dificiles_CB), pdpertmp);
                            pdpertmp = defrec2;
                            guardrecords(false);
                        }
                    }
                    // initcpu becomes 15, the hard fewest-moves step.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lMejMovD();
                }
            }
            if (listado && leaderboardScores != null)
                leaderboardScores.get().release();
        } catch (SecurityException ex) {
            desconectabotones();
        }
    }

    /**
     * Step 18 loader for the overall worst-time leaderboard: one centered score from collection,
     * forced reload, handed to processResultPerTmp. The no-data fallback needs pertmp to still be
     * defrec2.
     */
    private void lPerTmp() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(
                        getString(R.string.leaderboard_peor_tiempo_CB),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection,
                        1,
                        true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {
                        processResultPerTmp(leaderboardScoresAnnotatedData, null, true, false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion2("no_friends:" + initcpu, true);
                    collection = LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn())
                        lPerTmp();
                } else {
                    reintentos++;
                    if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                        Depuracion2("no_data:" + initcpu, true);
                        if (isSignedIn()) {
                            // Processes with no server value only when no overall worst time is
                            // known locally.
                            if (pertmp == defrec2) {
                                processResultPerTmp(null, null, false, false);
                            }
                        }
                    } else {
                        if (isSignedIn() && reintentos < maxreint)
                            lPerTmp();
                        else
                            tim();
                    }
                }
            }
        });
    }

    /**
     * Own-score fallback for step 18 on the overall worst-time leaderboard, public collection.
     */
    private void iPerTmp() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(
                        getString(R.string.leaderboard_peor_tiempo_CB),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData != null)
                            processResultPerTmp(null, leaderboardScoreAnnotatedData, false, true);
                        else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint)
                                iPerTmp();
                            else
                                tim();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                reintentos++;
                if (isSignedIn() && reintentos < maxreint)
                    iPerTmp();
                else
                    tim();
            }
        });
    }

    /**
     * Step 16 handler for the hard most moves, using a maximum merge. For example, pending 120 and
     * server 150 give dpermov 150 while 120 is submitted. It then advances to step 17 and starts
     * lMejTmp, the first overall best/worst step.
     */
    private void processResultPerMovD(@Nullable AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScores,
                                      @Nullable AnnotatedData<LeaderboardScore> m_Score,
                                      boolean listado, boolean individual) {
        try {
            if (initcpu == 16) {
                if (leaderboardScores == null && listado) {
                    if (individual) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            iPerMovD();
                        else
                            tim();
                    } else {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            lPerMovD();
                        else
                            tim();
                    }
                } else {
                    // Saved so a mismatch can restore it before the own-score reload.
                    int tempmas = dpermov;
                    if (leido != -1) {
                        dpermov = pdpermov;
                    }
                    if (listado) {
                        if ((leaderboardScores.get().getScores().getCount()) > 0) {
                            if (!(leaderboardScores.get().getScores().get(0).getScoreHolder().getPlayerId()).equals(cplayer)) {
                                dpermov = tempmas;
                                if (isSignedIn())
                                    iPerMovD();
                                leaderboardScores.get().release();
                                return;
                            }
                            int mas = (int) (leaderboardScores.get().getScores().get(0).getRawScore());
                            // Only a larger server value replaces the pending one.
                            if (mas > pdpermov)
                                dpermov = mas;
                            if (leido == -1)
                                leido = initcpu;
                        }
                    } else if (individual) {
                        if (m_Score.get() != null) {
                            int mas = (int) (m_Score.get().getRawScore());
                            if (mas > pdpermov)
                                dpermov = mas;
                        }
                        if (leido == -1)
                            leido = initcpu;
                    }

                    // Submits the pending hard most-moves value, then clears it and saves locally.
                    if (pdpermov != defrec2) {
                        if (isSignedIn() && (leido != -1 || dpermov == pdpermov)) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mas_movimientos_dificiles_CB), pdpermov);
                            pdpermov = defrec2;
                            guardrecords(false);
                        }
                    }
                    // initcpu becomes 17, which processResultMejTmp accepts.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lMejTmp();
                }
            }
            if (listado && leaderboardScores != null) leaderboardScores.get().release();
        } catch (SecurityException ex) {
            desconectabotones();
        }
    }

    /**
     * Step 19 handler for the overall fewest moves. It merges with the minimum rule, unlocks the
     * move achievements after a read, submits the pending value, advances to step 20 and starts
     * lPerMov. list and individual flag the two result kinds, as in the other handlers.
     */
    private void processResultMejMov(@Nullable AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScores,
                                     @Nullable AnnotatedData<LeaderboardScore> m_Score,
                                     boolean listado, boolean individual) {
        try {
            if (initcpu == 19) {
                if (leaderboardScores == null && listado) {
                    if (individual) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            iMejMov();
                        else
                            tim();
                    } else {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint)
                            lMejMov();
                        else
                            tim();
                    }
                } else {
                    // Saved so a mismatch can restore it before the own-score reload.
                    int tempmej = mejmov;
                    if (leido != -1) {
                        mejmov = pmejmov;
                    }
                    if (listado) {
                        if ((leaderboardScores.get().getScores().getCount()) > 0) {
                            if (!(leaderboardScores.get().getScores().get(0).getScoreHolder().getPlayerId()).equals(cplayer)) {
                                mejmov = tempmej;
                                if (isSignedIn())
                                    iMejMov();
                                leaderboardScores.get().release();
                                return;
                            }
                            int mejor = (int) (leaderboardScores.get().getScores().get(0).getRawScore());
                            // The server value wins when it is below the pending value or when
                            // nothing is pending.
                            if (mejor < pmejmov || pmejmov == defrec2)
                                mejmov = mejor;
                            if (leido == -1)
                                leido = initcpu;
                        }
                    } else if (individual) {
                        if (m_Score.get() != null) {
                            int mejor = (int) (m_Score.get().getRawScore());
                            if (mejor < pmejmov || pmejmov == defrec2)
                                mejmov = mejor;
                        }
                        if (leido == -1)
                            leido = initcpu;
                    }
                    // Move achievements require a read. For example, a best of 40 passes only the
                    // 50 check, while 30 passes both.
                    if (leido != -1) {
                        if (mejmov <= 35 && mejmov != defrec2) {
                            if (isSignedIn()) {
                                AchievementsClient mAchievementsClient = Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this));
                                mAchievementsClient.unlockImmediate(getString(R.string.achievement_menos_de_35_movimientos_CB));
                            }
                        }
                        if (mejmov <= 50 && mejmov != defrec2) {
                            if (isSignedIn()) {
                                AchievementsClient mAchievementsClient = Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this));
                                mAchievementsClient.unlockImmediate(getString(R.string.achievement_menos_de_50_movimientos_CB));
                            }
                        }
                    }
                    // Before any read, the pending value is submitted only when it equals mejmov.
                    if (pmejmov != defrec2) {
                        if (isSignedIn() && (leido != -1 || mejmov == pmejmov)) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_menos_movimientos_CB), pmejmov);
                            pmejmov = defrec2;
                            guardrecords(false);
                        }
                    }
                    // initcpu becomes 20, the last step.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lPerMov();
                }
            }
            if (listado && leaderboardScores != null) leaderboardScores.get().release();
        } catch (SecurityException ex) {
            desconectabotones();
        }

    }

    /**
     * Step 19 loader for the overall fewest-moves leaderboard: one centered score from collection,
     * forced reload, handed to processResultMejMov. The no-data fallback needs mejmov to still be
     * defrec2.
     */
    private void lMejMov(){
        String cID = getString(R.string.leaderboard_menos_movimientos_CB);

        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(cID, LeaderboardVariant.TIME_SPAN_ALL_TIME, collection, 1, true)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {
                        processResultMejMov(leaderboardScoresAnnotatedData, null, true, false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        String err = e.getMessage();
                        // no friends collection available: retry with collection 0
                        if (err.startsWith(Integer.toString(26703))) {
                            Depuracion2("no_friends:"+initcpu, true);
                            // This loader sets collection to 0 and reloads without counting an
                            // attempt.
                            collection = 0;
                            if(isSignedIn()) {
                                lMejMov();
                            }
                        } else {
                            reintentos++;
                            if (err.startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                                Depuracion2("no_data:"+initcpu, true);
                                // The no-data fallback runs only without a local value; otherwise
                                // the step waits for a later Connected.
                                if(isSignedIn() == true && mejmov == defrec2) {
                                    processResultMejMov(null, null, false, false);
                                }
                            } else {
                                if (isSignedIn() && reintentos < maxreint) {
                                    lMejMov();
                                }else{
                                    tim();
                                }

                            }
                        }
                    }
                });
    }

    /**
     * Own-score fallback for step 19 on the overall fewest-moves leaderboard, public collection.
     */
    private void iMejMov(){
        String cID = getString(R.string.leaderboard_menos_movimientos_CB);

        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(cID, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoresAnnotatedData) {
                        if(leaderboardScoresAnnotatedData!=null) {
                            processResultMejMov(null, leaderboardScoresAnnotatedData, false, true);
                        }else{
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {
                                iMejMov();
                            }else{
                                tim();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            iMejMov();
                        } else {
                            tim();
                        }
                    }
                });
    }

    /**
     * Step 18 handler for the overall worst time. c and tipo carry the list result and flag, c2
     * and tipo2 the own score and flag. Once leido is set it starts from ppertmp and takes any
     * larger server value. For example, pending 600 and server 650 give pertmp 650 while 600 is
     * submitted. It then advances to step 19 and starts lMejMov.
     */
    private void processResultPerTmp(AnnotatedData<LeaderboardsClient.LeaderboardScores> c, AnnotatedData<LeaderboardScore> c2, boolean tipo, boolean tipo2) {
        try {
            if (initcpu == 18) {
                LeaderboardScore r1;

                if ((c == null && tipo)) {
                    if (tipo2) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            iPerTmp();
                        }else{
                            tim();
                        }
                    }else {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            lPerTmp();
                        }else{
                            tim();
                        }
                    }
                }else {

                    // Saved so a mismatch can restore it before the own-score reload.
                    int bpertmp = pertmp;
                    if (leido != -1 ) {
                        pertmp = ppertmp;
                    }

                    if (tipo) {
                        if (c.get().getScores().getCount() > 0) {

                            r1 = c.get().getScores().get(0);

                            // the centered score is not ours: restore and load the player's own score
                            if (!r1.getScoreHolder().getPlayerId().equals(cplayer)) {
                                pertmp = bpertmp;
                                if(isSignedIn()){iPerTmp();}
                                c.get().release();
                                return;
                            }

                            int nuevo = (int) r1.getRawScore();
                            // Only a larger server value replaces the pending worst.
                            if (nuevo > ppertmp) {pertmp = (int) r1.getRawScore();}

                            if (leido == -1 ) {
                                leido = initcpu;
                            }
                        }
                    } else if (tipo2) {
                        if (c2.get() != null) {

                            int nuevo = (int) c2.get().getRawScore();
                            // Same maximum rule for the own score; an empty entry changes nothing.
                            if (nuevo > ppertmp) {pertmp = (int) c2.get().getRawScore();}
                        }
                        if (leido == -1 ) {
                            leido = initcpu;
                        }
                    }


                    // Submits the pending overall worst when there is one and the read rule allows
                    // it.
                    if (!(ppertmp == defrec2) && isSignedIn() && (leido != -1 || pertmp == ppertmp)) {
                        Games.getLeaderboardsClient(recordutilsCB.this,GoogleSignIn.getLastSignedInAccount(recordutilsCB.this)).submitScore(getString(R.string.leaderboard_peor_tiempo_CB), ppertmp);
                        ppertmp = defrec2;
                        guardrecords(false);
                    }



                    // initcpu becomes 19, which processResultMejMov accepts.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lMejMov();
                    }
                }
            }
            if (tipo == true && c != null) {
                c.get().release();
            }



        } catch (SecurityException se) {
            desconectabotones();
        }

    }
    /**
     * Step 20 handler for the overall most moves, the last step, using a maximum merge. For
     * example, pending 130 and server 170 give permov 170 while 130 is submitted. It starts no
     * further loader.
     */
    private void processResultPerMov(AnnotatedData<LeaderboardsClient.LeaderboardScores> c, AnnotatedData<LeaderboardScore> c2, boolean tipo, boolean tipo2) {

        try {
            if (initcpu == 20) {
                LeaderboardScore r1;

                if ((c == null && tipo)) {
                    if (tipo2) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            iPerMov();
                        }else{
                            tim();
                        }
                    }else {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            lPerMov();
                        }else{
                            tim();
                        }
                    }
                }else {


                    int bpermov = permov;
                    if (leido != -1 ) {
                        permov = ppermov;
                    }

                    if (tipo) {
                        if (c.get().getScores().getCount() > 0) {

                            r1 = c.get().getScores().get(0);

                            // the centered score is not ours: restore and load the player's own score
                            if (!r1.getScoreHolder().getPlayerId().equals(cplayer)) {
                                permov = bpermov;
                                if(isSignedIn()){iPerMov();}
                                c.get().release();
                                return;
                            }

                            int nuevo = (int) r1.getRawScore();
                            // Only a larger server value replaces the pending one.
                            if (nuevo > ppermov) {permov = (int) r1.getRawScore();}

                            if (leido == -1 ) {
                                leido = initcpu;
                            }
                        }
                    } else if (tipo2) {
                        if (c2.get() != null) {

                            int nuevo = (int) c2.get().getRawScore();
                            if (nuevo > ppermov) {permov = (int) c2.get().getRawScore();}
                        }
                        if (leido == -1 ) {
                            leido = initcpu;
                        }
                    }

                    // Submits the pending overall most-moves value, then clears it and saves
                    // locally.
                    if (!(ppermov == defrec2) && isSignedIn() && (leido != -1 || permov == ppermov)) {
                        Games.getLeaderboardsClient(recordutilsCB.this,GoogleSignIn.getLastSignedInAccount(recordutilsCB.this)).submitScore(getString(R.string.leaderboard_mas_movimientos_CB), ppermov);
                        ppermov = defrec2;
                        guardrecords(false);
                    }



                    // initcpu becomes 21, which equals numrec, so the actualizacpu call runs the
                    // finishing branch. leido then decides between merging and pushing, restarting
                    // from step 0, or reloading.
                    initcpu++;
                    actualizacpu();
                }
            }
            if (tipo == true && c != null) {
                c.get().release();
            }


        }catch (SecurityException se) {
            desconectabotones();
        }
    }

    // schedules a retry; waits longer when no progress was made since the last one
    private void tim() {
        // Only one timed retry can be pending. For example, a first failure at step 3 with initonl
        // 0 waits 10 seconds and records 3; if the retry fails again still at step 3, the sum is
        // unchanged and the wait becomes 61 seconds.
        if(timer3 == null) {
            if(initonl + initcpu == antinit){
                delay = 61000;
            }else{
                delay = 10000;
            }
            // Recorded so the next scheduling can tell whether any step advanced.
            antinit = initonl + initcpu;
            Depuracion2("itim:" + initcpu + " " + initonl + " " + antinit + " " + delay, false);
            timer3 = new Timer();
            myTimerTask3 = new MyTimerTask3();
            // Scheduled with period delay, but the task cancels the timer in its first run, so it
            // fires once.
            timer3.schedule(myTimerTask3, delay, delay);
        }else{
            // A retry is already pending; this call only logs.
            Depuracion2("timer3_nonull", false);
        }
    }

    // loads the centered leaderboard scores for the record at index initcpu
    private void recactl(){
        // Without an account nothing loads. Values outside 0 to 20, including numrec, start no
        // loader.
        if(isSignedIn()) {
            if(initcpu==0){lPJF();}
            else if(initcpu==1){lPGF();}
            else if(initcpu==2){lPPF();}
            else if(initcpu==3){lPJD();}
            else if(initcpu==4){lPGD();}
            else if(initcpu==5){lPPD();}
            else if(initcpu==6){lPJ();}
            else if(initcpu==7){lPG();}
            else if(initcpu==8){lPP();}
            else if(initcpu==9){lMejTmpF();}
            else if(initcpu==10){lPerTmpF();}
            else if(initcpu==11){lMejMovF();}
            else if(initcpu==12){lPerMovF();}
            else if(initcpu==13){lMejTmpD();}
            else if(initcpu==14){lPerTmpD();}
            else if(initcpu==15){lMejMovD();}
            else if(initcpu==16){lPerMovD();}
            else if(initcpu==17){lMejTmp();}
            else if(initcpu==18){lPerTmp();}
            else if(initcpu==19){lMejMov();}
            else if(initcpu==20){lPerMov();}
        }
    }
    // loads the current player's own score for the record at index initcpu
    private void recact(){
        // Without an account nothing loads; at numrec no loader is started.
        if(isSignedIn()) {
            if(initcpu==0){iPJF();}
            else if(initcpu==1){iPGF();}
            else if(initcpu==2){iPPF();}
            else if(initcpu==3){iPJD();}
            else if(initcpu==4){iPGD();}
            else if(initcpu==5){iPPD();}
            else if(initcpu==6){iPJ();}
            else if(initcpu==7){iPG();}
            else if(initcpu==8){iPP();}
            else if(initcpu==9){iMejTmpF();}
            else if(initcpu==10){iPerTmpF();}
            else if(initcpu==11){iMejMovF();}
            else if(initcpu==12){iPerMovF();}
            else if(initcpu==13){iMejTmpD();}
            else if(initcpu==14){iPerTmpD();}
            else if(initcpu==15){iMejMovD();}
            else if(initcpu==16){iPerMovD();}
            else if(initcpu==17){iMejTmp();}
            else if(initcpu==18){iPerTmp();}
            else if(initcpu==19){iMejMov();}
            else if(initcpu==20){iPerMov();}
        }
    }

    /**
     * Debug hook with an empty body. The trace strings passed to it are built and dropped; being
     * protected, it can be overridden.
     */
    protected void Depuracion2(String texto, boolean sw){
    }

    /**
     * The records server's address for one script. Its base comes from the system property
     * cartablanca.servidor when set (for example http://127.0.0.1:8080, the stand-in in stubs/),
     * so the three scripts always reach the same server.
     */
    static String urlservidor(String url) {
        return url.replace("https://www.records-server.example", System.getProperty("cartablanca.servidor", "https://www.records-server.example"));
    }
    /**
     * Asks the server for this player's records once per connection. doInBackground posts username
     * and playername and reads only the first line of the reply. If that line is non-null and no
     * data was taken yet, it is parsed as JSON into the 21 main values, which replace the local
     * ones. onPostExecute starts the leaderboard chain at step 0 when nothing was taken.
     */
    class getSQL extends AsyncTask<String, Void, String> {

        /**
         * Used to build the achievements clients in doInBackground.
         */
        private Context context;

        public getSQL(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            String returnValue = null;
            HttpURLConnection connection = null;
            URL url = null;
            OutputStreamWriter wr;
            StringBuilder sb;

            try {
                // The player id passed to execute by Connected.
                String v1 = params[0];

                // Form-encoded body: username is the player id and playername the display name.
                String data1 = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(v1, "UTF-8");
                data1 += "&" + URLEncoder.encode("playername", "UTF-8") + "=" + URLEncoder.encode(cplayern, "UTF-8");

                Depuracion2("PG_sql_get_1:" + data1, false);

                url = new URL(urlservidor("https://www.records-server.example/php/CB_GET.php"));
                connection = (HttpURLConnection) url.openConnection();
                // With doOutput set, the connection sends this body as a POST.
                connection.setDoOutput(true);
                wr = new OutputStreamWriter(connection.getOutputStream());
                wr.write(data1);
                wr.flush();
                // Read Server Response
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));

                sb = new StringBuilder();
                String decodedString;
                boolean rok = false;
                Depuracion2("PG_sql_w", false);
                // Only the first line is read. An empty reply leaves rok false, so sqldat stays
                // false and onPostExecute starts lPJF.
                if((decodedString = reader.readLine()) != null){
                    Depuracion2("PG_sql_line:" + decodedString, false);
                    sb.append(decodedString);
                    rok = true;
                }
                // A true sqldat means this connection already took server data, and the reply is
                // then ignored.
                if(rok == true && sqldat == false) {
                    // A missing key or a non-integer value makes getInt throw; the catch below
                    // then clears sqldat and returns an Exception2 string.
                    JSONObject obj1 = new JSONObject(sb.toString());
                    fnpar = obj1.getInt("PJF");
                    fpargan = obj1.getInt("PGF");
                    fparper = obj1.getInt("PPF");
                    dnpar = obj1.getInt("PJD");
                    dpargan = obj1.getInt("PGD");
                    dparper = obj1.getInt("PPD");
                    npar = obj1.getInt("PJ");
                    pargan = obj1.getInt("PG");
                    parper = obj1.getInt("PP");
                    fmejtmp = obj1.getInt("MejTmpF");
                    fpertmp = obj1.getInt("PerTmpF");
                    fmejmov = obj1.getInt("MejMovF");
                    fpermov = obj1.getInt("PerMovF");
                    dmejtmp = obj1.getInt("MejTmpD");
                    dpertmp = obj1.getInt("PerTmpD");
                    dmejmov = obj1.getInt("MejMovD");
                    dpermov = obj1.getInt("PerMovD");
                    mejtmp = obj1.getInt("MejTmp");
                    pertmp = obj1.getInt("PerTmp");
                    mejmov = obj1.getInt("MejMov");
                    permov = obj1.getInt("PerMov");
                    // The user name the server stored for this record.
                    String usuario = obj1.getString("Usuario");
                    // A different stored name is kept in cplayer2, so actSQL sends it as username
                    // and sends cplayer as username2.
                    if (!usuario.equals(cplayer)) {
                        cplayer2 = usuario;
                    }

                    // From here on guardrecords uses actSQL and the final branch of actualizacpu
                    // is skipped.
                    sqldat = true;

                    // Marks the sync as finished, so the leaderboard chain does not start for this
                    // connection and guardrecords may push.
                    initcpu = numrec;
                    // Runs before the achievement checks, so they see the server values plus the
                    // sp amounts.
                    actpendSQL();

                    if (isSignedIn()) {
                        // Integer division: with npar 201, npar * 3 / 4 is 150, so 151 wins are needed.
                        if (npar >= 200 && pargan > npar * 3 / 4) {
                            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                    .unlockImmediate(getString(R.string.achievement_ganar_75p_partidas_CB));
                        }
                        if (npar >= 200 && pargan > npar / 2) {
                            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                    .unlockImmediate(getString(R.string.achievement_ganar_50p_partidas_CB));
                        }
                        if (dnpar >= 200 && dpargan > dnpar / 2) {
                            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                    .unlockImmediate(getString(R.string.achievement_ganar_en_partidas_dificiles_CB));
                        }
                        // Unlocks the first-hard-win achievement and sets the progress of the hard
                        // 100-win achievement to dpargan, for example 37.
                        if (dpargan > 0) {
                            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                    .unlockImmediate(getString(R.string.achievement_ganar_partida_dificil_CB));
                            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                    .setStepsImmediate(getString(R.string.achievement_ganar_100_partidas_dificiles_CB), dpargan);
                        }
                        // Same for total wins, setting the progress of
                        // achievement_ganar_200_partidas_CB to pargan.
                        if (pargan > 0) {
                            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                    .unlockImmediate(getString(R.string.achievement_ganar_partida_CB));
                            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                    .setStepsImmediate(getString(R.string.achievement_ganar_200_partidas_CB), pargan);
                        }


                        // Time thresholds 60, 120 and 180, as in processResultMejTmp. For example,
                        // a best of 100 unlocks the two- and three-minute achievements.
                        if (mejtmp <= 60  && mejtmp != defrec2) {
                            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                    .unlockImmediate(getString(R.string.achievement_menos_de_un_minuto_CB));
                        }

                        if (mejtmp <= 60 * 2  && mejtmp != defrec2) {
                            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                    .unlockImmediate(getString(R.string.achievement_menos_de_dos_minutos_CB));
                        }

                        if (mejtmp <= 60 * 3  && mejtmp != defrec2) {
                            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                    .unlockImmediate(getString(R.string.achievement_menos_de_tres_minutos_CB));
                        }


                        // Move thresholds 35 and 50, as in processResultMejMov.
                        if (mejmov <= 35  && mejmov != defrec2) {
                            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                    .unlockImmediate(getString(R.string.achievement_menos_de_35_movimientos_CB));
                        }

                        if (mejmov <= 50  && mejmov != defrec2) {
                            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                    .unlockImmediate(getString(R.string.achievement_menos_de_50_movimientos_CB));
                        }
                    }

                    // actualizacpu runs on the UI thread. With sqldat true and initcpu at numrec
                    // neither of its branches applies, so it only resets reintentos.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            actualizacpu();
                        }
                    });

                    reader.close();

                    // The first reply line is returned so onPostExecute can log it.
                    returnValue = sb.toString();
                }else{
                    reader.close();
                }
            } catch (Exception e) {
                // Any failure, including a JSON parse error, leaves sqldat false, so onPostExecute
                // can start the leaderboard chain.
                sqldat = false;
                returnValue = "Exception2: " + e.getMessage();
            } finally {
                // The connection is closed on every path, including after exceptions.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return returnValue;
        }

        @Override
        protected void onPostExecute(String result) {
            Depuracion2("PG_sql_get2:" + result + " " + sqldat, false);
            // Runs on the UI thread after doInBackground. It starts the chain only if no server
            // data was taken and no step has run yet.
            if(sqldat == false && initcpu==0){
                runOnUiThread(new Runnable() {
                    public void run() {try {lPJF();}catch (SecurityException se) {desconectabotones();}}
                });}
        }
    }

	
	/**
	 * Inserts this player's records on the server: posts username, playername, VC 17 and all 21
	 * main values to the insert script and returns the first reply line. A reply of exactly 1
	 * clears every sp amount and saves locally. Any other reply, including an Exception2 string,
	 * keeps the sp amounts for a later push.
	 */
	class guardSQL extends AsyncTask<String, Void, String>{

        public guardSQL() {}

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... arg0) {

            HttpURLConnection conn = null;
			try {
				// Player id passed by guardrecords.
				String player = arg0[0];
                
                // An empty id returns Error_cplayer without contacting the server.
                if (player.equals(""))
                {
                	Depuracion2("Error_cplayer", false);
                	return "Error_cplayer";
                }
                
				String data = URLEncoder.encode("username", "UTF-8") + "="
						+ URLEncoder.encode(player, "UTF-8");

				data += "&" + URLEncoder.encode("playername", "UTF-8") + "="
						+ URLEncoder.encode(cplayern, "UTF-8");

				// VC is always sent as 17; the counts that follow are sent as decimal strings.
				data += "&" + URLEncoder.encode("VC", "UTF-8") + "="
						+ URLEncoder.encode(Integer.toString(17), "UTF-8");
				//Opcion Facil jugadas
				data += "&" + URLEncoder.encode("PJF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fnpar), "UTF-8");
				//Opcion Facil ganadas
				data += "&" + URLEncoder.encode("PGF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fpargan), "UTF-8");
				//Opcion Facil perdidas
				data += "&" + URLEncoder.encode("PPF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fparper), "UTF-8");
				//Opcion Dificil jugadas
				data += "&" + URLEncoder.encode("PJD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dnpar), "UTF-8");
				//Opcion Dificil ganadas
				data += "&" + URLEncoder.encode("PGD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dpargan), "UTF-8");
				//Opcion Dificil perdidas
				data += "&" + URLEncoder.encode("PPD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dparper), "UTF-8");
				//Total jugadas
				data += "&" + URLEncoder.encode("PJ", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(npar), "UTF-8");
				//Total ganadas
				data += "&" + URLEncoder.encode("PG", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(pargan), "UTF-8");
				//Total perdidas
				data += "&" + URLEncoder.encode("PP", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(parper), "UTF-8");
				//Mejor tiempo Facil
				data += "&" + URLEncoder.encode("MejTmpF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fmejtmp), "UTF-8");
				//Peor tiempo Facil
				data += "&" + URLEncoder.encode("PerTmpF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fpertmp), "UTF-8");
				//Mejor movimientos Facil
				data += "&" + URLEncoder.encode("MejMovF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fmejmov), "UTF-8");
				//Peor movimientos Facil
				data += "&" + URLEncoder.encode("PerMovF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fpermov), "UTF-8");
				//Mejor tiempo Dificil
				data += "&" + URLEncoder.encode("MejTmpD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dmejtmp), "UTF-8");
				//Peor tiempo Dificil
				data += "&" + URLEncoder.encode("PerTmpD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dpertmp), "UTF-8");
				//Mejor movimientos Dificil
				data += "&" + URLEncoder.encode("MejMovD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dmejmov), "UTF-8");
				//Peor movimientos DIficil
				data += "&" + URLEncoder.encode("PerMovD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dpermov), "UTF-8");
				//Mejor tiempo General
				data += "&" + URLEncoder.encode("MejTmp", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(mejtmp), "UTF-8");
				//Peor tiempo General
				data += "&" + URLEncoder.encode("PerTmp", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(pertmp), "UTF-8");
				//Mejor movimientos General
				data += "&" + URLEncoder.encode("MejMov", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(mejmov), "UTF-8");
				//Peor movimientos General
				data += "&" + URLEncoder.encode("PerMov", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(permov), "UTF-8");

				Depuracion2("PG_sql_g1:"+data, false);
				// Defined URL  where to send data
				URL url = new URL(urlservidor("https://www.records-server.example/php/CB_INS.php"));

				// Send POST data request

				conn = (HttpURLConnection) url.openConnection();
				// With doOutput set, the connection sends the body as a POST.
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write( data );
				wr.flush();

				// Get the server response
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();

				// Read the first line of the server response
				String line = reader.readLine();
				// A reply with no lines gives an empty string, which onPostExecute does not treat
				// as success.
				if (line != null) {
					sb.append(line);
				}
				reader.close();

				return sb.toString();
			} catch (Exception e) {
				// Network or encoding failures come back as an Exception2 string instead of being
				// thrown, so onPostExecute always gets a value.
				return new String("Exception2: " + e.getMessage());
			} finally {
				if (conn != null)
				{
					conn.disconnect();
				}

			}
        }

        @Override
        protected void onPostExecute(String result){

			Depuracion2("PG_sql_g2:"+result, false);
			// Only an exact 1 counts as success; anything else leaves the sp amounts for the next
			// push.
			if (result.equals("1"))
			{
				Depuracion2("PG_sql_g_ok:"+result,false);
				//reset sprecord
				spnpar = defrec;
				sppargan = defrec;
				spparper = defrec;
				spmejtmp = defrec2;
				spmejmov = defrec2;
				sppertmp = defrec2;
				sppermov = defrec2;
				spfnpar = defrec;
				spfpargan = defrec;
				spfparper = defrec;
				spfmejtmp = defrec2;
				spfmejmov = defrec2;
				spfpertmp = defrec2;
				spfpermov = defrec2;
				spdnpar = defrec;
				spdpargan = defrec;
				spdparper = defrec;
				spdmejtmp = defrec2;
				spdmejmov = defrec2;
				spdpertmp = defrec2;
				spdpermov = defrec2;
				// Saves the cleared sp values under both key sets, without a push.
				guardrecords(false);
			}
		}
    }
	
	/**
	 * Updates this player's records on the server: the same fields as guardSQL plus username2,
	 * sent to the update script. A reply of exactly 1 clears the sp amounts. When the sync is
	 * finished, it also submits pending leaderboard values with actpend, then saves locally.
	 */
	class actSQL extends AsyncTask<String, Void, String>{

        public actSQL() {}

        @Override
        protected void onPreExecute() {

        }
        
        @Override
        protected String doInBackground(String... arg0) {
			// Stays empty unless a server-side name replaces the username.
			String player2 = "";
            HttpURLConnection conn = null;
			try {
                
				// Player id passed by guardrecords or actpendSQL.
				String player = arg0[0];	
                
                // An empty id returns Error_cplayer_upd without contacting the server.
                if (player.equals(""))
                {
                	Depuracion2("Error_cplayer_upd", false);
                	return "Error_cplayer_upd";
                }
                
                // When the server knows the player under another name (cplayer2), that name
                // becomes username and the current id becomes username2; otherwise username2 is
                // sent empty.
                if (!cplayer2.equals(""))
				{
					player2 = cplayer;
					player = cplayer2;
				}
                
				String data = URLEncoder.encode("username", "UTF-8") + "="
						+ URLEncoder.encode(player, "UTF-8");
                
                data += "&" + URLEncoder.encode("playername", "UTF-8") + "="
						+ URLEncoder.encode(cplayern, "UTF-8");
                
                data += "&" + URLEncoder.encode("username2", "UTF-8") + "="
						+ URLEncoder.encode(player2, "UTF-8");
				
				// VC is always sent as 17, as in guardSQL.
				data += "&" + URLEncoder.encode("VC", "UTF-8") + "="
						+ URLEncoder.encode(Integer.toString(17), "UTF-8");
				//Opcion Facil jugadas
				data += "&" + URLEncoder.encode("PJF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fnpar), "UTF-8");
				//Opcion Facil ganadas
				data += "&" + URLEncoder.encode("PGF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fpargan), "UTF-8");
				//Opcion Facil perdidas
				data += "&" + URLEncoder.encode("PPF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fparper), "UTF-8");
				//Opcion Dificil jugadas
				data += "&" + URLEncoder.encode("PJD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dnpar), "UTF-8");
				//Opcion Dificil ganadas
				data += "&" + URLEncoder.encode("PGD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dpargan), "UTF-8");
				//Opcion Dificil perdidas
				data += "&" + URLEncoder.encode("PPD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dparper), "UTF-8");
				//Total jugadas
				data += "&" + URLEncoder.encode("PJ", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(npar), "UTF-8");
				//Total ganadas
				data += "&" + URLEncoder.encode("PG", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(pargan), "UTF-8");
				//Total perdidas
				data += "&" + URLEncoder.encode("PP", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(parper), "UTF-8");
				//Mejor tiempo Facil
				data += "&" + URLEncoder.encode("MejTmpF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fmejtmp), "UTF-8");
				//Peor tiempo Facil
				data += "&" + URLEncoder.encode("PerTmpF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fpertmp), "UTF-8");
				//Mejor movimientos Facil
				data += "&" + URLEncoder.encode("MejMovF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fmejmov), "UTF-8");
				//Peor movimientos Facil
				data += "&" + URLEncoder.encode("PerMovF", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(fpermov), "UTF-8");
				//Mejor tiempo Dificil
				data += "&" + URLEncoder.encode("MejTmpD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dmejtmp), "UTF-8");
				//Peor tiempo Dificil
				data += "&" + URLEncoder.encode("PerTmpD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dpertmp), "UTF-8");
				//Mejor movimientos Dificil
				data += "&" + URLEncoder.encode("MejMovD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dmejmov), "UTF-8");
				//Peor movimientos DIficil
				data += "&" + URLEncoder.encode("PerMovD", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(dpermov), "UTF-8");
				//Mejor tiempo General
				data += "&" + URLEncoder.encode("MejTmp", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(mejtmp), "UTF-8");
				//Peor tiempo General
				data += "&" + URLEncoder.encode("PerTmp", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(pertmp), "UTF-8");
				//Mejor movimientos General
				data += "&" + URLEncoder.encode("MejMov", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(mejmov), "UTF-8");
				//Peor movimientos General
				data += "&" + URLEncoder.encode("PerMov", "UTF-8") + "="
						+ URLEncoder.encode(Long.toString(permov), "UTF-8");

				Depuracion2("PG_sql_act1:"+data, false);
				// Defined URL  where to send data
				URL url = new URL(urlservidor("https://www.records-server.example/php/CB_UPD.php"));

				// Send POST data request

				conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write( data );
				wr.flush();

				// Get the server response
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();

				// Read the first line of the server response
				String line = reader.readLine();
				if (line != null) {
					sb.append(line);
				}
				reader.close();

				return sb.toString();
			} catch (Exception e) {
				// Failures come back as an Exception2 string, which onPostExecute does not treat
				// as success.
				return new String("Exception2: " + e.getMessage());
			} finally {
				if (conn != null)
				{
					conn.disconnect();
				}

			}
        }

        @Override
        protected void onPostExecute(String result){
			Depuracion2("PG_sql_act:"+result, false);
			// Only an exact 1 clears the sp amounts.
			if (result.equals("1"))
			{
				Depuracion2("PG_sql_act_ok:"+result,false);
				//reset sprecord
				spnpar = defrec;
				sppargan = defrec;
				spparper = defrec;
				spmejtmp = defrec2;
				spmejmov = defrec2;
				sppertmp = defrec2;
				sppermov = defrec2;
				spfnpar = defrec;
				spfpargan = defrec;
				spfparper = defrec;
				spfmejtmp = defrec2;
				spfmejmov = defrec2;
				spfpertmp = defrec2;
				spfpermov = defrec2;
				spdnpar = defrec;
				spdpargan = defrec;
				spdparper = defrec;
				spdmejtmp = defrec2;
				spdmejmov = defrec2;
				spdpertmp = defrec2;
				spdpermov = defrec2;
				// After a finished sync, the pending leaderboard values are also submitted before
				// saving.
				if(initcpu == numrec)
				{
					actpend();
				}
				// Saves the cleared sp values, and any cleared pending values, without another
				// push.
				guardrecords(false);
			}
		}
    }
}
