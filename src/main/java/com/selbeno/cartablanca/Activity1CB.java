/*
 * Runs one game of a solitaire with eight columns dealt from 52 cards, four reserve cells that
 * hold one card each and four foundations built by suit from ace to king, where a column accepts
 * only a card one lower in the other colour group. Taps, double taps and drags become location
 * codes (column*100+row, 2000+foundation, 3000+cell) that click and the move methods share. Each
 * move pushes a tundo entry, updates movs, redraws through dcarmes, dcarf and dcarextra, then asks
 * esfinal whether any move is left. graba and carga store and restore the whole game in
 * SharedPreferences under a key prefix, and onPause saves the "Root" slot that onCreate and
 * onResume use to resume an interrupted game. ganpar closes a game by updating counters inherited
 * from recordutilsCB, the per-deal history list and, when signed in, Play Games leaderboards and
 * achievements, while recomienda computes hints and JugDemo plays them automatically.
 */
package com.selbeno.cartablanca;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

/**
 * One activity per game; it takes the statistics counters, the faciles, dificiles and imposibles
 * deal lists, isSignedIn, guardrecords, the interstitial fields and Depuracion2 from
 * recordutilsCB, and it is itself the click and touch listener of every card view it creates.
 */
public class Activity1CB extends recordutilsCB
	implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {

	/**
	 * Number of tableau columns; columns 0 to 3 are dealt seven cards and 4 to 7 six, and every
	 * per-column array below is sized by it.
	 */
	static final int nmonts= 8;

	/**
	 * Main-thread handler for the delayed jobs, such as hiding the black cover after 500 ms and
	 * the demo steps; onPause clears all of its pending callbacks, which also stops a running
	 * demo.
	 */
	Handler HandlerI;
	/**
	 * Floating view that carries the image of the dragged card or run while a touch moves; it is
	 * added to the layout after every card view so it draws above them, and it is hidden again on
	 * release or in onPause.
	 */
	ImageView Imover;
	/**
	 * Base text size in pixels: the larger of 90% of the width and the usable height, divided by
	 * 36; a 1920 by 1080 screen with no status bar gives 1728/36 = 48.
	 */
	int TSize;
	/**
	 * Card height in pixels, set in onCreate; spacing, padding and corner radii are all fractions
	 * of it.
	 */
	int altoc;
	/**
	 * Card width, derived from altoc with the 225:313 drawable ratio.
	 */
	int anchoc;
	/**
	 * Table colour chosen from ctapete; setBackgroundEmpty also paints the bases of empty columns
	 * and cells with it.
	 */
	int color;
	/**
	 * Double-tap preferences: dclickesc lets a double tap move cards to another column or an empty
	 * one, dclickextra into a free cell, and dclickfinal onto a foundation; dclickfinal also makes
	 * a double tap on the bare table send every playable card up.
	 */
	boolean dclickesc;
	boolean dclickextra;
	boolean dclickfinal;
	/**
	 * Head of the per-deal history list (deal number, games, wins); ganpar prepends new deals,
	 * onPause writes it out and cargajugada reads it back in the same order.
	 */
	recordutils.tjugada jugada;
	MediaPlayer mp;
	TimerTask myTimerTask;
	int ncar;
	/**
	 * Current deal number; it is the key into the history list and the label text, and carga hides
	 * the label when it is not positive.
	 */
	long numrep;
	/**
	 * True when the screen is wider than tall; it selects the landscape values for card size,
	 * column spacing and the bottom bar.
	 */
	boolean oland;
	int oposy;
	/**
	 * Rule preferences read by cargaconf: pcfinal1 counts a batch of automatic foundation moves as
	 * one move, pcsuper1 counts a multi-card move as one, pcols and pvacia let muevemonton use
	 * other columns and the cells plus empty columns as temporary space, and pirresoluble allows
	 * deals listed in imposibles.
	 */
	Boolean pcfinal1;
	Boolean pcols;
	Boolean pcsuper1;
	Boolean pirresoluble;
	/**
	 * Repeat policy for random deals in nuevo2: 0 and 1 accept any deal, 2 draws again for any
	 * deal already in the history, 3 draws again only for deals already won.
	 */
	int prepetir;
	Boolean pvacia;
	/**
	 * Recommended move in the selection codes: recm is the source (column 0..7, foundation
	 * suit*100, cell (k+1)*1000), recc its first row or -1, recd the destination (column, suit*100
	 * or (k+1)*1000); -1 means none.
	 */
	int recm;
	int sbaza;
	int scomb;
	int sechar;
	/**
	 * Row of the first selected card in column selm, or -1 when a foundation or a cell is selected
	 * or nothing is.
	 */
	int selc;
	int serror;
	/**
	 * Set by the SoundPool load listener; until then psonido plays each sound through a one-off
	 * MediaPlayer.
	 */
	boolean soundLoaded;
	SoundPool soundPool;
	int spasar;
	/**
	 * When true, every successful move is followed by ad1, which sends all playable cards to the
	 * foundations.
	 */
	boolean subirauto;
	/**
	 * Fires MyTimerTask each second to count tiempo; ganpar and onPause cancel it, and onResume or
	 * grabar start a new one.
	 */
	Timer timer;
	/**
	 * One-tap mode: onClick moves a tapped card or run at once instead of using the
	 * select-then-target scheme of click.
	 */
	boolean uclick;

	/**
	 * Deck size; pbaraja/4 = 13 is the number of values and the height of a complete foundation.
	 */
	int pbaraja=52;
	int ctapete=0;
	int cmarcador=0;
	/**
	 * Foundation heights indexed by suit-1: 0 is empty, 13 complete. Only the count is kept, so
	 * the top card of foundation f is value maxf[f] of suit f+1.
	 */
	int maxf[]=new int[4];
	/**
	 * Move counter shown on screen and stored in every undo entry so deshacer can restore it.
	 */
	int movs;
	/**
	 * Owns the 52 card objects; columns and cells only hold references to them, which lets
	 * deshacer, finalmonton and carga find a card object again by value and suit.
	 */
	tcarta carta[] = new tcarta[pbaraja];
	/**
	 * Columns by row with row 0 dealt first; 19 rows fit seven dealt cards plus a descending run
	 * of twelve below a king, and rows at or past ncm[m] are not part of the pile.
	 */
	tcarta cartam[][] = new tcarta[nmonts][(pbaraja / 4) + 6];
	/**
	 * Reserve cells; an empty cell holds the shared cartacero object, whose value is 0.
	 */
	tcarta carext[] = new tcarta[4]; 
	/**
	 * Screen positions of cells, foundations and every column row, stored when they are laid out
	 * and read by onTouch to place the dragged image and to hit-test a drop.
	 */
	int carextx[]=new int[4];
	int cartafx[]=new int[4];
	int cartamx[][]=new int[nmonts][(pbaraja / 4) + 6];
	int carexty[]=new int[4];
	int cartafy[]=new int[4];
	int cartamy[][]=new int[nmonts][(pbaraja / 4) + 6];
	/**
	 * Number of cards in each column.
	 */
	int [] ncm = new int[nmonts];
	ImageView Icartasm[][] = new ImageView[nmonts][(pbaraja / 4) + 6]; // Vector Imagen Cartas Montones
	ImageView Icartasf[] = new ImageView[4]; // Vector Imagen del Color de las Cartas Finales
	ImageView Icextra[] = new ImageView[4]; // ImageView Imagen de la Carta Extra
	/**
	 * Padding around each card view in pixels, reset in onCreate to 3.5% of the card height; each
	 * card view measures card size plus 2*cpad.
	 */
	int cpad=15;	
	/**
	 * Current selection: -1 none, 0..7 a column (with selc), (f+1)*100 foundation f, (k+1)*1000
	 * cell k.
	 */
	int selm;	
	int recc;
	int recd;
	/**
	 * Card images at screen size indexed [value-1][suit-1], built once in onCreate by bitcarta.
	 */
	Bitmap bcarta[][] = new Bitmap[pbaraja / 4][4];
	/**
	 * Placeholder images shown on empty foundations, one per suit.
	 */
	Bitmap bgrayf[] = new Bitmap[4];
	boolean sonido=true;

	/**
	 * Static so both values outlive a recreated activity; they are also written in
	 * onSaveInstanceState, returned by salir and forwarded when the options screen restarts the
	 * activity.
	 */
	static int anuncioi = 0;
	static boolean anunciof = false;

	/**
	 * Display preferences for the deal label, time and move count; together with pundo (undo
	 * button) they change the layout fractions used in onCreate and dcarmes.
	 */
	boolean mosrep = true;
	boolean mostmp = true;
	boolean mosmov = true;
	/**
	 * Tells onResume to restore the "Root" slot; onCreate clears it after starting a game and
	 * onPause sets it after saving.
	 */
	boolean cargar = true;
	/**
	 * Set just before finish in salir so onPause skips saving the "Root" slot and the demo loop
	 * stops rescheduling itself.
	 */
	boolean salir = false;
	boolean finmano = false;
	boolean pundo = true;
	/**
	 * True when the long side is at least 1.45 times the short one unless the disp43 preference
	 * overrides it; in portrait it splits the columns into two rows of four and moves the cells to
	 * the bottom.
	 */
	boolean disp43 = true;
	/**
	 * When true the row spacing of a column shrinks to fit the screen; otherwise it is fixed at
	 * 0.17 of a card height.
	 */
	boolean comprimir = true;

	/**
	 * Pixel size of the card drawables, used to scale them and to keep the card ratio.
	 */
	final double oalto = 313;
	final double oancho = 225;

	int sepm = 6;
	/**
	 * Highest deal number drawn for a random numbered deal; with juego -100 a value of 0 or less
	 * makes nuevo2 shuffle without a number.
	 */
	long tnumrep = 1000000L;
	/**
	 * Shared empty marker with value 0, put in every empty cell and as a placeholder when
	 * foundations are cleared.
	 */
	tcarta cartacero = new tcarta(0, 0);
	/**
	 * Set while a new game appears; onTouch, onClick, the back key and the context menu ignore
	 * input until the 500 ms job clears it.
	 */
	boolean pnuevo = false;
	/**
	 * Last dialog shown; esfinal and carga check isShowing so a second end-of-game dialog is not
	 * stacked, and onPause dismisses it.
	 */
	AlertDialog alertDialog = null;
	/**
	 * Time, view id and position of the previous touch, used to spot a second tap within 300 ms
	 * and to measure drag distance.
	 */
	long antt = 0L;
	boolean ordenadas = false;
	int antid = -1;
	float antx = 0;
	float anty = 0;

	/**
	 * Seconds played, counted by MyTimerTask.
	 */
	int tiempo = 0;

	/**
	 * Demo mode: input is ignored, ganpar counts nothing and exits the game.
	 */
	boolean demostracion = false;

	/**
	 * View id of the card being dragged (column*100+row, 2000+foundation, 3000+cell), or -1 when
	 * no drag is active.
	 */
	int mov = -1;
	/**
	 * Top-left of the dragged image in layout coordinates, shifted by each touch delta.
	 */
	float posx;
	float posy;
	/**
	 * True once the finger has moved past the tolerance, so the touch is a drag rather than a tap.
	 */
	boolean movida = false;
	/**
	 * Card size percentage from the TCarta preference; 0 for Auto and Original.
	 */
	int IntTcarta=0;

	/**
	 * Gray placeholder at card size shown as row 0 of an empty column.
	 */
	Bitmap bmGray;

	private Toast toast;

	Menu omenu=null;

	String name="";

	String msgonline="";

	/**
	 * Card with value 1..13 and suit 1..4; value 0 marks an empty slot. Suits 1 and 2 form one
	 * colour group and 3 and 4 the other, which is what every (a>2 || b>2) && (a<3 || b<3) test
	 * checks.
	 */
	public class tcarta {// Definición del tipo carta
		int valor;
		int palo;

		public tcarta(int _valor, int _palo) {
			valor = _valor;
			palo = _palo;
		}

		public String getbitmapname(){
			return getbitmapname2(palo, valor);
		}
	}

	/**
	 * Drawable name for a card: a suit prefix followed by the value, so suit 2 with value 11 gives
	 * "hea11"; any suit other than 1 to 3 uses the "clu" prefix.
	 */
	public String getbitmapname2(int palo, int valor) {
		String spalo = "clu";

		if (palo == 1)
			spalo = "dia";
		else if (palo == 2)
			spalo = "hea";
		else if (palo == 3)
			spalo = "spa";

		return spalo + Integer.toString(valor);
	}

	/**
	 * State of the deal generator, set from the deal number by reparto.
	 */
	long seed=0;
	
	/**
	 * Linear congruential step kept to 31 bits, returning bits 16 to 30, so 0..32767. From seed 1
	 * the step gives 1*214013+2531011 = 2745024 and 2745024>>16 = 41. The same seed always yields
	 * the same sequence, which makes deal numbers reproducible.
	 */
	private long random()
	{
	    seed = (seed * 214013 + 2531011) & 0x7FFFFFFF;
	    return seed >> 16;
	}
	
	/**
	 * Undo entry in a singly linked stack: de and a are location codes (column*100,
	 * 2000+foundation, 3000+cell), num is the card count of a column move or the position inside
	 * an automatic batch, movs the move count before the move, ant the older entry.
	 */
	public class tundo {
		int de;
		int a;
		int num;
		int movs;
		tundo ant;

		public tundo(int _de, int _a, int _num, int _movs, tundo _ant) {
			de = _de;
			a = _a;
			num = _num;
			movs = _movs;
			ant = _ant;
		}
	}

	/**
	 * Head of the undo stack; graba writes it head first and carga rebuilds it in that order.
	 */
	tundo undo;
		
	/**
	 * The previous toast is cancelled first so quick messages replace each other instead of
	 * queuing.
	 */
	public void showToast(String message)
	{
	    if (toast != null) toast.cancel();

	    toast = Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT);
	    toast.show();
	}			 
	
	/**
	 * Numbered deal: the deck is rebuilt in a fixed order and drawn with random(), so a given
	 * rnumrep always gives the same layout.
	 */
	public void reparto(long rnumrep){ //Reparto a partir de la semilla
		int max=52;
		
		// Fixed start order: values ascend in groups of four while suits cycle 4, 1, 2, 3.
		for (int c=0;c<pbaraja;c++){ //Generar las cartas de la baraja
			carta[c].valor=(c/4)+1;
			if ((c % 4)==0) carta[c].palo=4;
			else if ((c % 4)==1) carta[c].palo=1;
			else if ((c % 4)==2) carta[c].palo=2;
			else carta[c].palo=3;			
		}

		seed=rnumrep;
		
		// Each draw takes a random index among the max unused cards, places that card at column
		// c%8, row c/8, and swaps it with the last unused slot so the unused cards stay in front.
		// The objects stay in carta, only reordered. With seed 1 the first draw is 41 % 52 = 41.
		for (int c=0;c<52;c++){ //Repartir las cartas en los montones
			int r=(int) ((random() % max));
			cartam[c%8][c/8]=carta[r];
			max--;
			carta[r]=carta[max];
			carta[max]=cartam[c%8][c/8];
		}
			
		// c%8 fills the columns in turn, so columns 0 to 3 receive rows 0..6 and columns 4 to 7
		// rows 0..5.
		for (int m=0;m<nmonts;m++){ //Generar los montones iniciales
			if (m<=3) ncm[m]=7;
			else ncm[m]=6; 
		}

		Depuracion2("Mll_numrep", false);
	}

	/**
	 * Unnumbered shuffle with Math.random: card (value v, suit p) goes into the r-th still-empty
	 * slot, where the number of empty slots is 52-4(v-1)-(p-1); the deck is then dealt in order,
	 * seven cards to each of columns 0 to 3 and six to 4 to 7.
	 */
	public void barajar()
	{
		int max=pbaraja;

		for (int c=0;c<pbaraja;c++){
			carta[c].valor=0;
			carta[c].palo=0;
		}

		for(int v=1;v<=pbaraja/4;v++){
			for(int p=1;p<=4;p++){
				int r=new Double(1+(Math.random()*(max-(v-1)*4+1-p))).intValue();
				int x=0;
				for (int c=0;c<pbaraja;c++){
					if (carta[c].valor==0 && ++x==r){
						carta[c].valor=v;
						carta[c].palo=p;
					}
				}
			}
		}

		int k=0;
		for (int m=0;m<nmonts;m++){ //Generar los montones iniciales
			if (m<=3) ncm[m]=7;
			else ncm[m]=6;
			for(int i = 0; i < ncm[m]; i++) {
				cartam[m][i]=carta[k];
				k++;
			}
		}
	}

	/**
	 * Status bar height passed by the launching activity; vertical layout subtracts it from
	 * Height().
	 */
	public int getStatusBarHeight() {	   
	    return getIntent().getExtras().getInt("StatusBar", 0);
	}	
	

	/**
	 * Usable screen height. From API 21 in landscape it uses Display.getSize; otherwise, or when
	 * that gives 0, it falls back to the Height and Width extras from the launcher.
	 */
	@SuppressLint("NewApi")
	public int Height(){//Devuelve Altura Pantalla
		int o=0;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

			DisplayMetrics realMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);

			// A real height not above the real width, or a zero one, counts as landscape; before
			// API 17 the stored oland flag is used.
			final boolean oland2 = (Build.VERSION.SDK_INT >= 17 ? realMetrics.heightPixels<=realMetrics.widthPixels || realMetrics.heightPixels==0: this.oland);

			if (Build.VERSION.SDK_INT >= 21 && oland2) { //Se pueden mover las cartas por la zona SoftNAvigation
				Point outPoint = new Point();
				getWindowManager().getDefaultDisplay().getSize(outPoint);
				o = outPoint.y;

				final int w = outPoint.x;

				// If the two metric sets disagree on orientation, the getSize reading is taken as
				// rotated and its width stands for the height.
				if ((metrics.widthPixels>metrics.heightPixels && realMetrics.widthPixels<realMetrics.heightPixels)
						|| (metrics.widthPixels<metrics.heightPixels && realMetrics.widthPixels>realMetrics.heightPixels)
						)
					o = w; //Estamos el metrics y el realmetrics en distinta orientación
			}

		if (o==0){ //Es necesario obtenerlos del Launcher
			Bundle extras=getIntent().getExtras();

			// The launcher's measurement is used with the current metrics as defaults; the larger
			// value is taken in portrait and the smaller in landscape.
			int h=extras.getInt("Height", metrics.heightPixels);
			int w=extras.getInt("Width", metrics.widthPixels);

			if (metrics.heightPixels>metrics.widthPixels)
				o=Math.max(h,w);
			else
				o=Math.min(h,w);

			// When the choice was not the Height extra, the amount by which the current width
			// exceeds that extra is subtracted.
			if (o!=h)
				if ((metrics.widthPixels - h)>0) o=o - (metrics.widthPixels - h);


		}

		return o;
	}

	/**
	 * Usable screen width by the same scheme as Height, except that getSize is used on API 21 and
	 * later in any orientation.
	 */
	@SuppressLint("NewApi")
	public int Width(){//Devuelve Anchura Pantalla
		int o=0;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

			DisplayMetrics realMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);

			if (Build.VERSION.SDK_INT >= 21) { //Se pueden mover las cartas por la zona SoftNAvigation
				Point outPoint = new Point();
				getWindowManager().getDefaultDisplay().getSize(outPoint);
				o = outPoint.x;

				final int h = outPoint.y;

				if ((metrics.widthPixels>metrics.heightPixels && realMetrics.widthPixels<realMetrics.heightPixels)
						|| (metrics.widthPixels<metrics.heightPixels && realMetrics.widthPixels>realMetrics.heightPixels)
						)
					o = h; //Estamos el metrics y el realmetrics en distinta orientación
			}

		if (o==0){ //Es necesario obtenerlos del Launcher
			Bundle extras=getIntent().getExtras();

			int h=extras.getInt("Height", metrics.heightPixels);
			int w=extras.getInt("Width", metrics.widthPixels);

			if (metrics.widthPixels>metrics.heightPixels)
				o=Math.max(h,w);
			else
				o=Math.min(h,w);

			// When the choice was not the Width extra, the amount by which the current width
			// exceeds the Height extra is added.
			if (o!=w) { //Falta revisar
				if ((metrics.widthPixels - h)>0) o = o + (metrics.widthPixels - h);
			}

		}

		return o; 
	}



	/**
	 * Removes a highlight by giving the view a fresh plain background: the table colour for column
	 * bases and cells (extra true), transparent otherwise. For cells it also raises all four cell
	 * views and refreshes the layout.
	 */
	public void setBackgroundEmpty(ImageView img, boolean extra) {	
		android.graphics.drawable.GradientDrawable gd = new android.graphics.drawable.GradientDrawable();
		   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			   img.setBackground(gd);
		    } else {
		    	img.setBackgroundDrawable(gd);
		    } 
		   if (extra==true) {
		     gd.setColor(color);		     
		     for (int n=0;n<4;n++){
			     Icextra[n].bringToFront();
		     }
		     RelativeLayout layout = (RelativeLayout)findViewById(R.id.LayoutP); //Esta para refrescar la carta que está siendo arrastrada
		     layout.requestLayout();
		     layout.invalidate();

		   } else {
			   gd.setColor(Color.TRANSPARENT);
		   }
		}


	
	/**
	 * Highlights a card with a rounded background of radius altoc/18. For a column card whose
	 * bottom edge falls below the usable height only the top corners are rounded; the first four
	 * radii are the top-left and top-right x,y pairs.
	 */
	public void setBackgroundColor(ImageView img, int color, int m, int selm) {
	   android.graphics.drawable.GradientDrawable gd = new android.graphics.drawable.GradientDrawable();
	   if (m!=-1) {
		   if (cartamy[m][selm]+altoc>Height()- getStatusBarHeight()){
			   gd.setCornerRadii(new float[]{(float) (altoc / 18.0), (float) (altoc / 18.0), (float) (altoc / 18.0), (float) (altoc / 18.0), 0, 0, 0, 0});
		   } else gd.setCornerRadius((float) (altoc/18.0));
	   } else gd.setCornerRadius((float) (altoc/18.0));
	   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		   img.setBackground(gd);
	    } else {
	    	img.setBackgroundDrawable(gd);
	    } 

	   gd.setColor(color);
	}

	/**
	 * Redraws the foundations from maxf and, when all four hold 13 cards and pfinal is true,
	 * records the win through ganpar; callers pass false when they only redraw, such as after undo
	 * or a new deal.
	 */
	public void dcarf(boolean pfinal){
		boolean pcfinal2=true;
		for (int i=0;i<4;i++){
			if (maxf[i]<pbaraja/4) pcfinal2=false;
			if (maxf[i]>0) Icartasf[i].setImageBitmap(bcarta[maxf[i]-1][i]);
			else Icartasf[i].setImageBitmap(bgrayf[i]);						
		}
		if (pcfinal2 && pfinal) ganpar(true, true, false);
	}
	
	/**
	 * Redraws the cells: the extra drawable for an empty cell, else the card image.
	 */
	public void dcarextra(){
	  for (int n=0;n<4;n++){
		  if (carext[n].valor==0)	  Icextra[n].setImageResource(R.drawable.extra);  //Cara inferior
	      else Icextra[n].setImageBitmap(bcarta[carext[n].valor-1][carext[n].palo-1]);    
	  }
	}
	
	/**
	 * Lays out every column: it picks a row spacing per column, sets each card view's image,
	 * margins and visibility, and stores the positions in cartamx and cartamy for hit-testing.
	 * Spacing depends on selm and selc, so it must run again after the selection changes.
	 */
	public void dcarmes(){
		// y is the top of row 0, below the cells and foundations; yb shifts the columns down, in
		// portrait without the two-row split by two thirds of the height left after two card
		// heights, the padding, a text line and fifteen 0.26-card steps.
		int y=altoc+cpad*5;
		int yb=0;
		// sumarun is the share of the usable height the columns may use; it leaves room for the
		// bottom bar, which grows with the shown labels and the undo button and on screens of
		// ratio 1.85 or more.
		double sumarun=1-0.056;
		int nitems=8; 
		
		if (oland && (mostmp==false && mosmov==false && mosrep==false && pundo ==false)) {
			sumarun=1;
		}else
		if (!oland) {
			if (disp43){
				nitems=4;
				sumarun=1-0.056;
			}
			else{				
				sumarun=1-0.056;
				yb=(int)((Height()- getStatusBarHeight())*sumarun-this.altoc * 2 - this.cpad * 5-TSize-altoc*0.26*(pbaraja / 4+2))/3*2;
			}
		}else if ((mostmp==true && mosmov==true) || pundo){ //No tenemos que tener en cuenta la altura que ocupa el ImageView Extra
			if ((Width()*1.0/Height())>=1.85) 
				sumarun=1-0.1;
			else{
			   sumarun=1-0.081;
			}				
		}
		else {
			sumarun=1-0.057;			
		}				
			
		for (int m=0;m<nmonts;m++){
					
		  // The step divides the height left for the column by its number of gaps, ncm-1, capped
		  // at 0.26 of a card height. When this column holds a selection with cards after it, one
		  // gap is kept at a full 0.26 step and the other ncm-2 share the rest.
		  double espaciado;
		  if (comprimir) {
			  if (ncm[m]-1>1) {
				  if (selm==m && selc<ncm[m]-1) {
					  Depuracion2("Mll_dcarmes_A:"+m+" "+sumarun+" ", false);
					  if (oland || !disp43) espaciado=Math.min(0.26*altoc,((((((Height()- getStatusBarHeight()))*sumarun))-yb-altoc*2-cpad*7-0.26*altoc))/(ncm[m]-2));
					  else espaciado=Math.min(0.26*altoc,((((((Height()- getStatusBarHeight()))*sumarun)-altoc-cpad*4-altoc-cpad*4)/2.0-altoc-cpad*2-altoc*0.26))/(ncm[m]-2));
					  Depuracion2("Mll_dcarmes_B:"+m+" "+sumarun+" "+espaciado, false);
				  } else {
					  Depuracion2("Mll_dcarmes_C:"+m+" "+sumarun+" ", false);
					  if (oland || !disp43) espaciado=Math.min(altoc*0.26,((((((Height()- getStatusBarHeight()))*sumarun))-yb-altoc*2-cpad*7)/(ncm[m]-1)));
					  else espaciado=Math.min(altoc*0.26,((((((Height()- getStatusBarHeight()))*sumarun)-altoc-cpad*4-altoc-cpad*4)/2.0-altoc-cpad*2)/(ncm[m]-1)));
					  Depuracion2("Mll_dcarmes_D:"+m+" "+sumarun+" "+espaciado, false);
				  }
				  // When the step falls below 0.17 of a card height the column may run 0.66 of a
				  // card height past the usable bottom, and the recomputed step is capped at 0.17;
				  // with altoc 200 that is a 34 px step and 132 px of overrun.
				  int espmin=(int)(0.17*altoc);
			  	  if (espaciado<espmin) {
					  Depuracion2("Mll_dcarmes_E:"+m+" "+sumarun+" ", false);
					  if (selm==m && selc<ncm[m]-1) {
						  Depuracion2("Mll_dcarmes_E0:"+m+" "+sumarun+" ", false);
						  if (oland || !disp43) espaciado=(Math.min(altoc*0.26,((((((Height()- getStatusBarHeight()))*sumarun))-yb-altoc*2-cpad*7-altoc*0.26+altoc*0.66)/(ncm[m]-2))));
						  else espaciado=(Math.min(altoc*0.26,((((((Height()- getStatusBarHeight()))*sumarun)-altoc-cpad*4-altoc-cpad*4)/2.0-altoc-cpad*2-altoc*0.26+altoc*0.66)/(ncm[m]-2))));
					  } else {
						  Depuracion2("Mll_dcarmes_E1:" + m + " " + sumarun + " ", false);
						  if (oland || !disp43) espaciado=Math.min(altoc*0.26,((((((Height()- getStatusBarHeight()))*sumarun))-yb-altoc*2-cpad*7+altoc*0.66)/(ncm[m]-1)));
						  else espaciado=(Math.min(altoc*0.26,((((((Height()- getStatusBarHeight()))*sumarun)-altoc-cpad*4-altoc-cpad*4)/2.0-altoc-cpad*2+altoc*0.66)/(ncm[m]-1))));
					  }
					  Depuracion2("Mll_dcarmes_F:" + m + " " + sumarun + " " + espaciado, false);
					  if (espaciado>(int)(altoc*0.17)) espaciado= (int)(altoc*0.17);
					  Depuracion2("Mll_dcarmes_G:" + m + " " + sumarun + " " + espaciado + " " + altoc + " " + (altoc * 0.26)+" "+((((Height()- getStatusBarHeight()))*sumarun)-yb-altoc*2-cpad*7+altoc*0.66)/(ncm[m]-1), false);
				  }
			  } else espaciado=(int)(altoc*0.26);
		  } else espaciado=(int)(altoc*0.17) ;
		  // Row 0 is always shown: an empty column shows the gray placeholder there so it stays a
		  // visible target.
		  for (int c=0;c<pbaraja / 4+6;c++) {
			  if ((c < ncm[m])||(c==0)) {
				  double cp=c;			 
				  if (c==0 && ncm[m]==0) {
					  Icartasm[m][c].setImageBitmap(bmGray);
					  cp=0;
				  } else Icartasm[m][c].setImageBitmap(bcarta[cartam[m][c].valor-1][cartam[m][c].palo-1]);
				  // Columns are spread with equal gaps by splitting the free width into nitems+1
				  // parts. With width 1080, cards 100, cpad 5 and eight columns the gap is
				  // (1080-845)/9 ≈ 26, so column 0 starts at 26 and column 1 at 52+105 = 157.
				  int x=(int)((Width()-(cpad+anchoc*nitems+cpad*nitems))/(nitems+1.0) * (m+1)+(cpad+anchoc)*m);
				  if (!oland && disp43) { //Montones en dos filas de cuatro
					  y=altoc+cpad*4;
					  // Columns 4 to 7 form the lower row, shifted down by half of the height left
					  // below the upper row, and reuse the x positions of columns 0 to 3.
					  if (m>3) {
						  yb=(int)(((((Height()- getStatusBarHeight()))*sumarun)-y-altoc-cpad*4))/2;
						  x=(int)((Width()-(cpad+anchoc*nitems+cpad*nitems))/(nitems+1.0) * (m-4+1)+(cpad+anchoc)*(m-4));
					  } else yb=0;
				  }
				  RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Icartasm[m][c].getLayoutParams();
				  // Rows after selc are pushed down by the difference to a full 0.26 step, so the
				  // gap below the first selected card is always a full step.
				  int rey=(int)(y+(espaciado*cp)+((espaciado<altoc*0.26 && selm==m && selc<c)?(altoc*0.26-espaciado):0.0)) + yb;
				  params.setMargins(x, rey, 0, 0);
				  cartamx[m][c]=x;
				  cartamy[m][c]=rey;
				  Icartasm[m][c].setLayoutParams(params);
				  Icartasm[m][c].setPadding(cpad, cpad, cpad, cpad);
				  Icartasm[m][c].setVisibility(View.VISIBLE);		
			  } else Icartasm[m][c].setVisibility(View.GONE);
		  }
		}	
	}	

	/**
	 * Places the deal label in the bottom bar: centred, unless the undo button is shown and the
	 * label, estimated at 0.4*TSize per character, would reach it; then it is right-aligned with
	 * the button and offset by the button's width of 5*TSize so it ends at the button's left edge.
	 */
	private void calcrep(){
		Depuracion2("calcrep", false);
		if (!mosrep) findViewById(R.id.textReparto).setVisibility(View.GONE);
		else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.textReparto).getLayoutParams();
			if (pundo) {
				String snumrep = Long.toString(numrep);
				String sreparto = stnumreparto();
				// margen mirrors the undo button's right margin set in onCreate: 2*TSize on
				// screens of ratio 1.85 or more, 2.4*TSize otherwise.
				int margen = ((Height()*1.0/Width())>=1.85) ? TSize*2 : (int)(TSize*2.4);
				int derecha = TSize*5;
				//Si el texto no cabe centrado, se alinea con el botón de deshacer
				if (derecha > (int)((Width()-TSize*0.4*(snumrep.length()+sreparto.length()))/2.0-margen)) {
					params.setMargins(0, 0, derecha, 0);
					params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.buttonUndo);
				} else params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			} else params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
	}


    /**
     * Label prefix for the deal number. On screens whose height is at least 1.85 times the width
     * the prefix is dropped, leaving only the number, when prefix plus number exceed 17 characters
     * with the time shown, or 12 with the time hidden and moves shown.
     */
    String stnumreparto()
    {
        String rng,rep;

        rng = Long.toString(numrep);

        rep = getString(R.string.numreparto);

        if(((double) (Height())/ (double) (Width()))>=1.85 &&
                (rng.length()+rep.length())>17 &&
                mostmp)
        { return "";}

        if(((double) (Height())/ (double) (Width()))>=1.85 &&
                (rng.length()+rep.length())>12 &&
                !mostmp && mosmov)
        { return "";}

        return getString(R.string.numreparto)+" ";
    }

