package com.selbeno.cartablanca;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

/**
 * Positions share one int code: 0 to 7 is a column, palo*100 (100 to 400) is the foundation of
 * that suit, and (k+1)*1000 is free cell k. A selection or recommendation uses -1 for none.
 */
public class Activity1CB extends recordutilsCB implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {
    boolean subirauto;  //Sube las cartas automaticamente a las pilas finales

    /**
     * Suits are dealt from pbaraja/4 cards each, so 52 gives 13 per suit and 19 rows per column.
     */
    int pbaraja=52;
    tcarta cartacero;              //Carta vacia
    boolean salir;
    Boolean pcfinal1;   //Cuenta toda una subida automatica como un solo movimiento

    /**
     * Indexed by palo-1. Each entry is the value of the top card on that foundation, and 0 means
     * empty. A foundation is complete at pbaraja/4.
     */
    int[] maxf=new int[4];
    /**
     * A free cell holding valor 0 is empty.
     */
    tcarta[] carext =new tcarta[4];
    tcarta[][] cartam;
    /**
     * recm, recc and recd hold the recommended source, card and destination, using the same
     * position codes.
     */
    int selm,selc,recm,recc,recd;    //selm=columna origen,selc=carta origen
    int movs;
    int[] ncm;  //Numero de cartas de cada monton
    AlertDialog alertDialog;

    ImageView[][] Icartasm;
    ImageView[] Icartasf,Icextra;

    public void nuevo3(boolean fin) {
        // Clears the highlight while ncm still describes the current layout, before nuevo2 runs.
        if(fin && selm!=-1 && selc!=-1)
        {
            for (int i = selc; i < ncm[selm]; i++) setBackgroundEmpty(Icartasm[selm][i],i == 0);
        }
        nuevo2(fin);
        // When fin is false, nothing below runs and the selection is kept.
        if(!fin)return;
        selm=-1;
        selc=-1;

        for (int i=0;i<8;i++) {
            for (int j=0;j<pbaraja/4+6;j++) {
                Icartasm[i][j].setVisibility(View.GONE);
            }
        }

        dcarmes();
        dcarf(false);
        dcarextra();
        puntos();
        partida();
    }


