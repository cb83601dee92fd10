package com.selbeno.cartablanca;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import java.util.Timer;

/**
 * Game screen. It deals a board by number or at random, and at game end it updates local, session
 * and pending statistics, leaderboards and achievements.
 */
public class Activity1CB extends recordutilsCB implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {

    /**
     * Game clock; null when none is running.
     */
    Timer timer;

    boolean mosmov, mostmp;

    int movs,tiempo;

    long numrep,tnumrep;

    AlertDialog alertDialog;

    int prepetir;

    /**
     * This is boxed and gets unboxed in nuevo2 when drawing a random deal, so it must be set by
     * then.
     */
    Boolean pirresoluble;

    /**
     * These are set to -1 on every new board.
     */
    int recm,recc,recd;

    boolean salir;

    boolean demostracion;

    /**
     * All four slots are reset to 0 and cartacero on every new board.
     */
    int[] maxf = new int[4];
    tcarta[] carext = new tcarta[4];
    tcarta cartacero;

    recordutils.tjugada jugada;

    /**
     * Builds the prefix for the deal number in textReparto, or "" when it would not fit.
     */
    String stnumreparto()
    {
        String rng,rep;

        rng = Long.toString(numrep);

        rep = getString(R.string.numreparto);

        // On screens at least 1.85 times taller than wide, the label is dropped when it would not
        // fit. With the time shown, a 10-character label plus an 8-digit number gives 18, which
        // exceeds 17 and returns "".
        if(((double) (Height())/ (double) (Width()))>=1.85 &&
                (rng.length()+rep.length())>17 &&
                mostmp)
        { return "";}

        // With the time hidden but the move count shown, the limit drops to 12 characters.
        if(((double) (Height())/ (double) (Width()))>=1.85 &&
                (rng.length()+rep.length())>12 &&
                !mostmp && mosmov)
        { return "";}

        // This returns only the label and a space; callers append the number.
        return getString(R.string.numreparto)+" ";
    }

//Un tablero dado por su número de reparto
    public void nuevo2(boolean force)
    {
        int i,l;
        boolean repimp,repita;

        // The history is loaded first so the replay checks below search the current list.
        cargajugada();

        if(force)
        {
            // force requires the launching intent to carry extras, since getExtras() returns null
            // without them.
            long juego = getIntent().getExtras().getLong("Juego", 0);
            if (juego > -10L) {
                if (juego < 0L) {
                    do {
                        repita = false;
                        // -2 draws from faciles and -3 from dificiles. Each pick is redrawn while
                        // it exceeds tnumrep; that limit applies only when tnumrep is positive.
                        if (juego==-2L)
                            do {
                                numrep = faciles[(int)(Math.random()*faciles.length)];
                            } while (numrep>tnumrep && tnumrep>0L);
                        else if (juego==-3L)
                            do {
                                numrep = dificiles[(int)(Math.random()*dificiles.length)];
                            } while (numrep>tnumrep && tnumrep>0L);
                        // This walks the history from the newest node through ant looking for this
                        // deal. tabl stays on the match when one is found.
                        recordutils.tjugada tabl = jugada;
                        boolean succed = false;
                        while (tabl != null && !succed) {
                            if (tabl.juego == numrep) {
                                succed = true;
                            } else {
                                tabl = tabl.ant;
                            }
                        }
                        if(succed)
                        {
                            // Only a deal already in the history can be rejected. 2 rejects any
                            // played deal and 3 rejects only deals won at least once. 0, 1 or any
                            // other value accept it.
                            switch(prepetir)
                            {
                                case 0:
                                case 1:
                                    repita=false;
                                    break;
                                case 2:
                                    repita=true;
                                    break;
                                case 3:
                                    if(tabl.gan>0)
                                    {
                                        repita=true;
                                    }
                                    else
                                    {
                                        repita=false;
                                    }
                                    break;
                                default:
                                    repita=false;
                                    break;
                            }
                        }
 Depuracion2("A:"+numrep+" "+succed+" "+repita+"/"+(tabl!=null),true);
                    } while (repita);
                } else {
                    numrep = juego;
                    repita = false;
                }
                reparto(numrep);

                ((TextView) findViewById(R.id.textReparto)).setText(
                        stnumreparto() + numrep);
                calcrep();
Depuracion2("B:"+numrep+" "+repita,true);
            } else if (juego == -100L) {
                if (tnumrep > 0L) {
                    do {
                        repita=false;
                        do {
                            // This draws from 1 to tnumrep inclusive. With tnumrep 1000,
                            // Math.random() below 1 gives at most (int)(999.99...+1.0) = 1000 and
                            // at least 1.
                            numrep = (int) (Math.random() * tnumrep + 1.0);
                            repimp = false;
                            for (l = 0; l < imposibles.length; l++) {
                                if (imposibles[l] == numrep) {
                                    repimp = true;
                                }
                            }
                        } while (!Boolean.valueOf(pirresoluble) && repimp);
                        recordutils.tjugada tabl = jugada;
                        boolean succed = false;
                        while (tabl != null && !succed) {
                            if (tabl.juego == numrep) {
                                succed = true;
                            } else {
                                tabl = tabl.ant;
                            }
                        }
                        if(succed)
                        {
                            // This applies the same replay rule as the juego branch above.
                            switch(prepetir)
                            {
                                case 0:
                                case 1:
                                    repita=false;
                                    break;
                                case 2:
                                    repita=true;
                                    break;
                                case 3:
                                    if(tabl.gan>0)
                                    {
                                        repita=true;
                                    }
                                    else
                                    {
                                        repita=false;
                                    }
                                    break;
                                default:
                                    repita=false;
                                    break;
                            }
                        }
                    } while (repita);
                    reparto(numrep);
                    ((TextView) findViewById(R.id.textReparto)).setText(
                            stnumreparto() + numrep);
                    calcrep();
                } else {
                    // With no positive tnumrep, this falls back to barajar() and hides the deal
                    // number label.
                    barajar();
                    findViewById(R.id.textReparto).setVisibility(View.GONE);
                }
            }
        }
        // These are reset on every call, forced or not, so nothing carries over from the previous
        // board.
        recm = -1;
        recc = -1;
        recd = -1;

        for (i = 0; i < 4; i++)
        {
            maxf[i] = 0;
            carext[i] = cartacero;
        }
    }

