package com.selbeno.cartablanca;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every move pushes a tundo. Positions use one code throughout: column*100+row for the tableau,
 * 2000+index for a foundation, 3000+index for an extra cell; view ids use the same code.
 */
public class Activity1CB extends recordutilsCB implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {

	boolean subirauto;
	int selm,selc;
	boolean uclick;
	int pbaraja=52;
	int maxf[]= new int[4];
	Boolean pvacia,pcols,pcsuper1;

	tcarta carext[]= new tcarta[4];
	tcarta carta[];
	tcarta cartam[][];
	int ncm[];
	ImageView Icartasm[][];
	boolean cargar;
	boolean demostracion;
	tcarta cartacero;
	boolean pnuevo;
	int movs;
	Menu omenu;

	Timer timer;
	TimerTask myTimerTask;
	public class tcarta {
		int valor;
		int palo;
		
		public tcarta(int valor1,int palo1) {
			valor=valor1;
			palo=palo1;
		}
		public String getbitmapname() {
			return getbitmapname2(palo, valor);
		}
		
	}

	public class tundo {
		tundo ant;
		int de,a;
		int num;
		int movs;
		public tundo(int de1,int a1,int num1,int movs1, tundo ant1){
			de=de1;
			a=a1;
			num=num1;
			movs=movs1;
			this.ant=ant1;
		}
	}
	tundo undo;
	recordutils.tjugada jugada;

