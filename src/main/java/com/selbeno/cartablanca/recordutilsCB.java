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

/**
 * Counters and best and worst records live in static fields, shared by every instance, and are
 * stored in the "Cartablanca" preferences. Plain names map to Records_ keys, p-prefixed names to
 * RecordsP_ and sp-prefixed names to RecordsS_. f and d mark the easy and difficult variants.
 */
public class recordutilsCB extends recordutils {

    static int adnpar;
    static int afnpar;
    static int anpar;
    static int apargan;
    static int aparper;
    static int collection = 3;
    static String cplayer = "";
    static String cplayer2 = "";
    static String cplayern = "";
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
    static int initcpu;
    static int initonl;
    /**
     * In actualizacpu, -1 leads to a reload, 0 to merging and saving, and above 0 to a reset and
     * lPJ().
     */
    static int leido = -1;
    public static int maxreint = 3;
    static int mejmov;
    static int mejtmp;
    static int minrec = 9;
    static int npar;
    /**
     * initcpu is compared with numrec and minrec to choose the branch in actualizacpu.
     */
    static int numrec = 21;
    static int pargan;
    static int parper;
    static int pdmejmov;
    static int pdmejtmp;
    static int pdnpar;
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
    static long pfparcpu;
    static int pfpargan;
    static int pfparper;
    static int pfpermov;
    static int pfpertmp;
    static int pmejmov;
    static int pmejtmp;
    static int pnpar;
    static long pparcpu;
    static int ppargan;
    static int pparper;
    static int ppermov;
    static int ppertmp;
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
    int reintentos;
    MyTimerTask3 myTimerTask3;
    protected GoogleSignInOptions signInOptions;
    protected GoogleSignInClient mGoogleSignInClient;
    /**
     * defrec is the default for counts, and defrec2 marks an unset best or worst value.
     */
    int defrec = 0;
    int defrec2 = -1;
    boolean sqldat = false;
    boolean conectado = false;
    int antinit = -1;

    public void guardrecords(boolean sigue) {
        // Device-wide keys (prefix "") are always written. The per-player copy is written only
        // when a player id is known.
        cguardrecords("");
        if (!cplayer.equals("")) {
            cguardrecords(cplayer);
            // The remote copy is sent only when initcpu equals numrec, the caller passes sigue and
            // an account is signed in. sqldat picks actSQL over guardSQL.
            if (initcpu == numrec && sigue && isSignedIn()) {
                if (sqldat) {
                    new actSQL().execute(cplayer);
                } else {
                    new guardSQL().execute(cplayer);
                }
            }
        }
    }

