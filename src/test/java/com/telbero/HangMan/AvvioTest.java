/*
 * Checks the first screen after a launch with Bluetooth on. The title must read not connected, the
 * pager must hold the chat and game fragments with both views created, the indicator must count
 * two pages, the service must be listening, and each of the seven sounds must play. The printed
 * lines show the visible texts to whoever runs the test.
 */
package com.telbero.HangMan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.telbero.HangMan.schermogioco.CircleFlowIndicator;
import com.telbero.HangMan.schermogioco.PagerAdapter;
import com.telbero.HangMan.schermogioco.Tab1Fragment;
import com.telbero.HangMan.schermogioco.Tab2Fragment;

import org.junit.Test;

/**
 * Starts the app as the launcher does, with the adapter on, and prints what the screen shows
 * (the README's start command).
 */
public class AvvioTest extends HangManTest {

    @Test
    public void avvio() {
        avvia();
        System.out.println("Title: " + testo(R.id.title_left_text) + " | " + titolo());
        StringBuilder bottoni = new StringBuilder();
        for (int id : new int[]{R.id.lanciasfida, R.id.invia_msgchat_btn, R.id.fermagioco_btn, R.id.cercaDevice,
                R.id.rendiVisibile, R.id.menu_guida_btn, R.id.invia_applink_btn}) {
            bottoni.append("[").append(testo(id)).append("] ");
        }
        System.out.println("Chat tab: " + bottoni);
        System.out.println("Game tab status: " + testo(R.id.status));

        assertEquals("HangMan", testo(R.id.title_left_text));
        assertEquals("not connected", titolo());
        ViewPager pager = (ViewPager) app.findViewById(R.id.viewpager);
        PagerAdapter pagine = (PagerAdapter) pager.getAdapter();
        assertEquals(2, pagine.getCount());
        assertNotNull(((Tab1Fragment) pagine.getItem(0)).getView());
        assertNotNull(((Tab2Fragment) pagine.getItem(1)).getView());
        assertEquals(2, ((CircleFlowIndicator) app.findViewById(R.id.flowindicator)).getmCount());
        // 1 is STATE_LISTEN, so the launch has already called the service's start().
        assertEquals(1, servizio().getState());
        int[] suoni = {R.raw.click, R.raw.tastoerrato, R.raw.vittoria, R.raw.sconfitta, R.raw.colpoinarrivo, R.raw.sendshot, R.raw.chiuso};
        // Sound ids given to playSound start at 1, so id i+1 must play suoni[i]. For example, 1
        // plays click and 7 plays chiuso.
        for (int i = 0; i < suoni.length; i++) {
            StaticUtilities.mSoundManager.playSound(i + 1);
            assertTrue(suonato(suoni[i]));
        }
    }
}
