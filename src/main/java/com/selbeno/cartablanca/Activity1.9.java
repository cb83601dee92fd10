package com.selbeno.cartablanca;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import java.util.TimerTask;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {
	int pbaraja=52;
	
	int tiempo;		
	boolean demostracion;
	boolean subirauto;
	boolean uclick;
	int[] maxf=new int[4];
	int ncm[];
	
	tcarta cartacero;
	tcarta[] carta=new tcarta[pbaraja];
	tcarta[] carext=new tcarta[4];
	tcarta[][] cartam;
	
	Boolean pvacia,pcols,pcsuper1;
	int selm,selc;
	int movs;
	ImageView[] Icextra;
	ImageView[] Icartasf;
	ImageView[][] Icartasm;
	tundo undo;
		
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
        RelativeLayout LayoutP=(RelativeLayout) findViewById(R.id.LayoutP);
        // The menu key is consumed even when the layout is hidden.
        if(LayoutP.getVisibility()==View.VISIBLE)openContextMenu(LayoutP);
        	return true;
        	default:
        		return super.onKeyDown(keyCode, event);  
		}        
    }    
	
	
	public boolean montonextra(int c,int num,int msel,boolean muestra){
		int i;		
		for(i=num;i<ncm[c];i++){
			// The highlight is cleared first, so a refused move also drops the selection.
			setBackgroundEmpty(Icartasm[c][i],(i==0));
		}
		// Only the top card may go to a free cell, and only into a slot with valor 0, which marks
		// it empty.
		if (num==ncm[c]-1 && carext[msel].valor==0) {			
			// Undo codes places as column*100, suit+2000 and free cell+3000. It stores movs before
			// the increment and links to the previous entry.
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
	
	public void muevemonton(int o,int num,int d){
		int i,j,k,x,y,z;
		boolean[] usada=new boolean[8];
		for (i=num;i<ncm[o];i++){
			setBackgroundEmpty(Icartasm[o][i],(i==0));
		}
			
		for (i=0;i<8;i++){
			if (i == d || i== o) {
				usada[i]=true;
			} else {
				usada[i]=false;
			}
		}
		// x: how many extra cards can travel with the moved one
		x=0;
		if (pvacia) {
			for (i=0;i<4;i++){
				if (carext[i].valor==0) x++;
			}
			for (i=0;i<8;i++){
				if (ncm[i]==0 && i!=d){
					// Each empty column other than the destination makes x twice as large plus
					// one. With 2 empty free cells and 1 empty column, x goes from 2 to 5, so a
					// run of 6 cards may move.
					x+=x+1;
					usada[i]=true;
				}
			}			
		}
		
		// y: cards that can be parked temporarily on other columns
		y=0;
		if (pcols) {
			j=ncm[o];
			// Repeats until a pass parks nothing new. j marks the lowest card already parked, and
			// cards k..j-1 are parked only if the j-k-1 cards stacked on k fit in x.
			do {
				z=y;
				for (i=0;i<8;i++){
					if (!usada[i] && ncm[i]>0) {
						for (k=num;k<j;k++){					
							// This is the stacking rule: the value must step by one, one card's
							// palo must be above 2 and the other's below 3.
							if ((cartam[i][ncm[i]-1].valor==(cartam[o][k].valor+1))
									&&((cartam[i][ncm[i]-1].palo>2)||(cartam[o][k].palo>2))
									&&((cartam[i][ncm[i]-1].palo<3)||(cartam[o][k].palo<3))){
								if (j-k-1<=x){
									y+=j-k;
									j=k;
								}
							}					
						}
						// Each column is tried in one pass only, whether or not it took any cards.
						usada[i]=true;			
					}			
				}
			} while (z!=y);
			x+=y;	
		}
		
		boolean seguir=false;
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
			if (pvacia ||pcols ) {
				Toast toast =Toast.makeText(getApplicationContext(),getString(R.string.nolibres),0);		
				toast.show();
			} else {
				Toast toast =Toast.makeText(getApplicationContext(),getString(R.string.nosuper),0);		
				toast.show();
			}
		}
		if (seguir) {
			for (i=num;i<ncm[o];i++) {
				cartam[d][ncm[d]]=cartam[o][i];
				ncm[d]++;
			}			
			// The undo entry and movs use ncm[o]-num before ncm[o] is cut back below. Moving that
			// line up would record zero cards.
			undo=new tundo(o*100,d*100,ncm[o]-num,movs,undo);
			if (pcsuper1) {
				movs++;
			} else {
				// Without pcsuper1 a run counts as its single-card moves: 3 cards give (3-1)*2+1 =
				// 5. Each card beyond x-y, which had to be parked on other columns, adds 3 more.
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
	
	public void finalmonton(int s,int d){
		boolean seguir=false;
		int k;
		if (ncm[d] == 0){		
			seguir=true;
		} else {
			// An empty column takes the card. Otherwise the column top must be one above maxf[s]
			// and of the other colour group.
			if (ncm[d] > 0 && (cartam[d][ncm[d]-1].valor == maxf[s]+1)
			  &&((cartam[d][ncm[d]-1].palo>2)||(s+1>2))
			  &&((cartam[d][ncm[d]-1].palo<3)||(s+1<3))
			  ){
				seguir = true;
				}
		}
		if (seguir) {
			for (k=0;k<pbaraja;k++){
				// Scans the whole deck and relies on exactly one card per suit and value. The card
				// is taken before maxf[s] drops.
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

	@Override
	public void onClick(View v){
		if (demostracion){
					
		} else {
		borrarec();		
		int i;

		if (uclick) {
            // View ids: below 1000 a column card as column*100+index, 2000+suit a foundation,
            // 3000+slot a free cell.
            if (v.getId()<1000) {
    			int c=v.getId() / 100;

    			if (ncm[c] > 0) {
    				int a = ncm[c]-1;
    				// From the top down, the run start moves only to the card directly beneath it,
    				// when that card is one higher and of the other colour group.
    				for (i=a;i>=v.getId() - c * 100;i--) {
    					if (i == a - 1
    							&& cartam[c][i].valor == cartam[c][a].valor + 1
    							&& (cartam[c][i].palo > 2 || cartam[c][a].palo > 2)
    							&& (cartam[c][i].palo < 3 || cartam[c][a].palo < 3)) {
    						a = i;
    					}
    				}			
    					
    				// The tapped card lies below the movable run at the top.
    				if (a > v.getId() % 100) {    					

    					psonido(R.raw.error);
    					
    				} else {	

    					if (!montonfinal(c, v.getId() % 100, cartam[c][v.getId() % 100].palo - 1, false)) {
    						int d;   					
    						int mm = -1;				
    						for (d=0;d<8;d++){					
    							if (ncm[d]>0) {
    								if ((cartam[c][v.getId() % 100].valor == cartam[d][ncm[d]-1].valor-1)
    										&&((cartam[c][v.getId() % 100].palo>2)||(cartam[d][ncm[d]-1].palo>2))
    										&&((cartam[c][v.getId() % 100].palo<3)||(cartam[d][ncm[d]-1].palo<3))){
    									// Prefers the shortest accepting column. Ties keep the
    									// lowest index.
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
    								// Later matches overwrite mm, so the highest-numbered empty
    								// free cell is taken.
    								if (carext[d].valor==0) mm=d;
    							}
    							if (mm >= 0) {
    								boolean mont=montonextra(c,v.getId() - c * 100,mm,false); 
    								dcarmes();
    								// montonextra refuses anything but the top card, so a longer
    								// run falls back to the first empty column.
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
					int s=v.getId()-2000;
						int d;        				
						int mm = -1;
						for (d=0;d<8;d++){
							if (ncm[d]>0) {
								// The foundation's top card goes onto a column whose top is one
								// higher and of the other colour group.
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
		
		
		
	}
	

	private void click(int msel) {
		int i,c;
		if (msel<1000){
			c=msel/100;
			if ((selm==-1) || (c==selm)) {
				if (selm==c && selc < msel - c * 100) {
					for (i = selc; i < msel - c * 100; i++) {
						setBackgroundEmpty(Icartasm[c][i],(i==0));
					}				
				}
				selm=c;
				if (ncm[selm] > 0) {
					i=selc;
					selc = ncm[selm] - 1;
					
					// Same run search as in onClick, from the top card down to the tapped index.
					for (int j=ncm[selm] - 1;j>=msel - c * 100;j--) {
						
						if (j == selc - 1
								&& cartam[c][j].valor == cartam[c][selc].valor + 1
								&& (cartam[c][j].palo > 2 || cartam[c][selc].palo > 2)
								&& (cartam[c][j].palo < 3 || cartam[c][selc].palo < 3)) {
							selc = j;
						}		
						
					}
					
					// Tapping the same run again clears the selection.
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
				if (selc != -1) {
					muevemonton(selm,selc,c);
				} else {
					// selm holds the selection: 0-7 a column, (suit+1)*100 a foundation,
					// (slot+1)*1000 a free cell, so the ranges never overlap.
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
					if (selc != -1) {						
						montonextra(selm,selc,c,true);
						selm=-1;
						selc=-1;
						dcarmes();
					} else {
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
							if (carext[c].valor==0) {

								// c now holds the source slot. msel-3000 is the target.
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
								// Re-tapping the selected cell only deselects, with no error
								// sound.
								if (selm/1000-1!=msel-3000){
									psonido(R.raw.error);
								}
								setBackgroundEmpty(Icextra[selm/1000-1],true);
								selm=-1;
							}
						}
					}
				} else {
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
							if (selm/100-1!=s){
								psonido(R.raw.error);
							}
							c=selm/100-1;
							setBackgroundEmpty(Icartasf[c], false);
							selm=-1;
						}
					}
				} else {
					if (maxf[s]>0) {
						selm=(1+s)*100;
						selc=-1;
						setBackgroundColor(Icartasf[s], Color.BLUE);
					}
				}
			}
		}
	}
	
	class MyTimerTask extends TimerTask {  
        @Override
        public void run() {  
        	// TimerTask runs off the UI thread, so the counter and redraw are posted to it.
        	runOnUiThread(new Runnable() {  
                public void run() { 
                	tiempo++;
                	partida();
                }
        	});
        }
	}  
	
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
	
	
	public class tcarta{
		int palo,valor;

		public tcarta (int valor,int palo) {
			this.palo=palo;
			this.valor=valor;
		}

		public String getbitmapname() {	
			return getbitmapname2(palo,valor);
		}
	}
	
	public class tundo{
		int de,a,num,movs;
		tundo ant;
		public tundo(int de,int a,int num,int movs,tundo ant){
			this.de=de;
			this.a=a;
			this.num=num;
			this.movs=movs;
			this.ant=ant;
		}
	}
	
	public void mostrarmarc() {		
	}
	
	public void puntos() {		
	}
	
	protected void almacena(int id){
	}
	
		
}
