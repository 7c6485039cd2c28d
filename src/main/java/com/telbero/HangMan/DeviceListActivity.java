/*
 * Builds a one-column list of devices for the user to pick from. The paired devices are added
 * first from the adapter, and then a receiver for ACTION_FOUND adds each device that discovery
 * reports and that is not paired. A tap reads the tapped row's own text, cuts the address off its
 * end and finishes with RESULT_OK. The receiver is registered and discovery started in onCreate,
 * and both are undone in onDestroy, so the two methods work as a pair.
 */
package com.telbero.HangMan;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lists the paired devices and those a discovery finds. Tapping one returns its MAC address under
 * EXTRA_DEVICE_ADDRESS; backing out returns RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mDevicesArrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.message);
        ListView lista = new ListView(this);
        lista.setAdapter(mDevicesArrayAdapter);
        lista.setOnItemClickListener(mDeviceClickListener);
        setContentView(lista);

        // Registered before discovery starts below, so no ACTION_FOUND broadcast from this
        // discovery is missed.
        registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
            aggiungi(device);
        }
        // Discovery runs in the background, and its results arrive only through mReceiver.
        mBtAdapter.startDiscovery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the discovery started in onCreate if it is still running. The unregister matches
        // the registerReceiver call in onCreate.
        mBtAdapter.cancelDiscovery();
        unregisterReceiver(mReceiver);
    }

    // Each row is the name, a new line, then the 17-character MAC address
    private void aggiungi(BluetoothDevice device) {
        mDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
    }

    private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            String info = ((TextView) v).getText().toString();
            Intent intent = new Intent();
            // The address is taken as the last 17 characters of the row, so
            // "Rival\n00:11:22:33:44:55" gives "00:11:22:33:44:55". This depends on the row format
            // that aggiungi builds.
            intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(info.length() - 17));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    // A discovered device is added unless it is paired, as the paired ones are listed already
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The null check skips a broadcast that carries no device extra.
            if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                aggiungi(device);
            }
        }
    };
}
