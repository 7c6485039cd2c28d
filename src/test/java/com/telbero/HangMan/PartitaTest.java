/*
 * Robolectric tests drive the hangman match exchanged with a rival as KEY-prefixed messages:
 * challenge, accept or decline, shots answered with a pattern, a win, a loss on the seventh miss,
 * and stopping. The private helpers chain in order: pronto sends my challenge, then
 * iniziaDaSfidante or sfidaInArrivo brings in the rival's side. The assertions read the static
 * flags in StaticUtilities (giocoincorso, mioturno, miei_spari_vuoti) that the app shares across
 * screens.
 */
package com.telbero.HangMan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PartitaTest extends HangManTest {

    /** Connected, with my phrase set through the challenge button (which sends a challenge). */
    private void pronto(String frase) throws Exception {
        avvia();
        collega();
        clicca(R.id.lanciasfida);
        scriviNelDialogo(frase);
        assertEquals(KEY, alRivale());
    }

    /**
     * The rival's acceptance is handled out of step with the test, so this waits until the game
     * flag turns on.
     */
    private void iniziaDaSfidante() throws Exception {
        dalRivale(KEY + "_sfidaaccettata");
        aspetta(() -> StaticUtilities.giocoincorso);
    }

    private AlertDialog sfidaInArrivo() throws Exception {
        // The dialog shown before is kept so the wait can tell when the incoming challenge has
        // opened a new one.
        AlertDialog prima = ShadowAlertDialog.getLatestAlertDialog();
        dalRivale(KEY);
        aspetta(() -> ShadowAlertDialog.getLatestAlertDialog() != prima);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogo.isShowing());
        // The challenge dialog must not be cancelable, so it closes only through its buttons.
        assertFalse(shadowOf(dialogo).isCancelable());
        return dialogo;
    }

    private void colpo(String lettera) {
        ((EditText) app.findViewById(R.id.checkchar)).setText(lettera);
        clicca(R.id.invia_btn);
    }

    /**
     * Returns the drawable resource behind a hangman image, so tests can compare it with
     * R.drawable.impiccatoN.
     */
    private int impiccato(int id) {
        return shadowOf(((ImageView) app.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sfida() throws Exception {
        avvia();
        collega();
        clicca(R.id.lanciasfida);
        scriviNelDialogo(" Hello World ");
        // The stored phrase is expected trimmed, lowercased and with the inner space turned to an
        // underscore.
        assertEquals("hello_world", StaticUtilities.miafrase);
        assertEquals(KEY, alRivale());
        assertEquals("Challenge sent to Rival waiting for an answer", ultimaRigaChat());

        // A second click while waiting for an answer sends KEY again but opens no new dialog.
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        clicca(R.id.lanciasfida);
        assertEquals(KEY, alRivale());
        assertTrue(dialogo == ShadowAlertDialog.getLatestAlertDialog());

        iniziaDaSfidante();
        clicca(R.id.lanciasfida);
        // During a game the challenge button sends nothing.
        assertEquals("", alRivale());

        clicca(R.id.stopgioco_btn);
        alRivale();
        clicca(R.id.lanciasfida);
        // An asterisk is refused with a toast, since responses use it for hidden positions.
        scriviNelDialogo("a*b");
        assertEquals(app.getString(R.string.no_asterisco), ShadowToast.getTextOfLatestToast());
        assertEquals("", alRivale());
    }

    @Test
    public void risposta() throws Exception {
        pronto("ab");
        ViewPager pager = (ViewPager) app.findViewById(R.id.viewpager);
        premi(sfidaInArrivo(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(KEY + "_sfidaaccettata", alRivale());
        assertTrue(StaticUtilities.giocoincorso);
        // Accepting moves the pager to page 1 and gives the rival the first turn.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Turn: Rival", testo(R.id.status));

        clicca(R.id.fermagioco_btn);
        alRivale();
        premi(sfidaInArrivo(), DialogInterface.BUTTON_POSITIVE);
        // This time accepting first sends _posizionomezzi, and _sfidaaccettata follows only after
        // a phrase is written.
        assertEquals(KEY + "_posizionomezzi", alRivale());
        scriviNelDialogo("cd");
        assertEquals(KEY + "_sfidaaccettata", alRivale());
        assertEquals("Turn: Rival", testo(R.id.status));

        clicca(R.id.fermagioco_btn);
        alRivale();
        AlertDialog rifiutato = sfidaInArrivo();
        premi(rifiutato, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(KEY + "_sfidanonaccettata", alRivale());
        // After a decline, a further incoming challenge opens a fresh dialog.
        assertNotSame(rifiutato, sfidaInArrivo());
    }

    @Test
    public void partitaVinta() throws Exception {
        pronto("ab");
        iniziaDaSfidante();
        assertEquals("Turn: Me", testo(R.id.status));
        colpo("h");
        assertEquals(KEY + "_colpoh", alRivale());
        assertTrue(suonato(R.raw.sendshot));
        // The pattern "h*" shows as "h * ": a hit leaves my rival's hangman at impiccato0 and
        // hands over the turn.
        dalRivale(KEY + "_rispostah*");
        aspetta(() -> testo(R.id.tuarigasoluzione).equals("h * "));
        assertEquals(R.drawable.impiccato0, impiccato(R.id.boxImpiccatoTu));
        assertEquals("Turn: Rival", testo(R.id.status));

        // The letter x is not in my phrase "ab", so the reply is "**", my hangman moves to
        // impiccato1 and x joins the used letters.
        dalRivale(KEY + "_colpox");
        aspetta(() -> testo(R.id.status).equals("Turn: Me"));
        assertEquals(KEY + "_risposta**", alRivale());
        assertEquals(R.drawable.impiccato1, impiccato(R.id.boxImpiccatoIo));
        assertTrue(testo(R.id.serbatoioTuoiUsati).endsWith("x "));

        // A repeated letter is rejected locally with a toast and an error sound, and no shot is
        // sent.
        colpo("h");
        assertEquals("'h' already used", ShadowToast.getTextOfLatestToast());
        assertTrue(suonato(R.raw.tastoerrato));
        assertEquals("", alRivale());

        colpo("i");
        assertEquals(KEY + "_colpoi", alRivale());
        // "hi" has no asterisk left, so the word is solved and the game ends as won.
        dalRivale(KEY + "_rispostahi");
        aspetta(() -> !StaticUtilities.giocoincorso);
        assertEquals("You won!", testo(R.id.status));
        assertEquals("You won!", ultimaRigaChat());
        assertTrue(suonato(R.raw.vittoria));
    }

    @Test
    public void partitaPersaAlSettimoErrore() throws Exception {
        pronto("ab");
        iniziaDaSfidante();
        // Each of the seven letters misses, so every reply is "**". Between misses the rival
        // shoots a, which answers "a*" against my "ab".
        for (int errori = 1; errori <= 7; errori++) {
            colpo("cdefgjk".substring(errori - 1, errori));
            alRivale();
            dalRivale(KEY + "_risposta**");
            // The seventh miss ends the game, so no rival turn follows.
            if (errori == 7) break;
            final int attesi = errori;
            aspetta(() -> StaticUtilities.miei_spari_vuoti == attesi);
            // The expected drawable is looked up by name, so after N misses it is impiccatoN.
            assertEquals(R.drawable.class.getField("impiccato" + errori).getInt(null), impiccato(R.id.boxImpiccatoTu));
            dalRivale(KEY + "_colpoa");
            aspetta(() -> StaticUtilities.mioturno);
            assertEquals(KEY + "_rispostaa*", alRivale());
            assertEquals("a * ", testo(R.id.miarigasoluzione));
        }
        aspetta(() -> !StaticUtilities.giocoincorso);
        assertEquals("You lost!", testo(R.id.status));
        assertTrue(suonato(R.raw.sconfitta));
    }

    @Test
    public void stop() throws Exception {
        pronto("ab");
        // Each of the three stop controls is tried on a fresh game, and each must send _stopgioco.
        for (Runnable ferma : new Runnable[]{
                () -> shadowOf(app).clickMenuItem(R.id.fermagioco),
                () -> clicca(R.id.fermagioco_btn),
                () -> clicca(R.id.stopgioco_btn)}) {
            iniziaDaSfidante();
            ferma.run();
            // Runs the work posted to the main looper before the state is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(StaticUtilities.giocoincorso);
            assertEquals(KEY + "_stopgioco", alRivale());
            assertEquals(app.getString(R.string.giocofermo), testo(R.id.status));
        }

        iniziaDaSfidante();
        // A stop coming from the rival ends the game, writes a chat line and plays a sound.
        dalRivale(KEY + "_stopgioco");
        aspetta(() -> !StaticUtilities.giocoincorso);
        assertEquals("Rival: stopped the game", ultimaRigaChat());
        assertTrue(suonato(R.raw.chiuso));
    }
}
