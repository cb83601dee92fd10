package com.selbeno.cartablanca;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioGroup;

/**
 * Table colour screen started by opciones1 (request 900): the table colour ctapete 0..5, the
 * nofiligrana option and the counters' text colour cmarcador (1 = black), saved in onPause.
 */
public class colores1 extends Activity {

	int ctapete;
	boolean nofiligrana;
	int cmarcador;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colores);

		SharedPreferences settings = getSharedPreferences("Cartablanca", 0);
		ctapete=settings.getInt("ctapete", 0);
		// As in opciones1, any code outside 1..5 is the default teal.
		if (ctapete<0 || ctapete>5) ctapete=0;
		RadioGroup tapete=(RadioGroup) findViewById(R.id.radioTapete);
		tapete.check(tapete.getChildAt(ctapete).getId());
		nofiligrana=settings.getBoolean("nofiligrana", false);
		((CheckBox) findViewById(R.id.cB_Nofiligrana)).setChecked(nofiligrana);
		cmarcador=settings.getInt("cmarcador", 0);
		((CheckBox) findViewById(R.id.cB_Marcador)).setChecked(cmarcador==1);
	}

	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences.Editor editor = getSharedPreferences("Cartablanca", 0).edit();
		RadioGroup tapete=(RadioGroup) findViewById(R.id.radioTapete);
		ctapete=tapete.indexOfChild(findViewById(tapete.getCheckedRadioButtonId()));
		editor.putInt("ctapete", ctapete);
		nofiligrana=((CheckBox) findViewById(R.id.cB_Nofiligrana)).isChecked();
		editor.putBoolean("nofiligrana", nofiligrana);
		cmarcador=((CheckBox) findViewById(R.id.cB_Marcador)).isChecked() ? 1 : 0;
		editor.putInt("cmarcador", cmarcador);
		// commit, so opciones1 reads the new values in onActivityResult.
		editor.commit();
	}
}
