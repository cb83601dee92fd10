package com.selbeno.cartablanca;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Keeps the card game counters in step with Play Games leaderboards through a chain of steps keyed
 * by initcpu: 3 is partidas_jugadas_dificiles, 4 partidas_ganadas_dificiles, 5
 * partidas_perdidas_dificiles and 6 partidas_jugadas, followed by the partidas_ganadas load. Each
 * processResult method acts only when initcpu matches its own step, so a late or repeated callback
 * for a step already passed does nothing except release its buffer.
 */
public class recordutilsCB extends recordutils {
    static int adnpar;
    static int anpar;
    /**
     * The collection used for centered loads. It starts at 3 and becomes COLLECTION_PUBLIC after a
     * 26703 error.
     */
    static int collection = 3;
    static String cplayer = "";
    static int dnpar;
    static int dpargan;
    static int dparper;
    static int initcpu;
    /**
     * Holds -1 until some step reads a server score, then the initcpu value of that first step.
     * Once it is set, later steps start from the pending count and may submit.
     */
    static int leido = -1;
    /**
     * Attempts allowed before tim() is called. A load is reissued only while reintentos is below
     * this.
     */
    public static int maxreint = 3;
    static int npar;
    static int pargan;
    static int parper;
    static int pdnpar;
    static long pdparcpu;
    static int pdpargan;
    static int pdparper;
    static int pnpar;
    static long pparcpu;
    /**
     * A single counter shared by every load below. Each failure or empty result increments it, and
     * nothing below resets it.
     */
    int reintentos;
    /**
     * A step may continue after no_data only while its local counter equals this value.
     */
    int defrec = 0;

