package com.selbeno.cartablanca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Launcher: one button for each deal mode of the game and for each screen that no other
 * screen starts.
 */
public class principal extends Activity {

	// The ad state the game returns with result 100, handed back to it at the next start.
	int anuncioi=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.principal);

		findViewById(R.id.bFacil).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				juego(-2L);
			}
		});
		findViewById(R.id.bDificil).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				juego(-3L);
			}
		});
		findViewById(R.id.bAleatorio).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				juego(-100L);
			}
		});
		findViewById(R.id.bNumero).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final EditText editText = new EditText(principal.this);
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				new AlertDialog.Builder(principal.this)
					.setTitle(getString(R.string.djuego))
					.setView(editText)
					.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							long jnum=-1;
							try {jnum=Long.parseLong(editText.getText().toString());} catch (Exception e) {}
							if (jnum>0) juego(jnum);
							else Toast.makeText(getApplicationContext(), getString(R.string.nojuego), Toast.LENGTH_SHORT).show();
						}
					})
					.setNegativeButton(R.string.cancelar, null)
					.show();
			}
		});
		findViewById(R.id.bPersonalizar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(principal.this, personalizar.class));
			}
		});
		findViewById(R.id.bEstadisticas).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(principal.this, records1CB2.class));
			}
		});
	}

	/**
	 * Starts the game with the deal juego: -2 easy, -3 difficult, -100 random, or the number of
	 * the deal. The game lays its cards in this window's size, less the status bar.
	 */
	void juego(long juego) {
		View ventana=getWindow().getDecorView();
		Rect visible=new Rect();
		ventana.getWindowVisibleDisplayFrame(visible);
		Intent i=new Intent(this, Activity1CB.class);
		i.putExtra("Height", ventana.getHeight());
		i.putExtra("Width", ventana.getWidth());
		i.putExtra("StatusBar", visible.top);
		i.putExtra("Juego", juego);
		i.putExtra("Cargar", false);
		i.putExtra("Demo", false);
		i.putExtra("Anuncioi", anuncioi);
		i.putExtra("Anunciof", false);
		startActivityForResult(i, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==100 && data!=null) anuncioi=data.getIntExtra("Anuncioi", anuncioi);
	}
}
