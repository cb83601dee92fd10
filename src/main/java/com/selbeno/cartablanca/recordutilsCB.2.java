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
 * Reads the game counters from leaderboards one board per stage, chained through callbacks. Each
 * stage adds any pending local count to the total it reads, submits the result when allowed, then
 * starts the next board.
 */
public class recordutilsCB extends recordutils {
    /**
     * A local total equal to this value is the only case where a no_data failure on the last
     * attempt is processed as an empty board.
     */
    int defrec = 0;
    /**
     * Stage 0 reads easy games played, 1 reads easy games won and 2 reads easy games lost. After
     * stage 2 the hard games played board is loaded. Each processResult method acts only when this
     * matches its own stage.
     */
    static int initcpu = 0; // Paso actual de la carga de leaderboards
    /**
     * Starts at 3. A failure message starting with 26703 sets it to 0. Because it is static, later
     * stages and later loads keep using 0.
     */
    static int collection = 3; // Coleccion de jugadores de la que se obtienen los scores (0 = publica)
    public static int maxreint = 3; // Numero de reintentos  de carga de la lista de scores
    /**
     * Stays -1 until some board has been read. It then holds the stage number of the first board
     * read, and later stages only test it against -1.
     */
    static int leido = -1; //Indica si el device ha leido el leaderboard
    static String cplayer = "";//playerid
    static long pfparcpu = 0;// Mayor que 0 si hay contadores pendientes de cpu que enviar
    static int pfpargan = 0; // Partidas persentes ganadas faciles a nivel de fichero
    static int pfparper = 0; // Partidas persentes perdidas faciles a nivel de fichero
    static int dpargan = 0; // Partidas ganadas dificiles
    static int fparper = 0; // Aux. Partidas perdidas en la maquina almacenada
    static int fpargan = 0; // Aux. Partidas ganadas en la maquina almacenada
    static int fnpar = 0; // “Partidas Jugadas Eficil” en la maquina almacenada + nuevas partidas jugadas
    static int afnpar = 0; // Partidas Jugadas Eficil en la maquina almacenada
    static int dnpar = 0; // Partidas Jugadas Dificil
    static int pfnpar = 0; // Partidas Jugadas Faciles pendientes
    /**
     * One counter shared by every stage and by both the list load and the single-score load.
     */
    int reintentos;

