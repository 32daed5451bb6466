package com.norbelia.autoventa.ui.util;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.norbelia.autoventa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Printer picker for AplicacionPanel: lists the bonded Bluetooth devices and those that discovery
 * finds, and on a tap returns RESULT_OK with the device's MAC address in the "DeviceAddress" extra.
 * Rows are name + "\n" + address, as in util.BluetoothDevicesTest.
 */
public class DeviceListActivity extends Activity {

	/**
	 * Holds the 17-character address cut from the end of the tapped row, for example
	 * "00:11:22:AA:BB:CC".
	 */
	public static final String EXTRA_DEVICE_ADDRESS = "DeviceAddress";

	/**
	 * onRequestPermissionsResult refills the lists only for this code.
	 */
	private static final int REQUEST_PERMISSIONS = 1;

	/** A MAC address such as 00:11:22:33:44:55 is 17 characters, the tail of each row. */
	private static final int ADDRESS_LENGTH = 17;

	private BluetoothAdapter adapter;
	private ArrayAdapter<String> mPairedDevicesArrayAdapter;
	private ArrayAdapter<String> mNewDevicesArrayAdapter;
	private boolean receiverRegistered = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		// Backing out returns RESULT_CANCELED, and AplicacionPanel then leaves the printer as it was.
		setResult(Activity.RESULT_CANCELED);

		// Both lists share this row layout, and the click listener casts the tapped row to
		// TextView, so the layout's root must be a TextView.
		mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name2);
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name2);
		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(mPairedDevicesArrayAdapter);
		pairedListView.setOnItemClickListener(mDeviceClickListener);
		ListView newDevicesListView = (ListView) findViewById(R.id.list);
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		// This is null on a device without Bluetooth. The activity then finishes before the
		// receiver is registered, and receiverRegistered keeps onDestroy from unregistering it.
		adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			Toast.makeText(getApplicationContext(), "Bluetooth no soportado", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// The receiver is registered before the first discovery starts, so it receives every
		// ACTION_FOUND from that scan.
		registerReceiver(mReceiver, filter);
		receiverRegistered = true;

		// The first fill uses whatever is already granted.
		buscarDispositivos();
		// Whatever is not granted yet is asked for; once answered, the lists are filled again.
		List<String> pendientes = new ArrayList<String>();
		for (String permiso : getPermisos()) {
			if (!isPermitido(permiso))
				pendientes.add(permiso);
		}
		if (!pendientes.isEmpty())
			ActivityCompat.requestPermissions(this, pendientes.toArray(new String[0]), REQUEST_PERMISSIONS);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any answer, granted or not, refills the lists. With nothing granted, the paired list
		// shows only its placeholder and no discovery starts.
		if (requestCode == REQUEST_PERMISSIONS)
			buscarDispositivos();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// From Android 12 on, cancelDiscovery needs BLUETOOTH_SCAN. adapter is null when onCreate
		// finished early.
		if (adapter != null && isBusquedaPermitida())
			adapter.cancelDiscovery();
		if (receiverRegistered)
			unregisterReceiver(mReceiver);
	}

	/**
	 * Since Android 12 the bonded devices need BLUETOOTH_CONNECT and discovery needs BLUETOOTH_SCAN;
	 * before that, discovery finds devices only with the location permission.
	 */
	private String[] getPermisos() {
		// VERSION_CODES.S is API 31, Android 12.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			return new String[] { Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN };
		return new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
	}

	private boolean isPermitido(String permiso) {
		return ActivityCompat.checkSelfPermission(this, permiso) == PackageManager.PERMISSION_GRANTED;
	}

	private boolean isBusquedaPermitida() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || isPermitido(Manifest.permission.BLUETOOTH_SCAN);
	}

	/**
	 * Lists the bonded devices and (re)starts discovery, as far as the permissions allow.
	 */
	private void buscarDispositivos() {
		// Clearing first keeps a refill after the permission answer from doubling the rows.
		mPairedDevicesArrayAdapter.clear();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || isPermitido(Manifest.permission.BLUETOOTH_CONNECT)) {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				mPairedDevicesArrayAdapter.add(getFila(device));
			}
		}
		if (mPairedDevicesArrayAdapter.getCount() == 0)
			mPairedDevicesArrayAdapter.add("No hay dispositivos emparejados");
		findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);

		if (isBusquedaPermitida()) {
			// The found list is cleared only when a new scan starts, so without the scan
			// permission it keeps its rows.
			mNewDevicesArrayAdapter.clear();
			// A running scan is cancelled first, so a fresh scan fills the cleared list.
			if (adapter.isDiscovering())
				adapter.cancelDiscovery();
			setTitle("Buscando dispositivos...");
			// Results arrive through mReceiver. ACTION_DISCOVERY_FINISHED puts the title back.
			adapter.startDiscovery();
		}
	}

	private String getFila(BluetoothDevice device) {
		String name = device.getName();
		// A device without a name still gives a row, "\n00:11:22:AA:BB:CC". Its last 17 characters
		// are always the address.
		return (name != null ? name : "") + "\n" + device.getAddress();
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices are already in the first list; a device can be reported more than once.
				if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
					String fila = getFila(device);
					// getPosition compares whole rows, so a repeated report is dropped. A report
					// of the same address with a different name gives a second row.
					if (mNewDevicesArrayAdapter.getPosition(fila) < 0)
						mNewDevicesArrayAdapter.add(fila);
					findViewById(R.id.title_found_devices).setVisibility(View.VISIBLE);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				setTitle("Seleccione dispositivo");
				// The placeholder is added only when the scan found nothing.
				if (mNewDevicesArrayAdapter.getCount() == 0)
					mNewDevicesArrayAdapter.add("No se han encontrado dispositivos");
				findViewById(R.id.title_found_devices).setVisibility(View.VISIBLE);
			}
		}
	};

	private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			String text = ((TextView) v).getText().toString();
			// The "no devices" rows carry no address and are ignored.
			if (text.length() < ADDRESS_LENGTH)
				return;
			// For the row "Printer\n00:11:22:AA:BB:CC" (25 characters), this takes characters 8 to
			// 24, the address.
			String address = text.substring(text.length() - ADDRESS_LENGTH);
			// The placeholder rows are longer than 17 characters and pass the length test. Their
			// tails are not addresses, and this check rejects them.
			if (!BluetoothAdapter.checkBluetoothAddress(address))
				return;
			// Discovery is stopped before returning. From Android 12 on this needs BLUETOOTH_SCAN.
			if (isBusquedaPermitida())
				adapter.cancelDiscovery();
			Intent data = new Intent();
			data.putExtra(EXTRA_DEVICE_ADDRESS, address);
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	};
}
