package com.selbeno.cartablanca;

import android.app.Activity;
import android.os.Bundle;

/**
 * Help screen: the rules and how to play. The game's menu starts it for request 101; back
 * returns to the game.
 */
public class Ayuda extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ayuda);
	}
}
