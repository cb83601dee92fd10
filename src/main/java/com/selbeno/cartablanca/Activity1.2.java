package com.selbeno.cartablanca;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {
	
	int pbaraja=52, movs=0, tiempo=0, selm, selc, anchoc, altoc, cpad, TSize;
	
	tcarta[] carext = new tcarta[4];
	tcarta cartacero;
	tcarta[][]  cartam;
	int[] ncm;
	int recd, recm, recc;
	Bitmap bmGray;
	ImageView Icartasm[][];
	int cartamx[][], cartamy[][];
	int[] maxf = new int[4];
	Bitmap[][] bcarta;
	java.lang.Boolean pirresoluble;
	boolean mosrep, mostmp, mosmov, oland, pundo, disp43, comprimir;
	recordutils.tjugada jugada = null;
	int prepetir;
	long numrep, tnumrep;
	
// colocar
	public void dcarmes(){
		int AltoTLinea = altoc+cpad*5;
		int ncol, despy; // columnas por fila y desplazamiento vertical de las pilas
		double factor; // parte de la altura disponible para las pilas
		if(!oland){
			if(!disp43){
				double suma=0.0;
				suma += (((Height()-getStatusBarHeight())*(double)(0.944)) - altoc*2 - cpad*5 - TSize - altoc*0.26*(pbaraja/4+2));
				// The cast applies to suma before the division, so this is two thirds of the
				// leftover height in whole pixels: 300.7 becomes 200.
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
			if(comprimir){
			// Compression only applies from three cards up, so the divisors below are always at
			// least 1.
			if(ncm[pila]-1>1.0){
				double km;
				// When a card other than the last is selected in this pile, one step is reserved
				// at full height (altoc*0.26) and left out of the divisor, so the cards after the
				// selection can be pushed down by it.
				if(selm==pila && selc<ncm[pila]-1){
					if(!oland && disp43) km = Math.min(altoc*0.26, (((Height()-getStatusBarHeight())*factor - altoc - cpad*4-altoc-cpad*4)/2.0-altoc-cpad*2-altoc*0.26)/(ncm[pila]-1-1.0));
					else km = Math.min(altoc*0.26, ((Height()-getStatusBarHeight())*factor - despy - altoc*2-cpad*7-altoc*0.26)/(ncm[pila]-1-1.0));
				}
				else {
					if(!oland && disp43) km = Math.min(altoc*0.26, (((Height()-getStatusBarHeight())*factor - altoc - cpad*4-altoc-cpad*4)/2.0-altoc-cpad*2)/(ncm[pila]-1));
					else km = Math.min(altoc*0.26, ((Height()-getStatusBarHeight())*factor - despy - altoc*2-cpad*7)/(ncm[pila]-1));
				}
				// If even the normal minimum overlap does not fit, the fit is recomputed allowing
				// an extra 0.66 card heights of space, and the step is capped at the 0.17 minimum.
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

			// 52/4+6 gives 19 slots per pile.
			for(int celda=0; celda<pbaraja/4+6; ++celda) {
				// Slots past the pile's length are hidden, but slot 0 of an empty pile stays
				// visible and shows bmGray.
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
					// This adds back the step reserved above for cards after the selected one, so
					// the gap below the selection is full height again.
					if(inc < altoc*0.26 && selm==pila && selc<celda) extra = altoc*0.26 - inc;
					else extra = 0.0;
					int ty=(int)(AltoTLinea + posc*inc + extra) + despy;
					layoutParams2.setMargins(tx, ty, 0, 0); cartamx[pila][celda]=tx; cartamy[pila][celda]=ty;
					Icartasm[pila][celda].setLayoutParams(layoutParams2);
					Icartasm[pila][celda].setPadding(cpad,cpad,cpad,cpad);
					Icartasm[pila][celda].setVisibility(View.VISIBLE);
				}
			}
		}
	}
	private void calcrep(){
		Depuracion2("calcrep", false);
		if(!mosrep) findViewById(R.id.textReparto).setVisibility(View.GONE);
		else {
			RelativeLayout.LayoutParams layoutParams2;
			layoutParams2 = (RelativeLayout.LayoutParams)findViewById(R.id.textReparto).getLayoutParams();
			if(pundo){
		// si el texto no cabe centrado se alinea con el boton deshacer
		String sreparto=Long.toString(numrep), sR = getString(R.string.numreparto);
		int pTom=Height()*1.0/Width()>=1.85?TSize*2 : (int)(TSize*2.4);
		int margen = TSize*5;
		// The text width is estimated at 0.4*TSize per character.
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

	String stnumreparto(){
		String sreparto=Long.toString(numrep), sR = getString(R.string.numreparto);
		// On screens with a ratio of 1.85 or more, the label is dropped when label and number
		// together exceed 17 characters.
		if(Height()*1.0/Width()>=1.85 && sreparto.length()+sR.length() > 17) return "";
		else return getString(R.string.numreparto)+" ";
	}
	public void nuevo2(boolean automatico){
		boolean repe;
		if(automatico){
			numrep=getIntent().getExtras().getLong("Juego");
			if(numrep>-10){
				long modo=numrep;
				do{
					repe=false;
					if(modo==-2){
						do{ numrep = faciles[(int)(Math.random()*faciles.length)];
						} while(numrep > tnumrep && tnumrep>0);
					}
					else if(modo==-3){
						do{
							numrep = dificiles[(int)(Math.random()*dificiles.length)];
						} while(numrep > tnumrep && tnumrep>0);
					}
					recordutils.tjugada jugada=this.jugada;
					int repres=0;
					while(jugada!=null && repres==0){
						if(jugada.juego == numrep) repres = 1;
						else jugada = jugada.ant;
					}
					// prepetir 2 rejects any deal already in the history, and 3 rejects only won
					// ones. jugada is not null here because the walk stopped on the match.
					if(repres>0 && prepetir>1) if(prepetir==2 || prepetir==3 && jugada.gan>0) repe = true;
				} while(repe);
				reparto(numrep); ((TextView)findViewById(R.id.textReparto)).setText(stnumreparto()+numrep);
				calcrep();
			}
			else if(numrep==-100){
				if(tnumrep>0){
				do{
					repe=false;
					boolean imposible=false;
					do{
						numrep = (int)(Math.random()*tnumrep+1.0);
						imposible=false;
						for(int iimposible=0; iimposible<imposibles.length; iimposible++)
							if(imposibles[iimposible]==numrep) imposible=true;
					} while(!pirresoluble && imposible);
					recordutils.tjugada jugada=this.jugada;
					int repres=0;
					while(jugada!=null && repres==0){
						if(jugada.juego == numrep) repres = 1;
						else jugada = jugada.ant;
					}
					if(repres>0 && prepetir>1) if(prepetir==2 || prepetir==3 && jugada.gan>0) repe = true;
				} while(repe);
				reparto(numrep); ((TextView)findViewById(R.id.textReparto)).setText(stnumreparto()+numrep);
				calcrep();
				}
				else { barajar(); findViewById(R.id.textReparto).setVisibility(View.GONE); }
			}
		}
		// The selection and the four foundations are reset even when automatico is false.
		recd=recm=recc=-1;
		for(int i=0; i<4; ++i) {
			maxf[i]=0;
			carext[i]=cartacero;
		}
	}
	public void partida(){
		((TextView)findViewById(R.id.textTiempo)).setText(getString(R.string.tiempo)+" " + tiempo);
		((TextView)findViewById(R.id.textMovimientos)).setText(getString(R.string.movimientos)+" " + movs);
	}
}
