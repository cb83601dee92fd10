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

import java.util.Timer;
import java.util.TimerTask;

public class Activity1CB extends recordutilsCB
	implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {

	static final int nmonts= 8;

	Handler HandlerI;
	ImageView Imover;
	int TSize;
	int altoc;
	int anchoc;
	int color;
	boolean dclickesc;
	boolean dclickextra;
	boolean dclickfinal;
	recordutils.tjugada jugada;
	MediaPlayer mp;
	TimerTask myTimerTask;
	int ncar;
	long numrep;
	boolean oland;
	int oposy;
	Boolean pcfinal1;
	Boolean pcols;
	Boolean pcsuper1;
	Boolean pirresoluble;
	int prepetir;
	Boolean pvacia;
	int recm;
	int sbaza;
	int scomb;
	int sechar;
	int selc;
	int serror;
	boolean soundLoaded;
	SoundPool soundPool;
	int spasar;
	boolean subirauto;
	Timer timer;
	boolean uclick;

	int pbaraja=52;
	int ctapete=0;
	int cmarcador=0;
	int maxf[]=new int[4];
	int movs;
	tcarta carta[] = new tcarta[pbaraja];
	tcarta cartam[][] = new tcarta[nmonts][(pbaraja / 4) + 6];
	tcarta carext[] = new tcarta[4]; 
	int carextx[]=new int[4];
	int cartafx[]=new int[4];
	int cartamx[][]=new int[nmonts][(pbaraja / 4) + 6];
	int carexty[]=new int[4];
	int cartafy[]=new int[4];
	int cartamy[][]=new int[nmonts][(pbaraja / 4) + 6];
	int [] ncm = new int[nmonts];
	ImageView Icartasm[][] = new ImageView[nmonts][(pbaraja / 4) + 6]; // Vector Imagen Cartas Montones
	ImageView Icartasf[] = new ImageView[4]; // Vector Imagen del Color de las Cartas Finales
	ImageView Icextra[] = new ImageView[4]; // ImageView Imagen de la Carta Extra
	int cpad=15;	
	int selm;	
	int recc;
	int recd;
	Bitmap bcarta[][] = new Bitmap[pbaraja / 4][4];
	Bitmap bgrayf[] = new Bitmap[4];
	boolean sonido=true;

	static int anuncioi = 0;
	static boolean anunciof = false;

	boolean mosrep = true;
	boolean mostmp = true;
	boolean mosmov = true;
	boolean cargar = true;
	boolean salir = false;
	boolean finmano = false;
	boolean pundo = true;
	boolean disp43 = true;
	boolean comprimir = true;

	final double oalto = 313;
	final double oancho = 225;

	int sepm = 6;
	long tnumrep = 1000000L;
	tcarta cartacero = new tcarta(0, 0);
	boolean pnuevo = false;
	AlertDialog alertDialog = null;
	long antt = 0L;
	boolean ordenadas = false;
	int antid = -1;
	float antx = 0;
	float anty = 0;

	int tiempo = 0;

	boolean demostracion = false;

	int mov = -1;
	float posx;
	float posy;
	boolean movida = false;
	int IntTcarta=0;

	Bitmap bmGray;

	private Toast toast;

	Menu omenu=null;

	String name="";

	String msgonline="";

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

	long seed=0;
	
	private long random()
	{
	    // Linear congruential step kept to 31 bits; the result is bits 16 to 30, so it is always
	    // in 0..32767 and the same seed always gives the same sequence.
	    seed = (seed * 214013 + 2531011) & 0x7FFFFFFF;
	    return seed >> 16;
	}
	
	/**
	 * Each entry points to the previous one through ant, so the chain works as a stack.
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

	tundo undo;
		
	public void showToast(String message)
	{
	    // Cancelling the previous toast keeps quick messages from queuing behind each other.
	    if (toast != null) toast.cancel();

	    toast = Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT);
	    toast.show();
	}			 
	
	public void reparto(long param_seed){ //Reparto a partir de la semilla
		int max=52;
		
		for (int c=0;c<pbaraja;c++){ //Generar las cartas de la baraja
			// Builds an ordered deck with valor 1..13. Remainder 0 gets palo 4, which
			// getbitmapname2 maps to the default "clu" name. Every carta element must already
			// exist, since only its fields are written.
			carta[c].valor=(c/4)+1;
			if ((c % 4)==0) carta[c].palo=4;
			else if ((c % 4)==1) carta[c].palo=1;
			else if ((c % 4)==2) carta[c].palo=2;
			else carta[c].palo=3;			
		}

		// The seed must be set after the deck is rebuilt in order and before any draw, or the same
		// number would not reproduce the same deal.
		seed=param_seed;
		
		// Card c goes to pile c%8, row c/8, so piles 0..3 get 7 cards and 4..7 get 6, which
		// matches ncm set below. The drawn card is swapped to the end of the shrinking range so it
		// cannot be drawn again.
		for (int c=0;c<52;c++){ //Repartir las cartas en los montones
			int r=(int) ((random() % max));
			cartam[c%8][c/8]=carta[r];
			max--;
			carta[r]=carta[max];
			carta[max]=cartam[c%8][c/8];
		}
			
		for (int m=0;m<nmonts;m++){ //Generar los montones iniciales
			if (m<=3) ncm[m]=7;
			else ncm[m]=6; 
		}

		Depuracion2("Mll_numrep", false);
	}

	public void barajar()
	{
		int max=pbaraja;

		for (int c=0;c<pbaraja;c++){
			carta[c].valor=0;
			carta[c].palo=0;
		}

		for(int v=1;v<=pbaraja/4;v++){
			for(int p=1;p<=4;p++){
				// Picks r in 1..remaining, where remaining = pbaraja-(v-1)*4-(p-1) free slots. For
				// v=1, p=1 that is 1..52; for v=13, p=4 it is exactly 1.
				int r=new Double(1+(Math.random()*(max-(v-1)*4+1-p))).intValue();
				int x=0;
				for (int c=0;c<pbaraja;c++){
					// Places the card in the r-th slot that is still empty.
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

	public int getStatusBarHeight() {	   
	    return getIntent().getExtras().getInt("StatusBar", 0);
	}	
	

	@SuppressLint("NewApi")
	public int Height(){//Devuelve Altura Pantalla
		int o=0;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

			DisplayMetrics realMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);

			// From API 17 landscape is judged from the real metrics, and a zero real height also
			// counts as landscape. Below that, the stored oland is used.
			final boolean oland2 = (Build.VERSION.SDK_INT >= 17 ? realMetrics.heightPixels<=realMetrics.widthPixels || realMetrics.heightPixels==0: this.oland);

			if (Build.VERSION.SDK_INT >= 21 && oland2) { //Se pueden mover las cartas por la zona SoftNAvigation
				Point outPoint = new Point();
				getWindowManager().getDefaultDisplay().getSize(outPoint);
				o = outPoint.y;

				final int w = outPoint.x;

				// If metrics and realMetrics report different orientations, the other axis of
				// getSize is the one wanted.
				if ((metrics.widthPixels>metrics.heightPixels && realMetrics.widthPixels<realMetrics.heightPixels)
						|| (metrics.widthPixels<metrics.heightPixels && realMetrics.widthPixels>realMetrics.heightPixels)
						)
					o = w; //Estamos el metrics y el realmetrics en distinta orientación
			}

		// Still zero in portrait or on older APIs, so the sizes passed in the launching intent are
		// used, falling back to the current metrics.
		if (o==0){ //Es necesario obtenerlos del Launcher
			Bundle extras=getIntent().getExtras();

			int h=extras.getInt("Height", metrics.heightPixels);
			int w=extras.getInt("Width", metrics.widthPixels);

			if (metrics.heightPixels>metrics.widthPixels)
				o=Math.max(h,w);
			else
				o=Math.min(h,w);

			if (o!=h)
				if ((metrics.widthPixels - h)>0) o=o - (metrics.widthPixels - h);


		}

		return o;
	}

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

			if (o!=w) { //Falta revisar
				if ((metrics.widthPixels - h)>0) o = o + (metrics.widthPixels - h);
			}

		}

		return o; 
	}



	public void setBackgroundEmpty(ImageView img, boolean extra) {	
		android.graphics.drawable.GradientDrawable gd = new android.graphics.drawable.GradientDrawable();
		   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			   img.setBackground(gd);
		    } else {
		    	img.setBackgroundDrawable(gd);
		    } 
		   // The extra slots are raised and the layout refreshed so a card being dragged is drawn
		   // again above them.
		   if (extra==true) {
		     gd.setColor(color);		     
		     for (int n=0;n<4;n++){
			     Icextra[n].bringToFront();
		     }
		     RelativeLayout layout = (RelativeLayout)findViewById(R.id.LayoutP); //Esta para refrescar la carta que está siendo arrastrada
		     layout.requestLayout();
		     layout.invalidate();

		   } else {
			   gd.setColor(0);
		   }
		}


	
	public void setBackgroundColor(ImageView img, int color, int m, int selm) {
	   android.graphics.drawable.GradientDrawable gd = new android.graphics.drawable.GradientDrawable();
	   if (m!=-1) {
		   // When the card's bottom would go past the usable height, only the top corners are
		   // rounded.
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

	public void dcarf(boolean pfinal){
		boolean pcfinal2=true;
		for (int i=0;i<4;i++){
			// The game is complete only when all four foundations reach 13, and it is reported
			// only when pfinal is set.
			if (maxf[i]<pbaraja/4) pcfinal2=false;
			// bcarta is indexed [valor-1][suit-1]; a count of 0 shows the gray suit placeholder.
			if (maxf[i]>0) Icartasf[i].setImageBitmap(bcarta[maxf[i]-1][i]);
			else Icartasf[i].setImageBitmap(bgrayf[i]);						
		}
		if (pcfinal2 && pfinal) ganpar(true, true, false);
	}
	
	public void dcarextra(){
	  for (int n=0;n<4;n++){
		  // A valor of 0 marks an empty extra slot.
		  if (carext[n].valor==0)	  Icextra[n].setImageResource(R.drawable.extra);  //Cara inferior
	      else Icextra[n].setImageBitmap(bcarta[carext[n].valor-1][carext[n].palo-1]);    
	  }
	}
	
	public void dcarmes(){
		int y=altoc+cpad*5;
		int yb=0;
		// Fraction of the screen height available to the piles; 1-0.056 leaves 94.4%.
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
				yb=(int)((Height()- getStatusBarHeight())*sumarun-this.altoc * 2 - this.cpad * 5-TSize-altoc*0.26*((int)(pbaraja / 4)+2))/3*2;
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
					
		  double espaciado;
		  if (comprimir) {
			  // Piles of one or two cards always use the full 0.26*altoc gap. Larger piles shrink
			  // the gap so the last card fits in the usable height.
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
				  int espmin=(int)(0.17*altoc);
			  	  // When the gap would fall under 0.17*altoc, it is recomputed with 0.66*altoc
			  	  // more room and then capped at 0.17*altoc. It can still end below that value on
			  	  // very full piles.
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
		  for (int c=0;c<(int)(pbaraja / 4)+6;c++) {
			  if ((c < ncm[m])||(c==0)) {
				  double cp=c;			 
				  // An empty pile still shows slot 0 as a gray placeholder so it stays visible as
				  // a drop target.
				  if (c==0 && ncm[m]==0) {
					  Icartasm[m][c].setImageBitmap(bmGray);
					  cp=0;
				  } else Icartasm[m][c].setImageBitmap(bcarta[cartam[m][c].valor-1][cartam[m][c].palo-1]);
				  // Spreads nitems columns evenly. For Width 1080, anchoc 100, cpad 15 and nitems
				  // 8, the gap is (1080-935)/9 ≈ 16.1, so pile 0 sits at x=16 and pile 1 at x=147.
				  int x=(int)((Width()-(cpad+anchoc*nitems+cpad*nitems))/(nitems+1.0) * (m+1)+(cpad+anchoc)*m);
				  // In portrait with disp43, piles are drawn as two rows of four; piles 4..7 start
				  // halfway down the remaining height.
				  if (!oland && disp43) { //Montones en dos filas de cuatro
					  y=altoc+cpad*4;
					  if (m>3) {
						  yb=(int)(((((Height()- getStatusBarHeight()))*sumarun)-y-altoc-cpad*4))/2;
						  x=(int)((Width()-(cpad+anchoc*nitems+cpad*nitems))/(nitems+1.0) * (m-4+1)+(cpad+anchoc)*(m-4));
					  } else yb=0;
				  }
				  RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Icartasm[m][c].getLayoutParams();
				  // Cards after the selected one in the selected pile get the missing part of the
				  // full 0.26*altoc gap, so the selected card stays readable.
				  int rey=(int)(y+(espaciado*cp)+((espaciado<altoc*0.26 && selm==m && selc<c)?(altoc*0.26-espaciado):0.0)) + yb;
				  params.setMargins(x, rey, 0, 0);
				  // Positions are stored for later use; setBackgroundColor reads cartamy to decide
				  // the corner shape.
				  cartamx[m][c]=x;
				  cartamy[m][c]=rey;
				  Icartasm[m][c].setLayoutParams(params);
				  Icartasm[m][c].setPadding(cpad, cpad, cpad, cpad);
				  Icartasm[m][c].setVisibility(View.VISIBLE);		
			  } else Icartasm[m][c].setVisibility(View.GONE);
		  }
		}	
	}	

	private void calcrep(){
		Depuracion2("calcrep", false);
		if (!mosrep) findViewById(R.id.textReparto).setVisibility(View.GONE);
		else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.textReparto).getLayoutParams();
			if (pundo) {
				String snumrep = Long.toString(numrep);
				String sreparto = stnumreparto();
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

	}
