/*
 * Shared setup for the app tests. Each test gets Bluetooth switched on and a rival device named
 * "Rival" at a fixed address, plus helpers that launch BluetoothChat, read its private fields by
 * reflection, and feed or drain the rival's end of the link. Work from the service's threads
 * reaches the screen through the main looper, so the helpers that click or wait run that looper
 * before any assertion reads the screen.
 */
package com.telbero.HangMan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as the launcher does, with the adapter on, and plays the other phone from the
 * test side through Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HangManTest {
    static final String KEY = StaticUtilities.HANGMAN_KEY;

    BluetoothAdapter adapter;
    BluetoothDevice rivale;
    ActivityController<BluetoothChat> controller;
    BluetoothChat app;
    // The other phone's end of the link
    BluetoothSocket link;

    @Before
    public void preparaRadio() {
        // The game state is static and outlives each test's activity
        StaticUtilities.waitingaccept = false;
        StaticUtilities.giocoincorso = false;
        StaticUtilities.pronto = false;
        StaticUtilities.miafrase = "";
        StaticUtilities.mConnectedDeviceName = null;
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // This fixed address is the one the device list rows in CollegamentoTest are expected to
        // show.
        rivale = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(rivale).setName("Rival");
    }

    @After
    public void chiudiApp() {
        // senzaBluetoothEsce builds its own activity and leaves controller null. The isDestroyed
        // check avoids driving an activity through destroy a second time.
        if (controller != null && !app.isDestroyed()) controller.pause().stop().destroy();
    }

    BluetoothChat avvia() {
        // setup() takes the activity through create, start and resume, as a launcher start would.
        controller = Robolectric.buildActivity(BluetoothChat.class).setup();
        app = controller.get();
        return app;
    }

    static Object campo(Object oggetto, String nome) {
        try {
            // getDeclaredField looks only at the object's own class, so the field must be declared
            // there. A missing field fails the test with AssertionError.
            Field f = oggetto.getClass().getDeclaredField(nome);
            f.setAccessible(true);
            return f.get(oggetto);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    BluetoothChatService servizio() {
        return (BluetoothChatService) campo(app, "mChatService");
    }

    /** The other phone connects to the listening app. */
    void collega() {
        // Reaches the server socket of the accept thread. This works only while the service is
        // listening with mAcceptThread set.
        BluetoothServerSocket server = (BluetoothServerSocket) campo(campo(servizio(), "mAcceptThread"), "mmServerSocket");
        // Returns the socket that accept() hands the app. Its shadow's input feeder and output
        // sink act as the rival's side of the link.
        link = shadowOf(server).deviceConnected(rivale);
        aspetta(() -> titolo().equals("connected to Rival"));
    }

    void aspetta(BooleanSupplier condizione) {
        // Polls for up to 5000 ms and runs the main looper each time, so messages from the
        // service's threads are handled. A condition still false after that fails with "timed
        // out".
        long fine = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condizione.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < fine);
            try {
                // A 5 ms pause lets the service's threads run between polls.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    void dalRivale(String messaggio) throws Exception {
        // Bytes written to the feeder are what ConnectedThread's read returns, and the flush makes
        // them available at once.
        shadowOf(link).getInputStreamFeeder().write(messaggio.getBytes());
        shadowOf(link).getInputStreamFeeder().flush();
    }

    /** All the app has sent the other phone since the last call. */
    String alRivale() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        InputStream sink = shadowOf(link).getOutputStreamSink();
        // available() counts the bytes waiting, and reading them all drains the sink. The next
        // call therefore returns only bytes sent after this one.
        byte[] letti = new byte[sink.available()];
        sink.read(letti);
        return new String(letti);
    }

    String titolo() {
        return testo(R.id.title_right_text);
    }

    String testo(int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    void clicca(int id) {
        app.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the newest text dialog and presses its Ok. */
    void scriviNelDialogo(String testo) {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialogo).getView()).setText(testo);
        premi(dialogo, DialogInterface.BUTTON_POSITIVE);
    }

    void premi(AlertDialog dialogo, int bottone) {
        dialogo.getButton(bottone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String ultimaRigaChat() {
        // The last item is the newest line of the chat log.
        return StaticUtilities.mConversationArrayAdapter.getItem(StaticUtilities.mConversationArrayAdapter.getCount() - 1);
    }

    boolean suonato(int risorsa) {
        // Reads the sound manager's private mSoundPool so that its shadow can report which
        // resources were played.
        return shadowOf((SoundPool) campo(StaticUtilities.mSoundManager, "mSoundPool")).wasResourcePlayed(risorsa);
    }
}
