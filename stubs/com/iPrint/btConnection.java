// Stand-in for the printer maker's iPrint SDK (com.iPrint), which can't be had here: its Bluetooth
// transport, as util/print/PrinterManager.imprimirIPrint uses it. There is no printer behind it:
// Connect() opens nothing, the connection reports itself not connected and says why.
package com.iPrint;

import java.io.IOException;

public class btConnection {
	private String address;

	public void Address(String address) {
		this.address = address;
	}

	/** Declares IOException, which the caller catches; this stand-in never connects. */
	public void Connect() throws IOException {
	}

	public boolean isConnected() {
		return false;
	}

	public String ErrorMessage() {
		return "Impresora iPrint no disponible (" + address + ")";
	}
}