    public void partida()
    {
        ((TextView) findViewById(R.id.textTiempo)).setText(getString(R.string.tiempo)+" "+tiempo);
        ((TextView) findViewById(R.id.textMovimientos)).setText(getString(R.string.movimientos)+" "+movs);
    }

    public void ganpar(boolean val,boolean estado,boolean usarnumrg)
    {
        String cadsal;
        long aux;

        long aux2,numngr;

        boolean ngradj=false,dinras=false;

        // The clock stops first so tiempo no longer changes while records are compared; null marks
        // that no timer runs.
        if(timer!=null) {
            timer.cancel();
            timer = null;
        }

        // Sum of all pending counters, taken before this game's increments. Scores go to
        // leaderboards only while it is zero. Any nonzero pending count sends every counter update
        // in this call to its p-prefixed counter instead.
        aux = ppargan+ pparper + pfpargan + pfparper + pdpargan + pdparper;

            // The category flags come from numrep even when usarnumrg takes the history key from
            // preferences. ngradj marks a deal listed in faciles and dinras one listed in
            // dificiles; a deal may be in neither.
            if (numrep > 0L) {
                ngradj = false;
                for (aux2 = 0; aux2 < faciles.length; aux2++) {
                    if(faciles[(int)aux2]==numrep)
                        ngradj = true;
                }

                dinras = false;
                for (aux2 = 0; aux2 < dificiles.length; aux2++) {
                    if(dificiles[(int)aux2]==numrep)
                        dinras = true;
                }
            }

        // Games played and the history are counted only for a valid game that is not a demo.
        if(!demostracion && val)
        {
            npar++;
            spnpar++;
            if (isSignedIn() && leido==0 && initcpu>=minrec && aux==0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                        submitScore(getString(R.string.leaderboard_partidas_jugadas_CB), npar);
            }
            else
            {
                pnpar++;
            }

            if(ngradj)
            {
                fnpar++;
                spfnpar++;
                if (isSignedIn() && leido==0 && initcpu>=minrec && aux==0) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                            submitScore(getString(R.string.leaderboard_partidas_jugadas_faciles_CB), fnpar);
                }
                else
                {
                    pfnpar++;
                }
            }
            if(dinras)
            {
                dnpar++;
                spdnpar++;
                if (isSignedIn() && leido==0 && initcpu>=minrec && aux==0) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                            submitScore(getString(R.string.leaderboard_partidas_jugadas_dificiles_CB), dnpar);
                }
                else
                {
                    pdnpar++;
                }
            }

