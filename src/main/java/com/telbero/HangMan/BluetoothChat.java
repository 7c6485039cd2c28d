/*
 * Runs a two-player hangman game and a side chat between two devices over a Bluetooth link, on a
 * screen split into two paged fragments where page 1 (Tab2Fragment) shows the game. Lifecycle
 * callbacks get the adapter enabled and a BluetoothChatService created and started. The service
 * reports back through mHandler, which shows the connection status and routes every sent or
 * received string to decodificamessaggio when it holds HANGMAN_KEY, or to the conversation list
 * when it holds "_chat". Game state lives in static StaticUtilities fields shared with the
 * fragments and the accept dialogs, so these methods read and change it directly instead of
 * passing it around. A round runs as a challenge (the bare key), an acceptance, then alternating
 * "_colpo" guesses, each answered by a "_risposta" mask, and checkwin ends the round after each
 * exchange.
 */
package com.telbero.HangMan;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telbero.HangMan.schermogioco.CircleFlowIndicator;
import com.telbero.HangMan.schermogioco.PagerAdapter;
import com.telbero.HangMan.schermogioco.Tab1Fragment;
import com.telbero.HangMan.schermogioco.Tab2Fragment;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * This is the main Activity that displays the current chat session.
 */
public class BluetoothChat extends FragmentActivity {
    // Debugging
    private static final String TAG = "HangManChat";
    /**
     * Guards the debug log calls in the lifecycle methods and the handler.
     */
    private static final boolean D = true;

    // Message types sent from the BluetoothChatService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * These codes arrive as msg.what in mHandler, so the service must use the same values for a
     * message to reach its case.
     */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    // Key names received from the BluetoothChatService Handler
    public static final String DEVICE_NAME = "device_name";
    /**
     * Bundle key read in the MESSAGE_TOAST case, just as DEVICE_NAME is read for the peer's name.
     */
    public static final String TOAST = "toast";

    // Intent request codes
    public static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Request codes let onActivityResult tell the device picker's result apart from the
     * enable-Bluetooth prompt's.
     */
    public static final int REQUEST_ENABLE_BT = 2;

    /**
     * Allocated in setupChat and emptied after each successful write. Nothing in this class
     * appends to it.
     */
    private StringBuffer mOutStringBuffer;

    /**
     * Holds both pages. getItem(1) is cast to Tab2Fragment throughout, which relies on
     * initialisePaging adding Tab2Fragment second.
     */
    private PagerAdapter mPagerAdapter;

    /**
     * Ends up pointing at the right-hand title text, where the connection status is written.
     * onCreate uses it briefly for the left one.
     */
    private TextView mTitle;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothChatService mChatService = null;
    private ViewPager pager;
    public CircleFlowIndicator mFlowIndicator;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without a Bluetooth adapter the activity finishes at once and nothing else is set up.
        // Otherwise the paging, the seven sound ids used by the game and the first-run guide are
        // prepared.
        super.onCreate(savedInstanceState);
        if (D) Log.e(TAG, "+++ ON CREATE +++");

        // Set up the window layout
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // The custom title feature has to be requested before setContentView, and its layout set
        // after it.
        setContentView(R.layout.activity_main);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

