package com.telbero.HangMan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Keeps the Bluetooth link with the other player: it listens for an incoming RFCOMM link, opens
 * one to a chosen device, and moves the bytes both ways. Everything it learns is posted to the
 * handler of BluetoothChat, with the state numbers BluetoothChat compares against.
 */
public class BluetoothChatService {
    private static final String TAG = "HangManService";

    // Name and UUID of the service record this app listens under
    private static final String NAME = "HangMan";
    private static final UUID MY_UUID = UUID.fromString("11fbfa43-c6bb-4ade-915e-e3b5375dceac");

    // Connection states, as BluetoothChat reads them from getState() and MESSAGE_STATE_CHANGE
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    // BluetoothChat resets the game when this toast arrives
    static final String CONNESSIONE_PERSA = "Device connection was lost";
    static final String CONNESSIONE_FALLITA = "Unable to connect device";

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private AcceptThread mAcceptThread;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState;

    public BluetoothChatService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = handler;
        mState = STATE_NONE;
    }

    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(BluetoothChat.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Drops any link or connection attempt and listens for an incoming link.
     */
    public synchronized void start() {
        fermaConnessioni();
        if (mAcceptThread == null) {
            mAcceptThread = new AcceptThread();
            mAcceptThread.start();
        }
        setState(STATE_LISTEN);
    }

    /**
     * Opens a link to the given device, dropping the current link or attempt.
     */
    public synchronized void connect(BluetoothDevice device) {
        fermaConnessioni();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    /**
     * A link is made, either way: only this one is kept. The peer's name goes to the handler
     * before the state becomes connected.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        fermaConnessioni();
        fermaAscolto();
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();

        Message msg = mHandler.obtainMessage(BluetoothChat.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(BluetoothChat.DEVICE_NAME, device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    /**
     * Ends listening, connecting and the link.
     */
    public synchronized void stop() {
        fermaConnessioni();
        fermaAscolto();
        setState(STATE_NONE);
    }

    /**
     * Writes to the link, if there is one.
     */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            r = mConnectedThread;
        }
        r.write(out);
    }

    private void fermaConnessioni() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private void fermaAscolto() {
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
    }

    /**
     * Tells the user, and listens again, unless the thread that failed was already dropped.
     */
    private synchronized void ricomincia(Thread t, String testo) {
        if (t != mConnectThread && t != mConnectedThread) return;
        Message msg = mHandler.obtainMessage(BluetoothChat.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(BluetoothChat.TOAST, testo);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        start();
    }

    /**
     * Waits for an incoming link while the service is not connected.
     */
    private class AcceptThread extends Thread {
        private final BluetoothServerSocket mmServerSocket;

        AcceptThread() {
            BluetoothServerSocket tmp = null;
            try {
                tmp = mAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
            } catch (IOException e) {
                Log.e(TAG, "listen() failed", e);
            }
            mmServerSocket = tmp;
        }

        public void run() {
            if (mmServerSocket == null) return;
            while (true) {
                BluetoothSocket socket;
                try {
                    socket = mmServerSocket.accept();
                } catch (IOException e) {
                    return;
                }
                synchronized (BluetoothChatService.this) {
                    if (mAcceptThread != this) {
                        chiudi(socket);
                        return;
                    }
                    if (mState == STATE_LISTEN || mState == STATE_CONNECTING) {
                        connected(socket, socket.getRemoteDevice());
                        return;
                    }
                    // Already connected: one link at a time
                    chiudi(socket);
                }
            }
        }

        void cancel() {
            try {
                if (mmServerSocket != null) mmServerSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of server failed", e);
            }
            interrupt();
        }
    }

    /**
     * Opens a link to one device.
     */
    private class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        private volatile BluetoothSocket mmSocket;

        ConnectThread(BluetoothDevice device) {
            mmDevice = device;
        }

        public void run() {
            mAdapter.cancelDiscovery();
            try {
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(MY_UUID);
                mmSocket.connect();
            } catch (IOException e) {
                chiudi(mmSocket);
                ricomincia(this, CONNESSIONE_FALLITA);
                return;
            }
            synchronized (BluetoothChatService.this) {
                if (mConnectThread != this) {
                    chiudi(mmSocket);
                    return;
                }
                mConnectThread = null;
                connected(mmSocket, mmDevice);
            }
        }

        void cancel() {
            chiudi(mmSocket);
            interrupt();
        }
    }

    /**
     * Reads from the link until it drops, and writes to it.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private InputStream mmInStream;
        private OutputStream mmOutStream;

        ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            try {
                mmInStream = socket.getInputStream();
                mmOutStream = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "streams not available", e);
            }
        }

        public void run() {
            byte[] buffer = new byte[1024];
            try {
                while (true) {
                    int bytes = mmInStream.read(buffer);
                    if (bytes < 0) break;
                    mHandler.obtainMessage(BluetoothChat.MESSAGE_READ, bytes, -1,
                            Arrays.copyOf(buffer, bytes)).sendToTarget();
                }
            } catch (IOException e) {
                Log.i(TAG, "link ended", e);
            }
            ricomincia(this, CONNESSIONE_PERSA);
        }

        void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
                mmOutStream.flush();
                mHandler.obtainMessage(BluetoothChat.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
            } catch (IOException e) {
                Log.e(TAG, "write failed", e);
            }
        }

        void cancel() {
            chiudi(mmSocket);
            interrupt();
        }
    }

    private static void chiudi(BluetoothSocket socket) {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            Log.e(TAG, "close() of socket failed", e);
        }
    }
}
