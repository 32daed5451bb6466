// Stand-in for the printer maker's iPrint SDK (com.iPrint), which can't be had here: the print job
// of util/print/PrinterManager.imprimirIPrint. With no printer behind it every call does nothing.
package com.iPrint;

import android.content.Context;

public class iPrint {

	public iPrint(Context context) {
	}

	public void Connection(btConnection connection) {
	}

	public void Settings(iSettings settings) {
	}

	public void Start() {
	}

	public void Add(iObject object) {
	}

	public void End() {
	}

	public void Print() {
	}
}
