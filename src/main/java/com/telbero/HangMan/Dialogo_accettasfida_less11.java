package com.telbero.HangMan;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The challenge dialog on the support fragment manager, for SDK below 11. It cannot be dismissed
 * without an answer.
 */
public class Dialogo_accettasfida_less11 extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return Dialogo_accettasfida.creadialogo((BluetoothChat) getActivity());
    }
}
