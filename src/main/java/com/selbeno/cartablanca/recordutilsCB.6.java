package com.selbeno.cartablanca;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import java.util.Timer;

/**
 * Keeps local records in step with the Play Games leaderboards through a chain of stages keyed on
 * initcpu. Each processResult method acts only when initcpu equals its own stage (12, 13 or 15).
 * It merges the remote score with the pending local one, submits if needed, increments initcpu and
 * starts the next load, so callbacks for a stage that has already passed do nothing.
 */
public class recordutilsCB extends recordutils {

    static int dpermov;
    static int dpertmp;
    /**
     * Marks "no pending record" in the pending fields and "no local value" in the 26504 checks.
     */
    int defrec2 = -1;
    int reintentos;
    /**
     * Attempt limit for every loader. With 3, the first and second failures retry, because
     * reintentos is 1 and then 2 after the increment. The third makes it 3, and tim() is called
     * instead.
     */
    public static int maxreint=3;
    /**
     * Player id that the first entry of a centered result must match.
     */
    static String cplayer ="";
    static  int initcpu=0;
    /**
     * -1 until a leaderboard score has been read. After that it holds the stage number of that
     * first read.
     */
    static int leido=-1;
    static  int fpermov;
    static  int pfpermov;
    static  int dmejtmp;
    static  int pdmejtmp;
    static  int dmejmov;
    static  int pdmejmov;
    static int collection = 3;      // leaderboard collection; set to 0 when the friends list is unavailable
    static Timer timer3;
    /**
     * Guards against calling Connected() twice. onPause clears it, so the next resume connects
     * again.
     */
    boolean conectado=false;



