/*
 * Checks that the guide opens at the first launch and loads guida.html from the assets. Its button
 * must set "no_guida" so that a later launch opens nothing, while the guide stays reachable from
 * the menu item and from the chat tab's button.
 */
package com.telbero.HangMan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Scanner;

public class GuidaTest extends HangManTest {

    @Test
    public void guidaAllAvvioFinoAQuandoSiSpegne() throws Exception {
        avvia();
        Intent guida = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), guida.getComponent().getClassName());

        WebViewActivity schermo = Robolectric.buildActivity(WebViewActivity.class, guida).setup().get();
        WebView pagina = (WebView) schermo.findViewById(R.id.webview);
        assertEquals("file:///android_asset/guida.html", shadowOf(pagina).getLastLoadedUrl());
        // The "\\A" delimiter makes Scanner return the whole asset as one token.
        String html = new Scanner(schermo.getAssets().open("guida.html")).useDelimiter("\\A").next();
        assertTrue(html.contains("seventh miss"));

        schermo.findViewById(R.id.no_guida_btn).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("no_guida", false));
        assertTrue(schermo.isFinishing());

        // The first activity is destroyed before the relaunch. The preference is kept in the
        // default shared preferences, so the new launch reads it.
        controller.pause().stop().destroy();
        avvia();
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app).clickMenuItem(R.id.menu_guida);
        clicca(R.id.menu_guida_btn);
        // Two starts are expected, one from the menu item and one from the button.
        for (int i = 0; i < 2; i++) {
            assertEquals(WebViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
