/*
 * Tests the Bluetooth link end to end with Robolectric's shadow sockets, with the test acting as
 * the rival device. It covers picking the rival from DeviceListActivity and connecting out,
 * backing out of the list, an outgoing connect that fails, an incoming link on the accept thread,
 * chat in both directions, and the link dropping. States are checked by their BluetoothChatService
 * numbers: 1 is listening and 3 is connected.
 */
package com.telbero.HangMan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.UUID;

public class CollegamentoTest extends HangManTest {

    @Test
    public void trovaDispositiviECollega() throws Exception {
        shadowOf(adapter).setBondedDevices(Collections.singleton(rivale));
        avvia();
        // The app's connect reaches this same socket: hold its connect to see "connecting…"
        BluetoothSocket presa = rivale.createRfcommSocketToServiceRecord(UUID.randomUUID());
        shadowOf(presa).blockConnect();

        clicca(R.id.cercaDevice);
        ShadowActivity.IntentForResult richiesta = shadowOf(app).getNextStartedActivityForResult();
        DeviceListActivity lista = Robolectric.buildActivity(DeviceListActivity.class, richiesta.intent).setup().get();
        ListView righe = (ListView) shadowOf(lista).getContentView();
        // The row text follows DeviceListActivity.aggiungi: the name, a new line, then the
        // address.
        assertEquals("Rival\n00:11:22:33:44:55", righe.getAdapter().getItem(0));
        righe.performItemClick(righe.getAdapter().getView(0, null, righe), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(lista).getResultCode());

        // Hands the list's result intent to BluetoothChat, as the system would on return.
        // connect() then runs on ConnectThread, so each title is waited for instead of read once.
        shadowOf(app).receiveResult(richiesta.intent, Activity.RESULT_OK, shadowOf(lista).getResultIntent());
        aspetta(() -> titolo().equals("connecting…"));
        shadowOf(presa).unblockConnect();
        aspetta(() -> titolo().equals("connected to Rival"));
        assertEquals("Connected to Rival", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dispositivoScartatoNonCollega() {
        avvia();
        shadowOf(app).clickMenuItem(R.id.scan);
        ShadowActivity.IntentForResult richiesta = shadowOf(app).getNextStartedActivityForResult();
        Activity lista = Robolectric.buildActivity(DeviceListActivity.class, richiesta.intent).setup().get();
        // Backing out leaves RESULT_CANCELED. The service must then stay listening (1) and not
        // start connecting.
        lista.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lista).getResultCode());
        shadowOf(app).receiveResult(richiesta.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, servizio().getState());
    }

    @Test
    public void collegamentoFallitoTornaInAscolto() throws Exception {
        avvia();
        BluetoothSocket presa = rivale.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // The socket is closed ahead of time so that the app's connect fails. ConnectThread then
        // closes it, and ricomincia toasts CONNESSIONE_FALLITA and calls start() again.
        presa.close();
        servizio().connect(rivale);
        aspetta(() -> "Unable to connect device".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("not connected", titolo());
        assertEquals(1, servizio().getState());
    }

    @Test
    public void collegamentoInArrivo() {
        avvia();
        collega();
        assertEquals("Connected to Rival", ShadowToast.getTextOfLatestToast());
        assertEquals(3, servizio().getState());
    }

    @Test
    public void chat() throws Exception {
        avvia();
        shadowOf(app).clickMenuItem(R.id.inviachat);
        // With no link, the chat menu item is expected only to toast not_connected.
        assertEquals(app.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());

        collega();
        shadowOf(app).clickMenuItem(R.id.inviachat);
        scriviNelDialogo("hello");
        // On the wire, a chat line is the text followed by "_chat". The local log shows it after
        // "Me:" with two spaces.
        assertEquals("hello_chat", alRivale());
        assertEquals("Me:  hello", ultimaRigaChat());

        clicca(R.id.invia_msgchat_btn);
        scriviNelDialogo("  ");
        clicca(R.id.invia_chat_btn);
        scriviNelDialogo("");
        // A blank entry and an empty entry must both send nothing. alRivale drains everything sent
        // since its previous call, so an empty result covers both attempts.
        assertEquals("", alRivale());

        ViewPager pager = (ViewPager) app.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        // The game page is showing when the message arrives. The check below expects the incoming
        // chat line to switch the pager back to page 0.
        dalRivale("hello_chat");
        aspetta(() -> ultimaRigaChat().equals("Rival: hello"));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void collegamentoPerso() throws Exception {
        avvia();
        collega();
        // Closing the feeder ends the app's input stream, so ConnectedThread leaves its read loop.
        // ricomincia then toasts CONNESSIONE_PERSA, and start() creates a new accept thread and
        // clears the connected one, which is what the last two asserts check.
        shadowOf(link).getInputStreamFeeder().close();
        aspetta(() -> titolo().equals("not connected"));
        assertEquals("Device connection was lost", ShadowToast.getTextOfLatestToast());
        assertEquals(1, servizio().getState());
        assertTrue(campo(servizio(), "mAcceptThread") != null);
        assertNull(campo(servizio(), "mConnectedThread"));
    }
}
