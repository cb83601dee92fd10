/*
 * Runs one game of a solitaire with eight columns, four free cells and four foundations. The table
 * lives in shared arrays: cartam and ncm for the columns, carext for the cells, and maxf, which
 * holds only each foundation's top value. A game starts from a numbered deal (reparto, which gives
 * the same layout for the same number) or from an unnumbered shuffle (barajar); graba saves it
 * under a key prefix and carga restores it, with Root written on each pause and read back on
 * resume. Taps and drags reach onTouch, onClick and click, which call move methods such as
 * muevemonton, montonextra, extrafinal and finalmonton; each move pushes an undo entry, bumps movs
 * and calls esfinal to catch a finished or blocked game. ganpar ends a game and updates local
 * records, the deal history and Play Games leaderboards and achievements, while recomienda
 * computes the hint that the demo replays step by step.
 */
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

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

/**
 * The activity is its own listener for three things: onTouch handles drags and double taps on
 * every card view and on the table, onClick handles taps that onTouch forwards through
 * performClick, and onPrepared starts a sound once its player is ready.
 */
public class Activity1 extends recordutilsCB
        implements MediaPlayer.OnPreparedListener,View.OnClickListener,View.OnTouchListener {

    /**
     * A card as a mutable pair: valor 1 to 13 and palo 1 to 4. Suits 1 and 2 map to the diamond
     * and heart images, 3 to spades and any other value to clubs. A valor of 0 marks an empty
     * place, as in cartacero. Columns, free cells and carta share these objects, so moves copy
     * references rather than values.
     */
    public class tcarta {
        int valor;
        int palo;

        public tcarta(int valor, int palo) {
            this.valor = valor;
            this.palo = palo;
        }

        /**
         * Drawable name for this card, built by getbitmapname2; JugDemo also uses it to build a
         * text key for the whole board.
         */
        public String getbitmapname() {
            return getbitmapname2(palo, valor);
        }
    }



    /**
     * One undo entry, linked through ant to the entry pushed before it. de and a code the source
     * and target: column*100, 2000 plus suit index for a foundation, 3000 plus cell index for a
     * free cell. num is the number of cards moved, or for an ad1 batch the entry's place in the
     * batch. movs is the move counter before the move, which deshacer restores.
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
     * Maps suits 1, 2 and 3 to the prefixes dia, hea and spa and every other suit to clu, then
     * appends the value in decimal. Example: palo 2, valor 12 gives hea12, and cartacero (0, 0)
     * gives clu0.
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
    /**
     * Generator state; reparto seeds it from the deal number and random advances it.
     */
    long seed;

    /**
     * Number of columns; many loops below write the literal 8 instead.
     */
    static final int nmonts=8;

    /*random con semilla: la misma semilla da el mismo reparto*/
    private long random() {
        // Linear congruential step: multiply, add, keep the low 31 bits, then return bits 16 to
        // 30, so results run from 0 to 32767. Example: seed 1 becomes 214013 + 2531011 = 2745024,
        // and 2745024 >> 16 returns 41.
        seed=(seed*214013+2531011)&0x7fffffff;
        return( seed>>16);
    }
    /**
     * Builds the deal for a number. It resets the 52 card objects into value order, then draws
     * them with the generator and lays them across the columns. The generator depends only on
     * seed, so one deal number always gives the same layout.
     */
    public void reparto(long rnumrep) {
        int i,num;
        for (i=0;i<pbaraja;i++){
            // Ordered deck: values climb every four cards and suits cycle 4, 1, 2, 3. Index 0 is
            // value 1 of suit 4, and index 5 is value 2 of suit 1.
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
        // Seeding here is what makes the draw reproducible for this deal number; barajar is the
        // unseeded path.
        seed=rnumrep;
        npc=52;
        for (i=0;i<npc;i++) {
            // picar falls in 0 to 51-i, the part of carta not yet drawn.
            picar=(int)(random()%(52-i));
            // The i-th drawn card goes to column i%8, row i/8, so a whole row is dealt before
            // moving down; draw 8 opens row 1 of column 0.
            cartam[i%nmonts][i/nmonts]=carta[picar];
            // Swapping the drawn card to the end of the undrawn range keeps each card object
            // exactly once in carta. deshacer, carga and the foundation moves search carta by
            // value and suit.
            carta[picar]=carta[52 -i-1];
            carta[52 -i-1]=cartam[i%nmonts][i/nmonts];
        }
        // Draws 0 to 51 reach row 6 in columns 0 to 3 and row 5 in columns 4 to 7, so the counts
        // are 4*7 + 4*6 = 52.
        for (i=0;i<nmonts;i++) {
            if (i<=nmonts/2-1) ncm[i]= 7;
            else ncm[i]= 6;
        }
    }
    /**
     * Unseeded shuffle. Each card, taken in order of value then suit, goes into a uniformly chosen
     * empty slot of carta. carta is then dealt in order into columns of 7, 7, 7, 7, 6, 6, 6, 6
     * cards.
     */
    public void barajar()
    {
        int i,j,npm,ncm2,neligef;
        // Zeroing every slot marks all of carta as empty for the counting below.
        for (i=0; i<pbaraja; i++) {
            carta[i].valor = 0;
            carta[i].palo = 0;
        }
        for (j=1;j<=pbaraja/4;j++)
            for (i=1;i<=4;i++) {
                // Empty slots left before placing value j of suit i number 52 - 4(j-1) - (i-1),
                // and neligef picks one of them, counting from 1. Example: the first card (j 1, i
                // 1) picks from 1 to 52, and the last picks from 1 to 1.
                neligef = (int) ((Math.random() * (pbaraja + 1 - (j - 1) * 4 - i)) + 1);
                ncm2 = 0;
                // Counts empty slots from the left and fills the neligef-th; later empty slots are
                // passed over because ncm2 has gone beyond neligef.
                for (npm=0; npm<pbaraja; npm++) {
                    if (carta[npm].valor == 0) {
                        ncm2++;
                        if (ncm2 == neligef) {
                            carta[npm].valor = j;
                            carta[npm].palo = i;
                        }
                    }
                }
            }
        // ic walks carta in order, so column i takes the next ncm[i] cards.
        int ic=0;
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



    /**
     * Usable width in pixels. On Lollipop and later it is read from the default display. If that
     * gives 0, it is derived from the Width and Height intent extras, which fall back to the
     * display metrics when absent.
     */
    @SuppressLint("NewApi")
    public int Width() {
        int wi = 0;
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
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            //valor por defecto:metrics.heightPixels y metrics.widthPixels
            oAltura = extras.getInt("Height", metrics.heightPixels);
            oAnchura = extras.getInt("Width", metrics.widthPixels);
            // When the metrics are wider than tall, the larger passed size counts as the width,
            // otherwise the smaller one.
            if (metrics.widthPixels > metrics.heightPixels)
                wi = Math.max(oAltura, oAnchura);
            else
                wi = Math.min(oAltura, oAnchura);
            // When the result is not the passed width and the metrics width exceeds the passed
            // height, the excess is added; Height subtracts the same amount in its matching case.
            if (wi != oAnchura && metrics.widthPixels - oAltura > 0)
                wi = wi + (metrics.widthPixels - oAltura);
        }
        return wi;
    }




    /**
     * Clears a slot's highlight. With siaca true, in portrait on a long screen, the slot keeps the
     * table color instead of going transparent; callers pass true for slot 0 of a column and for
     * free cells. The view background must be the GradientDrawable set in onCreate, or the cast
     * throws.
     */
    public void setBackgroundEmpty(ImageView view,boolean siaca) {
        if (siaca && oland==false && disp43) setBackgroundColor(view,color);
        else {
            GradientDrawable gDrawable = (GradientDrawable) view.getBackground();
            gDrawable.setColor(Color.TRANSPARENT);
        }
    }
    /**
     * Fills a slot's rounded background. The code uses BLUE for the selection, CYAN for the hint
     * source and MAGENTA for the hint target.
     */
    public void setBackgroundColor(ImageView view,int color) {
        GradientDrawable gDrawable = (GradientDrawable)view.getBackground();
        gDrawable.setColor(color);
    }

    /**
     * Usable height in pixels. The display size is used only on Lollipop and later, and only once
     * oland is true. oland starts false, so calls in onCreate made before the orientation is known
     * take the extras path.
     */
    @SuppressLint("NewApi")
    public int Height() {
        int hi = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            //valor por defecto:metrics.heightPixels y metrics.widthPixels
            oAltura = extras.getInt("Height", metrics.heightPixels);
            oAnchura = extras.getInt("Width", metrics.widthPixels);
            // When the metrics are taller than wide, the larger passed size counts as the height,
            // otherwise the smaller one.
            if (metrics.heightPixels > metrics.widthPixels) hi = Math.max(oAltura, oAnchura);
            else
                hi = Math.min(oAltura, oAnchura);
            if (hi != oAltura && metrics.widthPixels - oAltura > 0)
                hi = hi - (metrics.widthPixels - oAltura);
        }
        return hi;
    }

    /**
     * Status bar height passed by the launching activity as the StatusBar extra, 0 when absent.
     */
    public int getStatusBarHeight() {
        int heightx=0;
        Bundle extras = getIntent().getExtras();
        heightx= extras.getInt("StatusBar", 0);
        return heightx;
    }

    /**
     * pbaraja is the deck size of 52. ctapete and cmarcador, loaded by cargaconf, pick the table
     * and label colors in onCreate.
     */
    int pbaraja=52,ctapete=0,cmarcador=0;

    /**
     * Seconds played; MyTimerTask adds one each second while the timer runs.
     */
    int tiempo;
    /**
     * Deal numbers drawn at random when the Juego extra is -2. ganpar also tests membership here
     * to update the faciles counters and leaderboards.
     */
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
    /**
     * Deal numbers drawn at random when the Juego extra is -3. ganpar tests membership here for
     * the dificiles counters, leaderboards and achievements.
     */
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
    /**
     * Moves counted in the current game, shown by partida and set back by deshacer from undo
     * entries.
     */
    int movs;
    /**
     * Top value of each foundation, indexed by suit minus one: 0 is empty and 13 complete.
     * Foundations keep no card objects, so moves off a foundation look the card up in carta.
     */
    int[] maxf={0,0,0,0};
    /**
     * Free cells. An empty cell holds cartacero, and every emptiness test reads its valor 0.
     */
    tcarta[] carext=new tcarta[4];
    // column,number in the pile
    tcarta[] carta=new tcarta[pbaraja];
    /**
     * Column contents, with the top card at index ncm[i]-1 and room for 19 cards (13 + 6) per
     * column.
     */
    tcarta[][] cartam=new tcarta[nmonts][pbaraja/4+6];

    // card coordinates
    int[] carextx=new int[4];
    /**
     * Pixel margins of each free cell, foundation and column slot as last laid out. onTouch
     * compares the dragged image position with them to find drop targets.
     */
    int[] cartafx=new int[4];
    int[][] cartamx=new int[nmonts][pbaraja/4+6];

    int[] carexty=new int[4];
    int[] cartafy=new int[4];
    int[][] cartamy=new int[nmonts][pbaraja/4+6];


    /**
     * Card count per column. Slots at or above this index hold stale references, and dcarmes hides
     * them.
     */
    int[] ncm=new int[nmonts];


    /**
     * Padding around each card view; onCreate replaces the starting 15 with 3.5 percent of the
     * card height.
     */
    int cpad=10+5;
    String name="",msgonline="";
    /**
     * Column slot views with ids column*100 + slot; onTouch and onClick decode these ids.
     */
    ImageView[][] Icartasm=new ImageView[nmonts][pbaraja/4+6];
    ImageView[] Icartasf=new ImageView[4];
    ImageView[] Icextra=new ImageView[4];
    /**
     * Prescaled card images indexed [valor-1][palo-1], built once in onCreate.
     */
    Bitmap[][] bcarta=new Bitmap[pbaraja/4][4];
    /**
     * Empty foundation images, one per suit.
     */
    Bitmap[] bgrayf=new Bitmap[4];
    boolean sonido=true, mosrep=true,mostmp=true,mosmov=true,cargar=true,salir=false,demostracion=false,finmano=false,pundo=true,disp43=true;
    boolean comprimir=true;
    /**
     * Source card bitmap size in pixels, the basis for scaling every card image.
     */
    final double oalto=313,oancho=225;
    /**
     * Current hint, -1 when none. recm is the source: a column number with recc as card index, or
     * suit*100 for a foundation, or (cell+1)*1000 for a free cell, with recc then -1. recd is the
     * target: column 0 to 7, suit*100, or (cell+1)*1000.
     */
    int recd,recc,recm;
    int sepm=6;
    /**
     * Highest deal number drawn in the random modes; cargaconf replaces it with the PTnumrep
     * preference.
     */
    long tnumrep=1000000;
    /**
     * Shared empty marker given to each free cell that empties; its valor 0 is what the emptiness
     * tests read.
     */
    tcarta cartacero=new tcarta(0,0);
    /**
     * Last dialog shown. esfinal and carga check it so a second dialog does not open over the
     * first, and onPause dismisses it.
     */
    AlertDialog alertDialog=null;
    /**
     * Time and view id of the last press; a new press on the same view within 300 ms counts as a
     * double tap.
     */
    long antt=0;
    /**
     * Set when a double tap has already acted, so the following release does not also fire a
     * click.
     */
    boolean ordenadas=false;
    int antid=-1;
    /**
     * When true, each finished move is followed by ad1, which sends every playable card to the
     * foundations.
     */
    boolean subirauto;
    /**
     * Last touch point, and the dragged image's margin, which moves by each touch delta.
     */
    float antx=0,anty=0,posx=0,posy=0;
    /**
     * mov is the id of the view being dragged, -1 when none. IntTcarta is the card size percentage
     * from the TCarta preference, 0 for automatic sizing.
     */
    int mov=-1,IntTcarta=0;
    /**
     * Becomes true once the finger moves past the tolerance, turning a press into a drag.
     */
    boolean movida=false;
    /**
     * Head of the undo stack.
     */
    tundo undo;
    /**
     * Runs the demo steps; onPause removes anything still posted.
     */
    Handler HandlerOrd;
    TimerTask myTimerTask;
    Timer timer;
    /**
     * Floating view that shows the dragged card or run.
     */
    ImageView Imover;
    MediaPlayer mp;
    Menu omenu=null;

    /**
     * color is the table color. selm and selc code the selection the same way as recm and recc.
     * prepetir is the repeat policy for random deals: 2 rejects any deal in the history, 3 only
     * deals already won.
     */
    int color,selc,selm,prepetir;
    /**
     * Rule switches from preferences. pirresoluble allows deals listed in imposibles. pvacia and
     * pcols widen how many cards muevemonton moves at once. pcsuper1 counts such a move as one,
     * and pcfinal1 counts an ad1 batch as one.
     */
    Boolean pirresoluble,pcols,pvacia,pcsuper1,pcfinal1;
    /**
     * Text unit in pixels, set in onCreate; label, button and layout sizes derive from it.
     */
    int TSize;
    /**
     * Which double tap actions are on: to a foundation, to a free cell, or to another column.
     */
    boolean dclickesc=false,dclickfinal=false,dclickextra=false;
    /**
     * Card height and width in pixels, kept at the source 313:225 ratio.
     */
    int altoc,anchoc,oposy;
    /**
     * Empty column placeholder at card size.
     */
    Bitmap bmGray;
    /**
     * Deal history with the newest first; each node holds a deal number, its plays and its wins.
     */
    recordutils.tjugada jugada;
    /**
     * Current deal number. Values of 0 or below mean an unnumbered shuffle, which the history does
     * not record.
     */
    long numrep;
    /**
     * oland is true in landscape; uclick switches onClick to single tap play.
     */
    boolean oland,uclick;


    /**
     * Redraws the four foundations from maxf. When calcular is true and every suit has reached 13,
     * it ends the game as a win. Callers that only refresh, such as undo and loading, pass false.
     */
    public void dcarf(boolean calcular)
    {
        boolean ganar=true;
        int i;
        for (i=0;i<4;i++)
        {
            if (maxf[i]<pbaraja/4) ganar=false;
            // A foundation shows its top card, bcarta[maxf-1][suit], or the suit's gray image when
            // it is empty.
            if (maxf[i]>0) Icartasf[i].setImageBitmap(bcarta[maxf[i]-1][i]);
            else Icartasf[i].setImageBitmap(bgrayf[i]);
        }
        if (ganar && calcular)
        {
            ganpar(true,true,false);
        }
    }
    /**
     * Redraws the free cells: an empty cell shows the extra drawable and a filled one its card
     * image.
     */
    public void dcarextra()
    {
        int i;
        for (i=0;i<4;i++)
            if (carext[i].valor==0) Icextra[i].setImageResource(R.drawable.extra);
            else Icextra[i].setImageBitmap(bcarta[carext[i].valor-1][carext[i].palo-1]);

    }



	
// colocar
	public void dcarmes(){
		// Lays out every column. It picks the vertical step between overlapping cards, then places
		// each visible slot, stores its margins in cartamx and cartamy, and sets its image.
		// AltoTLinea is the top of the columns, one card plus padding below the top row.
		int AltoTLinea = altoc+cpad*5;
		int ncol, despy; // columnas por fila y desplazamiento vertical de las pilas
		double factor; // parte de la altura disponible para las pilas
		// Three layouts. Portrait on a normal screen puts eight columns in one row pushed down by
		// despy; portrait on a long screen splits them into two rows of four; landscape keeps
		// eight in one row. factor is the share of usable height given to the table, matching
		// Activar3f in onCreate.
		if(!oland){
			if(!disp43){
				double suma=0.0;
				suma += (((Height()-getStatusBarHeight())*0.944) - altoc*2 - cpad*5 - TSize - altoc*0.26*(pbaraja/4+2));
				// The cast applies to suma before the division, so the rest is integer arithmetic:
				// 100.7 gives 100/3 = 33, then 66.
				despy=(int)suma/3*2;
				ncol=8;
			}
			else {
				ncol=4;
				despy=0;
			}
			factor=0.944;
		}
		else{
			if(!mostmp && !mosmov && !mosrep && !pundo) factor=1.0;
			else factor=(mostmp && mosmov)||pundo?0.919:0.9546;
			ncol=8;
			despy=0;
		}
		for(int pila=0; pila<8; pila++){
			double inc;
			// Without compression every step is 17 percent of the card height. With it, columns of
			// at most two cards use 26 percent.
			if(comprimir){
			// km is 26 percent of the card height, or less when the cards would run past the space
			// below the top row, spread over the gaps between the column's cards.
			if(ncm[pila]-1>1.0){
				double km;
				// When this column holds a selection below its top card, one gap is kept at full
				// size under the selected card, so the other cards share one gap fewer.
				if(selm==pila && selc<ncm[pila]-1){
					if(!oland && disp43) km = Math.min(altoc*0.26, (((Height()-getStatusBarHeight())*factor - altoc - cpad*4-altoc-cpad*4)/2.0-altoc-cpad*2-altoc*0.26)/(ncm[pila]-1-1.0));
					else km = Math.min(altoc*0.26, ((Height()-getStatusBarHeight())*factor - despy - altoc*2-cpad*7-altoc*0.26)/(ncm[pila]-1-1.0));
				}
				else {
					if(!oland && disp43) km = Math.min(altoc*0.26, (((Height()-getStatusBarHeight())*factor - altoc - cpad*4-altoc-cpad*4)/2.0-altoc-cpad*2)/(ncm[pila]-1));
					else km = Math.min(altoc*0.26, ((Height()-getStatusBarHeight())*factor - despy - altoc*2-cpad*7)/(ncm[pila]-1));
				}
				// If the step falls under 17 percent, it is recomputed with 66 percent of a card
				// height more room below, then capped at 17 percent. Example: with altoc 200 the
				// first try is capped at 52 pixels, and if it comes out under 34 the retry is
				// capped at 34.
				if(km < (int)(altoc*0.17)){
				if(selm==pila && selc<ncm[pila]-1){
					if(!oland && disp43) km = Math.min(altoc*0.26, (((Height()-getStatusBarHeight())*factor - altoc - cpad*4-altoc-cpad*4)/2.0-altoc-cpad*2-altoc*0.26+altoc*0.66)/(ncm[pila]-1-1.0));
					else km = Math.min(altoc*0.26, ((Height()-getStatusBarHeight())*factor - despy - altoc*2-cpad*7-altoc*0.26+altoc*0.66)/(ncm[pila]-1-1.0));
				}
				else{
					if(!oland && disp43) km = Math.min(altoc*0.26, (((Height()-getStatusBarHeight())*factor - altoc - cpad*4-altoc-cpad*4)/2.0-altoc-cpad*2+altoc*0.66)/(ncm[pila]-1));
					else km = Math.min(altoc*0.26, ((Height()-getStatusBarHeight())*factor - despy - altoc*2-cpad*7+altoc*0.66)/(ncm[pila]-1));
				}
				if(km > (int)(altoc*0.17)) km = (int)(altoc*0.17);
				}
				inc = km;
			}
			else inc = (int)(altoc*0.26);
			}
			else inc = (int)(altoc*0.17);

			// Slots past the column's count are hidden, except slot 0, which stays visible so an
			// empty column shows its gray placeholder.
			for(int celda=0; celda<pbaraja/4+6; ++celda) {
				if(celda>=ncm[pila] && celda!=0) {
					Icartasm[pila][celda].setVisibility(View.GONE);
					continue;
				}
				else{
					double posc;
					if(celda==0 && ncm[pila]==0){
						Icartasm[pila][celda].setImageBitmap(bmGray);
						posc=0.0;
					}
					else {
						Icartasm[pila][celda].setImageBitmap(bcarta[cartam[pila][celda].valor-1][cartam[pila][celda].palo-1]);
						posc=celda;
					}
				// margenes
					int tx=(int)((Width()-((anchoc+cpad)*ncol+cpad))/(ncol+1.0)*(pila+1)+(anchoc+cpad)*pila);
					if(!oland && disp43){
						AltoTLinea = altoc+cpad*4;
						// On a long portrait screen, columns 4 to 7 form a second row placed
						// halfway down the space left below the first row; columns 0 to 3 reset
						// despy to 0.
						if(pila>3){
							// las pilas 4 a 7 van en una segunda fila
							despy=(int)((Height()-getStatusBarHeight())*factor-AltoTLinea-altoc-cpad*4)/2;
							tx=(int)((Width()-((anchoc+cpad)*ncol+cpad))/(ncol+1.0)*(pila-4+1)+(pila-4)*(anchoc+cpad));
						}
						else despy=0;
					}
					RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)Icartasm[pila][celda].getLayoutParams();
					// hueco extra tras la carta seleccionada
					double extra;
					// Example: with a step of 34 on a 200-pixel card, the cards after the selected
					// one shift down 52 - 34 = 18 pixels, so the selected card shows at the
					// uncompressed spacing.
					if(inc < altoc*0.26 && selm==pila && selc<celda) extra = altoc*0.26 - inc;
					else extra = 0.0;
					// Vertical position is the top line, plus one step per card below this one in
					// the column, plus the selection gap and the row offset; an empty column's
					// placeholder sits at step 0.
					int ty=(int)(AltoTLinea + posc*inc + extra) + despy;
					// onTouch reads these stored margins back to build drag images and to test
					// drops.
					layoutParams2.setMargins(tx, ty, 0, 0); cartamx[pila][celda]=tx; cartamy[pila][celda]=ty;
					Icartasm[pila][celda].setLayoutParams(layoutParams2);
					Icartasm[pila][celda].setPadding(cpad,cpad,cpad,cpad);
					Icartasm[pila][celda].setVisibility(View.VISIBLE);
				}
			}
		}
	}
	/**
	 * Places the deal number label. It is hidden when mosrep is off; otherwise it is centered, or
	 * pushed against the undo button when centered text would reach it.
	 */
	private void calcrep(){
		Depuracion2("calcrep", false);
		if(!mosrep) findViewById(R.id.textReparto).setVisibility(View.GONE);
		else {
			RelativeLayout.LayoutParams layoutParams2;
			layoutParams2 = (RelativeLayout.LayoutParams)findViewById(R.id.textReparto).getLayoutParams();
			if(pundo){
		// si el texto no cabe centrado se alinea con el boton deshacer
		String sreparto=Long.toString(numrep), sR = getString(R.string.numreparto);
		// pTom repeats the undo button's right margin from onCreate: 2 text units on screens at
		// least 1.85 times taller than wide, 2.4 otherwise.
		int pTom=Height()*1.0/Width()>=1.85?TSize*2 : (int)(TSize*2.4);
		int margen = TSize*5;
		// Text width is estimated at 0.4 text units per character. Example: TSize 60 and 20
		// characters in all give 480 pixels, so on a 1080-wide screen centered text starts at 300;
		// minus pTom 120 that leaves 180, under the margin of 300, so the label aligns with the
		// undo button.
		if(						margen >
				(int)((Width()-TSize*0.4*(sreparto.length()+sR.length()))/2	-pTom)
				){
			layoutParams2.setMargins(0, 0, margen, 0);
			layoutParams2.addRule(RelativeLayout.ALIGN_RIGHT, R.id.buttonUndo);
		}
		else 		layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
			else 	layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
	}

	/**
	 * Label prefix for the deal number. It is dropped on tall screens when label and number
	 * together exceed 17 characters, leaving the number alone.
	 */
	String stnumreparto(){
		String sreparto=Long.toString(numrep), sR = getString(R.string.numreparto);
		if(Height()*1.0/Width()>=1.85 && sreparto.length()+sR.length() > 17) return "";
		else return getString(R.string.numreparto)+" ";
	}
	/**
	 * Prepares a new game. With automatico true it also deals: the Juego extra selects a fixed
	 * deal number or a random mode, and the chosen number is dealt by reparto and shown in the
	 * label. Either way it reloads the history, clears the hint, empties the foundations and frees
	 * every cell.
	 */
	public void nuevo2(boolean automatico){
		boolean repe;
		cargajugada();
		if(automatico){
			numrep=getIntent().getExtras().getLong("Juego");
			// Values above -10 are dealt by number: -2 and -3 draw from faciles and dificiles, and
			// any other value is dealt as given.
			if(numrep>-10){
				long modo=numrep;
				do{
					repe=false;
					if(modo==-2){
						// Redraws while the pick exceeds tnumrep, unless tnumrep is 0 or below.
						do{ numrep = faciles[(int)(Math.random()*faciles.length)];
						} while(numrep > tnumrep && tnumrep>0);
					}
					else if(modo==-3){
						do{
							numrep = dificiles[(int)(Math.random()*dificiles.length)];
						} while(numrep > tnumrep && tnumrep>0);
					}
					// Walks the history from the newest entry until it finds this deal; the local
					// jugada is left on the match.
					recordutils.tjugada jugada=this.jugada;
					int repres=0;
					while(jugada!=null && repres==0){
						if(jugada.juego == numrep) repres = 1;
						else jugada = jugada.ant;
					}
					// prepetir 2 rejects any deal already in the history, and 3 rejects only won
					// ones, for the random modes only. jugada is not null here because the walk stopped on the match.
					if(modo<0 && repres>0 && prepetir>1) if(prepetir==2 || prepetir==3 && jugada.gan>0) repe = true;
				} while(repe);
				reparto(numrep); ((TextView)findViewById(R.id.textReparto)).setText(stnumreparto()+numrep);
				calcrep();
			}
			else if(numrep==-100){
				// Mode -100 draws any number from 1 to tnumrep. With tnumrep at 0 or below it
				// falls back to an unnumbered shuffle and hides the label.
				if(tnumrep>0){
				do{
					repe=false;
					boolean imposible=false;
					do{
						// Example: tnumrep 1000000 gives 1 to 1000000, since Math.random stays
						// below 1 and the cast drops the fraction.
						numrep = (int)(Math.random()*tnumrep+1.0);
						imposible=false;
						// Numbers found in imposibles are drawn again unless pirresoluble allows
						// them; the array is scanned in full each time.
						for(int iimposible=0; iimposible<imposibles.length; iimposible++)
							if(imposibles[iimposible]==numrep) imposible=true;
					} while(!pirresoluble && imposible);
					recordutils.tjugada jugada=this.jugada;
					int repres=0;
					while(jugada!=null && repres==0){
						if(jugada.juego == numrep) repres = 1;
						else jugada = jugada.ant;
					}
					// This mode has no mode test, so the repeat policy applies to every draw.
					if(repres>0 && prepetir>1) if(prepetir==2 || prepetir==3 && jugada.gan>0) repe = true;
				} while(repe);
				reparto(numrep); ((TextView)findViewById(R.id.textReparto)).setText(stnumreparto()+numrep);
				calcrep();
				}
				else { barajar(); findViewById(R.id.textReparto).setVisibility(View.GONE); }
			}
		}
		// Clearing recm, recc and recd drops the hint without touching any view background.
		recd=recm=recc=-1;
		for(int i=0; i<4; ++i) {
			maxf[i]=0;
			// Every free cell gets the shared cartacero marker.
			carext[i]=cartacero;
		}
	}
	/**
	 * Refreshes the time and move labels from tiempo and movs.
	 */
	public void partida(){
		((TextView)findViewById(R.id.textTiempo)).setText(getString(R.string.tiempo)+" " + tiempo);
		((TextView)findViewById(R.id.textMovimientos)).setText(getString(R.string.movimientos)+" " + movs);
	}

    /**
     * Ends the game. cont decides whether it counts as played and is saved; estado true means
     * a win; usarnumrg takes the game number from preferences. Demo games only call salir at the end.
     */
    public void ganpar(boolean cont, boolean estado, boolean usarnumrg) {
        // Stopping the timer freezes tiempo for the records below; grabar restarts it when play
        // goes on.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        int i = 0;
        boolean difnum = false, facnum = false;
        // Sum of results still waiting to be sent. Scores go straight to the leaderboards only
        // when this is 0, the player is signed in, leido is 0 and initcpu has reached minrec, all
        // fields inherited from recordutilsCB. Otherwise the matching pending counter grows
        // instead.
        long analizarppar = ppargan + pparper + pfpargan + pfparper + pdpargan + pdparper;
        // Revisar si se trata de una partida numerada fácil o difícil
        if (numrep > 0) {
            for (i = 0; i < faciles.length; i++)
                if (faciles[i] == numrep) facnum = true;
            for (i = 0; i < dificiles.length; i++)
                if (dificiles[i] == numrep) difnum = true;
        }
        // A demo, or a game with cont false, changes no counter and sends nothing.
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
            if (usarnumrg ? getSharedPreferences("Cartablanca", MODE_PRIVATE).getLong("numrep", 0) > 0 : numrep > 0) {
                // Probar si ya se ha jugado el juego
                tjugada ali = jugada;
                // When usarnumrg is true, the game number comes from the "numrep" preference rather
                // than the field.
                boolean enc = false;
                // A matching history entry gets one more play, and one more win if estado is true.
                // A deal not found is pushed as the new head with one play and one or zero wins.
                while (ali != null && !enc) {
                    // Si existe incrementar juego
                    if (ali.juego == (usarnumrg ? getSharedPreferences("Cartablanca", MODE_PRIVATE).getLong("numrep", 0) : numrep)) {
                        ali.num++;
                        if (estado) ali.gan++;
                        enc = true;
                    } else
                        // Cogiendo juego anterior
                        ali = ali.ant;
                }
                // Si es un juego nuevo
                if (!enc) {
                    // Nueva jugada de partida ganada
                    if (estado)
                        jugada = new tjugada(usarnumrg ? getSharedPreferences("Cartablanca", MODE_PRIVATE).getLong("numrep", 0) : numrep, 1, 1, jugada);
                        // Nueva jugada de partida perdida
                    else
                        jugada = new tjugada(usarnumrg ? getSharedPreferences("Cartablanca", MODE_PRIVATE).getLong("numrep", 0) : numrep, 1, 0, jugada);
                }
            }
        }
        // Si se pierde la partida
        String texto;
        // As in the win branch, a demo or an uncounted game changes no counter.
        if (!estado) {
            // A loss opens no dialog here; callers such as the no-moves dialog and the back button
            // leave on their own.
            texto = getString(R.string.pierdespartida);
            // Si se perdió la partida
            if (!demostracion && cont) {
            parper++;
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
            }
        } else {
            // Si se gana la partida
            texto = getString(R.string.ganaspartida);
            if (!demostracion && cont) {
                if (isSignedIn()) {
                    // Thresholds are inclusive and checked one by one. Example: a win in 30 moves
                    // and 100 seconds unlocks both move achievements and the two- and three-minute
                    // ones, but not the one-minute one.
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
                // Local records (pertmp, permov, mejtmp, mejmov) take any new worst or best value.
                // The p-prefixed copies are sent directly only while their stored value is still
                // defrec2; in every other case the copy takes the new value to await sending.
                if (tiempo > pertmp)
                    pertmp = tiempo;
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
                // defrec2 stands for no record yet, so the first win sets the best time whatever
                // its value.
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
                    // The easy-deal and hard-deal records below follow the same pattern with their
                    // own fields.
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
            if (isSignedIn() && leido == 0 && initcpu >= minrec) {
                // Integer division. With npar 200 this needs pargan of at least 151.
                if (npar >= 200 && pargan > npar * 3 / 4)
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_75p_partidas));
                // Example: with npar 200, the half mark needs pargan of 101 or more. dnpar counts
                // hard deals only.
                if (npar >= 200 && pargan > npar / 2)
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_50p_partidas));
                if (dnpar >= 200 && dpargan > dnpar / 2)
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_en_partidas_dificiles));
            }
        }
        // Si es el juego del solitario de demostracion
        if (demostracion)
            salir();
        else {
            // guardar datos de la partida
            if (cont) guardrecords(true);
            // Informar si se ha ganado la partida
            if (estado) {
                // Only a win opens a dialog here. It cannot be cancelled, and its one button
                // leaves the game.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(texto)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                Activity1.this.salir();
                            }
                        });
                alertDialog = builder.create();
                // The dialog is not shown while the activity is finishing.
                if (!this.isFinishing()) {
                    // show dialog
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Starts or resets a game. With icont true it clears the old selection highlight, deals
     * through nuevo2, hides every column slot and redraws everything. With false only the reset
     * part of nuevo2 runs, and the caller fills the table, as carga does.
     */
    public void nuevo3(boolean icont) {
        if (icont && selm != -1 && selc != -1) {
            for (int j = selc; j < ncm[selm]; j++)
                setBackgroundEmpty(Icartasm[selm][j], j == 0);
        }
        nuevo2(icont);
        // Cargar valores iniciales
        if (icont) {
            selm = selc = -1;
            // Hiding every slot first stops views from the previous deal from lingering; dcarmes
            // then shows only the ones in use.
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
        // Starts from cont and clears it when any free cell is empty, or a free cell card can go
        // to its foundation or onto some column's top. Later matches overwrite the saved hint, so
        // the last one found is kept.
        boolean esf = cont;
        for (int i = 0; i < 4; i++) {
            if (carext[i].valor == 0) esf = false;
            else {
                // Example: with hearts at 4 on their foundation, a heart 5 in a cell means a move
                // exists.
                if (carext[i].valor == maxf[carext[i].palo - 1] + 1) {
                    esf = false;
                    if (icont) {
                        recm = (i + 1) * 1000;
                        recc = -1;
                        recd = carext[i].palo * 100;
                    }
                }
                for (int j = 0; j < 8; j++) {
                    if (ncm[j] > 0) {
                        // A card fits on a column top when it is one lower and from the other
                        // pair: one of the two is a diamond or heart (suit 1 or 2) and the other a
                        // spade or club (3 or 4). The same test recurs throughout.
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

	//Devuelve false si encuentra una jugada posible; con grf guarda la sugerencia en recm/recc/recd
	private boolean esfinal2(boolean res,boolean pref,boolean grf)
	{
		// For each column top, a move to its foundation always counts. A move onto another
		// column's top counts only when it makes progress, judged below.
		for (int cm=0;cm<8;cm++)
			if (ncm[cm]>0)
			{
				if (cartam[cm][ncm[cm]-1].valor==maxf[cartam[cm][ncm[cm]-1].palo-1]+1)
				{
					if (grf)
					{
						recm=cm;
						recc=ncm[cm]-1;
						recd=cartam[cm][ncm[cm]-1].palo*100;
					}
					res=false;
				}
				// cn never equals cm, since no card is one lower than itself.
				for (int cn=0;cn<8;cn++)
					if (ncm[cn]>0 && cartam[cm][ncm[cm]-1].valor==cartam[cn][ncm[cn]-1].valor-1 && (cartam[cm][ncm[cm]-1].palo>2 || cartam[cn][ncm[cn]-1].palo>2)  && (cartam[cm][ncm[cm]-1].palo<3 || cartam[cn][ncm[cn]-1].palo<3))
						{
						// Moving the only card of a column empties it, which counts as progress.
						if (ncm[cm]-1!=0)
						{
							if (ncm[cm]-1>0)
							{
								// If the card beneath is one higher and from the other pair, the
								// moving card already sits in a run. The move then counts only
								// when that card beneath could go to its foundation or onto a
								// third column's top. A card beneath that is not in sequence would
								// be uncovered, which counts.
								if (cartam[cm][ncm[cm]-1-1].valor==cartam[cm][ncm[cm]-1].valor+1 && (cartam[cm][ncm[cm]-1-1].palo>2 || cartam[cm][ncm[cm]-1].palo>2) && (cartam[cm][ncm[cm]-1-1].palo<3 || cartam[cm][ncm[cm]-1].palo<3))
								{
									if (cartam[cm][ncm[cm]-1-1].valor==maxf[cartam[cm][ncm[cm]-1-1].palo-1]+1)
										res=false;
									if (cartam[cm][ncm[cm]-1-1].valor==cartam[cm][ncm[cm]-1].valor-1  && (cartam[cm][ncm[cm]-1-1].palo>2 || cartam[cm][ncm[cm]-1].palo>2) && (cartam[cm][ncm[cm]-1-1].palo<3 || cartam[cm][ncm[cm]-1].palo<3))
										res=false;
									for (int cp=0;cp<8;cp++)
										if (ncm[cp]>0 && cp!=cm && cp!=cn)
											if (cartam[cm][ncm[cm]-1-1].valor==cartam[cp][ncm[cp]-1].valor-1 && (cartam[cm][ncm[cm]-1-1].palo>2 || cartam[cp][ncm[cp]-1].palo>2) && (cartam[cm][ncm[cm]-1-1].palo<3 || cartam[cp][ncm[cp]-1].palo<3))
												res=false;
								}
								else
									res=false;
							}
						}
						else
							res=false;

						// pref carries the result of the earlier check, so a hint is stored here
						// only when esfinal1 found nothing and no hint is set yet.
						if (pref && !res && recc==-1 && recm==-1 && grf)
						{
							recm=cm;
							recc=ncm[cm]-1;
							recd=cn;
						}
					}
			}
			else
				res=false;

		return res;
	}
	//Devuelve false si encuentra una jugada posible; con grf guarda la sugerencia en recm/recc/recd
	private boolean esfinal3(boolean res,boolean ref,boolean grf)
	{
		// Looks for a foundation card worth taking back to a column. Only foundations holding more
		// than two cards are tried, and only onto column tops one higher and from the other pair.
		for (int f=0;f<4;f++)
			if (maxf[f]>2)
			{
				for (int cm=0;cm<8;cm++)
					if (ncm[cm]>0 && maxf[f]==cartam[cm][ncm[cm]-1].valor-1)
						if ((f+1>2 || cartam[cm][ncm[cm]-1].palo>2) && (f+1<3 || cartam[cm][ncm[cm]-1].palo<3))
						{
							// It counts if a column top one lower than the foundation card, from
							// the other pair, could then go onto it.
							for (int cn=0;cn<8;cn++)
							if (ncm[cn]>0 && cartam[cn][ncm[cn]-1].valor==maxf[f]-1 && (cartam[cn][ncm[cn]-1].palo>2 || f+1>2) && (cartam[cn][ncm[cn]-1].palo<3 || f+1<3))
							{
								if (ncm[cn]-1!=0)
									if (ncm[cn]-1>0)
									{
										if (cartam[cn][ncm[cn]-1-1].valor==cartam[cn][ncm[cn]-1].valor+1 && (cartam[cn][ncm[cn]-1-1].palo>2 || cartam[cn][ncm[cn]-1].palo>2) && (cartam[cn][ncm[cn]-1-1].palo<3 || cartam[cn][ncm[cn]-1].palo<3))
										{
											int sig1v=cartam[cn][ncm[cn]-1-1].valor;
											int maxp=maxf[cartam[cn][ncm[cn]-1-1].palo-1]+1;
											if (cartam[cn][ncm[cn]-1-1].valor==cartam[cn][ncm[cn]-1].valor-1 && (cartam[cn][ncm[cn]-1-1].palo>2 || cartam[cn][ncm[cn]-1].palo>2) && cartam[cn][ncm[cn]-1-1].palo>=3)
											{
												int maxp2=cartam[cn][ncm[cn]-1].palo;
											}
											for (int cp=0;cp<8;cp++)
												if (ncm[cp]>0 && cp!=cn && cp!=cm && cartam[cn][ncm[cn]-1-1].valor==cartam[cp][ncm[cp]-1].valor-1 && (cartam[cn][ncm[cn]-1-1].palo>2 || cartam[cp][ncm[cp]-1].palo>2) && cartam[cn][ncm[cn]-1-1].palo>=3)
												{
													int maxp2=cartam[cp][ncm[cp]-1].palo;
												}
											
										}

									}

								res=false;
							}

								// It also counts when another column's top has the same value as
								// the foundation card and belongs to the same pair.
								for (int cp=0;cp<8;cp++)
									if (ncm[cp]>0 && cm!=cp && maxf[f]==cartam[cp][ncm[cp]-1].valor &&
											((f+1<=2 && cartam[cp][ncm[cp]-1].palo<=2) ||
													(f+1>=3 && cartam[cp][ncm[cp]-1].palo>=3)))
										res=false;

								Depuracion2("esf_A:"+f+" "+cm,true);

								// Or when another foundation, from the other pair and holding more
								// than two cards, stands one lower.
								for (int cp=0;cp<4;cp++)	
									if (maxf[cp]==maxf[f]-1 && maxf[cp]>2 && (f+1>2 || cp+1>2) && (f+1<3 || cp+1<3))
										res=false;

								// Or when a free cell holds a card one lower, from the other pair,
								// which could then go onto the moved card.
								for (int cp=0;cp<4;cp++)
									if (carext[cp].valor==maxf[f]-1 && (f+1>2 || carext[cp].palo>2) && (f+1<3 || carext[cp].palo<3))
										res=false;


								// Hint: take the foundation card, coded (f+1)*100, to column cm.
								if (ref && !res && recc==-1 && recm==-1 && grf)
								{
									recm=(f+1)*100;
									recc=-1;
									recd=cm;
								}
						}
			}

		return res;
	}
	/**
	 * Returns true when every foundation is full or no useful move remains. grf true means a hint
	 * search: hints may be saved and the no-moves dialog never opens. pref reaches ganpar as cont
	 * when the player gives up.
	 */
	private boolean esfinal(boolean grf,boolean pref)
	{
		boolean res=true;

		// A full table returns true before any search; dcarf handles the win itself.
		for (int f=0;f<4;f++)
			if (maxf[f]<pbaraja/4)
				res=false;

		if (res)
			return true;

		{

			// Each check can only turn res from true to false. It also receives the running
			// result, so its hint is kept only when nothing earlier was found.
			res=esfinal1(true,grf);

			res=esfinal2(res,res,grf);

			res=esfinal3(res,res,grf);


			// The dialog is not cancelable, so only its buttons close it. "Yes" does nothing and
			// play goes on. "No" records the loss and leaves. One already shown by an automatic
			// move is not shown again.
			if (!grf && res && (alertDialog==null?false:alertDialog.isShowing())==false)
			{
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.pierdespartida)).setCancelable(false).setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener()
						{
					public void onClick(final DialogInterface dialog,final int id)
					{


					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
						{
					public void onClick(final DialogInterface dialog,final int id)
					{
						ganpar(pref,false,false);						//Derrota
						salir();
					}
				});
				alertDialog=builder.create();
				if (!isFinishing())
					alertDialog.show();

			}

		}
		return res;
	}

	/**
	 * Removes the selection highlight as selm codes it: a column number with selc, a foundation as
	 * suit*100, or a free cell as (cell+1)*1000. It then clears the selection.
	 */
	private void borrasel()
	{
		if (selm!=-1)
		{
			if (selc!=-1)
			{
				// A column selection had the cards from the selected one to the top highlighted.
				for (int cm=selc;cm<ncm[selm];cm++)
					setBackgroundEmpty(Icartasm[selm][cm],cm==0);
			}
			else if (selm<1000)
				setBackgroundEmpty(Icartasf[selm/100-1],false);
			else 
				setBackgroundEmpty(Icextra[selm/1000-1],true);
		}

		selm=-1;
		selc=-1;
	}

	private void borrarec()
	{


		// Same decoding for the hint source. The else branches pair with the recc test, since recc
		// -1 marks a foundation or free cell source.
		if (recm!=-1)
			if (recc!=-1)
				for (int cm=recc;cm<ncm[recm];cm++)
					setBackgroundEmpty(Icartasm[recm][cm],cm==0);
			else if (recm<1000)
				setBackgroundEmpty(Icartasf[recm/100-1],false);
			else
				setBackgroundEmpty(Icextra[recm/1000-1],true);

		// recd 0 to 9 is a column, where its top slot, or slot 0 when empty, was marked; below
		// 1000 it is a foundation, and 1000 or more a free cell.
		if (recd!=-1)
			if (recd>=0 && recd<10)
			{
				if (ncm[recd]>0)
					setBackgroundEmpty(Icartasm[recd][ncm[recd]-1],ncm[recd]-1==0);
				else
					setBackgroundEmpty(Icartasm[recd][0],true);
			}
			else if (recd<1000)
				setBackgroundEmpty(Icartasf[recd/100-1],false);
			else if (recd>=1000)
				setBackgroundEmpty(Icextra[recd/1000-1],true);
		recm=-1;
		recc=-1;
		recd=-1;
	}

	/**
	 * Sends every card that fits to its foundation, free cells first and then column tops,
	 * repeating until a full pass moves nothing. The cards are numbered 1, 2, 3 in nf2, and that
	 * number goes into each undo entry's num. deshacer keeps undoing while num is above 1, so the
	 * whole batch goes back in one step.
	 */
	private void ad1()
	{
		{
			int nf2=0;
			boolean rep;
			// Old hint and selection marks are cleared, since the cards they point at may move.
			borrarec();
			borrasel();
			do
			{
				boolean reps;
				rep=false;

				for (int cm=0;cm<4;cm++)
					if (carext[cm].valor!=0 && carext[cm].valor==maxf[carext[cm].palo-1]+1)
					{
						nf2++;
						undo=new tundo(3000+cm,carext[cm].palo-1+2000,nf2,movs,undo);
						maxf[carext[cm].palo-1]++;
						carext[cm]=cartacero;
						// Without pcfinal1 each card adds a move; with it, the batch adds a single
						// move after the loop.
						if (!pcfinal1)
							movs++;
						rep=true;
					}

				// Column tops are retried until none moves, since each move can uncover another
				// playable card; the outer loop then rechecks the free cells.
				do
				{
					reps=false;
					for (int cm=0;cm<8;cm++)
						if (ncm[cm]>0 && cartam[cm][ncm[cm]-1].valor==maxf[cartam[cm][ncm[cm]-1].palo-1]+1)
						{
							nf2++;
							undo=new tundo(cm*100,cartam[cm][ncm[cm]-1].palo-1+2000,nf2,movs,undo);
							maxf[cartam[cm][ncm[cm]-1].palo-1]++;
							ncm[cm]--;
							if (!pcfinal1)
								movs++;
							reps=true;
							rep=true;
						}

				}
				while (reps);
			}
			while (rep);

			// Redraws and checks only when something moved. dcarf(true) ends the game if this
			// batch completed the foundations.
			if (nf2>0)
			{
				if (pcfinal1)
					movs++;
				partida();			
				dcarf(true);
				dcarextra();
				psonido(R.raw.baza);
				esfinal(false,true);
			}
		}
	
		// Columns are redrawn on every call, whether or not anything moved.
		dcarmes();

	}

	/**
	 * Moves the card at selc of column selm to foundation palorec when it is the column's top card
	 * and one above that foundation. Callers pass the card's own suit index. conerror plays the
	 * error sound on failure.
	 */
	public boolean montonfinal(int selm,int selc,int palorec,boolean conerror)
	{
		boolean res=false;
		if (cartam[selm][selc].valor==maxf[palorec]+1)
			if (selc==ncm[selm]-1)
			{
				undo=new tundo(selm*100,palorec+2000,1,movs,undo);
				maxf[palorec]++;
				movs++;
				partida();
				// Setting the count to selc drops the top card, which sits at index selc.
				ncm[selm]=selc;
				dcarmes();
				dcarf(true);
				psonido(R.raw.baza);
				if (subirauto)
					ad1();
				esfinal(false,true);
				res=true;
			}
			else
			{
				if (conerror)
					psonido(R.raw.error);
			}
		else
		{
			if (conerror)
				psonido(R.raw.error);
		}

		return res;
	}

	/**
	 * Double tap on a column card: clears its highlight and tries its own foundation. selm and
	 * selc must already be set.
	 */
	private boolean ad2(boolean err)
	{
		boolean res=false;
		if (ncm[selm]>0)
		{
			int palorec;
			for (int cm=selc;cm<ncm[selm];cm++)
				setBackgroundEmpty(Icartasm[selm][cm],cm==0);
			palorec=cartam[selm][selc].palo-1;
			if (montonfinal(selm,selc,palorec,err))
				res=true;
		}
		return res;
	}

	/**
	 * Double tap on a free cell: tries the card's own foundation.
	 */
	private boolean ad4(boolean err)
	{
		boolean res=false;
		if (carext[selm/1000-1].valor>0)
		{
			setBackgroundEmpty(Icextra[selm/1000-1],true);
			int palorec=carext[selm/1000-1].palo-1;
			if (carext[selm/1000-1].valor==maxf[palorec]+1)
			{
				undo=new tundo(3000+selm/1000-1,palorec+2000,1,movs,undo);
				carext[selm/1000-1]=cartacero;
				maxf[palorec]++;
				movs++;
				dcarf(true);
				dcarextra();
				psonido(R.raw.baza);
				if (subirauto)
					ad1();
				esfinal(false,true);
				res=true;
			}
			else if (err)
				psonido(R.raw.error);

		}
		return res;
	}

	/**
	 * A foundation has no double tap move, so only its highlight is cleared.
	 */
	private void ad3(boolean err)
	{
		if (err)
			psonido(R.raw.error);
		
		setBackgroundEmpty(Icartasf[selm/100-1],false);
	}

	/**
	 * Handles each press on the table and the card views. A press starts a possible drag or, as a
	 * second press on the same view within 300 ms, a double tap. Moving drags the image once past
	 * a tolerance, and release drops it on the first matching target or, if the finger never
	 * moved, fires a click. Every event is consumed.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		//Solo un deslizar, no anyadido por nosotros
		if (event.getPointerCount()>1)return true;
		// A demo ignores touches while it plays itself.
		if (demostracion) return true;
		double fdpi=getResources().getDisplayMetrics().xdpi;
		// Drag tolerance is 3 percent of the horizontal dpi plus one, and at least 3 pixels.
		// Example: 420 dpi gives (int)13.6 = 13.
		int tolerancia=(int)(fdpi*0.03+1);
		if (tolerancia<3)tolerancia=3;
			
		//Foundation, ya sea por arrastrado, o por pulsado o doble pulsado, actua de la misma manera,   
		if ((event.getAction()==MotionEvent.ACTION_DOWN)&&(view.getId()==R.id.LayoutP)){
			// A second press on the empty table within 300 ms runs ad1 when single tap play or
			// double tap to foundation is on.
			if (((event.getEventTime()-antt)<300)&&(antid==R.id.LayoutP)&&(uclick||dclickfinal)){
				ad1();
			} 	
			antt=event.getEventTime();
			antid=R.id.LayoutP;
            movida=false;
            ordenadas=false;
			antx=event.getX();
			anty=event.getY();
			return true;
		}
		if (event.getAction()==MotionEvent.ACTION_DOWN){
			//doble pulsado 300ms, y miro que un click no sobra, y si sobra no es doble click, y si se mueve no es doble click
			if (((event.getEventTime()-antt)<300)&&(antid==view.getId())&&(movida==false)){
				//Si habia algo movido, no deberia pasar.
				if (mov!=-1){
					if (movida==true){
						if (mov<1000){
							Icartasm[mov/100][mov-(mov/100)*100].setVisibility(ImageView.VISIBLE);							
						} 
						Imover.setVisibility(ImageView.GONE);
					}
					mov=-1;
				}
				
				boolean hecho=false;	
				
				// With any double tap action on, the tapped view is decoded into selm and selc the
				// same way click does. A foundation tap selects nothing, and an empty column
				// cancels. ordenadas stops the release from also clicking.
				if (dclickfinal||dclickextra||dclickesc){
					borrasel();
					borrarec();
					ordenadas=true;
					if (view.getId()<1000){//Montones
						selm=view.getId()/100; 
						if (ncm[selm]>0) selc=view.getId()-selm*100;
						else selm=-1;
					}else{ //Extra 3000, final 2000
						if (view.getId()>=3000){
							selm=(view.getId()-3000+1)*1000;
							selc=-1;
						}
					}
				}
				
				if (dclickfinal){
					//A la foundation final mas cercana
					if (selm!=-1){
						 if (selc!=-1) hecho=ad2(false); //Carta montones
						 else 
						 if (selm>=1000) hecho=ad4(false); //Carta extra
						 else ad3(false); //Tres arriba  
					}
				}
				if (((hecho==false)&&dclickesc)){
					if (selm!=-1)
					if (selc!=-1){
						//Busco padre
						int mim=-1,maxpad=ncm[selm]-1;
						// maxpad walks down from the top while each card is one higher than the
						// card on it and from the other pair, ending on the lowest card of the
						// ordered run.
						for (int c=ncm[selm]-1;c>=selc;c--){
							if ((c==maxpad-1)&&(cartam[selm][c].valor==cartam[selm][maxpad].valor+1)&&((cartam[selm][c].palo>2)||(cartam[selm][maxpad].palo>2))&&((cartam[selm][c].palo<3)||(cartam[selm][maxpad].palo<3))){
								maxpad=c;
							}
						}
						ordenadas=true;
						hecho=true;
						// A tap above the ordered run cannot move. The sound marks the failure,
						// and hecho stays true so no other action is tried.
						if (maxpad>selc){
							for (int c=selc;c<ncm[selm];c++) setBackgroundEmpty(Icartasm[selm][c], c==0);							
							psonido(R.raw.error);
						} 
						else{
							//Elijo como destino la pila con menos cartas
							for (int m=0;m<8;m++) if (ncm[m]>0)
							  if ((cartam[selm][selc].valor==cartam[m][ncm[m]-1].valor-1)&&
								  ((cartam[selm][selc].palo>2)||(cartam[m][ncm[m]-1].palo>2))&&
								  ((cartam[selm][selc].palo<3)||(cartam[m][ncm[m]-1].palo<3))){
								// The target is the shortest fitting column; ties keep the earlier
								// column.
								if ((mim==-1)||(ncm[m]<ncm[mim])) mim=m;
							}
							//Funcion para mover un maxpad-ncm[selm]
							if (mim!=-1) muevemonton(selm,selc, mim);
							else hecho=false;
						}
					}else{
						// A free cell card goes to the shortest column that accepts it, or else to
						// the first empty column.
						if (selm>=1000){
							//Carta extra a un monton
							int mim=-1; 
							if (carext[selm/1000-1].valor>0){
								for (int m=0;m<8;m++){
						      	 	if ((ncm[m]>0)&&(carext[selm/1000-1].valor==cartam[m][ncm[m]-1].valor-1)&&
						      	 	   ((carext[selm/1000-1].palo>2)||(cartam[m][ncm[m]-1].palo>2))&&
						      	 	   ((carext[selm/1000-1].palo<3)||(cartam[m][ncm[m]-1].palo<3))) 		
						      	 		if ((mim==-1)||(ncm[m]<ncm[mim])) mim=m;
								}
								if (mim==-1) {
									for (int m=0;m<8;m++)
								      	 	if ((ncm[m]==0)&&(mim==-1)) mim=m;	
								}
								if (mim!=-1) 
									{ extramonton(selm/1000-1,mim); hecho=true; }
								else hecho=false;
							}else hecho=false;
						}
					}
				}
				//Arriba es a la foundation, esto es a una casilla extra
				if (((hecho==false)&&dclickextra)){
					ordenadas=true;
					if ((selm!=-1)&&(selc!=-1)){
						//Busco una casilla extra libre
						int hl=-1;
						// hl ends on the highest-numbered empty cell. montonextra accepts only the
						// column's top card.
						for (int i=0;i<4;i++) if (carext[i].valor==0) hl=i;
						if (hl>=0) hecho=montonextra(selm, selc, hl,false);
					}
				}
				if (((hecho==false)&&(dclickesc))){
					//A un monton vacio
					if ((selm!=-1)&&(selc!=-1)){
						int hl=-1;
						// First empty column; muevemonton checks how many cards can go with the
						// tapped one.
						for (int i=0;i<8;i++) if ((ncm[i]==0)&&(hl==-1)) hl=i;
						if (hl!=-1) {
							muevemonton(selm, selc, hl);
							hecho=true;
						}
					}
				}
				// The selection is cleared after any double tap, and the error sound plays when no
				// action succeeded.
				if (dclickfinal||dclickextra||dclickesc){
					selc=selm=-1;
					if (hecho==true) dcarmes();
					else psonido(R.raw.error);
				}
			}else{
				// A single press marks the view as a drag candidate. Elevation lifts the floating
				// view above the card views on API 21 and later.
				if (Build.VERSION.SDK_INT>=21){
					Imover.setElevation(10);
				}
				movida=false;
                mov=view.getId();
    			antx=event.getX();
    			anty=event.getY();         
    			Bitmap imag=null;
    			if (mov<1000){
    				int pp;
    				if (ncm[mov/100]>=0){
    					// pp cannot go lower than the pressed card. So the drag is refused unless
    					// the ordered run from the top reaches that card, and when accepted pp
    					// equals the pressed card.
    					pp=ncm[mov/100]-1;
    					for (int c=ncm[mov/100]-1;c>=mov-(mov/100)*100;c--) if ((c==pp-1)&&(cartam[mov/100][c].valor==cartam[mov/100][pp].valor+1)&&((cartam[mov/100][c].palo>2)||(cartam[mov/100][pp].palo>2))&&((cartam[mov/100][c].palo<3)||(cartam[mov/100][pp].palo<3))){
    						pp=c;
    					}
    				}else pp=0;
    				if ((ncm[mov/100]==0)||(mov-(mov/100)*100<pp)){
    					mov=-1;
    				}else{
    					posx=cartamx[mov/100][mov-(mov/100)*100];
                        posy= cartamy[mov/100][mov-(mov/100)*100];
                        
    					// One bitmap as wide as a card and tall enough for the run, with each card
    					// drawn at its screen offset from the first. Example: three cards 40
    					// pixels apart on 170-pixel cards give a 250-pixel image.
    					imag=Bitmap.createBitmap(anchoc,altoc+cartamy[mov/100][ncm[mov/100]-1]-cartamy[mov/100][pp], Bitmap.Config.ARGB_8888);
    					Canvas micanvas=new Canvas(imag);
    					for (int c=pp;c<=ncm[mov/100]-1;c++)
    		    			micanvas.drawBitmap(bitcarta(cartam[mov/100][c].palo,cartam[mov/100][c].valor), 0,cartamy[mov/100][c]-cartamy[mov/100][pp], new Paint());
    				}            		
            	}else{
            		// A free cell drag uses the prescaled card, and a foundation drag shows its
            		// top card; empty sources cancel.
            		if (mov>=3000){
            			if (carext[mov-3000].valor==0)mov=-1;
            			else{
            				posx=carextx[mov-3000];
                            posy= carexty[mov-3000];
                            
    						imag=bcarta[carext[mov-3000].valor-1][carext[mov-3000].palo-1];
            			}
            		}else{
            			if (maxf[mov-2000]==0) mov=-1;
            			else{
            				posx=cartafx[mov -2000];
                            posy= cartafy[mov -2000];
                            
    						imag=bcarta[maxf[mov-2000]-1][mov-2000];
            			}
            		} 		
            	}
    			// The floating view takes the image size and the source position, offset by the
    			// padding.
    			if (mov!=-1){
    				Imover.getLayoutParams().width=imag.getWidth();
					Imover.getLayoutParams().height=imag.getHeight();
                	Imover.setImageBitmap(imag);                		
					((RelativeLayout.LayoutParams) Imover.getLayoutParams()).setMargins( (int)(posx)+cpad, (int)(posy)+cpad, 0, 0);
    			}
    			ordenadas=false;
			}
			// Kept for the next press's double tap test.
			antt=event.getEventTime();
			antid=view.getId();
		}else{
			if ((event.getAction()==MotionEvent.ACTION_MOVE)&&(mov!=-1)){//Movido
				if (mov>=0){
					if (movida==false)
						if ((Math.abs(event.getX()-antx)>tolerancia)||(Math.abs(event.getY()-anty)>tolerancia)){
							Imover.setVisibility(ImageView.VISIBLE);
							borrarec();
							borrasel();
							//Puedo seguir cogiendo la hilera, palo=0, pues no es interesante.
							if (mov<1000){
								for (int c=mov-(mov/100)*100;c<ncm[mov/100];c++){
									if (c>0)
									Icartasm[mov/100][c].setVisibility(ImageView.GONE);									
								}
								if (mov-(mov/100)*100==0) Icartasm[mov/100][0].setImageBitmap(bmGray);
							}else{
								if (mov>=3000)Icextra[mov-3000].setImageResource(R.drawable.extra);
								else 
									if (maxf[mov-2000]==1) Icartasf[mov-2000].setImageBitmap(bgrayf[mov-2000]);
									else Icartasf[mov-2000].setImageBitmap(bcarta[maxf[mov-2000]-2][mov-2000]);									
							}
							movida=true;
						}	
					// The image follows the finger by the change since the last event.
					posx+=(event.getX()-antx);
					posy+=(event.getY()-anty);
					
					((RelativeLayout.LayoutParams) Imover.getLayoutParams()).setMargins( (int)(posx)+cpad, (int)(posy)+cpad, 0, 0);
					RelativeLayout Rlayinderecha=(RelativeLayout) findViewById(R.id.LayoutP);
    				Rlayinderecha.requestLayout();
					Rlayinderecha.invalidate();	
				}
    			antx=event.getX();
    			anty=event.getY();
			}else{//DEJADO
				if (event.getAction()==MotionEvent.ACTION_UP){
					if (mov!=-1){//Dejado
						if (movida==true){
							boolean hecho=false, error=false;	
							int origm, origc;
							Imover.setVisibility(ImageView.GONE);
							// The source is coded like selm and selc: a column and card index,
							// (cell+1)*1000, or (suit index+1)*100.
							if (mov<1000){
								origm=mov/100;
								origc=mov-(mov/100)*100;
							}else{ 
									if (mov>=3000){
									origm=(mov-3000+1)*1000;
									origc=-1;
								}else{
									origm=(mov-2000+1)*100;
									origc=-1;
								}
							}
				    		// Drop targets are tried in order: the upper half of a free cell, a
				    		// column's top card, the lower half of a free cell, then a foundation;
				    		// the first hit wins. Horizontally, the image's left edge must lie in
				    		// the target's left half or its right edge in the target's right half.
				    		for (int f=0;f<4;f++){
				    			if (hecho==false){
									if (((posx>carextx[f])&&(posx<carextx[f]+cpad+anchoc/2))||((posx+anchoc+cpad*2>carextx[f]+cpad+anchoc/2)&&(posx+anchoc+cpad*2<carextx[f]+anchoc+cpad*2)))//x
										if ((posy>carexty[f])&&(posy<carexty[f]+cpad+altoc/2)){//y
											// Column and foundation drags go through click with
											// the source set as the selection; dropping on an
											// occupied cell is an error.
											if (mov<3000){//Es un select
												selm=origm;
												selc=origc;
												if ((carext[f].valor==0)){
													click(3000+f);
													hecho=true;
												}else{
													psonido(R.raw.error); selm=-1; selc=-1;
												}
											}else{
												// A drag from one free cell to another is applied
												// here directly.
												if ((carext[f].valor==0)){
													carext[f]=carext[mov-3000];
													carext[mov-3000]=cartacero;
													undo=new tundo(mov,f+3000,1,movs,undo);
													movs++;
													hecho=true;
													partida();
													psonido(R.raw.echar);
													//Si sube solo
													if (subirauto) ad1();
													dcarextra();
												}else error=true;
											}	
										}
				    			}
				    		}
				    		for (int m=0;m<8;m++) if ((m!=origm)&&(hecho==false)&&(error==false)){
				    			int sco;
				    			if (ncm[m]==0) sco=0; else sco=ncm[m]-1;//Si tiene un 0 debe ser rellenado.
				    			if (((posx>cartamx[m][sco])&&(posx<cartamx[m][sco]+cpad+anchoc/2))||((posx+anchoc+cpad*2>cartamx[m][sco]+cpad+anchoc/2)&&(posx+anchoc+cpad*2<cartamx[m][sco]+anchoc+cpad*2)))//x
									if (((posy>cartamy[m][sco])&&(posy<cartamy[m][sco]+cpad+altoc/2))||((posy+altoc+cpad*2>cartamy[m][sco]+cpad+altoc/2)&&(posy+altoc+cpad*2<cartamy[m][sco]+altoc+cpad*2))){
										selm=origm;
										selc=origc;
										// When a different source is selected, click reads only
										// msel/100, so the added m has no effect.
										click(100*m+m);
										hecho=true;
										break;
									}
				    		}
				    		//Mitad inferior de las casillas extra
				    		for (int f=0;f<4;f++){
				    			if ((hecho==false)&&(error==false)){
									if (((posx>carextx[f])&&(posx<carextx[f]+cpad+anchoc/2))||((posx+anchoc+cpad*2>carextx[f]+cpad+anchoc/2)&&(posx+anchoc+cpad*2<carextx[f]+anchoc+cpad*2)))//x
										if (((posy+altoc+cpad*2>carexty[f]+cpad+altoc/2)&&(posy+altoc+cpad*2<carexty[f]+altoc+cpad*2))){//y
											if (mov<3000){//Es un select
												selm=origm;
												selc=origc;
												if ((carext[f].valor==0)){
													click(3000+f);
													hecho=true;
												}else{
													psonido(R.raw.error); selm=-1; selc=-1;
												}
											}else{
												if ((carext[f].valor==0)){
													carext[f]=carext[mov-3000];
													carext[mov-3000]=cartacero;
													undo=new tundo(mov,f+3000,1,movs,undo);
													movs++;
													hecho=true;
													partida();
													psonido(R.raw.echar);
													//Si sube solo
													if (subirauto) ad1();	
													dcarextra();
												}else error=true;
											}	
										}
				    			}
				    		}
				    		for (int f=0;f<4;f++){
				    			if ((hecho==false)&&(error==false)){
									if (((posx>cartafx[f])&&(posx<cartafx[f]+cpad+anchoc/2))||((posx+anchoc+cpad*2>cartafx[f]+cpad+anchoc/2)&&(posx+anchoc+cpad*2<cartafx[f]+anchoc+cpad*2)))//x
										if (((posy>cartafy[f])&&(posy<cartafy[f]+cpad+altoc/2))||((posy+altoc+cpad*2>cartafy[f]+cpad+altoc/2)&&(posy+altoc+cpad*2<cartafy[f]+altoc+cpad*2))){//y
											// A drop on a foundation is allowed from a column or
											// free cell. A foundation card dropped on another
											// foundation is an error, and dropped back on its own
											// it does nothing.
											if ((mov>=3000)||(mov<1000)){
												selm=origm;
												selc=origc;
												click(2000+f);
												hecho=true;
											}else if (mov-2000!=f)error=true;
										}
				    			}
				    		}
				    		if (error==true) psonido(R.raw.error);
				    		// On failure the source is drawn again as it was.
				    		if ((error==true)||(hecho==false)){
				    			if (mov<1000) dcarmes();
				    			else
				    				if (mov>=3000){
				    					Icextra[mov-3000].setImageBitmap(bcarta[carext[mov-3000].valor-1][carext[mov-3000].palo-1]);
				    				}else Icartasf[mov-2000].setImageBitmap(bcarta[maxf[mov-2000]-1][mov-2000]);
				    		}								
						}
						mov=-1;
					}
					//Click simple
					if ((ordenadas==false)&&(movida==false)&&(Math.abs(event.getX()-antx)<=tolerancia)&&(Math.abs(event.getY()-anty)<=tolerancia)){
						// A press with no drag and no double tap, released within the tolerance,
						// becomes a click. Held over 700 ms from the press, it becomes a long
						// click.
						if ((event.getEventTime()-antt)>700)view.performLongClick();	
						else view.performClick();
					}
					movida=false;
				}
			}
		}
		return true;
	} 

	/**
	 * Starts a game: zeroes the counters, then deals, unless lacarta asks for a saved game to be
	 * loaded instead.
	 */
	public void nuevo(boolean lacarta){
		//Coger otras cartas
		movs=tiempo=0;
		nuevo3(!lacarta);
	}
	
	/**
	 * Scales both bitmaps to card size and draws bmp2 over bmp1 on a new bitmap.
	 */
	public Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
	    Bitmap imag2=Bitmap.createBitmap(anchoc,altoc, bmp1.getConfig());
	    Paint paint = new Paint();
	    paint.setFlags(Paint.FILTER_BITMAP_FLAG);
	    Matrix matrix1 = new Matrix();
	    matrix1.postScale((float)(((double)anchoc)*1/bmp1.getWidth()), (float)(((double)altoc)*1/bmp1.getHeight()));
	    Matrix matrix2 = new Matrix();
	    matrix2.postScale((float)(((double)anchoc)*1/bmp2.getWidth()), (float)(((double)altoc)*1/bmp2.getHeight()));
	    Canvas canvas = new Canvas(imag2);
	    canvas.drawBitmap(bmp1, matrix1, paint);
	    canvas.drawBitmap(bmp2, matrix2, paint);
	    return imag2;
	}
	
	/**
	 * Loads the card drawable by name and scales it from the 225 by 313 source to anchoc by altoc.
	 * Example: anchoc 122 scales the width by 122/225 = 0.542.
	 */
	Bitmap bitcarta(int palocarta, int valorcarta){
		Bitmap bv;
		Bitmap carta;
        
        bv=BitmapFactory.decodeResource(getResources(),getResources().getIdentifier(getbitmapname2(palocarta, valorcarta), "drawable", getPackageName()));
        
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);

        
        Matrix matrix =new Matrix();
        matrix.postScale((float)(anchoc/oancho),(float) (altoc/oalto));

        carta=Bitmap.createBitmap(anchoc, altoc,bv.getConfig());
        Canvas micanvas=new Canvas(carta);
        micanvas.drawBitmap(bv, matrix, paint);

        return(carta);
	}
	
	/**
	 * Gray foundation slot at card size, with the suit symbol scaled the same way and centered on
	 * it.
	 */
	Bitmap bitgrayf(int palocarta){
		Bitmap bpalo,bv;
		Bitmap carta;
        
        bv=BitmapFactory.decodeResource(getResources(),R.drawable.grayf);
        //Palos: 1 diamante, 2 corazon, 3 pica, resto trebol
        if (palocarta==1) bpalo=BitmapFactory.decodeResource(getResources(),R.drawable.diamanteg);
        else if (palocarta==2) bpalo=BitmapFactory.decodeResource(getResources(),R.drawable.corazong);
        else if (palocarta==3) bpalo=BitmapFactory.decodeResource(getResources(),R.drawable.picag);
        else bpalo=BitmapFactory.decodeResource(getResources(),R.drawable.trebolg);
        
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);

        
        Matrix matrix =new Matrix();
        matrix.postScale((float)(anchoc/oancho),(float) (altoc/oalto));
        
    	bpalo=Bitmap.createBitmap(bpalo, 0, 0, bpalo.getWidth(),bpalo.getHeight(),matrix,true);

        
        carta=Bitmap.createBitmap(anchoc, altoc,bv.getConfig());
        Canvas micanvas=new Canvas(carta);
        micanvas.drawBitmap(bv, matrix, paint);

        micanvas.drawBitmap(bpalo, (anchoc-bpalo.getWidth())/2, (altoc-bpalo.getHeight())/2, paint);
        
        return(carta);
	}

    //Prepara la mesa: calcula el tamaño de las cartas, crea sus imágenes, coloca los huecos y los marcadores y asigna los listeners.
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity1);
		  int i,j;

          String cTCarta;

        HandlerOrd =new Handler(); //Handler para programar ejecuciones con retardo.
        SharedPreferences prefs = getSharedPreferences("Cartablanca", 0);
        Bundle extras = getIntent().getExtras();
        cTCarta=prefs.getString("TCarta", "Auto");
		// Nonzero when the previous instance paused without leaving. graba("Root") writes the key
		// Rootncartas as 52, and salir sets it back to 0.
		int Rootncartas=prefs.getInt("Rootncartas", 0);
		// Cargar asks for the manual save to be loaded; Demo sets demostracion.
		boolean cargarPartida=extras.getBoolean("Cargar");
	    demostracion=extras.getBoolean("Demo");
	    double MaxWH=Math.max(Width(),Height());
	    double MinWH=Math.min(Width(),Height());
	    // A long screen has sides in a ratio of at least 1.45; the disp43 preference overrides the
	    // measurement.
	    disp43 =((MaxWH * 1.0) / MinWH >= 1.45);
        disp43=prefs.getBoolean("disp43",disp43);
	    cargaconf(); //Cargamos la configuración.
		int nalturacarta=313;
		int nlongitudcarta=225;
		double Imaxxf; //Número de cartas que caben a lo ancho.
		double Activar3f;
        if(Width()<Height()){//Estando en vertical
			   oland=false;
			   Activar3f=0.944;
                if(disp43){
                    // Cards across in portrait on a long screen. Example: 1080 by 2160 with no
                    // status bar gives 1080*3733.8/(2160*480) = 3.89.
                    Imaxxf=(Width()*3733.8)/((Height()-getStatusBarHeight())*480);
                }else{
                    Imaxxf=8.0;
                }
		}else {//Estando en apaisado
				oland=true;
                // In landscape the table's share of the height shrinks as the labels and the undo
                // button take room; these values match factor in dcarmes.
                if(!mostmp&&!mosmov&&!mosrep&&!pundo){
                    Activar3f=1.0;
                }else if(mostmp&&mosmov||pundo){
			        Activar3f=0.919;
                }else{
                    Activar3f=0.9546;
                }
				Imaxxf=8.0;
		}
        double Imaxy; //Número de cartas que caben a lo alto.
        if(oland){
            Imaxy=3.5;
        }else{
            Imaxy=3.0;
        }

        // Auto and Original take the smaller of the height allowed by the width and the height
        // allowed by the height. Example: 8 cards across 1080 pixels gives 1080/8.784 = 122.95
        // wide, so 171 high; a 2000-pixel portrait table at 0.944 over 3.42 allows 552, so altoc
        // is 171.
        if (cTCarta.equals("Auto")||cTCarta.equals("Original")){  //Si no tenemos un tamaño establecido para las cartas, lo calculamos.
			IntTcarta=0;
			double anchofila=Imaxxf*1.098;
			double altofila=Imaxy*1.14;
		    if(Width()/anchofila/nlongitudcarta*nalturacarta<(Height()-getStatusBarHeight())*Activar3f/altofila){
		        altoc=(int) (Width()/anchofila/nlongitudcarta*nalturacarta);
		    }else{
		    altoc=(int) ((Height()-getStatusBarHeight())*Activar3f/altofila);
		    }
            // Long portrait screens shrink cards to 89 percent.
            if((!oland)&disp43){
                altoc=(int) (altoc*0.89);
            }

        }else{  //Si sí tenemos ya un tamaño para las cartas establecido, simplemente lo recuperamos.
			// TCarta is a percentage of the automatic size.
			IntTcarta=Integer.parseInt(cTCarta);
			double anchofila=Imaxxf*1.056;
		     if(Width()/anchofila*IntTcarta/100.0/nlongitudcarta*nalturacarta<(Height()-getStatusBarHeight())*Activar3f/(1.07*Imaxy)*IntTcarta/100.0){
		    	 altoc=(int) (Width()/anchofila*IntTcarta/100.0/nlongitudcarta*nalturacarta);
		     }else{
		         altoc=(int) ((Height()-getStatusBarHeight())*Activar3f*IntTcarta/(Imaxy*107.0));

            }
            if((!oland)&disp43){
                if(((Height()*1.0)/(Width()))>=1.85){
                altoc=(int) (altoc*0.874);
            }}


        }

        // Landscape screens close to square shrink cards to 83 percent.
        if(Width()>Height()){
            if(((Width()*1.0)/Height())<1.45){
                altoc=(int) (altoc*0.83);
            }

        }


        // Original never exceeds the source bitmap height.
        if (cTCarta.equals("Original")){if(altoc>313){altoc=313;}}
		// anchoc follows altoc, cpad comes from altoc before rounding, and altoc is then
		// recomputed from the truncated width so both stay in ratio as whole pixels. Example:
		// altoc 171 gives anchoc 122 and cpad 5, then altoc 169.
		anchoc=(int) (altoc/oalto*oancho);
		cpad=(int) (altoc*0.035);  //3.5% del tamaño de la carta será el grosor del borde.
		altoc=(int) (anchoc/oancho*oalto);
		// Every card image and empty slot image is built once here; later drawing only reuses
		// them.
		for (i=0;i<4;i++) bgrayf[i] = bitgrayf(i+1);
		for(i=0;i<pbaraja/4;i++){
            for (j=0;j<4;j++){
		      bcarta[i][j] = bitcarta(j+1, i+1);
            }            }

		Bitmap bM = BitmapFactory.decodeResource(getResources(), R.drawable.gray);
		Paint mpaint=new Paint();
		mpaint.setFlags(Paint.FILTER_BITMAP_FLAG);
		Matrix m = new Matrix();
        //Escalamos la imagen gris al tamaño de la carta.
		m.postScale(
				(float) (anchoc / oancho),
				(float) (altoc / oalto));
		bmGray = Bitmap.createBitmap(anchoc, altoc,
				bM.getConfig());
		Canvas c = new Canvas(bmGray);
		c.drawBitmap(bM, m, mpaint);

		RelativeLayout Lpanel = (RelativeLayout) findViewById(R.id.LayoutP);
        // ctapete picks one of five fixed colors; 0 or any other value gives teal (0, 128, 128).
        if(ctapete==1){color=Color.rgb(190, 190, 190);}else{
        if(ctapete==2){color=Color.rgb(35, 67, 118);}else{
        	if(ctapete==3){color=Color.rgb(55, 100, 67);}else{
        	if(ctapete==4){color=Color.rgb(90, 28, 49);}else{
        	    if(ctapete==5){color=Color.rgb(92, 34, 33);}else{
						color=Color.rgb(0, 128, 128);	}
		}}}}
		Lpanel.setBackgroundColor(color);
		((TextView) findViewById(R.id.textReparto)).setBackgroundColor(color);
		((TextView) findViewById(R.id.textMovimientos)).setBackgroundColor(color);
		((TextView) findViewById(R.id.textTiempo)).setBackgroundColor(color);

		// A long press on the table and the imenu icon both open the game menu.
		registerForContextMenu(Lpanel);

		int ColorC;
		if (cmarcador==1) { ColorC=Color.rgb(0, 0, 0);} else{ ColorC=Color.rgb(255, 255, 255);}
		((TextView)findViewById(R.id.textReparto)).setTextColor(ColorC);
		((TextView)findViewById(R.id.textMovimientos)).setTextColor(ColorC);
		((TextView)findViewById(R.id.textTiempo)).setTextColor(ColorC);
		// Text unit: the larger of 90 percent of the width and the usable height, divided by 36.
		// Example: 1080 by 2160 gives 2160/36 = 60.
		TSize=Math.max((int) (Width()*0.9),Height()-getStatusBarHeight())/36;
		double Mulaltbar = (Height()-getStatusBarHeight()) * 0.0021;
        ((TextView)findViewById(R.id.buttonUndo)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize*0.7));
        ((Button)findViewById(R.id.buttonUndo)).getLayoutParams().height=(int)(TSize*1.5);
        ((Button)findViewById(R.id.buttonUndo)).getLayoutParams().width=TSize*5;
		((TextView)findViewById(R.id.textReparto)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize*0.6));
		((TextView)findViewById(R.id.textMovimientos)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize*0.6));
		((TextView)findViewById(R.id.textTiempo)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize*0.6));
        ImageView Imen = (ImageView) findViewById(R.id.imenu);
        Imen.setVisibility(View.VISIBLE);
        findViewById(R.id.LayoutP).setOnTouchListener(this);
        RelativeLayout.LayoutParams Parly;
		undo=null;
        jugada=null;
        // The card objects must exist before nuevo deals into them.
        for(i=0;i<pbaraja; i++) carta[i]=new tcarta(0,0);
        int Espacioli;
        int numcar;

        // Top row offset on normal portrait screens, matching despy in dcarmes.
        if((!oland)&!disp43){
            numcar=8;
            Espacioli=((int) ((Height()-getStatusBarHeight())*Activar3f-altoc*2-5*cpad-TSize-((altoc*0.26)*(pbaraja/4 + 2)))/3);
        }else {
            numcar = 4;
            Espacioli=0;
        }

        int igu;
        // igu raises the move label by one line when the time label is shown too.
        if(!mostmp){
			findViewById(R.id.textTiempo).setVisibility(View.GONE);
			igu=0;
		} else{
			((TextView)findViewById(R.id.textTiempo)).setPadding((int) (15*Mulaltbar), 0, cpad, (int) (6*Mulaltbar));
			igu=1;}
		if(!mosmov){
			findViewById(R.id.textMovimientos).setVisibility(View.GONE);
		} else{
			Parly = (RelativeLayout.LayoutParams)findViewById(R.id.textMovimientos).getLayoutParams();
			Parly.setMargins(0,0,0, (int) (6*Mulaltbar+0.75*TSize*igu));
			((TextView)findViewById(R.id.textMovimientos)).setPadding((int) (15*Mulaltbar), 0, cpad, 0);
		}
        if(pundo){
            RelativeLayout.LayoutParams BUpars = (RelativeLayout.LayoutParams)findViewById(R.id.buttonUndo).getLayoutParams();
            if(((Height() * 1.0) / (Width())) >= 1.85){
                BUpars.setMargins(0 , 0, TSize*2, (int) (7*Mulaltbar));}else{
                BUpars.setMargins(0 , 0, (int) (TSize*2.4), (int) (7*Mulaltbar));}
		}else{
            ((Button)findViewById(R.id.buttonUndo)).setVisibility(View.GONE);}
        ((TextView)findViewById(R.id.textReparto)).setPadding(cpad*2, 0, cpad*2, (int) (6*Mulaltbar));
        // Each of the 8 columns gets 19 slot views with id column*100 + slot, the code onTouch and
        // onClick decode.
        for(j=0;j<8;j++){
            for(i=0;i<=pbaraja/4+5;i++){
			Icartasm[j][i] = new ImageView(this);
			Lpanel.addView(Icartasm[j][i]);
			Icartasm[j][i].getLayoutParams().width=anchoc+cpad*2;
			Icartasm[j][i].getLayoutParams().height=altoc+cpad*2;
				final GradientDrawable border = new GradientDrawable();
				border.setCornerRadius((float)(altoc/18.0));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					Icartasm[j][i].setBackground(border);
				} else {
					Icartasm[j][i].setBackgroundDrawable(border);
				}
			Icartasm[j][i].setOnClickListener(this);
			Icartasm[j][i].setOnTouchListener(this);
			Icartasm[j][i].setScaleType(ImageView.ScaleType.MATRIX);
				Icartasm[j][i].setId(j*100+i);
				// Slot 0 is the column base, so on long portrait screens it keeps the table color.
				if(i==0){
				setBackgroundEmpty(Icartasm[j][i],true);
				}else{
					setBackgroundEmpty(Icartasm[j][i],false);
            }
            }
        }
        // Gap between cells, at most four paddings.
        int Igapx=(int) ((Width()/2-anchoc*4)/4.5);
        if(Igapx>cpad*4) Igapx=cpad*4;

        for(j=0;j<4;j++){
		Icextra[j] = new ImageView(this);
			Lpanel.addView(Icextra[j]);
	    	Icextra[j].getLayoutParams().width=anchoc+cpad*2;
	    	Icextra[j].getLayoutParams().height=altoc+cpad*2;
			final GradientDrawable border = new GradientDrawable();
			border.setCornerRadius((float)(altoc/18.0));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Icextra[j].setBackground(border);
			} else {
				Icextra[j].setBackgroundDrawable(border);
			}
			Parly = (RelativeLayout.LayoutParams)Icextra[j].getLayoutParams();
            int IgapxT;
            // On long portrait screens free cell j sits at the bottom, lined up with column 3-j.
            // Otherwise the free cells sit at the top left, with cell 0 rightmost of the group.
            if((!oland)&disp43){
				IgapxT = (int) (((Width()-((anchoc + cpad) * numcar + cpad))/((double) numcar + 1)*(double)(numcar-j)
						+(anchoc + cpad) * (double)(numcar-j-1)));
            }else{
                IgapxT=Igapx-cpad+(anchoc+Igapx)*(4-j-1);
            }
            if((!oland)&disp43){
                // The bottom row sits above the two label lines.
                carexty[j]=(int) (Height()-getStatusBarHeight()-(2*(TSize*0.75)+6*Mulaltbar)-altoc-3*cpad);
            }else {
                carexty[j] = (cpad+Espacioli);
            }
            carextx[j]=IgapxT;
			Parly.setMargins(IgapxT, carexty[j], 0, 0);
		Icextra[j].setLayoutParams(Parly);
          Icextra[j].setPadding(cpad, cpad, cpad, cpad);
			Icextra[j].setOnClickListener(this);
			Icextra[j].setOnTouchListener(this);
			 // Free cell ids are 3000 + cell.
			 Icextra[j].setId(3000+j);
			 setBackgroundEmpty(Icextra[j],true);
			}

		   for(i=0;i<4;i++){
			   Icartasf[i] = new ImageView(this);
			   Lpanel.addView(Icartasf[i]);
			   Icartasf[i].getLayoutParams().width=anchoc+cpad*2;
			   Icartasf[i].getLayoutParams().height=altoc+cpad*2;
				final GradientDrawable border = new GradientDrawable();
				border.setCornerRadius((float)(altoc/18.0));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					Icartasf[i].setBackground(border);
				} else {
					Icartasf[i].setBackgroundDrawable(border);
				}
				setBackgroundEmpty(Icartasf[i],false);
				Parly = (RelativeLayout.LayoutParams)Icartasf[i].getLayoutParams();
                int IgapxT;
                // Foundations use the same column alignment at the top on long portrait screens.
                // Otherwise they run leftward from the right edge, with foundation 0 rightmost.
                if((!oland)&disp43){
					IgapxT = (int) (((Width() - ((anchoc + cpad) * numcar + cpad)) / ((double) numcar + 1) * (double) (numcar - i)
							+ (anchoc + cpad) * (double) (numcar - i - 1)));
                }else{
                    IgapxT=Width()-cpad-(anchoc+Igapx)*(i+1);
                }
                Parly.setMargins(IgapxT, cpad+Espacioli, 0, 0);
                cartafx[i]=IgapxT;
                cartafy[i]=cpad+Espacioli;
                Icartasf[i].setLayoutParams(Parly);
                Icartasf[i].setPadding(cpad,cpad,cpad,cpad);
			   Icartasf[i].setOnClickListener(this);
			   Icartasf[i].setOnTouchListener(this);
			   // Foundation ids are 2000 + suit index.
			   Icartasf[i].setId(2000+i);
		   }


        ((TextView)findViewById(R.id.textReparto)).bringToFront();
        ((TextView)findViewById(R.id.textMovimientos)).bringToFront();
        ((TextView)findViewById(R.id.textTiempo)).bringToFront();
	   Lpanel.requestLayout();
        Lpanel.invalidate();
		// Added last so the dragged image draws over every card.
		Imover = new ImageView(this);
	    Lpanel.addView(Imover);
	    Imover.setScaleType(ImageView.ScaleType.MATRIX);
		Imover.setVisibility(View.GONE);

        if (Rootncartas==0){
           //Si no hay cartas pendientes, iniciamos un juego nuevo.
		nuevo(cargarPartida);
		// After the manual save is loaded, its ncartas key is zeroed, so a later load reports that
		// nothing is saved.
		if (cargarPartida) {
			carga("");
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("ncartas", 0);
			editor.commit();
		}
		// cargar tells onResume whether to restore the Root save.
		cargar=false;
		}else{
			cargar=true;
		}
		salir=false;
		findViewById(R.id.imenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openContextMenu(findViewById(R.id.LayoutP));
			}
		});
        findViewById(R.id.buttonUndo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The undo button undoes one step and redraws.
                if(pundo) deshacer(true);
            }
        });
        findViewById(R.id.textReparto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                estadisticas();
            }
        });
    }

	/**
	 * Reverses the newest undo entry, decoding the same place codes the moves wrote. Entries with
	 * num above 1 come from ad1 batches and trigger another undo, so a whole batch goes back at
	 * once. refrescar false skips the redraw, so a caller can undo many steps and redraw once.
	 */
	void deshacer(boolean refrescar) {
		try {
			if (undo != null) {
				int i, j;
				tcarta c;
				if (refrescar) {
					borrasel();
					borrarec();
				}
				// La carta viene de una columna intermedia y va a una final
				if (undo.de < 1000 && undo.a >= 2000 && undo.a < 3000) {
					// Column to foundation: the card is found in carta by suit and the
					// foundation's top value, then put back on top of the column.
					for (i = 0; i < pbaraja; i++) {
						if (carta[i].valor == maxf[undo.a - 2000]
								&& carta[i].palo == undo.a - 2000 + 1) {
							c = carta[i];
							cartam[undo.de / 100][ncm[undo.de / 100]] = c;
						}
					}
					maxf[undo.a - 2000]--;
					ncm[undo.de / 100]++;
					i = 0;
					if (undo.num > 1)
						i = 1;// en este caso deshacer aun otra vez
				} else
				// La carta va de una columna intermedia a otra
				if (undo.de < 1000 && undo.a < 1000) {
					// Column to column: the num moved cards are cut from the destination, and the
					// same card objects, found by value and suit, are placed back on the source.
					ncm[undo.a / 100] -= undo.num;
					for (j = 0; j < undo.num; j++)
						for (i = 0; i < pbaraja; i++) {
							if (carta[i].valor == cartam[undo.a / 100][ncm[undo.a / 100]
									+ j].valor
									&& carta[i].palo == cartam[undo.a / 100][ncm[undo.a / 100]
											+ j].palo) {
								cartam[undo.de / 100][ncm[undo.de / 100] + j] = carta[i];
							}
						}
					ncm[undo.de / 100] += undo.num;
					i = 0;
				} else
				// La carta viene de una final y va a una columna intermedia
				if (undo.de >= 2000 && undo.de < 3000 && undo.a < 1000) {
					// Foundation to column: the card's reference is still the column's top, so
					// adjusting the counts restores it.
					ncm[undo.a / 100]--;
					maxf[undo.de - 2000]++;
					i = 0;
				} else
				// Se pasa una carta final a extra
				if (undo.de >= 2000 && undo.de < 3000 && undo.a >= 3000) {
					// Foundation to free cell: the cell empties and the foundation gets its top
					// back.
					carext[undo.a - 3000] = cartacero;
					maxf[undo.de - 2000]++;
					i = 0;
				} else
				// La carta viene de una extra y va a una final
				if (undo.de >= 3000 && undo.a >= 2000 && undo.a < 3000) {
					// Free cell to foundation: the card returns to its cell.
					for (i = 0; i < pbaraja; i++) {
						if (carta[i].valor == maxf[undo.a - 2000]
								&& carta[i].palo == undo.a - 2000 + 1) {
							c = carta[i];
							carext[undo.de - 3000] = c;
						}
					}
					maxf[undo.a - 2000]--;
					i = 0;
					if (undo.num > 1)
						i = 1;// en este caso deshacer aun otra vez
				}
				else
				// La carta viene de una intermedia y va a una extra
				if (undo.de < 1000 && undo.a >= 3000) {
					// Column to free cell: the cell's card goes back on top of the column.
					c = cartam[undo.de / 100][ncm[undo.de / 100]] = carext[undo.a - 3000];
					carext[undo.a - 3000] = cartacero;
					ncm[undo.de / 100]++;
					i = 0;
				} else
				// La carta viene de una extra y va a una intermedia
				if (undo.de >= 3000 && undo.a < 1000) {
					// Free cell to column: the column's top card returns to its cell.
					carext[undo.de - 3000] = cartam[undo.a / 100][ncm[undo.a / 100] - 1];
					ncm[undo.a / 100]--;
					i = 0;
				} else
				// La carta viene de una extra y va a otra extra
				if (undo.de >= 3000 && undo.a >= 3000) {
					// Free cell to free cell: the card goes back and the target cell empties.
					carext[undo.de - 3000] = carext[undo.a - 3000];
					carext[undo.a - 3000] = cartacero;
					i = 0;
				} else
					i = 0;
				// movs comes back from the entry that ends the chain, which holds the value from
				// before the batch.
				if (i == 0) {
					movs = undo.movs;
				}
				undo = undo.ant;
				if ((undo != null) && undo.de == 999)
					undo = undo.ant;// las entradas 999 se saltan
				// Si quedan movimientos encadenados se deshace otra vez
				if (i == 0) {
					// The redraw happens once, after the last entry of a chain.
					if (refrescar) {
						dcarf(false);
						dcarmes();
						dcarextra();
						psonido(R.raw.pasar);
						partida();
					}
				} else
					deshacer(refrescar);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Loads play options from preferences, with defaults for a first run.
	 */
	public void cargaconf() {
		SharedPreferences prefs = getSharedPreferences("Cartablanca",
				Context.MODE_PRIVATE);
		pundo = prefs.getBoolean("PUndo", true);
		sonido = prefs.getBoolean("sonido", true);
		mostmp = prefs.getBoolean("mostmp", true);
		mosmov = prefs.getBoolean("mosmov", true);
		mosrep = prefs.getBoolean("mosrep", true);
		ctapete = prefs.getInt("ctapete", 0);
		cmarcador = prefs.getInt("cmarcador", 0);
		uclick = prefs.getBoolean("uclick", false);
		dclickfinal = prefs.getBoolean("dclickfinal", true);
		dclickextra = prefs.getBoolean("dclickextra", true);
		dclickesc = prefs.getBoolean("dclickesc", true);
		subirauto = prefs.getBoolean("subirauto", false);
		tnumrep = prefs.getInt("PTnumrep", 1000000);
		pirresoluble = prefs.getBoolean("PIrresoluble", false);
		pvacia = prefs.getBoolean("PVacia", true);
		pcols = prefs.getBoolean("PCols", true);
		prepetir = prefs.getInt("PRepetir", 3);

		pcfinal1 = prefs.getBoolean("PCfinal1", true);
		pcsuper1 = prefs.getBoolean("PCsuper1", true);
		
	}

	/**
	 * Restores a game that graba saved under prefix jug: an empty prefix for the manual save, Root
	 * for the pause save. Free cells and columns are rebuilt as references into carta, found by
	 * value and suit, so later searches by deshacer find the same objects. It ends by redrawing
	 * and checking for a win or a blocked game.
	 */
	public void carga(String jug) {
		int i, j, k, valor, palo;
		SharedPreferences prefs = getSharedPreferences("Cartablanca",Context.MODE_PRIVATE);

		i = prefs.getInt(jug + "ncartas", 0);
		// A card count of zero means nothing is saved under this prefix.
		if (i == 0)
			Toast.makeText(getApplicationContext(), getString(R.string.nocarga),Toast.LENGTH_SHORT).show();
		else {
			demostracion = prefs.getBoolean(jug + "demostracion", false);

			for (i = 0; i < pbaraja; i++) {
				carta[i].valor = prefs.getInt(jug + "cartavalor" + i, 0);
				carta[i].palo = prefs.getInt(jug + "cartapalo" + i, 0);
			}

			for (i = 0; i < 4; i++) {
				maxf[i] = prefs.getInt(jug + "maxf" + i, 0);
				carext[i] = cartacero;
				// An empty cell was saved as 0, 0, which matches no dealt card, so the cell stays
				// cartacero.
				valor = prefs.getInt(jug + "carextvalor" + i, 0);
				palo = prefs.getInt(jug + "carextpalo" + i, 0);
				for (k = 0; k < pbaraja; k++) {
					if (palo == carta[k].palo && valor == carta[k].valor)
						carext[i] = carta[k];
				}
			
			}
				
			for (i = 0; i < 8; i++) {
				ncm[i] = prefs.getInt(jug + "ncm" + i, 0);
				for (j = 0; j < ncm[i]; j++) {
					valor = prefs.getInt(jug + "cartam" + i + "valor" + j, 0);
					palo = prefs.getInt(jug + "cartam" + i + "palo" + j, 0);
					for (k = 0; k < pbaraja; k++) {
						if (palo == carta[k].palo && valor == carta[k].valor)
							cartam[i][j] = carta[k];
					}

				}
			}
			recm = prefs.getInt(jug + "recm", -1);
			recc = prefs.getInt(jug + "recc", -1);
			recd = prefs.getInt(jug + "recd", -1);
			

			selm = prefs.getInt(jug + "selm", 0);
			selc = prefs.getInt(jug + "selc", 0);
			movs = prefs.getInt(jug + "movs", 0);
			numrep = prefs.getLong(jug + "numrep", 0);
			tiempo = prefs.getInt(jug + "tiempo", 0);
			
			pundo = prefs.getBoolean(jug + "pundo", false);
			
			// La lista de deshacer se reconstruye desde el final
			i = prefs.getInt(jug + "undocount", 0) - 1;
			// graba wrote the head at index 0. Reading from the last index down and linking each
			// node to the one built before rebuilds the same order, with index 0 on top.
			tundo aaux, aaux2 = null;
			while (i >= 0) {
				aaux = new tundo(-1, -1, -1, -1, null);
				aaux.de = prefs.getInt(jug + "undode" + i, -1);
				aaux.a = prefs.getInt(jug + "undoa" + i, -1);
				aaux.num = prefs.getInt(jug + "undonum" + i, -1);
				aaux.movs = prefs.getInt(jug + "undomovs" + i, -1);
				aaux.ant = aaux2;
				aaux2 = aaux;
				i--;
			}
			undo = aaux2;

			pcfinal1 = prefs.getBoolean(jug + "pcfinal1", true);
			pcsuper1 = prefs.getBoolean(jug + "pcsuper1", true);
			pcols = prefs.getBoolean(jug + "pcols", true);
			pvacia = prefs.getBoolean(jug + "pvacia", true);
			if (numrep > 0) {
				((TextView) findViewById(R.id.textReparto)).setText(stnumreparto()
						+ numrep);
				calcrep();
			} else
				findViewById(R.id.textReparto).setVisibility(View.GONE);
			// Single tap play keeps no selection; otherwise the saved selection is highlighted in
			// blue again.
			if (uclick) {
				selm = -1;
				selc = -1;
			} else {
				if (selm != -1) {
					if (selc != -1) {
						for(i=selc;i<ncm[selm];i++)
							setBackgroundColor(Icartasm[selm][i],
								Color.BLUE);
					} else if (selm >= 1000)
						setBackgroundColor(Icextra[selm / 1000 - 1],
								Color.BLUE);
					else
						setBackgroundColor(Icartasf[selm / 100 - 1],
								Color.BLUE);
				}
			}

			// The saved hint is painted again: cyan for the source, magenta for the target.
			if (recm != -1) {
				if (recc != -1) {
					for (i=recc;i<ncm[recm];i++)
					setBackgroundColor(Icartasm[recm][i], Color.CYAN);
				} else if (recm >= 1000)
					setBackgroundColor(Icextra[recm / 1000 - 1], Color.CYAN);
				else
					setBackgroundColor(Icartasf[recm / 100 - 1], Color.CYAN);
			}
			if (recd >= 0 && recd < 10){
				if (ncm[recd] > 0)
					setBackgroundColor(Icartasm[recd][ncm[recd] - 1], Color.MAGENTA);
				else
					setBackgroundColor(Icartasm[recd][0], Color.MAGENTA);
			}
			else
			if(recd>=1000)
				setBackgroundColor(Icextra[recd/1000-1], Color.MAGENTA);
			else
				if(recd>=100)
					setBackgroundColor(Icartasf[recd/100-1], Color.MAGENTA);

			dcarmes();
			dcarf(false);
			dcarextra();
			if(pundo)
				findViewById(R.id.buttonUndo).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.buttonUndo).setVisibility(View.GONE);
			
			puntos();
			partida();
			// i ends as 1 only when every foundation is full. A finished game then shows the win
			// without counting it again (cont false); otherwise the no-moves check runs. Neither
			// runs while a dialog is already showing.
			i=1;
			for(int ppt=0;ppt<4;ppt++){
				if(maxf[ppt]<pbaraja/4)
					i=0;
			}
			if((alertDialog==null?false:alertDialog.isShowing())==false)
			if(i==1)
				ganpar(false,true,false);
			else
				esfinal(false,true);
			
			

		}
	}

	// Tanto graba como carga tendra que guardar o recuperar todas las variables
	public void demo() {
		// Marks the game as a demo, which blocks touches and taps, and starts the self-playing
		// loop.
		demostracion = true;
		JugDemo();
	}

	/**
	 * Saves under prefix sjug, asking first when a save already exists there. Confirming records
	 * the stored game as a lost play before overwriting it; for the empty prefix the numrep
	 * preference ganpar reads still holds the old save's number, so the order of these calls
	 * matters. ganpar also stops the timer, so it is restarted when play goes on.
	 */
	public void grabar(final String sjug, final boolean salir) {
		SharedPreferences prefs = getSharedPreferences("Cartablanca",
				Context.MODE_PRIVATE);
		int i;
		AlertDialog.Builder adb;
		i = prefs.getInt(sjug + "ncartas", 0) ;
		if (i != 0) { // Si ya hay partida grabada se pregunta antes
			adb = new AlertDialog.Builder(this);

			adb.setMessage(getString(R.string.yagrabada));
			adb.setPositiveButton(getString(R.string.si),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int p1) {
							ganpar(true, false, true);
							graba(sjug);
							if (salir)
								salir();
							else {timer = new Timer(); timer.schedule(new MyTimerTask(), 1000, 1000);}
						}
					});
			// Cancel leaves the old save in place and the timer running.
			adb.setNeutralButton(getString(R.string.cancelar), null);

			if (!isFinishing())
				adb.show();
		} else {
			graba(sjug);
			if (salir)
				salir();
		}
	}

	/**
	 * Writes the whole game under prefix jug, one key per value, and commits synchronously.
	 * ncartas is written as 52 to mark the save as present; for prefix Root this is the
	 * Rootncartas key that onCreate reads.
	 */
	public void graba(String jug) {
		int i = 0, j;
		SharedPreferences prefs = getSharedPreferences("Cartablanca",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(jug + "demostracion", demostracion);
		editor.putInt(jug + "ncartas", pbaraja);
		for (i = 0; i < 4; i++) {
			editor.putInt(jug + "maxf" + i, maxf[i]);
			editor.putInt(jug + "carextvalor" + i, carext[i].valor);
			editor.putInt(jug + "carextpalo" + i, carext[i].palo);
		}
		for (i = 0; i < pbaraja; i++) {
			editor.putInt(jug + "cartavalor" + i, carta[i].valor);
			editor.putInt(jug + "cartapalo" + i, carta[i].palo);
		}
		for (i = 0; i < 8; i++) {
			editor.putInt(jug + "ncm" + i, ncm[i]);
			for (j = 0; j < ncm[i]; j++) {
				editor.putInt(jug + "cartam" + i + "valor" + j,
						cartam[i][j].valor);
				editor.putInt(jug + "cartam" + i + "palo" + j, cartam[i][j].palo);
			}
		}
		editor.putInt(jug + "recm", recm);
		editor.putInt(jug + "recc", recc);
		editor.putInt(jug + "recd", recd);
		editor.putInt(jug + "pbaraja", pbaraja);
		editor.putInt(jug + "selm", selm);
		editor.putInt(jug + "selc", selc);
		editor.putInt(jug + "movs", movs);
		editor.putLong(jug + "numrep", numrep);
		editor.putInt(jug + "tiempo", tiempo);
		editor.putBoolean(jug + "pundo", pundo);
		// The undo list is written from the head at index 0 down to the oldest entry, followed by
		// its length.
		i = 0;
		tundo aaux = undo;
		while (aaux != null) {
			editor.putInt(jug + "undode" + i, aaux.de);
			editor.putInt(jug + "undoa" + i, aaux.a);
			editor.putInt(jug + "undonum" + i, aaux.num);
			editor.putInt(jug + "undomovs" + i, aaux.movs);
			aaux = aaux.ant;
			i++;
		}

		editor.putInt(jug + "undocount", i);

		editor.putBoolean(jug + "pcfinal1", pcfinal1);
		editor.putBoolean(jug + "pcsuper1", pcsuper1);
		editor.putBoolean(jug + "pcols", pcols);
		editor.putBoolean(jug + "pvacia", pvacia);
		editor.commit();

	}

/**
 * Picks one hint and marks it, cyan for the source and magenta for the target. The stages run in
 * order, and a later stage runs only while recm is still -1, except the final foundation checks,
 * which replace any earlier choice. With no hint at all, esfinal checks for the end without
 * opening its dialog.
 */
public void recomienda() // Opcion de recomendar mediante el menu
{
borrasel(); // Borrar seleccion
borrarec(); // Borrar recomendacion
int maxmv=-1; // Maximos movimientos convenientes
int maxcc=-1; // Cartas en la columna
for(int x=0;x<8;x++) {
if(ncm[x]>0) {
int pri=ncm[x]-1; // Primera carta de la escalera final del monton
// pri walks down from the top while the run stays ordered, ending on the run's lowest card.
for(int y=ncm[x]-1;y>=0;y--) if((y==pri-1)&&cartam[x][y].valor==(cartam[x][pri].valor+1)&&(cartam[x][y].palo>2||cartam[x][pri].palo>2)&&(cartam[x][y].palo<3||cartam[x][pri].palo<3)) pri=y;
for(int s=0;s<8;s++) { 
// Si la columna de esta sin cartas y cabe todo ese monton mejor
int huecoext=0; for(int f=0;f<4;f++) { if(carext[f].valor==0) { huecoext++; } }
 // Capacity: one for each empty free cell, then each empty column other than the target doubles it
 // and adds one. Example: 2 free cells and 1 other empty column give 2*2 + 1 = 5.
 for(int y=0;y<8;y++) { if((ncm[y]==0)&&(y!=s)) { huecoext+=(huecoext+1); } }
// Onto a non-empty column, any run that fits replaces the choice, so the last match found is kept.
if(ncm[s]==0) {
// Onto an empty column, the run must fit the capacity and must not already start its column (pri
// 0). Longer runs win, and ties go to the shorter column.
if((ncm[x]-pri-1)<=huecoext&&(ncm[x]-1-pri)>=0&&pri!=0&&((ncm[x]-pri)>maxmv||((ncm[x]-pri)==maxmv&&ncm[x]<maxcc))) { recm=x; recc=pri; recd=s; maxcc=ncm[x]; maxmv=ncm[x]-pri; } }
else { if(((ncm[x]-pri-1)<=huecoext)&&(cartam[x][pri].valor==(cartam[s][ncm[s]-1].valor-1))&&(cartam[x][pri].palo>2||cartam[s][ncm[s]-1].palo>2)&&(cartam[x][pri].palo<3||cartam[s][ncm[s]-1].palo<3))
{ recm=x; recc=pri; recd=s; } }
} } }
// A free cell card that fits on a column's top replaces any earlier choice.
for(int r=0;r<4;r++) if(carext[r].valor!=0) { for(int s=0;s<8;s++) { if(ncm[s]>0) { 
Depuracion2("Rec_A0:"+r+" "+s+" "+carext[r].valor+" "+cartam[s][ncm[s]-1].valor,false);
if((carext[r].valor==(cartam[s][ncm[s]-1].valor-1)&&(carext[r].palo>2||cartam[s][ncm[s]-1].palo>2)&&(carext[r].palo<3||cartam[s][ncm[s]-1].palo<3)))
{ recm=(r+1)*1000; recc=-1; recd=s;  } } } }
Depuracion2("Rec_1:"+recm,false);
// Sin recomendacion: mover parte de un monton a una columna vacia
if(recm==-1)
{
for(int x=0;x<8;x++) {
if(ncm[x]>0) {
int pri=ncm[x]-1;
for(int y=ncm[x]-1;y>=0;y--) if((y==pri-1)&&cartam[x][y].valor==(cartam[x][pri].valor+1)&&(cartam[x][y].palo>2||cartam[x][pri].palo>2)&&(cartam[x][y].palo<3||cartam[x][pri].palo<3)) pri=y;
for(int s=0;s<8;s++) { 
if(ncm[s]==0) {
int huecoext=0; for(int f=0;f<4;f++) { if(carext[f].valor==0) { huecoext++; } }
 for(int y=0;y<8;y++) { if((ncm[y]==0)&&(y!=s)) { huecoext+=(huecoext+1); } }
Depuracion2("Rec_A:"+huecoext+" "+s+" "+x+" "+ncm[x],false);
// Moves only the top capacity+1 cards of the shortest column that qualifies into the empty column,
// and only when part of its run stays behind. Example: 10 cards, a run from index 3 and capacity 1
// give recc 8, so cards 8 and 9 move.
if(pri!=0&&((recm==-1)||(ncm[x]<ncm[recm]))&&(ncm[x]-huecoext-1>pri)) { recm=x; recc=ncm[x]-huecoext-1; recd=s; } }
} } } }
Depuracion2("Rec_2:"+recm,false);

if(recm==-1) { // Liberar cartas moviendo las de encima a los huecos libres
// Here the capacity is a plain count of empty free cells and empty columns.
int huecoext=0; for(int f=0;f<4;f++) { if(carext[f].valor==0) { huecoext++; } }
 for(int y=0;y<8;y++) { if((ncm[y]==0)) { huecoext++; } }
// For n from 1 up to that count, looks n cards below a column's top for a card worth uncovering.
// The suggested move is the top card, sent to the highest empty free cell when there is one.
for(int n=1;n<=huecoext;n++) { if(recm==-1) {
// First choice: the buried card could go to its foundation.
for(int x=0;x<8;x++) if(ncm[x]>n&&(ncm[x]-n-1)>0&&cartam[x][ncm[x]-1-n].valor==maxf[cartam[x][ncm[x]-1-n].palo-1]+1) { recm=x; recc=ncm[x]-1; for(int r=0;r<4;r++) if(carext[r].valor==0) { recd=(r+1)*1000; } }
if(recm==-1) // Cartas para mover de un monton a otro
{
// Next: the buried card fits on another column's top and is not held in a run by the card beneath
// it.
for(int x=0;x<8;x++) { if(ncm[x]>n&&(ncm[x]-n-1)>0) { for(int y=0;y<8;y++) { if(ncm[y]>0&&(cartam[x][ncm[x]-1-n].valor==(cartam[y][ncm[y]-1].valor-1)&&(cartam[x][ncm[x]-1-n].palo>2||cartam[y][ncm[y]-1].palo>2)&&(cartam[x][ncm[x]-1-n].palo<3||cartam[y][ncm[y]-1].palo<3)))
{ 
Boolean exit=false; if(ncm[x]-1-n==0) { exit=true; }
else if((cartam[x][ncm[x]-2-n].valor!=(cartam[x][ncm[x]-1-n].valor+1))||(cartam[x][ncm[x]-2-n].palo<=2&&cartam[x][ncm[x]-1-n].palo<=2)||(cartam[x][ncm[x]-2-n].palo>=3&&cartam[x][ncm[x]-1-n].palo>=3)) { exit=true; }
if(exit) { recm=x; recc=ncm[x]-1; for(int r=0;r<4;r++) if(carext[r].valor==0) { recd=(r+1)*1000; } } } } } } }
if(recm==-1) // Cartas para mover de un monton a otro
{
// Next: another column's top, not held in a run by its own card beneath, could go onto the buried
// card.
for(int x=0;x<8;x++) { if(ncm[x]>n&&(ncm[x]-n-1)>0) { for(int y=0;y<8;y++) { if(ncm[y]>0&&(cartam[x][ncm[x]-1-n].valor==(cartam[y][ncm[y]-1].valor+1)&&(cartam[x][ncm[x]-1-n].palo>2||cartam[y][ncm[y]-1].palo>2)&&(cartam[x][ncm[x]-1-n].palo<3||cartam[y][ncm[y]-1].palo<3)))
{
Boolean exit=false; if(ncm[y]-1==0) { exit=true; }
else if((cartam[y][ncm[y]-2].valor!=(cartam[y][ncm[y]-1].valor+1))||(cartam[y][ncm[y]-2].palo<=2&&cartam[y][ncm[y]-1].palo<=2)||(cartam[y][ncm[y]-2].palo>=3&&cartam[y][ncm[y]-1].palo>=3)) { exit=true; }
if(exit) { recm=x; recc=ncm[x]-1; for(int r=0;r<4;r++) if(carext[r].valor==0) { recd=(r+1)*1000; } } } } } } }
if(recm==-1) // Cartas para mover de un monton al extra
{
// Next: a free cell card could go onto the buried card.
for(int x=0;x<8;x++) { if(ncm[x]>n&&(ncm[x]-n-1)>0) { for(int y=0;y<4;y++) { if((cartam[x][ncm[x]-1-n].valor==(carext[y].valor+1)&&(cartam[x][ncm[x]-1-n].palo>2||carext[y].palo>2)&&(cartam[x][ncm[x]-1-n].palo<3||carext[y].palo<3)))
{ 
recm=x; recc=ncm[x]-1; for(int r=0;r<4;r++) if(carext[r].valor==0) { recd=(r+1)*1000; } } } } } }
} } // Fin del for para FORZADOS
// Last resort: the first column holding n cards, for n from 1 up to the count, sends its top card
// to a free cell.
if(recm==-1) { for(int n=1;n<=huecoext;n++) { for(int x=0;x<8;x++) { if(ncm[x]==n&&recm==-1) { recm=x; recc=ncm[x]-1;
for(int r=0;r<4;r++) if(carext[r].valor==0) { recd=(r+1)*1000; } // Hueco libre en el extra
} } } }
// With no empty free cell, the target becomes the last empty column.
if(recm!=-1&&recd==-1) { for(int x=0;x<8;x++) { if(ncm[x]==0) { recd=x; } } }
} 
Depuracion2("Rec_3:"+recm,false);

if(recm==-1) { esfinal(true,false); } // Sin movimientos: comprobar el final de la partida

// Cartas para fundacion
Depuracion2("Rec_4:"+recm,false);
// A column top that fits its foundation overrides any column or foundation hint, but not a free
// cell source (recm 1000 or more); the last such column wins.
for(int x=0;x<8;x++) { if(ncm[x]>0) { if(recm<1000&&cartam[x][ncm[x]-1].valor==(maxf[cartam[x][ncm[x]-1].palo-1]+1)) { recm=x; recc=ncm[x]-1; recd=(cartam[x][ncm[x]-1].palo)*100; } } }
Depuracion2("Rec_5:"+recm,false);
// A free cell card that fits its foundation overrides everything before it.
for(int r=0;r<4;r++) if(carext[r].valor>0) { if((carext[r].valor==(maxf[carext[r].palo-1]+1))) { recm=(r+1)*1000; recc=-1; recd=(carext[r].palo)*100; } }
Depuracion2("Rec_6:"+recm,false);
if(recm!=-1) { if(recc!=-1) { for(int x=recc;x<ncm[recm];x++) { setBackgroundColor(Icartasm[recm][x],Color.CYAN); } }
else { if(recm<1000) { setBackgroundColor(Icartasf[recm/100-1],Color.CYAN); } else { setBackgroundColor(Icextra[recm/1000-1],Color.CYAN); } } } 
if(recd!=-1) {
if(recd>=0&&recd<10) 
{ if(ncm[recd]>0) { setBackgroundColor(Icartasm[recd][ncm[recd]-1],Color.MAGENTA); }
else { setBackgroundColor(Icartasm[recd][0],Color.MAGENTA); } }
else { if(recd<1000) {  setBackgroundColor(Icartasf[recd/100-1],Color.MAGENTA); } else if(recd>=1000) { setBackgroundColor(Icextra[recd/1000-1],Color.MAGENTA); } }
} }

/**
 * Leaves for good. Zeroing Rootncartas stops the next launch from restoring the pause save, and
 * salir true stops onPause from writing it and the demo from posting another step.
 */
protected void salir() { 
SharedPreferences settings = getSharedPreferences("Cartablanca", Context.MODE_PRIVATE);  
SharedPreferences.Editor ed = settings.edit(); 
ed.putInt("Rootncartas",0); // Recogemos cartas en root
ed.commit(); 
salir = true;
finish(); } // Salimos

@Override
public void onBackPressed() // Volviendo para atras o saliendo del programa
{
// Yes saves and leaves, No records a loss and leaves, and Cancel keeps playing.
if(demostracion) { salir(); } // En modo demo es salir sin mas
else {
new AlertDialog.Builder(this).setMessage(getString(R.string.grabar)).setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() { @Override 
public void onClick(DialogInterface dialog, int id) { grabar("",true);  } }).setNeutralButton(getString(R.string.cancelar), null)
.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() { @Override 
public void onClick(DialogInterface dialog, int id) { ganpar(true,false,false); salir(); } }).show();
} }

