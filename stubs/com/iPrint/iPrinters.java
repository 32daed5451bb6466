// Stand-in for the printer maker's iPrint SDK (com.iPrint), which can't be had here: only the
// printer language that util/print/PrinterManager.imprimirIPrint passes to iSettings.PrinterType.
package com.iPrint;

public enum iPrinters {
	EPSON
}
