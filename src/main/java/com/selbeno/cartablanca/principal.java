package com.selbeno.cartablanca;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Launcher: one button for each screen that no other screen starts.
 */
public class principal extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.principal);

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
}
