package com.telbero.HangMan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks whether to take up the incoming challenge (platform fragments, SDK 11 and up). It cannot
 * be dismissed without an answer.
 */
public class Dialogo_accettasfida extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return creadialogo((BluetoothChat) getActivity());
    }

    /**
     * The dialog itself, shared with Dialogo_accettasfida_less11: Accept calls accettasfida(),
     * Reject calls rifiutasfida().
     */
    static Dialog creadialogo(final BluetoothChat chat) {
        return new AlertDialog.Builder(chat)
                .setTitle(R.string.sfida)
                .setMessage(chat.getString(R.string.sfidainarrivo) + " " + StaticUtilities.mConnectedDeviceName)
                .setPositiveButton(R.string.accetta, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        chat.accettasfida();
                    }
                })
                .setNegativeButton(R.string.rifiuta, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        chat.rifiutasfida();
                    }
                })
                .create();
    }
}
