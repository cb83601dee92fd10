/*
 * An activity screen that shows win and loss counts, percentages and best and worst time and move
 * figures for three sets of inherited counters: unprefixed, f-prefixed and d-prefixed. onCreate
 * sizes the four buttons and all the text from the physical screen size, then wires them up.
 * onResume refreshes the figures through actualizacpu each time the screen comes to the front. One
 * button opens a number dialog that looks up a stored game in the shared preferences. Two others
 * open the games service's leaderboard and achievement screens, and the pausado flag is shared
 * between the button and its dialog callbacks.
 */
package com.selbeno.cartablanca;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;

public class records1CB2 extends recordutilsCB {

	int defrec=0;
	
	/**
	 * Returns the full physical display width in pixels on API 17 and later. Older devices fall
	 * back to getMetrics, which reports the app's usable area and can be smaller. The annotation
	 * lets the newer call compile, and the version check keeps it from running on older devices.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public int Width() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getWindowManager().getDefaultDisplay().getRealMetrics(
					displaymetrics);
		} else {
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		}
		return displaymetrics.widthPixels;
	}

	/**
	 * Same approach as Width, but returns the height. Both are re-queried on every call, so
	 * onCreate calls them repeatedly instead of caching the values.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public int Height() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getWindowManager().getDefaultDisplay().getRealMetrics(
					displaymetrics);
		} else {
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		}
		return displaymetrics.heightPixels;
	}
	
	/**
	 * Calls the inherited refresh first, then writes the inherited counters into the text views.
	 * Games won carries a rounded percentage only when at least one game was played, which avoids
	 * dividing by zero. For example, 7 won of 9 gives 7*100.0/9 = 77.78, shown as "7 (78%)".
	 */
	@Override
	public void actualizacpu() {
		super.actualizacpu();
		String porcentaje = "",fporcentaje = "",dporcentaje = "";
		if (npar>0) porcentaje=" ("+Math.round(pargan*100.0/npar)+"%)";
		if (fnpar>0) fporcentaje=" ("+Math.round(fpargan*100.0/fnpar)+"%)";
		if (dnpar>0) dporcentaje=" ("+Math.round(dpargan*100.0/dnpar)+"%)";
		((TextView) findViewById(R.id.TV_JugadasP)).setText(Integer.toString(npar));
		((TextView) findViewById(R.id.TV_GanadasP)).setText(Integer.toString(pargan)+porcentaje);
		((TextView) findViewById(R.id.TV_PerdidasP)).setText(Integer.toString(parper));
		((TextView) findViewById(R.id.TV_JugadasPE)).setText(Integer.toString(fnpar));
		((TextView) findViewById(R.id.TV_GanadasPE)).setText(Integer.toString(fpargan)+fporcentaje);
		((TextView) findViewById(R.id.TV_PerdidasPE)).setText(Integer.toString(fparper));
		((TextView) findViewById(R.id.TV_JugadasPD)).setText(Integer.toString(dnpar));
		((TextView) findViewById(R.id.TV_GanadasPD)).setText(Integer.toString(dpargan)+dporcentaje);
		((TextView) findViewById(R.id.TV_PerdidasPD)).setText(Integer.toString(dparper));
		// Any best or worst time or move record equal to defrec2 is shown as blank instead of as a
		// number. The same rule is applied to all twelve record fields below.
		if (mejtmp!=defrec2) ((TextView) findViewById(R.id.TV_MejorT)).setText(Integer.toString(mejtmp));
		else ((TextView) findViewById(R.id.TV_MejorT)).setText("");
		if (pertmp!=defrec2) ((TextView) findViewById(R.id.TV_PeorT)).setText(Integer.toString(pertmp));
		else ((TextView) findViewById(R.id.TV_PeorT)).setText("");
		if (mejmov!=defrec2) ((TextView) findViewById(R.id.TV_MejorM)).setText(Integer.toString(mejmov));
		else ((TextView) findViewById(R.id.TV_MejorM)).setText("");
		if (permov!=defrec2) ((TextView) findViewById(R.id.TV_PeorM)).setText(Integer.toString(permov));
		else ((TextView) findViewById(R.id.TV_PeorM)).setText("");
		if (fmejtmp!=defrec2) ((TextView) findViewById(R.id.TV_MejorTE)).setText(Integer.toString(fmejtmp));
		else ((TextView) findViewById(R.id.TV_MejorTE)).setText("");
		if (fpertmp!=defrec2) ((TextView) findViewById(R.id.TV_PeorTE)).setText(Integer.toString(fpertmp));
		else ((TextView) findViewById(R.id.TV_PeorTE)).setText("");
		if (fmejmov!=defrec2) ((TextView) findViewById(R.id.TV_MejorME)).setText(Integer.toString(fmejmov));
		else ((TextView) findViewById(R.id.TV_MejorME)).setText("");
		if (fpermov!=defrec2) ((TextView) findViewById(R.id.TV_PeorME)).setText(Integer.toString(fpermov));
		else ((TextView) findViewById(R.id.TV_PeorME)).setText("");
		if (dmejtmp!=defrec2) ((TextView) findViewById(R.id.TV_MejorTD)).setText(Integer.toString(dmejtmp));
		else ((TextView) findViewById(R.id.TV_MejorTD)).setText("");
		if (dpertmp!=defrec2) ((TextView) findViewById(R.id.TV_PeorTD)).setText(Integer.toString(dpertmp));
		else ((TextView) findViewById(R.id.TV_PeorTD)).setText("");
		if (dmejmov!=defrec2) ((TextView) findViewById(R.id.TV_MejorMD)).setText(Integer.toString(dmejmov));
		else ((TextView) findViewById(R.id.TV_MejorMD)).setText("");
		if (dpermov!=defrec2) ((TextView) findViewById(R.id.TV_PeorMD)).setText(Integer.toString(dpermov));
		else ((TextView) findViewById(R.id.TV_PeorMD)).setText("");
	}
	
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so its views already exist while the inherited
		// setup runs.
		setContentView(R.layout.recordscb);
		super.onCreate(savedInstanceState);
		double desplaz1,desplaz2,despl,alth;
		int ancho;
		// In portrait, sizes derive from the width; in landscape, from the height. For 1080x1920
		// portrait, desplaz1 is 43.2 and desplaz2 is 40.0. The ratio 1.78 is not below 1.45, so
		// despl stays 40.0, and the button width is 1080/2.2, truncated to 490, on API 21 and
		// later.
		if (Width()<Height()) {
			desplaz1=Width()/25.0;
			desplaz2=Width()/27.0;
			if (Build.VERSION.SDK_INT >= 21) ancho=(int)(Width()/2.2);
			else ancho=(int)(Width()/2.5);
			despl=desplaz2;
			// Squarer portrait screens, with a height-to-width ratio under 1.45, get table text at
			// 92 percent size so the rows still fit.
			if (Height()*1.0/Width()<1.45) despl=desplaz2*.92;
		} else {
			desplaz1=Height()/25.0;
			desplaz2=Height()/28.0;
			// In landscape, desplaz1 shrinks to 82 percent on squarer screens and to 92 percent
			// otherwise. For 1920x1080 it becomes 43.2*0.92 = 39.744, and despl is 1080/28, about
			// 38.57.
			if (Width()*1.0/Height()<1.45) desplaz1=desplaz1*.82;
			else desplaz1=desplaz1*.92;
			despl=desplaz2;
			if (Build.VERSION.SDK_INT >= 21) ancho=(int)(Height()/2.2);
			else ancho=(int)(Height()/2.5);
		}
		((Button) findViewById(R.id.estadisticas)).getLayoutParams().width=ancho;
		((Button) findViewById(R.id.records)).getLayoutParams().width=ancho;
		((Button) findViewById(R.id.logros)).getLayoutParams().width=ancho;
		((Button) findViewById(R.id.desconectar)).getLayoutParams().width=ancho;
		// Button height is 2.15 units on wide landscape screens and 2.4 units otherwise. For
		// 1920x1080 this gives (int)(39.744*2.15) = 85, and for 1080x1920 portrait (int)(43.2*2.4)
		// = 103. The value is truncated before being stored in the double.
		if (Width()*1.0/Height()>1.45 && Width()>Height()) alth=(int)(desplaz1*2.15); else alth=(int)(desplaz1*2.4);
		((Button) findViewById(R.id.estadisticas)).getLayoutParams().height=(int)alth;
		((Button) findViewById(R.id.records)).getLayoutParams().height=(int)alth;
		((Button) findViewById(R.id.logros)).getLayoutParams().height=(int)alth;
		((Button) findViewById(R.id.desconectar)).getLayoutParams().height=(int)alth;
		((Button) findViewById(R.id.records)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)desplaz1);
		((Button) findViewById(R.id.logros)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)desplaz1);
		((Button) findViewById(R.id.desconectar)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)desplaz1);
		((Button) findViewById(R.id.estadisticas)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(desplaz1*0.9));
		// estadisticas gets a full desplaz1 top margin and desconectar a full bottom margin. Every
		// other margin is a quarter of desplaz1.
		RelativeLayout.LayoutParams b1lp=(RelativeLayout.LayoutParams)findViewById(R.id.estadisticas).getLayoutParams();
		b1lp.setMargins(0,(int)desplaz1,0,(int)(desplaz1/4.0));
		RelativeLayout.LayoutParams b2lp=(RelativeLayout.LayoutParams)findViewById(R.id.logros).getLayoutParams();
		b2lp.setMargins(0,(int)(desplaz1/4.0),0,(int)(desplaz1/4.0));
		RelativeLayout.LayoutParams b3lp=(RelativeLayout.LayoutParams)findViewById(R.id.records).getLayoutParams();
		b3lp.setMargins(0,(int)(desplaz1/4.0),0,(int)(desplaz1/4.0));
		RelativeLayout.LayoutParams b4lp=(RelativeLayout.LayoutParams)findViewById(R.id.desconectar).getLayoutParams();
		b4lp.setMargins(0,(int)(desplaz1/4.0),0,(int)(desplaz1));
		// The layout must define ids TV_1 through TV_11, since each is looked up by name at run
		// time. A missing one would yield a null view here.
		for (int i=1;i<=11;i++) {
			((TextView) findViewById(getResources().getIdentifier("TV_"+i,"id",getPackageName()))).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)despl);
			findViewById(getResources().getIdentifier("TV_"+i,"id",getPackageName())).setPadding((int)(despl/1.5),0,(int)(despl/1.5),0);
		}
		((TextView) findViewById(R.id.TV_JugadasP)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)despl);
		((TextView) findViewById(R.id.TV_GanadasP)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)despl);
		((TextView) findViewById(R.id.TV_PerdidasP)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)despl);
		((TextView) findViewById(R.id.TV_MejorT)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)despl);
		((TextView) findViewById(R.id.TV_PeorT)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)despl);
		((TextView) findViewById(R.id.TV_MejorM)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)despl);
		((TextView) findViewById(R.id.TV_PeorM)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)despl);
		((TextView) findViewById(R.id.TV_JugadasPE)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)despl);
		((TextView) findViewById(R.id.TV_GanadasPE)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)despl);
		((TextView) findViewById(R.id.TV_PerdidasPE)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)despl);
		((TextView) findViewById(R.id.TV_MejorTE)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)despl);
		((TextView) findViewById(R.id.TV_PeorTE)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)despl);
		((TextView) findViewById(R.id.TV_MejorME)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)despl);
		((TextView) findViewById(R.id.TV_PeorME)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)despl);
		((TextView) findViewById(R.id.TV_JugadasPD)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)despl);
		((TextView) findViewById(R.id.TV_GanadasPD)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)despl);
		((TextView) findViewById(R.id.TV_PerdidasPD)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)despl);
		((TextView) findViewById(R.id.TV_MejorTD)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)despl);
		((TextView) findViewById(R.id.TV_PeorTD)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)despl);
		((TextView) findViewById(R.id.TV_MejorMD)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)despl);
		((TextView) findViewById(R.id.TV_PeorMD)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)despl);
		((Button) findViewById(R.id.estadisticas)).setOnClickListener(new OnClickListener() {
			// The pausado check stops repeated taps from stacking several dialogs. Each way of
			// closing the dialog (accept, cancel or dismiss) clears it again.
			public void onClick(View v) {
				if (!pausado) {
					pausado=true;
				    RelativeLayout rl = new RelativeLayout(records1CB2.this);
				    final EditText editText = new EditText(records1CB2.this);
				    // The number input type offers only digits, so the entered value can be
				    // neither negative nor fractional.
				    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				    rl.setGravity(Gravity.CENTER);
				    rl.addView(editText);
				    final AlertDialog.Builder alert = new AlertDialog.Builder(records1CB2.this);
					alert.setTitle(getString(R.string.djuego));
					alert.setView(rl);
					alert.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							pausado=false;
			                // The keyboard is hidden explicitly because it was forced open when
			                // the dialog was shown.
			                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
							String jugostr=editText.getText().toString();
							long jnum=-1;
							// Empty or too-long input fails to parse, shows the nojuego message
							// and leaves jnum at -1. An entry of 0 also skips the search, but
							// without any message.
							try {jnum=Long.parseLong(jugostr);} catch (Exception e) {Toast.makeText(getApplicationContext(), getString(R.string.nojuego), Toast.LENGTH_SHORT).show();}
							if (jnum>0) {
								SharedPreferences savedPrefs=getSharedPreferences("Cartablanca",MODE_PRIVATE);
								// Stored games sit under indexed keys 0 to jugadacount-1 and are
								// scanned from the newest index downward. The first match wins, so
								// if indexes 2 and 0 both hold the entered game, index 2 is shown.
								// A missing key reads as -1, and a count of 0 skips the loop and
								// reports noest.
								int jc=savedPrefs.getInt("jugadacount",0), next = jc-1;
								tjugada est=null, pes=null;
								boolean ena=false;
								while(next>=0) {
									if (!ena) {
										// Each record read is chained to the previous one through
										// ant. Once a match is found, ena stops further reads, but
										// the loop still counts down to zero.
										tjugada act=new tjugada(-1,-1,-1,null);
										act.juego=savedPrefs.getLong("jugadajuego"+next, -1);
										act.num=savedPrefs.getInt("jugadanum"+next, -1);
										act.gan=savedPrefs.getInt("jugadagan"+next, -1);
										act.ant=est;
										est=act;
										if (est.juego==jnum) {
											pes=est;
											ena=true;
										}
									}
									next--;
								}
								if (!ena) Toast.makeText(getApplicationContext(), getString(R.string.noest), Toast.LENGTH_SHORT).show();
								else {
									final AlertDialog.Builder alert2 = new AlertDialog.Builder(records1CB2.this);
									// Losses are derived as played minus won. For example, 10
									// played and 6 won shows 4 lost.
									alert2.setMessage(getString(R.string.jugadas)+" "+pes.num+"\n"+getString(R.string.ganadas)+" "+pes.gan+"\n"+getString(R.string.perdidas)+" "+(pes.num-pes.gan))
										.setTitle(getString(R.string.estjuego)+" "+jnum)
										.setCancelable(false)
										.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {}});
									alert2.create().show();
								}
					        	
							}
						}
					});
					alert.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							pausado = false;
				        }
				    });
					alert.setOnCancelListener(new OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							pausado = false;
						}
					});
					AlertDialog cdialog = alert.create();
					editText.requestFocus();
					// Focusing the field and forcing the soft keyboard visible opens it together
					// with the dialog, so the user can type straight away.
					cdialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					cdialog.show();
				}
			}
		});
		// The games service shows its own leaderboards and achievements screens; without an
		// account there is nothing to show.
		((Button) findViewById(R.id.records)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The leaderboard screen opens only when the intent request succeeds. A failed
				// request does nothing visible.
				if (isSignedIn()) Games.getLeaderboardsClient(records1CB2.this, GoogleSignIn.getLastSignedInAccount(records1CB2.this))
						.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() { public void onSuccess(Intent intent) {startActivity(intent);}});
			}
		});
		((Button) findViewById(R.id.logros)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Works like the leaderboard button, but for the achievements screen. It does
				// nothing when no one is signed in.
				if (isSignedIn()) Games.getAchievementsClient(records1CB2.this, GoogleSignIn.getLastSignedInAccount(records1CB2.this))
						.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() { public void onSuccess(Intent intent) {startActivity(intent);}});
			}
		});
		((Button) findViewById(R.id.desconectar)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				desconectabotones();
			}
		});

	}
	
	/**
	 * Set only while the game-lookup dialog is open. Every change happens in UI-thread callbacks,
	 * so no locking is used.
	 */
	boolean pausado=false;

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing here, not only in onCreate, updates the figures after returning from another
		// screen, such as a game or the games service's own screens.
		actualizacpu();
	}
}
