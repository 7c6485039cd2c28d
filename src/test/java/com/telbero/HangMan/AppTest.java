/*
 * Checks the app-level paths of BluetoothChat under Robolectric. It covers leaving the app when
 * Bluetooth is missing or refused, the discoverable and share-link requests reached from both the
 * menu and the chat tab's buttons, and the StaticUtilities helpers for notifications, links and
 * the progress dialog. Each test launches through HangManTest.avvia, except the first, which
 * builds the activity itself only as far as create.
 */
package com.telbero.HangMan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AppTest extends HangManTest {

    @Test
    public void senzaBluetoothEsce() {
        // Makes the shadowed platform report Bluetooth as unsupported. The activity is expected to
        // toast and finish during create alone.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BluetoothChat chat = Robolectric.buildActivity(BluetoothChat.class).create().get();
        assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void bluetoothSpentoRifiutatoEsce() {
        // With the adapter off, launching is expected to ask the user to enable it through
        // ACTION_REQUEST_ENABLE. The refusal is then fed back as RESULT_CANCELED.
        shadowOf(adapter).setEnabled(false);
        avvia();
        ShadowActivity.IntentForResult richiesta = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, richiesta.intent.getAction());
        shadowOf(app).receiveResult(richiesta.intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
        assertTrue(app.isFinishing());
    }

    @Test
    public void rendiVisibilePer300Secondi() {
        avvia();
        shadowOf(app).clickMenuItem(R.id.discoverable);
        clicca(R.id.rendiVisibile);
        // Two requests are expected, one from the menu item and one from the chat tab's button.
        // Each must ask for 300 seconds through EXTRA_DISCOVERABLE_DURATION.
        for (int i = 0; i < 2; i++) {
            Intent richiesta = ultimaAttivita(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            assertEquals(300, richiesta.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        }
    }

    @Test
    public void condivideIlLinkDellApp() {
        avvia();
        shadowOf(app).clickMenuItem(R.id.invia_applink);
        clicca(R.id.invia_applink_btn);
        // There are two chooser intents, one from the menu and one from the button. Each wraps the
        // share intent in EXTRA_INTENT, and that intent's text must be LINK_TO_APP.
        for (int i = 0; i < 2; i++) {
            Intent scelta = ultimaAttivita(Intent.ACTION_CHOOSER);
            Intent condivisione = scelta.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(StaticUtilities.LINK_TO_APP, condivisione.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    // The first start also opens the guide: skip other starts until the wanted action
    private Intent ultimaAttivita(String azione) {
        Intent avviata;
        // Each call uses up one started intent. Because of this, lookups for two actions must come
        // in the order the actions were started.
        do {
            avviata = shadowOf(app).getNextStartedActivity();
        } while (!azione.equals(avviata.getAction()));
        return avviata;
    }

    @Test
    public void utilitaStatiche() {
        avvia();
        StaticUtilities.generateNotification(app, "HangMan", "Your turn");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first notification posted, and this test posts only one.
        Notification notifica = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(R.drawable.app_icon, notifica.getSmallIcon().getResId());
        assertEquals("Your turn", notifica.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification is expected to reopen BluetoothChat.
        assertEquals(new ComponentName(app, BluetoothChat.class),
                shadowOf(notifica.contentIntent).getSavedIntent().getComponent());

        StaticUtilities.NavigateTo(app, StaticUtilities.LINK_TO_APP);
        assertEquals(StaticUtilities.LINK_TO_APP, ultimaAttivita(Intent.ACTION_VIEW).getDataString());

        StaticUtilities.ShowProgress(app, "HangMan", "Waiting");
        Dialog attesa = ShadowDialog.getLatestDialog();
        assertTrue(attesa.isShowing());
        // HideProgress takes no dialog. The assertion below checks that it closes the one
        // ShowProgress opened.
        StaticUtilities.HideProgress();
        assertFalse(attesa.isShowing());
    }
}
