package com.selbeno.cartablanca;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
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

public class recordutilsCB extends recordutils {

    //records
    static int pargan;
    static int npar;
    static int parper;
    static int spparper;
    static int sppargan;
    static int spnpar;
    static int dparper;
    static int dpargan;
    static int dnpar;
    static int spdparper;
    static int spdpargan;
    static int spdnpar;
    static int fparper;
    static int fpargan;
    static int fnpar;
    static int spfparper;
    static int spfpargan;
    static int spfnpar;


    //time
    static int mejtmp;
    static int spmejtmp;
    static int pertmp;
    static int sppertmp;
    static int dmejtmp;
    static int spdmejtmp;
    static int dpertmp;
    static int spdpertmp;
    static int fmejtmp;
    static int spfmejtmp;
    static int fpertmp;
    static int spfpertmp;
    //moves
    static int mejmov;
    static int spmejmov;
    static int permov;
    static int sppermov;
    static int dmejmov;
    static int spdmejmov;
    static int dpermov;
    static int spdpermov;
    static int fmejmov;
    static int spfmejmov;
    static int fpermov;
    static int spfpermov;

    /**
     * Marks a record that has not been set yet.
     */
    int defrec2 = -1;

    /**
     * Collection used for player-centered loads. It is switched to public after a no_friends
     * failure.
     */
    static int collection = 3;
    /**
     * -1 until a leaderboard read succeeds. After that it holds the value of initcpu at the time
     * of that read.
     */
    static int leido = -1;
    static String cplayer = "";
    /**
     * Upper bound for reintentos across the chain of leaderboard requests.
     */
    public static int maxreint = 3;
    int reintentos;

    /**
     * Current step of the leaderboard chain. Each processResult method acts only on its own step
     * number.
     */
    static int initcpu;

    /**
     * Pending scores still to be submitted. defrec2 means nothing is pending.
     */
    static int pfmejtmp;
    static int pfmejmov;
    static int pfpertmp;


    /**
     * Merges the pending sp values into the stored totals and records, then starts the store
     * update if anything changed.
     */
    protected void actpendSQL(){
        int proc=0;
        // Counters are added only when the pending amount is positive. The sp fields are not
        // cleared here, so calling this twice adds them twice.
        if(spfnpar>0){fnpar+=spfnpar;proc=1;}
        if(spfpargan>0){fpargan+=spfpargan;proc=1;}
        if(spfparper>0){fparper+=spfparper;proc=1;}
        if(spdnpar>0){dnpar+=spdnpar;proc=1;}
        if(spdpargan>0){dpargan+=spdpargan;proc=1;}
        if(spdparper>0){dparper+=spdparper;proc=1;}
        if(spnpar>0){npar+=spnpar;proc=1;}
        if(sppargan>0){pargan+=sppargan;proc=1;}
        if(spparper>0){parper+=spparper;proc=1;}
        // Best values are kept as the minimum. defrec2 (-1) means no record, so a missing local
        // value takes the pending one. Example: fmejtmp 120, spfmejtmp 95 gives 95; fmejtmp -1,
        // spfmejtmp 95 also gives 95.
        if (spfmejtmp!=defrec2&&(spfmejtmp<fmejtmp||fmejtmp==defrec2)){fmejtmp=spfmejtmp;proc=1;}
        // Worst values are kept as the maximum. A local -1 is replaced by any non-negative pending
        // value without a special case.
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
        // The store is written only when at least one total or record changed.
        if (proc==1){

            new actSQL().execute(cplayer);
        }


    }

