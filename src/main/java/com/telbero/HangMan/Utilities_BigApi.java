package com.telbero.HangMan;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;

/**
 * Classe incapsulante dialoghi creati senza la standard compatibility library
 * 
 *
 */
@SuppressLint("NewApi")
public class Utilities_BigApi {
	
	/**
	 * This uses the platform fragment manager, not the support one, so Dialogo_accettasfida must
	 * be a platform DialogFragment.
	 */
	static void dialogaccettasfida(FragmentActivity ctx){
		Dialogo_accettasfida f = new Dialogo_accettasfida();
		f.show(ctx.getFragmentManager(), "accettasfida");
	}
	
}
