package com.selbeno.cartablanca;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Activity1CB extends recordutilsCB implements MediaPlayer.OnPreparedListener,  View.OnClickListener, View.OnTouchListener {
	static boolean anunciof;
	static int anuncioi;
    int pbaraja=52;
	int ctapete=0;
	int cmarcador=0;
	int color;
	tcarta[] carta;
		
	int [] carextx,cartafx; //posicion de las cartas
	int [] carexty,cartafy;
	ImageView[][] Icartasm;
	ImageView[] Icartasf;
	ImageView[] Icextra;
	tundo undo; //para deshacer movimientos
	recordutils.tjugada jugada;
	
	int cpad;
	
	Bitmap[][] bcarta;
	Bitmap[] bgrayf;
	Bitmap bmGray;
	
	boolean mosrep,mostmp,mosmov,cargar;
	
	ImageView Imover; //Imagen que se mueve
	
	boolean salir;
    boolean oland;
    boolean demostracion;
	boolean pundo;
	boolean disp43;
	int IntTcarta;

	int anchoc,altoc;
	int TSize;

	SoundPool soundPool;
	boolean soundLoaded;
	int sbaza,sechar,serror,spasar;

    Handler HandlerI;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity1cb);

		soundLoaded=false;
		if(Build.VERSION.SDK_INT>=21)
		{
			AudioAttributes attributes=new AudioAttributes.Builder().setUsage(13).setContentType(4).build();
			soundPool=new SoundPool.Builder().setMaxStreams(3).setAudioAttributes(attributes).build();
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					// Set on the first completed load, whatever its status, so it does not mean
					// all four samples are ready.
					soundLoaded=true;
				}
			});
		}
		else
		{
			soundPool=new SoundPool(3, 3, 0);
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					soundLoaded=true;
				}
			});
		}
		sbaza=soundPool.load(this, R.raw.baza, 1);
		sechar=soundPool.load(this, R.raw.echar, 1);
		serror=soundPool.load(this, R.raw.error, 1);
		spasar=soundPool.load(this, R.raw.pasar, 1);
		
		HandlerI=new Handler();
		
        SharedPreferences settings=getSharedPreferences("Cartablanca",0);

		Bundle extras = getIntent().getExtras();
		
        // The saved state uses lowercase keys and the intent uses capitalised keys ("Anuncioi",
        // "Anunciof").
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
        
 		// anuncioi 2 means an interstitial was just shown, so the black layout stays visible. 1
 		// means none was shown and the layout is hidden at once.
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
				// After recreation with the black layout still visible, it is hidden 500 ms later
				// instead of immediately.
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
                
        // True when the long side divided by the short side is at least 1.45. For example,
        // 1920/1080 = 1.78 gives true and 1024/768 = 1.33 gives false. A stored "disp43" setting
        // overrides it.
        disp43=!((Math.max(Width(),Height())*1.0/ Math.min(Width(),Height()))<1.45);
        disp43=settings.getBoolean("disp43", disp43);
        
        
        cargaconf();
                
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
			// kw is the share of usable height given to cards. It reaches 1.0 only when no timer,
			// move count, replay or undo is shown in the bar.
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
			// Takes the smaller of the height that fits by width and the height that fits by
			// usable height. For example, portrait 1080x1920 with kz 8 gives about 171 by width
			// against about 530 by height, so 171 is used.
			if(Width()/(kz*1.098)/225.0*313<(Height()-getStatusBarHeight())*kw/(tcartad*1.14))
				altoc=(int) (Width()/(kz*1.098)/225.0*313);
			else altoc=(int) ((Height()-getStatusBarHeight())*kw/(tcartad*1.14));
            if(!oland && disp43)
					altoc=(int) (altoc*0.89);
		}
		else
		{
			// Any value other than "Auto" or "Original" must parse as an integer percentage, or
			// parseInt throws.
			IntTcarta=Integer.parseInt(tcarta);
			
			if(Width()/(kz*1.056)*IntTcarta/100.0/225.0*313.0<(Height()-getStatusBarHeight())*kw/(1.07*tcartad)*IntTcarta/100.0)
				altoc=(int) (Width()/(kz*1.056)*IntTcarta/100.0/225.0*313.0);
			else altoc=(int) ((Height()-getStatusBarHeight())*kw*IntTcarta/(tcartad*107.0));
			if(!oland && disp43)
				if(Height()*1.0/Width() >= 1.85){
                    altoc=(int) (altoc*0.874);
                }
		}
		
		// Near-square landscape screens, below 1.45, get cards 17% smaller.
		if(Width()>Height() && Width()*1.0/Height() < 1.45) altoc=(int) (altoc*0.83);
		
		if(tcarta.equals("Original")){
			// "Original" never exceeds a height of 313 pixels.
			if(altoc>313) altoc=313;
		}
		
		// Width is derived from height at the 225:313 card ratio, then height is recomputed from
		// the truncated width so both keep that ratio. For example, altoc 171 gives anchoc 122,
		// cpad 5 (from the unrounded 171) and a final altoc of 169.
		anchoc=(int) (altoc/313.0*225);
		
		cpad=(int) (altoc*0.035);
		altoc=(int) (anchoc/225.0*313);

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
		// The x scale is anchoc/225 and the y scale is altoc/313, mapping a 225x313 source onto
		// the card size.
		float h = (float) (anchoc/225.0);
		float w=(float) (altoc/313.0);
		m2.postScale(h,w);
		bmGray = Bitmap.createBitmap(anchoc, altoc, bmGrayo.getConfig());

		Canvas canvas = new Canvas(bmGray);
		canvas.drawBitmap(bmGrayo, m2, p);
		
        RelativeLayout LayoutP = (RelativeLayout) findViewById(R.id.LayoutP);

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
        
        int coloroscuro; //Oscurecer los colores de debajo de las estadisticas.
        if(oland)
        {
            // The bar below the cards takes exactly the usable height the cards leave over.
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
        
		registerForContextMenu(LayoutP);
		
		int colortextcbr;
        if(cmarcador==1)
        	colortextcbr=Color.rgb(0, 0, 0);
        else
        	colortextcbr=Color.rgb(255, 255, 255);
        
		((TextView) findViewById(R.id.textReparto)).setTextColor(colortextcbr);
		((TextView) findViewById(R.id.textMovimientos)).setTextColor(colortextcbr);
		((TextView) findViewById(R.id.textTiempo)).setTextColor(colortextcbr);
		
		// The cast applies to Math.max before the integer division. For example, 1080x1920 with no
		// status bar gives 1920/36 = 53.
		TSize=(int) Math.max(Width()*0.9, Height()-getStatusBarHeight())/36;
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
        ((Button) findViewById(R.id.buttonUndo)).getLayoutParams().width=(int) (TSize*5);
        
        ((TextView) findViewById(R.id.textReparto)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (TSize*0.6));
        ((TextView) findViewById(R.id.textMovimientos)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (TSize*0.6));
        ((TextView) findViewById(R.id.textTiempo)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (TSize*0.6));
        
        findViewById(R.id.imenu).setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams l_vistas=(RelativeLayout.LayoutParams) findViewById(R.id.imenu).getLayoutParams();
        Bitmap bmOriginal2 = BitmapFactory.decodeResource(getResources(), R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark);
        ka=bmOriginal2.getHeight();
        // Bottom margin that centres the icon in the (1-kw) bar. It is negative when the icon is
        // taller than the bar.
        ka=(int) (((1-kw)*(Height()-getStatusBarHeight())-ka)/2); //Margen inferior para centrar el icono del menu

        if(Width()*1.0/Height()<1.85)
        {
            Boolean solapado=false;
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
        
        findViewById(R.id.LayoutP).setOnTouchListener(this);
		
        undo=null;jugada=null;
        		
		// Every slot gets a (0,0) placeholder before a deal or load fills it.
		for(palo=0;palo<pbaraja;palo++)
			carta[palo]=new tcarta(0,0); //Inicializar vector cartas.
        
        int numpos=4;
        if(oland==false && disp43==false)
        {
	        numpos=8;
        }
        
        int FilaCartasm=0;
		if(oland==false && disp43==false)
		{
			int ibarramenu=TSize;
			// This is the vertical space left after two card rows, padding, the menu bar and 15
			// overlapped slices of 26% card height. A third of it becomes the top offset of the
			// card rows.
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
	        if(Height()*1.0/Width() >= 1.85) l_vistas2.setMargins(0, 0, TSize*2, (int) (px*7.0));
	        else l_vistas2.setMargins(0, 0, (int) (TSize*2.4), (int) (px*7.0));
		}
		else{
			findViewById(R.id.buttonUndo).setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.textReparto)).setPadding(cpad*2, 0,cpad*2,  (int) (px*6.0));
		
		// There are 8 columns with pbaraja/4+6 = 19 slots each, enough for a full 13-card run plus
		// the cards stacked above it.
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
	    		// Column views get ids valor*100+palo, so 0 to 718. Foundations use 2000+ and free
	    		// cells use 3000+. The ranges stay apart only while a column has fewer than 100
	    		// slots.
	    		Icartasm[valor][palo].setId(valor*100+palo);
            }
		// The gap between cards is capped at four times the padding.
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
		
		for(palo=0;palo<4;palo++) 
            setBackgroundEmpty(Icextra[palo],true);
		
		// Only the base slot of each column shows the empty-pile background.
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
		// Bar, menu and texts are raised above the card views added before them.
		findViewById(R.id.LayoutC).bringToFront();
		findViewById(R.id.imenu).bringToFront();
		((TextView) findViewById(R.id.textReparto)).bringToFront();
		((TextView) findViewById(R.id.textMovimientos)).bringToFront();
		((TextView) findViewById(R.id.textTiempo)).bringToFront();

		
		LayoutP.requestLayout();
		LayoutP.invalidate();

		Imover=new ImageView(this);
		// Added last, so the dragged card is drawn above every other view.
		LayoutP.addView(Imover);
		Imover.setScaleType(ImageView.ScaleType.MATRIX);
		Imover.setVisibility(View.GONE);
		
		// A stored rootncartas other than 0 defers dealing and only sets cargar.
		if(rootncartas==0)
		{
			nuevo(cargarpartida);
			if(cargarpartida)
			{
				carga("");
				SharedPreferences.Editor editor=settings.edit();
	            // The "ncartas" count is reset once a saved game has been loaded. commit writes
	            // synchronously.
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

		findViewById(R.id.buttonUndo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button is hidden when pundo is false, but the flag is checked again here.
				if(pundo)
					deshacer(true);
			}
		}); 
		
		findViewById(R.id.textReparto).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				estadisticas();
			}
		}); 

	}


/**
 * A card as rank and suit. The bitmap name is looked up from the pair.
 */
public class tcarta{
	int valor;
	int palo;
	public tcarta(int valor1,int palo1){
		this.valor=valor1;
		this.palo=palo1;
	}
	public String getbitmapname()
	{
	    return getbitmapname2(palo,valor);
	}
}


}
