package com.selbeno.cartablanca;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class Activity1 extends recordutils implements
		MediaPlayer.OnPreparedListener, View.OnClickListener,
		View.OnTouchListener {

	boolean dclickesc;

	int tiempo;

	int prepetir;
	Boolean pirresoluble, pvacia, pcols;
	int recm, recc, recd;// origen y destino del arrastre de cartas
	int selm, selc;
	long numrep;
	Boolean pcfinal1, pcsuper1;
	int movs;
	

	// Clases
	public class tundo {
		int de, a;
		int num;
		int movs;
		tundo ant;

		public tundo(int de, int aa, int num2, int mo, tundo ant) {
			this.de = de;
			a = aa;
			num = num2;
			movs = mo;
			this.ant = ant;
		}
	}

	/**
	 * With 52 cards each foundation is full at 13.
	 */
	int pbaraja = 52, // Cuantas cartas tiene la baraja
	ctapete = 0,
	cmarcador = 0;
	int maxf[] = new int[4];
	tcarta carext[] = new tcarta[4], // carta de cada extra
	carta[] = new tcarta[pbaraja];
	tcarta cartam[][];
	int ncm[];
	tundo undo;
	ImageView Icartasm[][], Icartasf[], Icextra[];

	boolean sonido, mosrep, mostmp, mosmov, salir, demostracion, pundo,
			uclick, dclickfinal, dclickextra, subirauto;
	tcarta cartacero;
	long tnumrep;
	AlertDialog alertDialog;

	void deshacer(boolean refrescar) {
		try {
			if (undo != null) {
				int i, j;
				tcarta c;
				if (refrescar) {
					borrasel();
					borrarec();
				}
				// La carta viene de una columna intermedia y va a una final
				if (undo.de < 1000 && undo.a >= 2000 && undo.a < 3000) {
					// The card to return is the foundation's current top, so it is looked up
					// before maxf is decremented; its reference is taken from carta so it stays
					// the same object.
					for (i = 0; i < pbaraja; i++) {
						if (carta[i].valor == maxf[undo.a - 2000]
								&& carta[i].palo == undo.a - 2000 + 1) {
							c = carta[i];
							cartam[undo.de / 100][ncm[undo.de / 100]] = c;
						}
					}
					maxf[undo.a - 2000]--;
					ncm[undo.de / 100]++;
					i = 0;
					// A count above one marks a chain of automatic moves, so undo runs again and
					// the move counter is restored only at the last step.
					if (undo.num > 1)
						i = 1;// en este caso deshacer aun otra vez
				} else
				// La carta va de una columna intermedia a otra
				if (undo.de < 1000 && undo.a < 1000) {
					// The destination is shortened first so that ncm[a/100]+j points at the j-th
					// moved card, which is then copied back in order.
					ncm[undo.a / 100] -= undo.num;
					for (j = 0; j < undo.num; j++)
						for (i = 0; i < pbaraja; i++) {
							if (carta[i].valor == cartam[undo.a / 100][ncm[undo.a / 100]
									+ j].valor
									&& carta[i].palo == cartam[undo.a / 100][ncm[undo.a / 100]
											+ j].palo) {
								cartam[undo.de / 100][ncm[undo.de / 100] + j] = carta[i];
							}
						}
					ncm[undo.de / 100] += undo.num;
					i = 0;
				} else
				// La carta viene de una final y va a una columna intermedia
				if (undo.de >= 2000 && undo.de < 3000 && undo.a < 1000) {
					ncm[undo.a / 100]--;
					maxf[undo.de - 2000]++;
					i = 0;
				} else
				// Se pasa una carta final a extra
				if (undo.de >= 2000 && undo.de < 3000 && undo.a >= 3000) {
					carext[undo.a - 3000] = cartacero;
					maxf[undo.de - 2000]++;
					i = 0;
				} else
				// La carta viene de una extra y va a una final
				if (undo.de >= 3000 && undo.a >= 2000 && undo.a < 3000) {
					for (i = 0; i < pbaraja; i++) {
						if (carta[i].valor == maxf[undo.a - 2000]
								&& carta[i].palo == undo.a - 2000 + 1) {
							c = carta[i];
							carext[undo.de - 3000] = c;
						}
					}
					maxf[undo.a - 2000]--;
					i = 0;
					if (undo.num > 1)
						i = 1;// en este caso deshacer aun otra vez
				}
				else
				// La carta viene de una intermedia y va a una extra
				if (undo.de < 1000 && undo.a >= 3000) {
					c = cartam[undo.de / 100][ncm[undo.de / 100]] = carext[undo.a - 3000];
					carext[undo.a - 3000] = cartacero;
					ncm[undo.de / 100]++;
					i = 0;
				} else
				// La carta viene de una extra y va a una intermedia
				if (undo.de >= 3000 && undo.a < 1000) {
					carext[undo.de - 3000] = cartam[undo.a / 100][ncm[undo.a / 100] - 1];
					ncm[undo.a / 100]--;
					i = 0;
				} else
				// La carta viene de una extra y va a otra extra
				if (undo.de >= 3000 && undo.a >= 3000) {
					carext[undo.de - 3000] = carext[undo.a - 3000];
					carext[undo.a - 3000] = cartacero;
					i = 0;
				} else
					i = 0;
				if (i == 0) {
					movs = undo.movs;
				}
				undo = undo.ant;
				// Entries with de 999 are markers, not moves, and are dropped without undoing
				// anything.
				if ((undo != null) && undo.de == 999)
					undo = undo.ant;// las entradas 999 se saltan
				// Si quedan movimientos encadenados se deshace otra vez
				if (i == 0) {
					if (refrescar) {
						dcarf(false);
						dcarmes();
						dcarextra();
						psonido(R.raw.pasar);
						partida();
					}
				} else
					deshacer(refrescar);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Defaults apply the first time, when no preference has been written yet.
	 */
	public void cargaconf() {
		SharedPreferences prefs = getSharedPreferences("Cartablanca",
				Context.MODE_PRIVATE);
		pundo = prefs.getBoolean("PUndo", true);
		sonido = prefs.getBoolean("sonido", true);
		mostmp = prefs.getBoolean("mostmp", true);
		mosmov = prefs.getBoolean("mosmov", true);
		mosrep = prefs.getBoolean("mosrep", true);
		ctapete = prefs.getInt("ctapete", 0);
		cmarcador = prefs.getInt("cmarcador", 0);
		uclick = prefs.getBoolean("uclick", false);
		dclickfinal = prefs.getBoolean("dclickfinal", true);
		dclickextra = prefs.getBoolean("dclickextra", true);
		dclickesc = prefs.getBoolean("dclickesc", true);
		subirauto = prefs.getBoolean("subirauto", false);
		tnumrep = prefs.getInt("PTnumrep", 1000000);
		pirresoluble = prefs.getBoolean("PIrresoluble", false);
		pvacia = prefs.getBoolean("PVacia", true);
		pcols = prefs.getBoolean("PCols", true);
		prepetir = prefs.getInt("PRepetir", 3);

		pcfinal1 = prefs.getBoolean("PCfinal1", true);
		pcsuper1 = prefs.getBoolean("PCsuper1", true);
		
	}

	public void carga(String jug) {
		int i, j, k, valor, palo;
		SharedPreferences prefs = getSharedPreferences("Cartablanca",Context.MODE_PRIVATE);

		// A zero card count means nothing was saved under this name, and no state is touched.
		i = prefs.getInt(jug + "ncartas", 0);
		if (i == 0)
			Toast.makeText(getApplicationContext(), getString(R.string.nocarga),Toast.LENGTH_SHORT).show();
		else {
			demostracion = prefs.getBoolean(jug + "demostracion", false);

			for (i = 0; i < pbaraja; i++) {
				carta[i].valor = prefs.getInt(jug + "cartavalor" + i, 0);
				carta[i].palo = prefs.getInt(jug + "cartapalo" + i, 0);
			}

			for (i = 0; i < 4; i++) {
				maxf[i] = prefs.getInt(jug + "maxf" + i, 0);
				carext[i] = cartacero;
				valor = prefs.getInt(jug + "carextvalor" + i, 0);
				palo = prefs.getInt(jug + "carextpalo" + i, 0);
				// Saved cards are matched by value and suit to the carta objects so every pile
				// shares the same references; no match leaves cartacero.
				for (k = 0; k < pbaraja; k++) {
					if (palo == carta[k].palo && valor == carta[k].valor)
						carext[i] = carta[k];
				}
			
			}
				
			for (i = 0; i < 8; i++) {
				ncm[i] = prefs.getInt(jug + "ncm" + i, 0);
				for (j = 0; j < ncm[i]; j++) {
					valor = prefs.getInt(jug + "cartam" + i + "valor" + j, 0);
					palo = prefs.getInt(jug + "cartam" + i + "palo" + j, 0);
					for (k = 0; k < pbaraja; k++) {
						if (palo == carta[k].palo && valor == carta[k].valor)
							cartam[i][j] = carta[k];
					}

				}
			}
			recm = prefs.getInt(jug + "recm", -1);
			recc = prefs.getInt(jug + "recc", -1);
			recd = prefs.getInt(jug + "recd", -1);
			

			selm = prefs.getInt(jug + "selm", 0);
			selc = prefs.getInt(jug + "selc", 0);
			movs = prefs.getInt(jug + "movs", 0);
			numrep = prefs.getLong(jug + "numrep", 0);
			tiempo = prefs.getInt(jug + "tiempo", 0);
			
			pundo = prefs.getBoolean(jug + "pundo", false);
			
			// La lista de deshacer se reconstruye desde el final
			i = prefs.getInt(jug + "undocount", 0) - 1;
			tundo aaux, aaux2 = null;
			while (i >= 0) {
				aaux = new tundo(-1, -1, -1, -1, null);
				aaux.de = prefs.getInt(jug + "undode" + i, -1);
				aaux.a = prefs.getInt(jug + "undoa" + i, -1);
				aaux.num = prefs.getInt(jug + "undonum" + i, -1);
				aaux.movs = prefs.getInt(jug + "undomovs" + i, -1);
				aaux.ant = aaux2;
				aaux2 = aaux;
				i--;
			}
			undo = aaux2;

			pcfinal1 = prefs.getBoolean(jug + "pcfinal1", true);
			pcsuper1 = prefs.getBoolean(jug + "pcsuper1", true);
			pcols = prefs.getBoolean(jug + "pcols", true);
			pvacia = prefs.getBoolean(jug + "pvacia", true);
			if (numrep > 0) {
				((TextView) findViewById(R.id.textReparto)).setText(stnumreparto()
						+ numrep);
				calcrep();
			} else
				findViewById(R.id.textReparto).setVisibility(View.GONE);
			// In single-click mode a restored selection is discarded.
			if (uclick) {
				selm = -1;
				selc = -1;
			} else {
				if (selm != -1) {
					if (selc != -1) {
						for(i=selc;i<ncm[selm];i++)
							setBackgroundColor(Icartasm[selm][i],
								Color.BLUE);
					} else if (selm >= 1000)
						setBackgroundColor(Icextra[selm / 1000 - 1],
								Color.BLUE);
					else
						setBackgroundColor(Icartasf[selm / 100 - 1],
								Color.BLUE);
				}
			}

			if (recm != -1) {
				if (recc != -1) {
					for (i=recc;i<ncm[recm];i++)
					setBackgroundColor(Icartasm[recm][i], Color.CYAN);
				} else if (recm >= 1000)
					setBackgroundColor(Icextra[recm / 1000 - 1], Color.CYAN);
				else
					setBackgroundColor(Icartasf[recm / 100 - 1], Color.CYAN);
			}
			// Destination codes 0-9 are middle columns; an empty column highlights its first slot.
			if (recd >= 0 && recd < 10){
				if (ncm[recd] > 0)
					setBackgroundColor(Icartasm[recd][ncm[recd] - 1], 0xFFFF00FF);
				else
					setBackgroundColor(Icartasm[recd][0], 0xFFFF00FF);
			}
			else
			if(recd>=1000)
				setBackgroundColor(Icextra[recd/1000-1], 0xFFFF00FF);
			else
				if(recd>=100)
					setBackgroundColor(Icartasf[recd/100-1], 0xFFFF00FF);

			dcarmes();
			dcarf(false);
			dcarextra();
			if(pundo)
				findViewById(R.id.buttonUndo).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.buttonUndo).setVisibility(View.GONE);
			
			puntos();
			partida();
			i=1;
			// The game counts as won only when every foundation holds pbaraja/4 cards (13 with
			// 52).
			for(int ppt=0;ppt<4;ppt++){
				if(maxf[ppt]<pbaraja/4)
					i=0;
			}
			// No win or end dialog is opened while another is already showing.
			if((alertDialog==null?false:alertDialog.isShowing())==false)
			if(i==1)
				ganpar(false,true,false);
			else
				esfinal(false,true);
			
			

		}
	}

	// Tanto graba como carga tendra que guardar o recuperar todas las variables
	public void demo() {
		demostracion = true;
		JugDemo();
	}

	public void grabar(final String sjug, final boolean salir) {
		SharedPreferences prefs = getSharedPreferences("Cartablanca",
				Context.MODE_PRIVATE);
		int i;
		AlertDialog.Builder adb;
		i = prefs.getInt("ncartas", 0) ;
		// An existing save is only overwritten after confirmation; cancelling leaves it and does
		// not exit.
		if (i != 0) { // Si ya hay partida grabada se pregunta antes
			adb = new AlertDialog.Builder(this);

			adb.setMessage(getString(R.string.yagrabada));
			adb.setPositiveButton(getString(R.string.si),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int p1) {
							ganpar(true, false, true);
							graba(sjug);
							if (salir)
								salir();
						}
					});
			adb.setNeutralButton(getString(R.string.cancelar), null);

			if (!isFinishing())
				adb.show();
		} else {
			// Saving comes before salir() so the state is stored before leaving.
			graba(sjug);
			if (salir)
				salir();
		}
	}

	public void graba(String jug) {
		int i = 0, j;
		SharedPreferences prefs = getSharedPreferences("Cartablanca",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(jug + "demostracion", demostracion);
		editor.putInt(jug + "ncartas", pbaraja);
		for (i = 0; i < 4; i++) {
			editor.putInt(jug + "maxf" + i, maxf[i]);
			editor.putInt(jug + "carextvalor" + i, carext[i].valor);
			editor.putInt(jug + "carextpalo" + i, carext[i].palo);
		}
		for (i = 0; i < pbaraja; i++) {
			editor.putInt(jug + "cartavalor" + i, carta[i].valor);
			editor.putInt(jug + "cartapalo" + i, carta[i].palo);
		}
		for (i = 0; i < 8; i++) {
			editor.putInt(jug + "ncm" + i, ncm[i]);
			for (j = 0; j < ncm[i]; j++) {
				editor.putInt(jug + "cartam" + i + "valor" + j,
						cartam[i][j].valor);
				editor.putInt(jug + "cartam" + i + "palo" + j, cartam[i][j].palo);
			}
		}
		editor.putInt(jug + "recm", recm);
		editor.putInt(jug + "recc", recc);
		editor.putInt(jug + "recd", recd);
		editor.putInt(jug + "pbaraja", pbaraja);
		editor.putInt(jug + "selm", selm);
		editor.putInt(jug + "selc", selc);
		editor.putInt(jug + "movs", movs);
		editor.putLong(jug + "numrep", numrep);
		editor.putInt(jug + "tiempo", tiempo);
		editor.putBoolean(jug + "pundo", pundo);
		i = 0;
		tundo aaux = undo;
		while (aaux != null) {
			editor.putInt(jug + "undode" + i, aaux.de);
			editor.putInt(jug + "undoa" + i, aaux.a);
			editor.putInt(jug + "undonum" + i, aaux.num);
			editor.putInt(jug + "undomovs" + i, aaux.movs);
			aaux = aaux.ant;
			i++;
		}

		editor.putInt(jug + "undocount", i);

		editor.putBoolean(jug + "pcfinal1", pcfinal1);
		editor.putBoolean(jug + "pcsuper1", pcsuper1);
		editor.putBoolean(jug + "pcols", pcols);
		editor.putBoolean(jug + "pvacia", pvacia);
		// commit() writes synchronously, so the save is finished when graba returns.
		editor.commit();

	}


}
