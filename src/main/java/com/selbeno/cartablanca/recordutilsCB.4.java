package com.selbeno.cartablanca;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Leaderboard sync for this game mode. It runs as a chain of steps gated by initcpu: each step
 * loads one leaderboard, merges it with locally pending amounts, submits the merged value, then
 * advances initcpu and starts the next load. The retry counter reintentos is shared by all steps
 * and is never reset here.
 */
public class recordutilsCB extends recordutils {

    /**
     * Retry budget for a step. A failed or empty load is retried while signed in and reintentos
     * stays below this; after that tim() is called instead.
     */
    public static int maxreint=3;
    static int initcpu;


    int reintentos;
    /**
     * Marks a record field that has nothing pending to submit. actpend skips any record field
     * equal to this value and resets the field to it after submitting.
     */
    int defrec2=-1;

    static int fnpar;
    static int fpargan;
    static int fparper;
    static int fmejtmp;
    static int fpertmp;

    static int dnpar;
    static int dpargan;
    static int dparper;

    static int npar;
    static int pargan;
    static int parper;

    static int apargan;
    static int aparper;

    static int ppargan;
    static int pparper;


    static long pparcpu;

    static int pfnpar;
    static int pfpargan;
    static int pfparper;
    static int pfmejtmp;
    static int pfpertmp;
    static int pfmejmov;
    static int pfpermov;

    static int pdnpar;
    static int pdpargan;
    static int pdparper;
    static int pdmejtmp;
    static int pdpertmp;
    static int pdmejmov;
    static int pdpermov;

    static int pnpar;
    static int pmejtmp;
    static int ppertmp;
    static int pmejmov;
    static int ppermov;

    /**
     * Holds the initcpu step at which a leaderboard value was first read. -1 means no value has
     * been read yet. Submissions and achievement updates depend on it.
     */
    static int leido=-1;
    /**
     * Compared with the player id of the first centered score. That score is only used when it
     * belongs to this player.
     */
    static String cplayer="";
    /**
     * Collection passed to the player-centered loads. It drops to 0 after the 26703 failure and
     * stays 0 for every later load, because the field is static.
     */
    static int collection=3;

