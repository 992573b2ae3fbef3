/*
 * Starts MainActivity right away and finishes itself, so Back from MainActivity does not return to
 * this screen.
 */
package net.obrodex.az;

import android.content.Intent;
import android.os.Bundle;

import ui.BaseActivity;

public class SplashActivity extends BaseActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(getBaseContext(), MainActivity.class));
		finish();

	}

}
