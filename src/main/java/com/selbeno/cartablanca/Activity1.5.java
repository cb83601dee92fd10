package com.selbeno.cartablanca;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * View ids encode the source: pile cards are 100*pile+index, foundations 2000+f and extra cells
 * 3000+f. For example, id 305 is card 5 of pile 3, and id 3002 is extra cell 2.
 */
public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {

	int selc, selm;
	ImageView[][] Icartasm;
	ImageView Imover;
	ImageView[] Icartasf;
	ImageView[] Icextra;
	int altoc, anchoc;
	Bitmap bmGray;
	tcarta cartacero;
	tcarta[][] cartam;
	tundo undo;
	int mov;
	float antx,anty,posx,posy;
	long antt;
	int antid;
	boolean uclick;
	boolean ordenadas, movida;
	int movs, tiempo;
	//Fila de cada carta de las Foundation (0,A)->(-1,K), cada palo tiene una id (0,1,2,3).
	int[] maxf=new int[4];
	//Pila que estan abajo del todo
	int[] ncm;
	tcarta[] carext=new tcarta[4];
	int cpad;
	int[] cartafx;
	int[] cartafy;
	int[][] cartamx;
	int[][] cartamy;
	int[] carextx;
	int[] carexty;
	Bitmap[][] bcarta;
	Bitmap[] bgrayf;
	boolean dclickesc, dclickfinal, dclickextra, subirauto;
	
	public class tundo{
		int de,a,num,movs;
		tundo ant;
		public tundo(int de, int a, int num, int movs, tundo ant){
			this.de=de;
			this.a=a;
			this.num=num;
			this.movs=movs;
			this.ant=ant;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		//Solo un deslizar, no anyadido por nosotros
		if (event.getPointerCount()>1)return true;
		double fdpi=getResources().getDisplayMetrics().xdpi;
		// Tap slop of about 3% of an inch in pixels, never under 3. At 320 dpi this gives
		// (int)(9.6+1)=10 px.
		int tolerancia=(int)(fdpi*0.03+1);
		if (tolerancia<3)tolerancia=3;
			
		//Foundation, ya sea por arrastrado, o por pulsado o doble pulsado, actua de la misma manera,   
		if ((event.getAction()==MotionEvent.ACTION_DOWN)&&(view.getId()==R.id.LayoutP)){
			// A second tap on the background within 300 ms counts as a double tap.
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
							// Extra cells become selm=(f+1)*1000 with selc=-1, so selm/1000-1
							// gives the cell back. Id 3002 gives selm 3000, which maps to
							// carext[2].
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
						for (int c=ncm[selm]-1;c>=selc;c--){
							// Walks up from the bottom card while each card is one higher than the
							// one below it and the two are of opposite colour. One suit must be
							// above 2 and the other below 3. maxpad ends at the top of that run.
							if ((c==maxpad-1)&&(cartam[selm][c].valor==cartam[selm][maxpad].valor+1)&&((cartam[selm][c].palo>2)||(cartam[selm][maxpad].palo>2))&&((cartam[selm][c].palo<3)||(cartam[selm][maxpad].palo<3))){
								maxpad=c;
							}
						}
						ordenadas=true;
						hecho=true;
						// The touched card sits above the movable run, so the cards are only
						// greyed out and an error sound plays.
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
								// Among valid targets, the pile with the fewest cards wins.
								if ((mim==-1)||(ncm[m]<ncm[mim])) mim=m;
							}
							//Funcion para mover un maxpad-ncm[selm]
							if (mim!=-1) muevemonton(selm,selc, mim);
							else hecho=false;
						}
					}else{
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
								// Only when no pile accepts the card does the first empty pile get
								// used.
								if (mim==-1) {
									for (int m=0;m<8;m++)
								      	 	if ((ncm[m]==0)&&(mim==-1)) mim=m;	
								}
								if (mim!=-1) 
									extramonton(selm/1000-1,mim);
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
						// If several cells are free, the highest index is chosen.
						for (int i=0;i<4;i++) if (carext[i].valor==0) hl=i;
						if (hl>=0) hecho=montonextra(selm, selc, hl,false);
					}
				}
				if (((hecho==false)&&(dclickesc))){
					//A un monton vacio
					if ((selm!=-1)&&(selc!=-1)){
						int hl=-1;
						// Takes the first empty pile only.
						for (int i=0;i<8;i++) if ((ncm[i]==0)&&(hl==-1)) hl=i;
						if (hl!=-1) {
							muevemonton(selm, selc, hl);
							hecho=true;
						}
					}
				}
				if (dclickfinal||dclickextra||dclickesc){
					selc=selm=-1;
					if (hecho==true) dcarmes();
					else psonido(R.raw.error);
				}
			}else{
				if (android.os.Build.VERSION.SDK_INT>=21){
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
    					pp=ncm[mov/100]-1;
    					// Same run search as the double tap. The drag is refused below when the
    					// touched card lies above pp.
    					for (int c=ncm[mov/100]-1;c>=mov-(mov/100)*100;c--) if ((c==pp-1)&&(cartam[mov/100][c].valor==cartam[mov/100][pp].valor+1)&&((cartam[mov/100][c].palo>2)||(cartam[mov/100][pp].palo>2))&&((cartam[mov/100][c].palo<3)||(cartam[mov/100][pp].palo<3))){
    						pp=c;
    					}
    				}else pp=0;
    				if ((ncm[mov/100]==0)||(mov-(mov/100)*100<pp)){
    					mov=-1;
    				}else{
    					posx=cartamx[mov/100][mov-(mov/100)*100];
                        posy= cartamy[mov/100][mov-(mov/100)*100];
                        
    					// The drag image is one card tall plus the vertical spread from the run's
    					// top card to its bottom card.
    					imag=Bitmap.createBitmap(anchoc,altoc+cartamy[mov/100][ncm[mov/100]-1]-cartamy[mov/100][pp], Bitmap.Config.ARGB_8888);
    					Canvas micanvas=new Canvas(imag);
    					for (int c=pp;c<=ncm[mov/100]-1;c++)
    		    			micanvas.drawBitmap(bitcarta(cartam[mov/100][c].palo,cartam[mov/100][c].valor), 0,cartamy[mov/100][c]-cartamy[mov/100][pp], new Paint());
    				}            		
            	}else{
            		if (mov>=3000){
            			if (carext[mov-3000].valor==0)mov=-1;
            			else{
            				posx=carextx[mov-3000];
                            posy= carexty[mov-3000];
                            
    						// bcarta is indexed [valor-1][palo-1]. Foundations index it by
    						// foundation number instead.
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
    			if (mov!=-1){
    				Imover.getLayoutParams().width=imag.getWidth();
					Imover.getLayoutParams().height=imag.getHeight();
                	Imover.setImageBitmap(imag);                		
					((RelativeLayout.LayoutParams) Imover.getLayoutParams()).setMargins( (int)(posx)+cpad, (int)(posy)+cpad, 0, 0);
    			}
    			ordenadas=false;
			}
			antt=event.getEventTime();
			antid=view.getId();
		}else{
			if ((event.getAction()==MotionEvent.ACTION_MOVE)&&(mov!=-1)){//Movido
				if (mov>=0){
					// Dragging only starts once the finger has moved past the tolerance. Before
					// that the touch can still become a click.
					if (movida==false)
						if ((Math.abs(event.getX()-antx)>tolerancia)||(Math.abs(event.getY()-anty)>tolerancia)){
							Imover.setVisibility(ImageView.VISIBLE);
							borrarec();
							borrasel();
							//Puedo seguir cogiendo la hilera, palo=0, pues no es interesante.
							if (mov<1000){
								// Card 0 stays visible and is swapped for the grey image below, so
								// an empty pile still shows its slot.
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
					// Moves by the change since the last event. antx and anty are refreshed after
					// this, so the deltas do not add up twice.
					posx+=(event.getX()-antx);
					posy+=(event.getY()-anty);
					
					((RelativeLayout.LayoutParams) Imover.getLayoutParams()).setMargins( (int)(posx), (int)(posy)+cpad, 0, 0);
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
							if (mov<1000){
								origm=mov/100;
								origc=mov-(mov/100)*100;
							}else{ 
									if (mov>=3000){
									origm=(mov-3000+1)*1000;
									origc=-1;
								}else{
									// Foundations map to (f+1)*100 here. This keeps origm away
									// from pile numbers 0..7, so the pile loop below never skips a
									// real pile for them.
									origm=(mov-2000+1)*100;
									origc=-1;
								}
							}
				    		for (int f=0;f<4;f++){
				    			if (hecho==false){
									// A drop hits a slot when the dragged card's left edge falls
									// in the slot's left half, or its right edge falls in the
									// right half. It must also be in the upper half vertically.
									if (((posx>carextx[f])&&(posx<carextx[f]+cpad+anchoc/2))||((posx+anchoc+cpad*2>carextx[f]+cpad+anchoc/2)&&(posx+anchoc+cpad*2<carextx[f]+anchoc+cpad*2)))//x
										if ((posy>carexty[f])&&(posy<carexty[f]+cpad+altoc/2)){//y
											if (mov<3000){//Es un select
												selm=origm;
												selc=origc;
												if ((carext[f].valor==0)){
													click(3000+f);
													hecho=true;
												}else{
													psonido(R.raw.error);
												}
											}else{
												if ((carext[f].valor==0)){
													carext[f]=carext[mov-3000];
													carext[mov-3000]=cartacero;
													// The undo entry records movs before it is
													// incremented, and chains to the previous entry
													// through ant.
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
				    			// An empty pile is tested against the position of its slot 0.
				    			if (ncm[m]==0) sco=0; else sco=ncm[m]-1;//Si tiene un 0 debe ser rellenado.
				    			if (((posx>cartamx[m][sco])&&(posx<cartamx[m][sco]+cpad+anchoc/2))||((posx+anchoc+cpad*2>cartamx[m][sco]+cpad+anchoc/2)&&(posx+anchoc+cpad*2<cartamx[m][sco]+anchoc+cpad*2)))//x
									if (((posy>cartamy[m][sco])&&(posy<cartamy[m][sco]+cpad+altoc/2))||((posy+altoc+cpad*2>cartamy[m][sco]+cpad+altoc/2)&&(posy+altoc+cpad*2<cartamy[m][sco]+altoc+cpad*2))){
										selm=origm;
										selc=origc;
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
													psonido(R.raw.error);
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
											// Only pile and extra cards can be sent to a
											// foundation. A foundation card dropped on a different
											// foundation is an error. Dropped on its own
											// foundation, it just returns.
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
				    		// On a failed or missed drop, the source images are redrawn as they
				    		// were before the drag hid them.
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
						if ((event.getEventTime()-antt)>700)view.performLongClick();	
						else view.performClick();
					}
					movida=false;
				}
			}
		}
		return true;
	} 

	public void nuevo(boolean lacarta){
		//Coger otras cartas
		movs=tiempo=0;
		// The counters are reset before the new deal.
		nuevo3(!lacarta);
	}
	
	public Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
	    Bitmap imag2=Bitmap.createBitmap(anchoc,altoc, bmp1.getConfig());
	    Paint paint = new Paint();
	    paint.setFlags(Paint.FILTER_BITMAP_FLAG);
	    Matrix matrix1 = new Matrix();
	    // Each bitmap is scaled independently to the card size. A 450x626 source with a 90x125
	    // card gives a scale of 0.2 by about 0.1997.
	    matrix1.postScale((float)(((double)anchoc)*1/bmp1.getWidth()), (float)(((double)altoc)*1/bmp1.getHeight()));
	    Matrix matrix2 = new Matrix();
	    matrix2.postScale((float)(((double)anchoc)*1/bmp2.getWidth()), (float)(((double)altoc)*1/bmp2.getHeight()));
	    Canvas canvas = new Canvas(imag2);
	    canvas.drawBitmap(bmp1, matrix1, paint);
	    // bmp2 is drawn on top of bmp1.
	    canvas.drawBitmap(bmp2, matrix2, paint);
	    return imag2;
	}
	
	Bitmap bitcarta(int palocarta, int valorcarta){
		Bitmap bv;
		Bitmap carta;
        
        bv=BitmapFactory.decodeResource(getResources(),getResources().getIdentifier(getbitmapname2(palocarta, valorcarta), "drawable", getPackageName()));
        
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);

        
        Matrix matrix =new Matrix();
        // The card art is laid out for a 225x313 source and scaled to anchoc by altoc.
        matrix.postScale((float)(anchoc*1/225.0),(float) (altoc*1/313.0));

        carta=Bitmap.createBitmap(anchoc, altoc,bv.getConfig());
        Canvas micanvas=new Canvas(carta);
        micanvas.drawBitmap(bv, matrix, paint);

        return(carta);
	}
	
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
        matrix.postScale((float)(anchoc*1/225.0),(float) (altoc*1/313.0));
        
    	// The suit icon gets the same scale as the card, so it keeps its size relative to the
    	// card.
    	bpalo=Bitmap.createBitmap(bpalo, 0, 0, bpalo.getWidth(),bpalo.getHeight(),matrix,true);

        
        carta=Bitmap.createBitmap(anchoc, altoc,bv.getConfig());
        Canvas micanvas=new Canvas(carta);
        micanvas.drawBitmap(bv, matrix, paint);

        // Centres the suit icon on the grey foundation placeholder.
        micanvas.drawBitmap(bpalo, (anchoc-bpalo.getWidth())/2, (altoc-bpalo.getHeight())/2, paint);
        
        return(carta);
	}
}