//Un tablero dado por su número de reparto
    public void nuevo2(boolean force)
    {
        // nuevo2 prepares a game. With force it reads the Juego extra: -2 and -3 draw from faciles
        // and dificiles, 0 or more is taken as the deal number, and -100 draws from 1..tnumrep or
        // shuffles unnumbered when tnumrep is not positive. Without force nothing is dealt, for a
        // load that follows. Both ways the hint, foundations and cells are cleared.
        int i,l;
        boolean repimp,repita;

        // The history list is loaded before dealing so the repeat policy can look deals up.
        cargajugada();

        if(force)
        {
            long juego = getIntent().getExtras().getLong("Juego", 0);
            if (juego > -10L) {
                if (juego < 0L) {
                    do {
                        repita = false;
                        if (juego==-2L)
                            do {
                                // A listed deal above tnumrep is drawn again; a non-positive
                                // tnumrep accepts any listed deal.
                                numrep = faciles[(int)(Math.random()*faciles.length)];
                            } while (numrep>tnumrep && tnumrep>0L);
                        else if (juego==-3L)
                            do {
                                numrep = dificiles[(int)(Math.random()*dificiles.length)];
                            } while (numrep>tnumrep && tnumrep>0L);
                        // Linear search of the history for this deal; the repeat policy then
                        // decides whether to draw again.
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
                // The label shows the prefix from stnumreparto followed by the number.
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
                            // Truncation maps [0,1) onto 1..tnumrep: with tnumrep 1000000 a draw
                            // of 0.25 gives deal 250001.
                            numrep = (int) (Math.random() * tnumrep + 1.0);
                            repimp = false;
                            // A deal listed in imposibles is drawn again unless pirresoluble
                            // allows it.
                            for (l = 0; l < imposibles.length; l++) {
                                if (imposibles[l] == numrep) {
                                    repimp = true;
                                }
                            }
                        } while (!pirresoluble && repimp);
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
                    barajar();
                    findViewById(R.id.textReparto).setVisibility(View.GONE);
                }
            }
        }
        // The hint, foundations and cells are reset even without force, so a following carga
        // starts from empty foundations and cells.
        recm = -1;
        recc = -1;
        recd = -1;

        for (i = 0; i < 4; i++)
        {
            maxf[i] = 0;
            carext[i] = cartacero;
        }
    }

    /**
     * Refreshes the time and move labels; the timer calls it every second.
     */
    public void partida()
    {
        ((TextView) findViewById(R.id.textTiempo)).setText(getString(R.string.tiempo)+" "+tiempo);
        ((TextView) findViewById(R.id.textMovimientos)).setText(getString(R.string.movimientos)+" "+movs);
    }

    /**
     * Ends a game. val false changes no counter, history entry or record; estado tells a win from
     * a loss; usarnumrg takes the history key from the stored "numrep" instead of the current
     * deal. A demo exits at the end, otherwise records are saved and a win shows a dialog that
     * exits on OK.
     */
    public void ganpar(boolean val,boolean estado,boolean usarnumrg)
    {
        String cadsal;
        long aux;

        long aux2,numngr;

        boolean facnum=false,difnum=false;

        // The clock stops here so the shown time is final; grabar starts a new timer when play
        // goes on afterwards.
        if(timer!=null) {
            timer.cancel();
            timer = null;
        }

        // aux sums six p-prefixed win and loss counters. Every leaderboard submission below needs
        // aux 0, isSignedIn, leido 0 and initcpu at least minrec; when that fails, the matching
        // p-prefixed counter is raised or set instead.
        aux = ppargan+ pparper + pfpargan + pfparper + pdpargan + pdparper;

            // The category flags come from numrep even when usarnumrg takes the history key from
            // preferences. facnum marks a deal listed in faciles and difnum one listed in
            // dificiles; a deal may be in neither.
            if (numrep > 0L) {
                facnum = false;
                for (aux2 = 0; aux2 < faciles.length; aux2++) {
                    if(faciles[(int)aux2]==numrep)
                        facnum = true;
                }

                difnum = false;
                for (aux2 = 0; aux2 < dificiles.length; aux2++) {
                    if(dificiles[(int)aux2]==numrep)
                        difnum = true;
                }
            }

        // Games-played counters and the history list change only for a counted game that is not a
        // demo.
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

            if(facnum)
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
            if(difnum)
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

            // usarnumrg charges the deal of the saved game being overwritten rather than the one
            // on screen.
            if (usarnumrg) {
                numngr = this.getSharedPreferences("Cartablanca", 0).getLong("numrep", 0L);
            } else {
                numngr = numrep;
            }

            // A non-positive key gets no history entry; a known deal gains a game and, on a win, a
            // win, while an unknown one is pushed at the head.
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

        // As with the games played, a demo or an invalid game changes no loss counter. Each
        // submission sends both the lost and the won total of that category.
        if (!estado) {
            cadsal = getString(R.string.pierdespartida);
            if(!demostracion && val)
            {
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
            if(facnum)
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
            if(difnum)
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
            }
        } else {
            cadsal = getString(R.string.ganaspartida);

            if(!demostracion && val)
            {
                // Achievements are checked on every counted win: 40 moves unlocks only the 50-move
                // one, and 90 seconds unlocks the two- and three-minute ones.
                if (isSignedIn()) {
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

                // Stores the time of this win under the cplayer-prefixed key.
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
                if(facnum)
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
                if(difnum)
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

                    if(leido==0 && initcpu>=minrec) {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                setStepsImmediate(getString(R.string.achievement_ganar_200_partidas_CB), pargan);
                    }
                    if(difnum)
                    {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                unlockImmediate(getString(R.string.achievement_ganar_partida_dificil_CB));

                        if(leido==0 && initcpu>=minrec) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).
                                    setStepsImmediate(getString(R.string.achievement_ganar_100_partidas_dificiles_CB), dpargan);
                        }
                    }
                }

                if(tiempo>pertmp) {
                    pertmp = tiempo;
                }
                if(tiempo>sppertmp) {
                    sppertmp = tiempo;
                }
                // Records follow one pattern: the plain and sp-prefixed values always update,
                // while the p-prefixed one is either submitted to its leaderboard, when it still
                // holds defrec2 and the submission conditions hold, or overwritten.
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
                // Best values also replace the default defrec2, so the first counted win always
                // sets them.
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

                // Deals listed in faciles and in dificiles keep their own records by the same
                // pattern.
                if(facnum)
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

                if(difnum)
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

        // These percentage achievements are checked after every counted game, won or lost, under
        // the same sign-in conditions as the leaderboards.
        if (!demostracion && val && isSignedIn() && leido==0 && initcpu>=minrec)
        {
            // This uses integer division. With npar 200 these need more than 150 and more than 100
            // wins. The hard one needs more than 100 wins out of 200 hard games. Nothing here
            // unlocks before 200 games.
            if (npar>=200 && pargan > npar * 3 / 4) {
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

        // A demo never saves records; it only closes the screen.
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
            // Only a win shows a dialog here; after a loss the caller decides what happens next.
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
                if (!this.isFinishing()) {
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * fin true starts a dealt game: it clears the selection highlight, deals through nuevo2, hides
     * every column view and redraws everything. fin false only resets the board through nuevo2 and
     * leaves drawing to the carga that follows.
     */
    public void nuevo3(boolean fin) {
        if(fin && selm!=-1 && selc!=-1)
        {
            for (int i = selc; i < ncm[selm]; i++) setBackgroundEmpty(Icartasm[selm][i],i == 0);
        }
        nuevo2(fin);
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
     * Returns true when no useful move is left, and at once when all foundations are full. n true
     * fills recm, recc and recd as a hint and never shows a dialog; n false asks the player, where
     * No records the game through ganpar with dp as val and exits, and Yes only closes the dialog.
     */
    private boolean esfinal(boolean n, boolean dp) {
        Boolean todoalto;
        boolean r;

        todoalto=true;
        for (int i=0;i<4;i++) if(maxf[i]<pbaraja/4)todoalto=false;
        if(todoalto)return true;   //ya gano
        // Each check starts from the previous result, so r ends true only if none of the three
        // found a move.
        r=esfinal1(true,n);
        r=esfinal2(r,r,n);
        r=esfinal3(r,r,n);

        // An automatic move that already ended in this dialog leaves it on screen; it is not shown twice.
        if(!n && r && !(alertDialog != null && alertDialog.isShowing()))    //No queda ninguna jugada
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

            if(!Activity1CB.this.isFinishing())
            {
                //show dialog
                alertDialog.show();
            }
        }
        return r;
    }


    /**
     * A free cell always counts as a move; a held card counts when it is the next card of its
     * foundation or fits a column top one value higher in the other colour group. With n the hint
     * is (k+1)*1000 to suit*100 or to column i, the last match winning.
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
     * Checks each column's top card. Sending it up counts, and so does any empty column. Moving it
     * onto another column counts if that empties its column or it does not continue a run with the
     * card below; otherwise it counts only if that card below could then go to its foundation or
     * onto a third column.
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
                                        r=false;
                                    }
                                }

                                // The column-to-column hint is stored only when the cell check
                                // found nothing (r1) and no hint is set yet.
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
                r=false;    //Monton vacio
            }
        }
        return r;
    }

    /**
     * For a foundation of at least three cards whose next value in the other colour group tops
     * column j, putting the foundation's top back on j counts when a card of value maxf-1 in the
     * other group could follow from a column top, another foundation or a cell, or another column
     * top has value maxf in the foundation's group. The hint is suit*100 to j.
     */
    private boolean esfinal3(boolean r, boolean r1, boolean n) {
        //Jugadas que permiten seguir subiendo cartas a las pilas finales con mas de 2 cartas
        for(int f=0;f<4;f++)
        {
            if(maxf[f]>2)
            {
                for(int j=0;j<8;j++)
                {
                    if(ncm[j]>0 && maxf[f]==cartam[j][ncm[j]-1].valor-1)   //El monton j tiene la carta siguiente a la siguiente de la pila f
                    {
                        int palof=f+1;
                        if((palof>2 || cartam[j][ncm[j]-1].palo>2) && (palof<3 || cartam[j][ncm[j]-1].palo<3))  //Color distinto al del palo f
                        {
                            for(int k=0;k<8;k++)
                            {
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
                                if(ncm[k]>0 && j!=k && maxf[f]==cartam[k][ncm[k]-1].valor && ((palof<=2 && cartam[k][ncm[k]-1].palo<=2) || (palof>=3 && cartam[k][ncm[k]-1].palo>=3)))
                                {
                                    r=false;
                                }
                            }
                            Depuracion2( "esf_A:" + f + " " + j,true);
                            for(int f1=0;f1<4;f1++)
                            {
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

    /**
     * Clears the selection highlight for whatever selm encodes, then resets selm and selc;
     * foundation codes are below 1000 and cell codes 1000 and up.
     */
    private void borrasel() {
        if(selm!=-1) {
            if(selc!=-1) {
                for (int i=selc;i<ncm[selm];i++)  setBackgroundEmpty(Icartasm[selm][i],i == 0);
            } else {
                if(selm<1000) setBackgroundEmpty(Icartasf[selm/100-1],false);
                else setBackgroundEmpty(Icextra[selm/1000-1],true);
            }
        }
        selm=-1;
        selc=-1;
    }

    /**
     * Same for the hint: the source as in borrasel, the destination by recd, where 0..9 is a
     * column (its top card or its empty base), below 1000 a foundation and 1000 and up a cell.
     */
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


    /**
     * The outer loop repeats until a full pass over cells and columns moves nothing, since each
     * card sent up can free another. Each move pushes an undo entry whose num counts up from 1
     * within the batch, so deshacer, which continues while num is above 1, takes the whole batch
     * back in one step.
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
                        undo=new tundo(k+3000, f+2000, subidas, movs, undo );
                        maxf[f]++;
                        carext[k]=cartacero;
                        // With pcfinal1 the batch adds a single move at the end; otherwise each
                        // card counts.
                        if(!pcfinal1) movs++;
                        otra=true;
                    }
                }
            }
            boolean otraMonton;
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
        // dcarmes runs in every case because clearing the selection changes column spacing.
        dcarmes();
    }

    /**
     * Sends column m's card c to foundation f when it is the column's top card and the next value
     * there; callers pass the card's own suit index as f, so the suit is not checked again. n only
     * decides whether a refusal sounds the error.
     */
    public boolean montonfinal(int m,int c,int f,boolean n) {
        if(cartam[m][c].valor==maxf[f]+1 && c==ncm[m]-1) {  //Ultima carta del monton y siguiente de la pila final
            undo=new tundo(m*100, f+2000, 1, movs, undo );
            maxf[f]++;
            movs++;

            partida();
            ncm[m]=c;
            dcarmes();
            dcarf(true);
            psonido(R.raw.baza);
            // Automatic sending runs before esfinal, so the position is judged after it.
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

    /**
     * Double-tap to foundation for a selected column card; the highlight is cleared first and
     * montonfinal refuses anything but the top card.
     */
    private boolean ad2(boolean nd) {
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

    /**
     * Same for a selected cell, whose index is selm/1000-1; an empty cell returns false without a
     * sound.
     */
    private boolean ad4(boolean nd) {
        if(carext[selm/1000-1].valor>0)
        {
            setBackgroundEmpty(Icextra[selm/1000-1],true);
            int f=carext[selm/1000-1].palo-1;
            if(carext[selm/1000-1].valor==maxf[f]+1) {
                // (selm/1000+3000)-1 equals 3000 plus the cell index, the cell code used in undo
                // entries.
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
     * A foundation card cannot go to a foundation by double tap; this only clears its highlight
     * and optionally sounds the error.
     */
    private void ad3(boolean nd) {
        if(nd)psonido(R.raw.error);
        setBackgroundEmpty(Icartasf[selm/100-1],false);
    }
	
	
	
	
	/**
	 * Handles taps, double taps and drags for the table and every card view. ACTION_DOWN starts a
	 * possible drag or resolves a double tap, ACTION_MOVE moves the floating image once past the
	 * tolerance, and ACTION_UP drops it or turns a still touch into a click. Returning true on
	 * every event keeps the whole gesture coming here.
	 */
	@Override
	@SuppressLint("NewApi")
	public boolean onTouch (View arg0, MotionEvent arg1) {
		//controlar el multi touch
		if ((arg1.getPointerCount () >1) || pnuevo || demostracion) return (true);
    	float dp = getResources().getDisplayMetrics().xdpi;
    	// The drag threshold is 3% of the horizontal dpi plus one, at least 3 px; at 420 dpi it is
    	// (int)13.6 = 13 px.
    	int mov_tolerance = (int) ((.03* dp) + 1); if (mov_tolerance<3) mov_tolerance =3;
		
		// A second tap on the bare table within 300 ms, with one-tap mode or foundation double
		// taps enabled, sends every playable card up through ad1; either way the tap is remembered
		// for the next one.
		if (arg1.getAction() == MotionEvent.ACTION_DOWN && arg0.getId()==R.id.LayoutP)

		{   
			if (!(arg1.getEventTime()-antt <300 && antid == R.id.LayoutP && (uclick || dclickfinal))) {
				//guarda el tiempo y la posicion para saber si has cogido o no una carta
				antt = arg1.getEventTime(); antid = arg0.getId();
				movida = false; ordenadas = false;
				antx = arg1.getX();
				anty = arg1.getY();
				return(true);
			}
			
			else {
				ad1(); antt = arg1.getEventTime(); antid = arg0.getId();
				movida = false; ordenadas = false;
				antx = arg1.getX();
				anty = arg1.getY();
				return(true);
				}
		}
		
		if (arg1.getAction() == MotionEvent.ACTION_DOWN)
		{      

			// A new touch starts a drag unless it is a second, unmoved tap on the same view within
			// 300 ms.
			if (!(!movida && arg1.getEventTime()-antt <300 && antid == arg0.getId()))
			{
				//guarda la posicion para saber si has cogido o no una carta
				if (Build.VERSION.SDK_INT >= 21) Imover.setElevation(10.0f);
				movida = false;
				mov = arg0.getId()  ; // montón*100 + carta si es una carta de un montón, 3000 + si se moja en una extra o 2000 + si se moja en una final
				antx = arg1.getX();
				anty = arg1.getY();
				
				//cargar Imover
				Bitmap aux = null;
				if (mov < 1000)  { // has pinchado una carta de la partida
					int j2;
					// j2 walks down from the top card while each card is one higher and of the
					// other colour group than the one after it, ending at the first card of the
					// ordered run; a touch on a row before j2 cancels the drag by setting mov to
					// -1.
					if (ncm[mov/100]>=0)	{
						j2 = ncm[mov/100]-1;
						// j2 queda en la primera carta de la escalera ordenada que hay encima
						for (int j=ncm[mov/100]-1; j >= (mov-(( mov/100)*100)); j--)
							if ((j==j2-1) && (cartam[mov/100][j].valor==cartam[mov/100][j2].valor +1) && 
									((cartam[mov/100][j].palo>2) || (cartam[mov/100][j2].palo>2)) &&
									((cartam[mov/100][j].palo<3) || (cartam[mov/100][j2].palo<3)))
								j2 = j;
					}
					else j2 = 0;
					
					if ((ncm[mov/100]!=0) && (mov-(( mov/100)*100)>=j2)){
						posx = cartamx[mov/100][mov-(( mov/100)*100)]; posy = cartamy[mov/100][mov-(( mov/100)*100)];
						// The image spans from the top of row j2 to the bottom of the last card,
						// and each card is drawn at its on-screen offset, so it matches the column
						// as shown.
						aux = Bitmap.createBitmap(anchoc, altoc + cartamy[mov/100][ncm[mov/100]-1] - cartamy[mov/100][j2], Bitmap.Config.ARGB_8888);
						Canvas Aux2 = new Canvas(aux);
						for (int j=j2;j<=ncm[mov/100]-1;j++) 
							Aux2.drawBitmap(bitcarta(cartam[mov/100][j].palo,cartam[mov/100][j].valor),0,cartamy[mov/100][j]-cartamy[mov/100][j2],new Paint());
					}
					else	mov = -1;
				}
				else if (mov >= 3000 )  { // la imagen que se mueve es una carta del extra y nos hemos mojado en una extra
					if (carext[mov-3000].valor == 0)
						mov = -1;
					else {
						posx = carextx[mov-3000]; posy = carexty[mov-3000];
						aux = bcarta[carext[mov-3000].valor-1][carext[mov-3000].palo-1];
						}
					
				}
				else {  //nos hemos mojado en una final
					if ( maxf[mov-2000] == 0) mov = -1;
					else {
						posx = cartafx[mov-2000]; posy = cartafy[mov-2000]; 
						aux = bcarta[maxf[mov-2000]-1][mov-2000];
						}
					}
							
					// The image view is sized to the bitmap and placed at posx, posy plus cpad,
					// matching the padding of the card views.
					if (mov != -1)	{ // lo otro queda tapado
						Imover.getLayoutParams().width = aux.getWidth();
						Imover.getLayoutParams().height = aux.getHeight();
						Imover.setImageBitmap(aux); aux=null;
						((RelativeLayout.LayoutParams)Imover.getLayoutParams()).setMargins((int)posx + cpad,(int)posy + cpad,0,0);
					}
					
				ordenadas = false; //al darle a la pantalla, desordenas
				}
			else
			{ //doble click
				// Second tap: any drag image is put away, then the enabled options are tried in
				// order foundation, another column, a free cell, an empty column; the first
				// success ends the search and the error sound plays if none succeeds.
				if (mov != -1) {
					if (movida) {
						if (mov < 1000) Icartasm[mov/100][mov-(( mov/100)*100)].setVisibility(View.VISIBLE);
						Imover.setVisibility(View.GONE);
					}
					mov = -1;
				}
				if (dclickfinal || dclickextra || dclickesc) {
					borrasel();
					borrarec();
					ordenadas = true;
					// The tapped view becomes the selection; an empty column leaves nothing
					// selected, and a foundation is not selected here, so a double tap on it only
					// sounds the error.
					if (arg0.getId() < 1000) {
						selm = arg0.getId()/100;
						if (ncm[selm] > 0) selc = arg0.getId() - selm*100;
						else selm = -1;
					}
					else if (arg0.getId() >= 3000) {
						selm = (arg0.getId()-3000+1)*1000; selc = -1;
					}
				}
				boolean hecho = false;
				if (dclickfinal && selm != -1) { //subir a las finales
					if (selc != -1) hecho = ad2(false);
					else if (selm >= 1000) hecho = ad4(false);
					else ad3(false);
				}
				if (!hecho && dclickesc && selm != -1) { //pasar a otro montón
					if (selc != -1) {
						// The tapped card must start an ordered run that reaches the top;
						// otherwise the highlight is cleared and the error sound plays.
						int j2 = ncm[selm]-1;
						for (int j=ncm[selm]-1; j >= selc; j--)
							if ((j==j2-1) && (cartam[selm][j].valor==cartam[selm][j2].valor +1) &&
									((cartam[selm][j].palo>2) || (cartam[selm][j2].palo>2)) &&
									((cartam[selm][j].palo<3) || (cartam[selm][j2].palo<3)))
								j2 = j;
						ordenadas = true;
						if (j2 > selc) { //las cartas de encima no están ordenadas
							for (int j = selc; j < ncm[selm]; j++)
								setBackgroundEmpty(Icartasm[selm][j], j == 0);
							psonido(R.raw.error);
							hecho = true;
						}
						else {
							int dest = -1; //el montón con menos cartas donde se puede poner
							for (int j = 0; j < 8; j++)
								if (ncm[j] > 0 && cartam[selm][selc].valor == cartam[j][ncm[j]-1].valor - 1 &&
										((cartam[selm][selc].palo>2) || (cartam[j][ncm[j]-1].palo>2)) &&
										((cartam[selm][selc].palo<3) || (cartam[j][ncm[j]-1].palo<3)) &&
										(dest == -1 || ncm[j] < ncm[dest]))
									dest = j;
							if (dest != -1) {
								// muevemonton checks capacity and the target again and may still
								// refuse with the error sound.
								muevemonton(selm, selc, dest);
								hecho = true;
							}
						}
					}
					else if (selm >= 1000) { //es una extra
						int ext = selm/1000 - 1;
						if (carext[ext].valor > 0) {
							int dest = -1;
							for (int j = 0; j < 8; j++)
								if (ncm[j] > 0 && carext[ext].valor == cartam[j][ncm[j]-1].valor - 1 &&
										((carext[ext].palo>2) || (cartam[j][ncm[j]-1].palo>2)) &&
										((carext[ext].palo<3) || (cartam[j][ncm[j]-1].palo<3)) &&
										(dest == -1 || ncm[j] < ncm[dest]))
									dest = j;
							// A cell card that fits no column falls back to the first empty
							// column.
							if (dest == -1)
								for (int j = 0; j < 8; j++)
									if (ncm[j] == 0 && dest == -1) dest = j;
							if (dest != -1) {
								extramonton(ext, dest);
								hecho = true;
							}
						}
					}
				}
				if (!hecho && dclickextra) { //pasar a una extra libre
					ordenadas = true;
					if (selm != -1 && selc != -1) {
						int libre = -1;
						// The last free cell found is used.
						for (int j = 0; j < 4; j++)
							if (carext[j].valor == 0) libre = j;
						if (libre >= 0) hecho = montonextra(selm, selc, libre, false);
					}
				}
				if (!hecho && dclickesc && selm != -1 && selc != -1) { //pasar a un montón vacío
					int libre = -1;
					for (int j = 0; j < 8; j++)
						if (ncm[j] == 0 && libre == -1) libre = j;
					if (libre != -1) {
						muevemonton(selm, selc, libre);
						hecho = true;
					}
				}
				if (dclickfinal || dclickextra || dclickesc) {
					selm = -1; selc = -1;
					if (hecho) dcarmes();
					else psonido(R.raw.error);
				}
			}
			antt = arg1.getEventTime(); antid = arg0.getId();
			return(true);
		}
		
		 // The source is hidden and the image shown only the first time the tolerance is passed;
		 // after that each event just shifts the image by the finger's delta, which keeps the grab
		 // offset.
		 if (arg1.getAction() == MotionEvent.ACTION_MOVE && mov >= 0)
		{   // movimiento cargando imageview mover
			if (mov != -1) //si no has pinchado fuera
			{   //muevo la carta
				
				 if (!movida && (Math.abs(arg1.getX() - antx) > mov_tolerance || Math.abs(arg1.getY() - anty) > mov_tolerance) ) //Si has movido
				 {
					 Imover.bringToFront();
					 RelativeLayout aux = (RelativeLayout) findViewById(R.id.LayoutP);
					 aux.requestLayout();aux.invalidate();
					 Imover.setVisibility(View.VISIBLE);
					 borrarec();
					 borrasel();
					 // The touched card and those after it are hidden except row 0, which is
					 // swapped for the gray placeholder when the whole column is picked up.
					 if (mov<1000)	{ //si es una carta de un montón
						 for (int j2 = mov-(( mov/100)*100); j2<ncm[mov/100]; j2 ++)
							 {
								 if (j2>0 ){ //la primera en la que se ha pinchado se queda, pero hay que borrar las que hay debajo si las hay
									 Icartasm[mov/100][j2].setVisibility(View.GONE);
								 }
							 }
						 if (mov-(( mov/100)*100)==0) //si no hay más que una se pone gris
							Icartasm[mov/100][0].setImageBitmap(bmGray);
					 }
					 else if ( mov >= 3000 )  { // la imagen que se mueve es una carta del extra, la borro
						 Icextra[mov-3000].setImageResource (R.drawable.extra);
					 }
					 else 	{	// la imagen que se mueve es una carta de una final
						 // The foundation shows the card below the dragged one, or its placeholder
						 // when only the ace was there.
						 if ( maxf[mov-2000] == 1) 
							 Icartasf[mov-2000].setImageBitmap(bgrayf[mov-2000]);
						 else
							 Icartasf[mov-2000].setImageBitmap(bcarta[maxf[mov-2000]-2][mov-2000]);
						 }
					 movida = true;
					 }
				posx = posx + arg1.getX() - antx; posy = posy + arg1.getY() - anty;
				((RelativeLayout.LayoutParams)Imover.getLayoutParams()).setMargins((int)posx+cpad,(int)posy+cpad,0,0);
				RelativeLayout aux = (RelativeLayout) findViewById(R.id.LayoutP);
				aux.requestLayout();aux.invalidate();
			}
			//guardo el último punto en el que me he movido
			antx = arg1.getX();
			anty = arg1.getY();
			return(true);
		}
		
		// Drop: the origin is re-encoded in selection codes and set as the selection, so click
		// performs the move with its usual checks. Targets are tried in order: the upper half of a
		// cell, each other column's top card, the lower half of a cell, then the foundations.
		// soltado turns false once a target takes the card and erroneo marks a refused drop.
		if (arg1.getAction() == MotionEvent.ACTION_UP && mov != -1)  
		{
			if (movida)
				{
				//aquí hay que soltar la carta y controlar
				boolean soltado = true, erroneo = false;
				Imover.setVisibility(View.GONE);
				int montorig, cartaorig; 
				if ( mov < 1000)  {montorig = mov/100; cartaorig = mov-(( mov/100)*100);}
				else if (mov >=3000) {montorig = (mov-3000+1)*1000; cartaorig = -1;} //si es una extra uso el montón 1000-4000, empezando en 0
				else {montorig = (mov-2000+1)*100; cartaorig = -1; } //si es una final uso el montón 100-400, empezando en 0
				// A horizontal hit means the image's left edge lies in the target's left half or
				// its right edge in the right half; vertically this pass accepts only the cell's
				// upper half.
				for (int j =0; j< carext.length;j++) //reviso las extras
					if (soltado && ((posx > carextx[j] && posx < carextx[j]+cpad+(anchoc/2)) ||
							(posx + cpad*2+ anchoc > carextx[j]+cpad + (anchoc/2) && posx + anchoc+ cpad*2< carextx[j]+anchoc+cpad*2)) &&
					posy > carexty[j] && posy < carexty[j]+cpad+(altoc/2))
					
						if (mov<3000){
							selm = montorig; selc = cartaorig;
							if (carext[j].valor == 0) {
								// click sees the preset selection and treats the cell as the
								// target.
								click (j+3000); soltado = false;
								}
							else {psonido(R.raw.error); selm = -1; selc = -1;}
							}
						else {
							if (carext[j].valor == 0) {
								// A cell-to-cell drop is done here directly, with its own undo
								// entry, instead of through click.
								carext[j]=carext[mov-3000]; carext[mov-3000]  = cartacero;
								undo = new tundo(mov,j+3000,1,movs,undo); movs ++; partida(); psonido(R.raw.echar);
								if (subirauto) ad1 ();
								dcarextra(); soltado = false;
								}
							else erroneo = true;
							}
					
				
					
				for (int j =0; j< 8;j++)  //reviso las mesas
					if (j!=montorig && soltado && !erroneo)
					{	
						int n;
						// An empty column is tested against the position of its row 0 base.
						if (ncm[j]==0) n=0;
						else n=ncm[j]-1;

						if (((posx > cartamx[j][n] && posx < cartamx[j][n]+cpad+(anchoc/2)) ||
								(posx + cpad*2+ anchoc > cartamx[j][n]+cpad + (anchoc/2) 
								&& posx + anchoc+ cpad*2< cartamx[j][n]+anchoc+cpad*2)) &&
								((posy > cartamy[j][n] && posy < cartamy[j][n]+cpad+(altoc/2)) ||
								(posy + altoc + cpad*2> cartamy[j][n]+ cpad + (altoc/2) 
								&& posy + altoc + cpad * 2 < cartamy[j][n] + altoc + cpad * 2)))
							{
							selm = montorig; selc = cartaorig;
							// j*100+j is a column code whose column part is j; with a selection
							// set, click only uses cdonde/100 as the destination.
							click (j*100+j);	soltado = false;
							}
					}
				
				for (int j =0; j< carext.length && soltado && !erroneo;j++) //reviso las extras
					{
					if (((posx > carextx[j] && posx < carextx[j]+cpad+(anchoc/2)) ||
							(posx + cpad*2+ anchoc > carextx[j]+cpad + (anchoc/2) && posx + anchoc+ cpad*2< carextx[j]+anchoc+cpad*2)) &&
							posy + altoc + cpad*2> carexty[j]+ cpad + (altoc/2) && posy + altoc + cpad * 2 < carexty[j] + altoc + cpad * 2) 
							{
							if (mov<3000) //es desde un montón o desde una final
								{
								selm = montorig; selc = cartaorig;
								if (carext[j].valor == 0) {
									click (j+3000); soltado = false;
									}
								else {
									psonido(R.raw.error); selm = -1; selc = -1;
								}
											
							}
							else //si se mueve una carta de una extra a otra extra, no hay que pulsar, solo hay que mover la carta
							{
								if (carext[j].valor == 0)
								{
									carext[j]=carext[mov-3000]; carext[mov-3000]  = cartacero;
									undo = new tundo(mov,j+3000,1,movs,undo);movs ++; 	partida(); psonido(R.raw.echar);
									if (subirauto) ad1 ();
									dcarextra(); soltado = false;
								}
								else erroneo = true;	
							}
						
						}
					}
				for (int j =0; j< 4 && soltado && !erroneo;j++) //reviso las finales
				{
				if (((posx > cartafx[j] && posx < cartafx[j]+cpad+(anchoc/2)) ||
						(posx + cpad*2+ anchoc > cartafx[j]+cpad + (anchoc/2) && posx + anchoc+ cpad*2< cartafx[j]+anchoc+cpad*2)) &&
						((posy > cartafy[j] && posy < cartafy[j]+cpad+(altoc/2)) ||
						(posy + altoc + cpad*2> cartafy[j]+ cpad + (altoc/2) && posy + altoc + cpad * 2 < cartafy[j] + altoc + cpad * 2))) 
					{
					// A foundation card dropped on another foundation is refused; dropped on its
					// own it simply goes back.
					if (mov<3000 && mov >= 1000)
						{ //es de una final
						if (mov-2000 != j) erroneo = true; //se ha soltado en otra final
					}
					else
					{
						
						selm = montorig; selc = cartaorig;
						click (j+2000);soltado = false;	
						
						}
	
					}
				}

				if (erroneo) psonido(R.raw.error);
				// A refused or missed drop redraws the source, which was hidden when the drag
				// began.
				if (soltado || erroneo) //la ha tirado fuera o no la he dejado en ningún sitio
				{ //la he soltado fuera de un montón y no puedo dejarla, para colocarla en su sitio
					if (mov < 1000)  //si es de un montón
					 dcarmes();
					else if (mov >= 3000 )  //si es de un extra
					 Icextra[mov-3000].setImageBitmap(bcarta[carext[mov-3000].valor-1][carext[mov-3000].palo-1]);
					else 
						Icartasf[mov-2000].setImageBitmap(bcarta[maxf[mov-2000]-1][mov-2000]);
				}
			}
								
			mov = - 1; //se ha soltado la carta
			
		}
		
		// A touch that neither moved nor was handled as a double tap becomes a click, or a long
		// click when held over 700 ms; ordenadas, set by a handled double tap, keeps its lift from
		// clicking too.
		if (arg1.getAction() == MotionEvent.ACTION_UP && !ordenadas && !movida && Math.abs(arg1.getX() - antx) <=mov_tolerance && Math.abs(arg1.getY() - anty) <=mov_tolerance ) {
			if (arg1.getEventTime()-antt > 700)
				arg0.performLongClick();
			else
				arg0.performClick();
			
		}
		

		// movida is reset on every lift so the next touch starts clean.
		if (arg1.getAction() == MotionEvent.ACTION_UP) movida = false;
		return(true);

	}

    /**
     * Starts a game, or with cargarpartida an empty board for a load; pnuevo blocks input for 500
     * ms, after which the black cover is hidden.
     */
    public void nuevo(final boolean cargarpartida) {
        movs=0;
        tiempo=0;
        nuevo3(!cargarpartida);
        pnuevo=true;
        HandlerI.postDelayed(new Runnable() {
            @Override
            public void run() {
            pnuevo=false;
            findViewById(R.id.blackLayout).setVisibility(View.GONE);
            }
        },500);
    }

    /**
     * Draws bmp2 over bmp1, both stretched to card size.
     */
    public Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap SrcBitmap = Bitmap.createBitmap(anchoc, altoc, bmp1.getConfig());
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);

        Matrix matrix = new Matrix();
        matrix.postScale((float) (anchoc * 1.0 / bmp1.getWidth()), (float) (altoc * 1.0 / bmp1.getHeight()));

        Matrix matrix2 = new Matrix();
        matrix2.postScale((float) (anchoc * 1.0 / bmp2.getWidth()), (float) (altoc * 1.0 / bmp2.getHeight()));

        Canvas canvas = new Canvas(SrcBitmap);
        canvas.drawBitmap(bmp1, matrix, paint);
        canvas.drawBitmap(bmp2, matrix2, paint);
        return SrcBitmap;
    }

    /**
     * Loads a card drawable by the name from getbitmapname2, tipo being the suit and numero the
     * value, and draws it scaled into a new card-sized bitmap.
     */
    Bitmap bitcarta(int tipo, int numero) {

        Bitmap cardRes = BitmapFactory.decodeResource(getResources(), this.getResources().getIdentifier(getbitmapname2(tipo, numero), "drawable", this.getPackageName()));
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);

        // card drawables are 225x313; scale them to the card size on screen
        Matrix matrix = new Matrix();
        matrix.postScale((float)(anchoc/oancho), (float)(altoc/oalto));
        Bitmap bitmapOrg = Bitmap.createBitmap(anchoc, altoc, cardRes.getConfig());
        Canvas canvas = new Canvas(bitmapOrg);
        canvas.drawBitmap(cardRes, matrix, paint);
        return bitmapOrg;
    }

    /**
     * Builds an empty-foundation placeholder: the gray card at card size with the symbol for tipo
     * (1 to 3 pick their own, anything else the fourth) scaled by the same factors.
     */
    Bitmap bitgrayf(int tipo) {

        Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.grayf);
        Bitmap bit2;
        if (tipo==1){
            bit2 = BitmapFactory.decodeResource(getResources(), R.drawable.diamanteg);}
        else if(tipo==2){
            bit2 = BitmapFactory.decodeResource(getResources(), R.drawable.corazong);}
        else if(tipo==3){
            bit2 = BitmapFactory.decodeResource(getResources(), R.drawable.picag);}
        else{
            bit2 = BitmapFactory.decodeResource(getResources(), R.drawable.trebolg);}

        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);

        Matrix matrix = new Matrix();
        matrix.postScale((float)(anchoc/oancho), (float)(altoc/oalto));
        Bitmap bitn = Bitmap.createBitmap(bit2, 0, 0, bit2.getWidth(), bit2.getHeight(), matrix, true);

        Bitmap bitmapOrg = Bitmap.createBitmap(anchoc, altoc, bit.getConfig());
        Canvas canvas = new Canvas(bitmapOrg);
        canvas.drawBitmap(bit, matrix, paint);
        // suit symbol centred on the gray card
        canvas.drawBitmap(bitn, (bitmapOrg.getWidth()-bitn.getWidth())/2, (bitmapOrg.getHeight()-bitn.getHeight())/2, paint);
        return bitmapOrg;

    }

    /**
     * Keeps the two static values and whether the black cover was visible, so a recreated activity
     * can hide the cover after the same 500 ms delay.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("anuncioi",anuncioi);
        savedInstanceState.putBoolean("anunciof",anunciof);
        savedInstanceState.putInt("Black",((RelativeLayout) findViewById(R.id.blackLayout)).getVisibility());
    }

	/**
	 * Sets up sounds, the cover and interstitial handling, reads preferences, sizes the cards for
	 * the screen, builds every card view with its location code as id, and then deals a game or
	 * leaves cargar set so onResume restores the saved "Root" game.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity1cb);

		soundLoaded=false;
		// From API 21 the SoundPool is built with sonification attributes, otherwise with the
		// older constructor; both allow three streams at once.
		if(Build.VERSION.SDK_INT>=21)
		{
			AudioAttributes attributes=new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
			soundPool=new SoundPool.Builder().setMaxStreams(3).setAudioAttributes(attributes).build();
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					soundLoaded=true;
				}
			});
		}
		else
		{
			soundPool=new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					soundLoaded=true;
				}
			});
		}
		// The sample id of each sound is kept so psonido can map a raw resource to its sample.
		sbaza=soundPool.load(this, R.raw.baza, 1);
		sechar=soundPool.load(this, R.raw.echar, 1);
		serror=soundPool.load(this, R.raw.error, 1);
		spasar=soundPool.load(this, R.raw.pasar, 1);
		
		HandlerI=new Handler();
		
        SharedPreferences settings=getSharedPreferences("Cartablanca",0);

		Bundle extras = getIntent().getExtras();
		
        // After a recreation the saved values take precedence over the launcher's extras.
        if (savedInstanceState != null)
        {
	        anuncioi = savedInstanceState.getInt("anuncioi", 0);
	        anunciof = savedInstanceState.getBoolean("anunciof", false);
        }
        else
        {
	        anuncioi = extras.getInt("Anuncioi", 0);
	        anunciof = extras.getBoolean("Anunciof", false);            
        }
        
		Depuracion2("mllad1:"+anuncioi+" "+anunciof,false);
        
 		// With anuncioi 0 and anunciof false, the first non-null interstitial is shown and
 		// anuncioi set to 2; with none, anuncioi becomes 1 and the cover is hidden at once.
 		// Otherwise anuncioi 0 becomes 1 and a cover saved as visible is hidden after 500 ms.
 		if (anuncioi==0 && !anunciof)
		{
   			if(interstitial!=null)
   			{
   				interstitial.show(this);
   				anuncioi=2;
   			}

			if(anuncioi==0 && interstitial4!=null)
			{
				interstitial4.show(this);
				anuncioi=2;
			}
			if(anuncioi==0)
			{
				anuncioi=1;
				findViewById(R.id.blackLayout).setVisibility(View.GONE);
			}
		}
		else
		{
			if(anuncioi==0) anuncioi=1;
            if (savedInstanceState != null){
				if(savedInstanceState.getInt("Black", View.GONE)==View.VISIBLE)
				{
					HandlerI.postDelayed(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.blackLayout).setVisibility(View.GONE);
						}
					}, 500);
				}
				else
					findViewById(R.id.blackLayout).setVisibility(View.GONE);
			}
			else
				findViewById(R.id.blackLayout).setVisibility(View.GONE);
		}
		 

   	    String tcarta=settings.getString("TCarta", "Auto");
        
        int rootncartas=settings.getInt("Rootncartas",0);
		boolean cargarpartida = extras.getBoolean("Cargar", false);
        int valor,palo;
        double kz; //Variable para el ancho de las cartas
        double kw; //Parte de la altura util para las cartas
        int ka;
    
        demostracion = extras.getBoolean("Demo", false);
                
        // For 1920 by 1080 the ratio is 1.78, so disp43 starts true; a stored preference replaces
        // this.
        disp43=!((Math.max(Width(),Height())*1.0/ Math.min(Width(),Height()))<1.45);
        disp43=settings.getBoolean("disp43", disp43);
        
        
        // Preferences are read before the size factors, which depend on the shown labels and the
        // undo button.
        cargaconf();
                
		// kw is the share of the usable height left for cards after the bottom bar, and kz how
		// many card widths with gaps share the screen width; in the two-row portrait layout kz
		// follows from the aspect ratio.
		if(Width()<Height())
		{
			oland=false;
			if(disp43)
			{
				kw=0.944;
        		kz=Width()*3733.8/((Height()-getStatusBarHeight())*480);
			}
			else
			{
				kw=0.944;
				kz=8.0;
			}
		}
		else
		{
			oland=true;
			if(!mostmp && !mosmov && !mosrep && !pundo)
			{
				kw=1.0;
			}
			else
			{
				if((mostmp && mosmov) || pundo)
				{
					if(Width()*1.0/Height()>=1.85)  kw=0.9;
					else kw=0.919;
				}
				else
					kw=0.943;
			}
			kz=8.0;
		}
		
		double tcartad=3.0;
		if(oland)
			tcartad=3.5;
		//Tamaño de carta: el menor entre el que cabe por ancho y el que cabe por alto
        if(tcarta.equals("Auto") || tcarta.equals("Original")){
			IntTcarta=0;
			// Example: 1920 by 1080 landscape with time and moves shown and no status bar gives kw
			// 0.919 and kz 8; the width fit is 1920/(8*1.098)/225*313 ≈ 304 and the height fit
			// 1080*0.919/(3.5*1.14) ≈ 248, so altoc is 248.
			if(Width()/(kz*1.098)/oancho*oalto<(Height()-getStatusBarHeight())*kw/(tcartad*1.14))
				altoc=(int) (Width()/(kz*1.098)/oancho*oalto);
			else altoc=(int) ((Height()-getStatusBarHeight())*kw/(tcartad*1.14));
            if(!oland && disp43)
					altoc=(int) (altoc*0.89);
		}
		else
		{
			// A numeric TCarta scales both fits by that percentage; the preference must hold a
			// number when it is neither Auto nor Original.
			IntTcarta=Integer.parseInt(tcarta);
			
			if(Width()/(kz*1.056)*IntTcarta/100.0/oancho*oalto<(Height()-getStatusBarHeight())*kw/(1.07*tcartad)*IntTcarta/100.0)
				altoc=(int) (Width()/(kz*1.056)*IntTcarta/100.0/oancho*oalto);
			else altoc=(int) ((Height()-getStatusBarHeight())*kw*IntTcarta/(tcartad*107.0));
			if(!oland && disp43)
				if(Height()*1.0/Width() >= 1.85){
                    altoc=(int) (altoc*0.874);
                }
		}
		
		// Near-square landscape screens get cards 17% smaller.
		if(Width()>Height() && Width()*1.0/Height() < 1.45) altoc=(int) (altoc*0.83);
		
		if(tcarta.equals("Original")){
			if(altoc>313) altoc=313;
		}
		
		// The width follows from the height, the padding from the height, and the height is then
		// recomputed from the truncated width so both keep the drawable ratio: 248 gives width
		// 178, cpad 8 and a final height of 247.
		anchoc=(int) (altoc/oalto*oancho);
		
		cpad=(int) (altoc*0.035);
		altoc=(int) (anchoc/oancho*oalto);

		// Every card and placeholder bitmap is made here once at screen size; only drag images
		// decode card drawables again later.
		for(palo=0;palo<4;palo++) 
			bgrayf[palo]=bitgrayf(palo+1);
		
		for(valor=0;valor<pbaraja/4;valor++) 
			for(palo=0;palo<4;palo++) 		
				bcarta[valor][palo]=bitcarta(palo+1,valor+1);
		
		Bitmap bmGrayo = BitmapFactory.decodeResource(getResources(),R.drawable.gray);
		Paint p;
		p = new Paint();
		p.setFlags(Paint.FILTER_BITMAP_FLAG);

		Matrix m2=new Matrix();
		float h = (float) (anchoc/oancho);
		float w=(float) (altoc/oalto);
		m2.postScale(h,w);
		// The empty-column placeholder is drawn the same way at card size.
		bmGray = Bitmap.createBitmap(anchoc, altoc, bmGrayo.getConfig());

		Canvas canvas = new Canvas(bmGray);
		canvas.drawBitmap(bmGrayo, m2, p);
		
        RelativeLayout LayoutP = (RelativeLayout) findViewById(R.id.LayoutP);

		// Table colour by preference; 0 and unknown values give the default.
		switch(ctapete){
			case 1:
				color=Color.rgb(190, 190, 190);
                break;
			case 2:
				color=Color.rgb(35, 67, 118);
				break;
			case 3: 
				color=Color.rgb(55, 100, 67);
				break;
			case 4: 
				color=Color.rgb(90, 28, 49);
				break;
			case 5: 
				color=Color.rgb(92, 34, 33);
				break;
			default:
				color=Color.rgb(0, 128, 128);
		}
		
		LayoutP.setBackgroundColor(color);  
        
        // In landscape the bottom bar takes the (1-kw) share of the height and is 15% darker than
        // the table; in portrait it is hidden.
        int coloroscuro; //Oscurecer los colores de debajo de las estadisticas.
        if(oland)
        {
            findViewById(R.id.LayoutC).getLayoutParams().height=(int) ((1-kw)*(Height()-getStatusBarHeight()));

            coloroscuro=Color.rgb((int)(Color.red(color) * 0.85), 
	                (int)(Color.green(color) * 0.85), (int)(Color.blue(color) * 0.85));
		}
        else
        {
        	findViewById(R.id.LayoutC).setVisibility(View.GONE);
        	coloroscuro=color;
        }
        ((RelativeLayout) findViewById(R.id.LayoutC)).setBackgroundColor(coloroscuro);
        ((TextView) findViewById(R.id.textReparto)).setBackgroundColor(coloroscuro);
        ((TextView) findViewById(R.id.textMovimientos)).setBackgroundColor(coloroscuro);
        ((TextView) findViewById(R.id.textTiempo)).setBackgroundColor(coloroscuro);
        
		// A long press on the table opens the game menu.
		registerForContextMenu(LayoutP);
		
		int colortextcbr;
        if(cmarcador==1)
        	colortextcbr=Color.rgb(0, 0, 0);
        else
        	colortextcbr=Color.rgb(255, 255, 255);
        
		((TextView) findViewById(R.id.textReparto)).setTextColor(colortextcbr);
		((TextView) findViewById(R.id.textMovimientos)).setTextColor(colortextcbr);
		((TextView) findViewById(R.id.textTiempo)).setTextColor(colortextcbr);
		
		TSize=(int) Math.max(Width()*0.9, Height()-getStatusBarHeight())/36;
		// px is 0.21% of the usable height, the unit for the bottom bar's small margins and
		// paddings.
		double px=0.0021*(Height()-getStatusBarHeight());

		((TextView) findViewById(R.id.buttonUndo)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (TSize*0.7));
        if(oland)
        {
            ((Button) findViewById(R.id.buttonUndo)).getLayoutParams().height=(int) (TSize*1.25);
        }
        else
        {
            ((Button) findViewById(R.id.buttonUndo)).getLayoutParams().height=(int) (TSize*1.5);
        }
        ((Button) findViewById(R.id.buttonUndo)).getLayoutParams().width=TSize*5;
        
        ((TextView) findViewById(R.id.textReparto)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (TSize*0.6));
        ((TextView) findViewById(R.id.textMovimientos)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (TSize*0.6));
        ((TextView) findViewById(R.id.textTiempo)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (TSize*0.6));
        
        findViewById(R.id.imenu).setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams l_vistas=(RelativeLayout.LayoutParams) findViewById(R.id.imenu).getLayoutParams();
        Bitmap bmOriginal2 = BitmapFactory.decodeResource(getResources(), R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark);
        ka=bmOriginal2.getHeight();
        // ka is the bottom margin that centres the menu icon in the bar; a negative value means
        // the icon is taller than the bar.
        ka=(int) (((1-kw)*(Height()-getStatusBarHeight())-ka)/2); //Margen inferior para centrar el icono del menu

        if(Width()*1.0/Height()<1.85)
        {
            Boolean solapado=false;
            // In landscape the icon must fit in the space right of the last column; otherwise it
            // counts as overlapping and is moved.
            if(oland)
            {
                //Espacio libre a la derecha de la ultima columna de cartas
                int Width1=Width()-anchoc-(int) ((Width()-( 8*(anchoc+cpad)+cpad))/(8+1.0)*8+7*(anchoc+cpad));
                if(Width1<bmOriginal2.getHeight())
                    solapado=true;
            }

            if (((mostmp && mosmov) || pundo || oland==false) && !solapado)
            {
	        	if(oland)
                {
                    if(ka>=0)
	        		{
	        			((RelativeLayout.LayoutParams) findViewById(R.id.imenu).getLayoutParams()).setMargins(0, 0, 0, ka);
	        		}
	        		else
	        			if(kw<1.0)
                            ((RelativeLayout.LayoutParams) findViewById(R.id.imenu).getLayoutParams()).setMargins(0, 0, 0, (int) ((Height()-getStatusBarHeight())*(1-kw)));
	        	}
            }
            else
                ((RelativeLayout.LayoutParams) findViewById(R.id.imenu).getLayoutParams()).setMargins(0,0,(Width()-bmOriginal2.getHeight())/2,(int) ((Height()-getStatusBarHeight()-bmOriginal2.getHeight())-(Height()-getStatusBarHeight())*0.012));
        }
        	        
        else
        {
        	if(oland==true)
        	{
	        	if(ka>=0)
				{
        			((RelativeLayout.LayoutParams) findViewById(R.id.imenu).getLayoutParams()).setMargins(0, 0, 0, ka);
				}
        		else
                    if(kw<1.0)
                        ((RelativeLayout.LayoutParams) findViewById(R.id.imenu).getLayoutParams()).setMargins(0, 0, 0, (int) ((Height()-getStatusBarHeight())*(1-kw)));
        	}
		}


        Depuracion2("Mll_w_h:"+Width()+" "+Height()+" "+ka+" "+bmOriginal2.getHeight()+" "+(int) (( (1-kw)*(Height()-getStatusBarHeight()) )),false);
        
        // Only the table gets the touch listener here; card views get both listeners as they are
        // created.
        findViewById(R.id.LayoutP).setOnTouchListener(this);
		
        // The undo stack and history start empty; nuevo2 or onResume read the history.
        undo=null;jugada=null;
        		
		// carta must hold its 52 objects before any deal or load, since both only change their
		// fields or reorder them.
		for(palo=0;palo<pbaraja;palo++)
			carta[palo]=new tcarta(0,0); //Inicializar vector cartas.
        
        int numpos=4;
        if(oland==false && disp43==false)
        {
	        numpos=8;
        }
        
        int FilaCartasm=0;
		// In portrait without the two-row split, cells and foundations move down by a third of the
		// height left after two card heights, the padding, a text line and fifteen 0.26-card
		// steps, while dcarmes moves the columns by two thirds.
		if(oland==false && disp43==false)
		{
			int ibarramenu=TSize;
			int tottc=(int) ((Height()-getStatusBarHeight())*kw-(2*altoc)-5*cpad-ibarramenu-altoc*0.26*(pbaraja/4+2));
			FilaCartasm=tottc/3;
		}
		else
			FilaCartasm=0;
		
		if(mostmp==false) 
			findViewById(R.id.textTiempo).setVisibility(View.GONE);
		else
			((TextView) findViewById(R.id.textTiempo)).setPadding((int) (px*15), 0,cpad,  (int) (px*6));


		if(mosmov==false) 
			findViewById(R.id.textMovimientos).setVisibility(View.GONE);
		else
		{
			l_vistas=(RelativeLayout.LayoutParams) findViewById(R.id.textMovimientos).getLayoutParams();
			l_vistas.setMargins(0,0,0,(int) (px*6.0+TSize*0.75*(mostmp?1:0)));
			((TextView) findViewById(R.id.textMovimientos)).setPadding((int) (px*15), 0, cpad, 0);
		}

		if(pundo==true){
			RelativeLayout.LayoutParams l_vistas2;
			l_vistas2=(RelativeLayout.LayoutParams) findViewById(R.id.buttonUndo).getLayoutParams();
	        // The undo button keeps a right margin of 2 or 2.4 text sizes, which calcrep mirrors
	        // when placing the label.
	        if(Height()*1.0/Width() >= 1.85) l_vistas2.setMargins(0, 0, TSize*2, (int) (px*7.0));
	        else l_vistas2.setMargins(0, 0, (int) (TSize*2.4), (int) (px*7.0));
		}
		else{
			findViewById(R.id.buttonUndo).setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.textReparto)).setPadding(cpad*2, 0,cpad*2,  (int) (px*6.0));
		
		// Each column gets 19 views; the id column*100+row is the location code that onClick,
		// onTouch and click decode.
		for(valor=0;valor<8;valor++)
            for(palo=0;palo<pbaraja/4+2*3;palo++)
            { //Cada una de las cartas
            	Icartasm[valor][palo]=new ImageView(this);
            	LayoutP.addView(Icartasm[valor][palo]);
	    		Icartasm[valor][palo].getLayoutParams().width=anchoc+cpad*2;
	    		Icartasm[valor][palo].getLayoutParams().height=altoc+cpad*2;
	    		Icartasm[valor][palo].setOnClickListener(this);
	    		Icartasm[valor][palo].setOnTouchListener(this);
	    		Icartasm[valor][palo].setScaleType(ImageView.ScaleType.MATRIX);
	    		Icartasm[valor][palo].setId(valor*100+palo);
            }
		// Gap between cells and foundations, at most four paddings.
		int sepos=(int) ((Width()/2-anchoc*4)/4.5); //Separacion entre cartas
		if(sepos>cpad*4)
			sepos=cpad*4;
		
		for(palo=0;palo<4;palo++) 
		{
			Icextra[palo]=new ImageView(this);
			LayoutP.addView(Icextra[palo]);
			Icextra[palo].getLayoutParams().width=anchoc+cpad*2;
			Icextra[palo].getLayoutParams().height=altoc+cpad*2; 
			l_vistas=(RelativeLayout.LayoutParams) Icextra[palo].getLayoutParams();
			
			int posx;
			// In the two-row portrait layout cells take the x of the four column slots from the
			// right; otherwise cells run left to right with index 3 leftmost, and foundations
			// start at the right edge with foundation 0 rightmost.
			if(oland==false && disp43==true)
				posx=(int) ((Width()-( numpos*(anchoc+cpad)+cpad))/(numpos+1.0)*(numpos-palo)+(numpos-palo-1)*(anchoc+cpad));
			else
				posx=sepos-cpad+(anchoc+sepos)*(3-palo);
	        	
	        if(oland==false && disp43==true)
	        	carexty[palo]=(int) (Height()-getStatusBarHeight()-(TSize*0.75*2.0+px*6.0)-altoc-cpad*3);
	        else
	            carexty[palo]=cpad+FilaCartasm;
	        carextx[palo]=posx;
	        l_vistas.setMargins(posx,carexty[palo],0,0);
	        Icextra[palo].setLayoutParams(l_vistas);
	        Icextra[palo].setPadding(cpad, cpad, cpad, cpad);
	            
          Icextra[palo].setOnClickListener(this);
          Icextra[palo].setOnTouchListener(this);
          Icextra[palo].setId(3000+palo);
		}
		
		// Cells and the row 0 base of each column get the table-coloured background; other rows
		// start transparent.
		for(palo=0;palo<4;palo++) 
            setBackgroundEmpty(Icextra[palo],true);
		
		for(valor=0;valor<8;valor++)
	        for(palo=0;palo<pbaraja/4+2*3;palo++) 
	        	if(palo==0)
	                  setBackgroundEmpty(Icartasm[valor][palo],true); //Solo la base del monton
	            else
	            	  setBackgroundEmpty(Icartasm[valor][palo],false);
		
		int sepos2;
		
		for(palo=0;palo<4;palo++)  
		{
			Icartasf[palo]=new ImageView(this);
			LayoutP.addView(Icartasf[palo]);
			Icartasf[palo].getLayoutParams().width=anchoc+cpad*2;
			Icartasf[palo].getLayoutParams().height=altoc+cpad*2; 
			l_vistas=(RelativeLayout.LayoutParams) Icartasf[palo].getLayoutParams();

			if(oland==false && disp43==true)
				sepos2=(int) ((Width()-( numpos*(anchoc+cpad)+cpad))/(numpos+1.0)*(numpos-palo)+(numpos-palo-1)*(anchoc+cpad));
			else
				sepos2=Width()-cpad-(anchoc+sepos)*(1+palo);
		  	l_vistas.setMargins(sepos2,cpad+FilaCartasm,0,0);
		  	
		  	cartafx[palo]=sepos2;
		  	cartafy[palo]=cpad+FilaCartasm;
		  	Icartasf[palo].setLayoutParams(l_vistas);
		  	Icartasf[palo].setPadding(cpad, cpad, cpad, cpad);
            
          Icartasf[palo].setOnClickListener(this);
          Icartasf[palo].setOnTouchListener(this);
          Icartasf[palo].setId(2000+palo);
		}
		// The bottom bar, menu icon and labels are raised above the card views added before them.
		findViewById(R.id.LayoutC).bringToFront();
		findViewById(R.id.imenu).bringToFront();
		((TextView) findViewById(R.id.textReparto)).bringToFront();
		((TextView) findViewById(R.id.textMovimientos)).bringToFront();
		((TextView) findViewById(R.id.textTiempo)).bringToFront();

		
		LayoutP.requestLayout();
		LayoutP.invalidate();

		// The drag image is added after every card view, so it is drawn above them.
		Imover=new ImageView(this);
		LayoutP.addView(Imover);
		Imover.setScaleType(ImageView.ScaleType.MATRIX);
		Imover.setVisibility(View.GONE);
		
		// Rootncartas is the card count that graba("Root") writes in onPause and salir resets to
		// 0; at 0 there is no interrupted game and one starts here, otherwise onResume restores
		// it.
		if(rootncartas==0)
		{
			nuevo(cargarpartida);
			if(cargarpartida)
			{
				// A load requested at launch zeroes the main slot's card count afterwards, so the
				// same saved game is not loaded again.
				carga("");
				SharedPreferences.Editor editor=settings.edit();
	            editor.putInt("ncartas",0);
	            editor.commit();
			}
			cargar=false;
		}
		
		else cargar=true;
		
		salir=false;

		((ImageView)findViewById(R.id.imenu)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openContextMenu(findViewById(R.id.LayoutP));
			}
		});

		// The undo button takes back one entry with a full redraw.
		findViewById(R.id.buttonUndo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(pundo)
					deshacer(true);
			}
		}); 
		
		// Tapping the deal label shows that deal's statistics.
		findViewById(R.id.textReparto).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				estadisticas();
			}
		}); 

	}
	
	/**
	 * Reverses the newest undo entry by its source and destination codes. Foundations keep only
	 * counts, so a card leaving one is found again in carta by value and suit before maxf drops.
	 * Entries of an automatic batch chain on, and movs comes from the entry ending the chain.
	 * primera true redraws and sounds; any exception ends the step silently.
	 */
	void deshacer(boolean primera)
	{ try{
		if (undo!=null)
		{
			boolean areshacer = false;
			
			if (primera)
			 {borrasel();borrarec();}
			
			if (undo.de<1000 && undo.a>=2000 && undo.a<3000) //desde monton/mazo a final
			{
			    int j;
				for (j=0;j<pbaraja;j++)
				  if (carta[j].valor==maxf[undo.a-2000] && carta[j].palo==undo.a-2000+1)
				{
                    cartam[undo.de/100][ncm[undo.de/100]]=carta[j];
				}
				maxf[undo.a-2000]--;
				ncm[undo.de/100]++;
				if (undo.num>1) //Es una super
				areshacer=true;
			} else if (undo.de<1000 && undo.a<1000) //Desde monton/manzo a monton/manzo
			{
                // Column to column: the num cards at the end of the destination return to the end
                // of the source, each looked up again in carta.
                ncm[undo.a/100]=ncm[undo.a/100]-undo.num;
				int j,k;
                for (j=0;j<undo.num;j++)
				{
					for (k=0;k<pbaraja;k++)
				    if (carta[k].valor==cartam[undo.a/100][ncm[undo.a/100]+j].valor && carta[k].palo==cartam[undo.a/100][ncm[undo.a/100]+j].palo)
				{
                        cartam[undo.de/100][ncm[undo.de/100]+j]=carta[k];
				}
			}
                                ncm[undo.de/100]=ncm[undo.de/100]+undo.num;
			}else if (undo.de>=2000 && undo.de<3000 && undo.a<1000) //Desde final a monton/manzo
			{
                ncm[undo.a/100]--;
				maxf[undo.de-2000]++;
			}else if (undo.de>=2000 && undo.de<3000 && undo.a>=3000) //Desde final a extra
			{
				// Foundation to cell: the cell is emptied and the foundation count raised again.
				carext[undo.a-3000]=cartacero;
				maxf[undo.de-2000]++;
			}else 
			if (undo.de>=3000 && undo.a>=2000 && undo.a<3000) //desde extra a final
			{
				int k;
				for (k=0;k<pbaraja;k++)
				  if (carta[k].valor==maxf[undo.a-2000] && carta[k].palo==undo.a-2000+1)
				{
                    carext[undo.de-3000]=carta[k];
				}

				maxf[undo.a-2000]--;
				if (undo.num>1) //Es una super
				areshacer=true;
			}	
			else
			if (undo.de<1000 && undo.a>=3000) //desde monton/mazo a extra
            {cartam[undo.de/100][ncm[undo.de/100]]=carext[undo.a-3000];
				carext[undo.a-3000]=cartacero;
				ncm[undo.de/100]++;
			}else if (undo.de>=3000 && undo.a<1000) //desde Extra a monton/mazo
			{
				carext[undo.de-3000]=cartam[undo.a/100][ncm[undo.a/100]-1];
                ncm[undo.a/100]--;
            }else if (undo.de>=3000 && undo.a>=3000) //desde extra1 a extra2
			{
				carext[undo.de-3000]=carext[undo.a-3000];
				carext[undo.a-3000]=cartacero;
			}	
			
			// The entry that ends a chain holds the move count from before the whole batch.
			if (!areshacer) movs = undo.movs;
			undo=undo.ant;
			// After each step an entry whose source code is 999 is also skipped.
			if (undo!=null)
			 if (undo.de==999) //Los repartos se saltan
                undo=undo.ant;
			
			if (areshacer) {deshacer(primera);}else
             {   
            		if (primera)
            		{
            	      dcarf(false);
					  dcarmes();
					  dcarextra();
		              psonido(R.raw.pasar);
		              partida();
            		}
            		}
		
		} }catch(Exception e ) {}
	} 
	        
	/**
	 * Reads the display, input and rule preferences; the defaults here apply when no value was
	 * ever stored.
	 */
	public void cargaconf()
	{
		SharedPreferences bgp = getSharedPreferences("Cartablanca", 0);
		pundo = bgp.getBoolean("PUndo", true);
		sonido = bgp.getBoolean("sonido", true);
		mostmp = bgp.getBoolean("mostmp", true);
		mosmov = bgp.getBoolean("mosmov", true);
		mosrep = bgp.getBoolean("mosrep", true);
		ctapete = bgp.getInt("ctapete", 0);
		cmarcador = bgp.getInt("cmarcador", 0);
		uclick =  bgp.getBoolean("uclick", false);
        dclickfinal = bgp.getBoolean("dclickfinal", true);
		dclickextra = bgp.getBoolean("dclickextra", true);
		dclickesc = bgp.getBoolean("dclickesc", true);	
		subirauto = bgp.getBoolean("subirauto", false);	
		
	    // tnumrep is stored as an int and widened to the long field.
	    tnumrep= bgp.getInt("PTnumrep", 1000000);
	    
		pirresoluble = bgp.getBoolean("PIrresoluble", false);
		pvacia = bgp.getBoolean("PVacia", true);
		pcols = bgp.getBoolean("PCols", true); 
		prepetir = bgp.getInt("PRepetir", 3);
		pcfinal1 = bgp.getBoolean("PCfinal1", true);
    	pcsuper1 = bgp.getBoolean("PCsuper1", true);

	}    
	
	/**
	 * Restores a game saved by graba under prefix jug; a zero card count only shows a toast. Card
	 * objects are rebuilt in carta first and columns and cells then point at matching carta
	 * objects, so value-and-suit lookups keep working. The board is redrawn with the saved
	 * selection in blue and hint in cyan and magenta, then checked for a win or lost position.
	 */
	public void carga(String jug)
	{ 
		SharedPreferences bg = getSharedPreferences("Cartablanca", 0);
		int i,j,k,i2;
        if (bg.getInt(jug+"ncartas", 0)==0) {
            showToast(getString(R.string.nocarga));
        } else {
		demostracion = bg.getBoolean(jug+"demostracion",false);
		for (i=0;i<pbaraja;i++)
	    {
		carta[i].valor = bg.getInt(jug+"cartavalor"+i, 0);
        carta[i].palo = bg.getInt(jug+"cartapalo"+i, 0);
        
	    }
        for (j=0;j<4;j++)
		{
            maxf[j] = bg.getInt(jug+"maxf"+j, 0);
            // Each cell starts empty and is filled only when the stored value and suit match a
            // card in carta.
            carext[j]=cartacero;
			int valor, palo;
			valor=bg.getInt(jug+"carextvalor"+j, 0);
            palo=bg.getInt(jug+"carextpalo"+j, 0);
		    for (k=0;k<pbaraja;k++)
		   {
				if (palo==carta[k].palo && valor==carta[k].valor)
                    carext[j]=carta[k];
		   	}
		}
		

		for (i=0; i<8; i++)
        {
            ncm[i] = bg.getInt(jug+"ncm"+i, 0);
            for (int l=0;l<ncm[i];l++)
			{
				int valor, palo;
				valor=bg.getInt(jug+"cartam"+i+"valor"+l, 0);
				palo=bg.getInt(jug+"cartam"+i+"palo"+l, 0);
		    for (k=0;k<pbaraja;k++)
			{
		   if (palo==carta[k].palo && valor==carta[k].valor)
			{
                    cartam[i][l]=carta[k];
                }
				
			}
		}
		}
        
       	recm = bg.getInt(jug+"recm", -1);
		recc = bg.getInt(jug+"recc", -1);
		recd = bg.getInt(jug+"recd", -1);
		// Missing selection keys default to 0, which is column 0 row 0.
		selm = bg.getInt(jug+"selm", 0);	
		selc = bg.getInt(jug+"selc", 0);
		movs = bg.getInt(jug+"movs", 0);
		numrep = bg.getLong(jug+"numrep", 0);
		tiempo = bg.getInt(jug+"tiempo", 0);
		pundo = bg.getBoolean(jug+"pundo",false);
		
		int lc;
		 lc = bg.getInt(jug+"undocount", 0);
         tundo u;
         u=null;
		 // Entries were saved head first at index 0, so building from the last index back leaves
		 // index 0 at the head again.
		 for(int il =lc-1; il>=0;il--)
		 {
			 tundo l = new tundo(-1, -1, -1, -1, null);
			 l.de=bg.getInt(jug+"undode"+il, -1);
	         l.a=bg.getInt(jug+"undoa"+il, -1);
	         l.num=bg.getInt(jug+"undonum"+il, -1);
	         l.movs=bg.getInt(jug+"undomovs"+il, -1);
             l.ant=u;
             u=l;
		 }
		 undo= u;
		 
		pcfinal1 = bg.getBoolean(jug+"pcfinal1", true);
    	pcsuper1 = bg.getBoolean(jug+"pcsuper1", true);
		
		pcols = bg.getBoolean(jug+"pcols", true);
		pvacia = bg.getBoolean(jug+"pvacia", true);
		pnuevo = bg.getBoolean(jug+"pnuevo", false);
		
		// The cover is hidden after 500 ms in both cases; a saved pnuevo also releases the input
		// block then.
		if (pnuevo)
			HandlerI.postDelayed(	new Runnable() {
	            public void run() {
	            	findViewById(R.id.blackLayout).setVisibility(View.GONE);
	            	pnuevo=false;
	            }
	        }, 500);        
		else
			HandlerI.postDelayed(	new Runnable() {
	            public void run() {
	            	findViewById(R.id.blackLayout).setVisibility(View.GONE);
	            }
	        }, 500);        
		if (numrep>0)
		{	
		((TextView)findViewById(R.id.textReparto)).setText(stnumreparto()+numrep);
		calcrep();
		} 
		else{findViewById(R.id.textReparto).setVisibility(View.GONE);}
        
        dcarmes();
        // One-tap mode keeps no selection, so a saved one is dropped.
        if (uclick)
        {
            selm=-1;selc=-1;
        }
        else if (selm!=-1)
        {
			if (selc!=-1)
			{
			   for (i2=selc;i2<ncm[selm];i2++)
                 setBackgroundColor(Icartasm[selm][i2], Color.BLUE, selm, i2);
			}
            else if (selm>=1000)
            {
                setBackgroundColor(Icextra[selm/1000-1],Color.BLUE, -1, -1);
                Icextra[selm/1000-1].bringToFront();
                RelativeLayout v = (RelativeLayout)findViewById(R.id.LayoutP);
                v.requestLayout();
                v.invalidate();
            }
            else
                setBackgroundColor(Icartasf[selm/100-1], Color.BLUE, -1, -1);
        }
        if (recm!=-1)
        {
            if (recc!=-1)
            {
                for (i2=recc;i2<ncm[recm];i2++)
                setBackgroundColor(Icartasm[recm][i2], Color.CYAN, recm,i2);
            }
            else if (recm>=1000)
            {
                setBackgroundColor(Icextra[recm/1000-1],Color.CYAN, -1, -1);
                Icextra[recm/1000-1].bringToFront();
                RelativeLayout v = (RelativeLayout)findViewById(R.id.LayoutP);
                v.requestLayout();
                v.invalidate();
            }
            else
                setBackgroundColor(Icartasf[recm/100-1], Color.CYAN, -1, -1);
        }
		if ((recd>=0) && (recd<10))
		{
			if (ncm[recd]>0)
		setBackgroundColor(Icartasm[recd][ncm[recd]-1], Color.MAGENTA, recd, ncm[recd]-1);
			else
		setBackgroundColor(Icartasm[recd][0], Color.MAGENTA, recd, 0);
		}
		else
		if (recd>=1000)
		{
                setBackgroundColor(Icextra[recd/1000-1],Color.MAGENTA, -1, -1);
                Icextra[recd/1000-1].bringToFront();
                RelativeLayout v = (RelativeLayout)findViewById(R.id.LayoutP);
                v.requestLayout();
                v.invalidate();
        }
		else if (recd>=100)
		    setBackgroundColor(Icartasf[recd/100-1], Color.MAGENTA, -1, -1);
        
        dcarf(false);
		dcarextra();

        if (pundo)
        	findViewById(R.id.buttonUndo).setVisibility(ImageView.VISIBLE);
        else
        	findViewById(R.id.buttonUndo).setVisibility(ImageView.GONE);
        puntos();
		partida();
	    boolean todoalto = true;
	    for (k=0;k<4;k++)
             if (maxf[k]<pbaraja/4)
        	  todoalto=false;
        
		 // A finished saved game is reported with val false, so loading it counts nothing a second
		 // time.
		 if (!(alertDialog !=null && alertDialog.isShowing()))
		   if (todoalto) ganpar(false,true, false);else  
           esfinal(false, true);
        
	}
	}
	
    /**
     * Turns on demo mode, which blocks input, and starts the automatic play loop.
     */
    public void demo()
    {
        demostracion = true;
        JugDemo();
    }
    
    /**
     * Saves the current game under prefix jug, asking first when that slot already holds one.
     * Overwriting counts the replaced game as a loss through ganpar under the stored "numrep";
     * since ganpar stops the clock, a new timer starts when play goes on. sale exits after saving.
     */
    public void grabar(final String jug, final boolean sale)
    {
        SharedPreferences bg = getSharedPreferences("Cartablanca", 0);
		// This reads the "ncartas" key under the same prefix. A nonzero count asks before
		// overwriting; cancelling saves nothing.
		int c = bg.getInt(jug+"ncartas", 0);
        if (c != 0)
        {
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.yagrabada));
		    builder.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
  	    	@Override
  	    	public void onClick(DialogInterface dialog, int which) {
  	    		
  	    		ganpar(true,false,true);
		    	graba(jug);
  	    		if (sale) salir();
  	    		else {timer = new Timer(); timer.schedule(new MyTimerTask(), 1000L, 1000L);}
  	    	}
  	    });
		     // Cancel leaves the saved game and the running timer as they are.
		     builder.setNeutralButton(getString(R.string.cancelar), null);
		    if (!isFinishing())
		    {
		    builder.show();
		    }
		} else
        {
			graba(jug);
			if (sale) salir();
        } 
    }

    /**
     * Writes the whole game under prefix jug: card fields, foundation counts, cells and columns by
     * value and suit, hint, selection, counters, flags and the undo stack with undocount entries,
     * head at index 0. ncartas is written as 52 and is what carga and onCreate test for a saved
     * game.
     */
    public void graba(String jug)
	{
		SharedPreferences bg = getSharedPreferences("Cartablanca", 0);
		SharedPreferences.Editor editor = bg.edit();
		int i, k;
		editor.putBoolean(jug+"demostracion",demostracion);

		editor.putInt(jug+"ncartas", pbaraja);
		for (k=0;k<4;k++)
		{
			editor.putInt(jug+"maxf"+k, maxf[k]);
			editor.putInt(jug+"carextvalor"+k, carext[k].valor);
			editor.putInt(jug+"carextpalo"+k, carext[k].palo);
		}		
		
		for (i=0;i<pbaraja;i++)
		{
			editor.putInt(jug+"cartavalor"+i, carta[i].valor);
				editor.putInt(jug+"cartapalo"+i, carta[i].palo);
		}	
		
		for (i=0;i<8;i++)
		{
			editor.putInt(jug+"ncm"+i, ncm[i]);
	for (k=0;k<ncm[i];k++)
    {
		editor.putInt(jug+"cartam"+i+"valor"+k, cartam[i][k].valor);
		editor.putInt(jug+"cartam"+i+"palo"+k, cartam[i][k].palo);
    }
		}		
		editor.putInt(jug+"recm", recm);	
		editor.putInt(jug+"recc", recc);
		editor.putInt(jug+"recd", recd);
		
		editor.putInt(jug+"pbaraja", pbaraja);	
		editor.putInt(jug+"selm", selm);
		editor.putInt(jug+"selc", selc);
		editor.putInt(jug+"movs", movs);
		editor.putLong(jug+"numrep", numrep);
		editor.putInt(jug+"tiempo", tiempo);

		editor.putBoolean(jug+"pundo",pundo);
        k=0;
        tundo u = undo;
		while (u!=null)
		{
			editor.putInt(jug+"undode"+k, u.de);
			editor.putInt(jug+"undoa"+k, u.a);
			editor.putInt(jug+"undonum"+k, u.num);
			editor.putInt(jug+"undomovs"+k, u.movs);
               k++;
            u=u.ant;
        }
		editor.putInt(jug+"undocount", k);
		
		editor.putBoolean(jug+"pcfinal1", pcfinal1);
    	editor.putBoolean(jug+"pcsuper1", pcsuper1);
		
		
		editor.putBoolean(jug+"pcols", pcols);
		editor.putBoolean(jug+"pvacia", pvacia);
		
		editor.putBoolean(jug+"pnuevo", pnuevo);
		
		// commit writes synchronously and returns once the values are stored.
		editor.commit();
		}

    /**
     * Works out a recommended move and stores it in recm/recc/recd (source, first card index, destination).
     * Columns are 0..7, foundations are 100 * suit and reserve cells are 1000 * (cell + 1).
     * The source is highlighted in cyan and the destination in magenta.
     */
    public void recomienda(){
        borrasel();
        borrarec();
        // cant and cantc keep the longest run chosen for an empty column and the size of its
        // column, for the tie-break.
        int cant=-1,cantc=-1;
        //Look for a sequence that can go onto another column or into an empty one (for empty columns the longest sequence, on a tie the one from the column with fewer cards)
        for(int j=0;j<8;j++){
            if(ncm[j]>0) {
                // ic ends at the first card of the ordered run at the end of column j.
                int i,ic=ncm[j]-1;
                for (i=ncm[j]-1;i>=0;i--) {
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
                    // Each empty column other than the target doubles the capacity plus one: two
                    // free cells and one such column give movc 2*2+1 = 5, so a run of up to six
                    // cards can move.
                    for (i = 0; i < 8; i++) {
                        if (ncm[i] == 0 && i != k)
                            movc += movc + 1;
                    }
                    if(ncm[k]==0){
                        // ic != 0 skips moving a whole column into an empty one, which would leave
                        // the position as it was.
                        if (ncm[j] - ic - 1 <= movc && ncm[j]-1-ic>=0 && ic != 0 && (ncm[j] - ic > cant || ((ncm[j] - ic == cant && ncm[j] < cantc)))) {
                            recm = j;
                            recc = ic;
                            recd = k;
                            cant = ncm[j] - ic;
                            cantc = ncm[j];
                        }
                    }
                    else {
                        if (ncm[j] - ic - 1 <= movc && cartam[j][ic].valor == cartam[k][ncm[k] - 1].valor - 1 && (cartam[j][ic].palo > 2 || cartam[k][ncm[k] - 1].palo > 2) && (cartam[j][ic].palo < 3 || cartam[k][ncm[k] - 1].palo < 3)) {
                            recm = j;
                            recc = ic;
                            recd = k;
                        }
                    }
                }
            }
        }
        // A cell card that fits a column top replaces any column hint found above.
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
                            // Among columns whose run is longer than movc+1 cards, the one with
                            // fewest cards gives its top movc+1 cards: with movc 1 and an
                            // eight-card column whose run starts at row 3, recc is 8-1-1 = 6,
                            // moving rows 6 and 7.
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
            // Depth k runs from 1 to the count of free places; each test sends only the top card
            // to the last free cell found, and recd stays -1 when every cell is full, to be filled
            // with an empty column below.
            for(int k=1;k<=movc;k++) {
                if(recm==-1) {
                    //A card k places below the top of a column can go to its foundation: move the top card to a free reserve cell
                    for (int j = 0; j < 8; j++) {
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
            // esfinal with n true may still leave a hint from its own checks and shows no dialog.
            esfinal(true,false);
        }
        Depuracion2("Rec_4:"+recm,false);
        //For moving cards to foundation
        for(int j=0;j<8;j++){
            // A column card ready for its foundation replaces any hint except one from a cell; a
            // ready cell card, checked next, replaces anything.
            if(ncm[j]>0 && recm<1000) {
                if (cartam[j][ncm[j] - 1].valor == maxf[cartam[j][ncm[j] - 1].palo - 1] + 1) {
                    recm = j;
                    recc = ncm[j] - 1;
                    recd = 100 * cartam[j][ncm[j] - 1].palo;
                }
            }
        }
        Depuracion2("Rec_5:"+recm,false);
        for (int i = 0; i < 4; i++) {
            if (carext[i].valor > 0) {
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
                Icextra[(recm / 1000) - 1].bringToFront();
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.LayoutP);
                layout.requestLayout();layout.invalidate();
            }

        }
        //Highlight the destination
        if(recd!=-1){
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
        // Result code 100 carries anuncioi back; zeroing Rootncartas and setting salir before
        // finish keep onPause from saving the game again, so the next launch starts fresh.
        setResult(100,i);
        SharedPreferences settings = getSharedPreferences("Cartablanca", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("Rootncartas",0);
        editor.commit();
        salir=true;
        finish();
    }

    /**
     * Back asks whether to save: Yes saves to the main slot and exits, No counts the game as lost
     * and exits, Cancel keeps playing; nothing happens while pnuevo is set, and a demo exits at
     * once.
     */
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
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Plays only with sound on and the ringer in normal mode, at the music stream's volume as a
     * fraction of its maximum, so 7 of 15 gives about 0.47.
     */
    protected void psonido(int idsonido){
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
                // instead and released when playback completes or fails.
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
                            mp.release();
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



    /**
     * Finds the current deal in the history list and shows games, wins and losses, where losses
     * are games minus wins; a deal not yet recorded only gets a toast.
     */
    public void estadisticas(){
        //Look for the current game number and show its statistics
        recordutils.tjugada jugada = this.jugada;
        boolean ok=false;
        while(jugada != null && ok==false){
            if(jugada.juego==numrep)ok=true;
            else jugada=jugada.ant;
        }
        if(!ok)showToast(getString(R.string.noest));
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.jugadas)+" "+jugada.num+"\n"+getString(R.string.ganadas)+" "+jugada.gan+"\n"+getString(R.string.perdidas)+" "+(jugada.num-jugada.gan)
                    )
                    .setTitle(getString(R.string.estjuego)+" "+numrep).setCancelable(false)
                    .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
            alertDialog = builder.create();
            if (!isFinishing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * The undo item here takes back every entry, calling deshacer without redraws and redrawing
     * once at the end.
     */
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
            // The options screen returns to onActivityResult with request code 100.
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

    /**
     * After the options screen the activity restarts itself with the same screen extras so the new
     * preferences lay it out from scratch; the game survives because onPause saved it as "Root"
     * and the new instance restores it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extras;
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

    /**
     * Puts back a card being dragged, writes the history list head first with jugadacount entries,
     * dismisses any dialog, drops pending delayed jobs and, unless exiting, saves the game to the
     * "Root" slot and marks it for reload; the clock stops until onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        int i;
        if(mov!=-1){
            if(movida){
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
        HandlerI.removeCallbacksAndMessages(null);
        if(!salir) {//Si no está saliendo grabo en Root la partida
            graba("Root");
            cargar = true;
        }
        if(timer!=null) {//cancelación del temporizador en éste onPause
            timer.cancel();
            timer=null;
        }
    }

	/**
	 * Rebuilds the history list from the keys onPause wrote, from the last index back so index 0
	 * ends at the head.
	 */
	protected void cargajugada() {
		SharedPreferences settings = getSharedPreferences("Cartablanca", MODE_PRIVATE);
		recordutils.tjugada ant=null;
		for(int i=settings.getInt("jugadacount", 0)-1;i>=0;i--) {
			recordutils.tjugada r=new recordutils.tjugada(-1L, -1, -1, null);
			r.juego=settings.getLong("jugadajuego"+i, -1L);
			r.num=settings.getInt("jugadanum"+i, -1);
			r.gan=settings.getInt("jugadagan"+i, -1);
			r.ant=ant;
			ant=r;
		}
		jugada=ant;
	}
	
	/**
	 * Reloads the "Root" game and the history when cargar is set, then starts the clock.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (cargar) {
			carga("Root");
			cargajugada();
			Depuracion2("onResume_jug",true);
		}
		// A new Timer each time, because a cancelled Timer cannot schedule again; the first tick
		// comes after one second.
		timer = new Timer();
		myTimerTask = new MyTimerTask();
		timer.schedule(myTimerTask, 1000L, 1000L); 

	}

	/**
	 * The menu is not built while a new game appears; the statistics item shows only for a
	 * numbered deal.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {

		if (!pnuevo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_partida_cb, menu);
			if (numrep>0) {
				menu.findItem(R.id.estjuego).setTitle(getString(R.string.estjuego)+" "+numrep);
				menu.findItem(R.id.estjuego).setVisible(true);
			}
			menu.findItem(R.id.recomienda).setVisible(true);
			menu.findItem(R.id.opciones).setVisible(true); 

			omenu=menu;
		}
	}

	/**
	 * The hardware menu key opens the same context menu as the menu icon.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			RelativeLayout LayoutP=(RelativeLayout)findViewById(R.id.LayoutP);
			if (LayoutP.getVisibility()==View.VISIBLE) {
				this.openContextMenu(LayoutP);			
			}
			return true;
		} else 
			return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Moves the top card of a column into an empty cell; nfila must be the top row. Highlights
	 * from nfila on are cleared in every case, and ponnivel decides whether a refusal sounds the
	 * error.
	 */
	public boolean montonextra(int columna,int nfila,int nextra,boolean ponnivel) {
		//Meter la última carta de un montón en una casilla extra
		int i;
		for (i=nfila;i<ncm[columna];i++) {
			setBackgroundEmpty(Icartasm[columna][i], i == 0);

		}
		if ((nfila==ncm[columna]-1) && (carext[nextra].valor==0)) {
			undo = new tundo(columna*100, 3000+nextra, 1, movs, undo);
			carext[nextra]=cartam[columna][nfila];
			ncm[columna]=nfila;
			movs++;
			partida();
			dcarextra();
			psonido(R.raw.echar);
			if (subirauto)
				ad1();
			esfinal(false,true);
			return true;
		} else {
			if (ponnivel)
				psonido(R.raw.error);
			return false;
		}

	}
	
	/**
	 * Moves the cards of column montorig from row desde to the end onto column aonde. lext counts
	 * how many cards besides the first can be parked meanwhile: with pvacia the free cells,
	 * doubled plus one per empty column other than the target, and with pcols cards that can rest
	 * on other column tops. The target must be empty or accept the first card.
	 */
	public void muevemonton(int montorig,int desde,int aonde) {
		int i,j,k,last;
		int lext=0,lcols=0,lcolsant=0;
		// bloqueada marks columns that cannot hold parked cards: source, target, empty columns
		// already counted, and each column once it has been used.
		boolean bloqueada[]=new boolean[8];
		for (i=desde;i<ncm[montorig];i++) {
			setBackgroundEmpty(Icartasm[montorig][i], i == 0);
		}
		for (i=0;i<8;i++) {
			if (i!=aonde && i!=montorig)
				bloqueada[i]=false;
			else
				bloqueada[i]=true;
		}
		if (pvacia) {
			for (i=0;i<4;i++) {
				if (carext[i].valor==0)
					lext++;
			}
			// Cada columna vacía duplica los huecos disponibles
			for (i=0;i<8;i++) {
				if (ncm[i]==0 && i!=aonde) {
					// One free cell and two empty columns take lext through 1, 3 and 7, allowing
					// eight cards.
					lext=lext+lext+1;
					bloqueada[i]=true;
				}
			}
			
		} 
		if (pcols) {
			// Cartas que se pueden apoyar de paso en otras columnas
			last=ncm[montorig];
			// Scanning the run from desde, a column whose top accepts card j parks the cards from
			// j to last if the cards after j fit in lext; last then drops to j, and passes repeat
			// until one parks nothing more.
			do {
				lcolsant=lcols;
				for (k=0;k<8;k++) {
					if (!bloqueada[k] && ncm[k]>0) {
						for(j=desde;j<last;j++) {
							if (cartam[k][ncm[k]-1].valor==cartam[montorig][j].valor+1 && (cartam[k][ncm[k]-1].palo>2 || cartam[montorig][j].palo>2) && (cartam[k][ncm[k]-1].palo<3 || cartam[montorig][j].palo<3)) {
								if (last-j-1<=lext) {
									lcols=lcols+(last-j);
									last=j;
								}
							}
						}
						bloqueada[k]=true;
					}
				}
			} while (lcolsant!=lcols);
			lext=lext+lcols;
		} 
		boolean pok=false;
		// n cards need n-1 temporary places, hence ncm-desde-1 <= lext.
		if (ncm[montorig]-desde-1<=lext) {
			if (ncm[aonde]==0) {
				pok=true;
			} else {
				if (ncm[aonde]>0 && cartam[aonde][ncm[aonde]-1].valor==cartam[montorig][desde].valor+1 && (cartam[aonde][ncm[aonde]-1].palo>2 || cartam[montorig][desde].palo>2) && (cartam[aonde][ncm[aonde]-1].palo<3 || cartam[montorig][desde].palo<3) ) 
						pok=true;
			}
		} else {
			if (!pvacia && !pcols)
				showToast(getString(R.string.nosuper));
			else
				showToast(getString(R.string.nolibres));
		}
		// Cards are appended to the target in order, and the undo entry records their count.
		if (pok) {
			for (i=desde;i<ncm[montorig];i++) {
				cartam[aonde][ncm[aonde]]=cartam[montorig][i];
				ncm[aonde]++;
			}
			undo = new tundo(montorig*100, aonde*100, ncm[montorig]-desde, movs, undo);
			// Without pcsuper1 the move is counted card by card: n cards cost 2(n-1)+1 plus three
			// per card beyond the places other than parked columns. Four cards with lext 3, of
			// which lcols is 2, cost 7 + (3+2-3)*3 = 13.
			if (pcsuper1)
				movs++;
			else {
				movs=movs+(ncm[montorig]-desde-1)*2+1;
				if (ncm[montorig]-desde-1>lext-lcols)
					movs=movs+((ncm[montorig]-desde-1+lcols-lext)*3);
			}
			// The source is cut only after the cost was computed from its count.
			ncm[montorig]=desde;
			partida();
			psonido(R.raw.echar);
			if (subirauto)
				ad1();
			esfinal(false,true);
		} else {
			psonido(R.raw.error);
		}
	}

	/**
	 * Sends cell pcarext to foundation pfinal when pfinal is its suit index and it is the next
	 * value; in both outcomes the selection is cleared and the cells redrawn, and pini decides the
	 * error sound.
	 */
	public boolean extrafinal(int pcarext,int pfinal,boolean pini) {
			if (pfinal==carext[pcarext].palo-1 && carext[pcarext].valor==maxf[pfinal]+1) {
				undo = new tundo(3000+pcarext, 2000+pfinal, 1, movs, undo);
				maxf[pfinal]++;
				carext[pcarext]=cartacero;
				movs++;
				partida();
				dcarf(true);
				psonido(R.raw.baza);
				if (subirauto)
					ad1();
				esfinal(false,true);
				selm=-1;
				selc=-1;
				dcarextra();
				return true;
			} else {
				if (pini)
					psonido(R.raw.error);
				selm=-1;
				selc=-1;
				dcarextra();
				return false;
			}
		}

	/**
	 * Moves a cell card onto a column that is empty or whose top is one higher in the other colour
	 * group; colvacia ends true in either case. The cells are redrawn in both outcomes.
	 */
	public void extramonton(int pextra,int pmonton) {
			boolean colvacia=false;
			if (ncm[pmonton]==0)
				colvacia=true;
			if (ncm[pmonton]>0 && (cartam[pmonton][ncm[pmonton]-1].valor==carext[pextra].valor+1 && (cartam[pmonton][ncm[pmonton]-1].palo>2 || carext[pextra].palo>2) && (cartam[pmonton][ncm[pmonton]-1].palo<3 || carext[pextra].palo<3) ))
				colvacia=true;
			if (colvacia) {
				cartam[pmonton][ncm[pmonton]]=carext[pextra];
				undo = new tundo(3000+pextra, pmonton*100, 1, movs, undo);
				ncm[pmonton]++;
				carext[pextra]=cartacero;
				movs++;
				partida();
				psonido(R.raw.echar);
				if (subirauto)
					ad1();
				esfinal(false,true);
			} else {
				psonido(R.raw.error);
			}
			dcarextra();
		}

	/**
	 * Takes the top card of foundation pfinal, found in carta as value maxf of suit pfinal+1, down
	 * onto a column that is empty or whose top is one higher in the other colour group; an empty
	 * foundation is refused. The foundations are redrawn in both outcomes.
	 */
	public void finalmonton(int pfinal,int pmonton) {
			int j;
			boolean colvacia=false;
			if (ncm[pmonton]==0)
				colvacia=true;
			if (ncm[pmonton]>0 && (cartam[pmonton][ncm[pmonton]-1].valor==maxf[pfinal]+1 && (cartam[pmonton][ncm[pmonton]-1].palo>2 || pfinal+1>2) && (cartam[pmonton][ncm[pmonton]-1].palo<3 || pfinal+1<3) ))
				colvacia=true;
			if (colvacia && maxf[pfinal]>0) {
				for (j=0;j<pbaraja;j++) {
					if (carta[j].palo==pfinal+1 && carta[j].valor==maxf[pfinal]) {
						cartam[pmonton][ncm[pmonton]]=carta[j];
					}
				} 
				undo = new tundo(2000+pfinal, pmonton*100, 1, movs, undo);
				ncm[pmonton]++;
				maxf[pfinal]--;
				movs++;
				partida();
				psonido(R.raw.echar);
				esfinal(false,true);
			} else {
				psonido(R.raw.error);
			}
			dcarf(false);
		}
	/**
	 * Tap handler for card views. Any tap clears the hint first; in one-tap mode the tapped card
	 * or run moves at once by a fixed order of targets, otherwise the view id goes to click for
	 * the select-then-target scheme.
	 */
	@Override
	public void onClick(View view) {
		int i,j,l,m,lext,menor;
		boolean colvacia;

		if (demostracion)
			return;
		if (pnuevo)
			return;
		borrarec();
		if (uclick) {
			if (view.getId()<1000) {
				if (ncm[view.getId()/100]>0) {
					l=view.getId()/100;
					int cartasc=view.getId()-l*100;
					m=ncm[l]-1;
					// m walks down from the top card through the ordered run; the tapped card can
					// move only if the run reaches it (m <= cartasc).
					for(i=ncm[l]-1;i>=view.getId()-l*100;i--) {
						if (i==m-1 && cartam[l][i].valor==cartam[l][m].valor+1 && (cartam[l][i].palo>2 || cartam[l][m].palo>2) && (cartam[l][i].palo<3 || cartam[l][m].palo<3))
							m--;
					}
					if (m>cartasc) {
						psonido(R.raw.error);
					} else {
						// Order tried: its foundation, the accepting column with fewest cards, a
						// free cell (only a single top card can go there), then the first empty
						// column.
						if (!montonfinal(l,cartasc,cartam[l][cartasc].palo-1,false)) {
							menor=-1;
							for (i=0;i<8;i++) {
								if (ncm[i]>0 && (cartam[l][cartasc].valor==cartam[i][ncm[i]-1].valor-1 && (cartam[l][cartasc].palo>2 || cartam[i][ncm[i]-1].palo>2) && (cartam[l][cartasc].palo<3 || cartam[i][ncm[i]-1].palo<3))) {
									if (menor==-1 || ncm[i]<ncm[menor])
										menor=i;
								}
							}
							if (menor!=-1) {
								muevemonton(l,cartasc,menor);
								dcarmes();
							} else {

								// lext here is the index of the last free cell, or -1 when all are
								// full.
								lext=-1;
								for (i=0;i<4;i++) {
									if (carext[i].valor==0)
										lext=i;
								}
								colvacia=false;
								if (lext>=0) {
									colvacia=montonextra(l,view.getId()-l*100,lext,false);
									dcarmes();
								}
								if (!colvacia) {
									for (i=0;i<8;i++) {
										if (ncm[i]==0 && menor==-1)
											menor=i;
									}

									if (menor!=-1) {
										muevemonton(l,cartasc,menor);
										dcarmes();
									} else 
										psonido(R.raw.error);
								}
							}
						}
					}
				}

			} else {
				if (view.getId()>=3000) {
					//extra
					j=view.getId()-3000;
					// A cell card tries its foundation, then the shortest accepting column, then
					// the first empty column; if none accepts it nothing happens.
					if (carext[j].valor>0) {
						if (!extrafinal(j,carext[j].palo-1,false)) {
							//Ver si lo meto en montones
							menor=-1;
							for (i=0;i<8;i++) {
								if (ncm[i]>0 && (carext[j].valor==cartam[i][ncm[i]-1].valor-1 &&  (carext[j].palo>2 || cartam[i][ncm[i]-1].palo>2) && (carext[j].palo<3 || cartam[i][ncm[i]-1].palo<3))) {
									if (menor==-1 || ncm[i]<ncm[menor]) 
										menor=i;
								}
							}
							if (menor==-1) {
								for (i=0;i<8;i++) {
									if (ncm[i]==0 && menor==-1)
										menor=i;
								}
							}
							if (menor!=-1) {
								extramonton(j,menor);
								dcarmes();
							}

						}
					}

				} else {
					//final
					j=view.getId()-2000;
					// A foundation tap sends its top card to the shortest column whose top is one
					// higher in the other colour group, or else to the first empty column.
					menor=-1;
					for (i=0;i<8;i++) {
						if (ncm[i]>0 && (maxf[j]==cartam[i][ncm[i]-1].valor-1 && (j+1>2 || cartam[i][ncm[i]-1].palo>2) && (j+1<3 || cartam[i][ncm[i]-1].palo<3) )) {
							if (menor==-1 || ncm[i]<ncm[menor]) 
								menor=i;
						}
					}
					if (menor==-1) {
						for (i=0;i<8;i++) {
							if (ncm[i]==0 && menor==-1)
								menor=i;
						}
					}
					if (menor!=-1) {					
						finalmonton(j,menor);
						dcarmes();
					}
				}
			}
		} else 
			click(view.getId());
	}

  /**
   * Holds eight card references with an int and a flag; the constructor keeps the array it is
   * given, not a copy.
   */
  public class ttirada {
    tcarta[] carm = new tcarta[8];
    int caro;
    boolean estar;

    public ttirada(int i, tcarta[] amo, boolean b) {
      caro = i;
      carm = amo;
      estar = b;
    }
  }
  /**
   * Runs on the Timer's background thread and posts the increment to the UI thread, so tiempo and
   * the labels are only touched there; with the one-second period tiempo counts seconds.
   */
  class MyTimerTask extends TimerTask {
    @Override
    public void run() { // Correr temporizador

      runOnUiThread(new Runnable() { // Para el uso de Timer en la UI del programa
        @Override
        public void run() { // Correr
          tiempo++;
          partida();
        }
      });
    }
  }

  protected void almacena(int num) {

  }

  private void JugDemo() {
    // Every 500 ms the hint is played as two taps, source then destination. The demo ends when no
    // move remains or the board comes back to one already seen, since the hint then only repeats
    // itself. A win ends it through the move code. onPause drops the next step.
    HandlerI.postDelayed(new Runnable() {
      HashSet<String> vistas = new HashSet<String>();

      @Override
      public void run() {
        // The board key lists each column's cards and then each cell with its foundation height,
        // so equal positions give equal strings.
        String mesa = "";
        for (int i = 0; i < 8; i++) {
          for (int k = 0; k < ncm[i]; k++) mesa += cartam[i][k].getbitmapname() + " ";
          mesa += "|";
        }
        for (int k = 0; k < 4; k++) mesa += carext[k].getbitmapname() + " " + maxf[k] + "|";
        boolean fin = !vistas.add(mesa) || esfinal(true, false);
        if (!fin) recomienda();
        if (fin || recm == -1) {
          ganpar(true, false, false);
          return;
        }
        // Selection codes: column 0..7 (recc is the row), foundation palo*100, free cell (k+1)*1000.
        int m = recm, c = recc, d = recd;
        borrarec();
        // For example recm 3 with recc 5 gives 305, foundation code 200 gives 2001 and cell code
        // 3000 gives 3002.
        click(m < 100 ? m * 100 + c : m < 1000 ? 2000 + m / 100 - 1 : 3000 + m / 1000 - 1);
        click(d < 100 ? d * 100 : d < 1000 ? 2000 + d / 100 - 1 : 3000 + d / 1000 - 1);
        // The next step is scheduled only while the activity is not exiting.
        if (!salir) HandlerI.postDelayed(this, 500);
      }
    }, 500);
  }

  public void mostrarmarc() {

  }

  public void puntos(){

  }

  // Codigos: monton * 100 + carta, 2000 + monton final, 3000 + monton extra
  private void click(int cdonde) {
    // Two-tap state machine: the first tap selects a column run, a foundation's top or a cell, and
    // the second moves the selection to the tapped place or cancels it; after a move attempt
    // nothing stays selected.
    if (cdonde < 1000) { // Monton original
      int cdondepos = cdonde / 100;
      // A tap on the selected column reselects from the tapped row, and tapping the same run again
      // deselects it.
      if (selm == -1 || cdondepos == selm) { // Seleccionar origen
        if (selm == cdondepos && selc < cdonde - selm * 100)
          for (int i = selc; i < cdonde - selm * 100; i++)
            setBackgroundEmpty(Icartasm[selm][i], i == 0);
        selm = cdondepos;
        if (ncm[selm] > 0) { // Monton no vacio
          int cant2 = selc; // Seleccion anterior
          selc = ncm[selm] - 1;
          // selc walks down from the top while cards keep the ordered run, but not past the tapped
          // row. If rows 3 to 5 hold 9, 8, 7 in alternating groups, a tap on row 1 selects from
          // row 3 and a tap on row 4 from row 4.
          for (int i = ncm[selm] - 1; i >= cdonde - selm * 100; i--) {
            if (i == selc - 1 &&
                cartam[selm][i].valor == cartam[selm][selc].valor + 1 &&
                (cartam[selm][i].palo > 2 || cartam[selm][selc].palo > 2) &&
                (cartam[selm][i].palo < 3 || cartam[selm][selc].palo < 3))
              selc = i;
          }
          if (selc == cant2) { // Misma seleccion: deseleccionar
            for (int i = selc; i < ncm[selm]; i++)
              setBackgroundEmpty(Icartasm[selm][i], i == 0);
            selc = -1;
            selm = -1;
          }

          if (selc != -1) {
            for (int i = selc; i < ncm[selm]; i++) {
              setBackgroundColor(Icartasm[selm][i], Color.BLUE, selm, i);
            }
          }
        } else {
          selm = -1;
          selc = -1;
        }
        dcarmes(); // Dibuja cartas
      } else {
        if (selc != -1) {
          muevemonton(selm, selc, cdondepos);
        } else if (selm >= 1000) {
          int extr11 = selm / 1000 - 1;
          setBackgroundEmpty(Icextra[extr11], true);
          extramonton(extr11, cdondepos);
        } else {
          int fin = selm / 100 - 1;
          setBackgroundEmpty(Icartasf[fin], false);
          finalmonton(fin, cdondepos);
        }
        selm = -1;
        selc = -1;
        dcarmes();
      }
    } else if (cdonde < 3000) { // Monton final
      int cfin = cdonde - 2000;
      if (selm == -1) { // Coger carta del monton final
        if (maxf[cfin] > 0) { // Si el monton final no esta vacio
          selm = (cfin + 1) * 100;
          selc = -1;
          setBackgroundColor(Icartasf[cfin], Color.BLUE, -1, -1);
        }
      } else if (selc != -1) { // Enviar carta al monton final correspondiente.
        for (int i = selc; i < ncm[selm]; i++) // Quitar el resaltado
        setBackgroundEmpty(Icartasm[selm][i], i == 0);

        // Only a single top card of the foundation's suit and next value may go up from a column.
        if (cfin == cartam[selm][selc].palo - 1 &&
            cartam[selm][selc].valor == maxf[cfin] + 1 &&
            selc == ncm[selm] - 1) {
          undo = new tundo(selm * 100, 2000 + cfin, 1, movs, undo);

          maxf[cfin]++;
          ncm[selm] = selc;
          movs++;
          partida();
          dcarf(true);
          psonido(R.raw.baza);
          if (subirauto) {
            ad1();
          }
          esfinal(false, true);
        } else {
          psonido(R.raw.error);

        }
        selm = -1;selc = -1;
        dcarmes();
      } else if (selm >= 1000) { // Enviar una carta del mm extra al mm final
        int extr = selm / 1000 - 1;
        setBackgroundEmpty(Icextra[extr], true);

        extrafinal(extr, cfin, true);

      } else { // Quitar una carta del monton final
        // A second tap on a foundation cancels its selection; tapping a different foundation also
        // sounds the error.
        if (selm / 100 - 1 != cfin)
          psonido(R.raw.error);

        setBackgroundEmpty(Icartasf[selm / 100 - 1], false);
        selm = -1;
      }
    } else { // Mm Extra
      if (selm != -1) {
        if (selc != -1) { // Pasar cartas de un monton al mm extra
          montonextra(selm, selc, cdonde - 3000, true);
          selm = -1;
          selc = -1;
          dcarmes();
        } else if (selm >= 100 && selm < 1000) { // Coger carta del mm final y
          // la
          // pone en mm extra
          int fin = selm / 100 - 1;
          // The foundation's top card goes down into the tapped cell only if that cell is empty.
          setBackgroundEmpty(Icartasf[fin], false);
          if (carext[cdonde - 3000].valor == 0) {
            for (int i = 0; i < pbaraja; i++)
              if (carta[i].palo == fin + 1 && carta[i].valor == maxf[fin])
                carext[cdonde - 3000] = carta[i];
            // The undo entry records the foundation-to-cell codes, 2000+fin to the cell's code.
            undo = new tundo(2000 + fin, 3000 + cdonde - 3000, 1, movs, undo);
            maxf[fin]--;
            dcarextra();
            movs++;
            partida();
            psonido(R.raw.echar);
            esfinal(false, true);
          } else
            psonido(R.raw.error);
          dcarf(false);
          selm = -1;
          selc = -1;
        } else { // Monton extra
          if (carext[cdonde - 3000].valor == 0) { // Pasar carta a otro
            // monton
            // extra
            int extr = selm / 1000 - 1;
            setBackgroundEmpty(Icextra[extr], true);
            carext[cdonde - 3000] = carext[extr];
            carext[extr] = cartacero;
            undo = new tundo(selm / 1000 - 1 + 3000, cdonde, 1, movs, undo);
            selm = -1;
            selc = -1;
            movs++;
            partida();
            psonido(R.raw.echar);
            if (subirauto)
              ad1();
            dcarextra();
          } else {
            // Tapping the selected cell again just deselects it; another full cell also sounds the
            // error.
            if (selm / 1000 - 1 != cdonde - 3000) {
              psonido(R.raw.error);
            }
            setBackgroundEmpty(Icextra[selm / 1000 - 1], true);
            selm = -1;
          }
        }
      } else { // Coger una carta del mm extra
        if (carext[cdonde - 3000].valor != 0) {
          selm = (cdonde - 3000 + 1) * 1000;
          selc = -1;
          // The selected cell is raised so a card view does not cover its highlight.
          setBackgroundColor(Icextra[cdonde - 3000], Color.BLUE, -1, -1);
          Icextra[cdonde - 3000].bringToFront();
          RelativeLayout RLMO = (RelativeLayout) findViewById(R.id.LayoutP);
          RLMO.requestLayout();
          RLMO.invalidate();
        }
      }
    }
  }
	}
