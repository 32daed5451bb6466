// Stand-in for the printer maker's iPrint SDK (com.iPrint), which can't be had here: the content
// object of util/print/PrinterManager.imprimirIPrint. With no printer behind it, it does nothing.
package com.iPrint;

public class iObject {

	public void Text(String text) {
	}
}
