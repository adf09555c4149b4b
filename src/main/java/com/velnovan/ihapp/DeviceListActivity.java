/*
 * Starts the list with the bonded devices, then adds rows from discovery broadcasts while a scan
 * runs. A tap stops discovery and returns the MAC taken from the end of the tapped row. The
 * receiver is registered in onCreate and unregistered in onDestroy, so it lives exactly as long as
 * the activity.
 */
package com.velnovan.ihapp;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the bonded Bluetooth devices, and those a scan finds. A tap returns the device's MAC
 * address under EXTRA_DEVICE_ADDRESS with RESULT_OK; back returns RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter btAdapter;
	private ArrayAdapter<String> devices;	// rows "name\nMAC"

	// Adds each device the scan finds that is not listed yet
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			String row = device.getName() + "\n" + device.getAddress();
			// Discovery may report a device more than once, and a bonded device is already listed;
			// the exact row text decides whether a row is new.
			if (devices.getPosition(row) < 0)
				devices.add(row);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		setTitle(R.string.bt_select_device);
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		devices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (BluetoothDevice device : btAdapter.getBondedDevices())
			devices.add(device.getName() + "\n" + device.getAddress());

		ListView list = (ListView) findViewById(R.id.devices);
		list.setAdapter(devices);
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Stops a running scan before the caller connects to the chosen device.
				btAdapter.cancelDiscovery();
				String row = devices.getItem(position);
				// A MAC in text form has 17 characters (six hex pairs and five colons), so the
				// last 17 characters of "name\nMAC" are the address whatever the name is.
				setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, row.substring(row.length() - 17)));
				finish();
			}
		});

		// Registered for found devices only; nothing arrives until the scan button starts
		// discovery.
		registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		findViewById(R.id.button_scan).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				btAdapter.startDiscovery();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a scan still running when the activity closes; unregistering pairs with the
		// registerReceiver in onCreate.
		btAdapter.cancelDiscovery();
		unregisterReceiver(receiver);
	}
}