    /**
     * Loads the current player's own score on partidas_perdidas_dificiles. It is used when the
     * centered row belongs to someone else, and the result goes through the jugador path of
     * processResultPPD.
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
                        // A null result counts as a failed attempt. After maxreint attempts, or
                        // once signed out, tim() is called instead.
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
                if (!(isSignedIn()&&reintentos<maxreint))
                    tim();
                else
                    iPPD();
            }
        });
    }

    private void processResultPGD(AnnotatedData<LeaderboardsClient.LeaderboardScores> rec, AnnotatedData<LeaderboardScore> newrec,
                                  boolean nfri, boolean jugador)
    {

        // A SecurityException from the games clients ends the step through desconectabotones()
        // without advancing initcpu.
        try {
            if (initcpu == 4)
            {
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
                    int adpargan=dpargan;
                    if (leido!=-1)
                        dpargan=pdpargan;
                    if (nfri)
                    {
                        // An empty page skips the cplayer check and still advances. dpargan stays
                        // at the pending count, or at its earlier value when nothing has been
                        // read.
                        if (rec.get().getScores().getCount() > 0)
                        {
                            // The centered score is not the current player's: ask for the player's own score
                            if (!rec.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                dpargan=adpargan;
                                if (isSignedIn()) {
                                    iPGD();
                                }
                                return;
                            }

                            // Server total plus pending local wins. For example, 10 on the board
                            // and 2 pending submits 12.
                            dpargan=(int)(pdpargan+rec.get().getScores().get(0).getRawScore());
                            if (leido==-1) leido=initcpu;
                        }
                    }
                    else if (jugador)
                    {
                        // With no score on this board, dpargan keeps its value from above. leido
                        // is still set, so that value is submitted.
                        if (newrec.get()!=null) dpargan=(int)(pdpargan + newrec.get().getRawScore());
                        if (leido==-1) leido=initcpu;
                    }
                    // Submits only when pdparcpu is positive and a server value has been read
                    // (leido set) or the total equals the pending count. With nothing read yet, a
                    // total that differs from the pending count is not submitted.
                    if ((pdparcpu>0)&&(isSignedIn())&&((leido!=-1)||(dpargan==pdpargan)))
                    {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_partidas_ganadas_dificiles_CB), dpargan);
                        // The pending count is cleared and saved only after the submit is issued.
                        // A chain that stops before this point adds the same pending count again
                        // on the next run.
                        if (pdpargan>0) {
                            pdpargan=0;
                            guardrecords(false);
                        }
                    }
                    // initcpu advances even when nothing was submitted. The next board loads only
                    // while signed in, otherwise the chain stops here.
                    initcpu++;
                    actualizacpu();
                    // The achievements follow the combined win total. setStepsImmediate moves the
                    // incremental achievement to dpargan steps, and Play Games never lowers
                    // progress that is already higher.
                    if ((dpargan>0)&&(isSignedIn()&&(leido!=-1)))
                    {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .unlockImmediate(getString(R.string.achievement_ganar_partida_dificil_CB));
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .setStepsImmediate(getString(R.string.achievement_ganar_100_partidas_dificiles_CB), dpargan);
                    }
                    if (isSignedIn())
                        lPPD();
                }
            }
            // Reached by every path that does not return early, including ignored callbacks for
            // other steps, so the score buffer is released.
            if (nfri && rec != null)
                rec.get().release();
        } catch(SecurityException e) {desconectabotones();}
    }

    private void lPPD() {
        LeaderboardsClient leaderboardsClient =
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this));
        // Asks for a one-row page centered on the player, with forceReload true. That row is
        // compared with cplayer in processResultPPD before its score is used.
        leaderboardsClient.loadPlayerCenteredScores(getString(R.string.leaderboard_partidas_perdidas_dificiles_CB),
                LeaderboardVariant.TIME_SPAN_ALL_TIME,
                collection,1,true).addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboard) {
                processResultPPD(leaderboard, null, true, false);
            }
        }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A message starting with 26704 is logged as no_friends. It switches collection to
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
                    // A message starting with 26504 on the last allowed attempt is logged as
                    // no_data. The step then goes on with no server value only if dparper still
                    // equals defrec. Otherwise the chain ends here without calling tim(). Every
                    // other failure retries while signed in and under maxreint, and calls tim()
                    // after that.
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
                        if (isSignedIn()&&dparper==defrec)
                            processResultPPD(null,null,false,false);
                   }
                }
            }
        });
    }

    private void processResultPJD(AnnotatedData<LeaderboardsClient.LeaderboardScores> rec, AnnotatedData<LeaderboardScore> newrec,
                                  boolean nfri, boolean jugador)
    {

        try {
            if (initcpu == 3)
            {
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
                    // Reset first so an empty page, or a player with no score, counts the server
                    // value as 0.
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
                               return;
                           }
                           // getRawScore returns a long. The cast keeps the low 32 bits, so totals
                           // above Integer.MAX_VALUE wrap.
                           adnpar=(int)rec.get().getScores().get(0).getRawScore();
                           if (leido==-1) leido=initcpu;
                        }
                    }
                    else if (jugador)
                    {
                        if (newrec.get()!=null) adnpar=(int)(newrec.get().getRawScore());
                        if (leido==-1) leido=initcpu;
                    }
                    // Server played count plus pending. For example, 40 on the board and 3 pending
                    // submits 43.
                    dnpar=adnpar+pdnpar;
                    if ((pdparcpu > 0) && (isSignedIn()) && ((leido!=-1)||(dnpar==pdnpar)))
                    {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_partidas_jugadas_dificiles_CB), dnpar);

                        // After a submit, adnpar holds the submitted total (43 in the example)
                        // rather than the server's 40.
                        if (dnpar>adnpar)
                           adnpar=dnpar;
                        if (pdnpar>0) {
                            pdnpar = 0;
                            guardrecords(false);
                        }
                    }
                    // Advances to step 4 and loads partidas_ganadas_dificiles only while signed
                    // in.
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
     * The same fallback for partidas_ganadas_dificiles, feeding processResultPGD.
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
     * Centered one-row load for partidas_jugadas. It feeds processResultPJ, which acts only at
     * step 6.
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
        }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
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
                        // The no_data path continues only when npar equals defrec.
                        if (isSignedIn() && npar == defrec)
                            processResultPJ(null, null, false, false);
                    }
                }
            }
        });
    }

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
                                return;
                            }

                            dparper=(int)(pdparper+rec.get().getScores().get(0).getRawScore());
                            if (leido==-1) leido=initcpu;
                        }
                    }
                    else if (jugador)
                    {
                        if (newrec.get()!=null) dparper=(int)(pdparper + newrec.get().getRawScore());
                        if (leido==-1) leido=initcpu;
                    }
                    if ((pdparcpu>0)&&(isSignedIn())&&((leido!=-1)||(dparper==pdparper)))
                    {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_partidas_perdidas_dificiles_CB), dparper);
                        if (pdparper>0) {
                            pdparper=0;
                            guardrecords(false);
                        }
                    }
                    // Advances to step 6 and loads partidas_jugadas only while signed in.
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
     * Centered one-row load for partidas_ganadas, with the same retry and no_friends handling as
     * the other loads.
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
        }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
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
                        if (isSignedIn() && pargan == defrec)
                            processResultPG(null, null, false, false);
                    }
                }
            }
        });
    }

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
                               return;
                           }
                           anpar=(int)rec.get().getScores().get(0).getRawScore();
                           if (leido==-1) leido=initcpu;
                        }
                    }
                    else if (jugador)
                    {
                        if (newrec.get()!=null) anpar=(int)(newrec.get().getRawScore());
                        if (leido==-1) leido=initcpu;
                    }
                    // Same rule as dnpar, with pnpar as the pending count. The submit is gated by
                    // pparcpu instead of pdparcpu.
                    npar=anpar+pnpar;
                    if ((pparcpu > 0) && (isSignedIn()) && ((leido!=-1)||(npar==pnpar)))
                    {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_partidas_jugadas_CB), npar);

                        if (npar>anpar)
                           anpar=npar;
                        if (pnpar>0) {
                            pnpar = 0;
                            guardrecords(false);
                        }
                    }
                    // After step 6 the chain moves on to the centered load of partidas_ganadas.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                       lPG();
                }
            }
            if (nfri && rec != null)
                rec.get().release();
        } catch(SecurityException e) {desconectabotones();}
    }

    /**
     * Centered one-row load for partidas_perdidas. It continues on no_data only when parper equals
     * defrec.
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
        }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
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
                        if (isSignedIn() && parper == defrec)
                            processResultPP(null, null, false, false);
                    }
                }
            }
        });
    }

}