@Override
public boolean onCreateOptionsMenu(Menu menu) { return super.onCreateOptionsMenu(menu); }

/**
 * Plays a raw sound resource when sound is on and the ringer is in normal mode, creating a new
 * player on each call.
 */
protected void psonido(int s)  {
if(sonido) { AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE); int vm = audioManager.getRingerMode();
// Silent and vibrate modes play nothing.
if(vm==AudioManager.RINGER_MODE_NORMAL) { mp = MediaPlayer.create(getApplicationContext(),s); if(mp!=null) { mp.setOnPreparedListener(this); }
// The player is released when playback ends or fails. Returning true marks errors as handled.
if(mp!=null) { mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { @Override public void onCompletion(MediaPlayer mediaPlayer) { mediaPlayer.reset(); mediaPlayer.release(); } }); mp.setOnErrorListener(new MediaPlayer.OnErrorListener() { @Override
		public boolean onError(MediaPlayer mp, int what, int extra) { mp.release(); return true; } }); mp.start(); } } } }


@Override
public void onPrepared(MediaPlayer player) { if(mp!=null) { mp.start(); } }

/**
 * Shows the plays, wins and losses of the current deal from the history, or a short notice when
 * the history has no entry for it.
 */
public void estadisticas() {
tjugada ptjugada = jugada; boolean fin = false; 
while((ptjugada!=null)&&(fin==false)) {
if(ptjugada.juego==numrep) { fin = true; }
else { ptjugada=ptjugada.ant; } }
if(fin==false) { Toast.makeText(getApplicationContext(), getString(R.string.noest),Toast.LENGTH_SHORT).show(); }
else { AlertDialog.Builder builder = new AlertDialog.Builder(this); builder.setMessage(getString(R.string.jugadas)+" "+ptjugada.num+"\n"+getString(R.string.ganadas)+" "+ptjugada.gan+"\n"+getString(R.string.perdidas)+" "+(ptjugada.num-ptjugada.gan))
.setTitle(getString(R.string.estjuego)+" "+numrep).setCancelable(false).setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int whichbutton) {  } });
alertDialog = builder.create(); if(!isFinishing()) alertDialog.show(); } }

