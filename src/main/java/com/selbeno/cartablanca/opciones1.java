/*
 * Shows and saves the game's option screen. onCreate loads each setting from the "Cartablanca"
 * shared preferences into a radio group and checkboxes and wires the click handlers; onPause reads
 * the widgets back and commits them. Card size is held in Tcarta as "Auto", "Original" or a
 * percentage string picked in a NumberPicker dialog, and persvis/persvis2 keep the dependent
 * widgets in step when their controlling widgets change. Tapping the card preview opens colores1
 * for a result, after which the background colour index is re-read and the preview redrawn. A
 * consent form from the ads consent library records the chosen ad consent in cStatus, which
 * onPause stores only once it has been set.
 */
package com.selbeno.cartablanca;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class opciones1 extends Activity {

	/**
	 * Card size setting: "Auto", "Original", or a decimal percentage string such as "75" once a
	 * value has been picked in the dialog.
	 */
	String Tcarta;
	boolean mostmp, mosmov, mosrep, sonido, disp43, uclick, dclickfinal, dclickextra, dclickesc, subirauto, nofiligrana, ordenar, sentidoreloj;
	/**
	 * Set while colores1 is open so repeated taps on the preview cannot start it twice; cleared in
	 * onActivityResult.
	 */
	boolean pausado=false;
	int ctapete;
	/**
	 * Reference card height and width; only their ratio is used, to derive anchoc from altoc.
	 */
	final double oalto=313, oancho=225;
	int anchoc, altoc;
	ConsentForm form;
	/**
	 * -1 means the consent form has not been closed with a recognised status in this session, so
	 * onPause leaves the stored value alone.
	 */
	int cStatus = -1;
	/**
	 * Kept so onPause can dismiss the size picker if it is still showing.
	 */
	AlertDialog alertDialog = null;
	
	/**
	 * Returns the right edge of the visible display frame, which equals its width only when the
	 * frame starts at x = 0; Height does the same with the bottom edge.
	 */
	int Width()
	{
		Rect r = new Rect();
		Window w = getWindow();
		w.getDecorView().getWindowVisibleDisplayFrame(r);
		return r.right;
	}

	int Height()
	{
		Rect r = new Rect();
		Window w = getWindow();
		w.getDecorView().getWindowVisibleDisplayFrame(r);
		return r.bottom;
	}

	
	/**
	 * Builds an anchoc x altoc bitmap with bmp2 drawn over bmp1, each stretched independently to
	 * fill it; anchoc and altoc must already be positive or createBitmap rejects the size.
	 */
	public Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
		Bitmap bmOverlay = Bitmap.createBitmap(anchoc, altoc, bmp1.getConfig());
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		Matrix m = new Matrix();
		// Scale factors map each source bitmap onto the full target size, so sources with
		// different sizes or aspect ratios are stretched to match.
		m.postScale((float)(anchoc*1.0/bmp1.getWidth()), (float)(altoc*1.0/bmp1.getHeight()));
		Matrix n = new Matrix();
		n.postScale((float)(anchoc*1.0/bmp2.getWidth()), (float)(altoc*1.0/bmp2.getHeight()));
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1, m, paint);
		canvas.drawBitmap(bmp2, n, paint);
		return bmOverlay;
	}	

	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.opciones);

		// Use a temporary ConsentInformation instance in onCreate
		ConsentInformation consentInformation = ConsentInformation.getInstance(getApplicationContext());
		String[] publisherIds = {"pub-0000000000000000"};
		// Both callbacks enable the GDPR text the same way, so the consent link becomes usable
		// whether or not the status update succeeds.
		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                  // User's consent status successfully updated.
                	findViewById(R.id.textGDPR).setEnabled(true);
                	// Text colour depends on the API level, white below 21 and black from 21 on.
                	if (android.os.Build.VERSION.SDK_INT<21)
                		((TextView) findViewById(R.id.textGDPR)).setTextColor(Color.WHITE);
                	else
                		((TextView) findViewById(R.id.textGDPR)).setTextColor(Color.BLACK);
                }
                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                  // User's consent status failed to update.
                	findViewById(R.id.textGDPR).setEnabled(true);
                	if (android.os.Build.VERSION.SDK_INT<21)
                		((TextView) findViewById(R.id.textGDPR)).setTextColor(Color.WHITE);
                	else
                		((TextView) findViewById(R.id.textGDPR)).setTextColor(Color.BLACK);
                }
            });		
		
			// Every stored key is read with a default, so a first run shows the defaults given
			// here.
			SharedPreferences settings = getSharedPreferences("Cartablanca", 0);
			
			Tcarta=settings.getString("TCarta", "Auto");
			if (Tcarta.equals("Auto"))
				((RadioGroup) (findViewById(R.id.radioGroup1))).check(R.id.radio0);
			else if (Tcarta.equals("Original"))
				((RadioGroup) (findViewById(R.id.radioGroup1))).check(R.id.radio1);
			else {
				((RadioGroup) (findViewById(R.id.radioGroup1))).check(R.id.radio2);
				// Below API 11 a custom size is edited in a text field; from 11 on that field is
				// hidden and the value is shown in the radio label by persvis.
				if (android.os.Build.VERSION.SDK_INT<11) {
			    	((EditText) findViewById(R.id.ET_TCarta)).setText(Tcarta);
				}
				else {
					findViewById(R.id.ET_TCarta).setVisibility(View.GONE);
					findViewById(R.id.TextView03).setVisibility(View.GONE);
				}
			}
			
			mostmp=settings.getBoolean("mostmp", true);
			((CheckBox) (findViewById(R.id.cB_MTiempo))).setChecked(mostmp);
			mosmov=settings.getBoolean("mosmov", true);
			((CheckBox) (findViewById(R.id.cB_MMovimientos))).setChecked(mosmov);
			mosrep=settings.getBoolean("mosrep", true);
			((CheckBox) (findViewById(R.id.cB_MReparto))).setChecked(mosrep);
			sonido=settings.getBoolean("sonido", true);
			((CheckBox) (findViewById(R.id.cB_Sonido))).setChecked(sonido);
			// The default depends on screen shape: the setting defaults to true when the long side
			// divided by the short side is at least 1.45. For example, 1920x1080 gives 1.78 and
			// defaults to true, while 1024x768 gives 1.33 and defaults to false.
			disp43=settings.getBoolean("disp43", (!((double)Math.max(Width(), Height())/(double)Math.min(Width(), Height())<1.45)));
			((CheckBox) (findViewById(R.id.cB_Compacta))).setChecked(disp43);
			uclick=settings.getBoolean("uclick", false);
			((CheckBox) (findViewById(R.id.cB_UClick))).setChecked(uclick);
			dclickfinal=settings.getBoolean("dclickfinal", true);
			((CheckBox) (findViewById(R.id.cB_DClickfinal))).setChecked(dclickfinal);
			dclickextra=settings.getBoolean("dclickextra", true);
			((CheckBox) (findViewById(R.id.cB_DClickextra))).setChecked(dclickextra);
			dclickesc=settings.getBoolean("dclickesc", true);
			((CheckBox) (findViewById(R.id.cB_DClickescalera))).setChecked(dclickesc);
			subirauto=settings.getBoolean("subirauto", false);
			((CheckBox) (findViewById(R.id.cB_Subirauto))).setChecked(subirauto);
			
			// ctapete and nofiligrana are not shown on this screen and are not written back in
			// onPause; they only feed the preview.
			ctapete=settings.getInt("ctapete", 0);
			nofiligrana=settings.getBoolean("nofiligrana", false);
			
			// Must run after the radio group and the UClick checkbox have been set from
			// preferences, because both helpers read the widget state.
			persvis();
			persvis2();
			
			// Preview card height is one eighth of the longer screen side. For example, with 1920
			// that gives altoc = 240 and anchoc = (int)(240 / 313 * 225) = 172.
			altoc=Math.max(Width(), Height())/8;
			anchoc=(int) (altoc/oalto*oancho);
	        // The image view gets 20% extra height and half a card height of extra width for
	        // padding. With altoc = 240 that is 288 x 292 with 24 px padding on each side.
	        findViewById(R.id.imagecarta).getLayoutParams().height = (int) (altoc*1.20);
	        findViewById(R.id.imagecarta).getLayoutParams().width = (int) (anchoc+0.5*altoc);
	        ((ImageView) findViewById(R.id.imagecarta)).setPadding((int) (altoc*0.1), (int) (altoc*0.1), (int) (altoc*0.1), (int) (altoc*0.1));
			dibcarta();
			
			findViewById(R.id.imagecarta).setOnClickListener(new OnClickListener() {
				public void onClick(View d) {
					// Guard against launching the colour picker twice before its result arrives.
					if (!pausado) {
						pausado=true;
			            Intent intent = new Intent(opciones1.this, colores1.class);
						startActivityForResult(intent, 900);								
					}
				}
	        });	

			// Re-evaluated on every tap so the double-click options follow the one-click checkbox
			// immediately.
			findViewById(R.id.cB_UClick).setOnClickListener(new OnClickListener() {
				public void onClick(View d) {
					persvis2();
				}
	        });	

			findViewById(R.id.radio0).setOnClickListener(new OnClickListener() {
				public void onClick(View d) {
					persvis();
				}
	        });	

			findViewById(R.id.radio1).setOnClickListener(new OnClickListener() {
				public void onClick(View d) {
					persvis();
				}
	        });	

			findViewById(R.id.radio2).setOnClickListener(new OnClickListener() {
				public void onClick(View d) {
					// From API 11 on, selecting the custom radio opens a picker dialog instead of
					// revealing the text field.
					if (android.os.Build.VERSION.SDK_INT<11)
						persvis();
					else {
						RelativeLayout rLayout = new RelativeLayout(opciones1.this);
						// The picker range is 10 to 100 percent, and the wheel does not wrap past
						// either end.
						final NumberPicker nP = new NumberPicker(opciones1.this);				
						nP.setMaxValue(100); 
						nP.setMinValue(10);
						nP.setWrapSelectorWheel(false);
						// Starts at 100 when no percentage has been chosen yet; otherwise Tcarta
						// is parsed as an integer.
						if (Tcarta.equals("Auto") || Tcarta.equals("Original"))
							nP.setValue(100);
						else
							nP.setValue(Integer.parseInt(Tcarta));
								
						rLayout.setGravity(Gravity.CENTER);
						rLayout.addView(nP);

					    AlertDialog.Builder builder = new AlertDialog.Builder(opciones1.this);
				    	builder.setTitle(getString(R.string.pickertam));
					    
				    	builder.setView(rLayout);
				    	
					    builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					        	// Clearing focus commits any number typed into the picker's text
					        	// field before getValue reads it.
					        	nP.clearFocus();
					        	Tcarta=Integer.toString(nP.getValue());
					        	persvis();
					        }
					    });
					    
					    // Shortcut that sets the size straight to 100 percent without reading the
					    // picker.
					    builder.setNeutralButton("100%", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					        	Tcarta="100";
					        	persvis();
					        }
					    });					
					    
					    builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					        	// On cancel, if no percentage was ever chosen, the radio selection
					        	// goes back to the stored mode so the custom option is not left
					        	// checked without a value.
					        	if (Tcarta.equals("Auto"))
									((RadioGroup) (findViewById(R.id.radioGroup1))).check(R.id.radio0);
								if (Tcarta.equals("Original"))
									((RadioGroup) (findViewById(R.id.radioGroup1))).check(R.id.radio1);
					        	persvis();
					        }
					    });		
					    
					    builder.setOnCancelListener(new OnCancelListener() {
					        public void onCancel(DialogInterface dialog) {
					        	if (Tcarta.equals("Auto"))
									((RadioGroup) (findViewById(R.id.radioGroup1))).check(R.id.radio0);
								if (Tcarta.equals("Original"))
									((RadioGroup) (findViewById(R.id.radioGroup1))).check(R.id.radio1);
					        	persvis();
					        }
					    });					    
					    // Kept in a field so onPause can dismiss it when the activity is paused.
					    alertDialog = builder.create();
						alertDialog.show();
					}
				}
	        });	
	        
			findViewById(R.id.textGDPR).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
		    		URL privacyUrl = null;
					try {
					  // If the privacy link string is malformed, privacyUrl stays null and is
					  // passed to the form builder as is.
					  privacyUrl = new URL(getString(R.string.aypenlace));
					} catch (MalformedURLException e) {
					  e.printStackTrace();
					}
							
					// The form is built fresh on each tap and loaded asynchronously; it is shown
					// from onConsentFormLoaded, not here.
					form = new ConsentForm.Builder(opciones1.this, privacyUrl,  "file:///android_asset/"+ getString(R.string.cform))
						.withListener(new ConsentFormListener() {
			          @Override
			          public void onConsentFormLoaded() {
			            // Consent form loaded successfully.
			        	  if (!isFinishing()) {
			        		  // Skips showing the form if the activity is already finishing when
			        		  // loading completes.
			        		  form.show();
			        	  }
			          }

			          @Override
			          public void onConsentFormOpened() {
			            // Consent form was displayed.
			          }

			          @Override
			          public void onConsentFormClosed(
			              ConsentStatus consentStatus, Boolean userPrefersAdFree) {
			        	  // Maps the closing status to a stored code: UNKNOWN is 0,
			        	  // NON_PERSONALIZED is 1 and PERSONALIZED is 2; any other status leaves
			        	  // cStatus unchanged.
			        	  if (consentStatus == ConsentStatus.UNKNOWN) {cStatus=0;}
			              else if (consentStatus == ConsentStatus.PERSONALIZED) {cStatus=2;} 
			              else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {cStatus=1;}
			          }

			          @Override
			          public void onConsentFormError(String errorDescription) {
			        	  
			          }
			        })
		        	.withPersonalizedAdsOption()
			        .withNonPersonalizedAdsOption()
			        .build();
					form.load();
	        }
	    });	
	}

	
	/**
	 * When one-click mode is checked, the three double-click options are disabled and unchecked.
	 * Unchecking one-click re-enables them but does not restore their previous checked state.
	 */
	protected void persvis2() {
		if (((CheckBox) (findViewById(R.id.cB_UClick))).isChecked()) {
			((CheckBox) (findViewById(R.id.cB_DClickescalera))).setEnabled(false);
			((CheckBox) (findViewById(R.id.cB_DClickfinal))).setEnabled(false);
			((CheckBox) (findViewById(R.id.cB_DClickextra))).setEnabled(false);
			((CheckBox) (findViewById(R.id.cB_DClickescalera))).setChecked(false);
			((CheckBox) (findViewById(R.id.cB_DClickfinal))).setChecked(false);
			((CheckBox) (findViewById(R.id.cB_DClickextra))).setChecked(false);			
		}
		else {
			((CheckBox) (findViewById(R.id.cB_DClickescalera))).setEnabled(true);
			((CheckBox) (findViewById(R.id.cB_DClickfinal))).setEnabled(true);
			((CheckBox) (findViewById(R.id.cB_DClickextra))).setEnabled(true);			
		}
	}

	/**
	 * Updates the custom-size UI for the current radio selection; on API 11 and later it writes
	 * the percentage into the custom radio's label, for example "…: 75 %".
	 */
	protected void persvis() {
		if (((RadioGroup) (findViewById(R.id.radioGroup1))).getCheckedRadioButtonId()==R.id.radio2) {
			if (android.os.Build.VERSION.SDK_INT<11) {
				findViewById(R.id.ET_TCarta).setVisibility(View.VISIBLE);
				findViewById(R.id.TextView03).setVisibility(View.VISIBLE);
			}
			else {
				((TextView) findViewById(R.id.radio2)).setText(getString(R.string.tamano_personalizado)+": "+Tcarta+" %");
			}
		}
		else {
			if (android.os.Build.VERSION.SDK_INT<11) {
				findViewById(R.id.ET_TCarta).setVisibility(View.GONE);
				findViewById(R.id.TextView03).setVisibility(View.GONE);
			}
			else
				((TextView) findViewById(R.id.radio2)).setText(getString(R.string.tamano_personalizado));
		}
	}


	@Override
	  public void onPause() {
	    // Runs whenever the screen leaves the foreground, so settings are saved without an
	    // explicit save button.
	    super.onPause();

	    // Guardamos las preferencias
	    if (alertDialog!=null && alertDialog.isShowing()) alertDialog.dismiss();
	    
	    // Uses the same preferences file and mode as onCreate, so the values read there are the
	    // ones overwritten here.
	    SharedPreferences settings = getSharedPreferences("Cartablanca", 0);
	    
	    SharedPreferences.Editor editor = settings.edit();
	    
	    // Radio 0 and 1 set Tcarta directly. With the custom radio checked, a numeric Tcarta is
	    // kept, but if it is still "Auto" or "Original" the radio is switched back and Tcarta is
	    // saved unchanged.
	    if (((RadioGroup) (findViewById(R.id.radioGroup1))).getCheckedRadioButtonId()==R.id.radio0) Tcarta="Auto";
	    else if (((RadioGroup) (findViewById(R.id.radioGroup1))).getCheckedRadioButtonId()==R.id.radio1) Tcarta="Original";
	    else if (Tcarta.equals("Auto"))
			((RadioGroup) (findViewById(R.id.radioGroup1))).check(R.id.radio0);
	    else if (Tcarta.equals("Original"))
			((RadioGroup) (findViewById(R.id.radioGroup1))).check(R.id.radio1);
	    
        editor.putString("TCarta", Tcarta);
	    mostmp = ((CheckBox) (findViewById(R.id.cB_MTiempo))).isChecked();
	    editor.putBoolean("mostmp", mostmp);
	    mosmov = ((CheckBox) (findViewById(R.id.cB_MMovimientos))).isChecked();
	    editor.putBoolean("mosmov", mosmov);
	    mosrep = ((CheckBox) (findViewById(R.id.cB_MReparto))).isChecked();
	    editor.putBoolean("mosrep", mosrep);
	    sonido = ((CheckBox) (findViewById(R.id.cB_Sonido))).isChecked();
	    editor.putBoolean("sonido", sonido);
	    disp43 = ((CheckBox) (findViewById(R.id.cB_Compacta))).isChecked();
	    editor.putBoolean("disp43", disp43);
	    uclick = ((CheckBox) (findViewById(R.id.cB_UClick))).isChecked();
	    editor.putBoolean("uclick", uclick);
	    dclickfinal = ((CheckBox) (findViewById(R.id.cB_DClickfinal))).isChecked();
	    editor.putBoolean("dclickfinal", dclickfinal);
	    dclickextra = ((CheckBox) (findViewById(R.id.cB_DClickextra))).isChecked();
	    editor.putBoolean("dclickextra", dclickextra);
	    dclickesc = ((CheckBox) (findViewById(R.id.cB_DClickescalera))).isChecked();
	    editor.putBoolean("dclickesc", dclickesc);
	    subirauto = ((CheckBox) (findViewById(R.id.cB_Subirauto))).isChecked();
	    editor.putBoolean("subirauto", subirauto);
	    // The consent code is written only after the form has reported a recognised status in this
	    // session.
	    if (cStatus!=-1) {
	    	editor.putInt("cStatus", cStatus);
	    }
	    // commit writes synchronously, so the values are on disk before the pause completes.
	    editor.commit();
	}
	                                                                
	/**
	 * Sets the preview background from ctapete: values 1 to 5 select fixed colours, and any other
	 * value, including the default 0, uses the fallback colour.
	 */
	private void dibcarta() {
		int colorcartapete;
		if (ctapete==1) colorcartapete=Color.rgb(190,190,190);
		else if (ctapete==2) colorcartapete=Color.rgb(35,67,118);
		else if (ctapete==3) colorcartapete=Color.rgb(55,100,67);
		else if (ctapete==4) colorcartapete=Color.rgb(90,28,49);
		else if (ctapete==5) colorcartapete=Color.rgb(92,34,33);
		else
			colorcartapete=Color.rgb(0,128,128);
		((ImageView) findViewById(R.id.imagecarta)).setBackgroundColor(colorcartapete);		
	}

	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data); 
	    // Reset for any result code, so the preview can be tapped again even if colores1 was
	    // cancelled.
	    pausado=false;
	    if (requestCode==900) {
			SharedPreferences settings = getSharedPreferences("Cartablanca", 0);
			// Re-reads the values from preferences rather than from the result Intent, then
			// redraws the preview with the stored colour index.
			ctapete=settings.getInt("ctapete", 0);
			nofiligrana=settings.getBoolean("nofiligrana", false);
			dibcarta(); 
	    }
	}		
}