    /**
     * Returns true when the game is won or when no move remains. With n set, the first move found
     * is also stored as a recommendation.
     */
    private boolean esfinal(boolean n, boolean dp) {
        Boolean fardh;
        boolean r;

        fardh=true;
        // Every foundation at pbaraja/4 means all cards are up.
        for (int i=0;i<4;i++) if(maxf[i]<pbaraja/4)fardh=false;
        if(fardh)return true;   //ya gano
        // Each check starts from the previous r, so r stays true only if none of the three finds a
        // move.
        r=esfinal1(true,n);
        r=esfinal2(r,r,n);
        r=esfinal3(r,r,n);

        if(!n && r)    //No queda ninguna jugada
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.pierdespartida)).setCancelable(false).setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                        }
                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            Activity1CB.this.ganpar(dp,false,false);
                            Activity1CB.this.salir();
                        }
                    });
            alertDialog = builder.create();

            // Showing a dialog on a finishing activity fails, because its window is already going
            // away.
            if(!Activity1CB.this.isFinishing())
            {
                //show dialog
                alertDialog.show();
            }
        }
        return r;
    }


    /**
     * r enters true and leaves true only if no free-cell move exists. An empty free cell always
     * counts as a move.
     */
    private boolean esfinal1(boolean r, boolean n) { //r queda en false si hay alguna jugada
        //Jugadas desde las casillas extra; n indica si se guarda la recomendacion
        for (int k=0;k<4;k++)  {
            if(carext[k].valor==0)r=false;  //Casilla extra libre
            else {
                if(carext[k].valor==(maxf[carext[k].palo-1]+1))   //Puede subir a la pila final
                {
                    if(n){
                        recm=(k+1)*1000;
                        recc=-1;
                        recd=carext[k].palo*100;
                    }
                    r=false;
                }
                for (int i=0;i<8;i++) {   //Puede colocarse sobre algun monton
                    if(ncm[i]>0){
                        if(carext[k].valor==cartam[i][ncm[i]-1].valor-1) {
                            // Suits 1-2 are one color and 3-4 the other. This test holds when
                            // exactly one of the two palos is above 2.
                            if((carext[k].palo>2 || cartam[i][ncm[i]-1].palo>2) && (carext[k].palo<3 || cartam[i][ncm[i]-1].palo<3)) {   //Colores alternados
                                if(n){
                                    recm=(k+1)*1000;
                                    recc=-1;
                                    recd=i;
                                }
                                r=false;
                            }
                        }
                    }
                }
            }

        }
        return r;
    }

    /**
     * r1 is the result of the earlier checks. A recommendation is stored here only if those found
     * nothing and no recommendation is set yet.
     */
    private boolean esfinal2(boolean r, boolean r1, boolean n) {
        //Jugadas con la ultima carta de cada monton; n indica si se guarda la recomendacion
        for (int j=0;j<8;j++) {
            if(ncm[j]>0){
                if(cartam[j][ncm[j]-1].valor==maxf[cartam[j][ncm[j]-1].palo-1]+1) {	//Puede subir a la pila final
                    if(n){
                        recm=j;
                        recc=ncm[j]-1;
                        recd=cartam[j][ncm[j]-1].palo*100;
                    }
                    r=false;
                }
                for (int k2=0;k2<8;k2++) {   //Puede colocarse sobre otro monton
                    if(ncm[k2]>0){
                        if(cartam[j][ncm[j]-1].valor==cartam[k2][ncm[k2]-1].valor-1) {
                            if((cartam[j][ncm[j]-1].palo>2 || cartam[k2][ncm[k2]-1].palo>2) && (cartam[j][ncm[j]-1].palo<3 || cartam[k2][ncm[k2]-1].palo<3)) {   //Colores alternados
                                // Moving the only card empties the column, so it counts as a move.
                                if(ncm[j]-1==0) r=false;    //Deja el monton vacio
                                else if(ncm[j]-1>0){
                                    //Carta que queda debajo al mover la ultima
                                    if(cartam[j][ncm[j]-1-1].valor==cartam[j][ncm[j]-1].valor+1 && (cartam[j][ncm[j]-1-1].palo>2 || cartam[j][ncm[j]-1].palo>2) && (cartam[j][ncm[j]-1-1].palo<3 || cartam[j][ncm[j]-1].palo<3)) {
                                        if (cartam[j][ncm[j]-1-1].valor==maxf[cartam[j][ncm[j]-1-1].palo-1]+1) {
                                            r=false;
                                        }
                                        if(cartam[j][ncm[j]-1-1].valor==cartam[j][ncm[j]-1].valor-1 && (cartam[j][ncm[j]-1-1].palo>2 || cartam[j][ncm[j]-1].palo>2) && (cartam[j][ncm[j]-1-1].palo<3 || cartam[j][ncm[j]-1].palo<3)) {
                                            r=false;
                                        }
                                        if(cartam[j][ncm[j]-1-1].valor-1!=cartam[j][ncm[j]-1].valor || (cartam[j][ncm[j]-1-1].palo<=2 && cartam[j][ncm[j]-1].palo<=2) || (cartam[j][ncm[j]-1-1].palo>=3 && cartam[j][ncm[j]-1].palo>=3)) {	r=false;	}
                                        for (int l=0;l<8;l++) {
                                            if(ncm[l]>0)	{
                                                if(l!=j && l!=k2) {
                                                    if(cartam[j][ncm[j]-1-1].valor==cartam[l][ncm[l]-1].valor-1 && (cartam[j][ncm[j]-1-1].palo>2 || cartam[l][ncm[l]-1].palo>2) && (cartam[j][ncm[j]-1-1].palo<3 || cartam[l][ncm[l]-1].palo<3)) {	r=false;	}
                                                }
                                            }
                                        }
                                    }
                                    else {
                                        // The card beneath is not in run with the top card, so
                                        // moving the top card is useful.
                                        r=false;
                                    }
                                }

                                if(r1 && r==false && recc==-1 && recm==-1 && n){
                                    recm=j;
                                    recc=ncm[j]-1;
                                    recd=k2;
                                }
                            }
                        }
                    }
                }
            } else {
                // An empty column can take any card, so a move exists.
                r=false;    //Monton vacio
            }
        }
        return r;
    }

    /**
     * Looks for a card that can come back down from a foundation. Column j's top card must be one
     * above foundation f's top and of the other color, so it cannot go up itself.
     */
    private boolean esfinal3(boolean r, boolean r1, boolean n) {
        //Jugadas que permiten seguir subiendo cartas a las pilas finales con mas de 2 cartas
        for(int f=0;f<4;f++)
        {
            if(maxf[f]>2)
            {
                for(int j=0;j<8;j++)
                {
                    // Example: spades foundation at 5 and a red 6 on column j. The 5 could move
                    // down onto that 6.
                    if(ncm[j]>0 && maxf[f]==cartam[j][ncm[j]-1].valor-1)   //El monton j tiene la carta siguiente a la siguiente de la pila f
                    {
                        int palof=f+1;
                        if((palof>2 || cartam[j][ncm[j]-1].palo>2) && (palof<3 || cartam[j][ncm[j]-1].palo<3))  //Color distinto al del palo f
                        {
                            for(int k=0;k<8;k++)
                            {
                                // Another column top one below maxf[f], of the color opposite to
                                // f, could then follow onto the moved card.
                                if(ncm[k]>0 && cartam[k][ncm[k]-1].valor==maxf[f]-1 && (cartam[k][ncm[k]-1].palo>2 || palof>2) && (cartam[k][ncm[k]-1].palo<3 || palof<3))
                                {
                                    if(ncm[k]-1==0) r=false;
                                    else if(ncm[k]-1>0)
                                    {
                                        if(cartam[k][ncm[k]-1-1].valor==cartam[k][ncm[k]-1].valor+1 && (cartam[k][ncm[k]-1-1].palo>2 || cartam[k][ncm[k]-1].palo>2) && (cartam[k][ncm[k]-1-1].palo<3 || cartam[k][ncm[k]-1].palo<3))
                                        {
                                            int valorDebajo=cartam[k][ncm[k]-1-1].valor;
                                            int siguienteFinal=maxf[cartam[k][ncm[k]-1-1].palo-1]+1;
                                            if(cartam[k][ncm[k]-1-1].valor==cartam[k][ncm[k]-1].valor-1 && (cartam[k][ncm[k]-1-1].palo>2 || cartam[k][ncm[k]-1].palo>2) && cartam[k][ncm[k]-1-1].palo>=3)
                                            {
                                                int palo=cartam[k][ncm[k]-1].palo;
                                            }
                                            for(int l=0;l<8;l++)
                                            {
                                                if(ncm[l]>0 && l!=k && l!=j && cartam[k][ncm[k]-1-1].valor==cartam[l][ncm[l]-1].valor-1 && (cartam[k][ncm[k]-1-1].palo>2 || cartam[l][ncm[l]-1].palo>2) && cartam[k][ncm[k]-1-1].palo>=3)
                                                {
                                                    int palo=cartam[l][ncm[l]-1].palo;
                                                }
                                            }
                                            r=false;
                                        }
                                        else
                                        {
                                            r=false;
                                        }
                                    }
                                    else
                                    {
                                        r=false;
                                    }
                                }
                            }
                            for(int k=0;k<8;k++)
                            {
                                // A column top of equal value and the same color as f gives a
                                // second candidate for the same spot.
                                if(ncm[k]>0 && j!=k && maxf[f]==cartam[k][ncm[k]-1].valor && ((palof<=2 && cartam[k][ncm[k]-1].palo<=2) || (palof>=3 && cartam[k][ncm[k]-1].palo>=3)))
                                {
                                    r=false;
                                }
                            }
                            Depuracion2( "esf_A:" + f + " " + j,true);
                            for(int f1=0;f1<4;f1++)
                            {
                                // A foundation one lower and of the opposite color could supply
                                // the next card onto the moved one.
                                if(maxf[f1]==maxf[f]-1 && maxf[f1]>2 && (palof>2 || f1+1>2) && (palof<3 || f1+1<3))
                                {
                                    r=false;
                                }
                            }
                            for(int k1=0;k1<4;k1++)
                            {
                                if(carext[k1].valor==maxf[f]-1 && (palof>2 || carext[k1].palo>2) && (palof<3 || carext[k1].palo<3))
                                {
                                    r=false;
                                }
                            }
                            if(r1 && r==false && recc==-1 && recm==-1 && n)
                            {
                                // The recommendation moves the top card of foundation palof onto
                                // column j.
                                recm=palof*100;
                                recc=-1;
                                recd=j;
                            }
                        }
                    }
                }
            }
        }
        return r;
    }

    private void borrasel() {
        if(selm!=-1) {
            if(selc!=-1) {
                for (int i=selc;i<ncm[selm];i++)  setBackgroundEmpty(Icartasm[selm][i],i == 0);
            } else {
                // Here selm is a foundation (palo*100) or a free cell ((k+1)*1000). The division
                // recovers the array index.
                if(selm<1000) setBackgroundEmpty(Icartasf[selm/100-1],false);
                else setBackgroundEmpty(Icextra[selm/1000-1],true);
            }
        }
        selm=-1;
        selc=-1;
    }

    private void borrarec() {
        if(recm!=-1) {
            if(recc!=-1) {
                for (int i=recc;i<ncm[recm];i++)  setBackgroundEmpty(Icartasm[recm][i],i == 0);
            } else {
                if(recm<1000) setBackgroundEmpty(Icartasf[recm/100-1],false);
                else setBackgroundEmpty(Icextra[recm/1000-1],true);
            }
        }
        if(recd!=-1) {
            // Destinations 0 to 9 are columns. An empty column highlights its first slot.
            if(recd>=0 && recd<10) {
                if(ncm[recd]>0) setBackgroundEmpty(Icartasm[recd][ncm[recd]-1],ncm[recd]-1 == 0);
                else setBackgroundEmpty(Icartasm[recd][0],true);
            }
            else if(recd<1000) {
                setBackgroundEmpty(Icartasf[recd/100-1],false);
            } else if(recd>=1000) {
                setBackgroundEmpty(Icextra[recd/1000-1],true);
            }
        }
        recm=-1;
        recc=-1;
        recd=-1;
    }


    tundo undo;
    /**
     * Undo uses its own codes: column m is m*100, foundation f is f+2000, and free cell k is
     * k+3000.
     */
    public class tundo  //Entrada de la lista de deshacer
    {
        int de,a;	//Origen y destino del movimiento
        /**
         * Position of this move within one automatic batch, counting from 1.
         */
        int num;
        int movs;	//Movimientos al crear la entrada
        tundo ant;	//Entrada anterior
        public tundo( int de, int a, int num, int movs,tundo ant){
            this.de=de;
            this.a=a;
            this.num=num;
            this.movs=movs;
            this.ant=ant;
        }
    }


    /**
     * Repeats until a full pass moves nothing. A card sent up from a column can make a free-cell
     * card playable, and the reverse.
     */
    private void ad1() {
        //Sube a las pilas finales todas las cartas posibles
        borrarec();
        borrasel();
        int subidas=0;
        boolean otra;
        do {
            otra=false;
            for (int k=0;k<4;k++) {
                if(carext[k].valor!=0) {
                    int f=carext[k].palo-1;
                    if(carext[k].valor==maxf[f]+1) {
                        subidas++;
                        // movs is recorded before it changes, so undo can restore the count.
                        undo=new tundo(k+3000, f+2000, subidas, movs, undo );
                        maxf[f]++;
                        carext[k]=cartacero;
                        // With pcfinal1 set, the whole batch adds one move after the loop instead
                        // of one per card.
                        if(!pcfinal1) movs++;
                        otra=true;
                    }
                }
            }
            boolean otraMonton;
            // Columns are rescanned until none changes. The free cells are then checked again by
            // the outer loop.
            do {
                otraMonton=false;
                for (int m=0;m<8;m++) {
                    if(ncm[m]>0) {
                        int f=cartam[m][ncm[m]-1].palo-1;
                        if(cartam[m][ncm[m]-1].valor==maxf[f]+1) {
                            subidas++;
                            undo=new tundo(m*100, f+2000, subidas, movs, undo );
                            maxf[f]++;
                            ncm[m]--;
                            if(!pcfinal1) movs++;
                            otraMonton=true;
                            otra=true;
                        }
                    }
                }
            } while(otraMonton);
        } while(otra);
        if(subidas>0) {
            if(pcfinal1) movs++;
            partida();
            dcarf(true);
            dcarextra();
            psonido(R.raw.baza);
            esfinal(false,true);
        }
        dcarmes();
    }

    /**
     * Only the last card of column m can go up, and only if it is one above foundation f. n
     * decides whether a failure plays the error sound.
     */
    public boolean montonfinal(int m,int c,int f,boolean n) {
        if(cartam[m][c].valor==maxf[f]+1 && c==ncm[m]-1) {  //Ultima carta del monton y siguiente de la pila final
            undo=new tundo(m*100, f+2000, 1, movs, undo );
            maxf[f]++;
            movs++;

            partida();
            // Setting the count to c drops the last card, since c is ncm[m]-1.
            ncm[m]=c;
            dcarmes();
            dcarf(true);
            psonido(R.raw.baza);
            if (subirauto) ad1();
            esfinal(false,true);
            return true;
        }
        else if(n) {
            psonido(R.raw.error);
            return false;
        }
        else return false;
    }

    private boolean ad2(boolean nd) {
        // The highlight is cleared before the attempt, so a failed move also leaves no selection
        // shown.
        if(ncm[selm]>0)
        {
            for (int i=selc;i<ncm[selm];i++) setBackgroundEmpty(Icartasm[selm][i],i == 0);
            int f=cartam[selm][selc].palo-1;
            return montonfinal(selm,selc,f,nd);
        }
        else {
            return false;
        }
    }

    private boolean ad4(boolean nd) {
        if(carext[selm/1000-1].valor>0)
        {
            setBackgroundEmpty(Icextra[selm/1000-1],true);
            int f=carext[selm/1000-1].palo-1;
            if(carext[selm/1000-1].valor==maxf[f]+1) {
                // This gives k+3000, the same free-cell undo code that ad1 uses.
                undo=new tundo((selm/1000+3000)-1, f+2000, 1, movs, undo );
                carext[selm/1000-1]=cartacero;
                maxf[f]++;
                movs++;
                dcarf(true);
                dcarextra();
                psonido(R.raw.baza);
                if (subirauto) ad1();
                esfinal(false,true);
                return true;
            }
            else if(nd){
                psonido(R.raw.error);
                return false;
            }
            else return false;
        }
        else return false;  //La casilla extra no tenia carta
    }

    /**
     * A foundation picked as source has no move to the foundations, so only its highlight is
     * cleared.
     */
    private void ad3(boolean nd) {
        if(nd)psonido(R.raw.error);
        setBackgroundEmpty(Icartasf[selm/100-1],false);
    }
}
