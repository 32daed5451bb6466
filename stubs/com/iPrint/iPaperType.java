// Stand-in for the printer maker's iPrint SDK (com.iPrint), which can't be had here: only the
// paper size that util/print/PrinterManager.imprimirIPrint passes to iSettings.SetPaperType.
package com.iPrint;

public enum iPaperType {
	LETTER
}