	protected void cargajugada() {
		SharedPreferences settings = getSharedPreferences("Cartablanca", MODE_PRIVATE);
		recordutils.tjugada ant=null;
		// This walks the saved entries from last to first, so the list head ends up being entry 0
		// and each ant points to the next saved entry.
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
	
	@Override
	public void onResume() {
		super.onResume();
		if (cargar) {
			carga("Root");
			cargajugada();
			Depuracion2("onResume_jug",true);
		}
		timer = new Timer();
		myTimerTask = new MyTimerTask();
		// The tick runs every second after a one-second delay. The work is posted to the UI thread
		// because tiempo and the views are touched there.
		timer.schedule(myTimerTask, 1000L, 1000L); 

	}
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {

			Activity1CB.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tiempo++;
					partida();
				}
			});

		}

	}

	long numrep;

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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is always consumed, but the menu opens only while LayoutP is visible.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			RelativeLayout LayoutP=(RelativeLayout)findViewById(R.id.LayoutP);
			if (LayoutP.getVisibility()==View.VISIBLE) {
				this.openContextMenu(LayoutP);			
			}
			return true;
		} else 
			return super.onKeyDown(keyCode, event);
	}
	
	public boolean montonextra(int columna,int nfila,int nextra,boolean ponnivel) {
		//Meter la última carta de un montón en una casilla extra
		int i;
		for (i=nfila;i<ncm[columna];i++) {
			setBackgroundEmpty(Icartasm[columna][i], i == 0);

		}
		// Only the bottom card of a column may go to an extra cell, and only if that cell is empty
		// (valor 0).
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
	
	public void muevemonton(int idcolor,int desde,int aonde) {
		int i,j,k,last;
		int lext=0,lcols=0,lcinls=0;
		// The source and the destination can never serve as temporary holders during the move.
		boolean bloqueada[]=new boolean[8];
		for (i=desde;i<ncm[idcolor];i++) {
			setBackgroundEmpty(Icartasm[idcolor][i], i == 0);
		}
		for (i=0;i<8;i++) {
			if (i!=aonde && i!=idcolor)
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
					// Free space grows as 2n+1 per empty column. With 2 free cells and one empty
					// column, lext goes 2 -> 5, so a run of 6 cards can move.
					lext=lext+lext+1;
					bloqueada[i]=true;
				}
			}
			
		} 
		if (pcols) {
			// Cartas que se pueden apoyar de paso en otras columnas
			last=ncm[idcolor];
			// Other columns may hold part of the run as long as the cards below that part fit in
			// lext. Each column is used at most once, and the loop repeats until no more cards can
			// be placed.
			do {
				lcinls=lcols;
				for (k=0;k<8;k++) {
					if (!bloqueada[k] && ncm[k]>0) {
						for(j=desde;j<last;j++) {
							// This is the stacking rule: the lower card is one value below the
							// card it goes on, and one suit must be 1-2 while the other is 3-4.
							if (cartam[k][ncm[k]-1].valor==cartam[idcolor][j].valor+1 && (cartam[k][ncm[k]-1].palo>2 || cartam[idcolor][j].palo>2) && (cartam[k][ncm[k]-1].palo<3 || cartam[idcolor][j].palo<3)) {
								if (last-j-1<=lext) {
									lcols=lcols+(last-j);
									last=j;
								}
							}
						}
						bloqueada[k]=true;
					}
				}
			} while (lcinls!=lcols);
			lext=lext+lcols;
		} 
		boolean pok=false;
		// A run of n cards needs n-1 spaces besides the destination.
		if (ncm[idcolor]-desde-1<=lext) {
			if (ncm[aonde]==0) {
				pok=true;
			} else {
				if (ncm[aonde]>0 && cartam[aonde][ncm[aonde]-1].valor==cartam[idcolor][desde].valor+1 && (cartam[aonde][ncm[aonde]-1].palo>2 || cartam[idcolor][desde].palo>2) && (cartam[aonde][ncm[aonde]-1].palo<3 || cartam[idcolor][desde].palo<3) ) 
						pok=true;
			}
		} else {
			if (!pvacia && !pcols)
				showToast(getString(R.string.nosuper));
			else
				showToast(getString(R.string.nolibres));
		}
		if (pok) {
			for (i=desde;i<ncm[idcolor];i++) {
				cartam[aonde][ncm[aonde]]=cartam[idcolor][i];
				ncm[aonde]++;
			}
			undo = new tundo(idcolor*100, aonde*100, ncm[idcolor]-desde, movs, undo);
			if (pcsuper1)
				movs++;
			else {
				// Without single-step supermoves, a run of n cards counts as 2(n-1)+1 moves, so 3
				// cards count 5. Each card beyond the spaces gained from free cells and empty
				// columns adds 3 more.
				movs=movs+(ncm[idcolor]-desde-1)*2+1;
				if (ncm[idcolor]-desde-1>lext-lcols)
					movs=movs+((ncm[idcolor]-desde-1+lcols-lext)*3);
			}
			ncm[idcolor]=desde;
			partida();
			psonido(R.raw.echar);
			if (subirauto)
				ad1();
			esfinal(false,true);
		} else {
			psonido(R.raw.error);
		}
	}

	public boolean extrafinal(int pcarext,int pfinal,boolean pini) {
			// Foundation index is always palo-1, and it accepts only the next value.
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

	public void finalmonton(int pfinal,int pmonton) {
			int j;
			boolean colvacia=false;
			if (ncm[pmonton]==0)
				colvacia=true;
			if (ncm[pmonton]>0 && (cartam[pmonton][ncm[pmonton]-1].valor==maxf[pfinal]+1 && (cartam[pmonton][ncm[pmonton]-1].palo>2 || pfinal+1>2) && (cartam[pmonton][ncm[pmonton]-1].palo<3 || pfinal+1<3) ))
				colvacia=true;
			if (colvacia) {
				for (j=0;j<pbaraja;j++) {
					// The card is taken back from carta by its suit and value, because the
					// foundation keeps only a count in maxf.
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
					// m climbs while each card above sits validly on the one below it. If m ends
					// above the tapped row, the tapped card does not head a movable run.
					for(i=ncm[l]-1;i>=view.getId()-l*100;i--) {
						if (i==m-1 && cartam[l][i].valor==cartam[l][m].valor+1 && (cartam[l][i].palo>2 || cartam[l][m].palo>2) && (cartam[l][i].palo<3 || cartam[l][m].palo<3))
							m--;
					}
					if (m>cartasc) {
						psonido(R.raw.error);
					} else {
						if (!montonfinal(l,cartasc,cartam[l][cartasc].palo-1,false)) {
							menor=-1;
							// Among valid target columns, the shortest one is chosen.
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
									// An empty column is used only when there is no matching
									// column and no free extra cell.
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
	
	
	
}
