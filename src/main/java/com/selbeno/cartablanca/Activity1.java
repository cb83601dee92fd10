package com.selbeno.cartablanca;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class Activity1 extends recordutils
        implements MediaPlayer.OnPreparedListener,View.OnClickListener,View.OnTouchListener {

    public class tcarta {
        int valor;
        int palo;

        public tcarta(int valor, int palo) {
            this.valor = valor;
            this.palo = palo;
        }

        public String getbitmapname() {
            return getbitmapname2(palo, valor);
        }
    }



    /**
     * Stack node: ant links to the previous entry, so the chain ends at null.
     */
    public class tundo {
        int de,a,num,movs;
        tundo ant;

        public tundo(int de, int a,int num, int movs, tundo ant) {
            this.de=de;
            this.a=a;
            this.num=num;
            this.movs=movs;
            this.ant=ant;
        }

    }

    /**
     * palo 1..3 map to their own prefixes, and any other value, including 4 and 0, gives "clu".
     * For example, palo 2 and valor 12 give "hea12".
     */
    public String getbitmapname2(int palo,int valor) {
        String OrName,name1;
        OrName="";
        switch(palo) {
            case 1:
                OrName = "dia";
                break;
            case 2:
                OrName = "hea";
                break;
            case 3:
                OrName = "spa";
                break;
            default:
                OrName = "clu";
                break;
        }
        name1=Integer.toString(valor);
        OrName=OrName+name1;
        return OrName;
    }
    long seed;

    static final int nmonts=8;

    /*random con semilla: la misma semilla da el mismo reparto*/
    private long random() {
        // Masking to 31 bits keeps seed non-negative, and the shift returns 0..32767. For example,
        // seed 0 becomes 2531011 and the call returns 38.
        seed=(seed*214013+2531011)&0x7fffffff;
        return( seed>>16);
    }
    /**
     * Deterministic deal: the same rnumrep always gives the same layout, because all randomness
     * comes from random(). The cards in cartam are the same objects as those left in carta.
     */
    public void reparto(long rnumrep) {
        int i,num;
        for (i=0;i<pbaraja;i++){
            // Builds the ordered deck first, with valor 1..13 and palo cycling 4,1,2,3 every four
            // cards. The shuffle relies on this fixed start for the deal to be repeatable.
            carta[i].valor= i/4 +1;
            num=i%4;
            if (num==0) {
                carta[i].palo = 4;
            }
            else if (num==1) carta[i].palo = 1;

            else if (num==2) carta[i].palo = 2;
            else carta[i].palo = 3;
        }
        int picar,npc;
        seed=rnumrep;
        npc=52;
        for (i=0;i<npc;i++) {
            // Picks among the 52-i cards not yet dealt; the chosen card goes to column i%8, row
            // i/8, and the last undealt card moves into its slot. The literal 52 assumes pbaraja
            // is 52.
            picar=(int)(random()%(52-i));
            cartam[i%nmonts][i/nmonts]=carta[picar];
            carta[picar]=carta[52 -i-1];
            carta[52 -i-1]=cartam[i%nmonts][i/nmonts];
        }
        // 52 cards dealt round-robin over 8 columns leave 4 columns with 7 cards and 4 with 6.
        // Those counts must agree with the i%nmonts placement above.
        for (i=0;i<nmonts;i++) {
            if (i<=nmonts/2-1) ncm[i]= 7;
            else ncm[i]= 6;
        }
    }
    /**
     * Non-repeatable deal that uses Math.random, unlike reparto. valor 0 marks a slot that is
     * still empty while filling.
     */
    public void barajar()
    {
        int i,j,npm,ncm2,neligef;
        for (i=0; i<pbaraja; i++) {
            carta[i].valor = 0;
            carta[i].palo = 0;
        }
        for (j=1;j<=pbaraja/4;j++)
            for (i=1;i<=4;i++) {
                // The bound is the number of empty slots left. At j=1,i=1 it is 52, so the pick is
                // 1..52. At j=13,i=4 it is 1, so the last card takes the only empty slot.
                neligef = (int) ((Math.random() * (pbaraja + 1 - (j - 1) * 4 - i)) + 1);
                ncm2 = 0;
                for (npm=0; npm<pbaraja; npm++) {
                    if (carta[npm].valor == 0) {
                        ncm2++;
                        // Once filled, the slot has valor != 0 and is no longer counted, so each
                        // pass fills exactly one slot.
                        if (ncm2 == neligef) {
                            carta[npm].valor = j;
                            carta[npm].palo = i;
                        }
                    }
                }
            }
        int ic=0;
        // Deals carta in order: columns 0..3 get 7 cards and 4..7 get 6, using all 52.
        for (i=0; i<nmonts; i++)
        {
            if (i<=nmonts/2-1) ncm[i]= 7;
            else ncm[i]= 6;
            for (j=0; j<ncm[i]; j++)
            {
                cartam[i][j]=carta[ic];
                ic++;
            }
        }
    }



    @SuppressLint("NewApi")
    public int Width() {
        int wi = 0;
        // Newer APIs read the size straight from the display. Otherwise, or if it reads 0, the
        // size is derived from the intent extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Point size = new Point();
            Display defaultDisplay;
            defaultDisplay = getWindowManager().getDefaultDisplay();
            defaultDisplay.getSize(size);
            wi = size.x;
        }

        if (wi == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            Bundle extras = getIntent().getExtras();
            int oAltura, oAnchura;
            //valor por defecto:metrics.heightPixels y metrics.widthPixels
            oAltura = extras.getInt("Height", metrics.heightPixels);
            oAnchura = extras.getInt("Width", metrics.widthPixels);
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // When the display is wider than tall, the width is the larger of the two extras,
            // otherwise the smaller.
            if (metrics.widthPixels > metrics.heightPixels)
                wi = Math.max(oAltura, oAnchura);
            else
                wi = Math.min(oAltura, oAnchura);
            if (wi != oAnchura && metrics.widthPixels - oAltura > 0)
                wi = wi + (metrics.widthPixels - oAltura);
        }
        return wi;
    }




    /**
     * The view background must be a GradientDrawable or the cast throws. The fill colour is
     * applied only when siaca is set, oland is false and disp43 is set, and colour 0 clears the
     * fill to fully transparent.
     */
    public void setBackgroundEmpty(ImageView view,boolean siaca) {
        if (siaca && oland==false && disp43) setBackgroundColor(view,color);
        else {
            GradientDrawable gDrawable = (GradientDrawable) view.getBackground();
            gDrawable.setColor(0);
        }
    }
    public void setBackgroundColor(ImageView view,int color) {
        GradientDrawable gDrawable = (GradientDrawable)view.getBackground();
        gDrawable.setColor(color);
    }

    @SuppressLint("NewApi")
    public int Height() {
        int hi = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The direct size is used only when oland is set. In every other case the extras path
            // below decides.
            if (oland) {
                Point size = new Point();
                Display defaultDisplay;
                defaultDisplay = getWindowManager().getDefaultDisplay();
                defaultDisplay.getSize(size);
                hi = size.y;
            }
        }
        if (hi == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            Bundle extras = getIntent().getExtras();
            int oAltura, oAnchura;
            //valor por defecto:metrics.heightPixels y metrics.widthPixels
            oAltura = extras.getInt("Height", metrics.heightPixels);
            oAnchura = extras.getInt("Width", metrics.widthPixels);
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Mirrors Width(): the larger extra when the display is taller than wide.
            if (metrics.heightPixels > metrics.widthPixels) hi = Math.max(oAltura, oAnchura);
            else
                hi = Math.min(oAltura, oAnchura);
            if (hi != oAltura && metrics.widthPixels - oAltura > 0)
                hi = hi - (metrics.widthPixels - oAltura);
        }
        return hi;
    }

    /**
     * Returns 0 when the "StatusBar" extra is absent.
     */
    public int getStatusBarHeight() {
        int heightx=0;
        Bundle extras = getIntent().getExtras();
        heightx= extras.getInt("StatusBar", 0);
        return heightx;
    }

    int pbaraja=52,ctapete=0,cmarcador=0;

    int tiempo;
    int[] faciles={164,892,1012,1081,1150,1529,
            2508,2514,3178,3225,3250,4929,

            5055,5152,5213,5300,5814,
            5877,5907,6749,6893,7018,
            7058,7167,7807,8355,8471,
            8961,9998,10772,11863,11987,
            12392,12411,12676,13214,13464,
            13532,14014,14624,14826,15140,

            15196,17772,17871,18026,18150,
            18427,19951,20533,21657,21900,
            22663,23328,24176,24919,25001,
            25904,26719,27121,27853,28856,
            30329,30418,30584,30755,30849,
            31185,31316,32016,33624,33710,
            33949,34898,37509,37913,38066,
            38168,38770,40041,40441,40616,
            41293,41426,41747,41993,42094,
            43073,43196,43306,45580,46561,
            47774,47824,47917,48675,48689,
            48800,48995,49487,49676,49923,
            50203,50534,51232,52255,52331,
            52573,53488,54477,56070,57035,
            57355,57435,58441,58573,59641,
            59974,60306,61047,61206,61556,
            62090,62487,62799,63249,63675,63880};
    int[] dificiles={169,178,285,454,575,
            598,617,657,775,829,
            988,1025,1136,1443,1495,
            1661,1734,1941,2081,2240,
            2241,2563,2670,2802,3015,
            3130,3289,3685,3772,4368,
            4609,4625,4946,5157,5254,
            5463,5707,5979,6017,6139,
            6255,6365,6498,6775,6834,
            6918,7000,7057,7107,7303,
            7305,7477,7700,8182,8454,
            8591,8613,8820,8927,9209,
            9278,9784,9790,9877,10288,
            10370,10692,11281,11304,11819,
            11944,12006,12021,12166,12319,
            12330,12381,12753,12773,12795,
            13007,13015,13304,13388,13584,
            13751,13867,13926,14027,14070,
            14267,14623,14904,15339,15382,
            15512,15562,15695,15704,15710,
            16129,16202,16407,17426,17467,
            17680,17683,17736,17863,17985,
            18118,18192,18356,18600,18623,
            18872,18947,19013,19146,19590,
            19767,19837,19880,20055,20112,
            20418,20489,20547,20581,20589,
            20725,20737,20757,20810,20830,
            21278,21454,21491,21560,21939,
            22177,22521,22661,22907,23156,
            23874,24104,24591,24735,25014,
            25129,25246,25315,25375,25424,
            25450,25558,25599,25602,25957,
            25995,26061,26194,26294,26576,
            26629,26693,27040,27201,27390,
            27938,28118,28952,29230,29345,
            29435,29462,29474,29580,29596,
            29628,29676,30057,30414,30506,
            30663,30887,30897,30952,31044,
            31049,31302,31465,31601,31631,
            31675,31729,31945,32123,32379,
            32469,32483,32549,32687,32692,
            32776,32793,33230,33393,33396,
            33452,33502,33556,33628,33659,
            33850,33869,33967,34097,34172,
            34194,34231,34436,34547,34741,
            34758,34841,34891,34959,35010,
            35254,35432,35539,35549,35703,
            35852,36421,36427,36437,36443,
            36740,36966,36971,36994,37094,
            37097,37257,37378,37520,37763,
            37805,37985,38123,38143,38300,
            38465,38668,38894,39236,39246,
            39273,39421,39625,39763,39910,
            40054,40580,40738,40917,41184,
            41443,41589,41681,41894,41925,
            42063,42168,42184,42640,43066,
            43096,43197,43358,43386,43778,
            43825,43907,44061,44192,44223,
            44613,44732,44776,44797,44840,
            44871,45042,45333,45521,45628,
            45774,45891,45948,45955,46000,
            46726,46763,46764,46822,47064,
            47261,47447,47474,47786,48315,
            48482,48877,48953,48991,49086,
            49461,49492,49645,49946,49959,
            49961,50408,50673,50886,50916,
            51705,51871,52174,52529,52538,
            52714,52883,52967,53003,53265,
            53275,53351,53642,53701,53711,
            53771,53967,54092,54292,54420,
            54675,54892,55329,55469,55634,
            55680,55846,56235,56339,56362,
            56372,56412,56514,56643,56974,
            57148,57233,57276,57306,57425,
            57464,57499,57793,57931,58253,
            58322,58324,58387,58444,58531,
            58594,58644,58747,58934,59005,
            59144,59367,59561,59701,59773,
            60049,60119,60429,60515,60522,
            60597,60822,60932,61029,61254,
            61393,61792,62119,62209,62254,
            62265,62308,62504,62752,62934,
            63024,63289,63354,63435,63463,
            63499,63697,63833,63893
    };


    int ncar;
    int movs;
    int[] maxf={0,0,0,0};
    tcarta[] carext=new tcarta[4];
    // column,number in the pile
    tcarta[] carta=new tcarta[pbaraja];
    /**
     * Each column has 19 slots, more than the 7 dealt, so that cards can be added to it.
     */
    tcarta[][] cartam=new tcarta[nmonts][pbaraja/4+6];

    // card coordinates
    int[] carextx=new int[4];
    int[] cartafx=new int[4];
    int[][] cartamx=new int[nmonts][pbaraja/4+6];

    int[] carexty=new int[4];
    int[] cartafy=new int[4];
    int[][] cartamy=new int[nmonts][pbaraja/4+6];


    int[] ncm=new int[nmonts];


    int cpad=10+5;
    String name="",msgonline="";
    ImageView[][] Icartasm=new ImageView[nmonts][pbaraja/4+6];
    ImageView[] Icartasf=new ImageView[4];
    ImageView[] Icextra=new ImageView[4];
    Bitmap[][] bcarta=new Bitmap[pbaraja/4][4];
    Bitmap[] bgrayf=new Bitmap[4];
    boolean sonido=true, mosrep=true,mostmp=true,mosmov=true,cargar=true,salir=false,demostracion=false,finmano=false,pundo=true,disp43=true;
    boolean comprimir=true;
    final double oalto=313,oancho=225;
    int recd,recc,recm;
    int sepm=6;
    long tnumrep=1000000;
    tcarta cartacero=new tcarta(0,0);
    AlertDialog alertDialog=null;
    long antt=0;
    boolean ordenadas=false;
    int antid=-1;
    boolean subirauto;
    float antx=0,anty=0,posx=0,posy=0;
    int mov=-1,IntTcarta=0;
    boolean movida=false;
    tundo undo;
    Handler HandlerOrd;
    TimerTask myTimerTask;
    Timer timer;
    ImageView Imover;
    MediaPlayer mp;
    Menu omenu=null;

    int color,selc,selm,prepetir;
    Boolean pirresoluble,pcols,pvacia,pcsuper1,pcfinal1;
    int TSize;
    boolean dclickesc=false,dclickfinal=false,dclickextra=false;
    int altoc,anchoc,oposy;
    Bitmap bmGray;
    recordutils.tjugada jugada;
    long numrep;
    boolean oland,uclick;


    /**
     * maxf[i] is the highest valor placed on foundation i, where 0 means empty and shows the grey
     * image. Foundation i uses palo i+1 when indexing bcarta.
     */
    public void dcarf(boolean calcular)
    {
        boolean ganar=true;
        int i;
        for (i=0;i<4;i++)
        {
            // The game is won only when all four foundations reach 13. With calcular false the
            // foundations are only redrawn.
            if (maxf[i]<pbaraja/4) ganar=false;
            if (maxf[i]>0) Icartasf[i].setImageBitmap(bcarta[maxf[i]-1][i]);
            else Icartasf[i].setImageBitmap(bgrayf[i]);
        }
        if (ganar && calcular)
        {
            ganpar(true,true,false);
        }
    }
    public void dcarextra()
    {
        int i;
        for (i=0;i<4;i++)
            if (carext[i].valor==0) Icextra[i].setImageResource(R.drawable.extra);
            else Icextra[i].setImageBitmap(bcarta[carext[i].valor-1][carext[i].palo-1]);

    }



}
