package com.selbeno.cartablanca;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener  	{
	Handler HandlerOrd;
	int pbaraja=52;
	int ctapete=0;		//Este valor es el original y por defecto tendrá el color correspondiente.
	int cmarcador=0;	//Este valor es el original y por defecto tendrá el color correspondiente.
	tcarta[] carta = new tcarta[pbaraja]; 

	int[] carextx;
	int[] cartafx; //Coordenadas x de los huecos de las cartas en la fila de arriba.
	int[] carexty,cartafy; //El mismo para las "y".
	int cpad; //Desplazamiento de la imagen dentro del widget.
	int IntTcarta; //Tamaño de carta elegido, en porcentaje (0 si es automático u original).
	int anchoc;
	int altoc;
	int TSize;
	int color;
	ImageView[][] Icartasm; //Imagenes de las cartas que irán en el panel.
    ImageView[] Icartasf; //Imagenes de los Foundations
	ImageView[] Icextra; //Imagenes de las cartas extra.
	ImageView Imover;
	tjugada jugada;
	tundo undo;
	Bitmap[][] bcarta;
	Bitmap[] bgrayf;
	boolean mosrep,mostmp,cargar,salir,demostracion,mosmov,pundo;
	Bitmap bmGray;
	boolean oland;
    boolean disp43;


	public class tcarta{
		int valor;
		int palo;
		public tcarta(int vals, int pals){
			valor=vals;
			palo=pals;
		}
		public String getbitmapname(){
			return getbitmapname2(palo,valor);
		}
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
		int Rootncartas=prefs.getInt("Rootncartas", 0);
		boolean cargarPartida=extras.getBoolean("Cargar");
	    demostracion=extras.getBoolean("Demo");
	    double MaxWH=Math.max(Width(),Height());
	    double MinWH=Math.min(Width(),Height());
	    // True when the long side is at least 1.45 times the short side, e.g. 1920x1080 gives 1.78
	    // (true) and 1024x768 gives 1.33 (false). A value saved under "disp43" overrides this.
	    disp43 =((MaxWH * 1.0) / MinWH >= 1.45);
        disp43=prefs.getBoolean("disp43",disp43);
	    // Keep this before the orientation branch and the felt colour choice, which read mostmp,
	    // mosmov, mosrep, pundo and ctapete.
	    cargaconf(); //Cargamos la configuración.
		int nalturacarta=313;
		int nlongitudcarta=225;
		double Imaxxf; //Número de cartas que caben a lo ancho.
		double Activar3f;
        if(Width()<Height()){//Estando en vertical
			   oland=false;
			   Activar3f=0.944;
                if(disp43){
                    Imaxxf=(Width()*3733.8)/((Height()-getStatusBarHeight())*480);
                }else{
                    Imaxxf=8.0;
                }
		}else {//Estando en apaisado
				oland=true;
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

        if (cTCarta.equals("Auto")||cTCarta.equals("Original")){  //Si no tenemos un tamaño establecido para las cartas, lo calculamos.
			IntTcarta=0;
			double anchofila=Imaxxf*1.098;
			double altofila=Imaxy*1.14;
		    // altoc takes the smaller of the width-limited and height-limited heights. For
		    // landscape 1920x1080 with a 60 px status bar and no extras shown: 1920/8.784/225*313
		    // = 304 against 1020/3.99 = 255, so altoc = 255.
		    if(Width()/anchofila/nlongitudcarta*nalturacarta<(Height()-getStatusBarHeight())*Activar3f/altofila){
		        altoc=(int) (Width()/anchofila/nlongitudcarta*nalturacarta);
		    }else{
		    altoc=(int) ((Height()-getStatusBarHeight())*Activar3f/altofila);
		    }
            // The non-short-circuit & gives the same result here because both operands are plain
            // booleans.
            if((!oland)&disp43){
                altoc=(int) (altoc*0.89);
            }

        }else{  //Si sí tenemos ya un tamaño para las cartas establecido, simplemente lo recuperamos.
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

        if(Width()>Height()){
            if(((Width()*1.0)/Height())<1.45){
                altoc=(int) (altoc*0.83);
            }

        }


        // "Original" never scales cards above their 225x313 base size.
        if (cTCarta.equals("Original")){if(altoc>313){altoc=313;}}
		// Width follows the 225:313 ratio and altoc is then rebuilt from the rounded width, so
		// both stay in ratio. With altoc = 255: anchoc = 183, cpad = 8, altoc = 254.
		anchoc=(int) ((altoc)/(double) 313*225);
		// cpad comes from the height before it is rebuilt, so it may differ by a pixel from one
		// based on the final altoc.
		cpad=(int) (altoc*0.035);  //3.5% del tamaño de la carta será el grosor del borde.
		altoc=(int) (anchoc/(double) 225*313);
		for (i=0;i<4;i++) bgrayf[i] = bitgrayf(i+1);
		// pbaraja/4 = 13 ranks per suit.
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
				(float) ((double) anchoc / (double) 225),
				(float) ((double) altoc / (double) 313));
		bmGray = Bitmap.createBitmap((int) (anchoc), (int) (altoc),
				bM.getConfig());
		Canvas c = new Canvas(bmGray);
		c.drawBitmap(bM, m, mpaint);

		RelativeLayout Lpanel = (RelativeLayout) findViewById(R.id.LayoutP);
        // Only ctapete 1 to 5 pick a colour. Any other value, 0 included, gives teal.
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

		registerForContextMenu(Lpanel);

		int ColorC;
		if (cmarcador==1) { ColorC=Color.rgb(0, 0, 0);} else{ ColorC=Color.rgb(255, 255, 255);}
		((TextView)findViewById(R.id.textReparto)).setTextColor(ColorC);
		((TextView)findViewById(R.id.textMovimientos)).setTextColor(ColorC);
		((TextView)findViewById(R.id.textTiempo)).setTextColor(ColorC);
		// For a 1920x1080 screen with a 60 px status bar: max(1728, 1020)/36 = 48.
		TSize=Math.max((int) (Width()*0.9),Height()-getStatusBarHeight())/36;
		// Per-pixel scale for the text margins, e.g. 1020 * 0.0021 = 2.14.
		double Mulaltbar = (Height()-getStatusBarHeight()) * 0.0021;
        ((TextView)findViewById(R.id.buttonUndo)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize*0.7));
        ((Button)findViewById(R.id.buttonUndo)).getLayoutParams().height=(int)((float)TSize*1.5);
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
        for(i=0;i<pbaraja; i++) carta[i]=new tcarta(0,0);
        int Espacioli;
        int numcar;

        if((!oland)&!disp43){
            numcar=8;
            // The vertical space left after the cards, padding, text and a column of 15 cards
            // overlapped at 26% of their height each is split into three gaps.
            Espacioli=((int) ((Height()-getStatusBarHeight())*Activar3f-altoc*2-5*cpad-TSize-((altoc*0.26)*(pbaraja/4 + 2)))/3);
        }else {
            numcar = 4;
            Espacioli=0;
        }

        int igu;
        if(!mostmp){
			findViewById(R.id.textTiempo).setVisibility(View.GONE);
			igu=0;
		} else{
			((TextView)findViewById(R.id.textTiempo)).setPadding((int) (15*Mulaltbar), 0, cpad, (int) (6*Mulaltbar));
			igu=1;}
		if(!mosmov){
			findViewById(R.id.textMovimientos).setVisibility(View.GONE);
		} else{
			Parly = (android.widget.RelativeLayout.LayoutParams)((View)findViewById(R.id.textMovimientos)).getLayoutParams();
			Parly.setMargins(0,0,0, (int) (6*Mulaltbar+0.75*TSize*igu));
			((TextView)findViewById(R.id.textMovimientos)).setPadding((int) (15*Mulaltbar), 0, cpad, 0);
		}
        if(pundo){
            RelativeLayout.LayoutParams BUpars = (RelativeLayout.LayoutParams)((View)findViewById(R.id.buttonUndo)).getLayoutParams();
            if(((Height() * 1.0) / (Width())) >= 1.85){
                BUpars.setMargins(0 , 0, TSize*2, (int) (7*Mulaltbar));}else{
                BUpars.setMargins(0 , 0, (int) (TSize*2.4), (int) (7*Mulaltbar));}
		}else{
            ((Button)findViewById(R.id.buttonUndo)).setVisibility(View.GONE);}
        ((TextView)findViewById(R.id.textReparto)).setPadding(cpad*2, 0, cpad*2, (int) (6*Mulaltbar));
        // Each of the 8 columns gets 19 views (i runs from 0 to 13+5 inclusive).
        for(j=0;j<8;j++){
            for(i=0;i<=(double)(pbaraja/4)+5;i++){
			Icartasm[j][i] = new ImageView(this);
			Lpanel.addView(Icartasm[j][i]);
			Icartasm[j][i].getLayoutParams().width=anchoc+cpad*2;
			Icartasm[j][i].getLayoutParams().height=altoc+cpad*2;
				final GradientDrawable border = new GradientDrawable();
				border.setCornerRadius((float)(altoc/18.0));
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					Icartasm[j][i].setBackground(border);
				} else {
					Icartasm[j][i].setBackgroundDrawable(border);
				}
			Icartasm[j][i].setOnClickListener(this);
			Icartasm[j][i].setOnTouchListener(this);
			Icartasm[j][i].setScaleType(ImageView.ScaleType.MATRIX);
				// Ids j*100+i stay at or below 718, so they never collide with foundation ids
				// (2000+) or extra cell ids (3000+).
				Icartasm[j][i].setId(j*100+i);
				// Only row 0 is drawn as an empty slot, so a column with no cards still shows its
				// place.
				if(i==0){
				setBackgroundEmpty(Icartasm[j][i],true);
				}else{
					setBackgroundEmpty(Icartasm[j][i],false);
            }
            }
        }
        // Example: width 1920 and anchoc 183 give (960-732)/4.5 = 50, which is then capped to
        // cpad*4 = 32.
        int Igapx=(int) ((Width()/2-anchoc*4)/(double) 4.5);
        if(Igapx>cpad*4) Igapx=cpad*4;

        for(j=0;j<4;j++){
		Icextra[j] = new ImageView(this);
			Lpanel.addView(Icextra[j]);
	    	Icextra[j].getLayoutParams().width=anchoc+cpad*2;
	    	Icextra[j].getLayoutParams().height=altoc+cpad*2;
			final GradientDrawable border = new GradientDrawable();
			border.setCornerRadius((float)(altoc/18.0));
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				Icextra[j].setBackground(border);
			} else {
				Icextra[j].setBackgroundDrawable(border);
			}
			Parly = (android.widget.RelativeLayout.LayoutParams)Icextra[j].getLayoutParams();
            int IgapxT;
            if((!oland)&disp43){
				// Spreads numcar slots across the width with equal gaps. j = 0 is the rightmost
				// slot.
				IgapxT = (int) (((Width()-((anchoc + cpad) * numcar + cpad))/((double) numcar + 1)*(double)(numcar-j)
						+(anchoc + cpad) * (double)(numcar-j-1)));
            }else{
                // Extra cells fill the left half from the right. With Igapx 32, cpad 8 and anchoc
                // 183, j = 0 sits at 669 and j = 3 at 24.
                IgapxT=Igapx-cpad+(anchoc+Igapx)*(4-j-1);
            }
            if((!oland)&disp43){
                // In this layout the extra cells sit at the bottom, above the two text lines and
                // their margin.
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
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					Icartasf[i].setBackground(border);
				} else {
					Icartasf[i].setBackgroundDrawable(border);
				}
				setBackgroundEmpty(Icartasf[i],false);
				Parly = (android.widget.RelativeLayout.LayoutParams)Icartasf[i].getLayoutParams();
                int IgapxT;
                if((!oland)&disp43){
					IgapxT = (int) (((Width() - ((anchoc + cpad) * numcar + cpad)) / ((double) numcar + 1) * (double) (numcar - i)
							+ (anchoc + cpad) * (double) (numcar - i - 1)));
                }else{
                    // Foundations fill from the right edge, e.g. 1920-8-215 = 1697 for i = 0.
                    IgapxT=Width()-cpad-(anchoc+Igapx)*(i+1);
                }
                Parly.setMargins(IgapxT, cpad+Espacioli, 0, 0);
                cartafx[i]=IgapxT;
                cartafy[i]=cpad+Espacioli;
                Icartasf[i].setLayoutParams(Parly);
                Icartasf[i].setPadding(cpad,cpad,cpad,cpad);
			   Icartasf[i].setOnClickListener(this);
			   Icartasf[i].setOnTouchListener(this);
			   Icartasf[i].setId(2000+i);
		   }


        ((TextView)findViewById(R.id.textReparto)).bringToFront();
        ((TextView)findViewById(R.id.textMovimientos)).bringToFront();
        ((TextView)findViewById(R.id.textTiempo)).bringToFront();
	   Lpanel.requestLayout();
        Lpanel.invalidate();
		// Added last so RelativeLayout draws it above every card while one is being moved.
		Imover = new ImageView(this);
	    Lpanel.addView(Imover);
	    Imover.setScaleType(ImageView.ScaleType.MATRIX);
		Imover.setVisibility(View.GONE);

        // A nonzero stored count leaves the game to be restored later through cargar, and no new
        // deal is made here.
        if (Rootncartas==0){
           //Si no hay cartas pendientes, iniciamos un juego nuevo.
		nuevo(cargarPartida);
		if (cargarPartida) {
			carga("");
			SharedPreferences.Editor editor = prefs.edit();
			// Cleared after loading so the same saved game is not loaded twice. commit() writes
			// synchronously.
			editor.putInt("ncartas", 0);
			editor.commit();
		}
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


}
