package com.selbeno.cartablanca;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Syncs local records with Play Games leaderboards and achievements, one leaderboard per initcpu
 * step. Each leaderboard has a player-centered loader (l...), a direct current-player loader
 * (i...) and a processResult method that merges, submits and advances.
 */
public class recordutilsCB extends recordutils {
    /**
     * The plain fields hold the current records. The p-prefixed ones hold pending local scores
     * still to submit; d-prefixed fields hold their own separate pair of records. All use defrec2
     * as "none".
     */
    static int pertmp;
    static int mejtmp;
    static int permov;
    static int mejmov;
    static int dpertmp;
    static int dpermov;
    static int pdpertmp;
    static int pdpermov;
    static int pmejtmp;
    static int pmejmov;
    /**
     * Sentinel for "no record/no pending score". It is compared against both current and pending
     * values.
     */
    int defrec2 = -1;
    static int initcpu;
    /**
     * Collection passed to player-centered loads. It is replaced by COLLECTION_PUBLIC after a
     * 26703 failure.
     */
    static int collection = 3;
    static String cplayer = "";
    /**
     * Stays -1 until the first step that reads a server score, then holds that step's initcpu. It
     * gates the record rebuild, achievements and submission.
     */
    static int leido = -1;
    /**
     * One retry counter shared by all loaders in the chain. When it reaches maxreint, tim() is
     * called instead of retrying.
     */
    int reintentos;
    public static int maxreint = 3;


