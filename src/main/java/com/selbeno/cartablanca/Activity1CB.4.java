package com.selbeno.cartablanca;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Activity1CB extends recordutilsCB implements MediaPlayer.OnPreparedListener, View.OnClickListener,  View.OnTouchListener {
	
	
	
	/**
	 * A valor of 0 marks an empty extra slot. palo runs from 1 to 4 and indexes bcarta as palo-1.
	 */
	public class tcarta {
		int valor;
		int palo;
		public tcarta (int val, int pal){
			valor = val; palo = pal;
		}
		public String getbitmapname () {
			return(getbitmapname2 (palo,valor));
		}
	}

	/**
	 * Undo entries form a stack linked through ant. de and a use the same encoding as mov, num is
	 * the number of cards moved, and movs is the turn count at that point.
	 */
	public class tundo {
		int de;
		int a;
		int num;
		int movs;
		tundo ant;
		public tundo(int f,int t,int n,int m,tundo an) {
			de = f;
			a = t;
			num = n;
			movs = m;
			ant = an;
		}
	}
	
	
	
	int anchoc,altoc; 
	/**
	 * Highest value placed on each final, 0 when empty. Final n is drawn from column n of bcarta.
	 */
	int[] maxf = new int [4]; 
	tcarta[] carext = new tcarta[4];
	tcarta[][] cartam; //contiene las cartas de los montones. En la primera dimension indica el montón
	int[] carextx, carexty;		//la 1ª es la x y la 2ª la y
	int[]cartafx, cartafy;
	int[][] cartamx, cartamy;
	int selm, selc; // en los dobleclick selm es el montón principal y selc el índice de la carta seleccionada
					//en las extras selm vale (n+1)*1000 y en las finales (n+1)*100
	int[] ncm; //ncm contiene el número de cartas en cada montón
	ImageView[][] Icartasm; // en las cartas principales primera coordenada montón y segunda carta
	ImageView[] Icartasf,Icextra;
	int cpad;  
	Bitmap bmGray; Bitmap[][] bcarta; Bitmap [] bgrayf; 
	tcarta cartacero;
	int mov; float posx,posy; float antx, anty; boolean movida;
	ImageView Imover;
	boolean dclickesc,dclickextra,dclickfinal,uclick; 
	tundo undo;
	int movs; // número de turnos que llevamos
	boolean ordenadas; //para descolorear en los doble click y cosas a tapar sin colorear
	boolean subirauto;
	long antt; int antid; boolean pnuevo;
	
	
	
	
	@Override
	@SuppressLint("NewApi")
	public boolean onTouch (View arg0, MotionEvent arg1) {
		//controlar el multi touch
		if ((arg1.getPointerCount () >1) || pnuevo) return (true);
    	float dp = getResources().getDisplayMetrics().xdpi;
    	// The drag threshold is 3% of the horizontal dpi plus one pixel, never under 3. At 320 dpi
    	// it is (int)(9.6 + 1) = 10 px.
    	int mov_tolerance = (int) ((.03* dp) + 1); if (mov_tolerance<3) mov_tolerance =3;
		
		if (arg1.getAction() == MotionEvent.ACTION_DOWN && arg0.getId()==R.id.LayoutP)

		{   
			// Both branches reset the touch origin. A quick second tap on the background also
			// calls ad1() first when uclick or dclickfinal is set.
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

			// A second down on the same view within 300 ms, with no drag in between, is taken as a
			// double click.
			if (!(!movida && arg1.getEventTime()-antt <300 && antid == arg0.getId()))
			{
				//guarda la posicion para saber si has cogido o no una carta
				if (Build.VERSION.SDK_INT >= 21) Imover.setElevation(10.0f);
				movida = false;
				// The view id encodes the source. Below 1000 it is pile*100 + card index, 2000 + n
				// is a final and 3000 + n is an extra. For id 305, mov/100 gives pile 3 and mov -
				// (mov/100)*100 gives card 5.
				mov = arg0.getId()  ; // montón*100 + carta si es una carta de un montón, 3000 + si se moja en una extra o 2000 + si se moja en una final
				antx = arg1.getX();
				anty = arg1.getY();
				
				//cargar Imover
				Bitmap aux = null;
				if (mov < 1000)  { // has pinchado una carta de la partida
					int j2;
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
					
					// Only a card inside that run can be dragged. Touching a card below it cancels
					// the drag with mov = -1.
					if ((ncm[mov/100]!=0) && (mov-(( mov/100)*100)>=j2)){
						posx = cartamx[mov/100][mov-(( mov/100)*100)]; posy = cartamy[mov/100][mov-(( mov/100)*100)];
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
					if (arg0.getId() < 1000) {
						selm = arg0.getId()/100;
						if (ncm[selm] > 0) selc = arg0.getId() - selm*100;
						else selm = -1;
					}
					else if (arg0.getId() >= 3000) {
						// Extras are stored as (n+1)*1000, so extra 0 becomes 1000 and never
						// collides with piles 0–7. selc = -1 marks a source that is not a pile.
						selm = (arg0.getId()-3000+1)*1000; selc = -1;
					}
				}
				// Attempts run in a fixed order, and each is skipped once hecho is true: finals,
				// then another pile, then a free extra, and last an empty pile.
				boolean hecho = false;
				if (dclickfinal && selm != -1) { //subir a las finales
					if (selc != -1) hecho = ad2(false);
					else if (selm >= 1000) hecho = ad4(false);
					else ad3(false);
				}
				if (!hecho && dclickesc && selm != -1) { //pasar a otro montón
					if (selc != -1) {
						int j2 = ncm[selm]-1;
						for (int j=ncm[selm]-1; j >= selc; j--)
							if ((j==j2-1) && (cartam[selm][j].valor==cartam[selm][j2].valor +1) &&
									((cartam[selm][j].palo>2) || (cartam[selm][j2].palo>2)) &&
									((cartam[selm][j].palo<3) || (cartam[selm][j2].palo<3)))
								j2 = j;
						ordenadas = true;
						// If the touched card is not the start of the ordered run, the cards are
						// redrawn and the error sound plays. hecho is set so no later attempt
						// moves them.
						if (j2 > selc) { //las cartas de encima no están ordenadas
							for (int j = selc; j < ncm[selm]; j++)
								setBackgroundEmpty(Icartasm[selm][j], j == 0);
							psonido(R.raw.error);
							hecho = true;
						}
						else {
							// Picks the matching pile with the fewest cards. On a tie the lowest
							// index wins, because the comparison is strict.
							int dest = -1; //el montón con menos cartas donde se puede poner
							for (int j = 0; j < 8; j++)
								if (ncm[j] > 0 && cartam[selm][selc].valor == cartam[j][ncm[j]-1].valor - 1 &&
										((cartam[selm][selc].palo>2) || (cartam[j][ncm[j]-1].palo>2)) &&
										((cartam[selm][selc].palo<3) || (cartam[j][ncm[j]-1].palo<3)) &&
										(dest == -1 || ncm[j] < ncm[dest]))
									dest = j;
							if (dest != -1) {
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
							// An extra card with no matching pile falls back to the first empty
							// pile.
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
						// Takes the highest-indexed free extra.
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
					 if (mov<1000)	{ //si es una carta de un montón
						 // Hides the touched card and those above it, except index 0. That card
						 // instead shows the gray placeholder so the empty slot stays visible.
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
						 // Removing the top card of a final shows the card below it, at row
						 // maxf-2. If the final held only one card, the gray slot is shown.
						 if ( maxf[mov-2000] == 1) 
							 Icartasf[mov-2000].setImageBitmap(bgrayf[mov-2000]);
						 else
							 Icartasf[mov-2000].setImageBitmap(bcarta[maxf[mov-2000]-2][mov-2000]);
						 }
					 movida = true;
					 }
				posx = posx + arg1.getX() - antx; posy = posy + arg1.getY() - anty;
				((RelativeLayout.LayoutParams)Imover.getLayoutParams()).setMargins((int)posx,(int)posy+cpad,0,0);
				RelativeLayout aux = (RelativeLayout) findViewById(R.id.LayoutP);
				aux.requestLayout();aux.invalidate();
			}
			//guardo el último punto en el que me he movido
			antx = arg1.getX();
			anty = arg1.getY();
			return(true);
		}
		
		if (arg1.getAction() == MotionEvent.ACTION_UP && mov != -1)  
		{
			if (movida)
				{
				//aquí hay que soltar la carta y controlar
				boolean soltado = true, erroneo = false;
				Imover.setVisibility(View.GONE);
				int montorig, cartaorig; 
				// A final source is stored as (n+1)*100, giving 100–400, which stays clear of
				// piles 0–7 and extras 1000–4000.
				if ( mov < 1000)  {montorig = mov/100; cartaorig = mov-(( mov/100)*100);}
				else if (mov >=3000) {montorig = (mov-3000+1)*1000; cartaorig = -1;} //si es una extra uso el montón 1000-4000, empezando en 0
				else {montorig = (mov-2000+1)*100; cartaorig = -1; } //si es una final uso el montón 100-400, empezando en 0
				// This pass tests a drop on the upper half of an extra, and the later pass tests
				// the lower half. In both, the card must overlap the left or right half of the
				// slot.
				for (int j =0; j< carext.length;j++) //reviso las extras
					if (soltado && ((posx > carextx[j] && posx < carextx[j]+cpad+(anchoc/2)) ||
							(posx + cpad*2+ anchoc > carextx[j]+cpad + (anchoc/2) && posx + anchoc+ cpad*2< carextx[j]+anchoc+cpad*2)) &&
					posy > carexty[j] && posy < carexty[j]+cpad+(altoc/2))
					
						if (mov<3000){
							selm = montorig; selc = cartaorig;
							if (carext[j].valor == 0) {
								click (j+3000); soltado = false;
								}
							else {psonido(R.raw.error);}
							}
						else {
							if (carext[j].valor == 0) {
								// Moving between extras needs no click. The card goes straight to
								// the empty slot and is recorded in undo as a one-card move.
								carext[j]=carext[mov-3000]; carext[mov-3000]  = cartacero;
								undo = new tundo(mov,j+3000,1,movs,undo); movs ++; partida(); psonido(R.raw.echar);
								if (subirauto) ad1 ();
								dcarextra(); soltado = false;
								}
							else erroneo = true;
							}
					
				
					
				// The source pile is skipped, so a card dropped back on its own pile falls through
				// to the restore step.
				for (int j =0; j< 8;j++)  //reviso las mesas
					if (j!=montorig && soltado && !erroneo)
					{	
						int n;
						// An empty pile is tested against the position of its slot 0.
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
									psonido(R.raw.error);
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
					if (mov<3000 && mov >= 1000)
						{ //es de una final
						// Dropping a final card on its own final leaves soltado true, so the card
						// is restored below. Dropping it on any other final is an error.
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
				// Any drop that was not accepted puts the source image back as it was before the
				// drag.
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
		
		// Only a touch that neither dragged nor was consumed by a double click becomes a click. If
		// it was held longer than 700 ms, it becomes a long click.
		if (arg1.getAction() == MotionEvent.ACTION_UP && !ordenadas && !movida && Math.abs(arg1.getX() - antx) <=mov_tolerance && Math.abs(arg1.getY() - anty) <=mov_tolerance ) {
			if (arg1.getEventTime()-antt > 700)
				arg0.performLongClick();
			else
				arg0.performClick();
			
		}
		

		// Cleared on every release so the next down starts a fresh gesture.
		if (arg1.getAction() == MotionEvent.ACTION_UP) movida = false;
		return(true);

	}

}
