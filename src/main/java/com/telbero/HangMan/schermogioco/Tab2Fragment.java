/*
 * Shows the running game: both players' rows, hangman images, used letters and a status line, plus
 * buttons to stop the game, write a chat message and send a guess. Everything displayed comes from
 * the static game fields in StaticUtilities, which resettaBoxview reads and renders. Sending a
 * guess checks the typed letter against those fields, appends it to the own used-letter list and
 * passes it to the host activity's sendMessage. The other public methods only overwrite the status
 * or memo text, so a later resettaBoxview call can replace what they set.
 */
package com.telbero.HangMan.schermogioco;

import static com.telbero.HangMan.StaticUtilities.*;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbero.HangMan.BluetoothChat;
import com.telbero.HangMan.R;

import java.util.Locale;

public class Tab2Fragment extends Fragment {

	private View layoutView;
	private BluetoothChat myparent;
	private TextView mStatus;
	private ImageView boxImpiccatoViewMio = null;
	private ImageView boxImpiccatoViewTuo = null;
	
	private ImageButton inviachat_btn;
	private ImageButton inviacolpo_btn;
	private ImageButton stopgioco_btn;

	private EditText mcheck_char = null;
	
	private TextView miariga = null;
	private TextView tuariga = null;

	private TextView tuoiUsati = null;
	private TextView mieiUsati = null;
	private TextView memomiafrase = null;
	public GestureDetector mGestureDetector = null;
	public View.OnTouchListener mGestureListener = null;
	// width e height della view generale dell'hangman
	public static int w = 0, h = 0;


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (container == null) {
			return null;
		}

		myparent = (BluetoothChat)getActivity();
		
		layoutView = inflater.inflate(R.layout.hangman, container, false);

