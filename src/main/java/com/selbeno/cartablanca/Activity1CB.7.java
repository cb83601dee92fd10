package com.selbeno.cartablanca;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Activity1CB extends recordutilsCB implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener
{
	Handler HandlerI;
	boolean dclickesc;
	boolean dclickextra;
	boolean dclickfinal;
	int movs;
	long numrep;
	Boolean pcfinal1;
	Boolean pcols;
	Boolean pcsuper1;
	Boolean pirresoluble;
	int prepetir;
	Boolean pvacia;
	int recc;
	int recd;
	int recm;
	int selc;
	int selm;
	boolean subirauto;
	int tiempo;
	boolean uclick;
	tundo undo;
	int pbaraja = 52;
	int ctapete = 0;
	int cmarcador = 0;
	int[] maxf = new int[4];
	tcarta[] carext = new tcarta[4];
	tcarta[] carta;
	tcarta[][] cartam;
	int[] ncm;
	ImageView[][] Icartasm;
	ImageView[] Icartasf;
	ImageView[] Icextra;
	boolean sonido;
	boolean mosrep;
	boolean mostmp;
	boolean mosmov;
	boolean salir;
	boolean demostracion;
	boolean pundo;
	long tnumrep;
	tcarta cartacero;
	boolean pnuevo;
	AlertDialog alertDialog;

	public class tundo
	{
		/**
		 * Codes: pile index*100 (below 1000), foundation 2000+suit index, extra cell 3000+n, and
		 * 999 as "de" marks a deal.
		 */
		int de, a, num, movs; //Movimiento REVERSO de "de" a "a"
		//reparto de=999
		tundo ant;
		public tundo (int f, int t, int n, int m, tundo an)
		{
			de=f; //monton: indice*100 (<1000), final: 2000+palo, extra: 3000+n
			a = t;
			num = n;
			movs=m;
			ant=an;
		}
	}
	
	/**
	 * Reverses the newest undo entry. A foundation move with num>1 also reverses the entry beneath
	 * it, recursively. Only the outermost call that started with primera redraws.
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
			    // The card is taken from carta by value and suit: the top card of a foundation has
			    // value maxf and suit index+1.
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
                // The count shrinks first, so ncm[a]+j addresses the moved cards, which still sit
                // past the new top of the source array.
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
			
			// During a chained reversal the move count is left alone; the last entry reversed sets
			// it.
			if (!areshacer) movs = undo.movs;
			undo=undo.ant;
			// Only one deal marker directly under the popped entry is skipped.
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
		
	    // The int default widens into the long field.
	    tnumrep= bgp.getInt("PTnumrep", (int)1000000);
	    
		pirresoluble = bgp.getBoolean("PIrresoluble", false);
		pvacia = bgp.getBoolean("PVacia", true);
		pcols = bgp.getBoolean("PCols", true); 
		prepetir = bgp.getInt("PRepetir", 3);
		pcfinal1 = bgp.getBoolean("PCfinal1", true);
    	pcsuper1 = bgp.getBoolean("PCsuper1", true);

	}    
	
	public void carga(String jug)
	{ 
		SharedPreferences bg = getSharedPreferences("Cartablanca", 0);
		int i,j,k,i2;
        // graba always writes ncartas as pbaraja, so 0 means nothing was saved under this prefix.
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
            // Stays cartacero when no card in carta matches the saved value and suit.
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
		    // Pile slots point at carta entries found by value and suit. A pair with no match
		    // leaves the slot's previous content.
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
		 // Entries were saved newest first at index 0. Building from the last index down makes
		 // index 0 the head again, with each "ant" pointing to the older entry.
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
        // In single-click mode a saved selection is dropped instead of redrawn.
        if (uclick)
        {
            selm=-1;selc=-1;
        }
        else if (selm!=-1)
        {
			if (selc!=-1)
			{
			   for (i2=selc;i2<ncm[selm];i2++)
                 setBackgroundColor(Icartasm[selm][i2], -16776961, selm, i2);
			}
            else if (selm>=1000)
            {
                setBackgroundColor(Icextra[selm/1000-1],-16776961, -1, -1);
                Icextra[selm/1000-1].bringToFront();
                RelativeLayout v = (RelativeLayout)findViewById(R.id.LayoutP);
                v.requestLayout();
                v.invalidate();
            }
            else
                setBackgroundColor(Icartasf[selm/100-1], -16776961, -1, -1);
        }
        if (recm!=-1)
        {
            if (recc!=-1)
            {
                for (i2=recc;i2<ncm[recm];i2++)
                setBackgroundColor(Icartasm[recm][i2], -16711681, recm,i2);
            }
            else if (recm>=1000)
            {
                setBackgroundColor(Icextra[recm/1000-1],-16711681, -1, -1);
                Icextra[recm/1000-1].bringToFront();
                RelativeLayout v = (RelativeLayout)findViewById(R.id.LayoutP);
                v.requestLayout();
                v.invalidate();
            }
            else
                setBackgroundColor(Icartasf[recm/100-1], -16711681, -1, -1);
        }
		// recd below 10 is a pile index. An empty pile highlights its slot 0.
		if ((recd>=0) && (recd<10))
		{
			if (ncm[recd]>0)
		setBackgroundColor(Icartasm[recd][ncm[recd]-1], 0xFFFF00FF, recd, ncm[recd]-1);
			else
		setBackgroundColor(Icartasm[recd][0], 0xFFFF00FF, recd, 0);
		}
		else
		if (recd>=1000)
		{
                setBackgroundColor(Icextra[recd/1000-1],0xFFFF00FF, -1, -1);
                Icextra[recd/1000-1].bringToFront();
                RelativeLayout v = (RelativeLayout)findViewById(R.id.LayoutP);
                v.requestLayout();
                v.invalidate();
        }
		else if (recd>=100)
		    setBackgroundColor(Icartasf[recd/100-1], 0xFFFF00FF, -1, -1);
        
        dcarf(false);
		dcarextra();

        if (pundo)
        	findViewById(R.id.buttonUndo).setVisibility(ImageView.VISIBLE);
        else
        	findViewById(R.id.buttonUndo).setVisibility(ImageView.GONE);
        puntos();
		partida();
	    // All four foundations at pbaraja/4 (13 for 52 cards) means the game is won.
	    boolean todoalto = true;
	    for (k=0;k<4;k++)
             if (maxf[k]<pbaraja/4)
        	  todoalto=false;
        
		 // Nothing is evaluated while a dialog is already showing.
		 if (!(alertDialog !=null && alertDialog.isShowing()))
		   if (todoalto) ganpar(false,true, false);else  
           esfinal(false, true);
        
	}
	}
	
    public void demo()
    {
        demostracion = true;
        JugDemo();
    }
    
    public void grabar(final String jug, final boolean sale)
    {
        SharedPreferences bg = getSharedPreferences("Cartablanca", 0);
		// This reads the unprefixed "ncartas" key. A nonzero count asks before overwriting;
		// cancelling saves nothing.
		int c = bg.getInt("ncartas", 0);
        if (c != 0)
        {
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.yagrabada));
		    builder.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
  	    	@Override
  	    	public void onClick(DialogInterface dialog, int which) {
  	    		
  	    		// Runs before graba, so its effects on the state are what get saved.
  	    		ganpar(true,false,true);
		    	graba(jug);
  	    		if (sale) salir();
  	    	}
  	    });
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

    public void graba(String jug)
	{
		SharedPreferences bg = getSharedPreferences("Cartablanca", 0);
		SharedPreferences.Editor editor = bg.edit();
		int i, k;
		editor.putBoolean(jug+"demostracion",demostracion);

		// Read back by carga as the "save exists" flag.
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
        // Walks the chain from newest to oldest, so index 0 is the most recent entry and undocount
        // is the chain length.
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
		
		// commit writes synchronously, so the save is stored before grabar may call salir.
		editor.commit();
		}
	
}