@Override
public boolean onOptionsItemSelected(MenuItem item)
{
// Menu handling, shared with the context menu. The undo item undoes every entry without redrawing,
// then clears the marks and redraws once.
int id = item.getItemId();
if(id==R.id.recomienda) { if(!demostracion) recomienda(); }
else if(id==R.id.estjuego) { estadisticas(); }
else if(id==R.id.grabar) { grabar("",false); }
else if(id==R.id.cargar) { carga(""); }
else if(id==R.id.opciones) { startActivityForResult(new Intent(this,opciones1.class), 100); }
else if(id==R.id.demo) { demo(); }
else if(id==R.id.ayuda) { if(!demostracion) startActivityForResult(new Intent(this,Ayuda.class), 101); }
else if(id==R.id.salir) { onBackPressed(); }
else if(id==R.id.undo&&undo!=null) {
 while(undo!=null) { deshacer(false); } borrarec(); borrasel(); partida(); dcarmes(); dcarf(false); dcarextra(); psonido(R.raw.pasar); } // deshacer y punto
return super.onOptionsItemSelected(item); }

@Override
public boolean onContextItemSelected(MenuItem item) { onOptionsItemSelected(item); return super.onContextItemSelected(item); }

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
super.onActivityResult(requestCode, resultCode, data); // requestCode It tells which activity result has been obtained
// When the options screen closes, this activity is started again with the same size extras so
// onCreate lays out with the new settings, and this instance finishes.
if(requestCode==100) { Bundle extras = getIntent().getExtras(); Intent intent = new Intent(this, Activity1.class); intent.putExtra("Cargar", false); intent.putExtra("Demo", false); intent.putExtra("Height", extras.getInt("Height", 0)); intent.putExtra("Width", extras.getInt("Width" ,0));
intent.putExtra("StatusBar", extras.getInt("StatusBar" ,0)); startActivity(intent); finish(); } // Reiniciar con las nuevas opciones
else {  if(requestCode==101) { if(data!=null) { data.getBooleanExtra("demo", false); } } } }