    	final LinearLayout fr = (LinearLayout)layoutView.findViewById(R.id.frameLayout1);
        ViewTreeObserver vto = fr.getViewTreeObserver(); 
        // The listener stays registered, so w and h are refreshed on every layout pass and stay 0
        // until the first one.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
            @Override 
            public void onGlobalLayout() { 
                w = fr.getMeasuredWidth(); 
                h = fr.getMeasuredHeight(); 
            } 
        }); 
		mStatus = (TextView) layoutView.findViewById(R.id.status);
		boxImpiccatoViewMio = (ImageView)layoutView.findViewById(R.id.boxImpiccatoIo);
		miariga = (TextView)layoutView.findViewById(R.id.miarigasoluzione);
		mieiUsati = (TextView)layoutView.findViewById(R.id.serbatoioMieiUsati);

		boxImpiccatoViewTuo = (ImageView)layoutView.findViewById(R.id.boxImpiccatoTu);
		tuariga = (TextView)layoutView.findViewById(R.id.tuarigasoluzione);
		tuoiUsati = (TextView)layoutView.findViewById(R.id.serbatoioTuoiUsati);

		mcheck_char = (EditText)layoutView.findViewById(R.id.checkchar);
		memomiafrase = (TextView)layoutView.findViewById(R.id.memo_miafrase);

		stopgioco_btn = (ImageButton)layoutView.findViewById(R.id.stopgioco_btn);
		stopgioco_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myparent.Stopgioco();
			}
		});
        inviachat_btn = (ImageButton)layoutView.findViewById(R.id.invia_chat_btn);
        inviachat_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	myparent.dialogoscrivimsg();
            }
        });

        inviacolpo_btn = (ImageButton)layoutView.findViewById(R.id.invia_btn);
        inviacolpo_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	sparacolpo();
            }
        });
		return layoutView;
		
	}

	private void sparacolpo() {
		// A guess is sent only while a game runs, on the own turn and with non-empty input,
		// lowercased with the default locale.
		if (giocoincorso)
			if (mioturno)
				if (!mcheck_char.getText().toString().toLowerCase(Locale.getDefault()).equals("")){
					String colpo = mcheck_char.getText().toString().toLowerCase(Locale.getDefault());
									// contains matches the input as a substring of earlier
									// guesses. Example: with used letters ae, typing e plays sound
									// 2 and shows the already-used toast; typing b makes the list
									// aeb and sends the key plus _colpo plus b.
									if (!miei_char_usati.contains(colpo)) {
										mSoundManager.playSound(6);
										miei_char_usati += colpo;
										myparent.sendMessage(HANGMAN_KEY+"_colpo"+colpo);
										mStatus.setText("");
									}else {
										mSoundManager.playSound(2);
										showToast(myparent, "'"+colpo+"'"+getString(R.string.giausato));
									}
								// The input is cleared whether the guess was sent or rejected.
								mcheck_char.setText("");

				}
	}

    public void resettaBoxview(boolean pulisci) {
    	//pulisci cancella il potenziale memo di una partita precedente
        if (pulisci) {
    		// Clearing with pulisci happens first; the game branch below then redraws from the
    		// shared fields.
    		mStatus.setText("");
    		boxImpiccatoViewMio.setImageResource(0);
    		miariga.setText("");
    		mieiUsati.setText("");
    		boxImpiccatoViewTuo.setImageResource(0);
    		tuariga.setText("");
    		tuoiUsati.setText("");
    		mcheck_char.setText("");
    		memomiafrase.setText("");
        }

		if (giocoincorso){
			String nomeavversario = null;
			if (mConnectedDeviceName != null)			
				nomeavversario = mConnectedDeviceName;
			else
				nomeavversario = getString(R.string.nomeavversario);
    		// The label ends in Me on the own turn, otherwise in the connected device name or, if
    		// none is known, a string resource.
    		mStatus.setText(getString(R.string.turno)+(mioturno?" Me":(" " + nomeavversario)));

    		//aggiorno la riga e l'impiccato dell'avversario
    		String miarigacompos = "";
    		// The opponent's phrase is shown in full, each character followed by a space: cat
    		// becomes c a t with a trailing space.
    		for (int i = 0; i < tuafrase.length(); i++) {
    			miarigacompos += tuafrase.substring(i, i+1)+" ";
    		}
    		// The opponent's box uses miei_spari_vuoti, while the own box below uses
    		// tuoi_spari_vuoti.
    		boxImpiccatoViewTuo.setImageDrawable(getResources().getDrawable(qualed(miei_spari_vuoti)));
    		tuariga.setText(miarigacompos);
    		//aggiorno la mia riga: le lettere non ancora indovinate restano nascoste
    		miarigacompos = "";
    		// Hidden characters show as asterisks. Example: miafrase cat with ordineMIO true,
    		// false, true gives c * t.
    		for (int i = 0; i < ordineMIO.length; i++) {
    			if (ordineMIO[i])
    				miarigacompos += miafrase.substring(i, i+1)+" ";
				else 
    				miarigacompos += "* ";
    		}
    		miariga.setText(miarigacompos);
    		boxImpiccatoViewMio.setImageDrawable(getResources().getDrawable(qualed(tuoi_spari_vuoti)));
    		memomiafrase.setText(getString(R.string.miaparola)+" "+miafrase);
    		
    		// Each used-letter list starts with the already-used string, a colon and a newline,
    		// then the letters separated by spaces.
    		miarigacompos = getString(R.string.giausato)+":\n";
    		for (int i = 0; i < miei_char_usati.length(); i++) {
    			miarigacompos += miei_char_usati.substring(i, i+1)+" ";
    		}
    		mieiUsati.setText(miarigacompos);
    		miarigacompos = getString(R.string.giausato)+":\n";
    		for (int i = 0; i < tuoi_char_usati.length(); i++) {
    			miarigacompos += tuoi_char_usati.substring(i, i+1)+" ";
    		}
    		tuoiUsati.setText(miarigacompos);
		
		}
		else 
			mStatus.setText(getString(R.string.giocofermo));

		}

	
	/**
	 * Maps a miss count to one of eight drawables; any value outside 0 to 7 falls back to
	 * impiccato0.
	 */
	private int qualed(int spari_vuoti){
		int immagine=R.drawable.impiccato0;
		
		if (spari_vuoti == 0) immagine=R.drawable.impiccato0;
		else if (spari_vuoti == 1) immagine=R.drawable.impiccato1;
		else if (spari_vuoti == 2) immagine=R.drawable.impiccato2;
		else if (spari_vuoti == 3) immagine=R.drawable.impiccato3;
		else if (spari_vuoti == 4) immagine=R.drawable.impiccato4;
		else if (spari_vuoti == 5) immagine=R.drawable.impiccato5;
		else if (spari_vuoti == 6) immagine=R.drawable.impiccato6;
		else if (spari_vuoti == 7) immagine=R.drawable.impiccato7;
		return immagine;
	}

	/**
	 * These setters change only the shown text and leave the shared game fields untouched.
	 */
	public void annunciafine(boolean vittoria){
		mStatus.setText(vittoria?getString(R.string.haivinto):getString(R.string.haiperso));
	}
	public void annunciaqualcosa(String testo){
		mStatus.setText(testo);
	}
	public void rinfrescamiamemo(String frase){
		memomiafrase.setText(frase);
	}
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
