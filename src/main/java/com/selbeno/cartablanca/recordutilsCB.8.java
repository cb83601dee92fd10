package com.selbeno.cartablanca;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class recordutilsCB extends recordutils {

    static int mejtmp = 0;
    static int fmejtmp = 0;
    static int dmejtmp = 0;
    static int mejmov = 0;
    static int fmejmov = 0;
    static int permov = 0;
    static int ppermov = 0;
    static int pertmp = 0;
    static int ppertmp = 0;
    static int npar = 0;
    static int pargan = 0;
    static int parper = 0;
    static int fnpar = 0;
    static int fpargan = 0;
    static int fparper = 0;
    static int dnpar = 0;
    static int dpargan = 0;
    static int dparper = 0;
    static int dmejmov = 0;

    /**
     * -1 until the first leaderboard score is read.
     */
    static int leido = -1;

    //variables SQL
    static String cplayer = "";
    static String cplayer2 = "";

    static String cplayern = "";
    static int fpertmp = 0;
    static int fpermov = 0;
    static int dpertmp = 0;
    static int dpermov = 0;

    static Timer timer3;


    /**
     * Attempts per round before falling back to the timed retry.
     */
    static public int maxreint = 3;

    /**
     * defrec2 (-1) marks a record with no value. Pending values are reset to it after submission,
     * and achievement checks skip it.
     */
    int defrec2 = -1;
    private void lMejMov(){
        String cID = getString(R.string.leaderboard_menos_movimientos_CB);

        // Requests one all-time score (span 2) centered on the player, forcing a reload.
        // Collection starts at 3 and may drop to 0 after the error handled below.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(cID, 2, collection, 1, true)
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
                            collection = 0;
                            if(isSignedIn()) {
                                lMejMov();
                            }
                        } else {
                            reintentos++;
                            // This error prefix is acted on only on the attempt that brings
                            // reintentos to exactly maxreint. Earlier attempts with the same error
                            // fall through to the ordinary retry below.
                            if (err.startsWith(Integer.toString(26504)) && reintentos == maxreint) {
                                Depuracion2("no_data:"+initcpu, true);
                                // The result is processed without data only while mejmov still
                                // holds the defrec2 marker.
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

    static int initcpu;
    static int collection = 3;

    private void iMejMov(){
        String cID = getString(R.string.leaderboard_menos_movimientos_CB);

        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(cID, 2, 0)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<com.google.android.gms.games.leaderboard.LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<com.google.android.gms.games.leaderboard.LeaderboardScore> leaderboardScoresAnnotatedData) {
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

    static int initonl = 0;

    private void processResultPerTmp(AnnotatedData<LeaderboardsClient.LeaderboardScores> c, AnnotatedData<com.google.android.gms.games.leaderboard.LeaderboardScore> c2, boolean tipo, boolean tipo2) {
        try {
            // Callbacks that arrive when initcpu has moved off this record's index are ignored,
            // apart from releasing the buffer below.
            if (initcpu == 18) {
                LeaderboardScore r1;

                // A missing list is retried with the same kind of load that produced it: player
                // score when tipo2 is set, centered list otherwise.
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

                    // Kept so the value can be restored if the centered entry turns out to be
                    // another player's.
                    int bpertmp = pertmp;
                    // Once any score has been read, the comparison starts from the pending local
                    // value ppertmp. The leaderboard value replaces it only if higher, since this
                    // record keeps the largest time. With ppertmp 300, a leaderboard 250 leaves
                    // 300, while 320 gives 320.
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
                                return;
                            }

                            int nuevo = (int) r1.getRawScore();
                            if (nuevo > ppertmp) {pertmp = (int) r1.getRawScore();}

                            // leido keeps the first index at which a score was read, and stays set
                            // afterwards.
                            if (leido == -1 ) {
                                leido = initcpu;
                            }
                        }
                    } else if (tipo2) {
                        if (c2.get() != null) {

                            int nuevo = (int) c2.get().getRawScore();
                            if (nuevo > ppertmp) {pertmp = (int) c2.get().getRawScore();}
                        }
                        if (leido == -1 ) {
                            leido = initcpu;
                        }
                    }


                    // A pending local value is submitted only when one exists. It is then reset to
                    // defrec2 and saved, so the same value is not sent twice.
                    if (!(ppertmp == defrec2) && isSignedIn() && (leido != -1 || pertmp == ppertmp)) {
                        Games.getLeaderboardsClient(recordutilsCB.this,GoogleSignIn.getLastSignedInAccount(recordutilsCB.this)).submitScore(getString(R.string.leaderboard_peor_tiempo_CB), ppertmp);
                        ppertmp = defrec2;
                        guardrecords(false);
                    }



                    // Moves to the next record. From index 18 the chain continues directly with
                    // the centered load for 19.
                    initcpu++;
                    actualizacpu();
                    if (isSignedIn()) {
                        lMejMov();
                    }
                }
            }
            // The score buffer is released whenever a list was passed, even when the index did not
            // match.
            if (tipo == true) {
                c.get().release();
            }



        } catch (SecurityException se) {
            desconectabotones();
        }

    }
    private void processResultPerMov(AnnotatedData<LeaderboardsClient.LeaderboardScores> c, AnnotatedData<com.google.android.gms.games.leaderboard.LeaderboardScore> c2, boolean tipo, boolean tipo2) {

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
                                return;
                            }

                            int nuevo = (int) r1.getRawScore();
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

                    if (!(ppermov == defrec2) && isSignedIn() && (leido != -1 || permov == ppermov)) {
                        Games.getLeaderboardsClient(recordutilsCB.this,GoogleSignIn.getLastSignedInAccount(recordutilsCB.this)).submitScore(getString(R.string.leaderboard_mas_movimientos_CB), ppermov);
                        ppermov = defrec2;
                        guardrecords(false);
                    }



                    // Index 20 is the last of numrec records, so nothing further is started here.
                    initcpu++;
                    actualizacpu();
                }
            }
            if (tipo == true) {
                c.get().release();
            }


        }catch (SecurityException se) {
            desconectabotones();
        }
    }


    int delay = 10000;
    int antinit = -1;

    // schedules a retry; waits longer when no progress was made since the last one
    private void tim() {
        // Only one retry timer exists at a time. A call while one is pending just logs and
        // returns, so retries never stack.
        if(timer3 == null) {
            // The wait grows to 61 s when initonl + initcpu has not changed since the last
            // scheduled retry. For example, initcpu 18 and initonl 0 give antinit 18; if the next
            // call still sums to 18, the delay becomes 61000 ms instead of 10000 ms.
            if(initonl + initcpu == antinit){
                delay = 61000;
            }else{
                delay = 10000;
            }
            antinit = initonl + initcpu;
            Depuracion2("itim:" + initcpu + " " + initonl + " " + antinit + " " + delay, false);
            timer3 = new Timer();
            myTimerTask3 = new MyTimerTask3();
            // The schedule has a period, but the task cancels its own timer on the first run, so
            // it fires once.
            timer3.schedule(myTimerTask3, delay, delay);
        }else{
            Depuracion2("timer3_nonull", false);
        }
    }

    MyTimerTask3 myTimerTask3;

    int reintentos = 0;

    // loads the centered leaderboard scores for the record at index initcpu
    private void recactl(){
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

    class MyTimerTask3 extends TimerTask {

        @Override

        public void run() {
            if(timer3 != null) {
                // A fresh attempt budget starts here. In this class the shared reintentos counter
                // is reset at this point, so every load and callback draws on the same count of
                // maxreint attempts.
                reintentos = 0;
                // A retry resumes with the player's own score for the current index rather than
                // the centered list.
                recact();
                timer3.cancel();
                // Clearing timer3 lets tim() schedule again, and makes a late run of an already
                // cancelled task do nothing.
                timer3 = null;
            }
        }

    }
    /**
     * Record indices run from 0 to numrec - 1, matching the dispatch in recact and recactl.
     */
    static int numrec = 21;

    boolean sqldat = false;

    protected void Depuracion2(String uv1, boolean sw){
    }
    class getSQL extends AsyncTask<String, Void, String> {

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
                String v1 = params[0];

                // Sends the username and the player name as form-encoded fields.
                String data1 = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(v1, "UTF-8");
                data1 += "&" + URLEncoder.encode("playername", "UTF-8") + "=" + URLEncoder.encode(cplayern, "UTF-8");

                Depuracion2("PG_sql_get_1:" + data1, false);

                url = new URL("https://records.example/php/CB_GET.php");
                connection = (HttpURLConnection) url.openConnection();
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
                // Only the first line of the response is read and parsed as a single JSON object.
                if((decodedString = reader.readLine()) != null){
                    Depuracion2("PG_sql_line:" + decodedString, false);
                    sb.append(decodedString);
                    rok = true;
                }
                // Once server data has been applied, later responses are read but not applied.
                if(rok == true && sqldat == false) {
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
                    String test = obj1.getString("Usuario");
                    // A differing Usuario is kept apart in cplayer2, and cplayer is left as it is.
                    if (!test.equals(cplayer)) {
                        cplayer2 = test;
                    }

                    sqldat = true;

                    // Setting initcpu past the last index means recact and recactl dispatch
                    // nothing after server data is loaded.
                    initcpu = numrec;
                    actpendSQL();

                    if (isSignedIn()) {
                        // Integer division: with npar 201, npar / 4 is 50, so 51 wins are needed.
                        if (npar >= 200 && pargan > npar / 4) {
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
                        if (dpargan > 0) {
                            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                    .unlockImmediate(getString(R.string.achievement_ganar_partida_dificil_CB));
                            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                    .setStepsImmediate(getString(R.string.achievement_ganar_100_partidas_dificiles_CB), dpargan);
                        }
                        if (pargan > 0) {
                            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                    .unlockImmediate(getString(R.string.achievement_ganar_partida_CB));
                            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                    .setStepsImmediate(getString(R.string.achievement_ganar_200_partidas_CB), pargan);
                        }


                        // The thresholds nest, so a best time of 60 or less unlocks all three time
                        // achievements. The defrec2 check keeps an empty record from counting as a
                        // fast one.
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


                        // Same nesting as the time checks: 35 moves or fewer unlocks both move
                        // achievements.
                        if (mejmov <= 35  && mejmov != defrec2) {
                            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                    .unlockImmediate(getString(R.string.achievement_menos_de_35_movimientos_CB));
                        }

                        if (mejmov <= 50  && mejmov != defrec2) {
                            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                    .unlockImmediate(getString(R.string.achievement_menos_de_50_movimientos_CB));
                        }
                    }

                    // doInBackground runs off the UI thread, so the display update is posted to
                    // it.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            actualizacpu();
                        }
                    });

                    reader.close();

                    returnValue = sb.toString();
                }else{
                    reader.close();
                }
            } catch (Exception e) {
                // Any failure leaves sqldat false, which lets onPostExecute fall back to the
                // leaderboard chain.
                sqldat = false;
                returnValue = "Exception2: " + e.getMessage();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return returnValue;
        }

        @Override
        protected void onPostExecute(String result) {
            Depuracion2("PG_sql_get2:" + result + " " + sqldat, false);
            // Leaderboard loading starts at the first record only if no server data was applied
            // and the sequence has not begun.
            if(sqldat == false && initcpu==0){
                runOnUiThread(new Runnable() {
                    public void run() {try {lPJF();}catch (SecurityException se) {desconectabotones();}}
                });}
        }
    }
}