    /**
     * Loads the best-time leaderboard centered on the player, one score, force-reloaded. Results
     * go to processResultMejTmp as a list result (forcedError true).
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
                // On the 26703 prefix the collection falls back to public and the same load is
                // repeated without counting a retry. Because collection is static, every later
                // player-centered load also uses public.
                if (e.getMessage().startsWith(Integer.toString(26703))) {
                    Depuracion2("no_friends:" + initcpu, true);
                    collection = LeaderboardVariant.COLLECTION_PUBLIC;
                    if (isSignedIn())
                        lMejTmp();
                } else {
                    reintentos++;
                    // The 26504 prefix ends the chain only when the shared retry counter hits
                    // maxreint exactly. Even then the step is finished without server data only if
                    // no local record exists (mejtmp == defrec2).
                    if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                        Depuracion2("no_data:" + initcpu, true);
                        if (isSignedIn()) {
                            if (mejtmp == defrec2) {
                                // Null data with both flags false skips the server merge but still
                                // submits a matching pending value and advances the step.
                                processResultMejTmp(null, null, false, false);
                            }
                        }
                    } else {
                        // Other failures retry the same load until maxreint, then hand over to
                        // tim().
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
     * Fallback when the centered list does not start with this player. It reads the player's own
     * score from the public collection.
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
                        // A null result is retried like a failure and consumes a retry.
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
     * Same flow as lMejTmp for the most-moves leaderboard, feeding processResultPerMov.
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
     * Direct current-player fallback for the most-moves leaderboard.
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
     * time, then chains to lPerTmp. forcedError marks a list result and forcedScore a single-score
     * result. With both false, no server value is merged.
     */
    private void processResultMejTmp(@Nullable AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScores,
                                     @Nullable AnnotatedData<LeaderboardScore> m_Score,
                                     boolean forcedError, boolean forcedScore) {
        try {
            // Each processResult method acts only at its own initcpu step. Here that is 17, and it
            // advances to 18 before chaining to the next leaderboard. A result arriving at another
            // step does no score work.
            if (initcpu == 17) {
                // A list result that arrived null is retried with the loader matching forcedScore.
                if (leaderboardScores == null && forcedError) {
                    if (forcedScore) {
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
                    // Saved so it can be restored if the list result turns out to belong to
                    // another player.
                    int tempbest = mejtmp;
                    // Once any step has read a server score (leido != -1), the shown record is
                    // rebuilt from the pending local value and then merged with the server value.
                    // Before that, the stored value is kept untouched.
                    if (leido != -1) {
                        mejtmp = pmejtmp;
                    }
                    if (forcedError) {
                        if ((leaderboardScores.get().getScores().getCount()) > 0) {
                            // Scores are loaded centered on the player with one result, so entry 0
                            // may belong to someone else. In that case the value read from
                            // tempbest is put back and the direct single-score load takes over.
                            // This return skips the step advance, which iMejTmp's result then
                            // performs.
                            if (!(leaderboardScores.get().getScores().get(0).getScoreHolder().getPlayerId()).equals(cplayer)) {
                                mejtmp = tempbest;
                                if (isSignedIn())
                                    iMejTmp();
                                return;
                            }
                            int mejor = (int) (leaderboardScores.get().getScores().get(0).getRawScore());
                            // Lower is better here. The server value wins only if it beats the
                            // pending one or no pending one exists. Example: pmejtmp 95 and server
                            // 80 give mejtmp 80.
                            if (mejor < pmejtmp || pmejtmp == defrec2)
                                mejtmp = mejor;
                            if (leido == -1)
                                leido = initcpu;
                        }
                    } else if (forcedScore) {
                        // A single-score result may hold no score for this player. The read still
                        // counts, so leido is set either way.
                        if (m_Score.get() != null) {
                            int mejor = (int) (m_Score.get().getRawScore());
                            if (mejor < pmejtmp || pmejtmp == defrec2)
                                mejtmp = mejor;
                        }
                        if (leido == -1)
                            leido = initcpu;
                    }
                    if (leido != -1) {
                        // All tiers at or under the value unlock together. A best time of 45
                        // unlocks the 60, 120 and 180 achievements. defrec2 is excluded so "no
                        // record" never unlocks.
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
                    if (pmejtmp != defrec2) {
                        // A pending score is submitted only after a server read this session, or
                        // when it already equals the current record. Example: leido -1, mejtmp
                        // 100, pmejtmp 100 submits 100. After submitting, the pending value is
                        // cleared to defrec2 and guardrecords(false) persists that, so it is not
                        // sent twice.
                        if (isSignedIn() && (leido != -1 || mejtmp == pmejtmp)) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_tiempo_CB), pmejtmp);
                            pmejtmp = defrec2;
                            guardrecords(false);
                        }
                    }
                    // The step is advanced and the next load is started only after the merge and
                    // submit, so the steps run one at a time in a fixed order.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lPerTmp();
                }
            }
            // Releases the score buffer of a list result once it has been read.
            if (forcedError)
                leaderboardScores.get().release();
        } catch (SecurityException ex) {
            desconectabotones();
        }
    }

    /**
     * Step 14: merges the worst-time value, submits any pending one, then chains to lMejMovD.
     * Higher is kept here, the reverse of the best-time steps.
     */
    private void processResultPerTmpD(@Nullable AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScores,
                                      @Nullable AnnotatedData<LeaderboardScore> m_Score,
                                      boolean forcedError, boolean forcedScore) {
        try {
            if (initcpu == 14) {
                if (leaderboardScores == null && forcedError) {
                    if (forcedScore) {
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
                    int tempperort = dpertmp;
                    if (leido != -1) {
                        dpertmp = pdpertmp;
                    }
                    if (forcedError) {
                        if ((leaderboardScores.get().getScores().getCount()) > 0) {
                            if (!(leaderboardScores.get().getScores().get(0).getScoreHolder().getPlayerId()).equals(cplayer)) {
                                dpertmp = tempperort;
                                if (isSignedIn())
                                    iPerTmpD();
                                return;
                            }
                            int peor = (int) (leaderboardScores.get().getScores().get(0).getRawScore());
                            // The server value replaces the pending one only when it is larger.
                            // There is no defrec2 check, since any real value exceeds -1.
                            if (peor > pdpertmp)
                                dpertmp = peor;
                            if (leido == -1)
                                leido = initcpu;
                        }
                    } else if (forcedScore) {
                        if (m_Score.get() != null) {
                            int peor = (int) (m_Score.get().getRawScore());
                            if (peor > pdpertmp)
                                dpertmp = peor;
                        }
                        if (leido == -1)
                            leido = initcpu;
                    }
                    if (pdpertmp != defrec2) {
                        if (isSignedIn() && (leido != -1 || dpertmp == pdpertmp)) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_peor_tiempo_dificiles_CB), pdpertmp);
                            pdpertmp = defrec2;
                            guardrecords(false);
                        }
                    }
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lMejMovD();
                }
            }
            if (forcedError)
                leaderboardScores.get().release();
        } catch (SecurityException ex) {
            desconectabotones();
        }
    }

    /**
     * Loads the worst-time leaderboard centered on the player. Results go to processResultPerTmp.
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
                            // Finishing without server data is allowed only when no local worst
                            // time exists.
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
     * Direct current-player fallback for the worst-time leaderboard.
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
     * Step 16: merges the value for the most-moves difficult leaderboard, submits any pending one,
     * then chains to lMejTmp, which runs step 17.
     */
    private void processResultPerMovD(@Nullable AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScores,
                                      @Nullable AnnotatedData<LeaderboardScore> m_Score,
                                      boolean forcedError, boolean forcedScore) {
        try {
            if (initcpu == 16) {
                if (leaderboardScores == null && forcedError) {
                    if (forcedScore) {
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
                    int tempmas = dpermov;
                    if (leido != -1) {
                        dpermov = pdpermov;
                    }
                    if (forcedError) {
                        if ((leaderboardScores.get().getScores().getCount()) > 0) {
                            if (!(leaderboardScores.get().getScores().get(0).getScoreHolder().getPlayerId()).equals(cplayer)) {
                                dpermov = tempmas;
                                if (isSignedIn())
                                    iPerMovD();
                                return;
                            }
                            int mas = (int) (leaderboardScores.get().getScores().get(0).getRawScore());
                            // Larger wins, as with the worst-time value.
                            if (mas > pdpermov)
                                dpermov = mas;
                            if (leido == -1)
                                leido = initcpu;
                        }
                    } else if (forcedScore) {
                        if (m_Score.get() != null) {
                            int mas = (int) (m_Score.get().getRawScore());
                            if (mas > pdpermov)
                                dpermov = mas;
                        }
                        if (leido == -1)
                            leido = initcpu;
                    }

                    if (pdpermov != defrec2) {
                        if (isSignedIn() && (leido != -1 || dpermov == pdpermov)) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mas_movimientos_dificiles_CB), pdpermov);
                            pdpermov = defrec2;
                            guardrecords(false);
                        }
                    }
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lMejTmp();
                }
            }
            if (forcedError) leaderboardScores.get().release();
        } catch (SecurityException ex) {
            desconectabotones();
        }
    }

    /**
     * Step 19: merges fewest moves, unlocks move achievements, submits any pending value, then
     * chains to lPerMov.
     */
    private void processResultMejMov(@Nullable AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScores,
                                     @Nullable AnnotatedData<LeaderboardScore> m_Score,
                                     boolean forcedError, boolean forcedScore) {
        try {
            if (initcpu == 19) {
                if (leaderboardScores == null && forcedError) {
                    if (forcedScore) {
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
                    int tempmej = mejmov;
                    if (leido != -1) {
                        mejmov = pmejmov;
                    }
                    if (forcedError) {
                        if ((leaderboardScores.get().getScores().getCount()) > 0) {
                            if (!(leaderboardScores.get().getScores().get(0).getScoreHolder().getPlayerId()).equals(cplayer)) {
                                mejmov = tempmej;
                                if (isSignedIn())
                                    iMejMov();
                                return;
                            }
                            int mejor = (int) (leaderboardScores.get().getScores().get(0).getRawScore());
                            // Lower is better. Example: pmejmov 60 and server 42 give mejmov 42.
                            if (mejor < pmejmov || pmejmov == defrec2)
                                mejmov = mejor;
                            if (leido == -1)
                                leido = initcpu;
                        }
                    } else if (forcedScore) {
                        if (m_Score.get() != null) {
                            int mejor = (int) (m_Score.get().getRawScore());
                            if (mejor < pmejmov || pmejmov == defrec2)
                                mejmov = mejor;
                        }
                        if (leido == -1)
                            leido = initcpu;
                    }
                    if (leido != -1) {
                        // Both move tiers unlock together when met. A value of 30 unlocks the 35
                        // and 50 achievements.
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
                    if (pmejmov != defrec2) {
                        if (isSignedIn() && (leido != -1 || mejmov == pmejmov)) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_menos_movimientos_CB), pmejmov);
                            pmejmov = defrec2;
                            guardrecords(false);
                        }
                    }
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn())
                        lPerMov();
                }
            }
            if (forcedError) leaderboardScores.get().release();
        } catch (SecurityException ex) {
            desconectabotones();
        }

    }

}