@Override
public void onPause()
{
super.onPause();
// A drag in progress is dropped and its source shown again.
if(mov!=-1) { if(movida) { if(mov<1000) Icartasm[mov/100][mov-mov/100*100].setVisibility(View.VISIBLE); Imover.setVisibility(View.GONE); } mov=-1; }

// The history is written newest first as jugada keys 0 to count-1; cargajugada reads them back in
// the same order.
SharedPreferences jugadas = getSharedPreferences("Cartablanca", Context.MODE_PRIVATE); tjugada ptjugada = jugada; SharedPreferences.Editor edj = jugadas.edit(); int num=0;
while(ptjugada!=null) {
edj.putLong("jugadajuego"+num,ptjugada.juego);
edj.putInt("jugadanum"+num,ptjugada.num);
edj.putInt("jugadagan"+num,ptjugada.gan);
ptjugada=ptjugada.ant; num++; }
edj.putInt("jugadacount",num);
edj.commit(); 

// Cerrar cualquier dialogo abierto
if(alertDialog!=null) { if(alertDialog.isShowing()) alertDialog.dismiss(); }
// Pending demo steps are removed.
HandlerOrd.removeCallbacksAndMessages(null);

// Unless the game is being left, it is saved under Root and onResume will restore it.
if(salir==false) { graba("Root"); cargar=true; }
if(timer!=null) { timer.cancel(); timer = null; } } // Desactivar Timer modo despierto