    /**
     * Loads only the current player's own score, as a fallback when the centered list does not
     * start with this player. A null result and a failure share the same retry budget.
     */
    private void iPP() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_perdidas_CB), 2, 0)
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
     * Step 7 of the chain; any other initcpu value skips the merge entirely. csc means res came
     * from a player-centered load, and cc means ccr came from a current-player load. On success it
     * moves on to step 8 through lPP().
     */
    private void processResultPG(AnnotatedData<LeaderboardsClient.LeaderboardScores> res, AnnotatedData<LeaderboardScore> ccr, boolean csc, boolean cc) {
        try {
            if (initcpu==7) {
                // A centered load that returned nothing is retried by the loader it came from, as
                // long as the shared budget allows.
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
                    apargan=0;
                    if (csc) {
                        if (res.get().getScores().getCount() > 0) {
                            // The first centered entry belongs to someone else, so this is retried
                            // through iPG() and the method exits early. initcpu stays at 7, so the
                            // retried result is still accepted.
                            if (!res.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                if (isSignedIn()) {
                                    iPG();
                                }
                                return;
                            }
                            Depuracion2("l0:" + pargan + " " + ppargan + " " + apargan + "("+ res.get().getScores().get(0).getRawScore() + ")",false);
                            // Server value for this player; ppargan holds wins not yet submitted.
                            apargan = (int) res.get().getScores().get(0).getRawScore();
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (cc) {
                            if (ccr.get() != null) {
                                apargan = (int) (ppargan + ccr.get().getRawScore());
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                    }
                    Depuracion2("l1:" + pargan + " " + ppargan + " " + apargan,false);
                    // Merged total is server value plus pending. For example, 10 on the server
                    // with 3 pending gives 13.
                    pargan=apargan+ppargan;
                    Depuracion2("l2:" + pargan + " " + ppargan + " " + apargan,false);
                    // Submits only when something was read, or when nothing was read and the total
                    // is just the pending part (apargan 0). This avoids overwriting a server value
                    // with a partial count.
                    if (pparcpu > 0 && (leido != -1 || pargan==ppargan) && isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_partidas_ganadas_CB), pargan);
                        if (pargan > apargan) {
                            apargan = pargan;
                        }
                        // The pending wins are now included in the submitted total. Clearing and
                        // saving them keeps them from being added again on a later sync.
                        if (ppargan > 0) {
                                ppargan = 0;
                                guardrecords(false);
                        }
                    }
                    // Advancing initcpu is what lets processResultPP accept its result. It must
                    // happen before lPP() starts.
                    initcpu++;
                    actualizacpu();
                    if (pargan > 0 && isSignedIn()) {
                        // Achievement steps are set to the merged total only after a real
                        // leaderboard read.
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
            // Releases the centered score buffer. A current-player result has no buffer to release
            // here.
            if (csc) res.get().release();
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Loads the player-centered score list for this leaderboard, asking for one result.
     */
    private void lMejTmpF() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_mejor_tiempo_faciles_CB), 2, collection ,1, true)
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
                            // On the 26504 failure, the logged "no_data" case, the last allowed
                            // attempt goes through processing with no data, but only if the local
                            // record is still equal to defrec2. Otherwise nothing more is called
                            // from this branch.
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                                Depuracion2("no_data:" + initcpu, true);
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

    private void iMejTmpF() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_mejor_tiempo_faciles_CB), 2, 0)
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
     * Step 8, with the same structure as processResultPG but for losses. On success it starts
     * lMejTmpF().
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
                    aparper=0;
                    if (csc) {
                        if (res.get().getScores().getCount() > 0) {
                            // Not this player's entry, so this falls back to iPP() without
                            // advancing initcpu.
                            if (!res.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                if (isSignedIn()) {
                                    iPP();
                                }
                                return;
                            }
                            aparper = (int) (res.get().getScores().get(0).getRawScore());
                            if(leido==-1) {
                                leido=initcpu;
                            }
                        }
                    } else if (cc) {
                            if (ccr.get() != null) {
                                aparper = (int) (pparper + ccr.get().getRawScore());
                            }
                        if(leido==-1) {
                            leido=initcpu;
                        }
                    }
                    // Merged losses are the server value plus pending. For example, 4 read plus 2
                    // pending gives 6.
                    parper=aparper+pparper;
                    // Same submit rule as the wins step: only when a value was read, or when the
                    // total is purely the pending part.
                    if (pparcpu>0 && (leido!=-1 || parper==pparper) && isSignedIn()) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .submitScore(getString(R.string.leaderboard_partidas_perdidas_CB), parper);
                        if(parper>aparper) {
                            aparper=parper;
                        }
                        // Clears pending losses and saves them once they are included in the
                        // submitted total.
                        if (pparper>0) {
                            pparper = 0;
                            guardrecords(false);
                        }
                    }
                    // Must run before lMejTmpF(), so the next step's result is accepted.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lMejTmpF();
                    }
                }
            }
            if (csc) res.get().release();
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    private void lPerTmpF() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_peor_tiempo_faciles_CB), 2, collection ,1, true)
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
                            // Same rule as lMejTmpF: on the last attempt with the 26504 failure,
                            // processing without data happens only while fpertmp is still equal to
                            // defrec2.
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

    private void iPerTmpF() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_peor_tiempo_faciles_CB), 2, 0)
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
     * Flushes pending leaderboard updates while signed in. For counters, a positive pending amount
     * triggers a submit of the full total (for example fnpar), not the pending amount itself, and
     * the pending amount is then zeroed. For records, any value other than defrec2 is submitted as
     * is and then reset to defrec2. Pending values are cleared right after the submit call,
     * without waiting for its result.
     */
    protected void actpend() {
        if (isSignedIn()) {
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

}
