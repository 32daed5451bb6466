// Stand-in for the printer maker's iPrint SDK (com.iPrint), which can't be had here: the settings
// object of util/print/PrinterManager.imprimirIPrint. With no printer behind it, it does nothing.
package com.iPrint;

public class iSettings {

	public void SetPaperType(iPaperType paperType) {
	}

	public void PrinterType(iPrinters printer) {
	}
}
