package com.telbero.HangMan;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

/**
 * The game's guide, a page shipped in the assets. Its button stops the guide from opening at
 * start, by setting the default shared preference "no_guida" that BluetoothChat reads.
 */
public class WebViewActivity extends Activity {
    static final String GUIDA_URL = "file:///android_asset/guida.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guida);

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl(GUIDA_URL);

        findViewById(R.id.no_guida_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit()
                        .putBoolean("no_guida", true).commit();
                finish();
            }
        });
    }
}
