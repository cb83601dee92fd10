package com.selbeno.cartablanca;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

/**
 * Positions share one code in this class: 0-7 is a tableau column, (f+1)*100 is foundation f, and
 * (i+1)*1000 is extra cell i. Undo entries use their own codes: column*100, 2000+suit index, and
 * 3000+cell.
 */
public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener
{
	int pbaraja=52;																							//numero de cartas de la baraja utilizada
	/**
	 * maxf[f] is the top value on the foundation of suit f+1. A card can go up when its valor
	 * equals maxf+1.
	 */
	int[] maxf=new int[4],ncm;
	tcarta cartacero;
	tcarta[] carext=new tcarta[4];
	tcarta[][] cartam;
	Boolean pcfinal1;
	ImageView Icartasm[][],  Icartasf[], Icextra[];
	AlertDialog alertDialog;
	int movs, selm,selc,recm,recc,recd;
	boolean salir,subirauto;
	tundo undo;
	/**
	 * Undo stack kept as a linked list through ant. num numbers the entries of one auto-move
	 * batch, and movs holds the move count from before the move.
	 */
	public class tundo
	{		
		int de=0;
		int a=0;
		int num=0;
		int movs=0;
		tundo ant=null;
		public tundo(int de,int a,int num,int movs,tundo ant)
		{
			this.de=de;
			this.a=a;
			this.num=num;
			this.movs=movs;
			this.ant=ant;
		}
	}

	//Devuelve false si encuentra una jugada posible; con grf guarda la sugerencia en recm/recc/recd
	private boolean esfinal2(boolean res,boolean pref,boolean grf)
	{
		for (int cm=0;cm<8;cm++)
			if (ncm[cm]>0)
			{
				// The top card can go to its foundation. The hint's destination is encoded as
				// palo*100.
				if (cartam[cm][ncm[cm]-1].valor==maxf[cartam[cm][ncm[cm]-1].palo-1]+1)
				{
					if (grf)
					{
						recm=cm;
						recc=ncm[cm]-1;
						recd=cartam[cm][ncm[cm]-1].palo*100;
					}
					res=false;
				}
				for (int cn=0;cn<8;cn++)
					if (ncm[cn]>0 && cartam[cm][ncm[cm]-1].valor==cartam[cn][ncm[cn]-1].valor-1 && (cartam[cm][ncm[cm]-1].palo>2 || cartam[cn][ncm[cn]-1].palo>2)  && (cartam[cm][ncm[cm]-1].palo<3 || cartam[cn][ncm[cn]-1].palo<3))
						{
						if (ncm[cm]-1!=0)
						{
							if (ncm[cm]-1>0)
							{
								if (cartam[cm][ncm[cm]-1-1].valor==cartam[cm][ncm[cm]-1].valor+1 && (cartam[cm][ncm[cm]-1-1].palo>2 || cartam[cm][ncm[cm]-1].palo>2) && (cartam[cm][ncm[cm]-1-1].palo<3 || cartam[cm][ncm[cm]-1].palo<3))
								{
									if (cartam[cm][ncm[cm]-1-1].valor==maxf[cartam[cm][ncm[cm]-1-1].palo-1]+1)
										res=false;
									if (cartam[cm][ncm[cm]-1-1].valor==cartam[cm][ncm[cm]-1].valor-1  && (cartam[cm][ncm[cm]-1-1].palo>2 || cartam[cm][ncm[cm]-1].palo>2) && (cartam[cm][ncm[cm]-1-1].palo<3 || cartam[cm][ncm[cm]-1].palo<3))
										res=false;
									for (int cp=0;cp<8;cp++)
										if (ncm[cp]>0 && cp!=cm && cp!=cn)
											if (cartam[cm][ncm[cm]-1-1].valor==cartam[cp][ncm[cp]-1].valor-1 && (cartam[cm][ncm[cm]-1-1].palo>2 || cartam[cp][ncm[cp]-1].palo>2) && (cartam[cm][ncm[cm]-1-1].palo<3 || cartam[cp][ncm[cp]-1].palo<3))
												res=false;
								}
								else
									res=false;
							}
						}
						else
							res=false;

						// Only the first hint found is kept, because recm/recc are still -1 only
						// until one is stored.
						if (pref && !res && recc==-1 && recm==-1 && grf)
						{
							recm=cm;
							recc=ncm[cm]-1;
							recd=cn;
						}
					}
			}
			else
				res=false;

		return res;
	}
	//Devuelve false si encuentra una jugada posible; con grf guarda la sugerencia en recm/recc/recd
	private boolean esfinal3(boolean res,boolean ref,boolean grf)
	{
		for (int f=0;f<4;f++)
			if (maxf[f]>2)
			{
				for (int cm=0;cm<8;cm++)
					if (ncm[cm]>0 && maxf[f]==cartam[cm][ncm[cm]-1].valor-1)
						if ((f+1>2 || cartam[cm][ncm[cm]-1].palo>2) && (f+1<3 || cartam[cm][ncm[cm]-1].palo<3))
						{
							for (int cn=0;cn<8;cn++)
							if (ncm[cn]>0 && cartam[cn][ncm[cn]-1].valor==maxf[f]-1 && (cartam[cn][ncm[cn]-1].palo>2 || f+1>2) && (cartam[cn][ncm[cn]-1].palo<3 || f+1<3))
							{
								if (ncm[cn]-1!=0)
									if (ncm[cn]-1>0)
									{
										if (cartam[cn][ncm[cn]-1-1].valor==cartam[cn][ncm[cn]-1].valor+1 && (cartam[cn][ncm[cn]-1-1].palo>2 || cartam[cn][ncm[cn]-1].palo>2) && (cartam[cn][ncm[cn]-1-1].palo<3 || cartam[cn][ncm[cn]-1].palo<3))
										{
											int sig1v=cartam[cn][ncm[cn]-1-1].valor;
											int maxp=maxf[cartam[cn][ncm[cn]-1-1].palo-1]+1;
											if (cartam[cn][ncm[cn]-1-1].valor==cartam[cn][ncm[cn]-1].valor-1 && (cartam[cn][ncm[cn]-1-1].palo>2 || cartam[cn][ncm[cn]-1].palo>2) && cartam[cn][ncm[cn]-1-1].palo>=3)
											{
												int maxp2=cartam[cn][ncm[cn]-1].palo;
											}
											for (int cp=0;cp<8;cp++)
												if (ncm[cp]>0 && cp!=cn && cp!=cm && cartam[cn][ncm[cn]-1-1].valor==cartam[cp][ncm[cp]-1].valor-1 && (cartam[cn][ncm[cn]-1-1].palo>2 || cartam[cp][ncm[cp]-1].palo>2) && cartam[cn][ncm[cn]-1-1].palo>=3)
												{
													int maxp2=cartam[cp][ncm[cp]-1].palo;
												}
											
										}

									}

								res=false;
							}

								for (int cp=0;cp<8;cp++)
									if (ncm[cp]>0 && cm!=cp && maxf[f]==cartam[cp][ncm[cp]-1].valor &&
											((f+1<=2 && cartam[cp][ncm[cp]-1].palo<=2) ||
													(f+1>=3 && cartam[cp][ncm[cp]-1].palo>=3)))
										res=false;

								Depuracion2("esf_A:"+f+" "+cm,true);

								// A card on foundation f could be taken back onto a foundation of
								// the other group one lower.
								for (int cp=0;cp<4;cp++)	
									if (maxf[cp]==maxf[f]-1 && maxf[cp]>2 && (f+1>2 || cp+1>2) && (f+1<3 || cp+1<3))
										res=false;

								for (int cp=0;cp<4;cp++)
									if (carext[cp].valor==maxf[f]-1 && (f+1>2 || carext[cp].palo>2) && (f+1<3 || carext[cp].palo<3))
										res=false;


								if (ref && !res && recc==-1 && recm==-1 && grf)
								{
									// The hint source is foundation f, recc=-1 marks a single
									// card, and the destination is column cm.
									recm=(f+1)*100;
									recc=-1;
									recd=cm;
								}
						}
			}

		return res;
	}
	private boolean esfinal(boolean grf,boolean pref)
	{
		boolean res=true;

		for (int f=0;f<4;f++)
			if (maxf[f]<pbaraja/4)
				res=false;

		if (res)
			return true;

		{

			// Each pass gets the previous result, so res stays true only if no pass finds a move.
			res=esfinal1(true,grf);

			res=esfinal2(res,res,grf);

			res=esfinal3(res,res,grf);


			// The dialog is not cancelable, so only its buttons close it. "Yes" does nothing and
			// play goes on. "No" records the loss and leaves.
			if (!grf && res)
			{
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.pierdespartida)).setCancelable(false).setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener()
						{
					public void onClick(final DialogInterface dialog,final int id)
					{


					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
						{
					public void onClick(final DialogInterface dialog,final int id)
					{
						ganpar(pref,false,false);						//Derrota
						salir();
					}
				});
				alertDialog=builder.create();
				if (!isFinishing())
					alertDialog.show();

			}

		}
		return res;
	}

	private void borrasel()
	{
		if (selm!=-1)
		{
			if (selc!=-1)
			{
				for (int cm=selc;cm<ncm[selm];cm++)
					setBackgroundEmpty(Icartasm[selm][cm],cm==0);
			}
			else if (selm<1000)
				setBackgroundEmpty(Icartasf[selm/100-1],false);
			else 
				setBackgroundEmpty(Icextra[selm/1000-1],true);
		}

		selm=-1;
		selc=-1;
	}

	private void borrarec()
	{


		// An else here binds to the recc test. With recc==-1, recm is a foundation or extra-cell
		// code.
		if (recm!=-1)
			if (recc!=-1)
				for (int cm=recc;cm<ncm[recm];cm++)
					setBackgroundEmpty(Icartasm[recm][cm],cm==0);
			else if (recm<1000)
				setBackgroundEmpty(Icartasf[recm/100-1],false);
			else
				setBackgroundEmpty(Icextra[recm/1000-1],true);

		if (recd!=-1)
			if (recd>=0 && recd<10)
			{
				if (ncm[recd]>0)
					setBackgroundEmpty(Icartasm[recd][ncm[recd]-1],ncm[recd]-1==0);
				else
					setBackgroundEmpty(Icartasm[recd][0],true);
			}
			else if (recd<1000)
				setBackgroundEmpty(Icartasf[recd/100-1],false);
			else if (recd>=1000)
				setBackgroundEmpty(Icextra[recd/1000-1],true);
		recm=-1;
		recc=-1;
		recd=-1;
	}

	private void ad1()
	{
		{
			int nf2=0;
			boolean rep;
			borrarec();
			borrasel();
			// Moving tableau cards up raises maxf, which may make an extra-cell card playable. So
			// both loops repeat until neither moves anything.
			do
			{
				boolean reps;
				rep=false;

				for (int cm=0;cm<4;cm++)
					if (carext[cm].valor!=0 && carext[cm].valor==maxf[carext[cm].palo-1]+1)
					{
						nf2++;
						// The undo entry is pushed before maxf and movs change, so it stores the
						// old move count.
						undo=new tundo(3000+cm,carext[cm].palo-1+2000,nf2,movs,undo);
						maxf[carext[cm].palo-1]++;
						carext[cm]=cartacero;
						if (!pcfinal1)
							movs++;
						rep=true;
					}

				do
				{
					reps=false;
					for (int cm=0;cm<8;cm++)
						if (ncm[cm]>0 && cartam[cm][ncm[cm]-1].valor==maxf[cartam[cm][ncm[cm]-1].palo-1]+1)
						{
							nf2++;
							undo=new tundo(cm*100,cartam[cm][ncm[cm]-1].palo-1+2000,nf2,movs,undo);
							maxf[cartam[cm][ncm[cm]-1].palo-1]++;
							ncm[cm]--;
							if (!pcfinal1)
								movs++;
							reps=true;
							rep=true;
						}

				}
				while (reps);
			}
			while (rep);

			if (nf2>0)
			{
				// With pcfinal1 the whole batch counts as one move. Otherwise each card counts.
				if (pcfinal1)
					movs++;
				partida();			
				dcarf(true);
				dcarextra();
				psonido(R.raw.baza);
				esfinal(false,true);
			}
		}
	
		dcarmes();

	}

	public boolean montonfinal(int selm,int selc,int palorec,boolean conerror)
	{
		boolean res=false;
		if (cartam[selm][selc].valor==maxf[palorec]+1)
			if (selc==ncm[selm]-1)
			{
				undo=new tundo(selm*100,palorec+2000,1,movs,undo);
				maxf[palorec]++;
				movs++;
				partida();
				ncm[selm]=selc;
				dcarmes();
				dcarf(true);
				psonido(R.raw.baza);
				if (subirauto)
					ad1();
				esfinal(false,true);
				res=true;
			}
			else
			{
				if (conerror)
					psonido(R.raw.error);
			}
		else
		{
			if (conerror)
				psonido(R.raw.error);
		}

		return res;
	}

	private boolean ad2(boolean err)
	{
		boolean res=false;
		if (ncm[selm]>0)
		{
			int palorec;
			for (int cm=selc;cm<ncm[selm];cm++)
				setBackgroundEmpty(Icartasm[selm][cm],cm==0);
			palorec=cartam[selm][selc].palo-1;
			if (montonfinal(selm,selc,palorec,err))
				res=true;
		}
		return res;
	}

	private boolean ad4(boolean err)
	{
		boolean res=false;
		if (carext[selm/1000-1].valor>0)
		{
			setBackgroundEmpty(Icextra[selm/1000-1],true);
			int palorec=carext[selm/1000-1].palo-1;
			if (carext[selm/1000-1].valor==maxf[palorec]+1)
			{
				undo=new tundo(3000+selm/1000-1,palorec+2000,1,movs,undo);
				// cartacero has valor 0, which marks the cell as empty.
				carext[selm/1000-1]=cartacero;
				maxf[palorec]++;
				movs++;
				dcarf(true);
				dcarextra();
				psonido(R.raw.baza);
				if (subirauto)
					ad1();
				esfinal(false,true);
				res=true;
			}
			else if (err)
				psonido(R.raw.error);

		}
		return res;
	}

	private void ad3(boolean err)
	{
		if (err)
			psonido(R.raw.error);
		
		setBackgroundEmpty(Icartasf[selm/100-1],false);
	}

	
}