// The deal history is loaded before each deal (nuevo2) and on every resume.
protected void cargajugada() {
SharedPreferences jugadas = getSharedPreferences("Cartablanca", Context.MODE_PRIVATE);
int num = jugadas.getInt("jugadacount", 0); tjugada ptjugada = null;
while(num-->0) { tjugada dtjugada = new tjugada(-1,-1,-1,null); dtjugada.juego=jugadas.getLong("jugadajuego"+num, -1); 
dtjugada.num=jugadas.getInt("jugadanum"+num, -1); dtjugada.gan=jugadas.getInt("jugadagan"+num, -1); dtjugada.ant=ptjugada; ptjugada=dtjugada; }
jugada=ptjugada; 
}

@Override
public void onResume() {
super.onResume();
// Restores the pause save when flagged, reloads the history and restarts the one-second clock.
if(cargar==true) carga("Root"); // Recuperar la partida guardada al pausar

cargajugada();
timer = new Timer();	// Activar Timer modo despierto
myTimerTask = new MyTimerTask();
timer.schedule(myTimerTask, 1000, 1000);
}

@Override
public void onCreateContextMenu(ContextMenu menu, View v,
		ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, v, menuInfo);
	getMenuInflater().inflate(R.menu.menu_partida, menu);
        // Deal statistics are offered only for numbered deals.
        if(numrep>0) { menu.findItem(R.id.estjuego).setTitle(getString(R.string.estjuego)+" "+numrep); menu.findItem(R.id.estjuego).setVisible(true); }
        menu.findItem(R.id.recomienda).setVisible(true);
        menu.findItem(R.id.opciones).setVisible(true);
 omenu=menu;
}
		
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key opens the same context menu as a long press.
		switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
        RelativeLayout LayoutP=(RelativeLayout) findViewById(R.id.LayoutP);
        if(LayoutP.getVisibility()==View.VISIBLE)openContextMenu(LayoutP);
        	return true;
        	default:
        		return super.onKeyDown(keyCode, event);  
		}        
    }    
	
	
	/**
	 * Moves card num of column c into free cell msel, only when it is the top card and the cell is
	 * empty. The highlight from num upward is cleared first either way, and muestra plays the
	 * error sound on failure.
	 */
	public boolean montonextra(int c,int num,int msel,boolean muestra){
		int i;		
		for(i=num;i<ncm[c];i++){
			setBackgroundEmpty(Icartasm[c][i],(i==0));
		}
		if (num==ncm[c]-1 && carext[msel].valor==0) {			
			undo=new tundo(c*100,msel+3000,1,movs,undo);
			carext[msel]=cartam[c][num];		
			ncm[c]=num;
			movs++;
			partida();
			dcarextra();
			psonido(R.raw.echar);
			if (subirauto) ad1();
			esfinal(false, true);			
			return true;
		} else {
			if (muestra) {
				psonido(R.raw.error);
			}
			return false;
		}
	}
	
	/**
	 * Moves column o from card num up to its top onto column d. A run longer than one card can
	 * move only within a capacity made from empty free cells, empty columns and, with pcols, cards
	 * that can wait on other columns' tops.
	 */
	public void muevemonton(int o,int num,int d){
		int i,j,k,x,y,z;
		boolean[] usada=new boolean[8];
		for (i=num;i<ncm[o];i++){
			setBackgroundEmpty(Icartasm[o][i],(i==0));
		}
			
		for (i=0;i<8;i++){
			// The source and destination columns cannot serve as parking.
			if (i == d || i== o) {
				usada[i]=true;
			} else {
				usada[i]=false;
			}
		}
		// x: how many extra cards can travel with the moved one
		x=0;
		// Each empty free cell adds one, then each other empty column doubles the total and adds
		// one (x = 2x + 1). Example: 2 free cells and 1 empty column allow 5 extra cards, 6 in
		// all. Those columns are marked used.
		if (pvacia) {
			for (i=0;i<4;i++){
				if (carext[i].valor==0) x++;
			}
			for (i=0;i<8;i++){
				if (ncm[i]==0 && i!=d){
					x+=x+1;
					usada[i]=true;
				}
			}			
		}
		
		// y: cards that can be parked temporarily on other columns
		y=0;
		// Scans the run from its bottom card upward. A free column whose top is one above card k
		// and from the other pair can take cards k to j-1, provided the cards above k fit the
		// capacity x; y counts them and j drops to k. Passes repeat until y stops growing, each
		// column serves once, and then y adds to x. Example: a run from index 2 to 6 (j 7) with x
		// 2 can park cards 4 to 6, so y becomes 3 and j 4.
		if (pcols) {
			j=ncm[o];
			do {
				z=y;
				for (i=0;i<8;i++){
					if (!usada[i] && ncm[i]>0) {
						for (k=num;k<j;k++){					
							if ((cartam[i][ncm[i]-1].valor==(cartam[o][k].valor+1))
									&&((cartam[i][ncm[i]-1].palo>2)||(cartam[o][k].palo>2))
									&&((cartam[i][ncm[i]-1].palo<3)||(cartam[o][k].palo<3))){
								if (j-k-1<=x){
									y+=j-k;
									j=k;
								}
							}					
						}
						usada[i]=true;			
					}			
				}
			} while (z!=y);
			x+=y;	
		}
		
		boolean seguir=false;
		// The cards beyond the first, ncm[o]-num-1 of them, must fit x, and the destination must
		// be empty or have a top one above the moved card and from the other pair.
		if (ncm[o]-num-1<=x){
			if (ncm[d]==0){
				seguir=true;
			} else {
				if (ncm[d]>0){
					if ((cartam[d][ncm[d]-1].valor==(cartam[o][num].valor+1))
							&&((cartam[d][ncm[d]-1].palo>2)||(cartam[o][num].palo>2))
							&&((cartam[d][ncm[d]-1].palo<3)||(cartam[o][num].palo<3))){
						seguir=true;					
					}
				}
			}
		} else {
			// The message depends on whether either capacity rule is on.
			if (pvacia ||pcols ) {
				Toast toast =Toast.makeText(getApplicationContext(),getString(R.string.nolibres),Toast.LENGTH_SHORT);		
				toast.show();
			} else {
				Toast toast =Toast.makeText(getApplicationContext(),getString(R.string.nosuper),Toast.LENGTH_SHORT);		
				toast.show();
			}
		}
		if (seguir) {
			// References are copied onto the destination before ncm[o] is cut, since the undo
			// count uses ncm[o]-num.
			for (i=num;i<ncm[o];i++) {
				cartam[d][ncm[d]]=cartam[o][i];
				ncm[d]++;
			}			
			undo=new tundo(o*100,d*100,ncm[o]-num,movs,undo);
			// With pcsuper1 the move counts once. Otherwise n cards count as 2n-1 single moves,
			// plus 3 for each card beyond the capacity that was free before parking. Example: n 4
			// with a base capacity of 1 and y 2 (x 3) gives 7, and since 3 > 1 it adds (4+2-3-1)*3
			// = 6, 13 in all.
			if (pcsuper1) {
				movs++;
			} else {
				movs+=((ncm[o]-num)-1)*2+1;
				if (ncm[o]-num-1>x-y) movs+=(((ncm[o]-num)+y-x-1))*3;
			}
			ncm[o]=num;
			partida();
			psonido(R.raw.echar);
			if (subirauto) ad1();
			esfinal(false, true);
		} else {
			psonido(R.raw.error);
		}
	}
	
	/**
	 * Moves the card in free cell num to foundation s when s is its own suit and the card is next
	 * in order. Either way the selection is cleared and the cells redrawn.
	 */
	public boolean extrafinal(int num, int s, boolean muestra){	
		boolean r=true;	
		if ((s == carext[num].palo - 1)
				&& (carext[num].valor == maxf[s] + 1)) {
			undo=new tundo(num+3000,s+2000,1,movs,undo);
			maxf[s]++;
			carext[num]=cartacero;
			movs++;
			partida();
			dcarf(true);
			psonido(R.raw.baza);
			if (subirauto) ad1();
			esfinal(false, true);
		} else {
			if (muestra) {
				psonido(R.raw.error);
			}
			r=false;
		}
		selm=-1;
		selc=-1;
		dcarextra();
		return r;
	}
	
	/**
	 * Moves the card in free cell num onto column d: any card onto an empty column, otherwise only
	 * onto a top one higher and from the other pair.
	 */
	public void extramonton(int num,int d){
		boolean	seguir=false;
		if (ncm[d]==0){		
			seguir=true;
		} else {
			if (ncm[d] > 0 && (cartam[d][ncm[d] - 1].valor == carext[num].valor+1)
			  &&((cartam[d][ncm[d]-1].palo>2)||(carext[num].palo>2))
			  &&((cartam[d][ncm[d]-1].palo<3)||(carext[num].palo<3))
			  ){
				seguir=true;					
			}
		}
		if (seguir) {			
			cartam[d][ncm[d]]=carext[num];
			undo=new tundo(num+3000,d*100,1,movs,undo);
			ncm[d]++;
			carext[num]=cartacero;
			movs++;
			partida();
			psonido(R.raw.echar);
			if (subirauto) ad1();
			esfinal(false, true);
			
		} else {
			psonido(R.raw.error);
		}
		dcarextra();
	}
	
	/**
	 * Moves foundation s's top card to column d when the column is empty or its top is one higher
	 * and from the other pair. The card object is looked up in carta by suit and value, since
	 * foundations store only counts.
	 */
	public void finalmonton(int s,int d){
		boolean seguir=false;
		int k;
		if (ncm[d] == 0){		
			seguir=true;
		} else {
			if (ncm[d] > 0 && (cartam[d][ncm[d]-1].valor == maxf[s]+1)
			  &&((cartam[d][ncm[d]-1].palo>2)||(s+1>2))
			  &&((cartam[d][ncm[d]-1].palo<3)||(s+1<3))
			  ){
				seguir = true;
				}
		}
		// An empty foundation has no card to give.
		if (seguir && maxf[s]>0) {
			for (k=0;k<pbaraja;k++){
				if (carta[k].palo==s+1 && carta[k].valor==maxf[s]) {
					cartam[d][ncm[d]]=carta[k];
				}
			}
			undo=new tundo(s+2000,d*100,1,movs,undo);
			ncm[d]++;
			maxf[s]--;
			movs++;
			partida();
			psonido(R.raw.echar);
			esfinal(false, true);
		} else {
			psonido(R.raw.error);
		}
		dcarf(false);
	}	

	/**
	 * Tap handler, reached through performClick from onTouch. A demo ignores taps; otherwise any
	 * tap first clears the hint. With single tap play each tap sends the card straight to the best
	 * place; without it the tap goes to click for select-then-target play.
	 */
	@Override
	public void onClick(View v){
		if (demostracion){
					
		} else {
		borrarec();		
		int i;

		if (uclick) {
            if (v.getId()<1000) {
    			int c=v.getId() / 100;

    			if (ncm[c] > 0) {
    				// a is the lowest card of the ordered run from the top; a tapped card above it
    				// cannot move.
    				int a = ncm[c]-1;
    				for (i=a;i>=v.getId() - c * 100;i--) {
    					if (i == a - 1
    							&& cartam[c][i].valor == cartam[c][a].valor + 1
    							&& (cartam[c][i].palo > 2 || cartam[c][a].palo > 2)
    							&& (cartam[c][i].palo < 3 || cartam[c][a].palo < 3)) {
    						a = i;
    					}
    				}			
    					
    				if (a > v.getId() % 100) {    					

    					psonido(R.raw.error);
    					
    				} else {	

    					// Tries in order: its own foundation, the shortest column that accepts it,
    					// the highest empty free cell (top card only), then the first empty
    					// column.
    					if (!montonfinal(c, v.getId() % 100, cartam[c][v.getId() % 100].palo - 1, false)) {
    						int d;   					
    						int mm = -1;				
    						for (d=0;d<8;d++){					
    							if (ncm[d]>0) {
    								if ((cartam[c][v.getId() % 100].valor == cartam[d][ncm[d]-1].valor-1)
    										&&((cartam[c][v.getId() % 100].palo>2)||(cartam[d][ncm[d]-1].palo>2))
    										&&((cartam[c][v.getId() % 100].palo<3)||(cartam[d][ncm[d]-1].palo<3))){
    									if (mm == -1 || ncm[d] < ncm[mm]) {
    										mm = d;
    									}
    								}
    							}
    						}
    						if (mm != -1) {
    							d=mm;
    							muevemonton(c,v.getId() % 100,d);
    							dcarmes();				
    						} else {                	
    							mm = -1;
    							for (d=0;d<4;d++){
    								if (carext[d].valor==0) mm=d;
    							}
    							if (mm >= 0) {
    								boolean mont=montonextra(c,v.getId() - c * 100,mm,false); 
    								dcarmes();
    								if (!mont) {
    									
    									mm = -1;
    									for (d=0;d<8;d++){
    										if (ncm[d]==0 && mm==-1){
    											mm=d;
    										}
    									}
    									if (mm !=-1) {
    										muevemonton(c,v.getId() % 100,mm);
    										dcarmes();
    									} else {
    										psonido(R.raw.error);
    									}			
    								}
    							} else {    	                	
    								mm = -1;
    								for (d=0;d<8;d++){
    									if (ncm[d]==0 && mm==-1){
    										mm=d;
    									}
    								}
    								if (mm !=-1) {
    									muevemonton(c,v.getId() % 100,mm);
    									dcarmes();
    								} else {
    									psonido(R.raw.error);
    								}			
    							}
    						}
    					}	
    				}
    			}
            } else {
                // Free cell tap: its own foundation, else the shortest fitting column, else the
                // first empty column.
                if (v.getId() >= 3000) {
					int s=v.getId()-3000;					
					if (carext[s].valor > 0) {
						if (!extrafinal(s, -1 + carext[s].palo, false)) {
							int d;         				
							int mm = -1;
							for (d=0;d<8;d++){			
								if (ncm[d]>0) {
									if ((carext[s].valor == cartam[d][ncm[d]-1].valor-1)
											&&((carext[s].palo>2)||(cartam[d][ncm[d]-1].palo>2))
											&&((carext[s].palo<3)||(cartam[d][ncm[d]-1].palo<3))){
										if (mm == -1 || ncm[d] < ncm[mm]) {
											mm = d;
										}
									}
								}
							}
							if ( mm ==-1) {
								for (d=0;d<8;d++){
									if (ncm[d]==0 && mm==-1){
										mm=d;
									}
								}
							}     				
							if (mm !=-1) {
								extramonton(s,mm);
								dcarmes();
							}
						}
					}       		
                } else {
					// Foundation tap: its top card goes to the shortest column whose top is one
					// higher and from the other pair, else to the first empty column.
					int s=v.getId()-2000;
						int d;        				
						int mm = -1;
						for (d=0;d<8;d++){
							if (ncm[d]>0) {
								if ((maxf[s] == cartam[d][ncm[d]-1].valor-1)
										&&((s+1>2)||(cartam[d][ncm[d]-1].palo>2))
										&&((s+1<3)||(cartam[d][ncm[d]-1].palo<3))){
									if (mm == -1 || ncm[d]<ncm[mm]) {
										mm = d;
									}
								}
							}
						}
						if ( mm ==-1) {
							for (d=0;d<8;d++){
								if (ncm[d]==0 && mm==-1){
									mm=d;
								}
							}
						}    					
						if (mm !=-1) {
							d=mm;
							finalmonton(s,d);
							dcarmes();
						}       			                		
                }
    		}
        } else {
        	click(v.getId());
        }
		}
	}
	
	private void JugDemo() {
		// Every 500 ms the hint is played as two taps, source then destination. The demo ends when
		// no move remains or the board comes back to one already seen, since the hint then only
		// repeats itself. A win ends it through dcarf. onPause drops the next step.
		HandlerOrd.postDelayed(new Runnable() {
			// Boards seen by this runnable; the set lives as long as the demo loop.
			HashSet<String> vistas=new HashSet<String>();

			@Override
			public void run() {
				// Board key: each column's cards by image name, then each free cell's card and
				// each foundation's count.
				String mesa="";
				for (int i=0;i<8;i++) {
					for (int k=0;k<ncm[i];k++) mesa+=cartam[i][k].getbitmapname()+" ";
					mesa+="|";
				}
				for (int k=0;k<4;k++) mesa+=carext[k].getbitmapname()+" "+maxf[k]+"|";
				// add returns false for a board seen before.
				boolean fin=!vistas.add(mesa) || esfinal(true,false);
				if (!fin) recomienda();
				if (fin || recm==-1) {
					ganpar(true,false,false);
					return;
				}
				// Codes of click: column*100+card, 2000+foundation, 3000+free cell.
				int m=recm,c=recc,d=recd;
				borrarec();
				// Example: a foundation source recm 300 becomes click 2000+3-1 = 2002, a free cell
				// source 2000 becomes 3001, and column 3 with card 5 becomes 305.
				click(m<100 ? m*100+c : m<1000 ? 2000+m/100-1 : 3000+m/1000-1);
				// A column target is clicked at slot 0, since click reads only the column from it.
				click(d<100 ? d*100 : d<1000 ? 2000+d/100-1 : 3000+d/1000-1);
				if (!salir) HandlerOrd.postDelayed(this,500);
			}
		},500);
	}
	

	/**
	 * Two-tap play: the first tap selects a source, and the second applies a move to the tapped
	 * place. msel uses the view ids: column*100 + slot, 2000 + suit index, 3000 + cell.
	 */
	private void click(int msel) {
		int i,c;
		if (msel<1000){
			c=msel/100;
			// With nothing selected, or the same column tapped, the ordered run from the top is
			// selected, reaching down at most to the tapped card.
			if ((selm==-1) || (c==selm)) {
				// When the same column is tapped at a higher card, the cards below the tap lose
				// their highlight first.
				if (selm==c && selc < msel - c * 100) {
					for (i = selc; i < msel - c * 100; i++) {
						setBackgroundEmpty(Icartasm[c][i],(i==0));
					}				
				}
				selm=c;
				if (ncm[selm] > 0) {
					i=selc;
					selc = ncm[selm] - 1;
					
					// selc walks down from the top while the run stays ordered, stopping at the
					// tapped card at the lowest.
					for (int j=ncm[selm] - 1;j>=msel - c * 100;j--) {
						
						if (j == selc - 1
								&& cartam[c][j].valor == cartam[c][selc].valor + 1
								&& (cartam[c][j].palo > 2 || cartam[c][selc].palo > 2)
								&& (cartam[c][j].palo < 3 || cartam[c][selc].palo < 3)) {
							selc = j;
						}		
						
					}
					
					// A start equal to the previous one means the same run was tapped again, so it
					// is deselected.
					if (selc == i) {
						for (int j=selc;j<ncm[selm];j++) {
							setBackgroundEmpty(Icartasm[selm][j],(j==0));
						}				
						selc=-1;
						selm=-1;
					}
					if (selc != -1){
						for (int j=selc;j<ncm[selm];j++) {
							setBackgroundColor(Icartasm[selm][j],Color.BLUE);
						}				
					}
				} else {
					selm=-1;
					selc=-1;
				}				
				dcarmes();	
			} else {
				// A different column is the target: the selected run, free cell card or foundation
				// card moves there.
				if (selc != -1) {
					muevemonton(selm,selc,c);
				} else {
					if (selm>=1000) {
						c=selm/1000-1;
						setBackgroundEmpty(Icextra[c],true);
						extramonton(c,msel / 100);				
					} else {		
						c=selm/100-1;
						setBackgroundEmpty(Icartasf[c], false);
						finalmonton(c, msel / 100);
					}
				}
				selm=-1;
				selc=-1;
				dcarmes();
			}			
		} else {			
			if (msel>=3000) {
				c=msel-3000;
				if (selm!=-1) {
					// Column selected: its top card goes to this cell.
					if (selc != -1) {						
						montonextra(selm,selc,c,true);
						selm=-1;
						selc=-1;
						dcarmes();
					} else {
						// Foundation selected: its top card goes into this cell if the cell is
						// empty.
						if (selm>=100 && selm<1000) {
							int s=selm/100-1;
							setBackgroundEmpty(Icartasf[s], false);
							if (carext[c].valor==0) {
								for(i=0;i<pbaraja;i++) {
									if (carta[i].palo==s+1 && carta[i].valor==maxf[s]){
										carext[c]=carta[i];
									}
								}
								undo=new tundo(s+2000,c+3000,1,movs,undo);
								maxf[s]--;
								dcarextra();
								movs++;
								partida();
								psonido(R.raw.echar);
								esfinal(false, true);
							}
							else {
								psonido(R.raw.error);
							}
							dcarf(false);
							selm=-1;
							selc=-1;
						} else {
							// Free cell selected: its card moves to this cell if this cell is
							// empty.
							if (carext[c].valor==0) {

								c=selm/1000-1;
								setBackgroundEmpty(Icextra[c],true);
								carext[msel-3000]=carext[c];
								carext[c]= cartacero;
								undo=new tundo(c+3000,msel,1,movs,undo);
								selm=-1;
								selc=-1;
								movs++;
								partida();
								psonido(R.raw.echar);
								
								if (subirauto) ad1();
								dcarextra();
							} else {
								// Tapping the selected cell again deselects silently; tapping
								// another full cell also sounds the error.
								if (selm/1000-1!=msel-3000){
									psonido(R.raw.error);
								}
								setBackgroundEmpty(Icextra[selm/1000-1],true);
								selm=-1;
							}
						}
					}
				} else {
					// Nothing selected: a full cell becomes the selection.
					if (carext[c].valor!=0) {
						selm=(1+msel-3000)*1000;
						selc=-1;
						setBackgroundColor(Icextra[c],Color.BLUE);
					}
				}
			} else {
				int s = msel - 2000;
				if (selm != -1) {
					if (selc != -1) {
						
						for (i=selc;i<ncm[selm];i++) {
							
							setBackgroundEmpty(Icartasm[selm][i],(i==0));
							
						}
						// Column selected: only its top card, of this foundation's suit and next
						// in value, can go up.
						if (s == cartam[selm][selc].palo - 1 && cartam[selm][selc].valor == maxf[s]+1
								&& selc == ncm[selm] - 1) {
							undo=new tundo(selm*100,s+2000,1,movs,undo);
							maxf[s]++;
							ncm[selm]=selc;
							movs++;
							partida();
							dcarf(true);
							psonido(R.raw.baza);
							if (subirauto) ad1();
							esfinal(false, true);
						} else {
							psonido(R.raw.error);
						}
						selm=-1;
						selc=-1;
						dcarmes();		
					} else {						
						if (selm>=1000){
							c=selm/1000-1;
							setBackgroundEmpty(Icextra[c],true);
							extrafinal(c, s, true);
						} else {
							// Foundation selected: tapping any foundation deselects, and a
							// different one also sounds the error.
							if (selm/100-1!=s){
								psonido(R.raw.error);
							}
							c=selm/100-1;
							setBackgroundEmpty(Icartasf[c], false);
							selm=-1;
						}
					}
				} else {
					// Nothing selected: a non-empty foundation becomes the selection.
					if (maxf[s]>0) {
						selm=(1+s)*100;
						selc=-1;
						setBackgroundColor(Icartasf[s], Color.BLUE);
					}
				}
			}
		}
	}
	
	/**
	 * Runs each second on the Timer thread and posts the increment to the UI thread, so tiempo and
	 * its label change only there.
	 */
	class MyTimerTask extends TimerTask {  
        @Override
        public void run() {  
        	runOnUiThread(new Runnable() {  
                public void run() { 
                	tiempo++;
                	partida();
                }
        	});
        }
	}  
	
	/**
	 * Groups eight cards with a card number and a flag; the constructor keeps the passed array
	 * itself rather than a copy.
	 */
	public class ttirada{
		tcarta[] carm = new tcarta[8];
		int caro;
		boolean estar;
		
		public ttirada (int c,tcarta[] carmt,boolean es) {
			caro=c;
			carm=carmt;
			estar=es;
		}
	}
	
	public void mostrarmarc() {		
	}
	
	public void puntos() {		
	}
	
	protected void almacena(int id){
	}
}