    /**
     * This writes every group under keys prefixed by sp, where "" gives the device-wide keys.
     * commit() writes synchronously, so the caller waits until the values are stored.
     */
    public void cguardrecords(String sp) {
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

    static Timer timer3;
    int delay=10000;
    /**
     * run executes on the Timer's background thread, so recact() does not run on the UI thread. It
     * acts at most once per timer: it cancels and clears timer3, and does nothing once timer3 is
     * null.
     */
    class MyTimerTask3 extends TimerTask
    {
        @Override
        public void run()
        {
            if (timer3 != null)
            {
                reintentos=0;
                recact();
                timer3.cancel();
                timer3=null;
            }
        }
    }

    /**
     * Counts default to defrec (0), while best and worst values default to defrec2 (-1), which
     * means no record yet.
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

        String jugador = settings.getString("cplayer", "");

        // && binds tighter than ||. The P and S groups load for the device-wide prefix "", or for
        // a player other than the one stored under "cplayer" when one is stored. For the stored
        // player itself, the values already in memory are kept.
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
        // The merge runs only for a player different from the stored one, while initcpu is not
        // numrec and the caller asks for it through cargagraf.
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
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }


    public void Connected() {
        SharedPreferences settings = getSharedPreferences("Cartablanca", Context.MODE_PRIVATE);
        // With initcpu at 0 the device-wide records load first, so the starting totals below use
        // them.
        if (initcpu == 0)
        {
            cargarecords(settings, "", true);
        }
        // set the confirmation popup view
        conectado=true;
        GamesClient gamesClient = Games.getGamesClient(recordutilsCB.this, GoogleSignIn.getLastSignedInAccount(this));
        gamesClient.setViewForPopups(findViewById(android.R.id.content));

        // set the gravity of the popup
        gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        GoogleSignInAccount gsa=GoogleSignIn.getLastSignedInAccount(this);
        // Player state stays empty until the success listener fills it, and sqldat starts false on
        // every connection.
        cplayer="";
        cplayer2="";
        cplayern="";
        sqldat=false;
        // signInOptions must be set before Connected runs, because its scope array is read here.
        if (GoogleSignIn.hasPermissions(gsa, signInOptions.getScopeArray())) {
            final GoogleSignInAccount signedInAccount = gsa;
            Games.getPlayersClient(recordutilsCB.this, gsa);
            Task<Player> tsk=Games.getPlayersClient(recordutilsCB.this, signedInAccount).getCurrentPlayer();
            // The listener fires after Connected has returned, so the initcpu == 0 block further
            // down still sees cplayer as "" and uses the device-wide values loaded above.
            tsk.addOnSuccessListener(
                    new OnSuccessListener<Player>() {
                        @Override
                        public void onSuccess(Player player)
                        {
                            cplayer=player.getPlayerId();
                            cplayern=player.getDisplayName();
                            // A player's records load and the stored id changes only at initcpu 0
                            // or numrec.
                            if (initcpu==0 || initcpu==numrec)
                            {
                                // This must run before the new id is written to "cplayer" below.
                                // cargarecords compares its prefix with that stored id, and only
                                // while they still differ does it reload the RecordsP_ and
                                // RecordsS_ groups and call actualizacpu. Writing the id first
                                // would skip both for a newly seen player.
                                cargarecords(settings, cplayer, true);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("cplayer",cplayer);
                                editor.commit();
                                new getSQL(recordutilsCB.this).execute(cplayer);
                            }
                        }
                    });
        }
        if (initcpu == 0)
        {
            initcpu=0;
            initonl=0;
            leido=-1;
            // calcular puntos iniciales
            if (pnpar > 0)
            {
                pparcpu = pnpar + ppargan + pparper;
            }
            else
            {
                pparcpu = ppargan + pparper;
            }
            if (pfnpar > 0)
            {
                pfparcpu = pfnpar + pfpargan + pfparper;
            }
            else
            {
                pfparcpu = pfpargan + pfparper;
            }
            if (pdnpar > 0)
            {
                pdparcpu = pdnpar + pdpargan + pdparper;
            }
            else
            {
                pdparcpu = pdpargan + pdparper;
            }
            reintentos=0;
        }
        else
        {
            // Any initcpu other than 0 goes to recactl() instead of recomputing the starting
            // totals.
            recactl();
        }
    }

    public void actualizacpu()
    {
        reintentos=0;
        Depuracion2("act:"+initcpu,false);
        // This runs only with initcpu == numrec and sqldat false. leido then picks the action:
        // above 0 resets and calls lPJ, 0 merges and saves with a remote push, and -1 reloads.
        if (initcpu==numrec && !sqldat)
        {
            if (leido==0)
            {
                // Mejor Tiempo
                int mejtmpAnt = mejtmp;
                // -1 (defrec2) means no record. A recorded easy or difficult time wins if it is
                // lower, and an unset overall takes whatever is there, even -1. Example: mejtmp
                // -1, fmejtmp 120 and dmejtmp 90 give 120 first, then 90.
                if ((fmejtmp<mejtmp && fmejtmp!=defrec2) || mejtmp==defrec2)
                {
                    mejtmp=fmejtmp;
                }
                if ((dmejtmp<mejtmp && dmejtmp!=defrec2) || mejtmp==defrec2)
                {
                    mejtmp=dmejtmp;
                }
                // The P copy changes only when the overall value changed, so an unchanged overall
                // leaves a different pmejtmp as it is.
                if (mejtmpAnt != mejtmp)
                {
                    pmejtmp=mejtmp;
                }

                //Peor Tiempo
                int pertmpAnt = pertmp;
                // The worst value is a plain maximum, so an unset -1 loses to any recorded value.
                // Example: pertmp -1, fpertmp 300 and dpertmp 250 give 300.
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
            // skipped. leido and the counters return to 0 before lPJ(), and a SecurityException
            // from it calls desconectabotones instead of propagating.
            if(leido>0)
            {
                initcpu=0;
                initonl=0;
                reintentos=0;
                leido=0;
                try
                {
                    lPJ();
                }
                catch (SecurityException s)
                {
                    desconectabotones();
                }
            }
            else if(leido==0)
            {
                // The save uses sigue true, so with initcpu at numrec and an account signed in the
                // remote copy is also sent.
                actpend();
                // guarda los records
                guardrecords(true);
            }
            else if(leido==-1)
            {
                // This reloads under the current player. cargagraf false keeps cargarecords from
                // calling back into this method.
                SharedPreferences settings = getSharedPreferences("Cartablanca", Context.MODE_PRIVATE);
                cargarecords(settings, cplayer, false);
            }
        }
        else if (initcpu==minrec && leido==0)
        {
            // calculamos el número partidas perdidas y ganadas en el modo difícil realizadas en este movil
            pdnpar=(dpargan+dparper)-adnpar;
            dnpar=(dpargan+dparper);
            // calculamos el número partidas perdidas y ganadas en el modo fácil realizadas en este movil
            pfnpar=(fpargan+fparper)-afnpar;
            fnpar=(fpargan+fparper);
            // Totals only grow. If easy plus difficult wins do not exceed pargan, both pargan and
            // ppargan stay as they are.
            if (pargan<fpargan+dpargan)
            {
                // calculamos el número partidas ganadas en este movil
                ppargan=(fpargan+dpargan)-apargan;
                pargan=fpargan+dpargan;
            }
            if (parper<fparper+dparper)
            {
                // calculamos el número partidas perdidas en este movil
                pparper=(fparper+dparper)-aparper;
                parper=fparper+dparper;
            }
            // calculamos el número partidas perdidas y ganadas en el modo fácil y difícil realizadas en este movil
            pnpar=(pargan+parper)-anpar;
            npar=(parper+pargan);
            if (npar>=200)
            {
                // The division is integer. At npar 200 this needs more than 50 wins, and the check
                // below needs more than 100.
                if (pargan>npar/4)
                {
                    if (isSignedIn()) {
                        Games.getAchievementsClient(recordutilsCB.this, GoogleSignIn.getLastSignedInAccount(this))
                                .unlockImmediate(getString(R.string.achievement_ganar_75p_partidas_CB));
                    }
                }
            }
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
            // The same kind of test is applied to difficult games only: at dnpar 200 it needs more
            // than 100 difficult wins.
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
            // The save that follows passes sigue false, so only preferences are written and no SQL
            // task starts from this branch.
            actpend();
            // actualiza el valor de los records en el movil
            guardrecords(false);
        }
    }
}
