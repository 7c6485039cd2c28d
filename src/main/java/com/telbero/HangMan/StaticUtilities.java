/*
 * Keeps the state of one two-player game in public static fields that every screen reads and
 * writes directly, alongside small Android helpers for sound, connectivity checks, opening a
 * browser, progress dialogs, toasts and notifications. The game fields start empty, false or zero,
 * and the fragments render straight from them when they redraw. SoundManager needs initSounds
 * before any addSound or play call, because those use the pool, map and audio service it creates.
 * The progress dialog lives in one static field, so ShowProgress and HideProgress act as a pair on
 * the most recently shown dialog.
 */
package com.telbero.HangMan;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.HashMap;

public class StaticUtilities {
	/**
	 * One shared instance for the whole app; initSounds must run on it before sounds are added or
	 * played.
	 */
	static public SoundManager mSoundManager = new SoundManager();
	static public String miafrase = "";
	static public String tuafrase = "";
	/**
	 * Guessed letters are appended here as typed and lowercased; Tab2Fragment checks it with
	 * contains to reject repeats and lists it one character at a time.
	 */
	static public String miei_char_usati = "";
	static public String tuoi_char_usati = "";
	/**
	 * Miss counts that Tab2Fragment maps to one of eight hangman images (0 to 7); tuoi_spari_vuoti
	 * is drawn on the own box and miei_spari_vuoti on the opponent's box.
	 */
	static public int tuoi_spari_vuoti = 0;
	static public int miei_spari_vuoti = 0;
	/**
	 * ordineMIO marks, per character of miafrase, whether that character is revealed; while a game
	 * is shown it must be non-null and no longer than miafrase, since the row is built with
	 * miafrase.substring(i, i+1).
	 */
	static public boolean ordineMIO[];
	static public boolean ordineTUO[];
	/**
	 * Gates sending a guess in Tab2Fragment and picks the turn label shown there.
	 */
	static public boolean mioturno = false;
	/**
	 * Sent alone to launch a challenge, and used as the prefix of each guess message, followed by
	 * _colpo and the letter.
	 */
	static public final String HANGMAN_KEY = "6d907001-a44a-4c71-9dc6-298caee6da5a";
	public final static String  LINK_TO_APP = "http://market.android.com/details?id=com.telbero.HangMan";
	/**
	 * pronto decides whether the challenge button sends the key or first opens the word dialog;
	 * giocoincorso blocks new challenges and enables guessing and the in-game display.
	 */
	public static boolean pronto = false;
	public static boolean giocoincorso = false;
	public static boolean waitingaccept = false;
	/**
	 * Shown as the opponent's name when non-null; otherwise a string resource takes its place.
	 */
	public static String mConnectedDeviceName = null;
	/**
	 * Replaced each time Tab1Fragment builds its view, so only the latest adapter is bound to the
	 * visible list.
	 */
	public static ArrayAdapter<String> mConversationArrayAdapter;
	public static StringBuffer mOutStringBuffer;
	
	
    /**
     * Wraps a SoundPool with caller-chosen indexes that map to the sample IDs returned by load.
     */
    public static class SoundManager
    {
        private SoundPool mSoundPool;
        private HashMap<Integer, Integer> mSoundPoolMap; 
        private AudioManager  mAudioManager;
        private Context mContext;
       
        /**
         * Prepares the SoundPool and the audio service.
         * 
         * @param theContext the context
         */
        public void initSounds(Context theContext) 
        { 
            mContext = theContext;
            // At most four sounds play at once on the music stream; the last argument is the
            // sample-rate quality.
            mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            mSoundPoolMap = new HashMap<Integer, Integer>();
            mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        /**
         * Add a new Sound to the SoundPool.
         * 
         * @param Index - The Sound Index for Retrieval.
         * @param SoundID - The Android ID for the Sound asset.
         */
        public void addSound(int Index,int SoundID)
        {
            // Re-adding an index replaces its sample ID in the map, while the earlier sample stays
            // loaded in the pool.
            mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
        }
       
        /**
         * Plays a Sound
         * 
         * @param index - The Index of the Sound to be played
         */
        public void playSound(int index)
        {
            // The ring-stream level, scaled to the 0-1 volume, is passed as the volume, so with the
            // ring silenced (level 0) the effect plays silently.
            float streamVolume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_RING) / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            // Priority 1, loop 0 plays once, and rate 1f is normal speed. Example: ring level 5 of
            // max 7 gives a volume of about 0.71 on both channels.
            mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f);
        }
       
        /**
         * Loop a Sound
         * 
         * @param index - The Index of the Sound to be played
         */
        public void playLoopedSound(int index)
        {
            float streamVolume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_RING) / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            // Loop -1 repeats the sound without end; the volume is computed the same way as in
            // playSound.
            mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1f);
        }
    }

    
    /**
     * True only when an active network exists and reports both available and connected; with no
     * active network the null check short-circuits the rest.
     */
    static boolean checkInternetConnection(Context c) {
		 
    	ConnectivityManager cm =
    	        (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
    	boolean isConnected = cm.getActiveNetworkInfo() != null && 
    		                  cm.getActiveNetworkInfo().isAvailable() && 
    		                  cm.getActiveNetworkInfo().isConnected(); 
    	return isConnected;
}
	
	/**
	 * starts a browser on the given url
	 * 
	 * @param ctx
	 * @param myUrl
	 */
	static void NavigateTo(Context ctx, String myUrl) {
		// Any failure, such as no app able to handle the view intent, is swallowed and nothing
		// opens.
		try {
			Uri uriUrl = Uri.parse(myUrl);

			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
			launchBrowser.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// NEW_TASK lets a context that is not an Activity, such as the application context,
			// start the browser.
			launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			ctx.startActivity(launchBrowser);
		} catch (Exception e) {
			// generic catch all
		}
	}
	
	/**
	 * Only the dialog from the last ShowProgress call is kept, so HideProgress dismisses that one
	 * alone.
	 */
	static private ProgressDialog pd;

	public static void ShowProgress(Context ctx, String title, String message) {
		// A null context shows nothing and leaves any earlier dialog reference in place.
		if (ctx != null) {
			pd = new ProgressDialog(ctx, 0);
			pd.setIndeterminate(true);
			// Cancelable lets the back key dismiss the dialog; the dismiss listener below only
			// logs.
			pd.setCancelable(true);
			pd.setMessage(message);
			pd.setTitle(title);
			pd.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					Log.i("Mira debug", "dismissed");
				}
			});

			pd.show();

		}
	}

	public static void showToast(Context ctx, String messaggio) {
		Toast toast = Toast.makeText(ctx, messaggio, Toast.LENGTH_SHORT);
		// Centers the toast on screen instead of the default position near the bottom.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public static void HideProgress() {
		if (pd != null)
			pd.dismiss();
	}

	
	/**
	 * Posts a notification that removes itself when tapped and reopens BluetoothChat.
	 */
	public static void generateNotification(Context context, String title, String message) {

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.app_icon)
		.setContentTitle(title)
		.setContentText(message)
		.setAutoCancel(true)
		.setTicker(message);

			Intent notificationIntent = new Intent(context, BluetoothChat.class);
		// SINGLE_TOP with CLEAR_TOP reuses a running BluetoothChat and drops the activities above
		// it instead of stacking a new copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, updated to this intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);

		// Add as notification
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The millisecond clock cast to int serves as the ID, so successive calls add separate
		// notifications instead of replacing one another.
		manager.notify((int)System.currentTimeMillis(), builder.build());

	}

}