    /**
     * Loads the player-centered row of the easy games played board, forcing a reload and using the
     * current collection.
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
                        // A message starting with 26703 is logged as no_friends. The load is
                        // repeated with collection 0, and this retry does not increase reintentos.
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion2("no_friends:" + initcpu, false);
                            collection = 0;
                            if (isSignedIn()) lPJF();
                        } else {
                            reintentos++;
                            // A message starting with 26504 is logged as no_data only when it
                            // arrives on the final attempt. It is then processed as an empty
                            // board, and only if the local total equals defrec.
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion2("no_data:" + initcpu, false);
                                // With no data, fnpar becomes pfnpar. For example, 3 pending games
                                // are submitted as 3 when pfparcpu > 0.
                                if (isSignedIn() && fnpar == defrec) processResultPJF(null, null, false, false);
                            } else {
                                // Any other failure is retried while attempts remain. Once
                                // reintentos reaches maxreint, or sign-in is lost, tim() is called
                                // instead.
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
     * Fallback for stage 0 that reads only the current player's score. A null result counts as a
     * failed attempt, just like a failure callback.
     */
    private void iPJF() {
        // get the leaderboard
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_jugadas_faciles_CB),LeaderboardVariant.TIME_SPAN_ALL_TIME,0)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<com.google.android.gms.games.leaderboard.LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<com.google.android.gms.games.leaderboard.LeaderboardScore> dataOrAnnotatedData) {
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
     * Same sequence as lPJF, for the easy games won board. The no_data case is processed only when
     * fpargan equals defrec.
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
     * Single-score fallback for stage 1. It uses the same retry rules as iPJF.
     */
    private void iPGF() {
        // get the leaderboard
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_ganadas_faciles_CB),LeaderboardVariant.TIME_SPAN_ALL_TIME,0)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<com.google.android.gms.games.leaderboard.LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<com.google.android.gms.games.leaderboard.LeaderboardScore> dataOrAnnotatedData) {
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
     * Stage 0 handler. The list path passes listado=true with a score buffer. The single-score
     * path passes a single-score result. The no-data path passes nulls and both flags false, so
     * the leaderboard value counts as 0.
     */
    private void processResultPJF(final AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrAnnotatedData, final AnnotatedData<com.google.android.gms.games.leaderboard.LeaderboardScore> dataOrAnnotatedData2,boolean listado, boolean individual) {
        try {
            // A result arriving when the chain is at another stage is ignored here, apart from
            // releasing its buffer.
            if (initcpu == 0) {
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
                    afnpar = 0;
                    if (listado) {
                        if (dataOrAnnotatedData.get().getScores().getCount() > 0) {
                            // The list asks for one player-centered row, and that row may belong
                            // to someone else. In that case it falls back to reading the current
                            // player's own score. The return leaves initcpu unchanged, so the
                            // fallback is processed as stage 0.
                            if (!dataOrAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                if (isSignedIn()) iPJF();
                                return;
                            }
                            afnpar = (int) (dataOrAnnotatedData.get().getScores().get(0).getRawScore());//Partidas Jugadas totales
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (individual) {
                        // A null score means the player has no entry on this board. afnpar stays
                        // 0, but the board still counts as read.
                        if (dataOrAnnotatedData2.get() != null)
                            afnpar = (int) (dataOrAnnotatedData2.get().getRawScore());
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    // Leaderboard total plus the easy games pending on this device. For example,
                    // 40 on the board and 3 pending gives 43.
                    fnpar = afnpar + pfnpar;
                    if (pfparcpu > 0 && isSignedIn()) {
                        // Submits only once some board has been read, or when the board value is 0
                        // so the total is just the pending count. This keeps a stored local total
                        // from being sent when nothing was read.
                        if (leido != -1 || pfnpar == fnpar) {// Grava Partidas Jugadas Faciles
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_partidas_jugadas_faciles_CB), fnpar);
                            // Keeps afnpar at least equal to the value just submitted.
                            if (fnpar > afnpar) afnpar = fnpar;
                            // Pending games are cleared only inside the submit branch. If nothing
                            // was submitted, they stay pending for a later pass.
                            if (pfnpar > 0) {
                                pfnpar = 0;
                                guardrecords(false);
                            }
                        }
                    }
                    // The stage must advance before the next board loads, so that the next
                    // handler's stage check matches.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) lPGF();
                }
            }//initcpu=0 (partidas jugadas eficiles)
            // Only list results carry a buffer to release. The single-score and no-data paths pass
            // listado=false.
            if (listado) dataOrAnnotatedData.get().release();
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Same sequence as lPJF, for the easy games lost board. The no_data case is processed only
     * when fparper equals defrec.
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
     * Single-score fallback for stage 2. It uses the same retry rules as iPJF.
     */
    private void iPPF() {
        // get the leaderboard
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_perdidas_faciles_CB),LeaderboardVariant.TIME_SPAN_ALL_TIME,0)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<com.google.android.gms.games.leaderboard.LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<com.google.android.gms.games.leaderboard.LeaderboardScore> dataOrAnnotatedData) {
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
     * Stage 1 handler. It follows the same rules as processResultPJF, except that fpargan itself
     * holds the total that is submitted.
     */
    private void processResultPGF(final AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrAnnotatedData, final AnnotatedData<com.google.android.gms.games.leaderboard.LeaderboardScore> dataOrAnnotatedData2,boolean listado, boolean individual) {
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
                    // On a player mismatch, fpargan is put back to this value so the change made
                    // just below does not persist into the fallback.
                    int savedFpargan = fpargan;
                    // Once some board has been read, the total starts from the pending count
                    // alone. An empty list then gives total = pending; for example, 2 pending
                    // games gives 2.
                    if (leido!=-1) fpargan = pfpargan;
                    if (listado) {
                        if (dataOrAnnotatedData.get().getScores().getCount() > 0) {
                            if (!dataOrAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                fpargan = savedFpargan;
                                if(isSignedIn()) iPGF();
                                return;
                            }
                            // Pending wins plus the leaderboard value. For example, 2 pending and
                            // 10 on the board gives 12.
                            fpargan = (int) (pfpargan+dataOrAnnotatedData.get().getScores().get(0).getRawScore());//Partidas Ganadas totales
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (individual) {
                        // When the player has no score, fpargan keeps the value set above.
                        if(dataOrAnnotatedData2.get()!=null) fpargan = (int) (pfpargan+dataOrAnnotatedData2.get().getRawScore());
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    if (pfparcpu>0 && isSignedIn()){
                        // Same submit rule as stage 0: some board has been read, or the total
                        // equals the pending count.
                        if (leido!=-1 || fpargan==pfpargan) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_partidas_ganadas_faciles_CB), fpargan);
                            if (pfpargan>0) {
                                pfpargan = 0;
                                guardrecords(false);
                            }
                        }
                    }
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) lPPF();
                }
            }//initcpu=1 (partidas ganadas eficiles)
            // Releases the list buffer. This is skipped on the player-mismatch return above.
            if (listado) dataOrAnnotatedData.get().release();
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Same sequence as lPJF, for the hard games played board. The no_data case is processed only
     * when dnpar equals defrec.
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
     * Single-score fallback for the hard games played board. It uses the same retry rules as iPJF.
     */
    private void iPJD() {
        // get the leaderboard
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_partidas_jugadas_dificiles_CB),LeaderboardVariant.TIME_SPAN_ALL_TIME,0)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<com.google.android.gms.games.leaderboard.LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<com.google.android.gms.games.leaderboard.LeaderboardScore> dataOrAnnotatedData) {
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
     * Stage 2 handler. It mirrors processResultPGF, using fparper and pfparper.
     */
    private void processResultPPF(final AnnotatedData<LeaderboardsClient.LeaderboardScores> dataOrAnnotatedData, final AnnotatedData<com.google.android.gms.games.leaderboard.LeaderboardScore> dataOrAnnotatedData2,boolean listado, boolean individual) {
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
                    // Restored on a player mismatch so the fallback starts from the value held
                    // before this pass.
                    int savedFparper = fparper;
                    if (leido!=-1) fparper = pfparper;
                    if (listado) {
                        if (dataOrAnnotatedData.get().getScores().getCount() > 0) {
                            if (!dataOrAnnotatedData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                fparper = savedFparper;
                                if (isSignedIn()) iPPF();
                                return;
                            }
                            // Pending losses plus the leaderboard value. For example, 1 pending
                            // and 7 on the board gives 8.
                            fparper = (int) (pfparper+dataOrAnnotatedData.get().getScores().get(0).getRawScore());//Partidas Perdidas totales
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                    } else if (individual) {
                        if(dataOrAnnotatedData2.get()!=null) fparper = (int) (pfparper+dataOrAnnotatedData2.get().getRawScore());
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                    if (pfparcpu > 0 && isSignedIn()) {
                        if (leido != -1 || fparper == pfparper) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_partidas_perdidas_faciles_CB), fparper);
                            if (pfparper > 0) {
                                pfparper = 0;
                                guardrecords(false);
                            }
                        }
                    }
                    initcpu++;
                    actualizacpu();
                    // After the easy boards, the chain moves on to the hard games played board.
                    if (isSignedIn()) lPJD();
                }
            }//initcpu=2 (partidas perdidas eficiles)
            if (listado) dataOrAnnotatedData.get().release();
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Same sequence as lPJF, for the hard games won board. The no_data case is processed only when
     * dpargan equals defrec.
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

}