    /**
     * Handles the best-time (easy) leaderboard step. It runs only while initcpu is 9, so a late or
     * repeated callback for another step does nothing except release its buffer. On success it
     * moves initcpu to 10 and loads the worst-time board.
     */
    private void processResultMejTmpF(final AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData, final AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData, final boolean cargado, final boolean tiempoperso) {

        try {
            if (initcpu == 9) {

                // A null result for a loaded request counts against the shared retry budget. When
                // the budget is used up, tim() takes over.
                if (leaderboardScoresAnnotatedData == null && cargado) {

                    if (tiempoperso) {
                        // reintentos is shared by every request in this chain and is not reset
                        // here. Starting from 0 with maxreint 3, two retries run and the third
                        // failure goes to tim().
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
                    // The stored value is kept so it can be put back if the top entry belongs to
                    // someone else.
                    int tamp = fmejtmp;
                    // Once a read has succeeded (leido set), the comparison starts from the
                    // pending value, not the stored one.
                    if (leido != -1) fmejtmp = pfmejtmp;
                    if (cargado) {
                        // get the user's ID from the leaderboard score

                        if (leaderboardScoresAnnotatedData.get().getScores().getCount() > 0) {
                            String playerId = leaderboardScoresAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId();
                            if (playerId.equals(cplayer)) {

                                int nota = (int) leaderboardScoresAnnotatedData.get().getScores().get(0).getRawScore();
                                // Lower is better. The remote score wins only if it beats the
                                // pending one, or if nothing is pending. Example: pending 80,
                                // remote 70 gives 70; remote 95 keeps the current value.
                                if (nota < pfmejtmp || pfmejtmp == defrec2)
                                    fmejtmp = nota;
                                // leido records the step at which the first successful read
                                // happened, and it stays set for later steps.
                                if (leido == -1) leido = initcpu;

                            }
                            // if it is not, we will just return and load the current player's own score instead
                            else {
                                // The entry is another player's, so the local value is restored
                                // and the player's own score is asked for instead. The step does
                                // not advance.
                                fmejtmp = tamp;
                                if (isSignedIn()) iMejTmpF();
                                return;
                            }
                        }

                    } else if (tiempoperso) {

                        if (leaderboardScoreAnnotatedData.get() != null) {
                            int nota = (int) leaderboardScoreAnnotatedData.get().getRawScore();
                            if (nota < pfmejtmp || pfmejtmp == defrec2)
                                fmejtmp = nota;
                        }
                        if (leido == -1) leido = initcpu;

                    }

                    // A pending score is submitted only when signed in and either a read succeeded
                    // or the local value already equals it. It is then cleared to defrec2 and
                    // saved, so it is not sent again.
                    if (pfmejtmp!=defrec2&&isSignedIn() && (leido!=-1||fmejtmp==pfmejtmp)) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(
                                getString(R.string.leaderboard_mejor_tiempo_faciles_CB), pfmejtmp);
                        pfmejtmp=defrec2;
                        guardrecords(false);
                    }
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) lPerTmpF();
                }
            }

            // The scores buffer from a loaded request is released once the callback has finished
            // with it.
            if (cargado) leaderboardScoresAnnotatedData.get().release();
        }
        catch (final SecurityException e){
            desconectabotones();
        }
    }
    protected void desconectabotones(){
        // Signing out is attempted only when signed in.
        if (isSignedIn()) signOut();
    }
    /**
     * The result of signing out is ignored.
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

    private void lPerMovF() {
            // Asks for one entry centered on the player, for all time, on the current collection,
            // with forced reload. It then checks whether that entry is the player's own.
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
                    // A failure whose message begins with 26703 is logged as no_friends. The
                    // request is repeated on the public collection, and this retry does not use up
                    // the retry budget.
                    if (e.getMessage().startsWith(Integer.toString(26703))){
                        Depuracion2("no_friends:" + initcpu,true);
                        // collection is static, so the switch to public also applies to every
                        // later player-centered load.
                        collection=LeaderboardVariant.COLLECTION_PUBLIC;
                        if (isSignedIn()) lPerMovF();}
                    else{
                        reintentos++;
                        // A failure logged as no_data on the last allowed attempt is processed as
                        // an empty read, but only when there is no local record. This lets the
                        // chain still advance and submit a pending score.
                        if (e.getMessage().startsWith(Integer.toString(26504))&&reintentos==maxreint){
                            Depuracion2("no_data:" + initcpu,true);
                            if (isSignedIn()&&fpermov==defrec2) processResultPerMovF(null,null,false, false);
                        }
                        else if (isSignedIn() && reintentos < maxreint) lPerMovF();
                        else tim();
                    }
                }
            });

    }

    private void iPerMovF(){
        // Reads the player's own score from the public collection. This is used when the centered
        // entry belonged to someone else.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).loadCurrentPlayerLeaderboardScore(
                getString(R.string.leaderboard_mas_movimientos_faciles_CB),
                LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC
        ).addOnSuccessListener(this,new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScore) {
                // A null result is retried like a failure, within the same budget.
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

    private void processResultMejMovF(final AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData, final AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData, final boolean cargado, final boolean tiempoperso) {

        try {
            // Handles the fewest-moves (easy) step. It runs only while initcpu is 11, and on
            // success goes on to the most-moves board.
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
                    int tamp = fmejmov;
                    if (leido != -1) fmejmov = pfmejmov;
                    if (cargado) {
                        // get the user's ID from the leaderboard score

                        if (leaderboardScoresAnnotatedData.get().getScores().getCount() > 0) {
                            String playerId = leaderboardScoresAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId();
                            if (playerId.equals(cplayer)) {

                                int nota = (int) leaderboardScoresAnnotatedData.get().getScores().get(0).getRawScore();
                                if (nota < pfmejmov || pfmejmov == defrec2)
                                    fmejmov = nota;
                                if (leido == -1) leido = initcpu;

                            }
                            // if it is not, we will just return and load the current player's own score instead
                            else {
                                fmejmov = tamp;
                                if (isSignedIn()) iMejMovF();
                                return;
                            }
                        }

                    } else if (tiempoperso) {

                        if (leaderboardScoreAnnotatedData.get() != null) {
                            int nota = (int) leaderboardScoreAnnotatedData.get().getRawScore();
                            if (nota < pfmejmov || pfmejmov == defrec2)
                                fmejmov = nota;
                        }
                        if (leido == -1) leido = initcpu;

                    }

                    if (pfmejmov!=defrec2&&isSignedIn() && (leido!=-1||fmejmov==pfmejmov)) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(
                                getString(R.string.leaderboard_menos_movimientos_faciles_CB), pfmejmov);
                        pfmejmov=defrec2;
                        guardrecords(false);
                    }
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) lPerMovF();
                }
            }

            if (cargado) leaderboardScoresAnnotatedData.get().release();
        }
        catch (final SecurityException e){
            desconectabotones();
        }
    }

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
                        // Called with both flags false, no remote data is read, and the result
                        // rests only on leido and the pending value.
                        if (isSignedIn()&&fmejmov==defrec2) processResultMejMovF(null,null,false, false);
                    }
                    else if (isSignedIn() && reintentos < maxreint) lMejMovF();
                    else tim();
                }
            }
        });

    }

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

    private void processResultPerTmpF(final AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData, final AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData, final boolean cargado, final boolean tiempoperso) {

        try {
            // Handles the worst-time (easy) step. It runs only while initcpu is 10, and on success
            // goes on to the fewest-moves board.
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
                    int tamp = fpertmp;
                    if (leido != -1) fpertmp = pfpertmp;

                    if (cargado) {
                        // get the user's ID from the leaderboard score

                        if (leaderboardScoresAnnotatedData.get().getScores().getCount() > 0) {
                            String playerId = leaderboardScoresAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId();
                            if (playerId.equals(cplayer)) {

                                int nota = (int) leaderboardScoresAnnotatedData.get().getScores().get(0).getRawScore();
                                // Higher is better here. A pending value of -1 lets any
                                // non-negative remote score through.
                                if (nota > pfpertmp) fpertmp = nota;
                                if (leido == -1) leido = initcpu;

                            }
                            // if it is not, we will just return and load the current player's own score instead
                            else {
                                fpertmp = tamp;
                                if (isSignedIn()) iPerTmpF();
                                return;
                            }
                        }

                    } else if (tiempoperso) {

                        if (leaderboardScoreAnnotatedData.get() != null) {
                            int nota = (int) leaderboardScoreAnnotatedData.get().getRawScore();
                            if (nota > pfpertmp) fpertmp = nota;
                        }
                        if (leido == -1) leido = initcpu;

                    }

                    if (pfpertmp!=defrec2&&isSignedIn() && (leido!=-1||fpertmp==pfpertmp)) {
                         Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(
                                getString(R.string.leaderboard_peor_tiempo_faciles_CB), pfpertmp);
                         pfpertmp=defrec2;
                         guardrecords(false);
                    }
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) lMejMovF();
                }
            }

            if (cargado) leaderboardScoresAnnotatedData.get().release();
        }
        catch (final SecurityException e){
            desconectabotones();
        }
    }

    /**
     * Loads the best-time (hard) board. It follows the same fallback and retry rules as the easy
     * boards.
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
                        if (isSignedIn()&&dmejtmp==defrec2) processResultMejTmpD(null,null,false, false);
                    }
                    else if (isSignedIn() && reintentos < maxreint) lMejTmpD();
                    else tim();
                }
            }
        });

    }
}
