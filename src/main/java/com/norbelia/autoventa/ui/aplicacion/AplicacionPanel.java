/*
 * Settings form for the application record: its code, server paths and credentials, printer
 * address and type, print flags, Bluetooth factor and margins. A boolean "limited" extra leaves
 * out the credential and development fields and disables the code and server paths. The printer
 * button turns Bluetooth on if needed and then opens DeviceListActivity; onActivityResult, routed
 * by request code, puts the chosen device address into the printer field. loadValues and
 * saveEntity copy values between the entity and the fields, and both skip the fields that limited
 * mode never creates.
 */
package com.norbelia.autoventa.ui.aplicacion;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.core.app.ActivityCompat;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.aplicacion.Aplicacion;
import com.norbelia.autoventa.ui.EntityPanel;
import com.norbelia.autoventa.ui.util.DeviceListActivity;

import java.util.ArrayList;
import java.util.List;

public class AplicacionPanel extends EntityPanel {

	/**
	 * Set when the printer button is clicked and used in onActivityResult to look up the chosen
	 * device; it stays null until then.
	 */
	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * Request codes that tell onActivityResult which started activity is returning.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;

	private static final int REQUEST_ENABLE_BT = 2;

	/**
	 * Built once, on first use, by getTipoImpresoraAdapter.
	 */
	private ArrayAdapter<CharSequence> tipoImpresoraAdapter;

	private boolean limited = false;

	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the flag is set before any of the base setup runs. The
		// launching intent must carry extras, or getExtras() returns null and this line throws.
		limited = getIntent().getExtras().getBoolean("limited");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setupFieldStatus() {
		super.setupFieldStatus();
		// In limited mode these fields are still created but can't be edited, unlike the
		// credential fields, which are not created at all.
		if (limited) {
			findField("codigo").setEnabled(false);
			findField("rutaservidor").setEnabled(false);
			findField("rutaservidorlocal").setEnabled(false);
		}
	}

	@Override
	protected void configureFields() {
		LinearLayout layoutEntityFields = (LinearLayout) findViewById(R.id.layoutEntityFields);
		layoutEntityFields.setOrientation(LinearLayout.VERTICAL);
		layoutEntityFields.addView(createField("codigo"));
		layoutEntityFields.addView(createField("rutaservidor"));
		layoutEntityFields.addView(createField("rutaservidorlocal"));
		// Fields left out here are also skipped by saveEntity and loadValues, which test the same
		// flag; a field added under !limited needs the same guard there.
		if (!limited) {
			layoutEntityFields.addView(createField("usuarioservidor"));
			layoutEntityFields.addView(createField("passwordservidor"));
			layoutEntityFields.addView(createField("passwordadministrador"));
		}
		layoutEntityFields.addView(createField("impresora"));
		layoutEntityFields.addView(createButtonAsignarImpresora());
		layoutEntityFields.addView(createSpinnerField("tipoimpresora", getTipoImpresoraAdapter()));
		layoutEntityFields.addView(createBooleanField("highResolution"));
		layoutEntityFields.addView(createBooleanField("imprimirCabecera"));
		layoutEntityFields.addView(createBooleanField("imprimirRallas"));
		layoutEntityFields.addView(createField("factorBluetooth"));
		layoutEntityFields.addView(createField("margenSuperiorFactura"));
		layoutEntityFields.addView(createField("margenIzquierdoFactura"));
		layoutEntityFields.addView(createField("margenSuperiorPedido"));
		layoutEntityFields.addView(createField("margenIzquierdoPedido"));
		if (!limited) {
			layoutEntityFields.addView(createBooleanField("modificarArticulos"));
			layoutEntityFields.addView(createBooleanField("enDesarrollo"));
		}
	}

	public void saveEntity() {
		Aplicacion aplicacion = (Aplicacion) getSelectedEntity();
		aplicacion.setCodigo(((EditText) findField("codigo")).getText().toString());
		aplicacion.setRutaServidor(((EditText) findField("rutaservidor")).getText().toString());
		aplicacion.setRutaServidorLocal(((EditText) findField("rutaservidorlocal")).getText()
				.toString());
		aplicacion.setImpresora(((EditText) findField("impresora")).getText().toString());
		// The spinner's item id is used as an index into getTiposImpresora(). ArrayAdapter uses
		// the position as item id, and the adapter was filled from that same list in order, so
		// position 3 gives "PDF".
		aplicacion.setTipoImpresora(getTiposImpresora().get(
				Long.valueOf(((Spinner) findField("tipoimpresora")).getSelectedItemId())
						.intValue()));
		aplicacion.setHighResolution(((CheckBox) findField("highResolution")).isChecked());
		aplicacion.setImprimirCabecera(((CheckBox) findField("imprimirCabecera")).isChecked());
		aplicacion.setImprimirRallas(((CheckBox) findField("imprimirRallas")).isChecked());
		aplicacion.setFactorBluetooth(parseStringToDouble(((EditText) findField("factorBluetooth"))
				.getText().toString()));
		aplicacion.setMargenSuperiorPedido(parseStringToInteger(((EditText) findField("margenSuperiorPedido"))
				.getText().toString()));
		aplicacion.setMargenIzquierdoPedido(parseStringToInteger(((EditText) findField("margenIzquierdoPedido"))
				.getText().toString()));
		aplicacion.setMargenSuperiorFactura(parseStringToInteger(((EditText) findField("margenSuperiorFactura"))
				.getText().toString()));
		aplicacion.setMargenIzquierdoFactura(parseStringToInteger(((EditText) findField("margenIzquierdoFactura"))
				.getText().toString()));
		if (!limited) {
			aplicacion.setUsuarioServidor(((EditText) findField("usuarioservidor")).getText()
					.toString());
			aplicacion.setPasswordServidor(((EditText) findField("passwordservidor")).getText()
					.toString());
			aplicacion.setPasswordAdministrador(((EditText) findField("passwordadministrador"))
					.getText().toString());
			aplicacion.setModificarArticulos(((CheckBox) findField("modificarArticulos"))
					.isChecked());
			aplicacion.setEnDesarrollo(((CheckBox) findField("enDesarrollo")).isChecked());
		}
	}

