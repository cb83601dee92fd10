/*
 * Shows a game-options screen whose radio groups and checkboxes are loaded from the "Cartablanca"
 * shared preferences in onCreate and written back in onPause. Each stored key is read with a
 * default, shown on a widget, and mirrored in a field that onPause overwrites from the widget
 * before saving. persvis ties the two radio groups together: it runs once after loading and again
 * on every click in the first group, so the disabled state always matches the selection.
 */
package com.selbeno.cartablanca;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

public class personalizar extends Activity {
	
	/**
	 * These fields only mirror stored values; the widgets hold the live state between onCreate and
	 * onPause.
	 */
	boolean pundo;
	boolean pirresoluble;
	boolean pcols;
	boolean pvacia;
	
	int prepetir;
	boolean pcfinal1;
	boolean pcsuper1;
	
	/**
	 * Stored under "PTnumrep" as 32000, 64000, 1000000 or -1, one value per button of the first
	 * radio group.
	 */
	int tnumrep;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalizar); 
 
        SharedPreferences settings = getSharedPreferences("Cartablanca", 0);   
        tnumrep=settings.getInt("PTnumrep", 1000000); 
        // Any stored value other than 32000, 64000 or -1, including the default 1000000, selects
        // pradio13.
        if(tnumrep==32000){
			((RadioGroup) findViewById(R.id.pradioGroup1)).check(R.id.pradio11);
		}else if(tnumrep==64000){
			((RadioGroup) findViewById(R.id.pradioGroup1)).check(R.id.pradio12);
		}else if(tnumrep==-1){
			((RadioGroup) findViewById(R.id.pradioGroup1)).check(R.id.pradio14);
		}else{
			((RadioGroup) findViewById(R.id.pradioGroup1)).check(R.id.pradio13);
		}
		 
		pundo=settings.getBoolean("PUndo", true); 	
		((CheckBox) findViewById(R.id.cB_pundo)).setChecked(pundo);
		pirresoluble=settings.getBoolean("PIrresoluble", false); 
		((CheckBox) findViewById(R.id.cB_pirresoluble)).setChecked(!pirresoluble);
		pvacia=settings.getBoolean("PVacia", true); 
		((CheckBox) findViewById(R.id.cB_pvacia)).setChecked(pvacia);
		pcols=settings.getBoolean("PCols", true); 
		((CheckBox) findViewById(R.id.cB_pcols)).setChecked(pcols);
		
		prepetir=settings.getInt("PRepetir", 3); 
		// Values other than 1 and 2 select pradio23, which onPause saves as 3.
		if(prepetir==1){
			((RadioGroup) findViewById(R.id.pradioGroup2)).check(R.id.pradio21);
		}else if(prepetir==2){
			((RadioGroup) findViewById(R.id.pradioGroup2)).check(R.id.pradio22);
		}else{
			((RadioGroup) findViewById(R.id.pradioGroup2)).check(R.id.pradio23);
		}
		pcfinal1=settings.getBoolean("PCfinal1", true); 
		((CheckBox) findViewById(R.id.cB_pcfinal1)).setChecked(pcfinal1);
		pcsuper1=settings.getBoolean("PCsuper1", true); 
		((CheckBox) findViewById(R.id.cB_pcsuper1)).setChecked(pcsuper1);
		
		// Run after restoring values so a stored -1 disables the dependent options right away,
		// exactly as a click on pradio14 would.
		persvis();//mantener al cargar por coherencia
        
		//va cuando se pulsa un radiobutton del primer grupo
		findViewById(R.id.pradio11).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				persvis();   		
			}
		});	
		findViewById(R.id.pradio12).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				persvis();   		
			}
		});	
		findViewById(R.id.pradio13).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				persvis();   		
			}
		});	
		findViewById(R.id.pradio14).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				persvis();   		
			}
		});	
    }
	
	
    //habilita o deshabilita las opciones segun el radiobutton marcado en el primer grupo
    public void persvis(){
    	// With pradio14 checked, the irresoluble box is cleared and the second group is forced to
    	// pradio21. So saving yields PIrresoluble true and PRepetir 1, and the user cannot change
    	// either. Any other choice re-enables the controls but keeps their current checks.
    	if(((RadioGroup) findViewById(R.id.pradioGroup1)).getCheckedRadioButtonId()==R.id.pradio14){
    		((CheckBox) findViewById(R.id.cB_pirresoluble)).setChecked(false);
    		((CheckBox) findViewById(R.id.cB_pirresoluble)).setEnabled(false);
			((RadioGroup) findViewById(R.id.pradioGroup2)).check(R.id.pradio21);
			((TextView) findViewById(R.id.textView31)).setEnabled(false);
    		// Disabling a RadioGroup does not disable its buttons, so each child is disabled one
    		// by one.
    		for (int i = 0; i < ((RadioGroup) findViewById(R.id.pradioGroup2)).getChildCount(); i++) {//No poder teclear el boton enabled false
    			((RadioGroup) findViewById(R.id.pradioGroup2)).getChildAt(i).setEnabled(false);
    		}	
		}else{
			((TextView) findViewById(R.id.textView31)).setEnabled(true);
    		((CheckBox) findViewById(R.id.cB_pirresoluble)).setEnabled(true);
    		for (int i = 0; i < ((RadioGroup) findViewById(R.id.pradioGroup2)).getChildCount(); i++) {
    			((RadioGroup) findViewById(R.id.pradioGroup2)).getChildAt(i).setEnabled(true);
    		}	
		}
      	
    }
    
    
    
    @Override
    public void onPause() { //funcion automatica al cerrar layout		
        super.onPause();          //se ejecuta cuando se pasa de layout//si lo cierras tmb
        // Runs whenever the screen leaves the foreground, so the widgets' current state is saved
        // whether the user closes it or switches away.
        SharedPreferences settings = getSharedPreferences("Cartablanca", 0);
        
		SharedPreferences.Editor editor = settings.edit();    
        /////////////guardar      
        
        if(((RadioGroup) findViewById(R.id.pradioGroup1)).getCheckedRadioButtonId()==R.id.pradio11){//estas operaciones se hacen justo antes de cerrar los ajustes
		   	// If no button in the first group is checked, tnumrep keeps the value loaded in
		   	// onCreate.
		   	tnumrep=32000;}
		   else if(((RadioGroup) findViewById(R.id.pradioGroup1)).getCheckedRadioButtonId()==R.id.pradio12){
		   	tnumrep=64000;}
		   else if(((RadioGroup) findViewById(R.id.pradioGroup1)).getCheckedRadioButtonId()==R.id.pradio13){
		   	tnumrep=1000000;}
		   else if(((RadioGroup) findViewById(R.id.pradioGroup1)).getCheckedRadioButtonId()==R.id.pradio14){
		    tnumrep=-1;} 
        
		   pundo=((CheckBox) findViewById(R.id.cB_pundo)).isChecked();
		   editor.putBoolean("PUndo", pundo);
		   // Stored inverted: a checked box saves false.
		   pirresoluble=!((CheckBox) findViewById(R.id.cB_pirresoluble)).isChecked();
		   editor.putBoolean("PIrresoluble", pirresoluble);
		   pcols=((CheckBox) findViewById(R.id.cB_pcols)).isChecked();
		   editor.putBoolean("PCols", pcols);
		   pvacia=((CheckBox) findViewById(R.id.cB_pvacia)).isChecked();
		   editor.putBoolean("PVacia", pvacia);
		   
		   if(((RadioGroup) findViewById(R.id.pradioGroup2)).getCheckedRadioButtonId()==R.id.pradio21){
		   	// As with tnumrep, prepetir keeps its loaded value when no button of the second group
		   	// is checked.
		   	prepetir=1;}
		   else if(((RadioGroup) findViewById(R.id.pradioGroup2)).getCheckedRadioButtonId()==R.id.pradio22){
		   	prepetir=2;}
		   else if(((RadioGroup) findViewById(R.id.pradioGroup2)).getCheckedRadioButtonId()==R.id.pradio23){
		    prepetir=3;} 
		   editor.putInt("PRepetir", prepetir);
		   pcsuper1=((CheckBox) findViewById(R.id.cB_pcsuper1)).isChecked();
		   editor.putBoolean("PCsuper1", pcsuper1);
		   pcfinal1=((CheckBox) findViewById(R.id.cB_pcfinal1)).isChecked();
		   editor.putBoolean("PCfinal1", pcfinal1);
		   
		    editor.putInt("PTnumrep", tnumrep);
		 
		    // commit writes all keys at once and synchronously, so they are on disk before onPause
		    // returns.
		    editor.commit(); 
    }
	
	
	
}