            // usarnumrg takes the deal number stored under "numrep" in the "Cartablanca"
            // preferences. A value of 0 there skips the history update.
            if (usarnumrg) {
                numngr = this.getSharedPreferences("Cartablanca", 0).getLong("numrep", 0L);
            } else {
                numngr = numrep;
            }

            if(numngr>0L)
            {
                recordutils.tjugada tabl = jugada;
                boolean found = false;
                while (tabl != null && !found) {
                    if (tabl.juego == numngr) {
                        found = true;
                        tabl.num++;
                        if(estado)
                        {
                            tabl.gan++;
                        }
                    } else {
                        tabl = tabl.ant;
                    }
                }
                // An unknown deal becomes the new head of the list with one play and either one
                // win or none.
                if (!found) {
                    if(estado)
                    {
                        jugada = new recordutils.tjugada(numngr,1, 1, jugada);
                    }
                    else
                    {
                        jugada = new recordutils.tjugada(numngr,1, 0, jugada);
                    }
                }
            }
        }

        // This branch is not gated by val or demostracion, so loss counters rise for every lost
        // game passed here. Each submission sends both the lost and the won total of that
        // category.
        if (!estado) {
            cadsal = getString(R.string.pierdespartida);
            parper++;
            spparper++;
            if (isSignedIn() && leido==0 && initcpu>=minrec && aux==0) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                        submitScore(getString(R.string.leaderboard_partidas_perdidas_CB), parper);
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                        submitScore(getString(R.string.leaderboard_partidas_ganadas_CB), pargan);
            }
            else
            {
                pparper++;
            }
            if(ngradj)
            {
                fparper++;
                spfparper++;
                if (isSignedIn() && leido==0 && initcpu>=minrec && aux==0) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                            submitScore(getString(R.string.leaderboard_partidas_perdidas_faciles_CB), fparper);
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                            submitScore(getString(R.string.leaderboard_partidas_ganadas_faciles_CB), fpargan);
                }
                else
                {
                    pfparper++;
                }
            }
            if(dinras)
            {
                dparper++;
                spdparper++;
                if (isSignedIn() && leido==0 && initcpu>=minrec && aux==0) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                            submitScore(getString(R.string.leaderboard_partidas_perdidas_dificiles_CB), dparper);
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                            submitScore(getString(R.string.leaderboard_partidas_ganadas_dificiles_CB), dpargan);
                }
                else
                {
                    pdparper++;
                }
            }
        } else {
            cadsal = getString(R.string.ganaspartida);

            if(!demostracion && val)
            {
                if (isSignedIn()) {
                    // The thresholds are inclusive and independent. 30 moves unlocks both move
                    // achievements, and 100 seconds unlocks the two- and three-minute ones.
                    if(movs<=35)
                    {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                unlockImmediate(getString(R.string.achievement_menos_de_35_movimientos_CB));
                    }
                    if(movs<=50)
                    {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                unlockImmediate(getString(R.string.achievement_menos_de_50_movimientos_CB));
                    }
                    if(tiempo<=60)
                    {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                unlockImmediate(getString(R.string.achievement_menos_de_un_minuto_CB));
                    }
                    if(tiempo<=120)
                    {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                unlockImmediate(getString(R.string.achievement_menos_de_dos_minutos_CB));
                    }
                    if(tiempo<=180)
                    {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                unlockImmediate(getString(R.string.achievement_menos_de_tres_minutos_CB));
                    }
                }

                // commit() writes synchronously, so the win time is stored before the dialog
                // appears. The key is per player: cplayer + "Time".
                SharedPreferences.Editor paux1 =
                        getSharedPreferences("Cartablanca", 0).edit();
                paux1.putLong(
                        cplayer + "Time", System.currentTimeMillis());
                paux1.commit();

                pargan++;
                sppargan++;
                if (isSignedIn() && leido==0 && initcpu>=minrec && aux==0) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                            submitScore(getString(R.string.leaderboard_partidas_perdidas_CB), parper);
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                            submitScore(getString(R.string.leaderboard_partidas_ganadas_CB), pargan);
                }
                else
                {
                    ppargan++;
                }
                if(ngradj)
                {
                    fpargan++;
                    spfpargan++;
                    if (isSignedIn() && leido==0 && initcpu>=minrec && aux==0) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_partidas_perdidas_faciles_CB), fparper);
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_partidas_ganadas_faciles_CB), fpargan);
                    }
                    else
                    {
                        pfpargan++;
                    }
                }
                if(dinras)
                {
                    dpargan++;
                    spdpargan++;
                    if (isSignedIn() && leido==0 && initcpu>=minrec && aux==0) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_partidas_perdidas_dificiles_CB), dparper);
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_partidas_ganadas_dificiles_CB), dpargan);
                    }
                    else
                    {
                        pdpargan++;
                    }
                }

                if (isSignedIn()) {
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                            unlockImmediate(getString(R.string.achievement_ganar_partida_CB));

                    // Incremental achievements get the total win count as their steps rather than
                    // an increment.
                    if(leido==0 && initcpu>=minrec) {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                setStepsImmediate(getString(R.string.achievement_ganar_200_partidas_CB), pargan);
                    }
                    if(dinras)
                    {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                unlockImmediate(getString(R.string.achievement_ganar_partida_dificil_CB));

                        if(leido==0 && initcpu>=minrec) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                    setStepsImmediate(getString(R.string.achievement_ganar_100_partidas_dificiles_CB), dpargan);
                        }
                    }
                }

                // Records are kept in three tiers: plain, sp- and p-prefixed. Worst values keep
                // the maximum. Best values further down keep the minimum, with defrec2 meaning not
                // yet set.
                if(tiempo>pertmp) {
                    pertmp = tiempo;
                }
                if(tiempo>sppertmp) {
                    sppertmp = tiempo;
                }
                // For p-prefixed records, when submission is possible and the pending value is
                // still defrec2, the score goes to the leaderboard and the pending value stays
                // defrec2. Otherwise the pending value takes the new one.
                if(tiempo>ppertmp)
                {
                    if (isSignedIn() && leido==0 && initcpu>=minrec && ppertmp==defrec2) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_peor_tiempo_CB),tiempo);
                    }
                    else
                    {
                        ppertmp=tiempo;
                    }
                }
                if(movs>permov) {
                    permov=movs;
                }
                if(movs>sppermov) {
                    sppermov=movs;
                }
                if(movs>ppermov)
                {
                    if (isSignedIn() && leido==0 && initcpu>=minrec && ppermov==defrec2) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_mas_movimientos_CB),movs);
                    }
                    else
                    {
                        ppermov=movs;
                    }
                }
                // Because defrec2 counts as unset, the first win always becomes the best time.
                if(tiempo<mejtmp || mejtmp==defrec2) {
                    mejtmp = tiempo;
                }
                if(tiempo<spmejtmp || spmejtmp==defrec2) {
                    spmejtmp = tiempo;
                }
                if(tiempo<pmejtmp || pmejtmp==defrec2)
                {
                    if (isSignedIn() && leido==0 && initcpu>=minrec &&
                            pmejtmp==defrec2) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_mejor_tiempo_CB), tiempo);
                    }
                    else
                    {
                        pmejtmp = tiempo;
                    }
                }
                if(movs<mejmov || mejmov==defrec2) {
                    mejmov = movs;
                }
                if(movs<spmejmov || spmejmov==defrec2) {
                    spmejmov = movs;
                }
                if(movs<pmejmov || pmejmov==defrec2)
                {
                    if (isSignedIn() && leido==0 && initcpu>=minrec &&
                            pmejmov==defrec2) {
                        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                submitScore(getString(R.string.leaderboard_menos_movimientos_CB), movs);
                    }
                    else
                    {
                        pmejmov = movs;
                    }
                }

                if(ngradj)
                {
                    if(tiempo>fpertmp)
                    {
                        fpertmp=tiempo;
                    }
                    if(tiempo>spfpertmp)
                    {
                        spfpertmp=tiempo;
                    }
                    if(tiempo>pfpertmp) {
                        if (isSignedIn() && leido==0 && initcpu>=minrec && ppertmp==defrec2) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_peor_tiempo_faciles_CB), tiempo);
                        }
                        else
                        {
                            pfpertmp=tiempo;
                        }
                    }

                    if(movs>fpermov)
                    {
                        fpermov=movs;
                    }
                    if(movs>spfpermov)
                    {
                        spfpermov=movs;
                    }
                    if(movs>pfpermov) {
                        if (isSignedIn() && leido==0 && initcpu>=minrec && ppermov==defrec2) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_mas_movimientos_faciles_CB), movs);
                        }
                        else
                        {
                            pfpermov=movs;
                        }
                    }
                    if(tiempo<fmejtmp || fmejtmp==defrec2)
                    {
                        fmejtmp=tiempo;
                    }
                    if(tiempo<spfmejtmp || spfmejtmp==defrec2)
                    {
                        spfmejtmp=tiempo;
                    }
                    if(tiempo<pfmejtmp || pfmejtmp==defrec2)
                    {
                        if (isSignedIn() && leido==0 && initcpu>=minrec &&
                                pmejtmp==defrec2) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_mejor_tiempo_faciles_CB), tiempo);
                        }
                        else
                        {
                            pfmejtmp = tiempo;
                        }
                    }
                    if(movs<fmejmov || fmejmov==defrec2)
                    {
                        fmejmov = movs;
                    }
                    if(movs<spfmejmov || spfmejmov==defrec2)
                    {
                        spfmejmov = movs;
                    }
                    if(movs<pfmejmov || pfmejmov==defrec2)
                    {
                        if (isSignedIn() && leido==0 && initcpu>=minrec &&
                                pmejmov==defrec2) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_menos_movimientos_faciles_CB), movs);
                        }
                        else
                        {
                            pfmejmov = movs;
                        }
                    }
                }

                if(dinras)
                {
                    if(tiempo>dpertmp)
                    {
                        dpertmp=tiempo;
                    }
                    if(tiempo>spdpertmp)
                    {
                        spdpertmp=tiempo;
                    }
                    if(tiempo>pdpertmp) {
                        if (isSignedIn() && leido==0 && initcpu>=minrec && ppertmp==defrec2) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_peor_tiempo_dificiles_CB), tiempo);
                        }
                        else
                        {
                            pdpertmp = tiempo;
                        }
                    }
                    if(movs>dpermov)
                    {
                        dpermov = movs;
                    }
                    if(movs>spdpermov)
                    {
                        spdpermov=movs;
                    }
                    if(movs>pdpermov) {
                        if (isSignedIn() && leido==0 && initcpu>=minrec && ppermov==defrec2) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_mas_movimientos_dificiles_CB), movs);
                        }
                        else
                        {
                            pdpermov = movs;
                        }
                    }
                    if(tiempo<dmejtmp || dmejtmp==defrec2)
                    {
                        dmejtmp=tiempo;
                    }
                    if(tiempo<spdmejtmp || spdmejtmp==defrec2)
                    {
                        spdmejtmp=tiempo;
                    }
                    if(tiempo<pdmejtmp || pdmejtmp==defrec2)
                    {
                        if (isSignedIn() && leido==0 && initcpu>=minrec &&
                                pmejtmp==defrec2) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_mejor_tiempo_dificiles_CB),tiempo);
                        }
                        else
                        {
                            pdmejtmp = tiempo;
                        }
                    }
                    if(movs<dmejmov || dmejmov==defrec2) {
                        dmejmov = movs;
                    }
                    if(movs<spdmejmov || spdmejmov==defrec2) {
                        spdmejmov = movs;
                    }
                    if(movs<pdmejmov || pdmejmov==defrec2)
                    {
                        if (isSignedIn() && leido==0 && initcpu>=minrec &&
                                pmejmov==defrec2) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                    submitScore(getString(R.string.leaderboard_menos_movimientos_dificiles_CB), movs);
                        }
                        else
                        {
                            pdmejmov = movs;
                        }
                    }
                }
            }
        }

        if (!demostracion && val && isSignedIn() && leido==0 && initcpu>=minrec)
        {
            // This uses integer division. With npar 200 these need more than 50 and more than 100
            // wins. The hard one needs more than 100 wins out of 200 hard games. Nothing here
            // unlocks before 200 games.
            if (npar>=200 && pargan > npar / 4) {
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                        unlockImmediate(getString(R.string.achievement_ganar_75p_partidas_CB));
            }
            if (npar>=200 && pargan > npar / 2) {
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                        unlockImmediate(getString(R.string.achievement_ganar_50p_partidas_CB));
            }
            if (dnpar>=200 && dpargan > dnpar / 2) {
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                        unlockImmediate(getString(R.string.achievement_ganar_en_partidas_dificiles_CB));
            }
        }

        // A demo game leaves right away, with no saved records and no dialog.
        if(demostracion)
        {
            salir();
        }
        else
        {
            if(val)
            {
                guardrecords(true);
            }
            // Only a win shows a dialog. It cannot be cancelled, so leaving happens only through
            // its button.
            if(estado) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(cadsal)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialo, int id) {
                                Activity1CB.this.salir();
                            }
                        });

                // Create the AlertDialog
                alertDialog = builder.create();
                // Showing a dialog for a finishing activity can throw, so it is skipped then.
                if (!this.isFinishing()) {
                    alertDialog.show();
                }
            }
        }
    }
}
