package com.selbeno.cartablanca;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import java.util.Timer;

/**
 * Juego del solitario
 */
public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {

    /** Lista de jugadas */
    recordutils.tjugada jugada;
    /** Carta seleccionada */
    int selc;
    /** Mazo seleccionado */
    int selm;
    /** Indica si se está en modo demostración */
    boolean demostracion;
    /** Valor más alto colocado de cada palo */
    int maxf[]=new int[4];
    /** Cartas de cada mazo */
    tcarta cartam[][];
    /** Número de cartas de cada mazo */
    int ncm[];
    /** Número de cartas de la baraja */
    int pbaraja = 52;
    /** Movimientos */
    int movs;
    /**
     * Time of the current game, compared against 60, 120 and 180 for the time achievements and
     * stored in the time records.
     */
    int tiempo;
    /** ID del juego de numeros */
    long numrep;
    /** Cartas extra */
    tcarta carext[]=new tcarta[4];

    // Movimiento recomendado

    /** Mazo de origen */
    int recm;
    /** Carta de origen */
    int recc;
    /** Destino */
    int recd;

    /** Imágenes de las cartas del mazo */
    ImageView [][]Icartasm;

    /** Diálogo de fin de partida */
    AlertDialog alertDialog;
    /** Indica salida */
    boolean salir;
    /** Temporizador */
    Timer timer;

    /**
     * Ends the game. cont decides whether it counts as played and is saved; retrodecir true means
     * a win; icont takes the game number from preferences. Demo games only call salir at the end.
     */
    public void ganpar(boolean cont, boolean retrodecir, boolean icont) {
        // The timer is stopped first so no further scheduled task runs while the results are
        // recorded. It is nulled so later code sees no timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        int i = 0;
        boolean difnum = false, facnum = false;
        // Computed once, before any counter below changes. While any pending win or loss counter
        // is nonzero, no score is sent in this call; each result adds to its pending counter
        // instead. The pending played counters (pnpar, pfnpar, pdnpar) are not part of this sum.
        long analizarppar = ppargan + pparper + pfpargan + pfparper + pdpargan + pdparper;
        // Revisar si se trata de una partida numerada fácil o difícil
        if (numrep > 0) {
            // A number listed in both tables sets both flags and is counted in both groups.
            for (i = 0; i < faciles.length; i++)
                if (faciles[i] == numrep) facnum = true;
            for (i = 0; i < dificiles.length; i++)
                if (dificiles[i] == numrep) difnum = true;
        }
        if (!demostracion && cont) {
            // Partida jugada
            npar++;
            if (isSignedIn() && leido == 0 && initcpu >= minrec && analizarppar == 0)
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_jugadas), npar);
            else pnpar++; // Pendiente de enviar
            if (facnum) {
                // Partida fácil jugada
                fnpar++;
                if (isSignedIn() && leido == 0 && initcpu >= minrec && analizarppar == 0)
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_jugadas_faciles), fnpar);
                else pfnpar++; // Pendiente de enviar
            }
            if (difnum) {
                // Partida difícil jugada
                dnpar++;
                if (isSignedIn() && leido == 0 && initcpu >= minrec && analizarppar == 0)
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_jugadas_dificiles), dnpar);
                else pdnpar++; // Pendiente de enviar
            }
            // Juego de número
            if (icont ? getSharedPreferences("Cartablanca", MODE_PRIVATE).getLong("numrep", 0) > 0 : numrep > 0) {
                // Probar si ya se ha jugado el juego
                tjugada ali = jugada;
                // When icont is true, the game number comes from the "numrep" preference rather
                // than the field.
                boolean enc = false;
                // Walks from the newest entry back through ant. If no entry matches, a new head
                // entry is pushed with num 1 and gan 1 for a win or 0 for a loss.
                while (ali != null && !enc) {
                    // Si existe incrementar juego
                    if (ali.juego == (icont ? getSharedPreferences("Cartablanca", MODE_PRIVATE).getLong("numrep", 0) : numrep)) {
                        ali.num++;
                        if (retrodecir) ali.gan++;
                        enc = true;
                    } else
                        // Cogiendo juego anterior
                        ali = ali.ant;
                }
                // Si es un juego nuevo
                if (!enc) {
                    // Nueva jugada de partida ganada
                    if (retrodecir)
                        jugada = new tjugada(icont ? getSharedPreferences("Cartablanca", MODE_PRIVATE).getLong("numrep", 0) : numrep, 1, 1, jugada);
                        // Nueva jugada de partida perdida
                    else
                        jugada = new tjugada(icont ? getSharedPreferences("Cartablanca", MODE_PRIVATE).getLong("numrep", 0) : numrep, 1, 0, jugada);
                }
            }
        }
        // Si se pierde la partida
        String texto;
        // Unlike the win branch, the loss counters here are updated without checking demostracion
        // or cont.
        if (!retrodecir) {
            texto = getString(R.string.pierdespartida);
            // Si se perdió la partida
            parper++;
            // Both the lost and won leaderboards are sent together, so each submission carries the
            // current pair.
            if (isSignedIn() && leido == 0 && initcpu >= minrec && analizarppar == 0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_perdidas), parper);
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_ganadas), pargan);
            } else pparper++; // Pendiente de enviar
            // Partida fácil
            if (facnum) {
                // Partida fácil perdida
                fparper++;
                if (isSignedIn() && leido == 0 && initcpu >= minrec && analizarppar == 0) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_perdidas_faciles), fparper);
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_ganadas_faciles), fpargan);
                } else pfparper++; // Pendiente de enviar
            }
            // Partida difícil
            if (difnum) {
                // Partida difícil perdida
                dparper++;
                if (isSignedIn() && leido == 0 && initcpu >= minrec && analizarppar == 0) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_perdidas_dificiles), dparper);
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_ganadas_dificiles), dpargan);
                } else pdparper++; // Pendiente de enviar
            }
        } else {
            // Si se gana la partida
            texto = getString(R.string.ganaspartida);
            if (!demostracion && cont) {
                if (isSignedIn()) {
                    // The checks are not exclusive. movs of 30 unlocks both movement achievements,
                    // and tiempo of 100 unlocks the 120 and 180 ones but not the 60 one.
                    if (movs <= 35)
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_menos_de_35_movimientos));
                    if (movs <= 50)
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_menos_de_50_movimientos));
                    if (tiempo <= 60)
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_menos_de_un_minuto));
                    if (tiempo <= 120)
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_menos_de_dos_minutos));
                    if (tiempo <= 180)
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_menos_de_tres_minutos));
                }
                pargan++;
                if (isSignedIn() && leido == 0 && initcpu >= minrec && analizarppar == 0) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_perdidas), parper);
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_ganadas), pargan);
                } else ppargan++; // Pendiente de enviar
                // Si es una partida fácil
                if (facnum) {
                    // Partida fácil ganada
                    fpargan++;
                    if (isSignedIn() && leido == 0 && initcpu >= minrec && analizarppar == 0) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_perdidas_faciles), fparper);
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_ganadas_faciles), fpargan);
                    } else pfpargan++; // Pendiente de enviar
                }
                // Si es una partida difícil
                if (difnum) {
                    // Partida difícil ganada
                    dpargan++;
                    if (isSignedIn() && leido == 0 && initcpu >= minrec && analizarppar == 0) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_perdidas_dificiles), dparper);
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_ganadas_dificiles), dpargan);
                    } else pdpargan++; // Pendiente de enviar
                }
                // Logros por ganar partidas
                if (isSignedIn()) {
                    // Unlocked on every signed-in win. The counted achievements below set their
                    // steps to the running totals rather than adding steps, so sending the same
                    // total again adds nothing.
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_partida));
                    // Ganar 200 partidas
                    if (leido == 0 && initcpu >= minrec)
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).setStepsImmediate(getString(R.string.achievement_ganar_200_partidas), pargan);
                    // Ganar una partida difícil
                    if (difnum) {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_partida_dificil));
                        // Ganar 100 partidas difíciles
                        if (leido == 0 && initcpu >= minrec)
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).setStepsImmediate(getString(R.string.achievement_ganar_100_partidas_dificiles), dpargan);
                    }
                }
                if (tiempo > pertmp)
                    pertmp = tiempo;
                // Pending-record pattern: the score is sent at once only when the pending field
                // still holds defrec2. When it is sent, the pending field keeps defrec2. Otherwise
                // the new value is stored there to send later.
                if (tiempo > ppertmp) {
                    // Cambiar record peor tiempo
                    if (isSignedIn() && leido == 0 && initcpu >= minrec && ppertmp == defrec2)
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_peor_tiempo), tiempo);
                    else ppertmp = tiempo; // Pendiente de enviar
                }
                if (movs > permov)
                    permov = movs;
                if (movs > ppermov) {
                    // Cambiar record más movimientos
                    if (isSignedIn() && leido == 0 && initcpu >= minrec && ppermov == defrec2)
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mas_movimientos), movs);
                    else ppermov = movs; // Pendiente de enviar
                }
                // defrec2 marks "no record yet", so the first win always sets the best time,
                // whatever its value.
                if (tiempo < mejtmp || mejtmp == defrec2)
                    mejtmp = tiempo;
                if (tiempo < pmejtmp || pmejtmp == defrec2) {
                    // Cambiar record mejor tiempo
                    if (isSignedIn() && leido == 0 && initcpu >= minrec && pmejtmp == defrec2)
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_tiempo), tiempo);
                    else pmejtmp = tiempo; // Pendiente de enviar
                }
                if (movs < mejmov || mejmov == defrec2)
                    mejmov = movs;
                if (movs < pmejmov || pmejmov == defrec2) {
                    // Cambiar record menos movimientos
                    if (isSignedIn() && leido == 0 && initcpu >= minrec && pmejmov == defrec2)
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_menos_movimientos), movs);
                    else pmejmov = movs; // Pendiente de enviar
                }
                // Si es una partida fácil
                if (facnum) {
                    if (tiempo > fpertmp)
                        fpertmp = tiempo;
                    if (tiempo > pfpertmp) {
                        // Cambiar record peor tiempo en partidas fáciles
                        if (isSignedIn() && leido == 0 && initcpu >= minrec && ppertmp == defrec2)
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_peor_tiempo_faciles), tiempo);
                        else pfpertmp = tiempo; // Pendiente de enviar
                    }
                    if (movs > fpermov)
                        fpermov = movs;
                    if (movs > pfpermov) {
                        // Cambiar record más movimientos en partidas fáciles
                        if (isSignedIn() && leido == 0 && initcpu >= minrec && ppermov == defrec2)
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mas_movimientos_faciles), movs);
                        else pfpermov = movs; // Pendiente de enviar
                    }
                    if (tiempo < fmejtmp || fmejtmp == defrec2)
                        fmejtmp = tiempo;
                    if (tiempo < pfmejtmp || pfmejtmp == defrec2) {
                        // Cambiar record mejor tiempo en partidas fáciles
                        if (isSignedIn() && leido == 0 && initcpu >= minrec && pmejtmp == defrec2)
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_tiempo_faciles), tiempo);
                        else pfmejtmp = tiempo;
                    }
                    if (movs < fmejmov || fmejmov == defrec2)
                        fmejmov = movs;
                    if (movs < pfmejmov || pfmejmov == defrec2) {
                        // Cambiar record menos movimientos en partidas fáciles
                        if (isSignedIn() && leido == 0 && initcpu >= minrec && pmejmov == defrec2)
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_menos_movimientos_faciles), movs);
                        else pfmejmov = movs; // Pendiente de enviar
                    }
                }
                // Si es una partida difícil
                if (difnum) {
                    if (tiempo > dpertmp)
                        dpertmp = tiempo;
                    if (tiempo > pdpertmp) {
                        // Cambiar record peor tiempo en partidas difíciles
                        if (isSignedIn() && leido == 0 && initcpu >= minrec && ppertmp == defrec2)
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_peor_tiempo_dificiles), tiempo);
                        else pdpertmp = tiempo; // Pendiente de enviar
                    }
                    if (movs > dpermov)
                        dpermov = movs;
                    if (movs > pdpermov) {
                        // Cambiar record más movimientos en partidas difíciles
                        if (isSignedIn() && leido == 0 && initcpu >= minrec && ppermov == defrec2)
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mas_movimientos_dificiles), movs);
                        else pdpermov = movs; // Pendiente de enviar
                    }
                    if (tiempo < dmejtmp || dmejtmp == defrec2)
                        dmejtmp = tiempo;
                    if (tiempo < pdmejtmp || pdmejtmp == defrec2) {
                        // Cambiar record mejor tiempo en partidas difíciles
                        if (isSignedIn() && leido == 0 && initcpu >= minrec && pmejtmp == defrec2)
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_tiempo_dificiles), tiempo);
                        else pdmejtmp = tiempo; // Pendiente de enviar
                    }
                    if (movs < dmejmov || dmejmov == defrec2)
                        dmejmov = movs;
                    if (movs < pdmejmov || pdmejmov == defrec2) {
                        // Cambiar record menos movimientos en partidas difíciles
                        if (isSignedIn() && leido == 0 && initcpu >= minrec && pmejmov == defrec2)
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_menos_movimientos_dificiles), movs);
                        else pdmejmov = movs; // Pendiente de enviar
                    }
                }
            }
        }
        // Logros por porcentaje de partidas ganadas
        if (!demostracion && cont) {
            // This block checks leido and initcpu but not the pending counters, so it can run
            // while scores are still waiting to be sent.
            if (isSignedIn() && leido == 0 && initcpu >= minrec) {
                // Integer division. With npar 200 this needs pargan of at least 51, more than a
                // quarter, whatever the achievement name says.
                if (npar >= 200 && pargan > npar / 4)
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_75p_partidas));
                // With npar 200 this needs pargan of at least 101.
                if (npar >= 200 && pargan > npar / 2)
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_50p_partidas));
                // With dnpar 200 this needs dpargan of at least 101.
                if (dnpar >= 200 && dpargan > dnpar / 2)
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_en_partidas_dificiles));
            }
        }
        // Si es el juego del solitario de demostracion
        if (demostracion)
            salir();
        else {
            // guardar datos de la partida
            if (cont) guardrecords();
            // Informar si se ha ganado la partida
            if (retrodecir) {
                // Only a win shows a dialog. It cannot be cancelled, so salir runs only through
                // the accept button. A loss shows nothing and does not call salir here.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(texto)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                // Qualified with Activity1.this because this code runs inside the
                                // anonymous listener.
                                Activity1.this.salir();
                            }
                        });
                alertDialog = builder.create();
                // Showing a dialog on an activity that is finishing fails, so the dialog is
                // skipped then.
                if (!this.isFinishing()) {
                    // show dialog
                    alertDialog.show();
                }
            }
        }
    }

    public void nuevo3(boolean icont) {
        // Clears the highlight of the selected run, from selc to the top of stack selm, before
        // dealing. A value of -1 in selm or selc means nothing is selected. Slot 0 gets the
        // empty-stack background.
        if (icont && selm != -1 && selc != -1) {
            for (int j = selc; j < ncm[selm]; j++)
                setBackgroundEmpty(Icartasm[selm][j], j == 0);
        }
        // Runs whether or not icont is set. Only the redraw below depends on icont.
        nuevo2(icont);
        // Cargar valores iniciales
        if (icont) {
            // Resets the selection so the next touch starts with nothing selected.
            selm = selc = -1;
            // Eight stacks with pbaraja / 4 + 6 image slots each, which is 52 / 4 + 6 = 19, are
            // hidden before the new layout is drawn.
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < (pbaraja / 4) + 6; j++)
                    Icartasm[i][j].setVisibility(View.GONE);
            }
            dcarmes();
            dcarf(false);
            dcarextra();
            puntos();
            partida();
        }
    }

    /** Comp. si se ha acabado la partida
     * @param cont - Valor inicial del resultado
     * @param icont - Si se guarda el movimiento posible encontrado
     * @return - Si es final
     */
    private boolean esfinal1(boolean cont, boolean icont) {
        // With cont false the result is always false, and only the recm, recc and recd fields
        // matter.
        boolean esf = cont;
        for (int i = 0; i < 4; i++) {
            // A value of 0 marks an empty extra cell. Any empty cell makes the game not final, but
            // no move is recorded for it.
            if (carext[i].valor == 0) esf = false;
            else {
                // maxf is indexed by palo - 1, so palo must be 1..4. With maxf[0] = 5, a 6 of palo
                // 1 can go up.
                if (carext[i].valor == maxf[carext[i].palo - 1] + 1) {
                    esf = false;
                    if (icont) {
                        // Encoding of the suggested move: recm 1000..4000 means extra cell i, recc
                        // -1 means no stack position, and recd 100..400 means the foundation of
                        // palo 1..4. A recd of 0..7 is a stack index.
                        recm = (i + 1) * 1000;
                        recc = -1;
                        recd = carext[i].palo * 100;
                    }
                }
                // Later matches overwrite recm and recd, so the last move found is the one kept. A
                // foundation move for cell i can be replaced by a stack move from that cell or a
                // later one.
                for (int j = 0; j < 8; j++) {
                    // Empty stacks are skipped, so moving a card onto an empty stack does not
                    // count as a possible move here.
                    if (ncm[j] > 0) {
                        // The card must be one lower than the stack's top card and of the other
                        // colour group: palos 1-2 against 3-4. For example, palo 1 on palo 3
                        // passes, and palo 1 on palo 2 fails.
                        if (carext[i].valor == cartam[j][ncm[j] - 1].valor - 1 &&
                                (carext[i].palo > 2 || cartam[j][ncm[j] - 1].palo > 2) &&
                                (carext[i].palo < 3 || cartam[j][ncm[j] - 1].palo < 3)) {
                            esf = false;
                            if (icont) {
                                recm = (i + 1) * 1000;
                                recc = -1;
                                recd = j;
                            }
                        }
                    }
                }
            }
        }
        return esf;
    }

}
