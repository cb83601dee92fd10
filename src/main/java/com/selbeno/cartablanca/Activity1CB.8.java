package com.selbeno.cartablanca;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.Timer;

public class Activity1CB extends recordutilsCB implements MediaPlayer.OnPreparedListener,
        View.OnClickListener, View.OnTouchListener {

    static boolean anunciof;
    static int anuncioi;

    // Highest value already placed on the foundation of each suit
    int[] maxf = new int[4];
    // Cards currently held in the four free "reserve" slots
    tcarta[] carext = new tcarta[4];
    // Cards of each column, indexed from the bottom (0) upwards
    tcarta[][] cartam;
    // Number of cards currently in each column (0 = column is empty)
    int[] ncm;

    // Card ImageViews: one per card in each column, the foundation piles and the reserve cells
    ImageView[][] Icartasm;
    ImageView[] Icartasf;
    ImageView[] Icextra;
    // Image shown while a card is being dragged
    ImageView Imover;

    // Audio feedback for moves
    SoundPool soundPool;
    boolean soundLoaded;//el sonido se ha cargado
    int sbaza,sechar,serror,spasar;
    MediaPlayer mp;

    // UI / game state flags
    boolean sonido, cargar, salir, demostracion;
    boolean pnuevo;
    // Handler for posting delayed UI actions
    Handler HandlerI;
    // Statistics dialog, dismissed when the activity pauses
    AlertDialog alertDialog;
    // Card being moved (column * 100 + index), -1 if none
    int mov;
    // Current recommendation: source, first card index and destination (see recomienda())
    int recm, recc, recd;
    // Whether the moved card is being dragged with Imover
    boolean movida;

    Timer timer;
    /**
     * Non-null while there are moves to undo. The undo-all option loops until it becomes null.
     */
    tundo undo;

    // Statistics of the played games, linked through ant
    recordutils.tjugada jugada;
    /**
     * Game number whose statistics are looked up, matched against jugada.juego.
     */
    long numrep;

    /**
     * Works out a recommended move and stores it in recm/recc/recd (source, first card index, destination).
     * Columns are 0..7, foundations are 100 * suit and reserve cells are 1000 * (cell + 1).
     * The source is highlighted in cyan and the destination in magenta.
     */
    public void recomienda(){
        borrasel();
        borrarec();
        int cant=-1,cantc=-1;
        //Look for a sequence that can go onto another column or into an empty one (for empty columns the longest sequence, on a tie the one from the column with fewer cards)
        for(int j=0;j<8;j++){
            if(ncm[j]>0) {
                int i,ic=ncm[j]-1;
                for (i=ncm[j]-1;i>=0;i--) {
                    // Suits 1-2 and 3-4 form two colour groups. This test holds only when one card
                    // comes from each group and the lower card is exactly one higher, so ic ends
                    // at the lowest card of the run that reaches the top. For example, values
                    // 9,8,7 from the bottom with alternating groups give ic = 0.
                    if (i == ic - 1 && cartam[j][i].valor == cartam[j][ic].valor + 1 && (cartam[j][i].palo > 2 || cartam[j][ic].palo > 2) && (cartam[j][i].palo < 3 || cartam[j][ic].palo < 3)) {
                        ic = i;
                    }
                }
                for (int k = 0; k < 8; k++) {
                    //Number of movable cards depending on the free disposable cells in reserve or in columns
                    int movc = 0;
                    for (i = 0; i < 4; i++) {
                        if (carext[i].valor == 0)
                            movc++;
                    }
                    // Each empty column other than the destination turns movc into 2*movc+1, so
                    // movc+1 cards can move. For example, 2 free reserve cells and 1 spare empty
                    // column give movc = 5, so a run of 6 cards can move.
                    for (i = 0; i < 8; i++) {
                        if (ncm[i] == 0 && i != k)
                            movc += movc + 1;
                    }
                    if(ncm[k]==0){
                        // ic != 0 skips a run that already fills the whole column, since moving it
                        // to an empty column gains nothing. Among the runs that qualify, the
                        // longest wins, and on a tie the shorter source column wins.
                        if (ncm[j] - ic - 1 <= movc && ncm[j]-1-ic>=0 && ic != 0 && (ncm[j] - ic > cant || ((ncm[j] - ic == cant && ncm[j] < cantc)))) {
                            recm = j;
                            recc = ic;
                            recd = k;
                            cant = ncm[j] - ic;
                            cantc = ncm[j];
                        }
                    }
                    else {
                        // The lowest card of the run must be one below the destination's top card
                        // and come from the other colour group. A later match overwrites an
                        // earlier one.
                        if (ncm[j] - ic - 1 <= movc && cartam[j][ic].valor == cartam[k][ncm[k] - 1].valor - 1 && (cartam[j][ic].palo > 2 || cartam[k][ncm[k] - 1].palo > 2) && (cartam[j][ic].palo < 3 || cartam[k][ncm[k] - 1].palo < 3)) {
                            recm = j;
                            recc = ic;
                            recd = k;
                        }
                    }
                }
            }
        }
        // A reserve card that fits on a column top overrides any column-to-column recommendation.
        // recc = -1 marks a reserve source.
        for (int i = 0; i < 4; i++) {
            if (carext[i].valor != 0) {
                for (int j = 0; j < 8; j++) {
                    if (ncm[j] > 0) {
                        Depuracion2("Rec_A0:" + i + " " + j + " " + carext[i].valor + " " + cartam[j][ncm[j] - 1].valor, false);
                        if (carext[i].valor == cartam[j][ncm[j] - 1].valor-1 && (carext[i].palo > 2 || cartam[j][ncm[j] - 1].palo > 2) && (carext[i].palo < 3 || cartam[j][ncm[j] - 1].palo < 3)) {
                            recm = (i + 1) * 1000;
                            recc = -1;
                            recd = j;
                        }
                    }
                }
            }
        }
        Depuracion2("Rec_1:"+recm,false);
        //If nothing was found, move as many cards as possible from a column into an empty column
        if(recm==-1){
            for(int j=0;j<8;j++){
                if(ncm[j]>0) {
                    int i,ic=ncm[j]-1;
                    for (i=ncm[j]-1;i>=0;i--) {
                        if (i == ic - 1 && cartam[j][i].valor == cartam[j][ic].valor + 1 && (cartam[j][i].palo > 2 || cartam[j][ic].palo > 2) && (cartam[j][i].palo < 3 || cartam[j][ic].palo < 3)) {
                            ic = i;
                        }
                    }
                    for (int k = 0; k < 8; k++) {
                        if(ncm[k]==0) {
                            //Number of movable cards depending on the free disposable cells in reserve or columns
                            int movc = 0;
                            for (i=0;i<4;i++){
                                if (carext[i].valor==0)movc++;
                            }
                            for (i=0;i<8;i++){
                                if (ncm[i]==0 && i!=k)movc=movc+movc+1;
                            }
                            Depuracion2("Rec_A:"+movc+" "+k+" "+j+" "+ncm[j],false);
                            // When the whole run cannot move, only its top movc+1 cards are
                            // recommended. For example, ncm 10, ic 3 and movc 2 give recc = 7, so
                            // 3 cards move. Shorter source columns are preferred.
                            if (ic!=0 && (recm==-1 || ncm[j]<ncm[recm])) {
                                if (ncm[j] - movc - 1 > ic) {
                                    recm = j;
                                    recc = ncm[j] - movc - 1;
                                    recd = k;
                                }
                            }
                        }
                    }
                }
            }
        }
        Depuracion2("Rec_2:"+recm,false);
        if(recm==-1) {
            //Free places: one for each empty reserve cell and one for each empty column
            int movc = 0;
            int i;
            for (i=0;i<4;i++){
                if (carext[i].valor==0)movc++;
            }
            for (i=0;i<8;i++){
                if (ncm[i]==0)movc++;
            }
            for(int k=1;k<=movc;k++) {
                if(recm==-1) {
                    //A card k places below the top of a column can go to its foundation: move the top card to a free reserve cell
                    for (int j = 0; j < 8; j++) {
                        // The condition ncm[j]-k-1 > 0 never looks at the bottom card. The buried
                        // card is the next value its suit's foundation needs, so the top card is
                        // sent to the last empty reserve cell.
                        if (ncm[j] > k && ncm[j] - k - 1 > 0 && cartam[j][ncm[j] - 1 - k].valor == maxf[cartam[j][ncm[j] - 1 - k].palo - 1] + 1) {
                            recm = j;
                            recc = ncm[j] - 1;
                            for (i=0;i<4;i++){
                                if (carext[i].valor==0)recd=(i+1)*1000;
                            }
                        }
                    }
                    //A card k places below the top fits onto another column and is not part of a sequence with the card under it
                    if (recm==-1) {
                        for (int j = 0; j < 8; j++) {
                            if (ncm[j] > k && ncm[j] - k - 1 > 0) {
                                for (int w = 0; w < 8; w++) {
                                    if (ncm[w] > 0 && cartam[j][ncm[j]-1-k].valor == cartam[w][ncm[w]-1].valor-1 && (cartam[j][ncm[j]-1-k].palo > 2 || cartam[w][ncm[w]-1].palo > 2) && (cartam[j][ncm[j]-1-k].palo < 3 || cartam[w][ncm[w]-1].palo < 3)) {
                                        Boolean v= false;
                                        if(ncm[j]-1-k==0)v=true;
                                        else if(ncm[j]-2-k>=0 && (cartam[j][ncm[j]-2-k].valor!= cartam[j][ncm[j]-1-k].valor+1 ||
                                                !(cartam[j][ncm[j]-2-k].palo>2 || cartam[j][ncm[j]-1-k].palo>2) || !((cartam[j][ncm[j]-2-k].palo<3 || cartam[j][ncm[j]-1-k].palo<3)))
                                                ) v=true;
                                        if(v) {
                                            recm = j;
                                            recc = ncm[j] - 1;
                                            for (i = 0; i < 4; i++) {
                                                if (carext[i].valor == 0) recd = (i + 1) * 1000;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    //A card k places below the top can take the top card of another column when that card is not part of a sequence
                    if (recm==-1) {
                        for (int j = 0; j < 8; j++) {
                            if (ncm[j] > k && ncm[j] - k - 1 > 0) {
                                for (int w = 0; w < 8; w++) {
                                    if (ncm[w] > 0 && cartam[j][ncm[j]-1-k].valor == cartam[w][ncm[w]-1].valor+1 && (cartam[j][ncm[j]-1-k].palo > 2 || cartam[w][ncm[w]-1].palo > 2) && (cartam[j][ncm[j]-1-k].palo < 3 || cartam[w][ncm[w]-1].palo < 3)) {
                                        Boolean v= false;
                                        if(ncm[w]-1==0)v=true;
                                        else if(!(cartam[w][ncm[w]-2].valor== cartam[w][ncm[w]-1].valor+1 && ((cartam[w][ncm[w]-2].palo>2 || cartam[w][ncm[w]-1].palo>2) && ((cartam[w][ncm[w]-2].palo<3 || cartam[w][ncm[w]-1].palo<3)))
                                        )) v=true;
                                        if(v) {
                                            recm = j;
                                            recc = ncm[j] - 1;
                                            for (i = 0; i < 4; i++) {
                                                if (carext[i].valor == 0) recd = (i + 1) * 1000;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    //A card k places below the top can take a card from the reserve
                    if (recm==-1) {
                        for (int j = 0; j < 8; j++) {
                            if (ncm[j] > k && ncm[j] - k - 1 > 0) {
                                for (int w = 0; w < 4; w++){
                                    if (cartam[j][ncm[j]-1-k].valor == carext[w].valor+1 && (cartam[j][ncm[j]-1-k].palo > 2 || carext[w].palo > 2) && (cartam[j][ncm[j]-1-k].palo < 3 || carext[w].palo < 3)) {
                                        recm = j;
                                        recc = ncm[j] - 1;
                                        for (i = 0; i < 4; i++) {
                                            if (carext[i].valor == 0) recd = (i + 1) * 1000;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            //To finish we try to leave a column empty, we search the one with the fewest cards
            if(recm==-1) {
                // Ascending k with the recm == -1 guard picks the non-empty column with the fewest
                // cards, limited to movc cards. Its top card goes to a reserve cell.
                for (int k = 1; k <= movc; k++) {
                    for (int j = 0; j < 8; j++) {
                        if (ncm[j] == k) {
                            if (recm == -1) {
                                recm = j;
                                recc = ncm[j] - 1;
                                for (i = 0; i < 4; i++) {
                                    if (carext[i].valor == 0) recd = (i + 1) * 1000;
                                }
                            }
                        }
                    }
                }
            }
            //Without a free reserve cell, the destination is the last empty column
            if (recm != -1) {
                // When no reserve cell is empty, recd is still -1 here and the destination becomes
                // the last empty column.
                if (recd == -1) {
                    for (int j = 0; j < 8; j++) {
                        if (ncm[j] == 0) recd = j;
                    }
                }
            }
        }
        Depuracion2("Rec_3:"+recm,false);
        //No recommendation found
        if(recm==-1){
            // esfinal is called when nothing is found, but the foundation checks below still run
            // and can set a recommendation.
            esfinal(true,false);
        }
        Depuracion2("Rec_4:"+recm,false);
        //For moving cards to foundation
        for(int j=0;j<8;j++){
            // Moves to a foundation take priority over everything found so far. The only exception
            // is a reserve source (recm >= 1000), which blocks a column-to-foundation move.
            if(ncm[j]>0 && recm<1000) {
                if (cartam[j][ncm[j] - 1].valor == maxf[cartam[j][ncm[j] - 1].palo - 1] + 1) {
                    recm = j;
                    recc = ncm[j] - 1;
                    recd = 100 * cartam[j][ncm[j] - 1].palo;
                }
            }
        }
        Depuracion2("Rec_5:"+recm,false);
        // A reserve card that is next for its foundation overrides everything, including the
        // column checks above.
        for (int i = 0; i < 4; i++) {
            if (carext[i].valor > 0) {
                // maxf is indexed by suit - 1, so suits are 1..4 and the foundation needs the
                // value maxf + 1 next.
                if (carext[i].valor == maxf[carext[i].palo - 1] + 1) {
                    recm = (i + 1) * 1000;
                    recc = -1;
                    recd = 100 * carext[i].palo;
                }
            }
        }
        Depuracion2("Rec_6:"+recm,false);
        int j;
        //Highlight the source
        if(recm!=-1 && recc!=-1) {
            for (j = recc; j < ncm[recm] ; j++) {
                setBackgroundColor(Icartasm[recm][j],Color.CYAN,recm,j);
            }
        }
        else if(recm!=-1){
            if(recm<1000) {
                setBackgroundColor(Icartasf[(recm / 100) - 1],Color.CYAN,-1,-1);
            }
            else{
                setBackgroundColor(Icextra[(recm / 1000) - 1],Color.CYAN,-1,-1);
                // The highlighted reserve cell is raised above overlapping card views, and the
                // layout is redrawn so the new order shows.
                Icextra[(recm / 1000) - 1].bringToFront();
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.LayoutP);
                layout.requestLayout();layout.invalidate();
            }

        }
        //Highlight the destination
        if(recd!=-1){
            // Destinations 0..7 are columns. An empty column highlights its slot-0 view.
            if(recd>=0 && recd<10) {
                if (ncm[recd] > 0) {
                    setBackgroundColor(Icartasm[recd][ncm[recd] - 1],Color.MAGENTA,recd,ncm[recd] - 1);
                }
                else {
                    setBackgroundColor(Icartasm[recd][0],Color.MAGENTA,recd,0);
                }
            }
            else {
                if (recd < 1000) {
                    // Foundation codes 100..400 map to Icartasf[suit - 1]. For example, recd = 300
                    // gives index 2.
                    setBackgroundColor(Icartasf[(recd / 100) - 1],Color.MAGENTA,-1,-1);
                } else if (recd >= 1000) {
                    setBackgroundColor(Icextra[(recd / 1000) - 1],Color.MAGENTA,-1,-1);
                    Icextra[(recd / 1000) - 1].bringToFront();
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.LayoutP);
                    layout.requestLayout();layout.invalidate();
                }
            }
        }
    }

    /**
     * Closes the game, returning anuncioi to the caller and setting the saved card count to 0
     */
    protected void salir(){
        Bundle extras=getIntent().getExtras();
        Intent i = new Intent();
        i.putExtra("Anuncioi",anuncioi);
        // The caller receives result code 100 together with the current anuncioi.
        setResult(100,i);
        SharedPreferences settings = getSharedPreferences("Cartablanca", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("Rootncartas",0);
        editor.commit();
        // Setting salir first stops onPause from saving the game under Root.
        salir=true;
        finish();
    }

    @Override
    public void onBackPressed() {
        //Detect back button to manage exit
        if(demostracion)salir();
        else  if(!pnuevo) new AlertDialog.Builder(Activity1CB.this)
                .setMessage(getString(R.string.grabar))
                .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        grabar("",true);
                    }
                })
                .setNeutralButton(getString(R.string.cancelar), null)
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ganpar(true,false,false);
                        salir();
                    }
                })
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        boolean result = super.onCreateOptionsMenu(menu);
        return result;
    }

    protected void psonido(int idsonido){
        // Sound plays only when enabled and the ringer is in normal mode. Volume is the music
        // stream's fraction of its maximum, for example 7 of 15 gives about 0.47.
        if (sonido && ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            if(soundLoaded) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                float volume = actualVolume / maxVolume;
                if(idsonido==R.raw.baza)soundPool.play(sbaza, volume, volume, 0, 0, 1f);
                else if(idsonido==R.raw.echar)soundPool.play(sechar, volume, volume, 0, 0, 1f);
                else if(idsonido==R.raw.error)soundPool.play(serror, volume, volume, 0, 0, 1f);
                else if(idsonido==R.raw.pasar)soundPool.play(spasar, volume, volume, 0, 0, 1f);
            }
            else {
                // While the SoundPool samples are not loaded, a one-off MediaPlayer is used
                // instead and released when playback completes.
                mp = MediaPlayer.create(this.getApplicationContext(), idsonido);
                if (mp != null) mp.setOnPreparedListener(this);
                if (mp != null) {
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            mp.reset();
                            mp.release();
                        }

                    });
                    mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            return true;
                        }
                    });
                    mp.start();
                }
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        //The sound starts playing when it is ready
        if(this.mp!=null) this.mp.start();
    }



    public void estadisticas(){
        //Look for the current game number and show its statistics
        recordutils.tjugada jugada = this.jugada;
        boolean ok=false;
        // The statistics list is walked from the newest entry through ant until the entry for game
        // numrep is found.
        while(jugada != null && ok==false){
            if(jugada.juego==numrep)ok=true;
            else jugada=jugada.ant;
        }
        if(!ok)showToast(getString(R.string.noest));
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Losses are derived as games played minus games won.
            builder.setMessage(getString(R.string.jugadas)+" "+jugada.num+"\n"+getString(R.string.ganadas)+" "+jugada.gan+"\n"+getString(R.string.perdidas)+" "+(jugada.num-jugada.gan)
                    )
                    .setTitle(getString(R.string.estjuego)+" "+numrep).setCancelable(false)
                    .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
            // The dialog is kept in alertDialog so onPause can dismiss it. It is not shown on a
            // finishing activity.
            alertDialog = builder.create();
            if (!isFinishing()) {
                alertDialog.show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Menú behaviour
        int id = item.getItemId();
        if(id == R.id.recomienda) {
            if (!demostracion) recomienda();
        }
        else if(id == R.id.estjuego){
            estadisticas();
        }
        else if(id == R.id.grabar){
            grabar("",false);
        }
        else if(id == R.id.cargar){
            carga("");
        }
        else if (id == R.id.opciones) {
            Intent i = new Intent(this, opciones1.class);
            startActivityForResult(i, 100);
        }
        else if (id == R.id.demo) {
            demo();
        }
        else if(id == R.id.ayuda) {
            if(!demostracion) {
                Intent i = new Intent(this, Ayuda.class);
                i.putExtra("Solitario", 4);
                startActivityForResult(i, 101);
            }
        }
        else if(id == R.id.salir) {
            onBackPressed();
        }
        else if(id == R.id.undo){
            if(undo!=null) {
                // deshacer must eventually leave undo null, or this loop never ends. Every move is
                // undone back to the start, and the board is redrawn once afterwards.
                while (undo != null) {
                    deshacer(false);
                }
                borrarec();borrasel();
                partida();dcarmes();dcarf(false);dcarextra();
                psonido(R.raw.pasar);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item){
        //for longClick behaviour of views using context menu
        onOptionsItemSelected(item);
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extras;
        // Returning from the options screen restarts this activity with the same screen size
        // extras and Cargar false, then finishes this instance.
        if (requestCode == 100) {//Return from options
            extras=getIntent().getExtras();
            Intent i = new Intent(this, Activity1CB.class);
            i.putExtra("Anuncioi",anuncioi);
            i.putExtra("Anunciof",anunciof);
            i.putExtra("Cargar",false);i.putExtra("Demo",false);
            i.putExtra("Height",extras.getInt("Height",0));
            i.putExtra("Width",extras.getInt("Width",0));
            i.putExtra("StatusBar",extras.getInt("StatusBar",0));
            startActivity(i);
            finish();
        }
        else if (requestCode == 101) {//Return from help
            if (data!= null){
                data.getBooleanExtra("demo",false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        int i;
        if(mov!=-1){
            if(movida){
                // mov encodes column*100 + index. For example, 305 is column 3, card 5. For a
                // reserve source (mov >= 1000), only the drag image is hidden.
                if(mov<1000)Icartasm[mov / 100][mov - (mov / 100) * 100].setVisibility(View.VISIBLE);

                Imover.setVisibility(View.GONE);
            }
            mov=-1;
        }
        //Save to preferences the statistics of the played games
        SharedPreferences settings = getSharedPreferences("Cartablanca", 0);
        SharedPreferences.Editor editor = settings.edit();
        recordutils.tjugada jugada = this.jugada;
        i=0;
        // Statistics are stored newest first as jugadajuego/jugadanum/jugadagan with an index
        // suffix, and jugadacount limits how many are read back. Keys above the count from older
        // saves are left in place.
        while(jugada != null){
            editor.putLong("jugadajuego"+i,jugada.juego);
            editor.putInt("jugadanum"+i,jugada.num);
            editor.putInt("jugadagan"+i,jugada.gan);
            jugada=jugada.ant;
            i=i+1;
        }
        editor.putInt("jugadacount", i);
        editor.commit();
        if(alertDialog!=null && alertDialog.isShowing())alertDialog.dismiss();
        // Delayed actions posted on HandlerI are dropped so they cannot run while the activity is
        // paused.
        HandlerI.removeCallbacksAndMessages(null);
        // A game that is being exited on purpose is not saved under Root. salir() sets salir
        // before calling finish() for this reason.
        if(!salir) {//Si no está saliendo grabo en Root la partida
            graba("Root");
            cargar = true;
        }
        if(timer!=null) {//cancelación del temporizador en éste onPause
            // A cancelled Timer cannot be scheduled again, so the field is cleared.
            timer.cancel();
            timer=null;
        }
    }
}