    protected GoogleSignInClient mGoogleSignInClient;
    GoogleSignInOptions signInOptions;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        // An account already signed in at creation connects at once, without waiting for onResume.
        if (isSignedIn())
            Connected();
    }

    protected void signInSilently() {
        GoogleSignInOptions options = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        // Silent sign-in is only tried when the last account lacks the games scopes.
        if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(this), options.getScopeArray())) {
            GoogleSignIn.getClient(this, options).silentSignIn()
                    .addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {
                                GoogleSignInAccount result = task.getResult();
                                // The callback can arrive after onResume has already connected, so
                                // conectado prevents a second Connected().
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
        if (isSignedIn()) {
            if (!conectado)
                Connected();
        } else if (initcpu > 0) {
            signInSilently();
        }
    }

    // Called when activity gets invisible. Note that this is before onStop().
    @Override
    public void onPause() {
        super.onPause();
        super.onPause();
        // The timer is cancelled and dropped so it cannot fire while the activity is hidden.
        if(timer3!=null) {
            timer3.cancel();
            timer3 = null;
        }
        // Pending records are saved before conectado is cleared, so values held in memory survive
        // the pause.
        guardrecords(false);
        conectado=false;
    }

    // Called when the activity is starting. Restores the activity state.
    @Override
    public void onStart() {
        super.onStart();

        // Read the player preferences.
        SharedPreferences savedata = getSharedPreferences("Cartablanca", 0);
        // Records are read from preferences only before the chain starts. At later stages the
        // in-memory values are newer.
        if (initcpu == 0){
            cargarecords(savedata,"",true);
        }
    }



    private void processResultPerMovF(final AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedLeaderboardScores,final AnnotatedData<LeaderboardScore> leaderboardScore,final boolean friends,final boolean user)
    {
        try {
            if (initcpu == 12) {

                // A null friends result counts as an attempt and repeats the loader that produced
                // it. The user flag tells which one that was.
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
                    // Keeps the value before merging so it can be restored if the leaderboard
                    // entry turns out not to be this player's.
                    int posf = fpermov;
                    // After the first successful read, merging starts from the pending local
                    // record rather than the last shown value.
                    if (leido != -1)
                        fpermov = pfpermov;
                    if (friends) {
                        // An empty score list leaves fpermov unchanged and goes straight to the
                        // submit check.
                        if (annotatedLeaderboardScores.get().getScores().getCount() > 0) {
                            // The load asks for one player-centered entry, so the first entry
                            // should be this player. If it is someone else, the earlier fpermov is
                            // put back and the player's own score is fetched instead. The return
                            // keeps the stage from advancing twice.
                            if (annotatedLeaderboardScores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int i = (int) annotatedLeaderboardScores.get().getScores().get(0).getRawScore();
                                // Higher is better for this board: the remote score is used only
                                // when it beats the pending pfpermov.
                                if (i > pfpermov)
                                    fpermov = i;
                                // leido remembers the stage at which a score was first read, and
                                // -1 means none yet. Once set, it lets pending values be submitted
                                // in later stages.
                                if (leido == -1)
                                    leido = initcpu;
                            } else {
                                fpermov = posf;
                                if (isSignedIn())
                                    iPerMovF();
                                return;
                            }
                        }
                    } else {
                        // A result with no score means the player has none on this board yet.
                        // leido is still set so the pending value can be submitted.
                        if (user) {
                            if (leaderboardScore.get() != null) {
                                int i = (int) leaderboardScore.get().getRawScore();
                                if (i > pfpermov)
                                    fpermov = i;
                            }
                            if (leido == -1)
                                leido = initcpu;
                        }
                    }
                    // Submit only when there is a pending record and either a score was read or
                    // the pending value was kept. For example, with pfpermov 40 and a remote 35,
                    // fpermov becomes 40 and 40 is submitted. Clearing pfpermov to defrec2 and
                    // saving keeps it from being sent again.
                    if (pfpermov != defrec2 && isSignedIn() && (leido != -1 || fpermov == pfpermov)) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_mas_movimientos_faciles_CB), pfpermov);
                        pfpermov = defrec2;
                        guardrecords(false);
                    }
                    // The stage advances whether or not anything was submitted.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lMejTmpD();
                }
            }
            // The friends result holds a buffer. It is released here even when the stage no longer
            // matches and the data is ignored.
            if (friends)
               annotatedLeaderboardScores.get().release();
        }
        catch (SecurityException e){
            desconectabotones();
        }
    }

    private void lPerTmpD(){
        // Player-centered load: one entry, all-time span, forcing a reload so a score submitted
        // earlier in the chain is seen.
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
                        // A failure message starting with 26703 is handled as the friends list
                        // being unavailable. The load is repeated with collection 0, and
                        // reintentos is not touched.
                        if (e.getMessage().startsWith(Integer.toString(26703) )) {
                            Depuracion2("no_friends"+":"+initcpu,true);
                            // collection is static, so every later player-centered load in any
                            // stage also uses 0 once this is hit.
                            collection = 0;
                            if (isSignedIn())
                                lPerTmpD();
                        }
                        else {
                            reintentos ++;
                            // A message starting with 26504 is handled as "no data" only on the
                            // attempt where reintentos reaches exactly maxreint. If there is no
                            // local value either (dpertmp is defrec2), the stage is processed with
                            // no scores so the chain still moves on.
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion2("no_data"+":"+initcpu,true);
                                if (isSignedIn() && dpertmp==defrec2) {
                                    // The empty call passes neither friends nor user, so only the
                                    // submit check and the stage advance run.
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

    private void iPerTmpD(){
        // Loads only the current player's own all-time score, used when the centered list did not
        // start with this player.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_peor_tiempo_dificiles_CB), LeaderboardVariant.TIME_SPAN_ALL_TIME, 0)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScore) {
                        // A null result counts as an attempt, the same as a failure.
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

    private void iMejTmpD(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mejor_tiempo_dificiles_CB), LeaderboardVariant.TIME_SPAN_ALL_TIME, 0)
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

    private void processResultMejTmpD(final AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedLeaderboardScores,final AnnotatedData<LeaderboardScore> leaderboardScore,final boolean friends,final boolean user)
    {
        try {
            // Stage 13. After it, the chain continues with the load for the peor_tiempo board.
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
                    int posf = dmejtmp;
                    if (leido != -1)
                        dmejtmp = pdmejtmp;
                    if (friends) {
                        if (annotatedLeaderboardScores.get().getScores().getCount() > 0) {
                            if (annotatedLeaderboardScores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int i = (int) annotatedLeaderboardScores.get().getScores().get(0).getRawScore();
                                // Lower is better here: the remote score replaces the pending one
                                // when it is smaller, or when nothing is pending. For example,
                                // with pdmejtmp 95 and a remote 120, dmejtmp becomes 95 and 95 is
                                // submitted.
                                if (i < pdmejtmp || pdmejtmp == defrec2)
                                    dmejtmp = i;
                                if (leido == -1)
                                    leido = initcpu;
                            } else {
                                dmejtmp = posf;
                                if (isSignedIn())
                                    iMejTmpD();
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
                    // Same submit rule as the other stages, for the best-time board. The pending
                    // value is cleared and saved after sending.
                    if (pdmejtmp != defrec2 && isSignedIn() && (leido != -1 || dmejtmp == pdmejtmp)) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_mejor_tiempo_dificiles_CB), pdmejtmp);
                        pdmejtmp = defrec2;
                        guardrecords(false);
                    }
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lPerTmpD();
                }
            }
            if (friends)
               annotatedLeaderboardScores.get().release();
        }
        catch (SecurityException e){
            desconectabotones();
        }
    }
    // Load leaderboard data

    private void lPerMovD(){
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

    private void iPerMovD(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mas_movimientos_dificiles_CB), LeaderboardVariant.TIME_SPAN_ALL_TIME, 0)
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

    private void processResultMejMovD(final AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedLeaderboardScores,final AnnotatedData<LeaderboardScore> leaderboardScore,final boolean friends,final boolean user)
    {
        try {
            // Stage 15. After it, the chain continues with the mas_movimientos load for the D
            // boards.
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
                    int posf = dmejmov;
                    if (leido != -1)
                        dmejmov = pdmejmov;
                    if (friends) {
                        if (annotatedLeaderboardScores.get().getScores().getCount() > 0) {
                            if (annotatedLeaderboardScores.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                int i = (int) annotatedLeaderboardScores.get().getScores().get(0).getRawScore();
                                // Fewer moves is better: the smaller of the remote and pending
                                // values wins, and the remote value wins when nothing is pending.
                                if (i < pdmejmov || pdmejmov == defrec2)
                                    dmejmov = i;
                                if (leido == -1)
                                    leido = initcpu;
                            } else {
                                dmejmov = posf;
                                if (isSignedIn())
                                    iMejMovD();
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
                    // The pending value goes to the menos_movimientos board, the same board that
                    // lMejMovD and iMejMovD read.
                    if (pdmejmov != defrec2 && isSignedIn() && (leido != -1 || dmejmov == pdmejmov)) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_menos_movimientos_dificiles_CB), pdmejmov);
                        pdmejmov = defrec2;
                        guardrecords(false);
                    }
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lPerMovD();
                }
            }
            if (friends)
               annotatedLeaderboardScores.get().release();
        }
        catch (SecurityException e){
            desconectabotones();
        }
    }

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
                                // The empty call happens only when there is no local dmejmov
                                // value. Otherwise this final 26504 failure neither retries nor
                                // calls tim().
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

    private void iMejMovD(){
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_menos_movimientos_dificiles_CB), LeaderboardVariant.TIME_SPAN_ALL_TIME, 0)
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
}
