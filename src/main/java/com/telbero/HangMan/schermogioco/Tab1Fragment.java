/*
 * Builds the lobby screen: it inflates the main layout, binds the conversation list to a newly
 * created shared adapter, wires each button to a method of the hosting BluetoothChat activity and
 * adds a banner ad. The cast of getActivity means the fragment works only inside BluetoothChat.
 * The challenge button reads the shared pronto and giocoincorso flags to choose between sending
 * the challenge key and asking for a word first.
 */
package com.telbero.HangMan.schermogioco;

import static com.telbero.HangMan.StaticUtilities.*;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telbero.HangMan.BluetoothChat;
import com.telbero.HangMan.R;
import com.telbero.HangMan.WebViewActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Tab1Fragment extends Fragment{
	private ListView mConversationView;
	private BluetoothChat parent;
	private Button lancia_btn;
	private Button cercaDevice_btn;
	private Button rendiVisibile_btn;
	private View layoutView;
	private AdView adView;
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private Button menu_guida_btn;
	private Button fermagioco_btn;
	private Button invia_applink_btn;
	private Button invia_msgchat_btn;
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With no container the fragment has no place in the layout, so no view is built and
		// setupChat does not run.
		if (container == null) {
			return null;
		}
		
		// A host activity of any other type makes this cast throw ClassCastException.
		parent = (BluetoothChat)getActivity();
		
		// The fragment manager attaches the view to container itself, hence false.
		layoutView = inflater.inflate(R.layout.main, container, false);
    	setupChat();
		return layoutView;
		
	}
    
    /**
     * Set up the UI for chat.
     */
    private void setupChat() {

        // Replaces the static adapter in StaticUtilities each time the view is created, so other
        // code that adds to it reaches this list; rows use the message layout.
        mConversationArrayAdapter = new ArrayAdapter<String>(parent, R.layout.message);

        mConversationView = (ListView) layoutView.findViewById(R.id.in);
        mConversationView.setAdapter(mConversationArrayAdapter);


        invia_applink_btn = (Button)layoutView.findViewById(R.id.invia_applink_btn);
        invia_applink_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	parent.invia_applink();
            }
        });

        menu_guida_btn = (Button)layoutView.findViewById(R.id.menu_guida_btn);
        menu_guida_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(parent, WebViewActivity.class);
                startActivity(intent);
            }
        });
        
        fermagioco_btn = (Button)layoutView.findViewById(R.id.fermagioco_btn);
        fermagioco_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	parent.Stopgioco();
            }
        });

        invia_msgchat_btn = (Button)layoutView.findViewById(R.id.invia_msgchat_btn);
        invia_msgchat_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	parent.dialogoscrivimsg();
            }
        });

        // While a game is running a click does nothing; otherwise, if pronto is set the key is
        // sent as a challenge, and if not the word dialog opens with false.
        lancia_btn = (Button)layoutView.findViewById(R.id.lanciasfida);
        lancia_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	//se giocoincorso true vuol dire che ho già iniziato la partita o l'ho accettata: non faccio nulla
            	if (!giocoincorso)
                	if (pronto) {
                		//ho impostato la parola chiave precedentemente, sono pronto per giocare: lancio la sfida
                		parent.sendMessage(HANGMAN_KEY);
                		}
                	else //parola non ancora impostata
                		parent.dialogoscriviparola(false);
            	
            }
        });

        rendiVisibile_btn = (Button)layoutView.findViewById(R.id.rendiVisibile);
        rendiVisibile_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
    			parent.ensureDiscoverable();
            }
        });

        cercaDevice_btn = (Button)layoutView.findViewById(R.id.cercaDevice);
        cercaDevice_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	parent.avviaricercadevice();
            }
        });

        // Runs last, once layoutView holds the inflated layout that contains the ad container.
        creaad();
    }

	/**
	 * Returns null until onCreateView has run with a container.
	 */
	public ListView getmConversationView() {
		return mConversationView;
	}

    private void creaad() {

		// Create an ad.
		adView = new AdView(parent.getApplicationContext());
		// The AdView is built on the application context and sized as a standard banner before its
		// unit ID is set; the ad then loads in the background.
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_ID);
	    LinearLayout layout = (LinearLayout)layoutView.findViewById(R.id.ad);
	    layout.addView(adView);
		
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder()
			.build();
		// Start loading the ad in the background.
		adView.loadAd(adRequest);
	    
	}
    
}