        // Set up the custom title
        mTitle = (TextView) findViewById(R.id.title_left_text);
        mTitle.setText(R.string.app_name);
        // The variable is reassigned here, so from now on mTitle means the right-hand title that
        // mHandler updates.
        mTitle = (TextView) findViewById(R.id.title_right_text);

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {

            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            finish();
            return;
        } else {
            initialisePaging();
            // Ids 1 to 7 registered here are the numbers passed to playSound elsewhere, for
            // example 7 when a game stops and 4 on a loss.
            StaticUtilities.mSoundManager.initSounds(getApplicationContext());
            StaticUtilities.mSoundManager.addSound(1, R.raw.click);
            StaticUtilities.mSoundManager.addSound(2, R.raw.tastoerrato);
            StaticUtilities.mSoundManager.addSound(3, R.raw.vittoria);
            StaticUtilities.mSoundManager.addSound(4, R.raw.sconfitta);
            StaticUtilities.mSoundManager.addSound(5, R.raw.colpoinarrivo);
            StaticUtilities.mSoundManager.addSound(6, R.raw.sendshot);
            StaticUtilities.mSoundManager.addSound(7, R.raw.chiuso);
            // visualizzo la guida se prima esecuzione
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // The guide opens on every launch until the no_guida preference is true. This code
            // only reads that preference.
            if (!preferences.getBoolean("no_guida", false)) {
                Intent i = new Intent(this, WebViewActivity.class);
                startActivity(i);
            }
        }
    }

    /**
     * Opens the device picker. The chosen address comes back in onActivityResult under
     * REQUEST_CONNECT_DEVICE.
     */
    public void avviaricercadevice() {
        // Launch the DeviceListActivity to see devices and do scan
        Intent serverIntent = new Intent(this, DeviceListActivity.class);
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
    }

    /**
     * mChatService is created only once, so a later onStart with Bluetooth already on keeps the
     * existing service.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (D) Log.e(TAG, "++ ON START ++");

        // If BT is not on, request that it be enabled.
        // setupChat() will then be called during onActivityResult
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            // Otherwise, setup the chat session
        } else {
            if (mChatService == null) setupChat();
        }
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        if (D) Log.e(TAG, "+ ON RESUME +");

        // Performing this check in onResume() covers the case in which BT was
        // not enabled during onStart(), so we were paused to enable it...
        // onResume() will be called when ACTION_REQUEST_ENABLE activity returns.
        if (mChatService != null) {
            // Only if the state is STATE_NONE, do we know that we haven't started already
            if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
                // Start the Bluetooth chat services
                mChatService.start();
            }
        }
    }

    /**
     * Creates the service with mHandler so that its callbacks reach this activity. Starting it is
     * left to onResume, which starts it only while it is in STATE_NONE.
     */
    private void setupChat() {
        // Initialize the BluetoothChatService to perform bluetooth connections
        mChatService = new BluetoothChatService(this, mHandler);
        mOutStringBuffer = new StringBuffer("");
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        if (D) Log.e(TAG, "- ON PAUSE -");

    }

    @Override
    public void onStop() {
        super.onStop();
        if (D) Log.e(TAG, "-- ON STOP --");

    }

    @Override
    public void onDestroy() {

        try {
            // The game flags are static and outlive this activity, so they are cleared here.
            // Otherwise a new activity would open on the game page through the giocoincorso check
            // in initialisePaging.
            StaticUtilities.giocoincorso = false;
            StaticUtilities.pronto = false;
            StaticUtilities.miafrase = "";
            // Any exception from this block is printed, so super.onDestroy still runs.
            if (mChatService != null) mChatService.stop();

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (D) Log.e(TAG, "--- ON DESTROY ---");
        super.onDestroy();
    }

    public void ensureDiscoverable() {
        if (D) Log.d(TAG, "ensure discoverable");
        if (mBluetoothAdapter.getScanMode() !=
                BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            // Asks for 300 seconds of discoverability, and only when the device is not already
            // connectable and discoverable.
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivity(discoverableIntent);
        }
    }

    /**
     * Sends a message.
     *
     * @param message A string of text to send.
     */
    public void sendMessage(String message) {
        // Check that we're actually connected before trying anything
        if (mChatService != null) {
            // In any state but connected the message is dropped with a toast.
            if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
                // A send while not connected shows a toast and returns, so a protocol message sent
                // at that moment, such as a challenge, is lost.
                StaticUtilities.showToast(getBaseContext(), getString(R.string.not_connected));
                return;
            }

            // Check that there's actually something to send
            if (message.length() > 5) {
                // Get the message bytes and tell the BluetoothChatService to write
                byte[] send = message.getBytes();
                // Only messages longer than five characters get here. A one-letter chat "a"
                // becomes "a_chat", which is six characters and is sent; shorter strings are
                // dropped without any notice.
                mChatService.write(send);

                // Reset out string buffer to zero
                mOutStringBuffer.setLength(0);

            }
        }
    }

    // The Handler that gets information back from the BluetoothChatService
    public Handler mHandler = new Handler(new Handler.Callback() {

        // Runs on the thread that built the activity, so it can update the title, the shared
        // adapter and the pager. It returns true so that every message counts as handled.
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    if (D) Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    switch (msg.arg1) {
                        // A new connection clears the shared conversation list and names the peer
                        // from mConnectedDeviceName, which the MESSAGE_DEVICE_NAME case sets.
                        case BluetoothChatService.STATE_CONNECTED:
                            mTitle.setText(R.string.title_connected_to);
                            mTitle.append(StaticUtilities.mConnectedDeviceName);
                            StaticUtilities.mConversationArrayAdapter.clear();
                            break;
                        case BluetoothChatService.STATE_CONNECTING:
                            mTitle.setText(R.string.title_connecting);
                            break;
                        case BluetoothChatService.STATE_LISTEN:
                        case BluetoothChatService.STATE_NONE:

                            mTitle.setText(R.string.title_not_connected);

                            break;
                    }
                    break;
                case MESSAGE_WRITE:
                    // This side's own writes come back here and are decoded with in=false, so
                    // decodificamessaggio can react to what was sent, for example a "_colpo"
                    // ending this side's turn.
                    byte[] writeBuf = (byte[]) msg.obj;
                    // construct a string from the buffer
                    String writeMessage = new String(writeBuf);
                    // The key test comes before the chat test, so text holding both is handled
                    // only as a game message.
                    if (writeMessage.contains(StaticUtilities.HANGMAN_KEY)) {
                        decodificamessaggio(writeMessage.trim(), false);
                        break;
                    }
                    if (writeMessage.contains("_chat")) {
                        // The chat echo is shown with the "_chat" suffix stripped, so "hi_chat"
                        // appears as "Me:  hi".
                        StaticUtilities.mConversationArrayAdapter.add("Me:  " + writeMessage.replace("_chat", ""));
                    }
                    break;
                case MESSAGE_READ:
                    byte[] readBuf = (byte[]) msg.obj;
                    // construct a string from the valid bytes in the buffer
                    String readMessage = new String(readBuf, 0, msg.arg1);
                    if (readMessage.contains(StaticUtilities.HANGMAN_KEY)) {
                        decodificamessaggio(readMessage.trim(), true);
                        break;

                    }
                    if (readMessage.contains("_chat")) {
                        StaticUtilities.mConversationArrayAdapter.add(StaticUtilities.mConnectedDeviceName + ": " + readMessage.replace("_chat", ""));
                        // An incoming chat line switches the pager to page 0.
                        pager.setCurrentItem(0);
                    }
                    break;
                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    StaticUtilities.mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);

                    Toast.makeText(getApplicationContext(), "Connected to "
                            + StaticUtilities.mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_TOAST:
                    // The toast is skipped while the activity is finishing, but the
                    // lost-connection check below still runs.
                    if (!isFinishing()) {
                        StaticUtilities.showToast(getApplicationContext(), msg.getData().getString(TOAST));

                    }
                    // Only the toast that reports a lost connection resets the game. Other toast
                    // texts only display.
                    if (msg.getData().getString(TOAST).equals(BluetoothChatService.CONNESSIONE_PERSA)) {
                        // The phrase and the ready flag are cleared whether or not a game was
                        // running. The page update and the notice happen only mid-game.
                        StaticUtilities.pronto = false;
                        StaticUtilities.miafrase = "";
                        StaticUtilities.mSoundManager.playSound(7);

                        if (StaticUtilities.giocoincorso) {
                            ((Tab2Fragment) mPagerAdapter.getItem(1)).rinfrescamiamemo(StaticUtilities.miafrase);
                            ((Tab2Fragment) mPagerAdapter.getItem(1)).annunciaqualcosa(getString(R.string.giocofermo));
                            StaticUtilities.giocoincorso = false;

                        }
                    }
                    break;
            }
            return true;
        }
    });

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (D) Log.d(TAG, "onActivityResult " + resultCode);
        switch (requestCode) {
            // Picker result: the MAC address extra is turned into a BluetoothDevice and handed to
            // the service's connect.
            case REQUEST_CONNECT_DEVICE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    // Get the device MAC address
                    String address = data.getExtras()
                            .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Get the BluetoothDevice object
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                    // Attempt to connect to the device
                    mChatService.connect(device);
                }
                break;
            // Enable-prompt result: setupChat runs here instead of in onStart, and refusing
            // Bluetooth closes the activity.
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so set up a chat session
                    setupChat();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Log.d(TAG, "BT not enabled");
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    finish();
                }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);
        return true;
    }

    /**
     * Returns false only for unknown item ids, so other handlers can still process them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.scan:

                avviaricercadevice();
                break;
            case R.id.discoverable:
                // Ensure this device is discoverable by others
                ensureDiscoverable();
                break;
            case R.id.inviachat:
                dialogoscrivimsg();
                break;
            case R.id.fermagioco:
                Stopgioco();
                break;
            case R.id.invia_applink:
                invia_applink();
                break;
            case R.id.menu_guida:
                Intent i = new Intent(this, WebViewActivity.class);
                startActivity(i);

                break;
            default:
                result = false;
                break;

        }
        return result;
    }

    /**
     * Shares LINK_TO_APP as plain text through a chooser.
     */
    public void invia_applink() {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, StaticUtilities.LINK_TO_APP);
        startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }

    public void dialogoscrivimsg() {
        // Chat is offered only while connected.
        if ((mChatService != null) && (mChatService.getState() == BluetoothChatService.STATE_CONNECTED)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle(getString(R.string.scrivichattitle));
            alert.setMessage(getString(R.string.scrivichatmsg));

            // Set an EditText view to get user input
            final EditText input = new EditText(this);
            alert.setView(input);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Blank or whitespace-only input sends nothing. Otherwise the untrimmed text
                    // gets the "_chat" suffix that mHandler uses to route it to the conversation
                    // list.
                    if (input.getText().toString().trim().length() > 0) {
                        sendMessage(input.getText().toString() + "_chat");
                    }
                }
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });

            alert.show();
        } else {
            StaticUtilities.showToast(getBaseContext(), getString(R.string.not_connected));
        }

    }

    /**
     * Asks for this player's secret phrase. accettando=true means a received challenge is being
     * accepted, so the phrase is followed by an acceptance and a game start; false sends a fresh
     * challenge (the bare key) to the peer.
     */
    public void dialogoscriviparola(final boolean accettando) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.miaparolaTitle));
        alert.setMessage(getString(R.string.miaparolamsg));

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        alert.setView(input);
        input.setSingleLine(true);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cleared on both OK and Cancel, so a new incoming challenge can open the accept
                // dialog again.
                StaticUtilities.waitingaccept = false;
                if (input.getText().toString().trim().length() > 0) {
                    // The phrase is normalised before it is stored. "Big Cat " becomes "big_cat":
                    // trimmed, lower-cased with the default locale, spaces turned into
                    // underscores.
                    String frase = input.getText().toString().trim().toLowerCase(Locale.getDefault()).replace(" ", "_");
                    // '*' is the hidden-letter mark in "_risposta" replies, so a phrase containing
                    // it is rejected before it is stored or sent.
                    if (frase.contains("*")) {
                        StaticUtilities.showToast(getBaseContext(), getString(R.string.no_asterisco));
                        return;
                    }
                    StaticUtilities.miafrase = frase;

                    StaticUtilities.pronto = StaticUtilities.miafrase.length() > 0;
                    if (StaticUtilities.pronto) {
                        ((Tab2Fragment) mPagerAdapter.getItem(1)).rinfrescamiamemo(StaticUtilities.miafrase);
                        // On acceptance this side starts with primo=false. The challenger calls
                        // avvianuovogioco(true) when "_sfidaaccettata" arrives, so the challenger
                        // guesses first.
                        if (accettando) {
                            StaticUtilities.mConversationArrayAdapter.add("Me: " + getString(R.string.haiaccettato));
                            sendMessage(StaticUtilities.HANGMAN_KEY + "_sfidaaccettata");
                            avvianuovogioco(false);
                            StaticUtilities.waitingaccept = false;
                        } else sendMessage(StaticUtilities.HANGMAN_KEY);
                    }
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                StaticUtilities.waitingaccept = false;
            }
        });

        alert.show();
    }

    /**
     * The page order fixes the indexes used elsewhere: 0 is Tab1Fragment and 1 is Tab2Fragment.
     */
    private void initialisePaging() {

        List<Fragment> fragments = new Vector<Fragment>();

        fragments.add(Fragment.instantiate(this, Tab1Fragment.class.getName()));

        fragments.add(Fragment.instantiate(this, Tab2Fragment.class.getName()));
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments);
        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(mPagerAdapter);
        //Bind the title indicator to the adapter
        mFlowIndicator = (CircleFlowIndicator) findViewById(R.id.flowindicator);
        // The indicator draws one mark per page and follows the pager through the listener below.
        mFlowIndicator.setmCount(mPagerAdapter.getCount());
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Scroll updates are forwarded only when the indicator is not already at that
                // position. A settled selection resets the offset to 0.
                if (mFlowIndicator.getScrollPosition() != position) {
                    mFlowIndicator.onScrolled(position, positionOffset);
                }
            }

            public void onPageSelected(int position) {
                mFlowIndicator.onScrolled(position, 0.0f);
            }

            public void onPageScrollStateChanged(int arg0) {


            }
        });

        // Opens on the game page if the static state flags a game as running, otherwise on page 0.
        if (StaticUtilities.giocoincorso) pager.setCurrentItem(1);
        else pager.setCurrentItem(0);


    }

    /**
     * Accepts an incoming challenge. With a phrase already set (pronto) the game starts at once.
     * Otherwise the peer is told "_posizionomezzi" and the phrase dialog opens with
     * accettando=true to finish the acceptance.
     */
    public void accettasfida() {
        if (StaticUtilities.pronto) {
            StaticUtilities.mConversationArrayAdapter.add("Me: " + getString(R.string.haiaccettato));
            sendMessage(StaticUtilities.HANGMAN_KEY + "_sfidaaccettata");
            avvianuovogioco(false);
            StaticUtilities.waitingaccept = false;
        } else {
            StaticUtilities.mConversationArrayAdapter.add("Me: " + getString(R.string.posiziono));
            sendMessage(StaticUtilities.HANGMAN_KEY + "_posizionomezzi");
            dialogoscriviparola(true);
        }
    }

    /**
     * Declines the challenge. The peer then shows its refusal message and returns to page 0.
     */
    public void rifiutasfida() {
        StaticUtilities.waitingaccept = false;
        StaticUtilities.mConversationArrayAdapter.add("Me: " + getString(R.string.hairifiutato));
        sendMessage(StaticUtilities.HANGMAN_KEY + "_sfidanonaccettata");

    }

    /**
     * Resets both sides' used letters, miss counts and the opponent's mask for a new round. primo
     * decides whether this side guesses first.
     */
    public void avvianuovogioco(boolean primo) {
        StaticUtilities.giocoincorso = true;
        pager.setCurrentItem(1);
        StaticUtilities.miei_char_usati = "";
        StaticUtilities.tuoi_char_usati = "";
        StaticUtilities.tuoi_spari_vuoti = 0;
        StaticUtilities.miei_spari_vuoti = 0;
        StaticUtilities.tuafrase = "";
        // One flag per character of this side's phrase, all false so every letter starts hidden.
        // It must be sized after miafrase is set.
        StaticUtilities.ordineMIO = new boolean[StaticUtilities.miafrase.length()];
        ((Tab2Fragment) mPagerAdapter.getItem(1)).rinfrescamiamemo(StaticUtilities.miafrase);
        StaticUtilities.mioturno = primo;
        ((Tab2Fragment) mPagerAdapter.getItem(1)).resettaBoxview(true);

    }

    /**
     * Ends the round when a player runs out of misses or everything is revealed. risp=true checks
     * this side as guesser after a "_risposta"; false checks the opponent after answering its
     * "_colpo". A count above 6 ends the round, so a count of 6 keeps playing and the seventh miss
     * stops it.
     */
    private void checkwin(boolean risp) {
        boolean trovato = false;
        if (risp) {
            if (StaticUtilities.miei_spari_vuoti > 6) {
                //se è arrivato alla fine
                StaticUtilities.giocoincorso = false;
                // giocoincorso is cleared first, so Stopgioco only empties the phrase here and
                // sends no "_stopgioco". The peer reaches its own result from the same exchange.
                Stopgioco();
                StaticUtilities.mConversationArrayAdapter.add(getString(R.string.haiperso));
                StaticUtilities.mSoundManager.playSound(4);
                ((Tab2Fragment) mPagerAdapter.getItem(1)).annunciafine(false);
                return;

            } else {
                char x;
                // Any "*" left in the opponent's mask means letters are still hidden. For example
                // "c*t" keeps the game going and "cat" wins it.
                for (int i = 0; i < StaticUtilities.tuafrase.length(); i++) {
                    x = StaticUtilities.tuafrase.substring(i, i + 1).charAt(0);
                    if (x == '*') {
                        trovato = true;
                    }
                }

                if (!trovato) {
                    StaticUtilities.giocoincorso = false;
                    Stopgioco();
                    StaticUtilities.mConversationArrayAdapter.add(getString(R.string.haivinto));
                    StaticUtilities.mSoundManager.playSound(3);
                    ((Tab2Fragment) mPagerAdapter.getItem(1)).annunciafine(true);
                    return;
                }
            }
        } else {

            if (StaticUtilities.tuoi_spari_vuoti > 6) {
                //se è arrivato alla fine
                StaticUtilities.giocoincorso = false;
                Stopgioco();
                StaticUtilities.mConversationArrayAdapter.add(getString(R.string.haivinto));
                StaticUtilities.mSoundManager.playSound(3);
                ((Tab2Fragment) mPagerAdapter.getItem(1)).annunciafine(true);
                return;

            } else {
                // Any false flag is a letter of this side's phrase the opponent has not found.
                // With every flag true this side loses, and a zero-length array counts as fully
                // found.
                for (int i = 0; i < StaticUtilities.ordineMIO.length; i++) {
                    if (!StaticUtilities.ordineMIO[i]) {
                        trovato = true;
                    }
                }
                if (!trovato) {
                    StaticUtilities.giocoincorso = false;
                    Stopgioco();
                    StaticUtilities.mConversationArrayAdapter.add(getString(R.string.haiperso));
                    StaticUtilities.mSoundManager.playSound(4);
                    ((Tab2Fragment) mPagerAdapter.getItem(1)).annunciafine(false);
                    return;
                }
            }
        }
    }

    /**
     * Clears this side's phrase. Only when a game was running does it announce the stop, play
     * sound 7 and tell the peer with "_stopgioco".
     */
    public void Stopgioco() {
        StaticUtilities.pronto = false;
        StaticUtilities.miafrase = "";
        ((Tab2Fragment) mPagerAdapter.getItem(1)).rinfrescamiamemo(StaticUtilities.miafrase);


        if (StaticUtilities.giocoincorso) {
            StaticUtilities.giocoincorso = false;
            ((Tab2Fragment) mPagerAdapter.getItem(1)).annunciaqualcosa(getString(R.string.giocofermo));
            StaticUtilities.mSoundManager.playSound(7);
            sendMessage(StaticUtilities.HANGMAN_KEY + "_stopgioco");


        }
    }

    /**
     * Interprets one protocol string. in tells whether it came from the peer (true) or is the echo
     * of this side's own write (false). Outside a game only the challenge handshake and the stop
     * echo are handled; inside a game only stop, "_colpo" and "_risposta" are handled. Tags are
     * found with contains, and a tag's payload is the text after its last occurrence.
     */
    public void decodificamessaggio(String messaggio, boolean in) {

        String cmd;
        String tmprisp = "";

        if (!StaticUtilities.giocoincorso) {
            if (in) {
                // Only an exact bare-key message counts as a challenge, and waitingaccept blocks a
                // second accept dialog while one is still pending.
                if (messaggio.equals(StaticUtilities.HANGMAN_KEY) && !StaticUtilities.waitingaccept) {
                    StaticUtilities.waitingaccept = true;
                    StaticUtilities.mConversationArrayAdapter.add(getString(R.string.sfidainarrivo) + " " + StaticUtilities.mConnectedDeviceName);
                    //avviodialogo
                    if (Build.VERSION.SDK_INT < 11) {
                        // Below API 11 a support-library dialog fragment is used; newer systems go
                        // through Utilities_BigApi.
                        new Dialogo_accettasfida_less11().show(getSupportFragmentManager(), "dialogRating");
                    } else Utilities_BigApi.dialogaccettasfida(this);
                }
                // The peer accepted this side's challenge, so this side gets the first guess.
                if (messaggio.contains("_sfidaaccettata")) {
                    StaticUtilities.mConversationArrayAdapter.add(StaticUtilities.mConnectedDeviceName + ": " + getString(R.string.haaccettato));
                    avvianuovogioco(true);
                }
                if (messaggio.contains("_sfidanonaccettata")) {
                    StaticUtilities.mConversationArrayAdapter.add(StaticUtilities.mConnectedDeviceName + ": " + getString(R.string.nonhaaccettato));
                    pager.setCurrentItem(0);

                }
                if (messaggio.contains("_posizionomezzi"))
                    StaticUtilities.mConversationArrayAdapter.add(StaticUtilities.mConnectedDeviceName + " " + getString(R.string.staposizionando));
            } else {
                // The echo of this side's challenge only notes that it was sent and that this side
                // is waiting.
                if (messaggio.equals(StaticUtilities.HANGMAN_KEY)) {
                    StaticUtilities.mConversationArrayAdapter.add(getString(R.string.lanciataa) + " " + StaticUtilities.mConnectedDeviceName + " " + getString(R.string.attendiamo));
                }
                // Stopgioco clears giocoincorso before its "_stopgioco" write comes back here.
                if (messaggio.contains("_stopgioco")) {
                    StaticUtilities.mConversationArrayAdapter.add("Me : " + getString(R.string.haifermato));
                    pager.setCurrentItem(0);
                }
            }

        } else {
            if (in) {
                if (messaggio.contains(StaticUtilities.HANGMAN_KEY)) {
                    // A stop from the peer ends the game locally without sending anything back.
                    if (messaggio.contains("_stopgioco")) {
                        StaticUtilities.giocoincorso = false;
                        StaticUtilities.mConversationArrayAdapter.add(StaticUtilities.mConnectedDeviceName + ": " + getString(R.string.hafermato));
                        StaticUtilities.mSoundManager.playSound(7);
                        pager.setCurrentItem(0);
                    }
                    // A mask reply is handled only when it is not this side's turn, which is the
                    // state the echo of its own "_colpo" leaves.
                    if (messaggio.contains("_risposta")) if (!StaticUtilities.mioturno) {
                        // The payload is the mask after the tag: key + "_risposta" + "c*t" gives
                        // "c*t", with one character per position of the opponent's phrase and "*"
                        // where a letter is hidden.
                        cmd = messaggio.substring(messaggio.lastIndexOf("_risposta") + "_risposta".length());
                        char x;
                        // ordineTUO is sized only on the first reply of a round, while tuafrase is
                        // still empty from avvianuovogioco.
                        if (StaticUtilities.tuafrase.equals("")) {
                            StaticUtilities.ordineTUO = new boolean[cmd.length()];
                        }
                        boolean trovato = false;
                        for (int i = 0; i < cmd.length(); i++) {
                            x = cmd.substring(i, i + 1).charAt(0);
                            if (x != '*') {
                                StaticUtilities.ordineTUO[i] = true;

                            } else StaticUtilities.ordineTUO[i] = false;
                            if (cmd.substring(i, i + 1).charAt(0) != '*') {
                                trovato = true;
                            }
                        }
                        // A guess counts as a miss when the mask did not change or shows nothing.
                        // "c*t" after "c*t" is a miss and "cat" after "c*t" is a hit. The first
                        // reply of a round is compared against "", so it is a hit whenever any
                        // letter shows.
                        if (StaticUtilities.tuafrase.equals(cmd) || !trovato)
                            StaticUtilities.miei_spari_vuoti++;
                        else StaticUtilities.mSoundManager.playSound(1);

                        StaticUtilities.tuafrase = cmd;


                        ((Tab2Fragment) mPagerAdapter.getItem(1)).resettaBoxview(false);
                        // Checks this side as guesser against the updated mask and miss count.
                        checkwin(true);

                    }
                    // The opponent's guess is handled only when it is not already this side's
                    // turn, and receiving it hands the turn to this side.
                    if (messaggio.contains("_colpo")) {
                        if (!StaticUtilities.mioturno) {
                            StaticUtilities.mioturno = true;
                            StaticUtilities.mSoundManager.playSound(5);
                            // The guessed text after the tag, trimmed. It is added to the
                            // opponent's used letters before it is checked.
                            cmd = messaggio.substring(messaggio.lastIndexOf("_colpo") + "_colpo".length()).trim();
                            StaticUtilities.tuoi_char_usati += cmd;
                            if (StaticUtilities.miafrase.contains(cmd)) {
                                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                v.vibrate(150);
                                // Every position whose single character equals the guess is
                                // revealed. A guess that is not found adds one opponent miss
                                // instead.
                                for (int i = 0; i < StaticUtilities.miafrase.length(); i++) {
                                    if (StaticUtilities.miafrase.substring(i, i + 1).equals(cmd)) {
                                        StaticUtilities.ordineMIO[i] = true;

                                    }
                                }
                            } else StaticUtilities.tuoi_spari_vuoti++;

                            // Builds the reply mask from the flags. The phrase "cat" with flags
                            // true, false, true gives "c*t".
                            for (int i = 0; i < StaticUtilities.ordineMIO.length; i++) {
                                if (StaticUtilities.ordineMIO[i]) {
                                    tmprisp += StaticUtilities.miafrase.substring(i, i + 1);
                                } else tmprisp += "*";
                            }

                            // The mask goes to the peer, whose "_risposta" handling updates its
                            // copy and runs its own checkwin(true).
                            sendMessage(StaticUtilities.HANGMAN_KEY + "_risposta" + tmprisp);
                            pager.setCurrentItem(1);
                            ((Tab2Fragment) mPagerAdapter.getItem(1)).resettaBoxview(false);

                            // Checks the opponent as guesser, so this side's win or loss is shown
                            // after the reply has been sent.
                            checkwin(false);


                        }

                    }
                }
            } else {
                // The echo of this side's own guess ends its turn, which lets the coming
                // "_risposta" be processed.
                if (messaggio.contains("_colpo")) StaticUtilities.mioturno = false;
            }

        }

    }

}