	@Override
	protected void loadValues() {
		Aplicacion aplicacion = (Aplicacion) getSelectedEntity();
		((EditText) findField("codigo")).setText(aplicacion.getCodigo());
		((EditText) findField("rutaservidor")).setText(aplicacion.getRutaServidor());
		((EditText) findField("rutaservidorlocal")).setText(aplicacion.getRutaServidorLocal());
		((EditText) findField("impresora")).setText(aplicacion.getImpresora());
		// An empty type leaves the spinner at its default first item. A value not in the list
		// makes getPosition return -1.
		if (aplicacion.getTipoImpresora().length() > 0)
			((Spinner) findField("tipoimpresora")).setSelection(
					getTipoImpresoraAdapter().getPosition(aplicacion.getTipoImpresora()), true);
		((CheckBox) findField("imprimirCabecera")).setChecked(aplicacion.getImprimirCabecera());
		((CheckBox) findField("imprimirRallas")).setChecked(aplicacion.getImprimirRallas());
		((CheckBox) findField("highResolution")).setChecked(aplicacion.getHighResolution());
		((EditText) findField("factorBluetooth")).setText(aplicacion.getFactorBluetooth().toString());
		((EditText) findField("margenSuperiorPedido")).setText(aplicacion
				.getMargenSuperiorPedido().toString());
		((EditText) findField("margenIzquierdoPedido")).setText(aplicacion
				.getMargenIzquierdoPedido().toString());
		((EditText) findField("margenSuperiorFactura")).setText(aplicacion
				.getMargenSuperiorFactura().toString());
		((EditText) findField("margenIzquierdoFactura")).setText(aplicacion
				.getMargenIzquierdoFactura().toString());
		if (!limited) {
			((EditText) findField("usuarioservidor")).setText(aplicacion.getUsuarioServidor());
			((EditText) findField("passwordservidor")).setText(aplicacion.getPasswordServidor());
			((EditText) findField("passwordadministrador")).setText(aplicacion
					.getPasswordAdministrador());
			((CheckBox) findField("modificarArticulos")).setChecked(aplicacion
					.getModificarArticulos());
			((CheckBox) findField("enDesarrollo")).setChecked(aplicacion.getEnDesarrollo());
		}
	}

	protected LinearLayout createButtonAsignarImpresora() {
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		ImageButton button = new ImageButton(this);
		button.setImageResource(R.drawable.agt_print);
		linearLayout
				.addView(button, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter is fetched on each click; null means the device has no Bluetooth.
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (mBluetoothAdapter == null) {
					mostrarMensaje("Bluetooth no soportado");
					return;
				}
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// Without the BLUETOOTH_CONNECT permission nothing is requested
					if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
						return;
					}
					if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
						return;
					}
					// The answer comes back as REQUEST_ENABLE_BT, which then goes on to the device
					// picker.
					startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
				} else {
					// Bluetooth is already on, so the device list opens straight away.
					Intent serverIntent = new Intent(AplicacionPanel.this, DeviceListActivity.class);
					startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
				}
			}
		});
		return linearLayout;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			if (resultCode == Activity.RESULT_OK) {
				// DeviceListActivity returns the chosen address under "DeviceAddress".
				// getRemoteDevice throws IllegalArgumentException for an address that is not in
				// valid Bluetooth format, and the field receives the device's address.
				String address = data.getExtras().getString("DeviceAddress");
				BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
				((EditText) findField("impresora")).setText(device.getAddress());
			}
			break;
		case REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK) {
				// Once Bluetooth is on, the flow continues to the device list, as a click with
				// Bluetooth already on would.
				Intent serverIntent = new Intent(this, DeviceListActivity.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			} else {
				mostrarMensaje("Bluetooth no habilitado");
				return;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public void onBackPressed() {
		super.onBackPressed();
		// The screen is closed after the base back handling has run.
		this.finish();
	}

	protected ArrayAdapter<CharSequence> getTipoImpresoraAdapter() {
		// Filled from getTiposImpresora() in list order, so spinner positions match the indices
		// saveEntity uses.
		if (tipoImpresoraAdapter == null) {
			tipoImpresoraAdapter = new ArrayAdapter<CharSequence>(this,
					R.layout.simple_spinner_dropdown_item, new ArrayList<CharSequence>());
			tipoImpresoraAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			for (String value : getTiposImpresora())
				tipoImpresoraAdapter.add(value);
		}
		return tipoImpresoraAdapter;
	}

	protected List<String> getTiposImpresora() {
		// The order here sets the spinner positions and the index mapping in saveEntity;
		// reordering changes which type a stored selection maps to.
		List<String> lista = new ArrayList<String>();
		lista.add("PCL");
		lista.add("EPSON");
		lista.add("N/C");
		lista.add("PDF");
		return lista;
	}

	@Override
	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("aplicacion");
	}
}
